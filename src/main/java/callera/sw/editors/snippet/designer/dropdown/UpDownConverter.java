/*
 * Converts an up/down dropdown choice into a signed unit for generated code: index 0 gives "-1"
 * and any other index gives "1", identically for every language.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class UpDownConverter implements JavaConverter
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		// A null language throws NullPointerException here before any index check.
		if(language.equals("AS3"))
    	{
    		if(index == 0)
    		{
    			return "-1";
    		}
    		
    		else
    		{
    			return "1";
    		}
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
    		{
    			return "-1";
    		}
    		
    		else
    		{
    			return "1";
    		}
    	}
    	
    	else
    	{
    		if(index == 0)
    		{
    			return "-1";
    		}
    		
    		else
    		{
    			return "1";
    		}
    	}
	}
}
