/*
 * Lays out the atlas library screen: a title bar with a help button, an explanation strip at the
 * bottom, and a centre area pairing the atlas tree with one swapped-in editor. Editors are kept in
 * a map keyed by atlas ID that the tree refills on every refresh. The tree calls switchEditor to
 * show one of them, and save commits all of them to their atlases.
 */
package callera.sw.editors.game.atlas;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.comp.CapsuleButton;

public final class AtlasPage extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();
	
	private HashMap<Integer, AtlasEditor> editors;
	private callera.sw.editors.game.atlas.AtlasTree list;
	private JPanel mainPanel;
	
	public AtlasPage()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
			
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);

		add(new TitlePanel(), BorderLayout.NORTH);
		add(new ExplanationPanel(), BorderLayout.SOUTH);
		
		// The map and mainPanel must exist before the tree is built. The tree's constructor
		// refreshes at once, which fills this map and calls switchEditor.
		editors = new HashMap<Integer, AtlasEditor>();
		list = new callera.sw.editors.game.atlas.AtlasTree(this);
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(Theme.LIGHT_BG_COLOR);
		// AFTER_LINE_ENDS places the tree at the trailing edge of the row, beside the editor area.
		wrapper.add(list, BorderLayout.AFTER_LINE_ENDS);
		wrapper.add(mainPanel, BorderLayout.CENTER);		
		add(wrapper, BorderLayout.CENTER);
	}
	
	class TitlePanel extends PaintPanel
	{		
		public JLabel numberLabel;
		
		public TitlePanel()
		{
			setVertical(true);
	        setStartColor(Theme.COMMAND_BAR_START);
	        setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// The width of 1 is irrelevant because BorderLayout stretches NORTH and SOUTH panels
			// across; only the 35-pixel height is used.
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel(lang.get("library.atlas"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(CENTER_ALIGNMENT);
			add(title);
			
			add(Box.createHorizontalGlue());
			
			CapsuleButton help = new CapsuleButton("What are Atlases?");
			help.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().showWebpage("http://www.docs-portal.example/help/view/mobile-atlases/");
				}
			});
			help.setAlignmentY(CENTER_ALIGNMENT);
			add(help);
			
			add(Box.createHorizontalStrut(10));
		}
	}
	
	class ExplanationPanel extends PaintPanel
	{		
		public ExplanationPanel()
		{
			setVertical(true);
	        setStartColor(Theme.COMMAND_BAR_START);
	        setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
			
			JLabel title = new JLabel("Atlases combine graphics into one image (up to 2048 x 2048 at Retina size) to increase performance.");
			title.setFont(Fonts.getNormalFont());
			title.setForeground(Theme.TEXT_COLOR);
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(CENTER_ALIGNMENT);
			add(title);
			
			add(Box.createHorizontalGlue());
		}
	}
	
	/**
	 * Returns the live map, which the tree clears and refills directly.
	 */
	public HashMap<Integer, AtlasEditor> getEditors()
	{	
		return this.editors;
	}
	
	/**
	 * Swaps in the editor for atlasID. revalidate and repaint are needed because the children
	 * change after layout.
	 */
	public void switchEditor(int atlasID)
	{
		mainPanel.removeAll();
		mainPanel.add(editors.get(atlasID), BorderLayout.CENTER);	
		mainPanel.revalidate();
		mainPanel.repaint();
	}
	
	public AtlasEditor getCurrentEditor()
	{
		// Looks the editor up by the tree's selected atlas ID. It yields null when nothing is
		// selected, since the map has no null key.
		return editors.get(list.getSelectedValue());
	}
	
	/**
	 * Commits every editor, not only the visible one, so edits in hidden editors are written as
	 * well.
	 */
	public void save()
	{
		for(AtlasEditor s : editors.values())
		{
			s.commitChanges();
		}
	}
	
	/**
	 * Rebuilding the tree recreates every editor from the atlases' stored values, which replaces
	 * any uncommitted form values in them.
	 */
	public void refreshList()
	{
		if(list != null)
		{
			list.refresh();
		}
	}
}
