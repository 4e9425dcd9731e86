/*
 * Writes resources.xml in the game folder listing a single pack with id 1 named default.
 * MasterWriter then writes that pack's contents to resources/data.xml through ResourcePackWriter
 * with the same ID. Errors are logged and not passed on.
 */
package callera.sw.io.write;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.Game;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

/**
 * Writes out the global resource listing
 */
public final class ResourceFileWriter
{
    public static void write(Game game)
    {
        try
        {
            Document document = XMLBuilder.createDocument();
            Element root = document.createElement("resources");
            
            Element pack = document.createElement("pack");
            pack.setAttribute("id", "1");
            pack.setAttribute("name", "default");
            
            root.appendChild(pack);
            
            document.appendChild(root);
            
            String loc = Locations.getGameLocation(game) + "/resources.xml";
            
            XMLBuilder.finishDocument(document, loc);
        }
        
        catch(Exception e)
        {
            Debug.error(e);
        }
    }
}
