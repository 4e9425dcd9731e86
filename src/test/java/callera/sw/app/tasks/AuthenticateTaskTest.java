/*
 * Exercises sign-up and sign-in through the real dialog. For each attempt the test signs out,
 * waits for the dialog, fills its text fields in order, clicks a button found by its label, and
 * waits for the session and menu to change. signedOut, dialog and press are called in that order
 * each time. press clicks later on the event thread, so a message raised by the click is read with
 * AppFixture.message. signIn gives other tests an account without the dialog. The finally block
 * turns PREFS_AUTH back off so later tests do not start with a kept account.
 */
package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.app.AuthenticateDialog;
import callera.sw.ext.PasswordUtils;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.net.Uploader;

/**
 * Sign up and sign in through the sign-in dialog, as File > Sign In starts it (AuthenticateTask)
 * against the stand-in server: the new account is signed in and kept in prefs/auth.txt, which a
 * later start checks without asking; a wrong password is refused with a message and asked again.
 */
public class AuthenticateTaskTest
{
	@TempDir
	static Path dir;
	
	/**
	 * Button labels and the failure text are looked up through the language pack, so the test
	 * follows the current language.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Registers (once, with the request the sign-up form sends) and signs in a user for the other
	 * online tests.
	 */
	public static void signIn(String name) throws Exception
	{
		// Posts the sign-up fields straight to the register address. It then verifies the account
		// with AuthenticateTask.check, which is given the SHA-1 of the password rather than the
		// password itself.
		Uploader u = new Uploader(new URL(Addresses.REGISTER_URL));
		u.addField("username", name);
		u.addField("password", "secret1");
		u.addField("email", name + "@mail.example");
		u.sendNow();
		assertEquals(AuthenticateTask.OK, AuthenticateTask.check(name, PasswordUtils.sha1("secret1")));
	}
	
	@Test
	public void signUpThenSignInRefusesAWrongPassword() throws Exception
	{
		AppFixture.start(dir);
		Session s = Session.instance();
		// PREFS_AUTH makes the account be kept on disk, which the auth.txt checks below depend on.
		s.put(Session.PREFS_AUTH, true);
		s.put(Session.STENCYLTALK_ENABLED, false);
		
		try
		{
			// Signed out (user "a"): the dialog asks; its banner leads to the sign-up form.
			signedOut();
			AuthenticateDialog d = dialog();
			AppFixture.onEdt(() ->
			{
				// The banner is taken as the first label with a mouse listener, and a press event
				// is sent straight to it.
				JLabel banner = AppFixture.all(d, JLabel.class).stream().filter(l -> l.getMouseListeners().length > 0).findFirst().get();
				banner.dispatchEvent(new MouseEvent(banner, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			});
			// The texts fill the fields in order: user name, password, password again, email.
			press(d, lang.get("signin.register"), "ivy", "secret1", "secret1", "ivy@mail.example");
			assertTrue(AppFixture.message().contains("Thanks ivy"));
			// The menu switches when the task is done, after the session is signed in.
			AppFixture.waitFor(() -> SW.get().getMenu().getSignOutItem().isVisible(), 20000);
			
			assertTrue(s.isSignedIn());
			assertEquals("ivy", s.getUsername());
			assertFalse(SW.get().getMenu().getSignInItem().isVisible());
			HashMap<String, Object> auth = new HashMap<String, Object>();
			Loader.readLocalDictionary(Locations.getAuthsLocation(), auth);
			assertEquals("ivy", auth.get(Session.USERNAME));
			assertEquals(PasswordUtils.sha1("secret1"), auth.get(Session.PASSWORD));
			
			// A new start checks the kept account without asking.
			s.put(Session.SIGN_IN, false);
			// SIGN_IN false with the account still stored stands for a fresh start; showSignIn
			// should then sign in without opening the dialog.
			AppFixture.onEdt(() -> { SW.get().getApp().showSignIn(); return null; });
			AppFixture.waitFor(() -> s.isSignedIn(), 20000);
			assertEquals(null, AppFixture.window(AuthenticateDialog.class));
			
			// A wrong password is refused and the dialog asks again.
			signedOut();
			press(dialog(), lang.get("signin.yes"), "ivy", "wrong22");
			assertTrue(AppFixture.message().contains(lang.get("signin.failed")));
			assertFalse(s.isSignedIn());
			// dialog() is called again rather than reusing the earlier dialog, since the sign-in
			// is asked again after the refusal.
			press(dialog(), lang.get("signin.yes"), "ivy", "secret1");
			AppFixture.waitFor(() -> s.isSignedIn(), 20000);
			assertEquals("ivy", s.getUsername());
		}
		
		finally
		{
			s.put(Session.PREFS_AUTH, false);
		}
	}
	
	/**
	 * Signed out as File > Sign Out leaves the session, then Sign In.
	 */
	private static void signedOut() throws Exception
	{
		Session.instance().put(Session.SIGN_IN, false);
		Session.instance().put(Session.USERNAME, "a");
		AppFixture.onEdt(() -> { SW.get().getApp().showSignIn(); return null; });
	}
	
	private static AuthenticateDialog dialog() throws Exception
	{
		AppFixture.waitFor(() -> AppFixture.window(AuthenticateDialog.class) != null, 20000);
		return AppFixture.window(AuthenticateDialog.class);
	}
	
	/**
	 * Types the texts into the dialog's fields in order and presses the button (left to run: it
	 * may show a message).
	 */
	private static void press(AuthenticateDialog d, String button, String... texts) throws Exception
	{
		AppFixture.onEdt(() ->
		{
			// Fields are filled in the order the component search returns them, which must match
			// the order of texts.
			ArrayList<JTextField> fields = AppFixture.all(d, JTextField.class);
			
			for(int i = 0; i < texts.length; i++)
			{
				fields.get(i).setText(texts[i]);
			}
			
			return null;
		});
		
		// The button is found on the event thread but clicked through invokeLater. This lets press
		// return before a modal message opened by the click blocks the event thread.
		AbstractButton b = AppFixture.onEdt(() -> AppFixture.all(d, AbstractButton.class).stream().filter(x -> button.equals(x.getText())).findFirst().get());
		SwingUtilities.invokeLater(() -> b.doClick());
	}
}
