/*
 * Shows a context's snippet instances in a SourceList, grouped into sections by each snippet's
 * parent folder, and keeps three maps in step. These are the caller's workingModel, keyed by
 * snippet ID; items, which maps each row to its instance; and categories, which maps each folder
 * to its section. refresh rebuilds the list on the event thread from workingModel and creates one
 * SnippetSheet per shown instance in the parent page's editor map. addSnippet and removeSnippet
 * update workingModel, the rows and the editors together. sourceListItemSelected records the
 * clicked row and tells parentEditor to refresh its buttons and show that instance's sheet.
 */
package callera.sw.editors.behavior;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * A list of the snippets attached to a specific context--i.e. a scene or an actor type.
 * When an item is selected, the editor for that snippet instance is shown.
 */
public final class SnippetList extends JPanel implements SourceListSelectionListener
{				
	private LanguagePack lang = LanguagePack.get();
	private EditorSceneModel sceneModel;
	private IActorType actorInstanceType;
	private AbstractBehaviorPage parentEditor;
	/**
	 * Shared with the caller and every SnippetSheet. Keys are snippet IDs, so it holds at most one
	 * instance per snippet ID.
	 */
	private Map<Integer, SnippetInstance> workingModel;
	private SourceListModel model;
	private SourceList sourceList;
	/**
	 * The row last reported to sourceListItemSelected. setButtonStates sets it to null when the
	 * list becomes empty.
	 */
	private SourceListItem selectedValue;
	/**
	 * One section per folder. Snippets with no parent folder are grouped under def.
	 */
	private Map<Folder, SourceListCategory> categories;
	/**
	 * Maps each row back to its instance. Rows are found by instance only through linear scans of
	 * the entries (refreshItem, findItem).
	 */
	private Map<SourceListItem, SnippetInstance> items;
	private boolean showButtons;
	private Image slash;
	private Folder def;
	
	/**
	 * Create a new instance of SnippetList
	 * @param model The scene model for this instance of the snippet list
	 * @param workingModel The snippet instances shown by this list
	 * */
	public SnippetList(EditorSceneModel model, IActorType actorInstanceType, Map<Integer, SnippetInstance> workingModel, AbstractBehaviorPage parent, boolean showButtons)
	{
		ImageIcon icon = Loader.loadIcon("res/common/slash.png");
		slash = ImageUtil.getBufferedImage(icon.getImage());
		categories = new HashMap<Folder, SourceListCategory>();
		items = new HashMap<SourceListItem, SnippetInstance>();
		
        // Fallback folder for snippets with no parent. internalAdd and removeSnippet both use this
        // same object as the categories key.
        def = Folder.createNewFolder("Default", "", "", -2);
		
		sceneModel = model;
		this.actorInstanceType = actorInstanceType;
		parentEditor = parent;
		this.workingModel = workingModel;
		this.showButtons = showButtons;

		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		

		// WHEN_FOCUSED means the Delete key removes the selected snippet only while this panel
		// itself has keyboard focus.
		registerKeyboardAction(new AbstractAction(){ public void actionPerformed(ActionEvent e) { SnippetList.this.removeSelectedSnippet(); } }, 
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 
			JComponent.WHEN_FOCUSED);
					
		// refresh only queues its work, so model and sourceList stay null until the event queue
		// runs that work.
		refresh();
	}
	

	public void dispose()
	{
		removeAll();
		sceneModel = null;
		actorInstanceType = null;
		parentEditor = null;
		model = null;
		sourceList.dispose();
		sourceList = null;
		selectedValue = null;
		categories.clear();
		items.clear();
	}

	public void refreshItem(SnippetInstance snippet)
	{
		// Matches by identity (==) and updates only the first matching row.
		Iterator<Map.Entry<SourceListItem, SnippetInstance>> iter = items.entrySet().iterator();
		
		while(iter.hasNext())
		{
			Map.Entry<SourceListItem, SnippetInstance> entry = iter.next();
			
			if(entry.getValue() == snippet)
			{
				SourceListItem item = entry.getKey();
				// Rebuilding the icon is what shows or hides the slash when the instance's enabled
				// state changes.
				item.setIcon(createIcon(snippet, "", ""));

				break;
			}
		}
	}
	
