/*
 * Draws a single icon button in the panel's top-right W×H square and responds to the mouse over
 * it. The constructor registers the overlay as a mouse and motion listener on the panel.
 * mouseMoved sets the rollover flag and repaints, and a press inside the square calls
 * panel.edit(). The panel must call paint(Graphics2D) from its own painting for the icon and
 * highlight to appear.
 */
package callera.sw.app.forge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;

import callera.sw.util.Loader;

/**
 * Draws an edit icon in the top-right corner of a panel and highlights it
 * when the user mouses over it, to show the user they can apply some action,
 * such as editing.
 */

public class EditOverlay implements MouseListener, MouseMotionListener
{
	private EditOverlayable panel;
	private ImageIcon overlay;
	private boolean drawRollover = false;
	private int W = 26;
	private int H = 26;
	
	public EditOverlay(EditOverlayable panel)
	{
		this.panel = panel;
		overlay = Loader.loadIcon("res/toolbox/pencil.png");
		
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
	}
	
	public void setIcon(ImageIcon icon)
	{
		overlay = icon;
	}
	
	/**
	 * The hit area is rebuilt from the panel's current width on every call, so it follows resizes.
	 * For a 200-wide panel it covers x 174..199 and y 0..25.
	 */
	public boolean isInOverlayArea(int x, int y)
	{
		return new Rectangle
		(
			panel.getWidth() - W,
			0,
			W,
			H
		)
		.contains(x, y);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) 
	{
		int x = e.getX();
		int y = e.getY();
		
		drawRollover = isInOverlayArea(x,y);
		panel.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
		
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		int x = e.getX();
		int y = e.getY();
		
		if(isInOverlayArea(x,y))
		{
			panel.edit();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
	
	}

	@Override
	public void mouseEntered(MouseEvent e) 
	{
	
	}

	@Override
	public void mouseExited(MouseEvent e) 
	{
		drawRollover = false;
		panel.repaint();
	}
	
	public void paint(Graphics2D g)
	{	
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The caller's clip is saved here and restored at the end, because the corner square below
		// replaces it.
		Rectangle r = g.getClipBounds();
		
		//Rollover
		g.setClip(new Rectangle(panel.getWidth() - W, 0, W, H));
		g.setColor(new Color(0xdddddd));
		
		if(drawRollover)
		{
			g.setColor(g.getColor().darker());
			// The rect starts at y = -H and is twice as wide and tall as the square, so only its
			// lower-left arc (radius 15) falls inside the clip.
			g.fillRoundRect(panel.getWidth() - W, -H, W * 2, H * 2, 15, 15);
		}
		
		g.drawImage
		(
			overlay.getImage(),
			(panel.getWidth() - (W - (W - overlay.getImage().getWidth(null)) / 2)),
			(W - overlay.getImage().getHeight(null)) / 2,
			 
			null
		);

		g.setClip(r);
		// Leaves antialiasing off for whatever the panel paints next.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
