/*
 * Generates an Xcode project for the game's iOS build. Each export clears the project folder,
 * records which atlases are used and which atlas files the project will reference, then gives
 * every snippet, scene, font, sound, launch image, icon and atlas file a file-reference ID and a
 * build ID. The generate methods turn those ID maps into pbxproj sections, and template files are
 * filled in from game settings. Behaviours and atlases are produced on four-thread pools, reusing
 * files cached in the game folder unless marked dirty. The static fields atlases, atlasMap and
 * auxFiles must be set before any ID is generated.
 */
package callera.sw.io.write.resource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.ShortLookupTable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.background.Background;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.core.lib.tile.Tileset;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.ImageHelpDialog;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTileset;
import callera.sw.io.write.GameFileWriter;
import callera.sw.io.write.atlas.AtlasPacker;
import callera.sw.loc.LanguagePack;
import callera.sw.prefs.PreferencesDialog;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

public class XCodeProjectWriter
{
	
	
	private static String ATLAS_XML = "atlas.xml";
	private static String ATLAS_2XML = "atlas@2x.xml";

	private static String ATLAS_PNG = "atlas.png";
	private static String ATLAS_2PNG = "atlas@2x.png";

	/**
	 * Launch-image and icon names as the project references them. The copy steps near the end of
	 * writeProjectImpl write files under these same literal names, and the pbxproj entries built
	 * from auxFiles point at these names, so renaming one means changing both places.
	 */
	private static final String SPLASH_IPAD = "Default~ipad.png";
	private static final String SPLASH_2IPAD = "Default@2x~ipad.png";
	private static final String SPLASH_PNG = "Default.png";
	private static final String SPLASH_2PNG = "Default@2x.png";
	
	private static final String ICON_PNG = "Icon.png";
	private static final String ICON_2PNG = "Icon@2x.png";
	private static final String ICON_IPAD = "Icon-72.png";
	private static final String ICON_2IPAD = "Icon-144.png";
	
	public static final String[] ALL_ATLASES =
	{
		"Main Atlas (Default)", "Atlas 2", "Atlas 3", "Atlas 4", 
		"Atlas 5","Atlas 6",
		"Atlas 7","Atlas 8",
		"Atlas 9","Atlas 10",
		"Atlas 11","Atlas 12",
		"Atlas 13","Atlas 14",
		"Atlas 15","Atlas 16",
		"Atlas 17","Atlas 18",
		"Atlas 19","Atlas 20",
		"Atlas 21","Atlas 22",
		"Atlas 23","Atlas 24",
		"Atlas 25","Atlas 26",
		"Atlas 27","Atlas 28",
		"Atlas 29","Atlas 30",
		"Atlas 31","Atlas 32"
	};

	/**
	 * Holds the same atlas names as ALL_ATLASES, shifted back one place behind an extra first
	 * entry for an animation that follows its actor, so index i here names the same atlas as index
	 * i - 1 there. The atlas generators treat an animation atlas ID of -1 as following the actor.
	 */
	public static final String[] ALL_ATLASES_ANIM =
	{
		"Same as Actor (Default)", "Main Atlas", "Atlas 2", "Atlas 3", "Atlas 4", 
		"Atlas 5","Atlas 6",
		"Atlas 7","Atlas 8",
		"Atlas 9","Atlas 10",
		"Atlas 11","Atlas 12",
		"Atlas 13","Atlas 14",
		"Atlas 15","Atlas 16",
		"Atlas 17","Atlas 18",
		"Atlas 19","Atlas 20",
		"Atlas 21","Atlas 22",
		"Atlas 23","Atlas 24",
		"Atlas 25","Atlas 26",
		"Atlas 27","Atlas 28",
		"Atlas 29","Atlas 30",
		"Atlas 31","Atlas 32"
	};	
	
	/**
	 * The iPad list holds the four iPhone files plus the two ~ipad launch images and the 72 and
	 * 144 icons.
	 */
	private static final String[] auxFilesIphone = {SPLASH_PNG,SPLASH_2PNG,ICON_PNG,ICON_2PNG};
	
	private static final String[] auxFilesIpad = {SPLASH_PNG,SPLASH_2PNG,SPLASH_IPAD,SPLASH_2IPAD,ICON_PNG,ICON_2PNG,ICON_IPAD,ICON_2IPAD};
	
	/**
	 * Chosen on each export in writeProjectImpl before any ID is generated; every section builder
	 * iterates it, so all sections list the same aux files in the same order.
	 */
	private static String[] auxFiles = auxFilesIphone;

	/**
	 * atlases maps each project-relative atlas file path, four per kept atlas, to its atlas ID.
	 * atlasMap maps each atlas ID in use to the last resource seen on it, and only its key set is
	 * read here.
	 */
	private static HashMap<String, Integer> atlases;
	private static HashMap<Integer, Resource> atlasMap;
	
	/**
	 * Each Xcode object ID is prefix, then nextID in upper-case hex, then suffix. Starting from
	 * 42650, which is hex A69A, the first ID is FC3BA69A12F28233007E8381, 24 characters long.
	 */
	private static String prefix = "FC3B";
	private static String suffix = "12F28233007E8381";
	
	/**
	 * nextID is shared by both ID generators and is only ever incremented, so every ID handed out,
	 * file or build, differs from every earlier one.
	 */
	private static int startID = 42650;
	private static int nextID = startID;
	
	private static LookupOp optimize444Op;

	// Look up table that reduces every channel to 4 bits, filling the low nibble with a copy of the high nibble.
	static {
		// Example: 0xB7 (183) keeps 0xB0 and adds 0x0B, giving 0xBB (187). 0x00 stays 0 and 0xFF
		// stays 255, so both ends of the range survive.
		short[] truncate = new short[256];
		for (int i = 0; i < 256; i++) 
			truncate[i] = (short) ((i & 0xf0) + ((i>>4)&0x0f));
		// Four identical arrays, one per band, with offset 0 so source value i looks up entry i;
		// the fourth band, alpha in an ARGB image, is quantised along with the colours.
		LookupTable table = new ShortLookupTable(0, new short[][] {truncate,truncate,truncate,truncate});
		optimize444Op = new LookupOp(table, null);
	}
	
	/**
	 * Packs one atlas the same way an export does, including the pages of every font placed on
	 * that atlas, and opens the 1x result in a dialog. sixteenBit previews the 4-bit-per-channel
	 * reduction that filterImage applies.
	 */
	public static void previewAtlas(int atlasID, boolean sixteenBit)
	{
		Set<Integer> fonts = new HashSet<Integer>();
		
		for(EditableFont b : G.getGame().getAllFonts())
		{
			fonts.add(b.getID());
		}
		
		BufferedImage img = generateAtlas(G.getGame(), atlasID, fonts);
		if(sixteenBit) {
			filterImage(img);
		}
		new ImageHelpDialog("", new ImageIcon(img), img.getWidth(), img.getHeight());
	}

	/**
	 * Source and destination are the same image, so the caller's pixels are overwritten with the
	 * reduced values rather than copied.
	 */
	public static void filterImage(BufferedImage image) {
		optimize444Op.filter(image, image);
	}
	
	/**
	 * Returns the project folder, or null when the export stops for a missing MAC address or when
	 * any step outside the worker pools throws.
	 */
	public static File writeProject(Game game, boolean onDevice, boolean requireMACAddress)
	{
		return writeProjectImpl(game, onDevice, requireMACAddress);
	}
	
