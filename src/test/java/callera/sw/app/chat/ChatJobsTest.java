/*
 * Runs both sides of a chat against a real XMPP server. The program's ChatClient is one account,
 * and a Smack connection plays the peer; the peer's listeners put received message bodies and
 * files into blocking queues that the test polls with timeouts. The steps run in one sequence
 * because each relies on the roster, tabs and connection left by the one before. The peer
 * connection is closed in a finally block before the last checks, which use only the program's own
 * client and dialogs. Swing state is read and changed on the event thread through
 * AppFixture.onEdt.
 */
package callera.sw.app.chat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xhtmlrenderer.simple.XHTMLPanel;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.app.DialogAnswerer;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.ext.PasswordUtils;

/**
 * Chat between two accounts on the local chat server of stubs/chat/setup.sh (alice and bob,
 * password secret1; skipped where it is not running): the program signed in as alice connects,
 * sees bob online, gets his message and his status in a tab, answers, and sends him a file; takes
 * bob's file offers one after another, drops a friend from the list, and keeps a message typed
 * after signing off.
 */
public class ChatJobsTest
{
	@TempDir
	static Path dir;
	
	/**
	 * Only checks that a TCP connection to the chat host and port opens. Any exception counts as
	 * no server, and try-with-resources closes the socket again.
	 */
	private static boolean chatServerRuns()
	{
		try(Socket s = new Socket(ChatClient.HOSTNAME, ChatClient.PORT))
		{
			return true;
		}
		
		catch(Exception e)
		{
			return false;
		}
	}
	
