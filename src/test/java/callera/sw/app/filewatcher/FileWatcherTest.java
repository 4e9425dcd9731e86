package callera.sw.app.filewatcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The poll an outside editor's saves are picked up by: a change of the file's time is reported
 * once, an unchanged file never.
 */
class FileWatcherTest
{
	@TempDir
	Path dir;
	
	@Test
	void reportsEachChangeOnce() throws Exception
	{
		File f = dir.resolve("frame.png").toFile();
		Files.write(f.toPath(), new byte[] {1});
		f.setLastModified(1000000);
		
		ArrayList<File> seen = new ArrayList<File>();
		FileWatcher watcher = new FileWatcher(f)
		{
			protected void onChange(File file)
			{
				seen.add(file);
			}
		};
		
		watcher.run();
		assertTrue(seen.isEmpty());
		
		f.setLastModified(2000000);
		watcher.run();
		watcher.run();
		assertEquals(1, seen.size());
		assertEquals(f, seen.get(0));
	}
}
