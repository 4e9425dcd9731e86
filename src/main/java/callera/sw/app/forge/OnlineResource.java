/*
 * Holds the details of one forge listing as parsed by the list model and read by the renderer.
 * Most fields are filled in the constructor through the setters. getLicense maps the numeric
 * license code to localized text, and compareTo orders resources by name. The AbstractResource
 * lifecycle methods here return fixed values and ignore their arguments.
 */
package callera.sw.app.forge;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.sw.Session;
import callera.sw.loc.LanguagePack;

public class OnlineResource implements AbstractResource
{
	/**
	 * Shared by all instances and used only to translate license names.
	 */
	private static LanguagePack lang = LanguagePack.get();

	private int ID;
	/**
	 * Online IDs this resource depends on.
	 */
	private int[] dependencies;
	private String name;
	private String authorName;
	private String date;
	private String description;
	private String type;
	private int downloadCount;
	private int reviewCount;
	private int commentCount;
	private float rating;
	
	private boolean hasThumbnail;
	private boolean isPrivate;
	private boolean isFeatured;

	/**
	 * Free-form tag from the server; the renderer checks it for "actor", and the list model can
	 * filter on it.
	 */
	private String metadata;
	private boolean hasSWF;
	
	private int license;

	private String url;
	
	public OnlineResource(int ID, int[] dependencies, String name, String authorName, String date,
						  String description, String type, int reviews, float rating, int downloads, 
						  int comments, boolean hasThumbnail, boolean isPrivate, boolean isFeatured, 
						  String metadata, boolean hasSWF, int license, String url)
	{
		setID(ID);
		setName(name);
		setAuthorName(authorName);
		setDate(date);
		setDescription(description);
		
		this.type = type;
		this.license = license;
		this.url = url;

		setReviewCount(reviews);
		setRating(rating);
		setDownloadCount(downloads);
		setCommentCount(comments);

		// The array is kept by reference, and getDependencies returns that same array.
		this.dependencies = dependencies;
		this.hasThumbnail = hasThumbnail;
		setPrivate(isPrivate);
		setFeatured(isFeatured);
		setMetadata(metadata);
		
		this.hasSWF = hasSWF;
	}

	public boolean isGameSpecificResource()
	{
		// True for every type except game, kit, guide and addon; the comparison is case-sensitive.
		return !type.equals("game") && !type.equals("kit") && !type.equals("guide") && !type.equals("addon");
	}

	public boolean isMine()
	{
		// Compares the author with the session's user name ignoring case, so "Maker" matches
		// "maker".
		return authorName.equalsIgnoreCase(Session.instance().getUsername());
	}

	public boolean hasSWF()
	{
		return hasSWF;
	}

	public boolean isPrivate()
	{
		return isPrivate;
	}

	public void setPrivate(boolean flag)
	{
		isPrivate = flag;
	}

	public boolean isFeatured()
	{
		return isFeatured;
	}

	public void setFeatured(boolean flag)
	{
		isFeatured = flag;
	}

	public String getMetadata()
	{
		return metadata;
	}

	public void setMetadata(String metadata)
	{
		this.metadata = metadata;
	}

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String name)
	{
		this.authorName = name;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Always false, as are isLinked, isShared, isDownloaded and hasLoaded; the matching setters
	 * and load methods do nothing.
	 */
	public boolean isLocal() 
	{
		return false;
	}

	public int getDownloadCount()
	{
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount)
	{
		this.downloadCount = downloadCount;
	}

	public int getReviewCount()
	{
		return reviewCount;
	}

	public void setReviewCount(int reviewCount)
	{
		this.reviewCount = reviewCount;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public float getRating()
	{
		return rating;
	}

	public void setRating(float rating)
	{
		this.rating = rating;
	}

	public boolean hasThumbnail()
	{
		return hasThumbnail;
	}

	public int[] getDependencies()
	{
		return dependencies;
	}

	@Override
	public AbstractResource copy()
	{
		// Returns null instead of a new resource.
		return null;
	}

	@Override
	public int getVersion()
	{
		return 0;
	}

	@Override
	public void setVersion(int version) 
	{
	}

	public boolean isLinked() 
	{
		return false;
	}

	@Override
	public boolean isShared() {
		return false;
	}

	@Override
	public void markAsShared(boolean shared) 
	{
	}

	@Override
	public boolean isDownloaded() 
	{
		return false;
	}

	@Override
	public void markAsDownloaded(boolean downloaded)
	{
	}

	@Override
	public void setTo(AbstractResource r) 
	{
	}

	@Override
	public int getOnlineID()
	{
		// Reports -1 regardless of the stored ID; the server ID is available from getID.
		return -1;
	}

	@Override
	public void setOnlineID(int onlineID) 
	{
	}
	
	public String getLicense()
	{
		// Codes 0 and 1 map to their own language keys; any other value, negatives included,
		// yields the "arr" key text.
		if(license == 0)
		{
			return lang.get("forge.spec.license.cc");
		}
		
		else if(license == 1)
		{
			return lang.get("forge.spec.license.pd");
		}
		
		else
		{
			return lang.get("forge.spec.license.arr");
		}
	}
	
	public String getURL()
	{
		return url;
	}
	
	public void setURL(String url)
	{
		this.url = url;
	}

	@Override
	public Folder getParentFolder()
	{
		return null;
	}

	@Override
	public void setParentFolder(Folder f)
	{
	}

	@Override
	public boolean hasLoaded() 
	{
		return false;
	}

	@Override
	public void load() {
		
	}

	@Override
	public void unload()
	{
	}

	@Override
	public int compareTo(AbstractResource o)
	{
		// A null argument makes this object sort first.
		if(o == null)
		{
			return -1;
		}

		// The arguments are reversed, so the order is descending by name, ignoring case: given
		// "apple" and "Banana", "Banana" comes first.
		return o.toString().compareToIgnoreCase(toString());
	}
}
