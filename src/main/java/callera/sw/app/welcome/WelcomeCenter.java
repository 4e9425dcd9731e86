/*
 * Builds the library start screen: a side library panel, a header bar with back button, search
 * field and create/import/export buttons, and a swappable viewport that shows the local game, kit
 * or published lists or an online listing. The constructor builds the header, the lists and the
 * popup menu, then shows the games page and syncs the buttons. The switchTo methods swap the
 * viewport content and retitle the header label, and delete, export and isOnKitPage later read
 * that label text to work out which list is active. Boolean flags record which online listing is
 * shown and whether a single item was opened from it, and these decide whether the back button
 * shows and which page the search and sort controls target.
 */
package callera.sw.app.welcome;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import callera.core.lib.Folder;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.center.Page;
import callera.sw.app.forge.HomePageListModel;
import callera.sw.app.forge.HomePageListModel.Type;
import callera.sw.app.forge.OnlinePage;
import callera.sw.app.forge.OnlinePageListModel;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.ListListener;
import callera.sw.app.lists.game.GameItemRenderer;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.app.tasks.ExportGameTask;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

public class WelcomeCenter extends JPanel implements ListListener, ListSelectionListener, Page
{
	/**
	 * Shared by the whole class and its inner panels for every visible string, including the
	 * header titles that later act as page markers.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/// GUI
	private AbstractList gameList;
	/**
	 * Local games model; delete removes names from it directly, and refreshGameList reloads it.
	 */
	private GameListModel gameListModel;
	
	private AbstractList kitList;
	private KitListModel kitListModel;
	
	/**
	 * Published games list; built with a null first constructor argument and with create-new
	 * disabled, unlike the other two lists.
	 */
	private AbstractList pgameList;
	private GameListModel pgameListModel;
	
	/**
	 * One popup mouse listener shared by all three lists; it must exist before the lists are
	 * built, because Swing ignores a null listener passed to addMouseListener.
	 */
	private MouseAdapter popupListener;
	private SAction delete;
	private SAction export;
	
	private JButton exportButton;
	private JButton openButton;
	/**
	 * Holds exactly one page at a time; switchToPage clears it before adding, and
	 * refreshExportButton reads its first child to find the current page.
	 */
	private JPanel viewport;
	
	/// Pages
	private JComponent gamePage;
	private JComponent kitPage;
	private JComponent pgamePage;
	
	/**
	 * Online listing pages; each is null until its first load, and goUp sets it back to null
	 * before reloading.
	 */
	private OnlinePage onlineGamePage;
	private OnlinePage onlineKitPage;
	private OnlinePage onlineExtensionPage;
	
	private MasterLibrary library;
	private InstructionPanel inst;
	
	/**
	 * Set by markAsOnSpecificPage when a single item is opened from an online listing, and cleared
	 * again by goUp.
	 */
	private boolean onSpecificGamePage = false;
	private boolean onSpecificKitPage = false;
	private boolean onSpecificExtensionPage = false;
	
	/**
	 * Set by the switchToOnline methods, so at most one of the three is true after any of them
	 * runs; the search field and the sort links use them to pick a target.
	 */
	private boolean onOnlineGamePage = false;
	private boolean onOnlineKitPage = false;
	private boolean onOnlineExtensionPage = false;
	
	/**
	 * Used only as the minimum size of the central welcome area.
	 */
	private Dimension targetSize;
	
