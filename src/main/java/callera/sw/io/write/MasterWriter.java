/*
 * Saves a whole game to disk. save packs the inputs into a SaveGameTask and hands it to the app's
 * task manager, while saveGame does the writing in one of two cases. If the game folder exists, it
 * writes the game file, the kit file for kits, the resource listing, the resource pack, scenes,
 * snippets and block favorites, in that order. Otherwise it builds the folder layout and empty
 * pack files, loads a new game, registers a fixed set of collision shapes, and calls itself to
 * save in place. addCollisionShape gives each shape the next ID from the game's shape list.
 */
package callera.sw.io.write;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Set;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.Game;
import callera.core.physics.util.PolygonDef;
import callera.sw.SW;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.Workspace;
import callera.sw.app.tasks.SaveGameTask;
import callera.sw.editors.snippet.designer.FavoriteManager;
import callera.sw.io.write.resource.ScenesWriter;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

/**
 * Handles writing out a game in its entirety.
 */
public final class MasterWriter
{
	/**
	 * Saves the given game
	 * 
	 * @param toSave			The documents being written
	 * @param writeSnippets		Whether to write out snippets
	 * @param game				The game being written
	 * @param tabbedPane		The workspace
	 * @param callback			Called when the save task finishes, may be null
	 */
	public static void save(final Set<CalleraDoc> toSave, final boolean writeSnippets, final Game game, Workspace tabbedPane, final AppCallback callback)
	{
		// All save inputs travel with the task. The callback is attached only when one is given,
		// so a null callback leaves the task without one.
		SaveGameTask task = new SaveGameTask(toSave, writeSnippets, game, tabbedPane);
		
		if(callback != null)
		{
			task.setCallback(callback);
		}
		
		SW.get().getApp().getTaskManager().run(task);
	}
	
