/*
 * Shows a picker of the user's roster contacts, split into an online group and an offline group,
 * and lets the caller read back the nickname that was picked. The constructor builds the list from
 * the chat client's roster and shows the dialog. Choose, or a double-click on an item, hides the
 * dialog and leaves the selection readable. Cancel or cancel() hides it and sets the canceled
 * flag, so getChosen then returns null.
 */
package callera.sw.app.chat;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
class ChooseContactDialog extends CalleraDialog implements SourceListClickListener
{                
	/**
	 * Supplies the connection whose roster fills the list and the factory that builds each list
	 * item.
	 */
	private final ChatClient chatClient;
	
	private SourceListModel listModel;
	private SourceListCategory friends;
	private SourceListCategory offlineFriends;		
	
	private SourceList contactList;
	/**
	 * Starts false in the constructor and is only ever set to true, so one cancel makes every
	 * later getChosen call return null.
	 */
	private boolean canceled;
					
	public ChooseContactDialog(ChatClient chatClient)
	{
		super
		(
			SW.get(),
			ChatClient.lang.get("chat.action.transfer.input"),
			400, 400,
			new Color(80, 80, 80),
			false
		);
		
		canceled = false;
		
		this.chatClient = chatClient;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}

		add(createContentPanel(), BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	/**
	 * Returns the nickname text of the selected item, or null when the dialog was canceled or
	 * nothing is selected; contactList is built in the constructor, so this is only valid on a
	 * constructed dialog.
	 */
	public String getChosen()
	{
		if(canceled || contactList.getSelectedItem() == null)
		{
			return null;
		}
		else
		{
			return contactList.getSelectedItem().getText();
		}
	}
	
	/**
	 * Fills the fields listModel, friends, offlineFriends and contactList as a side effect, so it
	 * must run once before getChosen or a click handler can use them.
	 */
	public Component createContactList()
	{
		listModel = new SourceListModel();
		
		//Add to list -- NOTE: the order of adding categories determines display order in the list
		friends = new SourceListCategory(ChatClient.lang.get("chat.list.online"));
		listModel.addCategory(friends);	
				
		offlineFriends = new SourceListCategory(ChatClient.lang.get("chat.list.offline"));
		listModel.addCategory(offlineFriends);	
	
		//Friends
				
		Roster roster = chatClient.connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();		
		List<String> people = new ArrayList<String>();
		
		// Keyed by short nickname, so two roster entries that reduce to the same nick keep only
		// the later entry's availability, and that nick appears twice in the list with the same
		// status.
		HashMap<String, Boolean> status = new HashMap<String, Boolean>();	
		
		for(RosterEntry entry : entries)
		{
			Presence p = chatClient.connection.getRoster().getPresence(entry.getUser());
			
			String shortName = ChatClientUtils.extractNick(entry.getUser());
			people.add(shortName);
			
			// Only the available type counts as online; an unavailable presence, or any other
			// type, puts the contact in the offline category.
			if(p.getType().equals(Presence.Type.available))
			{
				status.put(shortName, true);
			}
			
			else
			{
				status.put(shortName, false);
			}			
		}
		
		// Sorting the plain names rather than the entries is why the status map is needed to
		// recover each contact's group afterwards.
		people = Util.sortStringList(people);
		
		for(String name : people)
		{
			// Every name in people was put into status in the loop above, so this lookup never
			// returns null and the unboxing cannot fail.
			boolean isOnline = status.get(name);
						
			listModel.addItemToCategory
			(
				chatClient.createItem(isOnline ? "online" : "offline", name),
				isOnline ? friends : offlineFriends
			);
		}
		
		contactList = new SourceList(listModel);	
		// The width of 1 leaves the width to the surrounding BorderLayout, while 200 sets the
		// list's preferred height.
		contactList.getComponent().setPreferredSize(new Dimension(1, 200));	
		contactList.useIAppStyleScrollBars();					
		contactList.setColorScheme(new SourceListDarkColorScheme());
		contactList.addSourceListClickListener(this);			
		
		return contactList.getComponent();
	}
	
	@Override
	public void sourceListCategoryClicked(SourceListCategory category,
			Button button, int clickCount)
	{		
	}

	@Override
	public void sourceListItemClicked(SourceListItem item, Button button,
			int count)
	{
		// A double-click hides the dialog without setting canceled, so it acts like Choose and the
		// clicked item stays selected for getChosen.
		if(count == 2)
		{			
			setVisible(false);
		}
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);		
		panel.add(createContactList(), BorderLayout.CENTER);
		
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton okButton     = new GroupButton(0);
		okButton.setAction(new AbstractAction(ChatClient.lang.get("globals.choose"))
		{					
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				setVisible(false);
			}			
		});
		
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(ChatClient.lang.get("globals.cancel"))
		{					
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				// Only this button and cancel() set canceled, so other ways of hiding the dialog
				// leave the selection readable.
				canceled = true;
				setVisible(false);							
			}			
		});
		
		return ButtonBarFactory.createButtonBar(this, 
				new JButton[] { 
					okButton, 
					cancelButton
			      }, 1);	
	}

	@Override
	public void cancel()
	{
		canceled = true;
		setVisible(false);
	}
}
