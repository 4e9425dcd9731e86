/*
 * Copies a chosen sound file into the scratch directory under a name built from a counter captured
 * at construction. Progress messages are posted along the way. done() logs the elapsed time,
 * passes that counter to the MusicConvertCallback, and then runs the base cleanup.
 */
package callera.sw.app.tasks;

import java.io.File;

import javax.swing.SwingUtilities;

import callera.sw.editors.sound.MusicConvertCallback;
import callera.sw.editors.sound.MusicPlayerPanel;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class SoundConvertTask extends CalleraWorker
{
	private long start;
	/**
	 * Taken from MusicPlayerPanel.counter when the task is built, so later changes to the counter
	 * don't alter this task's file name.
	 */
	private int taskCounter;
	
	private String format;
	private String srcFile;
	private MusicConvertCallback callback;
	
	public static String NATIVE_FORMAT = ".mp3";
	
	public SoundConvertTask(MusicConvertCallback callback, String srcFile, String format)
	{
		this.callback = callback;
		this.format = format;
		this.srcFile = srcFile;
		this.taskCounter = MusicPlayerPanel.counter;
	}
	
	public Integer doInBackground()
	{
		start = System.currentTimeMillis();
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(LanguagePack.get().get("sound.import1"));
			}
		});
	
		try
		{
			// For example, a counter of 3 gives the scratch directory plus "convert-3.mp3",
			// whatever the source file's extension is.
			String temp = Locations.getScratchDirectory() + "convert-" + taskCounter + NATIVE_FORMAT;
			
			FileUtil.copy(new File(srcFile), new File(temp));
		
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setMessage(LanguagePack.get().get("sound.import3"));
				}
			});		
		}
	
		catch(Exception e)
		{
			Debug.error("Could not load sound due to unrecognized format (or blank file).");
			Debug.error(e);
			// done() doesn't check this result, so the callback still receives the counter after a
			// failed copy.
			return 1;
		}
	
		return 0;
	}
	
	/**
	 * Safe to call from any thread, because the message is queued onto the event thread.
	 */
	public void updateProgress(final String s)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(s);
			}
		});
	}
	
	@Override
	public void done()
	{
		long end = System.currentTimeMillis();
		Debug.log("Length: " + (end - start) + "ms");
		
		// Runs before super.done(), so before the progress display is hidden.
		callback.callback(taskCounter);
	
		super.done();
	}
}
