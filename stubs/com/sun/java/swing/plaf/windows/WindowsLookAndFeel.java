/*
 * Stand-in for the JDK's Windows look and feel, which JDKs for other systems do not ship. jide-oss
 * paints a StyledLabel after testing "UIManager.getLookAndFeel() instanceof WindowsLookAndFeel",
 * which fails with NoClassDefFoundError where the class is absent. On Windows the JDK's own class
 * is used and this one is never loaded.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel
{
	/**
	 * Fixed false; the JDK class hides mnemonics until Alt unless Button.showMnemonics is set.
	 */
	public static boolean isMnemonicHidden()
	{
		return false;
	}
	
	public String getName()
	{
		return "Windows";
	}
	
	public String getID()
	{
		return "Windows";
	}
	
	public String getDescription()
	{
		return "Stand-in for the Windows look and feel";
	}
	
	public boolean isNativeLookAndFeel()
	{
		return false;
	}
	
	public boolean isSupportedLookAndFeel()
	{
		return false;
	}
}
