/*
 * A fixed 210×102 card for editing one input control. It shows a key icon on the left, name and
 * key labels in the middle, and on the right a verified name field and an InputComponent that
 * captures the key. The card paints its own rounded background, which turns into an orange-ringed
 * highlight with a close icon in the top-right corner while the mouse is inside. A press on that
 * icon asks the owning ControlsPage to delete the card. Name edits pass through verifyText, which
 * rejects empty or duplicate names by checking the page and toggles the page's apply button, and
 * toIControl packs the current name, key code and ID for the page's save.
 */
package callera.sw.editors.game.controls;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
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

import callera.core.engine.input.IControl;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;

public class ControlItem extends JPanel implements FieldVerifier
{
	/**
	 * The border keeps the child components inside the rounded rectangle drawn by paintComponent.
	 */
	private static final int FULL_PADDING = 26;
	private static final Dimension FIELD_SIZE = new Dimension(60, 22);
	private static final int LARGER_PADDING = 14;
	private static final int NORMAL_PADDING = 10;
	
	private static final int ITEM_WIDTH = 210;
	private static final int ITEM_HEIGHT = 102;
	
	private static final Color SELECTED_COLOR = new Color(200, 120, 10);
	
	private static final int ROUNDEDNESS = 15;
	
	/**
	 * The close icon's size, read from its image, defines the hit area for deleting.
	 */
	private int iconWidth;
	private int iconHeight;
	
	private static LanguagePack lang = LanguagePack.get();
	
	private static final ImageIcon CLOSE_ICON = Loader.loadIcon("res/common/close-overlay.png");
	private static final ImageIcon CLOSE_HOVER_ICON = Loader.loadIcon("res/common/close-overlay-hover.png");
	
	//The label displaying the input icon
	private JLabel label;
	
	//The Input-icon used in the parent JLabel
	private InputIcon icon = new InputIcon("");
	
	//The text as shown in the field
	private String name;
	
	//The Key this item will map to
	private int key;
	
	//The ID for this control
	private int ID;
	
	//Is the mouse within the scope of this?
	private boolean mouseIn = false;
	
	//Is the mouse over the delete icon?
	private boolean overDelete = false;
	
	//Used for listeners
	private ControlItem self = this;
	
	private AutoVerifyField nameField;
	
	private ControlsPage parentPanel;
	
