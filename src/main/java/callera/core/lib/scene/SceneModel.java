/*
 * Holds one scene's settings and contents and serves as the game resource for it. A model is first
 * built from an ID, name and description. loadData, or the full constructor, then sets every field
 * at once, resolving background references through the current game and building an empty tile
 * terrain. load and headerLoad pass models to SceneReader, and the loaded flag only records what
 * callers mark. copy turns backgrounds back into references and builds a new model with shallow
 * copies of the collections.
 */
package callera.core.lib.scene;

import java.awt.Image;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import callera.core.api.Reference;
import callera.core.api.Scene;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.io.read.SceneReader;
import callera.core.lib.joints.CalleraJointDef;
import callera.sw.util.FileUtil;
import callera.sw.util.debug.Debug;

/**
 * All scene information and data is stored here. Includes physics information, terrain,
 * layers, etc.
 */
public final class SceneModel implements AbstractResource, Scene
{
    /**
     * Resource ID; copy gives new models -1.
     */
    private int ID;
    private String name;
    private String type;
    private String description;
    private int width;											 //Width of playing field/size of map in px
    private int height;											 //Height of playing field/size of map in px
    private int depth;											 //Number of layers of terrain (terrain layers, not z-component)
    private int extX;
    private int extY;
    private int extWidth;
    private int extHeight;
    private int tileWidth;										 //Width of tiles
    private int tileHeight;										 //Height of tiles
    private int tileDepth;										 //How many tiles make up the depth of this scene? This should equal the depth of the scene.
    private int eventSnippetID;
    private float gravX;										 //Gravity speed in x-axis
    private float gravY;                                			 //Gravity speed in y-axis
    private ArrayList<Background> background;					 //List of all background layers for the scene
    private ArrayList<Background> foreground;                   //List of all foreground layers for the scene
    private Background colorBackground;							 //Scene specific color background
    private String revision;
    private int saveCount;										 //How many times has the scene been saved?
    private boolean loaded = false;						 		 //Has this scene been loaded?
    private Folder folder;										 //If there is a folder associated with this scene?
    private Terrain tiles;										 //A scene can have a playing field made up of tiles. This is where the tile map is stored.
    private HashMap<Integer, BaseActorInstance> actors;          //Stores as (ID, Actor Instance)
    private HashMap<Integer, CalleraJointDef> joints;            //Stores as (ID, CalleraJointDef)
    private HashMap<Integer, Region> regions;					 //Stores as (ID, Region)
    private HashMap<Integer, TerrainRegion> terrainRegions;		 //Stores as (ID, TerrainRegion)
    /**
     * An untyped map that is stored, returned and cloned as given; nothing in this class reads its
     * entries.
     */
    private HashMap layers;
    private HashMap<Integer, SnippetInstance> snippets;          //Stores as (ID, Snippet Instance)
    private ArrayList<Wireframe> wireframes;					 //All polygons drawn on the scene
    /**
     * Cache for fetchThumbnail; null means the image has not been read, was cleared, or the last
     * read failed.
     */
    private Image thumbnail = null;

    /**
     * Light constructor used by headerLoad. Only the ID, name and description are set, so every
     * collection stays null, and getters such as getActors throw NullPointerException until
     * loadData runs.
     */
    public SceneModel(int ID, String name, String desc, String format)
    {
        this.ID = ID;
        this.name = name;
        this.description = desc;
    }

    /**
     * Delegates everything to loadData with a new empty wireframe list, which copy later fills
     * with addAll.
     */
    public SceneModel(int ID, String name, String desc, String type, int width, int height,
                      int depth, int extX, int extY, int extWidth, int extHeight, int tileWidth, int tileHeight,
                      int tileDepth, Reference[] backgrounds, Reference[] foregrounds, Background colorBackground, String revision, int saveCount,
                      HashMap<Integer, BaseActorInstance> actors, HashMap<Integer, CalleraJointDef> joints, HashMap<Integer, Region> regions,
                      HashMap<Integer, TerrainRegion> terrainRegions, HashMap layers, HashMap<Integer, SnippetInstance> snippets,
                      float gravX, float gravY, int eventSnippetID)
    {
        loadData(ID, name, desc, type, width, height, depth, extX, extY, extWidth, extHeight, tileWidth, tileHeight,
                tileDepth, backgrounds, foregrounds, colorBackground, revision, saveCount, actors, joints, regions, terrainRegions,
                layers, snippets, new ArrayList<Wireframe>(), gravX, gravY, eventSnippetID);
    }

