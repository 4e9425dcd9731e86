package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.security.MessageDigest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.util.Addresses;
import callera.sw.util.net.Uploader;

/**
 * Sign up (the sign-up form's request), then sign in against the stand-in server: a wrong
 * password is refused and leaves the user signed out; the right one signs in, not subscribed.
 */
public class AuthenticateTaskTest
{
	public static String sha1(String s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		
		for(byte b : MessageDigest.getInstance("SHA1").digest(s.getBytes("UTF-8")))
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		
		return sb.toString();
	}
	
	static String register(String name, String password, String email) throws Exception
	{
		Uploader u = new Uploader(new URL(Addresses.REGISTER_URL));
		u.addField("username", name);
		u.addField("password", password);
		u.addField("email", email);
		u.sendNow();
		return u.getResponse();
	}
	
	/**
	 * Registers (once) and signs in a user for the other online tests.
	 */
	public static void signIn(String name) throws Exception
	{
		register(name, "secret1", name + "@mail.example");
		assertEquals(AuthenticateTask.OK, AuthenticateTask.check(name, sha1("secret1")));
	}
	
	@Test
	public void startWithStoredCredentialsSignsIn(@TempDir Path dir) throws Exception
	{
		AppFixture.start(dir);
		register("gina", "secret1", "gina@mail.example");
		Session s = Session.instance();
		s.put(Session.SIGN_IN, false);
		s.put(Session.PREFS_AUTH, true);
		s.put(Session.STENCYLTALK_ENABLED, false);
		s.put(Session.USERNAME, "gina");
		s.put(Session.PASSWORD, sha1("secret1"));
		
		try
		{
			AppFixture.onEdt(() -> { SW.get().getApp().getTaskManager().run(new AuthenticateTask(SW.get().getApp().getTaskManager(), true)); return null; });
			AppFixture.waitFor(() -> SW.get().getMenu().getSignOutItem().isVisible(), 20000);
			assertTrue(s.isSignedIn());
			assertFalse(SW.get().getMenu().getSignInItem().isVisible());
		}
		
		finally
		{
			s.put(Session.PREFS_AUTH, false);
		}
	}
	
	@Test
	public void signUpThenSignInRefusesAWrongPassword() throws Exception
	{
		assertEquals("200", register("ivy", "secret1", "ivy@mail.example"));
		assertEquals("503", register("ivy", "other22", "ivy2@mail.example"));
		assertEquals("506", register("al", "secret1", "al@mail.example"));
		
		Session s = Session.instance();
		s.put(Session.SIGN_IN, false);
		assertEquals(AuthenticateTask.REFUSED, AuthenticateTask.check("ivy", sha1("wrong")));
		assertFalse(s.isSignedIn());
		
		assertEquals(AuthenticateTask.OK, AuthenticateTask.check("ivy", sha1("secret1")));
		assertTrue(s.isSignedIn());
		assertEquals("ivy", s.getUsername());
		assertFalse(s.isIOSSubscriber());
		assertFalse(s.isFlashSubscriber());
		assertFalse(s.isAdmin());
	}
}
