package callera.sw.app;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.util.Locations;

/**
 * For every test class (autodetected extension): a workspace that is still unset points at a
 * throw-away folder, so no test writes settings into the start folder, and the licence shown on
 * the first start of the main window is answered as a user answers it, by pressing "I agree".
 */
public class QuietStart implements BeforeAllCallback
{
	/**
	 * Set once under the synchronized beforeAll, so later test classes return at once.
	 */
	private static boolean done = false;
	
	@Override
	public synchronized void beforeAll(ExtensionContext context) throws Exception
	{
		if(done)
		{
			return;
		}
		
		done = true;
		
		// The redirect only happens when the workspace path is empty; a workspace already set is
		// left as it is.
		if(Session.instance().getWorkspaceDir().equals(""))
		{
			File ws = Files.createTempDirectory("callera-ws").toFile();
			// The games folder is created up front inside the new workspace, named from the
			// Locations prefix and folder name.
			new File(ws, Locations.FOLDER_PREFIX + Locations.GAMES_FOLDER).mkdirs();
			Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, ws.getPath());
			Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		}
		
		// The licence dialog comes before the main window shows; the watch ends with either.
		Timer watch = new Timer(100, null);
		// The listener is added after construction because a lambda cannot refer to watch in its
		// own initializer.
		watch.addActionListener(e ->
		{
			for(Window w : Window.getWindows())
			{
				AbstractButton agree = w instanceof EULADialog && w.isShowing() ? DialogAnswerer.button(w, "I agree") : null;
				
				// Stopping is idempotent, so the loop may meet several matching windows in one
				// tick. The licence button is clicked only when one was found.
				if(agree != null || (w instanceof SW && w.isShowing()))
				{
					watch.stop();
					
					if(agree != null)
					{
						agree.doClick();
					}
				}
			}
		});
		watch.start();
	}
}
