package callera.sw.editors.scene;

import java.util.HashMap;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.undo.DeletedResource;
import callera.sw.util.debug.Debug;

/**
 * Allows Update Events to be sent through the CalleraDoc -> Designer 
 * and optimize their handling while guarding references to the Designer
 * so that it can be played with or saved.
 */
@SuppressWarnings("serial")
public class SceneEditor extends AbstractEditor
{
	/**
	 * Set to null by dispose. Every method below dereferences it, so none of them may be called
	 * after dispose.
	 */
	private SceneTab designer;
		
	public SceneEditor(SceneModel model, SceneTab component)
	{
		super(model, component);
		
		designer = component;
	}
	
	public void onCreateResource(AbstractResource resource)
	{
		Designer canvas = designer.getCanvas();
		canvas.refreshPalette();
	}
	
	/*
		Removes everything in the scene that refers to the deleted resource:
		actor instances of a deleted actor type, deleted backgrounds and
		tilesets, and snippet values pointing at the resource.
	*/
	
	public void onDeleteResource(AbstractResource resource) 
	{		
		if(resource == null)
		{
			Debug.error("Attempted to remove actors of a non-existent type from a scene.");
			return;
		}
		
		Designer canvas = designer.getCanvas();
		EditorSceneModel model = canvas.getModel();
		SceneModel baseModel = model.getModel();
		
		// The palette is refreshed for every resource type, including the ones that need no
		// cleanup in the scene.
		canvas.refreshPalette();
				
		if(resource instanceof IActorType)
		{
			IActorType actor = (IActorType) resource;						
			model.removeAllActorsOfType(actor);
			
			// Older undo steps may refer to the actor instances just removed, so the history is
			// dropped and replaced by a single DeletedResource edit.
			canvas.getUndoManager().discardAllEdits();
			canvas.getUndoManager().addEdit(new DeletedResource());
		}		
		else if(resource instanceof EditableBackground)
		{
			EditableBackground bg = (EditableBackground) resource;
			// A background may sit in either list, so it is removed from both. Removing it from a
			// list that lacks it changes nothing.
			baseModel.getBackgrounds().remove(bg);
			baseModel.getForegrounds().remove(bg);
			// The page's lists are written back on save, so it is taken out of them as well.
			designer.getBackgroundPage().removeBackground(bg);
			
			canvas.markAsDirty();
		}
		else if(resource instanceof EditableSprite)
		{
			//Sprites need no cleanup in the scene.
		}
		else if(resource instanceof EditableTileset)
		{
			EditableTileset t = (EditableTileset) resource;
			
			model.onDeleteTileset(t);
									
			canvas.clearUndo();			
			canvas.markAsDirty();
		}
		
		canvas.getSelectionController().deselect();
		canvas.repaint();
		
		// Snippet values are keyed by variable ID. A value whose variable no longer exists on the
		// snippet is skipped.
		HashMap<Integer, SnippetInstance> snippets = baseModel.getSnippets();
        
		for(SnippetInstance si : snippets.values())
		{
			for(Integer integer : si.getValues().keySet())
			{					
				int ID = integer.intValue();
				
				if(si == null || si.getSnippet() == null) continue;
				
				Object value = si.getValues().get( ID);
				BaseVariable var = si.getSnippet().getVariables().get(ID);
				
				if (var == null)
				{
					continue;
				}
				
				String type = si.getSnippet().getVariables().get(ID).getType();

				// Check for direct resource match.
				if(value == resource)
				{
					si.getValues().put(ID, null);
					canvas.markAsDirty();					
				}

				//Is this an actor and should be checked?
				//Check the actor's type ID versus the deleted actor Type ID
				if(resource instanceof IActorType && type.equals("actor"))
				{
					try
					{
						// An "actor" variable holds an actor instance ID. That ID is looked up so
						// the instance's type can be compared with the deleted type.
						int deletedActorTypeID = ((IActorType) resource).getID();
						// A null value becomes "null" here, so parseInt throws and the catch below
						// logs it rather than clearing anything.
						int actorID = Integer.parseInt(value+"");
						ActorSelection as = model.getActor(actorID);
						
						// Instances of the deleted type were removed above, so one that is no
						// longer found is cleared as well.
						if(as == null)
						{
							si.getValues().put(ID, null);
							canvas.markAsDirty();
							continue;
						}
						
						int actorTypeID = ((ActorInstance) as.getActor()).getActorType().getID();
						
						if(actorTypeID == deletedActorTypeID)
						{
							si.getValues().put(ID, null);
							canvas.markAsDirty();
						}
					}
					catch (Exception e)
					{
						Debug.error("Could not remove actors" +
							" of the following type from scene: " + resource);
						Debug.error(e);
					}
				}		
			}
		}
	}
	
	//Tell the designer to highlight design mode errors
	public void highlightDesignModeErrors()
	{
		designer.highlightDesignModeErrors();
	}
	
	//Won't allow any more updates in future.
	public void dispose()
	{
		designer = null;
		
		super.dispose();
	}
}
