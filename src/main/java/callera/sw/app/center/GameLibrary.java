/*
 * Builds the game center's left sidebar as a dark source list of resource kinds, snippet folders,
 * resource packs, game-wide items, settings, an optional Mobile category and active extensions,
 * and routes each selection to a page on the owning GameCenter. init creates the model and items,
 * and refreshFolders and refreshResourcePacks rebuild their parts of it. refreshCounts then writes
 * each item's counter from the current game data. folderMap, reverseFolderMap, packMap and
 * reversePackMap tie sidebar items to folder and pack IDs in both directions, and selectItem,
 * refreshCounts and removePack all read them. selectItem decides which page to show by comparing
 * item identity against the stored fields, so every refresh that recreates an item also reassigns
 * its field.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.ExtensionManager;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.game.settings.GamePropertiesDialog;
import callera.sw.ext.BaseExtension;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

public final class GameLibrary extends JPanel implements SourceListSelectionListener, SourceListClickListener
{
	private LanguagePack lang = LanguagePack.get();
	
	private static final int ICON_SIZE = 16;
	private static final int LIBRARY_WIDTH = 210;
	
	private SourceListModel model;
	private SourceList sourceList;	
	
	/**
	 * Last item selected through selectItem, used to put the selection back after the modal
	 * settings dialog closes.
	 */
	private SourceListItem prev;
	private SourceListItem actorItem;
	private SourceListItem backgroundItem;
	private SourceListItem effectItem;
	private SourceListItem fontItem;
	private SourceListItem imageItem;
	private SourceListItem sceneItem;
	private SourceListItem snippetItem;
	private SourceListItem soundItem;
	private SourceListItem spriteItem;
	private SourceListItem tilesetItem;
	private SourceListItem asnippetItem;
	private SourceListItem ssnippetItem;
	private SourceListItem csnippetItem;
	private SourceListItem settingsItem;
	private SourceListItem attributeItem;
	private SourceListItem groupItem;
	private SourceListItem cgroupItem;
	private SourceListItem collisionItem;
	private SourceListItem controlItem;
	private SourceListItem libraryItem;
	private SourceListItem asettingsItem;	 
	private SourceListItem statsItem;
	private SourceListItem addonsItem;
	private SourceListItem preloaderItem;
	private SourceListItem mobileItem;
	private SourceListItem atlasItem;
	
	private SourceListCategory ext;
	private SourceListCategory packs;
	/**
	 * Maps each extension's sidebar item to its extension so a selection can open that extension's
	 * page.
	 */
	private HashMap<SourceListItem, BaseExtension> addonMap;
	private HashMap<SourceListItem, Integer> packMap;
	/**
	 * Inverse of packMap, used to find a pack's item when writing counters or when a caller asks
	 * for it by pack.
	 */
	private HashMap<Integer, SourceListItem> reversePackMap;
	private HashMap<SourceListItem, Integer> folderMap;
	/**
	 * For each folder ID, holds the folder's items in the order actor, scene, code. The code item
	 * is present only in non-mobile projects, and refreshCounts picks a list entry by that
	 * position.
	 */
	private HashMap<Integer, ArrayList<SourceListItem>> reverseFolderMap;
	
	private GameCenter gameCenter;
	
	private boolean fullMode = true;
	
	public GameLibrary(GameCenter gameCenter)
	{	
		this.gameCenter = gameCenter;
		
		// init must run first because it creates sourceList, which is added to the panel on the
		// next lines.
		init();
		setLayout(new BorderLayout());
		add(sourceList.getComponent(), BorderLayout.CENTER);
		
		setOpaque(false);	
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		setPreferredSize(new Dimension(LIBRARY_WIDTH, 1));
		
		// Marks Scenes as selected and also calls selectItem directly, so the Scenes page is shown
		// at startup.
		sourceList.setSelectedItem(sceneItem);
		selectItem(sceneItem);		
		refreshCounts();

		SourceListContextMenuProvider menuProvider = new SourceListContextMenuProvider()
		{
			public JPopupMenu createContextMenu()
			{
				return null;
			}
	
			// Only items recorded in packMap get a menu (remove, share, export), and every other
			// item gets none. The share and export actions look up the pack again through packMap
			// when clicked.
			public JPopupMenu createContextMenu(SourceListItem item)
			{
				if(packMap.containsKey(item))
				{
					JPopupMenu m = new JPopupMenu();
					JMenuItem menuItem;
					
					menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove"));
					m.add(menuItem);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							removePack(item);					
						}
					});
					
					menuItem = new JMenuItem();
					menuItem.setText(lang.get("library.menu.share.pack"));					
					m.add(menuItem);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							gameCenter.getPackPage(G.getGame().getResourcePack(packMap.get(item))).share();					
						}
					});
					
					menuItem = new JMenuItem();
					menuItem.setText(lang.get("library.menu.export.pack"));					
					m.add(menuItem);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							gameCenter.getPackPage(G.getGame().getResourcePack(packMap.get(item))).export();					
						}
					});
					
					return m;
				}
				
				return null;
			}
	
			public JPopupMenu createContextMenu(SourceListCategory category)
			{
				return null;
			}
		};
			
		sourceList.setSourceListContextMenuProvider(menuProvider);
	}
	
	/**
	 * Asks whether to remove the pack along with its contents. The "no" answer drops only the pack
	 * and leaves its resources and snippets in the game.
	 */
	private void removePack(SourceListItem item)
	{
		Integer ID = packMap.get(item);	
		
		if(ID != null)
		{
			int result = UI.showYesNoCancelPrompt
			(
				lang.get("globals.confirmdelete.pack.all", new String[] { G.getGame().getResourcePack(ID.intValue()).getName() }), "", 
				lang.get("globals.remove.resources"), 
				lang.get("globals.noremove.resources"), 
				lang.get("globals.cancel")
			);
				
			// With the keep-contents choice, the pack is removed and the Packs category rebuilt,
			// so its sidebar item disappears.
			if(UI.choseNo(result))
			{
				G.getGame().removeResourcePack(ID);	
				refreshResourcePacks();
			}

			else if(UI.choseYes(result))
			{
				// The pack is fetched before removal so its resource and snippet lists can still
				// be walked after the game forgets it.
				Pack p = G.getGame().getResourcePack(ID);
				
				G.getGame().removeResourcePack(ID);				
				refreshResourcePacks();				
	
				AbstractResource r;
				RemoveEvent evt;
				
				// For each resource ID in the pack, a remove event is broadcast for the resource
				// if the game still resolves it. The resource is then taken out of every other
				// pack too.
				for(int i : p.getResourceList())
				{
					r = G.getGame().getResource(i);
					
					if(r != null)
					{
						evt = EventFactory.createRemoveEvent(r);
						EventManager.get().broadcastEvent(evt);
					}
													
					for(Pack pack: G.getGame().getResourcePacks())
					{
						if(pack == p)
						{
							continue;
						}
											
						pack.remove(r);
					}
				}
				
				ISnippet s;
				
				// Snippets get the same treatment as resources: a remove event is broadcast for
				// each, and each is dropped from the remaining packs.
				for(int i : p.getSnippetList())
				{
					s = (ISnippet) G.getGame().getSnippetList().get(i);
					
					if(s != null)
					{
						evt = EventFactory.createRemoveEvent(s);
						EventManager.get().broadcastEvent(evt);
					}
													
					for(Pack pack: G.getGame().getResourcePacks())
					{
						if(pack == p)
						{
							continue;
						}
											
						pack.remove(s);
					}
				}
				
				// The sidebar counters and the game center's snippet counts are both refreshed,
				// because both showed the removed items.
				refreshCounts();
				SW.get().getApp().getGameCenter().refreshSnippetCounts();
			}
			
			else
			{
				// Cancel returns before the selection below, so the current selection is left as
				// it is.
				return;
			}
			
			// The removed pack's sidebar item no longer exists after refreshResourcePacks, so
			// selection falls back to Scenes. setSelectedItem replaces the selection (the served
			// SourceList has no clearSelection).
			sourceList.setSelectedItem(sceneItem);
		}		
	}
	
	public void init()
	{	
		//Init Source List
		model = new SourceListModel();
		
		SourceListCategory library = new SourceListCategory(lang.get("library.resources"));
		model.addCategory(library);
		model.addItemToCategory(actorItem = createItem("actor", lang.get("library.actors")), library);
		model.addItemToCategory(backgroundItem = createItem("background", lang.get("library.bgs")), library);
		// effectItem and spriteItem are created but not added to any category. refreshCounts still
		// writes their counters, and selectItem still handles them.
		effectItem = createItem("effect", lang.get("library.effects"));
		model.addItemToCategory(fontItem = createItem("font", lang.get("library.fonts")), library);
		model.addItemToCategory(sceneItem = createItem("scene", lang.get("library.scenes")), library);
		
		model.addItemToCategory(snippetItem = createItem("snippet", lang.get("library.snippets")), library);
		model.addItemToItem(asnippetItem = createItem("actor", lang.get("library.asnippets")), snippetItem);
		model.addItemToItem(ssnippetItem = createItem("scene", lang.get("library.ssnippets")), snippetItem);
		// csnippetItem always exists so refreshCounts and selectItem can use it, but it is
		// attached under Snippets only in non-mobile projects.
		csnippetItem = createItem("code", lang.get("library.csnippets"));

		if(!G.getGame().isMobileProject())
		{
			model.addItemToItem(csnippetItem, snippetItem);
		}

		model.addItemToCategory(soundItem = createItem("sound", lang.get("library.sounds")), library);
		spriteItem = createItem("sprite", lang.get("library.sprites"));
		model.addItemToCategory(tilesetItem = createItem("tileset", lang.get("library.tsets")), library);
		
		// The folder and pack maps must exist before the two refresh calls below, which clear and
		// fill them. Those calls also run refreshCounts, which needs the resource items created
		// above.
		folderMap = new HashMap<SourceListItem, Integer>();
		reverseFolderMap = new HashMap<Integer, ArrayList<SourceListItem>>();
		packMap = new HashMap<SourceListItem, Integer>();
		reversePackMap = new HashMap<Integer, SourceListItem>();
		
		refreshFolders();
		refreshResourcePacks();
				
		SourceListCategory globals = new SourceListCategory("Game");
		model.addCategory(globals);		
		model.addItemToCategory(attributeItem = createItem("attribute", lang.get("library.attributes")), globals);
		model.addItemToCategory(cgroupItem = createItem("group", lang.get("library.cgroups")), globals);
		model.addItemToCategory(controlItem = createItem("control", lang.get("library.controls")), globals);

		SourceListCategory settings = new SourceListCategory(lang.get("library.settings"));
		model.addCategory(settings);		
		// These two labels are fixed English strings rather than language-pack lookups.
		model.addItemToCategory(settingsItem = createItem("settings", "Game Settings"), settings);
		model.addItemToCategory(asettingsItem = createItem("settings2", "Advanced Settings"), settings);
		preloaderItem = createItem("preloader", lang.get("library.preloader"));
		model.addItemToCategory(preloaderItem, settings);

		// libraryItem is always created but is attached to Settings only for non-mobile projects.
		libraryItem = createItem("library", "Libraries");

		if(!G.getGame().isMobileProject())
		{
			model.addItemToCategory(libraryItem, settings);
		}

		mobileItem = createItem("mobile", lang.get("library.mobile"));

		// The Mobile category is created only when iCallera is installed. mobileItem exists either
		// way, but atlasItem is only created here.
		if(Session.instance().isICalleraInstalled())
		{
			SourceListCategory mobile = new SourceListCategory("Mobile");
			model.addCategory(mobile);				
			model.addItemToCategory(mobileItem, mobile);
			atlasItem = createItem("atlas", lang.get("library.atlas"));
			model.addItemToCategory(atlasItem, mobile);
		}
		
		addonsItem = createItem("addons", lang.get("library.addons"));
		ext = new SourceListCategory(lang.get("library.addons"));
		model.addCategory(ext);
		model.addItemToCategory(addonsItem, ext);

		// Every registered extension is checked here, and only those that pass the filter below
		// get an item in the Add-ons category after the fixed addonsItem entry.
		Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
		addonMap = new HashMap<SourceListItem, BaseExtension>();

		for(BaseExtension e : list)
		{
			// Only extensions that are active and ask to appear in the game center get an item.
			if(e.isActive() && e.isInGameCenter())
			{
				SourceListItem item = new SourceListItem(e.getGameCenterName());

				if(e.getIcon() != null)
				{
					// The extension icon is cast to ImageIcon and shrunk to a 16 by 16 thumbnail
					// so it matches the built-in icons.
					Image img = ((ImageIcon) e.getIcon()).getImage();
					BufferedImage i = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), ICON_SIZE, ICON_SIZE);
					item.setIcon(new ImageIcon(i));
				}

				model.addItemToCategory(item, ext);
				// The item is handed to the extension and also recorded in addonMap. selectItem
				// uses that map to open the extension's page.
				e.setGameCenterItem(item);
				addonMap.put(item, e);
			}
		}
				
		// The SourceList is built only after the model is complete, and this panel registers as
		// both its selection listener and its click listener.
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		sourceList.addSourceListSelectionListener(this);
		sourceList.addSourceListClickListener(this);
	}
	
	/**
	 * Rebuilds the folder children under the snippet items. The Actor and Scene snippet items (and
	 * Code, outside mobile projects) are replaced with fresh ones, which drops all old folder
	 * children. The fields are reassigned at the same time.
	 */
	public void refreshFolders()
	{
		folderMap.clear();
		reverseFolderMap.clear();
		
		model.removeItemFromItem(asnippetItem, snippetItem);
		model.removeItemFromItem(ssnippetItem, snippetItem);
		
		model.addItemToItem(asnippetItem = createItem("actor", lang.get("library.asnippets")), snippetItem);
		model.addItemToItem(ssnippetItem = createItem("scene", lang.get("library.ssnippets")), snippetItem);
	
		if(!G.getGame().isMobileProject())
		{
			model.removeItemFromItem(csnippetItem, snippetItem);
			model.addItemToItem(csnippetItem = createItem("code", lang.get("library.csnippets")), snippetItem);
		}

		SourceListItem aItem, sItem, cItem;
		ArrayList<SourceListItem> fItemList;
				
		// Folders are handled in the order Util.sortList returns. Each folder gets one item under
		// Actor snippets and one under Scene snippets, plus one under Code snippets in non-mobile
		// projects. Every copy maps back to the same folder ID.
		for(AbstractResource f : Util.sortList(G.getGame().getFolders().getSnippetFolders().values()))
		{
			aItem = createFolderItem((Folder) f);			
			sItem = createFolderItem((Folder) f);						
			model.addItemToItem(aItem, asnippetItem);		
			model.addItemToItem(sItem, ssnippetItem);			
			folderMap.put(aItem, f.getID());
			folderMap.put(sItem, f.getID());
			
			if(reverseFolderMap.get(f.getID()) == null)
			{
				reverseFolderMap.put(f.getID(), new ArrayList<SourceListItem>());
			}
			
			// Items are appended in the order actor, scene, code. refreshCounts depends on this
			// when it reads indexes 0, 1 and 2.
			fItemList = reverseFolderMap.get(f.getID());
			fItemList.add(aItem);
			fItemList.add(sItem);
			
			if(!G.getGame().isMobileProject())
			{
				cItem = createFolderItem((Folder) f);						
				model.addItemToItem(cItem, csnippetItem);
				folderMap.put(cItem, f.getID());
				fItemList.add(cItem);
			}
		}
		
		// Counting also hides folder items that hold no snippets, so a freshly rebuilt folder only
		// stays visible if it has content.
		refreshCounts();
	}
	
	/**
	 * Drops the whole Packs category and re-adds it at index 1 with one item per pack, in the
	 * order Util.sortList returns. The two pack maps are rebuilt from scratch.
	 */
	public void refreshResourcePacks()
	{
		packMap.clear();
		reversePackMap.clear();
		
		if(packs != null)
		{
			model.removeCategory(packs);
		}
		
		packs = new SourceListCategory(lang.get("library.packs"));
	
		model.addCategory(packs, 1);
		
		SourceListItem item;
		
		for(AbstractResource p : Util.sortList(G.getGame().getResourcePacks()))
		{
			model.addItemToCategory(item = createItem((Pack) p, "pack", p.getName()), packs);
			packMap.put(item, p.getID());
			reversePackMap.put(p.getID(), item);
		}
		
		refreshCounts();
	}
	
	/**
	 * Writes every sidebar counter from the current game. It also resets folder counters, recounts
	 * snippets per folder item, and removes folder items whose count is zero from their parent.
	 */
	public void refreshCounts()
	{
		actorItem.setCounterValue(G.getGame().getAllActorTypes().size());
		backgroundItem.setCounterValue(G.getGame().getAllBackgrounds().size());
		effectItem.setCounterValue(0);
		fontItem.setCounterValue(G.getGame().getResourcesOfType(EditableFont.class).size());
		sceneItem.setCounterValue(G.getGame().getScenes().size());
		asnippetItem.setCounterValue(G.getGame().getActorSnippets().size());
		ssnippetItem.setCounterValue(G.getGame().getSceneSnippets().size());
		csnippetItem.setCounterValue(G.getGame().getArbitrarySnippets().size());
		
		soundItem.setCounterValue(G.getGame().getAllSounds().size());
		
		spriteItem.setCounterValue(G.getGame().getResourcesOfType(EditableSprite.class).size());
		tilesetItem.setCounterValue(G.getGame().getResourcesOfType(EditableTileset.class).size());
		
		SourceListItem item;
		
		// A pack's counter is its resources plus its snippets. For example, a pack with 3
		// resources and 2 snippets shows 5. Packs with no sidebar item are skipped.
		for(Pack p : G.getGame().getResourcePacks())
		{
			item = reversePackMap.get(p.getID());
			
			if(item != null)
			{
				item.setCounterValue(p.getResourceList().size() + p.getSnippetList().size());
			}
		}
		
		HashMap<SourceListItem, Integer> itemCounts = new HashMap<SourceListItem, Integer>();
		
		// Every folder item starts at zero in itemCounts, so the increment below never reads a
		// missing entry for a mapped item.
		for(SourceListItem item2 : folderMap.keySet())
		{
			item2.setCounterValue(0);
			itemCounts.put(item2, 0);
		}
		
		Folder f;
		
		for(BaseSnippet s : G.getGame().getSnippets())
		{
			ISnippet snip = (ISnippet) s;
			
			if((f = snip.getParentFolder()) == null)
			{
				continue;
			}
			
			else if(reverseFolderMap.get(f.getID()) == null)
			{
				snip.setParentFolder(null);
				continue;
			}
			
			boolean isActor = snip.isActor();
			boolean isArbitrary = snip.isArbitrary();
			
			// The folder copy is chosen by snippet kind. Actor snippets count toward entry 0,
			// arbitrary snippets toward entry 2 (the code copy), and all others toward entry 1
			// (the scene copy).
			if(isActor)
			{
				item = reverseFolderMap.get(f.getID()).get(0);
			}
			
			else if(isArbitrary)
			{
				item = reverseFolderMap.get(f.getID()).get(2);
			}
			
			else
			{
				item = reverseFolderMap.get(f.getID()).get(1);
			}
			
			if(item != null)
			{
				Integer ic = itemCounts.get(item);
				itemCounts.put(item, ic + 1);
			}
		}
		
		// Folder items with a zero count are removed from whichever snippet item holds them, which
		// hides empty folders. They stay in folderMap until the next refreshFolders.
		for(SourceListItem item2 : folderMap.keySet())
		{
			item2.setCounterValue(itemCounts.get(item2));
			
			if(item2.getCounterValue() == 0)
			{
				if(asnippetItem.containsItem(item2))
				{
					model.removeItemFromItem(item2, asnippetItem);
				}
				
				else if(ssnippetItem.containsItem(item2))
				{
					model.removeItemFromItem(item2, ssnippetItem);
				}
				
				else if(csnippetItem.containsItem(item2))
				{
					model.removeItemFromItem(item2, csnippetItem);
				}
			}
		}
	}
	
	// URL should be something like "scene"
	public SourceListItem createItem(String url, String name)
	{
		// The icon is loaded from res/libraries/ using the given name plus ".png". For example,
		// "scene" loads res/libraries/scene.png.
		Icon projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");		
		return new SourceListItem(name, projectIcon);
	}

	/**
	 * Uses the folder's own icon scaled to 16 by 16, or the shared small folder icon when the
	 * folder has none.
	 */
	public SourceListItem createFolderItem(Folder f)
	{			
		Icon projectIcon;
		
		if(f.getIcon() == null)
		{
			projectIcon = Loader.loadIcon("res/libraries/folder-small.png");
		}
		
		else
		{
			projectIcon = new ImageIcon(f.getIcon().getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_DEFAULT));
		}
		
		return new SourceListItem(f.getName(), projectIcon);	
	}

	/**
	 * The pack's in-memory icon is used first. Failing that, the method reads a file named
	 * pack-<ID>.png in the game directory. If neither exists, or reading fails, the item gets the
	 * default pack icon and the pack's name.
	 */
	public SourceListItem createItem(Pack p, String url, String name)
	{
		File file = new File(Locations.getGameDirectory(G.getGame()) + "/pack-" + p.getID() + ".png");	
		boolean exists = file.exists() || p.getIcon() != null;
		
		if(exists)
		{
			try
			{
				Image img;
				
				if(p.getIcon() == null)
				{
					img = ImageConverter.read(file);
				}
				
				else
				{
					img = p.getIcon();
				}
				
				int w = img.getWidth(null);
				int h = img.getHeight(null);
				
				// Only a dimension larger than 16 is shrunk, and a smaller one is kept. For
				// example, 64x64 becomes 16x16, 10x40 becomes 10x16, 40x8 becomes 16x8, and 12x12
				// is left unchanged.
				if(w > ICON_SIZE && h > ICON_SIZE)
				{
					img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), ICON_SIZE, ICON_SIZE);
				}
				
				else if(w < ICON_SIZE && h > ICON_SIZE)
				{
					img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), w, ICON_SIZE);
				}
				
				else if(w > ICON_SIZE && h < ICON_SIZE)
				{
					img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), ICON_SIZE, h);
				}
					
				ImageIcon projectIcon = new ImageIcon(img);	
				return new SourceListItem(name, projectIcon);
			}
				
			catch (Exception e)
			{		
				// Any failure while reading or scaling is logged, and the item falls through to
				// the default pack icon below.
				Debug.error("Warning: Could not load icon for pack named " + p.getName());
			}
		}
		
		return createItem("pack", p.getName());	
	}
	
	/**
	 * Maps an item to a game center page by identity against the stored item fields. Extension
	 * items, folder items and pack items are then resolved through their maps. After a normal page
	 * switch, prev is updated at the end.
	 */
	public void selectItem(SourceListItem item)
	{				
		if (item == actorItem)
		{
			gameCenter.switchToActors();
		}
			
		else if (item == sceneItem)
		{
			gameCenter.switchToScenes();
		}		
		
		else if (item == backgroundItem)
		{
			gameCenter.switchToBackgrounds();
		}
			
		else if (item == fontItem)
		{
			gameCenter.switchToFonts();
		}

		else if (item == spriteItem)
		{
			gameCenter.switchToSprites();
		}

		else if (item == tilesetItem)
		{
			gameCenter.switchToTilesets();
		}

		else if (item == snippetItem)
		{
			gameCenter.switchToSnippets();
		}

		else if (item == asnippetItem)
		{
			gameCenter.switchToActorSnippets(null);
		}

		else if (item == ssnippetItem)
		{
			gameCenter.switchToSceneSnippets(null);
		}

		else if (item == csnippetItem)
		{
			gameCenter.switchToCodeSnippets(null);
		}

		else if (item == soundItem)
		{
			gameCenter.switchToSounds();
		}

		else if (item == controlItem)
		{
			gameCenter.switchToControls();
		}

		else if (item == cgroupItem)
		{
			gameCenter.switchToCGroups();
		}
		
		else if (item == attributeItem)
		{
			gameCenter.switchToAttributes();
		}

		else if (item == libraryItem)
		{
			gameCenter.switchToLibraries();
		}
		
		else if (item == asettingsItem)
		{
			gameCenter.switchToSettings();
		}

		else if (item == settingsItem)
		{			
			// The Game Settings item opens a modal dialog instead of a page, wrapped in the task
			// manager's pre and post calls. Afterward, the previous selection is restored, so Game
			// Settings never stays selected.
			SW.get().getApp().getTaskManager().preShowDialog(false);		
			GamePropertiesDialog.showEditGameDialog(SW.get());
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			if(prev != null)
			{
				sourceList.setSelectedItem(prev);
			}			
		}

		else if (G.getGame().isMobileProject() && item == mobileItem)
		{
			gameCenter.switchToMobile();
		}
		
		else if (G.getGame().isMobileProject() && item == atlasItem)
		{
			gameCenter.switchToMobileAtlas();
		}
		
		else if (item == effectItem)
		{
			// Effects have no page.
		}
		
		else if (item == addonsItem)
		{
			gameCenter.switchToAddons();
		}
		
		else if (item == preloaderItem)
		{
			gameCenter.switchToPreloader();
		}

		else if(item == null)
		{
			return;
		}

		else if(ext.containsItem(item))
		{
			gameCenter.switchToAddonPage(addonMap.get(item));
			return;
		}
		
		else if(folderMap.containsKey(item))
		{
			if(asnippetItem.containsItem(item))
			{
				gameCenter.switchToActorSnippets(item.getText());
			}
			
			else if(ssnippetItem.containsItem(item))
			{
				gameCenter.switchToSceneSnippets(item.getText());
			}
			
			else if(csnippetItem.containsItem(item))
			{
				gameCenter.switchToCodeSnippets(item.getText());
			}
			
			return;
		}
		
		else
		{
			// By this point the item is treated as a pack item. Its ID comes from packMap; an item
			// with no pack ID shows no page.
			Integer packID = packMap.get(item);
			Pack p = packID == null ? null : G.getGame().getResourcePack(packID);
			
			if(p != null)
			{
				gameCenter.switchToPackPage(p);
			}
		}

		// prev records what the list now shows as selected, which becomes the restore target the
		// next time Game Settings is chosen.
		prev = sourceList.getSelectedItem();
	}

	/**
	 * Selection events from the SourceList are forwarded to selectItem.
	 */
	public void sourceListItemSelected(SourceListItem item)
	{
		selectItem(item);	
	}	
		
	public void sourceListItemClicked(SourceListItem item, com.explodingpixels.macwidgets.SourceListClickListener.Button button, int clickCount)
	{
		
	}
		
	public void sourceListCategoryClicked(SourceListCategory category, com.explodingpixels.macwidgets.SourceListClickListener.Button button, int clickCount)
	{
		
	}
	
	public void selectGroups()
	{
		sourceList.setSelectedItem(groupItem);
	}
	
	public void selectCGroups()
	{
		sourceList.setSelectedItem(cgroupItem);
	}
	
	public SourceList getSourceList()
	{
		return sourceList;
	}
	
	public SourceListModel getSourceListModel()
	{
		return model;
	}
	
	/**
	 * Returns null for a pack that had no item when refreshResourcePacks last ran.
	 */
	public SourceListItem getSourceListItemForPack(Pack p)
	{
		return reversePackMap.get(p.getID());
	}
	
	public SourceListItem getAttributeItem()
	{
		return attributeItem;
	}

	public SourceListItem getControlsItem()
	{
		return controlItem;
	}

	public SourceListItem getMobileItem()
	{
		return mobileItem;
	}
}
