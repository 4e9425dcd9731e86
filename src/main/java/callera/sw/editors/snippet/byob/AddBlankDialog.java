/*
 * Asks the user for the name and variable type of one new blank of a custom block, and stores the
 * answer in a static BlockBlank that callers read afterward. showAddDialog builds the dialog,
 * whose constructor lays out the fields, runs a first verification and shows it, then returns the
 * result code. The OK button commits only when verification passes: commitChanges writes the
 * trimmed name and the chosen type into the shared blank. Cancel sets the result to 2. Edits in
 * the text field come back through verifyText, which keeps the OK button enabled only for a
 * non-empty name.
 */
package callera.sw.editors.snippet.byob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.engine.base.BaseVariable;
import callera.sw.data.CustomBlock;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public final class AddBlankDialog extends CalleraDialog
		implements FieldVerifier {
	
		private static LanguagePack lang = LanguagePack.get();

		public static final int WIDTH = 430;
		public static final int HEIGHT = 200;
		
		/**
		 * Shared by every instance and replaced each time a dialog is built, so after a cancel
		 * getLastCreatedBlank returns a blank whose name and type are still null.
		 */
		private static BlockBlank blank;
		private CustomBlock model;
		private AutoVerifyField descField;
		private JComboBox typeField;
		
		private int rowNum;
		/**
		 * Stays 0 unless cancel sets it to 2; OK leaves it at 0.
		 */
		private int result = 0;
		
		private JButton okButton;
		
		public static class BlockBlank
		{
			public String blockName;
			public String blockType;
			public int rowNum;
		}
		
		/**
		 * Returns 2 when the user cancelled and 0 otherwise; the chosen name and type are then
		 * read from getLastCreatedBlank.
		 */
		public static int showAddDialog(JFrame owner, CustomBlock model, int rowNum)
		{
			//Create an instance of the dialog and initialize it
			AddBlankDialog dg = new AddBlankDialog(owner, model, rowNum);
			
			//get the result from the dialog
			return dg.getResult();
		}
		
		private AddBlankDialog(JFrame owner, CustomBlock model, int rowNum)
		{
			super(owner, lang.get("byob.blank.add"), WIDTH, HEIGHT, new Color(60, 60, 60), false, false);
			
			this.model = model;
			this.rowNum = rowNum;
			
			blank = new BlockBlank();
			blank.rowNum = rowNum;
			
			add(createContentPanel(), BorderLayout.CENTER);
			// Sets the OK button's initial enabled state from the name field before the user types
			// anything.
			verify();
			descField.getTextField().requestFocus();
			
			if(!Util.isMacOSX())
			{
				setBackground(Theme.APP_COLOR);
			}
			
			setVisible(true);
		}
		
		public int getResult()
		{
			return result;
		}
		
		public static BlockBlank getLastCreatedBlank()
		{
			return blank;
		}
		
		//---------------------------------------------------
		// View Component
		//---------------------------------------------------
		
		@Override public JComponent createContentPanel() 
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
			
			descField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
			panel.addTextField(lang.get("sb.var.header.lname"), descField);

			BYOBPanel.StringVarType[] duplex;
			// One entry for each variable type, shown with its localized name but carrying the raw
			// type string.
			duplex = new BYOBPanel.StringVarType[BaseVariable.types.length];

			int counter = 0;

			for(String s : BaseVariable.types)
			{
				// Builds the localization key from the type: lowercased, with hyphens turned into
				// underscores, so a type "Foo-Bar" looks up "cat.variables.type.foo_bar".
				String name = s.toLowerCase();
				name = name.replace("-", "_");
				name = lang.get("cat.variables.type." + name);
				
				duplex[counter] = new BYOBPanel.StringVarType(name, s);
				
				counter++;
			}
			
			typeField = new JComboBox(duplex);
			panel.addDropdown(lang.get("byob.blank.type"), typeField);			

			JLabel l = new JLabel(HTML.wrap(lang.get("byob.blank.type.i")));
			l.setForeground(Theme.TEXT_COLOR.darker());
			panel.addGenericRow("", l);
			
			panel.finishBlock();
			
			return panel;
		}
		
		//---------------------------------------------------
		// Buttons
		//---------------------------------------------------
		
		@Override public JPanel createButtonPanel() 
		{
			okButton = new GroupButton(0);
			JButton cancelButton = new GroupButton(0);
			
			okButton.setAction(new AbstractAction(lang.get("globals.ok")) 
			{ 
				public void actionPerformed(ActionEvent e)
				{ 
					// Checks the name again so that a click cannot commit an empty value.
					if(verify())
					{
						commitChanges();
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
			
			return ButtonBarFactory.createButtonBar(this, new JButton[] 
				{
					okButton, 
					cancelButton, 
				},	0, false);
		}
		
		private void commitChanges()
		{
			String displayName = descField.getText().trim();		
			String type = ((BYOBPanel.StringVarType) typeField.getSelectedItem()).type;
			
			// The actor-group type is stored in the blank under the name "Group".
			if(type.equalsIgnoreCase("ACTORGROUP"))
			{
				type = "Group";
			}
			
			blank.blockName = displayName;
			blank.blockType = type;
		}
		
		@Override public void cancel()
		{
			result = 2;
			setVisible(false);
		}
		
		//---------------------------------------------------
		// Verification
		//---------------------------------------------------
		
		private boolean verify()
		{
			boolean ok = descField.verify();
			okButton.setEnabled(ok);	
			
			return ok;
		}
		
		public boolean verifyText(JTextField field, String text)
		{
			boolean result = true;
			boolean ok;
			
			if(descField.getTextField().equals(field))
			{
				// Only the name field is checked: a name that is empty after trimming, such as "
				// ", fails, and any other field passes.
				result = !text.trim().equals("");
				descField.setState(result);
			}
			
			ok = !descField.isBadInput();
			// OK needs both a passing name and no bad-input flag on the field.
			okButton.setEnabled(ok && result);
			
			return result;
		}
}
