/*
 * Builds the property form for one sound clip: a name field with a rename button and a status
 * label, and a wrapped description area above a draggable bottom bar. The page registers itself as
 * the name field's FieldVerifier. verifyText checks that the name is not blank, uses only allowed
 * characters, and clashes with no other sound clip, scene or snippet. It then updates the status
 * label and enables the rename button. The button passes the trimmed name to SoundTab.rename.
 * Description edits mark the document dirty at once, but reach the model only when save() runs.
 */
package callera.sw.editors.sound;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class PropertyPage extends JPanel implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private ISoundClip model;
	private SoundTab tab;
	private AutoVerifyField nameField;
	private JTextArea descriptionField;
	private JCheckBox streaming;
	
	/**
	 * Status line beside the name field; only refreshErrorLabel changes its icon and text.
	 */
	private JLabel errorRow;
	
	/**
	 * Rename button, enabled only when verifyText accepts a name that differs from the clip's
	 * current one.
	 */
	private GroupButton okButton;
	
	/**
	 * Picks which validation icon refreshErrorLabel shows.
	 */
	private enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	};
	
	/**
	 * The content is built first because createContentPanel creates the fields and runs the first
	 * name check.
	 */
	public PropertyPage(SoundTab soundTab, ISoundClip model)
	{
		super();
		tab = soundTab;
		this.model = model;
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
	}
	
    public JComponent createBottomBar()
    {
        PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);
        // The outer border comes first, so a border-colour line sits above a text-colour line at
        // the top of the bar.
        bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
        
        // The width of 1 does not matter in BorderLayout SOUTH, which stretches the width; only
        // the 35px height is used.
        bottomBar.setPreferredSize(new Dimension(1, 35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
        // Dragging this bar moves the SW.get() window.
        new WindowDragger(SW.get(), bottomBar);
        
        return bottomBar;
    }
    
	public void mountMenu(JComponent editMenu)
	{
	}

	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
    
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setBackground(Theme.EDITOR_BG_COLOR);
        
		DialogPanel mainPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		panel.add(mainPanel, BorderLayout.WEST);		
		// In BorderLayout WEST only the 550px width is honoured; the height of 1 is stretched to
		// fill.
		mainPanel.setPreferredSize(new Dimension(550, 1));
		
		// errorRow and okButton are created before the name field because verifyText writes to
		// both, so they must exist before any name check runs.
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText(lang.get("bg.rename"));
		okButton.disableEtching();
		okButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Trimmed to match the trimmed text that verifyText compared against existing
					// names.
					tab.rename(nameField.getText().trim());
				}
			}
        );
		
		nameField = new AutoVerifyField(this, "");
		nameField.disableErrorIcon();
		nameField.setText(model.getName());			
		mainPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField, okButton, errorRow);
		
		// The area is 10 rows by 5 columns, and word wrapping keeps long lines from widening the
		// form.
		descriptionField = new JTextArea(10, 5);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText(model.getDescription());	
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		
		descriptionField.getDocument().addDocumentListener
		(
			new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					// Any insertion or deletion marks the document dirty; the model still holds
					// the old text until save().
					tab.getDocument().markAsDirty();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					tab.getDocument().markAsDirty();
				}

				// Plain-text documents fire this only for attribute changes, so it is ignored.
				@Override
				public void changedUpdate(DocumentEvent e)
				{
				}
			}
		);
		
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 100));
		mainPanel.addGenericRow(lang.get("actor.description"), scroll);	
		mainPanel.finishBlock();
		
		streaming = new JCheckBox();
		streaming.setOpaque(false);
		streaming.setSelected(model.isStream());
		
		mainPanel.addFinalRow(new JLabel());
		
		// Sets the label and button state for the clip's current name before the page is shown.
		verify();
        return panel;
	}
	
	/**
	 * Only the description is copied here; renaming goes through tab.rename instead.
	 */
	public void save()
	{
		model.setDescription(descriptionField.getText());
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
		// "Boom 2" is both non-blank and valid; "Boom-2" fails the character class; "  " is valid
		// but not non-blank. The regex runs on the untrimmed text, which is harmless because
		// whitespace is allowed.
		boolean result = text != null && text.trim().length() > 0;
		boolean valid = 
			text == null || 
			text.trim().length() <= 0 ||
			text.matches("[a-zA-Z0-9_\\s]*");
		
		result = result && valid;
    	
    	ArrayList<Resource> list = G.getGame().getResourcesOfType(ISoundClip.class);
    	
    	if(result)
    	{
    		text = text.trim();
    		
    		// An exact match on the clip's own name means nothing changed, so the method returns
    		// early with rename disabled and never checks scenes or snippets.
    		for(Resource r : list)
    		{    			
    			//Name is unchanged, so there is nothing to rename
    			if(r.getName().equals(text) && r.getName().equals(model.getName()))
        		{
        			okButton.setEnabled(false);
        			refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
        			return true;
        		}
    			else if(r.getName().equals(text) && !r.getName().equals(model.getName()))
    			{
    				result = false;
    				refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
    				break;
    			}
    		}
    		
    		// Scenes and snippets are checked even after a clip clash; any later hit just rewrites
    		// the same warning.
    		for(SceneModel m : G.getGame().getScenes())
    		{
    			if(m.getName().equals(text))
    			{
    				result = false;
    				refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
    				break;
    			}
    		}
    		
    		for(BaseSnippet s : G.getGame().getSnippets())
    		{
    			if(s.getName().equals(text))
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
    		
    		okButton.setEnabled(result);
    		return result;
    	}
    	
    	// Because blank text counts as valid, blank input gets the REQUIRED label and disallowed
    	// characters get the ERROR label.
    	okButton.setEnabled(false);
    	if(!valid)
		{
			refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
		}
		else
		{
			refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
		}

    	//Blank or invalid names are only flagged in the label, not rejected
    	return true;
	}
	
	/**
	 * Any type other than ERROR or REQUIRED, including null, falls through to the ok icon; the
	 * icon is reloaded on every call.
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
}
