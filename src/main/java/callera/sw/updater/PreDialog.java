/*
 * Asks the user whether to download a newer build, or, when built as a success dialog, tells them
 * to restart after an update. The constructor builds the whole window and shows it. The content
 * has a headline label over a scrolling pane of HTML release notes read from the updater folder.
 * The buttons store a code in result and hide the dialog: 0 means download the update and 2 means
 * remind next time. The caller reads that code through getResult.
 */
package callera.sw.updater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class PreDialog extends CalleraDialog
{
	//========================================================
	// Static Variables
	//========================================================
	
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Dialog size in pixels, passed straight to CalleraDialog.
	 */
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;
	
	//========================================================
	// Variables
	//========================================================
	
	private int result;
	
	/**
	 * Shown as-is in the label text; the success view shows only oldBuild.
	 */
	private String oldBuild;
	private String newBuild;
	
	/**
	 * Used only as text inside the update.need2 message.
	 */
	private int oldBuildNum;
	private int newBuildNum;
	
	/**
	 * Picks the mode for the title, the label text and the buttons.
	 */
	private boolean isSuccessDialog;
	
	//========================================================
	// Constructor
	//========================================================	
	
	public PreDialog(boolean isSuccessDialog, String oldBuild, String newBuild, int oldBuildNum, int newBuildNum)
	{
		// The title follows the mode; the Color and the false flag are handed to CalleraDialog
		// unchanged.
		super
		(
			SW.get(),
			isSuccessDialog ? lang.get("update.restart.title") : lang.get("update.title"),
			WIDTH,
			HEIGHT,
			new Color(80, 80, 80),
			false
		);

		// Fields are assigned only after super returns, so nothing built inside the super
		// constructor can see them set.
		this.isSuccessDialog = isSuccessDialog;
		
		this.oldBuild = oldBuild;
		this.newBuild = newBuild;
		
		this.oldBuildNum = oldBuildNum;
		this.newBuildNum = newBuildNum;
		
		// On macOS the background is left as the platform draws it.
		if(!Util.isMacOSX())
		{
			setBackground(Theme.LIGHT_BG_COLOR);
		}
		
		// The bar is rebuilt now that isSuccessDialog is true, so createButtonPanel takes its
		// single restart-button branch.
		if(isSuccessDialog)
		{
			remove(buttonPanel);
			add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);
		}

		// The content panel reads the fields, so it must be built after they are assigned.
		add(createContentPanel(), BorderLayout.CENTER);		
		
		// With the close button hidden, the buttons are the intended way to leave the dialog and
		// set result.
		hideCloseButton();
		// Shown last, once every component is in place.
		setVisible(true);
	}

	//========================================================
	// Result Getter
	//========================================================	
	
	public int getResult()
	{
		// 0 after the download button, 2 after remind-later or restart.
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
		
		JLabel label = new JLabel();
		
		// The success text shows the restart title and oldBuild. It never shows newBuild.
		if(isSuccessDialog)
		{
			label.setText(HTML.wrap
			(
				"<font size=4><b>" + lang.get("update.restart.title") + "</b></font>" +
				"<br><br>" +
				"<font size=3>" + oldBuild + "</font>"
			));
		}
		
		else
		{		
			// update.need2 gets its arguments in the order new build, new number, old build, old
			// number, so the message's placeholders must follow that order.
			label.setText(HTML.wrap
			(
				"<font size=4><b>" + lang.get("update.need") + "</b></font>" +
				"<br><br>" +
				"<font size=3>" + lang.get("update.need2",
					new String[] {newBuild, "" + newBuildNum, oldBuild, "" + oldBuildNum }) + "</font>"
			));
		}
		
		label.setForeground(Theme.TEXT_COLOR);
		label.setIcon(Loader.loadIcon("res/global/icon48.png"));
		// With the 20 px border and the 25 px gap, the text starts 45 px plus the icon's width
		// from the label's left edge.
		label.setIconTextGap(25);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		JScrollPane scroller = UI.createScrollPaneWithBorder(createEditorPane());
		
		// The 93 px left inset is 20 + 25 + 48. If the icon is 48 px wide, the notes line up under
		// the label text rather than under the icon.
		scroller.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 93, 20, 20),
					BorderFactory.createLineBorder(Theme.BG_COLOR, 1)));
					
		scroller.setBackground(Theme.LIGHT_BG_COLOR);
				
		panel.add(label, BorderLayout.NORTH);
		panel.add(scroller, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Builds a read-only pane that loads html/index.html from the updater location. On any failure
	 * the error is logged and the empty pane is still returned, so the dialog opens without notes.
	 */
	private JEditorPane createEditorPane()
	{
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setBackground(Theme.LIGHT_BG_COLOR.brighter());
		editorPane.setForeground(Theme.TEXT_COLOR);
		editorPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
		try
		{
			// A failure building the path or URL falls to the outer catch.
			URL helpURL = new File(Locations.getUpdaterLocation() + "html/index.html").toURL();
			
			if(helpURL != null)
			{
				try
				{
					// A read failure is logged with the URL that could not be opened.
					editorPane.setPage(helpURL);
				}
				
				catch (IOException e)
				{
					Debug.error("Couldn't open up Release Notes: " + helpURL);
				}
	        }         
		}

		catch(Exception e)
		{
			Debug.error(e);
		}	        
					    	
		return editorPane;
	}

	
	//========================================================
	// Buttons
	//========================================================	
	
	public JPanel createButtonPanel()
	{
		// A success dialog gets only a restart button, which reuses cancel and so stores 2.
		if(isSuccessDialog)
		{
			JButton restartButton = new GroupButton(0);
			restartButton.setAction(new AbstractAction(lang.get("update.restart.action"))
			{
				public void actionPerformed(ActionEvent e)
				{
					cancel();
				}
			});
			
			return ButtonBarFactory.createButtonBar(this, new JButton[] { restartButton }, 1);
		}
		
		JButton remindLaterButton = new GroupButton(0);
		remindLaterButton.setAction(new AbstractAction(lang.get("update.remind.action"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		JButton installButton = new GroupButton(0);
		installButton.setAction(new AbstractAction(lang.get("update.download.action"))
		{
			public void actionPerformed(ActionEvent e)
			{
				//0: fetch the update
				result = 0;
				// Hiding after storing 0 lets the caller read a final result.
				setVisible(false);
			}
		});
		
		// Remind-later and install go in separate button groups passed to the factory.
		return ButtonBarFactory.createButtonBar(this, new JButton[] { remindLaterButton }, new JButton[] { installButton }, 1);
	}

	/**
	 * Used by remind-later and restart. Stores 2, then hides the dialog.
	 */
	public void cancel()
	{
		//2: remind next time
		result = 2;
		setVisible(false);
	}
}
