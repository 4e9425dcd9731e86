/*
 * Shows the scene's layers as a single-selection table with name, ID, handle colour and visibility
 * columns, plus a button bar and a right-click menu of five layer actions. Rows are built once
 * from the scene model's sorted layers. After that, public methods such as addLayer, removeLayer,
 * renameLayer and the up/down actions let callers keep the table in step with the model. Selection
 * is the shared state: RowListener copies the selected row's layer ID into the Designer as the
 * working layer, and the action handlers read that working layer and the selected row index back.
 * Every settled selection change re-runs refreshLayerActions so the enabled actions match the
 * current row.
 */
package callera.sw.editors.scene.layers;

import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.TableSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.undo.MoveLayerDown;
import callera.sw.editors.scene.undo.MoveLayerUp;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.ITunesTableHeaderRenderer;

public final class LayerPane extends JPanel implements ActionListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Per-pane action copies taken from Actions in the constructor; refreshLayerActions sets their
	 * enabled state.
	 */
	private SAction newAction;
	private SAction deleteAction;
	private SAction upAction;
	private SAction downAction;
	private SAction renameAction;
		
	/**
	 * Same object as tableModel, typed as LayerModel; init assigns it by casting, so it is null
	 * until init runs.
	 */
	protected LayerModel layerModel;
	private AbstractTableModel tableModel;
	
	/**
	 * Editor component for the visibility column: it fills its own background and draws the eye
	 * icon only when selected, so an unticked cell looks blank.
	 */
	private JCheckBox checkbox = new JCheckBox() 
	{
		private Image icon = Loader.loadIcon("res/common/eye.png").getImage();
		
		public void paintComponent(Graphics g) 
		{
			g.setColor( getBackground() );
			g.fillRect( 0, 0, getSize().width, getSize().height );
			if(this.isSelected())
			{
				g.drawImage(icon, 14, 2, null);
			}
		}
	};
	
	private Designer canvas;
	private TreeTable table;
	private static final TableCellRenderer LAYER_ROW_RENDERER = new LayerRowCellRenderer();
	
	public LayerPane(Designer canvas)
	{			
		newAction = Actions.getAction("scene.layer.new").getCopy();
		deleteAction = Actions.getAction("scene.layer.delete").getCopy();
		upAction = Actions.getAction("scene.layer.up").getCopy();
		downAction = Actions.getAction("scene.layer.down").getCopy();
		renameAction = Actions.getAction("scene.layer.rename").getCopy();
		
		// Button, menu and keyboard triggers for these actions all arrive in actionPerformed.
		newAction.setListener(this);
		deleteAction.setListener(this);
		upAction.setListener(this);
		downAction.setListener(this);
		renameAction.setListener(this);
		
		this.canvas = canvas;
		EditorSceneModel sceneModel = canvas.getModel();
		
		// The table model must exist before init, which casts it to LayerModel and installs it on
		// the table.
		createTableModel(sceneModel);
		init(sceneModel);
		sceneModel.setTable(this);
        
		canvas.getModel().refreshLayerActions();
        
        // Selecting the first row fires RowListener, which makes that layer the working layer on
        // the canvas; with no layers nothing is selected.
        if(layerModel.getRowCount() > 0)
        {
        	table.setSelectedRow(table.getRowAt(0));
        }
	}
	
	private void createTableModel(EditorSceneModel model)
	{
		// One row per layer, in the order getSortedLayers returns, which becomes the table's
		// top-to-bottom order.
		ArrayList<LayerRow> list = new ArrayList<LayerRow>();
	
		List<Layer> layers = model.getSortedLayers();
		
		for(Layer l: layers)
		{
			list.add(new LayerRow(l));
		}

        tableModel = new LayerModel(list);
	}
	
	private void registerRenderers()
	{
		// Starting widths only; init later sets column 0 to 90 and caps the widths of columns 1 to
		// 3.
		table.getColumnModel().getColumn(0).setPreferredWidth(85);
        table.getColumnModel().getColumn(1).setPreferredWidth(85);
        table.getColumnModel().getColumn(2).setPreferredWidth(30);
		table.getColumnModel().getColumn(3).setPreferredWidth(35);
		
        //Color				
		table.getColumnModel().getColumn(2).setCellRenderer(new ColorCellRenderer()
		{
            // Hides the colour text and drop-down button so the handle colour cell shows only its
            // swatch, matching the editor below.
            public Component getTableCellRendererComponent
			(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row, 
				int column
			)
            {
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if(component instanceof ColorComboBox)
				{
                    ((ColorComboBox) component).setColorValueVisible(false);
                    ((ColorComboBox) component).setButtonVisible(false);
                }
                return component;
            }
		});
		  
        table.getColumnModel().getColumn(2).setCellEditor(new ColorCellEditor() 
		{
            // Applies the same hiding to the editor's combo box, so a cell being edited looks like
            // the rendered one.
            protected ColorComboBox createColorComboBox() 
			{
                ColorComboBox colorComboBox = super.createColorComboBox();
                colorComboBox.setColorValueVisible(false);
                colorComboBox.setButtonVisible(false);
                return colorComboBox;
            }
		});
		
		//Visibility			
		table.getColumnModel().getColumn(3).setCellRenderer(new DefaultTableCellRenderer()
		{
			// Paints each visibility cell with a fresh eye-icon checkbox. The value must be a
			// Boolean, which LayerRow returns for column 3, and copying the default renderer's
			// background keeps the selection highlight.
			public Component getTableCellRendererComponent
			(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column
			)			
			{			
			   Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			   JCheckBox checkbox = new JCheckBox() 
			   {
					private Image icon = Loader.loadIcon("res/common/eye.png").getImage();
					
					public void paintComponent(Graphics g) 
					{
						g.setColor( getBackground() );
						g.fillRect( 0, 0, getSize().width, getSize().height );
						if(this.isSelected())
						{
							g.drawImage(icon, 14, 2, null);
						}
					}
				};

			   checkbox.setSelected((Boolean)value);
			   checkbox.setOpaque(true);
			   checkbox.setBackground(component.getBackground());
			   return checkbox;			   
			}
		});

		// Every visibility edit uses the single shared checkbox field as its editor component.
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(checkbox));
		checkbox.setSelected(true);	
	}
	
	private void init(EditorSceneModel model)
	{
		// JIDE's default converters, renderers and editors are set up before the TreeTable is
		// created.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();			
		
		table = new TreeTable();
				
		// iTunes-style table header
		table.getTableHeader().setDefaultRenderer(new ITunesTableHeaderRenderer(table));

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);

		table.setEditingColumn(0);
		table.setEditingColumn(1);
		table.setEditingColumn(2);
		table.setEditingColumn(3);

		// With sorting off, row order stays the insertion order, which the up/down moves and the
		// neighbour lookups index into.
		table.setSortable(false);
        table.setExpandAllAllowed(false);
		table.setRowHeight(18);
		// Single selection keeps exactly one selected row, mapped to one working layer.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowTreeLines(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));

		table.setSelectRowWhenToggling(false);
		
		table.getSelectionModel().addListSelectionListener(new RowListener());
				
		layerModel = (LayerModel) tableModel;
        table.setModel(layerModel);
		
		registerRenderers();
		table.setBorder(BorderFactory.createEmptyBorder());	
		// The header is hidden by shrinking its preferred, minimum and maximum sizes to zero and
		// making it invisible.
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.getTableHeader().setMinimumSize(new Dimension(0, 0));
		table.getTableHeader().setMaximumSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);

		table.getColumnModel().getColumn(0).setPreferredWidth(90);
		table.getColumnModel().getColumn(1).setMaxWidth(50);
		table.getColumnModel().getColumn(2).setMaxWidth(40);
		table.getColumnModel().getColumn(3).setMaxWidth(40);
		
		table.getColumnModel().getColumn(1).setResizable(false);
		table.getColumnModel().getColumn(2).setResizable(false);
		table.getColumnModel().getColumn(3).setResizable(false);
		
		// Type-to-search matches rows by their layer name rather than by the row's default string
		// form.
		TableSearchable searchable = new TableSearchable(table) 
		{
			protected String convertElementToString(Object object)
			{
				if(object instanceof LayerRow)
					return ((LayerRow) object).getLayer().getName();

				return super.convertElementToString(object);
			}
		};
		searchable.setMainIndex(0);		
		
		JScrollPane scrollPane = UI.createScrollPane(table);
		scrollPane.getViewport().setBackground(Theme.BG_COLOR);
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BG_COLOR));
		
		// Clears the panel before laying out the scroll pane in the centre and the button bar at
		// the bottom.
		removeAll();
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(createBar(), BorderLayout.PAGE_END);

		// Mouse presses on the table are handled in mousePressed, which opens the context menu.
		table.addMouseListener(this);
		
		//Delete Layer on Backspace		
		table.registerKeyboardAction
		(
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Backspace while the table has focus deletes through the same path as the
					// Delete action.
					deleteLayer();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
			JComponent.WHEN_FOCUSED
		);
	}
	
	private JPanel createBar()
	{
		// The bar shows the same five action copies that the popup menu uses.
		return ButtonBarFactory.createThinHorizontalBar
		(
			new SAction[]
			{
				newAction, deleteAction, upAction, downAction, renameAction
			},
			this, true
		);
	}
	
	public SAction getUpAction()
	{
		return upAction;
	}
	
	public SAction getDownAction()
	{
		return downAction;
	}
	
	public SAction getDeleteAction()
	{
		return deleteAction;
	}
	
	public SAction getRenameAction()
	{
		return renameAction;
	}
	
	public void refreshLayerActions()
	{
		// Delete and rename need a selection and at least two rows; up is off on the first row and
		// down on the last. With three rows and row 2 selected, up is enabled and down is
		// disabled.
		if(getRowCount() > 1 && table.getSelectedRow() != -1)
		{
			deleteAction.setEnabled(true);
			renameAction.setEnabled(true);
			
			upAction.setEnabled(table.getSelectedRow() != 0);				
			downAction.setEnabled(table.getSelectedRow() != (table.getModel().getRowCount() - 1));			
		}
		
		else
		{
			// With one row or no selection only rename may stay enabled, and only if a row is
			// selected, so a last remaining layer can be renamed but not deleted or moved.
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			deleteAction.setEnabled(false);
			renameAction.setEnabled(table.getSelectedRow() != -1);
		}
	}
		
	public void actionPerformed(ActionEvent e)
	{
		// Commands are compared with the localized action names, so the action command strings
		// must equal the language pack's text for these keys.
		if(e.getActionCommand().equals(lang.get("scene.layer.new")))
		{
			canvas.getModel().addLayer();
			canvas.getModel().refreshLayerActions();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.layer.rename")))
		{
			attemptRename();
		}
	
		if(e.getActionCommand().equals(lang.get("scene.layer.delete")))
		{
			deleteLayer();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.layer.up")))
		{
			upLayer();
		}
		
		if(e.getActionCommand().equals(lang.get("scene.layer.down")))
		{
			downLayer();
		}
	}
		
	public void attemptRename()
	{
		// Renames the working layer, which RowListener keeps equal to the selected row's layer.
		int layerID = canvas.getWorkingLayer();	
		Layer l = canvas.getModel().getLayer(layerID);
		
		// This is the dialog class from this package; the undo edit below is the same-named class
		// in the undo package.
		String newName = RenameLayer.show(SW.get(), l.getName());
		// An unchanged name records no undo step.
		if(newName.equals(l.getName()))
		{
			return;
		}
	
		callera.sw.editors.scene.undo.RenameLayer edit = new callera.sw.editors.scene.undo.RenameLayer(this, l, l.getName(), newName);
		// The edit is applied by redo before it is committed, so the undo manager receives an edit
		// that is already in effect.
		edit.redo();
		
		canvas.getUndoManager().commitEdit(edit);
	}
	
	/**
	 * Writes the new name into the selected row, so the renamed layer's row is expected to be the
	 * selected one.
	 */
	public void renameLayer(Layer l, String newName)
	{
		//Update the model
		l.setName(newName);
	
		//Update the table
		int currRow = table.getSelectedRow();
		// The row object is captured before the data-changed event so it can be reselected
		// afterwards, because a full data change clears the JTable selection.
		LayerRow row = (LayerRow) table.getRowAt(currRow);
		
		table.setValueAt(newName, currRow, 0);
		
		layerModel.fireTableDataChanged();
		table.setSelectedRow(row);
		
		//Update Information Panel
		canvas.getModel().updateInformation(l);
	}
	
	public int getRowCount()
	{
		return table.getRowCount();
	}
	
	/**
	 * Moves the layer in the scene model first, then moves the row at the given index and keeps
	 * the selection on it, now at row - 1. If no row comes back, the model is still moved but the
	 * table is left unchanged.
	 */
	public void upLayerAction(int row, int layerID)
	{
		canvas.getModel().moveLayerUp(layerID);
	
		LayerRow r = (LayerRow) table.getRowAt(row);
		
		if(r != null)
		{
			layerModel.moveUpRow(r);
			table.setSelectedRow(table.getRowAt(row - 1));
		}

		refreshLayerActions();
	}
	
	/**
	 * Mirror of upLayerAction: the selection follows the moved row to row + 1.
	 */
	public void downLayerAction(int row, int layerID)
	{
		canvas.getModel().moveLayerDown(layerID);
		
		LayerRow r = (LayerRow) table.getRowAt(row);
		
		if(r != null)
		{
			layerModel.moveDownRow(r);
			table.setSelectedRow(table.getRowAt(row + 1));
		}

		refreshLayerActions();
	}
	
	public void upLayer()
	{
		// The undo edit records the layer ID and the starting row; it is committed first and then
		// applied through upLayerAction.
		int currRow = table.getSelectedRow();
		int layerID = canvas.getWorkingLayer();
		
		MoveLayerUp action = new MoveLayerUp(layerID, currRow, this);		
		canvas.getUndoManager().commitEdit(action);
		
		upLayerAction(currRow, layerID);
	}
	
	public void downLayer()
	{
		int currRow = table.getSelectedRow();
		int layerID = canvas.getWorkingLayer();
		
		// Same record, commit, then apply order as upLayer.
		MoveLayerDown action = new MoveLayerDown(layerID, currRow, this);		
		canvas.getUndoManager().commitEdit(action);
		
		downLayerAction(currRow, layerID);
	}
	
	/**
	 * Positions above zero count from 1, so position 3 inserts at index 2; zero or less inserts at
	 * index 0 and then calls moveUpRow on the new row. The new row ends up selected, which makes
	 * its layer the working layer.
	 */
	public void addLayer(LayerRow row, int position)
	{
		if(position <= 0)
		{
			layerModel.addRow(0, row);
			layerModel.moveUpRow(row);
		}
		
		else
		{
			if(position > 0)
			{
				position--;
			}
		
			layerModel.addRow(position, row);
		}
	                
        layerModel.fireTableDataChanged();
        table.setSelectedRow(row);
	}

	public void removeLayer(int layerID)
	{
		// Linear search by layer ID; does nothing if no row matches.
		for(int i = 0; i < table.getRowCount(); i++)
		{
			LayerRow row = (LayerRow) table.getRowAt(i);			
			
			if(row.getLayer().getID() == layerID)
			{
				layerModel.removeRow(i);
                	
                layerModel.fireTableDataChanged();
				// After removal the next row slides into index i, so it is selected. If the
				// removed row was the last, i equals the row count and the previous row is taken
				// instead: with four rows and row 3 removed, the count becomes 3 and row 2 is
				// selected.
				table.setSelectedRow(table.getRowAt(i));
				
				//We can't select past the end, set it to the end
				if(i == table.getRowCount())
				{
					table.setSelectedRow(table.getRowAt(i - 1));
				}				

				return;
			}
		}		
	}
	
	public void deleteLayer()
	{
		// The scene model does the deletion, given both the selected row index and the working
		// layer ID.
		canvas.getModel().deleteLayer(table.getSelectedRow(), canvas.getWorkingLayer());
		refreshLayerActions();		
	}
	
	public Layer getTopLayer()
	{
		// Row 0 is the top of the list; the table needs at least one row here.
		LayerRow row = (LayerRow) table.getRowAt(0);
		return row.getLayer();
	}
	
	public Layer getBottomLayer()
	{
		LayerRow row = (LayerRow) table.getRowAt(table.getRowCount() - 1);
		return row.getLayer();		
	}
	
	/**
	 * Returns the layer in the next row down, or null when getRowAt gives no row after it or the
	 * ID is absent.
	 */
	public Layer getLayerBelow(int layerID)
	{
		for(int i = 0; i < table.getRowCount(); i++)
		{
			LayerRow row = (LayerRow) table.getRowAt(i);			
			
			if(row.getLayer().getID() == layerID)			
			{
				row = (LayerRow) table.getRowAt(i + 1);
				
				if(row == null)
				{
					return null;
				}
				
				else
				{
					return row.getLayer();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as getLayerBelow but one row up, so the layer in row 0 has no layer above it.
	 */
	public Layer getLayerAbove(int layerID)
	{
		for(int i = 0; i < table.getRowCount(); i++)
		{
			LayerRow row = (LayerRow) table.getRowAt(i);			
			
			if(row.getLayer().getID() == layerID)			
			{			
				row = (LayerRow) table.getRowAt(i - 1);
				
				if(row == null)
				{
					return null;
				}
				
				else
				{
					return row.getLayer();					
				}
			}
		}
		
		return null;		
	}
	
	/**
	 * Does nothing when no row has the ID; a match changes the selection and so the working layer.
	 */
	public void selectLayer(int layerID)
	{
		for(int i = 0; i < table.getRowCount(); i++)
		{
			LayerRow row = (LayerRow) table.getRowAt(i);
			
			if(row.getLayer().getID() == layerID)			
			{			
				table.setSelectedRow(row);
				return;
			}
		}
	}
	
	public void makeLayerVisible(int layerID)
	{
		for(int i = 0; i < table.getRowCount(); i++)
		{
			LayerRow row = (LayerRow) table.getRowAt(i);
			
			if(row.getLayer().getID() == layerID)			
			{						
				// Sets column 3 to true through the table model, then signals that single cell so
				// the eye icon repaints.
				layerModel.setValueAt(true, i, 3);
                layerModel.fireTableCellUpdated(i, 3);
                return;
			}
		}
	}
	
	private class RowListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips intermediate events while the selection is still adjusting, so only the
			// settled selection changes the working layer.
			if(e.getValueIsAdjusting())
			{
				return;
			}

			int row = table.getSelectedRow();
			// If getRowAt returns no row, the canvas keeps its working layer, but the actions are
			// still refreshed.
			LayerRow r = (LayerRow) table.getRowAt(row);
			if(r != null)
			{
				canvas.setWorkingLayer(r.getLayer().getID());
				canvas.repaint();
			}

			refreshLayerActions();
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
		int selectedRow  = table.getSelectedRow();
		
		// The menu opens only when a row is selected and the press is the right button or the
		// platform's popup trigger.
		if(selectedRow  != -1 && (e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger()))
		{
			int locationX = e.getX();
			int locationY = e.getY();
						
			// A new menu is built on each press from the same action copies the button bar uses.
			JPopupMenu popupMenu = new JidePopupMenu();
			JMenuItem add = UI.createMenuItem(newAction);
			JMenuItem delete = UI.createMenuItem(deleteAction);
			JMenuItem up = UI.createMenuItem(upAction);
			JMenuItem down = UI.createMenuItem(downAction);
			JMenuItem rename = UI.createMenuItem(renameAction);
		
			popupMenu.add(add);
			popupMenu.add(delete);
			popupMenu.add(up);
			popupMenu.add(down);
			popupMenu.add(rename);
												
			table.add(popupMenu);
			popupMenu.show(table, locationX, locationY);		
		}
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
