/*
 * Lets the user pick one kind of library resource to send to a chat contact, then saves the game,
 * exports the chosen resource and sends it over the chat connection's file transfer. A button runs
 * a chooser; a non-null choice goes to share, which saves the game, automatically when the
 * autosave preference is on and otherwise only after a yes/no prompt. When saving finishes,
 * MyCallback exports the resource, and for backgrounds, fonts, sounds and tilesets sends the file
 * with a metadata description. The send runs in a SwingWorker that polls progress once a second.
 * The cc and recipient fields, set in the constructor, are shared by the label text and sendFile.
 */
package callera.sw.app.chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Pack;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.App;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.center.AbstractPage;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.dialogs.BackgroundChooser;
import callera.sw.editors.snippet.vars.FontChooser;
import callera.sw.editors.snippet.vars.SoundChooser;
import callera.sw.editors.snippet.vars.TilesetChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public class ChooseResourceDialog extends CalleraDialog
{	
	/**
	 * Static, so every dialog instance reads labels from the same language pack.
	 */
	private static LanguagePack lang = LanguagePack.get();
	/**
	 * Supplies the connection that sendFile enables file transfer on and sends through.
	 */
	private ChatClient cc;
	/**
	 * Short nick: shown in the prompt label and expanded to a full address with resource before
	 * sending.
	 */
	private String recipient;
		
	public ChooseResourceDialog(ChatClient cc, String recipient)
	{
		super(SW.get(), "", 500, 280, new Color(80, 80, 80), false);
		
		this.cc = cc;
		this.recipient = recipient;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}

		// Fields are assigned first because createContentPanel reads recipient for its label; the
		// dialog is only shown after its content is added.
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	public JComponent createContentPanel()
	{
		JButton b;
		
        JPanel panel = new JPanel();
        // Two rows of four cells with 15 pixel gaps; seven buttons are added, so the last cell
        // stays empty.
        panel.setLayout(new GridLayout(2, 4, 15, 15));
    	panel.setBackground(Theme.BG_COLOR);
    	panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		// Actor, snippet and pack buttons are added disabled, and their handlers only hide the
		// dialog.
		panel.add(b = createButton(lang.get("library.actor"), Loader.loadIcon("res/libraries/actor.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				setVisible(false);
			}
		});
		b.setEnabled(false);
		
		panel.add(b = createButton(lang.get("library.snippet"), Loader.loadIcon("res/libraries/snippet.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				setVisible(false);
			}
		});
		b.setEnabled(false);
		
		panel.add(b = createButton(lang.get("library.bg"), Loader.loadIcon("res/libraries/background.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				// No setVisible call here because chooseBackground hides the dialog itself.
				chooseBackground();
			}
		});
		
		panel.add(b = createButton(lang.get("library.font"), Loader.loadIcon("res/libraries/font.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				chooseFont();
				setVisible(false);
			}
		});
		
		panel.add(b = createButton(lang.get("library.pack"), Loader.loadIcon("res/libraries/pack.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				setVisible(false);
			}
		});
		b.setEnabled(false);
		
		panel.add(b = createButton(lang.get("library.sound"), Loader.loadIcon("res/libraries/sound.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				chooseSound();
				setVisible(false);
			}
		});
		
		panel.add(b = createButton(lang.get("library.tset"), Loader.loadIcon("res/libraries/tileset.png")));
		b.addActionListener(new ActionListener()
		{	
			public void actionPerformed(ActionEvent e) 
			{
				chooseTileset();
				setVisible(false);
			}
		});
		
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBackground(Theme.BG_COLOR);
		
		// The label takes the centre and the button grid sits below it.
		JLabel l = new JLabel("I would like to send '" + recipient + "' a...",  JLabel.CENTER);
		l.setForeground(Color.WHITE);
		l.setFont(Fonts.getTitleBoldFont());
		
		wrapper.add(l, BorderLayout.CENTER);
		wrapper.add(panel, BorderLayout.SOUTH);
		return wrapper;
    }
	
	/**
	 * Icon above text, centred; every library button is built the same way.
	 */
	private JButton createButton(String name, ImageIcon icon)
	{
		GroupButton b = new GroupButton(4);
		b.setText(name);
		b.setIcon(icon);
		b.setVerticalTextPosition(GroupButton.BOTTOM);
		b.setHorizontalTextPosition(GroupButton.CENTER);
		b.disableEtching();
		
		return b;
	}
	
	/**
	 * Builds a one-button bar whose only action hides the dialog through cancel.
	 */
	@SuppressWarnings("serial")
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createButtonBar(this, new JButton[]{okButton}, 1);
	}
	
    /**
     * Hides the dialog without disposing it.
     */
    public void cancel()
    {
    	setVisible(false);
    }
    
    /**
     * Sharing always needs a saved game; the share itself runs from MyCallback once saving
     * completes. Choosing "Don't Share" drops the resource with no further message.
     */
    public void share(AbstractResource r)
    {
    	if(Session.instance().fetchBool("prefs.autosave"))
    	{
			SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r));
			return;
    	}
    	
		int result = UI.showYesNoPrompt("Save Game?", "You must save this game before sharing a resource.", "Save Game and Share", "Don't Share");
		
		if(UI.choseYes(result))
		{
			SW.get().getApp().saveGame(new MyCallback(SW.get().getApp(), r));
		}
    }
	
	/**
	 * Carries the resource across the asynchronous save so it can be shared once the save reports
	 * back.
	 */
	class MyCallback extends AppCallback
	{
		private AbstractResource r;
		
		public MyCallback(App app, AbstractResource r)
		{
			super(app);
			this.r = r;
		}
		
		@Override
		public void callWhenDone(boolean status)
		{
			if(r instanceof IActorType)
			{
				AbstractPage.shareActor( (IActorType) r, true);
			}
			
			else if(r instanceof Pack)
			{
				AbstractPage.sharePack( (Pack) r, true);
			}
			
			else if(r instanceof ISnippet)
			{
				AbstractPage.shareSnippet((ISnippet) r, true);
			}
			
			else
			{
				File f = AbstractPage.shareGeneric(r, true);
				
				String type = "";
						
				// The type label follows the runtime class, checked in this order, so a resource
				// matching several types gets the first match.
				if(r instanceof EditableBackground)
				{
					type = "background";
				}
				
				else if(r instanceof EditableFont)
				{
					type = "font";
				}
				
				else if(r instanceof ISoundClip)
				{
					type = "sound";
				}
				
				else if(r instanceof EditableTileset)
				{
					type = "tileset";
				}
				
				// Sent along with the file as its description: "resource,<type>,<id>,<name>"
				String metadata = "resource," + type + "," + r.getID() + "," + r.getName();
				
				// For example, a font with ID 7 named Pixel is sent as "resource,font,7,Pixel".
				sendFile(f, metadata);
			}
		}
	}
    
    /**
     * A null result means nothing was chosen. The dialog is hidden before share so the save prompt
     * is not covered by it.
     */
    private void chooseTileset()
	{
		TilesetChooser tc = new TilesetChooser(null);
		EditableTileset t = tc.getChosenTileset();
		setVisible(false);
		
		if(t != null)
		{
			share(t);
		}
	}
    
    private void chooseFont()
	{
		FontChooser chooser = new FontChooser(null);
		EditableFont f = chooser.getChosenFont();
		setVisible(false);
		
		if(f != null)
		{
			share(f);
		}
		
		// Disposed after share returns, whether or not a font was chosen.
		chooser.dispose();	
	}
	
    private void chooseSound()
	{
		SoundChooser sc = new SoundChooser(null);
		ISoundClip s = sc.getChosenSound();
		setVisible(false);
		
		if(s != null)
		{
			share(s);
		}
		
		sc.dispose();
	}
	
	private void chooseBackground()
	{
		BackgroundChooser bc = new BackgroundChooser(null);
		EditableBackground b = bc.getChosenBackground();
		setVisible(false);
		
		if(b != null)
		{
			share(b);
		}
		
		bc.dispose();
	}
	
	/**
	 * Sets up the transfer on the calling thread, then leaves sending and progress polling to a
	 * background worker so the UI stays responsive. Setup failures are caught by the outer handler
	 * and shown to the user.
	 */
	private void sendFile(File f, final String metadata)
	{
		try
		{
			// Smack's outgoing file transfers are addressed to a full address that includes the
			// resource.
			String longName = ChatClientUtils.toFullNickWithResource(recipient);
			FileTransferNegotiator.setServiceEnabled(cc.getConnection(), true);
			Debug.log("Send a file to " + longName);

			FileTransferManager manager = new FileTransferManager(cc.getConnection());
			final OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(longName);

			ProgressDialog dg = new ProgressDialog("Sending File...");
			// Registers the single file by name in the progress dialog before any bytes are sent.
			dg.updateFile(1, 1, f.getName(), (int) transfer.getFileSize());
			dg.setVisible(true);

			// Final copy so the anonymous worker can capture the file.
			final File myFile = f;

			SwingWorker worker = new SwingWorker()
			{
				@Override
				public String doInBackground()
				{
					try
					{
						// Starts the transfer; completion is tracked by the polling loop below
						// rather than by this call.
						transfer.sendFile(myFile, metadata);
					}
					
					catch(Exception e)
					{
						Debug.error(e);
						showError();
						return "";
					}
					
					// Each pass logs the status, stops on error and posts a UI update to the event
					// thread, since Swing must not be touched from the worker. Example: 524288 of
					// 1048576 bytes sent shows 512 of 1024 KB, and a progress of 0.5 becomes 50.0.
					while(!transfer.isDone())
					{
						Debug.log(transfer.getStatus());
						
						if (transfer.getStatus().equals(FileTransfer.Status.error))
						{
							showError();
							return "";
						}
						
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								dg.updateFileSize((int) (transfer.getBytesSent() / 1024), (int) (transfer.getFileSize() / 1024), -1);
								dg.update(100.0 * transfer.getProgress());
							}
						});

						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
						}
					}
					
					// The loop also ends for outcomes other than success, such as a refused or
					// cancelled transfer, so anything but complete is reported as a failure.
					if(!transfer.getStatus().equals(FileTransfer.Status.complete))
					{
						showError();
					}
					
					return "";
				}
				
				// Runs on the event thread after doInBackground returns by any path, so the
				// progress dialog is closed after both success and failure.
				public void done()
				{
					super.done();
					dg.dispose();
				}
			};
			worker.execute();
		}
		catch (Exception e)
		{
			Debug.error(e);
			showError();
		}
	}
	
	/**
	 * Also reached from the worker thread after failures during sending or polling.
	 */
	private void showError()
	{
		new MessageDialog("", "Could not transfer resource.", "Check your internet connection, or verify that the recipient accepted the file.");
	}
}
