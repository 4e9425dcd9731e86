/*
 * Builds the welcome screen's sidebar as a dark-styled source list. It has three categories: local
 * projects, the online library and news. Each entry is created once in init and kept in a field,
 * so that selectItem can match a selected item by identity. Depending on the item, selectItem
 * switches the WelcomeCenter view, opens the forge center on a content type, or opens a web page
 * through the app. The games, kits and published items show counters, which refreshGameCount sets
 * from freshly built list models and from the WelcomeCenter.
 */
package callera.sw.app.welcome;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.app.App;
import callera.sw.app.forge.HomePageListModel;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;

public final class MasterLibrary extends JPanel implements SourceListClickListener, SourceListSelectionListener
{	
	/**
	 * A single language pack shared by every instance; init reads the category and item labels
	 * from it, while the news labels are literal strings.
	 */
	public static LanguagePack lang = LanguagePack.get();

	private SourceListModel model;
	private SourceList sourceList;
	
	private SourceListCategory games;

	private SourceListItem gameItem;
	private SourceListItem kitGameItem;
	private SourceListItem publishedItem;
	private SourceListItem onlineGameItem;
	private SourceListItem onlineKitItem;
	private SourceListItem extensionItem;

	private SourceListItem facebookItem;
	private SourceListItem twitterItem;
	private SourceListItem rssItem;
	private SourceListItem forumsItem;
	private SourceListItem newItem;
	
	private WelcomeCenter welcomeCenter;
	
	/**
	 * welcomeCenter must be assigned before init, because init ends with refreshGameCount, which
	 * asks the WelcomeCenter for the published count. init must also run before the add call
	 * below, since sourceList is only created there.
	 */
	public MasterLibrary(WelcomeCenter welcomeCenter)
	{
		super();
		
		this.welcomeCenter = welcomeCenter;
		
		init();
		setLayout(new BorderLayout());
		add(sourceList.getComponent(), BorderLayout.CENTER);
		setOpaque(false);
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
		// Fixes the sidebar's preferred width at 210 pixels.
		setPreferredSize(new Dimension(210, 1));
	}

	/**
	 * Creates a new model and SourceList each time it runs. Categories and items show in the order
	 * they are added, so reordering these calls reorders the sidebar.
	 */
	public void init()
	{
		model = new SourceListModel();

		games = new SourceListCategory(lang.get("library.projects"));
		model.addCategory(games);

		gameItem = createItem("game", lang.get("library.games"));
		model.addItemToCategory(gameItem, games);
		
		kitGameItem = createItem("kit", lang.get("library.kits"));
		model.addItemToCategory(kitGameItem, games);

		// publishedItem is kept in a field so that selectItem and refreshGameCount can refer to it
		// by identity.
		publishedItem = createItem("upload", lang.get("library.games.published"));

		SourceListCategory onlineLibrary = new SourceListCategory(lang.get("library.menu.download"));
		model.addCategory(onlineLibrary);
		
		onlineGameItem = createItem("games", lang.get("library.games"));
		model.addItemToCategory(onlineGameItem, onlineLibrary);

		onlineKitItem = createItem("box", lang.get("library.kits"));
		model.addItemToCategory(onlineKitItem, onlineLibrary);

		extensionItem = createItem("addons", lang.get("library.addons"));
		model.addItemToCategory(extensionItem, onlineLibrary);

		SourceListCategory news = new SourceListCategory("News");
		model.addCategory(news);

		newItem = createItem("new", "What's New?");
		facebookItem = createItem("fb", "Facebook");
		twitterItem = createItem("tweet", "Twitter");
		rssItem = createItem("feed", "Our Blog");
		forumsItem = createItem("forums", "Forums");
		
		model.addItemToCategory(newItem, news);
		model.addItemToCategory(facebookItem, news);
		model.addItemToCategory(twitterItem, news);
		model.addItemToCategory(rssItem, news);
		model.addItemToCategory(forumsItem, news);
		
		sourceList = new SourceList(model);
		
		sourceList.useIAppStyleScrollBars();
	
		sourceList.setColorScheme(new SourceListDarkColorScheme());
	
		// The same object handles both kinds of event; selection events reach selectItem through
		// sourceListItemSelected.
		sourceList.addSourceListClickListener(this);
		sourceList.addSourceListSelectionListener(this);

		// This comes last because it sets counters on gameItem, kitGameItem and publishedItem,
		// which must already exist.
		refreshGameCount();
	}

	/**
	 * The key picks an icon file under res/libraries; for example, "kit" loads
	 * "res/libraries/kit.png".
	 */
	public SourceListItem createItem(String url, String name)
	{
		Icon projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");
		return new SourceListItem(name, projectIcon);
	}

	public void sourceListItemSelected(SourceListItem item)
	{
		selectItem(item);
	}

	/**
	 * Each check compares object identity with a stored item. Since the items are distinct
	 * objects, at most one branch runs. An unknown item takes no action, but refreshExportButton
	 * still runs for every selection.
	 */
	public void selectItem(SourceListItem item)
	{		
		if(item == newItem)
		{
			App.showWhatsNew();
		}
		
		if(item == facebookItem)
		{
			SW.get().getApp().showWebpage("http://www.facebook.com/examplestudio");
		}
		
		if(item == twitterItem)
		{
			SW.get().getApp().showWebpage("http://twitter.com/ExampleStudio");
		}
		
		if(item == rssItem)
		{
			SW.get().getApp().showWebpage("http://blog.studio.example/");
		}
		
		if(item == forumsItem)
		{
			SW.get().getApp().showWebpage("http://community.studio.example/index.php");
		}
		
		if(item == gameItem)
		{
			welcomeCenter.switchToGames();
		}
		
		if(item == onlineGameItem)
		{
			// The forge center's type is set before the forge center is shown; the kit and add-on
			// branches use the same order.
			SW.get().getApp().getForgeCenter().pickedItem(HomePageListModel.Type.GAME);
			SW.get().getApp().showForgeCenter(false);
		}
		
		if(item == kitGameItem)
		{
			welcomeCenter.switchToKits();
		}
		
		if(item == onlineKitItem)
		{
			SW.get().getApp().getForgeCenter().pickedItem(HomePageListModel.Type.KIT);
			SW.get().getApp().showForgeCenter(false);
		}
		
		if(item == publishedItem)
		{
			welcomeCenter.switchToPublishedGames();
		}
		
		if(item == extensionItem)
		{
			SW.get().getApp().getForgeCenter().pickedItem(HomePageListModel.Type.ADDON);
			SW.get().getApp().showForgeCenter(false);
		}
		
		welcomeCenter.refreshExportButton();
	}
	
	/**
	 * Clicks take no action; navigation is driven only by selection events.
	 */
	public void sourceListItemClicked(SourceListItem item, SourceListClickListener.Button button, int clickCount)
	{
		boolean isLeftButton = (button == SourceListClickListener.Button.LEFT);
	}
	
	public void sourceListCategoryClicked(SourceListCategory category, SourceListClickListener.Button button, int clickCount)
	{
	}
	
	/**
	 * Each call builds new list models just to read their sizes. For example, a
	 * GameListModel(false) holding four entries makes the games item show 4.
	 */
	public void refreshGameCount()
	{
		int numGames = new GameListModel(false).getSize();
		gameItem.setCounterValue(numGames);

		int numKits = new KitListModel(true, true).getSize();
		kitGameItem.setCounterValue(numKits);

		publishedItem.setCounterValue(welcomeCenter.getPublishedGameCount());
	}
}
