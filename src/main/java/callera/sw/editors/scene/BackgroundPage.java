/*
 * Provides the scene editor page where a scene's image backgrounds and foregrounds are picked,
 * ordered and previewed. The constructor copies the scene model's non-colour layers into reference
 * arrays, and each list model resolves them into loaded EditableBackground resources. Toolbar
 * actions arrive in actionPerformed, which edits the two list models and marks the document dirty.
 * Selection changes pass through refreshButtons to enable only the moves that are valid. The
 * preview paints both lists on every repaint, and save turns the lists back into reference copies
 * for the SceneModel.
 */
package callera.sw.editors.scene;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.lists.background.BackgroundItemRenderer;
import callera.sw.data.EditableBackground;
import callera.sw.editors.scene.dialogs.BackgroundChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GradientPanel;
import callera.sw.util.comp.GroupButton;

public final class BackgroundPage extends JPanel implements ActionListener, ListSelectionListener
{		
	/**
	 * Shared by all instances; actionPerformed matches incoming action commands against strings
	 * looked up here, so keys must match those of the copied actions.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private Game game;	
	/**
	 * Reference copies of the scene's foregrounds, filled by the constructor and replaced by save;
	 * slots left unused after filtering stay null.
	 */
	private Reference[] fgs;
	private Reference[] bgs;
	
	private JList bList;
	private JList fList;
	/**
	 * Live, ordered contents of the background list; the preview, getBackgrounds and the up/down
	 * logic all read from it.
	 */
	private BackgroundListModel bModel;
	private BackgroundListModel fModel;

	private SAction addBGAction;
	private SAction deleteBGAction;
	private SAction upBGAction;
	private SAction downBGAction;
	private SAction addFGAction;
	private SAction deleteFGAction;
	private SAction upFGAction;
	private SAction downFGAction;
	private SAction editBackgroundAction;
	private SAction editForegroundAction;
	private SAction createBackgroundAction;
	
	private JPanel preview;
	private CalleraDoc doc;
	
	/**
	 * The actions must be created before createContentPanel, because createLeftPanel puts them
	 * into the button bars and may disable them. The final refreshButtons calls must come after
	 * it, because they read bList and fList, which only exist once the panel is built.
	 */
	public BackgroundPage(Game game, SceneModel model, CalleraDoc doc)
	{
		this.doc = doc;
		this.game = game;		
				
		// Arrays are sized for every layer, but ColorBackground and null entries are skipped and i
		// only advances on a copy. With three backgrounds of which one is a colour, the array is
		// {ref, ref, null}; BackgroundListModel ignores the trailing null.
		bgs = new Reference[model.getBackgrounds().size()];
		fgs = new Reference[model.getForegrounds().size()];
		
		int i = 0;
		for(Background b : model.getBackgrounds())
		{
			if(b != null && !(b instanceof ColorBackground))
			{
				bgs[i] = b.getReferenceCopy();
				i++;
			}
		}
		
		i = 0;
		for(Background b : model.getForegrounds())
		{
			if(b != null && !(b instanceof ColorBackground))
			{
				fgs[i] = b.getReferenceCopy();
				i++;
			}
		}
		
		// getCopy gives this page its own action instances, so setListener and setEnabled here
		// affect only this page's buttons; dispose removes the same listeners.
		addBGAction = Actions.getAction("scene.background.new").getCopy();
        deleteBGAction = Actions.getAction("scene.background.delete").getCopy();
        upBGAction = Actions.getAction("scene.background.up").getCopy();
        downBGAction = Actions.getAction("scene.background.down").getCopy();

        createBackgroundAction = Actions.getAction("scene.background.create").getCopy();
        editBackgroundAction = Actions.getAction("scene.background.edit").getCopy();
		
		addBGAction.setListener(this);
		deleteBGAction.setListener(this);
		upBGAction.setListener(this);
		downBGAction.setListener(this);
		createBackgroundAction.setListener(this);
		editBackgroundAction.setListener(this);
		
		addFGAction = Actions.getAction("scene.foreground.new").getCopy();
        deleteFGAction = Actions.getAction("scene.foreground.delete").getCopy();
        upFGAction = Actions.getAction("scene.foreground.up").getCopy();
        downFGAction = Actions.getAction("scene.foreground.down").getCopy();

        editForegroundAction = Actions.getAction("scene.foreground.edit").getCopy();

		addFGAction.setListener(this);
		deleteFGAction.setListener(this);
		upFGAction.setListener(this);
		downFGAction.setListener(this);
		editForegroundAction.setListener(this);		
		
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);
		
