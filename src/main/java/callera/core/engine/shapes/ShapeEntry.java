/*
 * Mutable record tying an ID and a display name to a physics shape definition, with a copy that
 * duplicates polygon geometry.
 */
package callera.core.engine.shapes;

import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;

public final class ShapeEntry 
{
	private int ID;
	private String name;
	private ShapeDef shape;
	
	public ShapeEntry(int i, String n, ShapeDef s)
	{
		ID = i;
		name = n;
		shape = s;
	}

	public int getID() 
	{
		return ID;
	}
	

    public void setID(int iD) 
    {
        ID = iD;
    }

    public String toString()
	{
		return name;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public ShapeDef getShape() 
	{
		return shape;
	}
	
	public void setShape(ShapeDef shape)
	{
		this.shape = shape;
	}

	/**
	 * A polygon gets a fresh PolygonDef filled through set, so edits to the copy's vertices leave
	 * this entry alone. Any other shape kind, or a null shape, leaves the copy with a null shape.
	 */
	public ShapeEntry copy()
	{
	    ShapeDef clonedShape;
	    if(shape instanceof PolygonDef)
	    {
	        clonedShape = new PolygonDef();
	        ((PolygonDef) clonedShape).set((PolygonDef) shape);
	    }

	    else
	    {
	        clonedShape = null;
	    }
	    
	    return new ShapeEntry(ID, name, clonedShape);
	}
}
