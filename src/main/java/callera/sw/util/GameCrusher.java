/*
 * crushGame visits the game's resources and scenes folders, without subfolders. For each .png
 * file, crushImage decodes it, re-encodes it with ImageIO into a sibling .crush file, and copies
 * that over the original only when it is smaller. The bytes saved are summed and logged.
 */
package callera.sw.util;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import callera.core.lib.Game;
import callera.sw.util.debug.Debug;

/**
 * Shrinks a game on disk by writing each PNG image of its resources and scenes again and keeping
 * the new file only when it is smaller. The pictures themselves do not change.
 */
public final class GameCrusher
{
	private GameCrusher()
	{
	}
	
	public static void crushGame(Game game)
	{
		if(game == null)
		{
			return;
		}
		
		String dir = Locations.getGameLocation(game) + "/";
		long saved = 0;
		
		saved += crushFolder(new File(dir + "resources"));
		saved += crushFolder(new File(dir + "scenes"));
		
		Debug.log("Crushed " + game.getName() + ": saved " + saved + " bytes.");
	}
	
	private static long crushFolder(File folder)
	{
		File[] files = folder.listFiles();
		long saved = 0;
		
		// listFiles gives null for a missing folder, which counts as 0 bytes saved.
		if(files == null)
		{
			return 0;
		}
		
		for(File f : files)
		{
			if(f.isFile() && f.getName().toLowerCase().endsWith(".png"))
			{
				saved += crushImage(f);
			}
		}
		
		return saved;
	}
	
	private static long crushImage(File f)
	{
		File temp = new File(f.getPath() + ".crush");
		
		try
		{
			BufferedImage img = ImageIO.read(f);
			
			// An image ImageIO cannot decode, or a failed write, returns 0 and leaves the original
			// untouched. The finally block still deletes the temp file.
			if(img == null || !ImageIO.write(img, "png", temp))
			{
				return 0;
			}
			
			// A 5000-byte original and a 4200-byte rewrite give diff 800, and the rewrite replaces
			// the original. A diff of 0 or less keeps it.
			long diff = f.length() - temp.length();
			
			if(diff > 0)
			{
				FileUtil.copy(temp, f);
				return diff;
			}
		}
		
		catch(Exception e)
		{
			Debug.log("Could not crush " + f + ": " + e);
		}
		
		finally
		{
			temp.delete();
		}
		
		return 0;
	}
}
