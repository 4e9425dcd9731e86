/*
 * Builds the statement text that writes a game attribute in generated code. AS3 and HAXE get the
 * same setGameAttribute call whatever the attribute's type. Every other language gets a message
 * send whose value is first boxed according to that type. The returned text keeps a literal ~
 * where the value goes, and getCode does not fill it in.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.snippet.GameAttribute;
import callera.sw.editors.snippet.designer.Block;

public class GAttributeSetterCodeMap implements CodeMap
{
	private GameAttribute attribute;
	
	public GAttributeSetterCodeMap(GameAttribute a)
	{
		attribute = a;
	}
	
	public String getCode(Block b, String lang)
	{
		String result = "";
		
		if(lang.equals("AS3"))
		{
			result = "setGameAttribute(\"" + attribute.getName() + "\", ~);";			
		}
		
		else if(lang.equals("HAXE"))
		{
			result = "setGameAttribute(\"" + attribute.getName() + "\", ~);";
		}
		
		else
		{
		    // Only this branch reads the type; a list passes ~ through without boxing.
		    if(attribute.getType().equals("bool"))
		    {
				result = "[NSNumber numberWithBool:~]";
		    }
		    
		    else if(attribute.getType().equals("list"))
		    {
				result = "~";
		    }		

		    else if(attribute.getType().equals("number"))
		    {
				result = "[NSNumber numberWithFloat:~]";
		    }
		    
		    else if(attribute.getType().equals("text"))
		    {
				result = "[NSString stringWithString:~]";
		    }
		    
		    result = "[self setGameAttribute:@\"" + attribute.getName() + "\" value:" + result + "];";
		}
		
		return result;
	}
}
