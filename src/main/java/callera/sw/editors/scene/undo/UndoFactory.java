package callera.sw.editors.scene.undo;

import java.awt.Image;
import java.awt.Rectangle;

import callera.core.engine.actor.IActorType;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.SceneRenderer;
import callera.sw.editors.scene.palette.ActorBrush;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.TileSelection;

/**
 * Builds undo edits bound to one scene and designer. dispose() detaches both.
 */
public final class UndoFactory
{
	private EditorSceneModel scene;
	
	private Designer parent;
	
	public UndoFactory(EditorSceneModel scene, Designer parent)
	{
		this.scene = scene;
		this.parent = parent;
	}
	
	/**
	  * Creates a SwitchTileLayer undo operation based on the supplied
	  * Selection parameters.
	  * 
	  * @param x Starting x-position of the Selection.
	  * @param y Starting y-position of the Selection.
	  * @param w Selection width.
	  * @param h Selection height.
	  * 
	  * @param oldLayer The layer ID of the origin layer.
	  * @param newLayer The layer ID of the destination layer.
	  * 
	  * @return A SwitchTileLayer undo operation based on the supplied
	  * Selection parameters.
	  */
	
	public SwitchTileLayer createSwitchTileLayerAction
    (int x, int y, int w, int h, int oldLayer, int newLayer)
	{
		// Both cells are captured before the switch happens. A missing tile is stored as null.
		// Here x and y are divided by w and h to get the cell index.
		TileSelection t = scene.getTileAt(oldLayer, x / w, y / h);
		
		EditableTile oldTile;
		if(t != null) oldTile = t.getTile();
		else oldTile = null;
		
		t = scene.getTileAt(newLayer, x / w, y / h);
		
		EditableTile newTile;
		if(t != null) newTile = t.getTile();
		else newTile = null;
		
		return new SwitchTileLayer(x, y, w, h, oldLayer, newLayer, newTile, oldTile, scene, parent);
	}
	
	/**
	  * Creates a SwitchActorLayer undo operation based on the supplied
	  * Actor parameters.
	  * 
	  * @param oldLayer The layer ID of the origin layer.
	  * @param newLayer The layer ID of the destination layer.
	  * @param a Actor to create the undo operation for.
	  */
	
	public SwitchActorLayer createSwitchActorLayerAction(int oldLayer, int newLayer, BaseActorInstance a)
    {
		return new SwitchActorLayer(oldLayer, newLayer, a, scene, parent);
	}

	/**
	  * Creates a MoveActor undo operation based on the current selection
	  * location and the supplied parameters.
	  * 
	  * @param newX The new x-position of the Selection after this operation
	  * is complete.
	  * @param newY The new y-position of the Selection after this operation
	  * is complete.
	  * @param selection Selection to create the undo operation for.
	  */
	
	public MoveActor createMoveSelectionAction
    (int newX, int newY, Selection selection)
	{
		// The selection's current position becomes the old position, so this must be called before
		// the selection is moved.
		int oldX = selection.getX();
		int oldY = selection.getY();
		
        return new MoveActor
            (oldX, oldY, newX, newY, selection, scene, parent);
	}
	
	/**
	  * Creates a MoveSelection undo operation for the scene. The supplied
	  * parameters are not used.
	  */
	
	public MoveSelection createNudgeSelectionAction(int dx, int dy, Selection selection)
    {
		return new MoveSelection(scene, parent);
	}
	
	
	/**
	  * Creates an OldMoveSelection undo operation based on the supplied
	  * Selection parameters.
	  * 
	  * @param dx The amounts to move the selection in the x direction.
	  * @param dy The amounts to move the selection in the y direction.
	  * @param selection Selection to create the undo operation for.
	  */
	
	public OldMoveSelection createOldNudgeSelectionAction
	(int dx, int dy, Selection selection, boolean scroll)
	{
		return new OldMoveSelection(dx, dy, selection, scene, parent, scroll);
	}
	
