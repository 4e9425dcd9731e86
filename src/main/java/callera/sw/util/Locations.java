/*
 * Works out where the editor keeps its files: relative folder names, per-user paths, paths inside
 * the workspace and paths for build tools. The static block runs once when the class loads. It
 * picks the global prefs file and the default workspace for the host OS, and on Windows it creates
 * that folder. Most getters join the Session's workspace dir, the folder prefix and a relative
 * constant. Some also create the directory before returning it. detectXcode reassigns the three
 * build-tool fields, so code that reads XCODEBUILD or APPLE_DEV_FOLDER sees the /Developer
 * defaults until detectXcode has run.
 */
package callera.sw.util;

import java.io.File;
import java.util.Map;

import callera.core.lib.AbstractResource;
import callera.core.lib.Game;
import callera.core.lib.GameLocations;
import callera.core.lib.Resource;
import callera.sw.Session;
import callera.sw.util.debug.Debug;

public class Locations
{	
	public static final String RES_FOLDER = "res/";
	public static final String RES_GLOBAL_FOLDER = "res/global/";
	
	public static final String FOLDER_PREFIX = "stencylworks/";
	public static final String PREFS_FOLDER = "prefs/";
	public static final String GAMES_FOLDER = "games/";
	public static final String IOS_GAMES_FOLDER = "games-ios/";
	public static final String HX_GAMES_FOLDER = "games-generated/";
	public static final String SCENES_FOLDER = "scenes/";
	public static final String LANG_FOLDER = "lang/";
	public static final String EXTENSIONS_FOLDER = "extensions/";
	public static final String BEHAVIORS_FOLDER = "behaviors/";
	public static final String WEB_FOLDER = "www/";
	
	/**
	 * Hidden per-user folder under the home directory that holds scratch data; cleanTempDirectory
	 * removes this whole tree, scratch folder included.
	 */
	public static final String TEMP_MAIN = System.getProperty("user.home") + "/.stencylworks/";
	public static final String SCRATCH_FOLDER = TEMP_MAIN + "scratch/";
	
	public static final String BEHAVIOR_ICON_DIR = "data/behavior-icons/";
	
	public static final String FLASH_ENGINE = "plaf/flash/engine.swc";
	public static final String IOS_FOLDER = "plaf/ios/";
	
	/**
	 * These are not final, because detectXcode rewrites them. APPLE_DEV_FOLDER and XCODEBUILD are
	 * built from APPLE_PREFIX only once, at class load, so detectXcode has to set all three
	 * together; changing the prefix alone would leave the other two stale.
	 */
	public static String APPLE_PREFIX = "/Developer";
	public static String APPLE_DEV_FOLDER = APPLE_PREFIX + "/Platforms/";
	public static String XCODEBUILD = APPLE_PREFIX + "/usr/bin/xcodebuild";
	public static String IPHONESIM = "iphonesim";
	
	public static final String PREFS = PREFS_FOLDER + "boot.txt";
	public static final String AUTHS = PREFS_FOLDER + "auth.txt";
	public static final String FAVS = PREFS_FOLDER + "favorites.xml";

	public static final String LOCALES = "lang/locales.txt";
	
	public static String DEFAULT_WORKSPACE_LOC = System.getProperty("user.home");
	public static String OLD_WIN_GLOBAL_PREFS = System.getProperty("user.home") + "/CalleraWorks.prefs";
	
	/**
	 * Default used when none of the OS branches below match. Java runs static initializers in
	 * textual order, so the static block after this line overrides it; if the block were moved
	 * above this line, this initializer would overwrite the block's value.
	 */
	public static String GLOBAL_PREFS = System.getProperty("user.home") + "/CalleraWorks.prefs";
	
