/*
 * Serializes the game's kit properties into kit.xml in the game folder, one p element per property
 * carrying name and value attributes. Any exception is logged and not passed on to the caller.
 */
package callera.sw.io.write;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.Game;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

/**
 * Writes out kit.xml
 */
public final class KitFileWriter
{
    public static void write(Game game)
    {
        try
        {
            Document document = XMLBuilder.createDocument();
            Element root = document.createElement("kit");
            
            Set<String> keys = game.getKitProperties().keySet();
            for(String key : keys)
            {
                Element p = document.createElement("p");
                
                p.setAttribute("name", key);
                // Concatenating with an empty string turns any value into text; a null value is
                // written as the text null.
                p.setAttribute("value", game.getKitProperties().get(key) + "");
        
                root.appendChild(p);
            }
            
            document.appendChild(root);
    
            String gameFile = "/kit.xml";
            String loc = Locations.getGameLocation(game) + gameFile;
            
            XMLBuilder.finishDocument(document, loc);
        }
        
        catch(Exception e)
        {
            Debug.error(e);
        }
    }
}
