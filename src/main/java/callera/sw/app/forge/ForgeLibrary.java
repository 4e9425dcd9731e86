/*
 * Sidebar that lists forge categories and the user's own uploads in a dark source list, and turns
 * each selection into a call on ForgeCenter. init builds the model with four categories and a
 * collapsed "mine" item holding per-type children. Every SourceListItem is kept in a field so
 * selectItem can match it by identity. The comment item shows an unread counter:
 * refreshCommentCount fetches it in the background, and a context menu clears it through
 * markAsRead.
 */
package callera.sw.app.forge;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import callera.sw.SW;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

public final class ForgeLibrary extends JPanel implements SourceListSelectionListener, SourceListClickListener
{
	/**
	 * Preferred width in pixels. The preferred height is set to 1, so only the width carries a
	 * real preference.
	 */
	private static final int LIBRARY_WIDTH = 185;

	private LanguagePack lang;
	
	private SourceListModel model;
	private SourceList sourceList;
	
	private SourceListItem homeItem;

	/**
	 * Top-level entries, each mapped to a HomePageListModel.Type value in selectItem.
	 */
	private SourceListItem actorCatItem;
	private SourceListItem backgroundCatItem;
	private SourceListItem effectCatItem;
	private SourceListItem fontCatItem;
	private SourceListItem imageCatItem;
	private SourceListItem sceneCatItem;
	private SourceListItem snippetCatItem;
	private SourceListItem soundCatItem;
	private SourceListItem spriteCatItem;
	private SourceListItem tilesetCatItem;
	private SourceListItem packCatItem;
	private SourceListItem gameCatItem;
	private SourceListItem kitCatItem;
		
	/**
	 * Children of myItem, each mapped to a "self.<type>" key in selectItem.
	 */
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
	private SourceListItem packItem;
	private SourceListItem gameItem;
	private SourceListItem kitItem;
	
	private SourceListItem extensionItem;
	
	private SourceListItem favItem;
	private SourceListItem commentItem;
	private SourceListItem myCommentItem;
	private SourceListItem myItem;
	
	private ForgeCenter center;
	
	public ForgeLibrary(ForgeCenter gameCenter)
	{
		lang = LanguagePack.get();
		
		center = gameCenter;
		
		// init creates sourceList, so it must run before the component is added below; otherwise
		// sourceList would still be null.
		init();
		
		setLayout(new BorderLayout());
		add(sourceList.getComponent(), BorderLayout.CENTER);
		
		setOpaque(false);
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
        
        setPreferredSize(new Dimension(LIBRARY_WIDTH, 1));
        
        // Only the comment item gets a menu. The list background, categories and every other item
        // get null.
        SourceListContextMenuProvider menuProvider = new SourceListContextMenuProvider()
        {
			@Override
			public JPopupMenu createContextMenu() 
			{
				return null;
			}

			@Override
			public JPopupMenu createContextMenu(final SourceListItem item) 
			{
				if(item == commentItem)
				{
					JPopupMenu m = new JPopupMenu();
					
					JMenuItem menuItem = new JMenuItem();	
					menuItem.setText(lang.get("share.library.markasread"));
					m.add(menuItem);
					
					menuItem.addActionListener(new ActionListener()
					{	
						@Override
						public void actionPerformed(ActionEvent e) 
						{	
							// markAsRead runs asynchronously, while the counter is zeroed at once
							// without waiting for the server reply.
							markAsRead();
							commentItem.setCounterValue(0);
						}		
					});
					
					return m;
				}
				else
				{
					return null;
				}
			}

			@Override
			public JPopupMenu createContextMenu(SourceListCategory category) 
			{
				return null;
			}       
        };
        
        sourceList.setSourceListContextMenuProvider(menuProvider);
	}
	
