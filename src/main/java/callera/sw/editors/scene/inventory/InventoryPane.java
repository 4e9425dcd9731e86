/*
 * Shows the scene's layers, actors, regions, joints and terrain regions as a categorized source
 * list that the editor canvas and the list keep in sync. refresh rebuilds each category on the
 * event thread from the editor model's sorted collections. The category filter and search text
 * decide which items are added. Forward and reverse maps pair each model object with its list
 * item, so a click in the list selects the object on the canvas. matchSelection and
 * updateSelection carry canvas changes back into the list.
 */
package callera.sw.editors.scene.inventory;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GroupToggleButton;
import callera.sw.util.comp.HorizontalStrut;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

public class InventoryPane extends JPanel implements MouseListener, ActionListener, SourceListSelectionListener
{
	/**
	 * Shared by every pane, keyed by the image that was drawn, so icons built once are reused
	 * across refreshes and panes.
	 */
	public static HashMap<Image, ImageIcon> imgCache = new HashMap<Image, ImageIcon>();
	/**
	 * Kept apart from imgCache because the same image gets a different icon when the customized
	 * badge is drawn over it.
	 */
	private static HashMap<Image, ImageIcon> customizedImgCache = new HashMap<Image, ImageIcon>();
	
	private LanguagePack lang = LanguagePack.get();
	/**
	 * Trimmed text of the search field; empty means no search, see searchMatch.
	 */
	private String searchText;
	/**
	 * Holds the localized label of the chosen category, not a key, so every comparison is against
	 * lang.get of the same key.
	 */
	private String filter;
	
	private JButton typeDropButton;
	private SearchBar searchBar;
	
	private EditorSceneModel editorModel;
	
	private Icon regionIcon = Loader.loadIcon("res/toolbox/region2.png");
	private Icon terrainRegionIcon = Loader.loadIcon("res/toolbox/terrain_region.png");
	private Icon jointIcon = Loader.loadIcon("res/toolbox/joints.png");
	
	private SourceListModel listModel;
	private SourceList sourceList;
	private SourceListContextMenuProvider menuProvider;
	
	private SourceListCategory actorCategory;
	private SourceListCategory regionCategory;
	private SourceListCategory jointCategory;
	private SourceListCategory terrainCategory;
	
	/**
	 * Layer items are rebuilt on every refreshActors, while actor, region, joint and terrain items
	 * persist until removeSelection drops them.
	 */
	private HashMap<Layer, SourceListItem> layerItems = new HashMap<Layer, SourceListItem>();
	private HashMap<ActorSelection, SourceListItem> actorItems = new HashMap<ActorSelection, SourceListItem>();
	private HashMap<RegionSelection, SourceListItem> regionItems = new HashMap<RegionSelection, SourceListItem>();
	private HashMap<JointSelection, SourceListItem> jointItems = new HashMap<JointSelection, SourceListItem>();
	private HashMap<TerrainRegionSelection, SourceListItem> terrainItems = new HashMap<TerrainRegionSelection, SourceListItem>();
	
	/**
	 * Reverse lookups used when the list reports a selection or a context menu, each kept in step
	 * with its forward map above.
	 */
	private HashMap<SourceListItem, ActorSelection> reverseActorItems = new HashMap<SourceListItem, ActorSelection>();
	private HashMap<SourceListItem, Layer> reverseLayerItems = new HashMap<SourceListItem, Layer>();
	private HashMap<SourceListItem, RegionSelection> reverseRegionItems = new HashMap<SourceListItem, RegionSelection>();
	private HashMap<SourceListItem, JointSelection> reverseJointItems = new HashMap<SourceListItem, JointSelection>();
	private HashMap<SourceListItem, TerrainRegionSelection> reverseTerrainItems = new HashMap<SourceListItem, TerrainRegionSelection>();
	
	@SuppressWarnings("serial")
	public InventoryPane(EditorSceneModel editorModel)
	{
		this.editorModel = editorModel;
		// Registers this pane with the model before any list exists, so the model can reach it as
		// soon as it is built.
		editorModel.setInventory(this);
		filter = lang.get("inventory.all");
		searchText = "";
	    
	    // Only queues the list's creation on the event thread; the list is added to the center
	    // region later, after the button bar.
	    createSourceList();
	    
		setLayout(new BorderLayout());
	    add(createButtonBar(), BorderLayout.NORTH);
	}
	
