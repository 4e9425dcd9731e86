/*
 * Small help dialog with three clickable labels and a Done button. Each label acts like a link:
 * hovering swaps its 1-pixel empty border for a 1-pixel line border. Pressing a label opens the
 * forums in the system browser, toggles the application's help, or shows the chat page inside the
 * application. Done and cancel only hide the dialog.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;

public final class CallDialog extends CalleraDialog
{
	private static final LanguagePack lang =  LanguagePack.get();
	
    public static final int WIDTH = 420;
    public static final int HEIGHT = 300;

	public CallDialog()
	{
		super(SW.get(), "Request Help", WIDTH, HEIGHT, new Color(80,80,80), false);
							
		// The background colour is applied only on systems other than macOS.
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}	
		
		// The constructor itself adds the content panel to the centre.
		add(createContentPanel(), BorderLayout.CENTER);
		hideCloseButton();
		setVisible(true);
	}
		    	
	public JComponent createContentPanel() 
	{		
		JPanel panel = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		JLabel label = new JLabel("", JLabel.LEFT);
		label.setText(HTML.wrap("Stuck with something? Help is just a click away."));
		label.setForeground(Theme.TEXT_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));					
		panel.add(label);
		// Fixed struts space the rows; the glue added last pushes them all to the top.
		panel.add(Box.createVerticalStrut(35));
		
		final JLabel forums = new JLabel(HTML.wrap("Ask on the Forums" + "<br>" + "<font size=2 color=#aaaaaa>Your best bet for a quick answer.</font>"));
		forums.setIcon(Loader.loadIcon("res/global/forum.png"));
		forums.setIconTextGap(13);
		forums.setForeground(Theme.TEXT_COLOR);
		forums.setFont(Fonts.getTitleBoldFont());
		// The empty border has the same 1-pixel width as the hover line border, so hovering does
		// not shift the layout.
		forums.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.add(forums);
		panel.add(Box.createVerticalStrut(20));
		
		forums.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				forums.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
			}
			
			public void mouseExited(MouseEvent e)
			{
				forums.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
			
			public void mousePressed(MouseEvent e)
			{
				try
				{
					LaunchBrowser.openExternalURL("http://help-board.example/");
				}
				
				catch(Exception ex)
				{
					Debug.error(ex);
				}
				
				// Hides the dialog whether or not the browser opened.
				CallDialog.this.setVisible(false);
			}		
		});	
		
		final JLabel pedia = new JLabel(HTML.wrap("Stencylpedia" + "<br>" + "<font size=2 color=#aaaaaa>The definitive guide to everything about Callera.</font>"));
		pedia.setIcon(Loader.loadIcon("res/toolbar/api.png"));
		pedia.setIconTextGap(13);
		pedia.setForeground(Theme.TEXT_COLOR);
		pedia.setFont(Fonts.getTitleBoldFont());
		pedia.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.add(pedia);
		panel.add(Box.createVerticalStrut(20));
		
		pedia.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				pedia.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
			}
			
			public void mouseExited(MouseEvent e)
			{
				pedia.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
			
			public void mousePressed(MouseEvent e)
			{
				try
				{
					// Unlike the other two entries, this one leaves the dialog open.
					SW.get().toggleHelp();
				}
				
				catch(Exception ex)
				{
					Debug.error(ex);
				}
				
				
			}		
		});	
		
		JLabel chat = new JLabel(HTML.wrap("Chat" + "<br>" + "<font size=2 color=#aaaaaa>Talk in real-time with other Stencylers like you.</font>"));
		chat.setIcon(Loader.loadIcon("res/global/chat.png"));
		chat.setFont(Fonts.getTitleBoldFont());
		chat.setIconTextGap(13);
		chat.setForeground(Theme.TEXT_COLOR);
		chat.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.add(chat);
		panel.add(Box.createVerticalStrut(20));
		
		chat.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				chat.setBorder(BorderFactory.createLineBorder(Theme.BG_COLOR.brighter().brighter()));
			}
			
			public void mouseExited(MouseEvent e)
			{
				chat.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			}
			
			public void mousePressed(MouseEvent e)
			{
				try
				{
					SW.get().getApp().showWebpage(Addresses.CHAT_URL);
					// Reached only if showWebpage returns normally; on an exception the dialog
					// stays open.
					CallDialog.this.setVisible(false);
				}
				
				catch(Exception ex)
				{
					Debug.error(ex);
				}
			}		
		});	
		
		panel.add(Box.createVerticalGlue());
	
		return panel;
	}
		
	/**
	 * Creates the button panel.
	 */
	@Override
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.done"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Done simply hides the dialog through cancel.
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new JButton[]
		{
			okButton
		}, 1);
	}
	
	public void cancel()
	{
		// Hides the dialog without recording any result.
		setVisible(false);
	}
}