	public void init()
	{
		model = new SourceListModel();

		// Categories and items appear in the sidebar in the order they are added here.
		SourceListCategory cats = new SourceListCategory(lang.get("share.library.categories"));
		model.addCategory(cats);
		
		model.addItemToCategory(homeItem = createItem("home", lang.get("share.bread.home")), cats);
		model.addItemToCategory(actorCatItem = createItem("actor", lang.get("library.actors")), cats);
		model.addItemToCategory(snippetCatItem = createItem("snippet", lang.get("share.library.snippets")), cats);
		model.addItemToCategory(packCatItem = createItem("pack", lang.get("library.packs")), cats);
		
		SourceListCategory smallCats = new SourceListCategory(lang.get("share.library.categories.small"));
		model.addCategory(smallCats);
		
		model.addItemToCategory(backgroundCatItem = createItem("background", lang.get("library.bgs")), smallCats);
		model.addItemToCategory(fontCatItem = createItem("font", lang.get("library.fonts")), smallCats);
		model.addItemToCategory(soundCatItem = createItem("sound", lang.get("library.sounds")), smallCats);
		model.addItemToCategory(tilesetCatItem = createItem("tileset", lang.get("library.tsets")), smallCats);
		
		SourceListCategory gCats = new SourceListCategory(lang.get("share.library.categories.games"));
		model.addCategory(gCats);
		
		model.addItemToCategory(gameCatItem = createItem("game", lang.get("library.games")), gCats);
		model.addItemToCategory(kitCatItem = createItem("kit", lang.get("library.kits")), gCats);
		// The add-ons entry uses the "addons" icon and maps to Type.ADDON.
		extensionItem = createItem("addons", lang.get("library.addons"));
		model.addItemToCategory(extensionItem, gCats);
		
		SourceListCategory places = new SourceListCategory(lang.get("share.library.personal"));
		model.addCategory(places);
		
		commentItem = createItem("comment", lang.get("share.library.comment"));
		model.addItemToCategory(commentItem, places);
		model.addItemToCategory(myItem = createItem("upload", lang.get("share.library.mine")), places);
		
		// These reuse the icons and labels of the top-level entries, so they look alike and are
		// told apart only by object identity.
		model.addItemToItem(actorItem = createItem("actor", lang.get("library.actors")), myItem);
		model.addItemToItem(backgroundItem = createItem("background", lang.get("library.bgs")), myItem);
		model.addItemToItem(fontItem = createItem("font", lang.get("library.fonts")), myItem);
		model.addItemToItem(snippetItem = createItem("snippet", lang.get("share.library.snippets")), myItem);
		model.addItemToItem(soundItem = createItem("sound", lang.get("library.sounds")), myItem);
		model.addItemToItem(tilesetItem = createItem("tileset", lang.get("library.tsets")), myItem);
		model.addItemToItem(packItem = createItem("pack", lang.get("library.packs")), myItem);
		model.addItemToItem(gameItem = createItem("game", lang.get("library.games")), myItem);
		model.addItemToItem(kitItem = createItem("kit", lang.get("library.kits")), myItem);
			
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
        sourceList.setColorScheme(new SourceListDarkColorScheme());
        // myItem starts collapsed, so its per-type children stay hidden until the user expands it.
        sourceList.setExpanded(myItem, false);      
        sourceList.addSourceListSelectionListener(this);
        sourceList.addSourceListClickListener(this);
        
        // Requests the unread count as soon as the list exists; the badge updates when the
        // background reply arrives.
        refreshCommentCount();
	}
	
