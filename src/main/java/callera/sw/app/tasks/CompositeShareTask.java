/*
 * Shares one resource after all the resources it depends on, one at a time, on the worker thread.
 * doInBackground shares the listed behaviours first, then the other dependencies, and then the
 * behaviours of each actor. Each share builds a ShareTask on the event thread through create() and
 * runs it right away through share(). The IDs that come back are gathered in snippetMap,
 * resourceIDs and snippetIDs. These feed the main ShareTask, which done() hands to the task
 * manager, or which doInBackground builds at once in transfer mode.
 */
package callera.sw.app.tasks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.util.debug.Debug;

/**
 * Shares a resource that needs others with it (a behaviour, an actor with its behaviours, a pack
 * with its resources and behaviours). Each dependency goes first as a hidden ShareTask; the IDs the
 * server gives them make the main share's depends list, and for actors the map old behaviour ID ->
 * new ID that rewrites the actor's behaviour references. The main ShareTask then runs through the
 * task manager (license prompt, upload, finish message, resource page).
 * 
 * With transferringFile nothing goes to the server: every ShareTask only builds its zip (keeping
 * the local IDs) and getFilesToTransfer() lists them, dependencies first.
 */
public class CompositeShareTask extends CalleraWorker
{
	private AbstractResource main;
	private AbstractResource[] depends;
	private AbstractResource[] snippetDepends;
	private boolean transferringFile;
	
	/**
	 * Maps each behaviour's local ID to the ID share() returned for it, which is the local ID
	 * itself in transfer mode. Only shareSnippet writes it, so a behaviour used by several actors
	 * is shared just once.
	 */
	private HashMap<Integer, Integer> snippetMap = new HashMap<Integer, Integer>();
	/**
	 * IDs of the dependencies that are not behaviours, in the order they were shared; they become
	 * the main share's resource list.
	 */
	private ArrayList<Integer> resourceIDs = new ArrayList<Integer>();
	/**
	 * Gets whatever shareSnippet returns on each call, so a behaviour listed in both arrays is
	 * added once per listing.
	 */
	private ArrayList<Integer> snippetIDs = new ArrayList<Integer>();
	/**
	 * Copies of the zips kept in transfer mode, in the order they were built, with the main
	 * resource's zip last.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	
	/**
	 * Stays null when an exception is thrown before it is created, so done() then runs nothing.
	 */
	private ShareTask mainTask;
	
	public CompositeShareTask(AbstractResource main, AbstractResource[] depends, AbstractResource[] snippetDepends, boolean transferringFile)
	{
		this.main = main;
		// Null arrays become empty, so the loops in doInBackground need no null checks.
		this.depends = depends == null ? new AbstractResource[0] : depends;
		this.snippetDepends = snippetDepends == null ? new AbstractResource[0] : snippetDepends;
		this.transferringFile = transferringFile;
	}
	
	/**
	 * Returns the live list, which only doInBackground fills, so it is complete only once the task
	 * has finished.
	 */
	public List<File> getFilesToTransfer()
	{
		return files;
	}
	
