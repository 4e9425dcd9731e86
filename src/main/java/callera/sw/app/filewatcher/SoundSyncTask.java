/*
 * Reloads a watched sound file into its player panel using the clip's type, then flags the clip to
 * be written out and the document as changed. Any exception from the load or the marking is
 * logged, and the remaining steps are skipped.
 */
package callera.sw.app.filewatcher;

import java.io.File;

import callera.core.engine.sound.ISoundClip;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.sound.MusicPlayerPanel;
import callera.sw.util.debug.Debug;

public class SoundSyncTask implements SyncTask
{
	private MusicPlayerPanel c;
	private ISoundClip model;
	private Object page;
	
	public SoundSyncTask(MusicPlayerPanel c, ISoundClip model, Object page)
	{
		this.c = c;
		this.model = model;
		this.page = page;
	}
	
	public void syncFile(int ID, File file)
	{
		try
		{
			c.loadNewSoundFromDisk(file, model.getType());
			
			if(model != null)
			{
				model.markAsMustWrite();
			}
			
			// Only a CalleraDoc page is marked dirty, and any other page type is ignored.
			if(page != null)
			{
				if(page instanceof CalleraDoc)
				{
					((CalleraDoc) page).markAsDirty();
				}
			}
			
			Debug.log("Synced sound: " + file.getName());
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
}
