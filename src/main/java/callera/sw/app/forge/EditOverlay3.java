/*
 * Splits a 78×26 strip in the panel's top-right into three 26-wide cells for add, edit and remove.
 * Mouse moves set one rollover flag per cell and repaint. The edit and remove flags are set only
 * while the panel's canEdit and canRemove allow them. Presses call panel.add, edit or remove under
 * the same guards. The panel calls paint to draw the highlight and the three icons, and disabled
 * icons are faded with the shared alpha composite.
 */
package callera.sw.app.forge;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;

import callera.sw.util.Loader;

/**
 * Draws add, edit and remove icons in the top-right corner of a panel and
 * highlights the one the user mouses over. Edit and remove are drawn faded
 * when the panel doesn't allow them.
 */

public class EditOverlay3 implements MouseListener, MouseMotionListener
{
	private EditOverlayable3 panel;
	private ImageIcon overlay1;
	private ImageIcon overlay2;
	private ImageIcon overlay3;
	private boolean drawRollover1 = false;
	private boolean drawRollover2 = false;
	private boolean drawRollover3 = false;
	private int W = 78;
	private int H = 26;
	
	/**
	 * A 30%-opaque SRC_OVER composite shared by all instances, used to draw the edit and remove
	 * icons faded when the panel disallows them.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
	
	public EditOverlay3(EditOverlayable3 panel)
	{
		this.panel = panel;
		overlay1 = Loader.loadIcon("res/sprite/create.png");
		overlay2 = Loader.loadIcon("res/toolbox/pencil.png");
		overlay3 = Loader.loadIcon("res/sprite/delete.png");
		
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
	}
	
	/**
	 * Each cell is W/3 = 26 wide. Cell 1 spans width-78..width-53, cell 2 spans width-52..width-27
	 * and cell 3 spans width-26..width-1.
	 */
	public boolean isInOverlayArea1(int x, int y)
	{
		return new Rectangle
		(
			panel.getWidth() - W,
			0,
			W/3,
			H
		)
		.contains(x, y);
	}
	
	public boolean isInOverlayArea2(int x, int y)
	{
		return new Rectangle
		(
			panel.getWidth() - W + W/3,
			0,
			W/3,
			H
		)
		.contains(x, y);
	}
	
	public boolean isInOverlayArea3(int x, int y)
	{
		return new Rectangle
		(
			panel.getWidth() - W + W/3*2,
			0,
			W/3,
			H
		)
		.contains(x, y);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) 
	{
		int x = e.getX();
		int y = e.getY();
		
		drawRollover1 = isInOverlayArea1(x,y);	
		// The canEdit and canRemove checks keep a disabled cell from highlighting. The cells don't
		// overlap, so at most one flag is true.
		drawRollover2 = isInOverlayArea2(x,y) && panel.canEdit();
		drawRollover3 = isInOverlayArea3(x,y) && panel.canRemove();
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
		
		// The cells are disjoint, so one press fires at most one action. Add has no guard and
		// always fires in cell 1.
		if(isInOverlayArea1(x, y))
		{
			panel.add();
		}
		
		else if(isInOverlayArea2(x, y) && panel.canEdit())
		{
			panel.edit();
		}
		
		else if(isInOverlayArea3(x, y) && panel.canRemove())
		{
			panel.remove();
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
		drawRollover1 = false;
		drawRollover2 = false;
		drawRollover3 = false;
		panel.repaint();
	}
	
	public void paint(Graphics2D g)
	{	
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Saves the caller's clip. Each rollover branch narrows the clip to one cell before
		// filling, and the clip is restored before the icons are drawn.
		Rectangle r = g.getClipBounds();
		
		//Rollover
		g.setColor(new Color(0xdddddd));
		
		if(drawRollover1)
		{
			g.setColor(g.getColor().darker());
			g.setClip(new Rectangle(panel.getWidth() - W, 0, W/3, H));
			// Every branch fills the same oversized rect, from width-78 at y = -26 and 156×52 in
			// size, and the clip picks which cell shows. Only cell 1 touches the rect's left edge,
			// so its lower-left corner is rounded while cells 2 and 3 fill square.
			g.fillRoundRect(panel.getWidth() - W, -H, W * 2, H * 2, 15, 15);
		}
		else if(drawRollover2)
		{
			g.setColor(g.getColor().darker());
			g.setClip(new Rectangle(panel.getWidth() - W + W/3, 0, W/3, H));
			g.fillRoundRect(panel.getWidth() - W, -H, W * 2, H * 2, 15, 15);
		}
		else if(drawRollover3)
		{
			g.setColor(g.getColor().darker());
			g.setClip(new Rectangle(panel.getWidth() - W + W/3*2, 0, W/3, H));
			g.fillRoundRect(panel.getWidth() - W, -H, W * 2, H * 2, 15, 15);
		}
		
		g.setClip(r);
		
		g.drawImage
		(
			overlay1.getImage(),
			
			panel.getWidth() - 21 - W/3*2,
			5,
			 
			null
		);
		
		// Kept so each faded draw can restore it; otherwise the 30% alpha would carry over to
		// later painting.
		Composite composite = g.getComposite();
		
		if(panel.canEdit())
		{
			g.drawImage
			(
				overlay2.getImage(),
				
				panel.getWidth() - 21 - W/3,
				5,
				 
				null
			);
		}
		else
		{
			// Same position as the enabled draw, only with the faded composite.
			g.setComposite(alpha);
			
			g.drawImage
			(
				overlay2.getImage(),
				
				panel.getWidth() - 21 - W/3,
				5,
				 
				null
			);
			
			g.setComposite(composite);
		}
		
		if(panel.canRemove())
		{
			g.drawImage
			(
				overlay3.getImage(),
				
				panel.getWidth() - 21,
				5,
				 
				null
			);
		}
		else
		{
			g.setComposite(alpha);
			
			g.drawImage
			(
				overlay3.getImage(),
				
				panel.getWidth() - 21,
				5,
				 
				null
			);
			
			g.setComposite(composite);
		}

		// Leaves antialiasing off afterwards rather than restoring the caller's setting.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
