/*
 * Hosts a PolyEditorPanel in a dialog and turns the edit into a result: OK keeps the edited
 * ShapeEntry once the editor verifies, and Cancel clears it. The dialog size depends on the mode.
 * Precision mode uses a fixed 650 by 505, while pixel mode adds the actor's size, so a 120 by 120
 * actor gives 770 by 570. The constructor shows the dialog right after building its content.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.physics.util.PolygonDef;
import callera.sw.actions.Actions;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class PolyEditorDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 650;
	public static final int HEIGHT = 505;
	
	private ShapeEntry result;
	private PolyEditorPanel editor;
	private JButton okButton;	
	
	private boolean usePrecision;
	private int actorWidth;
	private int actorHeight;
	private Image img;	
	
	private boolean isTile = false;
	
	/**
	 * Builds a sample triangle entry in precision mode and opens the dialog; loadActions must run
	 * first because PolyEditor copies its actions by key.
	 */
	public static void main(String[] args) throws Exception
	{
		Actions.loadActions();
		
		PolygonDef polygon = new PolygonDef();
		polygon.addVertex(new Vec2(0, 0));
		polygon.addVertex(new Vec2(1, 1));
		polygon.addVertex(new Vec2(0, 1));
		
		PolyEditorDialog controller = new PolyEditorDialog
		(
			null,
			new ShapeEntry(1, "", polygon),
			true,
			true,
			new ImageIcon(new URL("http://s4.tinypic.com/htwbx0_th.jpg")).getImage(),
			120,
			120,
			false
		);
		
		System.exit(0);
	}

	public PolyEditorDialog
	(
		JFrame parentFrame, 
		ShapeEntry result, 
		boolean createNew, 
		boolean usePrecision, 
		Image img,
		int actorWidth,
		int actorHeight,
		boolean isTile
	)
	{	
		super(parentFrame, createNew ? lang.get("tset.poly.add.title") : lang.get("tset.poly.edit.title"), usePrecision ? WIDTH : actorWidth + WIDTH, usePrecision ? HEIGHT : actorHeight + 450, new Color(80, 80, 80), false);
		
		this.result = result;
	    this.usePrecision = usePrecision;
	    this.actorWidth = actorWidth;
	    this.actorHeight = actorHeight;
	    this.img = img;
		this.isTile = isTile;
		
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);		
	}
	
    public JComponent createContentPanel() 
    {
        editor = new PolyEditorPanel(okButton, result, usePrecision, img, actorWidth, actorHeight, isTile);
        return editor;
    }	
	
    public JPanel createButtonPanel() 
    {
    	okButton = new GroupButton(0);
    	
        okButton.setAction(new AbstractAction(lang.get("globals.ok")) 
        {
            public void actionPerformed(ActionEvent e) 
            {
            	// Nothing is taken while the editor does not verify. In precision mode every
            	// vertex is divided by 120, reversing the scaling PolyEditor applied when it
            	// loaded the polygon, so a stored 60 returns to 0.5.
            	if(editor.verify())
            	{
            		result = editor.getResult();
            	
            		if(usePrecision)
            		{
            			PolygonDef polygon = (PolygonDef) result.getShape();
            			
            			for(Vec2 v : polygon.getVertexList())
            			{
            				v.x /= 120;
            				v.y /= 120;
            			}
            		}            		
            		
            		// The dialog is only hidden here; result stays set so getResult can return the
            		// edit.
            		setVisible(false);
            	}               
            }
        });

        JButton cancelButton = new GroupButton(0);        	
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
        {
            public void actionPerformed(ActionEvent e) 
            {
                cancel();
            }
        });

        return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{okButton, cancelButton}, 0);
    }
    
    /**
     * Clearing result is what makes getResult return null after Cancel.
     */
    public void cancel()
    {
    	result = null;
    	setVisible(false);
    }
    
    /**
     * Returns the editor's entry rather than the stored field, so the editor must still exist;
     * after Cancel this returns null.
     */
    public ShapeEntry getResult()
    {
		if(result != null)
		{
			return editor.getResult();
    	}    
		
		return null;
    }
    
	@Override
	public void dispose() 
	{
		// The editor is disposed before its reference and result are dropped, so getResult
		// afterwards returns null.
		removeAll();
		editor.dispose();
		result = null;
		editor = null;
		img = null;
		super.dispose();		
	}	
}
