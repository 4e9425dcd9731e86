/*
 * Edits the current game's third-party API IDs, loading-screen style and custom SWF loading screen
 * (file location, position and size). Each control starts from the matching G.getGame() field.
 * Every edit calls save, which copies all controls back into the game at once and then calls
 * updatedPreloader; text fields report through verifyText, and the combo box, spinners and SWF
 * chooser call save directly. Because save reads every control, it may run only once
 * createPropertyPane has built them all. The title bar offers an upgrade button only to
 * non-subscribers.
 */
package callera.sw.editors.game.advanced;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.SAction;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public final class AdvancedPage extends JPanel implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	/**
	 * The selected index is what gets stored as preloaderStyle: 0 Default, 1 Mochi Ad, 2 Custom
	 * SWF, 3 CPMStar Ad, 4 Newgrounds Ad. Reordering the array would change what saved values
	 * mean.
	 */
	private JComboBox preloaderStyle;
	
	private AutoVerifyField mochi;
	private AutoVerifyField cpm;
	private AutoVerifyField ngID;
	private AutoVerifyField ngKey;

	private JSpinner swfX;
	private JSpinner swfY;
	private JSpinner swfWidth;
	private JSpinner swfHeight;
	
	private AutoVerifyField swfLoc;

	
	public AdvancedPage()
	{
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), BorderLayout.NORTH);		
		
		JScrollPane scroller = UI.createScrollPane(createPropertyPane());
		scroller.setBackground(Theme.BG_COLOR);
		add(scroller, BorderLayout.CENTER);
	}
	
	private JPanel createPropertyPane()
	{
		// One listener instance is shared by all four spinners.
		RefreshListener listener = new RefreshListener();
		
		// CREATE PANEL
		DialogPanel panel = new DialogPanel(null);		
		JLabel title = new JLabel("<html>" + HTML.biggerFont("3rd Party APIs") + "</html>");
		title.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRow(title);
		panel.finishBlock();
		
		mochi = new AutoVerifyField(this, "");
		mochi.setText(G.getGame().mochiID + "");
		panel.addTextFieldRestrictedWidth("Mochi Game ID", mochi, 250);
		
		ngID = new AutoVerifyField(this, "");
		ngID.setText(G.getGame().ngID + "");
		panel.addTextFieldRestrictedWidth("Newgrounds Game API ID", ngID, 250);
		
		ngKey = new AutoVerifyField(this, "");
		ngKey.setText(G.getGame().ngKey + "");
		panel.addTextFieldRestrictedWidth("Newgrounds Game Key", ngKey, 250);
		
		cpm = new AutoVerifyField(this, "");
		cpm.setText(G.getGame().cpmID + "");
		panel.addTextFieldRestrictedWidth("CPMStar ID", cpm, 250);
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));		
		
		swfLoc = new AutoVerifyField(this, "");
		swfLoc.setText(G.getGame().swfLoc + "");
		
		// Created here because its listener writes into swfLoc; it is only placed on the panel
		// later, beside swfLoc in the Custom SWF section.
		GroupButton button = new GroupButton(0);
		button.setText("Choose...");
		button.disableEtching();		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File file = null;
				
				// Only macOS gets the native dialog here. No extension filter is set on either
				// path, so any file can be chosen.
				if(Util.isMacOSX())
				{
					FileDialog fc = new FileDialog(SW.get(), "Choose a SWF...");
					fc.setPreferredSize(new Dimension(800, 600));
					fc.show();
					
					if(fc.getFile() != null)
					{
						file = new File(fc.getDirectory(), fc.getFile());
					}
				}
				
				else
				{
					JFileChooser fc = new JFileChooser();
					fc.setAcceptAllFileFilterUsed(true);
					int returnVal = fc.showDialog(SW.get(), "Choose a SWF...");
					
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						file = fc.getSelectedFile();
					}
				}
			
				if(file != null)
				{
					//Store the path with forward slashes
					swfLoc.setText(file.getAbsolutePath().replace('\\', '/'));
					// Saves right away so the game takes the new path without waiting for further
					// edits.
					save();
				}
			}
		});		
		
		panel.finishBlock();
		
		title = new JLabel("<html>" + HTML.biggerFont("Loading Screen Style") + "</html>");
		title.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRow(title);
		panel.finishBlock();
		
		preloaderStyle = new JComboBox(new String[] {"Default", "Mochi Ad", "Custom SWF", "CPMStar Ad", "Newgrounds Ad"});
		// The index is set before the listener is attached, so loading the stored value does not
		// trigger a save.
		preloaderStyle.setSelectedIndex(G.getGame().preloaderStyle);
		panel.addGenericRowNoFill(preloaderStyle);
		
		preloaderStyle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		
		preloaderStyle.setRenderer(new DefaultListCellRenderer()
		{
			// Loaded once per renderer and reused for every row.
			ImageIcon icon = Loader.loadIcon("res/global/pro.png");
				
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				setText("" + value);
				setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));				
				setHorizontalTextPosition(JLabel.LEFT);
						
				if(Util.isMacOSX())
				{
					// On macOS the cell paints its background only when selected.
					setOpaque(isSelected);
				}
				
				// Every style after Default gets the pro icon. The combo's own closed display is
				// rendered with index -1, so it gets the blank icon even when a pro style is
				// chosen.
				if(index > 0)
				{
					setIcon(icon);
				}
				
				else
				{
					setIcon(new ImageIcon());
				}
				
				return this;
			}
		});
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));	
		panel.finishBlock();
		
		
		title = new JLabel("<html>" + HTML.biggerFont("Custom SWF Loading Screen") + "</html>");
		JLabel label = title;
		title.setHorizontalTextPosition(JLabel.LEFT);
		title.setIconTextGap(6);
		title.setIcon(Loader.loadIcon("res/global/pro-orange.png"));
		title.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRow(title);
		panel.finishBlock();
				
		panel.addExpandableTextFieldButtonCombo("Location", swfLoc, button);
		
		JLabel note = new JLabel(HTML.wrap("A custom SWF (movie) for the loading screen. Must select 'Custom SWF' in the dropdown above."));
		note.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", note);
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));

		swfX = FontPage.createSpinner(5000, 0);
		panel.addGenericRow("X-Position", FontPage.wrapSpinner(swfX, "px"));		
		// Each spinner gets its stored value before its change listener is added, so building the
		// page does not save.
		swfX.setValue(G.getGame().swfX);
		swfX.addChangeListener(listener);
		
		swfY = FontPage.createSpinner(5000, 0);
		panel.addGenericRow("Y-Position", FontPage.wrapSpinner(swfY, "px"));
		swfY.setValue(G.getGame().swfY);
		swfY.addChangeListener(listener);
		
		swfWidth = FontPage.createSpinner(5000, 0);
		panel.addGenericRow("Width", FontPage.wrapSpinner(swfWidth, "px"));
		swfWidth.setValue(G.getGame().swfWidth);
		swfWidth.addChangeListener(listener);
		
		swfHeight = FontPage.createSpinner(5000, 0);
		panel.addGenericRow("Height", FontPage.wrapSpinner(swfHeight, "px"));
		swfHeight.setValue(G.getGame().swfHeight);
		swfHeight.addChangeListener(listener);
		
		panel.finishBlock();
		// Closes the layout with an empty final row after the last block.
		panel.addFinalRow(new JLabel());
		
		JPanel group = new DecoratedPanel();
		group.setLayout(new FlowLayout());
		group.add(panel, BorderLayout.CENTER);
		
        JPanel wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        wrapper.add(group);
        wrapper.setBackground(Theme.EDITOR_BG_COLOR);
        wrapper.setOpaque(true);
        return wrapper;
	}
	
	/**
	 * Always accepts the text; its role here is to trigger a save after a field edit.
	 */
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Fields may be verified while the page is still being built; save once all controls exist.
		if(swfHeight != null)
		{
			save();
		}
		
		return true;
	}
	
	/**
	 * Routes both action and change events to save.
	 */
	class RefreshListener implements ActionListener, ChangeListener
	{		
		public void actionPerformed(ActionEvent e)
		{
			save();
		}

		public void stateChanged(ChangeEvent e) 
		{
			save();
        }
	}
	
	class TitlePanel extends PaintPanel
	{
		public JLabel numberLabel;
		
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel("Advanced Settings");
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);			
			add(Box.createHorizontalStrut(10));			
			title.setAlignmentY(0.5f);
			add(title);			
			add(Box.createHorizontalGlue());	
			
			// Checked once, when the page is built; the button does not appear or disappear later
			// if the subscription changes.
			if(!Session.instance().isFlashSubscriber())
			{
				CapsuleButton upgradeButton = new CapsuleButton();
				upgradeButton.setText("Upgrade to Callera Pro");
				upgradeButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Hands the upgrade offer to the application.
						SW.get().getApp().showCalleraProUpsell();
					}
				});
				add(upgradeButton);
				add(Box.createHorizontalStrut(10));
			}
		}
	}
	
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}
	
	/**
	 * Writes every field, not only the one that changed, then tells the application that the
	 * preloader settings were updated.
	 */
	public void save()
	{
		G.getGame().mochiID = mochi.getText();
		G.getGame().cpmID = cpm.getText();
		G.getGame().ngID = ngID.getText();
		G.getGame().ngKey = ngKey.getText();
		G.getGame().preloaderStyle = preloaderStyle.getSelectedIndex();
		
		// The casts assume the spinner models hold Integer values.
		G.getGame().swfX = (Integer) swfX.getValue();
		G.getGame().swfY = (Integer) swfY.getValue();
		G.getGame().swfWidth = (Integer) swfWidth.getValue();
		G.getGame().swfHeight = (Integer) swfHeight.getValue();
		G.getGame().swfLoc = swfLoc.getText();
		
		SW.get().getApp().updatedPreloader();
	}
}
