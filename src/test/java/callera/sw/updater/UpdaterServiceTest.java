package callera.sw.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.core.lib.io.IO;
import callera.sw.Session;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.util.Addresses;
import callera.sw.util.api.APIUtils;
import callera.sw.util.net.Uploader;

/**
 * Check for updates and update languages against the stand-in server, with the requests the
 * Updater sends: the version list needs a signed-in user (status 601 otherwise); the update root
 * of a build leads to its file list and files; the language lists name the modules to fetch.
 */
public class UpdaterServiceTest
{
	@Test
	public void versionsUpdateFilesAndLanguages() throws Exception
	{
		Session.instance().put(Session.USERNAME, "a");
		Session.instance().put(Session.PASSWORD, "a");
		Element refused = IO.readXMLFromString(new String(APIUtils.fetchSecuredFile(Addresses.VERSIONS_URL)));
		assertEquals("601", refused.getAttribute("status"));
		
		AuthenticateTaskTest.signIn("dora");
		Element versions = IO.readXMLFromString(new String(APIUtils.fetchSecuredFile(Addresses.VERSIONS_URL)));
		assertEquals(2, versions.getElementsByTagName("version").getLength());
		assertEquals("502", ((Element) versions.getElementsByTagName("version").item(1)).getAttribute("build"));
		
		Uploader u = new Uploader(new URL(Addresses.getBaseURLForVersion()));
		u.addField("username", Session.instance().getUsername());
		u.addField("password", Session.instance().getPassword());
		u.addField("project", Session.instance().getProjectName());
		u.addField("version", "502");
		u.sendNow();
		String root = ((Element) IO.readXMLFromString(u.getResponse()).getElementsByTagName("updateRootUrl").item(0)).getAttribute("value");
		
		Element files = IO.readXMLFromString(new String(APIUtils.fetchSecuredFile(Addresses.getFileListing(root))));
		String src = ((Element) files.getElementsByTagName("file").item(0)).getAttribute("src");
		assertTrue(new String(APIUtils.fetchSecuredFile(Addresses.getIndividualFileURLForUpdate(root, src))).contains("2.1.1"));
		assertEquals("index.html", new String(APIUtils.fetchSecuredFile(Addresses.getNotesFileListing(root))).trim());
		
		assertTrue(new String(APIUtils.fetchSecuredFile(Addresses.LANG_LIST_URL)).startsWith("en="));
		assertTrue(new String(APIUtils.fetchSecuredFile(Addresses.LANG_FILES_URL)).contains("global"));
		assertNotNull(Addresses.getLangFileURL("en", "global"));
	}
}
