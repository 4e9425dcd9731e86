/*
 * A lazily built singleton map of application settings. The first call to instance() puts
 * defaults, moves an old Windows prefs file, reads the global prefs, per-workspace prefs and auths
 * files, then applies proxy settings, makes a temp folder and forces release values. The map
 * itself holds per-workspace keys, while globalMap holds only the workspace location and two
 * migration flags, which go to a separate global prefs file. Getters turn stored Objects into
 * their string form before parsing; fetchInt and fetchBool fall back to defaults. save() writes
 * both files, and setWorkspaceDir copies workspace folders on a background worker before switching
 * globalMap to the new location.
 */
package callera.sw;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import callera.core.lib.G;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.prefs.PreferencesDialog;
import callera.sw.util.Checksum;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * Central location for global settings. The settings are based on the last
 * session the user used, and the "Preferences" dialog will modify these
 * settings.
 */
@SuppressWarnings("serial")
public final class Session extends HashMap<String, Object>
{
    /**
     * Set only by instance(). writeAuthFile, writeGlobalPrefsFile and save read this field
     * directly, so they need instance() to have assigned it first.
     */
    private static Session instance = null;
    public static boolean DEV_MODE = false;
    /**
     * Evaluated once when the class loads, against a path relative to the process working
     * directory.
     */
    public static boolean NEW_ENGINE = new File("plaf/haxe/").exists();
    
    public static final String BUILD_NUMBER = "501";
    public static final String VERSION_NUMBER = "2.1.0";
    
    public static final boolean IS_MAC_STORE = false;
    
    public static final String FLASH_ENGINE_CHECKSUM = "365606c6b03e746cafc5187ca9684fbd";
    /**
     * hasRightEngineSWC compares the MD5 of the engine file with this value; FLASH_ENGINE_CHECKSUM
     * above is not read in this class.
     */
    public static final String FLASH_ENGINE_CHECKSUM_PRO = "09e92cd42a8c65aa15d28c313fd0ad52";
    
    /**
     * Keys under which values are stored in this map or in globalMap; only GLOBAL_WORKDIR,
     * NEW_WORKDIR_STYLE and NEW_EXT_STYLE are written to the global prefs file.
     */
    public static final String GLOBAL_EULA = "global.minimized";
    public static final String GLOBAL_EULA_TIME = "global.time";
    public static final String GLOBAL_EULA_SUBMITTED = "global.iconified";
    public static final String GLOBAL_WORKDIR = "global.workdir";
    public static final String NEW_WORKDIR_STYLE = "global.workdir.style";
    public static final String NEW_EXT_STYLE = "global.extension.style";
    public static final String GLOBAL_PREFS = "global.prefs";
    public static final String GLOBAL_LOCALE = "global.locale";
    public static final String GLOBAL_GAMEDIR = "global.gamedir";
    public static final String GLOBAL_PUBDIR = "global.pubdir";
    public static final String GLOBAL_LIBRARY = "global.library";
    public static final String PREFS_AUTOSAVE = "prefs.autosave";
    public static final String PREFS_AUTOUPDATE = "prefs.autoupdate";
    public static final String PREFS_AUTH = "prefs.auth";
    public static final String PREFS_DESIGNER_HELP = "prefs.design.help";
    public static final String USERNAME = "global.user";
    public static final String PASSWORD = "global.password";
    public static final String USERGROUP = "global.group";
    public static final String BUILD = "build";
    public static final String VERSION = "version";
    public static final String DEBUG = "debug";
    public static final String PROJECT = "project";
    public static final String URL_API = "url.api";
    public static final String URL_WIKI = "url.wiki";
    public static final String URL_FAQ = "url.faqs";
    public static final String URL_ANNOTATION = "url.annotation";
    public static final String URL_PUBLISH = "url.publish";
    public static final String URL_UPDATE = "url.update";
    public static final String URL_BASE = "url.base";
    public static final String URL_FORGE = "url.stencylforge";
    public static final String URL_FORGE_STATIC = "url.stencylforge.static";
    public static final String URL_LANG = "url.lang";
    public static final String SIGN_IN = "signin";
    public static final String APP_WIDTH = "global.width";
    public static final String APP_HEIGHT = "global.height";
    public static final String APP_MAX = "global.maximized";
    public static final String APP_TOOLBAR = "global.toolbar";
    public static final String SHOW_WELCOME = "welcome.show";
    public static final String RELOAD_FIRST_TIME = "once.reloaddoc";
    public static final String WELCOME_FIRST_TIME = "once.welcome";
    public static final String DESIGN_FIRST_TIME = "once.design";
    public static final String CRASH_COURSE_START = "once.cc.start";
    public static final String CRASH_COURSE_FINISH = "once.cc.finish";
    public static final String ONCE_IOS_DEVICE = "once.ios.device";
    public static final String ONCE_LEGEND = "once.dm.legend";
    public static final String ONCE_IOS_UPSELL = "once.upsell.ios";
    public static final String ONCE_PRO_UPSELL = "once.upsell.pro";
    public static final String ONCE_CALLERA2_UPSELL = "once.upsell.20";
    /**
     * Holds the same key string as WELCOME_FIRST_TIME, so both constants address one entry, and
     * whichever was put last decides its value (true after the defaults below).
     */
    public static final String ONCE_WELCOME = "once.welcome";
   
