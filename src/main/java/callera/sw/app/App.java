/*
 * Acts as the application controller: it receives every menu and toolbar action through
 * actionPerformed (after accepts has filtered by action type) and routes it to handlers for
 * dialogs, resource creation, saving, previews, publishing and exports. It owns the shell
 * reference, a TaskManager that runs background CalleraWorker tasks and brackets modal dialogs
 * with preShowDialog/postShowDialog, and the game, forge and welcome center pages whose fields
 * track tabs in the workspace. Previews flow from tryPreview, which notifies active extensions,
 * through a MasterWriter save, into doFlashPreview. doFlashPreview calls doFlashPrep to stage
 * files under the workspace preview folder, then either uploads a zip or runs GenerateSWFTask. The
 * dirty flags near the end let doFlashPrep skip regenerating scripts that have not changed.
 */
package callera.sw.app;


import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.jdesktop.swingworker.SwingWorker;
import org.w3c.dom.Element;

import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.io.IO;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.Splash;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.actions.SListener;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.callbacks.AppQuitCallback;
import callera.sw.app.callbacks.GameClosedCallback;
import callera.sw.app.callbacks.GameSettingsCallback;
import callera.sw.app.callbacks.KitConvertCallback;
import callera.sw.app.callbacks.MobileConvertCallback;
import callera.sw.app.callbacks.PreviewCallback;
import callera.sw.app.callbacks.PublishCallback;
import callera.sw.app.callbacks.UpdateCallback;
import callera.sw.app.callbacks.UpdateLanguageCallback;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.center.GameCenter;
import callera.sw.app.center.create.CreateNewDialog;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.Workspace;
import callera.sw.app.feedback.FeedbackDialog;
import callera.sw.app.feedback.FeedbackSheet;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.tasks.AuthenticateTask;
import callera.sw.app.tasks.ExportGameTask;
import callera.sw.app.tasks.GenerateSWFTask;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.app.tasks.OpenGameTask;
import callera.sw.app.tasks.OpenResourceTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.app.tasks.UpdateLanguageTask;
import callera.sw.app.tasks.UpdateTask;
import callera.sw.app.welcome.WelcomeCenter;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.game.settings.GamePropertiesDialog;
import callera.sw.editors.snippet.designer.Definitions;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.FavoriteManager;
import callera.sw.ext.BaseExtension;
import callera.sw.ext.ExtensionCP;
import callera.sw.io.write.KitFileWriter;
import callera.sw.io.write.MasterWriter;
import callera.sw.io.write.XMLBuilder;
import callera.sw.io.write.resource.AIRWriter;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.io.write.resource.ChromeWriter;
import callera.sw.io.write.resource.FlashFileGenerator;
import callera.sw.io.write.resource.HXWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.plaf.mac.MacHandler;
import callera.sw.prefs.PreferencesDialog;
import callera.sw.prefs.ProxyPage;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.GameCrusher;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GenericImageDialog;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.filechooser.FilterUtils;
import callera.sw.util.gfx.PNGUtils;
import callera.sw.util.net.CountingMultipartRequestEntity;
import callera.sw.util.net.LaunchBrowser;
import callera.sw.util.net.UploadDialog;

/*
 * The application controller. It creates the centers shown in the workspace
 * and handles events from the menus and toolbar.
 */
