/*
 * Builds the side panel for an XMPP chat run through Smack. It has a title bar with a contact-list
 * collapse toggle and a close button, a source list of rooms plus online and offline contacts, one
 * tab per conversation, and a bottom bar whose status menu sets presence or connects. connect()
 * needs a prior sign-in: it opens the connection and logs in, and only after a successful login
 * does it register the file-transfer, connection, roster, chat and packet listeners. Callbacks
 * from network threads reach Swing through invokeLater or invokeAndWait. Incoming messages flow
 * through openTab and appendLine, which append HTML to the conversations map keyed by short nick
 * and re-render the tab's XHTML panel from that string, while rebuildContactList and
 * refreshContactList keep the contacts, contactItems and contactStatus maps in step with the list
 * model.
 */
package callera.sw.app.chat;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import info.growl.Growl;
import info.growl.GrowlException;
import info.growl.GrowlUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.provider.BytestreamsProvider;
import org.jivesoftware.smackx.provider.IBBProviders;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.xhtmlrenderer.event.DocumentListener;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonTabComponent;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.LaunchBrowser;

/**
 * Besides being the visible panel, it listens to its own contact list: selecting an item enables
 * the remove menu item, and a double left click opens a conversation.
 */
public class ChatClient extends JPanel implements SourceListSelectionListener, SourceListClickListener
{		
	/**
	 * Used by openTab: if any open tab's title starts with this prefix, openTab returns without
	 * creating a new tab, whichever nick was asked for.
	 */
	public static final String HOSTNAME_PREFIX = "www.talk.";
	// Settings talk.host / talk.port (prefs/boot.txt) point the chat at another server.
	public static final String HOSTNAME = "" + Session.instance().getOrDefault("talk.host", "talk.example");
	
	/**
	 * The empty-string prefix turns whatever the session returns into text before parsing; a
	 * non-numeric setting throws NumberFormatException while the class initialises.
	 */
	public static final int PORT = Integer.parseInt("" + Session.instance().getOrDefault("talk.port", 5222));	
	/**
	 * Appended to a tab title when a line arrives in a tab that is not selected. The code strips
	 * exactly one trailing character whenever a title contains it, so it must stay one character
	 * long.
	 */
	public static final String NEW_MSG_MARKER = "*";
	/**
	 * Serves as both the application name and the single notification name registered with Growl,
	 * and is passed again on every notification sent.
	 */
	public static final String GROWL_CATEGORY = "CalleraWorks";
	
	public static LanguagePack lang = LanguagePack.get();
		
	/**
	 * Preferred height in pixels of the source list. Its width of 1 leaves the real width to the
	 * BorderLayout of the wrapper.
	 */
	public static final int CONTACT_LIST_HEIGHT = 200;
	/**
	 * Preferred width of this panel and the width of the torn-off frame, which is placed flush
	 * with the right edge of the main window.
	 */
	public static final int WIDTH = 350;
	
	public static final String DATE_FORMAT_NOW = lang.get("date.realtime");
		
	/**
	 * Normal and rollover images for the title bar's close button.
	 */
	public static final ImageIcon CLOSE_ICON = Loader.loadIcon("res/common/close-overlay-small.png");
	public static final ImageIcon CLOSE_HOVER_ICON = Loader.loadIcon("res/common/close-overlay-small-hover.png");
	public static final ImageIcon CLOSE_ICON_MICRO = Loader.loadIcon("res/common/close-overlay-micro.png");
	public static final ImageIcon CLOSE_HOVER_ICON_MICRO = Loader.loadIcon("res/common/close-overlay-micro-hover.png");	
	
	/**
	 * Kind of file offered through sendFileToFriend.
	 */
	public static enum TransferType
	{		
		IMAGE,
		SOUND,
		GAME,
		RESOURCE,
		UNSUPPORTED
	}
	
	/**
	 * Chooses how appendLine renders a line. ACTION becomes bold grey text with no timestamp or
	 * sender. Every other style gets a timestamp and the sender. Only CHAT also raises a Growl
	 * notification on Mac OS X, so RAW renders like CHAT but stays silent.
	 */
	public static enum MessageStyle
	{		
		RAW,
		CHAT,
		ACTION
	}
	
	/**
	 * Separate window that holds this panel while it is torn off; it is null whenever the panel is
	 * docked in swParent.
	 */
	private JFrame dialog;
	
	/**
	 * One tab per conversation. The title is the contact's short nick, with NEW_MSG_MARKER
	 * appended while unread lines wait.
	 */
	private JTabbedPane tabs;	
	
	/**
	 * Built in createTitleBar but installed on the list in createBottomBar, so both must run
	 * before the right-click menu works.
	 */
	private SourceListContextMenuProvider menuProvider;		
	/**
	 * Menu shared by the gear button and the list's right-click. It holds tear off, add friend and
	 * remove friend.
	 */
	private JPopupMenu popup;	
	private JMenuItem tearOff;
	private JMenuItem addFriend;
	private JMenuItem removeFriend;
	
	/**
	 * Button in the bottom bar that opens the status menu spopup.
	 */
	private GroupButton imstatus;
	
	/**
	 * Status menu with available, away, busy, offline and set-message items.
	 */
	private JPopupMenu spopup;	
	private JMenuItem available;
	private JMenuItem away;	
	private JMenuItem dnd;
	private JMenuItem disconnect;
	private JMenuItem reason;	
	
	/**
	 * Source list of the rooms, online and offline categories; item text is the short nick used as
	 * key in the maps below.
	 */
	private SourceList contactList;
	private SourceListModel listModel;
	/**
	 * Shows the user's own short nick once connected, otherwise a connecting, reconnecting or
	 * offline text with a matching icon.
	 */
	private JLabel status;
	/**
	 * Gear button. It is created in createTitleBar, placed in the bottom bar, and kept hidden
	 * until connect succeeds.
	 */
	private GroupButton act;
	
	/**
	 * Short nick to roster entry. Used to find the entry for removal, for a double click and for
	 * the offline notice when sending.
	 */
	private HashMap<String, RosterEntry> contacts;	
	private HashMap<String, SourceListItem> contactItems;
	/**
	 * Roster entry to online flag; true when the last known presence type was available.
	 */
	private HashMap<RosterEntry, Boolean> contactStatus;
	/**
	 * Roster entry to presence mode as text, or "online" when the presence had no mode; read by
	 * selectStatusIcon.
	 */
	private HashMap<RosterEntry, String> contactFullStatus;	
	/**
	 * Short nick to the full HTML body of that conversation. Only openTab adds keys, and
	 * appendToDoc ignores nicks without one, so a key means a tab was opened.
	 */
	private HashMap<String, String> conversations;
	
	/**
	 * Categories for contacts whose presence is available and for all others; their headers show
	 * item counts through refreshCounts.
	 */
	private SourceListCategory online;
	private SourceListCategory offline;	
	/**
	 * Category that rebuildContactList and getItemForUser skip, so the central room item survives
	 * every rebuild.
	 */
	private SourceListCategory rooms;
	
	/**
	 * Null until connect builds it. disconnect sets it back to null so the next connect creates a
	 * fresh connection.
	 */
	XMPPConnection connection;
	/**
	 * Handles incoming file transfer requests; created on each successful connect.
	 */
	private FileTransferManager ft;
	
	private Growl growl;
	private MessageEventManager messageEventManager;
	
	/**
	 * Fixed item in the rooms category. It has no roster entry, so a double click on it opens the
	 * chat web page instead of a tab.
	 */
	private SourceListItem centralRoom;
			
	/**
	 * Container in the main window that holds this panel while docked; toggling visibility shows
	 * or hides the chat there.
	 */
	private JPanel swParent;
	/**
	 * True while the panel lives in its own frame; chooses between dialog and swParent in several
	 * handlers.
	 */
	private boolean floating = false;
		
	/**
	 * Area above the bottom bar that shows the head of the inline panel queue.
	 */
	private JPanel viewport;
	
	/**
	 * Title bar plus contact list; both sign-in layouts reuse the same instances, so switching
	 * view keeps their state.
	 */
	private JPanel northWrapper;
	private JPanel southWrapper;
	