    public static final String ENABLE_EFFECTS = "perf.effects";
    public static final String ENABLE_TINTING = "perf.tint";
    public static final String PREVIEW_BROWSER = "preview.browser";
    public static final String TAB_LAYOUT = "ui.tab.layout";
    public static final String IMAGE_EDITOR = "ext.imageeditor";
    public static final String IMAGE_EDITOR_PATH = "ext.imageeditor.path";
    public static final String SOUND_EDITOR = "ext.soundeditor";
    public static final String CODE_EDITOR = "ext.codeeditor";
    public static final String CODE_EDITOR_PATH = "ext.codeeditor.path";
    public static final String PROXY_HOST = "proxy.host";
    public static final String PROXY_PORT = "proxy.port";
    public static final String PROXY_AUTH_USERNAME = "proxy.username";
    public static final String PROXY_AUTH_PASSWORD = "proxy.password";
    
    //For iOS
    public static final String IOS_CERT = "ios.certificate";
    public static final String IOS_PROVISION = "ios.provision";
    public static final String IOS_PROVISION_ADHOC = "ios.provision.adhoc";
    public static final String IOS_PASSWORD = "ios.password";
    public static final String MAC_ADDRESSES = "ios.macaddresses";
    //used for caching subbing to this ability
    public static final String IOS_CACHE = "ios.cache";
    public static final String FLASH_CACHE = "flash.player.cache";
    
    //For backend communication.
    public static final String CONNECTION_TIMEOUT = "net.timeout";
    public static final String STENCYLTALK_ENABLED = "talk.enabled";

    public static final String SIMPLE_PALETTE = "prefs.designmode.simplepalette";
    
    public static final String CALLERA_TEMP_PATH = "temp.path";
    public static final boolean RTL = false;
   
    /**
     * True while the setWorkspaceDir worker is copying folders; its finally block resets it even
     * when a copy throws.
     */
    public static boolean CHANGING_WORKSPACE = false;
    
    /**
     * Like NEW_ENGINE, fixed at class load from a directory check relative to the working
     * directory.
     */
    public static final boolean ISTENCYL = new File("plaf/ios/").exists();
    
    public static final boolean ISTENCYL_MAC =
        Util.isMacOSXSnowLeopardOrNewer() && new File("plaf/ios/").exists();
    
    /**
     * Separate from the entries of this map: it keeps the workspace location and migration flags.
     * writeGlobalPrefsFile stores it apart from the per-workspace prefs that save() writes.
     */
    private HashMap<String, Object> globalMap = new HashMap<String, Object>();
    
