/*
 * Swing text field wrapped in a panel that checks its text on every document change. Each insert,
 * remove or attribute change calls verify, which asks the FieldVerifier and passes the answer to
 * setState. setState records badInput and shows or hides the warning label on the east side. The
 * state starts as good and stays so until the first edit or an explicit verify call. dispose
 * unhooks the document listener and drops the verifier, after which verify accepts everything.
 */
package callera.sw.util.comp.text;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.util.Loader;

/**
 * A text field that asks its FieldVerifier about the text after every edit. While the text is
 * refused the field counts as bad input and a warning icon, whose tooltip is the error message,
 * shows beside it (unless disableErrorIcon was called). The verifier may also set the state
 * itself through setState; the last state set is what isBadInput reports.
 */
@SuppressWarnings("serial")
public class AutoVerifyField extends JPanel implements DocumentListener
{
	private static final int DEFAULT_COLUMNS = 16;
	
	private final JTextField field;
	private final JLabel errorLabel;
	private FieldVerifier verifier;
	private boolean badInput = false;
	private boolean showErrorIcon = true;
	
	public AutoVerifyField(FieldVerifier verifier, String errorMessage)
	{
		this(DEFAULT_COLUMNS, verifier, errorMessage, false);
	}
	
	public AutoVerifyField(int columns, FieldVerifier verifier, String errorMessage)
	{
		this(columns, verifier, errorMessage, false);
	}
	
	/**
	 * With password true the text is typed into a JPasswordField, which hides it.
	 */
	public AutoVerifyField(int columns, FieldVerifier verifier, String errorMessage, boolean password)
	{
		this.verifier = verifier;
		
		field = password ? new JPasswordField(columns) : new JTextField(columns);
		
		// A failed icon load leaves the label without an icon, while the tooltip and bad-input
		// tracking still work.
		Icon warning = null;
		
		try
		{
			warning = Loader.getWarningIcon();
		}
		
		catch(Exception e)
		{
			warning = null;
		}
		
		errorLabel = new JLabel(warning);
		errorLabel.setToolTipText(errorMessage);
		errorLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		// Hidden until setState reports bad input.
		errorLabel.setVisible(false);
		
		setOpaque(false);
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(errorLabel, BorderLayout.EAST);
		
		field.getDocument().addDocumentListener(this);
	}
	
	public JTextField getTextField()
	{
		return field;
	}
	
	public String getText()
	{
		// getPassword returns the characters of a password field, and they are copied into a new
		// String for the verifier and callers.
		if(field instanceof JPasswordField)
		{
			return new String(((JPasswordField) field).getPassword());
		}
		
		return field.getText();
	}
	
	/**
	 * Replacing the text runs the verifier as any edit does.
	 */
	public void setText(String text)
	{
		// Swing replaces the text by a remove followed by an insert, so the verifier can run
		// twice, first on the emptied text.
		field.setText(text);
	}
	
	/**
	 * Runs the verifier on the current text, records the answer and returns it. A field without a
	 * verifier accepts any text.
	 */
	public boolean verify()
	{
		// Short-circuit: with a null verifier, verifyText is never called and the text counts as
		// good.
		boolean result = (verifier == null) || verifier.verifyText(field, getText());
		setState(result);
		return result;
	}
	
	public boolean isBadInput()
	{
		return badInput;
	}
	
	/**
	 * true marks the text as good, false as bad input.
	 */
	public void setState(boolean good)
	{
		badInput = !good;
		// The icon shows only when the input is bad and the icon has not been disabled.
		errorLabel.setVisible(badInput && showErrorIcon);
		// Showing or hiding the label changes the panel's preferred width, so the layout is
		// redone.
		revalidate();
		repaint();
	}
	
	/**
	 * Keeps tracking bad input but never shows the warning icon.
	 */
	public void disableErrorIcon()
	{
		showErrorIcon = false;
		errorLabel.setVisible(false);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The panel itself takes no input, so the inner field is enabled or disabled along with
		// it.
		field.setEnabled(enabled);
	}
	
	@Override
	public boolean requestFocusInWindow()
	{
		// Focus requests go to the inner field, the only part that takes keyboard input.
		return field.requestFocusInWindow();
	}
	
	@Override
	public void requestFocus()
	{
		field.requestFocus();
	}
	
	public void selectAll()
	{
		field.selectAll();
	}
	
	/**
	 * Detaches the verifier so a closed dialog is no longer called back.
	 */
	public void dispose()
	{
		field.getDocument().removeDocumentListener(this);
		verifier = null;
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		verify();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		verify();
	}
	
	public void changedUpdate(DocumentEvent e)
	{
		verify();
	}
}
