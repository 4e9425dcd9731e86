/*
 * Shows the screen that follows publishing a game. It has a localized title and message beside the
 * game's logo, and buttons that open the game's page, share it on Facebook or Twitter in the
 * browser, or copy the built SWF to a chosen file. The constructor builds the content, hides the
 * close button and makes the dialog visible, so creating an instance is enough to show it. Each
 * browser button reads the current game through G.getGame() when clicked. Each reports a failure
 * with an error box and a debug log entry. The Continue button in the button bar only hides the
 * dialog.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;

public final class PublishFinishDialog extends CalleraDialog
{	
	// language pack to localize text to the right language
	private static final LanguagePack lang = LanguagePack.get();
	
	// component width/height
	public static final int WIDTH = 440;
	public static final int HEIGHT = 330;
   
	/**
	 * Create a new dialog.
	 */
	public PublishFinishDialog()
	{
		// The dialog is owned by the main window from SW.get() and has an empty title. The size
		// constants, the color and the false flag go to CalleraDialog as given.
		super(SW.get(), "", WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		// Outside Mac OS X the background takes the editor theme color. On Mac the CalleraDialog
		// default stays.
		if (!Util.isMacOSX())
		{
			super.setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(), BorderLayout.CENTER);
		hideCloseButton();
		
		// Showing happens inside the constructor, so all content has to be added before this call.
		setVisible(true);
	}
	
	/**
	 * Create the dialog panel containing the main dialog contents.
	 */
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		JLabel label = new JLabel("", SwingConstants.LEFT);
		label.setText(HTML.wrap(HTML.biggerFont(lang.get("publish.finish.title")) + "<br><br>" + lang.get("publish.finish.msg")));
		label.setForeground(Theme.TEXT_COLOR);
		
		// A logo.png in the current game's folder is preferred. When no such file exists, the
		// bundled application icon is used instead.
		String logo = Locations.getGameLocation(G.getGame()) + "/logo.png";
		
		if(new File(logo).exists())
		{
			label.setIcon(new ImageIcon(logo));
		}
		
		else
		{
			label.setIcon(Loader.loadIcon("res/global/icon64.png"));
		}
		
		label.setIconTextGap(25);
		
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));		
		panel.add(label);
		panel.add(Box.createVerticalStrut(25));
		
		// Play opens the published game's page. Addresses.getGameURL derives that address from the
		// current game's ID at click time.
		GroupButton button = new GroupButton(4);
		button.setText(lang.get("publish.play"));
		button.setIcon(Loader.loadIcon("res/global/play.png"));
		button.disableEtching();
		button.setIconTextGap(8);
		button.setTargetHeight(22);
		panel.add(button);
		panel.add(Box.createVerticalStrut(10));
		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					LaunchBrowser.openExternalURL(Addresses.getGameURL(G.getGame().getGameID()));
				}

				catch(Exception ex)
				{
					// Any exception from building the address or launching the browser ends here:
					// the user sees the localized no-browser message and the exception is logged.
					JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.nobrowser") + "</html>", lang.get("update.title"), JOptionPane.ERROR_MESSAGE);
					Debug.error(ex);
				}
			}
		});
		
		button = new GroupButton(0);
		button.setText(lang.get("publish.fb"));
		button.setIcon(Loader.loadIcon("res/global/fb.png"));
		button.disableEtching();
		button.setIconTextGap(8);
		button.setTargetHeight(23);
		panel.add(button);
		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{	
					String url = Addresses.getGameURL(G.getGame().getGameID());	
					// The share link passes the game URL as the u parameter and a caption made of
					// the game's name plus a fixed phrase as the t parameter.
					LaunchBrowser.openExternalURL("https://www.facebook.com/sharer.php?u=" + url + "&t=" + G.getGame().getName() + " - I made it with Callera!" );
				}

				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.nobrowser") + "</html>", lang.get("update.title"), JOptionPane.ERROR_MESSAGE);
					Debug.error(ex);
				}
			}			
		});
		
		button = new GroupButton(0);
		button.setText(lang.get("publish.tweet"));
		button.setIcon(Loader.loadIcon("res/global/tweet.png"));
		button.disableEtching();
		button.setIconTextGap(8);
		button.setTargetHeight(23);
		panel.add(button);
		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					String url = Addresses.getGameURL(G.getGame().getGameID());					
					// The tweet text embeds the game's name and page address in the status
					// parameter of the Twitter link.
					LaunchBrowser.openExternalURL("http://twitter.com/?status=Check out " + G.getGame().getName() + ", a game I made with Callera! " + url );
				}

				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.nobrowser") + "</html>", lang.get("update.title"), JOptionPane.ERROR_MESSAGE);
					Debug.error(ex);
				}
			}			
		});

		button = new GroupButton(0);
		button.setText("Export as SWF");
		button.setIcon(Loader.loadIcon("res/global/swf.png"));
		button.disableEtching();
		button.setIconTextGap(8);
		button.setTargetHeight(23);
		panel.add(button);
		
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The work is delegated to the static exportSWF, which does not depend on this
				// dialog instance.
				exportSWF();
			}			
		});
		
		panel.add(Box.createVerticalGlue());
		return panel;		
	}
	
	/**
	 * Copies the built SWF from Locations.getFlashSWFLocation() to a file the user picks,
	 * suggesting the game's name plus .swf. Closing the chooser without a choice returns without
	 * copying anything.
	 */
	public static void exportSWF()
	{
		String desktopLoc = System.getProperty("user.home") + File.separator + G.getGame().getName() + ".swf";

		File f = UI.showFileChooser(G.getGame().getName() + ".swf");

		if(f == null)
		{
			return;
		}

		desktopLoc = f.getAbsolutePath();

		// The extension is enforced. Choosing /tmp/mygame saves to /tmp/mygame.swf, while
		// /tmp/mygame.swf is kept as it is.
		if(!desktopLoc.endsWith(".swf"))
		{
			desktopLoc += ".swf";
		}

		try
		{
			// After a successful copy the user sees the target path, and the file is revealed in
			// the system file browser.
			FileUtil.copy(Locations.getFlashSWFLocation(), desktopLoc);

			new MessageDialog("", "Exported SWF", "Location: " + desktopLoc);
			FileUtil.revealInExplorer(desktopLoc);
		}

		catch(Exception ex)
		{
			// A failed copy is logged and reported along with the path that was attempted.
			Debug.error(ex);
			new MessageDialog("", "Unable to export SWF to the requested location. (Check your logs. Usually, the cause is an incompatible sound file.)", desktopLoc);
		}	
	}
		
	/**
	 * Create the dialog button panel.
	 */
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		
		// Continue goes through cancel, which only hides the dialog and does not dispose it.
		okButton.setAction(new AbstractAction(lang.get("globals.continue"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				cancel();	
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[]{ okButton }, 1);
	}
	
	/**
	 * The user cancelled the dialog, closing it.
	 */
	public void cancel()
	{
		setVisible(false);
	}	
}
