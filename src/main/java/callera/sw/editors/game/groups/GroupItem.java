/*
 * Tile in the groups page grid for one actor group. It paints a rounded card with the group image,
 * highlights it on hover, and, for groups that aren't the game's default, offers a close overlay
 * at the top right and a rename strip along the bottom. Clicking the strip swaps the name label
 * for a text field. Enter, losing focus, or any later press on the tile or on the page's main
 * panel calls commitRename, which checks the name, renames the group and asks the page to save.
 * Mouse listeners keep mouseIn, overDelete and overText in step with the pointer, and
 * paintComponent reads them.
 */
package callera.sw.editors.game.groups;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.gfx.PunchIconFactory;

@SuppressWarnings("serial")
public class GroupItem extends JPanel
{
	/**
	 * Height kept free under the card for the name row; every card height in paintComponent
	 * subtracts it.
	 */
	private static final int BOTTOM_PADDING = 27;

	private static final int FULL_PADDING = 16;
	private static final int LARGER_PADDING = 14;
	private static final int NORMAL_PADDING = 10;

	private static final int ITEM_WIDTH = 150;
	private static final int ITEM_HEIGHT = 120;

	private static final Color SELECTED_COLOR = new Color(200, 120, 10);

	private static final int ROUNDEDNESS = 15;

	/**
	 * Close icon size, read once in the constructor; it sets the delete hot spot checked in
	 * isInDeleteArea.
	 */
	private int iconWidth, iconHeight;

	private static LanguagePack lang = LanguagePack.get();
	private static final ImageIcon CLOSE_ICON = Loader.loadIcon("res/common/close-overlay.png");
	private static final ImageIcon CLOSE_HOVER_ICON = Loader.loadIcon("res/common/close-overlay-hover.png");

	private IGroup group;
	private JPanel holder;
	private JLabel nameLabel;
	private JTextField field;

	private boolean mouseIn = false;
	private boolean overDelete = false;
	private boolean overText = false;
	/**
	 * True while the rename field replaces the label; while it is set, the next press on the tile
	 * or the main panel commits the name instead of doing anything else.
	 */
	private boolean fieldMode = false;

	/**
	 * Gives the anonymous listeners a handle on the tile, since this inside them is the listener.
	 */
	private GroupItem self = this;
	private GroupsPage parentPanel;

	private Image groupImg;

