/*
 * Undecorated modal dialog tied to a frame; hideAnim does nothing.
 */
package callera.sw.app;

import java.awt.Frame;

import javax.swing.JDialog;

public class Blocker extends JDialog
{	
	public Blocker(Frame owner)
	{
		super(owner);	
		setUndecorated(true);
		setModal(true);
	}
	
	public void hideAnim()
	{
	
	}
}
