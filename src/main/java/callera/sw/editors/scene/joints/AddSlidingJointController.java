/*
 * Drives the add-sliding-joint tool from mouse and key events, and acts only while
 * parent.usingAddSlidingJoint() is true. Each move records the pointer, collects up to two actors
 * under it from the model into the rollover array, and repaints the previous and current highlight
 * areas along with the old and new handle boxes. Releasing the mouse with at least one actor
 * hovered creates an AddSlidingJoint edit from the two rollover slots, applies it through redo and
 * commits it to the undo manager. AddSlidingJointRenderer draws from the rollover array, its count
 * and the pointer position exposed by the getters.
 */
package callera.sw.editors.scene.joints;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.editors.scene.undo.joint.AddSlidingJoint;
import callera.sw.util.debug.Debug;

public final class AddSlidingJointController implements KeyListener, MouseListener, MouseMotionListener
{
    private EditorSceneModel model;
    private Designer parent;
    private Rectangle cursor;
    private UndoFactory undoFactory;
    /**
     * True while Shift is held in this tool; it is reset when Shift is released.
     */
    private boolean snap = false;

    /**
     * Has a fixed capacity of two; entries at or beyond rolloverSize are null after each
     * detectRollover.
     */
    private Selection[] rollover;
    private int rolloverSize;
    /**
     * These 32 by 32 boxes follow the pointer: dirtyNew is placed before detectRollover and
     * dirtyOld after it, so both the old and the new spot get repainted.
     */
    private Rectangle dirtyOld;
    private Rectangle dirtyNew;

    private int mouseX;
    private int mouseY;

    public AddSlidingJointController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
    {
        this.rolloverSize = 0;
        this.rollover = new Selection[2];
        this.dirtyOld = new Rectangle(0, 0, 32, 32);
        this.dirtyNew = new Rectangle(0, 0, 32, 32);
        this.undoFactory = undoFactory;
        this.parent = parent;
        this.model = model;
        this.cursor = cursor;
    }

    /**
     * When the mouse is released, try to perform the joint operation (if any actor is under the cursor).
     */
    public void mouseReleased(MouseEvent e)
    {
        if(parent.usingAddSlidingJoint())
        {
            int x = parent.getMousePosition().x;
            int y = parent.getMousePosition().y;

            // Acts on the hover state from the last mouse move; with one actor hovered,
            // rollover[1] is null and a2 is null.
            if(rolloverSize > 0)
            {
                Debug.log("Created Sliding Joint");
                ActorSelection a1 = (ActorSelection) rollover[0];
                ActorSelection a2 = (ActorSelection) rollover[1];

                AddSlidingJoint edit = new AddSlidingJoint(a1, a2, model, parent);
                // The edit is applied before it is committed, so undoing it later reverses a joint
                // that exists.
                edit.redo();
                parent.getUndoManager().commitEdit(edit);
            }

            else
            {
                Debug.log("Failed to create Sliding Joint.");
            }

            Debug.log("End Sliding Joint Creation.");
        }
    }

    public void mouseDragged(MouseEvent e)
    {

    }

    public void keyPressed(KeyEvent e)
    {
        if(parent.usingAddSlidingJoint())
        {
            // Because the key code is compared, any non-Shift key press sets snap back to false.
            snap = e.getKeyCode() == KeyEvent.VK_SHIFT;
        }
    }

    public void keyReleased(KeyEvent e)
    {
        if(parent.usingAddSlidingJoint() && e.getKeyCode() == KeyEvent.VK_SHIFT)
        {
            this.snap = false;
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if(parent.usingAddSlidingJoint())
        {
            mouseX = parent.getMousePosition().x;
            mouseY = parent.getMousePosition().y;

            // The box corner is 4 pixels above and left of the pointer; for example, pointer (30,
            // 45) gives (26, 41).
            dirtyNew.x = mouseX - (AddSlidingJointRenderer.HANDLE_SIZE / 2);
            dirtyNew.y = mouseY - (AddSlidingJointRenderer.HANDLE_SIZE / 2);
            detectRollover(mouseX, mouseY);
            dirtyOld.x = mouseX - (AddSlidingJointRenderer.HANDLE_SIZE / 2);
            dirtyOld.y = mouseY - (AddSlidingJointRenderer.HANDLE_SIZE / 2);
        }
    }

    public int getMouseX()
    {
        return mouseX;
    }

    public int getMouseY()
    {
        return mouseY;
    }

    public void detectRollover(int x, int y)
    {
        // get a group selection of the actors containing this point
        GroupSelection s = model.getActorsAtPoint(x, y);
        // get last rollover object (if any)
        Rectangle r = null;

        // The old first actor's bounds are captured before the slots are wiped, so its highlight
        // is cleared even if nothing is hovered now.
        if(rolloverSize > 0)
        {
            r = rollover[0].getArea().getBounds();
        }

        // update the new rollover objects (at most two)
        // the renderer will draw the setting of joints
        rolloverSize = 0;
        rollover[0] = null;
        rollover[1] = null;
        // Fills slots in the model's order and stops at two, so for three overlapping actors the
        // third is ignored.
        for(Selection sel : s.getObjects())
        {
            rollover[rolloverSize] = sel;
            rolloverSize++;
            if(rolloverSize == 2)
            {
                break;
            }
        }

        // repaint the drawing area to display the new rollover
        if(r != null)
        {
            parent.repaintWithTolerance(r);
        }
        if(rolloverSize > 0)
        {
            parent.repaintWithTolerance(rollover[0].getArea().getBounds());
        }
        // At this point dirtyOld still holds the previous pointer spot, while dirtyNew already
        // holds the current one.
        parent.repaintWithTolerance(dirtyOld);
        parent.repaintWithTolerance(dirtyNew);
    }

    public Selection[] getRollover()
    {
        return rollover;
    }

    public int getRolloverSize()
    {
        return rolloverSize;
    }

    public void keyTyped(KeyEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
}
