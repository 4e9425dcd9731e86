package callera.sw.editors.snippet.designer;

import java.util.ArrayList;
import java.util.HashMap;

import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;

/**
 * Base class for converters which turn blocks with custom GUI logic
 * into blocks of a new definition.
 */
public abstract class ComplexBlockConverter
{
	/**
	 * Both maps are keyed by the old tag; mapping the same tag again replaces both entries.
	 */
	private HashMap<String, String> definitionMap = new HashMap<String, String>();
    private HashMap<String, Object[]> dataMap = new HashMap<String, Object[]>();

	public abstract Block convertBlock(String oldTag, Block block, EditArea editArea, boolean headless);

	public void mapDefinition(String oldTag, String newTag, Object[] data)
	{
		dataMap.put(oldTag, data);
		definitionMap.put(oldTag, newTag);
	}

	/**
	 * The old tag must have been registered through mapDefinition first.
	 */
	public Block prepareNewBlock(String oldTag, EditArea editArea)
	{
		String newTag = definitionMap.get(oldTag);
		return prepareBlock(newTag, editArea);
	}

	public Object[] getData(String oldTag)
	{
		return dataMap.get(oldTag);
	}

	/**
	 * Sets a dropdown menu to a given index.
	 */
	public static void setDropdown(Block b, int position, int state)
	{
		// This throws ClassCastException if the field at that position isn't a BlockDropdown.
		BlockDropdown dropdown = (BlockDropdown) b.getField(position);
		dropdown.selectElement(state);
	}

	/**
	 * Returns the selected index of the dropdown at the given position.
	 */
	public static int getDropdown(Block b, int position)
	{
		BlockDropdown dropdown = (BlockDropdown) b.getField(position);
		return dropdown.getSelectedElement();
	}

	/**
	 * Prepares a block of the given tag to be the final result of a conversion process.
	 */
	public static Block prepareBlock(String tag, EditArea editArea)
	{
		Definition def = Definitions.fetch(tag);
		return Block.createAppropriateBlock(def, editArea, true);
	}

	/**
	 * Finishes the block's creation after the positions of the fields have been established.
	 */
	public static Block finishBlock(Block b, boolean headless)
	{
		// These two lists run in parallel by field index. The blocks list holds null wherever
		// there is no overriding nested block.
		ArrayList<Block> blocks = new ArrayList<Block>();
		ArrayList<AbstractField> fields = new ArrayList<AbstractField>();

		Definition def = b.getDefinition();

		for(int i = 0; i < def.fields.length; ++i)
		{
			AbstractField f = b.getField(i);

			Block b2 = null;

			if(f instanceof BlockFieldOverride)
			{
				if(((BlockFieldOverride) f).isOverridden())
				{
					BlockFieldOverride bfo = (BlockFieldOverride) f;
					b2 = bfo.getBlockField().getNested();

					if(b2 != null)
					{
						// The nested block is detached from its current parent before it is handed
						// to the parse steps.
						b2.unmountFromParent();
					}
				}
			}

			blocks.add(b2);
			fields.add(f);
		}

		// The start step runs before the end step, and both see the same lists.
		def.parseForGUIStart(b, blocks, fields, headless);
		def.parseForGUIEnd(b, blocks, fields, headless);

		// The caller receives a clone, not b itself.
		return b.clone(false);
	}
}
