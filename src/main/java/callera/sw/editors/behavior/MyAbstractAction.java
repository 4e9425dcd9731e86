/*
 * A value picker on a behavior sheet: choose asks the user, refresh stores a value and shows it,
 * setImageLabel moves the display to another label, and dispose drops references.
 */
package callera.sw.editors.behavior;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * An action of a behavior sheet that lets the user choose a value and shows it on a label.
 */
public interface MyAbstractAction
{
	public void dispose();
	
	/**
	 * Asks the user for a value; null when nothing was chosen.
	 */
	public Object choose();
	
	public void refresh(Object model);
	
	public Icon getImageIcon();
	
	public void setImageLabel(JLabel imageLabel);
}
