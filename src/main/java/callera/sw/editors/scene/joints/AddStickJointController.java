/*
 * Runs the add-stick-joint tool as a press, drag and release gesture, and acts only while
 * parent.usingAddStickJoint() is true. Moving the mouse tracks the single actor under the pointer
 * as rollover. Pressing over an actor records it as start and opens a rubber band at the press
 * point, and dragging stretches the band, scrolls it into view and keeps tracking rollover.
 * Releasing over a different actor records it as end and builds an AddStickJoint edit from start
 * and end, applies it and commits it to the undo manager. In every case, release then closes the
 * band and repaints its area. The band state is exposed through protected getters.
 */
package callera.sw.editors.scene.joints;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.editors.scene.undo.joint.AddStickJoint;
import callera.sw.util.debug.Debug;

public final class AddStickJointController implements KeyListener, MouseListener, MouseMotionListener
{
    private EditorSceneModel model;
    private Designer parent;
    private Rectangle cursor;
    private UndoFactory undoFactory;
    /**
     * Set while Shift is held in this tool and cleared when Shift is released.
     */
    private boolean snap = false;

    /**
     * start is set on press from the hovered actor, and end is set only when a joint is created;
     * both keep their last values after the gesture.
     */
    private Selection start;
    private Selection end;
    private Selection rollover;

    /**
     * The band's rectangle always has non-negative size, with its corner at the smaller of the two
     * x and y values between rubberBandStart (the press point) and rubberBandEnd (the latest drag
     * or release point).
     */
    private Rectangle rubberBand;
    private Point rubberBandStart;
    private Point rubberBandEnd;
    /**
     * Only true between a press that began over an actor and the next release; drags and releases
     * are ignored otherwise.
     */
    private boolean usingRubberband;
    /**
     * This scratch rectangle receives the band's previous bounds so they can be repainted after it
     * moves.
     */
    private Rectangle dirtyOld;

    public AddStickJointController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
    {
        this.start = null;
        this.end = null;
        this.rollover = null;
        this.rubberBand = new Rectangle(0, 0, 1, 1);
        this.rubberBandStart = new Point(0, 0);
        this.rubberBandEnd = new Point(0, 0);
        this.usingRubberband = false;
        this.dirtyOld = new Rectangle(0, 0, 1, 1);
        this.undoFactory = undoFactory;
        this.parent = parent;
        this.model = model;
        this.cursor = cursor;
    }

