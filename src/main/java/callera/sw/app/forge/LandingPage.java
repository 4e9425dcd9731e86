/*
 * Builds a forge landing page for one item type, or the home page when the type is null. The
 * constructor resolves the title, then downloads and parses an XML feed, then lays out a slideshow
 * above a "hot" grid and a "picks" column. loadXML fills the three entry lists that initGUI and
 * its helpers read, so it must run first, and it blocks the calling thread while it polls the
 * download. Each item becomes a LandingPageLabel that shows a thumbnail and a detailed tooltip,
 * and on click asks the ForgeCenter to open that resource's page.
 */
package callera.sw.app.forge;

import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.Folder;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.lists.AbstractList;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.DeferredImage;
import callera.sw.util.comp.CalleraTooltip;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Downloader;

public class LandingPage extends ForgePage
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Preferred widths and height in pixels of the picks column, the hot grid, the slideshow and
	 * the lower panels.
	 */
	private final static int PICK_WIDTH = 220;
	private final static int HOT_WIDTH = 550;
	private final static int MASTER_WIDTH = 800;
	private final static int BOTTOM_HEIGHT = 700;
	
	/**
	 * Cell size, passed as both item size and icon size to the category list renderer.
	 */
	private final int ITEM_WIDTH = 100;
	private final int ITEM_HEIGHT = 100;
	private final int PADDING = 0;
	
	private String title;
	private ForgeCenter center;
	
	private Slideshow slideshow;
	
	/**
	 * Filled from the "slideshow" element and stays null if the feed has none, while the other two
	 * lists start empty.
	 */
	private ArrayList<LandingPageEntry> entries;
	private ArrayList<LandingPageEntry> hotEntries = new ArrayList<LandingPageEntry>();
	private ArrayList<LandingPageEntry> topEntries = new ArrayList<LandingPageEntry>();
	
	public LandingPage(ForgeCenter center, String type)
	{
		super(type, false, false, null, false, false, null);
		
		this.center = center;
		
		if(type == null)
		{
			title = "";
		}
		
		else
		{
			// Upper-casing with Locale.US keeps the mapping independent of the default locale, so
			// "actor" becomes ACTOR. A type matching no constant makes valueOf throw
			// IllegalArgumentException, and the title is null if refresh has not yet filled the
			// phrases map.
			title = HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(type.toUpperCase(Locale.US)));
		}
		
		// Order matters: initGUI reads the lists that loadXML fills.
		loadXML(type);
		initGUI();
	}
	
	public Folder getCurrentFolder()
	{
		return null;
	}
	
	@Override
	public void pickedItem(Object value)
	{
		center.pickedItem(value);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		return new HomePageListModel();
	}
	
	@Override
	protected JPanel createPreviewPanel()
	{
		return null;
	}
	
    @Override
    protected AbstractList createList(QuickListFilterField field)
    {
        AbstractList list = new AbstractList(this, new HomePageItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, getModel(), ITEM_WIDTH, ITEM_HEIGHT);
        list.disableCreateNew();
        
        return list;
    }
	
	public String getPageNameSingular()
	{
		return title;
	}

	public String getPageName() 
	{
		return title;
	}

	public void create() 
	{
		
	}

	public void delete() 
	{

	}

	public boolean isChooser() 
	{
		return false;
	}
	
	private void initGUI()
	{
		// The whole page goes into the inherited scroller as one panel, with the banner north, the
		// hot and picks area in the center and a filler south.
		JPanel layout = new JPanel(new BorderLayout());

		scroller.setViewportView(layout);
		scroller.revalidate();
		
		JPanel p = new DecoratedPanel(new FlowLayout()) {			
			@Override
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;
				super.paintComponent(g);

				// Paints a vertical gradient from dark to lighter gray over the whole banner
				// behind the slideshow.
				GradientPaint p = new GradientPaint(0, 0, new Color(0x303030), 0, getHeight(), new Color(0x5d5e5e));
				g2.setPaint(p);
				g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
			}
		};	
		
		p.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
		// The 830-pixel width leaves room around the 800-pixel slideshow.
		Dimension d = new Dimension(830, 290);
		p.setPreferredSize(d);
		
		slideshow = new Slideshow(center, entries);
		slideshow.setPreferredSize(new Dimension(MASTER_WIDTH, 290));
		p.add(slideshow, BorderLayout.CENTER);
		
		layout.add(p, BorderLayout.NORTH);
		layout.add(createMain(), BorderLayout.CENTER);
		
		//for filler - proper look on resize
		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(1,30));
		filler.setBackground(Theme.LIGHT_BG_COLOR);
		layout.add(filler, BorderLayout.SOUTH);
	}
	
	public void loadXML(String type)
	{
		Downloader download;

		// CASE: home
		if(type == null || type.equals(""))
		{
			// A null or empty type selects the home feed; any other type is appended to the
			// landing address as it is.
			download = Downloader.startDownload(Addresses.HOME_LANDING_URL + "home/");
			Debug.log(Addresses.HOME_LANDING_URL);
		}

		// CASE: Everything else
		else
		{
			download = Downloader.startDownload(Addresses.LANDING_URL + type);
			Debug.log(Addresses.LANDING_URL + type);
		}

		// Polls every 50 ms and subtracts 50 from the session timeout each time, so a timeout of
		// 5000 gives up after about 100 polls. A download error shows a message and leaves the
		// loop with the timeout still positive, so execution goes on to the data check below.
		int timeout = Session.instance().getTimeout();

		// state 2: finished, state 4: failed
		while(download.getState() != Downloader.COMPLETE)
		{
			if(download.getState() == Downloader.ERROR)
			{
				Debug.log("Could not load page");
				SW.get().getApp().getTaskManager().preShowDialog(false);
				new MessageDialog("Oops!", "Could not connect to CalleraForge", "Verify that your Internet connection is active.");
				SW.get().getApp().getTaskManager().postShowDialog(false);
				break;
			}
			
			try
			{
				Thread.sleep(50);
			} 
			
			catch (Exception e)
			{
				Debug.error(e);
			}
			
			timeout -= 50;
			
			if(timeout <= 0)
			{
				break;
			}
			
			Thread.yield();
		}
		
		// On timeout, reports the error and returns without parsing, leaving the lists as they
		// were.
		if(timeout <= 0)
		{
			OnlinePageListModel.showError();
			return;
		}
		
		byte[] bytes = download.getData();
		
		if(bytes == null)
		{
			OnlinePageListModel.showError();
			return;
		}

		// Decodes with the platform default charset before parsing.
		String xml = new String(bytes);
		Element root = IO.readXMLFromString(xml);
		
		// Only direct children of the root are read. Each of the three known tags replaces its
		// list, other elements are ignored, and if a tag repeats, the last one wins.
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof Element))
			{
				continue;
			}

			Element e = (Element) itemList.item(i);

			if(e.getTagName().equals("slideshow"))
			{			
				entries = readSlideshow(e);
			}

			else if(e.getTagName().equals("hot"))
			{			
				hotEntries = readSlideshow(e);
			}
			
			else if(e.getTagName().equals("picks"))
			{			
				topEntries = readSlideshow(e);
			}
		}
	}
	  
	/**
	 * Turns each child element into a LandingPageEntry. getAttribute returns an empty string for a
	 * missing attribute, so a missing number makes parseInt or parseFloat throw
	 * NumberFormatException, which propagates out of the constructor.
	 */
	private ArrayList<LandingPageEntry> readSlideshow(Element root)
	{
		ArrayList<LandingPageEntry> entries = new ArrayList<LandingPageEntry>();
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof Element))
			{
				continue;
			}

			Element e = (Element) itemList.item(i);
			LandingPageEntry s = new LandingPageEntry();
			s.itemID = Integer.parseInt(e.getAttribute("itemID"));
			s.authorID = Integer.parseInt(e.getAttribute("authorID"));
			s.authorName = e.getAttribute("author");
			s.title = e.getAttribute("title");
			s.description = e.getAttribute("desc");
			s.type = e.getAttribute("type");
			
			s.comments = Integer.parseInt(e.getAttribute("comments"));
			s.reviews = Integer.parseInt(e.getAttribute("reviews"));
			s.rating = Float.parseFloat(e.getAttribute("rating"));
			s.downloads = Integer.parseInt(e.getAttribute("downloads"));
			
			entries.add(s);
		}

		return entries;
	}
	
	/**
	 * Places the hot grid and the picks column side by side with a 20-pixel gap, inside the
	 * wrapper's default FlowLayout so they keep their preferred sizes and stay centered.
	 */
	public JPanel createMain()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(false);
		
		p.add(createHotArea(), BorderLayout.WEST);
		p.add(Box.createHorizontalStrut(20), BorderLayout.CENTER);
		p.add(createTopArea(), BorderLayout.EAST);
		
		JPanel wrapper = new JPanel();
		wrapper.add(p);
		wrapper.setBackground(Theme.LIGHT_BG_COLOR);
		
		return wrapper;
	}
	
	public JPanel createHotArea()
	{
		JPanel p = new DecoratedPanel(new BorderLayout());
		
		p.setPreferredSize(new Dimension(HOT_WIDTH, BOTTOM_HEIGHT));
		p.setBackground(Theme.EDITOR_BG_COLOR);

		JLabel header = new JLabel(lang.get("forge.home.hot"));
		header.setForeground(Theme.TEXT_COLOR);
		header.setFont(Fonts.getNevisFont().deriveFont(18f));
		
		JLabel seeAll = new JLabel("See All", JLabel.RIGHT);
		// Pressing opens the full listing; hovering fades the text to orange over 200 ms, and
		// leaving fades it back.
		seeAll.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				seeAll.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				
				if(type == null)
				{
					center.switchToPage(String.format("forge://listing/home/", type));
				}
				
				else
				{
					center.switchToPage(String.format("forge://listing/%s/", type));
				}
			}
			
			public void mouseEntered(MouseEvent e)
			{
				Animator animator = new Animator(200);
				animator.addTarget(new PropertySetter(seeAll, "foreground", Color.orange));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
				seeAll.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e)
			{
				Animator animator = new Animator(200);
				animator.addTarget(new PropertySetter(seeAll, "foreground", Theme.TEXT_COLOR));
				animator.setAcceleration(.1f);
				animator.setDeceleration(.7f);
				animator.start();
				seeAll.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		seeAll.setHorizontalTextPosition(SwingConstants.LEFT);
		seeAll.setIcon(Loader.loadIcon("res/common/small-right-arrow.png"));
		seeAll.setForeground(Theme.TEXT_COLOR);
		seeAll.setFont(Fonts.getNevisFont().deriveFont(12f));
		
		JPanel topHeader = new JPanel(new BorderLayout());
		topHeader.setOpaque(false);
		topHeader.add(header, BorderLayout.WEST);
		topHeader.add(Box.createHorizontalStrut(1), BorderLayout.CENTER);
		topHeader.add(seeAll, BorderLayout.EAST);
				
		p.add(topHeader, BorderLayout.NORTH);
		
		// Four rows by three columns with 20-pixel gaps, sized for twelve hot entries.
		JPanel grid = new JPanel(new GridLayout(4, 3, 20, 20));
		grid.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

		grid.setOpaque(false);
		
		for(LandingPageEntry e : hotEntries)
		{
			String url = Addresses.getForgeThumbnailURL(e.getItemID());
			// Singular label for the entry's type, shown under its title; an unknown type string
			// makes valueOf throw.
			String t = HomePageListModel.singPhrases.get(HomePageListModel.Type.valueOf(e.getType().toUpperCase(Locale.US)));
			
			JLabel item = new LandingPageLabel(e, url, t);
			grid.add(item);
		}
		
		p.add(grid, BorderLayout.CENTER);
		
		return p;
	}
	
	public JPanel createTopArea()
	{
		JPanel p = new DecoratedPanel(new BorderLayout());
		
		p.setPreferredSize(new Dimension(PICK_WIDTH, BOTTOM_HEIGHT));
		p.setBackground(Theme.EDITOR_BG_COLOR);

		JLabel header = new JLabel(lang.get("forge.home.best"));
		header.setForeground(Theme.TEXT_COLOR);
		header.setFont(Fonts.getNevisFont().deriveFont(18f));

		p.add(header, BorderLayout.NORTH);
		
		JPanel grid = new JPanel(new GridLayout(4, 1, 20, 20));
		grid.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

		grid.setOpaque(false);
		
		// The check runs after each add, so at most four entries are shown: items are added at i =
		// 0, 1, 2 and 3, and the loop breaks once i is 3, which fills the four-row grid.
		int i = 0;
		
		for(LandingPageEntry e : topEntries)
		{
			String url = Addresses.getForgeThumbnailURL(e.getItemID());
			JLabel item = createTopItem(e, url);
			grid.add(item);
			
			if(i > 2)
			{
				break;
			}
			
			i++;
		}
		
		p.add(grid, BorderLayout.CENTER);
		
		return p;
	}
	
	private JLabel createTopItem(LandingPageEntry entry, String url)
	{
		String t = HomePageListModel.singPhrases.get(HomePageListModel.Type.valueOf(entry.getType().toUpperCase(Locale.US)));
		return new LandingPageLabel(entry, url, t);
	}
	
	private void flipToPage(LandingPageEntry entry)
	{
		center.switchToPage(String.format("forge://resource/%s/", entry.getItemID()));
	}
	
	/**
	 * Escapes the five HTML-significant characters in server text before it goes into label
	 * markup, e.g. "Tom & <Jerry>" becomes "Tom &amp; &lt;Jerry&gt;". Null becomes an empty
	 * string.
	 */
	private static String escapeHTML(String s)
	{
		if(s == null)
		{
			return "";
		}
		
		StringBuilder sb = new StringBuilder(s.length());
		
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Item tile used in both areas: a bold title over the singular type label, a spinner icon
	 * until the thumbnail loads, and a tooltip with author, description, rating, reviews,
	 * downloads and comments.
	 */
	class LandingPageLabel extends JLabel
	{
		public LandingPageLabel(final LandingPageEntry e, String url, String t)
		{
			// Title, author and description pass through escapeHTML; numbers, the type label and
			// localized strings are inserted directly.
			super(HTML.wrap(HTML.center("<b>" + escapeHTML(e.getTitle()) + "</b><br>" + t)), JLabel.CENTER);
			
			setToolTipText(HTML.wrap
			(
				"<b><font face=Tahoma color=white size=5>" + escapeHTML(e.getTitle()) + "</font></b><br>" +
				"<font face=Tahoma color=#dddddd size=2>" + escapeHTML(e.getAuthorName()) + "</font><br><hr><br>" +
				"<font face=Tahoma color=#dddddd size=3>" + escapeHTML(e.getDescription()) + "</font>" +
				"<br><br><hr><br>" + 
				"<b><font face=Tahoma color=#dddddd size=5>" + e.getRating() + " </font><font face=Tahoma color=#dddddd size=3>" + lang.get("forge.home.average") + " (" + e.getReviews() + " " + lang.get("forge.home.reviews") + ")" + "</font></b><br><br>" + 
				"<b><font face=Tahoma color=#dddddd size=2>" + e.getDownloads() + " " + lang.get("forge.home.downloads") + "</font></b><br>" +
				"<b><font face=Tahoma color=#dddddd size=2>" + e.getComments() + " " + lang.get("forge.home.comments") + "</font></b><br>"
			));
			
			// Base tile color; hovering animates to its brighter form, and leaving or clicking
			// returns to it.
			setBackground(new Color(70, 70, 81));
			
			addMouseListener(new MouseAdapter()
			{				
				public void mousePressed(MouseEvent evt)
				{
					// Restores the base color and cursor right away instead of waiting for a
					// mouseExited.
					flipToPage(e);
					setBackground(new Color(70, 70, 81));
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
				public void mouseEntered(MouseEvent e)
				{
					Animator animator = new Animator(200);
					animator.addTarget(new PropertySetter(LandingPageLabel.this, "background", new Color(70, 70, 81).brighter()));
					animator.setAcceleration(.1f);
					animator.setDeceleration(.7f);
					animator.start();	
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				
				public void mouseExited(MouseEvent e)
				{
					Animator animator = new Animator(200);
					animator.addTarget(new PropertySetter(LandingPageLabel.this, "background", new Color(70, 70, 81)));
					animator.setAcceleration(.1f);
					animator.setDeceleration(.7f);
					animator.start();
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
			
			setForeground(Theme.TEXT_COLOR);
			setIconTextGap(8);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setIcon(Loader.loadIcon("res/global/forge-spinner2.gif"));
			
			// replaces the spinner icon once the thumbnail has loaded
			new DeferredImage(url, this, 120, 90);
		}
		
	    /**
	     * Paints a rounded tile in the current background, then a darker outline one pixel smaller
	     * so the stroke stays within bounds, then lets JLabel draw the icon and text on top;
	     * antialiasing is set back to off afterwards.
	     */
	    public void paintComponent(Graphics g) 
	    {
	        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        Rectangle rect = new Rectangle(0, 0, getSize().width, getSize().height);
	        
	        int x = rect.x;
	        int y = rect.y;
            int w = rect.width;
            int h = rect.height;
	        
            g.setColor(getBackground());
            g.fillRoundRect(x, y, w, h, 20, 20);
            
            g.setColor(getBackground().darker());
            g.drawRoundRect(x, y, w-1, h-1, 20, 20);
	        
	        super.paintComponent(g);
	        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    }
	    
	    /**
	     * Uses the application's own tooltip component to show the HTML tooltip.
	     */
	    public JToolTip createToolTip() 
	    {
	        return CalleraTooltip.createTooltip(this);
	    }
	}
}
