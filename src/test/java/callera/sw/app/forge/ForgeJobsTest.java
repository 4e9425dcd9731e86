package callera.sw.app.forge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.Util;
import callera.sw.util.api.APIUtils;
import callera.sw.util.net.Uploader;

/**
 * The resource store against the stand-in server, through the requests the program's share task,
 * store pages and owner tools send: share, list, search, sort, open, download, rate, comment,
 * unread count, privacy, featured, delete.
 */
public class ForgeJobsTest
{
	@TempDir
	static Path dir;
	
	@BeforeAll
	static void signIn() throws Exception
	{
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("bob");
		// As Forge on the toolbar opens it: resource pages load inside it.
		AppFixture.onEdt(() -> { SW.get().getApp().showForgeCenter(true); return null; });
		AppFixture.idle();
	}
	
	@AfterAll
	static void closeForge() throws Exception
	{
		AppFixture.onEdt(() -> { SW.get().getApp().forceForgeCenterToClose(); return null; });
	}
	
	/**
	 * The two requests ShareTask sends: publish (gets the ID), then the upload of zip and thumbnail.
	 */
	static int share(String title, String type, byte[] zip) throws Exception
	{
		Uploader u = Addresses.createForgeRequest(Addresses.SHARE_URL);
		u.addField("title", title);
		u.addField("description", "A " + type + " named " + title);
		u.addField("type", type);
		u.addField("depends", "");
		u.addField("hidden", "f");
		u.addField("metadata", "");
		u.addField("license", "0");
		u.sendNow();
		int id = Integer.parseInt(u.getResponse());
		
		Uploader up = Addresses.createForgeRequest(Addresses.SHARE_UPLOAD_URL);
		up.addField("resourceID", "" + id);
		up.addFile("thumbnail", "t" + id + ".png", "image/png", new byte[] {1, 2});
		up.addFile("zip", id + ".zip", "application/zip", zip);
		up.sendNow();
		assertEquals("200", up.getResponse());
		return id;
	}
	
	/**
	 * The titles of the resources this test shares, in the list's order (the store is shared with
	 * the other online tests of the run).
	 */
	private static ArrayList<String> titles(OnlinePageListModel m)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i = 0; i < m.size(); i++)
		{
			String name = ((OnlineResource) m.get(i)).getName();
			
			if(name.equals("Rock Tiles") || name.equals("Hero"))
			{
				list.add(name);
			}
		}
		
		return list;
	}
	
	@Test
	public void shareFindDownloadRateAndComment() throws Exception
	{
		byte[] zip = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int id = share("Rock Tiles", "tileset", zip);
		int other = share("Hero", "actor", new byte[] {9});
		
		OnlinePageListModel tilesets = new OnlinePageListModel("tileset", false, "new", false, null);
		tilesets.refresh();
		assertEquals("[Rock Tiles]", titles(tilesets).toString());
		
		OnlinePageListModel mine = new OnlinePageListModel("self", true, "new", false, null);
		mine.refresh();
		assertEquals("[Hero, Rock Tiles]", titles(mine).toString());
		mine.searchOnce("rock");
		assertEquals("[Rock Tiles]", titles(mine).toString());
		
		OnlineResource r = new SingleResourceLoader(id).fetch();
		assertEquals("bob", r.getAuthorName());
		assertEquals("tileset", r.getType());
		
		assertTrue(Util.exists(Addresses.getForgeThumbnailURL(id)));
		assertArrayEquals(zip, FileUtil.downloadFileToBytes(Addresses.getForgeZipURL(id) + APIUtils.getAuthenticationSuffix()));
		send(Addresses.DOWNLOAD_URL, "resourceID", "" + id);
		
		// Rated 4 by its own author; the own rating is read back, and popular sorting follows downloads.
		assertEquals("0", send(Addresses.RATE_OWN_URL, "resourceID", "" + id, "check", "true"));
		assertEquals("200", send(Addresses.RATE_URL, "resourceID", "" + id, "rating", "4"));
		assertEquals("4", send(Addresses.RATE_OWN_URL, "resourceID", "" + id, "check", "true"));
		OnlinePageListModel popular = new OnlinePageListModel("home", false, "popular", false, null);
		popular.refresh();
		assertEquals("[Rock Tiles, Hero]", titles(popular).toString());
		assertEquals(4f, new SingleResourceLoader(id).fetch().getRating());
		
		// A comment from another user is unread for the owner until marked read.
		AuthenticateTaskTest.signIn("carol");
		assertEquals("200", send(Addresses.ADD_COMMENT_URL, "resourceID", "" + id, "text", "Nice & neat"));
		Element root = IO.readXMLFromString(FileUtil.downloadFileToString(Addresses.VIEW_COMMENTS_URL + id));
		NodeList list = root.getElementsByTagName("comment");
		Comment c = new Comment((Element) list.item(0));
		assertEquals("carol", c.getAuthorName());
		assertEquals("Nice & neat", c.getText());
		assertTrue(Util.convertDateToTimestamp(c.getDate()) > 0);
		assertEquals("403", send(Addresses.DELETE_URL, "resourceID", "" + id));
		
		AuthenticateTaskTest.signIn("bob");
		assertEquals("1", send(Addresses.COUNT_UNREAD_URL, "type", "home"));
		send(Addresses.MARK_UNREAD_URL, "type", "home");
		assertEquals("0", send(Addresses.COUNT_UNREAD_URL, "type", "home"));
		
		// Owner tools: featured, private, delete.
		assertEquals("200", send(Addresses.FEATURED_URL, "resourceID", "" + other, "featured", "1"));
		assertEquals("200", send(Addresses.PRIVACY_URL, "resourceID", "" + id, "privacy", "true"));
		AuthenticateTaskTest.signIn("carol");
		OnlinePageListModel all = new OnlinePageListModel("home", false, "official", false, null);
		all.refresh();
		assertEquals("[Hero]", titles(all).toString());
		assertTrue(((OnlineResource) all.get(0)).isFeatured());
		
		// The store's landing page shows the featured resource in its slideshow.
		LandingPage landing = new LandingPage(SW.get().getApp().getForgeCenter(), null);
		assertTrue(text(landing).contains("Hero"), text(landing));
		
		AuthenticateTaskTest.signIn("bob");
		assertEquals("200", send(Addresses.DELETE_URL, "resourceID", "" + id));
		assertFalse(Util.exists(Addresses.getForgeZipURL(id)));
	}
	
	/**
	 * The texts of the labels inside the page's slideshow.
	 */
	private static String text(java.awt.Container c)
	{
		StringBuilder sb = new StringBuilder();
		
		for(java.awt.Component child : c.getComponents())
		{
			if(child instanceof javax.swing.JLabel && javax.swing.SwingUtilities.getAncestorOfClass(Slideshow.class, child) != null)
			{
				sb.append(((javax.swing.JLabel) child).getText());
			}
			
			if(child instanceof java.awt.Container)
			{
				sb.append(text((java.awt.Container) child));
			}
		}
		
		return sb.toString();
	}
	
	static String send(String url, String... fields) throws Exception
	{
		Uploader u = Addresses.createForgeRequest(url);
		
		for(int i = 0; i < fields.length; i += 2)
		{
			u.addField(fields[i], fields[i + 1]);
		}
		
		u.sendNow();
		return u.getResponse();
	}
}
