/*
 * Packs images into an atlas as a binary tree of rectangles: a leaf is free space or holds one
 * image, and an inner node has two children that cover its rectangle.
 */
package callera.sw.io.write.atlas;

import java.awt.image.BufferedImage;

/**
 * An image to pack, or a node of the packing tree. Packing splits a free rectangle into the part
 * an image takes and the space right of and below it, trying the first child before the second.
 */
public class AtlasPart
{
	private String name;
	private BufferedImage image;
	private int x;
	private int y;
	private int width;
	private int height;

	private AtlasPart first;
	private AtlasPart second;

	/**
	 * An image waiting to be packed.
	 */
	public AtlasPart(String name, BufferedImage image)
	{
		this(name, 0, 0, image.getWidth(), image.getHeight());
		this.image = image;
	}

	/**
	 * A free rectangle of the atlas, such as the root.
	 */
	public AtlasPart(String name, int x, int y, int width, int height)
	{
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Places the image, with border pixels of space right of and below it, in the free space of
	 * this node. Returns the node that now holds it, or null if it does not fit.
	 */
	public AtlasPart insertImage(String name, BufferedImage img, int border)
	{
		if(first != null)
		{
			AtlasPart placed = first.insertImage(name, img, border);
			// Inner nodes always get both children together, so second is only tried when first
			// has no room.
			return placed != null ? placed : second.insertImage(name, img, border);
		}

		int w = img.getWidth() + border;
		int h = img.getHeight() + border;

		if(image != null || w > width || h > height)
		{
			return null;
		}

		// An exact fit takes the leaf itself; any other fit splits the leaf and recurses into the
		// first child.
		if(w == width && h == height)
		{
			this.name = name;
			this.image = img;
			return this;
		}

		// Split along the side with more room left over, so the larger free space stays whole.
		if(width - w > height - h)
		{
			// Example: a free 100x50 leaf and a 30x20 image with border 2 need 32x22. There are
			// 68px left across against 28 down, so the leaf becomes a 32x50 column and a 68x50
			// rest, and the column then splits into 32x22 and 32x28.
			first = new AtlasPart("", x, y, w, height);
			second = new AtlasPart("", x + w, y, width - w, height);
		}

		else
		{
			first = new AtlasPart("", x, y, width, h);
			second = new AtlasPart("", x, y + h, width, height - h);
		}

		return first.insertImage(name, img, border);
	}

	public String getName()
	{
		return name;
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