	/**
	 * Rebuilds the list view from the contents of the working model
	 * */
	public void refresh() 
	{
		final SnippetList thisRef = this;
		
		// Each rebuild discards the old SourceList and model and creates new ones, registering
		// this panel as the selection listener again.
		SwingUtilities.invokeLater(new Runnable() { public void run()
		{
			removeAll();
			
			model = new SourceListModel();
			
			sourceList = new SourceList(model);
			sourceList.useIAppStyleScrollBars();
			sourceList.setColorScheme(new SourceListDarkColorScheme());
			sourceList.addSourceListSelectionListener(thisRef);
			
			setLayout(new BorderLayout());
			add(sourceList.getComponent(), BorderLayout.CENTER);
			
			items.clear();
			categories.clear();
			// The editor map is emptied before internalAdd refills it, so sheets exist only for
			// instances that are actually listed.
			parentEditor.getEditors().clear();
			
			for(SnippetInstance s : workingModel.values())
			{
				internalAdd(s);
			}
			
			refreshButtonStates();
			// refreshButtonStates runs before setButtonStates selects the first row, so it sees
			// the selection from before that step.
			setButtonStates();
			
			// If the list ended up empty, setButtonStates has set selectedValue to null, and
			// switchEditor receives null.
			parentEditor.switchEditor(items.get(selectedValue)); 
			
			repaint();
		}});
	}
	
	/**
	 * Add a snippet to this list without adding it to the working model
	 */
	private SourceListItem internalAdd(SnippetInstance s)
	{
		// Skips a null instance, an instance without a snippet, or a snippet whose ID the game's
		// snippet list no longer knows. It returns null without creating a sheet or a row.
		if(s == null || s.getSnippet() == null || G.getGame().getSnippetList().get(s.getSnippet().getID()) == null)
		{
			return null;
		}
		
		// Instances of attached-event snippets get neither a row nor a sheet here.
		if(((ISnippet)s.getSnippet()).isAttachedEvent())
		{				
			return null; //handled elsewhere
		}
		
		// The sheet is registered under the instance before the row exists, and each instance's
		// sheet replaces any earlier one.
		parentEditor.getEditors().put(s, new SnippetSheet(this, SW.get(), parentEditor.getDocument(), s, workingModel, sceneModel, actorInstanceType, showButtons, false));
		
		Folder f = ((ISnippet)s.getSnippet()).getParentFolder();
		
		// For a null folder this lookup yields null, and the def lookup below replaces it.
		SourceListCategory category = categories.get(f);
		
		if(f == null)
		{
			f = def;
			category = categories.get(f);
		}
		
		// A section is created on demand by the first snippet in a folder, and is then added to
		// both categories and the model.
		if(category == null)
		{
			category = new SourceListCategory(f.getName());
			categories.put(f, category);
			model.addCategory(category);
		}
		
		SourceListItem sourceListItem = createItem(s, "snippet", s.getSnippet().getName());
		items.put(sourceListItem, s);
		model.addItemToCategory(sourceListItem, category);
		
		return sourceListItem;
	}
	
	public ImageIcon createIcon(SnippetInstance s, String url, String name)
	{
		Image img = s.getSnippet().getIcon();
    	
    	if(img == null)
    	{
    		img = Loader.loadIcon("res/snippet/icon.png").getImage();
    	}
    	
    	// Only the sides larger than 16 are shrunk: 32x32 becomes 16x16, 8x32 becomes 8x16 and
    	// 32x8 becomes 16x8. A side of exactly 16 matches no branch, so a 16x32 image is drawn
    	// unscaled and clipped by the 16x16 canvas.
    	int w = img.getWidth(null);
    	int h = img.getHeight(null);
    	
    	if(w > 16 && h > 16)
    	{	    	
	    	img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 16, 16);
    	}
    	