	@Test
	public void presenceMessagesAndAFile() throws Exception
	{
		// assumeTrue skips the test instead of failing it when nothing listens on the chat port.
		assumeTrue(chatServerRuns(), "no chat server on " + ChatClient.HOSTNAME + ":" + ChatClient.PORT);
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("alice");
		// Chat is switched on in the session before activateChat is called below.
		Session.instance().put(Session.STENCYLTALK_ENABLED, true);
		
		XMPPConnection bob = new XMPPConnection(new ConnectionConfiguration(ChatClient.HOSTNAME, ChatClient.PORT));
		bob.connect();
		// The peer logs in with the SHA-1 of the password, as computed by PasswordUtils.
		bob.login("bob", PasswordUtils.sha1("secret1"), "test");
		// accept_all makes the peer's roster accept subscription requests by itself, so the
		// program's account can add it without a prompt on the peer's side.
		bob.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		BlockingQueue<String> got = new ArrayBlockingQueue<String>(10);
		bob.addPacketListener(new PacketListener()
		{
			public void processPacket(Packet p)
			{
				// Message packets without a body are skipped, so the queue only holds text that
				// was sent.
				if(((Message) p).getBody() != null)
				{
					got.add(((Message) p).getBody());
				}
			}
		}, new PacketTypeFilter(Message.class));
		
		// The capacity is one, because only one file is meant to be accepted. Offers whose name
		// starts with "refused" are rejected below, and the three later offers to the program
		// never reach this listener.
		BlockingQueue<File> files = new ArrayBlockingQueue<File>(1);
		FileTransferNegotiator.setServiceEnabled(bob, true);
		FileTransferManager bobFiles = new FileTransferManager(bob);
		bobFiles.addFileTransferListener(request ->
		{
			try
			{
				if(request.getFileName().startsWith("refused"))
				{
					request.reject();
					return;
				}
				
				IncomingFileTransfer in = request.accept();
				File f = dir.resolve("received-" + request.getFileName()).toFile();
				// The file is queued as soon as receiving starts. The transfer may still be
				// writing, which is why the test later waits for matching lengths.
				in.recieveFile(f);
				files.add(f);
			}
			
			catch(Exception e)
			{
				e.printStackTrace();
			}
		});
		
		// Opened without a button to press; its seen list collects dialog texts, which the
		// refused-file step checks below.
		try(DialogAnswerer a = new DialogAnswerer(null))
		{
			AppFixture.onEdt(() -> { SW.get().activateChat(); return null; });
			AppFixture.waitFor(() -> SW.get().getChatClient().isConnected(), 20000);
			ChatClient cc = SW.get().getChatClient();
			
			bob.getRoster().createEntry(ChatClientUtils.toFullNick("alice"), "alice", null);
			// Polls the program's own roster until the peer shows as available, which needs the
			// subscription above to go through.
			AppFixture.waitFor(() -> cc.getConnection().getRoster().getPresence(ChatClientUtils.toFullNick("bob")).isAvailable(), 20000);
			
			// Each roster change rebuilds the list: a friend on both sides stays in it.
			AppFixture.onEdt(() -> { cc.rebuildContactList(); return null; });
			// rebuildContactList runs on the event thread first, so listed reads the tree it
			// produced.
			assertTrue(AppFixture.onEdt(() -> listed(AppFixture.find(cc, JTree.class).getModel().getRoot()).contains("bob")));
			
			org.jivesoftware.smack.Chat chat = bob.getChatManager().createChat(ChatClientUtils.toFullNick("alice"), null);
			chat.sendMessage(ChatClientUtils.escapeHtmlFull("hello <alice>", false));
			// A tab titled with the sender's name appears once the message arrives. The tabbed
			// pane itself may not exist yet, hence the null check.
			AppFixture.waitFor(() -> AppFixture.find(cc, JTabbedPane.class) != null && AppFixture.find(cc, JTabbedPane.class).indexOfTab("bob") >= 0, 20000);
			
			// A status message is shown as the text bob typed, markup and all.
			Presence away = new Presence(Presence.Type.available);
			away.setStatus("away <i>now</i>");
			bob.sendPacket(away);
			// getTextContent only contains the literal tags when the status was put into the
			// document as escaped text; parsed as markup, the tags would become elements and drop
			// out of the text.
			AppFixture.waitFor(() -> AppFixture.find(cc, XHTMLPanel.class).getDocument() != null 
				&& AppFixture.find(cc, XHTMLPanel.class).getDocument().getDocumentElement().getTextContent().contains("away <i>now</i>"), 10000);
			
			AppFixture.onEdt(() -> { cc.sendMessage("hi bob", "bob"); return null; });
			// poll returns null after 20 seconds, so a message that never arrives fails this
			// assertEquals instead of hanging.
			assertEquals("hi bob", got.poll(20, TimeUnit.SECONDS));
			
			File f = dir.resolve("pic.png").toFile();
			Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
			AppFixture.onEdt(() -> { SendFileDialog.sendFile(f, "bob", cc); return null; });
			File received = files.poll(30, TimeUnit.SECONDS);
			AppFixture.waitFor(() -> received.length() == f.length(), 30000);
			// Byte-for-byte comparison of the sent file and the one the peer received.
			assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(received.toPath()));
			
			// A file bob refuses is told as not sent.
			File refused = dir.resolve("refused.png").toFile();
			Files.write(refused.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			AppFixture.onEdt(() -> { SendFileDialog.sendFile(refused, "bob", cc); return null; });
			// The wait only ends when a recorded dialog text contains the transfer error title.
			AppFixture.waitFor(() -> a.seen.stream().anyMatch(s -> s.contains(ChatClient.lang.get("chat.transfer.image.error.title"))), 30000);
			
			// A friend removed from a category of two leaves the list.
			Roster roster = cc.getConnection().getRoster();
			roster.createEntry(ChatClientUtils.toFullNick("carol"), "carol", null);
			roster.createEntry(ChatClientUtils.toFullNick("dave"), "dave", null);
			AppFixture.waitFor(() -> listed(AppFixture.find(cc, JTree.class).getModel().getRoot()).containsAll(List.of("carol", "dave")), 20000);
			roster.removeEntry(roster.getEntry(ChatClientUtils.toFullNick("dave")));
			AppFixture.waitFor(() -> roster.getEntry(ChatClientUtils.toFullNick("dave")) == null, 20000);
			AppFixture.onEdt(() -> { cc.rebuildContactList(); return null; });
			List<String> after = AppFixture.onEdt(() -> listed(AppFixture.find(cc, JTree.class).getModel().getRoot()));
			// The remaining test entry is removed before the assertion, so a failure does not
			// leave it on the roster.
			roster.removeEntry(roster.getEntry(ChatClientUtils.toFullNick("carol")));
			assertTrue(after.contains("carol") && !after.contains("dave"), after.toString());
			
			// Three files offered at once: declining one shows the next offer.
			for(String name : new String[] {"one.png", "two.png", "three.png"})
			{
				File offered = dir.resolve(name).toFile();
				Files.write(offered.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
				// Each offer goes to the program's full user address from getUser, and all three
				// are sent before any is answered.
				OutgoingFileTransfer out = bobFiles.createOutgoingFileTransfer(cc.getConnection().getUser());
				out.sendFile(offered, name);
			}
			
			// Each round waits for a showing Decline button, then clicks it. Three rounds pass
			// only if a new offer is shown after each decline.
			for(int i = 0; i < 3; i++)
			{
				AppFixture.waitFor(() -> declineButton(cc) != null, 20000);
				AppFixture.onEdt(() -> { declineButton(cc).doClick(); return null; });
			}
		}
		
		finally
		{
			// The peer disconnects whether or not the steps above passed.
			bob.disconnect();
		}
		
		// Escape in the contact picker, after bob was picked, chooses nobody.
		SwingUtilities.invokeLater(() -> new ChooseContactDialog(SW.get().getChatClient()));
		AppFixture.waitFor(() -> AppFixture.window(ChooseContactDialog.class) != null, 10000);
		ChooseContactDialog d = AppFixture.window(ChooseContactDialog.class);
		AppFixture.onEdt(() ->
		{
			JTree tree = AppFixture.find(d, JTree.class);
			// node searches the dialog's own tree for the peer's entry. Selecting it makes
			// getChosen return that name.
			tree.setSelectionPath(new TreePath(node((DefaultMutableTreeNode) tree.getModel().getRoot(), "bob").getPath()));
			return null;
		});
		assertEquals("bob", AppFixture.onEdt(d::getChosen));
		// The root pane's "escape" action is called directly with a null event, as pressing Escape
		// would trigger it.
		AppFixture.onEdt(() -> { d.getRootPane().getActionMap().get("escape").actionPerformed(null); return null; });
		assertNull(AppFixture.onEdt(d::getChosen));
		
		// Enter after signing off keeps the message in the box.
		ChatClient cc = SW.get().getChatClient();
		JTextArea input = AppFixture.onEdt(() ->
		{
			// Both the underlying connection and the client are disconnected before the chat tab's
			// input box is looked up.
			cc.getConnection().disconnect();
			cc.disconnect();
			JTabbedPane tabs = AppFixture.find(cc, JTabbedPane.class);
			return AppFixture.find((Container) tabs.getComponentAt(tabs.indexOfTab("bob")), JTextArea.class);
		});
		AppFixture.onEdt(() ->
		{
			input.setText("still here");
			
			for(KeyListener l : input.getKeyListeners())
			{
				// Every key listener gets a synthetic Enter press. Offline, the text is expected
				// to stay in the box rather than be sent and cleared.
				l.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			}
			
			return null;
		});
		assertEquals("still here", AppFixture.onEdt(input::getText));
	}
	
	/**
	 * The Decline button of the file offer the chat shows, or null when none is shown.
	 */
	private static JButton declineButton(ChatClient cc)
	{
		for(JButton b : AppFixture.all(cc, JButton.class))
		{
			if(b.isShowing() && ChatClient.lang.get("chat.transfer.incoming.reject").equals(b.getText()))
			{
				return b;
			}
		}
		
		return null;
	}
	
	/**
	 * The first node under n, at any depth, shown as the text.
	 */
	private static DefaultMutableTreeNode node(DefaultMutableTreeNode n, String text)
	{
		for(int i = 0; i < n.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) n.getChildAt(i);
			DefaultMutableTreeNode found = text.equals(child.toString()) ? child : node(child, text);
			
			if(found != null)
			{
				return found;
			}
		}
		
		return null;
	}
	
	
	/**
	 * The names shown under a node of the friends list, at any depth.
	 */
	private static List<String> listed(Object node)
	{
		List<String> names = new ArrayList<String>();
		
		for(int i = 0; i < ((TreeNode) node).getChildCount(); i++)
		{
			TreeNode child = ((TreeNode) node).getChildAt(i);
			names.add(child.toString());
			names.addAll(listed(child));
		}
		
		return names;
	}
}
