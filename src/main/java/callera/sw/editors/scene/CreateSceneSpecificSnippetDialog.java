/*
 * Shows a dialog that builds one snippet for a given scene: a SnippetPropertyPanel fills the
 * center and a Create/Cancel bar drives it. The constructor makes the panel, gives it the scene ID
 * and shows the dialog. Create asks the panel to verify and, only if that succeeds, stores
 * panel.create() as the result and hides the dialog. Cancel only hides it, so getResult stays null
 * unless Create succeeded.
 */
package callera.sw.editors.scene;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.core.engine.base.BaseSnippet;
import callera.sw.editors.snippet.SnippetPropertyPanel;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class CreateSceneSpecificSnippetDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
    
    /** Default width of the dialog created by this class. */
    public static final int WIDTH = 500;
    
    /** Default height of the dialog created by this class. */
    public static final int HEIGHT = 400;
       
    /** The snippet ID to use for the snippet being created */
    private int nextID;
    
    /** The snippet created by this dialog */
    private BaseSnippet model;
    
    private SnippetPropertyPanel panel;
    
    private AbstractButton okButton;
    
    /**
     * The panel exists only after createContentPanel runs, so setSceneID must follow the add call.
     */
    public CreateSceneSpecificSnippetDialog(JFrame owner, int sceneID, int snippetID)
    {
        super(owner, lang.get("scene.snippet.instance.add"), WIDTH, HEIGHT, new Color(80,80,80), false);
       
        nextID = snippetID;
                
        add(createContentPanel(), BorderLayout.CENTER);
        panel.setSceneID(sceneID);
        
        setVisible(true);
    }
    
    public BaseSnippet getResult()
    {
    	return model;
    }
    
    public JComponent createContentPanel()
    {
        // The panel receives okButton as it stands at this moment, so it holds a button only if
        // createButtonPanel has already run.
        panel = new SnippetPropertyPanel(okButton, false, nextID);
        return panel;
    }
    
    public JPanel createButtonPanel()
    {
    	okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);
        
        okButton.setAction(new AbstractAction(lang.get("globals.create")) {
            public void actionPerformed(ActionEvent e)
            {
            	// Failed verification leaves the dialog open and the stored result unchanged.
            	if(panel.verify())
            	{
            		model = (BaseSnippet) panel.create();
            		setVisible(false);
            	}
            }
        });
        
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        
        return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, SwingConstants.HORIZONTAL);
    }
    
    public void cancel()
    {
    	setVisible(false);
    }
}
