package callera.sw.loc;

/**
 * Holds a label, the key passed in and a modifier kind. type should be CTRLSHIFT,
 * CTRL, ALTSHIFT or NONE, which the is methods test.
 */
public final class Mnemonic 
{	public String value;
	public char key;
	public int type;
	
	public static final int CTRLSHIFT = 0;
	public static final int CTRL = 1;
	public static final int ALTSHIFT = 2;
	public static final int NONE = 3;
	
	public Mnemonic(String value, char key, int type)
	{
		this.value = value;
		this.key = key;
		this.type = type;
	}
	
	public String toString()
	{
		return value;
	}
	
	public boolean isCtrlShift()
	{
		return type == CTRLSHIFT;
	}
	
	public boolean isCtrl()
	{
		return type == CTRL;
	}
	
	public boolean isAltShift()
	{
		return type == ALTSHIFT;
	}
	
	public boolean isNone()
	{
		return type == NONE;
	}
}
