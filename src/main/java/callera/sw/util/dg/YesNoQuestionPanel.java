/*
 * Embeddable, non-modal form of the yes/no question: a plain panel with the message above a button
 * bar. Each button stores its result (0 for yes, 2 for no) and then runs the matching Runnable
 * given to the constructor. Nothing in this panel hides or removes it when a button is pressed, so
 * the callbacks decide what happens next.
 */
package callera.sw.util.dg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;

@SuppressWarnings("serial")
public final class YesNoQuestionPanel extends JPanel
{	
	private static LanguagePack lang = LanguagePack.get();
			
	public static final int WIDTH = 500;
	public static final int HEIGHT = 170;
	
	private int result;	
	private String msg;	
	private String smallMsg;
	
	private JButton yesButton;
	private JButton noButton;
	
	private Runnable yesAction;
	private Runnable noAction;
		
	public YesNoQuestionPanel(String title, String msg, String smallMsg, String[] buttonText, boolean yes, Runnable yesAction, Runnable noAction)
	{		
		super();
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);	
		
		this.msg = msg;		
		this.smallMsg = smallMsg;
		// Both Runnables are called on click without a null check, so each must be non-null.
		this.yesAction = yesAction;
		this.noAction = noAction;
		
		add(createContentPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		
		// buttonText needs at least two entries. createButtonPanel must already have run because
		// it creates these buttons.
		yesButton.setText(buttonText[0]);
		noButton.setText(buttonText[1]);
		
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
	 * Only sets default capability; unlike the dialog version, no root pane default button is
	 * registered.
	 */
	public void makeYesDefault()
	{			
		yesButton.setDefaultCapable(true);
		noButton.setDefaultCapable(false);
	}
	
	public void makeNoDefault()
	{			
		yesButton.setDefaultCapable(false);
		noButton.setDefaultCapable(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	public JComponent createContentPanel()
	{		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);	
			
		JLabel label = new JLabel();	
		
		// A non-empty msg is enlarged above smallMsg; otherwise only smallMsg is shown, and a null
		// msg throws.
		if(msg.length() > 0)
		{
			label.setText(HTML.wrap(HTML.biggerFont(msg) + "<br><br>" + smallMsg));
		}
		
		else
		{
			label.setText(HTML.wrap(smallMsg));
		}
		
		label.setForeground(Theme.TEXT_COLOR);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(label, BorderLayout.CENTER);
				
		return panel;
	}
	
	public JPanel createButtonPanel()
	{
		yesButton = new GroupButton(0);
		noButton = new GroupButton(0);
		
		yesButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The result is stored before the callback runs, so a callback that calls
				// getResult sees 0.
				result = JOptionPane.YES_OPTION;				
				yesAction.run();
			}	
			
		});

		noButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				result = 2;				
				noAction.run();
			}	
			
		});				
			
		// Mac OS X and Linux put no first. Unlike the dialogs, this passes null instead of an
		// owning window and an extra false.
		if(Util.isMacOSX() || Util.isLinux())
		{		
			JButton[] buttons =
			{
				noButton,				
				yesButton
			};
			
			return ButtonBarFactory.createButtonBar(null, buttons, 1, false);	
		}
		
		else
		{
			JButton[] buttons =
			{				
				yesButton,
				noButton
			};
			
			return ButtonBarFactory.createButtonBar(null, buttons, 0, false);	
		}
	}

	/**
	 * Gives the same 2 as the no button and hides the panel, but does not run noAction.
	 */
	public void cancel()
	{
		result = 2;
		setVisible(false);		
	}
}