	public void createSourceList()
	{
		// Builds a per-item popup; categories and empty space get null and so no menu.
		menuProvider = new SourceListContextMenuProvider()
		{
			public JPopupMenu createContextMenu()
			{
				return null;
			}
			
			public JPopupMenu createContextMenu(final SourceListItem item)
			{
				if(item == null)
				{
					return null;
				}
				
				// Selecting the item first makes the canvas selection match it, through
				// sourceListItemSelected, so Remove and Edit act on this item.
				sourceList.setSelectedItem(item);
				
				// Actors reuse the canvas's own edit popup instead of the generic Remove/Edit menu
				// below.
				if(reverseActorItems.containsKey(item))
				{
					return editorModel.getCanvas().createEditPopupMenu();
				}
				
				JPopupMenu m = new JPopupMenu();
				
				JMenuItem menuItem = new JMenuItem();
				menuItem.setText(lang.get("globals.remove.item", new String [] {item.getText()}));
				m.add(menuItem);
				
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						removeItem(item);
					}
				});
				
				menuItem = new JMenuItem();
				menuItem.setText(lang.get("globals.edit.item", new String [] {item.getText()}));
				m.add(menuItem);
				
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Edit shows the layer page for a layer item and the inspector for
						// anything else.
						if(reverseLayerItems.containsKey(item))
						{
							editorModel.getCanvas().getMainPage().flipToLayer();
						}
						
