/*
 * Paints a dark gray grid of lines spaced gridSize pixels apart over the panel's normal
 * background.
 */
package callera.sw.editors.scene.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import callera.sw.loc.LanguagePack;

public final class GUIDesigner extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();
	private int gridSize = 12;

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(Color.GRAY.darker());
		
		// Lines start at gridSize rather than 0, so no line sits on the top or left edge; with
		// width 30, vertical lines fall at x 12 and 24.
		for(int x = gridSize; x <= getBounds().width; x += gridSize)
		{
			g.drawLine(x, 0, x, getBounds().height);
		}

		for(int y = gridSize; y <= getBounds().height; y += gridSize)
		{
			g.drawLine(0, y, getBounds().width, y);
		}
	}
}