	/**
	 * Runs the export in order: atlas bookkeeping, ID maps and pbxproj text, template copy and
	 * placeholder filling, data file copies, behaviour conversion, font conversion, atlas packing,
	 * launch images and icons, and finally sounds.
	 */
	public static File writeProjectImpl(Game game, boolean onDevice, boolean requireMACAddress)
	{
		String sep = File.separator;
		
		String projDir = Locations.getIOSProjectDir(game);
		
		// The whole project folder is deleted first, so nothing from an earlier export survives
		// unless written again; the graphics/1x and graphics/2x folders must exist before atlas
		// files are copied into them.
		FileUtil.delete(new File(projDir));	
		new File(projDir + sep + "graphics/1x/").mkdirs();
		new File(projDir + sep + "graphics/2x/").mkdirs();

		// Both static maps are replaced on each export, so nothing from a previous game carries
		// over.
		atlases = new HashMap<String, Integer>();
		atlasMap = new HashMap<Integer, Resource>();
		
		// First pass: record every atlas ID used by an actor type, by an animation with its own
		// atlas, a tileset, a background or a font. An animation with atlas ID -1 follows its
		// actor and adds nothing here.
		for (IActorType t : game.getAllActorTypes())
		{
			atlasMap.put(t.getAtlasID(), t);
			
			for (Animation a : t.getSprite().getAnimations())
			{
				int atlasID = ((EditableAnimation) a).getAtlasID();
				
				if (atlasID >= 0)
				{
					atlasMap.put(atlasID, a);
				}
			}
		}
		
		for (EditableTileset t : game.getAllTilesets())
		{
			atlasMap.put(t.getAtlasID(), t);
		}
		
		for (EditableBackground b : game.getAllBackgrounds())
		{
			atlasMap.put(b.getAtlasID(), b);
		}
		
		for (EditableFont f : game.getAllFonts())
		{
			atlasMap.put(f.getAtlasID(), f);
		}
		
		// Atlas 0 is always exported, even when no resource sits on it, because the atlas
		// generators put the joystick images there.
		atlasMap.put(0, null);
		
		for (int atlasID : atlasMap.keySet())
		{
			Atlas curr = game.getAtlases().get(atlasID);
			String extension = ".png";
			
			if(curr == null)
			{
				Debug.error("Invalid AtlasID: " + atlasID);
				continue;
			}
			
			if(curr.isPVR()) {extension = ".pvr";}
			
			// Atlas target 2 is skipped for IPAD_ONLY and target 1 for IPHONE_ONLY. Every other
			// combination is kept.
			if((game.appType == Game.IPAD_ONLY && curr.getTarget() == 2) ||
				game.appType == Game.IPHONE_ONLY && curr.getTarget() == 1)
			{
				continue;
			}
			
			atlases.put("graphics/1x/atlas" + atlasID + extension, atlasID);
			atlases.put("graphics/2x/atlas" + atlasID + "@2x" + extension, atlasID);
			atlases.put("graphics/1x/atlas" + atlasID + ".xml", atlasID);
			atlases.put("graphics/2x/atlas" + atlasID + "@2x.xml", atlasID);
		}
		
		// App types above IPHONE_ONLY pull in the iPad launch images and icons; this has to run
		// before generateFileIdentifiers, which reads auxFiles.
		if(game.appType > Game.IPHONE_ONLY)
		{
			auxFiles = auxFilesIpad;
		}
		
		else
		{
			auxFiles = auxFilesIphone;
		}

		try
		{
			// Both maps use the same keys, so each project object gets one file ID and one build
			// ID. All file IDs come before all build IDs because the maps draw on the shared
			// nextID. The section builders then look entries up by those keys.
			HashMap<Object, String> fileMap = generateFileIdentifiers(game);
			HashMap<Object, String> buildMap = generateBuildIdentifiers(game);
			
			String buildFiles = generateBuildFiles(game, fileMap, buildMap);
			String fileReferences = generateFileReferences(game, fileMap);
			String classes = generateClasses(game, fileMap);
			String resources = generateResources(game, fileMap);
			String resourceBuildPhases = generateResourceBuildPhases(game, buildMap);
			String sourceBuildPhases = generateSourcesBuildPhases(game, buildMap);	
			
			// Writes the filled pbxproj into the sandbox; it is copied into AppScaffold.xcodeproj
			// only after the template folder is in place.
			final File f = generateProject(buildFiles, fileReferences, classes, resources, resourceBuildPhases, sourceBuildPhases);

			//Copy out Base Template
			FileUtil.copyDirectory(new File("plaf/ios/template/Base"), new File(projDir));
			
			// For app type 3 the universal delegate overwrites ApplicationDelegate.m before any
			// placeholder in it is replaced.
			if(game.appType == 3)
			{
				//Use the universal version of App Delegate
				FileUtil.copy(new File(projDir + "Classes/ApplicationDelegate-Universal.m"), new File(projDir + "Classes/ApplicationDelegate.m"));
			}

			String appDelegate = new String(FileUtil.readFile(new File(projDir + "Classes/ApplicationDelegate.m")));
			
			// With ads on, the marker is simply removed; with ads off it becomes && false, which
			// makes any Objective-C boolean expression it ends evaluate to false.
			if(game.showAds)
			{
				appDelegate = appDelegate.replace("[IAD]", "");
			}
			
			else
			{
				appDelegate = appDelegate.replace("[IAD]", "&& false");
			}
			
			// With defaultFramerate 60, [FPS] becomes mSparrowView.frameRate = 60.0f; the float
			// literal is built by appending .0f to the number.
			String aFPS = "[game setAccelFPS:" + G.getGame().accelFramerate + "];";
			
			String FPS = "mSparrowView.frameRate = " + G.getGame().defaultFramerate + ".0f;";
			appDelegate = appDelegate.replace("[FPS]", "" + FPS);

			appDelegate = appDelegate.replace("[ACCEL_FPS]", "" + aFPS);

			appDelegate = appDelegate.replace("[ORIENTATION]", "" + (G.getGame().orientation == 1));
			appDelegate = appDelegate.replace("[ORIENTATION]", "" + (G.getGame().orientation == 1));
			
			// [IPADAPP] is true for every app type except IPHONE_ONLY, the universal type
			// included.
			appDelegate = appDelegate.replace("[IPADAPP]", "" + (G.getGame().appType != Game.IPHONE_ONLY));
			appDelegate = appDelegate.replace("[IPADAPP]", "" + (G.getGame().appType != Game.IPHONE_ONLY));
			appDelegate = appDelegate.replace("[ADPOSITION]", "" + G.getGame().adsPosition);
			
			appDelegate = appDelegate.replace("[AUTOROTATE]", "" + G.getGame().autoRotate);
			
			appDelegate = appDelegate.replace("[MULTI_TOUCH]", "" + G.getGame().multitouch);
			// The session value is turned into text by concatenation, so a missing value is
			// written as the word null.
			appDelegate = appDelegate.replace("[MACADDRESS]", "" + Session.instance().get("ios.macaddresses"));
			
			// [HASPRODUCTS] is false when products is empty after trimming. The loop below still
			// runs then, because splitting an empty string yields one empty element. Products
			// coins and lives on two lines give @"coins",@"lives", with a comma after the last
			// one.
			appDelegate = appDelegate.replace("[HASPRODUCTS]", "" + (G.getGame().products.trim().length() > 0));
			
			String productString = "";
			for(String s : G.getGame().products.split("\n"))
			{
				productString += "@\"" + s + "\",";
			}
			appDelegate = appDelegate.replace("[PURCHASES]", "" + productString);

			// Only device builds that require it check the address. Returning here comes after the
			// template copy and the sandbox pbxproj, but before ApplicationDelegate.m is saved,
			// and sends the user to the mobile page of the preferences dialog.
			String macAddresses = "" + Session.instance().get("ios.macaddresses");
			
			if(macAddresses.trim().equals("") && onDevice && requireMACAddress)
			{
				new MessageDialog("", "Missing MAC address", "Specify the MAC address of your iOS Device to test on it. Click OK to see how.");
				PreferencesDialog.instance(SW.get()).showMobilePage();
				PreferencesDialog.instance(SW.get()).display();
				
				return null;
			}
			
			// Colours go out as 0x plus the RGB value with alpha masked off, in hex without
			// leading zeros: Color(18, 52, 86) gives 0x123456 and pure blue gives 0xff. Opaque
			// black would give 0x0 and is written as 0xff000000 instead. Black with any other
			// alpha still gives 0x0, since Color.equals compares alpha too.
			String hex = Integer.toHexString(game.backgroundColor.getRGB() & 0x00FFFFFF);
			
			if(game.backgroundColor.equals(new Color(0,0,0,255)))
			{
				hex = "ff000000";	
			}
			
			appDelegate = appDelegate.replace("[backgroundColor]", "0x" + hex);
			
			// The bar, bar background and border colours follow the same rule as the background
			// colour.
			hex = Integer.toHexString(game.barColor.getRGB() & 0x00FFFFFF);

			if(game.barColor.equals(new Color(0,0,0,255)))
			{
				hex = "ff000000";	
			}
			
			appDelegate = appDelegate.replace("[barColor]", "0x" + hex);
			
			hex = Integer.toHexString(game.barBackgroundColor.getRGB() & 0x00FFFFFF);
			
			if(game.barBackgroundColor.equals(new Color(0,0,0,255)))
			{
				hex = "ff000000";	
			}
			
			appDelegate = appDelegate.replace("[barBackgroundColor]", "0x" + hex);
			
			hex = Integer.toHexString(game.borderColor.getRGB() & 0x00FFFFFF);
			
			if(game.borderColor.equals(new Color(0,0,0,255)))
			{
				hex = "ff000000";	
			}
			
			appDelegate = appDelegate.replace("[borderColor]", "0x" + hex);
			
			appDelegate = appDelegate.replace("[borderThickness]", "" + game.borderThickness);
			appDelegate = appDelegate.replace("[barWidth]", "" + game.barWidth);
			appDelegate = appDelegate.replace("[barHeight]", "" + game.barHeight);
			
			// barLocation picks the bar's vertical anchor, and barX always centres it. With
			// barWidth 200 and barHeight 20, location 0 subtracts currScale times 100 and times 10
			// from half the game width and height, centring the bar on both axes.
			if(game.barLocation == 0)
			{
				appDelegate = appDelegate.replace("[barX]", "gameWidth / 2 - currScale * " + game.barWidth / 2);
				appDelegate = appDelegate.replace("[barY]", "gameHeight / 2 - currScale * " + game.barHeight / 2);
			}

			else if(game.barLocation == 2)
			{
				// Location 2 anchors to the bottom edge: with barHeight 20 and borderThickness 2,
				// barY is gameHeight minus currScale times 22.
				appDelegate = appDelegate.replace("[barX]", "gameWidth / 2 - currScale * " + game.barWidth / 2);
				appDelegate = appDelegate.replace("[barY]", "gameHeight - currScale * " + (game.barHeight + game.borderThickness));
			}

			else
			{
				// Any other location anchors to the top, one scaled border thickness down.
				appDelegate = appDelegate.replace("[barX]", "gameWidth / 2 - currScale * " + game.barWidth / 2);
				appDelegate = appDelegate.replace("[barY]", "currScale * " + game.borderThickness);
			}

			appDelegate = appDelegate.replace("[barOffsetX]", "" + game.barOffsetX);
			appDelegate = appDelegate.replace("[barOffsetY]", "" + game.barOffsetY);
			
			appDelegate = appDelegate.replace("[barOffsetXTablet]", "" + game.barOffsetXTablet);
			appDelegate = appDelegate.replace("[barOffsetYTablet]", "" + game.barOffsetYTablet);
			
			appDelegate = appDelegate.replace("[barScale]", "" + game.barScalePhone);
			appDelegate = appDelegate.replace("[barScaleTablet]", "" + game.barScaleTablet);			
			
			appDelegate = appDelegate.replace("[barScale]", "" + game.barScalePhone);
			appDelegate = appDelegate.replace("[barScaleTablet]", "" + game.barScaleTablet);

			FileUtil.writeStringToFile(projDir + "Classes/ApplicationDelegate.m", appDelegate);
			
			// The plist placeholders are bare words and String.replace changes every occurrence,
			// so each appearance of BUNDLEID, BUNDLEVERSION, PRODUCTNAME or ORIENTATION anywhere
			// in the file is replaced.
			String plist = new String(FileUtil.readFile(new File(projDir + sep + "Application-Info.plist")));
			plist = plist.replace("BUNDLEID", G.getGame().bundleID);
			plist = plist.replace("BUNDLEVERSION", G.getGame().bundleVersion);
			plist = plist.replace("PRODUCTNAME", G.getGame().appName);
			
			// Orientation 1 means landscape-right; any other value means portrait.
			if(game.orientation == 1)
			{
				plist = plist.replace("ORIENTATION", "UIInterfaceOrientationLandscapeRight");
			}
			
			else
			{
				plist = plist.replace("ORIENTATION", "UIInterfaceOrientationPortrait");
			}
			
			// Writes a plist boolean element holding the inverse of useGlossyIcon, so true becomes
			// <false/>.
			plist = plist.replace("GLOSSYICON", "<" + !G.getGame().useGlossyIcon + "/>");

			FileUtil.writeStringToFile(projDir + sep + "Application-Info.plist", plist);

			// The prebuilt static library is copied only when exporting on macOS.
			if(Util.isMacOSX())
			{
				FileUtil.copy(new File("plaf/ios/libCallera.a"), new File(projDir + sep + "libCallera.a"));
			}

			FileUtil.copy(f, new File(projDir + sep + "/AppScaffold.xcodeproj/project.pbxproj"));

			// Game data files land in the project root under flat names; the snippet list becomes
			// behaviors.xml.
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "game.xml", projDir + sep + "game.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "resources/data.xml", projDir + sep + "data.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/scenes.xml", projDir + sep + "scenes.xml");
			FileUtil.copy(Locations.getGameDirectory(game) + sep + "snippets/list.xml", projDir + sep + "behaviors.xml");

			GameFileWriter.write(true, false, G.getGame());
			
			for(SceneModel s : game.getScenes())
			{
				// Scene files are renamed to scene-<id>.xml and scene-<id>.scn, the paths
				// generateFileReferences wrote into the pbxproj.
				FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/" + s.getID() + ".xml", projDir + sep + "scene-" + s.getID() + ".xml");
				FileUtil.copy(Locations.getGameDirectory(game) + sep + "scenes/" + s.getID() + ".scn", projDir + sep + "scene-" + s.getID() + ".scn");
			}
			
			// Behaviours are converted on four threads. The design-mode filter applies only to web
			// projects; otherwise every snippet is compiled. A failing snippet is logged and the
			// others still run.
			ExecutorService taskExecutor = Executors.newFixedThreadPool(4);
			SnippetsWriter.counter = 4;
    		
			for(final BaseSnippet s : game.getSnippets())
			{
				if (game.isWebProject() && !s.isDesignMode())
				{
					continue;
				}
				
        		taskExecutor.execute(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				try
        				{
        					compileBehavior((ISnippet) s, game, projDir, "/");
        				}
        				
        				catch(Exception e)
        				{
        					Debug.error(e);
        				}
        			}
        		});
			}
			
