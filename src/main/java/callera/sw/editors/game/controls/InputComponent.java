/*
 * Text field that captures a single key press and shows that key's name. Each press stores the key
 * code on the control item, puts the item's control into the game's new controller under the
 * item's ID, and refreshes the item's icon.
 */
package callera.sw.editors.game.controls;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import callera.core.lib.G;
import callera.sw.util.Util;

public class InputComponent extends JTextField
{
	private int key;
	private ControlItem item;

	public InputComponent(ControlItem item, int key)
	{
		super();
		this.key = key;
		this.item = item;

		//Always set it to "A", by default
		if (key == -1)
		{
			this.key = KeyEvent.VK_A;
		}

		setText();
	}

	private void setText()
	{
		setText(KeyEvent.getKeyText(key));

		// On Linux the key name "Windows" is shown as "Super" instead.
		if (Util.isLinux())
		{
			if (getText() != null && getText().equals("Windows"))
			{
				setText("Super");
			}
		}
	}

	@Override
	protected void processKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			key = e.getKeyCode();
			setText();

			item.setKey(key);
			G.getGame().getNewController().put(item.getID(), item.toIControl());
			item.refreshIcon();
		}

		// Every event is consumed, pressed or not, so typed characters never land in the field as
		// text.
		e.consume();
	}
}
