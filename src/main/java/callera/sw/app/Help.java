/*
 * Shows the application's HTML help pages in a side panel built around an XHTMLPanel, with back
 * and forward history, Prev/Next stepping through ordered per-directory page lists, a home button
 * and a button that moves the panel into its own frame and back. Links, home and Prev/Next go
 * through startNewPage, which drops forward entries, pushes an entry onto browsingHistory and
 * advances historyIndex. Back and forward only move historyIndex and reload through loadPage. A
 * custom link listener opens images, external links and SWF content itself and records ordinary
 * page links in the history. refreshButtons must run after each change of historyIndex, since it
 * re-derives button states and the page-list position from the current entry.
 */
package callera.sw.app;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

import callera.sw.Analytics;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.chat.ChatClient;
import callera.sw.app.tasks.GenerateSWFTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.LaunchBrowser;

public class Help extends JPanel
{	
	/**
	 * Preferred width of the docked panel, also used as the width of the floating frame and to
	 * place that frame against the right edge of the main window.
	 */
	public static final int WIDTH = 400;
	private static LanguagePack lang = LanguagePack.get();
	
	private JTextField field;
	private XHTMLPanel panel;
	
	/**
	 * Directory prefix, relative to the working directory, under which page files and
	 * per-directory "index" files are read; history entries are stored relative to it.
	 */
	public static String BASE = "help/help/en/html/main/";
	/**
	 * Pages visited, oldest first, as paths relative to BASE; entries after historyIndex are the
	 * forward history and are dropped when a new page is started.
	 */
	private ArrayList<String> browsingHistory;
	/**
	 * Position of the current page in browsingHistory, or -1 before the first page; the link
	 * listener, Prev/Next and isTutorialPage read the entry at this index and so need at least one
	 * page loaded.
	 */
	private int historyIndex;
	
	private GroupButton back;
	private GroupButton forward;
	private GroupButton next;
	private GroupButton prev;
	
	/**
	 * The frame holding this panel while floating; set back to null when the panel returns to
	 * swParent.
	 */
	private JFrame dialog;
	private GroupButton tearOff;
	/**
	 * True while the panel lives in dialog; toggleVisible, isShowing and the close button choose
	 * between dialog and swParent by this flag.
	 */
	private boolean floating = false;
	
	/**
	 * Host the help panel is docked into; it is hidden while the panel floats, and the panel is
	 * re-added at its BorderLayout.CENTER on return.
	 */
	private JPanel swParent;
	
	private JComboBox history;
	/**
	 * Refilled by refreshButtons with every history entry, newest first.
	 */
	private DefaultComboBoxModel model;
	
	/**
	 * Ordered page lists keyed by directory as returned by extractDir, e.g. "cc/" or "" for the
	 * root; each entry already carries that prefix so it compares directly with history entries.
	 * Only directories whose index file exists get a key.
	 */
	private Map<String, ArrayList<String>> allIndices;
	
