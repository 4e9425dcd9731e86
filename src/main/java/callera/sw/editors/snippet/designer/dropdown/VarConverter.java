/*
 * Emits the name of the variable chosen in a dropdown, accepting any variable type.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.core.engine.base.BaseVariable;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.util.debug.Debug;

/**
 * This is for when you don't care what type it is.
 */

public class VarConverter implements JavaConverter
{	
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
    {
		// A null or non-BaseVariable value throws inside this block; the catch logs it and returns
		// the marker text "!ERROR!".
		try
		{
			return "" + ((BaseVariable) value).getName();
    	}

    	catch(Exception e)
    	{
    		Debug.error("Variable dropdown either has invalid value or no chosen value.");
    		return "!ERROR!";
    	}
    }
}