    /**
     * Returns the singleton instance of this object.
     */
    public static Session instance()
    {
        // Construction order matters: defaults first, then files are read into the same maps, then
        // values that must not come from disk are forced. Later calls return the built instance
        // unchanged.
        if (instance == null)
        {
            instance = new Session();

            // These defaults are put before any file is read into the map, so a key present in a
            // loaded file ends up with the file's value.
            instance.put(URL_API,              "http://api.vendor.example/as3/");
            instance.put(URL_WIKI,             "http://wiki.vendor.example/");
            instance.put(URL_FAQ,              "http://www.vendor.example/help/");
            instance.put(URL_ANNOTATION,       "http://www.vendor.example/help/viewArticle/42/");
            instance.put(URL_PUBLISH,          "http://www.vendor.example/");
            instance.put(URL_FORGE,            "http://www.vendor.example/forge");
            instance.put(URL_FORGE_STATIC,     "http://static.vendor.example/forge/");
            instance.put(URL_LANG,             "http://www.vendor-lang.example/language/");
            instance.put(URL_BASE,             "http://www.vendor.example/");
            instance.put(URL_UPDATE,           "http://www.vendor.example/sw/updater/");
            
            instance.put(CONNECTION_TIMEOUT, 8000);
            // getWidth and getHeight parse these with Integer.parseInt, so they return -1 until a
            // loaded or set value replaces it.
            instance.put(APP_WIDTH, -1);
            instance.put(APP_HEIGHT, -1);
            instance.put(APP_MAX, false);
            instance.put(SHOW_WELCOME, true);
            instance.put(APP_TOOLBAR, true);
            instance.put(ENABLE_EFFECTS, false);
            instance.put(ENABLE_TINTING, true);
            instance.put(PREVIEW_BROWSER, true);
            instance.put(TAB_LAYOUT, false);
            instance.put(STENCYLTALK_ENABLED, true);
            instance.put(IMAGE_EDITOR, 0);
            instance.put(IMAGE_EDITOR_PATH, "");
            instance.put(SOUND_EDITOR, "");
            instance.put(CODE_EDITOR, 0);
            instance.put(CODE_EDITOR_PATH, "");
            instance.put(PROXY_HOST, "");
            instance.put(PROXY_PORT, "");
            instance.put(PROXY_AUTH_USERNAME, "");
            instance.put(PROXY_AUTH_PASSWORD, "");
            instance.put(IOS_CERT, "");
            instance.put(IOS_PROVISION, "");
            instance.put(IOS_PROVISION_ADHOC, "");
            instance.put(IOS_PASSWORD, "");
            instance.put(MAC_ADDRESSES, "");
            instance.put(IOS_CACHE, false);
            instance.put(FLASH_CACHE, false);
            instance.put(SIMPLE_PALETTE, false);
            // Because this key is always present, the containsKey(USERNAME) test below is always
            // true, and whether the auths file gets written depends only on PASSWORD.
            instance.put(USERNAME, "a");
            
            instance.put(DEBUG, false);
            instance.put(PREFS_AUTOSAVE, true);
            instance.put(GLOBAL_EULA, true);
            
            instance.put(RELOAD_FIRST_TIME, false);
            instance.put(WELCOME_FIRST_TIME, false);
            instance.put(DESIGN_FIRST_TIME, false);
            instance.put(CRASH_COURSE_START, false);
            instance.put(CRASH_COURSE_FINISH, false);
            instance.put(ONCE_IOS_DEVICE, true);
            instance.put(ONCE_LEGEND, true);
            
            instance.put(ONCE_IOS_UPSELL, true);
            instance.put(ONCE_PRO_UPSELL, true);
            instance.put(ONCE_CALLERA2_UPSELL, true);
            instance.put(ONCE_WELCOME, true);

            // An empty workdir makes getWorkspaceDir return "" until a loaded global prefs file or
            // setWorkspaceDir supplies one.
            instance.getGlobalMap().put(GLOBAL_WORKDIR, "");
            instance.getGlobalMap().put(NEW_WORKDIR_STYLE, true);
            instance.getGlobalMap().put(NEW_EXT_STYLE, true);

            // Any exception from the move is logged and startup goes on with the remaining steps.
            try
            {
                String registryLoc = "SOFTWARE\\Callera\\Preferences";

                if(Util.isWindows64Bit())
                {
                    registryLoc = "SOFTWARE\\Wow6432Node\\Callera\\Preferences";
                }

                if(Util.isWindows())
                {
                    File winPref = new File(Locations.OLD_WIN_GLOBAL_PREFS);
                    if(winPref.exists())
                    {
                        Debug.log("Moving prefs file to new location.");
                        FileUtil.copy(Locations.OLD_WIN_GLOBAL_PREFS, Locations.GLOBAL_PREFS);

                        // The old file is deleted only after the copy is seen on disk, so a failed
                        // copy leaves the old prefs in place for the next start.
                        if(new File(Locations.GLOBAL_PREFS).exists())
                            winPref.delete();
                    }
                }
            }
            catch(Exception ex)
            {
                Debug.error(ex);
            }

            // The global map is filled before the per-workspace prefs are read into the session.
            if(new File(Locations.GLOBAL_PREFS).exists())
            {
                Loader.readLocalDictionary(Locations.GLOBAL_PREFS, instance.getGlobalMap());
            }

            Loader.readLocalDictionary(Locations.getPrefsLocation(), instance);

            // When no auths file exists and credentials were read from prefs, they are written to
            // a new auths file. Otherwise the auths file is read last, so its username and
            // password replace any read from prefs.
            if(!new File(Locations.getAuthsLocation()).exists())
            {
                //Store any user's login data, if any was set, into their new auths file.
                if(instance.containsKey(USERNAME) && instance.containsKey(PASSWORD))
                {
                    writeAuthFile();
                }
            }
            else
            {
                Loader.readLocalDictionary(Locations.getAuthsLocation(), instance);
            }
            
            // Put after loading so saved values of these keys never carry into a new session.
            instance.put(SIGN_IN, false);
            instance.put(PROJECT, "stencylworksBeta");
            
            if(!instance.get(PROXY_AUTH_USERNAME).equals(""))
            {
                // Installs a JVM-wide default Authenticator. Its callback reads the proxy keys
                // each time it is asked, so later changes to them take effect, but it is installed
                // only when a proxy username was present at startup.
                Authenticator.setDefault(new Authenticator()
                    {
                        protected PasswordAuthentication getPasswordAuthentication()
                        {
                            return new PasswordAuthentication("" + instance.get(PROXY_AUTH_USERNAME), ("" + instance.get(PROXY_AUTH_PASSWORD)).toCharArray());
                        }  
                    }
                );
            }
            
            if(!instance.get(PROXY_HOST).equals(""))
            {
                // System properties affect every HTTP connection made through the JDK in this
                // process; an empty host or port leaves the property unset.
                System.setProperty("http.proxyHost", "" + instance.get(PROXY_HOST));
            }
            
            if(!instance.get(PROXY_PORT).equals(""))
            {
                System.setProperty("http.proxyPort", "" + instance.get(PROXY_PORT));
            }
            
            // Temporary sandbox folder, deleted on exit.
            try 
            {
                // createTempFile reserves a unique name as a file. Deleting it and making a
                // directory with the same path turns that name into a folder. File.deleteOnExit
                // removes a directory at normal JVM exit only if it is empty then.
                File tempFolder = File.createTempFile("callera", "");
                tempFolder.delete();
                tempFolder.mkdir();
                tempFolder.deleteOnExit();
                instance.put(CALLERA_TEMP_PATH, tempFolder.getCanonicalPath());
            } 
            catch (Exception e) 
            {
                // On failure CALLERA_TEMP_PATH stays absent, and getTempPath then returns the
                // string "null".
                Debug.log("Could not create temporary sandbox locations.");
                Debug.error(e);
            }
            
            //If extensions aren't stored in their 'new style', migrate them.
            if(instance.getGlobalMap().get(Session.NEW_EXT_STYLE).equals(false))
            {
                // getWorkspaceDir always returns "" or a path ending in a separator, so the
                // concatenation below forms a valid folder path.
                String loc = instance.getWorkspaceDir();

                String oldExts = "plaf/sw/";
                String newExts = loc + Locations.getFolderPrefix(loc) + "extensions/";
                
                Debug.log("Copying extensions to new workspace style");
                
                try
                {
                    FileUtil.copyDirectory(new File(oldExts), new File(newExts));
                    // The flag becomes true only after the copy succeeds, so a failed copy is
                    // tried again on the next start. The flag reaches disk when
                    // writeGlobalPrefsFile runs.
                    instance.getGlobalMap().put(Session.NEW_EXT_STYLE, true);
                }
                catch(Exception e)
                {
                    Debug.error(e);
                }
            }
            
            //Always overwrite these with this release's values
            instance.put(BUILD, BUILD_NUMBER);
            instance.put(VERSION, VERSION_NUMBER);
            // Forced on each start, so the false default in canAutoUpdate applies only if this key
            // is later removed.
            instance.put(PREFS_AUTOUPDATE, true);
            
            // Uses the raw stored value, not the normalized form from getWorkspaceDir. The cast
            // requires GLOBAL_WORKDIR to hold a String.
            System.setProperty("callera.workspace", (String) instance.getGlobalMap().get(Session.GLOBAL_WORKDIR));
            Debug.log("The Callera workspace is: " + System.getProperty("callera.workspace"));
        }

        return instance;
    }

