/*
 * Builds the Swing page for editing one tileset. The left column holds a scrollable tile grid, a
 * toolbar for importing a sheet and toggling a resize form, and edge strips that add a column or
 * row. The centre shows either a blank prompt or a TileEditPane for one or several tiles. The
 * bottom bar holds status labels and a gear popup menu. Every editing path changes the shared
 * workingModel, then calls mainPanel.refresh, then marks the model must-write or marks the
 * document dirty.
 */
package callera.sw.editors.tileset;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

/**
 * Acts as the listener for its own importSheet and resize actions, which actionPerformed tells
 * apart by their command text.
 */
public final class TilesetPage extends JPanel implements ActionListener
{
	////////////////////////////////////////
	// INSTANCE VARIABLES
	////////////////////////////////////////	

	//Lang
	
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Supplies the document used for dialogs and for dirty marking.
	 */
	private TilesetTab tab;
	/**
	 * The tileset that import, resize and the append strips all change in place.
	 */
	private EditableTileset workingModel;

	/**
	 * The grid view; it is refreshed after each change to workingModel so it shows the new shape.
	 */
	private TileGridContainer mainPanel;
	/**
	 * The same instance is returned by createEditPanel, so the switchTo methods change the centre
	 * of the page by swapping this panel's children.
	 */
	private JPanel currView;
	
	/**
	 * label1 to label3 are filled only through setLabelText, so that method is valid only after
	 * createBottomBar has run.
	 */
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	/**
	 * label4 shows the selected tile's ID; it is visible only after switchToSingle.
	 */
	private JLabel label4;
	/**
	 * label5 shows the tileset ID, set once when the bottom bar is built.
	 */
	private JLabel label5;
	
	/**
	 * Each action is obtained with getCopy and given this page as listener; both feed the toolbar
	 * buttons and the gear and edit menus.
	 */
	private SAction importSheet;
	private SAction resize;
	
	/**
	 * Hidden at first; each resize action flips whether it is shown.
	 */
	private ResizePanel resizePanel;
	/**
	 * Holds at most one editor; the previous one is hidden and disposed before a new one is
	 * stored.
	 */
	private TileEditPane currEditor;
	
	/**
	 * Created inside ResizePanel.createContentPanel but held here, because refreshErrorLabel and
	 * checkField on the page reach them.
	 */
	private JLabel errorRowW;
	private JLabel errorRowH;
	
	////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////

	public TilesetPage(TilesetTab tab, EditableTileset tileset)
	{
		this.tab = tab;
		
		workingModel = tileset;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		
		// The actions must exist before createBottomBar runs, because mountMenu builds menu items
		// from them.
		importSheet = Actions.getAction("tset.tile.create").getCopy();
		importSheet.setListener(this);
		
		resize = Actions.getAction("tset.tile.resize").getCopy();
		resize.setListener(this);
		
		// The bottom bar is built first because it creates label4, which switchToSingle later
		// uses. createMainPanel creates mainPanel and resizePanel.
		add(createBottomBar(), BorderLayout.SOUTH);
		add(createMainPanel(), BorderLayout.WEST);
		add(createEditPanel(), BorderLayout.CENTER);
		
		// Fills currView with the blank prompt until a tile is selected.
		switchToBlank();
	}
	
	////////////////////////////////////////////
	////////////////////////////////////////////
	// UI
	////////////////////////////////////////////
	////////////////////////////////////////////
	
