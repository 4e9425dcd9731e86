/*
 * Saves an editor scene as two files in the game's folder: an XML header and a binary tile-data
 * file. The header holds the scene's attributes, layers, backgrounds, joints, regions, actors,
 * snippets and terrain polygons. The data file holds every layer's tiles, run-length encoded.
 * write runs writeXML first and writeData second, and each catches its own exceptions and reports
 * them through Debug.error, so a failure in one does not stop the other. On the binary path,
 * layerToByte encodes each layer, tilesToByte builds each run record, and layersToByte puts a
 * length table in front of the blocks. saveThumbnailToDisk is separate and has the Designer
 * capture an image to the scene's thumbnail path.
 */
package callera.sw.io.write.resource;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Vec2;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Game;
import callera.core.lib.GameLocations;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.background.GradientBackground;
import callera.core.lib.io.GameAttributeWriter;
import callera.core.lib.io.read.SceneReader;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.core.physics.util.BaseShape;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.IPoly;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.shape.EditorCombiner;

/**
 * Holds only static methods and no fields, so every output is built from the arguments of each
 * call.
 */
public final class SceneWriter
{
    // -------------------------------------------------------------------------
    // Writing data
    // -------------------------------------------------------------------------
    public static void write(EditorSceneModel model, Game game)
    {
        // The header is written before the tile data, and each write handles its own errors, so
        // the data write is still attempted when the header fails.
        writeXML(model, game);
        writeData(model, game);
    }

    private static void writeData(EditorSceneModel model, Game game)
    {
        try
        {
            // layersToByte returns the length table followed by every layer's RLE block.
            ByteBuffer layerBuffer = ByteBuffer.wrap(layersToByte(model));
            final int LAYER_BYTE_COUNT = layerBuffer.array().length;

            // The trailing section is one byte left at zero, placed after the layer block;
            // FRAGMENT_BYTE_COUNT must equal this array's length or the final put runs past the
            // end of finalBuffer.
            byte[] fragments = new byte[1];
            ByteBuffer fragBuffer = ByteBuffer.wrap(fragments);

            final int FRAGMENT_BYTE_COUNT = 1;

            // Example: layers that encode to 72 bytes in total give a 73-byte file whose last byte
            // is zero.
            byte[] finalResult = new byte[LAYER_BYTE_COUNT + FRAGMENT_BYTE_COUNT];
            ByteBuffer finalBuffer = ByteBuffer.wrap(finalResult);
            finalBuffer.put(layerBuffer.array());
            finalBuffer.put(fragBuffer.array());

            // The path is the game's folder plus the scene-data location for this scene's ID, and
            // FileOutputStream replaces any existing file there on each save.
            String url = "/" + GameLocations.getSceneDataLocation(model.getModel().getID());
            String sceneURL = Locations.getGameLocation(game) + url;

            InputStream in = new ByteArrayInputStream(finalBuffer.array());
            OutputStream out = new FileOutputStream(sceneURL);

            FileUtil.send(in, out);

            in.close();
            out.close();

        }

        catch(Exception e)
        {
            // Errors are logged, not thrown, so a caller of write gets no signal that the data
            // file was not written.
            Debug.error(e);
        }
    }

    /**
     * Lays out the tile file as one 4-byte int per layer giving that layer's byte length, then the
     * layer blocks in the same order, so a reader can split the blocks using the table. The arrays
     * are sized by getNumLayers, so getSortedLayers must yield exactly that many layers.
     */
    private static byte[] layersToByte(EditorSceneModel model)
    {
        int numLayers = model.getNumLayers();
        int[] layerLengths = new int[numLayers];  		//The number of bytes in each layer once converted to bytes.
        ByteBuffer[] layerData = new ByteBuffer[numLayers]; //The byte conversion of each layer.
        int totalLayerByteCount = 0; 			//The total byte count for all layers.

        int i = 0;

        // Layers are encoded in the order getSortedLayers gives, which is also the order writeXML
        // lists them under layers.
        for(Layer layer : model.getSortedLayers())
        {
            //Store the layers data and length for later use.
            layerData[i] = ByteBuffer.wrap(layerToByte(model.getModel(), layer));
            int layerSize = layerData[i].array().length;
            layerLengths[i] = layerSize;
            totalLayerByteCount += layerSize;

            i++;
        }

        // Example: two layers encoding to 24 and 40 bytes give 64 + 4*2 = 72 bytes: the ints 24
        // and 40, then the 24-byte block, then the 40-byte block.
        byte[] finalResult = new byte[totalLayerByteCount + (4 * numLayers)];
        ByteBuffer finalBuffer = ByteBuffer.wrap(finalResult);

        for(i = 0; i < numLayers; i++)				//Gather up all the lengths.
        {
            // putInt uses ByteBuffer's default big-endian order, so the lengths must be read back
            // big-endian.
            finalBuffer.putInt(layerLengths[i]);
        }

        for(i = 0; i < numLayers; i++)				//Collect up all layers.
        {
            finalBuffer.put(layerData[i].array());
        }

        return finalBuffer.array();				//Return the byte array conversion.
    }

