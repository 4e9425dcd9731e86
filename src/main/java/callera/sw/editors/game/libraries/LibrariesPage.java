/*
 * Provides the libraries editor page: a gradient title bar with create and remove buttons, a
 * LibraryTree on the trailing side, and a central panel that shows one LibrarySheet at a time. The
 * tree fills the editors map with one sheet per library and calls back into switchEditor and the
 * selection hooks, while addAddon and delete keep the game's library map and the tree in step.
 */
package callera.sw.editors.game.libraries;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

@SuppressWarnings("serial")
public final class LibrariesPage extends JPanel implements CreateNewListener, DeleteListener
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private CapsuleButton createLibrary;
	private CapsuleButton removeLibrary;
	/**
	 * One LibrarySheet per library, filled and cleared by LibraryTree, and read by switchEditor,
	 * getCurrentEditor, refreshAll and save.
	 */
	private HashMap<Library, LibrarySheet> editors;	
	private LibraryTree list;
	private JPanel mainPanel;
	
	/**
	 * The order of steps matters: the tree's constructor runs refresh, which clears editors, calls
	 * switchEditor on mainPanel and toggles removeLibrary. So the map, mainPanel and the
	 * TitlePanel that creates removeLibrary must all exist before the LibraryTree is built.
	 */
	public LibrariesPage()
	{	
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		
		add(new TitlePanel(), BorderLayout.NORTH);	
		
		editors = new HashMap<Library, LibrarySheet>();
		list = new LibraryTree(this);
		
		JPanel snippetContent = new JPanel();
        snippetContent.setLayout(new BorderLayout());
        snippetContent.setBackground(Theme.LIGHT_BG_COLOR);
        snippetContent.add(list, BorderLayout.LINE_END);
        snippetContent.add(mainPanel, BorderLayout.CENTER);
		
		add(snippetContent, BorderLayout.CENTER);	
	}
	
	/**
	 * The dialog is bracketed by the task manager's pre- and post-show calls, and its result is
	 * read as soon as the constructor returns. A null result means the dialog was cancelled, and
	 * nothing is added.
	 */
	public void addAddon()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		Library lib = new LibraryDialog(SW.get()).getResult();
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		if(lib != null)
		{
			G.getGame().getLibraries().put(lib.getID(), lib);
			// internalAdd creates the library's sheet and selects it, so this must run before
			// switchEditor, which looks that sheet up in editors.
			list.internalAdd(lib);
			switchEditor(lib);
		}
	}
	
	/**
	 * The item is cast to Library. On yes, the tree entry is removed first, which shows the
	 * default panel, and then the game map entry is removed by ID and the workspace is notified.
	 */
	public void delete(Object item)
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[]{ ((Library) item).getName() }), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		if(UI.choseYes(result))
		{			
			list.removeItem((Library) item);
			
			//remove from set
			G.getGame().getLibraries().remove(((Library) item).getID());
			SW.get().getWorkspace().onDeleteResource();
		}
	}

	/**
	 * A vertical gradient bar, 35 pixels tall, holding the title and two buttons. Each button's
	 * end colour is its start colour darkened twice.
	 */
	class TitlePanel extends PaintPanel
	{
		public JLabel numberLabel;

		public TitlePanel()
		{
			this.setVertical(true);

			this.setStartColor(Theme.COMMAND_BAR_START);
			this.setEndColor(Theme.COMMAND_BAR_END);

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));

			JLabel title = new JLabel("Libraries");
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);

			this.add(Box.createHorizontalStrut(10));

			title.setAlignmentY(0.5f);
			this.add(title);

			this.add(Box.createHorizontalGlue());
			
			createLibrary = new CapsuleButton();
			Color GREEN_START = new Color(70, 120, 70);
			Color GREEN_END = GREEN_START.darker().darker();
			createLibrary.setTheme(GREEN_START, GREEN_END);
			
			SAction action = createAction("menu.gameedit", "library.menu.create");
			createLibrary.setAction(action);
			// The SAction supplies the button's label, and this listener starts the import dialog.
			createLibrary.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addAddon();
				}
			});
			
			createLibrary.setAlignmentY(0.5f);
			this.add(createLibrary);
			
			this.add(Box.createHorizontalStrut(10));
			
			removeLibrary = new CapsuleButton();
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			removeLibrary.setTheme(RED_START, RED_END);
			
			action = createAction("menu.gameedit", "library.menu.delete");
			removeLibrary.setAction(action);
			removeLibrary.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Passes the tree's selected library, which can be null. The button is enabled
					// only while the tree reports a selection.
					delete(list.getSelectedValue());
				}
			});
			
			removeLibrary.setAlignmentY(0.5f);
			this.add(removeLibrary);
			
			this.add(Box.createHorizontalStrut(10));
		}
	}
	
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}

	public HashMap<Library, LibrarySheet> getEditors()
	{
		return editors;
	}

	/**
	 * mainPanel is emptied first so that it only ever holds one child: the default import prompt
	 * when lib is null, otherwise that library's sheet.
	 */
	public void switchEditor(Library lib)
	{
		mainPanel.removeAll();
		
		if(lib == null)
		{
			setDefaultPanel();
		}
		else
		{
			mainPanel.add(editors.get(lib), BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}
	}

	/**
	 * Uses the tree's selected library as the map key, so it returns null when nothing is
	 * selected.
	 */
	public LibrarySheet getCurrentEditor()
	{
		return editors.get(list.getSelectedValue());
	}

	public void removeEditor(SnippetInstance s)
	{
		editors.remove(s);
	}

	public void refreshAll()
	{		
		for(LibrarySheet s : editors.values())
		{
			s.refresh();
		}
	}
	
	/**
	 * Writes each sheet's name field back into its library.
	 */
	public void save()
	{
		for(LibrarySheet s : editors.values())
		{
			s.commitChanges();
		}
	}
	
	public void refreshList()
	{
		if(list != null)
		{
			list.refresh();
		}
	}

	private void setDefaultPanel()
	{
		// Passes this page as the panel's listener. The panel is laid over an empty label in a
		// DefaultOverlayable so that it floats above a blank editor background.
		CreateNewPanel label = new CreateNewPanel(this, HTML.wrap("Click here to import a Library"));
		label.setPreferredSize(new Dimension(450, 80));
		label.setLabelFont(Fonts.getTitleBoldFont());
		DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
		overlay.addOverlayComponent(label);
		overlay.setBackground(Theme.EDITOR_BG_COLOR);
		overlay.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(overlay, BorderLayout.CENTER);
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Called by the tree's refreshButtonStates to enable or disable the remove button as the
	 * selection changes.
	 */
	public void somethingSelected()
	{
		removeLibrary.setEnabled(true);
	}

	public void nothingSelected()
	{
		removeLibrary.setEnabled(false);
	}
}
