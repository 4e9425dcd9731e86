/*
 * Builds collision shapes through a CollisionModel over an animation's shape map, saves the game,
 * and reads the shapes back from disk. It then checks the model's picking on a bare map. Every
 * shape gets an ID from getNextID before add. The model reads the map it was given, so changes
 * made straight to that map show up in picks at once.
 */
package callera.sw.editors.actor.collision;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;

/**
 * Collision shapes added to an actor's animation and moved as the collision editor does it,
 * saved and opened again; then the picking rules of the collision model.
 */
class CollisionJobsTest
{
	@TempDir
	Path ws;
	
	@Test
	void addedAndMovedShapesAreSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Shapes", false);
		// GameFolders.edt runs the edits on the event thread and returns the actor ID for the
		// lookup after reopening.
		int id = GameFolders.edt(() ->
		{
			IActorType hero = GameFolders.addActor(made);
			EditableAnimation walk = (EditableAnimation) hero.getSprite().getAnimation(0);
			CollisionModel model = new CollisionModel(walk.getShapes());
			
			ShapeEntry box = AddBox.createBox(2, 2, 6, 4);
			// The walk animation already holds one shape, so the box gets ID 1 and the circle ID
			// 2, giving three shapes after reopening.
			box.setID(model.getNextID());
			model.add(box);
			// The box from (2, 2) of size 6 by 4, moved by (1, 3), has its first vertex at (3, 5)
			// and its third vertex at x 9.
			model.getShapeSelection(box.getID()).translate(1, 3);
			
			ShapeEntry circle = AddCircle.createCircle(8, 8, 5);
			circle.setID(model.getNextID());
			model.add(circle);
			
			((EditableSprite) hero.getSprite()).markAsMustWrite();
			return hero.getID();
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		EditableAnimation walk = (EditableAnimation) ((IActorType) game.getResource(id)).getSprite().getAnimation(0);
		HashMap<Integer, ShapeEntry> shapes = walk.getShapes();
		assertEquals(3, shapes.size());
		
		PolygonDef box = (PolygonDef) shapes.get(1).getShape();
		assertEquals(3f, box.getVertexArray()[0].x);
		assertEquals(5f, box.getVertexArray()[0].y);
		assertEquals(9f, box.getVertexArray()[2].x);
		
		CircleDef circle = (CircleDef) shapes.get(2).getShape();
		assertEquals(5f, circle.radius);
		assertEquals(8f, circle.localPosition.x);
	}
	
	@Test
	void pickingFindsTheTopShapeAndRegionsHonourStrictness()
	{
		HashMap<Integer, ShapeEntry> map = new HashMap<Integer, ShapeEntry>();
		CollisionModel model = new CollisionModel(map);
		ShapeEntry a = AddBox.createBox(0, 0, 10, 10);
		a.setID(model.getNextID());
		model.add(a);
		ShapeEntry b = AddCircle.createCircle(10, 10, 4);
		b.setID(model.getNextID());
		model.add(b);
		
		// Two shapes added to an empty map, so the next ID is 2.
		assertEquals(2, model.getNextID());
		// Point (9, 9) lies in both the box and the circle; the circle, added last, is returned.
		// Point (13, 6) is past the box and 5 from the circle's centre, so nothing is hit.
		assertSame(b, ((ShapeSelection) model.getObjectAtPoint(9, 9)).getShape());
		assertNull(model.getObjectAtPoint(13, 6));
		
		// Without strictness, the 3 by 3 region at (5, 5) touches both shapes. With strictness,
		// the region from -1 to 11 keeps only the box, because the circle reaches out to 14.
		assertEquals(2, model.getObjectsInRegion(new Rectangle(5, 5, 3, 3), false).getNumObjects());
		assertSame(a, ((ShapeSelection) model.getObjectsInRegion(new Rectangle(-1, -1, 12, 12), true)).getShape());
		
		// shapes taken out of the animation's map directly are no longer picked
		map.clear();
		assertNull(model.getObjectAtPoint(2, 2));
	}
}
