/*
 * Holds one release entry parsed from the server's version list: the build number that orders
 * releases, the display name, release day, month and year, and whether installing it is required.
 */
package callera.sw.updater;

public class Version 
{		
	private int build;
	private String name;
	private int day;
	private int month;
	private int year;
	private boolean required;
	
	public Version(int build, String name, int day, int month, int year, boolean required)
	{
		this.build = build;
		this.name = name;
		this.day = day;
		this.month = month;
		this.year = year;
		this.required = required;
	}
	
	public int getBuild()
	{
		return build;
	}
	
	public String getVersion()
	{
		return name;
	}
	
	public String toString()
	{
		return name;
	}

	public int getDay() 
	{
		return day;
	}

	public int getMonth()
	{
		return month;
	}

	public int getYear()
	{
		return year;
	}
	
	public boolean isRequired()
	{
		return required;
	}
}
