/*
 * Builds the game's behaviors and then, depending on its flags, hands off to sharing, publishing
 * or a local preview. doInBackground configures and runs the build. With attachGame or
 * localPublish it stops there and done() starts a ShareTask, a non-preview build starts a
 * PublishTask, and a preview launches the SWF in a browser page or a platform player. On a
 * non-positive build result it reports the compile errors for each snippet instead. The static
 * launch helpers log and swallow their own errors.
 */
package callera.sw.app.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.StreamGobbler;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialogWithTextArea;
import callera.sw.util.net.LaunchBrowser;

public class GenerateSWFTask extends CalleraWorker
{	
	private static LanguagePack lang = LanguagePack.get();
       
	/**
	 * Caller's start time in milliseconds, used only to log the total preview time.
	 */
	private long currTime;
	private boolean doPreview;
	private boolean localPublish;
	private boolean attachGame;
	private int gameID;
	private boolean forcePreviewInBrowser;
	
	public GenerateSWFTask(long currTime, boolean doPreview, boolean localPublish, boolean attachGame, int gameID, boolean forcePreviewInBrowser)
    {
		this.doPreview = doPreview;
		this.currTime = currTime;
		this.localPublish = localPublish;
		this.attachGame = attachGame;
		this.gameID = gameID;
		this.forcePreviewInBrowser = forcePreviewInBrowser;
	}
    
	public Integer doInBackground() 
	{
		try
		{
			BehaviorWriter.get().configure(doPreview);
			// A result above zero counts as a successful build; zero or below sends a preview to
			// failedPreview.
			long result = BehaviorWriter.get().buildForPreview();
	
			// attachGame is checked before localPublish, and both before doPreview. Either of the
			// first two returns without previewing or publishing, and done() then starts the
			// matching share.
			if(attachGame)
			{            
				return 0;
			}
	
	    	else if(localPublish)
	    	{
	    		return 0;
	    	}
	                        
	    	else if(doPreview == false)
	    	{   
	    		// A non-preview build goes on to publishing whatever the build result was.
	    		SW.get().getApp().getTaskManager().run(new PublishTask());
	    	}
	    	
	    	else
	    	{		
	    		Debug.log("Total Time Taken for Preview: " + ((System.currentTimeMillis() - currTime) / 1000f) + " seconds");
	    		
	    		if(result > 0)
	    		{
	    			Debug.log("PREVIEW OK");
	    			
	    			// The progress display is hidden on the event thread before the player or
	    			// browser is started.
	    			SwingUtilities.invokeLater(new Runnable() 
			        {
		    			public void run() 
						{
							SW.get().getApp().getTaskManager().hideProgress();
		    				SW.get().getApp().getTaskManager().moveOutDialog();
		    			}
					});
	    			
	    			//Load HTML and SWFObject and launch HTML page in browser
	    			
	    			if(forcePreviewInBrowser || Session.instance().previewFromBrowser())
	    			{
	        			// The browser is used when the caller forces it or the session setting
	        			// asks for it; otherwise a standalone player is run.
	        			runSWFInBrowser(G.getGame().getActualWidth(), G.getGame().getActualHeight());
	    			}
	    			
	    			else if(Util.isLinux())
	    			{
	    				// On Linux the player gets the absolute path of Game.swf inside the flash
	    				// directory, while other systems use the stored SWF location as it is.
	    				File swfDir = new File(Locations.getFlashDirectory());
	    				runSWF(swfDir.getAbsolutePath() + "/Game.swf");
	    			}
	    			
	    			else
	    			{
	    				runSWF(Locations.getFlashSWFLocation());
	    			}
	    		}
	    		
	    		else
	    		{
	    			failedPreview();
	    		}    		        		
	    	}                
		}
        
		catch(Exception e)
		{
			Debug.error(e);
		}
        
		return 0;
	}
	
