/*
 * Packages a game as a Chrome Web Store app: a dialog collects name, description, version and two
 * icon paths into the Game's cws fields, and createChromeApp builds the app from those same fields
 * plus a SWF. createChromeApp fills the chrome.html and manifest.json templates by placeholder
 * replacement and copies the icons and SWF beside them. It then zips that folder to the Chrome
 * location and hands the ZIP to export, which copies it wherever the user picks. ChromeDialog owns
 * the buttons and the result code. ChromePanel owns the fields, enables OK only while all five are
 * non-blank, and writes them back to the Game on commit.
 */
package callera.sw.io.write.resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.center.create.CreateNewPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;

public class ChromeWriter
{		
	/**
	 * Shared language pack, used here only for the Continue and Cancel button labels.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * The dialog makes itself visible in its constructor; the value returned is whatever result
	 * holds afterwards: 0 unless Cancel was pressed, which sets 2.
	 */
	public static int showDialog(Game game)
	{
		ChromeDialog dg = new ChromeDialog(game);				
		return dg.result;		
	}

	public static void createChromeApp(Game game, File originalSWFLoc)
	{
		Debug.log("Creating Chrome App");
		
		try
		{
			// Staging folder under the workspace; the same path is used on every export, so files
			// from earlier runs stay there unless overwritten.
			String FOLDER_ROOT = Session.instance().getWorkspaceDir() + Locations.getFolderPrefix() + "preview/webapp/";
			
            // The folder must exist before the files below are written into it; the return value
            // is ignored, so an existing folder is fine.
            new File(FOLDER_ROOT).mkdirs();

            InputStream is = Loader.getResourceAsStream("res/snippet/chrome.html");
            String s = new String(FileUtil.readFully(is));
            // String.replace swaps every occurrence literally, so for a 640 x 480 game each
            // [WIDTH] becomes "640" and each [HEIGHT] becomes "480".
            s = s.replace("[WIDTH]", "" + game.getScreenWidth());
            s = s.replace("[HEIGHT]", "" + game.getScreenHeight());
            is.close();
            
            FileUtil.writeStringToFile(FOLDER_ROOT + "main.html", s);
            
            //for manifest.json
            is = Loader.getResourceAsStream("res/snippet/manifest.json");
            s = new String(FileUtil.readFully(is));
            // Concatenating with "" means a null cws field is written as the text "null" instead
            // of throwing.
            s = s.replace("[GAMENAME]", "" + game.cwsName);
            s = s.replace("[GAMEDESC]", "" + game.cwsDesc);
            s = s.replace("[VERSION]", "" + game.cwsVersion);
            is.close();
            
            FileUtil.writeStringToFile(FOLDER_ROOT + "manifest.json", s);

			//for icon_16.png
			FileUtil.copy(game.cwsIcon16, FOLDER_ROOT + "icon_16.png");
			
			// Icon paths come straight from the Game; a missing file makes the copy fail and lands
			// in the catch below.
			FileUtil.copy(game.cwsIcon128, FOLDER_ROOT + "icon_128.png");
			
			FileUtil.copy(originalSWFLoc.getAbsolutePath(), FOLDER_ROOT + "game.swf");
			
			File app = new File(FOLDER_ROOT);
			
			// app.list() names every entry in the staging folder at this moment, so stray files
			// left from earlier exports are zipped too.
			FileUtil.createZIPFile(new File(Locations.getChromeLocation()).getAbsolutePath(), app.getAbsolutePath(), app.list(), true);
			
			// The ZIP only reaches the user through export, which copies it to a chosen place.
			export(Locations.getChromeLocation());
		}
		
		catch(Exception e)
		{
			// Every step above, not just the icon copies, ends here on failure; this message hints
			// at the icons.
			new MessageDialog("", "Unable to Export", "Check your logs. The icons you picked may not exist.");
			
			e.printStackTrace();
		}
	}

	/**
	 * Copies the built ZIP to a user-chosen file, suggesting "<game name>.zip", then reveals it
	 * and opens the publishing page in a browser.
	 */
	public static void export(String zipLoc)
	{
		String desktopLoc = System.getProperty("user.home") + File.separator + G.getGame().getName() + ".zip";
		File f = UI.showFileChooser(G.getGame().getName() + ".zip");
		
		// A null file means the chooser was dismissed; nothing is copied and no message is shown.
		if(f == null)
		    return;
 		
		desktopLoc = f.getAbsolutePath();
		
		// endsWith is case-sensitive, so "MyGame" becomes "MyGame.zip" and "MyGame.ZIP" becomes
		// "MyGame.ZIP.zip".
		if(!desktopLoc.endsWith(".zip"))
	           desktopLoc += ".zip";
		
		try
		{
			FileUtil.copy(zipLoc, desktopLoc);
			
			new MessageDialog("", "Follow Google's instructions to publish your game.", "We'll reveal the ZIP file that you upload to Google.");
			
			FileUtil.revealInExplorer(desktopLoc);
			
			LaunchBrowser.openExternalURL("http://code.google.com/chrome/webstore/docs/publish.html");
		}
		
		catch (Exception ex) 
		{
		   	// A failed copy, reveal or browser launch is logged and reported with the target path.
		   	Debug.error(ex);		
			new MessageDialog("", "Unable to export app. (Check your logs and check that it exports as a SWF.)", desktopLoc);
		}
	}
	
