/*
 * Builds the form for a resource pack's name, description and icon, and keeps the dialog's OK
 * button in step with whether the typed name is acceptable. The name field is given this panel as
 * its FieldVerifier. verifyText checks the characters and looks for another pack in the game with
 * the same name, then updates the status label and the shared OK button. For a non-null model, the
 * constructor fills the fields, loads the icon into a GameLogoAction and adds two rows below it.
 * commitChanges copies everything back, and PackPropertiesDialog calls it only after verify
 * succeeds.
 */
package callera.sw.app.center.create;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.sw.editors.game.settings.GameLogoAction;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

/**
 * A panel that allows one to input the information necessary.
 */
public final class PackPanel extends DialogPanel implements FieldVerifier, CreateNewPage
{			
	private static LanguagePack lang = LanguagePack.get();
	
	private AutoVerifyField nameField;
	private JTextArea descriptionField; 
	
	/**
	 * Status line beside the name field, set by refreshErrorLabel.
	 */
	private JLabel errorRow;
	/**
	 * Button owned by the enclosing dialog; this panel only switches its enabled state.
	 */
	private AbstractButton okButton;
	private Pack model;
	/**
	 * Holds the icon shown in the preview; it is created only for a non-null model, and
	 * commitChanges reads its model field.
	 */
	private GameLogoAction act;
	
	/**
	 * Chooses which status icon refreshErrorLabel shows.
	 */
	private enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	}
	
	public PackPanel(Pack model, AbstractButton okButton)
	{
		super(Theme.LIGHT_BG_COLOR);
		this.okButton = okButton;
		
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		nameField = new AutoVerifyField(this, "");
		nameField.requestFocusInWindow();
		nameField.disableErrorIcon();
		addTextField(lang.get("sprite.props.name"), nameField, errorRow, 175);

		// verifyText compares pack IDs against this model to tell the pack itself apart from
		// another pack with the same name.
		this.model = model;
		
		//////////////////
		
		if(model != null)
		{
			nameField.setText(model.getName());
			
			// Ten rows tall, with a 100x100 minimum on its scroll pane, giving more room than the
			// folder form's three-row area.
			descriptionField = new JTextArea(10, 5);
			descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			descriptionField.setText(model.getDescription());
			descriptionField.setLineWrap(true);
			descriptionField.setWrapStyleWord(true);
			
			JScrollPane scroll = UI.createScrollPane(descriptionField);
			scroll.setMinimumSize(new Dimension(100, 100));
			
			addGenericRow(lang.get("actor.description"), scroll);
			
			JPanel logoPanel = new JPanel();
			logoPanel.setOpaque(false);
			logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
			
			RoundedPanel imgPanel = new RoundedPanel(SwingConstants.HORIZONTAL);
			imgPanel.setLayout(new BorderLayout());
			
			if(G.getGame() == null)
			{
				imgPanel.setBackground(Theme.BG_COLOR);
			}
			
			else
			{
				imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
			}
			
			// Preferred, minimum and maximum sizes are all 120x90, so the box layout keeps the
			// preview fixed.
			Dimension d = new Dimension(120, 90);
			imgPanel.setPreferredSize(d);
			imgPanel.setMinimumSize(d);
			imgPanel.setMaximumSize(d);
			
			JLabel imageLabel = new JLabel();
			imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			imageLabel.setVerticalAlignment(SwingConstants.CENTER);
			imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
			imageLabel.setForeground(Theme.TEXT_COLOR);
			
			imgPanel.add(imageLabel, BorderLayout.CENTER);
			
			GroupButton button = new GroupButton(SwingConstants.HORIZONTAL);
			button.disableEtching();
			
			act = new GameLogoAction(imageLabel);
			button.setAction(act);
				
			logoPanel.add(imgPanel);
			logoPanel.add(Box.createHorizontalStrut(10));
			logoPanel.add(button);

			addGenericRow(lang.get("pack.icon"), logoPanel);
			
			File file = null;
			
			// The icon file is looked up in the game directory as pack-<id>.png, so a pack with ID
			// 3 maps to pack-3.png.
			file = new File(Locations.getGameDirectory(G.getGame()) + "/" + "pack-" + model.getID() + ".png");  
    		// The icon counts as present if the file exists or the pack already holds an icon in
    		// memory.
    		boolean exists = file.exists() || (model.getIcon() != null);  		
			
			if(exists)
			{
				try
				{
					// An icon held by the pack wins over the file, and the file is read only when
					// the pack has none.
					if(model.getIcon() == null)
					{
						//Perhaps put this into Loader and have it cached
						act.refresh(ImageConverter.read(file));
					}
					
					else
					{
						act.refresh(model.getIcon());
					}
				}
				
				catch(Exception e)
				{
					// Any failure while reading the file leads to showing no icon, and the dialog
					// still opens.
					act.refresh(null);
				}
			}
		    
			else
			{
				act.refresh(null);
			}
			
			// A hint text under the icon, followed by a spacer row built from an HTML line break.
			JLabel l = new JLabel(HTML.wrap(lang.get("dg.game.logo.info")));
			l.setForeground(Theme.TEXT_COLOR.darker());
			
			addGenericRow("", l);
			addGenericRow("", new JLabel(HTML.wrap("<br>")));
		}
		
		// Closes the form block, pushes the rows up with glue, and verifies once so the OK button
		// and status label match the starting name.
		finishBlock();
		addVerticalGlue();
		
		verify();
	}
	
	public void assignFocus()
	{
		nameField.requestFocusInWindow();
	}
	
	public void commitChanges()
	{
		model.setName(nameField.getText());
		model.setDescription(descriptionField.getText());
		// The icon written back is whatever image the action holds, whether it was loaded here or
		// chosen through its button.
		model.setIcon(act.model);
	}
	
	//////////////
	
	public boolean verify()
	{
		// Only the name is validated; the description and icon are never checked.
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	public boolean verifyText(javax.swing.JTextField field, String text)
	{		
		// To pass, a name must be non-blank after trimming.
		boolean result = text != null && text.trim().length() > 0;
		
		// Blank text counts as valid so it is reported as required; otherwise only letters,
		// digits, underscores and whitespace pass, so "Forest Pack 2" is accepted and
		// "Forest-Pack" is not.
		boolean valid = text == null
				|| text.trim().length() <= 0
				|| text.matches("[a-zA-Z0-9_\\s]*");
		
		result = result && valid;
			
		if(result)
		{			
			text = text.trim();
			
			for(Pack p : G.getGame().getResourcePacks())
			{
				// A match with this pack's own ID is skipped, so keeping the current name stays
				// valid. Names are compared trimmed and case-sensitively.
				if(p.getName().equals(text) && (p.getID() != model.getID()))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}

			if(result)
			{
				refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
			}
			
			// Enables OK only when no other pack uses the name.
			okButton.setEnabled(result);
			return result;
		}
		
		// A blank or badly formed name disables OK. This branch returns true, so the rejection
		// shows only through the button and the label.
		okButton.setEnabled(false);
	
		if(!valid)
		{
			refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
		}
		
		else
		{
			refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
		}

		return true;
	}
	
	/**
	 * Picks the status icon by type; any type other than ERROR or REQUIRED gets the OK icon.
	 */
	public void refreshErrorLabel(String msg, LabelType type)
	{		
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
	
	public Object create()
	{
		return nameField.getTextField().getText().trim();
	}
}