	@Override
	public Integer doInBackground()
	{
		try
		{
			// These go first, so their IDs are already in snippetMap when an actor's behaviours
			// are looked up.
			for(AbstractResource s : snippetDepends)
			{
				snippetIDs.add(shareSnippet(s));
			}
			
			for(AbstractResource r : depends)
			{
				if(r instanceof ISnippet)
				{
					// A behaviour found among the plain dependencies counts as a behaviour
					// dependency, not as a resource.
					snippetIDs.add(shareSnippet(r));
				}
				
				else if(r instanceof IActorType)
				{
					IActorType actor = (IActorType) r;
					HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
					ArrayList<Integer> ids = new ArrayList<Integer>();
					
					// Each behaviour instance gets its new ID into both map and ids. For example,
					// local behaviour 5 uploaded as 812 puts 5 -> 812 into map and 812 into ids,
					// and a second instance of the same behaviour adds 812 to ids again.
					for(SnippetInstance inst : actor.getSnippets().values())
					{
						AbstractResource snippet = (AbstractResource) inst.getSnippet();
						
						if(!snippetMap.containsKey(snippet.getID()))
						{
							snippetIDs.add(shareSnippet(snippet));
						}
						
						map.put(snippet.getID(), snippetMap.get(snippet.getID()));
						ids.add(snippetMap.get(snippet.getID()));
					}
					
					// The actor gets an empty resource list and its own behaviours' IDs as its
					// behaviour depends.
					resourceIDs.add(share(r, map, new int[0], toArray(ids)));
				}
				
				else if(r != null)
				{
					resourceIDs.add(share(r, null, null, null));
				}
			}
			
			// The main share is built visible and gets the whole snippetMap, so its references to
			// any behaviour shared above are rewritten.
			mainTask = create(main, false, snippetMap, toArray(resourceIDs), toArray(snippetIDs));
			
			if(transferringFile)
			{
				// In transfer mode the main zip is built here on the worker thread, and done()
				// skips it.
				mainTask.doInBackground();
				keepFile(mainTask);
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			// Any failure stops the remaining shares; done() runs the main task only if it was
			// already built.
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public void done()
	{
		super.done();
		
		if(mainTask != null && !transferringFile)
		{
			// The task manager runs the main share from done(), that is, after every dependency
			// has its ID.
			SW.get().getApp().getTaskManager().run(mainTask);
		}
	}
	
	/**
	 * Returns the cached ID when the behaviour was already shared.
	 */
	private int shareSnippet(AbstractResource s) throws Exception
	{
		if(snippetMap.containsKey(s.getID()))
		{
			return snippetMap.get(s.getID());
		}
		
		int id = share(s, null, null, null);
		snippetMap.put(s.getID(), id);
		return id;
	}
	
	/**
	 * Shares one dependency hidden, waits for its upload and returns its new ID (in transfer mode,
	 * its own ID).
	 */
	private int share(AbstractResource r, HashMap<Integer, Integer> map, int[] resourceIDList, int[] snippetIDList) throws Exception
	{
		ShareTask t = create(r, true, map, resourceIDList, snippetIDList);
		// Running the task directly blocks until its upload ends, which keeps the dependencies in
		// order and gives the ID before the next one starts.
		t.doInBackground();
		
		if(transferringFile)
		{
			keepFile(t);
			return r.getID();
		}
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Swing components are touched only on the event thread, so this call is queued
				// there.
				SW.get().getApp().getTaskManager().showProgress();
			}
		});
		
		t.dg.setVisible(false);
		
		if(t.getOnlineID() < 0)
		{
			// A negative online ID means the upload gave nothing back; the exception ends
			// doInBackground with 1.
			throw new IllegalStateException("The server gave " + r.getName() + " no ID.");
		}
		
		return t.getOnlineID();
	}
	
	/**
	 * ShareTask's constructor asks the server and may show dialogs, so it is made on the event
	 * thread.
	 */
	private ShareTask create(final AbstractResource r, final boolean hidden, final HashMap<Integer, Integer> map, final int[] resourceIDList, final int[] snippetIDList) throws Exception
	{
		// The one-element array lets the anonymous Runnable hand the new task out.
		final ShareTask[] t = new ShareTask[1];
		
		Runnable make = new Runnable()
		{
			public void run()
			{
				t[0] = new ShareTask(r, hidden, map, null, resourceIDList, snippetIDList, -1, false, transferringFile);
			}
		};
		
		// invokeAndWait may not be called from the event thread itself, so there the task is made
		// directly.
		if(SwingUtilities.isEventDispatchThread())
		{
			make.run();
		}
		
		else
		{
			// This blocks until the constructor has run; an exception it throws comes back wrapped
			// and leaves this method.
			SwingUtilities.invokeAndWait(make);
		}
		
		return t[0];
	}
	
	/**
	 * Every ShareTask empties the forge folder first, so each zip is moved to the sandbox.
	 */
	private void keepFile(ShareTask t) throws Exception
	{
		File f = t.getFileToTransfer();
		
		// A task that built no zip adds nothing to the list.
		if(f == null || !f.exists())
		{
			return;
		}
		
		File dir = new File(Session.instance().getTempPath(), "transfer");
		dir.mkdirs();
		File dest = new File(dir, f.getName());
		// A later zip with the same name overwrites the earlier copy and is listed again.
		Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		files.add(dest);
	}
	
	private static int[] toArray(List<Integer> list)
	{
		int[] a = new int[list.size()];
		
		for(int i = 0; i < a.length; i++)
		{
			a[i] = list.get(i);
		}
		
		return a;
	}
}
