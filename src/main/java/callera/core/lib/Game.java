/*
 * Loads a Callera game project from game.xml, scenes/scenes.xml, snippets/list.xml and, for kits,
 * kit.xml, and keeps the result as one mutable model of the game. The static create method reads
 * the root attributes into locals with defaults. It hands each child section to a reader that
 * builds groups, collision pairs, input keys, shapes, attributes, packs, properties, folders,
 * atlases or libraries, then passes everything to the constructor. The constructor registers the
 * instance with G first, then adds default atlases, groups and collision pairs, builds the
 * collision lookup matrix and loads snippet categories and snippets. The resource list stays null
 * until load or loadNew runs, so every resource accessor needs one of them first, and unload
 * clears it again.
 */
package callera.core.lib;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.ActorType;
import callera.core.api.Vec2;
import callera.core.engine.actor.IActorType;
import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.input.IControl;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.shapes.ShapeResource;
import callera.core.engine.snippet.AttributeMap;
import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.engine.sound.ISoundClip;
import callera.core.engine.util.ResourceIDSorter;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IO;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.sprite.Animation;
import callera.core.physics.util.CollisionGroup;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTileset;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/**
 * The primary class that represents a game made in Callera.
 */
public final class Game
{
	/**
	 * Fixed IDs of the built-in groups. After reading game.xml the constructor always puts these
	 * five back under these IDs, so a stored group with one of these IDs is replaced.
	 * isDefaultGroup(IGroup) counts any ID up to ACTOR_GROUP_ID as built-in, negatives included.
	 */
	public static final int REGION_GROUP_ID = -2;
	public static final int PLAYER_GROUP_ID = 0;
	public static final int TILE_GROUP_ID = 1;
	public static final int TILE_NO_GROUP_ID = 2;
	public static final int ACTOR_GROUP_ID = 3;
	
	public static final String REGION_GROUP = "Regions";
	public static final String PLAYER_GROUP = "Players";
	public static final String TILE_GROUP = "Tiles";
	public static final String TILE_NO_GROUP = "Doodads";
	public static final String ACTOR_GROUP = "Actors";
	
	/**
	 * isWebProject and isMobileProject compare against these with equals, so a stored projectType
	 * that matches neither makes both return false.
	 */
	public static final String WEB_PROJECT = "web";
	public static final String MOBILE_PROJECT = "mobile";
	
	private String projectType = WEB_PROJECT;
	
	/**
	 * create passes the gameid attribute both here and to gameID, so the two start equal and only
	 * differ after setID or setGameID.
	 */
	private int ID;
	private String name;
	private String description;
	private String formatVersion;
	private Image logo;
	
	private int gameID = -1;
	private int onlineID = -1;
		
	private boolean isKit = false;
	
	/**
	 * Filled by loadCategories; key -1 always holds the scene-specific entry, which getCategories
	 * leaves out.
	 */
	private HashMap<Integer, SnippetCategory> snippetCategories;
	private HashMap<Integer, AttributeCategory> attributeCategories;
	
	/**
	 * Keyed by control id as assigned in readInputMap, including the generated ids for keys that
	 * have none.
	 */
	private HashMap<Integer, IControl> newInputMap;
	private AttributeMap attributeMap;
	
	/**
	 * May hold both orders of a pair and repeats of the built-in pairs; containsGroup treats (a,
	 * b) and (b, a) as the same.
	 */
	private ArrayList<CollisionGroup> cgroups;
	private HashMap<Integer, IGroup> groups;
	
	/**
	 * Null until load or loadNew assigns it, and null again after unload; getResource,
	 * addResource, getResourcesOfType and the other resource lookups use it without a null check.
	 */
	private ResourceList masterPack;
	private HashMap<Integer, Pack> resourcePacks;
	private HashMap<Integer, BaseSnippet> snippets;
	private HashMap<Integer, SceneModel> scenes;
	
	private HashMap<Integer, Library> libraries;
	
	//For kits, the physics properties read from kit.xml; otherwise the game's properties.
	private HashMap<String, Object> gameKitProps;
	/**
	 * Null when game.xml has no collisions section, because create only builds it when that
	 * section is present.
	 */
	private ShapeResource shapeList;
	private FolderMap folders;
	
	/**
	 * Read from the width and height attributes; the actual size comes from awidth and aheight and
	 * falls back to these same values when those are missing.
	 */
	private int width, height;
	private int actualWidth, actualHeight;
	private double scale;
	/**
	 * Starts at 0 and changes only through incrementVersion; create does not read it from
	 * game.xml.
	 */
	private int version;
	private String author;
	
	private int engineID;
	/**
	 * Scene ID taken from the default attribute; 0 when that attribute is missing or not a number.
	 */
	private int defaultScene = 0;
	
	//Represents collision groups
	//We keep an array for fast access
	private boolean [][] col;
	
	///////////////////////////
	//Export properties
	///////////////////////////
	
	public Image backgroundImage;
	
	//Background color (sRGB hex)
	public Color backgroundColor 	 	= new Color(0x121212);
	
	//Foreground color (sRGB hex)
	public Color barColor 				= new Color(0x888888);
	
	//Bar background color (sRGB hex)
	public Color barBackgroundColor		= new Color(0x444444);
	
	//Border color (sRGB hex)
	public Color borderColor 			= new Color(0x444444);
	
	//Thickness, in pixels
	public int borderThickness			= 2;
	
	//In pixels
	public int barWidth 				= 120;
	
	//In pixels
	public int barHeight				= 8;
	
	//0 = center
	//1 = top-left
	//2 = top-right
	//3 = bottom-left
	//4 = bottom-right
	public int barLocation				= 0;
	
	//Values are offsets from location. Positive and negative values are allowed.
	public int barOffsetX;
	public int barOffsetY;
	/**
	 * For a loaded game these offsets default to 0, the phone scale to 1.0 and the tablet scale to
	 * 2.0, and all six are read from game.xml only when every earlier attribute in create's colour
	 * block parsed.
	 */
	public int barOffsetXPhone;
	public int barOffsetYPhone;
	public float barScalePhone;
	public int barOffsetXTablet;
	public int barOffsetYTablet;
	public float barScaleTablet;
	
	//By default, no HTML links.
	public String lockURL				= "";
	public String authorURL				= "";
		
	//0: NONE
	//1: PROGRESSIVE
	//2: START
	//3: END
	public int splashStyle	 			= 0;
		
	/**
	 * Shared by the field initializers and by create as the value kept when game.xml lacks
	 * bundleID or bundleVersion.
	 */
	public static final String DEFAULT_BUNDLE 	= "com.yourcompany.gamename";
	public static final String DEFAULT_VERSION 	= "1.0";
	
// iOS app information - could move into a separate class
	
	public String bundleID		= DEFAULT_BUNDLE;
	public String bundleVersion = DEFAULT_VERSION;
	public String appName		= "My Game";
	
	//Minimum-supported orientation
	//0 = Any Orientation
	//1 = Portrait Up and Down
	//2 = Portrait Up
	//3 = Landscape Left and Right
	//4 = Landscape Left
	//5 = Landscape Right
	public int orientation		= 0;

	//In number of frames
	public int defaultFramerate = 60;
	
	//In number of frames
	public int accelFramerate	= 0;
	
	/**
	 * Expected to be one of IPHONE_ONLY, IPAD_ONLY or UNIVERSAL; parseIntOr in create keeps 0 when
	 * the attribute is missing or not a number.
	 */
	public int appType			= 0;
	public static final int IPHONE_ONLY = 0;
	public static final int IPAD_ONLY = 1;
	public static final int UNIVERSAL = 2;
	
	//Deploying device requires OS at least this version
	public String deviceOS		= "4.3";
	public String simulatorOS	= "4.3";
	
	/**
	 * Read with Boolean.parseBoolean, so only "true" in any case turns ads on.
	 */
	public boolean showAds				= false;
	
	//0: Top
	//1: Bottom
	public int adsPosition 				= 0; 
	
// Touch screen controls
	
	//0: Thin
	//1: Thick
	public int thumbstickStyle			= 0;
	
	//Set at runtime as needed
	public Image innerThumbstick;
	
	//Set at runtime as needed
	public Image outerThumbstick;
	
	//Format:
	//- <signature>#<price>#<name>#<id>.<id>#<name>#<appstore id>.<android id>
	//- signature: amazon-specific
	//- price: marketplace only
	//- id.id: app store and google play ID only, if different - google play only
	//Examples of the above
	//n/a#0.99#Sample Pack#samplestudio.sample
	//0123456789abcdef#n/a#Sample Pack#samplestudio
	public String products = "";

// Export icons
	
	public Image icon;
	public Image splash;
	public Image splashIpad;
	
	public boolean useGlossyIcon		= true;
	
	public boolean autoRotate			= false;
	public boolean multitouch			= false;
	
	//Atlases by ID; a default assignment is created when none are stored.
	public HashMap<Integer, Atlas> atlases;

	/**
	 * create fills these and the cws and air fields with getAttribute, which under DOM gives an
	 * empty string for a missing attribute, so a loaded game holds empty strings here rather than
	 * null.
	 */
	public String mochiID;
	public String cpmID;
	public String ngID;
	public String ngKey;
	
	public String swfLoc;
	public int swfX;
	public int swfY;
	public int swfWidth;
	public int swfHeight;

	/**
	 * Read together with swfLoc and the four swf numbers in one try block of create, so a missing
	 * preloaderstyle leaves the style and all four numbers at 0.
	 */
	public int preloaderStyle;
	
	public String cwsName;
	public String cwsDesc;
	
	public String cwsVersion;
	
	public String cwsIcon16;
	public String cwsIcon128;
	
