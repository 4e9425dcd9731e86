/*
 * Builds the Swing panel behind each game library page: a filterable list of one kind of game
 * resource, a title bar with search and action buttons, and, in chooser mode, a source list of
 * folders and prebuilt library categories beside the list. Subclasses supply the list, its model
 * and the page names, then init wires everything in a fixed order. Menu and button actions reach
 * actionPerformed, which matches the command text against the same localized labels the actions
 * were built with. The current folder is shared state that drives the breadcrumb, the up button,
 * whether new folders may be made, and where duplicates land. Sharing, exporting and some
 * duplications first save the game, and MyCallback does the real work once that save finishes.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Element;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.GameLocations;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.io.IO;
import callera.core.lib.io.ResourceImporter;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.SAction;
import callera.sw.app.App;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.center.create.FolderPropertiesDialog;
import callera.sw.app.center.snippet.SnippetPage;
import callera.sw.app.center.snippet.SourceListLightColorScheme;
import callera.sw.app.doc.Workspace;
import callera.sw.app.forge.ForgeDownloader;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.app.lists.ListListener;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.app.tasks.CompositeShareTask;
import callera.sw.app.tasks.ShareTask;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.background.BackgroundTab;
import callera.sw.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.io.write.XMLBuilder;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

public abstract class AbstractPage extends JPanel 
implements ListListener, ListSelectionListener, ActionListener, Page, SourceListSelectionListener, SourceListClickListener
{
    /**
     * Shared localized string lookup. Action labels come from it, and actionPerformed compares
     * command strings against the same keys, so the visible label text also serves as the command
     * identifier.
     */
    private static LanguagePack lang = LanguagePack.get();
    
    /**
     * Preferred width in pixels of the source list column in chooser mode. The height of 1 is a
     * placeholder that the surrounding BorderLayout stretches.
     */
    private static final int LIBRARY_WIDTH = 198;
    
	/**
	 * Built by the subclass in createList around searchField. Selection, popup, duplication and
	 * button state all read from this list, so it must exist before init reaches the popup and
	 * layout steps.
	 */
	protected AbstractList list;
	/**
	 * Filter field over listModel. It is placed inside the rounded box in the title bar, and
	 * typing in it narrows what the list shows.
	 */
	protected QuickListFilterField searchField;

	//Actions
	protected SAction edit;
	/**
	 * init gives these actions their text. createFolder, share, export, addToLibrary and duplicate
	 * get this page as listener there. Edit, create and delete get it only from TitlePanel, and
	 * only outside chooser mode.
	 */
	protected SAction create;
	protected SAction createFolder;
	protected SAction delete;
	protected SAction markDefault;
	protected SAction share;
	protected SAction export;
    protected SAction addToLibrary;
    protected SAction duplicate;

	/**
	 * These four actions show up only in the right-click menu, and only on the page type that
	 * matches each one.
	 */
	protected SAction addActorToScene;
	protected SAction addBackgroundToScene;
	protected SAction addSnippetToActor;
	protected SAction addSnippetToScene;

	/**
	 * Assigned as a side effect of createTitlePanel. refreshFolder, refreshLibraryFolder and the
	 * nano handling in init dereference it, so the title panel must be built before any of those
	 * run.
	 */
	protected TitlePanel titlePanel;
	
	/**
	 * The subclass model from getModel. The list can be switched to a SnippetLibraryListModel, and
	 * selectFolderByName and sourceListItemSelected put this model back before showing game
	 * folders.
	 */
	private DefaultListModel listModel;
	private DefaultListModel libraryListModel;
	
	/**
	 * The source list and its model exist only in chooser mode. On other pages they stay null,
	 * which selectedAll checks.
	 */
	protected SourceListModel slModel;
	protected SourceList sourceList; 
	/**
	 * Holds the "All" entry followed by this page's game folders.
	 */
	private SourceListCategory topCategory; 
	/**
	 * Category of prebuilt library folders, created only on snippet pages. sourceListItemSelected
	 * tells library picks from game-folder picks by testing membership in it.
	 */
	private SourceListCategory libraryCategory;
	/**
	 * First entry of topCategory. Its counter is refreshed by refreshCounterForAllItem, and
	 * selecting it shows the whole model at top level.
	 */
	private SourceListItem allItem;
	
	/**
	 * Chooser pages show the source list, get no right-click menu and no edit/create/delete
	 * wiring, and pickedItem does not open editors on them.
	 */
	protected boolean isChooser;
	/**
	 * Nano pages hide the preview panel and the create-folder button.
	 */
	protected boolean isNano;
	
	/**
	 * A null value means the top level. The folder set here decides the breadcrumb text, whether
	 * createFolder is enabled (folders can only be made at the top level), whether the up button
	 * is enabled, and which folder duplicates are moved into.
	 */
	private Folder currentFolder = null;
	
	/**
	 * Created inside the TitlePanel constructor, so it stays null until createTitlePanel has run.
	 */
	private GroupButton up;
	
	/**
	 * Builds a regular page right away: not a chooser, top bar shown, right-click menu on, not
	 * nano.
	 */
	public AbstractPage()
	{
		this(false, false, false, true, false);
	}
	
	/**
	 * Keeps the right-click menu on and nano mode off.
	 */
	public AbstractPage(boolean isChooser, boolean override, boolean hideTop)
	{
		this(isChooser, override, hideTop, true, false);
	}
	
	public AbstractPage(boolean isChooser, boolean override, boolean hideTop, boolean showPopup, boolean isNano)
	{
		this(isChooser, override, hideTop, showPopup, isNano, false, false);
	}
	
	/**
	 * When override is true nothing is built and every field stays null, so the subclass must call
	 * init itself before the page is shown or used.
	 */
	public AbstractPage(boolean isChooser, boolean override, boolean hideTop, boolean showPopup, boolean isNano, boolean isActor, boolean isScene)
	{
		//Some subclasses call init themselves.
		if(override)
		{
			return;
		}
		
		init(isChooser, override, hideTop, showPopup, isNano, isActor, isScene);
	}
	
	/**
	 * Sets the "All" counter to the number of game snippets that are not attached events and that
	 * match this page's actor or scene flag. For example, on an actor page with three actor
	 * behaviors, two scene behaviors and one attached actor event, the counter becomes 3. The
	 * casts assume this page is a SnippetPage whenever allItem exists.
	 */
	protected void refreshCounterForAllItem()
	{
		if(allItem != null)
		{
			int counter = 0;
			
			// A snippet can add at most one per matching flag, so a page that is both actor and
			// scene counts a snippet twice only if the snippet is also both.
			for(BaseSnippet s : G.getGame().getSnippets())
			{
				//Count actor snippets or scene snippets,
				//depending on the page we're configuring.
				if(!((ISnippet) s).isAttachedEvent() && (s.isActor() && ((SnippetPage) this).isActor()))
				{
					counter++;
				}
				
				if(!((ISnippet) s).isAttachedEvent() && (s.isScene() && ((SnippetPage) this).isScene()))
				{
					counter++;
				}
			}
			
			allItem.setCounterValue(counter);
		}
	}
	
	/**
	 * Same as the full init, with actor and scene filtering off. In the chooser folder counts,
	 * that means only snippets that are neither actor nor scene get counted.
	 */
	public void init(boolean isChooser, boolean override, boolean hideTop, boolean showPopup, boolean isNano)
	{
		init(isChooser, override, hideTop, showPopup, isNano, false, false);
	}
	
	/**
	 * The build order matters. Actions are created before the title panel puts them on buttons.
	 * listModel comes before the filter field that wraps it, and the field before the list that
	 * uses it. The list comes before the popup listener and the scroller. The title panel comes
	 * before the nano step, which touches its folder button. The initial selection and button
	 * states come last, once every action exists.
	 */
	public void init(boolean isChooser, boolean override, boolean hideTop, boolean showPopup, boolean isNano, boolean isActor, boolean isScene)
	{
		this.isNano = isNano;
		this.isChooser = isChooser;
				
		edit = createAction("menu.gameedit", "library.menu.edit");
		delete = createAction("menu.gameedit", "library.menu.delete");
		create = createAction("menu.gameedit", "library.menu.create");
		
		createFolder = createAction("menu.gameedit", "library.menu.create.folder");
		createFolder.setListener(this);
		
		share = createAction("menu.gameedit", "library.menu.share");
		share.setListener(this);

		export = createAction("menu.gameedit", "library.menu.export"); 
		export.setListener(this);
        
        addToLibrary = createAction("menu.gameedit", "library.menu.addbehavior");
        addToLibrary.setListener(this);
		
		markDefault = createAction("menu.gameedit", "library.menu.default");
		
		duplicate = createAction("menu.gameedit", "library.menu.duplicate");
		duplicate.setListener(this);

		addActorToScene = createAction("menu.gameedit", "library.menu.addactorscene");
		addActorToScene.setListener(this);

		addBackgroundToScene = createAction("menu.gameedit", "library.menu.addbackgroundscene");
		addBackgroundToScene.setListener(this);

		addSnippetToActor = createAction("menu.gameedit", "library.menu.addsnippetactor");
		addSnippetToActor.setListener(this);

		addSnippetToScene = createAction("menu.gameedit", "library.menu.addsnippetscene");
		addSnippetToScene.setListener(this);

		// Later code casts this model to AbstractListModel (in init's last step and in
		// getListModel), so subclasses must return one.
		listModel = getModel();
		
		searchField = new QuickListFilterField(listModel);
		// A minimum width of 1 lets the horizontal box layout squeeze the field. The rounded panel
		// around it fixes the visible width at SEARCH_WIDTH.
		searchField.setMinimumSize(new Dimension(1, 20));
		searchField.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 8));
		searchField.setBackground(Theme.TEXT_COLOR);
		searchField.setOpaque(false);
		searchField.getTextField().setBackground(Theme.TEXT_COLOR);
		searchField.getTextField().setOpaque(false);
		searchField.getTextField().setForeground(Color.black);
		searchField.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		searchField.setFromStart(true);

		// The subclass ties the list to the filter field, so the list shows the filtered view of
		// listModel.
		list = createList(searchField);
		list.setBackground(Theme.EDITOR_BG_COLOR);

		if(isChooser)
		{
			// Chooser mode only: source list on the left with game folders and, for snippet pages,
			// prebuilt library categories.
			slModel = new SourceListModel();
				
			topCategory = new SourceListCategory("From This Game");
			slModel.addCategory(topCategory);
			
			sourceList = new SourceList(slModel);
			sourceList.useIAppStyleScrollBars();
			sourceList.setColorScheme(new SourceListLightColorScheme());

			// "All" must stay the first item of topCategory, because selectedAll identifies it by
			// index 0.
			allItem = new SourceListItem("All", Loader.loadIcon("res/libraries/library.png"));
			slModel.addItemToCategory(allItem, topCategory);
			// This selection happens before this page is registered as a source list listener
			// (further down), so it does not call sourceListItemSelected.
			sourceList.setSelectedItem(topCategory.getItems().get(0)); 

			// Counts, per folder, how many game snippets of this page's actor/scene kind it holds.
			// These counts become the folder counters below.
			Map<Folder, Integer> map = new HashMap<Folder, Integer>();

			for(BaseSnippet s : G.getGame().getSnippets())
			{
				ISnippet snip = (ISnippet) s;
				
				// && binds tighter than ||, so actor snippets are skipped unless isActor and scene
				// snippets unless isScene. For example, with isActor true and isScene false, a
				// scene behavior is skipped and an actor behavior is counted.
				if(snip.isActor() && !isActor || snip.isScene() && !isScene)
				{
					continue;
				}
				
				Folder f = snip.getParentFolder();

				if(f == null)
				{
					// Snippets outside any folder are not counted.
					continue;
				}

				if(!map.containsKey(f))
				{
					// The first time a folder is seen it is stored at 0, and the increment below
					// raises it to 1.
					map.put(f, 0);
				}
				
				int value = map.get(f);
				map.put(f, value + 1);
			}
			
			// Copies the folder map values into a list so Util.genericSort can order them before
			// they become source list items.
			List<Folder> folders = new ArrayList<Folder>();
			
			for(Folder f : getFolders().values())
			{
				folders.add(f);
			}
			
			folders = Util.genericSort(folders);
			
			for(Folder f : folders)
			{
				Image icon = f.getIcon();
				
				ImageIcon ico = null;
				
				// Folders without a custom icon get the stock small folder icon. Custom icons are
				// shrunk to a 16 pixel thumbnail.
				if(icon == null)
				{
					ico = Loader.loadIcon("res/libraries/folder-small.png");
				}
				else
				{
					ico = new ImageIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(f.getIcon()), 16));
				}

				SourceListItem folderItem = new SourceListItem(f.getName(), ico);
				slModel.addItemToCategory(folderItem, topCategory);
				
				// Only folders that hold at least one counted snippet get a counter. The rest show
				// none.
				if(map.containsKey(f))
				{
					folderItem.setCounterValue(map.get(f));
				}
			}
			
			if(this instanceof SnippetPage)
			{
			    // Prebuilt library categories are the subdirectories of the preshipped library
			    // location.
			    File parentFolder = new File(Locations.getPreShippedLibraryLocation());
			    libraryCategory = new SourceListCategory("From Your Library");
			    
				// If the library directory is missing, the category is created but never added, so
				// containsItem on it is false for every item.
				if(parentFolder.exists())
				{
				    slModel.addCategory(libraryCategory);
					for(File f : parentFolder.listFiles())
					{
					    // Hidden entries, whose names start with a dot, are skipped. Every other
					    // subdirectory becomes a category.
					    if(f.isDirectory() && !f.getName().startsWith("."))
					    {
					        String categoryName = f.getName();
					        SourceListItem folderItem = new SourceListItem(categoryName, Loader.loadLocalIcon(Locations.getPreShippedLibraryLocation() + "/" + categoryName + "/" + "icon.png")); 
					        slModel.addItemToCategory(folderItem, libraryCategory);
					        
					        // The counter counts the Actor subfolder unless the page is a scene
					        // page. When isScene is true it uses Scene instead.
					        String type = "Actor";
					        
					        if(isScene)
					        {
					            type = "Scene";
					        }
					        
					        // Skips hidden and .txt files. SnippetLibraryListModel.refresh and
					        // addToLibrary use the same rule, so the counter matches the number of
					        // entries the category lists.
					        FilenameFilter filter = new FilenameFilter()
					        {
					            public boolean accept(File dir, String name) 
					            {
					                return !(name.startsWith(".") || name.endsWith(".txt"));
					            }
					        };
					        
					        // Expects each category to contain the Actor or Scene subfolder,
					        // because File.listFiles returns null for a missing directory.
					        int counterValue = new File(Locations.getPreShippedLibraryLocation() + "/" + categoryName + "/" + type).listFiles(filter).length;
					        folderItem.setCounterValue(counterValue);
					    }
					}
				}
			}
			
			// Listeners are attached only after the source list is filled and its first item
			// selected.
			sourceList.addSourceListSelectionListener(this);
			sourceList.addSourceListClickListener(this);
		}
        
        // Named reference to this page for the local popup class, used in its type checks and its
        // getFolders call.
        final AbstractPage thisPage = this;
		
	    // List selection drives button enabling. In chooser mode only snippet pages listen.
	    if(!isChooser || this instanceof SnippetPage)
	    {
			list.addListSelectionListener(this);
		}
		
        if(!isChooser)
        {
            //Create the popup menu.
            final JPopupMenu popup = new JPopupMenu();
			
			// The right-click menu is built only outside chooser mode and when showPopup is set.
			if(showPopup)
			{
	            // Rebuilds the menu every time it opens, so its entries reflect the current
	            // selection, packs and folders.
	            class PopupListener extends MouseAdapter
	            {
	                @Override
					public void mousePressed(MouseEvent e)
	                {
	                    maybeShowPopup(e);
	                }

	                @Override
					public void mouseReleased(MouseEvent e)
	                {
	                    maybeShowPopup(e);
	                }

	                /**
	                 * Both press and release are checked because Swing platforms differ in which
	                 * of the two events reports isPopupTrigger.
	                 */
	                private void maybeShowPopup(MouseEvent e)
	                {
	                    if (e.isPopupTrigger())
	                    {
	                    	// The single popup instance is emptied before rebuilding, so entries
	                    	// from the previous opening do not pile up.
	                    	popup.removeAll();
	                    	rebuildPopup();
	                        popup.show(e.getComponent(), e.getX(), e.getY());
	                    }
	                }
	                
	                private void rebuildPopup()
	                {
	                	JMenuItem menuItem;
	                	
	                    menuItem = new JMenuItem(edit);
	                    popup.add(menuItem);
	                    
	                    menuItem = new JMenuItem(delete);
	                    popup.add(menuItem);
	                    
	                	// Duplicate, share and export are offered for selections other than
	                	// folders on pages other than pack and scene pages.
	                	if(!(thisPage instanceof PackPage) && !(thisPage instanceof ScenePage) && !(list.getSelectedValue() instanceof Folder))
	                	{
		                    popup.addSeparator();
		                    
		                    menuItem = new JMenuItem(duplicate);
		                    popup.add(menuItem);
		                    
		                    popup.addSeparator();

		                    menuItem = new JMenuItem(share);
		                    popup.add(menuItem);

		                    menuItem = new JMenuItem(export);
		                    popup.add(menuItem);
                        }
                        
                        // Scene pages get duplicate but no share or export entries.
                        if(thisPage instanceof ScenePage && !(list.getSelectedValue() instanceof Folder))
	                	{
		                    popup.addSeparator();
		                    
		                    menuItem = new JMenuItem(duplicate);
		                    popup.add(menuItem);
                        }

	                	if(thisPage instanceof ActorPage)
	                	{
		                    popup.addSeparator();
		                    
		                    menuItem = new JMenuItem(addActorToScene);
		                    popup.add(menuItem);
                        }
                        
	                	if(thisPage instanceof BackgroundPage)
	                	{
		                    popup.addSeparator();
		                    
		                    menuItem = new JMenuItem(addBackgroundToScene);
		                    popup.add(menuItem);
		                }
		                
                        if(thisPage instanceof SnippetPage && !(list.getSelectedValue() instanceof Folder))
                        {
		                    popup.addSeparator();

		                    // An actor snippet gets "attach to actor". Every other case, including
		                    // no selection, gets "attach to scene". The null check inside that
		                    // branch guards only the references menu.
		                    if(list.getSelectedValue() != null && ((BaseSnippet) list.getSelectedValue()).isActor())
		                    {
			                    menuItem = new JMenuItem(addSnippetToActor);
			                    popup.add(menuItem);
			                    
			                    // The "Who uses this?" submenu is added only for snippets that are
			                    // not arbitrary.
			                    if(!((ISnippet) list.getSelectedValue()).isArbitrary())
								{
									popup.add(createSnippetReferencesMenu((ISnippet) list.getSelectedValue()));
								}
							}
		                    else
		                    {
			                    menuItem = new JMenuItem(addSnippetToScene);
			                    popup.add(menuItem);
								
								if(list.getSelectedValue() != null && !((ISnippet) list.getSelectedValue()).isArbitrary())
								{
									popup.add(createSnippetReferencesMenu((ISnippet) list.getSelectedValue()));
								}
							}
                        }
	                    
	                	// "Add to pack" submenu, with one entry per game pack. It is disabled when
	                	// the game has no packs.
	                	if(!(thisPage instanceof PackPage) && !(thisPage instanceof ScenePage) && !(list.getSelectedValue() instanceof Folder))
	                	{
		                    popup.addSeparator();
	                    			                    
		                    JMenu submenu = new JMenu();
		                    submenu.setText(lang.get("library.menu.addtopack"));
		                    
		                    popup.add(submenu);
		                    
	                		if(G.getGame().getResourcePacks().size() == 0)
	                		{
	                			submenu.setEnabled(false);
	                		}
		                    
		                    for(final Pack p : G.getGame().getResourcePacks())
		                    {
		                    	// Final copy of the loop variable, for the anonymous listener
		                    	// below.
		                    	final Pack pack = p;
		                    	
		                        menuItem = new JMenuItem(p.getName());
		       	                menuItem.addActionListener(new ActionListener()
		                        {
		                            public void actionPerformed(ActionEvent e)
		                            {                       
		                            	// The selection is read when the entry is clicked, not
		                            	// when the menu was built. Snippets go in through
		                            	// addSnippet and every other resource through addResource,
		                            	// and then that pack's page is refreshed.
		                            	AbstractResource r = getSelectedValue();
		                            	
		                            	if(r != null)
		                            	{
		                            		if(r instanceof ISnippet)
		                                    {
		                            			pack.addSnippet(r.getID());
		                                    }
		                                    else
		                                    {
		                            			pack.addResource(r.getID());   
		                                    }
		                            		
		                            		SW.get().getApp().getGameCenter().refreshPackPage(pack);
		                            	}
		                            }
		                        });
		       	                
		       	                submenu.add(menuItem);
		                    }
		                }

	                	// "Move to folder" submenu, for non-folder selections on pages other than
	                	// pack pages.
	                	if(!(list.getSelectedValue() instanceof Folder) && !(thisPage instanceof PackPage))
	                	{
	                        popup.addSeparator();
	                    			                    
		                    JMenu submenu = new JMenu();
		                    submenu.setText(lang.get("library.menu.movetofolder"));
		                    
		                    popup.add(submenu);
		                    
		                    // This page's folder map. It is empty for page types without folders,
		                    // and then the submenu is disabled.
		                    HashMap<Integer, Folder> folderMap = thisPage.getFolders();
		                    
	                		if(folderMap.size() == 0)
	                		{
	                			submenu.setEnabled(false);
	                		}
	                		
	                        // The "no folder" entry is shown checked when the selected resource
	                        // has no parent folder.
	                        menuItem = new JCheckBoxMenuItem(lang.get("library.menu.nofolder"));
		       	            
	                        JCheckBoxMenuItem check = (JCheckBoxMenuItem) menuItem;
	                        AbstractResource r = (AbstractResource) list.getSelectedValue();
	                        
	                        if(r != null && r.getParentFolder() == null)
	                        {
	         	                check.setSelected(true);
	                        }
	                        
	                        menuItem.addActionListener(new ActionListener()
	                        {
	                            public void actionPerformed(ActionEvent e)
	                            {                       
	                            	// Removes the resource's ID from its old folder's children and
	                            	// clears its parent. That keeps the folder side and the
	                            	// resource side in step, as moveResource does. Then the page
	                            	// and the library folder tree are refreshed.
	                            	AbstractResource r = getSelectedValue();
	                            	
	                            	if(r != null)
	                            	{
                                    	Folder prev = r.getParentFolder();
	                            		
	                            		if(prev != null)
	                            		{
	                            			prev.getChildren().remove(r.getID());
	                            		}
	                            		
                            			r.setParentFolder(null);
	                            		
		                        		SW.get().getApp().getGameCenter().refreshPage(thisPage);

		                        		SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
	                                 }
	                             }
	                         });
	       	             
	         	             submenu.add(menuItem);
	         	             submenu.addSeparator();
	                         
	                         // One checkbox per folder, in Util.sortList order. An entry is
	                         // checked when that folder's children contain the selected resource's
	                         // ID.
	                         for(AbstractResource f : Util.sortList(folderMap.values()))
	                         {
		       	             	final Folder folder = (Folder) f;
		       	             	
	                            menuItem = new JCheckBoxMenuItem(f.getName());

			          	        check = (JCheckBoxMenuItem) menuItem;
			                        	
	                        	r = (AbstractResource) list.getSelectedValue();

	          	                if(r != null && folder.getChildren().contains(r.getID()))
	          	                {
	          	                	check.setSelected(true);
	          	                }
	          	                
	                            menuItem.addActionListener(new ActionListener()
	                            {
	                                public void actionPerformed(ActionEvent e)
	                                {                       
		                            	// Uses the selection at click time. moveResource ignores a
		                            	// null resource.
		                            	AbstractResource r = (AbstractResource) list.getSelectedValue();
		                            	
		                            	moveResource(r, folder);

				                        SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
		                            }
	                             });
	       	             
	         	             submenu.add(menuItem);
	                        }
	                	}
	                }
	            }
	        
	            // The listener goes on the list, so right-clicks elsewhere in the page open no
	            // menu.
	            list.addMouseListener(new PopupListener());
			}
        }
        
        setLayout(new BorderLayout());

		// The list scrolls only vertically, since the horizontal scroll bar is turned off.
		JScrollPane scroller = UI.createScrollPane(list);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Chooser layout: the source list is fixed at LIBRARY_WIDTH on the west, with the list
		// filling the rest.
		if(isChooser)
		{
			JPanel sourcePanel = new JPanel();
			sourcePanel.setOpaque(false);
			sourcePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
			sourcePanel.setPreferredSize(new Dimension(LIBRARY_WIDTH, 1));
			sourcePanel.setLayout(new BorderLayout());
			sourcePanel.add(sourceList.getComponent(), BorderLayout.CENTER);
			
			JPanel inner = new JPanel();
			inner.setLayout(new BorderLayout());
			inner.add(sourcePanel, BorderLayout.WEST); 
			inner.add(scroller, BorderLayout.CENTER); 
	        
	        add(inner, BorderLayout.CENTER);
		}
		else
		{
			add(scroller, BorderLayout.CENTER);
		}
        
        // The title panel is always created, even when hidden, because it sets titlePanel and the
        // up button, which later folder navigation uses.
        JPanel top = createTitlePanel(getPageName());
        
        if(!hideTop)
        {
	        add(top, BorderLayout.NORTH);
		}
        
        // The preview bar appears only where the list selection listener was attached.
        if(!isChooser || this instanceof SnippetPage)
        {
	        JPanel preview = createPreviewPanel();
	        
	        if(!isNano)
	        {
		        add(preview, BorderLayout.SOUTH);
		    }
		    
		    // In nano mode the preview panel is never added and is also hidden. The folder button
		    // is hidden too, and it is null on chooser pages, hence the check.
		    if(isNano)
		    {
		    	preview.setVisible(false);
		    	if(titlePanel.createFolderButton != null)
		    	{
		    		titlePanel.createFolderButton.setVisible(false);
		    	}
		    }
	    }
	    
	    // selectFirst can fire valueChanged through the listener. The explicit refreshButtonStates
	    // also covers chooser pages that have no listener.
	    selectFirst();
		refreshButtonStates();
		
		((AbstractListModel)listModel).refresh(); 
	}
	
	/**
	 * Returns a submenu that lists, on first opening, the game resources that use this snippet.
	 */
	private JMenu createSnippetReferencesMenu(ISnippet s)
	{
		return new SnippetMenuPopulator("Who uses this?", s);
	}

    /**
     * Starts with a disabled "None" placeholder and fills itself the first time it opens. The
     * populated flag keeps it from filling twice. Each right-click rebuilds the popup with a new
     * instance, so each opening of the right-click menu looks the references up again.
     */
    private class SnippetMenuPopulator extends JMenu implements MenuListener
    {
    	ISnippet s;
    	boolean populated;
    	JMenuItem none;
    	
    	public SnippetMenuPopulator(String text, ISnippet s)
    	{
    		super(text);
    		this.s = s;
    		this.populated = false;

    		none = new JMenuItem("None");
    		none.setEnabled(false);
    		add(none);

    		addMenuListener(this);
    	}

    	/**
    	 * Adds one entry per resource returned by getResourcesForBehavior. Clicking an entry opens
    	 * that resource in the workspace as an existing document.
    	 */
    	public void populate()
    	{
    		if(populated)
    		{
    			return;
    		}
    		
    		populated = true;
    		
    		int counter = 0;
    		
    		for(final AbstractResource r : G.getGame().getResourcesForBehavior(s))
    		{
    			JMenuItem i = new JMenuItem(r.getName());
    			add(i);

    			i.addActionListener
    			(
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {                       
                            SW.get().getWorkspace().openResource(r, false);
                        }
                    }
                );
    			
    			counter++;
    		}
    		
    		// The placeholder is removed only when at least one resource was added. An unused
    		// snippet keeps showing "None".
    		if(counter > 0)
    		{
    			remove(none);
    		}
		}

		public void menuCanceled(MenuEvent e)
		{

		}

		public void menuDeselected(MenuEvent e)
		{

		}

		/**
		 * Opening the submenu is what triggers the lookup.
		 */
		public void menuSelected(MenuEvent e)
		{
			((SnippetMenuPopulator) e.getSource()).populate();
		}
    }
    
    /**
     * Takes the resource's ID out of its previous folder's children, adds it to the target folder,
     * sets the parent and refreshes the page. A null resource does nothing, and the folder must
     * not be null. Moving a resource into the folder it is already in removes and re-adds its ID,
     * leaving it where it was.
     */
    public void moveResource(AbstractResource r, Folder folder)
    {
    	if (r != null)
    	{
			Folder prev = r.getParentFolder();

			if(prev != null)
			{
				prev.getChildren().remove(r.getID());
			}

			folder.getChildren().add(r.getID());
			r.setParentFolder(folder);	
			
			SW.get().getApp().getGameCenter().refreshPage(this);
		}
    }
    
    public Folder getCurrentFolder()
    {
    	return currentFolder;
    }
    
    public boolean isChooser()
    {
    	return isChooser;
    }
    
    /**
     * Gets resource IDs from the game. duplicate calls it for each resource copy and for an actor
     * copy's sprite.
     */
    public int fetchNextID()
    {
    	Game game = G.getGame();
    	return game.getNextResourceID();
	}
	
	/**
	 * Subclasses build the list around the given filter field.
	 */
	protected abstract AbstractList createList(QuickListFilterField filterField);

	public abstract String getPageName();
	public abstract String getPageNameSingular();
	
	/**
	 * Must return an AbstractListModel, because init and getListModel cast to it.
	 */
	protected abstract DefaultListModel getModel();
		
	/**
	 * The action's text is the localized string for key, and actionPerformed matches commands
	 * against that same text.
	 */
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}	

	/**
	 * Also stores the panel in titlePanel, which the folder navigation methods rely on.
	 */
	protected JPanel createTitlePanel(String name) 
	{	
		return titlePanel = new TitlePanel(this, name);
	}
	
	/**
	 * Gradient title bar: up button, title and breadcrumb label, action buttons outside chooser
	 * mode, and the search box at the right.
	 */
	protected class TitlePanel extends PaintPanel
	{
        /**
         * Fixed width, in pixels, of the rounded search box.
         */
        private static final int SEARCH_WIDTH = 120;
        
        public JLabel numberLabel;
        public JLabel label;
        private String name;
        public JButton createFolderButton;
		
		public TitlePanel(AbstractPage page, String name)
		{
			this.name = name;
			
			setVertical(true);
			
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
    		
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0), 
													 	 BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));
			
			Dimension d = new Dimension(30, 23);
			
			// Assigns the outer up field. It starts disabled because pages open at the top level.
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
	                // Going up always returns to the top level, since folders are never nested
	                // here.
	                refreshFolder(null);
	            }
	        });
			
			up.setEnabled(false);
			
			add(Box.createHorizontalStrut(8));
			add(up);
			
			GroupButton sortAz = new GroupButton(1);
			sortAz.darken();
			sortAz.disableEtching();
			sortAz.setIcon(Loader.loadIcon("res/common/sort_alphabet.png"));
			sortAz.setTargetHeight(23);
			sortAz.setMargin(new Insets(0, 0, 0, 0));
			
			sortAz.setMinimumSize(d);
			sortAz.setPreferredSize(d);
			sortAz.setMaximumSize(d);
			sortAz.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {                       
	                
	            }
	        });
	        
	        
	        GroupButton sortZa = new GroupButton(3);
			sortZa.darken();
			sortZa.disableEtching();
			sortZa.setIcon(Loader.loadIcon("res/common/sort_alphabet_descending.png"));
			sortZa.setTargetHeight(23);
			sortZa.setMargin(new Insets(0, 0, 0, 0));
			
			sortZa.setMinimumSize(d);
			sortZa.setPreferredSize(d);
			sortZa.setMaximumSize(d);
			sortZa.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {                       
	                
	            }
	        });
            
            label = HudWidgetFactory.createHudLabel(name);
            label.setForeground(Theme.TEXT_COLOR); 
            label.setFont(Fonts.getTitleBoldFont());
            
            numberLabel = HudWidgetFactory.createHudLabel("()");
            numberLabel.setForeground(Theme.TEXT_COLOR.brighter()); 
            numberLabel.setFont(Fonts.getTitleBoldFont());
	        
	        //Rounded search box on the title panel.
	        RoundedPanel roundedPanel = new RoundedPanel(0);
			// Corner arc size of the rounded search box.
			roundedPanel.arcSize = 15;
			roundedPanel.setMinimumSize(new Dimension(SEARCH_WIDTH, 22));
			roundedPanel.setMaximumSize(new Dimension(SEARCH_WIDTH, 22));
			roundedPanel.setPreferredSize(new Dimension(SEARCH_WIDTH, 22));
	        roundedPanel.setBackground(Color.WHITE); 
	        roundedPanel.setLayout(new BorderLayout());
	        roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	        roundedPanel.add(searchField, BorderLayout.CENTER);
			
			add(Box.createHorizontalStrut(16));
	        add(label);
			add(Box.createHorizontalGlue());
	        
	        // Outside chooser mode the page registers itself as listener for edit, create,
	        // createFolder and delete. Create and createFolder get green capsule buttons.
	        if(!isChooser)
	        {
		        // Each end color is the start color darkened twice, which gives the capsule its
		        // gradient.
		        Color RED_START  = new Color(150, 70, 70);
		        Color RED_END = RED_START.darker().darker();
		        
		        Color GREEN_START = new Color(70, 120, 70);
		        Color GREEN_END = GREEN_START.darker().darker();
		        
				add(Box.createHorizontalStrut(8));
		        CapsuleButton b = new CapsuleButton();
		        b.setAction(edit);
		        edit.addListener(page);
		        add(Box.createHorizontalStrut(8));

		        b = new CapsuleButton();
		        b.setAction(create);
		        b.setTheme(GREEN_START, GREEN_END);
				b.setAlignmentY(0.45f);
		        create.addListener(page);
		        add(b);
		        add(Box.createHorizontalStrut(8));

		        b = new CapsuleButton();
		        b.setAction(createFolder);
		        b.setTheme(GREEN_START, GREEN_END);
				b.setAlignmentY(0.45f);
		        createFolder.addListener(page);
		        add(b);
				// Kept so init can hide it in nano mode. It stays null on chooser pages.
				createFolderButton = b;
		        add(Box.createHorizontalStrut(8));
	
		        b = new CapsuleButton();
		        b.setAction(delete);
		        b.setTheme(RED_START, RED_END);
		        delete.addListener(page);
		    }
	        
	        add(Box.createHorizontalStrut(8));
	        
	        add(roundedPanel);
	        
	        add(Box.createHorizontalStrut(8));
		}
		
		/**
		 * Shows just the page name at the top level, or for example "Actors > Enemies" inside a
		 * folder named Enemies.
		 */
		public void refreshBreadcrumb()
		{
			if(currentFolder == null)
			{
				label.setText(name);
			}
			else
			{
				label.setText(name + " > " + currentFolder.getName());
			}
		}
		
		/**
		 * Changes only the breadcrumb's base text. It does not call the Component version, so the
		 * component's own name is left unchanged.
		 */
		@Override
		public void setName(String name)
		{
			this.name = name;
		}
	}
	
	/**
	 * Bottom bar with fixed label text. The 50 pixel rigid area sets its height.
	 */
	protected JPanel createPreviewPanel() 
	{	
		class PreviewPanel extends PaintPanel
		{
			public PreviewPanel(AbstractPage page)
			{
				setVertical(true);

				setStartColor(Theme.COMMAND_BAR_START);
				setEndColor(Theme.COMMAND_BAR_END);

				setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

				JLabel label = HudWidgetFactory.createHudLabel("Preview Pane");
				label.setForeground(Theme.TEXT_COLOR); 
				label.setFont(Fonts.getTitleBoldFont());
				label.setAlignmentY(0.5f);

				add(Box.createRigidArea(new Dimension(10, 50)));
				add(label);

				label = HudWidgetFactory.createHudLabel("Size: 334 x 50");
				label.setForeground(Theme.TEXT_COLOR.darker()); 
				label.setFont(Fonts.getTitleBoldFont());
				label.setAlignmentY(0.5f);

				add(Box.createHorizontalStrut(30));
				add(label);

				add(Box.createHorizontalGlue());

				setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
			}		
		}

		return new PreviewPanel(this);
	}
	
	/**
	 * A picked folder becomes the current folder. Any other item opens its editor, but only
	 * outside chooser mode.
	 */
	public void pickedItem(Object value)
	{
		if(value instanceof Folder)
		{
			refreshFolder((Folder) value);
		}
		
		else if(!isChooser)
		{
			edit(value, false);
		}
	}
	
	/**
	 * Enters a folder, or returns to the top level when given null. createFolder stays enabled
	 * only at the top level. Chooser pages refresh their own model, while other pages are
	 * refreshed through the game center. The breadcrumb and up button follow the new folder.
	 */
	public void refreshFolder(Folder value)
	{
		currentFolder = value;
		createFolder.setEnabled(getCurrentFolder() == null);
		
		if (isChooser)
		{
			AbstractListModel model = getListModel();
			
			// The list model can be absent when the cast in getListModel finds none, so refresh
			// only when it exists.
			if (model != null) model.refresh();	
		}
		else
		{
			SW.get().getApp().getGameCenter().refreshPage(this);
		}
		
		titlePanel.refreshBreadcrumb();
		
		up.setEnabled(value != null);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{  
		// Skips intermediate events during a drag selection and updates once the selection
		// settles.
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}        
	}	
	
	public void refreshButtonStates()
	{
		// An index of -1 means nothing is selected.
		int i = list.getSelectedIndex();  
		
		if (i != -1) 
		{				
			somethingSelected();
		} 
		else 
		{				
			nothingSelected();
		}
	}	

	/**
	 * Dispatches by comparing the command with localized labels, so two actions sharing the same
	 * text would be treated as the first match. The actor and scene snippet attach commands both
	 * go through SnippetDesignTab.attach.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		if(command.equals(lang.get("library.menu.edit")))
		{
			edit(list.getSelectedValue(), false);
		}
		
		else if(command.equals(lang.get("library.menu.create")))
		{
			create();
		}
		
		else if(command.equals(lang.get("library.menu.create.folder")))
		{
			createFolder();
		}
		
		else if(command.equals(lang.get("library.menu.delete")))
		{
			delete();
		}
		
		else if(command.equals(lang.get("library.menu.share")))
		{
			share();
		}
		
		else if(command.equals(lang.get("library.menu.export")))
		{
			export();
		}
		
        else if(command.equals(lang.get("library.menu.addbehavior")))
        {
            addToLibrary();
        }
		
		else if(command.equals(lang.get("library.menu.duplicate")))
		{
			duplicate();
		}
		
		else if(command.equals(lang.get("library.menu.default")))
		{
			markDefault();
		}
		
		else if(command.equals(lang.get("library.menu.addactorscene")))
		{
			ActorTab.attach((IActorType) list.getSelectedValue());
		}
		
		else if(command.equals(lang.get("library.menu.addsnippetactor")))
		{
			SnippetDesignTab.attach((ISnippet) list.getSelectedValue());
		}
		
		else if(command.equals(lang.get("library.menu.addsnippetscene")))
		{
			SnippetDesignTab.attach((ISnippet) list.getSelectedValue());
		}

		else if(command.equals(lang.get("library.menu.addbackgroundscene")))
		{
			BackgroundTab.attach((EditableBackground) list.getSelectedValue());
		}
	}
	
	/**
	 * Picks the folder type string from the page class. Page types not listed get an empty type.
	 */
	public final void createFolder()
	{
		String type = "";
		
		if(this instanceof ActorPage)
		{
			type = "actor";
		}
		else if(this instanceof BackgroundPage)
		{
			type = "background";
		}
		else if(this instanceof FontPage)
		{
			type = "font";
		}
		else if(this instanceof ScenePage)
		{
			type = "scene";
		}
		else if(this instanceof SoundPage)
		{
			type = "sound";
		}
		else if(this instanceof TilesetPage)
		{
			type = "tileset";
		}
		else if(this instanceof SnippetPage)
		{
			type = "snippet";
		}
		
		// The folder is built before the dialog so the dialog can edit it. It is added to the game
		// only if the dialog accepts.
		Folder f = Folder.createNewFolder("", "", type, G.getGame().getFolders().getNextID());
		
		// The pre/post calls bracket the modal dialog for the task manager.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		FolderPropertiesDialog dg = new FolderPropertiesDialog(SW.get(), f, true);
		SW.get().getApp().getTaskManager().postShowDialog(false);

		// A result of 0 counts as acceptance. Otherwise the folder is dropped.
		if(dg.getResult() == 0)
		{
            G.getGame().getFolders().addFolder(f);
            SW.get().getApp().getGameCenter().refreshPage(this);
		    // Selects the new folder. Snippet pages also refresh the library's folder tree.
		    list.setSelectedValue(f, true);
            
            if(this instanceof SnippetPage)
            {
                SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
            }
        }
	}
	
	/**
	 * Returns this page type's folders keyed by ID. Other page types get a fresh empty map each
	 * call, so entries added to it are not kept anywhere.
	 */
	public HashMap<Integer, Folder> getFolders()
	{
		if(this instanceof ActorPage)
		{
			return G.getGame().getFolders().getActorFolders();
		}
		else if(this instanceof BackgroundPage)
		{
			return G.getGame().getFolders().getBackgroundFolders();
		}
		else if(this instanceof FontPage)
		{
			return G.getGame().getFolders().getFontFolders();
		}
		else if(this instanceof ScenePage)
		{
			return G.getGame().getFolders().getSceneFolders();
		}		
		if(this instanceof SoundPage)
		{
			return G.getGame().getFolders().getSoundFolders();
		}
		else if(this instanceof TilesetPage)
		{
			return G.getGame().getFolders().getTilesetFolders();
		}
		else if(this instanceof SnippetPage)
		{
			return G.getGame().getFolders().getSnippetFolders();
		}
		
		//Pages without folders get an empty map.
		return new HashMap<Integer, Folder>();
	}
	
	/**
	 * Folders open their properties dialog and return. Everything else is cast to AbstractResource
	 * and opened in the workspace, marked new when isNew is true.
	 */
	public void edit(Object value, boolean isNew)
	{
		if(value instanceof Folder)
		{
			SW.get().getApp().getTaskManager().preShowDialog(false);
			new FolderPropertiesDialog(SW.get(), (Folder) value, false);
			SW.get().getApp().getTaskManager().postShowDialog(false);

            if(this instanceof SnippetPage)
            {
                SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
            }
			
			return;
		}
		
		Workspace w = SW.get().getWorkspace();		
		w.openResource((AbstractResource) value, isNew);
	}
	
	public final void edit(Object value)
	{
		edit(value, false);
	}
	
	/**
	 * Leaves the creation flow to the app, passing this page along.
	 */
	public void create() 
	{
        SW.get().getApp().createNew(this);
	}
	
	/**
	 * Subclasses build a resource from the given value.
	 */
	public abstract void create(Object value);
	
	/**
	 * Requires a selection, since its name is read for the prompt. Deleting a folder removes it
	 * from the game and returns to the top level. Deleting any other resource broadcasts a
	 * RemoveEvent for listeners to act on.
	 */
	public void delete()
	{
		AbstractResource r = getSelectedValue();

		SW.get().getApp().getTaskManager().preShowDialog(false);
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[]{r.getName()}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			if(r instanceof Folder)
			{
				G.getGame().getFolders().removeFolder((Folder) r);
				refreshFolder(null);
				selectFirst();
				return;
			}
			else
			{
				RemoveEvent evt = EventFactory.createRemoveEvent(r);
				EventManager.get().broadcastEvent(evt);
			
				selectFirst();
			
				// After a scene is deleted, the first remaining scene in Util.sortList order
				// becomes the default. The loop returns after its first pass, and with no scenes
				// left nothing is set.
				if(this instanceof ScenePage)
				{
					//Make the first remaining scene the default.
					for(Iterator iterator = Util.sortList(G.getGame().getScenes()).iterator(); iterator.hasNext();) 
					{
					    AbstractResource scene = (AbstractResource) iterator.next();
					    G.getGame().setDefaultScene(scene.getID());
					    repaint(); 
					    return;
					}
				}
			}
		}
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	/**
	 * Uses -1 as attachID, meaning the copy is not an event snippet owned by an actor or scene.
	 */
	public void duplicate()
	{
		tryDuplicateResource(getSelectedValue(), -1);
	}
	
	/**
	 * Snippets and other resources follow separate paths. attachID is the owner's ID when r is an
	 * attached event snippet being copied along with its actor or scene.
	 */
	public void duplicate(AbstractResource r, int attachID)
	{			
		if(r instanceof BaseSnippet)
		{
			// The copy gets the next snippet ID and a name built from the localized duplicate
			// pattern around the original name.
			ISnippet copy = (ISnippet) r.copy();
			int ID = G.getGame().getNextSnippetID();
			
			copy.setID(ID);
			copy.setName(lang.get("library.menu.duplicate.name", new String[]{copy.getName()}));
			
			if(copy.isAttachedEvent() && copy.isActor()) 
			{
			    // Attached events are tied by name to their owner. For example, attachID 12 on an
			    // actor gives class scripts.ActorEvents_12 and name ActorEvents_12. Other snippets
			    // use their own ID, so ID 40 gives scripts.Design_40_40.
			    copy.setClassname("scripts.ActorEvents_" + attachID);
			    copy.setName("ActorEvents_" + attachID);
			} 
			else if(copy.isAttachedEvent() && copy.isScene())
			{
				copy.setClassname("scripts.SceneEvents_" + attachID);
				copy.setName("SceneEvents_" + attachID);
				copy.setSceneID(attachID);
			}
			else 
			{
			    copy.setClassname("scripts.Design_" + ID + "_" + ID);
			}

			try
			{
				// The source file is copied from the original's location to the copy's location.
				// Design mode snippets then have their design IDs remapped in the XML, which is
				// written back.
				String newLoc = SnippetsWriter.getSourceLocation(G.getGame(), copy);

				FileUtil.copy(new File(SnippetsWriter.getSourceLocation(G.getGame(), (ISnippet) r)), new File(newLoc));

				if(copy.isDesignMode())
				{
					Element root = IO.readXML(new FileInputStream(newLoc));
					// IO.lastReadDocument holds the document from the readXML call just before, so
					// nothing else may read XML between these two steps.
					ForgeDownloader.remapSnippetDesignID(ID, IO.lastReadDocument, root);
					XMLBuilder.finishDocument(IO.lastReadDocument, newLoc);
				}
				
			}
			catch(Exception ex)
			{
				// Errors are only logged, and the copy is still registered below.
				Debug.error(ex);
			}
			
			// Registered in the game's snippet map under its new ID.
			G.getGame().getSnippetList().put(copy.getID(), copy);
			
			// Attached event copies are not put into folders or announced. They are reached
			// through the actor or scene that owns them.
			if(!copy.isAttachedEvent() && getCurrentFolder() != null)
			{
				moveResource(copy, getCurrentFolder());	
            }
            
            if(!copy.isAttachedEvent())
            {
		 		SW.get().getApp().getGameCenter().refreshPage(copy);	
	 		
				SW.get().getApp().getGameCenter().refreshSnippetCounts();

			    CreateEvent evt = EventFactory.createCreateEvent(copy);			
				EventManager.get().broadcastEvent(evt);
			}
			
			// Every snippet copy is queued for compiling, attached or not.
			SW.get().getApp().getSnippetManager().needsToCompile(copy);
			SW.get().getApp().updatedBehaviors();
		}
		else
		{
			// Non-snippet resources get a fresh resource ID, are marked loaded and get the
			// duplicate name.
			Resource copy = (Resource) r.copy();
			
			int mainID = fetchNextID();
			copy.setID(mainID);
			copy.markAsLoaded();

			copy.setName(lang.get("library.menu.duplicate.name", new String[]{copy.getName()}));
			
			G.getGame().addResource(copy);
			
			// Actor copies get their own sprite copy, with a new ID, flagged must-write and added
			// to the game. If the original has an event snippet, that snippet is duplicated and
			// attached to the new actor's ID.
			if(copy instanceof IActorType)
			{
				IActorType actor = (IActorType) copy;
					EditableSprite sprite = (EditableSprite) actor.getSprite().copy();
					sprite.setID(fetchNextID());
					sprite.markAsLoaded();
					sprite.markAsMustWrite();
					actor.setSprite(sprite);
					G.getGame().addResource(sprite);
					
					if(((IActorType) r).getEventSnippetID() != -1)
					{
						actor.setEventSnippetID(G.getGame().getNextSnippetID());
						duplicate((ISnippet) G.getGame().getSnippetList().get(((IActorType) r).getEventSnippetID()), copy.getID());
					}

	
	            // Listeners learn of the new actor only after its sprite and event snippet are in
	            // place.
	            CreateEvent evt = EventFactory.createCreateEvent(actor);			
	            EventManager.get().broadcastEvent(evt);
			}
			
			// Tileset and background copies are flagged must-write, like the sprite copy above.
			if(copy instanceof EditableTileset)
			{				
				((EditableTileset) copy).markAsMustWrite();
			}
			
			if(copy instanceof EditableBackground)
			{				
				((EditableBackground) copy).markAsMustWrite();
			}
			
			// Sound copies load the original's bytes from the game's resources folder, named by
			// the original's ID and type. For ID 7 with type mp3 that is resources/7.mp3. If
			// reading fails, the error is logged and the copy is kept without bytes.
			if(copy instanceof ISoundClip)
			{
				try
				{
					ISoundClip s = (ISoundClip) copy;
					String url = Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + r.getID() + "." + s.getType();
					byte[] bytes = FileUtil.readFully(new FileInputStream(url));
					((ISoundClip) copy).setBytes(bytes);
					((ISoundClip) copy).markAsMustWrite();
				}
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
			
			// Copies land in the folder being viewed, if any.
			if(getCurrentFolder() != null)
			{
				moveResource(copy, getCurrentFolder());	
			}
						
			SW.get().getApp().getGameCenter().refreshPage(copy);
			// Refreshes the page for the copy and selects it.
			list.setSelectedValue(copy, true);
		}	
	}
	
	/**
	 * Scenes are always duplicated after a save, as the existing note says. Other resources open
	 * as new or unsaved documents also need a save first. With the autosave preference set, the
	 * prompt is skipped and the save starts at once. If the user declines, nothing happens.
	 */
	public void tryDuplicateResource(final AbstractResource r, int attachID)
	{
		//If scene, we need to make sure the game is saved before moving forward,
		//since the scene files are copied from the saved game.
		if(r instanceof SceneModel)
		{
			// Starts at 0 so the autosave case never reads a prompt result. That case passes the
			// check on its first operand.
			int result = 0;
			
			if(!Session.instance().fetchBool("prefs.autosave"))
            {       
                result = UI.showYesNoPrompt("Save Game?", "You must save this game before duplicating a scene.", "Save Game and Duplicate", "Don't Duplicate");
            }
            
            if(Session.instance().fetchBool("prefs.autosave") || UI.choseYes(result))
            { 
	            // The save finishes asynchronously, and the callback then performs the
	            // duplication.
	            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), (SceneModel) r, attachID));
            }
		}
		else if(SW.get().getWorkspace().getDocumentForResource(r) != null && (SW.get().getWorkspace().getDocumentForResource(r).isNew() || SW.get().getWorkspace().getDocumentForResource(r).isDirty()))
		{
			int result = 0;
			
			if(!Session.instance().fetchBool("prefs.autosave"))
            {       
                result = UI.showYesNoPrompt("Save Game?", "You must save this game before duplicating a new or modified resource.", "Save Game and Duplicate", "Don't Duplicate");
            }
            
            if(Session.instance().fetchBool("prefs.autosave") || UI.choseYes(result))
            { 
	            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r, attachID));
            }
		}
		else
		{
			duplicate(r, attachID);	
		}
	}
	
	/**
	 * Runs after a game save and does exactly one thing: duplicate, export, or, when neither flag
	 * is set, share. loc is the export target when given. When it is null, export asks the user
	 * for a file.
	 */
	class MyCallback extends AppCallback
	{
		private AbstractResource r;
		private boolean exporting;
		private boolean duplicating;
        private String loc;
		private int attachID;
        
		/**
		 * Constructor for exporting and sharing.
		 */
		public MyCallback(App app, AbstractResource r, boolean exporting, boolean duplicating, String loc)
		{
			super(app);
			this.r = r;
			this.exporting = exporting;
			this.duplicating = duplicating;
            this.loc = loc;
		}
		
		/**
		 * Constructor for duplication. attachID is passed through for attached event snippets.
		 */
		public MyCallback(App app, AbstractResource r, int attachID)
		{
			super(app);
			this.r = r;
			this.exporting = false;
			this.duplicating = true;
			this.attachID = attachID;
		}
		
		@Override
		public void callWhenDone(boolean status)
		{
			//Pack pages use their own pack as the resource.
			if(AbstractPage.this instanceof PackPage)
			{
				// On pack pages the pack itself is the resource, whatever was passed in.
				r = ((PackPage) AbstractPage.this).pack;
			}
			
			//If we're duplicating a Scene, deal with it here.
			if(duplicating && r instanceof SceneModel)
			{
				// Scene duplication builds the copy here because its files come from the
				// just-saved game.
				SceneModel copy = (SceneModel) r.copy();
				copy.setID(ScenePropertiesPanel.nextSceneID(G.getGame()));
				// The copy gets a fresh scene ID, and a fresh event snippet ID when the original
				// has an event snippet, before that snippet is duplicated under the copy's scene ID.
				
				String copyName = LanguagePack.get().get("library.menu.duplicate.name", new String[]{r.getName()});
				
				//keep checking until you find a free name
				while(G.getGame().getSceneByName(copyName) != null)
				{
					// Repeats the duplicate pattern until the name is free. If pattern P applied
					// to "Level" is taken, P applied to that result is tried next, and so on.
					copyName = LanguagePack.get().get("library.menu.duplicate.name", new String[]{copyName});
				}
				
				copy.setName(copyName);
	
				if(((SceneModel) r).getEventSnippetID() != -1)
				{
					copy.setEventSnippetID(G.getGame().getNextSnippetID());
					// duplicate names the event snippet copy after the new scene ID and sets its
					// scene ID. The behavior list is then updated.
					duplicate((ISnippet) G.getGame().getSnippetList().get(((SceneModel) r).getEventSnippetID()), copy.getID());
					SW.get().getApp().updatedBehaviors();
				}
				
				try
				{
            		String prefix = Locations.getGameLocation(G.getGame()) + "/";
					String newLoc = prefix + GameLocations.getSceneDataLocation(copy.getID());
            		String newTempLoc = Locations.getTempGameLocation() + "/" + GameLocations.getSceneDataLocation(copy.getID());
					// Scene data and header files are copied from the original's ID paths to the
					// copy's ID paths in the game folder, and each copy is mirrored into the
					// temporary game location.
					FileUtil.copy(new File(prefix + GameLocations.getSceneDataLocation(((SceneModel) r).getID())), new File(newLoc));
                    FileUtil.copy(new File(newLoc), new File(newTempLoc));
					
                    newLoc = prefix + GameLocations.getSceneHeaderLocation(copy.getID());
            		newTempLoc = Locations.getTempGameLocation() + "/" + GameLocations.getSceneHeaderLocation(copy.getID());
					FileUtil.copy(new File(prefix + GameLocations.getSceneHeaderLocation(((SceneModel) r).getID())), new File(newLoc));
                    FileUtil.copy(new File(newLoc), new File(newTempLoc));
					
					// The copied header's id, name and eventsnippetid attributes are rewritten to
					// match the copy. This again relies on IO.lastReadDocument from the readXML
					// just before.
					Element el = IO.readXML(new FileInputStream(newLoc));
					el.setAttribute("id", "" + copy.getID());
					el.setAttribute("name", "" + copy.getName());
					el.setAttribute("eventsnippetid", "" + copy.getEventSnippetID());
					XMLBuilder.finishDocument(IO.lastReadDocument, newLoc);
				}
				catch(Exception ex)
				{
					Debug.error(ex);	
				}

				// Registered in the scene map, moved into the current folder if any, then counts
				// are refreshed and a CreateEvent is broadcast.
				G.getGame().getSceneMap().put(copy.getID(), copy);

				if(getCurrentFolder() != null)
				{
					moveResource(copy, getCurrentFolder());	
				}
							
				SW.get().getApp().getGameCenter().refreshPage(copy); 
				SW.get().getApp().getGameCenter().refreshCounts();

			    CreateEvent evt = EventFactory.createCreateEvent(copy);			
				EventManager.get().broadcastEvent(evt);
			}
			else if(duplicating)
			{
				// Non-scene resources go through the usual duplicate path with no owner.
				duplicate(r, -1);
			}
			else if(exporting)
			{
				try
				{
                    File dir = new File(System.getProperty("user.home") + File.separator + "Desktop");
					
					if(!dir.exists())
					{
						dir = new File(System.getProperty("user.home"));
					}
					
					String fName = r.getName();
					File f = null;
					
					// Without a given location the user picks a file, with name.png suggested.
					// With a location, the library path from addToLibrary is used.
					if(loc == null)
					{ 
						f  = UI.showFileChooser(fName + ".png");
					}
					else
					{
						f = new File(loc);
					}
					
					if(f != null)
					{
						fName = f.getAbsolutePath();
			
						// Appends .png when it is missing, so "/tmp/Hero" becomes "/tmp/Hero.png".
						if(!fName.endsWith(".png"))
						{
							fName = fName + ".png";
						}
						
						ResourceImporter.exportResource(r, fName);
						
	                    // The finish message differs between a user-chosen export and an
	                    // add-to-library export.
	                    if(loc == null)
	                    {
							new MessageDialog(lang.get("share.finish.title"), "", lang.get("export.finish.msg", new String[]{r.getName(),fName}));
						}
						else
						{
							new MessageDialog(lang.get("export.library.finish.title"), "", lang.get("export.library.finish.msg", new String[]{r.getName()}));
	                    }
	                    
						FileUtil.revealInExplorer(fName);	
					}
				}
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
			else
			{
				// The share task depends on the resource kind: actors include their snippets and
				// packs their contents. Everything else is shared alone.
				if(r instanceof IActorType)
				{
					shareActor((IActorType) r, false);
				}
				
				else if(r instanceof Pack)
				{
					sharePack((Pack) r, false);
				}
				
				else if(r instanceof ISnippet)
				{
					shareSnippet((ISnippet) r, false);
				}
				
				else
				{
					shareGeneric(r, false);
				}
			}
		}
	}
	
	public void export() 
	{
		export(getSelectedValue());
	}
    
    /**
     * Copies the selected behavior into the prebuilt library after asking to save. Categories are
     * the entries of the library location that are not hidden and not .txt. At least one must
     * exist, since the first is the chooser's default. Cancelling the chooser stops here.
     */
    public void addToLibrary()
    {
		int result = UI.showYesNoPrompt("Save Game?", "You must save this game before adding this behavior to your library.", "Save Game and Add to Library", "Don't Do Anything");
		
		if(UI.choseYes(result))
		{
			ISnippet s = (ISnippet) getSelectedValue();
			String type = "Actor";
			
			if(s.isScene())
			{
				type = "Scene";
			}
			
			List<String> categories = new ArrayList<String>();
			
			for(File f : new File(Locations.getPreShippedLibraryLocation()).listFiles())
			{
				if(!(f.getName().startsWith(".") || f.getName().endsWith(".txt")))
				{
					categories.add(f.getName());
				}
			}
			
			String[] categoriesArr = categories.toArray(new String[categories.size()]);
			String category = (String) JOptionPane.showInputDialog(SW.get(), "Choose a Category for the Behavior", "Choose a Category for the Behavior", JOptionPane.QUESTION_MESSAGE, null, categoriesArr, categoriesArr[0]);
			
			if(category == null)
			{
				return;
			}
			
			// The target path is category/Actor or category/Scene, then the behavior name with
			// .png. For example Movement/Actor/Jump.png.
			String loc = Locations.getPreShippedLibraryLocation() + "/" + category + "/" + type + "/" + s.getName() + ".png";
			
			// An existing file with that name triggers a replace prompt. Declining it stops here.
			if(new File(loc).exists())
			{
				result = UI.showYesNoPrompt("Warning: Possible Duplicate Behavior", "There's already a Behavior in your Library called '" + s.getName() + "'", "Replace It", "Don't Do Anything");
				
				if(!UI.choseYes(result))
				{
					return;
				}
			}
			
	        // The export happens in the callback after the save, using the library path.
	        SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), getSelectedValue(), true, false, loc));
    	}
    }
	
	/**
	 * With autosave set, the save and export start without asking. Otherwise the user must agree
	 * first.
	 */
	public void export(AbstractResource r)
	{
		if(Session.instance().fetchBool("prefs.autosave"))
        {       
            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r, true, false, null));
        }
        else
        {
			int result = UI.showYesNoPrompt("Save Game?", "You must save this game before exporting a resource.", "Save Game and Export", "Don't Export");
			
			if(UI.choseYes(result))
            { 
	            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r, true, false, null));
	        }
        }
	}
	
	public void share() 
	{
		share(getSelectedValue());
	}

	/**
	 * Same flow as export, with the callback set to share instead.
	 */
	public void share(AbstractResource r) 
	{
		if(Session.instance().fetchBool("prefs.autosave"))
        {       
            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r, false, false, null));
        }
        else
        {
			int result = UI.showYesNoPrompt("Save Game?", "You must save this game before sharing a resource.", "Save Game and Share", "Don't Share");
	
			if(UI.choseYes(result))
	        { 
	            SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r, false, false, null));
	        }
		}
	}
	
	/**
	 * With transferringFile true, the task runs synchronously on the calling thread and its files
	 * are returned. Otherwise it is handed to the task manager and the method returns null.
	 */
	public static List<File> shareSnippet(ISnippet snippet, boolean transferringFile)
	{
		AbstractResource[] depends = new AbstractResource[0];
		
		if(transferringFile)
		{
			CompositeShareTask t = new CompositeShareTask(snippet, depends, new AbstractResource[0], transferringFile);
			t.doInBackground();
			return t.getFilesToTransfer();
		}
		else
		{
			SW.get().getApp().getTaskManager().run(new CompositeShareTask(snippet, depends, new AbstractResource[0], transferringFile));
			return null;
		}
	}

	/**
	 * Non-actor resources are listed first, then actors. For example, a pack with sprite 3, actor
	 * 5 using snippets A and B, and its own snippets B and C gives depends [3, 5] and snippet
	 * dependencies [A, B, C].
	 */
	public static List<File> sharePack(Pack pack, boolean transferringFile)
	{
        ArrayList<AbstractResource> depends = new ArrayList<AbstractResource>();
        ArrayList<AbstractResource> snippetDepends = new ArrayList<AbstractResource>();
        
        for(int ID : pack.getResourceList())
        {
            AbstractResource resource = G.getGame().getResource(ID);
            
            if(resource instanceof IActorType)
            {
                continue;
            }
            
            depends.add(resource);
		}
		
		//Actors come after the other resources, along with the snippets they use.
		for(int ID : pack.getResourceList())
        {
            // Second pass over the same list, taking only actors.
            AbstractResource resource = G.getGame().getResource(ID);
            
            if(!(resource instanceof IActorType))
            {
                continue;
			}
			
			depends.add(resource);

			IActorType actor = (IActorType) resource;

			for(SnippetInstance inst : actor.getSnippets().values())
			{
				ISnippet theSnippet = (ISnippet) inst.getSnippet();
				
				// contains keeps each snippet once, even when several actors or the pack itself
				// use it.
				if(!snippetDepends.contains(theSnippet))
				{
					snippetDepends.add(theSnippet);
				}
			}
		}
		
		// The pack's own snippets are added after those the actors use.
		for(int ID : pack.getSnippetList())
        {
			ISnippet theSnippet = (ISnippet) G.getGame().getSnippetList().get(ID);
			
			if(!snippetDepends.contains(theSnippet))
			{
				snippetDepends.add(theSnippet);
			}
		}

		if(transferringFile)
		{
			CompositeShareTask t = new CompositeShareTask(pack, depends.toArray(new AbstractResource[depends.size()]), snippetDepends.toArray(new AbstractResource[snippetDepends.size()]), transferringFile);
			t.doInBackground();
		    return t.getFilesToTransfer();	
		}
		else
		{
			SW.get().getApp().getTaskManager().run(new CompositeShareTask(pack, depends.toArray(new AbstractResource[depends.size()]), snippetDepends.toArray(new AbstractResource[snippetDepends.size()]), transferringFile));
			return null;
		}
	}
	
	/**
	 * Lists one dependency per snippet instance on the actor, in the order of its snippet map
	 * values.
	 */
	public static List<File> shareActor(IActorType actor, boolean transferringFile)
	{
		AbstractResource[] depends = new AbstractResource[actor.getSnippets().size()];
		
		int counter = 0;
		
		for(SnippetInstance inst : actor.getSnippets().values())
		{
			depends[counter] = (ISnippet) inst.getSnippet();
			counter++;
		}
		
		if(transferringFile)
		{
			CompositeShareTask t = new CompositeShareTask(actor, depends, new AbstractResource[0], transferringFile);
			t.doInBackground();
		    return t.getFilesToTransfer();
		}	
		else
		{
			SW.get().getApp().getTaskManager().run(new CompositeShareTask(actor, depends, new AbstractResource[0], transferringFile));
			return null;
		}
	}	
	
	/**
	 * Shares a single resource with no dependencies. It returns its one file only when run
	 * synchronously.
	 */
	public static File shareGeneric(AbstractResource r, boolean transferringFile)
	{	
		if(transferringFile)
		{
			ShareTask t = new ShareTask(r, false, null, null, null, null, -1, false, transferringFile);
			t.doInBackground();
		    return t.getFileToTransfer();
		}	
		else
		{
			SW.get().getApp().getTaskManager().run(new ShareTask(r, false, null, null, null, null, -1, false, transferringFile));
			return null;
		}
	}
	
	/**
	 * Does nothing here. Pages that support a default item override it.
	 */
	public void markDefault()
	{
		
	}
	
	/**
	 * Enables the selection actions. createFolder is enabled only at the top level. Share and
	 * export are turned off for folder selections and are left as they were on scene pages.
	 */
	public void somethingSelected()
	{
		edit.setEnabled(true);
		create.setEnabled(true);
		delete.setEnabled(true);
		
    	createFolder.setEnabled(getCurrentFolder() == null);
	
		if(markDefault != null)
		{
			markDefault.setEnabled(true);
		}
		
		if(share != null && !(this instanceof ScenePage))
		{
			share.setEnabled(true);
			AbstractResource r = getSelectedValue();
			
			if(r instanceof Folder)
			{
				share.setEnabled(false);
			}
		}
		
		if(export != null && !(this instanceof ScenePage))
		{
			export.setEnabled(true);
			AbstractResource r = getSelectedValue();
			
			if(r instanceof Folder)
			{
				export.setEnabled(false);
			}
		}
	}
	
	/**
	 * Create and createFolder keep their current state, since they don't depend on a selection.
	 */
	public void nothingSelected()
	{
		edit.setEnabled(false);
		delete.setEnabled(false);
		
		if(markDefault != null)
		{
			markDefault.setEnabled(false);
		}
		
		if(share != null)
		{
			share.setEnabled(false);
		}
		
		if(export != null)
		{
			export.setEnabled(false);
		}
	}
	
	/**
	 * An empty list, or no list yet, leaves nothing selected and disables the selection actions.
	 */
	public void selectFirst()
	{
		if(list != null && list.getModel().getSize() > 0)
		{
			list.setSelectedIndex(0);
		}
		else
		{
			nothingSelected();
		}
	}

	/**
	 * Restores the game model first, in case a library category was showing. A null name returns
	 * to the top level. Otherwise the first folder with that name is opened, and nothing happens
	 * if it is already current or no folder matches.
	 */
	public void selectFolderByName(String name) 
	{
		if(listModel != list.getModel())
		{
			list.setModel(listModel);
		}
		
		if(name == null)
		{
			refreshFolder(null);
			return;
		}
		
		for(Folder f : getFolders().values())
		{
			if(f.getName().equals(name) && currentFolder != f)
			{
				pickedItem(f);
				return;
			}
		}
	}

    //Override when necessary.
    public void refreshCounts()
    {
        
    }
	
	/**
	 * Does nothing here. Pages that accept dropped images override it.
	 */
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		
	}
	
	public AbstractList getList()
	{
		return list;
	}
	
	/**
	 * Library list entries are files, mapped to game snippets by the part of the file name before
	 * its first dot. "Jump.png" gives "Jump", and "Double.Jump.png" gives "Double".
	 */
	public AbstractResource getSelectedValue()
	{
		if(list.getSelectedValue() instanceof File)
		{
			return (AbstractResource) G.getGame().getSnippetWithName(((File)list.getSelectedValue()).getName().split("\\.")[0]);
		}
		
		return (AbstractResource) list.getSelectedValue();
	}
	
	/**
	 * Casts the subclass model, which getModel must supply as an AbstractListModel.
	 */
	public AbstractListModel getListModel()
	{
		return (AbstractListModel) listModel;
	}
	
	/**
	 * A library category shows its files. "All" restores the game model at the top level. Any
	 * other item opens the game folder with that name.
	 */
	public void sourceListItemSelected(SourceListItem item)
	{
		if(libraryCategory != null && libraryCategory.containsItem(item))
		{
		    refreshLibraryFolder(item.getText());
		}
		else if(item == allItem)
		{
			if(listModel != list.getModel())
			{
				list.setModel(listModel);
			}
			
			refreshFolder(null);
		}
		else
		{
			selectFolderByName(item.getText());
		}
	}
	
    /**
     * Swaps the list to the category's files and sets the title's base name to the category. It
     * stays that way until setName is called again. Folder creation and the up button are disabled
     * while a category is shown.
     */
    public void refreshLibraryFolder(String category)
    {
        currentFolder = null;
        createFolder.setEnabled(false);
        list.setModel(new SnippetLibraryListModel((SnippetPage) this, category));
        titlePanel.setName(category);
        titlePanel.refreshBreadcrumb();

        up.setEnabled(false);
    }
	
	/**
	 * Lists the files of one library category's Actor or Scene folder, depending on the page. It
	 * fills itself on construction.
	 */
	class SnippetLibraryListModel extends AbstractListModel
	{
		private SnippetPage page;
		private String category;
		
		public SnippetLibraryListModel(SnippetPage page, String category)
		{
			super(false);
			
			this.page = page;
            this.category = category;
            
			refresh();
		}

	    @Override
	    public void refresh()
	    {
	        removeAllElements();

            // Stays null if the page is neither actor nor scene, so the page must be one of the
            // two.
            File folder = null;
            
	        if(page.isActor())
	        {
	            folder = new File(Locations.getPreShippedLibraryLocation() + "/" + category + "/Actor/");
	        }
	        else if(page.isScene())
	        {
	            folder = new File(Locations.getPreShippedLibraryLocation() + "/" + category + "/Scene/");
	        }
	        
			for(File f : folder.listFiles())
			{
		        // Same hidden and .txt rule as the category counters in init.
		        if(!(f.getName().startsWith(".") || f.getName().endsWith(".txt")))
		        {
		            addElement(f);
                }
            }
	    }
		
		public void dispose()
		{
			// Drops the page reference.
			page = null;
		}
	}
	
	/**
	 * Required by the click listener interface. Selection is handled in sourceListItemSelected
	 * instead.
	 */
	public void sourceListItemClicked(SourceListItem item, SourceListClickListener.Button button, int clickCount) 
	{
		
	}
	
	public void sourceListCategoryClicked(SourceListCategory category, SourceListClickListener.Button button, int clickCount) 
	{
		
	}

    /**
     * True only in chooser mode while the first item, "All", is selected.
     */
    public boolean selectedAll()
    {
    	return sourceList != null && sourceList.getSelectedItem() == topCategory.getItems().get(0);
    }
}
