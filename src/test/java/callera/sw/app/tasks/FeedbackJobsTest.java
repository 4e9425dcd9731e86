/*
 * Opens the feedback dialog through its menu action, fills it on the event thread, and submits it.
 * It then reads back the form the server stored on disk to check the user, category, title and
 * message. The submit button is looked up twice: it cannot be found while only the title is set,
 * and it is present once the message is filled too.
 */
package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.OnlineFixture;
import callera.sw.actions.Actions;
import callera.sw.app.AppFixture;
import callera.sw.app.DialogAnswerer;
import callera.sw.app.feedback.FeedbackDialog;
import callera.sw.loc.LanguagePack;

/**
 * File > Send Feedback as the menu starts it, signed in: Submit waits for a title and a message,
 * the chosen kind goes with them and the thanks shows; the stand-in server keeps the form.
 */
public class FeedbackJobsTest
{
	@TempDir
	static Path dir;
	
	@Test
	public void sendFeedbackFromTheFileMenu() throws Exception
	{
		LanguagePack lang = LanguagePack.get();
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("erin");
		
		// Started with invokeLater because a modal dialog would hold the calling thread; the test
		// polls for the window instead.
		SwingUtilities.invokeLater(() -> Actions.getAction("menu.file.feedback").actionPerformed(null));
		AppFixture.waitFor(() -> AppFixture.window(FeedbackDialog.class) != null, 20000);
		FeedbackDialog d = AppFixture.window(FeedbackDialog.class);
		
		AbstractButton submit = AppFixture.onEdt(() ->
		{
			AppFixture.all(d, JTextField.class).get(0).setText("More levels");
			assertNull(DialogAnswerer.button(d, lang.get("globals.submit")));
			AppFixture.all(d, JTextArea.class).get(0).setText("Please add them");
			// Picks the suggestion kind; the stored catID of 1 checked below is what this choice
			// is expected to send.
			DialogAnswerer.button(d, lang.get("feedback.sugg")).doClick();
			return DialogAnswerer.button(d, lang.get("globals.submit"));
		});
		// Clicked later so that this thread is free to read the success message through
		// AppFixture.message.
		SwingUtilities.invokeLater(() -> submit.doClick());
		assertTrue(AppFixture.message().contains(lang.get("feedback.success")));
		// The dialog closes after the thanks, so waiting for it ensures the form was handled
		// before the file is read.
		AppFixture.waitFor(() -> !d.isShowing(), 20000);
		
		Properties form = new Properties();
		
		try(FileInputStream in = new FileInputStream(new File(OnlineFixture.data(), "feedback/1/form.properties")))
		{
			form.load(in);
		}
		
		assertEquals("erin", form.getProperty("username"));
		assertEquals("1", form.getProperty("catID"));
		assertEquals("More levels", form.getProperty("title"));
		assertEquals("Please add them", form.getProperty("msg"));
	}
}
