/*
 * Serializes a CustomBlock into a "custom-block" DOM element holding its identity attributes, one
 * "blank" child per spec field, spec metadata and AS3 code produced by the block's code generator.
 * writeBlock is a static shortcut that runs write on a fresh instance. Any exception during
 * writing is logged and turned into a null return, so callers must expect null.
 */
package callera.sw.io.write.resource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.sw.data.CustomBlock;
import callera.sw.util.debug.Debug;

public final class CustomBlockWriter implements AbstractWriter 
{
    /**
     * Only CustomBlock resources are handled by this writer.
     */
    public boolean accepts(Resource r) 
    {
        return (r instanceof CustomBlock);
    }

    public static Element writeBlock(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID)
    {
    	return new CustomBlockWriter().write(document, game, r, ref, type, originalID);
    }
    
    public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID) 
    {
        Element e;

        try 
        {
            CustomBlock block = (CustomBlock) r;
            boolean saveToServer = type.equals(IO.WriteType.TO_SANDBOX);
            boolean saveToMemory = false;
            boolean saveToBackup = type.equals(IO.WriteType.TO_SHARE);

            //Create the element
            e = document.createElement("custom-block");
            
            e.setAttribute("id", "" + r.getID());
            e.setAttribute("name", r.getName());
            e.setAttribute("desc", r.getDescription());
            e.setAttribute("shared", "" + r.isShared());
            e.setAttribute("oid", "" + r.getOnlineID());
                        
            // -1 is written when the block has no parent snippet.
            int snippetID = -1;
            
            if(block.getParentSnippet() != null)
            {
            	snippetID = block.getParentSnippet().getID();
            }
            
            // fields and fieldNames are read by the same index, and "order" keeps each blank's
            // position, e.g. the third field gets order "2".
            for(int i = 0; i < block.getSpec().fields.length; i++)
                    {
                            Element field = document.createElement("blank");
                            field.setAttribute("order", "" + i);
                            field.setAttribute("type", block.getSpec().fields[i].toString());
                            field.setAttribute("name", block.getSpec().fieldNames[i].toString());
                            e.appendChild(field);
                    }
            
            e.setAttribute("snippetID", "" + snippetID);
            e.setAttribute("message", block.getMessageName());
            e.setAttribute("blocktag", block.getSpec().tag);
            // The code attribute holds the generator's output for "AS3", called with a null first
            // argument.
            e.setAttribute("code", block.getSpec().codeGenerator.getCode(null, "AS3"));
            e.setAttribute("gui", block.getSpec().guiTemplate);
            e.setAttribute("blocktype", block.getSpec().blockType.toString());
            e.setAttribute("return", block.getSpec().returnType.toString());
            e.setAttribute("global", "" + block.isGlobal());

            return e;
        } 
        
        catch (Exception ex) 
        {
            // A failed cast or any null in the spec ends here, and the caller gets null instead of
            // an element.
            Debug.error(ex);
            return null;
        }
    }
}
