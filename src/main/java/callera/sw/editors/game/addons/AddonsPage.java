/*
 * Lists the current game's libraries of type "Flash" and lets the user import a SWC file as a new
 * library or remove the selected one. An import runs addAddon, then chooseSWC, then addLibrary,
 * which writes into the game's library map and rebuilds the list. A removal goes through delete,
 * which asks for confirmation first. Selection changes switch the remove button on or off, and
 * refreshList always ends by switching it off because clearing the model drops the selection.
 */
package callera.sw.editors.game.addons;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.filechooser.FilterUtils;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

/**
 * Title bar with the import and remove buttons above mainPanel, which lists the game's SWC
 * libraries. removeAddon is assigned inside TitlePanel, so it is null until the constructor's
 * TitlePanel has been built.
 */
@SuppressWarnings("serial")
public final class AddonsPage extends JPanel implements CreateNewListener, DeleteListener
{
	/**
	 * Shared language pack that supplies the localized title, prompt and button texts.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Extension without its dot; addLibrary strips SWC.length() + 1 characters to drop ".swc" from
	 * a file name.
	 */
	private static final String SWC = "swc";

    private CapsuleButton addAddon;
    private CapsuleButton removeAddon;
	
    private JPanel mainPanel;
    private JList list;
    
	public AddonsPage()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		// Building TitlePanel assigns addAddon and removeAddon. It must come before refreshList
		// below, which calls nothingSelected and so dereferences removeAddon.
		add(new TitlePanel(), BorderLayout.NORTH);
		JPanel snippetContent = new JPanel();
		snippetContent.setLayout(new BorderLayout());
		snippetContent.setBackground(Theme.LIGHT_BG_COLOR);
		snippetContent.add(mainPanel, BorderLayout.CENTER);
		add(snippetContent, BorderLayout.CENTER);
		
		list = new JList(new DefaultListModel());
		// Keeps the remove button enabled exactly while a library is selected.
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if(list.getSelectedValue() != null)
				{
					somethingSelected();
				}
				
