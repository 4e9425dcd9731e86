/*
 * Builds Swing panels that hold buttons. The dialog bars lay the buttons out with a flow layout on
 * a GradientBar, give each button the same height and a minimum width, and make one of them the
 * root pane's default button through setDefault. createThinHorizontalBar instead creates one small
 * GroupButton per SAction and binds each action's accelerator key on the owner component. All the
 * bars share the height constants declared below.
 */
package callera.sw.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;

/**
 * Builds the button rows placed at the bottom of dialogs and the thin icon bars under lists.
 * In the dialog bars the int argument is the index of the default button, which Enter presses
 * when the owner has a root pane.
 */
public class ButtonBarFactory
{
	/**
	 * Minimum height of the gradient bars. Each flow layout uses a vertical gap of (44 - 25) / 2 =
	 * 9, so a row of 25-px buttons sits centred in the bar.
	 */
	private static final int BAR_HEIGHT = 44;
	/**
	 * Every dialog button is given exactly this height by fitButton.
	 */
	private static final int BUTTON_HEIGHT = 25;
	private static final int ARC = 14;
	
	public static JPanel createButtonBar(Component owner, AbstractButton[] buttons, int defaultIndex)
	{
		return createButtonBar(owner, buttons, defaultIndex, true);
	}
	
	/**
	 * With decorated false the bar is transparent and has no top border, for bars placed inside
	 * panels rather than at the bottom of a dialog.
	 */
	public static JPanel createButtonBar(Component owner, AbstractButton[] buttons, int defaultIndex, boolean decorated)
	{
		JPanel bar = decorated ? new GradientBar(false) : new JPanel();
		bar.setOpaque(false);
		// The gaps are 8 px between buttons and 9 px above and below them, which keeps one row of
		// buttons within the 44-px bar height.
		bar.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, (BAR_HEIGHT - BUTTON_HEIGHT) / 2));
		addButtons(bar, buttons);
		// setDefault ignores an index outside the array, so passing -1 leaves the bar without a
		// default button.
		setDefault(owner, buttons, defaultIndex);
		return bar;
	}
	
	/**
	 * The left buttons sit against the left edge and the right ones against the right edge;
	 * defaultIndex counts in the right group.
	 */
	public static JPanel createButtonBar(Component owner, AbstractButton[] left, AbstractButton[] right, int defaultIndex)
	{
		JPanel bar = new GradientBar(false);
		bar.setLayout(new BorderLayout());
		
		JPanel l = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, (BAR_HEIGHT - BUTTON_HEIGHT) / 2));
		l.setOpaque(false);
		addButtons(l, left);
		
		JPanel r = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, (BAR_HEIGHT - BUTTON_HEIGHT) / 2));
		r.setOpaque(false);
		addButtons(r, right);
		
		bar.add(l, BorderLayout.WEST);
		bar.add(r, BorderLayout.EAST);
		// The default button is looked up only in the right-hand group; the index never refers to
		// a left-hand button.
		setDefault(owner, right, defaultIndex);
		return bar;
	}
	
	/**
	 * Same as createButtonBar, with the bottom corners rounded to match curved dialogs.
	 */
	public static JPanel createCurvedButtonBar(Component owner, AbstractButton[] buttons, int defaultIndex)
	{
		JPanel bar = new GradientBar(true);
		bar.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, (BAR_HEIGHT - BUTTON_HEIGHT) / 2));
		addButtons(bar, buttons);
		setDefault(owner, buttons, defaultIndex);
		return bar;
	}
	
	/**
	 * A thin bar of small buttons, one per action, left aligned. With iconsOnly the buttons show
	 * only the action's icon and its name as the tooltip. Accelerators of the actions are bound
	 * on the given component while it or a child has focus.
	 */
	public static JPanel createThinHorizontalBar(SAction[] actions, JComponent owner, boolean iconsOnly)
	{
		JPanel bar = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setPaint(new GradientPaint(0, 0, Theme.COMMAND_BAR_START, 0, getHeight(), Theme.COMMAND_BAR_END));
				g2d.fillRect(0, 0, getWidth(), getHeight());
				g2d.setColor(Theme.BORDER_COLOR);
				g2d.drawLine(0, 0, getWidth(), 0);
				g2d.dispose();
			}
		};
		
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		for(int i = 0; i < actions.length; i++)
		{
			SAction a = actions[i];
			
			if(a == null)
			{
				continue;
			}
			
			// The position code is 1 for the first action, 3 for the last and 2 for all others;
			// with a single action the first test wins and the code is 1. Null actions are skipped
			// but still keep their index, so they affect which neighbour counts as first or last.
			GroupButton b = new GroupButton(i == 0 ? 1 : (i == actions.length - 1 ? 3 : 2));
			b.setAction(a);
			b.disableEtching();
			b.setTargetHeight(20);
			b.setToolTipText((String) a.getValue(Action.NAME));
			
			// Text is hidden only when the action has an icon, so actions without an icon still
			// show their name.
			if(iconsOnly && b.getIcon() != null)
			{
				b.setHideActionText(true);
				b.setActionCommand((String) a.getValue(Action.NAME));
			}
			
			b.setMargin(new Insets(1, 6, 1, 6));
			bar.add(b);
			
			Object key = a.getValue(Action.ACCELERATOR_KEY);
			
			// The binding is active while the owner or any of its children has focus. Each action
			// object serves as its own key in the action map, so each action gets its own entry.
			if(owner != null && key instanceof KeyStroke)
			{
				owner.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) key, a);
				owner.getActionMap().put(a, a);
			}
		}
		
		// The glue takes up the spare width, which keeps the buttons against the left edge.
		bar.add(Box.createHorizontalGlue());
		// The height is fixed at 26, while the width stays the preferred width computed from the
		// buttons.
		bar.setPreferredSize(new Dimension(bar.getPreferredSize().width, 26));
		return bar;
	}
	
	private static void addButtons(JPanel bar, AbstractButton[] buttons)
	{
		// A null array adds nothing. A null element inside the array would fail in fitButton.
		if(buttons == null)
		{
			return;
		}
		
		for(final AbstractButton b : buttons)
		{
			fitButton(b);
			// Dialogs set their own labels after the bar is built, so the width follows the text.
			b.addPropertyChangeListener(AbstractButton.TEXT_CHANGED_PROPERTY, new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					fitButton(b);
				}
			});
			bar.add(b);
		}
	}
	
	private static void fitButton(AbstractButton b)
	{
		// The fixed size is cleared first, so getPreferredSize measures the current text rather
		// than returning the last fixed size. Text needing 62 px gives 80x25, and text needing 120
		// px gives 120x25.
		b.setPreferredSize(null);
		Dimension d = b.getPreferredSize();
		b.setPreferredSize(new Dimension(Math.max(d.width, 80), BUTTON_HEIGHT));
	}
	
	private static void setDefault(Component owner, AbstractButton[] buttons, int index)
	{
		// The method does nothing when the array is null, when the index is out of range, or when
		// the chosen button is not a JButton, because only a JButton can be a default button.
		if(buttons == null || index < 0 || index >= buttons.length || !(buttons[index] instanceof JButton))
		{
			return;
		}
		
		// Owners that are not RootPaneContainers, such as a plain panel, get no default button.
		if(owner instanceof RootPaneContainer)
		{
			((RootPaneContainer) owner).getRootPane().setDefaultButton((JButton) buttons[index]);
		}
	}
	
	/**
	 * Bar background: a grey gradient with a dark line on top, optionally with rounded bottom
	 * corners.
	 */
	@SuppressWarnings("serial")
	private static class GradientBar extends JPanel
	{
		private final boolean curved;
		
		public GradientBar(boolean curved)
		{
			this.curved = curved;
			setOpaque(false);
		}
		
		@Override
		public Dimension getPreferredSize()
		{
			// An explicitly set preferred size is returned as it is. Otherwise the height is
			// raised to at least BAR_HEIGHT, so a layout that asks for 40 gets 44.
			if(isPreferredSizeSet())
			{
				return super.getPreferredSize();
			}
			
			Dimension d = super.getPreferredSize();
			return new Dimension(d.width, Math.max(d.height, BAR_HEIGHT));
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			int w = getWidth();
			int h = getHeight();
			
			g2d.setPaint(new GradientPaint(0, 0, Theme.LIGHT_BG_COLOR, 0, h, Theme.DARK_BG_COLOR));
			
			if(curved)
			{
				// The rounded rectangle reaches above the top edge, so only the bottom corners
				// show as curves.
				g2d.fill(new RoundRectangle2D.Float(0, -ARC, w, h + ARC, ARC, ARC));
			}
			
			else
			{
				g2d.fillRect(0, 0, w, h);
			}
			
			// The dark top line is drawn after the fill, so it sits on top of the gradient.
			g2d.setColor(new Color(40, 40, 40));
			g2d.drawLine(0, 0, w, 0);
			g2d.dispose();
		}
	}
}
