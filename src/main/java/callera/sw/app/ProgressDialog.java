/*
 * A borderless window owned by the given frame, adding nothing to JWindow.
 */
package callera.sw.app;

import java.awt.Frame;

import javax.swing.JWindow;

public class ProgressDialog extends JWindow
{
	public ProgressDialog(Frame owner) 
	{
		super(owner);
	}
}
