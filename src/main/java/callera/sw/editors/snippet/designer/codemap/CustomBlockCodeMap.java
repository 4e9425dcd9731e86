/*
 * Produces the call to a custom block at the point of use, in AS3, Haxe or Objective-C. Global
 * blocks call a method on their class, actor-snippet blocks send a message through the actor given
 * as the first ~, and other blocks send one to the scene. Arguments are ~ marks, one per field,
 * boxed in an NSArray for Objective-C. A non-void call loses its trailing semicolon and is wrapped
 * in a cast chosen from the spec's return type. With no parent snippet the result is the empty
 * string.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.core.engine.snippet.IVariable;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;

public class CustomBlockCodeMap implements CodeMap
{
	/**
	 * The custom block being called; its spec, message name, class name and parent snippet drive
	 * every branch.
	 */
	private CustomBlock model;

	public CustomBlockCodeMap(CustomBlock b)
	{
		this.model = b;
	}
	
	public String getCode(Block b, String lang) 
	{
		String result = "";
		
		if(lang.equals(CodeMap.AS3))
		{
			// Without a parent snippet no branch runs and getCode returns the empty string.
			if(model.hasParentSnippet())
			{
				String args = "";				
				int n = 0;
				
				// A non-global block in an actor snippet takes the target actor as field 0, so
				// that field is left out of args and appears instead as the leading ~ of the say
				// call.
				if (model.getParentSnippet().isActor() && !model.isGlobal())
				{
					n++;
				}				

				for(int i = n; i < model.getSpec().fields.length; ++i)
				{
					args += "~";
					
					// Commas go only between entries, so with 3 fields and n = 1 args is "~,~".
					if(i + 1 < model.getSpec().fields.length)
					{
						args += ",";
					}
				}
				
				// castTemp holds the cast shape and castType the type name; simple types use the
				// call shape Type(expr), object types switch to (expr as Type). FILTER, VOID and
				// unlisted types leave castType empty, so the value only gains an extra pair of
				// parentheses.
				String castTemp = "%s(%s)";
				String castType = "";
												
				if(model.getSpec().returnType == Definition.Type.NUMBER)
				{
					castType = "Number";
				}
				else if(model.getSpec().returnType == Definition.Type.BOOLEAN)
				{
					castType = "Boolean";
				}
				
				else if(model.getSpec().returnType == Definition.Type.TEXT ||
						model.getSpec().returnType == Definition.Type.ANIMATION ||
						model.getSpec().returnType == Definition.Type.CONTROL ||
						model.getSpec().returnType == Definition.Type.GAME_ATTRIBUTE)		
				{
					castType = "String";
				}
				else if(model.getSpec().returnType ==  Definition.Type.ACTOR)
				{
					castTemp = "(%s as %s)";
					castType = "Actor";
				}
				else if(model.getSpec().returnType ==  Definition.Type.ACTORTYPE)
				{
					castTemp = "(%s as %s)";
					castType = "ActorType";
				}
				else if(model.getSpec().returnType ==  Definition.Type.GROUP)
				{
					castTemp = "(%s as %s)";
					castType = "FlxGroup";
				}
				else if(model.getSpec().returnType ==  Definition.Type.COLOR)
				{
					castType = "Number";
				}
				else if(model.getSpec().returnType ==  Definition.Type.FILTER)
				{
				}
				else if(model.getSpec().returnType ==  Definition.Type.FONT)
				{
					castTemp = "(%s as %s)";
					castType = "Font";
				}
				else if(model.getSpec().returnType ==  Definition.Type.LIST)
				{
					castTemp = "(%s as %s)";
					castType = "Array";
				}
				else if(model.getSpec().returnType ==  Definition.Type.REGION)
				{
					castTemp = "(%s as %s)";
					castType = "Region";
				}
				else if(model.getSpec().returnType ==  Definition.Type.SCENE)
				{
					castTemp = "(%s as %s)";
					castType = "Scene";
				}
				else if(model.getSpec().returnType ==  Definition.Type.SOUND)
				{
					castTemp = "(%s as %s)";
					castType = "SoundClip";
				}
				
				if(model.isGlobal())
				{
					String className = model.getClassname();
					
					// An array length can't be negative, so this test means no fields and an empty
					// argument list.
					if(model.getSpec().fields.length <= 0)
					{	
						result = className + "." + model.getMessageName() + "();";
					}
					else
					{
						result = className + "." + model.getMessageName() + "(" + args + ");";	
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						// Dropping the last character removes the semicolon so the call can sit
						// inside an expression; a global AS3 block of class C and message m, with
						// one field and a NUMBER return, becomes "Number((C.m(~)))".
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						result = format(castTemp, castType, result); 
					}
				}
				else if(model.getParentSnippet().isActor())
				{
					// Field 0 is the actor, so one field means no further arguments; the scene
					// branch below tests for zero instead.
					if(model.getSpec().fields.length <= 1)
					{						
						result = "~.say(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\");";
					}
					else
					{
						result = "~.say(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\", " + args + ");";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")"; 
						
						// For an ACTOR return, format swaps the operands, giving "((~.say("S",
						// "m")) as Actor)" for snippet S and message m.
						result = format(castTemp, castType, result); 
					}
				}
				else
				{
					if(model.getSpec().fields.length == 0)
					{						
						// Scene blocks are sent by sayToScene with the snippet name and message
						// name, then any arguments.
						result = "sayToScene(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\");";					
					}
					else
					{
						result = "sayToScene(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\", " + args + ");";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						result = format(castTemp, castType, result);
					}
				}				
			}
		}
		
		else if(lang.equals(CodeMap.HX))
		{
			// Haxe applies the same argument, call and cast rules as AS3, cast type names
			// included.
			if(model.hasParentSnippet())
			{
				String args = "";
				int n = 0;
				
				if (model.getParentSnippet().isActor() && !model.isGlobal())
				{
					n++;
				}				

				for(int i = n; i < model.getSpec().fields.length; ++i)
				{
					args += "~";
					
					if(i + 1 < model.getSpec().fields.length)
					{
						args += ",";
					}
				}
				
				String castTemp = "%s(%s)";
				String castType = "";
				
				if(model.getSpec().returnType == Definition.Type.NUMBER)
				{
					castType = "Number";
				}
				else if(model.getSpec().returnType == Definition.Type.BOOLEAN)
				{
					castType = "Boolean";
				}
				
				else if(model.getSpec().returnType == Definition.Type.TEXT ||
						model.getSpec().returnType == Definition.Type.ANIMATION ||
						model.getSpec().returnType == Definition.Type.CONTROL ||
						model.getSpec().returnType == Definition.Type.GAME_ATTRIBUTE)
				{
					castType = "String";
				}
				else if(model.getSpec().returnType ==  Definition.Type.ACTOR)
				{
					castTemp = "(%s as %s)";
					castType = "Actor";
				}
				else if(model.getSpec().returnType ==  Definition.Type.ACTORTYPE)
				{
					castTemp = "(%s as %s)";
					castType = "ActorType";
				}
				else if(model.getSpec().returnType ==  Definition.Type.GROUP)
				{
					castTemp = "(%s as %s)";
					castType = "FlxGroup";
				}
				else if(model.getSpec().returnType ==  Definition.Type.COLOR)
				{
					castType = "Number";
				}
				else if(model.getSpec().returnType ==  Definition.Type.FILTER)
				{
				}
				else if(model.getSpec().returnType ==  Definition.Type.FONT)
				{
					castTemp = "(%s as %s)";
					castType = "Font";
				}
				else if(model.getSpec().returnType ==  Definition.Type.LIST)
				{
					castTemp = "(%s as %s)";
					castType = "Array";
				}
				else if(model.getSpec().returnType ==  Definition.Type.REGION)
				{
					castTemp = "(%s as %s)";
					castType = "Region";
				}
				else if(model.getSpec().returnType ==  Definition.Type.SCENE)
				{
					castTemp = "(%s as %s)";
					castType = "Scene";
				}
				else if(model.getSpec().returnType ==  Definition.Type.SOUND)
				{
					castTemp = "(%s as %s)";
					castType = "SoundClip";
				}
				
				if(model.isGlobal())
				{
					String className = model.getClassname();
					
					if(model.getSpec().fields.length <= 0)
					{
						result = className + "." + model.getMessageName() + "();";
					}
					else
					{
						result = className + "." + model.getMessageName() + "(" + args + ");";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						result = format(castTemp, castType, result); 
					}
				}
				else if(model.getParentSnippet().isActor())
				{
					if(model.getSpec().fields.length <= 1)
					{						
						result = "~.say(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\");";
					}
					else
					{
						result = "~.say(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\", " + args + ");";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")"; 
						
						result = format(castTemp, castType, result); 
					}
				}
				else
				{				
					if(model.getSpec().fields.length == 0)
					{							
						result = "sayToScene(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\");";						
					}
					else
					{
						result = "sayToScene(\"" + model.getParentSnippet().getName() + "\", \"" + model.getMessageName() + "\", " + args + ");";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						result = format(castTemp, castType, result);
					}
				}				
			}			
		}
		
		else
		{
			if(model.hasParentSnippet())
			{
				String args = "";
				int n = 0;
				
				if (model.getParentSnippet().isActor() && !model.isGlobal())
				{
					n++;
				}				

				for(int i = n; i < model.getSpec().fields.length; ++i)
				{					
					// Objective-C arrays hold only objects, so number and boolean arguments are
					// boxed in NSNumber.
					if(model.getSpec().fields[i].equals(Definition.Type.NUMBER))
						args += "[NSNumber numberWithFloat:~]";
					else if(model.getSpec().fields[i].equals(Definition.Type.BOOLEAN))
						args += "[NSNumber numberWithBool:~]";
					else
						args += "~";
					
					if(i + 1 < model.getSpec().fields.length)
					{
						args += ",";
					}
				}
				
				// The list is closed with nil, as arrayWithObjects requires; fields [NUMBER, TEXT]
				// on a global block give "[NSArray arrayWithObjects:[NSNumber
				// numberWithFloat:~],~,nil]".
				args = "[NSArray arrayWithObjects:" + args + ",nil]";
				
				// Objective-C casts put the type first; numbers and booleans come back as NSNumber
				// and are unboxed, matching the NSNumber* return type BYOBCodeMap declares for
				// them.
				String castTemp = "(%s)(%s)";
				String castType = "";
				
				if(model.getSpec().returnType == Definition.Type.NUMBER)
				{
					castType = "float";
					castTemp = "(%s)[%s floatValue]";
				}
				else if(model.getSpec().returnType == Definition.Type.BOOLEAN)
				{
					castType = "BOOL";
					castTemp = "(%s)[%s boolValue]";
				}
				else
				{
					castType = IVariable.getFormalType(model.getSpec().returnType.toString(), "OBJC", true);
				}
				
				if(model.isGlobal())
				{
					String className = model.getClassname();					
					// The first eight characters, the length of "scripts.", are cut from the class
					// name without checking their content, so the name must be at least that long.
					className = className.substring("scripts.".length());
					
					if(model.getSpec().fields.length <= 0)
					{
						// With no fields the message is sent with nil in place of an argument
						// array.
						result = "[" + className + " " + model.getMessageName() + ":nil];";						
					}
					else
					{
						result = "[" + className + " " + model.getMessageName() + ":" + args + "];";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						// String.format is called directly because every Objective-C shape takes
						// the type before the expression.
						result = String.format(castTemp, castType, result);
					}
				}
				else if(model.getParentSnippet().isActor())
				{
					if(model.getSpec().fields.length <= 1)
					{						
						// The leading ~ is the receiving actor; the behavior and message names are
						// passed as Objective-C string literals.
						result = "[~ sayToBehavior:@\"" + model.getParentSnippet().getName() + "\" msg:@\"" + model.getMessageName() + "\" withArgs:nil];";
					}
					else
					{
						result = "[~ sayToBehavior:@\"" + model.getParentSnippet().getName() + "\" msg:@\"" + model.getMessageName() + "\" withArgs:" + args + "];";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")"; 
						
						result = String.format(castTemp, castType, result); 
					}
				}
				else
				{				
					if(model.getSpec().fields.length == 0)
					{							
						// Scene messages are sent to self rather than to a receiving actor.
						result = "[self sayToSceneBehavior:@\"" + model.getParentSnippet().getName() + "\" msg:@\"" + model.getMessageName() + "\" withArgs:nil];";						
					}
					else
					{
						result = "[self sayToSceneBehavior:@\"" + model.getParentSnippet().getName() + "\" msg:@\"" + model.getMessageName() + "\" withArgs:" + args + "];";
					}
					
					if (model.getSpec().returnType != Definition.Type.VOID)
					{
						result = result.substring(0, result.length()-1);
						result = "(" + result + ")";
						
						result = String.format(castTemp, castType, result);
					}
				}				
			}			
		}
		
		return result;
	}	
	
	// The "as" cast style takes the expression first and the type second
	private String format(String castStyle, String castType, String result)
	{
		// The order is chosen by matching the template text exactly, so any other shape gets the
		// type first and the expression second.
		if(castStyle.equals("(%s as %s)"))
		{
			return String.format(castStyle, result, castType);
		}
		else
		{
			return String.format(castStyle, castType, result);
		}
	}
}
