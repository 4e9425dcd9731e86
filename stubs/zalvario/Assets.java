// Stand-in for the game engine's zalvario.Assets (the engine's sources are not in this tree):
// gives the bytes of a game asset, looked up on the class path and then as a file.
package zalvario;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import zalvario.util.ByteArray;

public class Assets
{
	/**
	 * The asset's bytes, or null when there is no such asset.
	 */
	public static ByteArray get(String name)
	{
		String path = name.startsWith("/") ? name.substring(1) : name;
		
		try(InputStream in = Assets.class.getClassLoader().getResourceAsStream(path))
		{
			if(in != null)
			{
				return new ByteArray(in.readAllBytes());
			}
		}
		
		catch(IOException e)
		{
			return null;
		}
		
		File file = new File(name);
		
		try
		{
			return file.isFile() ? new ByteArray(Files.readAllBytes(file.toPath())) : null;
		}
		
		catch(IOException e)
		{
			return null;
		}
	}
}
