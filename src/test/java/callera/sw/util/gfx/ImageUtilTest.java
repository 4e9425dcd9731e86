package callera.sw.util.gfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class ImageUtilTest
{
	private static final int A = 0xffff0000;
	private static final int B = 0xff0000ff;
	
	/**
	 * A 2x1 image: A on the left, B on the right.
	 */
	private static BufferedImage pair()
	{
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, A);
		img.setRGB(1, 0, B);
		return img;
	}
	
	@Test
	public void clockwiseRotationPutsLeftOnTop()
	{
		BufferedImage r = ImageUtil.rotate90(pair());
		
		assertEquals(1, r.getWidth());
		assertEquals(2, r.getHeight());
		assertEquals(A, r.getRGB(0, 0));
		assertEquals(B, r.getRGB(0, 1));
	}
	
	@Test
	public void counterClockwiseRotationPutsRightOnTop()
	{
		BufferedImage r = ImageUtil.crotate90(pair());
		
		assertEquals(B, r.getRGB(0, 0));
		assertEquals(A, r.getRGB(0, 1));
	}
	
	@Test
	public void flipsMirrorTheirAxisOnly()
	{
		BufferedImage h = ImageUtil.horizontalflip(pair());
		assertEquals(B, h.getRGB(0, 0));
		assertEquals(A, h.getRGB(1, 0));
		
		BufferedImage v = ImageUtil.verticalflip(pair());
		assertEquals(A, v.getRGB(0, 0));
		assertEquals(B, v.getRGB(1, 0));
	}
}
