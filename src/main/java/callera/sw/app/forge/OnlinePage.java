/*
 * Shows a browsable list of online forge resources, with a preview bar below it that shows the
 * selected item's details and action buttons. The list model is built lazily from the page's type,
 * owner flag, sorter, unread flag and filter, and selection changes drive nothingSelected and
 * somethingSelected, which fill the labels and show or hide buttons based on the session's editing
 * rights. Thumbnails come from background workers into a per-page image cache, and the page
 * repaints when each one lands. Button presses come back through actionPerformed, which matches
 * the command against localized menu strings. Picking an item goes to a custom handler, to the
 * forge center, or to a background load that swaps in a single-resource page.
 */
package callera.sw.app.forge;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.SAction;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.tasks.ForgeDeleteTask;
import callera.sw.app.tasks.ForgeFeaturedTask;
import callera.sw.app.tasks.ForgePrivacyTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CalleraTooltip;
import callera.sw.util.debug.Debug;

public class OnlinePage extends ForgePage
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Not final because createList drops it to 215 on windows 1024 pixels wide or narrower; the
	 * change lasts for this page instance.
	 */
	private int ITEM_WIDTH = 265;
	private int ITEM_HEIGHT = 100;
	
	/**
	 * Subtracted twice from the renderer's inner size; at 0 the inner and outer sizes passed to
	 * the renderer are equal.
	 */
	private final int PADDING = 0;
	
	private PreviewPanel preview;
	
	private AbstractButton playNowButton;
	private AbstractButton deleteButton;
	private AbstractButton downloadButton;
	private AbstractButton detailsButton;
	private AbstractButton privacyButton;
	private AbstractButton featuredButton;
	private JLabel commentLabel;
	
	protected SAction download;
	protected SAction playnow;
	protected SAction details;
	protected SAction delete;
	protected SAction privacy;
	protected SAction featured;
    
	private OnlinePageListModel model;
	
	private String title;
	private HashMap<OnlineResource, Image> imageCache;
	private ForgeCenter center;
	
	private PickedItemHandler pickedItemHandler;
	
	public OnlinePage(final String type, boolean self, String title, boolean loadInBackground, String sorter, boolean unread, boolean showBottomBar, String filter)
	{		
		super(type, self, loadInBackground, sorter, unread, showBottomBar, filter);
		this.title = title;
	
		this.sorter = sorter;
		imageCache = new HashMap<OnlineResource, Image>();
	}
	
	public String getPageType()
	{
		return type;
	}
	
	/**
	 * Highlights the forge center tab that matches the sorter; a null sorter highlights featured,
	 * and a sorter string matching none of the five names highlights nothing.
	 */
	public void setForgeCenter(ForgeCenter center)
	{
		this.center = center;
		
		if(sorter != null)
		{
			if(sorter.equals("official"))
			{
				center.highlightFeatured();
			}
			
			else if(sorter.equals("best"))
			{
				center.highlightBest();
			}
			
			else if(sorter.equals("popular"))
			{
				center.highlightPopular();
			}
			
			else if(sorter.equals("useful"))
			{
				center.highlightUseful();
			}
			
			else if(sorter.equals("new"))
			{
				center.highlightNewest();
			}
		}
		
		else
		{
			center.highlightFeatured();
		}
	}
	
	public boolean isMySubmissionsPage()
	{
		return self;
	}
	
	/**
	 * The first request for a resource starts a download and caches a spinner at once, so later
	 * paints get the spinner instead of starting more downloads. A successful worker overwrites
	 * the entry; on failure the spinner entry stays and no new download is started.
	 */
	public Image getImage(OnlineResource r)
	{
		if(!imageCache.containsKey(r))
		{
			loadImage(r);
			imageCache.put(r, Loader.loadIcon("res/global/spinner5.gif").getImage());
		}
		
		return imageCache.get(r);
	}
	
	//fetches the thumbnail in the background; a spinner is shown until it arrives
	public void loadImage(OnlineResource r)
	{		
		new LoadForgeImageTask(r).execute();
	}
	
	/**
	 * Scans only the items already loaded in the model and acts on the first matching ID; if none
	 * matches, nothing happens.
	 */
	public void loadSpecificPageForResource(int resourceID)
	{
		Debug.log("Requesting specific page for: " + resourceID);
		
		for(int i = 0; i < model.getSize(); i++)
		{
			OnlineResource r = (OnlineResource) model.getElementAt(i);
			
			if(r.getID() == resourceID)
			{
				Debug.log("Switch to: " + r.getName());
				
				// Selecting and picking are deferred to the event thread because both touch Swing
				// components.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						list.setSelectedValue(r, false);
						pickedItem(r);
					}
				});
				
				return;
			}
		}
	}
	
	/**
	 * One worker per thumbnail; it writes into the shared imageCache only from done, which runs on
	 * the event thread.
	 */
	class LoadForgeImageTask extends CalleraWorker
	{
		private long start;
		private OnlineResource r;
		private Image image;
		
		public LoadForgeImageTask(OnlineResource r)
		{
			this.r = r;
			start = System.currentTimeMillis();
			hide();
		}
		
		public Integer doInBackground()
		{
			try
			{
				// The ImageIcon URL constructor waits until the image has loaded, which is why
				// this runs in the background. Any failure is logged and leaves image null.
				ImageIcon icon = new ImageIcon(new URL(Addresses.getForgeThumbnailURL(r.getID())));
				image = icon.getImage();
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}

			Debug.log("Download Took " + (System.currentTimeMillis() - start) + "ms");
			return 0;
		}
		
		/**
		 * Only a successful download replaces the spinner; repainting either way lets the list
		 * draw the current cache entry.
		 */
		public void done()
		{
			super.done();
			if(image != null)
			{
				imageCache.put(r, image);
			}
			repaint();
		}
	}
	
	/**
	 * No local folder backs this page, so callers always get null.
	 */
	public Folder getCurrentFolder()
	{
		return null;
	}
	
	/**
	 * Both branches give the renderer the same 120 by 90 inner size: narrow is 215-30-65 = 120 and
	 * wide is 265-30-65-50 = 120, with height 100-10 = 90. Only the cell width passed to the list
	 * differs, 215 versus 265.
	 */
	protected AbstractList createList(QuickListFilterField field)
	{
		AbstractList list = null;

		if (SW.get().getWidth() <= 1024)
		{
			ITEM_WIDTH = 215;
			list = new AbstractList(this, new OnlinePageItemRenderer(this, ITEM_WIDTH - 30 - 65, ITEM_HEIGHT - 10, ITEM_WIDTH - 30 - 65 - 2 * PADDING, ITEM_HEIGHT - 10 - 2 * PADDING), this, getModel(), ITEM_WIDTH, ITEM_HEIGHT)
			{
				@Override
				public JToolTip createToolTip() {
					return CalleraTooltip.createTooltip(this);
				}
			};
		}

		else
		{
			list = new AbstractList(this, new OnlinePageItemRenderer(this, ITEM_WIDTH - 30 - 65 - 50, ITEM_HEIGHT - 10, ITEM_WIDTH - 30 - 65 - 50 - 2 * PADDING, ITEM_HEIGHT - 10 - 2 * PADDING), this, getModel(), ITEM_WIDTH, ITEM_HEIGHT)
			{
				@Override
				public JToolTip createToolTip() {
					return CalleraTooltip.createTooltip(this);
				}
			};
		}

		list.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		// The online list offers no create-new entry, matching the no-op create below.
		list.disableCreateNew();
		return list;
	}
	
	/**
	 * Built only on the first call, and refreshed once then; later calls return the same model.
	 * The preview is cleared before the model is filled so no stale selection details remain.
	 */
	public DefaultListModel getModel()
	{
		if(model == null)
		{
			nothingSelected();
		    model = new OnlinePageListModel(type, self, sorter, unread, filter);
			model.refresh();
			return model;
		}
		
		return model;
	}
	
	public String getPageName()
	{
		return title;
	}
	
	public String getPageNameSingular()
	{
		return title;
	}
	
	/**
	 * The six actions must exist before PreviewPanel is built, because createRightPanel binds
	 * buttons to them and registers the page as their listener.
	 */
	protected JPanel createPreviewPanel()
	{
		download = createAction("menu.gameedit", "library.menu.download");
		playnow = createAction("menu.gameedit", "library.menu.playnow");
		details = createAction("menu.gameedit", "library.menu.expand");
		delete = createAction("menu.gameedit", "library.menu.delete");
		privacy = createAction("menu.gameedit", "library.menu.privacy.on");
		featured = createAction("menu.gameedit", "library.menu.featured.on");
		preview = new PreviewPanel(this);
		return preview;
	}
	
	/**
	 * Holds the detail labels and buttons that nothingSelected and somethingSelected update; the
	 * page reaches them through the preview field.
	 */
	class PreviewPanel extends PaintPanel
    {    
		JLabel resourceName;
		JLabel authorName;
		JLabel date;
		JLabel downloads;
		StarLabel rating;	
		JLabel comments;
		JLabel description;
		
        /**
         * Inside this panel, self means the owning page and shadows the page's boolean self field.
         */
        OnlinePage self;
		
		public PreviewPanel(OnlinePage self)
		{            
			this.self = self;
			setVertical(true);
			setStartColor(Theme.BG_COLOR);
			setEndColor(Theme.BG_COLOR);
			
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JPanel topPanel = new JPanel();
			topPanel.setOpaque(false);
			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
			
			topPanel.add(createLeftPanel());
			topPanel.add(Box.createHorizontalGlue());
			topPanel.add(createRightPanel());
			
			add(topPanel);
        }
		
		/**
		 * Only the resource name is added to this panel; the other labels created here are still
		 * filled by somethingSelected.
		 */
		public JPanel createLeftPanel()
		{
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			
			resourceName = HudWidgetFactory.createHudLabel("");  
			resourceName.setForeground(Theme.TEXT_COLOR);
			resourceName.setFont(Fonts.getTitleBoldFont());
			panel.add(resourceName);
			
			authorName = HudWidgetFactory.createHudLabel("");
			authorName.setForeground(Theme.TEXT_COLOR.darker()); 
			authorName.setFont(Fonts.getBoldFont()); 
			
			date = HudWidgetFactory.createHudLabel("");
			date.setForeground(Theme.TEXT_COLOR.darker());
			date.setFont(Fonts.getNormalFont());
			
			description = HudWidgetFactory.createHudLabel("");
			description.setForeground(Theme.TEXT_COLOR.darker());
			description.setFont(Fonts.getBoldFont());
			
			return panel;
		}
		
		public JPanel createRightPanel()
		{
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 10));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			
			rating = new StarLabel(0);
			rating.setForeground(Theme.TEXT_COLOR);
			rating.setFont(Fonts.getBoldFont());
			
			downloads = HudWidgetFactory.createHudLabel("");
			downloads.setForeground(Theme.TEXT_COLOR);
			downloads.setFont(Fonts.getBoldFont());
			
			comments = new JLabel(Loader.loadIcon("res/common/comment.png"));
			comments.setForeground(Theme.TEXT_COLOR);
			comments.setFont(Fonts.getBoldFont());
			
			// The outer page keeps its own reference so it can show or hide the comment count.
			commentLabel = comments;
			
			CapsuleButton b = new CapsuleButton();
			b.makeBig();
			b.setAction(download);
			download.addListener(self);
			downloadButton = b;
			panel.add(b);
			
			panel.add(Box.createHorizontalStrut(10));
			
			b = new CapsuleButton();
			playNowButton = b;
			b.makeBig();
			b.setAction(playnow);
			b.setText(b.getText());
			playnow.addListener(self);
			panel.add(b);
			
			panel.add(Box.createHorizontalStrut(10));
			
			b = new CapsuleButton();
			detailsButton = b;
			b.makeBig();
			b.setAction(details);
			b.setText(b.getText());
			details.addListener(self);
			panel.add(b);
			
			panel.add(Box.createHorizontalStrut(10));
			
			// The delete button gets a red theme, and it starts hidden until a resource the
			// session may edit is selected.
			b = new CapsuleButton();
			b.makeBig();
			
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			b.setTheme(RED_START, RED_END);
			
			deleteButton = b;
			b.setAction(delete);
			b.setText(b.getText());
			delete.addListener(self);
			b.setVisible(false);
			panel.add(b);
			
			panel.add(Box.createHorizontalStrut(10));
			
			b = new CapsuleButton();
			privacyButton = b;
			b.makeBig();
			b.setAction(privacy);
			b.setText(b.getText());
			privacy.addListener(self);
			
			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));
			
			b = new CapsuleButton();
			featuredButton = b;
			b.makeBig();
			b.setAction(featured);
			b.setText(b.getText());
			featured.addListener(self);
			
			panel.add(b);
			
			return panel;
		}
    }
	
	public boolean isPlayNowPage(OnlineResource r)
	{
		return r.hasSWF();
	}
	
	/**
	 * Disables all six actions; the null check on downloadButton guards against the buttons not
	 * being created yet. The superclass runs last, after this page's own preview state is reset.
	 */
	public void nothingSelected()
	{
		preview.resourceName.setText("");
		preview.authorName.setText("");
		preview.date.setText("");	
		preview.description.setText("");	
		preview.downloads.setText("");
		preview.rating.reset(0);
		preview.comments.setText("");
		
		download.setEnabled(false);
		playnow.setEnabled(false);
		details.setEnabled(false);
		delete.setEnabled(false);
		privacy.setEnabled(false);
		featured.setEnabled(false);
		
		if(downloadButton != null)
		{
			playNowButton.setVisible(false);
			commentLabel.setVisible(false);
			downloadButton.setVisible(false);
			deleteButton.setVisible(false);
			detailsButton.setVisible(false);
			privacyButton.setVisible(false);
			featuredButton.setVisible(false);
			preview.rating.setVisible(false);
		}
		
		super.nothingSelected();
	}
	
	/**
	 * Fills the preview from the selected resource and then defers to the superclass.
	 */
	public void somethingSelected()
	{
		if(preview != null) //the preview panel may not be created yet
		{
			OnlineResource r = (OnlineResource) getSelectedValue();
			preview.resourceName.setText(r.getName());
			preview.authorName.setText(lang.get("share.author", new String[]{r.getAuthorName()}));
			preview.date.setText(Util.convertTimestampToFriendlyDate(Util.convertDateToTimestamp(r.getDate())));
			
			String desc = r.getDescription();
			
			// A blank or whitespace-only description falls back to the localized no-description
			// text.
			if(desc == null || desc.trim().equals(""))
			{
				desc = lang.get("share.nodesc");
			}
			
			preview.description.setText(HTML.wrap(desc));			
			preview.downloads.setText(lang.get("share.downloads", new String[]{"" + r.getDownloadCount()}));
			
			preview.rating.setVisible(true);
			preview.rating.reset((int) r.getRating());

			preview.comments.setText(lang.get("share.comments", new String[]{"" + r.getCommentCount()}));
			
			if(downloadButton != null)
			{
				commentLabel.setVisible(true);
				// Hidden only when no game is open and the resource is game-specific; otherwise
				// download is offered.
				downloadButton.setVisible(!G.noGameOpened() || !r.isGameSpecificResource());
				detailsButton.setVisible(true);
				playNowButton.setVisible(isPlayNowPage(r));
			}
			
			// Editing rights are checked by author name. The privacy and featured labels describe
			// the change a click would make, so a private resource shows the off label.
			if(Session.instance().canEditResource(r.getAuthorName()))
			{			
				deleteButton.setVisible(true);
				
				privacyButton.setVisible(true);														        
				privacyButton.setText(r.isPrivate() ? lang.get("library.menu.privacy.off") : lang.get("library.menu.privacy.on"));
				
				// For a non-admin editor, this branch leaves the featured button's visibility as
				// it was.
				if(Session.instance().isAdmin())
				{
					featuredButton.setVisible(true);
					featuredButton.setText(r.isFeatured() ? lang.get("library.menu.featured.off") : lang.get("library.menu.featured.on"));
				}
			}
			
			else
			{
				deleteButton.setVisible(false);
				privacyButton.setVisible(false);
				featuredButton.setVisible(false);	
			}

			// All six actions are enabled even when their buttons are hidden.
			download.setEnabled(true);
			playnow.setEnabled(true);
			details.setEnabled(true);
			delete.setEnabled(true);
			privacy.setEnabled(true);
			featured.setEnabled(true);
		}
		
		super.somethingSelected();
	}
	
	public boolean isChooser()
    {
		return false;
	}
	
	public void create()
	{
		//NO-OP
	}
	
	public void delete()
	{
		//NO-OP
	}
	
	public void setPickedItemHandler(PickedItemHandler listener)
	{
		this.pickedItemHandler = listener;
	}
	
	public void pickedItem(Object value)
	{
		if(pickedItemHandler != null)
		{
			pickedItemHandler.pickedItem(value);
			return;
		}
		
		OnlineResource r = (OnlineResource) getSelectedValue();
		
		if(center != null)
		{
			center.switchToPage(String.format("forge://resource/%s/", r.getID()));
		}
		
		else
		{
			SW.get().getApp().getTaskManager().run(new LoadOfflineForgeResourcePageTask(r.getID()));
		}
	}

	/**
	 * Used when no forge center is attached: it fetches one resource and swaps in a page showing
	 * it.
	 */
	class LoadOfflineForgeResourcePageTask extends CalleraWorker
	{
		private long start = System.currentTimeMillis();
		private int resourceID;
		
		public LoadOfflineForgeResourcePageTask(int resourceID)
		{
			this.resourceID = resourceID;
			
			// The loading message is set on the event thread, since the constructor may run on
			// another thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					LoadOfflineForgeResourcePageTask.this.setMessage(OnlinePage.lang.get("share.loading"));
				}
			});
		}
		
		public Integer doInBackground()
		{			
			final OnlineResource r = new SingleResourceLoader(resourceID).fetch();
			Debug.log("Download Took " + (System.currentTimeMillis() - start) + "ms");
			
			// A failed fetch returns 1 and leaves the page untouched.
			if(r == null)
			{
				return 1;
			}

			// Swapping components must happen on the event thread; revalidate and repaint make the
			// new SingleResourcePage lay out and show.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					removeAll();
					add(new SingleResourcePage(r), BorderLayout.CENTER);
					
					revalidate();
					repaint();
					
					if(SW.get().getApp().getWelcomeCenter() != null)
					{
						// Passes whether the resource type is "game" and whether it is "kit" as
						// two separate flags.
						SW.get().getApp().getWelcomeCenter().markAsOnSpecificPage(r.getType().equals("game"), r.getType().equals("kit"));
					}
				}
			});
			
			return 0;
		}
		
		public void done()
		{
			super.done();
			// Unlike the background log, this time also includes queuing and completion on the
			// event thread.
			Debug.log("Total Took " + (System.currentTimeMillis() - start) + "ms");
		}
	}

	public void download(boolean playNow)
	{
		OnlineResource r = (OnlineResource) getSelectedValue();
		new ForgeDownloader().download(this, r, playNow, true);
	}
	
	/**
	 * Same as download(false) except for the last flag, and it returns the worker so the caller
	 * can track or wait on it.
	 */
	public SwingWorker<Integer, Void> downloadAndGetWorker()
	{
		OnlineResource r = (OnlineResource) getSelectedValue();
		return new ForgeDownloader().download(this, r, false, false);
	}
	
	/**
	 * The superclass handles its actions first. Commands are compared to language-pack strings, so
	 * each action's command text must match these entries.
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		
		String command = e.getActionCommand();
				
		if(command.equals(lang.get("library.menu.expand")))
		{
			pickedItem(null);
		}
		
		else if(command.equals(lang.get("library.menu.delete")))
		{
			OnlineResource r = (OnlineResource) getSelectedValue();
						
			// The modal prompt is bracketed by pre and post calls on the task manager; the post
			// call runs whether or not deletion was confirmed.
			SW.get().getApp().getTaskManager().preShowDialog(false);
			
			int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[]{r.getName()}), 
											"", 
											lang.get("globals.remove"), 
											lang.get("globals.noremove"));
			
			if(UI.choseYes(result))
			{
				// The task is given the model and the page, so it can update the list after the
				// server delete.
				ForgeDeleteTask task = new ForgeDeleteTask(r, model, this);
				task.execute();
			}
			
			SW.get().getApp().getTaskManager().postShowDialog(false);
		}
		
		else if(command.equals(lang.get("library.menu.privacy.on")))
		{
			OnlineResource r = (OnlineResource) getSelectedValue();
			
			// The action is always created with the on key, so the current button text decides the
			// direction. The local flag and label flip at once, before the server task finishes.
			if(privacyButton.getText().equals(lang.get("library.menu.privacy.on")))
			{
				r.setPrivate(true);
				privacyButton.setText(lang.get("library.menu.privacy.off"));
				
				ForgePrivacyTask task = new ForgePrivacyTask(r, true);
				task.execute();
			}
			
			else
			{
				r.setPrivate(false);
				privacyButton.setText(lang.get("library.menu.privacy.on"));
				
				ForgePrivacyTask task = new ForgePrivacyTask(r, false);
				task.execute();
			}
			
			// Repaints so list cells reflect the changed privacy flag.
			repaint();
		}
		
		else if(command.equals(lang.get("library.menu.featured.on")))
		{
			OnlineResource r = (OnlineResource) getSelectedValue();
			
			// Same toggle pattern as privacy: the button text picks the direction, and the local
			// state changes before the task runs.
			if(featuredButton.getText().equals(lang.get("library.menu.featured.on")))
			{
				r.setFeatured(true);
				featuredButton.setText(lang.get("library.menu.featured.off"));
				
				ForgeFeaturedTask task = new ForgeFeaturedTask(r, true);
				task.execute();
			}
			
			else
			{
				r.setFeatured(false);
				featuredButton.setText(lang.get("library.menu.featured.on"));
				
				ForgeFeaturedTask task = new ForgeFeaturedTask(r, false);
				task.execute();
			}
			
			repaint();
		}
	}
}
