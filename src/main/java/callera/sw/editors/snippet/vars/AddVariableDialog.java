/*
 * Collects a name, description, type and hidden flag for a new variable and adds that variable to
 * a snippet's variable map. showAddDialog builds the dialog, whose constructor lays out the
 * fields, checks the empty name so OK starts in the right state, preselects a type and shows
 * itself; the result is read once setVisible returns. OK commits only when the name passes
 * verifyText, which also sets the message row and the OK button. The created variable is kept in a
 * static field, so callers read it through getLastCreatedVariable after showAddDialog returns.
 */
package callera.sw.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.IVariable;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.GroupToggleButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public final class AddVariableDialog extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	//Dialog Size
	public static final int WIDTH = 630;
	public static final int HEIGHT = 420;
	
	// Stores the value of the most recently created variable
	private static BaseVariable var;
	
	// The snippet the variable is added to
	private BaseSnippet model;
	
	// Display name field
	private AutoVerifyField displayNameField;
	
	// Description Field
	private JTextArea descriptionField;
	
	/**
	 * Its selected state becomes the hidden flag of the created variable.
	 */
	private JCheckBox hidden;

	/**
	 * Picks which validation icon refreshErrorLabel shows beside the message.
	 */
	private static enum LabelType
	{
		REQUIRED, ERROR, OK
	}
	
	//0 if ok, 2 if cancel
	private int result = 0;
	
	/**
	 * Enabled only while the name is valid; both verify and verifyText set its state.
	 */
	private JButton okButton;
	
	/**
	 * Type string given, lower-cased, to the new variable; set by the type buttons, by the default
	 * after the button loop, and by the constructor's type argument.
	 */
	private String chosenType;
	/**
	 * Keeps the type buttons mutually exclusive; the constructor walks it to preselect the
	 * requested type.
	 */
	private ButtonGroup group;
	/**
	 * Row under the name field that shows the validation message and its icon.
	 */
	private JLabel errorRow;

	/**
	 * Returns 0 when OK committed a variable and 2 after Cancel; the dialog is disposed before
	 * returning, so each call builds a fresh instance.
	 */
	public static int showAddDialog(JFrame owner, BaseSnippet model, String type)
	{
		AddVariableDialog dg = new AddVariableDialog(owner, model, type);
		int result = dg.getResult();
		dg.dispose();
		return result;
	}

	private AddVariableDialog(JFrame owner, BaseSnippet model, String type)
	{
		super(owner, lang.get("sb.var.add"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		this.model = model;
		// The content must exist before verify, which reads displayNameField and sets the OK
		// button.
		add(createContentPanel(), BorderLayout.CENTER);
		verify();
		displayNameField.getTextField().requestFocus();
		
		if (!Util.isMacOSX())
		{
			setBackground(Theme.APP_COLOR);
		}
		
		// With a null type the "actor" default set while building the panel stays in effect.
		if(type != null)
		{
			Enumeration<AbstractButton> buttons = group.getElements();
			while(buttons.hasMoreElements())
			{
				AbstractButton button = buttons.nextElement();
				// Compares the button's displayed, localized label with type, ignoring case;
				// chosenType below takes type even when no label matched.
				if(button.getText().equalsIgnoreCase(type))
				{
					button.setSelected(true);
					break;
				}
			}
			
			chosenType = type;
		}
		
		setVisible(true);
	}

	/**
	 * Returns an integer describing the action the user took (OK or Cancel)
	 */
	public int getResult()
	{
		return result;
	}
	
	/**
	 * Returns the recently-created BaseVariable
	 */
	public static BaseVariable getLastCreatedVariable()
	{
		return var;
	}

	@Override
	/**
	 * Creates the content panel for the dialog box.
	 */
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);

		panel.add(createEditPanel(), BorderLayout.CENTER);
		return panel;
	}

	public JPanel createEditPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.finishBlock();
		
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		// Variable name field
		displayNameField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
		displayNameField.requestFocusInWindow();
		displayNameField.disableErrorIcon();
		panel.addTextField(lang.get("sb.var.header.lname"), displayNameField, errorRow, 175);
		
		descriptionField = new JTextArea(10, 2);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 60));
		
		panel.addGenericRow(lang.get("sb.var.header.desc"), scroll);
		
		JPanel typePanel = new JPanel();
		typePanel.setBackground(Theme.LIGHT_BG_COLOR);
		typePanel.setLayout(new GridLayout(5, 4));
		
		group = new ButtonGroup();
		
		boolean first = true;
		
		// Each type except "joint" and "object" gets a toggle button; a type such as "Foo-Bar"
		// looks up the label key "cat.variables.type.foo_bar".
		for(String s : BaseVariable.types)
		{
			if(s == "joint" || s == "object")
			{
				continue;
			}			
			
			final GroupToggleButton button = new GroupToggleButton (SwingConstants.LEFT);
			String name = s.toLowerCase();
			name = name.replace("-", "_");
			name = lang.get("cat.variables.type." + name);
			button.setText(name);
			typePanel.add(button);
			
			group.add(button);
			
			button.addActionListener(new ActionListener()
			{	
				public void actionPerformed(ActionEvent e) 
				{
					// Captures the type string itself, so chosenType keeps the spelling from the
					// types list, not the localized label.
					chosenType = s;
				}
			});
			
			// Only the first button built starts selected, so one type button is always shown as
			// chosen.
			if(first)
			{
				first = false;
				button.setSelected(true);
			}			
		}		
		
		chosenType = "actor";

		panel.addGenericRow(lang.get("sb.var.header.type"), typePanel);
		
		hidden = new JCheckBox();
		hidden.setSelected(false);
		panel.addCheckbox(lang.get("sb.var.hidden"), hidden);
		
		panel.finishBlock();
		
		JLabel l = new JLabel(HTML.wrap(lang.get("sb.var.hidden.info")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow(l);
			
		panel.finishBlock();
		
		return panel;
	}

	/**
	 * Returns the panel containing the OK and Cancel buttons.
	 */
	@Override
	public JPanel createButtonPanel()
	{
		/* Creates the OK button */
		okButton = new GroupButton(0);

		/* Creates the Cancel button */
		JButton cancelButton = new GroupButton(0);

		/* Determines the action when the user presses OK */
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// On a bad name nothing is committed and the dialog stays open.
				if (verify())
				{
					commitChanges();
					setVisible(false);
				}
			}
		});

		/* Determines the action when the user presses Cancel */
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createButtonBar(this, new JButton[]
		{ okButton, cancelButton }, 0);
	}

	/**
	 * Adds the variable to the snippet
	 */
	private void commitChanges()
	{		
		// The identifier keeps only ASCII letters and digits of the entered name and gets an
		// underscore prefix, e.g. "Max Speed!" becomes "_MaxSpeed".
		String variableName = displayNameField.getText().replaceAll("[^a-zA-Z0-9]", "");
		String displayName = displayNameField.getText().trim();
		String desc = descriptionField.getText().trim();
		
		String type = chosenType.toLowerCase();
		boolean isHidden = hidden.isSelected();

		variableName = "_" + variableName;
		
		int counter = 2;
		String varName = variableName;
		
		// Keep numbering until no existing variable has the name
		boolean taken = true;
		// Rescans the whole map after each rename, because the new candidate may also exist: with
		// "_MaxSpeed" and "_MaxSpeed2" taken the result is "_MaxSpeed3".
		while (taken)
		{
			taken = false;
			for (BaseVariable v : model.getVariables().values())
			{
				if (v.getName().equals(varName))
				{
					varName = variableName + counter;
					counter++;
					taken = true;
					break;
				}
			}
		}
		variableName = varName;
		
		Debug.log(variableName);

		// The same ID is the map key and the variable's first argument; the static var is set in
		// the same expression so getLastCreatedVariable returns this object.
		int ID = model.nextVarID();
		
		model.getVariables().put(ID, 
			var = new IVariable
			(
				ID, 
				0, 
				variableName,
				displayName,
				desc,
				type,
				isHidden,
				""
			)				
		);
	}

	@Override
	public void cancel()
	{
		// Clearing var makes getLastCreatedVariable return null after a cancel.
		var = null;
		result = 2;
		setVisible(false);
	}
	
	private boolean verify()
	{
		// Returns the field's own check and mirrors it onto OK.
		boolean ok = displayNameField.verify();
		okButton.setEnabled(ok);
		return ok;
	}
	
	/* FieldVerifier Methods */

	public boolean verifyText(JTextField field, String text)
	{
		boolean result = true;
		
		if(displayNameField.getTextField().equals(field))
		{
			// A name that is empty or only whitespace fails.
			result = !text.trim().equals("");
			displayNameField.setState(result);
		}
		
		boolean ok = !displayNameField.isBadInput();
		
		boolean alreadyTaken = false;
		
		// Duplicates are found by exact, case-sensitive match of the checked text against every
		// existing display name.
		for(BaseVariable v : model.getVariables().values())
		{
			if(v.getDisplayName().equals(text))
			{
				alreadyTaken = true;
				result = false;
				break;
			}
		}
		
		// Messages have a fixed priority: duplicate name, then valid, then blank, then invalid
		// input.
		if(alreadyTaken)
		{
			refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
		}
		
		else if(ok && result)
		{
			refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
		}
		
		else if(!result)
		{
			refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
		}
		
		else if(!ok)
		{
			refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
		}
		
		// OK is enabled only when the input is accepted and the name is neither blank nor a
		// duplicate.
		okButton.setEnabled(ok && result);
		
		return result;
	}
	
	public void refreshErrorLabel(String msg, LabelType type)
	{
		// ERROR and REQUIRED get their own icons; any other type, OK included, gets the ok icon.
		if(type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		else if(type == LabelType.REQUIRED)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/required.png"));	
		}
		else 
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}
		
		errorRow.setText(msg);
	}
}
