/*
 * Options page for choosing external image, sound and code editors. createLanguagePage makes one
 * holder panel per editor. Each refresh method empties its holder and fills it with a new combo
 * box built from Session values. Picking an entry writes the Session right away and enables the
 * dialog's Apply button. After a new application is picked, the combo is rebuilt so that it shows
 * the stored path.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.filewatcher.FileWatcherTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public class EditorsPage extends BaseOptionPage
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JComboBox imageChooser;
	private JComboBox soundChooser;
	private JComboBox codeChooser;
	private JPanel imageHolder;
	private JPanel soundHolder;
	private JPanel codeHolder;
	
	public EditorsPage(String name, Icon icon)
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
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);		
		panel.addHeader("Image Editor");
		
		imageHolder = new JPanel(new BorderLayout());
		imageHolder.setBackground(panel.getBackground());
		// imageHolder must exist before this call, which empties and refills it.
		refreshImageChooser(page);
		
		panel.addGenericRow(imageHolder);
		panel.finishBlock();
		panel.addHeader("Sound Editor");
		JLabel desc = new JLabel("We recommend Audacity.");
		desc.setForeground(Theme.TEXT_COLOR);
		panel.addGenericRow(desc);
		soundHolder = new JPanel(new BorderLayout());
		soundHolder.setBackground(panel.getBackground());
		refreshSoundChooser(page);
		
		panel.addGenericRow(soundHolder);
		panel.finishBlock();
		panel.addHeader("Code Editor");
		
		codeHolder = new JPanel(new BorderLayout());
		codeHolder.setBackground(panel.getBackground());
		refreshCodeChooser(page);
		
		panel.addGenericRow(codeHolder);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		return panel;
	}
	
	public void refreshImageChooser(AbstractDialogPage page)
	{
		// Removing the old combo first keeps a refresh from stacking a second chooser in the
		// holder.
		imageHolder.removeAll();
	
		Vector<String> choices = new Vector<String>();
		
		//First Item is always the built-in image editor
		choices.add("Pencyl (Built-In Editor)");
		
		// ext.imageeditor is 1 when an external editor is set, and only then does its stored path
		// become the second entry.
		if(Session.instance().fetchInt("ext.imageeditor") == 1)
		{
			choices.add("" + Session.instance().get("ext.imageeditor.path"));
		}
		
		choices.add("Choose Application...");
		
		imageChooser = new JComboBox(choices);
		imageChooser.setBackground(Theme.INPUT_COLOR);
		// The flag doubles as the list index: 0 selects the built-in entry and 1 selects the path
		// entry, which exists only when the flag is 1. This runs before the listener is attached,
		// so it does not enable Apply.
		imageChooser.setSelectedIndex(Session.instance().fetchInt("ext.imageeditor"));
	
		final AbstractDialogPage f = page;
		
		imageChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{	Object o = imageChooser.getSelectedItem();
		
				Debug.log(o);
				
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
								
				if(o.equals("Choose Application..."))
				{
					File app = FileWatcherTask.chooseApplication(SW.get());
					// A cancelled dialog returns null, which leaves the Session untouched and the
					// combo on "Choose Application...".
					if(app != null)
					{
						Session.instance().put("ext.imageeditor", 1);
						Session.instance().put("ext.imageeditor.path", app.getAbsolutePath());
						
						// Rebuilding makes the new path entry appear at index 1, already selected,
						// because the flag is now 1.
						refreshImageChooser(f);
					}
				}
				else if(o.equals("Pencyl (Built-In Editor)"))
				{
					Session.instance().put("ext.imageeditor", 0);
					Session.instance().put("ext.imageeditor.path", "");
				}
				else
				{
					// Only the stored path entry reaches this branch, and re-selecting it keeps
					// the external editor on.
					Session.instance().put("ext.imageeditor", 1);
				}
			}
		});
		
		imageHolder.add(imageChooser, BorderLayout.CENTER);
		
		imageHolder.revalidate();
		imageHolder.repaint();
	}
	
	public void refreshSoundChooser(AbstractDialogPage page)
	{
		soundHolder.removeAll();
	
		Vector<String> choices = new Vector<String>();
		
		// An empty ext.soundeditor means no sound editor is set. Unlike the other two choosers,
		// there is no built-in entry or flag here, just the stored path.
		boolean using = !Session.instance().get("ext.soundeditor").equals("");
		
		if(using)
		{
			choices.add("" + Session.instance().get("ext.soundeditor"));
		}
		
		choices.add("Choose Application...");
		
		// No index is set, so the first entry starts selected, which is the stored path when one
		// exists.
		soundChooser = new JComboBox(choices);
		soundChooser.setBackground(Theme.INPUT_COLOR);
	
		final AbstractDialogPage f = page;
		
		soundChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{	Object o = soundChooser.getSelectedItem();
		
				Debug.log(o);
				
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
								
				// Only this entry has an effect. Choosing the stored path just enables Apply.
				if(o.equals("Choose Application..."))
				{
					File app = FileWatcherTask.chooseApplication(SW.get());
					if(app != null)
					{
						Session.instance().put("ext.soundeditor", app.getAbsolutePath());
						
						refreshSoundChooser(f);
					}
				}
			}
		});
		
		soundHolder.add(soundChooser, BorderLayout.CENTER);
		
		soundHolder.revalidate();
		soundHolder.repaint();
	}
	
	public void refreshCodeChooser(AbstractDialogPage page)
	{
		codeHolder.removeAll();
	
		Vector<String> choices = new Vector<String>();
		
		//First Item is always the built-in code editor
		choices.add("Built-In Editor");
		
		// Uses the same flag and path scheme as the image chooser, under the ext.codeeditor keys.
		if(Session.instance().fetchInt("ext.codeeditor") == 1)
		{
			choices.add("" + Session.instance().get("ext.codeeditor.path"));
		}
		
		choices.add("Choose Application...");
		
		codeChooser = new JComboBox(choices);
		codeChooser.setBackground(Theme.INPUT_COLOR);
		// Flag 0 selects "Built-In Editor" and flag 1 selects the path entry added above.
		codeChooser.setSelectedIndex(Session.instance().fetchInt("ext.codeeditor"));
	
		final AbstractDialogPage f = page;
		
		codeChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{	Object o = codeChooser.getSelectedItem();
		
				Debug.log(o);
				
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
								
				if(o.equals("Choose Application..."))
				{
					File app = FileWatcherTask.chooseApplication(SW.get());
					if(app != null)
					{
						Session.instance().put("ext.codeeditor", 1);
						Session.instance().put("ext.codeeditor.path", app.getAbsolutePath());
						
						refreshCodeChooser(f);
					}
				}
				else if(o.equals("Built-In Editor"))
				{
					Session.instance().put("ext.codeeditor", 0);
					Session.instance().put("ext.codeeditor.path", "");
				}
				else
				{
					Session.instance().put("ext.codeeditor", 1);
				}
			}
		});
		
		codeHolder.add(codeChooser, BorderLayout.CENTER);
		
		codeHolder.revalidate();
		codeHolder.repaint();
	}
}
