/*
 * Lists the variables of a snippet for a dropdown, filtered by the type given at construction or
 * unfiltered when it is null, and maps a chosen variable back to its ID. Before setSnippet, or
 * when nothing matches, getItems returns one placeholder string.
 */
package callera.sw.editors.snippet.designer.dropdown;

import java.util.ArrayList;
import java.util.HashMap;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public class VarDropdownConverter implements DropdownData.DropdownConverter
{
	private Definition.Type type;
	private BaseSnippet model;
	
	public VarDropdownConverter(Definition.Type type)
	{
		this.type = type;
	}
	
	public int getIDForItem(Object item)
	{
		try
        {
            BaseVariable s = (BaseVariable) item;
            return s.getID();
        }

        catch(Exception e)
        {
            Debug.error("Warning: Wrong type of object passed in to dropdown converter.");
            Debug.error("Expected ActorType but got: " + (item == null ? "null" : item.getClass().toString()));

            // Null or non-BaseVariable items are logged and map to ID 0.
            return 0;
        }
	}
	
	public void setSnippet(BaseSnippet model)
	{
		this.model = model;
	}
	
	private Object[] returnEmpty()
	{
		if (type == null)
		{
			return new Object[] { LanguagePack.get().get("sb.var.single") };
		}
		
		return new Object[] { "" + type.toString().toLowerCase() + "" };
	}
	
	public Object[] getItems()
	{
		if(model == null)
		{
			return returnEmpty();
		}
		
		HashMap<Integer, BaseVariable> vars = model.getVariables();
		
		ArrayList<BaseVariable> phrases = new ArrayList<BaseVariable>();

		for(BaseVariable v : vars.values())
		{
			// A variable matches when no type is set, when its type equals the lower-cased type
			// name, or when it is "float" and the type name is "number".
			if(type == null || (v.getType().equals("float") && type.toString().toLowerCase().equals("number")) || v.getType().equals(type.toString().toLowerCase()))
			{
				phrases.add(v);
			}
		}
		
		Object[] toReturn = phrases.toArray(new BaseVariable[0]);
		
		if(toReturn.length == 0)
		{
			return returnEmpty();
		}
		
		return toReturn;
	}
}
