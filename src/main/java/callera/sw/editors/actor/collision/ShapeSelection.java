/*
 * Wraps one shape entry as a selection: position and size come from ShapeUtil cast to int, and
 * moves are applied to the entry itself. It always counts as one object, equals any wrapper of an
 * equal entry, and deletes by removing the entry's ID from the collision model.
 */
package callera.sw.editors.actor.collision;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import callera.core.engine.shapes.ShapeEntry;

public final class ShapeSelection extends Selection
{
    private ShapeEntry shape;
    /**
     * Refilled and returned by every getBounds call.
     */
    private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
    
    public ShapeSelection(ShapeEntry shape)
    {
        this.shape = shape;
    }
    
    public void dispose() 
    {
        this.shape = null;
        this.readOnlyBounds = null;
    }
    
    /**
     * Returns the same instance, so a "copy" shares the wrapped entry and its state.
     */
    public Selection copy()
    {
        return this;
    }
    
    /**
     * Equality follows the wrapped entry, so two wrappers of one entry match in
     * Selection.contains.
     */
    public boolean equals(Object a)
    {
        if(a != null && a instanceof ShapeSelection)
        {
            return ((ShapeSelection)a).shape.equals(shape);
        }
        
        return false;
    }
    
    public Collection<Selection> getObjects()
    {
        ArrayList<Selection> l = new ArrayList<Selection>(1);
        l.add(this);
        return l;
    }
    
    public ShapeEntry getShape()
    {
        return shape;
    }

    public int getNumObjects() { return 1; }   

    public void delete(CollisionModel model)
    {
        model.remove(shape.getID());
    }

    public String toString()
    {
        return "[X,Y: " + getX() + ", " + getY() + " " + "]";
    }

    /**
     * Recomputed from ShapeUtil on each call; the rectangle is shared, so keep its values, not the
     * object.
     */
    public Rectangle getBounds()
    {        
        readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
        return readOnlyBounds;
    }
    
    public int getX()
    {
        // The int cast drops any fraction toward zero, e.g. 3.7 gives 3 and -2.5 gives -2; the
        // other three getters do the same.
        return (int)ShapeUtil.getX(shape);
    }
    
    public int getY()
    {
        return (int)ShapeUtil.getY(shape);
    }
      
    public int getWidth()
    {
        return (int)ShapeUtil.getWidth(shape);
    }
    
    public int getHeight()
    {
        return (int)ShapeUtil.getHeight(shape);
    }
    
    public void translate(int dx, int dy)
    {
    	ShapeUtil.translate(shape, dx, dy);
    }
}
