/*
 * Dialog for editing a region's name and colour. The constructor fills the fields from the given
 * Region, builds the content panel and shows itself. Callers then read getResult, getRegionName
 * and getColor; the Region passed in is not changed here. Save sets the result to 0 and cancel
 * sets it to 2 before hiding the dialog. verifyText enables the save button only while the name
 * has non-blank text.
 */
package callera.sw.editors.scene.regions;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.lib.scene.Region;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public final class RegionEditor extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	//------
	
	public static final int WIDTH = 300;
	public static final int HEIGHT = 160;
	
	//------
	
	private AutoVerifyField nameField;
	private ColorComboBox colorPicker;
	
	private JButton okButton;

	//------

	//0 = saved, 2 = cancelled
	private Region model;
	/**
	 * Starts as cancelled and becomes 0 only through the save action.
	 */
	private int result = 2;
	
	//------	
	
	public RegionEditor(JFrame owner, Region model)
	{
		super(owner, lang.get("region.edit.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		this.model = model;
		
		if(!Util.isMacOSX())
			setBackground(Theme.LIGHT_BG_COLOR);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		panel.add(createContentPanel(), BorderLayout.CENTER);
		
		add(panel, BorderLayout.CENTER);
		setVisible(true);
	}

	public int getResult()
	{
		return result;
	}

	public String getRegionName()
	{
		return nameField.getTextField().getText();
	}

	public Color getColor()
	{
		return colorPicker.getSelectedColor();
	}
	
	public JComponent createContentPanel()
	{
		//The content panel...
		DialogPanel general = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		general.finishBlock();
		general.startBlock();
		
		general.addTextField(lang.get("region.edit.name"), nameField = new AutoVerifyField(this, lang.get("region.edit.namee")));
		nameField.setText(model.getName());
		nameField.requestFocusInWindow();
		
		general.addColorPicker(lang.get("region.edit.color"), colorPicker = new ColorComboBox());
		colorPicker.setSelectedColor(model.getColor());
		
		general.finishBlock();
		general.addVerticalGlue();
		
		//Just in case...
		verify();
		
		return general;
    }
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		// Save records result 0 and hides the dialog; the caller reads the chosen values
		// afterwards.
		okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
		{
			public void actionPerformed(ActionEvent e)
			{
				result = 0;
				setVisible(false);
			}
		});
        
        //CANCEL button
        
        JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
                cancel();
			}
		});
       
        return ButtonBarFactory.createCurvedButtonBar(this, new JButton[]{okButton, cancelButton}, 0);
    }
	
	public void cancel()
	{
        result = 2;
        setVisible(false);
	}
	
	//-------------------------
	//	AutoVerify
	//-------------------------	

	private boolean verify()
	{
		// Only the name field is checked; no rule applies to the colour.
		if(!nameField.verify())
			return false;		
		
		return true;
	}
	
	@Override //FieldVerifier
	public boolean verifyText(JTextField field, String text) 
	{
		text = text.trim();
		// The name must be non-empty after trimming, so a name of only spaces disables the save
		// button; the same value goes back to the field.
		boolean result = (text != null && text.length() > 0);
		
		okButton.setEnabled(result);
		
		return result;
	}
}
