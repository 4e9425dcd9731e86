/*
 * Base Swing panel for a list page: the constructor adds an optional preview bar and a scroll pane
 * holding a placeholder, then fills the list either by handing the page to a LoadForgePageTask on
 * the task manager when online, or directly. Filling takes two steps in order: loadModel stores
 * the subclass model under loadLock, then finishLoading builds the list, puts it in the scroller
 * and selects the first row. Selection changes and menu commands lead into hooks that subclasses
 * override, and menu commands are matched by their localized text.
 */
package callera.sw.app.forge;

import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.AbstractResource;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.app.center.Page;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.app.lists.ListListener;
import callera.sw.app.tasks.LoadForgePageTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;

public abstract class ForgePage extends JPanel implements Page, ListListener, ListSelectionListener, ActionListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	protected AbstractList list;
	private DefaultListModel listModel;
	/**
	 * Package-visible so other code in this package can hold the same lock as loadModel.
	 */
	final Object loadLock = new Object();

	protected JScrollPane scroller;
	protected JPanel previewPanel;
	
	protected String type;
	protected boolean self;
	protected String sorter;
	protected boolean unread;
	protected String filter;
	
	public ForgePage(String type, boolean self, boolean isOnline, String sorter, boolean unread, boolean showBottomBar, String filter)
	{
		super();

		this.type = type;
		this.self = self;
		this.sorter = sorter;
		this.unread = unread;
		this.filter = filter;
		
		setBackground(Theme.EDITOR_BG_COLOR);
		setLayout(new BorderLayout());
		
		previewPanel = createPreviewPanel();
				
		// Without the bottom bar the preview panel is still kept in the field and still
		// revalidated, but it is never added to the page.
		if(previewPanel != null && showBottomBar)
		{
			previewPanel.setPreferredSize(new Dimension(1, 40));

			add(previewPanel, BorderLayout.SOUTH);
		}
				
		// Stands in as the scroller's view until finishLoading swaps in the real list.
		JPanel dummy = new JPanel();
		dummy.setBackground(Theme.EDITOR_BG_COLOR);

		scroller = UI.createScrollPane(dummy);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		add(scroller, BorderLayout.CENTER);
		
		if(isOnline)
		{
			SW.get().getApp().getTaskManager().run(new LoadForgePageTask(this));
		}
		
		else
		{
			// Offline, the subclass overrides getModel and createList run inside this constructor,
			// before any field initializers of the subclass have run.
			loadModel();
			finishLoading();
		}
	}
	
	public String getFilter() 
	{
		return filter;
	}

	public boolean isSelf() 
	{
		return self;
	}

	public String getType() 
	{
		return type;
	}

	public void loadModel() 
	{
		// A search started as the page opens (ForgeCenter) takes the same lock, so it waits for
		// this load instead of refreshing the same list at the same time.
		synchronized(loadLock)
		{
			listModel = getModel();
		}
	}
	
	public void finishLoading()
	{		
		// A new list is built on each call, so calling finishLoading again replaces the list and
		// registers this listener on the new one.
		list = createList(null);
		list.setBackground(Theme.EDITOR_BG_COLOR);
		list.addListSelectionListener(this);
		
		scroller.setViewportView(list);
		
		// Selecting row 0 fires valueChanged, which refreshes the buttons; the explicit refresh
		// below covers an empty list, where nothingSelected then runs twice.
		selectFirst();
		refreshButtonStates();
		
		revalidate();
	}
	
	protected void download(boolean playNow)
	{
		
	}
	
	protected void attach()
	{
		
	}
	
	public Image getImage(OnlineResource r) 
	{
		// The default ignores r and gives a blank 1x1 transparent image.
		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	}
	
	abstract protected AbstractList createList(QuickListFilterField filterField);
	
	abstract public String getPageName();
	abstract public String getPageNameSingular();
	
	abstract protected DefaultListModel getModel();
	
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}
	
	abstract protected JPanel createPreviewPanel();

	public void pickedItem(Object value) 
	{
		Debug.log(value);
	}
	
	public void valueChanged(ListSelectionEvent e) 
	{
		// Events sent while the selection is still changing are skipped, so buttons refresh once
		// per settled selection.
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	public void refreshButtonStates()
	{
		int i = list.getSelectedIndex();
		
		if(i != -1)
		{
			somethingSelected();
		}
		
		else
		{
			nothingSelected();
		}
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();

		// The checks are separate ifs, so a command's text must equal the lang entry for its key;
		// the update and attach entries both lead to attach().
		if(command.equals(lang.get("library.menu.download")))
		{
			download(false);
		}
		
		if(command.equals(lang.get("library.menu.playnow")))
		{
			download(true);
		}
		
		if(command.equals(lang.get("library.menu.attach"))) 
		{
			attach();
		}

		if(command.equals(lang.get("library.menu.update"))) 
		{
			attach();
		}
	}
	
	public void somethingSelected()
	{
		if(previewPanel != null)
		{
			previewPanel.revalidate();
		}
	}

	public void nothingSelected()
	{
		if(previewPanel != null)
		{
			previewPanel.revalidate();
		}
	}
	
	public void selectFirst()
	{	
		// list is still null until finishLoading runs, for example while an online load has not
		// finished.
		if(list != null && list.getModel().getSize() > 0)
		{
			list.setSelectedIndex(0);
		}
		
		else
		{
			nothingSelected();
		}
	}

	public AbstractList getList()
	{
		return list;
	}

	public AbstractResource getSelectedValue()
	{
		return (AbstractResource) list.getSelectedValue();
	}
	
	public AbstractListModel getListModel()
	{
		// The cast only works if getModel returned an AbstractListModel; before loadModel runs the
		// result is null.
		return (AbstractListModel) listModel;
	}
}
