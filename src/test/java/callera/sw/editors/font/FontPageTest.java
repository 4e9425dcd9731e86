/*
 * Checks that font settings stored the font page's way survive a save and reopen, and that the
 * toHiero export fills in a missing stroke colour. The first test sets every font setting on the
 * event thread and writes them into the font's text with FontPage.buildText. It then adds the font
 * to a fresh game, saves the game and opens a new Game from the same folders. The second test only
 * builds a font from text and inspects the toHiero output.
 */
package callera.sw.editors.font;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableFont.Charset;
import callera.sw.data.EditableFont.Face;
import callera.sw.data.EditableFont.SpaceType;
import callera.sw.data.EditableFont.Style;

/**
 * Font settings written to the font's text the way the font page saves them, saved with the game
 * (which writes the bitmap) and read back.
 */
class FontPageTest
{
	@TempDir
	Path ws;
	
	@Test
	void fontSettingsAreSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Fonts", false);
		// The font is built on the event thread, and only its resource ID leaves the lambda,
		// because the reopened game holds a different EditableFont object.
		int id = GameFolders.edt(() ->
		{
			EditableFont font = new EditableFont("", "Title", "", false, -1, 0, Reference.createReference(made.getNextResourceID()));
			font.setFace(Face.SERIF);
			font.setSize(24);
			font.setStyle(Style.BOTH);
			font.setSet(Charset.DIGITS);
			font.setColor(new Color(10, 20, 30));
			font.setGradientColor(Color.YELLOW);
			font.setGradientOffset(3);
			font.setTracking(-2);
			font.setSpaceType(SpaceType.MONODIGITS);
			font.setStrokeColor(Color.BLACK);
			font.setStrokeSize(2);
			font.setShadowColor(Color.GRAY);
			font.setShadowBlur(1);
			font.setShadowX(2);
			font.setShadowY(-1);
			font.setSmoothing(false);
			font.setText(FontPage.buildText(font));
			font.markAsMustWrite();
			made.addResource(font);
			return font.getID();
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		EditableFont font = (EditableFont) game.getResource(id);
		assertEquals(Face.SERIF, font.getFace());
		assertEquals(24, font.getSize());
		assertEquals(Style.BOTH, font.getStyle());
		assertEquals(Charset.DIGITS, font.getSet());
		assertEquals(new Color(10, 20, 30), font.getColor());
		assertEquals(Color.YELLOW, font.getGradientColor());
		assertEquals(3, font.getGradientOffset());
		assertEquals(-2, font.getTracking());
		assertEquals(SpaceType.MONODIGITS, font.getSpaceType());
		assertEquals(2, font.getStrokeSize());
		assertEquals(Color.GRAY, font.getShadowColor());
		assertEquals(-1, font.getShadowY());
		assertFalse(font.isSmoothing());
		// The digits charset set above is expected to give a ten-character alphabet after
		// reopening.
		assertEquals(10, font.getAlphabet().length());
	}
	
	@Test
	void aStrokeWithNoColorIsExportedBlack()
	{
		// The text sets only a stroke size, so the outline effect's colour must come from a
		// default, which the export is expected to write as 000000.
		EditableFont font = new EditableFont("stroke.size=2\n", "Outlined", "", false, -1, 0, Reference.createReference(1));
		assertTrue(font.toHiero(false).contains("effect.class=callera.sw.app.bmfont.font.effects.OutlineEffect\neffect.Color=000000\n"));
	}
}
