/*
 * Holds an editable animation as two ordered lists of frames: standard frames, and
 * double-resolution frames that are filled only for mobile projects. The constructors fill these
 * lists from a sprite sheet cut into a grid, from a single tileset frame or from given image
 * arrays. When the image cannot be read, blank frames are used instead and a warning dialog is
 * shown once. Playback state is a current frame index plus the time accumulated in it.
 * refreshAnimation advances this state, and the getters read from it. copy and cloneShapes build
 * independent copies of frames and collision shapes.
 */
package callera.sw.data;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import callera.core.api.Reference;
import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Animated;
import callera.core.lib.sprite.Animation;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.actions.AnimationManager;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.ImageUtil;

public class EditableAnimation extends Animation implements Animated
{	
	/**
	 * currFrame indexes both frame lists; currTime accumulates the time spent in the current
	 * frame, in the same units as the frame durations.
	 */
	private int currFrame;
	private int prevFrame;
	private int currTime;
	
	/**
	 * Stays -1 unless a constructor or setAtlasID supplies a value.
	 */
	private int atlasID = -1;

	/**
	 * Static, so the load-failure dialog appears at most once across all instances.
	 */
	public static boolean alreadyShown = false;
	
	/**
	 * The standard frames; getNumFrames, getDuration and playback timing read only this list.
	 */
	private ArrayList<Frame> imageList = new ArrayList<Frame>();
	/**
	 * The double-resolution frames; the constructors fill it only when the game is a mobile
	 * project.
	 */
	private ArrayList<Frame> imageList2X = new ArrayList<Frame>();
	
	/**
	 * Used only by copy, which overwrites every field afterwards.
	 */
	private EditableAnimation()
	{
		super(Reference.getNullReference(), 0, "", new HashMap<Integer, ShapeEntry>(), true);
	}
	
	/**
	 * Cuts the sheet into framesAcross by framesDown cells; durations gives each frame's time, and
	 * its length caps the frame count.
	 */
	public EditableAnimation(EditableSprite parent, int animationID, String name, HashMap<Integer, ShapeEntry> shape, Vec2 originPoint, boolean looping, int[] durations, int framesAcross, int framesDown, int atlasID)
	{
		super(parent.getReferenceCopy(), animationID, name, shape, looping);
		this.originPoint = originPoint;
		
		this.atlasID = atlasID;
		loadImages(durations, framesAcross, framesDown, false, false);
		
		if(G.getGame().isMobileProject())
		{
			loadImages(durations, framesAcross, framesDown, true, false);
		}
	}

	/**
	 * With a given frame, a single frame is made using durations[0]. Without one, the sheet is
	 * read as one row with durations.length columns.
	 */
	public EditableAnimation(EditableTileset parent, int animationID, String name, HashMap<Integer, ShapeEntry> shape, boolean looping, int[] durations, BufferedImage frame, BufferedImage frame2X)
	{
		super(parent.getReferenceCopy(), animationID, name, shape, looping);

		if(frame != null)
		{
			imageList.add(new Frame(frame, durations[0]));
			
			if(G.getGame().isMobileProject())
			{
				imageList2X.add(new Frame(frame2X, durations[0]));
			}
		}
		
		else
		{
			loadImages(durations, durations.length, 1, false, true);
		
			if(G.getGame().isMobileProject())
			{
				loadImages(durations, durations.length, 1, true, true);
			}
		}
	}
	
	/**
	 * frames, and frames2X on mobile projects, must hold at least durations.length images; entry i
	 * is paired with durations[i].
	 */
	public EditableAnimation(Reference parent, boolean looping, int[] durations, BufferedImage[] frames, BufferedImage[] frames2X)
	{
		super(parent.copy(), 0, "bg", null, looping);
		
		imageList = new ArrayList<Frame>();
		imageList2X = new ArrayList<Frame>();
		
		for(int i = 0; i < durations.length; i++)
		{
			imageList.add(new Frame(frames[i], durations[i]));
		}
		
		if(G.getGame().isMobileProject())
		{
			for(int i = 0; i < durations.length; i++)
			{
				imageList2X.add(new Frame(frames2X[i], durations[i]));
			}			
		}
	}
	
