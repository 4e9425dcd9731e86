/*
 * Immutable record of a layer's ID, name, z-order and handle colour; the constructor sets every
 * field and the class offers only getters.
 */
package callera.core.lib.scene;

public final class LayerStub 
{
	private int ID;
	private String name;
	private int zOrder;
	private java.awt.Color handleColor;
	
	public LayerStub(int ID, String name, int order, java.awt.Color color) 
	{
		this.ID = ID;
		this.name = name;
		this.zOrder = order;
		this.handleColor = color;
	}	
	
	public int getID() 
	{
		return ID;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public int getZOrder() 
	{
		return zOrder;
	}
	
	public java.awt.Color getHandleColor()
	{
		return handleColor;
	}
}
