/*
 * Checks the update server for newer builds, lets the user accept an upgrade, downloads the needed
 * files into the updater folder and then hands off to a separate patcher process before exiting.
 * update() drives the flow: it fetches and sorts the version list, resolves a per-build base URL,
 * fetches release notes, shows the prompt, gathers a path-to-build map across every pending
 * version and starts a background download. When that worker finishes, callbackDownloadFile()
 * writes the file list, saves the new build to the session and launches patcher.jar. The instance
 * fields carry state from update() into that callback, so they hold meaningful values only within
 * one run.
 */
package callera.sw.updater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.HTML;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.api.APIUtils;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Downloader;
import callera.sw.util.net.Uploader;

public final class Updater
{
    /**
     * Shared by every instance and read for all dialog and progress text.
     */
    public static LanguagePack lang = LanguagePack.get();
    
    private boolean DEBUG = false;
    /**
     * Field initializers run in order, so these read DEBUG after it is set; with DEBUG false both
     * are true, and turning DEBUG on skips the language download and the saving of the new build.
     */
    private boolean updateLanguage = !DEBUG;
    private boolean updateVersion = !DEBUG;    
    
    /**
     * Set in callbackDownloadFile when patcher.jar is among the downloads, which makes it get
     * copied into the working directory before the patcher runs.
     */
    private boolean needToPatchPatcher;
    /**
     * Set when a required build sits below newer releases, which ends update() with the redownload
     * message instead of a download.
     */
    private boolean notTheLatest;
    
    /**
     * Relative file path mapped to the build whose base URL serves it; filled oldest to newest so
     * a later build's entry replaces an earlier one.
     */
    private HashMap<String, Integer> filesToDownload;
    /**
     * Highest pending build chosen by update(), later written to the session and shown in the
     * restart dialog.
     */
    private Version newest;
    private int currentBuild;
    
    /**
     * Base URL of the newest build, used only to locate the release notes.
     */
    private String upgradeBaseURL = "";
    
    /**
     * Resolves name under base and throws IOException when the canonical result is not within the
     * canonical base, so names like "../x" are rejected before anything is written. name is
     * appended to base as text, so base needs a trailing separator; callers use this only for its
     * exception and build the write path themselves.
     */
    private static File fileInside(String base, String name) throws IOException
    {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(base + name).getCanonicalFile();
        
        // Path.startsWith compares whole name elements, so a sibling folder such as "updater2"
        // does not count as inside "updater".
        if(!target.toPath().startsWith(baseDir.toPath()))
        {
            throw new IOException("File lies outside of " + baseDir + ": " + name);
        }
        
        return target;
    }
    
    /**
     * Wraps the failure dialog in the task manager's pre/post calls, the same bracketing used
     * around the other dialogs shown here.
     */
    private void showGenericFail()
    {
    	SW.get().getApp().getTaskManager().preShowDialog(false);
        new MessageDialog
        (
            lang.get("update.fail"),
            "",
            lang.get("update.fail2")
        );
        SW.get().getApp().getTaskManager().postShowDialog(false);
    }
    
