package callera.sw.util.comp.text;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class AutoVerifyFieldTest
{
	@Test
	public void everyEditIsCheckedAndARefusalMarksBadInput()
	{
		// The name verifier of the dialogs: a blank name is refused.
		AutoVerifyField field = new AutoVerifyField((f, text) -> text.trim().length() > 0, "Enter a name");
		
		field.setText("Level 1");
		assertFalse(field.isBadInput());
		
		field.setText("   ");
		assertTrue(field.isBadInput());
		assertFalse(field.verify());
		
		field.getTextField().setText("Level 2");
		assertTrue(field.verify());
		assertFalse(field.isBadInput());
	}
	
	@Test
	public void aFieldWithoutVerifierAcceptsAnything()
	{
		AutoVerifyField field = new AutoVerifyField(null, "");
		field.setText("");
		
		assertTrue(field.verify());
		assertFalse(field.isBadInput());
	}
}