	static {
	
		// The Vista-or-newer test comes before the general Windows test so that the more specific
		// branch wins when both hold. The folder is created so the prefs file can be written into
		// it later. On Linux only the prefs path changes and DEFAULT_WORKSPACE_LOC stays the home
		// directory.
		if (Util.isWindowsVistaOrNewer()) {
	
			//make sure the folder exists
			File f = new File(System.getenv("USERPROFILE") + "/AppData/Roaming/Callera");
			f.mkdirs();
			
			GLOBAL_PREFS = System.getenv("USERPROFILE") + "/AppData/Roaming/Callera/CalleraWorks.prefs";
			DEFAULT_WORKSPACE_LOC = System.getenv("USERPROFILE") + "/AppData/Roaming/Callera";
			
		}
		
		else if (Util.isWindows()) {
		
			new File(System.getenv("USERPROFILE") + "/Application Data/Callera").mkdirs();
			GLOBAL_PREFS = System.getenv("USERPROFILE") + "/Application Data/Callera/CalleraWorks.prefs";
			DEFAULT_WORKSPACE_LOC = System.getenv("USERPROFILE") + "/Application Data/Callera";

		}

		else if (Util.isLinux()) {
		
			GLOBAL_PREFS = System.getProperty("user.home") + "/.CalleraWorks/CalleraWorks.prefs";
		
		}
		
	}
		
	public static final String CODE_EXT = ".as";
	public static final String DESIGN_EXT = ".design";

	public static final String SPLASH_SPINNER = RES_GLOBAL_FOLDER + "spinner3.gif";
	public static final String PROGRESS_SPINNER =  RES_GLOBAL_FOLDER + "spinner2.gif";
	public static final String SPLASH =  RES_GLOBAL_FOLDER + "splash.png";
	
    /**
     * Runs "xcodebuild -version" twice at most: first with DEVELOPER_DIR set to the bundled
     * developer directory, then with /Developer. A run counts as found when its output is
     * non-empty and does not contain "rror", which matches both "Error" and "error". The first run
     * that passes sets the three fields. If both fail, or an exception is caught, the fields keep
     * their current values. Each run blocks until the process exits.
     */
    public static void detectXcode()
    {        
        String output = "";
        
        try
        {
            ProcessBuilder pb;
            Map<String, String> env;
            Process p;
            StreamGobbler errorGobbler;
            StreamGobbler inputGobbler;

            pb = new ProcessBuilder("xcodebuild", "-version");
            env = pb.environment();
            env.put("DEVELOPER_DIR", "/Applications/Xcode.app/Contents/Developer");
            // Stderr is merged into stdout, so inputGobbler sees every line and the error stream
            // reads as empty.
            pb.redirectErrorStream(true);
            p = pb.start();
            errorGobbler = new StreamGobbler(p.getErrorStream(), "err", true);
            inputGobbler = new StreamGobbler(p.getInputStream(), "out", true);
            errorGobbler.start();
            inputGobbler.start();
            p.waitFor();
            // Waiting for the process is not enough, because the reader thread may still be
            // appending lines; joining it makes the full text visible to getOutput.
            inputGobbler.join();
            
            output = inputGobbler.getOutput();
            Debug.log("export DEVELOPER_DIR=/Applications/Xcode.app/Contents/Developer; xcodebuild -version =====>" + output);
            if(output != null && !output.equals("") && !output.contains("rror"))
            {
                Debug.log("User has Xcode 4.3+ - using the bundled Developer directory.");
                APPLE_PREFIX = "/Applications/Xcode.app/Contents/Developer";
                APPLE_DEV_FOLDER = "/Applications/Xcode.app/Contents/Developer/Platforms/";
                XCODEBUILD = APPLE_PREFIX + "/usr/bin/xcodebuild";
            }
            else
            {
                pb = new ProcessBuilder("xcodebuild", "-version");
                env = pb.environment();
                env.put("DEVELOPER_DIR", "/Developer");
                pb.redirectErrorStream(true);
                p = pb.start();
                errorGobbler = new StreamGobbler(p.getErrorStream(), "err", true);
                inputGobbler = new StreamGobbler(p.getInputStream(), "out", true);
                errorGobbler.start();
                inputGobbler.start();
                p.waitFor();
                inputGobbler.join();
                
                output = inputGobbler.getOutput();
                Debug.log("export DEVELOPER_DIR=/Developer; xcodebuild -version =====>" + output);
                if(output != null && !output.equals("") && !output.contains("rror"))
                {
                    Debug.log("User has Xcode 4.2 or older - using the /Developer directory.");
                    APPLE_PREFIX = "/Developer";
                    APPLE_DEV_FOLDER = APPLE_PREFIX + "/Platforms/";
                    XCODEBUILD = APPLE_PREFIX + "/usr/bin/xcodebuild";
                }
                else
                {
                	Debug.log("User has no xcode at all. Error.");
                }
            }
        }
        
        catch(Exception e)
        {
            Debug.error(e);
        }
    }
	
