/*
 * Serves a drop-down's entries straight from the game's atlas collection on every query and holds
 * no items of its own. In special mode, index 0 is a fixed default entry and each later index
 * shifts down by one into the collection. Any exception while reading the collection yields
 * "Error" for an entry and a fixed fallback size.
 */
package callera.sw.editors.game.atlas;

import javax.swing.DefaultComboBoxModel;

import callera.core.lib.Atlas;
import callera.core.lib.G;

/**
 * The model for a drop-down listing all Atlases
 */
@SuppressWarnings("serial")
public class AtlasComboBoxModel extends DefaultComboBoxModel
{
	private boolean special = false;
	
	public AtlasComboBoxModel()
	{
		this(false);
	}

	public AtlasComboBoxModel(boolean special)
	{
		super();
		
		this.special = special;
	}

	/**
	 * Get the item at the specified index.
	 * 
	 * @param index		The index
	 * @return	The Atlas name
	 */
	@Override
	public Object getElementAt(int index) 
	{
		// In special mode, each index is offset by one; for example, index 3 reads the atlas
		// stored under 2.
		if(special)
		{
			if(index == 0)
			{
				return "Same as Actor (Default)";
			}
			
			try
			{
				return G.getGame().getAtlases().get(index - 1).getName();
			}
			
			catch(Exception e)
			{
				return "Error";
			}
		}
		
		else 
		{
			try
			{
				return G.getGame().getAtlases().get(index).getName();
			}
			
			catch(Exception e)
			{
				return "Error";
			}
		}
	}
	
	@Override
	public int getSize() 
	{
		if(special)
		{
			try
			{
				return (G.getGame().getAtlases().size() + 1);
			}
			
			catch(Exception e)
			{
				// The fallback count still adds one, so room is kept for the default entry at
				// index 0.
				return 32 + 1;
			}
		}
		
		else
		{
			try
			{
				return G.getGame().getAtlases().size();
			}
			
			catch(Exception e)
			{
				return 32;
			}
		}
	}
}
