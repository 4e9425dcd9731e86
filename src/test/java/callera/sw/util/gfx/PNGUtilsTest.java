package callera.sw.util.gfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PNGUtilsTest
{
	@Test
	public void metadataSurvivesWriteAndRead(@TempDir File dir)
	{
		String data = PNGUtils.toBase64("<root type=\"actor\"/>".getBytes());
		String loc = new File(dir, "res.png").getAbsolutePath();
		
		PNGUtils.writePNGWithMetadata(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), loc, data);
		
		assertEquals("<root type=\"actor\"/>", new String(PNGUtils.fromBase64(PNGUtils.readMetadataFromPNG(loc))));
	}
}