    	else if(w < 16 && h > 16)
    	{
    		img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), w, 16);
    	}
    	
    	else if(w > 16 && h < 16)
    	{
    		img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 16, h);
    	}
    	
    	// Images smaller than 16x16 sit in the top-left corner of a transparent 16x16 ARGB canvas.
    	BufferedImage bim = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = bim.createGraphics();
    	g.drawImage(img, 0, 0, null);
    	
    	// Disabled instances get the slash image drawn over their icon.
    	if(!s.isEnabled())
    	{    		
    		g.drawImage(slash, 0, 0, null);    		
    	}
    	
    	g.dispose();
    	img = bim;
		
		return new ImageIcon(img);
	}
	
	public SourceListItem createItem(SnippetInstance s, String url, String name)
	{
		return new SourceListItem(name, createIcon(s, url, name));
	}
	
	/**
	 * Returns the list's backing model object
	 * */
	public SourceListModel getSnippetListModel()
	{
		return model;
	}
	
	/**
	 * Returns the list's currently selected snippet instance
	 * */
	public SnippetInstance getSelectedValue()
	{
		if(selectedValue == null)
		{
			return null;
		}
		
		return items.get(selectedValue);
	}
	
	/**
	 * Adds a snippet to the list
	 * @param s The 'master' snippet
	 * */
	public void addSnippet(BaseSnippet s)
	{
		// Detects duplicates by comparing the row text with the snippet's name, so any listed
		// snippet with the same name counts as attached. In that case its row is selected instead
		// of a new one being added.
		for(SourceListCategory c : model.getCategories())
		{
			for(SourceListItem item : c.getItems())
			{
				if(item.getText().equals(s.getName()))
				{
					Debug.log(s.getName() + " is already attached to actor/scene.");
					
					sourceList.setSelectedItem(item);
					return;
				}
			}
		}				
			
		Debug.log("Adding " + s.getName() + " to actor/scene.");
		
		int ID = s.getID();
		SnippetInstance snip = new SnippetInstance(s);
	
		// put replaces any instance already stored under this snippet ID.
		workingModel.put(ID, snip);
		SourceListItem item = internalAdd(snip);
		sourceList.setSelectedItem(item);
	}
	
	/**
	 * Removes a snippet from the list
	 * @param s The 'master' snippet
	 * */
	public void removeSnippetOfType(BaseSnippet s)
	{		
		SnippetInstance toRemove = null;
		
		// Matches by classname and removes only the first instance found.
		for(SnippetInstance snip : workingModel.values())
		{
			//Which snippet do we need to remove?
			if(s.getClassname().equals(snip.getSnippet().getClassname()))
			{
				toRemove = snip;
				break;
			}
		}
		
		if(toRemove != null)
		{
			removeSnippet(toRemove);
		}
	}
	
	public void removeSnippet(SnippetInstance s)
	{	
		
		// Removes every workingModel entry whose value equals s, not only the first one.
		Iterator<Map.Entry<Integer, SnippetInstance>> iter = workingModel.entrySet().iterator();

		while (iter.hasNext())
		{
			Map.Entry<Integer, SnippetInstance> snip = iter.next();

			if(s.equals(snip.getValue()))
			{
				iter.remove();
			}
		}
		
		// The list side removes the item that shows s.
		BaseSnippet snip = s.getSnippet();
		SourceListItem toRemove = findItem(s);

		// The section is found through the snippet's parent folder, and falls back to def when the
		// folder has no section.
		SourceListCategory cat = categories.get(((ISnippet)snip).getParentFolder());
		
		if(cat == null)
		{
			cat = categories.get(def);
		}
		
		if(cat != null)
		{
			model.removeItemFromCategory(toRemove, cat);
		}

		parentEditor.removeEditor(s);
		
		// A section left without rows is dropped from both the categories map and the model, so a
		// later add in that folder creates a new one.
		if(cat != null && cat.getItemCount() == 0)
		{
			if(cat == categories.get(def))
			{
				categories.remove(def);
			}
			
			else
			{
				categories.remove(((ISnippet)snip).getParentFolder());
			}
			
			model.removeCategory(cat);
		}
		
		items.remove(toRemove);
		
		refreshButtonStates();
		setButtonStates();
		
		// If the removed row was the selected one, selectedValue still points at it, but items no
		// longer maps it, so switchEditor receives null.
		parentEditor.switchEditor(getSelectedValue());
	}
	
	/**
	 * Uses equals on the instance and returns null when no row shows it.
	 */
	private SourceListItem findItem(SnippetInstance s)
	{
		for(Map.Entry<SourceListItem, SnippetInstance> entry : items.entrySet())
		{
			if(s.equals(entry.getValue()))
			{
				return entry.getKey();
			}
		}
		
		return null;
	}
	
	/**
	 * Removes the currently selected snippet from both the list and the working model
	 * */
	public void removeSelectedSnippet()
	{
		removeSnippet(getSelectedValue());
	}
	
	/**
	 * Opens the currently selected snippet.
	 * */
	public void openSelectedSnippet()
	{
		SnippetInstance snip = getSelectedValue();
		SW.get().getWorkspace().openResource((ISnippet)snip.getSnippet(), false);
	}
	
	/**
	 * Refreshes the button states used by the parent AbstractBehaviorPage based on the current selection.
	 * */
	public void refreshButtonStates()
	{
		// Checks the SourceList's own selected item rather than selectedValue.
		if(items.size() > 0 && sourceList.getSelectedItem() != null)
		{
			parentEditor.somethingSelected();			
		}
		
		else
		{
			parentEditor.nothingSelected();
		}
	}
	
	private void setButtonStates()
	{
		if(items.size() > 0)
		{
			// Selects the first row of the first category that the model reports.
			sourceList.setSelectedItem(model.getCategories().get(0).getItems().get(0));
			
			// The delete and open actions are enabled only while the list has at least one row.
			Actions.getAction("scene.snippet.instance.delete").setEnabled(true);
			Actions.getAction("scene.snippet.instance.open").setEnabled(true);
		}
		
		else
		{
			selectedValue = null;

			Actions.getAction("scene.snippet.instance.delete").setEnabled(false);
			Actions.getAction("scene.snippet.instance.open").setEnabled(false);
		}
	}

	public void sourceListItemSelected(SourceListItem item)
	{
		selectedValue = item;
		
		refreshButtonStates();
		
		parentEditor.switchEditor(getSelectedValue());
	}
}
