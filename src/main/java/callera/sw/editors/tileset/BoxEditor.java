/*
 * Edits a rectangular collision shape as whole percentages, using a name field plus x, y, width
 * and height spinners ranged 0 to 100. Building the content scales the shape's four vertices by
 * 100 in place, and BoxEditorDialog divides them back on OK. Each spinner edit runs its update
 * method, which clamps against 100, moves the relevant vertices in the model and asks
 * BoxEditorPanel to repaint the preview. Name checks come through the FieldVerifier callback,
 * which writes an accepted name into the model and enables or disables the OK button.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.physics.util.PolygonDef;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class BoxEditor extends JPanel implements FieldVerifier
{         			
	/**
	 * This is the scale between the stored fractions and the edited percentages, and also the
	 * spinners' upper bound. The update methods use the literal 100 for the same limit.
	 */
	private static final int PRECISION = 100;
	
	private static LanguagePack lang = LanguagePack.get();
    
    private AutoVerifyField nameField;
        
    private JSpinner xField;
    private JSpinner yField;
    private JSpinner wField;
    private JSpinner hField;
    
    private ShapeEntry model;
    
    private BoxEditorPanel parentPanel;
    
    public BoxEditor(BoxEditorPanel parentPanel, ShapeEntry model)
    {
    	this.model = model;
    	this.parentPanel = parentPanel;
    	
        setOpaque(false);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));        
        add(createContentPanel(), BorderLayout.CENTER);
    }
    
    public void dispose()
    {
    	xField = null;
    	yField = null;
    	wField = null;
    	hField = null;
    	
    	model = null;
    	
    	removeAll();
    	setVisible(false);
    }
    
    public JComponent createContentPanel()
    {    
        DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
           
        nameField = new AutoVerifyField(this, "");        
        nameField.getTextField().setText(model.getName());        
        panel.addTextField(lang.get("shape.name"), nameField);      
        
        // The cast needs the shape to be a PolygonDef. The update methods assume four vertices: 0
        // at (x, y), 1 at (x, y+h), 2 at (x+w, y+h) and 3 at (x+w, y).
        PolygonDef polygon = (PolygonDef) model.getShape();
        Vec2[] pts = polygon.getVertexArray();
                
        // There is one listener per spinner, and each calls its update method on any text change,
        // using the polygon captured here.
        DocumentListener xl = new DocumentListener()
        {
        	public void changedUpdate(DocumentEvent e)
        	{
        		updateX(polygon);
        	}
        	
        	public void insertUpdate(DocumentEvent e)
        	{
        		updateX(polygon);
        	}
        	
        	public void removeUpdate(DocumentEvent e)
        	{
        		updateX(polygon);
        	}
        };
        
        DocumentListener yl = new DocumentListener()
        {
        	public void changedUpdate(DocumentEvent e)
        	{
        		updateY(polygon);
        	}
        	
        	public void insertUpdate(DocumentEvent e)
        	{
        		updateY(polygon);
        	}
        	
        	public void removeUpdate(DocumentEvent e)
        	{
        		updateY(polygon);
        	}
        };
        
        DocumentListener wl = new DocumentListener()
        {
        	public void changedUpdate(DocumentEvent e)
        	{
        		updateW(polygon);
        	}
        	
        	public void insertUpdate(DocumentEvent e)
        	{
        		updateW(polygon);
        	}
        	
        	public void removeUpdate(DocumentEvent e)
        	{
        		updateW(polygon);
        	}
        };
        
        DocumentListener hl = new DocumentListener()
        {
        	public void changedUpdate(DocumentEvent e)
        	{
        		updateH(polygon);
        	}
        	
        	public void insertUpdate(DocumentEvent e)
        	{
        		updateH(polygon);
        	}
        	
        	public void removeUpdate(DocumentEvent e)
        	{
        		updateH(polygon);
        	}
        };
        
        // Scale the vertices up to whole percentages for editing
        for(int i = 0; i < 4; ++i)
        {
        	// This changes the shape in place. Values round to the nearest whole percentage, so
        	// 0.29 becomes 29 and 0.999 becomes 100.
        	polygon.getVertexList().get(i).x = (int) Math.round(polygon.getVertexList().get(i).x * PRECISION);
        	polygon.getVertexList().get(i).y = (int) Math.round(polygon.getVertexList().get(i).y * PRECISION);
        }
        
        panel.addGenericRow(lang.get("tset.shapes.x"),	DialogPanel.wrapSpinner(xField = DialogPanel.createSpinner
        (
    		0,
    		PRECISION,
    		(int) pts[0].x,
    		1,
    		xl
        ), "%"));
        
        panel.addGenericRow(lang.get("tset.shapes.y"), DialogPanel.wrapSpinner(yField = DialogPanel.createSpinner
        (
    		0,
    		PRECISION,
    		(int) pts[0].y,
    		1,
    		yl
        ), "%"));
        
        panel.addGenericRow(lang.get("shape.w"), DialogPanel.wrapSpinner(wField = DialogPanel.createSpinner
        (
        	0,
    		PRECISION,
    		(int) (pts[3].x - pts[0].x),
    		1,
    		wl
        ), "%"));
        
		panel.addGenericRow(lang.get("shape.h"), DialogPanel.wrapSpinner(hField = DialogPanel.createSpinner
        (
        	0,
    		PRECISION,
    		(int) (pts[1].y - pts[0].y),
    		1,
    		hl
        ), "%"));

        panel.finishBlock();        
        panel.addVerticalGlue();

        // The name check runs once so the OK button matches the starting name. Then each update
        // runs with all four spinners in place, which clamps the starting values and repaints the
        // preview.
        verify();
        
        updateX(polygon);
    	updateY(polygon);
    	updateW(polygon);
    	updateH(polygon);
    	
        return panel;        
    }
    
    /**
     * Shifts the whole box sideways by the change from vertex 0's x. Example: with x 30 and width
     * 60, typing 50 gives 110, which is over 100, so the spinner returns to 30 and nothing moves.
     * Typing 35 instead shifts all four vertices by 5.
     */
    public void updateX(PolygonDef polygon)
    {
    	// Any exception, such as a value that does not parse as an int or a spinner field that is
    	// still null, is swallowed, and the call just returns.
    	try
    	{
    		int x = Integer.parseInt("" + xField.getValue());
    		int oldX = (int) polygon.getVertexArray()[0].x;
    		int width = Integer.parseInt("" + wField.getValue());
    		
    		if(x + width > 100)
    		{
    			xField.setValue(oldX);
    			return;
    		}
    		
    		int dx = x - oldX;

    		for(int i = 0; i < 4; ++i)
    		{
    			polygon.getVertexList().get(i).x += dx;
    		}
    		
    		parentPanel.refreshShape(model);
    	}
    	
    	catch(Exception e)
    	{
    		
    	}
    }
    
    /**
     * Works like updateX on the vertical axis: all four y values shift, and a y plus height above
     * 100 resets the spinner instead.
     */
    public void updateY(PolygonDef polygon)
    {
    	try
    	{
    		int y = Integer.parseInt("" + yField.getValue());
    		int oldY = (int) polygon.getVertexArray()[0].y;
    		int height = Integer.parseInt("" + hField.getValue());
    		
    		if(y + height > 100)
    		{
    			yField.setValue(oldY);
    			return;
    		}
    		
    		int dy = y - oldY;
    				
    		for(int i = 0; i < 4; ++i)
    		{
    			polygon.getVertexList().get(i).y += dy;
    		}
    		
    		parentPanel.refreshShape(model);
    	}
    	
    	catch(Exception e)
    	{
    		
    	}
    }
    
    /**
     * Resizes from the right edge by moving only vertices 2 and 3. The change applied is
     * min(width, 100 - x) minus the current width. Example: with x 30, width 50 and a spinner
     * value of 80, the sum 110 reaches 100, so the spinner becomes 70 and the right edge moves by
     * 20, from 80 to 100.
     */
    public void updateW(PolygonDef polygon)
    {	
		try
		{
			int oldWidth = (int) (polygon.getVertexArray()[3].x - polygon.getVertexArray()[0].x);
			int width = Integer.parseInt("" + wField.getValue());
			int x = (int) polygon.getVertexArray()[0].x;

			int dw;
			
			if(x + width >= 100)
			{
				wField.setValue(100 - x);	
			}

			dw = Math.min(width, 100 - x) - (int) (polygon.getVertexArray()[3].x - polygon.getVertexArray()[0].x);
			polygon.getVertexList().get(2).x += dw;
			polygon.getVertexList().get(3).x += dw;

    		parentPanel.refreshShape(model);
    	}
    	
    	catch(Exception e)
    	{
    		
    	}
    }
    
    /**
     * Works like updateW for height: it moves vertices 1 and 2 in y and caps y plus height at 100.
     */
    public void updateH(PolygonDef polygon)
    {
    	try
    	{   		 		
    		int oldHeight = (int) (polygon.getVertexArray()[1].y - polygon.getVertexArray()[0].y);
    		int height = Integer.parseInt("" + hField.getValue());
    		int y = (int) polygon.getVertexArray()[0].y;
    		
    		int dh;
    					
    		if(y + height >= 100)
			{
    			hField.setValue(100 - y);
			}

			dh = Math.min(height, 100 - y) - (int) (polygon.getVertexArray()[1].y - polygon.getVertexArray()[0].y);
			polygon.getVertexList().get(1).y += dh;
			polygon.getVertexList().get(2).y += dh;
			
    		parentPanel.refreshShape(model);	       
    	}
    	
    	catch(Exception e)
    	{
    		
    	}
    }

    public boolean verify()
    {
        return nameField.verify();
    }

    /**
     * The result is passed to the field's setState, and it also enables or disables the OK button
     * held by BoxEditorPanel.
     */
    public boolean verifyText(JTextField textField, String text)
    {
    	boolean result = verifyName(text);

        nameField.setState(result);
        this.parentPanel.getButton().setEnabled(result);
        return result;
    }
    
    /**
     * Null or blank text fails first, then any name already used by another shape. An accepted
     * name is written into the model at once, untrimmed, while the duplicate check uses the
     * trimmed text.
     */
    private boolean verifyName(String text)
    {
        boolean result = !isEmpty(text);
        if(!result)
        {
        	return false;
        }
        
        result = !isDuplicate(text.trim());
        if (result)
        {
			model.setName(text);
			return true;
		}

        return result;
    }
    
    private boolean isEmpty(String text)
    {
    	if (text == null)
    	{
            return true;
        }
    	text = text.trim();
        return (text.length() <= 0);
    }
    
    /**
     * Uses an exact, case-sensitive match and skips the entry with this model's ID, so a shape may
     * keep its own name.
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
}
