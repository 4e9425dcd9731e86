/*
 * String constants and helpers for relative paths inside a game's folder, plus creation of a cache
 * folder tree in a hidden directory under the user's home. Scene files are named by scene ID, with
 * .png, .scn or .xml extensions, under scenes.
 */
package callera.core.lib;

import java.io.File;

public class GameLocations
{
    public static final String GAME_FILE = "game.xml";
    public static final String KIT_FILE = "kit.xml";

    public static final String RESOURCES = "resources";
    public static final String RESOURCE_FILE = "/data.xml";

    /**
     * Resolves to "resources/data.xml". RESOURCE_FILE carries its own leading slash so it can be
     * appended to a path directly.
     */
    public static final String RESOURCE_LIST = RESOURCES + "/data.xml";

    public static final String SCENES = "scenes";
    public static final String XML_EXT = ".xml";
    public static final String SCENE_EXT = ".scn";

    //Name of the default local pack.
    public static final String LOCAL_PACK = "local";

    public static String getSceneThumbLocation(int sceneID)
    {
        return SCENES + "/" + sceneID + ".png";
    }

    public static String getSceneDataLocation(int sceneID)
    {
        return SCENES + "/" + sceneID + ".scn";
    }

    public static String getSceneHeaderLocation(int sceneID)
    {
        return SCENES + "/" + sceneID + ".xml";
    }

    public static void setupFolders()
    {
        new File(System.getProperty("user.home") + "/.stencylworks/").mkdir();
        // mkdir creates only the last directory, so the parent must already exist, which the line
        // above ensures. For a folder that already exists, mkdir simply returns false.
        new File(System.getProperty("user.home") + "/.stencylworks/scenes/").mkdir();
        new File(System.getProperty("user.home") + "/.stencylworks/snippets/").mkdir();
        new File(System.getProperty("user.home") + "/.stencylworks/scratch/").mkdir();
    }

    public static String getCacheGameLocation()
    {
        //Make sure these folders exist
        setupFolders();

        return System.getProperty("user.home") + "/.stencylworks/";
    }
}
