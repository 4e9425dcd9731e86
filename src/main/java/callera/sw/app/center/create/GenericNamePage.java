/*
 * Collects a single name for a new item. The OK button is enabled only when that name is
 * non-blank, uses allowed characters, and matches no resource, scene or snippet already in the
 * current game. The text field calls verifyText, which runs these checks and updates the status
 * label with an icon and message. The constructor runs verify once, so the button starts in the
 * right state. create returns the trimmed name.
 */
package callera.sw.app.center.create;

import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

/**
 * A panel that allows one to input the information necessary.
 */
public final class GenericNamePage extends DialogPanel implements FieldVerifier, CreateNewPage
{			
	private static LanguagePack lang = LanguagePack.get();
	
	private AutoVerifyField nameField;	
	private JLabel errorRow;
	
	private Class type;
	private AbstractButton okButton;
	
	private enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	}
	
	public GenericNamePage(Class type, AbstractButton okButton)
	{
		super(Theme.LIGHT_BG_COLOR);
		// Button owned by the caller; this page only switches its enabled state.
		this.okButton = okButton;
		this.type = type;
		
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		nameField = new AutoVerifyField(this, "");
		nameField.requestFocusInWindow();
		nameField.disableErrorIcon();
		addTextField(lang.get("sprite.props.name"), nameField, errorRow, 175);

		finishBlock();
		addVerticalGlue();
		
		verify();
	}
	
	public void assignFocus()
	{
		nameField.requestFocusInWindow();
	}
	
	//////////////
	
	public boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	public boolean verifyText(javax.swing.JTextField field, String text)
	{		
		boolean result = text != null && text.trim().length() > 0;	
		// The text is trimmed once up front, so the character check and the name comparisons both
		// work on the trimmed value.
		text = text.trim();
		
		// Blank text counts as valid so it is reported as required rather than invalid; otherwise
		// only letters, digits, underscores and whitespace pass, so "Hero_1" is accepted and
		// "Hero-1" is not.
		boolean valid = text == null
				|| text.trim().length() <= 0
				|| text.matches("[a-zA-Z0-9_\\s]*");
		
		result = result && valid;
		
		// Resources, scenes and snippets share one name space here: a match in any of the three
		// rejects the name.
		Collection<Resource> list = G.getGame().getResources().getResources();
		
		if(result)
		{
			text = text.trim();
			
			for(Resource r : list)
			{
				// Any equal name rejects, with no exemption by ID; the comparison uses equals on
				// trimmed text, so case matters.
				if(r.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}
			
			// Each loop stops at its first match, but the later loops still run; result stays
			// false once set, and the same error text is simply set again.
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
			
			// Enables OK only when no clash was found.
			okButton.setEnabled(result);
			return result;
		}
		
		// A blank or badly formed name disables OK. This branch returns true, so the rejection
		// shows only through the button and the label.
		okButton.setEnabled(false);
	
		// Bad characters are shown as an error, while a blank name is shown as merely required.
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
		// Returns the trimmed name typed into the field.
		return nameField.getTextField().getText().trim();
	}
}
