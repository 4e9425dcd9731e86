package callera.sw.editors.behavior;

import java.util.HashMap;

import javax.swing.DefaultListModel;

import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.editors.scene.EditorSceneModel;

/**
 * A specialized DefaultListModel that manages the data for a specific context--i.e. within a scene or an actor type
 * */
public class SnippetListModel extends DefaultListModel
{
	/**
	 * Clears the parent's editors and creates one SnippetSheet per listed instance. Instances
	 * whose snippet is missing from the game are skipped.
	 */
	public SnippetListModel(AbstractBehaviorPage parent, SnippetList snippetList, HashMap<Integer, SnippetInstance> model, EditorSceneModel smodel)
	{
		parent.getEditors().clear();
		
		for(SnippetInstance s : model.values())
		{
			if(s == null || s.getSnippet() == null || G.getGame().getSnippetList().get(s.getSnippet().getID()) == null) 
			{
				continue;
			}
			
			// No actor type is passed, and buttons are always shown.
			parent.getEditors().put(s, new SnippetSheet(snippetList, SW.get(), parent.getDocument(), s, model, smodel, null, true, false));
			addElement(s);
		}
	}	
}
