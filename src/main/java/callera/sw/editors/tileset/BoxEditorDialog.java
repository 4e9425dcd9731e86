/*
 * Wraps BoxEditorPanel in a fixed-size dialog titled for adding or editing a box shape, and shows
 * it as soon as it is constructed. OK runs the panel's check, takes the edited entry and divides
 * every vertex coordinate by 100, turning the editor's percentages back into fractions, before
 * hiding the dialog. Cancel clears the result instead, so getResult then yields null.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.physics.util.PolygonDef;
import callera.sw.SW;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class BoxEditorDialog extends CalleraDialog
{          
	private static LanguagePack lang = LanguagePack.get();

    public static final int WIDTH = 370;
    public static final int HEIGHT = 270;

    private ShapeEntry result;
    private BoxEditorPanel editor;
    
    private JButton okButton;
    
    public BoxEditorDialog(ShapeEntry result, boolean createNew)
    {
        super
        (
        	SW.get(),
        	createNew ? lang.get("tset.shapes.add.title") : lang.get("tset.shapes.edit.title"), 
        	WIDTH, 
        	HEIGHT,
        	new Color(80, 80, 80),
        	false
        );

        this.result = result;
        add(createContentPanel(), BorderLayout.CENTER);
        setVisible(true);
    }
    
    @Override
    public JComponent createContentPanel()
    {
        // The OK button is handed to the panel so that the name check can enable or disable it.
        return editor = new BoxEditorPanel(okButton, result);
    }

    @Override
    public JPanel createButtonPanel()
    {           
    	okButton = new GroupButton(0);
        okButton.setAction(new AbstractAction(lang.get("globals.ok")) 
        {
            public void actionPerformed(ActionEvent e) 
            {
                if (editor.verify())
                {
                    result = editor.getResult();
                    
                    PolygonDef p = (PolygonDef) result.getShape();
                    
                    // Scale the percentages back down
                    for(Vec2 v : p.getVertexList())
            		{
            			v.x /= 100f;
            			v.y /= 100f;
            		}
                    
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
                
        return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{ okButton, cancelButton }, 0);
    }

    @Override
    public void cancel()
    {
        result = null;
        setVisible(false);
    }
    
    /**
     * result holds the constructor's entry until cancel clears it, so this returns the panel's
     * model whenever no cancel has happened. That model is the same object that was passed to the
     * constructor.
     */
    public ShapeEntry getResult()
    {
        if(result != null)
        {
            return editor.getResult();
        }

        return null;
    }
    
    /**
     * Releases the panel's children and the held references before the base class disposes the
     * window. After this, getResult returns null because result is cleared.
     */
    @Override
    public void dispose()
    {
    	editor.removeAll();
    	result = null;
    	editor = null;
    	okButton = null;
    	
    	super.dispose();
    }
}
