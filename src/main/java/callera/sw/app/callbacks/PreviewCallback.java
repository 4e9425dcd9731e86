/*
 * Passes the save status, the scene ID and the browser choice on to doFlashPreview, whose
 * remaining arguments stay fixed for every preview started this way.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved for a test run, the preview is built and shown for the given scene
 * (-1 starts at the game's first scene).
 */
public class PreviewCallback extends AppCallback
{
	private int sceneID;
	private boolean forcePreviewInBrowser;
	
	public PreviewCallback(App app, int sceneID, boolean forcePreviewInBrowser)
	{
		super(app);
		
		this.sceneID = sceneID;
		this.forcePreviewInBrowser = forcePreviewInBrowser;
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		// The status is handed over unchecked, so a failed save is dealt with by doFlashPreview
		// itself.
		app.doFlashPreview(status, sceneID, true, false, false, -1, forcePreviewInBrowser, false, false, null);
	}
}
