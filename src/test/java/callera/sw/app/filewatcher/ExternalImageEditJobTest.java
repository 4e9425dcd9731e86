/*
 * Two file-watching checks. The first runs a generated shell script as the external image editor
 * and starts Paint Frame from the actor editor's animation pane. It waits for the frame's pixel to
 * turn blue, saves, and reopens the game to confirm the blue frame was written. The second
 * registers two files with the same name under different IDs, touches only one, and checks that
 * its ID is the first reported.
 */
package callera.sw.app.filewatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.actor.IActorType;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.actor.appearance.AnimationPane;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.loc.LanguagePack;

/**
 * Paint Frame in the actor editor, with the image editor chosen in the preferences: the frame is
 * handed to it in a file, and what it saves there is loaded back into the frame and saved with
 * the game.
 */
class ExternalImageEditJobTest
{
	@TempDir
	static Path dir;
	
	@Test
	void aFrameSavedInTheImageEditorIsLoadedBackAndSaved() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("Painted");
		
		// The image editor: it saves a blue frame over the file it is given, a moment later.
		File blue = dir.resolve("blue.png").toFile();
		ImageIO.write(GameFolders.image(Color.BLUE), "png", blue);
		File editor = dir.resolve("editor.sh").toFile();
		// The script takes the target file as its first argument. It waits one second, then copies
		// the blue image over that file.
		Files.writeString(editor.toPath(), "#!/bin/sh\nsleep 1\ncp '" + blue + "' \"$1\"\n");
		editor.setExecutable(true);
		// Both preferences are set before the actor editor opens.
		Session.instance().put("ext.imageeditor", 1);
		Session.instance().put("ext.imageeditor.path", editor.getPath());
		
		IActorType hero = AppFixture.openNewActor(game);
		
		EditableAnimation walk = (EditableAnimation) hero.getSprite().getAnimation(0);
		AppFixture.onEdt(() ->
		{
			Container tab = (Container) SW.get().getWorkspace().getDocumentForResource(hero).getResourceEditor().getEditorComponent();
			AppFixture.find(tab, AnimationEditor.class).setSelectedIndex(0);
			AnimationPane pane = AppFixture.find(tab, AnimationPane.class);
			// The same command string the menu item uses is sent straight to the pane, with frame
			// 0 selected beforehand.
			pane.actionPerformed(new ActionEvent(pane, 0, LanguagePack.get().get("sprite.menu.editframe.pencyl")));
			return null;
		});
		
		// The frame image is updated off the test thread, so the test polls pixel (8, 8) until it
		// becomes blue.
		AppFixture.waitFor(() -> ((BufferedImage) walk.getImage(0)).getRGB(8, 8) == Color.BLUE.getRGB(), 20000);
		AppFixture.saveGame();
		
		// The game is reopened from disk, so the assertion reads the saved frame rather than the
		// one in memory.
		Game reopened = GameFolders.open(game);
		BufferedImage saved = (BufferedImage) ((IActorType) reopened.getResource(hero.getID())).getSprite().getAnimation(0).getImage(0);
		assertEquals(Color.BLUE.getRGB(), saved.getRGB(8, 8));
	}
	
	@Test
	void framesWithTheSameFileNameInTwoFoldersAreReportedUnderTheirOwnKeys() throws Exception
	{
		File a = dir.resolve("a/frame.png").toFile();
		File b = dir.resolve("b/frame.png").toFile();
		a.getParentFile().mkdirs();
		b.getParentFile().mkdirs();
		Files.write(a.toPath(), new byte[] { 1 });
		Files.write(b.toPath(), new byte[] { 1 });
		
		// Synchronized because the watcher's callbacks and the test thread both touch the list.
		List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		FileWatcherTask watcher = new FileWatcherTask();
		watcher.watchFile(1, a.getPath(), (ID, file) -> seen.add(ID));
		watcher.watchFile(2, b.getPath(), (ID, file) -> seen.add(ID));
		
		// Only the first folder's frame changes.
		a.setLastModified(a.lastModified() - 10000);
		AppFixture.waitFor(() -> !seen.isEmpty(), 10000);
		watcher.stopWatchingAllFiles();
		
		// Only the first report is checked: it must carry ID 1, the key of folder a.
		assertEquals(1, seen.get(0));
	}
	
}
