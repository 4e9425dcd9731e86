/*
 * Exports the current game as a standalone desktop app by driving the SDK's adt command-line tool.
 * exportToAIR checks the subscription and the platform, and installs the SDK under plaf/ when the
 * adt launcher is missing. showDialog then opens a form (AIRDialog wrapping AIRPanel) that edits
 * the name, app ID, version and icon stored on the Game model. After confirmation the game is
 * first exported as a SWF. createStandaloneApp then stages a descriptor, icons and the SWF in a
 * preview folder, creates a self-signed certificate and runs adt packaging on a background task.
 * Each method recomputes the platform folder name (mac, win or linux) and the adt path from the
 * same pattern.
 */
package callera.sw.io.write.resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.bmfont.util.Log;
import callera.sw.ext.BaseExtension;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.StreamGobbler;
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
import callera.sw.util.gfx.GraphicsUtilities;

public class AIRWriter
{    
	/**
	 * File name of the self-signed certificate generated into the scratch directory; generateP12
	 * writes it and createStandaloneApp reads it back under the same name.
	 */
	private static String certName = "mycertificatefile.p12";
	/**
	 * Store password passed to adt both when creating the certificate and when packaging, so both
	 * steps must see the same value.
	 */
	private static String certPass = "mysecretpass";
	
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Suffix for the adt launcher: on Windows the tool is the batch script adt.bat, elsewhere it
	 * is an executable named plainly adt.
	 */
	private static String extension = Util.isWindows() ? ".bat" : "";
	
	/**
	 * Runs adt in certificate mode with a 1024-bit RSA key and returns the expected certificate
	 * File. It returns null after showing an error dialog when the launcher is missing or the
	 * process cannot start. The exit code is only logged, so a non-zero result still returns the
	 * File.
	 */
	private static File generateP12()
	{
		try
		{
			// Falls back to mac when neither Windows nor Linux is detected; the value selects the
			// plaf/air-<platform> install folder.
			String platform = "mac";
			
			if(Util.isWindows())
			{
				platform = "win";
			}
			
			else if(Util.isLinux())
			{
				platform = "linux";
			}

			// Relative path, so it resolves against the process working directory, the same place
			// exportToAIR unzips the SDK into.
			File adt = new File("plaf/air-" + platform + "/bin/adt" + extension);
			
			if(!adt.exists())
			{
				new MessageDialog("", "Unable to Export", "Adobe AIR SDK could not be installed due to file permissions");
				return null;
			}
			
			ProcessBuilder pb = new ProcessBuilder(adt.getAbsolutePath(), "-certificate", "-cn", "mycertificate", "1024-RSA", certName, certPass);
			// Only a bare certificate file name is passed to adt, so running inside the scratch
			// directory is what places the certificate there.
			pb.directory(new File(Locations.getScratchDirectory()));
			// Merges stderr into stdout, but both streams are still drained by gobblers so the
			// child cannot stall on a full output pipe.
			pb.redirectErrorStream(true);
			
			Process process = pb.start();
			
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "err", true);
			StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "out", true);
			
			errorGobbler.start();
			inputGobbler.start();
			
			// Blocks the calling thread until adt exits.
			int result = process.waitFor();	
			
			Debug.log(result);
			Debug.log(Locations.getScratchDirectory() + "/" + certName);
			
