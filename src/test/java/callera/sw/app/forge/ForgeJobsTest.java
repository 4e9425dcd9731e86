/*
 * Tests the store pages against the server's data folder. Setup signs in as the owner, raises the
 * account's group by editing its properties file, and shares two tilesets from one game; it keeps
 * the game, the ForgeCenter and one resource ID in static fields for the store tests. Each store
 * test first signs in as the account it acts for, so it does not depend on the order the tests run
 * in. Helpers select library items, press buttons and labels through their actions or synthetic
 * mouse presses, and wait until the page shown by fc matches. The checks read the UI on the event
 * thread and the server's stored properties through kept.
 */
package callera.sw.app.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.explodingpixels.macwidgets.SourceListItem;

import callera.core.lib.Game;
import callera.sw.OnlineFixture;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.app.DialogAnswerer;
import callera.sw.app.forge.feedback.ReportBugDialog;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.loc.LanguagePack;

/**
 * The resource store as the program shows it (ForgeCenter: its library, listing pages, sort links,
 * search field and resource pages) on tilesets bob shares from a game (sharing and downloading
 * are ShareDownloadJobTest's): listing and search; on a resource page another user's rating,
 * comment and bug report, the best-rated sort, and the owner's unread comments; the owner's
 * featured (bob is an admin), privacy and delete buttons. The stand-in server's data folder shows
 * what arrived.
 */
public class ForgeJobsTest
{
	@TempDir
	static Path dir;
	
	/**
	 * The language pack gives the exact texts of library items, links and buttons, which the
	 * helpers match against.
	 */
	static LanguagePack lang = LanguagePack.get();
	static Game game;
	static ForgeCenter fc;
	/**
	 * The online ID of "Rock Tiles", used to find its entry in listings and its files in the data
	 * folder.
	 */
	static int rock;
	
	@BeforeAll
	static void shareTwoTilesets() throws Exception
	{
		AppFixture.start(dir);
		// The first sign-in comes before the group change; the second one, after the file is
		// rewritten, reads the account with the new group.
		AuthenticateTaskTest.signIn("bob");
		File bob = new File(OnlineFixture.data(), "users/bob.properties");
		// kept gives an empty Properties when the file cannot be read. The store below then writes
		// whatever was loaded plus the group.
		Properties p = kept(bob.getPath());
		p.setProperty("group", "2");
		
		try(FileOutputStream out = new FileOutputStream(bob))
		{
			p.store(out, null);
		}
		
		AuthenticateTaskTest.signIn("bob");
		
		game = AppFixture.newGame("Store");
		rock = ShareDownloadJobTest.share(game, "Rock Tiles").getOnlineID();
		ShareDownloadJobTest.share(game, "Sand Tiles");
		fc = SW.get().getApp().getForgeCenter();
	}
	
	@AfterAll
	static void closeForge() throws Exception
	{
		// idle lets queued event work end before the store window is forced closed.
		AppFixture.idle();
		AppFixture.onEdt(() -> { SW.get().getApp().forceForgeCenterToClose(); return null; });
	}
	
	@Test
	public void listAndSearch() throws Exception
	{
		AuthenticateTaskTest.signIn("bob");
		// names keeps only the entries ending in " Tiles", so other tests' resources do not
		// disturb the order compared here.
		assertEquals("[Sand Tiles, Rock Tiles]", names(open(lang.get("share.library.mine"))));
		OnlinePage tilesets = open(lang.get("library.tsets"));
		assertEquals("[Sand Tiles, Rock Tiles]", names(tilesets));
		
		// Enter in the search field searches the listing shown.
		search("rock");
		assertEquals("[Rock Tiles]", names(tilesets));
	}
	
