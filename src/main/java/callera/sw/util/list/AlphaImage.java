/*
 * Shows a translucent copy of dragged items in the drag layer of the source component's root pane,
 * placed from screen points. The constructor adds and places the ghost, and move makes it follow
 * the pointer. returnToOrigin slides it back on a Swing timer and then calls dispose, which
 * removes it. When the component has no root pane, no ghost is made and every method does nothing.
 */
package callera.sw.util.list;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Half transparent picture of dragged items that follows the pointer over the window of the
 * component it was dragged from. Positions are screen points; the picture is drawn at the
 * pointer plus the offset, so it keeps its place relative to the cursor.
 */
public class AlphaImage
{
	private static final float ALPHA = 0.5f;
	private static final int RETURN_STEPS = 8;
	
	private final Icon icon;
	private final Point offset;
	private final Point origin;
	/**
	 * layer and ghost stay null without a root pane; dispose sets ghost back to null, which turns
	 * later calls into no-ops.
	 */
	private JLayeredPane layer;
	private Ghost ghost;
	/**
	 * The last point given to move, kept so returnToOrigin starts its slide from where the picture
	 * is now.
	 */
	private Point current;
	
	@SuppressWarnings("serial")
	private class Ghost extends JComponent
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			// Painting goes through a copy of the Graphics so the alpha composite does not carry
			// over to other components.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ALPHA));
			icon.paintIcon(this, g2d, 0, 0);
			g2d.dispose();
		}
	}
	
	public AlphaImage(JComponent c, Point screenLocation, Icon icon, Point offset)
	{
		this.icon = icon;
		this.offset = new Point(offset);
		this.origin = new Point(screenLocation);
		this.current = new Point(screenLocation);
		
		JRootPane root = SwingUtilities.getRootPane(c);
		
		if(root != null)
		{
			layer = root.getLayeredPane();
			ghost = new Ghost();
			ghost.setSize(icon.getIconWidth(), icon.getIconHeight());
			layer.add(ghost, JLayeredPane.DRAG_LAYER);
			place(screenLocation);
		}
	}
	
	/**
	 * Moves the picture so it stays at the offset from the given screen point.
	 */
	public void move(Point screenLocation)
	{
		current = new Point(screenLocation);
		place(screenLocation);
	}
	
	private void place(Point screenLocation)
	{
		if(ghost == null)
		{
			return;
		}
		
		Point p = new Point(screenLocation.x + offset.x, screenLocation.y + offset.y);
		// The point is converted in place to layered-pane coordinates; e.g. screen point (500,300)
		// with offset (-10,-10) over a pane at screen (100,50) gives (390,240).
		SwingUtilities.convertPointFromScreen(p, layer);
		ghost.setLocation(p);
		layer.repaint();
	}
	
	/**
	 * Slides the picture back to where the drag began, then removes it.
	 */
	public void returnToOrigin()
	{
		if(ghost == null)
		{
			return;
		}
		
		final Point start = new Point(current);
		
		// Ticks every 20 ms on the event thread, so eight steps take about 160 ms.
		Timer timer = new Timer(20, null);
		
		timer.addActionListener(new ActionListener()
		{
			private int step = 0;
			
			public void actionPerformed(ActionEvent e)
			{
				step++;
				// t runs 1/8, 2/8 and so on up to 1, so the last tick lands exactly on origin;
				// e.g. x going from 400 to 240 is at 360 after step 2.
				double t = step / (double) RETURN_STEPS;
				place(new Point((int) Math.round(start.x + (origin.x - start.x) * t), (int) Math.round(start.y + (origin.y - start.y) * t)));
				
				if(step >= RETURN_STEPS)
				{
					((Timer) e.getSource()).stop();
					// Removing the ghost after the final step means any later move does nothing.
					dispose();
				}
			}
		});
		
		timer.start();
	}
	
	public void dispose()
	{
		if(ghost != null)
		{
			layer.remove(ghost);
			layer.repaint();
			ghost = null;
		}
	}
}
