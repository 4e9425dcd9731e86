/*
 * Builds the list icon for a scene entry. Folders get the folder icon. Scenes use their loaded
 * thumbnail, or read one from the game's scene-thumbnail path, falling back to a default icon. The
 * result goes through icon.prerenderIcon with an overlay that depends on whether the scene is the
 * game's default one.
 */
package callera.sw.app.lists.scene;

import java.awt.Image;
import java.io.FileInputStream;

import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.GameLocations;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("all")
public class SceneItemRenderer extends AbstractItemRenderer 
{
	public SceneItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	@Override
	public Image fetchIcon(Object value) 
	{
		if (value instanceof Folder)
		{
			return fetchFolderIcon(value);
		}
		
		//Data model is returned as the cell renderer object
		SceneModel scene = (SceneModel)value;

		Image img = null;
		
		//Read the thumbnail from disk if the scene doesn't have one loaded yet
		if (scene.getThumbnail() == null) {
			String realLoc = Locations.getGameLocation(G.getGame());
			String realThumb = realLoc + "/" + GameLocations.getSceneThumbLocation(scene.getID());
			
			try {
				FileInputStream in = new FileInputStream(realThumb);
				img = scene.fetchThumbnail(in);
			}
			catch (Exception e) {}
			
		} else {
			img = scene.getThumbnail();
		}
		
		//Load default icon if nothing loaded
		if (img == null) {
			img = Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
		}
		
		int overlayID = 0;
		
		// Only the scene whose ID equals the game's default scene ID gets overlay 1; every other
		// scene keeps 0.
		if(G.getGame().getDefaultScene() == scene.getID())
		{
			overlayID = 1;
		}

		return icon.prerenderIcon(ImageUtil.getBufferedImage(img), overlayID);
	}
}
