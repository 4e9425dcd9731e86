package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;

/**
 * Modal message box with an OK button and a read-only, selectable text area under the message,
 * for logs and compiler errors that users copy. The seven argument form shows two texts in
 * tabs with the given tab titles. The constructor blocks until the dialog is closed.
 */
@SuppressWarnings("serial")
public class MessageDialogWithTextArea extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 600;
	public static final int HEIGHT = 420;
	
	private String headline;
	private String msg;
	private String[] texts;
	private String[] tabTitles;
	private JButton okButton;
	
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
		super(SW.get(), title, WIDTH, Util.isLinux() ? (HEIGHT + 20) : HEIGHT, new Color(80, 80, 80), false);
		
		this.headline = headline == null ? "" : headline;
		this.msg = msg == null ? "" : msg;
		this.texts = texts;
		this.tabTitles = tabTitles;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(), BorderLayout.CENTER);
		getRootPane().setDefaultButton(okButton);
		
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 10));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		
		JLabel label = new JLabel();
		
		if(headline.length() > 0)
		{
			label.setText(HTML.wrap(HTML.biggerFont(headline) + "<br><br>" + msg));
		}
		
		else
		{
			label.setText(HTML.wrap(msg));
		}
		
		label.setForeground(Theme.TEXT_COLOR);
		label.setIcon(Loader.loadIcon("res/global/icon48.png"));
		label.setIconTextGap(20);
		panel.add(label, BorderLayout.NORTH);
		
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
		JTextArea area = new JTextArea(text == null ? "" : text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		area.setCaretPosition(0);
		return new JScrollPane(area);
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton}, 0);
	}
	
	@Override
	public void cancel()
	{
		setVisible(false);
		dispose();
	}
}
