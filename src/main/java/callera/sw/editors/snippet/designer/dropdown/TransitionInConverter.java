/*
 * Turns the chosen entry of a transition-in dropdown into the opening text of a generated call,
 * which the caller completes with arguments. AS3 and HAXE use the same six-entry table; any other
 * language gets one bracketed prefix whatever the index.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class TransitionInConverter implements JavaConverter 
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		// Matching is case-sensitive, so "as3" takes the last branch, and a null language throws
		// NullPointerException.
		if(language.equals("AS3"))
    	{
    		if(index == 0)
    		{
    			return "createFadeIn(";
    		}
    		
    		if(index == 1)
    		{
    			return "createBlindsIn(";
    		}
    		
    		if(index == 2)
    		{
    			return "createBubblesIn(";
    		}
    		
    		if(index == 3)
    		{
    			return "createCircleIn(";
    		}
    		
    		if(index == 4)
    		{
    			return "createPixelizeIn(";
    		}
    		
    		if(index == 5)
    		{
    			return "createRectangleIn(";
    		}
    		
    		else
    		{
    			// Any index outside 0 to 5, such as 6 or -1, falls back to the fade prefix of
    			// index 0.
    			return "createFadeIn(";
    		}
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
    		{
    			return "createFadeIn(";
    		}
    		
    		if(index == 1)
    		{
    			return "createBlindsIn(";
    		}
    		
    		if(index == 2)
    		{
    			return "createBubblesIn(";
    		}
    		
    		if(index == 3)
    		{
    			return "createCircleIn(";
    		}
    		
    		if(index == 4)
    		{
    			return "createPixelizeIn(";
    		}
    		
    		if(index == 5)
    		{
    			return "createRectangleIn(";
    		}
    		
    		else
    		{
    			return "createFadeIn(";
    		}
    	}
    	
    	else
    	{
    		if(index == 0)
    		{
    			return "[self createFadeIn:";
    		}
    		
    		return "[self createFadeIn:";
    	}
	}
}
