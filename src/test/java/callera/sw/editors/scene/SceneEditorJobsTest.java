/*
 * Exercises the scene editor through the same calls its tools make. Each test starts from a
 * fixture built before it runs and makes a change through the canvas, the selection controller,
 * the layer table, undoable edit objects or the properties panel, all on the event thread through
 * SceneFixture.edt. It then checks the model, usually again after undo or redo. Tests that add
 * layers or show the page in a window end one edt block and call AppFixture.idle before the next,
 * so queued event-thread work has run. The checks rest on 32-pixel tiles in a 320 x 256 scene, ten
 * columns by eight rows: tile (3, 2) covers (96, 64) to (127, 95).
 */
package callera.sw.editors.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.combobox.ColorComboBox;

import callera.core.lib.actor.ActorInstance;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.AppFixture;
import callera.sw.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.editors.scene.inspector.InspectorPane;
import callera.sw.editors.scene.layers.LayerPane;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.HingeJointSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.editors.scene.select.StickJointSelection;
import callera.sw.editors.scene.undo.MoveSelection;
import callera.sw.editors.scene.undo.PlaceActors;
import callera.sw.editors.scene.undo.RenameLayer;
import callera.sw.editors.scene.undo.RotateActor;
import callera.sw.editors.scene.undo.ScaleActor;
import callera.sw.editors.scene.undo.joint.AddHingeJoint;
import callera.sw.editors.scene.undo.joint.AddStickJoint;
import callera.sw.editors.scene.undo.region.AddRegion;
import callera.sw.editors.scene.undo.region.AddTerrainRegion;
import callera.sw.io.write.resource.SceneWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Locations;

/**
 * The scene editor's jobs, run through the editor as the program builds it: each change is made
 * the way its tool makes it, then undone and redone.
 */
class SceneEditorJobsTest
{
	@TempDir
	Path dir;

	/**
	 * Rebuilt by open before every test, so no test sees another's tiles, actors or undo history.
	 */
	SceneFixture f;

	@BeforeEach
	void open() throws Exception
	{
		f = SceneFixture.create(dir);
	}

	/**
	 * Places one hero on the working layer at (x, y), commits the edit so undo can take it back,
	 * and returns the newest actor. It relies on the placed actor taking the ID just below
	 * getNextActorID; the first actor placed in a test is ID 1.
	 */
	private ActorSelection place(int x, int y)
	{
		PlaceActors edit = f.canvas.getUndoFactory().createPlaceActorsAction(f.canvas.getWorkingLayer(), x, y, f.hero, false, false, true);
		edit.placeActor();
		f.canvas.getUndoManager().commitEdit(edit);
		return f.model.getActor(f.model.getNextActorID() - 1);
	}

	@Test
	void pencilPaintsTilesAndUndoTakesThemBack() throws Exception
	{
		SceneFixture.edt(() ->
		{
			f.canvas.brushChanged(f.brush(f.grass));
			f.canvas.usePencil();

			// (70, 40) falls in column 70 / 32 = 2, row 40 / 32 = 1.
			f.click(70, 40);
			assertSame(f.grass, f.tileAt(0, 2, 1));

			// A drag along y 200 (row 6) from x 10 to 110 paints columns 0 to 3.
			f.drag(10, 200, 110, 200);
			assertSame(f.grass, f.tileAt(0, 0, 6));
			assertSame(f.grass, f.tileAt(0, 3, 6));

			// One undo removes the whole drag stroke but keeps the earlier click, so each stroke
			// is its own undo step.
			f.undo();
			assertNull(f.tileAt(0, 3, 6));
			assertSame(f.grass, f.tileAt(0, 2, 1));

			f.undo();
			assertNull(f.tileAt(0, 2, 1));

			f.redo();
			assertSame(f.grass, f.tileAt(0, 2, 1));
		});
	}

