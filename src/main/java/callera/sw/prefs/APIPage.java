/*
 * Options page that lays out a single labelled API key text field on a themed DialogPanel, with
 * the page itself acting as the field's verifier.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public class APIPage extends BaseOptionPage implements FieldVerifier
{
	/**
	 * Initializing this class calls LanguagePack.get(), which runs the one-time language load if
	 * it has not happened yet.
	 */
	private static LanguagePack lang = LanguagePack.get();

	private AutoVerifyField mochi;

	public APIPage(String name, Icon icon) 
	{
		super(name, icon);
	}
	
	public void initComponents() 
	{
		super.initComponents();
		add(createPage(this), BorderLayout.CENTER);
	}
	private JPanel createPage(AbstractDialogPage page) 
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		mochi = new AutoVerifyField(this, "");
		panel.addTextField("Mochi API Key", mochi);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
				
		return panel;
	}

	public void save() 
	{
	}
	
	@Override
	public boolean verifyText(JTextField field, String text) 
	{
		// Returns true for any text, including an empty string.
		return true;
	}
}
