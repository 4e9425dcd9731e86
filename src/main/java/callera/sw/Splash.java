/*
 * Shows a start-up splash window, and the same picture as a modal About dialog; createContent
 * builds both from a picture, a status line and a version line. The start-up window and its status
 * label are static and are touched only inside tasks passed to runOnEDT, so setMessage and
 * disposeSplash may be called from any thread. Calls go in this order: displaySplashFirstTime, any
 * number of setMessage calls, then disposeSplash. After that, a new splash can be shown.
 */
package callera.sw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * The start-up splash window, with a line telling what is loading, and the same picture shown
 * as the About box.
 */
public final class Splash
{
	private static JWindow window;
	private static JLabel message;
	
	private Splash()
	{
	}
	
	/**
	 * Shows the splash while the program starts; disposeSplash closes it.
	 */
	public static void displaySplashFirstTime(final URL image)
	{
		runOnEDT(new Runnable()
		{
			public void run()
			{
				try
				{
					// If a splash is already showing, it is kept and this call does nothing until
					// disposeSplash clears window.
					if(window != null)
					{
						return;
					}
					
					message = new JLabel(" ", SwingConstants.LEFT);
					
					window = new JWindow();
					window.setContentPane(createContent(image, message, "Version " + Session.VERSION_NUMBER));
					window.pack();
					Util.center(window);
					window.setVisible(true);
				}
				
				catch(Exception e)
				{
					// Failures are logged, not thrown, so start-up goes on without a splash.
					Debug.error(e);
				}
			}
		});
	}
	
	/**
	 * Shows the splash picture as the About box and waits until it is clicked or a key is
	 * pressed.
	 */
	public static void displaySplash(URL image)
	{
		// The dialog is modal, so setVisible below blocks the caller until a click or a key press
		// disposes the dialog.
		final JDialog dg = new JDialog(SW.get(), "Callera", true);
		dg.setUndecorated(true);
		// It gets a status label that nothing else uses, and its version line adds the build
		// number.
		dg.setContentPane(createContent(image, new JLabel(" "), "Version " + Session.VERSION_NUMBER + " (build " + Session.BUILD_NUMBER + ")"));
		
		MouseAdapter closer = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				dg.dispose();
			}
		};
		
		dg.getContentPane().addMouseListener(closer);
		dg.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				dg.dispose();
			}
		});
		
		dg.pack();
		Util.center(dg);
		dg.setVisible(true);
	}
	
	public static void setMessage(final String text)
	{
		runOnEDT(new Runnable()
		{
			public void run()
			{
				// Messages that arrive before the window exists or after it has closed are
				// dropped.
				if(message != null)
				{
					message.setText(text);
				}
			}
		});
	}
	
	public static void disposeSplash()
	{
		runOnEDT(new Runnable()
		{
			public void run()
			{
				if(window != null)
				{
					window.dispose();
					// Clearing both fields lets displaySplashFirstTime open a new window, and
					// makes later setMessage calls do nothing.
					window = null;
					message = null;
				}
			}
		});
	}
	
	private static JComponent createContent(URL image, JLabel status, String version)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		JLabel picture = new JLabel();
		
		if(image != null)
		{
			picture.setIcon(new ImageIcon(image));
		}
		
		else
		{
			// With no image, an empty 400 by 250 area keeps the window at a usable size.
			picture.setPreferredSize(new Dimension(400, 250));
		}
		
		status.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		
		JLabel versionLabel = new JLabel(version, SwingConstants.RIGHT);
		versionLabel.setForeground(Color.GRAY);
		versionLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setOpaque(false);
		bottom.add(status, BorderLayout.CENTER);
		bottom.add(versionLabel, BorderLayout.EAST);
		
		panel.add(picture, BorderLayout.CENTER);
		panel.add(bottom, BorderLayout.SOUTH);
		
		return panel;
	}
	
	/**
	 * On the event thread the task runs at once, so calls from Swing code finish before returning.
	 * From any other thread it is queued, and the method returns before the task runs.
	 */
	private static void runOnEDT(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}
}
