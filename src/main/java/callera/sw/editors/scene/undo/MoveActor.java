/*
 * Undoable move of a Selection between two stored positions. Undo and redo run the same steps with
 * different targets: show the selection's layer, make it the only selection, copy its bounds, move
 * it through setLocation and recalculate its bounds. They then scroll to it and repaint both the
 * old area and the new one.
 */
package callera.sw.editors.scene.undo;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.loc.LanguagePack;

public final class MoveActor extends AbstractUndoableEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private int oldX;
    private int oldY;
    
    private int newX;
    private int newY;
    
    private Selection selection;
    private EditorSceneModel scene;
    private Designer parent;
    
    public MoveActor(int oldX, int oldY, int newX, int newY, Selection s, EditorSceneModel scene, Designer parent)
    {
        this.oldX = oldX;
        this.oldY = oldY;
        
        this.newX = newX;
        this.newY = newY;
        
        this.selection = s;
        this.scene = scene;
        this.parent = parent;
    }
    
    /**
     * Repaints the area the selection covers now, which after a move is the destination.
     */
    private void repaintSelection()
    {
        parent.repaintBounds(selection.getBounds());
    }
    
    public void undo() throws CannotUndoException
    {
        scene.makeLayerVisible(selection);
        
        parent.getSelectionController().deselect();
        parent.getSelectionController().select(selection);

        // TileSelection.getBounds returns one shared Rectangle that is refilled later, so the copy
        // is needed to keep the area before the move for repainting.
        Rectangle r = new Rectangle(selection.getBounds());
        selection.setLocation(scene, oldX, oldY);        
        // Bounds are recalculated before scrolling so scrollRectToVisible targets the new position
        // rather than the old one.
        selection.calculateBounds();
        parent.scrollRectToVisible(selection.getBounds());
        parent.repaintBounds(r);
        
        repaintSelection();
    }

    public void redo() throws CannotRedoException
    {
        scene.makeLayerVisible(selection);
                
        parent.getSelectionController().deselect();
        parent.getSelectionController().select(selection);

        // Same copy as in undo, keeping the area the selection occupies before the move to newX,
        // newY.
        Rectangle r = new Rectangle(selection.getBounds());
        selection.setLocation(scene, newX, newY);
        selection.calculateBounds();        
        parent.scrollRectToVisible(selection.getBounds());
        parent.repaintBounds(r);
        
        repaintSelection();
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
        return lang.get("scene.action.select.move");
    }
}
