/*
 * Handles incoming chat file transfers. Each request is classified by file suffix, and unsupported
 * ones are rejected at once; the rest are offered to the user through an inline accept/reject
 * panel in the chat client. Accepting calls yes, which accepts the request and, by type, opens a
 * progress dialog and starts a SwingWorker. The worker's background step writes the file to a temp
 * file and blocks in transferLoop until the transfer ends. Its done step, on the Swing thread,
 * disposes the dialog and then shows the image, installs a game project or resource, or runs the
 * received SWF. A null temp file is the signal, shared between the two steps, that nothing should
 * be processed.
 */
package callera.sw.app.chat;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

import callera.core.lib.G;
import callera.sw.Session;
import callera.sw.app.chat.ChatClient.MessageStyle;
import callera.sw.app.chat.ChatClient.TransferType;
import callera.sw.app.forge.ForgeDownloader;
import callera.sw.app.tasks.GenerateSWFTask;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GenericImageDialog;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/*
 * Listens for incoming file transfers.
 * 
 * Once accepted, it polls the transfer to keep track of its progress.
 */
public class IncomingTransferListener implements FileTransferListener
{	
	//===========================================================
	// Instance Variables
	//===========================================================	
	
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Chat client used to post status lines, show and hide the inline prompt panel, and send a
	 * chat message back to the sender.
	 */
	private ChatClient cc;
	
	//===========================================================
	// Constructor
	//===========================================================	

	public IncomingTransferListener(ChatClient cc)
	{
		this.cc = cc;
	}
	
	//===========================================================
	// Core
	//===========================================================	
	      
	public TransferType determineType(String fileName, String mimeType)
	{
        // Only the suffix is checked, in all-lower or all-upper case, so a mixed-case name such as
        // photo.Png falls through to UNSUPPORTED, and the mime type is never consulted. For
        // example, report.jpg gives IMAGE, song.mp3 gives SOUND and notes.txt gives UNSUPPORTED.
        if(fileName.endsWith("png") | fileName.endsWith("gif") | fileName.endsWith("jpg") |
       		fileName.endsWith("PNG") | fileName.endsWith("GIF") | fileName.endsWith("JPG")) 
        {
        	return TransferType.IMAGE;
        }
       
        else if(fileName.endsWith("mp3")|fileName.endsWith("MP3"))
        {
			return TransferType.SOUND;
        }
       
        else if(fileName.endsWith("swf")|fileName.endsWith("SWF"))
        {
			return TransferType.GAME;
        }
       
        else if(fileName.endsWith("zip")|fileName.endsWith("ZIP"))
        {
			return TransferType.RESOURCE;
        }

		return TransferType.UNSUPPORTED;
    }
	