	/**
	 * Builds all widgets once and then shows the not-signed-in layout; no connection is opened
	 * here.
	 */
	public ChatClient(JPanel swParent)
	{
		this.swParent = swParent;
		
		viewport = new JPanel(new BorderLayout());
		viewport.setOpaque(false);
				
        // The provider manager is shared by the whole process, so these registrations also apply
        // to any other connection the application makes.
        ProviderManager pm = ProviderManager.getInstance();
	    
        // Register the file transfer providers unless already present
        if (pm.getIQProvider("si", "http://jabber.org/protocol/si") == null) 
        {
            pm.addIQProvider("si","http://jabber.org/protocol/si", new StreamInitiationProvider());
        }
            
        if (pm.getIQProvider("query","http://jabber.org/protocol/bytestreams") == null) 
        {
            pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());
        }
            
        if (pm.getIQProvider("open","http://jabber.org/protocol/ibb") == null) 
        {
            pm.addIQProvider("open","http://jabber.org/protocol/ibb", new IBBProviders.Open());
        }
	    
        if (pm.getIQProvider("close","http://jabber.org/protocol/ibb") == null) 
        {
            pm.addIQProvider("close","http://jabber.org/protocol/ibb", new IBBProviders.Close());
        }
	    
        if (pm.getExtensionProvider("data","http://jabber.org/protocol/ibb") == null) 
        {
            pm.addExtensionProvider("data","http://jabber.org/protocol/ibb", new IBBProviders.Data());
        }	
	    
	    // Growl failures are only logged, and construction carries on.
	    try 
		{
		   	growl = GrowlUtils.getGrowlInstance(GROWL_CATEGORY);
		    
		   	growl.addNotification(GROWL_CATEGORY, true);
			
		    growl.register();
		} 
	    
	    catch (GrowlException ge) 
		{
			Debug.error(ge);
		}
	    
		contactStatus = new HashMap<RosterEntry, Boolean>();
		contactFullStatus = new HashMap<RosterEntry, String>();	
		
		contacts = new HashMap<String, RosterEntry>();
		contactItems = new HashMap<String, SourceListItem>();
		conversations = new HashMap<String, String>();
		