    /**
     * Writes only the username and password taken from the session. The file is created first, and
     * a creation failure is logged without stopping the write attempt.
     */
    public static void writeAuthFile()
    {
        try { new File(Locations.getAuthsLocation()).createNewFile(); } catch (IOException e) { Debug.error(e); }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(USERNAME, instance.getUsername());
        map.put(PASSWORD, instance.getPassword());

        Loader.writeLocalDictionary(Locations.getAuthsLocation(), map);
    }

    public static void writeGlobalPrefsFile()
    {
        // Parent folders are made first so createNewFile does not fail on a fresh install where
        // the prefs folder does not exist yet.
        try { new File(Locations.GLOBAL_PREFS).getParentFile().mkdirs(); new File(Locations.GLOBAL_PREFS).createNewFile(); } catch (IOException e) { Debug.error(e); }

        HashMap<String, Object> map = new HashMap<String, Object>();
        // Saved through getWorkspaceDir, so the stored path is blank or ends in a separator.
        map.put(GLOBAL_WORKDIR, instance.getWorkspaceDir());
        map.put(NEW_WORKDIR_STYLE, instance.getGlobalMap().get(Session.NEW_WORKDIR_STYLE));
        map.put(NEW_EXT_STYLE, instance.getGlobalMap().get(Session.NEW_EXT_STYLE));

        Loader.writeLocalDictionary(Locations.GLOBAL_PREFS, map);
    }
    
