/*
 * Dialog that shows a picture decoded from bytes, with a button bar below it. The constructor
 * stores the fields, builds the content and the bottom bar, packs the dialog, centres it on its
 * owner and shows it. cancel, which the Close button calls, saves the "don't show again" choice
 * before disposing of the dialog.
 */
package callera.sw.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;

/**
 * Dialog showing one picture (PNG, GIF or JPEG bytes). With a url, clicking the picture or the
 * "Learn More" button opens it in the browser. With a non-empty onceKey the dialog offers
 * "Don't show this again", which sets that setting to false when ticked. The dialog is modal
 * when asked; a modal one blocks the constructor until it closes.
 */
@SuppressWarnings("serial")
public class GenericImageDialog extends CalleraDialog
{
	/**
	 * Loaded once and shared by every instance.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private byte[] data;
	private String onceKey;
	private String url;
	private JCheckBox dontShow;
	
	public GenericImageDialog(String title, byte[] data, int width, int height, Color borderColor, String onceKey, String url, boolean modal)
	{
		super(SW.get(), title, width, height, borderColor, false);
		
		this.data = data;
		this.onceKey = onceKey;
		this.url = url;
		
		// The panels are built only after the fields above have been assigned, because both
		// builders read them.
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottom(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		
		// setModal must be called before setVisible. For a modal dialog, setVisible(true) does not
		// return until the dialog is hidden.
		setModal(modal);
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		// ImageIcon decodes the bytes itself, using the formats the toolkit can read.
		JLabel picture = new JLabel(new ImageIcon(data), SwingConstants.CENTER);
		panel.add(picture, BorderLayout.CENTER);
		
		// Without a url the picture is not clickable and keeps the normal cursor.
		if(url != null)
		{
			picture.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			picture.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					openURL();
				}
			});
		}
		
		return panel;
	}
	
	/**
	 * The buttons need the fields, so they are built after the super constructor; the panel it
	 * asked for stays empty.
	 */
	@Override
	public JPanel createButtonPanel()
	{
		JPanel empty = new JPanel();
		empty.setOpaque(false);
		return empty;
	}
	
	private JPanel createBottom()
	{
		// Removes the empty panel that createButtonPanel supplied, so that the bar returned here
		// takes its place at SOUTH.
		remove(buttonPanel);
		
		JButton closeButton = new GroupButton(0);
		closeButton.setAction(new AbstractAction(lang.get("globals.close"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		JButton[] buttons;
		
		if(url != null)
		{
			JButton learnButton = new GroupButton(0);
			learnButton.setAction(new AbstractAction("Learn More")
			{
				public void actionPerformed(ActionEvent e)
				{
					openURL();
				}
			});
			
			// When Learn More is present it comes last. Passing buttons.length - 1 as the default
			// index therefore makes Learn More the Enter button, and Close when it is the only
			// button.
			buttons = new JButton[] {closeButton, learnButton};
		}
		
		else
		{
			buttons = new JButton[] {closeButton};
		}
		
		// The dialog is passed as the owner; setDefault takes effect only if it is a
		// RootPaneContainer.
		JPanel bar = ButtonBarFactory.createButtonBar(this, buttons, buttons.length - 1);
		
		// With a null or empty key there is no checkbox and dontShow stays null.
		if(onceKey != null && onceKey.length() > 0)
		{
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.setOpaque(false);
			dontShow = new JCheckBox("Don't show this again");
			dontShow.setOpaque(false);
			dontShow.setForeground(Theme.TEXT_COLOR);
			// Index 0 puts the checkbox before the buttons in the same right-aligned row.
			bar.add(dontShow, 0);
			wrapper.add(bar, BorderLayout.CENTER);
			return wrapper;
		}
		
		return bar;
	}
	
	private void openURL()
	{
		try
		{
			LaunchBrowser.openExternalURL(url);
		}
		
		catch(Exception e)
		{
			callera.sw.util.debug.Debug.error(e);
		}
	}
	
	@Override
	public void cancel()
	{
		// dontShow exists only when onceKey is non-empty, so the setting is written only under
		// that key and only if the box is ticked.
		if(dontShow != null && dontShow.isSelected())
		{
			Session.instance().put(onceKey, false);
		}
		
		setVisible(false);
		// Hiding the dialog also lets a modal constructor return.
		dispose();
	}
}