	public WelcomeCenter()
	{
		// The welcome area never shrinks below 300 by 270 pixels.
		targetSize = new Dimension(300, 270);
		
		setOpaque(false);
		setLayout(new BorderLayout());
		
		PaintPanel wrapper = new PaintPanel();
		wrapper.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		wrapper.setVertical(true);
		wrapper.setStartColor(Theme.LIGHT_BG_COLOR3);
		wrapper.setEndColor(Theme.LIGHT_BG_COLOR2);
		wrapper.setLayout(new BorderLayout());
		
		JPanel welcomeArea = new JPanel();
		welcomeArea.setOpaque(false);
		welcomeArea.setLayout(new BorderLayout());
		welcomeArea.setAlignmentY(CENTER_ALIGNMENT);
		welcomeArea.setMinimumSize(targetSize);
		
		// Builds the bottom bar, which also assigns openButton; refreshButtonStates further down
		// depends on that field being set.
		welcomeArea.add(new WelcomeBottomPanel(), BorderLayout.SOUTH);
		
		createWelcomeButton(Actions.getAction("menu.file.gameopen"), "");
		createWelcomeButton(Actions.getAction("menu.file.new.game"), "");
		createWelcomeButton(Actions.getAction("menu.help.tour"), "");
		
		// Must run before the list builders, because they attach the popupListener that it
		// creates.
		setupPopupActions();
		JScrollPane scroller = createGameList();
		kitPage = createKitList();
		
		pgamePage = createPublishedGameList();
				
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		viewport.setBackground(Theme.LIGHT_BG_COLOR);
		
		library = new MasterLibrary(this);
		
		JPanel openWrapper = new JPanel();
		openWrapper.setLayout(new BorderLayout());
		openWrapper.setOpaque(false);
		openWrapper.add(inst = new InstructionPanel(), BorderLayout.NORTH);
		
		// The crash course banner appears only while the session flag is true; its dismiss button
		// clears the flag.
		if(Session.instance().fetchBool("once.welcome"))
		{
			openWrapper.add(new WelcomePanel(), BorderLayout.SOUTH);
		}
		
		openWrapper.add(viewport, BorderLayout.CENTER);
		
		welcomeArea.add(openWrapper, BorderLayout.CENTER);
		welcomeArea.add(library, BorderLayout.WEST);
		
		wrapper.add(welcomeArea, BorderLayout.CENTER);
		add(wrapper, BorderLayout.CENTER);
		
		// The game page has to be assigned, and inst built, before switchToGames, which puts it in
		// the viewport and sets the header title.
		gamePage = scroller;
		switchToGames();
		// Runs after switchToGames so the viewport already has a child when refreshExportButton
		// reads component zero.
		refreshButtonStates();
		
		selectFirst();
	}
	
	private void loadOnlineGamePage()
	{
		// Creates a fresh listing page of type "game", with no sort value, and gives it the same
		// left border as the local lists.
		onlineGamePage = new OnlinePage("game", false, HomePageListModel.phrases.get(Type.GAME), true, null, false, true, null);
		onlineGamePage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	private void loadOnlineKitPage()
	{
		onlineKitPage = new OnlinePage("kit", false, HomePageListModel.phrases.get(Type.KIT), true, null, false, true, null);
		onlineKitPage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	private void loadOnlineExtensionPage()
	{
		onlineExtensionPage = new OnlinePage("addon", false, HomePageListModel.phrases.get(Type.ADDON), true, null, false, true, null);
		onlineExtensionPage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	/**
	 * Selects the first local game when the list has entries; with an empty list it disables the
	 * open button instead.
	 */
	public void selectFirst()
	{
		if(gameList.getModel().getSize() > 0)
		{
			gameList.setSelectedIndex(0);
		}
		
		else
		{
			nothingSelected();
		}
	}
	
	private JButton createWelcomeButton(AbstractAction action, String text)
	{
		return new JideButton(action);
	}
	
	/**
	 * Called for a picked list item and by the open button; the value is cast to String and passed
	 * on as the game name to open.
	 */
	public void pickedItem(Object value)
	{
		SW.get().getApp().tryOpenGame((String)value);
	}
	
	/**
	 * Header bar: back button, page title, search box, and create, import and export buttons, laid
	 * out left to right in a box layout.
	 */
	class InstructionPanel extends PaintPanel
	{
		JLabel label;
		GroupButton up;
		
		JTextField field;
		RoundedPanel roundedPanel;
		
		public InstructionPanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(0,1,1,0, Theme.BORDER_COLOR));
			
			label = HudWidgetFactory.createHudLabel(lang.get("welcome.title1"));
			label.setForeground(Theme.TEXT_COLOR);
			label.setFont(Fonts.getTitleBoldFont());
			
			add(Box.createRigidArea(new Dimension(5, 35)));
			
			Dimension d = new Dimension(30, 23);
			
			// The back button; switchToPage sets its visibility, and markAsOnSpecificPage makes it
			// visible.
			up = new GroupButton(4);
			up.disableEtching();
			up.setIcon(Loader.loadPunchIcon("res/common/back_up.png"));
			up.setTargetHeight(23);
			up.setMargin(new Insets(0, 0, 0, 0));
			up.setMinimumSize(d);
			up.setPreferredSize(d);
			up.setMaximumSize(d);
			up.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					goUp();
				}
			});
			add(up);
			
