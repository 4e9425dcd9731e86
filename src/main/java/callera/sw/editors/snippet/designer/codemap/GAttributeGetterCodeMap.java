/*
 * Turns a game attribute into the source text that reads its value in generated code, for a target
 * language given by name. getCode first builds a getGameAttribute call with the attribute's name
 * quoted inside it. It then wraps that call in a cast or conversion chosen by the attribute's type
 * string. "AS3" and "HAXE" each get their own cast syntax, and every other language string gets
 * message-send syntax.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.snippet.GameAttribute;
import callera.sw.editors.snippet.designer.Block;

public class GAttributeGetterCodeMap implements CodeMap
{		
	private GameAttribute attribute;
	
	public GAttributeGetterCodeMap(GameAttribute a)
	{
		attribute = a;
	}
	
	/**
	 * lang must not be null, since equals is called on it before any branch is chosen.
	 */
	public String getCode(Block b, String lang)
	{
		String result = "";
		
		if(lang.equals("AS3"))
		{
			result = "getGameAttribute(\"" + attribute.getName() + "\")";
						
			// In AS3 the type picks an "as" cast; a type other than bool, list, number or text
			// leaves the call uncast.
			if(attribute.getType().equals("bool"))
			{
				result = "(" + result + "as Boolean)";
			}
			
			else if(attribute.getType().equals("list"))
			{
				result = "(" + result + " as Array)";
			}
			
			else if(attribute.getType().equals("number"))
			{
				result = "(" + result + " as Number)";
			}
			
			else if(attribute.getType().equals("text"))
			{
				result = "(" + result + " as String)";
			}
		}
		
		else if(lang.equals("HAXE"))
		{
			// Example: a number attribute named score yields cast(getGameAttribute("score"),
			// Float).
			result = "getGameAttribute(\"" + attribute.getName() + "\")";
						
			if(attribute.getType().equals("bool"))
			{
				result = "cast(" + result + ", Bool)";
			}
			
			else if(attribute.getType().equals("list"))
			{
				result = "cast(" + result + ", Array<Dynamic>)";
			}
			
			else if(attribute.getType().equals("number"))
			{
				result = "cast(" + result + ", Float)";
			}
			
			else if(attribute.getType().equals("text"))
			{
				result = "cast(" + result + ", String)";
			}
		}
		
		else
		{
			// Any language string other than AS3 or HAXE lands here. Bool and number are unboxed
			// with boolValue and floatValue, list is only cast to a pointer type, and text is
			// rebuilt with stringWithFormat.
			result = "[self getGameAttribute:@\"" + attribute.getName() + "\"]";
			
		    if(attribute.getType().equals("bool"))
		    {
				result = "[" + result + " boolValue]";
		    }
		    
		    else if(attribute.getType().equals("list"))
		    {
				result = "(NSMutableArray*) (" + result + ")";
		    }		
		    
		    else if(attribute.getType().equals("number"))
		    {
				result = "[" + result + " floatValue]";
		    }
			
		    else if(attribute.getType().equals("text"))
		    {
				result = "[NSString stringWithFormat:@\"%@\"," + result + "]";
		    }
		}
		
		return result;
	}
}
