/*
 * Holds one linked library's settings: its ID, display name, where its file currently is, the file
 * name it is saved under, its type and its import text. Only the ID is fixed. Every other field
 * has a setter, so editing a library changes this object in place. toString returns the display
 * name.
 */
package callera.core.lib;

import java.io.File;

/**
 * An outside code library the game links against. The type is "Flash" or "iOS"; the import list
 * is the text of the imports generated code needs. libraryFile is where the library file is now
 * (null until the user picks one); on save it is copied to libraries/&lt;type&gt;/fileName.
 */
public final class Library
{
	private int ID;
	private String name;
	/**
	 * Kept apart from fileName: this file can be anywhere on disk, while fileName alone names the
	 * saved copy.
	 */
	private File libraryFile;
	private String fileName;
	private String type;
	private String importList;

	public Library(int ID, String name, File libraryFile, String fileName, String type, String importList)
	{
		this.ID = ID;
		this.name = name;
		this.libraryFile = libraryFile;
		this.fileName = fileName;
		this.type = type;
		this.importList = importList;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public File getLibraryFile()
	{
		return libraryFile;
	}

	public void setLibraryFile(File libraryFile)
	{
		this.libraryFile = libraryFile;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getImportList()
	{
		return importList;
	}

	public void setImportList(String importList)
	{
		this.importList = importList;
	}

	public String toString()
	{
		return name;
	}
}