	/**
	 * Starts with empty frame lists, named after the parent resource.
	 */
	public EditableAnimation(Resource parent, int animationID)
	{
		super(parent.getReferenceCopy(), animationID, parent.getName(), null, true);
	}
	
	@Override
	public EditableAnimation copy()
	{
		// Frames and shapes are copied one by one so that edits to the copy leave this animation
		// unchanged. originPoint must be non-null here.
		EditableAnimation a = new EditableAnimation();
		
		a.imageList = new ArrayList<Frame>();
		a.imageList2X = new ArrayList<Frame>();
		
		for(Frame e : imageList)
		{
			a.imageList.add(e.copy());
		}
		
		for(Frame e : imageList2X)
		{
			a.imageList2X.add(e.copy());
		}
		
		a.currFrame = currFrame;
		a.prevFrame = prevFrame;
		a.currTime = currTime;		
		a.looping = looping;
		a.originPoint = originPoint.clone();
		
		a.atlasID = atlasID;

		a.setParentID(getParentID());
		a.setID(getID());
		a.setName(getName());
		
		a.shapes = new HashMap<Integer, ShapeEntry>();
		
		if(shapes != null)
		{
			// Null shape entries are skipped, and any shape that is not a PolygonDef is treated as
			// a CircleDef.
			for(ShapeEntry e : shapes.values())
			{
				if(e == null)
				{
					continue;
				}
				
				ShapeDef clonedShape;
				
				if(e.getShape() instanceof PolygonDef)
				{
					clonedShape = new PolygonDef((PolygonDef)e.getShape());
				}
				
				else
				{
					clonedShape = new CircleDef((CircleDef)e.getShape());
				}
				
				a.shapes.put(e.getID(), new ShapeEntry(e.getID(), e.getName(), clonedShape));
			}
		}
		
		return a;
	}