			return new File(Locations.getScratchDirectory() + "/" + certName);
		}
		
		catch(Exception e)
		{
			Debug.log(e);
			
			new MessageDialog("", "Unable to Export", "Adobe AIR SDK could not be installed due to file permissions");
			
			return null;
		}
	}
	
	/**
	 * Entry point. Non-subscribers get the upsell and Linux is refused outright. Otherwise the
	 * dialog opens at once if the adt launcher exists, or after a prompted download and install
	 * when it does not.
	 */
	public static void exportToAIR()
	{
		if(!Session.instance().isFlashSubscriber())
		{
			SW.get().getApp().showCalleraProUpsell();
			return;
		}
		
		if(Util.isLinux())
		{
			new MessageDialog("Error", "Cannot Export Standalone Game", "Export your game on Windows or Mac instead.");
			return;
		}
		
		// After the Linux early return this resolves to either win or mac.
		String osName = "mac";
		
		if(Util.isWindows())
		{
			osName = "win";
		}
		
		else if(Util.isLinux())
		{
			osName = "linux";
		}
		
		String platform = osName;
		File adt = new File("plaf/air-" + platform + "/bin/adt" + extension);

		if(adt.exists())
		{
			AIRWriter.showDialog(G.getGame());
		}

		else
		{
			// Any answer other than Yes, including dismissing the prompt, aborts the export.
			int result = UI.showYesNoPrompt("This feature requires the Adobe AIR SDK.", "Download and install it now?");

			if(result != JOptionPane.YES_OPTION)
			{
				return;
			}
		
			final String ziploc = "plaf/air-" + platform + ".zip";
			
			// Downloads the platform zip to plaf/air-<platform>.zip; the Runnable passed last is
			// the step run once the download is done.
			FileUtil.downloadFile("https://downloads.example/runtimes/air-" + platform + ".zip", "Adobe AIR SDK", "Could not install Adobe AIR, possibly due to insufficient file permissions.", new File(ziploc), lang,
				new Runnable() 
				{
					public void run()
					{
						// Extracts into plaf/, which must produce the plaf/air-<platform> folder
						// checked through adt below; the archive is removed afterwards.
						FileUtil.unzipFile("plaf/", ziploc);
						new File(ziploc).delete();
						
						if(!Util.isWindows())
						{
							try
							{
								// Sets mode 755 on every file in the SDK folder so the adt
								// launcher can be executed on non-Windows systems.
								ProcessBuilder pb = new ProcessBuilder("chmod", "-R", "755", new File("plaf/air-" + platform).getAbsolutePath());
								pb.directory(new File(Locations.getScratchDirectory()));
								pb.redirectErrorStream(true);
								
								Process process = pb.start();
							
								StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "err", true);
								StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "out", true);
							
								errorGobbler.start();
								inputGobbler.start();
							
								int result = process.waitFor();	
								
								Debug.log(result);
							}
							
							catch(Exception e)
							{
								Log.error(e);
							}
						}
					
						// Re-checks the same adt File captured from the enclosing method to decide
						// whether the install succeeded.
						if(adt.exists())
						{
							new MessageDialog("", "Success", "Installed the Adobe AIR SDK. Press OK to continue.");
						
							AIRWriter.showDialog(G.getGame());
						}

						else
						{
							new MessageDialog("", "Unable to Export", "The Adobe AIR SDK could not be installed due to insufficient file permissions");
						}
					}
				}
			);
		}
	}
	
	/**
	 * Dialog that presents AIRPanel with Cancel and Continue buttons and records whether the user
	 * cancelled.
	 */
	static class AIRDialog extends CalleraDialog
	{
		private AbstractButton okButton;
		
		private Game model;
		private AIRPanel panel;
		/**
		 * 0 equals JOptionPane.OK_OPTION, so the dialog reads as confirmed unless cancel()
		 * replaced this with CANCEL_OPTION.
		 */
		private int result = 0;
		
		public AIRDialog(Game game) 
		{
			super(SW.get(), "Publish a Standalone App", 500, 320, new Color(80, 80, 80), false);
			model = game;
			
			add(createContentPanel(), BorderLayout.CENTER);
			
			// showDialog reads getResult right after construction, so it relies on this call
			// returning only once the dialog has been hidden.
			setVisible(true);
		}
		
		public int getResult()
		{
			return result;
		}
		
		public JComponent createContentPanel()
		{
			// Kept in a field so the Continue action can verify the panel and commit its values.
			return panel = new AIRPanel(model, okButton);
		}
		
		public JPanel createButtonPanel()
		{
			okButton = new GroupButton(SwingConstants.CENTER);		
			JButton cancelButton = new GroupButton(SwingConstants.CENTER);
	
			// Continue requires every required field to be non-blank and the icon file to be an
			// image of exactly 128 by 128 pixels; only then are the values copied into the Game
			// and the dialog hidden, leaving result at OK.
			okButton.setAction(new AbstractAction(lang.get("globals.continue")) 
			{
		  		@Override public void actionPerformed(ActionEvent e) 
		  		{
		  			if(panel.verify())
		  			{
		  				// For example, a 256 x 256 PNG passes verify() but fails this check, so
		  				// the error dialog appears and the form stays open.
		  				if(Util.isImageWithExactSize(new File(panel.icon128.getText()), 128, 128))
		  				{
			  				panel.commitChanges();	  		
							setVisible(false);				
						}

						else
						{
							new MessageDialog("", "Error", "Image is either non existent, not an image or not 128 x 128 in size.");
						}
					} 
		  		}
			});
			
			cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
			{
		  		@Override public void actionPerformed(ActionEvent e) 
		  		{
					cancel();
		  		}
			});
			
			return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { cancelButton, okButton }, SwingConstants.CENTER);
		}

		/**
		 * Shared by the Cancel button; marks the result as cancelled before hiding, so showDialog
		 * skips the export.
		 */
		public void cancel()
		{
			result = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}
	}
	
	/**
	 * Form that edits the Game's standalone-app fields. It is the FieldVerifier for its own
	 * fields, so every text change re-evaluates whether Continue is enabled.
	 */
	static class AIRPanel extends DialogPanel implements FieldVerifier
	{
		private AutoVerifyField nameField;
		private AutoVerifyField bundleField;		
		private AutoVerifyField versionField;
		/**
		 * Certificate path and password are loaded from and committed to the model's airCert and
		 * airPass, but no required-field check covers them.
		 */
		private AutoVerifyField p12;
		private AutoVerifyField password;
		private AutoVerifyField icon128;
		
		private Game model;
		private AbstractButton okButton;
		
		public AIRPanel(Game model, AbstractButton okButton)
		{
			super(Theme.LIGHT_BG_COLOR);
			this.okButton = okButton;
			
			nameField = new AutoVerifyField(this, "");
			nameField.requestFocusInWindow();
			nameField.disableErrorIcon();
			addTextField("Name", nameField);
			
			bundleField = new AutoVerifyField(this, "");
			bundleField.disableErrorIcon();
			addTextField("App ID", bundleField);
			addLabelRow("", "Use a reverse domain, such as: com.example.gamename");
			
			versionField = new AutoVerifyField(this, "");
			versionField.disableErrorIcon();
			addTextField("Version", versionField);
			addLabelRow("", "Keep it simple: 0.1, 1.0, 2, 3.41");
			
			// The listener reads p12 only when clicked, so p12 being assigned a few lines later is
			// fine.
			GroupButton button = new GroupButton(SwingConstants.CENTER);
			button.setText("Choose...");
			button.disableEtching();
			
			button.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)	
					{
						File file = null;
						
						// Mac uses the native AWT FileDialog and other systems use a Swing
						// JFileChooser; in both branches a cancelled choice leaves file null and
						// the field unchanged.
						if(Util.isMacOSX())
						{
							FileDialog fc = new FileDialog(SW.get(), "Choose...");
							fc.setPreferredSize(new Dimension(800, 600));
							fc.show();
	
								
							if((fc.getFile()) != null)
							{
								file = new File(fc.getDirectory(), fc.getFile());
							}
						}
						
						else
						{
							JFileChooser fc = new JFileChooser();
							fc.setAcceptAllFileFilterUsed(true);
							int returnVal = fc.showDialog(SW.get(), "Choose...");
							
							if(returnVal == JFileChooser.APPROVE_OPTION)
							{
								file = fc.getSelectedFile();
							}
						}
						
						if(file != null)
						{
							p12.setText(file.getAbsolutePath());
						}
					}
				}
			);
			
			p12 = new AutoVerifyField(this, "");
			p12.disableErrorIcon();
			
			password = new AutoVerifyField(10, this, "", true);
			password.disableErrorIcon();
			
			GroupButton button1 = new GroupButton(SwingConstants.CENTER);
			button1.setText("Choose...");
			button1.disableEtching();
			
			button1.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)	
					{
						File file = null;
						
						if(Util.isMacOSX())
						{
							FileDialog fc = new FileDialog(SW.get(), "Choose...");
							fc.setPreferredSize(new Dimension(800, 600));
							fc.show();
	
								
							if((fc.getFile()) != null)
							{
								file = new File(fc.getDirectory(), fc.getFile());
							}
						}
						
						else
						{
							JFileChooser fc = new JFileChooser();
							fc.setAcceptAllFileFilterUsed(true);
							int returnVal = fc.showDialog(SW.get(), "Choose...");
							
							if(returnVal == JFileChooser.APPROVE_OPTION)
							{
								file = fc.getSelectedFile();
							}
						}
						
						if(file != null)
						{
							icon128.setText(file.getAbsolutePath());
						}
					}
				}
			);
			
			// icon128 is assigned after button1's listener is built; this works because the
			// listener only dereferences it at click time.
			icon128 = new AutoVerifyField(this, "");
			icon128.disableErrorIcon();
			addExpandableTextFieldButtonCombo("Icon", icon128, button1);		
			addLabelRow("", "128 x 128 PNG. Must be that size and format.");
						
			this.model = model;
			
			// commitChanges writes straight into the model's fields, so the panel needs a non-null
			// model before Continue is pressed.
			if(model != null)
			{
				nameField.setText(model.cwsName);
				bundleField.setText(model.bundleID);
				versionField.setText(model.cwsVersion);
				p12.setText(model.airCert);
				password.setText(model.airPass);
				icon128.setText(model.cwsIcon128);
			}
			
			finishBlock();
			addVerticalGlue();
			
			// Sets the initial Continue state from the loaded values; for example, it is disabled
			// when the game has no name yet.
			verify();
		}
		
		public void assignFocus()
		{
			nameField.requestFocusInWindow();
		}
		
		public void commitChanges()
		{
			model.cwsName	= nameField.getText();	
			model.bundleID	= bundleField.getText();
			model.cwsVersion = versionField.getText();
			model.airCert = p12.getText();
			model.airPass = password.getText();
			model.cwsIcon128 = icon128.getText();	
		}
		
		/**
		 * Enables Continue only when name, app ID, version and icon all pass their own checks.
		 */
		public boolean verify()
		{
			if
			(
				nameField.verify() && 
				bundleField.verify() &&
				versionField.verify() &&
				icon128.verify()
			)
			{
		    	okButton.setEnabled(true);	
		    	return true;		    
		    }
			
			okButton.setEnabled(false);	
		    return false;
		}
		
		/**
		 * Called on field edits. It ignores which field and text changed and re-checks all four
		 * required fields for non-blank content, so Continue always reflects the whole form.
		 */
		public boolean verifyText(JTextField field, String text)
		{
			boolean result =
			(
				verifyField(nameField.getTextField()) &&
				verifyField(bundleField.getTextField()) &&
				verifyField(versionField.getTextField()) &&
				verifyField(icon128.getTextField()) 
			);
			
			okButton.setEnabled(result);
			return result;
		}
		
		public static boolean verifyField(JTextField field)
		{
			String text = field.getText();
			// Whitespace-only text counts as empty: "  " fails while " 1.0 " passes.
			return (text != null && text.trim().length() > 0);
		}
	}

	/**
	 * Shows the form and, on confirmation, exports the game as a SWF first; createStandaloneApp
	 * runs as that export's completion callback and reads the SWF from
	 * Locations.getFlashSWFLocation().
	 */
	private static void showDialog(final Game game)
	{
		AIRDialog dg = new AIRDialog(game);
		
		if(dg.getResult() == JOptionPane.OK_OPTION)
		{
			SW.get().getApp().exportToSWF(true, new Runnable()
			{
				public void run()
				{
					// Fetches the current game again at callback time instead of using the game
					// passed in.
					createStandaloneApp(G.getGame(), new File(Locations.getFlashSWFLocation()));
				}
			});
		}
	}

	/**
	 * Stages everything adt needs under the workspace preview/airapp folder and asks for an output
	 * path. It then packages on a background task, showing and hiding the progress indicator on
	 * the Swing thread.
	 */
	private static void createStandaloneApp(final Game game, final File swf)
	{
		Debug.log("Creating AIR App");
		
		try
		{
			// The same folder is reused on every export, and its files are overwritten in place.
			String FOLDER_ROOT = Session.instance().getWorkspaceDir() + Locations.getFolderPrefix() + "preview/airapp/";
			
			new File(FOLDER_ROOT).mkdirs();
			
			InputStream is = Loader.getResourceAsStream("res/snippet/air.xml");
			
			// Fills the descriptor template's placeholders; String.replace swaps every occurrence,
			// and the "" + prefix turns a null field into the text "null".
			String s = new String(FileUtil.readFully(is));
			s = s.replace("[GAMENAME]", "" + game.cwsName);
			s = s.replace("[GAMENAME]", "" + game.cwsName);
			s = s.replace("[VERSION]", "" + game.cwsVersion);
			s = s.replace("[APPID]", "" + game.bundleID);
			is.close();
			
			FileUtil.writeStringToFile(FOLDER_ROOT + "data.xml", s);
			// The icon is copied under a fixed name because the adt call lists the staged files by
			// these names, relative to FOLDER_ROOT.
			FileUtil.copy(game.cwsIcon128, FOLDER_ROOT + "icon128.png"); 
			
			BufferedImage icon = FileUtil.readImage(new File(FOLDER_ROOT + "icon128.png"));
			// Each smaller size is scaled from the copied 128-pixel icon, producing 48, 32 and 16
			// pixel PNGs beside it.
			BufferedImage icon48 = GraphicsUtilities.createThumbnail(icon, 48, 48);
			BufferedImage icon32 = GraphicsUtilities.createThumbnail(icon, 32, 32);
			BufferedImage icon16 = GraphicsUtilities.createThumbnail(icon, 16, 16);
			
			FileUtil.writeToPNG(FOLDER_ROOT + "icon48.png", icon48); 
			FileUtil.writeToPNG(FOLDER_ROOT + "icon32.png", icon32); 
			FileUtil.writeToPNG(FOLDER_ROOT + "icon16.png", icon16); 
			
			FileUtil.copy(swf.getAbsolutePath(), FOLDER_ROOT + "game.swf");
				
			File app = new File(FOLDER_ROOT);
			
			String platform = "mac";
			
			if(Util.isWindows())
			{
				platform = "win";
			}
			
			else if(Util.isLinux())
			{
				platform = "linux";
			}
			
			File adt = new File("plaf/air-" + platform + "/bin/adt" + extension);
				
			if(!adt.exists())
			{
				new MessageDialog("", "Unable to Export", "Adobe AIR SDK could not be installed due to file permissions");
				return;
			}
			
			// The save chooser runs here on the calling thread; a cancelled choice returns null,
			// which only hides the progress indicator and stops.
			final String finalPath = getPath(Locations.getChromeLocation());
			
			if(finalPath == null)
			{
				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						public void run()
						{
							SW.get().getApp().getTaskManager().hideProgress();							
						}
					}				
				);
				
				return;
			}
				
			// The first Runnable is the long-running packaging work; the second, empty one is the
			// completion step.
			BaseExtension.doLongTask
			(
				new Runnable()
				{
					public void run()
					{
						try
						{
							SwingUtilities.invokeLater
							(
								new Runnable()
								{
									public void run()
									{		
										SW.get().getApp().getTaskManager().showProgress();							
										SW.get().getApp().getTaskManager().setProgressMessage("Allow up to 30s...");
									}
								}				
							);
							
							// Regenerates the certificate on every export and then points the
							// game's certificate fields at it, replacing any values entered in the
							// form.
							generateP12();
							
							game.airCert = new File(Locations.getScratchDirectory() + "/" + certName).getAbsolutePath();
							game.airPass = certPass;
							
							//On Linux, package as .air instead of a bundle
							ProcessBuilder pb = new ProcessBuilder(adt.getAbsolutePath(), "-package", "-storetype", "pkcs12", "-keystore", game.airCert, "-storepass", game.airPass, "-target", Util.isLinux() ? "air" : "bundle",
								finalPath, "data.xml", "game.swf", "icon16.png", "icon32.png", "icon48.png", "icon128.png");
		
							// adt runs inside FOLDER_ROOT so the bare file names in its arguments
							// resolve to the staged files; the target is a native bundle except on
							// Linux.
							pb.directory(app);
							pb.redirectErrorStream(true);
							
							Process process = pb.start();
						
							StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "err", true);
							StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "out", true);
						
							errorGobbler.start();
							inputGobbler.start();

							// Waits for packaging on the background task, which is why the
							// progress message warns it can take a while.
							int result = process.waitFor();	
							
							Debug.log(result);
							
							// The output location is revealed before the exit code is checked, so
							// this also happens when packaging failed.
							FileUtil.revealInExplorer(finalPath);
							
							SwingUtilities.invokeLater
							(
								new Runnable()
								{
									public void run()
									{
										SW.get().getApp().getTaskManager().hideProgress();							
									}
								}				
							);
							
							// A non-zero exit code is routed into the catch block, which shows the
							// error dialog and opens the help page.
							if(result != 0)
							{
								throw new Exception();
							}
							
							new MessageDialog("", "Success", "Your app has been exported to " + finalPath);
						}
						
						catch(Exception ex)
						{
							Debug.error(ex);
							new MessageDialog("", "Error", "Unable to export app, possibly due to file permissions. See 'What if your game does not export?' on the next page.");
							SW.get().getApp().showWebpage("http://help.example/help/view/publishing-standalone-game/");
						}
					}
				},
				
				new Runnable()
				{
					public void run()
					{
					}
				}
			);
		}
		
		catch(Exception e)
		{
			new MessageDialog("", "Unable to Export app, possibly due to file permissions.", "Check your logs.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the user where to save and returns that path, appending .app on Mac when it is missing;
	 * for example, choosing /Users/x/MyGame gives /Users/x/MyGame.app. Returns null when the
	 * chooser is cancelled.
	 */
	public static String getPath(String zipLoc)
	{				
		String ext = ".app";
		
		if(!Util.isMacOSX())
		{
			ext = "";
		}
		
		String desktopLoc = System.getProperty("user.home") + File.separator + G.getGame().cwsName + ext;
		File f = UI.showFileChooser(G.getGame().cwsName + ext);
				
		if(f != null)
		{
			desktopLoc = f.getAbsolutePath();
			
			if(!desktopLoc.endsWith(ext))
			{
				desktopLoc += ext;
			}
			
			return desktopLoc;
		}
		
		else
		{
			return null;
		}
	}
}
