/*
 * Hosts the game's resource library: a library panel on the left, a centre viewport that shows one
 * page at a time, and a bottom bar. Every page is built once when the panel is constructed, and
 * the switchTo methods swap it into the viewport. Pack pages are kept per pack ID and rebuilt from
 * the game's resource packs. Refresh methods reload page list models, restore the selection and
 * update counts. The create method routes a newly named resource to the page for its type.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.center.snippet.SnippetPage;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.game.addons.AddonsPage;
import callera.sw.editors.game.advanced.AdvancedPage;
import callera.sw.editors.game.atlas.AtlasPage;
import callera.sw.editors.game.attributes.AttributesPage;
import callera.sw.editors.game.cgroups.CGroupsPage;
import callera.sw.editors.game.controls.ControlsPage;
import callera.sw.editors.game.libraries.LibrariesPage;
import callera.sw.editors.game.mobile.MobilePage;
import callera.sw.editors.game.preloader.PreloaderPage;
import callera.sw.ext.AddonPage;
import callera.sw.ext.BaseExtension;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;

public final class GameCenter extends JPanel
{
    private LanguagePack lang = LanguagePack.get();
    
    private GameLibrary library;

    private JPanel viewport;
        
    /**
     * Only switchToPage sets this; the other switch methods replace the viewport without touching
     * it, so it names the last list page shown.
     */
    private AbstractPage currPage;

    private AbstractPage actorPage;
    private AbstractPage scenePage;
    private AbstractPage backgroundPage;
    private AbstractPage fontPage;
    private AbstractPage spritePage;
    private AbstractPage tilesetPage;
    private AbstractPage snippetPage;
    private AbstractPage asnippetPage;
	private AbstractPage ssnippetPage;
	private AbstractPage csnippetPage;
    private AbstractPage soundPage;

    private ControlsPage controlsPage;
    private CGroupsPage cgroupPage;
    private AttributesPage attributesPage;
    private AddonsPage addonsPage;
    private PreloaderPage preloaderPage;
    private MobilePage mobilePage;
    private AtlasPage atlasPage;
    private LibrariesPage librariesPage;
    private AdvancedPage settingsPage;
    
    /**
     * Holds only the resource list pages; refreshCounts and refreshPage(AbstractResource) iterate
     * it, so settings and pack pages are never reached through it.
     */
    private HashSet<AbstractPage> pages;
    /**
     * Keyed by pack ID; rebuilt by resetPackPages and extended by addPack.
     */
    private HashMap<Integer, PackPage> packPages;
    
    public GameCenter()
    {
    	setLayout(new BorderLayout());
    	
		setBackground(Theme.APP_COLOR);
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

		// The centre pane is built first because it creates the page set that refreshCounts walks
		// at the end; library stays null until createLibrary runs.
		add(createCenterPane(), BorderLayout.CENTER);
		add(createLibrary(), BorderLayout.WEST);
        add(createBottomBar(), BorderLayout.SOUTH);
        
        refreshCounts();
    }
	
	private JPanel createLibrary()
	{
		return library = new GameLibrary(this);
	}
	
	public GameLibrary getLibrary()
	{
		return library;
	}
    
    private JPanel createCenterPane()
    {
    	// Both collections must exist before resetPackPages, which clears the map and reads the
    	// game's packs, so G.getGame() must already return the game when this panel is built.
    	pages = new HashSet<AbstractPage>();
    	packPages = new HashMap<Integer, PackPage>();
    	
    	resetPackPages();
    	
    	controlsPage = new ControlsPage();
		cgroupPage = new CGroupsPage();
    	attributesPage = new AttributesPage();
    	addonsPage = new AddonsPage();
    	preloaderPage = new PreloaderPage();
    	mobilePage = new MobilePage();
    	atlasPage = new AtlasPage();
    	librariesPage = new LibrariesPage();
    	settingsPage = new AdvancedPage();
    	
    	// Each SnippetPage shows one snippet type; the ACTOR, SCENE and CODE pages are where
    	// create sends new snippets.
    	actorPage = new ActorPage();
    	scenePage = new ScenePage();
    	backgroundPage = new BackgroundPage();
    	fontPage = new FontPage();
    	tilesetPage = new TilesetPage();
    	spritePage = new SpritePage();
    	snippetPage = new SnippetPage(SnippetPage.Type.ALL);
    	asnippetPage = new SnippetPage(SnippetPage.Type.ACTOR);
    	ssnippetPage = new SnippetPage(SnippetPage.Type.SCENE);
    	csnippetPage = new SnippetPage(SnippetPage.Type.CODE);
    	soundPage = new SoundPage();
    	
    	pages.add(actorPage);
    	pages.add(scenePage);
    	pages.add(backgroundPage);
    	pages.add(fontPage);
    	pages.add(tilesetPage);
    	pages.add(spritePage);
    	pages.add(snippetPage);
    	pages.add(asnippetPage);
    	pages.add(ssnippetPage);
    	pages.add(csnippetPage);
    	pages.add(soundPage);
    	
    	// Starts empty; nothing is shown until a switchTo method places a page in it.
    	viewport = new JPanel();
    	viewport.setLayout(new BorderLayout());
    	viewport.setBackground(Theme.LIGHT_BG_COLOR);
    	
    	return viewport;
    }
    
    /**
     * Drops every existing pack page and builds a fresh one for each pack the game has now, so
     * pages built earlier are no longer reachable through the map.
     */
    public void resetPackPages()
    {
    	packPages.clear();
    	
    	for(Pack p : G.getGame().getResourcePacks())
    	{
    		packPages.put(p.getID(), new PackPage(p));
    	}
    }
    
    public void refreshPackPages()
    {
    	for(PackPage p : packPages.values())
    	{
			p.getListModel().refresh();
    	}
    }
    
    /**
     * The pack must already have a page in the map, otherwise the lookup gives null and the
     * refresh call fails; the library's pack list is refreshed afterwards.
     */
    public void refreshPackPage(Pack p)
    {
      	PackPage page = packPages.get(p.getID());
      	page.getListModel().refresh();
      	
      	library.refreshResourcePacks();
    }
    
    public PackPage getPackPage(Pack p)
    {
    	return packPages.get(p.getID());
    }
    
    public JComponent createBottomBar()
    {
    	PaintPanel bottomBar = new PaintPanel();
    	bottomBar.setVertical(true);
    	
    	bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
    	
		// Two stacked one-pixel top lines, the outer in the border colour and the inner in the
		// text colour.
		bottomBar.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)
			)
		);
		
    	// BorderLayout.SOUTH stretches the bar to full width and uses only its 35-pixel preferred
    	// height.
    	bottomBar.setPreferredSize(new Dimension(1, 35));
    	bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		// Makes the bar a drag handle for the application window.
		new WindowDragger(SW.get(), bottomBar);
		
		GroupButton remove = new GroupButton(SwingConstants.CENTER);
		remove.setIcon(MacIcons.GEAR);
        remove.setTargetHeight(23);
        remove.setMargin(new Insets(0,0,0,0));
        remove.setMinimumSize(new Dimension(30, 23));
        remove.setPreferredSize(new Dimension(30, 23));
        remove.setMaximumSize(new Dimension(30, 23));
		
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(Box.createRigidArea(new Dimension(1, 35)));
    	
    	return bottomBar;
    }

    public void switchToActors()
    {
    	switchToPage(actorPage);
    }

    public void switchToScenes()
    {
    	switchToPage(scenePage);
    }
    
    public void switchToBackgrounds()
    {
    	switchToPage(backgroundPage);
    }
    
    public void switchToFonts()
    {
    	switchToPage(fontPage);
    }

    public void switchToSprites()
    {
    	switchToPage(spritePage);
    }

    public void switchToTilesets()
    {
    	switchToPage(tilesetPage);
    }

    public void switchToSnippets()
    {
    	switchToPage(snippetPage);
    }

    /**
     * The page is shown first, then the folder with the given name is selected within it.
     */
    public void switchToActorSnippets(String folder)
    {
    	switchToPage(asnippetPage);
		asnippetPage.selectFolderByName(folder);
    }
    
    public void switchToSceneSnippets(String folder)
    {
    	switchToPage(ssnippetPage);
		ssnippetPage.selectFolderByName(folder);
    }
    
    public void switchToCodeSnippets(String folder)
    {
    	switchToPage(csnippetPage);
		csnippetPage.selectFolderByName(folder);
    }
    
    public void switchToSounds()
    {
    	switchToPage(soundPage);
    }
    
    /**
     * A new AddonPage is built on every call; a null extension leaves the viewport unchanged.
     */
    public void switchToAddonPage(BaseExtension e)
    {
    	if(e != null)
    	{
	    	viewport.removeAll();
	    	viewport.add(new AddonPage(e), BorderLayout.CENTER);
	    	viewport.revalidate();
			viewport.repaint();
    	}
    }
    
    /**
     * Shows the stored page for the pack's ID, so the pack needs an entry in packPages.
     */
    public void switchToPackPage(Pack p)
    {
    	viewport.removeAll();
    	viewport.add(packPages.get(p.getID()), BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToAddons()
    {
    	viewport.removeAll();
    	viewport.add(addonsPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToPreloader()
    {
    	viewport.removeAll();
    	viewport.add(preloaderPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToMobile()
    {
    	viewport.removeAll();
    	viewport.add(mobilePage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToMobileAtlas()
    {
    	viewport.removeAll();
    	viewport.add(atlasPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToAttributes()
    {
    	viewport.removeAll();
    	viewport.add(attributesPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToControls()
    {
    	viewport.removeAll();
    	viewport.add(controlsPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToCGroups()
    {
    	// The library's CGroups entry is selected before the page is shown, keeping the side list
    	// in step with the viewport.
    	library.selectCGroups();
    	viewport.removeAll();
    	viewport.add(cgroupPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToLibraries()
    {
    	viewport.removeAll();
    	viewport.add(librariesPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }
    
    public void switchToSettings()
    {
    	viewport.removeAll();
    	viewport.add(settingsPage, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
    }

    /**
     * removeAll before add keeps exactly one page in the viewport, and revalidate and repaint make
     * the swap visible; currPage is updated here for the isActive checks.
     */
    public void switchToPage(AbstractPage page)
    {
		currPage = page;
		
    	viewport.removeAll();
    	viewport.add(page, BorderLayout.CENTER);
    	viewport.revalidate();
		viewport.repaint();
		
		if(page.getList() != null) //not all pages have lists.
		{
			// Focus goes to the page's list only after the page is in the viewport.
			page.getList().requestFocus();
			page.getList().requestFocusInWindow();
		}
    }
    
    public AbstractPage getCurrentPage()
    {
    	return currPage;
    }
    
    public AbstractPage getActorPage()
    {
    	return actorPage;
    }

    public AbstractPage getScenePage()
    {
    	return scenePage;
    }
    
    public AbstractPage getBackgroundPage()
    {
    	return backgroundPage;
    }
    
    public AbstractPage getFontPage()
    {
    	return fontPage;
    }
    
    public AbstractPage getTilesetPage()
    {
    	return tilesetPage;
    }
    
    public AbstractPage getSpritePage()
    {
    	return spritePage;
    }

    public AbstractPage getSnippetPage()
    {
    	return snippetPage;
    }
    
    public AbstractPage getSoundPage()
    {
    	return soundPage;
    }
    
    public AttributesPage getAttributesPage()
    {
    	return attributesPage;
    }
    
    public MobilePage getMobilePage()
    {
    	return mobilePage;
    }
    
    public AtlasPage getAtlasPage()
    {
    	return atlasPage;
    }
    
    /**
     * Covers only the pages in the set; pack and settings pages are not counted here.
     */
    public void refreshCounts()
    {
        for(AbstractPage page : pages)
        {
            page.refreshCounts();
        }
    }
    
    /**
     * Refreshes every page in the set, not only the one holding r, updating each page's counts
     * before reloading its list.
     */
    public void refreshPage(AbstractResource r)
    {
    	// Saves run in a worker thread; the lists are Swing models, so they are refreshed on the event thread.
    	if(!SwingUtilities.isEventDispatchThread())
    	{
    		SwingUtilities.invokeLater(new Runnable()
    		{
    			public void run()
    			{
    				refreshPage(r);
    			}
    		});
    		return;
    	}
    	
    	for(AbstractPage page : pages)
        {
            page.refreshCounts();
            refreshPage(page);
        }
    }
    
    /**
     * The selection is read before the model reloads, because refresh can replace the items. It is
     * then set again by value, and if that leaves nothing selected the first item is chosen. Any
     * exception is logged, so a loop over pages carries on to the next one.
     */
    public void refreshPage(AbstractPage page)
    {
        try
        {
            AbstractResource selected = page.getSelectedValue();

            AbstractListModel model = page.getListModel();

            if(model != null)
            {
                model.refresh();

                //If in list view, the selected value may have been discarded. In that case, reset selection.
                if(page.list != null && selected != null)
                {
                    page.list.setSelectedValue(selected, true);
                }

                //If nothing is selected, select the first item.
                if(page.getSelectedValue() == null)
                {
                    page.selectFirst();
                }
            }

            // Library and page counts are updated even when the page has no list model.
            library.refreshCounts();
            page.refreshCounts();

            page.revalidate();
            page.repaint();
            library.repaint();
        }

        catch(Exception ex)
        {
            Debug.error(ex);
        }
    }
    
    public void refreshSnippetPages()
    {
        refreshPage(snippetPage);
        refreshPage(asnippetPage);
        refreshPage(ssnippetPage);
        refreshPage(csnippetPage);
    }

    public void refreshSnippetCounts()
    {
        snippetPage.refreshCounts();
        asnippetPage.refreshCounts();
        ssnippetPage.refreshCounts();
        csnippetPage.refreshCounts();
    }
    
    public void refreshSnippetFolders()
    {
        // Each snippet page's folder refresh is called with null.
        snippetPage.refreshFolder(null);
        asnippetPage.refreshFolder(null);
        ssnippetPage.refreshFolder(null);
        csnippetPage.refreshFolder(null);
    }
    
    /**
     * Saves only the settings pages; resource and pack pages are not saved here.
     */
    public void save()
    {
    	controlsPage.save();
    	cgroupPage.save();
		attributesPage.save();
		atlasPage.save();
		preloaderPage.save();
        mobilePage.save();
        settingsPage.save();
    }
	
	/**
	 * Dispatches on exact class equality, so a subclass of a listed type matches nothing and the
	 * call does nothing. Snippets go by kind: isArbitrary is tested first, so a snippet that is
	 * both arbitrary and actor goes to the code page.
	 */
	public void create(Object result, Class type, AbstractPage page)
	{
		if(type.equals(IActorType.class))
		{
			actorPage.create(result);
		}
		
		else if(type.equals(EditableBackground.class))
		{
			backgroundPage.create(result);
		}
		
		else if(type.equals(EditableFont.class))
		{
			fontPage.create(result);
		}
		
		else if(type.equals(SceneModel.class))
		{
			scenePage.create(result);
		}
		
		else if(type.equals(ISnippet.class))
		{
            ISnippet snip = (ISnippet)result;

            if(snip.isArbitrary())
            {
                csnippetPage.create(result);
            }

            else if(snip.isActor())
            {
                asnippetPage.create(result);
            }

			else
			{
                ssnippetPage.create(result);
			}
		}
		
		else if(type.equals(ISoundClip.class))
		{
			soundPage.create(result);
		}
		
		else if(type.equals(EditableSprite.class))
		{
			spritePage.create(result);
		}
		
		else if(type.equals(EditableTileset.class))
		{
			tilesetPage.create(result);
		}
		
		else if(type.equals(Pack.class))
		{
			// String concatenation makes the result into the pack name, so a null result becomes
			// the name "null"; the pack gets the game's next pack ID.
			Pack p = Pack.createNewPack(result + "", "", G.getGame().getNextPackID());
			
			G.getGame().addResourcePack(p);
			// addPack refreshes the library's pack list, which must happen before the new pack's
			// library item is looked up and selected.
			addPack(p);
                        
            library.selectItem(library.getSourceListItemForPack(p));
            library.getSourceList().setSelectedItem(library.getSourceListItemForPack(p));
		}
	}
	
    /**
     * Maps a resource tag to its page; "music" maps to the sound page, and any other tag,
     * including scene and sprite, gives null. The tag must not be null.
     */
    public AbstractPage getPageByTag(String tag)
    {
        if(tag.equals("actor"))
        {
            return actorPage;
        }
        
        else if(tag.equals("background"))
        {
            return backgroundPage;
        }
        
        else if(tag.equals("font"))
        {
            return fontPage;
        }
        
        else if(tag.equals("music"))
        {
            return soundPage;
        }
        
        else if(tag.equals("tileset"))
        {
            return tilesetPage;
        }
        
        else if(tag.equals("snippet"))
        {
            return snippetPage;
        }
        
        return null;
    }
    
    public void addPack(Pack p)
    {
    	packPages.put(p.getID(), new PackPage(p));
    	library.refreshResourcePacks();
    }
    
    /**
     * Compares by identity with currPage, which only switchToPage updates.
     */
    public boolean isSnippetPageActive()
    {
    	return currPage == snippetPage;
    }
	
    public boolean isActorSnippetPageActive()
    {
    	return currPage == asnippetPage;
    }
	
    public boolean isSceneSnippetPageActive()
    {
    	return currPage == ssnippetPage;
    }
    
    public boolean isCodeSnippetPageActive()
    {
    	return currPage == csnippetPage;
    }
}