	@Test
	public void searchFromAResourcePageOrTheLandingPageShowsTheListingOnTheEventThread() throws Exception
	{
		AuthenticateTaskTest.signIn("bob");
		SingleResourcePage page = expand(open(lang.get("library.tsets")), rock);
		ArrayList<Boolean> onEdt = new ArrayList<Boolean>();
		// A listener on the page's parent records, for each child later added, whether it was
		// added on the event thread. The last assertion requires that none was added off it.
		AppFixture.onEdt(() -> { page.getParent().addContainerListener(new ContainerAdapter() { public void componentAdded(ContainerEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); } }); return null; });
		
		// Enter on a resource page searches its category's listing; on the landing page, all of them.
		search("rock");
		AppFixture.waitFor(() -> fc.getCurrentPage() instanceof OnlinePage, 20000);
		// searched waits for the expected result, then checks again after a pause, so a later
		// reload that replaced it would still fail.
		assertEquals("[Rock Tiles]", searched((OnlinePage) fc.getCurrentPage(), "[Rock Tiles]"));
		AppFixture.onEdt(() -> { fc.switchToHome(); return null; });
		AppFixture.waitFor(() -> fc.getCurrentPage() instanceof LandingPage, 20000);
		AppFixture.idle();
		search("sand");
		AppFixture.waitFor(() -> fc.getCurrentPage() instanceof OnlinePage, 20000);
		assertEquals("[Sand Tiles]", searched((OnlinePage) fc.getCurrentPage(), "[Sand Tiles]"));
		assertFalse(onEdt.contains(false), onEdt.toString());
	}
	
	@Test
	public void rateCommentAndReportOnTheResourcePage() throws Exception
	{
		AuthenticateTaskTest.signIn("carol");
		SingleResourcePage page = expand(open(lang.get("library.tsets")), rock);
		assertTrue(labels(page).contains("Rock Tiles") && labels(page).contains("bob"), labels(page));
		
		// Four stars: the picker locks, and the best-rated sort puts it first.
		StarPicker stars = AppFixture.onEdt(() -> AppFixture.all(page, StarPicker.class).get(0));
		// Stars are SIZE wide with GAP between them, so star index 3, the fourth, starts at 3 *
		// (SIZE + GAP). Adding 5 presses just inside it, which rates four.
		AppFixture.onEdt(() -> { press(stars, 3 * (StarLabel.SIZE + StarLabel.GAP) + 5, 5, false); return null; });
		// The rating is stored per rater, as rating.carol in the resource's properties file on the
		// server.
		AppFixture.waitFor(() -> "4".equals(kept("forge/res/" + rock + ".properties").getProperty("rating.carol")), 10000);
		assertTrue(stars.isLocked());
		open(lang.get("library.tsets"));
		// The best-rated sort link is found by its text and pressed at (2, 2), inside the label.
		AppFixture.onEdt(() -> { press(AppFixture.all(fc, JLabel.class).stream().filter(l -> lang.get("forge.sort.best").equals(l.getText())).findFirst().get(), 2, 2, false); return null; });
		OnlinePage best = loaded((OnlinePage) fc.getCurrentPage());
		assertEquals("[Rock Tiles, Sand Tiles]", names(best));
		
		// Opened again it shows the own rating; a comment shows once sent.
		SingleResourcePage again = expand(best, rock);
		AppFixture.waitFor(() -> stars(again).isLocked() && stars(again).getStars() == 4, 10000);
		AppFixture.onEdt(() ->
		{
			AppFixture.all(again, JTextArea.class).get(0).setText("Nice & neat");
			DialogAnswerer.button(again, lang.get("share.comment.add")).doClick();
			return null;
		});
		// The comment shows with the author in bold and the ampersand escaped as &amp;, so the
		// label text holds markup.
		assertTrue(labels(again).contains("<b>carol</b>") && labels(again).contains("Nice &amp; neat"), labels(again));
		
		// Report a Problem opens the report form; the author is told.
		JLabel link = AppFixture.onEdt(() -> AppFixture.all(again, JLabel.class).stream().filter(l -> lang.get("forge.spec.bug").equals(l.getText())).findFirst().get());
		// The press is queued because it opens the report dialog, and the call would not return
		// while that dialog shows.
		SwingUtilities.invokeLater(() -> press(link, 2, 2, false));
		AppFixture.waitFor(() -> AppFixture.window(ReportBugDialog.class) != null, 20000);
		ReportBugDialog d = AppFixture.window(ReportBugDialog.class);
		AppFixture.onEdt(() ->
		{
			AppFixture.all(d, JTextField.class).get(0).setText("Broken");
			AppFixture.all(d, JTextArea.class).get(0).setText("It breaks");
			// Submit is queued in turn, since it shows a message that AppFixture.message then
			// reads.
			SwingUtilities.invokeLater(DialogAnswerer.button(d, lang.get("globals.submit"))::doClick);
			return null;
		});
		assertTrue(AppFixture.message().contains(lang.get("forge.bug.success", new String[] {"bob"})));
		Properties report = kept("reports/1/form.properties");
		assertEquals("" + rock, report.getProperty("resourceID"));
		assertEquals("carol", report.getProperty("reporter"));
		assertEquals("It breaks", report.getProperty("msg"));
		
		// The owner's Comments item counts the unread comment until Mark as Read.
		AuthenticateTaskTest.signIn("bob");
		assertEquals("[Rock Tiles]", names(open(lang.get("share.library.comment"))));
		AppFixture.waitFor(() -> libraryItem(lang.get("share.library.comment")).getCounterValue() == 1, 10000);
		AppFixture.onEdt(() ->
		{
			JTree tree = AppFixture.all(fc.getLibrary(), JTree.class).get(0);
			// A right-button press inside the selected row's bounds opens the library's context
			// menu. Its items are then searched across all windows, because a popup may sit in a
			// window of its own.
			Rectangle r = tree.getPathBounds(tree.getSelectionPath());
			press(tree, r.x + 5, r.y + 5, true);
			Arrays.stream(Window.getWindows()).flatMap(w -> AppFixture.all(w, JMenuItem.class).stream())
				.filter(m -> m.isShowing() && lang.get("share.library.markasread").equals(m.getText())).findFirst().get().doClick();
			// Clearing the selected path closes the popup menu that the synthetic press left open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		assertEquals(0, libraryItem(lang.get("share.library.comment")).getCounterValue());
		File comments = new File(OnlineFixture.data(), "forge/comments/" + rock);
		// Only the first file in the resource's comments folder is checked, since this test adds a
		// single comment.
		AppFixture.waitFor(() -> "true".equals(kept(comments.listFiles()[0].getPath()).getProperty("read")), 10000);
	}
	
	@Test
	public void featuredPrivateAndDeletedByItsOwner() throws Exception
	{
		AuthenticateTaskTest.signIn("bob");
		int clay = ShareDownloadJobTest.share(game, "Clay Tiles").getOnlineID();
		String res = "forge/res/" + clay + ".properties";
		OnlinePage mine = open(lang.get("share.library.mine"));
		// The test expects the Clay Tiles share it just made at index 0 of the owner's listing, as
		// the next line checks.
		AppFixture.onEdt(() -> { mine.getList().setSelectedIndex(0); return null; });
		assertEquals("Clay Tiles", AppFixture.onEdt(() -> ((OnlineResource) mine.getSelectedValue()).getName()));
		
		// Featured shows in the store's landing slideshow.
		AppFixture.onEdt(() -> { DialogAnswerer.button(mine, lang.get("library.menu.featured.on")).doClick(); return null; });
		AppFixture.waitFor(() -> "1".equals(kept(res).getProperty("featured")), 10000);
		AppFixture.onEdt(() -> { fc.switchToHome(); return null; });
		// An empty page name marks the plain landing page, the one that has the slideshow.
		AppFixture.waitFor(() -> fc.getCurrentPage() instanceof LandingPage && ((LandingPage) fc.getCurrentPage()).getPageName().equals(""), 20000);
		AppFixture.idle();
		// String.valueOf turns a label with null text into "null" instead of throwing in contains.
		assertTrue(AppFixture.onEdt(() -> AppFixture.all((LandingPage) fc.getCurrentPage(), JLabel.class).stream()
			.anyMatch(l -> SwingUtilities.getAncestorOfClass(Slideshow.class, l) != null && String.valueOf(l.getText()).contains("Clay Tiles"))));
		
		OnlinePage page = open(lang.get("share.library.mine"));
		AppFixture.onEdt(() -> { page.getList().setSelectedIndex(0); return null; });
		AppFixture.onEdt(() -> { DialogAnswerer.button(page, lang.get("library.menu.privacy.on")).doClick(); return null; });
		// After the privacy button is pressed, the button with the other label exists, and the
		// server file marks the resource private with "t".
		assertTrue(AppFixture.onEdt(() -> DialogAnswerer.button(page, lang.get("library.menu.privacy.off")) != null));
		AppFixture.waitFor(() -> "t".equals(kept(res).getProperty("private")), 10000);
		
		// Delete asks first.
		try(DialogAnswerer a = new DialogAnswerer(null, lang.get("globals.remove")))
		{
			AbstractButton delete = AppFixture.onEdt(() -> DialogAnswerer.button(page, lang.get("library.menu.delete")));
			// The click is queued because the confirmation is modal. The answerer presses remove,
			// and its first recorded text must be the confirm-delete message for this name.
			SwingUtilities.invokeLater(delete::doClick);
			AppFixture.waitFor(() -> !names(page).contains("Clay Tiles"), 20000);
			assertTrue(a.seen.get(0).contains(lang.get("globals.confirmdelete", new String[] {"Clay Tiles"})), a.seen.toString());
		}
		
		assertFalse(new File(OnlineFixture.data(), res).exists());
	}
	
	@Test
	public void aDesignKeepsTheTagsOfOtherCustomBlocksWhenOneIsRemapped() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<snippet><get-byob-val-5-3-2/><custom-3/><custom-30/><receiver-0-3/><receiver-1-30/><set-byob-val-5-30-1/></snippet>".getBytes()));
		Element root = doc.getDocumentElement();
		assertEquals(5, ForgeDownloader.getOldSnippetID(doc, root));
		
		// Block 3 becomes 7 in snippet 9; block 30 stays as it is.
		ForgeDownloader.remapCustomBlockAndReceiverID(3, 7, 5, 9, doc, root, false);
		ArrayList<String> tags = new ArrayList<String>();
		
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			tags.add(n.getNodeName());
		}
		
		assertEquals("[get-byob-val-9-7-2, custom-7, custom-30, receiver-0-7, receiver-1-30, set-byob-val-5-30-1]", tags.toString());
	}
	
	/**
	 * Clicks the library item with the text (the first of that name) and waits for the listing.
	 */
	static OnlinePage open(String item) throws Exception
	{
		AppFixture.onEdt(() ->
		{
			JTree tree = AppFixture.all(fc.getLibrary(), JTree.class).get(0);
			// Clearing first makes the new selection a change even when the same item was already
			// selected, so the listing opens again.
			tree.clearSelection();
			tree.setSelectionPath(path(tree, item));
			return null;
		});
		
		return loaded((OnlinePage) fc.getCurrentPage());
	}
	
	static OnlinePage loaded(OnlinePage p) throws Exception
	{
		// The page's list is null until its listing has loaded. The wait gives up after 20
		// seconds.
		AppFixture.waitFor(() -> p.getList() != null, 20000);
		AppFixture.idle();
		return p;
	}
	
	/**
	 * Waits until the page's list shows the expected names, then a second more, and gives what it
	 * shows then.
	 */
	static String searched(OnlinePage p, String expected) throws Exception
	{
		loaded(p);
		AppFixture.waitFor(() -> names(p).equals(expected), 5000);
		Thread.sleep(1000);
		AppFixture.idle();
		return AppFixture.onEdt(() -> names(p));
	}
	
	/**
	 * Types the text into the store's search field and presses Enter.
	 */
	static void search(String text) throws Exception
	{
		AppFixture.onEdt(() ->
		{
			JTextField field = AppFixture.all(fc, JTextField.class).get(0);
			field.setText(text);
			// The Enter binding is looked up in the field's WHEN_IN_FOCUSED_WINDOW input map and
			// its action is run directly, so no focus or real key event is needed.
			Object key = field.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			field.getActionMap().get(key).actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}
	
	/**
	 * Selects the resource in the listing and presses Expand; waits for its page.
	 */
	static SingleResourcePage expand(OnlinePage p, int id) throws Exception
	{
		AppFixture.onEdt(() ->
		{
			// Every row is checked, so with duplicates the last matching row stays selected. With
			// no match the selection is unchanged before Expand is pressed.
			for(int i = 0; i < p.getList().getModel().getSize(); i++)
			{
				if(((OnlineResource) p.getList().getModel().getElementAt(i)).getID() == id)
				{
					p.getList().setSelectedIndex(i);
				}
			}
			
			DialogAnswerer.button(p, lang.get("library.menu.expand")).doClick();
			return null;
		});
		
		// Waits until the shown page is a resource page for this ID, not just any resource page.
		AppFixture.waitFor(() -> fc.getCurrentPage() instanceof SingleResourcePage && ((SingleResourcePage) fc.getCurrentPage()).getResource().getID() == id, 20000);
		AppFixture.idle();
		return (SingleResourcePage) fc.getCurrentPage();
	}
	
	/**
	 * The listing's resources shared by this test, in its order (the store holds other tests' too).
	 */
	static String names(OnlinePage p)
	{
		ArrayList<String> names = new ArrayList<String>();
		ListModel<?> m = p.getList().getModel();
		
		for(int i = 0; i < m.getSize(); i++)
		{
			String name = ((OnlineResource) m.getElementAt(i)).getName();
			
			if(name.endsWith(" Tiles"))
			{
				names.add(name);
			}
		}
		
		// The List's toString gives text such as "[Sand Tiles, Rock Tiles]", which the tests
		// compare as a plain string.
		return names.toString();
	}
	
	static String labels(java.awt.Container c) throws Exception
	{
		return AppFixture.onEdt(() -> AppFixture.all(c, JLabel.class).stream().map(l -> l.getText()).toList().toString());
	}
	
	static StarPicker stars(SingleResourcePage page)
	{
		return AppFixture.all(page, StarPicker.class).get(0);
	}
	
	static void press(java.awt.Component c, int x, int y, boolean popup)
	{
		// Only a MOUSE_PRESSED event is dispatched, with a click count of 1. A popup press uses
		// button 3 and sets the popup-trigger flag.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), popup ? InputEvent.BUTTON3_DOWN_MASK : 0, x, y, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}
	
	static TreePath path(JTree tree, String text)
	{
		// Preorder search for the first node whose SourceListItem text equals the given text. It
		// returns null when none does.
		Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
		
		while(e.hasMoreElements())
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			
			if(n.getUserObject() instanceof SourceListItem && ((SourceListItem) n.getUserObject()).getText().equals(text))
			{
				return new TreePath(n.getPath());
			}
		}
		
		return null;
	}
	
	static SourceListItem libraryItem(String text)
	{
		JTree tree = AppFixture.all(fc.getLibrary(), JTree.class).get(0);
		return (SourceListItem) ((DefaultMutableTreeNode) path(tree, text).getLastPathComponent()).getUserObject();
	}
	
	/**
	 * What the stand-in server keeps at the path inside its data folder (empty if nothing).
	 */
	static Properties kept(String path)
	{
		Properties p = new Properties();
		// Relative paths are resolved inside the server's data folder, and absolute ones are used
		// as they are. A missing or unreadable file leaves the Properties empty, so waits on
		// getProperty see null until the file appears.
		File f = new File(path).isAbsolute() ? new File(path) : new File(OnlineFixture.data(), path);
		
		try(FileInputStream in = new FileInputStream(f))
		{
			p.load(in);
		}
		
		catch(Exception e)
		{
		}
		
		return p;
	}
}
