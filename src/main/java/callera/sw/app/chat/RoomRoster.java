/*
 * Swing panel showing the nicknames in one chat room as a vertical column of labels, sorted on
 * every rebuild. Membership is held in a set changed by addMember and removeMember, and each
 * change queues a full rebuild through refresh.
 */
package callera.sw.app.chat;

import java.awt.Dimension;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.sw.lnf.Theme;
import callera.sw.util.Util;

/*
 * Keeps Track of Who is in a Chatroom
 * 
 * We don't know who's here right after we first join, so it'll start as an empty list.
 */
@SuppressWarnings("serial")
public class RoomRoster extends JPanel
{
	//===========================================================
	// Instance Variables
	//===========================================================	
	
	private ChatClient cc;
	private String roomName;
	/**
	 * Current nicknames; duplicates collapse, so a name added twice is shown once.
	 */
	private HashSet<String> roster;
	
	//===========================================================
	// Constructor
	//===========================================================	
	
	public RoomRoster(ChatClient cc, String roomName)
	{
		this.cc = cc;
	
		roster = new HashSet<String>();
		
		this.roomName = roomName;
		
		setBackground(Theme.BUTTON_BAR_START);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		refresh();
		
		// Fixed 70-pixel preferred width.
		setPreferredSize(new Dimension(70, 1));
		setBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 0, 1, 1, Theme.BORDER_COLOR.brighter()),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)
			)
		);
	}
	
	//===========================================================
    // Core
    //===========================================================	

	public boolean contains(String nickname)
	{
		return roster.contains(nickname);
	}
	
	//When someone joins...
	public void addMember(final String nickname)
	{
		// The set change and the refresh are both queued on the Swing thread in this order, so the
		// rebuild already sees the new name.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				roster.add(nickname);
			}
		});
		
		refresh();
	}

	//When someone leaves...
	public void removeMember(final String nickname)
	{
		// Same ordering as addMember, so the rebuild no longer includes the removed name.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				roster.remove(nickname);
			}
		});

		refresh();
	}
	
	//Rebuilds the whole list of names from the roster.
	public void refresh()
	{
		// Clears all labels and adds one per name in sorted order; revalidate and repaint are
		// needed because the children changed after layout.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				removeAll();
				
				for(String name : Util.sortStringList(roster))
				{
					add(new JLabel(name));
				}
				
				RoomRoster.this.revalidate();
				RoomRoster.this.repaint();
			}
		});
	}
}
