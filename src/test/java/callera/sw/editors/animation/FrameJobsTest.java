/*
 * Checks frame import and editing for actor animations and backgrounds. A generated three-colour
 * strip is cut into cells by FrameImportDialog.cutSheet and added with addFrames, then edited with
 * FrameEditDialog and MultiFrameEditDialog inside GameFolders.edt. The game is then saved and
 * opened again, and frame counts, durations and pixel colours are checked. Other tests cover four
 * more things: reverting a background to a copy, opening a saved background without marking it
 * changed, the cell size and cutting arithmetic, and the top-left transparency rule. The last two
 * tests check that an edited frame is changed in place and that mobile frames keep a full image
 * and a half-size copy.
 */
package callera.sw.editors.animation;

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
import callera.core.engine.actor.IActorType;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;

/**
 * Frames of an actor animation and of a background imported from a sheet and edited, saved and
 * opened again; then the cutting rules the import rests on.
 */
class FrameJobsTest
{
	/**
	 * A non-static field, so JUnit gives each test method its own fresh folder and games made by
	 * one test never meet another's.
	 */
	@TempDir
	Path ws;
	
	/** A strip of three 10x8 cells: red, green, blue. */
	private static BufferedImage strip()
	{
		BufferedImage img = new BufferedImage(30, 8, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color[] c = {Color.RED, Color.GREEN, Color.BLUE};
		
		for(int i = 0; i < 3; i++)
		{
			g.setColor(c[i]);
			// Cell i spans x = 10i to 10i + 9, so a 1 x 3 cut yields three 10 x 8 cells of one
			// colour each; the checks sample pixel (5, 4), the middle of a cell.
			g.fillRect(i * 10, 0, 10, 8);
		}
		
		g.dispose();
		return img;
	}
	
	@Test
	void importedAndEditedFramesAreSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Frames", false);
		int[] ids = GameFolders.edt(() ->
		{
			IActorType hero = GameFolders.addActor(made);
			EditableAnimation walk = (EditableAnimation) hero.getSprite().getAnimation(0);
			
			// import a strip of three, then edit the first imported frame and time two at once
			FrameImportDialog.addFrames(walk, FrameImportDialog.cutSheet(strip(), 1, 3, 0, 0, 0, 0, false), null, 100);
			// The new actor's animation starts with two frames, so index 2 is the first imported,
			// red cell. Passing that frame with a null image changes only its duration to 400, as
			// the red pixel still found at frame 2 after reopening shows.
			FrameEditDialog.applyFrame(walk, 2, walk.getFrame(2), null, 400, false);
			// Indices 3 and 4 are the green and blue cells; both get 60, checked after reopening.
			MultiFrameEditDialog.setDurations(walk, new int[] {3, 4}, 60, false);
			((EditableSprite) hero.getSprite()).markAsMustWrite();
			
			Reference ref = Reference.createReference(made.getNextResourceID());
			// The background's animation shares the background's reference and starts with one
			// cyan frame of 100.
			EditableAnimation sky = new EditableAnimation(ref, true, new int[] {100}, new BufferedImage[] {GameFolders.image(Color.CYAN)}, new BufferedImage[0]);
			EditableBackground bg = new EditableBackground(ref, sky);
			bg.setName("Sky");
			// A 1 x 1 cut keeps the whole 30 x 8 strip as one cell, so the background ends with 2
			// frames, the second lasting 250.
			FrameImportDialog.addFrames(bg.getAnimation(), FrameImportDialog.cutSheet(strip(), 1, 1, 0, 0, 0, 0, false), null, 250);
			bg.markAsMustWrite();
			made.addResource(bg);
			
			// IDs are handed out of the EDT block because the checks run on the game opened back
			// from disk, where resources are looked up by ID.
			return new int[] {hero.getID(), bg.getID()};
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		EditableAnimation walk = (EditableAnimation) ((IActorType) game.getResource(ids[0])).getSprite().getAnimation(0);
		// 2 starting frames + 3 imported = 5.
		assertEquals(5, walk.getNumFrames());
		assertEquals(400, walk.getDuration(2));
		assertEquals(60, walk.getDuration(3));
		assertEquals(60, walk.getDuration(4));
		assertEquals(Color.RED.getRGB(), ((BufferedImage) walk.getImage(2)).getRGB(5, 4));
		assertEquals(Color.BLUE.getRGB(), ((BufferedImage) walk.getImage(4)).getRGB(5, 4));
		
		EditableBackground bg = (EditableBackground) game.getResource(ids[1]);
		assertEquals(2, bg.getAnimation().getNumFrames());
		assertEquals(250, bg.getAnimation().getDuration(1));
	}
	
	@Test
	void aRevertedBackgroundTakesBackItsParallax()
	{
		EditableBackground bg = new EditableBackground(Reference.createReference(1), null);
		bg.setXParallaxFactor(0.5);
		bg.setDescription("Blue sky");
		bg.setOnlineID(7);
		// The copy is the snapshot that setTo later restores: parallax, description and online ID
		// all return to their copied values.
		EditableBackground saved = bg.copy();
		bg.setXParallaxFactor(2);
		bg.setDescription("Grey sky");
		bg.setOnlineID(8);
		bg.setTo(saved);
		assertEquals(0.5, bg.getXParallaxFactor());
		assertEquals("Blue sky", bg.getDescription());
		assertEquals(7, bg.getOnlineID());
	}
	
	@Test
	void openingASavedBackgroundLeavesItUnchanged() throws Exception
	{
		AppFixture.start(ws);
		Game game = AppFixture.newGame("Opened");
		EditableBackground bg = AppFixture.onEdt(() ->
		{
			EditableBackground b = new EditableBackground(Reference.createReference(game.getNextResourceID()), null);
			b.setName("Sky");
			game.addResource(b);
			return b;
		});
		AppFixture.saveGame();
		// Saving clears the write flag; the check after opening shows that opening does not set it
		// again.
		assertFalse(bg.mustWriteToDisk());
		
		AppFixture.onEdt(() ->
		{
			SW.get().getWorkspace().openResource(bg, false);
			return null;
		});
		// Opening finishes after the call returns, so the test polls for up to 20000 ms and then
		// lets queued event-thread work run before checking.
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(bg), 20000);
		AppFixture.idle();
		
		// the property page shows the stored atlas, which is no change to write
		assertFalse(bg.mustWriteToDisk());
	}
	
	@Test
	void cellsLeaveOutBorderAndSpacing()
	{
		// 100 wide: 1 border each side, 2 between three cells -> (100 - 2 - 4) / 3 = 31
		assertEquals(new Dimension(31, 18), FrameImportDialog.getCellSize(100, 40, 2, 3, 2, 2, 1, 1));
		
		// Height follows the same rule: (40 - 2 - 2) / 2 = 18. Below, a 23-wide sheet cut into two
		// columns with a gap of 3 gives (23 - 3) / 2 = 10 wide cells. The second starts at 10 + 3
		// = 13, so the red pixel at x 13 is its (0, 0).
		BufferedImage sheet = new BufferedImage(23, 10, BufferedImage.TYPE_INT_ARGB);
		sheet.setRGB(13, 0, Color.RED.getRGB());
		ArrayList<BufferedImage> cells = FrameImportDialog.cutSheet(sheet, 1, 2, 3, 0, 0, 0, false);
		assertEquals(10, cells.get(1).getWidth());
		assertEquals(Color.RED.getRGB(), cells.get(1).getRGB(0, 0));
	}
	
	@Test
	void transparentTakesTheTopLeftColorOut()
	{
		BufferedImage sheet = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.MAGENTA);
		g.fillRect(0, 0, 4, 4);
		g.setColor(Color.BLACK);
		g.fillRect(1, 1, 2, 2);
		g.dispose();
		
		BufferedImage cell = FrameImportDialog.cutSheet(sheet, 1, 1, 0, 0, 0, 0, true).get(0);
		// The magenta of pixel (0, 0) becomes fully transparent (ARGB 0) everywhere, while the
		// black centre keeps its colour.
		assertEquals(0, cell.getRGB(0, 0));
		assertEquals(Color.BLACK.getRGB(), cell.getRGB(1, 1));
	}
	
