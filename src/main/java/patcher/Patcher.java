/*
 * Applies an update by reading a list of relative paths from a filelist, copying each listed file
 * into the working directory, and extracting copied zip archives. After that it launches the
 * application with a command chosen for the detected platform. main parses up to three folder
 * arguments and calls run up to five times until one pass succeeds, then removes the temporary
 * folder. UnZip refuses any entry whose path would leave its target folder. Platform and
 * Java-version flags are computed once when the class loads, and run reads them through the is...
 * accessors to pick the launch command.
 */
package patcher;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

public class Patcher
{
    /**
     * These flags are assigned once by the static block below and only read afterwards, through
     * the is... accessors.
     */
    private static final boolean IS_MAC_OS_X;
    private static final boolean IS_MAC_OS_X_LEOPARD;
    private static final boolean IS_WINDOWS;
    private static final boolean IS_WINDOWS_XP;
    private static final boolean IS_JAVA_1_4;
    private static final boolean IS_JAVA_1_5;
    private static final boolean IS_JAVA_1_6;
    private static final boolean IS_JAVA_1_7;
    
    static
    {
        // getJavaProperty returns null when a SecurityException blocks the read, so the defaults
        // below make the OS flags false and every Java flag false ("1.0" sorts below "1.4").
        String osName = getJavaProperty("os.name");
        String osVersion = getJavaProperty("os.version");
        String javaVersion = getJavaProperty("java.version");
        if (osName == null) 
            osName = "";
        if (osVersion == null) 
            osVersion = "";
        if (javaVersion == null) 
            javaVersion = "1.0";
        
        IS_MAC_OS_X = osName.equals("Mac OS X");
        IS_MAC_OS_X_LEOPARD = (osName.equals("Mac OS X") && osVersion.compareTo("10.5") >= 0);
        IS_WINDOWS = osName.startsWith("Windows");
        IS_WINDOWS_XP = (osName.startsWith("Windows") && osVersion.compareTo("5.1") >= 0);
        // compareTo compares strings character by character, not numerically:
        // "1.6.0_20".compareTo("1.5") is positive because '6' follows '5' at index 2, so the 1.4,
        // 1.5 and 1.6 flags are true and the 1.7 flag is false.
        IS_JAVA_1_4 = (javaVersion.compareTo("1.4") >= 0);
        IS_JAVA_1_5 = (javaVersion.compareTo("1.5") >= 0);
        IS_JAVA_1_6 = (javaVersion.compareTo("1.6") >= 0);
        IS_JAVA_1_7 = (javaVersion.compareTo("1.7") >= 0);
    }
    
    public static void main(String args[])
    {
        // These defaults survive for any location not yet assigned when the try block below
        // throws.
        String gamesLocation = "games";
        String updaterLocation = "updater";
        String tempLocation = "temp";
        
        //Rejoin arguments that were split on spaces inside single quotes
        try
        {
            // Example: args ["'C:/My", "Games'", "'upd'", "'tmp'"] join to "'C:/My
            // Games''upd''tmp'", because a space is added only after pieces not ending in a quote.
            String allArgs = "";
            for (int i = 0; i < args.length; i++)
            {
                allArgs += args[i];
                if(!(args[i].endsWith("'")))
                {
                    allArgs += " ";
                }
            }
            
            if(allArgs.startsWith("'"))
            {
                int findIndex = -1;
                int startIndex = -1;
                int argIndex = 0;
                
                // Each pass takes one quote pair, so the example yields "C:/My Games", "upd" and
                // "tmp" in args[0..2]; an unmatched quote makes substring throw, and the catch
                // below leaves the defaults.
                while((findIndex = allArgs.indexOf("'", findIndex+1)) != -1)
                {
                    startIndex = findIndex;
                    findIndex = allArgs.indexOf("'", findIndex+1);
                    args[argIndex++] = allArgs.substring(startIndex+1,findIndex);
                }
            }
            
            // With fewer than three arguments the index throws here and the empty catch keeps the
            // defaults for the rest.
            gamesLocation = args[0];
            updaterLocation = args[1];
            tempLocation = args[2];
            
            System.out.println(args[0] + "\n" + args[1] + "\n" + args[2]);
            
            //Deal with quotes (for Windows)
            if(gamesLocation.startsWith("\""))
            {
                // This drops both the first and the last character, assuming the value also ends
                // with a double quote.
                gamesLocation = gamesLocation.substring(1, gamesLocation.length() - 1);
            }
            if(updaterLocation.startsWith("\""))
            {
                updaterLocation = updaterLocation.substring(1, updaterLocation.length() - 1);
            }
            if(tempLocation.startsWith("\""))
            {
                tempLocation = tempLocation.substring(1, tempLocation.length() - 1);
            }
            
        }
        catch(Exception e){}        
        
        // Up to five attempts are made; the exit status is 0 whether one succeeds or all fail.
        for(int i = 0; i < 5; ++i)
        {
            if(run(gamesLocation, updaterLocation))
            {
                // The temporary folder is removed only after a successful run, and the result of
                // delete is ignored.
                delete(new File(tempLocation));
                
                System.exit(0);
            }
            
            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {
                // This is reached only if the sleep is interrupted, and it replaces any error.log
                // already written by run.
                writeStringToFile("error.log",
                        "ERROR:\n" +
                        gamesLocation + "\n" +
                        updaterLocation + "\n" +
                        tempLocation + "\n" +
                        e.getMessage());
                
                e.printStackTrace();
            }
        }
                
        JOptionPane.showMessageDialog
        (
            null,                
            "<html>Callera was unable to apply the update. Please try again.</html>", 
            "Updater", 
            JOptionPane.ERROR_MESSAGE
        );
        
        System.exit(0);
    }
    
