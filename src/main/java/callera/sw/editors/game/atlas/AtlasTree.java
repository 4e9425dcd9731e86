/*
 * Shows the game's atlases as a one-category source list and keeps two maps in step with it: list
 * items to atlas IDs here, and atlas IDs to editors in the owning page. Each refresh discards the
 * list widget and both maps, then rebuilds them from the current atlas collection. It selects the
 * first atlas and asks the page to show that atlas's editor. Later selections arrive through
 * sourceListItemSelected, which records the item and switches the page's editor.
 */
package callera.sw.editors.game.atlas;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;

public class AtlasTree extends JPanel implements SourceListSelectionListener, FieldVerifier 
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private SourceListModel model;
	private SourceList sourceList;
	private SourceListItem selectedValue;
	private SourceListCategory mainCategory;
	
	private HashMap<SourceListItem, Integer> items;
	private AtlasPage parentEditor;
	
	private AutoVerifyField nameField;
	private GroupButton button;
		
	public AtlasTree(AtlasPage parent)
	{
		super();
		parentEditor = parent;
		items = new HashMap<SourceListItem, Integer>();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		setPreferredSize(new Dimension(200, 1));
		// Refreshing here relies on the parent page's editor map and main panel already being
		// built.
		refresh();
	}
	
	public void refresh()
	{
		// The old list component is dropped; a new model and SourceList are built on each refresh
		// instead of being updated.
		removeAll();
	
		model = new SourceListModel();
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		sourceList.addSourceListSelectionListener(this);
		
		mainCategory = new SourceListCategory(lang.get("library.atlas"));
		model.addCategory(mainCategory);
		
		add(sourceList.getComponent(), BorderLayout.CENTER);
		
		items.clear();
		// Editors are recreated along with the items, so each one reflects its atlas's current
		// stored values.
		parentEditor.getEditors().clear();
		
		boolean didFirst = false;
		
		// The first key the collection yields becomes the selected atlas.
		for(Integer i : G.getGame().getAtlases().keySet())
		{
			parentEditor.getEditors().put(i, new AtlasEditor(parentEditor, false, i, null));
			
			SourceListItem S3Item = createItem("atlas", G.getGame().getAtlases().get(i));
			items.put(S3Item, i);
			model.addItemToCategory(S3Item, mainCategory);
			
			//Selecting the first item also updates selectedValue through the listener
			if(!didFirst)
			{
				didFirst = true;
				sourceList.setSelectedItem(S3Item);
			}
		}
		
		// selectedValue was set by the listener during the loop and is looked up in the freshly
		// rebuilt items map.
		parentEditor.switchEditor(items.get(selectedValue));
		
		revalidate();
		repaint();
	}
	
	public SourceListItem createItem(String url, Atlas atlas)
	{
		// The icon path is built from url; for example, "atlas" loads res/libraries/atlas.png.
		Icon projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");
		return new SourceListItem(atlas.getName(), projectIcon);
	}
	
	public void sourceListItemSelected(SourceListItem item) 
	{
		selectedValue = item;
		
		parentEditor.switchEditor(getSelectedValue());
	}
	
	/**
	 * Returns null before any selection; otherwise returns the atlas ID mapped to the selected
	 * item.
	 */
	public Integer getSelectedValue()
	{
		if(selectedValue == null)
		{
			return null;
		}
		
		return items.get(selectedValue);
	}
	
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts only non-blank text, and when a button is set, enables it to match the result.
	 */
	public boolean verifyText(JTextField field, String text) 
	{
		text = text.trim();

		boolean result = (text != null && text.length() > 0);
		
		if(button != null)
		{
			button.setEnabled(result);
		}
		
		return result;
	}
}
