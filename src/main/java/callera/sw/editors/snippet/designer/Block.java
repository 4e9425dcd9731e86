/*
 * Implements one draggable block of a visual code editor as a Swing panel that lays out labels,
 * spacers and input fields in a row and paints a bevelled shape chosen by block type. A Definition
 * drives everything: the constructor creates one field per definition slot, and createBlock or
 * fromXML then hand the field and attached-block lists to the definition's parseForGUIStart and
 * parseForGUIEnd around adding the block to an EditArea. Blocks nest inside other blocks' override
 * fields (parentBlock/parentField), and wrapper or event blocks also own a Brace, a BottomCap and
 * a child Group, which syncChildren keeps positioned below them. toXML and fromXML round-trip a
 * block tree through DOM elements keyed by field index, and toCode emits source text while
 * recording a CodeRange so compiler error locations can be mapped back to the innermost block.
 * Width and height changes from nesting propagate up the parent chain through expand and shrink.
 */
package callera.sw.editors.snippet.designer;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.byob.BYOBDialog;
import callera.sw.editors.snippet.byob.BYOBPanel;
import callera.sw.editors.snippet.designer.BlockSceneObjectChooser.TYPE;
import callera.sw.editors.snippet.designer.Definition.Type;
import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.editors.snippet.designer.ghost.GhostComponentAdapter;
import callera.sw.editors.snippet.designer.ghost.GhostMotionAdapter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.EscapeChars;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * Ordering by compareTo compares the blocks' layer positions in the edit area, so it only works
 * once the block has an editor.
 */
@SuppressWarnings("serial")
public class Block extends JPanel implements Comparable<Block>
{
	/////////////////////////////////////////////
	// Basics
	/////////////////////////////////////////////

	public enum BlockType { NORMAL, ACTION, WRAPPER, LITERAL, EVENT }

	/**
	 * Shared language pack for menu captions, chooser choices and the mouse-over help text.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Translucent composite used when a block is commented or marked for trash; alpha2 below is
	 * the fainter one used when both flags are set.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
	private static AlphaComposite alpha2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.11f);

	///////////////////
	//Variables

	private BlockType type = BlockType.ACTION;

	/**
	 * Shared by every label and button added through addLabel and addButton, so it has to be set
	 * before any block builds its row.
	 */
	protected static Font blockFont;
	static
	{
		blockFont = new Font("Verdana", Font.BOLD, 10);

		// An eastern-language pack swaps in a plain Unicode-capable font at size 12 in place of
		// the bold 10-point one.
		if (LanguagePack.usingEasternLanguage())
		{
			blockFont = new Font("Arial Unicode MS", Font.PLAIN, 12);
		}
	}

	/**
	 * These sizes are per instance rather than constants because the constructor widens H_PADDING
	 * to 13 for boolean blocks, which makes DEFAULT_WIDTH 26 instead of 10.
	 */
	private int SPACING = 3; //Simple Center Spacing
	private int BIG_SPACING = 4;
	private int H_PADDING = 5;
	private int V_PADDING = 2;
	private int DEFAULT_WIDTH = H_PADDING * 2; //Blank Block
	/**
	 * Height of the bottom cap; syncChildren resets the cap to this height at the block's width.
	 */
	public final int SHORT_HEIGHT = 12;
	private int DEFAULT_HEIGHT = 19;
	public static final int ACTION_HEIGHT = 20;
	private int WRAPPER_HEIGHT = 20;
	private int EVENT_HEIGHT = 25;

	/**
	 * Base height that shrink and expand add to the tallest nested block: height = max(14, tallest
	 * nested) + |defaultHeight - 14|. For an action block (20) with nothing nested that gives 14 +
	 * 6 = 20. Chooser fields raise it to 27, long comments to 80.
	 */
	private int defaultHeight = DEFAULT_HEIGHT;

	/**
	 * When true, the notch below the block is painted with no clip at all instead of being clipped
	 * to the scroll area.
	 */
	private boolean noClip = false;

	///////////////////
	//Other Pieces

	private BlockTheme theme;
	private Group parentGroup;
	/**
	 * Keyed by field index 0..n-1 in the order initField creates them; toXML, fromXML and clone
	 * all use these indices as field IDs.
	 */
	private HashMap<Integer, AbstractField> fields = new HashMap<Integer, AbstractField>();
	/**
	 * Set when this block sits inside another block's field; together with parentField it forms
	 * the chain that expand, shrink and getNestLevel climb.
	 */
	private Block parentBlock;
	private BlockFieldOverride parentField;

	/**
	 * Null for palette templates; many methods below (compareTo, removeAllBlocksOfType, toXML's
	 * scene check) need it to be set.
	 */
	private EditArea editor;
	private Palette palette;
	private Definition definition;

	public HashMap<Integer, AbstractField> getFields()
	{
		return fields;
	}

	/**
	 * Moving a wrapper to a new area re-adds its brace at offset 20 and its bottom cap right below
	 * the brace; clearing the area detaches both from whatever container holds them. Fields are
	 * told about the new area too.
	 */
	public void setEditArea(EditArea area)
	{
		editor = area;

		if(isWrapper())
		{
			children.changeEditArea(area);

			if(area != null)
			{
				editor.addSubElement(this, brace, 0, 20);
				editor.addSubElement(this, bottomCap, 0, 20 + brace.getPreferredSize().height);
			}

			else
			{
				brace.getParent().remove(brace);
				bottomCap.getParent().remove(bottomCap);
			}
		}

		for(AbstractField field : fields.values())
		{
			field.setEditArea(area);
		}
	}

	public void setPalette(Palette p)
	{
		palette = p;
	}

	///////////////////
	//Booleans

	private boolean isBottom = false;
	/**
	 * When set, toCode emits nothing for this block, and painting draws it translucent.
	 */
	private boolean isCommented = false;
	/**
	 * Marks blocks built from a definition's attachedDefs; such slots are skipped by clone and
	 * toXML because createBlock rebuilds them.
	 */
	private boolean isAttached = false;
	private boolean isMarkedForTrash = false;

	///////////////////
	//Listeners

	private GhostComponentAdapter ghostComponentAdapter;
	/**
	 * Drag-handling listeners are installed from outside through mountGhostComponentAdapter; close
	 * closes them and unregisters them from this panel.
	 */
	private GhostMotionAdapter ghostMotionAdapter;

	/**
	 * Filled in by toCode on each code generation and read by getBlockForErrorLocation.
	 */
	private CodeRange codeRange;

	//////////////////////////////////
	//For Wrappers and Events

	private Brace brace;
	/**
	 * Brace, bottomCap and children are only created for WRAPPER and EVENT blocks and stay null
	 * for the other types.
	 */
	private BottomCap bottomCap;
	private Group children; //Wrappers and events

	public CodeRange getCodeRange()
	{
		return codeRange;
	}

	//For Wrappers and Events
	//////////////////////////////////

	/////////////////////////////////////////////
	// Basics
	/////////////////////////////////////////////

	//Finds the innermost block whose generated code covers the given location
	Block getBlockForErrorLocation(int line, int col)
	{
		// Nested field blocks are searched first, then the wrapped children, and this block is
		// returned only when neither claims the location; a location outside this block's own
		// range yields null without searching deeper.
		if(codeRange != null && codeRange.contains(line, col))
		{
			for(AbstractField a : fields.values())
			{
				if(a instanceof BlockFieldOverride)
				{
					BlockFieldOverride bfo = (BlockFieldOverride) a;

					if(bfo.getBlockField().getNested() == null)
					{
						continue;
					}

					Block b = bfo.getBlockField().getNested().getBlockForErrorLocation(line, col);

					if(b != null)
					{
						return b;
					}
				}
			}

			if(isWrapper())
			{
				Block b = children.getBlockForErrorLocation(line, col);

				if(b != null)
				{
					return b;
				}
			}

			return this;
		}

		return null;
	}

	// Non-Template
	//////////////////////////////////

	public Group getChildGroup()
	{
		return children;
	}

	/**
	 * The brace is stretched to the children's total height but never below its 21-pixel default,
	 * so an empty wrapper still shows a gap; syncChildren then moves the brace and cap to match.
	 */
	public void resetBraceHeight()
	{
		int h = children.getPreferredHeight();
		h = Math.max(h, brace.DEFAULT_HEIGHT);
		brace.setPreferredSize(new Dimension(brace.getPreferredSize().width, h));

		syncChildren();
	}

	///////////////////

	/////////////////////////////////////////////
	// Block Creation
	/////////////////////////////////////////////

	//Temporary tag to read a saved block.
	public Block(String tagName)
	{
		// Placeholder used only to carry a tag while reading a saved block: the definition has no
		// fields, and no theme, border or layout is set up.
		definition = new Definition(Definition.Category.ACTORS, tagName, new Definition.Type[] {}, null, "", BlockType.ACTION, Definition.Type.VOID);
	}

	//Template Block
	public static Block createTemplateBlock(Definition def, BlockType type, Palette palette)
	{
		//Creates Template, doesn't add to Edit Area
		return new Block(def, type, null, palette, true, true);
	}

	/**
	 * The four private factories differ only in the BlockType they pass; none of them is a palette
	 * template.
	 */
	private static Block createNormalBlock(Definition def, EditArea editor, boolean add)
	{
		return new Block(def, BlockType.NORMAL, editor, null, false, add);
	}

	private static Block createActionBlock(Definition def, EditArea editor, boolean add)
	{
		return new Block(def, BlockType.ACTION, editor, null, false, add);
	}

	private static Block createWrapperBlock(Definition def, EditArea editor, boolean add)
	{
		return new Block(def, BlockType.WRAPPER, editor, null, false, add);
	}

	private static Block createEventBlock(Definition def, EditArea editor, boolean add)
	{
		return new Block(def, BlockType.EVENT, editor, null, false, add);
	}

	//Returns the correct type of block given a definition
	static Block createAppropriateBlock(Definition def, EditArea editor, boolean add)
	{
		// Checks action, then event, then wrapper; a literal definition matches nothing and yields
		// null, unlike createBlock, which turns anything unmatched into a normal block.
		Block b = null;

		if(def.isAction())
		{
			b = createActionBlock(def, editor, add);
		}
		else if(def.isEvent())
		{
			b = createEventBlock(def, editor, add);
		}
		else if(def.isWrapper())
		{
			b = createWrapperBlock(def, editor, add);
		}
		else if(!def.isLiteral())
		{
			b = createNormalBlock(def, editor, add);
		}

		return b;
	}

	// Block Creation
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////

	private Block(Definition def, BlockType type, EditArea editor, Palette palette, boolean creatingForPalette, boolean addToArea)
	{
		// The steps run in a fixed order: padding and height are chosen by type before the border
		// and preferred size are set, and the fields are created last.
		definition = def;
		this.type = type;

		theme = def.getColorTheme();

		/////
		
		this.palette = palette;
		this.editor = editor;

		// Boolean blocks get wider side padding so the pointed ends drawn by paintAngledBlock
		// don't overlap the labels.
		if(definition.returnType.equals(Type.BOOLEAN))
		{
			H_PADDING = 13;
			DEFAULT_WIDTH = H_PADDING * 2;
		}

		if(type.equals(BlockType.ACTION))
		{
			defaultHeight = ACTION_HEIGHT;

			// These tags end a sequence; paintNotchBlock draws a flat bottom with no connector tab
			// for them.
			isBottom =
			def.tag.equals("break")
			|| def.tag.equals("continue")
			|| def.tag.equals("stop")
			|| def.tag.equals("cancel")
			|| def.tag.equals("return");
		}

		if(type.equals(BlockType.WRAPPER) || type.equals(BlockType.EVENT))
		{
			if(type.equals(BlockType.EVENT))
			{
				defaultHeight = EVENT_HEIGHT;
			}
			else
			{
				defaultHeight = WRAPPER_HEIGHT;
			}

			// Loop tags get the repeat icon on their bottom cap.
			boolean hasIcon = isLoop();

			brace = new Brace();
			bottomCap = new BottomCap(hasIcon);

			// Brace and cap are only placed in the area for real blocks being added; templates and
			// blocks read without adding get them later through setEditArea.
			if(!creatingForPalette && addToArea && editor != null)
			{
				editor.addSubElement(this, brace, 0, ACTION_HEIGHT);
				editor.addSubElement(this, bottomCap, 0, ACTION_HEIGHT + brace.getPreferredSize().height);
			}

			// The child group inherits the edit area's event ID, or -1 when there is no editor as
			// for palette templates.
			int eventID = -1;

			if(this.editor != null)
			{
				eventID = this.editor.getEventID();
			}

			// Wrapper child groups are created with ID -1, which setParentGroup uses to keep
			// normal blocks out of them.
			children = new Group(-1, eventID, this.editor);
			children.mountToWrapper(this);
		}

		// Normal blocks pad evenly by 2; other types shift content down one pixel with a top of 3
		// and a bottom of 1.
		if(type.equals(BlockType.NORMAL))
		{
			setBorder(BorderFactory.createEmptyBorder(V_PADDING, H_PADDING, V_PADDING, H_PADDING));
		}

		else
		{
			setBorder(BorderFactory.createEmptyBorder
			(
				V_PADDING + 1,
				H_PADDING,
				V_PADDING - 1,
				H_PADDING
			));
		}

		setPreferredSize(new Dimension(DEFAULT_WIDTH, defaultHeight));
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Each call takes the next free index, so fields end up keyed 0..n-1. Fields are only
		// created and stored here; addField is what puts one into the row.
		for(int i = 0; i < def.fields.length; ++i)
		{
			initField();
		}
	}