    /**
     * Run-length encodes one layer cell by cell, with rows in the outer loop and columns in the
     * inner, after an 8-byte header of layer ID and z-order. Each run becomes one record from
     * tilesToByte holding the tile and how many consecutive cells it covers.
     */
    private static byte[] layerToByte(SceneModel scene, Layer layer)
    {
        EditableTile lastSeen = null;

        int runCounter = 0;
        int totalCounter = 0;
        int width = scene.getWidthInTiles();
        int height = scene.getHeightInTiles();

        final int EXTRA = 8; // one int for the layer ID, another for the z-order

        // The buffer is sized for the worst case, where every cell starts a new run, so no put can
        // overflow; the unused tail is trimmed at the end.
        byte[] tileData = new byte[EXTRA + SceneReader.RLETILE_BYTE_COUNT * width * height];
        ByteBuffer tileBuffer = ByteBuffer.wrap(tileData);

        tileBuffer.putInt(layer.getID());	//Stores the ID of the layer.
        tileBuffer.putInt(layer.getZOrder());	//Stores the z-order of the layer.

        // Seeding lastSeen with the cell at (0,0) makes the first loop step count that cell as
        // part of the current run instead of flushing a run of length zero.
        TileSelection s = layer.getTileAt(0, 0);

        if(s != null)
        {
            lastSeen = s.getTile();
        }

        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                s = layer.getTileAt(col, row);
                EditableTile currentTile = null;

                if(s != null)
                {
                    currentTile = s.getTile();
                }

                // Consecutive empty cells extend the current empty run.
                if(currentTile == null && lastSeen == null)
                {
                    runCounter++;
                }

                else if(currentTile != null && currentTile.equals(lastSeen))
                {
                    runCounter++;

                    // The last cell has no later change to flush its run, so the open run is
                    // written here.
                    if(row + 1 == height && col + 1 == width)
                    {
                        totalCounter++;
                        tileBuffer.put(tilesToByte(currentTile, runCounter));
                    }
                }

                else
                {
                    // A change of tile, including empty to tile and tile to empty, flushes the
                    // finished run with its count and starts a new run of one for the current
                    // cell.
                    tileBuffer.put(tilesToByte(lastSeen, runCounter));
                    totalCounter++;
                    runCounter = 1;
                    lastSeen = currentTile;

                    // Example: a 3-by-1 row A, A, B. lastSeen starts as A, and the first two cells
                    // bring the run to 2. B flushes (A,2) and, being the last cell, also writes
                    // (B,1), so totalCounter ends at 2.
                    if(row + 1 == height && col + 1 == width)
                    {
                        totalCounter++;
                        tileBuffer.put(tilesToByte(currentTile, runCounter));
                    }
                }
            }
        }

        byte[] toCopy = tileBuffer.array();
        // Only the header and totalCounter records are kept; for the example above that is 8 bytes
        // plus two records.
        int finalSize = EXTRA + SceneReader.RLETILE_BYTE_COUNT * totalCounter;
        byte[] finalArray = new byte[finalSize];

        //The ByteBuffer creates an array of the orignal "tileData" size for storing all the tiles.
        //In the event there were less than maxsize tiles encountered, we have to resize the array
        //to fit only the slots we actually stored tile data information in.
        //NOTE: This is separate from the RLE compression.
        for(int i = 0; i < finalSize; i++)
        {
            finalArray[i] = toCopy[i];
        }

        return finalArray;
    }

    private static byte[] tilesToByte(EditableTile tile, int runLength)
    {
        // Builds one run record from four two-byte fields made by FileUtil.intToDoubleByte: local
        // flag, tileset ID, tile ID and run length, in that order. Bytes beyond index 7 stay zero.
        byte[] RLETile = new byte[SceneReader.RLETILE_BYTE_COUNT];

        // An empty cell is written with -1 for both the tileset ID and the tile ID, and a local
        // flag of 0.
        if(tile == null)
        {
            RLETile[0] = (FileUtil.intToDoubleByte(0))[0];		//Store the local flag [0].
            RLETile[1] = (FileUtil.intToDoubleByte(0))[1];		//Store the local flag [1].
            RLETile[2] = (FileUtil.intToDoubleByte(-1))[0];		//Store the tileset ID [0].
            RLETile[3] = (FileUtil.intToDoubleByte(-1))[1];		//Store the tileset ID [1].
            RLETile[4] = (FileUtil.intToDoubleByte(-1))[0];		//Store the tileID [0].
            RLETile[5] = (FileUtil.intToDoubleByte(-1))[1];		//Store the tileID [1].
        }

        else
        {
            // The local flag is written as 0 for tiles as well, so both branches emit the same
            // flag value.
            int isLocal = 0;

            RLETile[0] = (FileUtil.intToDoubleByte(isLocal))[0];		//Store the local flag [0].
            RLETile[1] = (FileUtil.intToDoubleByte(isLocal))[1];		//Store the local flag [1].
            RLETile[2] = (FileUtil.intToDoubleByte(tile.getParent().getID()))[0];		//Store the tileset ID [0].
            RLETile[3] = (FileUtil.intToDoubleByte(tile.getParent().getID()))[1];		//Store the tileset ID [1].
            RLETile[4] = (FileUtil.intToDoubleByte(tile.getTileID()))[0];		//Store the tileID [0].
            RLETile[5] = (FileUtil.intToDoubleByte(tile.getTileID()))[1];		//Store the tileID [1].
        }

        // The run length fills bytes 6 and 7 for both empty and non-empty runs.
        RLETile[6] = (FileUtil.intToDoubleByte(runLength))[0];
        RLETile[7] = (FileUtil.intToDoubleByte(runLength))[1];
        return RLETile;
    }

    private static void writeXML(EditorSceneModel model, Game game)
    {
        try
        {
            // Builds the whole header as a DOM tree in memory and opens the file only after the
            // tree is finished, so an exception while building leaves any existing header
            // untouched.
            SceneModel sceneModel = model.getModel();
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.newDocument();
            Element scene = document.createElement("scene");

            // Numbers become attribute text by string concatenation, so floats take Java's default
            // form, such as 1.0.
            scene.setAttribute("id", "" + sceneModel.getID());
            scene.setAttribute("name", sceneModel.getName());
            scene.setAttribute("desc", sceneModel.getDescription());
            scene.setAttribute("type", "standard");
            scene.setAttribute("width", "" + model.getWidth());
            scene.setAttribute("height", "" + model.getHeight());
            // depth is the layer count, which is also the number of lengths in the data file's
            // table.
            scene.setAttribute("depth", "" + model.getNumLayers());
            scene.setAttribute("extx", "" + model.getExtX());
            scene.setAttribute("exty", "" + model.getExtY());
            scene.setAttribute("extwidth", "" + model.getExtWidth());
            scene.setAttribute("extheight", "" + model.getExtHeight());
            scene.setAttribute("tilew", "" + model.getTileWidth());
            scene.setAttribute("tileh", "" + model.getTileHeight());
            scene.setAttribute("tiled", "" + sceneModel.getTileDepth());
            scene.setAttribute("gravx", "" + model.getModel().getXGravity());
            scene.setAttribute("gravy", "" + model.getModel().getYGravity());
            scene.setAttribute("eventsnippetid", "" + model.getModel().getEventSnippetID());
            scene.setAttribute("revision", sceneModel.getRevision());
            scene.setAttribute("savecount", "" + sceneModel.getSaveCount());
            scene.setAttribute("format", "2.1");

            Element layers = document.createElement("layers");

            for(Layer l : model.getSortedLayers())
            {
                Element layer = document.createElement("layer");
                layer.setAttribute("id", "" + l.getID());
                layer.setAttribute("name", l.getName());
                // The handle colour is written as red,green,blue with no alpha, for example
                // 255,0,0.
                layer.setAttribute("color", l.getHandleColor().getRed() + "," + l.getHandleColor().getGreen() + "," + l.getHandleColor().getBlue());
                layer.setAttribute("order", "" + l.getZOrder());
                layers.appendChild(layer);
            }

            scene.appendChild(layers);

            // Only a ColorBackground or a GradientBackground produces an element here; null or any
            // other type writes no solid-colour node.
            Background color = sceneModel.getColorBackground();

            if(color != null)
            {
                if(color instanceof ColorBackground)
                {
                    Element colorNode = document.createElement("color-bg");
                    ColorBackground cb = (ColorBackground) color;
                    colorNode.setAttribute("red", "" + cb.getRed());
                    colorNode.setAttribute("green", "" + cb.getGreen());
                    colorNode.setAttribute("blue", "" + cb.getBlue());
                    scene.appendChild(colorNode);
                }

                else if(color instanceof GradientBackground)
                {
                    Element colorNode = document.createElement("grad-bg");
                    GradientBackground gb = (GradientBackground) color;
                    colorNode.setAttribute("r1", "" + gb.getR1());
                    colorNode.setAttribute("g1", "" + gb.getG1());
                    colorNode.setAttribute("b1", "" + gb.getB1());
                    colorNode.setAttribute("r2", "" + gb.getR2());
                    colorNode.setAttribute("g2", "" + gb.getG2());
                    colorNode.setAttribute("b2", "" + gb.getB2());
                    scene.appendChild(colorNode);
                }
            }

            Element bgs = document.createElement("backgrounds");

            // ColorBackground entries are skipped because their colour goes in color-bg, and a ref
            // whose reference copy reports isNull is built but never appended.
            for(Background b : sceneModel.getBackgrounds())
            {
                if(b == null || b instanceof ColorBackground)
                {
                    continue;
                }

                Element ref = document.createElement("ref");
                ref.setAttribute("id", b.getReferenceCopy().toString());

                if(!b.getReferenceCopy().isNull())
                {
                    bgs.appendChild(ref);
                }
            }

            scene.appendChild(bgs);

            Element fgs = document.createElement("foregrounds");

            // Foregrounds follow the same rules as backgrounds.
            for(Background b : sceneModel.getForegrounds())
            {
                if(b == null || b instanceof ColorBackground)
                {
                    continue;
                }

                Element ref = document.createElement("ref");
                ref.setAttribute("id", b.getReferenceCopy().toString());

                if(!b.getReferenceCopy().isNull())
                {
                    fgs.appendChild(ref);
                }
            }

            scene.appendChild(fgs);

            Element joints = document.createElement("joints");

            // Each joint becomes an element named after its type, built by writeJoint.
            for(CalleraJointDef j : model.getJoints())
            {
                joints.appendChild(writeJoint(document, model, j));
            }

            scene.appendChild(joints);

            Element regions = document.createElement("regions");

            for(Region r : model.getRegions())
            {
                regions.appendChild(writeRegion(document, model, r));
            }

            scene.appendChild(regions);

            Element terrainRegions = document.createElement("terrainRegions");

            for(TerrainRegion r : model.getTerrainRegions())
            {
                terrainRegions.appendChild(writeTerrainRegion(document, model, r));
            }

            scene.appendChild(terrainRegions);

            Element actors = document.createElement("actors");

            for(ActorSelection s : model.getActors())
            {
                // Every selection's actor is cast to ActorInstance, so the model must hold only
                // instances here or the cast throws and the whole header write is abandoned.
                ActorInstance a = (ActorInstance) s.getActor();
                Element ref = document.createElement("actor");

                ref.setAttribute("aid", "" + a.getID());
                ref.setAttribute("name", a.getName());
                ref.setAttribute("x", "" + s.getX());
                ref.setAttribute("y", "" + s.getY());
                // z carries the layer of the selection, not a depth value.
                ref.setAttribute("z", "" + s.getLayer());
                ref.setAttribute("a", "" + s.getAngle());
                ref.setAttribute("c", "" + a.isCustomized());
                ref.setAttribute("sx", "" + s.getScaleX());
                ref.setAttribute("sy", "" + s.getScaleY());

                // Snippets are nested under the actor only when it is customized, and attribute c
                // records the same flag.
                if(a.isCustomized())
                {
                    ref.appendChild(writeSnippets(document, a.getSnippets(), game));
                }

                if(a.getActorType() != null)
                {
                    ref.setAttribute("group", "" + a.getActorType().getGroupID());
                }

                else
                {
                    // Without an actor type the group falls back to 3, and a warning with the
                    // actor's position is logged.
                    Debug.error("WARNING: Writing out actor with no actor type. Is it a newly created one? (" + (s.getX()) + "," + s.getY() + ")");
                    ref.setAttribute("group", "3");
                }

                if(a instanceof ActorInstance)
                {
                    ref.setAttribute("id", a.getActorReference().toString());
                }

                actors.appendChild(ref);
            }

            scene.appendChild(actors);

            // Scene-level snippets are appended after the actors.
            scene.appendChild(writeSnippets(document, sceneModel.getSnippets(), game));

            Debug.log("Writing terrain.");

            Element terrain = document.createElement("terrain");
            // EditorCombiner turns the scene into shapes, and each is cast to IPoly below, so
            // every shape in the list must implement it.
            ArrayList<BaseShape> list = EditorCombiner.processScene(game, model);

            long before = System.currentTimeMillis();

            for(BaseShape b : list)
            {
                // writePoly shifts each shape's vertices so they are relative to its minimum
                // corner while writing them.
                terrain.appendChild(writePoly(document, (IPoly) b));
            }

            long after = System.currentTimeMillis();
            Debug.log("Terrain processing took: " + (after - before) + "ms");
            scene.appendChild(terrain);
            document.appendChild(scene);
            // The header path is the game's folder plus the header location for this scene ID,
            // replaced on each save.
            String url = "/" + GameLocations.getSceneHeaderLocation(model.getModel().getID());
            String sceneURL = null;
            sceneURL = Locations.getGameLocation(game) + url;
            OutputStream out = new FileOutputStream(sceneURL);
            // The OutputStreamWriter fixes the byte encoding to UTF-8 instead of the platform
            // default.
            Result result = new StreamResult(new OutputStreamWriter(out, "utf-8"));
            DOMSource source = new DOMSource(document);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer xformer = factory.newTransformer();
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone sets no width, so the Apache-specific property sets a four-space
            // indent.
            xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            xformer.transform(source, result);

            out.close();
        }

        catch(Exception e)
        {
            Debug.error(e);
        }
    }

    public static Element writeSnippets(Document document, HashMap<Integer, SnippetInstance> snips, Game game)
    {
        // Writes one s element for each map entry, skipping null entries and entries whose snippet
        // ID the game's snippet list does not map.
        Element snippets = document.createElement("snippets");

        // HashMap iteration has no fixed order, so the s elements may come out in any order
        // between saves.
        for(Integer i : snips.keySet())
        {
            SnippetInstance snip = snips.get(i);

            if(snip != null && snip.getSnippet() != null && game.getSnippetList().get(snip.getSnippet().getID()) != null)
            {
                Element snippet = writeSnippet(document, snips, snip, i);
                snippets.appendChild(snippet);
            }
        }

        return snippets;
    }

    public static Element writeSnippet(Document document, HashMap<Integer, SnippetInstance> snips, SnippetInstance snip, int i)
    {
        // Each stored value becomes a prop element with its property ID; the list flag and the val
        // text depend on the value and the variable's declared type.
        Element snippet = document.createElement("s");
        snippet.setAttribute("id", "" + i);
        snippet.setAttribute("enabled", "" + snip.isEnabled());

        for(Integer integer : snip.getValues().keySet())
        {
            int propID = integer;
            Object obj = snip.getValues().get(propID);
            Element child = document.createElement("prop");
            child.setAttribute("id", "" + propID);
            child.setAttribute("list", "0");
            boolean isList = false;

            // A missing variable definition or a null type throws inside the try, which leaves
            // isList false and only logs the message.
            try
            {
                isList = snip.getSnippet().getVariables().get(propID).getType().equals("list");
            }

            catch(Exception e)
            {
                Debug.error("Not a list. Moving on... (ActorTypeWriter:writeSnippet)");
            }

            // A value counts as a list if its variable is declared list or if the value is itself
            // an ArrayList. A list-typed value that is not an ArrayList gets list 1 with no child
            // elements, and val is empty either way.
            if(isList || obj instanceof ArrayList)
            {
                child.setAttribute("list", "1");

                if(obj instanceof ArrayList)
                {
                    ArrayList<Element> elements = GameAttributeWriter.writeList(document, (ArrayList) obj);

                    for(Element elt : elements)
                    {
                        child.appendChild(elt);
                    }
                }

                child.setAttribute("val", "");
            }

            else if(obj instanceof Color)
            {
                Color color = (Color) obj;
                // Colours become red,green,blue,alpha, for example 255,128,0,255.
                child.setAttribute("val", "" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha());
            }

            else
            {
                // Any other value is written through string concatenation, so a null value becomes
                // the text null.
                child.setAttribute("val", "" + obj);
            }

            snippet.appendChild(child);
        }

        return snippet;
    }

    /**
     * Writes the polygon's minimum corner as x and y, and its points relative to that corner.
     * translate runs before the vertices are read, so the offsets hold as long as getVertices
     * returns the same Vec2 objects on each call. Example: (10,20), (30,20), (30,50) gives x=10.0,
     * y=20.0 and pts "3,0.0,0.0,20.0,0.0,20.0,30.0".
     */
    private static Element writePoly(Document document, IPoly p)
    {
        Element shape = document.createElement("p");

        Vec2 min = getMinXY(p);
        shape.setAttribute("x", "" + min.x);
        shape.setAttribute("y", "" + min.y);
        translate(p, -min.x, -min.y);

        Vec2[] li = p.getVertices();
        String points = li.length + ",";

        // Vertices are written in order, with the count in front, as the readers take them.
        // Regions and terrain regions use the same order.
        for(int i = 0; i < li.length; i++)
        {
            points += (li[i].x) + "," + (li[i].y) + ",";
        }

        // With no vertices, points is "0," and removing the comma leaves "0".
        points = points.substring(0, points.length() - 1); //Remove trailing comma
        shape.setAttribute("pts", points);

        return shape;
    }

    public static Vec2 getMinXY(IPoly p)
    {
        // Takes the smallest x and the smallest y separately, so the result need not be a vertex:
        // (0,5) and (3,1) give (0,1). With no vertices both stay Float.MAX_VALUE.
        Vec2 result = new Vec2();
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        Vec2[] vertices = p.getVertices();

        for(Vec2 v : vertices)
        {
            minX = Math.min(v.x, minX);
            minY = Math.min(v.y, minY);
        }

        result.x = minX;
        result.y = minY;

        return result;
    }

    private static void translate(IPoly p, float dx, float dy)
    {
        // Shifts the vertex objects in place and returns nothing, so the change takes effect only
        // if getVertices hands back the polygon's own Vec2 objects.
        Vec2[] v = p.getVertices();

        for(int i = 0; i < v.length; i++)
        {
            v[i].x += dx;
            v[i].y += dy;
        }
    }

    private static Element writeJoint(Document d, EditorSceneModel model, CalleraJointDef j)
    {
        // The element name is the joint type's enum constant name.
        Element e = d.createElement(j.type.name());

        e.setAttribute("id", "" + j.ID);
        e.setAttribute("name", "" + j.name);
        e.setAttribute("a1", "" + j.actor1);
        e.setAttribute("a2", "" + j.actor2);
        // The anchors and collide are fixed values, not read from the joint.
        e.setAttribute("anchor1", "center");
        e.setAttribute("anchor2", "center");
        e.setAttribute("collide", "false");

        // Only subtype fields follow; a joint of none of the three types gets just the common
        // attributes.
        if(j instanceof DistanceJointDef)
        {
            DistanceJointDef stick = (DistanceJointDef) j;
            e.setAttribute("damping", "" + stick.dampingRatio);
            e.setAttribute("freq", "" + stick.frequencyHz);
        }

        if(j instanceof RevoluteJointDef)
        {
            RevoluteJointDef hinge = (RevoluteJointDef) j;
            e.setAttribute("limit", "" + hinge.enableLimit);
            e.setAttribute("motor", "" + hinge.enableMotor);
            e.setAttribute("lower", "" + hinge.lowerAngle);
            e.setAttribute("upper", "" + hinge.upperAngle);
            e.setAttribute("torque", "" + hinge.maxMotorTorque);
            e.setAttribute("speed", "" + hinge.motorSpeed);
        }

        if(j instanceof PrismaticJointDef)
        {
            PrismaticJointDef slide = (PrismaticJointDef) j;
            e.setAttribute("limit", "" + slide.enableLimit);
            e.setAttribute("motor", "" + slide.enableMotor);
            e.setAttribute("lower", "" + slide.lowerTranslation);
            e.setAttribute("upper", "" + slide.upperTranslation);
            e.setAttribute("force", "" + slide.maxMotorForce);
            e.setAttribute("speed", "" + slide.motorSpeed);
            // x and y hold the slide axis localAxis1, not a position.
            e.setAttribute("x", "" + slide.localAxis1.x);
            e.setAttribute("y", "" + slide.localAxis1.y);
        }

        return e;
    }

    private static Element writeRegion(Document d, EditorSceneModel model, Region r)
    {
        Element e = d.createElement("region");

        String type = r.getType();

        // A circle replaces the stored type with circle and writes only a radius. Any other shape
        // is cast to PolygonDef, so a region's shape must be one of the two.
        if(r.getShape() instanceof CircleDef)
        {
            type = "circle";
            e.setAttribute("rad", "" + ((CircleDef) r.getShape()).radius);
        }

        else
        {
            e.setAttribute("w", "" + r.getWidth());
            e.setAttribute("h", "" + r.getHeight());

            PolygonDef p = (PolygonDef) r.getShape();
            // Unlike terrain, vertices are written as stored with no shift to a minimum corner,
            // and the region's position goes in x and y below.
            Vec2[] li = p.getVertexArray();
            String points = li.length + ",";

            for(int i = 0; i < li.length; i++)
            {
                points += (li[i].x) + "," + (li[i].y) + ",";
            }

            points = points.substring(0, points.length() - 1); //Remove trailing comma
            e.setAttribute("pts", points);
        }

        e.setAttribute("id", "" + r.getID());
        e.setAttribute("name", "" + r.getName());
        e.setAttribute("type", type);
        // The colour is split into three attributes with no alpha.
        e.setAttribute("r", "" + r.getColor().getRed());
        e.setAttribute("g", "" + r.getColor().getGreen());
        e.setAttribute("b", "" + r.getColor().getBlue());
        e.setAttribute("x", "" + r.getX());
        e.setAttribute("y", "" + r.getY());
        return e;
    }

    private static Element writeTerrainRegion(Document d, EditorSceneModel model, TerrainRegion r)
    {
        // Same layout as writeRegion, plus a group attribute holding the terrain region's group
        // ID.
        Element e = d.createElement("terrainRegion");

        String type = r.getType();

        if(r.getShape() instanceof CircleDef)
        {
            type = "circle";
            e.setAttribute("rad", "" + ((CircleDef) r.getShape()).radius);
        }

        else
        {
            e.setAttribute("w", "" + r.getWidth());
            e.setAttribute("h", "" + r.getHeight());

            PolygonDef p = (PolygonDef) r.getShape();
            Vec2[] li = p.getVertexArray();
            String points = li.length + ",";

            for(int i = 0; i < li.length; i++)
            {
                points += (li[i].x) + "," + (li[i].y) + ",";
            }

            points = points.substring(0, points.length() - 1); //Remove trailing comma
            e.setAttribute("pts", points);
        }

        e.setAttribute("id", "" + r.getID());
        e.setAttribute("name", "" + r.getName());
        e.setAttribute("group", "" + r.getGroupID());
        e.setAttribute("type", type);
        e.setAttribute("r", "" + r.getColor().getRed());
        e.setAttribute("g", "" + r.getColor().getGreen());
        e.setAttribute("b", "" + r.getColor().getBlue());
        e.setAttribute("x", "" + r.getX());
        e.setAttribute("y", "" + r.getY());
        return e;
    }

    public static void saveThumbnailToDisk(Game game, Designer c)
    {
        // The path is built from the scene ID of the designer's model, and clearThumbnail runs
        // only after captureThumbnail returns.
        String sceneURL = Locations.getGameLocation(game) + "/" + GameLocations.getSceneThumbLocation(c.getModel().getModel().getID());
        c.captureThumbnail(sceneURL);
        c.getModel().getModel().clearThumbnail();
    }
}
