/*
 * Holds a list of child selections and treats them as one selection whose bounds are the smallest
 * rectangle covering every child. Adding or removing a child recomputes those bounds. Moving,
 * ghost placement, the selected and drawing flags, deletion and disposal are passed on to each
 * child in list order. getBounds returns a second rectangle that is refreshed from the internal
 * one on each call, so a caller that changes it does not alter the group.
 */
package callera.sw.editors.actor.collision;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

public class GroupSelection extends Selection
{	
	/**
	 * Returned by getBounds and overwritten from bounds on every call, so the internal rectangle
	 * is never handed out.
	 */
	private Rectangle readOnlyBounds;
	private Rectangle bounds;
	
	private ArrayList<Selection> objects;
	
	//Creates an empty GroupSelection
	public GroupSelection()
	{
		this.readOnlyBounds = new Rectangle(0,0,1,1);
		this.bounds = new Rectangle(0,0,1,1);
		this.objects = new ArrayList<Selection>();
		// With no children calculateBounds changes nothing, so an empty group keeps the 1x1
		// rectangle at the origin.
		calculateBounds();
	}
	
	//create a GroupSelection with a single object
	public GroupSelection(Selection s)
	{
		this();
		addObject(s);
	}
	
	@Override
    public void dispose()
	{
		for(Selection s : objects)
		{
			s.dispose();
		}
		
		objects.clear();
		
		// The bounds getters must not be called after dispose, since they read the nulled
		// rectangle.
		bounds = null;
		readOnlyBounds = null;
	}

	@Override
    public Selection copy()
	{
		GroupSelection toReturn = new GroupSelection();
		
		for(Selection s : objects)
		{
			// Each child is copied with its own copy(), and addObject builds the new group's
			// bounds from those copies.
			toReturn.addObject(s.copy());
		}
		
		return toReturn;
	}
	
	//Adds the objects of b to a, flattening any nested GroupSelections.
	public void combine(GroupSelection a, GroupSelection b)
	{
		for(Selection s : b.getObjects())
		{
			if(s instanceof GroupSelection)
			{
				// Recursion flattens nested groups: if b holds p and a group of q and r, a
				// receives p, q and r directly.
				combine(a, (GroupSelection) s);
			}
			
			else
			{
				a.addObject(s);
			}
		}
	}
	
	//Note: Cannot be used to add an synthetic Group. Use GroupSelection.combine().
	public void addObject(Selection s)
	{
		if(s == null)
		{
			return;
		}
		
		// The list does not check for duplicates, so adding the same selection twice stores it
		// twice.
		objects.add(s);		
		calculateBounds();
	}
	
	@Override
	public void removeObject(Selection s)
	{
		if(s == null)
		{
			return;
		}
		
		// Removes only the first element equal to s; an absent s leaves the list unchanged.
		objects.remove(s);
		calculateBounds();
	}
	
	@Override
	public Collection<Selection> getObjects()
	{
		return objects;
	}
	
	@Override
    public String toString()
	{
		String toReturn = "" + objects.size() + " ";
		
		for(Selection shape : objects)
		{
			toReturn += shape.toString();
		}
		
		return toReturn;
	}
	
	//Only partial matches are necessary for this to return true.
	@Override
    public boolean contains(Selection s)
	{
		// A group argument counts as contained if any one of its children is found, checked
		// recursively; failing that, the group itself is compared with the direct children.
		if(s instanceof GroupSelection)
		{
			for(Selection s1 : ((GroupSelection) s).getObjects())
			{
				if(contains(s1))
				{
					return true;
				}
			}
		}

		for(Selection shape : objects)
		{
			if(s.equals(shape))
			{
				return true;
			}
		}
		
		return false;
	}
	
	//Returns the number of objects directly held by this GroupSelection.
	@Override
    public int getNumObjects()
	{
		return objects.size();
	}
	
	@Override
    public void delete(CollisionModel model)
	{
		for(Selection shape : objects)
		{
			shape.delete(model);
		}
	}
		
	@Override
    public void calculateBounds()
	{
		// An empty list leaves the previous bounds in place.
		if(objects.size() > 0)
		{
			Selection firstItem = objects.get(0);
			
			int x1 = firstItem.getX();
			int y1 = firstItem.getY();
			// Example: children at (10,5) sized 4x3 and (2,8) sized 5x5 give x1=2, y1=5, x2=14,
			// y2=13, so bounds become (2,5) with size 12x8.
			int x2 = x1 + firstItem.getWidth();
			int y2 = y1 + firstItem.getHeight();
					
			for(Selection s : objects)
			{
				int x = s.getX();
				int y = s.getY();
				
				x1 = Math.min(x1, x);
				y1 = Math.min(y1, y);
				x2 = Math.max(x2, x + s.getWidth());
				y2 = Math.max(y2, y + s.getHeight());
			}
			
			bounds.x = x1;
			bounds.y = y1;
			setSize(x2 - x1, y2 - y1);
		}
	}

	@Override
    public Rectangle getBounds()
	{
		readOnlyBounds.setBounds(bounds);
		return readOnlyBounds;
	}
	
	@Override
    public int getX()
	{
		return bounds.x;
	}
	
	@Override
    public int getY()
	{
		return bounds.y;
	}
	
	@Override
    public int getWidth()
	{
		return bounds.width;
	}
	
	@Override
    public int getHeight()
	{
		return bounds.height;
	}

	private void setSize(int w, int h)
	{
		bounds.width = w;
		bounds.height = h;
	}
	
	@Override
    public void translate(int dx, int dy)
	{
		// The bounds are shifted first and then recomputed from the moved children.
		bounds.x += dx;
		bounds.y += dy;
	
		for(Selection s : objects)
		{
			s.translate(dx, dy);
		}
		
		calculateBounds();
	}
	
	private void translateGhostTo(int x, int y)
	{
		super.setGhostLocation(x, y);
		
		//Each item should maintain the same offset relative
		//to the group. Collective 'movements' inside do not
		//occur.
		for(Selection s : objects)
		{
			// Offsets are taken from the group's real bounds: group at (10,10), child at (14,12),
			// ghost moved to (50,50) puts the child's ghost at (54,52).
			int offsetX = s.getX() - getX();
			int offsetY = s.getY() - getY();
		
			s.setGhostLocation(x + offsetX, y + offsetY);
		}
	}
	
	@Override
    public void setGhostLocation(int x, int y)
	{
		translateGhostTo(x, y);
	}
	
	@Override
    public void resetGhostSize()
	{
		super.resetGhostSize();
		
		for(Selection s : objects)
		{
			s.resetGhostSize();
		}
	}

	@Override
    public void drawingGhost(boolean drawGhost)
	{
		super.drawingGhost(drawGhost);
		
		for(Selection s : objects)
		{
			s.drawingGhost(drawGhost);
		}
	}
	
	@Override
    public void setSelected(boolean isSelected)
	{
		super.setSelected(isSelected);
		
		for(Selection s : objects)
		{
			s.setSelected(isSelected);
		}
	}

	@Override
    public boolean isOnlyOneSelected()
	{
		return true;
	}
}
