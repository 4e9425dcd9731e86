/*
 * Undoable edit for adding a layer. Undo removes the stored layer from the scene by its ID, and
 * redo puts the same Layer object back through restoreLayer. Both directions always report that
 * they can run, and the menu label comes from the language pack.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.loc.LanguagePack;

public final class AddLayer extends AbstractUndoableEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private Layer layer;
    private EditorSceneModel scene;
    private Designer parent;
    
    public AddLayer(Layer l, EditorSceneModel scene, Designer parent)
    {
        layer = l;
        this.scene = scene;
        this.parent = parent;
    }
    
    public void undo() throws CannotUndoException
    {
        scene.removeLayer(layer.getID());
    }

    public void redo() throws CannotRedoException
    {      
        // Passes -1 rather than a recorded index, so placement on redo depends on how restoreLayer
        // handles that value.
        scene.restoreLayer(-1, layer);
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
        return lang.get("scene.action.layer.add");
    }
}
