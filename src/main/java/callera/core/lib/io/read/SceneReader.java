/*
 * Loads a scene in two stages: lightRead parses the header XML into the SceneModel through one
 * loadData call, and read then adds the binary tile data. lightRead walks the root's child
 * elements and hands each known tag to a helper that builds actors, snippets, joints, regions,
 * terrain regions, layers, backgrounds or wireframes, while paths and cameras are passed over.
 * readData then pulls a byte buffer from the editor's resources or from Assets. readLayer decodes
 * each layer's run-length tile records into a TerrainLayer. The binary stage depends on the depth,
 * width and tile sizes that loadData has already put in the model.
 */
package callera.core.lib.io.read;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import zalvario.Assets;
import zalvario.util.ByteArray;

import callera.core.api.Reference;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.GameLocations;
import callera.core.lib.actor.ActorFactory;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.io.IO;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.JointFactory;
import callera.core.lib.scene.LayerStub;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.Terrain;
import callera.core.lib.scene.TerrainLayer;
import callera.core.lib.scene.TerrainRegion;
import callera.core.lib.scene.Wireframe;
import callera.core.lib.tile.Tileset;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.util.debug.Debug;

public final class SceneReader
{	
	/**
	 * Size in bytes of one run record in the scene data: four shorts, which are an ignored value,
	 * the tileset ID, the tile ID and the run length.
	 */
	public static final int RLETILE_BYTE_COUNT = 8;
	
