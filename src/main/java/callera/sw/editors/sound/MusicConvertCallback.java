/*
 * Callback that a sound conversion calls with the counter number identifying its task.
 */
package callera.sw.editors.sound;

public interface MusicConvertCallback 
{
	public void callback(int taskCounter);
}
