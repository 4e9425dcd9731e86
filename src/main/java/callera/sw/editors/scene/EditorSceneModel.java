/*
 * Keeps the editor's view of a scene. It wraps a SceneModel and mirrors its layers, actors,
 * joints, regions and terrain regions in maps of selection objects keyed by ID, which the canvas,
 * layer table, inventory and inspector query and edit. The constructor fills these maps in a fixed
 * order: layers, actors, joints, regions, terrain regions, then the tiles of every terrain layer.
 * Hit tests walk layers in ascending Z order, skip hidden layers, and try actors before tiles.
 * Structural edits run the change at once and then commit undoable edits to the canvas undo
 * manager. The layer table, inventory and inspector are attached through setters after
 * construction, and must be set before the layer, removal and update methods run.
 */
package callera.sw.editors.scene;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import callera.core.engine.actor.IActorType;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.LayerStub;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainLayer;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.inspector.InspectorPane;
import callera.sw.editors.scene.inventory.InventoryPane;
import callera.sw.editors.scene.layers.LayerPane;
import callera.sw.editors.scene.layers.LayerRow;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.HingeJointSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.editors.scene.select.SelectionRenderer;
import callera.sw.editors.scene.select.SlidingJointSelection;
import callera.sw.editors.scene.select.StickJointSelection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.editors.scene.undo.AddLayer;
import callera.sw.editors.scene.undo.DeleteColumn;
import callera.sw.editors.scene.undo.DeleteLayer;
import callera.sw.editors.scene.undo.DeleteRow;
import callera.sw.editors.scene.undo.DeleteSelectionC;
import callera.sw.editors.scene.undo.DeletedResource;
import callera.sw.editors.scene.undo.InsertColumn;
import callera.sw.editors.scene.undo.InsertRow;
import callera.sw.editors.scene.undo.OldMoveSelection;
import callera.sw.editors.scene.undo.RemoveLayer;
import callera.sw.editors.scene.undo.ResizeScene;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public final class EditorSceneModel 
{	
	/**
	 * Localised strings for default layer names and the names of resize undo actions.
	 */
	private LanguagePack lang = LanguagePack.get();
	
    /**
     * Model (the data itself).
     */
    private SceneModel model;
    
    /**
     * References to other parts of the UI.
     */
    private LayerPane table;
    /**
     * Designer this model belongs to; it supplies the selection controller, the undo manager and
     * the working layer, and is repainted after layer changes.
     */
    private Designer canvas;
    private InventoryPane inventory;
    private InspectorPane inspector;
    
    private float xGravity;
    private float yGravity;
    
    /**
     * Joint definitions keyed by joint ID; jointSelections uses the same keys for the matching
     * selection objects.
     */
    private HashMap<Integer, CalleraJointDef> joints = new HashMap<Integer, CalleraJointDef>();
    private HashMap<Integer, JointSelection> jointSelections = new HashMap<Integer, JointSelection>();
    /**
     * For each actor ID, the joints attached to that actor, keyed by joint ID; removeJoint clears
     * a joint from every inner map.
     */
    private HashMap<Integer, HashMap<Integer, JointSelection>> actorToJoints = new HashMap<Integer, HashMap<Integer, JointSelection>>();

    /**
     * Editor layers keyed by layer ID. Actor and tile lookups by layer ID go through this map, and
     * most of them fail on an ID that is not in it.
     */
    private HashMap<Integer, Layer> layers = new HashMap<Integer, Layer>();
    /**
     * Actor selections keyed by actor ID; an actor's layer comes from its selection, and bucket
     * updates use that layer.
     */
    private HashMap<Integer, ActorSelection> actors = new HashMap<Integer, ActorSelection>();
    /**
     * List built by getSortedLayers and returned to callers, so callers all receive the same list
     * object.
     */
    private ArrayList<Layer> sorted;
    
    private HashMap<Integer, Region> regions = new HashMap<Integer, Region>();
    private HashMap<Integer, RegionSelection> regionSelections = new HashMap<Integer, RegionSelection>();
 
    private HashMap<Integer, TerrainRegion> terrainRegions = new HashMap<Integer, TerrainRegion>();
    private HashMap<Integer, TerrainRegionSelection> terrainRegionSelections = new HashMap<Integer, TerrainRegionSelection>();
    
    /**
     * When true, getSortedLayers rebuilds its list. The flag starts true and nothing in this class
     * clears it, so each call builds a new list.
     */
    private boolean dirty = true;
    
    /**
     * Number of layers using each handle colour. chooseColor reads these counts, and they are
     * updated when layers are created, loaded, restored or removed.
     */
    private HashMap<Color, Integer> colors = new HashMap<Color, Integer>();

    /**
     * Creates a new model tied up with a particular canvas
     *
     * @param canvas Canvas object
     * @param model  Model to be paired up
     */
    public EditorSceneModel(Designer canvas, SceneModel model) 
    {

        
    	// Seeds eight palette colours with a count of zero, so chooseColor can offer them before
    	// any colour is reused.
    	colors.put(Color.GREEN, 0);
    	colors.put(Color.ORANGE, 0);
    	colors.put(Color.BLUE, 0);
    	colors.put(Color.RED, 0);
    	colors.put(Color.DARK_GRAY, 0);
    	colors.put(Color.MAGENTA, 0);
    	colors.put(Color.YELLOW, 0);
    	colors.put(Color.PINK, 0);
    	
        this.canvas = canvas;
        this.model = model;

        // Wraps each stored layer stub in an editor Layer and counts its handle colour, adding
        // colours that are not in the palette with a count of 1.
        for (Object l : model.getLayers().values())
        {
        	LayerStub layer = (LayerStub) l;
        	
            layers.put(layer.getID(), new Layer(canvas, this, layer.getID(), layer.getName(), layer.getZOrder(), layer.getHandleColor(), true));
        
            if(!colors.containsKey(layer.getHandleColor()))
            	colors.put(layer.getHandleColor(), 1);
            else
            	colors.put(layer.getHandleColor(), colors.get(layer.getHandleColor()) + 1);
        }

        // A scene with no layers gets a default layer with ID 0, Z order 0 and the blue handle, so
        // later code that looks up layer 0 or the top layer finds one.
        if (layers.size() == 0)
        {
            layers.put(0, new Layer(canvas, this, 0, lang.get("scene.layer", new String[]{"0"}), 0, SelectionRenderer.BLUE_HANDLE, true));
            colors.put(SelectionRenderer.BLUE_HANDLE, 1);
        }

        // Actors are added before joints because addJoint links a joint to its actors only when
        // getActor finds them.
        for (BaseActorInstance a : model.getActors())
        {
            addActor(a);
        }    
        
        for(CalleraJointDef j : model.getJoints())
        {
        	addJoint(j, true);
        }
        
        for(Region r : model.getRegions())
        {
        	addRegion(r, true);
        }
        
        for(TerrainRegion r : model.getTerrainRegions())
        {
        	addTerrainRegion(r, true);
        }

        //Set initial tiles
        for (TerrainLayer l : model.getTerrain().getAllLayers())
        {
            // Tile coordinates run over the scene's size in tiles; each non-null tile is wrapped
            // through setTileAt, which converts it to pixel bounds.
            for (int x = 0; x < model.getWidthInTiles(); ++x)
            {
                for (int y = 0; y < model.getHeightInTiles(); ++y)
                {
                    EditableTile tile = (EditableTile) l.getTileAt(x, y);

                    if (tile != null)
                    {
                        setTileAt(l.getLayerID(), x, y, tile);
                    }
                }
            }
        }
    }

    /**
     * Passes through to the layer table, which must already be set.
     */
    public void refreshLayerActions()
    {
    	table.refreshLayerActions();
    }

    public void moveLayerUp(int layerID)
    {
    	// Swaps Z orders with the layer the table reports above. That layer must exist, so this
    	// must not be called for the top layer.
    	Layer above = table.getLayerAbove(layerID);
    	Layer curr = getLayer(layerID);

    	int aboveLayer = above.getZOrder();
    	int currLayer = curr.getZOrder();
    	
    	above.setZOrder(currLayer);
    	curr.setZOrder(aboveLayer);
    	
        // Marking the model dirty makes the next getSortedLayers call rebuild its list in the new
        // order before the repaint.
        dirty = true;
        canvas.repaint();
        
    	if(inventory != null)
    	{
    		inventory.refresh();
    	}
    }
    
    public void moveLayerDown(int layerID)
    {
    	// Mirror of moveLayerUp: swaps Z orders with the layer the table reports below, which must
    	// exist.
    	Layer below = table.getLayerBelow(layerID);
    	Layer curr = getLayer(layerID);
    	
    	int belowLayer = below.getZOrder();
    	int currLayer = curr.getZOrder();
    	
    	below.setZOrder(currLayer);
    	curr.setZOrder(belowLayer);

        dirty = true;
        canvas.repaint();
    	
    	if(inventory != null)
    	{
    		inventory.refresh();
    	}
    }

    public void addLayer()
    {
    	// Builds the layer, inserts its row at table position 0 and then records an AddLayer edit.
    	// The edit is committed after the layer already exists, so the add is not replayed here.
    	Layer layer = createNewLayer();

    	LayerRow row = new LayerRow(layer);
    	table.addLayer(row, 0);

        AddLayer layerAction = new AddLayer(layer, this, canvas);
        canvas.getUndoManager().commitEdit(layerAction);

    	if(inventory != null)
    	{
    		inventory.refresh();
    	}
    }
    
	public Layer createNewLayer()
	{
		// Every Z order moves up by one before the top order is read. If the top layer had order 0
		// among {0,1,2}, the orders become {1,2,3} and the new layer gets 0, taking the old top
		// value. Read in the other order, the new layer would get -1.
		normalizeOrders();

		// Gets the ID one above the highest existing ID, and names the layer with that ID.
		int ID = nextLayerID();
		int order = topLayerOrder() - 1;
		Color color = chooseColor();
	
		Layer newLayer = new Layer(canvas, this, ID, lang.get("scene.layer", new String[]{"" + ID}), order, color, true);
		layers.put(ID, newLayer);
		
		// Counts the chosen colour. chooseColor only returns palette keys, so this lookup finds an
		// entry.
		colors.put(color, colors.get(color) + 1);
		
		return newLayer;	
	}
	
	/**
	 * The colour must already be a key of the count map, because the stored count is unboxed
	 * before the increment.
	 */
	public void incrementColor(Color color)
	{
		colors.put(color, colors.get(color) + 1);
	}
	
	/**
	 * Same precondition as incrementColor. Counts are not clamped, so decrementing an unused
	 * colour stores a negative count.
	 */
	public void decrementColor(Color color)
	{
		colors.put(color, colors.get(color) - 1);
	}

	private Color chooseColor()
	{
		// Returns the first unused colour. HashMap iteration order decides which one when several
		// have a count of zero.
		for(Color c : colors.keySet())
		{
			if(colors.get(c) == 0)
			{
				return c;
			}
		}
		
		// When every colour is in use, returns the least-used one. For counts {GREEN:2, BLUE:1,
		// RED:3} it returns BLUE. Blue is the default if the map is empty.
		int min = Integer.MAX_VALUE;
		Color minColor = Color.BLUE;
		
		for(Color c : colors.keySet())
		{
			if(colors.get(c) < min)
			{
				minColor = c;
				min = colors.get(c);
			}
		}

		return minColor;
	}
	
	private void normalizeOrders()
	{
		for(Layer l : layers.values())
		{
			// Shifts every layer down one step in the stack, leaving the current top value free.
			// This changes the Z orders of existing layers.
			l.setZOrder(l.getZOrder() + 1);
		}
	}
	
	private int nextLayerID()
	{
		// Starting at -1 makes the first ID 0 when there are no layers. IDs {0, 3} give 4, so gaps
		// left by deleted layers are not refilled.
		int ID = -1;

		for (Layer l : layers.values())
		{
			ID = Math.max(ID, l.getID());
		}

		return ID + 1;
	}
	
	private int topLayerOrder()
	{
		// The top layer is whatever the layer table reports, so the table must be set and hold at
		// least one row.
		return getTopLayer().getZOrder();
	}

    public void restoreLayer(int pos, Layer layer)
    {
        // The layer takes its handle colour back, as createNewLayer counted it.
        incrementColor(layer.getHandleColor());
        
        // Puts the layer back into the map and the table at the given row, makes it the working
        // layer and refreshes the panes; the inventory must be set.
        layer.setVisible(true);
        layers.put(layer.getID(), layer);
        table.addLayer(new LayerRow(layer), pos);
        canvas.setWorkingLayer(layer.getID());
        canvas.getModel().refreshLayerActions();
        inventory.refresh();
    }

    public void deleteLayer(int pos, int layerID)
    {
    	// Selects everything on the layer and deletes it through the selection controller first,
    	// so its actors and tiles are recorded in an undoable edit while the layer still exists.
    	SelectionController c = canvas.getSelectionController();
        c.selectAll(layerID);
        DeleteSelectionC action = c.deleteSelection(false, true, true);
        // pos is a 0-based table row, while restoreLayer (through LayerPane.addLayer) counts
        // positive positions from 1.
        DeleteLayer layerAction = new DeleteLayer(pos + 1, layers.get(layerID), this, canvas);
        // Runs the layer removal now. The compound below bundles the content deletion with the
        // layer deletion, so a single undo brings back the layer and everything on it.
        layerAction.redo();

        RemoveLayer compound = new RemoveLayer();
        compound.addEdit(action);
        compound.addEdit(layerAction);
        compound.addEdit(new RemoveLayer());

        compound.end();
        canvas.getUndoManager().commitEdit(compound);
    }

    public void removeLayer(int layerID)
    {
        // Frees the layer's handle colour for chooseColor. The layer must still be in the map, so
        // this runs before the remove.
        decrementColor(layers.get(layerID).getHandleColor());
        
        layers.remove(layerID);
        table.removeLayer(layerID);
        canvas.getModel().refreshLayerActions();
    	inventory.refresh();
    }

    public void switchLayer(int newLayer)
    {
    	// Passes the layer ID to the table, which handles the selection itself.
    	table.selectLayer(newLayer);
    }
    
    public void makeLayerVisible(Selection group)
    {
    	// Walks a group recursively, so layers of objects inside nested groups are also shown; a
    	// plain selection shows only its own layer.
    	if(group instanceof GroupSelection)
    	{
    		for(Selection s : ((GroupSelection) group).getObjects())
    		{
    			if(s instanceof GroupSelection)
    			{
    				makeLayerVisible(s);
    			}
    			
    			else
    			{
    				table.makeLayerVisible(s.getLayer());
    			}
    		}
    	}
    	
    	else
    	{
			makeLayerVisible(group.getLayer());
    	}
    }
    
    public void makeLayerVisible(int layerID)
    {
    	table.makeLayerVisible(layerID);
    }

    /**
     * @param table Table object
     */
    public void setTable(LayerPane table)
    {
        this.table = table;
    }

    /**
     * Gets the name of the given actor, joint, region or terrain region.
     */
    public String getSelectionName(Selection sel)
    {
        // Only actor, joint, region and terrain region selections have names here; any other
        // selection, such as a tile or group, gives an empty string.
        if (sel instanceof ActorSelection)
        {
            return ((ActorSelection) sel).getActor().getName();
        }

        else if(sel instanceof JointSelection)
        {
        	return ((JointSelection) sel).getJoint().name;
        }
        
        else if(sel instanceof RegionSelection)
        {
        	return ((RegionSelection) sel).getRegion().getName();
        }
        
        else if(sel instanceof TerrainRegionSelection)
        {
        	return ((TerrainRegionSelection) sel).getTerrainRegion().getName();
        }

        return "";
    }

    /**
     * Sets the name of the given actor, joint, region or terrain region.
     */
    public void setSelectionName(Selection sel, String newName)
    {
        // Same four cases as getSelectionName. Other selection types are ignored and nothing is
        // renamed.
        if (sel instanceof ActorSelection)
        {
            ((ActorSelection) sel).getActor().setName(newName);
        }

        else if(sel instanceof JointSelection)
        {
        	((JointSelection) sel).getJoint().name = newName;
        }
        
        else if(sel instanceof RegionSelection)
        {
        	((RegionSelection) sel).getRegion().setName(newName);
        }
        
        else if(sel instanceof TerrainRegionSelection)
        {
        	((TerrainRegionSelection) sel).getTerrainRegion().setName(newName);
        }
    }

    public void updateInformation(Selection sel)
    {
        // The inventory must be set. The canvas repaints around the selection's bounds rather than
        // the whole view.
        inventory.updateSelection(sel);
        canvas.repaintWithTolerance(sel.getBounds());
    }

    public void updateInformation(Layer l)
    {
        // Updates the layer's entry in the inventory and repaints the inspector; both panes must
        // be set.
        inventory.updateLayer(l);
        inspector.repaint();
    }

    public void setInventory(InventoryPane inventory)
    {
        this.inventory = inventory;
    }

    public void setInspector(InspectorPane inspector)
    {
        this.inspector = inspector;
    }

    public InventoryPane getInventory()
    {
        return inventory;
    }

    public InspectorPane getInspector()
    {
        return inspector;
    }

    public LayerPane getTable()
    {
        return table;
    }

    public Designer getCanvas()
    {
        return canvas;
    }

    public SceneModel getModel()
    {
        return model;
    }
    
    public Rectangle getSceneBounds()
    {
    	// Covers the scene proper from the origin. getExtendedSceneBounds can start at negative or
    	// larger coordinates.
    	return new Rectangle(0, 0, getWidth(), getHeight());
    }
    
    public Rectangle getExtendedSceneBounds()
    {
    	return new Rectangle(getExtX(), getExtY(), getExtWidth(), getExtHeight());
    }

    public int getWidth()
    {
        return model.getWidth();
    }

    public int getHeight()
    {
        return model.getHeight();
    }
    
    public int getExtX()
    {
        return model.getExtX();
    }

    public int getExtY()
    {
        return model.getExtY();
    }
    
    public int getExtWidth()
    {
        return model.getExtWidth();
    }

    public int getExtHeight()
    {
        return model.getExtHeight();
    }
    

    public int getTileWidth()
    {
        return model.getTileWidth();
    }

    public int getTileHeight()
    {
        return model.getTileHeight();
    }

    /**
     * Counts the layers held here, not the rows in the layer table.
     */
    public int getNumLayers()
    {
        return layers.size();
    }

    public Layer getLayer(int layerID)
    {
        return layers.get(layerID);
    }

    /**
     * Returned sorted from Z order lowest to highest.
     */
    public List<Layer> getSortedLayers()
    {
    	// The copy is sorted with Layer.OrderComparator. Callers receive the cached list itself,
    	// so changing it changes what the next caller sees unless a rebuild happens first.
    	if(sorted == null || dirty)
    	{
    		sorted = new ArrayList<Layer>(getNumLayers());
			for(Layer l : getLayers())
			{
				sorted.add(l);
			}

			Collections.sort(sorted, new Layer.OrderComparator());
    	}

    	return sorted;
    }

    /**
     * Returned sorted from Z order highest to lowest.
     */
    public List<Layer> getReverseSortedLayers()
    {
    	// Reverses the shared list in place, then marks it dirty so the next getSortedLayers call
    	// re-sorts it and does not hand out the reversed order.
    	List<Layer> toReturn = getSortedLayers();

    	if(toReturn != null)
    	{
    		Collections.reverse(toReturn);
    		dirty = true;
    	}

    	return toReturn;
    }

    public Collection<Layer> getLayers()
    {
        // A live view of the layer map; adding or removing layers while iterating over it fails.
        return layers.values();
    }

    /**
     * Clears all the changes that the given tileset made to the scene.
     */
    public void onDeleteTileset(EditableTileset t)
    {
        // Tile coordinates run over each terrain layer, and every tile whose parent tileset has
        // the deleted tileset's ID is removed.
        Debug.log("Removing Tileset");
        for (TerrainLayer l : model.getTerrain().getAllLayers())
        {
            for (int x = 0; x < model.getWidthInTiles(); ++x)
            {
                for (int y = 0; y < model.getHeightInTiles(); ++y)
                {
                    EditableTile tile = (EditableTile) l.getTileAt(x, y);
                    if (tile != null && tile.getParent().getID() == t.getID())
                    {
                        removeTileAt(l.getLayerID(), x, y);
                    }
                }
            }
        }
        // Clears the selection before the repaint, then drops all undo history and records a
        // DeletedResource edit. After this, no earlier edit can be undone.
        canvas.getSelectionController().deselect();
        canvas.repaint();

        canvas.getUndoManager().discardAllEdits();
        canvas.getUndoManager().addEdit(new DeletedResource());
    }

    /**
     * Clears all tiles made with Tileset t that no longer exist in it.
     */
    public void onModifyTileset(EditableTileset t)
    {
        // Same scan as onDeleteTileset, but it removes only tiles from this tileset whose tile ID
        // the tileset no longer resolves.
        Debug.log("Modified Tileset");
        for (TerrainLayer l : model.getTerrain().getAllLayers())
        {
            for (int x = 0; x < model.getWidthInTiles(); ++x)
            {
                for (int y = 0; y < model.getHeightInTiles(); ++y)
                {
                    EditableTile tile = (EditableTile) l.getTileAt(x, y);

                    if (tile != null && tile.getParent().getID() == t.getID() &&
                            tile.getParent().getTile(tile.getID()) == null)
                    {
                        removeTileAt(l.getLayerID(), x, y);
                    }
                }
            }
        }

        // The selection is cleared and the undo history reset, as in onDeleteTileset.
        canvas.getSelectionController().deselect();
        canvas.repaint();

        canvas.getUndoManager().discardAllEdits();
        canvas.getUndoManager().addEdit(new DeletedResource());
    }

    public void refreshBuckets(int beginX, int beginY, int width, int height)
    {
        // Each layer rebuilds its buckets for the given area first, then every actor is filed
        // again into its own layer's buckets.
        Debug.log("refreshing buckets.");

        for (Layer l : layers.values())
        {
            l.refreshBuckets(beginX, beginY, width, height);
        }

        for (Integer i : actors.keySet())
        {
            Debug.log("Found actor: " + i);
            addActorToBuckets(i);
        }
    }

    public void expandBucketsToIncludeRect(Rectangle r)
    {
        for (Layer l : layers.values())
        {
            l.expandToIncludeRect(r);
        }
    }

    public void addActorToBuckets(int ID)
    {
        // An unknown actor ID does nothing. The actor's layer ID must be in the layer map, or the
        // lookup below fails.
        ActorSelection a = actors.get(ID);

        if (a != null)
        {
            int layer = a.getLayer();
            layers.get(layer).addActorToBuckets(a);
        }
    }

    public void removeActorFromBuckets(int ID)
    {
        // The actor must still be in the actor map, so callers remove it from the buckets before
        // removing it from the map.
        ActorSelection a = actors.get(ID);

        if (a != null)
        {
            int layer = a.getLayer();
            layers.get(layer).removeActorFromBuckets(a);
        }
    }

    public void refreshActor(int ID)
    {
        // Delegates to the actor's layer; an unknown actor ID does nothing.
        ActorSelection a = getActor(ID);

        if (a != null)
        {
            int layer = a.getLayer();
            layers.get(layer).refreshActor(a);
        }
    }

    public void addActor(BaseActorInstance a)
    {
        // The selection is stored before the bucket call because addActorToBuckets looks the actor
        // up by ID. An existing entry with the same ID is replaced.
        ActorSelection obj = new ActorSelection(a);

        actors.put(a.getID(), obj);
        addActorToBuckets(a.getID());

        // The inventory may not be attached yet when this runs from the constructor, so it is only
        // refreshed when present.
        if (inventory != null)
        {
            inventory.refresh();
        }
    }

    public ActorSelection getActor(int ID)
    {
        return actors.get(ID);
    }

    public void removeActor(int ID)
    {
    	// Buckets are cleared before the map entry is removed, because removeActorFromBuckets
    	// needs the entry. The inventory must be set here.
    	removeActorFromBuckets(ID);
        ActorSelection sel = actors.remove(ID);
        inventory.removeSelection(sel);
        inventory.refresh();
    }

    public Collection<ActorSelection> getActors()
    {
        return actors.values();
    }
    
    public Collection<ActorSelection> getSortedActors()
    {
    	// Copies the actors into a new list sorted by name, so sorting never reorders the map.
    	ArrayList<ActorSelection> sortedActor = new ArrayList<ActorSelection>();
    	
    	for(ActorSelection sel : getActors())
    	{
    		sortedActor.add(sel);
    	}
    	
    	Collections.sort(sortedActor, new Selection.NameComparator());
    	return sortedActor;
    }

    public void removeAllActorsOfType(IActorType type)
    {
    	// IDs are collected first and removed afterwards, because removing inside the key-set loop
    	// would change the map while it is being iterated. Each actor is cast to ActorInstance to
    	// read its type, and types are compared by ID.
    	ArrayList<Integer> actorsToRemove = new ArrayList<Integer>();
    	for(int ID : actors.keySet())
    	{
    		ActorSelection as = actors.get(ID);
    		ActorInstance ai = (ActorInstance) as.getActor();
    		IActorType t = ai.getActorType();

    		if(type.getID() == t.getID())
    		{
    			actorsToRemove.add(ID);
    		}
    	}

    	for(int ID : actorsToRemove)
    	{
    		removeActor(ID);
    	}
    }

    public int getNextActorID()
    {
    	// Starts at 0, so an empty scene gives 1 (layer, joint and region IDs start at 0). IDs {2,
    	// 5} give 6.
    	int toReturn = 0;

    	for(int ID : actors.keySet())
    	{
    		toReturn = Math.max(toReturn, ID);
    	}

    	return toReturn + 1;
    }

    public List<ActorSelection> getActorsInLayer(int layerID)
    {
        // Returns null for an unknown layer ID rather than an empty list.
        Layer l = layers.get(layerID);

        if (l != null)
        {
            return l.getActors();
        }

        return null;
    }

    public GroupSelection getActorsInRegion(GroupSelection toReturn, Rectangle region, boolean strict)
    {
    	// Each visible layer adds its matches to the group and may return the group to use next,
    	// so the result is passed from layer to layer. Hidden layers are skipped.
    	for (Layer l : layers.values())
        {
    		if(l.isVisible())
    		{
    			toReturn = l.getActorsInRegion(toReturn, region, strict);
    		}
        }

        return toReturn;
    }

    public GroupSelection getActorsInRegion(Rectangle region, boolean strict)
    {
        return getActorsInRegion(new GroupSelection(), region, strict);
    }

    public GroupSelection getActorsInRegion(int layerID, Rectangle region, boolean strict)
    {
        // Unlike the scene-wide version, this does not check visibility; it returns null for an
        // unknown layer ID.
        Layer l = layers.get(layerID);

        if (l != null)
        {
            return l.getActorsInRegion(region, strict);
        }

        return null;
    }

    /**
     * Get the top-most actor at the given point for a specific layer.
     *
     * @param layerID Layer we're looking for actors in
     * @param x       X position of point that we're looking at.
     * @param y       Y position of point that we're looking at.
     */
    public ActorSelection getActorAtPoint(int layerID, int x, int y)
    {
    	// Returns null for an unknown layer ID; otherwise the layer picks the actor.
    	Layer l = layers.get(layerID);
    	
    	if(l != null)
    	{
    		return l.getActorAtPoint(x, y);
    	}
    	
    	return null;
    }

    public TileSelection getTileAt(int layerID, int x, int y)
    {
        // x and y are tile indices; the layer ID must exist.
        return layers.get(layerID).getTileAt(x, y);
    }

    public void setTileAt(int layerID, int x, int y, EditableTile tile)
    {
    	// x and y arrive as tile indices. The selection gets pixel bounds while the layer is
    	// indexed by tile. With 32×32 tiles, tile (3,2) becomes a selection at (96,64) of size
    	// 32×32, stored at index (3,2).
    	int tw = model.getTileWidth();
        int th = model.getTileHeight();
        
        int tileX = x;
        int tileY = y;
        
        x *= tw;
        y *= th;

        TileSelection obj = new TileSelection(layerID, x, y, tw, th, tile);
        setTileAt(layerID, tileX, tileY, obj);
    }
    
    public void setTileAt(int layerID, int x, int y, TileSelection tile)
    {
        // The layer ID must exist. x and y are tile indices, not pixels.
        layers.get(layerID).setTileAt(tile, x, y);
    }

    public void removeTileAt(int layerID, int x, int y)
    {
        // The layer ID must exist. x and y are tile indices.
        layers.get(layerID).deleteTileAt(x, y);
    }

    public GroupSelection getTilesInRegion(Rectangle region)
    {
        return getTilesInRegion(new GroupSelection(), region);
    }

    public GroupSelection getTilesInRegion(GroupSelection toReturn, Rectangle region)
    {
        // Each visible layer adds its tiles to the same group that the actor search may already
        // have filled.
        for (Layer l : layers.values())
        {
        	if(l.isVisible())
        	{
        		toReturn = l.getTilesInRegion(toReturn, region);
        	}
        }

        return toReturn;
    }

    public GroupSelection getTilesInRegion(int layerID, Rectangle region)
    {
        // Returns an empty group when the layer is hidden or not found.
        GroupSelection toReturn = new GroupSelection();
        
        for (Layer l : layers.values())
        {
        	if(l.isVisible() && l.getID() == layerID)
        	{
        		return l.getTilesInRegion(toReturn, region);
        	}
        }

        return toReturn;
    }
    
    public void insertColumn(int col, int amount, ResizeScene action)
    {
		// When the caller passes a ResizeScene, the edits join that compound and the caller ends
		// and commits it. Otherwise a new compound is built and committed here.
		boolean passedParameter = action != null;
		if(action == null)
			action = new ResizeScene(canvas, lang.get("tools.inscol"));

		// Runs the column insertion at once; the InsertColumn edit is then kept for undo.
		InsertColumn insert = new InsertColumn(canvas, this, col, amount);		
		insert.redo();
		
		OldMoveSelection nudgeAction = null;

		// col may equal the width in tiles, which inserts after the last column.
		boolean withinCanvas = col >= 0 && col <= model.getWidthInTiles();
		
		if(withinCanvas)
		{
			canvas.getSelectionController().deselect();
			// Selects everything from the inserted column's left edge to the right edge of the
			// extended area, then moves it by amount along x. With 32-pixel tiles, col 4 starts
			// the region at x = 128.
			canvas.getSelectionController().selectAllInRegion(new Rectangle((col) * model.getTileWidth(), model.getExtY(), model.getExtX() + model.getExtWidth() - ((col) * model.getTileWidth()), model.getExtY() + model.getExtHeight()), true);
			nudgeAction = canvas.getSelectionController().moveSelectionOld(amount, 0, false, false);
		}

		// The insert is added before the move, so undoing the compound takes back the move first
		// and the insert last.
		action.addEdit(insert);		
		
		if(nudgeAction != null)
			action.addEdit(nudgeAction);
		
		if(!passedParameter)
		{
			action.end();
			canvas.getUndoManager().commitEdit(action);
		}
		
		// The selection used for the move is cleared whether or not it was made.
		canvas.getSelectionController().deselect();
    }
    
    public void insertRow(int row, int amount, ResizeScene action)
    {
		// Same compound handling as insertColumn: a passed action is left for the caller to end
		// and commit.
		boolean passedParameter = action != null;
		if(action == null)
			action = new ResizeScene(canvas, lang.get("tools.insrow"));

		InsertRow insert = new InsertRow(canvas, this, row, amount);
		insert.redo();
	
		OldMoveSelection nudgeAction = null;

		// row may equal the height in tiles, which inserts after the last row.
		boolean withinCanvas = row >= 0 && row <= model.getHeightInTiles();

		if(withinCanvas)
		{
			canvas.getSelectionController().deselect();
			// Selects everything from the inserted row's top edge downward and moves it by amount
			// along y.
			canvas.getSelectionController().selectAllInRegion(new Rectangle(model.getExtX(), (row) * model.getTileHeight(), model.getExtX() + model.getExtWidth(), model.getExtY() + model.getExtHeight() - ((row) * model.getTileHeight())), true);
			nudgeAction = canvas.getSelectionController().moveSelectionOld(0, amount, false, false);
		}
		
		action.addEdit(insert);
		
		if(nudgeAction != null)
			action.addEdit(nudgeAction);
		
		if(!passedParameter)
		{
			action.end();
			canvas.getUndoManager().commitEdit(action);
		}
		
		canvas.getSelectionController().deselect();
    }
    
    public void deleteColumn(int col, int amount, ResizeScene action)
    {
    	/**
    	 * Backup data.
    	 */
		canvas.cacheMode();
		// Saves the canvas mode and switches to actors and tiles so the selections below pick up
		// both; restoreMode at the end puts the saved mode back.
		canvas.workWithActorsAndTiles();
		
    	boolean passedParameter = action != null;
    	
    	if(action == null)
    		action = new ResizeScene(canvas, lang.get("tools.delcol"));
    	
        DeleteSelectionC delete = null;
        OldMoveSelection nudgeAction = null;

        // Here col must be below the width in tiles, because it names an existing column.
        boolean withinCanvas = col >= 0 && col < model.getWidthInTiles();
        
        if(withinCanvas)
        {
        	canvas.getSelectionController().deselect();
        	// First deletes what lies in the column, one tile wide across the scene height, with
        	// an undoable delete edit.
        	canvas.getSelectionController().selectAllInRegion(new Rectangle((col) * model.getTileWidth(), 0, model.getTileWidth(), model.getHeight()), false);
        	delete = canvas.getSelectionController().deleteSelection(false, true, true);

        	canvas.getSelectionController().deselect();
        	// Then selects everything right of the column, from one tile past its left edge to the
        	// right extended edge, and moves it left by amount.
        	canvas.getSelectionController().selectAllInRegion(new Rectangle((col) * model.getTileWidth() + model.getTileWidth(), model.getExtY(), model.getExtX() + model.getExtWidth() - ((col) * model.getTileWidth() + model.getTileWidth()), model.getExtY() + model.getExtHeight()), true);
        	nudgeAction = canvas.getSelectionController().moveSelectionOld(-amount, 0, false, false);
        }
		
		// The column itself is removed after its contents are deleted and the rest moved.
		DeleteColumn delColumn = new DeleteColumn(canvas, this, col, amount);
		delColumn.redo();	
		
		// Edits are added in the order they ran (delete, move, column removal), so an undo
		// reverses them from last to first.
		if(delete != null) 
			action.addEdit(delete);

		if(nudgeAction != null) 
			action.addEdit(nudgeAction);

		action.addEdit(delColumn);
		
		if(!passedParameter)
		{
			action.end();
			canvas.getUndoManager().commitEdit(action);
		}
		
		// Clears the move selection before restoring the saved canvas mode.
		canvas.getSelectionController().deselect();
		
		canvas.restoreMode();
    }
    
    public void deleteRow(int row, int amount, ResizeScene action)
    {
    	/**
    	 * Backup data.
    	 */
		canvas.cacheMode();
		// Saves the canvas mode and works with actors and tiles, as deleteColumn does; restoreMode
		// undoes this at the end.
		canvas.workWithActorsAndTiles();
		
    	boolean passedParameter = action != null;
    	
    	if(action == null)
    		action = new ResizeScene(canvas, lang.get("tools.delrow"));

        DeleteSelectionC delete = null;
        OldMoveSelection nudgeAction = null;

        // row must name an existing row, below the height in tiles.
        boolean withinCanvas = row >= 0 && row < model.getHeightInTiles();

        if(withinCanvas)
        {
        	canvas.getSelectionController().deselect();
        	// Deletes the contents of the row band, one tile high across the scene width.
        	canvas.getSelectionController().selectAllInRegion(new Rectangle(0, (row) * model.getTileHeight(), model.getWidth(), model.getTileHeight()), false);
        	delete = canvas.getSelectionController().deleteSelection(false, true, true);

        	canvas.getSelectionController().deselect();
        	// Selects everything below the deleted row and moves it up by amount.
        	canvas.getSelectionController().selectAllInRegion(new Rectangle(model.getExtX(), (row) * model.getTileHeight() + model.getTileHeight(), model.getExtX() + model.getExtWidth(), model.getExtY() + model.getExtHeight() - ((row) * model.getTileHeight() + model.getTileHeight())), true);
        	nudgeAction = canvas.getSelectionController().moveSelectionOld(0, -amount, false, false);
        }

    	// The row is removed after its contents are deleted and the rest moved. The edits are
    	// added in the same order as in deleteColumn.
    	DeleteRow delRow = new DeleteRow(canvas, this, row, amount);
    	delRow.redo();
		
    	if(delete != null) action.addEdit(delete);
		if(nudgeAction != null) action.addEdit(nudgeAction);
		action.addEdit(delRow);
		
		if(!passedParameter)
		{
			action.end();
			canvas.getUndoManager().commitEdit(action);
		}
		
		canvas.getSelectionController().deselect();
		
		canvas.restoreMode();
    }

    /**
     * Get actors & tiles.
     */
    public Selection getObjectsInRegion(int layerID, Rectangle region, boolean strict)
    {
    	// Collects the layer's actors first and adds its tiles to the same group; the layer ID
    	// must exist.
    	return layers.get(layerID).getTilesInRegion(getActorsInRegion(layerID, region, strict), region);
    }
    
    public Selection getObjectAtPoint(int layerID, int x, int y)
    {
    	// Actors win over tiles at the same point on the layer.
    	Selection s = getActorAtPoint(layerID, x, y);

    	if(s != null)
    		return s;

    	return getTileAtPoint(layerID, x, y);
    }
    
    /**
     * Gets the tile at the given point for a specific layer.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public TileSelection getTileAtPoint(int layerID, int x, int y)
    {
        // Negative coordinates are rejected first because integer division rounds toward zero: -10
        // / 32 is 0, which would wrongly hit tile 0.
        if (x < 0 || y < 0) return null;
        Layer l = layers.get(layerID);

        if (l != null)
        {
            // Pixel coordinates become tile indices. With 32-pixel tiles, (70, 40) becomes tile
            // (2, 1).
            return l.getTileAt(x / model.getTileWidth(), y / model.getTileHeight());
        }

        return null;
    }

    public Layer getLayerAbove(int layerID)
    {
    	// Layer neighbours and ends come from the table's row order, not from the Z order values.
    	return table.getLayerAbove(layerID);
    }
    
    public Layer getLayerBelow(int layerID)
    {
    	return table.getLayerBelow(layerID);
    }
    
    public Layer getBottomLayer()
    {
    	return table.getBottomLayer();
    }
    
    public Layer getTopLayer()
    {
    	return table.getTopLayer();
    }
    
    public Selection getObjectsInRegion(Rectangle region, boolean strict)
    {
    	// Gathers actors from every visible layer, then adds tiles from every visible layer to the
    	// same group.
    	return getTilesInRegion(getActorsInRegion(region, strict), region);
    }
    
    /**
     * Gets the actor or tile at the given point.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public Selection getObjectAtPoint(int x, int y)
    {
    	// An actor on any visible layer takes precedence over a tile at the same point.
    	Selection s = getActorAtPoint(x, y);

    	if(s != null)
    		return s;

    	return getTileAtPoint(x, y);
    }
    
    /**
     * Gets the top-most actor at the given point.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public Selection getActorAtPoint(int x, int y)
    {
    	// Searches all visible layers with no leeway.
    	return getActorAtPoint(x, y, false);
    }
    
    public Selection getActorAtPoint(int x, int y, boolean respectWorkingLayer)
    {
    	return getActorAtPoint(x, y, respectWorkingLayer, 0, 0);
    }

    /**
     * Gets the top-most actor at the given point.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public Selection getActorAtPoint(int x, int y, boolean respectWorkingLayer, int xLeeway, int yLeeway)
    {
    	// Layers are tried in ascending Z order, and the first hit wins, so the lowest Z order
    	// counts as top-most. With respectWorkingLayer set, only the canvas working layer is
    	// searched.
    	List<Layer> layers = getSortedLayers();
    	
    	for(Layer l : layers)
    	{
    		if(l.isVisible() && (!respectWorkingLayer || l.getID() == canvas.getWorkingLayer()))
    		{
    			// The leeway values go to the layer, which uses them for its own hit test.
    			ActorSelection a = l.getActorAtPoint(x, y, xLeeway, yLeeway);
    			if(a != null)
    				return a;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Gets all the actors at the given point.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public GroupSelection getActorsAtPoint(int x, int y)
    {
    	// Collects hits from every visible layer in ascending Z order and drops null entries the
    	// layers return.
    	GroupSelection g = new GroupSelection();
    	
    	List<Layer> layers = getSortedLayers();
    	
    	for(Layer l : layers)
    	{
    		if(l.isVisible())
    		{
    			GroupSelection a = l.getActorsAtPoint(x, y);
    			for(Selection s : a.getObjects())
    			{
    				if(s != null)
    					g.addObject(s);
    			}
    		}
    	}
    	
    	return g;
    }

    /**
     * Gets the tile at the given point.
     *
     * @param x X position of point that we're looking at.
     * @param y Y position of point that we're looking at.
     */
    public Selection getTileAtPoint(int x, int y)
    {
    	// Tries visible layers in ascending Z order and returns the first tile found at the
    	// point's tile index.
    	List<Layer> layers = getSortedLayers();

    	for(Layer l : layers)
    	{
    		if(l.isVisible())
    		{
    			TileSelection t = l.getTileAt(x / model.getTileWidth(), y / model.getTileHeight());
    			if(t != null)
    				return t;
    		}
    	}
    	
    	return null;
    }
    
    public void addJoint(CalleraJointDef j, boolean hasID)
    {
    	// With hasID false the joint gets a new ID, one above the highest in use, written back
    	// into its definition. Otherwise its own ID is kept and replaces any joint stored under
    	// it.
    	int nextID = j.ID;
    	
    	if(!hasID)
    	{
    		nextID = nextJointID();
    		j.ID = nextID;
    	}
    	
    	joints.put(nextID, j);
    	
    	JointSelection js = null;
    	
		// The selection class depends on the definition type: distance joints become stick joints,
		// revolute joints hinges, and prismatic joints sliding joints.
		if(j instanceof DistanceJointDef)
		{
			js = new StickJointSelection(j, this);
		}
		
		else if(j instanceof RevoluteJointDef)
		{
			js = new HingeJointSelection(j, this);
		}
		
		else if(j instanceof PrismaticJointDef)
		{
			js = new SlidingJointSelection(j, this);
		}
		
		jointSelections.put(nextID, js);
    	
    	// The joint is listed under each of its two actors that is currently loaded. A joint whose
    	// actor is not in the actor map gets no entry for that actor.
    	int a1 = j.actor1;
    	int a2 = j.actor2;
    	
    	if(getActor(a1) != null)
    	{
    		HashMap<Integer, JointSelection> list = actorToJoints.get(a1);
    		
    		if(list == null)
    		{
    			actorToJoints.put(a1, new HashMap<Integer, JointSelection>());
    			list = actorToJoints.get(a1);
    		}
    		
    		list.put(nextID, js);
    	}

    	if(getActor(a2) != null)
    	{
    		HashMap<Integer, JointSelection> list = actorToJoints.get(a2);
    		
    		if(list == null)
    		{
    			actorToJoints.put(a2, new HashMap<Integer, JointSelection>());
    			list = actorToJoints.get(a2);
    		}
    		
    		list.put(nextID, js);
    	}
    	
        if (inventory != null)
        {
            inventory.refresh();
        }
    }
    
    public void removeJoint(int ID)
    {
		// Removes the joint from every actor's map rather than looking up its two actors, so the
		// removal works even if the definition's actor IDs changed.
		for(HashMap<Integer, JointSelection> list : actorToJoints.values())
		{
			list.remove(ID);
		}
    	 
    	JointSelection sel = jointSelections.remove(ID);
    	joints.remove(ID);

        // The inventory must be set here.
        inventory.removeSelection(sel);
        inventory.refresh();
    }
    
    public CalleraJointDef getJoint(int ID)
    {
    	return joints.get(ID);
    }
    
    public JointSelection getJointSelection(int ID)
    {
    	return jointSelections.get(ID);
    }
    
    public Collection<JointSelection> getJointsForActor(int ID)
    {
    	// Returns null, not an empty collection, for an actor with no joints recorded.
    	HashMap<Integer, JointSelection> list = actorToJoints.get(ID);

    	if(list == null)
    		return null;

    	return list.values();
    }
    
    public Collection<CalleraJointDef> getJoints()
    {
    	return joints.values();
    }
    
    public Collection<JointSelection> getJointSelections()
    {
    	return jointSelections.values();
    }
    
    public Collection<JointSelection> getSortedJointSelections()
    {
    	// Copies the joint selections into a new list sorted by name.
    	ArrayList<JointSelection> sortedJoints = new ArrayList<JointSelection>();
    	
    	for(JointSelection sel : getJointSelections())
    	{
    		sortedJoints.add(sel);
    	}
    	
    	Collections.sort(sortedJoints, new Selection.NameComparator());
    	return sortedJoints;
    }
    
    public int nextJointID()
    {
    	// Starting at -1 makes the first joint ID 0. IDs {0, 4} give 5.
    	int ID = -1;
    	
    	for(int i : joints.keySet())
    	{
    		ID = Math.max(ID, i);
    	}

    	return ID + 1;
    }
    
    public JointSelection getJointInRegion(Rectangle r, boolean strict)
    {
    	StickJointSelection sj;
    	
    	// Returns the first match in map iteration order. A stick joint matches when either end's
    	// bounds or the line between its actors crosses the rectangle; other joints match by their
    	// bounds.
    	for(JointSelection j : jointSelections.values())
    	{
    		if(j instanceof StickJointSelection)
    		{
    			sj = (StickJointSelection) j;
    			
    			if(sj.getBounds1().intersects(r) ||
    			   sj.getBounds2().intersects(r))
    			{
    				return j;
    			}

    			if(getLineForStickJoint(sj).intersects(r))
    			{
    				return j;
    			}
    		}
    		
    		else
    		{
    			if(j.getBounds().intersects(r))
    			{
    				return j;
    			}
    		}
    	}
    	
    	return null;
    }
    
    public GroupSelection getJointsInRegion(Rectangle r, boolean strict)
    {
    	GroupSelection result = new GroupSelection();
    	StickJointSelection sj;
    	
    	// Same tests as getJointInRegion, but every match is collected into one group.
    	for(JointSelection j : jointSelections.values())
    	{
    		if(j instanceof StickJointSelection)
    		{
    			sj = (StickJointSelection) j;
    			
    			if(sj.getBounds1().intersects(r) ||
    			   sj.getBounds2().intersects(r))
    			{
    				result.addObject(j);
    			}

    			if(getLineForStickJoint(sj).intersects(r))
    			{
    				result.addObject(j);
    			}
    		}
    		
    		else
    		{
    			if(j.getBounds().intersects(r))
    			{
    				result.addObject(j);
    			}
    		}
    	}
    	
    	return result;
    }

    public JointSelection getJointAtPoint(int x, int y)
    {
    	StickJointSelection sj;
    	// Stick joints are hit by either end box or by the line. The line is tested against a 4×4
    	// square centred on the point, giving about two pixels of leeway.
    	Point p = new Point(x, y);
    	
    	for(JointSelection j : jointSelections.values())
    	{
    		if(j instanceof StickJointSelection)
    		{
    			sj = (StickJointSelection) j;
    			
    			if(sj.getBounds1().contains(p) ||
    			   sj.getBounds2().contains(p))
    			{
    				return j;
    			}

    			if(getLineForStickJoint(sj).intersects(new Rectangle(x - 2, y - 2, 4, 4)))
    			{
    				return j;
    			}
    		}
    		
    		else
    		{
    			if(j.getBounds().contains(p))
    			{
    				return j;
    			}
    		}
    	}
    	
    	return null;
    }
    
   
    private Line2D getLineForStickJoint(StickJointSelection sj)
    {
		// Ends whose local anchor is null are placed at the centre of their actor. An actor at
		// (10, 20) of size 30×40 gives the end (25, 40).
		Line2D.Double line = new Line2D.Double();
		
		// Both actor IDs must be loaded, because the centre uses each actor's position and size.
		ActorSelection a1 = getActor(sj.getJoint().actor1);
		ActorSelection a2 = getActor(sj.getJoint().actor2);
		
		if(((DistanceJointDef) sj.getJoint()).localAnchor1 == null)
		{
			line.x1 = a1.getX() + a1.getWidth()/2;
			line.y1 = a1.getY() + a1.getHeight()/2;
		}
		
		if(((DistanceJointDef) sj.getJoint()).localAnchor2 == null)
		{
			line.x2 = a2.getX() + a2.getWidth()/2;
			line.y2 = a2.getY() + a2.getHeight()/2;
		}

		return line;
    }
    
    public void addRegion(Region r, boolean hasID)
    {
    	// Same ID rule as addJoint: hasID false gives the region a fresh ID and writes it back;
    	// otherwise an existing entry under that ID is replaced.
    	int nextID = r.getID();
    	
    	if(!hasID)
    	{
    		nextID = nextRegionID();
    		r.setID(nextID);
    	}
    	
    	regions.put(nextID, r);
    	RegionSelection rs = new RegionSelection(r);
    	regionSelections.put(nextID, rs);
    	
        if (inventory != null)
        {
            inventory.refresh();
        }
    }
    
    public void removeRegion(int ID)
    {
    	// Removes the selection and the region under the same ID; the inventory must be set.
    	RegionSelection sel = regionSelections.remove(ID);
    	regions.remove(ID);

        inventory.removeSelection(sel);
        inventory.refresh();
    }
    
    public Region getRegion(int ID)
    {
    	return regions.get(ID);
    }
    
    public RegionSelection getRegionSelection(int ID)
    {
    	return regionSelections.get(ID);
    }
    
    public Collection<Region> getRegions()
    {
    	return regions.values();
    }
      
    public Collection<RegionSelection> getRegionSelections()
    {
    	return regionSelections.values();
    }
    
    public Collection<RegionSelection> getSortedRegionSelections()
    {
    	// Copies the region selections into a new list sorted by name.
    	ArrayList<RegionSelection> sortedRegions = new ArrayList<RegionSelection>();
    	
    	for(RegionSelection sel : getRegionSelections())
    	{
    		sortedRegions.add(sel);
    	}
    	
    	Collections.sort(sortedRegions, new Selection.NameComparator());
    	return sortedRegions;
    }
    
    public int nextRegionID()
    {
    	// Starting at -1 makes the first region ID 0.
    	int ID = -1;
    	
    	for(int i : regions.keySet())
    	{
    		ID = Math.max(ID, i);
    	}

    	return ID + 1;
    }
    
    public RegionSelection getRegionInRegion(Rectangle r, boolean strict)
    {
    	// Returns the first region, in map iteration order, whose bounds cross the rectangle.
    	for(RegionSelection region : regionSelections.values())
    	{
			if(region.getBounds().intersects(r))
			{
				return region;
			}
    	}
    	
    	return null;
    }
    
    public GroupSelection getRegionsInRegion(Rectangle r, boolean strict)
    {
    	GroupSelection result = new GroupSelection();
    	
    	// Collects every region whose bounds cross the rectangle.
    	for(RegionSelection region : regionSelections.values())
    	{
			if(region.getBounds().intersects(r))
			{
				result.addObject(region);
			}
    	}
    	
    	return result;
    }
    
    public RegionSelection getRegionAtPoint(int x, int y)
    {
    	// Returns the first region, in map iteration order, whose bounds contain the point.
    	Point p = new Point(x, y);

    	for(RegionSelection region : regionSelections.values())
    	{
			if(region.getBounds().contains(p))
			{
				return region;
			}
    	}
    	
    	return null;
    }
    
    public void addTerrainRegion(TerrainRegion r, boolean hasID)
    {
    	// Same ID rule as addRegion, applied to terrain regions.
    	int nextID = r.getID();
    	
    	if(!hasID)
    	{
    		nextID = nextTerrainRegionID();
    		r.setID(nextID);
    	}
    	
    	terrainRegions.put(nextID, r);
    	TerrainRegionSelection rs = new TerrainRegionSelection(r);
    	terrainRegionSelections.put(nextID, rs);
    	
        if (inventory != null)
        {
            inventory.refresh();
        }
    }
    
    public void removeTerrainRegion(int ID)
    {
    	// The inventory must be set here.
    	TerrainRegionSelection sel = terrainRegionSelections.remove(ID);
    	terrainRegions.remove(ID);

        inventory.removeSelection(sel);
        inventory.refresh();
    }
    
    public TerrainRegion getTerrainRegion(int ID)
    {
    	return terrainRegions.get(ID);
    }
    
    public TerrainRegionSelection getTerrainRegionSelection(int ID)
    {
    	return terrainRegionSelections.get(ID);
    }
    
    public Collection<TerrainRegion> getTerrainRegions()
    {
    	return terrainRegions.values();
    }
      
    public Collection<TerrainRegionSelection> getTerrainRegionSelections()
    {
    	return terrainRegionSelections.values();
    }
 
    public Collection<TerrainRegionSelection> getSortedTerrainRegionSelections()
    {
    	// Copies the terrain region selections into a new list sorted by name.
    	ArrayList<TerrainRegionSelection> sortedTRegions = new ArrayList<TerrainRegionSelection>();
    	
    	for(TerrainRegionSelection sel : getTerrainRegionSelections())
    	{
    		sortedTRegions.add(sel);
    	}
    	
    	Collections.sort(sortedTRegions, new Selection.NameComparator());
    	return sortedTRegions;
    }
    
    public int nextTerrainRegionID()
    {
    	// Starting at -1 makes the first terrain region ID 0.
    	int ID = -1;
    	
    	for(int i : terrainRegions.keySet())
    	{
    		ID = Math.max(ID, i);
    	}

    	return ID + 1;
    }
    
    public TerrainRegionSelection getTerrainRegionInRegion(Rectangle r, boolean strict)
    {
    	// Returns the first terrain region, in map iteration order, whose bounds cross the
    	// rectangle.
    	for(TerrainRegionSelection region : terrainRegionSelections.values())
    	{
			if(region.getBounds().intersects(r))
			{
				return region;
			}
    	}
    	
    	return null;
    }
    
    public GroupSelection getTerrainRegionsInRegion(Rectangle r, boolean strict)
    {
    	GroupSelection result = new GroupSelection();
    	
    	// Collects every terrain region whose bounds cross the rectangle.
    	for(TerrainRegionSelection region : terrainRegionSelections.values())
    	{
			if(region.getBounds().intersects(r))
			{
				result.addObject(region);
			}
    	}
    	
    	return result;
    }
    
    public TerrainRegionSelection getTerrainRegionAtPoint(int x, int y)
    {
    	// Returns the first terrain region, in map iteration order, whose bounds contain the
    	// point.
    	Point p = new Point(x, y);

    	for(TerrainRegionSelection region : terrainRegionSelections.values())
    	{
			if(region.getBounds().contains(p))
			{
				return region;
			}
    	}
    	
    	return null;
    }
}
