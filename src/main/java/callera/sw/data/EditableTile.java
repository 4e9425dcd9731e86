/*
 * Represents a tile in an editable tileset whose images and collision shape live in an
 * EditableAnimation. A tile is built from image lists, wraps an existing animation, or starts as a
 * blank one-frame tile. A collision ID is resolved lazily: getShape turns any pending ID into a
 * shape from the game's shape list, stores it in the animation and clears the ID. getCollisionID
 * then reads the ID back from that stored shape.
 */
package callera.sw.data;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.lib.tile.Tile;
import callera.sw.actions.AnimationManager;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;

public final class EditableTile extends Tile
{	
	private int tileID;
	private EditableAnimation animation;
	
	private EditableTile()
	{		
	}

	public EditableTile(EditableTileset parent, int ID, int order, int frames, int[] durations, boolean looping, int collisionID, BufferedImage[] list, BufferedImage[] list2X)
	{
		super(parent, ID, order, looping, 0);
		
		tileID = ID;
		this.collisionID = collisionID;
		
		BufferedImage image = null;
		BufferedImage image2X = null;
		
		// Only a single-duration tile gets a still image, and frames is used as its index:
		// durations {100} with frames 3 picks list[3]; otherwise both images stay null.
		if(durations.length == 1)
		{
			image = list[frames];
			
			if(G.getGame().isMobileProject())
			{
				try
				{
					// Any failure reading the 2X list is logged and image2X stays null.
					image2X = list2X[frames];
				}
				
				catch(Exception e)
				{
					Debug.log(e);
				}
			}
		}
		
		HashMap<Integer, ShapeEntry> shape = new HashMap<Integer, ShapeEntry>();
		animation = new EditableAnimation(parent, ID, "", shape, looping, durations, image, image2X);
		AnimationManager.instance().addListener(animation);
		
		// This must follow the animation's creation, because getShape reads and writes the
		// animation.
		ShapeEntry e = getShape(0);
		shape.put(0, e);
	}
	
	public EditableTile(EditableTileset parent, int tileID, EditableAnimation anim)
	{
		super(parent, tileID, -1, anim.isLooping(), 1);
		
		this.tileID = tileID;
		this.animation = anim;
	}
	
	public static EditableTile createBlankTile(EditableTileset parent)
	{
		EditableAnimation workingModel = new EditableAnimation(parent, 0);		
		AnimationManager.instance().addListener(workingModel);
		
		//Add the blank tile to the working model
		Frame newFrame = new Frame(Loader.loadIcon("res/tileset/blank-tile.png").getImage(), 100);
		workingModel.addFrame(newFrame);
		
		if(G.getGame().isMobileProject())
		{
			newFrame = new Frame(Loader.loadIcon("res/tileset/blank-tile.png").getImage(), 100);
			workingModel.addFrame(newFrame, true);
		}
		
		EditableTile tile = new EditableTile(parent, parent.getNextID(), workingModel);
		tile.setCollisionID(0);
		// Resolves the collision ID just set into the animation's shape.
		tile.getShape(0);
		
		return tile;
	}
		
	public EditableTile copy()
	{
		EditableTile t = new EditableTile();
		t.setParent(getParent());
		
		t.tileID = this.tileID;
		t.collisionID = this.collisionID;
		
		t.animation = animation.copy();
		
		t.setOrder(getOrder());
		t.setLooping(isLooping());
		t.setCollisionID(getCollisionID());
		
		return t;
	}
	
	public int getTileID()
	{
		return tileID;
	}
	
	public void setTileID(int id)
	{
		tileID = id;
		markDirty();
	}
	
	public EditableAnimation getAnimation()
	{
		return animation;
	}
	
	@Override
	public ShapeEntry getShape(int ID)
	{
		//Custom collision shape
		if(collisionID != -1)
		{
			// setShape resets collisionID to -1, so the shape list is read once for each newly
			// assigned ID.
			setShape(getCollisionShape(collisionID));
		}
		
		return animation.getShape(0);		
	}	
	
	public ShapeEntry getCollisionShape(int ID)
	{
		return G.getGame().getShapeList().shapes.get(ID);
	}
	
	public void setShape(ShapeEntry s)
	{
		collisionID = -1;
		animation.setShape(0, s);
	}
	
	@Override
	public int getCollisionID()
	{
		getShape(0);
		// Gives -1 when there is no animation or no shape at key 0.
		return animation != null && animation.getShape(0) != null ? animation.getShape(0).getID() : -1;
	}
}
