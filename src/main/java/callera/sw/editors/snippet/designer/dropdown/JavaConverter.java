/*
 * Each dropdown kind supplies one implementation that turns the current selection into a code
 * string. BlockDropdown treats a null or Definition.ERROR result as no value.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

/**
 * Turns the chosen item of a block's dropdown into code for the given language ("AS3", "HAXE",
 * "OBJC"). index is the selected position, value the selected item.
 */
public interface JavaConverter
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language);
}
