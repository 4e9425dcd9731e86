/*
 * Draws each list cell as a card by reusing a single JLabel and a single AnimationListIcon,
 * overwriting the icon's image, selection and default flags and the label text on every call
 * before returning itself.
 */
package callera.sw.editors.actor.appearance;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import callera.sw.data.EditableAnimation;
import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.gfx.GraphicsUtilities;

/***
 * Implements the "card" rendering approach for the list of animations.
 */
class AnimationListRenderer extends JLabel implements ListCellRenderer
{
	private AnimationList animationList;
	private AnimationListIcon icon = new AnimationListIcon(false,false);
	/**
	 * These 44-pixel thumbnail limits match the gray panel inside the 52-pixel icon.
	 */
	private int WIDTH = 44;
	private int HEIGHT = 44;
	
	public AnimationListRenderer(AnimationList animationList) 
	{
		super();
        this.animationList = animationList;
		setFont(Fonts.getBoldFont());
		setOpaque(false);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(BOTTOM);
		setBackground(Theme.BG_COLOR);
		setForeground(Theme.TEXT_COLOR);
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{		
		// With index -1 the label is returned with whatever icon and text the last rendered cell
		// left on it.
		if(index != -1)
		{		
			EditableAnimation anim = (EditableAnimation) value;
			
			icon.selected = isSelected;
            icon.isDefault = (animationList.getWorkingModel().getDefaultAnimation() == anim.getID());
			Image img = anim.getCurrentImage();
			
			if(img == null)
			{
				img = Loader.loadIcon("res/global/warning.png").getImage();
			}
			
			icon.img = img;
			
			// Width and height are checked one after the other: a 100x30 image is over 44 wide, so
			// it goes to createThumbnail with 44, and the result's height is then checked against
			// 44 as well.
			if(icon.img.getWidth(null) > WIDTH)
			{
				icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, WIDTH);
			}
			
			if(icon.img.getHeight(null) > HEIGHT)
			{
				icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, HEIGHT);
			}
			
			setIcon(icon);
			
			setText(anim.getName());
		}
		
		setOpaque(false);
		
		return this;
	}
}