@SuppressWarnings( { "unused", "serial" })
public class App
	implements SListener
{
	// Shared by every instance; all user-facing text that is not hard-coded is looked up by key
	// through this pack.
	private static LanguagePack lang = LanguagePack.get();
	
	//-------------------------------------
	//Core Components
	
	private SW sw; //shell (which holds Workspace and Toolbar)
	
	// Created in the constructor, so it is never null afterwards; it runs the background tasks and
	// wraps modal dialogs in preShowDialog/postShowDialog pairs.
	private TaskManager taskManager;
	
	// Null until showGameCenter runs and set back to null by forceGameCenterToClose; the
	// new-resource commands and createNew() dereference it, so they only work while a game is
	// open.
	private GameCenter gameCenter;
	
	//forge center
	private ForgeCenter forgeCenter;
	
	// Replaced with a fresh instance on every showWelcomeCenter call and nulled by
	// forceWelcomeCenterToClose; showNewGameDialog reads null here as meaning a game is currently
	// open.
	private WelcomeCenter welcomeCenter;
	
	//-------------------------------------
	//Managers
	
	private SnippetManager snippets;
	
	//-------------------------------------
	
	private App self = this;
	
	// Set to true every time showForgeCenter runs; nothing in this class resets it.
	private boolean openedForge = false;
	
	// Set to true when the help panel toggle action fires, before the panel is toggled.
	private boolean openedHelp = false;
	
	// Wall-clock milliseconds taken as the first step of construction.
	private long startTime;
	
	// Construction order: record the start time, register with the Mac handler when on macOS, make
	// sure the main temp folder exists, then build the task manager and the snippet manager from
	// the given shell.
	public App(SW sw)
	{
		startTime = System.currentTimeMillis();
		
		// Off the Mac, iApp scroll bars keep their arrow buttons apart, which is what the served
		// mac_widgets does by default (it has no switch for it).
		if(Util.isMacOSX())
		{
			// Hands this controller to the MacHandler singleton, so the handler holds a reference
			// back to the app.
			MacHandler.get().setApp(this);
		}
		
		// mkdir creates only the last path element and returns false if it already exists or the
		// parent is missing; the result is ignored here.
		new File(Locations.TEMP_MAIN).mkdir();
		
		this.sw = sw;
		
		taskManager = new TaskManager(sw);
		
		// Starts with a fresh SnippetManager; the same call can be made later to drop everything
		// the old manager held.
		resetSnippetManager();
	}
	
	//------------------------------------------
	
	public TaskManager getTaskManager()
	{
		return taskManager;
	}
	
	//------------------------------------------

	public GameCenter getGameCenter()
	{
		return gameCenter;
	}
	
	public WelcomeCenter getWelcomeCenter()
	{
		return welcomeCenter;
	}

	//------------------------------------------
	
	public SnippetManager getSnippetManager()
	{
		return snippets;
	}
	
	public void resetSnippetManager()
	{
		// Replaces the field only; anyone who kept a reference to the previous manager still holds
		// the old object.
		snippets = new SnippetManager();
	}

	//------------------------------------------
	
	public void clearSandboxCache()
	{
		// Deletes the temp game location and the preview scripts and game folders under the flash
		// directory, then recreates those two folders empty. Any exception is only logged, so a
		// failure partway through can leave some folders deleted and not recreated.
		try
		{
			FileUtil.delete(new File(Locations.getTempGameLocation()));
			
			// This local shadows the PREVIEW_ROOT field: it points at the flash directory, while
			// doFlashPrep sets the field to a preview folder inside the workspace.
			String PREVIEW_ROOT = Locations.getFlashDirectory();
			FileUtil.delete(new File(PREVIEW_ROOT + "scripts/"));
			FileUtil.delete(new File(PREVIEW_ROOT + "game/"));
			
			// mkdirs also creates any missing parent folders, so the two folders come back even if
			// more than the leaf was removed.
			new File(PREVIEW_ROOT + "scripts/").mkdirs();
			new File(PREVIEW_ROOT + "game/").mkdirs();
		}
		
		catch(Exception e)
		{
			Debug.log("Unable to clear Sandbox cache");
		}
	}
	
	//-------------------------------------------
	
	public JMenu getEditMenu()
	{
		return sw.getMenu().getEditMenu();
	}
	
	// Clears every item from the shell's Edit menu; populateEditMenu is the matching call that
	// fills it again from a supplied menu.
	public void unmountEditMenu()
	{
		getEditMenu().removeAll();
	}

	public void populateEditMenu(JMenu menu)
	{
		sw.getMenu().populateEditMenu(menu);
	}
	
	//-------------------------------------------
	
	public JMenu getViewMenu()
	{
		return sw.getMenu().getViewMenu();
	}
	
	// Same pairing as the Edit menu: removeAll here, and populateViewMenu to refill.
	public void unmountViewMenu()
	{
		getViewMenu().removeAll();
	}

	public void populateViewMenu(JMenu menu)
	{
		sw.getMenu().populateViewMenu(menu);
	}
	
	//-------------------------------------------

	/**
	 * This happens when the app is cold booted
	 */
	public void appIniting()
	{
		// The welcome center is created here, but its tab is added only when no game is open.
		showWelcomeCenter();
	}
	
	/**
	 * This happens after the app's frame has been setup
	 * and is ready to go. (not displayed or positioned, though)
	 */
	public void appStarting()
	{
		// Probes whether the workspace can be written to by creating and then deleting a "temp"
		// folder inside it. Examples: "C:/work" becomes "C:/work/temp", "C:/work/" becomes
		// "C:/work/temp", and "" becomes "temp", which is relative to the working directory. A
		// value of only spaces takes the else branch, so "  " becomes "  temp".
		String temp = Session.instance().getWorkspaceDir();
		// The workspace folder itself (dir plus folder prefix); its absence is one of the signs,
		// checked below, that no workspace was ever set up.
		String workFolder = (Session.instance().getWorkspaceDir()+Locations.getFolderPrefix());
		
		if(!temp.endsWith("/") && !temp.trim().equals(""))
		{
			temp += "/" + "temp";
		}
		
		else
		{
			temp += "temp";
		}
		
		Debug.log("Checking workspace writability and location: " + temp);
		
		// mkdir also returns false if a "temp" folder already exists there, so a leftover folder
		// counts as unwritable and sends the workspace back to the default. The delete only
		// succeeds on an empty folder.
		boolean check = new File(temp).mkdir();		
		new File(temp).delete();
		
		// Decision chain: an unwritable dir and an empty dir both fall back to the default
		// location. If there is no workspace folder and neither the old Windows prefs file nor the
		// current global prefs file exists, the stored workdir is cleared and the default is used.
		// Otherwise the outcome depends on the global.workdir.style flag.
		if(!check)
		{
			Session.instance().setWorkspaceDir(Locations.DEFAULT_WORKSPACE_LOC, false);
		}
		
		else if(Session.instance().getWorkspaceDir().equals(""))
		{
			Session.instance().setWorkspaceDir(Locations.DEFAULT_WORKSPACE_LOC, false);
		}
		
		else if(!new File(workFolder).exists() && !new File(Locations.OLD_WIN_GLOBAL_PREFS).exists() && !new File(Locations.GLOBAL_PREFS).exists())
		{
			Session.instance().getGlobalMap().put("global.workdir", "");
			Session.instance().setWorkspaceDir(Locations.DEFAULT_WORKSPACE_LOC, false);
		}
		
		else
		{
			// Concatenating with "" turns a missing key into "null", which parseBoolean reads as
			// false, so an unset style takes this first branch and re-applies the current dir.
			if(!Boolean.parseBoolean("" + Session.instance().getGlobalMap().get("global.workdir.style")))
			{
				Session.instance().setWorkspaceDir(Session.instance().getWorkspaceDir(), false);
			}
			
			else if(!new File(Locations.getGamesLocation()).exists())
			{
				Session.instance().getGlobalMap().put("global.workdir", "");
				Session.instance().setWorkspaceDir(Locations.DEFAULT_WORKSPACE_LOC, false);
			}			
		}
		
		
		// Only when the session says the EULA must be shown: result 0 records the window flags and
		// the time, then saves. Any other result shows a message, deletes the session temp path
		// and ends the process, so nothing below runs.
		if(Session.instance().showEULA())
		{
			EULADialog d = new EULADialog(SW.get());
			
			if(d.getResult() == 0)
			{
				Session.instance().put("global.minimized", false);
				Session.instance().put("global.time", Util.now());
				Session.instance().put("global.iconified", false);
				Session.instance().save();
			}
			
			else
			{
				new MessageDialog("", "You must agree to our license to proceed.", "Questions or concerns? Contact us at studio.example");
				Debug.log("Destroying Temporary Sandbox.");
				FileUtil.delete(new File(Session.instance().getTempPath()));
				System.exit(0);
			}
		}

		// The username "a" is the placeholder that signOut writes, so an empty name, "a", or a
		// session that cannot authenticate counts as not signed in. In that case the toolbar shows
		// sign-in, the group is set to 3 and saved, and the task gets false. Otherwise the task
		// gets true.
		if(!Session.instance().canAuthenticate() || Session.instance().getUsername().equals("") || Session.instance().getUsername().equals("a"))
		{		
			Debug.log("Authentication to studio.example is turned off.");
			sw.getToolbar().showSignIn();
			Session.instance().put("global.group", 3);
			Session.instance().save();
			
			taskManager.run(new AuthenticateTask(taskManager, false));
		}
		
		else
		{
			taskManager.run(new AuthenticateTask(taskManager, true));
		}
	}
	
	// When no game is open, appClosed ends the process through System.exit, so the prompt below is
	// never reached. Otherwise Yes saves and passes the quit callback, No goes straight to
	// appClosed, and Cancel leaves the app running.
	public void appClosing()
	{
		Debug.log("Attempting to quit out of Callera.");
		
		if(G.getGame() == null)
		{
			appClosed();
		}
		
		// The dialog object is never stored or shown explicitly, so it does its work inside its
		// constructor; the pre/post calls therefore frame the whole modal exchange.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		new UI.YesNoCancelDialog(lang.get("globals.confirmgameclose"), lang.get("globals.confirmchanges.lost"), lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"))
		{
			public void choseYes()
			{
				saveGame(new AppQuitCallback(self));
			}
			
			public void choseNo()
			{
				appClosed();
			}
			
			public void choseCancel()
			{
				//Do nothing...
			}
		};
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	// Shutdown order: destroy the active extensions, delete the session temp folder, store the
	// window size, save the session, then exit. The size is put before save() so that it is
	// written out. This method never returns.
	public void appClosed()
	{
		Debug.log("Destroying extensions.");
		
		// Only extensions reporting isActive get onDestroy; inactive ones are skipped.
		Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
		for(BaseExtension e : list)
		{
			if(e.isActive())
				e.onDestroy();
		}
		
		Debug.log("Destroying Temporary Sandbox.");
		FileUtil.delete(new File(Session.instance().getTempPath()));
		
		Debug.log("Performing final close.");
		Session.instance().put("global.width", sw.getWidth());
		Session.instance().put("global.height", sw.getHeight());
		
		Session.instance().save();
		
		Debug.log("Exiting...");
		
		System.exit(0);
	}
	
	/**
	 * Every time a menu or toolbar action is performed, it routes through here
	 * Each action should be uniquely identifiable, in the event handler, something
	 * meaningful should occur. 
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Events whose source is not an SAction are logged and otherwise ignored. Each branch
		// compares the source with the action registered under a key; the first match wins, and an
		// action with no branch does nothing.
		Debug.log("Action: " + e.getActionCommand());
		
		if(e.getSource() instanceof SAction)
		{
			SAction s = (SAction) e.getSource();
			
			if(s.equals(Actions.getAction("menu.help.about")))
			{
				showAbout();
			}


			
			else if(s.equals(Actions.getAction("menu.upgrade.ios")))
			{
				showiOSProUpsell();
			}
			
			else if(s.equals(Actions.getAction("menu.upgrade.pro")))
			{
				showCalleraProUpsell();
			}
			
			
			else if(s.equals(Actions.getAction("sb.help.toggle")))
			{
				openedHelp = true;
				SW.get().toggleHelp();
			}
			
			else if(s.equals(Actions.getAction("sb.help.call")))
			{
				showCallDialog();
			}
			
			else if(s.equals(Actions.getAction("sb.chat.toggle")))
			{
				SW.get().toggleChat();
			}			
			
			else if(s.equals(Actions.getAction("menu.file.prefs")))
			{
				showPrefs();
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.file.new.game")))
			{
				showNewGameDialog();
			}
			
			else if(s.equals(Actions.getAction("menu.file.open")))
			{
				// The open-resource dialog is started from here; the chosen resource is handled by
				// that dialog, not by this method.
				new OpenResourceDialog(SW.get()).start();
			}
	
			else if(s.equals(Actions.getAction("menu.file.import")))
			{
				importResource();
			}
			
			else if(s.equals(Actions.getAction("menu.file.savegame")))
			{
				saveGame(null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.reload")))
			{
				reloadCurrentDocument();
			}
			
			else if(s.equals(Actions.getAction("menu.file.saveas")))
			{	
				saveAs();
			}
			
			else if(s.equals(Actions.getAction("menu.file.importgame")))
			{
				ImportGameTask.importWithFileChooser();
			} 
			
			else if(s.equals(Actions.getAction("menu.file.exportgame")))
			{
				// With no game open, the export is handed to the welcome center; otherwise an
				// ExportGameTask is started for the current game's name.
				if(G.noGameOpened())
				{
					welcomeCenter.export();
				}
				
				else
				{		
					new ExportGameTask(G.getGame().getName()).begin();
				}
			}
			
			else if(s.equals(Actions.getAction("menu.file.saveaskit")))
			{
				// Both conversions go through trySaveGame, so the user can save first; the
				// callback is passed through to trySaveGame and saveGame.
				trySaveGame(new KitConvertCallback(this), lang.get("globals.confirmgame"));
			}
			
			else if(s.equals(Actions.getAction("menu.file.saveasmobile")))
			{
				trySaveGame(new MobileConvertCallback(this), lang.get("globals.confirmgame"));
			}
			
			else if(s.equals(Actions.getAction("menu.file.close")))
			{
			    // One callback instance serves both answers: Yes hands it to saveGame, and No
			    // calls it directly with true. Cancel leaves the game open.
			    final GameClosedCallback callback = new GameClosedCallback(this);
                
    			SW.get().getApp().getTaskManager().preShowDialog(false);
				 
    			new UI.YesNoCancelDialog(lang.get("globals.confirmgameclose"), lang.get("globals.confirmchanges.lost"), lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"))
				{
					public void choseYes()
					{
						saveGame(callback);
					}
					
					public void choseNo()
					{
						callback.callWhenDone(true);
					}
					
					public void choseCancel()
					{
						//Do nothing...
					}
				};
				
				SW.get().getApp().getTaskManager().postShowDialog(false);
			}
			
			else if(s.equals(Actions.getAction("menu.file.closemap")))
			{
				// Closes only the active document tab; the game stays open.
				sw.getWorkspace().closeCurrentDocument();
			}			
			
			else if(s.equals(Actions.getAction("menu.file.crush")))
			{
				// The game name goes into the prompt, so this branch requires an open game. On
				// Yes, GameCrusher runs on the current thread and the completion message appears
				// once it returns.
				new UI.YesCancelDialog("Would you like to optimize the size of " + G.getGame().getName() + "?", "You should back up your game before proceeding.", "Continue", "Don't Continue")
				{
					public void choseYes()
					{
						GameCrusher.crushGame(G.getGame());
						new MessageDialog("", "", "Callera has completed optimization of your game's size.");
					}
					
					public void choseCancel()
					{
						//Do nothing...
					}
				};
			}
			
			else if(s.equals(Actions.getAction("menu.file.logs")))
			{
				// Runs as a background task: copies log files modified in the last 24 hours into a
				// temp folder under the user's home, adds a Config.log with hardware info, asks
				// where to save, zips the folder, removes the temp folder and reveals the zip. A
				// file that fails to copy is skipped silently.
				taskManager.run(new CalleraWorker()
				{		
					public Integer doInBackground()
					{
						File logDir = new File(Debug.getLogLocation());
						
						String tempDir = System.getProperty("user.home") + "/calleraWorksTempLogs";
						FileUtil.delete(new File(tempDir));
						new File(tempDir).mkdir();
						
						//Only copy over logs from the last 24 hours
						
						for(File f : logDir.listFiles())
						{
							long time = f.lastModified();
							long currTime = System.currentTimeMillis();
							
							// The window is 1000*60*60*24 = 86,400,000 ms. A log last modified 23
							// hours ago (82,800,000 ms old) is copied; one from 25 hours ago is
							// not.
							if((currTime - time) < 1000L * 60L * 60L * 24L)
							{
								try
								{
									FileUtil.copy(f, new File(tempDir + "/" + f.getName()));
								}
								
								catch(Exception ex)
								{}
							}
						}
						
						//We also want to generate a file including user specs
						
						String hw = FeedbackSheet.getHardwareInfo();
						FileUtil.writeStringToFile(tempDir + "/Config.log", hw);
									
						//compress host log
						String zipLoc = System.getProperty("user.home") + "/log-" + Debug.getFilenameForToday() + ".zip";
		
						// The suggested name carries today's log file name. A null result means
						// the chooser was cancelled, and then no archive is written.
						File f = UI.showFileChooser("log-" + Debug.getFilenameForToday() + ".zip");
						
						if(f != null)
						{
							zipLoc = f.getAbsolutePath();
							// Appends ".zip" when it is missing, so "logs" becomes "logs.zip".
							// endsWith is case-sensitive, so "logs.ZIP" becomes "logs.ZIP.zip".
							if(!zipLoc.endsWith(".zip")) zipLoc += ".zip";
		
							try
							{
								new de.schlichtherle.io.File(tempDir).archiveCopyAllTo(new de.schlichtherle.io.File(zipLoc));
								// umount commits the pending archive changes of the
								// de.schlichtherle.io archive library, so the zip is fully on disk
								// before it is revealed.
								de.schlichtherle.io.File.umount();
							}
		
							catch(Exception ex)
							{
								Debug.error(ex);
							}
							
							//Clean Up
							FileUtil.delete(new File(tempDir));
							
							new MessageDialog("Success!", "Wrote out Logs to the following location:", zipLoc);
							FileUtil.revealInExplorer(zipLoc);
						}
						
						return 0;
					}
				});				
			}						
			
			else if(s.equals(Actions.getAction("menu.file.reveal.workspace")))
			{
				// Builds the path the same way as workFolder in appStarting: workspace dir plus
				// folder prefix.
				FileUtil.revealInExplorer(Session.instance().getWorkspaceDir() + Locations.getFolderPrefix());
			}			
			
			else if(s.equals(Actions.getAction("menu.file.reveal.games")))
			{
				FileUtil.revealInExplorer(Locations.getGamesLocation());
			}			
			
			else if(s.equals(Actions.getAction("menu.file.testbrowser")))
			{
				showBrowser();
			}		
			
			else if(s.equals(Actions.getAction("menu.file.exit")))
			{
				appClosing();			
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.window.show.forgecenter")))
			{
				showForgeCenter(true);
			}
			
			else if(s.equals(Actions.getAction("menu.window.toolbar")))
			{
				// Toggles the toolbar, then stores its new visibility under global.toolbar.
				SW.get().getToolbar().setVisible(!SW.get().getToolbar().isVisible());
				Session.instance().put("global.toolbar", SW.get().getToolbar().isVisible());
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.extensions.main")))
			{
				new ExtensionCP();
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.file.new.scene")))
			{
				// These creation commands go straight to the matching gameCenter page, so they
				// need a game center, which exists only while a game is open.
				gameCenter.getScenePage().create();
			}
	
			else if(s.equals(Actions.getAction("menu.file.new.actor")))
			{
				gameCenter.getActorPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.bg")))
			{
				gameCenter.getBackgroundPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.font")))
			{
				gameCenter.getFontPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.snippet")))
			{
				gameCenter.getSnippetPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.sound")))
			{
				gameCenter.getSoundPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.tset")))
			{
				gameCenter.getTilesetPage().create();
			}
			
			else if(s.equals(Actions.getAction("menu.file.new.rpack")))
			{
				// Passing null opens the create dialog without a page; createNew hands the same
				// null to gameCenter.create.
				createNew(null);
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.file.update")))
			{
				// Both updates ask to save the open game first; the update itself is started by
				// the callback that trySaveGame receives.
				tryUpdate();
			}
			
			else if(s.equals(Actions.getAction("menu.file.updatel")))
			{
				tryUpdateLanguage();
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview")))
			{
				// Scene and game ids of -1 and all flags false give a plain preview; the next
				// branch differs only by forcing the preview into a browser.
				tryPreview(-1, false, false, false, -1, false);
			}
			
			else if(s.equals(Actions.getAction("menu.file.previewb")))
			{
				tryPreview(-1, false, false, false, -1, true);
			}
			
			else if(s.equals(Actions.getAction("menu.file.publish")))
			{
				tryPublish();
			}
			
			else if(s.equals(Actions.getAction("menu.file.publish.arcade")))
			{
				SW.get().getApp().tryPublishToSite();
			}
			
			else if(s.equals(Actions.getAction("menu.file.publish.chrome")))
			{
				publishToChrome();
			}
			
			else if(s.equals(Actions.getAction("menu.file.sharegame")))
			{
				// Without a sign-in, this shows a notice, starts authentication and returns, so
				// sharing has to be chosen again after signing in.
				if(!Session.instance().isSignedIn())
				{
					new MessageDialog("", "Sign In to Share this Game on CalleraForge", "The sign in dialog will show up after pressing OK.");
					taskManager.run(new AuthenticateTask(taskManager, false));
					
					return;
				}
				
				// The progress display is changed through invokeLater so the Swing components are
				// touched on the event thread, while the build runs in the worker below.
				SwingUtilities.invokeLater(
					new Runnable(){
						public void run()
						{
							SW.get().getApp().getTaskManager().showProgress();
							SW.get().getApp().getTaskManager().setProgressMessage("Generating SWF...");
						}
					}
				);
				
				SW.get().getApp().getTaskManager().run(new CalleraWorker()
				{		
					public Integer doInBackground()
					{
						//Publishes to Local
						SW.get().getApp().tryPreview(-1, true, true, false, -1, false);
						
						return 0;
					}
					
					public void done(boolean status) 
					{
					}
				});
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.ios.sim")))
			{
				// The action names map onto overrides: -1 for the generic entry, 0 for iPhone, 2
				// for iPhone retina and 1 for iPad.
				runInSimulator(-1);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.ios.sim.iphone")))
			{
				runInSimulator(0);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.ios.sim.iphone.retina")))
			{
				runInSimulator(2);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.ios.sim.ipad")))
			{
				runInSimulator(1);
			}

			else if(s.equals(Actions.getAction("menu.file.preview.haxe.flash")) && Session.NEW_ENGINE)
			{
				HXWriter.run(G.getGame(), "flash", null, false, null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.haxe.ios.device")) && Session.NEW_ENGINE)
			{
				HXWriter.run(G.getGame(), "ios", null, false, null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.haxe.ios")) && Session.NEW_ENGINE)
			{
				HXWriter.run(G.getGame(), "ios", "-simulator", false, null);
			}

			else if(s.equals(Actions.getAction("menu.file.preview.haxe.android")) && Session.NEW_ENGINE)
			{
				HXWriter.run(G.getGame(), "android", null, false, null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.haxe.app")) && Session.NEW_ENGINE)
			{
				// Defaults to "mac" and is replaced only when Windows or Linux is detected.
				String plaf = "mac";
				
				if(Util.isWindows())
				{
					plaf = "windows";
				}
				
				else if(Util.isLinux())
				{
					plaf = "linux";
				}
				
				HXWriter.run(G.getGame(), plaf, null, false, null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.haxe.html5")) && Session.NEW_ENGINE)
			{
				// The previous output script is deleted first so that its reappearance signals a
				// finished build. The build is started with the fourth argument true, then the
				// file is polled.
				String sep = File.separator;
				File f = new File(Locations.getHXProjectDir(G.getGame()) + sep + "Export" + sep + "html5" + sep + "bin/" + G.getGame().getName() + ".js");
				f.delete();
				
				HXWriter.run(G.getGame(), "html5", null, true, null);
				
				int counter = 0;
				
				// Polls every 100 ms and gives up after 100 tries (about 10 seconds), showing an
				// error. The wait blocks whichever thread delivered the action.
				while(!f.exists())
				{
					try
					{
						Thread.sleep(100);
					}
					
					catch(Exception ex){}
					
					counter++;
					
					if(counter == 100)
					{
						new MessageDialog("", "Couldn't test HTML5 game.", "");
						return;
					}
				}

				// Once the script exists, the game is mounted and a browser is opened on a local
				// port.
				HXWriter.mountHTMLGame(G.getGame());
				
				showWebpage("http://localhost:18524/"); 
			}
			
			else if(s.equals(Actions.getAction("menu.file.preview.ios.device")))
			{
				// A game with no scenes gets an error dialog instead of a build; otherwise
				// behaviors are prebuilt and the game is opened for an iOS device in the
				// background.
				if(G.getGame().getScenes().size() == 0)
				{
					taskManager.preShowDialog(false);
					new MessageDialog(lang.get("globals.error"), lang.get("error.preview.noscenes.title"), lang.get("error.preview.noscenes"));
					taskManager.postShowDialog(false);
					return;
				}
				
				SwingUtilities.invokeLater(
					new Runnable(){
						public void run()
						{
							SW.get().getApp().getTaskManager().showProgress();
							SW.get().getApp().getTaskManager().setProgressMessage("Building...");
						}
					}
				);
				
				SW.get().getApp().getTaskManager().run(new CalleraWorker()
				{		
					public Integer doInBackground()
					{
						BehaviorWriter.prebuild();
						ExternalAppLauncher.openInIOS(true, -1);
						
						return 0;
					}
					
					public void done(boolean status) 
					{
					}
				});
			}
			
			else if(s.equals(Actions.getAction("menu.file.export.ios")) || s.equals(Actions.getAction("menu.file.export.ios.adhoc")))
			{
				// Two actions share this branch; the ad-hoc flag is true only when the ad-hoc
				// action fired.
				exportToIPA(s.equals(Actions.getAction("menu.file.export.ios.adhoc")));
			}
			
			else if(s.equals(Actions.getAction("menu.file.export.ios.alt")) || s.equals(Actions.getAction("menu.file.export.ios.adhoc.alt")))
			{
				exportToIPAExternal(s.equals(Actions.getAction("menu.file.export.ios.adhoc.alt")));
			}
			
			else if(s.equals(Actions.getAction("menu.file.export.swf")))
			{
				exportToSWF(true, null);
			}
			
			else if(s.equals(Actions.getAction("menu.file.export.swf2")))
			{
				exportToAIR();
			}
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("sb.help.javadoc")))
			{
				showAPI();
			}
			
			else if(s.equals(Actions.getAction("sb.help.wiki")))
			{
				showWiki();
			}
			
			else if(s.equals(Actions.getAction("sb.help.crashcourse")))
			{
				showGettingStarted();
			}
			
			else if(s.equals(Actions.getAction("sb.help.whatsnew")))
			{
				showWhatsNew();
			}
			
			else if(s.equals(Actions.getAction("sb.help.faq")))
			{
				showFAQ();
			}	
			
			else if(s.equals(Actions.getAction("sb.help.faq.mobile")))
			{
				showMobileFAQ();
			}			
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.file.feedback")))
			{
				showFeedback();
			}
			
			else if(s.equals(Actions.getAction("menu.file.signin")))
			{
				showSignIn();
			}
			
			else if(s.equals(Actions.getAction("menu.file.signout")))
			{
				signOut();
			}		
			
			//----------------------------------------
			
			else if(s.equals(Actions.getAction("menu.view.nexttab")))
			{
				SW.get().getWorkspace().nextDocument();
			}
			
			else if(s.equals(Actions.getAction("menu.view.prevtab")))
			{
				SW.get().getWorkspace().prevDocument();
			}
		}
	}

	// The rename dialog is modal and bracketed by the task manager calls. An unchanged name does
	// nothing; a new name saves the game with a settings callback that carries the old and new
	// names.
	public void saveAs()
	{
		taskManager.preShowDialog(false);
		
		String newName = RenameGameDialog.show(SW.get(), G.getGame().getName());

		taskManager.postShowDialog(false);
		
		if(!newName.equals(G.getGame().getName()))
		{
			//See AppCallback about the null
			final GameSettingsCallback callback = new GameSettingsCallback(SW.get().getApp(), null, G.getGame().getName(), newName, true);
			SW.get().getApp().saveGame(callback);
		}
	}
	
	/**
	 * Packages the iOS game using an external Xcode project chosen by the user.
	 */
	public void exportToIPAExternal(boolean adHoc)
	{
		// Only non-ad-hoc exports require the iOS subscription; ad-hoc exports go ahead without
		// it.
		if(!Session.instance().isIOSSubscriber() && !adHoc)
		{
			SW.get().getApp().showiOSProUpsell();
			return;
		}
		
		final boolean finalAdHoc = adHoc;

		File file = null;
		
		// On macOS the native AWT FileDialog is used. A .xcodeproj is a folder bundle there, so
		// the filter turns down ordinary folders but accepts folders whose names end in
		// .xcodeproj.
		if(Util.isMacOSX())
		{
			FileDialog fc = new FileDialog(SW.get(), "Choose the .xcodeproj file for the Xcode project");
			fc.setPreferredSize(new Dimension(800, 600));
			
			fc.setFilenameFilter(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					File f = new File(dir, name);
					
					if(f.isDirectory() && !name.endsWith(".xcodeproj"))
						return false;
					
					String extension = FilterUtils.getExtension(f);
					
					if (extension != null) 
					{
						if(extension.equals("xcodeproj"))
						{
							return true;
						}
						
						else
						{			
							return false;
						}
					}
					
					return false;
				}
			});			
			
			// A modal FileDialog blocks in show() until it is dismissed; getFile() returns null
			// when it was cancelled.
			fc.show();
			
			if(fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}
		}
		
		else
		{
			// Elsewhere a JFileChooser is used: folders stay visible so the user can navigate,
			// only .xcodeproj entries count as matches, and the accept-all filter is turned off.
			JFileChooser fc2 = new JFileChooser();
			
			fc2.setFileFilter(new FileFilter()
			{		
				public boolean accept(File f) 
				{
					if (f.isDirectory()) 
					{
						return true;
					}
					
					String extension = FilterUtils.getExtension(f);
					
					if (extension != null) 
					{
						if(extension.equals("xcodeproj"))
						{
							return true;
						}
						
						else
						{			
							return false;
						}
					}
					
					return false;
				}
		 
				public String getDescription() 
				{
					return "Xcode Projects (.xcodeproj)";
				}
			});
			
			fc2.setAcceptAllFileFilterUsed(false);
			
			int returnVal = fc2.showDialog(SW.get(), "Choose the .xcodeproj file for the Xcode project");
			
			if(returnVal == JFileChooser.APPROVE_OPTION) 
			{
				file = fc2.getSelectedFile();
			}	
		}
		
		if(file != null)
		{
			// The project folder passed to the IPA generator is the parent of the chosen project,
			// so "/proj/Game.xcodeproj" gives "/proj".
			final File externalFolder = file.getParentFile();

			SwingUtilities.invokeLater(
					new Runnable(){
						public void run()
						{
							SW.get().getApp().getTaskManager().showProgress();
							SW.get().getApp().getTaskManager().setProgressMessage("Packaging iOS Game...");
						}
					}
			);
			
			SW.get().getApp().getTaskManager().run(new CalleraWorker()
			{		
				public Integer doInBackground()
				{
					ExternalAppLauncher.generateIPA(finalAdHoc, externalFolder);					
					return 0;
				}
				
				public void done(boolean status) 
				{
					
				}
			});
		}
	}
	
	// Unlike exportToIPAExternal, there is no subscription check here, and a null folder is passed
	// to the generator.
	public void exportToIPA(boolean adHoc)
	{
		final boolean finalAdHoc = adHoc;
		
		SwingUtilities.invokeLater(
			new Runnable(){
				public void run()
				{
					SW.get().getApp().getTaskManager().showProgress();
					SW.get().getApp().getTaskManager().setProgressMessage("Building iOS Game...");
				}
			}
		);
		
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{		
			public Integer doInBackground()
			{
				ExternalAppLauncher.generateIPA(finalAdHoc, null);
				
				return 0;
			}
			
			public void done(boolean status) 
			{
			}
		});
	}
	
	// makeSWF true means a plain SWF build, so exportToProject is false. The final runnable hides
	// the progress display, then shows the SWF finish dialog when there is no swfCallback, or runs
	// swfCallback when there is one. With exportToProject true and no swfCallback, neither runs.
	public void exportToSWF(final boolean makeSWF, final Runnable swfCallback)
	{
		final boolean exportToProject = !makeSWF;
		
		SwingUtilities.invokeLater(
			new Runnable(){
				public void run()
				{
					SW.get().getApp().getTaskManager().showProgress();
					SW.get().getApp().getTaskManager().setProgressMessage("Generating Project...");
				}
			}
		);

		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{		
			public Integer doInBackground()
			{
				SW.get().getApp().tryPreview(-1, false, false, false, -1, false, exportToProject, swfCallback, new Runnable() {
					public void run()
					{
						SwingUtilities.invokeLater(
							new Runnable(){
								public void run()
								{
									SW.get().getApp().getTaskManager().hideProgress();
									SW.get().getApp().getTaskManager().moveOutDialog();
								}
							}
						);
						
						if(!exportToProject && swfCallback == null)
						{
							PublishFinishDialog.exportSWF();
						}
						
						else if(swfCallback != null)
						{
							swfCallback.run();
						}
					}
				});
				
				return 0;
			}
			
			public void done(boolean status) 
			{
			}
		});
	}
	
	// Same no-scene guard as the device preview; the override picks the simulator device and is
	// passed with false as the first argument.
	public void runInSimulator(final int typeOverride)
	{
		if(G.getGame().getScenes().size() == 0)
		{
			taskManager.preShowDialog(false);
			new MessageDialog(lang.get("globals.error"), lang.get("error.preview.noscenes.title"), lang.get("error.preview.noscenes"));
			taskManager.postShowDialog(false);
			return;
		}
		
		SwingUtilities.invokeLater(
			new Runnable(){
				public void run()
				{
					SW.get().getApp().getTaskManager().showProgress();
					SW.get().getApp().getTaskManager().setProgressMessage("Building...");
				}
			}
		);
		
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{		
			public Integer doInBackground()
			{		
				ExternalAppLauncher.openInIOS(false, typeOverride);					
				return 0;
			}
			
			public void done(boolean status) 
			{
			}
		});
	}
	
	public void showSignIn()
	{
		taskManager.run(new AuthenticateTask(taskManager, true));
	}
	
	// Deletes the stored auth file, writes back the placeholder user "a" with password "a", clears
	// both cache flags, saves, and then goes through appClosing. If the user cancels there, the
	// app keeps running with the placeholder credentials.
	public void signOut()
	{		
		//Delete the stored auth file
		new File(Locations.getPrefsDirectory() + "/auth.txt").delete();
		
		//Change back to the initial/default user 'a'
		Session.instance().put("global.user", "a");
		Session.instance().put("global.password", "a");
		Session.instance().put("flash.player.cache", false);
		Session.instance().put("ios.cache", false);
		Session.instance().save();
		
		new MessageDialog("", "Callera will now close to complete the sign out process.", "You'll be asked to save your game if one is open.");
		
		appClosing();
	}
	
	//------------------------------------------------------------
	
	public boolean accepts(ActionEvent e)
	{
		// Returns true only for SAction sources whose type is one of the six listed menu groups;
		// anything else is declined.
		if(e.getSource() instanceof SAction)
		{
			String type = ((SAction) e.getSource()).getType();
			
			return type.equals("menu.file") || 
					type.equals("menu.gameedit") || 				
					type.equals("menu.game") ||
					type.equals("menu.window") ||
					type.equals("menu.scene") ||
					type.equals("menu.help");
		}
		
		return false;
	}
	
	//*******************************************************************
	
	//ACTIONABLES
	
	public void showWebpage(String url)
	{
		// Logs the address, then opens it in the external browser; any failure shows the localized
		// no-browser message and logs the exception.
		Debug.log(url);
		
		try
		{
			LaunchBrowser.openExternalURL(url);
		}
		
		catch(Exception e)
		{
			new MessageDialog(lang.get("globals.error"), "", lang.get("publish.nobrowser"));
			Debug.error(e);
		}
	}
	
	private void showAPI()
	{
		showWebpage(Addresses.API_URL);
	}
	
	private void showWiki()
	{
		showWebpage(Addresses.WIKI_URL);
	}
	
	public void showCrashCourse()
	{
		SW.get().getApp().showWebpage("http://www.studio.example/help/view/crash-course/");
	}
	
	public void showGettingStarted()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		new IntroDialog(SW.get());
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	// The FAQ action toggles the built-in help panel rather than opening a web page; any exception
	// is only logged.
	private void showFAQ()
	{
		try
		{
			SW.get().toggleHelp();
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	private void showMobileFAQ()
	{
		showWebpage(Addresses.MOBILE_FAQ_URL);
	}
	
	//------------------------------------------------------------
	
	/** Let's try to unify these, and navigate the menu from the actual page */
	public void createNew(AbstractPage page)
	{
		// The create dialog is modal. A null result means it was cancelled; otherwise the chosen
		// result and resource type are handed to the game center, together with the page the
		// request came from.
		taskManager.preShowDialog(false);
		CreateNewDialog dg = new CreateNewDialog(SW.get(), page);
		taskManager.postShowDialog(false);
		
		if(dg.getResult() != null)
		{
			gameCenter.create(dg.getResult(), dg.getResourceType(), page);
		}
	}
	
	/** This is used by the top menu.... */
	public void createNew()
	{
		// Uses the page currently shown in the game center, so gameCenter must not be null.
		createNew(gameCenter.getCurrentPage());
	}
	
	// Saves every document open in the workspace along with the game, passing false as the second
	// argument; the callback may be null, as it is for the plain save action.
	public void saveGame(AppCallback callback)
	{
		Set<CalleraDoc> openedDocs = sw.getWorkspace().getAllOpenedDocuments();
		MasterWriter.save(openedDocs, false, G.getGame(), sw.getWorkspace(), callback);
	}
	
	public void importResource()
	{	
		File dir = new File(System.getProperty("user.home") + File.separator + "Desktop");
		
		if(!dir.exists())
			dir = new File(System.getProperty("user.home"));
		
		// An empty string is passed to the open chooser; null means the user cancelled and nothing
		// is imported.
		File f = UI.showOpenFileChooser("");
		
		if(f != null)
		{
			dropInResource(f);	
		}	
	}
	
	public void dropInResource(File f)
	{
		dropInResource(f, true);
	}
	
	// The file is opened twice, once to decode the image and once to read the PNG's embedded text.
	// That text is Base64 for an XML document whose root "type" attribute selects the handler:
	// "pack" imports a whole pack, and anything else is routed to the game center page registered
	// for that tag. With no metadata nothing happens. Any exception, such as a non-image file, bad
	// XML or an unknown tag, is only logged.
	public void dropInResource(File f, final boolean openAfterwards)
	{
		try
		{
			BufferedImage img = FileUtil.readImage(new FileInputStream(f));
			String metadata = null;
			
			//Right now, we only can import the resource via embedded data
			//in a PNG file.
			
			metadata = PNGUtils.readMetadataFromPNG(new FileInputStream(f));
			
			//We should probably do some more robust checking of data
			//at some point.
			
			if(metadata != null && metadata.length() > 0)
			{
				Element root = EditArea.readXMLFromString(new ByteArrayInputStream(PNGUtils.fromBase64(metadata)));
				
				if(root.getAttribute("type").equals("pack"))
				{
					ResourceImporter.importPack(img, root);
				}
				
				else
				{
					AbstractPage page = SW.get().getApp().getGameCenter().getPageByTag(root.getAttribute("type"));	
					page.dropImage(img, root, openAfterwards);		
				}
			}
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	// Every path below ends with postShowDialog, balancing the preShowDialog call above.
	public void showNewGameDialog()
	{		
		taskManager.preShowDialog(false);
		
		//Temporary fix... *cough*
		//Todo: add confirmation dialog
		
		if(welcomeCenter == null)
		{
			new MessageDialog("Error", "Can't Create New Game...", "You can't create a new game until you close the current one.");
			taskManager.postShowDialog(false);
			return;
		}
		
		// The welcome center's current page decides the dialog: the kit dialog when it shows kits,
		// the game dialog otherwise. A result of 2 needs no further action.
		if(!welcomeCenter.isOnKitPage())
		{
			int result = GamePropertiesDialog.showNewGameDialog(sw);
			
			if(result == 2)
			{
				//Don't need to do anything right now...
				//Opened page.
			}
			
			taskManager.postShowDialog(false);
		}
		
		else
		{
			int result = GamePropertiesDialog.showNewKitDialog(sw);
			
			if(result == 2)
			{
				//Don't need to do anything right now...
				//Opened page.
			}
			
			taskManager.postShowDialog(false);
		}
	}
	
	//--------------------------------------------------------
	
	public void tryOpenGame(String gameName)
	{	
		taskManager.run(new OpenGameTask(gameName));
	}
	
	public void tryOpenResource(AbstractResource toLoad, boolean isNew, AppCallback callback)
	{
		taskManager.run(new OpenResourceTask(callback, sw.getWorkspace(), toLoad, isNew));
	}
	
	//--------------------------------------------------------
	
	public boolean trySaveGame(final AppCallback callback, String smallText)
	{
		if(G.noGameOpened())
		{
			if(callback != null)
			{
				callback.callWhenDone(true);
			}
			
			return true;
		}
		
		if(Session.instance().fetchBool("prefs.autosave"))
		{
			saveGame(callback);
			return true;
		}
		
		UI.YesNoCancelDialog dg = new UI.YesNoCancelDialog(lang.get("globals.confirmgame", new String[]{ G.getGame().getName() }), smallText, lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"))
		{
			public void choseYes()
			{
				saveGame(callback);
			}
			
			public void choseNo()
			{
				callback.callWhenDone(true);
			}
			
			public void choseCancel()
			{
				//Do nothing...		
			}
		};	
		
		return dg.toReturn;
	}
	
	// The prompt text depends on whether the game is a kit; the kit state is read again on Yes
	// before anything is converted.
	public void convertKit() throws FileNotFoundException
	{
		Boolean isKit = G.getGame().isKit();
		String msg =  lang.get("globals.confirmgametokit", new String[]{ G.getGame().getName() });
		if(isKit)
		{
			msg = lang.get("globals.confirmkittogame", new String[]{ G.getGame().getName() });
		}
		
		new UI.YesCancelDialog(msg, "", lang.get("globals.continue"), lang.get("globals.cancel"))
		{
			public void choseYes()
			{
				Boolean isKit = G.getGame().isKit();
				
				String gameXML = Locations.getGameLocation(G.getGame()) + "/game.xml";				
				String msg = "";
				
				try
				{
					// readXML leaves its document in IO.lastReadDocument; the attribute changes on
					// this element are written back by passing that document to finishDocument.
					Element e = IO.readXML(new FileInputStream(gameXML));	
					
					// Equivalent to !isKit: this branch turns a game into a kit.
					if(!isKit == true)
					{									
						if(G.getGame().isMobileProject())
						{
							String mobileXML = Locations.getGameLocation(G.getGame()) + "/mobile.xml";
							
							try
							{
								// Mobile projects get an empty mobile.xml created during the
								// conversion; a failure is logged and the conversion continues.
								new File(mobileXML).createNewFile();
							}
							
							catch(Exception ex)
							{
								Debug.error(ex);
							}	
						}
						
						e.setAttribute("kit", "true");
												
						KitFileWriter.write(G.getGame());
						G.getGame().setKit(true);
						msg = lang.get("globals.success.gametokit", new String[]{ G.getGame().getName() });
						XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);
						
						saveGame(null);
					}
					
					else
					{
						// Turning a kit back into a game removes kit.xml first; the flag and the
						// saved XML change only if that delete succeeded, otherwise the error text
						// is shown.
						Boolean deleted = FileUtil.delete(new File(Locations.getGameLocation(G.getGame()) + "/", "kit.xml"));
						
						if(deleted)
						{
							e.setAttribute("kit", "false");
							G.getGame().setKit(false);
							msg = lang.get("globals.success.kittogame", new String[]{ G.getGame().getName() });
							XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);
							
							saveGame(null);
						}
						
						else
						{
							msg = lang.get("errors.save.kittogame", new String[]{ G.getGame().getName() });
						}
					}
					
					// After a conversion the File menu entry offers the opposite conversion: a kit
					// shows kit-to-game, a game shows game-to-kit.
					if(G.getGame() != null)
					{
						//Reset the text after the conversion is done (this is for the File menu)
						if(G.getGame().isKit())
						{
							SW.get().getMenu().convertKitText(lang.get("menu.file.kittogame"));
						}
						
						else
						{
							SW.get().getMenu().convertKitText(lang.get("menu.file.gametokit"));
						}
					}						
				}
				
				catch(FileNotFoundException e1)
				{
					Debug.error(e1);
				}
				
				// The message is shown even when the XML could not be read, in which case msg is
				// still empty.
				new MessageDialog("", "", msg);
			}
			
			public void choseCancel()
			{
				//Do nothing...		
			}
		};	
	}
	
	/**
	 * Marks the game as a mobile project and reopens it.
	 */
	public void convertMobile() throws FileNotFoundException
	{
		String msg = lang.get("globals.confirmmobile", new String[]{ G.getGame().getName() });

		new UI.YesCancelDialog(msg, "", lang.get("globals.continue"), lang.get("globals.cancel"))
		{
			public void choseYes()
			{
				// Only the projectType attribute of game.xml changes; the file is written back
				// from IO.lastReadDocument, just as in convertKit.
				String gameXML = Locations.getGameLocation(G.getGame()) + "/game.xml";
				String msg = "";
				
				try
				{
					Element e = IO.readXML(new FileInputStream(gameXML));	
					
					//Set the projectType to 'mobile'
					e.setAttribute("projectType", "mobile");
					
					msg = lang.get("globals.success.mobile", new String[]{ G.getGame().getName() });
					XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);	
					
					// The name has to be captured here, because closeGame sets the current game to
					// null before the reopen.
					String gameName = G.getGame().getName();
					
					//Reload the game so stuff updates...
					closeGame();
					
					//So we can see the affects...
					SW.get().getApp().tryOpenGame(gameName);
				}
				
				catch(FileNotFoundException e1)
				{
					Debug.error(e1);
				}
				
				new MessageDialog("", "", msg);
			}
			
			public void choseCancel()
			{
				//Do nothing...		
			}
		};	
	}	
	
	/**
	 * Reloads the current document from the game folder.
	 * The game should not be dirty before you do this - because we're reloading
	 * from the currently saved version.
	 */
	public void reloadCurrentDocument()
	{
		// Does nothing without an open game. The first reload asks for confirmation and records
		// once.reloaddoc before the prompt, so even a No answer stops the prompt from appearing
		// again; later reloads go straight through.
		if(G.getGame() == null || G.noGameOpened())
		{
			return;
		}
		
		if(!Session.instance().fetchBool("once.reloaddoc"))
		{
			Session.instance().put("once.reloaddoc", true);
			
			int result = UI.showYesCancelPrompt(lang.get("globals.reload.title"), lang.get("globals.reload.msg"), lang.get("globals.reload.yes"), lang.get("globals.reload.no"));
			
			if(UI.choseYes(result))
			{
				sw.getWorkspace().reloadCurrentDocument();
			}
		}
		
		else
		{
			sw.getWorkspace().reloadCurrentDocument();
		}
	}

	/**
	 * Force-closes all currently opened tabs.
	 * Unloads game and nulls appropriate managers.
	 * Brings the WelcomeCenter to the forefront.
	 */
	public void closeGame()
	{
		// Order matters here. The workspace is reset, force-close is switched on only around
		// closeAll, and the game center and designer definitions are shut before unload. The
		// current game is then cleared so that showWelcomeCenter sees no game and adds its tab.
		// Favorites close after Actions.gameClosed, and finally the title is cleared and garbage
		// collection is requested.
		if(G.getGame() == null)
		{
			return;
		}
		
		EditableAnimation.alreadyShown = false;
		
		sw.getWorkspace().reset();
		sw.getWorkspace().setForceClose(true);
		sw.getWorkspace().closeAll();
		sw.getWorkspace().setForceClose(false);
		
		//These must be done before managers are set to null
		forceGameCenterToClose();
		Definitions.closedGame();

		//Clear Game and its managers...
		G.getGame().unload();

		G.setCurrentGame(null);
		
		showWelcomeCenter();
		
		Actions.gameClosed(true);
		
		//--------- MUST HAPPEN after Actions.gameClosed
		FavoriteManager.closeFavorites();
		
		sw.setAppTitle("");
		sw.repaint();
		
		//Take out the trash...
		System.gc();
    }
    
    //*****************************************************************
    
    //UPDATE
    
	private void tryUpdate()
    {
		// The update runs only through UpdateCallback once trySaveGame has resolved the save
		// prompt.
		trySaveGame(new UpdateCallback(this), lang.get("globals.confirmupdate"));
    }
    
    public void doLoudUpdate()
    {
      	// The loud and quiet updates differ only in the flag passed to UpdateTask.
      	taskManager.run(new UpdateTask(taskManager, false));
    }
    
    public void doQuietUpdate()
    {
    	taskManager.run(new UpdateTask(taskManager, true));
    }
    
    //--------------------------------------------------------------------
    
    private void tryUpdateLanguage()
    {
    	// The language update follows the same save-first route as tryUpdate, using its own
    	// callback.
    	trySaveGame(new UpdateLanguageCallback(this), lang.get("globals.confirmupdate"));
    }
    
    public void doUpdateLanguage()
    {
    	taskManager.run(new UpdateLanguageTask());
    }
    
    //------------------------------------------------------------------

    private void tryPublish()
    {        
    	new MultiPublishDialog();
    }
    
    public void publishToChrome()
    {
        // A dialog result of 2 stops the export. Otherwise a SWF export runs, and its callback
        // builds the Chrome app from the SWF location after the SWF step finishes.
        int result = ChromeWriter.showDialog(G.getGame());
        
        if(result == 2)
        {
            return;
        }
        
        exportToSWF(true, new Runnable(){
            public void run()
            {
                ChromeWriter.createChromeApp(G.getGame(), new File(Locations.getFlashSWFLocation()));
            }            
        });
    }
    
    public void tryPublishToSite()
    {
        // Needs at least one scene and a signed-in user; without a sign-in it starts
        // authentication and returns. It then offers to save, with PublishCallback receiving the
        // outcome.
        if(G.getGame().getScenes().size() == 0)
        {
            new MessageDialog(lang.get("globals.error"), lang.get("error.publish.noscenes.title"), lang.get("error.publish.noscenes"));
            return;
        }
        
        if(!Session.instance().isSignedIn())
        {
            new MessageDialog("", "Sign In to Publish this Game", "The sign in dialog will show up after pressing OK.");
            taskManager.run(new AuthenticateTask(taskManager, false));
            
            return;
        }
        
        trySaveGame(new PublishCallback(this), lang.get("globals.confirmpublish"));
    }
    
    // Starts the remote publish path of tryPreview: publishing is true and localPublish is false.
    public void doPublish(boolean succeeded)
    {
        //Publish to Remote
        tryPreview(-1, true, false, false, -1, false);
    }
    
    
    // Short form: not exported to a project, and no callbacks.
    public void tryPreview(int sceneID, boolean publishing, boolean localPublish, boolean attachGame, int gameID, boolean forcePreviewInBrowser)
    {
    	tryPreview(sceneID, publishing, localPublish, attachGame, gameID, forcePreviewInBrowser, false, null, null);
    }
	
    
    // Active extensions get onGameBuild before the scene check, so they are notified even when the
    // preview then stops for lack of scenes. That check is skipped for local publishes. done()
    // picks one mode in this priority: callback, attachGame, localPublish, publishing, plain
    // preview. For example, sharing passes publishing and localPublish both true, so the
    // localPublish branch runs.
    public void tryPreview(final int sceneID,
    							final boolean publishing,
    							final boolean localPublish,
    							final boolean attachGame,
    							final int gameID,
    							final boolean forcePreviewInBrowser,
    							final boolean exportToProject,
    							final Runnable swfCallback,
    							final Runnable callback)
    {
    	Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
    	for(BaseExtension e : list)
		{
	    	if(e.isActive())
				e.onGameBuild(G.getGame());
		}
    	
    	if(!localPublish && G.getGame().getScenes().size() == 0)
        {
    		taskManager.preShowDialog(false);
    		new MessageDialog(lang.get("globals.error"), lang.get("error.preview.noscenes.title"), lang.get("error.preview.noscenes"));
    		taskManager.postShowDialog(false);
            return;
        }
        
        taskManager.run(new CalleraWorker()
        {		
            public Integer doInBackground()
            {
                BehaviorWriter.get();
                return 0;
            }
            
            public void done(boolean status) 
            {
                Set<CalleraDoc> openedDocs = sw.getWorkspace().getAllOpenedDocuments();
                
                if(callback != null)
                {
                	BehaviorWriter.get();
                	// MasterWriter reports back through this callback. A SwingWorker then calls
                	// doFlashPreview with blockCall true, so the SWF task runs inline inside that
                	// worker, and its done() fires the caller's callback only after generation has
                	// finished.
                	MasterWriter.save(openedDocs, true, G.getGame(), sw.getWorkspace(), new AppCallback(App.this){
                		public void callWhenDone(final boolean status)
                		{
                			//We need this for proper ordering
                			//Otherwise, the callback isn't fired right when the project is done generating.
                			
                			new SwingWorker<String, Void>()
                			{
                				@Override
                	            public String doInBackground()
                	            {
                					doFlashPreview(status, -1, false, false, false, -1, forcePreviewInBrowser, exportToProject, true, swfCallback);
                					return "";
                	            }
                				
                				@Override
                				public void done()
                				{
                					super.done();
                					callback.run();
                				}
                				
                			}.execute();
                		}
                	});
                }
                
                else if(attachGame)
                {
                	BehaviorWriter.get();
                	// attachGame and localPublish save synchronously, and the preview runs only
                	// when the save reports success.
                	boolean result = MasterWriter.saveGame(openedDocs, true, G.getGame(), sw.getWorkspace());
                	
                	if(result)
                	{
                		doFlashPreview(result, -1, false, false, true, gameID, forcePreviewInBrowser, false, false, null);
                	}
                }
                
                else if(localPublish)
                {
                	BehaviorWriter.get();
                	boolean result = MasterWriter.saveGame(openedDocs, true, G.getGame(), sw.getWorkspace());
                	
                	if(result)
                	{
                		doFlashPreview(result, -1, false, true, false, -1, forcePreviewInBrowser, false, false, null);
                	}
                }
                
                else if(publishing)
                {
                	BehaviorWriter.get();
                    // Remote publishing saves asynchronously and passes the save status straight
                    // into doFlashPreview.
                    MasterWriter.save(openedDocs, true, G.getGame(), sw.getWorkspace(), new AppCallback(App.this){
                        public void callWhenDone(boolean status)
                        {
                            doFlashPreview(status, -1, false, false, false, -1, forcePreviewInBrowser, false, false, null);
                        }
                    });
                }
                
                else
                {
					// A plain preview hands the scene id and the browser flag to PreviewCallback,
					// which receives the save outcome.
					MasterWriter.save(openedDocs, true, G.getGame(), sw.getWorkspace(), new PreviewCallback(App.this, sceneID, forcePreviewInBrowser));
                }
			}
        });
    }

    //--------------------------------------------------------------------
    
    private String PREVIEW_ROOT;
    
    // Stages the preview under the workspace "preview/" folder, copying from the game folder.
    // CalleraMain.as and MyAssets.as are written on every call. Preloader.as is written when its
    // flag is set, when building for publish (doPreview false), or when the file is missing.
    // MyScripts.as is written when the behaviors flag is set or the file is missing. Any exception
    // is logged, which can leave a partly staged folder.
    public void doFlashPrep(int sceneID, boolean doPreview)
    {
    	PREVIEW_ROOT = Session.instance().getWorkspaceDir() + Locations.getFolderPrefix() + "preview/";		
		String TEST_ROOT = Locations.getGameLocation(G.getGame());
    	
		new File(PREVIEW_ROOT).mkdirs();
		new File(PREVIEW_ROOT + "scripts/").mkdirs();
		new File(PREVIEW_ROOT + "game/").mkdirs();
		new File(PREVIEW_ROOT + "game/resources/").mkdirs();
		new File(PREVIEW_ROOT + "game/scenes/").mkdirs();
		
        //writes "CalleraMain.as", "Preloader.as", "MyAssets.as", "MyScripts.as" to the preview scripts folder
        try
        {
	        //always regenerate the launch file... 
	        //it keeps track of certain states...
        	String loaderFile = FlashFileGenerator.createLaunchFile(G.getGame(), sceneID, doPreview);
	        FileUtil.writeStringToFile(PREVIEW_ROOT + "scripts/CalleraMain.as", loaderFile);
	        
	        // Example: a second preview with the flag cleared and Preloader.as present reuses the
	        // file; a publish build always rewrites it. The flag is cleared whenever the file is
	        // written.
	        if(updatedPreloader || !doPreview || !new File(PREVIEW_ROOT + "scripts/Preloader.as").exists())
	        {
	        	updatedPreloader = false;
	        	
	        	//Only do local load/save if published...for previews, always remote.
	        	String preloaderFile = FlashFileGenerator.createPreloaderFile(G.getGame(), !doPreview);
	        	FileUtil.writeStringToFile(PREVIEW_ROOT + "scripts/Preloader.as", preloaderFile);
	        }
	        
	        String assetsFile = FlashFileGenerator.createMyAssetsFile(G.getGame(), doPreview);	        
	        FileUtil.writeStringToFile(PREVIEW_ROOT + "scripts/MyAssets.as", assetsFile);	        
	        
			// updatedBehaviors starts true, so the first staging in a session writes MyScripts.as;
			// updatedBehaviors() raises the flag again.
			if(updatedBehaviors || !new File(PREVIEW_ROOT + "scripts/MyScripts.as").exists())
	    	{
				 updatedBehaviors = false;			
			     String scriptsFile = FlashFileGenerator.createMyScriptsFile(G.getGame());	        
			     FileUtil.writeStringToFile(PREVIEW_ROOT + "scripts/MyScripts.as", scriptsFile);
	    	}
			
			//Copy the game's XML files over
			FileUtil.copy(TEST_ROOT + "/game.xml", PREVIEW_ROOT + "game/game.xml");
    		// Files are renamed while copying: resources/data.xml becomes game/resources.xml and
    		// snippets/list.xml becomes game/behaviors.xml.
    		FileUtil.copy(TEST_ROOT + "/resources/data.xml", PREVIEW_ROOT + "game/resources.xml");
    		FileUtil.copy(TEST_ROOT + "/scenes/scenes.xml", PREVIEW_ROOT + "game/scenes.xml");
    		FileUtil.copy(TEST_ROOT + "/snippets/list.xml", PREVIEW_ROOT + "game/behaviors.xml");
    		
    		try
    		{
	    		// The old preloader image is deleted before copying; a failure here, for example
	    		// when the game has no preloader.png, is logged and staging continues.
	    		new File(PREVIEW_ROOT + "game/preloader.png").delete();
	    		FileUtil.copy(TEST_ROOT + "/preloader.png", PREVIEW_ROOT + "game/preloader.png");
    		}
    		
    		catch(Exception e)
    		{
    			Debug.error(e);
    		}
    		
    		//Copy actual resources for this game over
    		FileUtil.copyDirectory(new File(TEST_ROOT + "/snippets/"), new File(PREVIEW_ROOT + "scripts/"));
    		// Copying whole folders brings data.xml and scenes.xml into the subfolders again; they
    		// were already copied to the top of game/, so the deletes below remove these copies.
    		FileUtil.copyDirectory(new File(TEST_ROOT + "/resources/"), new File(PREVIEW_ROOT + "game/resources/"));
    		FileUtil.copyDirectory(new File(TEST_ROOT + "/scenes/"), new File(PREVIEW_ROOT + "game/scenes/"));
    		
    		//remove the no-longer-needed XML files.
    		new File(PREVIEW_ROOT + "game/resources/data.xml").delete();
    		new File(PREVIEW_ROOT + "game/scenes/scenes.xml").delete();
    		
    		//remove the no longer needed XML files
    		new File(PREVIEW_ROOT + "game/resources/data.xml").delete();
    		new File(PREVIEW_ROOT + "game/scenes/scenes.xml").delete();
    		
    		//remove all scene PNG (which is just a scene preview that only editable resource files have)
    		for(File f : new File(PREVIEW_ROOT + "game/scenes/").listFiles())
    		{
    			if(f.getName().endsWith(".png"))
    			{
    				f.delete();
    			}
    		}
    		
    		//remove all non-as files from the AS scripts
    		for(File f : new File(PREVIEW_ROOT + "scripts/").listFiles())
    		{
    			if(!f.getName().endsWith(".as"))
    			{
    				f.delete();
    			}
    		}
    		
    		//remove all scene PNG (which is just a scene preview that only editable resource files have)
    		for(File f : new File(PREVIEW_ROOT + "game/scenes/").listFiles())
    		{
    			if(f.getName().endsWith(".png"))
    			{
    				f.delete();
    			}
    		}
    		
    		//remove all non-as files from the AS scripts
    		for(File f : new File(PREVIEW_ROOT + "scripts/").listFiles())
    		{
    			if(!f.getName().endsWith(".as"))
    			{
    				f.delete();
    			}
    		}    		
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
    }
    
    // Clears snippet errors, notes the start time for the SWF task, and deletes the existing SWF
    // so an old build cannot be mistaken for the new one, then stages the files. After that there
    // are three outcomes: the project upload when exportToProject is set, an inline SWF build when
    // blockCall is set, or a build queued on the task manager.
    public void doFlashPreview(final boolean compiled, int sceneID, final boolean doPreview, final boolean localPublish, final boolean attachGame, int gameID, boolean forcePreviewInBrowser, final boolean exportToProject, final boolean blockCall, final Runnable swfCallback)
    {
    	SW.get().getWorkspace().clearSnippetErrors();
    	
		final long currTime = System.currentTimeMillis();
        
        new File(Locations.getFlashSWFLocation()).delete();
        
        doFlashPrep(sceneID, doPreview);

        Debug.log("doFlashPreview: blockCall: " + blockCall);
        
        // Exporting to a project requires the iOS subscription; without it the upsell is shown and
        // the progress display hidden. With a swfCallback present, the method returns right after
        // staging and nothing is uploaded.
        if(exportToProject)
        {
        	if(!Session.instance().isIOSSubscriber())
        	{
        		SW.get().getApp().showiOSProUpsell();
        		
        		SwingUtilities.invokeLater(
        			new Runnable(){
        				public void run()
        				{
        					SW.get().getApp().getTaskManager().hideProgress();
        				}
        			}
        		);
        		
            	return;
        	}
        	
            if(swfCallback != null)
            {
            	return;
            }
            
        	String previewRoot = Session.instance().getWorkspaceDir() + Locations.getFolderPrefix() + "preview/";
        	final String ziploc = Session.instance().getWorkspaceDir()+Locations.getFolderPrefix()+"Game.zip";

        	File app = new File(previewRoot);
        	// Zips the whole staged preview folder into Game.zip in the workspace folder; that
        	// file is the upload payload.
        	FileUtil.createZIPFile(new File(ziploc).getAbsolutePath(), app.getAbsolutePath(), app.list(), true);

        	final UploadDialog dg = new UploadDialog("Uploading Game...");
        	dg.setVisible(true);

        	final HttpClient client = new HttpClient();
        	
        	ProxyPage.configureToUseProxy(client);

        	// The endpoint comes from the url.build.swf session setting, falling back to a
        	// built-in default.
        	final PostMethod filePost = new PostMethod("" + Session.instance().getOrDefault("url.build.swf", "https://build.studio.example/index.php/build/swf/"));
        	
        	// Carries the failure from the upload runnable to the completion runnable; it is final
        	// so both anonymous classes can capture it.
        	final AtomicBoolean failed = new AtomicBoolean(false);

        	BaseExtension.doLongTask(new Runnable() {

        		@Override
        		public void run() {
        			try
        			{
        				// The request carries the stored credentials, the game name, the session's
        				// build number and the zip file.
        				Part[] parts = {
        						new StringPart("username", Session.instance().getUsername()),
        						new StringPart("password", Session.instance().getPassword()),
        						new StringPart("gameName", G.getGame().getName()),
        						new StringPart("versionID", "" + Session.instance().get("build")),
        						new FilePart("game", new File(ziploc))
        				};

        				long totalSize = new File(ziploc).length();
        				// The total is in kilobytes plus 32. The cast applies before the division,
        				// so 2,048,000 bytes gives 2,048,000 / 1024 + 32 = 2032.
        				dg.setTotalSize((int)totalSize/1024+32);
        				dg.updateFile(G.getGame().getName());
        				 
        				MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());
        				// The counting wrapper reports bytes sent to the upload dialog.
        				filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));

        				client.setConnectionTimeout(5000);
        				// Connection attempts time out after 5000 ms; any status other than 200 is
        				// thrown so it lands in the same catch block as a network error.
        				int status = client.executeMethod(filePost);
        				
        				if(status != HttpStatus.SC_OK)
        				{
        					throw new Exception("Upload returned status " + status);
        				}

        			}

        			catch (Exception ex)
        			{
        				// On failure the zip is deleted, an error is shown, the dialog is hidden,
        				// and the flag tells the completion runnable to stop.
        				failed.set(true);
        				new File(ziploc).delete();
        				new MessageDialog("Error", "Could not upload game.", "The server may be down, or your connection was reset. Try again later.");
        				Debug.error(ex);
        				dg.setVisible(false);
        			}
        		}
        	}, new Runnable()
        	{

				@Override
				public void run() 
				{
                    // The zip is removed in both outcomes; on failure it is already gone, and
                    // delete then just returns false.
                    new File(ziploc).delete();
                    
                    if(failed.get())
                    {
                        return;
                    }
                    
        			// The success text includes the session's version value, and the server reply
        			// is only logged.
        			new MessageDialog("Success", "We've received your game.", "You will receive an e-mail when your game is built. We'll build it against " + Session.instance().get("version") + ".");
        			dg.setVisible(false);
        			
        			try
        			{
        				String serverResponse = filePost.getResponseBodyAsString();
        				Debug.log(serverResponse);
        			}
        			
        			catch(Exception e)
        			{
        				Debug.error(e);
        			}
				}        		
        	});
        	
    		// Queued right after doLongTask returns, so the progress display is hidden no matter
    		// how the upload ends.
    		SwingUtilities.invokeLater(
    			new Runnable(){
    				public void run()
    				{
    					SW.get().getApp().getTaskManager().hideProgress();
    				}
    			}
    		);
        	
        	return;
        }
        
        // blockCall runs the SWF task's doInBackground on the current thread, so generation is
        // finished when this method returns. attachGame passes the game id, and the default path
        // passes false and -1.
        if(blockCall)
        {
        	new GenerateSWFTask(currTime, doPreview, localPublish, true, gameID, forcePreviewInBrowser).doInBackground();
        }
        
        else if(attachGame)
        {
        	taskManager.run(new GenerateSWFTask(currTime, doPreview, localPublish, true, gameID, forcePreviewInBrowser));	
        }
        
        else
        {
        	taskManager.run(new GenerateSWFTask(currTime, doPreview, localPublish, false, -1, forcePreviewInBrowser));	
        }
    }
    
    //--------------------------------------------------------------------
    
    public void exportToAIR()
	{	
	 	AIRWriter.exportToAIR();
    }
    
    
    //*********************************************************************
    
    /**
     * Returns the ForgeCenter, showing it first if it doesn't exist yet.
     */
    public ForgeCenter getForgeCenter()
    {
    	// The forge center is created lazily; showForgeCenter(false) also adds its tab and makes
    	// it active.
    	if(forgeCenter == null)
    		showForgeCenter(false);
    	
    	return forgeCenter;
    }
    
    /**
     * Display the ForgeCenter. If it's already open, bring it to the 
     * forefront.
     */
    public void showForgeCenter(boolean startAtHome)
    {
    	openedForge = true;

    	Workspace w = sw.getWorkspace();
    	
    	// A new ForgeCenter is made only when the field is null; if the object survived but its
    	// tab was closed, the same object is added back as a closable tab. Either way the tab is
    	// activated after.
    	if(forgeCenter == null || !w.isDocumentOpened(lang.get("forgecenter.title")))
		{
			if(forgeCenter == null)
				forgeCenter = new ForgeCenter(startAtHome);
			
			w.addNormalTab(forgeCenter, lang.get("forgecenter.title"), -1);
		}
    	
    	w.setActiveDocument(lang.get("forgecenter.title"));
    }
    
    /**
     * Force the ForgeCenter to close... Big deal. Be careful.
     */
    public void forceForgeCenterToClose()
    {
    	// Does nothing when no forge center exists.
    	if(forgeCenter != null)
    	{
    		Workspace w = sw.getWorkspace();
    		forgeCenter.setVisible(false);
    		// The field is cleared before the tab is closed. The tab is made closable first, since
    		// it may have been added as uncloseable; it may be gone already (closeGame closes all
    		// closable tabs before it gets here).
    		forgeCenter = null;
    		if(w.isDocumentOpened(lang.get("forgecenter.title")))
    			w.getDocument(lang.get("forgecenter.title")).setClosable(true);
    		w.closeSingleDocument(lang.get("forgecenter.title"));
    	}
    }
    
    /**
     * Closes the ForgeCenter and opens a new one at the page that was
     * showing before.
     */
    public void forceForgeCenterToRefresh()
    {
    	if(forgeCenter != null)
    	{
    		// The current URL is read before closing, because closing nulls the field. A fresh
    		// center is then added as a tab and sent back to that page; the tab is not activated
    		// here.
    		String URL = forgeCenter.getCurrentURL();
    		forceForgeCenterToClose();
    		forgeCenter = new ForgeCenter(false);
    		sw.getWorkspace().addNormalTab(forgeCenter, lang.get("forgecenter.title"), -1);
    		forgeCenter.switchToPage(URL);
    	}
    }    
    
    //*********************************************************************
    
    /**
     * Displays the Game Center.
     */
    public void showGameCenter()
	{
    	Workspace w = sw.getWorkspace();
    	
    	// A brand-new GameCenter replaces the field whenever the field is null or its tab is gone,
    	// and is added as an uncloseable first tab. Each time that happens the sandbox build code
    	// and the temp game folder are deleted.
    	if(gameCenter == null || !w.isDocumentOpened(lang.get("gamecenter.title")))
		{
			gameCenter = new GameCenter();
			w.addUncloseableTab(gameCenter, lang.get("gamecenter.title"), 0);
	    	
			//TODO: Move this to a better location. 
			//Make sure all sandbox data is cleared out whenever the user opens up the game
			FileUtil.delete(new File(Locations.getSandboxLocation() + "/build/code/"));
			FileUtil.delete(new File(Locations.getTempGameLocation()));
		}
    	
    	w.setActiveDocument(lang.get("gamecenter.title"));
    }
    
    /**
     * Force the GameCenter to close... Try not to do this unless you're sure
     * things are saved.
     */
    public void forceGameCenterToClose()
    {
    	// Clears the field before closing the tab. The tab was added as uncloseable, so it has to
    	// be made closable first or closeSingleDocument would leave it in place.
    	if(gameCenter != null)
    	{
    		Workspace w = sw.getWorkspace();
    		gameCenter.setVisible(false);
    		gameCenter = null;
    		w.getDocument(lang.get("gamecenter.title")).setClosable(true);
    		w.closeSingleDocument(lang.get("gamecenter.title"));
    	}
    }
    
    //*********************************************************************
    
    /**
     * Recreates the WelcomeCenter.
     * 
     * This should be only called when we're not in a game.
     */
    private void showWelcomeCenter()
    {
    	// The field is replaced on every call, even while a game is open; in that case the new
    	// center is kept but its tab is not added.
    	welcomeCenter = new WelcomeCenter();
    	
		if(G.noGameOpened())
		{
			sw.getWorkspace().addUncloseableTab(welcomeCenter, lang.get("welcome.tabtitle"), 0);
			welcomeCenter.setupFocus();
		}
    }
    
    /**
     * Force the WelcomeCenter to close... Try not to do this unless you're sure
     * things are saved.
     */
    public void forceWelcomeCenterToClose()
    {
    	// Once this runs the field is null, which showNewGameDialog reads as meaning a game is
    	// open.
    	if(welcomeCenter != null)
    	{
    		welcomeCenter.setVisible(false);
    		welcomeCenter = null;
    		sw.getWorkspace().getDocument(lang.get("welcome.tabtitle")).setClosable(true);
    		sw.getWorkspace().closeSingleDocument(lang.get("welcome.tabtitle"));
    	}
    }
    
    //------------------------------------------------
    
    public void refreshWelcomeCenter()
    {
    	// Refreshes both the game list and the kit list, only when a welcome center exists.
    	if(welcomeCenter != null)
    	{
    		welcomeCenter.refreshGameList();
    		welcomeCenter.refreshKitList();
    	}    	
    }
    
    //*********************************************************************

	private void showBrowser()
    {
    }
	
	public void showCallDialog()
	{
		// The call dialog is modal, framed by the usual task manager calls.
		taskManager.preShowDialog(false);
		new CallDialog();
		taskManager.postShowDialog(false);
	}
	
	public void showPrefs()
	{
		taskManager.preShowDialog(false);
		// doTask is called directly on the current thread instead of going through
		// taskManager.run; the preferences dialog comes from a singleton tied to the shell.
		new ShowDialogTask(taskManager){
			public void doTask()
			{
				PreferencesDialog.instance(sw).display();
			}
		}.doTask();
		taskManager.postShowDialog(false);
	}
	
	public void showAbout()
	{
		taskManager.preShowDialog(false);
		// The About screen reuses the splash image shown at launch.
		Splash.displaySplash(Loader.getResource("res/global/splash.png"));
		taskManager.postShowDialog(false);
	}
	
	public void showFeedback()
	{
        // The "signin" session value is unboxed from Boolean. When it is false, authentication
        // starts instead and the feedback dialog does not open on this call.
        boolean signIn = (Boolean) Session.instance().get("signin");
        
        if(!signIn)
        {        	
            taskManager.run(new AuthenticateTask(taskManager, true));
        }
        
        else
        {
        	taskManager.preShowDialog(false);
			new FeedbackDialog(SW.get(), false);
			taskManager.postShowDialog(false);
        }
	}
	
	public void updatedResources()
	{
		updatedResources = true;
	}
	
	// All four flags start true, so the first staging writes everything. doFlashPrep reads and
	// clears updatedBehaviors and updatedPreloader; the public setters raise them again when the
	// underlying data changes.
	private boolean updatedResources = true;
	private boolean updatedBehaviors = true;
	private boolean updatedGameSettings = true;
	private boolean updatedPreloader = true;
	
	public void updatedBehaviors()
	{
		updatedBehaviors = true;
	}
	
	public void updatedGameSettings()
	{
		updatedGameSettings = true;
	}
	
	public void updatedPreloader()
	{
		updatedPreloader = true;
	}
	
    // Starts a new instance with a platform-specific command whose path is relative to the working
    // directory, deletes the temp folder, then exits. If exec throws, the error is logged and the
    // current process keeps running.
    public static void restart()
	{
    	try
    	{
			if(Util.isMacOSX())
			{
				Runtime.getRuntime().exec("open Callera.app");
			}

			else if(Util.isWindows())
			{
				Runtime.getRuntime().exec("Callera.exe");
			}

			else
			{
				Runtime.getRuntime().exec("java -jar ./sw.jar");
			}
			
			Debug.log("Destroying Temporary Sandbox.");
			FileUtil.delete(new File(Session.instance().getTempPath()));
			
			System.exit(0);
    	}

    	catch(Exception e)
    	{
    		Debug.error(e);
    	}
	}
    
    // Shows an 800x560 image dialog loaded from resources, with a preference key and a page
    // address. Any failure, such as a missing image, is swallowed without logging.
    public static void showWhatsNew()
	{
		try
		{
	    	new GenericImageDialog(
	    		"", 
	    		FileUtil.readFully(Loader.getResourceAsStream("res/global/20-upsell.png")), 
	    		800, 560, 
	    		new Color(80, 80, 80), 
	    		"once.upsell.20", 
	    		"http://www.studio.example/app/whatsnew/", 
	    		false
	    	);
		}
		
		catch(Exception e)
		{}
	}
    
    // Same image dialog at 480x380 with its own key and the last argument true; failures are
    // swallowed.
    public void showCalleraProUpsell()
	{
		try
		{
	    	new GenericImageDialog(
	    		"", 
	    		FileUtil.readFully(Loader.getResourceAsStream("res/global/callera-pro-upsell.png")), 
	    		480, 380, 
	    		new Color(80, 80, 80), 
	    		"once.upsell.pro", 
	    		"http://www.studio.example/app/pricing/", 
	    		true
	    	);
		}
		
		catch(Exception e)
		{}
	}

    // Identical in form to the pro upsell, differing only in the image and the preference key.
    public void showiOSProUpsell()
	{
		try
		{
	    	new GenericImageDialog(
	    		"", 
	    		FileUtil.readFully(Loader.getResourceAsStream("res/global/ios-pro-upsell.png")), 
	    		480, 380, 
	    		new Color(80, 80, 80), 
	    		"once.upsell.ios", 
	    		"http://www.studio.example/app/pricing/", 
	    		true
	    	);
		}
		
		catch(Exception e)
		{}
	}
    
    //----------------------------------------------------
    
    
    public static boolean buggedAboutIOS = false;
}
