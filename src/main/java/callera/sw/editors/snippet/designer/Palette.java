/*
 * Builds the block palette: each create method lays out one category as headers, labels, buttons
 * and template blocks on a panel with no layout manager, and grows the panel's preferred height as
 * it goes. Headers, labels and buttons are placed at once at nextY, but blocks are only queued in
 * toAdd, horiz and maxX. They get their positions when a strut calls finishGroup, which also hands
 * each block to the drag-and-drop adapter. Every template block is recorded in allBlocks, which
 * the lookup, highlight and search methods read. reset clears the panel, so a rebuild is reset
 * followed by create calls, as refreshCustom does. The hideExpressionBlocks setting drops blocks
 * that are neither actions nor wrappers, along with the headers and struts flagged for it, and the
 * panel also handles the variable edit and remove popups as their ActionListener.
 */
package callera.sw.editors.snippet.designer;

import com.jidesoft.swing.JidePopupMenu;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.SAction;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.vars.AddVariableDialog;
import callera.sw.editors.snippet.vars.EditVariableDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.PulsatingBorder;
import callera.sw.util.comp.RoundedLabel;
import callera.sw.util.debug.Debug;

/**
 * The palette used for the code editor. This works with the DnD adapter to provide blocks that can be dragged out
 * and placed on the canvas.
 */
@SuppressWarnings("serial")
public class Palette extends JPanel implements ActionListener
{	
	/**
	 * Shared by all palettes; every localized header and type name is read through it.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Set only by setScrollPane; highlight, getScrollArea and getScrollPane all rely on it being
	 * set first.
	 */
	private JScrollPane scroller;
	
	/**
	 * Left margin in pixels for every element that starts a new row, and the x base for the first
	 * same-line blocks in finishGroup.
	 */
	private int xOffset = 8;
	/**
	 * Top of the row most recently started in finishGroup; same-line blocks reuse it so they sit
	 * level with the block before them.
	 */
	private int prevY = 0;
	/**
	 * Next free y position. Headers, labels and buttons are placed at it immediately, while
	 * finishGroup advances it for each block that starts a row.
	 */
	private int nextY = 8;
	/**
	 * Height in pixels added by a full vertical strut.
	 */
	private int yGap = 20;
	/**
	 * Spacing added after each block width when maxX is computed.
	 */
	private int xGap = 10;
	/**
	 * Count of type headers placed in the current variables pass. Each variables create method
	 * resets it to 0, so only the first header of a pass comes without a strut before it.
	 */
	private int addedHeaders = 0;
	
	/**
	 * finishGroup asks this adapter to make each placed block draggable onto editArea.
	 */
	private DragAndDropAdapter parent;
	private EditArea editArea;
	
	private SAction add;
	/**
	 * refreshButtons enables or disables these by whether the snippet has variables, and skips
	 * either one while it is null.
	 */
	private SAction edit, remove;
	
	/**
	 * Template blocks keyed by definition tag, or by position index as text for favorites. It also
	 * holds blocks hidden by hideExpressionBlocks, because createAndAddElement registers a block
	 * before it decides whether to show it.
	 */
	private Map<String, Block> allBlocks;
	
	/**
	 * Blocks queued for the current group, in placement order. horiz and maxX are parallel lists
	 * holding one entry per queued block at the same index.
	 */
	private ArrayList<Block> toAdd = new ArrayList<Block>();
	/**
	 * True at an index when that block goes on the same row as the block before it.
	 */
	private ArrayList<Boolean> horiz = new ArrayList<Boolean>();
	/**
	 * Running maximum of block width plus xGap within the current group; startGroup sets it back
	 * to 0.
	 */
	private int currMaxX = 0;
	/**
	 * The value of currMaxX recorded right after each block is queued. finishGroup reads it to
	 * compute same-line x positions.
	 */
	private ArrayList<Integer> maxX = new ArrayList<Integer>();
	
	//To make things easier, hide all expression blocks by default.
	//Power users can turn this off.
	public boolean hideExpressionBlocks = true;
	
	/**
	 * Wires the palette to its edit area and drag-and-drop adapter. No elements are added here, so
	 * a create method has to run before anything shows.
	 */
	public Palette(EditArea editArea, DragAndDropAdapter parent)
	{
		// Expression blocks are hidden only when the stored preference is exactly the string true;
		// any other value shows them, overriding the field's default.
		hideExpressionBlocks = Session.instance().get("prefs.designmode.simplepalette").equals("true");

		this.parent = parent;
		this.editArea = editArea;

		// The preferred height starts at 1, and every header, label, button, block and strut adds
		// to it, so the enclosing scroll pane can size its view from it. The width is never raised
		// by the add methods.
		setPreferredSize(new Dimension(1, 1));
		setBackground(Theme.NEUTRAL_BG_COLOR);
		
		// With no layout manager, each child is positioned by moveElement through setBounds and
		// stays where it is put.
		this.setLayout(null);
		allBlocks = new HashMap<String, Block>();
	}
	
	/**
	 * Restores the spacing fields and group state to their initial values, removes every child
	 * component and starts a fresh tag map, so the next create calls lay out from the top again.
	 */
	public void reset()
	{
		xOffset = 8;
		prevY = 0;
		nextY = 8;
		yGap = 20;
		xGap = 10;
				
		//Reset finishGroup() garbage.
		currMaxX = 0;
		maxX.clear();
		toAdd.clear();
		horiz.clear();
		
		removeAll();
		revalidate();
		repaint();
		allBlocks = new HashMap<String, Block>();	
	}
	
	/**
	 * Closes every registered block and drops the references to the adapter, edit area and map.
	 * The palette must not be used afterwards, because any method that reads allBlocks or parent
	 * would then fail.
	 */
	public void close()
	{
		for(Block b : allBlocks.values())
		{
			b.close();
		}
		
		parent = null;
		editArea = null;
		allBlocks = null;
	}
	
	public EditArea getEditArea()
	{
		return editArea;
	}
	
	/**
	 * Returns the registered block for a tag, including a block hidden by hideExpressionBlocks, or
	 * null when the current layout has not created one.
	 */
	public Block getBlock(String tag)
	{
		return allBlocks.get(tag);
	}

	public int getNumberOfBlocks()
	{
		return allBlocks.size();
	}
	
