package callera.sw.editors.scene.undo.region;

import java.awt.Color;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.lib.scene.TerrainRegion;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

/**
 * Response to Editing a Terrain Region in the Scene Designer.
 */
public final class EditTerrainRegion extends AbstractUndoableEdit 
{	
	//==========================================================
	// Class Data
	//==========================================================
	
	/** Language pack. */
	private static LanguagePack lang = LanguagePack.get();
	
	//==========================================================
	// Instance Data
	//==========================================================
	
	/** The region being edited. */
	private TerrainRegion terrainRegion;
	
	/** The current scene. */
	private EditorSceneModel scene;
	
	/** The Designer window. */
	private Designer parent;
	
	/** Selection when finished editing. */
	private SelectionController c;
	
	/** The old name of the region. */
	private String oldName;
	
	/** The new name of the region. */
	private String newName;
	
	/** The region's old color. */
	private Color oldColor;
	
	/** The region's new color. */
	private Color newColor;
		
	/** The region's old group. */
	private int oldGroup;
	
	/** The region's new group. */
	private int newGroup;
	
	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Standard Constructor: Pass in references & the old and new values.
	 */
	public EditTerrainRegion(TerrainRegion terrainRegion, SelectionController c, EditorSceneModel scene, Designer parent, 
					  String oldName, String newName, Color oldColor, Color newColor, int oldGroup, int newGroup)
	{
		this.c = c;
		this.terrainRegion = terrainRegion;
		this.scene = scene;
		this.parent = parent;
		this.oldName = oldName;
		this.newName = newName;
		
		// A null new color is replaced with dark gray. The old color is kept exactly as passed, so
		// undo can restore a null color.
		if(newColor == null)
		{
			newColor = Color.DARK_GRAY;
		}
		
		this.oldColor = oldColor;
		this.newColor = newColor;
		
		// The group IDs are stored and applied as given, with no range check here.
		this.oldGroup = oldGroup;
		this.newGroup = newGroup;
	}
	
	//==========================================================
	// Overriden Methods
	//==========================================================
	
	@Override
	public void undo() throws CannotUndoException 
	{
		// Undo and redo set the same three fields, name, color and group, and differ only in which
		// values they use.
		terrainRegion.setName(oldName);
		terrainRegion.setColor(oldColor);
		terrainRegion.setGroupID(oldGroup);
		
		// Reselects the terrain region so the Designer shows its current values. The cast relies
		// on selectTerrainRegion leaving a TerrainRegionSelection as current.
		c.selectTerrainRegion(terrainRegion.getID());
		parent.terrainRegionSelected((TerrainRegionSelection) c.getCurrentSelection());
	}
	
	@Override
	public void redo() throws CannotRedoException 
	{
		terrainRegion.setName(newName);
		terrainRegion.setColor(newColor);
		terrainRegion.setGroupID(newGroup);
		
		// Reselects the terrain region so the Designer shows its current values, the same way undo
		// does.
		c.selectTerrainRegion(terrainRegion.getID());
		parent.terrainRegionSelected((TerrainRegionSelection) c.getCurrentSelection());
	}
	
	//==========================================================
	// Methods
	//==========================================================
	
	@Override
	public boolean canUndo() 
	{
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
		return lang.get("terrain.region.edit.title");
	}
}
