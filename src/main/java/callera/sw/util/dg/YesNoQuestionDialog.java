/*
 * Modal two-choice question dialog that shows itself from its constructor and blocks until hidden.
 * getResult then returns JOptionPane.YES_OPTION (0) for yes, and 2 for no, Escape or close. The
 * yes flag picks which button the root pane treats as the default.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;

@SuppressWarnings("serial")
public final class YesNoQuestionDialog extends CalleraDialog
{	
	private static LanguagePack lang = LanguagePack.get();
			
	public static final int WIDTH = 500;
	public static final int HEIGHT = 170;
	
	private int result;	
	private String msg;	
	private String smallMsg;
	
	private JButton yesButton;
	private JButton noButton;
		
	public YesNoQuestionDialog(String title, String msg, String smallMsg, String[] buttonText, boolean yes)
	{		
		// As in the three-way dialog, content waits until msg is set. Linux gets 190 pixels of
		// height instead of 170.
		super(SW.get(), "", WIDTH, Util.isLinux() ? (HEIGHT + 20) : (HEIGHT), new Color(80, 80, 80), false);
				
		this.msg = msg;		
		this.smallMsg = smallMsg;
		
		if(!Util.isMacOSX())
		{		
			setBackground(Theme.EDITOR_BG_COLOR);			
		}
		
		add(createContentPanel(), BorderLayout.CENTER);
		
		// buttonText needs at least two entries, yes then no; their texts replace the action
		// names.
		yesButton.setText(buttonText[0]);
		noButton.setText(buttonText[1]);
		
		// The default button has to be chosen before setVisible(true), which blocks until the
		// dialog closes.
		if(yes)
		{
			makeYesDefault();
		}
		
		else
		{
			makeNoDefault();
		}
		
		setVisible(true);	
	}	
	
	/**
	 * Registers yes as the root pane's default button, so Enter activates it under look-and-feels
	 * that support default buttons.
	 */
	public void makeYesDefault()
	{			
		yesButton.setDefaultCapable(true);
		noButton.setDefaultCapable(false);
		getRootPane().setDefaultButton(yesButton);
	}
	
	public void makeNoDefault()
	{			
		yesButton.setDefaultCapable(false);
		noButton.setDefaultCapable(true);
		getRootPane().setDefaultButton(noButton);
	}
	
	public int getResult()
	{
		return result;
	}
	
	@Override
	public JComponent createContentPanel()
	{		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);	
			
		JLabel label = new JLabel();	
		
		// A non-empty msg is enlarged and placed above smallMsg; otherwise only smallMsg is shown.
		if(msg.length() > 0)
		{
			label.setText(HTML.wrap(HTML.biggerFont(msg) + "<br><br>" + smallMsg));
		}
		
		else
		{
			label.setText(HTML.wrap(smallMsg));
		}
		
		label.setForeground(Theme.TEXT_COLOR);
		label.setIcon(Loader.loadIcon("res/global/icon48.png"));		
		label.setIconTextGap(25);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(label, BorderLayout.CENTER);
				
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		yesButton = new GroupButton(0);
		noButton = new GroupButton(0);
		
		yesButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				result = JOptionPane.YES_OPTION;
				setVisible(false);			
			}	
			
		});

		noButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				result = 2;
				setVisible(false);			
			}	
			
		});				
			
		// Mac OS X and Linux put no first; other systems put yes first. The integer passed equals
		// yesButton's index in each array.
		if(Util.isMacOSX() || Util.isLinux())
		{		
			JButton[] buttons =
			{
				noButton,				
				yesButton
			};
			
			return ButtonBarFactory.createButtonBar(this, buttons, 1);	
		}
		
		else
		{
			JButton[] buttons =
			{				
				yesButton,
				noButton
			};
			
			return ButtonBarFactory.createButtonBar(this, buttons, 0);	
		}
	}

	/**
	 * Escape and the close button count as a no answer, giving 2.
	 */
	public void cancel()
	{
		result = 2;
		setVisible(false);		
	}
}
