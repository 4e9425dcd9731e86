/*
 * Produces the statement that assigns a value, marked ~, to one attribute variable. The variable's
 * type picks the form: actor types are looked up by getActorType, game attributes go through
 * setGameAttribute, scenes are fetched from the game's scene collection, and anything else is a
 * plain assignment.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.base.BaseVariable;
import callera.sw.editors.snippet.designer.Block;

public class AttributeSetterCodeMap implements CodeMap
{ 
	private BaseVariable v;
	
	public AttributeSetterCodeMap(BaseVariable v)
	{
		this.v = v;
	}
	
	public String getCode(Block b, String lang)
	{
		String result = "";
		
		if(lang.equals(CodeMap.AS3))
		{
			result = v.getName() +" = ~;";
			
			if(v.getType().equals("actortype"))
			{
				result = v.getName() + " = getActorType(~);"; 
			}
			else if(v.getType().equals("game-attribute"))
			{
				result = "setGameAttribute(" + v.getName() + ", ~);";
			}
			else if(v.getType().equals("scene"))
			{
			    result = v.getName() + " = Game.get().scenes[~];";
            }
			
			// Every AS3 assignment, game attributes included, is followed by a propertyChanged
			// call naming the attribute, so "hp = ~;" comes out as two lines.
			result += "\npropertyChanged(\"" + v.getName() + "\", " + v.getName() + ");";
		}
		else if(lang.equals(CodeMap.HX))
		{
			result = v.getName() +" = ~;";
			
			if(v.getType().equals("actortype"))
			{
				result = v.getName() + " = getActorType(~);"; 
			}
			else if(v.getType().equals("game-attribute"))
			{
				result = "setGameAttribute(" + v.getName() + ", ~);";
			}
			else if(v.getType().equals("scene"))
			{
				result = v.getName() + " = GameModel.get().scenes.get(~);";
			}
			
			// Haxe adds the same propertyChanged line as AS3; the Objective-C branch adds none.
			result += "\npropertyChanged(\"" + v.getName() + "\", " + v.getName() + ");";
		}		
		
		else
		{
			result = v.getName() +" = ~;";
			
			if(v.getType().equals("actortype"))
			{
				result = v.getName() + " = [self getActorType:~];"; 
			}
			else if(v.getType().equals("game-attribute"))
			{
				result = "[self setGameAttribute:" + v.getName() + " value:~];";
			}
			else if (v.getType().equals("scene"))
			{
				result = v.getName() + " = [[GameModel get].scenes objectForKey:[NSNumber numberWithInt:~]];";
			}
			else if (v.getType().equals("text"))
			{
				// Text uses manual reference counting: the old object is held in tempHolder, the
				// new one is assigned and retained, and only then is the old one released, which
				// stays correct even when both are the same object.
				result = "\ntempHolder = " + v.getName() + ";" + result + "\n[" + v.getName() + " retain];\n[tempHolder release];";
			}
		}
		
		return result;
	} 
}
