/*
 * Builds a sound editor tab that shows either the sound page or the property page for one clip,
 * under a title bar. The constructor creates both pages and then builds the title bar on the event
 * thread. Building the title bar creates the two tab buttons and at once flips to the main page.
 * Switching pages, by button or by the View menu shortcuts, swaps the centre view and rebuilds the
 * application's Edit and View menus. Saving and closing are handed to the pages, and the exported
 * state is read from the selected tab button.
 */
package callera.sw.editors.sound;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.core.engine.sound.ISoundClip;
import callera.sw.SW;
import callera.sw.app.Menu;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.comp.TabGroupButton;

public class SoundTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private SoundEditor editor;	
	private ISoundClip model;
	private CalleraDoc doc;
	
	/**
	 * These are set only when TitlePanel builds the tab panel inside the deferred runnable.
	 * exportState, actionPerformed and flipToProps read them.
	 */
	private TabGroupButton main;
	private TabGroupButton properties;

	private TitlePanel titlePanel;

	/**
	 * This container sits in the tab's centre, and its single child is the page currently shown.
	 */
	private JPanel currView;
	private JPanel currPage;
	
	private SoundPage soundPage;	
	private PropertyPage propertyPage;
		
	public SoundTab(CalleraDoc doc, ISoundClip sound)
	{
		model = sound;
		this.doc = doc;
		setLayout(new BorderLayout());
		
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		currView.setOpaque(false);
		
		propertyPage = new PropertyPage(this, sound);
		soundPage = new SoundPage(this, sound, true);

		// The title bar and the centre view are added on the event thread after construction.
		// Building TitlePanel there also creates the tab buttons and selects the main page, which
		// rebuilds the menus.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				add(currView, BorderLayout.CENTER);
				add(titlePanel = new TitlePanel(sound.getName()), BorderLayout.NORTH);
			}
		});
	}

	public void init(AbstractEditor host)
	{
		this.editor = (SoundEditor) host;
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		return editor;
	}
	
	public void save(boolean saveToMemory)
	{	
		soundPage.save();
		propertyPage.save();
	}
	
	public void mountMenu(JMenu editMenu)
	{
		soundPage.mountMenu(editMenu);
	}
	
	/**
	 * Each item's text is also its action command, because a JMenuItem's default action command is
	 * its text; actionPerformed matches on exactly these strings.
	 */
	public void mountViewMenu(JMenu editMenu)
	{
		editMenu.addSeparator();
		createMenuItem("Show Main Page", KeyEvent.VK_1, editMenu);
		createMenuItem("Show Properties Page", KeyEvent.VK_2, editMenu);
	}
	
	private void createMenuItem(String text, int code, JMenu editMenu)
	{
		JMenuItem m = new JMenuItem(text);	
		Menu.setAccelerator(m, code, false);
		m.addActionListener(this);
		editMenu.add(m);
	}

	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		
		if(s.equals("Show Main Page"))
		{
			main.setSelected(true);
			switchToMain();
		}
		
		else if(s.equals("Show Properties Page"))
		{
			properties.setSelected(true);
			flipToProps();
		}
	}
	
	/**
	 * Both buttons share one ButtonGroup, so selecting one clears the other, which exportState
	 * depends on. The final flipToMain makes the first page switch and menu rebuild happen as soon
	 * as the title bar exists.
	 */
	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
		
		ButtonGroup group = new ButtonGroup();
		
		panel.add(main = addButton
		(
			1, 
			lang.get("sound.top.main"), 
			panel,
			group
		));

		panel.add(properties = addButton
		(
			3, 
			lang.get("sound.top.properties"), 
			panel, 
			group
		));

		main.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToMain();						
			}			
		});
		
		properties.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToProperty();
			}			
		});

		flipToMain();
				    
		return panel;
	}
	
	public void switchToMain()
	{	
		switchToPage(soundPage);
	}
	
	public void switchToProperty()
	{
		switchToPage(propertyPage);
	}
	
	/**
	 * After removeAll and add on a shown container, Swing needs the revalidate and repaint. The
	 * menus are unmounted before they are refilled, so items from the previous switch are not
	 * kept. The Edit menu always comes from the sound page, whichever page is shown.
	 */
	public void switchToPage(JPanel page)
	{
		currPage = page;
		currView.removeAll();
		currView.add(page, BorderLayout.CENTER);
		currView.revalidate();
		currView.repaint();
		
	    SW.get().getApp().unmountEditMenu();
	    mountMenu(SW.get().getApp().getEditMenu());
	    
	    SW.get().getApp().unmountViewMenu();
	    SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
	    mountViewMenu(SW.get().getApp().getViewMenu());
	}
	
	public SoundPage getSoundPage()
	{
		return soundPage;
	}
	
	private TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton b = new TabGroupButton(style, s);
		panel.add(b);
		group.add(b);
		b.switchToBlueTheme();
		return b;
	}
	
	class TitlePanel extends PaintPanel
	{
		public JLabel nameLabel;
		
		public TitlePanel(String name)
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// Only the 35-pixel height matters here, because BorderLayout stretches a NORTH child
			// to the full width.
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder
			(
				BorderFactory.createEmptyBorder(2, 0, 0, 0),
				BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)
			));
			
			nameLabel = HudWidgetFactory.createHudLabel(name);	
			nameLabel.setForeground(Theme.TEXT_COLOR);
			nameLabel.setFont(Fonts.getTitleBoldFont());
						
			add(Box.createHorizontalStrut(6));
			add(nameLabel);
			add(Box.createHorizontalGlue());
					    
		    JPanel tabPanel = createTabPanel();
		    add(tabPanel);
		    add(Box.createHorizontalGlue());
		    add(Box.createHorizontalStrut(8));
		}
	}
	
	/**
	 * Renames the clip, refreshes the workspace's current tab, marks the document dirty and
	 * updates the title label. titlePanel exists only once the deferred runnable has run.
	 */
	public void rename(String newName)
	{
		model.setName(newName);
		SW.get().getWorkspace().refreshCurrentTab();
		getDocument().markAsDirty();
		titlePanel.nameLabel.setText(newName);
	}
	
	public void flipToMain()
	{
		if(soundPage != null)
		{
			main.setSelected(true);
			switchToMain();
		}
	}
	
	public void close()
	{
		soundPage.getPlaybackPanel().stopSound();
		soundPage.getPlaybackPanel().stopRecord();
	}
	
	public void flipToProps()
	{
		properties.setSelected(true);
		switchToProperty();
	}
	
	/**
	 * Returns "main" or "props" from the button group. importState treats every other string, even
	 * the empty one, as the properties page.
	 */
	public String exportState()
	{
		return main.isSelected() ? "main" : "props";
	}
	
	public void importState(String state)
	{
		if(state.equals("main"))
		{
			flipToMain();
		}
		
		else
		{
			flipToProps();
		}
	}
}
