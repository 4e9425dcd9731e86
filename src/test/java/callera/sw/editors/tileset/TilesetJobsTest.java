/*
 * Covers tilesets built from sheet images cut by FrameImportDialog. sheet() makes a solid green
 * image that cutSheet cuts into cells, and addTiles adds them to a tileset at a given width in
 * tiles. The first test grows the tileset by a row and a column, saves, reopens and checks its
 * size and pixels. The second adds smaller cells to an existing tileset and checks that they take
 * its width and tile size.
 */
package callera.sw.editors.tileset;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.animation.FrameImportDialog;

/**
 * A new tileset made from an imported sheet, grown by a row and a column, saved and opened again;
 * then how an import fits an existing tileset.
 */
class TilesetJobsTest
{
	@TempDir
	Path ws;
	
	/**
	 * An ARGB image of w by h filled solid green, so any pixel of any cut tile can be checked for
	 * that color.
	 */
	private static BufferedImage sheet(int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}
	
	@Test
	void importedSheetIsSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Tiles", false);
		int id = GameFolders.edt(() ->
		{
			EditableTileset tiles = new EditableTileset(Reference.createReference(made.getNextResourceID()));
			tiles.setName("Ground");
			
			// a 2 x 3 sheet of 16 px tiles, then one row and one column more, as the editor adds them
			FrameImportDialog.addTiles(tiles, FrameImportDialog.cutSheet(sheet(48, 32), 2, 3, 0, 0, 0, 0, false), null, 3);
			tiles.appendRowAtEnd();
			tiles.appendColumnAtEnd();
			// The tileset is flagged to be written, so the save below puts it on disk.
			tiles.markAsMustWrite();
			made.addResource(tiles);
			return tiles.getID();
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		EditableTileset tiles = (EditableTileset) game.getResource(id);
		assertEquals(16, tiles.getTileWidth());
		assertEquals(4, tiles.getFramesAcross());
		assertEquals(3, tiles.getFramesDown());
		assertEquals(12, tiles.getNumTiles());
		BufferedImage first = (BufferedImage) tiles.getTiles().get(0).getAnimation().getImage(0);
		// Pixel 8, 8 is the middle of the first 16 px tile and must still be green after the round
		// trip.
		assertEquals(Color.GREEN.getRGB(), first.getRGB(8, 8));
	}
	
	@Test
	void importIntoATilesetKeepsItsWidthAndTileSize() throws Exception
	{
		GameFolders.newGame(ws, "Fit", false);
		EditableTileset tiles = GameFolders.edt(() ->
		{
			EditableTileset t = new EditableTileset(Reference.createReference(1));
			// A 64 by 32 sheet cut into 1 row of 2 gives two 32 px tiles, 2 across.
			FrameImportDialog.addTiles(t, FrameImportDialog.cutSheet(sheet(64, 32), 1, 2, 0, 0, 0, 0, false), null, 2);
			
			// three 16 px cells into a tileset two wide of 32 px tiles
			ArrayList<BufferedImage> cells = FrameImportDialog.cutSheet(sheet(48, 16), 1, 3, 0, 0, 0, 0, false);
			FrameImportDialog.addTiles(t, cells, null, 3);
			
			// the grid on the page is as tall as all three rows
			assertEquals(new Dimension(64, 96), new TileGrid(null, t).getPreferredSize());
			return t;
		});
		
		assertEquals(2, tiles.getFramesAcross());
		assertEquals(3, tiles.getFramesDown());
		assertEquals(6, tiles.getNumTiles());
		// Tile 2 is the first imported 16 px cell, scaled up to the tileset's 32 px width.
		EditableTile scaled = tiles.getTiles().get(2);
		assertEquals(32, scaled.getAnimation().getImage(0).getWidth(null));
	}
}
