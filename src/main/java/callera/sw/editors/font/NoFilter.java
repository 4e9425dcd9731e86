package callera.sw.editors.font;

import java.awt.image.BufferedImage;

/**
 * Passes the image through without processing it.
 */
class NoFilter implements Filter{

	/**
	 * Returns the same instance, so changes to the result also change the input.
	 */
	@Override public BufferedImage filter(BufferedImage in){
		return in;
	}

}
