// Stand-in for the game engine's zalvario.util.ByteArray (the engine's sources are not in this
// tree): a block of bytes.
package zalvario.util;

public class ByteArray
{
	private byte[] data;
	
	public ByteArray(byte[] data)
	{
		this.data = data;
	}
	
	public byte[] getData()
	{
		return data;
	}
}
