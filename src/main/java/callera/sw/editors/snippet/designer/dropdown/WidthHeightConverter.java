/*
 * Maps a two-entry dropdown to "Width" for index 0 and "Height" for every other index, with the
 * same text in all three language branches.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class WidthHeightConverter implements JavaConverter 
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		// A null language throws NullPointerException before the index is read.
		if(language.equals("AS3"))
    	{
    		if(index == 0)
        	{
    			return "Width";
    		}
    		
    		return "Height";
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
        	{
    			return "Width";
    		}
    		
    		return "Height";
    	}
    	
    	else
    	{
    		if(index == 0)
        	{
    			return "Width";
    		}
    		
    		return "Height";
    	}
	}
}
