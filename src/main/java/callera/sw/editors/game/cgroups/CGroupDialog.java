/*
 * Creates a new actor group through a dialog. The constructor gives the group an ID one higher
 * than the highest ID among the game's actor groups, then embeds a CGroupSheet in new-group mode
 * to edit its name and description. Create commits the sheet's fields into the group and hides the
 * dialog. Cancel nulls the group, so getResult returns null after a cancel.
 */
package callera.sw.editors.game.cgroups;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class CGroupDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 420;
	public static final int HEIGHT = 250;
	
	private AbstractButton okButton;
	
	private IGroup model;
	private CGroupSheet panel;
	
	public CGroupDialog(JFrame owner)
	{
		super(owner, lang.get("groups.new"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		// Starting at -1 makes the first ID 0 when the game has no groups; with existing IDs 0
		// through 5 the new group gets 6.
		int nextID = -1;
		
		for(IGroup group : G.getGame().getActorGroups().values())
		{
			nextID = Math.max(group.getID(), nextID);
		}
		
		nextID++;
		
		model = new IGroup(nextID, "", "");
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	public IGroup getResult()
	{
		return model;
	}
	
	@Override
	public JComponent createContentPanel()
	{	
		// If okButton is still null at this point, the sheet makes its own GroupButton, and its
		// name check then enables that button instead of the create button.
		panel = new CGroupSheet(null, true, model, okButton, Theme.DARK_BG_COLOR);
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
    {	
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.create"))
		{			
			public void actionPerformed(ActionEvent e)
			{
				// The sheet's fields are copied into the group only after its name check passes.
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

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
    }
	
	@Override
	public void cancel()
	{
		model = null;
		setVisible(false);
	}
}