	private void loadImages(int[] durations, int framesAcross, int framesDown, boolean doubleRes, boolean isTileset)
	{
		// No double-resolution frames are made outside mobile projects.
		if(doubleRes && !G.getGame().isMobileProject())
		{
			return;
		}
		
		int i = 0;
		
		try
		{
			String folder = "resources";
			String url = folder + "/" + getParentID() + "-" + getID()+ ((doubleRes) ? "@2x" : "") + ".png";
			
			if(doubleRes)
			{
				//If the 2x image doesn't exist, generate it on the fly from the standard image.
				if(!new File(Locations.getGameDirectory(G.getGame()) + "/" + url).exists())
				{
					String standard = folder + "/" + getParentID() + "-" + getID()+ ".png";
					InputStream is = Game.getResourceAsStream(standard);
					
					BufferedImage source = FileUtil.readImage(is);
					
					//Scale up by 200%
					source = ImageUtil.scale(source, (source.getWidth() * 2), (source.getHeight() * 2));
					FileUtil.writeToPNG(Locations.getGameDirectory(G.getGame()) + "/" + url, source);
					
					Debug.error("Missing 2x size animation image. Wrote it to " + url);
				}
			}
			
			// A null stream skips the cutting and falls through to the blank-frame code.
			InputStream is = Game.getResourceAsStream(url);
			
			if(is != null)
			{
				BufferedImage source = FileUtil.readImage(is);
				
				int width = source.getWidth();
				int height = source.getHeight();
				
				int rows = framesDown;
				int cols = framesAcross;
				
				int cellWidth = width / cols;
				int cellHeight = height / rows;
							
				for(int y = 0; y < rows; ++y)
				{
					for(int x = 0; x < cols; ++x)
					{
						BufferedImage img = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);						
						Graphics2D g = img.createGraphics();
						
						g.drawImage
						(
							source,
					
							0, 0,
							cellWidth, cellHeight,
		
							x * cellWidth, y * cellHeight,
							x * cellWidth + cellWidth, y * cellHeight + cellHeight,
							null
						);
						
						Frame newFrame = new Frame(img, durations[i]);
						
						if(doubleRes)
						{
							imageList2X.add(newFrame);
						}
						
						else
						{
							imageList.add(newFrame);
						}
						
						i++;
						
						// Stops once every duration is used. Extra cells are ignored, while a
						// sheet with fewer cells than durations gives fewer frames.
						if(i >= durations.length)
						{
							return;
						}
					}
				}
				
				// A successful load returns here, so the fallback below runs only after a missing
				// image or an exception.
				return;
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		//The image could not be loaded or split, so fall back to blank frames.
		Debug.error("Unable to load actor animation, probably because it is missing.");
		Debug.error("Substituting images with blanks.");
		
		if(alreadyShown == false)
		{
			alreadyShown = true;
			
			new MessageDialog
			(
				LanguagePack.get().get("error.anim.load"),
				"",
				LanguagePack.get().get("error.anim.load.i")
			);
		}
		
		// i carries over from the attempted load, so frames added before a failure are kept and
		// 32x32 blanks fill only the remaining durations.
		for(int y = 0; y < framesDown; ++y)
		{
			for(int x = 0; x < framesAcross; ++x)
			{
				BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
				Frame newFrame = new Frame(img, durations[i]);
				
				if(doubleRes)
				{
					imageList2X.add(newFrame);
				}
				
				else
				{
					imageList.add(newFrame);
				}
				
				i++;
				
				if(i >= durations.length)
				{
					return;
				}
			}
		}
	}

	public void setShapes(HashMap<Integer, ShapeEntry> shapes)
	{
		this.shapes = shapes;
	}
	
	/**
	 * Returns a new map with copied shapes, so edits to it do not affect this animation.
	 */
	public HashMap<Integer, ShapeEntry> cloneShapes()
	{
		HashMap<Integer, ShapeEntry> s = new HashMap<Integer, ShapeEntry>();
		
		if(shapes != null)
		{
			for(ShapeEntry e : shapes.values())
			{
				ShapeDef clonedShape;
				
				if(e.getShape() instanceof PolygonDef)
				{
					clonedShape = new PolygonDef((PolygonDef)e.getShape());
				}
				
				else
				{
					clonedShape = new CircleDef((CircleDef)e.getShape());
				}
				
				s.put(e.getID(), new ShapeEntry(e.getID(), e.getName(), clonedShape));
			}		
		}
		
		return s;
	}
	
	/**
	 * Adds the elapsed time, then steps forward one frame for each whole duration and wraps from
	 * the last frame to 0. The duration is read once, from the frame current at the start of the
	 * call. For example, with 100 per frame, frame 2 of 3, currTime 50 and 180 elapsed, the total
	 * 230 steps to frame 0 and then to frame 1, leaving 30.
	 */
	public void refreshAnimation(int timeElapsed)
	{
		if(!looping)
		{
			return;
		}
		
		if(imageList != null && imageList.size() > 0)
		{
			currTime += timeElapsed;
			
			int currDuration = getCurrentDuration();
			
			while(currTime >= currDuration) 
			{
				currTime -= currDuration;
				
				if(currFrame == imageList.size() - 1) 
				{
					if(looping)
					{
						currFrame = 0;
					}
					
					else
					{
						return;
					}
				}
				
				else 
				{
					currFrame++;		
				}
			}
			
			int frame = currFrame;
			
			if(frame != prevFrame)
			{
				prevFrame = frame;
			}
		}
	}
	
	/**
	 * Resets playback to the first frame and zero time.
	 */
	public void pauseAnimation()
	{
		this.currFrame = 0;
		this.currTime = 0;
	}
	
	public void endAnimation()
	{
		AnimationManager.instance().removeListener(this);
	}
	
	public void addFrame(Frame f)
	{
		addFrame(f, false);
	}
	
	public void addFrame(Frame f, int i)
	{
		addFrame(f, i, false);
	}
	
	public void addFrame(Frame f, boolean doubleRes)
	{
		if(doubleRes)
		{
			imageList2X.add(f);
		}
		
		else
		{
			imageList.add(f);
		}
	}
	
	/**
	 * Inserting at index i shifts the frames after it back by one position.
	 */
	public void addFrame(Frame f, int i, boolean doubleRes)
	{
		if(doubleRes)
		{
			imageList2X.add(i, f);
		}
		
		else
		{
			imageList.add(i, f);
		}
	}
	
	public Frame removeFrame(int i, boolean doubleRes)
	{
		if(doubleRes)
		{
			return imageList2X.remove(i);
		}
		
		return imageList.remove(i);
	}
	
	public Frame getFrame(int index)
	{
		return getFrame(index, false);
	}
	
	public Frame getFrame(int index, boolean doubleRes)
	{
		if(doubleRes)
		{
			return imageList2X.get(index);
		}
		
		return imageList.get(index);		
	}
	
	public Iterator<Frame> getImages()
	{
		return getImages(false);
	}
	
	public Iterator<Frame> getImages(boolean doubleRes)
	{
		if(doubleRes)
		{
			return imageList2X.iterator();
		}
		
		return imageList.iterator();
	}
	
	public int getNumFrames()
	{
		return imageList.size();
	}
	
	public int indexOf(Frame f)
	{
		return imageList.indexOf(f);
	}
	
	public int indexOf(Frame f, boolean doubleRes)
	{
		if(doubleRes)
		{
			return imageList2X.indexOf(f);
		}
		
		
		return imageList.indexOf(f);
	}
	
	@Override
	public Image getImage(int index)
	{
		return getImage(index, false);
	}
	
	/**
	 * Needs a non-empty standard list even for double resolution; with doubleRes set, the index
	 * must also be valid in the 2x list.
	 */
	public Image getImage(int index, boolean doubleRes)
	{
		if(imageList.size() > 0)
		{
			Frame f = imageList.get(index);
			
			if(doubleRes)
			{
				f = imageList2X.get(index);
			}
			
			if(f == null)
			{
				return null;
			}
			
			if(doubleRes)
			{
				return imageList2X.get(index).getImage();
			}
			
			return imageList.get(index).getImage();
		}
		
		return null;
	}

	@Override
	public int getDuration(int index)
	{
		if(imageList.size() > 0)
		{
			Frame f = imageList.get(index);
			
			if(f == null)
			{
				return 0;
			}
			
			return imageList.get(index).getDuration();
		}
		
		return 0;
	}
	
	@Override
	public void removeImage(int index)
	{
		removeImage(index, false);
	}
	
	/**
	 * currFrame goes back to 0 so it stays within the shorter list.
	 */
	public void removeImage(int index, boolean doubleRes)
	{
		if(doubleRes)
		{
			imageList2X.remove(index);
		}
		
		else
		{
			imageList.remove(index);
		}
		
		currFrame = 0;
	}
	
	@Override
	public Image getCurrentImage()
	{
		return getCurrentImage(false);
	}
	
	/**
	 * Both lists share currFrame, so the 2x list must be at least as long as the current index.
	 */
	public Image getCurrentImage(boolean doubleRes)
	{
		if(!doubleRes)
		{
			if(imageList.size() > 0)
			{
				return imageList.get(currFrame).getImage(); 
			}
		}
	
		else
		{
			if(imageList2X.size() > 0)
			{
				return imageList2X.get(currFrame).getImage(); 				
			}
		}
		
		return null;
	}
	
	/**
	 * Returns -1 when there are no standard frames.
	 */
	@Override
	public int getCurrentDuration()
	{
		if(imageList.size() > 0)
		{
			return imageList.get(currFrame).getDuration(); 
		}
		
		return -1;
	}
	
	public int getAtlasID()
	{
		return atlasID;
	}
	
	public void setAtlasID(int atlasID)
	{
		this.atlasID = atlasID;
	}
	
	public void dispose()
	{
	}

	/**
	 * Frames are loaded in the constructors, so loading is reported complete and load does
	 * nothing.
	 */
	@Override
	public boolean hasLoaded()
	{
		return true;
	}
	
	@Override
	public void load()
	{
	}
	
	/**
	 * Disposes and drops every frame, leaving both list fields null. refreshAnimation checks for
	 * null, but the other frame methods use the lists directly and must not be called after this.
	 */
	@Override
	public void unload()
	{
		for(Frame f : imageList)
		{
			f.dispose();
		}
		
		for(Frame f : imageList2X)
		{
			f.dispose();
		}
		
		imageList.clear();
		imageList2X.clear();
		
		imageList = null;
		imageList2X = null;
		
		super.unload();
	}
}