	/**
	 * Parses the scene header XML and passes every value to model.loadData in one call. If the
	 * read fails, it logs and returns without touching the model.
	 */
	public static void lightRead(Game game, SceneModel model)
	{
        Debug.log("Reading header for Scene: " + model.getID() + " (" + model.getName() + ")");
        
		Element root = null;
        
		String url = GameLocations.getSceneHeaderLocation(model.getID());
        
        if(root == null)
		{
			Debug.log("From: " + url);
			
			try
			{
				root = IO.readXML(url);
			}
			
			catch(Exception ex)
			{
				Debug.error("Could not light read: " + url);
			}

			// Both a thrown exception and a null result end here, so the model keeps whatever it
			// held before.
			if(root == null)
			{
				Debug.error("Could not light read: " + url);
				return;
			}
		}

		// Actors, wireframes, layers and snippets stay null when their tag is missing. Joints,
		// regions and terrain regions default to empty maps.
		NodeList itemList 								= root.getChildNodes();
		ArrayList<Wireframe> wireframes 				= null;
        HashMap<Integer, BaseActorInstance> actors 		= null;
        HashMap<Integer, CalleraJointDef> joints 		= new HashMap<Integer, CalleraJointDef>();
        HashMap<Integer, Region> regions 				= new HashMap<Integer, Region>();
        HashMap<Integer, TerrainRegion> terrainRegions 	= new HashMap<Integer, TerrainRegion>();
		HashMap layers 									= null;
		HashMap<Integer, SnippetInstance> snippets 		= null;
		
		String name			= root.getAttribute("name");
		String type			= root.getAttribute("type");
		// getAttribute returns an empty string for a missing attribute, so these required size
		// attributes throw NumberFormatException if they are absent.
		int width			= Integer.parseInt(root.getAttribute("width"));
		int height			= Integer.parseInt(root.getAttribute("height"));
		int depth			= Integer.parseInt(root.getAttribute("depth"));
		int tileWidth		= Integer.parseInt(root.getAttribute("tilew"));
		int tileHeight		= Integer.parseInt(root.getAttribute("tileh"));
		int tileDepth		= Integer.parseInt(root.getAttribute("tiled"));
        int eventSnippetID = -1;
        float gravX = 0;
		float gravY = 0;

		//Determine Extended Bounds
		int extX = -tileWidth;
        int extY = -tileHeight;
        int extWidth = width + tileWidth * 2;
        int extHeight = height + tileHeight * 2;
		
		try
		{
            // If gravx parses but gravy does not, gravX keeps the parsed value and gravY stays 0.
            gravX = Float.parseFloat(root.getAttribute("gravx"));
            gravY = Float.parseFloat(root.getAttribute("gravy"));

			//May not yet have these values as attributes of the scene
		}
		
		catch(Exception e)
		{
            //Keep the default gravity
		}

        //  Read snippet ID
        try
        {
            eventSnippetID = Integer.parseInt(root.getAttribute("eventsnippetid"));
        }

        catch(Exception e)
        {
            //No event snippet associated with this scene.
        }
		
		//Read extended scene bounds. (The "active area")
		try
		{
			// The four values are assigned one by one, so a failure partway through keeps the
			// values already parsed and the defaults for the rest.
			extX = Integer.parseInt(root.getAttribute("extx"));
	        extY = Integer.parseInt(root.getAttribute("exty"));
	        extWidth = Integer.parseInt(root.getAttribute("extwidth"));
	        extHeight = Integer.parseInt(root.getAttribute("extheight"));
		}
		
		catch(Exception e)
		{
			//Keep the default bounds
		}
        
        // White is the fallback when no color-bg or grad-bg element appears.
        Background colorBackground 	= new ColorBackground(new Color(255, 255, 255));
        Reference[] bgs 			= new Reference[0];
        Reference[] fgs 			= new Reference[0];
        String revision 			= root.getAttribute("revision");
        // Unlike gravity and bounds, savecount has no fallback, so a missing or non-numeric value
        // throws.
        int saveCount 				= Integer.parseInt(root.getAttribute("savecount"));
		// format is passed to readActors, where it decides whether actor angles are adjusted.
		String format				= root.getAttribute("format");
        
        boolean combineTiles = true;
		
		try
		{
	        if(root.getAttribute("combinetiles") != null && root.getAttribute("combinetiles").length() > 0)
	        {
	        	combineTiles = Boolean.parseBoolean(root.getAttribute("combinetiles"));
	        }	
		}
		
		catch(Exception ex)
		{
			combineTiles = true;
		}
        
        String desc;
        
		try
		{
			// A missing desc attribute comes back from getAttribute as an empty string.
			desc = root.getAttribute("desc");
		}
		
		catch(Exception ex)
		{
			desc = "";
		}

		//Read in the scene's header content...
        for (int item = 0; item < itemList.getLength(); item++)
        {
            // Text and comment nodes are skipped. If a tag appears twice, the later element's
            // result replaces the earlier one.
            if (itemList.item(item) instanceof Element)
            {
                Element element = (Element)itemList.item(item);
                String elementType = element.getTagName();

                if (elementType.equals("layers"))
                {
                    layers = readLayers(element);
                }

                else if (elementType.equals("backgrounds"))
                {
                   bgs = readBackgrounds(element);
                }

                else if (elementType.equals("foregrounds"))
                {
                    fgs = readBackgrounds(element);
                }

                else if (elementType.equals("color-bg"))
                {
                    // color-bg and grad-bg both write colorBackground, so whichever comes last in
                    // document order wins.
                    colorBackground = readColorBackground(element);
                }

                else if (elementType.equals("grad-bg"))
                {
                    colorBackground = readGradientBackground(element);
                }

                else if (elementType.equals("actors"))
                {
                    actors = readActors(game, element, format);
                }
                
                else if (elementType.equals("snippets"))
                {
                    snippets = readSnippets(game, element);
                }

                else if(elementType.equals("joints"))
                {
                    joints = readJoints(element);
                }

                else if (elementType.equals("regions"))
                {
                    regions = readRegions(element);
                }

                else if (elementType.equals("terrainRegions"))
                {
                    terrainRegions = readTerrainRegions(element);
                }

                else if (elementType.equals("paths"))
                {
                    //Not read here
                }

                else if (elementType.equals("cameras"))
                {
                    //Not read here
                }

                else if(elementType.equals("terrain"))
				{
					wireframes = readWireframes(element);
				}
            }
        }
        
        {
            model.loadData
            (
            	model.getID(),
            	name,
            	desc,
            	type,
            	width,
            	height,
            	depth,
            	extX,
            	extY,
            	extWidth,
            	extHeight,
            	tileWidth,
            	tileHeight,
            	tileDepth,
            	bgs,
            	fgs,
            	colorBackground,
            	revision,
            	saveCount,
            	actors,
            	joints,
            	regions,
            	terrainRegions,
            	layers,
            	snippets,
            	wireframes,
            	gravX,
            	gravY,
                eventSnippetID
            );
        }
	}
	
	/**
	 * The order matters: readData sizes its work from the depth, width and tile sizes that
	 * lightRead has just loaded into the model.
	 */
	public static void read(Game game, SceneModel model)
	{
		lightRead(game, model);
		
		Terrain layerData = readData(game, model);
		
		model.setTerrain(layerData);
	}


