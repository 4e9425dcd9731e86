/*
 * Subclass of MessageDialog that puts the usual icon and text label at the top and one or two
 * scrollable monospaced text areas below. The private constructor stores the texts and tab titles
 * after the superclass constructor returns, and only then calls open, because createContentPanel
 * reads them. One text is shown directly, while two go into a tabbed pane.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import callera.sw.lnf.Theme;

/**
 * Modal message box with an OK button and a read-only, selectable text area under the message,
 * for logs and compiler errors that users copy. The seven argument form shows two texts in
 * tabs with the given tab titles. The constructor blocks until the dialog is closed.
 */
@SuppressWarnings("serial")
public class MessageDialogWithTextArea extends MessageDialog
{
	public static final int WIDTH = 600;
	public static final int HEIGHT = 420;
	
	private String[] texts;
	private String[] tabTitles;
	
	public MessageDialogWithTextArea(String title, String headline, String msg, String text)
	{
		this(title, headline, msg, new String[] {text}, null);
	}
	
	public MessageDialogWithTextArea(String title, String headline, String msg, String text1, String text2, String tab1, String tab2)
	{
		this(title, headline, msg, new String[] {text1, text2}, new String[] {tab1, tab2});
	}
	
	private MessageDialogWithTextArea(String title, String headline, String msg, String[] texts, String[] tabTitles)
	{
		super(title, headline, msg, WIDTH, HEIGHT);
		
		this.texts = texts;
		this.tabTitles = tabTitles;
		
		open();
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 10));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		
		panel.add(createLabel(20), BorderLayout.NORTH);
		
		// The one-text form passes null tab titles, which are read only in the tabbed branch.
		if(texts.length == 1)
		{
			panel.add(createArea(texts[0]), BorderLayout.CENTER);
		}
		
		else
		{
			JTabbedPane tabs = new JTabbedPane();
			
			for(int i = 0; i < texts.length; i++)
			{
				tabs.addTab(tabTitles[i], createArea(texts[i]));
			}
			
			panel.add(tabs, BorderLayout.CENTER);
		}
		
		return panel;
	}
	
	private JScrollPane createArea(String text)
	{
		// A null text shows an empty area.
		JTextArea area = new JTextArea(text == null ? "" : text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// With the caret at the start, the scroll pane stays at the top of long texts.
		area.setCaretPosition(0);
		return new JScrollPane(area);
	}
}
