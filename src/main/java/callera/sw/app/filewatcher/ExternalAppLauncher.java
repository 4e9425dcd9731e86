/*
 * Launches outside tools for a game project and brings their results back. It packages and uploads
 * an iOS build to a remote build service, builds and runs the game in the iOS simulator or on a
 * device through Xcode and AppleScript, and opens sounds, images and code snippets in external
 * editors. Each editor path writes the asset to a temporary file, starts an editor process on it,
 * and registers a FileWatcherTask with a sync task for that path. The iOS paths validate settings
 * first, then write or reuse an Xcode project folder, then start child processes whose output
 * streams are drained by StreamGobbler instances before waiting on them. Progress goes through the
 * app's task manager, with those UI updates queued onto the Swing event thread.
 */
package callera.sw.app.filewatcher;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.w3c.dom.Element;

import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.App;
import callera.sw.app.ExtensionManager;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.Frame;
import callera.sw.editors.snippet.code.SnippetPanel;
import callera.sw.editors.sound.MusicPlayerPanel;
import callera.sw.editors.sound.SoundPage;
import callera.sw.ext.BaseExtension;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.prefs.PreferencesDialog;
import callera.sw.prefs.ProxyPage;
import callera.sw.util.FileUtil;
import callera.sw.util.GameCrusher;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.StreamGobbler;
import callera.sw.util.Util;
import callera.sw.util.comp.GenericImageDialog;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.MessageDialogWithTextArea;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.net.CountingMultipartRequestEntity;
import callera.sw.util.net.UploadDialog;

/**
 * Declares only static methods, and being abstract it cannot be instantiated directly.
 */