	public JComponent createMainPanel()
	{		
		// A GridBagLayout with fill NONE keeps the grid at its own preferred size and centred,
		// instead of stretched.
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		wrapper.setBackground(Theme.BG_COLOR);	
		
		mainPanel = new TileGridContainer(this, tab, workingModel);
				
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		wrapper.add(mainPanel, c);
				
		// -----------------------
		
		JPanel wrapper2 = new JPanel();
		wrapper2.setOpaque(false);
		wrapper2.setLayout(new BorderLayout());
		wrapper2.add(wrapper, BorderLayout.CENTER);
		wrapper2.add(new ResizeLabel(true), BorderLayout.EAST);		
		wrapper2.add(new ResizeLabel(false), BorderLayout.SOUTH);
						
		// -----------------------	
		
		JPanel wrapper3 = new JPanel();
		wrapper3.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		wrapper3.setBackground(Theme.BG_COLOR);
			
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		wrapper3.add(wrapper2, c);
		
		// -----------------------
		
		JScrollPane scroller = UI.createScrollPane(wrapper3);
		// The width of 500 sets how wide the west column is asked to be; the height is stretched
		// by the enclosing BorderLayouts.
		scroller.setPreferredSize(new Dimension(500, 1));
		
		JPanel topWrapper = new JPanel();
		topWrapper.setLayout(new BorderLayout());
		
		PaintPanel topPanel = new PaintPanel();		
		topPanel.setVertical(true);
		topPanel.setStartColor(Theme.COMMAND_BAR_START.brighter());
		topPanel.setEndColor(Theme.COMMAND_BAR_END.brighter());	
		topPanel.setPreferredSize(new Dimension(1, 35));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		CapsuleButton button = new CapsuleButton();
		button.setAction(importSheet);
		button.setText(button.getText());
		// Clearing the icon leaves the capsule button with the action's text only.
		button.setIcon(null);
		
		topPanel.add(Box.createHorizontalStrut(8));
		topPanel.add(button);
		
		button = new CapsuleButton();
		button.setAction(resize);
		button.setText(button.getText());
		button.setIcon(null);
		
		topPanel.add(Box.createHorizontalStrut(10));
		topPanel.add(button);
		
		topWrapper.add(topPanel, BorderLayout.CENTER);
		// Sits under the toolbar inside the NORTH area, so showing it pushes the grid down instead
		// of covering it.
		topWrapper.add(resizePanel = new ResizePanel(), BorderLayout.SOUTH);
		resizePanel.setVisible(false);
		
		topWrapper.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		
		// -----------------------
		
		JPanel toReturn = new JPanel();
		toReturn.setLayout(new BorderLayout());
		toReturn.setBorder(UI.createShadowBorder(false, false, false, true));
		
		toReturn.add(topWrapper, BorderLayout.NORTH);
		toReturn.add(scroller, BorderLayout.CENTER);
		
		return toReturn;
	}
	
	class ResizePanel extends JPanel implements FieldVerifier
	{
		private AutoVerifyField wField;
		private AutoVerifyField hField;

		private JButton okButton;

		public ResizePanel()
		{
			// createButtonPanel runs before createContentPanel so okButton already exists when
			// verify() at the end of createContentPanel enables or disables it.
			setLayout(new BorderLayout());
			setBackground(Theme.LIGHT_BG_COLOR);
			setPreferredSize(new Dimension(1, 130));

			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

			add(createButtonPanel(), BorderLayout.SOUTH);
			add(createContentPanel(), BorderLayout.CENTER);
		}

		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			Dimension d = new Dimension(80, 22);
			
			errorRowW = new JLabel("");
			errorRowW.setForeground(Theme.TEXT_COLOR.darker());
			errorRowW.setIconTextGap(8);
			
			errorRowH = new JLabel("");
			errorRowH.setForeground(Theme.TEXT_COLOR.darker());
			errorRowH.setIconTextGap(8);
			
			// While hField is still null, verifyText returns false at once, so setting wField's
			// text here cannot reach okButton or the height field.
			wField = new AutoVerifyField(this, "");
			wField.disableErrorIcon();
			// Starts each field from the model's current tile size.
			wField.setText("" + workingModel.getTileWidth());
			wField.requestFocusInWindow();
			wField.setPreferredSize(d);
			wField.setMinimumSize(d);
			wField.setMaximumSize(d);
			wField.setBackground(null);
			wField.setOpaque(false);

			JPanel p = new JPanel();
			p.setOpaque(false);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(wField);
			p.add(Box.createHorizontalGlue());

			// Ties wField to errorRowW, the label that checkField updates for the width field.
			panel.addTextField(lang.get("tset.tile.resize.w"), wField, errorRowW, 200);