	/**
	 * Blocks the calling thread, polling once a second until the transfer reports done, and
	 * returns true only when it ended with status complete. The error status ends the loop early
	 * with an error dialog and a reject, returning false.
	 */
	public boolean transferLoop(final IncomingFileTransfer transfer, final ProgressDialog dg, final FileTransferRequest request)
	{
		while(!transfer.isDone())
		{
			if(transfer.getStatus().equals(Status.error))
			{
				new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
				request.reject();
				return false;
			}

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Sizes are shown in whole kilobytes by integer division, so 1536 bytes
					// written of 10240 shows as 1 of 10; the last argument is passed as -1.
					dg.updateFileSize((int) (transfer.getAmountWritten() / 1024), (int) (transfer.getFileSize() / 1024), -1);
					// getProgress is a fraction from 0 to 1, scaled here to a percentage, so 0.25
					// becomes 25.0.
					dg.update(100.0 * transfer.getProgress());
				}
			});

			try
			{
				// Polling interval; an interruption is swallowed and the loop simply checks again.
				Thread.sleep(1000);
			}
			catch(Exception e)
			{
			}
		}
		
		// isDone is also true for error, refused and cancelled, so only complete counts.
		if(!transfer.getStatus().equals(Status.complete))
		{
			new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
			return false;
		}
		
		return true;
	}
	
	@Override
	public void fileTransferRequest(final FileTransferRequest request)
	{
		try
		{
			// The type decides whether the request is offered at all and which branch of yes will
			// handle it.
			final TransferType t = determineType(request.getFileName(), request.getMimeType());
			final String shortName = ChatClientUtils.extractNick(request.getRequestor());
			
			// Unsupported files are refused without asking the user; only the debug log records
			// the attempt.
			if(t.equals(TransferType.UNSUPPORTED))
			{
				Debug.error(shortName + " tried to send you an unsupported file.");
				request.reject();
				return;
			}
			
			cc.appendLine(lang.get("chat.transfer.incoming.request", new String[]{shortName}), shortName, null, false, MessageStyle.ACTION);
			
			// The two Runnables run when the user clicks accept or reject, and both hide the
			// inline panel after acting.
			JPanel panel = UI.showYesNoPromptAsPanel
			(
				lang.get("chat.transfer.incoming.request.full", new String[]{shortName, request.getFileName(), t.toString().toLowerCase()}),
				lang.get("chat.transfer.incoming.request.desc"),
				
				lang.get("chat.transfer.incoming.accept"),
				lang.get("chat.transfer.incoming.reject"),
				
				new Runnable()
				{
					public void run()
					{			
						yes(t, request, shortName);
						cc.hideInlinePanel();
					}					
				},
				
				new Runnable()
				{
					public void run()
					{			
						request.reject();
						cc.hideInlinePanel();
					}					
				}
			);
			
			// Draws a one-pixel line along the top edge only.
			panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
			cc.showInlinePanel(panel);
		}
		
		catch(Exception ex)
		{
			// Any failure while building the prompt declines the request so it is not left
			// unanswered.
			Debug.error(ex);
			request.reject();
		}
	}
	
	/**
	 * Accepts the request and, by type, sets up a progress dialog and a SwingWorker that receives
	 * and then processes the file. The branch order matters: the gameProject test must run before
	 * the plain RESOURCE branch, which would otherwise take those zips too.
	 */
	public void yes(final TransferType t, final FileTransferRequest request, final String shortName)
	{
		// Accepting yields the IncomingFileTransfer whose size and progress drive the dialog
		// below.
		final IncomingFileTransfer transfer = request.accept();
		
		try
		{
			if(t.equals(TransferType.IMAGE))
			{
				final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.incoming.receive", new String[]{lang.get("library.image")}));
				
				// Presents the transfer as file 1 of 1, with the byte size cast to int.
				dg.updateFile(1, 1, request.getFileName(), (int) transfer.getFileSize());
				
				dg.setVisible(true);
				
				SwingWorker worker = new SwingWorker()
				{
					// Temp file shared between doInBackground and done; null means there is
					// nothing to process.
					File f = null;
				
					@Override
					public String doInBackground()
					{
						try
						{
							// The .png suffix is fixed for any image format; decoding later works
							// from the bytes, so the suffix does not affect it.
							f = File.createTempFile("transfer", ".png");
							// recieveFile starts the transfer and returns, so completion is
							// tracked by transferLoop rather than by this call.
							transfer.recieveFile(f);	
						}
						
						catch(Exception e)
						{
							f = null;
							Debug.error(e);
							new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
							request.reject();
							cancel(true);
							return "";
						}
						
						// Blocks this worker thread until the transfer ends; any outcome other
						// than complete clears f so that done skips processing.
						if(!transferLoop(transfer, dg, request))
						{
							f = null;
						}
						
						return "";
					}
					
					@Override
					public void done()
					{
						super.done();
						// The dialog is disposed on every outcome, before the null check.
						dg.dispose();

						//Cancelled
						if(f == null)
						{
							return;
						}
						
						cc.appendLine(lang.get("chat.transfer.incoming.done", new String[]{shortName}), shortName, null, false, MessageStyle.ACTION);
						
						try
						{
							// The whole file is read into memory once, and the same bytes are used
							// both to test the image and to build the dialog.
							byte[] data = FileUtil.readFully(new FileInputStream(f));
							ImageIcon img = new ImageIcon(data);
							
							Debug.log("File Size: " + f.length());
							
							// ImageIcon does not throw on undecodable data, so a non-positive
							// width is the sign that the bytes are not an image.
							if(img.getImage().getWidth(null) <= 0)
							{
								throw new Exception("Invalid Image");
							}
							
							// Sized to the image plus padding, with a floor of 300 by 200: a
							// 640x480 image gives 660 by 560, and a 100x50 image gives 300 by 200.
							new GenericImageDialog
							(
								request.getFileName(),
								data,
								
								Math.max(300, img.getImage().getWidth(null) + 20),
								Math.max(200, img.getImage().getHeight(null) + 80),
								
								Color.DARK_GRAY,
								"",
								null,
								true
							);
						}
						catch(Exception e)
						{
							request.reject();
							Debug.error(e);
							new MessageDialog
							(
								lang.get("globals.error"),
								lang.get("chat.transfer.incoming.error.generic", new String[]{lang.get("library.image")}),
								lang.get("chat.transfer.incoming.error.generic.desc", new String[]{lang.get("library.image")})
							);
						}						
					}
				};
				
				worker.execute();
			}
			
			else if(t.equals(TransferType.RESOURCE) && request.getDescription().startsWith("gameProject"))
			{
				final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.project.send"));
				
				dg.updateFile(1, 1, request.getFileName(), (int) transfer.getFileSize());
				
				dg.setVisible(true);
				
				SwingWorker worker = new SwingWorker()
				{
					File f = null;
				
					@Override
					public String doInBackground()
					{
						try
						{
							f = File.createTempFile("transfer", ".zip");
							transfer.recieveFile(f);	
						}
						
						catch(Exception e)
						{
							f = null;
							Debug.error(e);
							new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
							request.reject();
							cancel(true);
							return "";
						}
						
						if(!transferLoop(transfer, dg, request))
						{
							f = null;
						}
						
						return "";
					}
					
					@Override
					public void done()
					{
						super.done();
						dg.dispose();
						
						//Cancelled
						if(f == null)
						{
							return;
						}
						
						try
						{
							Debug.log("File Size: " + f.length());
							
							// An empty file counts as a failed project and goes to the error
							// dialog.
							if(f.length() <= 0)
							{
								throw new Exception("Invalid Game Project");
							}
							
							// The game name is the second comma-separated field, so
							// gameProject,MyGame gives MyGame; a description without a comma
							// throws and shows the error dialog.
							String gameName = request.getDescription().split("\\,")[1];
							
							// Hands over the temp file path, with -1 as the id and false as the
							// last flag.
							ForgeDownloader.initDownloadedGame(-1, gameName, f.toString(), false);
							
							new MessageDialog
							(
								lang.get("globals.success"),
								lang.get("chat.transfer.incoming.success.game"),
								lang.get("chat.transfer.incoming.success.game.desc")
							);
						}
						catch(Exception e)
						{
							Debug.error(e);
							new MessageDialog
							(
								lang.get("globals.error"),
								lang.get("chat.transfer.incoming.error.generic", new String[]{lang.get("library.game")}),
								lang.get("chat.transfer.incoming.error.generic.desc", new String[]{lang.get("library.game")})
							);
						}						
					}
				};
				
				worker.execute();
			}
			
			else if(t.equals(TransferType.RESOURCE))
			{
				final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.resource.send"));
				
				dg.updateFile(1, 1, request.getFileName(), (int) transfer.getFileSize());
				
				dg.setVisible(true);
				
				SwingWorker worker = new SwingWorker()
				{
					File f = null;
				
					@Override
					public String doInBackground()
					{
						// A resource needs a loaded game. Without one, the sender gets a chat
						// message, the user sees a dialog, and the request is rejected before any
						// bytes are received.
						if(G.getGame() == null)
						{
							cc.sendMessage
							(
								lang.get("chat.transfer.incoming.error.game.msg"),
								ChatClientUtils.extractNick(request.getRequestor())
							); 
														
							new MessageDialog
							(
								lang.get("globals.error"), 
								lang.get("chat.transfer.incoming.error.title"),
								lang.get("chat.transfer.incoming.error.game.reason")
							);
							
							request.reject();
							// Hides the dialog at once; done still runs after the cancel and
							// disposes it.
							dg.setVisible(false);
							cancel(true);
							return "";
						}
						
						try
						{
							f = File.createTempFile("transfer", ".zip");
							transfer.recieveFile(f);	
						}
						
						catch(Exception e)
						{		
							f = null;
							Debug.error(e);
							new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
							request.reject();
							dg.setVisible(false);
							cancel(true);
							return "";
						}
						
						if(!transferLoop(transfer, dg, request))
						{
							f = null;
						}
						
						return "";
					}
					
					@Override
					public void done()
					{
						super.done();
						dg.dispose();
						
						//Cancelled
						if(f == null)
						{
							return;
						}
						
						try
						{
							Debug.log("File Size: " + f.length());
							
							if(f.length() <= 0)
							{
								throw new Exception("Invalid Game Resource");
							}
							
							String metadata = request.getDescription();
							// The fields after the first are read as resource type, numeric id and
							// name, so x,sprite,42,Hero gives type sprite, id 42 and name Hero. A
							// missing field or a non-numeric id throws and shows the error dialog.
							String[] parts = metadata.split("\\,");
							String resourceType = parts[1];			
							int resourceID = Integer.parseInt(parts[2]);
							String resourceName = parts[3];

							// The file is read fully into memory and passed with two empty maps;
							// resourceType is passed in two positions.
							ForgeDownloader.processDownload(resourceID, resourceName, resourceType, metadata, FileUtil.readFully(new FileInputStream(f)), false, resourceType, new HashMap<>(), new HashMap<>(), true, null, null);
						}
						catch(Exception e)
						{
							Debug.error(e);
							new MessageDialog
							(
								lang.get("globals.error"),
								lang.get("chat.transfer.incoming.error.generic", new String[]{lang.get("library.game")}),
								lang.get("chat.transfer.incoming.error.generic.desc", new String[]{lang.get("library.game")})
							);
						}						
					}
				};
				
				worker.execute();
			}
			
			else if(t.equals(TransferType.GAME))
			{
				final ProgressDialog dg = new ProgressDialog(lang.get("chat.transfer.game.send"));
				
				dg.updateFile(1, 1, request.getFileName(), (int) transfer.getFileSize());
				
				dg.setVisible(true);
							
				SwingWorker worker = new SwingWorker()
				{
					File f = null;
				
					@Override
					public String doInBackground()
					{
						try
						{
							f = File.createTempFile("transfer", ".swf");
							transfer.recieveFile(f);	
						}
						
						catch(Exception e)
						{			
							f = null;
							Debug.error(e);
							new MessageDialog(lang.get("globals.error"), lang.get("chat.transfer.incoming.error.title"), lang.get("chat.transfer.incoming.error.desc"));
							request.reject();
							// This path leaves f null, so done disposes the dialog and returns
							// without running anything.
							return "";
						}
						
						if(!transferLoop(transfer, dg, request))
						{
							f = null;
						}
						
						return "";
					}
					
					@Override
					public void done()
					{
						super.done();
						dg.dispose();
						
						try
						{
							// The null check sits inside the try, so a failed transfer only
							// disposes the dialog and shows nothing further.
							if(f == null)
							{
								return;
							}
							
							Debug.log("File Size: " + f.length());
							
							if(f.length() <= 0)
							{
								throw new Exception("Invalid Game");
							}

							int width = -1;
							int height = -1;
							
							// Optional width and height come from the first two description
							// fields, so 800,600 gives 800 by 600. If either is missing or not a
							// number, width stays -1, which forces the local player path below.
							if(request.getDescription() != null && request.getDescription().length() > 0)
							{
								String metadata = request.getDescription();
								String[] parts = metadata.split("\\,");
		
								try
								{
									width = Integer.parseInt(parts[0]);
									height = Integer.parseInt(parts[1]);
								}
								
								catch(Exception ex)
								{
									
								}
							}
							
							String loc = f.toString();
							
							// Browser preview needs a known width: the SWF is copied to the Flash
							// location and opened at the given size, and failures here are only
							// logged.
							if(Session.instance().previewFromBrowser() && width > -1)
							{
								try
								{
									FileUtil.copy(loc, Locations.getFlashSWFLocation());
									GenerateSWFTask.runSWFInBrowser(width, height);
								}
								
								catch(Exception ex)
								{
									Debug.error(ex);
								}
							}
							
							else
							{
								// Otherwise the file overwrites Game.swf in the forge directory
								// and is run from there.
								FileUtil.copy(loc, Locations.getForgeDirectory() + "/Game.swf");

								// On Linux the path is built from the directory's absolute path;
								// elsewhere the location string is used as returned.
								if(Util.isLinux())
								{
									File swfDir = new File(Locations.getForgeDirectory());
									GenerateSWFTask.runSWF(swfDir.getAbsolutePath() + "/Game.swf");
								}
								
								else
								{
									GenerateSWFTask.runSWF(Locations.getForgeDirectory() + "/Game.swf");
								}
							}
						}
						catch(Exception e)
						{
							Debug.error(e);
							new MessageDialog
							(
								lang.get("globals.error"),
								lang.get("chat.transfer.incoming.error.generic", new String[]{lang.get("library.game")}),
								lang.get("chat.transfer.incoming.error.generic.desc", new String[]{lang.get("library.game")})
							);
						}						
					}
				};
				
				worker.execute();
			}
		}
		
		catch(Exception e)
		{
			// Errors from accepting or from setting up a branch reject the request.
			Debug.error(e);
			request.reject();
		}
	}
}