	/**
	 * Saves the given game. A game that doesn't exist on disk yet is created first.
	 * 
	 * @param toSave			The documents being written
	 * @param writeSnippets		Whether to write out snippets
	 * @param game				The game being written
	 * @param tabbedPane		The workspace
	 */
	public static boolean saveGame(Set<CalleraDoc> toSave, boolean writeSnippets, Game game, Workspace tabbedPane) 
	{		
		// Whether this folder exists picks the branch below: an existing folder is saved in place,
		// and a missing one is created as a new game first.
		String url = Locations.getGameLocation(game);
		
		SW w = SW.get();
		// This runs before the branch, so on the new-game path it runs a second time in the
		// recursive call.
		w.getWorkspace().removeDeletedResources();
		
		if(new File(url).exists())
		{    
			Debug.log("Save in place.");
			
			try
			{
				// The game center is optional and is saved only when the app has one.
				if(w.getApp().getGameCenter() != null) 
				{
					w.getApp().getGameCenter().save();
				}
				
				GameFileWriter.write(false, false, game);
				
				if(game.isKit())
				{
					KitFileWriter.write(game);
				}
				
				ResourceFileWriter.write(game);
				Debug.log("Writing out local resources.");
				// Pack ID 1 matches the single pack with id 1 that ResourceFileWriter lists in
				// resources.xml.
				ResourcePackWriter.write(game, 1);
				
				Debug.log("Writing out scenes.");
				ScenesWriter.write(toSave, game);
				
				Debug.log("Copying over snippets.");
				// The snippet writer's boolean becomes the result. The kit, resource and pack
				// writers above catch their own errors, so they cannot turn it false.
				boolean success = SnippetsWriter.write(toSave, writeSnippets, true, game);
				
				Debug.log("Saving block favorites.");
				// Both the game's and the global favorites are saved on every in-place save, even
				// when the snippet write failed.
				FavoriteManager.getGameFavorites().save();
				FavoriteManager.getGlobalFavorites().save();
				
				Debug.log("Done writing game.");
				return success;
			}
			
			catch(Exception e)
			{
				// An exception from any step above skips the remaining steps and makes the save
				// report failure.
				Debug.error(e);
				return false;
			}
		}
		
		else
		{	
			try
			{    	    
				Debug.log("Saving a new game.");
				// The game folder, and the games folder above it if missing, are created before
				// the subfolders; without them the save-in-place call below would recurse forever.
				if(!new File(url).mkdirs())
				{
					// mkdirs returns false when the folder could not be created, and the save then
					// ends without writing anything.
					return false;
				}
				// The results of these mkdir calls are not checked, and mkdir returns false when a
				// folder already exists or cannot be made.
				new File(url + "/resources/").mkdir();
				new File(url + "/linked/").mkdir();
				new File(url + "/scenes/").mkdir();
				new File(url + "/snippets/").mkdir();
				
				try
				{ 			
					// Both resources/data.xml and linked/data.xml start out holding only an empty
					// pack element.
					String defaultPack = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pack/>"; 
					
					OutputStream out = null;
					
					out = new FileOutputStream(url + "/" + "resources" + "/" + "data" + ".xml");
					// getBytes uses the platform default charset; the text is plain ASCII, so the
					// bytes still match the UTF-8 header.
					out.write(new String(defaultPack).getBytes());
					out.close();
					
					out = new FileOutputStream(url + "/linked/" + "data" + ".xml");
					out.write(new String(defaultPack).getBytes());
					out.close();	
				}
				
				catch(Exception e)
				{
					// A failure while writing these files is only logged, and the new-game setup
					// carries on.
					Debug.error(e);
				}

				game.loadNew();	
				
				// Each polygon lists vertices inside the unit square with corners (0,0) and (1,1),
				// and the 30 and 60 shapes use a 0.5 midpoint on one edge. For example, tri30L is
				// (0,0.5), (0,1), (1,1): a triangle spanning the full width and half the height.
				PolygonDef square = new PolygonDef();
		        square.addVertex(new Vec2(0, 0));
		        square.addVertex(new Vec2(0, 1));
		        square.addVertex(new Vec2(1, 1));
		        square.addVertex(new Vec2(1, 0));

		        PolygonDef tri45L = new PolygonDef();
		        tri45L.addVertex(new Vec2(1, 0));
		        tri45L.addVertex(new Vec2(0, 1));
		        tri45L.addVertex(new Vec2(1, 1));

		        PolygonDef tri45R = new PolygonDef();
		        tri45R.addVertex(new Vec2(0, 0));
		        tri45R.addVertex(new Vec2(0, 1));
		        tri45R.addVertex(new Vec2(1, 1));
		        
		        PolygonDef tri45LI = new PolygonDef();
		        tri45LI.addVertex(new Vec2(0, 0));
		        tri45LI.addVertex(new Vec2(0, 1));
		        tri45LI.addVertex(new Vec2(1, 0));

		        PolygonDef tri45RI = new PolygonDef();
		        tri45RI.addVertex(new Vec2(0, 0));
		        tri45RI.addVertex(new Vec2(1, 1));
		        tri45RI.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri30L = new PolygonDef();
		        tri30L.addVertex(new Vec2(0, 0.5f));
		        tri30L.addVertex(new Vec2(0, 1));
		        tri30L.addVertex(new Vec2(1, 1));

		        PolygonDef tri30R = new PolygonDef();
		        tri30R.addVertex(new Vec2(0, 1));
		        tri30R.addVertex(new Vec2(1, 1));
		        tri30R.addVertex(new Vec2(1, 0.5f));
		        
		        PolygonDef tri302L = new PolygonDef();
		        tri302L.addVertex(new Vec2(0, 0));
		        tri302L.addVertex(new Vec2(0, 1));
		        tri302L.addVertex(new Vec2(1, 1));
		        tri302L.addVertex(new Vec2(1, 0.5f));

		        PolygonDef tri302R = new PolygonDef();
		        tri302R.addVertex(new Vec2(0, 0.5f));
		        tri302R.addVertex(new Vec2(0, 1));
		        tri302R.addVertex(new Vec2(1, 1));
		        tri302R.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri30LI = new PolygonDef();
		        tri30LI.addVertex(new Vec2(0, 0f));
		        tri30LI.addVertex(new Vec2(0, 0.5f));
		        tri30LI.addVertex(new Vec2(1, 0));

		        PolygonDef tri30RI = new PolygonDef();
		        tri30RI.addVertex(new Vec2(0, 0));
		        tri30RI.addVertex(new Vec2(1, 0.5f));
		        tri30RI.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri302LI = new PolygonDef();
		        tri302LI.addVertex(new Vec2(0, 0));
		        tri302LI.addVertex(new Vec2(0, 1));
		        tri302LI.addVertex(new Vec2(1, 0.5f));
		        tri302LI.addVertex(new Vec2(1, 0));

		        PolygonDef tri302RI = new PolygonDef();
		        tri302RI.addVertex(new Vec2(0, 0f));
		        tri302RI.addVertex(new Vec2(0, 0.5f));
		        tri302RI.addVertex(new Vec2(1, 1));
		        tri302RI.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri60L = new PolygonDef();
		        tri60L.addVertex(new Vec2(0, 0f));
		        tri60L.addVertex(new Vec2(0, 1));
		        tri60L.addVertex(new Vec2(0.5f, 1));

		        PolygonDef tri60R = new PolygonDef();
		        tri60R.addVertex(new Vec2(0.5f, 1));
		        tri60R.addVertex(new Vec2(1, 1));
		        tri60R.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri602L = new PolygonDef();
		        tri602L.addVertex(new Vec2(0, 0));
		        tri602L.addVertex(new Vec2(0, 1));
		        tri602L.addVertex(new Vec2(1, 1));
		        tri602L.addVertex(new Vec2(0.5f, 0));

		        PolygonDef tri602R = new PolygonDef();
		        tri602R.addVertex(new Vec2(0.5f, 0f));
		        tri602R.addVertex(new Vec2(0, 1));
		        tri602R.addVertex(new Vec2(1, 1));
		        tri602R.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri60LI = new PolygonDef();
		        tri60LI.addVertex(new Vec2(0, 0f));
		        tri60LI.addVertex(new Vec2(0, 1));
		        tri60LI.addVertex(new Vec2(0.5f, 0));

		        PolygonDef tri60RI = new PolygonDef();
		        tri60RI.addVertex(new Vec2(0.5f, 0f));
		        tri60RI.addVertex(new Vec2(1, 1));
		        tri60RI.addVertex(new Vec2(1, 0));
		        
		        PolygonDef tri602LI = new PolygonDef();
		        tri602LI.addVertex(new Vec2(0, 0));
		        tri602LI.addVertex(new Vec2(0, 1));
		        tri602LI.addVertex(new Vec2(0.5f, 1));
		        tri602LI.addVertex(new Vec2(1, 0));

		        PolygonDef tri602RI = new PolygonDef();
		        tri602RI.addVertex(new Vec2(0, 0f));
		        tri602RI.addVertex(new Vec2(0.5f, 1));
		        tri602RI.addVertex(new Vec2(1, 1));
		        tri602RI.addVertex(new Vec2(1, 0));

		        // Each ShapeEntry is built with ID -1 and renumbered by addCollisionShape, so
		        // shapes get their real IDs in this call order and Square takes the first ID
		        // handed out.
		        addCollisionShape(game, new ShapeEntry(-1, "Square", square));
		        
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 45R", tri45R));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 45L", tri45L));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 45R Inv", tri45LI));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 45L Inv", tri45RI));
		        
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30R", tri30R));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30L", tri30L));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30-2R", tri302R));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30-2L", tri302L));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30R Inv", tri30RI));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30L Inv", tri30LI));
		        addCollisionShape(game, new ShapeEntry(-1, "Tri 30-2R Inv", tri302RI));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 30-2L Inv", tri302LI));
                
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60R", tri60R));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60L", tri60L));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60-2R", tri602R));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60-2L", tri602L));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60R Inv", tri60RI));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60L Inv", tri60LI));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60-2R Inv", tri602RI));
                addCollisionShape(game, new ShapeEntry(-1, "Tri 60-2L Inv", tri602LI));

		        // The folder now exists, so the recursive call takes the save-in-place branch.
		        // Snippets are not written for a brand-new game.
		        return saveGame(toSave, false, game, tabbedPane);
			}
			
			catch(Exception e)
			{
				Debug.error(e);
				return false;
			}
		}
	}
	
	/**
	 * Takes the next ID from the shape list, stores the entry under that key, and writes the same
	 * ID back into the entry so the map key and the entry agree.
	 */
	public static void addCollisionShape(Game game, ShapeEntry s)
    {
        int ID = game.getShapeList().nextShapeID();
        game.getShapeList().shapes.put(ID, s);
        s.setID(ID);
    }
}