						else
						{
							editorModel.getCanvas().getMainPage().flipToInspector();
						}
					}
				});
				
				return m;
			}
			
			public JPopupMenu createContextMenu(final SourceListCategory category)
			{
				return null;
			}
		};
		
		// Keeps a handle on this pane, since inside the Runnable this refers to the Runnable
		// itself.
		final InventoryPane ref = this;
		
		// The model and list are built on the event thread; refresh queues behind this Runnable,
		// so a refresh requested earlier still sees a non-null listModel.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				listModel = new SourceListModel();
			    sourceList = new SourceList(listModel);
			    sourceList.useIAppStyleScrollBars();
			    
			    sourceList.setColorScheme(new SourceListDarkColorScheme());
			    sourceList.getComponent().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
			    sourceList.addSourceListSelectionListener(ref);
			    
			    sourceList.setSourceListContextMenuProvider(menuProvider);
			    
			    add(sourceList.getComponent(), BorderLayout.CENTER);
			    
			    // Fills the new list once; later rebuilds come from filter, search and selection
			    // changes.
			    refresh();
			}
		});
	}
	
	public JComponent createButtonBar()
	{
		// Create the panel
		PaintPanel buttonBar = new PaintPanel();
		buttonBar.setVertical(true);
		buttonBar.setStartColor(Theme.BUTTON_BAR_START);
		buttonBar.setEndColor(Theme.BUTTON_BAR_END);
		// Width 1 is only a placeholder, since the north region of BorderLayout stretches the bar
		// to full width; 18 fixes its height.
		buttonBar.setPreferredSize(new Dimension(1,18));
		buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
		buttonBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder()));
		
		typeDropButton = new JButton();
		typeDropButton.setIcon(GroupToggleButton.corner);
		typeDropButton.setHorizontalTextPosition(SwingConstants.LEFT);
		typeDropButton.setHorizontalAlignment(SwingConstants.LEFT);
		typeDropButton.setText(lang.get("inventory.all"));
		typeDropButton.setToolTipText("Filter");
		typeDropButton.setIconTextGap(8);
		typeDropButton.setContentAreaFilled(false);
		typeDropButton.setBorderPainted(false);
		typeDropButton.addMouseListener(this);
		
		// Create search bar
		searchBar = new SearchBar();
		searchBar.setOpaque(false);
		searchBar.setBackground(Theme.LIGHT_BG_COLOR);
		
		// Lay out the button bar
		buttonBar.add(typeDropButton);
		buttonBar.add(Box.createHorizontalStrut(2));
		buttonBar.add(new HorizontalStrut(24));
		buttonBar.add(Box.createHorizontalStrut(2));
		buttonBar.add(searchBar);
		buttonBar.add(Box.createHorizontalGlue());
		
		return buttonBar;
	}
	
	/**
	 * Deferred to the event thread so callers from any thread, including each keystroke of the
	 * search field, never touch the list model directly.
	 */
	public void refresh()
	{
		// Categories are rebuilt in this order each time, so it fixes their order in the list:
		// actors, terrains, regions, joints.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				refreshActors();
				refreshTerrains();
				refreshRegions();
				refreshJoints();
			}
		});
	}
	
	public void refreshActors()
	{
		// Layer items are rebuilt from scratch so each starts with no children before actors are
		// attached below.
		layerItems.clear();
		reverseLayerItems.clear();
		
		// The old category object is dropped and a new one made, so a rebuild never leaves stale
		// children behind.
		if(listModel.getCategories().contains(actorCategory))
		{
			listModel.removeCategory(actorCategory);
		}
		
		boolean existsInModel = false;
		actorCategory = new SourceListCategory(lang.get("inventory.actors"));
		
		// Outside the chosen filter the category is built but not added; items are still created
		// and cached so the maps stay complete.
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.actors")))
		{
			listModel.addCategory(actorCategory);
			existsInModel = true;
		}
		
		// Every layer gets an item first; layers that end up with no matching actors are removed
		// again below.
		for(Layer l : editorModel.getSortedLayers())
		{
			layerItems.put(l, new SourceListItem(l.getName()));
			reverseLayerItems.put(layerItems.get(l), l);
			
			if(existsInModel)
			{
				listModel.addItemToCategory(layerItems.get(l), actorCategory);
			}
		}
		
		for(ActorSelection actorSel : editorModel.getSortedActors())
		{ 
			// Actor items are created once and reused, so their icon work in createActorItem
			// happens only for new actors.
			if(!actorItems.containsKey(actorSel))
			{
				actorItems.put(actorSel, createActorItem(actorSel.getActor()));
				reverseActorItems.put(actorItems.get(actorSel), actorSel);
			}
			
			// Each actor is attached under its own layer's item, found by the layer reference
			// stored on the selection.
			Layer l = editorModel.getLayer(actorSel.getLayer());
			
			// Actors failing the search are left out, which can leave their layer empty.
			if(existsInModel && searchMatch(actorItems.get(actorSel).getText()))
			{
				listModel.addItemToItem(actorItems.get(actorSel), layerItems.get(l));
			}
		}
		
		if(existsInModel)
		{
			int totalActors = 0;
			
			for(SourceListItem item : layerItems.values())
			{
				// Drops layers left without visible actors; e.g. a search hiding all three actors
				// of a layer removes that layer, while a layer with two matches shows a counter of
				// 2.
				if(item.getChildItems().size() == 0)
				{
					listModel.removeItemFromCategory(item, actorCategory);
				}
				
				else
				{
					item.setCounterValue(item.getChildItems().size());
					totalActors += item.getChildItems().size();
				}
			}
		}
	}
	
	public void refreshRegions()
	{
		// Same rebuild as refreshActors, but region items go straight into the category with no
		// layer level.
		if(listModel.getCategories().contains(regionCategory))
		{
			listModel.removeCategory(regionCategory);
		}
		
		regionCategory = new SourceListCategory(lang.get("inventory.regions"));
		boolean existsInModel = false;
		
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.regions")))
		{
			listModel.addCategory(regionCategory);
			existsInModel = true;
		}
		
		for(RegionSelection regSel : editorModel.getSortedRegionSelections())
		{
			if(!regionItems.containsKey(regSel))
			{
				regionItems.put(regSel, new SourceListItem(regSel.getRegion().getName(), regionIcon));
				reverseRegionItems.put(regionItems.get(regSel), regSel);
			}
			
			// The search text is tested against the region's own name, not the item's displayed
			// text.
			if(existsInModel && searchMatch(regSel.getRegion().getName()))
			{
				listModel.addItemToCategory(regionItems.get(regSel), regionCategory);
			}
		}
	}
	
	public void refreshJoints()
	{
		if(listModel.getCategories().contains(jointCategory))
		{
			listModel.removeCategory(jointCategory);
		}
		
		jointCategory = new SourceListCategory(lang.get("inventory.joints"));
		boolean existsInModel = false;
		
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.joints")))
		{
			listModel.addCategory(jointCategory);
			existsInModel = true;
		}
		
		for(JointSelection jointSel : editorModel.getSortedJointSelections())
		{
			if(!jointItems.containsKey(jointSel))
			{
				jointItems.put(jointSel, new SourceListItem(jointSel.getJoint().name, jointIcon));
				reverseJointItems.put(jointItems.get(jointSel), jointSel);
			}
			
			// The filter and search apply to joints as they do to regions.
			if(existsInModel && searchMatch(jointSel.getJoint().name))
			{
				listModel.addItemToCategory(jointItems.get(jointSel), jointCategory);
			}
		}
	}
	
	public void refreshTerrains()
	{
		if(listModel.getCategories().contains(terrainCategory))
		{
			listModel.removeCategory(terrainCategory);
		}
		
		terrainCategory = new SourceListCategory(lang.get("inventory.terrains"));
		boolean existsInModel = false;
		
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.terrains")))
		{
			listModel.addCategory(terrainCategory);
			existsInModel = true;
		}
		
		for(TerrainRegionSelection terrainSel : editorModel.getSortedTerrainRegionSelections())
		{
			if(!terrainItems.containsKey(terrainSel))
			{
				terrainItems.put(terrainSel, new SourceListItem(terrainSel.getTerrainRegion().getName(), terrainRegionIcon));
				reverseTerrainItems.put(terrainItems.get(terrainSel), terrainSel);
			}
			
			// The filter and search apply to terrain regions as they do to regions.
			if(existsInModel && searchMatch(terrainSel.getTerrainRegion().getName()))
			{
				listModel.addItemToCategory(terrainItems.get(terrainSel), terrainCategory);
			}
		}
	}
	
	/**
	 * Drops the cached item of a deleted selection from both maps so it cannot reappear, then
	 * rebuilds the list.
	 */
	public void removeSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{	
			// When no item was cached, remove returns null and removing null from the reverse map
			// changes nothing.
			SourceListItem reverse = actorItems.remove(sel);
			reverseActorItems.remove(reverse);
			
			refresh();
		}
		
		else if(sel instanceof RegionSelection)
		{	
			SourceListItem reverse = regionItems.remove(sel);
			reverseRegionItems.remove(reverse);
			
			refresh();
		}
		
		else if(sel instanceof JointSelection)
		{	
			SourceListItem reverse = jointItems.remove(sel);
			reverseJointItems.remove(reverse);
			
			refresh();
		}
		
		else if(sel instanceof TerrainRegionSelection)
		{	
			SourceListItem reverse = terrainItems.remove(sel);
			reverseTerrainItems.remove(reverse);
			
			refresh();
		}
	}
	
	/**
	 * The source list of mac_widgets 0.9.5 neither scrolls to an item nor clears its selection,
	 * so both go through the tree it shows.
	 */
	private void scrollItemToVisible(SourceListItem item)
	{
		sourceList.setSelectedItem(item);
		JTree tree = findTree(sourceList.getComponent());

		if(tree != null && tree.getSelectionPath() != null)
		{
			tree.scrollPathToVisible(tree.getSelectionPath());
		}
	}

	private void clearSelection()
	{
		JTree tree = findTree(sourceList.getComponent());

		if(tree != null)
		{
			tree.clearSelection();
		}
	}

	/**
	 * Depth-first search of the component tree that returns the first JTree found, or null when
	 * there is none.
	 */
	private static JTree findTree(Component c)
	{
		if(c instanceof JTree)
		{
			return (JTree) c;
		}

		if(c instanceof Container)
		{
			for(Component child : ((Container) c).getComponents())
			{
				JTree tree = findTree(child);

				if(tree != null)
				{
					return tree;
				}
			}
		}

		return null;
	}

	/**
	 * Mirrors a canvas selection into the list, but only when the item is actually shown under the
	 * current filter and search.
	 */
	public void matchSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{	
			SourceListItem layerItem = layerItems.get(editorModel.getLayer(((ActorSelection) sel).getLayer()));
			SourceListItem actorItem = actorItems.get(sel);
			
			// An actor is visible only if its layer item is still in the category and holds the
			// actor item, since searches can drop either.
			if(listModel.getCategories().contains(actorCategory) && actorCategory.containsItem(layerItem) && layerItem.containsItem(actorItem))
			{
				scrollItemToVisible(actorItem);
				sourceList.setSelectedItem(actorItem);
			}
		}
		
		else if(sel instanceof RegionSelection)
		{	
			SourceListItem regionItem = regionItems.get(sel);
			
			if(listModel.getCategories().contains(regionCategory) && regionCategory.containsItem(regionItem))
			{
				scrollItemToVisible(regionItem);
				sourceList.setSelectedItem(regionItem);
			}
		}
		
		else if(sel instanceof JointSelection)
		{	
			SourceListItem jointItem = jointItems.get(sel);
			
			if(listModel.getCategories().contains(jointCategory) && jointCategory.containsItem(jointItem))
			{
				scrollItemToVisible(jointItem);
				sourceList.setSelectedItem(jointItem);
			}
		}
		
		else if(sel instanceof TerrainRegionSelection)
		{	
			SourceListItem terrainItem = terrainItems.get(sel);
			
			if(listModel.getCategories().contains(terrainCategory) && terrainCategory.containsItem(terrainItem))
			{
				scrollItemToVisible(terrainItem);
				sourceList.setSelectedItem(terrainItem);
			}
		}
		
		else if(sel == null)
		{
			clearSelection();
		}
	}
	
	/**
	 * Pushes a renamed or changed selection's new name, and for actors a new icon, into the
	 * existing list item without a full rebuild.
	 */
	public void updateSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{	
			final ActorSelection aSel = ((ActorSelection) sel);
			
			// The actor update is deferred like refresh, so it runs after any rebuild already
			// queued.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					ActorInstance actorInst = ((ActorInstance) aSel.getActor());
					
					Sprite actorSprite = actorInst.getActorType().getSprite();
					Icon icon = null;
					
					if (actorSprite != null)
					{
						Animation anim = actorSprite.getAnimation(actorSprite.getDefaultAnimation());
						
						if (anim != null)
						{
							icon = createIcon(anim.getImage(0), actorInst.isCustomized());
						}
					}
					
					// Falls back to the warning image when the actor has no sprite or no default
					// animation.
					if (icon == null)
					{
						icon = createIcon(null, actorInst.isCustomized());
					}
					
					actorItems.get(aSel).setText(editorModel.getSelectionName(aSel));
					actorItems.get(aSel).setIcon(icon);
				}
			});
		}
		
		else if(sel instanceof RegionSelection)
		{	
			regionItems.get(sel).setText(editorModel.getSelectionName(sel));
		}
		
		else if(sel instanceof JointSelection)
		{	
			jointItems.get(sel).setText(editorModel.getSelectionName(sel));
		}
		
		else if(sel instanceof TerrainRegionSelection)
		{	
			terrainItems.get(sel).setText(editorModel.getSelectionName(sel));
		}
	}
	
	public void updateLayer(Layer l)
	{
		layerItems.get(l).setText(l.getName());
	}
	
	/**
	 * An empty search matches everything; otherwise it is a case-sensitive substring test, e.g.
	 * "Tre" matches "Tree 2" but not "tree".
	 */
	public boolean searchMatch(String text)
	{
		return ((searchText.length() == 0) || (text.contains(searchText)));
	}
	
	/**
	 * Picks the first frame of the sprite's default animation as the item's icon, with the warning
	 * image when there is none.
	 */
	public SourceListItem createActorItem(BaseActorInstance base)
	{
		ActorInstance actorInst = (ActorInstance) base;
		Sprite actorSprite  = actorInst.getActorType().getSprite();
		
		if(actorSprite != null)
		{
			Animation anim = actorSprite.getAnimation(actorSprite.getDefaultAnimation());
			
			if (anim != null)
			{
				return new SourceListItem(actorInst.getName(), createIcon(anim.getImage(0),actorInst.isCustomized()));
			}
		}
		
		return new SourceListItem(actorInst.getName(), createIcon(null,actorInst.isCustomized()));
	}
	
	/**
	 * Layers are deleted through the layer table by selecting them first; other items delete the
	 * canvas's current selection, which the context menu has set to this item.
	 */
	public void removeItem(SourceListItem item)
	{
		if(reverseLayerItems.containsKey(item))
		{
			Layer l = reverseLayerItems.get(item);
			editorModel.getTable().selectLayer(l.getID());
			editorModel.getTable().deleteLayer();
		}
		
		else
		{
			editorModel.getCanvas().getSelectionController().deleteSelection();
		}
	}
	
	public void editItem(SourceListItem item)
	{
		
	}
	
	/**
	 * Builds a 16 by 16 icon from the image, with a badge in the lower-right quarter when
	 * customized, and caches it per image.
	 */
	public ImageIcon createIcon(Image img, boolean customized)
	{		
		// A missing image becomes the warning icon, so the result is never built from null.
		if(img == null)
		{
			img = Loader.getWarningIcon().getImage();
		}
				
		HashMap<Image, ImageIcon> cache = customized ? customizedImgCache : imgCache;
		
		if(cache.containsKey(img))
		{
			return cache.get(img);
		}

		//Ensure image is never more than 16 by 16		
		int w = img.getWidth(null);
		int h = img.getHeight(null);

		// Only dimensions above 16 are scaled, e.g. 32x32 becomes 16x16, 8x40 becomes 8x16 and
		// 40x8 becomes 16x8.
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
							
		Image custImg = Loader.loadIcon("res/global/customized.png").getImage();		
		// A fixed 16 by 16 transparent canvas keeps every list icon the same size whatever the
		// source image.
		BufferedImage bufferedImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		
        // Draw the image on to the buffered image
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(img, 0, 0, null);
        if(customized)
        {
        	// The badge is drawn at 8,8, over the lower-right quarter of the icon.
        	g.drawImage(custImg, 8, 8, null);
        }
        g.dispose();
        
		// Stored under the image that was drawn, then read back from the cache.
		cache.put(img, new ImageIcon(bufferedImage));
		return cache.get(img);
	}
	
	/**
	 * Clicking the filter button pops a menu of every category except the one shown on the button.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if(typeDropButton == e.getSource())
		{
			JidePopupMenu menu = new JidePopupMenu();			
			ButtonGroup group = new ButtonGroup();
			
			//		Upper part of dropdown
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
			
			// The button's text is the current filter, so the current choice is left out of the
			// menu.
			if(!typeDropButton.getText().equals(lang.get("inventory.all")))
			{			
				menuItem.setText(lang.get("inventory.all"));
				menuItem.setActionCommand(lang.get("inventory.all"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}
			
			if(!typeDropButton.getText().equals(lang.get("inventory.actors")))
			{
				menuItem = new JRadioButtonMenuItem();			
				menuItem.setText(lang.get("inventory.actors"));
				menuItem.setActionCommand(lang.get("inventory.actors"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}
			
			if(!typeDropButton.getText().equals(lang.get("inventory.regions")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.regions"));
				menuItem.setActionCommand(lang.get("inventory.regions"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}
			
			if(!typeDropButton.getText().equals(lang.get("inventory.joints")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.joints"));
				menuItem.setActionCommand(lang.get("inventory.joints"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}
			
			if(!typeDropButton.getText().equals(lang.get("inventory.terrains")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.terrains"));
				menuItem.setActionCommand(lang.get("inventory.terrains"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}
			
			// Opens directly under the button.
			menu.show(typeDropButton, 0, typeDropButton.getHeight());
		}
	}

	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }
	
	/**
	 * Handles the filter menu entries, whose action command is the localized category label that
	 * becomes the new filter.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() instanceof JMenuItem)
		{
			filter = e.getActionCommand();
			
			typeDropButton.setText(filter);

			// Every category is removed before the rebuild, since each refresh method only removes
			// its own old category.
			while(listModel.getCategories().size() > 0)
			{
				listModel.removeCategoryAt(0);
			}
			
			refresh();
		}
	}
	
	/**
	 * Unregisters listeners, clears the item maps and drops references; the static icon caches are
	 * kept.
	 */
	public void dispose()
	{
		removeAll();
		
		searchBar.dispose();
		
		layerItems.clear();
		regionItems.clear();
		terrainItems.clear();
		actorItems.clear();
		jointItems.clear();
		
		reverseActorItems.clear();
		reverseRegionItems.clear();
		reverseJointItems.clear();
		reverseTerrainItems.clear();
		
		typeDropButton.removeMouseListener(this);
		
		sourceList.removeSourceListSelectionListener(this);
		
		editorModel = null;
		
		actorCategory = null;
		regionCategory = null;
		terrainCategory = null;
		jointCategory = null;
		
		typeDropButton = null;
		sourceList = null;
		listModel = null;
	}
	
	@SuppressWarnings("serial")
	public class SearchBar extends PaintPanel
	{
		private JTextField field;
		
		/**
		 * The search field is a borderless, transparent text field inside a rounded white panel
		 * that draws the search icon.
		 */
		public SearchBar()
		{	
			field = new JTextField(5);
			
			field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			field.setBackground(Theme.TEXT_COLOR);
			field.setOpaque(false);
			field.setForeground(Color.black);
			
			field.getDocument().addDocumentListener(new DocumentListener()
			{
				public void changedUpdate(DocumentEvent e) {}
				// Insertions and removals both recompute the search; attribute-only changes are
				// ignored.
				public void insertUpdate(DocumentEvent e) { removeUpdate(e); }
				
				public void removeUpdate(DocumentEvent e)
				{
					// Spaces at either end are trimmed, so a search of only spaces counts as
					// empty.
					searchText = field.getText().trim();
					
					InventoryPane.this.refresh();					
					
					// Focus is asked back so typing continues while the list is rebuilt.
					field.requestFocus();
				}
			});
			
			// Paints a rounded background and the search icon itself, leaving the text field to
			// paint only its text.
			RoundedPanel roundedPanel = new RoundedPanel(0)
			{	
				ImageIcon icon = Loader.loadIcon("res/common/search-small.png");
				int padding = 1;
				
				@Override
				public void paintComponent(Graphics g)
				{
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					
					g.setColor(getBackground());
					// Inset by padding at top and bottom, e.g. at height 18 the rounded shape
					// spans y 1 to 17.
					g.fillRoundRect(0, padding, getSize().width, getSize().height - 2 * padding, 12, 12);
					// The icon sits 3 pixels in and is centered vertically.
					g.drawImage(icon.getImage(), 3, getSize().height / 2 - icon.getImage().getHeight(null) / 2, null);
				}
			};
			
			Dimension d = new Dimension(150, 18);
	        roundedPanel.setMinimumSize(d);
	        roundedPanel.setMaximumSize(d);
	        roundedPanel.setPreferredSize(d);
	        roundedPanel.setBackground(Color.WHITE);
	        roundedPanel.setLayout(new BorderLayout());
	        // The 15-pixel left inset keeps the text clear of the search icon.
	        roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 12));
	        roundedPanel.add(field, BorderLayout.CENTER);
	        
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			add(roundedPanel);
		}
		
		public JTextField getField()
		{
			return field;
		}
		
		public void dispose()
		{
			removeAll();
			field = null;
		}
	}

	/**
	 * Turns a click in the list into a canvas selection, switching the top bar to the matching
	 * tool group.
	 */
	@Override
	public void sourceListItemSelected(SourceListItem item)
	{	
		Designer d = editorModel.getCanvas();
		Selection s = null;
		
		// Selections already selected are skipped, as when matchSelection mirrors a canvas
		// selection back into the list; layer items match no branch and do nothing.
		if(reverseActorItems.containsKey(item) && !reverseActorItems.get(item).isSelected())
		{
			s = reverseActorItems.get(item);
			
			editorModel.getCanvas().getMainPage().flipToInspector();
			
			d.useSelect();
			d.getTopBar().switchToActorsAndTiles();
		}
		
		else if(reverseRegionItems.containsKey(item) && !reverseRegionItems.get(item).isSelected())
		{
			s = reverseRegionItems.get(item);
			
			editorModel.getCanvas().getMainPage().flipToInspector();
			
			d.useSelect();
			d.getTopBar().switchToRegions();			
		}
		
		else if(reverseJointItems.containsKey(item) && !reverseJointItems.get(item).isSelected())
		{
			s = reverseJointItems.get(item);
			
			editorModel.getCanvas().getMainPage().flipToInspector();
			
			d.useSelect();
			d.getTopBar().switchToJoints();
		}
		
		else if(reverseTerrainItems.containsKey(item) && !reverseTerrainItems.get(item).isSelected())
		{
			s = reverseTerrainItems.get(item);
			
			editorModel.getCanvas().getMainPage().flipToInspector();
			
			d.useSelect();
			d.getTopBar().switchToTerrainRegions();
		}
		
		if(s != null)
		{
			// Clears the current canvas selection first so only the chosen object stays selected.
			d.getSelectionController().deselect();
			d.getSelectionController().select(s);
			// Scrolls the canvas to the selection's bounds so the chosen object comes into view.
			editorModel.getCanvas().scrollRectToVisible(new Rectangle(s.getX(), s.getY(), s.getWidth(), s.getHeight()));
		}
	}
}
