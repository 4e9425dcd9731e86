/*
 * Wraps the creation of a terrain region as an undoable edit in the scene editor. The constructors
 * store either dragged bounds or polygon points, plus the active terrain tool read from the
 * Designer. Each redo constructs a new TerrainRegion, positions it, adds it to the scene and names
 * it from the ID it then carries. undo deletes by that ID, so it depends on redo having run at
 * least once.
 */
package callera.sw.editors.scene.undo.region;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.engine.shapes.ShapeFactory;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.util.ShapeDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.loc.LanguagePack;

/**
 * 
 * Response to Adding a TerrainRegion in the Scene Designer.
 */
public final class AddTerrainRegion extends AbstractUndoableEdit 
{
	//==========================================================
	// Class Data
	//==========================================================
	
	/** Language pack. */
	private static LanguagePack lang = LanguagePack.get();
	
	//==========================================================
	// Instance Data
	//==========================================================
	
	/** Is a box region? */
	private boolean isBox = false;
	
	/** Is a circle region? */
	private boolean isCircle = false;
	
	/** Is a poly region? */
	private boolean isPoly = false;
	
	/** The region bounds. */
	private Rectangle bounds;
	
	/** Points for poly regions. */
	private ArrayList<Point> points;
	
	/** The current scene. */
	private EditorSceneModel scene;
	
	/** The editor window. */
	private Designer parent;
	
	/** TerrainRegion ID to remove. */
	private int terrainRegionID;
	
	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Constructor for Box & Circle regions.
	 */
	public AddTerrainRegion(Rectangle bounds, EditorSceneModel scene, Designer parent)
	{
		// A private copy, so the caller can reuse or modify its rectangle without changing this
		// edit.
		this.bounds = new Rectangle(bounds);
		this.scene = scene;
		this.parent = parent;
		// Captured now so redo reproduces the tool in use when the region was drawn, even if the
		// user has switched tools since.
		this.isBox = parent.usingAddBoxTerrainRegion();
		this.isCircle = parent.usingAddCircleTerrainRegion();
		this.isPoly = parent.usingAddPolyTerrainRegion();
	}
	
	/**
	 * Constructor for poly regions.
	 */
	public AddTerrainRegion(ArrayList<Point> points, EditorSceneModel scene, Designer parent)
	{
		// Stored without copying; edits to this list by the caller after construction affect what
		// redo builds.
		this.points = points;
		this.scene = scene;
		this.parent = parent;
		this.isBox = parent.usingAddBoxTerrainRegion();
		this.isCircle = parent.usingAddCircleTerrainRegion();
		this.isPoly = parent.usingAddPolyTerrainRegion();
	}
	
	//==========================================================
	// Overriden Methods
	//==========================================================	

	@Override
	public void undo() throws CannotUndoException 
	{
		scene.removeTerrainRegion(terrainRegionID);
		parent.repaint();
	}
	
	@Override
	public void redo() throws CannotRedoException 
	{				
		ShapeDef s = null;
		// Stays box unless the circle or poly branch replaces it.
		String type = "box";
		
		if(isBox)
		{
			s = ShapeFactory.createBox(0, 0, bounds.width, bounds.height);
		}
		
		else if(isCircle)
		{
			type = "circle";
			// Built at the origin with radius width / 2, so bounds 60 wide give radius 30, and an
			// odd width of 61 also gives 30.
			s = ShapeFactory.createCircle(0, 0, bounds.width / 2);
		}
		
		else if(isPoly)
		{
			type = "poly";
			s = ShapeFactory.createPoly(points);
		}
		
		TerrainRegion r = new TerrainRegion(s, -1, "", type, 1);
		
		if(isPoly)
		{
			// The position is the minimum corner of the point set; points (12,40), (50,8) and
			// (30,25) put the region at x 12, y 8.
			int lowX = 99999;
			int lowY = 99999;
			int highX = 0;
			int highY = 0;
			
			for(Point p : points)
			{
				if(p.x < lowX)
				{
					lowX = p.x;
				}
				
				if(p.y < lowY)
				{
					lowY = p.y;
				}
				
				if(p.x > highX)
				{
					highX = p.x;
				}					
				
				if(p.y > highY)
				{
					highY = p.y;
				}
			}
			
			r.setX(lowX);
			r.setY(lowY);
		}
		
		else
		{
			// Box and circle regions take the top-left corner of the drawn bounds.
			r.setX(bounds.x);
			r.setY(bounds.y);
		}
		
		scene.addTerrainRegion(r, false);
		// Taken after addTerrainRegion so that undo can later remove this region by its ID.
		terrainRegionID = r.getID();
		// For ID 3 the name is the localized terrain region label followed by " 3".
		r.setName(lang.get("terrain.region") + " " + terrainRegionID);
		parent.repaint();
	}
	
	//==========================================================
	// Getters
	//==========================================================
	
	/**
	 * Get the added terrain regions ID.
	 */
	public int getTerrainRegionID()
	{
		return terrainRegionID;
	}
	
	//==========================================================
	// Methods
	//==========================================================
	
	@Override
	public boolean canUndo()
	{
		// Always true, so these edits can be undone and redone any number of times.
		return true;
	}
	
	@Override
	public boolean canRedo()
	{
		return true;
	}
	
	@Override
	public String getPresentationName()
	{
		return lang.get("tools.terrain.region.add");
	}
}
