/*
 * A panel of three parts: a left arrow, a right arrow, and a middle part with the thumbnail and
 * HTML text. show(i) wraps i into range, sets a spinner, starts a deferred load of the entry's
 * thumbnail, and fills in the text. A Swing timer moves on one entry per tick while the panel is
 * on screen. An arrow click moves one step and restarts the timer, so the new entry stays up for
 * its full time. The arrows and the timer are used only when there are two or more entries.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import callera.sw.lnf.Theme;
import callera.sw.util.Addresses;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.comp.DeferredImage;
import callera.sw.util.comp.FadingLabel;

/**
 * The landing page's featured items: one entry at a time (thumbnail, title, author, description),
 * turned by the arrows or every few seconds. Clicking an entry opens its resource page.
 */
public class Slideshow extends JPanel
{
	/**
	 * Milliseconds between automatic turns, which is seven seconds.
	 */
	private static final int DELAY = 7000;
	private static final int IMAGE_SIZE = 200;
	
	private ForgeCenter center;
	private ArrayList<LandingPageEntry> entries;
	private int index = 0;
	
	private JLabel image;
	private JLabel text;
	private Timer timer;
	
	public Slideshow(ForgeCenter center, ArrayList<LandingPageEntry> entries)
	{
		super(new BorderLayout());
		this.center = center;
		// Null becomes an empty list, so the panel then shows nothing and hides both arrows.
		this.entries = entries == null ? new ArrayList<LandingPageEntry>() : entries;
		
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 10));
		
		FadingLabel left = new FadingLabel(Loader.loadIcon("res/forge/left-slideshow.png"));
		FadingLabel right = new FadingLabel(Loader.loadIcon("res/forge/right-slideshow.png"));
		
		left.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// The arrows pass index ± 1 without checking bounds, and show wraps the value.
				show(index - 1);
				timer.restart();
			}
		});
		
		right.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				show(index + 1);
				timer.restart();
			}
		});
		
		image = new JLabel();
		image.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
		text = new JLabel();
		text.setForeground(Color.WHITE);
		text.setFont(text.getFont().deriveFont(Font.PLAIN, 13f));
		text.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		text.setVerticalAlignment(JLabel.TOP);
		
		JPanel middle = new JPanel();
		middle.setOpaque(false);
		middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
		middle.add(image);
		middle.add(text);
		middle.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		middle.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(!Slideshow.this.entries.isEmpty())
				{
					Slideshow.this.center.switchToPage(String.format("forge://resource/%s/", Slideshow.this.entries.get(index).getItemID()));
				}
			}
		});
		
		add(left, BorderLayout.WEST);
		add(middle, BorderLayout.CENTER);
		add(right, BorderLayout.EAST);
		
		left.setVisible(this.entries.size() > 1);
		right.setVisible(this.entries.size() > 1);
		
		timer = new Timer(DELAY, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Ticks that arrive while the panel is not on screen are skipped, so the entry
				// shown does not change.
				if(!isShowing())
				{
					return;
				}
				
				show(index + 1);
			}
		});
		
		// The first entry is shown at once, before any tick.
		show(0);
		
		if(this.entries.size() > 1)
		{
			timer.start();
		}
	}
	
	private void show(int i)
	{
		if(entries.isEmpty())
		{
			return;
		}
		
		// Adding the size before the modulo lets -1 wrap to the last entry: with 5 entries,
		// show(-1) gives (-1+5)%5 = 4, and show(5) gives 0.
		index = (i + entries.size()) % entries.size();
		LandingPageEntry e = entries.get(index);
		
		// The spinner fills the label while the thumbnail loads. DeferredImage is given the label
		// and the 200-pixel size.
		image.setIcon(Loader.loadIcon("res/global/forge-spinner.gif"));
		new DeferredImage(Addresses.getForgeThumbnailURL(e.getItemID()), image, IMAGE_SIZE, IMAGE_SIZE);
		
		// Title, author and description are escaped before they go into the HTML, so a '<' in a
		// title shows as text.
		text.setText(HTML.wrap("<b><font size=5>" + escape(e.getTitle()) + "</font></b><br>" 
			+ escape(e.getAuthorName()) + "<br><br>" + escape(e.getDescription())));
	}
	
	private static String escape(String s)
	{
		// & is replaced first so that the entities added after it stay intact. Quotes are left as
		// they are, because this text never goes inside an attribute.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
