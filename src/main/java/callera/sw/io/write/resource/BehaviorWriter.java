/*
 * Drives the Flex OEM compiler that turns the game's ActionScript into the preview SWF, and feeds
 * its messages and progress back to the editor. A single lazily created instance first saves the
 * game and prepares the sandbox folders, then builds a compiler Application for the main script,
 * registering itself as both logger and progress meter. The first compile runs a full build and
 * keeps the compiler state in memory; later compiles are incremental. Messages collected through
 * the logger become results, and the snippet names they point to are tracked so editors can
 * highlight them. copyOpenedBehaviorsToDisk stages snippet sources, preferring open editors' text
 * over saved files.
 */
package callera.sw.io.write.resource;

import flex2.tools.oem.Application;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Logger;
import flex2.tools.oem.Message;
import flex2.tools.oem.ProgressMeter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.SnippetDesignEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.snippet.code.SnippetCodeTab;
import callera.sw.io.write.MasterWriter;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class BehaviorWriter implements Logger, ProgressMeter
{
    private static BehaviorWriter instance;
    
    /**
     * Creating the instance saves the game and runs flash preparation first, so the compiler sees
     * current sources; later calls return the same instance until clearInstance drops it.
     */
    public static BehaviorWriter get()
    {
        if(instance == null)
        {
    		prebuild();

            instance = new BehaviorWriter();
        }
        
        return instance;
    }
    
    public static void clearInstance()
    {
        instance = null;
    }
    
    /**
     * Returns the current instance, or null, without triggering the save and setup that get
     * performs.
     */
    public static BehaviorWriter getSoftly()
    {
        return instance;
    }
    
    ////////////////////////////////////////////////////////////
    
    private boolean previewedOnce = false;
    /**
     * app holds the compiler; out holds compiler state saved after a full build.
     */
    private MyApplication app;
    private ByteArrayOutputStream out;
    
    /**
     * Replaced with an empty list at the start of each compile and full build; log appends to
     * whichever list is current.
     */
    private List<CompilerResult> results;
    
    public static class CompilerResult
    {
        public Message msg;
        public int errorCode;
        public String reason;
    }
    
    /**
     * Names of snippets that had compiler messages in the current run; a name is removed once its
     * editor has reported the errors.
     */
    private Set<String> snippetsToHighlight = new HashSet<String>(); //name
    
    /**
     * Computed once when the class loads, from the sandbox location at that time.
     */
    public static String TEST_ROOT = Locations.getSandboxLocation() + "/test/temp/";
    
    ////////////////////////////////////////////////////////////
    
    public BehaviorWriter()
    {                
        // If folder creation throws, the error is logged and application creation is skipped,
        // leaving app unset.
        try
        {
	        premakeFolders();                    

        	createApplication();
        }
        
        catch(Exception e)
        {
            Debug.error(e);
        }
    }
    
    class MyApplication extends Application
    {
        public MyApplication(File f) throws Exception
        {
            super(f);
        }
        
        @Override
        public int compile(boolean incremental)
        {
            return super.compile(incremental);
        }
    }
    
    private void createApplication()
    {
        try
        {
            // The compiler starts from the main script in the flash scripts folder and writes to
            // the SWF location; log and the progress methods below receive its callbacks because
            // this object is registered for both.
            app = new MyApplication(new File(Locations.getFlashDirectory() + "scripts/CalleraMain.as"));
            app.setOutput(new File(Locations.getFlashSWFLocation()));
            app.setLogger(this);
            app.setProgressMeter(this);
            
            if(out != null)
            {
                // Saved compiler state, when present, is loaded into the new application; if it
                // cannot be loaded it is dropped.
                try
                {
                    app.load(new ByteArrayInputStream(out.toByteArray()));
                }
                
                catch(Exception e)
                {
                    Debug.error(e);        
                    out = null;
                }
            }
            
            configure(true);
        }
        
        catch(Exception e)
        {
            Debug.error(e);
            out = null;
        }
    }
    
    public void configure(boolean doPreview)
    {
        // Starts from the compiler defaults on every call, adds the engine library and the flash
        // source folder, turns off the listed warning kinds and enables optimization.
        Configuration config = app.getDefaultConfiguration();
        config.addLibraryPath(new File[] { new File("plaf/flash/engine.swc") });
        config.setLocale(new String[] { "en_US" });
        config.addSourcePath(new File[] { new File(Locations.getFlashDirectory()) });
        config.showActionScriptWarnings(false);
        config.showBindingWarnings(false);
        config.showDeprecationWarnings(false);
        config.showUnusedTypeSelectorWarnings(false);
        config.optimize(true);
        
        // The game's own flash library folder is added only when a game is loaded and it has at
        // least one library.
        if(G.getGame() != null && G.getGame().getLibraries().size() > 0)
        {
            config.addLibraryPath(new File[] { new File(Locations.getGameLocation(G.getGame()) + "/libraries/flash") });
        }
        
        // Preview builds pass false to useNetwork; other builds pass true.
        config.useNetwork(!doPreview);        
        
        app.setConfiguration(config);        
    }
    
    public static void premakeFolders()
    {
        String previewRoot = Locations.getFlashDirectory();
        
        // mkdirs also creates missing parents, so these calls work from an empty folder tree;
        // library folders for both flash and ios are created under the current game's location.
        new File(TEST_ROOT).mkdirs();
        new File(previewRoot).mkdirs();        
        new File(previewRoot + "scripts/").mkdirs();
        new File(previewRoot + "game/").mkdirs();
        new File(previewRoot + "game/resources/").mkdirs();
        new File(previewRoot + "game/scenes/").mkdirs();           
        new File(Locations.getGameLocation(G.getGame()) + "/libraries/flash/").mkdirs();
        new File(Locations.getGameLocation(G.getGame()) + "/libraries/ios/").mkdirs();   
    }

    public static void prebuild()
    {
        // mkdir creates only the last path part, so temp must be created before its subfolders and
        // the sandbox folder itself must already exist.
        new File(Locations.getSandboxLocation() + "/temp/").mkdir();
        new File(Locations.getSandboxLocation() + "/temp/linked/").mkdir();
        new File(Locations.getSandboxLocation() + "/temp/resources/").mkdir();
        new File(Locations.getSandboxLocation() + "/temp/scenes/").mkdir();
        new File(Locations.getSandboxLocation() + "/temp/snippets/").mkdir();
		new File(Locations.getSandboxLocation() + "/temp/code/").mkdir();

        // All opened documents are saved, with the true flag, before the flash preparation step
        // runs.
        Set<CalleraDoc> openedDocs = SW.get().getWorkspace().getAllOpenedDocuments();        
        MasterWriter.saveGame(openedDocs, true, G.getGame(), SW.get().getWorkspace());
        
        SW.get().getApp().doFlashPrep(-1, true);
    }
    
    public int compile()
    {
        // The first compile does a full build, which stores the compiler state; the incremental
        // compile then follows in the same call.
        if(!previewedOnce)
        {
            buildForPreview();
        }
        
        // Clearing here means results and highlight names reflect only this run, since log fills
        // them while the compiler runs.
        results = new ArrayList<CompilerResult>();
        snippetsToHighlight = new HashSet<String>();

        int result = app.compile(true);
        
        //Hide the progress display once compiling has finished.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                SW.get().getApp().getTaskManager().hideProgress();
                SW.get().getApp().getTaskManager().moveOutDialog();
            }
        });

        return result;
    }
    
    public List<CompilerResult> getCompileResults()
    {
        return results;
    }

    /**
     * Called once a snippet's errors have been shown, so later checks for that name return false
     * until the next compile refills the set.
     */
    public void snippetReportedErrors(String name)
    {
        snippetsToHighlight.remove(name);
    }

    public boolean snippetShouldReportErrors(String name)
    {
        return snippetsToHighlight.contains(name);
    }
        
    public long buildForPreview()
    {
        // Set before the build, so a build that throws is not repeated automatically by compile.
        previewedOnce = true;
        
        try
        {
            results = new ArrayList<CompilerResult>();
            snippetsToHighlight = new HashSet<String>();

            // After a successful build its state is saved into out and the game's incr file is
            // then deleted.
            long result = app.build(true);    

            out = new ByteArrayOutputStream();
            app.save(out);
            removeCache();

            return result;
        }
                
        catch(Exception e)
        {
            Debug.error(e);
        }
        
        // -1 signals that the build threw.
        return -1;
    }
    
    public void removeCache()
    {
        // File.delete removes a directory only when it is empty, and its result is not checked.
        new File(Locations.getGameLocation(G.getGame()) + "/incr").delete();        
    }

    ////////////////////////////////////////////////////////////
        
    public void log(Message message, int errorCode, String source)
    {
        // Messages with error code -1 only go to the debug log; any other code is recorded as a
        // compiler result.
        if(errorCode == -1)
        {
            Debug.log(message);
        }
        
        else
        {
            CompilerResult r = new CompilerResult();
            r.msg = message;
            r.errorCode = errorCode;
            r.reason = source;
            
            results.add(r);
            
            //snippet name is the file name of the message path without extension
            if(r.msg.getPath() != null)
            {
                // The snippet name is the file name up to its first dot: a path ending
                // "MySnippet.as" yields "MySnippet", and "a.b.as" yields "a".
                String name = new File(r.msg.getPath()).getName().split("\\.")[0];
                snippetsToHighlight.add(name);
            }
        }
    }
    
    public void start()
    {
        // Progress callbacks come from the compiler, so each UI change is queued onto the Swing
        // event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                SW.get().getApp().getTaskManager().showProgress();
                SW.get().getApp().getTaskManager().moveInDialog();
                SW.get().getApp().getTaskManager().setProgressMessage("Generating SWF...");
            }
        });        
    }

    public void end()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                SW.get().getApp().getTaskManager().setProgressMessage("Finalizing SWF...");
            }
        });        
    }

    public void percentDone(final int n)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The percent sign is appended outside the format string; for n = 42 the message
                // reads "Generating SWF (42%)".
                SW.get().getApp().getTaskManager().setProgressMessage(String.format("Generating SWF (%d", n) + "%)");
            }
        });        
    }
    
    public static void copyOpenedBehaviorsToDisk(Game game, Set<CalleraDoc> openedDocs)
    {
        premakeFolders();

        Set<ISnippet> written = new HashSet<ISnippet>();

        for(CalleraDoc d : openedDocs)
        {
            // Only snippets, scenes and actor types carry behaviour source; scenes and actor types
            // are mapped to their event snippet through the game's snippet list.
            if(!(d.getResource() instanceof ISnippet) && 
                !(d.getResource() instanceof SceneModel) &&
                !(d.getResource() instanceof IActorType))
            {
                continue;
            }
                                    
            ISnippet snip = null;
            
            if(d.getResource() instanceof ISnippet)
            {
                snip = (ISnippet) d.getResource();
            }
            
            else if(d.getResource() instanceof SceneModel)
            {
                SceneModel sm = (SceneModel) d.getResource();
            
                snip = (ISnippet) (G.getGame().getSnippetList().get(sm.getEventSnippetID()));
            }
            
            else
            {
                IActorType a = (IActorType) d.getResource();
                snip = (ISnippet) (G.getGame().getSnippetList().get(a.getEventSnippetID()));            
            }
            
            String snippetLoc = SnippetsWriter.getFTempSourceLocation(game, snip);
            String source = "";

            // When the resource is open, its source comes from the editor tab whose type matches
            // the editor; if it is not open, or no editor type matches, an empty string is written
            // to the temp location.
            if(SW.get().getWorkspace().isResourceOpen(d.getResource()))
            {
                Debug.log("Copy from opened to disk: " + snip.getName());
                // Recorded so the copy from disk below does not overwrite this file.
                written.add(snip);
                
                if(d.getResourceEditor() instanceof SnippetCodeEditor)
                {
                    SnippetCodeEditor editor = (SnippetCodeEditor) d.getResourceEditor();
                    SnippetCodeTab tab = (SnippetCodeTab) editor.getEditorComponent();                
                    source = tab.getSource();
                }

                else if(d.getResourceEditor() instanceof SnippetDesignEditor)
                {
                    SnippetDesignEditor editor = (SnippetDesignEditor) d.getResourceEditor();
                    SnippetDesignTab tab = (SnippetDesignTab) editor.getEditorComponent();                
                    source = tab.getSource();
                }
                
                else if(d.getResourceEditor() instanceof SceneEditor)
                {
                    SceneEditor editor = (SceneEditor) d.getResourceEditor();            
                    SceneTab tab = (SceneTab) editor.getEditorComponent();                
                    source = tab.getSource();
                }
                
                else if(d.getResourceEditor() instanceof ActorEditor)
                {
                    ActorEditor editor = (ActorEditor) d.getResourceEditor();            
                    ActorTab tab = (ActorTab) editor.getEditorComponent();                
                    source = tab.getSource();
                }
            }

            Debug.log("Copied to: " + snippetLoc);
            FileUtil.writeStringToFile(snippetLoc, source);
        }
        
        //copy from disk into preview folder
        for(BaseSnippet s : game.getSnippets())
        {
            // Open snippets, and snippets whose editor source was written above, are skipped so
            // the copy from disk does not replace the editor source written above.
            if(!SW.get().getWorkspace().isResourceOpen((ISnippet) s) && !written.contains(s))
            {
                // Copy failures are logged per snippet and do not stop the loop.
                try
                {
                    FileUtil.copy
                    (
                        new File(SnippetsWriter.getSourceLocation(game, (ISnippet) s)), 
                        new File(SnippetsWriter.getFTempSourceLocation(game, (ISnippet) s))
                    );        

                }
                
                catch(Exception e)
                {
                    Debug.error(e);
                }
            }
        }
    }
}
