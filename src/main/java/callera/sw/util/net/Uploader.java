/*
 * Collects form fields and in-memory files. sendNow posts them with a new Apache Commons
 * HttpClient, set up for the proxy and the session's connect timeout. With no files, the fields go
 * as plain parameters. With any file, the fields become UTF-8 string parts placed before the file
 * parts in one multipart body. The status and the trimmed reply are kept, and the connection is
 * released even when sending throws.
 */
package callera.sw.util.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import callera.sw.Session;
import callera.sw.prefs.ProxyPage;
import callera.sw.util.debug.Debug;

/**
 * Sends a form to a URL by POST. Plain fields go as an ordinary form; once a file is added the
 * whole form goes as multipart/form-data. The reply body is kept for getResponse.
 */
public class Uploader
{
	private URL url;
	private List<String[]> fields = new ArrayList<String[]>();
	private List<Part> files = new ArrayList<Part>();
	private String response = "";
	/**
	 * Stays -1 when executeMethod throws before a reply arrives.
	 */
	private int status = -1;
	
	public Uploader(URL url) throws Exception
	{
		if(url == null)
		{
			throw new IllegalArgumentException("No URL to send to.");
		}
		
		this.url = url;
	}
	
	public void addField(String name, String value)
	{
		// A null value is sent as an empty string, and a name added twice is sent twice.
		fields.add(new String[] {name, value == null ? "" : value});
	}
	
	public void addFile(String field, String fileName, String mimeType, byte[] data)
	{
		files.add(new FilePart(field, new ByteArrayPartSource(fileName, data), mimeType, null));
	}
	
	/**
	 * Sends the form and waits for the reply. Throws when the server cannot be reached.
	 */
	public void sendNow() throws Exception
	{
		HttpClient client = new HttpClient();
		ProxyPage.configureToUseProxy(client);
		
		int timeout = Session.instance().getTimeout();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
		
		PostMethod post = new PostMethod(url.toString());
		
		try
		{
			if(files.isEmpty())
			{
				for(String[] f : fields)
				{
					post.addParameter(new NameValuePair(f[0], f[1]));
				}
			}
			
			else
			{
				List<Part> parts = new ArrayList<Part>();
				
				for(String[] f : fields)
				{
					parts.add(new StringPart(f[0], f[1], "UTF-8"));
				}
				
				// Fields always come before files in the multipart body, whatever order they were
				// added in.
				parts.addAll(files);
				post.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), post.getParams()));
			}
			
			status = client.executeMethod(post);
			byte[] body = post.getResponseBody();
			// The reply is decoded as UTF-8 for any status, so error pages also reach getResponse.
			response = body == null ? "" : new String(body, "UTF-8").trim();
			
			// A status other than 200 is only logged; callers must check getStatus themselves.
			if(status != 200)
			{
				Debug.log("Server replied " + status + " for " + url);
			}
		}
		
		finally
		{
			post.releaseConnection();
		}
	}
	
	/**
	 * The reply body with surrounding white space removed; "" before sendNow.
	 */
	public String getResponse()
	{
		return response;
	}
	
	public int getStatus()
	{
		return status;
	}
}
