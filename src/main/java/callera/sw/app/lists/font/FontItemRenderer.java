/*
 * Supplies list icons for fonts and font folders. A font icon is made once from the font's ".fnt"
 * resource, with MiniFontHelper returning the preview image, and is then reused from the shared
 * rendered cache. A warning image replaces a missing preview. The converted frame goes into
 * iconCache and the prerendered version into renderedIconCache.
 */
package callera.sw.app.lists.font;

import java.awt.Image;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.data.EditableFont;
import callera.sw.io.write.resource.MiniFontHelper;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

public class FontItemRenderer extends AbstractItemRenderer
{	
	public FontItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	@Override
	public Image fetchIcon(Object value)
	{
		//////////////////////////////////////////////////////
		
		if(value instanceof Folder)
		{
			return fetchFolderIcon(value);
		}
		
		//////////////////////////////////////////////////////
		
		EditableFont type = (EditableFont) value;
		// Uses the same renderedIconCache as ActorItemRenderer's non-pack case; entries are keyed
		// by the font object itself.
		Image frame = SW.get().renderedIconCache.get(type);
		
		if(frame == null)
		{
			String src = Locations.getResourceLocation(G.getGame(), type, ".fnt", false, false, false);
			// A null result falls back to the warning image on the next step.
			frame = new MiniFontHelper(src).execute();
			
			if(frame == null)
			{
				frame = Loader.loadIcon("res/global/warning.png").getImage();
			}
			
			// Computed only on a miss; no setOverlay call is made here, so cached fonts keep the
			// overlay they were prerendered with.
			int overlayID = 0;
			
			if(((AbstractResource) value).isShared())
			{
				//Shared overlay
				overlayID = 3;
			}
			
			frame = ImageUtil.getBufferedImage(frame);		
			// The raw buffered frame is stored before prerendering replaces frame with the
			// rendered one.
			SW.get().iconCache.put(type, frame);
			
			frame = icon.prerenderIcon(frame, overlayID);
			SW.get().renderedIconCache.put(type, frame);
		}
		
		return frame;
	}
}
