/*
 * Form for a custom block's name, description, blanks, display spec and return type, shown inside
 * BYOBDialog. The constructor builds the fields from the CustomBlock and fills them. Each text
 * field reports edits to verifyText, which updates that field's status label and the OK button
 * passed in from the dialog; verify checks both fields at once. commitChanges copies the form back
 * into the block and its spec, and derives the block kind from the return type. The return type
 * can be chosen only when creating; when editing it is fixed to the block's current type.
 */
package callera.sw.editors.snippet.byob;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import callera.core.engine.base.BaseVariable;
import callera.sw.app.center.create.CreateNewPage;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.codemap.CustomBlockCodeMap;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class BYOBPanel extends JPanel implements FieldVerifier, CreateNewPage 
{		
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 600;
	public static final int HEIGHT = 560;
	
	/**
	 * Selects which status icon refreshErrorLabel shows.
	 */
	private enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	}
		
	private CustomBlock model;
	
	private boolean createNew;
	
	private AbstractButton okButton;
	
	protected AutoVerifyField nameField;
	protected AutoVerifyField specField;
	
	private JLabel nameErrorRow;
	private JLabel specErrorRow;
	
	private JComboBox returnTypeField;
	private JTextArea descriptionField;
	
	private BYOBIconAction iconChooser;
	
	//---------------------------------------------------
	// Lifecycle
	//---------------------------------------------------
	
	public BYOBPanel(CustomBlock cb, AbstractButton okButton, boolean createNew)
	{
		this.createNew = createNew;
		this.okButton = okButton;
		
		model = cb;
	
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);
		
		nameField.setText(cb.getName());
		descriptionField.setText(cb.getDescription());
		
		// The localized missing-value text is not copied into the spec field, so such a block
		// opens with an empty spec that is flagged as required.
		if(!cb.getSpec().guiTemplate.equals(lang.get("globals.missing")))
		{
			specField.setText(cb.getSpec().guiTemplate);
		}
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.APP_COLOR);
		}
	}
	
	public void assignFocus()
	{
		nameField.requestFocusInWindow();
	}
	
	//---------------------------------------------------
	// Content
	//---------------------------------------------------
	
	public JComponent createContentPanel() 
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.finishBlock();
		panel.startBlock();
		
		panel.addHeader(lang.get("sb.new.props"));
		
		nameErrorRow = new JLabel("");
		nameErrorRow.setForeground(Theme.TEXT_COLOR.darker());
		nameErrorRow.setIconTextGap(8);

		// The field's own error icon is turned off; status is shown through nameErrorRow instead.
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		panel.addTextField(lang.get("byob.dg.name"), nameField, nameErrorRow, 250);
		
		nameField.setText(model.getName());
		
		//------
		
		descriptionField = new JTextArea(10, 2);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		
		descriptionField.setText(model.getDescription());
		
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 50));
		scroll.setPreferredSize(new Dimension(400, 50));
		scroll.setMaximumSize(new Dimension(10000, 50));
		// Fixed at 50 pixels high with no vertical scroll bar; long text wraps at word boundaries.
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		
		panel.addGenericRow(lang.get("byob.dg.desc"), scroll);
		
		panel.finishBlock();
		
		//------
		
		panel.startBlock();
		
		panel.addHeader(lang.get("byob.dg.title.spec"));
		
		//------
		
		panel.addGenericRow(lang.get("byob.dg.blanks"), createBlanks());
		
		//------
		
		specErrorRow = new JLabel("");
		specErrorRow.setForeground(Theme.TEXT_COLOR.darker());
		specErrorRow.setIconTextGap(8);

		specField = new AutoVerifyField(16, this, "");
		specField.disableErrorIcon();
		panel.addTextField(lang.get("byob.dg.spec"), specField, specErrorRow, 175);
		
		if(!model.getSpec().guiTemplate.equals(lang.get("globals.missing")))
		{
			specField.setText(model.getSpec().guiTemplate);
		}
		
		JLabel l = new JLabel(HTML.wrap(lang.get("byob.dg.spec.i")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", l);

		StringVarType[] duplex;
		// Slot 0 holds the no-return-value choice, and the other slots leave room for every
		// variable type.
		duplex = new StringVarType[1 + BaseVariable.types.length];
		
		// Its type is VOID, which commitChanges turns into an action block.
		duplex[0] = new StringVarType(lang.get("byob.dg.return.none"), Definition.Type.VOID.toString());
		
		int counter = 1;
		int toSelect = 0;

		for(String s : BaseVariable.types)
		{
			if (s != "joint") {
				String name = s.toLowerCase();
				name = name.replace("-", "_");
				name = lang.get("cat.variables.type." + name);				
				duplex[counter] = new StringVarType(name, s);
				
				// Remembers the index that matches the block's current return type, compared
				// case-insensitively.
				if(model.getSpec().returnType != null && s.equalsIgnoreCase(model.getSpec().returnType.toString()))
				{
					toSelect = counter;
				}
		
				counter++;
			}
		}
		
		// Trimmed to the filled entries, so skipped types leave no null slots in the dropdown.
		returnTypeField = new JComboBox(Arrays.copyOf(duplex, counter));
		panel.addDropdown(lang.get("byob.dg.return"), returnTypeField);

		// When editing, the current return type is shown and locked; when creating, the first
		// entry, no return value, stays selected.
		if(!createNew)
		{
			returnTypeField.setSelectedIndex(toSelect);
			returnTypeField.setEnabled(false);
		}
		
		l = new JLabel(HTML.wrap(lang.get("byob.dg.return.i")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", l);
		
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		// Sets the OK button's state once the form is built.
		verify();
		
		return panel;
	}	
	
	private JPanel createBlanks()
	{
		return new BlanksPane(model, createNew);
	}
	
	public static class StringVarType
	{
		public String displayName;
		public String type;
		
		public StringVarType(String displayName, String type)
		{
			this.displayName = displayName;
			this.type = type;
		}
		
		@Override public String toString()
		{
			return displayName;
		}
		
	}
	
	public boolean verify()
	{
		boolean ok = nameField.verify();
		// specField is verified first so that both fields update their state even when the name
		// has already failed.
		ok = specField.verify() && ok;

		okButton.setEnabled(ok);	
		
		return ok;
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		// Edits that arrive before both fields exist pass without any checks.
		if(nameField == null || specField == null)
		{
			return true;
		}
		
		if(text != null)
		{
			text = text.trim();
		}
		
		boolean nullText = (text == null);
		boolean emptyText = (text.length() == 0);
		
		boolean result = !nullText && !emptyText;
		boolean ok;	
		
		// A name must be non-empty after trimming and use only letters, digits and underscores, so
		// "my_block" passes while "my block" fails on the space.
		if(field.equals(nameField.getTextField()))
		{
			boolean exists = false;
			
			if(!result)
			{
				refreshErrorLabel(nameErrorRow, lang.get("actor.warning.blank"), LabelType.REQUIRED);
			}
			
			else if(exists)
			{
				refreshErrorLabel(nameErrorRow, lang.get("actor.warning.name"), LabelType.ERROR);
			}
			
			else if(!text.matches("[A-Za-z0-9_]*"))
			{
				result = false;
				refreshErrorLabel(nameErrorRow, "Only use alphanumeric chars", LabelType.ERROR);
			}
			
			else
			{
				refreshErrorLabel(nameErrorRow, lang.get("globals.ok"), LabelType.OK);
			}
			
			result = result && !exists;
			nameField.setState(result);
		}
		
		else if(field.equals(specField.getTextField()))
		{
			// The spec only has to be non-empty.
			if(!result)
			{
				refreshErrorLabel(specErrorRow, lang.get("byob.dg.error.spec"), LabelType.REQUIRED);
			}
			
			else
			{
				refreshErrorLabel(specErrorRow, lang.get("globals.ok"), LabelType.OK);
			}
			
			specField.setState(result);
		}
		
		ok = !nameField.isBadInput() && !specField.isBadInput();
		// OK is enabled only when neither field is marked bad and the field just edited has
		// passed.
		okButton.setEnabled(ok && result);
		
		return result;
	}
	
	public void refreshErrorLabel(JLabel errorRow, String msg, LabelType type)
	{
		if(type == LabelType.ERROR)
		{
			// The icon is loaded again on each call.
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
	
	/**
	 * Returns null; this page builds no object of its own.
	 */
	public Object create()
	{
		return null;
	}
	
	public void commitChanges()
	{
		// The trimmed name also becomes the block's message name.
		model.setName(nameField.getText().trim());
		model.setDescription(descriptionField.getText().trim());
		model.getSpec().guiTemplate = specField.getText().trim();
		model.setMessageName(nameField.getText().trim());
		
		refreshCodeTemplate(model);

		String temp = ((StringVarType) returnTypeField.getSelectedItem()).type.toUpperCase();	
		Definition.Type rt;
		
		// The actor-group type maps to GROUP, and every other type maps to the Definition.Type
		// with the same name in upper case.
		if(temp.equals("ACTORGROUP"))
		{
			rt = Definition.Type.GROUP;
		}
		else
		{
			rt = Definition.Type.valueOf(((StringVarType) returnTypeField.getSelectedItem()).type.toUpperCase());
		}
		
		// A VOID return type makes an action block, and any other type makes a normal block that
		// returns a value.
		model.getSpec().blockType = rt.equals(Definition.Type.VOID) ? Block.BlockType.ACTION : Block.BlockType.NORMAL;
		model.getSpec().returnType = rt;
		// The tooltip is set to the same trimmed description.
		model.getSpec().tooltip = descriptionField.getText().trim();
	}
		
	public static void refreshCodeTemplate(CustomBlock model)
	{
		// A code generator is attached only when the block belongs to a parent snippet.
		if(model.hasParentSnippet())
		{
			model.getSpec().codeGenerator = new CustomBlockCodeMap(model);
		}
	}
	
	public CustomBlock getCustomBlock()
	{
		return model;
	}
}
