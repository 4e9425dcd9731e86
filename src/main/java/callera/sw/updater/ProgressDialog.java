/*
 * Shows a non-modal progress window for downloading update files. It has a label naming the
 * current file, a custom-painted bar and a label for sizes and time. The constructor builds the
 * content and removes the button bar but never shows the dialog, so the caller makes it visible.
 * The caller then feeds it through updateFile, updateFileSize and update as work goes on. The bar
 * stays hidden until the first update call. cancel only stores 2, which getResult reports.
 */
package callera.sw.updater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class ProgressDialog extends CalleraDialog
{
	//========================================================
	// Static Variables
	//========================================================
	
	public static final int PRECISION = 100;
	
	//========================================================
	// Variables
	//========================================================
	
	private Color NORMAL_START = new Color(80, 110, 140);
	/**
	 * Ends of the bar's vertical gradient; the painter uses brighter() copies of both.
	 */
	private Color NORMAL_END = new Color(40, 60, 80);
	
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Dialog size; on macOS the height passed to super is 20 less, 130 instead of 150.
	 */
	public static final int WIDTH = 400;
	public static final int HEIGHT = 150;

	//========================================================
	// Variables
	//========================================================
	
	private int result;
	
	/**
	 * Created in createContentPanel and painted by the anonymous subclass below.
	 */
	private JProgressBar bar;
	
	/**
	 * Both start empty and get text only from updateFile and updateFileSize.
	 */
	private JLabel topLabel;
	private JLabel bottomLabel;
	
	//========================================================
	// Constructor
	//========================================================	
	
	public ProgressDialog(String title)
	{	
		super
		(
			SW.get(),
			title,
			WIDTH,
			Util.isMacOSX() ? HEIGHT - 20 : HEIGHT,
			new Color(80, 80, 80),
			false
		);
			
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(), BorderLayout.CENTER);		
		// Removing the bar means createButtonPanel's cancel button is not shown in this dialog.
		remove(buttonPanel);
		
		hideCloseButton();	
		// Non-modal so showing the dialog does not block the thread that drives the download.
		setModal(false);
	}

	//========================================================
	// Result Getter
	//========================================================	
	
	public int getResult()
	{
		return result;
	}
	
	//========================================================
	// Panel
	//========================================================	    
	
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		topLabel = new JLabel();
		topLabel.setText("");
		topLabel.setForeground(Theme.TEXT_COLOR);
		topLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));

		bottomLabel = new JLabel();
		bottomLabel.setFont(Fonts.getBoldFont());
		bottomLabel.setText("");
		bottomLabel.setForeground(Theme.TEXT_COLOR);
		bottomLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		
		// The range 0..PRECISION makes the value a whole percent, so getValue() + "%" reads as a
		// percentage.
		bar = new JProgressBar(0, PRECISION)
		{						
			//Custom painting: border box, gradient fill and centered percentage text
			public void paintComponent(Graphics g)
			{
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
				// Only h feeds the gradient; the boxes are sized from getSize().
				int h = getHeight();
				int w = getWidth();
			
				// This is value/100. For example, a value of 50 gives 0.5.
				double pct = getPercentComplete();
				
				g.setColor(Theme.BORDER_COLOR);
				// The dark box is inset 20 px on each side and 8 px top and bottom. A 360 px wide
				// bar gives a 320 px box.
				g.fillRect(20, 8, getSize().width - 40, getSize().height - 16);
				
				((Graphics2D) g).setPaint(new GradientPaint(0, 0, NORMAL_START.brighter(), 0, h, NORMAL_END.brighter()));

				// The fill sits 1 px inside the box and scales its inner width by pct. At 360 px
				// wide and 50%, (360 - 42) * 0.5 = 159 px.
				g.fillRect(21, 9, (int)((getSize().width - 40 - 2) * pct), getSize().height - 16 - 2);
							
				((Graphics2D)g).setPaint(null);
				
				g.setColor(Theme.TEXT_COLOR);

				String s = getValue() + "%";
				int strWidth = g.getFontMetrics().stringWidth(s);
				// The text is centred horizontally; the +4 moves the baseline down so the digits
				// sit near the vertical middle.
				g.drawString(s, getSize().width / 2 - strWidth / 2, getSize().height / 2 + 4);
			}
		};
		
		if(Util.isMacOSX())
		{
			bar.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		}
		
		else
		{
			bar.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));	
		}

		// Kept hidden so an empty bar is not shown before any progress is known.
		bar.setVisible(false);
		bar.setValue(0);
		bar.setStringPainted(true);
		
		panel.add(topLabel, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		panel.add(bottomLabel, BorderLayout.SOUTH);
		             
		return panel;
	}

	public JPanel createButtonPanel()
	{
		// Its button calls cancel.
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("update.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[] { cancelButton }, JButton.CENTER);
	}
	
	//========================================================
	// Actions
	//========================================================	
		
	public void cancel()
	{
		//2: update cancelled
		result = 2;
	}
	
	//========================================================
	// Progress Update
	//========================================================	
	
	public void updateFile(int fileNum, int totalFiles, String file, int size)
	{
		// The top line reads file fileNum of totalFiles, with the file name on a second line.
		topLabel.setText(HTML.wrap(lang.get("update.progress.top", new String[] { "" + fileNum, "" + totalFiles }) + "<br>" + file));
	}
	
	public void updateFileSize(int size, int totalSize, long time)
	{
		// A time of -1 means no estimate and shows the word Unknown.
		if(time == -1L)
		{
			bottomLabel.setText(lang.get("update.progress.bottom", new String[] { "" + size, "" + totalSize, "Unknown" }));
		}
		
		else
		{
			// time is in milliseconds and is shown in whole seconds: 12500 becomes 12.
			bottomLabel.setText(lang.get("update.progress.bottom", new String[] { "" + size, "" + totalSize, "" + (time / 1000L) }));
		}
	}
	
	public void update(double pct)
	{
		// The bar is shown on the first call. The cast truncates, so 42.9 shows 42.
		bar.setVisible(true);
		bar.setValue((int) pct);
	}
}
