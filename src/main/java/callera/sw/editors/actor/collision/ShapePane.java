/*
 * Builds the collision-shape pane for an animation: a toolbar and scrollable preview on one side,
 * and a side panel showing a message or an editor for the single selected shape. The animation's
 * shape map is wrapped in a CollisionModel for the preview, and added shapes take IDs from that
 * model and become the selection. setSelection saves the previous editor and picks a box, circle
 * or polygon editor by geometry. update pushes the selection's position into the editor, and save
 * flushes the editor and writes the map back.
 */
package callera.sw.editors.actor.collision;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.tileset.PolyEditorDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GradientPanel;

public final class ShapePane extends JPanel implements ActionListener
{
    /**
     * Shared by all panes; action commands are matched against its strings, so button labels and
     * command matching rest on the same keys.
     */
    private static LanguagePack lang = LanguagePack.get();
    
    /**
     * Created in createToolbar and kept so dispose can detach this pane as their listener.
     */
    private SAction rename, phys, remove;
    private SAction zoomIn, zoomOut;
    
    private EditableAnimation model;
    /**
     * Shape map taken from the animation; the same reference goes to CollisionModel and is written
     * back by save.
     */
    private HashMap<Integer, ShapeEntry> workingModel;
    private CollisionModel shapes;
    
    private JPanel editorPanel;
    /**
     * Editor for the current single selection, or null while the side panel shows a message;
     * update and save skip it when null.
     */
    private Updateable editor;
    
    /**
     * Selection whose position update pushes into the editor; null after an empty or multi-object
     * selection.
     */
    private Selection currSelection;
    
    private PreviewPanel preview;
    private JPanel wrapper;
    private CollisionPage parentPage;
    
    public ShapePane(CollisionPage collisionPage, EditableAnimation model)
    {        
        parentPage = collisionPage;
        this.model = model;
        this.workingModel = model.getShapes();
        
        setLayout(new BorderLayout());        
        add(createContentPanel(), BorderLayout.CENTER);
        
        // With no shapes, nothing is selected, so show the empty message at the fixed side-panel
        // width that setSelection applies.
        if(workingModel.size() == 0)
        {
        	setSelection(null);
        }
    }
    
    public void setDirty()
    {
        parentPage.setDirty();
    }
    
    public PreviewPanel getPreviewPanel()
    {
        return preview;
    }
    
    /**
     * Tears down the collision model and side panel, then the editor, action listeners and
     * preview; afterwards the pane's fields are null and it can't be reused.
     */
    public void dispose() 
    {
        model = null;
        workingModel = null;
        
        shapes.dispose();
        shapes = null;
        
        editorPanel.removeAll();
        editorPanel.setVisible(false);
        editorPanel = null;
        
        // The editor is null while a message panel is shown.
        if(editor != null)
        {
            editor.dispose();
        }
        
        editor = null;
        
        rename.removeListener(this);
        phys.removeListener(this);
        remove.removeListener(this);
        
        rename = null;
        phys = null;
        remove = null;
        
        preview.dispose();
        parentPage = null;
        preview = null;
        
        removeAll();
        setVisible(false);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Commands are compared with localized labels, so these must use the same keys as the
        // buttons built in createToolbar.
        if(e.getActionCommand().equals(lang.get("shape.add.box")))
        {
            // Brackets the modal dialog with the task manager; a null result from the dialog is
            // ignored by addShape.
            SW.get().getApp().getTaskManager().preShowDialog(false);
            addShape(AddBox.show(SW.get(), model));
            SW.get().getApp().getTaskManager().postShowDialog(false);
        }
        
        else if(e.getActionCommand().equals(lang.get("shape.add.circle")))
        {            
            SW.get().getApp().getTaskManager().preShowDialog(false);
            addShape(AddCircle.show(SW.get()));
            SW.get().getApp().getTaskManager().postShowDialog(false);
        }
        
        else if(e.getActionCommand().equals(lang.get("shape.add.poly")))
        {
            // The starting polygon is a right triangle over the lower-left half of the current
            // image, e.g. a 64x32 image gives (0,0), (0,32), (64,32).
            PolygonDef b = new PolygonDef();
            
    		int awidth = model.getCurrentImage().getWidth(null);
    		int aheight = model.getCurrentImage().getHeight(null);			
			
			b.addVertex(new Vec2(0, 0));
			b.addVertex(new Vec2(0, aheight));
			b.addVertex(new Vec2(awidth, aheight));
			
    		// The entry gets a provisional ID from the game's shape list; addShape overwrites it
    		// with the collision model's next ID.
    		PolyEditorDialog dg =
    			new PolyEditorDialog
    			(
    				SW.get(),
    				new ShapeEntry
    				(
    					G.getGame().getShapeList().nextShapeID(),
    					"",
    					b
    				),
    				true,
    				false,
    				model.getCurrentImage(),
    				awidth,
    				aheight,
    				false
    			);
    		
    		// A null result means no shape came back, and nothing is added.
    		if(dg.getResult() != null)
    		{
                // Density is set on the starting definition b before the dialog's result is added.
                b.density = 0.1f;
    		    addShape(dg.getResult());
    			revalidate();
    			repaint();
    		}
    		
    		// Disposed on both paths, after any result has been taken.
    		dg.dispose();
        }
        
        else if(e.getActionCommand().equals(lang.get("tools.zoom.in")))
        {
            // Zooming changes the preview's size, so the scrolled wrapper is revalidated.
            preview.zoomIn();
            revalidate();
            repaint();
        }
        
        else if(e.getActionCommand().equals(lang.get("tools.zoom.out")))
        {
            preview.zoomOut();
            revalidate();
            repaint();
        }
    }
    
