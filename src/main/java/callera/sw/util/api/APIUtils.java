/*
 * Builds requests that carry the session's username and password as a URL query string, and reads
 * a whole response body into memory. fetchSecuredFile calls getAuthenticationSuffix on every
 * request, so it always uses the credentials the Session holds at that moment. Failures in either
 * method are logged through Debug and turned into an empty suffix or a null result instead of
 * being thrown.
 */
package callera.sw.util.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import callera.sw.Session;
import callera.sw.util.debug.Debug;

/**
 * Requests to the service that carry the signed-in user's name and password.
 */
public final class APIUtils
{
	private APIUtils()
	{
	}
	
	/**
	 * The query string that authenticates a request: "?username=...&password=...", each value
	 * URL-encoded. It is appended as is to URLs that have no query yet.
	 */
	public static String getAuthenticationSuffix()
	{
		try
		{
			return "?username=" + URLEncoder.encode(Session.instance().getUsername(), "UTF-8")
				+ "&password=" + URLEncoder.encode(Session.instance().getPassword(), "UTF-8");
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			// With an empty suffix the request is still sent, but it carries no credentials.
			return "";
		}
	}
	
	/**
	 * GETs url with the authentication suffix and returns the body, or null when the request
	 * fails.
	 */
	public static byte[] fetchSecuredFile(String url)
	{
		InputStream in = null;
		
		try
		{
			URLConnection con = new URL(url + getAuthenticationSuffix()).openConnection();
			int timeout = Session.instance().getTimeout();
			con.setConnectTimeout(timeout);
			// Reads may take four times the connect timeout; a timeout of 5000 ms allows 20000 ms
			// for reading.
			con.setReadTimeout(timeout * 4);
			
			// getResponseCode sends the request. Dividing by 100 accepts any 2xx code: 204 / 100 =
			// 2 passes, while 302 / 100 = 3 fails. Connections that are not HTTP skip this check.
			if(con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() / 100 != 2)
			{
				Debug.log("Server replied " + ((HttpURLConnection) con).getResponseCode() + " for " + url);
				return null;
			}
			
			in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			
			// The body is copied in 8192-byte chunks; read returns -1 only at the end of the
			// stream.
			while((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			
			return out.toByteArray();
		}
		
		catch(Exception e)
		{
			Debug.log("Could not fetch " + url + " (" + e + ")");
			return null;
		}
		
		finally
		{
			// Errors while closing are ignored, so they cannot replace the value already returned
			// by the try or catch block.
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
}
