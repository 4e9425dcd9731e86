package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.Session;
import callera.sw.util.Locations;

public class ExportGameTaskTest
{
	@TempDir
	Path dir;
	
	@Test
	public void exportedArchiveHoldsTheGameFolderAtItsRoot() throws Exception
	{
		Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, dir.toString());
		Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		
		File game = new File(Locations.getGameDirectory("Demo"));
		new File(game, "resources").mkdirs();
		Files.write(new File(game, "game.xml").toPath(), "<game name=\"Demo\"/>".getBytes("UTF-8"));
		Files.write(new File(game, "resources/data.xml").toPath(), "<pack/>".getBytes("UTF-8"));
		
		File archive = dir.resolve("out/Demo" + ImportGameTask.GAME_EXT).toFile();
		assertTrue(ExportGameTask.export("Demo", archive));
		assertTrue(ImportGameTask.isZippedGameOrKit(archive) == 1);
		
		List<String> names = new ArrayList<String>();
		
		try(ZipFile zip = new ZipFile(archive))
		{
			names.addAll(Collections.list(zip.entries()).stream().map(e -> e.getName()).toList());
		}
		
		assertTrue(names.contains("game.xml"), names.toString());
		assertTrue(names.contains("resources/data.xml"), names.toString());
		
		// A name with no game folder is refused.
		assertFalse(ExportGameTask.export("Missing", dir.resolve("out/Missing.callera").toFile()));
	}
}
