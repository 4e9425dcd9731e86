/*
 * Options page for the preview target, tab layout and workspace folder. The first two combos only
 * enable Apply when changed and are read back through the getters. The workspace combo is rebuilt
 * by refreshWorkspaceChooser after each pick. It is built around workspaceSelection, a pending
 * choice that starts as the Session's workspace directory. A picked folder is tested by creating
 * and deleting a temp directory in it before it is kept.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.filewatcher.FileWatcherTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;

public class GeneralPage extends BaseOptionPage
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JComboBox browserChooser;
	private JComboBox tabChooser;
	private JComboBox workspaceChooser;
	private JPanel workspaceHolder;
	/**
	 * Pending workspace folder. It is null until the first refresh, and clearWorkspaceSelection
	 * sets it back to null so the next refresh starts from the current folder.
	 */
	private String workspaceSelection;
	
	public GeneralPage(String name, Icon icon)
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
		final AbstractDialogPage f = page;
		
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);		
		panel.addHeader("Where would you like to Preview Games?");
		
		Vector<String> choices = new Vector<String>();
		choices.add("Web Browser");
		choices.add("Standalone Player (Default)");		
		
		browserChooser = new JComboBox(choices);
		browserChooser.setBackground(Theme.INPUT_COLOR);
		
		// Index 0 is the web browser, so previewFromBrowser() being true selects it.
		// getBrowserSelection reads it back the same way.
		browserChooser.setSelectedIndex(Session.instance().previewFromBrowser() ? 0 : 1);
		browserChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) 
			{
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
			}
		});
		
		panel.addGenericRow(browserChooser);
		panel.finishBlock();

		panel.addHeader("Tab Layout (Requires Restart)");

		choices = new Vector<String>();
		choices.add("Variable Width (Default)");
		choices.add("Fixed Width");		
		
		tabChooser = new JComboBox(choices);
		tabChooser.setBackground(Theme.INPUT_COLOR);
		
		// Fixed width is index 1, while getTabLayoutSelection returns true for index 0, variable
		// width.
		tabChooser.setSelectedIndex(Session.instance().fixedWidthTabs() ? 1 : 0);
		tabChooser.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) 
			{
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
			}
		});
		
		panel.addGenericRow(tabChooser);
		panel.finishBlock();
	
		panel.addHeader("Workspace Folder");
		workspaceHolder = new JPanel(new BorderLayout());
		workspaceHolder.setBackground(panel.getBackground());
		refreshWorkspaceChooser(page);
		panel.addGenericRow(workspaceHolder);
		panel.finishBlock();

		
		panel.addFinalRow(new JLabel());
		
		return panel;
	}
	
	/**
	 * Rebuilds the workspace combo after every selection. Does nothing until createPage has made
	 * workspaceHolder.
	 */
	public void refreshWorkspaceChooser(AbstractDialogPage page)
	{
		if(workspaceHolder == null)
		{
			return;
		}
		
		workspaceHolder.removeAll();
		
		// While a game is open the holder shows only a message. No new combo is built and
		// workspaceSelection is left as it was.
		if(G.getGame() != null)
		{
			JLabel message = new JLabel("Cannot be changed while a game or kit is open.");
			message.setForeground(Theme.TEXT_COLOR);
			workspaceHolder.add(message);
			
			return;
		}
		
		String currentFolder;
		
		currentFolder = Session.instance().getWorkspaceDir();
		
		if(workspaceSelection == null)
		{
			workspaceSelection = currentFolder;
		}
		
		//Build up the combo box from the most common choices
		//to the less common ones
		
		Vector<String> choices = new Vector<String>();
		
		// Example: with home /home/a, current /work and selection /other, the list is [/home/a,
		// /work, /other, Choose Folder...] with index 2. With selection /work instead, the index
		// is 1.
		int index = 0;
		
		String homePath = System.getProperty("user.home");	
		String userDirPath = System.getProperty("user.dir");
		
		File home = new File(homePath).getAbsoluteFile();
		File userDir = new File(userDirPath).getAbsoluteFile();
		
		//First Item is always the user's home directory
		choices.add(homePath);
		
		// Paths are turned into absolute Files before comparing, so relative paths are resolved
		// against the working directory.
		File oldDir = new File(currentFolder).getAbsoluteFile();
		File selectedDir = new File(workspaceSelection).getAbsoluteFile();
		
		//Second Item is the current folder, if it's not the user's home directory
		if(!oldDir.equals(home))
		{
			choices.add(currentFolder);		
		}
		
		//Next Item is the folder which the user selected
		if(selectedDir.equals(home))
		{
			index = 0;
		}
		
		else if(selectedDir.equals(oldDir))
		{
			index = 1;			
		}
		
		else
		{			
			// A selection that is neither home nor the current folder is inserted after them. Its
			// index is 1 if the current folder was not listed and 2 if it was.
			choices.add(workspaceSelection);
			index = 1;
			
			if(choices.contains(currentFolder))
			{
				index = 2;
			}
		}
		
		choices.add("Choose Folder...");
		
		workspaceChooser = new JComboBox(choices);
		workspaceChooser.setBackground(Theme.INPUT_COLOR);
		// This is set before the listener is attached, so rebuilding does not re-fire it.
		workspaceChooser.setSelectedIndex(index);
	
		final AbstractDialogPage f = page;
		
		workspaceChooser.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{	Object o = workspaceChooser.getSelectedItem();
			
				Debug.log(o);
				f.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "APPLY");
								
				if(o.equals("Choose Folder..."))
				{
					File newDir = FileWatcherTask.chooseFolder(SW.get());				
					
					// A cancelled folder dialog leaves workspaceSelection at its previous value.
					if(newDir != null)
					{		
						String newDirPath = newDir.getAbsolutePath();
						
						//Default value is ""
						if(newDir.equals(userDir))
						{
							newDirPath = "";
						}
												
						workspaceSelection = newDirPath;
					}
				}
				else
				{
					// Any listed path, whether home, current or pending, becomes the new
					// selection.
					workspaceSelection = (String) o;
				}
				
				 //Test if directory is writable
                
                String writeTemp;
                // Adds a slash only when needed, so "/work" and "/work/" both give "/work/temp".
                if(!workspaceSelection.endsWith("/") && !workspaceSelection.trim().equals(""))
                {
                        writeTemp = workspaceSelection + "/temp";
                } else 
                {
                        writeTemp = workspaceSelection + "temp";
                }

                // mkdir returns false when the directory cannot be created, including when a temp
                // entry already exists, and either case counts as unwritable.
                boolean check = new File(writeTemp).mkdir();
                new File(writeTemp).delete(); //Delete temp directory

                if (check && workspaceSelection.length()!=0) 
                {

                } //directory writable 
                else 
                {
                        new MessageDialog("Warning","The selected workspace folder is unwritable","The Workspace Folder you are trying to set is unwritable. Select a different folder.");
                		// Falling back to home keeps the rebuilt combo on a listed folder at index
                		// 0.
                		workspaceSelection = System.getProperty("user.home");
                }
	            
				// Rebuilds the combo so the new or fallback selection is listed and selected.
				refreshWorkspaceChooser(f);
			}
		});
		
		workspaceHolder.add(workspaceChooser, BorderLayout.CENTER);
		
		GroupButton viewButton = new GroupButton(0);
		viewButton.setText("View Workspace");
		viewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Reveals the saved workspace from the Session, not the pending selection.
				FileUtil.revealInExplorer(Session.instance().getWorkspaceDir() + Locations.getFolderPrefix());
			}
		});
		
		workspaceHolder.add(viewButton, BorderLayout.EAST);
		
		workspaceHolder.revalidate();
		workspaceHolder.repaint();
	}
	
	public boolean getTabLayoutSelection()
	{
		// True means variable width, the first entry.
		return tabChooser.getSelectedIndex() == 0;
	}
	
	public boolean getBrowserSelection()
	{
		return browserChooser.getSelectedIndex() == 0;
	}
	
	public String getWorkspaceSelection()
	{
		return workspaceSelection;
	}
	
	public void clearWorkspaceSelection()
	{
		// The next refresh then starts again from the Session's workspace directory.
		workspaceSelection = null;
	}
}
