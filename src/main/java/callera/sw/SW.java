/*
 * Builds and runs the editor's single main window, lays out its workspace, toolbar, menu and
 * hidden chat panel, and registers the game readers, writers and handlers it needs. `main` defers
 * everything to the event thread, where `get` lazily builds the frame and runs `showWindow`, whose
 * init steps run in a fixed order ending with the frame shown. The frame then routes dropped files
 * and dropped HTML onto the current document or into new resources. Dropped sounds are converted
 * in the background and come back through `callback`, matched by a counter key in a static map.
 * Shift and Alt state is tracked globally, and icon caches keyed by resource live here for the
 * rest of the editor.
 */
package callera.sw;

import com.explodingpixels.macwidgets.MacUtils;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.io.IO;
import callera.core.lib.io.ResourceImporter;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.io.read.SoundReader;
import callera.core.lib.scene.SceneModel;
import callera.core.physics.util.PolygonDef;
import callera.sw.actions.ActionManager;
import callera.sw.actions.Actions;
import callera.sw.actions.AnimationManager;
import callera.sw.app.App;
import callera.sw.app.ApplicationToolbar;
import callera.sw.app.Menu;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.chat.ChatClient;
import callera.sw.app.doc.FileDrop;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.Workspace;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.app.tasks.SoundConvertTask;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.actor.appearance.AnimationPane;
import callera.sw.editors.actor.appearance.AppearancePage;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.ModifierTracker;
import callera.sw.editors.sound.MusicConvertCallback;
import callera.sw.editors.sound.MusicPlayerPanel;
import callera.sw.editors.sound.SoundPage;
import callera.sw.editors.sound.SoundTab;
import callera.sw.io.EditorResourceRetriever;
import callera.sw.io.EditorSnippetHandler;
import callera.sw.io.read.BackgroundReader;
import callera.sw.io.read.CustomBlockReader;
import callera.sw.io.read.FontReader;
import callera.sw.io.read.SpriteReader;
import callera.sw.io.read.TilesetReader;
import callera.sw.io.write.resource.ActorTypeWriter;
import callera.sw.io.write.resource.BackgroundWriter;
import callera.sw.io.write.resource.CustomBlockWriter;
import callera.sw.io.write.resource.FontWriter;
import callera.sw.io.write.resource.SoundWriter;
import callera.sw.io.write.resource.SpriteWriter;
import callera.sw.io.write.resource.TilesetWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.gfx.PNGUtils;

public class SW extends JFrame implements MusicConvertCallback
{
	/**
	 * Loaded once when the class loads, so every label set in this class comes from the same
	 * language pack.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * The single frame, created on first call to get; stays null until the constructor returns.
	 */
	private static SW instance;	
	private WindowAdapter windowListener;
	
	private App app;
	private Workspace workspace;
	
	private ChatClient chatPane;
	
	private ApplicationToolbar toolbar; 
	private Menu menu;
	
	/**
	 * Kept current by the toolkit-wide key listener in the constructor, so reads reflect the last
	 * press or release seen in any window of the application.
	 */
	private boolean shift = false;
	private boolean alt = false;
	
