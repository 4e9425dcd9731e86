/*
 * Serializes an editable background into a "background" XML element and writes its animation
 * frames as PNG files. accepts admits only EditableBackground resources. write copies the
 * resource's identity, size, scroll and parallax settings into attributes, then walks the
 * animation frames. It builds a comma-separated duration list and writes each frame, plus an @2x
 * frame for mobile projects, when a dirty flag or a share export calls for it. Once the loop
 * completes it marks the cache or disk copy clean and returns the element; any failure returns
 * null.
 */
package callera.sw.io.write.resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.sw.data.EditableBackground;
import callera.sw.data.Frame;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public final class BackgroundWriter implements AbstractWriter
{
    @Override
    public boolean accepts(Resource r)
    {
        return (r instanceof EditableBackground);
    }
    
    @Override
    public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID)
    {
        // The write type picks the target: TO_SANDBOX writes to the temporary location and checks
        // the cache dirty flag, TO_SHARE writes every frame to the share location, and any other
        // type checks the disk dirty flag. saveToMemory is fixed false here, so the memory/temp
        // tests below depend on saveAsTemp alone.
        boolean saveAsTemp = type.equals(IO.WriteType.TO_SANDBOX);
        boolean saveToMemory = false;
        boolean saveAsForge = type.equals(IO.WriteType.TO_SHARE);
        
        try
        {
            EditableBackground b = (EditableBackground) r;                                              
            Element root = document.createElement("background");

            root.setAttribute("id", "" + r.getID());
            root.setAttribute("name", r.getName());
            root.setAttribute("desc", r.getDescription());
            root.setAttribute("shared", "" + r.isShared());
            root.setAttribute("oid", "" + r.getOnlineID());
            root.setAttribute("atlasID", "" + b.getAtlasID());
           
            root.setAttribute("width", "" + b.getWidth());
            root.setAttribute("height", "" + b.getHeight());
            
            root.setAttribute("dx", "" + b.getXVelocity());
            root.setAttribute("dy", "" + b.getYVelocity());
            root.setAttribute("xpf", "" + b.getXParallaxFactor());
            root.setAttribute("ypf", "" + b.getYParallaxFactor());
            root.setAttribute("resized", "" + b.isResized());
            root.setAttribute("repeats", "" + b.isRepeats());
            
            Iterator<Frame> iter = b.getAnimation().getImages();
            
            String durString = "";
            
            // i is the frame index used for the 2x lookup, the comma check and the file suffix; it
            // is advanced on both the skip path and the success path so it stays in step with the
            // iterator.
            int i = 0;
                        
            while(iter.hasNext())
            {                    
                Frame curr = iter.next();
                Frame curr2X = null;
                
                if(game.isMobileProject())
                {
                    try
                    {
                        // The 2x frame is fetched by index rather than from the iterator; if that
                        // throws, the error is only logged and curr2X stays null.
                        curr2X = b.getAnimation().getFrame(i, true);
                    }
                    
                    catch(Exception e)
                    {
                        Debug.log("Could not write out 2x version of this background. Does not exist?");
                        Debug.log(e);
                    }
                }
                
                // Durations are appended before the skip check, so the list covers every frame
                // even when no file is written. For durations 100, 200 and 150 it becomes
                // "100,200,150"; no comma follows the frame where i + 1 reaches the frame count.
                durString += curr.getDuration();
                
                if((i + 1) < b.getAnimation().getNumFrames())
                {
                    durString += ",";
                }
                
                // Outside the sandbox a frame is written when the background is dirty on disk, and
                // inside it when its cache is dirty; a share export writes regardless of either
                // flag.
                boolean mustWrite =
                    (!(saveToMemory || saveAsTemp) && b.mustWriteToDisk()) ||
                    ((saveToMemory || saveAsTemp) && b.mustWriteToCache());
                
                if(!mustWrite && !saveAsForge)
                {
                    Debug.log("Skip writing out Background.");
                    i++;
                    continue;
                }
                
                Debug.log("Writing out Background.");
                    
                String loc = Locations.getResourceLocation(game, r, "-" + i + ".png", saveToMemory, saveAsTemp, saveAsForge);
                String loc2X = Locations.getResourceLocation(game, r, "-" + i + "@2x.png", saveToMemory, saveAsTemp, saveAsForge);
            
                
                // A failed PNG write ends the whole write with null, leaving frames already
                // written in place and the clean flags untouched.
                if(!FileUtil.writeToPNG(loc, (BufferedImage) curr.getImage()))
                {
                    return null;
                }
                
                if(!game.isMobileProject() || FileUtil.writeToPNG(loc2X, (BufferedImage) curr2X.getImage()))
                {               
                    if(saveAsForge)
                    {
                        //Copy the frames stored under the original ID into the share location,
                        //unless they are already there.
                        
                        int newID = r.getID();
                        // The ID is set to originalID only long enough to compute the non-share
                        // frame locations under that ID, then restored so the resource keeps its
                        // current ID.
                        r.setID(originalID);
                        loc = Locations.getResourceLocation(game, r, "-" + i + ".png", false, false, false);
                        loc2X = Locations.getResourceLocation(game, r, "-" + i + "@2x.png", false, false, false);
                        r.setID(newID);
                        
                        String loc2 = Locations.getResourceLocation(game, r, "-" + i + ".png", false, false, true);
                        String loc2X2 = Locations.getResourceLocation(game, r, "-" + i + "@2x.png", false, false, true);
                        
                        // Files already present at the share location are not overwritten.
                        if(!new File(loc2).exists())
                        {
                            FileUtil.copy(new File(loc), new File(loc2));
                        }    
                        
                        if(game.isMobileProject())
                        {
                            try
                            {
                                if(!new File(loc2X2).exists())
                                {
                                    FileUtil.copy(new File(loc2X), new File(loc2X2));
                                }
                            }
                            
                            catch(Exception e)
                            {
                                Debug.log("Could not write out 2x version of this background for Forge usage. Does not exist?");
                                Debug.log(e);
                            }
                        }
                    }
                    
                    i++;
                }
                
                else
                {
                    return null;
                }
            }
                        
            // Reached only when every frame was written or skipped; sandbox and share writes clear
            // the cache flag, other writes clear the disk flag.
            if(saveToMemory || saveAsTemp || saveAsForge)
            {
                Debug.log("Mark background as clean (memory).");
                b.markCacheAsClean();            
            }
            
            else
            {
                Debug.log("Mark background as clean (disk).");
                b.markDiskAsClean();
            }
                
            root.setAttribute("numframes", "" + b.getAnimation().getNumFrames());
            root.setAttribute("durations", durString);
            
            return root;
        }
        
        catch(Exception e)
        {
            // Any exception thrown while building the element or writing files is reported and
            // turns into a null result.
            Debug.error(e);
            return null;
        }
    }
}