				else
				{
					nothingSelected();
				}
			}
		});
		mainPanel.add(UI.createScrollPane(list), BorderLayout.CENTER);
		refreshList();
	}
	
	/**
	 * Lists the game's Flash (SWC) libraries.
	 */
	private void refreshList()
	{
		// The cast holds because the constructor created the list with a DefaultListModel.
		DefaultListModel model = (DefaultListModel) list.getModel();
		model.clear();
		
		// With no game loaded the list stays empty, and the remove button is still disabled.
		if(G.getGame() != null)
		{
			for(Library lib : G.getGame().getLibraries().values())
			{
				// Libraries of other types stay in the game's map but are not shown here.
				if("Flash".equals(lib.getType()))
				{
					model.addElement(lib);
				}
			}
		}
		
		nothingSelected();
	}
	
	/**
	 * The SWC becomes one of the game's Flash libraries, with the next free ID and its file name
	 * (without extension) as name.
	 */
	private void addLibrary(File file)
	{
		// The next ID is the highest ID of any library (of every type, not only Flash) plus one,
		// and 0 for an empty map. For example, IDs 0, 3 and 7 give 8.
		int nextID = -1;
		
		for(Library lib : G.getGame().getLibraries().values())
		{
			nextID = Math.max(lib.getID(), nextID);
		}
		
		nextID++;
		
		// Keeps all but the last four characters, so "menus.swc" (9 characters) becomes "menus".
		// This relies on the name ending in ".swc".
		String name = file.getName().substring(0, file.getName().length() - SWC.length() - 1);
		G.getGame().getLibraries().put(nextID, new Library(nextID, name, file, file.getName(), "Flash", ""));
		refreshList();
	}
	
	public void addAddon()
	{
	    // These two calls bracket the modal chooser; chooseSWC returns only after the dialog has
	    // closed.
	    SW.get().getApp().getTaskManager().preShowDialog(false);
	    chooseSWC();
	    SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	private void chooseSWC()
	{
		File file = null;

		// Native AWT dialog on macOS and Windows, Swing chooser on other systems; both lead to the
		// same addLibrary call.
		if(Util.isMacOSX() || Util.isWindows())
		{
			FileDialog fc = new FileDialog(SW.get(), "Choose a SWC Library...");
			fc.setFilenameFilter(new NativeSWCFilter());
			fc.setPreferredSize(new Dimension(800, 600));
			fc.show();
			
			// Not every native dialog applies a FilenameFilter, so the returned name is checked
			// again. A non-SWC choice is dropped without importing anything.
			if(fc.getFile() != null && new NativeSWCFilter().accept(new File(fc.getDirectory()), fc.getFile()))
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}
		}
		
		else
		{
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter(new SWCFilter());
			// Leaves the SWC filter as the only choice, so other files are hidden.
			fc.setAcceptAllFileFilterUsed(false);
			int returnVal = fc.showDialog(this, "Choose a SWC Library...");
			
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = fc.getSelectedFile();
			}
		}
		
		if(file != null)
		{
			addLibrary(file);
		}
	}
	
	/**
	 * Unlike SWCFilter, rejects directories, because a native dialog's filter only judges
	 * selectable entries.
	 */
	class NativeSWCFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name) 
		{
			File f = new File(dir, name);
			
			if(f.isDirectory())
	        {
	            return false;
	        }
	 
	        // Case-insensitive, so "UI.SWC" passes; a file with no extension is rejected.
	        String extension = FilterUtils.getExtension(f);
	        
	        if(extension != null)
	        {
			    if(extension.equalsIgnoreCase(SWC))
			    {
			        return true;
			    }

			    else
			    {
			        return false;
			    }
	        }
	 
	        return false;
		}
	}
	
	class SWCFilter extends FileFilter
	{
	    @Override
        public boolean accept(File f) 
	    {
	        // Directories pass so the user can still browse into folders.
	        if(f.isDirectory())
	        {
	            return true;
	        }
	 
	        String extension = FilterUtils.getExtension(f);
	        
	        if(extension != null)
	        {
			    if(extension.equalsIgnoreCase(SWC))
			    {
			        return true;
			    }

			    else
			    {
			        return false;
			    }
	        }
	 
	        return false;
	    }
	        
	    @Override
        public String getDescription() 
	    {
	        return "SWC Libraries";
	    }
	}

	@Override
	public void delete(Object item)
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[]{"this addon"}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
			
		if(UI.choseYes(result))
		{
			// Removes by ID key, matching how addLibrary stores each library under its own ID.
			G.getGame().getLibraries().remove(((Library) item).getID());
			refreshList();
		}
	}
	
	/**
	 * Builds the gradient command bar and assigns the outer page's two buttons.
	 */
	class TitlePanel extends PaintPanel
	{
		public JLabel numberLabel;
		
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel(lang.get("library.addons"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);
			
			add(Box.createHorizontalStrut(10));
			
			title.setAlignmentY(0.5f);
			add(title);
			
			add(Box.createHorizontalGlue());
			
			addAddon = new CapsuleButton();
			Color GREEN_START = new Color(70, 120, 70);
			Color GREEN_END = GREEN_START.darker().darker();
			addAddon.setTheme(GREEN_START, GREEN_END);
			
			SAction action = createAction("menu.gameedit", "library.menu.create");
			addAddon.setAction(action);
			// Set after setAction, so this fixed text replaces the label the action supplied.
			addAddon.setText("Import a SWC Library...");
			addAddon.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addAddon();
				}
			});
			addAddon.setAlignmentY(0.5f);
			add(addAddon);
			
			add(Box.createHorizontalStrut(10));
			
			removeAddon = new CapsuleButton();
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			removeAddon.setTheme(RED_START, RED_END);
			
			action = createAction("menu.gameedit", "library.menu.delete");
			removeAddon.setAction(action);
			removeAddon.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button is disabled without a selection, but the guard still keeps delete
					// from getting null.
					if(list.getSelectedValue() != null)
					{
						delete(list.getSelectedValue());
					}
				}
			});
			removeAddon.setAlignmentY(0.5f);
			add(removeAddon);
			
			add(Box.createHorizontalStrut(10));
		}
	}
	
	/**
	 * Wraps the localized text for key in an SAction of the given type.
	 */
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}

	/**
	 * Called by the list's selection listener.
	 */
	public void somethingSelected()
    {
	    removeAddon.setEnabled(true);
    }

	/**
	 * Called by the selection listener and at the end of every refreshList.
	 */
	public void nothingSelected()
    {
	    removeAddon.setEnabled(false);
    }
}
