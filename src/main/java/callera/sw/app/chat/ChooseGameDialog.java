/*
 * Lets the user pick a game to send to one chat recipient as a file transfer over the chat
 * connection. There are three sources: a .swf file picked from disk, the currently open game
 * rendered to SWF by a preview run, or a whole game project zipped into an archive. Each source
 * ends in sendFile with a short metadata string that marks which kind was sent. sendFile runs the
 * transfer on a SwingWorker that polls its status once a second and updates a progress dialog. On
 * failure the dialog is closed and an error message is shown.
 */
package callera.sw.app.chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.editors.snippet.vars.GameChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.filechooser.FilterUtils;

@SuppressWarnings("serial")
public class ChooseGameDialog extends CalleraDialog
{
	private final static String SWF = "swf";	
	/**
	 * Used as the first field of a project transfer's metadata, "gameProject,<name>", to mark it
	 * apart from the "" of a plain SWF and the "width,height" of the current game.
	 */
	public final static String GAME_PROJECT = "gameProject";
	
	private static LanguagePack lang = LanguagePack.get();
	
	private ChatClient cc;
	
	/**
	 * Short nickname of the contact; it is shown in the title and expanded to a full address only
	 * when the transfer starts.
	 */
	private String recipient;
	
	public ChooseGameDialog(ChatClient cc, String recipient)
	{
		super
		(
			SW.get(),
			"",
			420, 200,
			new Color(80, 80, 80),
			false
		);
		
		this.cc = cc;
		this.recipient = recipient;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(), BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));		
		panel.setBackground(Theme.BG_COLOR);
		
		JButton b;
		
		panel.add(b = createButton(lang.get("chat.transfer.game.swf"), Loader.loadIcon("res/global/swf.png")));
		b.addActionListener(new ActionListener()
		{			
			@Override public void actionPerformed(ActionEvent e)
			{
				chooseSWF();
				setVisible(false);				
			}
		});
		
		panel.add(b = createButton(lang.get("chat.transfer.game.current"), Loader.loadIcon("res/talk/game.png")));
		// The enabled state is fixed when the panel is built, so the current-game button reflects
		// whether a game was open at that moment only.
		b.setEnabled(G.getGame() != null);
		b.addActionListener(new ActionListener()
		{			
			@Override public void actionPerformed(ActionEvent e)
			{
				chooseCurrentGame();
				setVisible(false);
			}
		});
		
		panel.add(b = createButton(lang.get("chat.transfer.game.project"), Loader.loadIcon("res/libraries/game.png")));
		b.addActionListener(new ActionListener()
		{			
			@Override public void actionPerformed(ActionEvent e)
			{
				chooseProject();
				setVisible(false);
			}
		});
				
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBackground(Theme.BG_COLOR);
		
		JLabel l;
		wrapper.add(l = new JLabel(lang.get("chat.transfer.game.title", new String[] { recipient }), JLabel.CENTER), BorderLayout.CENTER);
		l.setForeground(Color.WHITE);
		l.setFont(Fonts.getTitleBoldFont());
		
		wrapper.add(panel, BorderLayout.SOUTH);
		
		return wrapper;
	}
	
	private JButton createButton(String name, ImageIcon icon)
	{
		GroupButton b = new GroupButton(4);
		b.setText(name);
		b.setIcon(icon);
		b.setVerticalTextPosition(JLabel.BOTTOM);
		b.setHorizontalTextPosition(JLabel.CENTER);
		b.disableEtching();
		
		return b;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton okButton     = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{					
			@Override
			public void actionPerformed(ActionEvent e)
			{	
				cancel();
			}			
		});
		
		return ButtonBarFactory.createButtonBar(this, 
				new JButton[] { 
					okButton
			      }, 1);	
	}

	@Override public void cancel()
	{
		setVisible(false);
	}
	
	private void chooseCurrentGame()
	{		
		// Queued on the event thread so the progress indicator is shown even though this method
		// may be called from elsewhere; the matching hide is queued from the preview callback
		// below.
		SwingUtilities.invokeLater(new Runnable()
		{				
			@Override public void run()
			{					
				SW.get().getApp().getTaskManager().showProgress();
				SW.get().getApp().getTaskManager().setProgressMessage(lang.get("chat.transfer.game.generateswf"));
			}
		});
		
		SW.get().getApp().tryPreview(-1, false, true, false, -1, false, false, new Runnable()
		{			
			@Override
			public void run()
			{
				SwingUtilities.invokeLater(new Runnable()
				{				
					@Override public void run()
					{					
						SW.get().getApp().getTaskManager().hideProgress();
					}
				});
				
				// The preview writes its SWF to this fixed location; if no file is there
				// afterwards, nothing is sent and no error is shown.
				File f = new File(Locations.getFlashSWFLocation());
				
				if(f.exists())
				{
					// For example, a game of actual size 800 by 600 is sent with the metadata
					// "800,600".
					sendFile(f, G.getGame().getActualWidth() + "," + G.getGame().getActualHeight());
				}
			}
		}, null);
	}
	
	/**
	 * Hides the dialog after the game chooser returns; a null name means the chooser was dismissed
	 * and nothing happens.
	 */
	private void chooseProject()
	{
		String gameName = new GameChooser().getChosenGame();
		setVisible(false);
		
		if(gameName != null)
		{
			try
			{
				String gameRoot = Locations.getGameDirectory(gameName) + "/";
				String zipLoc = Locations.getForgeDirectory() + gameName + ".zip";
				
				// Copies the project directory into a zip under the forge directory, for example
				// game "Pong" becomes "<forge>/Pong.zip"; umount then writes the archive changes
				// to the real file so the transfer reads a complete zip.
				new de.schlichtherle.io.File(gameRoot).archiveCopyAllTo(new de.schlichtherle.io.File(zipLoc));
				de.schlichtherle.io.File.umount();
				
				sendFile(new de.schlichtherle.io.File(zipLoc), GAME_PROJECT + "," + gameName);
			}
			
			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
	}
	
	private void chooseSWF()
	{
		File file = null;
		
		// Platforms other than macOS and Windows get the Swing chooser with SWFFilter; macOS and
		// Windows get the native AWT FileDialog with NativeSWFFilter.
		if(!Util.isMacOSX() && !Util.isWindows())
		{
			JFileChooser fc = new JFileChooser();			
			fc.addChoosableFileFilter(new SWFFilter());		
			fc.setAcceptAllFileFilterUsed(false);
			
			int returnVal = fc.showDialog(this, lang.get("chat.transfer.game.chooseswf"));
	
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				file = fc.getSelectedFile();
			}	
		}
		
		else
		{
			FileDialog fc = new FileDialog(SW.get(), lang.get("chat.transfer.game.chooseswf"));
			fc.setFilenameFilter(new NativeSWFFilter());
			fc.setPreferredSize(new Dimension(800, 600));
			fc.show();
			
			// getFile returns null when the native dialog is dismissed, leaving file null so
			// nothing is sent.
			if(fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}	
		}
		
		if(file != null)
		{
			try
			{
				sendFile(file, "");
			}
			
			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
	}
	
	/**
	 * Accepts only plain files whose extension is swf in any letter case, so "GAME.SWF" passes;
	 * directories and names without an extension are rejected.
	 */
	class NativeSWFFilter implements FilenameFilter
	{		
		public boolean accept(File dir, String name)
		{
			File f = new File(dir, name);
			
	    	if(f.isDirectory()) 
	    	{	    		
	    		return false;	    		
	        }
	    	
	    	String extension = FilterUtils.getExtension(f);

	        if(extension != null)
	        {
	            if(extension.equalsIgnoreCase(SWF)) 
	            {	            	
	                return true;
	            } 
	            
	            else 
	            {
	                return false;
	            }
	        }
	    	
	    	return false;
		}			
	}
	
	/**
	 * Unlike NativeSWFFilter, directories are accepted so the user can still browse into folders
	 * in the Swing chooser.
	 */
	class SWFFilter extends FileFilter
	{
		public boolean accept(File f)
	    {
	    	if(f.isDirectory()) 
	    	{
	    		return true;
	        }
	    	
	    	String extension = FilterUtils.getExtension(f);

	        if(extension != null)
	        {
	            if(extension.equalsIgnoreCase(SWF)) 
	            {	            	
	                return true;
	            } 
	            
	            else 
	            {
	                return false;
	            }
	        }
	    	
	    	return false;
	    }
	     
	    public String getDescription()
	    {
	        return lang.get("chat.transfer.game.chooseswf.filter");
	    }	    
	}	
	
	
	
	/**
	 * Builds a fresh FileTransferManager on the chat connection for every send, then hands the
	 * polling to a worker so the event thread is not blocked while the transfer runs.
	 */
	private void sendFile(final File f, final String metadata)
	{
		try
		{			
			// Smack's outgoing transfers need a full address that includes a resource, hence the
			// expansion of the short nickname.
			final String longName = ChatClientUtils.toFullNickWithResource(recipient);
			
	        FileTransferNegotiator.setServiceEnabled(cc.getConnection(), true);
	        final FileTransferManager manager = new FileTransferManager(cc.getConnection());
	        	        
	        final OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(longName); 
	        
	        final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.game.send"));	        	        
	        dg.updateFile(1, 1, f.getName(), (int) transfer.getFileSize());
	        dg.setVisible(true);
	        
	        SwingWorker worker = new SwingWorker()
            {                    
                @Override
                public String doInBackground()
                { 		        
        	        try
        	        {
        	        	// This call starts the transfer in the background and returns early, which
        	        	// is why the loop below has to poll isDone.
        	        	transfer.sendFile(f, metadata);
        	        }
        	        
        	        catch(Exception e)
        	        {
        	        	transfer.cancel();    
        	        	Debug.error(e);
        	        	showError();
        	        	return "";
        	        }
        	        
        	        while(!transfer.isDone())
        	        {
        	        	Debug.log(transfer.getStatus());                    	        	

        	        	// An error status ends the worker at once; done still runs and disposes
        	        	// the progress dialog.
        	        	if(transfer.getStatus().equals(FileTransfer.Status.error))
        	        	{
        	        		showError();
        	        		return "";
        	        	}
        	        	
        	        	SwingUtilities.invokeLater(new Runnable()
        	        	{				
        	        		public void run()
        	        		{
        	        			// Shown in kilobytes, for example 2,560,000 bytes sent becomes
        	        			// 2500; getProgress is a fraction, so 0.5 is shown as 50.
        	        			dg.updateFileSize((int) (transfer.getBytesSent() / 1024), (int) (transfer.getFileSize() / 1024), -1);
        	        			dg.update(100 * transfer.getProgress());        	        				
        	        		}
        	        	});
        	        	
        	        	try
        				{
        					Thread.sleep(1000);
        				}
        				
        				catch(Exception ex) {}
        	        }
        	        
        	        // Any finished state other than complete, such as cancelled or refused, is
        	        // reported as a failure.
        	        if(!transfer.getStatus().equals(FileTransfer.Status.complete))
        	        {
        	        	showError();
        	        }
        	        
        	        return "";
                }
                
                @Override
                public void done()
                {
                	super.done();
                	// Runs after every exit path of doInBackground, so the progress dialog is
                	// always closed.
                	dg.dispose();
                }
            };  
            
            worker.execute(); 
		}	
		
		catch(Exception e)
		{
			Debug.error(e);			
			showError();
		}
	}
	
	private void showError()
	{
		new MessageDialog
		(
			"", 
			lang.get("chat.transfer.game.error.title"),
			lang.get("chat.transfer.game.error.desc")
		);
	}
}
