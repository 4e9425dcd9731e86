/*
 * Draws one online listing as a list cell. The constructor builds a fixed stack of child labels
 * once. Each formatText call refills those labels from the OnlineResource being drawn, and
 * fetchIcon picks the thumbnail image and a number for the inherited icon helper. Because the same
 * labels are rewritten for every value, they hold only the most recently formatted resource. The
 * page object passed in supplies the thumbnail images.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.Session;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.gfx.ImageUtil;

public class OnlinePageItemRenderer extends AbstractItemRenderer
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Source of thumbnail images; fetchIcon asks it for a resource's image only when that resource
	 * reports having one.
	 */
	private OnlinePage page;
	
	private JLabel name;
	private JLabel author;
	
	private JLabel date;
	
	private JLabel comments;
	private JLabel downloads;

	private JLabel rating;
	private StarLabel stars;

    public OnlinePageItemRenderer(OnlinePage page, int w, int h, int iconWidth, int iconHeight)
    {
    	super(w, h, iconWidth, iconHeight);
    	
    	setIconTextGap(10);
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.TOP);
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setVerticalTextPosition(SwingConstants.TOP);
        
        this.page = page;
        setFont(Fonts.getPlainFont());
        setLayout(new BorderLayout());
        
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // The insets push the whole text column 135 pixels in from the left edge and 18 pixels
        // down from the top.
        p.setBorder(BorderFactory.createEmptyBorder(18, 135, 0, 10));
		
		//Name
        
        name = new JLabel("");
        name.setForeground(Theme.TEXT_COLOR);
        name.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        p.add(name);
        
		//Author
        
        author = new JLabel("");
        author.setForeground(Theme.TEXT_COLOR.darker());
        author.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        p.add(author);
		
		// Vertical order of the column is name, author, a 4-pixel gap, date, a 15-pixel gap, then
		// the downloads/comments row and the stars/rating row.
		p.add(Box.createVerticalStrut(4));
		
		//Date
        
        date = new JLabel("");
        date.setForeground(Theme.TEXT_COLOR.darker());
        date.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        p.add(date);
		
		p.add(Box.createVerticalStrut(15));
		
		//Comments
        
        comments = new JLabel("");
        comments.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));
        comments.setForeground(Theme.TEXT_COLOR.darker());
        comments.setIcon(Loader.loadIcon("res/common/comment.png"));
        
		//Downloads
        
        downloads = new JLabel("");
        downloads.setForeground(Theme.TEXT_COLOR.darker());
        downloads.setIcon(Loader.loadIcon("res/common/download.png"));
        
        // Downloads sit at the row's left and comments take the remaining width, so hiding the
        // comments label leaves downloads where they are.
        JPanel row = new JPanel(new BorderLayout());
        row.setOpaque(false);
        row.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        row.add(downloads, BorderLayout.WEST);
        row.add(comments, BorderLayout.CENTER);
        p.add(row);
		
		//Rating
        
        rating = new JLabel("");
        rating.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        rating.setForeground(Theme.TEXT_COLOR.darker());
        rating.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        
        stars = new StarLabel(0);
        
        // Same two-part layout is used for the star graphic and the review count beside it.
        JPanel starRow = new JPanel(new BorderLayout());
        starRow.setOpaque(false);
        starRow.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        starRow.add(stars, BorderLayout.WEST);
        starRow.add(rating, BorderLayout.CENTER);
        p.add(starRow);
        
        add(p, BorderLayout.NORTH);
    }
    
    @Override
    public String formatText(Object value)
    {
    	// Every value given to this renderer must be an OnlineResource; any other type throws
    	// ClassCastException here.
    	OnlineResource r = (OnlineResource) value;
    	
    	// The comment count and its icon are hidden when the count is zero.
    	comments.setVisible(r.getCommentCount() > 0);
    	        
        String wrappedName = r.getName();
        String[] tokens = wrappedName.split(" ");
        
        // Wraps the title into HTML lines of roughly 16 characters. Word lengths (not spaces) are
        // summed, and once the sum reaches 16 a break goes before the current word and 16 is
        // subtracted. For "Big Red Dragon Castle" the sums are 3, 6, 12 and 18, giving " Big Red
        // Dragon<br> Castle" with 2 carried over. Each word gets a leading space.
        String s = "";
        
        int counter = 0;
        for(String t : tokens)
        {
        	counter += t.length();
        	if(counter >= 16)
        	{
        		s += "<br>";
        		counter -= 16;
        	}
        	
        	s += (" " + t);
        }
        
        name.setText("<html><b><font size=4>" + s + "</font></b></html>");
        
    	author.setText("<html><font size=2>" + r.getAuthorName() + "</font></html>");
    	
    	comments.setText("<html><b><font size=2>" + r.getCommentCount() + "</font></b></html>");
    	downloads.setText("<html><b><font size=2>" + r.getDownloadCount() + "</font></b></html>");

    	rating.setText("<html><b><font size=2>(" + r.getReviewCount() + ")</font></b></html>");
    	// The float rating is truncated, so a rating of 3.9 shows three stars.
    	stars.reset((int) r.getRating());
    	
    	// The server's date string is first turned into a timestamp and then into friendly text.
    	date.setText("<html><font size=2>" + Util.convertTimestampToFriendlyDate(Util.convertDateToTimestamp(r.getDate())) + "</font></html>");
    	
    	// Returns empty text because everything visible is carried by the child labels set above.
    	return "";
    }
    
    @Override
    public Image fetchIcon(Object value)
    {
    	OnlineResource r = (OnlineResource) value;

		boolean isMine = r.isMine();
	    boolean isFeatured = r.isFeatured();
	    
		// Picks the number handed to prerenderIcon, with later rules overwriting earlier ones. It
		// starts at 2 for the user's own public item, or 4 if that item is private. For anyone
		// else's item it becomes 11 when the session is an admin and the item is private,
		// otherwise 0.
		int iconNum = 2;
		
		if(r.isPrivate())
		{
			iconNum = 4;
		}
		
		if(!isMine)
		{
			if(Session.instance().isAdmin() && r.isPrivate())
			{
				iconNum = 11;
			}
			
			else
			{
				iconNum = 0;
			}
		}

		// Snippets discard the earlier choice and take a pair keyed on metadata "actor" versus
		// anything else: 5/6 when private, 7/8 when own, 9/10 otherwise.
		if(r.getType().equalsIgnoreCase("snippet"))
		{
			if(r.isPrivate())
			{
			    iconNum = r.getMetadata().equals("actor") ? 5 : 6;
		    }
	        else if(isMine)
	        {
			    iconNum = r.getMetadata().equals("actor") ? 7 : 8;
		    }
		    else
		    {
			    iconNum = r.getMetadata().equals("actor") ? 9 : 10;
		    }
		}
		
		// A featured item takes 1000 whatever was chosen before.
		if(isFeatured)
		{
			iconNum = 1000;
		}

		if(r.hasThumbnail())
    	{
	    	// Any exception while getting or converting the thumbnail falls back to the generic
	    	// none icon with the same number.
	    	try
	    	{
	    		return icon.prerenderIcon(ImageUtil.getBufferedImage(page.getImage(r)), iconNum);
	    	}
	    	catch(Exception e)
	    	{
	    		return icon.prerenderIcon(ImageUtil.getBufferedImage(Loader.loadIcon("res/common/none.png").getImage()), iconNum);
	    	}
    	}
    	else
    	{
    		// Resources without a thumbnail, which the list model sets only for type sound, use
    		// the large sound icon.
    		return icon.prerenderIcon(ImageUtil.getBufferedImage(Loader.loadIcon("res/menu/file/new/sound-big.png").getImage()), iconNum);
    	}
    }
}
