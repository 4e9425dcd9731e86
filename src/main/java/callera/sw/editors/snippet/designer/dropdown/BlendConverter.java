/*
 * Maps a blend-mode dropdown's selected index to the blend mode constant named in generated code.
 * The index order runs alphabetically from ADD at 0 to SUBTRACT at 12 and is the same in all three
 * branches. AS3 and HAXE both get dotted BlendMode.X names. Any other language gets the same mode
 * name joined to BlendMode without a dot.
 */
package callera.sw.editors.snippet.designer.dropdown;

import callera.sw.editors.snippet.designer.Block;

public class BlendConverter implements JavaConverter
{	
	public String toJava(int dropdownID, Block block, int index, Object item, String language)
	{		
		// language must not be null, since equals is called on it before any branch is chosen.
		if(language.equals("AS3"))
		{
			// Example: index 8 yields BlendMode.MULTIPLY here and in the HAXE branch.
			switch(index)
			{
				case 0:
					return "BlendMode.ADD";
				
				case 1:
					return "BlendMode.ALPHA";

				case 2:
					return "BlendMode.DARKEN";
					
				case 3:
					return "BlendMode.DIFFERENCE";
				
				case 4:
					return "BlendMode.ERASE";

				case 5:
					return "BlendMode.HARDLIGHT";
					
				case 6:
					return "BlendMode.INVERT";
				
				case 7:
					return "BlendMode.LIGHTEN";

				case 8:
					return "BlendMode.MULTIPLY";
					
				case 9:
					return "BlendMode.NORMAL";

				case 10:
					return "BlendMode.OVERLAY";
					
				case 11:
					return "BlendMode.SCREEN";
				
				case 12:
					return "BlendMode.SUBTRACT";
			}
		}
		
		else if(language.equals("HAXE"))
		{
			switch(index)
			{
				case 0:
					return "BlendMode.ADD";
				
				case 1:
					return "BlendMode.ALPHA";

				case 2:
					return "BlendMode.DARKEN";
					
				case 3:
					return "BlendMode.DIFFERENCE";
				
				case 4:
					return "BlendMode.ERASE";

				case 5:
					return "BlendMode.HARDLIGHT";
					
				case 6:
					return "BlendMode.INVERT";
				
				case 7:
					return "BlendMode.LIGHTEN";

				case 8:
					return "BlendMode.MULTIPLY";
					
				case 9:
					return "BlendMode.NORMAL";

				case 10:
					return "BlendMode.OVERLAY";
					
				case 11:
					return "BlendMode.SCREEN";
				
				case 12:
					return "BlendMode.SUBTRACT";
			}
		}
		
		else
		{
			// Here the same index 8 yields BlendModeMULTIPLY instead.
			switch(index)
			{
				case 0:
					return "BlendModeADD";
				
				case 1:
					return "BlendModeALPHA";

				case 2:
					return "BlendModeDARKEN";
					
				case 3:
					return "BlendModeDIFFERENCE";
				
				case 4:
					return "BlendModeERASE";

				case 5:
					return "BlendModeHARDLIGHT";
					
				case 6:
					return "BlendModeINVERT";
				
				case 7:
					return "BlendModeLIGHTEN";

				case 8:
					return "BlendModeMULTIPLY";
					
				case 9:
					return "BlendModeNORMAL";

				case 10:
					return "BlendModeOVERLAY";
					
				case 11:
					return "BlendModeSCREEN";
				
				case 12:
					return "BlendModeSUBTRACT";
			}
		}
		
		// Reached when the index lies outside 0 to 12 in any branch, so such an index produces
		// empty text rather than an error.
		return "";
	}
}
