/*
 * Builds the property form for one atlas, which is fetched from the game's atlas collection by ID
 * when the form is constructed. Each control is seeded from the atlas. Only the load-initially box
 * and the resize drop-down mark the atlas dirty as they change. Values reach the atlas only when
 * commitChanges runs, either from the Apply New Name button, which then has the owning page
 * rebuild its list, or from the page's save over every editor. The name field consults verifyText,
 * which accepts any non-blank text.
 */
package callera.sw.editors.game.atlas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.lnf.Theme;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public class AtlasEditor extends JPanel implements FieldVerifier
{
	private AtlasPage parentPanel;
	private boolean isNew;
	private Atlas model;
	
	private AutoVerifyField nameField;
	private JCheckBox loadInitially;
	private JCheckBox pvr;
	private JComboBox resizeMethod;
	private JComboBox target;
	private JLabel errorRow;
	
	/**
	 * atlasID selects the atlas from the game's collection, and the whole form is built at once
	 * from that atlas's current values.
	 */
	public AtlasEditor(AtlasPage parentPanel, boolean isNew, int atlasID, AbstractButton button)
	{		
		this.parentPanel = parentPanel;
		this.isNew = isNew;
		
		model = G.getGame().getAtlases().get(atlasID);
		
		setLayout(new FlowLayout(FlowLayout.LEADING));
		setBackground(Theme.EDITOR_BG_COLOR);
		add(createMain(), BorderLayout.CENTER);
	}
	
	public JPanel createMain()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		//ID
		JLabel idLabel = new JLabel("" + model.getAtlasID());
		idLabel.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("ID", idLabel);
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>"))); 
		
		//Update Name & Error Message
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		GroupButton okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText("Apply New Name");
		okButton.disableEtching();
		
		// Applying writes every control back to the atlas, not only the name. The page's
		// refreshList then rebuilds the tree and all editors, so this editor is replaced by a
		// fresh one.
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				commitChanges();
				parentPanel.refreshList();
			}
		});
		
		//Name
		nameField = new AutoVerifyField(this, "");
		nameField.setText(model.getName());
		nameField.disableErrorIcon();
		panel.addTextFieldButtonCombo("Name", nameField, okButton, errorRow);
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>"))); 
		
		loadInitially = new JCheckBox();
		loadInitially.setSelected(model.isLoadInitially());
		// Atlas ID 0 always loads initially from this form's point of view; the box is shown but
		// disabled.
		loadInitially.setEnabled(model.getAtlasID() != 0);
		panel.addCheckbox("Load Initially?", loadInitially);
		
		JLabel note5 = new JLabel(HTML.wrap("Save memory by not loading this atlas at the start. Load the atlas before using it."));
		note5.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", note5);
		
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));
		
		// Only marks the atlas dirty; the new value reaches the atlas when commitChanges runs.
		loadInitially.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				model.markAsDirty();	
			}		
		});
		
		//PVR (kept in the model, not shown in the panel)
		pvr = new JCheckBox();
		pvr.setSelected(model.isPVR());
		
		//Resize Method
		resizeMethod = new JComboBox(new String[]{"Bilinear", "Bicubic", "Nearest Neighbor"});
		// The stored resize method is used directly as a list index: 0 is Bilinear, 1 is Bicubic
		// and 2 is Nearest Neighbor. commitChanges stores the selected index back.
		resizeMethod.setSelectedIndex(model.getResizeMethod());
		panel.addDropdown("Resize Method", resizeMethod);
		JLabel note3 = new JLabel(HTML.wrap("Method used to generate 1x graphics. Use Nearest Neighbor to turn off filtering."));
		note3.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", note3);
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));
		
		resizeMethod.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				model.markAsDirty();
			}
		});
		
		target = new JComboBox(new String[]{"Universal (iPhone + iPad)", "iPad Only", "iPhone Only"});
		// Index 0 is Universal, 1 is iPad Only and 2 is iPhone Only. Like the load-initially box,
		// this drop-down is locked for atlas ID 0.
		target.setSelectedIndex(model.getTarget());
		target.setEnabled(model.getAtlasID() != 0);
		panel.addDropdown("Target Device", target);
		JLabel note4 = new JLabel(HTML.wrap("Specify whether an atlas loads only on specific devices."));
		note4.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow("", note4);
		panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));
		
		GroupButton previewButton = new GroupButton(0);
		previewButton.setText("Preview Atlas");
		previewButton.disableEtching();
		
		previewButton.setAction(new AbstractAction("Preview Atlas")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The preview is driven by the atlas ID and the PVR flag held in the hidden
				// checkbox.
				XCodeProjectWriter.previewAtlas(model.getAtlasID(), pvr.isSelected());
			}
		});
		
		panel.addButton("Preview", previewButton);
		
		//Finish - Attach
		panel.finishBlock();
		
		//Fill Out
		panel.addVerticalGlue();
		
		return panel;
	}

	/**
	 * Copies each control's current value onto the atlas; the drop-down indices are stored as they
	 * are.
	 */
	public void commitChanges()
	{
		model.setName(nameField.getText());
		model.setLoadInitially(loadInitially.isSelected());
		model.setPVR(pvr.isSelected());
		model.setResizeMethod(resizeMethod.getSelectedIndex());
		model.setTarget(target.getSelectedIndex());
	}
	
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	public boolean verifyText(JTextField field, String text) 
	{
		// Trims before the length test, so a name of only spaces is rejected: "  " becomes "" and
		// fails the check.
		text = text.trim();

		return (text != null && text.length() > 0);
	}
}
