/*
 * Polls files once a second and hands each change to a SyncTask, keyed by a caller-chosen integer.
 * watchFile starts one java.util.Timer per key and records the file's name both ways, and
 * stopWatchingFile or stopWatchingAllFiles cancels the timers and clears those records. Static
 * helpers pick an application or folder through a file dialog and write byte data to temporary
 * files removed at exit. main wires these together: on macOS it opens a preview image in the
 * chosen application, then shows that image in a small dialog that repaints as the file is saved.
 */
package callera.sw.app.filewatcher;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.data.Frame;
import callera.sw.util.FileUtil;
import callera.sw.util.StreamGobbler;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

public class FileWatcherTask
{
	/**
	 * Holds at most one Timer per watched key, since watchFile stops an existing key first.
	 */
	private HashMap<Integer, Timer> timers;

	private HashMap<Integer, String> idToFile;
	/**
	 * Keyed by bare file name, so watching two paths with the same name under different keys
	 * leaves only the later key here.
	 */
	private HashMap<String, Integer> fileToID = new HashMap<>();
	
	public static void main(String[] args)
	{
		try
		{
			File app = chooseApplication(null);
		
			if(Util.isMacOSX())
			{
				String path = app.getAbsolutePath();
				Debug.log(path);
				
				ProcessBuilder pb = new ProcessBuilder("open", "-a", path, new File("ext-tools/preview.png").getAbsolutePath());
				Process p = pb.start();		
				StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "err");            
				StreamGobbler inputGobbler = new StreamGobbler(p.getInputStream(), "out");            
				errorGobbler.start();
				inputGobbler.start();
			}
			
			Frame f = new Frame(null, 1);
			
			final JPanel p = new JPanel()
			{
				public void paintComponent(Graphics g)
				{
					super.paintComponent(g);
					g.drawImage(f.getImage(), 0, 0, null);
				}
			};
			
			p.setPreferredSize(new Dimension(16, 16));
			
			new FileWatcherTask().watchFile(0, "ext-tools/preview.png", new ImageSyncTask(p, f, null, null));
			
			JDialog dg = new JDialog();
			dg.setContentPane(p);
			dg.show();
		}
		
		catch(Exception e) {}
	}
	
	public FileWatcherTask()
	{
		timers = new HashMap<Integer, Timer>();
		idToFile = new HashMap<Integer, String>();
	}
	
	public static File chooseApplication(JFrame frame)
	{
		File file = null;
		
		// macOS and Windows get the native AWT dialog and other systems use JFileChooser; either
		// way a cancelled choice returns null.
		if(Util.isMacOSX() || Util.isWindows())
		{
			FileDialog fc = new FileDialog(frame, "Choose an Application");
			fc.setPreferredSize(new Dimension(800, 600));
			fc.show();
	
			if(fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}		
		}
		
		else
		{
			JFileChooser fc = new JFileChooser();
			int returnVal = fc.showDialog(frame, "Choose an Application");
	
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = fc.getSelectedFile();
			}
		}
		
		return file;
	}
	
	public static File chooseFolder(JFrame frame)
	{
		File folder = null;
			
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = fc.showDialog(frame, "Choose a Folder");
			
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{		
			folder = fc.getSelectedFile();
		}
		
		return folder;
	}
	
	/**
	 * Creates a temporary file with a random name that will be deleted upon program exit.
	 */
	public static File generateTemporaryFile(byte [] data, int resourceID, String ext)
	{
		// The resource ID becomes part of the prefix, so ID 7 gives a name like
		// "calleraTemp7<random>.png".
		return generateTemporaryFile("calleraTemp" + resourceID, data, resourceID, ext, true);
	}
	
	/**
	 * Creates a temporary file that will be deleted upon program exit.
	 */
	public static File generateTemporaryFile(String prefix, byte [] data, int resourceID, String ext, boolean useTempFileName)
	{
		try
		{
			File temp = File.createTempFile(prefix, "." + ext);

			// With useTempFileName false the file becomes prefix.ext in the temporary directory,
			// so calls with the same prefix and extension write the same file.
			if(!useTempFileName)
			{
				temp = new File(FileUtil.getTemporaryDirectory() + File.separator + prefix + "." + ext);
			}

			temp.deleteOnExit();
			
		    OutputStream out = new FileOutputStream(temp);
		    out.write(data);
		    out.close();
			
			return temp;
		}
		
		catch(IOException e)
		{
			// An I/O failure is logged and the method returns null, so callers must check the
			// result.
			Debug.error(e);
		}
		
		return null;
	}
	
	//***TIMER***

	public void watchFile(final int key, String file, final SyncTask sync)
	{
		// Reusing a key cancels its old timer first, so the old SyncTask stops receiving changes.
		if(timers.containsKey(key))
		{
			stopWatchingFile(key);
		}

		TimerTask task = new FileWatcher(new File(file))
		{
 			protected void onChange(File file)
 			{
 				Debug.log(file.getName());
 				// The ID is the key captured when watching starts, so watched files with the
 				// same name each report under their own key.
 				int ID = key;
	    		sync.syncFile(ID, file);
 			}
		};

		 Timer timer = new Timer();
		
		 //repeat the check every second
		 timer.schedule(task, new Date(), 1000);
		
		 timers.put(key, timer);
		 
		 String fileName = new File(file).getName();
		 fileToID.put(fileName, key);		 
		 idToFile.put(key, fileName);
	}

	public void stopWatchingFile(int key)
	{
		if(timers.containsKey(key))
		{
			Timer t = timers.remove(key);
			t.cancel();
			
			String fileName = idToFile.get(key);
			idToFile.remove(key);
			fileToID.remove(fileName);
		}
	}

	public void stopWatchingAllFiles()
	{
		// Every timer is cancelled before the maps are cleared, since a timer left uncancelled
		// keeps polling.
		for(int key : timers.keySet())
		{
			Timer t = timers.get(key);
		    t.cancel();			
		}
		
		timers.clear();
		idToFile.clear();
		fileToID.clear();
	}
}
