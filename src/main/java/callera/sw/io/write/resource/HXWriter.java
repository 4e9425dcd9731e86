/*
 * Turns a Game into a Haxe/NME project on disk and drives its build. write creates the Source and
 * Assets folders and copies resource images, sounds and data XML into them. It fills three bundled
 * templates (MyScripts.hx, MyAssets.hx, hx.nmml) using the generate* helpers, compiles design-mode
 * behaviors to Haxe on a thread pool, and returns the project folder, or null when a copy or
 * template step fails. run calls write on a background worker and then launches the nme tool for a
 * platform. mountHTMLGame copies the html5 export into the HTML5 location, and bootServer makes
 * sure a local web server on port 18524 serves it.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.input.IControl;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.background.Background;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.core.lib.tile.Tileset;
import callera.sw.SW;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.io.write.GameFileWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.StreamGobbler;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

public class HXWriter
{
	/**
	 * Each stage sits in its own try block and returns null as soon as it throws, so a null result
	 * means later stages never ran. Exceptions inside a single behavior compile are only logged
	 * and do not make the result null.
	 */
	public static File write(final Game game)
	{
		String sep = File.separator;
		
		// Every project path is built from this root; it is final so the behavior-compile tasks
		// below can capture it.
		final String projDir = Locations.getHXProjectDir(game);
		String sourceDir = projDir + sep + "Source";
		String sourceScriptsDir = projDir + sep + "Source" + sep + "scripts";
		String assetsDir = projDir + sep + "Assets";
		String dataDir = projDir + sep + "Assets" + sep + "data";
		String graphicsDir = projDir + sep + "Assets" + sep + "graphics";
		String musicDir = projDir + sep + "Assets" + sep + "music";
		String sfxDir = projDir + sep + "Assets" + sep + "sfx";
				
		//Create all required dirs
		new File(sourceScriptsDir).mkdirs();
		new File(dataDir).mkdirs();
		new File(graphicsDir).mkdirs();
		new File(musicDir).mkdirs();
		new File(sfxDir).mkdirs();	
		
		// Clears the iPhone build output path before the new assets are copied in.
		FileUtil.delete(new File(projDir + "Export/iPhone/build/"));
		
		try
		{
			FileUtil.copy("plaf/haxe/mochi.swf", projDir + sep + "mochi.swf");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			// The icon comes from the application's bundled resources, not from the game folder,
			// and is written into Assets as icon.svg.
			InputStream icon = Loader.getResourceAsStream("res/common/icon.svg");
			FileUtil.send(icon, new FileOutputStream(new File(assetsDir + sep + "icon.svg")));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			for(Resource r : game.getResources().getResources())
			{
				// getFilename returns an empty string for any resource type it does not map, and
				// that empty string is the signal to skip the resource.
				String resourceName = HXWriter.getFilename(r);
				
				if(resourceName.equals(""))
				{
					Debug.log("Skipping... " + r.getName());
					continue;
				}
				
				// Takes the text after the first dot, e.g. sprite-12.png gives .png and font-3.fnt
				// gives .fnt.
				String ext = "." + resourceName.split("\\.")[1];
				
				String fileName = HXWriter.getFilename(r);
				String gameDir = Locations.getGameLocation(game);			
				// Stored file of the resource for this extension, as resolved by Locations; only
				// the sound branch and the final branch copy from it.
				String localName = Locations.getResourceLocation(game, r, ext, false, false, false);
				
				if(r instanceof ISoundClip)
				{
					// Streamed sounds go to music and all others to sfx, keeping the getFilename
					// name, e.g. sound-5.mp3.
					if(((ISoundClip)r).isStream())
					{
						FileUtil.copy(new File(localName), new File(musicDir + sep + fileName));
					}
					
					else
					{
						FileUtil.copy(new File(localName), new File(sfxDir + sep + fileName));
					}
				}
				
				else if(r instanceof Sprite)
				{
					Sprite s = (Sprite) r;
					
					for(Animation a : s.getAnimations())
					{
						// Each animation is stored as id-animID.png and copied as
						// sprite-id-animID.png, e.g. resource 7, animation 2 goes from
						// resources/7-2.png to sprite-7-2.png, the long name generateResources
						// registers.
						FileUtil.copy(new File(gameDir + sep + "resources/" + r.getID() + "-" + a.getID() + ".png"), new File(graphicsDir + sep + "sprite-" + r.getID() + "-" + a.getID() + ".png"));
					}		
				}
				
				else if(r instanceof Background)
				{
					// Any Background reaching this cast must be an EditableBackground; otherwise
					// the ClassCastException ends write with null.
					EditableBackground s = (EditableBackground) r;
					
					for(int i = 0; i < s.getAnimation().getNumFrames(); i++)
					{
						// One file per frame, e.g. background 4 with 3 frames copies 4-0.png,
						// 4-1.png and 4-2.png to background-4-0.png through background-4-2.png.
						FileUtil.copy(new File(gameDir + sep + "resources/" + r.getID() + "-" + i + ".png"), new File(graphicsDir + sep + "background-" + r.getID() + "-" + i + ".png"));
					}			
				}
				
				else
				{
					// Tilesets and fonts end up here, copied under their getFilename names such as
					// tileset-9.png or font-3.fnt.
					FileUtil.copy(new File(localName), new File(graphicsDir + sep + fileName));
				}
			}
		}	
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
				
		try
		{
			// The game's XML files are copied into Assets/data under new names, e.g.
			// snippets/list.xml becomes behaviors.xml.
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "game.xml", dataDir + sep + "game.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "resources/data.xml", dataDir + sep + "resources.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/scenes.xml", dataDir + sep + "scenes.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "snippets/list.xml", dataDir + sep + "behaviors.xml");
			
			GameFileWriter.write(false, true, G.getGame());
			
			for(SceneModel s : game.getScenes())
			{
				// Each scene's XML and .scn terrain file become scene-ID.xml and scene-ID.scn, the
				// exact paths generateScenes emits.
				FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/" + s.getID() + ".xml", dataDir + sep + "scene-" + s.getID() + ".xml");				
				FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/" + s.getID() + ".scn", dataDir + sep + "scene-" + s.getID() + ".scn");				
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			InputStream is = Loader.getResourceAsStream("res/snippet/MyScripts.hx");
			String s = new String(FileUtil.readFully(is));
			// The template's [YOUR_CLASSES] placeholder receives one import line per snippet.
			s = s.replace("[YOUR_CLASSES]", generateClasses(game));
			// writeStringToFile reports failure with false, which is turned into an exception so
			// the shared catch returns null.
			boolean result = FileUtil.writeStringToFile(sourceScriptsDir + sep + "/MyScripts.hx", s);
			
			if(!result)
			{
				throw new Exception();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			InputStream is = Loader.getResourceAsStream("res/snippet/MyAssets.hx");
			String s = new String(FileUtil.readFully(is));
			s = s.replace("[CONTROLS]", generateControls(game));
			s = s.replace("[RESOURCES]", generateResources(game));
			s = s.replace("[SCENES]", generateScenes(game));
			boolean result = FileUtil.writeStringToFile(sourceScriptsDir + sep + "/MyAssets.hx", s);
			
			if(!result)
			{
				throw new Exception();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			ExecutorService taskExecutor = Executors.newFixedThreadPool(4);			
			// The counter starts at 4 here, and compileBehavior adds one for each behavior it
			// finishes.
			SnippetsWriter.counter = 4;
			
			for(BaseSnippet s : game.getSnippets())
			{
				// Only snippets in design mode are compiled to Haxe here; the rest are skipped.
				if(!s.isDesignMode())
				{
					continue;
				}
				
				taskExecutor.execute(new Runnable()
				{
					public void run()
					{
						try
						{
							compileBehavior((ISnippet) s, game, projDir);
						}
						
						catch(Exception e)
						{
							// A failed behavior is logged while the other tasks keep running, and
							// write still goes on to the project file.
							Debug.error(e);
						}
					}
					
				});
			}
			
	        // shutdown accepts no new tasks, and awaitTermination with Long.MAX_VALUE blocks until
	        // every queued compile ends, so project.nmml is written only after all behavior files
	        // exist.
	        taskExecutor.shutdown();	//Wait until all threads are complete before continuing
	        
	        try
	        {
				taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
	        }
	        
	        catch(InterruptedException e)
	        {
	        	Debug.error(e);
	        }		
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

		try
		{
			InputStream is = Loader.getResourceAsStream("res/snippet/hx.nmml");
			String s = new String(FileUtil.readFully(is));
			
			s = s.replace("[NAME]", G.getGame().getName());
			s = s.replace("[NAME]", G.getGame().getName());
			s = s.replace("[NAME]", G.getGame().getName());
			// Version and frame rate are fixed; width, height and orientation come from the
			// current game, with orientation 0 giving portrait and any other value landscape.
			s = s.replace("[VERSION]", "1.0");
			s = s.replace("[WIDTH]", G.getGame().getScreenWidth() + "");
			s = s.replace("[HEIGHT]", G.getGame().getScreenHeight() + "");
			s = s.replace("[ORIENTATION]", G.getGame().orientation == 0 ? "portrait" : "landscape");
			s = s.replace("[FPS]", "60");
			
			boolean result = FileUtil.writeStringToFile(projDir + sep + "/project.nmml", s);
			
			if(!result)
			{
				throw new Exception();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return new File(projDir);
	}
	
	/**
	 * Builds one import line per snippet in the game's snippet order, including snippets that are
	 * not in design mode; an empty snippet list yields an empty string.
	 */
	private static String generateClasses(Game game)
	{
		String s = "";
		
		for(BaseSnippet snip : game.getSnippets())
		{
			s += "import " + snip.getClassname() + ";\n";
		}
		
		return s;
	}
	
	/**
	 * Emits one Input.define call per control, binding its name to the nme Keyboard constant that
	 * GameFileWriter.javaToFlashKey returns for its key code.
	 */
	private static String generateControls(Game game)
	{
		String s = "";
		
		for(IControl control : game.getNewController().values())
		{
			s += String.format("Input.define(\"%s\", [nme.ui.Keyboard.%s]);\n", control.getName(), GameFileWriter.javaToFlashKey(control.getKey()));
		}

		return s;
	}
	
	/**
	 * Registers each image file copied by write, mapping the short name (id-animID, id-frame or
	 * id, plus extension) to its path under assets/graphics. Sounds are left out, and the lines
	 * are joined without newlines. For example, sprite 7, animation 2 maps 7-2.png to
	 * assets/graphics/sprite-7-2.png.
	 */
	private static String generateResources(Game game)
	{
		String s = "";
		
		for(Resource r : game.getResources().getResources())
		{
			String resourceName = HXWriter.getFilename(r);
			
			if(resourceName.equals(""))
			{
				Debug.log("Skipping... " + r.getName());
				continue;
			}			
			
			String ext = "." + resourceName.split("\\.")[1];
			
			if(r instanceof ISoundClip)
			{
				continue;
			}
			
			else if(r instanceof EditableSprite)
			{
				EditableSprite sprite = (EditableSprite) r;
				
				for(Animation a : sprite.getAnimations())
				{
					String shortName = r.getID() + "-" + a.getID() + ext;
					String longName = "assets/graphics/sprite-" + r.getID() + "-" + a.getID() + ext;
					s += "resourceMap.set(\"" + shortName + "\", Assets.getBitmapData(\"" + longName + "\"));";
				}
			}
			
			else if(r instanceof EditableBackground)
			{
				EditableBackground bg = (EditableBackground) r;
				
				for(int i = 0; i < bg.getAnimation().getNumFrames(); i++)
				{
					String shortName = r.getID() + "-" + i + ext;
					String longName = "assets/graphics/background-" + r.getID() + "-" + i + ext;
					s += "resourceMap.set(\"" + shortName + "\", Assets.getBitmapData(\"" + longName + "\"));";
				}				
			}
			
			else
			{
				// For tilesets and fonts the key is the id plus extension, and the tileset- or
				// font- prefix rebuilds the copied name, e.g. font 3 maps 3.fnt to
				// assets/graphics/font-3.fnt.
				String shortName = r.getID() + ext;
				String type = "";
				
				if(r instanceof Tileset)
				{
					type = "tileset-";
				}
				
				else if(r instanceof EditableFont)
				{
					type = "font-";
				}
				
				String longName = "assets/graphics/" + type + r.getID() + ext;
				s += "resourceMap.set(\"" + shortName + "\", Assets.getBitmapData(\"" + longName + "\"));";				
			}
		}	

		return s;
	}
	
	/**
	 * For each scene, emits two lines keyed by the integer scene ID: one parses scene-ID.xml into
	 * scenesXML, the other loads scene-ID.scn bytes into scenesTerrain.
	 */
	private static String generateScenes(Game game)
	{
		String s = "";
		
		for(SceneModel scene : game.getScenes())
		{
			int sceneID = scene.getID();
			s += "scenesXML.set(" + sceneID + ", new Fast(Xml.parse(Assets.getText(\"assets/data/scene-" + sceneID + ".xml\")).firstElement()));\n";
			s += "scenesTerrain.set(" + sceneID + ", Assets.getBytes(\"assets/data/scene-" + sceneID + ".scn\"));\n";
		}
		
		return s;
	}
	
	/**
	 * Places one behavior's Haxe source in Source/scripts. It regenerates the source through
	 * SnippetsWriter.convert when needed and otherwise reuses the cached copy in the game's
	 * behavior-hx folder.
	 */
	private static void compileBehavior(ISnippet s, Game game, String dir) throws Exception
	{
		String projDir = Locations.getHXProjectDir(game);
		String sep = File.separator;
		
		boolean dirty = false;
		
		// A snippet open in the workspace is treated as changed, so it is always regenerated.
		if(SW.get().getWorkspace().isResourceOpen(s))   //Accept changes
		{
			dirty = true;
		}
				
		// It is also regenerated when the snippet manager has no record of a Haxe compile for it.
		if(!SW.get().getApp().getSnippetManager().isCompiledForHX(s))
		{
			dirty = true;
		}
		
		String classname = "";
		
		// Arbitrary snippets use their class name whole; the others lose the scripts. prefix, e.g.
		// scripts.Jump becomes Jump.
		if(s.isArbitrary())
		{
			classname = s.getClassname();
		}
		
		else
		{
			classname = s.getClassname().substring("scripts.".length());
		}
		
		String sourceLoc = Locations.getGameDirectory(game) + sep + "behavior-hx/" + classname + ".hx";
		File cache = new File(sourceLoc);

		// A missing cache forces conversion even when not dirty; convert returns the path of the
		// generated file, which replaces sourceLoc.
		if(dirty || !cache.exists())
		{
			sourceLoc = SnippetsWriter.convert(game, s, "HAXE", false, game.getSnippetList().size());
			SW.get().getApp().getSnippetManager().markAsCompiledForHX(s);
		}
		
		File out = new File(projDir + sep + "Source/scripts/" + classname + ".hx");
		FileUtil.copy(new File(sourceLoc), out);
		
		// The cache is written only when dirty, so a conversion caused only by a missing cache
		// does not fill it.
		if(dirty)
		{
			new File(Locations.getGameDirectory(game) + sep + "behavior-hx/").mkdirs();
			FileUtil.copy(out, cache);
		}
		
		// Runs on a pool thread and increments the shared counter that write set.
		SnippetsWriter.counter++;
	}
	
	/**
	 * Maps each supported resource type to a type-ID.ext export name. The checks run in order, so
	 * an object matching several types takes the first. Any other type gives an empty string,
	 * which callers treat as skip.
	 */
	private static String getFilename(Resource r)
	{
		if(r instanceof Sprite)
		{
			return "sprite-" + r.getID() + ".png";
		}
		
		else if(r instanceof Tileset)
		{
			return "tileset-" + r.getID() + ".png";
		}
		
		else if(r instanceof Background)
		{
			return "background-" + r.getID() + ".png";
		}
		
		else if(r instanceof EditableFont)
		{
			return "font-" + r.getID() + ".fnt";
		}
		
		else if(r instanceof ISoundClip)
		{
			return "sound-" + r.getID() + ".mp3";
		}
		
		return "";
	}
	
	/**
	 * Exports the game and runs the bundled nme tool in the project folder, using build when
	 * buildOnly is set and test otherwise. The optional run callback executes on the worker thread
	 * after write succeeds and before the command starts. With no scenes, an error dialog is shown
	 * and nothing is built.
	 */
	public static void run(final Game game, final String platform, final String extra, final boolean buildOnly, final Runnable run)
	{
		final LanguagePack lang = LanguagePack.get();
		
		if(G.getGame().getScenes().size() == 0)
		{
			new MessageDialog(lang.get("globals.error"), lang.get("error.preview.noscenes.title"), lang.get("error.preview.noscenes"));
			return;
		}
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				SW.get().getApp().getTaskManager().showProgress();
				SW.get().getApp().getTaskManager().setProgressMessage("Building...");          					
			}
		});
		
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{									
			@Override
		    public Integer doInBackground()
			{     			
				// doInBackground runs off the Swing event thread, so progress updates are posted
				// to it with invokeLater.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						SW.get().getApp().getTaskManager().showProgress();
						SW.get().getApp().getTaskManager().setProgressMessage("Finalizing...");          					
					}
				});
			
				File file = HXWriter.write(game);
				
				if(file != null)
				{
					String projDir = Locations.getHXProjectDir(game);
					
					List<String> arr = new ArrayList<String>();

					// The resulting command reads, e.g., nme build -debug project.nmml ios, with
					// the extra argument appended when given.
					arr.add(new File("plaf/haxe/nme").getAbsolutePath());
					
					if(buildOnly)
					{
						arr.add("build");
					}
					
					else
					{
						arr.add("test");
					}
					
					arr.add("-debug");
					arr.add("project.nmml");
					arr.add(platform);
					if(extra != null)
					{
						arr.add(extra);
					}
					
					if(run != null)
                    {
                    	run.run();
                    }
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							SW.get().getApp().getTaskManager().showProgress();
							SW.get().getApp().getTaskManager().setProgressMessage("Finalizing...");          					
						}
					});					
					
                    StreamGobbler.StreamRunnable r = null;
                    
                    // For iOS, a BUILD SUCCEEDED output line hides progress and runs an
                    // AppleScript through osascript that opens Console, clears its display and
                    // brings the iPhone Simulator forward.
                    if(platform.equals("ios"))
                    {
	            		r = new StreamGobbler.StreamRunnable() 
	            		{
							public void run(String output) 
							{	                    				                    			
								//Show Simulator
								if(output.contains("** BUILD SUCCEEDED **")) 
								{
									hideProgress();
									
									try
									{						
										//Clear the Console log, then bring the simulator to the front
										String command = "do shell script \"open -a Console\"\n" + 						
										"tell application \"System Events\"\n" +
										"click menu item \"Clear Display\" of menu \"View\" of menu bar of process \"Console\"\n" + 
										"end tell\n" + 
										"application \"iPhone Simulator\" activate\n";
										
										String[] args = new String[] {"osascript","-e", command};
										Process p = Runtime.getRuntime().exec(args);
										
										// Both osascript output streams are drained on their own
										// threads so waitFor cannot stall on a full pipe.
										StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(), "err");            
										StreamGobbler inputGobbler = new StreamGobbler(p.getInputStream(), "out");
										errorGobbler.start();
										inputGobbler.start();
										
										Debug.log(p.waitFor());
									}
									
									catch(Exception e)
									{
										Debug.log(e);
									}												
								}
							}	                    		
	                    };
                    }
                    
                    else if(platform.equals("mac") || platform.equals("windows") || platform.equals("linux"))
                    {
	            		r = new StreamGobbler.StreamRunnable() 
	            		{
							public void run(String output) 
							{	                    				                    			
								//Show Preview
								if(output.contains("haxelib run hxcpp")) 
								{
									hideProgress();
								}
							}	                    		
	                    };                    	
                    }
                        
					// Monitored runs pass output lines to r, which is the only thing that hides
					// progress; any other platform hides progress right after the runCommand call.
					if(platform.equals("ios") || platform.equals("mac") || platform.equals("windows") || platform.equals("linux"))
					{
						Util.runCommandAndMonitor(arr, new File(projDir), r);
					}
					
					else
					{
						Util.runCommand(arr, new File(projDir), true);
						hideProgress();
					}					
				}
				
				else
				{
					// Reached when write returned null.
					new MessageDialog(lang.get("globals.error"), "Could not build app (temp message)", "Check your logs");
				}
				
				return 0;
			}
			
			// Posts hideProgress to the event thread, so it can be called from the
			// output-monitoring callbacks.
			public void hideProgress()
			{
                SwingUtilities.invokeLater(new Runnable()
                {
                        public void run()
                        {
                                SW.get().getApp().getTaskManager().hideProgress();
                        }
                });	
			}
			    
		    @Override
		    public void done(boolean status)
		    {
		    }
		});
	}
	
	/**
	 * Tries to connect to localhost:18524 and starts the server only if the connection is refused
	 * or building the request throws; any accepted connection counts as a running server.
	 */
	public static void bootServer()
	{
		try
		{
			URL hp;
			HttpURLConnection hpCon;
			
			hp = new URL("http://localhost:18524");
			hpCon = (HttpURLConnection)hp.openConnection();
			hpCon.setInstanceFollowRedirects(false);
			hpCon.setRequestMethod("HEAD");			
			
			try
			{
				hpCon.connect();
			}
			
			catch(ConnectException e)
			{
				startServer();			
			}
		}
		
		catch(Exception e2)
		{
			startServer();
		}
	}
	
	/**
	 * Launches winstone.jar with the bundled JRE on Windows and java from the path elsewhere,
	 * serving the HTML5 location as web root on port 18524.
	 */
	private static void startServer()
	{
		File loc = new File(Locations.getHTML5Location());
		loc.mkdirs();
		
		List<String> arr = new ArrayList<String>();
		
		if(Util.isWindows())
		{
			arr.add("./runtimes/jre-win/bin/java");
		}
		
		else
		{
			arr.add("java");
		}
		
		arr.add("-jar");
		arr.add(new File("ext-tools/winstone.jar").getAbsolutePath());
		arr.add("--webroot=" + loc.getAbsolutePath());
		arr.add("--httpPort=18524");
		
		Debug.log(Util.runCommand(arr, new File("."), false));
		
		// Waits half a second so the server has time to start before callers continue.
		try { Thread.sleep(500); } catch(Exception e) {}
	}
	
	/**
	 * Replaces the HTML5 location's contents with the project's Export/html5/bin output, then
	 * makes sure the server is running.
	 */
	public static void mountHTMLGame(Game game)
	{
		String sep = File.separator;		
		File loc = new File(Locations.getHTML5Location());        
		
		FileUtil.delete(loc);
		loc.mkdirs();
		
		FileUtil.copyDirectory(new File(Locations.getHXProjectDir(game) + sep + "Export" + sep + "html5" + sep + "bin"), loc);
		bootServer();
	}
}
