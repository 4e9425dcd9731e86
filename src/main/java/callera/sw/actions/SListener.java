package callera.sw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener registered with the ActionManager. It hears every SAction that fires, and handles
 * only the events it accepts.
 */
public interface SListener extends ActionListener
{
	/**
	 * Returns true if this listener handles the given event. It is asked before actionPerformed.
	 */
	public boolean accepts(ActionEvent e);
}