public abstract class ExternalAppLauncher 
{	 	 
	/**
	 * Validates the signing setup and uploads a zipped Xcode project for a remote iOS build. With
	 * externalFolder non-null, the bundle ID comes from that folder's game.xml and the folder
	 * itself is uploaded; with null, the current game supplies the bundle ID and a freshly written
	 * project. adhoc picks the ad hoc provisioning profile and lets non-subscribers past the
	 * subscription check. Most early exits show a dialog and queue hideProgress, and exceptions
	 * not caught inside end in one generic error dialog.
	 */
	public static void generateIPA(final boolean adhoc, final File externalFolder)
	{
		try
		{
			String bID = null;
							
			if(externalFolder != null)
			{
				try						
				{
					Element e = IO.readXML(new FileInputStream(new File(externalFolder, "game.xml")));
					// getAttribute gives an empty string for a missing attribute, while a read
					// failure is logged and leaves bID null.
					bID = "" + e.getAttribute("bundleID");
					Debug.log("BundleID is: " + bID);
				}
				
				catch(Exception e)
				{
					Debug.error(e);
				}
			}		
		
			else
			{
				bID = G.getGame().bundleID;
			}
							
			//Check iOS subscription
			if(!Session.instance().isIOSSubscriber() && !adhoc)
			{
				SW.get().getApp().showiOSProUpsell();			
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				return;
			}
			
			//Check if user is signed in
			if(!(Boolean) Session.instance().get("signin"))
			{
				new MessageDialog("", "Sign In to Publish your iOS Game", "The sign in dialog will display after you hit OK.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				SW.get().getApp().showSignIn();	
				return;
			}
				
			//Check Prereqs		
			Debug.log("Checking Prereqs");				

			// Prefixing with an empty string turns a missing setting into the text null rather
			// than a null reference, so the File checks below look for a file named null instead
			// of failing.
			String cert = "" + Session.instance().get("ios.certificate");
			String provision = "" + Session.instance().get("ios.provision");

			// Ad hoc builds swap in a separate profile; every later step, including the ID match
			// and the copy into the project, uses the chosen path.
			if(adhoc) 
			{
				provision = "" + Session.instance().get("ios.provision.adhoc");
				Debug.log("This is an Ad Hoc build, using the profile at: " + Session.instance().get("ios.provision.adhoc"));				
			}
			
			else
			{
				Debug.log("This is an App Store build, using the profile at: " + Session.instance().get("ios.provision"));	
			}
									
			// The placeholder identifier counts as unset, and the mobile preferences page is
			// opened so it can be filled in.
			if(bID.equals("com.yourcompany.gamename"))
			{
				new MessageDialog("Error", "Invalid App ID (Identifier)", "You must provide an Identifier for your game.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				PreferencesDialog.instance(SW.get()).showMobilePage();				
				return;
			}
						
			try
			{
				//Check that Bundle ID matches the provision profile in use (the ad hoc one for ad hoc builds)
				String pp = new String(FileUtil.readFile(new File(provision)));	
				pp = pp.substring(pp.indexOf("application-identifier"), pp.indexOf("get-task-allow"));	
				pp = pp.substring(pp.indexOf("<string>") + "<string>".length(), pp.indexOf("</string>"));			
				String firstPart = pp.split("\\.")[0];
				pp = pp.substring(firstPart.length());
				pp = pp.substring(1);		
				
				System.out.println(pp);		
								
				// The match is only enforced for the current game; external folders skip it. A
				// profile that cannot be read or parsed lands in the catch below and is logged,
				// not reported to the user.
				if(externalFolder == null && !bID.contains(pp))
				{
					new MessageDialog("Error", "App Identifier Mismatch", "Your App's Identifier doesn't match the one in your provisioning profile.");
					SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
					PreferencesDialog.instance(SW.get()).showMobilePage();
					return;
				}			
			}
			
			catch(Exception e)
			{
				Debug.error("Could not locate bundleID. Skipping...");
			}
			
			//Verify Cert exists
			if(!new File(cert).exists())
			{
				new MessageDialog("Error", "Missing Certificate", "You must provide a certificate (p12) for signing.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				PreferencesDialog.instance(SW.get()).showMobilePage();
				return;
			}
			
			//Verify Provisioning Profile exists
			if(!new File(provision).exists())
			{
				new MessageDialog("Error", "Missing Provisioning Profile", "You must provide a provisioning profile.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				PreferencesDialog.instance(SW.get()).showMobilePage();
				return;
			}
			
			//Check that cert is not larger than 32 KB
			if(new File(cert).length() / 1024 > 32)
			{
				new MessageDialog("Error", "Invalid Certificate", "Double-check your certificate (p12) to make sure it's valid.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				PreferencesDialog.instance(SW.get()).showMobilePage();
				return;
			}
			
			//Check that PP is not larger than 32 KB
			if(new File(provision).length() / 1024 > 32)
			{
				new MessageDialog("Error", "Invalid Provision Profile", "Double-check your provision profile to make sure it's valid.");
				SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
				PreferencesDialog.instance(SW.get()).showMobilePage();
				return;
			}
			
			Debug.log("Generate Project");		
			
			//Get Xcode Project
			File app = null;
			
			// A current-game build writes a new project; an external folder is used in place after
			// its Build subfolder is removed, so earlier build output is not zipped with it.
			if(externalFolder == null) 
			{
				app = XCodeProjectWriter.writeProject(G.getGame(), true, true);
			}
			
			else
			{
				app = externalFolder;
				FileUtil.delete(new File(app, "Build"));
			}
			
			// A null project ends the upload here without a dialog.
			if(app == null)
			{
				return;
			}	
			
			String name = null;
			
			// This name names the zip and plist and fills the gameName form field; external builds
			// take it from the folder name.
			if(externalFolder != null)
			{
				name = app.getName();
			}
			
			else
			{
				name = G.getGame().getName();
			}
			
			final String gameName = name;
			final String bundleID = bID;
					
			Debug.log("Sending iOS game to Server");	
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					SW.get().getApp().getTaskManager().setProgressMessage("Uploading...");
				}
			});
			
			// The certificate and profile are copied into the project under these fixed names
			// whatever their own file names are; a failed copy is silently ignored.
			String CERT_NAME = "Cert.p12";
			String PROVISION_NAME = "AppStore.mobileprovision";
			String LIB_NAME = "libCallera.a";
			
			try
			{
				FileUtil.copy(new File("" + Session.instance().get("ios.certificate")), new File(app, CERT_NAME));
				FileUtil.copy(new File(provision), new File(app, PROVISION_NAME));
				
				//TODO: Fail if missing
				new File(app, LIB_NAME).delete();
			}
			
			catch(Exception e)
			{
				//No cert or provisioning profile?
			}
						
			// The archive lives in the scratch directory under the game name; any earlier archive
			// of that name is deleted before the project folder's top-level entries are zipped.
			String zipLoc = Locations.getScratchDirectory() + "/" + gameName + ".zip";
			
			new File(zipLoc).delete();
			FileUtil.createZIPFile(zipLoc, app.getAbsolutePath(), app.list(), true);				

			String plistLoc = Locations.getScratchDirectory() + "/" + gameName + ".plist";
			// Fills the BUNDLEID and GAMENAME placeholders of the template plist; String.replace
			// substitutes every occurrence on each call.
			String plist = new String(FileUtil.readFile(new File("plaf/ios/template.plist")));
			plist = plist.replace("[BUNDLEID]", bundleID);
			plist = plist.replace("[BUNDLEID]", bundleID);
			plist = plist.replace("[BUNDLEID]", bundleID);

			plist = plist.replace("[GAMENAME]", gameName);
			plist = plist.replace("[GAMENAME]", gameName);
			FileUtil.writeStringToFile(plistLoc, plist);		
				
			// Limits are checked on the finished zip with a strict greater-than: 20 MB is
			// 20,971,520 bytes for non-subscribers and 100 MB is 104,857,600 bytes for
			// subscribers.
			final long totalSize = new File(zipLoc).length();
			
			if(!Session.instance().isIOSSubscriber())
			{
				if(totalSize > (20 * 1024 * 1024))
				{
					new MessageDialog("Error", "Your game is too large (> 20 MB)", "Upgrade to iOS Pro to enable larger uploads of up to 100 MB.");
					SW.get().getApp().showiOSProUpsell();	
					SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
					return;
				}
			}
			
			else
			{			
				if(totalSize > (1024 * 1024 * 100))
				{
					new MessageDialog("Error", "Your game is too large (> 100 MB)", "Talk to Alex about raising the file size limit.");
					SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
					return;
				}
			}
			
			// The dialog is shown before the upload starts and is passed below to
			// CountingMultipartRequestEntity, which wraps the request body.
			final UploadDialog dg = new UploadDialog("Uploading Game...");
			dg.setVisible(true);

			// Prepare HTTP post
			final HttpClient client = new HttpClient();
			ProxyPage.configureToUseProxy(client);
			
			final PostMethod filePost = new PostMethod("" + Session.instance().getOrDefault("url.build.ios", "https://build.example/index.php/build/ios/"));
			// A one-element array lets the upload Runnable record success where the result
			// Runnable can read it, since captured locals must be final; it stays false on any
			// failure.
			final boolean[] uploaded = { false };

			// doLongTask receives the upload as its first Runnable and the result handling as its
			// second.
			BaseExtension.doLongTask
			(
				new Runnable()
				{					
					public void run()
					{
						try
						{
							String iconLoc = null;
							
							// External folders supply Icon.png at their root; the current game
							// supplies ios-icon.png from its game directory.
							if(externalFolder != null)
							{
								iconLoc = externalFolder + "/Icon.png";
							}
							
							else
							{
								iconLoc = Locations.getGameDirectory(G.getGame()) + "/ios-icon.png";
							}						
							
							// The form carries the account credentials, the certificate password
							// and build version from the session, the identifiers, and three
							// files: the zip, the icon and the filled plist.
							Part[] parts = { 
									new StringPart("username", Session.instance().getUsername()), 
									new StringPart("password", Session.instance().getPassword()),
									new StringPart("certPassword", "" + Session.instance().get("ios.password")),
									new StringPart("bundleID", bundleID),
									new StringPart("gameName", gameName),
									new StringPart("versionID", "" + Session.instance().get("build")),
									new FilePart("game", new File(zipLoc)),
									new FilePart("icon", new File(iconLoc)),
									new FilePart("plist", new File(plistLoc))
							};

							long totalSize = new File(zipLoc).length();	
							
							// The cast applies to totalSize before the division, so the value is
							// kilobytes plus 32: a 2,048,000-byte zip gives 2000 + 32 = 2032.
							dg.setTotalSize((int)totalSize / 1024 + 32);
							dg.updateFile(gameName);
								
							MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());					
							filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));
	
							// Only the connection timeout is set, at 5000 ms; executeMethod blocks
							// until the server answers.
							client.setConnectionTimeout(5000);
							int status = client.executeMethod(filePost);
							
							// Any status outside 200 to 299 becomes an exception, so it takes the
							// same path as a network failure and uploaded stays false.
							if(status < 200 || status >= 300)
							{
								throw new Exception("Upload failed with HTTP status " + status);
							}
							
							uploaded[0] = true;
						}
						
						catch (Exception ex)
						{
							new MessageDialog("Error", "Could not upload game.", "The server may be down, or your connection was reset. Try again later.");
							Debug.error(ex);
							dg.setVisible(false);
						}
					}
				},
				
				new Runnable()
				{
					public void run()
					{	
						// The upsell is shown at most once per run, tracked by App.buggedAboutIOS.
						// The success messages are shown only when the upload went through.
						if(!Session.instance().isIOSSubscriber())
						{
							// Non-subscribers see the upsell even after a failed upload;
							// subscribers only see the success message, which names the version
							// stored in the session.
							if(uploaded[0])
							{
								new MessageDialog("Success", "We've received your game and will e-mail you back soon.", "");	
							}
							
							if(!App.buggedAboutIOS)
							{
								App.buggedAboutIOS = true;
								SW.get().getApp().showiOSProUpsell();	
							}
						}
						
						else if(uploaded[0])
						{
							new MessageDialog("Success", "We've received your game.", "You will receive an e-mail when your game is built. " +
								"We'll build it against " + Session.instance().get("version") + ".");
						}	
						
						// The upload dialog is hidden here on every outcome, besides the hide in
						// the failure handler.
						dg.setVisible(false);
						
						try							
						{
							// The response body is only logged; the outcome was already decided by
							// the status code.
							String serverResponse = filePost.getResponseBodyAsString();					
							Debug.log(serverResponse);
						}
						
						catch(Exception e)
						{
							Debug.error(e);
						}						
					}
				}
			);
			
			// Queued as soon as doLongTask returns; the upload dialog has its own visibility
			// handling above.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					SW.get().getApp().getTaskManager().hideProgress();
				}
			});
		}
		
		catch(Exception ex)
		{
			// Exceptions not handled by the inner try blocks, such as a failing project write or
			// zip step, end here.
			new MessageDialog("Error", "Could not upload game to CalleraBuilder.", "Try again later.");
			Debug.error(ex);				
		}
	}
	
	/**
	 * Prepares the current game and runs it on a device when device is true, or in the simulator
	 * with typeOverride choosing the simulated hardware. Before launching it crushes the game,
	 * calls onGameBuild on each active extension, and tries to enable UI scripting, which the
	 * simulator path's console-clearing script needs to click another app's menus; a failure there
	 * is logged and the launch goes on.
	 */
	public static void openInIOS(boolean device, int typeOverride)
	{
		// Systems failing the 10.6 check stop here with a dialog before any work is done.
		if(!Util.isMacOSXSnowLeopardOrNewer())
		{
			new MessageDialog("Error", "Requires Mac OS X 10.6 or higher.", "Live testing of your iOS App requires Mac OS X 10.6 Snow Leopard and the iOS SDK 4.1 or better.");
			SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
			return;
		}
		
		GameCrusher.crushGame(G.getGame());	
		
		final Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
		
		for(BaseExtension e : list)
		{
			if(e.isActive())
			{
				e.onGameBuild(G.getGame());
			}
		}
		
		try
		{
			enableAssistiveDevices();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		if(device)
		{
			playOnDevice(G.getGame());
		}
		
		else
		{
			playInSimulator(typeOverride, G.getGame());
		}
		
		// Queued after either path returns; both catch their own exceptions, so this line is
		// always reached.
		SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
	}
	
	/**
	 * Writes a project, builds it for the simulator with xcodebuild, launches the built
	 * AppScaffold.app through the bundled simulator launcher, then uses AppleScript to clear the
	 * system console and bring the simulator forward. typeOverride and the game's appType choose
	 * the device family and which preferences file switchTo installs.
	 */
	private static void playInSimulator(int typeOverride, Game game)
	{
		try 
		{ 						
			Debug.log("Generating Xcode Project...");
			
			File app = XCodeProjectWriter.writeProject(G.getGame(), false, true);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					SW.get().getApp().getTaskManager().setProgressMessage("Compiling...");
				}
			});
			
			Debug.log("Building in Xcode: " + app.getAbsolutePath());
			
			Process p;

			// The build runs with the project folder as working directory; the launch below
			// expects its output under Build/Debug-iphonesimulator there.
			p = Runtime.getRuntime().exec(Locations.XCODEBUILD + " -sdk iphonesimulator -configuration Debug clean install", null, app);	
			        
	        // Both output streams are read while waitFor blocks, so a long build log cannot stall
	        // the child on a full pipe.
	        StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), "err", true);            
	        StreamGobbler inputGobbler = new StreamGobbler(p.getInputStream(), "out", true); 	         
	        
	        errorGobbler.start();
	        inputGobbler.start();	
	        
			int result = p.waitFor();	
			
			Debug.log(result);
	        	        
	        // A failed build is recognised by the marker text on standard error rather than the
	        // exit code; the summary is parsed from standard output, and the snippet manager is
	        // told all snippets must compile for iOS again before returning.
	        if(errorGobbler.getOutput().contains("** BUILD FAILED **"))
	        {	        	
	        	String friendly = extractErrors(inputGobbler.getOutput());	        	
	        	new MessageDialogWithTextArea
	        	(
	        		"Error", "Encountered errors when building your game.", 
	        		"If asking for help on the forums, copy and paste the Full Compiler Logs", 
	        		friendly, 
	        		inputGobbler.getOutput() + "\n\n------------------\n\n" + errorGobbler.getOutput(),
	        		"Errors", "Full Compiler Logs"
	        	);
	        	
	        	SW.get().getApp().getSnippetManager().allNeedsToCompileForIOS();
	        	return;
	        }
	        
	        else if(result == 1)
	        {	        	
	        	// Exit code 1 without the failure marker becomes a bare exception, which the catch
	        	// below turns into the generic simulator dialog; other non-zero codes carry on to
	        	// the launch.
	        	throw new Exception();
	        }
	        
	        Debug.log("Running iPhone Simulator");		        
	        SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					SW.get().getApp().getTaskManager().setProgressMessage("Opening Simulator...");
				}
			});
			
			Debug.log(app.getAbsolutePath() + "/Build/Debug-iphonesimulator/AppScaffold.app");
			
			Debug.log("Running in iOS Simulator " + game.simulatorOS);

			ProcessBuilder pb = null;
			
			//iPad only (type 1)
			if(typeOverride == 1 || G.getGame().appType == 1)
			{				
				// typeOverride 1 or an iPad-only app (appType 1) launches the ipad family;
				// orientation 1 counts as landscape for the preferences file.
				switchTo(1, G.getGame().orientation == 1);
				
				pb = new ProcessBuilder
				(
					"./" + Locations.IPHONESIM, 
					"launch", app.getAbsolutePath() + "/Build/Debug-iphonesimulator/AppScaffold.app", 
					"--family", "ipad",
					"--sdk", game.simulatorOS + ""
				);
			}
			
			//iPhone only (type 0)
			else if(typeOverride == 0 && G.getGame().appType != 1)
			{
				// typeOverride 0 and 2 both launch the iphone family and differ only in the
				// preferences file switchTo installs.
				switchTo(0, G.getGame().orientation == 1);
				
				pb = new ProcessBuilder
				(
					"./" + Locations.IPHONESIM, 
					"launch", app.getAbsolutePath() + "/Build/Debug-iphonesimulator/AppScaffold.app", 
					"--family", "iphone",
					"--sdk", game.simulatorOS + ""
				);
			}
			
			//Retina only (type 2)
			else if(typeOverride == 2 && G.getGame().appType != 1)
			{				
				switchTo(2, G.getGame().orientation == 1);
				
				pb = new ProcessBuilder
				(
					"./" + Locations.IPHONESIM, 
					"launch", app.getAbsolutePath() + "/Build/Debug-iphonesimulator/AppScaffold.app", 
					"--family", "iphone",
					"--sdk", game.simulatorOS + ""
				);
			}
						
			//iPhone and iPad
			else
			{
				// Any other override, such as -1, on a non-iPad app launches the iphone family
				// without calling switchTo, so the simulator keeps its current preferences.
				pb = new ProcessBuilder
				(
					"./" + Locations.IPHONESIM, 
					"launch", app.getAbsolutePath() + "/Build/Debug-iphonesimulator/AppScaffold.app", 
					"--family", "iphone",
					"--sdk", game.simulatorOS + ""
				);
			}
			
			// The launcher runs with plaf/ios as working directory; merging stderr into stdout
			// leaves the error gobbler an empty stream.
			pb.directory(new File("plaf/ios/"));			
			pb.redirectErrorStream(true);		        	        
	        // This launch is not waited on, so the method goes on while the simulator runs.
	        p = pb.start();	
                
            errorGobbler  = new StreamGobbler(p.getErrorStream(), "err");            
	        inputGobbler = new StreamGobbler(p.getInputStream(), "out"); 	         
	        
	        errorGobbler.start();
	        inputGobbler.start();	    
	        
	        //Clear Console
			String command = 
			"do shell script \"open -a Console\"\n" +
			"tell application \"System Events\"\n" +
			"click menu item \"Clear Display\" of menu \"View\" of menu bar of process \"Console\"\n" +
			"end tell\n" +
			"application \"iPhone Simulator\" activate\n"
			;
			
			// Opens the system console, clicks its Clear Display menu item through System Events,
			// then activates the simulator; the menu click relies on the UI scripting that
			// enableAssistiveDevices turns on.
			String[] args = { "osascript", "-e", command };
			p = Runtime.getRuntime().exec(args);	
		                
	        errorGobbler  = new StreamGobbler(p.getErrorStream(), "err");            
	        inputGobbler  = new StreamGobbler(p.getInputStream(), "out");           
	        errorGobbler.start();
	        inputGobbler.start();	    
		
	        System.out.println(p.waitFor()); 	
		}	    
		
		catch (Exception ex) 
		{
			new MessageDialog("Error", "Could not test app in the iOS simulator.", "Is the iOS SDK installed? If it is, generate your logs (Debug > Generate Logs) and post them on the forums.");
			Debug.error(ex);
		}	
	}
	
	//Format: 0 = iPhone, 1 = iPad, 2 = Retina
	private static void switchTo(int format, boolean landscape)
	{
		// Replaces the simulator's preferences plist with a bundled one for the chosen format and
		// orientation. A format other than 0, 1 or 2 keeps the portrait iPhone file in both
		// orientations, so format 3 with landscape true still yields iphone-portrait.
		Debug.log("Switch to: " + format + " orientation: " + landscape);
		
		String fileName = "iphone-portrait";
		
		if(landscape)
		{
			if(format == 0)
			{
				fileName = "iphone-landscape";
			}
			
			else if(format == 1)
			{
				fileName = "ipad-landscape";
			}
			
			else if(format == 2)
			{
				fileName = "retina-landscape";
			}
		}
		
		else
		{
			if(format == 0)
			{
				fileName = "iphone-portrait";
			}
			
			else if(format == 1)
			{
				fileName = "ipad-portrait";
			}
			
			else if(format == 2)
			{
				fileName = "retina-portrait";
			}
		}
		
		// The simulator keeps its settings in this file under the user's home Library; without it
		// nothing is switched and only an error is logged.
		String loc = System.getProperty("user.home") + "/Library/Preferences/com.apple.iphonesimulator.plist";
		File plist = new File(loc);
		
		if(!plist.exists())
		{
			Debug.error("Couldn't locate com.apple.iphonesimulator.plist for switching to retina");
			return;
		}
			
		try
		{
			//Kill the simulator to edit com.apple.iphonesimulator.plist or changes will not take
			String command = "do shell script \"killall iPhone Simulator\"";
			String[] args = { "osascript", "-e", command };
			// The kill has to finish before the file is rewritten, so waitFor blocks until
			// osascript exits.
			Process process = Runtime.getRuntime().exec(args);
		             
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "err");    
		    StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "out");    		                
		             
		    errorGobbler.start();
		    inputGobbler.start();
		    System.out.println(process.waitFor());
		    
		    // The bundled resource overwrites the file, then its SDK name is rewritten: a
		    // simulatorOS of 5.0 puts iPhoneSimulator5.0 in place of iPhoneSimulator4.3.
		    // replaceAll takes a regex, so the dot in the pattern matches any character.
		    FileUtil.send(Loader.getResourceAsStream("res/ios/" + fileName + ".plist"), new FileOutputStream(loc));
		    
		    String s = new String(FileUtil.readFile(plist));
		    
		    s = s.replaceAll("iPhoneSimulator4.3", "iPhoneSimulator" + G.getGame().simulatorOS);

		    FileUtil.writeStringToFile(loc, s);		    
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}	
	}
	
	/**
	 * Writes a device project, opens it in Xcode and drives Xcode through AppleScript to pick an
	 * installed device SDK, clean, build and, when the build reports success, start debugging. It
	 * shows a guide image when the once.ios.device flag is set, and queues hideProgress itself
	 * before waiting on the script.
	 */
	private static void playOnDevice(Game game)
	{
		try 
		{			
			Debug.log("Generate Project");
			
			File app = XCodeProjectWriter.writeProject(G.getGame(), true, false);
			
			Debug.log("Running iPhone Device");
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					SW.get().getApp().getTaskManager().setProgressMessage("Launching on Device...");
				}
			});
			
			if(Session.instance().fetchBool("once.ios.device"))
			{
				//Before you test...
				new GenericImageDialog
				(
					"Before you test...", 
					FileUtil.readFully(Loader.getResourceAsStream("res/mobile/test-on-device.png")),
					640, 500, new Color(0x333333), "once.ios.device", null, false
				);			
			}
			
	        Runtime runtime = Runtime.getRuntime();
	        
	       	// Falls back to iphoneos4.3sdk and the bare SDKs folder when no installed entry
	       	// matches the list.
	       	String OS = "iphoneos4.3sdk";
	        
	        //The first installed SDK found in this list is used
	        String[] allChoices =
	        {
	        	"iphoneos4.0sdk", "iphoneos4.1sdk","iphoneos4.2sdk", "iphoneos4.3sdk", 
	        	"iphoneos5.0sdk", "iphoneos5.1sdk", "iphoneos5.2sdk", "iphoneos5.3sdk",
	        	"iphoneos6.0sdk"
	        };
	        
	        ArrayList<String> choices = new ArrayList<String>();
	        
	        for(String s : allChoices)
	        {
	        	choices.add(s);
	        }
	        
	        String SDK = Locations.APPLE_DEV_FOLDER + "iPhoneOS.platform/Developer/SDKs/";
	        
	        // Entries are visited in the order File.list returns them, and the first one found in
	        // the list wins; File.list gives null for a missing folder, which throws here and
	        // reaches the device error dialog.
	        for(String s : new File(SDK).list())
	        {
	        	if(choices.contains(s))
	        	{
	        		OS = s.toLowerCase();
	        		SDK += s + "/";
	        		
	        		break;
	        	}
	        }
	        
	        // Xcode is quit first, so once the project is opened it is the active project document
	        // the later script refers to.
	        String command = "do shell script \"killall Xcode\"";
			String[] args = { "osascript", "-e", command };
			Process process = runtime.exec(args);
	        
			StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "err");    
		    StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "out");    		                
		             
		    errorGobbler.start();
		    inputGobbler.start();
		    System.out.println(process.waitFor());
	        
	        //AppleScript to set the SDK, then clean, build and debug the project
	        command = 
	        "set SDK to \"" + SDK + "\"\n" +
			"tell application \"Xcode\"\n" + 
			"set targetProject to project of active project document\n" + 
			"tell targetProject\n" +
			"set active SDK of targetProject to \"" + OS + "\"\n" +
			"end tell\n" + 
			"clean targetProject\n" + 
			"if (build targetProject) starts with \"Build succeeded\" then\n" +
			"debug targetProject\n" +
			"end if\n" +
			"end tell\n"
			;

			// The script sets the active SDK to the chosen name, cleans, and only debugs when the
			// build result text starts with Build succeeded; its SDK variable holds the full SDK
			// path.
			args = new String[]{ "osascript", "-e", command };			
					
			System.out.println(app.getAbsolutePath() + "AppScaffold.xcodeproj");
			
			String[] openCommand = { "open", "-a", "Xcode", app.getAbsolutePath() + "/AppScaffold.xcodeproj"};
			
			// The open command is waited on before the script starts, so the project has been
			// asked to open before the script looks for it.
			process = runtime.exec(openCommand); 
			
			errorGobbler  = new StreamGobbler(process.getErrorStream(), "err");            
	        inputGobbler = new StreamGobbler(process.getInputStream(), "out"); 
	        
	        errorGobbler.start();
	        inputGobbler.start();
	        
	        System.out.println(process.waitFor());
	        
			process = runtime.exec(args);
			
	        errorGobbler = new StreamGobbler(process.getErrorStream(), "err");    
		    inputGobbler = new StreamGobbler(process.getInputStream(), "out");    		                
		             
		    errorGobbler.start();
		    inputGobbler.start();
		    
		    // Progress is hidden before blocking on the script's exit.
		    SwingUtilities.invokeLater(new Runnable() { public void run() { SW.get().getApp().getTaskManager().hideProgress(); }});
		    System.out.println(process.waitFor());	
		}	    
		
		catch (Exception ex) 
		{
			new MessageDialog("Error", "Could not test your game on your iOS device.", "Generate your logs and post them on the forums.");
			Debug.error(ex);
		}	
	}
	
	/**
	 * Turns compiler output into a short report with one block per line in the shown error format,
	 * giving behavior number, source file, line number and message. Lines that cannot be split
	 * that way are logged and skipped; if none yields a block, a fixed message points to the full
	 * logs, and if the whole parse throws, as for null output, the raw output is returned.
	 */
	public static String extractErrors(String output)
	{
		try
		{		
			//Errors look like this:
			
			/*
			NSLog("Hi");
			A/MyScene_2276953685_2.mm:11: error: 'NSLog' undeclared (first use in this function)
			*/
			
			String out = "";
			
	    	String[] lines = output.split("\n");

	    	for(String line : lines)
	    	{
	    		// The filter is case-sensitive: only lines containing lowercase error are parsed,
	    		// and lines with --errors are skipped too.
	    		if(!line.contains("error"))
	    		{
	    			continue;
	    		}
	    		
	    		if(line.contains("--errors"))
	    		{
	    			continue;
	    		}
	    		
	    		try
	    		{
		    		// Put together: Behavior, File, Line, Reason
		    		// Break down the line by "error:"
		    		
		    		String justFirst = line.substring(0, line.indexOf("error:"));
		    		
		    		//The path can have several subfolders; only the file name is needed
		    		String[] pathParts = justFirst.split("/");
		    		// For the sample line, the text before error: is A/MyScene_2276953685_2.mm:11:
		    		// , its last path part splits on colons into MyScene_2276953685_2.mm and 11,
		    		// and the message is everything after error: and its space.
		    		String finalPathPart = pathParts[pathParts.length - 1];
		    		String[] finalPathParts = finalPathPart.split(":");
		    		
		    		// A line that has error but no error: makes indexOf return -1 and substring
		    		// throw, which the inner catch logs before moving on.
		    		String file = finalPathParts[0];
		    		String lineNum = finalPathParts[1];
		    		String errorMessage = line.substring(justFirst.length() + "error: ".length());
		    		
		    		//!!!: How does this fail if Xcode instead transforms the file name? For instance, to 'MyScene 2'?
		    		
		    		//MyScene_556082435_422.mm -> 422
		    		String[] prettyFileNameParts = file.split("_");
		    		// The behavior number is the last underscore-separated part with three
		    		// characters cut off: MyScene_2276953685_2.mm gives 2.mm, then 2.
		    		String finalFileName = prettyFileNameParts[prettyFileNameParts.length - 1];
		    		finalFileName = finalFileName.substring(0, finalFileName.length() - ".mm".length());
		    		
		    		out += "Behavior: " + finalFileName + "\n";
		    		out += "Source File: " + file + "\n";
		    		out += "Line: " + lineNum + "\n";
		    		out += "Reason: " + errorMessage + "\n\n";	    	
	    		}
	    		
	    		catch(Exception e)
	    		{
	    			Debug.error(e);
	    		}
	    	}
	    	
	    	// An empty report means no line parsed.
	    	if(!out.equals(""))
	    	{
	    		return out;
	    	}
	    	
	    	return "Encountered other kinds of errors.\n\nView the Full Compiler Logs instead."; 
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return output;
		}
	}
	
	/**
	 * Sends a sound clip to the external editor named by ext.soundeditor and watches the file for
	 * saves; an empty setting shows a dialog instead. The clip's bytes go into a temporary file
	 * typed by the clip's type, the editor is launched on it, and a FileWatcherTask with a
	 * SoundSyncTask is registered for that path.
	 */
	public static void sendToSoundEditor(MusicPlayerPanel gui, ISoundClip model, SoundPage page)
	{
		boolean using = !Session.instance().get("ext.soundeditor").equals(""); 
		
		if(using)
		{
			try
			{	
				File temp = FileWatcherTask.generateTemporaryFile(model.getBytes(), -1, model.getType());
		
				// On macOS the setting is handed to open -a as an application name or path; on
				// other systems it is run directly as the program with the file as its only
				// argument.
				if(Util.isMacOSX())
				{
					ProcessBuilder pb = new ProcessBuilder("open", "-a", "" + Session.instance().get("ext.soundeditor"), temp.getAbsolutePath());
					pb.start();
				}
				
				else if(Util.isWindows())
				{
					ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.soundeditor"), temp.getAbsolutePath());
					pb.start();
				}
				
				else //linux
				{
					ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.soundeditor"), temp.getAbsolutePath());
					pb.start();
				}
				
				// Registered only after the launch succeeds, so an exception from pb.start leaves
				// the temporary file unwatched.
				new FileWatcherTask().watchFile(0, temp.getAbsolutePath(), new SoundSyncTask(gui, model, page));
			}
			
			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
		
		else
		{
			new MessageDialog("", "Could not edit because no sound editor is chosen.", "Go to Preferences to configure.");
		}
	}
	
	/**
	 * Encodes the frame's image as PNG in memory, writes it to a temporary png file and hands it
	 * to openInDefaultImageEditor along with the objects ImageSyncTask receives.
	 */
	public static void sendToImageEditor(JComponent imgLabel, Frame workingModel, Object sprite, Object doc)
	{
		try
		{				
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
			ImageIO.write(ImageUtil.getBufferedImage(workingModel.getImage()), "png", baos);		
			
			openInDefaultImageEditor(FileWatcherTask.generateTemporaryFile(baos.toByteArray(), -1, "png"), imgLabel, workingModel, sprite, doc);
			
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}	 
	
	/**
	 * Chooses an editor by ext.imageeditor: 1 starts the configured external program, 0 runs the
	 * bundled editor jar, and a failed external launch also falls back to the jar. Any other value
	 * launches nothing, yet the file is still watched.
	 */
	private static void openInDefaultImageEditor(File temp, JComponent imgLabel, Frame workingModel, Object sprite, Object doc)
	{	
		try
		{
			boolean success = true;
			
			if(Session.instance().fetchInt("ext.imageeditor") == 1)
			{
				try
				{
					if(Util.isMacOSX())
					{
						ProcessBuilder pb = new ProcessBuilder("open", "-a", "" + Session.instance().get("ext.imageeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
					
					else if(Util.isWindows())
					{
						ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.imageeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
					
					else //linux
					{
						ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.imageeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					success = false;
				}
			}
			
			if(!success || Session.instance().fetchInt("ext.imageeditor") == 0)
			{
				//Run the built-in image editor as a separate process
				if(Util.isWindows())
				{
					// On Windows the bundled runtime under runtimes/jre-win is used, relative to
					// the working directory; elsewhere java is looked up on the PATH.
					Runtime.getRuntime().exec(new String[] { "./runtimes/jre-win/bin/java", "-jar", "pencyl.jar", temp.getAbsolutePath() });
				}
				
				else
				{
					Runtime.getRuntime().exec(new String[] { "java", "-jar", "pencyl.jar", temp.getAbsolutePath() });
				}
			}
			
			// The watch is registered whichever editor ran, so saves from either reach
			// ImageSyncTask.
			new FileWatcherTask().watchFile(0, temp.getAbsolutePath(), new ImageSyncTask(imgLabel, workingModel, sprite, doc));			
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}	
	
	/**
	 * Writes a snippet's source to a temporary as file named after the snippet and opens it in a
	 * code editor, with CodeSyncTask watching it for saves.
	 */
	public static void sendToCodeEditor(ISnippet workingModel, SnippetPanel gui, CalleraDoc doc)
	{
		try
		{				
			InputStream is = SnippetsWriter.getSourceAsStream(workingModel);
			
			// Non-null user data counts as cached source and wins over the generated stream,
			// though the stream is still read first.
			String cache = workingModel.getUserData();
			
			byte[] bytes = FileUtil.readFully(is);
			
			//Prefer the cached source if there is one
			if(cache != null)
			{
				bytes = cache.getBytes();
			}
			
			/*
			 * Trim snippet name.
			 * Remove weird characters. Just alphanumerics.
			 */
			
			String cleanName = workingModel.getName();
			
			//Remove beginning/trailing whitespace
			cleanName = cleanName.trim();
			
			//Remove non-alphanumeric characters
			cleanName = cleanName.replaceAll("[^a-zA-Z0-9]", "");			
			
			// The name keeps only ASCII letters and digits, so " My Snippet #2 " becomes
			// MySnippet2.
			openInDefaultCodeEditor(FileWatcherTask.generateTemporaryFile(cleanName, bytes, -1, "as", false), workingModel, gui, doc);
			
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}	 
	
	/**
	 * Chooses by ext.codeeditor as the image path does: 1 runs the configured program, while 0 or
	 * a failed launch opens a bundled or system editor per platform, and other values launch
	 * nothing. On macOS older than 10.5 the fallback only shows a dialog, and the file is watched
	 * in each of these cases.
	 */
	private static void openInDefaultCodeEditor(File temp, ISnippet workingModel, SnippetPanel gui, CalleraDoc doc)
	{	
		try
		{
			boolean success = true;
			
			if(Session.instance().fetchInt("ext.codeeditor") == 1)
			{
				try
				{
					if(Util.isMacOSX())
					{
						ProcessBuilder pb = new ProcessBuilder("open", "-a", "" + Session.instance().get("ext.codeeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
					
					else if(Util.isWindows())
					{
						ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.codeeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
					
					else //linux
					{
						ProcessBuilder pb = new ProcessBuilder("" + Session.instance().get("ext.codeeditor.path"), temp.getAbsolutePath());
						pb.start();
					}
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					success = false;
				}
			}
			
			if(!success || Session.instance().fetchInt("ext.codeeditor") == 0)
			{
				if(Util.isMacOSX())
				{
					if(!Util.isMacOSXLeopardOrNewer())
					{
						//We use Smultron, which requires Leopard
						new MessageDialog("", "Select a Code Editor under Preferences > Workspace", "Our default code editor requires OS X 10.5 and above.");
					}
					
					else
					{
						Runtime.getRuntime().exec("cd ext-tools/editors/");
						// The bundled editor is opened by application name through open -a.
						Runtime.getRuntime().exec(new String[] { "open", "-a", "Smultron.app", temp.getAbsolutePath() });
					}
				}
				
				else if(Util.isWindows())
				{
					// Windows runs the bundled editor from ext-tools/editors; Linux relies on a
					// system editor found on the PATH.
					Runtime.getRuntime().exec(new String[] { "ext-tools/editors/SciTE", temp.getAbsolutePath() });
				}
				
				else //linux
				{
					Runtime.getRuntime().exec(new String[] { "gedit", temp.getAbsolutePath() });
				}
			}
			
			new FileWatcherTask().watchFile(0, temp.getAbsolutePath(), new CodeSyncTask(workingModel, gui, doc));			
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}

	/**
	 * Runs a command with the given folder as working directory, drains both output streams and
	 * logs the exit code once it ends; exceptions propagate to the caller.
	 */
	private static void runCommands(String[] args, File app) throws Exception 
	{
        Process p = Runtime.getRuntime().exec(args, null, app.getAbsoluteFile());
        
        StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), "err");            
        StreamGobbler inputGobbler = new StreamGobbler(p.getInputStream(), "out"); 
        
        errorGobbler.start();
        inputGobbler.start();        
                      
        Debug.log(p.waitFor());        
    }
	
	/**
	 * Enable a Mac setting that allows .app to more easily manipulate UI window
	 */
	private static void enableAssistiveDevices() throws Exception
    {
        // The script checks whether System Events reports UI elements enabled and, only if not,
        // shows an explanation and then switches the setting on; when it is already on, the script
        // does nothing.
        String command =
        "on isUIScriptingOn()\n" +
        "    tell application \"System Events\" to set isUIScriptingEnabled to UI elements enabled\n" +
        "    return isUIScriptingEnabled\n" +
        "end isUIScriptingOn\n" +
        "on turnUIScriptingOn(switch)\n" +
        "    tell application \"System Events\"\n" +
        "        activate\n" +
        "        set UI elements enabled to switch\n" +
        "    end tell\n" +
        "end turnUIScriptingOn\n" +
        "on run\n" +
        "    if not isUIScriptingOn() then\n" +
        "        tell application \"AppleScript Runner\"\n" +
        "        display dialog \"Callera requires your permission to enable 'Access for assistive devices' in order to properly run your game.\"\n" +
        "        end tell\n" +
        "        turnUIScriptingOn(true)\n" +
        "    end if\n" +
        "end run\n";
    
        String[] args = { "osascript", "-e", command };

        Process p = Runtime.getRuntime().exec(args);
        
        StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), "err");            
        StreamGobbler inputGobbler = new StreamGobbler(p.getInputStream(), "out");    		                
        
        errorGobbler.start();
        inputGobbler.start();
        
        // Waiting keeps the caller from going on before the dialog is answered; the exit code is
        // only printed, so a refusal does not stop the launch.
        System.out.println("Enable Assistive Devices: " + p.waitFor());
    }
}
