package callera.sw.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * Styled labels (jide-oss StyledLabel) paint on every platform: their UI tests for the Windows
 * look and feel, whose class only Windows builds of the JDK have (stand-in in stubs/).
 */
class UITest
{
	@Test
	void styledLabelPaints()
	{
		JLabel label = UI.createLabel("pixels");
		label.setSize(label.getPreferredSize());
		
		BufferedImage img = new BufferedImage(Math.max(1, label.getWidth()), Math.max(1, label.getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		label.paint(g);
		g.dispose();
	}
}
