/*
 * startDownload runs a download into memory on a daemon thread. run takes its timeouts from the
 * session, rejects HTTP replies outside 2xx, and reads in 8 KB blocks while the state stays
 * DOWNLOADING. Other threads poll the volatile fields. A finished read stores the bytes and sets
 * COMPLETE, any exception sets ERROR, and cancel stops the loop and leaves data null.
 */
package callera.sw.util.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import callera.sw.Session;
import callera.sw.util.debug.Debug;

/**
 * Fetches a URL on its own thread. Callers poll getState until it reports COMPLETE (then read
 * getData) or ERROR.
 */
public class Downloader implements Runnable
{
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	
	private String url;
	/**
	 * Written by both threads. run sets COMPLETE only while the state is still DOWNLOADING, so a
	 * cancel is never overwritten by COMPLETE.
	 */
	private volatile int state = DOWNLOADING;
	private volatile int size = -1;
	private volatile int bytesRead = 0;
	private volatile long startTime;
	private byte[] data;
	
	private Downloader(String url)
	{
		this.url = url;
	}
	
	public static Downloader startDownload(String url)
	{
		Downloader d = new Downloader(url);
		Thread t = new Thread(d, "Download " + url);
		// As a daemon thread, the download does not keep the program running at exit.
		t.setDaemon(true);
		t.start();
		
		return d;
	}
	
	public void run()
	{
		startTime = System.currentTimeMillis();
		InputStream in = null;
		
		try
		{
			URLConnection con = new URL(url).openConnection();
			int timeout = Session.instance().getTimeout();
			con.setConnectTimeout(timeout);
			// A read may wait four times the connect timeout; e.g. 5000 ms to connect allows 20000
			// ms per read.
			con.setReadTimeout(timeout * 4);
			
			if(con instanceof HttpURLConnection)
			{
				int code = ((HttpURLConnection) con).getResponseCode();
				
				// Dividing by 100 accepts any 2xx code: 204 gives 2 and passes, 304 gives 3 and
				// fails.
				if(code / 100 != 2)
				{
					throw new Exception("Server replied " + code);
				}
			}
			
			size = con.getContentLength();
			in = con.getInputStream();
			
			// getContentLength is -1 when no length was announced, and then the buffer starts at
			// 8192 bytes.
			ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 8192);
			byte[] buffer = new byte[8192];
			int read;
			
			// The state is checked before each read, so cancel takes effect between blocks; a read
			// already waiting runs until data or its timeout.
			while(state == DOWNLOADING && (read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
				bytesRead += read;
			}
			
			if(state == DOWNLOADING)
			{
				data = out.toByteArray();
				
				// Without an announced length, size takes the received length once the download
				// completes.
				if(size < 0)
				{
					size = data.length;
				}
				
				state = COMPLETE;
			}
		}
		
		catch(Exception e)
		{
			Debug.log("Download failed: " + url + " (" + e + ")");
			state = ERROR;
		}
		
		finally
		{
			try
			{
				if(in != null)
				{
					in.close();
				}
			}
			
			catch(Exception e)
			{
			}
		}
	}
	
	public void cancel()
	{
		if(state == DOWNLOADING)
		{
			state = CANCELLED;
		}
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public int getState()
	{
		return state;
	}
	
	/**
	 * The downloaded bytes; null until the state is COMPLETE.
	 */
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * The length the server announced, or -1 when it gave none.
	 */
	public int getSize()
	{
		return size;
	}
	
	public int getBytesRead()
	{
		return bytesRead;
	}
	
	/**
	 * Progress from 0 to 1; 0 while the size is unknown.
	 */
	public double getPercentDownloaded()
	{
		if(state == COMPLETE)
		{
			return 1.0;
		}
		
		if(size <= 0)
		{
			return 0.0;
		}
		
		// The ratio is capped when more arrives than was announced; e.g. 12000 of 10000 bytes
		// still gives 1.0.
		return Math.min(1.0, bytesRead / (double) size);
	}
	
	/**
	 * Milliseconds left at the average speed so far, or -1 when that cannot be told.
	 */
	public long getEstimatedTimeRemaining()
	{
		long elapsed = System.currentTimeMillis() - startTime;
		
		if(size <= 0 || bytesRead <= 0 || elapsed <= 0)
		{
			return -1L;
		}
		
		// Average time per byte so far, times the bytes left; e.g. 2500 of 10000 bytes in 1000 ms
		// gives 0.4 ms per byte and 3000 ms remaining.
		return (long) ((size - bytesRead) * (elapsed / (double) bytesRead));
	}
}