    public void mousePressed(MouseEvent e)
    {
        if(parent.usingAddStickJoint())
        {
            int x = parent.getMousePosition().x;
            int y = parent.getMousePosition().y;
            // Coordinates come from the designer's mouse position rather than the event.
            startUsingRubberBand(x, y);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if(parent.usingAddStickJoint() && usingRubberband)
        {
            endRubberBandGesture(parent.getMousePosition().x, parent.getMousePosition().y);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if(parent.usingAddStickJoint())
        {
            int x = parent.getMousePosition().x;
            int y = parent.getMousePosition().y;
            
            if(usingRubberband)
            {
                updateRubberBand(x, y);
                // Scrolls the designer so the band's moving corner stays visible while dragging
                // toward an edge.
                parent.scrollRectToVisible(new Rectangle(rubberBandEnd));
                // Rollover is refreshed during the drag so that, at release, it names the actor
                // under the end point.
                detectRollover(x, y);
            }
        }
    }

    public void keyPressed(KeyEvent e)
    {
        if(parent.usingAddStickJoint())
        {
            snap = e.getKeyCode() == KeyEvent.VK_SHIFT;
        }
    }

    public void keyReleased(KeyEvent e)
    {
        if(parent.usingAddStickJoint() && e.getKeyCode() == KeyEvent.VK_SHIFT)
        {
            this.snap = false;
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void mouseMoved(MouseEvent e)
    {
        if(parent.usingAddStickJoint())
        {
            detectRollover(parent.getMousePosition().x, parent.getMousePosition().y);
        }
    }

    public void detectRollover(int x, int y)
    {
        // Only a single actor is tracked here, unlike the two-slot rollover of the hinge and
        // sliding tools.
        Selection s = model.getActorAtPoint(x, y);

        Rectangle r = null;

        // The old actor's bounds are saved before rollover is replaced, so its highlight is
        // repainted away.
        if(rollover != null)
        {
            r = rollover.getArea().getBounds();
        }
        
        rollover = s;
        if(r != null)
        {
            parent.repaintWithTolerance(r);
        }
        
        if(s != null)
        {
            parent.repaintWithTolerance(s.getArea().getBounds());
        }
    }

    public Selection getRollover()
    {
        return rollover;
    }

    public Selection getStart()
    {
        return start;
    }

    public Selection getEnd()
    {
        return end;
    }

    private void startUsingRubberBand(int x, int y)
    {
        // A press over empty space starts nothing, so the matching release does nothing either.
        if(rollover != null)
        {
            this.start = rollover;

            usingRubberband = true;
            rubberBandStart.setLocation(x, y);
            rubberBandEnd.setLocation(rubberBandStart);
            rubberBand.setLocation(rubberBandStart);
            // The band starts with zero size at the press point.
            rubberBand.setSize(0, 0);

            Debug.log("Start Create Stick Joint.");
        }
    }

    public boolean okToStop()
    {
        // Assumes start is non-null; it is called only after a press over an actor has set start.
        // Releasing over the starting actor, or over no actor, refuses the joint.
        return (rollover != null) && !start.equals(rollover);
    }

    private void endRubberBandGesture(int x, int y)
    {
        if(okToStop())
        {
            Debug.log("Created Stick Joint");
            end = rollover;
            ActorSelection a1 = (ActorSelection) start;
            ActorSelection a2 = (ActorSelection) end;

            AddStickJoint edit = new AddStickJoint(a1, a2, model, parent);
            edit.redo();
            parent.getUndoManager().commitEdit(edit);
        }

        else
        {
            Debug.log("Failed to create Stick Joint.");
        }

        // The band is recomputed at the release point so the repaint below covers its full final
        // extent.
        rubberBandEnd.setLocation(x, y);
        refreshRubberBand();

        // The gesture flag is cleared before the band's area is repainted.
        usingRubberband = false;
        parent.repaintWithTolerance(rubberBand);

        Debug.log("End Stick Joint Creation.");
    }

    private void updateRubberBand(int x, int y)
    {
        // The band's bounds before the move are copied so both the vacated and the new area are
        // repainted.
        dirtyOld.setBounds(rubberBand);
        rubberBandEnd.setLocation(x, y);
        refreshRubberBand();
        parent.repaintWithTolerance(dirtyOld);
        parent.repaintWithTolerance(rubberBand);

        Debug.log("Stick Joint Dragging.");
    }

    private void refreshRubberBand()
    {
        int width, height;
        width = Math.abs(rubberBandStart.x - rubberBandEnd.x);
        height = Math.abs(rubberBandStart.y - rubberBandEnd.y);
        // The flags record whether the drag went left or up from the press point, which decides
        // which corner the band's location comes from.
        boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
        boolean toTop = rubberBandStart.y > rubberBandEnd.y;

        // For example, start (50, 50) and end (20, 80) give toLeft only, so the location is (20,
        // 50) and the size is 30 by 30.
        if(toLeft && toTop)
        {
            rubberBand.setLocation(rubberBandEnd.x, rubberBandEnd.y);
        }

        else if(toLeft)
        {
            rubberBand.setLocation(rubberBandEnd.x, rubberBandStart.y);
        }

        else if(toTop)
        {
            rubberBand.setLocation(rubberBandStart.x, rubberBandEnd.y);
        }

        else
        {
            rubberBand.setLocation(rubberBandStart);
        }

        rubberBand.setSize(width, height);
    }

    protected boolean isRubberbandActive()
    {
        return usingRubberband;
    }

    protected Rectangle getRubberBand()
    {
        return rubberBand;
    }

    protected Point getRubberBandStart()
    {
        return rubberBandStart;
    }

    protected Point getRubberBandEnd()
    {
        return rubberBandEnd;
    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
}
