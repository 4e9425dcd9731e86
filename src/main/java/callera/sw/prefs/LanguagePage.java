/*
 * Options page with a single combo box of the languages returned by Loader.getLanguageNames. It
 * preselects the current pack's language and enables Apply on change, and getLanguageSelection
 * hands back the chosen entry.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.loc.Language;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.dg.DialogPanel;

public class LanguagePage extends BaseOptionPage
{
	private static LanguagePack lang = LanguagePack.get();
	private JComboBox languageChooser;
	
	public LanguagePage(String name, Icon icon)
	{	
		super(name, icon);                
	}
	
	public void initComponents()
	{
		super.initComponents();
	
		add(createLanguagePage(this), BorderLayout.CENTER);
	}
	
	private JPanel createLanguagePage(AbstractDialogPage page)
	{
		final AbstractDialogPage f = page;
		
		//Language Selection
		DialogPanel languageChooserPanel = new DialogPanel(Theme.LIGHT_BG_COLOR);		
		languageChooserPanel.addHeader(lang.get("prefs.lang.choose"));
		
		languageChooser = new JComboBox(Loader.getLanguageNames());
		languageChooser.setBackground(Theme.INPUT_COLOR);
		// JComboBox finds the entry through Language.equals, so a listed entry with the same code
		// and country is selected even when it is a different object.
		languageChooser.setSelectedItem(lang.getLanguageProperties());
		
		languageChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) 
			{
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
			}
		});
		
		languageChooserPanel.addGenericRow(languageChooser);
		
		languageChooserPanel.finishBlock();
		languageChooserPanel.addFinalRow(new JLabel());
		
		return languageChooserPanel;
	}
	
	public Language getLanguageSelection()
	{
		// The cast requires the list from Loader.getLanguageNames to hold Language objects, which
		// the combo shows by name through toString.
		return (Language) languageChooser.getSelectedItem();
	}
}
