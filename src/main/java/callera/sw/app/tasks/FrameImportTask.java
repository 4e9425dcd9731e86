/*
 * Runs an animation frame import from a dialog off the event thread, and uses mobile mode when the
 * open game is a mobile project. The constructor queues the importing message, and done() calls
 * the base class before the dialog finishes the import.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.core.lib.G;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.loc.LanguagePack;

public final class FrameImportTask extends CalleraWorker 
{
	private FrameImportDialog dg;

	public FrameImportTask(FrameImportDialog dg)
	{
		this.dg = dg;
		
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{				
				setMessage(LanguagePack.get().get("msg.importing"));						
			}
		});
	}
	
	public Integer doInBackground() 
	{
		if(G.getGame().isMobileProject())
		{
			dg.runImport(true);
		}
		
		else
		{
			dg.runImport(false);
		}
		
		return 0;        
	}
	
	public void done()
	{
		super.done();
		dg.finishImport();
	}
}
