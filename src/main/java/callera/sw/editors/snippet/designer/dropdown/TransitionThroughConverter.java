/*
 * Turns the chosen entry of this transition dropdown into the opening text of a generated call
 * such as createSlideUpTransition(. AS3 and HAXE share a five-entry table; any other language gets
 * one bracketed prefix, the same text the transition-in converter emits there.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class TransitionThroughConverter implements JavaConverter 
{
	public String toJava(int dropdownID, Block b, int index, Object value, String language)
	{
		if(language.equals("AS3"))
    	{
    		// Indexes 0 to 4 map to crossfade, slide up, slide down, slide left and slide right,
    		// in that order.
    		if(index == 0)
    		{
    			return "createCrossfadeTransition(";
    		}
    		
    		if(index == 1)
    		{
    			return "createSlideUpTransition(";
    		}
    		
    		if(index == 2)
    		{
    			return "createSlideDownTransition(";
    		}
    		
    		if(index == 3)
    		{
    			return "createSlideLeftTransition(";
    		}
    		
    		if(index == 4)
    		{
    			return "createSlideRightTransition(";
    		}
    		
    		else
    		{
    			// Index 5 or higher, or a negative index, yields crossfade like index 0.
    			return "createCrossfadeTransition(";
    		}
    	}
    	
    	else if(language.equals("HAXE"))
    	{
    		if(index == 0)
    		{
    			return "createCrossfadeTransition(";
    		}
    		
    		if(index == 1)
    		{
    			return "createSlideUpTransition(";
    		}
    		
    		if(index == 2)
    		{
    			return "createSlideDownTransition(";
    		}
    		
    		if(index == 3)
    		{
    			return "createSlideLeftTransition(";
    		}
    		
    		if(index == 4)
    		{
    			return "createSlideRightTransition(";
    		}
    		
    		else
    		{
    			return "createCrossfadeTransition(";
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
