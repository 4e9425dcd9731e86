/*
 * Sets the preloader page's private controls through reflection, calls save, then saves the game
 * and reopens it to check that the values landed in the Game's fields. The page is built and
 * edited on the event thread. The assertions read only the reopened Game object, so they see what
 * was written to disk.
 */
package callera.sw.editors.game.preloader;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.combobox.ColorComboBox;

import callera.core.lib.Game;
import callera.core.lib.GameFolders;

/**
 * The loading screen settings edited on the preloader page, saved with the game and opened again.
 */
class PreloaderPageTest
{
	@TempDir
	Path ws;
	
	/**
	 * Reads a private control of the page by name, with the caller choosing the type. A wrong name
	 * throws NoSuchFieldException, and a wrong type fails where the result is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(PreloaderPage page, String name) throws Exception
	{
		java.lang.reflect.Field f = PreloaderPage.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(page);
	}
	
	@Test
	void preloaderSettingsAreSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Loader", false);
		GameFolders.edt(() ->
		{
			PreloaderPage page = new PreloaderPage();
			// the controls are set as a user sets them; each change is written at once
			PreloaderPageTest.<JComboBox>field(page, "splashStyle").setSelectedIndex(2);
			PreloaderPageTest.<JComboBox>field(page, "barLocation").setSelectedIndex(2);
			PreloaderPageTest.<JSpinner>field(page, "barWidth").setValue(200);
			PreloaderPageTest.<JSpinner>field(page, "barOffsetX").setValue(-15);
			PreloaderPageTest.<JTextField>field(page, "authorURL").setText("author.example");
			ColorComboBox bar = field(page, "barColor");
			bar.setSelectedColor(Color.ORANGE);
			page.save();
			return null;
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		assertEquals(2, game.splashStyle);
		assertEquals(2, game.barLocation);
		assertEquals(200, game.barWidth);
		assertEquals(-15, game.barOffsetX);
		assertEquals("author.example", game.authorURL);
		// Colours are compared as packed ARGB ints, so only the colour value counts, not which
		// Color object holds it.
		assertEquals(Color.ORANGE.getRGB(), game.barColor.getRGB());
	}
}
