package callera.sw.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class SActionTest
{
	/** Takes the events of one action type, as App takes menu.file. */
	static class Listener implements SListener
	{
		final String type;
		final List<ActionEvent> heard = new ArrayList<ActionEvent>();
		
		Listener(String type)
		{
			this.type = type;
		}
		
		public boolean accepts(ActionEvent e)
		{
			return e.getSource() instanceof SAction && ((SAction) e.getSource()).getType().equals(type);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			heard.add(e);
		}
	}
	
	private final Listener file = new Listener("test.file");
	private final Listener edit = new Listener("test.edit");
	
	@AfterEach
	public void unregister()
	{
		ActionManager.instance().unregister(file);
		ActionManager.instance().unregister(edit);
	}
	
	@Test
	public void menuItemReachesOnlyTheListenerThatAcceptsItsType()
	{
		ActionManager.instance().register(file);
		ActionManager.instance().register(edit);
		
		SAction open = new SAction("test.file", "Open");
		new JMenuItem(open).doClick();
		
		assertEquals(1, file.heard.size());
		assertEquals(0, edit.heard.size());
		assertSame(open, file.heard.get(0).getSource());
		assertEquals("Open", file.heard.get(0).getActionCommand());
	}
	
	@Test
	public void copyKeepsItsOwnListenerAndDisabledActionsStayQuiet()
	{
		SAction undo = new SAction("test.edit", "Undo");
		SAction copy = undo.getCopy();
		Listener own = new Listener("test.edit");
		copy.setListener(own);
		
		copy.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		undo.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		
		assertEquals(1, own.heard.size());
		assertSame(copy, own.heard.get(0).getSource());
		
		copy.setEnabled(false);
		copy.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		assertEquals(1, own.heard.size());
	}
}
