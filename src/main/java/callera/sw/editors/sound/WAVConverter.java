/*
 * Declares a static convertWAV entry taking input path, output path and a task.
 */
package callera.sw.editors.sound;

import callera.sw.app.tasks.SoundConvertTask;

public class WAVConverter
{
	public static void convertWAV(String in, String out, SoundConvertTask task)
	{
	}
}
