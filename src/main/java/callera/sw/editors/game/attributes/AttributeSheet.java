/*
 * Edits one GameAttribute: a name field, an editable category box, type tabs (number, text, bool,
 * list) and a value row that shows a text field, yes/no tabs or a ListEditor to suit the type. The
 * sheet is the FieldVerifier for its AutoVerifyFields, and verifyText enables or disables the
 * confirm button passed in as fields change. New attributes get editable name and type. Existing
 * ones show them read-only and can apply a category at once through a refresh button that updates
 * the parent page. commitChanges copies the field state into the model, creating a category when
 * the typed name matches none.
 */
package callera.sw.editors.game.attributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import callera.core.engine.snippet.GameAttribute;
import callera.core.lib.AttributeCategory;
import callera.core.lib.G;
import callera.sw.editors.behavior.ListEditor;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public class AttributeSheet extends JPanel implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private GameAttribute model; 
	
	private Color backgroundColor;
	private JComboBox categoryChooser;
	private TabGroupButton number;
	private TabGroupButton text;
	private TabGroupButton bool;
	private TabGroupButton list;
	private TabGroupButton yesButton;
	private TabGroupButton noButton;
	private JPanel radioPanel;
	
	private ListEditor listEditor;
	
	private AutoVerifyField nameField;
	private AutoVerifyField valueField;
		
	private AttributesPage parentPanel;
	
	private AbstractButton button;	
	
	private GroupButton refreshButton;
	
	private boolean isNew;
	
	private CategoryBoxModel listModel;
	
	private JLabel valueLabel;
	
	public AttributeSheet(AttributesPage parentPanel, boolean isNew, GameAttribute attribute, AbstractButton button)
	{
		this(parentPanel, isNew, attribute, button, Theme.EDITOR_BG_COLOR);
	}
	
	public AttributeSheet(AttributesPage parentPanel, boolean isNew, GameAttribute attribute, AbstractButton button, Color backgroundColor)
	{
		this.parentPanel = parentPanel;
		this.isNew = isNew;
		this.model = attribute;
		this.backgroundColor = backgroundColor;
		
		// A null button is swapped for a private one, so the enable calls in verifyText and the
		// category listener need no null checks.
		if(button == null)
		{
			button = new GroupButton(0);
		}
		
		this.button = button;
				
		setLayout(new FlowLayout(FlowLayout.LEADING));		
		setBackground(backgroundColor);
		add(createMain(), BorderLayout.CENTER);	
		
		// Sets the button's enabled state for the starting contents before the user types
		// anything.
		verify();
	}
	
	public String getCategoryName()
	{
		// The box is editable, so the selected item may be a typed String rather than a category.
		// Only its toString is used.
		return categoryChooser.getSelectedItem().toString();
	}
	
	public JPanel createMain()
	{				
		valueField = new AutoVerifyField(this, "");
		radioPanel = new JPanel();
		
		// The list editor exists only for new attributes (hidden until the list tab is chosen) or
		// existing list attributes. Otherwise it stays null, which is why the switch methods test
		// it.
		if(isNew || (!isNew && model.getType().equalsIgnoreCase("list")))
		{
			if(isNew)
			{
				listEditor = new ListEditor(null, null);
				listEditor.setVisible(false);
			}
			
			else
			{
				// Assumes a list attribute's value is an ArrayList.
				listEditor = new ListEditor((ArrayList<Object>) model.getValue(), null);
			}
		}
				
		DialogPanel panel = new DialogPanel(backgroundColor);
		
		if(!isNew)
		{
			panel.setMaximumSize(new Dimension(300, 200));
		}
				
		nameField = new AutoVerifyField(this, "");
		nameField.setText(model.getName());
		
		if(!isNew)
		{
			nameField.setEnabled(false);
			nameField.getTextField().setEnabled(false);
		}
		
		panel.addTextField(lang.get("att.name"), nameField);
				
		categoryChooser = new JComboBox();
		categoryChooser.setMaximumSize(new Dimension(380, 22));
			
		listModel = new CategoryBoxModel();
		
		categoryChooser.setModel(listModel);
		categoryChooser.setEditable(true);

		refreshButton = new GroupButton(0);
		refreshButton.setText(lang.get("att.cat.refresh"));		
		refreshButton.disableEtching();
			
		// Listening to the editor's document reacts to each keystroke, not only to committed
		// selections.
		final JTextComponent tc = (JTextComponent) categoryChooser.getEditor().getEditorComponent();
		
		tc.getDocument().addDocumentListener(new DocumentListener()
		{	
			@Override
			public void changedUpdate(DocumentEvent e) 
			{				
				check();
			}

			@Override
			public void insertUpdate(DocumentEvent e) 
			{			
				check();
			}

			@Override
			public void removeUpdate(DocumentEvent e) 
			{				
				check();
			}
			
			// A blank category disables both buttons. verify can re-enable the confirm button
			// through verifyText, so the blank test is repeated afterwards to keep it disabled.
			private void check()
			{				
				String text = tc.getText();
				refreshButton.setEnabled(!text.trim().equals(""));
				button.setEnabled(!text.trim().equals(""));
				
				verify();
				
				if(text.trim().equals(""))
				{
					button.setEnabled(false);
				}
			}				
		});	
		
		refreshButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only acts when the sheet sits in an AttributesPage. The dialog passes null,
					// and new attributes get their category in commitChanges instead.
					if(parentPanel == null)
					{
						return;
					}
					
					Object item = categoryChooser.getSelectedItem();
					
					if(item == null)
					{
						return;
					}
					
					// The old category is kept so the parent page can move the item from the old
					// group to the new one.
					int oldCat = model.getCategoryID();
					
					boolean newItem = true;
					int catID = 0;
					
					// Categories match by exact, case-sensitive name, and the first match wins.
					for(AttributeCategory category : G.getGame().getAttributeCategories().values())
					{
						if(category.getName().equals(item.toString()))
						{
							catID = category.getID();
							newItem = false;
							break;
						}
					}
					
					if(newItem)
					{
						if(item.toString().trim().equals(""))
						{
							// A blank name changes nothing, though refreshItem still runs with the
							// unchanged category.
							Debug.error("Blank categories are not allowed, but we should have caught this. File a bug.");
						}
						else
						{
							int nextID = addNewCategory();
							model.setCategoryID(nextID);
						}
					}
					
					else
					{
						model.setCategoryID(catID);
					}
					
					parentPanel.refreshItem(oldCat, model);
				}
			}
		);
		
		if(!isNew)
		{
			panel.addDropdownButtonCombo(lang.get("att.cat"), categoryChooser, refreshButton);
		}
		
		else
		{
			panel.addDropdown(lang.get("att.cat"), categoryChooser);	
		}
				
		JLabel label = new JLabel();
		label.setText(HTML.wrap(lang.get("att.cat.inst")));		
		
		if(isNew)
		{
			label.setText(HTML.wrap(lang.get("att.cat.new.inst")));
		}
		
		label.setForeground(Theme.TEXT_COLOR.darker());
					
		panel.addGenericRow(" ", label);
		panel.addGenericRow(" ", new JLabel());
		
		final JPanel typePanel = new JPanel();
		typePanel.setOpaque(false);
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		
		// The group makes the type tabs mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		
		TabGroupButton typeButton = new TabGroupButton(1, lang.get("att.type.number"));
		number = typeButton;
		typeButton.setSelected(model.getType().equals("number"));
		typeButton.switchToBlueTheme();
		group.add(typeButton);
		typePanel.add(typeButton);
		typeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{			
				model.setType("number");
				
				switchToNormal();
				
				verify();
			}			
		});
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 25));
		
		typeButton = new TabGroupButton(2, lang.get("att.type.text"));
		text = typeButton;
		typeButton.switchToBlueTheme();
		group.add(typeButton);
		typePanel.add(typeButton);
		typeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				model.setType("text");
								
				switchToNormal();
				
				verify();
			}			
		});
		typeButton.setSelected(model.getType().equals("text"));
		
		// Called while valueLabel is still null, which the switch methods tolerate.
		if(model.getType().equals("text"))
		{
			switchToNormal();
		}
		
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 25));
				
		typeButton = new TabGroupButton(2, lang.get("att.type.bool"));
		bool = typeButton;
		typeButton.switchToBlueTheme();
		group.add(typeButton);
		typePanel.add(typeButton);
		typeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{		
				model.setType("bool");			
				switchToRadio();	
				verify();
			}			
		});
		typeButton.setSelected(model.getType().equals("bool"));
				
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 25));
		
		typeButton = new TabGroupButton(3, lang.get("att.type.list"));
		list = typeButton;
		typeButton.switchToBlueTheme();
		group.add(typeButton);
		typePanel.add(typeButton);
		typeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{	
				model.setType("list");
				
				switchToList();				
				verify();
			}			
		});
		
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 25));
		
		// A new attribute chooses its type. An existing attribute's type is fixed and shown as a
		// label.
		if(isNew)
		{
			panel.addGenericRow(lang.get("att.type"), typePanel);
		}
		
		else
		{
			JLabel label3 = new JLabel();
			label3.setForeground(Theme.TEXT_COLOR);
			
			if(model.getType().equals("list"))
			{
				label3.setText(lang.get("att.type.list"));
			}
			
			else if(model.getType().equals("bool"))
			{
				label3.setText(lang.get("att.type.bool"));
			}
			
			else if(model.getType().equals("text"))
			{
				label3.setText(lang.get("att.type.text"));
			}
			
			else
			{
				label3.setText(lang.get("att.type.number"));
			}
			
			panel.addGenericRow(lang.get("att.type"), label3);
		}
		
		JPanel valueRow = new JPanel();
		valueRow.setOpaque(false);
		valueRow.setLayout(new BoxLayout(valueRow, BoxLayout.X_AXIS));
		
		// Concatenation turns any value into text, so a null value shows as "null".
		valueField.setText(model.getValue() + "");
		valueField.setBackground(backgroundColor);
		
		valueField.setVisible(!model.getType().equals("bool"));
		
		valueRow.add(valueField);
		
		radioPanel.setOpaque(false);
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
		
		if(typeButton.isSelected())
		{
			switchToRadio();
			verify();
		}
		
		ButtonGroup group2 = new ButtonGroup();
	
		typeButton = new TabGroupButton(1, lang.get("globals.yes"));
		yesButton = typeButton;
		
		try
		{
			// parseBoolean never throws. Only "true", in any letter case, selects Yes. "0" or ""
			// select No.
			typeButton.setSelected(Boolean.parseBoolean(model.getValue() + ""));
		}
		
		catch(Exception e)
		{
		}
		
		typeButton.switchToBlueTheme();			
		group2.add(typeButton);
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 24));
		radioPanel.add(typeButton);
		
		typeButton = new TabGroupButton(3, lang.get("globals.no"));
		noButton = typeButton;
		
		try
		{
			typeButton.setSelected(!Boolean.parseBoolean(model.getValue() + ""));
		}
		
		catch(Exception e)
		{
		}
		
		typeButton.switchToBlueTheme();	
		group2.add(typeButton);
		typeButton.setPreferredSize(new Dimension(typeButton.getPreferredSize().width, 24));
		radioPanel.add(typeButton);
		
		radioPanel.setVisible(model.getType().equals("bool"));
		
		valueRow.add(radioPanel);
		
		if(listEditor != null)
		{
			valueRow.add(listEditor);
		}
				
		// The returned label lets the switch methods hide or show the whole value row.
		valueLabel = panel.addGenericRow(lang.get("att.value"), valueRow);
		
		// The list layout is applied only after the row exists, so the label is shown too.
		if(model.getType().equals("list"))
		{
			switchToList();
		}
		
		panel.finishBlock();		
		panel.addVerticalGlue();
		
		return panel;
	}
	
	public void switchToNormal()
	{
		if(valueLabel != null)
		{
			valueLabel.setVisible(true);
		}
		
		valueField.setVisible(true);
		radioPanel.setVisible(false);
		
		if(listEditor != null)
		{
			listEditor.setVisible(false);
		}
	}
	
	public void switchToRadio()
	{
		if(valueLabel != null)
		{
			valueLabel.setVisible(true);
		}
		
		valueField.setVisible(false);
		radioPanel.setVisible(true);
		
		if(listEditor != null)
		{
			listEditor.setVisible(false);
		}
	}
	
	public void switchToList()
	{		
		if(valueLabel != null)
		{
			valueLabel.setVisible(true);
		}
		
		valueField.setVisible(false);
		radioPanel.setVisible(false);
		
		if(listEditor != null)
		{
			listEditor.setVisible(true);
		}
	}
	
	public void switchToNothing()
	{
		// Unlike the other switch methods, this does not test valueLabel, so it needs createMain
		// to have finished.
		valueLabel.setVisible(false);
		
		valueField.setVisible(false);
		radioPanel.setVisible(false);
		
		if(listEditor != null)
		{
			listEditor.setVisible(false);
		}
	}

	/**
	 * The name is checked first. The value field is checked only while the bool tab is unselected,
	 * because bool values come from the yes/no tabs.
	 */
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return nameField.verify();
		}
		
		if(bool != null && !bool.isSelected())
		{
			return valueField.verify();
		}
		
		return true;
	}

	@Override
	public boolean verifyText(JTextField field, String text) 
	{
		// Trimmed text must be non-empty to pass.
		text = text.trim();
		boolean result = text != null && text.length() > 0;
		
		// Once nameField is set, this uniqueness loop runs for whichever field is being checked.
		if(nameField != null)
		{
			for(GameAttribute attribute : G.getGame().getAttributes().getAll())
			{
				// The identity test keeps the edited attribute from clashing with its own name. A
				// second attribute already named "hp" makes "hp" fail.
				if(attribute != model && attribute.getName().equals(text))
				{
					result = false;
					button.setEnabled(false);
					return false;
				}
			}
		}
								
		if(valueField != null && field.equals(valueField.getTextField()))
		{
			// For numbers the text must parse as a float and is written to the model at once.
			// "2.5" stores 2.5 and enables the button. "abc" or an empty field throws and disables
			// it.
			if(number != null && number.isSelected())
			{
				try
				{
					model.setValue(Float.parseFloat(text));
					button.setEnabled(true);
					return true;
				}
				
				catch(Exception e)
				{
					button.setEnabled(false);
					return false;
				}
			}
		}
		
		button.setEnabled(result);
		
		return result;
	}
	
	public GameAttribute getAttribute()
	{
		return model;
	}
	
	public void commitChanges()
	{
		// Assumes the caller has already checked verify. A null selection would fail at the
		// toString call below.
		model.setName(nameField.getText());
	
		Object selected = categoryChooser.getSelectedItem();
				
		boolean duplicate = false;
		
		for(AttributeCategory category : G.getGame().getAttributeCategories().values())
		{
			if(category.getName().equals(selected.toString()))
			{
				model.setCategoryID(category.getID());
				duplicate = true;
				break;
			}
		}
		
		// Any unmatched name, including a blank one, creates a new category.
		if(!duplicate)
		{
			int nextID = addNewCategory();
			model.setCategoryID(nextID);
		}
		
		// The value is taken by type: bool from the Yes tab, list from the editor's model, text as
		// typed. A blank or unparsable number becomes 0. A parsable one is stored as its untrimmed
		// text, so " 3 " stays " 3 ".
		if(model.getType().equals("bool"))
		{
			model.setValue(yesButton.isSelected());
		}
		
		else if(model.getType().equals("list"))
		{
			model.setValue(listEditor.getModel());
		}
		
		else if(model.getType().equals("text"))
		{
			model.setValue(valueField.getText());
		}
		
		else
		{
			if(valueField.getText().trim().length() == 0)
			{
				model.setValue(0);
			}
			
			else
			{
				try
				{
					Float.parseFloat(valueField.getText().trim());
					model.setValue(valueField.getText());
				}
				
				catch(Exception e)
				{
					model.setValue(0);
				}
			}
		}
	}
	
	/**
	 * Uses an ID one above the highest category ID (0 for an empty map), names the category with
	 * the trimmed selection, and adds it to the game's category map.
	 */
	private int addNewCategory()
	{
		int nextID = -1;
		
		for(AttributeCategory category : G.getGame().getAttributeCategories().values())
		{
			nextID = Math.max(category.getID(), nextID);
		}
		
		nextID++;
		
		Debug.log("Create new category.");
		AttributeCategory newCat = new AttributeCategory(nextID, categoryChooser.getSelectedItem().toString().trim());
		G.getGame().getAttributeCategories().put(nextID, newCat);
		
		return nextID;
	}
	
	/**
	 * Re-reads the game's categories so that categories added elsewhere appear in the box.
	 */
	public void refresh()
	{
		listModel.refresh();
	}
	
	public class CategoryBoxModel extends DefaultComboBoxModel
	{	
		public CategoryBoxModel()
		{
			refresh();
		}
	
		/**
		 * Rebuilds the items from the game's categories and reselects the model's category. When
		 * that ID is missing it falls back to the entry stored under key -1.
		 */
		public void refresh()
		{
			this.removeAllElements();
			
			for(Object cat : G.getGame().getAttributeCategories().values())
			{
				this.addElement(cat);
			}			
						
			Object category = G.getGame().getAttributeCategories().get(model.getCategoryID());
			
			if(category != null)
			{
				this.setSelectedItem(category);
			}
			
			else
			{
				this.setSelectedItem(G.getGame().getAttributeCategories().get(-1));
			}
		}
	}	
}
