/*
 * Produces the expression that reads one attribute variable in AS3, Haxe or Objective-C syntax:
 * most attributes read as their bare name, while game attributes go through a getGameAttribute
 * call.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.base.BaseVariable;
import callera.sw.editors.snippet.designer.Block;

public class AttributeGetterCodeMap implements CodeMap
{
	private BaseVariable v;
	
	public AttributeGetterCodeMap(BaseVariable v)
	{
		this.v = v;
	}
	
	public String getCode(Block b, String lang) 
	{
		String result = "";
		
		// Any language other than AS3 or HX, OBJC included, falls to the Objective-C message form
		// below; lang must not be null.
		if (lang.equals(CodeMap.AS3))
		{
			result = v.getName();
			
			if(v.getType().equals("game-attribute"))
			{
				result = "getGameAttribute(" + v.getName() + ")";
			}
		}
		else if (lang.equals(CodeMap.HX))
		{
			result = v.getName();

			if(v.getType().equals("game-attribute"))
			{
				result = "getGameAttribute(" + v.getName() + ")";
			}	
		}
		
		else
		{
			result = v.getName();
			
			if(v.getType().equals("game-attribute"))
			{
				result = "[self getGameAttribute:" + v.getName() + "]";
			} 
		}
		
		return result;
	}
}
