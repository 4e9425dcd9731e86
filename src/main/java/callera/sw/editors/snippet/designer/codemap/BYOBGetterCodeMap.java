/*
 * Produces the expression that reads one custom block parameter, using the same __-prefixed,
 * letters-and-digits-only name that BYOBCodeMap gives that parameter in the function signature.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.sw.editors.snippet.designer.Block;

public class BYOBGetterCodeMap implements CodeMap
{
	String type,name;
	
	public BYOBGetterCodeMap(String n, String t)
	{
		type = t;
		name = n;
	}
	
	public String getCode(Block b, String lang)
	{
		String result;
		
		if(lang.equals(CodeMap.AS3))
		{
			result = "__" + name.replaceAll("[^a-zA-Z0-9]", "");
			
			// Unlike AttributeGetterCodeMap, the type test here ignores case, so "Game-Attribute"
			// also takes the getGameAttribute path.
			if(type.equalsIgnoreCase("game-attribute"))
			{
				result = "getGameAttribute(" + result + ")";
			}
		}
		
		else if(lang.equals(CodeMap.HX))
		{
			result = "__" + name.replaceAll("[^a-zA-Z0-9]", "");
			
			if(type.equalsIgnoreCase("game-attribute"))
			{
				result = "getGameAttribute(" + result + ")";
			}
		}
		
		else
		{
			result = "__" + name.replaceAll("[^a-zA-Z0-9]", "");
			
			if(type.equalsIgnoreCase("game-attribute"))
			{
				result = "[self getGameAttribute:" + result + "]";
			}
		}
		
		return result;
	}
}
