/*
 * Runs background SwingWorker jobs on a thread pool while a progress dialog is shown over the main
 * window. It also pauses the editor animation around other dialogs. run submits the worker and
 * then shows the progress dialog, and hideProgress takes it down again. Showing and hiding are
 * queued with SwingUtilities.invokeLater, so the dialog's visibility changes on the event dispatch
 * thread whatever thread calls them.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

import callera.sw.SW;
import callera.sw.actions.AnimationManager;

public class TaskManager
{
	private JFrame parentFrame;
	private final ProgressOverlay progressPanel;
	public final ProgressDialog progressDialog;
	
	private ExecutorService service;
	
	public TaskManager(JFrame parentFrame)
	{
		// A cached pool creates threads as jobs arrive and reuses idle ones, so several workers
		// can run at once.
		service = Executors.newCachedThreadPool();
		this.parentFrame = parentFrame;
		progressDialog = new ProgressDialog(parentFrame);
		progressPanel = new ProgressOverlay(progressDialog);
		progressDialog.getContentPane().setLayout(new BorderLayout());
		progressDialog.getContentPane().add(progressPanel);
		progressDialog.getContentPane().setBackground(Color.DARK_GRAY);
		progressDialog.pack();
		hideDialog();
	}
	
	/**
	 * Meant to be paired with postShowDialog using the same flag, as ShowDialogTask does. Passing
	 * true leaves the animation untouched.
	 */
	public void preShowDialog(boolean ignoreAnimationState)
	{
		if(!ignoreAnimationState)
		{
			AnimationManager.instance().pauseIfRunning();
		}
	}
	
	public void postShowDialog(boolean ignoreAnimationState)
	{
		if(!ignoreAnimationState)
		{
			AnimationManager.instance().resumeIfRunning();
		}
	}
				
	public void setProgressMessage(String message)
	{
		progressPanel.setMessage(message);
	}
		
	public void showProgress()
	{
		showDialog();	
		// The message is cleared on the calling thread at once, while the show itself still waits
		// in the event queue.
		progressPanel.setMessage("");
	}	
	
	public void hideProgress()
	{		
		progressPanel.setMessage("");
		hideDialog();
	}
	
	/**
	 * Unlike hideProgress, this keeps the message, so tempUnhideProgress brings the dialog back
	 * with the same text.
	 */
	public void tempHideProgress()
	{
		hideDialog();
	}
	
	public void tempUnhideProgress()
	{
		showDialog();	
	}
	
	public void run(SwingWorker worker)
	{				
		service.execute(worker);
		showProgress();
	}
	
	private void showDialog()
	{
		moveInDialog();
	}
	
	private void hideDialog()
	{
		moveOutDialog();
	}

	public void moveInDialog()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setLocationRelativeTo(SW.get());
				progressPanel.showAnim();
				progressDialog.setVisible(true);				
			}			
		});
	}
	
	public void moveOutDialog()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressDialog.setLocationRelativeTo(SW.get());
				progressPanel.hideAnim();
				progressDialog.setVisible(false);
			}			
		});
	}
}
