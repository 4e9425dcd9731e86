/*
 * Holds one animation frame's image and duration, with accessors that allow a missing image.
 */
package callera.sw.data;

import java.awt.Image;

/**
 * One frame of an animation: an image and how long it shows, in milliseconds. The image may be
 * null.
 */
public final class Frame
{
	private Image image;
	private int duration;

	public Frame(Image image, int duration)
	{
		this.image = image;
		this.duration = duration;
	}

	/**
	 * The copy shares the image, which is never changed in place.
	 */
	public Frame copy()
	{
		return new Frame(image, duration);
	}

	/**
	 * Releases the image's resources; the frame keeps its duration.
	 */
	public void dispose()
	{
		if(image != null)
		{
			// flush() frees the image's cached data; the Image object itself stays set.
			image.flush();
		}
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public Image getImage()
	{
		return image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	/**
	 * The image's width, or 0 without an image.
	 */
	public int getWidth()
	{
		// getWidth(null) gives -1 while the size is not yet known, and that is clamped to 0.
		return image == null ? 0 : Math.max(0, image.getWidth(null));
	}

	public int getHeight()
	{
		return image == null ? 0 : Math.max(0, image.getHeight(null));
	}
}