			hField = new AutoVerifyField(this, "");
			hField.disableErrorIcon();
			hField.setText("" + workingModel.getTileHeight());
			hField.setPreferredSize(d);
			hField.setMinimumSize(d);
			hField.setMaximumSize(d);
			hField.setBackground(null);
			hField.setOpaque(false);
			
			p = new JPanel();
			p.setOpaque(false);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(hField);
			p.add(Box.createHorizontalGlue());

			panel.addTextField(lang.get("tset.tile.resize.h"), hField, errorRowH, 200);	

			panel.finishBlock();
			panel.addVerticalGlue();

			//Verify again now that both fields exist, so the labels and OK button start out in sync
			verify();

			return panel;
		}

		public JPanel createButtonPanel()
		{
			// Its enabled state is set on each verifyText call, and is true only when both texts
			// are positive integers.
			okButton = new GroupButton(0);
			okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// parseInt is expected to succeed because the button is enabled only after
					// both texts parsed as values above zero.
					workingModel.setTileWidth(Integer.parseInt(wField.getText()));
					workingModel.setTileHeight(Integer.parseInt(hField.getText()));
					// Redraws the grid with the new tile size, marks the document dirty, then
					// hides the form.
					mainPanel.refresh();
					
					setDirty();
					setVisible(false);
				}
			});

			GroupButton cancelButton = new GroupButton(0);
			cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Hides the form without resetting the fields, so typed values are still there
					// when it is reopened.
					setVisible(false);
				}
			});

			return ButtonBarFactory.createButtonBar(null, new JButton[] {}, new JButton[]
			{
					okButton, cancelButton
			}, 0);
		}

		/**
		 * Checks width first and returns false at once if it fails, so in that case the height
		 * field is not verified.
		 */
		private boolean verify()
		{
			if(!wField.verify())
			{
				return false;
			}

			if(!hField.verify())
			{
				return false;
			}

			return true;
		}

		/**
		 * Every call passes the same tf, so all three checkField calls write to the label of the
		 * field being edited. The last call, made with that field's own text, sets what the label
		 * finally shows.
		 */
		public boolean verifyText(JTextField tf, String text)
		{
			// Guards the calls made while createContentPanel is still building the fields.
			if(wField == null || hField == null) return false;

			// Example: width "32" and height "0" give true && false, so OK is disabled, while the
			// width field itself still verifies as valid.
			boolean result = checkField(tf, wField.getText()) && checkField(tf, hField.getText());

			okButton.setEnabled(result);

			return checkField(tf, text);
		}

		private boolean checkField(JTextField tf, String text)
		{
			JLabel errorRow;

			// The label is chosen by comparing tf with wField's text field; any other field maps
			// to the height label.
			if(wField.getTextField() == tf)
			{
				errorRow = errorRowW;
			}
			else
			{
				errorRow = errorRowH;
			}

			// A null text, an empty one or whitespace alone counts as blank and shows the required
			// marker.
			boolean result = text != null && text.trim().length() > 0;

			int i;

			if(!result)
			{
				refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), LabelType.REQUIRED);

				return false;
			}
			else
			{
				try
				{
					// The text is parsed untrimmed, so " 32" passes the blank check but throws
					// NumberFormatException and shows the size error.
					i = Integer.parseInt(text);

					if(i <= 0)
					{
						refreshErrorLabel(errorRow, lang.get("bg.error.size"), LabelType.ERROR);
					}
					else
					{
						refreshErrorLabel(errorRow, lang.get("globals.ok"), LabelType.OK);
					}
				}
				catch(NumberFormatException e)
				{
					refreshErrorLabel(errorRow, lang.get("bg.error.size"), LabelType.ERROR);

					return false;
				}

				return (i > 0);
			}
		}
	}
	
	/**
	 * Picks which validation icon refreshErrorLabel shows.
	 */
	private static enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	}
	
	/**
	 * Loads the icon for the given type on every call, then sets the message text beside it.
	 */
	public void refreshErrorLabel(JLabel errorRow, String msg, LabelType type)
	{
		if(type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		else if(type == LabelType.REQUIRED)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/required.png"));
		}
		else
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}
		
		errorRow.setText(msg);
	}
	
	////////////////////////////////////////////
	////////////////////////////////////////////
	// EVENTS
	////////////////////////////////////////////
	////////////////////////////////////////////
	
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();
		
		// Matches the event's command against the localized text for each key, so dispatch works
		// only while the two are equal.
		if(msg.equals(lang.get("tset.tile.create")))
			importSheet();
				
		if(msg.equals(lang.get("tset.tile.resize")))
			resizePanel.setVisible(!resizePanel.isVisible());
	}

	/**
	 * Shows the import dialog between preShowDialog and postShowDialog. Afterwards it refreshes
	 * the grid, appends a row whatever the dialog's result, refreshes again and marks the model
	 * must-write.
	 */
	public void importSheet()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		FrameImportDialog dg = new FrameImportDialog(tab.getDocument(), SW.get(), workingModel, false);
		dg.setVisible(true);
		SW.get().getApp().getTaskManager().postShowDialog(false);
		dg.dispose();
		
		mainPanel.refresh();
		workingModel.appendRowAtEnd();
		mainPanel.refresh();
		
		workingModel.markAsMustWrite();
	}
	
	/**
	 * Opens the same dialog with its last argument true and returns true only for result code 2.
	 * In every other case it seeds an empty tileset and refreshes the grid.
	 */
	public boolean mustImportSheet()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		FrameImportDialog dg = new FrameImportDialog(tab.getDocument(), SW.get(), workingModel, true);
		dg.setVisible(true);
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		// Runs before the result is checked, so both outcomes mark the model must-write.
		workingModel.markAsMustWrite();
		
		if(dg.getResult() == 2)
		{
			dg.dispose();
			return true;
		}
		else
		{
			//add dummy row to start
			if(workingModel.getFramesAcross() == 0)
			{
				// Runs only when the model has no columns: six columns and then one row give a 6 ×
				// 1 grid of cells to start from.
				for(int i = 0; i < 6; i++)
					workingModel.appendColumnAtEnd();
					
				workingModel.appendRowAtEnd();
			}
			
			mainPanel.refresh();
			dg.dispose();
			
			return false;
		}
	}

	/**
	 * An arrow strip beside the grid: isCol true adds a column on each press, false adds a row.
	 * One listener tracks hover for painting and a second one handles presses.
	 */
	class ResizeLabel extends JLabel
	{
		private boolean isCol;
		/**
		 * Read by paintComponent to choose between the hover gradient and the plain background.
		 */
		private boolean mouseOver = false;

		public ResizeLabel(boolean isCol)
		{
			this.isCol = isCol;

			setBackground(Theme.BG_COLOR);

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent e)
				{
					mouseOver = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					mouseOver = false;
					repaint();
				}
			});

			if(isCol)
			{
				setIcon(Loader.loadIcon("res/common/right.png"));
				setHorizontalTextPosition(SwingConstants.LEFT);
				setVerticalAlignment(SwingConstants.CENTER);
				setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			}
			else
			{
				setIcon(Loader.loadIcon("res/common/down.png"));
				setHorizontalAlignment(SwingConstants.CENTER);
				// The 18-pixel right inset matches the 18 pixels left unfilled in paintComponent,
				// so the icon centring and the hover fill both skip the rightmost 18 pixels.
				setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 18));
			}

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Each press appends exactly one column or row, refreshes the grid and marks
					// the model must-write; it does not call setDirty.
					if(isCol)
					{
						workingModel.appendColumnAtEnd();
						mainPanel.refresh();
						
						workingModel.markAsMustWrite();
					}
					else
					{
						workingModel.appendRowAtEnd();
						mainPanel.refresh();
						
						workingModel.markAsMustWrite();
					}
				}
			});
		}

		@Override
		public void paintComponent(Graphics g)
		{
			if(mouseOver)
			{
				// Paints on a copy of the Graphics so the gradient paint does not leak into
				// super.paintComponent.
				Graphics2D g2d = (Graphics2D) g.create();

				GradientPaint p = new GradientPaint(0, 0, Theme.BUTTON_BAR_START, 0, getHeight(), Theme.BUTTON_BAR_END, true);
				g2d.setPaint(p);

				if(isCol)
				{
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
				else
				{
					g2d.fillRect(0, 0, getWidth() - 18, getHeight());
				}

				g2d.dispose();

				Color c = getForeground();
				setForeground(Theme.BG_COLOR.darker());
				// Turns off opacity so the label's own painting does not fill its background over
				// the gradient; the darker text colour is put back afterwards.
				setOpaque(false);
				super.paintComponent(g);
				setForeground(c);
			}
			else
			{
				// Turns opacity back on so BG_COLOR is filled when the mouse is not over the
				// strip.
				setOpaque(true);
				super.paintComponent(g);
			}
		}
	}
	
	////////////////////////////////////////////
	////////////////////////////////////////////
	// UI
	////////////////////////////////////////////
	////////////////////////////////////////////
	
	public JComponent createEditPanel()
	{
		return currView;
	}
	
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));	
		
		// Lets the user drag the application window by this bar.
		new WindowDragger(SW.get(), bottomBar);
		
		// Fixed 30 × 23 size for the gear button, used for its minimum, preferred and maximum
		// sizes.
		Dimension d = new Dimension(30, 23);
		
		bottomBar.add(Box.createHorizontalStrut(8));

		label1 = new RoundLabel();
		bottomBar.add(label1);
		
		bottomBar.add(Box.createHorizontalStrut(22));
		
		label2 = new RoundLabel();
		bottomBar.add(label2);
		
		bottomBar.add(Box.createHorizontalStrut(22));
		
		label3 = new RoundLabel();
		bottomBar.add(label3);
				
		bottomBar.add(Box.createHorizontalStrut(22));
		
		label5 = new RoundLabel();
		bottomBar.add(label5);
		
		bottomBar.add(Box.createHorizontalStrut(22));	
		// Filled once here, so a later change to the tileset ID is not shown.
		label5.setText(lang.get("tset.details5", new String[]{"" + workingModel.getID()}));
		
		label4 = new RoundLabel();
		bottomBar.add(label4);
		
		bottomBar.add(Box.createHorizontalGlue());
		label4.setVisible(false);	
		
		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);
		
		// Uses the JComponent overload of mountMenu, since a JPopupMenu is not a JMenu.
		final JPopupMenu popup = new JPopupMenu();
		mountMenu(popup);
				
		class PopupListener extends MouseAdapter
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e)
			{				
				// Opens the menu right under the gear button, at its height, on every mouse press.
				popup.show(e.getComponent(), 0, act.getSize().height);
			}
		}
		
		PopupListener popupListener = new PopupListener();
		act.addMouseListener(popupListener);	
		
		bottomBar.add(act);
		
		bottomBar.add(Box.createHorizontalStrut(20));	
		
		return bottomBar;
	}
	
	public void setLabelText(String s1, String s2, String s3)
	{
		label1.setText(s1);
		label2.setText(s2);
		label3.setText(s3);
	}
	
	/**
	 * Both overloads add the same two items; the JMenu one exists because JMenu has its own add
	 * method.
	 */
	public void mountMenu(JComponent editMenu)
	{
		JMenuItem item;
		
		editMenu.add(item = MenuHelper.createMenuItem(importSheet));
		editMenu.add(item = MenuHelper.createMenuItem(resize));
	}
	
	public void mountMenu(JMenu editMenu)
	{
		JMenuItem item;
		
		editMenu.add(item = MenuHelper.createMenuItem(importSheet));
		editMenu.add(item = MenuHelper.createMenuItem(resize));
	}
	
	/**
	 * Fills a rounded rectangle with an arc of 15 in the background colour; JLabel is not opaque
	 * by default, so super paints only text and icon on top.
	 */
	class RoundLabel extends JLabel
	{
		public RoundLabel()
		{
			setForeground(Theme.TEXT_COLOR);
			setBackground(Theme.LIGHT_BG_COLOR);	
			setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			// The rendering hints set just before this smooth the rounded edge.
			g.setColor(getBackground());
			g.fillRoundRect(0, 0, getSize().width, getSize().height, 15, 15);
			
			super.paintComponent(g);
		}
	}
	
	////////////////////////////////////////////
	// JPANEL SWITCHING
	////////////////////////////////////////	
	
	public void switchToBlank()
	{
		// Replaces the centre with a prompt label and its left arrow icon, centred between
		// vertical glue.
		currView.removeAll();
		
		JLabel l1 = new RoundLabel();
		l1.setText(lang.get("tset.blank"));
		l1.setFont(Fonts.getTitleBoldFont());
		l1.setForeground(Theme.TEXT_COLOR);
		l1.setBackground(Theme.EDITOR_BG_COLOR);
		l1.setHorizontalAlignment(JLabel.CENTER);
		l1.setVerticalTextPosition(JLabel.CENTER);
		l1.setAlignmentX(Component.CENTER_ALIGNMENT);
		l1.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
		l1.setIconTextGap(10);
		l1.setIcon(Loader.loadIcon("res/common/left.png"));
		
		JLabel l2 = new JLabel();
		l2.setText("What is a tile?");
		l2.setFont(Fonts.getBoldFont());
		l2.setForeground(Theme.TEXT_COLOR.darker());
		l2.setHorizontalAlignment(JLabel.CENTER);
		l2.setAlignmentX(Component.CENTER_ALIGNMENT);
				
		JPanel panel = new JPanel();
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalGlue());
		panel.add(l1);
		panel.add(Box.createVerticalStrut(20));		
		panel.add(Box.createVerticalGlue());
				
		currView.add(panel, BorderLayout.CENTER);
		currView.revalidate();
	}
	
	/**
	 * Removes the old view, disposes any previous editor, builds a TileEditPane for one tile and
	 * shows that tile's ID in label4.
	 */
	public void switchToSingle(EditableTile tile)
	{
		currView.removeAll();
		
		if(currEditor != null)
		{
			//Dispose of the previous editor
			currEditor.setVisible(false);
			currEditor.dispose();
			currEditor = null;

			// Asks the JVM to collect the released editor; this is only a hint.
			System.gc();
		}

		currView.add(currEditor = new TileEditPane(TilesetPage.this, tile, workingModel), BorderLayout.CENTER);
		currView.revalidate();
		
		label4.setVisible(true);	
		label4.setText(lang.get("tset.details4", new String[]{"" + tile.getID()}));
	}

	/**
	 * Like switchToSingle, but gives the editor the whole list and hides label4, since there is no
	 * single ID to show.
	 */
	public void switchToMulti(ArrayList<EditableTile> tiles)
	{
		currView.removeAll();
		
		label4.setVisible(false);
		
		if(currEditor != null)
		{
			//Dispose of the previous editor
			currEditor.setVisible(false);
			currEditor.dispose();
			currEditor = null;
			
			System.gc();
		}
		
		currView.add(currEditor = new TileEditPane(TilesetPage.this, tiles, workingModel), BorderLayout.CENTER);
		currView.revalidate();
	}

	////////////////////////////////////////////
	// EVENTS
	////////////////////////////////////////////
	
	public void setDirty()
	{
		// Used after a resize; the append and import paths instead call markAsMustWrite on the
		// model.
		tab.getDocument().markAsDirty();
	}

	////////////////////////////////////////////
	// GETTERS / SETTERS
	////////////////////////////////////////

	public EditableTileset getWorkingModel()
	{
		return workingModel;
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	/**
	 * Returns null until a tile editor has been created.
	 */
	public Image getCurrentTileImage()
	{
		if(currEditor != null)
		{
			return currEditor.getCurrentTileImage();
		}
		
		return null;
	}
}
