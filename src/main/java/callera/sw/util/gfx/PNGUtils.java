/*
 * Stores a text string in a PNG tEXt chunk and reads it back, using reflection on the JDK's
 * internal PNG metadata class. It also turns a DOM document into indented UTF-8 XML text or
 * Base64. writePNGWithMetadata fills a metadata object, wraps it with the image in an IIOImage and
 * hands it to the first PNG writer ImageIO offers; the readers return the first tEXt_text entry
 * from the metadata, whatever its keyword. Every method catches its own exceptions: the image
 * writer returns null, the metadata readers return an empty string, and the XML and Base64 helpers
 * return null.
 */
package callera.sw.util.gfx;

import com.jidesoft.utils.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class PNGUtils
{
	/**
	 * Round-trip demo: fills a 32x32 ARGB image with gray, writes it to out.png in the working
	 * directory with an HTML string as its text, then prints the text read back.
	 */
	public static void main(String[] args)
	{
		try
		{
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.gray);
            g.fillRect(0, 0, 32, 32);
			g.dispose();
			
			writePNGWithMetadata(img, "out.png",
				"<html>testing this data out</html>");
			System.out.println(readMetadataFromPNG("out.png"));
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * File suffixes used to look up ImageIO readers and writers.
	 */
	private static final String PNG = "png", BMP = "bmp";
	private static final String ERR_NO_READER_BMP = "No image reader for BMP", ERR_NO_READER = "No image reader for PNG", ERR_NO_WRITER = "No image writer for PNG";

	//It's about the TEXT! (Not unicode tho)
	private static final String METADATA_KEY = "METADATA";
	/**
	 * Returns the written File. If no PNG writer exists, the internal class cannot be reached or
	 * the write fails, it prints the stack trace and returns null. An existing file at fileLoc is
	 * overwritten.
	 */
	public static File writePNGWithMetadata(BufferedImage img, String fileLoc, String data)
	{
		try
		{
			Iterator<ImageWriter> iterator = ImageIO.getImageWritersBySuffix(PNG);
			if (!iterator.hasNext())
				throw new Exception(ERR_NO_WRITER);

			//Fills the internal PNG metadata class through reflection
			Class<?> c = Class.forName("com.sun.imageio.plugins.png.PNGMetadata");

			// The keyword list and the text list each get one entry, so the text pairs with
			// METADATA_KEY at the same position.
			Object metadata = c.getConstructor().newInstance();
			((List) c.getField("tEXt_keyword").get(metadata)).add(METADATA_KEY);
			((List) c.getField("tEXt_text").get(metadata)).add(data);

			c = Class.forName("javax.imageio.IIOImage");
			// A null thumbnail list means no thumbnails; the writer takes both the pixels and the
			// filled metadata from this one object.
			IIOImage i = (IIOImage) c.getConstructor(RenderedImage.class, List.class, IIOMetadata.class).newInstance(img, null, metadata);

			File f = new File(fileLoc);
			FileOutputStream out = new FileOutputStream(f);
			// The first writer found for the png suffix is used, and setOutput wraps the file
			// stream in an ImageOutputStream.
			ImageWriter writer = iterator.next();
			writer.setOutput(ImageIO.createImageOutputStream(out));
			writer.write(i);
			out.close();

			return f;
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Opens the file and delegates to the stream overload, which closes the stream after reading;
	 * a missing file prints the trace and gives an empty string.
	 */
	public static String readMetadataFromPNG(String fileLoc)
	{
		try
		{
			return readMetadataFromPNG(new FileInputStream(fileLoc));
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Reads the text from metadata already attached to img rather than from a file. If that
	 * metadata is null or not the internal PNG type, the reflective field read throws and an empty
	 * string comes back.
	 */
	public static String readMetadataFromPNG(IIOImage img)
	{
		try
		{
			Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(PNG);
			if (!iterator.hasNext())
				throw new Exception(ERR_NO_READER);
			
			ImageReader reader = iterator.next();
			reader.setInput(null);
			IIOMetadata metadata = img.getMetadata();
			
			Class<?> c = Class.forName("com.sun.imageio.plugins.png.PNGMetadata");
			// Only index 0 is returned, so any further text chunks are ignored. With no chunks,
			// get throws and the method returns an empty string. Concatenating with an empty
			// string turns the entry into a String.
			return "" + ((List) c.getField("tEXt_text").get(metadata)).get(0);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * getImageMetadata(0) reads the first image's metadata without decoding its pixels.
	 */
	public static String readMetadataFromPNG(InputStream in)
	{
		try
		{
			Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(PNG);
			if (!iterator.hasNext())
				throw new Exception(ERR_NO_READER);

			ImageReader reader = iterator.next();
			reader.setInput(ImageIO.createImageInputStream(in));
			IIOMetadata metadata = reader.getImageMetadata(0);
			in.close();

			Class<?> c = Class.forName("com.sun.imageio.plugins.png.PNGMetadata");
			return "" + ((List) c.getField("tEXt_text").get(metadata)).get(0);
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Follows the same steps as the PNG stream reader, but with the first BMP reader and the
	 * internal BMP metadata class; any exception yields an empty string.
	 */
	public static String readMetadataFromBMP(InputStream in)
	{
		try
		{
			Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(BMP);
			if (!iterator.hasNext())
				throw new Exception(ERR_NO_READER_BMP);

			ImageReader reader = iterator.next();
			reader.setInput(ImageIO.createImageInputStream(in));
			IIOMetadata metadata = reader.getImageMetadata(0);
			in.close();

			Class<?> c = Class.forName("com.sun.imageio.plugins.bmp.BMPMetadata");
			return "" + ((List) c.getField("tEXt_text").get(metadata)).get(0);
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Runs the document through an identity Transformer into a UTF-8 writer, then decodes the
	 * bytes with the same charset. INDENT plus the Xalan indent-amount key gives four-space
	 * nesting; any failure returns null.
	 */
	public static String writeXMLToString(Document doc)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Result result = new StreamResult(new OutputStreamWriter(out, "UTF-8"));
			DOMSource source = new DOMSource(doc);
			
			TransformerFactory factory = TransformerFactory.newInstance();			
			Transformer xformer = factory.newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			xformer.transform(source, result);

			out.close();
			return out.toString("UTF-8");			
		}

		catch(Exception e)
		{
			return null;
		}
	}	
	
	/**
	 * Serialises the document, prints the XML to standard output, then Base64-encodes its bytes in
	 * the platform default charset. If serialising returned null, getBytes throws and the method
	 * returns null.
	 */
	public static String writeXMLToBase64String(Document doc)
	{
		try
		{
			String toReturn = writeXMLToString(doc);
			System.out.println(toReturn);
			toReturn = toBase64(toReturn.getBytes());
			return toReturn;
		}
		
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Wraps the JIDE Base64 encoder and returns null instead of throwing.
	 */
	public static String toBase64(byte[] b)
	{
		try
		{
			return Base64.encodeBytes(b);
		}
		
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Decodes with the JIDE Base64 class and returns null when decoding throws.
	 */
	public static byte[] fromBase64(String s)
	{
		try
		{			
			return Base64.decode(s);		
		}
		
		catch(Exception e)
		{
			return null;
		}
	}
}