	@Test
	void floodFillStopsAtOtherTilesAndUndoesAsOneStep() throws Exception
	{
		SceneFixture.edt(() ->
		{
			// A rock column at x = 5 down all eight rows walls the fill in.
			for(int row = 0; row < 8; row++)
				f.model.setTileAt(0, 5, row, f.rock);

			f.canvas.brushChanged(f.brush(f.grass));
			// Swapping tools twice must leave the fill tool active, as the next assertion checks.
			f.canvas.swapTools();
			f.canvas.swapTools();
			assertTrue(f.canvas.usingFill());

			// Filling from tile (1, 1) covers columns 0 to 4, stops at the rock and leaves column
			// 6 empty.
			f.click(40, 40);
			assertSame(f.grass, f.tileAt(0, 0, 0));
			assertSame(f.grass, f.tileAt(0, 4, 7));
			assertSame(f.rock, f.tileAt(0, 5, 3));
			assertNull(f.tileAt(0, 6, 0));

			f.undo();
			assertNull(f.tileAt(0, 0, 0));
			assertSame(f.rock, f.tileAt(0, 5, 3));
		});
	}

	@Test
	void actorsArePlacedMovedRotatedAndDeleted() throws Exception
	{
		SceneFixture.edt(() ->
		{
			ActorSelection a = place(100, 60);
			assertEquals(100, a.getX());
			// The first instance of the actor type is named with suffix 1.
			assertEquals("Hero 1", a.getName());

			SelectionController sel = f.canvas.getSelectionController();
			sel.select(a);
			MoveSelection move = sel.moveSelection(5, 0, false, false, true);
			f.canvas.getUndoManager().commitEdit(move);
			assertEquals(105, a.getX());
			f.undo();
			assertEquals(100, a.getX());

			ActorInstance ai = (ActorInstance) a.getActor();
			ai.setAngle(90);
			// The angle is set on the instance first, and the edit is then committed so that undo
			// restores 0.
			f.canvas.getUndoManager().commitEdit(new RotateActor(0, 90, 0, ai, f.model, f.canvas));
			f.undo();
			assertEquals(0, a.getAngle());

			sel.select(a);
			sel.deleteSelection();
			assertNull(f.model.getActor(1));
			f.undo();
			// Undoing a delete brings back the same ActorInstance object under ID 1.
			assertSame(a.getActor(), f.model.getActor(1).getActor());
		});
	}

	@Test
	void anActorScaledDownAndDeletedIsGoneFromItsLayer() throws Exception
	{
		SceneFixture.edt(() ->
		{
			// 16 px wide across the first bucket edge (x 320); at a fifth of its size it sits
			// right of the edge only.
			ActorSelection a = place(316, 60);
			ScaleActor scale = new ScaleActor(1, 1, 0.2f, 0.2f, 0, (ActorInstance) a.getActor(), f.model, f.canvas);
			// redo applies the scale before the edit is committed, the same order used for the
			// other edit objects here.
			scale.redo();
			f.canvas.getUndoManager().commitEdit(scale);

			SelectionController sel = f.canvas.getSelectionController();
			sel.select(a);
			sel.deleteSelection();
			assertNull(f.model.getActor(1));
			// Layer 0 must hold no actors after the delete, even though the scale moved the actor
			// to the right of the edge.
			assertTrue(f.model.getActorsInLayer(0).isEmpty());
		});
	}

	@Test
	void actorIsSentForwardToTheLayerAboveAndBack() throws Exception
	{
		SceneFixture.edt(() ->
		{
			place(100, 60);
			// The new layer is read in a second block, after AppFixture.idle has let the editor
			// catch up.
			f.model.addLayer();
		});
		AppFixture.idle();

		SceneFixture.edt(() ->
		{
			ActorSelection a = f.model.getActor(1);
			Layer top = f.model.getTopLayer();

			SelectionController sel = f.canvas.getSelectionController();
			sel.select(a);
			// sendForward moves the actor into the top layer's ID; undo returns it to layer 0.
			sel.sendForward();
			assertEquals(top.getID(), a.getLayer());

			f.undo();
			assertEquals(0, a.getLayer());
		});
	}