    /**
     * Private constructor to prevent the user from creating new instances of
     * this instead of using the singleton instance.
     */
    private Session()
    {

    }
    
    /**
     * Writes the preferences and the global prefs file to disk.
     */
    public void save()
    {
        // Writes every entry of the session, including URLs, build and version, so these are
        // stored along with the user's settings.
        Loader.writeLocalDictionary(Locations.getPrefsLocation(), instance);
        writeGlobalPrefsFile();
    }
    
    public int getBuild()
    {
        // Converts via the string form; throws NumberFormatException if the value is missing or
        // non-numeric. BUILD is forced to BUILD_NUMBER at startup, so this returns 501.
        return Integer.parseInt("" + get(BUILD));
    }
    
    public int getWidth()
    {
        // Throws NumberFormatException on a missing or non-numeric value; the default put by
        // instance() is -1.
        return Integer.parseInt("" + get(APP_WIDTH));
    }
    
    public int getHeight()
    {
        return Integer.parseInt("" + get(APP_HEIGHT));
    }
    
    public boolean isMaximized()
    {
        // Boolean.parseBoolean is case-insensitive and treats anything but "true", including a
        // missing value ("null"), as false.
        return Boolean.parseBoolean("" + get(APP_MAX));
    }

    public String getWorkspaceDir()
    {
        // Normalizes the stored folder. For example, null or "  " becomes "". "C:/ws\/" becomes
        // "C:/ws/" and is written back. "C:/ws" becomes "C:/ws/" but is not written back. "C:\ws\"
        // is returned unchanged.
        String folder = (String) globalMap.get(Session.GLOBAL_WORKDIR);
        if(folder == null || folder.trim().equals(""))
        {
            folder = "";
        }
        else if(folder.endsWith("\\/"))
        {
            folder = folder.substring(0, folder.length() - 2) + "/";
            globalMap.put(Session.GLOBAL_WORKDIR, folder);
        }
        else if(!folder.endsWith("/") && !folder.endsWith("\\"))
        {
            folder += "/";
        }
        
        return folder;
    }

