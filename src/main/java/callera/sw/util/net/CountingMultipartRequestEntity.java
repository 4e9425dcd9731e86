/*
 * Passes length, content type and repeatability straight through to the wrapped multipart entity.
 * While the body is being written, it puts a counting stream between the entity and the
 * connection's stream. Each chunk adds to a running byte total that is handed to the dialog. Every
 * writeRequest call makes a new counter, so a resent body counts from zero again.
 */
package callera.sw.util.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;

/**
 * Wraps a multipart body and reports the bytes written to an UploadDialog as they go out.
 */
public class CountingMultipartRequestEntity implements RequestEntity
{
	private final RequestEntity delegate;
	private final UploadDialog dialog;
	
	public CountingMultipartRequestEntity(MultipartRequestEntity entity, UploadDialog dialog)
	{
		this.delegate = entity;
		this.dialog = dialog;
	}
	
	public long getContentLength()
	{
		return delegate.getContentLength();
	}
	
	public String getContentType()
	{
		return delegate.getContentType();
	}
	
	public boolean isRepeatable()
	{
		return delegate.isRepeatable();
	}
	
	public void writeRequest(OutputStream out) throws IOException
	{
		delegate.writeRequest(new CountingOutputStream(out));
	}
	
	private class CountingOutputStream extends FilterOutputStream
	{
		private long transferred = 0;
		
		public CountingOutputStream(OutputStream out)
		{
			super(out);
		}
		
		public void write(byte[] b, int off, int len) throws IOException
		{
			// Bytes are counted only after the write returns, so a failed write is never reported
			// as sent.
			out.write(b, off, len);
			count(len);
		}
		
		public void write(int b) throws IOException
		{
			out.write(b);
			count(1);
		}
		
		private void count(int n)
		{
			transferred += n;
			
			if(dialog != null)
			{
				// The total is cumulative; e.g. writes of 4096 and 1000 bytes report 4096 and then
				// 5096.
				dialog.transferred(transferred);
			}
		}
	}
}
