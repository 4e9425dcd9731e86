/*
 * A dialog that edits a TerrainRegion's name, colour and actor group. createContentPanel fills the
 * name field, colour picker and group list from the region. The OK button stays enabled only while
 * the name holds non-blank text, because the name field checks itself through verifyText. Pressing
 * OK sets result to 0 and cancelling sets it to 2. Callers read getResult and the getters after
 * the dialog hides.
 */
package callera.sw.editors.scene.regions;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.engine.base.BaseGroup;
import callera.core.lib.G;
import callera.core.lib.scene.TerrainRegion;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public final class TerrainRegionEditor extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 300;
	public static final int HEIGHT = 200;
	
	private AutoVerifyField nameField;
	private ColorComboBox colorPicker;
	private JComboBox groupChooser;
	
	private JButton okButton;
	
	private TerrainRegion model;
	
	/**
	 * Starts at the cancel value, so it becomes 0 only if the OK action runs.
	 */
	private int result = 2;
	
	public TerrainRegionEditor(JFrame owner, TerrainRegion model)
	{
		super(owner, lang.get("terrain.region.edit.title"), WIDTH, HEIGHT, new Color(80,80,80), false);
		
		this.model = model;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.LIGHT_BG_COLOR);
		}
		        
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
	
	public String getTerrainRegionName()
	{
		return nameField.getTextField().getText();
	}
	
	public Color getColor()
	{
		return colorPicker.getSelectedColor();
	}
	
	public int getGroup()
	{
		// The group is matched by its displayed name. The first group whose name matches wins, and
		// the ID falls back to 1 when nothing matches.
		String groupName = (String)groupChooser.getSelectedItem();

		int groupID = 1;
		
		for(BaseGroup group: G.getGame().getActorGroups().values())
		{
			if(group.getName().equals(groupName))
			{
				groupID = group.getID();
				break;
			}
		}
		
		// Reading the group also writes it into the region, so calling this changes the model.
		model.setGroupID(groupID);
		return groupID;
	}
	
	public JComponent createContentPanel()
	{		
		DialogPanel general = new DialogPanel(Theme.EDITOR_BG_COLOR);
		general.finishBlock();
		
        general.startBlock();

        // The field is given this dialog as its verifier, so edits to the name go through
        // verifyText.
        general.addTextField(lang.get("terrain.region.edit.name"), nameField = new AutoVerifyField(this, lang.get("terrain.region.edit.namee")));
        nameField.setText(model.getName());
        nameField.requestFocusInWindow(); 
        
        general.addColorPicker(lang.get("terrain.region.edit.color"), colorPicker = new ColorComboBox());
        colorPicker.setSelectedColor(model.getColor());
        
        groupChooser = new JComboBox();
        groupChooser.removeAllItems();
		general.addDropdown(lang.get("terrain.region.edit.group"), groupChooser, 225);
		
		for(BaseGroup g: G.getGame().getActorGroups().values())
		{
			groupChooser.addItem(g.getName());
		}
		groupChooser.setBackground(Theme.INPUT_COLOR);
		
		BaseGroup dGroup = (BaseGroup) G.getGame().getActorGroups().get(model.getGroupID());
		
		Debug.log("Terrain ID: " + model.getGroupID() + " Name: " + (dGroup != null ? dGroup.getName() : null));
		
		// Selects the region's current group when the lookup finds it and the ID is not -2;
		// otherwise the first listed group is selected.
		if(dGroup != null && model.getGroupID() != -2)
		{
			groupChooser.setSelectedItem(dGroup.getName());
		}		
		else
		{
			groupChooser.setSelectedIndex(0);
		}
		
		general.finishBlock();
		
		general.addVerticalGlue();

        // Runs the name check once on the loaded name; the returned flag is not used here.
        verify();
        return general;
	}
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		 
        okButton.setAction(new AbstractAction(lang.get("globals.savechanges")) 
		{
		    public void actionPerformed(ActionEvent e)
		    {
		    	// Only hides the dialog; the edited values stay in the fields until a caller reads
		    	// them.
		    	result = 0;
		    	setVisible(false);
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
		return ButtonBarFactory.createCurvedButtonBar(this, new JButton[]{ okButton, cancelButton}, 0);
	}
	
	@Override
	public void cancel()
	{
		result = 2;
		setVisible(false);
	}	
	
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
		text = text.trim();
		// The text is trimmed first, so a name of only spaces, such as "  ", becomes empty, fails
		// the check and disables OK.
		boolean result = text != null && text.length() > 0;
		
		okButton.setEnabled(result);
		
		return result;
	}
}
