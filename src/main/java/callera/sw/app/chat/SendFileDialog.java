/*
 * A dialog of three large buttons, each of which hides the dialog and hands over to the next step:
 * a game chooser, a resource chooser (enabled only while a game is open), or an image file
 * chooser. The static sendFile does the transfer for any caller. It opens an outgoing transfer to
 * the peer's current session and shows a progress dialog. A background worker then polls the
 * transfer and pushes progress to the dialog on the event thread until the transfer ends, and the
 * progress dialog is then disposed. A failure at any stage ends in an error message.
 */
package callera.sw.app.chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.dg.MessageDialog;

/**
 * Asks what to send to a friend: a game (ChooseGameDialog), a resource of the open game
 * (ChooseResourceDialog) or an image file, which is sent at once with empty metadata.
 */
public class SendFileDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	private ChatClient cc;
	private String recipient;
	
	public SendFileDialog(ChatClient cc, String recipient)
	{
		super(SW.get(), "", 420, 200, new Color(80, 80, 80), false);
		
		this.cc = cc;
		this.recipient = recipient;
		
		add(createContentPanel(), BorderLayout.CENTER);
		// The dialog shows itself, so callers only need to construct it.
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 20));
		panel.setBackground(Theme.BG_COLOR);
		
		JButton b;
		
		panel.add(b = createButton(lang.get("chat.transfer.game.current"), Loader.loadIcon("res/libraries/game.png")));
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This dialog is hidden rather than disposed before the next one opens.
				setVisible(false);
				new ChooseGameDialog(cc, recipient);
			}
		});
		
		panel.add(b = createButton(lang.get("chat.transfer.resource"), Loader.loadIcon("res/libraries/library.png")));
		// A resource can only be sent from an open game, so with no game open this button is
		// disabled.
		b.setEnabled(callera.core.lib.G.getGame() != null);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				new ChooseResourceDialog(cc, recipient);
			}
		});
		
		panel.add(b = createButton(lang.get("chat.transfer.image"), Loader.loadIcon("res/libraries/image.png")));
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				chooseImage();
			}
		});
		
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBackground(Theme.BG_COLOR);
		
		JLabel l = new JLabel(lang.get("chat.action.transfer.input"), JLabel.CENTER);
		l.setForeground(Color.WHITE);
		l.setFont(Fonts.getTitleBoldFont());
		wrapper.add(l, BorderLayout.CENTER);
		wrapper.add(panel, BorderLayout.SOUTH);
		
		return wrapper;
	}
	
	private JButton createButton(String name, ImageIcon icon)
	{
		GroupButton b = new GroupButton(4);
		b.setText(name);
		b.setIcon(icon);
		// The text sits below the icon, centred under it.
		b.setVerticalTextPosition(JLabel.BOTTOM);
		b.setHorizontalTextPosition(JLabel.CENTER);
		b.disableEtching();
		return b;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[] { cancelButton }, 1);
	}
	
	@Override
	public void cancel()
	{
		// Cancel only hides the dialog.
		setVisible(false);
	}
	
	private void chooseImage()
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter("Images (*.png, *.gif, *.jpg)", "png", "gif", "jpg", "jpeg"));
		
		if(fc.showOpenDialog(SW.get()) == JFileChooser.APPROVE_OPTION)
		{
			// If the chooser is cancelled, nothing is sent.
			sendFile(fc.getSelectedFile(), recipient, cc);
		}
	}
	
	/**
	 * Offers f to the recipient's current session and shows the progress until it is done.
	 */
	public static void sendFile(final File f, String recipient, ChatClient cc)
	{
		try
		{
			// The transfer is offered to the full address including the resource, as
			// toFullNickWithResource finds it.
			String longName = ChatClientUtils.toFullNickWithResource(recipient);
			
			// The file transfer service is turned on for this connection before a manager is made
			// for it.
			FileTransferNegotiator.setServiceEnabled(cc.getConnection(), true);
			FileTransferManager manager = new FileTransferManager(cc.getConnection());
			final OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(longName);
			
			final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.image.send"));
			// Shows file 1 of 1 and its size in KB: a file of 2,560,000 bytes shows as 2500.
			dg.updateFile(1, 1, f.getName(), (int) (f.length() / 1024));
			dg.setVisible(true);
			
			new SwingWorker<String, Void>()
			{
				public String doInBackground()
				{
					try
					{
						// The empty string is the description sent with the offer.
						transfer.sendFile(f, "");
						
						// Polls every 500 ms until the transfer is done. An error status seen
						// during the loop ends it early with the message.
						while(!transfer.isDone())
						{
							if(transfer.getStatus().equals(FileTransfer.Status.error))
							{
								showError();
								return "";
							}
							
							// The values are read on the worker thread but set on the event
							// thread, because the dialog is a Swing component. getProgress is a
							// fraction, so 0.42 shows as 42.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									dg.updateFileSize((int) (transfer.getBytesSent() / 1024), (int) (transfer.getFileSize() / 1024), -1);
									dg.update(100 * transfer.getProgress());
								}
							});
							
							Thread.sleep(500);
						}
						
						// After the loop, only the error and refused statuses bring up the
						// message.
						if(transfer.getStatus().equals(FileTransfer.Status.error) || transfer.getStatus().equals(FileTransfer.Status.refused))
						{
							showError();
						}
					}
					
					catch(Exception e)
					{
						// Any exception in the worker cancels the transfer, including an
						// interrupted sleep.
						transfer.cancel();
						Debug.error(e);
						showError();
					}
					
					return "";
				}
				
				public void done()
				{
					// done runs on the event thread however doInBackground ended, so the progress
					// dialog closes once the worker finishes.
					dg.dispose();
				}
			}.execute();
		}
		
		catch(Exception e)
		{
			// Failures while the transfer is being set up, before the worker starts, also end in
			// the error message.
			Debug.error(e);
			showError();
		}
	}
	
	private static void showError()
	{
		// The message dialog is built on the event thread, because showError is also called from
		// the worker thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new MessageDialog("", lang.get("chat.transfer.image.error.title"), lang.get("chat.transfer.incoming.error.desc"));
			}
		});
	}
}