	public static void cleanTempDirectory()
	{
		FileUtil.delete(new File(TEMP_MAIN));	//delete everything!
	}
	
	/**
	 * The scratch path is fixed under the home folder, so it does not depend on the workspace;
	 * GameLocations.setupFolders runs before it is handed out.
	 */
	public static String getScratchDirectory()
	{
		GameLocations.setupFolders();
		return SCRATCH_FOLDER;
	}
	
	public static String getForgeDirectory()
	{
		// mkdir creates only the last level, so the temp path must already exist. The path string
		// is returned whatever mkdir reports.
		new File(Session.instance().getTempPath() + "/forge/").mkdir();
		return Session.instance().getTempPath() + "/forge/";
	}
	
	public static String getFlashDirectory()
	{
		new File(Session.instance().getWorkspaceDir() + getFolderPrefix() + "preview/").mkdir();
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + "preview/";
	}
	
	public static String getFlashSWFLocation()
	{
		return getFlashDirectory() + "Game.swf";
	}
	
	public static String getChromeLocation()
	{
		return getFlashDirectory() + "webapp.zip";
	}
	
	public static String getAIRLocation()
	{
		// On macOS the AIR output is a ".app" bundle name; on other systems it is a plain "air"
		// entry.
		if(Util.isMacOSX())
		{
			return getFlashDirectory() + "air.app";
		}
		
		else
		{	
			return getFlashDirectory() + "air";
		}
	}
	
	public static String getFolderPrefix()
	{
		return getFolderPrefix(Session.instance().getWorkspaceDir());
	}
	
	/**
	 * A blank or whitespace-only workspace gives "", so paths then start straight at the workspace
	 * string.
	 */
	public static String getFolderPrefix(String ws)
	{
		//no workspace set yet
		if(ws.trim().equals(""))
		{
			return "";
		}
		
		// The setting is read as a string, so a missing key becomes "null" and parses as false. In
		// that case the result is "stencylworks-" (slashes replaced by hyphens), meaning the
		// workspace holds flat "stencylworks-prefs/" style folders. Only a value of "true" (case
		// ignored) gives the nested "stencylworks/".
		if(!Boolean.parseBoolean("" + Session.instance().getGlobalMap().get("global.workdir.style")))
		{
			return FOLDER_PREFIX.replace("/", "-");
		}
		
		return FOLDER_PREFIX;
	}
	