			add(Box.createHorizontalStrut(16));
			add(label);
			
			add(Box.createHorizontalGlue());
			
			//Search
			field = new JTextField(5);
			field.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			field.setBackground(Theme.TEXT_COLOR);
			field.setOpaque(false);
			field.setForeground(Color.black);
			
			// Enter anywhere in the focused window runs a one-off search on the online page being
			// shown, not only when the field has focus; with no game or kit flag set it falls to
			// the extension page, and returns quietly if that page was never loaded.
			field.registerKeyboardAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					OnlinePage curr = onOnlineGamePage ? onlineGamePage : (onOnlineKitPage ? onlineKitPage : onlineExtensionPage);
					
					if(curr == null)
					{
						return;
					}
					
					((OnlinePageListModel)curr.getModel()).searchOnce(field.getText().trim());
				}
			},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), 
			JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			// A white rounded box that holds the search field; the left empty border of 25 pixels
			// leaves room for the icon drawn at x 6.
			roundedPanel = new RoundedPanel(0)
			{
				ImageIcon icon = Loader.loadIcon("res/common/search.png");
				
			    public void paintComponent(Graphics g) 
			    {
			    	((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			    	((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			    	// The rounded background is filled before super.paintComponent so the panel's
			    	// own painting goes on top of it.
			    	g.setColor(getBackground());
			    	g.fillRoundRect(0, 0, getSize().width, getSize().height, 25, 25);
			    	
			        super.paintComponent(g);
			    	
			        g.drawImage(icon.getImage(), 6, 5, null);
			        
			        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			    }
			};
			
			roundedPanel.setMaximumSize(new Dimension(150, 23));
			roundedPanel.setPreferredSize(new Dimension(150, 23));
			roundedPanel.setBackground(Color.WHITE);
			roundedPanel.setLayout(new BorderLayout());
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 12));
			roundedPanel.add(field, BorderLayout.CENTER);
			
			add(Box.createHorizontalStrut(8));
			add(roundedPanel);
			add(Box.createHorizontalStrut(8));
			
			Color GREEN_START = new Color(70,120,70);
	        Color GREEN_END = GREEN_START.darker().darker();
	        
	        // A green capsule button that opens the new game dialog directly; the action command
	        // string is set but the listener ignores it.
	        JButton createButton = new CapsuleButton();
	        createButton.setText(lang.get("welcome.newgame"));
	        createButton.setActionCommand("menu.file.new.game");
	        ((CapsuleButton) createButton).setTheme(GREEN_START, GREEN_END);
	        
	        createButton.addActionListener(new ActionListener()
	        {   
	            public void actionPerformed(ActionEvent e)
	            {
	            	SW.get().getApp().showNewGameDialog();
	            }
	        });
	        
	        add(createButton);
	        add(Box.createHorizontalStrut(8));
	        
	        JButton importButton = new CapsuleButton();
	        importButton.setText(lang.get("welcome.importgame"));
	        
	        importButton.addActionListener(new ActionListener()
	        {   
	            public void actionPerformed(ActionEvent e)
	            {
	            	ImportGameTask.importWithFileChooser();
	            }
	        });
	        
	        add(importButton);
	        add(Box.createHorizontalStrut(8));
	        
	        // Held in a field so refreshExportButton can enable or disable it as the selection and
	        // page change.
	        exportButton = new CapsuleButton();
	        exportButton.setText(lang.get("welcome.exportgame"));
	        
	        exportButton.addActionListener(new ActionListener()
	        {   
	            public void actionPerformed(ActionEvent e)
	            {
	            	export();
	            }
	        });
	        
	        add(exportButton);
	        add(Box.createHorizontalStrut(8));
		}
	}
	
	/**
	 * Leaves an item opened from an online listing: the matching page is dropped and reloaded, and
	 * the flag is cleared first so switchToPage then hides the back button. With no flag set it
	 * does nothing.
	 */
	public void goUp()
	{
		if(onSpecificGamePage)
		{
			onlineGamePage = null;
			onSpecificGamePage = false;
			switchToOnlineGames(false);
		}
		
		else if(onSpecificKitPage)
		{
			onlineKitPage = null;
			onSpecificKitPage = false;
			
			switchToOnlineKits(false);
		}
		
		else if(onSpecificExtensionPage)
		{
			onlineExtensionPage = null;
			onSpecificExtensionPage = false;
			
			switchToOnlineExtensions(false);
		}
	}
	
	/**
	 * Records which kind of item was opened; if neither game nor kit is true it counts as an
	 * extension. The back button is shown at once, without waiting for a page switch.
	 */
	public void markAsOnSpecificPage(boolean game, boolean kit)
	{
		if(game)
		{
			onSpecificGamePage = true;			
		}
		
		else if(kit)
		{
			onSpecificKitPage = true;
		}
		
		else
		{
			onSpecificExtensionPage = true;
		}
		
		inst.up.setVisible(true);
	}
	
	/**
	 * Optional crash course banner, shown only while the "once.welcome" session flag is true.
	 */
	class WelcomePanel extends PaintPanel
	{
		JLabel label;
		JTextField field;
		
		RoundedPanel roundedPanel;
		
		public WelcomePanel()
		{
			setVertical(true);
			setStartColor(new Color(6200689));
			setEndColor(new Color(6200689).darker());
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(1,0,0,0, Theme.BORDER_COLOR));
			
			label = HudWidgetFactory.createHudLabel("Is this your first time? Run through our Crash Course.");
			label.setForeground(Theme.TEXT_COLOR);
			label.setFont(Fonts.getTitleBoldFont());
			
			add(Box.createRigidArea(new Dimension(5, 35)));
			
			GroupButton up = new GroupButton(4);
			up.disableEtching();
			up.setText("Start Crash Course");
			up.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().showWebpage("http://www.studio.example/help/view/crash-course/");
				}
			});
			
			GroupButton dismiss = new GroupButton(4);
			dismiss.disableEtching();
			dismiss.setText("Don't Show Again");
			dismiss.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Stores the flag as false, so later screens built by the constructor leave
					// the banner out, and hides the banner right away.
					Session.instance().put("once.welcome", false);
					setVisible(false);
				}
			});
			
			add(Box.createHorizontalStrut(5));
			add(label);
			add(Box.createHorizontalGlue());
			add(up);
			add(Box.createHorizontalStrut(5));
			add(dismiss);
			add(Box.createHorizontalStrut(5));
		}
	}
	
	/**
	 * Bottom button bar; the WindowDragger makes this bar drag the main application window.
	 */
	class WelcomeBottomPanel extends PaintPanel
	{
		public Color gradientStart = Theme.BUTTON_BAR_START;
		public Color gradientEnd = Theme.BUTTON_BAR_END;
		
		public WelcomeBottomPanel()
		{
			new WindowDragger(SW.get(), this);
			setVertical(true);
			setStartColor(gradientStart);
			setEndColor(gradientEnd);
			
			setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1,0,0,0, Theme.BORDER_COLOR), 
			BorderFactory.createMatteBorder(1,0,0,0, Theme.TEXT_COLOR)));
			
			setPreferredSize(new Dimension(1, 35));
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			JButton viewButton = new GroupButton(0);
			viewButton.setText("View Games Folder");
			viewButton.addActionListener(new ActionListener()
	        {   
	            public void actionPerformed(ActionEvent e)
	            {
	            	FileUtil.revealInExplorer(Locations.getGamesLocation());
	            }
	        });
			
			openButton = new GroupButton(0);
			openButton.setText(lang.get("welcome.opengame"));
			// Opens the selected game; refreshButtonStates keeps this button disabled while
			// nothing is selected.
			openButton.addActionListener(new ActionListener()
	        {   
	            public void actionPerformed(ActionEvent e)
	            {
	            	pickedItem(gameList.getSelectedValue());
	            }
	        });
			
			add(Box.createHorizontalStrut(10));
			add(viewButton);
			add(Box.createHorizontalGlue());
			add(openButton);
			add(Box.createHorizontalStrut(10));
		}
	}
	
	/**
	 * Shared by all three lists; events still marked as adjusting are skipped, so the buttons
	 * refresh once per settled selection.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		if(!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	/**
	 * Only the local game list decides whether the open button is enabled, whichever list sent the
	 * event; the export state is then worked out for the current page.
	 */
	private void refreshButtonStates()
	{
		int i = gameList.getSelectedIndex();
		
		if(i != -1)
		{
			somethingSelected();
		}
		
		else
		{
			nothingSelected();
		}
		
		refreshExportButton();
	}
	
	private void somethingSelected()
	{
		openButton.setEnabled(true);
	}
	
	private void nothingSelected()
	{
		openButton.setEnabled(false);	
	}
	
	/**
	 * Infers the page from the header label text, which only switchToKits sets to the
	 * "welcome.title2" string.
	 */
	public boolean isOnKitPage()
	{
		return inst.label.getText().equals(lang.get("welcome.title2"));
	}
	
	/**
	 * Each local page switch hides the search box and moves focus to that page's list;
	 * requestFocus and requestFocusInWindow are both called.
	 */
	public void switchToGames()
	{
		switchToPage(gamePage);
		inst.label.setText(lang.get("welcome.title1"));
		inst.roundedPanel.setVisible(false);
		
		gameList.requestFocus();
		gameList.requestFocusInWindow();
	}
	
	public void switchToKits()
	{
		switchToPage(kitPage);
		inst.label.setText(lang.get("welcome.title2"));
		inst.roundedPanel.setVisible(false);
		
		kitList.requestFocus();
		kitList.requestFocusInWindow();
	}
	
	public void switchToPublishedGames()
	{
		switchToPage(pgamePage);
		inst.label.setText(lang.get("welcome.published"));
		inst.roundedPanel.setVisible(false);
		
		pgameList.requestFocus();
		pgameList.requestFocusInWindow();
	}
	
	/**
	 * With dontLoad false a fresh page replaces onlineGamePage; with true the caller must have set
	 * onlineGamePage already, as the sort links and goUp do. The flags are set before the new
	 * SortPanel is built, because its links read them to pick the listing type.
	 */
	public void switchToOnlineGames(boolean dontLoad)
	{
		Debug.log("Switch to Online Games");
		inst.roundedPanel.setVisible(true);
		
		if(!dontLoad)
		{
			loadOnlineGamePage();
		}
			
	    onOnlineGamePage = true;
	    onOnlineKitPage = false;
	    onOnlineExtensionPage = false;
	    
	    JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineGamePage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		inst.label.setText(lang.get("library.games.online"));
		
		// The online page may not have a list yet, so focus is moved only when it does.
		if(onlineGamePage.getList() != null)
		{
			onlineGamePage.getList().requestFocus();
			onlineGamePage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * Same flow as switchToOnlineGames, for the kit listing and its header title.
	 */
	public void switchToOnlineKits(boolean dontLoad)
	{
		Debug.log("Switch to Online Kits");
		inst.roundedPanel.setVisible(true);
		
		if(!dontLoad)
		{
			loadOnlineKitPage();
		}
			
	    onOnlineGamePage = false;
	    onOnlineKitPage = true;
	    onOnlineExtensionPage = false;
	    
	    JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineKitPage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		inst.label.setText(lang.get("library.kits.online"));
		
		if(onlineKitPage.getList() != null)
		{
			onlineKitPage.getList().requestFocus();
			onlineKitPage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * Same flow as switchToOnlineGames, for the extension listing, which is loaded with the
	 * "addon" type.
	 */
	public void switchToOnlineExtensions(boolean dontLoad)
	{
		Debug.log("Switch to Online Extensions");
		inst.roundedPanel.setVisible(true);
		
		if(!dontLoad)
		{
			loadOnlineExtensionPage();
		}
			
	    onOnlineGamePage = false;
	    onOnlineKitPage = false;
	    onOnlineExtensionPage = true;
	    
	    JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineExtensionPage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		inst.label.setText(lang.get("library.addons"));
		
		if(onlineExtensionPage.getList() != null)
		{
			onlineExtensionPage.getList().requestFocus();
			onlineExtensionPage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * The back button shows only when the specific flag matches the online listing being shown,
	 * for example game and game; any other mix hides it.
	 */
	public void switchToPage(JComponent page)
	{
		inst.up.setVisible((onSpecificGamePage && onOnlineGamePage) || (onSpecificKitPage && onOnlineKitPage) || (onSpecificExtensionPage && onOnlineExtensionPage));
		
		viewport.removeAll();
		viewport.add(page, BorderLayout.CENTER);
		// revalidate and repaint are needed after removeAll and add so the new page is laid out
		// and drawn.
		viewport.revalidate();
		viewport.repaint();
	}
	
	/**
	 * Each refresh reloads its model and then updates the counts in the side library.
	 */
	public void refreshGameList()
	{
		gameListModel.refresh();
		library.refreshGameCount();
	}
	
	public void refreshPublishedGameList()
	{
		pgameListModel.refresh();
		library.refreshGameCount();
	}
	
	public void refreshKitList()
	{
		kitListModel.refresh();
		library.refreshGameCount();
	}
	
	/**
	 * Export is enabled only on the local games or kits page with an item selected; online pages
	 * sit inside a wrapper panel and the published page is neither page, so those always disable
	 * it. The menu action and the header button are kept in step.
	 */
	public void refreshExportButton()
	{
		JComponent curPage = (JComponent)viewport.getComponents()[0];
		
		boolean enabled = false;
		
		if(curPage == gamePage && gameList.getSelectedIndex() != -1)
		{
			enabled = true;
		}
		
		else if(curPage == kitPage && kitList.getSelectedIndex() != -1)
		{
			enabled = true;
		}
		
		Actions.getAction("menu.file.exportgame").setEnabled(enabled);
		
		exportButton.getModel().setEnabled(enabled);
	}
	
	public void setupFocus()
	{
		gameList.requestFocus();
		gameList.requestFocusInWindow();
	}
	
	/**
	 * Builds the local game list with 120 by 90 item cells, passing this class as the listener,
	 * and wraps it in a scroll pane with a left border.
	 */
	public JScrollPane createGameList()
	{
		int ITEM_WIDTH = 120;
		int ITEM_HEIGHT = 90;
		
		gameList = new AbstractList
		(
			this,
			new GameItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT),
			this,
			gameListModel = new GameListModel(false),
			ITEM_WIDTH,
			ITEM_HEIGHT
		);
		
		gameList.setBackground(Theme.EDITOR_BG_COLOR);
		gameList.addListSelectionListener(this);
		gameList.addMouseListener(popupListener);
		
		JScrollPane scroller = UI.createScrollPane(gameList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		return scroller;
	}
	
	/**
	 * Both popup actions act on whichever list is active, going by the header label, not on the
	 * list that was clicked.
	 */
	public void setupPopupActions()
	{
		delete = new SAction("menu.gameedit", lang.get("library.menu.delete"));
		
		delete.setListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				delete();
			}
		});
		
		export = new SAction("menu.gameedit", lang.get("library.menu.export"));
		
		export.setListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				export();
			}
		});
				
		popupListener = new MouseAdapter()
		{
		    public void mousePressed(MouseEvent e)
		    {
		        maybeShowPopup(e);
		    }

		    public void mouseReleased(MouseEvent e)
		    {
		        maybeShowPopup(e);
		    }

		    // Both press and release are checked, because isPopupTrigger is true on press on some
		    // platforms and on release on others.
		    private void maybeShowPopup(MouseEvent e)
		    {
		        if (e.isPopupTrigger())
		        {
		        	JPopupMenu popupMenu = createPopup();
		    		popupMenu.show(e.getComponent(), e.getX(), e.getY());
		        }
		    }
		};
	}
	
	/**
	 * A fresh menu is built on every trigger, sharing the same two actions.
	 */
	public JPopupMenu createPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		
		JMenuItem menuItem = new JMenuItem(delete);
		popup.add(menuItem);
		
		menuItem = new JMenuItem(export);
		popup.add(menuItem);
		
		return popup;
	}
	
	public boolean isChooser()
	{
		return false;
	}
	
	public String getPageName()
	{
		return lang.get("library.games");
	}
	
	public String getPageNameSingular()
	{
		return lang.get("menu.file.new.game");
	}
	
	/**
	 * This page has no folder, so it returns null.
	 */
	public Folder getCurrentFolder()
	{
		return null;
	}
	
	public void create()
	{
		SW.get().getApp().showNewGameDialog();
	}
	
	/**
	 * Deletes the selected entry of the active list after a confirm prompt.
	 */
	public void delete()
	{
		String gameName;
		
		// On the kits page the kit selection is used, and on the published page the published
		// selection. Every other page falls back to the game list.
		if(inst.label.getText().equals(lang.get("welcome.title2")))
		{
			gameName = (String) kitList.getSelectedValue();
		}
		
		else if(inst.label.getText().equals(lang.get("welcome.published")))
		{
			gameName = (String) pgameList.getSelectedValue();
		}
		
		else
		{
			gameName = (String) gameList.getSelectedValue();
		}
		
		// A missing selection, a blank name or a lone slash returns before any prompt or file
		// work.
		if(gameName == null || gameName.trim().length() == 0 || gameName.equals("/"))
		{
			return;
		}
		
		// The prompt sits between preShowDialog and postShowDialog on the task manager, so the
		// pair must stay balanced around it.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		int result = UI.showYesNoPrompt
		(
			lang.get("globals.confirmdelete", new String[]{gameName}), 
			"",
			lang.get("globals.remove"), 
			lang.get("globals.noremove")
		);
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		if(UI.choseYes(result))
		{
			// The path is the game directory for the name with a trailing slash; the models change
			// only when FileUtil reports success.
			boolean success = FileUtil.delete(new File(Locations.getGameDirectory(gameName) + "/"));
			
			if(success)
			{
				// The name is removed from all three models, because delete acts on whichever list
				// was active.
				gameListModel.removeElement(gameName);
				kitListModel.removeElement(gameName);
				pgameListModel.removeElement(gameName);
			}
			
			else
			{
				// On failure the lists are left unchanged and an error dialog tells the user to
				// remove the folder by hand.
				new MessageDialog
				(
					"Error", 
					"Callera could not delete this game",
					"Remove it manually from the games folder"
				);
			}
		}
	}
	
	/**
	 * Picks the name the same way delete does and starts an export task for it; an empty or "/"
	 * name does nothing.
	 */
	public void export()
	{
		String gameName;
		
		if(inst.label.getText().equals(lang.get("welcome.title2")))
		{
			gameName = (String) kitList.getSelectedValue();
		}
		
		else if(inst.label.getText().equals(lang.get("welcome.published")))
		{
			gameName = (String) pgameList.getSelectedValue();
		}
		
		else
		{
			gameName = (String) gameList.getSelectedValue();
		}
		
		if(gameName == null || gameName.trim().length() == 0 || gameName.equals("/"))
		{
			return;
		}
		
		new ExportGameTask(gameName).begin();
	}
	
	/**
	 * Same as createGameList but backed by a kit model built with two true flags.
	 */
	public JScrollPane createKitList()
	{
		int ITEM_WIDTH = 120;
		int ITEM_HEIGHT = 90;
		
		kitList = new AbstractList
		(
			this,
			new GameItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT),
			this,
			kitListModel = new KitListModel(true, true),
			ITEM_WIDTH,
			ITEM_HEIGHT
		);
		
		kitList.setBackground(Theme.EDITOR_BG_COLOR);
		kitList.addListSelectionListener(this);
		kitList.addMouseListener(popupListener);
		
		JScrollPane scroller = UI.createScrollPane(kitList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		return scroller;		
	}
	
	/**
	 * The published model is refreshed here, when the list is built, while the other two lists are
	 * not refreshed at this point.
	 */
	public JScrollPane createPublishedGameList()
	{
		int ITEM_WIDTH = 120;
		int ITEM_HEIGHT = 90;
		
		pgameList = new AbstractList
		(
			null,
			new GameItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT),
			this,
			pgameListModel = new GameListModel(true),
			ITEM_WIDTH,
			ITEM_HEIGHT
		);
		
		pgameList.disableCreateNew();
		pgameListModel.refresh();
		
		pgameList.setBackground(Theme.EDITOR_BG_COLOR);
		pgameList.addListSelectionListener(this);
		pgameList.addMouseListener(popupListener);
		
		JScrollPane scroller = UI.createScrollPane(pgameList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		return scroller;
	}
	
	/**
	 * Counts the entries currently held by the published model, so it reflects its last refresh.
	 */
	public int getPublishedGameCount()
	{
		return pgameListModel.getSize();
	}
	
	
	/**
	 * Top panel that provides sort options.
	 */
	class SortPanel extends PaintPanel
	{
		/**
		 * Five sort links, with a divider after the first; a new SortPanel is made on every online
		 * switch, so its links always match the current listing.
		 */
		public SortPanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_MID);
			setEndColor(Theme.COMMAND_BAR_MID);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			setPreferredSize(new Dimension(1, 35));
			
			setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR), 
				BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR.darker())));
			
			add(Box.createHorizontalStrut(23));
			add(createLink(lang.get("forge.sort.official")));
			add(Box.createHorizontalStrut(15));
			add(createDivider());
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.useful")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.popular")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.newest")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.best")));
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(10));
		}
		
		public void switchToPage(String URL)
		{
			URL = URL.substring("forge://".length());
			String[] parts = URL.split("/");
			String pageType = parts[0];
			
			if(pageType.equals("listing"))
			{
				Map<String,String> params = new HashMap<String,String>();
	
				if(URL.contains("?"))
				{
					String paramPart = URL.split("\\?")[1];
					String[] pairs = paramPart.split("&");
					
					for(String s : pairs)
					{
						String[] pair = s.split("=");
						// Each pair is split on "=", and a repeated key keeps its last value.
						params.put(pair[0], pair[1]);
					}
				}
				
				String listingType = parts[1];
				
				// The listing type is upper-cased with Locale.US to look up its Type, so "addon"
				// maps to ADDON whatever the default locale is.
				OnlinePage page = new OnlinePage(listingType, false, HomePageListModel.phrases.get(Type.valueOf(listingType.toUpperCase(Locale.US))), true, params.get("sort"), false, true, null);
				page.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
				
				// The new page is stored before calling the switch with dontLoad true, so the
				// switch shows it and does not replace it with an unsorted reload.
				if(listingType.equals("game"))
				{
					onlineGamePage = page;
					switchToOnlineGames(true);
				}
				
				else if(listingType.equals("kit"))
				{
					onlineKitPage = page;
					switchToOnlineKits(true);
				}
				
				else
				{
					onlineExtensionPage = page;
					switchToOnlineExtensions(true);
				}
			}
		}
		
		private JLabel createDivider()
		{
			JLabel l = new JLabel("|");
			l.setFont(Fonts.getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			return l;
		}
		
		private JLabel createLink(final String text)
		{
			final JLabel l = new JLabel(text);
			l.setFont(Fonts.getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			
			// Read once, when the link is built; SortPanel is built after the online flags change,
			// so this matches the listing on screen.
			String type = onOnlineKitPage ? "kit" : (onOnlineExtensionPage ? "addon" : "game");
			
			l.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent evt)
				{
					Debug.log("Clicked on sorting button.");
					
					// The color and cursor are reset on click because the panel is about to be
					// replaced and no exit event may arrive.
					l.setForeground(new Color(240, 240, 240));
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
					String query = "";
					
					// Each label text maps to a sort value; the newest label maps to "new", not
					// "newest".
					if(text.equals(lang.get("forge.sort.official")))
					{
						query = String.format("forge://listing/%s/?sort=official", type);
					}
					
					else if(text.equals(lang.get("forge.sort.best")))
					{
						query = String.format("forge://listing/%s/?sort=best", type);
					}
					
					else if(text.equals(lang.get("forge.sort.popular")))
					{
						query = String.format("forge://listing/%s/?sort=popular", type);
					}
					
					else if(text.equals(lang.get("forge.sort.useful")))
					{
						query = String.format("forge://listing/%s/?sort=useful", type);
					}
					
					else if(text.equals(lang.get("forge.sort.newest")))
					{
						query = String.format("forge://listing/%s/?sort=new", type);
					}
				
					switchToPage(query);
				}
				
				public void mouseEntered(MouseEvent e)
				{
					// On hover the text fades to orange over 100 ms through its foreground
					// property, and mouseExited fades it back the same way.
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color[]{Color.orange}));

					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);
					animator.start();
					
					l.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				
				public void mouseExited(MouseEvent e)
				{
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color[]{new Color(240, 240, 240)}));

					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);
					animator.start();
					
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
			return l;
		}
	}
}
