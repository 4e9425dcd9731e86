/*
 * Turns blocks saved under old tags into blocks built from current definitions. Callers first
 * register each old tag with mapDefinition, which records the new tag and extra data. A subclass's
 * convertBlock then calls prepareNewBlock to create the block and size the two output lists, and
 * fills them, for example through setDropdown.
 */
package callera.sw.editors.snippet.designer;

import java.util.ArrayList;
import java.util.HashMap;

import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;

public abstract class BlockConverter
{
	/**
	 * Old tag to the tag passed to Definitions.fetch when that old tag is converted.
	 */
	private HashMap<String, String> definitionMap;
	/**
	 * Old tag to the data registered with it, returned unchanged by getData.
	 */
	private HashMap<String, Object[]> dataMap;
	
	public BlockConverter()
	{
		definitionMap = new HashMap<String, String>();
		dataMap = new HashMap<String, Object[]>();
	}
	
	public abstract Block convertBlock(String tag, ArrayList<Block> overrides, ArrayList<AbstractField> fields, EditArea parent);
	
	/**
	 * Registering the same old tag again replaces both its target tag and its data.
	 */
	public void mapDefinition(String oldTag, String newTag, Object[] data)
	{
		dataMap.put(oldTag, data);
		
		definitionMap.put(oldTag, newTag);
	}
	
	public Block prepareNewBlock(String oldTag, ArrayList<Block> overrides, ArrayList<AbstractField> fields, EditArea parent)
	{
		Definition def = Definitions.fetch(definitionMap.get(oldTag));
		Block b = Block.createAppropriateBlock(def, parent, true);
		
		// Puts one null slot in each list per field of the new definition, so convertBlock can set
		// entries by field position; a definition with three fields adds three nulls to each list.
		for(int i = 0; i < def.fields.length; ++i)
		{
			fields.add(null);
			overrides.add(null);
		}
		
		return b;
	}
	
	public Object[] getData(String oldTag)
	{
		return dataMap.get(oldTag);
	}
	
	/**
	 * The field at this position must be a BlockDropdown, or the cast throws ClassCastException;
	 * fields must already hold a slot at that position, as prepareNewBlock provides.
	 */
	public static void setDropdown(Block b, int position, int state, ArrayList<AbstractField> fields)
	{
		//Assumes valid input.
		BlockDropdown dropdown = (BlockDropdown) b.getField(position);
		dropdown.selectElement(state);
		fields.set(position, dropdown);
	}
}
