/*
 * Shows a carousel of images in a layered pane with absolute positioning: one centered slide at a
 * time, left and right arrow labels that slide it out and its neighbour in, and a row of pips
 * marking the position. The constructor builds the arrows and their handlers, then initItems turns
 * each entry that passes Util.exists into a SlideshowItem and refreshItems picks the current one.
 * Positioning waits for the first paintComponent, which needs the pane's width. back and forward
 * start two animations plus a one-shot Timer of the same length that commits the new index and
 * clears isAnimating, which the arrow handlers check.
 */
package callera.sw.app.forge;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.DeferredImage;
import callera.sw.util.comp.FadingLabel;

public class SimpleSlideshow extends JLayeredPane
{
	private static LanguagePack lang = LanguagePack.get();
	
	//Animation duration (in miliseconds).
	private static final int ANIM_DURATION = 500;
	
	//Dimension of the main/center image.
	private static final int BIG_HEIGHT = 220;
	private static final int BIG_WIDTH = 360;
	
	public static final int HEIGHT = 300;
	
	/**
	 * Set in the constructor and cleared by the first paint, so the centered slide and arrows are
	 * positioned only once, using the width the pane has then; later slide positions come from the
	 * animations.
	 */
	private boolean needToLayout;
	
	private JLabel left, right;
	/**
	 * Index into items of the centered slide, kept in 0..items.size()-1 by the wraparound in the
	 * back and forward timers.
	 */
	private int currentPosition = 0;
	
	//Items in the slide show
	private ArrayList<SlideshowItem> items;
	
	//Reference to the current, center image.
	private SlideshowItem item;
	
	//Whether we're in an animation.  While animating, you can't click again
	private boolean isAnimating = false;
	
	/**
	 * Read by each SlideshowItem: true asks DeferredImage for BIG_WIDTH x BIG_HEIGHT, false passes
	 * -1, -1.
	 */
	private boolean rescale = true;
	
	public SimpleSlideshow(Map<Integer, String> entries, boolean rescale)
	{
		setOpaque(false);
		
		needToLayout = true;
		this.rescale = rescale;
		
		items = new ArrayList<SimpleSlideshow.SlideshowItem>();
		
		setMinimumSize(new Dimension(1, HEIGHT));
		setPreferredSize(new Dimension(1, HEIGHT));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
		
		left = new FadingLabel(Loader.loadIcon("res/forge/left-slideshow.png"));
		right = new FadingLabel(Loader.loadIcon("res/forge/right-slideshow.png"));
		
		left.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				// Hover fades the arrow to 0.7 alpha over 100 ms through the FadingLabel "alpha"
				// property; mouseExited brings it back to 1.0.
				Animator animator = new Animator(100);
				animator.addTarget(new PropertySetter(left, "alpha", 0.7f));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
			}
			
			public void mouseExited(MouseEvent e)
			{
				Animator animator = new Animator(100);
				animator.addTarget(new PropertySetter(left, "alpha", 1.0f));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
			}
			
