/*
 * Shows the game's shared collision-shape list as a filterable, wrapping grid of icons and assigns
 * the picked shape to one editable tile or to a list of tiles. The constructor builds a vertical
 * add/edit/remove button bar and then the content panel, which creates the list, fills it from
 * G.getGame().getShapeList() through init and selects the tile's current shape. Each later
 * selection change calls save, which writes the chosen entry into the working model and marks the
 * page dirty. The add and edit dialogs write accepted results into the shared shape map, and added
 * entries are also appended to the local list model.
 */
package callera.sw.editors.tileset;

import com.jidesoft.list.FilterableListModel;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.api.Vec2;
import callera.core.engine.shapes.Collidable;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.shapes.ShapeResource;
import callera.core.lib.G;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.data.EditableTile;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;

public final class ShapeChooserPanel extends JPanel implements ActionListener, ListSelectionListener 
{
	private static LanguagePack lang = LanguagePack.get();

	/* Layout */
		
	private final int ITEM_WIDTH = 92; 
	private final int ITEM_HEIGHT = 92;

	/* Actions */

	private SAction newAction;		
	private SAction editAction;
	private SAction deleteAction;

	/* Components */
	
	private GroupButton newButton;
	/**
	 * Shows the filter field's display model, whose actual model is listModel, so its indices
	 * refer to the filtered view.
	 */
	private JList shapeList;	
	private ShapeListModel listModel;	

	/**
	 * Set only when the working model is a single EditableTile; for a tile list it stays null and
	 * init selects nothing.
	 */
	private Collidable type;	
	/**
	 * Either an EditableTile or an ArrayList of EditableTile, matching the two branches in save.
	 */
	private Object workingModel;
	private TilesetPage page;
	
	public ShapeChooserPanel(TilesetPage page, Object model)
	{		
		this.setLayout(new BorderLayout());
		
		// Each action is copied from the shared registry before this panel attaches itself as
		// listener.
		newAction = Actions.getAction("tset.shapes.add").getCopy();
		editAction = Actions.getAction("tset.shapes.edit").getCopy();
		deleteAction = Actions.getAction("tset.shapes.remove").getCopy();

		newAction.setListener(this);
		editAction.setListener(this);		
		deleteAction.setListener(this);
		 				
		JPanel bar = createBar();
		add(bar, BorderLayout.WEST);
		
		this.page = page;
		this.workingModel = model;

		// Must be assigned before createContentPanel, because init, called from there, reads type
		// to choose the initial selection.
		if(model instanceof EditableTile)
			type = (EditableTile) model;
		
		setMinimumSize(new Dimension(100, 200));
		setPreferredSize(new Dimension(100, 200));
		
		add(createContentPanel(), BorderLayout.CENTER);		
		// Can only run after createContentPanel, since it reads shapeList.
		refreshActions();
	}	
	
	private JPanel createBar() 
	{
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder
		(
			BorderFactory.createCompoundBorder
	    	(
	        	BorderFactory.createMatteBorder(1, 1, 1, 0, Theme.BORDER_COLOR),
	        	BorderFactory.createEmptyBorder(5, 4, 5, 4)
	    	)
		);
		
		buttonPanel.setVertical(false);
		buttonPanel.setStartColor(Theme.BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.BUTTON_BAR_END);
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		
		Dimension d = new Dimension(23, 23);
		
		for(SAction action : new SAction[] {newAction, editAction, deleteAction})
		{
			GroupButton act = new GroupButton(0);
	    	act.setAction(action);	
			act.setText("");
			act.setTargetHeight(23);
			act.setMargin(new Insets(0,0,0,0));
	    				
			// Minimum, preferred and maximum are all the same size so the BoxLayout never
			// stretches the buttons.
			act.setMinimumSize(d);
			act.setPreferredSize(d);
			act.setMaximumSize(d);
			
			if(action == newAction)
			{
				// Kept as the anchor for the add popup menu.
				newButton = act;
			}
			buttonPanel.add(act);		
			buttonPanel.add(Box.createVerticalStrut(5));
		}
		
		buttonPanel.add(Box.createHorizontalGlue());
				
		return buttonPanel;
	}	

