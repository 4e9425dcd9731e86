/*
 * Paints a DelayedMenu row itself and disables the basic menu behaviour. installUI accepts only a
 * DelayedMenu and clears opacity, border and content fill so that only this painting shows.
 * paintMenuItem chooses one of four styles: disabled, then selected, then focused, then plain.
 * Each style draws an optional icon centred in the left text margin, then the text in the root
 * popup's font. It also draws an arrow near the right edge when the menu's own popup has children.
 * Every listener the base class requests is one DelayedHandler whose methods do nothing, and the
 * post timer is never set up. As a result, this UI reacts to no mouse, drag, key or property
 * event.
 */
package callera.sw.util.comp.menus;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicMenuUI;

import callera.sw.util.Loader;

public class DelayedMenuUI extends BasicMenuUI
{
	/**
	 * Loaded once per class. The selected arrow's size also sets the arrow position for the
	 * unselected arrow.
	 */
	private final static Icon SELECTED_ARROW = Loader.loadIcon("res/common/menu-arrow-selected.png");
	private final static Icon UNSELECTED_ARROW = Loader.loadIcon("res/common/menu-arrow-unselected.png");
	
	/**
	 * A single instance is returned for all four listener kinds, so the basic UI registers the
	 * same do-nothing object everywhere.
	 */
	private DelayedHandler handler = new DelayedHandler();
	
	@Override
	public void installUI(JComponent menu)
	{
		if (!(menu instanceof DelayedMenu))
		{
			throw new IllegalArgumentException("DelayedMenuUI.installUI: This UI must be installed on a DelayedMenu only.");
		}
		
		super.installUI(menu);
		
		// Set after super.installUI so that the defaults installed there do not replace these
		// values.
		getComponent().setOpaque(false);
		getComponent().setBorder(null);
		getComponent().setBorderPainted(false);
		getComponent().setContentAreaFilled(false);
	}
	
	/**
	 * Left empty, so the basic UI never creates its timer for popping the submenu.
	 */
	@Override
	protected void setupPostTimer(JMenu menu_)
	{
		// do nothing
	}
	
	@Override
	protected void paintMenuItem(Graphics graphics, JComponent menu, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap)
	{
		// A copy is used so that hints, colour, font and composite changes stay off the caller's
		// Graphics. It is released by dispose at the end.
		Graphics2D g = (Graphics2D) graphics.create();
		
		// The check order makes disabled take precedence over selected, and selected over focused.
		if (!getDelayedMenu().isEnabled())
		{
			paintAsDisabled(g);
		}
		else if (getDelayedMenu().isSelected())
		{
			paintAsSelected(g);
		}
		else if (getDelayedMenu().isFocused())
		{
			paintAsFocused(g);
		}
		else
		{
			// menu item icon
			if (getComponent().getIcon() != null)
			{
				getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));
			}
			
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			
			// menu item text
			g.setColor(Color.BLACK);
			g.setFont(getRootPopup().getFont());
			g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
			
