/*
 * Copies a watched code file's text into a snippet model, then refreshes the matching editor and
 * document. syncFile reads the file on the caller's thread and queues the UI work (marking the
 * page dirty, replacing the editor text and re-running annotation processing) on the Swing event
 * thread; page and gui may each be null.
 */
package callera.sw.app.filewatcher;

import flex2.compiler.io.FileUtil;

import java.io.File;

import javax.swing.SwingUtilities;

import callera.core.engine.snippet.ISnippet;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.code.SnippetPanel;
import callera.sw.util.debug.Debug;

public class CodeSyncTask implements SyncTask
{
	private ISnippet model;
	private SnippetPanel gui;
	private CalleraDoc page;
	
	public CodeSyncTask(ISnippet model, SnippetPanel gui, CalleraDoc page)
	{
		this.model = model;
		this.gui = gui;
		this.page = page;
	}
	
	public void syncFile(int ID, File file)
	{
		try
		{
			model.setUserData(FileUtil.readFile(file));
			
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					public void run()
					{
						if(page != null)
						{
							page.markAsDirty();
						}
						
						if(gui != null)
						{
							gui.getCodeEditor().setText(model.getUserData());
							gui.processAnnotations();
						}
					}
				}
			);
				
			Debug.log("Synced behavior: " + file.getName());
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
}