	@Test
	void tileSentOntoATileOfTheLayerAboveSwapsWithItAndUndoSwapsBack() throws Exception
	{
		SceneFixture.edt(() ->
		{
			f.model.setTileAt(0, 3, 2, f.rock);
			f.model.addLayer();
		});
		AppFixture.idle();

		SceneFixture.edt(() ->
		{
			int top = f.model.getTopLayer().getID();
			f.model.setTileAt(top, 3, 2, f.grass);
			assertEquals(new Rectangle(96, 64, 32, 32), f.model.getTileAt(0, 3, 2).getArea().getBounds());

			SelectionController sel = f.canvas.getSelectionController();
			sel.select(f.model.getTileAt(0, 3, 2));
			// With tiles on both layers at (3, 2), sending forward swaps them rather than
			// overwriting the upper one.
			sel.sendForward();
			assertSame(f.rock, f.tileAt(top, 3, 2));
			assertSame(f.grass, f.tileAt(0, 3, 2));

			f.undo();
			assertSame(f.rock, f.tileAt(0, 3, 2));
			assertSame(f.grass, f.tileAt(top, 3, 2));
		});
	}

	@Test
	void layersAreAddedRenamedReorderedHiddenAndDeleted() throws Exception
	{
		SceneFixture.edt(() ->
		{
			f.model.addLayer();
			f.model.addLayer();
		});
		AppFixture.idle();

		SceneFixture.edt(() ->
		{
			LayerPane table = f.model.getTable();
			// Two added layers plus the starting one give 3 rows.
			assertEquals(3, table.getRowCount());

			Layer top = table.getTopLayer();
			Layer middle = table.getLayerBelow(top.getID());

			table.selectLayer(top.getID());
			RenameLayer rename = new RenameLayer(table, top, top.getName(), "Sky");
			// Like the other edits, the rename is applied by redo and then committed so undo can
			// reach it.
			rename.redo();
			f.canvas.getUndoManager().commitEdit(rename);
			assertEquals("Sky", top.getName());

			// Moving the selected top layer down leaves the middle layer on top.
			table.downLayer();
			assertSame(middle, table.getTopLayer());
			f.undo();
			assertSame(top, table.getTopLayer());

			f.model.setTileAt(middle.getID(), 1, 1, f.rock);
			middle.setVisible(false);
			// (40, 40) is tile (1, 1); a hidden layer's tile is not found there until the layer is
			// made visible.
			assertNull(f.model.getTileAtPoint(40, 40));
			f.model.makeLayerVisible(middle.getID());
			assertNotNull(f.model.getTileAtPoint(40, 40));

			table.selectLayer(middle.getID());
			table.deleteLayer();
			assertEquals(2, table.getRowCount());
			assertNull(f.model.getLayer(middle.getID()));

			// Undoing the delete puts the layer back under the same top layer with its rock tile.
			f.undo();
			assertEquals(3, table.getRowCount());
			assertSame(top, table.getLayerAbove(middle.getID()));
			assertSame(f.rock, f.tileAt(middle.getID(), 1, 1));
		});
	}

