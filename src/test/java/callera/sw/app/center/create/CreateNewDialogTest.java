/*
 * Runs the create-resource flow once for each of four resource pages in a fresh game. Each dialog
 * is built and driven on the event thread. Its OK button must disable on an empty name and enable
 * on a real one. Its result and type are then passed to GameCenter.create, and the test waits
 * until an editor document with that name opens over a resource of the expected type.
 */
package callera.sw.app.center.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.actor.IActorType;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.center.GameCenter;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;

/**
 * File > New actor, background, font and sound: the name asked in CreateNewDialog (an empty name
 * keeps Create disabled) makes the resource in the open game and opens its editor.
 */
public class CreateNewDialogTest
{
	@TempDir
	Path dir;
	
	@Test
	public void eachResourcePageCreatesItsResourceThroughTheDialog() throws Exception
	{
		AppFixture.start(dir);
		// Any game left open is closed first, so newGame starts from no open game.
		AppFixture.onEdt(() -> { if(G.getGame() != null) SW.get().getApp().closeGame(); return null; });
		AppFixture.newGame("Resources");
		
		GameCenter center = SW.get().getApp().getGameCenter();
		
		create(center.getActorPage(), "Hero", IActorType.class);
		create(center.getBackgroundPage(), "Sky", EditableBackground.class);
		create(center.getFontPage(), "Title", EditableFont.class);
		create(center.getSoundPage(), "Jump", ISoundClip.class);
	}
	
	private void create(AbstractPage page, String name, Class<?> type) throws Exception
	{
		CreateNewDialog dg = AppFixture.onEdt(() -> new CreateNewDialog(SW.get(), page, false));
		// The first text field found depth-first in the content pane is taken as the name field.
		JTextField field = AppFixture.onEdt(() -> findField(dg.getContentPane()));
		assertNotNull(field);
		
		AppFixture.onEdt(() -> { field.setText(""); return null; });
		// OK is read only after the onEdt call has returned, so the enabled state reflects the
		// text just set.
		assertFalse(dg.getOkButton().isEnabled(), "an empty name is refused");
		
		AppFixture.onEdt(() -> { field.setText(name); return null; });
		assertTrue(dg.getOkButton().isEnabled());
		
		AppFixture.onEdt(() -> { dg.getOkButton().doClick(); return null; });
		// Clicking OK is what sets the result and the resource type. The dialog does not create
		// anything; that is done in the next step.
		assertEquals(name, dg.getResult());
		assertEquals(type, dg.getResourceType());
		
		AppFixture.onEdt(() ->
		{
			SW.get().getApp().getGameCenter().create(dg.getResult(), dg.getResourceType(), page);
			return null;
		});
		
		// The document opens asynchronously. The wait is matched on its name, then idle lets
		// pending events settle before the resource is read.
		AppFixture.waitFor(() -> opened(name) != null, 30000);
		AppFixture.idle();
		
		AbstractResource r = opened(name).getResource();
		// isInstance also accepts interfaces, so ISoundClip and IActorType pass for any
		// implementing class.
		assertTrue(type.isInstance(r));
	}
	
	private static CalleraDoc opened(String name)
	{
		// Returns the first opened document whose name equals the text exactly, or null.
		for(CalleraDoc d : SW.get().getWorkspace().getAllOpenedDocuments())
		{
			if(d.getName().equals(name))
			{
				return d;
			}
		}
		
		return null;
	}
	
	private static JTextField findField(Container c)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof JTextField)
			{
				return (JTextField) child;
			}
			
			if(child instanceof Container)
			{
				JTextField f = findField((Container) child);
				
				if(f != null)
				{
					return f;
				}
			}
		}
		
		return null;
	}
}