    /**
     * Overwrites the whole state in one call. The maps and the wireframe list are kept by
     * reference, not copied, so later changes through the caller's maps show here. The terrain is
     * rebuilt last as an empty grid with one layer per depth, discarding any earlier terrain. For
     * example, 640 by 480 px with 32 px tiles and depth 2 gives two layers of 15 rows by 20 null
     * cells. A zero tile width or height with depth above zero throws ArithmeticException in the
     * TerrainLayer division.
     */
    public void loadData(int ID, String name, String desc, String type, int width, int height, int depth, int extX, int extY,
                         int extWidth, int extHeight, int tileWidth, int tileHeight, int tileDepth, Reference[] backgrounds, Reference[] foregrounds,
                         Background colorBackground, String revision, int saveCount, HashMap<Integer, BaseActorInstance> actors, HashMap<Integer, CalleraJointDef> joints,
                         HashMap<Integer, Region> regions, HashMap<Integer, TerrainRegion> terrainRegions, HashMap layers, HashMap<Integer, SnippetInstance> snippets,
                         ArrayList<Wireframe> wireframes, float gravX, float gravY, int eventSnippetID)
    {
        this.ID = ID;
        this.name = name;
        this.description = desc;
        this.type = type;
        this.width = (width);
        this.height = (height);
        this.depth = depth;
        this.extX = (extX);
        this.extY = (extY);
        this.extWidth = (extWidth);
        this.extHeight = (extHeight);
        this.tileWidth = (tileWidth);
        this.tileHeight = (tileHeight);
        this.tileDepth = tileDepth;
        this.eventSnippetID = eventSnippetID;
        this.revision = revision;
        this.saveCount = saveCount;
        resetBackgrounds(backgrounds, foregrounds, colorBackground);
        this.actors = actors;
        this.layers = layers;
        this.snippets = snippets;
        this.wireframes = wireframes;
        this.joints = joints;
        this.regions = regions;
        this.terrainRegions = terrainRegions;
        this.gravX = gravX;
        this.gravY = gravY;

        tiles = Terrain.createNewTerrain(width, height, tileWidth, tileHeight, depth);
    }

