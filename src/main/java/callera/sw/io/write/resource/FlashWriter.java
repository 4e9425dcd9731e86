/*
 * Compiles the generated CalleraMain.as into the SWF location using the Flex OEM compiler, with
 * the game folder as source path and the engine library linked. On success it starts a bundled
 * standalone player chosen by operating system. Elapsed time is logged either way.
 */
package callera.sw.io.write.resource;

import flex2.tools.oem.Application;
import flex2.tools.oem.Configuration;

import java.io.File;

import callera.sw.util.Locations;
import callera.sw.util.StreamGobbler;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

public class FlashWriter{

    public static void main(String[] args)
    {
        long start = System.currentTimeMillis();
        
        try
        {
            Application app = new Application(new File(Locations.getFlashDirectory() + "game/scripts/CalleraMain.as"));
            app.setOutput(new File(Locations.getFlashSWFLocation()));
        		
	        Configuration config = app.getDefaultConfiguration();            
	        config.addLibraryPath(new File[]{new File("plaf/flash/engine.swc")});
            config.addSourcePath(new File[]{new File(Locations.getFlashDirectory() + "game")});                
		    config.setTargetPlayer(9, 0 , 0);
		    config.optimize(false);
        
	        app.setConfiguration(config);
	        // A positive build result is treated as success. Zero or less logs a failure and skips
	        // launching.
	        long result = app.build(true);

	        if (result > 0L)
	        {
	            Debug.log("COMPILE OK");
            
	            Runtime rt = Runtime.getRuntime();
				// The Windows player is the default. macOS and Linux each replace it, and the SWF
				// path is appended as the player's argument.
				String command = "ext-tools/players/flash-10-win";
				
				if(Util.isMacOSX())
				{
					rt.exec("cd ext-tools/players");
					command = "open -a flash-10-mac.app";
				}

				else if(Util.isLinux())
				{
					command = "ext-tools/players/flash-10-linux";
				}

	            try
	            {
					Process proc = rt.exec(command + " " + Locations.getFlashSWFLocation());
	            
	                // Both output streams of the player are drained on separate threads so the
	                // process does not stall on a full pipe. The threads are not joined, so this
	                // method returns without waiting for the player.
	                StreamGobbler errorGobbler = new  StreamGobbler(proc.getErrorStream(), "err");            
	                StreamGobbler inputGobbler = new  StreamGobbler(proc.getInputStream(), "out");            
	                    
	                errorGobbler.start();
	                inputGobbler.start();
	            }
	        
				catch(Throwable t)
				{
					Debug.error(t);
				}
	        }
        
			else
			{
				Debug.log("COMPILE FAILED");
			}
		}

		catch(Exception ex)
		{
			Debug.error(ex);
		}
        
		// Logs milliseconds since start, including the compile and the player launch, whether the
		// build succeeded or not.
		Debug.log(System.currentTimeMillis() - start);
    }

}
