/*
 * Edits a list value as a two-column table of type and value. The items list is the single source
 * of truth, shared by the table model and by the add, remove and move buttons. Every change goes
 * through changed(), which refreshes the whole table and marks the document dirty. getModel
 * commits any cell still being edited and then returns the live list, not a copy.
 */
package callera.sw.editors.behavior;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;

import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.app.doc.CalleraDoc;

/**
 * Edits the items of a list value: each has a type (number, text or boolean) and a value.
 * getModel gives the items as ActorTypeReader.ListElement.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class ListEditor extends JPanel
{
	// These are the only types the type column's combo box offers.
	private static final String[] TYPES = { "number", "text", "boolean" };
	
	private ArrayList<ActorTypeReader.ListElement> items = new ArrayList<ActorTypeReader.ListElement>();
	private CalleraDoc doc;
	private JTable table;
	private ItemModel model;
	
	/**
	 * list may be null (an empty list); items that are not ListElements become text items.
	 */
	public ListEditor(ArrayList list, CalleraDoc doc)
	{
		this.doc = doc;
		
		if(list != null)
		{
			for(Object o : list)
			{
				// Entries that are not ListElements become text items holding their string form; a
				// null entry becomes the text "null".
				items.add(o instanceof ActorTypeReader.ListElement ? (ActorTypeReader.ListElement) o : new ActorTypeReader.ListElement("text", "" + o));
			}
		}
		
		
		setOpaque(false);
		setLayout(new BorderLayout());
		
		model = new ItemModel();
		table = new JTable(model);
		// Type cells are edited with a combo box, so a row's type is always one of TYPES.
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(TYPES)));
		
		JScrollPane scroller = new JScrollPane(table);
		scroller.setPreferredSize(new Dimension(220, 110));
		add(scroller, BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		
		buttons.add(new JButton(new AbstractAction("+")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				// A new row goes just after the selection, or at the end when nothing is selected.
				// With three rows and row 1 selected, at = 2.
				int at = row == -1 ? items.size() : row + 1;
				items.add(at, new ActorTypeReader.ListElement("number", "0"));
				changed();
				// The selection is set after changed(), because a full data change resets the
				// table's selection.
				table.getSelectionModel().setSelectionInterval(at, at);
			}
		}));
		
		buttons.add(new JButton(new AbstractAction("-")
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				
				if(row != -1)
				{
					// Editing is cancelled first, so the editor cannot write its value into a row
					// that has shifted or been removed.
					if(table.isEditing())
					{
						table.getCellEditor().cancelCellEditing();
					}
					
					items.remove(row);
					changed();
				}
			}
		}));
		
		buttons.add(new JButton(new AbstractAction("\u25b2")
		{
			public void actionPerformed(ActionEvent e)
			{
				move(-1);
			}
		}));
		
		buttons.add(new JButton(new AbstractAction("\u25bc")
		{
			public void actionPerformed(ActionEvent e)
			{
				move(1);
			}
		}));
		
		add(buttons, BorderLayout.SOUTH);
	}
	
	private void move(int d)
	{
		if(table.isEditing())
		{
			// Pending edits are committed first, so the typed value lands in the row it was typed
			// for before that row moves.
			table.getCellEditor().stopCellEditing();
		}
		
		int row = table.getSelectedRow();
		int to = row + d;
		
		// Moving past either end does nothing. For example, row 0 with d = -1 gives to = -1.
		if(row == -1 || to < 0 || to >= items.size())
		{
			return;
		}
		
		// Remove, then insert at the neighbour's index, swaps two adjacent rows. With [a,b,c], row
		// 1 and d = 1: removing gives [a,c], inserting at 2 gives [a,c,b].
		items.add(to, items.remove(row));
		changed();
		table.getSelectionModel().setSelectionInterval(to, to);
	}
	
	private void changed()
	{
		model.fireTableDataChanged();
		
		if(doc != null)
		{
			doc.markAsDirty();
		}
	}
	
	public ArrayList getModel()
	{
		// Commits a half-typed value so the caller sees it.
		if(table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
		
		return items;
	}
	
	private class ItemModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return items.size();
		}
		
		public int getColumnCount()
		{
			return 2;
		}
		
		public String getColumnName(int column)
		{
			return column == 0 ? "Type" : "Value";
		}
		
		public Object getValueAt(int row, int column)
		{
			ActorTypeReader.ListElement e = items.get(row);
			return column == 0 ? e.type : e.value;
		}
		
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}
		
		public void setValueAt(Object value, int row, int column)
		{
			ActorTypeReader.ListElement e = items.get(row);
			
			if(column == 0)
			{
				e.type = "" + value;
			}
			
			else
			{
				// Values are always stored as strings, whatever the row's type.
				e.value = "" + value;
			}
			
			// Every cell commit marks the document dirty, even when the value is unchanged.
			changed();
		}
	}
}
