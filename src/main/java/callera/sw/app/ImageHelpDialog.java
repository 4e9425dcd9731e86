/*
 * Shows an undecorated, centred dialog holding a single image that the user dismisses by clicking
 * it. One constructor loads the image from a file under the help directory through
 * createContentPanel, which reads the imageURL field. The other takes a ready ImageIcon and builds
 * the same panel inline.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.util.Util;

public final class ImageHelpDialog extends JDialog
{
	private String imageURL;
	
	public ImageHelpDialog(String title, String imageURL, int width, int height)
	{	
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		// Must be set before createContentPanel runs on the next line, because that method builds
		// the file path from this field.
		this.imageURL = imageURL;
		
		add(createContentPanel(), BorderLayout.CENTER);
		setSize(width, height);
		Util.center(this);
		// Decoration can only be changed while the dialog is not yet displayable, so this call
		// stays before setVisible.
		setUndecorated(true);
		setVisible(true);
	}
	
	public ImageHelpDialog(String title, ImageIcon img, int width, int height)
	{	
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);
		JLabel label = new JLabel(img);
		panel.add(label, BorderLayout.CENTER);
		
		label.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		
			// Any click on the image hides the dialog; it is hidden, not disposed.
			public void mousePressed(MouseEvent e)
			{			
				setVisible(false);
			}
		});
		
		add(panel, BorderLayout.CENTER);
		setSize(width, height);
		Util.center(this);
		setUndecorated(true);
		setVisible(true);
	}
	
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);
		// The path is relative, so it resolves against the working directory; for example,
		// imageURL "a.png" loads help/help/en/html/main/a.png.
		JLabel label = new JLabel(new ImageIcon("help/help/en/html/main/" + imageURL));
		panel.add(label, BorderLayout.CENTER);
		
		label.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		
			public void mousePressed(MouseEvent e)
			{			
				setVisible(false);
			}
		});
		
		return panel;
	}
}