    public void setWorkspaceDir(String location, boolean prompt)
    {
        // A null location is ignored; a blank one is kept blank by the next check.
        if(location == null) return;

        String oldLoc = getWorkspaceDir();

        // For example, "D:/ws" becomes "D:/ws/", while "" stays "", so a blank choice keeps
        // pointing at the relative current folder.
        if(!location.endsWith("/") && !location.endsWith("\\") && !location.trim().equals(""))
        {
            location = location + "/";
        }

        String newLoc = location;

        // Both sides are made absolute so a relative and an absolute spelling of the same folder
        // compare equal and cause the early return.
        File oldFolder = new File(oldLoc).getAbsoluteFile();
        File newFolder = new File(newLoc).getAbsoluteFile();

        // The workspace is not changed while G.getGame() returns a value, or when the target is
        // already the current folder; both cases return without any message.
        if(G.getGame() != null || oldFolder.equals(newFolder))
            return;

        // Can't move into one of the workspace's subfolders
        File games = new File (oldLoc + Locations.getFolderPrefix(oldLoc) + "games/").getAbsoluteFile();
        File prefs = new File (oldLoc + Locations.getFolderPrefix(oldLoc) + "prefs/").getAbsoluteFile();
        File exts = new File (oldLoc + Locations.getFolderPrefix(oldLoc) + "extensions/").getAbsoluteFile();
        File logs = new File (oldLoc + Locations.getFolderPrefix(oldLoc) + "logs/").getAbsoluteFile();

        // Walks from the new folder up through its parents, stopping at the old workspace or the
        // filesystem root. For example, with the old workspace /ws/, a new folder inside its games
        // folder reaches that games folder on the way up and is rejected. Folders outside the old
        // workspace never match.
        for(File temp = newFolder; temp != null && !temp.equals(oldFolder); temp = temp.getParentFile())
        {
            if(temp.equals(games))
            {
                UI.showErrorPrompt("The selected workspace location is inside your games folder.");
                return;
            }
            else if(temp.equals(prefs))
            {
                UI.showErrorPrompt("The selected workspace location is inside your prefs folder.");
                return;
            }
            else if(temp.equals(logs))
            {
                UI.showErrorPrompt("The selected workspace location is inside your logs folder.");
                return;
            }
            else if(temp.equals(exts))
            {
                UI.showErrorPrompt("The selected workspace location is inside your extensions folder.");
                return;
            }
        }
        
        // Without a prompt, choice stays 0 and everything is copied. -1 cancels the change. Any
        // other answer copies only prefs and creates an empty games folder.
        int choice = 0;
        
        if(prompt)
        {
            choice = UI.showYesNoCancelPrompt("Changing Workspace Folder", "Do you want to copy your games, kits, and logs to the new workspace folder?");
            if(choice == -1)
            {
                return;
            }
        }
        
        // Copied to a final local so the anonymous worker can read it.
        final int result = choice;
        
        // Set before the worker starts, while GLOBAL_WORKDIR keeps the old location until the
        // worker's finally block.
        System.setProperty("callera.workspace", newLoc);
        Debug.log("The Callera workspace is being set to: " + System.getProperty("callera.workspace"));
        
        new CalleraWorker()
        {
            @Override
            public Integer doInBackground()
            {
                CHANGING_WORKSPACE = true;

                String oldGames = oldLoc + Locations.getFolderPrefix(oldLoc) + "games/";
                String oldPrefs = oldLoc + Locations.getFolderPrefix(oldLoc) + "prefs/";
                String oldLogs = oldLoc + Locations.getFolderPrefix(oldLoc) + "logs/";
                String oldExts = oldLoc + Locations.getFolderPrefix(oldLoc) + "extensions/";
                
                String oldBeha = oldLoc + Locations.getFolderPrefix(oldLoc) + "behaviors/";
                
                // Set at the start of the worker, before any copy, so it stays true even if the
                // copies fail.
                globalMap.put(Session.NEW_WORKDIR_STYLE, true);

                String newSWWork = newLoc + Locations.getFolderPrefix(newLoc);
                String newGames = newLoc + Locations.getFolderPrefix(newLoc) + "games/";
                String newPrefs = newLoc + Locations.getFolderPrefix(newLoc) + "prefs/";
                String newLogs = newLoc + Locations.getFolderPrefix(newLoc) + "logs/";
                String newExts = newLoc + Locations.getFolderPrefix(newLoc) + "extensions/";
                
                String newBeha = newLoc + Locations.getFolderPrefix(newLoc) + "behaviors/";

                try
                {
                    // mkdir makes only the last path level and its result is ignored.
                    new File(newSWWork).mkdir();
                    
                    // Progress updates are queued to the Swing event thread while copying stays on
                    // the worker thread, so a message may appear after its copy has begun.
                    SwingUtilities.invokeLater(new Runnable ()
                    {
                        public void run()
                        {
                            SW.get().getApp().getTaskManager().showProgress();
                            SW.get().getApp().getTaskManager().setProgressMessage("Copying preferences...");
                        }
                    });
                    
                    // Prefs are copied whatever the user chose; only the other folders depend on
                    // result.
                    FileUtil.copyDirectory(new File(oldPrefs), new File(newPrefs));
                    
                    if(result == 0)
                    {
                        SwingUtilities.invokeLater(new Runnable ()
                        {
                            public void run()
                            {
                                SW.get().getApp().getTaskManager().showProgress();
                                SW.get().getApp().getTaskManager().setProgressMessage("Copying games and kits...");
                            }
                        });
                        
                        FileUtil.copyDirectory(new File(oldGames), new File(newGames), false);
                        
                        SwingUtilities.invokeLater(new Runnable ()
                        {
                            public void run()
                            {
                                SW.get().getApp().getTaskManager().showProgress();
                                SW.get().getApp().getTaskManager().setProgressMessage("Copying log files...");
                            }
                        });
                        
                        FileUtil.copyDirectory(new File(oldLogs), new File(newLogs));
                        
                        SwingUtilities.invokeLater(new Runnable ()
                        {
                            public void run()
                            {
                                SW.get().getApp().getTaskManager().showProgress();
                                SW.get().getApp().getTaskManager().setProgressMessage("Copying extensions...");
                            }
                        });
                        
                        FileUtil.copyDirectory(new File(oldExts), new File(newExts));
                        
                        SwingUtilities.invokeLater(new Runnable ()
                        {
                            public void run()
                            {
                                SW.get().getApp().getTaskManager().showProgress();
                                SW.get().getApp().getTaskManager().setProgressMessage("Copying behaviors...");
                            }
                        });
                        
                        FileUtil.copyDirectory(new File(oldBeha), new File(newBeha));
                    }
                    else
                    {
                        // Without copying, the new workspace starts with an empty games folder.
                        SwingUtilities.invokeLater(new Runnable ()
                        {
                            public void run()
                            {
                                SW.get().getApp().getTaskManager().setProgressMessage("Creating games folder...");
                            }
                        });
                        new File(newGames).mkdir();
                    }
                }
                catch(Exception e)
                {
                    // Any failure skips the remaining copies, but the finally block still switches
                    // to the new workspace, so a partial copy is possible.
                    Debug.log("Could not copy all folders to new workspace.");
                }
                finally
                {   
                    CHANGING_WORKSPACE = false;
                    
                    // The old workspace may have no games folder to copy (on a first start it has
                    // none), so the games folder is made here in every case.
                    new File(newGames).mkdirs();
                        
                    //THEN set global workdir
                    globalMap.put(Session.GLOBAL_WORKDIR, newLoc);

                    SwingUtilities.invokeLater(new Runnable ()
                    {
                        public void run()
                        {
                            SW.get().getApp().getTaskManager().hideProgress();
                        }
                    });

                    // Called after GLOBAL_WORKDIR holds the new location.
                    Debug.newLogger();
                    // prefs/ may have been copied while the dialog saved boot.txt again, so it is written whole here.
                    save();
                    // Swing views, so they are refreshed on the event thread.
                    SwingUtilities.invokeLater(new Runnable ()
                    {
                        public void run()
                        {
                            // Refreshes both views after save() has written the prefs and global
                            // prefs for the new location.
                            PreferencesDialog.instance(SW.get()).refresh();
                            SW.get().getApp().refreshWelcomeCenter();
                        }
                    });
                    BehaviorWriter.clearInstance();
                }

                // The worker always returns 1, whether or not the copies succeeded.
                return 1;
            }
        }.execute();
    }

