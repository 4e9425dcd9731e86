package callera.sw.editors.scene.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

/**
 * Groups the per-object switch edits of one Switch Layer action and restores the matching
 * selection on undo and redo.
 */
public final class SwitchLayer extends CompoundEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	  * Reference to the Scene Designer UI element.
	  */
	
	private Designer parent;
	
	/**
	  * Initialized in setSelections. 
	  */
	
	private GroupSelection undoSelection, redoSelection;
	
	/**
	  * Constructs a SwitchLayer action instance.
	  * 
	  * @param parent Reference to the Scene Designer UI element.
	  */
	
	public SwitchLayer(Designer parent)
	{
		super();
		
		this.parent = parent;
	}

	/**
	  * Sets the internal variables.
	  * 
	  * @param u The selection prior to the perform method being called.
	  * @param r The selection after the Switch Layers actions are completed.
	  */
	
    public void setSelections(GroupSelection u, GroupSelection r)
    {
        undoSelection = u;
        redoSelection = r;
    }
	
    /**
     * Reports true even while the compound is still in progress. CompoundEdit itself would refuse
     * until end() is called.
     */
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
	
	/**
	  * @return The selection used for the redo operation.
	  */
	
	public GroupSelection getRedoSelection()
	{
        return redoSelection;
    }
	
	/**
	  * Undoes the Switch Layer operation, including all of the individual
	  * switch operations for each affected object within the group.
	  */
	
    @Override
	public void undo() throws CannotUndoException
	{
		// Child edits are undone first, in reverse order, so the objects are back on their old
		// layers before the old selection is re-applied.
		super.undo();
        Debug.log("Switch Layer Undo");
        
        parent.getSelectionController().deselect();
		parent.getSelectionController().select(undoSelection);
        
        parent.scrollRectToVisible(undoSelection.getBounds());
	}
	
	/**
	  * Redoes the Switch Layer operation, including all of the individual
	  * switch operations for each affected object within the group.
	  */
	
    @Override
	public void redo() throws CannotRedoException
	{
		// Child edits are redone first so the redo selection refers to objects already on the new
		// layer.
		super.redo();
        Debug.log("Switch Layer Redo");
        
		parent.getSelectionController().deselect();
		parent.getSelectionController().select(redoSelection);
        
        parent.scrollRectToVisible(redoSelection.getBounds());
	}
	
	/**
	 * @return The number of edits contained within this compound
	 */
	
	public int getSize()
	{
		// Counts only the child edits added so far. Zero means nothing was switched.
		return edits.size();
	}
    
    @Override
    public String getPresentationName()
    {
    	return lang.get("scene.action.select.switchlayer");
    }
}
