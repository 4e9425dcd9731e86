package callera.sw.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.OnlineFixture;
import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.app.AppFixture;
import callera.sw.app.DialogAnswerer;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Locations;

/**
 * File > Check for Updates as the menu starts it, signed in (UpdateTask, Updater): build 502 is
 * offered over 501 with its release notes; Download and Install fetches the build's files and
 * the English language modules the server holds into the updater folder. The next step writes
 * the patch list, runs patcher.jar and exits the program: a folder in the list's place makes it
 * fail there, which shows the failure and leaves the build number alone.
 * 
 * Debug > Update Languages (UpdateLanguageTask) always ends in the restart that exits, so only
 * its download, which Check for Updates shares for English, runs here.
 */
public class UpdaterServiceTest
{
	@TempDir
	static Path dir;
	
	@Test
	public void checkForUpdatesDownloadsTheNewBuild() throws Exception
	{
		LanguagePack lang = LanguagePack.get();
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("dora");
		
		// The server holds the global module as it is here (the program copies it over ./lang).
		File served = new File(OnlineFixture.data(), "language/lang/en/global.lang");
		served.getParentFile().mkdirs();
		Files.copy(Path.of("lang/en/global.lang"), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String updater = Locations.getUpdaterLocation();
		new File(updater, "filelist").mkdirs();
		
		try(DialogAnswerer a = new DialogAnswerer(null, lang.get("globals.nosave"), lang.get("update.download.action")))
		{
			SwingUtilities.invokeLater(() -> Actions.getAction("menu.file.update").actionPerformed(null));
			AppFixture.waitFor(() -> a.seen.stream().anyMatch(s -> s.contains(lang.get("update.fail"))), 60000);
			assertTrue(a.seen.stream().anyMatch(s -> s.contains(lang.get("update.need2", new String[] {"2.1.1", "502", "2.1.0", "501"}))), a.seen.toString());
		}
		
		File data = OnlineFixture.data();
		assertArrayEquals(Files.readAllBytes(new File(data, "updater/502/data/whatsnew.txt").toPath()), Files.readAllBytes(new File(updater, "data/whatsnew.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(data, "updater/502/html/index.html").toPath()), Files.readAllBytes(new File(updater, "html/index.html").toPath()));
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(updater, "lang/en/global.lang").toPath()));
		assertEquals(501, Session.instance().getBuild());
	}
	
	/**
	 * patcher.jar as the updater starts it (games, updater and temp folders) in the install
	 * folder, where a file of the list cannot be written: the run fails instead of relaunching,
	 * and the temp folder is kept.
	 */
	@Test
	public void patcherKeepsTheUpdateWhenACopyFails() throws Exception
	{
		File install = dir.resolve("install").toFile();
		File updater = new File(install, "updater");
		File temp = new File(install, "temp");
		new File(updater, "data").mkdirs();
		temp.mkdirs();
		Files.writeString(new File(updater, "data/whatsnew.txt").toPath(), "new");
		Files.writeString(new File(updater, "filelist").toPath(), "data/whatsnew.txt\n");
		// A folder where the file goes cannot be written, as a locked file cannot.
		new File(install, "data/whatsnew.txt").mkdirs();
		
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				"patcher.Patcher", new File(install, "games").getPath(), updater.getPath() + "/", temp.getPath()).directory(install).inheritIO().start();
		p.waitFor();
		
		assertTrue(temp.isDirectory());
	}
}
