/*
 * Copies the author, date and text out of the element when it is built, and the element is not
 * kept. The date stays the string exactly as it was sent.
 */
package callera.sw.app.forge;

import org.w3c.dom.Element;

/**
 * One comment on a Forge resource, read from an element of the comment listing:
 * <comment author="name" date="yyyy-MM-dd HH:mm:ss">text</comment>.
 */
public class Comment
{
	private String authorName;
	private String date;
	private String text;
	
	public Comment(Element e)
	{
		authorName = e.getAttribute("author");
		date = e.getAttribute("date");
		text = e.getTextContent();
	}
	
	public String getAuthorName()
	{
		return authorName;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public String getText()
	{
		return text;
	}
}
