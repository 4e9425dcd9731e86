/*
 * Shows a dialog that lists games in an AbstractList backed by a GameListModel and records the
 * confirmed entry as a String. The dialog passes itself to that list both as ListListener and as
 * Page, so the list can call pickedItem, which confirms at once, and query the Page methods, which
 * report a chooser with no current folder whose create and delete do nothing. A selection change
 * enables OK whenever any row is selected, a left double-click also confirms, and cancel leaves
 * chosen null for getChosenGame.
 */
package callera.sw.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.Folder;
import callera.sw.SW;
import callera.sw.app.center.Page;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.ListListener;
import callera.sw.app.lists.game.GameItemRenderer;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class GameChooser extends CalleraDialog implements ListListener, ListSelectionListener, MouseListener, Page
{
	private static LanguagePack lang = LanguagePack.get();
	public static final int WIDTH = 700;
	public static final int HEIGHT = 500;
	
	private AbstractList gameList;
	private GameListModel gameListModel;
	
	private AbstractButton okButton;
	/**
	 * Holds the selected list value cast to String after ok(); null before that and after
	 * cancel().
	 */
	private String chosen = null;
	
	public GameChooser()
	{
		super(SW.get(), lang.get("game.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);

		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		// Sets the gameList and gameListModel fields; the scroll pane it returns is not used here,
		// and gameList is wrapped in a new scroll pane below.
		createGameList();
		
		JScrollPane scroller = UI.createScrollPane(gameList);
		add(scroller, BorderLayout.CENTER);
		
		// Switches off creating new entries from this list, so it only offers existing games.
		gameList.disableCreateNew();
		gameList.addListSelectionListener(this);
		gameList.addMouseListener(this);
		
		// Sets the OK button from the selection as it stands now, before any selection event has
		// arrived.
		refreshButtonStates();
		setVisible(true);
	}
	
	public JPanel createContentPanel()
	{
		return new JPanel();
	}
	
	public String getChosenGame()
	{
		return chosen;
	}
	
	public JScrollPane createGameList()
    {
    	// Each game cell is 120 by 90; the same pair goes to the renderer twice and to the list
    	// itself.
    	int ITEM_WIDTH = 120;
        int ITEM_HEIGHT = 90;
        
        // This dialog is passed twice: first as the list's listener, then as its Page.
        gameList = new AbstractList
        (
        	this, new GameItemRenderer
        	(
        		ITEM_WIDTH, 
        		ITEM_HEIGHT,
        		ITEM_WIDTH,
        		ITEM_HEIGHT
        	), 
        	this, 
        	gameListModel = new GameListModel(false),
        	ITEM_WIDTH, 
        	ITEM_HEIGHT
        );
        
        gameList.setBackground(Theme.EDITOR_BG_COLOR);
        gameList.addListSelectionListener(this);
        
        JScrollPane scroller = UI.createScrollPane(gameList);
        // A one-pixel line only on the left edge, drawn in the theme's border colour.
        scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
        return scroller;
    }
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
				setVisible(false);
			}
		});
		
		AbstractButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[]{okButton, cancelButton}, 0);
	}
	
	public void cancel()
	{
		chosen = null;
		this.setVisible(false);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	private void refreshButtonStates()
	{
		int i = gameList.getSelectedIndex();
		// No Folder check here: any selected row enables OK, since ok() takes the value as a
		// String.
		okButton.setEnabled(i != -1);
	}
	
	
	public void mousePressed(MouseEvent e)
	{
		int clickCount = e.getClickCount();
		int index = gameList.getSelectedIndex();

		// Confirms only on a left-button double-click with a row selected; a single click just
		// changes the selection.
		if(index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{
			ok();
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	
	/**
	 * Reached through the list's ListListener callback; the value argument is not read, ok() uses
	 * whatever row is currently selected.
	 */
	public void pickedItem(Object value)
	{
		ok();
	}
	
	public void ok()
	{
		chosen = (String) gameList.getSelectedValue();
		this.setVisible(false);
	}

	/**
	 * Tells the list it runs inside a chooser; getCurrentFolder returns null, and create and
	 * delete do nothing in this dialog.
	 */
	public boolean isChooser()
	{
		return true;
	}
	
	public String getPageName()
	{
		return lang.get("library.games");
	}
	
	public String getPageNameSingular()
	{
		return lang.get("menu.file.new.game");
	}
	
	public Folder getCurrentFolder()
	{
		return null;
	}
	
	public void create(){}
	
	public void delete(){}
}