    //Called before the Upgrade screen is displayed
    public void update(CalleraWorker task, boolean quiet)
    {
    	// Reset on each run because the callback reads them after the background download ends.
    	needToPatchPatcher = false;
        notTheLatest = false;
        
        Session s = Session.instance();
        
        try
        {        
            task.setMessage(lang.get("update.check"));
            
            ArrayList<Version> versions = fetchVersions();
            
            if(versions == null) //IO Error
            {
                Debug.log("Could not connect to Callera server to check for updates.");
                
                if(!quiet)
                {
                	showGenericFail();
                }
            
                return;
            }
            
            // readVersions returns a single build -1 entry when the server reports that sign-in is
            // needed, so this is checked before sorting and ends the run with the sign-in screen.
            if(versions.size() == 1 && versions.get(0).getBuild() == -1)
            {
                new MessageDialog
                (
                    "",
                    "Sign In to Upgrade Callera",
                    "You must have a Callera account to upgrade Callera"
                );
                
                SW.get().getApp().showSignIn();
                return;
            }
            
            // Sorted by build, highest first, so index 0 is the newest entry and the tail holds
            // the oldest.
            Collections.sort(versions, new VersionComparator());
            
            // With no versions listed, newest takes the current build, so the test below finds
            // nothing newer and returns.
            if(versions.size() == 0)
            {
            	newest = new Version(s.getBuild(), "", 0, 0, 0, false);
            }    
            
            else
            {
            	newest = versions.get(0);
            } 
            
            currentBuild = s.getBuild();
            
            // Equal or older builds end the run; quiet mode returns without the no-update dialog.
            if(newest.getBuild() <= s.getBuild())
            {
            	if(!quiet)
            	{
            		SW.get().getApp().getTaskManager().preShowDialog(false);
            		new MessageDialog
                    (
                        lang.get("update.title"),
                        lang.get("update.noneed"),	
                        lang.get("update.noneed2", new String [] { newest.toString(), "" + newest.getBuild() })
                    );
            		SW.get().getApp().getTaskManager().postShowDialog(false);
            	}
                
                return;
            }
            
            // Resolved before the notes download, which reads upgradeBaseURL.
            upgradeBaseURL = getBaseURLForVersion(newest.getBuild());
            
            // Failures here show the failure dialog but are not rethrown, so the prompt still
            // appears.
            downloadReleaseNotes(newest);
            
            String currName = (String) Session.instance().get("version");
            
            SW.get().getApp().getTaskManager().preShowDialog(false);
            PreDialog dg = new PreDialog(false, currName, newest.getVersion(), currentBuild, newest.getBuild());
            SW.get().getApp().getTaskManager().postShowDialog(false);
                        
            // 0 means the user accepted; any other result ends the run with nothing downloaded.
            int result = dg.getResult();
            
            if(result == 0)
            {        
                if(quiet)
                {
                    SW.get().getApp().getTaskManager().tempUnhideProgress();
                }
                
                // Stops before any download when the working directory cannot be written.
                if(!checkWritability())
                {
                    return;
                }            
                
                //Remove updates before (less than) current.
                for(int i = versions.size() - 1; i >= 0; i--)
                {               
                    // Walks from the oldest end, dropping builds at or below the current one and
                    // stopping at the first newer build; the descending sort makes everything
                    // before it newer too. Example: builds [130,120,110,100] with current 110
                    // leave [130,120].
                    if(versions.get(i).getBuild() <= currentBuild)
                    {
                        versions.remove(i);
                    }
                    
                    else
                    {
                        break;
                    }
                }
                
                //Check for Upgrade Blocks
                for(int i = versions.size() - 1; i >= 0; i--)
                {               
                    if(versions.get(i).getBuild() == currentBuild)
                    {
                        continue;
                    }
                    
                    // The scan runs from oldest to newest; the first required build removes every
                    // newer entry before it in the list and sets notTheLatest. Example: pending
                    // [130,120] with 120 required removes 130; a required build that is itself the
                    // newest changes nothing.
                    if(versions.get(i).isRequired())
                    {                    
                        for(int j = i - 1; j >= 0; j--)
                        {
                        	notTheLatest = true;
                            versions.remove(j);
                        }
                        
                        break;
                    }                    
                }
                
                // This path shows the redownload message, opens the download page, deletes the
                // temporary sandbox and exits the JVM, so nothing is downloaded or patched.
                if(notTheLatest)
                {
                	SW.get().getApp().getTaskManager().preShowDialog(false);
                	
                	new MessageDialog
                	(
                		lang.get("update.redownload.title"),
                		"", 
                		lang.get("update.redownload.desc")
                	);
                	
                	SW.get().getApp().getTaskManager().postShowDialog(false);            			        
                	
        			//Send the user to download the correct version
        			SW.get().getApp().showWebpage("http://downloads.example/get/");
        			
        			Debug.log("Destroying Temporary Sandbox.");
                    FileUtil.delete(new File(Session.instance().getTempPath()));
                    
        			System.exit(0);
                }
                
                // Always the newest remaining pending build; the list cannot be empty here because
                // newest was above currentBuild.
                newest = versions.get(0);
                
                task.setMessage(lang.get("update.gather"));
                filesToDownload = new HashMap<String, Integer>();
                
                //Order from oldest to newest
                for(int i = versions.size() - 1; i >= 0; i--)
                {               
                    // Oldest first, so when a path appears in several builds the newest build's
                    // entry wins.
                    fetchFileListing(versions.get(i), filesToDownload);
                }
                
                Debug.log(filesToDownload.toString());
                
                task.setMessage(lang.get("update.download.lang"));
    
                // Only English modules are fetched here; updateLanguages fetches every listed
                // language.
                if(updateLanguage)
                {
                    downloadLanguages(false);
                }            
                task.setMessage(lang.get("update.download"));            
                
                // Returns at once; the worker downloads off the event thread and its done()
                // continues in callbackDownloadFile.
                downloadFiles(task, filesToDownload.keySet().iterator(), filesToDownload); 
                //continues in callbackDownloadFile()
            }
        }
        
        catch(Exception e)
        {
            // Any exception before the worker starts, such as a parse error or a failed listing,
            // lands here and shows the failure dialog even in quiet mode.
            Debug.error(e);
            Debug.log("Could not connect to Callera server");
            
            showGenericFail();
        }
    }
    
