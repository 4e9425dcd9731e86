/*
 * Watches for modal dialogs with a Swing timer and answers each one once. File choosers are
 * approved with the given file or cancelled. Other dialogs have their label text added to seen,
 * then get a button pressed or are hidden. The timer fires on the event thread, and that thread
 * keeps dispatching while a modal dialog blocks an onEdt call, so a job started through
 * AppFixture.onEdt is answered from inside its own modal loop. Create it before starting the job
 * and close it with try-with-resources.
 */
package callera.sw.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Answers the modal dialogs a job shows, as a user would: a file chooser gets the given file (or is
 * cancelled when there is none); any other dialog has the first of the given buttons pressed, or is
 * closed. The texts of the dialogs answered are kept.
 */
public final class DialogAnswerer implements AutoCloseable
{
	/**
	 * Written on the event thread and read by the test thread while it waits, hence a
	 * copy-on-write list. File choosers never add an entry, so its size counts only the other
	 * dialogs.
	 */
	public final List<String> seen = new CopyOnWriteArrayList<String>();
	
	private final Timer timer;
	
	public DialogAnswerer(File file, String... press)
	{
		timer = new Timer(150, e ->
		{
			for(Window w : Window.getWindows())
			{
				if(!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal() || ((JDialog) w).getRootPane().getClientProperty("answered") != null)
				{
					continue;
				}
				
				JDialog d = (JDialog) w;
				// The mark is set before answering, so a dialog still showing on the next tick is
				// skipped instead of being answered twice.
				d.getRootPane().putClientProperty("answered", true);
				JFileChooser chooser = AppFixture.find(d, JFileChooser.class);
				
				if(chooser != null)
				{
					if(file == null)
					{
						chooser.cancelSelection();
					}
					
					else
					{
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					}
					
					continue;
				}
				
				StringBuilder text = new StringBuilder();
				texts(d, text);
				seen.add(text.toString());
				AbstractButton button = null;
				
				// The texts are tried in the order given. With ("Yes", "No"), a dialog holding
				// both gets Yes, whatever order the buttons appear in on screen.
				for(String p : press)
				{
					button = button(d, p);
					
					if(button != null)
					{
						break;
					}
				}
				
				if(button != null)
				{
					button.doClick();
				}
				
				else
				{
					// With no matching button the dialog is hidden, which returns from its modal
					// show call.
					d.setVisible(false);
				}
			}
		});
		
		timer.start();
	}
	
	@Override
	public void close()
	{
		timer.stop();
	}
	
	
	/**
	 * The showing, enabled button with the text (tags left out) inside c, or null.
	 */
	public static AbstractButton button(Container c, String text)
	{
		for(Component child : c.getComponents())
		{
			// Tags are stripped before the exact comparison, so "<html><b>Yes</b></html>" matches
			// "Yes". A null button text becomes "null" through String.valueOf and simply never
			// matches.
			if(child instanceof AbstractButton && child.isShowing() && ((AbstractButton) child).isEnabled() 
				&& text.equals(String.valueOf(((AbstractButton) child).getText()).replaceAll("<[^>]*>", "").trim()))
			{
				return (AbstractButton) child;
			}
			
			if(child instanceof Container)
			{
				AbstractButton b = button((Container) child, text);
				
				if(b != null)
				{
					return b;
				}
			}
		}
		
		return null;
	}
	
	private static void texts(Container c, StringBuilder sb)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof JLabel && ((JLabel) child).getText() != null)
			{
				// Tags are replaced by spaces, so "Are you<br>sure" reads "Are you sure". Labels
				// are gathered depth-first, each followed by a space.
				sb.append(((JLabel) child).getText().replaceAll("<[^>]*>", " ")).append(' ');
			}
			
			if(child instanceof Container)
			{
				texts((Container) child, sb);
			}
		}
	}
}
