package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import callera.sw.OnlineFixture;
import callera.sw.Session;
import callera.sw.util.Addresses;
import callera.sw.util.net.Uploader;

/**
 * Feedback (FeedbackSheet's request) and a bug report on a store resource (ReportBugSheet's),
 * against the stand-in server, which keeps what it is sent.
 */
public class FeedbackJobsTest
{
	@Test
	public void sendFeedbackAndABugReport() throws Exception
	{
		AuthenticateTaskTest.signIn("erin");
		
		Uploader f = new Uploader(new URL(Addresses.FEEDBACK_URL));
		f.addField("username", Session.instance().getUsername());
		f.addField("password", Session.instance().getPassword());
		f.addField("catID", "1");
		f.addField("title", "More levels");
		f.addField("msg", "Please");
		f.sendNow();
		assertEquals("200", f.getResponse());
		
		Uploader b = Addresses.createForgeRequest(Addresses.BUG_URL);
		b.addField("catID", "0");
		b.addField("title", "Broken");
		b.addField("msg", "It breaks");
		b.addField("resourceID", "1");
		b.sendNow();
		assertEquals("200", b.getResponse());
		
		File data = OnlineFixture.data();
		assertTrue(Files.readString(new File(data, "feedback/1/form.properties").toPath()).contains("More levels"));
		assertTrue(Files.readString(new File(data, "reports/1/form.properties").toPath()).contains("It breaks"));
	}
}
