/*
 * Builds the status strip under the scene editor: a gradient panel laid out left to right with a
 * status pill, stretchable glue, and fixed-size pills for x, y, zoom and angle. Callers push
 * values in through updateStatus, update, updateZoom and updateAngle, which set label text, icons,
 * sizes or visibility. The constructor calls each of these once with neutral values, so every
 * label has content before it is first laid out. Two inner components draw their pills by filling
 * a rounded rectangle in the background color before the normal label painting.
 */
package callera.sw.editors.scene;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.RoundedLabel;

public final class BottomSceneBar extends PaintPanel
{    
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Pills with an "x:" or "y:" caption at the left edge and the coordinate passed to update() at
	 * the right.
	 */
	private RoundedDoubleLabel x;	
	private RoundedDoubleLabel y;	
	private RoundedLabel zoom;
	private RoundedLabel angle;	
	/**
	 * Free-text message pill; hidden while the message is empty, sized to its text otherwise.
	 */
	private RoundedLabel status;
	
	/**
	 * Tile size in pixels, 32 by 32 until setTileDimensions is called; update() divides by these
	 * values.
	 */
	private int tileWidth;
	private int tileHeight;
	
	/**
	 * Degree icon shown beside the angle number; it is removed while no angle is set.
	 */
	private ImageIcon degrees;
	