	public void refreshCommentCount()
	{
		// Posts type=home to the unread-count endpoint on a worker thread. The response text must
		// parse as an int; for example, "3" sets the badge to 3.
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{	
			public Integer doInBackground()
			{
				try
				{
			        Uploader u = Addresses.createForgeRequest(Addresses.COUNT_UNREAD_URL);
			        u.addField("type", "home");
			        u.sendNow();
			        
			        String s = u.getResponse();
		        	        
			        // The counter update is handed to the event thread. A non-numeric response is
			        // only logged and leaves the counter unchanged.
			        SwingUtilities.invokeLater(new Runnable()
			        {
			        	public void run()
			        	{
			        		try
	                        {
	                        	int count = Integer.parseInt(s);
	                        	commentItem.setCounterValue(count);
	                        }	

	                        catch(Exception e)
	                        {
	                        	Debug.error(e);
	                        }
			        	}
			        });
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					// The worker returns 1 when the request throws and 0 otherwise; done hides the
					// task manager's progress either way.
					return 1;
				}

				return 0;
			}
			
			public void done()
			{
				SW.get().getApp().getTaskManager().hideProgress();
			}
		});
	}
	
	public void markAsRead()
	{
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{	
			public Integer doInBackground()
			{
				try
				{
			        // Same request shape as refreshCommentCount but to the mark endpoint, and the
			        // response is only logged.
			        Uploader u = Addresses.createForgeRequest(Addresses.MARK_UNREAD_URL);
			        u.addField("type", "home");
			        u.sendNow();
			        
			        Debug.log(u.getResponse());
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					return 1;
				}

				return 0;
			}
			
			public void done()
			{
				SW.get().getApp().getTaskManager().hideProgress();
			}
		});
	}
	
	public void deselect()
	{
		
	}
	
	public SourceListItem createItem(String url, String name)
	{
		// url is the icon's base name: "actor" loads res/libraries/actor.png.
		Icon projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");	
		return new SourceListItem(name, projectIcon);         
	}
	
	public void selectItem(SourceListItem item)
	{
		// Matches by reference, so only the exact instances built in init count, and anything else
		// does nothing. "self" keys route to the user's uploads, while Type values route to public
		// categories.
		if(item == myItem)
		{
			center.pickedItem("self");
		}
		
		else if(item == actorItem)
		{
			center.pickedItem("self.actor");
		}
		
		else if(item == backgroundItem)
		{
			center.pickedItem("self.background");
		}
		
		else if(item == fontItem)
		{
			center.pickedItem("self.font");
		}
		
		else if(item == snippetItem)
		{
			center.pickedItem("self.snippet");
		}
		
		else if(item == soundItem)
		{
			center.pickedItem("self.sound");
		}
		
		else if(item == tilesetItem)
		{
			center.pickedItem("self.tileset");
		}
		
		else if(item == packItem)
		{
			center.pickedItem("self.pack");
		}
		
		else if(item == gameItem)
		{
			center.pickedItem("self.game");
		}
		
		else if(item == kitItem)
		{
			center.pickedItem("self.kit");
		}
		
		else if(item == commentItem)
		{
			// Opening the comment view also refetches the unread count.
			center.pickedItem("unread.my");
			refreshCommentCount();
		}
		
		else if(item == homeItem)
		{
			// Home has its own call on the center instead of a picked key.
			center.switchToHome(false);
		}
		
		else if(item == actorCatItem)
		{
			center.pickedItem(HomePageListModel.Type.ACTOR);
		}
		
		else if(item == backgroundCatItem)
		{
			center.pickedItem(HomePageListModel.Type.BACKGROUND);
		}
		
		else if(item == fontCatItem)
		{
			center.pickedItem(HomePageListModel.Type.FONT);
		}
		
		else if(item == snippetCatItem)
		{
			center.pickedItem(HomePageListModel.Type.SNIPPET);
		}
		
		else if(item == soundCatItem)
		{
			center.pickedItem(HomePageListModel.Type.SOUND);
		}
		
		else if(item == tilesetCatItem)
		{
			center.pickedItem(HomePageListModel.Type.TILESET);
		}
		
		else if(item == packCatItem)
		{
			center.pickedItem(HomePageListModel.Type.PACK);
		}
		
		else if(item == gameCatItem)
		{
			center.pickedItem(HomePageListModel.Type.GAME);
		}
		
		else if(item == kitCatItem)
		{
			center.pickedItem(HomePageListModel.Type.KIT);
		}
		
		else if(item == extensionItem)
		{
			center.pickedItem(HomePageListModel.Type.ADDON);
		}
	}
	
	public void selectHome()
	{
		sourceList.setSelectedItem(homeItem);
	}
	
	@Override
	public void sourceListItemSelected(SourceListItem item) 
	{
		// Every selection change, whatever its source, is routed through selectItem.
		selectItem(item);
	}

	/**
	 * Clicks are ignored, so navigation depends only on selection changes.
	 */
	@Override
	public void sourceListItemClicked(SourceListItem sourceListItem, SourceListClickListener.Button button, int clickCount) 
	{
		
	}
	
	@Override
	public void sourceListCategoryClicked(SourceListCategory sourceListCategory, SourceListClickListener.Button button, int clickCount) 
	{
		
	}
}
