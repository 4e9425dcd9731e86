/*
 * Shows a small dialog asking for a new game name, with a hint that mentions the name passed in,
 * and checks each candidate in verifyText, which also enables or disables the rename button. The
 * constructor stores the old name before building the content panel because the hint label reads
 * it, and it shows the dialog last. Both buttons end by hiding the dialog; the canceled flag tells
 * the two outcomes apart, and getResult gives the typed text.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.app.lists.game.GameListModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class GameRenameForgeDialog extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	public final static int WIDTH = 300;
	public final static int HEIGHT = 175;

	private AbstractButton okButton;

	private AutoVerifyField nameField;
	
	/**
	 * Set only by cancel; the rename path hides the dialog with this still false.
	 */
	private boolean canceled;
	
	private String name;
	
	/**
	 * name is the existing name shown in the hint label, not the result.
	 */
	public GameRenameForgeDialog(JFrame owner, String name)
	{
		super(owner, lang.get("globals.rename"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		this.canceled = false;
		this.name = name;
		
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	public boolean canceled()
	{
		return canceled;
	}

	public String getResult()
	{
		// Returns the untrimmed text, while verifyText checks the trimmed form, so " My Game "
		// passes as "My Game" but comes back with its spaces.
		return nameField.getText();
	}

	// --------------------------------------------------------
	// Construction
	// --------------------------------------------------------
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);

		// The dialog registers itself as the field's FieldVerifier, and the field starts with an
		// empty name.
		nameField = new AutoVerifyField(this, "");
		
		panel.addTextField(lang.get("att.name"), nameField);
		
		JLabel l = new JLabel(HTML.wrap(lang.get("globals.replace.game.i2", new String[] {name})));
		l.setForeground(Theme.TEXT_COLOR.darker());
		
		panel.addGenericRow("", l);
		panel.finishBlock();
		panel.addVerticalGlue();
		
		// Runs the check once so the rename button's state matches the empty field from the start.
		verify();

		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.rename"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes only on a valid name, leaving canceled false.
				if(verify())
				{
					setVisible(false);
				}
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		canceled = true;
		setVisible(false);
	}
	
	/**
	 * Delegates to the field's own check; the rename action calls it before closing.
	 */
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Accepts a trimmed name that is non-empty, made only of ASCII letters, digits, underscores
	 * and whitespace, and not already in a fresh GameListModel. For example, "Space Game_2" passes
	 * and "Game!" fails the pattern. The result also sets the rename button's enabled state.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		text = text.trim();
		boolean result = (text != null && text.length() > 0);
		
		result = result && text.matches("[a-zA-Z0-9_\\s]*");
		result = result && (! new GameListModel(true).contains(text));
		
		okButton.setEnabled(result);
		
		return result;
	}
}
