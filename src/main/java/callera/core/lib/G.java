/*
 * Process-wide holder for the currently open game and its location, plus entry points for
 * registering resource readers with IO. The state lives on one lazily created instance, and the
 * static accessors all go through instance(). registerDefaults adds the built-in readers for
 * fonts, backgrounds, sprites, tilesets, sounds and actor types.
 */
package callera.core.lib;

import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IO;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.io.read.BackgroundReader;
import callera.core.lib.io.read.SoundReader;
import callera.sw.io.read.FontReader;
import callera.sw.io.read.SpriteReader;
import callera.sw.io.read.TilesetReader;

public final class G
{
    private String currentGameURL;
    private Game currentGame;
    
    private static G instance;

    private G()
    {
    }
    
    public void registerDefaults()
    {
        IO.registerReader(new FontReader());
        IO.registerReader(new BackgroundReader());
        IO.registerReader(new SpriteReader());
        IO.registerReader(new TilesetReader());
        IO.registerReader(new SoundReader());
        IO.registerReader(new ActorTypeReader());
    }
    
    public void registerReader(AbstractReader r)
    {
        IO.registerReader(r);
    }
    
    public void unregisterAllReaders()
    {
        IO.unregisterAllReaders();
    }

    public static boolean noGameOpened()
    {
        // True until setCurrentGame receives a non-null game, and true again after it receives
        // null.
        return getGame() == null;
    }

    public static Game getGame()
    {
        return (instance().currentGame);
    }

    public static void setCurrentGame(Game game)
    {
        instance().currentGame = game;
    }

    public static String getCurrentGameURL()
    {
        return instance().currentGameURL;
    }

    public static void setCurrentGameURL(String url)
    {
        instance().currentGameURL = url;
    }
    
    public static boolean isUsingEditor()
    {
    	// This always returns true, so any caller branching on it takes the editor path.
    	return true;
    }
    
    public static G instance()
    {
        if(instance == null)
        {
            instance = new G();
        }

        return instance;
    }
}
