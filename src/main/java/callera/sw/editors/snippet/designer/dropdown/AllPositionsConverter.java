/*
 * Maps a position dropdown's selected index to the name used in generated code; every language
 * branch returns the same names.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class AllPositionsConverter implements JavaConverter
{
	public AllPositionsConverter()
	{
	}
	
	public String toJava(int dropdownID, Block block, int index, Object item, String language)
	{
		if(language.equals("AS3"))
		{
			// Index 0 gives X, 1 gives Y and 2 gives XCenter. Any other index, including a
			// negative one or one past 3, gives YCenter.
			if(index == 0)
			{
				return "X";
			}
			
			else if(index == 1)
			{
				return "Y";
			}
			
			else if(index == 2)
			{
				return "XCenter";
			}
			
			else
			{
				return "YCenter";
			}
		}
		
		else if(language.equals("HAXE"))
		{
			if(index == 0)
			{
				return "X";
			}
			
			else if(index == 1)
			{
				return "Y";
			}
			
			else if(index == 2)
			{
				return "XCenter";
			}
			
			else
			{
				return "YCenter";
			}
		}
		
		else
		{
			if(index == 0)
			{
				return "X";
			}
			
			else if(index == 1)
			{
				return "Y";
			}
			
			else if(index == 2)
			{
				return "XCenter";
			}
			
			else
			{
				return "YCenter";
			}
		}
	}
}
