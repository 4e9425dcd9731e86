package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

/**
 * This a dialog which asks the user for a new name for the game.
 */
public final class RenameGameDialog extends CalleraDialog implements FieldVerifier
{
	// language pack to localize text to the right language
	private static LanguagePack lang = LanguagePack.get();
	
	// component width/height
	public static final int WIDTH = 300;
	public static final int HEIGHT = 140;
	
	// text fields
	private AutoVerifyField nameField;
	
	// user entered game name
	private String oldName;
	private String name;
	
	// confirms the entered name
	private JButton okButton;
	   
	/**
	 * Create a new dialog.
	 */
	public static String show(JFrame owner, String name)
	{
		return new RenameGameDialog(owner, name).getResult();
	}
	
	/**
	 * Create a new dialog.
	 */
	private RenameGameDialog(JFrame owner, String name)
	{
		super(owner, lang.get("menu.file.saveas"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		this.oldName = name;
		this.name = name;
		
		if (!Util.isMacOSX())
		{
			super.setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(), BorderLayout.CENTER);
				
		setVisible(true);
	}
	
	/**
	 * Returns the selected game name.
	 */
	public String getResult()
	{
		return name;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
	}
	
	/**
	 * Create the dialog panel containing the main dialog contents.
	 */
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(1, HEIGHT + 50));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
		
		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BorderLayout());
		propPanel.setBackground(Theme.EDITOR_BG_COLOR);
		propPanel.setBorder(BorderFactory.createCompoundBorder
				(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

				DialogPanel propRightPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		propRightPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		propPanel.add(propRightPanel, BorderLayout.CENTER);

		// The field reports through verifyText below, which enables or disables the OK button.
		nameField = new AutoVerifyField(this, lang.get("actor.warning.name"));
		nameField.setText(name);
		propRightPanel.addTextField(lang.get("actor.name"), nameField);
				
		propRightPanel.finishBlock();
		propRightPanel.addFinalRow(new JLabel());
		panel.add(propPanel, BorderLayout.CENTER);

		// verifyText changes okButton, so the button panel has to exist by the time this runs.
		// This call sets the button's initial state from the prefilled name.
		verify();
		return panel;
	}
	
	/**
	 * Create the dialog button panel.
	 */
	public JPanel createButtonPanel()
	{		
		okButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				// The field is checked again here, so OK never accepts a blank name even if the
				// button's state is stale.
				if(verify())
				{					
					// The text is stored exactly as typed, including any leading or trailing
					// spaces.
					name = nameField.getTextField().getText();
					
					setVisible(false);
					dispose();
				}
			}
		});
		
		JButton cancelButton = new GroupButton(0);
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				cancel();	
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[]{ okButton, cancelButton }, 0);
	}
	
	/**
	 * The user cancelled the dialog, closing it.
	 */
	public void cancel()
	{
		// Undoes any change to name, so getResult returns the original.
		this.name = oldName;
		
		setVisible(false);
		dispose();
	}

	/**
	 * Check the name field for a valid value and notify the user if an issue is found.
	 */
	private boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Verify the name field when the text value changes.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		// A name made only of whitespace is rejected: "  " trims to length 0, so OK is disabled.
		boolean result = text != null && text.trim().length() > 0;
		okButton.setEnabled(result);
		return result;
	}
}