			public void mousePressed(MouseEvent e)
			{
				// The flag is set here and cleared only by the Timer in back, so a click during
				// the 500 ms slide is ignored and the index cannot move twice.
				if(!isAnimating)
				{
					isAnimating = true;
					back();
				}
			}
		});
		
		right.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				Animator animator = new Animator(100);
				animator.addTarget(new PropertySetter(right, "alpha", 0.7f));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
			}
			
			public void mouseExited(MouseEvent e)
			{
				Animator animator = new Animator(100);
				animator.addTarget(new PropertySetter(right, "alpha", 1.0f));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
			}
			
			public void mousePressed(MouseEvent e)
			{
				if(!isAnimating)
				{
					isAnimating = true;
					forward();
				}
			}
		});
		
		setLayout(null);
		
		// Counts the raw entries before initItems filters them, so this can differ from
		// items.size().
		if(entries.size() > 1)
		{
			add(left);
			add(right);
		}
		
		moveToFront(left);
		moveToFront(right);
		
		initItems(entries);
	}
	
	public int getNumImages()
	{
		return items.size();
	}
	
	public int getImageID()
	{
		// Requires at least one item; on an empty list get throws IndexOutOfBoundsException.
		return items.get(currentPosition).getImageID();
	}
	
	private void back()
	{
		// The current slide moves 1000 px right while the previous one is placed 700 px left of
		// center and slides into its place. With 4 items and currentPosition 0, pos wraps to 3.
		int mainX = item.getBounds().x;
		int mainY = item.getBounds().y;
		
		Animator animator = new Animator(ANIM_DURATION);
		animator.addTarget(new PropertySetter(item, "location", new Point(mainX + 1000, mainY)));
		animator.setAcceleration(.1f);
		animator.setDeceleration(.7f);
		animator.start();
		
		int pos = currentPosition - 1;
		if(pos == -1) pos = items.size()-1;
		SlideshowItem prevItem = items.get(pos);
		
		prevItem.setBounds(mainX - 700, mainY, BIG_WIDTH, BIG_HEIGHT);
		animator = new Animator(ANIM_DURATION);
		animator.addTarget(new PropertySetter(prevItem, "location", new Point(mainX, mainY)));
		animator.setAcceleration(.1f);
		animator.setDeceleration(.7f);
		animator.start();
		
		// Fires once after the same 500 ms as the animations, so the index, pips and item
		// reference change only when the slide has finished.
		Timer t = new Timer(ANIM_DURATION, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				currentPosition--;
				if(currentPosition == -1)
				{
					currentPosition = items.size() - 1;
				}
				
				refreshItems();
				isAnimating = false;
			}
		});
		
		t.setRepeats(false);
		t.start();
	}
	
	private void forward()
	{
		int mainX = item.getBounds().x;
		int mainY = item.getBounds().y;
		
		Animator animator = new Animator(ANIM_DURATION);
		// Unlike back, the target x is absolute: the current slide goes to x = -1000, and the next
		// one starts 700 px right of center.
		animator.addTarget(new PropertySetter(item, "location", new Point(-1000, mainY)));
		animator.setAcceleration(.1f);
		animator.setDeceleration(.7f);
		animator.start();
		
		int pos = currentPosition + 1;
		if(pos == items.size()) pos = 0;
		SlideshowItem nextItem = items.get(pos);
		
		nextItem.setBounds(mainX + 700, mainY, BIG_WIDTH, BIG_HEIGHT);
		animator = new Animator(ANIM_DURATION);
		animator.addTarget(new PropertySetter(nextItem, "location", new Point(mainX, mainY)));
		animator.setAcceleration(.1f);
		animator.setDeceleration(.7f);
		animator.start();
		
		Timer t = new Timer(ANIM_DURATION, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				currentPosition++;
				// Wraps past the end: with 3 items, 2 becomes 3 and then 0.
				currentPosition = currentPosition % items.size();
				
				refreshItems();
				isAnimating = false;
			}
		});
		t.setRepeats(false);
		t.start();
	}
	
	//Take an input of URLs for images and initialize SlideshowItems for them.
	private void initItems(Map<Integer, String> entries)
	{
		// Order follows the map's entry set; entries failing Util.exists are skipped, and every
		// caption is the empty string.
		for (Map.Entry<Integer, String> e : entries.entrySet())      
		{
			if(Util.exists(e.getValue()))
			{
				SlideshowItem p = createItem("", e.getValue(), e.getKey());
				add(p);
				
				items.add(p);
			}
		}
		
		// Leaves item null when nothing was added.
		refreshItems();
	}
	
	//Convenience
	private SlideshowItem createItem(String caption, String imgURL, int imageID)
	{
		return new SlideshowItem(caption, imgURL, imageID);
	}
	
	/**
	 * A JLabel that starts with a spinner icon and hands itself and the URL to a DeferredImage; a
	 * click opens a FullImageDialog with the full image and its width and height.
	 */
	public class SlideshowItem extends JLabel
	{
		private float alpha = 1.0f;
		private int imageID;
		
		public SlideshowItem(String caption, String imgURL, int imageID)
		{
			super("", JLabel.CENTER);
			
			this.imageID = imageID;
			
			setOpaque(true);
			
			setBackground(Theme.LIGHT_BG_COLOR);
			setIcon(Loader.loadIcon("res/global/forge-spinner.gif"));
			setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
			
			DeferredImage im;
			
			if(!rescale)
			{
				im = new DeferredImage(imgURL, this, -1, -1);
			}
			
			else
			{
				im = new DeferredImage(imgURL, this, BIG_WIDTH, BIG_HEIGHT);
			}
			
			final DeferredImage i = im;
			
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					new FullImageDialog(caption, i.getFullImage(), i.getFullImage().getWidth(null), i.getFullImage().getHeight(null));
				}
				
				public void mouseEntered(MouseEvent e)
				{
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				
				public void mouseExited(MouseEvent e)
				{
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
		
		public int getImageID()
		{
			return imageID;
		}
		
		//Overriding this method, while this gets called when animating (via. Animator library)
		//Refer to getAlpha() for more information
		public void paintComponent(Graphics g) 
		{
			// Wraps the label's painting in a SRC_OVER composite at this.alpha, then restores the
			// previous composite so later painting on the shared Graphics is not faded.
			Graphics2D g2 = (Graphics2D) g;
	    	AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha);
	    	Composite composite = g2.getComposite();
	    	g2.setComposite((Composite) alpha);
			
			g2.setColor(Color.WHITE);
			super.paintComponent(g);
			g2.setComposite(composite);
		}
	
		//Getter and setter are necessary for alpha, because it is NOT a property of any component.
		//We're setting alpha, when we're about to repaint the component. This component has an alpha
		//of 1.0f by default.
		public float getAlpha()
		{
			return alpha;
		}
		
		//Automatically repaints whenever the alpha is set. This is all done via Animator and PropertySetter.
		public void setAlpha(float alpha)
		{
			// PropertySetter finds this by the property name "alpha"; the repaint makes each step
			// visible.
			this.alpha = alpha;
			repaint();
		}
	}
	
	private void refreshItems()
	{
		// With no items, item stays null, so paint skips positioning and shows the placeholder
		// label.
		if(items.size() <= 0)
		{
			return;
		}
		
		item = items.get(currentPosition);
		repaint();
	}

	@Override
  	public void paintComponent(Graphics g) 
  	{
	  	Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if(needToLayout == true)
		{
			needToLayout = false;
			
			if(item != null)
			{
				// Centers the slide at y = 30; with a width of 800, x = 400 - 180 = 220. The
				// arrows sit at y = 130, the right one 40 px from the right edge.
				item.setBounds(getWidth() / 2 - BIG_WIDTH / 2, 30, BIG_WIDTH, BIG_HEIGHT);
				
				if(items.size() > 1)
				{
					left.setBounds(20, 130, left.getIcon().getIconWidth(), left.getIcon().getIconHeight());
					right.setBounds(getWidth() - 40, 130, right.getIcon().getIconWidth(), right.getIcon().getIconHeight());
				}
			}
			
			if (items.size() == 0)
			{
				// Runs once because needToLayout is already cleared: switches to BorderLayout and
				// centers a localized label in place of the slides.
				setLayout(new BorderLayout());
				JLabel l = new JLabel(lang.get("forge.spec.screenshot"), JLabel.CENTER);
				l.setForeground(Theme.TEXT_COLOR);
				add(l, BorderLayout.CENTER);
			}
		}
		
	  	if(items.size() > 1)
	  	{
			//Draw the little pips/circles that represent the corresponding slide...
			g2.setPaint(Color.WHITE);
			
			// Pips are 20 px apart and centered as a row; with 5 items and a width of 800, start =
			// 400 - 50 = 350, so pip i sits at 350 + 20i, at y = HEIGHT - 25 = 275, and the
			// current one is also filled.
			int start = getWidth()/2 - (items.size() * 20)/2;
			g2.fillOval(start + currentPosition * 20, HEIGHT-25, 11, 11);

			g2.drawOval(start + currentPosition * 20, HEIGHT-25, 10, 10);
		
			for(int i = 0; i < items.size(); i++)
			{
				if(i == currentPosition) continue;
				
				g2.drawOval(start + i * 20, HEIGHT-25, 10, 10);
			}
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// Antialiasing is switched off before the superclass paints, so only the pips are drawn
		// with it.
		super.paintComponent(g);
	}
}