		add(createBottomBar(), BorderLayout.SOUTH);
		
		refreshButtons(true);
		refreshButtons(false);
	}
	
    public JComponent createBottomBar()
    {
    	PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);
        bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
        bottomBar.setPreferredSize(new Dimension(1, 35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));    
        // Lets the gradient bar drag the application window, in the manner of a title bar.
        new WindowDragger(SW.get(), bottomBar);
        
        // The single button runs createBackgroundAction, which actionPerformed hands to the
        // application's createNew with the game center's background page.
        GroupButton addButton = new GroupButton(4);
        addButton.setAction(createBackgroundAction);
        addButton.setIcon(MacIcons.PLUS);
        addButton.setTargetHeight(23);
        addButton.setIconTextGap(8);
        addButton.setMargin(new Insets(3, 8, 3, 8));
        
    	bottomBar.add(Box.createHorizontalStrut(10));    	
    	bottomBar.add(addButton);
        bottomBar.add(Box.createHorizontalGlue());
    	bottomBar.add(Box.createHorizontalStrut(20));
        
    	return bottomBar;
    }
    
    private JPanel createBGBar()
	{
		return ButtonBarFactory.createThinHorizontalBar(new SAction[] {addBGAction, deleteBGAction, upBGAction, downBGAction, editBackgroundAction}, this, true);
	}	
    
    private JPanel createFGBar()
	{
		return ButtonBarFactory.createThinHorizontalBar(new SAction[] { addFGAction, deleteFGAction, upFGAction, downFGAction, editForegroundAction }, this, true);
	}

	/**
	 * The branches are independent ifs, not else-ifs, so each command string is tested against
	 * every key. The preview is repainted after any action, even one that changed nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{		
		if(e.getActionCommand().equals(lang.get("scene.background.create")))
		{
			SW.get().getApp().createNew(SW.get().getApp().getGameCenter().getBackgroundPage());
		}
		
		if(e.getActionCommand().equals(lang.get("scene.background.edit")))
		{
			// Relies on a selection: edit is only enabled by enableButtons when bList has a
			// selected value.
			EditableBackground curr = (EditableBackground) bModel.getElementAt(bList.getSelectedIndex());			
			SW.get().getWorkspace().openResource(curr, false);
		}
		
		if(e.getActionCommand().equals(lang.get("scene.foreground.edit")))
		{
			EditableBackground curr = (EditableBackground) fModel.getElementAt(fList.getSelectedIndex());			
			SW.get().getWorkspace().openResource(curr, false);
		}		
		
		// Uses the same path as the public addBackground, so duplicate and null choices are
		// ignored there.
		if(e.getActionCommand().equals(lang.get("scene.background.new")))
		{
			addBackground();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.background.delete")))
		{
			// Removing the selected row leaves no selection, so refreshButtons then disables
			// delete, edit and the moves for this list.
			bModel.removeElementAt(bList.getSelectedIndex());
			
			if(bModel.getSize() > 0)
			{
			}
			
			refreshButtons(true);
			doc.markAsDirty();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.background.up")))
		{
			// Swaps the selected item with the one above it. The up action is disabled at index 0,
			// so index - 1 is in range. The selected index itself is not moved by the swap, so
			// refreshButtons re-evaluates the same index.
			EditableBackground above = (EditableBackground) bModel.getElementAt(bList.getSelectedIndex() - 1);
			EditableBackground curr = (EditableBackground) bModel.getElementAt(bList.getSelectedIndex());
			
			bModel.setElementAt(above, bList.getSelectedIndex());
			bModel.setElementAt(curr, bList.getSelectedIndex() - 1);
			refreshButtons(true);
			doc.markAsDirty();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.background.down")))
		{
			// Mirror of the up case. The down action is disabled on the last row, so index + 1 is
			// in range.
			EditableBackground below = (EditableBackground) bModel.getElementAt(bList.getSelectedIndex() + 1);
			EditableBackground curr = (EditableBackground) bModel.getElementAt(bList.getSelectedIndex());
			
			bModel.setElementAt(below, bList.getSelectedIndex());
			bModel.setElementAt(curr, bList.getSelectedIndex() + 1);
			refreshButtons(true);
			doc.markAsDirty();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.foreground.new")))
		{
			// The task manager is told before and after the chooser is constructed; only the
			// chooser's result is read afterwards.
			SW.get().getApp().getTaskManager().preShowDialog(false);
			BackgroundChooser bc = new BackgroundChooser(null);
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			EditableBackground b = bc.getChosenBackground();
			// A null result or a foreground already in the list changes nothing, so the document
			// is not marked dirty. The chooser is disposed in every case.
			if(b != null && !fModel.contains(b))
			{
				fModel.addElement(b);
				refreshButtons(false);
				doc.markAsDirty();
			}
			
			bc.dispose();			
		}
		
		if(e.getActionCommand().equals(lang.get("scene.foreground.delete")))
		{
			fModel.removeElementAt(fList.getSelectedIndex());
			
			if(fModel.getSize() > 0)
			{
			}
			
			refreshButtons(false);
			doc.markAsDirty();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.foreground.up")))
		{
			EditableBackground above = (EditableBackground) fModel.getElementAt(fList.getSelectedIndex() - 1);
			EditableBackground curr = (EditableBackground) fModel.getElementAt(fList.getSelectedIndex());
			
			fModel.setElementAt(above, fList.getSelectedIndex());
			fModel.setElementAt(curr, fList.getSelectedIndex() - 1);
			refreshButtons(false);
			doc.markAsDirty();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.foreground.down")))
		{
			EditableBackground below = (EditableBackground) fModel.getElementAt(fList.getSelectedIndex() + 1);
			EditableBackground curr = (EditableBackground) fModel.getElementAt(fList.getSelectedIndex());
			
			fModel.setElementAt(below, fList.getSelectedIndex());
			fModel.setElementAt(curr, fList.getSelectedIndex() + 1);
			refreshButtons(false);
			doc.markAsDirty();
		}
		
		preview.repaint();
	}
	
	/**
	 * Opens a BackgroundChooser and forwards whatever it returns, possibly null, to
	 * addBackground(EditableBackground). The chooser is disposed before the result is added.
	 */
	public void addBackground()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		BackgroundChooser bc = new BackgroundChooser(null);
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		EditableBackground b = bc.getChosenBackground();
		bc.dispose();
		addBackground(b);
	}
	
	/**
	 * Public entry for adding a background from outside the page. A null or already present
	 * background is ignored; otherwise it is appended at the end, the last in paint order, and the
	 * document is marked dirty. It does not repaint the preview itself.
	 */
	public void addBackground(EditableBackground b)
	{
		if(b != null && !bModel.contains(b))
		{
			bModel.addElement(b);
			refreshButtons(true);
			doc.markAsDirty();
		}
	}
	
	/**
	 * Routes selection events to the button refresh for whichever list fired them. Selecting in
	 * one list leaves the other list's buttons as they were.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		if(e.getSource().equals(bList))
		{
			refreshButtons(true);
		}
		
		else if(e.getSource().equals(fList))
		{
			refreshButtons(false);
		}
	}
	
	/**
	 * True means the background list and false the foreground list. A selected value enables the
	 * buttons and no selection disables all four.
	 */
	private void refreshButtons(boolean bg)
	{		
		if(bg)
		{
			if(bList.getSelectedValue() != null)
			{
				enableButtons(bg);
			}
			
			else
			{
				disableButtons(bg);
			}
		}
		
		else
		{
			if(fList.getSelectedValue() != null)
			{
				enableButtons(bg);
			}
			
			else
			{
				disableButtons(bg);
			}
		}
	}
	
	private void enableButtons(boolean bg)
	{
		if(bg)
		{
			deleteBGAction.setEnabled(true);
			editBackgroundAction.setEnabled(true);
			
			// Up is allowed except on the first row and down except on the last. With three items
			// and index 2 selected, up is on and down is off; with a single item both are off.
			upBGAction.setEnabled(bList.getSelectedIndex() != 0);
			downBGAction.setEnabled(bList.getSelectedIndex() != bModel.getSize() - 1);
		}
		
		else
		{
			deleteFGAction.setEnabled(true);
			editForegroundAction.setEnabled(true);
			
			upFGAction.setEnabled(fList.getSelectedIndex() != 0);
			downFGAction.setEnabled(fList.getSelectedIndex() != fModel.getSize() - 1);
		}
	}
	
	private void disableButtons(boolean bg)
	{
		if(bg)
		{
			editBackgroundAction.setEnabled(false);
			deleteBGAction.setEnabled(false);
			
			upBGAction.setEnabled(false);
			downBGAction.setEnabled(false);
		}
		
		else
		{
			editForegroundAction.setEnabled(false);
			deleteFGAction.setEnabled(false);
			
			upFGAction.setEnabled(false);
			downFGAction.setEnabled(false);
		}
	}	
	
	/**
	 * The top banner spans the width, the fixed-width list column sits to the west, and the
	 * preview fills the rest.
	 */
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BorderLayout());

		panel.add(createTop(), BorderLayout.NORTH);
		panel.add(createRightPanel(), BorderLayout.CENTER);
		panel.add(createLeftPanel(), BorderLayout.WEST);
		
		return panel;
	}
	
	private JPanel createTop()
	{
		PaintPanel panel = new PaintPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, true, false), 
			BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR), 
			BorderFactory.createEmptyBorder(5, 8, 5, 5))));
		
		panel.setVertical(true);
		panel.setStartColor(Theme.LIGHT_BG_COLOR);
		panel.setEndColor(Theme.BORDER_COLOR);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		// Wrapping the text in html tags makes the JLabel render it as HTML, so long explanations
		// can wrap.
		JLabel label = new JLabel("<html>" + lang.get("scene.background.explanation") + "</html>");
		label.setForeground(Theme.TEXT_COLOR);
		
		panel.add(new JLabel(Loader.loadIcon("res/menu/file/new/bg22.png")));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(label);
		
		return panel;
	}

	private JPanel createLeftPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, false, false), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Only the width of 200 matters here, because BorderLayout.WEST sizes the column by
		// preferred width and stretches its height.
		panel.setPreferredSize(new Dimension(200, 1));
		
		PaintPanel title = new GradientPanel(lang.get("scene.backgrounds"));
		title.setMaximumSize(new Dimension(200, 20));
		title.add(Box.createHorizontalStrut(5));
		title.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, false, false), BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR)));
		panel.add(title);
		
		// The model is assigned in the same expression, so bModel exists from this point on; the
		// preview and the action handlers depend on it.
		bList = new JList(bModel = new BackgroundListModel(bgs));
		bList.setBackground(Theme.EDITOR_BG_COLOR);
		bList.setForeground(Theme.TEXT_COLOR);
		bList.addListSelectionListener(this);
		bList.setCellRenderer(new BackgroundItemRenderer(120, 90, 120, 90));
		bList.setFixedCellWidth(120);
		// Cells are a fixed 120 by 146, leaving room under the 120 by 90 thumbnail that the
		// renderer is given.
		bList.setFixedCellHeight(146); 

		JScrollPane bScroll = UI.createScrollPane(bList);
		bScroll.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, false, false), BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR)));
		
		// The listener is already attached, so selecting row 0 fires valueChanged. An empty list
		// gets its buttons disabled directly instead, since no event fires.
		if(bModel.getSize() > 0)
		{
			bList.setSelectedIndex(0);
		}

		else
		{
			disableButtons(true);
		}
		
		panel.add(bScroll);
		
		JPanel bgbar = createBGBar();
		// The same fixed size object is reused for both button bars, pinning each to 200 by 20 in
		// the vertical BoxLayout.
		Dimension d = new Dimension(200, 20);
		bgbar.setMinimumSize(d);
		bgbar.setPreferredSize(d);
		bgbar.setMaximumSize(d);
		panel.add(bgbar);
		
		panel.add(Box.createVerticalStrut(10));
		
		PaintPanel title2 = new GradientPanel(lang.get("scene.foregrounds"));
		title2.setMaximumSize(new Dimension(200, 20));
		title2.add(Box.createHorizontalStrut(5));
		title2.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, false, false), BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR)));
		panel.add(title2);
		
		fList = new JList(fModel = new BackgroundListModel(fgs));
		fList.setBackground(Theme.EDITOR_BG_COLOR);
		fList.setForeground(Theme.TEXT_COLOR);
		fList.addListSelectionListener(this);
		fList.setCellRenderer(new BackgroundItemRenderer(120, 90, 120, 90));
		fList.setFixedCellWidth(120);
		fList.setFixedCellHeight(146);
		
		JScrollPane fScroll = UI.createScrollPane(fList);
		fScroll.setBorder(BorderFactory.createCompoundBorder(UI.createShadowBorder(false, false, false, false), BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR)));
		
		if(fModel.getSize() > 0)
		{
			fList.setSelectedIndex(0);
		}

		else
		{
			disableButtons(false);
		}
		
		panel.add(fScroll);
		
		JPanel fgbar = createFGBar();
		fgbar.setMinimumSize(d);
		fgbar.setPreferredSize(d);
		fgbar.setMaximumSize(d);
		panel.add(fgbar);
		
		return panel;
	}
	
	private JPanel createRightPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		
		// Kept in the preview field so actionPerformed and removeBackground can repaint it after
		// list changes.
		JPanel inner = preview = new PreviewPanel();
		inner.setBackground(Theme.BG_COLOR);
		
		JScrollPane scroller = UI.createScrollPaneWithBorder(inner);
		scroller.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		panel.add(scroller, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Sized to the game's screen, so the scroll pane shows the full screen area and scrolls when
	 * the editor is smaller.
	 */
	private class PreviewPanel extends JPanel
	{
		public PreviewPanel()
		{
			setPreferredSize(new Dimension(game.getScreenWidth(), game.getScreenHeight()));
			setMinimumSize(new Dimension(game.getScreenWidth(), game.getScreenHeight()));
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
						
			// Paints in list order from the origin, so later rows cover earlier ones, and every
			// foreground is painted over every background. Each image is scaled to its size
			// clamped to the screen. On a 640 by 480 screen, an 800 by 300 image is drawn squeezed
			// to 640 by 300.
			for(int i = 0; i < bModel.getSize(); i++)
			{
				EditableBackground b = (EditableBackground) bModel.get(i);
				int w = Math.min(game.getScreenWidth(), b.getWidth());
				int h = Math.min(game.getScreenHeight(), b.getHeight());
				
				g.drawImage(b.getAnimation().getCurrentImage(), 0, 0, w, h, null);
			}
			
			for(int i = 0; i < fModel.getSize(); i++)
			{
				EditableBackground b = (EditableBackground) fModel.get(i);
				int w = Math.min(game.getScreenWidth(), b.getWidth());
				int h = Math.min(game.getScreenHeight(), b.getHeight());
				
				g.drawImage(b.getAnimation().getCurrentImage(), 0, 0, w, h, null);
			}
		}
	}
	
	/**
	 * Resolves each non-null reference by ID through the game, loads the resource and adds it.
	 * References the game cannot resolve are dropped without notice, so the list may hold fewer
	 * items than the array.
	 */
	private class BackgroundListModel extends DefaultListModel
	{
		public BackgroundListModel(Reference[] list)
		{
			super();
			
			for(Reference r : list)
			{
				if(r != null)
				{
					// The cast assumes every resource reachable from a scene background reference
					// is an EditableBackground.
					EditableBackground b = (EditableBackground) game.getResource(r.getID());
					
					if(b != null)
					{
						b.load();
						addElement(b);
					}
				}
			}
		}
	}	
	
	/**
	 * Builds fresh reference copies in current list order, so rows moved up or down are saved in
	 * their new order. The result is empty, not null, when the list is empty.
	 */
	public Reference[] getBackgrounds()
	{
		Reference[] toReturn = new Reference[bModel.getSize()];

		for(int i = 0; i < bModel.getSize(); i++)
		{
			Resource r = (Resource) bModel.getElementAt(i);
			toReturn[i] = r.getReferenceCopy();
		}
		
		return toReturn;
	}
	
	public Reference[] getForegrounds()
	{
		Reference[] toReturn = new Reference[fModel.getSize()];

		for(int i = 0; i < fModel.getSize(); i++)
		{
			Resource r = (Resource) fModel.getElementAt(i);
			toReturn[i] = r.getReferenceCopy();
		}
		
		return toReturn;
	}
	
	/**
	 * Takes a deleted background out of both lists, so save does not write it back.
	 */
	public void removeBackground(EditableBackground b)
	{
		bModel.removeElement(b);
		fModel.removeElement(b);
		preview.repaint();
	}
	
	/**
	 * Colour backgrounds were filtered out when the page was built. The model's existing colour
	 * background is therefore passed back unchanged, alongside the edited image layers.
	 */
	public void save(SceneModel model)
	{
		bgs = getBackgrounds();
		fgs = getForegrounds();
		
		model.resetBackgrounds(bgs, fgs, model.getColorBackground());
	}
	
	/**
	 * Detaches this page from every copied action and clears its fields. After this call, any
	 * method that touches the models or the document would fail, so the page must not be used
	 * again.
	 */
	public void dispose()
	{
		removeAll();
		
		addBGAction.removeListener(this);
		deleteBGAction.removeListener(this);
		upBGAction.removeListener(this);
		downBGAction.removeListener(this);
		createBackgroundAction.removeListener(this);
		editBackgroundAction.removeListener(this);
		
		addFGAction.removeListener(this);
		deleteFGAction.removeListener(this);
		upFGAction.removeListener(this);
		downFGAction.removeListener(this);
		editForegroundAction.removeListener(this);
		
		fgs = null;
		bgs = null;
		doc = null;
		game = null;
		
		bModel = null;
		fModel = null;
	}
}