	/**
	  * Creates a DeleteSelection undo operation based on the supplied Selection
	  * parameters.
	  * 
	  * @param selection	Selection to create the undo operation for.
	  */
	
	public DeleteSelection createDeleteSelectionAction(Selection selection)
    {
		return new DeleteSelection(selection, scene, parent);		 
	}
	
	public PlaceTiles createPlaceTilesAction
    (int layerID, int x, int y, TileBrush brush, boolean repaintAuto)
    {
		 return new PlaceTiles(x, y, layerID, brush, scene, parent, repaintAuto);
	}

    public PlaceActors createPlaceActorsAction
        (
            int layerID, int x, int y,
            ActorBrush brush,
            boolean checkOverlap,
            boolean isFirstActorPlaced
        )
    {
        return createPlaceActorsAction
            (
                layerID, x, y,
                brush.getType(),
                checkOverlap, true, isFirstActorPlaced
            );
    }

	public PlaceActors createPlaceActorsAction
        (
            int layerID, int x, int y,
            IActorType type,
            boolean checkOverlap, boolean useCursor, boolean isFirstActorPlaced
        )
    {
		 // Returns null when type is null or when the placement is rejected for overlap.
		 if(type != null)
		 {
             int w = parent.getCursorBounds().width;
             int h = parent.getCursorBounds().height;

             // Snapping truncates to the tile grid. With tw = 32, x = 70 becomes 64. Integer
             // division rounds toward zero, so x = -10 becomes 0.
             if(parent.snapToGrid())
             {
	            int tw = scene.getTileWidth();
	            int th = scene.getTileHeight();
	            
	            x = (x / tw) * tw;
	            y = (y / th) * th;
            }

            else if(useCursor)
            {
            	x -= w / 2;
            	y -= h / 2;
            }

            int id = scene.getNextActorID();
		 
            ActorInstance actor =
                    new ActorInstance
                        (
                            id, type.getName() + " " + id,
                            x, y, layerID,
                            0, type.getGroupID(),
                            type.getReferenceCopy(),
                            null, false
                        );

			// The first actor of a placement is always accepted, and the overlap scan is then
			// skipped. Otherwise the scan still runs before checkOverlap is tested.
			if(isFirstActorPlaced || !overlap(actor) || !checkOverlap)
			{
				return new PlaceActors(x, y, w, h, layerID, actor, scene, parent);
			}
		}
		 
		return null;
	}

	/**
	  * @param actor Actor location passed in from the parent to test
	  * against existing actors in the working layer.
	  *
	  * @return <code>true</code> if placement would overlap another actor.
	  */

	private boolean overlap(ActorInstance actor)
	{
		// The new actor is measured by the cursor bounds. Existing actors are measured by their
		// image size.
		Rectangle r1 = new Rectangle(actor.getX(), actor.getY(), parent.getCursorBounds().width, parent.getCursorBounds().height);
		Rectangle r2 = new Rectangle();
        
        // Only actors on the designer's working layer are tested, not necessarily the layer the
        // new actor is placed on. Every entry must be an ActorInstance, or the cast throws a
        // ClassCastException.
        for (ActorSelection sa : scene.getActorsInLayer(parent.getWorkingLayer()))
		{
            ActorInstance b = (ActorInstance) sa.getActor();

            Image img = SceneRenderer.getImageForType(parent, b.getActorType());
			r2.x = b.getX();
			r2.y = b.getY();
			r2.width = img.getWidth(null);
			r2.height = img.getHeight(null);
						
			// Edges that only touch do not count. A rectangle with zero width or height never
			// intersects.
			if(r1.intersects(r2))
			{
				return true;
			}
		}

		return false;
	}

	/**
	  * Prepares this UndoFactory class to be removed from memory by detaching
	  * it from other elements of the UI.
	  */
	
	public void dispose()
	{
		scene = null;
		parent = null;
	}
}
