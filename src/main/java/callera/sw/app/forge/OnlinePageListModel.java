/*
 * Fetches a page of online resources from the forge server and turns the XML reply into
 * OnlineResource elements of the list. The constructor fixes the query options. refresh clears the
 * list, sends a request built from those options, and parses each resource element of the reply.
 * searchOnce runs a single refresh against the search address instead. On a request failure,
 * showError shows a dialog and the list stays empty.
 */
package callera.sw.app.forge;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

public class OnlinePageListModel extends AbstractListModel
{
	private String type;
	private boolean self;
	private String sorter;
	private boolean unread;
	
	/**
	 * Non-null only during a searchOnce call; refresh uses it to choose the search address over
	 * the normal page address.
	 */
	private String searchTerm;
	
	private String filter;
	
	public OnlinePageListModel(String type, boolean self, String sorter, boolean unread, String filter)
	{
		super(type);
		
		this.type = type;
		this.self = self;
		this.sorter = sorter;
		this.unread = unread;
		
		this.filter = filter;
	}
	
	public void searchOnce(String searchTerm)
	{
		Debug.log("Search For: " + searchTerm);
		
		this.searchTerm = searchTerm;
		refresh();
		// Reset right after the refresh so the next plain refresh lists the normal page again.
		this.searchTerm = null;
	}
	
	@Override
	public void refresh()
	{
		// Clearing first means a failed request leaves an empty list rather than stale items.
		removeAllElements();
		
		String response = "";
		
        try
        {
        	Uploader u;
        	
        	if(searchTerm != null)
        	{
	        	u = Addresses.createForgeRequest(Addresses.SEARCH_URL);
	        	u.addField("search", searchTerm);
        	}
        	
        	else
        	{
	        	u = Addresses.createForgeRequest(Addresses.PAGE_URL);
	        }
	        
	        if(self)
	        {
	        	u.addField("justown", "true");
	        }
	        
	        // The pseudo-type "self" combined with own-items mode sends an empty type value
	        // instead of the word itself.
	        if(self && type.equals("self"))
	        {
	        	u.addField("type", "");
	        }
	        
	        else
	        {
		        u.addField("type", type);
	        }
	        
	        // Sort and metadata fields are sent only when non-null, and the unread field only when
	        // true.
	        if(sorter != null)
	        {
		        u.addField("sort", sorter);
	        }
	        
	        if(filter != null)
	        {
		        u.addField("metadata", filter);
	        }
	        
	        if(unread)
	        {
	        	u.addField("unread", "true");
	        }

			// Sending and reading the response share one try block, so any failure while building,
			// sending or reading goes to the error path.
			u.sendNow();
			response = u.getResponse();
        }
        
        catch(Exception e)
        {
        	// After a failure the list stays empty.
        	showError();
        	Debug.error(e);
        	return;
        }
        
	    String xml = response;
    		    
	    Debug.log(xml);
	    Element root = IO.readXMLFromString(xml);
	    // Only direct children of the root are examined; text nodes and tags other than resource
	    // are skipped.
	    NodeList itemList = root.getChildNodes();

	    for(int i = 0; i < itemList.getLength(); i++)
	    {
	    	if(!(itemList.item(i) instanceof Element))
	    	{
	    		continue;
	    	}
	    	
	    	Element e = (Element) itemList.item(i);
	    		    
    	    if(e.getTagName().equals("resource")) 
    	    {
    	    	// These attributes are parsed outside the try block. A missing or non-numeric id,
    	    	// reviews, rating, downloads, comments or license therefore throws out of refresh,
    	    	// keeping the items already added.
    	    	int ID = Integer.parseInt(e.getAttribute("id"));
    			String resourceName = e.getAttribute("title");
    			String authorName = e.getAttribute("name");
    			String description = e.getAttribute("description");
    			String date = e.getAttribute("date");

    			// An empty or blank depends attribute gives an empty array; otherwise a list like
    			// "3,17" becomes {3, 17}.
    			String ds = e.getAttribute("depends").trim();

    			int[] dependencies = new int[0];

        		if(ds.length() > 0)
        		{
        			dependencies = readIntArray(ds);
	        	}

        		int reviews = Integer.parseInt(e.getAttribute("reviews"));
    			float rating = Float.parseFloat(e.getAttribute("rating"));
    			int downloads = Integer.parseInt(e.getAttribute("downloads"));
    			int comments = Integer.parseInt(e.getAttribute("comments"));
    			String resourceType = e.getAttribute("type");
    			// Only resources of type sound are marked as having no thumbnail.
    			boolean hasThumbnail = true;
    			
    			if(resourceType.equals("sound"))
    			{
    				hasThumbnail = false;
    			}
    			
    			// Flags use different encodings: private and preview are true on "t", featured on
    			// "1".
    			boolean isPrivate = e.getAttribute("private").equals("t");
    			boolean isFeatured = e.getAttribute("featured").equals("1");
    			boolean hasSWF = e.getAttribute("preview").equals("t");
    			String metadata = e.getAttribute("metadata");
    			int license = Integer.parseInt(e.getAttribute("license"));
    			
    			String url = e.getAttribute("url");
    			
	    	    OnlineResource r = new OnlineResource(ID, dependencies, resourceName, authorName, date, description, 
    				resourceType, reviews, rating, downloads, comments, hasThumbnail, isPrivate, isFeatured, metadata, hasSWF, license, url);
	    	    
	    	    addElement(r);
    		}
	    }
	}

	public static void showError()
	{
    	// The two task manager calls bracket the dialog, both with false.
    	SW.get().getApp().getTaskManager().preShowDialog(false);
    		new MessageDialog(
				"Oops!",
				"Could not connect to CalleraForge",
				"Verify that your Internet connection is active."
			);
		SW.get().getApp().getTaskManager().postShowDialog(false);		
	
		Debug.log("Error: Timeout. Could not load page.");
	}
	
    protected int[] readIntArray(String s)
	{
	    String delimiter = ",";
	    // Pieces are not trimmed, so "3, 17" fails on " 17" with NumberFormatException.
	    String[] arr = s.split(delimiter);
	            
	    int[] toReturn = new int[arr.length];
	    
	    for(int i = 0; i < arr.length; i++)
	    {
	    	toReturn[i] = Integer.parseInt(arr[i]);
	    }
	            
	    return toReturn;
	}		
}