    /**
     * Returns the live map, so a caller's changes are visible at once; only the three keys picked
     * in writeGlobalPrefsFile are ever written to disk.
     */
    public HashMap<String, Object> getGlobalMap()
    {
        return globalMap;
    }

    public String getUsername()
    {
        // Returns the string "null" if USERNAME were absent, since the value is turned into a
        // string through concatenation.
        return "" + get(USERNAME);
    }
    
    public int getUsergroup()
    {
        // Throws NumberFormatException when USERGROUP is absent, since no default is put for it;
        // isAdmin and canEditResource pass that exception on.
        return Integer.parseInt("" + get(USERGROUP));
    }
    
    public boolean isAdmin()
    {
        return getUsergroup() == 2;
    }
    
    public boolean canEditResource(String name)
    {
        // The name match ignores case, so "Bob" may edit a resource owned by "bob". Admins, group
        // 2, may edit any resource.
        return getUsername().equalsIgnoreCase(name) || isAdmin();
    }
    
    public int getTimeout()
    {
        // Returns 8000 from the default unless a loaded value replaces it, and 0 if the stored
        // value is not an integer.
        return fetchInt(CONNECTION_TIMEOUT);
    }
    
    public String getJabberUsername()
    {
        // Spaces become underscores, e.g. "my name" becomes "my_name"; other characters are kept
        // as they are.
        return ("" + get(USERNAME)).replace(' ', '_');
    }
      
    public String getPassword()
    {
        return "" + get(PASSWORD);
    }
    
    public String getAPIUrl()
    {
        // Each URL getter returns the stored string, which after startup is either the default
        // above or a value read from the prefs file.
        return "" + get(URL_API);
    }

    public String getWikiUrl()
    {
        return "" + get(URL_WIKI);
    }

    public String getFAQUrl()
    {
        return "" + get(URL_FAQ);
    }
    
    public String getAnnotationUrl()
    {
        return "" + get(URL_ANNOTATION);
    }
    
    public String getPublishUrl()
    {
        return "" + get(URL_PUBLISH);
    } 
    
    public String getUpdateUrl()
    {
        return "" + get(URL_UPDATE);
    } 
    

    public String getForgeUrl()
    {
            return "" + get(URL_FORGE);
    }