    /**
     * Copies the file in 1024-byte chunks, creating the target's parent folders first unless the
     * target name ends with "zip".
     */
    private static void copy(File source, File target)
    throws IOException
    {
        if(!target.getName().endsWith("zip"))
        {
            try
            {
                target.getParentFile().mkdirs();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
    
        byte[] buf = new byte[1024];
        int len;
        while((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        
        in.close();
        out.close();
    }
    
    public static boolean writeStringToFile(String fileName, String s)
    {
        try
        {
            // FileWriter truncates an existing file, so each call keeps only its own message.
            FileWriter fw = new FileWriter(new File(fileName));
            BufferedWriter w = new BufferedWriter(fw);
            
            w.write(s);
            w.flush();
            w.close();
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    private static boolean run(String gamesLocation, String updaterLocation)
    {
        String base = updaterLocation;
        // This fallback folder under the user's home directory is used when no filelist exists in
        // updaterLocation; the path is built by concatenation, so updaterLocation must end with a
        // separator.
        String oldBase = System.getProperty("user.home") + "/.stencylworks/updater/";
        
        boolean usesTempDir = true;
        
        File f = new File(base + "filelist");
        if(f.exists() == false)
        {
            base = oldBase;
            usesTempDir = false;
        }
        
        try
        {
            // Each non-blank line of the filelist is a relative path, read from under base and
            // written to the same relative path under the working directory.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(base + "filelist")));
            String nextLine = "";
        
            while((nextLine = reader.readLine()) != null)
            {
                if(nextLine.trim().equals(""))
                {
                    continue;
                }
                
                File src = new File(base + nextLine);
                File dest = new File(nextLine);
                
                System.err.println("Copying " + src + " to " + dest);
                
                //A failed copy (target locked, disk full) fails the run, so main retries
                try
                {
                    copy(src, dest);
                }
                catch(Exception e)
                {
                    System.err.println("Had trouble doing that.");
                    System.err.println(e);
                    // Returning false here skips the launch and leaves files already copied in
                    // place; the next attempt starts again from the first line.
                    return false;
                }
                
                // Example: "help.zip" removes "./help" and extracts into "help", "plaf.zip"
                // extracts into "plaf", and any other zip extracts into gamesLocation, though
                // "./name" without ".zip" is still removed first.
                if(nextLine.endsWith(".zip"))
                {
                    System.err.println("Unzipping...");
                    
                    //Delete the previously extracted folder of this zip
                    delete(new File("./" + nextLine.substring(0, nextLine.length() - 4)));
                    
                    try
                    {
                        if(nextLine.equals("help.zip"))
                        {
                            // UnZip does all its work in the constructor; the object itself is
                            // discarded.
                            new UnZip("help", "./" + nextLine);
                        }
                        
                        else if(nextLine.equals("plaf.zip"))
                        {
                            (new File("plaf")).mkdir();
                            new UnZip("plaf", "./" + nextLine);
                        }
                        
                        else
                        {
                            new UnZip(gamesLocation, "./" + nextLine);
                        }
                        
                        //Remove the copied zip once extracted
                        delete(dest);
                    }
                    catch(Exception e)
                    {
                        writeStringToFile("error.log", e.getMessage());
                        e.printStackTrace();
                        // An extraction failure fails the whole run and lets main retry from the
                        // start, as a copy failure above does.
                        return false;
                    }
                }
            }
            
            reader.close();
            
            // exec starts the process without waiting for it, so true means the launch command was
            // started, not that the application ran.
            if(isMacOSX())
            {
                Runtime.getRuntime().exec("open Callera.app");
                return true;
            }
            else if(isWindows())
            {
                Runtime.getRuntime().exec("./runtimes/jre-win/bin/java -Xms64m -Xmx1024m -jar sw.jar");
                return true;
            }
            else
            {
                Runtime.getRuntime().exec("java -Xms64m -Xmx1024m -jar ./sw.jar");
                return true;
            }
        }
        catch(Exception e)
        {
            // The stack trace is captured as text so that it can be written into error.log
            // alongside the paths.
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
                    
            // The logged filelist path is built from updaterLocation even when base fell back to
            // the home-directory folder; usesTempDir shows which one was read.
            writeStringToFile("error.log",
                    "ERROR:\n" +
                    "Filelist:" + updaterLocation + "filelist" + "\n" +
                    "Uses Temp Dir? " + usesTempDir + "\n" +
                    gamesLocation + "\n" +
                    updaterLocation + "\n" +
                    e.getMessage() + "\n" +
                    result.toString());
                    
            e.printStackTrace();
            
            return false;
        }
    }
    
	/**
	 * Extracts every entry of one zip file under a target folder and throws IOException on the
	 * first failing or out-of-folder entry, leaving any entries already written.
	 */
	private static class UnZip
	{	
		public final void copyInputStream(InputStream in, OutputStream out) throws IOException
		{
			byte[] buffer = new byte[1024];
			int len;
			
			// read returns -1 only at the end of the stream; both streams are closed afterwards,
			// including the caller's output stream.
			while((len = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, len);
			}
			
			in.close();
			out.close();
		}
		
		/**
		 * The separator-terminated prefix stops sibling folders from matching: with base /x/games,
		 * /x/games2/a fails the prefix "/x/games/", while /x/games/a passes.
		 */
		private static boolean isWithin(File base, File target) throws IOException
		{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		}
		
		public UnZip(String path, String zipPath) throws IOException
		{	  
			try
			{
				ZipFile zipFile = new ZipFile(zipPath);
                Enumeration entries = zipFile.entries();
                    
				while(entries.hasMoreElements())
				{
					ZipEntry entry = (ZipEntry)entries.nextElement();
					String fullPath = path + "/" + entry.getName();
					
					// This check runs before the metadata filters, so even an entry that would be
					// skipped aborts the whole extraction if it points outside path.
					if(!isWithin(new File(path), new File(fullPath)))
					{
						throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
					}
                    
                    //Skip Mac OS X metadata folders
                    if(entry.getName().contains("_MACOSX"))
                    {
                        continue;
                    }
                    
                    else if(entry.isDirectory())
                    {	
                        // Only the last level is created with mkdir, after mkdirs makes the target
                        // root; file entries below create their own parent folders.
                        System.err.println("Extracting directory: " + fullPath);
                        (new File(path)).mkdirs();
                        (new File(fullPath)).mkdir();
                    }
                    
                    else
                    {
                        // ".DS_Store" entries are skipped only here, among the file entries.
                        if(entry.getName().endsWith(".DS_Store"))
                        {
                            continue;
                        }
                        
                        System.err.println("Extracting file: " + fullPath);
                        (new File(fullPath)).getParentFile().mkdirs();
                        copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(fullPath)));
                    }
				}
                    
                zipFile.close();
			}
            
			catch(IOException e)
			{
				e.printStackTrace();
				// The exception is rethrown after printing, so run logs it and returns false to
				// trigger a retry.
				throw e;
			}
		}
	}
    
    /**
     * Returns null instead of throwing when the security manager denies access to the property.
     */
    public static String getJavaProperty(String name)
    {
        try
        {
            return System.getProperty(name);
        }
        catch(SecurityException ex)
        {
            return null;
        }
    }
    
    /**
     * Each accessor returns a flag computed once at class load, so repeated calls never re-read
     * the system properties.
     */
    public static final boolean isJava14orNewer()
    {
        return IS_JAVA_1_4;
    }
    
    public static final boolean isJava15orNewer()
    {
        return IS_JAVA_1_5;
    }
    
    public static final boolean isJava16orNewer()
    {
        return IS_JAVA_1_6;
    }
    
    public static final boolean isJava17orNewer()
    {
        return IS_JAVA_1_7;
    }

    public static final boolean isMacOSX()
    {
        return IS_MAC_OS_X;
    }
    
    public static final boolean isMacOSXLeopardOrNewer()
    {
        return IS_MAC_OS_X_LEOPARD;
    }
    
    public static final boolean isWindows()
    {
        return IS_WINDOWS;
    }

    public static final boolean isWindowsXPorNewer()
    {
        return IS_WINDOWS_XP;
    }
    
    //Recursively deletes a file or directory
    public static boolean delete(File dir)
    {
        // Contents are deleted depth-first before the folder itself, and the method stops at the
        // first child that fails, leaving the rest in place; a missing file returns false because
        // File.delete fails.
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) 
            {
                boolean success = delete(new File(dir, children[i]));
                
                if (!success) 
                {
                    return false;
                }
            }
        }
            
        return dir.delete();
    }
}