	public BottomSceneBar()
    {
		super();
		setVertical(true);
		setStartColor(Theme.BUTTON_BAR_START);
		setEndColor(Theme.BUTTON_BAR_END);
		
		// Two stacked one-pixel top lines, BORDER_COLOR above TEXT_COLOR, then 8 pixels of empty
		// space above and below the content.
		setBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createCompoundBorder(
						  BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
						  BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)),
						  BorderFactory.createEmptyBorder(8,0,8,0)));
		
		
		setPreferredSize(new Dimension(1, 35));
		
		setLayout(new javax.swing.BoxLayout(this, BoxLayout.X_AXIS));
		
		new WindowDragger(SW.get(), this);
		
		// Starts at 600x25; updateStatus replaces its minimum and preferred width to fit each
		// message.
		status = new RoundedLabel(Theme.BG_COLOR, 600, 25, 6);
		status.setForeground(Theme.TEXT_COLOR);
		status.setHorizontalTextPosition(SwingConstants.LEFT);
		
		// Fixed at 60x14, so the caption and the number share the inner 40 pixels.
		x = new RoundedDoubleLabel(Theme.BG_COLOR, 60, 14, 6);
		x.setForegrounds(Theme.TEXT_COLOR);
		y = new RoundedDoubleLabel(Theme.BG_COLOR, 60, 14, 6);
		y.setForegrounds(Theme.TEXT_COLOR);
		
		zoom = new RoundedLabel(Theme.BG_COLOR, 50, 25, 6);
		zoom.setForeground(Theme.TEXT_COLOR);
		
		angle = new RoundedLabel(Theme.BG_COLOR, 50, 25, 6);
		angle.setForeground(Theme.TEXT_COLOR);
		angle.setHorizontalTextPosition(SwingConstants.LEADING);
		angle.setIconTextGap(2);
		
		degrees = Loader.loadIcon("res/toolbox/degrees.png");
		
		tileWidth = 32;
		tileHeight = 32;
		
		// Seeds the labels before they are added: zero coordinates, 100% zoom, the no-angle marker
		// and a hidden empty status.
		update(0, 0, 0);
		updateZoom(100);
		updateAngle(Integer.MIN_VALUE);
		updateStatus("");
		
		addSpacing();
		add(status);
		// The glue takes all spare width, which keeps the status at the left and pushes the
		// coordinate, zoom and angle pills against the right edge.
		add(Box.createHorizontalGlue());
		add(x);
		add(Box.createHorizontalStrut(10));
		add(y);
		add(Box.createHorizontalStrut(10));
		add(zoom);
		add(Box.createHorizontalStrut(10));
		add(angle);
		
		// The trailing margin of 16 pixels is twice the leading one.
		addSpacing();
		addSpacing();
    }
	
	/**
	 * The values are read by update(). Zero for either one makes the next update() throw
	 * ArithmeticException from integer division.
	 */
	public void setTileDimensions(int width, int height)
	{
		tileWidth = width;
		tileHeight = height;
	}
	
	/**
	 * An empty message hides the pill and returns without changing its text. Otherwise the pill
	 * width is the text's pixel width plus 20; for example, a 130-pixel message gives a 150x25
	 * pill. A null message throws at equals.
	 */
	public void updateStatus(String msg)
	{
		if(msg.equals(""))
		{
			status.setVisible(false);
			return;
		}
		
		status.setVisible(true);
		
		int sw = status.getFontMetrics(status.getFont()).stringWidth(msg) + 20;
		status.setMinimumSize(new Dimension(sw, 25));
		status.setPreferredSize(new Dimension(sw, 25));
		status.setText(msg);
		repaint();
	}
	
	/**
	 * getLabel replaces this buffer with a new one on every call.
	 */
	private StringBuffer s;
	
	private void addSpacing()
	{
		add(Box.createRigidArea(new Dimension(8, 30)));
	}
	
	private void addSeparator()
	{
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		Dimension size = new Dimension(separator.getPreferredSize().width, separator.getMaximumSize().height);
		separator.setMaximumSize(size);
		add(Box.createHorizontalStrut(5));
		add(separator);
		add(Box.createHorizontalStrut(5));
	}
	
	public void update(int x, int y, float angle)
	{
		int tileX = x;
		int tileY = y;
		
		if(tileX < 0)
		{
			tileX -= tileWidth;	
		}
		
		tileX = tileX / tileWidth;
		
		if(tileY < 0)
		{
			tileY -= tileHeight;
		}
		
		tileY = tileY / tileHeight;
		
		// The caption goes to the left-aligned inner label and the number to the right-aligned
		// one.
		this.x.setText("x:", x+"");
		this.y.setText("y:", y+"");
	}
	
	/**
	 * Pads the truncated percentage on the left so that short values line up: 50 gives "  50%",
	 * 250 gives " 250%", 1500 gives "1500%", and 99.9 gives "  99%".
	 */
	public void updateZoom(float zoom)
	{
		String s;
		if(zoom < 100)
		{
			s = "  ";
		}
		
		else if(zoom < 1000)
		{
			s = " ";
		}
		
		else
		{
			s = "";
		}
		
		this.zoom.setText(s + (int) (zoom) + "%");
	}
	
	public void updateAngle(float angle)
	{
		// Integer.MIN_VALUE marks "no angle"
		if(angle == Integer.MIN_VALUE)
		{
			this.angle.setText(" --- ");
			this.angle.setIcon(null);
			
			return;
		}
		
		// The icon is set again here because the no-angle branch clears it.
		this.angle.setIcon(degrees);
		
		// Uses the same padding as updateZoom, one decade lower: 5.7 shows "  5", 45 shows " 45"
		// and 180 shows "180". Negative angles fall into the first branch.
		String s;
		if(angle < 10)
		{
			s = "  ";
		}
		
		else if(angle < 100)
		{
			s = " ";
		}
		
		else
		{
			s = "";
		}
		
		this.angle.setText(s + (int) angle);
	}
	
	/**
	 * Each string is preceded by two spaces for every character it falls short of its spacing. For
	 * example, {"ab","c"} with {4,2} gives four spaces, "ab", two spaces, "c". A string at least
	 * as long as its spacing gets no padding.
	 */
	public String getLabel(String[] strings, int[] spacing)
	{
		s = new StringBuffer(24);
		int j = 0;
		int sl = 0;
		
		for(int i = 0; i < strings.length; i++)
		{
			j = 0;
			sl = spacing[i] - strings[i].length();
			
			for(; j < sl; j++)
			{
				s.append("  ");
			}
			
			s.append(strings[i]);
		}
		
		return s.toString();
	}
	
	/**
	 * The rounded background spans only the text plus 20 pixels, capped at the component width, so
	 * the pill shrinks around short text.
	 */
	class ExpandingRoundedLabel extends JLabel
	{   
		private Color color = Theme.ROUNDED_LABEL_COLOR;
		private int arc = 25;
		
		private FontMetrics fm;
		
		public ExpandingRoundedLabel(Color c, int w, int h, int arc)
	    {
	        super();
	        
	        color = c;
	               
	        setHorizontalAlignment(SwingConstants.CENTER);
	        setMinimumSize(new Dimension(w, h));
	        setPreferredSize(new Dimension(w, h));
	        
	        this.arc = arc;
	        
	        // Text width is measured with the font in use at construction.
	        fm = getFontMetrics(this.getFont());
	    }
		
		public void paintComponent(Graphics g)
	    {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
			// For example, 80-pixel text in a 200-wide label gives a 100-pixel background; in a
			// 90-wide label it gives 90.
			int width = Math.min(fm.stringWidth(getText()) + 20, getSize().width);
			
	        g.setColor(color);
	        g.fillRoundRect(0, 0, width, getSize().height, arc, arc);
	        
	        // Shifts 10 pixels so the text sits inside the left padding, then undoes the shift for
	        // any later painting.
	        g.translate(10, 0);
	        super.paintComponent(g);
	        g.translate(-10, 0);
	        
	        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    }
		
		public void setColor(Color c)
	    {
			color = c;
	        repaint();
	    }
	}
	
	/**
	 * Two labels share one rectangle, one aligned left and one right, so the caption and the value
	 * sit at opposite ends of a single background.
	 */
	class RoundedDoubleLabel extends JComponent
	{
		private Color color = Theme.ROUNDED_LABEL_COLOR;
		private int arc = 25;
		
		private JLabel left;
		private JLabel right;
		
		public RoundedDoubleLabel(Color c, int w, int h, int arc)
	    {
	        super();
	        color = c;
	        
	        Dimension d = new Dimension(w, h);
	        
	        setMinimumSize(d);
	        setPreferredSize(d);
	        // Equal minimum, preferred and maximum sizes stop BoxLayout from stretching or
	        // shrinking the pill.
	        setMaximumSize(d);
	        
	        this.arc = arc;
	        
	        setLayout(null);
	        
	        left = new JLabel();
	        left.setHorizontalAlignment(SwingConstants.LEFT);
	        
	        right = new JLabel();
	        right.setHorizontalAlignment(SwingConstants.RIGHT);
	        
	        add(left);
	        add(right);
	        
	        // Both children get the same box, inset 10 pixels on each side; for a 60x14 pill that
	        // spans x 10 to 50.
	        Rectangle r = new Rectangle(10, 0, d.width - 20, d.height);
	        
	        left.setBounds(r);
	        right.setBounds(r);
	    }
		
		public void paintComponent(Graphics g)
	    {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
			
	        g.setColor(color);
	        // The background is painted first; the child labels are drawn over it afterwards.
	        g.fillRoundRect(0, 0, getSize().width, getSize().height, arc, arc);
	        
	        super.paintComponent(g);
	        
	        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    }
		
		public void setColor(Color c)
	    {
			color = c;
	        repaint();
	    }
		
		public void setForegrounds(Color c)
		{
			left.setForeground(c);
			right.setForeground(c);
		}
		
		public void setText(String s1, String s2)
		{
			left.setText(s1);
			right.setText(s2);
		}
	}
}
