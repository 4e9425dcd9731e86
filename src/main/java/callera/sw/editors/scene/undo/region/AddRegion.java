/*
 * Records the addition of a box, circle or polygon region to the editor scene as an undoable edit.
 * The constructors capture the shape input and the Designer's active tool. redo builds a fresh
 * Region, places it, adds it to the scene and names it from its ID. undo removes the region by
 * that ID, so redo must run first.
 */
package callera.sw.editors.scene.undo.region;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.engine.shapes.ShapeFactory;
import callera.core.lib.scene.Region;
import callera.core.physics.util.ShapeDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.loc.LanguagePack;

/**
 * 
 * Response to Adding a Region in the Scene Designer.
 */
public final class AddRegion extends AbstractUndoableEdit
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
	
	/** The region ID. */
	private int regionID;
	
	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Standard Constructor: to be used for box & ellipse regions.
	 */
	public AddRegion(Rectangle bounds, EditorSceneModel scene, Designer parent)
	{
		// Copied so later changes to the caller's rectangle do not alter the region rebuilt by
		// redo.
		this.bounds = new Rectangle(bounds);
		this.scene = scene;
		this.parent = parent;
		// The tool flags are sampled here, so a later redo rebuilds the shape chosen when the edit
		// was made, not the tool active at that time.
		this.isBox = parent.usingAddBoxRegion();
		this.isCircle = parent.usingAddCircleRegion();
		this.isPoly = parent.usingAddPolyRegion();
	}
	
	/**
	 * Constructor for poly regions.
	 */
	public AddRegion(ArrayList<Point> points, EditorSceneModel scene, Designer parent)
	{
		// The list is kept by reference, so any later change the caller makes to it shows up in
		// the next redo.
		this.points = points;
		this.scene = scene;
		this.parent = parent;
		this.isBox = parent.usingAddBoxRegion();
		this.isCircle = parent.usingAddCircleRegion();
		this.isPoly = parent.usingAddPolyRegion();
	}
	
	//==========================================================
	// Overriden Methods
	//==========================================================	
	
	@Override
	public void undo() throws CannotUndoException 
	{	
		scene.removeRegion(regionID);
		parent.repaint();
	}
	
	@Override
	public void redo() throws CannotRedoException 
	{			
		ShapeDef s = null;
		String type = "box";
		
		if(isBox)
		{
			s = ShapeFactory.createBox(0, 0, bounds.width, bounds.height);
		}
		
		else if(isCircle)
		{
			type = "circle";
			// The shape sits at the origin and its radius is half the width; integer division
			// turns a width of 41 into radius 20.
			s = ShapeFactory.createCircle(0, 0, bounds.width / 2);
		}
		
		else if(isPoly)
		{
			type = "poly";
			s = ShapeFactory.createPoly(points);
		}
		
		// A new Region is created on every redo, so each undo and redo cycle adds a different
		// object.
		Region r = new Region(s, -1, "", type);
		
		if(isPoly)
		{
			// The smallest x and y over all points give the position: for (10,30), (40,5) and
			// (25,20) the region is placed at x 10, y 5.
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
			r.setX(bounds.x);
			r.setY(bounds.y);
		}
		
		scene.addRegion(r, false);
		// Read only after addRegion; undo uses this value to remove this region.
		regionID = r.getID();
		// With ID 7 the name is the localized region label, a space, then 7.
		r.setName(lang.get("region") + " " + regionID);
		
		parent.repaint();
	}
	
	//==========================================================
	// Getters
	//==========================================================
	
	/**
	 * Get the added regions ID.
	 */
	public int getRegionID()
	{
		return regionID;
	}
	
	//==========================================================
	// Methods
	//==========================================================
	
	@Override
	public boolean canUndo()
	{
		// Always true, so undo and redo can be called repeatedly and in any order.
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
		return lang.get("tools.region.add");
	}
}
