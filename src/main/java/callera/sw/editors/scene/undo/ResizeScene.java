/*
 * Groups the edits of one scene resize into a single undo step named by the type string. Undo and
 * redo replay the children through CompoundEdit and then repaint the whole designer. end appends a
 * marker edit with the same name, so the group is never empty.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

import callera.sw.editors.scene.Designer;

public final class ResizeScene extends CompoundEdit
{
	private String type;
	private Designer parent;
	
	public ResizeScene(Designer parent, String type)
	{
		this.type = type;
		this.parent = parent;
	}
	
	public boolean canUndo()
	{
		return true;
	}
	
	public boolean canRedo()
	{
		return true;
	}
	
	public void undo()
	{
		super.undo();
		parent.repaint();
	}
	 
	public void redo()
	{
		super.redo();
		parent.repaint();
	}
	
	public void end()
	{
		addEdit(new AbstractUndoableEdit()
		{
			public String getPresentationName()
			{
				return type;
			}			
		});
		
		super.end();
	}
	
	public String getPresentationName()
	{
		return type;
	}
}
