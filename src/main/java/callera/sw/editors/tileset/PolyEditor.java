/*
 * Builds the vertex-editing side of the polygon shape editor: a name field, a three-column table
 * of the vertices of the ShapeEntry's PolygonDef, add and remove buttons, and hint labels. The
 * table model reads and writes the polygon's vertex list directly. Each accepted edit, addition or
 * removal calls back into the owning PolyEditorPanel to recheck convexity and redraw the shape.
 * With usePrecision set, vertices are scaled by 120 into whole units for editing; otherwise they
 * are pixel coordinates bounded by the actor's size. Row selections go to the panel so it can
 * highlight the chosen point, and the panel reports concavity back through updateConcaveWarning.
 */
package callera.sw.editors.tileset;

import com.explodingpixels.macwidgets.MacFontUtils;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.physics.util.PolygonDef;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.FancyTable;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.ITunesTableHeaderRenderer;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class PolyEditor extends JPanel implements FieldVerifier, ActionListener
{
	/**
	 * Scale factor applied to vertex coordinates for editing and used as the upper edit bound; it
	 * is instance state because the constructor drops it to 1 when usePrecision is off.
	 */
	private int PRECISION = 120;
	/**
	 * Upper limit on vertices; the add action is disabled once the polygon reaches this count and
	 * enabled again when a removal brings it below.
	 */
	public static final int MAX_POLY_POINTS = 12;

	private static LanguagePack lang = LanguagePack.get();	
			
	private AutoVerifyField nameField;
    private JTable table;
    private PolyModel tableModel;
	
	private SAction newAction;
	private SAction deleteAction;		
		
	private ShapeEntry model;	
	private PolyEditorPanel parentPanel;
	
	/**
	 * Chooses between scaled coordinates with a name field and pixel coordinates limited by
	 * actorWidth and actorHeight with no name field.
	 */
	private boolean usePrecision;
	private int actorWidth;
	private int actorHeight;
	
	private JLabel concaveWarning;

	public PolyEditor(PolyEditorPanel parentPanel, ShapeEntry model, boolean usePrecision, int actorWidth, int actorHeight)
	{    	
		this.model = model;
        this.parentPanel = parentPanel;
	    this.usePrecision = usePrecision;
	    this.actorWidth = actorWidth;
	    this.actorHeight = actorHeight;
	    
	    // PRECISION must be settled before createContentPanel runs, because that method scales
	    // every vertex by it.
	    if(!this.usePrecision)
	    {
	    	PRECISION = 1;
	    }
	    
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        
        // The actions are copied and given this editor as listener before the content is built,
        // because createBar and refreshActions read them.
        newAction = Actions.getAction("tset.poly.add").getCopy();
        deleteAction = Actions.getAction("tset.poly.remove").getCopy();

        newAction.setListener(this);
        deleteAction.setListener(this);
        
        add(createContentPanel());
        add(Box.createVerticalGlue());
	}
	
	/**
	 * Unhooks this editor from its action copies and drops its references; later calls that reach
	 * the nulled fields will fail, so nothing may use the editor afterwards.
	 */
	public void dispose()
	{
		newAction.removeListener(this);
		deleteAction.removeListener(this);

		nameField.dispose();
		
		table.removeAll();
		
		model = null;
		tableModel = null;
		parentPanel = null;
		newAction = null;
		deleteAction = null;
		table = null;
		
		removeAll();
		setVisible(false);
	}
	
	/**
	 * Selecting a row fires the RowListener, which tells the parent panel which point is selected
	 * and updates the delete action.
	 */
	public void setSelectedRow(int r)
	{
		table.getSelectionModel().setSelectionInterval(r, r);
	}
	
	/**
	 * Repaints one table row after its vertex was changed outside the table.
	 */
	public void refresh(int r)
	{
		tableModel.fireTableRowsUpdated(r, r);
	}
	
    public JComponent createContentPanel()
    {        
        DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);        
        panel.setBorder(BorderFactory.createEmptyBorder());
        
        nameField = new AutoVerifyField(this, "");
        nameField.getTextField().setText(model.getName());
        
        // The name field is shown only in precision mode, but it is always created and filled
        // because dispose uses it.
        if(usePrecision)
        {
        	panel.addTextField(lang.get("shape.name"), nameField);           
        	panel.finishBlock();
        }        
        
        PolygonDef polygon = (PolygonDef) model.getShape();
        Vec2[] pts = polygon.getVertexArray();
        
        // Scales each vertex in place into editing units and floors it. For example, x 0.5 becomes
        // floor(0.5 * 120) = 60 with precision, and x 37.8 becomes 37 without it. The dialog's OK
        // handler divides by 120 to reverse this in precision mode.
        for(int i = 0; i < pts.length; i++)
        {        	        	  
        	polygon.getVertexList().get(i).x = (int) (Math.floor(polygon.getVertexList().get(i).x * PRECISION));
        	polygon.getVertexList().get(i).y = (int) (Math.floor(polygon.getVertexList().get(i).y * PRECISION));        	        	
        }
        
		JScrollPane scroller = FancyTable.createStripedJScrollPane(buildTable());		
	    scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setBackground(Theme.LIGHT_BG_COLOR);
		scroller.getViewport().setBackground(Theme.LIGHT_BG_COLOR);
    	scroller.setMinimumSize(new Dimension(1, 230));
    	scroller.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
	    JPanel bar = createBar();	    
	    JPanel wrapper = new JPanel(new BorderLayout());
	    	    
	    wrapper.add(scroller, BorderLayout.CENTER);
	    wrapper.add(bar, BorderLayout.WEST);
	    
	    panel.addGenericRow(wrapper);
	    panel.finishBlock();
        
        JLabel desc = new JLabel("<html>" + lang.get("tset.poly.inst") + "</html>");
        desc.setIcon(Loader.loadIcon("res/designer/rot-ccw.png"));
        desc.setIconTextGap(8);
        desc.setForeground(Theme.TEXT_COLOR.darker());
        desc.setMinimumSize(new Dimension(300, 35));
        panel.addGenericRow(" ", desc);
	    
        JLabel t = new JLabel("");
        panel.addGenericRow(" ", t);
        desc = new JLabel("Drag and drop the points.");
        desc.setIcon(Loader.loadIcon("res/designer/mouse-select.png"));
        desc.setIconTextGap(8);
        desc.setForeground(Theme.TEXT_COLOR.darker());
        panel.addGenericRow(" ", desc);
	    
        t = new JLabel("");
        panel.addGenericRow(" ", t);
        concaveWarning = new JLabel("Concave shapes are not allowed.");
        concaveWarning.setIcon(Loader.loadIcon("res/global/warning.png"));
        concaveWarning.setIconTextGap(8);
        concaveWarning.setForeground(Theme.TEXT_COLOR.darker());
        concaveWarning.setVisible(false);
        panel.addGenericRow(" ", concaveWarning);
                
        // Sets the delete action's first state; with no row selected yet it starts disabled.
        refreshActions();
        
	    panel.finishBlock(0, 0, false);
	    panel.addVerticalGlue();
	    
	    // Checks the loaded name once; in pixel mode this returns true without looking at the
	    // name.
	    verify();
	    
	    PolygonDef poly = (PolygonDef) model.getShape();
	    
        // A loaded polygon that already has MAX_POLY_POINTS or more vertices starts with adding
        // disabled.
        if(poly.getVertexCount() >= MAX_POLY_POINTS)                  
        {
        	newAction.setEnabled(false);
        }
	    
        return panel;
    }
    
    /**
     * The label only shows or hides; it does not block any edit.
     */
    public void updateConcaveWarning(boolean isConcave)
    {
    	concaveWarning.setVisible(isConcave);
    }
    
    private JTable buildTable() 
    {
    	// The model is kept in tableModel so the action handlers can fire change events on it.
    	table = new FancyTable(tableModel = new PolyModel());    	
    	table.getTableHeader().setReorderingAllowed(false);
    	table.getTableHeader().setDefaultRenderer(new ITunesTableHeaderRenderer(table));    	
    	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);    	    	

    	table.getColumnModel().getColumn(0).setMaxWidth(30);
    	DefaultTableCellRenderer r = new DefaultTableCellRenderer();
    	r.setHorizontalAlignment(JLabel.LEFT);
    	table.getColumnModel().getColumn(0).setCellRenderer(r);
    	table.getColumnModel().getColumn(1).setCellRenderer(r);
    	table.getColumnModel().getColumn(2).setCellRenderer(r);
    	    	
    	table.setOpaque(false);
    	table.setBackground(Theme.LIGHT_BG_COLOR);
    	table.setForeground(Theme.TEXT_COLOR); 		    	              
    	table.setFont(MacFontUtils.ITUNES_FONT);
    	table.setRowHeight(18);    	    	
    	// Single selection keeps one current vertex, which the remove action and the parent
    	// panel's highlight both read.
    	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	table.setShowGrid(false);
    	table.setIntercellSpacing(new Dimension(0, 0));    	
    	
    	table.getSelectionModel().addListSelectionListener(new RowListener());
    	
    	table.setBorder(BorderFactory.createEmptyBorder());    	

    	table.getTableHeader().setVisible(true);

    	return table;
    }    
	
	public boolean verify()
	{
		if(!usePrecision)
		{
			return true;
		}
		
		return nameField.verify();
	}
	
	/**
	 * FieldVerifier callback. Its result also enables or disables the parent panel's button, which
	 * in pixel mode is always enabled.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		if(!usePrecision)
		{
			parentPanel.getButton().setEnabled(true);
	    	return true;
		}
		
		boolean result = verifyName(text);
		
		nameField.setState(result);
		parentPanel.getButton().setEnabled(result);
		
		return result;
	}	
	
    /**
     * A name passes only when it is non-blank and no other shape uses it, and only then is it
     * written to the model. Uniqueness is tested on the trimmed text while the model receives the
     * text as typed, so " rock " is checked as "rock" but stored with its spaces.
     */
    private boolean verifyName(String text)
    {
    	boolean result = !isEmpty(text);
    	    	    	
    	if(!result)
    	{
    		return false;
    	}
    	else
    	{
			result = true;
    	}
    	
    	result = !isDuplicate(text.trim());
    	
    	if(result)
    	{
    		model.setName(text);
    	}

    	return result;    	
    }
	
	private boolean isEmpty(String text)
	{
		if(text == null)
		{
			return true;
		}
		
		text = text.trim();	
		return text.length() <= 0;	
	}		

    /**
     * Scans every shape in the game's shape list. An entry with the same ID as the edited model is
     * skipped, so its own current name does not count as a clash.
     */
    private boolean isDuplicate(String text)
    {
    	for(ShapeEntry shape : G.getGame().getShapeList().shapes.values())
    	{
    		if(shape.getName().equals(text) && model.getID() != shape.getID())
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }			
    		
	/**
	 * Tells the two actions apart by comparing the event's command with the localised strings for
	 * their keys.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand().equals(lang.get("tset.poly.add")))
		{
			// A new vertex goes at (32, 32) at the end of the list, and its row, the last one, is
			// selected.
			PolygonDef polygon = (PolygonDef) model.getShape();
			polygon.addVertex(new Vec2(32,32));
			tableModel.fireTableDataChanged();
			table.getSelectionModel().setSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);
			repaint();			
			
			// The parent rechecks convexity and redraws before the add limit is tested.
			parentPanel.adjustUIAccordingToConvexity();
			parentPanel.refreshShape(model);
			
			if(polygon.getVertexCount() >= MAX_POLY_POINTS)
			{
				newAction.setEnabled(false);
			}
		}
		
		else if(e.getActionCommand().equals(lang.get("tset.poly.remove")))
		{
			// Removes the selected row's vertex. The delete action is enabled only with a
			// selection and at least four rows, so a removal through it leaves at least three
			// vertices. Selection then returns to row 0, which fires the RowListener and updates
			// the delete action again.
			PolygonDef polygon = (PolygonDef) model.getShape();
			polygon.getVertexList().remove(table.getSelectedRow());
			tableModel.fireTableDataChanged();
			table.getSelectionModel().setSelectionInterval(0, 0);
			repaint();			
			
			parentPanel.adjustUIAccordingToConvexity();
			parentPanel.refreshShape(model);
			
			if(polygon.getVertexCount() < MAX_POLY_POINTS)
			{
				newAction.setEnabled(true);
			}
		}
	}
	
	/**
	 * Table view of the live vertex list: column 0 is the read-only row index, and columns 1 and 2
	 * are x and y.
	 */
	private class PolyModel extends AbstractTableModel
	{
		public PolyModel()
		{			
		}
		
		/**
		 * The count is read from the polygon on each call, so rows follow additions and removals
		 * once a change event is fired.
		 */
		public int getRowCount()
		{
			PolygonDef polygon = (PolygonDef) model.getShape(); 
			return polygon.getVertexCount();
		}

		public int getColumnCount()
		{
			return 3;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return columnIndex >= 1;
		}	
		
		public Class getColumnClass(int columnIndex)
		{
			return Float.class;
		}
		
		public String getColumnName(int column) 
		{
			if(column == 0)
			{
				return "#";
			}
			
			else if(column == 1)
			{
				return "x";
			}
			
			else
			{
				return "y";
			}
		}		

		/**
		 * Coordinates are cast to int for display, so a fractional value such as 12.7 shows as 12.
		 */
		public Object getValueAt(int row, int column)
		{
			if(column == 0)
			{
				return row;
			}
			
			PolygonDef polygon = (PolygonDef) model.getShape();
			
			if(column == 1)
			{				
				return (int) polygon.getVertexList().get(row).x; 
			}
			else
			{
				return (int) polygon.getVertexList().get(row).y;				
			}
		}

		/**
		 * Edits outside the allowed range are ignored without notice. In pixel mode x must lie in
		 * 0..actorWidth and y in 0..actorHeight, so with a 120-wide actor an x of 130 is dropped.
		 * In precision mode both must lie in 0..PRECISION, that is 0..120. Accepted values are
		 * written straight into the vertex, and then the parent rechecks convexity and redraws.
		 */
		public void setValueAt(Object value, int row, int column) 
		{
			if(column == 0)
			{
				return;
			}
			
			if(!(value instanceof Number))
			{
				return;
			}
			
			if(!usePrecision)
			{
				if((float) value < 0)
				{
					return;
				}
				
				if(column == 1)
				{
					if((float) value > actorWidth)
					{
						return;
					}
				}
				
				else if(column == 2)
				{
					if((float) value > actorHeight)
					{
						return;
					}
				}
			}

			else if((float) value < 0 || (float) value > PRECISION)
			{
				return;
			}
			
			PolygonDef polygon = (PolygonDef) model.getShape();
			
			if(column == 1)
			{				
				polygon.getVertexList().get(row).x = (float) value;
			}
			
			else
			{
				polygon.getVertexList().get(row).y = (float) value;
			}
			
			parentPanel.adjustUIAccordingToConvexity();
			parentPanel.refreshShape(model);
		}
	}

	private class RowListener implements ListSelectionListener
	{
	    public void valueChanged(ListSelectionEvent e) 
	    {
	    	// Skips intermediate events while the selection is still changing, so the panel sees
	    	// only the final row.
	    	if(e.getValueIsAdjusting())
	    	{
	    		return;
	    	}
	    	
	    	// With nothing selected, getSelectedRow gives -1, and that value is passed on as it
	    	// is.
	    	parentPanel.markAsSelected(table.getSelectedRow());
	    	refreshActions();
	    }
	}
	
	public int getSelectedRow()
	{
		return table.getSelectedRow();
	}	
		
    /**
     * Builds the vertical strip of icon-only 23 by 23 buttons for the add and delete actions,
     * placed to the left of the table.
     */
    private JPanel createBar()
    {    	    	
    	PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(5, 4, 5, 4)));
		buttonPanel.setVertical(false);
		buttonPanel.setStartColor(Theme.BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.BUTTON_BAR_END);                    

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());		
		
		Dimension size = new Dimension(23, 23);
		
		SAction[] actions = new SAction[] { newAction, deleteAction };
		
		for (SAction action : actions) 
		{
			GroupButton act = new GroupButton(0);
			act.setAction(action);
			act.setText("");
			act.setTargetHeight(23);
			act.setMargin(new Insets(0,0,0,0));
			act.setMinimumSize(size);
			act.setPreferredSize(size);
			act.setMaximumSize(size);
			buttonPanel.add(act);
			buttonPanel.add(Box.createVerticalStrut(5));
		}		

		buttonPanel.add(Box.createHorizontalGlue());
		
		return buttonPanel;
    }

    public void refreshActions()
    {
    	// Delete is allowed only with at least four vertices and a selected row, so the polygon
    	// keeps at least three points.
    	if(table.getModel().getRowCount() >= 4 && table.getSelectedRow() != -1)
    	{
    		deleteAction.setEnabled(true);
    	}
    	
    	else
    	{
    		deleteAction.setEnabled(false);
    	}
    }
	
}
