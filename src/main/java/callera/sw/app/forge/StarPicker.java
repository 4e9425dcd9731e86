/*
 * Turns the star row into a one-shot voting control. Mouse motion sets hover to the star under the
 * pointer, and getShownStars shows hover instead of the stored rating while it is positive. A
 * press calls vote, which stores the rating, locks the picker and posts the resource's ID and the
 * rating from a background worker. Once locked, the picker ignores motion and presses. A failed
 * post is only logged, and the picker stays locked with the chosen rating.
 */
package callera.sw.app.forge;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import callera.sw.app.tasks.CalleraWorker;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

/**
 * Lets the user give a resource 1-5 stars. Hovering previews a rating; a click sends it to the
 * rating service and locks the picker. A locked picker only shows its rating.
 */
public class StarPicker extends StarLabel
{
	private OnlineResource resource;
	private boolean locked = false;
	/**
	 * The star under the pointer (1..MAX), or -1 when nothing is being previewed.
	 */
	private int hover = -1;
	
	public StarPicker(OnlineResource resource, int stars)
	{
		super(stars);
		this.resource = resource;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		MouseAdapter m = new MouseAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				if(!locked)
				{
					hover = starAt(e.getX());
					repaint();
				}
			}
			
			public void mouseExited(MouseEvent e)
			{
				// Cleared even when the picker is locked, so leaving never keeps a preview.
				hover = -1;
				repaint();
			}
			
			public void mousePressed(MouseEvent e)
			{
				if(!locked)
				{
					vote(starAt(e.getX()));
				}
			}
		};
		
		addMouseListener(m);
		addMouseMotionListener(m);
	}
	
	private int starAt(int x)
	{
		// Maps x to a 1-based star: each cell is 16 pixels wide, so x = 35 gives 35 / 16 + 1 = 3.
		// The clamp makes any point past the last star give MAX.
		return Math.max(1, Math.min(MAX, x / (SIZE + GAP) + 1));
	}
	
	public void lock()
	{
		locked = true;
		hover = -1;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	
	@Override
	protected int getShownStars()
	{
		return hover > 0 ? hover : stars;
	}
	
	private void vote(final int rating)
	{
		// The rating is stored and the picker locked before the upload starts, so a second press
		// during the upload cannot vote again.
		reset(rating);
		lock();
		
		new CalleraWorker()
		{
			public Integer doInBackground()
			{
				try
				{
					Uploader u = Addresses.createForgeRequest(Addresses.RATE_URL);
					u.addField("resourceID", "" + resource.getID());
					u.addField("rating", "" + rating);
					u.sendNow();
					Debug.log("Rated: " + u.getResponse());
				}
				
				catch(Exception e)
				{
					Debug.error(e);
				}
				
				return 0;
			}
			
			public void done()
			{
			}
		}.execute();
	}
}
