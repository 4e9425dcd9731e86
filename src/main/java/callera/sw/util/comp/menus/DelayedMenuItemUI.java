/*
 * Paints a DelayedMenuItem by hand and switches off the basic look's own input handling. installUI
 * makes the item transparent and borderless, and paintMenuItem picks one of four looks. The layout
 * helpers place the icon and text using the parent popup's text margin, while the font and
 * selection gradient come from the root popup. Every listener factory returns the same handler,
 * whose methods do nothing, so mouse and focus behaviour come only from the listeners the item
 * registers on itself.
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class DelayedMenuItemUI extends BasicMenuItemUI
{
	private DelayedHandler handler;

	public DelayedMenuItemUI()
	{
		this.handler = new DelayedHandler();
	}

	public void installUI(JComponent c)
	{
		// Only a DelayedMenuItem is accepted, because getComponent and the painting code cast
		// menuItem to it and call isFocused.
		if (!(c instanceof DelayedMenuItem))
		{
			throw new IllegalArgumentException(
					"DelayedMenuItemUI.installUI: This UI must be installed on a DelayedMenuItem only.");
		}
		super.installUI(c);

		// Turning off opacity, border and content fill leaves all drawing to paintMenuItem.
		getComponent().setOpaque(false);
		getComponent().setBorder(null);
		getComponent().setBorderPainted(false);
		getComponent().setContentAreaFilled(false);
	}

	protected void paintMenuItem(Graphics graphics, JComponent component, Icon checkIcon,
			Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap)
	{
		// A copy is painted on so that the hints, colours, fonts and composites set below don't
		// leak into the caller's Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();

		// The checks run in priority order: a disabled item is drawn greyed even if it is
		// selected, and selection wins over hover focus.
		if (!getDelayedMenuItem().isEnabled())
		{
			paintAsDisabled(g);
		}
		else if (getDelayedMenuItem().isSelected())
		{
			paintAsSelected(g);
		}
		else if (getDelayedMenuItem().isFocused())
		{
			paintAsFocused(g);
		}
		else
		{
			if (getComponent().getIcon() != null)
			{
				getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));
			}

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setColor(Color.BLACK);
			g.setFont(getRootPopup().getFont());

			g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
		}

		g.dispose();
	}

	protected void paintAsDisabled(Graphics2D g)
	{
		if (getComponent().getIcon() != null)
		{
			Composite originalComposite = g.getComposite();
			// Only the icon is drawn at half opacity; the original composite is restored so that
			// the light grey text is drawn opaque.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

			getComponent().getIcon().paintIcon(getComponent(), g, getIconX(g), getIconY(g));

			g.setComposite(originalComposite);
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setColor(Color.LIGHT_GRAY);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
	}

	protected void paintAsSelected(Graphics2D g)
	{
		// The gradient runs down the item's full height, starting at its top edge.
		g.setPaint(getRootPopup().getSelectionGradient().createVerticalGradient(0,
				menuItem.getHeight()));
		g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());

		if (getComponent().getIcon() != null)
		{
			getComponent().getIcon()
					.paintIcon(getComponent(), g, getIconX(g), getIconY(g));
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setColor(Color.WHITE);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
	}

	protected void paintAsFocused(Graphics2D g)
	{
		g.setPaint(getRootPopup().getSelectionGradient().createVerticalGradient(0,
				menuItem.getHeight()));
		g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());

		if (getComponent().getIcon() != null)
		{
			getComponent().getIcon()
					.paintIcon(getComponent(), g, getIconX(g), getIconY(g));
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setColor(Color.WHITE);
		g.setFont(getRootPopup().getFont());
		g.drawString(getComponent().getText(), getTextX(g), getTextY(g));
	}

	protected int getIconX(Graphics2D g)
	{
		float x = 0f;

		// Centres the icon inside the left text margin: with a margin of 30 and a 16-pixel icon, x
		// = 15 - 8 = 7. Callers reach this only when the icon is non-null.
		x += getDelayedPopupMenu().getTextMargin() / 2f;
		x -= getComponent().getIcon().getIconWidth() / 2f;

		return Math.round(x);
	}

	protected int getIconY(Graphics2D g)
	{
		float y = 0f;

		// Centres the icon vertically: a 24-pixel item with a 16-pixel icon gives y = 12 - 8 = 4.
		y += getComponent().getHeight() / 2f;
		y -= getComponent().getIcon().getIconHeight() / 2f;

		return Math.round(y);
	}

	protected int getTextX(Graphics2D g)
	{
		float x = 0f;

		// Text starts right after the margin that holds the icon, whatever the icon's size.
		x += getDelayedPopupMenu().getTextMargin();

		return Math.round(x);
	}

	protected int getTextY(Graphics2D g)
	{
		float y = 0f;
	
		// The baseline sits half the ascent below the middle, which roughly centres the glyphs:
		// height 24 and ascent 12 give y = 12 + 6 = 18. It measures with the font already set on
		// g, so callers must set the font first.
		y += getComponent().getHeight() / 2f;
		LineMetrics lm = g.getFont().getLineMetrics(getComponent().getText(),
				g.getFontRenderContext());
		y += lm.getAscent() / 2f;

		return Math.round(y);
	}

	/**
	 * Returning the shared no-op handler here and in the three factories below replaces
	 * BasicMenuItemUI's default press, release, drag, key and property handling.
	 */
	protected MouseInputListener createMouseInputListener(JComponent c)
	{
		return handler;
	}

	protected PropertyChangeListener createPropertyChangeListener(JComponent c)
	{
		return handler;
	}

	protected MenuDragMouseListener createMenuDragMouseListener(JComponent c)
	{
		return handler;
	}

	protected MenuKeyListener createMenuKeyListener(JComponent c)
	{
		return handler;
	}

	private class DelayedHandler implements MenuDragMouseListener, MouseInputListener,
			MenuKeyListener, PropertyChangeListener
	{

		public void menuDragMouseEntered(MenuDragMouseEvent e)
		{}

		public void menuDragMouseExited(MenuDragMouseEvent e)
		{}

		public void menuDragMouseDragged(MenuDragMouseEvent e)
		{}

		public void menuDragMouseReleased(MenuDragMouseEvent e)
		{}

		public void mouseDragged(MouseEvent e)
		{}

		public void mouseMoved(MouseEvent e)
		{}

		public void mouseClicked(MouseEvent e)
		{}

		public void mousePressed(MouseEvent e)
		{}

		public void mouseReleased(MouseEvent e)
		{}

		public void mouseEntered(MouseEvent e)
		{}

		public void mouseExited(MouseEvent e)
		{}

		public void menuKeyTyped(MenuKeyEvent e)
		{}

		public void menuKeyPressed(MenuKeyEvent e)
		{}

		public void menuKeyReleased(MenuKeyEvent e)
		{}

		public void propertyChange(PropertyChangeEvent e)
		{}
	}

	/**
	 * The cast holds because installUI rejects any other component type.
	 */
	protected DelayedMenuItem getComponent()
	{
		return (DelayedMenuItem) menuItem;
	}

	/**
	 * The item must sit directly in a DelayedPopupMenu, since the text margin is read from it.
	 */
	protected DelayedPopupMenu getDelayedPopupMenu()
	{
		return (DelayedPopupMenu) getComponent().getParent();
	}

	protected DelayedPopupMenu getRootPopup()
	{
		return getDelayedPopupMenu().getRootPopup();
	}

	private DelayedMenuItem getDelayedMenuItem()
	{
		return getComponent();
	}
}
