/*
 * Static helpers for the desktop app's file, image, ZIP and download work. Stream helpers copy
 * bytes in fixed-size chunks, and the read, write and copy methods build on them or on file
 * channels. ZIP creation walks directories recursively and gives each entry a name relative to a
 * base directory; extraction refuses entries that resolve outside the target folder. Downloads
 * poll a Downloader until it reports COMPLETE or ERROR, either blocking the caller or on a
 * SwingWorker that posts progress to a dialog through the Swing event queue. Most methods log
 * failures through Debug and return false, null or nothing rather than throwing.
 */
package callera.sw.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

import callera.core.lib.Game;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Downloader;

public class FileUtil 
{
	/**
	 * Drains the whole stream into memory through send, so the stream must end; the returned array
	 * is exactly the bytes read.
	 */
	public static byte [] readFully(InputStream in) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		send(in, baos);   
		return baos.toByteArray();
	}
	
	/**
	 * Copies in 2048-byte chunks until read stops returning a positive count; neither stream is
	 * closed here, so the caller owns both.
	 */
	public static void send(InputStream in, OutputStream out) throws IOException 
	{
		byte[] b = new byte[2048];
		int c;
		while ((c = in.read(b)) > 0) {
			out.write(b, 0, c);
		}
	}
	
	public static boolean writeToGameFile(Game game, String relativeFileName, byte [] data)
	{
		try
		{
			// The target is the game's folder plus a slash plus the relative name, e.g.
			// "levels/a.dat" lands in that folder's levels subfolder, which must already exist.
			String loc = Locations.getGameLocation(game) + "/" + relativeFileName;

			InputStream in = new ByteArrayInputStream(data);
			OutputStream out = new FileOutputStream(loc);
		    	send(in, out);
		        
		    in.close();
		    out.close();
		    
		    return true;
		}
		//Save failed for some reason
		catch(Exception e)
		{
			Debug.error(e);
			return false;
		}
	}
	
	/**
	 * Redraws any Image onto a new ARGB buffer of the same size, since ImageIO writers need a
	 * RenderedImage; a null input gives null.
	 */
	private static BufferedImage getBufferedImage(Image img)
	{
		if(img == null)
		{
			return null;
		}

		// Passing a null observer means an image whose size isn't known yet reports -1 here, and
		// the BufferedImage constructor then throws.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		
		BufferedImage bufimg = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);	     	
		Graphics2D g2 = bufimg.createGraphics();

		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);		
		g2.drawImage(img, 0,0,w,h,null);
		g2.dispose();
		
		return bufimg;
	}
	
	//Takes in an Image and returns it as a byte array
	public static byte [] imageToByte(Image image, String format)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(getBufferedImage(image), format, bos);
			
			byte [] toReturn = bos.toByteArray();
			bos.close();			
			return toReturn;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	public static boolean writeToPNG(String loc, BufferedImage img)
	{
		try
		{		
			OutputStream out = new FileOutputStream(loc);
			ImageIO.write(img, "png", out);
			
			Debug.log("Write PNG out to: " + loc);

			out.close();
			
			return true;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return false;
		}
	}
	
	public static boolean writeStringToFile(String fileName, String s)
	{
		try
		{
			// The text is encoded as UTF-8 whatever the platform default is; an existing file is
			// overwritten.
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
			w.write(s);

			Debug.log("Write String out as file to: " + fileName);

			w.close();
			
			return true;
		}
		
		catch(IOException e)
		{
			Debug.error(e);
			return false;
		}
	}
	
	/**
	 * Reads the whole file through its channel into a heap buffer sized to the file and returns
	 * that buffer's backing array.
	 */
	public static byte[] readFile(File file) throws IOException
	{
		FileInputStream stream = new FileInputStream(file);
		
		try 
		{
			FileChannel fc = stream.getChannel();
			ByteBuffer bb = ByteBuffer.allocate((int)fc.size());
			
			fc.read(bb);
			
			byte [] toReturn = bb.array();

			bb.clear();
			fc.close();
			stream.close();
			
			return toReturn;		
		}
		
		finally 
		{
			stream.close();
		}
	}
		
	//Deletes all files and subdirectories under dir.
	//Returns true if all deletions were successful.
	//If a deletion fails, the method stops attempting to delete and returns false.
	public static boolean delete(File dir) 
	{	 
		if (dir.isDirectory()) 
		{
			String[] children = dir.list();
			
			for (int i=0; i<children.length; i++) 
			{
				boolean success = delete(new File(dir, children[i]));
				
				if (!success) 
				{
					Debug.error("Could not delete file: " + children[i]);
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		boolean success = dir.delete();
		
		if(!success)
		{
			Debug.error("Could not delete file: " + dir.toString());
		}
		
		return success;
	}
	
    public static void copy(String source, String target) throws IOException
    {
    		copy(new File(source), new File(target));
    }
    
    /**
     * Streams 1024 bytes at a time and overwrites target if it exists; the parent directory of
     * target must already exist.
     */
    public static void copy(File source, File target) throws IOException
    {    	
        InputStream in = new FileInputStream(source);  
        OutputStream out = new FileOutputStream(target);
        
        Debug.log("Copy file from: " + source + " to: " + target);

        byte[] buf = new byte[1024];
        int len;
        while((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }
    
    public static void copyDirectory(File sourceLocation, File targetLocation)
    {
    		copyDirectory(sourceLocation, targetLocation, true);
    }
    
    /**
     * Any source whose name starts with a dot is skipped at every level, including the top call,
     * so copying ".cache" does nothing.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation, boolean overrideChildren)
    {
    		if(sourceLocation.getName().startsWith("."))
    		{
    			return;
    		}
    		
    		//If the source is a directory, keep recursing 
        if(sourceLocation.isDirectory()) 
        {
        		Debug.log("Copy directory from: " + sourceLocation + " to: " + targetLocation);
        
        		long startTime = System.currentTimeMillis();
        		
            if (!targetLocation.exists()) 
            {
                targetLocation.mkdir();
            }

            //Create all copies of children
            String[] children = sourceLocation.list();
            
            for (int i = 0; i < children.length; i++) 
            {
           		//Skip copying this directory in if it already exists in some form
            		if(!overrideChildren && (new File(targetLocation, children[i]).exists()))
            		{
            			Debug.log("Skip copying game: " + children[i]);
            		}
            		
            		else
            		{
            			copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            		}
            }
			
            // Elapsed time in milliseconds for this directory, including all its subdirectories.
            Debug.log("Copy Duration: " + (System.currentTimeMillis() - startTime));
        } 
        
        //If the source is a file, copy its contents to the target.
        else 
        {
        		FileChannel in = null;
        		FileChannel out = null;
        		
        		try
        		{        	
        			in = new FileInputStream(sourceLocation).getChannel();
        			out = new FileOutputStream(targetLocation).getChannel();
        	
        			// transferFrom copies in place from position 0 for the source's size; a copy
        			// failure is logged and the method returns normally, so callers can't detect
        			// it.
        			out.transferFrom(in, 0, in.size());
        		}
        		catch(IOException e)
        		{
        			Debug.error(e);
        			Debug.log("(!!!) Unable to copy file (possibly during preview): " + sourceLocation + " to: " + targetLocation);
        			e.printStackTrace();
        		}
        		
        		finally
        		{        			
        			// Each channel is closed separately so a failure closing one still lets the
        			// other close.
        			if(in != null)
        			{
        				try { in.close(); } catch (IOException e) 
        				{ 
        					Debug.error(e); 
        					Debug.log("(!!!) Unable to close input stream: " + sourceLocation + " to: " + targetLocation);
        					e.printStackTrace(); 
        				}
        			}
        		
        			if(out != null)
        			{
        				try { out.close(); } catch (IOException e) 
        				{ 
        					Debug.error(e); 
        					Debug.log("(!!!) Unable to close output stream: " + sourceLocation + " to: " + targetLocation);
        					e.printStackTrace(); 
        				}
        			}
        		}
        }
    }
    
	/*****************************************************
	 * Java can't do unsigned ints so we do some hacks   *
	 * to give forced widths for unsigned ints           *
	 *****************************************************/
	
	public static byte intToSingleByte(int i)
    {	    
		// Keeps only the low 8 bits, e.g. 300 (0x12C) becomes 0x2C.
		return (byte) (i & 0xFF);
    }
	
	/**
	 * Big-endian low 16 bits: 0x1234 gives {0x12, 0x34}; higher bits are dropped, so 0x11234 gives
	 * the same.
	 */
	public static byte [] intToDoubleByte(int i)
	{
	    byte []dword = new byte[2];
	    dword[0] = (byte) ((i >> 8) & 0xFF);
	    dword[1] = (byte) (i & 0xFF);

	    return dword;
	}	

	/**
	 * Big-endian low 24 bits, e.g. 0x0A0B0C gives {0x0A, 0x0B, 0x0C}.
	 */
	public static byte [] intToTripleByte(int i)
	{
	    byte []dword = new byte[3];
	    dword[0] = (byte) ((i >> 16) & 0xFF);
	    dword[1] = (byte) ((i >> 8) & 0xFF);
	    dword[2] = (byte) (i & 0xFF);

	    return dword;
	}	
	
	/**
	 * Big-endian full 32 bits; -1 gives four 0xFF bytes.
	 */
	public static byte [] intToQuadByte(int i)
	{
	    byte []dword = new byte[4];
	    dword[0] = (byte) ((i >>> 24) & 0xFF);	
	    dword[1] = (byte) ((i >> 16) & 0xFF);	    
	    dword[2] = (byte) ((i >> 8) & 0xFF);
	    dword[3] = (byte) (i & 0xFF);

	    return dword;
	}	
	
	//Is bit #[place] in [number] on or off?
	public static boolean getBit(int number, int place)
	{
	    // Divides by 2^place and tests the lowest remaining bit, e.g. number 5 (101b), place 2:
	    // 5/4 = 1, 1%2 = 1, so true.
	    return ((number / ((int)Math.pow(2.0,place))) % 2 == 1);
	}
	
	//Return the value as an unsigned 8-bit int.
	public static int to8BitUnsigned(int n)
	{
		// Maps a sign-extended byte back to 0..255, e.g. -1 gives 255 and -128 gives 128; values
		// already non-negative pass through.
		if(n < 0)
			n += 256;
		
		return n;
	}
		
	/**
	 * Top-level names become entry names as given; with recurse false, directories among them are
	 * left out entirely rather than added empty.
	 */
	public static void createZIPFile(
		String zipLoc, String baseDir, String [] filenames, boolean recurse)
	{
		byte[] buf = new byte[1024];
		
		try
		{
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipLoc));

			//Compress the files
			for (int i=0; i<filenames.length; i++) 
		    {
				// Only an exact ".DS_Store" name is skipped here; other hidden files are archived.
				if(filenames[i].equals(".DS_Store"))
				{
					continue;
				}
				
				if(new File(baseDir + "/" + filenames[i]).isDirectory())
				{
					if(recurse)
					{
						writeDir(out, buf, filenames[i], baseDir + "/" + filenames[i], 
							new File(baseDir + "/" + filenames[i]));
					}
				}
				
				else
				{
			    	FileInputStream in = new FileInputStream(baseDir + "/" + filenames[i]);					

			        // Add ZIP entry to output stream.
			        out.putNextEntry(new ZipEntry(filenames[i]));
					writeFile(out, in, buf);
				}
		    }

			//Complete the ZIP file
			out.close();		
		}
		
		catch (IOException e) 
		{
			Debug.error(e);
		}
	}
	
	/**
	 * simpleBaseDir is the path inside the archive and baseDir the matching path on disk; both
	 * grow by one name per level, so baseDir/x/y.txt becomes entry "x/y.txt".
	 */
	private static void writeDir(ZipOutputStream out, byte [] buf, String simpleBaseDir, String baseDir, File dir)
		throws IOException
	{
		String [] filenames = dir.list();
		
		for (int i=0; i<filenames.length; i++) 
	    {
			if(filenames[i].equals(".DS_Store"))
			{
				continue;
			}
			
			if(new File(baseDir + "/" + filenames[i]).isDirectory())
			{
				writeDir(out, buf, simpleBaseDir + "/" + filenames[i], 
					baseDir + "/" + filenames[i], new File(baseDir + "/" + filenames[i]));
			}
			
			else
			{
		    	FileInputStream in = new FileInputStream(baseDir + "/" + filenames[i]);					

		        // Add ZIP entry to output stream.
		        out.putNextEntry(new ZipEntry(simpleBaseDir + "/" + filenames[i]));
				writeFile(out, in, buf);
			}
	    }
	}
	
	/**
	 * Ends the current entry and closes the file stream, so each caller hands its FileInputStream
	 * over to this method.
	 */
	private static void writeFile(ZipOutputStream out, FileInputStream in, byte [] buf)
		throws IOException
	{
		int len;
		
        // Transfer bytes from the file to the ZIP file
        while ((len = in.read(buf)) > 0) 
        {
            out.write(buf, 0, len);
        }
        
        // Complete the entry
        out.closeEntry();
        in.close();
	}
	
	/**
	 * Returns the files written before any failure; an exception is logged and the partial list is
	 * still returned.
	 */
	public static ArrayList<File> unzipFile(String dir, String zipPath)
	{
		Debug.log("Unzipping...");
		ArrayList<File> toDelete = new ArrayList<File>();
		
		try
		{
			new UnZip(dir, zipPath, toDelete);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return toDelete;
	}

	//Simple utility class for unpacking ZIP files.	
	private static class UnZip
	{	
		/**
		 * Reads until end of stream (-1) and closes both streams, so the caller passes ownership
		 * of both.
		 */
		public final void copyInputStream(InputStream in, OutputStream out)
			throws IOException
		{
			byte[] buffer = new byte[1024];
			int len;

			while((len = in.read(buffer)) >= 0) 
			{
				out.write(buffer, 0, len);
			}

			in.close();
			out.close();
		}
	
		public UnZip(String path, String zipPath, ArrayList<File> toDelete) 
			throws IOException
		{
			try
			{
				ZipFile zipFile = new ZipFile(zipPath);

				Enumeration entries = zipFile.entries();

				File base = new File(path);
				
				// Entry names are appended directly to path, so a path without a trailing
				// separator acts as a prefix: "out/game" plus "a.txt" writes "out/gamea.txt",
				// whose folder is "out", the parent chosen here.
				if(!(path.length() == 0 || path.endsWith("/") || path.endsWith("\\")))
				{
					base = base.getAbsoluteFile().getParentFile();
				}
				
				String basePath = base.getCanonicalPath();

				String fullPath = "";
				while (entries.hasMoreElements()) 
				{
					ZipEntry entry = (ZipEntry)entries.nextElement();
					fullPath = path + entry.getName();

					// Canonical paths resolve ".." and links, so an entry "../x" that escapes base
					// is logged and skipped before any file is created.
					if(!isWithin(basePath, new File(fullPath)))
					{
						Debug.error("Skipping entry outside of target directory: " + entry.getName());
						continue;
					}

					// These name checks run after the containment check, so junk entries are only
					// skipped when they lie inside the base.
					if(entry.getName().contains("_MACOSX"))
					{
						continue;
					}
					
					if(entry.getName().contains("Thumbs.db"))
					{
						continue;
					}
					
					if(entry.isDirectory()) 
					{
						Debug.error("Extracting directory: " + fullPath);

						(new File(fullPath)).mkdirs();
						continue;
					}

					if(entry.getName().endsWith(".DS_Store"))
					{
						continue;
					}
					
					Debug.error("Extracting file: " + fullPath);
					
					(new File(fullPath)).getAbsoluteFile().getParentFile().mkdirs();
					copyInputStream(
						zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(fullPath)));
					
					// Only regular files are recorded; created directories are not, so callers
					// deleting this list leave the folders behind.
					toDelete.add(new File(fullPath));
				}

				zipFile.close();
			}
			
			catch (IOException e) 
			{
				Debug.error(e);
				throw e;
			}
		}
		
		/**
		 * Adds a trailing separator before the prefix test so a sibling such as "/tmp/outx" does
		 * not count as inside "/tmp/out".
		 */
		private static boolean isWithin(String basePath, File f) throws IOException
		{
			String filePath = f.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		}
	}
	
	/**
	 * Bytes are decoded with the platform's default charset; a missing URL and a failed download
	 * both give "".
	 */
	public static String downloadFileToString(String URL)
		throws Exception
	{
		//Make sure the file actually exists before downloading it
		if(!URLexists(URL))
		{
			return "";
		}
		
		byte [] bytes = downloadFileToBytes(URL);
		
		if(bytes == null)
		{
			return "";
		}
		
		return new String(bytes);
	}
	
	/**
	 * Blocks the calling thread, checking every 50 ms, until the Downloader finishes; the HEAD
	 * check here repeats the one in downloadFileToString, so that path makes two HEAD requests
	 * before the download.
	 */
	public static byte[] downloadFileToBytes(String URL)
		throws Exception
	{
		//Make sure the file actually exists before downloading it
		if(!URLexists(URL))
		{
			return null;
		}
		
		Downloader download = Downloader.startDownload(URL);

		//State 2 means the download completed, state 4 means it failed
		while (download.getState() != Downloader.COMPLETE)
		{
			if (download.getState() == Downloader.ERROR)
			{
				Debug.log("Download failed. " + URL);
				return null;
			}

			try
			{
				Thread.sleep(50);
			}

			catch (Exception e)
			{
				Debug.error(e);
			}

			Thread.yield();
		}
		
		return download.getData();
	}
	
	//Downloads a remote file to a given destination
	public static void downloadFile(final String URL, final String name, final String errorMessage, 
			final File destination, final LanguagePack lang, final Runnable callback)
	{
		Debug.log(URL);
		final ProgressDialog dg = new ProgressDialog("Downloading " + name + "...");
		dg.setVisible(true);

		SwingWorker<Integer, Void> worker = new SwingWorker<Integer, Void>()
		{
			// Last whole percent posted to the dialog, so the event queue gets an update only when
			// the value rises, e.g. 41 to 42, not on every 100 ms poll.
			int pct = 0;

			public Integer doInBackground()
			{
				final Downloader d = Downloader.startDownload(URL);

				pct = 0;

				try 
				{
					dg.repaint();

					try
					{
						Thread.sleep(50);
					}

					catch (Exception e)
					{
						Debug.error(e);
					}

					Thread.yield();
				}

				catch (Exception e)
				{
					Debug.error(e);
					cancel(true);
				}

				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						public void run()
						{
							dg.updateFile(1, 1, name, d.getSize());
						}
					}
				);

				//Poll until the download completes (state 2)
				while (d.getState() != Downloader.COMPLETE)
				{
					// Floors the fraction, so 0.424 done counts as 42.
					int newpct = (int) Math.floor(100.0 * d.getPercentDownloaded());

					if (newpct > pct)
					{
						SwingUtilities.invokeLater
						(
							new Runnable()
							{
								public void run()
								{
									dg.updateFileSize
									(
										d.getBytesRead() / 1024, d.getSize() / 1024,
										d.getEstimatedTimeRemaining()
									);

									dg.update(100.0 * d.getPercentDownloaded());
								}
							}
						);
					}

					pct = newpct;

					//State 4 means the download failed
					if (d.getState() == Downloader.ERROR)
					{
						Debug.log("Download failed.");
						// The worker returns -1 here, done still runs afterwards, and so callback
						// runs after a failure as well as after success.
						dg.setVisible(false);
						cancel(true);

						SwingUtilities.invokeLater
						(
							new Runnable()
							{
								public void run()
								{
									new MessageDialog
									(
										"", 
										lang.get("globals.error"), 
										errorMessage
									);
								}
							}
						);
						
						return -1;
					}

					try
					{
						Thread.sleep(100);
					}

					catch (Exception e)
					{
						Debug.error(e);
						cancel(true);
					}
				}

				//Download success
				try 
				{
					// The old file is removed before writing; if writing fails, the error is
					// logged and the method still returns 0.
					destination.delete();

					OutputStream out = new FileOutputStream(destination);
					out.write(d.getData());
					out.flush();
					out.close();
				}

				catch (Exception e)
				{
					Debug.error(e);
					cancel(true);
				}

				return 0;
			}

			// Runs on the event thread after doInBackground ends or the task is cancelled, closing
			// the dialog before handing control to callback.
			public void done()
			{
				super.done();
				dg.dispose();

				callback.run();
			};
		};

		worker.execute();
	}
	
	/**
	 * Same polling and write steps as downloadFile, but progress goes to the log and no dialog or
	 * error message is shown; name and lang are not read.
	 */
	public static void downloadFileSilent(final String URL, final String name,
		final File destination, final LanguagePack lang, final Runnable callback)
	{
		SwingWorker<Integer, Void> worker = new SwingWorker<Integer, Void>()
		{
			int pct = 0;

			public Integer doInBackground()
			{
				final Downloader d = Downloader.startDownload(URL);

				pct = 0;

				try 
				{					
					try
					{
						Thread.sleep(50);
					}

					catch (Exception e)
					{
						Debug.error(e);
					}

					Thread.yield();
				}

				catch (Exception e)
				{
					Debug.error(e);
					cancel(true);
				}

				//Poll until the download completes (state 2)
				while (d.getState() != Downloader.COMPLETE)
				{
					int newpct = (int) Math.floor(100.0 * d.getPercentDownloaded());

					if (newpct > pct)
					{						
						Debug.log(d.getBytesRead() / 1024 + " out of " + d.getSize() / 1024);				
					}

					pct = newpct;

					//State 4 means the download failed
					if (d.getState() == Downloader.ERROR)
					{
						Debug.log("Download failed.");
						cancel(true);
						
						return -1;
					}

					try
					{
						Thread.sleep(100);
					}

					catch (Exception e)
					{
						Debug.error(e);
						cancel(true);
					}
				}

				//Download success
				try 
				{
					destination.delete();

					OutputStream out = new FileOutputStream(destination);
					out.write(d.getData());
					out.flush();
					out.close();
				}

				catch (Exception e)
				{
					Debug.error(e);
					cancel(true);
				}

				return 0;
			}

			public void done()
			{
				super.done();

				callback.run();
			};
		};

		worker.execute();
	}
		
	//Checks if a URL answers a HEAD request with 200 OK
	public static boolean URLexists(String URLName)
	{
		try
		{
			// With redirects off for this connection, a 3xx answer counts as not existing.
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e)
		{
			Debug.error(e);
			return false;
		}
	}
	
	//Creates a temporary *but persistent* directory
	public static de.schlichtherle.io.File createTempDirectory()
	    throws IOException
	{
	    // createTempFile reserves a unique name in the system temp folder; the file is then
	    // swapped for a directory at that same path.
	    final File temp = File.createTempFile("temp", Long.toString(System.nanoTime()));

	    if(!temp.delete())
	    {
	        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
	    }

	    if(!temp.mkdir())
	    {
	        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
	    }

	    return (new de.schlichtherle.io.File(temp));
	}
	
	/**
	 * Reads the stream to its end and closes it, so it can't be reused afterwards; the result is
	 * the 16-byte MD5 digest.
	 */
	public static byte[] createChecksum(InputStream fis) throws Exception 
	{
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		do {
			 numRead = fis.read(buffer);

			 if (numRead > 0)
			 {
				 complete.update(buffer, 0, numRead);
			 }
		  } 

		  while (numRead != -1);

		  fis.close();

		  return complete.digest();
	}

	public static String getMD5Checksum(InputStream fis) throws Exception {
		byte[] b = createChecksum(fis);
		String result = "";

		for (int i=0; i < b.length; i++) 
		{
	      // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g. byte
	      // 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, giving "ff".
	      result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}

		return result;
	}
	
	public static String getTemporaryDirectory()
	{
		String tempdir = System.getProperty("java.io.tmpdir");
		
		// Ensures a trailing separator so callers can append a file name, e.g. "/tmp" becomes
		// "/tmp/".
		if(!tempdir.endsWith("/") && !tempdir.endsWith("\\"))
		{
			tempdir += System.getProperty("file.separator");
		}
		
		return tempdir;
	}
	
	public static BufferedImage readImage(File f)
	{
		boolean java15 = !Util.isJava16orNewer();
		
		if(java15)
		{
		}
		
		try
		{
			// ImageIO returns null when no reader recognises the file, so a null result can mean
			// an unknown format as well as a read error.
			return ImageIO.read(f);
		}
		
		catch(Exception e)
		{
			Debug.error(e);		
		}
		
		return null;
	}
	
	public static BufferedImage readImage(InputStream is)
	{
		try
		{
			return ImageIO.read(is);
		}
		
		catch(Exception e)
		{
			Debug.error(e);		
		}
		
		return null;
	}

	public static BufferedImage readImage(URL url)
	{
		try
		{
			return ImageIO.read(url);
		}
		
		catch(Exception e)
		{
			Debug.error(e);		
		}
		
		return null;
	}
	
	public static void revealInExplorer(String f)
	{
		revealInExplorer(new File(f));
	}
	
	/**
	 * The process is started but not waited for, and a failed start is only logged.
	 */
	public static void revealInExplorer(File f)
	{
		if(Util.isWindows())
		{
			try
			{
				ProcessBuilder pb = new ProcessBuilder("explorer", "/select,", f.getAbsolutePath());
				pb.redirectErrorStream(true);
				pb.start();
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
		
		else if(Util.isMacOSX())
		{
			try
			{
				ProcessBuilder pb = new ProcessBuilder("open", "-R", f.getAbsolutePath());
				pb.redirectErrorStream(true);
				pb.start();
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
		
		else
		{
			try
			{
				// Outside Windows and macOS the path is handed to xdg-open, which opens it with
				// the default handler rather than highlighting it in its folder.
				ProcessBuilder pb = new ProcessBuilder("xdg-open", f.getAbsolutePath());
				pb.redirectErrorStream(true);
				pb.start();
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
	}
}
