/*
 * Saves a game's snippets: it writes the snippet index to snippets/list.xml with one PNG icon per
 * snippet, writes source text from open editors to the snippet source files, and copies or
 * generates each snippet's script into the build scripts folder. write is the entry point: it
 * saves open editors, builds the XML with writeSnippet and writeVariables, then calls
 * copyOpenedSnippetsToDisk and, when asked, copyAll. copyAll runs convert on a pool of four
 * threads, and convert either copies plain code or fills a language template from a design-mode
 * snippet. The static counter is reset by copyOpenedSnippetsToDisk and raised under lock by each
 * finished task, and it feeds the progress message that convert posts to the Swing event thread.
 * The path helpers drop the first SCRIPTS_PACKAGE.length() characters of the class name, so class
 * names are expected to start with that prefix.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.SnippetDesignEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.snippet.code.SnippetCodeTab;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.ImageUtil;

public final class SnippetsWriter
{
    /**
     * Prefix removed by length (eight characters) in the path helpers, and put in place of a
     * leading "code." by writeSnippet.
     */
    public static final String SCRIPTS_PACKAGE = "scripts.";
    
    public static HashSet<BaseSnippet> failedSnippets;
    
	/**
	 * Guards the increments of counter made by copyAll's worker threads.
	 */
	private static Object lock = new Object();
	/**
	 * Number of finished conversion tasks. It is reset to 0 in copyOpenedSnippetsToDisk and shown
	 * against total + 4 in convert's progress message; reads on the event thread take no lock.
	 */
	public static int counter;
	
	/**
	 * Returns copyAll's result when writeSnippets is set and true otherwise; exceptions are logged
	 * rather than thrown, and true is still returned, so the result does not report failures.
	 */
	public static boolean write(Set<CalleraDoc> toSave, boolean writeSnippets, boolean incremental, Game game)
	{
        try
        {
            // The backup is taken only when the current list.xml parses as valid XML, so a damaged
            // file does not overwrite the previous .bak.
            if(IO.isValidXML(Locations.getGameLocation(game) + "/snippets/list.xml"))
            {
                try
                {
                    FileUtil.copy(Locations.getGameLocation(game) + "/snippets/list.xml", Locations.getGameLocation(game) + "/snippets/list.xml.bak");
                }
                
                catch(Exception e)
                {
                    Debug.error("Could not save backup of snippets/list.xml.");
                    Debug.error(e);
                }
            }
        }
        
        catch(Exception e)
        {
            Debug.error("Could not save backup of snippets/list.xml.");
            Debug.error(e);
        }
        
		try
		{
			Document d = XMLBuilder.createDocument();
			
			Element pack = d.createElement("pack");
			
			// Open editors first push their unsaved state into the resource models, so the XML
			// built below includes those edits; scenes and actors save through their tabs'
			// saveSnippet.
			for(CalleraDoc doc : toSave)
			{
                if(doc.getResource() instanceof ISnippet && doc.isOpen())
				{    
					AbstractEditorComponent component = doc.getResourceEditor().getEditorComponent();
					component.save(false);
				}
				
				else if(doc.getResource() instanceof SceneModel && doc.isOpen())
				{
					SceneTab sceneTab = (SceneTab) doc.getResourceEditor().getEditorComponent();
					sceneTab.saveSnippet();
				}
				
				else if(doc.getResource() instanceof IActorType && doc.isOpen())
				{
					ActorTab actorTab = (ActorTab) doc.getResourceEditor().getEditorComponent();
					actorTab.saveSnippet();
				}
			}
			
			// Adds one snippet element per ID in the snippet list, in the map's key order.
			for(Integer i : game.getSnippetList().keySet())
			{
				pack.appendChild(writeSnippet(i, game, d, false, null));
                
                BaseSnippet s = game.getSnippetList().get(i);                
                // The icon file is named by snippet ID and placed under the snippets folder of the
                // game returned by G.getGame().
                File file = new File(Locations.getGameDirectory(G.getGame()) + "/snippets/" + s.getID() + ".png");

				try
				{
					// A null icon, or one whose width is not known yet or is zero (getWidth gives
					// -1 or 0), is replaced by the bundled default before writing, and the default
					// stays on the snippet.
					if(s.getIcon() == null || s.getIcon().getWidth(null) <= 0)
					{
						s.setIcon(Loader.loadIcon("res/snippet/icon.png").getImage());
					}
					
					ImageIO.write(ImageUtil.getBufferedImage(s.getIcon()), "png", file);
				}
				
				catch(Exception e)
				{
					// A failed icon only skips that icon; the loop goes on with the next snippet.
					Debug.error(e);
				}
			}
			
			d.appendChild(pack);
		
			String loc = Locations.getGameLocation(game) + "/snippets/list.xml";

			// list.xml is written before any source file is copied, so the index is on disk even
			// if the copy steps below fail.
			XMLBuilder.finishDocument(d, loc);
			
			if(writeSnippets)
			{
				// Both branches write the opened snippets; only writeSnippets adds the full
				// conversion into the build folder through copyAll.
				copyOpenedSnippetsToDisk(game, toSave);
				return copyAll(game, true, incremental);
			}
					
			else
			{
				copyOpenedSnippetsToDisk(game, toSave);
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return true;
	}
	
    //Build the XML element describing a snippet
	public static Element writeSnippet(int i, Game game, Document d, boolean sub, SnippetInstance child)
	{
		Element snippet = d.createElement("snippet");
		
		BaseSnippet s = game.getSnippetList().get(i);
		
		if(sub)
		{
			s = child.getSnippet();
		}
		
		snippet.setAttribute("type", s.getType());
		snippet.setAttribute("id", s.getID() + "");
		snippet.setAttribute("name", s.getName());
		snippet.setAttribute("desc", s.getDescription());
        
        // The rename is applied to the snippet itself: for example, "code.Walker" becomes
        // "scripts.Walker". It must run before the class attribute is set, and the new name stays
        // on the model.
        if(s.getClassname().startsWith("code."))
        {
            ((ISnippet) s).setClassname(SnippetsWriter.SCRIPTS_PACKAGE + ((ISnippet) s).getClassname().substring("code.".length()));   
        }
		
        snippet.setAttribute("package", s.getPackageName());
        snippet.setAttribute("language", s.getLanguage());
		snippet.setAttribute("class", s.getClassname());
        
        // The NEW_ENGINE flag adds duplicates under second names: "classname" here and
        // "defaultValue" in writeVariables.
        if(Session.NEW_ENGINE) 
        {
            snippet.setAttribute("classname", s.getClassname());
        }
                
		snippet.setAttribute("shared", ((ISnippet) s).isShared() + "");
		snippet.setAttribute("oid", ((ISnippet) s).getOnlineID() + "");
		
		// A snippet that is not drawable always records a draw order of "0".
		if(s.isDrawable())
		{
			snippet.setAttribute("drawOrder", s.getDrawOrder() + "");
		}
		
		else
		{
			snippet.setAttribute("drawOrder", "0");
		}
		
		snippet.setAttribute("description", s.getDescription());
		snippet.setAttribute("category", s.getCategory() + "");
		snippet.setAttribute("arbitrary", s.isArbitrary() + "");
		snippet.setAttribute("scenespecific", s.isSceneSpecific() + "");
        
		// sceneid is present only for scene-specific snippets, so readers must treat it as
		// optional.
		if(s.isSceneSpecific())
		{
			snippet.setAttribute("sceneid", s.getSceneID() + "");
		}
		
		snippet.setAttribute("attachedevent", ((ISnippet) s).isAttachedEvent() + "");
		snippet.setAttribute("design", s.isDesignMode() + "");
		
		// Variable elements are appended before blocks and events, so they come first among the
		// snippet's children.
		writeVariables(s, d, snippet);
		
		Element customBlocks = d.createElement("blocks");
		
		// Each custom receiver is cast to Definition. A value of another type throws
		// ClassCastException, which write catches, and list.xml is then not written.
		for(Integer ID : s.getCustomReceivers().keySet())
		{
			Definition d2 = (Definition) s.getCustomReceivers().get(ID);
			
			Element c;
			
			// Tags that start with "receiver" produce a receiver element; every other tag produces
			// ureceiver.
			if(d2.tag.startsWith("receiver"))
			{
				c = d.createElement("receiver");
			}
			
			else
			{
				c = d.createElement("ureceiver");
			}
			
			c.setAttribute("id", d2.ID + "");
			c.setAttribute("blockID", d2.customBlockID + "");
			
			customBlocks.appendChild(c);
		}
		
		Element events = d.createElement("events");
		
		for(BehaviorEvent e : ((ISnippet) s).getEvents().values())
		{
			Element event = d.createElement("event");
			
			event.setAttribute("id", e.getID() + "");
			event.setAttribute("order", e.getOrder() + "");
			event.setAttribute("name", e.getName() + "");
            event.setAttribute("displayName", e.getDisplayName() + "");
			event.setAttribute("repeats", e.isRepeats() + "");
			event.setAttribute("enabled", e.isEnabled() + "");
			
			events.appendChild(event);
		}
		
		snippet.appendChild(customBlocks);
		snippet.appendChild(events);
		
		return snippet;
	}
	
    /**
     * Appends one child of e per variable, and the variable's type string becomes the element
     * name. For example, a list variable becomes a list element.
     */
    public static void writeVariables(BaseSnippet s, Document d, Element e)
	{
		for(Integer varID : s.getVariables().keySet())
		{
			BaseVariable v = s.getVariables().get(varID);
			
			Element var = d.createElement(v.getType());
			
			var.setAttribute("id", v.getID() + "");
			var.setAttribute("order", v.getOrder() + "");
			var.setAttribute("name", v.getName());
			
			var.setAttribute("fullname", v.getDisplayName());
			var.setAttribute("desc", v.getDescription());
			var.setAttribute("dropdown", v.getDropdownData());
            
			// A list variable stores a fixed "list" default and carries its items as child
			// elements.
			if(v.getType().equalsIgnoreCase("list"))
			{
                var.setAttribute("default", "list");
                
                if(Session.NEW_ENGINE)
                {
                    var.setAttribute("defaultValue", "list");
                }
                
				// Unchecked cast: the real value must be an ArrayList of ListElement, otherwise a
				// ClassCastException is thrown.
				ArrayList<ActorTypeReader.ListElement> arr = (ArrayList<ActorTypeReader.ListElement>) v.getRealValue();
				
				// This local counter hides the static field. It numbers the items in iteration
				// order, so three items get orders 0, 1 and 2.
				int counter = 0;
				
				for(ActorTypeReader.ListElement le : arr)
				{
					Element listChild = d.createElement(le.type);
					listChild.setAttribute("order", Integer.toString(counter));
					listChild.setAttribute("value", le.value.toString());
					var.appendChild(listChild);
					counter++;
				}
			}
			
			else
			{
				// Every other type stores its value text as the default.
				var.setAttribute("default", v.getValue());
                
                if(Session.NEW_ENGINE)
                {
                    var.setAttribute("defaultValue", v.getValue());
                }
			}
            
			var.setAttribute("hidden", v.isHidden() + "");
			e.appendChild(var);
		}
	}
	
	/**
	 * Writes the current text from each open snippet, scene or actor editor in toSave to its
	 * source file, then copies every snippet's source file into the flash build folder. It also
	 * resets counter.
	 */
	public static void copyOpenedSnippetsToDisk(Game game, Set<CalleraDoc> toSave)
	{
		// The reset happens here because write calls copyAll right after this method, and copyAll
		// counts from zero.
		counter = 0;
				
			ArrayList<ISnippet> idList = new ArrayList<ISnippet>();
			
			for(CalleraDoc d : toSave)
			{
				// Documents of any other resource kind are skipped.
				if(!(d.getResource() instanceof ISnippet) && !(d.getResource() instanceof SceneModel) && !(d.getResource() instanceof IActorType))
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
					// A scene or actor is saved through its event snippet, looked up by ID in
					// G.getGame()'s list. An unknown ID gives a null snip, and getSourceLocation
					// below then throws a NullPointerException that is not caught here.
					snip = (ISnippet) G.getGame().getSnippetList().get(sm.getEventSnippetID());
				}
				
				else
				{
					IActorType a = (IActorType) d.getResource();
					snip = (ISnippet) G.getGame().getSnippetList().get(a.getEventSnippetID());
				}
				
                //IF NEW DOC, ADD TO SNIPPET WORKSPACE AS PRELOADED
                if(d.isNew())
                {
                    // A new document is registered with the workspace as preloaded and marked as
                    // written before its source is saved.
                    SW.get().getWorkspace().preloadSnippet(d, snip);
                    d.writtenToDisk();
                }
                
				String source = "";
				String snippetLoc = getSourceLocation(game, snip);
				String snippetLoc2 = null;
				
				// The text comes from whichever editor kind holds the document. If none of the
				// four kinds match, source stays "" and an empty file is written.
				if(SW.get().getWorkspace().isResourceOpen(d.getResource()))
				{
					Debug.log("Copy from opened to disk: " + snip.getName());
					
					if(d.getResourceEditor() instanceof SnippetCodeEditor)
					{
						SnippetCodeEditor editor = ((SnippetCodeEditor) d.getResourceEditor());
						SnippetCodeTab tab = (SnippetCodeTab) editor.getEditorComponent();
						source = tab.getSource();
					}
					
					else if(d.getResourceEditor() instanceof SnippetDesignEditor)
					{
						SnippetDesignEditor editor = ((SnippetDesignEditor) d.getResourceEditor());
						SnippetDesignTab tab = (SnippetDesignTab) editor.getEditorComponent();
						source = tab.getSource();
					}
					
					else if(d.getResourceEditor() instanceof SceneEditor)
					{
						SceneEditor editor = ((SceneEditor) d.getResourceEditor());
						SceneTab tab = (SceneTab) editor.getEditorComponent();
						source = tab.getSource();
					}
					
					else if(d.getResourceEditor() instanceof ActorEditor)
					{
						ActorEditor editor = ((ActorEditor) d.getResourceEditor());
						ActorTab tab = (ActorTab) editor.getEditorComponent();
						source = tab.getSource();
					}
					
					// The document is marked clean before the file write runs.
					d.markAsClean();
					
					// Only text read from an open editor is written, so the source of a document
					// that is not open stays as it is on disk.
					Debug.log("Copied to: " + snippetLoc);
					FileUtil.writeStringToFile(snippetLoc, source);
				}
			}
		
		// This loop covers every snippet in the game, not only those in toSave. A failed copy is
		// logged and the loop continues. Design-mode snippets are copied to their .design path in
		// the scripts folder.
		for(BaseSnippet s : game.getSnippets())
		{
			File onDisk = new File(getSourceLocation(game, (ISnippet) s)); //SOURCE ON DISK
			File inTemp = new File(getFTempSourceLocation(game, (ISnippet) s)); //COPY IN TEMP BUILD FOLDER
			
			try
			{
				FileUtil.copy(onDisk, inTemp);
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
	}
	
	/**
	 * Queues a convert task for each snippet that needs one, blocks until the pool finishes and
	 * returns true.
	 */
	public static boolean copyAll(final Game game, boolean saveAsTemp, boolean incremental)
	{
		// Four worker threads convert in parallel; several tasks can finish at once, so counter is
		// raised under lock.
		ExecutorService taskExecutor = Executors.newFixedThreadPool(4);
		
		//MULTI-THREADED CONVERSION ROUTINE
			for(Integer ID : game.getSnippetList().keySet())
			{
				final BaseSnippet s = game.getSnippetList().get(ID);
                
                // The list may map an ID to null; such entries are logged and skipped.
                if(s == null)
                {
                    Debug.log("Snippet " + ID + " does not exist. Skip.");
                    continue;
                }
				
				if(incremental && SW.get().getApp().getSnippetManager().isCompiled(s))
				{
					Debug.log(s.getName() + " is clean. Skip.");
					continue;
				}
				
				//Skip if snippet and 1) not open in workspace and 2) no imports needed and 3)already copied
				if(!SW.get().getWorkspace().isResourceOpen((ISnippet) s) && !SW.get().getApp().getSnippetManager().needsToCompileImports())
				{
					// With alwaysSource set, a design-mode snippet is checked at its .as or .mm
					// path rather than .design. copyOpenedSnippetsToDisk has already placed the
					// .design file in the same folder, so checking that path would always match.
					String fTemp = getFTempSourceLocation(game, s, true);
					
					if(new File(fTemp).exists())
					{
						Debug.log(s.getName() + " is clean (on disk and already copied). Skip.");
						continue;
					}
				}
				
				taskExecutor.execute(new Runnable()
				{
					public void run()
					{
						// total is the size of the whole list, not the number of queued tasks, so
						// when snippets are skipped the progress count stays below total.
						SnippetsWriter.convert(game, s, false, game.getSnippetList().size());
						synchronized(lock)
						{
							counter++;
						}
					}
				});
			}

		// shutdown accepts no new tasks but lets queued ones finish. markImportsCompiled runs
		// before the wait, while conversions may still be running.
		taskExecutor.shutdown();
		SW.get().getApp().getSnippetManager().markImportsCompiled();
		
        try
        {
            // Long.MAX_VALUE nanoseconds is about 292 years, so this waits until every task ends.
            // An interrupt is logged, and the method then returns true at once.
            taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        
		catch (InterruptedException e)
        {
			Debug.error(e);
        }
		
		return true;
	}
	
	/**
	 * Fills the actor design template for a language and records in EditArea.startingLine where
	 * the contents and events blocks begin. contents uses these slots: 0 body, 1 messages, 2
	 * attributes (OBJC only), 3 name map (AS3 and HAXE), 4 library imports, 5 events, so it needs
	 * at least six entries. Any exception gives null.
	 */
	public static String createActorTemplateFromDesign(String shortClassName, String language, String[] contents)
	{
		try
		{
			int prefixLength = (SCRIPTS_PACKAGE).length();
			
			// Drops the prefix by length, so "scripts.Walker" becomes "Walker". A name shorter
			// than eight characters throws, and the method returns null.
			shortClassName = shortClassName.substring(prefixLength);
			
			InputStream is = null;
			
			// Any language other than AS3 or HAXE gets the .m template.
			if(language.equals("AS3"))
			{
				is = Loader.getResourceAsStream("res/snippet/as3-design-actor.as");
			}
			
			else if(language.equals("HAXE"))
			{
				is = Loader.getResourceAsStream("res/snippet/hx-design-actor.hx");
			}
			
			else 
			{
				is = Loader.getResourceAsStream("res/snippet/as3-design-actor.m");
			}
			
			String template = new String(FileUtil.readFully(is));
			// Each generated part below goes through Matcher.quoteReplacement, so replaceAll keeps
			// $ and \ in it as literal text; the class name is passed unquoted.
			template = template.replaceAll("CLASSNAME", shortClassName);
			template = template.replaceAll("MESSAGES", Matcher.quoteReplacement(contents[1]));
			
			if(language.equals("OBJC")) 
			{
				template = template.replaceAll("ATTRIBUTES", Matcher.quoteReplacement(contents[2]));
			}
			
			if(language.equals("AS3"))
			{
				template = template.replaceAll("NAMEMAP", Matcher.quoteReplacement(contents[3]));
			}
			
			else if(language.equals("HAXE"))
			{
				template = template.replaceAll("NAMEMAP", Matcher.quoteReplacement(contents[3])); 
			}
			
			template = template.replaceAll("LIBRARYIMPORTS", Matcher.quoteReplacement(contents[4]));
			
			int[] startLines = new int[2];
			
			String subst = template.substring(0, template.indexOf("CONTENTS"));
			int lineNum = 1, index = -1;
			
			while((index = subst.indexOf("\n", index + 1)) != -1)
			{
				lineNum++;
			}
					
			startLines[0] = lineNum;
			
			template = template.replaceAll("CONTENTS", Matcher.quoteReplacement(contents[0]));
			
			// This count is taken after CONTENTS is filled in, so the events line accounts for
			// every line the contents added.
			subst = template.substring(0, template.indexOf("EVENTS"));
			lineNum = 1; 
			index = -1;
			
			while((index = subst.indexOf("\n", index + 1)) != -1)
			{
				lineNum++;
			}
					
			startLines[1] = lineNum;
			
			template = template.replaceAll("EVENTS", Matcher.quoteReplacement(contents[5]));
			
			// Start lines are recorded only for AS3 and HAXE.
			if(language.equals("AS3"))
			{
				EditArea.startingLine.put(shortClassName, startLines);
			}
			
			else if(language.equals("HAXE"))
			{
				EditArea.startingLine.put(shortClassName, startLines);
			}
			
			return template;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return null;
	}
	
	/**
	 * Works like createActorTemplateFromDesign but loads the scene templates, with the same
	 * contents slots, start-line counting and null on exception.
	 */
	public static String createSceneTemplateFromDesign(String shortClassName, String language, String[] contents)
	{
		try
		{
			int prefixLength = (SCRIPTS_PACKAGE).length();
			
			shortClassName = shortClassName.substring(prefixLength);
			
			InputStream is = null;
			
			if(language.equals("AS3"))
			{
				is = Loader.getResourceAsStream("res/snippet/as3-design-scene.as");
			}
			
			else if(language.equals("HAXE"))
			{
				is = Loader.getResourceAsStream("res/snippet/hx-design-scene.hx");
			}
			
			else 
			{
				is = Loader.getResourceAsStream("res/snippet/as3-design-scene.m");
			}
			
			String template = new String(FileUtil.readFully(is));
			template = template.replaceAll("CLASSNAME", shortClassName);
			template = template.replaceAll("MESSAGES", Matcher.quoteReplacement(contents[1]));
			
			if(language.equals("OBJC"))
			{
				template = template.replaceAll("ATTRIBUTES", Matcher.quoteReplacement(contents[2]));
			}
			
			if(language.equals("AS3"))
			{
				template = template.replaceAll("NAMEMAP", Matcher.quoteReplacement(contents[3]));
			}
			
			else if(language.equals("HAXE"))
			{
				template = template.replaceAll("NAMEMAP", Matcher.quoteReplacement(contents[3])); 
			}
			
			template = template.replaceAll("LIBRARYIMPORTS", Matcher.quoteReplacement(contents[4]));
			
			int[] startLines = new int[2];
			
			// Start line of the contents block; the events line below is counted only after the
			// contents are substituted.
			String subst = template.substring(0, template.indexOf("CONTENTS"));
			int lineNum = 1, index = -1;
			
			while((index = subst.indexOf("\n", index + 1)) != -1)
			{
				lineNum++;
			}
					
			startLines[0] = lineNum;
			
			template = template.replaceAll("CONTENTS", Matcher.quoteReplacement(contents[0]));
			
			subst = template.substring(0, template.indexOf("EVENTS"));
			lineNum = 1; 
			index = -1;
			
			while((index = subst.indexOf("\n", index + 1)) != -1)
			{
				lineNum++;
			}
					
			startLines[1] = lineNum;
			
			
			template = template.replaceAll("EVENTS", Matcher.quoteReplacement(contents[5]));
			
			if(language.equals("AS3"))
			{
				EditArea.startingLine.put(shortClassName, startLines);
			}
			
			else if(language.equals("HAXE"))
			{
				EditArea.startingLine.put(shortClassName, startLines);
			}
			
			return template;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return null;
	}
	
	/**
	 * Uses AS3 as the language. copyAll calls this form, so threaded builds generate AS3 from
	 * design snippets.
	 */
	public static String convert(Game game, BaseSnippet s, boolean annotate, int total)
	{
		return convert(game, s, "AS3", annotate, total);
	}

	/**
	 * Puts one snippet's script into the build folder and returns its path. Design-mode snippets
	 * are generated from their design XML through a template, and other snippets are copied from
	 * the temp game location. Errors are logged, and the path is still returned.
	 */
	public static String convert(Game game, BaseSnippet s, String language, boolean annotate, int total)
	{
		// mkdir creates only the last folder, so build is created before build/code; mkdirs
		// creates the whole scripts path.
		new File(Locations.getSandboxLocation() + "/build").mkdir();
		new File(Locations.getSandboxLocation() + "/build/code").mkdir();
		new File(Locations.getFlashGameLocation() + "scripts/").mkdirs();
		
		String loc = getBuildLocation(s);
		
		try
		{
			if(s.isDesignMode())
			{
				long start = System.currentTimeMillis();
				
				//If the snippet is open, verify it before generating code.
				if(SW.get().getWorkspace().isResourceOpen((AbstractResource) s))
				{
					AbstractEditorComponent tab = SW.get().getWorkspace().getDocumentForResource((AbstractResource) s).getResourceEditor().getEditorComponent();
					
					if(tab instanceof SnippetDesignTab)
					{
						((SnippetDesignTab) tab).getSnippetDesigner().getEditArea().verify();
					}
					
					else if(tab instanceof SceneTab)
					{
						((SceneTab) tab).getSnippetDesigner().getEditArea().verify();
					}
					
					else if(tab instanceof ActorTab)
					{
						((ActorTab) tab).getSnippetDesigner().getEditArea().verify();
					}
				}
				
				// XMLToCode returns the parts in the slot order the template methods expect; slot
				// 0 is then replaced by the full file text.
				String [] asJava = EditArea.XMLToCode(s, language);
				
				if(s.isActor())
				{
					asJava[0] = createActorTemplateFromDesign(s.getClassname(), language, asJava);
				}
				
				else
				{
					asJava[0] = createSceneTemplateFromDesign(s.getClassname(), language, asJava);
				}
				
				String fileExt = "";
				
				if(language.equals("AS3"))
				{
					fileExt = ".as";
				}
				
				else if(language.equals("HAXE"))
				{
					fileExt = ".hx";
				}
				
				else 
				{
					fileExt = ".mm";
				}
				
				// getBuildLocation returns a .design path for design snippets, so cutting those
				// seven characters and adding the extension turns ".../scripts/Walker.design" into
				// ".../scripts/Walker.hx" for HAXE.
				loc = loc.substring(0, loc.length() - (".design").length()) + fileExt;
				
				Debug.log("Writing Design Snippet to " + loc);
				
				FileUtil.writeStringToFile(loc, asJava[0]);
				
				Debug.log(String.format("Took %s ms.", (System.currentTimeMillis() - start)));
			}
			
			//REGULAR CODE
			else
			{
				// Plain code is copied from the temp game location to the build path.
				String ziploc = getTempGameSourceLocation(game, s);
				Debug.log("Copying " + ziploc + " to " + loc);
				FileUtil.copy(new File(ziploc), new File(loc));
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		// Progress is reported only when more than one snippet is handled. The message runs later
		// on the Swing event thread and reads counter at that time.
		if(total > 1)
    	{
    		SwingUtilities.invokeLater(new Runnable()
    		{
    			public void run()
    			{
    				SW.get().getApp().getTaskManager().setProgressMessage(String.format(LanguagePack.get().get("test.game.progress1"), counter, total + 4));
    			}
    		});
    	}
		
		return loc;
	}
	
	/**
	 * Opens the source through Game.getResourceAsStream with game-relative paths, using the same
	 * layout as getSourceLocation.
	 */
	public static InputStream getSourceAsStream(BaseSnippet s)
	{
		String className = s.getClassname();
		int prefixLength = (SCRIPTS_PACKAGE).length();
		
		if(s.isDesignMode())
		{
			return Game.getResourceAsStream("snippets/" + className.substring(prefixLength) + ".design");
		}
		
		// The extension comes from G.getGame()'s mobile flag: .mm for mobile projects and .as
		// otherwise.
		String ext =  G.getGame().isMobileProject() ? ".mm" : ".as";
		
		// Arbitrary code keeps its full class name under code/, so "Helper" maps to
		// code/Helper.as; snippets drop the prefix.
		if(s.isArbitrary())
		{
			return Game.getResourceAsStream("code/" + className + ext);
		}
		
		else
		{
			return Game.getResourceAsStream("snippets/" + className.substring(prefixLength) + ext);
		}
	}
	
	/**
	 * Absolute path in the game folder. A design-mode snippet maps to a .design file whatever the
	 * project type, and the extension is chosen from G.getGame(), not from game.
	 */
	public static String getSourceLocation(Game game, BaseSnippet s)
	{
		String className = s.getClassname();		
		int prefixLength = (SCRIPTS_PACKAGE).length();		
	
		if(s.isDesignMode())
		{
			return Locations.getGameLocation(game) + "/snippets/" + className.substring(prefixLength) + ".design";
		}
		
		String ext =  G.getGame().isMobileProject() ? ".mm" : ".as";
		
		if(s.isArbitrary())
		{
			return Locations.getGameLocation(game) + "/code/" + className + ext;
		}
		
		else
		{
			return Locations.getGameLocation(game) + "/snippets/" + className.substring(prefixLength) + ext;
		}
	}
	
	/**
	 * Same layout, rooted at the temp game location; convert copies plain code from here.
	 */
	public static String getTempGameSourceLocation(Game game, BaseSnippet s)
	{
		String className = s.getClassname();
		int prefixLength = (SCRIPTS_PACKAGE).length();		
		
		if(s.isDesignMode())
		{
			return Locations.getTempGameLocation() + "snippets/" + className.substring(prefixLength) + ".design";
		}
		
		String ext =  G.getGame().isMobileProject() ? ".mm" : ".as";
		
		if(s.isArbitrary())
		{
			return Locations.getTempGameLocation() + "code/" + className + ext;
		}
		
		else
		{
			return Locations.getTempGameLocation() + "snippets/" + className.substring(prefixLength) + ext;
		} 
	}
	
	/**
	 * Uses alwaysSource false, so design-mode snippets map to their .design copy.
	 */
	public static String getFTempSourceLocation(Game game, BaseSnippet s)
	{
		return getFTempSourceLocation(game, s, false);
	}
	
	/**
	 * Path of a snippet's copy in the flash game folder. alwaysSource forces the source extension
	 * even for design snippets. Arbitrary code goes into folders named after its package, which
	 * are created as a side effect.
	 */
	public static String getFTempSourceLocation(Game game, BaseSnippet s, boolean alwaysSource)
	{
		String className = s.getClassname();
		int prefixLength = (SCRIPTS_PACKAGE).length();
				
		if(s.isDesignMode() && !alwaysSource)
		{
			return Locations.getFlashGameLocation() + "scripts/" + className.substring(prefixLength) + ".design";
		}
		
		String ext =  G.getGame().isMobileProject() ? ".mm" : ".as";
		
		if(s.isArbitrary())
		{
			// The package name is split on dots, and blank segments are skipped. For example,
			// "com..util" gives "com/util/", and an empty package puts the file at the root.
			String[] packageFolders = s.getPackageName().split("\\.");
			
			String path = "";
			
			for(int i = 0; i < packageFolders.length; i++)
			{
				if(packageFolders[i].trim().length() > 0)
				{
					path += packageFolders[i] + "/";
				}
			}
			
			File f = new File(Locations.getFlashGameLocation() + path);
			f.mkdirs();
			
			Debug.log("ARBITRARY CHECK: " + f.getAbsolutePath() + "/" + className + ext);
			return f.getAbsolutePath() + "/" + className + ext;
		}
		
		else
		{
			return Locations.getFlashGameLocation() + "scripts/" + className.substring(prefixLength) + ext;
		}
	}
	
	/**
	 * Gives the same path as getFTempSourceLocation(game, s, false). convert writes here, after
	 * swapping .design for the language extension.
	 */
	public static String getBuildLocation(BaseSnippet s)
	{
		String className = s.getClassname();
		int prefixLength = (SCRIPTS_PACKAGE).length();		
	
		if(s.isDesignMode())
		{
			return Locations.getFlashGameLocation() + "scripts/" + className.substring(prefixLength) + ".design";
		}
		
		String ext =  G.getGame().isMobileProject() ? ".mm" : ".as";
		
		if(s.isArbitrary())	
		{
			String[] packageFolders = s.getPackageName().split("\\.");
			
			String path = "";
			
			for(int i = 0; i < packageFolders.length; i++)
			{
				if(packageFolders[i].trim().length() > 0)
				{
					path += packageFolders[i] + "/";
				}
			}
			
			File f = new File(Locations.getFlashGameLocation() + path);
			f.mkdirs();
			
			Debug.log("ARBITRARY CHECK: " + f.getAbsolutePath() + "/" + className + ext);			
			return f.getAbsolutePath() + "/" + className + ext;
		}
		
		else
		{		
			return Locations.getFlashGameLocation() + "scripts/" + className.substring(prefixLength) + ext;
		}		
	}
	
}
