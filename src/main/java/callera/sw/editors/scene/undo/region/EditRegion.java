package callera.sw.editors.scene.undo.region;

import java.awt.Color;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.lib.scene.Region;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

/**
 * Response to Editing a Region in the Scene Designer.
 */
public final class EditRegion extends AbstractUndoableEdit 
{	
	//==========================================================
	// Class Data
	//==========================================================
	
	private static LanguagePack lang = LanguagePack.get();
	
	//==========================================================
	// Instance Data
	//==========================================================
	
	/** The region being edited. */
	private Region region;
	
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
	
	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Standard Constructor: Pass in references & the old and new values.
	 */
	public EditRegion(Region region, SelectionController c, EditorSceneModel scene, Designer parent, 
					  String oldName, String newName, Color oldColor, Color newColor)
	{
		this.c = c;
		this.region = region;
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
	}
	
	//==========================================================
	// Overriden Methods
	//==========================================================
	
	@Override
	public void undo() throws CannotUndoException 
	{
		// Undo and redo differ only in which set of values they apply. Both end by reselecting the
		// region.
		region.setName(oldName);
		region.setColor(oldColor);
		
		// Reselects the edited region so the Designer shows its current values. The cast relies on
		// selectRegion leaving a RegionSelection as the current selection.
		c.selectRegion(region.getID());
		parent.regionSelected((RegionSelection) c.getCurrentSelection());
	}
	
	@Override
	public void redo() throws CannotRedoException 
	{
		region.setName(newName);
		region.setColor(newColor);
		
		// Reselects the region so the Designer shows its current values, the same way undo does.
		c.selectRegion(region.getID());
		parent.regionSelected((RegionSelection) c.getCurrentSelection());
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
		return lang.get("region.edit.title");
	}
}