    /**
     * Turns each child element into a Wireframe placed at its x,y attributes, with a polygon built
     * from its comma-separated pts list.
     */
    public static ArrayList<Wireframe> readWireframes(Element root)
    {
        ArrayList<Wireframe> polies = new ArrayList<Wireframe>();

        NodeList list = root.getChildNodes();
        float x,y;

        for(int i = 0; i < list.getLength(); i++)
        {
			if(list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);	
	            x = Float.parseFloat(e.getAttribute("x"));
	            y = Float.parseFloat(e.getAttribute("y"));
	            
	            String[] toConvert = e.getAttribute("pts").split(",");
	            
	            PolygonDef shape = (PolygonDef)ShapeFactory.create(ShapeFactory.POLYGON, toConvert);
	            polies.add(new Wireframe(new Point2D.Float(x, y), shape));
			}
        }
        return polies;
    }

    /**
     * Maps each child element's id attribute to its SnippetInstance. A repeated id replaces the
     * earlier entry.
     */
    public static HashMap<Integer, SnippetInstance> readSnippets(Game game, Element root)
    {
        HashMap<Integer, SnippetInstance> values = new HashMap<Integer, SnippetInstance>();

        NodeList snippetList = root.getChildNodes();

        for(int j = 0; j < snippetList.getLength(); j++)
        {
            if (snippetList.item(j) instanceof Element)
            {
                Element currSnippet = (Element)snippetList.item(j);
				
				int snippetID = Integer.parseInt(currSnippet.getAttribute("id"));
                SnippetInstance si = readSubSnippet(game, currSnippet);
				
                values.put(snippetID, si);
            }
        }

        return values;
    }

    /**
     * Builds the property map by first copying the defaults of the game's BaseSnippet with the
     * same id, then overriding them with the element's own properties.
     */
    private static SnippetInstance readSubSnippet(Game game, Element e)
	{
		Element currSnippet = e;
		
		int snippetID = Integer.parseInt(currSnippet.getAttribute("id"));

		boolean enabled = true;
		
		try
		{
			enabled = Boolean.parseBoolean(currSnippet.getAttribute("enabled"));
		}
		
		catch(Exception ex)
		{
			
		}

		// Boolean.parseBoolean returns false for an empty string, so a missing enabled attribute
		// is reset to true here. Any other value that is not "true" (ignoring case) disables the
		// snippet.
		if(currSnippet.getAttribute("enabled").equals(""))
		{
			enabled = true;
		}

		NodeList propList = currSnippet.getChildNodes();

		HashMap<Integer, Object> propValues = new HashMap<Integer, Object>();
		
		// When no BaseSnippet matches the id, only the properties present in the XML end up in the
		// map.
		BaseSnippet bs = game.getSnippetList().get(snippetID);
		if(bs != null)
		{
			for(BaseVariable v : bs.getVariables().values())
			{
				propValues.put(v.getID(), v.getValue());
			}
		}

		for(int k = 0; k < propList.getLength(); k++)
		{
			if (propList.item(k) instanceof Element)
			{
				Element prop = (Element)propList.item(k);

				//Other sub snippets
				if(prop.getTagName().equals("snippets"))
				{
					//Nested snippets are skipped
				}

				else
				{
					int propID = Integer.parseInt(prop.getAttribute("id"));
					
					// A plain property keeps its val string. One with child nodes is read through
					// ActorTypeReader.readList instead.
					Object propValue = prop.getAttribute("val");

					if(prop.hasChildNodes())
					{
						propValue = ActorTypeReader.readList(prop);
					}
					
					propValues.put(propID, propValue);
				}
			}
		}

		return new SnippetInstance(snippetID, propValues, enabled);
	}
    
    /**
     * Returns one Reference per child element id, in document order. An element with no child
     * elements gives an empty array.
     */
    private static Reference[] readBackgrounds(Element root)
	{
		NodeList list = root.getChildNodes();
		ArrayList<Reference> bgs = new ArrayList<Reference>();
		
        for(int i = 0; i < list.getLength(); i++)
        {
        	if(list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);
	            bgs.add(Reference.createReference(e.getAttribute("id")));
			}
        }

        return bgs.toArray(new Reference[bgs.size()]);
	}

    private static HashMap readLayers(Element root)
	{		
		HashMap layers = new HashMap();
		NodeList list = root.getChildNodes();

        for(int i = 0; i < list.getLength(); i++)
        {
			if (list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);
				
				int layerID = Integer.parseInt(e.getAttribute("id"));
				String name = e.getAttribute("name");
				// color must be "r,g,b". Each part must lie between 0 and 255, or the Color
				// constructor throws IllegalArgumentException.
				String[] colorParts	= e.getAttribute("color").split(",");
				Color color = new Color(Integer.parseInt(colorParts[0]), Integer.parseInt(colorParts[1]), Integer.parseInt(colorParts[2]));
				int zOrder = Integer.parseInt(e.getAttribute("order"));
				
				LayerStub layer = new LayerStub(layerID, name, zOrder, color);
				// Layers are keyed by layer ID, so a duplicate ID keeps only the last layer.
				layers.put(layerID, layer);
			}
        }

		return layers;
	}
	
	@SuppressWarnings("unchecked")
    private static Background readColorBackground(Element root)
    {
    	// Delegates to BackgroundReader with the null reference and an empty name. The "color-bg"
    	// type and the element decide what gets built.
    	return (Background)new BackgroundReader().read(Reference.getNullReference(), "color-bg", "", root, null);
    }
    
    @SuppressWarnings("unchecked")
	private static Background readGradientBackground(Element root)
    {
    	// Same delegation as readColorBackground, using the "grad-bg" type.
    	return (Background)new BackgroundReader().read(Reference.getNullReference(), "grad-bg", "", root, null);
    }

    /**
     * Builds each joint through JointFactory. Elements for which the factory returns null are
     * dropped, and the rest are keyed by the joint's ID field.
     */
    private static HashMap<Integer, CalleraJointDef> readJoints(Element root)
	{
		NodeList list = root.getChildNodes();
		HashMap<Integer, CalleraJointDef> joints = new HashMap<Integer, CalleraJointDef>();
		
        for(int i = 0; i < list.getLength(); i++)
        {
        	if(list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);
	            CalleraJointDef j = JointFactory.create(e);
	            
	            if(j != null)
	            {
	            	joints.put(j.ID, j);
	            }
			}
        }

        return joints;
	}

    /**
     * Builds each region through createRegion and keys it by the region's own ID, so a repeated ID
     * keeps the last one.
     */
    private static HashMap<Integer, Region> readRegions(Element root)
	{
		NodeList list = root.getChildNodes();
		HashMap<Integer, Region> regions = new HashMap<Integer, Region>();
		
        for(int i = 0; i < list.getLength(); i++)
        {
        	if(list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);
	            Region r = createRegion(e);
	            
	            if(r != null)
	            {
	            	regions.put(r.getID(), r);
	            }
			}
        }

        return regions;
	}

	/**
	 * Builds the region's shape at the origin and positions the region afterwards with setX and
	 * setY. A box or poly uses its pts polygon when present, otherwise a w by h box. Any other
	 * type becomes a circle.
	 */
	public static Region createRegion(Element e)
	{
		String type = e.getAttribute("type");
		int elementID = Integer.parseInt(e.getAttribute("id"));
		String name = e.getAttribute("name");
		int x = Integer.parseInt(e.getAttribute("x"));
		int y = Integer.parseInt(e.getAttribute("y"));
		int r = Integer.parseInt(e.getAttribute("r"));
		int g = Integer.parseInt(e.getAttribute("g"));
		int b = Integer.parseInt(e.getAttribute("b"));
		ShapeDef shape = null;
		Region region = null;
		
		String pts = e.getAttribute("pts");

		if(type.equals("box") || type.equals("poly"))
		{
			// w and h are parsed even when pts supplies the shape, so both box and poly elements
			// must carry them.
			int w = Integer.parseInt(e.getAttribute("w"));
			int h = Integer.parseInt(e.getAttribute("h"));
			
			if(pts != null && !pts.isEmpty())
			{
				String[] toConvert = e.getAttribute("pts").split(",");
	            shape = (PolygonDef)ShapeFactory.create(ShapeFactory.POLYGON, toConvert);	
			}
			
			else
			{
				shape = ShapeFactory.createBox2(0, 0, w, h);
			}
		}

		else
		{
			// The radius is truncated toward zero by the int cast, so rad 12.7 gives a circle of
			// radius 12.
			float rad = Float.parseFloat(e.getAttribute("rad"));
			shape = ShapeFactory.createCircle(0, 0, (int)rad);
		}
		
		region = new Region(shape, elementID, name, type);
		region.setX(x);
		region.setY(y);
		region.setColor(new Color(r,g,b));
		return region;
	}


    /**
     * Same collection pattern as readRegions, built through createTerrainRegion and keyed by ID.
     */
    private static HashMap<Integer, TerrainRegion> readTerrainRegions(Element root)
	{
		NodeList list = root.getChildNodes();
		HashMap<Integer, TerrainRegion> terrainRegions = new HashMap<Integer, TerrainRegion>();
		
		for(int i = 0; i < list.getLength(); i++)
    	{
    		if(list.item(i) instanceof Element)
    		{
    			Element e = (Element) list.item(i);
    			TerrainRegion r = createTerrainRegion(e);
    			
    			if(r != null)
    			{
    				terrainRegions.put(r.getID(), r);
    			}
    		}
    	}
		
		return terrainRegions;
	}
	
	/**
	 * Uses the same shape and position rules as createRegion. It also requires a group attribute,
	 * which is passed to the TerrainRegion.
	 */
	public static TerrainRegion createTerrainRegion(Element e)
	{
		String type = e.getAttribute("type");
		int elementID = Integer.parseInt(e.getAttribute("id"));
		String name = e.getAttribute("name");
        int groupID = Integer.parseInt(e.getAttribute("group"));		
		int x = Integer.parseInt(e.getAttribute("x"));
		int y = Integer.parseInt(e.getAttribute("y"));
		int r = Integer.parseInt(e.getAttribute("r"));
		int g = Integer.parseInt(e.getAttribute("g"));
		int b = Integer.parseInt(e.getAttribute("b"));
		String pts = e.getAttribute("pts");
		
		ShapeDef shape = null;
		TerrainRegion terrainRegion = null;
		
		if(type.equals("box") || type.equals("poly"))
		{
			int w = Integer.parseInt(e.getAttribute("w"));
			int h = Integer.parseInt(e.getAttribute("h"));
			
			if(pts != null && !pts.isEmpty())
			{
				String[] toConvert = e.getAttribute("pts").split(",");
				shape = (PolygonDef)ShapeFactory.create(ShapeFactory.POLYGON, toConvert);
			}
			
			else
			{
				shape = ShapeFactory.createBox2(0, 0, w, h);
			}
		}
		
		else
		{
			float rad = Float.parseFloat(e.getAttribute("rad"));
			shape = ShapeFactory.createCircle(0, 0, (int)rad);
		}
		
		terrainRegion = new TerrainRegion(shape,elementID, name, type, groupID);
		terrainRegion.setX(x);
		terrainRegion.setY(y);
		terrainRegion.setColor(new Color(r,g,b));
		return terrainRegion;
	}
	
	
    /**
     * Creates each actor through ActorFactory, skips elements the factory returns null for, and
     * keys the rest by actor ID.
     */
    private static HashMap<Integer, BaseActorInstance> readActors(Game game, Element root, String format)
	{
        boolean adjustAngle = false;
        
        try
        {
            // An empty or non-numeric format leaves adjustAngle false, so no angles change. The
            // bound is a float too: 2.1f is below the double 2.1, which turned every saved 2.1
            // scene's angles by 180 on each load.
            adjustAngle = Float.parseFloat(format) < 2.1f;            
        }

        catch(Exception ex)
        {

        }

		NodeList list = root.getChildNodes();
		HashMap<Integer, BaseActorInstance> actors = new HashMap<Integer, BaseActorInstance>();
		
        for(int i = 0; i < list.getLength(); i++)
        {
        	if(list.item(i) instanceof Element)
			{
	            Element e = (Element) list.item(i);
	            BaseActorInstance a = ActorFactory.create(game, e);
	            
	            if(a != null)
	            {
                    // For formats below 2.1, a nonzero angle is turned half a revolution. For
                    // example, format "2.0" with angle 90 gives 270, while angle 0 is left as is.
                    if(adjustAngle)
                        if(a.getAngle() != 0)
                        a.setAngle(a.getAngle() + 180);

	            	actors.put(a.getID(), a);
	            }
			}
        }

        return actors;
	}

    /**
     * In the game, the scene data comes through zalvario's Assets.
     */
    private static ByteBuffer readDataForGame(SceneModel data)
	{
		// The whole data file arrives as one byte array, which is wrapped rather than copied into
		// the buffer.
		ByteArray stream = Assets.get(GameLocations.getSceneDataLocation(data.getID()));
		return ByteBuffer.wrap(stream.getData());
	}
	
	/**
	 * Reads the whole data file into memory. On any failure it logs and returns an empty buffer,
	 * on which readData's first getInt throws BufferUnderflowException unless the depth is zero.
	 */
	private static ByteBuffer readDataForEditor(SceneModel data)
	{
		InputStream stream;
		ByteBuffer toReturn;
		String url = GameLocations.getSceneDataLocation(data.getID());
				
		try
		{	
			stream = IO.getResourceAsStream(url);
			toReturn = ByteBuffer.wrap(IO.readFully(stream));
			stream.close();
			return toReturn;
		}
		
		catch(Exception e)
		{
			Debug.error("Still could not read - returning empty buffer.");
			return ByteBuffer.wrap(new byte[] {});
		}
	}
	
	/**
	 * The layout is big-endian, which is ByteBuffer's default. It starts with one int per layer
	 * giving that layer's byte length, followed by each layer's block in the same order.
	 */
	private static Terrain readData(Game game, SceneModel data)
	{
		ByteBuffer buffer = null;

		if(G.isUsingEditor())
		{
			buffer = readDataForEditor(data);
		}

		else
		{
			buffer = readDataForGame(data);
		}
		
		int[] layerHeaders = new int[data.getDepth()];
		
		for(int layer = 0; layer < data.getDepth(); layer++)
		{
			// All lengths are read before any layer body, because the header block comes before
			// the layer blocks.
			layerHeaders[layer] = buffer.getInt();
		}
		
		HashMap<Integer, TerrainLayer> layers = new HashMap<Integer, TerrainLayer>(data.getDepth());
		
		for(int layer = 0; layer < data.getDepth(); layer++)
		{
			TerrainLayer newLayer = readLayer(game, buffer, layerHeaders[layer], data);
			// Layers are keyed by their position in the file, from 0 to depth-1, not by the layer
			// ID stored inside each block.
			layers.put(layer, newLayer);
		}
		
		return Terrain.createTerrainWithExistingData(layers);
	}

	/**
	 * length counts the whole layer block, including the ID and zOrder ints, which is why 8 bytes
	 * are taken off before the record count. For example, length 40 leaves 32 bytes, which is four
	 * records.
	 */
	private static TerrainLayer readLayer(Game game, ByteBuffer buffer, int length, SceneModel m)
	{
		TerrainLayer layer;
		int width = m.getWidthInTiles();

		int layerID = buffer.getInt();
		length -= 4;
		int zOrder = buffer.getInt();
		length -= 4;

		layer = new TerrainLayer(layerID, zOrder, m.getWidth(), m.getHeight(), m.getTileWidth(), m.getTileHeight());

		int row = 0;
		int col = 0;
		
		// Runs fill tiles row by row, left to right. col and row carry over between records, so a
		// single run may span rows.
		for(int i = 0; i < length / RLETILE_BYTE_COUNT; i++)
		{
			buffer.getShort(); //skipped
			short tilesetID = buffer.getShort();
			short tileID = buffer.getShort();
			short runLength = buffer.getShort();

			// The tileset is looked up once per record and reused for every tile in the run.
			Tileset tset = (Tileset) game.getResource(tilesetID);
			
			//tileID < 0 for empty tiles
			for(int runIndex = 0; runIndex < runLength; runIndex++)
			{
				// A negative tile ID, or a tileset ID that does not resolve, writes null tiles for
				// the whole run.
				if(tset != null && tileID >= 0)
				{
					layer.setTileAt(tset.getTile(tileID), col, row);
				}

				else
				{
					layer.setTileAt(null, col, row);
				}
				
				// With a width of 10 tiles, a run of 13 starting at col 8 of row 0 fills cols 8
				// and 9, all of row 1, and col 0 of row 2, leaving the position at col 1, row 2.
				if(++col >= width)
				{
					col = 0;
					row++;
				}
			}
		}
		
		return layer;
	}
}
