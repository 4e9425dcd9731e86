/*
 * Holds one language's code, country, display name and text encoding as public fields, and
 * toString gives the display name.
 */
package callera.sw.loc;

public final class Language 
{	//Language Properties
	public String code;
	public String country;
	public String name;
	public String encoding;
	
	public Language(String code, String country, String name, String encoding)
	{
		this.code = code;
		this.country = country;
		this.name = name;
		this.encoding = encoding;
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * Two languages match when their code and country agree. Name and encoding are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Language) {
			Language other = (Language)obj;
			return other.code.equals(code) && other.country.equals(country);
		} else { return false; }
	}
}
