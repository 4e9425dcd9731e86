/*
 * Lays out four rounded labels in a row on a gradient bar. The name sits on the left, and glue
 * pushes the x, y and zoom labels to the right. setAnimationName, update and updateZoom only
 * change label text, so the owner calls them whenever the animation, the mouse position or the
 * scale changes.
 */
package callera.sw.editors.actor.collision;

import com.jidesoft.swing.PaintPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

import callera.sw.lnf.Theme;
import callera.sw.util.comp.RoundedLabel;

/**
 * Status bar under the collision preview: the animation's name on the left, then the mouse
 * position and the zoom.
 */
@SuppressWarnings("serial")
public final class BottomShapeBar extends PaintPanel
{
	private RoundedLabel name;
	private RoundedLabel x;
	private RoundedLabel y;
	private RoundedLabel zoom;
	
	public BottomShapeBar()
	{
		super();
		setVertical(true);
		setStartColor(Theme.BUTTON_BAR_START);
		setEndColor(Theme.BUTTON_BAR_END);
		
		// The inner pair draws two top lines, and the empty border keeps 5 pixels above and below
		// the labels.
		setBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createCompoundBorder(
						  BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
						  BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)),
						  BorderFactory.createEmptyBorder(5, 0, 5, 0)));
		
		setPreferredSize(new Dimension(1, 35));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		name = new RoundedLabel(Theme.BG_COLOR, 200, 25, 6);
		name.setForeground(Theme.TEXT_COLOR);
		name.setHorizontalTextPosition(SwingConstants.LEFT);
		// The name stays hidden until setAnimationName gets a non-empty name.
		name.setVisible(false);
		
		x = new RoundedLabel(Theme.BG_COLOR, 60, 25, 6);
		x.setForeground(Theme.TEXT_COLOR);
		y = new RoundedLabel(Theme.BG_COLOR, 60, 25, 6);
		y.setForeground(Theme.TEXT_COLOR);
		zoom = new RoundedLabel(Theme.BG_COLOR, 50, 25, 6);
		zoom.setForeground(Theme.TEXT_COLOR);
		
		// Sets the first texts, so the labels read "x: 0", "y: 0" and "100%" before any mouse
		// move.
		update(0, 0);
		updateZoom(1f);
		
		add(Box.createHorizontalStrut(8));
		add(name);
		// The glue takes the spare width, which keeps the coordinates and the zoom against the
		// right edge.
		add(Box.createHorizontalGlue());
		add(x);
		add(Box.createHorizontalStrut(10));
		add(y);
		add(Box.createHorizontalStrut(10));
		add(zoom);
		add(Box.createHorizontalStrut(16));
	}
	
	/**
	 * An empty or null name hides the label.
	 */
	public void setAnimationName(String s)
	{
		name.setVisible(s != null && s.length() > 0);
		name.setText(s == null ? "" : s);
		repaint();
	}
	
	public void update(int x, int y)
	{
		// The parameters shadow the label fields, so the labels are reached through this.
		this.x.setText("x: " + x);
		this.y.setText("y: " + y);
	}
	
	/**
	 * The scale is a factor, so 0.25 shows as 25% and 2 as 200%.
	 */
	public void updateZoom(float scale)
	{
		// The cast cuts off fractions: 0.333 shows as 33%, and 1.5 as 150%.
		this.zoom.setText((int) (scale * 100) + "%");
	}
}
