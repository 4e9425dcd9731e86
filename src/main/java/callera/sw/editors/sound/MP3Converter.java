/*
 * Decodes the MP3 at the given path into a WAV file named convert.wav in the scratch directory
 * using JLayer's Converter, sending detailed progress to the debug output and logging any failure
 * instead of throwing it.
 */
package callera.sw.editors.sound;

import javazoom.jl.converter.Converter;

import callera.sw.app.tasks.SoundConvertTask;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class MP3Converter 
{	
	public static void convertMP3(String in, String out, SoundConvertTask t)
	{
		try
		{
			String temp = Locations.getScratchDirectory() + "convert.wav";
			new Converter().convert(in, temp, new Converter.PrintWriterProgressListener(Debug.getOutput(), Converter.PrintWriterProgressListener.DEBUG_DETAIL));
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}		
}
