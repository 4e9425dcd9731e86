/*
 * Checks both answers of the licence dialog in one started application. Each answer builds the
 * dialog later on the event thread, waits for the named button to appear, clicks it, then waits
 * for the constructor to return with its result. An AtomicInteger carries the result from the
 * event thread to the test thread.
 */
package callera.sw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.SW;

/**
 * The licence shown on first start: agreeing gives 0 (the start goes on), refusing gives 2 (the
 * program quits).
 */
public class EULADialogTest
{
	@TempDir
	Path dir;
	
	@Test
	public void agreeAndRefuse() throws Exception
	{
		AppFixture.start(dir);
		
		assertEquals(0, answer("I agree"));
		assertEquals(2, answer("I don't agree"));
	}
	
	/**
	 * Shows the dialog as App.appStarting does (modal, on the event thread) and presses a button.
	 */
	private int answer(String button) throws Exception
	{
		// -1 means the constructor has not returned yet, since neither expected result is -1.
		AtomicInteger result = new AtomicInteger(-1);
		// invokeLater rather than onEdt, because the modal dialog holds its constructor until a
		// button is pressed. Waiting on it here would never get to the click.
		SwingUtilities.invokeLater(() -> result.set(new EULADialog(SW.get()).getResult()));
		
		AppFixture.waitFor(() -> find(button) != null, 20000);
		AppFixture.onEdt(() -> { find(button).doClick(); return null; });
		AppFixture.waitFor(() -> result.get() != -1, 10000);
		
		return result.get();
	}
	
	private static AbstractButton find(String text)
	{
		for(Window w : Window.getWindows())
		{
			if(w instanceof EULADialog && w.isShowing())
			{
				return find(w, text);
			}
		}
		
		return null;
	}
	
	/**
	 * Matches the raw button text exactly, without stripping tags or checking that the button is
	 * shown or enabled, unlike DialogAnswerer.button.
	 */
	private static AbstractButton find(Container c, String text)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
			{
				return (AbstractButton) child;
			}
			
			if(child instanceof Container)
			{
				AbstractButton b = find((Container) child, text);
				
				if(b != null)
				{
					return b;
				}
			}
		}
		
		return null;
	}
}