	@SuppressWarnings("serial")
	static class ChromeDialog extends CalleraDialog
	{	
		/**
		 * Created in createButtonPanel and shared with ChromePanel, which toggles it as fields are
		 * verified.
		 */
		private AbstractButton okButton;
		
		private Game model;
		private ChromePanel panel;	
		/**
		 * Starts at 0 and becomes 2 on cancel; a successful Continue leaves it at 0.
		 */
		private int result;
		
		public ChromeDialog(Game game)
		{
			super(SW.get(), "Publish to Chrome Web Store", 500, 290, new Color(80, 80, 80), false);
			result = 0;
			
			model = game;
			
			// The content panel fills the center; the button bar is supplied by createButtonPanel.
			add(createContentPanel(), BorderLayout.CENTER);
			
			setVisible(true);
		}
		
		public int getResult()
		{
			return result;
		}
		
		public JComponent createContentPanel()
		{
			// Kept in panel so the Continue action can read the icon fields and commit the edits.
			return panel = new ChromePanel(model, okButton);
		}
		
		public JPanel createButtonPanel()
		{
			okButton = new GroupButton(0);
			JButton cancelButton = new GroupButton(0);
			
			okButton.setAction(new AbstractAction(lang.get("globals.continue"))
			{	
				public void actionPerformed(ActionEvent e)
				{
					// Both icon checks run against the current field text; the files must exist,
					// be images and be exactly 16 x 16 and 128 x 128.
					boolean icon16Ok = Util.isImageWithExactSize(new File(panel.icon16.getText()), 16, 16);
					boolean icon128Ok = Util.isImageWithExactSize(new File(panel.icon128.getText()), 128, 128);
					
					// Only the first failing icon is reported, so a user with two bad icons sees
					// the 128 one only after fixing the 16 one.
					if(!icon16Ok)
						new MessageDialog("", "Error", "16 x 16 icon is either non existent, not an image or not 16 x 16 in size.");
					else if(!icon128Ok)
						new MessageDialog("", "Error", "128 x 128 icon is either non existent, not an image or not 128 x 128 in size.");
					
					// On any failure the dialog stays open and the Game is left untouched.
					if(icon16Ok && icon128Ok)
					{
						panel.commitChanges();
						setVisible(false);
					}
				}
			});
			
			cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
			{	
				public void actionPerformed(ActionEvent e)
				{
					cancel();
				}
			});
				
