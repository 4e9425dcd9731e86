/*
 * Maps a trig dropdown index to a bare function name for generated code, without call parentheses
 * or any namespace. All three language branches return the same names, so the language only
 * matters in that a null value throws.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class TrigConverter implements JavaConverter
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
    {
    	if(language.equals("AS3"))
    	{
			// Order is sin, cos, tan, asin, acos; every index not 0 to 4, for example 5 or -2,
			// gives atan.
			if (index == 0)
				return "sin";
    		
    		if (index == 1)
				return "cos";
    		
    		if (index == 2)
				return "tan";
    		
    		if (index == 3)
				return "asin";
    		
    		if (index == 4)
				return "acos";
    		
    		else
				return "atan";
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if (index == 0)
				return "sin";
    		
    		if (index == 1)
				return "cos";
    		
    		if (index == 2)
				return "tan";
    		
    		if (index == 3)
				return "asin";
    		
    		if (index == 4)
				return "acos";
    		
    		else
				return "atan";
    	}
    	    	
    	else
    	{
    		if (index == 0)
				return "sin";
    		
    		if (index == 1)
				return "cos";
    		
    		if (index == 2)
				return "tan";
    		
    		if (index == 3)
				return "asin";
    		
    		if (index == 4)
				return "acos";
    		
    		else
				return "atan";
    	}
    }
}
