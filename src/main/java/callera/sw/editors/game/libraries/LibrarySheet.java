/*
 * Edits one Library: it picks its file through a platform file dialog, sets its type and name, and
 * edits the import list. Type and import edits go straight into the model, while the name is only
 * copied on commitChanges. The sheet is also the FieldVerifier for its file and name fields, and
 * it enables or disables a given button according to the result, so a dialog can gate its OK
 * action on the sheet.
 */
package callera.sw.editors.game.libraries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.SW;
import callera.sw.editors.behavior.ListEditor;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public class LibrarySheet extends JPanel implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private Library model;	
	
	private LibrariesPage parentPanel;
	private Color backgroundColor;
	
	private AutoVerifyField nameField;
	private AutoVerifyField fileField;
	
	private JComboBox typeSelector;
	
	private JTextArea importField;
	
	private ListEditor listEditor;
	private JLabel typeLabel;
	
	private boolean isNew;
		
	/**
	 * The button whose enabled state mirrors verification.
	 */
	private AbstractButton button;

	public LibrarySheet(LibrariesPage parentPanel, boolean isNew, Library lib, AbstractButton button)
	{
		this(parentPanel, isNew, lib, button, Theme.EDITOR_BG_COLOR);
	}

	public LibrarySheet(LibrariesPage parentPanel, boolean isNew, Library lib, AbstractButton button, Color backgroundColor)
	{
		this.parentPanel = parentPanel;
		this.isNew = isNew;
		model = lib;
		this.backgroundColor = backgroundColor;		
		
		// A private button is created when none is given, so verifyText can always toggle one.
		if(button == null)
		{
			button = new GroupButton(SwingConstants.CENTER);
		}
		this.button = button;
		
		setLayout(new BorderLayout());		
		setBackground(Theme.BG_COLOR);
    	
    	add(createMain(), BorderLayout.CENTER);
    	
    	// Runs once the fields exist, to set the button's first state from the model's current
    	// file and name.
    	verify();
    }

	public JPanel createMain()
	{
		DialogPanel panel = new DialogPanel(backgroundColor);
		
		if(!isNew)
		{
			panel.setMaximumSize(new Dimension(300, 200));
		}
		
		// Read-only. It is changed only by the Browse handler after a file is accepted.
		fileField = new AutoVerifyField(this, "");
		fileField.setText(model.getFileName());
		fileField.setEnabled(false);
		fileField.getTextField().setEnabled(false);
		
		String[] codeTypes = new String[] {"Flash", "iOS"};	
		typeSelector = new JComboBox(codeTypes);									
		typeSelector.setSelectedItem(model.getType());
		typeSelector.setOpaque(false);
		typeSelector.setBackground(Theme.INPUT_COLOR);
		// Every change in the combo box is written straight into the model.
		typeSelector.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				model.setType("" + typeSelector.getSelectedItem());					
			}
		});
		
		GroupButton libButton = new GroupButton(SwingConstants.RIGHT);
		libButton.setText("Browse...");
		libButton.disableEtching();
		libButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File file = null;
				
				// Mac and Windows get the native AWT FileDialog, while other systems use a Swing
				// JFileChooser. Either way, file stays null when the user backs out.
				if(Util.isMacOSX() || Util.isWindows()) // Mac and Windows use the native AWT dialog
				{
					FileDialog fc = new FileDialog(SW.get(), "Choose a library to import");
					fc.setPreferredSize(new Dimension(800, 600));
					fc.show();

					if(fc.getFile() != null)
					{
						file = new File(fc.getDirectory(), fc.getFile());
					}
				}
				else
				{
					JFileChooser fc = new JFileChooser();

					int returnVal = fc.showDialog(SW.get(), "Choose a library to import");

					if(returnVal == JFileChooser.APPROVE_OPTION)
						file = fc.getSelectedFile();
				}

				if(file != null)
				{
					try
					{
						// The type comes from the extension. For example, "physics.swc" becomes
						// Flash and "libgame.a" becomes iOS. Any other extension returns early,
						// leaving the field and the model as they were.
						if(file.getName().endsWith(".swc"))
						{
							model.setType("Flash");	
							typeSelector.setSelectedItem("Flash");
						}
						else if(file.getName().endsWith(".a"))
						{
							model.setType("iOS");
							typeSelector.setSelectedItem("iOS");
						}
						else
						{
							return;
						}
						
						fileField.setText(file.getName());
						model.setLibraryFile(file);
						model.setFileName(file.getName());
					}
					
					catch(Exception ex)
					{
						Debug.error(ex);
					}
				}
			}
		});
		
		nameField = new AutoVerifyField(this, "");
		nameField.setText(model.getName());
		
		// For an existing library the name field is locked, so only a new library can be given a
		// name here.
		if(!isNew)
		{
			nameField.setEnabled(false);
			nameField.getTextField().setEnabled(false);
		}
	
		importField = new JTextArea(5, 20);
		importField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		importField.setText(model.getImportList());
		importField.setLineWrap(true);
		importField.setWrapStyleWord(true);
		
		importField.getDocument().addDocumentListener(new DocumentListener()
		{
			// Each text insertion or removal copies the whole text into the model and flags every
			// snippet for recompilation.
			public void insertUpdate(DocumentEvent e)
			{
				model.setImportList(importField.getText());
				
				//Compiled classes that imported this will be affected
				SW.get().getApp().getSnippetManager().allNeedsToCompile();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				model.setImportList(importField.getText());
				
				//Compiled classes that imported this will be affected
				SW.get().getApp().getSnippetManager().allNeedsToCompile();
			}
			
			// A plain text area reports only attribute changes here, and these do not alter the
			// import text.
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		
		JScrollPane scroll = UI.createScrollPane(importField);
		scroll.setMinimumSize(new Dimension(100, 100));

		panel.addTextFieldButtonCombo("File", fileField, libButton, new JLabel(""));
		panel.addGenericRow("Type", typeSelector);
		panel.addTextField(lang.get("att.name"), nameField);	
		panel.addGenericRow("Imports", scroll);		

		panel.finishBlock();
		
		panel.addVerticalGlue();

		//Stays disabled until the fields verify.
		button.setEnabled(false);
		
		return panel;
	}	
	
	public void refresh()
	{		
	}

	public void commitChanges()
	{
		model.setName(nameField.getText());
	}
	
	/**
	 * The file is checked first and the check stops at the first failure. Because each field's
	 * check sets the shared button, the last field checked decides its state.
	 */
	protected boolean verify()
	{
		if(!fileField.verify())
		{
			return false;
		}
		
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * The text is trimmed, and then it must be non-empty. For the name field, the name must also
	 * differ from every other library's name. For example, " Physics " is rejected when another
	 * library is already called "Physics".
	 */
	public boolean verifyText(JTextField field, String text)
	{
		text = text.trim();
		
		boolean result = (text != null) && (text.length() > 0);
		
		// The null guard covers calls made before nameField is assigned. The model itself is
		// skipped by reference, so an existing library does not clash with its own name.
		if(nameField != null && field.equals(nameField.getTextField()))
		{			
			for(Library lib : G.getGame().getLibraries().values())
			{
				if(lib != model && lib.getName().equals(text))
				{
					result = false;
					button.setEnabled(false);
					return false;
				}
			}
		}
		
		button.setEnabled(result);
		
		return result;
	}
}