	public ControlItem(ControlsPage page, String name, int key, int ID)
	{
		Dimension d = new Dimension(ITEM_WIDTH, ITEM_HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		this.parentPanel = page;
		// These fields are set before the child panels are built, because createFields reads name
		// and key and verification reaches parentPanel.
		this.name = name;
		this.key = key;
		this.ID = ID;
		
		setLayout(new BorderLayout());
		
		add(label = new JLabel(icon), BorderLayout.WEST);
		add(createLabels(), BorderLayout.CENTER);
		add(createFields(), BorderLayout.EAST);
		
		setBorder(BorderFactory.createEmptyBorder(FULL_PADDING, FULL_PADDING, FULL_PADDING, FULL_PADDING));
		
		// refreshIcon runs after label is created, since it repaints that label.
		refreshIcon();
		
		iconWidth = CLOSE_ICON.getImage().getWidth(null);
		iconHeight = CLOSE_ICON.getImage().getHeight(null);
		
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				
				//See if we're deleting this item
				if(isInDeleteArea(x, y))
				{
					page.delete(self);
				}
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				mouseIn = true;
				repaint();
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				Point p = new Point(e.getX(), e.getY());
				// When the pointer leaves for a child component, the point converted to parent
				// coordinates still lies inside this card, so only the delete hover is reset and
				// the highlight stays; otherwise the highlight is dropped.
				p = SwingUtilities.convertPoint(self, p, getParent());
				
				if(getBounds().contains(p))
				{
					overDelete = false;
				}
				
				else
				{
					mouseIn = false;
				}
				
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				
				// The delete hover is recomputed on every move, so the close icon switches to its
				// hover image only while the pointer is over it.
				overDelete = isInDeleteArea(x, y);
				repaint();
			}
		});
	}
	
	/**
	 * Called by the page when the pointer moves over empty space, to drop any highlight this card
	 * kept.
	 */
	public void clear()
	{
		overDelete = false;
		mouseIn = false;
		repaint();
	}
	
	private boolean isInDeleteArea(int x, int y)
	{
		// The hit area is the top-right corner, the size of the close icon: on a 210-wide card
		// with a 20×20 icon it covers x from 190 to 209 and y from 0 to 19.
		Rectangle r = new Rectangle(getSize().width - iconWidth, 0, iconWidth, iconHeight);
		return r.contains(new Point(x, y));
	}
	
	private JPanel createLabels()
	{
		JPanel labels = new JPanel();
		labels.setOpaque(false);
		labels.setBorder(BorderFactory.createEmptyBorder(4, NORMAL_PADDING, 0, 8));
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		
		JLabel label;
		labels.add(label = HudWidgetFactory.createHudLabel(lang.get("input.name")));
		label.setAlignmentX(RIGHT_ALIGNMENT);
		
		labels.add(Box.createVerticalStrut(LARGER_PADDING));
		
		labels.add(label = HudWidgetFactory.createHudLabel(lang.get("input.key")));
		label.setAlignmentX(RIGHT_ALIGNMENT);
		
		return labels;
	}
	
	/**
	 * The name field and the key field share FIELD_SIZE (60×22); the name field starts with the
	 * current name and the key field with the current key code.
	 */
	private JPanel createFields()
	{
		JPanel labels = new JPanel();
		
		Dimension d = FIELD_SIZE;
		labels.setPreferredSize(new Dimension(60, 50));
		labels.setOpaque(false);
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		
		labels.add(nameField = new AutoVerifyField(this, ""));
		nameField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		nameField.setBackground(Theme.BG_COLOR.darker());
		nameField.getTextField().setBackground(Theme.BG_COLOR.darker());
		nameField.getTextField().setForeground(Theme.TEXT_COLOR);
		nameField.getTextField().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.TEXT_COLOR, 1), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
		nameField.getTextField().setMinimumSize(d);
		nameField.getTextField().setPreferredSize(d);
		nameField.getTextField().setMaximumSize(d);
		nameField.setMinimumSize(d);
		nameField.setPreferredSize(d);
		nameField.setMaximumSize(d);
		nameField.getTextField().setText(name);
		
		labels.add(Box.createVerticalStrut(6));
		
		JTextField textField;
		labels.add(textField = new InputComponent(this, key));
		textField.setBackground(Theme.BG_COLOR.darker());
		textField.setForeground(Theme.TEXT_COLOR);
		textField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.TEXT_COLOR, 1), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
		textField.setMinimumSize(d);
		textField.setPreferredSize(d);
		
		// Verifying once at build time makes the page's apply button match the starting name.
		verify();
		
		return labels;
	}
	
	public String getKeyName()
	{
		return name;
	}
	
	public int getKeyCode()
	{
		return key;
	}
	
	public int getID()
	{
		return ID;
	}
	
	public void setKey(int key)
	{
		this.key = key;
	}
	
	/**
	 * Copies the key's display text and code into the shared InputIcon and refreshes the label
	 * that shows it.
	 */
	public void refreshIcon()
	{
		icon.key = KeyEvent.getKeyText(key);
		icon.vk = key;
		
		label.revalidate();
		label.repaint();
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The whole card is first filled with the parent's background, so the corners outside the
		// rounded rectangle match the page.
		g.setColor(getParent().getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		if(mouseIn)
		{
			int borderSize = NORMAL_PADDING;
			
			g.setColor(SELECTED_COLOR);
			// While hovered, an orange rectangle inset by 10 is covered by a light one inset by
			// 14, which leaves a 4-px orange ring: on a 210×102 card these are 190×82 at (10,10)
			// and 182×74 at (14,14).
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);
			
			borderSize = LARGER_PADDING;
			
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, ROUNDEDNESS - 2, ROUNDEDNESS - 2);
			
			if(overDelete)
			{
				// Both close images sit flush with the top-right corner, positioned by the plain
				// icon's width.
				g.drawImage(CLOSE_HOVER_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
			}
			
			else
			{
				g.drawImage(CLOSE_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
			}
		}
		
		else
		{
			int borderSize = NORMAL_PADDING;
			
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);
			
		}
	}
	
	private boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	public boolean verifyText(JTextField field, String text) 
	{
		// The text is trimmed first, so input made only of spaces counts as empty and fails.
		text = text.trim();
		boolean result = true;
		
		result = result && text != null && text.length() > 0;
		result = result && !containsKey(text);
		
		// name takes the trimmed text only when it passed, and the page's apply button
		// follows the result.
		if(result)
		{
			name = text;
		}
		parentPanel.setEnabledButton(result);
		
		return result;
	}
	
	private boolean containsKey(String key)
	{
		// The item's own current name is excluded, so keeping the name unchanged passes; because
		// name is updated on each pass, the comparison is always against the last accepted name.
		return !this.name.equals(key) && parentPanel.containsKey(key);
	}
	
	/**
	 * Builds the IControl that ControlsPage.save stores under this item's ID.
	 */
	public IControl toIControl()
	{
		return new IControl(name, key, ID);
	}
}
