/*
 * Puts a tileset page and a property page under one title bar and keeps the Edit and View menus in
 * step with the page shown. The pages are built in the constructor. The title bar is added later
 * on the event thread, and building it creates the tab buttons through createTabPanel and selects
 * the main page. Every page change goes through switchToPage, whether it comes from the tab
 * buttons, the View menu items, flipToMain, flipToProps or importState. exportState and
 * importState save and restore the open page as the text main or props.
 */
package callera.sw.editors.tileset;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.sw.SW;
import callera.sw.app.Menu;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.comp.TabGroupButton;

/**
 * Editor component for one tileset: a title bar with the tileset's name and two tab buttons, over
 * a view that shows either the tileset page or the property page.
 */
@SuppressWarnings("serial")
public class TilesetTab
	extends JPanel
	implements AbstractEditorComponent, ActionListener
{	
	/**
	 * Shared by all tabs and read once, when the class loads.
	 */
	private static LanguagePack lang = LanguagePack.get();
	private TilesetEditor editor;
	private CalleraDoc doc;
	
	private TabGroupButton main, properties;
	private TitlePanel titlePanel;
	private JPanel currView, currPage;
	private TilesetPage mainPage;
	private PropertyPage propertyPage;
	
	/**
	 * The tileset edited here; rename and closeAfterOpen read and change it directly.
	 */
	private EditableTileset model;
	
	public TilesetTab(CalleraDoc doc, EditableTileset tileset)
	{
		this.model = tileset;
		this.doc = doc;
		
		// currView holds whichever page is shown, and switchToPage swaps its only child.
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		currView.setOpaque(false);
		
		setLayout(new BorderLayout());

		// Both pages must exist before the title panel is built, because building it switches to
		// the main page.
		propertyPage = new PropertyPage(this, tileset);
		mainPage = new TilesetPage(this, tileset);

		// The title panel builds the tab buttons and calls flipToMain, so it is built later on the
		// event thread. Until then main, properties and titlePanel are null, and rename,
		// exportState and flipToProps would throw.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// currView is added before the title bar is built, so the page that flipToMain
				// places during that build already sits inside the tab.
				add(currView, BorderLayout.CENTER);
				add(titlePanel = new TitlePanel(tileset.getName()), BorderLayout.NORTH);				
			}
		});
	}
	
	public void init(AbstractEditor editor)
	{
		// The cast means only a TilesetEditor may be passed here.
		this.editor = (TilesetEditor) editor;
	}
	
	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
		
		ButtonGroup group = new ButtonGroup();
		
		panel.add(main = addButton(1, lang.get("tset.top.tileset"), panel, group));
		panel.add(properties = addButton(3, lang.get("tset.top.properties"), panel, group));
		
		// The glue and then a 10-pixel strut keep the buttons to the left with a gap at the right
		// edge.
		panel.add(Box.createHorizontalGlue());
		
		panel.add(Box.createHorizontalStrut(10));
		
		// A click goes straight to the page switch, since the ButtonGroup has already selected the
		// clicked button.
		main.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToMain();
			}
		});
		
		properties.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToProperty();
			}
		});
		
		// Selects the main page as the first view. mainPage is already set by the constructor when
		// this runs.
		flipToMain();
		
		return panel;
	}
	
	public void switchToMain()
	{
		switchToPage(mainPage);
	}
	
	public void switchToProperty()
	{
		switchToPage(propertyPage);
	}
	
	/**
	 * Every switch rebuilds the Edit and View menus. The edit menu is always filled from the main
	 * page, whichever page is shown. The page-switch items are appended to the view menu after
	 * populateViewMenu.
	 */
	public void switchToPage(JPanel page)
	{
		currPage = page;
		// The old page is removed first so currView never holds two pages; revalidate and then
		// repaint make the swap visible at once.
		currView.removeAll();
		currView.add(page, BorderLayout.CENTER);
		currView.revalidate();
		currView.repaint();
		
		SW.get().getApp().unmountEditMenu();
		mountMenu(SW.get().getApp().getEditMenu());
		
		SW.get().getApp().unmountViewMenu();
		SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
		mountViewMenu(SW.get().getApp().getViewMenu());
	}
	
	/**
	 * The ButtonGroup keeps at most one page button selected at a time.
	 */
	private TabGroupButton addButton(int style, String text, JPanel panel, ButtonGroup group)
	{
		TabGroupButton button = new TabGroupButton(style, text);
		panel.add(button);
		group.add(button);
		button.switchToBlueTheme();
		return button;
	}
	
	class TitlePanel extends PaintPanel
	{
		public JLabel nameLabel;
		
		public TitlePanel(String name)
		{
			super();
			// Paints a vertical gradient from the command bar start color to the end color.
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// BorderLayout stretches the width of 1 to the full width in the NORTH slot, and 35
			// sets the bar height.
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder
			(
				BorderFactory.createEmptyBorder(2, 0, 0, 0),
				BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)
			));

			nameLabel = HudWidgetFactory.createHudLabel(name);
			nameLabel.setForeground(Theme.TEXT_COLOR);
			nameLabel.setFont(Fonts.getTitleBoldFont());
			
			add(Box.createHorizontalStrut(6));
			add(nameLabel);
			add(Box.createHorizontalGlue());

			// Building the tab panel also runs flipToMain, so the first page switch happens inside
			// this constructor, before the title panel joins the tab.
			JPanel tabPanel = createTabPanel();
			add(tabPanel);
		}
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}

	public AbstractEditor getEditor()
	{
		return editor;
	}

	/**
	 * The tileset page edits the tileset in place; only the description waits for save.
	 */
	public void save(boolean saveToMemory)
	{
		propertyPage.save();
	}
	
	/**
	 * A new tileset starts by importing a sheet. True when that was cancelled, so the new
	 * tileset's tab is closed again. A received tileset already has its tiles and is not asked.
	 */
	public boolean closeAfterOpen()
	{
		// The import question is asked only when the tileset has no tiles; with tiles, && stops
		// before mustImportSheet.
		return model.getNumTiles() == 0 && mainPage.mustImportSheet();
	}
	
	public void mountMenu(JMenu editMenu)
	{
		mainPage.mountMenu(editMenu);
	}
	
	public void mountViewMenu(JMenu editMenu)
	{	
		// These labels double as the action commands matched in actionPerformed, so change both
		// together.
		createMenuItem("Show Main Page", KeyEvent.VK_1, editMenu);
		createMenuItem("Show Properties Page", KeyEvent.VK_2, editMenu);
	}
	
	private void createMenuItem(String text, int code, JMenu editMenu)
	{
		JMenuItem m = new JMenuItem(text);
		Menu.setAccelerator(m, code, false);
		// All the page items report to this tab's actionPerformed.
		m.addActionListener(this);
		editMenu.add(m);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// A JMenuItem's action command defaults to its label text, which is why the strings are
		// compared here.
		String command = e.getActionCommand();
		
		if(command.equals("Show Main Page"))
		{
			// The button is selected by hand because a menu item bypasses it; its ButtonGroup then
			// deselects the other button.
			main.setSelected(true);
			switchToMain();
		}
		
		else if(command.equals("Show Properties Page"))
		{
			properties.setSelected(true);
			flipToProps();
		}
	}
	
	/**
	 * titlePanel must already be built, or the last step throws.
	 */
	public void rename(String newName)
	{
		// The model takes the new name before the workspace tab is refreshed, and the document is
		// marked changed so the rename is saved.
		model.setName(newName);
		SW.get().getWorkspace().refreshCurrentTab();
		getDocument().markAsDirty();
		titlePanel.nameLabel.setText(newName);
	}

	public void flipToMain()
	{
		// Returns without effect if the main page has not been created yet.
		if(mainPage == null)
		{
			return;
		}
		
		main.setSelected(true);
		switchToMain();
	}

	@Override
	public void close()
	{	
	}	

	public void flipToProps()
	{
		// Selecting the button first keeps the tab buttons in step with the page when the switch
		// is made from code.
		properties.setSelected(true);
		switchToProperty();
	}

	@Override
	public String exportState()
	{
		// The state is "main" or "props", and importState reads it back.
		return main.isSelected() ? "main" : "props";
	}

	@Override
	public void importState(String state)
	{
		// Any state other than "main", including an unknown one, opens the properties page. A null
		// state throws.
		if(state.equals("main"))
		{
			flipToMain();
		}
		
		else
		{
			flipToProps();
		}
	}
}
