package callera.sw.app;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import callera.sw.Session;
import callera.sw.util.Locations;

/**
 * For every test class (autodetected extension): the licence counts as accepted, so a test that
 * starts the main window is not stopped by the modal first-start dialog, and a workspace that is
 * still unset points at a throw-away folder, so no test writes settings into the start folder.
 */
public class QuietStart implements BeforeAllCallback
{
	private static boolean done = false;
	
	@Override
	public synchronized void beforeAll(ExtensionContext context) throws Exception
	{
		if(done)
		{
			return;
		}
		
		done = true;
		
		if(Session.instance().getWorkspaceDir().equals(""))
		{
			File ws = Files.createTempDirectory("callera-ws").toFile();
			new File(ws, Locations.FOLDER_PREFIX + Locations.GAMES_FOLDER).mkdirs();
			Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, ws.getPath());
			Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		}
		
		Session.instance().put(Session.GLOBAL_EULA, false);
	}
}
