/*
 * Collects one new game attribute in a dialog. The constructor picks an ID one above the highest
 * existing attribute ID and builds a blank number attribute. An AttributeSheet edits it. OK
 * commits the sheet and hides the dialog only when the sheet verifies. Cancel clears the model, so
 * getResult returns null after a cancel and the edited attribute after OK.
 */
package callera.sw.editors.game.attributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.engine.snippet.GameAttribute;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class AttributeDialog extends CalleraDialog
{	
	private static LanguagePack lang = LanguagePack.get();
	public static final int WIDTH = 500;
	public static final int HEIGHT = 415;
	
	private AbstractButton okButton;
	private GameAttribute model;

	private AttributeSheet panel;
	
	public AttributeDialog(JFrame frame)
	{
		super(frame, lang.get("att.new"), WIDTH, HEIGHT, new Color(80,80,80), false);
				
		// Starting at -1 makes the first attribute of an empty game get ID 0. Existing IDs 3 and 7
		// give 8.
		int nextID = -1;
		
		for(GameAttribute attribute : G.getGame().getAttributes().getAll())
		{
			nextID = Math.max(attribute.getID(), nextID);
		}
		
		nextID++;
		
		model = new GameAttribute(nextID, -1, "", "number", "0");
		
		add(createContentPanel(), BorderLayout.CENTER);

		setVisible(true);
	}
	
	public GameAttribute getResult()
	{
		return model;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		panel = new AttributeSheet(null, true, model, okButton, Theme.DARK_BG_COLOR);		
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.ok")) 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// A failed verify leaves the dialog open and the model uncommitted, so the user
				// can correct the fields.
				if(panel.verify())
				{
					panel.commitChanges();
					setVisible(false);
				}
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
		{
			public void actionPerformed(ActionEvent e) 
			{
				cancel();			
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[]{okButton, cancelButton}, 0);
	}

	@Override
	public void cancel()
	{
		// A null result is how callers tell a cancelled dialog from a confirmed one.
		model = null;
		setVisible(false);
	}
}
