/*
 * Emits a boolean literal for the chosen dropdown entry: index 0 is true and every other index is
 * false.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class TrueFalseConverter implements JavaConverter 
{	
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		if(language.equals("AS3"))
    	{
    		if(index == 0)
        	{
    			return "true";
    		}
    		
    		return "false";
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
        	{
    			return "true";
    		}
    		
    		return "false";
    	}
    	
    	else
    	{
    		// Languages other than AS3 and HAXE get the upper-case forms TRUE and FALSE.
    		if(index == 0)
        	{
    			return "TRUE";
    		}
    		
    		return "FALSE";
    	}
	}
}