			// Cancel is placed before Continue in the bar.
			return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { cancelButton, okButton }, 0);
		}
		
		public void cancel()
		{
			// Marks the dialog as cancelled before hiding it, so showDialog returns 2.
			result = 2;
			setVisible(false);
		}
	}
	
	@SuppressWarnings("serial")
	static class ChromePanel extends DialogPanel implements FieldVerifier, CreateNewPage
	{		
		//User Interface Elements
		private AutoVerifyField nameField;
		private AutoVerifyField descField;
		private AutoVerifyField versionField;
		private AutoVerifyField icon16;
		private AutoVerifyField icon128;
		
		//Data
		private Game model;
		
		/**
		 * The dialog's OK button, enabled only while every field holds non-blank text.
		 */
		private AbstractButton okButton;
		
		public ChromePanel(Game model, AbstractButton okButton)
		{
			super(Theme.LIGHT_BG_COLOR);
			
			this.okButton = okButton;
			
			// Fields start empty and are filled from the Game further down.
			nameField = new AutoVerifyField(this, "");
			nameField.requestFocusInWindow();
			nameField.disableErrorIcon();			
			addTextField("Name", nameField);
			
			descField = new AutoVerifyField(this, "");
			descField.disableErrorIcon();
			addTextField("Description", descField);
			
			versionField = new AutoVerifyField(this, "");	
			versionField.disableErrorIcon();
			addTextField("Version", versionField);
			
			GroupButton button = new GroupButton(0);
			button.setText("Choose...");
			button.disableEtching();
			
			// Opens a native FileDialog on macOS and a JFileChooser elsewhere; icon16 is filled
			// only when a file was actually picked.
			button.addActionListener(new ActionListener()
			{	
				public void actionPerformed(ActionEvent e)
				{
	               File file = null;
	           
	               if(Util.isMacOSX())
	               {
	                   FileDialog fc = new FileDialog(SW.get(), "Choose...");
	                   fc.setPreferredSize(new Dimension(800, 600));
	                   fc.show();
	                   
	                   // getFile is null when the dialog was dismissed, which leaves file null.
	                   if(fc.getFile() != null)
	                      file = new File(fc.getDirectory(), fc.getFile());
	               }
	              
	               else
	               {
				   		JFileChooser fc = new JFileChooser();
				   		fc.setAcceptAllFileFilterUsed(true);
				   		int returnVal = fc.showDialog(SW.get(), "Choose...");
				   		
				   		if(returnVal == JFileChooser.APPROVE_OPTION)
				   			file = fc.getSelectedFile();
	               }
                   
                   if(file != null)
                      icon16.setText(file.getAbsolutePath());
				}        	
			});
			
			// The listener above reads icon16 only when clicked, so creating the field after the
			// listener is fine.
			icon16 = new AutoVerifyField(this, "");	
			icon16.disableErrorIcon();
			addExpandableTextFieldButtonCombo("16x16 Icon", icon16, button);	
			
			GroupButton button1 = new GroupButton(0);
			button1.setText("Choose...");
			button1.disableEtching();
			
			// Same chooser as above, but it fills the 128 x 128 icon field.
			button1.addActionListener(new ActionListener()
			{	
				public void actionPerformed(ActionEvent e)
				{
	               File file = null;
	           
	               if(Util.isMacOSX())
	               {
	                   FileDialog fc = new FileDialog(SW.get(), "Choose...");
	                   fc.setPreferredSize(new Dimension(800, 600));
	                   fc.show();
	                   
	                   if(fc.getFile() != null)
	                      file = new File(fc.getDirectory(), fc.getFile());
	               }
	               
	               else
	               {
				   		JFileChooser fc = new JFileChooser();
				   		fc.setAcceptAllFileFilterUsed(true);
				   		int returnVal = fc.showDialog(SW.get(), "Choose...");
				   		
				   		if(returnVal == JFileChooser.APPROVE_OPTION)
				   			file = fc.getSelectedFile();
	               }
                   
                   if(file != null)
                      icon128.setText(file.getAbsolutePath());
				}        	
			});			
			
			icon128 = new AutoVerifyField(this, "");	
			icon128.disableErrorIcon();
			addExpandableTextFieldButtonCombo("128x128 Icon", icon128, button1);
			
			this.model = model;
			
			// A null Game leaves every field empty.
			if(model != null)
			{
				nameField.setText(model.cwsName);
				descField.setText(model.cwsDesc);
				versionField.setText(model.cwsVersion);
				icon16.setText(model.cwsIcon16);
				icon128.setText(model.cwsIcon128);
			}
			
			finishBlock();
			
			addVerticalGlue();
			
			// Sets the OK button's initial state; a new game with empty cws fields starts with OK
			// disabled.
			verify();
		}

		public void assignFocus()
		{
			nameField.requestFocusInWindow();
		}
		
		/**
		 * Copies the field text to the Game verbatim, with no trimming.
		 */
		public void commitChanges()
		{
			model.cwsName = nameField.getText();
			model.cwsDesc = descField.getText();
			model.cwsVersion = versionField.getText();
			model.cwsIcon16 = icon16.getText();
			model.cwsIcon128 = icon128.getText();
		}
		
		public boolean verify()
		{
			// Each field's own verify is asked in turn; the first failure disables OK.
			if(!nameField.verify() || !descField.verify() || !versionField.verify() || !icon16.verify() || !icon128.verify())
			{
				okButton.setEnabled(false);
				return false;
			}		
			
			else
			{
				okButton.setEnabled(true);
				return true;
			}
		}		
		
		/**
		 * Ignores the field and text passed in and rechecks all five fields, so any edit can
		 * switch OK on or off.
		 */
		public boolean verifyText(JTextField field, String text)
		{
			boolean result = verifyField(nameField.getTextField()) && verifyField(descField.getTextField()) && verifyField(versionField.getTextField()) && verifyField(icon16.getTextField()) && verifyField(icon128.getTextField());
			okButton.setEnabled(result);
			return result;
		}
		
		public static boolean verifyField(JTextField field)
		{
			String text = field.getText();
			// Whitespace-only text counts as empty: "  " fails, " a " passes.
			return text != null && text.trim().length() > 0;
		}
		
		/**
		 * For the create-page interface, the result is the trimmed name, e.g. "  Maze  " gives
		 * "Maze".
		 */
		public Object create()
		{
			return nameField.getTextField().getText().trim(); 
		}
	}
}
