/*
 * Supplies the entries of an actor type dropdown and maps a chosen entry back to its numeric ID.
 * getItems reads every actor type from the current game, and getIDForItem expects one of those
 * entries back.
 */
package callera.sw.editors.snippet.designer.dropdown;

import java.util.ArrayList;

import callera.core.engine.actor.IActorType;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public class ActorTypeDropdownConverter implements DropdownData.DropdownConverter
{	
	public ActorTypeDropdownConverter()
	{		
	}
	
	public int getIDForItem(Object object)
	{
		try
		{
			IActorType type = (IActorType) object;
			return type.getID();
		}
		
		catch(Exception e)
		{
			// Any failure, such as an object that is not an actor type, is logged and mapped to ID
			// 0.
			Debug.error("Warning: Wrong type of object passed in to dropdown converter.");
			Debug.error("Expected ActorType but got: " + object.getClass().toString());
			return 0;
		}
	}
	
	public Object[] getItems()
	{
		ArrayList<IActorType> actorTypes = G.getGame().getAllActorTypes();
		Resource[] list = new Resource[actorTypes.size()];
			
		int index = 0;
		
		for(Resource type : actorTypes)
		{
			list[index] = type;
			index++;
		}
		 
		// With no actor types, the result is a one-element String array holding the localized
		// label for key library.actor, so callers may get Strings rather than Resources.
		if(list.length == 0)
		{
			return new String[] { LanguagePack.get().get("library.actor") };
		}
		
		return list;
	}
}