	/**
	 * Paths here are joined by plain concatenation, so the workspace string must end with its own
	 * separator. Example: workspace "/home/u/" with the hyphen style gives
	 * "/home/u/stencylworks-prefs/".
	 */
	public static String getPrefsDirectory()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + PREFS_FOLDER;
	}
	
	public static String getPrefsLocation()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + PREFS;
	}
	
	public static String getExtensionPrefsLocation(String name)
	{
		// Each extension gets its own file named after it; name "foo" gives
		// ".../prefs/foo.eprefs", and the data variant below gives ".../prefs/foo.edata".
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + PREFS_FOLDER + name + ".eprefs";
	}
	
	public static String getExtensionDataLocation(String name)
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + PREFS_FOLDER + name + ".edata";
	}
	
	public static String getAuthsLocation()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + AUTHS;
	}
	
	public static String getFavsLocation()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + FAVS;
	}
	
	public static String getGamesLocation()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + GAMES_FOLDER;
	}
	
	public static String getPreShippedLibraryLocation()
	{
		// This path is relative to the process working directory, not the workspace.
		return "behaviors/";
	}
	
	public static String getUserLibraryLocation()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + BEHAVIORS_FOLDER;
	}
	
	public static String getHTML5Location()
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + WEB_FOLDER;
	}
	
	public static String getIOSProjectDir(Game game)
	{
		// Per-game project folders are keyed by game name and end with a slash, unlike
		// getGameDirectory, which has none.
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + IOS_GAMES_FOLDER + game.getName() + "/";
	}
	
	public static String getHXProjectDir(Game game)
	{
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + HX_GAMES_FOLDER + game.getName() + "/";
	}
	
	public static String getGameDirectory(String gameName)
	{
		// No trailing slash here; getResourceLocation adds "/" itself when building file paths.
		return getGamesLocation() + gameName;
	}

	public static String getGameDirectory(Game game)
	{
		return getGameDirectory(game.getName());
	}
	
	public static String getGameLocation(Game game)
	{
		return getGameDirectory(game);
	}
	
	public static String getExtensionsLocation()
	{
		new File(Session.instance().getWorkspaceDir() + getFolderPrefix() + EXTENSIONS_FOLDER).mkdir();
		return Session.instance().getWorkspaceDir() + getFolderPrefix() + EXTENSIONS_FOLDER;
	}
	
	public static String getFlashGameLocation()
	{
		return getFlashDirectory();
	}

	/* 
	 * Sandbox test games.
	 */
	public static String getTempGameLocation()
	{
		// Each level is created parent-first, because mkdir makes only one level. mkdirs is used
		// first so the sandbox folder is created too if needed.
		new File(getSandboxLocation() + "/test/").mkdirs();
		new File(getSandboxLocation() + "/test/temp/").mkdir();
		new File(getSandboxLocation() + "/test/temp/" + "resources" + "/").mkdir();
		new File(getSandboxLocation() + "/test/temp/scenes/").mkdir();
		return getSandboxLocation() + "/test/temp/";
	}

	/*
	 * Sandbox Location.
	 */
	public static String getSandboxLocation()
	{
		// No trailing slash; callers append "/test/..." themselves.
		return Session.instance().getTempPath() + "/sandbox";	
	}
	
	public static String getUpdaterLocation()
	{
		new File(Session.instance().getTempPath() + "/updater/").mkdir();
		return Session.instance().getTempPath() + "/updater/";
	}
	
	public static String getPreinstalledFontsLocation()
	{
		return "data/fonts/";
	}
	
	/*
	 * For a given resource, gets the location to save it
	 */
	public static String getResourceLocation(Game game, AbstractResource resource, String suffix, boolean saveToMemory, boolean saveAsTemp, boolean saveToForge)
	{
		// The resource's numeric ID, turned into text, becomes the file name.
		return getResourceLocation(game, resource.getID() + "", suffix, saveToMemory, saveAsTemp, saveToForge);
	}
	
	public static String getResourceLocation(Game game, String name, String suffix, boolean saveToMemory, boolean saveAsTemp, boolean saveToForge)
	{
		String folder = "resources";
		String loc = getGameLocation(game);
		
		// The choices are checked in order forge, memory, temp, then the game folder; forge
		// returns at once and skips the "resources" subfolder.
		if(saveToForge)
		{
			return getForgeDirectory() + "/" + name + suffix;
		}
		
		if(saveToMemory)
		{
			loc = GameLocations.getCacheGameLocation();
		}
		
		else if(saveAsTemp)
		{
			loc = getTempGameLocation();
		}
		
		// Example: game "Demo", name "12", suffix ".png" and every flag false gives games location
		// + "Demo/resources/12.png".
		loc += "/" + folder + "/" + name + suffix;
		
		return loc; 
	}	
	
	public static String getSavedResourceLocation(Game game, Resource resource)
	{
		// Returns the game's resources folder with a trailing slash: the same folder
		// getResourceLocation uses in its game-folder case, without a file name.
		String folder = "resources";
		String loc = getGameLocation(game);
		loc += "/" + folder + "/";
		
		return loc; 
	}
}