		// Height 1 leaves the real height to the enclosing layout; only the width of WIDTH
		// matters.
		setPreferredSize(new Dimension(WIDTH, 1));
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR)); 
		setLayout(new BorderLayout());
		setBackground(Theme.APP_COLOR);
		
		tabs = new JTabbedPane();
		tabs.setBorder(BorderFactory.createEmptyBorder());
		
		// Selecting a tab clears its unread marker, turning "bob*" into "bob". Exceptions are
		// swallowed, for example getTitleAt(-1) when no tab is selected.
		tabs.addChangeListener(new ChangeListener()
		{			
			public void stateChanged(ChangeEvent e)
			{
				try
				{
					int index = tabs.getSelectedIndex();		        
			        String title = tabs.getTitleAt(index);
			        
			        if(title.contains(NEW_MSG_MARKER))
			        {
			        	tabs.setTitleAt(index, title.substring(0, title.length() - 1));
			        }
				}
				catch(Exception ex) 
		        { 
		        }
			}
		});
		
		//Create wrapper for NORTH portions of Chat Client
		
		northWrapper = new JPanel(new BorderLayout());
		northWrapper.setOpaque(false);
		
		// createTitleBar creates act and menuProvider, and createBottomBar uses both plus
		// contactList, so these calls must keep this order.
		northWrapper.add(createTitleBar(), BorderLayout.NORTH);
		northWrapper.add(createContactList(), BorderLayout.SOUTH);
		
		//Create wrapper for SOUTH portions of Chat Client
		
		southWrapper = new JPanel(new BorderLayout());
		southWrapper.setOpaque(false);
		
		southWrapper.add(viewport, BorderLayout.NORTH);
		southWrapper.add(createBottomBar(), BorderLayout.SOUTH);		
		
		// After this, act is hidden until a successful connect shows it again.
		switchToNotSignedIn();
		
		act.setVisible(false);
	}
	
	/**
	 * Replaces all children with the shared north wrapper, a clickable sign-in prompt and a plain
	 * draggable bar; tabs and southWrapper are detached but kept for switchToSignedIn.
	 */
	public void switchToNotSignedIn()
	{
		removeAll();
		
		JPanel p = new JPanel(new GridBagLayout());
		p.setBackground(Theme.EDITOR_BG_COLOR);
		
		JLabel l = new JLabel(HTML.wrap("Sign in to access CalleraTalk, our messaging service."));
		l.setForeground(Theme.TEXT_COLOR);
		
		p.add(l, new GridBagConstraints());	
		p.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
		// Shows a hand cursor over the prompt and resets it before opening the sign-in screen, so
		// the hand does not stay after the click.
		l.addMouseListener(new MouseAdapter()
		{	
			public void mouseEntered(MouseEvent e) 
			{
				getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e) 
			{
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			public void mousePressed(MouseEvent e)
			{				
				getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
				SW.get().getApp().showSignIn();
			}
		});
			
		// Same look as createBottomBar's bar but without status controls; the WindowDragger lets
		// the main window be moved by dragging it.
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		new WindowDragger(SW.get(), bottomBar);
		
		add(northWrapper, BorderLayout.NORTH);
		add(p, BorderLayout.CENTER);
		add(bottomBar, BorderLayout.SOUTH);
		
		revalidate();
		repaint();
	}
	
	/**
	 * Puts back the shared wrappers with the conversation tabs in the centre; it does not connect
	 * by itself.
	 */
	public void switchToSignedIn()
	{
		removeAll();				
		
		add(northWrapper, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);		
		add(southWrapper, BorderLayout.SOUTH);
		
		revalidate();
		repaint();
	}
	
	/**
	 * Flips visibility of whichever container currently holds the panel: the frame when floating,
	 * otherwise swParent.
	 */
	public void toggleVisible()
	{
		if(floating)
		{
			dialog.setVisible(!dialog.isVisible());
		}
		
		else
		{			
			swParent.setVisible(!swParent.isVisible());
		}
	}
	
	/**
	 * Besides the returned bar, this sets the act, popup, tearOff, addFriend, removeFriend and
	 * menuProvider fields that later code relies on.
	 */
	public JPanel createTitleBar()
	{	
		PaintPanel titleBar = new PaintPanel();
		titleBar.setVertical(true); 
		titleBar.setStartColor(Theme.COMMAND_BAR_START);
		titleBar.setEndColor(Theme.COMMAND_BAR_END);
		titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)); 
		titleBar.setPreferredSize(new Dimension(1, 30));
		titleBar.setLayout(new BoxLayout(titleBar, BoxLayout.X_AXIS));
		
		JLabel l = new JLabel(lang.get("chat.list.title"));			
		l.setForeground(Theme.TEXT_COLOR);
		l.setFont(Fonts.getTitleBoldFont());
		
		Dimension d = new Dimension(16, 16);		
		final GroupButton collapse = new GroupButton(4);
		collapse.disableEtching();
		collapse.setIcon(MacIcons.MINUS);
		collapse.setTargetHeight(16);
		collapse.setIconTextGap(8);
		collapse.setMargin(new Insets(3, 8, 3, 8));		
		collapse.setMinimumSize(d);
		collapse.setPreferredSize(d);
		collapse.setMaximumSize(d);		
		
		// The icon shows what the next click will do: minus while the list is visible, plus once
		// it is collapsed.
		collapse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(!contactList.getComponent().isVisible())
				{
					collapse.setIcon(MacIcons.MINUS);
				}
				
				else
				{	
					collapse.setIcon(MacIcons.PLUS);
				}
			
				contactList.getComponent().setVisible(!contactList.getComponent().isVisible());
			}
		});
		
		d = new Dimension(30, 22);
		
		act = new GroupButton(0);
		act.disableEtching();
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(20);		
		act.setMargin(new Insets(0, 0, 0, 0));
		
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);	
		
		JButton closeButton = new JButton();		
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setRolloverEnabled(true);

		closeButton.setIcon(CLOSE_ICON);
		closeButton.setRolloverIcon(CLOSE_HOVER_ICON);
		
		closeButton.setMargin(new Insets(4, 0, 0, 0));
		
		d = new Dimension(30, 30);
		
		closeButton.setMinimumSize(d);
		closeButton.setPreferredSize(d);
		closeButton.setMaximumSize(d);	
		
		// When floating it only hides the frame, and the panel stays inside it. When docked it
		// asks the application to toggle the chat area.
		closeButton.addActionListener(new ActionListener()
		{			
			public void actionPerformed(ActionEvent e)
			{
				if(floating)
				{
					dialog.hide();
				}
				else
				{
					SW.get().toggleChat();
				}
			}
		});		
		
		popup = new JPopupMenu();

		tearOff = new JMenuItem(lang.get("chat.list.pop"));
		// Moves the panel between swParent and a frame of its own. The menu text switches between
		// the pop-out and return labels to match.
		tearOff.addActionListener(new ActionListener() 
		{			
			// Removes the panel from the frame, disposes the frame and re-adds the panel to
			// swParent's centre. The frame's close box also calls this, so closing the window
			// docks the chat again rather than ending it.
			private void returnToWindow()
			{
				tearOff.setText(lang.get("chat.list.pop"));		
				
				dialog.remove(ChatClient.this);
				dialog.setVisible(false);
				dialog.dispose();
				dialog = null;

				swParent.setVisible(true);				
				swParent.add(ChatClient.this, BorderLayout.CENTER);
				swParent.revalidate();
				
				floating = false;
			}
			
			public void actionPerformed(ActionEvent e) 
			{				
				if(floating)
				{
					returnToWindow();					
				}
				
				else
				{					
					tearOff.setText(lang.get("chat.list.return"));						
					
					// The panel is removed from swParent before it becomes the frame's content
					// pane, because a Swing component has only one parent.
					swParent.setVisible(false);
					
					swParent.remove(ChatClient.this);					
					swParent.revalidate();
					
					dialog = new JFrame(lang.get("chat.name"));
					
					// setIconImages exists only from Java 6 on, so older runtimes fall back to the
					// single-image call.
					if(Util.isJava16orNewer())
					{
						ArrayList<Image> icons = new ArrayList<Image>();
						icons.add(Loader.loadIcon("res/toolbar/chat.png").getImage());
						dialog.setIconImages(icons);
					}
					
					else
					{
						dialog.setIconImage(Loader.loadIcon("res/toolbar/chat.png").getImage());
					}
					
					dialog.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							returnToWindow();
						}
					});
					
					dialog.setContentPane(ChatClient.this);
				
					dialog.pack();
					
					// Sizes the frame to WIDTH by the main window's height and aligns its right
					// edge with the main window. For a window at x=100 and 1200 wide, the frame's
					// x is 100+1200-350 = 950.
					dialog.setSize(WIDTH, SW.get().getHeight());
					
					dialog.setLocation
					(
						SW.get().getLocationOnScreen().x + SW.get().getWidth() - WIDTH, 
						SW.get().getLocationOnScreen().y
					);				
					
					dialog.setVisible(true);
					floating = true;					
				}
			}
		});  
		
		popup.add(tearOff);		
		popup.addSeparator();	
		
		addFriend = new JMenuItem(lang.get("chat.list.add"));
		// A cancelled or empty input does nothing. Otherwise toFullNick turns the typed name into
		// the address used as both user and display name. Any failure, including having no
		// connection, shows the error dialog.
		addFriend.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{				
				String s = JOptionPane.showInputDialog(lang.get("chat.list.add.input"));
				
				if(s == null || s.equals(""))
				{
					return;
				}
				
				String name = ChatClientUtils.toFullNick(s);
				
				try
				{
					connection.getRoster().createEntry(name, name, null);
					rebuildContactList();
					connection.getRoster().reload();
				}
				
				catch(Exception ex)
				{					
					new MessageDialog("", lang.get("chat.list.add.error.title"), lang.get("chat.list.add.error.desc"));
				}				
			}
		});  		
		
		popup.add(addFriend);
		
		removeFriend = new JMenuItem(lang.get("chat.list.remove"));
		// The selected item's text is the short nick key into contacts. Any exception from the
		// roster call is reported with an error dialog.
		removeFriend.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{				
				if(contactList.getSelectedItem() == null)
				{
					return;
				}
				
				try
				{					
					String name = contactList.getSelectedItem().getText();
					
					if(name != null)
					{
						connection.getRoster().removeEntry(contacts.get(name));
						rebuildContactList();
						connection.getRoster().reload();
					}
				}
				
				catch(Exception ex)
				{					
					new MessageDialog("", lang.get("chat.list.remove.error"), "");
				}				
			}
		});  		
		
		popup.add(removeFriend);			
		
		// Shows the gear menu 22 pixels below the button and disables remove when nothing is
		// selected. Nothing here enables it again; selection and the item context menu do that.
		class PopupListener extends MouseAdapter 
		{
		    @Override
		    public void mousePressed(MouseEvent e) 
			{
		        maybeShowPopup(e);
		    }

		    private void maybeShowPopup(MouseEvent e) 
			{
				if(contactList.getSelectedItem() == null)
				{
					removeFriend.setEnabled(false);
				}
				
		        popup.show(e.getComponent(), 0, 22);
		    }
		}
		
		act.addMouseListener(new PopupListener());
		
		// Right-clicking an item selects it first, so remove friend targets that item.
		// Right-clicking empty space or a category disables remove only when nothing is selected.
		menuProvider = new SourceListContextMenuProvider() 
		{			
			public JPopupMenu createContextMenu() 
			{			
				if(contactList.getSelectedItem() == null)
				{
					removeFriend.setEnabled(false);
				}
				
				return popup;
			}

			public JPopupMenu createContextMenu(SourceListItem item) 
			{				
				contactList.setSelectedItem(item);
				removeFriend.setEnabled(true);
				
				return popup;
			}

			public JPopupMenu createContextMenu(SourceListCategory category) 
			{				
				if(contactList.getSelectedItem() == null)
				{
					removeFriend.setEnabled(false);
				}
				
				return popup;
			}		
		};		

		titleBar.add(Box.createHorizontalStrut(10));
		titleBar.add(collapse);		
		titleBar.add(Box.createHorizontalStrut(7));
		titleBar.add(l);
		titleBar.add(Box.createHorizontalGlue());
		titleBar.add(closeButton);
			
		return titleBar;
	}
		
	/**
	 * Categories appear in the order rooms, online, offline, and the central room item is loaded
	 * with the room icon through createItem.
	 */
	public Component createContactList()
	{
		listModel = new SourceListModel();

		rooms = new SourceListCategory(lang.get("chat.list.rooms"));
		listModel.addCategory(rooms);		
		
		online = new SourceListCategory(lang.get("chat.list.online"));
		listModel.addCategory(online);		
		
		offline = new SourceListCategory(lang.get("chat.list.offline"));
		listModel.addCategory(offline);		
		
		centralRoom = createItem("room", lang.get("chat.list.central"));
		listModel.addItemToCategory(centralRoom, rooms);
		
		// The list must exist before createBottomBar, which installs the context menu provider on
		// it.
		contactList = new SourceList(listModel);	
		
		contactList.getComponent().setPreferredSize(new Dimension(1, CONTACT_LIST_HEIGHT));
		
		contactList.useIAppStyleScrollBars();
		
		contactList.setColorScheme(new SourceListDarkColorScheme());
		
		contactList.addSourceListSelectionListener(this);
		contactList.addSourceListClickListener(this);
		
		return contactList.getComponent();		
	}
	
	/**
	 * Also builds the status menu. It needs contactList and menuProvider from the two earlier
	 * builder calls.
	 */
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);		
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		new WindowDragger(SW.get(), bottomBar);
		
		imstatus = new GroupButton(0);
		imstatus.setText(lang.get("chat.status.set"));
		imstatus.setTargetHeight(23);
		imstatus.setMargin(new Insets(0, 0, 0, 0));		
		
		spopup = new JPopupMenu();

		available = new JMenuItem(lang.get("chat.status.available"));	
		available.setIcon(Loader.loadIcon("res/talk/status.png"));
		// When connected it sends the available mode. Otherwise it only connects, and no explicit
		// mode is sent.
		available.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{				
				if(connection != null && connection.isConnected())
				{
					setAsAvailable();
				}
				
				else
				{
					connect();
				}
			}
		});		
		
		spopup.add(available);
		
		away = new JMenuItem(lang.get("chat.status.away"));
		away.setIcon(Loader.loadIcon("res/talk/status-away.png"));
		// Connects first when needed and then sends away only if that connect left a live
		// connection. connect runs synchronously on this event thread.
		away.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
				if(connection != null && connection.isConnected())
				{
					setAsAway();
				}
				
				else
				{
					connect();
					
					if(connection != null && connection.isConnected())
					{
						setAsAway();
					}
				}
			}
		});		
		
		spopup.add(away);

		dnd = new JMenuItem(lang.get("chat.status.busy"));
		dnd.setIcon(Loader.loadIcon("res/talk/status-busy.png"));
		// Same pattern as away, using the do-not-disturb mode.
		dnd.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
				if(connection != null && connection.isConnected())
				{
					setAsBusy();
				}
				
				else
				{
					connect();					
					
					if(connection != null && connection.isConnected())
					{
						setAsBusy();
					}
				}
			}
		});		
		
		spopup.add(dnd);
		
		disconnect = new JMenuItem(lang.get("chat.status.offline"));
		disconnect.setIcon(Loader.loadIcon("res/talk/status-offline.png"));
		// Closes the live connection and then drops the reference, so the next connect builds a
		// new connection and registers fresh listeners.
		disconnect.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
				if(connection != null && connection.isConnected())
				{
					status.setIcon(Loader.loadIcon("res/talk/status-offline.png"));
					connection.disconnect();		
					disconnect();
				}
			}
		});		
		
		spopup.add(disconnect);
		spopup.addSeparator();
		
		reason = new JMenuItem(lang.get("chat.status.setmessage"));
		// Sends an available presence carrying only the status text, with no mode. An empty string
		// is sent as is, and cancelling (null) sends nothing.
		reason.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
				if(connection == null || !connection.isConnected())
				{
					return;
				}
				
				String status = JOptionPane.showInputDialog(ChatClient.this, lang.get("chat.status.setmessage.input"), "", JOptionPane.QUESTION_MESSAGE);
				
				if(status != null)
				{
					Presence p = new Presence(Presence.Type.available);
						
					p.setStatus(status);			
					connection.sendPacket(p);
				}
			}
		});		
		
		spopup.add(reason);		
		
		// Opens the status menu 22 pixels below the status button on any mouse press.
		class StatusPopupListener extends MouseAdapter 
		{
		    @Override
		    public void mousePressed(MouseEvent e) 
			{
		        maybeShowPopup(e);
		    }

		    private void maybeShowPopup(MouseEvent e) 
			{
		        spopup.show(e.getComponent(), 0, 22);
		    }
		}
		
		imstatus.addMouseListener(new StatusPopupListener());
		// Needs menuProvider from createTitleBar and contactList from createContactList.
		contactList.setSourceListContextMenuProvider(menuProvider);
		
		// Starts in the connecting state; connectionSuccessful or connectionDied replaces the
		// text.
		status = new JLabel(lang.get("chat.connecting"));
		status.setIcon(Loader.loadIcon("res/talk/status-offline.png"));		
		
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(status);		
		bottomBar.add(Box.createHorizontalGlue());
		bottomBar.add(imstatus);	
		bottomBar.add(Box.createHorizontalStrut(5));
		bottomBar.add(act);
		bottomBar.add(Box.createHorizontalStrut(10));
		
		return bottomBar;
	}
	
	/**
	 * Each of these three setters sends an available-type presence with a mode and updates the
	 * status icon. They assume a live connection, which every caller checks first.
	 */
	private void setAsAvailable()
	{
		Presence p = new Presence(Presence.Type.available);
			
		p.setMode(Presence.Mode.available);			
		connection.sendPacket(p);
		
		status.setIcon(Loader.loadIcon("res/talk/status.png"));
	}
	
	private void setAsBusy()
	{
		Presence p = new Presence(Presence.Type.available);
			
		p.setMode(Presence.Mode.dnd);			
		connection.sendPacket(p);
		
		status.setIcon(Loader.loadIcon("res/talk/status-busy.png"));
	}
	
	private void setAsAway()
	{
		Presence p = new Presence(Presence.Type.available);
			
		p.setMode(Presence.Mode.away);			
		connection.sendPacket(p);
		
		status.setIcon(Loader.loadIcon("res/talk/status-away.png"));
	}
	
	/**
	 * Shows the user's own short nick, taken from the full address the server assigned.
	 */
	private void connectionSuccessful()
	{
		Debug.log("Connected to CalleraTalk as: " + connection.getUser());	
		status.setText(ChatClientUtils.extractNick(connection.getUser()));
		status.setIcon(Loader.loadIcon("res/talk/status.png"));
	}
	
	/**
	 * Offline text and icon; used when not signed in and when the connection closes.
	 */
	private void connectionDied()
	{
		status.setText(lang.get("chat.status.offline"));
		status.setIcon(Loader.loadIcon("res/talk/status-offline.png"));
	}
	
	/**
	 * Also used when a reconnect attempt fails, since the connection keeps trying.
	 */
	private void reconnecting()
	{
		status.setText(lang.get("chat.reconnecting"));
		status.setIcon(Loader.loadIcon("res/talk/status-offline.png"));
	}
	
	/**
	 * True only when a connection object exists and reports it is connected.
	 */
	public boolean isConnected()
	{
		return connection != null && connection.isConnected();
	}
	
	/**
	 * Only drops the reference. The status menu closes the connection before calling this.
	 */
	public void disconnect()
	{
		connection = null;
	}
	
	/**
	 * Needs the session's sign-in flag and runs synchronously on the caller's thread. Listeners
	 * are registered only after a successful login, so a failed call leaves no handlers behind. An
	 * existing connection is reused and only logged in again.
	 */
	public void connect()
	{	
		if(!Session.instance().fetchBool("signin"))
		{
			Debug.log("You aren't authenticated, so chat is not available.");
			connectionDied();
			return;				
		}		
		
		try 
		{
			// Sets the default for rosters created afterwards, so the connection's roster accepts
			// every subscription request.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			
			if(connection == null)
			{
				// Puts the PLAIN mechanism first in the SASL preference list before the connection
				// authenticates.
				SASLAuthentication.supportSASLMechanism("PLAIN", 0);

				ConnectionConfiguration cc = new ConnectionConfiguration(HOSTNAME, PORT);		
				cc.setSASLAuthenticationEnabled(true);
								
				// TLS is required, so the connection fails if the server does not offer it.
				cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				
				connection = new XMPPConnection(cc);
				
				try 
				{
					// A failure here is only logged; the login below then fails, and the method
					// returns with the offline text.
					connection.connect();
				} 
				
				catch(Exception ex)
				{
					Debug.error(ex);
				}
			}
			
			// Logs in when the connection is not up or not yet authenticated. The resource is
			// "callera-" plus the current milliseconds, so each login gets its own resource.
			if(!connection.isConnected() || !connection.isAuthenticated())
			{
				Debug.error("Attempting to log in");
								
				try 
				{
					connection.login
					(
						Session.instance().getJabberUsername(), 
						Session.instance().getPassword(), 
						"callera-" + System.currentTimeMillis()
					);
				} 
				
				catch(Exception e)
				{
					Debug.error("Failed login. Probably because your account does not exist yet.");
					Debug.error(e);	
					// On failure it returns before any listener is registered and before act is
					// shown.
					status.setText(lang.get("chat.status.offline"));
					return;
				}	
			}
			
			// Continues only when both connected and authenticated; otherwise it returns quietly.
			if(connection.isConnected() && connection.isAuthenticated())
			{
				connectionSuccessful();			
			}	
			
			else
			{
				return;
			}
			
			// Incoming transfer offers are handed to IncomingTransferListener together with this
			// panel.
			ft = new FileTransferManager(connection);
			ft.addFileTransferListener(new IncomingTransferListener(this));
			FileTransferNegotiator.setServiceEnabled(connection, true);
			
			// Smack calls these from its own threads, so each status update is posted to the event
			// thread. A failed reconnection shows the reconnecting state again.
			connection.addConnectionListener(new ConnectionListener()
			{				
				public void connectionClosed()
				{
					SwingUtilities.invokeLater(new Runnable()
					{						
						public void run()
						{
							connectionDied();
						}
					});
					
					Debug.log("Connection Closed to CalleraTalk.");
				}
				
				public void connectionClosedOnError(Exception e)
				{
					SwingUtilities.invokeLater(new Runnable()
					{						
						public void run()
						{
							connectionDied();
						}
					});
					
					Debug.log("Connection Died to CalleraTalk.");
					
					Debug.error(e);
				}
				
				public void reconnectingIn(int seconds)
				{
					SwingUtilities.invokeLater(new Runnable()
					{						
						public void run()
						{
							reconnecting();
						}
					});
					
					Debug.log("Reconnecting to CalleraTalk in this many seconds: " + seconds);
				}
				
				public void reconnectionFailed(Exception e)
				{
					SwingUtilities.invokeLater(new Runnable()
					{						
						public void run()
						{
							reconnecting();
						}
					});
					
					Debug.log("Failed to reconnect to CalleraTalk. Trying again.");
					
					Debug.error(e);
				}
				
				// After an automatic reconnect the list is rebuilt and the roster reloaded, since
				// presences may have changed while disconnected.
				public void reconnectionSuccessful()
				{
					SwingUtilities.invokeLater(new Runnable()
					{						
						public void run()
						{
							connectionSuccessful();
							rebuildContactList();	
							connection.getRoster().reload();
						}
					});
				}		
			});
			
			// The gear menu becomes usable only now that add and remove have a roster to act on.
			act.setVisible(true);
			
			Roster roster = connection.getRoster();
			
		    connection.getRoster().reload();
		    roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			
			// Additions and deletions rebuild the whole list. Updates refresh each changed address
			// with its current presence. A presence change also shows the status text in that
			// contact's tab, if one is open.
			roster.addRosterListener(new RosterListener()
			{
				public void entriesAdded(Collection<String> addresses)
				{
					rebuildContactList();
				}
				
				public void entriesDeleted(Collection<String> addresses)
				{
					rebuildContactList();
				}
				
				public void entriesUpdated(Collection<String> addresses)
				{
					for(String address : addresses)
					{
						Presence presence = connection.getRoster().getPresence(address);
						
						if(presence != null)
						{						
							try 
							{
								refreshContactList(presence);					
							} 
							
							catch(Exception e) 
							{ 
								Debug.error(e); 
							}
						}
					}
				}
				
				public void presenceChanged(Presence presence)
				{
					try
					{
						Debug.log("Presence changed: " + presence.getFrom() + " " + presence);
						
						refreshContactList(presence);						
						String shortName = ChatClientUtils.extractNick(presence.getFrom());
						
						if(isTalkingTo(shortName))
						{
							showStatusInChat(shortName, presence);
						}
					}
					
					catch(Exception e)
					{
						Debug.error(e); 
					}
				}
			});
			
		    // First build of the list from the roster as it stands now; the roster listener keeps
		    // it current afterwards.
		    rebuildContactList();
		    
		    // Any new chat, local or remote, opens a tab for the participant's short nick unless
		    // it is a system message. Chats created by sendMessage land in an existing tab, so
		    // openTab just returns.
		    connection.getChatManager().addChatListener(new ChatManagerListener()
			{
		    	public void chatCreated(Chat chat, boolean createdLocally)
				{
		    		String from = ChatClientUtils.extractNick(chat.getParticipant());
					
					if (ChatClientUtils.isSystemMessage(from)) 
					{
						return;
					}
						
					openTab(from, false);
		    	}
		    });
			
			// Matches messages and presences, but the listener below acts only on messages.
			PacketFilter filter = new OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class));
			
			PacketListener myListener = new PacketListener() 
			{
				public void processPacket(Packet packet) 
				{
					if(packet instanceof Message)
					{	
						Message m = (Message) packet;
						
						// Group chat lines come from a room nick. Lines whose room nick equals the
						// user's own short nick are skipped, and bodiless messages are ignored.
						if(m.getType().equals(Message.Type.groupchat))
						{
							String from = ChatClientUtils.extractRoomNick(m.getFrom());
							
							if(m.getBody() != null && !from.equals(ChatClientUtils.extractNick(connection.getUser())))
							{		
								appendLine(m.getBody(), ChatClientUtils.extractIRCNick(m.getFrom()), from, true, MessageStyle.CHAT);
							}						
						}
						
						else if(m.getType().equals(Message.Type.chat))
						{
							// The tab is opened first because appendLine drops lines for nicks
							// without a tab. openTab waits on the event thread from here, so the
							// tab exists before appendLine searches for it.
							String from = ChatClientUtils.extractNick(m.getFrom());
							
							if (ChatClientUtils.isSystemMessage(from)) 
							{
								return;
							}
								
							openTab(from, false);

							if(m.getBody() != null)
							{
								appendLine(m.getBody(), from, null, false, MessageStyle.CHAT);
							}
						}						
					}
				}
			};
		
			connection.addPacketListener(myListener, filter);			
			
			// Accepts subscription requests by adding the requester to the roster. The work runs
			// in a SwingWorker so the roster call does not hold up the packet thread. The
			// AndFilter wraps a single presence filter, so it matches the same packets as that
			// filter.
			connection.addPacketListener
			(
	               new PacketListener()
	                {
	                    public void processPacket(Packet packet)
	                    {
	                    	if(packet instanceof Presence)
	        				{
	                    		final Presence p = (Presence) packet;
	                    	
								//Subscription requests are accepted automatically
								
	                    		if (p.getType().equals(Presence.Type.subscribe))
								{
	                    			try 
	                    			{
	                    				new SwingWorker() 
									    {  
									        public String doInBackground()
									        {
									        	try
									        	{	
													connection.getRoster().createEntry(p.getFrom(), p.getFrom(), null);
													rebuildContactList();
									        	}
									        	
									        	catch(Exception e)
									        	{
									        		Debug.error(e);
									        	}
												
												return "";
									        }			        
									        
									    }.execute();
	                    				
	                    			}
	                    			
	                    			catch(Exception ex)
	                    			{
	                    				Debug.error(ex);
	                    			}
								}
	                    	}
	                    }
	                }, 
	                
	                new AndFilter
					(
						 new PacketFilter[] { new PacketTypeFilter(Presence.class) }
					)
	        );
			
			// Delivery, display, composing, offline and cancel events are only logged.
			messageEventManager = new MessageEventManager(connection);         
			
			messageEventManager.addMessageEventNotificationListener(new MessageEventNotificationListener()
			{				
				public void deliveredNotification(String from, String packetID)
				{
					Debug.log("From: " + from + " PacketID: " + packetID + "(delivered)");
				}
				
				public void displayedNotification(String from, String packetID)
				{
					Debug.log("From: " + from + " PacketID: " + packetID + "(displayed)");
				}
				
				public void composingNotification(String from, String packetID)
				{
					Debug.log("From: " + from + " PacketID: " + packetID + "(composing)");
				}
				
				public void offlineNotification(String from, String packetID)
				{
					Debug.log("From: " + from + " PacketID: " + packetID + "(offline)");
				}
				
				public void cancelledNotification(String from, String packetID)
				{
					Debug.log("From: " + from + " PacketID: " + packetID + "(cancelled)");
				}
			});
			
		} 
		
		catch(Exception e) 
		{ 
			Debug.error(e); 
		}
	}
	
	/**
	 * Nothing is shown when the presence has no status text. Otherwise the text is added as an
	 * ACTION line to that nick's tab.
	 */
	private void showStatusInChat(String shortName, Presence presence)
	{
		String status = presence.getStatus();
		
		if(status == null)
		{
			return;
		}
		
		appendLine(lang.get("chat.action.setstatus", new String[] { status }), shortName, null, false, MessageStyle.ACTION);
	}
	
	/**
	 * Looks for the first tab whose title, with the marker stripped, equals senderName. If none
	 * matches, the line is dropped. The tab index and whether it is selected are captured now, but
	 * the change runs later on the event thread.
	 */
	public void appendLine(String message, final String senderName, String realName, final boolean isRoom, final MessageStyle messageType)
	{
		final String msg = ChatClientUtils.unencode(message);
		
		for(int i = 0; i < tabs.getTabCount(); i++)
		{
			final String title = tabs.getTitleAt(i);
			final int index = i;
			final boolean isCurrentTab = (tabs.getSelectedIndex() == i); 
			
			// A title such as "alice*" becomes "alice" so it can be compared with the sender's
			// nick.
			final String finalTitle = 
				title.contains(NEW_MSG_MARKER) ? 
				title.substring(0, title.length() - 1) : 
				title;
			
			if(finalTitle.equals(senderName))
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if(!isCurrentTab)
						{
							tabs.setTitleAt(index, finalTitle + NEW_MSG_MARKER);						
						} 						
						
						// The tab content is the wrapper panel built by openTab; its scroll pane
						// holds the XHTML panel that renders the conversation.
						Component[] components = ((JPanel) tabs.getComponentAt(index)).getComponents();
						
						for(Component c : components)
						{
							if(c instanceof JScrollPane)
							{
								JScrollPane scroller = (JScrollPane) c;
								
								XHTMLPanel area = (XHTMLPanel) scroller.getViewport().getView();
								
								// Action text is escaped with false and chat text with true; what
								// that flag changes is left to ChatClientUtils.
								if(messageType.equals(MessageStyle.ACTION))
								{									
									appendToDoc
									(
										senderName, 
										"<b><span style=\"color: #888888;\">" 
									    + ChatClientUtils.escapeHtmlFull(msg, false) 
									    + "</span></b>" 
									    + "<br/>"
									);
								}
								
								else
								{
									appendToDoc
									(
										senderName, 
										"<b><span style=\"color: #996633;\">(" + ChatClientUtils.now() + ") " + senderName + "</span></b>: " 
									    + ChatClientUtils.escapeHtmlFull(msg, true)
									    + "<br/>"
									);
								}
								
								// The whole accumulated conversation is rendered again on every
								// line and then scrolled to the bottom.
								area.setDocumentFromString(ChatClientUtils.wrapHTML(conversations.get(senderName)), "", new XhtmlNamespaceHandler());													
								UI.scrollPaneToBottom(scroller);
								
								break;
							}
						}
						
						// Notifications go out only for CHAT lines, and only through Growl on Mac
						// OS X; the Windows branch does nothing.
						if(messageType.equals(MessageStyle.CHAT))
						{
							if(Util.isMacOSX())
							{
								try
								{
									growl.sendNotification(GROWL_CATEGORY, senderName, msg);
								}
								
								catch(GrowlException ge)
								{
									Debug.error(ge);
								}
							}
							
							else if(Util.isWindows())
							{			
								if(floating)
								{	
								}
							} 
						}
					}
				});
				
				// Stops after the first matching tab, so at most one tab receives each line.
				return;
			}
		}		
	}
	
	/**
	 * Appends only for nicks that already have a conversation, so lines for nicks openTab never
	 * handled are dropped.
	 */
	public void appendToDoc(String senderName, String source)
	{
		if(conversations.containsKey(senderName))
		{
			conversations.put(senderName, conversations.get(senderName) + source);
		}
	}
	
	/**
	 * Runs on the event thread and waits when called from another thread, so the tab exists once
	 * this returns. If a tab for the nick exists already, it is only selected, and only when
	 * forceFocus is true.
	 */
	public void openTab(final String senderName, final boolean forceFocus)
	{	
		Runnable r = new Runnable()
		{
			public void run()
			{
				for(int i = 0; i < tabs.getTabCount(); i++)
				{
					String title = tabs.getTitleAt(i);
					
					if(title.contains(NEW_MSG_MARKER))
					{
						title = title.substring(0, title.length() - 1);
					}
					
					if(title.equals(senderName) || title.startsWith(HOSTNAME_PREFIX))
					{			
						if(forceFocus)
						{
							tabs.setSelectedIndex(i);
						}
						
						return;
					}
				}			
				
				// Shows the docked chat area so the new tab is visible; a floating frame is left
				// as it is.
				if(!floating)
				{
					swParent.setVisible(true);
				}
				
				Debug.log("Opening tab for: " + senderName);
				
				// Creating the entry is what lets appendToDoc and isTalkingTo treat this nick as
				// an open conversation.
				conversations.put(senderName, "");
				
				SourceListItem item = getItemForUser(senderName);
				
				if(item != null)
				{
					Debug.log("Setting Active Icon...");
					item.setIcon(Loader.loadIcon("res/talk/active.png"));
				}
				
				//add html panel, link listener
				
				final XHTMLPanel textArea = new XHTMLPanel();
				
				// Removes the panel's default link listeners so clicked links open in the external
				// browser through the listener below instead of inside the panel.
				if (Configuration.isTrue("xr.use.listeners", true)) 
				{
			        List listeners = textArea.getMouseTrackingListeners();
			        
			        for (Iterator i = listeners.iterator(); i.hasNext();) 
					{
			            FSMouseListener listener = (FSMouseListener) i.next();
			            
			            if (listener instanceof LinkListener) 
						{
			                textArea.removeMouseTrackingListener(listener);
			            }
			        }
			    }		       
			        
		        LinkListener listener = new LinkListener() 
				{
		            @Override
		            public void linkClicked(BasicPanel panel, String uri) 
					{
		        		Debug.log("Clicked on: " + uri);
		            	
						LaunchBrowser.openExternalURL(uri);
		            }
		        };
		        
		        textArea.addMouseTrackingListener(listener);
			         
				// A smoothing threshold of 0 antialiases text at every font size.
				textArea.getSharedContext().getTextRenderer().setSmoothingThreshold(0);				
				textArea.doDocumentLayout(textArea.getGraphics());			
				
				JScrollPane scroller = UI.createScrollPane(textArea);		
				scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);		
				scroller.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));					
				
				addScrollListener(textArea, scroller);
				
				final JTextArea input = new JTextArea(4, 10);
				input.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR.brighter()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));			
				input.setWrapStyleWord(true);
				input.setLineWrap(true);
		    	
				// Enter with non-blank text sends the message; Enter on blank text is not
				// consumed, so the area inserts a newline. When offline, the key is consumed but
				// the text stays for a later try.
				input.addKeyListener(new KeyAdapter()
				{	
					public void keyPressed(KeyEvent e)
					{
						if(e.getKeyCode() == KeyEvent.VK_ENTER && input.getText().trim().length() > 0)
						{
							e.consume();	
							
							if(!isConnected())
							{
								return;
							}
							
							// The message is escaped with false for sending and escaped again with
							// true for the local copy, which is shown in blue with the user's own
							// nick.
							String myMsg = input.getText();						
							myMsg = ChatClientUtils.escapeHtmlFull(myMsg, false);
							
							sendMessage(myMsg, senderName);
							myMsg = ChatClientUtils.escapeHtmlFull(input.getText(), true);
							
							input.setText("");
							input.setCaretPosition(0);
							
							String from = ChatClientUtils.extractNick(connection.getUser());
							
							appendToDoc
							(
								senderName, 
								"<b><span style=\"color: #336699;\">(" + ChatClientUtils.now() + ") " + from + "</span></b>: " + myMsg
								+ "<br/>"
							);
							
							// Adds a grey note when the recipient is known to be offline. For a
							// nick with no recorded status the unboxing throws, and the note is
							// skipped.
							try 
							{
								if(contactStatus.get(contacts.get(senderName)) == false)
								{
									
									appendToDoc
									(
										senderName, 
										"<span style=\"color: #999999;\">(" + senderName + " is currently offline)</span><br/><br/>"
									);									
								}
							} 
							
							catch(Exception ex) {}
									
							textArea.setDocumentFromString(ChatClientUtils.wrapHTML(conversations.get(senderName)), "", new XhtmlNamespaceHandler());
						}
					}				
				});
				
				// Bar above the input; only the send-file button is placed on it, pushed right by
				// the glue.
				PaintPanel formatBar = new PaintPanel();
				formatBar.setVertical(true);
				formatBar.setStartColor(Theme.BUTTON_BAR_START);
				formatBar.setEndColor(Theme.BUTTON_BAR_END);		
				formatBar.setBorder
				(
					BorderFactory.createCompoundBorder
					(
						BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), 
						BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR.brighter())
					)
				);
				
				formatBar.setPreferredSize(new Dimension(1, 40));
				formatBar.setLayout(new BoxLayout(formatBar, BoxLayout.X_AXIS));				
				
				final JButton sendFileButton = new JButton(lang.get("chat.action.transfer"));					
				sendFileButton.setIcon(Loader.loadIcon("res/talk/file.png"));
				sendFileButton.setIconTextGap(5);
				
				MacButtonFactory.makePreferencesTabBarButton(sendFileButton);				
				sendFileButton.setFont(Fonts.getToolbarFont());
				
				// The dialog is wrapped in the task manager's pre- and post-show calls.
				sendFileButton.addActionListener(new ActionListener()
				{			
					public void actionPerformed(ActionEvent e)
					{
						SW.get().getApp().getTaskManager().preShowDialog(false);
						new SendFileDialog(ChatClient.this, senderName);
						SW.get().getApp().getTaskManager().postShowDialog(false);
					}
				});
			
				final JButton insertLinkButton = new JButton(lang.get("chat.action.link"));			
				insertLinkButton.setEnabled(false);		
				
				insertLinkButton.setIcon(Loader.loadIcon("res/talk/share.png"));
				insertLinkButton.setIconTextGap(5);
				
				MacButtonFactory.makePreferencesTabBarButton(insertLinkButton);		
				insertLinkButton.setFont(Fonts.getToolbarFont());
				
				formatBar.add(Box.createHorizontalStrut(5));
				formatBar.add(Box.createHorizontalGlue());
				formatBar.add(sendFileButton);
				
				formatBar.add(Box.createHorizontalStrut(5));			
				
				JPanel inputWrapper = new JPanel(new BorderLayout());
				inputWrapper.setOpaque(false);
				
				inputWrapper.add(formatBar, BorderLayout.NORTH);
				inputWrapper.add(input, BorderLayout.CENTER);
				
				JPanel wrapper = new JPanel(new BorderLayout());
				wrapper.setOpaque(false);
				
				wrapper.add(scroller, BorderLayout.CENTER);
				wrapper.add(inputWrapper, BorderLayout.SOUTH);			
				
				// The tab title is the nick that appendLine matches on; ButtonTabComponent gives
				// the tab its own close button.
				tabs.add(senderName, wrapper);
				tabs.setSelectedComponent(wrapper);
				tabs.setTabComponentAt(tabs.indexOfTab(senderName), new ButtonTabComponent(tabs));				
				
				contactList.getComponent().repaint();				
				
				// Shows the contact's current status text as soon as the tab opens, if it has one.
				Presence p = connection.getRoster().getPresence(ChatClientUtils.toFullNick(senderName));
				
				if(p.getStatus() != null)
				{
					showStatusInChat(senderName, p);
				}
			}
		};
		
		// invokeAndWait must not be called on the event thread, so there the runnable runs
		// directly.
		if(!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			
			catch(Exception e)
			{
				Debug.error(e);				
			}
		}
		
		else
		{
			r.run(); 
		}
	}
	
	/**
	 * After each document load it scrolls to the bottom, posted to the event thread so the scroll
	 * bar's maximum already reflects the new layout.
	 */
	private void addScrollListener(XHTMLPanel panel, final JScrollPane scroller)
	{
		panel.addDocumentListener(new DocumentListener() 
		{
		
			public void documentLoaded() 
			{		
				SwingUtilities.invokeLater(new Runnable()
				{	
					public void run()
					{			
						BoundedRangeModel m = scroller.getVerticalScrollBar().getModel(); 			
						m.setValue(m.getMaximum());
					}
				});
			}
			
			public void documentStarted() 
			{						
			}
			
			public void onLayoutException(Throwable t) 
			{
			}
			
			public void onRenderException(Throwable t) 
			{
			}		
		});
	}
	
	/**
	 * Creates a new chat to the full address on every call; its listener does nothing, because
	 * replies arrive through the packet listener. A send failure is only logged.
	 */
	public void sendMessage(String msg, String recipient) 
	{
		ChatManager chatmanager = connection.getChatManager();
		
		Chat newChat = chatmanager.createChat
		(
			ChatClientUtils.toFullNick(recipient), 

			new MessageListener()
			{			
				public void processMessage(Chat chat, Message message) 
				{					
				}
			}
		);

		try
		{			
			newChat.sendMessage(msg);
		}
		
		catch(XMPPException e)
		{			
			Debug.log("Could not send message: " + msg);
		}	
	}	
	
	/**
	 * Reads the roster entries on the calling thread and clears the maps at once. Item removal is
	 * queued on the event thread, and the re-add task is queued after it, so the two run in that
	 * order. Entries with a null type are left out.
	 */
	public void rebuildContactList()
	{
		Debug.log("Refreshing friends list");
		
		Roster roster = connection.getRoster();
		
		Collection<RosterEntry> entries = roster.getEntries();
		
		SwingUtilities.invokeLater(new Runnable()
		{			
			public void run()
			{
				List<SourceListCategory> categories = listModel.getCategories();
				
				for(int i = 0; i < categories.size(); i++)
				{
					SourceListCategory c = categories.get(i);
					
					if(c != rooms)
					{
						List<SourceListItem> items = c.getItems();

						// Iterates backwards so removing an item does not shift the ones still to
						// visit.
						for(int j = items.size() - 1; j >= 0; j--)
						{
							SourceListItem item = items.get(j);
							
							listModel.removeItemFromCategory(item, c);
						}
					}
				}
			}	
		});
		
		contactItems.clear();
		contactStatus.clear();
		contacts.clear();
		
		final ArrayList<RosterEntry> online = new ArrayList<RosterEntry>();
		final ArrayList<RosterEntry> offline = new ArrayList<RosterEntry>();
		
		for(final RosterEntry entry : entries)
		{ 				
			Presence p = connection.getRoster().getPresence(entry.getUser());			
			contacts.put(ChatClientUtils.extractNick(entry.getUser()), entry);
			
			if(entry.getType() != null)
			{
				// An entry of subscription type from means the contact follows this user but not
				// the reverse; creating the entry in a background worker sends the matching
				// request.
				if (entry.getType().equals(RosterPacket.ItemType.from)) 
				{
					Debug.log(entry.getUser() + " wants to be your friend.");
					
					new SwingWorker() 
				    {  
				        public String doInBackground()
				        {
				        	try
				        	{				        		
								connection.getRoster().createEntry(entry.getUser(), entry.getUser(), null);
				        	}
				        	
				        	catch(Exception e)
				        	{
				        		Debug.error(e);
				        	}
							
							return "";
				        }			        
				        
				    }.execute();
				}
				
				// Only presence type available counts as online; every other type goes to offline.
				if(p.getType().equals(Presence.Type.available))
				{
					online.add(entry);
				}
				
				else
				{	
					offline.add(entry);
				}
			}
		}
		
		// Adds online entries first and then offline ones through addToCategory, which keeps each
		// category sorted and returns null for a duplicate nick, so duplicates get no contactItems
		// entry.
		SwingUtilities.invokeLater(new Runnable()
		{			
			public void run()
			{	
				for(RosterEntry entry : online)
				{
					contactStatus.put(entry, true);
					
					SourceListItem item = addToCategory(entry, true);
					
					if(item != null)
					{
						contactItems.put(ChatClientUtils.extractNick(entry.getUser()), item);
					}
				}
				
				for(RosterEntry entry : offline)
				{				
					contactStatus.put(entry, false);
					
					SourceListItem item = addToCategory(entry, false);
					
					if(item != null)
					{
						contactItems.put(ChatClientUtils.extractNick(entry.getUser()), item);
					}
				}	
				
				refreshCounts();
				
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Loads the icon from res/talk with the given base name, so "status-away" becomes
	 * res/talk/status-away.png.
	 */
	public SourceListItem createItem(String url, String name)
	{
		Icon projectIcon = Loader.loadIcon("res/talk/" + url + ".png");
		
		return new SourceListItem(name, projectIcon);
	}
	
	public void refreshContactList(Presence p) throws Exception
	{
		refreshContactList(p, false);
	}
	
	/**
	 * Ignores presences from nicks that are not in contacts. It records the mode text (or "online"
	 * when there is none) and the online flag, then on the event thread either adds a missing
	 * item, removes it when removed is true, or moves it to the right category with a fresh icon.
	 */
	public void refreshContactList(Presence p, final boolean removed) throws Exception
	{
		final RosterEntry entry = contacts.get(ChatClientUtils.extractNick(p.getFrom()));
		
		if(entry == null)
		{
			return;
		}
		
		final String shortName = ChatClientUtils.extractNick(p.getFrom());
		final boolean online = p.getType().equals(Presence.Type.available);		
		
		if(p.getMode() != null)
		{
			contactFullStatus.put(entry, p.getMode().toString());
		}
		
		else
		{
			contactFullStatus.put(entry, "online");
		}		
		
		if(online)
		{
			contactStatus.put(entry, true);
		}
		
		else
		{
			contactStatus.put(entry, false);
		}
		
		SwingUtilities.invokeLater(new Runnable()
		{			
			public void run()
			{				
				// A nick without a list item is added once here, and the method stops; the removed
				// flag is not checked on this path.
				if(!contactItems.containsKey(shortName))
				{
					contacts.put(shortName, entry);
					
					SourceListItem item = addToCategory(entry, online);				
					contactItems.put(shortName, item);
					
					refreshCounts();
					
					revalidate();
					repaint();
					
					return;
				}
				
				if(removed)
				{
					SourceListItem item = contactItems.get(shortName);
					
					if(item != null)
					{								
						removeItemFromContactList(shortName);
					}
				}					
				
				else			
				{	
					SourceListItem item = contactItems.get(shortName);
					
					if(item != null)
					{								
						// Removing from both categories and adding again moves the item when the
						// contact went online or offline, and picks up the new icon from
						// selectStatusIcon.
						removeItemFromContactList(shortName);
						item = addToCategory(entry, online);
					}
				}		
				
				refreshCounts();
				
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * Rewrites both category headers with their item counts; with 3 online items the online header
	 * gets "3".
	 */
	private void refreshCounts()
	{
		online.setText(lang.get("chat.list.online2", new String[] { "" + online.getItemCount() }));
		offline.setText(lang.get("chat.list.offline2", new String[] { "" + offline.getItemCount() }));		
	}
	
	/**
	 * Linear search by displayed text across every category except rooms; returns null when no
	 * item shows that nick.
	 */
	private SourceListItem getItemForUser(String shortName)
	{
		for(SourceListCategory c :  listModel.getCategories())
		{
			if(c != rooms)
			{
				for(SourceListItem i :  c.getItems())
				{									
					if(i.getText().equals(shortName))
					{				
						return i;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True when a conversation entry exists for the entry's short nick, which makes its icon show
	 * as active.
	 */
	private boolean isTalkingTo(RosterEntry entry)
	{		
		String shortName = ChatClientUtils.extractNick(entry.getUser());	
		return conversations.containsKey(shortName);
	}
	
	private boolean isTalkingTo(String shortName)
	{		
		return conversations.containsKey(shortName);
	}

	/**
	 * Keeps the category in case-insensitive alphabetical order. For example, inserting "bob" into
	 * [alice, Carol] stops at Carol and goes to index 1. An exact duplicate returns null and adds
	 * nothing, and a name after all others is appended at the end.
	 */
	private SourceListItem addToCategory(RosterEntry entry, boolean online)
	{
		SourceListCategory cat = online ? this.online : offline;
		
		String shortName = ChatClientUtils.extractNick(entry.getUser());
		
		int i;
		
		List<SourceListItem> items = cat.getItems();
		
		for(i = 0; i < items.size(); i++)
		{		
			SourceListItem sli = items.get(i);			
			String other = sli.getText();
			
			if(other.equals(shortName))
			{
				return null;
			}
			
			if(shortName.compareToIgnoreCase(other) < 0)
			{
				SourceListItem item;
				
				listModel.addItemToCategory
				(
					item = createItem(selectStatusIcon(entry, online), ChatClientUtils.extractNick(entry.getUser())), 
					cat, 
					i
				);
				
				return item;
			}
		}
		
		SourceListItem item;
		
		listModel.addItemToCategory
		(
			item = createItem(selectStatusIcon(entry, online), ChatClientUtils.extractNick(entry.getUser())), 
			cat, 
			i
		);
		
		return item;
	}
	
	/**
	 * An open conversation wins over presence, then offline. Online modes map available, away and
	 * dnd to their icons, and any other mode, or no recorded mode, falls back to online.
	 */
	private String selectStatusIcon(RosterEntry entry, boolean online)
	{
		if(isTalkingTo(entry))
		{
			return "active";
		}

		else if(!online)
		{
			return "offline";
		}
		
		else
		{
			if(contactFullStatus.containsKey(entry))
			{
				if(contactFullStatus.get(entry).equals("available"))
				{
					return "online";
				}
				
				else if(contactFullStatus.get(entry).equals("away"))
				{
					return "status-away";
				}
				
				else if(contactFullStatus.get(entry).equals("dnd"))
				{
					return "status-busy";
				}
			}
					
			return "online";
		}
	}
	
	/**
	 * Removes the first match from each category; the break leaves the loop right after the
	 * removal, so the loop never continues over a list it just changed.
	 */
	private void removeItemFromContactList(String shortName)
	{
		for(SourceListItem i : online.getItems())
		{
			if(i.getText().equals(shortName))
			{				
				listModel.removeItemFromCategory(i, online);
				break;
			}
		}
		
		for(SourceListItem i : offline.getItems())
		{
			if(i.getText().equals(shortName))
			{				
				listModel.removeItemFromCategory(i, offline);
				break;
			}
		}		
	}

	public void sourceListCategoryClicked(SourceListCategory category, com.explodingpixels.macwidgets.SourceListClickListener.Button button, int clickCount)
	{
	}

	/**
	 * Only a double left click acts. A nick with no roster entry, such as the central room, opens
	 * the chat web page; otherwise the contact's tab is opened and focused.
	 */
	public void sourceListItemClicked(SourceListItem item, com.explodingpixels.macwidgets.SourceListClickListener.Button button, int clickCount)
	{
		if(clickCount == 2 && button.equals(Button.LEFT))
		{
			RosterEntry entry = contacts.get(item.getText());
			
			if(entry == null)
			{
				SW.get().getApp().showWebpage(Session.instance().getBaseUrl() + "chat/");
			}
			
			else
			{
				openTab(ChatClientUtils.extractNick(entry.getUser()), true);
			}
		}
	}

	/**
	 * Any selection enables remove friend; the menu handlers disable it again only when nothing is
	 * selected.
	 */
	public void sourceListItemSelected(SourceListItem item)
	{		
		removeFriend.setEnabled(true);
	}
	
	public XMPPConnection getConnection()
	{
		return connection;
	}
	
	/**
	 * Asks which contact should receive the file; a cancelled choice (null) sends nothing.
	 */
	public void sendFileToFriend(File f, TransferType type)
	{
		String choice = new ChooseContactDialog(this).getChosen();
		
		if(choice != null)
		{
			SendFileDialog.sendFile(f, choice, this);
		}
	}	
	
	/**
	 * Panels waiting to appear in the viewport, with the head shown. With 100 panels queued, add
	 * throws IllegalStateException.
	 */
	private ArrayBlockingQueue<JPanel> inlinePanels = new ArrayBlockingQueue<JPanel>(100);
	
	/**
	 * Only a panel arriving at an empty queue is shown at once; later panels wait until
	 * hideInlinePanel reaches them.
	 */
	public void showInlinePanel(JPanel p)
	{	
		if(inlinePanels.isEmpty())
		{	
			viewport.removeAll();		
			viewport.add(p, BorderLayout.CENTER);				
			viewport.revalidate();
			viewport.repaint();
		}
		
		inlinePanels.add(p);
	}
	
	/**
	 * Must be called only while a panel is showing, since poll returns null on an empty queue. The
	 * head is hidden and the next one shown; when none is left, the hidden panel stays in the
	 * viewport but invisible.
	 */
	public void hideInlinePanel()
	{
		JPanel p = inlinePanels.poll();
		p.setVisible(false);
		
		if(!inlinePanels.isEmpty())
		{
			viewport.removeAll();
			viewport.add(inlinePanels.peek(), BorderLayout.CENTER);
			viewport.revalidate();
			viewport.repaint();
		}
	}
}
