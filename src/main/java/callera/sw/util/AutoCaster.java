/*
 * Wraps a generated code statement in the conversion needed to turn a value of one snippet Type
 * into another, producing text for the AS3 target. The statement is returned untouched when both
 * types are identical, when the language is not AS3, or when the type pair has no rule below.
 */
package callera.sw.util;

import callera.sw.editors.snippet.designer.Definition.Type;

public class AutoCaster
{
	private static final String DIRECT_STYLE = "%s(%s)";				//i.e.  Number(someAnimation)
	private static final String AS_STYLE = "(%s as %s)";				//i.e.  (someActor as Actor)
	private static final String TEXT_STYLE = "\"\" + %s";			//i.e.  "" + someAnimation
	
	/**
	 * castingTo and language must be non-null, since equals is called on both. For castingTo
	 * ACTOR, castingFrom OBJECT and statement "a" the result is "(a as Actor)"; NUMBER from TEXT
	 * with "t" gives "Number(t)".
	 */
	public static String cast(Type castingTo, Type castingFrom, String language, String statement)
	{
		if(castingTo.equals(castingFrom))
		{
			return statement;
		}
		
		if(language.equals("AS3"))
		{
			if(castingTo == Type.NUMBER || castingTo == Type.COLOR)
			{
				// Only these four source types are wrapped; any other source, such as BOOLEAN,
				// breaks out and falls through to return the statement unchanged.
				switch(castingFrom)
				{
					case ANIMATION:
					case CONTROL:
					case TEXT:
					case OBJECT:
						return String.format(DIRECT_STYLE, "Number", statement); 
					default:
						break;
				}
			}
			
			else if(castingTo == Type.TEXT || castingTo == Type.ANIMATION || castingTo == Type.CONTROL || castingTo == Type.GAME_ATTRIBUTE)
			{
				// Applies to every source type, turning the value into text by string
				// concatenation.
				return String.format(TEXT_STYLE, statement);
			}
			
			else if(castingTo == Type.BOOLEAN)
			{
				return String.format(DIRECT_STYLE, "Boolean", statement);
			}
			
			else if(castingTo == Type.ACTOR)
			{
				// Object-like targets accept only OBJECT as a source; AS_STYLE takes the statement
				// before the type name.
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "Actor");
					default:
						break;
				}
			}

			else if(castingTo == Type.ACTORTYPE)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "ActorType");
					default:
						break;
				}
			}

			else if(castingTo == Type.GROUP)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "FlxGroup");
					default:
						break;
				}
			}

			else if(castingTo == Type.FONT)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "Font");
					default:
						break;
				}
			}

			else if(castingTo == Type.LIST)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "Array");
					default:
						break;
				}
			}

			else if(castingTo == Type.REGION)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "Region");
					default:
						break;
				}
			}

			else if(castingTo == Type.SCENE)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "Scene");
					default:
						break;
				}
			}
			
			else if(castingTo == Type.SOUND)
			{
				switch(castingFrom)
				{
					case OBJECT:
						return String.format(AS_STYLE, statement, "SoundClip");
					default:
						break;
				}
			}
		}
		
		// Reached for non-AS3 languages and for type pairs with no rule, returning the statement
		// as is.
		return statement;
	}
}