			// shutdown accepts no new tasks, and awaitTermination with Long.MAX_VALUE then blocks
			// until every queued conversion has finished, so all .mm files are in place before
			// fonts and atlases are handled. An interrupt is only logged and the export carries
			// on.
			taskExecutor.shutdown();
			
			try
			{
				taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			}

			catch (InterruptedException e)
			{
				Debug.error(e);
			}
			
			// Fonts are converted before atlas packing because their page images, font<id>.png and
			// font<id>@2x.png in the game's ios folder, are packed into atlases; this set lists
			// the fonts whose pages the packer may include.
			Set<Integer> fonts = new HashSet<Integer>();
			
			for(Resource r : game.getResources().getResources())
			{
				String rootDir = projDir + sep;
						
				if(r instanceof EditableFont)
				{
					EditableFont font = (EditableFont) r;

					convertFont(rootDir, font, true);
					convertFont(rootDir, font, false);
					
					fonts.add(r.getID());
				}
			}
			
			atlasMap.put(0, null);
			
			// Every atlas used by a resource open in the workspace is rebuilt instead of copied
			// from the cache. Inside this loop the local atlases set hides the static field of the
			// same name.
			Set<Integer> dirtyAtlases = new HashSet<Integer>();
			
			//Calculate the set of dirty atlases
			for (CalleraDoc doc : SW.get().getWorkspace().getAllOpenedDocuments())
			{
				AbstractResource res = doc.getResource();
				
				Set<Integer> atlases = game.getAtlasesForResource(res);
				
				for (int i : atlases)
				{
					dirtyAtlases.add(i);
				}
			}
			