    /**
     * Probes write access by creating and removing a "temp" directory in the working directory; on
     * failure it shows an OS-specific message and returns false. Windows, Mac and Linux each have
     * their own text, and any other system gets no dialog.
     */
    private boolean checkWritability()
    {
        String temp = "temp";
        boolean check = new File(temp).mkdir();
        new File(temp).delete();
        
        if(!check)
        {
            if(Util.isWindows())
            {
                new MessageDialog
                (
                    lang.get("error.write.warn"),	
                    lang.get("error.write.win.msg1"),
                    lang.get("error.write.win.msg2")
                );
            }
            
            else if(Util.isMacOSX())
            {
                new MessageDialog
                (
                    lang.get("error.write.warn"),	
                    lang.get("error.write.mac.msg1"),
                    lang.get("error.write.mac.msg2")
                );
            }
            
            else if(Util.isLinux())
            {
                new MessageDialog
                (
                    lang.get("error.write.warn"),	
                    lang.get("error.write.linux.msg1"),
                    lang.get("error.write.linux.msg2")
                );
            }
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Posts the session credentials, project name and build to the version endpoint and returns
     * the value attribute of the first updateRootUrl child of the response root. Returns an empty
     * string when no such element exists or any step throws, so callers always get a string and
     * never an exception.
     */
    private String getBaseURLForVersion(int build)
    {
        try
        {            
            Uploader u = new Uploader(new URL(Addresses.getBaseURLForVersion()));
            u.addField("username", Session.instance().getUsername());
            u.addField("password", Session.instance().getPassword());
            u.addField("project", Session.instance().getProjectName());
            u.addField("version", "" + build);
            u.sendNow();
            
            String xml = u.getResponse();            
            Debug.debug(xml);
        
            Element root = IO.readXMLFromString(xml);
            NodeList itemList = root.getChildNodes();
            
            for(int i = 0; i < itemList.getLength(); i++)
            {
                if(itemList.item(i) instanceof Element)
                {
                    Element e = (Element) itemList.item(i);        
                    
                    if(e.getTagName().equals("updateRootUrl"))
                    {
                        return e.getAttribute("value");
                    }
                }
            }
            
            return "";
        }
        
        catch(Exception e)
        {
            Debug.error(e);
            return "";
        }
    }
    
    /**
     * Runs from the worker's done() once the download loop has ended. It writes the list of
     * downloaded paths for the patcher, stages patcher.jar, records the new build in the session,
     * shows the restart dialog and launches the patcher in a new JVM, then exits this one whether
     * or not the launch succeeded.
     */
    private void callbackDownloadFile(final CalleraWorker task)
    {
        try
        {
            String loc = Locations.getUpdaterLocation() + "filelist";
            String toWrite = "";
            
            // One relative path per line; patcher.jar is left out of the list and copied directly
            // below instead.
            for(String f : filesToDownload.keySet())
            {
                if(f.equals("patcher.jar"))
                {
                    needToPatchPatcher = true;
                }
                
                else
                {
                    toWrite += (f + "\n");
                }
            }
            
            OutputStream out = new FileOutputStream(loc);	                    
            out.write(toWrite.getBytes());	                
            out.flush();	                
            out.close();
        }
        
        catch(Exception e)
        {
            Debug.log("Error: Could not write out patch file list.");
            Debug.error(e);        
            
            // A failed list write stops here, before the session is updated or the patcher runs.
            showGenericFail();
            return;
        }                            
        
        if(needToPatchPatcher)
        {
            String patcherJar = "patcher.jar";
            File src = new File(Locations.getUpdaterLocation() + "patcher.jar");
            File dest = new File("./patcher.jar");
            
            try
            {
                // Copies the downloaded patcher to ./patcher.jar, the path the launch below uses;
                // a failed copy is logged and the run carries on.
                FileUtil.copy(src, dest);
            }
    
            catch(Exception e)
            {
                Debug.log("Could not patch the patcher. Continuing anyways.");
                Debug.error(e);
            }
        }
        
        task.setMessage(lang.get("update.finalize"));            
        task.hide();	
        
        // Saved before the patcher starts, so the stored build and version already name the new
        // release when it runs.
        if(updateVersion)
        {
            Debug.log("Saving Preferences");
            Session.instance().put("build", newest.getBuild());
            Session.instance().put("version", newest.getVersion());            
            Session.instance().save();            
        }
        
        String top;
        String [] args = {newest.getVersion(), "" + newest.getBuild()};
        
        if(notTheLatest)
        {
            top = HTML.wrap(lang.get("update.restart2", args));
        }
        
        else
        {
            top = HTML.wrap(lang.get("update.restart", args));
        }
        
        SW.get().getApp().getTaskManager().preShowDialog(false);
        new PreDialog(true, top, "", -1, -1);
        SW.get().getApp().getTaskManager().postShowDialog(false);
        
        Debug.log("Running patcher.");
        
        try
        {
            
            //Location of the games folder
            String gameLocArg = " \"" + Locations.getGamesLocation() + "\"";
            
            //Location of the updater temp folder
            String updateLocArg = " \"" + Locations.getUpdaterLocation() + "\"";
            
            //Location of the temp folder
            String tempLocArg = " \"" + Session.instance().getTempPath() + "\"";
            
            // Logs the equivalent command line; the exec calls below pass the three paths as
            // separate array elements rather than one command string.
            Debug.log("java -jar patcher.jar" + gameLocArg + updateLocArg + tempLocArg);
            
            // Windows uses the bundled runtime under ./runtimes; other systems run java from the
            // PATH, and only the last branch spells the jar as ./patcher.jar.
            if(Util.isWindows())
            {
                Runtime.getRuntime().exec(new String[] { "./runtimes/jre-win/bin/java", "-jar", "patcher.jar", gameLocArg.trim(), updateLocArg.trim(), tempLocArg.trim() });
            }
            
            else if(Util.isMacOSX())
            {
                Runtime.getRuntime().exec(new String[] { "java", "-jar", "patcher.jar", gameLocArg.trim(), updateLocArg.trim(), tempLocArg.trim() });
            }
            
            else
            {
                Runtime.getRuntime().exec(new String[] { "java", "-jar", "./patcher.jar", gameLocArg.trim(), updateLocArg.trim(), tempLocArg.trim() });
            }
        }
        
        catch(Exception e)
        {
            Debug.log("Could not run the patcher. Continuing anyways.");
            Debug.error(e);
        }
        
        // Reached after a failed launch too, leaving the downloaded files in the updater folder.
        System.exit(0);
    }
    
    private void downloadFiles(CalleraWorker task, final Iterator<String> toDownload, final HashMap<String, Integer> filesToDownload)
    {                        
        final ProgressDialog dg = new ProgressDialog(lang.get("update.download.dg.title"));
        dg.setVisible(true);

        SwingWorker<Integer,Void> worker = new SwingWorker<Integer,Void>()
        {            
            // Worker fields written in doInBackground and read by the posted runnables; counter is
            // 1-based for the file number shown in the dialog.
            int pct = 0;
            int counter = 1;
            int totalFiles = 1;
            
            public Integer doInBackground()
            {
                totalFiles = filesToDownload.size();
                
                while(toDownload.hasNext())
                {	
                    final String file = toDownload.next();
                    
                    // Each file can come from a different build's root, so the base URL is
                    // resolved per file with its own server request.
                    final String baseURL = getBaseURLForVersion(filesToDownload.get(file));
                    final Downloader d = Downloader.startDownload(Addresses.getIndividualFileURLForUpdate(baseURL, file) + APIUtils.getAuthenticationSuffix());
                                                                                                                                                                                                                                        
                    pct = 0;
                    
                    try
                    {
                        // Waits for the dialog to repaint before the next file starts, then pauses
                        // briefly.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                dg.repaint();
                            }
                        });
                        
                        try
                        {
                            Thread.sleep(50);
                        }
                        
                        catch(Exception e)
                        {
                            Debug.error(e);
                        }
                        
                        Thread.yield();
                    }
                    
                    catch(Exception e)
                    {
                        Debug.error(e);
                    }
                    
                    // file and d are final locals of this iteration, so the runnable shows this
                    // file even if it runs after the loop has moved on.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dg.updateFile(counter, totalFiles, file, d.getSize());
                        } 
                    });
                    
