/*
 * Hosts a BYOBPanel for creating or editing a custom block, and first creates and registers a new
 * CustomBlock when none is passed in. The OK button built by createButtonPanel is handed to the
 * panel, which enables it as its fields verify. Clicking OK commits the panel's edits into the
 * block and hides the dialog, while cancel sets the result to 2. Callers read the outcome through
 * getResult, getBlock and getNameField.
 */
package callera.sw.editors.snippet.byob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class BYOBDialog extends CalleraDialog 
{	
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 600;
	public static final int HEIGHT = 500;

	private CustomBlock model;
	private BYOBPanel panel;
	
	private AbstractButton okButton;
	
	private int result = 0;

	private boolean createNew;
	
	public BYOBDialog(JFrame owner, ISnippet snippet, CustomBlock cb, String messageName, boolean createNew, boolean global)
	{
		super
		(
			owner, 
			createNew ? global ? lang.get("byob.create.title2") : lang.get("byob.create.title") : lang.get("byob.edit.title"),
			WIDTH, 
			HEIGHT, 
			new Color(80, 80, 80), 
			false
		);
	
		if(cb == null)
		{
			// A new block gets the game's next resource ID, which is used both in its definition
			// name, such as "custom-7" for ID 7, and in its reference.
			int ID = fetchNextID();

			Definition def = new Definition(Definition.Category.CUSTOM, "custom-" + ID, new Definition.Type[0], null, "", Block.BlockType.ACTION, Definition.Type.VOID);
			
			// Inside a non-global actor snippet the block takes one ACTOR parameter, labelled with
			// the localized this-actor text; otherwise it has no parameters.
			if(snippet != null && snippet.isActor() && !global)
			{
				def = new Definition(Definition.Category.CUSTOM, "custom-" + ID, new Definition.Type[] {Definition.Type.ACTOR}, null, "", Block.BlockType.ACTION, Definition.Type.VOID);
				def.fieldNames[0] = lang.get("block.thisactor");
			}
		
			cb = new CustomBlock(def, "", "", false, -1, Reference.createReference(ID), snippet, messageName, global);
		
			// The block is registered at once, before the dialog is shown, and cancel in this
			// class does not remove it.
			G.getGame().addResource(cb);
		}
	
		this.createNew = createNew;
		model = cb;
	
		String text = createNew ? lang.get("globals.create") : lang.get("globals.savechanges");
		// okButton is not assigned in this constructor, so this line relies on createButtonPanel
		// having already built it.
		okButton.setText(text);
	
		// Built only after model and createNew are set, because BYOBPanel reads both.
		add(createContentPanel(), BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	public int fetchNextID()
	{
		return G.getGame().getNextResourceID();
	}
	
	public int getResult()
	{
		return result;
	}
	
	public String getNameField()
	{
		return panel.nameField.getText().trim();
	}

	//---------------------------------------------------
	// Content
	//---------------------------------------------------
	
	@Override public JComponent createContentPanel() 
	{ 
		return panel = new BYOBPanel(model, okButton, createNew);
	}
	
	//---------------------------------------------------
	// Buttons
	//---------------------------------------------------
	
	@Override public JPanel createButtonPanel() 
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction("") 
		{ 
			@Override public void actionPerformed(ActionEvent e)
			{ 
				// Nothing is written to the block unless both the name and the spec pass.
				if(panel.verify())
				{
					panel.commitChanges();
					setVisible(false);
				}
			}
		}); 
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
		{ 
			@Override public void actionPerformed(ActionEvent e)
			{ 
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] 
			{
				okButton, 
				cancelButton, 
			}, 0);
	}
	
	@Override public void cancel()
	{
		result = 2;
		setVisible(false);
	}
	
	//---------------------------------------------------
	// Lifecycle
	//---------------------------------------------------
	
	public CustomBlock getBlock()
	{
		return model;
	}
}
