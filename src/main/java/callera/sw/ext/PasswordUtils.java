/*
 * Turns a string into a lowercase hex SHA-1 or MD5 digest of its UTF-8 bytes; any failure,
 * including a null input, is logged and yields an empty string.
 */
package callera.sw.ext;

import java.security.MessageDigest;

import callera.sw.util.debug.Debug;

public class PasswordUtils
{
	public static String sha1(String pwd)
	{
		return hash(pwd, "SHA1");
	}
	
	public static String md5(String pwd)
	{
		return hash(pwd, "MD5");
	}
	
	private static String hash(String pwd, String method)
	{
		try
	    {
		 	byte[] bytesOfMessage  = pwd.getBytes("UTF-8");
	        MessageDigest md       = MessageDigest.getInstance(method);
	        byte[] thedigest       = md.digest(bytesOfMessage);
	        
	        int intVal = 0;
	        StringBuffer buf = new StringBuffer(thedigest.length * 2);
	        
	        for(int i = 0; i < thedigest.length; i++)
	        {
		        // Masking lifts the signed byte to 0..255, and values below 0x10 get a leading
		        // zero so every byte gives two digits: byte 0x0A becomes "0a".
		        intVal = thedigest[i] & 0xff;
				
				if (intVal < 0x10)
		        	buf.append("0");
		        
		        buf.append(Integer.toHexString(intVal).toUpperCase());
	        }
	        
	        return buf.toString().toLowerCase();
	    }
	    
	    catch(Exception e)
	    {
	    	Debug.error(e);
	    	return "";
	    }
	}
}