                    //State 2 is done, state 4 is an error
                    while(d.getState() != Downloader.COMPLETE)
                    {
                        // Whole percent, e.g. 0.347 of the bytes gives 34; updates are posted only
                        // when it rises, so one file posts at most about 100.
                        int newpct = (int) Math.floor(100 * d.getPercentDownloaded());
                        
                        if(newpct > pct)
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {   
                                    dg.updateFileSize(d.getBytesRead()/1024, d.getSize()/1024, d.getEstimatedTimeRemaining());
                                    dg.update(100 * d.getPercentDownloaded());
                                }
                            });
                        }
                        
                        pct = newpct;
                        
                        // ERROR shows the failure dialog and leaves the polling loop; otherwise it
                        // polls every 100 ms.
                        if(d.getState() == Downloader.ERROR)
                        {						
                            Debug.log("Download failed: ");
                            showGenericFail();
                            
                            break;
                        }
                        
                        else
                        {                            
                            Thread.yield();
                            
                            try
                            {
                                Thread.sleep(100);
                            }
                            
                            catch(Exception e)
                            {
                                Debug.error(e);
                            }
                        }
                    }

                    counter++;
                    
                    byte[] data = d.getData();
                    
                    try
                    {
                        String loc = Locations.getUpdaterLocation() + file;
                        // Throws for a path that would resolve outside the updater folder, which
                        // skips the write and ends the worker through the catch below.
                        fileInside(Locations.getUpdaterLocation(), file);
                        
                        // Strips the last path segment to get the parent folders, e.g.
                        // "lib/a/x.jar" gives "lib/a/"; a bare name gives "" and mkdirs targets
                        // the updater folder itself.
                        String [] parts = file.split("/");
                        String dirs = file.substring(0, file.length() - parts[parts.length - 1].length());
                        new File(Locations.getUpdaterLocation() + dirs).mkdirs();
                        
                        OutputStream out = new FileOutputStream(loc);	                    
                        out.write(data);	                
                        out.flush();	                
                        out.close();
                    }
                    
                    catch(Exception e)
                    {
                        Debug.log("Download aborted: " + file);
                        Debug.error(e);    
                        
                        showGenericFail();
                        return 0;
                    }
                }
                
                return 0;
            }

            // Runs on the event thread after doInBackground returns, on a full pass or an early
            // return alike.
            public void done()
            {                
                dg.dispose();
                callbackDownloadFile(task);
            }
        };
        
        worker.execute();
    }
    
    /**
     * Fetches through APIUtils and decodes the bytes with the platform default charset.
     */
    private String downloadFileToString(String url) throws Exception
    {                
        return new String(APIUtils.fetchSecuredFile(url));
    }
    
    /**
     * Starts a download with the authentication suffix and polls every 50 ms until it completes;
     * returns its data, or null after showing the failure dialog when the downloader reports
     * ERROR.
     */
    private byte [] downloadFile(String url) throws Exception
    {
        final Downloader download = Downloader.startDownload(url + APIUtils.getAuthenticationSuffix());
        
        //State 2 is done, state 4 is an error
        while(download.getState() != Downloader.COMPLETE)
        {
            if(download.getState() == Downloader.ERROR)
            {		
                Debug.log("Download failed. " + url);
                showGenericFail();
                
                return null;
            }
            
            else
            {
                try
                {
                    Thread.sleep(50);
                }
                
                catch(Exception e)
                {
                    Debug.error(e);
                }
                
                Thread.yield();
            }
        }
        
        return download.getData();
    }
    
    /**
     * Downloads the release notes listed under upgradeBaseURL into the updater's html folder, one
     * file per non-blank line of the listing. A name that would resolve outside that folder stops
     * the loop; any failure is logged and shown as a dialog but not rethrown, so update() goes on
     * to the prompt.
     */
    private void downloadReleaseNotes(Version newestVersion)
    {
        String folderHTML = Locations.getUpdaterLocation() + "html/";
        new File(Locations.getUpdaterLocation()).mkdirs();
        new File(folderHTML).mkdirs();
    
        try
        {
            String fileList = downloadFileToString(Addresses.getNotesFileListing(upgradeBaseURL));			        		            
            Scanner reader = new Scanner(fileList);
            String nextLine = "";
            
            while(reader.hasNextLine())
            {
                nextLine = reader.nextLine();

                //Skip blank lines
                if(nextLine.trim().equals(""))
                {
                	continue;
                } 

                byte [] data = downloadFile(Addresses.getNotesFile(upgradeBaseURL, nextLine));
                
                String loc = folderHTML + nextLine;
                // Checked before opening the stream, so nothing is written outside html/.
                fileInside(folderHTML, nextLine);
                
                new File(folderHTML).mkdirs();
                OutputStream out = new FileOutputStream(loc);	                    
                out.write(data);	                
                out.flush();	                
                out.close();
            }
            
            reader.close();
        }
        
        catch(Exception e)
        {
            Debug.error(e);
            showGenericFail();
        }
    }
    
    /**
     * Downloads language modules into the updater's lang/<code>/ folders and copies each into
     * ./lang/<code>/. With all false only "en" is fetched; otherwise every code in the language
     * list is. Every language is paired with every module name, a failed download or write skips
     * just that file, and only failures fetching the two listings reach the caller.
     */
    private void downloadLanguages(boolean all) throws Exception
    {
        Debug.log("Language List");
        //Get List of Languages by Code (download listing)
        ArrayList<String> languages = readLanguages(all, downloadFileToString(Addresses.LANG_LIST_URL));
        
        Debug.log("Language File List");
        //Get List of all Language Files (download listing)
        ArrayList<String> langFiles = readModules(downloadFileToString(Addresses.LANG_FILES_URL));
        
        Debug.log("Create Language Dirs");
        //Create Directories for Each Language        
        new File(Locations.getUpdaterLocation() + "lang").mkdirs();
        
        for(String l : languages)
        {
            new File(Locations.getUpdaterLocation() + "lang/" + l).mkdirs();
        }
        
        Debug.log("Download Languages");
        //Downloads every module for each language
        for(String lang : languages)
        {
            for(String f : langFiles)
            {
                Debug.log("Downloading... " + Addresses.getLangFileURL(lang, f));
                Downloader d = Downloader.startDownload(Addresses.getLangFileURL(lang, f) + APIUtils.getAuthenticationSuffix());	                
                
                //State 2 is done, state 4 is an error
                while(d.getState() != Downloader.COMPLETE && d.getState() != Downloader.ERROR)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    
                    catch(Exception e)
                    {
                        Debug.error(e);
                    }
                    
                    Thread.yield();
                }
                
                if(d.getState() == Downloader.ERROR)
                {
                    Debug.log("Download failed (or file missing): " + f);
                    continue;
                }
                
                byte[] data = d.getData();
                
                String loc = Locations.getUpdaterLocation() + "lang/" + lang + "/" + f + ".lang";
                
                try
                {
                    // Both the staging path and the final ./lang path are checked, since the
                    // language code and module name both come from server listings.
                    fileInside(Locations.getUpdaterLocation() + "lang/", lang + "/" + f + ".lang");
                    fileInside("./lang/", lang + "/" + f + ".lang");
                    
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(loc));	                    
                    out.write(data);	                
                    out.flush();	                
                    out.close();
                    
                    File src = new File(loc);
                    File dest = new File("./lang/" + lang + "/" + f + ".lang");
                    
                    UpdaterUtil.copy(src, dest);
                }
                
                catch(Exception e)
                {
                    Debug.log("Error in writing out " + loc);
                    Debug.log("May be a language that is not officially supported.");
                }
            }
        }
    }
    
    /**
     * Reads language codes from lines like "de=Deutsch", keeping the text before the first "="
     * ("de"); with all false it returns just "en" and ignores s.
     */
    private ArrayList<String> readLanguages(boolean all, String s)
    {
        ArrayList<String> toReturn = new ArrayList<String>();
        
        if(!all)
        {
            toReturn.add("en");
            return toReturn;
        }
        
        String [] lines = s.split("\n");
        
        for(String str : lines)
        {
            toReturn.add(str.split("=")[0]);
        }
        
        return toReturn;
    }
    
    /**
     * Returns each line of the listing as a module name; String.split drops trailing empty
     * strings, so a final newline adds no empty entry.
     */
    private ArrayList<String> readModules(String s)
    {
        String [] lines = s.split("\n");
        ArrayList<String> toReturn = new ArrayList<String>();
        
        for(String str : lines)
        {
            toReturn.add(str);
        }
        
        return toReturn;
    }
    
    /**
     * Downloads the version XML; a null response gives an empty list, which update() treats as no
     * newer build.
     */
    private ArrayList<Version> fetchVersions() throws Exception
    {   		
        byte[] response = APIUtils.fetchSecuredFile(Addresses.VERSIONS_URL);
        
        if(response == null)
        {
            return new ArrayList<Version>();
        }
        
        return readVersions(new String(response));
    }
    
    /**
     * Builds a Version from each version child of the root, parsing build, day, month and year as
     * ints and required as a boolean; a non-numeric attribute throws NumberFormatException into
     * update()'s catch.
     */
    private ArrayList<Version> readVersions(String xml)
    {
        Debug.debug(xml);
        
        Element root = IO.readXMLFromString(xml);
        ArrayList<Version> versions = new ArrayList<Version>();
        NodeList itemList = root.getChildNodes();
        
        for(int i = 0; i < itemList.getLength(); i++)
        {
            if(itemList.item(i) instanceof Element)
            {
                Element e = (Element) itemList.item(i);        
                
                if(e.getTagName().equals("version"))
                {
                    Version v = new Version
                    (
                        Integer.parseInt(e.getAttribute("build")),
                        e.getAttribute("name"),
                        Integer.parseInt(e.getAttribute("day")),
                        Integer.parseInt(e.getAttribute("month")),
                        Integer.parseInt(e.getAttribute("year")),
                        Boolean.parseBoolean(e.getAttribute("required"))
                    );
                    
                    versions.add(v);
                }
                
                else if(e.getTagName().equals("server"))
                {
                    int status = Integer.parseInt(e.getAttribute("status"));
                    
                    // 601 replaces whatever was read with one build -1 entry, which update()
                    // answers with the sign-in prompt; other statuses are ignored.
                    if(status == 601) //SW Requires Signin
                    {
                        versions.clear();
                        versions.add(new Version(-1, "", 0, 0, 0, false));
                        return versions;
                    }
                }
            }
        }
        
        return versions;
    }
    
    /**
     * Collects the src attribute of each file child of the root in document order; an element
     * without src yields an empty string.
     */
    private ArrayList<String> readFilesToFetch(String xml)
    {
        Element root = IO.readXMLFromString(xml);
        ArrayList<String> files = new ArrayList<String>();
        NodeList itemList = root.getChildNodes();
        
        for(int i = 0; i < itemList.getLength(); i++)
        {
            if(itemList.item(i) instanceof Element)
            {
                Element e = (Element) itemList.item(i);         
                
                if(e.getTagName().equals("file"))
                {
                    files.add(e.getAttribute("src"));
                }
            }
        }
        
        return files;
    }
    
    /**
     * Resolves the build's base URL, reads its file listing and records each path against that
     * build in the shared map; paths failing the containment check are logged and skipped.
     */
    private void fetchFileListing(Version v, HashMap<String, Integer> filesToDownload)
    {        
        final String url = getBaseURLForVersion(v.getBuild());        
        
        byte[] response = APIUtils.fetchSecuredFile(Addresses.getFileListing(url));
        String xml = new String(response);
        Debug.log(xml);
        
        ArrayList<String> versions = readFilesToFetch(xml);
        
        //If multiple versions, always use latest one
        //...IE: overwrite old duplicate filenames with newer ones
        for(String src : versions)
        {
            try
            {
                fileInside(Locations.getUpdaterLocation(), src);
            }
            
            catch(IOException e)
            {
                Debug.log("Skipping file: " + src);
                continue;
            }
            
            // put replaces an earlier build's entry for the same path, so calling this oldest to
            // newest leaves the newest build for each file.
            filesToDownload.put(src, v.getBuild());
        }
    }
    
    /**
     * Starts a new sw.jar process with a platform-specific java command, then deletes the
     * temporary sandbox and exits; a failed launch still reaches the delete and exit after the
     * failure dialog.
     */
    private void restart()
    {
        try
        {	
            Debug.log("Restarting");
    
            if(Util.isMacOSX())
            {
                Runtime.getRuntime().exec("java -jar sw.jar -Xms64m -Xmx1024m");
            }
            
            else if(Util.isWindows())
            {
                Runtime.getRuntime().exec("./runtimes/jre-win/bin/java -jar sw.jar -Xms64m -Xmx1024m");
            }
            
            else
            {
                Runtime.getRuntime().exec("java -jar ./sw.jar -Xms64m -Xmx1024m");
            }
        }
        
        catch(Exception ex)
        {
            Debug.error(ex);
            
            Debug.log("Could not restart Callera.");
            showGenericFail();
        }
        
        Debug.log("Destroying Temporary Sandbox.");
        FileUtil.delete(new File(Session.instance().getTempPath()));
        
        System.exit(0);
    }
    
    /**
     * Downloads every listed language, shows a notice and restarts the application; a failure
     * fetching either listing shows the failure dialog and skips the restart.
     */
    public void updateLanguages(CalleraWorker task)
    {
        try
        {
            task.setMessage(lang.get("update.download.lang"));
            downloadLanguages(true);
            task.hide();
            
            SW.get().getApp().getTaskManager().preShowDialog(false);
            
            new MessageDialog
            (
                lang.get("update.title"),

                "", 
                lang.get("update.lang")
            );
            
            SW.get().getApp().getTaskManager().postShowDialog(false);
            
            restart();
        }
        
        catch(Exception ex)
        {
            Debug.error(ex);
            Debug.log("Could not connect to Callera server");	      
            
            showGenericFail();
        }
    }    
}