    /**
     * Adds the shape and makes it the only selection in the preview; null input is ignored.
     */
    public void addShape(ShapeEntry s)
    {
        if(s != null)
        {
            // Whatever ID the entry carried is replaced with the collision model's next ID.
            int ID = shapes.getNextID();
            s.setID(ID);
            
            shapes.add(s);
            // The old selection is cleared first so the new shape ends up selected alone.
            preview.deselect();
            preview.select(shapes.getShapeSelection(s.getID()));
            preview.repaint();
            setDirty();
        }
    }
    
    public JPanel createToolbar()
    {
        PaintPanel buttonPanel = new PaintPanel();

        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR), BorderFactory.createEmptyBorder(8, 6, 6, 6)));
        buttonPanel.setVertical(true);
        buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
        buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
        
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // Each button's action and label share the key that actionPerformed matches on.
        SAction add = Actions.getAction("shape.add.box").getCopy();
        add.setListener(this);
        buttonPanel.add(UI.createMacButton(add, lang.get("shape.add.box")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        
        add = Actions.getAction("shape.add.circle").getCopy();
        add.setListener(this);
        buttonPanel.add(UI.createMacButton(add, lang.get("shape.add.circle")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        
        add = Actions.getAction("shape.add.poly").getCopy();
        add.setListener(this);
        buttonPanel.add(UI.createMacButton(add, lang.get("shape.add.poly")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        
        // Together with the preceding 8-pixel strut this leaves a 28-pixel gap between the add
        // buttons and the zoom buttons.
        buttonPanel.add(Box.createHorizontalStrut(20));
        
        AbstractButton b;
        
        zoomIn = Actions.getAction("tools.zoom.in").getCopy();
        zoomIn.setListener(this);
        buttonPanel.add(b = UI.createMacButton(zoomIn, lang.get("tools.zoom.in")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        // The button text is replaced after creation, so the zoom buttons show this fixed text
        // rather than the localized label.
        b.setText("Zoom In");
        
        zoomOut = Actions.getAction("tools.zoom.out").getCopy();
        zoomOut.setListener(this);
        buttonPanel.add(b = UI.createMacButton(zoomOut, lang.get("tools.zoom.out")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        b.setText("Zoom Out");
        
        // Created and wired to this pane here; dispose detaches this pane from these three.
        phys = Actions.getAction("shape.editphys").getCopy();
        phys.setListener(this);
        
        rename = Actions.getAction("shape.rename").getCopy();
        rename.setListener(this);
        
        remove = Actions.getAction("shape.remove").getCopy();
        remove.setListener(this);
        
        return buttonPanel;
    }
    
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setBackground(Theme.LIGHT_BG_COLOR);
        panel.setLayout(new BorderLayout());
        
        // The side panel is built first, so editorPanel exists before createMainPanel builds the
        // collision model and preview.
        panel.add(createShapePanel(), BorderLayout.EAST);
        panel.add(createMainPanel(), BorderLayout.CENTER);
        
        return panel;
    }
    
    private JPanel createMainPanel()
    {
        JPanel panel = new JPanel();
        panel.setBackground(Theme.LIGHT_BG_COLOR);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 10));
        
        JPanel titleWrapper = new JPanel();
        titleWrapper.setLayout(new BorderLayout());
        
        PaintPanel title = new GradientPanel(lang.get("shape.main"));
        title.setPreferredSize(new Dimension(258, 20));
        title.add(Box.createHorizontalStrut(5));
        title.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
        
        titleWrapper.add(title, BorderLayout.NORTH);
        titleWrapper.add(createToolbar(), BorderLayout.CENTER);
        
        BottomShapeBar status = new BottomShapeBar();
        // shapes and preview are created here, so both are set once the constructor's
        // createContentPanel call returns.
        shapes = new CollisionModel(workingModel);
        preview = new PreviewPanel(model, shapes, status, this);
         
        wrapper = new JPanel();
        wrapper.setBackground(Theme.APP_COLOR);
        wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // GridBagLayout with default constraints centres the single preview inside the scrolled
        // area.
        GridBagLayout layout = new GridBagLayout();
        wrapper.setLayout(layout);
        wrapper.add(preview);
        
        JScrollPane scroller = UI.createScrollPane(wrapper);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        
        panel.add(titleWrapper, BorderLayout.NORTH);
        panel.add(status, BorderLayout.SOUTH);
        panel.add(scroller, BorderLayout.CENTER);
        
        return panel;
    }
    
    private JPanel createShapePanel()
    {
        JPanel panel = new JPanel();
        panel.setBackground(Theme.LIGHT_BG_COLOR);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 20));
        
        PaintPanel title = new GradientPanel(lang.get("shape.shape"));
        title.add(Box.createHorizontalStrut(5));
        title.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
        
        // createEmptyPanel fills this new panel with the "none" message and returns the same
        // panel, so the reassignment keeps this instance.
        editorPanel = new JPanel();
        editorPanel.setBackground(Theme.APP_COLOR);
        editorPanel.setLayout(new BorderLayout());
        editorPanel = createEmptyPanel();

        panel.add(title, BorderLayout.NORTH);
        panel.add(editorPanel, BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * Shape definition currently shown in the editor; selecting it again keeps the open editor
     * instead of rebuilding it. Null after no selection or a group.
     */
    private ShapeDef lastShape = null;
    
    public void setSelection(Selection s)
    {
        // Cleared up front. setSelectionHelper sets it again, as does picking the same shape again.
        currSelection = null;
        
        // A group or an empty selection forgets the last shape, so the next single-shape pick
        // always rebuilds the editor.
        if(s == null || s instanceof GroupSelection)
        {
            lastShape = null;
        }
        
        else
        {
        	ShapeSelection shape = (ShapeSelection)s;
        	ShapeDef shapeDef = shape.getShape().getShape();
        	
        	// Same definition by reference: keep the open editor and its unsaved state, and only
        	// restore currSelection.
        	if(shapeDef == lastShape)
        	{
        		currSelection = s;
        		return;
        	}
        	
        	else
        	{
        		lastShape = shapeDef;
        	}
        }
        
        // From here the side panel is rebuilt. The previous editor is saved only on the
        // single-shape paths, inside setSelectionHelper.
        editorPanel.removeAll();
                
        if(s == null || s.getNumObjects() == 0)
        {
            createEmptyPanel();
        }
        
        else if(s.getNumObjects() > 1)
        {
            // Two or more objects show a message only, which also sets editor to null.
            createManyPanel();
        }
        
        else if(s instanceof GroupSelection)
        {        	
            // Reached for a group reporting exactly one object. Each member goes through the
            // helper, which casts it to ShapeSelection.
            GroupSelection group = (GroupSelection)s;
            
            for(Selection selection : group.getObjects())
            {
            	setSelectionHelper(selection);
            }
        }
        
        else
        {
        	setSelectionHelper(s);
        }
        
        // Pins the side panel to 410 pixels wide; a height of 1 lets the BorderLayout stretch it
        // vertically.
        editorPanel.setMaximumSize(new Dimension(410, Integer.MAX_VALUE));
        editorPanel.setPreferredSize(new Dimension(410, 1));
        editorPanel.setMinimumSize(new Dimension(410, 1));
        
        editorPanel.revalidate();
        editorPanel.repaint();
    }
    
    /**
     * Saves the open editor before replacing it, so its edits land on the shape it was built for,
     * then picks an editor by geometry. A shape that isn't a CircleDef must be a PolygonDef, or
     * the cast throws.
     */
    private void setSelectionHelper(Selection s)
    {
        currSelection = s;
        
        ShapeSelection shape = (ShapeSelection)s;
        ShapeDef shapeDef = shape.getShape().getShape();
        
        if(editor != null)
        {
            editor.save();
        }

        if(shapeDef instanceof CircleDef)
        {
            createCirclePanel(shape.getShape());
        }
        
        else
        {
            PolygonDef p = (PolygonDef)shapeDef;
            PolygonDef c = p;
            
            // Tests for an axis-aligned rectangle in vertex order 0,1,2,3: edges 0-1 and 3-2
            // horizontal, 0-3 and 1-2 vertical. (0,0),(10,0),(10,5),(0,5) passes all four; a
            // rotated square fails and gets the polygon editor.
            boolean isBox = 
            	p.getVertexCount() == 4 &&
            		c.getVertexArray()[1].y == c.getVertexArray()[0].y &&
            		c.getVertexArray()[3].x == c.getVertexArray()[0].x &&
            		c.getVertexArray()[3].y == c.getVertexArray()[2].y &&
            		c.getVertexArray()[2].x == c.getVertexArray()[1].x;
            
            if(p.getVertexCount() == 4 && isBox)
            {
                createBoxPanel(shape.getShape());
            }
            
            else
            {
                // The polygon editor also takes the selection's integer position.
                createPolygonPanel(shape.getShape(), s.getX(), s.getY());
            }
        }
    }
    
    /**
     * The entry argument isn't read; the whole preview is repainted and the page marked dirty.
     */
    public void refreshShape(ShapeEntry shape)
    {
        preview.repaint();
        setDirty();
    }
    
    public void createBoxPanel(ShapeEntry shape)
    {
        JPanel messagePanel = new JPanel();
        messagePanel.setBackground(Theme.APP_COLOR);
        messagePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        messagePanel.setLayout(new BorderLayout());
        
        // The new editor replaces the field; setSelectionHelper saved the previous one beforehand.
        BoxEditor panel = new BoxEditor(this, shape);
        editor = panel;

        messagePanel.add(panel, BorderLayout.CENTER);
        
        editorPanel.add(messagePanel, BorderLayout.CENTER);
        editorPanel.add(new BlankBottomBar(), BorderLayout.SOUTH);
    }
    
    public void createCirclePanel(ShapeEntry shape)
    {
        JPanel messagePanel = new JPanel();
        messagePanel.setBackground(Theme.APP_COLOR);
        messagePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        messagePanel.setLayout(new BorderLayout());
        
        CircleEditor panel = new CircleEditor(this, shape);
        editor = panel;
        
        messagePanel.add(panel, BorderLayout.CENTER);
        
        editorPanel.add(messagePanel, BorderLayout.CENTER);
        editorPanel.add(new BlankBottomBar(), BorderLayout.SOUTH);
    }
    
    public void createPolygonPanel(ShapeEntry shape, int x, int y)
    {
        JPanel messagePanel = new JPanel();
        messagePanel.setBackground(Theme.APP_COLOR);
        messagePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        messagePanel.setLayout(new BorderLayout());
        
        PolygonEditor panel = new PolygonEditor(this, shape, model, x, y);
        editor = panel;
        
        messagePanel.add(panel, BorderLayout.CENTER);
        
        editorPanel.add(messagePanel, BorderLayout.CENTER);
        editorPanel.add(new BlankBottomBar(), BorderLayout.SOUTH);
    }
    
    public JPanel createEmptyPanel()
    {
        return createMessagePanel(lang.get("shape.select.none"));
    }
    
    public JPanel createManyPanel()
    {
        return createMessagePanel(lang.get("shape.select.many"));
    }
    
	/**
	 * Adds the message to editorPanel itself and returns editorPanel, not a new component.
	 */
	public JPanel createMessagePanel(String s)
	{
        JPanel messagePanel = new JPanel();
        messagePanel.setBackground(Theme.BG_COLOR);
        messagePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        messagePanel.setLayout(new BorderLayout());
        
        // HTML markup centres and bolds the text, which is inserted as given.
        JLabel label = new JLabel("<html><center><b>" + s + "</b></center></html>");
        label.setForeground(Theme.TEXT_COLOR);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        messagePanel.add(label, BorderLayout.CENTER);
        
        editorPanel.add(messagePanel, BorderLayout.CENTER);
        editorPanel.add(new BlankBottomBar(), BorderLayout.SOUTH);
        
        // With no editor, update and save skip the editor step.
        editor = null;
        
        return editorPanel;
    }
        
    /**
     * Refreshes the open editor, then feeds it the current selection's position; nothing happens
     * while only a message is shown.
     */
    public void update()
    {
        if(editor != null)
        {
            editor.update();
        
            if(currSelection != null)
            {
                editor.update(currSelection.getX(), currSelection.getY());
            }
            
            revalidate();
            repaint();
            // Hands keyboard focus back to the preview after the editor refresh.
            preview.requestFocusInWindow();            
        }
    }
    
    /**
     * Always passes.
     */
    public boolean verify()
    {
        return true;
    }
    
    /**
     * Flushing the editor first puts its pending values in the shape map before the map is set on
     * the animation.
     */
    public void save()
    {
        if(editor != null)
        {
            editor.save();
        }
        
        model.setShapes(workingModel);
    }
}
