/*
 * Collects the edits of one fill into a CompoundEdit so they undo and redo as one step. The whole
 * designer is repainted after each pass.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.CompoundEdit;

import callera.sw.editors.scene.Designer;
import callera.sw.loc.LanguagePack;

public final class FloodFill extends CompoundEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private Designer parent;
    
    public FloodFill(Designer parent)
    {
        this.parent = parent;
    }
    
    public int getSize()
    {
        return edits.size();
    }

    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }
    
    /**
     * CompoundEdit undoes its edits in reverse order; the repaint comes afterwards so the designer
     * shows the final state.
     */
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

    public String getPresentationName()
    {
        return lang.get("tools.fill");
    }
}