			// menu arrow icon
			if (!isMenuEmpty())
			{
				UNSELECTED_ARROW.paintIcon(getComponent(), g, getArrowX(g), getArrowY(g));
			}
		}
		
		g.dispose();
	}
	
	protected void paintAsDisabled(Graphics2D g)
	{
		// menu item icon
		if (getComponent().getIcon() != null)
		{
			// The composite is saved and restored so the half alpha dims only the icon, not the
			// text.
			Composite previous = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			
			getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));
			
			g.setComposite(previous);
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// menu item text
		g.setColor(Color.LIGHT_GRAY);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
		
		// menu arrow icon
		if (!isMenuEmpty())
		{
			Composite previous = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			
			// A disabled menu uses the selected arrow drawn at half alpha.
			SELECTED_ARROW.paintIcon(getComponent(), g, getArrowX(g), getArrowY(g));
			
			g.setComposite(previous);
		}
	}
	
	protected void paintAsSelected(Graphics2D g)
	{
		// menu item background
		g.setPaint(getRootPopup().getSelectionGradient().createVerticalGradient(0, menuItem.getHeight()));
		g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
		
		// menu item icon
		if (getComponent().getIcon() != null)
		{
			getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// menu item text
		g.setColor(Color.WHITE);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
		
		// menu arrow icon
		if (!isMenuEmpty())
		{
			SELECTED_ARROW.paintIcon(getComponent(), g, getArrowX(g), getArrowY(g));
		}
	}
	
	protected void paintAsFocused(Graphics2D g)
	{
		// menu item background
		g.setPaint(getRootPopup().getSelectionGradient().createVerticalGradient(0, menuItem.getHeight()));
		g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
		
		// menu item icon
		if (getComponent().getIcon() != null)
		{
			getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));
		}
		
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// menu item text
		g.setColor(Color.WHITE);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
		
		// menu arrow icon
		if (!isMenuEmpty())
		{
			SELECTED_ARROW.paintIcon(getComponent(), g, getArrowX(g), getArrowY(g));
		}
	}
	
	/**
	 * Callers check for a non-null icon first. The icon is centred on half the parent popup's text
	 * margin. For example, a margin of 30 and an icon 16 wide give 15 minus 8, which is 7.
	 */
	private int getIconX(Graphics2D g)
	{
		float x = 0.0f;
		x += getParentPopup().getTextMargin() / 2.0f;
		x -= getComponent().getIcon().getIconWidth() / 2.0f;
		
		return Math.round(x);
	}
	
	private int getIconY(Graphics2D g)
	{
		float y = 0.0f;
		y += getComponent().getHeight() / 2.0f;
		y -= getComponent().getIcon().getIconHeight() / 2.0f;
		
		return Math.round(y);
	}
	
	private int getTextX(Graphics2D g)
	{
		float x = 0.0f;
		x += getParentPopup().getTextMargin();
		
		return Math.round(x);
	}
	
	/**
	 * Produces a baseline that roughly centres the text vertically. For example, height 24 and
	 * ascent 12 give 12 plus 6 minus 2, which is 16.
	 */
	private int getTextY(Graphics2D g)
	{
		float y = 0.0f;
		y += getComponent().getHeight() / 2.0f;
		
		LineMetrics metrics = g.getFont().getLineMetrics(getComponent().getText(), g.getFontRenderContext());
		y += metrics.getAscent() / 2.0f;
		y -= 2;
		
		return Math.round(y);
	}
	
	/**
	 * Puts the arrow 5 pixels in from the right edge. For example, width 200 and an arrow 8 wide
	 * give 187.
	 */
	private int getArrowX(Graphics2D g)
	{
		float x = 0.0f;
		x += getComponent().getWidth();
		x -= SELECTED_ARROW.getIconWidth();
		x -= 5.0f;
		
		return Math.round(x);
	}
	
	/**
	 * Centres the arrow vertically, using the selected arrow's height for both arrow states.
	 */
	private int getArrowY(Graphics2D g)
	{
		float y = 0.0f;
		y += getComponent().getHeight() / 2.0f;
		y -= SELECTED_ARROW.getIconHeight() / 2.0f;
		
		return Math.round(y);
	}
	
	private int getTextWidth(Graphics2D g)
	{
		Rectangle2D bounds = g.getFont().getStringBounds(getComponent().getText(), g.getFontRenderContext());
		
		return (int) Math.round(bounds.getWidth());
	}
	
	/**
	 * This create method and the three that follow all return the same handler.
	 */
	@Override
	protected MouseInputListener createMouseInputListener(JComponent menu)
	{
		return handler;
	}
	
	@Override
	protected PropertyChangeListener createPropertyChangeListener(JComponent menu)
	{
		return handler;
	}
	
	@Override
	protected MenuDragMouseListener createMenuDragMouseListener(JComponent menu)
	{
		return handler;
	}
	
	@Override
	protected MenuKeyListener createMenuKeyListener(JComponent menu)
	{
		return handler;
	}
	
	private class DelayedMouseInputListener extends BasicMenuUI.MouseInputHandler
	{
		private DelayedMouseInputListener()
		{
			super();
		}
		
		@Override
		public void mouseClicked(MouseEvent e)
		{
			handler.mouseClicked(e);
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			handler.mousePressed(e);
		}
		
		@Override
		public void mouseReleased(MouseEvent e)
		{
			handler.mouseReleased(e);
		}
		
		@Override
		public void mouseEntered(MouseEvent e)
		{
			handler.mouseEntered(e);
		}
		
		@Override
		public void mouseExited(MouseEvent e)
		{
			handler.mouseExited(e);
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
			handler.mouseDragged(e);
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
			handler.mouseMoved(e);
		}
	}
	
	// swallows all menu events
	private class DelayedHandler implements MenuDragMouseListener, MouseInputListener, MenuKeyListener, PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
		}
		
		@Override
		public void menuDragMouseEntered(MenuDragMouseEvent event)
		{
		}
		
		@Override
		public void menuDragMouseExited(MenuDragMouseEvent event)
		{
		}
		
		@Override
		public void menuDragMouseDragged(MenuDragMouseEvent event)
		{
		}
		
		@Override
		public void menuDragMouseReleased(MenuDragMouseEvent event)
		{
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
		}
		
		@Override
		public void mouseClicked(MouseEvent event)
		{
		}
		
		@Override
		public void mousePressed(MouseEvent event)
		{
		}
		
		@Override
		public void mouseReleased(MouseEvent event)
		{
		}
		
		@Override
		public void mouseEntered(MouseEvent event)
		{
		}
		
		@Override
		public void mouseExited(MouseEvent event)
		{
		}
		
		@Override
		public void menuKeyTyped(MenuKeyEvent event)
		{
		}
		
		@Override
		public void menuKeyPressed(MenuKeyEvent event)
		{
		}
		
		@Override
		public void menuKeyReleased(MenuKeyEvent event)
		{
		}
	}
	
	protected JMenu getComponent()
	{
		return (JMenu) menuItem;
	}
	
	protected DelayedMenu getDelayedMenu()
	{
		return (DelayedMenu) getComponent();
	}
	
	protected DelayedPopupMenu getOwnPopup()
	{
		return getDelayedMenu().getOwnDelayedPopupMenu();
	}
	
	/**
	 * Assumes the menu sits directly inside a DelayedPopupMenu. Any other parent throws a
	 * ClassCastException.
	 */
	protected DelayedPopupMenu getParentPopup()
	{
		return (DelayedPopupMenu) getDelayedMenu().getParent();
	}
	
	protected DelayedPopupMenu getDelayedPopupMenu()
	{
		return getDelayedMenu().getOwnDelayedPopupMenu();
	}
	
	/**
	 * Reached through the menu's own popup. It supplies the font, the selection gradient and,
	 * through the layout, the item height.
	 */
	protected DelayedPopupMenu getRootPopup()
	{
		return getDelayedPopupMenu().getRootPopup();
	}
	
	protected DelayedPopupMenuUI getRootPopupUI()
	{
		return (DelayedPopupMenuUI) getDelayedPopupMenu().getRootPopup().getUI();
	}
	
	/**
	 * The arrow is painted only when the menu's own popup holds at least one component.
	 */
	protected boolean isMenuEmpty()
	{
		return getDelayedPopupMenu().getComponentCount() < 1;
	}
}
