/*
 * A selection that holds exactly one scene actor and reads position, size, angle and scale from
 * it. Layer moves remove the actor from the scene model, set the new layer and add it back. They
 * return an undo edit built from the old and new layer before the change. Location changes take
 * the actor out of the model's buckets, update its coordinates and put it back. Scaled bounds are
 * recomputed on every query into one reused rectangle.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.lib.actor.BaseActorInstance;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.util.debug.Debug;

public final class ActorSelection extends Selection 
{
    private BaseActorInstance actor;
    private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
    /**
     * getBounds returns this same object each time, and the next refreshBounds overwrites it.
     */
    private Rectangle readOnlyScaledBounds = new Rectangle(0, 0, 1, 1);
    
    public ActorSelection(BaseActorInstance actor)
    {
        this.actor = actor;
    }
    
    public void dispose()
    {
    	actor = null;
    	readOnlyScaledBounds = null;
    }

    /**
     * Returns this, so the "copy" shares the same actor and bounds rectangle.
     */
    public Selection copy()
    {
    	return this;
    }
    
    /**
     * Two selections are equal when their wrapped actors are equal by the actor's own equals.
     */
    public boolean equals(Object a)
    {
        if (a == null)
            return false;
        if (a instanceof ActorSelection)
            return ((ActorSelection) a).getActor().equals(actor);
        else
            return false;
    }
    
    public Collection<Selection> getObjects()
    {
    	ArrayList<Selection> l = new ArrayList<Selection>(1);
    	l.add(this);
    	return l;
    }

    public ActorSelection getSingleActor()
    {
        return this;
    }
    
    /**
     * The undo edit is built before anything changes, from the actor's current layer. The actor is
     * removed before setLayer and added back after it, so the model files it under the new layer.
     */
    public AbstractUndoableEdit switchLayer(int newLayer, UndoFactory factory, EditorSceneModel model)
    {
        int oldLayer = actor.getLayer();
        
        Debug.log("Switch layer: " + oldLayer + " to " + newLayer);
        
        AbstractUndoableEdit toReturn = 
            factory.createSwitchActorLayerAction(oldLayer, newLayer, actor);
        
        model.removeActor(actor.getID());
        actor.setLayer(newLayer);
        model.addActor(actor);
        
        return toReturn;
    }

    /**
     * The move helpers take the ID of the neighboring, bottom or top layer from the model and hand
     * it to switchLayer.
     */
    public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model)
    {
        int newLayer = model.getLayerBelow(actor.getLayer()).getID();
        
        return switchLayer(newLayer, factory, model);
    }
    
    public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model)
    {
        int newLayer = model.getLayerAbove(actor.getLayer()).getID();
        
        return switchLayer(newLayer, factory, model);
    }
    
    public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model)
    {
        int newLayer = model.getBottomLayer().getID();
        
        return switchLayer(newLayer, factory, model);
    }
    
    public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model)
    {
        int newLayer = model.getTopLayer().getID();
        
        return switchLayer(newLayer, factory, model);
    }

    public BaseActorInstance getActor()
    {
        return actor;
    }

    public String getName()
    {
        return actor.getName();
    }
    
    public int getLayer()
    {
        return actor.getLayer();
    }
    
    public int getNumObjects()
    {
        return 1;
    }

    public void delete(EditorSceneModel model)
    {
        model.removeActor(actor.getID());
    }
    
    public void undelete(EditorSceneModel model)
    {
        model.addActor(actor);
    }

    public String toString()
    {
        return "[X,Y: " + getX() + ", " + getY() + 
            " " + getAngle() + " " + getLayer() + " " + "]";
    }

    /**
     * Scales the box about its center. With width 40 and scaleX 1.5, sw is 60 and sx is x − 10.
     * With scaleX 0.5, sw is 20 and sx is x + 10. The int cast truncates, so 40 × 1.26 = 50.4
     * becomes 50.
     */
    public void refreshBounds()
    {
    	//Todo: May need 0.5 offsets depending on origin?
    	int sw = (int) (getWidth()  * getScaleX());
        int sh = (int) (getHeight() * getScaleY());
        int sx = getX() - (sw - getWidth()) / 2;
        int sy = getY() - (sh - getHeight()) / 2;
        readOnlyScaledBounds.setBounds(sx, sy, sw, sh);
    }
    
    public Rectangle getBounds()
    {
    	refreshBounds();
        return readOnlyScaledBounds;
    }
    
    /**
     * Rotates the scaled box about its center by the normalized angle, converted to radians.
     */
    public Area getArea()
    {
    	refreshBounds();
        AffineTransform transform = AffineTransform.getRotateInstance(
            Math.toRadians(getAngle()), 
            readOnlyScaledBounds.x + readOnlyScaledBounds.width / 2,
            readOnlyScaledBounds.y + readOnlyScaledBounds.height / 2);
        return new Area(readOnlyScaledBounds).createTransformedArea(transform);
    }

    public boolean overlapsTile(EditorSceneModel model, int newX, int newY)
    {
        return false;
    }
    
    public int getX()
    {
        return actor.getX();
    }
    public int getOldX()
    {
        return actor.getOldX();
    }
    public int getY()
    {
        return actor.getY();
    }
    public int getOldY()
    {
        return actor.getOldY();
    }
    public int getWidth()
    {
        return actor.getWidth();
    }
    public int getHeight()
    {
        return actor.getHeight();
    }
    public float getAngle()
    {
    	// Java's % keeps the sign of the dividend, so the extra +360 and second % map any angle
    	// into [0, 360). For example, −90 becomes 270 and 450 becomes 90.
    	return (actor.getAngle() % 360 + 360) % 360;
    }
    public float getOldAngle()
    {
        return actor.getOldAngle();
    }
    public float getScaleX()
    {
        return actor.getScaleX();
    }
    public float getScaleY()
    {
        return actor.getScaleY();
    }
    public float getOldScaleX()
    {
        return actor.getOldScaleX();
    }
    public float getOldScaleY()
    {
        return actor.getOldScaleY();
    }
    
    /**
     * The actor is removed from the buckets before its coordinates change and added back after, so
     * the buckets are computed from the new position.
     */
    public void setLocation(EditorSceneModel model, int x, int y)
    {
        model.removeActorFromBuckets(actor.getID());
        
        actor.setX(x);
        actor.setY(y);
        
        model.addActorToBuckets(actor.getID());
    }

    /**
     * Same bucket order as setLocation, applied to a relative move.
     */
    public void translate(EditorSceneModel model, int dx, int dy)
    {
        model.removeActorFromBuckets(actor.getID());
        
        actor.setX(actor.getX() + dx);
        actor.setY(actor.getY() + dy);
        
        model.addActorToBuckets(actor.getID());
    }

	public boolean containsTiles() 
	{
		return false;
	}
}
