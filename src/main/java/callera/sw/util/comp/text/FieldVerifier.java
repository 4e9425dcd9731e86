/*
 * Callback that AutoVerifyField calls with its inner text field and current text after each
 * change.
 */
package callera.sw.util.comp.text;

import javax.swing.JTextField;

/**
 * Checks the text of an AutoVerifyField each time it changes. Returning true means the text is
 * acceptable; false marks the field as bad input and shows its error icon.
 */
public interface FieldVerifier
{
	public boolean verifyText(JTextField field, String text);
}