    public String getForgeStaticUrl()
    {
            return "" + get(URL_FORGE_STATIC);
    }
    
    public String getBaseUrl()
    {
        return "" + get(URL_BASE);
    }
    
    public String getLanguageUrl()
    {
        return "" + get(URL_LANG);
    }

    public String getProjectName()
    {
        return "" + get(PROJECT);
    }
    
    /**
     * The path of the temporary sandbox folder.
     */
    public String getTempPath()
    {
        // Returns "null" when temp folder creation failed at startup.
        return "" + get(CALLERA_TEMP_PATH);
    }

    public boolean isSignedIn()
    {
        // SIGN_IN is always put as false during instance(), so this stays false until the key is
        // set elsewhere; the true default applies only if the key is removed.
        return fetchBool(SIGN_IN, true);
    }
    
    public boolean showWelcome()
    {
        return Boolean.parseBoolean("" + get(SHOW_WELCOME));
    }
    
    public boolean isDebug()
    {
        return Boolean.parseBoolean("" + get(DEBUG));
    }
    
    public boolean canAuthenticate()
    {
        return fetchBool(PREFS_AUTH, true);
    }
    
    public boolean canAutoUpdate()
    {
        // Returns true after startup, because instance() forces PREFS_AUTOUPDATE on.
        return fetchBool(PREFS_AUTOUPDATE, false);
    }
    
    public boolean canShowDesignerHelp()
    {
        return fetchBool(PREFS_DESIGNER_HELP, true);
    }
    
    public boolean previewFromBrowser()
    {
        return fetchBool(PREVIEW_BROWSER, false);
    }
    
    public boolean fixedWidthTabs()
    {
        return fetchBool(TAB_LAYOUT, false);
    }
    
    public boolean showEULA()
    {
        return fetchBool(GLOBAL_EULA, true);
    }
    
    public boolean sentEULA()
    {
        // GLOBAL_EULA_SUBMITTED has no default, so this reports true until the key is set.
        return fetchBool(GLOBAL_EULA_SUBMITTED, true);
    }
    
    public boolean isTalkEnabled()
    {
        return fetchBool(STENCYLTALK_ENABLED, true);
    }
    
    public boolean isICalleraInstalledNoGame()
    {
        // Depends only on the class-load directory check; the next two methods also require
        // G.getGame() to be a mobile project.
        return ISTENCYL;
    }
    
    public boolean isICalleraInstalled()
    {
        return ISTENCYL && G.getGame() != null && G.getGame().isMobileProject();
    }
    
    public boolean isICalleraMacInstalled()
    {
        return ISTENCYL_MAC && G.getGame() != null && G.getGame().isMobileProject();
    }
    
    public boolean isIOSSubscriber()
    {
        return fetchBool(IOS_CACHE, true);
    }
    
    public boolean isFlashSubscriber()
    {
        return fetchBool(FLASH_CACHE, true);
    }

    public boolean hasRightEngineSWC()
    {
        try
        {
            // The checksum is computed first, so an unreadable file returns true through the catch
            // even for non-subscribers.
            String checksum = Checksum.getMD5Checksum("plaf/flash/engine.swc");
            
            // Non-subscribers always pass. For subscribers the file must match
            // FLASH_ENGINE_CHECKSUM_PRO exactly.
            if(!isFlashSubscriber())
                return true;
            
            return checksum.equals(FLASH_ENGINE_CHECKSUM_PRO);
        }   
        catch(Exception e)
        {
            Debug.log(e);
            return true;
        }
    }

    public static boolean isMacStore()
    {
        return IS_MAC_STORE;
    }
    
    public static boolean isDebugMode()
    {
        return DEV_MODE;
    }
    
    public int fetchInt(String key)
    {
        // Returns 0 both for a missing key and for an unparsable value, e.g. "8000" gives 8000
        // while "abc" or a Boolean true gives 0.
        try
        {
            if(!containsKey(key))
                return 0;
                
            return Integer.parseInt("" + get(key));
        }
        catch(Exception e)
        {
            return 0;
        }
    }
    
    public boolean fetchBool(String key)
    {
        // Public form with false as the default; the private overload lets getters above choose
        // their own default.
        return fetchBool(key, false);
    }
    
    private boolean fetchBool(String key, boolean defaultValue)
    {
        try
        {
            // The default is used only when the key is absent. A present value is parsed, so "yes"
            // or "1" gives false, not the default.
            if(!containsKey(key))
                return defaultValue;
                
            return Boolean.parseBoolean("" + get(key));
        }
        catch(Exception e)
        {
            return defaultValue;
        }
    }
}
