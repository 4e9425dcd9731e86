/*
 * Keeps the removed Layer object itself along with its position, so undo can put that same layer
 * back. Removal goes through the scene by layer ID, and restoring goes through the scene at the
 * stored position. Both directions always report that they can run.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.loc.LanguagePack;

/**
 * Undoable removal of one layer. undo restores it at table position pos (counted from 1); redo
 * removes it again by ID.
 */
public final class DeleteLayer extends AbstractUndoableEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private int pos;
    private Layer layer;
    private EditorSceneModel scene;
    private Designer parent;
    
    public DeleteLayer(int pos, Layer l, EditorSceneModel scene, Designer parent)
    {
        this.pos = pos;
        this.layer = l;
        this.scene = scene;
        this.parent = parent;
    }
    
    public void undo() throws CannotUndoException
    {
        scene.restoreLayer(pos, layer);
    }

    public void redo() throws CannotRedoException
    {      
        scene.removeLayer(layer.getID());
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
        // Uses the selection-delete label key, so this edit shows the same name as
        // DeleteSelection.
        return lang.get("scene.action.select.delete");
    }
}