			// A fresh pool is needed because the first one was shut down. The loop walks atlasMap,
			// so it also covers IDs that the target check left out of the atlases map; an ID
			// without an Atlas object throws inside its task, where the exception is logged.
			taskExecutor = Executors.newFixedThreadPool(4);
			
			final int atlasCount = atlasMap.size();
    		SnippetsWriter.counter = 0;
    		
			for(final int atlasID : atlasMap.keySet())
			{
        		taskExecutor.execute(new Runnable()
        		{
        			@Override
        			public void run()
        			{
						try
						{
							// counter counts atlas tasks as they start. The progress text is set
							// on the Swing event thread, since Swing components may only be
							// touched there.
							SnippetsWriter.counter++;
		        			
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run() 
								{
									SW.get().getApp().getTaskManager().setProgressMessage(String.format(LanguagePack.get().get("test.game.progress1"),
											SnippetsWriter.counter, atlasCount));
								}
							});
							
							boolean dirty = dirtyAtlases.contains((atlasID));
							boolean pvr = game.getAtlases().get(atlasID).isPVR();
							
							File image1xml = new File(projDir + sep + "graphics/1x/atlas" + atlasID + ".xml");
							File image2xml = new File(projDir + sep + "graphics/2x/atlas" + atlasID + "@2x.xml");
							
							File image1x = new File(projDir + sep + "graphics/1x/atlas" + atlasID + ".png");
							File image2x = new File(projDir + sep + "graphics/2x/atlas" + atlasID + "@2x.png");
							
							File image1xpvr = new File(projDir + sep + "graphics/1x/atlas" + atlasID + ".pvr");
							File image2xpvr = new File(projDir + sep + "graphics/2x/atlas" + atlasID + "@2x.pvr");
							
							File cacheimage1x = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + ".png");
							File cacheimage2x = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + "@2x.png");
							File cacheimage1xml = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + ".xml");
							File cacheimage2xml = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + "@2x.xml");
							
							File cacheimage1xpvr = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + ".pvr");
							File cacheimage2xpvr = new File(Locations.getGameDirectory(game) + "/atlases/" + atlasID + "@2x.pvr");
							
							//If any file is missing, just do a regen.
							if((!cacheimage1x.exists() && !pvr) ||
								(!cacheimage2x.exists() && !pvr) ||
								(!cacheimage1xml.exists()) ||
								(!cacheimage2xml.exists()) ||
								(!cacheimage1xpvr.exists() && pvr) ||
								(!cacheimage2xpvr.exists() && pvr))
							{
								// Which cache files count depends on format: a PVR atlas needs its
								// .pvr pair and XML pair, a PNG atlas its .png pair and XML pair.
								dirty = true;
							}
							
							// Rebuild when an open document forces it, when a cache file is
							// missing or when the Atlas object itself reports dirty; otherwise the
							// cached files are copied in unchanged.
							if(dirty || G.getGame().getAtlases().get(atlasID).isDirty())
							{
								File[] atlas = generateIndividualAtlas(game, atlasID, fonts);
								
								// Returning here ends only this atlas's task; the other atlases
								// and the rest of the export carry on without it.
								if(atlas == null)
								{
									return;
								}
								
								// The indices follow generateIndividualAtlas: 0 is the 1x XML, 1
								// the 1x PNG, 2 the @2x XML and 3 the @2x PNG. The temporary
								// originals are deleted once copied.
								FileUtil.copy(atlas[0], image1xml);
								FileUtil.copy(atlas[1], image1x);
								FileUtil.copy(atlas[2], image2xml);
								FileUtil.copy(atlas[3], image2x);
								
								atlas[0].delete();
								atlas[1].delete();
								atlas[2].delete();
								atlas[3].delete();
								
								//Save the Atlas for Export in the Game folder...
								new File(Locations.getGameDirectory(game) + "/atlases/").mkdirs();
								
								FileUtil.copy(image1xml, cacheimage1xml);
								FileUtil.copy(image2xml, cacheimage2xml);
								
								// For a PVR atlas the PNGs are converted and then removed, so the
								// project holds only the .pvr files its pbxproj entries name, and
								// the cache keeps only the .pvr pair.
								if(pvr)
								{
									convertToPVR(image1x, image1xpvr);
									convertToPVR(image2x, image2xpvr);
									
									image1x.delete();
									image2x.delete();
									
									FileUtil.copy(image1xpvr, cacheimage1xpvr);
									FileUtil.copy(image2xpvr, cacheimage2xpvr);									
								}
								
								else
								{
									FileUtil.copy(image1x, cacheimage1x);
									FileUtil.copy(image2x, cacheimage2x);
								}
								
								// Marking the atlas clean after its cache is written lets the next
								// export take the copy path for it.
								G.getGame().getAtlases().get(atlasID).markAsClean();
							}

							else
							{
								Debug.log("Skipping atlas... " + atlasID);
								
								FileUtil.copy(cacheimage1xml, image1xml);
								FileUtil.copy(cacheimage2xml, image2xml);
								
								if(pvr)
								{
									FileUtil.copy(cacheimage1xpvr, image1xpvr);
									FileUtil.copy(cacheimage2xpvr, image2xpvr);
								}
								
								else
								{
									FileUtil.copy(cacheimage1x, image1x);
									FileUtil.copy(cacheimage2x, image2x);
								}
							}
						}
				
						catch(Exception e)
						{
							Debug.error(e);
						}
        			}
        		});
			}
			
			taskExecutor.shutdown();
			
			try
			{
				taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			}

			catch (InterruptedException e)
			{
				Debug.error(e);
			}
			
			//Find and copy the Default Splash to the project directory.
			FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-splash-half.png"), new File(projDir + sep + "Default.png"));
			FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-splash.png"), new File(projDir + sep + "Default@2x.png"));
			
			// A failure in any of these four copies ends the export with null through the outer
			// catch, unlike the iPad files below, which each have a fallback.
			FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-icon-half.png"), new File(projDir + sep + "Icon.png"));
			FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-icon.png"), new File(projDir + sep + "Icon@2x.png"));
			
			// Missing iPad launch images are replaced by placeholders bundled with the
			// application; missing iPad icons are replaced by the full-size iPhone icon.
			if(game.appType != Game.IPHONE_ONLY)
			{
				try
				{
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ipad-splash-half.png"), new File(projDir + sep + "Default~ipad.png"));
				}
				
				catch(Exception e)
				{
					Debug.error("Couldn't find iPad splash. Substituting with a dummy version.");
					
					FileUtil.send(Loader.getResourceAsStream("res/mobile/splash-ipad.png"), new FileOutputStream(projDir + sep + "Default~ipad.png"));
				}
				
				try
				{
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ipad-splash.png"), new File(projDir + sep + "Default@2x~ipad.png"));
				}
				
				catch(Exception e)
				{
					Debug.error("Couldn't find iPad splash. Substituting with a dummy version.");

					FileUtil.send(Loader.getResourceAsStream("res/mobile/splash-ipad@2x.png"), new FileOutputStream(projDir + sep + "Default@2x~ipad.png"));
				}
				
				try
				{
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ipad-icon-half.png"), new File(projDir + sep + "Icon-72.png"));
				}
				
				catch(Exception e)
				{
					Debug.error("Couldn't find iPad icon. Substituting with full size icon.");
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-icon.png"), new File(projDir + sep + "Icon-72.png"));
				}
				
				try
				{
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ipad-icon.png"), new File(projDir + sep + "Icon-144.png"));
				}
				
				catch(Exception e)
				{
					Debug.error("Couldn't find iPad icon. Substituting with full size icon.");
					FileUtil.copy(new File(Locations.getGameDirectory(game) + sep + "ios-icon.png"), new File(projDir + sep + "Icon-144.png"));
				}
			}

			// Last pass copies sounds into the project. Fonts were handled above, and names ending
			// in png belong to images, which reach the project only through atlases.
			for(Resource r : game.getResources().getResources())
			{
				String rootDir = projDir + sep;
				String fileName = getFilename(r, true);
				String convertedName = getFilename(r, false);
				
				String resourceName = getFilename(r, true);
				
				// Only sounds can reach the else-if branch: getFilename gives images a .png name
				// and other types an empty name, and fonts are caught here first.
				if(r instanceof EditableFont)
				{
					//Do nothing. Already copied out conversions above.
				}
				
				else if(!resourceName.equals("") && !resourceName.endsWith("png"))
				{
					// The extension is the text after the first dot, so sound7.mp3 gives .mp3,
					// which is passed on to locate the stored file.
					String ext = "." + resourceName.split("\\.")[1];
					
					String localName = Locations.getResourceLocation(game, r, ext, false, false, false);
					
					FileUtil.copy(new File(localName), new File(rootDir + fileName));
										
					if(r instanceof ISoundClip)
					{
						// On macOS, afconvert turns the copied mp3 into convertedName, the name the
						// project references. Streams become IMA4 AIFC and other sounds become
						// 16-bit little-endian CAF. convertedName is deleted first and the mp3
						// afterwards. For example, streaming sound 7 ends up as sound7.aifc.
						if(Util.isMacOSX())
						{
							if(((ISoundClip)r).isStream())
							{
								String command = "afconvert -f AIFC -d ima4 " + fileName + "";
								new File(rootDir + convertedName).delete();
								Util.runCommand(command, projDir);
								new File(rootDir + fileName).delete();
							}
							
							else
							{
								String command = "afconvert -f caff -d LEI16 " + fileName + "";
								new File(rootDir + convertedName).delete();
								Util.runCommand(command, projDir);
								new File(rootDir + fileName).delete();
							}
						}
						
						else
						{
							// Without afconvert only streams change, being renamed to
							// sound<id>.stream; other sounds stay as sound<id>.mp3.
							if(((ISoundClip)r).isStream())
							{
								String fname = "sound" + r.getID() + ".stream";
								new File(rootDir + fileName).renameTo(new File(rootDir + fname));
							}
						}
					}
				}
				
				else
				{
					Debug.log("Skipping... " + r.getName());
				}
			}
			
			return new File(projDir);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return null;
	}

	/**
	 * Puts one behaviour's Objective-C++ source into the project's Classes folder as
	 * <classname>.mm. The source is regenerated through SnippetsWriter when the snippet is open in
	 * the workspace, is not marked compiled for iOS, or has no cached file in the game's
	 * behavior-ios folder; otherwise the cached file is copied. Runs on the snippet pool.
	 */
	private static void compileBehavior(ISnippet s, Game game, String projDir, String sep) throws Exception
	{
		boolean dirty = false;
		
		if(SW.get().getWorkspace().isResourceOpen(s))
		{
			dirty = true;
        }
        
        if(!SW.get().getApp().getSnippetManager().isCompiledForIOS(s))
        {
        	dirty = true;
        }
        
        String outFolder = "Classes/";
        String classname = "";

        // Arbitrary snippets keep their full class name, and others drop the scripts. prefix, so
        // scripts.Jump becomes Jump. The same rule names the file in every pbxproj section.
        if(s.isArbitrary())
        {
        	classname = s.getClassname();
        }

        else
        {
        	classname = s.getClassname().substring("scripts.".length());
        }

        String sourceLoc = Locations.getGameDirectory(game) + sep + "behavior-ios/" + classname + ".mm";
        File cache = new File(sourceLoc);
        
        if(dirty || !cache.exists())
        {
        	// convert returns the path of the freshly written source, which then replaces the
        	// cache path as the file copied into the project.
        	sourceLoc = SnippetsWriter.convert(game, s, "OBJC", false, game.getSnippetList().size());
    		SW.get().getApp().getSnippetManager().markAsCompiledForIOS(s);
        }

		File out = new File(projDir + sep + outFolder + classname + ".mm");
		
		FileUtil.copy(new File(sourceLoc), out);
		
		// Only dirty snippets refresh the cache; a snippet converted just because its cache file
		// was missing is not written back to it.
		if(dirty)
		{
			new File(Locations.getGameDirectory(game) + sep + "behavior-ios/").mkdirs();
			FileUtil.copy(out, cache);
		}
		
		SnippetsWriter.counter++;
	}

	private static void convertFont(String rootDir, EditableFont font, boolean doubleRes) throws Exception
	{
		String sourceDir = Locations.getGameDirectory(G.getGame()) + "/ios/";

		if(!(new File(sourceDir + "font" + font.getID() + "@2x" + ".fnt").exists()))
		{
			FontWriter.convertFont(font, true);
			FontWriter.convertFont(font, false);
		}

		FileUtil.copy(
			sourceDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".fnt",
			rootDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".fnt");
	}

	/**
	 * Synchronized because every call shares the fixed work files in.png and in.pvr in
	 * ext-tools/pvr while atlas tasks run in parallel; without the lock two conversions could
	 * overwrite each other's input. The tool runs with that folder as working directory, and its
	 * result is read from in.pvr and copied to out before both work files are deleted.
	 */
	private static synchronized void convertToPVR(File in, File out) throws Exception
	{
		File temp1 = new File("ext-tools/pvr/in.png");
		File temp2 = new File("ext-tools/pvr/in.pvr");

		FileUtil.copy(in, temp1);
		
		// Windows and Linux each get their own executable; the default command is used on macOS
		// and any other system.
		String command = "./PVRTexTool -yflip0 -fOGL4444 -iin.png";

		if(Util.isWindows())
		{
			command = "ext-tools/pvr/PVRTexTool -yflip0 -fOGL4444 -iin.png";	
		}
		
		else if(Util.isLinux())
		{
			command = "./PVRTexToolLinux -yflip0 -fOGL4444 -iin.png";
		}
		
		Util.runCommand(command, "ext-tools/pvr/");
	
		FileUtil.copy(temp2, out);
		
		temp1.delete();
		temp2.delete();
	}
	
	/**
	 * Packs one atlas into two scratch files for the preview and returns the image read from
	 * file1, which sits in the position generateIndividualAtlas uses for its 1x PNG. Returns null
	 * if collecting, packing or reading throws. The file list is built exactly as in
	 * generateIndividualAtlas.
	 */
	private static BufferedImage generateAtlas(Game game, int atlasID, Set<Integer> fonts)
	{
        File file1 = new File(Locations.SCRATCH_FOLDER + "/testatlas1.png");
        File file2 = new File(Locations.SCRATCH_FOLDER + "/testatlas2.png");
        
        file1.getParentFile().mkdirs();
        file2.getParentFile().mkdirs();
        
        try
        {
            //Collect the images that belong to this atlas
            
        	String loc = Locations.getGameDirectory(game) + "/resources/";
        	ArrayList<File> list = new ArrayList<File>();
    		
    		// Each actor is scanned twice: first for animations pinned to this atlas, whatever
    		// atlas the actor uses, then, only when the actor itself is on this atlas, for
    		// animations with ID -1 that follow it. With an actor on atlas 2, animation A at -1
    		// and animation B at 5, atlas 2 gets A and atlas 5 gets B.
    		for(IActorType t : game.getAllActorTypes())
    		{
    			for(Animation a : t.getSprite().getAnimations())
    			{
    				int animID = a.getID();
    				int animAtlasID = ((EditableAnimation) a).getAtlasID();
    				
    				if(animAtlasID == -1 || animAtlasID != atlasID)
    				{
    					continue;
    				}

                    // Only @2x sources are listed for animations, tilesets and backgrounds; an
                    // animation's file is named <sprite id>-<animation id>@2x.png in the resources
                    // folder.
                    list.add(new File(loc + t.getSprite().getID() + "-" + animID + "@2x.png"));
    			}
    			
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}

    			for(Animation a : t.getSprite().getAnimations())
    			{
    				int animID = a.getID();
    				int animAtlasID = ((EditableAnimation) a).getAtlasID();
    				
    				if(animAtlasID != -1)
    				{
    					continue;
    				}

                    list.add(new File(loc + t.getSprite().getID() + "-" + animID + "@2x.png"));
    			}
    		}
    		
    		for(EditableTileset t : game.getAllTilesets())
    		{
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}
    			
    			list.add(new File(loc + t.getID() + "@2x.png"));
    		}
    		
    		for(EditableBackground t : game.getAllBackgrounds())
    		{
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}
    			
                EditableAnimation a = t.getAnimation();                
                
                for(int i = 0; i < a.getNumFrames(); i++)
                {
        			list.add(new File(loc + t.getID() + "-" + i + "@2x.png"));
                }
        	}
    		
    		// The joystick images go into atlas 0 only, at both resolutions.
    		if(atlasID == 0)
			{
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/inner-joystick@2x.png"));
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/inner-joystick.png"));

				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/outer-joystick@2x.png"));
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/outer-joystick.png"));
			}
    		
    		// fonts must hold font IDs only, since each resource is cast to EditableFont; any
    		// other type throws and the method returns null.
    		for(int fontID : fonts)
    		{
    			EditableFont f = (EditableFont) game.getResource(fontID);
    			
    			if(f.getAtlasID() != atlasID)
    			{
    				continue;
    			}
    			
    			String rootDir = Locations.getGameDirectory(game) + "/ios/";

    			list.add(new File(rootDir + "font" + fontID + ".png"));
    			list.add(new File(rootDir + "font" + fontID + "@2x.png"));
    		}

            AtlasPacker packer = new AtlasPacker();				
            packer.pack(atlasID, game.getAtlases().get(atlasID).getName(), list , 2048, 2048, 2, file2, file1);

            return ImageIO.read(file1);
        }

        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
	}	
	
	private static File[] generateIndividualAtlas(Game game, int atlasID, Set<Integer> fonts)
	{
		if(atlasID < 0)
		{
			return null;
		}
		
		String loc = Locations.getGameDirectory(game) + "/resources/";
		String outLoc = Locations.getTempGameLocation() + "/" + atlasID + "/";
		new File(outLoc).mkdirs();
		
		File out = new File(outLoc, ATLAS_2PNG);
		File halfOut = new File(outLoc, ATLAS_PNG);
		
		File xml = new File(outLoc, ATLAS_2XML);
		File halfXML = new File(outLoc, ATLAS_XML);
		
		try
		{
			//List up the files that need to be copied in, then call the packer		
                
			ArrayList<File> list = new ArrayList<File>();
			    		
    		for(IActorType t : game.getAllActorTypes())
    		{
    			for(Animation a : t.getSprite().getAnimations())
    			{
    				int animID = a.getID();
    				int animAtlasID = ((EditableAnimation) a).getAtlasID();
    				
    				if(animAtlasID == -1 || animAtlasID != atlasID)
    				{
    					continue;
    				}

    				list.add(new File(loc + t.getSprite().getID() + "-" + animID + "@2x.png"));
    			}
    			
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}

    			for(Animation a : t.getSprite().getAnimations())
    			{
    				int animID = a.getID();
    				int animAtlasID = ((EditableAnimation) a).getAtlasID();
    				
    				if(animAtlasID != -1)
    				{
    					continue;
    				}

    				list.add(new File(loc + t.getSprite().getID() + "-" + animID + "@2x.png"));
    			}
    		}
    		
    		for(EditableTileset t : game.getAllTilesets())
    		{
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}

    			list.add(new File(loc + t.getID() + "@2x.png"));
    		}
    		
    		for(EditableBackground t : game.getAllBackgrounds())
    		{
    			if(t.getAtlasID() != atlasID)
    			{
    				continue;
    			}
    			
                EditableAnimation a = t.getAnimation(); 
                
                for(int i = 0; i < a.getNumFrames(); i++)
                {
                	list.add(new File(loc + t.getID() + "-" + i + "@2x.png"));
                }
    		}
    		
    		if(atlasID == 0)
			{
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/inner-joystick@2x.png"));
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/inner-joystick.png"));

				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/outer-joystick@2x.png"));
				list.add(new File(Locations.getGameDirectory(G.getGame()) + "/outer-joystick.png"));
			}
    		
    		for(int fontID : fonts)
    		{
    			EditableFont f = (EditableFont) game.getResource(fontID);
    			
    			if(f.getAtlasID() != atlasID)
    			{
    				continue;
    			}
    			
    			String rootDir = Locations.getGameDirectory(game) + "/ios/";
                    
    			list.add(new File(rootDir + "font" + fontID + ".png"));
    			list.add(new File(rootDir + "font" + fontID + "@2x.png"));
    		}

            AtlasPacker packer = new AtlasPacker();
            packer.atlasID = atlasID;
            packer.pack(atlasID, game.getAtlases().get(atlasID).getName(), list , 2048, 2048, 2, out, halfOut);
		
            return new File[]{halfXML, halfOut, xml, out};
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Fills the pbxproj template with the six generated sections and the device family, writes it
	 * to the sandbox as project.pbxproj and returns that file, or null when writing fails or
	 * throws.
	 */
	private static File generateProject(String buildFiles, String fileReferences, String classes, String resources, String resourceBuildPhases, String sourceBuildPhases)
	{
		try
		{
			//Set Device Target (e.g. Universal, iPhone, iPad)
			String devices = "1";
			
			// Xcode's device family setting uses 1 for iPhone and 2 for iPad: IPAD_ONLY gives 2,
			// UNIVERSAL and any higher type give 1,2, and every other type gives 1.
			if(G.getGame().appType == Game.IPAD_ONLY)
			{
				devices = "2";
			}
			
			else if(G.getGame().appType >= Game.UNIVERSAL)
			{
				devices = "1,2";
			}
			
			String s = new String(FileUtil.readFile(new File("plaf/ios/template.pbxproj")));
			// String.replace swaps every occurrence, so a marker used more than once in the
			// template is filled everywhere by one call.
			s = s.replace("[BUILDFILES]", buildFiles);
			s = s.replace("[FILEREFS]", fileReferences);
			s = s.replace("[CLASSES]", classes);
			s = s.replace("[RESOURCES]", resources);
			s = s.replace("[RESOURCESBUILDPHASE]", resourceBuildPhases);
			s = s.replace("[SOURCESBUILDPHASE]", sourceBuildPhases);
			s = s.replace("[DEVICE_DEPLOY]", devices);
			s = s.replace("[DEVICE_DEPLOY]", devices);
			
			boolean result = FileUtil.writeStringToFile(Locations.getSandboxLocation() + "/project.pbxproj", s);
			
			if(!result)
			{
				return null;
			}
			
			else
			{
				return new File(Locations.getSandboxLocation() + "/project.pbxproj");
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return null;
	}
	
	/**
	 * Assigns a file-reference ID to each project object, keyed by the object or a string:
	 * snippets, scenes plus scn<id> for each .scn file, fonts and sounds plus fnt<id> and
	 * fnt<id>2x for each font's .fnt files, aux file names and atlas paths. The section builders
	 * look up exactly these keys; a missing key puts the text null into the pbxproj.
	 */
	private static HashMap<Object, String> generateFileIdentifiers(Game game)
	{
		HashMap<Object, String> toReturn = new HashMap<Object, String>();
      
		for(BaseSnippet s : game.getSnippets())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(SceneModel s : game.getScenes())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
			
			toReturn.put("scn" + s.getID(), prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(Resource r : game.getResources().getResources())
		{
			if(isValidResource(r))
			{
				toReturn.put(r, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
				nextID++;
				
				if(r instanceof EditableFont)
				{
					toReturn.put("fnt"+r.getID(), prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
					nextID++;
					
					toReturn.put("fnt"+r.getID()+"2x", prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
					nextID++;
				}							
			}
		}
		
		for(String s : auxFiles)
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(String s : atlases.keySet())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		return toReturn;
	}
	
	/**
	 * Mirrors generateFileIdentifiers key for key but draws later numbers from nextID. Starting at
	 * 42650, a game with one snippet, no scenes or resources, the four iPhone aux files and atlas
	 * 0's four files gets file IDs A69A to A6A2 and build IDs A6A3 to A6AB.
	 */
	private static HashMap<Object, String> generateBuildIdentifiers(Game game)
	{
		HashMap<Object, String> toReturn = new HashMap<Object, String>();
      
		for(BaseSnippet s : game.getSnippets())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(SceneModel s : game.getScenes())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
			
			toReturn.put("scn" + s.getID(), prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(Resource r : game.getResources().getResources())
		{
			if(isValidResource(r))
			{
				toReturn.put(r, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
				nextID++;
				
				if(r instanceof EditableFont)
				{
					toReturn.put("fnt"+r.getID(), prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
					nextID++;
					
					toReturn.put("fnt"+r.getID()+"2x", prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
					nextID++;
				}							
			}
		}
		
		for(String s : auxFiles)
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		for(String s : atlases.keySet())
		{
			toReturn.put(s, prefix + Integer.toString(nextID, 16).toUpperCase() + suffix);
			nextID++;
		}
		
		return toReturn;
	}
	
	/**
	 * Only fonts and sounds get their own pbxproj entries; images reach the project through atlas
	 * files instead.
	 */
	private static boolean isValidResource(Resource r)
	{
		return r instanceof EditableFont || r instanceof ISoundClip;
	}
		
	/**
	 * override true gives the name a sound is copied under, sound<id>.mp3; false gives the
	 * converted name the pbxproj uses, .aifc for streams and .caf otherwise. Sprites, tilesets,
	 * backgrounds and fonts ignore override, and any other type gets an empty name.
	 */
	private static String getFilename(Resource r, boolean override)
	{
		if(r instanceof Sprite)
		{
			return "sprite" + r.getID() + ".png";
		}

		else if(r instanceof Tileset)
		{
			return "tileset" + r.getID() + ".png";
		}
		
		else if(r instanceof Background)
		{
			return "background" + r.getID() + ".png";
		}
		
		else if(r instanceof EditableFont)
		{
			return "font" + r.getID() + ".fnt";
		}
		
		else if(r instanceof ISoundClip)
		{
			if(override)
			{
				return "sound" + r.getID() + ".mp3";
			}
			
			if(((ISoundClip)r).isStream())
			{
				return "sound" + r.getID() + ".aifc";
			}

			else
			{
				return "sound" + r.getID() + ".caf";
			}
		}
		
		return "";
	}

	/**
	 * Sprites, tilesets and backgrounds are typed image.png; every other resource is a plain file.
	 */
	private static String getFiletype(Resource r)
	{
		if(r instanceof Sprite ||  r instanceof Tileset || r instanceof Background)
		{
			return "image.png";
		}

		return "file";
	}
	
	private static String generateBuildFiles(Game game, HashMap<Object, String> fileMap, HashMap<Object, String> buildMap)
	{
		String toReturn = "";
		
		for(BaseSnippet s : game.getSnippets())
		{
			String classname = "";

			if(s.isArbitrary())
			{
				classname = s.getClassname();
			}

			else
			{
				classname = s.getClassname().substring("scripts.".length());
			}
			
			String buildID = buildMap.get(s);
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t" + 
					buildID + 
					" /* " + classname + " */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
			
			toReturn += entry;
		}
		
		for(SceneModel s : game.getScenes())
		{
			String buildID = buildMap.get(s);
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t" + 
					buildID + 
					" /* scene-" + s.getID() + ".xml */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
			
			toReturn += entry;

			buildID = buildMap.get("scn" + s.getID());
			fileID = fileMap.get("scn" + s.getID());
			
			entry = "\n\t\t" + 
					buildID + 
					" /* scene-" + s.getID() + ".scn */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
			
			toReturn += entry;
		}
		
		for(Resource r : game.getResources().getResources())
		{
			if(isValidResource(r))
			{
				String buildID = buildMap.get(r);
				String fileID = fileMap.get(r);
				
				String entry = "\n\t\t" + 
					buildID + 
					" /* " + r.getName() + " */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
				
				toReturn += entry;
				
				if(r instanceof EditableFont)
				{
					buildID = buildMap.get("fnt" + r.getID());
					fileID = fileMap.get("fnt" + r.getID());
					
					entry = "\n\t\t" + 
						buildID + 
						" /* " + r.getName() + " */ = {isa = PBXBuildFile; fileRef = " +
						fileID +
						"; };";
					
					toReturn += entry;
					
					buildID = buildMap.get("fnt" + r.getID() + "2x");
					fileID = fileMap.get("fnt" + r.getID() + "2x");
					
					entry = "\n\t\t" + 
						buildID + 
						" /* " + r.getName() + " */ = {isa = PBXBuildFile; fileRef = " +
						fileID +
						"; };";
					
					toReturn += entry;
				}
			}
		}
		
		String buildID = "";
		String fileID = "";
		String entry = "";
		
		for(String s : auxFiles)
		{
			buildID = buildMap.get(s);
			fileID = fileMap.get(s);
			
			entry = "\n\t\t" + 
					buildID + 
					" /* " + s + " */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
			
			toReturn += entry;
		}
		
		for(String s : atlases.keySet())
		{
			buildID = buildMap.get(s);
			fileID = fileMap.get(s);
			
			entry = "\n\t\t" + 
					buildID + 
					" /* " + s + " */ = {isa = PBXBuildFile; fileRef = " +
					fileID +
					"; };";
			
			toReturn += entry;
		}
		
		return toReturn;
	}

	/**
	 * Builds the PBXFileReference section, giving each file ID a path and a type: snippets are
	 * Objective-C++ sources, scene XML and .fnt files are text.xml, and .scn files and sounds are
	 * plain files.
	 */
	private static String generateFileReferences(Game game, HashMap<Object, String> fileMap)
	{
		String toReturn = "";
		
		for(BaseSnippet s : game.getSnippets())
		{
			String classname = "";

			if(s.isArbitrary())
			{
				classname = s.getClassname();
			}

			else
			{
				classname = s.getClassname().substring("scripts.".length());
			}
			
			String fileID = fileMap.get(s);
				
			String entry = "\n\t\t" + 
					fileID + 
					" /* " + classname + " */ = {" +
					"isa = PBXFileReference; " +
					"fileEncoding = 4; " +
					"lastKnownFileType = sourcecode.cpp.objcpp; " +
					"path = \"" + classname + ".mm\"; " +
					"sourceTree = \"<group>\"; };";
			
			toReturn += entry;
		}
		
		for(SceneModel s : game.getScenes())
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t" + 
					fileID + 
					" /* scene-" + s.getID() + ".xml */ = {" +
					"isa = PBXFileReference; " +
					"fileEncoding = 4; " +
					"lastKnownFileType = text.xml; " +
					"path = \"scene-" + s.getID() + ".xml\"; " +
					"sourceTree = \"<group>\"; };";
			
			toReturn += entry;
			
			fileID = fileMap.get("scn" + s.getID());
			
			entry = "\n\t\t" + 
					fileID + 
					" /* scene-" + s.getID() + ".scn */ = {" +
					"isa = PBXFileReference; " +
					"lastKnownFileType = file; " +
					"path = \"scene-" + s.getID() + ".scn\"; " +
					"sourceTree = \"<group>\"; };";
			
			toReturn += entry;
		}
		
		for(Resource r : game.getResources().getResources())
		{
			if(isValidResource(r))
			{
				String fileID = fileMap.get(r);
				
				String entry = "\n\t\t" + 
					fileID + 
					" /* " + r.getName() + " */ = {" +
					"isa = PBXFileReference; " +
					"lastKnownFileType = " + getFiletype(r) + "; " +
					"path = " + getFilename(r, false) + "; " +
					"sourceTree = \"<group>\"; };";

				toReturn += entry;
				
				if(r instanceof EditableFont)
				{
					fileID = fileMap.get("fnt"+r.getID());
					
					entry = "\n\t\t" + 
						fileID + 
						" /* " + r.getName() + " */ = {" +
						"isa = PBXFileReference; " +
						"lastKnownFileType = text.xml; " +
						"path = font" + r.getID() + ".fnt; " +
						"sourceTree = \"<group>\"; };";
					
					toReturn += entry;

					fileID = fileMap.get("fnt"+r.getID()+"2x");
					
					entry = "\n\t\t" + 
						fileID + 
						" /* " + r.getName() + " */ = {" +
						"isa = PBXFileReference; " +
						"lastKnownFileType = text.xml; " +
						"path = \"font" + r.getID() + "@2x.fnt\"; " +
						"sourceTree = \"<group>\"; };";
					
					toReturn += entry;
				}				
			}
		}
		
		for(String s : auxFiles)
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t" + 
				fileID + 
				" /* " + s + " */ = {" +
				"isa = PBXFileReference; " +
				"lastKnownFileType = image.png; " +
				"path = \"" + s + "\"; " +
				"sourceTree = \"<group>\"; };";
	
			toReturn += entry;
		}
		
		for(String s : atlases.keySet())
		{
			// An atlas path starts as image.png, becomes file for a PVR atlas, and becomes
			// text.xml for any XML path whatever the format, so atlas3.xml is text.xml even when
			// atlas 3 is PVR.
			String type = "image.png";
			int atlasID = atlases.get(s);
			
			if(game.getAtlases().get(atlasID).isPVR())
			{
				type = "file";
			}
			
			if(s.endsWith("xml"))
			{
				type = "text.xml";
			}
			
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t" + 
				fileID + 
				" /* " + s + " */ = {" +
				"isa = PBXFileReference; " +
				"lastKnownFileType = " + type + "; " +
				"path = \"" + s + "\"; " +
				"sourceTree = \"<group>\"; };";
	
			toReturn += entry;
		}
		
		return toReturn;
	}
	
	/**
	 * Lists the file IDs of all behaviour sources, one indented line each ending in a comma, for
	 * the [CLASSES] marker.
	 */
	private static String generateClasses(Game game, HashMap<Object, String> fileMap)
	{
		String toReturn = "";
		
		for(BaseSnippet s : game.getSnippets())
		{
			String classname = "";

			if(s.isArbitrary())
			{
				classname = s.getClassname();
			}

			else
			{
				classname = s.getClassname().substring("scripts.".length());
			}
			
			String fileID = fileMap.get(s);
				
			String entry = "\n\t\t\t\t" + 
					fileID + 
					" /* " + classname + " */,";
			
			toReturn += entry;
		}
		
		return toReturn;
	}
	
	/**
	 * Lists file IDs for the [RESOURCES] marker: scenes with their .scn files, fonts with their
	 * two .fnt files, sounds, aux images and atlas files, in the same order as the other sections.
	 */
	private static String generateResources(Game game, HashMap<Object, String> fileMap)
	{
		String toReturn = "";
		
		for(SceneModel s : game.getScenes())
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* scene-" + s.getID() + ".xml */,";
	
			toReturn += entry;
			
			fileID = fileMap.get("scn" + s.getID());
			
			entry = "\n\t\t\t\t" + 
					fileID + 
					" /* scene-" + s.getID() + ".scn */,";
		
			toReturn += entry;
		}
		
		for(Resource r : game.getResources().getResources())
		{	
			if(isValidResource(r))
			{
				String fileID = fileMap.get(r);
				
				String entry = "\n\t\t\t\t" + 
					fileID + 
					" /* " + r.getName() + " */,";
		
				toReturn += entry;
				
				if(r instanceof EditableFont)
				{
					fileID = fileMap.get("fnt"+r.getID());
					
					entry = "\n\t\t\t\t" + 
						fileID + 
						" /* " + r.getName() + " */,";
			
					toReturn += entry;
					
					fileID = fileMap.get("fnt"+r.getID()+"2x");
					
					entry = "\n\t\t\t\t" + 
						fileID + 
						" /* " + r.getName() + " */,";
			
					toReturn += entry;
				}
			}
		}
		
		for(String s : auxFiles)
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* " + s + " */,";
	
			toReturn += entry;
		}
		
		for(String s : atlases.keySet())
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* " + s + " */,";
	
			toReturn += entry;
		}
		
		return toReturn;
	}

	/**
	 * writeProjectImpl passes the build-ID map here, so the Resources build phase lists build IDs,
	 * which is what Xcode build phases refer to.
	 */
	private static String generateResourceBuildPhases(Game game, HashMap<Object, String> fileMap)
	{
		String toReturn = "";
		
		for(SceneModel s : game.getScenes())
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* scene-" + s.getID() + ".xml */,";
	
			toReturn += entry;

			fileID = fileMap.get("scn" + s.getID());
			
			entry = "\n\t\t\t\t" + 
					fileID + 
					" /* scene-" + s.getID() + ".scn */,";
		
			toReturn += entry;
		}
		
		for(Resource r : game.getResources().getResources())
		{	
			if(isValidResource(r))
			{
				String fileID = fileMap.get(r);
				
				String entry = "\n\t\t\t\t" + 
					fileID + 
					" /* " + r.getName() + " */,";
		
				toReturn += entry;
				
				if(r instanceof EditableFont)
				{
					fileID = fileMap.get("fnt"+r.getID());
					
					entry = "\n\t\t\t\t" + 
						fileID + 
						" /* " + r.getName() + " */,";
			
					toReturn += entry;
					
					fileID = fileMap.get("fnt"+r.getID()+"2x");
					
					entry = "\n\t\t\t\t" + 
						fileID + 
						" /* " + r.getName() + " */,";
			
					toReturn += entry;
				}
			}
		}
		
		for(String s : auxFiles)
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* " + s + " */,";
	
			toReturn += entry;
		}
				
		for(String s : atlases.keySet())
		{
			String fileID = fileMap.get(s);
			
			String entry = "\n\t\t\t\t" + 
				fileID + 
				" /* " + s + " */,";
	
			toReturn += entry;
		}
		
		return toReturn;
	}

	/**
	 * Also called with the build-ID map, so each behaviour's build ID goes into the Sources build
	 * phase.
	 */
	private static String generateSourcesBuildPhases(Game game, HashMap<Object, String> fileMap)
	{
		String toReturn = "";
		
		for(BaseSnippet s : game.getSnippets())
		{
			String classname = "";

			if(s.isArbitrary())
			{
				classname = s.getClassname();
			}

			else
			{
				classname = s.getClassname().substring("scripts.".length());
			}
			
			String fileID = fileMap.get(s);
				
			String entry = "\n\t\t\t\t" + 
					fileID + 
					" /* " + classname + ".mm */,";
			
			toReturn += entry;
		}
		
		return toReturn;
	}
}
