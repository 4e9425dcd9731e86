/*
 * Hosts the attribute editor: a title bar with create, delete and help buttons, an AttributeTree
 * on the right, and a centre panel showing the selected attribute's sheet or a placeholder. The
 * page owns the attribute-to-sheet map, which the tree clears and fills as it rebuilds and which
 * switchEditor reads. Creating goes through a modal dialog, then the game's attribute store, then
 * the tree. Deleting asks for confirmation, then removes the row, the game attribute and its
 * snippet designer getter and setter, and tells the workspace.
 */
package callera.sw.editors.game.attributes;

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

import callera.core.engine.snippet.GameAttribute;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

public final class AttributesPage extends JPanel implements CreateNewListener,DeleteListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private CapsuleButton createAttribute;
	private CapsuleButton removeAttribute;
	private CapsuleButton save;
	
	private SAction help;
	
	private HashMap<GameAttribute, AttributeSheet> editors;
	private AttributeTree list;
	
	/**
	 * Centre area holding exactly one child, replaced by switchEditor and setDefaultPanel.
	 */
	private JPanel mainPanel = new JPanel();
	
	/**
	 * Order matters: the title panel creates the delete button that the tree's first refresh
	 * enables or disables, and the editors map must exist before that refresh fills it.
	 */
	public AttributesPage()
	{
		mainPanel.setLayout(new BorderLayout());
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), BorderLayout.NORTH);
		
		editors = new HashMap<GameAttribute, AttributeSheet>();
		list = new AttributeTree(this);
		
		JPanel snippetContent = new JPanel();
		snippetContent.setLayout(new BorderLayout());
		snippetContent.setBackground(Theme.LIGHT_BG_COLOR);

		snippetContent.add(list, BorderLayout.LINE_END);
		snippetContent.add(mainPanel, BorderLayout.CENTER);		
		
		add(snippetContent, BorderLayout.CENTER);
	}
	
	/**
	 * The task manager calls bracket the modal dialog. A null result means the dialog was
	 * cancelled. The attribute goes into the game store before the tree registers its sheet, so
	 * the sheet can then be shown.
	 */
	public void addAddon()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);			
			
		AttributeDialog dialog = new AttributeDialog(SW.get());
		GameAttribute a = dialog.getResult();
			
		SW.get().getApp().getTaskManager().postShowDialog(false);
			
		if(a != null)
		{			
			G.getGame().getAttributes().addAttribute(a);
			list.internalAdd(a);
				
			switchEditor(a);
		}		
	}
	
	/**
	 * item is cast to GameAttribute. After a yes, the row is removed first, which swaps in the
	 * placeholder, then the game data and the designer dropdown entries go, and finally the
	 * workspace is told a resource was deleted.
	 */
	public void delete(Object item) 
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[] { ((GameAttribute) item ).getName() }), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{
			list.removeItem((GameAttribute)item);
			G.getGame().getAttributes().removeAttribute((GameAttribute) item);
			
			//remove from dropdowns
			SnippetDesigner.removeGameVarGetter((GameAttribute) item);
			SnippetDesigner.removeGameVarSetter((GameAttribute) item);
				
			SW.get().getWorkspace().onDeleteResource();
		}	
	}	
	
	/**
	 * Gradient title bar laid out left to right: title, glue, then the create, delete and help
	 * buttons, each followed by a 10-pixel gap.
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
	
			JLabel title = new JLabel(lang.get("library.attributes"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);	
	
			add(Box.createHorizontalStrut(10));
			
			title.setAlignmentY(0.5f);
			add(title);
			
			add(Box.createHorizontalGlue());
			
			createAttribute = new CapsuleButton();
			
			Color GREEN_START = new Color(70, 120, 70);
			// Darkening twice gives the end colour of the button gradient.
			Color GREEN_END = GREEN_START.darker().darker();
			
			createAttribute.setTheme(GREEN_START, GREEN_END);			
			
			SAction a = createAction("menu.gameedit", "library.menu.create");
			createAttribute.setAction(a);
			createAttribute.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addAddon();
				}
			});
			
			createAttribute.setAlignmentY(0.5f);
			add(createAttribute);
			
			add(Box.createHorizontalStrut(10));
			
			removeAttribute = new CapsuleButton();	
			
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			
			removeAttribute.setTheme(RED_START, RED_END);
	
			a = createAction("menu.gameedit", "library.menu.delete");
			removeAttribute.setAction(a);
			removeAttribute.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Passes the tree's selection; the button is enabled only while the tree
					// reports one.
					delete(list.getSelectedValue());
				}
			});
	
			removeAttribute.setAlignmentY(0.5f);
			add(removeAttribute);
				
			add(Box.createHorizontalStrut(10));
		
			save = new CapsuleButton();
		
			help = createAction("menu.gameedit", "att.about");
			save.setAction(help);
			
			save.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().showWebpage("http://www.docs.example/help/view/game-attributes/");
				}
			});
			
			save.setAlignmentY(0.5f);
			add(save);
								
			add(Box.createHorizontalStrut(10));
		}				
	}
	
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}
	
	/**
	 * Returns the live map, which AttributeTree clears and fills directly.
	 */
	public HashMap<GameAttribute, AttributeSheet> getEditors()
	{
		return editors;
	}
	
	// Creating/getting objects
	// --------------------------------------------------------------

	public void switchEditor(GameAttribute a)
	{
		// With null the placeholder is shown; otherwise a should have a sheet in editors, which
		// internalAdd registers.
		mainPanel.removeAll();
		
		if(a == null)
		{
			setDefaultPanel();		
		}
		
		else
		{
			mainPanel.add(editors.get(a), BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}
	}
	
	/**
	 * The sheet for the tree's selection, or null when nothing is selected.
	 */
	public AttributeSheet getCurrentEditor()
	{
		return editors.get(list.getSelectedValue());	
	}
	
	public void removeEditor(SnippetInstance s)
	{
		editors.remove(s);
	}
	
	public void refreshAll()
	{
		for(AttributeSheet s : editors.values())
		{
			s.refresh();
		}
	}
	
	/**
	 * Commits every sheet, not only the visible one.
	 */
	public void save()
	{
		for(AttributeSheet s : editors.values())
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
	
	public void refreshItem(int oldCat, GameAttribute item)
	{
		if(list != null)
		{
			list.refreshItem(oldCat, item);
		}		
	}
	
	// Interface hooks
	// --------------------------------------------------------------
	
	private void setDefaultPanel()
	{
		// The create-new panel calls back this page as its CreateNewListener, and it is layered as
		// an overlay on an empty label.
		CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("att.none")));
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
	 * Called by the tree whenever its selection state changes.
	 */
	public void somethingSelected()
	{
		removeAttribute.setEnabled(true);
	}
	
	public void nothingSelected()
	{
		removeAttribute.setEnabled(false);
	}	
}
