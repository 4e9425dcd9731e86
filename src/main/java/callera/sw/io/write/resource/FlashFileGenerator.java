/*
 * Builds ActionScript source text for a Flash build by loading template files from the bundled
 * resources and replacing bracketed placeholder tokens with values from a Game. The preloader and
 * launch templates are filled from game settings. The assets template gets either embedded
 * declarations (publishing) or plain variables that remote load calls fill at runtime
 * (previewing); createRemote supplies those load calls and must name files and identifiers the
 * same way createMyAssetsFile declares them. Each template-reading method logs any exception
 * through Debug.error and returns null, so callers must handle a null result.
 */
package callera.sw.io.write.resource;

import java.io.InputStream;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.sprite.Animation;
import callera.sw.Session;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class FlashFileGenerator
{
	/**
	 * Picks a preloader template, then substitutes game settings. Only Flash subscribers get the
	 * variant templates for preloaderStyle 1 to 4; everyone else, and any other style value, keeps
	 * the default Preloader.as.
	 */
	public static String createPreloaderFile(Game game, boolean isPublishing)
	{
		try
		{
			InputStream is = Loader.getResourceAsStream("res/snippet/Preloader.as");

			if(Session.instance().isFlashSubscriber())
			{
				if(game.preloaderStyle == 1)
					is = Loader.getResourceAsStream("res/snippet/PreloaderMochi.as");

				else if(game.preloaderStyle == 2)
					is = Loader.getResourceAsStream("res/snippet/PreloaderCustom.as");
				
				else if(game.preloaderStyle == 3)
					is = Loader.getResourceAsStream("res/snippet/PreloaderCPM.as");
				
				else if(game.preloaderStyle == 4)
					is = Loader.getResourceAsStream("res/snippet/PreloaderNG.as");
			}

			// The bytes are decoded with the platform default charset.
			String s = new String(FileUtil.readFully(is));

			// The same subscriber check guards these substitutions, so style-specific tokens are
			// only filled in the template that was chosen above.
			if(Session.instance().isFlashSubscriber())
			{
				if(game.preloaderStyle == 2)
				{
					s = s.replace("[SWFX]", "" + game.swfX);
					s = s.replace("[SWFY]", "" + game.swfY);
					s = s.replace("[SWFWIDTH]", "" + (game.swfWidth));
					s = s.replace("[SWFHEIGHT]", "" + (game.swfHeight));
					s = s.replace("[SWFLOC]", "" + game.swfLoc);
				}

				if(game.preloaderStyle == 1)
				{
					s = s.replace("[mochiCode]", "" + game.mochiID);
				}
				
				if(game.preloaderStyle == 3)
				{
					s = s.replace("[cpmCode]", "" + game.cpmID);
				}
				
				if(game.preloaderStyle == 4)
				{
					s = s.replace("[NewGroundsID]", "" + game.ngID);
					s = s.replace("[NewGroundsKey]", "" + game.ngKey);
				}
			}

			// Outside publishing, postLoad is fixed to 1; when publishing it takes the game's
			// splashStyle.
			if(!isPublishing)
			{
				s = s.replace("[postLoad]", "1");
			}

			else
			{
				s = s.replace("[postLoad]", "" + game.splashStyle);
			}

			s = s.replace("[scale]", "" + game.getScale());                
			s = s.replace("[backgroundColor]", "" + game.backgroundColor.getRGB());				
			s = s.replace("[barColor]", "" + game.barColor.getRGB());
			s = s.replace("[barBackgroundColor]", "" + game.barBackgroundColor.getRGB());
			s = s.replace("[borderColor]", "" + game.borderColor.getRGB());
			// Sizes are emitted as expressions rather than numbers so the preloader scales them at
			// runtime; for example a barWidth of 200 becomes "gameScale * 200".
			s = s.replace("[borderThickness]", "gameScale * " + game.borderThickness);
			s = s.replace("[barWidth]", "gameScale * " + game.barWidth);				
			s = s.replace("[barHeight]", "gameScale * " + game.barHeight);				
			
			// barLocation 0 centres the bar vertically, 1 puts it at the top, and any other value
			// puts it at the bottom; horizontally it is centred in every case.
			if(game.barLocation == 0)
			{
				s = s.replace("[barX]", "stage.stageWidth / 2 - barWidth / 2");				
				s = s.replace("[barY]", "stage.stageHeight / 2 - barHeight / 2");				
			}
			
			else if(game.barLocation == 1)
			{
				s = s.replace("[barX]", "stage.stageWidth / 2 - barWidth / 2");				
				s = s.replace("[barY]", "0");				
			}
			
			else
			{
				s = s.replace("[barX]", "stage.stageWidth / 2 - barWidth / 2");				
				s = s.replace("[barY]", "stage.stageHeight - barHeight");				
			}
			
			s = s.replace("[barOffsetX]", "gameScale * " + game.barOffsetX);				
			s = s.replace("[barOffsetY]", "gameScale * " + game.barOffsetY);

			// Backslashes are doubled before quotes are escaped; in the other order, the backslash
			// added before a quote would itself be doubled. For example a"b becomes "a\"b".
			s = s.replace("[authorURL]", "\"" + game.authorURL.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			// Site locking is switched on exactly when lockURL is non-empty.
			s = s.replace("[siteLock]", (game.lockURL.length() > 0 ? "true" : "false"));
			s = s.replace("[lockURL]", "\"" + game.lockURL + "\"");

			// The background image is embedded only when publishing with an image set; otherwise
			// both tokens are removed.
			if(game.backgroundImage != null && isPublishing)
			{
				s = s.replace("[imgOne]", "[Embed(source='../game/preloader.png')] public var bg:Class;");
				s = s.replace("[imgTwo]", "backgroundImage = new bg();");
			}

			else
			{
				s = s.replace("[imgOne]", "");
				s = s.replace("[imgTwo]", "");
			}

			return s;
		}

		catch (Exception e)
		{
			Debug.error(e);
		}

		return null;
	}

	/**
	 * Fills the main launch template with screen size, scale, start scene and game identity, and
	 * for previews with the number of files the preview must load.
	 */
	public static String createLaunchFile(Game game, int sceneID, boolean isPreviewing)
	{
		try
		{
			InputStream is = Loader.getResourceAsStream("res/snippet/CalleraMain.as");

			String s = new String(FileUtil.readFully(is));

			s = s.replace("[WIDTH]", "" + game.getScreenWidth());
			// The real size is the logical size times the scale, truncated to int; for example 320
			// at scale 1.5 gives 480.
			s = s.replace("[REALWIDTH]", "" + (int) (game.getScreenWidth() * game.getScale()));
			s = s.replace("[HEIGHT]", "" + game.getScreenHeight());     
			s = s.replace("[REALHEIGHT]", "" + (int) (game.getScreenHeight() * game.getScale()));
			s = s.replace("[SCALE]", "" + game.getScale()); 
			s = s.replace("[SCENE]", "" + sceneID);
			// These tokens read from G.getGame(), not from the game parameter.
			s = s.replace("[ID]", "" + G.getGame().getID());
			s = s.replace("[NAME]", "\"" + G.getGame().getName().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			s = s.replace("[MOCHI]", "" + G.getGame().mochiID);
			s = s.replace("[NEWGROUNDS]", "" + G.getGame().ngID);
			s = s.replace("[NEWGROUNDS2]", "" + G.getGame().ngKey);

			if(isPreviewing)
			{
				// The count follows the loadImage calls createRemote emits: one per actor
				// animation, one per background frame, one per font, and one per tileset plus one
				// per tile with more than one frame. Sound clips add nothing, since createRemote
				// assigns their paths instead of loading them.
				int numFiles = 0;
				
				for(Resource r : game.getResources().getResources())
				{
					if(r instanceof IActorType)
					{
						IActorType a = (IActorType) r;
						numFiles += a.getSprite().getAnimations().size();
					}
					else if(r instanceof EditableBackground)
					{
						EditableBackground b = (EditableBackground) r;
						EditableAnimation a = b.getAnimation();
						numFiles += a.getNumFrames();
					}
					else if(r instanceof EditableFont)
					{
						numFiles += 1;
					}
					else if(r instanceof EditableTileset)
					{
						numFiles += 1;
						
						for(EditableTile t : ((EditableTileset) r).getTiles())
						{
							if(t != null && t.getAnimation() != null && t.getAnimation().getNumFrames() > 1)
							{
								numFiles++;
							}
						}
					}
				}
				
				Debug.log("Num Files: " + numFiles);
				Debug.log("Num Scene Files: " + (2 * game.getScenes().size()));
				
				// The fixed 4 covers the four master XML files and each scene adds its .xml and
				// .scn; for example 10 resource files and 3 scenes give 4 + 10 + 6 = 20.
				s = s.replace("[NUMLEFT]", "" + (4 + numFiles + 2 * game.getScenes().size()));

				s = s.replace("[MYSCRIPTS]", "MyScripts;");
				s = s.replace("[CREDS]", "GameState.username = \"" + Session.instance().getUsername() + "\";");
			}

			else
			{
				// A published build embeds everything, so nothing is left to load.
				s = s.replace("[NUMLEFT]", "0");

				s = s.replace("[MYSCRIPTS]", "MyScripts;");
				s = s.replace("[CREDS]", "");
			}

			return s;
		}

		catch (Exception e)
		{
			Debug.error(e);
		}

		return null;
	}

	/**
	 * Produces the runtime load calls a preview uses in place of embedded assets, pointing at
	 * files under the Flash game location with backslashes turned into forward slashes. Unlike the
	 * other methods it catches no exceptions.
	 */
	public static String createRemote(Game game)
	{
		String s = "";

		// The identifiers GameXML, SceneList, BehaviorList and ResourceList match the ByteArray
		// variables that createMyAssetsFile declares for previews.
		s += "loadExternalResource(\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/game.xml\", \"GameXML\");\n";  
		s += "loadExternalResource(\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/scenes.xml\", \"SceneList\");\n";
		s += "loadExternalResource(\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/behaviors.xml\", \"BehaviorList\");\n";
		s += "loadExternalResource(\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources.xml\", \"ResourceList\");\n";

		// Each scene loads twice: its .xml into "sceneN" and its .scn into "sceneNb", the variable
		// names declared for previews.
		for (SceneModel scn : game.getScenes())
		{
			String path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/scenes/" + scn.getID() + ".xml\"";
			String identifier = "\"scene" + scn.getID() + "\"";
			s += "loadExternalResource(" + path + ", " + identifier + ");\n";

			path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/scenes/" + scn.getID() + ".scn\"";
			identifier = "\"scene" + scn.getID() + "b\"";
			s += "loadExternalResource(" + path + ", " + identifier + ");\n"; 
		}

		for(Resource r : game.getResources().getResources())
		{
			String path = "";
			String identifier = "";
			int rid = r.getID();
			
			if(r instanceof IActorType)
			{
				IActorType a = (IActorType) r;
				
				// Actor images are keyed by the sprite's ID rather than the resource ID, one file
				// per animation, named spriteID-animationID.png and loaded as
				// r<spriteID>_<animationID>.
				rid = a.getSprite().getID();
				
				for (Animation anim : a.getSprite().getAnimations())
				{
					int i = anim.getID();
					path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + "-" + i + ".png\"";
					identifier = "\"r" + rid + "_" + i + "\"";
					s += "loadImage(" + path + ", " + identifier + ");\n";
				}
			}
			
			else if(r instanceof EditableBackground)
			{
				EditableBackground b = (EditableBackground) r;
				EditableAnimation a = b.getAnimation();
				
				// Background frames are numbered from 0 to the frame count minus one, so a
				// three-frame background with ID 7 loads 7-0.png, 7-1.png and 7-2.png.
				for(int i = 0; i < a.getNumFrames(); ++i)
				{
					path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + "-" + i + ".png\"";
					identifier = "\"r" + rid + "_" + i + "\"";
					s += "loadImage(" + path + ", " + identifier + ");\n";
				}
			}
			
			else if(r instanceof ISoundClip)
			{
				// Sound clips are not loaded here; the path string is assigned straight to the rN
				// variable, which the preview declares as a String.
				path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + ".mp3\"";
				identifier = "r" + rid;
				s += identifier + " = " + path + ";";
			}
			
			else if(r instanceof EditableFont)
			{
				path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + ".png\"";
				identifier = "\"r" + rid + "\"";
				s += "loadImage(" + path + ", " + identifier + ");\n";
			}
			else if(r instanceof EditableTileset)
			{
				// The tileset sheet loads as one image; only tiles with more than one frame get
				// their own image, and null tiles or tiles without an animation are skipped.
				path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + ".png\"";
				identifier = "\"r" + rid + "\"";
				s += "loadImage(" + path + ", " + identifier + ");\n";
				
				for(EditableTile t : ((EditableTileset) r).getTiles())
				{
					if(t == null || t.getAnimation() == null)
					{
						continue;
					}
					
					int i = t.getID();
					
					if(t.getAnimation().getNumFrames() > 1)
					{
						path = "\"" + Locations.getFlashGameLocation().replace('\\', '/') + "game/resources/" + rid + "-" + i + ".png\"";
						identifier = "\"r" + rid + "_" + i + "\"";
						s += "loadImage(" + path + ", " + identifier + ");\n";
					}
				}
			}
		}

		return s;
	}

	/**
	 * Lists the snippet classes the scripts template must reference, one "Name;" line per snippet.
	 */
	public static String createMyScriptsFile(Game game)
	{
		try
		{
			String classes = "";

			for (BaseSnippet s : game.getSnippets())
			{
				// Mobile projects keep only design-mode snippets.
				if(game.isMobileProject() && !s.isDesignMode())
				{
					continue;
				}
				
				//Don't add arbitrary snippets
				if(s.isArbitrary())
				{
					continue;
				}
				
				// Takes the second dot-separated part of the class name, so "scripts.Foo" gives
				// Foo and "a.b.C" gives b; a name without a dot throws, which the catch turns into
				// a null result.
				classes += s.getClassname().split("\\.")[1] + ";\n";
			}

			InputStream is = Loader.getResourceAsStream("res/snippet/template-myscripts");

			String s = new String(FileUtil.readFully(is));
			s = s.replace("[CLASSES]", classes);

			return s;
		}

		catch (Exception e)
		{
			Debug.error(e);
		}

		return null;
	}

	/**
	 * Fills the assets template with a variable per scene file and resource image, plus the
	 * statements that store them in the runtime asset tables. Publishing embeds each file with
	 * Embed metadata as a Class and instantiates it; previewing declares plain ByteArray, Bitmap
	 * or String variables that the code from createRemote fills at runtime.
	 */
	public static String createMyAssetsFile(Game game, boolean isPreviewing)
	{
		try
		{
			String sceneFiles = "";
			String sceneInit = "";

			// Every scene gets two variables, sceneN for its .xml and sceneNb for its .scn terrain
			// data.
			for(SceneModel s : game.getScenes())
			{
				if(!isPreviewing)
				{
					sceneFiles += "\n[Embed(source=\"../game/scenes/" + s.getID() + ".xml\", mimeType=\"application/octet-stream\")]";
					sceneFiles += "\nprivate var scene" + s.getID() + ":Class;\n";
				}
				else
				{
					sceneFiles += "\nprivate var scene" + s.getID() + ":ByteArray;\n";
				}

				if(!isPreviewing)
				{
					sceneFiles += "\n[Embed(source=\"../game/scenes/" + s.getID() + ".scn\", mimeType=\"application/octet-stream\")]";
					sceneFiles += "\nprivate var scene" + s.getID() + "b:Class;\n";
				}
				else
				{
					sceneFiles += "\nprivate var scene" + s.getID() + "b:ByteArray;\n";  
				}

				if(!isPreviewing)
				{
					// For example, publishing scene 5 yields "a.scenesXML[5] = Assets.toXML((new
					// scene5()) as ByteArray);".
					sceneInit += "\na.scenesXML[" + s.getID() + "] = Assets.toXML((new scene" + s.getID() + "()) as ByteArray);";
					sceneInit += "\na.scenesTerrain[" + s.getID() + "] = (new scene" + s.getID() + "b()) as ByteArray;" + "\n";  
				}
				else
				{
					sceneInit += "\na.scenesXML[" + s.getID() + "] = Assets.toXML(scene" + s.getID() + ");";
					sceneInit += "\na.scenesTerrain[" + s.getID() + "] = scene" + s.getID() + "b;\n";
				}
			}

			String resourceFiles = "";
			String resourceInit = "";

			// Variable names and resourceAssets keys follow the same file-naming rules as
			// createRemote, so a remote load lands in the variable that the init code reads.
			for(Resource r : game.getResources().getResources())
			{
			 	int rid = r.getID();
				
				if(r instanceof IActorType)
				{
					IActorType a = (IActorType) r;
				
					// As in createRemote, actor images use the sprite's ID, not the resource ID.
					rid = a.getSprite().getID();

					for (Animation anim : a.getSprite().getAnimations())
					{
						int i = anim.getID();
						
						if(!isPreviewing)
						{
							resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + "-" + i + ".png\')]\n";
							resourceFiles += "public var r" + rid + "_" + i + ":Class;\n";
						}
						else
						{
							resourceFiles += "public var r" + rid + "_" + i + ":Bitmap;\n";
						}
						
						resourceInit += "a.resourceAssets[\"" + rid + "-" + i + ".png\"] = r" + rid + "_" + i + ";\n";					
					}
				}
				
				else if(r instanceof EditableBackground)
				{
					EditableBackground b = (EditableBackground) r;
					EditableAnimation a = b.getAnimation();
					
					for(int i = 0; i < a.getNumFrames(); ++i)
					{
						if(!isPreviewing)
						{
							resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + "-" + i + ".png\')]\n";
							resourceFiles += "public var r" + rid + "_" + i + ":Class;\n";
						}
						else
						{
							resourceFiles += "public var r" + rid + "_" + i + ":Bitmap;\n";
						}
						
						resourceInit += "a.resourceAssets[\"" + rid + "-" + i + ".png\"] = r" + rid + "_" + i + ";\n";
					}
				}
				
				else if(r instanceof ISoundClip)
				{
					if(!isPreviewing)
					{
						resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + ".mp3\')]\n";
						resourceFiles += "public var r" + rid + ":Class;\n";
					}
					
					else
					{
						// For previews the sound variable holds the path string that createRemote
						// assigns, not the sound data.
						resourceFiles += "public var r" + rid + ":String;\n";
					}
					
					resourceInit += "a.resourceAssets[\"" + rid + ".mp3\"] = r" + rid + ";\n";               
				}
				
				else if(r instanceof EditableFont)
				{
					if(!isPreviewing)
					{
						resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + ".png\')]\n";
						resourceFiles += "public var r" + rid + ":Class;\n";
					}
					
					else
					{
						resourceFiles += "public var r" + rid + ":Bitmap;\n";
					}
										
					resourceInit += "a.resourceAssets[\"" + rid + ".png\"] = r" + rid + ";\n";
				}
				
				else if(r instanceof EditableTileset)
				{
					if(!isPreviewing)
					{
						resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + ".png\')]\n";
						resourceFiles += "public var r" + rid + ":Class;\n";
					}
					
					else
					{
						resourceFiles += "public var r" + rid + ":Bitmap;\n";
					}
										
					resourceInit += "a.resourceAssets[\"" + rid + ".png\"] = r" + rid + ";\n";
					
					for(EditableTile t : ((EditableTileset) r).getTiles())
					{
						if(t == null || t.getAnimation() == null)
						{
							continue;
						}
						
						int i = t.getID();
												
						// Tiles with a single frame get no image of their own, matching the count
						// in createLaunchFile and the loads in createRemote.
						if(t.getAnimation().getNumFrames() > 1)
						{
							if(!isPreviewing)
							{
								resourceFiles += "\n[Embed(source=\'../game/resources/" + rid + "-" + i + ".png\')]\n";
								resourceFiles += "public var r" + rid + "_" + i + ":Class;\n";
							}
							
							else
							{
								resourceFiles += "public var r" + rid + "_" + i + ":Bitmap;\n";
							}
	
							resourceInit += "a.resourceAssets[\"" + rid + "-" + i + ".png\"] = r" + rid + "_" + i + ";\n";
						}
					}
				}
			}

			InputStream is = Loader.getResourceAsStream("res/snippet/template-myassets");

			String s = new String(FileUtil.readFully(is));
			s = s.replace("[RESOURCE_FILES]", resourceFiles);
			s = s.replace("[RESOURCE_INIT]", resourceInit);
			s = s.replace("[SCENE_FILES]", sceneFiles);
			s = s.replace("[SCENE_INIT]", sceneInit);

			// Previews insert the remote load calls and declare the master XML variables as bare
			// ByteArrays that those calls fill.
			if(isPreviewing)
			{
				s = s.replace("[REMOTE]", createRemote(game));

				String master = "";
				master += "private var GameXML:ByteArray\n";
				master += "private var SceneList:ByteArray\n";
				master += "private var ResourceList:ByteArray\n";
				master += "private var BehaviorList:ByteArray\n";
				s = s.replace("[MASTERXML]", master); 

				master = "";
				master += "a.gameXML = Assets.toXML(GameXML);\n";
				master += "a.sceneListXML = Assets.toXML(SceneList);\n";
				master += "a.resourceListXML = Assets.toXML(ResourceList);\n";
				master += "a.behaviorListXML = Assets.toXML(BehaviorList);\n";
				s = s.replace("[MASTER_INIT]", master);
			}

			else
			{
				// Published builds need no remote loading, so the token is emptied and the four
				// master XML files are embedded instead.
				s = s.replace("[REMOTE]", "");

				String master = "";
				master += "[Embed(source=\"../game/game.xml\", mimeType=\"application/octet-stream\")]\n";
				master += "private var GameXML:Class;\n";
				master += "[Embed(source=\"../game/scenes.xml\", mimeType=\"application/octet-stream\")]\n";
				master += "private var SceneList:Class;\n";
				master += "[Embed(source=\"../game/resources.xml\", mimeType=\"application/octet-stream\")]\n";
				master += "private var ResourceList:Class;\n";
				master += "[Embed(source=\"../game/behaviors.xml\", mimeType=\"application/octet-stream\")]\n";
				master += "private var BehaviorList:Class;\n";
				s = s.replace("[MASTERXML]", master); 	

				master = "";
				master += "a.gameXML = Assets.toXML((new GameXML()) as ByteArray);\n";
				master += "a.sceneListXML = Assets.toXML((new SceneList()) as ByteArray);\n";
				master += "a.resourceListXML = Assets.toXML((new ResourceList()) as ByteArray);\n";
				master += "a.behaviorListXML = Assets.toXML((new BehaviorList()) as ByteArray);\n";
				s = s.replace("[MASTER_INIT]", master); 	
			}

			return s;
		}

		catch (Exception e)
		{
			Debug.error(e);
		}

		return null;
	}
}
