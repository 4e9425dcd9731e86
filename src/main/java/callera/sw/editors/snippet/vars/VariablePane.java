/*
 * Shows a snippet's variables in a vertical split: a single-selection tree table of VariableRow
 * entries on top and an edit area below. The edit area holds either an EditVariablePane for the
 * selected variable or a centered message. Selection changes flow through RowListener into
 * switchTo(BaseVariable) and refreshActions, which enable the add, delete, edit, up and down
 * actions only when they can apply. Adding, removing and reordering change both the table model
 * and the snippet's variable map, and row changes end by renumbering each variable's order from
 * its row index. switchTo(BaseSnippet, VariablesModel) binds the snippet that the actions act on.
 */
package callera.sw.editors.snippet.vars;

import com.explodingpixels.macwidgets.MacFontUtils;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.TableSearchable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.undo.AbstractUndoableEdit;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ITunesTableHeaderRenderer;

public final class VariablePane extends JideSplitPane implements ActionListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Set by removeVar to the variable just deleted, or to null when the user declines; being
	 * static, it is shared by every pane and holds only the latest removal.
	 */
	public static BaseVariable lastRemovedVariable = null;
	
	/**
	 * Each is a copy of the global action, so enabling it or listening to it affects only this
	 * pane; close detaches the listeners again.
	 */
	private SAction newAction, deleteAction, editAction, upAction, downAction;
	private BaseSnippet currSnippet;
	private SnippetDesigner designer;
	/**
	 * Model behind the table; switchTo(BaseSnippet, VariablesModel) replaces it as a whole.
	 */
	protected VariablesModel currModel;
	private CalleraDoc doc;
	private JPanel editPane;
	/**
	 * Last EditVariablePane built by switchTo(BaseVariable); updateCurrPane refreshes it after a
	 * row cell is edited.
	 */
	private EditVariablePane currPane;

	private TreeTable table;
	/**
	 * Column 0 renderer, shared by every pane instance.
	 */
	private static final TableCellRenderer LAYER_ROW_RENDERER = new VariableRowCellRenderer();

	//Checkbox that draws an eye icon when selected
	private JCheckBox checkbox = new JCheckBox()
	{
		private Image icon = Loader.loadIcon("res/common/eye.png").getImage();
        // Fills the whole area with the background colour, so the standard check box is never
        // drawn, then paints the eye at offset 14,2 only while selected.
        public void paintComponent(Graphics g)
		{
            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getSize().width, this.getSize().height);
            if (this.isSelected())
			{
				g.drawImage(icon,14,2,null);
			}
        }
    };
	
	/*
	 * CONSTRUCTOR
	 */
	
	public VariablePane(CalleraDoc doc)
	{
		// Without a designer, adding and removing commit no undo edits.
		this(doc, null);
	}
	
	public VariablePane(CalleraDoc doc, SnippetDesigner designer)
	{
		this.doc = doc;
		this.designer = designer;
		
		newAction = Actions.getAction("sb.var.add").getCopy();
		deleteAction = Actions.getAction("sb.var.remove").getCopy();
		editAction = Actions.getAction("sb.var.default").getCopy();
		this.newAction.setListener(this);
		this.deleteAction.setListener(this);
		this.editAction.setListener(this);
		
		upAction = Actions.getAction("sb.var.up").getCopy();
		downAction = Actions.getAction("sb.var.down").getCopy();
		upAction.setListener(this);
		downAction.setListener(this);
		
		// init runs after the actions exist, because it ends by calling refreshActions on them.
		init();
	}
	
	/*
	 * BASIC METHODS
	 */
	
	public JPanel getParentDocumentPanel()
	{
		// Returns null when the document, its resource editor or the editor component is missing;
		// otherwise the component is assumed to be a JPanel.
		if(doc == null || doc.getResourceEditor() == null || doc.getResourceEditor().getEditorComponent() == null)
		{
			return null;
		}
		return (JPanel) doc.getResourceEditor().getEditorComponent();
	}
	
	public void updateCurrPane()
	{
		if(currPane != null)
		{
			currPane.refresh();
		}
	}
	
	public void updateTable()
	{
		// Fires an update for the selected row only, so just that row repaints.
		currModel.fireTableRowsUpdated(table.getSelectedRow(), table.getSelectedRow());
	}
	
	public void markAsDirty()
	{
		doc.markAsDirty();
	}
	
	public void selectFirst()
	{
		// Selects row 0 when rows exist; an empty table shows the "none" message instead.
		if(currModel != null && currModel.getRowCount() > 0)
		{
			table.setSelectedRow(table.getRowAt(0));
		}				
		else if(currModel.getRowCount() == 0)
		{
			this.switchTo(null);
		}
	}
	
	public void selectFirstIfNoneExist()
	{
		// Keeps an existing selection and picks row 0 only when nothing is selected and the model
		// has rows.
		if(table.getSelectedRow() == -1 && currModel.getRowCount() > 0)
		{
			table.setSelectedRow(table.getRowAt(0));
		}
	}
	
	/**
	 * One VariableRow per variable, in the order Util.sortVarList returns, each pointing back at
	 * the pane so cell edits can refresh it.
	 */
	public static VariablesModel createTableModel(final VariablePane pane, final BaseSnippet s)
	{
		final ArrayList<VariableRow> list = new ArrayList<VariableRow>();

		for(final BaseVariable v : Util.sortVarList(s.getVariables().values()))
		{
			final VariableRow row = new VariableRow(pane, s, v);
			list.add(row);
		}
		
		return new VariablesModel(list);
	}
	
	public void sort()
	{
		
	}
	
	public void switchTo(final BaseSnippet s, VariablesModel newModel)
	{
		// A null model becomes an empty one, so the table is never left without a model.
		if(newModel == null) newModel = new VariablesModel(new ArrayList<VariableRow>());
		
		currModel = newModel;
		currSnippet = s;
		// setModel can recreate the table's columns and lose their widths and renderer, so
		// registerRenderers reapplies them; sorting is off so row order stays the variables'
		// order.
		table.setModel(currModel);
		table.setSortable(false);
		registerRenderers();

		selectFirstIfNoneExist();
		// Still nothing selected means the model is empty, so the "none" message is shown.
		if(table.getSelectedRow() == -1)
		{
			switchTo((BaseVariable) null);
		}

		refreshActions();
	}
	
	private void registerRenderers()
	{
		// Assumes at least three columns (variable, type, hidden flag), matching
		// VariableRow.getValueAt.
		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(35);

		table.getColumnModel().getColumn(0).setCellRenderer(LAYER_ROW_RENDERER);
	}
		
	
	private void init()
	{
		// JIDE's converter, renderer and editor managers are initialised before the TreeTable is
		// created.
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
		
		// Selection drives both the edit area and the action states through RowListener.
		table.getSelectionModel().addListSelectionListener(new RowListener());
		table.setBorder(BorderFactory.createEmptyBorder());
		table.getTableHeader().setVisible(true);
		table.addMouseListener(this);
	
		// The first column is an object and not a string.
        final TableSearchable searchable = new TableSearchable(table) {
            protected String convertElementToString(Object value) {
                if (value instanceof VariableRow) {
                    VariableRow row = (VariableRow) value;
                    return row.getVariable().getName();
                }
                return super.convertElementToString(value);
            }
        };
		
		searchable.setMainIndex(0);
	
		JScrollPane scrollPane = UI.createScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Theme.LIGHT_BG_COLOR);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
	
		// Clears the split pane before the table and the edit area are added, in that order, as
		// the top and bottom panes.
		removeAll();
		
		editPane = new JPanel();
		editPane.setLayout(new BorderLayout());
		editPane.setBackground(Theme.LIGHT_BG_COLOR2);
		
		setBackground(Theme.LIGHT_BG_COLOR);
		
		setOrientation(VERTICAL_SPLIT); 
	
		setDividerSize(3);
	
		addPane(scrollPane);
		addPane(editPane);
	
		// With no snippet bound yet, new, edit and delete start disabled.
		refreshActions();
	}

	public void close()
	{
		// Drops the document, designer and editor references and detaches this pane from its
		// action copies.
		designer = null;
		doc = null;
		currPane = null;
		
		newAction.removeListener(this);
		deleteAction.removeListener(this);
		editAction.removeListener(this);
		upAction.removeListener(this);
		downAction.removeListener(this);
	}
	
	public void switchTo(BaseVariable v)
	{
		// A normal variable gets a fresh EditVariablePane; a protected one gets the "forbidden"
		// message; null gets the "none" message. isForbiddenSelected checks the table selection,
		// not v, and disables delete and edit as a side effect.
		if(v != null && !isForbiddenSelected())
		{	
			editPane.removeAll();
			editPane.add(currPane = new EditVariablePane(this, v, currSnippet), BorderLayout.CENTER);
			
			editPane.revalidate();
			editPane.repaint();
		}
		
		else if(v != null && isForbiddenSelected())
		{	
			showLabel(lang.get("sb.var.forbidden"));
		}
		
		else if(v == null)
		{
			showLabel(lang.get("sb.var.none"));
		}
	}
	
	private void showLabel(String s)
	{
		JLabel l = new JLabel(HTML.wrap(s));	
		l.setForeground(Theme.TEXT_COLOR);
		// A width of 1 keeps the label from widening the split pane; the height of 250 reserves
		// space for the message.
		l.setPreferredSize(new Dimension(1, 250));
		l.setHorizontalAlignment(SwingConstants.CENTER);
		l.setHorizontalTextPosition(SwingConstants.CENTER);
		l.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
		editPane.removeAll();
		editPane.add(l, BorderLayout.CENTER);
		
		editPane.revalidate();
		editPane.repaint();
	}
	
	public SAction getDeleteAction()
	{
		return deleteAction;
	}
	
	public SAction getRenameAction()
	{
		return editAction;
	}
	
	public SAction getUpAction()
	{
		return upAction;
	}
	
	public SAction getDownAction()
	{
		return downAction;
	}
	
	public void refreshActions()
	{
		// The new action is enabled only while a snippet is bound.
		if(currSnippet == null)
		{
			newAction.setEnabled(false);
			editAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}
		else
		{
			newAction.setEnabled(true);
		}
		
		// With no rows or no selection there is nothing to delete or move.
		if(getRowCount() < 1 || table.getSelectedRow() == -1)
		{
			deleteAction.setEnabled(false);
			editAction.setEnabled(table.getSelectedRow() != -1);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
		}
		
		else
		{
			deleteAction.setEnabled(true);
			editAction.setEnabled(true);
			// Example with three rows: selecting row 0 disables up and enables down; selecting row
			// 2 enables up and disables down.
			upAction.setEnabled(table.getSelectedRow() != 0);
			downAction.setEnabled(table.getSelectedRow() != table.getModel().getRowCount() - 1);
			
			//Disables delete/edit when the selected variable is protected
			isForbiddenSelected();			
		}							
	}
	
	private boolean isForbiddenSelected()
	{
		// Reads the variable at the selected row's column 0; only the variable named "actor" in an
		// actor snippet counts as protected.
		final int row = table.getSelectedRow();
		final String varName = ( (BaseVariable) table.getModel().getValueAt(row, 0)).getName();
		
		//The "actor" variable of actor snippets can't be removed or edited
		if(varName != null && currSnippet.isActor() && varName.equals("actor"))
		{
			deleteAction.setEnabled(false);
			editAction.setEnabled(false);
			
			return true;
		}
		
		return false;
	}
	
	//Dispatches the variable actions by their command
	public void actionPerformed(ActionEvent e) 
	{
		// Commands are compared with the current language pack's text for each key.
		if(e.getActionCommand().equals(lang.get("sb.var.add")))
		{
			addVar();
		}
		else if(e.getActionCommand().equals(lang.get("sb.var.remove")))
		{	
			removeVar();
		} 
		else if(e.getActionCommand().equals(lang.get("sb.var.up")))
		{
			upVar();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.var.down")))
		{	
			downVar();
		}
	}
	
	public void refreshOrder()
	{
		// Writes each row's index into its variable's order: rows A, B, C get 0, 1, 2, and after C
		// moves up they read A=0, C=1, B=2.
		int counter = 0;
		
		for(Object r : currModel.getRows())
		{
			VariableRow row = (VariableRow) r;
			row.getVariable().setOrder(counter);
			counter++;
		}
	}
	
	public void upLayerAction(int row)
	{
		// When no row exists at that index nothing moves, but the actions and orders are still
		// refreshed.
		Row r = table.getRowAt(row);
		
		if(r != null) 
		{
			currModel.moveUpRow(r);
			// The selection follows the moved row to its new index.
			table.setSelectedRow(table.getRowAt(row - 1));
		}
		
		refreshActions();
		refreshOrder();
	}
	
	public void downLayerAction(int row)
	{
		Row r = table.getRowAt(row);
		if(r != null) 
		{
			currModel.moveDownRow(r);
			table.setSelectedRow(table.getRowAt(row + 1));
		}
		
		refreshActions();
		refreshOrder();
	}
	
	public void upVar()
	{
		int currRow = table.getSelectedRow();	
		upLayerAction(currRow);
	}
	
	public void downVar()
	{
		
		int currRow = table.getSelectedRow();
		downLayerAction(currRow);
		
	}
	
	public void addVar()
	{
		addVar(null);
	}
	
	public void addVar(String type)
	{
		// The task manager is told before and after the modal add dialog.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		int result = AddVariableDialog.showAddDialog(SW.get(), currSnippet, type);
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		// Unless the result is 0 and a variable was created, the table and the undo manager are
		// left untouched.
		if(result != 0 || AddVariableDialog.getLastCreatedVariable() == null)
		{
			return;
		}
		
		if(designer != null)
		{
			// Commits a marker edit that can be neither undone nor redone.
			AddVariable edit = new AddVariable();
			designer.getUndoManager().commitEdit(edit);
		}
		
		// The new row is appended and selected, and refreshOrder then gives its variable the
		// highest order value.
		Row r = new VariableRow(this, currSnippet, AddVariableDialog.getLastCreatedVariable());	
		currModel.addRow(r);
		table.setSelectedRow(r);
		
		refreshOrder();
	}
	
	/**
	 * Adds a row for an already existing variable, with no dialog and no undo edit; the snippet's
	 * map is not touched here.
	 */
	public void addVarRow(BaseVariable v) {
		Row r = new VariableRow(this, currSnippet, v);	
		currModel.addRow(r);
		table.setSelectedRow(r);
		refreshOrder();
	}
	
	public BaseVariable getSelectedVar()
	{
		// Casts column 0 of the selected row, so a selection is required.
		return (BaseVariable) table.getModel().getValueAt(table.getSelectedRow(), 0);
	}
		
	public void removeVar()
	{
		int result = UI.showYesNoPrompt(
			lang.get("globals.confirmdelete", new String[] {getSelectedVar().getName()}), "", 
			lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{
			if(designer != null)
			{
				RemoveVariable edit = new RemoveVariable();
				designer.getUndoManager().commitEdit(edit);
			}
			
			int row = table.getSelectedRow();
			BaseVariable var = (BaseVariable) table.getModel().getValueAt(row, 0);
			
			lastRemovedVariable = var;		
			// Looks up the ID by name: if several variables share the name the last one wins, and
			// 0 stays when none matches.
			int toRemove = 0;
			
			for(BaseVariable v : currSnippet.getVariables().values())
			{
				if(v.getName().equals(var.getName()))
				{
					toRemove = v.getID();
				}
			}			
			
			// Getter and setter blocks for the variable are removed before the variable leaves the
			// snippet's map.
			SnippetDesigner.removeVarGetter((ISnippet) currSnippet, var);
			SnippetDesigner.removeVarSetter((ISnippet) currSnippet, var);
			
			currSnippet.getVariables().remove(Integer.valueOf(toRemove));
			
			currModel.removeRow(row);		
			// With the row gone, selectFirst selects row 0 or shows the "none" message when the
			// table is empty.
			selectFirst();
		}
		else {
			lastRemovedVariable = null;
		}
	}
	
	public static boolean doesSnippetContainVar(BaseSnippet snip, String varName)
	{
		// Exact, case-sensitive name match; varName must not be null.
		for(final BaseVariable v : snip.getVariables().values())
		{
			if(varName.equals(v.getName()))
			{
				return true;				
			}
		}
		
		return false;
	}
	
	public void applyChangesToSnippet(BaseSnippet currSnippet)
	{				
		// Only actor snippets propagate. Each variable missing from an actor type's instance of
		// this snippet gets a copy's value under its ID. The parameter hides the currSnippet
		// field.
		for(BaseVariable v : currSnippet.getVariables().values())
		{
			if(currSnippet.isActor())
			{
				for(final IActorType type : G.getGame().getAllActorTypes())
				{
					if(!containsVariable(type.getSnippets(), currSnippet, v))
					{
						addVariable(type.getSnippets(), currSnippet, v.copy());
					}
				}
			}
		}

		if(currSnippet.isActor()) {
			for(final IActorType type : G.getGame().getAllActorTypes())
			{
				SnippetInstance inst = getSnippet(type.getSnippets(), currSnippet);

				if(inst == null)
				{
					continue;
				}

				//Remove deleted variables from actors
				ArrayList<Integer> toRemove = new ArrayList<Integer>();
				for(int i : inst.getValues().keySet())
				{
					if(!currSnippet.getVariables().containsKey(i))
					{
						toRemove.add(i);				
					}
				}

				for(int i : toRemove)
				{
					inst.getValues().remove(Integer.valueOf(i));
				}
			}
		}
	}

	private SnippetInstance getSnippet(Map<Integer, SnippetInstance> snippets, BaseSnippet s)
	{
		// Returns the first instance whose snippet ID matches, or null when the actor type has
		// none.
		for(SnippetInstance inst : snippets.values())
		{
			if(inst.getSnippet().getID() == s.getID()) 
			{
				return inst;
			}
		}

		return null;

	}

	private boolean containsVariable(Map<Integer, SnippetInstance> snippets, BaseSnippet s, BaseVariable v)
	{
		for(SnippetInstance inst : snippets.values())
		{
			// True when any instance of this snippet already holds a value under the variable's
			// ID.
			if(inst.getSnippet().getID() == s.getID() && inst.getValues().containsKey(v.getID())) 
			{
				return true;
			}
		}

		return false;
	}

	private void addVariable(Map<Integer, SnippetInstance> snippets, BaseSnippet s, BaseVariable v)
	{
		// Writes into every matching instance, replacing any value already stored under that ID.
		for(SnippetInstance inst : snippets.values())
		{
			if(inst.getSnippet().getID() == s.getID()) 
			{
				inst.getValues().put(v.getID(), v.getValue());
			}
		}
	}	
	
	public int getRowCount()
	{
		return table.getRowCount();
	}
	
	public void selectVariableByID(int varID)
	{
		// The first row whose variable ID matches is selected; with no match the selection stays
		// as it was.
		for(int i = 0; i < table.getRowCount(); i++)
		{
			VariableRow row = (VariableRow) table.getRowAt(i);
			
			if(row.getVariable().getID() == varID)
			{
				table.setSelectedRow(row);
				return;
			}
		}
	}
	
	public void selectVariable(String varName)
	{
		// Same search, by case-sensitive name.
		for(int i = 0; i < table.getRowCount(); i++)
		{
			VariableRow row = (VariableRow) table.getRowAt(i);
			
			if(row.getVariable().getName().equals(varName))
			{
				table.setSelectedRow(row);
				return;
			}
		}
	}
	
	private class RowListener implements ListSelectionListener
	{
		public RowListener()
		{
			
		}
	
		public void valueChanged(ListSelectionEvent e)
		{
			// Ignores events sent while the selection is still changing, so the edit area is
			// rebuilt once per change.
			if(e.getValueIsAdjusting())
			{
				return;
			}
			
			VariableRow row = (VariableRow) table.getRowAt(table.getSelectedRow());
			
			if(row != null)
			{
				switchTo(row.getVariable());
			}
			
			refreshActions();
		}
	}
	
	public class RemoveVariable extends AbstractUndoableEdit
	{
		/**
		 * Marker edits refuse both undo and redo, so they only record that a change happened.
		 */
		public boolean canUndo()
		{
			return false;
		}
		
		public boolean canRedo()
		{
			return false;
		}
	}    
	
	public class AddVariable extends AbstractUndoableEdit
	{
		public boolean canUndo()
		{
			return false;
		}
		
		public boolean canRedo()
		{
			return false;
		}
	}
	
	/**
	 * The table's mouse events reach these handlers, which take no action.
	 */
	public void mousePressed(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
		
	}
	
	public void mouseExited(MouseEvent e) {
		
	}
	
	public void mouseClicked(MouseEvent e) {
		
	}
}