	public void refreshActions()
	{
		// Needs a selection whose ID is above 1, so the "none" placeholder (ID -1) and IDs 0 and 1
		// can never be edited or removed; selecting the placeholder disables both actions.
		boolean canDo = shapeList.getModel().getSize() >= 1 && shapeList.getSelectedIndex() != -1 && ((ShapeEntry) shapeList.getSelectedValue()).getID() > 1;
		
		if(canDo)
		{
			editAction.setEnabled(true);
			deleteAction.setEnabled(true);
		}
		else
		{			
			editAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}
	}
	
	public String getSelected()
	{
		// Requires a selection: with none, getSelectedValue returns null and toString throws.
		return shapeList.getSelectedValue().toString();
	}

	public void actionPerformed(ActionEvent e) 
	{
		// Commands are compared with the translated action names, so the action command must equal
		// the localized label text.
		if(e.getActionCommand().equals(lang.get("tset.shapes.add")))
		{
			JPopupMenu popup = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem(lang.get("tset.shapes.add.box"));
			menuItem.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// The new entry takes the next ID from the shared list and an empty name;
						// a non-null result means the user accepted it.
						BoxEditorDialog dg = new BoxEditorDialog(new ShapeEntry(G.getGame().getShapeList().nextShapeID(), "", ShapeFactory.createBox(0, 0, .5f, .5f)), true);
						if(dg.getResult() != null)
						{
							G.getGame().getShapeList().shapes.put(dg.getResult().getID(), dg.getResult());
							// Appending to listModel makes the new shape appear without rebuilding
							// the model.
							listModel.addElement(dg.getResult());
							ShapeChooserPanel.this.revalidate();
							ShapeChooserPanel.this.repaint();
						}
					
						dg.dispose();
					}
				}
			);			
			popup.add(menuItem);
			
			menuItem = new JMenuItem(lang.get("tset.shapes.add.poly"));
			menuItem.addActionListener
			(
				new ActionListener ()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// A triangle (0,0), (0,1), (1,1) is the starting polygon, and the current
						// tile image is passed as a backdrop when a page exists.
						PolygonDef poly = new PolygonDef();
						poly.addVertex(new Vec2(0f, 0f));
						poly.addVertex(new Vec2(0f, 1f));
						poly.addVertex(new Vec2(1f, 1f));
						
						Image img = null;
						if(page != null)
						{
							img = page.getCurrentTileImage();
						}
						
						PolyEditorDialog dg = 
							new PolyEditorDialog(SW.get(), new ShapeEntry(G.getGame().getShapeList().nextShapeID(), "", poly), true, true, img, 120, 120, true);
						if(dg.getResult() != null)
						{
							G.getGame().getShapeList().shapes.put(dg.getResult().getID(), dg.getResult());
							listModel.addElement(dg.getResult());
							ShapeChooserPanel.this.revalidate();
							ShapeChooserPanel.this.repaint();
						}
					
						dg.dispose();
					}
				}
			);			
			popup.add(menuItem);
	
			Component c = newButton;
			// The popup opens at the add button's own position.
			popup.show(c, c.getX(), c.getY());
		}
		else if(e.getActionCommand().equals(lang.get("tset.shapes.remove")))
		{
			int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[] {getSelected()}), "", lang.get("globals.remove"), lang.get("globals.noremove"));

			if(UI.choseYes(result))
			{
				ShapeEntry se = (ShapeEntry) shapeList.getSelectedValue();
				// The ID is boxed so the map's remove(Object) matches the Integer key.
				G.getGame().getShapeList().shapes.remove(Integer.valueOf(se.getID()));
				listModel.removeElement(se);
				// Index 0 is the "none" placeholder; selecting it fires valueChanged, which saves
				// a null shape into the tile or tiles.
				shapeList.setSelectedIndex(0);
			}
		}
		else if(e.getActionCommand().equals(lang.get("tset.shapes.edit")))
		{
			// Editing works on a copy, so a cancelled dialog leaves the stored entry untouched;
			// the cast assumes every edited shape is a PolygonDef.
			ShapeEntry copied = ((ShapeEntry) shapeList.getSelectedValue()).copy();
			PolygonDef p = (PolygonDef) copied.getShape();		
			PolygonDef c = p;
			
			// True for four vertices where v0 and v1 share x, v1 and v2 share y, v2 and v3 share
			// x, and v3 and v0 share y: for example (0,0), (0,1), (1,1), (1,0) opens the box
			// editor, while the default triangle goes to the polygon editor. p and c are the same
			// object.
			boolean isBox = p.getVertexCount() == 4 && c.getVertexArray()[3].y == c.getVertexArray()[0].y && c.getVertexArray()[1].x == c.getVertexArray()[0].x && c.getVertexArray()[2].y == c.getVertexArray()[1].y && c.getVertexArray()[3].x == c.getVertexArray()[2].x;
		
			if(p.getVertexCount() == 4 && isBox) //box
			{
				BoxEditorDialog dg = new BoxEditorDialog(copied, false);
				if(dg.getResult() != null)
				{
					((PolygonDef) G.getGame().getShapeList().shapes.get(dg.getResult().getID()).getShape()).set((PolygonDef) dg.getResult().getShape());
					G.getGame().getShapeList().shapes.get(dg.getResult().getID()).setName(dg.getResult().getName());
					revalidate();
					repaint();
				}
				
				dg.dispose();
			}
			else //poly
			{
				Image img = null;
				if(page != null)
				{
					img = page.getCurrentTileImage();
				}
				
				PolyEditorDialog dg = new PolyEditorDialog(SW.get(), copied, false, true, img, 120, 120, true);
				if(dg.getResult() != null)
				{					
					((PolygonDef) G.getGame().getShapeList().shapes.get(dg.getResult().getID()).getShape()).set((PolygonDef) dg.getResult().getShape());
					G.getGame().getShapeList().shapes.get(dg.getResult().getID()).setName(dg.getResult().getName());
					revalidate();
					repaint();
				}
							
				dg.dispose();
			}
		}
	}
				
	/**
	 * Creates listModel from the resource and plugs it into the filter's display model. The
	 * selection listener is not attached yet, so selecting here neither saves nor marks the page
	 * dirty.
	 */
	public void init(FilterableListModel model, ShapeResource list)
	{		
		listModel = new ShapeListModel(list);
		model.setActualModel(listModel);
		
		// Selects the entry equal to the tile's first shape when it has one; otherwise a single
		// tile falls back to index 0, the "none" placeholder.
		if(type != null && shapeList.getModel().getSize() > 0 && type.getShape(0) != null)
		{
			selectShape(type.getShape(0));
		}
		
		else if(type != null)
		{
			shapeList.setSelectedIndex(0);
		}
	}
		
	class ShapeListModel extends DefaultListModel
	{                
        public ShapeListModel(ShapeResource list)
		{
			super();
			refresh(list);
		}
        
        public void refresh(ShapeResource list)
        {
        	// The placeholder with ID -1 and a null shape always comes first, followed by each map
        	// entry in the map's key iteration order.
        	addElement(new ShapeEntry(-1, lang.get("shape.none"), null));
        	
    		for(Integer i : list.shapes.keySet())
			{
    			addElement(list.shapes.get(i));
			}
        }        
	}
	
	public JComponent createContentPanel()
	{		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);
		panel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		// Starts with an empty placeholder model; init later supplies the real one through
		// setActualModel.
		QuickListFilterField field = new QuickListFilterField(new DefaultListModel<String>());
		field.setMinimumSize(new Dimension(1, 20));
		field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		field.setBackground(Color.WHITE);
		field.setOpaque(false);
		
		field.getTextField().setBackground(Color.WHITE);
		field.getTextField().setOpaque(false);
		field.getTextField().setForeground(Color.DARK_GRAY);
		field.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		field.setFromStart(true);		
		
		shapeList = new JList(field.getDisplayListModel());
		shapeList.setCellRenderer(new ShapeItemRenderer());
		shapeList.setBorder(null);
		shapeList.setBackground(Theme.EDITOR_BG_COLOR);
		shapeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// HORIZONTAL_WRAP with a visible row count of -1 fits as many 92-pixel cells per row as
		// the width allows and wraps downward, so only vertical scrolling is needed.
		shapeList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		shapeList.setFixedCellWidth(ITEM_WIDTH);
		shapeList.setFixedCellHeight(ITEM_HEIGHT);	
		shapeList.setVisibleRowCount(-1);	
		
		JScrollPane scroller = UI.createScrollPane(shapeList);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		panel.add(scroller, BorderLayout.CENTER);
		
		init(field.getDisplayListModel(), G.getGame().getShapeList());
		shapeList.addListSelectionListener(this);
		
		RoundedPanel roundedPanel = new RoundedPanel(0);
		roundedPanel.setMaximumSize(new Dimension(100, 20));
		roundedPanel.setPreferredSize(new Dimension(100, 20));
		roundedPanel.setBackground(Color.WHITE);
		roundedPanel.setLayout(new BorderLayout());
		
		roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 8));
		roundedPanel.add(field, BorderLayout.CENTER);
		
		PaintPanel topPanel = new PaintPanel();
		topPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
		
		topPanel.setVertical(true);
		topPanel.setStartColor(Theme.BUTTON_BAR_START);
		topPanel.setEndColor(Theme.BUTTON_BAR_END);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		topPanel.add(Box.createVerticalStrut(25));
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(roundedPanel);			
		
		panel.add(topPanel, BorderLayout.NORTH);
		
		return panel;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while a selection is still adjusting. An empty selection is
		// pushed back to index 0, which fires another event that then saves.
		if(!e.getValueIsAdjusting())
		{
			if(shapeList.getSelectedIndex() == -1)
			{
				shapeList.setSelectedIndex(0);
			}
			else
			{
				save();
			}
		}
		// Runs on every event, adjusting or not, so the edit and remove buttons follow the current
		// selection.
		refreshActions();
	}
	
	public void save()
	{				
		// A selection must exist; valueChanged only calls this when the selected index is not -1.
		ShapeEntry shape = (ShapeEntry) shapeList.getSelectedValue();
		ArrayList<EditableTile> list;
		
		if(workingModel instanceof EditableTile)
		{
			// The placeholder has a null shape and clears the tile's shape; any other entry is
			// stored as the whole ShapeEntry.
			if(shape.getShape() == null)
				((EditableTile) workingModel).setShape(null);
			else				
				((EditableTile) workingModel).setShape(shape);
		}
		else
		{
			// Every tile in the list receives the same entry.
			list = (ArrayList<EditableTile>) workingModel;
			
			for(EditableTile t : list)
			{
				if(shape.getShape() == null)
					t.setShape(null);
				else
					t.setShape(shape);
			}
		}
		
		// page is used here without a null check, unlike the dialog code above.
		page.setDirty();
	}
	
	private void selectShape(ShapeEntry s)
	{
		int i = 0;
		ShapeEntry ds;
		
		// Walks listModel by index and selects each position whose entry equals s, so if there are
		// duplicates the last match stays selected.
		for(Enumeration e = listModel.elements(); e.hasMoreElements();)
		{
			Object o = e.nextElement();
			
			if(o != null)
			{
				ds = (ShapeEntry) o;
					
				if(ds.equals(s))
				{
					shapeList.setSelectedIndex(i);
				}
			}
			
			i++;
		}
	}
		
	/**
	 * Draws a 60 by 60 tile: an amber rounded background when selected, then a dark frame and a
	 * gray face, then the shape scaled 40 pixels per unit inside a 10-pixel margin.
	 */
	class ShapeIcon implements Icon
	{
		private ShapeEntry shape;
		private boolean selected;
		
		private static final int BORDER_THICKNESS = 2;
		private static final int DEFAULT_WIDTH = 60; 
		private static final int DEFAULT_HEIGHT = 60;
				
		public ShapeIcon(ShapeEntry shape)
		{
			this.shape = shape;
		}
		
		public int getIconHeight() 
		{			
			return DEFAULT_HEIGHT;
		}

		public int getIconWidth() 
		{			
			return DEFAULT_WIDTH;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
			int width = DEFAULT_WIDTH;
			int height = DEFAULT_HEIGHT;

			g.translate(x, y);
			
			if(selected)
			{
				g.setColor(new Color(220,155,55));
				g.fillRoundRect(0, 0, width, height, 15, 15);
			}
			
			g.setColor(new Color(50,50,50));
			// With width 60 and border 2, the dark frame starts at 3 and is 54 wide, reaching 57;
			// the gray face starts at 4 and is 52 wide, reaching 56.
			g.fillRoundRect(3, 3, width - BORDER_THICKNESS * 2 - 2, height - BORDER_THICKNESS * 2 - 2, 15, 15);

			g.setColor(Color.GRAY);
			g.fillRoundRect(4, 4, width - BORDER_THICKNESS * 2 - 4, height - BORDER_THICKNESS * 2 - 4, 15, 15);
			
			g.translate(10, 10);

			if(shape.getShape() != null)
			{
				ShapeDef bounds = shape.getShape();
				g.setColor(Color.ORANGE);
					
				if(bounds instanceof PolygonDef)
				{
					Vec2[] verts = ((PolygonDef) bounds).getVertexArray();
					int[] xp = new int[verts.length];
					int[] yp = new int[verts.length];
					
					for(int i = 0; i < verts.length; i++)
					{
						// For example, the vertex (1,1) maps to (40,40), which the earlier
						// translates place at (50,50) within the icon.
						xp[i] = (int) (verts[i].x * 40);
						yp[i] = (int) (verts[i].y * 40);
					}
					
					g.fillPolygon(xp, yp, verts.length);
				}
				
			}	
			else
			{
				// A null shape, which here means the "none" placeholder, is drawn as a crossed-out
				// 40-pixel square. Shapes that are not polygons draw nothing.
				g.setColor(Color.LIGHT_GRAY);
				
				g.drawRect(0, 0, 40, 40);
				g.drawLine(0, 0, 40, 40);
				g.drawLine(40, 0, 0, 40);
			}
			
			g.translate(-10, -10);
			// Both translations are undone so the Graphics is returned with the offset it had on
			// entry.
			g.translate(-x, -y);
		}
	}
	
    /**
     * One label is reused for every cell; each call builds a fresh icon carrying the cell's
     * selection state.
     */
    class ShapeItemRenderer extends JLabel implements ListCellRenderer 
    {
    	private ShapeIcon icon;
    	
        public ShapeItemRenderer() 
        {
            setOpaque(false);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setForeground(Color.WHITE);
        }        

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
        	ShapeEntry s = (ShapeEntry) value;
        	icon = new ShapeIcon(s);
			icon.selected = isSelected;
			setIcon(icon);
			// "shape" is the fallback text when the entry has no name; otherwise the name is shown
			// in bold through HTML, so the placeholder shows its localized "none" label.
			setText("shape");
			
			if(s.getName() != null)
			{
				setText("<html><b>" + s.getName() + "</b></html>");
			}
   			
			return this;
        }
    }
}
