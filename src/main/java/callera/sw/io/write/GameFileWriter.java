/*
 * Saves the editor's Game model as game.xml. It first backs up an existing valid game.xml, then
 * writes the game's images to PNG files in the game directory, then builds a DOM document section
 * by section and hands it to XMLBuilder for saving. write drives everything; javaToFlashKey
 * supplies the key names for the input section and writePack builds each pack element. Failures
 * are logged through Debug and never rethrown. Each image block has its own catch, so one bad
 * image does not stop the rest, but any other exception stops game.xml from being written.
 */
package callera.sw.io.write;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Vec2;
import callera.core.engine.actor.IActorType;
import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseGroup;
import callera.core.engine.input.IControl;
import callera.core.lib.Atlas;
import callera.core.lib.AttributeCategory;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Library;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.io.GameAttributeWriter;
import callera.core.lib.io.IO;
import callera.core.lib.sprite.Animation;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.CollisionGroup;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.Session;
import callera.sw.data.EditableAnimation;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * Builds game.xml (the game's settings file) based
 * on game information from the game model.
 */

public final class GameFileWriter 
{ 	
	/**
	 * Creates a game XML file in the right location based on the current
	 * state of the game.
	 */
	@SuppressWarnings("unchecked")
	public static void write(boolean ios, boolean hx, Game game)
    {
        // This outer catch handles failures in the validity check or the location lookup; the
        // inner catch handles a failed copy. Either way the method goes on and still writes the
        // new file.
        try
		{
	        // No backup is made when ios is true. When hx is true the backup is still taken of the
	        // game.xml in the game location, even though the new file goes to the HX project
	        // directory.
	        if(!ios)
	        {
	        	// Only a game.xml that parses as valid XML is copied, so a broken file is not
	        	// copied over game.xml.bak.
	        	if(IO.isValidXML(Locations.getGameLocation(game) + "/game.xml"))
	        	{
	        		try
	        		{
						FileUtil.copy(Locations.getGameLocation(game) + "/game.xml", Locations.getGameLocation(game) + "/game.xml.bak");
	        		}
	        		
	        		catch(Exception e)
	        		{
	        			// A failed backup is only logged; the new game.xml is still written
	        			// afterward.
	        			Debug.error("Could not save backup of game.xml.");
	        			Debug.error(e);	        		
	        		}			    
	        	}
	        }
		}
		
		catch(Exception e)
		{
			Debug.error("Could not save backup of game.xml.");
			Debug.error(e);			
		}
      
        // Everything from here to the saved document runs under one catch. An uncaught exception
        // anywhere below is logged and leaves game.xml unwritten.
        try
        {
            //Fix for missing data
            if(!new File(Locations.getGameDirectory(G.getGame()) + "/ios-icon.png").exists())
            {
            	// The file check uses the directory of G.getGame(), but the default image is set
            	// on the game passed in. When ios-icon.png is missing, the bundled icon becomes
            	// the game's icon, and the icon block below then writes all four icon files from
            	// it.
            	game.setIcon(ImageUtil.getBufferedImage(Loader.loadIcon("res/mobile/icon.png").getImage()));
            }
            // Same pattern for the phone splash: a missing ios-splash.png makes the bundled splash
            // the game's splash so the splash block below recreates it.
            if(!new File(Locations.getGameDirectory(G.getGame()) + "/ios-splash.png").exists())
            {
            	game.setSplash(ImageUtil.getBufferedImage(Loader.loadIcon("res/mobile/splash.png").getImage()));
            }
            // Same pattern for the tablet splash, keyed on ipad-splash.png and using the bundled
            // splash-ipad.png.
            if(!new File(Locations.getGameDirectory(G.getGame()) + "/ipad-splash.png").exists())
            {
            	game.setSplashIpad(ImageUtil.getBufferedImage(Loader.loadIcon("res/mobile/splash-ipad.png").getImage()));
            }
            
            // The logo is cast to BufferedImage before writing; a failed cast or a failed write is
            // caught here and only logged.
            try
            {
                if(game.getLogo() != null)
                {
                    ImageIO.write((BufferedImage) game.getLogo(), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/logo.png"));
                }
            }
            
            catch(Exception e)
            {
                Debug.error(e);
            }
            
            try
            {
                // One source icon yields four files. The full-size image goes to ipad-icon.png,
                // and thumbnails of 114x114, 72x72 and 57x57 go to ios-icon.png,
                // ipad-icon-half.png and ios-icon-half.png.
                if(game.getIcon() != null)
                {
                    ImageIO.write((BufferedImage) game.getIcon(), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ipad-icon.png"));
                    // ios-icon.png is written here, so the missing-file check above finds it on
                    // later saves and no longer falls back to the bundled icon.
                    ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.getIcon(), 114, 114), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ios-icon.png"));
                    ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.getIcon(), 72, 72), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ipad-icon-half.png"));
                    ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.getIcon(), 57, 57), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ios-icon-half.png"));
                }
            }
            
            catch(Exception e)
            {
                Debug.error(e);
            }
            
            try
            {
                // The splash is written at full size to ios-splash.png, plus a 320x480 thumbnail
                // to ios-splash-half.png.
                if(game.getSplash() != null)
                {
                    ImageIO.write((BufferedImage) game.getSplash(), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ios-splash.png"));
                    ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.getSplash(), 320, 480), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ios-splash-half.png"));
                }
            }
            
            catch(Exception e)
            {
                Debug.error(e);
            }
            
            try
            {
                // The tablet splash is written at full size to ipad-splash.png, plus a 768x1024
                // thumbnail to ipad-splash-half.png.
                if(game.getSplashIpad() != null)
                {
                    ImageIO.write((BufferedImage) game.getSplashIpad(), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ipad-splash.png"));
                    ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.getSplashIpad(), 768, 1024), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/ipad-splash-half.png"));
                }
            }
            
            catch(Exception e)
            {
                Debug.error(e);
            }
            
            //Preloader background
            try
            {
                if(game.backgroundImage != null)
                {
                    // Unlike the images above, the background image goes through
                    // ImageUtil.getBufferedImage rather than a direct cast before it is written as
                    // preloader.png.
                    ImageIO.write(ImageUtil.getBufferedImage(game.backgroundImage), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/preloader.png"));
                }
            }
            
            catch(Exception e)
            {
                Debug.error(e);
            }
            
            // Joystick images are only produced for mobile projects; for other projects no
            // joystick files are touched.
            if(game.isMobileProject())
            {
                try
                {
                    if(game.innerThumbstick != null)
                    {
                        // The custom image is saved as the @2x file, and the plain file is half
                        // its width and height using integer division. For example, a 101x80 image
                        // gives a 50x40 inner-joystick.png.
                        ImageIO.write((BufferedImage) game.innerThumbstick, "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/inner-joystick@2x.png"));
                        ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.innerThumbstick, game.innerThumbstick.getWidth(null) / 2, game.innerThumbstick.getHeight(null) / 2), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/inner-joystick.png"));
                    }
                    
                    else
                    {
                        // Without a custom image, both sizes are copied from the bundled data/ios
                        // defaults, so a mobile project always receives the pair of files, unless
                        // the copy fails.
                        FileUtil.copy("data/ios/inner-joystick@2x.png", Locations.getGameDirectory(G.getGame()) + "/inner-joystick@2x.png");
                        FileUtil.copy("data/ios/inner-joystick.png", Locations.getGameDirectory(G.getGame()) + "/inner-joystick.png");
                    }
                    
                    if(game.outerThumbstick != null)
                    {
                        // The outer joystick follows the inner joystick's rule: full size as @2x,
                        // integer half size as the plain file.
                        ImageIO.write((BufferedImage) game.outerThumbstick, "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/outer-joystick@2x.png"));
                        ImageIO.write(GraphicsUtilities.createThumbnail((BufferedImage)game.outerThumbstick, game.outerThumbstick.getWidth(null) / 2, game.outerThumbstick.getHeight(null) / 2), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/outer-joystick.png"));
                    }
                    
                    else
                    {
                        // Both joysticks share one catch, so a failure on the inner pair skips the
                        // outer pair as well.
                        FileUtil.copy("data/ios/outer-joystick@2x.png", Locations.getGameDirectory(G.getGame()) + "/outer-joystick@2x.png");
                        FileUtil.copy("data/ios/outer-joystick.png", Locations.getGameDirectory(G.getGame()) + "/outer-joystick.png");
                    }
                }
                
                catch(Exception e)
                {
                    Debug.error(e);
                }
            }
            
            // From here the DOM tree is assembled. The order in which sections are appended to
            // root is the order they appear in the saved file.
            Document document = XMLBuilder.createDocument();
            
            Element root = document.createElement("game");
            // The "" + value pattern used on most attributes turns numbers and booleans into text.
            // A null object field becomes the text "null" rather than leaving the attribute out.
            root.setAttribute("name", game.getName());
            root.setAttribute("desc", game.getDescription());
            root.setAttribute("format", game.getFormatVersion());
            root.setAttribute("width", "" + game.getScreenWidth());
            root.setAttribute("height", "" + game.getScreenHeight());
            root.setAttribute("awidth", "" + game.getActualWidth());
            root.setAttribute("aheight", "" + game.getActualHeight());
            root.setAttribute("scale", "" + game.getScale());
            root.setAttribute("kit", "" + game.isKit());
            
            root.setAttribute("author", "" + game.getAuthor());
            root.setAttribute("gameid", "" + game.getGameID());
            
            //checksum is no longer used
            root.setAttribute("checksum", "none");
            root.setAttribute("engine", "" + game.getEngineID());
            root.setAttribute("default", "" + game.getDefaultScene());
            // The default scene is written a second time, as defaultSceneID, only when
            // Session.NEW_ENGINE is set.
            if(Session.NEW_ENGINE) {
            	root.setAttribute("defaultSceneID", "" + game.getDefaultScene());
            }
            root.setAttribute("projectType", "" + game.getProjectType());
            root.setAttribute("mochi", "" + game.mochiID);
            root.setAttribute("ngID", "" + game.ngID);
            root.setAttribute("ngKey", "" + game.ngKey);
            root.setAttribute("cpmID", "" + game.cpmID);
            root.setAttribute("swfloc", "" + game.swfLoc);
            root.setAttribute("preloaderstyle", "" + game.preloaderStyle);
            root.setAttribute("swfX", "" + game.swfX);
            root.setAttribute("swfY", "" + game.swfY);
            root.setAttribute("swfWidth", "" + game.swfWidth);
            root.setAttribute("swfHeight", "" + game.swfHeight);
            root.setAttribute("cws-name", "" + game.cwsName);
            root.setAttribute("cws-desc", "" + game.cwsDesc);
            root.setAttribute("cws-version", "" + game.cwsVersion);
            root.setAttribute("cws-icon16", "" + game.cwsIcon16);
            root.setAttribute("cws-icon128", "" + game.cwsIcon128);
            root.setAttribute("airCert", "" + game.airCert);
            root.setAttribute("airPass", "" + game.airPass);
            
            // Colours are stored as the integer returned by getRGB(). A null colour field throws
            // here, and the outer catch then abandons the whole save.
            root.setAttribute("backgroundColor", "" + game.backgroundColor.getRGB());
            root.setAttribute("barColor", "" + game.barColor.getRGB());
            root.setAttribute("barBackgroundColor", "" + game.barBackgroundColor.getRGB());
            root.setAttribute("borderColor", "" + game.borderColor.getRGB());
            root.setAttribute("borderThickness", "" + game.borderThickness);
            root.setAttribute("barWidth", "" + game.barWidth);
            root.setAttribute("barHeight", "" + game.barHeight);
            root.setAttribute("barLocation", "" + game.barLocation);
            root.setAttribute("barOffsetX", "" + game.barOffsetX);
            root.setAttribute("barOffsetY", "" + game.barOffsetY);
            root.setAttribute("barOffsetXPhone", "" + game.barOffsetXPhone);
            root.setAttribute("barOffsetYPhone", "" + game.barOffsetYPhone);
            root.setAttribute("barScalePhone", "" + game.barScalePhone);
            root.setAttribute("barOffsetXTablet", "" + game.barOffsetXTablet);
            root.setAttribute("barOffsetYTablet", "" + game.barOffsetYTablet);
            root.setAttribute("barScaleTablet", "" + game.barScaleTablet);
            root.setAttribute("authorURL", "" + game.authorURL);
            root.setAttribute("lockURL", "" + game.lockURL);
            root.setAttribute("splashStyle", "" + game.splashStyle);
            root.setAttribute("appName", "" + game.appName);
            root.setAttribute("bundleID", "" + game.bundleID);
            root.setAttribute("bundleVersion", "" + game.bundleVersion);
            root.setAttribute("orientation", "" + game.orientation);
            root.setAttribute("defaultFramerate", "" + game.defaultFramerate);
            root.setAttribute("accelFramerate", "" + game.accelFramerate);  
            root.setAttribute("appType", "" + game.appType);
            root.setAttribute("deviceOS", "" + game.deviceOS);
            root.setAttribute("simulatorOS", "" + game.simulatorOS);
            
            root.setAttribute("showAds", "" + game.showAds);
            root.setAttribute("adsPosition", "" + game.adsPosition);
            root.setAttribute("thumbstickStyle", "" + game.thumbstickStyle);
            root.setAttribute("useGlossyIcon", "" + game.useGlossyIcon);
            root.setAttribute("autoRotate", "" + game.autoRotate);
            
            root.setAttribute("multitouch", "" + game.multitouch);
            root.setAttribute("products", "" + game.products);
            
            // An online ID of -1 leaves the onlineID attribute out entirely rather than writing
            // -1.
            if(game.getOnlineID()!=-1)
                root.setAttribute("onlineID", "" + game.getOnlineID());
              
            // Root is attached to the document before its sections are filled; the sections are
            // appended to root afterward.
            document.appendChild(root);
            
            //------------------------------------------------------------------------------
            //Folders
            
            Element folders = document.createElement("folders");
            
            // Each folder becomes a "group" element with one empty "r" child per child ID. A
            // folder with children 4 and 9 gets <r id="4"/><r id="9"/>.
            for(Folder folder : game.getFolders().getAllFolders())
            {
                Element e = document.createElement("group");
                e.setAttribute("id", "" + folder.getID());
                e.setAttribute("name", folder.getName());
                e.setAttribute("desc", folder.getDescription());
                e.setAttribute("type", folder.getType());
                
                for(Integer i : folder.getChildren())
                {
                    Element child = document.createElement("r");
                    child.setAttribute("id", "" + i);
                    e.appendChild(child);
                }
                
                //Write out the icons to png files in the game dir
                if(folder.getIcon() != null)
                {
                    // The icon goes to folder-<id>.png, for example folder-5.png. A failure is
                    // logged with the folder name, and the folder element is still written.
                    try
                    {
                        //Save Folder Icon
                        ImageIO.write((BufferedImage) folder.getIcon(), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/folder-" + folder.getID() + ".png"));
                    }
                    
                    catch(Exception ex)
                    {
                        Debug.error("Warning: Unable to write out Folder icon for: " + folder.getName());
                    }
                }
                
                folders.appendChild(e);
            }
            
            root.appendChild(folders);
            
            //------------------------------------------------------------------------------
            //Packs
            
            Element packs = document.createElement("packs");
            
            // writePack builds each element and also writes that pack's icon file as a side
            // effect, so pack icons are refreshed on every save.
            for(Pack p : game.getResourcePacks())
                packs.appendChild(writePack(p, document));
            
            root.appendChild(packs);
            
            //------------------------------------------------------------------------------
            //Groups
            
            Element groups = document.createElement("groups");
            Iterator groupIterator = game.getActorGroups().values().iterator();
            
            while(groupIterator.hasNext())
            {
                // Each value is cast to BaseGroup to reach getID, getName and getDescription.
                BaseGroup group = (BaseGroup) groupIterator.next();
                
                Element e = document.createElement("group");
                e.setAttribute("id", "" + group.getID());
                e.setAttribute("name", group.getName());
                e.setAttribute("desc", group.getDescription());
                
                // An element is built for every group, but only groups whose ID is greater than 3
                // are appended. Groups with IDs 0 through 3 never appear in the saved file.
                if(group.getID() > 3)
                {
                    groups.appendChild(e);
                }
            }
            
            root.appendChild(groups);
            
            //------------------------------------------------------------------------------
            //Collision Groups
            
            Element cgroups = document.createElement("cgroups");
            
            // Each collision pair is written as its two group IDs, g1 and g2. Which pairs are kept
            // is decided by the two checks below.
            for(CollisionGroup group : game.getCollisionGroups())
            {
                Element e = document.createElement("cgroup");
                e.setAttribute("g1", "" + group.g1);
                e.setAttribute("g2", "" + group.g2);
                
                //skip pairs that refer to a group that doesn't exist
                if(!game.getActorGroups().containsKey(group.g1) || !game.getActorGroups().containsKey(group.g2))
                {
                    continue;
                }
                
                //the built-in pairs players/tiles and actors/tiles are not written either
                else if((group.g1 == Game.PLAYER_GROUP_ID && group.g2 == Game.TILE_GROUP_ID) || (group.g1 == Game.ACTOR_GROUP_ID && group.g2 == Game.TILE_GROUP_ID))
                {
                }
                
                else
                {
                    // A pair is written only if both of its groups exist and it is not one of the
                    // two built-in pairs listed above. The built-in check matches only the exact
                    // g1/g2 order shown, so a pair stored as tile/player would still be written.
                    cgroups.appendChild(e);
                }
            }
            
            root.appendChild(cgroups);
            
            //------------------------------------------------------------------------------
            //Keys
            
            Element input = document.createElement("input");
            
            // Each control stores its raw Java key code as vk and the translated name as keyname.
            // A key that javaToFlashKey does not map gets an empty keyname.
            for(IControl control : game.getNewController().values())
            {
                Element e = document.createElement("key");
                e.setAttribute("name", control.getName());
                e.setAttribute("vk", "" + control.getKey());
                e.setAttribute("keyname", "" + javaToFlashKey(control.getKey()));
                e.setAttribute("id", "" + control.getID());
                
                input.appendChild(e);
            }
            
            root.appendChild(input);
            
            //------------------------------------------------------------------------------
            //Attribute Categories
            
            Element attCats = document.createElement("attcats");
            
            // Attribute categories are written as id/name pairs only; their contents are not part
            // of this section.
            for(AttributeCategory cat : game.getAttributeCategories().values())
            {
                Element e = document.createElement("cat");
                e.setAttribute("id", "" + cat.getID());
                e.setAttribute("name", "" + cat.getName());
                attCats.appendChild(e);
            }
            
            root.appendChild(attCats);
            
            //------------------------------------------------------------------------------
            //Kit Properties
            
            Element props = document.createElement("props");
            
            // Each map entry becomes one "p" element. The value is looked up again for every name,
            // and a null value becomes the text "null".
            for(String name : game.getKitProperties().keySet())
            {
                Element e = document.createElement("p");
                e.setAttribute("name", "" + name);
                e.setAttribute("value", "" + game.getKitProperties().get(name));
                props.appendChild(e);
            }
            
            root.appendChild(props);
            
            // GameAttributeWriter builds its own element from the game, and it lands between the
            // props and collisions sections.
            root.appendChild(GameAttributeWriter.write(document, game));
            
            //------------------------------------------------------------------------------
            //Collisions
            
            Element collisions = document.createElement("collisions");
            
             // Each entry in the shape list becomes one element whose tag is decided by the
             // shape's class: "circle" or "poly".
             for(Integer i : game.getShapeList().shapes.keySet())
            {
                ShapeDef shape = game.getShapeList().shapes.get(i).getShape();
                String type = "";
                
                if(shape instanceof CircleDef)
                {
                    type = "circle";
                }
                
                else if(shape instanceof PolygonDef)
                {
                    type = "poly";
                }
                
                // The shape-list key is written as id, and the name comes from the same entry.
                Element sNode = document.createElement(type);
                sNode.setAttribute("id", "" +i);
                sNode.setAttribute("name", game.getShapeList().shapes.get(i).getName());
                
                if(shape instanceof CircleDef)
                {
                    CircleDef c = (CircleDef) shape;
                    // A circle stores only its radius.
                    sNode.setAttribute("r", "" + c.radius);
                }
                
                else if(shape instanceof PolygonDef)
                {
                    PolygonDef p = (PolygonDef) shape;
                    // Polygon vertices are flattened into one attribute: each vertex is "x,y", and
                    // vertices are joined by "#" with none after the last. Vertices (a,b), (c,d),
                    // (e,f) give "a,b#c,d#e,f", and a polygon with no vertices gives an empty
                    // string.
                    String data = "";
                    Vec2[] pts = p.getVertexArray();
                    
                    for(int n = 0; n < pts.length; ++n)
                    {
                        data += (pts[n].x + "," + pts[n].y);
                        
                        if(n + 1 < pts.length)
                        {
                            data += "#";
                        }
                    }
                    
                    sNode.setAttribute("pts", data);
                }
                
                collisions.appendChild(sNode);
            }
            
            root.appendChild(collisions);
            
            //------------------------------------------------------------------------------
            //Atlases
            
            Element atlases = document.createElement("atlases");
			// Maps each atlas ID to the animation entries assigned to it. Every atlas gets an
			// empty list first, so the lookup in the members loop finds a list even for atlases
			// with no animations.
			HashMap<Integer, ArrayList<String>> animSupplement = new HashMap<Integer, ArrayList<String>>();
			
			for(Atlas a: game.getAtlases().values())
			{
				animSupplement.put(a.getAtlasID(), new ArrayList<String>());
			}                               
                                
			//Cache all the animations for spritesheets
			for(IActorType r: game.getAllActorTypes())
			{
				// Every animation of every actor type's sprite is visited. Each one is cast to
				// EditableAnimation to read which atlas it belongs to.
				for(Animation anim : r.getSprite().getAnimations())
				{  
					int animID = anim.getID();
					int animAtlasID = ((EditableAnimation)anim).getAtlasID();
					
					// A negative atlas ID means the animation is not assigned to any atlas and is
					// skipped.
					if(animAtlasID >= 0)
					{
						// Each entry is "spriteID-animID", so animation 3 of sprite 12 is recorded
						// as "12-3".
						String s = r.getSprite().getID() + "-" + animID;
						animSupplement.get(animAtlasID).add(s);
					}                   
				}           
				   
			}  
					
            for(Atlas a: game.getAtlases().values())
            {   
               Element e = document.createElement("atlas");
               e.setAttribute("id", "" + a.getAtlasID());
               e.setAttribute("name", a.getName());
               e.setAttribute("start", "" +  a.isLoadInitially());
               e.setAttribute("pvr", "" +  a.isPVR());
               e.setAttribute("resize", "" +  a.getResizeMethod());
               e.setAttribute("target", "" +  a.getTarget());
               e.setAttribute("dirty", "" +  a.isDirty()); 
               
               // members is a comma-separated list of the atlas's resource IDs followed by its
               // animation entries.
               String members = "";
               ArrayList<Resource> children = game.getResourcesForAtlas(a.getAtlasID());
                              
               for(Resource r: children)
               {
                   members += r.getID();
                   members += ",";
               }
               
               for(String additions: animSupplement.get(a.getAtlasID()))
               {
                     members += additions;
                     members += ",";
               }
                 
               // Every entry adds a trailing comma, and the last one is cut off only when at least
               // one entry exists. Resources 4 and 7 plus "12-3" build "4,7,12-3," and the cut
               // leaves "4,7,12-3"; an atlas with no members keeps "".
               if(children.size()+ animSupplement.get(a.getAtlasID()).size() > 0)
               {
                  members = members.substring(0, members.length() - 1);
               }
                                
               e.setAttribute("members", members);
               atlases.appendChild(e);
            }
            
            root.appendChild(atlases);   
            
            //------------------------------------------------------------------------------
            //Libraries        
			
			Element libraries = document.createElement("libraries");	
			
			// Each library becomes an element. As a side effect, its file is copied into the
			// game's libraries folder for its type.
			for (Library lib: game.getLibraries().values())
			{
				Element e = document.createElement("library");
				e.setAttribute("id", "" + lib.getID());
				e.setAttribute("name", lib.getName());
				e.setAttribute("fileName", lib.getFileName());
				e.setAttribute("type", lib.getType());
				e.setAttribute("imports", lib.getImportList());
				
				try{
					if(lib.getLibraryFile() != null)
					{
						// Flash and iOS libraries get their own subfolder, created with mkdirs if
						// absent. For any other type newLoc stays empty, so the target is the bare
						// file name.
						String newLoc = "";

						if(lib.getType().equals("Flash"))
						{
							newLoc = Locations.getGameLocation(G.getGame()) + "/libraries/flash/";
							File fLoc = new File(newLoc);
							fLoc.mkdirs();
						}

						else if(lib.getType().equals("iOS"))
						{
							newLoc = Locations.getGameLocation(G.getGame()) + "/libraries/ios/";
							File fLoc = new File(newLoc);
							fLoc.mkdirs();
						}
						// With no file name, nothing is copied and the library keeps its current
						// file.
						if(lib.getFileName() != null && lib.getFileName().length() > 0)
						{
							newLoc += lib.getFileName();
							File fLoc = new File(newLoc);

							// The copy happens only when the library file is not already at the
							// target path. setLibraryFile then points the model at the copy, so
							// the next save finds them equal and skips the copy.
							if(!lib.getLibraryFile().equals(fLoc))
							{
								Debug.log("copy " + lib.getLibraryFile() + " to " + newLoc);
								FileUtil.copy(lib.getLibraryFile(), fLoc);
								lib.setLibraryFile(fLoc);
							}
						}
					}
				} catch (Exception ex) {
					// A failed copy is logged, and the library element is still appended below.
					Debug.log("Failed to copy library over.");
				}

				libraries.appendChild(e); 
			}
			root.appendChild(libraries);	        
           
            // The save location is chosen by the flags: the iOS project directory when ios is set,
            // the HX project directory when only hx is set, and the game location otherwise. The
            // document is then saved there by XMLBuilder.finishDocument.
            String gameFile = "/game.xml";
            String loc = Locations.getGameLocation(game) + gameFile;
                                
            if(ios)
            {
                loc = Locations.getIOSProjectDir(game) + gameFile;
            }
                   
            else if(hx)
            {
                loc = Locations.getHXProjectDir(game) + gameFile;
            }

			//save it			
			XMLBuilder.finishDocument(document, loc);
               								
        }
		
		catch(Exception e)
		{
			// Reached when any step outside the per-image catches throws. The error is logged and
			// the method returns without saving game.xml.
			Debug.error(e);
        }
	}
     
    /**
     * Converts a Java key code into its equivalent key name in Flash.
     */
    
    public static String javaToFlashKey(int k)
    {
           // Works by a chain of equality checks in which the first match returns. Letters map to
           // their own capital letter, for example VK_Q gives "Q".
           if(k == KeyEvent.VK_A) return "A";
           if(k == KeyEvent.VK_B) return "B";
           if(k == KeyEvent.VK_C) return "C";
           if(k == KeyEvent.VK_D) return "D";
           if(k == KeyEvent.VK_E) return "E";
           if(k == KeyEvent.VK_F) return "F";
           if(k == KeyEvent.VK_G) return "G";
           if(k == KeyEvent.VK_H) return "H";
           if(k == KeyEvent.VK_I) return "I";
           if(k == KeyEvent.VK_J) return "J";
           if(k == KeyEvent.VK_K) return "K";
           if(k == KeyEvent.VK_L) return "L";
           if(k == KeyEvent.VK_M) return "M";
           if(k == KeyEvent.VK_N) return "N";
           if(k == KeyEvent.VK_O) return "O";
           if(k == KeyEvent.VK_P) return "P";
           if(k == KeyEvent.VK_Q) return "Q";
           if(k == KeyEvent.VK_R) return "R";
           if(k == KeyEvent.VK_S) return "S";
           if(k == KeyEvent.VK_T) return "T";
           if(k == KeyEvent.VK_U) return "U";
           if(k == KeyEvent.VK_V) return "V";
           if(k == KeyEvent.VK_W) return "W";
           if(k == KeyEvent.VK_X) return "X";
           if(k == KeyEvent.VK_Y) return "Y";
           if(k == KeyEvent.VK_Z) return "Z";
           
           // Top-row digits are spelled out, so VK_1 gives "ONE" and VK_0 gives "ZERO".
           if(k == KeyEvent.VK_1) return "ONE";
           if(k == KeyEvent.VK_2) return "TWO";
           if(k == KeyEvent.VK_3) return "THREE";
           if(k == KeyEvent.VK_4) return "FOUR";
           if(k == KeyEvent.VK_5) return "FIVE";
           if(k == KeyEvent.VK_6) return "SIX";
           if(k == KeyEvent.VK_7) return "SEVEN";
           if(k == KeyEvent.VK_8) return "EIGHT";
           if(k == KeyEvent.VK_9) return "NINE";
           if(k == KeyEvent.VK_0) return "ZERO";
           
           // Numpad digits get a NUMPAD prefix on the spelled-out digit, and the numpad operator
           // codes map to NUMPADMINUS, NUMPADPLUS, NUMPADPERIOD and NUMPADSLASH.
           if(k == KeyEvent.VK_NUMPAD0) return "NUMPADZERO";
           if(k == KeyEvent.VK_NUMPAD1) return "NUMPADONE";
           if(k == KeyEvent.VK_NUMPAD2) return "NUMPADTWO";
           if(k == KeyEvent.VK_NUMPAD3) return "NUMPADTHREE";
           if(k == KeyEvent.VK_NUMPAD4) return "NUMPADFOUR";
           if(k == KeyEvent.VK_NUMPAD5) return "NUMPADFIVE";
           if(k == KeyEvent.VK_NUMPAD6) return "NUMPADSIX";
           if(k == KeyEvent.VK_NUMPAD7) return "NUMPADSEVEN";
           if(k == KeyEvent.VK_NUMPAD8) return "NUMPADEIGHT";
           if(k == KeyEvent.VK_NUMPAD9) return "NUMPADNINE";
           if(k == KeyEvent.VK_SUBTRACT) return "NUMPADMINUS";
           if(k == KeyEvent.VK_ADD) return "NUMPADPLUS";
           if(k == KeyEvent.VK_DECIMAL) return "NUMPADPERIOD";
           if(k == KeyEvent.VK_DIVIDE) return "NUMPADSLASH";
           
           // Function keys F1 through F12 keep their own names; higher function keys are not
           // listed.
           if(k == KeyEvent.VK_F1) return "F1";
           if(k == KeyEvent.VK_F2) return "F2";
           if(k == KeyEvent.VK_F3) return "F3";
           if(k == KeyEvent.VK_F4) return "F4";
           if(k == KeyEvent.VK_F5) return "F5";
           if(k == KeyEvent.VK_F6) return "F6";
           if(k == KeyEvent.VK_F7) return "F7";
           if(k == KeyEvent.VK_F8) return "F8";
           if(k == KeyEvent.VK_F9) return "F9";
           if(k == KeyEvent.VK_F10) return "F10";
           if(k == KeyEvent.VK_F11) return "F11";
           if(k == KeyEvent.VK_F12) return "F12";

           if(k == KeyEvent.VK_ESCAPE) return "ESCAPE";
           if(k == KeyEvent.VK_MINUS) return "MINUS";
           if(k == KeyEvent.VK_PLUS) return "PLUS";
           if(k == KeyEvent.VK_DELETE) return "DELETE";
           if(k == KeyEvent.VK_BACK_SPACE) return "BACKSPACE";

           // VK_BRACELEFT and VK_BRACERIGHT are the codes mapped to LBRACKET and RBRACKET.
           if(k == KeyEvent.VK_BRACELEFT) return "LBRACKET";
           if(k == KeyEvent.VK_BRACERIGHT) return "RBRACKET";
           if(k == KeyEvent.VK_BACK_SLASH) return "BACKSLASH";
                
           if(k == KeyEvent.VK_CAPS_LOCK) return "CAPSLOCK";
           if(k == KeyEvent.VK_SEMICOLON) return "SEMICOLON";
           if(k == KeyEvent.VK_QUOTE) return "QUOTE";
           if(k == KeyEvent.VK_ENTER) return "ENTER";
           if(k == KeyEvent.VK_SHIFT) return "SHIFT";
           if(k == KeyEvent.VK_COMMA) return "COMMA";
           if(k == KeyEvent.VK_PERIOD) return "PERIOD";
           if(k == KeyEvent.VK_SLASH) return "SLASH";
           if(k == KeyEvent.VK_ALT) return "ALT";
           if(k == KeyEvent.VK_SPACE) return "SPACE";
           
           // The arrow keys are the last keys checked.
           if(k == KeyEvent.VK_UP) return "UP";
           if(k == KeyEvent.VK_DOWN) return "DOWN";
           if(k == KeyEvent.VK_LEFT) return "LEFT";
           if(k == KeyEvent.VK_RIGHT) return "RIGHT";
                
           // Any code not listed above, such as VK_TAB or VK_CONTROL, returns an empty string,
           // which write stores as an empty keyname.
           return "";
    }

	/**
	 * Creates the pack element.
	 */
	
	public static Element writePack(Pack p, Document document)
	{
		// Builds one pack element with its identity attributes and two comma-separated ID lists.
		// Writing the pack's icon file is a side effect.
		Element e = document.createElement("pack");                
        e.setAttribute("id", "" + p.getID());
        e.setAttribute("name", p.getName());
        e.setAttribute("desc", p.getDescription());
        e.setAttribute("oid", "" + p.getOnlineID());

        String rList = "";
        String sList = "";
        
        // counter tracks the position in the list, so no comma follows the last ID. The list [3,
        // 8, 9] gives "3,8,9", a single ID gives "3" and an empty list gives "".
        int counter = 0;
        
        for(int i : p.getResourceList())
        {
        	rList += i;
        	
        	// This stops after the last element appends its ID, so no trailing comma needs to be
        	// cut off afterward.
        	if(counter == p.getResourceList().size() - 1)
        	{
        		break;
        	}
        	
        	rList += ",";
        	counter++;
        }

        // counter is reset before the snippet list, which is joined by the same rule as the
        // resources.
        counter = 0;
                
        for(int i : p.getSnippetList())
        {
        	sList += i;

        	if(counter == p.getSnippetList().size() - 1)
        	{
        		break;
        	}

        	sList += ",";
        	counter++;
        }

        // Both lists are always set, even when empty, so a pack with no resources gets
        // resources="".
        e.setAttribute("resources", rList);
        e.setAttribute("snippets", sList);
                    
        //Write out the icons to png files in the game dir
        if(p.getIcon() != null)
        {
            // The icon goes to pack-<id>.png in the game directory, for example pack-2.png. A
            // failure is logged with the pack name and the element is still returned.
            try
            {
                //Save Pack Icon
                ImageIO.write(ImageUtil.getBufferedImage(p.getIcon()), "png", new FileOutputStream(Locations.getGameDirectory(G.getGame()) + "/pack-" + p.getID() + ".png"));
            }
                
            catch(Exception ex)
            {
                Debug.error("Warning: Unable to write out Pack icon for: " + p.getName());
                Debug.error(ex);
            }
        }
		
		// The returned element is not yet attached anywhere; write appends it to the packs
		// section.
		return e;
	}
}
