/*
 * Undoable deletion of a Selection from the scene model. A copy taken at construction is the
 * source for every undo, which copies it again, undeletes it into the scene, makes it the current
 * selection and scrolls to it. Redo deletes the selection currently held, then scrolls to and
 * repaints its bounds.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.loc.LanguagePack;

public final class DeleteSelection extends AbstractUndoableEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private Selection cache;
    private Selection selection;
    
    private EditorSceneModel scene;
    private Designer parent;
    
    public DeleteSelection(Selection s, EditorSceneModel scene, Designer parent)
    {
        cache = s.copy();
        selection = s;
        this.scene = scene;
        this.parent = parent;
    }
    
    public void undo() throws CannotUndoException
    {
        parent.getSelectionController().deselect();
        // Each undo starts from the snapshot taken at construction. The result replaces selection,
        // so the next redo deletes exactly what this undo restored.
        selection = cache.copy();
        selection.undelete(scene);
        parent.getSelectionController().select(selection);  
        parent.scrollRectToVisible(selection.getBounds());
        selection.calculateBounds();
    }

    public void redo() throws CannotRedoException
    {
        selection.delete(scene);   
        parent.scrollRectToVisible(selection.getBounds());
        parent.repaintBounds(selection.getBounds());
    }

    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    public String getPresentationName()
    {
        return lang.get("scene.action.select.delete");
    }
}
