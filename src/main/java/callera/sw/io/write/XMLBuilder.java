/*
 * Makes empty DOM documents and writes a finished one to a file through a JAXP Transformer,
 * creating any missing parent folders first.
 */
package callera.sw.io.write;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Creates XML documents and writes them to files as indented UTF-8.
 */
public final class XMLBuilder
{
	private XMLBuilder()
	{
	}

	public static Document createDocument() throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Writes the document to the file at path, replacing it. A file that cannot be opened gives
	 * FileNotFoundException; a failure while writing gives IllegalStateException.
	 */
	public static void finishDocument(Document document, String path) throws FileNotFoundException
	{
		// Made absolute so a bare file name still has a parent folder, the working directory.
		File parent = new File(path).getAbsoluteFile().getParentFile();

		if(parent != null)
		{
			parent.mkdirs();
		}

		document.setXmlStandalone(true);

		try(OutputStream out = new FileOutputStream(path))
		{
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets the indent width for Apache-derived transformers such as the JDK's; INDENT
			// alone turns on line breaks without choosing a width.
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			xformer.transform(new DOMSource(document), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
		}

		catch(FileNotFoundException e)
		{
			// Rethrown as it is, because FileNotFoundException is also an IOException and would
			// otherwise be wrapped below.
			throw e;
		}

		catch(IOException | TransformerException e)
		{
			// Any other I/O or transform failure becomes unchecked and carries the path and the
			// cause.
			throw new IllegalStateException("Could not write " + path, e);
		}
	}
}
