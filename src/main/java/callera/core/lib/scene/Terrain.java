package callera.core.lib.scene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callera.core.engine.util.LayerSorter;
import callera.core.lib.tile.Tile;
import callera.core.lib.tile.Tileset;

/**
 * Terrain layers keyed by layer index. getAllLayers iterates in HashMap order, so use
 * getAllLayersInOrder when z-order matters.
 */
public final class Terrain
{
    private HashMap<Integer, TerrainLayer> layerList;
    private Comparator<TerrainLayer> c = new LayerSorter();

    /**
     * A Terrain is just a list of Terrain Layers.
     *
     * @param width:        Width of the playing field in pixels
     * @param height:       Height of the playing field in pixels
     * @param tw:           Width of tile in pixels
     * @param th:           Height of tile in pixels
     * @param numLayers:    Number of layers of terrain tiles that exist.
     * @return				A Terrain object with the specified parameters.
     */
    public static Terrain createNewTerrain(int width, int height, int tw, int th, int numLayers)
    {
        return new Terrain(width, height, tw, th, numLayers);
    }

    /**
     * The given map is kept by reference, so changes to it show through in this terrain.
     */
    public static Terrain createTerrainWithExistingData(HashMap<Integer, TerrainLayer> layerList)
    {
        return new Terrain(layerList);
    }

    private Terrain(int width, int height, int tw, int th, int numLayers)
    {
        layerList = new HashMap<Integer, TerrainLayer>(numLayers);

        for(int index = 0; index < numLayers; ++index)
        {
            // Every generated layer gets layer ID 0. Only the z-order, 0 to numLayers-1, tells the
            // layers apart.
            layerList.put(index, new TerrainLayer(0, index, width, height, tw, th));
        }
    }

    /**
     * Creates a terrain from an existing list of terrain layers.
     *
     * @param layerList:        An existing list of terrain layers arranged by z-index
     */
    private Terrain(HashMap<Integer, TerrainLayer> layerList)
    {
        this.layerList = layerList;
    }

    public Collection<TerrainLayer> getAllLayers()
    {
        return layerList.values();
    }

    /**
     * Returns a fresh list, so sorting it or changing it leaves the terrain unchanged. The order
     * is whatever LayerSorter defines.
     */
    public List<TerrainLayer> getAllLayersInOrder()
    {
        ArrayList<TerrainLayer> cache = new ArrayList<TerrainLayer>(layerList.size());

        for(TerrainLayer l : layerList.values())
        {
            cache.add(l);
        }

        Collections.sort(cache, c);

        return cache;
    }

    /**
     * Look for every layer, row for every layer and find out which tiles in these rows belong to the tileset.
     *
     * @param t:				The tileset to filter tiles by
     * @return					A set of all tiles in <b>this</b> Terrain which match this tileset <b>t</b>
     */
    public Set<Tile> getTilesWhichAreUsed(Tileset t)
    {
        // Because a set is used, a tile placed in many cells is reported once.
        Set<Tile> toReturn = new HashSet<Tile>();

        for(TerrainLayer l : layerList.values())
        {
            for(int row = 0; row < l.getNumRows(); ++row)
            {
                ArrayList<Tile> r = l.getRow(row);

                // The tileset match uses ==, so only the same Tileset instance counts; equals() is
                // not consulted.
                for(Tile tile : r)
                {
                    //Empty cells hold null
                    if(tile != null && t == tile.getParent())
                    {
                        toReturn.add(tile);
                    }
                }

            }
        }

        return toReturn;
    }
}
