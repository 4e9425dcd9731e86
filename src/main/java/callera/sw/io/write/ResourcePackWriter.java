/*
 * Rebuilds resources/data.xml for a game from its resource list. The current file is first copied
 * to data.xml.bak when it parses as valid XML. Then new opened documents are added to the list,
 * open resources are saved to memory, and each non-null resource is written as one element under a
 * pack root. A failure on one resource skips only that resource and shows one dialog at the end,
 * while a failure of the whole listing shows its own dialog.
 */
package callera.sw.io.write;

import java.io.File;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.actor.IActorType;
import callera.core.lib.AbstractResource;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.ResourceList;
import callera.core.lib.io.IO;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.doc.Workspace;
import callera.sw.data.EditableSprite;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/**
 * Writes out a resource pack.
 */
public final class ResourcePackWriter 
{
	public static void write(Game game, int ID)
	{		
		writeResourcesFile(game, ID);
	}
	
	public static void writeResourcesFile(Game game, final int ID)
	{
		try
		{
			// The backup is taken only when the existing listing parses, so a corrupt data.xml
			// never overwrites data.xml.bak.
			if(IO.isValidXML(Locations.getGameLocation(game) + "/resources/data.xml"))
			{
				try
				{
				    FileUtil.copy(Locations.getGameLocation(game) + "/resources/data.xml", Locations.getGameLocation(game) + "/resources/data.xml.bak");
				}
				
				catch(Exception e)
				{
					Debug.error("Could not save backup of resource listing.");
					Debug.error(e);
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.error("Could not save backup of resource listing.");
			Debug.error(e);
		}
		
        // Per-resource failures set this flag, and they are reported together in one dialog after
        // the loop rather than once per resource.
        boolean errored = false;
    	Workspace w = SW.get().getWorkspace();
    	
    	try
        {
            Document document = XMLBuilder.createDocument();  
            Element root = document.createElement("pack");
          
            IO.WriteType type = IO.WriteType.TO_DISK;
            
            ResourceList pack = game.getResources();
            
            //Add newly created opened resources to the pack.
            //In the case of actors, we need to add both the actor type and the sprite.
            
            HashSet<CalleraDoc> newDocs = new HashSet<CalleraDoc>();
            
            for(CalleraDoc doc : w.getAllOpenedDocuments())
            {
            	try
				{
					// Only new documents whose resource is a Resource are added here. For actor
					// types the sprite goes in too, so both the actor type and its sprite reach
					// the listing.
					if(doc.isNew() && doc.getResource() instanceof Resource)
		            {
		            	newDocs.add(doc);
		            	pack.addResource((Resource) doc.getResource());
		            	
		            	if(doc.getResource() instanceof IActorType)
		            	{
		            		pack.addResource(((IActorType) doc.getResource()).getSprite());
		            	}
		            }
				}

            	catch(Exception e)
				{
					Debug.error("Could not write out opened resource: " + doc);
					Debug.error(e);
				}
            }
    
            // Resources are written in the order Util.sortList returns, so the element order in
            // the file follows that sort.
            for(AbstractResource r : Util.sortList(pack.getResources()))
            {
                if(r == null)
                {
                    Debug.error("Attempted to write out null resource.");
                    continue;
                }
                
                try
				{
					// Open editors are saved to memory first, so the element written below carries
					// their current edits.
					if(w.isResourceOpen(r) && !(r instanceof EditableSprite)) //sprites saved by actor
					{
						CalleraDoc doc = w.getDocumentForResource(r);
						w.saveResourceToMemory(doc);
						
						//Actor types and scenes are not marked as clean here.
						if(!(doc.getResource() instanceof IActorType) && !(doc.getResource() instanceof SceneModel))
						{
							doc.markAsClean();
						}
					}
	                
	                // The cast assumes each listed AbstractResource is a Resource. A
	                // ClassCastException lands in the catch below, which skips that resource and
	                // sets the error flag.
	                Element node = IO.write(document, game, (Resource) r, ((Resource) r).getReferenceCopy(), type, r.getID());
	            
	                if(node != null) //it happens for certain unimplemented types
	                {                
	                    root.appendChild(node);
	                }
	
	                else
	                {
	                    Debug.error("Can't write out resource. Unsupported type.");
	                }
				}

                catch(Exception e)
				{
					Debug.error("Can't write out resource. " + "Skipping: " + r);
					Debug.error(e);
					errored = true;
				}
            }
            
            document.appendChild(root);
    
            String folder = "resources";
            String loc = Locations.getGameLocation(game) + "/" + folder + "/data.xml";
            
            // The resources folder is recreated if it is missing, and mkdir simply returns false
            // when it already exists.
            new File(Locations.getGameLocation(game) + "/" + folder).mkdir();
            XMLBuilder.finishDocument(document, loc);
        }
        
        catch(Exception e)
        {
            Debug.error(e);
            
            new MessageDialog("Error", "Could not save Resource Listing", "Close and reopen the game. If that fails, mention this error on the forums and " +
                    "post up your logs and a ZIP of your game.");
            
            errored = false;
        }
    	
    	if(errored)
    	{
            new MessageDialog("Error", "Could not save one or more resources.", "Close and reopen the game. If that fails, mention this error on the forums and " +
            "post up your logs and a ZIP of your game.");
    	}
	}
}
