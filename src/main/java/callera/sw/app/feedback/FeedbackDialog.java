/*
 * Shows a feedback form in a dialog whose content area is a FeedbackSheet driven by Submit and
 * Cancel buttons. Submit uploads the sheet's fields and then hides the dialog, while Cancel only
 * hides it. Passing true for fromCallDialog gives a shorter dialog with a fixed question title.
 */
package callera.sw.app.feedback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class FeedbackDialog extends CalleraDialog
{	 
	private static LanguagePack lang = LanguagePack.get();	
	
	public static final int WIDTH = 420;
	public static final int HEIGHT = 410;
	
	private AbstractButton okButton;
	private FeedbackSheet panel;
	private boolean fromCallDialog;
	
	public FeedbackDialog(JFrame owner, boolean fromCallDialog)
    {   
		// Height is 310 when opened from the call dialog and HEIGHT (410) otherwise, and the title
		// switches on the same flag.
		super
		(
			owner, 
			fromCallDialog ? "Ask Us a Question" : lang.get("menu.file.feedback"), 
			WIDTH, fromCallDialog ? 310 : HEIGHT,
			new Color(80,80,80), false
		);
		
		this.fromCallDialog = fromCallDialog;
		
		add(createContentPanel(), BorderLayout.CENTER);
    	
    	setVisible(true);
    }
	
    public JComponent createContentPanel()
    {    	
    	// The sheet keeps okButton so it can enable it only while both title and message hold
    	// text, and panel is kept for the Submit action.
    	return panel = new FeedbackSheet(okButton, fromCallDialog);
    }
    
    public JPanel createButtonPanel()
    {
        okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);
        
        okButton.setAction
        (
            new AbstractAction(lang.get("globals.submit")) 
            {
        		public void actionPerformed(ActionEvent e) 
        		{  
        			// The upload runs on the event thread before the dialog hides, so the dialog
        			// stays up until submit returns.
        			panel.submit();
        			FeedbackDialog.this.setVisible(false);
        		}  
            }                
        );

		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) { public void actionPerformed(ActionEvent e) { cancel(); } });
		return ButtonBarFactory.createButtonBar(this, new AbstractButton [] { okButton, cancelButton }, 0);
    }   

    public void cancel()
    {
    	setVisible(false);
    }    
}
