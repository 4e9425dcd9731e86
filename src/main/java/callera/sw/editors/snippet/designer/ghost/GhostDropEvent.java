package callera.sw.editors.snippet.designer.ghost;

import java.awt.Point;

import callera.sw.editors.snippet.designer.Definition;

/**
 * Represents the event of a Ghost being dropped
 * somewhere.
 */
public class GhostDropEvent
{
    /**
     * The point being dropped at. Technically,
     * this point should have the anchor subtracted already
     * for certain convenience. :)
     */
    private Point point;

    /**
     * The snippet definition that was to be dropped.
     */
    private Definition def;

    /**
     * Creates a new GhostDropEvent
     * @param def The definition being dropped.
     * @param point The point it was dropped at.
     */
    public GhostDropEvent(Definition def, Point point)
    {
        this.def = def;
        // The point is stored as passed in. From GhostComponentAdapter it is in screen coordinates
        // with the anchor already subtracted.
        this.point = point;
    }

    /**
     * Get the definition that was dropped.
     */
    public Definition getDefinition()
    {
        return def;
    }

    /**
     * Get where the ghost was dropped.
     */
    public Point getDropLocation()
    {
        return point;
    }
}
