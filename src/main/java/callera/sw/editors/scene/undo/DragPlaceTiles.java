/*
 * Collects one stroke's tile placements so they undo together; the label depends on how many there
 * are.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.CompoundEdit;

import callera.sw.loc.LanguagePack;

/**
 * Compound edit for tiles placed during a single pencil stroke.
 */
public final class DragPlaceTiles extends CompoundEdit
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * True in any state, even while the stroke's compound is still open.
	 */
	public boolean canUndo()
	{
		return true;
	}

	public boolean canRedo()
	{
		return true;
	}

	/**
	 * The number of placements recorded so far.
	 */
	public int getSize()
	{
		return edits.size();
	}

	/**
	 * Zero or one child edit uses the singular label; two or more use the plural.
	 */
	public String getPresentationName()
	{
		if(edits.size() > 1)
		{
			return lang.get("scene.action.tiles.place");
		}

		else
		{
			return lang.get("scene.action.tile.place");
		}
	}
}
