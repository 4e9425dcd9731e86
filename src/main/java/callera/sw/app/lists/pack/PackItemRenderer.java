/*
 * Renders the mixed contents of a resource pack by handing each value to the renderer for its
 * type: actors, backgrounds, fonts, snippets, sound clips and tilesets. Every delegate is built
 * with the same cell and icon sizes as this renderer, so icons match across types.
 */
package callera.sw.app.lists.pack;

import java.awt.Image;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.app.lists.actor.ActorItemRenderer;
import callera.sw.app.lists.background.BackgroundItemRenderer;
import callera.sw.app.lists.font.FontItemRenderer;
import callera.sw.app.lists.snippets.SnippetItemRenderer;
import callera.sw.app.lists.sounds.SoundItemRenderer;
import callera.sw.app.lists.tileset.TilesetItemRenderer;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTileset;
import callera.sw.util.debug.Debug;

public class PackItemRenderer extends AbstractItemRenderer
{
	/**
	 * The delegates are created once in the constructor and reused for every cell.
	 */
	private ActorItemRenderer air;
	private BackgroundItemRenderer bir;
	private FontItemRenderer fir;
	private SnippetItemRenderer snir;
	private SoundItemRenderer sir;
	private TilesetItemRenderer tir;
    
	public PackItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
		
		air = new ActorItemRenderer(w, h, iconWidth, iconHeight);
		// Only the actor renderer is marked as being on a pack page.
		air.markAsPackPage();
		
		bir = new BackgroundItemRenderer(w, h, iconWidth, iconHeight);
		fir = new FontItemRenderer(w, h, iconWidth, iconHeight);
		snir = new SnippetItemRenderer(w, h, iconWidth, iconHeight);
		sir = new SoundItemRenderer(w, h, iconWidth, iconHeight);
		tir = new TilesetItemRenderer(w, h, iconWidth, iconHeight);
	}
    
	@Override
	public Image fetchIcon(Object value)
	{
		// Types are tested in this order and the first match wins; a value of none of these types
		// is logged and gets a null icon.
		if(value instanceof IActorType)
		{
			return air.fetchIcon(value);
		}
		
		else if(value instanceof EditableBackground)
		{
			return bir.fetchIcon(value);
		}
		
		else if(value instanceof EditableFont)
		{
			return fir.fetchIcon(value);
		}
		
		else if(value instanceof ISnippet)
		{
			return snir.fetchIcon(value);
		}
		
		else if(value instanceof ISoundClip)
		{
			return sir.fetchIcon(value);
		}
		
		else if(value instanceof EditableTileset)
		{
			return tir.fetchIcon(value);
		}
		
		else
		{
			Debug.error("Error: Unknown resource type being shown in Resource Pack.");
			return null;
		}
	}
}
