/*
 * Builds the actor's collision page: the animation list in a fixed-width column on the left and
 * mainPanel in the centre. The editors map starts empty and is filled by others through
 * getEditors. switchEditor puts the matching pane into mainPanel, or a warning when there is none.
 * Edit menu items and actions go to the pane shown now, while save() and dispose() cover every
 * pane in the map.
 */
package callera.sw.editors.actor.collision;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.actor.appearance.AnimationList;
import callera.sw.editors.actor.appearance.AnimationListModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.GradientPanel;

/**
 * The actor's Collision page: the animation list (in collision mode) on the left and the shape
 * editor of the selected animation on the right. It shares its list model with the Appearance
 * page, which fills the editor map through AnimationListModel.
 */
@SuppressWarnings("serial")
public final class CollisionPage extends JPanel implements ActionListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Used only to mark the actor's document dirty.
	 */
	private ActorTab tab;
	private EditableSprite model;
	private AnimationListModel listModel;
	private AnimationList animationList;
	private JPanel mainPanel;
	
	/** The pane shown now, or null when no animation is selected. */
	private ShapePane current;
	
	/**
	 * One shape pane per animation, keyed by the animation object itself.
	 */
	private HashMap<EditableAnimation, ShapePane> editors = new HashMap<EditableAnimation, ShapePane>();
	
	private final int LEFT_WIDTH = 175;
	
	/**
	 * @param isLocal kept for the same signature as the other actor pages.
	 */
	public CollisionPage(ActorTab tab, EditableSprite sprite, AnimationListModel listModel, boolean isLocal)
	{
		this.tab = tab;
		this.model = sprite;
		this.listModel = listModel;
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
		mainPanel = new JPanel();
		mainPanel.setPreferredSize(new Dimension(600, 450));
		mainPanel.setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		
		JPanel animationPanel = new JPanel();
		animationPanel.setBackground(Theme.BG_COLOR);
		animationPanel.setLayout(new BorderLayout());
		// Only the width is fixed; the border layout sets the height.
		animationPanel.setPreferredSize(new Dimension(LEFT_WIDTH, 1));
		animationPanel.setBorder(UI.createShadowBorder(false, false, false, true));
		
		animationList = new AnimationList(model, this, listModel);
		JScrollPane scroller = UI.createScrollPane(animationList);
		
		PaintPanel animTitle = new GradientPanel(lang.get("sprite.animations"));
		animTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		
		animationPanel.add(animTitle, BorderLayout.PAGE_START);
		animationPanel.add(scroller, BorderLayout.CENTER);
		add(animationPanel, BorderLayout.LINE_START);
	}
	
	public void dispose()
	{
		animationList.dispose();
		mainPanel.removeAll();
		
		// Each pane is disposed before the map is cleared, including panes not shown now.
		for(ShapePane pane : editors.values())
		{
			pane.dispose();
		}
		
		editors.clear();
		
		animationList = null;
		listModel = null;
		model = null;
		current = null;
		tab = null;
		
		removeAll();
		setVisible(false);
	}
	
	/**
	 * The live map, so entries put in by the caller are seen by switchEditor.
	 */
	public HashMap<EditableAnimation, ShapePane> getEditors()
	{
		return editors;
	}
	
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public void refreshList()
	{
		animationList.refresh(true);
	}
	
	/**
	 * Adds the shape to the animation through its pane, which gives it the next free ID.
	 */
	public void addShapeTo(ShapeEntry shape, EditableAnimation anim)
	{
		ShapePane pane = editors.get(anim);
		
		// An animation with no pane drops the shape without a word.
		if(pane != null)
		{
			pane.addShape(shape);
		}
	}
	
	/**
	 * The pane being left saves its shapes before the new one shows; a pane failing verify refuses.
	 */
	public boolean switchEditor(EditableAnimation oldAnim, EditableAnimation newAnim)
	{
		ShapePane pane = editors.get(oldAnim);
		
		// With no pane for the old animation, for example when nothing was selected yet, the
		// switch needs no checks.
		if(pane != null)
		{
			if(!pane.verify())
			{
				// Returning false leaves the old pane shown and its shapes unsaved.
				return false;
			}
			
			pane.save();
		}
		
		switchEditor(newAnim);
		return true;
	}
	
	public void switchEditor(EditableAnimation anim)
	{
		mainPanel.removeAll();
		// A null animation, or one with no pane yet, shows the warning text instead.
		current = anim == null ? null : editors.get(anim);
		
		if(current == null)
		{
			JLabel label = new JLabel(HTML.wrap(lang.get("sprite.warning.noanims")));
			label.setForeground(Theme.TEXT_COLOR);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			mainPanel.setBackground(Theme.LIGHT_BG_COLOR);
			mainPanel.add(label, BorderLayout.CENTER);
		}
		
		else
		{
			// The status bar gets the name of the animation that now shows.
			current.getPreviewPanel().setAnimationName(anim.getName());
			mainPanel.add(current, BorderLayout.CENTER);
		}
		
		// The panel's children have changed, so it has to be laid out and painted again.
		mainPanel.revalidate();
		mainPanel.repaint();
	}
	
	/**
	 * The Edit menu offers the three ways to add a shape to the animation shown.
	 */
	public void mountMenu(JMenu editMenu)
	{
		String[] keys = {"shape.add.box", "shape.add.circle", "shape.add.poly"};
		
		for(String key : keys)
		{
			JMenuItem item = new JMenuItem(lang.get(key));
			// The command is the same translated text as the item's label.
			item.setActionCommand(lang.get(key));
			item.addActionListener(this);
			// The enabled state is set when the menu is mounted and does not follow later
			// switches.
			item.setEnabled(current != null);
			editMenu.add(item);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// With no pane shown, menu actions are ignored.
		if(current != null)
		{
			current.actionPerformed(e);
		}
	}
	
	public void save()
	{
		// Saves every pane, not only the one shown now.
		for(ShapePane pane : editors.values())
		{
			pane.save();
		}
	}
}
