package callera.sw.editors.scene;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.List;

import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.TileSelection;

/**
 * Holds the layer's identity, z order, handle colour and visibility. The actual content lives in
 * the TileLayer and ActorLayer.
 */
public final class Layer
{
	/*
	 * A scene layer. Tile operations are delegated to a TileLayer and actor operations to an ActorLayer.
	 */
	
	private int ID;
	private String name;
	
	/** A number that specifies this layer's z-order relative to other Layers. */
    private int zOrder;
    
	/** The color assigned to this layer to be used for selections on the layer. */
	private Color handleColor;
	
	/** Whether the entire layer is visible or not. */
	private boolean isVisible;
	
	private Designer canvas;
	
	private TileLayer tiles;
	private ActorLayer actors;
	
	/**
	 * The tile grid is sized from the scene model at construction. Later size changes go through
	 * the insert and delete row and column methods.
	 */
	public Layer(Designer canvas, EditorSceneModel model, int ID, String name, int order, Color handleColor, boolean isVisible)
	{
		this.canvas = canvas;
		this.ID = ID;
		this.name = name;
		this.zOrder = order;
		this.handleColor = handleColor;
		this.isVisible = isVisible;
		
		this.tiles = new TileLayer(model.getModel(), model.getWidth(), model.getHeight());
		
		this.actors = new ActorLayer(model);
	}
	
	/**
	 * Clears the selection unless this is the working layer and visibility is false. In every case
	 * it repaints and refreshes the model's information for this layer.
	 */
	public void notifyCanvas(boolean visibility)
	{
		if(canvas.getWorkingLayer() != ID || visibility)
		{
			canvas.getSelectionController().deselect();
		}
		
		canvas.repaint();
		canvas.getModel().updateInformation(this);
	}
	
	public List<ActorSelection> getActors()
	{
		return actors.getActors();
	}
	
	public void refreshActor(ActorSelection a)
	{
		actors.refreshActor(a);
	}
	
	public void refreshBuckets(int beginX, int beginY, int width, int height)
	{
		actors.refreshBuckets(beginX, beginY, width, height);
	}
	
	public void expandToIncludeRect(Rectangle r)
	{
		actors.expandToIncludeRect(r);
	}
	
	public Rectangle getBucketDimensions()
	{
		return actors.getBucketDimensions();
	}
	
	public void addActorToBuckets(ActorSelection a)
	{
		actors.addActorToBuckets(a);
	}
	
	public void removeActorFromBuckets(ActorSelection a)
	{
		actors.removeFromBuckets(a);
	}
	
	public GroupSelection getActorsInRegion(GroupSelection toReturn, Rectangle region, boolean strict)
	{
		return actors.getActorsInRegion(toReturn, region, strict);
	}
	
	public GroupSelection getActorsInRegion(Rectangle region, boolean strict)
	{
		return actors.getActorsInRegion(region, strict);
	}
	
	/**
	 * Zero leeway means only actors exactly at the point are considered.
	 */
	public ActorSelection getActorAtPoint(int x, int y)
	{
		return getActorAtPoint(x, y, 0, 0);
	}
	
	/**
	 * Also takes two parameters, which specify the offset in the two linear directions, where an object is permitted to be located and still
	 * returned (so for, say, up-left locations as opposed to strictly at the exact point).
	 */
	public ActorSelection getActorAtPoint(int x, int y, int xLeeway, int yLeeway)
	{
		return actors.getActorAtPoint(x, y, xLeeway, yLeeway);
	}
	
	public GroupSelection getActorsAtPoint(int x, int y)
	{
		return actors.getActorsAtPoint(x, y);
	}
	
	public TileSelection getTileAt(int x, int y)
	{
		return tiles.getTileAt(x, y);
	}
	
	public void setTileAt(TileSelection tile, int x, int y)
	{
		tiles.setTileAt(tile, x, y);
	}
	
	public void deleteTileAt(int x, int y)
	{
		tiles.deleteTileAt(x, y);
	}
	
	public GroupSelection getTilesInRegion(GroupSelection toReturn, Rectangle region)
	{
		return tiles.getTilesInRegion(toReturn, region);
	}
	
	public GroupSelection getTilesInRegion(Rectangle region)
	{
		return tiles.getTilesInRegion(region);
	}
	
	public String toString()
	{
		return getName();
	}
	
	public int getID()
    {
    	return ID;
    }
	
	public String getName()
    {
    	return name;
    }
	    
    public void setName(String name)
    {
    	this.name = name;
    }
    
	public int getZOrder()
    {
    	return zOrder;
    }
	    
    public void setZOrder(int order)
    {
    	this.zOrder = order;
    }
    
    public Color getHandleColor()
	{
		return handleColor;
	}

	public void setHandleColor(Color handleColor)
	{
		this.handleColor = handleColor;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	/**
	 * Row and column changes touch only the tiles. Actors are not moved here.
	 */
	public void insertColumn(int col, int amount)
	{
		tiles.insertColumn(col, amount);
	}
		
	public void insertRow(int row, int amount)
	{
		tiles.insertRow(row, amount);
	}
		
	public void deleteColumn(int col, int amount)
	{
		tiles.deleteColumn(col, amount);
	}
	
	public void deleteRow(int row, int amount)
	{
		tiles.deleteRow(row, amount);
	}
	
	/**
	 * A comparator that sorts layers by ascending z order.
	 */
	public static class OrderComparator implements Comparator<Layer>
	{
		/**
		 * Uses comparisons rather than subtraction, so extreme z orders cannot overflow. Equal
		 * orders return 0.
		 */
		public int compare(Layer s1, Layer s2)
		{
			int result = 0;
			if (s1.getZOrder() < s2.getZOrder())
			{
				result = -1;
			}
			else if (s1.getZOrder() > s2.getZOrder())
			{
				result = 1;
			}
			return result;
		}
	}
}
