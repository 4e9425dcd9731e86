/*
 * Turns the chosen entry of a transition-out dropdown into the opening text of a generated call;
 * the result ends before the arguments. AS3 and HAXE share one six-entry table, while every other
 * language string gets a single bracketed prefix.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class TransitionOutConverter implements JavaConverter 
{
public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		// Only the exact strings "AS3" and "HAXE" select the tables; a null language throws
		// NullPointerException at this call.
		if(language.equals("AS3"))
    	{
    		if(index == 0)
    		{
    			return "createFadeOut(";
    		}
    		
    		if(index == 1)
    		{
    			return "createBlindsOut(";
    		}
    		
    		if(index == 2)
    		{
    			return "createBubblesOut(";
    		}
    		
    		if(index == 3)
    		{
    			return "createCircleOut(";
    		}
    		
    		if(index == 4)
    		{
    			return "createPixelizeOut(";
    		}
    		
    		if(index == 5)
    		{
    			return "createRectangleOut(";
    		}
    		
    		else
    		{
    			// Any index outside 0 to 5, such as 6 or -1, gets the fade prefix of index 0.
    			return "createFadeOut(";
    		}
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
    		{
    			return "createFadeOut(";
    		}
    		
    		if(index == 1)
    		{
    			return "createBlindsOut(";
    		}
    		
    		if(index == 2)
    		{
    			return "createBubblesOut(";
    		}
    		
    		if(index == 3)
    		{
    			return "createCircleOut(";
    		}
    		
    		if(index == 4)
    		{
    			return "createPixelizeOut(";
    		}
    		
    		if(index == 5)
    		{
    			return "createRectangleOut(";
    		}
    		
    		else
    		{
    			return "createFadeOut(";
    		}
    	}
    	
    	else
    	{
    		if(index == 0)
    		{
    			return "[self createFadeOut:";
    		}
    		
    		// Both paths here return the same prefix, so the index has no effect outside AS3 and
    		// HAXE.
    		return "[self createFadeOut:";
    	}
	}
}