    // bgs, fgs are refs with IDs
    public void resetBackgrounds(Reference[] bgs, Reference[] fgs, Background colorBackground)
    {
        background = new ArrayList<Background>();
        foreground = new ArrayList<Background>();

        if(colorBackground != null)
        {
            background.add(colorBackground);
        }

        for(Reference r : bgs)
        {
            if(r != null && !r.isNull())
            {
                try
                {
                    background.add((Background) G.getGame().getResource(r.getID()));
                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        for(Reference r : fgs)
        {
            if(r != null && !r.isNull())
            {
                try
                {
                    foreground.add((Background) G.getGame().getResource(r.getID()));
                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The colour background is also kept in its own field, so it appears both here and as
        // background element 0.
        this.colorBackground = colorBackground;
    }

    public void load()
    {
        // Hands this model and the current game to SceneReader for a full read.
        SceneReader.read(G.getGame(), this);
    }

    public SceneModel headerLoad()
    {
        // The new model copies only the ID, name and description. lightRead then works on that
        // model, and this method's own code leaves this one untouched.
        SceneModel model = new SceneModel(getID(), getName(), getDescription(), "");
        SceneReader.lightRead(G.getGame(), model);
        return model;
    }

    /**
     * loaded is only a flag: markAsLoaded sets it and unload clears it, and neither reads nor
     * releases any scene data.
     */
    public void markAsLoaded()
    {
        loaded = true;
    }

    @Override
    public boolean hasLoaded()
    {
        return loaded;
    }

    public void unload()
    {
        loaded = false;
    }

    /**
     * A scene always reports itself as local and never as linked, downloaded or shared, with
     * version 0 and online ID -1; the matching setters do nothing.
     */
    public boolean isLinked()
    {
        return false;
    }

    public boolean isLocal()
    {
        return true;
    }

    public boolean isDownloaded()
    {
        return false;
    }

    public void markAsDownloaded(boolean b)
    {
    }

    public int getVersion()
    {
        return 0;
    }

    public void setVersion(int version)
    {
    }

    public boolean isShared()
    {
        return false;
    }

    public void markAsShared(boolean b)
    {
    }

    public int getOnlineID()
    {
        return -1;
    }

    public void setOnlineID(int id)
    {
    }

    /**
     * Null sorts after any scene. Otherwise the argument order is reversed and case is ignored, so
     * names sort in descending order. For example, this "alpha" against "beta" gives
     * "beta".compareToIgnoreCase("alpha") > 0, which places alpha after beta.
     */
    public int compareTo(AbstractResource o)
    {
        if(o == null)
        {
            return -1;
        }

        return o.toString().compareToIgnoreCase(toString());
    }

    public int getID()
    {
        return ID;
    }

    public void setID(int id)
    {
        ID = id;
    }

    public String toString()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getDepth()
    {
        return depth;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public int getExtX()
    {
        return extX;
    }

    public void setExtX(int extX)
    {
        this.extX = extX;
    }

    public int getExtY()
    {
        return extY;
    }

    public void setExtY(int extY)
    {
        this.extY = extY;
    }

    public int getExtWidth()
    {
        return extWidth;
    }

    public void setExtWidth(int extWidth)
    {
        this.extWidth = extWidth;
    }

    public int getExtHeight()
    {
        return extHeight;
    }

    public void setExtHeight(int extHeight)
    {
        this.extHeight = extHeight;
    }

    public int getTileWidth()
    {
        return tileWidth;
    }

    public void setTileWidth(int tileWidth)
    {
        this.tileWidth = tileWidth;
    }

    public int getTileHeight()
    {
        return tileHeight;
    }

    public void setTileHeight(int tileHeight)
    {
        this.tileHeight = tileHeight;
    }

    public int getTileDepth()
    {
        return tileDepth;
    }

    public void setTileDepth(int tileDepth)
    {
        this.tileDepth = tileDepth;
    }

    /**
     * width / tileWidth is int division, so Math.ceil receives a whole number: 100 px with 32 px
     * tiles gives 3. A zero tile width returns 0 instead of dividing.
     */
    public int getWidthInTiles()
    {
        if(this.tileWidth == 0)
        {
            return 0;
        }

        return (int) Math.ceil(width / tileWidth);
    }

    /**
     * Same int division for rows: 100 px with 32 px tiles gives 3, and a zero tile height gives 0.
     */
    public int getHeightInTiles()
    {
        if(tileHeight == 0)
        {
            return 0;
        }

        return (int) Math.ceil(height / tileHeight);
    }

    /**
     * Returns the live list, so changes made by callers alter this scene; when a colour background
     * is set, it is element 0.
     */
    public ArrayList<Background> getBackgrounds()
    {
        return background;
    }

    public ArrayList<Background> getForegrounds()
    {
        return foreground;
    }

    public Background getColorBackground()
    {
        return colorBackground;
    }

    public void setColorBackground(Background b)
    {
        colorBackground = b;
    }

    public void setXGravity(float x)
    {
        gravX = x;
    }

    public void setYGravity(float y)
    {
        gravY = y;
    }

    public float getXGravity()
    {
        return gravX;
    }

    public float getYGravity()
    {
        return gravY;
    }

    public void setEventSnippetID(int eventSnippetID)
    {
        this.eventSnippetID = eventSnippetID;
    }

    public int getEventSnippetID()
    {
        return eventSnippetID;
    }

    public String getRevision()
    {
        return revision;
    }

    public void setRevision(String revision)
    {
        this.revision = revision;
    }

    public int getSaveCount()
    {
        return saveCount;
    }

    public void setSaveCount(int saveCount)
    {
        this.saveCount = saveCount;
    }

    public Terrain getTerrain()
    {
        return tiles;
    }

    public void setTerrain(Terrain tiles)
    {
        this.tiles = tiles;
    }

    /**
     * Returns null for an ID with no actor, as HashMap.get does.
     */
    public BaseActorInstance getActor(int ID)
    {
        return actors.get(ID);
    }

    /**
     * values() is a live view of the map, so it reflects later adds and removals.
     */
    public Collection<BaseActorInstance> getActors()
    {
        return actors.values();
    }

    public Collection<CalleraJointDef> getJoints()
    {
        return joints.values();
    }

    public Collection<Region> getRegions()
    {
        return regions.values();
    }

    public Collection<TerrainRegion> getTerrainRegions()
    {
        return terrainRegions.values();
    }

    /**
     * Keyed by the actor's own ID, so an actor whose ID is already present replaces the old one.
     */
    public void addActor(BaseActorInstance a)
    {
        actors.put(a.getID(), a);
    }

    /**
     * Returns one more than the highest ID in use, or 0 when there are no actors. For example, IDs
     * 0, 3 and 7 give 8, and the gaps 1 and 2 are not reused.
     */
    public int nextActorID()
    {
        int max = -1;

        for(BaseActorInstance a : actors.values())
        {
            max = Math.max(max, a.getID());
        }

        return max + 1;
    }

    public HashMap getLayers()
    {
        return layers;
    }

    public HashMap<Integer, SnippetInstance> getSnippets()
    {
        return snippets;
    }

    public ArrayList<Wireframe> getWireframes()
    {
        return wireframes;
    }

    public Image getThumbnail()
    {
        return thumbnail;
    }

    public void clearThumbnail()
    {
        thumbnail = null;
    }

    /**
     * Reads the stream only when nothing is cached, so the stream is ignored once a thumbnail
     * exists, and clearThumbnail forces a new read. A failed read is logged and null is returned;
     * the next call tries again with whatever stream it is given.
     */
    public Image fetchThumbnail(InputStream in)
    {
        if(thumbnail == null)
        {
            try
            {
                thumbnail = FileUtil.readImage(in);
            }

            catch(Exception e)
            {
                Debug.error(e);
            }
        }

        return thumbnail;
    }

    @Override
    public AbstractResource copy()
    {
        // A full load runs first if either list was never built, since both lists are sized and
        // walked below.
        if(getForegrounds() == null || getBackgrounds() == null)
        {
            load();
        }

        int ID = -1;

        Reference[] fgs = new Reference[getForegrounds().size()];
        Reference[] bgs = new Reference[getBackgrounds().size()];

        Background cbg = null;

        // Only the colour background gets a new object here; every other background is passed on
        // by ID and resolves again to the same resource.
        if(colorBackground != null)
        {
            // A plain colour or a gradient; each copies to its own kind.
            cbg = (Background) colorBackground.copy();
        }

        for(int i = 0; i < fgs.length; ++i)
        {
            if(foreground.get(i) != null)
            {
                if(foreground.get(i).getID() != -1)
                {
                    fgs[i] = Reference.createReference(getForegrounds().get(i).getID());
                }
            }
        }

        // The colour background sits at background index 0, so it also becomes a reference unless
        // its ID is -1. Null entries and entries with ID -1 leave null slots, which
        // resetBackgrounds skips.
        for(int i = 0; i < bgs.length; ++i)
        {
            if(background.get(i) != null)
            {
                if(background.get(i).getID() != -1)
                {
                    bgs[i] = Reference.createReference(getBackgrounds().get(i).getID());
                }
            }
        }

        // HashMap.clone is shallow: the new model gets its own maps, but the actors, joints,
        // regions, snippets and other values in them are the same objects. Passing ID as the last
        // argument also sets the copy's event snippet ID to -1.
        SceneModel model = new SceneModel(ID, "", description, type, width, height,
                depth, extX, extY, extWidth, extHeight, tileWidth, tileHeight, tileDepth, bgs, fgs,
                cbg, revision, saveCount, (HashMap) actors.clone(), (HashMap) joints.clone(),
                (HashMap) regions.clone(), (HashMap) terrainRegions.clone(),
                (HashMap) layers.clone(), (HashMap) snippets.clone(), gravX, gravY,
                ID);
        // Replaces the empty terrain built by loadData with this scene's own Terrain object, so
        // tile edits show in both scenes.
        model.setTerrain(tiles);
        // The wireframe list is new, but its Wireframe entries are shared with this scene.
        model.getWireframes().addAll(wireframes);

        return model;
    }

    /**
     * Does nothing; no state is taken from r.
     */
    public void setTo(AbstractResource r)
    {
    }

    public void setParentFolder(Folder f)
    {
        folder = f;
    }

    public Folder getParentFolder()
    {
        return folder;
    }
}
