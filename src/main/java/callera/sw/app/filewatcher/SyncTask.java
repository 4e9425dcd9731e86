package callera.sw.app.filewatcher;

import java.io.File;

/**
 * Brings a watched file that was changed on disk back into the project.
 */
public interface SyncTask
{
	/**
	 * @param ID key the file was watched under.
	 * @param file the changed file.
	 */
	public void syncFile(int ID, File file);
}
