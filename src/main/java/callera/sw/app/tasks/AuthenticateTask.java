/*
 * Runs sign-in as a background task. doInBackground first tries the stored credentials with check.
 * It then loops: it shows the dialog on the event thread through invokeAndWait and checks what the
 * user entered, until a success, a cancel or an unreachable server ends the loop. check is public
 * and static and is the only place that writes the session. done acts only when doInBackground set
 * signedIn, and then updates the menu, the toolbar and the forge center.
 */
package callera.sw.app.tasks;

import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AuthenticateDialog;
import callera.sw.app.TaskManager;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Uploader;

/**
 * The only path that signs in. With useStored, the stored user name and password (prefs/auth.txt)
 * are checked first without asking; otherwise, or when they are refused, AuthenticateDialog asks
 * (its banner leads to sign up). The check posts username and password (SHA-1 hex) to
 * AUTHENTICATE_URL, which replies <auth status="200" group="3" ios="false" flash="false"/>, or
 * another status when refused. A success stores signin, global.user/password, global.group and the
 * subscription flags ios.cache / flash.player.cache as the reply gives them, writes the auth file,
 * switches the sign in / sign out menu items and starts chat.
 */
public class AuthenticateTask extends CalleraWorker
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Results of check: OK means signed in, REFUSED means a bad or unreadable reply, and
	 * UNREACHABLE means the request itself failed.
	 */
	public static final int OK = 0;
	public static final int REFUSED = 1;
	public static final int UNREACHABLE = 2;
	
	private TaskManager taskManager;
	private boolean useStored;
	/**
	 * Written by doInBackground and read by done, which does nothing while it is false.
	 */
	private boolean signedIn = false;
	
	public AuthenticateTask(TaskManager taskManager, boolean useStored)
	{
		this.taskManager = taskManager;
		this.useStored = useStored;
	}
	
	@Override
	public Integer doInBackground()
	{
		Session s = Session.instance();
		
		if(!s.canAuthenticate())
		{
			Debug.log("Authentication is turned off (" + Session.PREFS_AUTH + ").");
			return 0;
		}
		
		String user = s.getUsername();
		
		// A stored name that is empty, "a" or "null" counts as no stored user, so the task goes
		// straight to the dialog.
		if(useStored && !user.equals("") && !user.equals("a") && !user.equals("null"))
		{
			int r = check(user, s.getPassword());
			
			if(r == OK)
			{
				signedIn = true;
				return 0;
			}
			
			// An unreachable server ends the task without asking; only a refusal falls through to
			// the dialog.
			if(r == UNREACHABLE)
			{
				return 0;
			}
		}
		
		hide();
		
		while(true)
		{
			// The one-element array lets the event-thread Runnable hand the dialog back to this
			// thread; invokeAndWait returns only after the Runnable has run.
			final AuthenticateDialog[] d = new AuthenticateDialog[1];
			
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						taskManager.preShowDialog(false);
						d[0] = new AuthenticateDialog(SW.get());
						taskManager.postShowDialog(false);
					}
				});
			}
			
			catch(Exception e)
			{
				Debug.error(e);
				return 0;
			}
			
			// Any result other than OK, such as a cancel, ends the task without signing in.
			if(d[0].getResult() != JOptionPane.OK_OPTION)
			{
				return 0;
			}
			
			int r = check(d[0].getUsername().trim(), d[0].getPassword());
			
			if(r == OK)
			{
				signedIn = true;
				return 0;
			}
			
			if(r == UNREACHABLE)
			{
				showMessage(lang.get("signin.offline"), lang.get("signin.offline.desc"));
				return 0;
			}
			
			// After a refusal, the loop shows the dialog again.
			showMessage(lang.get("signin.failed"), lang.get("signin.failed.desc"));
		}
	}
	
	/**
	 * Asks the server whether the credentials are right and stores them and the reply's group and
	 * subscription flags when they are.
	 */
	public static int check(String user, String password)
	{
		String reply;
		
		try
		{
			Uploader u = new Uploader(new URL(Addresses.AUTHENTICATE_URL));
			u.addField("username", user);
			u.addField("password", password);
			u.addField("project", Session.instance().getProjectName());
			u.addField("version", "" + Session.instance().get(Session.VERSION));
			u.sendNow();
			reply = u.getResponse();
		}
		
		catch(Exception e)
		{
			Debug.log("Could not reach the sign-in service: " + e);
			return UNREACHABLE;
		}
		
		Element root;
		
		try
		{
			root = IO.readXMLFromString(reply);
		}
		
		catch(Exception e)
		{
			root = null;
		}
		
		// A reply that cannot be parsed as XML counts as a refusal, not as an unreachable server.
		if(root == null || !root.getAttribute("status").equals("200"))
		{
			Debug.log("Sign in refused for " + user + ": " + reply);
			return REFUSED;
		}
		
		Session s = Session.instance();
		s.put(Session.USERNAME, user);
		s.put(Session.PASSWORD, password);
		s.put(Session.SIGN_IN, true);
		// A missing group attribute defaults to 3; a non-numeric one makes Integer.parseInt throw
		// out of check.
		s.put(Session.USERGROUP, root.getAttribute("group").equals("") ? 3 : Integer.parseInt(root.getAttribute("group")));
		// Boolean.parseBoolean gives false for a missing or unrecognised value, so each flag is on
		// only when the reply says "true".
		s.put(Session.IOS_CACHE, Boolean.parseBoolean(root.getAttribute("ios")));
		s.put(Session.FLASH_CACHE, Boolean.parseBoolean(root.getAttribute("flash")));
		Session.writeAuthFile();
		s.save();
		
		Debug.log("Signed in as " + user);
		return OK;
	}
	
	private void showMessage(final String title, final String desc)
	{
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					new MessageDialog("", title, desc);
				}
			});
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	@Override
	public void done()
	{
		super.done();
		
		if(!signedIn)
		{
			return;
		}
		
		SW sw = SW.get();
		
		// The menu and the toolbar may not exist yet, so each is checked for null.
		if(sw.getMenu() != null)
		{
			sw.getMenu().getSignInItem().setVisible(false);
			sw.getMenu().getSignOutItem().setVisible(true);
		}
		
		if(sw.getToolbar() != null)
		{
			sw.getToolbar().hideSignIn();
		}
		
		sw.getApp().forceForgeCenterToRefresh();
		
		// Chat starts only when talk is enabled in the session.
		if(Session.instance().isTalkEnabled())
		{
			sw.activateChat();
		}
	}
}
