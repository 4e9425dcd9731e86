/*
 * Holds the data for one entry (item, author, title, description, type, order, date, comments,
 * rating, reviews, downloads). It exposes getters only, so the fields can be filled only by code
 * in the same package.
 */
package callera.sw.app.forge;

public class LandingPageEntry 
{
	int itemID;
	int authorID;
	String authorName;
	String title;
	String description;
	String type;
	int order;
	int date;
	int comments;
	float rating;
	int reviews;
	int downloads;
	
	/**
	 * Leaves every string null and every number zero until same-package code assigns the fields.
	 */
	public LandingPageEntry()
	{
		
	}
	
	public int getItemID()
	{
		return itemID;
	}
	
	public int getAuthorID()
	{
		return authorID;
	}
	
	public String getAuthorName()
	{
		return authorName;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getType()
	{
		return type;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public int getDate()
	{
		return date;
	}
	
	public int getComments()
	{
		return comments;
	}
	
	public float getRating()
	{
		return rating;
	}
	
	public int getReviews()
	{
		return reviews;
	}
	
	public int getDownloads()
	{
		return downloads;
	}
}