	@Test
	void anEditedFrameIsChangedInPlace() throws Exception
	{
		GameFolders.newGame(ws, "InPlace", false);
		EditableAnimation anim = GameFolders.edt(() ->
		{
			EditableAnimation a = new EditableAnimation(new EditableSprite(Reference.createReference(1)), 0);
			// Index -1 with no frame adds a new frame built from the given image.
			FrameEditDialog.applyFrame(a, -1, null, new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), 100, false);
			return a;
		});
		
		// the editor's frame list holds the frame object itself
		Frame shown = anim.getFrame(0);
		// Passing the stored frame itself with a null image must edit that object, not swap in a
		// new one.
		FrameEditDialog.applyFrame(anim, 0, shown, null, 250, false);
		
		assertSame(shown, anim.getFrame(0));
		assertEquals(250, shown.getDuration());
	}
	
	@Test
	void mobileFramesKeepTheFullImageAndAHalfCopy() throws Exception
	{
		// The game is made with the last flag set, and frames below are applied with the matching
		// flag.
		GameFolders.newGame(ws, "Mobile", true);
		EditableAnimation anim = GameFolders.edt(() ->
		{
			EditableAnimation a = new EditableAnimation(new EditableSprite(Reference.createReference(1)), 0);
			FrameEditDialog.applyFrame(a, -1, null, new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB), 80, true);
			Frame full = a.getFrame(0, true);
			// Index -1 with an existing full frame replaces it instead of adding, so the count
			// stays 1. The 32 x 32 image becomes the full frame and the plain frame is half as
			// wide, 16.
			FrameEditDialog.applyFrame(a, -1, full, new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), 90, true);
			return a;
		});
		
		assertEquals(1, anim.getNumFrames());
		assertEquals(32, anim.getFrame(0, true).getWidth());
		assertEquals(16, anim.getFrame(0).getWidth());
		assertEquals(90, anim.getFrame(0).getDuration());
	}
}
