/*
 * A modal dialog owned by the main window. The image sits in a label on a black background, with
 * an optional white caption below it. The constructor shows the dialog, so it does not return
 * until the dialog closes.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import callera.sw.SW;

/**
 * Shows a screenshot at its full size, with its caption below. A click closes it.
 */
public class FullImageDialog extends JDialog
{
	public FullImageDialog(String caption, Image img, int width, int height)
	{
		super(SW.get(), caption == null ? "" : caption, true);
		
		JLabel image = new JLabel(new ImageIcon(img));
		// The label takes the given size whatever the image's own size; the image is not scaled to
		// fit.
		image.setPreferredSize(new java.awt.Dimension(width, height));
		getContentPane().setBackground(Color.BLACK);
		getContentPane().add(image, BorderLayout.CENTER);
		
		// A null or empty caption leaves out the caption row, and a null caption gives an empty
		// title.
		if(caption != null && caption.length() > 0)
		{
			JLabel c = new JLabel(caption, JLabel.CENTER);
			c.setForeground(Color.WHITE);
			c.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
			getContentPane().add(c, BorderLayout.SOUTH);
		}
		
		// Only a press on the image closes the dialog, not a press on the caption.
		image.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				dispose();
			}
		});
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