	@Test
	void regionsAndTerrainRegionsTakeTheShapeOfTheirTool() throws Exception
	{
		SceneFixture.edt(() ->
		{
			// The region's type follows the tool picked before each AddRegion, not its input
			// alone: a rectangle gives "box" or "circle" by tool.
			f.pickTool("tools.region.box");
			AddRegion box = new AddRegion(new Rectangle(10, 20, 50, 40), f.model, f.canvas);
			box.redo();
			f.canvas.getUndoManager().commitEdit(box);

			f.pickTool("tools.region.circle");
			AddRegion circle = new AddRegion(new Rectangle(100, 20, 30, 30), f.model, f.canvas);
			circle.redo();

			f.pickTool("tools.region.poly");
			ArrayList<Point> pts = new ArrayList<Point>();
			pts.add(new Point(200, 100));
			pts.add(new Point(240, 100));
			pts.add(new Point(220, 60));
			AddRegion poly = new AddRegion(pts, f.model, f.canvas);
			poly.redo();

			assertEquals("box", f.model.getRegion(box.getRegionID()).getType());
			assertEquals("circle", f.model.getRegion(circle.getRegionID()).getType());
			Region p = f.model.getRegion(poly.getRegionID());
			assertEquals("poly", p.getType());
			// A polygon region sits at its smallest x and y: x 200 from (200, 240, 220) and y 60
			// from (100, 100, 60).
			assertEquals(200, p.getX());
			assertEquals(60, p.getY());
			// (30, 30) lies inside the box from (10, 20) to (60, 60).
			assertSame(f.model.getRegionSelection(box.getRegionID()), f.model.getRegionAtPoint(30, 30));

			// A moved region's area is where the region now is.
			f.model.getRegionSelection(box.getRegionID()).translate(f.model, 30, 0);
			assertEquals(new Rectangle(40, 20, 50, 40), f.model.getRegionSelection(box.getRegionID()).getArea().getBounds());

			f.pickTool("tools.terrain.region.box");
			// 200 + 56 = 256, so this terrain strip runs along the bottom edge of the whole scene
			// width.
			AddTerrainRegion terrain = new AddTerrainRegion(new Rectangle(0, 200, 320, 56), f.model, f.canvas);
			terrain.redo();
			assertEquals(1, f.model.getTerrainRegions().size());
			assertEquals(new Rectangle(0, 200, 320, 56), f.model.getTerrainRegionSelection(terrain.getTerrainRegionID()).getArea().getBounds());

			box.undo();
			assertNull(f.model.getRegion(box.getRegionID()));
		});
	}

	@Test
	void jointsJoinTwoActorsAndGoWithADeletedActor() throws Exception
	{
		SceneFixture.edt(() ->
		{
			ActorSelection a1 = place(40, 40);
			ActorSelection a2 = place(200, 40);

			AddStickJoint stick = new AddStickJoint(a1, a2, f.model, f.canvas);
			stick.redo();
			// A hinge joint can be made with no second actor.
			AddHingeJoint hinge = new AddHingeJoint(a1, null, f.model, f.canvas);
			hinge.redo();

			assertEquals(2, f.model.getJoints().size());
			assertTrue(f.model.getJointSelections().stream().anyMatch(j -> j instanceof StickJointSelection));
			int cx = a1.getX() + a1.getWidth() / 2;
			int cy = a1.getY() + a1.getHeight() / 2;
			// Some joint must be found at the centre of a1, the actor both joints attach to.
			assertNotNull(f.model.getJointAtPoint(cx, cy));

			SelectionController sel = f.canvas.getSelectionController();
			sel.select(a1);
			sel.deleteSelection();
			// Both joints attach to a1, so deleting it removes both; undo restores both.
			assertEquals(0, f.model.getJoints().size());

			f.undo();
			assertEquals(2, f.model.getJoints().size());
			assertTrue(f.model.getJointSelections().stream().anyMatch(j -> j instanceof HingeJointSelection));
		});
	}