	/**
	 * Builds the bars and content area, replaces the renderer's link handling and finally loads
	 * index.html. The bars must be created before that first load, because starting a page calls
	 * refreshButtons, which uses the back, forward, prev and next buttons.
	 */
	public Help(JPanel swParent)
	{		
		this.swParent = swParent;
		
		browsingHistory = new ArrayList<String>();
		allIndices = new HashMap<String, ArrayList<String>>();
		// The first startNewPage moves this to 0.
		historyIndex = -1;
		
		//--------Construct main panel
		
		this.setPreferredSize(new Dimension(WIDTH, 1));
		this.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		this.setLayout(new BorderLayout());
		this.setBackground(Theme.APP_COLOR);
		
		panel = new XHTMLPanel();
		panel.getSharedContext().getTextRenderer().setSmoothingThreshold(0); //AntiAlias text
		
		SharedContext rc = panel.getSharedContext();
		
        try
        {			            
    		// Pages can use the font family "CalleraFont", mapped here to the bundled TrueType
    		// file; if it can't be loaded the error is only logged and the panel is still built.
    		rc.setFontMapping("CalleraFont", Font.createFont(Font.TRUETYPE_FONT, Help.class.getResourceAsStream("/res/fonts/nevis.ttf")));
        }
        catch(Exception ex)
        {
        	Debug.error(ex);
        }
		
		JScrollPane scroll = UI.createScrollPane(panel);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setOpaque(false);
		
		//--------------------------------------------------------------------------------------------------------------
		
		history = new JComboBox();
		model = new DefaultComboBoxModel();
		history.setModel(model);
		
		history.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{				
            	history.getSelectedItem();
            	
            	if(e.getStateChange() == ItemEvent.SELECTED)
            	{
            	}
			}
		});

		//--------------------------------------------------------------------------------------------------------------
		
		wrapper.add(scroll, BorderLayout.CENTER);
		
		add(createTopBar(), BorderLayout.NORTH);
		add(wrapper, BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
		
    	//Get rid of the default link listener
		if (Configuration.isTrue("xr.use.listeners", true) == true)
    	{		
			// Drops every LinkListener the renderer installed, so the listener added below is the
			// only one reacting to clicks.
			List l = panel.getMouseTrackingListeners();
			Iterator i = l.iterator();
			FSMouseListener listener;
			
			while(i.hasNext())
			{
				listener = (FSMouseListener) i.next();
				
				if (listener instanceof LinkListener)
					panel.removeMouseTrackingListener(listener);
			}
		}
		
		panel.addMouseTrackingListener(new LinkListener()
		{
			public void linkClicked(BasicPanel panel, String uri)
			{
				Debug.log("Clicked on: " + uri);
				
				String base = browsingHistory.get(historyIndex);
				
				// For "a/b/c.html" the split gives three segments and the last is cut off, leaving
				// "a/b/"; "cc/intro.html" has two segments and leaves "cc" with no slash; a name
				// without "/" leaves "".
				if(base.contains("/"))
				{
					String[] segments = base.split("/");
					
					if(segments.length > 2)
					{
						base = base.substring(0, base.length() - segments[segments.length - 1].length());
					}
					else
					{
						base = base.split("/")[0];
					}
				}
				else
				{
					base = "";
				}
				
				Debug.log("Base URL: " + base);
				
				if(uri.startsWith("img://"))
				{
					try
					{
						uri = uri.substring("img://".length());
						
						// The image is first looked up as a class-path resource under the bundled
						// help tree; if absent, the same relative path is fetched from the remote
						// docs location.
						String fileLoc = "help/help/en/html/main/" + base + "/" + uri;
						
						URL u = Thread.currentThread().getContextClassLoader().getResource(fileLoc);
						
						String url = "http://static.docs.example/swHelp/en/html/main/" + base + "/" + uri;

						// Missing locally: the download runs on the task manager with the progress
						// indicator shown, and done hides it again whether or not the image
						// arrived.
						if(u == null)
						{
							SW.get().getApp().getTaskManager().showProgress();
							SW.get().getApp().getTaskManager().run(new CalleraWorker(){
								// Fallback 20x20 size, kept when the image's width and height
								// can't be read.
								int w = 20;
								int h = 20;
								ImageIcon img = null;

								public Integer doInBackground() {
									try
									{
										img = new ImageIcon(new URL(url));
	
										// Images must be loaded before using any of its properties to
										// ensure it won't have any strange values returned.
										w = img.getImage().getWidth(null);
										h = img.getImage().getHeight(null);
									} catch(Exception e) {
									}
									return 0;
								}

								// An img whose construction threw stays null and produces the
								// error dialog; otherwise the dialog gets 10 extra pixels of
								// height, as in the local branch.
								public void done(boolean status) {
									SW.get().getApp().getTaskManager().hideProgress();
									if(img != null)
									{
										new ImageHelpDialog("---", img, w, h + 10);
									}
									else
									{
										new MessageDialog("Error",  "Could not load image.", "");
									}
								}    
							});
						}
						else
						{
							// Local case: the image is opened only to read its size, and the
							// dialog is given the path relative to the help tree.
							Image i = new ImageIcon(fileLoc).getImage();
							int w = i.getWidth(null);
							int h = i.getHeight(null);
							
							new ImageHelpDialog("---", base + "/" + uri, w, h + 10);
						}
					}
					catch(Exception e) {}
					
					// Reached even when loading failed, so image links never add a history entry.
					return;
				}
				else if(uri.startsWith("link://"))
				{
					uri = uri.substring("link://".length());
					LaunchBrowser.openExternalURL(uri);
					return;
				}
				else if(uri.startsWith("swf://"))
				{
					uri = uri.substring("swf://".length());
					GenerateSWFTask.runSWF(uri);
					return;
				}
				else if(uri.startsWith("#"))
				{
					// Anchors stay within the current document, so they are not recorded in the
					// history.
					super.linkClicked(panel, uri);
					return;
				}

				// base only contains "/" in the three-or-more-segment case, e.g. "a/b/" + "d.html"
				// gives "a/b/d.html"; otherwise the bare uri goes to startNewPage, which adds the
				// first directory of the current entry itself.
				if(base.contains("/"))
				{
					startNewPage(base + uri);
				}
				else
				{
					startNewPage(uri);
				}
				
				// The history entry was recorded above; loading the linked document is left to the
				// inherited LinkListener handling, and an exception from it is only logged.
				try
				{
					super.linkClicked(panel, uri);
				}
				catch(Exception ex)
				{
					Debug.log("Clicked on link.");
				}
			}
		});
		
		// Pushes the first history entry, after which historyIndex is 0.
		loadPage("index.html", true);
	}
	
	/**
	 * Returns everything up to and including the last "/", or "" when there is none. Example:
	 * "cc/intro.html" splits into ["cc", "intro.html"], and cutting the 10-character last part
	 * from 13 characters leaves "cc/".
	 */
	public String extractDir(String url)
	{
		String[] parts = url.split("/");
		String toReturn = url.substring(0, url.length() - (parts[parts.length - 1].length()));
		return (toReturn == null || toReturn.length() == 0) ? "" : toReturn;
	}
	
	/**
	 * Reads the ordered page list for url's directory from the plain-text file "index" there, one
	 * page name per line, at most once per directory. Each trimmed line gets the directory prefix,
	 * so "intro.html" in "cc/" becomes "cc/intro.html", matching history entries. A directory
	 * without the file gets no key and is checked again on the next call; an IOException is logged
	 * and the lines read so far are still stored.
	 */
	public void loadHelpIndex(String url)
	{
		String dir = extractDir(url);
		
		if(allIndices.containsKey(dir))
		{
			return;
		}
		
		File f = new File(BASE + dir + "index");
		Debug.log("Loading: " + f);
		Debug.log("Exists: " + f.exists());
		
		if(f.exists())
		{			
			ArrayList<String> list = new ArrayList<String>();
			
			try
			{
    			BufferedReader in = new BufferedReader(new FileReader(f));
    			String str;
    			
    			while ((str = in.readLine()) != null)
    			{
    				list.add(dir + str.trim());
    			}
    			
    			in.close();
			}
			catch(IOException e)
			{
				Debug.error(e);
			}
			
			allIndices.put(dir, list);
		}
	}
	
	/**
	 * Reads BASE + loc and hands its text to the renderer with the file's URL as base, so relative
	 * resources in the page resolve against its directory. newPage pushes loc onto the history
	 * first; back and forward pass false because they only move historyIndex. A null loc or the
	 * text "null" is ignored; read and parse errors are only logged.
	 */
	public void loadPage(String loc, boolean newPage)
	{
		if(loc == null || loc.equalsIgnoreCase("null"))
		{
			return;
		}
		
		if(newPage)
		{
			startNewPage(loc);
		}
		
		try
		{
			String xml = new String(FileUtil.readFile(new File(BASE + loc)));
			panel.setDocumentFromString(xml, new File(BASE + loc).toURL().toString(), new XhtmlNamespaceHandler());
		}
		catch(Exception x)
		{
			Debug.error(x);
		}
	}
	
	/**
	 * Turns loc into a history entry, drops forward entries, makes the new entry current and
	 * refreshes the buttons. A loc without "/" inherits the first directory of the current entry:
	 * from "cc/index.html", "intro.html" becomes "cc/intro.html". A loc with "/" starting with
	 * ".." loses its first three characters and gets no prefix, so "../index.html" becomes
	 * "index.html"; anything else is stored as given.
	 */
	private void startNewPage(String loc)
	{
		String base = loc;
		
		if(historyIndex > -1 && !base.contains("/"))
		{
			base = browsingHistory.get(historyIndex);

			if(base.contains("/"))
			{
				base = base.split("/")[0] + "/";
			}
			else
			{
				base = "";
			}
		}
		else if(historyIndex > -1 & base.startsWith(".."))
		{
			Debug.log("Contains ../");
			base = "";
			loc = loc.substring("../".length());
		}
		else
		{
			base = "";
		}
				
		// The index is looked up from loc itself, before the prefix chosen above is added.
		loadHelpIndex(loc);
		
		// With [a, b, c] and historyIndex 0, c and b are removed, then the new entry is appended
		// as index 1.
		while(historyIndex < browsingHistory.size() - 1)
		{
			browsingHistory.remove(browsingHistory.size() - 1);
		}
		
		historyIndex++;
		browsingHistory.add(base + loc);
		
		refreshButtons();
	}
	
	/**
	 * Builds the command bar: back, forward and home buttons, the button moving the panel between
	 * swParent and its own frame, and a close button pushed to the right by glue.
	 */
	public JComponent createTopBar()
	{
		PaintPanel topBar = new PaintPanel();
		topBar.setVertical(true);
		topBar.setStartColor(Theme.COMMAND_BAR_START);
		topBar.setEndColor(Theme.COMMAND_BAR_END);
		topBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		topBar.setPreferredSize(new Dimension(1,35));
		topBar.setLayout(new BoxLayout(topBar, BoxLayout.X_AXIS));

		//--------------------------------------------------------------------------------------------------------------
		
		back = new GroupButton(1);
		back.disableEtching();

		// Shared fixed size for the icon buttons; reassigned to 30x30 for the close button further
		// down.
		Dimension d = new Dimension(30, 23);
		back.setIcon(Loader.loadPunchIcon("res/common/left_arrow2.png"));
		back.setTargetHeight(23);
		back.setMargin(new Insets(0, 0, 0, 0));
		back.setMinimumSize(d);
		back.setPreferredSize(d);
		back.setMaximumSize(d);
		
		// Guarded by canGoBack, since goBack does no bounds check.
		back.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(canGoBack())
				{
					goBack();
				}
			}
		});
		
		forward = new GroupButton(3);
		forward.disableEtching();

		forward.setIcon(Loader.loadPunchIcon("res/common/right_arrow2.png"));
		forward.setTargetHeight(2);
		forward.setMargin(new Insets(0, 0, 0, 0));
		forward.setMinimumSize(d);
		forward.setPreferredSize(d);
		forward.setMaximumSize(d);
		
		forward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(canGoForward())
				{
					goForward();
				}
			}
		});
		
		topBar.add(Box.createHorizontalStrut(10));
		topBar.add(back);
		topBar.add(forward);
		
		GroupButton home = new GroupButton(0);
		home.disableEtching();

		home.setIcon(Loader.loadPunchIcon("res/common/home.png"));
		home.setTargetHeight(23);
		home.setMargin(new Insets(0, 0, 0, 0));
		home.setMinimumSize(d);
		home.setPreferredSize(d);
		home.setMaximumSize(d);
		
		home.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The leading slash stays in the stored entry, since startNewPage gives such a loc
				// no prefix, and extractDir then yields "/" for it.
				loadPage("/index.html", true);
				refreshButtons();
			}
		});
		
		topBar.add(Box.createHorizontalStrut(10));
		topBar.add(home);
		
		//------------------------------------------------------------------------------
		
		tearOff = new GroupButton(0);
		tearOff.disableEtching();

		tearOff.setToolTipText(lang.get("chat.list.pop"));
		tearOff.setIcon(Loader.loadPunchIcon("res/common/pop-out.png"));
		tearOff.setTargetHeight(23);
		tearOff.setMargin(new Insets(0, 0, 0, 0));
		tearOff.setMinimumSize(d);
		tearOff.setPreferredSize(d);
		tearOff.setMaximumSize(d);
		
		tearOff.addActionListener(new ActionListener()
		{
			// Reverses the pop-out: restores icon and tooltip, disposes the frame and re-adds this
			// panel to swParent. Also runs when the frame is closed from its window decoration, so
			// floating and dialog are reset on either path.
			private void returnToWindow()
			{
				tearOff.setToolTipText(lang.get("chat.list.pop"));
				tearOff.setIcon(Loader.loadPunchIcon("res/common/pop-out.png"));
				
				dialog.remove(Help.this);
				dialog.setVisible(false);
				dialog.dispose();
				dialog = null;
				
				swParent.setVisible(true);
				swParent.add(Help.this, BorderLayout.CENTER);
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
					// Pop-out: the panel leaves swParent, which is hidden, and becomes the content
					// pane of a new frame sized to the main window's height.
					tearOff.setToolTipText(lang.get("chat.list.return"));
					tearOff.setIcon(Loader.loadPunchIcon("res/common/pop-in.png"));
			
					swParent.setVisible(false);
					swParent.remove(Help.this);
					swParent.revalidate();
					
					dialog = new JFrame(lang.get("sb.help.toggle"));
			
					// Window.setIconImages exists only from Java 1.6, so older runtimes get the
					// single-icon call.
					if(Util.isJava16orNewer())
					{
						ArrayList<Image> icons = new ArrayList<Image>();
						icons.add(Loader.loadIcon("res/toolbar/help.png").getImage());
						dialog.setIconImages(icons);
					}
					else
					{
						dialog.setIconImage(Loader.loadIcon("res/toolbar/help.png").getImage());	
					}
					
					dialog.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							returnToWindow();
						}
					});
					
					dialog.setContentPane(Help.this);
					dialog.pack();
					dialog.setSize(WIDTH, SW.get().getHeight());
					// x is the main window's left edge plus its width minus WIDTH, so the frame's
					// right edge lines up with the main window's.
					dialog.setLocation(SW.get().getLocationOnScreen().x + SW.get().getWidth() - WIDTH, SW.get().getLocationOnScreen().y);
					
					dialog.setVisible(true);
					floating = true;
				}
			}
		});
		
		topBar.add(Box.createHorizontalStrut(10));
		topBar.add(tearOff);
		
		//------------------------------------------------------------------------------
		
		topBar.add(Box.createHorizontalGlue());

		JButton closeButton = new JButton();
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setRolloverEnabled(true);     
		closeButton.setIcon(ChatClient.CLOSE_ICON); 
		closeButton.setRolloverIcon(ChatClient.CLOSE_HOVER_ICON);
		closeButton.setMargin(new Insets(4, 0, 0, 0));
		
		d = new Dimension(30, 30);
		closeButton.setMinimumSize(d);
		closeButton.setPreferredSize(d);
		closeButton.setMaximumSize(d);

		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{				
				// Hides whichever host is active: the frame while floating, otherwise the docked
				// panel through the application's help toggle.
				if(floating)
					dialog.hide();
				else
					SW.get().toggleHelp();
			}
		});
		
		//------------------------------------------------------------------------------

		field = new JTextField(5);
		field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		field.setBackground(Theme.TEXT_COLOR);
		field.setOpaque(false);
		field.setForeground(Color.black);
		
		// Paints a white rounded background behind the field and draws the search icon inside the
		// 25-pixel left inset set by its border.
		RoundedPanel roundedPanel = new RoundedPanel(0)
		{
			ImageIcon icon = Loader.loadIcon("res/common/search.png");

			public void paintComponent(Graphics g)
			{
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					
				g.setColor(this.getBackground());				
				g.fillRoundRect(0,0,this.getSize().width, this.getSize().height, 25, 25);
				
				super.paintComponent(g);
				
				g.drawImage(icon.getImage(), 6, 5, null);
								
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
		};
		
		roundedPanel.setMaximumSize(new Dimension(150, 23));
		roundedPanel.setPreferredSize(new Dimension(150, 23));
		roundedPanel.setBackground(Color.WHITE);
		roundedPanel.setLayout(new BorderLayout());
		roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 12));
		roundedPanel.add(field, BorderLayout.CENTER);
		
		//------------------------------------------------------------------------------

		topBar.add(closeButton);
		
		return topBar;
	}
	
	/**
	 * Flips visibility of the active host; the panel itself stays inside it.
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
	 * Overrides Component.isShowing and reports the visibility flag of the active host rather than
	 * the on-screen state of this panel.
	 */
	public boolean isShowing()
	{
		return floating ? dialog.isVisible() : swParent.isVisible();
	}

	/**
	 * Builds the Prev/Next bar; dragging this bar moves the main application window through
	 * WindowDragger.
	 */
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1,0,0,0,Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1,0,0,0,Theme.TEXT_COLOR)
		));
		bottomBar.setPreferredSize(new Dimension(1,35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		new WindowDragger(SW.get(), bottomBar);

		//--------------------------------------------------------------------------------------------------------------
		
		prev = new GroupButton(4);
		prev.setText(lang.get("help.gui.prev"));
		prev.setIcon(Loader.loadPunchIcon("res/common/left.png"));
		prev.setIconTextGap(6);
		
		prev.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Finds the current entry's position in its directory's page list by linear search
				// and opens the entry before it. With [cc/a.html, cc/b.html, cc/c.html] and
				// current cc/b.html, the index is 1 and cc/a.html opens. refreshButtons enables
				// this button only for an index above 0.
				String url = browsingHistory.get(historyIndex);
				String dir = extractDir(url);
				
				ArrayList<String> list = allIndices.get(dir);
				
				int index = 0;
				
				for(String s : list)
				{
					if(s.equals(url))
					{
						break;
					}
					
					index++;
				}
				
				loadPage(list.get(index - 1), true);
				refreshButtons();
			}
		});
		
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(prev);
		
		next = new GroupButton(4);
		next.setText(lang.get("help.gui.next"));
		next.setHorizontalTextPosition(SwingConstants.LEFT);
		next.setIcon(Loader.loadPunchIcon("res/common/right.png"));
		next.setIconTextGap(6);
		
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same search as Prev, then opens the following entry; refreshButtons enables Next
				// only while the index is below the last position.
				String url = browsingHistory.get(historyIndex);
				String dir = extractDir(url);
				
				ArrayList<String> list = allIndices.get(dir);
				
				int index = 0;
				
				for(String s : list)
				{
					if(s.equals(url))
					{
						break;
					}
					
					index++;
				}
				
				loadPage(list.get(index + 1), true);
				refreshButtons();
			}
		});
		
		bottomBar.add(Box.createHorizontalGlue());
		bottomBar.add(next);
		bottomBar.add(Box.createHorizontalStrut(10));
		
		return bottomBar;
	}
	
	/**
	 * Re-derives navigation state from browsingHistory and historyIndex: back and forward
	 * enablement, whether Prev/Next are shown (only when the current directory has a page list),
	 * their enablement from the current position, and the history model. Through isTutorialPage it
	 * also triggers the one-time crash-course tracking.
	 */
	public void refreshButtons()
	{
		back.setEnabled(canGoBack());
		forward.setEnabled(canGoForward());
		
		boolean itp = isTutorialPage();
		
		prev.setVisible(itp);
		next.setVisible(itp);
		
		if(itp)
		{
			String url = browsingHistory.get(historyIndex);
			String dir = extractDir(url);
			ArrayList<String> list = allIndices.get(dir);
			
			// Same linear search as the Prev/Next handlers; an entry not found leaves index at
			// list.size(), which enables Prev and disables Next.
			int index = 0;
			
			for(String s : list)
			{
				if(s.equals(url))
				{
					break;
				}
				
				index++;
			}
			
			Debug.log(index);
			
			prev.setEnabled(index > 0);
			next.setEnabled(index < list.size() - 1);
		}

		//--------------------------------------------------------------------------------------------------------------
		
		model.removeAllElements();
		
        // Newest entry first, so the latest page heads the list.
        for(int i = browsingHistory.size() - 1; i > -1; i--)
        {
			model.addElement(browsingHistory.get(i));
        }
	}
	
	/**
	 * Returns whether the current entry's directory has a page list in allIndices. On reaching
	 * cc/index.html or cc/summary.html it also sets a session flag, saves the session and submits
	 * a stat; checking the flag first keeps each from repeating while it stays set.
	 */
	public boolean isTutorialPage()
	{
		String url = browsingHistory.get(historyIndex);
		String dir = extractDir(url);
		
		Debug.log("URL: " + url);
		Debug.log("Dir: " + dir);
		Debug.log(allIndices);
		Debug.log(allIndices.containsKey(dir));
		
		if(url.equals("cc/index.html"))
		{
			if(!Session.instance().fetchBool("once.cc.start"))
			{
				Debug.log("Started the Crash Course");
				Analytics.submitStat("once.cc.start", "t", true);
				
				Session.instance().put("once.cc.start", true);
				Session.instance().save();
			}
		}
		
		if(url.equals("cc/summary.html"))
		{
			if(!Session.instance().fetchBool("once.cc.finish"))
			{
				Debug.log("Finished the Crash Course");
				Analytics.submitStat("once.cc.finish", "t", true);
				
				Session.instance().put("once.cc.finish", true);
				Session.instance().save();
			}
		}
		
		return allIndices.containsKey(dir);
	}
	
	/**
	 * Moves to the next history entry and loads it without pushing a new one; no bounds check, so
	 * callers test canGoForward first. Returns the entry loaded.
	 */
	public String goForward()
	{
		historyIndex++;
		
		String url = browsingHistory.get(historyIndex);
		
		loadPage(url, false);
		refreshButtons();
		
		return url;
	}
	
	/**
	 * Moves to the previous history entry and loads it without pushing a new one; callers test
	 * canGoBack first. Returns the entry loaded.
	 */
	public String goBack()
	{
		historyIndex--;
		
		String url = browsingHistory.get(historyIndex);
		
		loadPage(url, false);
		refreshButtons();
		
		return url;
	}
	
	/**
	 * True when an entry exists after the current one; false before the first page, when
	 * historyIndex is -1.
	 */
	public boolean canGoForward()
	{
		return historyIndex + 1 < browsingHistory.size() && historyIndex >= 0;
	}
	
	/**
	 * True from the second entry on; historyIndex 0 or -1 gives false.
	 */
	public boolean canGoBack()
	{
		return historyIndex > 0;
	}
}