	public static void main()
	{
		// Initializer and frame construction run on the event dispatch thread, so every Swing call
		// that follows happens on that thread.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					// Runs before the splash message and the frame are created; the frame is built
					// only after it returns.
					Initializer.init();
					
					Splash.setMessage(lang.get("load.ui"));
					SW.get();
				}
			}
		);
		
	} 
	
	/**
	 * Lazy singleton: the first call builds the frame and runs showWindow; later calls return the
	 * same frame. It has no locking, so it relies on being called from the event thread.
	 */
	public static SW get()
	{
		if (instance == null)
		{			
			// instance is assigned only after the constructor returns, and showWindow runs after
			// that, so calls to get() made during showWindow return this frame.
			instance = new SW(TITLE);
			instance.showWindow();
		}
		
		return instance;
	}
	
	/**
	 * Window sizes used by finalizeWindow; the pair is picked from the screen size when no saved
	 * or maximized state applies.
	 */
	private static final String TITLE = "Callera";
	private static final int WIDTH_SM = 1024;
	private static final int HEIGHT_SM = 600;
	private static final int WIDTH = 1024;
	private static final int HEIGHT = 700;
	private static final int WIDTH2 = 1280;
	private static final int HEIGHT2 = 750;
	private static final int WIDTH3 = 1360;
	private static final int HEIGHT3 = 820;
	
	/**
	 * Runs the global setup steps (game manager, actions, animations, language) before App is
	 * built with this frame; the rest of the UI is built later by showWindow.
	 */
	private SW(String title)
	{
		super(title);
		
		if(Util.isMacOSX())
		{
			getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
			Fonts.setUIDefaultFonts("Lucida Grande", 11, SW.this);
		}
		
		// Disables ImageIO's disk cache so image streams are buffered in memory rather than in
		// temporary files.
		ImageIO.setUseCache(false);

		initGameManager();
		initActions();
		initAnimations();
		initLanguage();

		app = new App(SW.this);
		
		customizeForMac();
		
		// Repaints on every focus gain or loss so the window redraws right away when its focus
		// state changes.
		WindowFocusListener windowFocusListener = new WindowFocusListener()
		{
			public void windowGainedFocus(WindowEvent e)
			{
				e.getWindow().repaint();
			}
				
			public void windowLostFocus(WindowEvent e)
			{
				e.getWindow().repaint();
			}
		};
		
		addWindowFocusListener(windowFocusListener);
		
		// Registered on the default Toolkit, so it sees key events for every component in the
		// application, not only this frame. That lets isShiftDown and isAltDown answer for
		// whatever has focus.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent event) 
			{
				if(event instanceof KeyEvent)
				{
					KeyEvent kevt = (KeyEvent) event;
					// Only press and release change state; KEY_TYPED events pass through without
					// effect.
					if(kevt.getID() == KeyEvent.KEY_PRESSED)
					{
						if(kevt.getKeyCode() == KeyEvent.VK_SHIFT)
						{
							shift = true;
						}
						
						else if(kevt.getKeyCode() == KeyEvent.VK_ALT)
						{
							alt = true;
						}
					}
					else if(kevt.getID() == KeyEvent.KEY_RELEASED)
					{
						if(kevt.getKeyCode() == KeyEvent.VK_SHIFT)
						{
							shift = false;
						}
						
						else if(kevt.getKeyCode() == KeyEvent.VK_ALT)
						{
							alt = false;
						}
					}
				}
			}
		}, AWTEvent.KEY_EVENT_MASK);
	}
	
	public boolean isShiftDown()
	{
		return shift;
	}
	
	public boolean isAltDown()
	{
		return alt;
	}
	
	private void customizeForMac()
	{
		if(Util.isMacOSX())
		{
			MacUtils.makeWindowLeopardStyle(getRootPane());
			getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
			Fonts.setUIDefaultFonts("Lucida Grande", 11, SW.this);			
		}
	}
	
	private void initGameManager()
	{
		G.instance();
	}
	
	private void initActions()
	{
		Actions.loadActions();
	}
	
	private void initAnimations()
	{
		AnimationManager.instance();
	}
	
	/**
	 * Undo and redo labels used by Swing's undoable edits are taken from the language pack.
	 */
	private void initLanguage()
	{
		UIManager.put("AbstractUndoableEdit.undoText", lang.get("menu.edit.undo"));
		UIManager.put("AbstractUndoableEdit.redoText", lang.get("menu.edit.redo"));
	
		// For an eastern language, its font overrides the UI default fonts, including the ones set
		// for Mac OS X earlier in the constructor.
		if(lang.usingEasternLanguage())
		{
			Fonts.setUIDefaultFonts(lang.getEasternFont().getName(), lang.getEasternFont().getSize(), SW.this);	
		}
	}
	
	/**
	 * Makes the whole content pane a drop target; both callbacks pass the content pane as the
	 * source, so handleDrop sees a plain Container rather than a list or editor.
	 */
	private void initUI()
	{
		setBackground(Theme.LIGHT_BG_COLOR);
		getContentPane().setBackground(Theme.LIGHT_BG_COLOR);
		
		new FileDrop
		(
			getContentPane(), 
			BorderFactory.createEmptyBorder(), 
			true, 
			new FileDrop.Listener()
			{
				public void filesDropped(File[] files)
				{						
					get().handleDrop(getContentPane(), files);
				}
				
				public void stringDropped(String s, String type)
				{
					get().handleStringDrop(getContentPane(), s, type);
				}
			}
		);

		// The window cannot be shrunk below 1024x700.
		setMinimumSize(new Dimension(WIDTH, HEIGHT));
		loadAppIcon();
	}
	
	private void loadAppIcon()
	{
		// On Java 6 or newer, several icon sizes are handed over so the platform can pick the
		// closest one; older runtimes get only the 64-pixel icon.
		if(Util.isJava16orNewer())
		{
			java.util.ArrayList<Image> icons = new ArrayList<Image>();
			icons.add(Loader.loadIcon("res/global/icon16.png").getImage());
			icons.add(Loader.loadIcon("res/global/icon22.png").getImage());
			icons.add(Loader.loadIcon("res/global/icon32.png").getImage());
			icons.add(Loader.loadIcon("res/global/icon48.png").getImage());
			icons.add(Loader.loadIcon("res/global/icon64.png").getImage());
			setIconImages(icons);			
		}
		else
		{
			setIconImage(Loader.loadIcon("res/global/icon64.png").getImage());
		}
	}
	
	private void initCloseBehavior()
	{
		// The frame does not close by itself; a close request only calls app.appClosing, which
		// decides what happens next.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		windowListener = new WindowAdapter() 
		{
			@Override
			public void windowClosing(WindowEvent e) 
			{
				app.appClosing();
			}
		};
	
		addWindowListener(windowListener);
	}
	
	private void initMenu()
	{
		setJMenuBar(menu = new Menu());
	}

	/**
	 * The workspace fills the centre and the toolbar the top edge; the toolbar's visibility comes
	 * from the saved session flag.
	 */
	private void initMainUI()
	{
		workspace = Workspace.createWorkspace(app);
		toolbar = new ApplicationToolbar();
		
		getContentPane().add(workspace, BorderLayout.CENTER);
		getContentPane().add(toolbar, BorderLayout.PAGE_START);

		toolbar.setVisible(Session.instance().fetchBool("global.toolbar"));
	
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(false);
		
		// The chat client is built with its own wrapper and starts hidden; toggleChat and
		// activateChat act on it later.
		JPanel chatWrapper = new JPanel(new BorderLayout());
		chatWrapper.setOpaque(false);
		
		chatPane = new ChatClient(chatWrapper);
		chatWrapper.setVisible(false);
		chatWrapper.add(chatPane, BorderLayout.CENTER);
		wrapper.add(chatWrapper, BorderLayout.EAST);
		
		getContentPane().add(wrapper, BorderLayout.EAST);
	}
	
	/**
	 * Registers the core reader for each game resource kind with IO.
	 */
	private void registerGameReaders()
	{
		IO.registerReader(new SpriteReader());
		IO.registerReader(new ActorTypeReader());
		IO.registerReader(new TilesetReader());
		IO.registerReader(new BackgroundReader());
		IO.registerReader(new FontReader());
		IO.registerReader(new SoundReader());
		IO.registerReader(new CustomBlockReader());
	}
	
	/**
	 * Registers the matching writers for the same resource kinds.
	 */
	private void registerGameWriters()
	{
		IO.registerWriter(new SpriteWriter());
		IO.registerWriter(new ActorTypeWriter());
		IO.registerWriter(new TilesetWriter());
		IO.registerWriter(new SoundWriter());
		IO.registerWriter(new BackgroundWriter());
		IO.registerWriter(new FontWriter());
		IO.registerWriter(new CustomBlockWriter());
	}
	
	private void initController()
	{	
		ActionManager.instance().register(app);
	}
	
	/**
	 * Besides readers and writers, the resource retriever and snippet handler registered here are
	 * the editor's own.
	 */
	private void initIO()
	{
		registerGameReaders();
		registerGameWriters();
		
		IO.registerResourceRetriever(new EditorResourceRetriever());
		IO.registerSnippetHandler(new EditorSnippetHandler());
	}
	
	/**
	 * Sizes, places and shows the frame, then attaches the focus and window-state listeners and
	 * starts the app before it becomes visible.
	 */
	private void finalizeWindow()
	{
		Actions.gameClosed(false);
		
		Splash.disposeSplash();
		
		Util.center(SW.this);
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Size precedence: a saved maximized state wins; then a saved size that fits the screen;
		// otherwise a preset chosen by screen size. For example, on a 1366x768 screen with no
		// saved size: 768 is not below 700, 1366 is not below 1280 but is below 1440, so the frame
		// becomes 1280x750.
		if(Session.instance().isMaximized())
		{
			Debug.log("MAXIMIZED FRAME");
			setExtendedState(SW.MAXIMIZED_BOTH);
		}
		
		else if(Session.instance().getWidth() != -1 && Session.instance().getWidth() <= dim.width && Session.instance().getHeight() <= dim.height)
		{
			setSize(Session.instance().getWidth(), Session.instance().getHeight());
		}
		
		else if (dim.height < HEIGHT)
		{
			setSize(WIDTH_SM, HEIGHT_SM);
		}
		
		else if(dim.width < WIDTH2)
		{
			setSize(WIDTH, HEIGHT);
		}
		
		else if(dim.width < 1440)
		{
			setSize(WIDTH2, HEIGHT2);
		}
		
		else
		{
			setSize(WIDTH3, HEIGHT3);
		}
		
		JideSwingUtilities.globalCenterWindow(SW.this);
		toFront();
		
		// Each activation or focus change clears always-on-top, updates the toolbar's focus look
		// and releases any Alt tracked by ModifierTracker, so Alt pressed when the window lost
		// focus does not stay held.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				setAlwaysOnTop(false);
				app.getWelcomeCenter().setupFocus();
			}
			
			public void windowActivated(WindowEvent e)
			{
				setAlwaysOnTop(false);
				toolbar.gainedFocus();
				ModifierTracker.releaseAlt();
			}
			
			public void windowDeactivated(WindowEvent e)
			{
				setAlwaysOnTop(false);
				toolbar.lostFocus();
				ModifierTracker.releaseAlt();
			}
			
			// Focus gain and loss reuse the activation handlers so both paths behave the same.
			public void windowGainedFocus(WindowEvent e)
			{
				windowActivated(e);
			}
			
			public void windowLostFocus(WindowEvent e)
			{
				windowDeactivated(e);
			}
		});
		
		addWindowStateListener(new WindowAdapter()
		{
			public void windowStateChanged(WindowEvent evt) 
			{
				int oldState = evt.getOldState();
				int newState = evt.getNewState();
				
				// While the workspace is changing, every window state change also brings up the
				// task manager's progress display.
				if(Session.CHANGING_WORKSPACE)
				{
					app.getTaskManager().showProgress();
				}
				
				// Stores true only on a change from not maximized to maximized; every other change
				// stores false.
				if(((oldState & java.awt.Frame.MAXIMIZED_BOTH) == 0) && (newState & java.awt.Frame.MAXIMIZED_BOTH) != 0)
				{
					Debug.log("Frame was maximized");
					Session.instance().put("global.maximized", true);
				}
				
				else
				{
					Session.instance().put("global.maximized", false);
				}
			}	    
		});
		
		// Init and start are called on the app before the frame becomes visible.
		app.appIniting();
		app.appStarting();
		
		setVisible(true);
	}
	
	/**
	 * The order matters: later steps use fields earlier ones set, such as app from the constructor
	 * and the toolbar from initMainUI, which finalizeWindow's listeners call.
	 */
	private void showWindow()
	{
		initMemoryWatcher();
		initUI();
		initCloseBehavior();
		initMenu();
		initMainUI();
		initController();
		initIO();
		finalizeWindow();
	}
	
	/**
	 * Set after the first warning so the dialog appears at most once per run.
	 */
	private boolean showedMemory = false;
	
	/**
	 * Checks heap use every three seconds from now on.
	 */
	private void initMemoryWatcher()
	{
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				double heapTotalSize = Runtime.getRuntime().totalMemory();
				double heapMaxSize = Runtime.getRuntime().maxMemory();
				
				// Compares heap currently taken by the JVM with its maximum: 920 MB of 1000 MB
				// gives 0.92, which logs 92.0 and shows the warning on the first time.
				if(heapTotalSize / heapMaxSize > 0.90)
				{
					Debug.log("Running low on free memory: " + heapTotalSize / heapMaxSize * 100);
					
					if(!showedMemory)
					{
						showedMemory = true;
						new MessageDialog
						(
							"Warning", 
							"Callera has reached 90% memory usage.",
							"You should save your work and restart Callera. " +
							"Visit the 'Ask a Question' forum on Callera.com for solutions."
						);
					}
				}
			}
		};
		
		new Timer().schedule(task, new Date(), 3*1000);
	}
	
	/**
	 * A null or empty title shows just "Callera". Otherwise the result looks like "Callera -
	 * MyGame - Flash + Mobile". A non-empty title needs a game to be loaded.
	 */
	public void setAppTitle(String title)
	{
		if(title != null && title.length() > 0)
		{
			String platforms = "Flash";
			
			// Only the platform label changes with a mobile project; the game title is shown as
			// given.
			if(G.getGame().isMobileProject())
			{
				platforms = "Flash + Mobile";
			}
			
			setTitle(TITLE + " - " + title + " - " + platforms);
		}
		else
		{
			setTitle(TITLE);
		}
	}
	
	public App getApp()
	{
		return app;
	}
	
	public Workspace getWorkspace()
	{
		return workspace;
	}
	
	public ApplicationToolbar getToolbar()
	{	
		return toolbar;
	}
	
	public Menu getMenu()
	{
		return menu;
	}
	
	public void switchToGameCenter()
	{
		workspace.setActiveDocument(lang.get("gamecenter.title"));
	}
	
	public void loadHelpPage(String url)
	{
		get().getApp().showWebpage(url);
	}
	
	public void toggleHelp()
	{
		get().getApp().showWebpage("http://www.callera.com/stencylpedia/");	
	}
	
	public void toggleChat()
	{
		chatPane.toggleVisible();
	}
	
	public void activateChat()
	{
		chatPane.switchToSignedIn();
		chatPane.connect();
	}
	
	public ChatClient getChatClient()
	{
		return chatPane;
	}
	
	/**
	 * Eight image caches keyed by resource, open to the rest of the editor.
	 */
	public HashMap<AbstractResource, Image> iconCache = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> renderedIconCache = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> packIconCache = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> packRenderedIconCache = new HashMap<AbstractResource, Image>();
	
	public HashMap<AbstractResource, Image> iconCache2 = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> renderedIconCache2 = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> packIconCache2 = new HashMap<AbstractResource, Image>();
	public HashMap<AbstractResource, Image> packRenderedIconCache2 = new HashMap<AbstractResource, Image>();
	
	/**
	 * Drops the resource from all eight caches, so the next lookup in any of them misses and the
	 * icon is built again.
	 */
	public void removeFromIconCache(AbstractResource r)
	{
		iconCache.remove(r);
		renderedIconCache.remove(r);
		packIconCache.remove(r);
		packRenderedIconCache.remove(r);
		
		iconCache2.remove(r);
		renderedIconCache2.remove(r);
		packIconCache2.remove(r);
		packRenderedIconCache2.remove(r);
	}
	
	/**
	 * Handles HTML dropped from another app: it takes the first img tag's src value. In a snippet
	 * document that URL is pasted into the designer; otherwise the image is downloaded and, if it
	 * carries resource metadata, imported. Other MIME types and drops with no game loaded are
	 * ignored.
	 */
	public void handleStringDrop(Container source, String s, String type)
	{
		if(G.getGame() == null)
		{
			return;
		}
		
		CalleraDoc doc = workspace.getCurrentDocument();
		boolean isSnippet = (doc != null && doc.getResource() != null && doc.getResource() instanceof ISnippet);
		
		if(type.equals("text/html"))
		{
			// For a string such as <img src="a.png">, beginIndex lands just after src=" and
			// endIndex at the next quote, giving "a.png".
			int index = s.indexOf("<img");
			int beginIndex = s.indexOf("src=\"", index);
			beginIndex += "src=\"".length();
			
			int endIndex = s.indexOf("\"", beginIndex + 1);
			String url = s.substring(beginIndex, endIndex);
			
			if(isSnippet)
			{
				SnippetDesignTab tab = (SnippetDesignTab) workspace.getCurrentComponent();
				// The URL goes through the system clipboard and is pasted into the designer's edit
				// area at (10, 10).
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
				tab.getSnippetDesigner().getEditArea().paste(10, 10);
			}
			
			else
			{			
				try
				{
					InputStream is = new URL(url).openStream();
					// The bytes are read once so the same data can be decoded as an image and
					// scanned for PNG metadata.
					byte[] data = FileUtil.readFully(is);
					BufferedImage img = FileUtil.readImage(new ByteArrayInputStream(data));
					
					String metadata = null;
					metadata = PNGUtils.readMetadataFromPNG(new ByteArrayInputStream(data));
					
					if(metadata != null && metadata.length() > 0)
					{
						// The metadata is Base64-encoded XML; its root's type attribute picks
						// either a pack import or the game center page with the matching tag.
						Element root = EditArea.readXMLFromString(new ByteArrayInputStream(PNGUtils.fromBase64(metadata)));
						
						if(root.getAttribute("type").equals("pack"))
						{
							ResourceImporter.importPack(img, root);
						}
						
						else
						{
							AbstractPage page = get().getApp().getGameCenter().getPageByTag(root.getAttribute("type"));
							page.dropImage(img, root, true);
						}
					}
				}
				
				catch(Exception ex)
				{
					Debug.error(ex);
				}
			}
		}
	}
	
	/**
	 * Handles dropped files. With no game loaded, only a zipped game or kit dropped on a game or
	 * kit list is imported. Otherwise each file is sorted by extension or MIME type into the
	 * current actor, sound or snippet document, or into a new resource.
	 */
	public void handleDrop(Container source, File[] files)
	{
		if(G.getGame() == null)
		{
			if(source instanceof AbstractList)
			{
				ListModel m = ((AbstractList) source).getModel();
				
				if(!(m instanceof GameListModel || m instanceof KitListModel))
				{
					return;
				}
				
				// Only the first dropped file is checked; a result above zero starts the import as
				// a task.
				if(ImportGameTask.isZippedGameOrKit(files[0]) > 0)
				{
					Debug.log("Importing zipped game/kit.");
					getApp().getTaskManager().run(new ImportGameTask(files[0]));
				}
			}
			
			return;
		}
		
		CalleraDoc doc = workspace.getCurrentDocument();
		// These three flags decide whether a drop edits the open document instead of adding a new
		// resource.
		boolean isActor = (doc != null && doc.getResource() != null && doc.getResource() instanceof IActorType);
		boolean isSound = (doc != null && doc.getResource() != null && doc.getResource() instanceof ISoundClip);
		boolean isSnippet = (doc != null && doc.getResource() != null && doc.getResource() instanceof ISnippet);
		
		for(File f : files)
		{
			String name = f.getName();
			// The extension is the last dot-separated part and the proposed name the first:
			// "hero.walk.png" gives extension "png" and name "hero".
			String[] parts = name.split("\\.");
			String extension = parts[parts.length - 1];
			String type = "";
			
			Debug.log("Dragged In: " + f.getAbsolutePath());
			String proposedName = parts[0];
			
			{
				int counter = 0;
		
				try
				{
					// If MIME detection fails, type stays empty, so only the extension can
					// classify the file.
					MagicMatch match = Magic.getMagicMatch(f, false);
					type = match.getMimeType();
				}
				
				catch(Exception ex)
				{
					Debug.log("Cannot determine MIME type for file");
				}

				//-------------------------------------------------------------
				//Try to give this resource a unique name, if necessary.
				//-------------------------------------------------------------
				
				if(!isActor && !isSound && !isSnippet)
				{
					for(Resource r : G.getGame().getResources().getResources())
					{
						if(r.getName().equals(proposedName))
						{
							proposedName += "-" + counter;
							counter++;
						}
					}
					
					for(SceneModel m : G.getGame().getScenes())
					{
						if(m.getName().equals(proposedName))
						{
							proposedName += "-" + counter;
							counter++;
						}
					}
					
					for(BaseSnippet s : G.getGame().getSnippets())
					{
						if(s.getName().equals(proposedName))
						{
							proposedName += "-" + counter;
							counter++;
						}
					}
				}
			}
		
			//-------------------------------------------------------------
			//IMAGE
			//-------------------------------------------------------------
			
			if
			(
				extension.equalsIgnoreCase("png") ||
				extension.equalsIgnoreCase("gif") ||
				extension.equalsIgnoreCase("jpg") ||
				type.equals("image/png")
			)
			{
				if(isActor)
				{
					ActorTab tab = (ActorTab) workspace.getCurrentComponent();
					tab.flipToAppearance();
					AppearancePage page = tab.getAppearancePage();
					
					try
					{
						BufferedImage img = FileUtil.readImage(new FileInputStream(f));
						
						// A drop onto an animation editor goes through the clipboard as a pasted
						// image; a drop anywhere else in the actor tab creates a new animation
						// from the image.
						if(source instanceof AnimationEditor)
						{
							AnimationPane.ImageSelection imgSel = new AnimationPane.ImageSelection(img);
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);

							AnimationEditor editor = (AnimationEditor) source;
							editor.getHandler().pasteImage();
						}
						
						else
						{
							page.newAnimation(img);
						}
					}
					
					catch(Exception e)
					{
						Debug.error(e);
					}
				}
				
				else if(isSnippet)
				{
					SnippetDesignTab tab = (SnippetDesignTab) workspace.getCurrentComponent();
					String metadata = null;
					
					try
					{
						// Only the PNG's metadata text is used; it is pasted into the edit area at
						// (10, 10) like copied snippet content.
						metadata = PNGUtils.readMetadataFromPNG(new FileInputStream(f));
						
						if(metadata != null && metadata.length() > 0)
						{
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(metadata), null);
							tab.getSnippetDesigner().getEditArea().paste(10, 10);
						}
					}
					
					catch(Exception e)
					{
						Debug.log("Cannot read PNG metadata");
					}
				}
				
				else
				{
					// Any other image drop is handed to the app with the file alone; the proposed
					// name is not passed.
					app.dropInResource(f);
				}
			}
			
			//-------------------------------------------------------------
			//SOUND
			//-------------------------------------------------------------
			
			else if
			(
				extension.equalsIgnoreCase("wav") ||
				extension.equalsIgnoreCase("ogg") ||
				extension.equalsIgnoreCase("mp3")
			)
			{				
				// In an open sound document the file replaces that clip's sound data; otherwise a
				// new sound is created.
				if(isSound)
				{
					SoundTab tab = (SoundTab) workspace.getCurrentComponent();
					SoundPage page = tab.getSoundPage();
					page.refreshSoundData(f);
				}
				
				else
				{
					// dropSound files the new clip under the current counter value before the
					// increment, so each dropped sound gets its own key in workingModelMap.
					dropSound(f, proposedName);
					MusicPlayerPanel.counter++;
				}
			}
		}
	}
	
	/**
	 * Sound clips waiting for conversion, keyed by the counter value current when they were
	 * dropped; callback reads and removes each entry.
	 */
	private static HashMap<Integer, ISoundClip> workingModelMap = new HashMap<Integer, ISoundClip>();
	
	/**
	 * Creates a new sound clip with a fresh resource ID and the proposed name, parks it in
	 * workingModelMap, and starts the conversion with the file path and its extension.
	 */
	public void dropSound(File file, String proposedName)
	{
		String name = file.getName();
		String[] parts = name.split("\\.");
		name = proposedName;
		int ID = G.getGame().getNextResourceID();

		ISoundClip workingModel = new ISoundClip(Reference.createReference(ID), "", "", false, -1, "", true, true);
		workingModel.setName(name);
		workingModel.markAsMustWrite();
		workingModelMap.put(MusicPlayerPanel.counter, workingModel);
		
		new SoundConvertTask(this, file.toString(), parts[parts.length - 1]).execute();
	}
	
	/**
	 * Called once a conversion finishes: loads the scratch file convert-<counter>.mp3 into the
	 * waiting clip, marks it as a loaded streamed MP3, announces its creation and opens it in the
	 * workspace.
	 */
	public void callback(int taskCounter)
	{
		ISoundClip workingModel = workingModelMap.get(taskCounter);
		
		// If the counter has no entry, the null model throws inside the try, so the failure is
		// only logged like a bad or empty file.
		try
		{
			String temp = Locations.getScratchDirectory() + "convert-" + taskCounter + "." + "mp3";
			workingModel.setBytes(FileUtil.readFully(new FileInputStream(temp)));
			workingModel.markAsLoaded();
			workingModel.setStream(true);
			workingModel.setType("MP3");
			CreateEvent evt = EventFactory.createCreateEvent(workingModel);
			EventManager.get().broadcastEvent(evt);
			get().getWorkspace().openResource(workingModel, true);
		}
		
		catch (Exception e)
		{
			Debug.error("Could not load sound due to unrecognized format (or blank file).");
			Debug.error(e);
		}
		
		// The entry is removed whether loading worked or not, so a failed conversion leaves
		// nothing behind in the map.
		workingModelMap.remove(taskCounter);
	}
	
	/**
	 * Builds a new actor type from a dropped image: a sprite with a fresh resource ID, one named
	 * animation, and a box collision shape the size of the image. It then announces the actor and
	 * opens it in the workspace; any error is only logged.
	 */
	public void dropActor(File file, String proposedName)
	{
		try
		{
			BufferedImage img = FileUtil.readImage(new FileInputStream(file));
			
			String name = file.getName();
			name = proposedName;
			
			IActorType model = IActorType.createNewActorType(G.getGame());
			model.setName(name);
			
			int ID = G.getGame().getNextResourceID();
			EditableSprite sprite = new EditableSprite(Reference.createReference(ID));
			sprite.setName(name);
			sprite.markAsLoaded();
			
			EditableAnimation newAnim = new EditableAnimation(sprite, sprite.getNextID());
			newAnim.setName(name);
			
			// Mobile projects get a second frame scaled to half size, so a 64x48 image also gives
			// a 32x24 frame; both frames have a duration of 100.
			if(G.getGame().isMobileProject())
			{
				newAnim.addFrame(new Frame(img, 100), true);
				
				BufferedImage half = ImageUtil.getBufferedImage(img);
				half = GraphicsUtilities.createThumbnail(half, half.getWidth()/2, half.getHeight()/2);
				
				newAnim.addFrame(new Frame(half, 100));
			}
			
			else
			{
				newAnim.addFrame(new Frame(img, 100));
			}
			
			sprite.addAnimation(newAnim);
			sprite.addAnimation(newAnim);
			sprite.markAsMustWrite();
			model.setSprite(sprite);
			
			sprite.setDefaultAnimation(newAnim.getID());
			
			// The default shape is a box from (0, 0) to the full image width and height with
			// density 0.1, stored as shape 0 of the animation.
			PolygonDef box = ShapeFactory.createBox2(0, 0, img.getWidth(), img.getHeight());
			box.density = 0.1f;
			ShapeEntry shape = new ShapeEntry(-1, "default", box);
			newAnim.setShape(0, shape);
			
			model.markAsLoaded();
			CreateEvent evt = EventFactory.createCreateEvent(model);
			EventManager.get().broadcastEvent(evt);
			get().getWorkspace().openResource(model, true);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
}
