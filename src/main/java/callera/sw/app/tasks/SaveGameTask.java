/*
 * Saves the given documents and the game through MasterWriter on the worker thread, then calls
 * onGameSave on each active extension. The boolean returned by the save becomes the status that
 * done() passes to the base callback.
 */
package callera.sw.app.tasks;

import java.util.Collection;
import java.util.Set;

import javax.swing.SwingUtilities;

import callera.core.lib.Game;
import callera.sw.app.ExtensionManager;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.Workspace;
import callera.sw.ext.BaseExtension;
import callera.sw.io.write.MasterWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public class SaveGameTask extends CalleraWorker
{
	private Set<CalleraDoc> toSave;
	private Game game;
	private Workspace tabbedPane;
	private boolean writeSnippets;
	
	/**
	 * Stays false if MasterWriter throws. The exception is only logged, so done(status) still
	 * reports false to the callback.
	 */
	private boolean status = false;
	
	public SaveGameTask(Set<CalleraDoc> toSave, boolean writeSnippets, Game game, Workspace tabbedPane)
	{
		this.writeSnippets = writeSnippets;
		this.toSave = toSave;
		this.game = game;
		this.tabbedPane = tabbedPane;
	}

	@Override
	public Integer doInBackground()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(LanguagePack.get().get("msg.saving"));
			}
		});
		
		try
		{
			status = MasterWriter.saveGame(toSave, writeSnippets, game, tabbedPane);
			
			Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
			// Extensions hear about the save only after MasterWriter returns; one that throws
			// stops the rest from being called.
			for(BaseExtension e : list)
			{
				if(e.isActive())
				{
					e.onGameSave(game);
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return 0;
	}
	
	@Override
	public void done()
	{
		super.done(status);
	}
}