	/**
	 * Reads the bundled game.html template and fills in its size placeholders. It then writes that
	 * page and the bundled swfobject.js into the flash directory and opens the page in the
	 * browser.
	 */
	public static void runSWFInBrowser(int gameWidth, int gameHeight)
	{
		try
		{			
			String s = new String(callera.sw.util.FileUtil.readFully(Loader.getResourceAsStream("res/global/game.html")));
		
			// Both sizes must be positive to be used, otherwise the page gets 100% for both, so a
			// 640 by 0 game gives 100% width and 100% height.
			if (gameWidth > 0 && gameHeight > 0)
			{
				s = s.replace("[WIDTH]", gameWidth + "");
				s = s.replace("[HEIGHT]", gameHeight + "");
				s = s.replace("[WIDTH]", gameWidth + "");
				s = s.replace("[HEIGHT]", gameHeight + "");
				s = s.replace("[WIDTH]", gameWidth + "");
				s = s.replace("[HEIGHT]", gameHeight + "");
			}
			
			else
			{
				s = s.replace("[WIDTH]", "100%");
				s = s.replace("[HEIGHT]", "100%");
				s = s.replace("[WIDTH]", "100%");
				s = s.replace("[HEIGHT]", "100%");
				s = s.replace("[WIDTH]", "100%");
				s = s.replace("[HEIGHT]", "100%");
			}
				
			callera.sw.util.FileUtil.writeStringToFile(Locations.getFlashDirectory() + "Game.html", s);
			
			s = new String(callera.sw.util.FileUtil.readFully(Loader.getResourceAsStream("res/global/swfobject.js")));
			
			callera.sw.util.FileUtil.writeStringToFile(Locations.getFlashDirectory() + "swfobject.js", s);
		
        	LaunchBrowser.openLocalURL(Locations.getFlashDirectory() + "Game.html");			
		}
		
		catch (Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	/**
	 * Starts a Flash player for the given SWF by platform: on Mac the player app is opened with
	 * "open -a", on Linux ./flash-10-linux runs from ext-tools/players, and on any other system
	 * the Windows player path is used. All player paths are relative to the current working
	 * directory.
	 */
	public static void runSWF(String loc)
	{
		try
		{
			Runtime rt = Runtime.getRuntime();
			String command = "ext-tools/players/flash-10-win";
        
			//Mac
        
			if(Util.isMacOSX())
			{              
				ProcessBuilder pb = new ProcessBuilder
				(
					"open", "-a", new File("ext-tools/players/flash-10-mac.app").getAbsolutePath(), new File(loc).getAbsolutePath()
				);
            
				Process proc = pb.start();
            
				// Both output streams of the child process are drained on their own threads,
				// because a child whose pipes fill up can block.
				StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "err");            
				StreamGobbler inputGobbler  = new StreamGobbler(proc.getInputStream(), "out");
                
				errorGobbler.start();
				inputGobbler.start();
			}
        
			//Linux
        
			else if(Util.isLinux())
			{
				File flashDir = new File("ext-tools/players");
				String lcommand = "./flash-10-linux";
               
				try
				{
					// The working directory is the players folder, so the relative command
					// resolves there. loc is passed unchanged, and the Linux caller in
					// doInBackground passes an absolute path.
					Process proc = rt.exec(new String[] {lcommand, loc}, null, flashDir);
                   
					StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "err");            
					StreamGobbler inputGobbler  = new StreamGobbler(proc.getInputStream(), "out");
                
					errorGobbler.start();
					inputGobbler.start();
				}
            
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
        
			//Windows
        
			else
			{
				try
				{                
					// No working directory is given here, so the relative player path resolves
					// against the application's current directory.
					Process proc = rt.exec(new String[] {command, loc});
				
					StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "err");            
					StreamGobbler inputGobbler  = new StreamGobbler(proc.getInputStream(), "out");
                
					errorGobbler.start();
					inputGobbler.start();
				}
            
				catch(Throwable t)
        		{
        			Debug.error(t);
				}
			}
		}
        
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	/**
	 * Hides the progress display and groups the compile results by snippet, logging every result.
	 * Then, for each failed snippet, it shows a dialog listing that snippet's errors and opens it
	 * with the errors highlighted.
	 */
	public void failedPreview()
	{
		Debug.log("PREVIEW FAILED");
		
		SwingUtilities.invokeLater(new Runnable() 
        {
			public void run() 
			{
				SW.get().getApp().getTaskManager().hideProgress();
				SW.get().getApp().getTaskManager().moveOutDialog();
			}
		});
		
		HashSet<BaseSnippet> failedSnippets = new HashSet<BaseSnippet>();
		final HashMap<BaseSnippet, ArrayList<BehaviorWriter.CompilerResult>> failedResults = new HashMap<BaseSnippet, ArrayList<BehaviorWriter.CompilerResult>>();
		
		for(BehaviorWriter.CompilerResult r : BehaviorWriter.get().getCompileResults())
		{
			// The class name is the file name up to its first dot, e.g. "Enemy.java" gives "Enemy"
			// and "a.b.java" gives "a".
			String snippetName = new File(r.msg.getPath()).getName().split("\\.")[0];
			BaseSnippet s = G.getGame().getSnippetByClassname(snippetName);
			
			// Results whose class name matches no snippet are logged but never shown in a dialog.
			if(s != null)
			{
				failedSnippets.add(s);	
				
				if(failedResults.get(s) == null)
				{
					failedResults.put(s, new ArrayList<BehaviorWriter.CompilerResult>());
				}
				
				ArrayList<BehaviorWriter.CompilerResult> list = failedResults.get(s);
				list.add(r);
			}
			
			Debug.log("Behavior: " + snippetName + " at line " + r.msg.getLine());
			Debug.log(r.msg.toString());
			Debug.log(r.reason);
		}
		
		for(final BaseSnippet failed : failedSnippets)
		{
			String msg = "";
			
			// Snippets in design mode get the message key sb.preview.fail.open instead of
			// sb.preview.fail.
			if(failed.isDesignMode())
			{
				msg = lang.get("sb.preview.fail.open", new String[] {failed.getName()});
			}
			
			else
			{
				msg = lang.get("sb.preview.fail", new String[] {failed.getName()});
			}
			
			final String m = msg;
			
			SwingUtilities.invokeLater(new Runnable() 
	        {
				public void run() 
				{	
					ArrayList<BehaviorWriter.CompilerResult> list = failedResults.get(failed);
					String errors = "";
					
					for(BehaviorWriter.CompilerResult r : list)
					{
						String snippetName = new File(r.msg.getPath()).getName().split("\\.")[0];
						
						errors += "Behavior: " + snippetName + " at line " + r.msg.getLine();
						errors += "\n" + r.msg.toString();
						errors += "\n" + r.reason + "\n\n";						
					}
					
					SW.get().getApp().getTaskManager().preShowDialog(false);        		
					new MessageDialogWithTextArea(lang.get("globals.error"), "", m, errors);
					SW.get().getApp().getTaskManager().postShowDialog(false);
					
					// The document is looked up only when openResource reports completion, so the
					// snippet's tab exists before its errors are highlighted.
					AppCallback highlightCall = new AppCallback(SW.get().getApp())
					{
						@Override
						public void callWhenDone(boolean status)
						{
							CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource((ISnippet) failed);
							EditArea.highlightErrorsForTab(doc);
						}
					};
					
					SW.get().getWorkspace().openResource((ISnippet) failed, false, highlightCall);
				}
	        });
		}
	}
	
	@Override
	public void done()
	{
		if(attachGame)
		{
			// A share for gameID starts only if the built SWF file exists, while a local publish
			// always starts a share with -1 and false.
			if(new File(Locations.getFlashSWFLocation()).exists())
			{
				SW.get().getApp().getTaskManager().run(new ShareTask(gameID, true));
			}
    	}
		
		else if(localPublish)
		{
			SW.get().getApp().getTaskManager().run(new ShareTask(-1, false));
		}
	}
}