	@Test
	void theInspectorShowsTheSelectedJointAndEditsIt() throws Exception
	{
		SceneFixture.edt(() ->
		{
			ActorSelection a1 = place(40, 40);
			ActorSelection a2 = place(200, 40);
			AddStickJoint stick = new AddStickJoint(a1, a2, f.model, f.canvas);
			stick.redo();
			JointSelection joint = f.model.getJointSelections().iterator().next();

			// Selecting the joint by ID makes that joint selection the inspector's current one.
			f.canvas.getSelectionController().selectJoint(joint.getJoint().ID);
			InspectorPane inspector = f.model.getInspector();
			assertSame(joint, inspector.getCurrentSelection());

			String old = joint.getJoint().name;
			AppFixture.find(inspector, JTextField.class).setText("Rope");
			// The typed name takes effect only when the button with the language pack's apply
			// label is clicked, and that change is undoable.
			for(JButton b : AppFixture.all(inspector, JButton.class))
				if(b.getText().equals(LanguagePack.get().get("globals.apply")))
					b.doClick(0);

			assertEquals("Rope", joint.getJoint().name);
			f.undo();
			assertEquals(old, joint.getJoint().name);
		});
	}

	@Test
	void aToolPickedFromADropdownSwitchesTheEditor() throws Exception
	{
		// The page is shown in a real window so the tool button's dropdown can appear.
		JFrame window = new JFrame();
		SceneFixture.edt(() ->
		{
			window.add(f.page);
			window.setSize(900, 600);
			window.setVisible(true);
		});
		AppFixture.idle();

		SceneFixture.edt(() ->
		{
			AbstractButton box = f.find(f.page, "tools.region.box");
			// Pressing the box-region tool button opens its dropdown; the first element of the
			// menu selection path is that popup, and item 1 picks the circle region tool.
			box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 4, 4, 2, false, MouseEvent.BUTTON1));
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			((JMenuItem) menu.getComponent(1)).doClick(0);

			assertTrue(f.canvas.usingAddCircleRegion());
			assertTrue(f.canvas.isWorkingWithRegions());
			window.dispose();
		});
	}

	@Test
	void zoomingChangesTheViewButNotWhereToolsAct() throws Exception
	{
		SceneFixture.edt(() ->
		{
			f.pickTool("tools.zoom.in");
			f.click(100, 100);
			// A click with the zoom-in tool must raise the scale above 1.
			assertTrue(f.canvas.getZoomScale() > 1);

			f.canvas.brushChanged(f.brush(f.rock));
			f.canvas.usePencil();
			// After zooming, the same click still paints tile (2, 1), the tile it hit at scale 1.
			f.click(70, 40);
			assertSame(f.rock, f.tileAt(0, 2, 1));
		});
	}

	@Test
	void columnsAndRowsAreInsertedAndDeletedWithTheirContents() throws Exception
	{
		SceneFixture.edt(() ->
		{
			f.model.setTileAt(0, 2, 2, f.grass);
			f.model.setTileAt(0, 3, 2, f.rock);
			ActorSelection a = place(100, 70);

			// Neighbouring tiles move onto each other's cells without being lost.
			f.model.insertColumn(2, 1, null);
			// A column inserted at 2 widens the scene by 32 to 352 and shifts later tiles right
			// one cell. The actor at x 100 lies in column 3, so it moves by 32 to 132.
			assertEquals(352, f.model.getWidth());
			assertNull(f.tileAt(0, 2, 2));
			assertSame(f.grass, f.tileAt(0, 3, 2));
			assertSame(f.rock, f.tileAt(0, 4, 2));
			assertEquals(132, a.getX());

			f.undo();
			assertEquals(320, f.model.getWidth());
			assertSame(f.rock, f.tileAt(0, 3, 2));
			assertEquals(100, a.getX());

			// Deleting one row shrinks the height by 32 to 224, moves the rock from row 2 to row 1
			// and moves the actor from y 70 to 38.
			f.model.deleteRow(0, 1, null);
			assertEquals(224, f.model.getHeight());
			assertSame(f.rock, f.tileAt(0, 3, 1));
			assertEquals(38, a.getY());

			f.undo();
			assertEquals(256, f.model.getHeight());
			assertSame(f.rock, f.tileAt(0, 3, 2));
		});
	}

	@Test
	void savedSceneReopensWithTheSameContents() throws Exception
	{
		SceneFixture.edt(() ->
		{
			// Both tiles take the game's Square collision shape (1).
			f.rock.setCollisionID(1);
			f.grass.setCollisionID(1);
			f.model.setTileAt(0, 3, 2, f.rock);
			f.model.setTileAt(0, 4, 2, f.grass);
			ActorSelection a = place(100, 70);
			ActorSelection b = place(200, 70);
			new AddStickJoint(a, b, f.model, f.canvas).redo();
			f.pickTool("tools.region.box");
			new AddRegion(new Rectangle(10, 20, 50, 40), f.model, f.canvas).redo();
			f.model.addLayer();

			// The scene is written to the game folder, then a fresh model for scene 0 is loaded
			// and opened, so the later checks read what was saved.
			SceneWriter.write(f.model, f.game);

			SceneModel again = new SceneModel(0, "Level", "", "");
			again.load();
			f.open(again);
		});
		AppFixture.idle();

		// The two full-square tiles side by side make one 64 x 32 box of terrain.
		String xml = Files.readString(Path.of(Locations.getGameLocation(f.game), "scenes", "0.xml"));
		// The box's corners are given relative to (96, 64), the top-left of tile (3, 2).
		assertTrue(xml.contains("<terrain>\n        <p pts=\"4,0.0,0.0,0.0,32.0,64.0,32.0,64.0,0.0\" x=\"96.0\" y=\"64.0\"/>\n    </terrain>"), xml);

		SceneFixture.edt(() ->
		{
			// The starting layer plus the one added before saving.
			assertEquals(2, f.model.getNumLayers());
			assertEquals(f.rock.getID(), f.model.getTileAt(0, 3, 2).getTile().getID());
			assertEquals(f.grass.getID(), f.model.getTileAt(0, 4, 2).getTile().getID());
			assertEquals(100, f.model.getActor(1).getX());
			assertEquals(1, f.model.getJoints().size());
			assertEquals(50, f.model.getRegions().iterator().next().getWidth());
			assertEquals(320, f.model.getWidth());
		});
	}

	@Test
	void scenePropertiesChangeTheSizeAndBackgroundColour() throws Exception
	{
		SceneFixture.edt(() ->
		{
			// (9, 7) is the last column and row of the 10 x 8 scene, so this shows resizing keeps
			// edge tiles.
			f.model.setTileAt(0, 9, 7, f.rock);
			ScenePropertiesPanel panel = new ScenePropertiesPanel(f.game, null, f.model, new JButton());

			// Fields showing 10, the width in tiles, become 12: 12 x 32 = 384 pixels.
			for(JTextField t : AppFixture.all(panel, JTextField.class))
				if(t.getText().equals("10"))
					t.setText("12");

			String solid = LanguagePack.get().get("scene.new.background.style.solid");
			for(JComboBox<?> c : AppFixture.all(panel, JComboBox.class))
				for(int i = 0; i < c.getItemCount(); i++)
					if(solid.equals(c.getItemAt(i)))
						c.setSelectedIndex(i);
			AppFixture.find(panel, ColorComboBox.class).setSelectedColor(Color.ORANGE);

			panel.applyChanges();
			assertEquals(384, f.model.getWidth());
			assertEquals(Color.ORANGE, ((ColorBackground) f.model.getModel().getColorBackground()).toColor());
			assertSame(f.rock, f.tileAt(0, 9, 7));

			f.undo();
			assertEquals(320, f.model.getWidth());
		});
	}

	@Test
	void newScenePropertiesRefuseAnEmptyName() throws Exception
	{
		SceneFixture.edt(() ->
		{
			JButton ok = new JButton();
			// With no scene model the panel is for a new scene; its empty name fails verify and
			// disables the given OK button.
			ScenePropertiesPanel panel = new ScenePropertiesPanel(f.game, null, null, ok);
			assertFalse(panel.verify());
			assertFalse(ok.isEnabled());
		});
	}
}
