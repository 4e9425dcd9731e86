/*
 * Gives the generated-code text for an actor type picked in a dropdown. The item is cast to
 * Resource, so it must be one or a ClassCastException follows, and its ID is returned as a decimal
 * string, the same for every language.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.core.lib.Resource;
import callera.sw.editors.snippet.designer.Block;

public class ActorTypeConverter implements JavaConverter
{	
	public ActorTypeConverter()
	{
	}
	
	public String toJava(int dropdownID, Block block, int index, Object item, String language)
	{
		if(language.equals("AS3"))
		{
			return "" + ((Resource) item).getID();
		}
		
		else if(language.equals("HAXE"))
		{
			return "" + ((Resource) item).getID();
		}
		
		return "" + ((Resource) item).getID();
	}
}