	public String airCert;
	public String airPass;
	
	/**
	 * Returns null when game.xml cannot be read or the scene list fails, and otherwise a fully
	 * loaded Game. Optional attributes sit in try blocks with empty catches: inside one block the
	 * first missing or bad number stops that block and leaves its later locals at their defaults.
	 * width, height, gameid and engine are parsed outside any try and throw NumberFormatException
	 * out of this method when missing.
	 */
	public static Game create(String gameLocation)
	{					
		// A game.xml that fails validation is overwritten with game.xml.bak before it is read.
		// When the copy throws, the error is logged and loading goes on, and a null root below
		// then ends the load.
		if (!IO.isValidXML(gameLocation + "/" + "game.xml"))
		{
			Debug.log("Game.xml is corrupt. Restoring from backup if available...");
			
			try
			{
				FileUtil.copy(gameLocation + "/game.xml.bak", gameLocation + "/game.xml");
			}
			
			catch(Exception e)
			{
				Debug.error("Could not restore from backup of game.xml");
				Debug.error(e);
			}
		}
		
		Element root = IO.readXML("game.xml");
		
		// The dialog only informs the user; callers must handle the null return.
		if(root == null)
		{
			new MessageDialog("Error", "Could not load " + gameLocation + "/game.xml", "ZIP the game up and post it to the Callera forums.");	
			return null;
		}
		
		// Defaults for a loaded game. They match the field initializers except useGlossyIcon,
		// which starts false here, and multitouch, which starts true here.
		String bundleID 			= 		DEFAULT_BUNDLE;
		String bundleVersion 		= 		DEFAULT_VERSION;
		String appName 				= 		"My Game";
		int orientation				=		0;
		
		int defaultFramerate		=		60;
		int accelFramerate			=		0;
		
		//iPhone only, iPad only, or universal?
		int appType					=		0;
		
		String deviceOS				= 		"4.3";
		String simulatorOS			=		"4.3";
		
		boolean showAds				=		false;
		int adsPosition				= 		0; 
		boolean useGlossyIcon		=		false;
		
		boolean autoRotate			=		false;
		boolean multitouch			=		true;
		
		int borderThickness			= 		2;
		
		int barWidth				= 		120;
		int barHeight				= 		8;
		int barLocation				= 		0;
		int barOffsetX 				=		0;
		int barOffsetY 				=		0;
		
		int barOffsetXPhone 				=		0;
		int barOffsetYPhone 				=		0;
		float barScalePhone 				=		1.0f;
		
		int barOffsetXTablet 				=		0;
		int barOffsetYTablet 				=		0;
		float barScaleTablet 				=		2.0f;
		
		Color backgroundColor 		= 		new Color(0x121212);
		Color barColor 				= 		new Color(0x888888);
		Color barBackgroundColor 	= 		new Color(0x444444);
		Color borderColor 			= 		new Color(0x444444);
		Image backgroundImage 		= 		null;
		
		String authorURL			=		"";
		String lockURL				=		"";
		
		int splashStyle				=		0;
		
		int thumbstickStyle			=		0;
		String products				=		"";		
		
		//If we read any of these properties and they don't exist, skip them
		try
		{
			// A missing attribute or a non-numeric number keeps its own default without stopping
			// the rest.
			orientation				=		parseIntOr(root.getAttribute("orientation"), orientation);
			defaultFramerate		=		parseIntOr(root.getAttribute("defaultFramerate"), defaultFramerate);
			
			accelFramerate			=		parseIntOr(root.getAttribute("accelFramerate"), accelFramerate);
			
			appType					=		parseIntOr(root.getAttribute("appType"), appType);
			
			bundleID				= 		attrOr(root, "bundleID", bundleID);
			appName 				= 		attrOr(root, "appName", appName);
			deviceOS				= 		attrOr(root, "deviceOS", deviceOS);
			
			// Boolean.parseBoolean accepts "true" in any case and gives false for anything else,
			// so an attribute such as "yes" turns the flag off rather than keeping the default.
			showAds					=		Boolean.parseBoolean(attrOr(root, "showAds", "" + showAds));
			
			simulatorOS				=		attrOr(root, "simulatorOS", simulatorOS);
			
			thumbstickStyle			=		parseIntOr(root.getAttribute("thumbstickStyle"), thumbstickStyle);
			
			useGlossyIcon			=		Boolean.parseBoolean(attrOr(root, "useGlossyIcon", "" + useGlossyIcon));
			adsPosition				= 		parseIntOr(root.getAttribute("adsPosition"), adsPosition);
			
			bundleVersion			=		attrOr(root, "bundleVersion", bundleVersion);
			autoRotate				=		Boolean.parseBoolean(attrOr(root, "autoRotate", "" + autoRotate));
			
			products				= 		attrOr(root, "products", products);
			
			multitouch				= 		Boolean.parseBoolean(attrOr(root, "multitouch", "" + multitouch));
		}
		
		catch(Exception e)
		{
		}
		
		// Unlike the block above, these call Integer.parseInt directly. A missing backgroundColor
		// therefore leaves every value in this block at its default, including the preloader image
		// and the phone and tablet settings.
		try
		{
			int c = 			0;
			
			c =					Integer.parseInt(root.getAttribute("backgroundColor"));
			// Color(int, boolean) takes alpha from the top byte only when the flag is true. A
			// stored 0 therefore becomes fully transparent black, while any other value is read as
			// opaque RGB with its top byte ignored.
			backgroundColor = 	new Color(c, c == 0); //alpha override
			
			c =					Integer.parseInt(root.getAttribute("barColor"));
			barColor =			new Color(c, c == 0);
			
			c =					Integer.parseInt(root.getAttribute("barBackgroundColor"));
			barBackgroundColor =new Color(c, c == 0);
			
			c =					Integer.parseInt(root.getAttribute("borderColor"));
			borderColor =		new Color(c, c == 0);
			
			borderThickness	=	Integer.parseInt(root.getAttribute("borderThickness"));
			
			barWidth =			Integer.parseInt(root.getAttribute("barWidth"));
			barHeight =			Integer.parseInt(root.getAttribute("barHeight"));
			barLocation =		Integer.parseInt(root.getAttribute("barLocation"));	
			
			barOffsetX =		Integer.parseInt(root.getAttribute("barOffsetX"));
			barOffsetY =		Integer.parseInt(root.getAttribute("barOffsetY"));
	
			authorURL =			root.getAttribute("authorURL");
			lockURL =			root.getAttribute("lockURL");
			
			splashStyle =		Integer.parseInt(root.getAttribute("splashStyle"));
			
			// ImageIcon waits for the image to load; a missing or unreadable preloader.png yields
			// an image whose width is -1, which the check below replaces.
			backgroundImage =	new ImageIcon(Toolkit.getDefaultToolkit().createImage(G.getCurrentGameURL() + "/preloader.png")).getImage();
			
			barOffsetXPhone	 = 		Integer.parseInt(root.getAttribute("barOffsetXPhone"));
			barOffsetYPhone	 = 		Integer.parseInt(root.getAttribute("barOffsetYPhone"));
			barScalePhone 	 =		Float.parseFloat(root.getAttribute("barScalePhone"));
			
			barOffsetXTablet = 		Integer.parseInt(root.getAttribute("barOffsetXTablet"));
			barOffsetYTablet = 		Integer.parseInt(root.getAttribute("barOffsetYTablet"));
			barScaleTablet 	 = 		Float.parseFloat(root.getAttribute("barScaleTablet"));
		}
		
		catch(Exception e)
		{
		}
		
		// Also covers the case where the block above stopped before the image line and left the
		// image null.
		if(backgroundImage == null || (backgroundImage != null && backgroundImage.getWidth(null) == -1))
		{
			//Fall back to a blank 1x1 image when the preloader image is missing
			backgroundImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

		}
		
		// Required: a missing width or height attribute is an empty string, which makes parseInt
		// throw out of create.
		int w = Integer.parseInt(root.getAttribute("width"));
		int h = Integer.parseInt(root.getAttribute("height"));
		int w2 = w;
		int h2 = h;
		double scale = 1.0;
		boolean isKit = false;
		boolean isGuide = false;
		
		// All five are optional but share one try block. A missing awidth therefore also skips
		// scale, kit and guide, leaving the actual size equal to width and height, scale at 1.0
		// and kit false.
		try
		{
			w2 = Integer.parseInt(root.getAttribute("awidth"));
			h2 = Integer.parseInt(root.getAttribute("aheight"));
			scale = Double.parseDouble(root.getAttribute("scale"));
			isKit = Boolean.parseBoolean(root.getAttribute("kit"));
			isGuide = Boolean.parseBoolean(root.getAttribute("guide"));
		}
		
		catch(Exception e)
		{
		}
		
		String projectType = WEB_PROJECT;
		
		try
		{
			// A file without projectType keeps the web default.
			projectType = attrOr(root, "projectType", projectType);
		}
		
		catch(Exception e)
		{
		}
		
		// dataFormat and formatVersion both come from the same format attribute.
		String dataFormat =		root.getAttribute("format");		
		String name = 			root.getAttribute("name");
		String description =	root.getAttribute("desc");
		String formatVersion = 	root.getAttribute("format");		
		String author = 		root.getAttribute("author");
		// Required like engine below; onlineID, by contrast, falls back to -1 when missing.
		int gameID = 			Integer.parseInt(root.getAttribute("gameid"));
		int onlineID = 			-1;
		
		try
		{
			onlineID = 			Integer.parseInt(root.getAttribute("onlineID"));
		}
		
		catch(Exception e)
		{
		}
		
		String checksum = 		root.getAttribute("checksum");
		int engineID = 			Integer.parseInt(root.getAttribute("engine"));
		int defaultScene = 		0;
		
		try
		{
			// A missing or non-numeric default attribute keeps scene 0.
			defaultScene = 		Integer.parseInt(root.getAttribute("default"));
		}
		
		catch(Exception e)
		{
		}
		
		String mochiID = "";
		
		try
		{
			mochiID = 		root.getAttribute("mochi");
		}
		
		catch(Exception e)
		{
		}
		
		String cpmID = "";
		
		try
		{
			cpmID = 		root.getAttribute("cpmID");
		}
		
		catch(Exception e)
		{
		}
		
		String ngID = "";
		
		try
		{
			ngID = 		root.getAttribute("ngID");
		}
		
		catch(Exception e)
		{
		}
		
		String ngKey = "";
		
		try
		{
			ngKey = 		root.getAttribute("ngKey");
		}
		
		catch(Exception e)
		{
		}
		
		int preloaderStyle = 0;
		String swfLoc = "";
		
		int swfX = 0;
		int swfY = 0;
		int swfWidth = 0;
		int swfHeight = 0;
		// swfloc is read first, so a missing preloaderstyle still keeps swfLoc but leaves the
		// style and all four swf numbers at 0.
		try
		{
			swfLoc =		root.getAttribute("swfloc");
			preloaderStyle =		Integer.parseInt(root.getAttribute("preloaderstyle"));
			swfX =		Integer.parseInt(root.getAttribute("swfX"));
			swfY =		Integer.parseInt(root.getAttribute("swfY"));
			swfWidth =		Integer.parseInt(root.getAttribute("swfWidth"));
			swfHeight =		Integer.parseInt(root.getAttribute("swfHeight"));
		}
		
		catch(Exception e)
		{
		}
		
			String cwsName = "";
			String cwsDesc = "";
			String cwsVersion = "";
			
			String cwsIcon16 = "";
			String cwsIcon128 = "";
			
			String airCert = "";
			String airPass	= "";
			
			// getAttribute does not throw for a missing attribute, so each of these simply becomes
			// an empty string.
			try
			{
				cwsName	= root.getAttribute("cws-name");
				cwsDesc	= root.getAttribute("cws-desc");
				
				cwsVersion	= root.getAttribute("cws-version");
				
				cwsIcon16	= root.getAttribute("cws-icon16");
				cwsIcon128	= root.getAttribute("cws-icon128");
				
				airCert = root.getAttribute("airCert");
				airPass = root.getAttribute("airPass");
			}
			
			catch(Exception e)
			{
			}
		
		// groups and cgroups stay null unless their sections exist. The constructor adds defaults
		// to both without a null check, so game.xml must contain both sections.
		HashMap<Integer, IGroup> groups = null;
		ArrayList<CollisionGroup> cgroups = null;
		ShapeResource shapeList = null;
		HashMap<Integer, IControl> controller = new HashMap<Integer, IControl>();
		AttributeMap attMap = new AttributeMap();
		HashMap<Integer, AttributeCategory> attCats = new HashMap<Integer, AttributeCategory>();
		HashMap<Integer, Pack> resourcePacks = new HashMap<Integer, Pack>();
		HashMap<String, Object> properties = new HashMap<String, Object>();
		FolderMap folders = new FolderMap();
		HashMap<Integer, Atlas> atlases = new HashMap<Integer, Atlas>();
		HashMap<Integer, Library> libraries = new HashMap<Integer, Library>();
		
		// Unknown tags are skipped. A repeated groups, cgroups, collisions, attributes, packs,
		// props or libraries section replaces the earlier result, while repeated input, attcats,
		// folders and atlases sections add into the same map.
		NodeList itemList = root.getChildNodes();
		
		for (int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("groups"))
				{
					groups = readGroups(e);
				}
				
				else if(e.getTagName().equals("cgroups"))
				{
					cgroups = readCGroups(e);		
				}
				
				else if (e.getTagName().equals("input"))
				{
					readInputMap(e, controller);
				}
				
				else if (e.getTagName().equals("collisions"))
				{
					shapeList = readShapes(e);		
				}
				
				else if(e.getTagName().equals("attributes"))
				{
					attMap = new AttributeMap(e);
				}
				
				else if(e.getTagName().equals("attcats"))
				{
					readAttributeCategories(e, attCats);
				}
				
				else if(e.getTagName().equals("packs"))
				{
					resourcePacks = readPacks(e);
				}
				
				else if(e.getTagName().equals("props"))
				{
					properties = readProperties(e);
				}
				
				else if(e.getTagName().equals("folders"))
				{
					readFolders(e, folders, gameLocation);
				}
				
				else if(e.getTagName().equals("atlases"))
				{
					readAtlases(e, atlases);
				}
				
				else if(e.getTagName().equals("libraries"))
				{
					libraries = readLibraries(e);
				}
			}
		}
		
		// Read after game.xml because the constructor takes the finished scene map; a null map
		// here means the scene file could not be read.
		HashMap<Integer, SceneModel> scenes = readSceneList();
		
		//This will happen if the data folder exists and there is a game.xml, but it is complete junk.
		if(scenes == null)
		{
			return null;
		}
		
		// gameID is passed both as ID and as gameID, and load is true, so the constructor also
		// loads snippet categories and snippets from gameLocation.
		return new Game(gameLocation, gameID, name, description, formatVersion, w, h, w2, h2, scale, 
				dataFormat, isKit, author, engineID, defaultScene, gameID, onlineID, checksum, true, scenes, groups, 
				cgroups, controller, attMap, attCats, shapeList, resourcePacks, properties, folders, libraries, 
				backgroundColor, barColor, barBackgroundColor, borderColor, borderThickness, barWidth, barHeight, barLocation, barOffsetX, barOffsetY, 
				barOffsetXPhone, barOffsetYPhone, barScalePhone,
				barOffsetXTablet, barOffsetYTablet, barScaleTablet,
				authorURL, lockURL, splashStyle, 
				backgroundImage, appName, bundleID, bundleVersion, orientation, defaultFramerate, accelFramerate, appType, 
				deviceOS, simulatorOS, showAds, adsPosition, thumbstickStyle, useGlossyIcon, atlases, autoRotate, multitouch, products, projectType,
				mochiID, ngID, ngKey, cpmID, preloaderStyle, swfLoc, swfX, swfY,swfWidth,swfHeight, cwsName, cwsDesc, cwsVersion, cwsIcon16, cwsIcon128, airCert, airPass);
	}

	/**
	 * Returns the parsed value, or the fallback for any string parseInt rejects: "12" gives 12 and
	 * "-5" gives -5, while "" from a missing attribute and "abc" both give the fallback.
	 */
	private static int parseIntOr(String value, int fallback)
	{
		try
		{
			return Integer.parseInt(value);
		}
		
		catch(NumberFormatException e)
		{
			return fallback;
		}
	}
	
	/**
	 * Tells an absent attribute from an empty one: an absent bundleID returns the fallback, while
	 * bundleID="" returns an empty string.
	 */
	private static String attrOr(Element root, String name, String fallback)
	{
		return root.hasAttribute(name) ? root.getAttribute(name) : fallback;
	}
	
	/**
	 * Every element child becomes a folder whatever its tag name; each is built by
	 * Folder.createNewFolder with the game location and added in document order.
	 */
	private static void readFolders(Element e, FolderMap map, String gameLocation) 
	{
		NodeList itemList = e.getChildNodes();
		
		for (int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element child = (Element) itemList.item(i);	
				
				Folder folder = Folder.createNewFolder(child, gameLocation);
				map.addFolder(folder);
			}
		}
	}
	
	/**
	 * Builds the shape table keyed by each child's id attribute; the child's tag is the shape
	 * type, and only polygon children are put into the table.
	 */
	private static ShapeResource readShapes(Element e)
	{
		ShapeResource shape = new ShapeResource();
		NodeList itemList = e.getChildNodes();
		
		for (int i = 0; i < itemList.getLength(); i++)
		{
			if (itemList.item(i) instanceof Element)
			{
				Element mask = (Element) itemList.item(i);
				
				int maskID = Integer.parseInt(mask.getAttribute("id"));
				String eName = mask.getAttribute("name");
				String shapeType = mask.getTagName();
				
				if (shapeType.equals(ShapeFactory.CIRCLE))
				{
					
				}
				
				else if (shapeType.equals(ShapeFactory.POLYGON))
				{
					// Points are separated by # and coordinates by a comma, so "0,0#32,0#32,32"
					// yields the vertices (0,0), (32,0) and (32,32) in that order. A point without
					// a comma makes pt[1] throw out of the reader.
					String[] pts = mask.getAttribute("pts").split("#");
					PolygonDef poly = new PolygonDef();
					
					for (int j = 0; j < pts.length; j++)
					{
						String[] pt = pts[j].split(",");
						float px = Float.parseFloat(pt[0]);
						float py = Float.parseFloat(pt[1]);
						
						poly.addVertex(new Vec2(px, py));
					}
					
					shape.shapes.put(maskID, new ShapeEntry(maskID, eName, poly));
				}
			}
		}
		
		return shape;
	}
	
	/**
	 * Fills the given map with one IControl per key element, keyed by id. vk is required for each
	 * key, and elements with other tags are ignored.
	 */
	private static void readInputMap(Element root, HashMap<Integer, IControl> controller)
	{
		NodeList itemList = root.getChildNodes();
		
		//Keys without an id get consecutive ids starting at 0
		int id0 = 0;
		
		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("key"))
				{
					int vk = Integer.parseInt(e.getAttribute("vk"));
					String name = e.getAttribute("name");
					
					int id;
					try
					{
						// A key without a usable id takes the next value of a counter that starts
						// at 0 and counts only such keys, so ids 5, missing, missing become 5, 0,
						// 1. A generated id equal to an explicit one replaces the earlier entry.
						id = Integer.parseInt(e.getAttribute("id"));
					}
					
					catch(Exception ex)
					{
						id = id0;
						++id0;
					}
					
					controller.put(id, new IControl(name, vk, id));
				}
			}
		}
	}
	
	/**
	 * Collects each p element's name and value as strings; a repeated name keeps the last value.
	 */
	private static HashMap<String, Object> readProperties(Element root)
	{
		HashMap<String, Object> props = new HashMap<String, Object>();
		NodeList itemList = root.getChildNodes();
		
		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("p"))
				{
					String name = e.getAttribute("name");
					String value = e.getAttribute("value");
					
					props.put(name, value);
				}
			}
		}
		
		return props;	
	}
	
	/**
	 * Reads group elements into a map keyed by id; the constructor later adds the built-in groups
	 * on top and replaces any with the same IDs.
	 */
	private static HashMap<Integer, IGroup> readGroups(Element root)
	{
		HashMap<Integer, IGroup> groups = new HashMap<Integer, IGroup>();
		NodeList itemList = root.getChildNodes();
		
		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("group"))
				{
					int id = Integer.parseInt(e.getAttribute("id"));
					String name = e.getAttribute("name");
					String desc = e.getAttribute("desc");
					
					groups.put(id, new IGroup(id, name, desc));
				}
			}
		}
		
		return groups;	
	}
	
	private static ArrayList<CollisionGroup> readCGroups(Element root)
	{
		ArrayList<CollisionGroup> groups = new ArrayList<CollisionGroup>();
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("cgroup"))
				{
					int g1 = Integer.parseInt(e.getAttribute("g1"));
					int g2 = Integer.parseInt(e.getAttribute("g2"));
					
					// Pairs read from game.xml get false as the third argument, while the two
					// built-in pairs added in the constructor get true;
					// isDefaultGroup(CollisionGroup) goes by the IDs, not this flag.
					groups.add(new CollisionGroup(g1, g2, false));
				}
			}
		}
		
		return groups;
	}
		
	private static void readAttributeCategories(Element root, HashMap<Integer, AttributeCategory> map)
	{
		NodeList itemList = root.getChildNodes();
		
		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("cat"))
				{
					int ID = Integer.parseInt(e.getAttribute("id"));
					String name = e.getAttribute("name");
					
					map.put(ID, new AttributeCategory(ID, name));
				}
			}
		}
	}
	
	/**
	 * Packs are keyed by their own ID, so two pack elements with the same id keep only the later
	 * one.
	 */
	private static HashMap<Integer, Pack> readPacks(Element root)
	{
		HashMap<Integer, Pack> packs = new HashMap<Integer, Pack>();
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("pack"))
				{
					Pack p = readPack(e);
					packs.put(p.getID(), p);
				}
			}
		}
		
		return packs;
	}
	
	/**
	 * id is required; resources and snippets are ID arrays read through AbstractReader, and oid
	 * defaults to -1 when missing or not a number.
	 */
	public static Pack readPack(Element e)
	{
		int id = Integer.parseInt(e.getAttribute("id"));
		String name = e.getAttribute("name");
		String description = e.getAttribute("desc");
		
		int [] IDS = AbstractReader.readIntArray(e, "resources");
		int [] SIDS = AbstractReader.readIntArray(e, "snippets");	
		
		int onlineID = -1;
		
		try
		{
			onlineID = Integer.parseInt(e.getAttribute("oid"));
		}
		
		catch(Exception ex)
		{
		}
		
		return new Pack(name, description, id, IDS, SIDS, onlineID);
	}
	
	/**
	 * Adds into the given map and returns that same map; create ignores the return value.
	 */
	private static HashMap<Integer, Atlas> readAtlases(Element root, HashMap<Integer, Atlas> atlases)
	{
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("atlas"))
				{
					String name = e.getAttribute("name");
					int atlasID = Integer.parseInt(e.getAttribute("id"));		
					boolean start = Boolean.parseBoolean(e.getAttribute("start"));
					boolean pvr = Boolean.parseBoolean(e.getAttribute("pvr"));
					boolean dirty = Boolean.parseBoolean(e.getAttribute("dirty"));
					
					// A missing dirty attribute means dirty, while a present one that is not
					// "true" means not dirty; resize and target keep 0 when missing or not
					// numeric.
					if(!e.hasAttribute("dirty"))
					{
						dirty = true;
					}
					
					int resize = 0;
					int target = 0;

					try
					{
						resize = Integer.parseInt(e.getAttribute("resize"));
					}
					
					catch(Exception ex)
					{
					}
					
					try
					{
						target = Integer.parseInt(e.getAttribute("target"));
					}
					
					catch(Exception ex)
					{
					}
					
					atlases.put(atlasID, new Atlas(atlasID, name, start, pvr, resize, target, dirty));
				}
			}
		}
		
		return atlases;
	}

	/**
	 * Builds scene models keyed by id from scenes/scenes.xml, each holding only id, name,
	 * description and format; getResourcesForBehavior loads a scene's header later when its
	 * snippets are needed.
	 */
	private static HashMap<Integer, SceneModel> readSceneList()
	{
		HashMap<Integer, SceneModel> scenes = new HashMap<Integer, SceneModel>();
		
		try
		{
			// When no root element comes back, getChildNodes throws NullPointerException. The
			// catch turns that into a null result, which makes create return null.
			Element root = IO.readXML("scenes/scenes.xml");
			NodeList itemList = root.getChildNodes();
			
			for(int i = 0; i < itemList.getLength(); i++) 
			{
				if (itemList.item(i) instanceof Element) 
				{
					Element e = (Element) itemList.item(i);
					
					int sceneID = 		Integer.parseInt(e.getAttribute("id"));
					String name = 		e.getAttribute("name");
					String format = 	e.getAttribute("format");
					
					String desc = "";
					
					try
					{
						desc = e.getAttribute("desc");
					}
					
					catch(Exception ex)
					{
					}
					
					scenes.put(sceneID, new SceneModel(sceneID, name, desc, format));
				}
			}
			
			return scenes;
		}
		
		catch(NullPointerException ex)
		{
			return null;
		}
	}
	
	/**
	 * id defaults to -1 when missing, so several libraries without an id share key -1 and only the
	 * last is kept; the third constructor argument is always null here.
	 */
	public static HashMap<Integer, Library> readLibraries(Element root)
	{
		HashMap<Integer, Library> libraries = new HashMap<Integer, Library>();
		NodeList itemList = root.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++) 
		{
			if (itemList.item(i) instanceof Element) 
			{
				Element e = (Element) itemList.item(i);
				
				if(e.getTagName().equals("library"))
				{
					int id = -1;
					
					try
					{
						id = Integer.parseInt(e.getAttribute("id"));
					}
					
					catch(Exception ex)
					{
						
					}
					
					String name = e.getAttribute("name");
					String fileName = e.getAttribute("fileName");
					String type = e.getAttribute("type");
					String imports = e.getAttribute("imports");
					
					libraries.put(id, new Library(id, name, null, fileName, type, imports));
				}
			}
		}
		
		return libraries;
	}
	
	/**
	 * Order matters here. Fields are set first, then defaults are added in place to the passed
	 * groups, cgroups and attribute categories. The collision matrix is built from the final
	 * groups, and only then are categories and snippets loaded, because loading a snippet looks up
	 * its category and folders.
	 */
	public Game(
			String gameLocation,
			int ID, String name, String description, String formatVersion, int width, 
			int height, int actualWidth, int actualHeight, double scale, String dataFormat, 
			boolean isKit, String author, int engineID, int defaultScene,
			int gameID, int onlineID, String checksum, boolean load, HashMap<Integer, SceneModel> scenes, HashMap<Integer, IGroup> groups, 
			ArrayList<CollisionGroup> cgroups, HashMap<Integer, IControl> newInputMap, 
			AttributeMap attMap, HashMap<Integer, AttributeCategory> attCats, ShapeResource shapeList, 
			HashMap<Integer, Pack> resourcePacks, 
			HashMap<String, Object> props,
			FolderMap folders,
			HashMap<Integer, Library> libraries,
			
			//Export Properties
			Color backgroundColor,
			Color barColor,
			Color barBackgroundColor,
			Color borderColor,
			int borderThickness,
			int barWidth,
			int barHeight,
			int barLocation,
			int barOffsetX,
			int barOffsetY,
			
			int barOffsetXPhone,
			int barOffsetYPhone,
			float barScalePhone,
			int barOffsetXTablet,
			int barOffsetYTablet,
			float barScaleTablet,
			
			String authorURL,
			String lockURL,
			
			int splashStyle,
			Image backgroundImage,
			
			String appName,
			String bundleID,
			String bundleVersion,
			int orientation,
			int defaultFramerate,
			int accelFramerate,
			
			int appType,
			String deviceOS,
			String simulatorOS,
			
			boolean showAds,
			int adsPosition,
			
			int thumbstickStyle,
			boolean useGlossyIcon,
			
			HashMap<Integer, Atlas> atlases,
			
			boolean autoRotate,
			boolean multitouch,
			
			String products,
			String projectType,
			String mochiID,
			
			String ngID,
			String ngKey,
			String cpmID,
			
			int preloaderStyle,
			String swfLoc,
			int swfX,
			int swfY,
			int swfWidth,
			int swfHeight,
			
			String cwsName,
			String cwsDesc,
			
			String cwsVersion,
			
			String cwsIcon16,
			String cwsIcon128,
			
			String airCert,
			String airPass)
	{
		// Registering with G comes before everything else, including the snippet loading below,
		// which goes through G.getGame() when it adds folders.
		G.setCurrentGame(this);
		
		this.mochiID = mochiID;
		this.ngID = ngID;
		this.ngKey = ngKey;
		this.cpmID = cpmID;
		
		this.preloaderStyle = preloaderStyle;
		this.swfLoc = swfLoc;
		
		this.swfX = swfX;
		this.swfY = swfY;
		this.swfWidth = swfWidth;
		this.swfHeight = swfHeight;
		
		this.cwsName = cwsName;
		this.cwsDesc = cwsDesc;
		
		this.cwsVersion = cwsVersion;
		
		this.cwsIcon16 = cwsIcon16;
		this.cwsIcon128 = cwsIcon128;
		
		this.airCert = airCert;
		this.airPass =	airPass;
		
		this.appName = appName;
		this.bundleID = bundleID;
		this.bundleVersion = bundleVersion;
		this.orientation = orientation;
		this.defaultFramerate = defaultFramerate;
		this.accelFramerate = accelFramerate;

		this.appType = appType; 

		this.deviceOS = deviceOS;
		this.simulatorOS = simulatorOS;
		
		this.showAds = showAds;
		this.adsPosition = adsPosition; 
		
		this.thumbstickStyle = thumbstickStyle;
		this.useGlossyIcon = useGlossyIcon;
		
		this.atlases = atlases;
		
		this.autoRotate = autoRotate;
		this.multitouch = multitouch;
		
		this.products = products;
		
		//If Atlas objects are not specified, make default ones.
		if(atlases == null || atlases.size() == 0)
		{
			this.atlases = new HashMap<Integer, Atlas>();
			
			// With no stored atlases, one atlas is made per name in
			// XCodeProjectWriter.ALL_ATLASES. Their IDs are 0, 1, 2 and so on, matching the array
			// index, with start true, pvr false, resize and target 0, and dirty true.
			for(int i = 0; i < XCodeProjectWriter.ALL_ATLASES.length; ++i)
			{
				int atlasID = i;
				String atlasName = XCodeProjectWriter.ALL_ATLASES[i];
				
				this.atlases.put(atlasID, new Atlas(atlasID, atlasName, true, false, 0, 0, true));
			}
		}
		
		//Restrict splash style to available options
		if(splashStyle > 3 || splashStyle < 0)
		{
			// Only 0 to 3 are accepted; 7 or -1, for example, both become 0 before the field is
			// set.
			splashStyle = 0;
		}
				
		this.backgroundColor = backgroundColor;		
		this.barColor = barColor;		
		this.barBackgroundColor = barBackgroundColor;		
		this.borderColor = borderColor;		
		this.borderThickness = borderThickness;		
		this.barWidth = barWidth;		
		this.barHeight = barHeight;		
		this.barLocation = barLocation;
		this.barOffsetX = barOffsetX;		
		this.barOffsetY = barOffsetY;
		this.barOffsetXPhone = barOffsetXPhone;		
		this.barOffsetYPhone = barOffsetYPhone;
		this.barScalePhone = barScalePhone;
		this.barOffsetXTablet = barOffsetXTablet;		
		this.barOffsetYTablet = barOffsetYTablet;
		this.barScaleTablet = barScaleTablet;
		this.authorURL = authorURL;		
		this.lockURL = lockURL;		
		this.splashStyle = splashStyle;
		this.backgroundImage = backgroundImage;
		
		// Repeats the fallback in create for callers that use this constructor directly.
		if(backgroundImage == null || (backgroundImage != null && backgroundImage.getWidth(null) == -1))
		{
			//Fall back to a blank 1x1 image when the preloader image is missing
			this.backgroundImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

		}

		this.ID = ID;
		this.name = name;
		this.description = description;
		this.formatVersion = formatVersion;
	
		this.gameID = gameID;	
		this.onlineID = onlineID;
		this.engineID = engineID;
		this.defaultScene = defaultScene;
	
		this.width = width;
		this.height = height;
		this.actualWidth = actualWidth;
		this.actualHeight = actualHeight;
		this.scale = scale;
		this.isKit = isKit;
		this.author = author;
		
		this.folders = folders;	
		this.projectType = projectType;
		
		if(isKit)
		{
			// Kit games take their physics properties from kit.xml; the props map read from
			// game.xml is not kept for them.
			Element kitRoot = IO.readXML("kit.xml");
			
			float gravX = 0.0f;
			float gravY = 0.0f;
			
			try
			{
				// kit.xml holds <p name value/> children (KitFileWriter); the gravity entries are
				// floats such as "9.8". A malformed value leaves the rest unread.
				NodeList kitProps = kitRoot.getChildNodes();
				
				for(int i = 0; i < kitProps.getLength(); i++)
				{
					if(kitProps.item(i) instanceof Element)
					{
						Element p = (Element) kitProps.item(i);
						
						if(p.getAttribute("name").equals("phys.gravx"))
						{
							gravX = Float.parseFloat(p.getAttribute("value"));
						}
						
						else if(p.getAttribute("name").equals("phys.gravy"))
						{
							gravY = Float.parseFloat(p.getAttribute("value"));
						}
					}
				}
			}
			
			catch(Exception e)
			{
			}
			
			// Values here are Float objects, while the non-kit branch keeps the String values from
			// readProperties, so readers of getKitProperties must handle both types. Gravity stays
			// 0.0 for anything not read because kit.xml was missing or a value was malformed.
			gameKitProps = new HashMap<String, Object>();
			gameKitProps.put("phys.gravx", gravX);
			gameKitProps.put("phys.gravy", gravY);
		}
		
		else
		{
			this.gameKitProps = props;
		}
	
		this.newInputMap = newInputMap;
		this.attributeMap = attMap;
		this.attributeCategories = attCats;
		this.scenes = scenes;
		this.groups = groups;
		this.cgroups = cgroups;
		this.shapeList = shapeList;
		
		this.libraries = libraries;
		this.resourcePacks = resourcePacks;
		
		// Category -1 goes into the caller's own map, so the map passed in also gains it.
		attCats.put(-1, new AttributeCategory(-1, "Default"));
	
		//Groups - add the defaults
		groups.put(REGION_GROUP_ID, new IGroup(REGION_GROUP_ID, REGION_GROUP, ""));
		// Together with the region entry just above, these five puts replace any same-ID groups
		// from game.xml, so the built-in names always match the constants.
		groups.put(PLAYER_GROUP_ID, new IGroup(PLAYER_GROUP_ID, PLAYER_GROUP, ""));
		groups.put(TILE_GROUP_ID, new IGroup(TILE_GROUP_ID, TILE_GROUP, ""));
		groups.put(TILE_NO_GROUP_ID, new IGroup(TILE_NO_GROUP_ID, TILE_NO_GROUP, ""));
		groups.put(ACTOR_GROUP_ID, new IGroup(ACTOR_GROUP_ID, ACTOR_GROUP, ""));
		
		// Added each time a Game is built, even when game.xml already lists the same pair, so
		// cgroups can hold a built-in pair twice.
		cgroups.add(new CollisionGroup(PLAYER_GROUP_ID, TILE_GROUP_ID, true));
		cgroups.add(new CollisionGroup(ACTOR_GROUP_ID, TILE_GROUP_ID, true));
		
		// The matrix side is the largest group ID plus one, counting up from 0: IDs -2, 0, 1, 2, 3
		// and 7 give an 8 by 8 matrix, so negative IDs get no row.
		int groupCount = 0;
		
		for(int gid : groups.keySet())
		{
			groupCount = Math.max(gid, groupCount);
		}
		
		groupCount = groupCount + 1;
		col = new boolean [groupCount][groupCount];
		
		for(CollisionGroup cg : cgroups)
		{
			int g1 = cg.g1;
			int g2 = cg.g2;
			
			try
			{
				// Both orders are set so collides(a, b) equals collides(b, a). A pair with a
				// negative or too-large ID, such as one involving REGION_GROUP_ID, throws
				// ArrayIndexOutOfBoundsException and is only logged.
				col[g1][g2] = true;
				col[g2][g1] = true; //symmetric!
			}
			
			catch(Exception e)
			{
				Debug.error(String.format("Could not load collision group: %d and %d", g1, g2));
			}
		}	
		
		// A fresh map, so loadCategories always starts empty. With load false no categories are
		// read and the snippet map is left empty.
		snippetCategories = new HashMap<Integer, SnippetCategory>();
		
		if(load)
		{
			loadCategories();
			loadSnippets(gameLocation);
		}
		
		else
		{
			snippets = new HashMap<Integer, BaseSnippet>();
		}
	}
	
	/**
	 * Gives the game a resource list built with createList(false) and, unlike load below, does not
	 * call load on it.
	 */
	public void loadNew()
	{
		masterPack = ResourceList.createList(false);
	}
	
	public void load()
	{
		masterPack = ResourceList.createList(true);
		masterPack.load();
	}
	
	/**
	 * After this, every method that reads masterPack throws until load or loadNew runs again.
	 */
	public void unload()
	{
		masterPack.unload();
		masterPack = null;
	}
	
	//Utility method for quickly getting a resource (images, goal actions, etc)
	public static InputStream getResourceAsStream(String url)
	{
		return IO.getResourceAsStream(url);
	}
	
	//Given an ID, return the corresponding resource. Used when reading a scene in
	//- for example, to lookup the scene's background.
	public Resource getResource(int ID)
	{
		return masterPack.getResource(ID);
	}
	
	public void addResource(Resource r)
	{
		masterPack.addResource(r);
	}
	
	public void removeResource(Resource r)
	{
		masterPack.removeResource(r.getID());
	}
	
	//Returns the complete list.
	public ResourceList getResources()
	{
		return masterPack;
	}
	
	public int getNextResourceID()
	{
		return masterPack.nextID();
	}
	
	/**
	 * One more than the highest pack ID, or 0 with no packs: IDs 0, 2 and 5 give 6, and gaps are
	 * not reused.
	 */
	public int getNextPackID()
	{
		int max = -1;
		
		for(Pack p : getResourcePacks())
		{
			max = Math.max(max, p.getID());
		}
		
		return max + 1;
	}
	
	//Returns the complete list.
	public Collection<Pack> getResourcePacks() 
	{
		return resourcePacks.values();
	}
	
	public Pack getResourcePack(int ID) 
	{
		return resourcePacks.get(ID);
	}
	
	public void addResourcePack(Pack p)
	{
		resourcePacks.put(p.getID(), p);
	}
	
	public void removeResourcePack(int ID)
	{
		resourcePacks.remove(ID);
	}
	
	//Returns the complete list.
	public HashMap<Integer, IControl> getNewController() 
	{
		return newInputMap;
	}
	
	//Returns the complete list.
	public AttributeMap getAttributes() 
	{
		return attributeMap;
	}
	
	//Returns the complete list.
	public HashMap<Integer, AttributeCategory> getAttributeCategories()
	{
		return attributeCategories;
	}
	
	//Given a Class, returns a new list containing any 
	//Resources that are of this type.
	public ArrayList getResourcesOfType(Class type)
	{
		// Keeps each resource whose class equals type or that type.cast accepts, which matches an
		// instanceof test, so subclasses and implementers count too. The list is raw, and the
		// typed wrappers below rely on an unchecked conversion.
		ArrayList toReturn = new ArrayList();
		Collection<Resource> resources = masterPack.getResources();
		
		for(Resource r : resources)
		{
			if(r.getClass().equals(type))
			{
				toReturn.add(r);
			}
			
			else
			{
				try
				{
					// Class.cast throws ClassCastException for a non-instance, and the empty catch
					// treats that as a reject.
					type.cast(r);
					toReturn.add(r);
				}
				
				catch(Exception e)
				{
				}
			}
		}
		
		// A fresh list on each call, sorted with ResourceIDSorter, so callers may change it
		// without touching the resource list.
		Collections.sort(toReturn, new ResourceIDSorter());
		
		return toReturn;
	}
	
	//Returns a new list containing any Actor Type Resources.
	public ArrayList<IActorType> getAllActorTypes()
	{
		return getResourcesOfType(IActorType.class);
	}
	
	//Returns a new list containing any EditableTileset Types.
	public ArrayList<EditableTileset> getAllTilesets()
	{
		return getResourcesOfType(EditableTileset.class);
	}
	
	//Returns a new list containing any EditableBackground Types.
	public ArrayList<EditableBackground> getAllBackgrounds()
	{
		return getResourcesOfType(EditableBackground.class);
	}
	
	//Returns a new list containing any Sound Types.
	public ArrayList<ISoundClip> getAllSounds()
	{
		return getResourcesOfType(ISoundClip.class);
	}
	
	//Returns a new list containing any Font Types.
	public ArrayList<EditableFont> getAllFonts()
	{
		return getResourcesOfType(EditableFont.class);
	}

	//Given an actor type name, find the type and return it.
	public ActorType getActorTypeByName(String name)
	{
		// Linear scan returning the first actor type whose name equals the given one exactly, or
		// null.
		Collection<Resource> resources = masterPack.getResources();
		
		for(Resource r : resources)
		{
			if(r instanceof IActorType)
			{
				IActorType type = (IActorType) r;
				
				if(type.getName().equals(name))
				{
					return type;
				}
			}
		}
		
		return null;
	}
	
	//Given a scene name, find the type and return it.
	public SceneModel getSceneByName(String name)
	{
		// Exact, case-sensitive match; when names repeat, the first one met in HashMap order wins,
		// so which duplicate is returned is not fixed.
		for(SceneModel s : scenes.values())
		{
			if(s.getName().equals(name))
			{
				return s;
			}
		}
		
		return null;
	}

	//Given a resource name, determine if it already exists
	public boolean hasResourceWithName(String name)
	{
		return masterPack.getResourceWithName(name) != null;
	}
	
	public ShapeResource getShapeList()
	{
		return shapeList;
	}
	
	//Returns all scene-only snippets.
	public Collection<BaseSnippet> getSceneSnippets()
	{
		// Attached events are left out; the cast assumes every stored snippet is an ISnippet, as
		// loadSnippets puts in.
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : getSnippets())
		{
			if(s.isScene() && !((ISnippet) s).isAttachedEvent())
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	//Returns all actor-only snippets.
	public Collection<BaseSnippet> getActorSnippets()
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : getSnippets())
		{
			if(s.isActor() && !((ISnippet) s).isAttachedEvent())
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	//Returns all arbitrary snippets
	public Collection<BaseSnippet> getArbitrarySnippets()
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
	
		for(BaseSnippet s : getSnippets())
		{
			// Unlike the scene and actor lists, attached events are not excluded here.
			if(s.isArbitrary())
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	//Returns a snippet with the given classname, if it's in the game.
	public BaseSnippet getSnippetByClassname(String classname)
	{
		// The prefix is added before a case-insensitive compare, so "Jump" finds a snippet whose
		// class is "scripts.jump" or "Scripts.JUMP".
		classname = "scripts." + classname;

		for(BaseSnippet s : getSnippets())
		{
			if(s.getClassname().equalsIgnoreCase(classname))
			{
				return s;			
			}
		}
		
		return null;
	}
	
	//The master list of ALL snippets (scene, actor, arbitrary)
	public Collection<BaseSnippet> getSnippets()
	{
		return snippets.values();
	}
	
	//The map of ALL snippets (scene, actor, arbitrary)
	public HashMap<Integer, BaseSnippet> getSnippetList()
	{
		return snippets;
	}
	
	//Given a snippet name, determine if it already exists
	public boolean hasSnippetWithName(String name)
	{
		for(BaseSnippet s : getSnippets())
		{
			// Case-insensitive and skips null entries; getSnippetWithName below uses the same test
			// and returns the first match in map order.
			if(s != null && s.getName().equalsIgnoreCase(name))
			{
				return true;
			}
		}
		
		return false;
	}
	
	//Returns the snippet with the given name, if one exists.
	public BaseSnippet getSnippetWithName(String name)
	{				
		for(BaseSnippet s : getSnippets())
		{
			if(s != null && s.getName().equalsIgnoreCase(name))
			{
				return s;
			}
		}
		
		return null;
	}
	
	/**
	 * One more than the highest snippet key, or 0 for an empty map: keys 0, 4 and 9 give 10.
	 */
	public int getNextSnippetID()
	{
		int max = -1;
		
		for(int i : snippets.keySet())
		{
			max = Math.max(max, i);
		}
		
		return max+1;
	}

	//All categories EXCEPT special ones such as SS.
	public Collection<SnippetCategory> getCategories()
	{
		ArrayList<SnippetCategory> toReturn = new ArrayList<SnippetCategory>();
		
		for(SnippetCategory c : snippetCategories.values())
		{
			// Category -1 is the scene-specific entry that loadCategories always adds.
			if(c.getID() != -1)
			{
				toReturn.add(c);
			}
		}
		
		return toReturn;
	}
	
	public SnippetCategory getCategory(int ID)
	{
		return snippetCategories.get(ID);
	}

	/**
	 * The -1 category is added even outside the editor. Everything else comes from
	 * data/snippet-categories/categories.xml, a path relative to the working directory. A read
	 * failure only prints a stack trace and keeps whatever was added before it.
	 */
	public void loadCategories()
	{		
		//Add small dummy category for scene-specific snippets
		snippetCategories.put(-1, new SnippetCategory(-1, "snip.cat.ss", "scene"));
		
		if(!G.isUsingEditor())
		{
			return;
		}
		
		try
		{
			Element root = IO.readXML(new FileInputStream("data/snippet-categories/categories.xml"));
		
			NodeList itemList = root.getChildNodes();
		
			for(int i = 0; i < itemList.getLength(); i++)
			{
				if(itemList.item(i) instanceof Element)
				{
					Element e = (Element) itemList.item(i);
				
					int ID = 				Integer.parseInt(e.getAttribute("id"));
					String key = 			e.getAttribute("key");
					String type =			e.getAttribute("type");
				
					snippetCategories.put(ID, new SnippetCategory(ID, key, type));
				}
			}
	
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	private void loadSnippets(String gameLocation)
	{
		// Same backup restore that create applies to game.xml, here for snippets/list.xml.
		if(!IO.isValidXML(gameLocation + "/snippets/list.xml"))
		{
			Debug.log("snippets/list.xml is corrupt. Restoring from backup if available...");
			
			try
			{
				FileUtil.copy(gameLocation + "/snippets/list.xml.bak", gameLocation + "/snippets/list.xml");
			}
			
			catch(Exception e)
			{
				Debug.error("Could not restore from backup of snippets/list.xml");
				Debug.error(e);
			}
		}
		
		Element root = IO.readXML("snippets/list.xml");
		
		// A new map each time, so calling this again drops snippets loaded earlier.
		snippets = new HashMap<Integer, BaseSnippet>();
					
		NodeList itemList = root.getChildNodes();
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element e = (Element) itemList.item(i);
				
				ISnippet currSnippet = loadSnippet(gameLocation, this, e);
				// Keyed by the snippet's id, so a repeated id keeps the later snippet.
				snippets.put(currSnippet.getID(), currSnippet);
			}
		}
	}
	
	public static ISnippet loadSnippet(String gameLocation, Game game, Element e)
	{
		return loadSnippet(gameLocation, game, e, new HashMap<Integer,Integer>());
	}
	
	/**
	 * Builds one snippet from its list.xml element. id and drawOrder are required and throw when
	 * missing, and sceneid is required only for scene-specific snippets; the other fields fall
	 * back to defaults.
	 */
	public static ISnippet loadSnippet(String gameLocation, Game game, Element e, HashMap<Integer,Integer> snippetMap)
	{
		int elementID = 		Integer.parseInt(e.getAttribute("id"));
		String elementName =	e.getAttribute("name");
		String classname = 		e.getAttribute("class");
		int drawOrder = 		Integer.parseInt(e.getAttribute("drawOrder"));
		String description = 	e.getAttribute("description");
		String stype =			e.getAttribute("type");
		String packageName =			e.getAttribute("package");
		String language =			e.getAttribute("language");
		boolean sceneSpecific = Boolean.parseBoolean(e.getAttribute("scenespecific"));
		boolean designMode = false;
		boolean arbitraryMode = false;
		boolean attachedEvent = false;
		int sceneID =			0;
		// -2 marks a snippet without a category; only values of 0 and above are placed in a folder
		// below.
		int elementCategory = 	-2;
		
		if(sceneSpecific)
		{
			sceneID = Integer.parseInt(e.getAttribute("sceneid"));
			Debug.log("Loading scene-specific snippet. SceneID: " + sceneID);
		}
		
		try
		{
			designMode = Boolean.parseBoolean(e.getAttribute("design"));
		}
		
		catch(Exception ex)
		{
			Debug.log("Defaulting snippet to code mode: " + elementName);
		}
		
		try
		{
			arbitraryMode = Boolean.parseBoolean(e.getAttribute("arbitrary"));
		}
		
		catch(Exception ex)
		{
		}
		
		try
		{
			attachedEvent = Boolean.parseBoolean(e.getAttribute("attachedevent"));
		}
		
		catch(Exception ex)
		{
		}
		
		boolean shared = false;
		int onlineID = -1;
		
		try
		{
			shared = Boolean.parseBoolean(e.getAttribute("shared"));
		}
		
		catch(Exception ex)
		{
		}
		
		try
		{
			onlineID = Integer.parseInt(e.getAttribute("oid"));
		}
		
		catch(Exception ex)
		{			
		}

		try
		{
			elementCategory = 		Integer.parseInt(e.getAttribute("category"));
		}
		
		catch(Exception ex)
		{			
		}
		
		ISnippet currSnippet = new ISnippet(elementID, elementName, classname, elementCategory, 
			description, shared, onlineID, drawOrder, stype, sceneSpecific, sceneID, designMode, arbitraryMode, packageName, language);
		
		// Set separately because the constructor takes no attached-event argument.
		currSnippet.setAttachedEvent(attachedEvent);
		
		//A category below 0 means the snippet is not assigned to a category folder.
		if(elementCategory >= 0)
		{
			//Place the snippet in the folder that corresponds to its category.
			try
			{
				// A category without a SnippetCategory makes convertCategoryToFolder throw; the
				// catch logs it and leaves the snippet without a parent folder.
				Folder f = convertCategoryToFolder(game, elementCategory);
				f.getChildren().add(elementID);
				currSnippet.setParentFolder(f);
			}
			
			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
		
		if(G.isUsingEditor())
		{
			// In the editor only, an icon named by the snippet ID under snippets, such as
			// snippets/12.png, is used when the file exists.
			String loc = gameLocation + "/snippets/" + elementID + ".png";
			File file = new File(loc);
			
			if(file.exists())
			{
				currSnippet.setIcon(FileUtil.readImage(file));
			}
		}
		
		NodeList fieldList = e.getChildNodes();
		
		for(int j = 0; j < fieldList.getLength(); j++)
		{
			if(fieldList.item(j) instanceof Element)
			{
				Element field = (Element) fieldList.item(j);
				
				String type = 		field.getTagName();
				
				// Each child's tag decides how it is read; any tag other than snippets, blocks or
				// events is read as a variable whose type is that tag name.
				if(type.equals("snippets"))
				{
				}
				
				//Example:
				//<blocks>
		    	//	<block op="addition" blockID="33">
		    	//  	<slot.num3 use="numberPool" from="defaultPool"/>
				//		<slot.num3 use="fixed" value="46"/>
				//	</block>
				//</blocks>
				else if(type.equals("blocks"))
				{
					IO.handleSnippetRead(currSnippet, field, game);
				}
					
				else if(type.equals("events"))
				{
					NodeList flist = field.getChildNodes();
					
					for(int k = 0; k < flist.getLength(); k++)
					{
						if(flist.item(k) instanceof Element)
						{
							Element f = (Element) flist.item(k);
							
							int ID = 				Integer.parseInt(f.getAttribute("id"));
							int order = 			Integer.parseInt(f.getAttribute("order"));
							String internalName =	f.getAttribute("name");
							String displayName =	f.getAttribute("displayName");
							
							// repeats and enabled stay true unless their attribute is present; a
							// present value that is not "true" turns them off.
							boolean repeats = 		true;
							boolean enabled =		true;
							
							if(f.hasAttribute("repeats"))
							{
								repeats =			Boolean.parseBoolean(f.getAttribute("repeats"));
							}
							
							if(f.hasAttribute("enabled"))
							{
								enabled =			Boolean.parseBoolean(f.getAttribute("enabled"));
							}
							
							currSnippet.getEvents().put(ID, new BehaviorEvent(ID, displayName, internalName, repeats, order, enabled));
						}
					}
				}
				
				else
				{
					// id is required; order defaults to 0 and hidden to false, while missing text
					// attributes become empty strings.
					int ID = 					Integer.parseInt(field.getAttribute("id"));
					String fieldName = 			field.getAttribute("name");
					String fullName = 			field.getAttribute("fullname");
					String desc =				field.getAttribute("desc");
					String dropdown =			field.getAttribute("dropdown");
					
					String defaultValue = 		field.getAttribute("default");		
					boolean isHidden = 			false;
					
					int order = 0;
					
					try
					{
						order = 				Integer.parseInt(field.getAttribute("order"));
					}
					
					catch(Exception ex)
					{
					}
					
					try
					{
						isHidden = 			Boolean.parseBoolean(field.getAttribute("hidden"));
					}
					
					catch(Exception ex)
					{
					}

					IVariable var = new IVariable(ID, order, fieldName, fullName, desc, type, defaultValue, isHidden, dropdown);

					currSnippet.getVariables().put(ID, var);			
					
					// For list variables, the list parsed by ActorTypeReader.readList is set as
					// the real value alongside the default string.
					if(type.equalsIgnoreCase("list"))
					{
						var.setRealValue(ActorTypeReader.readList(field));
					}
				}
			}
		}
	
		return currSnippet;
	}
	
	/**
	 * Maps a category to a snippet folder by name. The category key is localized through
	 * LanguagePack and compared with existing snippet folder names, so the match depends on the
	 * current language. With no match, a new snippet folder is made with the next folder ID and
	 * registered in the folder map from G.getGame() rather than that of the game argument.
	 */
	public static Folder convertCategoryToFolder(Game game, int category)
	{
		SnippetCategory sc = game.getCategory(category);
		// An unknown category makes getCategory return null, and sc.getKey then throws
		// NullPointerException.
		String folderName = LanguagePack.get().get(sc.getKey());
		
		int contained = -1;
		
		for(Folder f : game.getFolders().getSnippetFolders().values())
		{
			if(f.getName().equals(folderName))
			{
				contained = f.getID();
				break;
			}
		}
		
		if(contained == -1)
		{
			Folder f = Folder.createNewFolder(folderName, "", "snippet", G.getGame().getFolders().getNextID());
			
			G.getGame().getFolders().addFolder(f);
			
			return f;
		}
		
		return game.getFolders().getSnippetFolders().get(contained);
	}
	
	public int getDefaultScene() 
	{
		return defaultScene;
	}

	public void setDefaultScene(int defaultScene) 
	{
		this.defaultScene = defaultScene;
	}

	public Collection<SceneModel> getScenes() 
	{
		return scenes.values();
	}
	
	public Map<Integer, SceneModel> getSceneMap() 
	{
		return scenes;
	}

	//The scene ID is sort of equivalent to the scene index.
	public SceneModel getScene(int ID)
	{
		return scenes.get(ID);
	}

	public void addGroup(IGroup g) 
	{
		groups.put(g.getID(), g);
	}
	
	public void removeGroup(IGroup g) 
	{
		groups.remove(g.getID());
	}
	
	public void clearGroups() 
	{
		groups.clear();
	}

	//The default groups can't be removed - just changed.
	public boolean isDefaultGroup(IGroup g) 
	{
		// True for REGION_GROUP_ID, IDs 0 to 3 and any other ID not above ACTOR_GROUP_ID, such as
		// -1.
		return g.getID() <= ACTOR_GROUP_ID;
	}
	
	public boolean containsGroup(IGroup group, String name)
	{
		for(IGroup g : groups.values())
		{
			// Skips the group itself, so renaming a group to its current name reports no clash.
			if(g.getID() != group.getID() && g.getName().equals(name))
			{
				return true;
			}
		}
		
		return false;
	}

	public HashMap<Integer, IGroup> getActorGroups() 
	{
		return groups;
	}
	
	/**
	 * Reads the matrix built in the constructor. IDs outside 0 to its size minus one throw
	 * ArrayIndexOutOfBoundsException, and pairs added to cgroups later do not change the result.
	 */
	public boolean collides(int g1, int g2) 
	{
		return col[g1][g2];	
	}
	
	public void cleanupCollisionGroups()
	{
		ArrayList<CollisionGroup> toRemove = new ArrayList<CollisionGroup>();
		
		for(CollisionGroup cg : cgroups)
		{
			int g1 = cg.g1;
			int g2 = cg.g2;
			
			// Marks a pair when either side names a group no longer in groups.
			if(!groups.containsKey(g1) || !groups.containsKey(g2))
			{
				toRemove.add(cg);
			}
		}
		
		// Removal runs in a second loop because removing inside the first would throw
		// ConcurrentModificationException.
		for(CollisionGroup cg : toRemove)
		{
			cgroups.remove(cg);
		}
	}
	
	//Adds the group set (user-defined, not default) to the collision list.
	//Note that users cannot remove default collisions.
	public void addCollisionGroup(CollisionGroup g) 
	{
		// No duplicate check here; containsGroup can be called first and treats (a, b) and (b, a)
		// as the same.
		cgroups.add(g);
	}

	public void clearCollisionGroups()
	{
		cgroups.clear();
	}
	
	public boolean isDefaultGroup(CollisionGroup g) 
	{
		// True for the two built-in pairs in either order, whatever flag the object was created
		// with.
		return (g.g1 == PLAYER_GROUP_ID && g.g2 == TILE_GROUP_ID) || 
			   (g.g2 == PLAYER_GROUP_ID && g.g1 == TILE_GROUP_ID) ||
			   (g.g1 == ACTOR_GROUP_ID && g.g2 == TILE_GROUP_ID) ||
			   (g.g2 == ACTOR_GROUP_ID && g.g1 == TILE_GROUP_ID);
	}
	
	//Collision groups are symmetric (e.g. CG(1, 2) <--> CG(2, 1)), so count either way
	public boolean containsGroup(CollisionGroup g) 
	{
		return containsGroup(g, cgroups);	
	}
	
	public static boolean containsGroup(CollisionGroup g, ArrayList<CollisionGroup> cgroups)
	{
		for(CollisionGroup group : cgroups)
		{
			// Example: checking (3, 1) against a stored (1, 3) fails the first test and passes the
			// second.
			boolean one = g.g1 == group.g1 && g.g2 == group.g2;
			boolean two = g.g2 == group.g1 && g.g1 == group.g2;
			
			if(one || two)
			{
				return true;
			}
		}
		
		return false;
	}

	/**********************************************
	 * Basic Getters and Setters
	 +*********************************************/
	
	public int getID() 
	{
		return ID;
	}

	public void setID(int id) 
	{
		this.ID = id;
	}

	public int getOnlineID() 
	{
		return onlineID;
	}

	public void setOnlineID(int id) 
	{
		this.onlineID = id;
	}
	
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getFormatVersion() 
	{
		return formatVersion;
	}
	
	public void setFormatVersion(String formatVersion) 
	{
		this.formatVersion = formatVersion;
	}

	public Image getLogo() 
	{
		return logo;
	}

	public void setLogo(Image logo) 
	{
		this.logo = logo;
	}
	
	public Image getIcon() 
	{
		return icon;
	}

	public void setIcon(Image icon) 
	{
		this.icon = icon;
	}

	public Image getSplash() 
	{
		return splash;
	}

	public void setSplash(Image splash) 
	{
		this.splash = splash;
	}

	public Image getSplashIpad() 
	{
		return splashIpad;
	}

	public void setSplashIpad(Image splash) 
	{
		this.splashIpad = splash;
	}
	
	public int getScreenHeight() 
	{
		return height;
	}
	
	public int getScreenWidth() 
	{
		return width;
	}
	
	public void setScreenWidth(int width) 
	{
		this.width = width;
	}
	
	public void setScreenHeight(int height) 
	{
		this.height = height;
	}
	
	public int getActualHeight() 
	{
		return actualHeight;
	}

	public int getActualWidth() 
	{
		return actualWidth;
	}

	public void setActualWidth(int width) 
	{
		actualWidth = width;
	}

	public void setActualHeight(int height) 
	{
		actualHeight = height;
	}
	
	public double getScale() 
	{
		return scale;
	}

	public void setScale(double scale) 
	{
		this.scale = scale;
	}

	public int getVersion() 
	{
		return version;
	}
	
	public boolean isKit() 
	{
		return isKit;
	}

	/**
	 * The Boolean argument is unboxed, so passing null throws NullPointerException.
	 */
	public void setKit(Boolean isKit) 
	{
		this.isKit = isKit;
	}

	/**
	 * The only place version changes.
	 */
	public void incrementVersion()
	{
		version++;
	}
	
	public int getEngineID() 
	{
		return engineID;
	}

	public void setEngineID(int ID) 
	{
		engineID = ID;
	}

	public int getGameID() 
	{
		return gameID;
	}

	public void setGameID(int ID) 
	{
		gameID = ID;
	}

	public String getAuthor() 
	{
		return author;
	}

	public void setAuthor(String author) 
	{
		this.author = author;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public ArrayList<CollisionGroup> getCollisionGroups() 
	{
		return cgroups;
	}
	
	/**
	 * For kits this holds Float gravity values from kit.xml, otherwise the String map from
	 * game.xml props.
	 */
	public HashMap<String, Object> getKitProperties()
	{
		return gameKitProps;
	}
	
	public FolderMap getFolders()
	{
		return folders;
	}
	
	public String getProjectType()
	{
		return projectType;
	}
	
	public HashMap<Integer, Library> getLibraries()
	{
		return libraries;
	}
	
	public boolean isWebProject()
	{
		// create always supplies a projectType, defaulting to WEB_PROJECT.
		return projectType.equals(Game.WEB_PROJECT);
	}
	
	public boolean isMobileProject()
	{
		return projectType.equals(Game.MOBILE_PROJECT);
	}
	
	public HashMap<Integer, Atlas> getAtlases()
	{
		return atlases;
	}
	
	/**
	 * Collects actor types, tilesets, backgrounds and fonts, in that order, whose own atlas ID
	 * equals atlasID. Unlike getAtlasesForResource, actor animations are not checked here.
	 */
	public ArrayList<Resource> getResourcesForAtlas(int atlasID)
	{
		ArrayList<Resource> resources = new ArrayList<Resource>();
		
		for(IActorType t : this.getAllActorTypes())
		{
			if(t.getAtlasID() == atlasID)
			{
				resources.add(t);
			}
		}
		
		for(EditableTileset t : this.getAllTilesets())
		{
			if(t.getAtlasID() == atlasID)
			{
				resources.add(t);
			}
		}
		
		for(EditableBackground b : this.getAllBackgrounds())
		{
			if(b.getAtlasID() == atlasID)
			{
				resources.add(b);
			}
		}
		
		for(EditableFont f : this.getAllFonts())
		{
			if(f.getAtlasID() == atlasID)
			{
				resources.add(f);
			}
		}
		
		return resources;
	}
	
	public Set<Integer> getAtlasesForResource(AbstractResource r)
	{
		Set<Integer> toReturn = new HashSet<Integer>();
		
		// For an actor type, the set holds its own atlas plus the atlas of every animation in its
		// sprite, each cast to EditableAnimation. An actor in atlas 2 with three animations in
		// atlas 2 gives just {2}. Resources of any other kind give an empty set.
		if(r instanceof IActorType)
		{
			toReturn.add(((IActorType) r).getAtlasID());
			
			//For each animation in the actor type, we also need to grab its atlas
			for(Animation a : ((IActorType) r).getSprite().getAnimations())
			{
				toReturn.add(((EditableAnimation) a).getAtlasID());
			}
		}
		
		else if(r instanceof EditableBackground)
		{
			toReturn.add(((EditableBackground) r).getAtlasID());
		}
		
		else if(r instanceof EditableFont)
		{
			toReturn.add(((EditableFont) r).getAtlasID());
		}
		
		else if(r instanceof EditableTileset)
		{
			toReturn.add(((EditableTileset) r).getAtlasID());
		}
		
		return toReturn;
		
	}
	
	//See if a Snippet is used in a given scene/actor type
	public List<AbstractResource> getResourcesForBehavior(ISnippet s)
	{
		// For an actor snippet, lists each actor type that uses it; otherwise lists each scene
		// that uses it. Each match is added once because the inner loop stops at the first hit.
		ArrayList<AbstractResource> l = new ArrayList<AbstractResource>();
		
		if(s.isActor())
		{
			for(IActorType actor : getAllActorTypes())
			{
				for(SnippetInstance i : actor.getSnippets().values())
				{
					if(i.getSnippet().getID() == s.getID())
					{
						l.add(actor);
						break;
					}
				}
			}
		}
		
		else
		{
			SceneModel scene = null;

			// Every scene is visited by its ID, whatever the gaps between IDs.
			for(int i : new ArrayList<Integer>(scenes.keySet()))
			{
				// Keys are copied before the loop because entries are replaced inside it.
				scene = scenes.get(i);
				
				if(scene != null)
				{
					if(scene.getSnippets() == null)
					{
						// A scene whose snippets are not loaded yet is header-loaded, and the
						// loaded model replaces the map entry so later calls skip this step.
						scene = scene.headerLoad();
						scenes.put(i, scene);
					}
					
					for(SnippetInstance si : scene.getSnippets().values())
					{
						if(si.getSnippet().getID() == s.getID())
						{
							l.add(scene);
							break;
						}
					}
				}
			}
		}
		
		return l;
	}
}
