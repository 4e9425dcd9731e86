/*
 * Central registry and helpers for game file reading and writing. Start-up code registers readers,
 * writers, one resource retriever and one snippet handler. read and write then go through the
 * lists in registration order and use the first match, so an earlier registration wins over a
 * later one for the same type. readXML opens files through the retriever, parses them with the JDK
 * DOM parser and records the parsed document in lastReadDocument. Failures are logged and turned
 * into null or false, not thrown.
 */
package callera.core.lib.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.sw.util.debug.Debug;

/**
 * Reading and writing of game files. Readers and writers of each resource type, the source of the
 * game's files and the handler of behaviour blocks are registered at start-up.
 */
public final class IO
{
	/**
	 * Where a write goes: the game folder, the temporary sandbox, or the folder for sharing.
	 */
	public enum WriteType
	{
		TO_DISK, TO_SANDBOX, TO_SHARE
	}

	/**
	 * The document of the last successful readXML call, so a caller can change the returned
	 * element and write the whole document back.
	 */
	public static Document lastReadDocument;

	/**
	 * Order matters: read uses the first reader whose accepts returns true.
	 */
	private static ArrayList<AbstractReader> readers = new ArrayList<AbstractReader>();
	private static ArrayList<AbstractWriter> writers = new ArrayList<AbstractWriter>();
	/**
	 * Only one retriever and one handler are held; registering again replaces the previous one.
	 */
	private static ResourceRetriever retriever;
	private static SnippetHandler snippetHandler;

	private IO()
	{
	}

	public static void registerReader(AbstractReader r)
	{
		readers.add(r);
	}

	public static void unregisterAllReaders()
	{
		readers.clear();
	}

	public static void registerWriter(AbstractWriter w)
	{
		writers.add(w);
	}

	public static void registerResourceRetriever(ResourceRetriever r)
	{
		retriever = r;
	}

	public static void registerSnippetHandler(SnippetHandler h)
	{
		snippetHandler = h;
	}

	public static Resource read(Reference r, String type, String name, Element e)
	{
		return read(r, type, name, e, new HashMap<Integer, Integer>());
	}

	/**
	 * Reads a resource with the first registered reader that accepts the type. Returns null when no
	 * reader accepts it or the reader fails.
	 */
	public static Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		for(AbstractReader reader : readers)
		{
			if(reader.accepts(type))
			{
				try
				{
					// Exceptions are caught only here, so one failing resource gives null and does
					// not stop the caller's loop.
					return reader.read(r, type, name, e, map);
				}

				catch(Exception ex)
				{
					Debug.error("Could not read " + type + " " + r + " (" + name + ")");
					Debug.error(ex);
					return null;
				}
			}
		}

		Debug.error("No reader for resource type: " + type);
		return null;
	}

	/**
	 * Writes a resource with the first registered writer that accepts it. Returns null when none
	 * does.
	 */
	public static Element write(Document d, Game game, Resource r, Reference ref, WriteType type, int originalID)
	{
		for(AbstractWriter writer : writers)
		{
			if(writer.accepts(r))
			{
				// Exceptions from the writer are not caught here and reach the caller.
				return writer.write(d, game, r, ref, type, originalID);
			}
		}

		return null;
	}

	public static void handleSnippetRead(ISnippet s, Element blocks, Game game)
	{
		// Without a registered handler, the blocks are silently skipped.
		if(snippetHandler != null)
		{
			snippetHandler.handleBlocks(s, blocks, game);
		}
	}

	/**
	 * Opens a file of the open game by its path relative to the game folder, or null.
	 */
	public static InputStream getResourceAsStream(String url)
	{
		if(retriever == null)
		{
			Debug.error("No resource retriever registered: " + url);
			return null;
		}

		return retriever.getResource(url);
	}

	/**
	 * Reads an XML file of the open game, given relative to the game folder. Returns the root
	 * element, or null if the file is missing or not well-formed.
	 */
	public static Element readXML(String url)
	{
		InputStream is = getResourceAsStream(url);

		if(is == null)
		{
			return null;
		}

		try
		{
			// The stream is closed in finally whether parsing succeeds or not; an error on close
			// is ignored.
			return readXML(is);
		}

		finally
		{
			try
			{
				is.close();
			}

			catch(IOException e)
			{
			}
		}
	}

	/**
	 * Parses the stream and returns the root element, or null if it is not well-formed XML. The
	 * stream is read fully but not closed.
	 */
	public static Element readXML(InputStream is)
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(is);
			// Set only after a successful parse, so a failed read leaves the previous document in
			// place. Being static, it always holds the most recent read from any caller.
			lastReadDocument = doc;

			return doc.getDocumentElement();
		}

		catch(Exception e)
		{
			Debug.error("Could not read XML.");
			Debug.error(e);
			return null;
		}
	}

	/**
	 * Parses XML text; returns null if it is not well-formed.
	 */
	public static Element readXMLFromString(String xml)
	{
		// Encoded as UTF-8 bytes before parsing.
		return readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * True if the file at the absolute path exists and is well-formed XML.
	 */
	public static boolean isValidXML(String path)
	{
		File f = new File(path);

		// Directories and missing paths give false without trying to parse.
		if(!f.isFile())
		{
			return false;
		}

		try
		{
			// Parses only to check well-formedness; the document is thrown away and
			// lastReadDocument is left unchanged.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			return true;
		}

		catch(Exception e)
		{
			return false;
		}
	}

	public static byte[] readFully(InputStream is) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;

		// Reads in 8 KB chunks until read returns -1; the stream is left open.
		while((n = is.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
		}

		return out.toByteArray();
	}

	public static byte[] getBytesFromFile(File f) throws IOException
	{
		// Loads the whole file into memory at once.
		return Files.readAllBytes(f.toPath());
	}
}
