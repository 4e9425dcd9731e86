/*
 * Fills a behavior-sheet attribute with one of an actor type's animations. The choice is kept by
 * name. refresh looks that name up among the animations of the type's sprite and keeps the match
 * for getChosenAnimation. A click lists the sprite's animations in a popup, and each entry feeds
 * its name back through refresh.
 */
package callera.sw.editors.behavior;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.core.engine.actor.IActorType;
import callera.core.lib.sprite.Animation;

/**
 * Lets the user pick one of an actor type's animations for an attribute of a behavior sheet.
 */
@SuppressWarnings("serial")
public class AnimationAction extends AbstractAction
{
	/**
	 * When the type or its sprite is null, the action shows no menu and no name can resolve to an
	 * animation.
	 */
	private IActorType type;
	private JLabel imageLabel;
	private Animation chosen = null;
	/**
	 * The name is kept apart from the resolved animation so that setImageLabel can look it up
	 * again.
	 */
	private String chosenName = null;
	
	public AnimationAction(SnippetSheet sheet, JLabel imageLabel, IActorType type, boolean compact)
	{
		super(compact ? "" : sheet.lang.get("actor.anim.choose"));
		this.imageLabel = imageLabel;
		this.type = type;
	}
	
	public void setImageSize(int w, int h)
	{
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(type == null || type.getSprite() == null)
		{
			return;
		}
		
		JPopupMenu menu = new JPopupMenu();
		
		for(final Animation a : type.getSprite().getAnimations())
		{
			JMenuItem item = new JMenuItem(a.getName());
			
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					refresh(a.getName());
				}
			});
			
			menu.add(item);
		}
		
		// The popup only appears when the event comes from a component to anchor it below.
		if(e.getSource() instanceof Component)
		{
			Component c = (Component) e.getSource();
			menu.show(c, 0, c.getHeight());
		}
	}
	
	/**
	 * Selects the animation with this name; null clears the choice.
	 */
	public void refresh(String name)
	{
		chosenName = name;
		// Reset before the search, so a name that no longer matches leaves chosen null while the
		// label still shows the name.
		chosen = null;
		
		if(name != null && type != null && type.getSprite() != null)
		{
			for(Animation a : type.getSprite().getAnimations())
			{
				// The loop has no break, so with duplicate names the last animation wins.
				if(name.equals(a.getName()))
				{
					chosen = a;
				}
			}
		}
		
		if(imageLabel != null)
		{
			imageLabel.setText(name == null ? "" : name);
			// The tooltip becomes null when the choice is cleared.
			imageLabel.setToolTipText(name);
		}
	}
	
	public Animation getChosenAnimation()
	{
		return chosen;
	}
	
	public Icon getImageIcon()
	{
		return imageLabel == null ? null : imageLabel.getIcon();
	}
	
	public void setImageLabel(JLabel imageLabel)
	{
		this.imageLabel = imageLabel;
		refresh(chosenName);
	}
	
	public void dispose()
	{
		chosen = null;
		imageLabel = null;
	}
}