	/**
	 * Tears down references so the block can be discarded. The parent reference is cleared before
	 * closing the parent so this block no longer points at it, and the parent group is closed as
	 * well.
	 */
	public void close()
	{
		removeAll();

		if(parentBlock != null)
		{
			Block cb = parentBlock;
			parentBlock = null;
			cb.close();
		}

		if(parentGroup != null)
		{
			parentGroup.close();
		}

		if(ghostMotionAdapter != null)
		{
			ghostMotionAdapter.close();
			removeMouseMotionListener(ghostMotionAdapter);
		}

		if(ghostComponentAdapter != null)
		{
			ghostComponentAdapter.close();
			removeMouseListener(ghostComponentAdapter);
		}

		ghostMotionAdapter = null;
		ghostComponentAdapter = null;

		palette = null;
		parentGroup = null;
		parentBlock = null;
		editor = null;
	}

	/**
	 * The edit area and palette are captured when the listeners are installed, so a later
	 * setEditArea does not change where help text goes.
	 */
	public void hookMouseover()
	{
		final EditArea editArea = editor;
		final Palette thisPalette = palette;

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				// Help text comes from the custom block's description for custom and receiver
				// blocks, and from the language pack otherwise.
				String s = "";

				if (isCustom())
				{
					// Custom tags carry the resource ID after the first dash, so "custom-42" looks
					// up resource 42.
					int ID = Integer.parseInt(getDefinition().tag.split("-")[1]);

					Resource r = G.getGame().getResource(ID);

					if(r instanceof CustomBlock)
					{
						CustomBlock cb = (CustomBlock) r;

						s = cb.getDescription();
					}
				}

				else if (isBYOB())
				{
					CustomBlock cb = (CustomBlock) G.getGame().getResource(getDefinition().customBlockID);

					s = cb.getDescription();
				}

				else
				{
					s = lang.get(getDefinition().guiHelpKey);
				}

				// Help text goes to the edit area's panel when there is one, otherwise to the
				// panel of the palette's edit area, and only if the session allows designer help.
				if(editArea != null && Session.instance().canShowDesignerHelp())
				{
					editArea.getParentPanel().setLabelText(s);
				}

				else if(thisPalette != null && Session.instance().canShowDesignerHelp())
				{
					thisPalette.getEditArea().getParentPanel().setLabelText(s);
				}
			}
		});

		final Block thisBlock = this;

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int locationX = e.getX();
				int locationY = e.getY();

				// Button 3 or the platform popup trigger opens the context menu.
				if(e.getButton() == 3 || e.isPopupTrigger())
				{
					// Blocks inside a favorites palette get that palette's own menu instead of the
					// one built here.
					FavoritePalette fp = FavoritePalette.parentFavoritePalette(thisBlock);

					if(fp != null)
					{
						fp.rightClickMenu(thisBlock, palette, e);
					}

					else
					{
						JPopupMenu popupMenu = new JPopupMenu();
						JMenuItem help = new JMenuItem(lang.get("block.act.help"));
						JMenuItem editCustom = new JMenuItem(lang.get("block.act.edit"));

						JMenu addFavorites = new JMenu(lang.get("block.act.addfav"));

						help.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								thisBlock.getDefinition().showHelp();
							}
						});

						popupMenu.add(help);

						// Only calls to custom blocks get an edit item, and only when the ID
						// resolves to a CustomBlock.
						if (thisBlock.isCustom())
						{
							int ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[1]);

							Resource r = G.getGame().getResource(ID);

							CustomBlock cb = null;
							String msg = "";

							if(r instanceof CustomBlock)
							{
								cb = (CustomBlock) r;

								msg = cb.getMessageName();
							}

							final CustomBlock customBlock = cb;
							final String messageName = msg;

							popupMenu.addSeparator();

							editCustom.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									// The pre/post task-manager calls bracket the modal editor
									// dialog; a result of 0 refreshes the palette's custom blocks
									// and marks the snippet dirty.
									SW.get().getApp().getTaskManager().preShowDialog(false);
									BYOBDialog dg = new BYOBDialog(SW.get(), (ISnippet) palette.getEditArea().getSnippet(), customBlock, messageName, false, customBlock.isGlobal());

									int result = dg.getResult();

									if (result == 0)
									{
										palette.refreshCustom();
										palette.getEditArea().markDirty();
									}

									dg.dispose();

									SW.get().getApp().getTaskManager().postShowDialog(false);

								}
							});

								if(customBlock != null)
								{
									popupMenu.add(editCustom);
								}
							}

						// The favorites submenu replaces the placeholder created above; null means
						// there is nothing to add.
						addFavorites = FavoritePalette.getAddMenu(thisBlock, false);

						if(addFavorites != null)
						{
							popupMenu.addSeparator();
							popupMenu.add(addFavorites);
						}

						popupMenu.show(thisBlock, locationX, locationY);
						e.consume();
					}
				}
			}
		});
	}

	// Constructor
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Modifying
	/////////////////////////////////////////////

	//Commenting
	public boolean isCommented()
	{
		return isCommented;
	}

	public void setCommented(boolean state)
	{
		setCommented(state, true);
	}

	/**
	 * Labels found by AALabel type are grayed or restored, wrapped children follow when
	 * setChildren is true, and blocks nested in occupied fields always follow. Dropdowns and scene
	 * choosers get their own darker or normal gray.
	 */
	public void setCommented(boolean state, boolean setChildren)
	{
		isCommented = state;

		//Sets text to gray
		for(Component c: getComponents())
		{
			if(c instanceof AALabel)
			{
				if(!state)
				{
					c.setForeground(Color.WHITE);
				}
				else
				{
					c.setForeground(Color.WHITE.darker());
				}
			}
		}

		//Set all children to act the same
		if(children != null && setChildren)
		{
			// The one-argument overload is used, so each wrapped child also propagates to its own
			// children.
			for(Block b : children.getBlocks())
			{
				b.setCommented(state);
			}
		}

		//Set nested children to act the same
		for(AbstractField f : this.fields.values())
		{
			// Only occupied override fields with a nested block are propagated to.
			if
			(
				f instanceof BlockFieldOverride
				&& ((BlockFieldOverride) f).isOverridden()
				&& ((BlockFieldOverride) f).getBlockField().getNested() != null
			)
			{
				((BlockFieldOverride) f).getBlockField().getNested().setCommented(state);
			}

			if(f instanceof BlockDropdown)
			{
				if(!state)
				{
					((BlockDropdown) f).refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
				}
				else
				{
					((BlockDropdown) f).refreshColor(Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY);
				}
			}

			if(f instanceof BlockSceneObjectChooser)
			{
				if(!state)
				{
					((BlockSceneObjectChooser) f).refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
				}
				else
				{
					((BlockSceneObjectChooser) f).refreshColor(Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY);
				}
			}
		}
	}

	public boolean isMarkedForTrash()
	{
		return isMarkedForTrash;
	}

	public void setMarkedForTrash(boolean state)
	{
		setMarkedForTrash(state, true);
	}

	/**
	 * Unlike setCommented, nested field blocks are updated with setChildren false, so a nested
	 * wrapper's own child group is not marked from here.
	 */
	public void setMarkedForTrash(boolean state, boolean setChildren)
	{
		isMarkedForTrash = state;

		//Set all children to act the same
		if(children != null && setChildren)
		{
			for(Block b : children.getBlocks())
			{
				b.setMarkedForTrash(state, true);
			}
		}

		//Set nested children to act the same
		for(AbstractField f : fields.values())
		{
			if
			(
				f instanceof BlockFieldOverride
				&& ((BlockFieldOverride) f).isOverridden()
				&& ((BlockFieldOverride) f).getBlockField().getNested() != null
			)
			{
				((BlockFieldOverride) f).getBlockField().getNested().setMarkedForTrash(state, false);
			}
		}
	}

	//Returns how many non-event wrappers enclose this block
	public int getWrapperNestLevel()
	{
		// Counts enclosing wrappers by climbing parent groups and stops at an event. A block in a
		// repeat inside an if inside an event: repeat gives 1 + level(repeat), if gives 1 +
		// level(if), and the event gives 0, so the result is 2.
		if(parentGroup != null && parentGroup.getWrapper() != null && !parentGroup.getWrapper().isEvent())
		{
			return 1 + parentGroup.getWrapper().getWrapperNestLevel();
		}

		return 0; //went until null, so no ancestral groups
	}

	//Returns the count of parents this block is nested in
	public int getNestLevel()
	{
		// Counts only the parentBlock chain of field nesting; wrapping groups are not counted.
		if(parentBlock == null)
		{
			return 0;
		}

		return 1 + parentBlock.getNestLevel();
	}

	//For returning the level to append a loop variable
	public int getRepeatNestLevel()
	{
		// Nested blocks defer to their outermost parent block; from there only wrappers tagged
		// "repeat" add one. A block in a repeat inside another repeat gets 2; a block in a while
		// inside one repeat gets 1.
		if(parentBlock != null)
		{
			return parentBlock.getRepeatNestLevel();
		}

		if(parentGroup == null)
		{
			return 0;
		}

		Block wrapper = parentGroup.getWrapper();

		if(wrapper == null)
		{
			return 0;
		}

		if(!wrapper.getDefinition().tag.equals("repeat"))
		{
			return wrapper.getRepeatNestLevel();
		}

		return 1 + wrapper.getRepeatNestLevel();
	}

	//Sorting blocks by layer
	public int compareTo(Block other)
	{
		// Difference of layer positions, so the sign puts the lower position first; both blocks
		// must belong to this block's editor.
		int thisLayer = editor.getPosition(this);
		int otherLayer = editor.getPosition(other);

		return thisLayer - otherLayer;
	}

	//Basics
	public Definition getDefinition()
	{
		return definition;
	}

	public void setDefinition(Definition definition)
	{
		this.definition = definition;
	}

	public EditArea getEditArea()
	{
		return editor;
	}

	public void mountGhostComponentAdapter(GhostComponentAdapter g, GhostMotionAdapter m)
	{
		ghostComponentAdapter = g;
		ghostMotionAdapter = m;
	}

	public GhostComponentAdapter getGhostComponentAdapter()
	{
		return ghostComponentAdapter;
	}

	public GhostMotionAdapter getGhostMotionAdapter()
	{
		return ghostMotionAdapter;
	}

	/**
	 * The copy is placed 48 pixels right and down and gets its own attached blocks from
	 * createBlock, so those slots are skipped below. Every other field copies its state through
	 * setTo, and a wrapper's children are duplicated into the copy's group.
	 */
	public Block clone(boolean addToArea)
	{
		Block b = Block.createBlock(definition, editor, getX() + 48, getY() + 48, addToArea);

		for(int ID : fields.keySet())
		{
			// Attached slots were already rebuilt by createBlock; copying them again would
			// duplicate the attached block.
			if(ID < definition.attachedDefs.length && definition.attachedDefs[ID] != null)
			{
				continue;
			}

			//Do not duplicate nested attribute blocks that belong to a different snippet
			AbstractField af = fields.get(ID);

			// An occupied field holding an attribute block from another snippet is left at its
			// default in the copy rather than copied.
			if(af instanceof BlockFieldOverride && ((BlockFieldOverride) af).isOverridden())
			{
				BlockFieldOverride bfo = ((BlockFieldOverride) af);

				if(bfo.getBlockField().hasNested())
				{
					Block inner = bfo.getBlockField().getNested();

					// Returns -1 for anything that isn't a per-snippet attribute block, and such
					// blocks are copied normally.
					int snippetID = inner.getSnippetIDForAttributeBlock();

					Debug.log("SnippetID: " + snippetID);
                    Debug.log("Edit Area ID: " + editor.getSnippet().getID());

					if(snippetID != -1)
					{
						if(editor.getSnippet().getID() != snippetID)
						{
							continue;
						}
					}
				}
			}

			// The copy was built from the same definition, so it has a field at every index this
			// block has.
			AbstractField f = b.getField(ID);
			f.setTo(b, fields.get(ID));
		}

		// The duplicated group is merged at the top of the copy's empty child group and its
		// positions are recomputed.
		if(isWrapper())
		{
			Group newGroup = getChildGroup().duplicate(b, true, addToArea);
			b.getChildGroup().combineAtTop(newGroup);
			b.getChildGroup().refreshPositions();
		}

		return b;
	}

	/**
	 * Both the definition flag and a "get-val-" or "set-val-" tag prefix are required.
	 */
	public boolean isAttributeBlock()
	{
		return definition.isAttributeBlock && (definition.tag.startsWith("get-val-") || definition.tag.startsWith("set-val-"));
	}

	/**
	 * Unlike isAttributeBlock, this checks only the tag prefix.
	 */
	public boolean isGameAttributeBlock()
	{
		return definition.tag.startsWith("get-game-val-") || definition.tag.startsWith("set-game-val-");
	}

	public int getSnippetIDForAttributeBlock()
	{
		if(isAttributeBlock())
		{
			// The third dash-separated part is the snippet ID, so "get-val-7-3" yields 7.
			String[] parts = definition.tag.split("-");
			return Integer.parseInt(parts[2]);
		}

		return -1;
	}

	public static boolean isAttributeBlock(Definition definition)
	{
		return definition.isAttributeBlock && (definition.tag.startsWith("get-val-") || definition.tag.startsWith("set-val-"));
	}

	public static int getSnippetIDForAttributeBlock(Definition definition)
	{
		if(isAttributeBlock(definition))
		{
			String[] parts = definition.tag.split("-");
			return Integer.parseInt(parts[2]);
		}

		return -1;
	}

	/**
	 * Fields are searched first so matching blocks nested anywhere below are removed before this
	 * one. It returns true only when this block itself matched and was removed; matches found
	 * deeper leave it returning false.
	 */
	public boolean removeAllBlocksOfType(String tag)
	{
		//Check each field
		for(AbstractField f : fields.values())
		{
			if(f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden())
			{
				((BlockFieldOverride) f).getBlockField().removeAllBlocksOfType(tag);
			}
		}

		//Check myself
		if(getDefinition().tag.equals(tag))
		{
			// A nested match is first detached from its parent field so the parent shrinks back
			// before removal.
			if(hasParentBlock())
			{
				unmountFromParent();
			}

			editor.removeElement(this, true);

			return true;
		}

		//Not tag, but may be parent too!
		else if(isWrapper() || isEvent())
		{
			// Wrapped children are only searched when this block itself doesn't match.
			getChildGroup().removeAllBlocksOfType(tag);
		}

		return false;
	}

	//Verifies this block and everything nested or wrapped in it.
	public boolean verify()
	{
		// Checks every wrapped child and every nested field block, and passes only if all of them
		// pass.
		boolean result = true;

		//Check all children
		if(children != null)
		{
			for(Block b : children.getBlocks())
			{
				// The recursive call comes first in the && so a failure doesn't stop the remaining
				// blocks from being verified.
				result = b.verify() && result;
			}
		}

		//Check all nested children
		for(AbstractField f : fields.values())
		{
			if(f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden())
			{
				result = ((BlockFieldOverride) f).getBlockField().verify() && result;
			}
		}

		return result;
	}

	//Refreshes the positions of the wrapped children
	public void refreshChildGroup()
	{
		// Only valid for wrappers and events, since other blocks have no child group.
		children.refreshPositions();
	}

	/**
	 * Wrappers raise their brace and cap along with themselves so the pieces stay together in the
	 * layer order; the wrapped blocks are left where they are.
	 */
	public void moveToFront(JLayeredPane p)
	{
		if(!isWrapper() && !isEvent())
		{
			p.moveToFront(this);
		}

		else
		{
			//Re-add this stuff
			p.moveToFront(this);
			p.moveToFront(getBrace());
			p.moveToFront(getBottomCap());

			//Don't actually bring children here.
		}
	}

	//Resets all the fields for me and anyone nested under me
	public void cleanFields()
	{
		// Looks up indices 0..size-1, which relies on field keys being contiguous from 0 as
		// initField assigns them.
		for(int i=0; i<fields.size(); ++i)
		{
			AbstractField a = fields.get(i);

			if(a instanceof BlockFieldOverride)
			{
				BlockFieldOverride bfo = (BlockFieldOverride) a;

				// Plain block fields without a nested block have their text cleared; occupied
				// override fields pass the cleanup on to the nested block.
				if(a instanceof BlockField && !((BlockField) a).hasNested())
				{
					//Reset values for attached fields
					BlockField bf = ((BlockField) a);
					bf.setFieldValue("");
				}
				else
				{
					if(bfo.isOverridden())
					{
						if(bfo.getBlockField().hasNested())
						{
							bfo.getBlockField().getNested().cleanFields();
						}
					}
				}
			}
		}
	}

	/////////////////////////////////////////////
	// Code Wrappers
	/////////////////////////////////////////////

	//Re-arranges the braces based on the current size of the outside block
	public void syncChildren()
	{
		// The brace goes straight below the block's preferred height and the cap below the brace,
		// one pixel higher so the edges overlap. A block at y=100, height 20, with a 21-pixel
		// brace puts the brace at 120 and the cap at 140.
		if(isWrapper())
		{
			//Spacing fix
			if(editor != null)
			{
				editor.moveElement(brace, getBounds().x, getBounds().y + getPreferredSize().height,  false);
			}

			// The cap is resized to the block's current width so it follows expand and shrink.
			bottomCap.setPreferredSize(new Dimension(getPreferredSize().width, SHORT_HEIGHT));

			if(editor != null)
			{
				editor.moveElement(bottomCap, getBounds().x, getBounds().y + brace.getPreferredSize().height + getPreferredSize().height - 1, false);
			}
		}

		//Update wrapper positioning of children under me
		if(editor != null)
		{
			// Nested blocks get their error marker moved and are synced in turn, so a nested
			// wrapper's brace follows its parent.
			for(AbstractField a : fields.values())
			{
				if(a instanceof BlockFieldOverride)
				{
					BlockFieldOverride bfo = (BlockFieldOverride) a;

					if(bfo.isOverridden() && bfo.getBlockField().hasNested())
					{
						Block b = bfo.getBlockField().getNested();

						editor.refreshErrorPosition(b);
						b.syncChildren(); //for wrappers, so everything inside will move
					}
				}
			}
		}
	}

	public Brace getBrace()
	{
		return brace;
	}

	public BottomCap getBottomCap()
	{
		return bottomCap;
	}

	public Rectangle getBraceBounds()
	{
		return brace.getBounds();
	}

	public Rectangle getBottomCapBounds()
	{
		return bottomCap.getBounds();
	}

	/**
	 * For wrappers this adds the brace and cap, so a default wrapper reports 20 + 21 + 12 = 53.
	 */
	public int getPreferredHeight()
	{
		int toReturn = getPreferredSize().height;

		if(isWrapper() && brace != null)
		{
			toReturn += brace.getPreferredSize().height;
			toReturn += bottomCap.getPreferredSize().height;
		}

		return toReturn;
	}

	// Basics
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Block Creation
	/////////////////////////////////////////////

	public static Block createBlock(Definition def, EditArea area, int x, int y)
	{
		return createBlock(def, area, x ,y, true);
	}

	/**
	* Creates a Block Base based on the Base Snippet Definition
	*/
	public static Block createBlock(Definition def, EditArea area, int x, int y, boolean add)
	{
		// Event is tested before action and wrapper, and anything else, including literals,
		// becomes a normal block.
		Block b = null;

		if (def.isEvent())
		{
			b = createEventBlock(def, area, add);
		}

		else if (def.isAction())
		{
			b = createActionBlock(def, area, add);
		}

		else if (def.isWrapper())
		{
			b = createWrapperBlock(def, area, add);
		}

		else
		{
			b = createNormalBlock(def, area, add);
		}

		ArrayList<Block> blocks = new ArrayList<Block>();
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();

		for(int i = 0; i < def.fields.length; ++i)
		{
			// The block list runs parallel to the field indices: slots with an attached definition
			// get a freshly built attached block that is not added to the area, and the rest hold
			// null.
			if(i < def.attachedDefs.length && def.attachedDefs[i] != null)
			{
				Block attached = createBlock(def.attachedDefs[i], area, 0, 0, false);
				attached.setAttached(true);
				blocks.add(attached);
			}

			else
			{
				blocks.add(null);
			}

			fields.add(b.getField(i));

			// Scene object choosers are finished before the definition builds the row.
			if(b.getField(i) instanceof BlockSceneObjectChooser)
			{
				BlockSceneObjectChooser cb = ((BlockSceneObjectChooser) b.getField(i));
				cb.finish();
			}
		}

		// parseForGUIStart runs before the block is in the area and parseForGUIEnd after it, so
		// the end phase can rely on the block being placed.
		def.parseForGUIStart(b, blocks, fields, false);

		if(add)
		{
			area.addElement(b, x, y);
			area.refreshElement(b);
		}

		def.parseForGUIEnd(b, blocks, fields, false);

		return b;
	}

	public static Block createBlock(Block block, EditArea area, int x, int y, boolean add)
	{
		return createBlock(block.getDefinition(), area, x, y, add);
	}

	/**
	* Call this to completely redecorate a block with a different definition
	*/
	public void resetBlock(Definition def)
	{
		// Keeps the block's type, theme and padding and rebuilds only the fields and row from the
		// new definition; the block must already belong to an edit area, since refreshElement is
		// called on it.
		definition = def;

		this.fields.clear();
		removeAll();
		setPreferredSize(new Dimension(DEFAULT_WIDTH, defaultHeight));

		for(int i = 0; i < def.fields.length; ++i)
		{
			initField();
		}

		ArrayList<Block> blocks = new ArrayList<Block>();
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();

		for(int i = 0; i < def.fields.length; ++i)
		{
			blocks.add(null);
			fields.add(this.getField(i));

			// Scene choosers are reset to show "Actor" before being finished, and no attached
			// blocks are passed to the definition.
			if(this.getField(i) instanceof BlockSceneObjectChooser)
			{
				BlockSceneObjectChooser cb = ((BlockSceneObjectChooser) this.getField(i));
				cb.toDisplay = "Actor";
				cb.updateDisplay();
				cb.finish();
			}
		}

		def.parseForGUIStart(this, blocks, fields, false);
		getEditArea().refreshElement(this);
		def.parseForGUIEnd(this, blocks, fields, false);
	}

	// Block Creation
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Encoding
	/////////////////////////////////////////////

	//Returns the definition of the custom block receiver enclosing the given block, if any
	public static Definition getReceiverDefinition(Block b)
	{
		// Climbs outward until it reaches a receiver block and returns that block's definition, or
		// null when no receiver encloses it.
		if (b.isBYOB())
		{
			return b.getDefinition();
		}

		// The wrapping group is tried before the parent block at each step.
		if (b.getParentGroup() != null && b.getParentGroup().getWrapper() != null)
		{
			return getReceiverDefinition(b.getParentGroup().getWrapper());
		}

		else if (b.getParentBlock() != null)
		{
			return getReceiverDefinition(b.getParentBlock());
		}

		return null;
	}

	/**
	 * parent is null only for top-level blocks, which read their x/y and are added to the area.
	 * rootAncestor is the outermost block of the tree being read, varE lists the source snippet's
	 * variables, and headless is passed through to the definition's GUI parsing.
	 */
	public static Block fromXML(Element e, EditArea area, Block parent, Block rootAncestor, boolean headless, Element varE)
	{
		// The element name is the block tag, as written by toXML.
		String tag = e.getTagName();
		Definition def = Definitions.fetch(tag);

		Block b = null;

		ArrayList<Block> blocks = new ArrayList<Block>();
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();

		Group g = null;

		//Attribute blocks that reference another snippet are remapped onto this snippet's variables
		if ((varE != null || (def == null)) && (tag.startsWith("get-val-") || tag.startsWith("set-val-")))
		{
			// Tags have the form "get-val-<snippet>-<variable>"; remapping only happens when the
			// snippet part differs from the snippet being loaded.
			try
			{
				int behaviorID = Integer.parseInt(tag.split("-")[2]);
				BaseSnippet snip = area.getSnippet();

				if (behaviorID != snip.getID())
				{
					String lastPart = tag.split("-")[3]; //ID of the variable, which is actually the field number when unanalyzed

					// Without a variable list nothing is copied, and the tag is still remapped
					// with the old variable ID below.
					if(varE != null)
					{
						NodeList fieldList = varE.getChildNodes();

						for (int j = 0; j < fieldList.getLength(); ++j)
						{
							if (fieldList.item(j) instanceof Element)
							{
								Element field = (Element) fieldList.item(j);

								int ID = Integer.parseInt(field.getAttribute("id"));
			                    String type = field.getTagName();

			                    String fieldName = field.getAttribute("name");
			                    String fullName = field.getAttribute("fullname");

			                    // Only the saved variable whose id matches the tag's last part is
			                    // considered.
			                    if (ID == Integer.parseInt(lastPart))
			                    {
			                    	boolean exists = false;

			                    	// Loops over the target snippet's variables and stops at the
			                    	// first one with the same name. The same name and type means
			                    	// the existing variable is reused and nothing is copied. The
			                    	// same name with another type renames the incoming one with a
			                    	// "2" suffix and copies it.
			                    	for(BaseVariable snipVar : snip.getVariables().values())
			                    	{
			                    		if(snipVar.getType().equals(type) && snipVar.getName().equals(fieldName))
			                    		{
			                    			exists = true;
			                    			lastPart = snipVar.getID() + "";
			                    			break;
			                    		}

			                    		else if(snipVar.getName().equals(fieldName))
			                    		{
			                    			//conflicting names, change this one
			                    			fieldName = fieldName + "2";
			                    			fullName = fullName + " 2";
			                    			break;
			                    		}
			                    	}

			                    	// The break leaves the scan of saved variables, since the tag
			                    	// can now point at the existing variable.
			                    	if(exists)
			                    	{
			                    		break;
			                    	}

									/////

                                	//Copy the variable into this snippet

									Debug.log("Copying variable from copied snippet: " + fieldName);

			                        // The copy gets a new variable ID in this snippet, and that ID
			                        // becomes the tag's last part.
			                        ID = snip.nextVarID();
			                        lastPart = ID + "";

                                	String desc = field.getAttribute("desc");
                                	String dropdown = field.getAttribute("dropdown");
		        					String defaultValue = field.getAttribute("default");
		        					int order = Integer.parseInt(field.getAttribute("order"));
		        					boolean isHidden = Boolean.parseBoolean(field.getAttribute("hidden"));

			                        IVariable var = new IVariable(ID, order, fieldName, fullName, desc, type, defaultValue, isHidden, dropdown);
			                        snip.getVariables().put(ID, var);

			                        // List variables also read their contents from the saved
			                        // element.
			                        if(type.equalsIgnoreCase("list"))
			                        {
			                        	var.setRealValue(ActorTypeReader.readList(field));
			                        }

			                    	// The panel is told about the copied variable in addition to
			                    	// it being placed in the snippet's variable map.
			                    	area.getParentPanel().addCopiedVar(var);
			                        break;
			                    }
							}
						}
					}

					//Remap the tag onto this snippet, even if the variable couldn't be copied
					if(tag.contains("get"))
					{
						// Remapped tags keep get or set and point at this snippet's ID with the
						// resolved variable ID.
						tag = "get-val-" + snip.getID() + "-" + lastPart;
						def = Definitions.fetch(tag);
					}

					else
					{
						tag = "set-val-" + snip.getID() + "-" + lastPart;
						def = Definitions.fetch(tag);
					}
				}
			}

			catch(Exception ex)
			{
				// Any parse failure is only logged; the original tag and definition are then used
				// as they are.
				Debug.error(ex);
			}
		}

		//Resolve custom blocks, BYOB receivers and BYOB parameters that aren't registered definitions

		if(def == null)
		{
			// Tags not found in the registry are resolved here by prefix; the custom block
			// resource supplies its spec, and its code template is refreshed.
			if (tag.startsWith("custom"))
			{
				int ID = Integer.parseInt(tag.split("-")[1]);

				Resource r = G.getGame().getResource(ID);

				//Block exists
				if(r instanceof CustomBlock)
				{
					def = ((CustomBlock) r).getSpec();

					BYOBPanel.refreshCodeTemplate((CustomBlock) r);
				}
			}

			else if (tag.startsWith("receiver"))
			{
				// Receiver tags look up the snippet's custom receiver by the number after the
				// first dash, then load it against its custom block.
				int ID = Integer.parseInt(tag.split("-")[1]);

				def = (Definition) area.getSnippet().getCustomReceiver(ID);

				def = EditArea.loadBYOB(area, (ISnippet) area.getSnippet(), def,
				(CustomBlock) G.getGame().getResource(def.customBlockID));
			}

			else if (tag.startsWith("ureceiver"))
			{
				int ID = Integer.parseInt(tag.split("-")[1]);

				def = (Definition) area.getSnippet().getCustomReceiver(ID);
			}

			else if (tag.startsWith("get-byobval"))
			{
				// Parameter getters only make sense inside a block being read, so a top-level one
				// is dropped.
				if (parent == null)
				{
					//Fail
					return null;
				}

				// The fourth and fifth dash-separated parts give the custom block ID and the
				// parameter position.
				int customBlockID = Integer.parseInt(tag.split("-")[3]);
				int position = Integer.parseInt(tag.split("-")[4]);

				Definition parentDef = rootAncestor.getDefinition();

				//The root ancestor must be a receiver
				if (!parentDef.tag.startsWith("receiver"))
				{
					return null;
				}

				if (parentDef == null)
				{
					return null;
				}

				// The parameter's name and type are taken from the receiver's definition at that
				// position to build a getter definition.
				String blankName = parentDef.fieldNames[position];
				String blankType = parentDef.fields[position].toString();

				//Make a blank definition that always loads default/central data for this one - requires position
				def = SnippetDesigner.createBYOBGetter((ISnippet) area.getSnippet(), blankName, blankType, customBlockID, position);
			}

			// As a last resort the registry may convert an obsolete tag into a current block,
			// which also fills the field and block lists.
			if(def == null)
			{
				//Not a custom block. Can try to convert from one Action Type to Another.
				b = Definitions.get().convertBlock(tag, blocks, fields, area);

				if(b != null)
				{
					def = b.getDefinition();
					tag = def.tag;
				}
			}

			// Unknown tags that nothing could resolve are logged and dropped, so the caller gets
			// null.
			if(def == null)
			{
				Debug.error("Warning: This kind of block does not exist: " + tag);
				return null;
			}
		}

		// Even registered tags are offered to convertBlock, and a converted block's definition and
		// tag replace the ones read.
		if(b == null)
		{
			//Not a custom block. Can try to convert from one Action Type to Another.
			b = Definitions.get().convertBlock(tag, blocks, fields, area);

			if(b != null)
			{
				def = b.getDefinition();
				tag = def.tag;
			}
		}

		int x = 0;
		int y = 0;

		boolean isCommented = false;

		// A missing comment attribute parses as false.
		try
		{
			isCommented = Boolean.parseBoolean(e.getAttribute("comment"));
		}
		catch(Exception ex)
		{

		}

		// Only top-level non-literal blocks carry coordinates; nested ones are positioned by their
		// parent.
		if(!def.isLiteral() && parent == null)
		{
			x = Integer.parseInt(e.getAttribute("x"));
			y = Integer.parseInt(e.getAttribute("y"));
		}

		// No converted block exists, so a fresh one is created and the lists get one null slot per
		// field, with attached slots filled in.
		if(b == null)
		{
			//Create Block
			b = createAppropriateBlock(def, area, true);

			for(int i = 0; i < def.fields.length; ++i)
			{
				fields.add(null);
				blocks.add(null);
			}

			for(int i = 0; i < def.attachedDefs.length; ++i)
			{
				if (def.attachedDefs[i] != null)
				{
					Block attached = createBlock(def.attachedDefs[i], area, 0, 0, false);
					attached.setAttached(true);
					blocks.set(i, attached);
					fields.set(i, b.getField(i));
				}
			}
		}

		if (b != null)
		{
			b.setCommented(isCommented);
		}

		// The first block read becomes the root that nested byob parameter getters check against.
		if(rootAncestor == null)
		{
			rootAncestor = b;
		}

		NodeList itemList = e.getChildNodes();

		// Saved field ids index the slots that are still empty. With slots [filled, empty, empty]
		// realID is [1, 2], so saved id 0 goes to field 1.
		ArrayList<Integer> realID = new ArrayList<Integer>();

		for(int i = 0; i < fields.size(); ++i)
		{
			if(fields.get(i) == null)
			{
				realID.add(i);
			}
		}

		if(itemList != null)
		{
			for(int i = 0; i < itemList.getLength(); ++i)
			{
				if(itemList.item(i) instanceof Element)
				{
					Element c = (Element) itemList.item(i);

					int ID = Integer.parseInt(c.getAttribute("id"));

					// Negative ids skip the mapping and still reach the checks below.
					if(ID >= 0)
					{
						try
						{
							ID = realID.get(ID);
						}

						catch(Exception ex)
						{
							//Some blocks update in conversion.
							//We'll just lose this input.
							Debug.log(ex);
							continue;
						}
					}

					if (ID < def.fields.length)
					{
						//Field
						if(c.getTagName().equals("group"))
						{
							// A group element becomes the child group, mounted after conversion so
							// it lands on the final block.
							g = Group.fromXML(area, c, false, b, rootAncestor, headless, varE);
						}

						else
						{
							// Each child element is read recursively with this block as parent and
							// the same root.
							Block childBlock = fromXML(c, area, b, rootAncestor, headless, varE);
							b.setCommented(isCommented);
							blocks.set(ID, childBlock);
							fields.set(ID, b.getField(ID));

							if(childBlock != null)
							{
								AbstractField field = b.getField(ID);

								if(field instanceof BlockSceneObjectChooser)
								{
									((BlockSceneObjectChooser) field).finish();
								}
							}

							// A null child means the element held a plain value, which is applied
							// according to the field's type.
							if(childBlock == null)
							{
								AbstractField field = b.getField(ID);

								if(field instanceof BlockColorChooser)
								{
									// A variable reference (vid) takes priority; failing that, the
									// r, g and b attributes make a fixed color.
									try
									{
										int vid = Integer.parseInt(c.getAttribute("vid"));
										((BlockColorChooser) field).setVariable(vid);
									}

									catch(Exception err)
									{
										try //Try setting up a color
										{
											int red = Integer.parseInt(c.getAttribute("r"));
											int green = Integer.parseInt(c.getAttribute("g"));
											int blue = Integer.parseInt(c.getAttribute("b"));

											Color color = new Color(red, green, blue);

											((BlockColorChooser) field).setColor(color);
										}

										catch(Exception e2)
										{
											Debug.error("Could not set color for field.");
											Debug.error(e2);
										}
									}
								}

								else if(field instanceof BlockSceneObjectChooser)
								{
									Debug.log("Reading element ID: " + c.getAttribute("eid"));

									// A numeric eid is a scene element ID; otherwise the keywords
									// written by toXML select this actor, last collided, last
									// created or a variable.
									try
									{
										int elementID = Integer.parseInt(c.getAttribute("eid"));
										((BlockSceneObjectChooser) field).setObject(c.getTagName(), elementID);
									}

									catch(Exception err)
									{
										String s = c.getAttribute("eid");

										if(s.equals("this"))
										{
											((BlockSceneObjectChooser) field).selectThisActor();
										}

										else if(s.equals("lastcollided"))
										{
											((BlockSceneObjectChooser) field).selectLastCollided();
										}

										else if(s.equals("lastcreated"))
										{
											((BlockSceneObjectChooser) field).selectLastCreated();
										}

										else if(s.equals("var"))
										{
											Debug.log("Reading variable ID: " + c.getAttribute("vid"));
											try
											{
												int vID = Integer.parseInt(c.getAttribute("vid"));
												((BlockSceneObjectChooser) field).setVariable(c.getTagName(), vID);
											}

											catch(Exception err2)
											{
												Debug.error(err2);
											}
										}
									}

									((BlockSceneObjectChooser) field).finish();
								}

								else if(field instanceof GenericObjectChooser)
								{
									Debug.error("Reading generic element ID: " + c.getAttribute("eid"));

									try
									{
										int elementID = Integer.parseInt(c.getAttribute("eid"));
										((GenericObjectChooser) field).setObject(c.getTagName(), elementID);
									}

									catch(Exception err)
									{
										String s = c.getAttribute("eid");

										if(s.equals("var"))
										{
											Debug.log("Reading variable ID: " + c.getAttribute("vid"));
											try
											{
												int vID = Integer.parseInt(c.getAttribute("vid"));
												((GenericObjectChooser) field).setVariable(c.getTagName(), vID);
											}

											catch(Exception err2)
											{
												Debug.error(err2);
											}
										}
									}
								}

								else
								{
									// Remaining fields take their text from the val attribute.
									Object val = c.getAttribute("val");

									if (field instanceof BlockFieldOverride && ((BlockFieldOverride) field).isOverridden())
									{
										((BlockFieldOverride) field).getBlockField().setFieldValue(val);
									}

									else if(field instanceof TextAreaField)
									{
										((TextAreaField) field).setFieldValue(val);
									}

									else if(field instanceof CodeAreaField)
									{
										((CodeAreaField) field).setFieldValue(val);
									}

									else if(field instanceof BlockDropdown)
									{
										// A saved index that is out of range falls back to the
										// first item, and an empty dropdown selects nothing.
										try
										{
											((BlockDropdown) field).selectElement(Integer.parseInt((String) val));
										}
										catch(Exception ex)
										{
											Debug.log("Couldn't init dropdown due to OOB index. Using 0th index instead.");

											try
											{
												((BlockDropdown) field).setSelectedIndex(0);
											}

											catch(Exception ex2)
											{
												Debug.log("This dropdown has no items. Selecting nothing.");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		//Child complex/nested blocks need to know about creation before parents
		if(!def.isLiteral())
		{
			// Both GUI phases run before conversion, and complexConvertBlock may return a
			// different block that replaces b.
			def.parseForGUIStart(b, blocks, fields, headless);
			def.parseForGUIEnd(b, blocks, fields, headless);

			b = Definitions.get().complexConvertBlock(tag, b, area, headless);

			if(g != null)
			{
				g.mountToWrapper(b);
				b.children = g;
			}

			// Only top-level blocks are placed in the area; nested ones are placed by their
			// parent's definition.
			if(parent == null && area != null)
			{
				area.addElement(b, x, y);
				area.refreshElement(b);
			}

			if (b != null)
			{
				// Re-applies the block's own comment state without overriding the wrapped
				// children, which were read with their own states.
				b.setCommented(isCommented, false);
			}
		}

		return b;
	}

	/**
	* Returns the given items sorted and then reversed.
	*/
	public List<AbstractField> sortList(Collection l)
	{
		// Copies the collection, sorts it by natural order and reverses it, giving descending
		// order; the elements must be mutually Comparable.
		ArrayList toReturn = new ArrayList();

		for(Object r : l)
		{
			toReturn.add(r);
		}

		Collections.sort(toReturn);
		Collections.reverse(toReturn);

		return toReturn;
	}

	public Element toXML(Document document)
	{
		// The element name is the block's tag, which fromXML looks up again.
		Element e = document.createElement(definition.tag);

		e.setAttribute("x", getX() + "");
		e.setAttribute("y", getY() + "");

		e.setAttribute("comment", isCommented + "");

		// The child group is written before the fields.
		if (children != null)
		{
			Element groupNode = children.toXML(document);
			e.appendChild(groupNode);
		}

		ArrayList<Integer> sorted = new ArrayList<Integer>();

		for(int ID : fields.keySet())
		{
			// Attached slots are skipped because createBlock rebuilds them on load.
			if(ID < definition.attachedDefs.length && definition.attachedDefs[ID] != null)
			{
				continue;
			}

			sorted.add(ID);
		}

		// Fields are written in ascending index order, and CODE_BLOCK slots are not written.
		Collections.sort(sorted);

		for (int ID : sorted)
		{
			boolean isCodeBlock = getDefinition().fields[ID].equals(Definition.Type.CODE_BLOCK);

			if(isCodeBlock)
			{
				continue;
			}

			AbstractField f = fields.get(ID);
			Element c = null;

			// An occupied field is saved as the nested block's own element, which fromXML reads
			// recursively.
			if (f instanceof BlockFieldOverride
			&& ((BlockFieldOverride) f).isOverridden()
			&& ((BlockFieldOverride) f).getBlockField().hasNested())
			{
				c = ((BlockFieldOverride) f).getBlockField().getNested().toXML(document);
			}

			else if(f instanceof BlockDropdown)
			{
				// Dropdowns store their selected index as text, which fromXML parses back as an
				// int.
				c = document.createElement("int");
				c.setAttribute("val", ((BlockDropdown) f).getSelectedElement() + "");
			}

			else if(f instanceof BlockColorChooser)
			{
				c = document.createElement("color");

				BlockColorChooser field = ((BlockColorChooser) f);

				// A variable reference replaces the color channels, matching the order fromXML
				// tries them.
				if(field.choseVariable())
				{
					c.setAttribute("vid", field.getVariableID() + "");
				}
				else
				{
					c.setAttribute("r", ((BlockColorChooser) f).getColor().getRed() + "");
					c.setAttribute("g", ((BlockColorChooser) f).getColor().getGreen() + "");
					c.setAttribute("b", ((BlockColorChooser) f).getColor().getBlue() + "");
				}
			}

			else if(f instanceof BlockSceneObjectChooser)
			{
				BlockSceneObjectChooser chooser = ((BlockSceneObjectChooser) f);

				c = document.createElement(chooser.getTagName());

				// Checks element, variable, last created and last collided in that order; when
				// nothing was chosen, scene snippets save "lastcreated" and others save "this".
				if(chooser.choseElement())
				{
					Debug.log("Write out element ID: " + chooser.getElementID());
					c.setAttribute("eid", chooser.getElementID() + "");
				}

				else if(chooser.choseVariable())
				{
					Debug.log("Write out actor variable: " + chooser.getVariableID());
					c.setAttribute("eid", "var");
					c.setAttribute("vid", chooser.getVariableID() + "");
				}

				else if(chooser.choseLastCreated())
				{
					Debug.log("Write out Last Created");
					c.setAttribute("eid", "lastcreated");
				}

				else if(chooser.choseLastCollided())
				{
					Debug.log("Write out Last Collided");
					c.setAttribute("eid", "lastcollided");
				}

				//Write out based on snippet type
				else if(editor.getSnippet().isScene())
				{
					Debug.log("Write out Last Created for Scene Snippet (nothing was chosen)");
					c.setAttribute("eid", "lastcreated");
				}

				else
				{
					Debug.log("Write out thisActor");
					c.setAttribute("eid", "this");
				}
			}

			else if(f instanceof GenericObjectChooser)
			{
				GenericObjectChooser chooser = ((GenericObjectChooser) f);

				c = document.createElement(chooser.getTagName());

				if(chooser.choseElement())
				{
					Debug.log("Write out generic element ID: " + chooser.getElementID());
					c.setAttribute("eid", chooser.getElementID() + "");
				}

				else if(chooser.choseVariable())
				{
					Debug.log("Write out generic attribute: " + chooser.getVariableID());
					c.setAttribute("eid", "var");
					c.setAttribute("vid", chooser.getVariableID() + "");
				}
			}

			else if(f instanceof TextAreaField)
			{
				c = document.createElement("int");
				c.setAttribute("val", EscapeChars.forXML(((TextAreaField) f).getFieldValue()));
			}

			else if(f instanceof CodeAreaField)
			{
				c = document.createElement("int");
				c.setAttribute("val", EscapeChars.forXML(((CodeAreaField) f).getFieldValue()));
			}

			else
			{
				// Any other field type is written as a plain block field with escaped text.
				c = document.createElement("int");
				c.setAttribute("val", EscapeChars.forXML(((BlockField) f).getFieldValue()));
			}

			// The id is the field index, not the position among written elements.
			c.setAttribute("id", ID + "");

			e.appendChild(c);
		}

		return e;
	}

	/**
	* Will calc and return a String for the outputted code
	*/
	public String toCode(int indentLevel, StringBuffer messageContents, String language, int startingLine, int startingCol)
	{
		// Commented blocks contribute no code and leave their previous code range untouched.
		if(isCommented)
		{
			return "";
		}

		String s = definition.parseCode(indentLevel, this, messageContents, language, startingLine, startingCol);

		// A block placed in a parent's SCENE-typed field gets the scene ID appended: ".getID()"
		// for AS3 and HAXE, ".ID" for any other language.
		if(parentBlock != null)
		{
			if(parentField != null)
			{
				//A block nested in a scene field yields the scene's ID
				for(int i: parentBlock.fields.keySet())
				{
					// The parent's field index is found by identity with the field this block is
					// nested in.
					if(parentField == parentBlock.fields.get(i))
					{
						if(parentBlock.definition.fields[i] == Definition.Type.SCENE)
						{
							if(language.equals("AS3"))
							{
								s += ".getID()";
							}
							else if(language.equals("HAXE"))
							{
								s += ".getID()";
							}
							else
							{
								s += ".ID";
							}
						}
					}
				}
			}
		}

		String tabs = "";

		// Only statement-level blocks are indented, four spaces per level; normal blocks are
		// inline expressions.
		if(!isNormal())
		{
			for(int i = 0; i < indentLevel; ++i)
			{
				tabs += "    ";
			}
		}

		if(isNormal())
		{
			// Inline blocks span one line: from startingCol 10 with 5 characters of code the range
			// covers columns 10 to 14.
			codeRange = new CodeRange(startingLine, startingCol, startingCol - 1 + s.length());
		}

		else
		{
			int endLine = startingLine;
			int i = -1;

			while((i = s.indexOf("\n", i + 1)) != -1)
			{
				endLine ++;
			}

			codeRange = new CodeRange(startingLine, endLine);
		}

		return tabs + s;
	}

	// Encoding
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Other Piece Management
	/////////////////////////////////////////////

	//ParentGroup
	public Group getParentGroup()
	{
		return parentGroup;
	}

	/**
	 * Nested blocks climb to their outermost parent block, then the group chain decides the top
	 * group.
	 */
	public Group getAncestralGroup()
	{
		//Recursively check
		if(parentBlock != null)
		{
			return parentBlock.getAncestralGroup();
		}

		else if(parentGroup != null)
		{
			//If reference to wrapper, more links exist
			return parentGroup.getAncestralGroup();
		}

		//This block has no groups
		return null;
	}

	/**
	 * Does nothing for blocks that have no group.
	 */
	public void refreshAncestralGroup()
	{
		Group g = getAncestralGroup();

		if(g != null)
		{
			g.refreshAncestralGroup();
		}
	}

	public boolean hasParentGroup()
	{
		return parentGroup != null;
	}

	public void setParentGroup(Group g)
	{
		// Normal blocks refuse groups with ID -1, the ID given to wrapper child groups, so an
		// expression block is never parented to one.
		if(isNormal())
		{
			if(g != null)
			{
				if(g.getID() == -1)
				{
					return;
				}
			}
		}

		parentGroup = g;
	}

	//Types of Blocks
	public boolean isNormal()
	{
		return type.equals(BlockType.NORMAL);
	}

	public boolean isAction()
	{
		return type.equals(BlockType.ACTION);
	}

	public boolean isJustAWrapper()
	{
		return type.equals(BlockType.WRAPPER);
	}

	public boolean isWrapper()
	{
		return type.equals(BlockType.WRAPPER) || type.equals(BlockType.EVENT);
	}

	//Check for actor receivers
	public boolean isCustomEvent()
	{
		// Matches message receivers and custom events by tag prefix.
		return definition.tag.startsWith("receive-message") || definition.tag.startsWith("event-custom");
	}

	//Check for calls to custom blocks
	public boolean isCustom()
	{
		// "custom-code" and "custom-receive..." share the prefix but aren't calls to custom
		// blocks.
		return definition.tag.startsWith("custom-") && !definition.tag.equals("custom-code") && !definition.tag.startsWith("custom-receive");
	}

	public boolean isBYOB()
	{
		return definition.tag.startsWith("receiver");
	}

	public boolean isBYOBParameter()
	{
		return definition.tag.startsWith("get-byobval");
	}

	public boolean isEvent()
	{
		return type.equals(BlockType.EVENT);
	}

	/**
	 * Drives the repeat icon on the bottom cap.
	 */
	public boolean isLoop()
	{
		return definition.tag.equals("while")
		|| definition.tag.equals("repeat")
		|| definition.tag.equals("repeatu")
		|| definition.tag.equals("for-each")
		|| definition.tag.equals("actors-of-type3")
		|| definition.tag.equals("actors-in-group")
		|| definition.tag.equals("actors-in-region")
		|| definition.tag.equals("actors-on-screen")
		|| definition.tag.equals("savefile-foreach")
		|| definition.tag.equals("for-each-good")
		|| definition.tag.equals("collision-foreach");
	}

	/**
	 * Only event blocks count, and only these four tags.
	 */
	public boolean isSpecialEvent()
	{
		return type.equals(BlockType.EVENT) &&
		(
			definition.tag.equals("step")
			|| definition.tag.equals("init")
			|| definition.tag.equals("draw")
			|| definition.tag.equals("collide")
		);
	}

	public boolean isReturn()
	{
		return definition.tag.equals("return");
	}

	public boolean isBottom()
	{
		return isBottom;
	}

	/**
	 * A subset of the tags that set isBottom in the constructor; "break" and "continue" are not
	 * included.
	 */
	public boolean isSpecialBottom()
	{
		return definition.tag.equals("stop") || definition.tag.equals("return") || definition.tag.equals("cancel");
	}

	/**
	* A shortcut to iterate a block to search for a drawing definition
	*/
	public boolean containsDrawing()
	{
		// Searches nested field blocks depth-first; wrapped children are not searched.
		if (hasChildBlocks())
		{
			for(AbstractField f : getFields().values())
			{
    			if (f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden())
    			{
      				BlockField field = ((BlockFieldOverride) f).getBlockField();

      				if (field.hasNested())
      				{
        				Block nested = field.getNested();

        				if (nested.getDefinition().isDrawing())
        				{
          					return true;
        				}

        				if (nested.containsDrawing())
        				{
          					return true;
        				}
      				}
    			}
  			}
		}

		return false;
	}

	//Block or BlockField
	//Nesting
	public void setParentBlock(Block parent, BlockFieldOverride parentField)
	{
		// Both parent links are set together; unmountFromParent needs both.
		this.parentBlock = parent;
		this.parentField = parentField;
	}

	//Used to reset a field to default if a block is removed
	public void unmountFromParent()
	{
		// Called while still mounted: parentBlock and parentField must be set. The field's default
		// size minus this block's width gives a negative change; a 30-pixel field holding an
		// 80-pixel block gives -50, so the parent shrinks by 50.
		parentField.setOverride(false);

		int dw = parentField.getBFOSize().width - getPreferredSize().width;

		//Put the width back
		parentField.getBlockField().switchToField();
		parentBlock.shrink(dw);
		// Expanding by zero with no block makes the parent recompute its height now that the
		// nested block is gone. parentField stays set.
		parentBlock.expand(null, null, 0);

		parentBlock = null;
	}

	public void setAttached(boolean isAttached)
	{
		this.isAttached = isAttached;
	}

	public boolean isAttached()
	{
		return isAttached;
	}

	public Block getParentBlock()
	{
		return parentBlock;
	}

	public BlockFieldOverride getParentField()
	{
		return parentField;
	}

	public boolean hasParentBlock()
	{
		return parentBlock != null;
	}

	public Rectangle getGlobalBounds()
	{
		// Nested blocks have bounds relative to their parent panel, so they are converted to
		// editor coordinates; top-level bounds are used as they are.
		if(hasParentBlock())
		{
			return SwingUtilities.convertRectangle(this, getBounds(), editor);
		}

		return getBounds();
	}

	public boolean hasChildBlocks()
	{
		for(AbstractField f : fields.values())
		{
			if
			(
				f instanceof BlockFieldOverride
				&& ((BlockFieldOverride) f).isOverridden()
				&& ((BlockFieldOverride) f).getBlockField().hasNested()
			)
			{
				return true;
			}
		}

		return false;
	}

	/**
	* Given a point relative to the block's top-left corner, return the inner-most block to which the point corresponds.
	*/
	public Block getChildBlockForPoint(int localX, int localY)
	{
		// Walks occupied fields whose bounds contain the point, descending with the point shifted
		// by the field's origin. The deepest nested block is returned, and null if the point lies
		// in no nested field.
		for(AbstractField f : fields.values())
		{
			if
			(
				f instanceof BlockFieldOverride
				&& ((BlockFieldOverride) f).isOverridden()
				&& ((BlockFieldOverride) f).getBlockField().hasNested()
			)
			{
				BlockField field = ((BlockFieldOverride) f).getBlockField();

				Rectangle inner = field.getBounds();

				if(inner.contains(localX, localY))
				{
					if(field.getNested().hasChildBlocks())
					{
						Block innerTest = field.getNested().getChildBlockForPoint(localX - inner.x, localY - inner.y);

						if(innerTest != null)
						{
							return innerTest;
						}
					}

					return field.getNested();
				}
			}
		}

		return null;
	}

	public BlockFieldOverride getIntersectingFields(Block b, int mouseX, int mouseY)
	{
		// Field bounds are local, so they are shifted by this block's editor-space position before
		// being compared with the dragged block.
		int x = getGlobalBounds().x;
		int y = getGlobalBounds().y;

		BlockFieldOverride closestField = null;
		double closestDistanceSq = Double.MAX_VALUE;

		for(AbstractField f : fields.values())
		{
			if(!(f instanceof BlockFieldOverride))
			{
				continue;
			}

			BlockFieldOverride field = (BlockFieldOverride) f;
			Rectangle r = field.getBFOBounds();
			r.translate(x, y);

			// Among the fields overlapping the dragged block, the one nearest the mouse wins.
			if(r.intersects(b.getBounds()))
			{
				// An occupied field forwards to the nested block and, if that finds a target,
				// competes using the distance from the mouse to this field's top-left corner. An
				// occupied field whose nested block finds nothing is not a candidate.
				if(field.isOverridden() && field.getBlockField().hasNested())
				{
					BlockFieldOverride field2 = field.getBlockField().getNested().getIntersectingFields(b, mouseX, mouseY);

					if(field2 != null)
					{
						double dx = mouseX - r.getX();
						double dy = mouseY - r.getY();
						double distanceSq = dx * dx + dy * dy;

						if (distanceSq < closestDistanceSq)
						{
							closestDistanceSq = distanceSq;
							closestField = field2;
						}
					}
				}

				else
				{
					// An empty field competes by distance from the mouse to its center.
					double dx = mouseX - (r.getX() + r.getWidth() / 2.0);
					double dy = mouseY - (r.getY() + r.getHeight() / 2.0);
					double distanceSq = dx * dx + dy * dy;

					if (distanceSq < closestDistanceSq)
					{
						closestDistanceSq = distanceSq;
						closestField = field;
					}
				}

			}
		}

		return closestField;
	}

	//Attached or Nested

	//ID is actually the index of the field (could be undetermined at time of creation)
	public AbstractField getField(int ID)
	{
		return fields.get(ID);
	}

	public void disableFields()
	{
		for(AbstractField b : fields.values())
		{
			b.disableField();
		}
	}

	/**
	 * Returns false when c is not one of this block's fields.
	 */
	public boolean canAddBlock(Block b, BlockFieldOverride c)
	{
		for(int ID : fields.keySet())
		{
			AbstractField f = fields.get(ID);

			if(c == f)
			{
				Definition.Type returnType = b.definition.getReturnType();
				Definition.Type fieldType = definition.fields[ID];

				// The rules are checked in order: EVERYTHING accepts anything, VOID on either side
				// is rejected, OBJECT on either side is accepted, TEXT and NUMBER are
				// interchangeable, and otherwise the types must match. A NUMBER block fits a TEXT
				// field; a BOOLEAN block does not fit a NUMBER field.
				if(fieldType.equals(Definition.Type.EVERYTHING))
				{
					return true;
				}

				if(returnType.equals(Definition.Type.VOID) || fieldType.equals(Definition.Type.VOID))
				{
					return false;
				}

				if(fieldType.equals(Definition.Type.OBJECT) || returnType.equals(Definition.Type.OBJECT))
				{
					return true;
				}

				//Text/Number cross-compatibility is OK
				if((fieldType.equals(Definition.Type.TEXT) && returnType.equals(Definition.Type.NUMBER))
				|| (fieldType.equals(Definition.Type.NUMBER) && returnType.equals(Definition.Type.TEXT)))
				{
					return true;
				}

				return returnType.equals(fieldType);
			}
		}

		return false;
	}

	/**
	 * Places b into field c without checking canAddBlock and does nothing if c isn't one of this
	 * block's fields.
	 */
	public void addBlock(Block b, BlockFieldOverride c)
	{
		for(AbstractField f : fields.values())
		{
			if(c == f)
			{
				c.setOverride(true);
				b.setParentBlock(this, c);

				// A 60-pixel block in a 30-pixel field widens this block and its ancestors by 30.
				int dw = b.getPreferredSize().width - c.getBFOSize().width;

				//Add the Block to the BlockField
				c.getBlockField().setNested(b);

				expand(b, c, dw);
				return;
			}
		}
	}

	//Removes width from the block, and propagates up the changes
	public void shrink(int dw)
	{
		// The height is recomputed from the tallest nested block, with 14 as the floor, and the
		// width change is passed to every ancestor.
		int maxFieldHeight = 14;

		for(AbstractField f : fields.values())
		{
			if(f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden() && ((BlockFieldOverride) f).getBlockField().hasNested())
			{
				maxFieldHeight = Math.max(maxFieldHeight, ((BlockFieldOverride) f).getBlockField().getNested().getPreferredHeight());
			}
		}

		Dimension d = new Dimension(dw + getPreferredSize().width, maxFieldHeight + Math.abs(defaultHeight - 14));
		setPreferredSize(d);

		if(hasParentBlock())
		{
			parentBlock.shrink(dw);
		}

		else if(editor != null)
		{
			editor.refreshElement(this);

			// At the top level the block is refreshed in the editor, and statement blocks re-lay
			// out their group since their height may have changed.
			if((isAction() || isWrapper()) && parentGroup != null)
			{
				getParentGroup().refreshPositions();
			}
		}
	}

	//Adds width to the block, and propagates up the changes
	public void expand(Block b, BlockFieldOverride c, int dw)
	{
		// Same height rule as shrink, also counting the incoming block, which is not yet
		// registered as nested when addBlock calls this.
		int maxFieldHeight = 14;

		for(AbstractField f : fields.values())
		{
			if(f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden() && ((BlockFieldOverride) f).getBlockField().hasNested())
			{
				maxFieldHeight = Math.max(maxFieldHeight, ((BlockFieldOverride) f).getBlockField().getNested().getPreferredHeight());
			}
		}

		if(b != null)
		{
			maxFieldHeight = Math.max(maxFieldHeight, b.getPreferredHeight());
		}

		// The field switches to showing its nested block before sizes are recomputed.
		if(c != null)
		{
			c.getBlockField().switchToNested();
		}

		Dimension d = new Dimension(dw + getPreferredSize().width, maxFieldHeight + Math.abs(defaultHeight - 14));
		setPreferredSize(d);

		if(hasParentBlock())
		{
			// Passing the parent field only when c was given makes the parent switch its field
			// view only on an actual insertion, not on a recompute.
			if(c == null)
			{
				parentBlock.expand(this, null, dw);
			}

			else
			{
				parentBlock.expand(this, parentField, dw);
			}

			// The parent's field is resized and both panels revalidated so the row re-lays out at
			// the new size.
			parentField.getBlockField().refreshFieldSize();
			parentField.getBlockField().revalidate();
			revalidate();
		}

		else if(editor != null)
		{
			editor.refreshElement(this);

			if((isAction() || isWrapper()) && getParentGroup() != null)
			{
				getParentGroup().refreshPositions();
			}
		}
	}

	// Other Piece Management
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Filler
	/////////////////////////////////////////////

	//Text
	public void addLabel(String s)
	{
		// The row is a horizontal BoxLayout sized from preferred widths, so each added label also
		// widens the block's preferred size by its own width.
		JLabel l = new AALabel(s);
		l.setFont(blockFont);
		l.setForeground(Color.WHITE);
		l.setAlignmentX(Component.CENTER_ALIGNMENT);

		add(l);

		// The width starts at DEFAULT_WIDTH, the padding alone, and grows with each label, spacer,
		// button or field.
		setPreferredSize(new Dimension(getPreferredSize().width + l.getPreferredSize().width, getPreferredSize().height));
	}

	//Icon
	public void addLabel(Icon ico)
	{
		// Icon labels are plain JLabels, so setCommented does not gray them.
		JLabel l = new JLabel(ico);
		l.setAlignmentX(Component.CENTER_ALIGNMENT);

		add(l);
		setPreferredSize(new Dimension(getPreferredSize().width + l.getPreferredSize().width, getPreferredSize().height));
	}

	//Button
	public JButton addButton(String s)
	{
		// The button is returned so the caller can attach listeners.
		JButton l = HudWidgetFactory.createHudButton(s);
		l.setFont(blockFont);
		l.setForeground(Color.WHITE);
		l.setAlignmentX(Component.CENTER_ALIGNMENT);

		add(l);

		setPreferredSize(new Dimension(getPreferredSize().width + l.getPreferredSize().width, getPreferredSize().height));

		return l;
	}

	// Filler
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Field Management
	/////////////////////////////////////////////

	public void initField()
	{
		// Fields must be created in order, since the slot type is read at the next index.
		int ID = nextFieldID();
		Definition.Type t = definition.fields[ID];
		Definition[] attachedDefs = definition.attachedDefs;

		boolean isBYOB = isBYOB();

		AbstractField f;

			// Receiver blocks and attached slots always get a plain block field whatever the slot
			// type.
			if(isBYOB || (ID < attachedDefs.length && attachedDefs[ID] != null))
			{
				f = new BlockField(editor, this, t, ID);
			}

			else if(t.equals(Type.DROPDOWN))
			{
				DropdownData data = definition.dropdowns[ID];
				// The definition's dropdown data is cloned so each block keeps its own list and
				// selection.
				data = data.clone();
				// Variable-based lists need the snippet to fill in entries, which is only possible
				// with an editor.
				if(data.containsVariable() && editor != null)
				{
					data.setSnippet(editor.getSnippet());
				}
				data.initList();
				f = new BlockDropdown(this, data, editor);

				// Chooser-style fields need more room: height 27 and one extra pixel of bottom
				// border.
				defaultHeight = DEFAULT_HEIGHT + 8;
				setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
				setBorder(BorderFactory.createEmptyBorder(V_PADDING + 1, H_PADDING, V_PADDING, H_PADDING));

			}

			else if(t.equals(Type.COLOR))
			{
				// The snippet comes from the editor, then from the palette's edit area, and stays
				// null when there is neither.
				BaseSnippet snip = null;

				if(editor != null)
				{
					snip = editor.getSnippet();
				}
				else if(palette != null)
				{
					snip = palette.getEditArea().getSnippet();
				}

				String[] choices = new String[]
				{
					lang.get("block.ccolor"),
					lang.get("block.actorvar")
				};

				f = new BlockColorChooser(this, snip, editor, choices);
				defaultHeight = DEFAULT_HEIGHT + 8;
				setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
				setBorder(BorderFactory.createEmptyBorder(V_PADDING + 1, H_PADDING, V_PADDING, H_PADDING));
			}

			else if(t.equals(Type.ACTORTYPE) || t.equals(Type.GROUP) || t.equals(Type.CONTROL) || t.equals(Type.SOUND) || t.equals(Type.SCENE) ||
							t.equals(Type.FONT))
			{
				BaseSnippet snip = null;

				if(editor != null)
				{
					snip = editor.getSnippet();
				}
				else if(palette != null)
				{
					snip = palette.getEditArea().getSnippet();
				}

				// ACTORTYPE is the default kind and keeps it unless a branch below changes it.
				GenericObjectChooser.TYPE type = GenericObjectChooser.TYPE.ACTORTYPE;
				String[] choices = null;

				if(t.equals(Type.ACTORTYPE))
				{
					choices = new String[]
					{
						lang.get("block.catype"),
						lang.get("block.actorvar")
					};
				}

				if(t.equals(Type.GROUP))
				{
					type = GenericObjectChooser.TYPE.GROUP;

					choices = new String[]
					{
						lang.get("block.cgroup"),
						lang.get("block.actorvar")
					};
				}

				else if(t.equals(Type.SOUND))
				{
					type = GenericObjectChooser.TYPE.SOUND;

					choices = new String[]
					{
						lang.get("block.csound"),
						lang.get("block.actorvar")
					};
				}

				else if(t.equals(Type.FONT))
				{
					type = GenericObjectChooser.TYPE.FONT;

					choices = new String[]
					{
						lang.get("block.cfont"),
						lang.get("block.actorvar")
					};
				}

				else if(t.equals(Type.CONTROL))
				{
					type = GenericObjectChooser.TYPE.CONTROL;

					choices = new String[]
					{
						lang.get("block.ccontrol"),
						lang.get("block.actorvar")
					};
				}

				else if(t.equals(Type.SCENE))
				{
					type = GenericObjectChooser.TYPE.SCENE;

					choices = new String[]
					{
						lang.get("block.cscene"),
						lang.get("block.actorvar")
					};
				}

				f = new GenericObjectChooser(this, snip, editor, type, choices);
				defaultHeight = DEFAULT_HEIGHT + 8;
				setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
				setBorder(BorderFactory.createEmptyBorder(V_PADDING + 1, H_PADDING, V_PADDING, H_PADDING));
			}

			else if(t.equals(Type.ACTOR) || t.equals(Type.JOINT) || t.equals(Type.REGION))
			{
				BaseSnippet snip = null;

				if(editor != null)
				{
					snip = editor.getSnippet();
				}
				else if(palette != null)
				{
					snip = palette.getEditArea().getSnippet();
				}

				TYPE type = TYPE.ACTOR;
				String[] choices = null;
				boolean hasChooser = false;

				if(t.equals(Type.ACTOR))
				{
					// Actor choices depend on the snippet: scene-specific snippets get a chooser
					// with three choices, actor snippets get four including this actor and last
					// collided, and others get two.
					if(snip != null && snip.isSceneSpecific())
					{
						choices = new String[]
						{
							lang.get("scene.lcactor"),
							lang.get("scene.cactor"),
							lang.get("block.actorvar")
						};

						hasChooser = true;
					}

					else if(snip != null && snip.isActor())
					{
						choices = new String[]
						{
							lang.get("scene.lcactor"),
							lang.get("block.lastcollideactor"),
							lang.get("block.actorvar"),
							lang.get("block.thisactor")
						};
					}

					else
					{
						choices = new String[]
						{
							lang.get("scene.lcactor"),
							lang.get("block.actorvar")
						};
					}
				}

				else if(t.equals(Type.JOINT))
				{
					type = TYPE.JOINT;

					if(snip != null && snip.isSceneSpecific())
					{
						choices = new String[]
						{
							lang.get("scene.lcjoint"),
							lang.get("scene.cjoint"),
							lang.get("block.actorvar")
						};

						hasChooser = true;
					}

					else
					{
						choices = new String[]
						{
							lang.get("scene.lcjoint"),
							lang.get("block.actorvar")
						};
					}
				}

				else if(t.equals(Type.REGION))
				{
					type = TYPE.REGION;

					if(snip != null && snip.isSceneSpecific())
					{
						choices = new String[]
						{
							lang.get("scene.lcregion"),
							lang.get("scene.cregion"),
							lang.get("block.actorvar")
						};

						hasChooser = true;
					}

					else
					{
						choices = new String[]
						{
							lang.get("scene.lcregion"),
							lang.get("block.actorvar")
						};
					}
				}

				f = new BlockSceneObjectChooser(this, snip, editor, type, choices, hasChooser);
				defaultHeight = DEFAULT_HEIGHT + 8;
				setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
				setBorder(BorderFactory.createEmptyBorder(V_PADDING + 1, H_PADDING, V_PADDING, H_PADDING));
			}

			else
			{
				// Two tags get large multi-line fields with fixed heights; every other slot type
				// becomes a plain block field.
				if(definition.tag.equals("comment-long"))
				{
					f = new TextAreaField(editor, this);
					defaultHeight = 80;
					setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
			}

				else if(definition.tag.equals("code-long"))
				{
					f = new CodeAreaField(editor, this);

					// The code field's height is 190 on Windows and 160 elsewhere.
					if(Util.isWindows())
					{
						defaultHeight = 190;
					}
					else
					{
						defaultHeight = 160;
					}

					setPreferredSize(new Dimension(getPreferredSize().width, defaultHeight));
				}

				else
				{
					f = new BlockField(editor, this, t, ID);
				}
			}

		fields.put(ID, f);
	}

	public void addField(int ID, AbstractField f)
	{
		((JComponent) f).setAlignmentX(Component.CENTER_ALIGNMENT);

		add((JComponent) f);

		int fwidth = ((JComponent) f).getPreferredSize().width;
		int fheight = ((JComponent) f).getPreferredSize().height;
		int width = getPreferredSize().width;
		int height = getPreferredSize().height;

		// Widens the block by the field's preferred width, as the label helpers do.
		setPreferredSize(new Dimension(getPreferredSize().width + ((JComponent) f).getPreferredSize().width, getPreferredSize().height));
	}

	//This gets the "next" expected field ID based on last initiated field.
	public int nextFieldID()
	{
		// Returns one past the largest key, so keys {0, 1, 2} give 3 and an empty map gives 0;
		// gaps are not reused.
		int ID = -1;

		for(Integer i : fields.keySet())
		{
			ID = Math.max(ID, i);
		}

		return ID + 1;
	}

	//Small gap between text items
	public void addCenterSpacing()
	{
		add(Box.createHorizontalStrut(SPACING));
		setPreferredSize(new Dimension(getPreferredSize().width + SPACING, getPreferredSize().height));
	}

	//Larger gap between text items
	public void addBigCenterSpacing()
	{
		add(Box.createHorizontalStrut(BIG_SPACING));
		setPreferredSize(new Dimension(getPreferredSize().width + BIG_SPACING, getPreferredSize().height));
	}

	// Filler
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// Drawing Code
	/////////////////////////////////////////////

	public BlockTheme getTheme()
	{
		return theme;
	}

	public void switchThemeForWrapper()
	{
		// Wrappers alternate between two orange themes by nesting depth, so adjacent levels
		// differ; this runs at paint time so the shade follows moves.
		if(isWrapper())
		{
			//Nesting levels, assign color based on level
			boolean alternate =
				getWrapperNestLevel() % 2 == 1
				;

			if(alternate)
			{
				theme = BlockTheme.ORANGE2;
			}

			else
			{
				theme = BlockTheme.ORANGE;
			}
		}
	}

	/**
	 * Set by callers that need the notch drawn without clipping.
	 */
	public void setNoClip(boolean noClip)
	{
		this.noClip = noClip;
	}

	//For use by BlockFieldOverrides
	public void originalPaintComponent(Graphics g)
	{
		// Paints like a plain panel, without the block shape.
		super.paintComponent(g);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// The caller's composite is saved and restored so the translucency doesn't leak into later
		// painting.
		Composite composite = ((Graphics2D) g).getComposite();

		if(isCommented && isMarkedForTrash)
		{
			((Graphics2D) g).setComposite(alpha2);
		}

		else if(isCommented || isMarkedForTrash)
		{
			((Graphics2D) g).setComposite(alpha);
		}

		// Statement blocks get the notched shape, boolean expressions the angled one, and other
		// expressions the rounded rectangle.
		if(isAction() || isWrapper())
		{
			switchThemeForWrapper();
			paintNotchBlock(g, null);
		}

		else
		{
			if (definition.returnType.equals(Type.BOOLEAN))
			{
				paintAngledBlock(g, null);
			}

			else
			{
				paintBlock(g, null);
			}
		}

		((Graphics2D) g).setComposite(composite);
	}

	@Override
	public void paintChildren(Graphics g)
	{
		Composite composite = ((Graphics2D) g).getComposite();

		if(isCommented && isMarkedForTrash)
		{
			((Graphics2D) g).setComposite(alpha2);
		}

		else if(isCommented || isMarkedForTrash)
		{
			((Graphics2D) g).setComposite(alpha);
		}

		// Labels and fields get the same translucency as the block body.
		super.paintChildren(g);

		((Graphics2D) g).setComposite(composite);
	}

	public void paintBlock(Graphics g, Color override)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// The shape is drawn at preferred size, centered in the actual size when the layout makes
		// the panel larger.
		int dx = getSize().width - getPreferredSize().width;
		int dy = getSize().height - getPreferredSize().height;
		Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;

		// Width and height are reduced by one so the right and bottom edge lines fall inside the
		// panel.
		w--;
		h--;

		// A non-null override replaces all four theme colors, drawing the shape in one flat color.
		g.setColor(theme.main);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.fillRect(x + 2, y + 2, w - 3, h - 3); //right side bevel

		g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 2);
		g.drawLine(x + 3, y + h - 1, x + w - 3, y + h - 1);
		g.fillRect(x + 1, y + h - 1, 2, 1);

		g.setColor(theme.light1);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + 2, y, x + w - 3, y);

		g.setColor(theme.light2);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.drawLine(x, y + 2, x, y + h - 2);
		g.drawLine(x + 1, y + 2, x + 1, y + h - 2);

		g.setColor(theme.shadow);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + 2, y + h, x + w - 3, y + h);
		g.drawLine(x + w, y + 3, x + w, y + h - 3);
		g.drawLine(x + w - 3, y + h, x + w, y + h - 3);
	}

	public void paintAngledBlock(Graphics g, Color override)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		int dx = getSize().width - getPreferredSize().width;
		int dy = getSize().height - getPreferredSize().height;
		Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;

		w--;
		h--;

		//Highlight
		g.setColor(theme.light1);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		// The slanted ends are about half the height wide: a 19-pixel block gives h = 18, start
		// 11, start2 10 and start3 9.
		int start = h / 2 + 2;
		int start2 = h / 2 + 1;
		int start3 = h / 2;
		g.drawLine(x + start, y, x + w - start, y); //top
		g.drawLine(x + start3, y + 2, x + 3, y + start3 - 1); //left, top slope

		g.setColor(theme.light2);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + start2, y + 1, x + w - start2, y + 1);

		//Main Color
		g.setColor(theme.main);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		// Fills the middle band and then builds each slanted end one column at a time.
		for(int i = 2; i < h; ++i)
		{
			g.drawLine(x + start, y + i, x + w - start, y + i); //fill in the metal part
		}

		//Left
		for(int i = 0; i < start3; ++i)
		{
			//Middle
			g.drawLine(x + i + 2, y + h / 2, x + i + 2, y + h - h / 2 + i);
		}

		for(int i = 0; i < start3 - 1; ++i)
		{
			// Inner Bevel
			g.drawLine(x + i + 3, y + h / 2, x + i + 3, y + (start3 - i));
		}

		// Right
		for(int i = 0; i < start3; ++ i)
		{
			// Middle
			g.drawLine(x + i + w - start3 - 1, y + h / 2 + (start3 - i) - 1, x + i + w - start3 - 1, y + h / 2);
		}

		for(int i = 0; i < start3; ++ i)
		{
			// Inner Bevel
			g.drawLine(x + i + w - start3 - 1, y + i + 1, x + i + w - start3 - 1, y + h / 2);
		}

		//Shadow
		g.setColor(theme.shadow);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + start, y + h, x + w - start, y + h); // bottom
		g.drawLine(x + 3, y + start2, x + start3 + 2, y + h); // left, bottom slope
		g.drawLine(x + w - start, y + h, x + w - 3,  y + start2); // bottom slope
		g.drawLine(x + w - 3, y + start2 - 2, x + w - start2 + 1, y + 2);
	}

	public void paintNotchBlock(Graphics g, Color override)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		int dx = getSize().width - getPreferredSize().width;
		int dy = getSize().height - getPreferredSize().height;
		Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;

		// Wrappers move the bottom connector tab right by 11 pixels so it lines up inside the
		// brace.
		int dNotch = 0;

		if(isWrapper())
		{
			dNotch += 11;
		}

		w--;
		h--;

		g.setColor(theme.main);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		// Events have a flat top; other statement blocks leave a gap in the top between x+13 and
		// x+22 for the tab of the block above.
		if(isEvent())
		{
			g.fillRect(x + 2, y + 2, w - 2, 3);
		}

		else
		{
			g.fillRect(x + 2, y + 2, 10, 1);
			g.fillRect(x + 2, y + 3, 11, 2);

			g.fillRect(x + 24, y + 2, w - 24, 1);
			g.fillRect(x + 23, y + 3, w - 23, 2);
		}

		// Main body fill under the top band.
		g.fillRect(x + 2, y + 5, w - 2, h - 7);
		g.fillRect(x + 2, h - 2, w - 3, 1);
		g.fillRect(x + 2, h - 1, w - 4, 1);

		if(isWrapper())
		{
			g.fillRect(x + 2, y + h, 10, 1);
		}
		else
		{
			g.fillRect(x + 1, y + h - 1, 1, 1);
		}

		g.setColor(theme.light1);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		if(isEvent())
		{
			g.drawLine(x + 2, y, x + w - 3, y);
		}

		else
		{
			g.drawLine(x + 2, y, x + 10, y);
			g.drawLine(x + 25, y, x + w - 3, y);
			g.fillRect(x + 13, y + 4, 10, 1);
		}

		g.setColor(theme.light2);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		if(isEvent())
		{
			g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		}

		else
		{
			g.drawLine(x + 1, y + 1, x + 10, y + 1);
			g.drawLine(x + 25, y + 1, x + w - 2, y + 1);
		}

		if(isWrapper())
		{
			g.fillRect(x, y + 2, 2, h - 1);
		}

		else
		{
			g.fillRect(x, y + 2, 2, h - 3);
		}

		g.setColor(theme.shadow);

		//Override colors
		if(override != null)
		{
			g.setColor(override);
		}

		g.drawLine(x + w, y + 3, x + w, y + h - 3);
		g.drawLine(x + w - 2, y + h - 1, x + w - 1, y + h - 2);

		// Blocks that end a sequence get a continuous bottom edge and no connector tab.
		if(isBottom)
		{
			g.drawLine(x + 2, y + h, x + w - 3, y + h);
		}

		else
		{
			if(isWrapper())
			{
				g.drawLine(x + 12, y + h, x + 10 + dNotch, y + h);
			}
			else
			{
				g.drawLine(x + 2, y + h, x + 10 + dNotch, y + h);
			}

			g.drawLine(x + 25 + dNotch, y + h, x + w - 3, y + h);

			/////////////////////////////////////
			// Notch

			Rectangle r = g.getClipBounds();

			// The tab hangs below the panel's own bounds, so the clip is widened to the scroll
			// area of the editor or palette, or removed entirely, and then restored.
			if(noClip)
			{
				g.setClip(null);
			}

			else if(editor != null)
			{
				g.setClip(editor.getScrollArea(this));
			}

			else if(palette != null)
			{
				g.setClip(palette.getScrollArea(this));
			}

			else
			{
				g.setClip(null);
			}

			// Shadow outline of the tab, then its fill in the main color.
			g.fillRect(x + 11 + dNotch, y + h + 1, 1, 2);
			g.fillRect(x + 12 + dNotch, y + h + 3, 1, 1);
			g.fillRect(x + 13 + dNotch, y + h + 4, 10, 1);
			g.fillRect(x + 23 + dNotch, y + h + 3, 1, 1);
			g.fillRect(x + 24 + dNotch, y + h + 1, 1, 2);

			g.setColor(theme.main);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			g.fillRect(x + 11 + dNotch, y + h, 14, 1);
			g.fillRect(x + 12 + dNotch, y + h + 1, 12, 2);
			g.fillRect(x + 13 + dNotch, y + h + 3, 10, 1);

			// Restores the caller's clip so later painting is clipped normally.
			g.setClip(r);

			// Notch
			/////////////////////////////////////
		}
	}

	/**
	 * Vertical bar down the left side of a wrapper's child area; it paints with the enclosing
	 * block's theme and comment/trash state.
	 */
	public class Brace extends JPanel
	{
		/**
		 * Also the minimum height used by resetBraceHeight.
		 */
		public int DEFAULT_HEIGHT = 21;
		public static final int BRACE_WIDTH = 13;

		public Brace()
		{
			setOpaque(false);

			setPreferredSize(new Dimension(BRACE_WIDTH, DEFAULT_HEIGHT));
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Composite composite = ((Graphics2D) g).getComposite();

			if(isCommented && isMarkedForTrash)
			{
				((Graphics2D) g).setComposite(alpha2);
			}

			else if(isCommented || isMarkedForTrash)
			{
				((Graphics2D) g).setComposite(alpha);
			}

			// The theme is refreshed here as well, so the brace matches the block's nesting shade.
			switchThemeForWrapper();
			paintBlock(g, null);

			((Graphics2D) g).setComposite(composite);
		}

		/**
		 * Draws a light outer strip, a main-colored bar and a shadowed inner edge, with small
		 * corner pixels where it meets the block and the cap.
		 */
		public void paintBlock(Graphics g, Color override)
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			int dx = getSize().width - getPreferredSize().width;
			int dy = getSize().height - getPreferredSize().height;
			Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

			int x = rect.x;
			int y = rect.y;
			int w = rect.width;
			int h = rect.height;

			w--;
			h--;

			///////////////////////////////////////////

			g.setColor(theme.main);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			////

			//Middle back
			g.fillRect(x + 2, y, 8, h);

			// Corner pixels at top and bottom of the inner edge join the brace to the block above
			// and the cap below.
			g.fillRect(x + 10, y, 1, 1);
			g.fillRect(x + 10, y + h - 2, 1, 2);
			g.fillRect(x + 11, y + h - 1, 1, 1);

			//Left back
			g.setColor(theme.light2);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			g.fillRect(x, y, 2, h);


			//Middle
			g.setColor(theme.shadow);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			 //Shadow 1
			g.fillRect(x + 10, y + 1, 1, h - 3);
			g.fillRect(x + 11, y, 1, 1);
		}
	}

	/**
	 * Closing piece under a wrapper's children; it carries the repeat icon for loops.
	 */
	public class BottomCap extends JPanel
	{
		private ImageIcon icon;

		public BottomCap(boolean hasIcon)
		{
			if(hasIcon)
			{
				icon = Loader.loadIcon("res/designer/repeat.png");
			}

			// The initial 80-pixel width is replaced with the block's width by syncChildren.
			setPreferredSize(new Dimension(80, SHORT_HEIGHT));
			setOpaque(false);
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Composite composite = ((Graphics2D) g).getComposite();

			if(isCommented && isMarkedForTrash)
			{
				((Graphics2D) g).setComposite(alpha2);
			}

			else if(isCommented || isMarkedForTrash)
			{
				((Graphics2D) g).setComposite(alpha);
			}

			switchThemeForWrapper();
			paintBlock(g, null);

			((Graphics2D) g).setComposite(composite);
		}

		/**
		 * Same bevel style as the block, with a tab at the top left where the brace joins and a
		 * connector tab below unless the wrapper is an event.
		 */
		public void paintBlock(Graphics g, Color override)
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			int dx = getSize().width - getPreferredSize().width;
			int dy = getSize().height - getPreferredSize().height;
			Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

			int x = rect.x;
			int y = rect.y;
			int w = rect.width;
			int h = rect.height;

			w--;
			h--;

			g.setColor(theme.main);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			// Fills the top-left tab that continues the brace.
			g.fillRect(x + 2, y, 10, 2);

			g.fillRect(x + 2, y + 2, w - 3, h - 3); //right side bevel

			g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
			g.drawLine(x + 1, y + h - 1, x + w - 3, y + h - 1);

			g.setColor(theme.light1);

			if(override != null)
			{
				g.setColor(override);
			}

			g.drawLine(x + 12, y, x + w - 3, y);

			g.setColor(theme.light2);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			g.drawLine(x + 12, y + 1, x + w - 2, y + 1);

			g.fillRect(x, y, 2, h - 1);

			g.setColor(theme.shadow);

			//Override colors
			if(override != null)
			{
				g.setColor(override);
			}

			g.drawLine(x + w, y + 3, x + w, y + h - 3);
			g.drawLine(x + w - 2, y + h - 1, x + w - 1, y + h - 2);

			if(isEvent())
			{
				g.drawLine(x + 2, y + h, x + w - 3, y + h);
			}

			else
			{
				g.drawLine(x + 2, y + h, x + 10, y + h);
				g.drawLine(x + 25, y + h, x + w - 3, y + h);

				/////////////////////////////////////
				// Notch

				Rectangle r = g.getClipBounds();

				// Unlike paintNotchBlock, only the editor's scroll area is used; without an
				// editor, or with noClip, the clip is removed.
				if(editor != null && !noClip)
				{
					g.setClip(editor.getScrollArea(this));
				}

				else
				{
					g.setClip(null);
				}

				g.fillRect(x + 11, y + h + 1, 1, 2);
				g.fillRect(x + 12, y + h + 3, 1, 1);
				g.fillRect(x + 13, y + h + 4, 10, 1);
				g.fillRect(x + 23, y + h + 3, 1, 1);
				g.fillRect(x + 24, y + h + 1, 1, 2);

				g.setColor(theme.main);

				//Override colors
				if(override != null)
				{
					g.setColor(override);
				}

				g.fillRect(x + 11, y + h, 14, 1);
				g.fillRect(x + 12, y + h + 1, 12, 2);
				g.fillRect(x + 13, y + h + 3, 10, 1);

				g.setClip(r);
			}

			// The icon sits 12 pixels from the right edge, one pixel from the top.
			if(icon != null)
			{
				g.drawImage(icon.getImage(), x + w - 12, 1, null);
			}
		}
	}


	// Drawing Code
	/////////////////////////////////////////////

	/////////////////////////////////////////////
	// JLabel drawn without anti-aliasing
	/////////////////////////////////////////////

	class AALabel extends JLabel
	{
		/**
		 * Used by addLabel; setCommented recognizes labels by this type when graying text.
		 */
		public AALabel(String str)
		{
			super(str);
		}

		/**
		 * Antialiasing hints are turned off in both paint paths so the label text is drawn with
		 * them off.
		 */
		public void paintComponent(Graphics g)
		{
		    Graphics2D g2d = (Graphics2D) g;
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	        super.paintComponent(g2d);
	    }

	   	/**
	   	 * Sets the same hints before the full paint, which covers the border and children as well.
	   	 */
	   	public void paint(Graphics g)
		{
		    Graphics2D g2d = (Graphics2D) g;
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	        super.paint(g2d);
	    }
	}
}
