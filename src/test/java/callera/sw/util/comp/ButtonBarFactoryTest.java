package callera.sw.util.comp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * Dialogs put their own labels on the buttons after the bar is built (the question dialogs), so a
 * longer label must widen its button rather than be cut to "...".
 */
public class ButtonBarFactoryTest
{
	@Test
	public void buttonWidensWhenRelabelledAfterTheBarIsBuilt()
	{
		JButton button = new JButton("OK");
		ButtonBarFactory.createButtonBar(null, new AbstractButton[] { button }, 0);
		int before = button.getPreferredSize().width;
		
		button.setText("A much longer label than before");
		
		assertTrue(button.getPreferredSize().width > before);
		assertTrue(button.getPreferredSize().width >= 80);
	}
}
