/*
 * Base for items the collision editor can select, move and delete. Subclasses supply bounds,
 * position, translation, copying and removal from a CollisionModel. This class keeps the selection
 * flags and a "ghost" rectangle, which setGhostLocation positions and resetGhostSize sizes from
 * the subclass. Defaults treat the selection as a single object.
 */
package callera.sw.editors.actor.collision;

import java.awt.Rectangle;
import java.util.Collection;

public abstract class Selection
{
    /**
     * Reused output for getGhost. Callers get a copy, so changing it leaves ghost untouched, but
     * every call returns this same instance.
     */
    private Rectangle ghostGetter = new Rectangle(0, 0, 1, 1);
    
    /**
     * Ghost is used to hold the bounds for drawing.
     */
    private Rectangle ghost = new Rectangle(0, 0, 1, 1);

    private boolean drawGhost = false;
    private boolean isSelected = false;
    private boolean onlyOneSelected = false;

    public void calculateBounds()
    {
    }

    /**
     * Creates a copy of the selection.
     */
    public abstract Selection copy();

    public abstract Collection<Selection> getObjects();

    public void removeObject(Selection s)
    {
    }

    /**
     * Single-item default; grouping subclasses can report more.
     */
    public int getNumObjects()
    {
        return 1;
    }

    /**
     * Membership by equality: a lone selection contains only what equals it.
     */
    public boolean contains(Selection s)
    {
        return s.equals(this);
    }

    /**
     * Brings the removal of this selection to the shape list.
     */
    public abstract void delete(CollisionModel model);

    public abstract void dispose();

    /**
     * Returns a read-only version of the bounds.
     */
    public abstract Rectangle getBounds();

    public abstract int getX();

    public abstract int getY();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void translate(int dx, int dy);

    public Rectangle getGhost()
    {
        ghostGetter.setBounds(ghost);
        return ghostGetter;
    }

    public int getGhostX()
    {
        return ghost.x;
    }

    public int getGhostY()
    {
        return ghost.y;
    }

    public void setGhostLocation(int x, int y)
    {
        ghost.setLocation(x, y);
    }

    /**
     * Reads the subclass's current getWidth and getHeight, so call it after the size changes; the
     * ghost location is kept.
     */
    public void resetGhostSize()
    {
        ghost.setSize(getWidth(), getHeight());
    }

    public void drawingGhost(boolean drawGhost)
    {
        this.drawGhost = drawGhost;
    }

    public boolean isDrawingGhost()
    {
        return drawGhost;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    public boolean isOnlyOneSelected()
    {
        return onlyOneSelected;
    }

    public void setOnlyOneSelected(boolean onlyOneSelected)
    {
        this.onlyOneSelected = onlyOneSelected;
    }
}
