/*
 * Returns "" for index 0 and the negation prefix "!" for any other index, in every language.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class YesNoConverter implements JavaConverter 
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		if(index == 0)
		{
			return "";
		}
		
		return "!";
	}

}