	/**
	 * Matches by definition tag rather than by identity, so a block built elsewhere from the same
	 * definition also counts as contained.
	 */
	public boolean containsBlock(Block b)
	{
		for(Block block : allBlocks.values())
		{
			if(b.getDefinition().tag.equals(block.getDefinition().tag))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reverse lookup by equals over all keys, linear in the number of blocks, returning the empty
	 * string when the block is not registered. For a favorite the key it returns is its position
	 * index as text.
	 */
	public String getTag(Block b)
	{
		for(String key : allBlocks.keySet())
		{
			if(allBlocks.get(key).equals(b))
			{
				return key;
			}
		}
		
		return "";
	}
	
	/**
	 * Same tag comparison as containsBlock(Block), taking the tag directly; equals is called on
	 * the argument, so it must not be null.
	 */
	public boolean containsBlock(String tag)
	{
		for(Block block : allBlocks.values())
		{
			if(tag.equals(block.getDefinition().tag))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Pulses the first registered block whose tag matches and scrolls so that block's top edge is
	 * at the top of the viewport, keeping x at 0. setScrollPane must have been called first.
	 */
	public void highlight(Block b)
	{
		for(Block block : allBlocks.values())
		{
			if(b.getDefinition().tag.equals(block.getDefinition().tag))
			{
				PulsatingBorder.pulse(block);
				scroller.getViewport().setViewPosition(new Point(0, block.getY()));
				
				scroller.revalidate();
				scroller.repaint();
				
				// Only the first match is highlighted and scrolled to.
				return;
			}
		}
	}
	
	/*=======================================================================================
	
	VARIABLES
	
	=======================================================================================*/	
	
	public void createGetVariables(int modelID)
	{		
		// Builds the getter list for the variables of the snippet whose ID is modelID. An add
		// button comes first, then each data type's blocks under their own header, with types
		// ordered by localized name.
		createAndAddButton
		(new AbstractAction(lang.get("sb.var.add"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Adding a variable is delegated to the parent panel; this palette is not rebuilt
				// here.
				editArea.getParentPanel().addVar();
			}
		});
		
		addVerticalStrut();
				
		// Records, per type, whether its header has been placed in this pass, so each type gets at
		// most one header.
		HashMap<Definition.Type, Boolean> hasAdded = new HashMap<Definition.Type, Boolean>();
		
		// Reset so that the first type header of this pass is not preceded by an extra strut.
		addedHeaders = 0;
		for(Definition.Type type : Definition.Type.values())
		{
			hasAdded.put(type, false);
		}
		
		//Show types in a consistent order, sorted by display name
		Definition.Type[] types = Definition.Type.values();

		// Orders types by the localized name read from cat.variables.type plus the lowercased enum
		// text, so the order follows the current language pack. Arrays.sort on objects is stable,
		// so types whose names compare equal keep their enum order.
		Arrays.sort(types, new Comparator<Definition.Type>(){
			public int compare(Definition.Type a, Definition.Type b)
			{
				String  nameA = lang.get("cat.variables.type." + a.toString().toLowerCase());
				String  nameB = lang.get("cat.variables.type." + b.toString().toLowerCase());

				return nameA.compareToIgnoreCase(nameB);
			}
		});

		// Each call re-reads and re-sorts all getter definitions and then keeps only those that
		// return the given type.
		for(Definition.Type type : types)
		{
			addGetBlocksForType(hasAdded, type, modelID);
		}
		
		// The trailing strut flushes the last type's queued blocks into place.
		addVerticalStrut();
	}
	
	private void addGetBlocksForType(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type, int modelID)
	{
		//Sort Get Attribute Blocks
		Collection<Definition> definitions = Definitions.get().getVariableGetBlocks().values();
		// Insertion sort by guiTemplate, ignoring case: each definition goes before the first
		// entry it compares below, and otherwise at the end. Equal templates therefore keep their
		// iteration order. For templates b, A, c the list grows to b, then A b, then A b c.
		List<Definition> definitionsList = new ArrayList<Definition>(definitions.size());

		for(Iterator<Definition> it = definitions.iterator(); it.hasNext();)
		{
			Definition definition = it.next();
			boolean added = false;

			// The first definition seeds the list, because the loop below has nothing yet to
			// compare it with.
			if(definitionsList.size() == 0)
			{
				definitionsList.add(definition);
				continue;
			}

			for(int i = 0; i < definitionsList.size(); i++)
			{
				if(definition.guiTemplate.compareToIgnoreCase(definitionsList.get(i).guiTemplate) < 0)
				{
					definitionsList.add(i, definition);
					added = true;
					break;
				}
			}

			if(!added)
			{
				definitionsList.add(definition);
			}	
		}
		
		// Only definitions returning this type are used. The header is added just before the first
		// one that belongs to the model, so a type with no matching variables gets no header.
		for(Definition d : definitionsList)
		{
			if(d.returnType == type)
			{			
				if(!hasAdded.get(type) && checkAddAttributeBlock(d,modelID))
				{
					addBlockHeaderForType(hasAdded, type);
				}
				
				// addAttributeBlock repeats the model check, so definitions belonging to other
				// snippets are skipped without output.
				addAttributeBlock(d,modelID);
			}
		}
	}
	
	private void addSetBlocksForType(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type, int modelID, ArrayList<Definition> blocks)
	{
		//Sort Set Attribute Blocks
		Collections.sort(blocks, new Comparator<Definition>(){
			// Case-insensitive template order. Collections.sort is stable, so equal templates keep
			// the caller's order, and the caller's list itself is reordered in place.
			public int compare(Definition a, Definition b)
			{
				return a.guiTemplate.compareToIgnoreCase(b.guiTemplate);
			}
		});
				
		for(Definition d : blocks)
		{			
			// Set blocks arrive already grouped by type, so every entry here belongs to this type;
			// the header waits for the first entry owned by the model.
			if(!hasAdded.get(type) && checkAddAttributeBlock(d,modelID))
			{				
				addBlockHeaderForType(hasAdded, type);
			}
			
			addAttributeBlock(d,modelID);
		}
	}
	
	private void addGameGetBlocksForType(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type)
	{
		//Sort Get Attribute Blocks
		Collection<Definition> definitions = Definitions.get().getVariableGetGameBlocks().values();
		// Same insertion sort as addGetBlocksForType, run over the game-wide getter definitions.
		List<Definition> definitionsList = new ArrayList<Definition>(definitions.size());

		for(Iterator<Definition> it = definitions.iterator(); it.hasNext();)
		{
			Definition definition = it.next();
			boolean added = false;

			if(definitionsList.size() == 0)
			{
				definitionsList.add(definition);
				continue;
			}

			for(int i = 0; i < definitionsList.size(); i++)
			{
				if(definition.guiTemplate.compareToIgnoreCase(definitionsList.get(i).guiTemplate) < 0)
				{
					definitionsList.add(i, definition);
					added = true;
					break;
				}
			}

			if(!added)
			{
				definitionsList.add(definition);
			}	
		}
		
		for(Definition definition : definitionsList)
		{
			if(definition.returnType == type)
			{
				// Game-wide blocks have no model filter, so the header, worded as getters, comes
				// right before the first definition of the type.
				if(!hasAdded.get(type))
				{
					addBlockHeaderForType2(hasAdded, type, true);
				}
				
				addGameAttributeBlock(definition);
			}
		}
	}
	
	private void addGameSetBlocksForType(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type, ArrayList<Definition> blocks)
	{
		//Sort Set Attribute Blocks
		Collections.sort(blocks, new Comparator<Definition>(){
			public int compare(Definition a, Definition b)
			{
				return a.guiTemplate.compareToIgnoreCase(b.guiTemplate);
			}
		});
		
		for(Definition d : blocks)
		{
			// Headers here use the setters wording. hasAdded is a fresh map in each create call,
			// so one type can carry both a getters header and a setters header.
			if(!hasAdded.get(type))
			{				
				addBlockHeaderForType2(hasAdded, type, false);
			}
			
			addGameAttributeBlock(d);
		}
	}
	
	private void addGameAttributeBlock(Definition d)
	{
		// Game attribute blocks are always included, even when expression blocks are hidden.
		createAndAddElement(d, false, true);		
	}
	
	private void addBlockHeaderForType(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type)
	{
		// A strut before every header except the first in the pass does two things: it spaces the
		// sections and it flushes the previous type's queued blocks. The flush matters because the
		// header itself is placed immediately at nextY.
		if(addedHeaders > 0){addVerticalStrut();}
		addedHeaders++;
		
		String name = type.toString().toLowerCase();
		// The type name comes from the enum's text lowercased and prefixed with
		// cat.variables.type, as in the sort comparators, so the headers and the type order use
		// the same names.
		name = lang.get("cat.variables.type." + name);

		createAndAddHeader(name);
		
		hasAdded.put(type, true);		
	}
	
	private void addBlockHeaderForType2(HashMap<Definition.Type, Boolean> hasAdded, Definition.Type type, boolean isGetter)
	{
		if(addedHeaders > 0)
		{
			addVerticalStrut();		
		}
		addedHeaders++;
		
		String name = type.toString().toLowerCase();
		name = lang.get("cat.variables.type." + name);
		
		//Add 'Getters' , 'Setters'
		
		if(isGetter)
		{
			// The localized type name is passed as an argument to the getters or setters pattern,
			// so the language pack decides where it appears in the header.
			name = lang.get("header.getters",new String[]{name});
		}
		else
		{
			name = lang.get("header.setters",new String[]{name});
		}

		createAndAddHeader(name);
		hasAdded.put(type, true);
	}
	
	private void addAttributeBlock(Definition d, int modelID)
	{
		try
		{
			// The tag is split on dashes, with the third part read as the snippet ID and the
			// fourth as the variable ID. For example, parts x, y, 12 and 3 give snippet 12 and
			// variable 3. A tag with too few parts or non-numeric parts throws and lands in the
			// catch.
			int snippetID = Integer.parseInt(d.tag.split("-")[2]);
			int varID = Integer.parseInt(d.tag.split("-")[3]);

			BaseSnippet snip = G.getGame().getSnippetList().get(snippetID);
					
			// Only blocks of the snippet being edited are added; a missing snippet or a different
			// ID adds nothing.
			if(snip != null && snip.getID() == modelID)
			{
				// Passing alwaysInclude keeps variable blocks visible regardless of
				// hideExpressionBlocks.
				Block b = createAndAddElement(d, false, true);				
				// The tooltip is stored on the shared definition as well as on the block. If the
				// variable is missing, the exception comes after the block was already queued,
				// which leaves the block in the palette without a tooltip.
				d.tooltip = snip.getVariables().get(varID).getDisplayName();
				b.setToolTipText(d.tooltip);
			}
		}
		
		catch(Exception e)
		{
			// Failures are logged together with the tag and otherwise ignored, so one bad
			// definition does not stop the rest of the list.
			Debug.error("Warning: This behavior may not work properly because it could not load its custom attribute blocks.");
			Debug.error(d.tag);
		}
	}
	
	private boolean checkAddAttributeBlock(Definition d, int modelID)
	{
		try
		{
			// Same snippet lookup as addAttributeBlock but without the variable part, so a caller
			// can tell whether a header is needed before anything is added.
			int snippetID = Integer.parseInt(d.tag.split("-")[2]);
			BaseSnippet snip = G.getGame().getSnippetList().get(snippetID);
					
			if(snip != null && snip.getID() == modelID)
			{
				return true;
			}
			
		}
		
		catch(Exception e)
		{
			Debug.error("Warning: This behavior may not work properly because it could not load its custom attribute blocks.");
			Debug.error(d.tag);
			Debug.error(e);
		}
		
		// Both a non-matching snippet and a parse failure give false; only the failure is logged.
		return false;
	}
	
	public void createSetVariables(int modelID)
	{		
		// Same add button as the getter list, followed by set blocks grouped per type.
		createAndAddButton
		(new AbstractAction(lang.get("sb.var.add"))
		{
			public void actionPerformed(ActionEvent e)
			{
				editArea.getParentPanel().addVar();
			}
		});
		
		addVerticalStrut();
				
		HashMap<Definition.Type, Boolean> hasAdded = new HashMap<Definition.Type, Boolean>();
		// Set blocks are grouped by the type of their first field rather than by return type, so
		// each set definition must have at least one field.
		HashMap<Definition.Type, ArrayList<Definition>> blocks = new HashMap<Definition.Type, ArrayList<Definition>>();
		
		addedHeaders = 0;
		for(Definition.Type type : Definition.Type.values())
		{
			hasAdded.put(type, false);
			ArrayList<Definition> list = new ArrayList<Definition>();
			
			// The whole set-block map is scanned once per type, so the cost grows with the number
			// of types times the number of definitions.
			for(Definition def : Definitions.get().getVariableSetBlocks().values())
			{
				if(def.fields[0] == type)
				{
					list.add(def);
				}
			}
			
			blocks.put(type, list);
		}		
		
		//Show types in a consistent order, sorted by display name
		List<Definition.Type> types = new ArrayList<Definition.Type>(blocks.size());

		types.addAll(blocks.keySet());
		// The key set comes from a HashMap in no fixed order; sorting by localized name gives a
		// stable display order, as in createGetVariables.
		Collections.sort(types, new Comparator<Definition.Type>(){
			public int compare(Definition.Type a, Definition.Type b)
			{
				String  nameA = lang.get("cat.variables.type." + a.toString().toLowerCase());
				String  nameB = lang.get("cat.variables.type." + b.toString().toLowerCase());

				return nameA.compareToIgnoreCase(nameB);
			}
		});

		for(Definition.Type type : types)
		{
			// Types with no set blocks are skipped entirely and produce neither a header nor a
			// strut.
			if(blocks.get(type).size() > 0)
			{
				addSetBlocksForType(hasAdded, type, modelID, blocks.get(type));
			}
		}
		
		addVerticalStrut();
	}
	
	public void createGameGetterVariables()
	{		
		// Builds game-wide getter sections with no add button and no model filter.
		HashMap<Definition.Type, Boolean> hasAdded = new HashMap<Definition.Type, Boolean>();
		
		addedHeaders = 0;
		for(Definition.Type type : Definition.Type.values())
		{
			hasAdded.put(type, false);
		}
		
		Definition.Type[] types = Definition.Type.values();
	
		Arrays.sort(types, new Comparator<Definition.Type>(){
			public int compare(Definition.Type a, Definition.Type b)
			{
				String  nameA = lang.get("cat.variables.type." + a.toString().toLowerCase());
				String  nameB = lang.get("cat.variables.type." + b.toString().toLowerCase());

				return nameA.compareToIgnoreCase(nameB);
			}
		});

		for(Definition.Type type : types)
		{
			addGameGetBlocksForType(hasAdded, type);
		}
		
		addVerticalStrut();
	}
	
	public void createGameSetterVariables()
	{				
		// Mirrors createSetVariables for game-wide set blocks, without the add button or the model
		// check.
		HashMap<Definition.Type, Boolean> hasAdded = new HashMap<Definition.Type, Boolean>();
		HashMap<Definition.Type, ArrayList<Definition>> blocks = new HashMap<Definition.Type, ArrayList<Definition>>();
		
		addedHeaders = 0;
		for(Definition.Type type : Definition.Type.values())
		{
			hasAdded.put(type, false);
			ArrayList<Definition> list = new ArrayList<Definition>();
			
			for(Definition def : Definitions.get().getVariableSetGameBlocks().values())
			{
				if(def.fields[0] == type)
				{
					list.add(def);
				}
			}
			
			blocks.put(type, list);
		}	
		
		//Show types in a consistent order, sorted by display name
		List<Definition.Type> types = new ArrayList<Definition.Type>(blocks.size());

		types.addAll(blocks.keySet());
		Collections.sort(types, new Comparator<Definition.Type>(){
			public int compare(Definition.Type a, Definition.Type b)
			{
				String  nameA = lang.get("cat.variables.type." + a.toString().toLowerCase());
				String  nameB = lang.get("cat.variables.type." + b.toString().toLowerCase());

				return nameA.compareToIgnoreCase(nameB);
			}
		});

		for(Definition.Type type : types)
		{
			if(blocks.get(type).size() > 0)
			{
				addGameSetBlocksForType(hasAdded, type, blocks.get(type));
			}
		}
		
		addVerticalStrut();
	}
	
	public void createGameVariables()
	{	
		// The new-attribute button adds an attribute through the attributes page and refreshes the
		// parent panel's game attributes. It then rebuilds this palette from scratch with reset
		// followed by a call back into this method.
		createAndAddButton(new AbstractAction(lang.get("att.new"))
		{
			public void actionPerformed(ActionEvent e)
			{
				SW.get().getApp().getGameCenter().getAttributesPage().addAddon();
				editArea.getParentPanel().resetGameAttributes();
				// reset has to come before the rebuild; otherwise the new sections would be
				// appended below the old ones at the current nextY.
				reset();
				createGameVariables();
				Palette.this.revalidate();
				Palette.this.repaint();
			}
		});
		
		// A 1-pixel strut keeps the two buttons close together.
		addShortVerticalStrut();
		
		createAndAddButton(new AbstractAction(lang.get("att.show"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Selects the attributes entry in the library's source list before the view is
				// shown, so the view opens on that entry.
				SW.get().getApp().getGameCenter().getLibrary().getSourceList().setSelectedItem(SW.get().getApp().getGameCenter().getLibrary().getAttributeItem());
				SW.get().getApp().showGameCenter();
			}
		});
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("att.getset"));		
			
		Definition def = Definitions.fetch("get-game-att");
		// The generic getter is always included, while the setter after it is subject to
		// hideExpressionBlocks like any other block.
		createAndAddElement(def, false, true);
		
		def = Definitions.fetch("set-game-att");
		createAndAddElement(def);
		
		addVerticalStrut();		
		
		// The getter and setter sections follow. Each one restarts the header count, and the strut
		// above has already flushed the generic blocks.
		createGameGetterVariables();
		
		createGameSetterVariables();
	}
	
	public void createOtherVariables()
	{	
		// Opening with a strut also flushes any blocks queued by an earlier create call before
		// this header is placed.
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.variables.other.oper"));
		
		createAndAddElement(Definitions.fetch("value"));
		createAndAddElement(Definitions.fetch("clear"));
		
		addVerticalStrut();	
	}
	
	public void createLists()
	{	
		createAndAddButton
		(new AbstractAction(lang.get("sb.var.addlist"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Same variable-add flow as the other variable buttons, passing list to the parent
				// panel.
				editArea.getParentPanel().addVar("list");
			}
		});
		
		addVerticalStrut();		
		
		createAndAddHeader(lang.get("cat.variables.lists.add"));
		
		createAndAddElement(Definitions.fetch("add-list"));
		createAndAddElement(Definitions.fetch("insert-list"));
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.variables.lists.remove"));

		createAndAddElement(Definitions.fetch("remove-item"));
		createAndAddElement(Definitions.fetch("remove-index"));

		createAndAddElement(Definitions.fetch("clear-list"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.variables.lists.replace"));

		createAndAddElement(Definitions.fetch("replace-list"));
		
		addVerticalStrut();
		
		// When expression blocks are hidden, this flagged header and the flagged strut after the
		// group are dropped. The blocks in between that are neither actions nor wrappers are
		// dropped as well, so the whole group can disappear.
		createAndAddHeader(lang.get("cat.variables.lists.get"), true);	

		createAndAddElement(Definitions.fetch("get-item"));
		createAndAddElement(Definitions.fetch("get-item-number"));
		createAndAddElement(Definitions.fetch("get-item-text"));
		
		createAndAddElement(Definitions.fetch("contains-item"));
		createAndAddElement(Definitions.fetch("length-list"));
		
		createAndAddElement(Definitions.fetch("is-empty"));
		
		// When this strut is skipped, blocks still queued stay in the current group until the next
		// full strut places them.
		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.variables.lists.create"), true);
		
		createAndAddElement(Definitions.fetch("create-list"));
		createAndAddElement(Definitions.fetch("copy-list"));
		
		addVerticalStrut(true);	
		createAndAddHeader(lang.get("cat.variables.lists.loop"));
		
		createAndAddElement(Definitions.fetch("for-each"));
		
		addVerticalStrut();	
	}
	
	public void createCustom()
	{
		// Creates one section per snippet that defines custom blocks, headed by the snippet name;
		// snippets with none are skipped. Sections follow the snippet list's own iteration order.
		for(BaseSnippet snip : G.getGame().getSnippetList().values())
		{
			if(snip.getCustomBlocks().size() == 0)
			{
				continue;
			}
			
			createAndAddHeader(snip.getName());

			for(Object o : snip.getCustomBlocks().values())
			{
				// Custom blocks are always included, even when expression blocks are hidden. Each
				// entry is cast to CustomBlock, so the map may only hold that type.
				createAndAddElement(((CustomBlock) o).getSpec(), false, true);
			}
			
			addVerticalStrut();
		}
	}
	
	public void refreshCustom()
	{
		// Rebuilds only the custom section: reset clears everything else, and createCustom lays
		// the custom blocks out again from the top.
		reset();
		createCustom();
		revalidate();
		repaint();
	}
	
	/*=======================================================================================
	
	NUMBERS
	
	=======================================================================================*/	
	
	public void createMath()
	{
		// When expression blocks are hidden, flagged headers and flagged struts like these are
		// skipped, and filtered blocks are registered but not shown. A category built mostly from
		// flagged calls can therefore shrink to its action and wrapper blocks.
		createAndAddHeader(lang.get("cat.numbers.arith.arith"), true);
		
		createAndAddElement(Definitions.fetch("plus"));
		// minus shares the row of plus; its x position comes from maxX in finishGroup.
		createAndAddElement(Definitions.fetch("minus"), true);
		
		// The 1-pixel strut closes the plus and minus row, so times and div start a new pair just
		// below it.
		addShortVerticalStrut();
		
		createAndAddElement(Definitions.fetch("times"));
		createAndAddElement(Definitions.fetch("div"), true);
		
		addVerticalStrut(true);
		
		createAndAddElement(Definitions.fetch("neg"));
		createAndAddElement(Definitions.fetch("mod"));	
		
		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.numbers.arith.rand"), true);
		
		createAndAddElement(Definitions.fetch("randint"));
		createAndAddElement(Definitions.fetch("random"));
		
		addVerticalStrut(true);	
		// This header is not flagged, so it stays even when expression blocks are hidden; the
		// flagged strut before it may not have flushed the random group.
		createAndAddHeader(lang.get("cat.numbers.arith.incr"));

		createAndAddElement(Definitions.fetch("incdec"));

		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.numbers.arith.oper"), true);

		createAndAddElement(Definitions.fetch("abs"));
		createAndAddElement(Definitions.fetch("minmax"));
		
		createAndAddElement(Definitions.fetch("roundnew"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.numbers.arith.conv"), true);

		createAndAddElement(Definitions.fetch("as-number"));
		
		addVerticalStrut(true);	
	}
	
	public void createTrig()
	{
		// Every header and strut in this category is flagged, so when expression blocks are hidden
		// only action and wrapper blocks remain, without headings or gaps.
		createAndAddHeader(lang.get("cat.numbers.trig.conv"), true);

		createAndAddElement(Definitions.fetch("to-degreesradians"));
		
		addVerticalStrut(true);	
		createAndAddHeader(lang.get("cat.numbers.trig.cons"), true);
		
		createAndAddElement(Definitions.fetch("pi"));
		createAndAddElement(Definitions.fetch("e"));
		
		addVerticalStrut(true);	
		createAndAddHeader(lang.get("cat.numbers.trig.func"), true);
		
		createAndAddElement(Definitions.fetch("trig-master"));
		createAndAddElement(Definitions.fetch("atan2"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.numbers.expt.expt"), true);
		
		createAndAddElement(Definitions.fetch("sqrt"));
		createAndAddElement(Definitions.fetch("pow"));
		createAndAddElement(Definitions.fetch("lnexp"));
		
		addVerticalStrut(true);	
	}
	
	/*=======================================================================================
	
	CONTROLS
	
	=======================================================================================*/	
	
	public void createKeyAndMouseControls()
	{
		createAndAddButton
		(new AbstractAction(lang.get("sb.var.viewcontrols"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Selects the controls entry in the library view and then shows it.
				SW.get().getApp().getGameCenter().getLibrary().getSourceList().setSelectedItem(SW.get().getApp().getGameCenter().getLibrary().getControlsItem());
				SW.get().getApp().showGameCenter();
			}
		});
		
		addVerticalStrut();		
		
		createAndAddHeader(lang.get("cat.controls.key"), true);
		
		createAndAddElement(Definitions.fetch("keystate"));
		createAndAddElement(Definitions.fetch("is-special-down"));
				
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.controls.mouse"));
		
		createAndAddElement(Definitions.fetch("mousestate"));
		createAndAddElement(Definitions.fetch("mousexy"));
		createAndAddElement(Definitions.fetch("amousestate"));

		addVerticalStrut(true);	
		
		createAndAddElement(Definitions.fetch("mousedisp"));
		
		addVerticalStrut(true);	
			
		// A literal header string rather than one taken from the language pack.
		createAndAddHeader("Advanced");			
			
		createAndAddElement(Definitions.fetch("simulate-key"));
		
		addVerticalStrut();
	}
	
	public void createMobileControls()
	{
		// The header is flagged but the configure button after it is not, so with expression
		// blocks hidden the button shows without its heading.
		createAndAddHeader(lang.get("cat.controls.mobile.accel"), true);
			
		createAndAddButton
		(new AbstractAction("Configure Accelerometer")
		{
			public void actionPerformed(ActionEvent e)
			{				
				// The mobile entry is selected and the view shown before the mobile page is
				// switched to touch.
				SW.get().getApp().getGameCenter().getLibrary().getSourceList().setSelectedItem(SW.get().getApp().getGameCenter().getLibrary().getMobileItem());
				SW.get().getApp().showGameCenter();
						
				SW.get().getApp().getGameCenter().getMobilePage().switchToTouch();
			}
		});		
		
		addVerticalStrut();		
		
		createAndAddElement(Definitions.fetch("accelerometer"));
		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.controls.mobile.touch"));
			
		createAndAddElement(Definitions.fetch("began-dragged-released-touch"));
		createAndAddElement(Definitions.fetch("touch-drag-release-actor"));
		addVerticalStrut(true);
		
		createAndAddElement(Definitions.fetch("touch-drag-release"));
		createAndAddElement(Definitions.fetch("drag-actor"));
		
		addVerticalStrut();
		
		createAndAddHeader("Swiping");
			
		createAndAddElement(Definitions.fetch("swipe-show-hide"));
		createAndAddElement(Definitions.fetch("swipe-detect"));
		
		addVerticalStrut();
		
		createAndAddHeader("Vibrate");
			
		createAndAddElement(Definitions.fetch("vibrate"));
	
		addVerticalStrut();
	}
	
	public void createMobileControls2()
	{
		// Literal, non-localized header; the configure button uses the same navigation as the one
		// in createMobileControls.
		createAndAddHeader("Virtual Joystick");
			
		createAndAddButton
		(new AbstractAction("Configure Joystick")
		{
			public void actionPerformed(ActionEvent e)
			{				
				SW.get().getApp().getGameCenter().getLibrary().getSourceList().setSelectedItem(SW.get().getApp().getGameCenter().getLibrary().getMobileItem());
				SW.get().getApp().showGameCenter();
						
				SW.get().getApp().getGameCenter().getMobilePage().switchToTouch();
			}
		});		
		
		addVerticalStrut();		
		
		createAndAddElement(Definitions.fetch("joystick-show-hide"));	
		createAndAddElement(Definitions.fetch("joystick-set-xy"));
		
		addVerticalStrut();	
		
		createAndAddElement(Definitions.fetch("joystick-direction"));
		createAndAddElement(Definitions.fetch("joystick-magnitude"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.controls.mobile.multi"));
		
		createAndAddElement(Definitions.fetch("num-touches"));
		
		createAndAddElement(Definitions.fetch("for-each-touch-drag-release"));

		addVerticalStrut();		
	}
	
	/*=======================================================================================
	
	SCENE
	
	=======================================================================================*/	
	
	public void createScene()
	{
		// Creation blocks appear under a header that is always shown, followed by an actor lookup
		// group whose header is flagged. The closing strut is not flagged, so it always flushes
		// that group.
		createAndAddHeader(lang.get("cat.scene.objs.create"));
				
		createAndAddElement(Definitions.fetch("create-actor3"));
		createAndAddElement(Definitions.fetch("create-recycled-actor"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.objs.get"), true);
		
		createAndAddElement(Definitions.fetch("actor"));
		createAndAddElement(Definitions.fetch("actors-on-screen"));
		
		createAndAddElement(Definitions.fetch("actors-in-region"));
		createAndAddElement(Definitions.fetch("actors-of-type3"));
		createAndAddElement(Definitions.fetch("actors-in-group"));
		
		addVerticalStrut();
	}
	
	public void createSceneRegions()
	{
		// Lookup group with a flagged header, followed by region action sections whose headers are
		// always shown.
		createAndAddHeader(lang.get("cat.scene.region.get"), true);
		
		createAndAddElement(Definitions.fetch("region"));
		createAndAddElement(Definitions.fetch("is-in-region"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.region.create"));
		
		createAndAddElement(Definitions.fetch("create-region"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.scene.region.delete"));

		createAndAddElement(Definitions.fetch("delete-region"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.scene.region.move"));

		createAndAddElement(Definitions.fetch("move-region"));
		createAndAddElement(Definitions.fetch("follow-region"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.scene.region.resize"));
		
		createAndAddElement(Definitions.fetch("reset-region"));
		createAndAddElement(Definitions.fetch("resize-region1"));
		createAndAddElement(Definitions.fetch("resize-region2"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.scene.region.props"), true);

		createAndAddElement(Definitions.fetch("get-region-pos"));
		createAndAddElement(Definitions.fetch("get-region-size"));
		
		// The final strut is flagged; when it is skipped, the property blocks wait in the open
		// group for the next full strut.
		addVerticalStrut(true);	
	}
	
	public void createSceneProps()
	{
		// Each section's header is flagged except the gravity one, so when expression blocks are
		// hidden only the gravity section keeps its heading.
		createAndAddHeader(lang.get("cat.scene.props.gravity"));
				
		createAndAddElement(Definitions.fetch("grav-xy"));
		createAndAddElement(Definitions.fetch("setgrav"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.props.ssize"), true);
		
		createAndAddElement(Definitions.fetch("scene-wh"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.scene.props.tsize"), true);
		
		createAndAddElement(Definitions.fetch("tile-wh"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.scene.props.props"), true);

		createAndAddElement(Definitions.fetch("scenename"));
		createAndAddElement(Definitions.fetch("scenebyname"));
		
		addVerticalStrut(true);	
	}
	
	public void createSceneSwitch()
	{
		createAndAddHeader(lang.get("cat.scene.switch.trans"));
				
		createAndAddElement(Definitions.fetch("scene-change-new"));
		createAndAddElement(Definitions.fetch("scene-reload-new"));
		
		addVerticalStrut();
		
		// The second pair of transition blocks follows a full strut instead of a new header.
		createAndAddElement(Definitions.fetch("scene-change-through"));

		createAndAddElement(Definitions.fetch("scene-reload-through"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.switch.ptrans"));
				
		createAndAddElement(Definitions.fetch("create-actor3-next"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.switch.other"), true);

		createAndAddElement(Definitions.fetch("is-transitioning"));
		
		addVerticalStrut(true);	
		
		// Literal header string.
		createAndAddHeader("Pausing");
		
		createAndAddElement(Definitions.fetch("pause-unpause"));
		createAndAddElement(Definitions.fetch("is-paused"));
		
		addVerticalStrut();
	}
	
	public void createSceneView()
	{		
		createAndAddHeader(lang.get("cat.scene.view.screen"), true);

		createAndAddElement(Definitions.fetch("screen-xy"));

		// screen-wh is placed on the same row as screen-xy.
		createAndAddElement(Definitions.fetch("screen-wh"), true);
		
		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.scene.view.camera"));
				
		createAndAddElement(Definitions.fetch("camera-move"));
		createAndAddElement(Definitions.fetch("camera-follow"));		
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.view.effects"));
				
		createAndAddElement(Definitions.fetch("shake-start"));
		createAndAddElement(Definitions.fetch("shake-stop"));		
		
		createAndAddElement(Definitions.fetch("toggle-fullscreen"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.view.layers"));
				
		createAndAddElement(Definitions.fetch("showhide-layer"));	
		createAndAddElement(Definitions.fetch("fadeTo-layer"));	
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.scene.view.offscreen"));
				
		createAndAddElement(Definitions.fetch("offscreen"));
		
		addVerticalStrut();

	}
	
	/*=======================================================================================
	
	GAME
	
	=======================================================================================*/	
	
	public void createGameSave()
	{
		createAndAddButton
		(new AbstractAction("How to Save and Load a Game")
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Opens a help page whose address is the session's base URL plus a fixed path.
				SW.get().getApp().showWebpage(Session.instance().getBaseUrl() + "/view/saving-and-loading-games/");
			}
		});
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.game.save.actions"));

		createAndAddElement(Definitions.fetch("save-game"));
		createAndAddElement(Definitions.fetch("load-game"));
		
		addVerticalStrut();
	}
	
	public void createGameFlashAPI()
	{		
		// Three sections of service blocks with literal, non-localized headers; the guide button
		// sits under the first header.
		createAndAddHeader("Kongregate");
		
		createAndAddButton
		(new AbstractAction("How to use the Kongregate API")
		{
			public void actionPerformed(ActionEvent e)
			{				
				SW.get().getApp().showWebpage(Session.instance().getBaseUrl() + "/help/view/kongregate-mochi-newgrounds/");
			}
		});
		
		addVerticalStrut();
		
		createAndAddElement(Definitions.fetch("kong-init"));
		
		createAndAddElement(Definitions.fetch("kong-submit"));
		createAndAddElement(Definitions.fetch("kong-guest"));	
		
		createAndAddElement(Definitions.fetch("kong-name"));
		createAndAddElement(Definitions.fetch("kong-userid"));
		
		addVerticalStrut();

		createAndAddHeader("Mochi");
		
		createAndAddElement(Definitions.fetch("mochi-ad-show"));
		
		createAndAddElement(Definitions.fetch("mochi-score-submit"));
		createAndAddElement(Definitions.fetch("mochi-score-show"));
		
		addVerticalStrut();
		
		createAndAddHeader("Newgrounds");
		
		createAndAddElement(Definitions.fetch("newgrounds-ad-show"));
		
		createAndAddElement(Definitions.fetch("newgrounds-score-submit"));
		createAndAddElement(Definitions.fetch("newgrounds-score-show"));
		
		createAndAddElement(Definitions.fetch("newgrounds-medal-achieved"));
		createAndAddElement(Definitions.fetch("newgrounds-medal-move"));
		
		addVerticalStrut();
	}
	
	public void createGameCenter()
	{		
		createAndAddButton
		(new AbstractAction("Game Center Guide")
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Same help-page pattern as createGameSave: the session base URL plus a fixed
				// path.
				SW.get().getApp().showWebpage(Session.instance().getBaseUrl() + "/help/viewArticle/96/");
			}
		});
		
		addVerticalStrut();
		
		createAndAddHeader("Game Center");
		
		createAndAddElement(Definitions.fetch("gamecenter-init"));
		createAndAddElement(Definitions.fetch("gamecenter-enabled"));
		
		addVerticalStrut();
		
		createAndAddHeader("Game Center: Leaderboards");
		
		createAndAddElement(Definitions.fetch("gamecenter-board-submit"));

		createAndAddElement(Definitions.fetch("gamecenter-board-show"));
		
		addVerticalStrut();
		
		createAndAddHeader("Game Center: Achievements");
		
		createAndAddElement(Definitions.fetch("gamecenter-achievement-submit"));

		createAndAddElement(Definitions.fetch("gamecenter-achievement-show"));
		createAndAddElement(Definitions.fetch("gamecenter-achievement-reset"));
				
		addVerticalStrut();
		
		// Flagged header and strut around a single block.
		createAndAddHeader("Game Center: Player", true);	
				
		createAndAddElement(Definitions.fetch("gamecenter-id-name"));	
						
		addVerticalStrut(true);
		
		createAndAddHeader("iAds");
		
		createAndAddElement(Definitions.fetch("iad-show-hide"));	
		createAndAddElement(Definitions.fetch("iad-height"));
		
		addVerticalStrut();
		
		createAndAddHeader("In-App Purchases");
		
		// These three purchase blocks are always included, while the buy block between them is
		// subject to hideExpressionBlocks.
		createAndAddElement(Definitions.fetch("iap-loaded"), false, true);	
		createAndAddElement(Definitions.fetch("iap-buy"));
		
		createAndAddElement(Definitions.fetch("iap-purchased"), false, true);
		createAndAddElement(Definitions.fetch("iap-title-desc-price"), false, true);
		
		addVerticalStrut();
		
		createAndAddHeader("Other");
		
		createAndAddElement(Definitions.fetch("ios-badge-number"));	
		
		addVerticalStrut();
	}
	
	public void createGameWeb()
	{		
		createAndAddHeader(lang.get("cat.game.web.browser"));
		
		createAndAddElement(Definitions.fetch("show-browser"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.game.web.http"));
		
		createAndAddElement(Definitions.fetch("visit-site"));
		createAndAddElement(Definitions.fetch("visit-site-post"));
				
		addVerticalStrut();
		
		// Flagged literal header; its block is filtered like any other.
		createAndAddHeader("Current Player", true);	
			
		createAndAddElement(Definitions.fetch("curr-player-name"));
		
		addVerticalStrut(true);
	}

	/*=======================================================================================
	
	FLOW
	
	=======================================================================================*/	
	
	public void createFlowCond()
	{
		createAndAddHeader(lang.get("cat.flow.cond.cond"));
		createAndAddElement(Definitions.fetch("if"));
		// else and else-if are placed on the row of if; finishGroup derives their x positions from
		// maxX.
		createAndAddElement(Definitions.fetch("else"), true);
		createAndAddElement(Definitions.fetch("else-if"), true);
		
		addVerticalStrut(true);

		// The boolean group spans two rows separated by a flagged strut; with expression blocks
		// hidden, both rows collapse into one group with no gap.
		createAndAddHeader(lang.get("cat.flow.cond.bool"), true);
		
		createAndAddElement(Definitions.fetch("and"));
		createAndAddElement(Definitions.fetch("or"), true);
		createAndAddElement(Definitions.fetch("not"), true);

		addVerticalStrut(true);	
		
		createAndAddElement(Definitions.fetch("true"));
		createAndAddElement(Definitions.fetch("false"), true);
		createAndAddElement(Definitions.fetch("as-boolean"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.flow.cond.equ"), true);
		
		createAndAddElement(Definitions.fetch("eq"));
		createAndAddElement(Definitions.fetch("noteq"), true);
		
		addVerticalStrut();
		
		createAndAddElement(Definitions.fetch("less"));
		createAndAddElement(Definitions.fetch("lesseq"), true);
				
		// 1-pixel struts separate the comparison pairs into rows without visible gaps.
		addShortVerticalStrut();
						
		createAndAddElement(Definitions.fetch("more"));
		createAndAddElement(Definitions.fetch("moreeq"), true);
		
		// The category ends with a 1-pixel strut, which still flushes the last comparison row.
		addShortVerticalStrut();
	}
	
	public void createFlowLoop()
	{
		// Three sections whose headers are always shown, each closed by a full strut.
		createAndAddHeader(lang.get("cat.flow.loop.def"));
		createAndAddElement(Definitions.fetch("repeat"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.loop.indef"));
		createAndAddElement(Definitions.fetch("while"));
		createAndAddElement(Definitions.fetch("repeatu"));	
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.loop.stop"));

		createAndAddElement(Definitions.fetch("break"));
		createAndAddElement(Definitions.fetch("continue"));
		createAndAddElement(Definitions.fetch("stop"));
		
		addVerticalStrut();
	}
	
	public void createFlowTime()
	{
		// Two timing sections, each flushed by its own strut.
		createAndAddHeader(lang.get("cat.flow.time.delayed"));
		
		createAndAddElement(Definitions.fetch("dolater"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.time.periodic"));
		
		createAndAddElement(Definitions.fetch("periodic"));
		createAndAddElement(Definitions.fetch("cancel"));
		
		addVerticalStrut();
	}
	
	/*=======================================================================================
	
	ACTORS
	
	=======================================================================================*/	
	
	public void createActorsPos()
	{
		createAndAddHeader(lang.get("cat.actor.pos.pos"));
		
		createAndAddElement(Definitions.fetch("get-xy"));
		createAndAddElement(Definitions.fetch("set-xy"));
		
		addVerticalStrut();
			
		// A full strut without a header separates isonscreen from the position pair.
		createAndAddElement(Definitions.fetch("isonscreen"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.actor.pos.dir"));
				
		createAndAddElement(Definitions.fetch("getdir"));
		createAndAddElement(Definitions.fetch("setangle"));
		createAndAddElement(Definitions.fetch("rotate"));
		createAndAddElement(Definitions.fetch("rotate2"));
		
		addVerticalStrut();
	}
	
	public void createActorsMove()
	{
		// Literal header string.
		createAndAddHeader("Speed");
		
		createAndAddElement(Definitions.fetch("get-dxy"));
		createAndAddElement(Definitions.fetch("set-dxy"));
		createAndAddElement(Definitions.fetch("setvel"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.actor.move.force"));
				
		createAndAddElement(Definitions.fetch("push-shove"));
		createAndAddElement(Definitions.fetch("push-shove2"));
		createAndAddElement(Definitions.fetch("twist"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.actor.move.turnspd"));
				
		createAndAddElement(Definitions.fetch("getangvel"));
		createAndAddElement(Definitions.fetch("setav"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.actor.move.phys"));

		createAndAddElement(Definitions.fetch("toggle-grav"));
		createAndAddElement(Definitions.fetch("toggle-rot"));	
		
		addVerticalStrut();
		
		// The last block gets a full strut of its own instead of a header.
		createAndAddElement(Definitions.fetch("set-fric-bounce"));	
		
		addVerticalStrut();
	}
	
	public void createActorsProps()
	{
		createAndAddHeader(lang.get("cat.actor.props.die"));
		
		createAndAddElement(Definitions.fetch("die"));
		// isalive shares the row of die.
		createAndAddElement(Definitions.fetch("isalive"), true);
		createAndAddElement(Definitions.fetch("kill-leave-screen"));
		createAndAddElement(Definitions.fetch("recycle"));

		addVerticalStrut();		
		
		createAndAddHeader(lang.get("cat.actor.props.size"), true);
				
		createAndAddElement(Definitions.fetch("get-wh"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.actor.props.type"), true);
		
		createAndAddElement(Definitions.fetch("getatype"));
		createAndAddElement(Definitions.fetch("getgroup"), true);
		
		createAndAddElement(Definitions.fetch("pick-type"));
		createAndAddElement(Definitions.fetch("pick-group"));

		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.actor.props.misc"));
				
		createAndAddElement(Definitions.fetch("ignore-screen-tolerance"));
		createAndAddElement(Definitions.fetch("bullet-mode"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.props.props"));
				
		createAndAddElement(Definitions.fetch("actor-set-prop"));
		createAndAddElement(Definitions.fetch("actor-get-prop"));
		// as-boolean, as-number and tostring also appear in other categories. Each
		// createAndAddElement call replaces the allBlocks entry for the same tag, but reset starts
		// a new map for each layout.
		createAndAddElement(Definitions.fetch("as-boolean"));
		createAndAddElement(Definitions.fetch("as-number"));
		createAndAddElement(Definitions.fetch("tostring"));
		
		addVerticalStrut();	
	}
	
	public void createActorsDraw()
	{
		createAndAddHeader(lang.get("cat.actor.draw.anim"));
		
		createAndAddElement(Definitions.fetch("getanim"));
		createAndAddElement(Definitions.fetch("setanim"));
		createAndAddElement(Definitions.fetch("string-to-anim"));
		createAndAddElement(Definitions.fetch("is-anim"));
		
		// This flagged strut sits inside an unflagged section: with expression blocks hidden, the
		// animation blocks and the frame blocks stay in one group until the next full strut.
		addVerticalStrut(true);
		
		createAndAddElement(Definitions.fetch("set-frame"));
		
		createAndAddElement(Definitions.fetch("get-frame"));
		createAndAddElement(Definitions.fetch("get-num-frames"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.draw.layer"));
		
		createAndAddElement(Definitions.fetch("getlayer"));
		createAndAddElement(Definitions.fetch("setlayer"));
		createAndAddElement(Definitions.fetch("backforward"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.draw.draw"));
		
		createAndAddElement(Definitions.fetch("toggle-image"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.draw.anchor"));
		
		createAndAddElement(Definitions.fetch("anchor-screen"));
		createAndAddElement(Definitions.fetch("unanchor-screen"));

		addVerticalStrut();	
	}
	
	public void createActorsTween()
	{
		// Four sections, each with one or two tween blocks and an unflagged strut.
		createAndAddHeader(lang.get("cat.actor.tween.slide"));
		
		createAndAddElement(Definitions.fetch("moveToBy"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.tween.spin"));
		
		createAndAddElement(Definitions.fetch("spinToBy"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.tween.fade"));
		
		createAndAddElement(Definitions.fetch("fadeInOut"));
		createAndAddElement(Definitions.fetch("fadeTo"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.actor.tween.scale"));
		
		createAndAddElement(Definitions.fetch("scaleTo"));
		
		addVerticalStrut();	
	}
	
	/*=======================================================================================
	
	TEXT / COMMENTS
	
	=======================================================================================*/	
	
	public void createText()
	{
		// The headers here are flagged but the struts are not, so with expression blocks hidden
		// the gaps remain even when a group's blocks are filtered out.
		createAndAddHeader(lang.get("cat.text.conv"), true);	
	
		createAndAddElement(Definitions.fetch("tostring"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.text.oper"), true);	
		
		createAndAddElement(Definitions.fetch("str-length"));
		createAndAddElement(Definitions.fetch("str-combine"));
		createAndAddElement(Definitions.fetch("str-trim"));

		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.text.comp"), true);
		
		createAndAddElement(Definitions.fetch("eq"));
		createAndAddElement(Definitions.fetch("str-empty"));
		createAndAddElement(Definitions.fetch("str-beforeafter"));

		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.text.find"), true);
		
		createAndAddElement(Definitions.fetch("str-char-at"));
		createAndAddElement(Definitions.fetch("str-indexof"));
		
		addVerticalStrut();	

		createAndAddElement(Definitions.fetch("str-replace"));
		createAndAddElement(Definitions.fetch("str-substring"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.text.case"), true);
				
		createAndAddElement(Definitions.fetch("str-toupperlower"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.text.split"), true);
		
		createAndAddElement(Definitions.fetch("str-split-space"));
		createAndAddElement(Definitions.fetch("str-split"));		
		
		addVerticalStrut();	
	}
	
	/*=======================================================================================
	
	SOUNDS
	
	=======================================================================================*/		
	
	public void createSounds()
	{
		createAndAddHeader(lang.get("cat.sound.playback"));
		
		createAndAddElement(Definitions.fetch("play-sound4"));
		createAndAddElement(Definitions.fetch("stop-sounds"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.sound.volume"));

		createAndAddElement(Definitions.fetch("set-volume"));
		createAndAddElement(Definitions.fetch("fade-sounds"));
		
		addVerticalStrut();	
		
		// Literal header string; the channel blocks span two rows split by a full strut.
		createAndAddHeader("Channel-Specific");
		
		createAndAddElement(Definitions.fetch("play-sound-channel"));
		createAndAddElement(Definitions.fetch("control-sound-channel"));
				
		addVerticalStrut();	
		
		createAndAddElement(Definitions.fetch("set-volume-channel"));
		createAndAddElement(Definitions.fetch("fade-sound-channel"));
		
		addVerticalStrut();	
	}
	
	/*=======================================================================================
	
	DEBUG
	
	=======================================================================================*/
	
	public void createDebug()
	{
		// Three sections, each flushed by its own strut.
		createAndAddHeader(lang.get("cat.flow.debug.print"));
	
		createAndAddElement(Definitions.fetch("print"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.debug.comment"));
		
		createAndAddElement(Definitions.fetch("comment-short"));
		createAndAddElement(Definitions.fetch("comment-long"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.debug.draw"));
		
		createAndAddElement(Definitions.fetch("enable-tile-wire"));
		createAndAddElement(Definitions.fetch("disable-tile-wire"));
		
		addVerticalStrut();
	}
	
	public void createAdvanced()
	{				
		// The code blocks always show their header; the constants header and its strut are
		// flagged.
		createAndAddHeader(lang.get("cat.flow.adv.code"));			
		
		createAndAddElement(Definitions.fetch("code-short"));
		createAndAddElement(Definitions.fetch("custom-code"));
		createAndAddElement(Definitions.fetch("code-long"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.flow.adv.cons"), true);			
		
		createAndAddElement(Definitions.fetch("stepsize"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.flow.adv.cont"));	
		
		createAndAddElement(Definitions.fetch("toggle-flxcont"));
		createAndAddElement(Definitions.fetch("toggle-flxpause"));

		addVerticalStrut();	
				
		//Platform blocks are only offered when iOS support is installed
		if(Session.instance().isICalleraInstalled())
		{
			createAndAddHeader("Platforms");
			
			createAndAddElement(Definitions.fetch("is-ios"));
			createAndAddElement(Definitions.fetch("is-iphone-ipad"));
			
			// This flagged strut is the only separation between the platform blocks and the block
			// after it.
			addVerticalStrut(true);		
		}
		
		// Added whether or not the install check passes, while the block below shares the check
		// used for the platform header.
		createAndAddElement(Definitions.fetch("do-flash"));
		
		if(Session.instance().isICalleraInstalled())
		{
			createAndAddElement(Definitions.fetch("do-ios"));
		}
		
		addVerticalStrut();	
		
		// Literal header string.
		createAndAddHeader("Memory Management");	
		
		createAndAddElement(Definitions.fetch("load-unload-atlas"));
		
		addVerticalStrut();	
	}
	
	/*=======================================================================================
	
	ACTOR / SCENE INTERACTION / MESSAGES
	
	=======================================================================================*/
	
	public void createSnippetTrigger()
	{
		// A plain wrapped label with a literal, non-localized instruction, placed immediately at
		// nextY.
		createAndAddLabel("Use these to trigger Custom Events for an actor or scene.");
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.message.actor.send"));
		
		createAndAddElement(Definitions.fetch("say"));
		createAndAddElement(Definitions.fetch("shout"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.message.scene.send"));
		
		createAndAddElement(Definitions.fetch("scene-say"));
		createAndAddElement(Definitions.fetch("scene-shout"));
		
		addVerticalStrut();	
		
		createAndAddHeader("For Both");
		
		createAndAddElement(Definitions.fetch("say-this"));	
		
		addVerticalStrut();
	}
	
	public void createSnippetAttributes()
	{
		// Same label pattern as createSnippetTrigger.
		createAndAddLabel("Use these to get & set the values of attributes for an actor or scene.");
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.message.actor.attr"));
		
		createAndAddElement(Definitions.fetch("get-attribute"));
		createAndAddElement(Definitions.fetch("set-attribute"));
				
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.message.scene.attr"));
		
		createAndAddElement(Definitions.fetch("scene-get-attribute"));
		createAndAddElement(Definitions.fetch("scene-set-attribute"));
				
		addVerticalStrut();
	}
	
	public void createSnippetState()
	{
		// Two flagged groups frame an action group whose header is always shown.
		createAndAddHeader(lang.get("cat.message.actor.enable"), true);
		
		createAndAddElement(Definitions.fetch("is-snippet-enableda"));
		createAndAddElement(Definitions.fetch("is-snippet-enabled"));
		
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.message.msg.receive"));
		
		createAndAddElement(Definitions.fetch("actor-enabledisable-snippet"));
		createAndAddElement(Definitions.fetch("scene-enabledisable-snippet"));
		createAndAddElement(Definitions.fetch("disable-snippet"));
				
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.message.scene.enable"), true);
		
		createAndAddElement(Definitions.fetch("has-snippet"));
		createAndAddElement(Definitions.fetch("scene-has-snippet"));
		
		addVerticalStrut(true);	
	}
	
	public void createSnippetBYOB()
	{
		// A single section with one block.
		createAndAddHeader(lang.get("cat.message.byob.return"));
		
		createAndAddElement(Definitions.fetch("return"));

		addVerticalStrut();	
	}
	
	/*=======================================================================================
	
	DRAWING
	
	=======================================================================================*/
	
	public void createDrawing()
	{
		createAndAddHeader(lang.get("cat.graphics.draw.basic"));		
		
		createAndAddElement(Definitions.fetch("draw-text"));
		createAndAddElement(Definitions.fetch("draw-line"));
		createAndAddElement(Definitions.fetch("draw-pixel"));
		
		addVerticalStrut();	

		createAndAddHeader(lang.get("cat.graphics.draw.actor"));
		
		createAndAddElement(Definitions.fetch("draw-image-actor"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.draw.rect"));

		createAndAddElement(Definitions.fetch("drawfill-rect"));
		createAndAddElement(Definitions.fetch("drawfill-roundrect"));	
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.draw.circle"));
		
		createAndAddElement(Definitions.fetch("drawfill-circle"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.draw.poly"));

		// The same polygon trio that createDrawingAdvanced builds on its own.
		createAndAddElement(Definitions.fetch("begin-drawfill-poly"));
				
		createAndAddElement(Definitions.fetch("add-to-poly"));
		createAndAddElement(Definitions.fetch("end-poly"));
		
		addVerticalStrut();
	}
	
	public void createDrawingAdvanced()
	{		
		createAndAddHeader(lang.get("cat.graphics.draw.poly"));		

		createAndAddElement(Definitions.fetch("begin-drawfill-poly"));
				
		createAndAddElement(Definitions.fetch("add-to-poly"));
		createAndAddElement(Definitions.fetch("end-poly"));
		
		addVerticalStrut();
	}
	
	public void createDrawingTransform()
	{
		// Two sections, each flushed by an unflagged strut.
		createAndAddHeader(lang.get("cat.graphics.transform.transf"));
		
		createAndAddElement(Definitions.fetch("draw-transtoby"));
		
		addVerticalStrut();	
		
		createAndAddHeader(lang.get("cat.graphics.transform.space"));	
		
		createAndAddElement(Definitions.fetch("to-screen-space"));
		createAndAddElement(Definitions.fetch("to-local-space"));		
		
		addVerticalStrut();
	}
	
	public void createDrawingProperties()
	{
		// The color and stroke sections always show; the font-size headers and their struts are
		// flagged.
		createAndAddHeader(lang.get("cat.graphics.props.cf"));
		
		createAndAddElement(Definitions.fetch("set-color"));
		createAndAddElement(Definitions.fetch("set-font-new"));
		createAndAddElement(Definitions.fetch("set-font-color"));
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.props.opacity"));
		
		createAndAddElement(Definitions.fetch("set-alpha"));		
		createAndAddElement(Definitions.fetch("set-blend"));

		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.props.stroke"));
		
		createAndAddElement(Definitions.fetch("set-stroke-color"));
		createAndAddElement(Definitions.fetch("set-thickness"));	
		
		addVerticalStrut();
		
		createAndAddHeader(lang.get("cat.graphics.props.fwidth"), true);
		
		createAndAddElement(Definitions.fetch("get-font-width"));
		createAndAddElement(Definitions.fetch("get-font-width2-new"));
		
		addVerticalStrut(true);
		
		createAndAddHeader(lang.get("cat.graphics.props.fheight"), true);
		
		createAndAddElement(Definitions.fetch("get-font-height"));
		createAndAddElement(Definitions.fetch("get-font-height2-new"));
		
		addVerticalStrut(true);
	}
	
	public void createDrawingFilter()
	{
		createAndAddHeader(lang.get("cat.graphics.filter.add"));
		
		createAndAddElement(Definitions.fetch("apply-filter"));
		createAndAddElement(Definitions.fetch("clear-filter"));
		
		addVerticalStrut();	
		
		// A flagged header with an unflagged strut at the end of the category, so the closing
		// strut always flushes.
		createAndAddHeader(lang.get("cat.graphics.filter.tint"), true);
		
		createAndAddElement(Definitions.fetch("filter-tint"));
		createAndAddElement(Definitions.fetch("filter-hsb"));
		createAndAddElement(Definitions.fetch("filter-sat"));
		createAndAddElement(Definitions.fetch("filter-bright"));
				
		addVerticalStrut(true);	
		
		createAndAddHeader(lang.get("cat.graphics.filter.other"), true);
		
		createAndAddElement(Definitions.fetch("filter-grayscale"));	
		createAndAddElement(Definitions.fetch("filter-negative"));
		createAndAddElement(Definitions.fetch("filter-sepia"));
			
		addVerticalStrut();	
	}
		
	/*=======================================================================================
	
	COLLISION
	
	=======================================================================================*/
	
	public void createCollision()
	{				
		// Flagged headers and struts throughout, so with expression blocks hidden only action and
		// wrapper collision blocks remain.
		createAndAddHeader(lang.get("cat.collision.basic.side"), true);
		
		createAndAddElement(Definitions.fetch("collision-top"));
		createAndAddElement(Definitions.fetch("collision-left"));
		createAndAddElement(Definitions.fetch("collision-bottom"));
		createAndAddElement(Definitions.fetch("collision-right"));
		
		addVerticalStrut(true);		
		
		// Literal header string.
		createAndAddHeader("Collision Details", true);
		
		createAndAddElement(Definitions.fetch("collision-shape-group2"));
		
		createAndAddElement(Definitions.fetch("collision-type2"));
		
		addVerticalStrut(true);
	}
		
	public void createCollisionPoint()
	{		
		createAndAddHeader(lang.get("cat.collision.points.loop"));

		createAndAddElement(Definitions.fetch("collision-foreach"));
		// The point block is always included; the loop block before it is filtered like any other.
		createAndAddElement(Definitions.fetch("collision-xynxy"), false, true);

		addVerticalStrut(true);
	}
	
	public void addVerticalStrut()
	{
		// Full strut that is never skipped.
		addVerticalStrut(false);
	}
	
	public void addVerticalStrut(boolean removeIfExpressionOnly)
	{
		// Closes the current group, which places its queued blocks, opens an empty group and adds
		// yGap to both nextY and the preferred height. When the flag is set and expression blocks
		// are hidden it does nothing, so queued blocks carry over into the next group.
		if(removeIfExpressionOnly && hideExpressionBlocks)
		{
			return;
		}
		
		// finishGroup must run before startGroup, which replaces the queued lists.
		finishGroup();
		startGroup();
		
		nextY += yGap;
		
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + yGap));		
		revalidate();		
	}
	
	public void addShortVerticalStrut()
	{
		// Like addVerticalStrut but only 1 pixel high and never skipped; it ends a row or a
		// category while keeping the elements close together.
		finishGroup();
		startGroup();
		
		nextY += 1;
		
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + 1));		
		revalidate();
	}
	
	public void createAndAddHeader(String s)
	{
		createAndAddHeader(s, false);
	}
	
	public void createAndAddHeader(String s, boolean removeIfExpressionOnly)
	{
		// Headers are placed immediately at nextY, not queued. Blocks queued before a header must
		// therefore be flushed by a strut first, or they end up positioned below it.
		if(removeIfExpressionOnly && hideExpressionBlocks)
		{
			return;
		}
		
		RoundedLabel l = new RoundedLabel(Theme.LIGHT_BG_COLOR, 330, 20, 10);
		l.setFont(Fonts.getNormalFont());
		l.setText(HTML.wrap(s));
		l.setForeground(Theme.TEXT_COLOR);
		l.setHorizontalAlignment(JLabel.LEADING);
		l.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		addElement(l, xOffset, nextY);
		
		// The vertical space used is the label's preferred height plus 6 pixels of spacing, and
		// both nextY and the preferred height grow by that amount.
		int amountAdded = l.getPreferredSize().height + 6;
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));		
		revalidate();
		
		nextY += amountAdded;
	}
	
	public void createAndAddLabel(String s)
	{
		// Same immediate placement and 6-pixel spacing as a header, but with a plain label and no
		// skip flag.
		JLabel l = new JLabel(HTML.wrap(s));
		l.setForeground(Theme.TEXT_COLOR);

		addElement(l, xOffset, nextY);
		
		int amountAdded = l.getPreferredSize().height + 6;
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));		
		revalidate();
		
		nextY += amountAdded;
	}
	
	public void createAndAddButton(AbstractAction action)
	{
		// Buttons are fixed at 23 pixels high, so each takes 29 pixels of vertical space including
		// the spacing. The palette listens to every button in addition to the button's own action.
		GroupButton button = new GroupButton(5);
		button.disableEtching();
		button.setAction(action);
		button.addActionListener(this);
		// Only the height is forced; the width stays the button's own preferred width.
		button.setPreferredSize(new Dimension(button.getPreferredSize().width, 23));
		
		addElement(button, xOffset, nextY);
		
		int amountAdded = button.getPreferredSize().height + 6;
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));		
		revalidate();
		
		nextY += amountAdded;
	}
	
	public Block createAndAddElement(Definition def)
	{
		// Shorthand for a block on a new row that is subject to the expression filter.
		return createAndAddElement(def, false, false);
	}
	
	public Block createAndAddElement(Definition def, boolean sameLineAsPrev)
	{
		return createAndAddElement(def, sameLineAsPrev, false);
	}
	
	public Block createAndAddElement(Definition def, boolean sameLineAsPrev, boolean alwaysInclude)
	{
		// Creates the template block for a definition, registers it under the definition's tag
		// and, unless it is filtered, queues it for the current group; nothing is placed on the
		// panel until finishGroup. It returns null for a definition without a block type, which is
		// not registered, and for a filtered block, which is registered but not queued.
		if(def.blockType == null)
		{
			return null;
		}
		
		Block block = Block.createTemplateBlock(def, def.blockType, this);
		// Registration comes before the filter, so getBlock and containsBlock still find hidden
		// blocks.
		allBlocks.put(def.tag, block);
		
		// A block is filtered only when expression blocks are hidden, the caller did not force
		// inclusion, and the definition is neither an action nor a wrapper.
		if(hideExpressionBlocks && !alwaysInclude && !def.isAction() && !def.isWrapper())
		{
			return null;
		}
		
		//Add attached/nested blocks
		ArrayList<Block> blocks = new ArrayList<Block>();
		// blocks has one slot per field, null unless an attached definition fills it; fields holds
		// the template's field components at the same indexes.
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();
		
		for(int i = 0; i < def.fields.length; i++)
		{
			blocks.add(null);
			fields.add(block.getField(i));
		}
		
		//Add attached components
		for(int i = 0; i < def.attachedDefs.length; i++)
		{
			// An attached definition at index i fills slot i of blocks. A non-null entry at or
			// beyond the field count would throw, because blocks only has one slot per field.
			if(def.attachedDefs[i] != null)
			{
				// Attached blocks are built without a palette at position 0,0; here they only feed
				// the two parse passes and are not added to the panel.
				Block attached = Block.createBlock(def.attachedDefs[i], null, 0, 0, false);
				attached.setAttached(true);
				blocks.set(i, attached);
			}
		}
		
		//Fill empty fields with placeholder values
		for(int i = 0; i < def.fields.length; i++)
		{
			AbstractField field = block.getField(i);
			
			// Only empty block fields get a sample value, chosen by field type: 0 for numbers and
			// fixed words for text, list, animation, control and object fields. Fields of any
			// other type stay empty.
			if(field instanceof BlockField && !((BlockField) field).hasNested())
			{
				if(def.fields[i].equals(Definition.Type.NUMBER))
				{
					((BlockField) field).setFieldValue(0);
				}
				else if(def.fields[i].equals(Definition.Type.TEXT))
				{
					((BlockField) field).setFieldValue("text");
				}
				else if(def.fields[i].equals(Definition.Type.LIST))
				{
					((BlockField) field).setFieldValue("list");
				}
				else if(def.fields[i].equals(Definition.Type.ANIMATION))
				{
					((BlockField) field).setFieldValue("anim attribute");
				}
				else if(def.fields[i].equals(Definition.Type.CONTROL))
				{
					((BlockField) field).setFieldValue("control attribute");
				}
				else if(def.fields[i].equals(Definition.Type.OBJECT))
				{
					((BlockField) field).setFieldValue("anything");
				}
			}
		}
		
		// Both parse passes run with the same prepared lists, start first and then end.
		def.parseForGUIStart(block, blocks, fields, false);
		def.parseForGUIEnd(block, blocks, fields, false);
		
		block.disableFields();
		
		toAdd.add(block);
		horiz.add(Boolean.valueOf(sameLineAsPrev));

		// currMaxX only grows within a group, so maxX at an index is the widest block so far plus
		// xGap, counting the block itself. For widths 100 and then 80 in one group, maxX records
		// 110 and 110.
		currMaxX = Math.max(currMaxX, block.getPreferredSize().width + xGap);
		
		maxX.add(Integer.valueOf(currMaxX));
		
		block.hookMouseover();
		
		return block;
	}
	
	public Block addElement(Block block, int index, boolean sameLineAsPrev)
	{		
		// Copies a block into the palette by building a new template block from its definition;
		// the favorites methods use this. Unlike createAndAddElement it ignores
		// hideExpressionBlocks and attached definitions, and it registers the copy under the index
		// as text, so 0 becomes "0", instead of the tag. A null input returns null.
		if(block == null)
		{
			return null;
		}
		
		Definition def = block.getDefinition();
		
		// The template is created without a palette and then given this one through setPalette, so
		// the source block itself is never added to the panel.
		block = Block.createTemplateBlock(def, def.blockType, null);
		block.setPalette(this);
		
		ArrayList<Block> blocks = new ArrayList<Block>();
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();
		
		for(int i = 0; i < def.fields.length; i++)
		{
			blocks.add(null);
			fields.add(block.getField(i));
		}
		
		//Fill empty fields with placeholder values
		for(int i = 0; i < def.fields.length; i++)
		{
			// Same sample values as in createAndAddElement.
			AbstractField field = block.getField(i);
			
			if(field instanceof BlockField && !((BlockField) field).hasNested())
			{
				if(def.fields[i].equals(Definition.Type.NUMBER))
				{
					((BlockField) field).setFieldValue(0);
				}
				else if(def.fields[i].equals(Definition.Type.TEXT))
				{
					((BlockField) field).setFieldValue("text");
				}
				else if(def.fields[i].equals(Definition.Type.LIST))
				{
					((BlockField) field).setFieldValue("list");
				}
				else if(def.fields[i].equals(Definition.Type.ANIMATION))
				{
					((BlockField) field).setFieldValue("anim attribute");
				}
				else if(def.fields[i].equals(Definition.Type.CONTROL))
				{
					((BlockField) field).setFieldValue("control attribute");
				}
				else if(def.fields[i].equals(Definition.Type.OBJECT))
				{
					((BlockField) field).setFieldValue("anything");
				}
			}
		}
		
		def.parseForGUIStart(block, blocks, fields, false);
		def.parseForGUIEnd(block, blocks, fields, false);
		
		block.disableFields();
		
		toAdd.add(block);
		horiz.add(Boolean.valueOf(sameLineAsPrev));

		currMaxX = Math.max(currMaxX, block.getPreferredSize().width + xGap);
		
		maxX.add(Integer.valueOf(currMaxX));
		
		block.hookMouseover();
				
		// A second call with the same index replaces the earlier entry.
		allBlocks.put("" + index, block);
		
		return block;
	}
	
	private void startGroup()
	{
		// New list instances replace toAdd and horiz while maxX is cleared in place; finishGroup
		// must already have consumed the old lists.
		currMaxX = 0;
		maxX.clear();
		
		toAdd = new ArrayList<Block>();
		horiz = new ArrayList<Boolean>();
	}
	
	private void finishGroup()
	{		
		// Places every queued block of the current group. A block that starts a row goes at
		// xOffset and the current nextY, which then becomes prevY, and nextY moves down by its
		// preferred height plus 6. A same-line block goes at prevY with an x derived from maxX.
		// Each placed block is then handed to the drag-and-drop adapter, and a wrapper also gets
		// its brace and bottom cap placed below it.
		for(int i = 0; i < toAdd.size(); i++)
		{
			int amountAdded = 0;
			
			Block block = toAdd.get(i);

			// For a row of three blocks with widths 60, 50 and 70 and an xGap of 10, maxX holds
			// 70, 70 and 80. The second block goes at x = 8 + 70 = 78 and the third at 70 + 80 =
			// 150, both at prevY.
			if(horiz.get(i).booleanValue())
			{
				if(i > 1)
				{
					addElement(block, maxX.get(i - 1).intValue() + maxX.get(i).intValue(), prevY);
				}
				
				else
				{
					addElement(block, xOffset + maxX.get(i).intValue(), prevY);
				}
			}
			
			else 
			{
				// Only a row-starting block moves prevY and nextY; same-line blocks add no height.
				prevY = nextY;
				addElement(block, xOffset, nextY);

				nextY += block.getPreferredHeight() + 6;
				// The preferred height grows by the block height plus 8 per row, while nextY grows
				// by the block height plus 6.
				amountAdded += block.getPreferredHeight() + 8;	
			}	
			
			// Every placed block, same-line or not, is made draggable onto the edit area. This
			// needs parent, so it cannot run after close.
			parent.attachDnD(editArea, block, block.getDefinition());

			if(block.getDefinition().isWrapper())
			{
				// The brace goes directly under the block at the block's preferred height. The cap
				// is 12 pixels high and as wide as the block, and sits one pixel above the brace's
				// bottom edge. Both are positioned relative to the bounds their parent component
				// has just received.
				addSubElement(block, block.getBrace(), 0, block.getPreferredSize().height);
				block.getBottomCap().setPreferredSize(new Dimension(block.getPreferredSize().width, 12));
				addSubElement(block.getBrace(), block.getBottomCap(), 0, block.getBrace().getPreferredSize().height - 1);
				
				//Brace height plus bottom cap height
				amountAdded += 20 + 12;
			}
			
			// The preferred height is updated once per queued block, after any wrapper parts have
			// been added.
			setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));
			revalidate();            
		}
	}
	
	@Override
	public void repaint(Rectangle r)
	{
		// Every repaint rectangle is extended 12 pixels downward, which is the height given to
		// wrapper bottom caps in finishGroup.
		super.repaint(new Rectangle(r.x, r.y, r.width, r.height + 12));
	}
	
	public void addSubElement(JPanel parent, JPanel b, int x, int y)
	{
		// b is added to the palette itself, not to the parent parameter, which shadows the adapter
		// field; parent must already have bounds, since b's position is offset from them.
		add(b);
		moveElement(b, x + parent.getBounds().x, y + parent.getBounds().y);
	}
	
	public void addElement(JComponent block, int x, int y)
	{
		// The component is sized to its preferred size at the time of the call; a later change in
		// preference needs another move.
		add(block);	

		moveElement(block, x, y);
		refreshElement(block);
	}

	public void moveElement(JComponent b, int x, int y)
	{
		// Coordinates are relative to the palette's inner area, so the insets are added to x and
		// y.
		Insets insets = getInsets();
		Dimension size = b.getPreferredSize();
		b.setBounds(x + insets.left, y + insets.top, size.width, size.height);
	}
	
	public void refreshElement(JComponent b)
	{
		// Re-reads the preferred size and sets the bounds from the component's current position
		// with the insets added.
		Insets insets = getInsets();
		Dimension size = b.getPreferredSize();
		b.setBounds(b.getBounds().x + insets.left, b.getBounds().y + insets.top, size.width, size.height);
	}
	
	public void setScrollPane(JScrollPane scroller)
	{
		this.scroller = scroller;
	}
	
	public Rectangle getScrollArea(JComponent relativeTo)
	{
		// Returns the viewport's bounds converted into relativeTo's coordinate space;
		// setScrollPane must have been called first.
		Rectangle viewBounds = scroller.getViewport().getBounds();
		return SwingUtilities.convertRectangle(scroller.getViewport(), viewBounds, relativeTo);
	}
	
	public JScrollPane getScrollPane()
	{
		return scroller;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the action command. Popup items send edit or remove followed by a variable
		// ID, so edit12 edits variable 12 and remove12 removes it. Commands equal to the localized
		// add, edit and remove labels open the add dialog or the matching popup.
		String action = e.getActionCommand();
				
		if(action.startsWith("edit"))
		{
			// substring(4) drops the word edit; a command that starts with edit but has no number
			// after it throws NumberFormatException.
			int varID = Integer.parseInt(action.substring(4));
			editVar(editArea.getSnippet().getVariables().get(varID));
			
			refreshButtons();
		}
		
		else if(action.startsWith("remove"))
		{
			int varID = Integer.parseInt(action.substring(6));
			// Variables are keyed by Integer ID, so the ID is boxed before removal.
			editArea.getSnippet().getVariables().remove(Integer.valueOf(varID));
			
			refreshButtons();
		}
		
		else if(action.equals(lang.get("vars.add")))
		{
			// The add dialog is bracketed by the task manager's pre and post calls; a result of 0
			// refreshes the buttons, and any other result leaves them as they are.
			SW.get().getApp().getTaskManager().preShowDialog(false);
			int result = AddVariableDialog.showAddDialog(editArea.getParentFrame(), editArea.getSnippet(), null);
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			if(result == 0)
			{
				refreshButtons();
			}
		}
		
		// These two checks are separate ifs rather than else branches, so they run even after one
		// of the branches above has handled the command.
		if(action.equals(lang.get("vars.edit")))
		{
			JButton button = (JButton) e.getSource();
			showPopup(button, "edit");
		}
		
		if(action.equals(lang.get("vars.remove")))
		{
			JButton button = (JButton) e.getSource();
			showPopup(button, "remove");
		}
	}
	
	private void refreshButtons()
	{
		// Both actions follow the same rule: enabled only while the snippet has at least one
		// variable.
		boolean hasVariables = editArea.getSnippet().getVariables().size() > 0;
		
		if(edit != null)
		{
			edit.setEnabled(hasVariables);
		}
		
		if(remove != null)
		{
			remove.setEnabled(hasVariables);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void showPopup(JButton button, String prefix)
	{
		// Lists every variable of the snippet as a menu item whose command is the prefix plus the
		// variable ID, wired back to actionPerformed. On actor snippets the variable named actor
		// is listed but disabled. The menu opens at the button's position within the palette.
		int locationX = button.getBounds().x;
		int locationY = button.getBounds().y;

		JPopupMenu popupMenu = new JidePopupMenu();
		
		Iterator i = editArea.getSnippet().getVariables().values().iterator();
		BaseVariable var;
		
		while(i.hasNext())
		{
			var = (BaseVariable) i.next();
			
			JMenuItem item = new JMenuItem(var.getName());
			item.setActionCommand(prefix + var.getID());
			item.addActionListener(this);
			popupMenu.add(item);
			
			if(editArea.getSnippet().isActor() && var.getName().equals("actor"))
			{
				item.setEnabled(false);
			}
		}
		
		button.add(popupMenu);
		popupMenu.show(this, locationX, locationY);
	}
	
	private void editVar(BaseVariable var)
	{
		// The edit dialog is bracketed by the task manager's pre and post calls, as the add dialog
		// is.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		EditVariableDialog.showEditDialog(editArea.getParentFrame(), var, editArea.getSnippet());
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	/*=======================================================================================
	
	FAVORITES
	
	=======================================================================================*/	
	
	public void createGlobalFavorites()
	{
		// Lays out the global favorites one per row, each rebuilt by addElement and registered
		// under its index; the closing short strut places them on the panel.
		createAndAddLabel(lang.get("cat.favorite.inst"));
		
		FavoriteManager fm = FavoriteManager.getGlobalFavorites();
		
		for(int i = 0; i < fm.numberOfBlocks(); i++)
		{
			Block b = fm.getBlock(i);
			addElement(b, i, false);
		}
		
		addShortVerticalStrut();
	}
	
	public void createGameFavorites()
	{
		// Same layout for the game's own favorites.
		createAndAddLabel(lang.get("cat.favorite.inst"));
		
		FavoriteManager fm = FavoriteManager.getGameFavorites();
		
		for(int i = 0; i < fm.numberOfBlocks(); i++)
		{
			Block b = fm.getBlock(i);
			addElement(b, i, false);
		}
		
		addShortVerticalStrut();
	}
	
	public void createSearchResults(String[] terms, PaletteContainer context)
	{
		// Shows each definition whose search text contains all the terms, ignoring case, limited
		// to those for which the context returns a block. A null terms array leaves only the
		// header, and an empty one matches every definition the context accepts.
		createAndAddHeader(lang.get("block.search.results"));
		
		if(terms == null)
		{
			return;
		}
				
		for(int i = 0; i < terms.length; i++)
		{
			// Lowercases the caller's array in place, so the caller sees the changed terms.
			terms[i] = terms[i].toLowerCase();
		}
		
		Definitions definitions = Definitions.get();
		
		for(Definition d : definitions.values())
		{
			//Skip blocks that are not available in this context
			if(context.getBlock(d.tag) == null)
			{
				continue;
			}
			
			boolean matched = true;		
			// Each term is a plain substring test on the lowercased search text. For the terms
			// Actor and x, a text such as set x for actor matches, while a text missing either
			// word does not.
			String blockText = d.parseForSearch().toLowerCase();

			for(String term : terms)
			{
				if(!blockText.contains(term))
				{
					matched = false;
					break;
				}
			}
			
			if(matched)
			{
				// Results still pass through the hideExpressionBlocks filter like any other block.
				createAndAddElement(d);
			}
		}
		
		// The short strut flushes the queued results into place.
		addShortVerticalStrut();
	}
}
