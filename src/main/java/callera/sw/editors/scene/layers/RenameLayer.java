package callera.sw.editors.scene.layers;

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
 * Dialog used to rename a layer.
 */
public final class RenameLayer extends CalleraDialog implements FieldVerifier
{		
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 300;
	public static final int HEIGHT = 140;
	
    /**
     * The name of the layer has been given
     */ 
	private AutoVerifyField nameField;
	
    /**
     * The old name of the layer
     */ 
	private String oldName;
	
    /**
     * The name of the layer that maybe changed
     */ 
	private String name;	 
		
	/**
	 * button ok enabled if entry is not empty
	 */
	private JButton okButton;	
		
	/**
	 * Shows the dialog to Edit the name of the layer.
	 */
	public static String show(JFrame owner, String prop)
	{			
		// Reads the name once the constructor's setVisible(true) call returns; this is the
		// original name unless OK was pressed with text that passed verification.
		RenameLayer dialog = new RenameLayer(owner, prop);	
		return dialog.getResult();
	}	
	
	private RenameLayer(JFrame owner, String prop)
	{
		super(owner, lang.get("scene.layer.rename"), WIDTH, HEIGHT, new Color(80,80,80), false);
	
		oldName = prop;
		name = prop;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		//Layer specific stuff
		add(createContentPanel(), BorderLayout.CENTER);
		
		// Made visible only after the content panel is added, so the dialog never shows without
		// its name field.
		setVisible(true);
	}		
	
	public String getResult()
	{
		return name;
	}
	
	/**
	 * Leaves the dialog body unpainted so only the child panels draw.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{	
		//Intentionally paints nothing.
	}
	
	@Override
	public JComponent createContentPanel()
	{
		// content panel contains the style panel
		JPanel panel = new JPanel();	
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(1, 190));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
		
		// style panel
		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BorderLayout());
		propPanel.setBackground(Theme.EDITOR_BG_COLOR);
		propPanel.setBorder(BorderFactory.createCompoundBorder(		
			BorderFactory.createMatteBorder(
					0, 
					0, 
					0, 
					0, 
					Theme.BORDER_COLOR),		
			BorderFactory.createEmptyBorder(10, 10, 10, 10)
		));			

		// propRightPanel contains the name field
		DialogPanel propRightPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		propRightPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
						
		propPanel.add(propRightPanel, BorderLayout.CENTER);
		
		nameField = new AutoVerifyField(this, lang.get("actor.warning.name"));		
		nameField.setText(name);		
		propRightPanel.addTextField(lang.get("actor.name"), nameField);		
		propRightPanel.finishBlock();
		propRightPanel.addFinalRow(new JLabel());
		
		panel.add(propPanel, BorderLayout.CENTER);
		
		// Runs verifyText, which uses okButton, so createButtonPanel must already have run when
		// this is called; the initial text sets whether OK starts enabled.
		verify();
		return panel;
	}		
	
	/**
	 * creates the button panel at the bottom of this dialog
	 * --> ok and cancel button
	 */
	@Override
	public JPanel createButtonPanel()
	{
		// ok and cancel button		
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok")) 
		{						
			@Override
			public void actionPerformed(ActionEvent e) 
			{				
				// Checked again on click so an empty or blank name never becomes the result.
				if(verify())
				{
					// Stored untrimmed: " a " passes verification and is returned with its spaces.
					name = nameField.getTextField().getText();
					
					setVisible(false);
					dispose();
				}					
			}									
		});		
		
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
		{			
			@Override
			public void actionPerformed(ActionEvent e) 
			{						
				cancel();
			}						   		
		});
		
		return ButtonBarFactory.createButtonBar(this,				
				new JButton[] {okButton, cancelButton}, 0);	
	}	
	
	@Override
	public void cancel()
	{
		//do not make any changes 		
		name = oldName;		
		
		setVisible(false);
		dispose();
	}
	
	/**
	 * Verifies that the name field contains valid data.
	 * 
	 * @return true if the name is valid, false otherwise.
	 */
	private boolean verify()
	{		
		if(!nameField.verify())
		{
			return false;
		}
										
		return true;
	}
	
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		//layer name is not empty --> ok button enabled
		boolean result = (text != null) && (text.trim().length() > 0);
		
		okButton.setEnabled(result);
				
		return result;		
	}
}
