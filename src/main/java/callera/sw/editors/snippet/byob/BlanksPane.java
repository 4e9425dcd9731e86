/*
 * Swing panel that lists the blanks of a custom block's spec in a single-selection tree table,
 * with one row per entry in the spec's fields array, and lets the user add or remove blanks. The
 * constructor builds the table in init and then loads rows through switchTo, so the table exists
 * before any model is set. Adding and removing change the block's spec first and the table model
 * second, keeping row numbers aligned with spec indices. A selection listener re-evaluates which
 * actions are enabled after each settled selection change, and createNew decides whether the
 * button bar and the right-click menu are offered.
 */
package callera.sw.editors.snippet.byob;

import com.explodingpixels.macwidgets.MacFontUtils;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PaintPanel;
import com.jidesoft.swing.TableSearchable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.ITunesTableHeaderRenderer;

public final class BlanksPane extends JPanel implements ActionListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();
	   
	/**
	 * Obtained with getCopy and given this pane as listener; their enabled state is set by
	 * refreshActions.
	 */
	private SAction newAction;
	private SAction deleteAction;
	
	private CustomBlock block;
	protected BlanksModel currModel;
	
	/**
	 * When true the panel docks the add/remove bar on the east side, drops the scroll pane's right
	 * border and allows the context menu.
	 */
	private boolean createNew;
		
	private TreeTable table;
	
    /**
     * Shared by every pane and installed on column 0 each time a model is set, because setting a
     * model recreates the table's columns by default.
     */
    private final static TableCellRenderer LAYER_ROW_RENDERER = new BlanksRowCellRenderer();
	
	public BlanksPane(CustomBlock block, boolean createNew)
	{
		this.block = block;
		this.createNew = createNew;
		
		newAction = Actions.getAction("byob.blank.add").getCopy();
		deleteAction = Actions.getAction("byob.blank.remove").getCopy();
		
		newAction.setListener(this);
		deleteAction.setListener(this);
		
		// init must run before switchTo, which writes to the table; passing a null model makes
		// switchTo build rows from the block itself.
		init();
		switchTo(block, null);
	}
	public void updateTable()
	{
		// Notifies listeners that only the selected row changed, so an edit made elsewhere is
		// repainted.
		currModel.fireTableRowsUpdated(table.getSelectedRow(), table.getSelectedRow());
	}
	
	public void selectFirst()
	{
		if(currModel != null && currModel.getRowCount() > 0)
		{
			table.setSelectedRow(table.getRowAt(0));
		}
	}
	
	public void selectFirstIfNoneExist()
	{
		if(table.getSelectedRow() == -1 && currModel.getRowCount() > 0)
		{
			table.setSelectedRow(table.getRowAt(0));
		}
	}
	
	public void sort()
	{
	
	}
	
	/**
	 * With a null model, builds one BlanksRow per spec field, numbered from zero so each row
	 * indexes fieldNames and fields; a block with three fields gives rows 0, 1 and 2.
	 */
	public void switchTo(CustomBlock cb, BlanksModel newModel)
	{
		if(newModel == null)
		{
			ArrayList<BlanksRow> list = new ArrayList<BlanksRow>();
			int i = 0;
			for(Definition.Type t : cb.getSpec().fields)
			{
				list.add(new BlanksRow(i, this, cb));
				i++;
			}
			
			newModel = new BlanksModel(list);
		}
		
		currModel = newModel;
		block = cb;
		
		table.setModel(currModel);
		// Sorting stays off after the model is set, since removeBlank uses the selected view row
		// as the spec index and view order must match spec order.
		table.setSortable(false);
		
		registerRenderers();
		selectFirstIfNoneExist();
		
		refreshActions();
	}

	private void registerRenderers()
	{
		// Column 0 holds the name, column 1 the type and column 2 the placeholder, which gets the
		// extra width.
		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(200);
		table.getColumnModel().getColumn(0).setCellRenderer(LAYER_ROW_RENDERER);
	}
	
	private void init()
	{
		// Jide's default converters, renderers and editors are registered before the TreeTable is
		// created so its cells can look them up.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
		
		table = new TreeTable();
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setDefaultRenderer(new ITunesTableHeaderRenderer(table));
		table.setBackground(Theme.LIGHT_BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		table.setFont(MacFontUtils.ITUNES_FONT);
		table.setSortable(true);
		table.setExpandAllAllowed(false);
		table.setRowHeight(18);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowTreeLines(false);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setSelectRowWhenToggling(false);
		table.getSelectionModel().addListSelectionListener(new RowListener());
		table.setBorder(BorderFactory.createEmptyBorder());
		
		table.getTableHeader().setVisible(true);
		table.addMouseListener(this);

		// Type-to-search matches BlanksRow items by their block's name and other items by the
		// default conversion; index 0 makes column 0 the searched column.
		TableSearchable searchable = new TableSearchable(table)
		{
		@Override
		protected String convertElementToString(Object item)
			{
				if (item instanceof BlanksRow)
				{
					return ((BlanksRow) item).getBlock().getName();
				}
				else
				{
					return super.convertElementToString(item);
				}
			}
		};

		searchable.setMainIndex(0);
	
		JScrollPane scrollPane = UI.createScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Theme.EDITOR_BG_COLOR);
		// The right border is dropped when the button bar is docked on the east side.
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, createNew ? 0 : 1, Theme.BG_COLOR));
		
		removeAll();
		
		JPanel bar = createBar();
		
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		
		if(createNew)
		{
			add(bar, BorderLayout.EAST);
		}
		
		setMinimumSize(new Dimension(1, 70));
		refreshActions();
	}
	
	private JPanel createBar()
	{
		PaintPanel buttonPanel = new PaintPanel();

		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(5, 4, 5, 4)));
		buttonPanel.setVertical(false);
		buttonPanel.setStartColor(Theme.BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.BUTTON_BAR_END);
		
		// Buttons stack vertically, each fixed at 23 by 23 pixels with its text cleared, and a
		// 5-pixel strut follows each one.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
				
		Dimension d = new Dimension(23, 23);
				
		for(SAction action : new SAction[] {newAction, deleteAction})
		{
			GroupButton act = new GroupButton(0);
			act.setAction(action);
			act.setText("");
			act.setTargetHeight(23);
			act.setMargin(new Insets(0, 0, 0, 0));
			act.setMinimumSize(d);
			act.setPreferredSize(d);
			act.setMaximumSize(d);
			
			buttonPanel.add(act);
			buttonPanel.add(Box.createVerticalStrut(5));
		}
				
		buttonPanel.add(Box.createHorizontalGlue());
		return buttonPanel;
	}
	
	public SAction getDeleteAction()
	{
		return deleteAction;
	}

	public void refreshActions()
	{
		// Add is enabled whenever a block is set. Delete needs at least one row and a selected
		// row, and it is refused for row 0 when the block's parent snippet is an actor.
		if(block == null)
		{
			newAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}
		
		else
		{
			newAction.setEnabled(true);
		}
		
		if(getRowCount() < 1 || table.getSelectedRow() == -1)
		{
			deleteAction.setEnabled(false);
		}
		
		else
		{
			deleteAction.setEnabled(true);
		}
		
		if(table.getSelectedRow() == 0 && block.hasParentSnippet() && block.getParentSnippet().isActor())
		{
			deleteAction.setEnabled(false);		
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched against the localized text for the action keys; any other command
		// is ignored.
		if(e.getActionCommand().equals(lang.get("byob.blank.add")))
		{
			addBlank();
		}
		
		else if(e.getActionCommand().equals(lang.get("byob.blank.remove")))
		{
			removeBlank();			
		}		
	}
	
	public void addBlank()
	{
		addBlank(null);
	}

	public void addBlank(String type)
	{
		// A result of 0 means the dialog was confirmed. The new blank is appended to the spec, so
		// its row index is the new fieldNames length minus one: adding to two existing blanks
		// gives index 2.
		int result = AddBlankDialog.showAddDialog(SW.get(), block, block.getSpec().fieldNames.length);
		if(result == 0)
		{
			block.getSpec().addBlank(AddBlankDialog.getLastCreatedBlank());
			Row r = new BlanksRow(block.getSpec().fieldNames.length - 1, this, block);
			currModel.addRow(r);
			table.setSelectedRow(r);
		}
	}

	public String getSelectedBlank()
	{
		// Column 0 of the selected row is the blank's name, which is shown in the delete prompt.
		return (String) table.getModel().getValueAt(table.getSelectedRow(), 0);
	}
	
	public void removeBlank()
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[] {getSelectedBlank()}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{ 
			// The selected view row is used directly as the spec index, which holds because
			// sorting is off.
			int row = table.getSelectedRow();
			block.getSpec().removeBlank(row);
			
			//Update blank's index so we can continue to reference the proper blank
			int counter = 0;
			// Rows after the removed one shift down by one: removing row 1 from rows 0, 1, 2, 3
			// renumbers them 0, 1, 1, 2, and the row at 1 is then dropped from the model.
			for(int i = 0; i < table.getRowCount(); i++)
			{
				BlanksRow r = (BlanksRow) table.getRowAt(i);
				r.setRowNum(counter);
				if(i != row)
				{
					counter++;
				}
			}
	
			currModel.removeRow(row);
			selectFirst();
		}
	}
	
	public int getRowCount()
	{
		return table.getRowCount();
	}

	private class RowListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips the intermediate events sent while a selection is still changing.
			if (e.getValueIsAdjusting())
			{
				return;
			}

			refreshActions();
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
		JTable tempTable = this.table;

		int selectedRow = tempTable.getSelectedRow();
		if (selectedRow == -1)
		{
			return;
		}
		
		// The menu appears only when a row is selected, createNew is true, and the press is the
		// right button or a popup trigger; a new menu is built on each press.
		if (!createNew || (e.getButton() != MouseEvent.BUTTON3 && !e.isPopupTrigger()))
		{
			return;
		}

		int locationX = e.getX();
		int locationY = e.getY();
		JPopupMenu popupMenu = new JidePopupMenu();
		
		JMenuItem add = UI.createMenuItem(newAction);
		JMenuItem delete = UI.createMenuItem(deleteAction);

		popupMenu.add(add);
		popupMenu.add(delete);
		
		table.add(popupMenu);
		popupMenu.show(tempTable, locationX, locationY);
	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mouseClicked(MouseEvent e)
	{

	}
}
