/*
 * A non-modal progress window owned by the main frame and centred on screen. Byte counts come in
 * through transferred, usually from the upload thread, and are cut down to whole kilobytes. Only a
 * change in kilobytes queues an update on the event thread, which sets the bar and the "sent /
 * total" label.
 */
package callera.sw.util.net;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import callera.sw.SW;
import callera.sw.util.Fonts;
import callera.sw.util.Util;

/**
 * A small window, not modal, that shows an upload's progress. The size is given in kilobytes;
 * CountingMultipartRequestEntity reports the bytes sent.
 */
public class UploadDialog extends JDialog
{
	private JLabel fileLabel = new JLabel(" ");
	private JLabel sizeLabel = new JLabel(" ");
	private JProgressBar bar = new JProgressBar(0, 100);
	private int totalKB = 0;
	/**
	 * Starts at -1 so the very first report, even of 0 bytes, is shown.
	 */
	private int lastKB = -1;
	
	public UploadDialog(String title)
	{
		super(SW.get(), title, false);
		
		// The title-bar close button is ignored, so only the code that opened the window can
		// remove it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		
		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(Fonts.getTitleBoldFont());
		
		JPanel labels = new JPanel(new BorderLayout(0, 4));
		labels.add(titleLabel, BorderLayout.NORTH);
		labels.add(fileLabel, BorderLayout.CENTER);
		
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(labels, BorderLayout.NORTH);
		content.add(bar, BorderLayout.CENTER);
		content.add(sizeLabel, BorderLayout.SOUTH);
		
		setContentPane(content);
		setSize(new Dimension(360, 140));
		Util.center(this);
	}
	
	public void setTotalSize(int kilobytes)
	{
		totalKB = kilobytes;
		transferred(0);
	}
	
	public void updateFile(final String name)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// An empty name becomes one space so the label keeps its height.
				fileLabel.setText(name.equals("") ? " " : name);
			}
		});
	}
	
	/**
	 * Called with the bytes sent so far, from the sending thread.
	 */
	public void transferred(long bytes)
	{
		final int kb = (int) (bytes / 1024);
		
		// Only whole-kilobyte steps update the window.
		if(kb == lastKB)
		{
			return;
		}
		
		lastKB = kb;
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Sent kilobytes are capped at the total; e.g. 300 of 1200 KB gives 25%. When
				// totalKB is 0 the bar stays at 0.
				int shown = totalKB > 0 ? Math.min(kb, totalKB) : kb;
				bar.setValue(totalKB > 0 ? (int) (100L * shown / totalKB) : 0);
				sizeLabel.setText(shown + " KB / " + totalKB + " KB");
			}
		});
	}
}
