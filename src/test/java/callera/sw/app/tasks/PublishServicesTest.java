package callera.sw.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.jupiter.api.Test;

import callera.sw.OnlineFixture;
import callera.sw.Session;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.net.Uploader;

/**
 * Publishing to the arcade (PublishTask's owner check and multipart upload), feedback and a bug
 * report, against the stand-in server, which keeps what it is sent.
 */
public class PublishServicesTest
{
	private static String ownerCheck(String gameID) throws Exception
	{
		Uploader u = new Uploader(new URL(Addresses.CHECK_OWNER_GAME_URL));
		u.addField("gameID", gameID);
		u.addField("username", Session.instance().getUsername());
		u.addField("password", Session.instance().getPassword());
		u.sendNow();
		return u.getResponse();
	}
	
	@Test
	public void publishToArcadeAndSendFeedback() throws Exception
	{
		AuthenticateTaskTest.signIn("erin");
		assertEquals("", ownerCheck("-1"));
		
		PostMethod post = new PostMethod(Addresses.UPLOAD_URL);
		Part[] parts =
		{
			new StringPart("username", Session.instance().getUsername()),
			new StringPart("password", Session.instance().getPassword()),
			new StringPart("gameID", "-1"),
			new StringPart("gameName", "Jumper"),
			new StringPart("description", "Jump"),
			new StringPart("width", "640"),
			new StringPart("height", "480"),
			new StringPart("scale", "1.0"),
			new StringPart("wip", "0"),
			new FilePart("swf", new ByteArrayPartSource("Game.swf", new byte[] {'F', 'W', 'S'})),
			new FilePart("logo", new ByteArrayPartSource("logo.png", new byte[] {1}))
		};
		post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
		new HttpClient().executeMethod(post);
		int gameID = Integer.parseInt(post.getResponseBodyAsString());
		
		assertEquals("200", ownerCheck("" + gameID));
		assertTrue(FileUtil.downloadFileToString(Addresses.getGameURL(gameID)).contains("Jumper"));
		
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
