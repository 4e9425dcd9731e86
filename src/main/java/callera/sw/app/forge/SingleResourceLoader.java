/*
 * Fetches the details of one resource from the forge server. fetch posts resourceID through an
 * Uploader from Addresses, parses the XML reply and builds an OnlineResource from the first child
 * element of the root tagged "resource". It returns null when there is no such element or when any
 * step throws; the exception goes to Debug.error. showError is a separate static helper that shows
 * a connection error dialog between the task manager's preShowDialog and postShowDialog calls.
 */
package callera.sw.app.forge;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

public class SingleResourceLoader
{
	private int resourceID;
		
	public SingleResourceLoader(int resourceID)
	{
		this.resourceID = resourceID;
	}

	public OnlineResource fetch()
	{
		try
		{
			Uploader u = Addresses.createForgeRequest(Addresses.SPECIFIC_PAGE_URL);
			u.addField("resourceID", "" + resourceID);
			u.sendNow();

			String xml = u.getResponse();
			
			Element root = IO.readXMLFromString(xml);
			
			NodeList itemList = root.getChildNodes();
			
			for(int i = 0; i < itemList.getLength(); i++)
			{
				if(itemList.item(i) instanceof Element)
				{
					Element e = (Element)itemList.item(i);
					
					if(e.getTagName().equals("resource"))
					{
						// A missing attribute reads as an empty string, so any of these parse
						// calls then throws and fetch returns null through the catch.
						int ID = Integer.parseInt(e.getAttribute("id"));
						String resourceName = e.getAttribute("title");
						String authorName = e.getAttribute("name");
						String description = e.getAttribute("description");
						
						String date = e.getAttribute("date");
				
						String ds = e.getAttribute("depends");
						int[] dependencies = new int[0];
						
						// An empty depends attribute keeps the zero-length array instead of
						// parsing.
						if(ds.length() > 0)
						{
							dependencies = readIntArray(ds);
						}
						
						int reviews = Integer.parseInt(e.getAttribute("reviews"));
						float rating = Float.parseFloat(e.getAttribute("rating"));
						int downloads = Integer.parseInt(e.getAttribute("downloads"));
						int comments = Integer.parseInt(e.getAttribute("comments"));
						
						String resourceType = e.getAttribute("type");
						
						// Only the "sound" type is marked as having no thumbnail.
						boolean hasThumbnail = true;
						if(resourceType.equals("sound"))
						{
							hasThumbnail = false;
						}
						
						// Side effect: refreshes the library's comment count whenever the forge
						// center exists.
						if(SW.get().getApp().getForgeCenter() != null)
						{
							SW.get().getApp().getForgeCenter().getLibrary().refreshCommentCount();
						}
						
						// Flags use different encodings: private and preview are "t", featured is
						// "1".
						boolean isPrivate = e.getAttribute("private").equals("t");
						boolean isFeatured = e.getAttribute("featured").equals("1");
						String metadata = e.getAttribute("metadata");
						boolean hasSWF = e.getAttribute("preview").equals("t");
						int license = Integer.parseInt(e.getAttribute("license"));
						String url = e.getAttribute("url");
						
						return new OnlineResource(ID, dependencies, resourceName, authorName, date, description, 
							resourceType, reviews, rating, downloads, comments, hasThumbnail, isPrivate, isFeatured,
							metadata, hasSWF, license, url);
					}
				}
			}
			
			return null;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
		
	public static void showError()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		new MessageDialog("Oops!", "Could not connect to CalleraForge", "Verify that your Internet connection is active.");
		SW.get().getApp().getTaskManager().postShowDialog(false);
		Debug.log("Error: Timeout. Could not load page.");
	}
	
	//read a comma delimited string of
	//IDs as a number array. such as "1,2,5,8,11" into an array of the
	//corresponding ints.
	protected int[] readIntArray(String s)
	{
		// Example: "1,2,5" gives {1, 2, 5}; a space or an empty item makes parseInt throw, which
		// fetch's catch turns into null.
		String delimiter = ",";
		String[] arr = s.split(delimiter);
		int[] toReturn = new int[arr.length];
		for(int i = 0; i < arr.length; i++)
		{
			toReturn[i] = Integer.parseInt(arr[i]);
		}
		
		return toReturn;
	}
}