	public GroupItem(final GroupsPage page, final IGroup group, JPanel mainPanel)
	{
		this.groupImg = PunchIconFactory.createPunchedIcon(Loader.loadIcon("res/dialogs/game/group.png").getImage(), 1).getImage();

		final Dimension d = new Dimension(ITEM_WIDTH, ITEM_HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);

		parentPanel = page;
		this.group = group;

		final IGroup thisGroup = group;

		setLayout(new BorderLayout());
		add(createMain(), BorderLayout.CENTER);

		setBorder(BorderFactory.createEmptyBorder(FULL_PADDING + 1, FULL_PADDING + 10, LARGER_PADDING, FULL_PADDING + 10));

		iconWidth = CLOSE_ICON.getImage().getWidth(null);
		iconHeight = CLOSE_ICON.getImage().getHeight(null);

		// Registered on the shared main panel, so a press on empty grid space also ends an open
		// rename; every item adds its own listener there.
		mainPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (fieldMode)
				{
					commitRename();
					return;
				}
			}
		});

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();

				if (fieldMode)
				{
					commitRename();
					return;
				}

				// The text area is tested first, so it wins where both areas would match; default
				// groups ignore both.
				if (!G.getGame().isDefaultGroup(thisGroup) && isInTextArea(x, y))
				{
					switchToField();
				}

				else if (!G.getGame().isDefaultGroup(thisGroup) && isInDeleteArea(x, y))
				{
					page.delete(self);
				}
			}

			public void mouseEntered(MouseEvent e)
			{
				mouseIn = true;

				int x = e.getX();
				int y = e.getY();

				overText = isInTextArea(x, y);

				repaint();
			}

			public void mouseExited(MouseEvent e)
			{
				// If the point is still inside the tile's bounds in parent coordinates, the
				// pointer has only moved onto a child component, so hover stays on and just the
				// close highlight is dropped.
				Point p = new Point(e.getX(), e.getY());

				p = SwingUtilities.convertPoint(self, p, self.getParent());

				if (self.getBounds().contains(p))
				{
					overDelete = false;
				}

				else
				{
					mouseIn = false;
				}

				overText = false;

				repaint();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();

				// Recomputed on every move; default groups never get the close highlight.
				overDelete = !G.getGame().isDefaultGroup(thisGroup) && isInDeleteArea(x, y);
				overText = isInTextArea(x, y);

				repaint();
			}
		});
	}

	public void clear()
	{
		overDelete = false;
		mouseIn = false;

		repaint();
	}

	////////////////////////////////////////////////////////////

	private boolean isInDeleteArea(int x, int y)
	{
		// The hot spot is the close icon's box, flush with the tile's top-right corner, matching
		// where paintComponent draws the overlay.
		Rectangle r = new Rectangle(getSize().width - iconWidth, 0, iconWidth, iconHeight);
		return r.contains(new Point(x, y));
	}

	private boolean isInTextArea(int x, int y)
	{
		// A point matches whenever its y lies in the bottom 30 pixels, whatever its x; with a
		// height of 120, any y from 90 counts.
		Rectangle r = new Rectangle(0, getSize().height - 30, getSize().width, 20);
		return y >= getSize().height - 30 || r.contains(new Point(x, y));
	}

	////////////////////////////////////////////////////////////

	private JPanel createMain()
	{
		holder = new JPanel();
		holder.setLayout(new BoxLayout(holder, BoxLayout.X_AXIS));
		holder.setOpaque(false);

		nameLabel = HudWidgetFactory.createHudLabel(group.getName());
		nameLabel.setAlignmentY(3.0F);

		boolean isDefault = G.getGame().isDefaultGroup(group);

		// On macOS the field comes from HudWidgetFactory; elsewhere it is a plain JTextField given
		// theme colours and a bold font.
		if (Util.isMacOSX())
		{
			field = HudWidgetFactory.createHudTextField(group.getName());
		}

		else
		{
			field = new JTextField(group.getName());

			field.setBackground(Theme.EDITOR_BG_COLOR);
			field.setForeground(Theme.TEXT_COLOR);
			field.setFont(Fonts.getBoldFont());
		}

		field.setAlignmentY(3.0F);
		// Preferred and maximum size pin the field at 90 by 20, so BoxLayout does not stretch it
		// across the row.
		field.setPreferredSize(new Dimension(90, 20));
		field.setMaximumSize(new Dimension(90, 20));

		field.setRequestFocusEnabled(true);
		field.setFocusCycleRoot(true);
		field.setFocusable(true);

		field.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
				{
					commitRename();
				}

				else if (!Util.isMacOSX())
				{

				}
			}
		});

		// Losing focus commits as well; if the name is rejected, field mode stays on and the error
		// message is shown.
		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				commitRename();
			}
		});

		holder.add(Box.createHorizontalGlue());
		holder.add(nameLabel);
		holder.add(Box.createHorizontalGlue());

		return holder;
	}

	public void commitRename()
	{
		String text = field.getText();

		// The trimmed name must be non-empty, and containsGroup must report no clash for this
		// group and text.
		text = text.trim();
		boolean result = text != null && text.length() > 0;

		result = result && !G.getGame().containsGroup(group, text);

		if (result)
		{
			nameLabel.setText(text);
			group.setName(text);

			// On success the page's message and icon go back to the default prompt and the page
			// saves. On failure the field stays open with the error message, so the user can
			// correct it.
			parentPanel.switchMessage(lang.get("groups.default"));
			parentPanel.switchIcon(null);
			parentPanel.save();
			switchToLabel();
			repaint();
		}

		else
		{
			parentPanel.switchMessage(lang.get("groups.error.name"));
			parentPanel.switchIcon(Loader.loadIcon("res/common/error.png"));
		}
	}

	public void switchToField()
	{
		fieldMode = true;

		// Caret at the end, so typing extends the current name.
		field.setCaretPosition(field.getDocument().getLength());

		// The holder is rebuilt with glue on both sides to centre the field; revalidate makes the
		// layout take the swap before focus is requested.
		holder.removeAll();
		holder.add(Box.createHorizontalGlue());
		holder.add(field);
		holder.add(Box.createHorizontalGlue());
		holder.revalidate();
		field.requestFocus();
		repaint();
	}

	public void switchToLabel()
	{
		fieldMode = false;
		holder.removeAll();
		holder.add(Box.createHorizontalGlue());
		holder.add(nameLabel);
		holder.add(Box.createHorizontalGlue());
		holder.revalidate();
	}

	public IGroup getGroup()
	{
		return group;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Filling with the parent's background makes the corners outside the rounded card blend
		// into the grid.
		g.setColor(getParent().getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);

		boolean isDefault = G.getGame().isDefaultGroup(group);

		// Hover draws two nested rounded rectangles: an orange ring inset 10 pixels and a light
		// fill inset 14, which leaves a 4-pixel ring. With a width of 150, the outer shape is 130
		// wide and the inner one 122.
		if (mouseIn && !overText && !fieldMode)
		{
			int borderSize = NORMAL_PADDING;

			g.setColor(SELECTED_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - (borderSize * 2), getSize().height - BOTTOM_PADDING - (borderSize * 2), ROUNDEDNESS, ROUNDEDNESS);

			borderSize = LARGER_PADDING;

			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - (borderSize * 2), getSize().height - BOTTOM_PADDING - (borderSize * 2), ROUNDEDNESS - 2, ROUNDEDNESS - 2);

			// The close overlay appears only on hover and only for non-default groups, drawn in
			// its hover form while the pointer is over it.
			if (!isDefault)
			{
				if (overDelete)
				{
					g.drawImage(CLOSE_HOVER_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
				}

				else
				{
					g.drawImage(CLOSE_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
				}
			}
		}

		else
		{
			int borderSize = NORMAL_PADDING;

			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - (borderSize * 2), getSize().height - BOTTOM_PADDING - (borderSize * 2), ROUNDEDNESS, ROUNDEDNESS);
		}

		// A darker strip marks the rename area while the pointer is over it.
		if (overText && !isDefault && !fieldMode)
		{
			g.setColor(Theme.EDITOR_BG_COLOR.darker());
			g.fillRoundRect(0, getSize().height - 30, getSize().width, 20, 30, 30);
		}

		// The group image is centred horizontally and raised 20 pixels above the vertical centre,
		// clear of the name row.
		g.drawImage(groupImg, getSize().width / 2 - groupImg.getWidth(null) / 2, getSize().height / 2 - groupImg.getHeight(null) / 2 - 20, null);

		// A lock image marks the default group, 3 pixels in from the top-right corner.
		if (isDefault)
		{
			Image img = Loader.loadIcon("res/common/lock.png").getImage();
			g.drawImage(img, getSize().width - img.getWidth(null) - 3, 3, null);
		}
	}
}
