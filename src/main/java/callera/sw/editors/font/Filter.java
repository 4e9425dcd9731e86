package callera.sw.editors.font;

import java.awt.image.BufferedImage;

/**
 * NoFilter is the pass-through implementation, so callers should treat a returned image as
 * possibly shared.
 */
interface Filter{
	
	/**
	 * Takes the image in the 'in' parameter and returns a processed
	 * version. This version may be the in image itself (which does not
	 * allow for method chaining).
	 */
	BufferedImage filter(BufferedImage in);
	
}
