/*
 * Each run reads lastModified once and stores the new value before calling onChange, so a change
 * is reported only once. A deleted file reads as 0 and therefore counts as a change.
 */
package callera.sw.app.filewatcher;

import java.io.File;
import java.util.TimerTask;

/**
 * Polls a file's last-modified time each time it runs and calls onChange when the time differs
 * from the one seen before. The time at construction is the starting point, so an unchanged file
 * never fires.
 */
public abstract class FileWatcher extends TimerTask
{
	private long timeStamp;
	private File file;
	
	public FileWatcher(File file)
	{
		this.file = file;
		this.timeStamp = file.lastModified();
	}
	
	public final void run()
	{
		long timeStamp = file.lastModified();
		
		if(this.timeStamp != timeStamp)
		{
			this.timeStamp = timeStamp;
			onChange(file);
		}
	}
	
	protected abstract void onChange(File file);
}
