/*
 * Keeps a snippet's block designer consistent when a project resource is deleted, and forwards
 * favorites and error highlighting to the design tab. onDeleteResource reaches blocks through
 * every group the edit area holds and through its full block list. purgeBlock follows each block's
 * child group recursively and hands every block to cleanBlock. cleanBlock rebuilds the option
 * lists of dropdowns whose block tag concerns the kind of resource deleted.
 */
package callera.sw.editors.snippet;

import java.util.ArrayList;
import java.util.HashMap;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.editors.snippet.designer.AbstractField;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.BlockSceneObjectChooser;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.Group;
import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;

public class SnippetDesignEditor extends AbstractEditor 
{
	private SnippetDesignTab tab;
	
	public SnippetDesignEditor(ISnippet r, SnippetDesignTab component) 
	{
		super(r, component);
		
		this.tab = component;
	}

	@Override
	public void onDeleteResource(AbstractResource resource) 
	{
		EditArea edit = tab.getSnippetDesigner().getEditArea();
		ArrayList<Block> blocks = edit.getAllBlocks();
		
		HashMap<Integer, Group> groups = edit.getAllGroups();
		
		// Entries in the group map may be null and are skipped. Blocks reached through groups are
		// purged before the edit area's own block list.
		for(Group g : groups.values())
		{
			if(g != null)
			{
				for(Block child : g.getBlocks())
				{
					purgeBlock(resource, child); 
				}
			}
		}		
		
		for(Block b : blocks)
		{
			purgeBlock(resource, b);
		}
	}
	
	public void purgeBlock(AbstractResource resource, Block b)
	{
		cleanBlock(resource, b);
		
		// The recursion follows child groups to any depth, so a block nested three groups down is
		// still cleaned.
		if(b.hasChildBlocks())
		{
			Group g = b.getChildGroup();
			
			if(g != null)
			{
				for(Block child : g.getBlocks())
				{
					purgeBlock(resource, child);
				}
			}
		}
	}
	
	public void cleanBlock(AbstractResource resource, Block b)
	{
		HashMap<Integer, AbstractField> fields = b.getFields();
		
		for(int ID : fields.keySet())
		{
			AbstractField f = fields.get(ID);
			// Each field key is also an index into the definition's fields array, so every key
			// must lie within that array's bounds.
			Definition.Type fieldType = b.getDefinition().fields[ID];
			String tag = b.getDefinition().tag;
			
			if(f instanceof BlockSceneObjectChooser)
			{
				BlockSceneObjectChooser d = (BlockSceneObjectChooser) f;
				String type = d.getTagName();
				int elementID = Integer.valueOf(d.getElementID()).intValue();
				
				if(type.equalsIgnoreCase("actor"))
				{
				}
			}			
			
			if(f instanceof BlockDropdown)
			{
				BlockDropdown dropdown = (BlockDropdown) f;
				DropdownData data = (DropdownData)dropdown.getModel();

				//Keypress field
				if((tag.equals("keydown")) || (tag.equals("keyup")) 
				|| (tag.equals("keypress")) || (tag.equals("keyrelease")))
				{
					// Key dropdowns are rebuilt on every deletion, whatever kind of resource was
					// removed.
					data.initList();
					// The current selection is set again after initList so the dropdown applies it
					// to the rebuilt list.
					dropdown.setSelectedItem(dropdown.getSelectedItem());					
				}

				//Sound field
				if((resource instanceof ISoundClip)
				&& (tag.equals("loop-sound") || tag.equals("play-sound") || tag.equals("set-val-sound")))
				{
					// Sound, scene and actor-type dropdowns are rebuilt only for a matching
					// resource. Deleting an ISoundClip refreshes a "play-sound" block but leaves a
					// "scene-change" block alone.
					data.initList();
					dropdown.setSelectedItem(dropdown.getSelectedItem());
				}				
				
				//Scene field
				if((resource instanceof SceneModel)
				&& (tag.equals("scene-change") || tag.equals("set-val-scene")))
				{
					data.initList();
					dropdown.setSelectedItem(dropdown.getSelectedItem());
				}				

				//Actor Type field
				if((resource instanceof IActorType)
				&& (tag.equals("set-val-actortype") || tag.equals("create-actor")))
				{
					data.initList();
					dropdown.setSelectedItem(dropdown.getSelectedItem());
				}
			}
		}
	}
	
	public void updateFavorites()
	{
		tab.updateFavorites();
	}
	
	public void highlightDesignModeErrors()
	{
		tab.highlightDesignModeErrors();
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Once tab is null, onDeleteResource, updateFavorites and highlightDesignModeErrors can no
		// longer be called.
		tab = null;
	}
}
