/*
 * Message box built on CalleraDialog in two steps. The protected constructor sizes the window and
 * stores the headline and message. open then adds the content panel, makes OK the default button
 * and shows the dialog. The public constructor does both steps. Subclasses call the protected
 * constructor, set their own fields and then call open themselves, so their overridden
 * createContentPanel sees those fields. OK and cancel both hide and dispose the window.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;

/**
 * Modal message box with a single OK button. The headline is shown in a bigger font above the
 * message; an empty headline shows the message alone. The constructor blocks until the dialog
 * is closed by OK, Escape or the close button.
 */
@SuppressWarnings("serial")
public class MessageDialog extends CalleraDialog
{
	/**
	 * Shared by all instances; the OK label is looked up from it when the button bar is built.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 500;
	public static final int HEIGHT = 170;
	
	private String headline;
	private String msg;
	private JButton okButton;
	
	public MessageDialog(String title, String headline, String msg)
	{
		this(title, headline, msg, WIDTH, HEIGHT);
		
		open();
	}
	
	/**
	 * Sets up a dialog of the given size without content; the content panel needs the fields,
	 * which are only set after the super constructor, so open() adds it and shows the dialog.
	 */
	protected MessageDialog(String title, String headline, String msg, int width, int height)
	{
		// Linux windows get 20 extra pixels of height, so the default 500 x 170 becomes 500 x 190
		// there.
		super(SW.get(), title, width, Util.isLinux() ? (height + 20) : height, new Color(80, 80, 80), false);
		
		// Null texts become empty strings, so createLabel can test headline.length(), and an empty
		// headline shows the message alone.
		this.headline = headline == null ? "" : headline;
		this.msg = msg == null ? "" : msg;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
	}
	
	protected void open()
	{
		add(createContentPanel(), BorderLayout.CENTER);
		// Enter then presses OK. okButton holds the button that createButtonPanel built.
		getRootPane().setDefaultButton(okButton);
		
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		JLabel label = createLabel(25);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(label, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * The message with the headline above it in a bigger font, beside the app icon.
	 */
	protected JLabel createLabel(int iconTextGap)
	{
		JLabel label = new JLabel();
		
		if(headline.length() > 0)
		{
			// A blank line separates the enlarged headline from the message.
			label.setText(HTML.wrap(HTML.biggerFont(headline) + "<br><br>" + msg));
		}
		
		else
		{
			label.setText(HTML.wrap(msg));
		}
		
		label.setForeground(Theme.TEXT_COLOR);
		label.setIcon(Loader.loadIcon("res/global/icon48.png"));
		label.setIconTextGap(iconTextGap);
		
		return label;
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
