/*
 * Implements one editable value slot inside a block: a transparent text field that draws its own
 * rounded or boolean-shaped background, checks its text against the slot's value type, and resizes
 * itself and its parent block whenever the text changes. Pressing the slot's dropdown zone opens a
 * popup of block templates, and picking one inserts a new block into the slot. The template menus
 * are built once into static caches shared by every field, and only their attribute and name lists
 * are refilled on later openings. Static current-area, block and field references carry the
 * pressed field's context to the shared menu panels. Text changes become undoable edits that merge
 * while typing continues.
 */
package callera.sw.editors.snippet.designer;

import com.jidesoft.swing.OverlayableUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.comp.GradientPanel;
import callera.sw.util.comp.menus.DelayedMenu;
import callera.sw.util.comp.menus.DelayedMenuItem;
import callera.sw.util.comp.menus.DelayedMenuItemUI;
import callera.sw.util.comp.menus.DelayedPopupMenu;
import callera.sw.util.comp.menus.Gradient;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * Registers itself as its own focus, mouse, motion and document listener, so every event the slot
 * reacts to arrives at the methods of this class.
 */
@SuppressWarnings("serial")
public class PlainField extends JTextField implements FocusListener, MouseListener, MouseMotionListener, DocumentListener
{
	/**
	 * Cached top-level entries of the number popup, created on first use and shared by all fields;
	 * indexes 5 and 6 hold the attribute and game-attribute menus that regenerateAttMenus refills
	 * on each opening.
	 */
	private static DelayedMenu [] numberMenu;
	/**
	 * Cached text entries: 1 and 2 are the attribute menus, 5 the attribute-name menu and 6 the
	 * behavior-name menu, the last two cleared and refilled on each cached opening.
	 */
	private static DelayedMenu [] textMenu;
	/**
	 * Cached boolean entries, with attribute menus at 5 and 6 and the Mobile entry at 8, which is
	 * added only for mobile projects.
	 */
	private static DelayedMenu [] booleanMenu;
	/**
	 * List, animation and effects caches each hold Common, Attributes and Game Attributes at
	 * indexes 0, 1 and 2.
	 */
	private static DelayedMenu [] listMenu;
	private static DelayedMenu [] animationMenu;
	private static DelayedMenu [] effectsMenu;
	private static DelayedMenu [] otherMenu;
	/**
	 * Each flag is cleared by the first build of its family and nothing in this class sets it
	 * back, so every later opening takes the cached branch of the builder.
	 */
	private static boolean rebuildNumberMenu = true;
	private static boolean rebuildTextMenu = true;
	private static boolean rebuildBooleanMenu = true;
	private static boolean rebuildListMenu = true;
	private static boolean rebuildAnimationMenu = true;
	private static boolean rebuildEffectsMenu = true;
	private static boolean rebuildOtherMenu = true;
	/**
	 * Target of the next template pick. mousePressed stores the pressed field's area, block and
	 * parent field here, and MenuPanel reads them because the cached panels are shared by all
	 * fields and cannot hold a field of their own.
	 */
	private static EditArea currArea = null;
	private static Block currBlock = null;
	private static BlockField currField = null;
	
	/**
	 * Pixels reserved at the right for the dropdown arrow; the three sizes below derive from it
	 * and are recomputed by updateExtraSpace. With the default 10: MIN_WIDTH 17, WIDTH 23,
	 * RIGHT_PADDING 14.
	 */
	public int EXTRA = 10;
	public int MIN_WIDTH = 12 + EXTRA/2;
	public int WIDTH = 18 + EXTRA/2;
	/**
	 * Height of the drawn slot band; paintNormal centers this band vertically in whatever height
	 * the layout gives the field.
	 */
	public static final int HEIGHT = 14;
	public int RIGHT_PADDING = 4 + EXTRA;	
	/**
	 * Height passed to every GradientPanel section header placed in the template menus.
	 */
	public final int HEADER_HEIGHT = 19;
	/**
	 * Color of the thin inner-shadow rim drawn by paintNormal; red replaces it while error is set.
	 */
	private Color innerShadowColor = new Color(128, 128, 128);
	/**
	 * Corner arc of both rounded rectangles; half of it is also clipped off the bottom of the
	 * shadow fill so the rim shows only along the top and sides.
	 */
	private int arcSize = 6;
	
	/**
	 * Horizontal shift applied before the text field paints its text, so the text clears the
	 * rounded left edge of the slot.
	 */
	private int xDrawOffset = 4;
	/**
	 * Replaced in the constructor when an eastern language is in use.
	 */
	private Font font = new Font("Verdana", Font.PLAIN, 10);
	private Color fontColor = new Color(50, 50, 50);
	/**
	 * Gradient start and end colors for the section headers created in the menu builders.
	 */
	private Color c1 = Theme.BUTTON_BAR_START;
	private Color c2 = Theme.BUTTON_BAR_END;	
	
	private EditArea editArea;
	private Definition.Type type;
	private Block parentBlock;
	/**
	 * Set by verify when the text fails verifyText; both paint paths then draw the warning
	 * overlay, and paintNormal turns the shadow rim red.
	 */
	private boolean error = false;
	
	/**
	 * Loaded once for all fields from the JIDE predefined overlay icons.
	 */
	private static Image warningIcon = (((ImageIcon) OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_error.png")).getImage());
	/**
	 * Applied in paintComponent when the parent block is commented out, so the slot is drawn at
	 * one-third opacity.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
	
	/**
	 * Block field that holds this slot; passed on as currField so a chosen template is added into
	 * it.
	 */
	private BlockField parentField;
	
	/**
	 * True while the pointer is over the dropdown zone, which is the whole slot for booleans;
	 * selects the darker arrow color.
	 */
	private boolean rollover = false;		
	/**
	 * Cleared for blocks tagged custom-code or code-short; without it no arrow is drawn, no popup
	 * opens, and presses go to the block's drag handling instead.
	 */
	private boolean hasDropdown = true;
	
	/**
	 * Sizes and styles the slot for its type and wires its listeners. editArea may be null, in
	 * which case the field reserves no dropdown space and forwards presses and drags to the block;
	 * parent must be non-null because its definition is read on the first line.
	 */
	public PlainField(EditArea editArea, Block parent, Definition.Type type, BlockField parentField, int ID)
	{
		if(parent.getDefinition().tag.equals("custom-code") || parent.getDefinition().tag.equals("code-short"))
		{
			hasDropdown = false;
		}
		
		//No room is reserved for the dropdown arrow when there is none.
		if(editArea == null || !hasDropdown)
		{
			// Instance field initializers have already run, so this overwrites their defaults:
			// with 0 reserved, MIN_WIDTH is 12, WIDTH 18 and RIGHT_PADDING 4.
			updateExtraSpace(0);
		}	
		
		int additional = 0;
		
		this.parentField = parentField;
		this.editArea = editArea;
		parentBlock = parent;
		this.type = type;
		
		// Boolean slots are not typed into: they are read-only and disabled, and are drawn 8
		// pixels wider than the base width to fit the lozenge shape; their value comes only from
		// the popup.
		if(type.equals(Definition.Type.BOOLEAN))
		{
			setEditable(false);
			setEnabled(false);
			additional = 8;
		}
		
		// These tag and field-index pairs get a document that trims inserted text. The document is
		// replaced here, before any listener is added below, so the listeners attach to the
		// document actually in use.
		if((parent.getDefinition().tag.equals("shout") || parent.getDefinition().tag.equals("scene-say") || parent.getDefinition().tag.equals("sceneshout")) && ID == 1)
		{
			setDocument(new NoWhitespace());
		}
		
		if(parent.getDefinition().tag.equals("say") && ID == 2)
		{
			setDocument(new NoWhitespace());
		}
		
		if((parent.getDefinition().tag.equals("scene-shout") || parent.getDefinition().tag.equals("say-this")) && ID == 0)
		{
			setDocument(new NoWhitespace());
		}
		
		// A fully transparent, non-opaque field lets paintNormal and paintBool draw the slot shape
		// themselves; the text field then paints only its text over that shape.
		setBackground(new Color(0, 0, 0, 0));
		setOpaque(false);
		setBorder(null);
		
		if(LanguagePack.usingEasternLanguage())
		{
			font = new Font("Arial Unicode MS", Font.PLAIN, 12);
		}
		
		setFont(font);
		setForeground(fontColor);
		// Boolean slots are disabled, which would normally gray their text; this keeps it in the
		// normal color.
		setDisabledTextColor(fontColor);
		
		// Preferred, minimum and maximum sizes are pinned together so layouts cannot stretch the
		// field; the document handlers change all three at once as the text grows. With a
		// dropdown, a text slot starts 23 wide and a boolean slot 31.
		Dimension d = new Dimension(WIDTH + additional, HEIGHT);
		
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		// This listener records undo edits and resizes; the anonymous one below re-verifies and
		// repaints. TextChange detaches only this one during undo and redo, so verification still
		// runs then.
		getDocument().addDocumentListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e) 
			{
			}
			
			public void insertUpdate(DocumentEvent e) 
			{
				verify();
				repaint();
			}
			
			public void removeUpdate(DocumentEvent e) 
			{	
				verify();
				repaint();
			}
		});
		
		addFocusListener(this);
	}	
	
	/**
	 * Recomputes the sizes that depend on the reserved dropdown space. It runs in the constructor
	 * before the preferred size is set, so the first size already uses the new values.
	 */
	private void updateExtraSpace(int n)
	{
		EXTRA = n;		
		MIN_WIDTH = 12 + EXTRA/2;
		WIDTH = 18 + EXTRA/2;
		RIGHT_PADDING = 4 + EXTRA;	
	}
	
	/**
	 * Document that trims each inserted string before storing it. Typed spaces arrive one at a
	 * time and trim to nothing, so they are dropped, while a pasted " a b " is stored as "a b",
	 * keeping the inner space.
	 */
	class NoWhitespace extends PlainDocument
	{					
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			// A null insert is ignored rather than passed to the base document.
			if(str == null)
			{
				return;
			}
		  	 
		  	str = str.trim();
		  
		    super.insertString(offs, str, a);
		}
	}
	
	//Returns if valid
	public boolean verify()
	{	
		if(!verifyText(getText()))
		{
			error = true;
			return false;
		}	
		
		error = false;		
		return true;
	}	
	
	/**
	 * Accepts any non-blank text, with extra checks only for NUMBER slots. Null, empty or
	 * all-blank text is rejected for every type, so an empty slot of any type is flagged.
	 */
	public boolean verifyText(String text)
	{
		if(text == null || text.trim().equals(""))
		{
			return false;
		}
		
		// A number must end in a digit and parse as a float; whole numbers must also not start
		// with 0. Traces: "12" and "0" pass, "012" fails the zero check, "5." fails the last-digit
		// check, while "1.5", "0.5" and "-3" pass.
		if(type.equals(Definition.Type.NUMBER))
		{
			// Rejects text that parseFloat would still accept with a trailing suffix or point,
			// such as "2f" or "3.".
			if(!Character.isDigit(text.charAt(text.length() - 1)))
			{
				return false;
			}
			
			try
			{
				Float.parseFloat(text);
			}
			
			catch (Exception exc)
			{
				return false;
			}
				
			try
			{
				// Only text that parses as an int reaches the leading-zero rule, so decimals such
				// as "0.25" skip it.
				Integer.parseInt(text);
				
				//For numbers. This makes sure we aren't an octal
				if(text.length() > 1 && text.charAt(0) == '0')
				{
					return false;
				}

				return true;
			}
			
			catch (Exception exc)
			{
				// The text is not an int but already parsed as a float above, so it is accepted as
				// a decimal.
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Seeds oldText on first focus so the first change has a previous text to record; changes made
	 * while oldText is still null are not committed to the undo manager.
	 */
	public void focusGained(FocusEvent e)
	{
		if(oldText == null)
		{
			oldText = getText();
		}
	}

	public void focusLost(FocusEvent e) 
	{	
		verify();
	}
	
	/**
	 * Saves the composite, dims commented blocks, paints the slot body by type and then the arrow
	 * when there is an edit area and a dropdown, and finally restores the composite so later
	 * painting with the same Graphics is not dimmed.
	 */
	@Override
	public void paintComponent(Graphics g)
	{	
		Composite composite = ((Graphics2D) g).getComposite();
		
		if(parentBlock.isCommented())
		{
			((Graphics2D) g).setComposite(alpha);
		}
		
		// The boolean arrow sits 17 pixels left of the right edge and 2 above the center, white
		// unless hovered; the triangle is 6 wide and 4 tall and points down.
		if(type.equals(Definition.Type.BOOLEAN))
		{
			paintBool(g);
			
			if(editArea != null && hasDropdown)
			{
				if(rollover)
				{
					g.setColor(Color.BLACK);
				}
				
				else
				{
					g.setColor(Color.WHITE);
				}
				
				Polygon p = new Polygon();
				
				int x = getWidth() - 17;
				int y = getHeight()/2 - 2;
				
				p.addPoint(x, y);
				p.addPoint(x + 6, y);
				p.addPoint(x + 3, y + 4);
				
				((Graphics2D) g).setRenderingHint
				(
					RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON
				);
				
				g.fillPolygon(p);
				
				((Graphics2D) g).setRenderingHint
				(
					RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_OFF
				);
			}
		}
		
		else
		{
			// Text slots put the arrow 10 pixels from the right edge, inside the EXTRA zone that
			// mouseMoved and mousePressed treat as the dropdown; gray normally, black on rollover.
			paintNormal(g);
			
			if(editArea != null && hasDropdown)
			{
				if(rollover)
				{
					g.setColor(Color.BLACK);
				}
				
				else
				{
					g.setColor(Color.GRAY);
				}
				
				Polygon p = new Polygon();
				
				int x = getWidth() - 10;
				int y = getHeight()/2 - 1;
				
				p.addPoint(x, y);
				p.addPoint(x + 6, y);
				p.addPoint(x + 3, y + 4);
				
				((Graphics2D) g).setRenderingHint
				(
					RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON
				);
				
				g.fillPolygon(p);
				
				((Graphics2D) g).setRenderingHint
				(
					RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_OFF
				);
			}
		}
		
		((Graphics2D) g).setComposite(composite);
	}
	
	/**
	 * Draws the rounded slot and then the text. A rounded rectangle in the shadow color is filled
	 * under a clip that hides its lower rows, a white rounded rectangle inset by 1 pixel is filled
	 * over it, and the 1-pixel rim left visible along the top and sides forms an inner shadow.
	 */
	public void paintNormal(Graphics g)
	{
		((Graphics2D) g).setRenderingHint
		(
			RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON
		);
		
		// Centers a HEIGHT band vertically: in a field 20 high it starts at y 3. Its width is the
		// preferred width, which the document handlers keep in step with the text.
		Rectangle rect = new Rectangle(0, getSize().height/2 - HEIGHT/2, getPreferredSize().width, HEIGHT);
			
		int x = rect.x;
		int y = rect.y;
		int w = rect.width;		
		int h = HEIGHT;	
		int border = 1;	

		// One pixel narrower so the right edge of the rounded shape falls inside the field.
		w--;		
		
		//Shadow on top and left
		if(error)
		{
			g.setColor(Color.RED);
		}
		else
		{
			g.setColor(innerShadowColor);
		}
		
		Rectangle originalClip = g.getClipBounds();
		
		// Clips to 14 - 3 = 11 rows, so the bottom of the shadow shape is not drawn and the white
		// fill alone forms the lower edge.
		g.clipRect(0, 0, w, h - (arcSize/2));
		g.fillRoundRect(x, y, w, h, arcSize, arcSize);
		g.setClip(originalClip);
				
		//Fill the white rounded rect
		g.setColor(Color.WHITE);
		g.fillRoundRect(x + border, y + border, w - border*2, h - border*2, arcSize, arcSize);
		
		//Paint the actual text with translation
		g.setClip(originalClip);
		// The text field paints its text at the shifted origin; translating back afterwards keeps
		// the warning icon and any later drawing in field coordinates.
		g.translate(xDrawOffset, 0);
		
		Graphics2D g2d = (Graphics2D) g;
		
		g.setColor(getBackground());
		
		g2d.setRenderingHint
		(
			RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF
		);
		
		// Both shape and text antialiasing are off while the text field paints its text.
		g2d.setRenderingHint
		(
			RenderingHints.KEY_TEXT_ANTIALIASING, 
			RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
		);
		
		super.paintComponent(g);		
		g.translate(-xDrawOffset, 0);		
		
		// The clip is cleared so the icon, drawn near the right end at y -2, is not cut off by the
		// clip in effect, and is restored right after.
		if(error)
		{
			g.setClip(null);
			g.drawImage(warningIcon, w - 6, -2, null);
			g.setClip(originalClip);
		}
	}
	
	//Won't use translate method
	public void paintBool(Graphics g)
	{
		((Graphics2D) g).setRenderingHint
		(
			RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF
		);
		
		//For if there's extra room and we need to center the object
		int dx = getSize().width - getPreferredSize().width;
		int dy = getSize().height - getPreferredSize().height;
		
		// Centers a preferred-size box in any extra space, so a field laid out 10 pixels wider
		// than preferred draws its shape 5 pixels in. The shape is drawn at fixed offsets from
		// this corner rather than by translating the Graphics.
		Rectangle rect = new Rectangle(dx/2, dy/2, getPreferredSize().width, getPreferredSize().height);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;
		
		w--;
		y++;
			
		// Draws a 24-pixel-wide, 12-high lozenge with pointed ends: darker shadow lines on the
		// upper-left edges, light lines on the lower-right edges, and a body in the shadow color,
		// every color taken from the parent block's theme.
		g.setColor(parentBlock.getTheme().shadow.darker());
		
		g.drawLine(x + 1, y + 5, x + 6, y);
		g.drawLine(x + 2, y + 5, x + 7, y);
		g.drawLine(x + 6, y, x + 18, y);
		g.drawLine(x + 6, y + 1, x + 18, y + 1);
		g.drawLine(x + 19, y + 1, x + 23, y + 5);
		
		g.setColor(parentBlock.getTheme().light1);
		
		g.drawLine(x, y + 6, x + 5, y + 11);
		g.drawLine(x + 6, y + 11, x + 18, y + 11);
		g.drawLine(x + 6, y + 12, x + 18, y + 12);
		g.drawLine(x + 18, y + 11, x + 23, y + 6);
		g.drawLine(x + 19, y + 11, x + 24, y + 6);
		
		g.setColor(parentBlock.getTheme().shadow);
		
		// Each fillRect is one column of the body, growing from 1 pixel tall at the left tip to
		// the 9-pixel-tall middle and shrinking again toward the right tip.
		g.fillRect(x + 1, y + 6, 1, 1);
		g.fillRect(x + 2, y + 6, 1, 2);
		g.fillRect(x + 3, y + 5, 1, 4);
		g.fillRect(x + 4, y + 4, 1, 6);
		g.fillRect(x + 5, y + 3, 1, 8);
		g.fillRect(x + 6, y + 2, 13, 9);
		g.fillRect(x + 19, y + 2, 1, 8);
		g.fillRect(x + 20, y + 3, 1, 6);
		g.fillRect(x + 21, y + 4, 1, 4);
		g.fillRect(x + 22, y + 5, 1, 2);
		
		// Same warning overlay as paintNormal, placed 8 pixels left of the reduced width, with the
		// clip cleared and restored around it.
		if(error)
		{
			Rectangle originalClip = g.getClipBounds();
			
			g.setClip(null);
			g.drawImage(warningIcon, w - 8, -2, null);
			g.setClip(originalClip);
		}
	}
	
	/**
	 * Updates the cursor and rollover flag for the dropdown zone; fields without an edit area or
	 * dropdown ignore motion. Boolean slots treat every point as the zone, other slots only the
	 * last EXTRA pixels, for example x above 40 in a 50-wide field.
	 */
	public void mouseMoved(MouseEvent e) 
	{
		if(editArea == null || !hasDropdown)
		{
			return;
		}
		
		if(type.equals(Definition.Type.BOOLEAN))
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			rollover = true;
			repaint();
		}
		
		else
		{
			if(e.getX() > getWidth() - EXTRA)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				rollover = true;
				repaint();
			}
			
			else
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				rollover = false;
				repaint();
			}
		}
	}
	
	/**
	 * Only fields without an edit area pass drags on, converted into the parent block's
	 * coordinates, to the block's ghost motion adapter, so dragging on such a field moves the
	 * block instead of selecting text.
	 */
	public void mouseDragged(MouseEvent e) 
	{
		if(editArea != null)
		{
			return;
		}
		
		parentBlock.getGhostMotionAdapter().mouseDragged(SwingUtilities.convertMouseEvent(this, e, parentBlock));
	}	
	
	/**
	 * Without an edit area or dropdown, the press is forwarded to the block's ghost component
	 * adapter when both exist. Otherwise the shared current references are set to this field's
	 * context and, for a popup press, the template menu for the slot's type is built or refilled
	 * and shown at the pointer.
	 */
	public void mousePressed(MouseEvent e) 
	{
		if(editArea == null || !hasDropdown)
		{
	    	if(parentBlock != null)
	    	{
	    		if(parentBlock.getGhostComponentAdapter() != null)
				{
			    	parentBlock.getGhostComponentAdapter().mousePressed(SwingUtilities.convertMouseEvent(this, e, parentBlock));
				}
	    	}
	    	
			return;
		}
		
		// Set before any menu opens: the shared MenuPanel instances read these to learn which
		// block and field receive the chosen template.
		currArea = editArea;
		currBlock = parentBlock;
		currField = parentField;
		
		boolean leftMouseTrigger = (e.getButton() == MouseEvent.BUTTON1 && e.getX() > getWidth() - EXTRA);
		
		// A popup opens on the right button, on the platform popup trigger, on a left press inside
		// the dropdown zone, or on any press over a boolean slot.
		if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger() || leftMouseTrigger || type.equals(Definition.Type.BOOLEAN))
		{
			DelayedPopupMenu popupMenu = new DelayedPopupMenu(60, 360d, 20d);
			popupMenu.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
			
			// Each type calls its own builder with a null submenu so its entries go straight into
			// the popup; OBJECT slots get every family as a submenu instead.
			if(type.equals(Definition.Type.NUMBER))
			{
				buildNumberMenu(popupMenu, null);
			}
			
			else if(type.equals(Definition.Type.TEXT))
			{
				buildTextMenu(popupMenu, null);
			}
			
			else if(type.equals(Definition.Type.BOOLEAN))
			{
				buildBooleanMenu(popupMenu, null);
			}
			
			else if(type.equals(Definition.Type.LIST))
			{
				buildListMenu(popupMenu, null);
			}
			
			else if(type.equals(Definition.Type.ANIMATION))
			{
				buildAnimationMenu(popupMenu, null);
			}
				
			else if(type.equals(Definition.Type.FILTER))
			{
				buildEffectMenu(popupMenu, null);
			}
			
			else if(type.equals(Definition.Type.OBJECT))
			{
				// Object slots accept any value, so each type family becomes a submenu of one
				// popup. The families reuse the cached entries of single-type popups, and Swing's
				// add moves those components out of their old parent into these submenus.
				popupMenu.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(3, 0, 3, 0)));
				
				DelayedMenu number = new DelayedMenu("Number");
				DelayedMenu text = new DelayedMenu("Text");
				DelayedMenu bool = new DelayedMenu("Boolean");
				DelayedMenu list = new DelayedMenu("List");
				DelayedMenu anim = new DelayedMenu("Animation");
				DelayedMenu fx = new DelayedMenu("Effects");
				DelayedMenu other = new DelayedMenu("Other");
				
				other.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
				
				popupMenu.add(number);
				popupMenu.add(text);
				popupMenu.add(bool);
				popupMenu.addSeparator();
				popupMenu.add(list);
				popupMenu.addSeparator();
				popupMenu.add(anim);
				popupMenu.add(fx);
				popupMenu.addSeparator();
				popupMenu.add(other);
				
				buildNumberMenu(popupMenu, number);
				buildTextMenu(popupMenu, text);
				buildBooleanMenu(popupMenu, bool);
				buildListMenu(popupMenu, list);
				buildAnimationMenu(popupMenu, anim);
				buildEffectMenu(popupMenu, fx);
				
				// Submenu borders are set after the builders have filled each submenu with its
				// title and entries.
				number.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				text.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				bool.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				list.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				anim.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				fx.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
				
				// Layout list for buildMenu: a GradientPanel starts a titled section, each string
				// is a block tag laid out two per row, null closes an odd row with a filler, and
				// glue adds a full-width spacer.
				Object [] tags =
				{
					new GradientPanel("Behavior Getters", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
						"get-attribute",
						null,
						"scene-get-attribute",	
					Box.createGlue(),
						
					new GradientPanel("Actor Groups & Types", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
						"getatype",
						"getgroup",
						"collision-shape-group",
						"collision-shape-group-me",
					Box.createGlue(),
					
					new GradientPanel("Other", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
						"get-item",
						"region",
						"code-short",
						"actor-get-prop",
						"scenebyname",						
						null
				};
				
				// The Other submenu has no cache; it is rebuilt from this list on every opening of
				// an object slot.
				buildMenu(popupMenu, other, tags);
			}
			
			// Forces the popup into its own heavyweight window rather than one drawn inside the
			// window's layered pane.
			popupMenu.setLightWeightPopupEnabled(false);
			popupMenu.show(this, e.getX(), e.getY());
			e.consume();
		}			
	}	
	
	/**
	 * Fills m, which is the submenu when given and otherwise the popup, with the number families.
	 * The first call creates the eleven cached menus, lays out their template grids and builds the
	 * attribute menus; later calls only refill the two attribute menus and re-add the cached
	 * entries in the same order under a new title.
	 */
	private void buildNumberMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		// Attribute lists depend on the variables defined at that moment, so they are refreshed on
		// every opening even though everything else comes from the cache.
		if(!rebuildNumberMenu)
		{
			regenerateAttMenus(popupMenu, numberMenu[5], numberMenu[6], Definition.Type.NUMBER);
			
			HeaderMenuItem title = new HeaderMenuItem("Number");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				
				submenu.add(numberMenu[0]);
				submenu.add(numberMenu[1]);
				submenu.addSeparator();
				submenu.add(numberMenu[2]);
				submenu.addSeparator();
				submenu.add(numberMenu[3]);
				submenu.add(numberMenu[4]);
				submenu.addSeparator();
				submenu.add(numberMenu[5]);
				submenu.add(numberMenu[6]);
				submenu.addSeparator();
				submenu.add(numberMenu[7]);
				
				// The Mobile entry is added only while G.getGame().isMobileProject() returns true,
				// checked at each opening; otherwise its cached slot is skipped.
				if(G.getGame().isMobileProject())
				{
					submenu.add(numberMenu[8]);
				}
				
				submenu.addSeparator();
				submenu.add(numberMenu[9]);
				submenu.add(numberMenu[10]);
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				
				popupMenu.add(numberMenu[0]);
				popupMenu.add(numberMenu[1]);
				popupMenu.addSeparator();
				popupMenu.add(numberMenu[2]);
				popupMenu.addSeparator();
				popupMenu.add(numberMenu[3]);
				popupMenu.add(numberMenu[4]);
				popupMenu.addSeparator();
				popupMenu.add(numberMenu[5]);
				popupMenu.add(numberMenu[6]);
				popupMenu.addSeparator();
				popupMenu.add(numberMenu[7]);
				
				if(G.getGame().isMobileProject())
				{
					popupMenu.add(numberMenu[8]);
				}				
				
				popupMenu.addSeparator();
				popupMenu.add(numberMenu[9]);
				popupMenu.add(numberMenu[10]);
			}

			return;
		}
		
		// The flag is cleared before building, so any later call uses the cache; numberMenu holds
		// the eleven families at the fixed indexes the cached branch above relies on.
		rebuildNumberMenu = false;		
		numberMenu = new DelayedMenu[11]; 
		
		DelayedMenu math = new DelayedMenu("Math");
		math.setIcon(Loader.loadIcon("res/snippet/events/attributes.png"));
		math.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu math2 = new DelayedMenu("Adv. Math");
		math2.setIcon(Loader.loadIcon("res/snippet/events/attributes.png"));
		math2.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu input = new DelayedMenu("Input");
		input.setIcon(Loader.loadIcon("res/designer/mouse-select.png"));
		input.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu actor = new DelayedMenu("Actor");
		actor.setIcon(Loader.loadIcon("res/snippet/events/actor.png"));
		actor.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu scene = new DelayedMenu("Scene");
		scene.setIcon(Loader.loadIcon("res/designer/scene.png"));
		scene.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu web = new DelayedMenu("Web");
		web.setIcon(Loader.loadIcon("res/designer/web.png"));
		web.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu mobile = new DelayedMenu("Mobile");
		mobile.setIcon(Loader.loadIcon("res/designer/mobile.png"));
		mobile.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu text = new DelayedMenu("Text");
		text.setIcon(Loader.loadIcon("res/designer/font.png"));
		text.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu misc = new DelayedMenu("Misc");
		misc.setIcon(Loader.loadIcon("res/designer/create.png"));
		misc.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		numberMenu[0] = math;
		numberMenu[1] = math2;
		numberMenu[2] = input;
		numberMenu[3] = actor;		
		numberMenu[4] = scene;
		numberMenu[5] = atts;
		numberMenu[6] = gatts;
		numberMenu[7] = web;		
		numberMenu[8] = mobile;		
		numberMenu[9] = text;
		numberMenu[10] = misc;
		
		HeaderMenuItem title = new HeaderMenuItem("Number");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			
			submenu.add(math);
			submenu.add(math2);
			submenu.addSeparator();
			submenu.add(input);
			submenu.addSeparator();
			submenu.add(actor);
			submenu.add(scene);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
			submenu.addSeparator();
			submenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				submenu.add(mobile);
			}
			
			submenu.addSeparator();
			submenu.add(text);
			submenu.add(misc);
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			
			popupMenu.add(math);
			popupMenu.add(math2);
			popupMenu.addSeparator();
			popupMenu.add(input);
			popupMenu.addSeparator();
			popupMenu.add(actor);
			popupMenu.add(scene);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
			popupMenu.addSeparator();
			popupMenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				popupMenu.add(mobile);
			}
			
			popupMenu.addSeparator();
			popupMenu.add(text);
			popupMenu.add(misc);
		}
		
		// Under buildMenu's two-per-row rule this section lays out as plus|minus, times|div,
		// mod|neg; in the next section minmax is alone on its row, so the null after it fills the
		// rest of that row.
		Object [] tags = 
		{
			new GradientPanel("Arithmetic", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"plus",
				"minus",
				"times",
				"div",
				"mod", 	
				"neg",
				
			new GradientPanel("Operations", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"randint",
				"random",	
				"roundnew",
				"abs",
				"minmax",
				null,
				
				Box.createGlue(),
				
			new GradientPanel("Exponents", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"sqrt",
				"pow"		
		};
		
		buildMenu(m, math, tags);
		
		tags = new Object []
		{
			new GradientPanel("Trig", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"pi",
				"to-degreesradians",
				"trig-master",
				"atan2",
				
			Box.createGlue(),
		
			new GradientPanel("Log", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"e",
				"lnexp",
				
			Box.createGlue(),
			
			new GradientPanel("Misc", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"as-number",
				null
		};
		
		buildMenu(m, math2, tags);
		
		// The Input sections are chosen once, when the cache is first built; a mobile setting read
		// at later openings does not add or remove the cached touch, tilt and joystick sections.
		if(G.getGame().isMobileProject())
		{
			tags = new Object []
			{
				new GradientPanel("Mouse", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"mousexy",
					null,						
					
				Box.createGlue(),
					
				new GradientPanel("Touch", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"touch-drag-release",
					"num-touches",
					
				Box.createGlue(),
					
				new GradientPanel("Tilt", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"accelerometer",
					null,
					
				Box.createGlue(),
				
				new GradientPanel("Joystick", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"joystick-direction",
					"joystick-magnitude"			
			};
		}
		
		else
		{
			tags = new Object []
			{
				new GradientPanel("Mouse", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"mousexy",
					null	
			};
		}
		
		buildMenu(m, input, tags);
		
		tags = new Object []
		{	
			new GradientPanel("Basics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-xy",
				"get-wh",	
				"getdir",
				"getlayer",
				
			Box.createGlue(),	
			
			new GradientPanel("Speed", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-dxy",
				"getangvel",
				
			Box.createGlue(),
			
			new GradientPanel("Animation", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-frame",
				"get-num-frames"
		};
		
		buildMenu(m, actor, tags);
		
		tags = new Object []
		{
			new GradientPanel("Basics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"screen-xy",
				"screen-wh",
				"scene-wh",
				"tile-wh",
				
			Box.createGlue(),
			
			new GradientPanel("Regions", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-region-pos",
				"get-region-size",
				
			Box.createGlue(),
			
			new GradientPanel("Physics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"grav-xy",
				null
		};
		
		buildMenu(m, scene, tags);
		
		tags = new Object []
		{
			new GradientPanel("Sites", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"kong-userid",					
				null
		};
		
		buildMenu(m, web, tags);
		
		tags = new Object []
		{
			new GradientPanel("iOS", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"iad-height",					
				null
		};
		
		buildMenu(m, mobile, tags);
		
		tags = new Object []
		{
			new GradientPanel("Basics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"str-length",
				null,
			Box.createGlue(),
				
			new GradientPanel("Size", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-font-width",
				"get-font-width2-new",
				"get-font-height",
				"get-font-height2-new"
		};
		
		buildMenu(m, text, tags);
		
		tags = new Object []
		{
			new GradientPanel("List", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"get-item-number",
				"length-list",
			Box.createGlue(),
			
			new GradientPanel("Internals", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"stepsize",
				null
		};
		
		buildMenu(m, misc, tags);
		
		// Attribute menus come last, listing variable-getter blocks whose return type matches this
		// slot's type or NUMBER.
		generateAttMenus(m, atts, gatts, Definition.Type.NUMBER);
	}
	
	/**
	 * Same caching scheme as the number menu with seven entries. In a popup of its own it also
	 * adds, for snippet blocks, a Behavior Names menu or, for get and set attribute blocks, an
	 * Attribute Names menu; as a submenu it always adds attribute names.
	 */
	private void buildTextMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		if(!rebuildTextMenu)
		{
			regenerateAttMenus(popupMenu, textMenu[1], textMenu[2], Definition.Type.TEXT);
			
			HeaderMenuItem title = new HeaderMenuItem("Text");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				
				submenu.add(textMenu[0]);
				submenu.addSeparator();
				submenu.add(textMenu[1]);
				submenu.add(textMenu[2]);
				submenu.addSeparator();
				submenu.add(textMenu[3]);
				
				if(G.getGame().isMobileProject())
				{
					submenu.add(textMenu[4]);
				}
				
				submenu.addSeparator();
				
				submenu.add(textMenu[5]);
				// Name lists follow the snippets defined at that moment, so they are cleared and
				// rebuilt on each opening.
				regenerateAttNameMenus(submenu, textMenu[5]);
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				
				popupMenu.add(textMenu[0]);
				popupMenu.addSeparator();
				popupMenu.add(textMenu[1]);
				popupMenu.add(textMenu[2]);
				popupMenu.addSeparator();
				popupMenu.add(textMenu[3]);
				
				if(G.getGame().isMobileProject())
				{
					popupMenu.add(textMenu[4]);
				}
				
				boolean isSnippetBlock = parentBlock.getDefinition().category.equals(Definition.Category.SNIPPET);
				
				if(isSnippetBlock)
				{
					popupMenu.addSeparator();
				}
					
				// Actor and scene attribute blocks get attribute names instead of behavior names,
				// since their name items fill two fields of the block at once.
				boolean isAtt = parentBlock.getDefinition().tag.equals("get-attribute") || parentBlock.getDefinition().tag.equals("set-attribute") || 
								parentBlock.getDefinition().tag.equals("scene-get-attribute") || parentBlock.getDefinition().tag.equals("scene-set-attribute");
					
				// Snippet blocks that are not attribute blocks get behavior names, whose items
				// write a snippet name into this field.
				if(parentBlock.getDefinition().category.equals(Definition.Category.SNIPPET) && !isAtt)
				{
					popupMenu.add(textMenu[6]);
					regenerateBehaviorNameMenus(popupMenu, textMenu[6]);
				}
				
				if(isAtt)
				{	
					popupMenu.add(textMenu[5]);
					regenerateAttNameMenus(popupMenu, textMenu[5]);
				}
			}
			
			return;
		}
		
		rebuildTextMenu = false;		
		// Index 6 is filled even when the menu is first built as a submenu, where behaviors is not
		// shown, so the cached branch can still use it later.
		textMenu = new DelayedMenu[7]; 
		
		DelayedMenu common = new DelayedMenu("Common");
		common.setIcon(Loader.loadIcon("res/designer/create.png"));
		common.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu web = new DelayedMenu("Web");
		web.setIcon(Loader.loadIcon("res/designer/web.png"));
		web.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu mobile = new DelayedMenu("Mobile");
		mobile.setIcon(Loader.loadIcon("res/designer/mobile.png"));
		mobile.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu menu = new DelayedMenu("Attribute Names");
		menu.setIcon(Loader.loadIcon("res/designer/console.png"));
		menu.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(3, 0, 3, 0)));
		
		DelayedMenu behaviors = new DelayedMenu("Behavior Names");
		behaviors.setIcon(Loader.loadIcon("res/designer/console.png"));
		behaviors.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(3, 0, 3, 0)));
		
		textMenu[0] = common;
		textMenu[1] = atts;
		textMenu[2] = gatts;
		textMenu[3] = web;
		textMenu[4] = mobile;
		textMenu[5] = menu;
		textMenu[6] = behaviors;
		
		HeaderMenuItem title = new HeaderMenuItem("Text");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			
			submenu.add(common);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
			submenu.addSeparator();
			submenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				submenu.add(mobile);
			}
			
			submenu.addSeparator();
			submenu.add(menu);
			
			generateAttNameMenus(submenu, menu);
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			
			popupMenu.add(common);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
			popupMenu.addSeparator();
			popupMenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				popupMenu.add(mobile);
			}
			
			boolean isSnippetBlock = parentBlock.getDefinition().category.equals(Definition.Category.SNIPPET);
			
			if(isSnippetBlock)
			{
				popupMenu.addSeparator();
			}
			
			boolean isAtt = parentBlock.getDefinition().tag.equals("get-attribute") || parentBlock.getDefinition().tag.equals("set-attribute") || 
							parentBlock.getDefinition().tag.equals("scene-get-attribute") || parentBlock.getDefinition().tag.equals("scene-set-attribute");
			
			if(parentBlock.getDefinition().category.equals(Definition.Category.SNIPPET) && !isAtt)
			{
				popupMenu.add(behaviors);
				generateBehaviorNameMenus(popupMenu, behaviors);
			}
			
			if(isAtt)
			{
				popupMenu.add(menu);
				generateAttNameMenus(popupMenu, menu);
			}
		}
		
		Object [] tags = 
		{
			new GradientPanel("Change Text", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"str-combine",
				"str-trim",
				"str-toupperlower",
				null,
				
				Box.createGlue(),
					
			new GradientPanel("Find / Replace", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"str-replace",
				"str-substring",
				"str-char-at",
				null,
				
				Box.createGlue(),	
					
			new GradientPanel("Misc", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"tostring",
				"scenename",
				"get-item-text",
				null	
		};
		
		buildMenu(m, common, tags);
		
		tags = new Object []
		{
			new GradientPanel("Web Request", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"visit-site-response",
				null,
				
			Box.createGlue(),
				
			new GradientPanel("Site-Specific", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"curr-player-name",
				"kong-name"	
		};
				
		buildMenu(m, web, tags);
		
		tags = new Object []
		{
			new GradientPanel("iOS", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"gamecenter-id-name",	
				null,
				"iap-title-desc-price",		
				null
		};
				
		buildMenu(m, mobile, tags);
		
		// Attribute menus for text getters, with this slot's own type also accepted by
		// generateAttMenus.
		generateAttMenus(m, atts, gatts, Definition.Type.TEXT);
	}
	
	/**
	 * Boolean families: nine cached entries with attribute menus at 5 and 6 and Mobile at 8, laid
	 * out the same way in a popup or a submenu.
	 */
	private void buildBooleanMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		if(!rebuildBooleanMenu)
		{
			regenerateAttMenus(popupMenu, booleanMenu[5], booleanMenu[6], Definition.Type.BOOLEAN);
			
			HeaderMenuItem title = new HeaderMenuItem("Boolean (Yes/No)");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				
				submenu.add(booleanMenu[0]);
				submenu.addSeparator();
				submenu.add(booleanMenu[1]);
				submenu.add(booleanMenu[2]);
				submenu.addSeparator();
				submenu.add(booleanMenu[3]);
				submenu.add(booleanMenu[4]);
				submenu.addSeparator();
				submenu.add(booleanMenu[5]);
				submenu.add(booleanMenu[6]);
				submenu.addSeparator();
				submenu.add(booleanMenu[7]);
				
				if(G.getGame().isMobileProject())
				{
					submenu.add(booleanMenu[8]);
				}
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				
				popupMenu.add(booleanMenu[0]);
				popupMenu.addSeparator();
				popupMenu.add(booleanMenu[1]);
				popupMenu.add(booleanMenu[2]);
				popupMenu.addSeparator();
				popupMenu.add(booleanMenu[3]);
				popupMenu.add(booleanMenu[4]);
				popupMenu.addSeparator();
				popupMenu.add(booleanMenu[5]);
				popupMenu.add(booleanMenu[6]);
				popupMenu.addSeparator();
				popupMenu.add(booleanMenu[7]);
				
				if(G.getGame().isMobileProject())
				{
					popupMenu.add(booleanMenu[8]);
				}
			}

			return;
		}
		
		rebuildBooleanMenu = false;		
		booleanMenu = new DelayedMenu[9]; 
		
		DelayedMenu comparison = new DelayedMenu("Comparison");
		comparison.setIcon(Loader.loadIcon("res/snippet/events/att-any.png"));
		comparison.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu input = new DelayedMenu("Input");
		input.setIcon(Loader.loadIcon("res/designer/mouse-select.png"));
		input.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu common = new DelayedMenu("Common");
		common.setIcon(Loader.loadIcon("res/designer/create.png"));
		common.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu actor = new DelayedMenu("Actor");
		actor.setIcon(Loader.loadIcon("res/snippet/events/actor.png"));
		actor.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu scene = new DelayedMenu("Game Flow");
		scene.setIcon(Loader.loadIcon("res/designer/scene.png"));
		scene.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu web = new DelayedMenu("Web");
		web.setIcon(Loader.loadIcon("res/designer/web.png"));
		web.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu mobile = new DelayedMenu("Mobile");
		mobile.setIcon(Loader.loadIcon("res/designer/mobile.png"));
		mobile.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		booleanMenu[0] = comparison;
		booleanMenu[1] = input;
		booleanMenu[2] = common;
		booleanMenu[3] = actor;		
		booleanMenu[4] = scene;
		booleanMenu[5] = atts;
		booleanMenu[6] = gatts;
		booleanMenu[7] = web;
		booleanMenu[8] = mobile;
		
		HeaderMenuItem title = new HeaderMenuItem("Boolean (Yes/No)");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			
			submenu.add(comparison);
			submenu.addSeparator();
			submenu.add(input);
			submenu.add(common);
			submenu.addSeparator();
			submenu.add(actor);
			submenu.add(scene);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
			submenu.addSeparator();
			submenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				submenu.add(mobile);
			}
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			
			popupMenu.add(comparison);
			popupMenu.addSeparator();
			popupMenu.add(input);
			popupMenu.add(common);
			popupMenu.addSeparator();
			popupMenu.add(actor);
			popupMenu.add(scene);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
			popupMenu.addSeparator();
			popupMenu.add(web);
			
			if(G.getGame().isMobileProject())
			{
				popupMenu.add(mobile);
			}
		}
		
		// In this list the first two sections end with glue right after two tags, so no filler is
		// needed; "not" is alone on its row and the null after it fills the rest.
		Object [] tags = 
		{
			new GradientPanel("Booleans", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"true",
				"false",
				Box.createGlue(),
					
			new GradientPanel("Equality", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"eq",
				"noteq",
				Box.createGlue(),
				
			new GradientPanel("Operators", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"and",
				"or",
				"not",	
				null,
				
			Box.createGlue(),
			
			new GradientPanel("Inequality", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"less",
				"lesseq",
				"more",
				"moreeq"
		};
		
		buildMenu(m, comparison, tags);
		
		// As with numbers, the touch section is included only if the project was mobile when this
		// cache was first built.
		if(G.getGame().isMobileProject())
		{
			tags = new Object []
			{
				new GradientPanel("Mouse", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"mousestate",
					"amousestate",
					
				Box.createGlue(),
					
				new GradientPanel("Keyboard", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"keystate",
					"is-special-down",
					
				Box.createGlue(),
					
				new GradientPanel("Touch", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"began-dragged-released-touch",
					"touch-drag-release-actor",
					"swipe-detect",
				null
			};
		}
		
		else
		{
			tags = new Object []
			{
				new GradientPanel("Mouse", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"mousestate",
					"amousestate",
					
				Box.createGlue(),
					
				new GradientPanel("Keyboard", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
					"keystate",
					"is-special-down"	
			};
		}
		
		buildMenu(m, input, tags);
		
		tags = new Object []
		{
			new GradientPanel("List", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"is-empty",
				"contains-item",
			
			Box.createGlue(),
			
			new GradientPanel("Text", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"str-beforeafter",
				"str-empty",
			
			Box.createGlue(),
			
			new GradientPanel("Other", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"value",
				"as-boolean"	
		};
		
		buildMenu(m, common, tags);
		
		tags = new Object []
		{
			new GradientPanel("Scene", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"is-in-region",
				"isonscreen",
				
			Box.createGlue(),
				
			new GradientPanel("Status", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"isalive",
				"is-anim",
				
			Box.createGlue(),	
				
			new GradientPanel("Collision", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"collision-type",
				"collision-isthisAB",
				"collision-top",
				"collision-left",
				"collision-bottom",
				"collision-right",
		};
		
		buildMenu(m, actor, tags);
		
		tags = new Object []
		{
			new GradientPanel("Status", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"is-paused",
				"is-transitioning",
				
			Box.createGlue(),
				
			new GradientPanel("Success / Failure", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"saveload-success",	
				null
		};
		
		buildMenu(m, scene, tags);
		
		tags = new Object []
		{
			new GradientPanel("Kongregate", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"kong-guest",	
				null
		};
		
		buildMenu(m, web, tags);
		
		tags = new Object []
		{
			new GradientPanel("Platform / Device", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"is-ios",
				"is-iphone-ipad",	
				
			Box.createGlue(),
				
			new GradientPanel("iOS", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"gamecenter-enabled",
				"iap-loaded",
				"iap-purchased",	
				null				
		};
		
		buildMenu(m, mobile, tags);
		
		generateAttMenus(m, atts, gatts, Definition.Type.BOOLEAN);
	}
	
	/**
	 * List, animation and effects families share one shape: three cached entries with Common at 0
	 * and the two attribute menus at 1 and 2.
	 */
	private void buildListMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		if(!rebuildListMenu)
		{
			regenerateAttMenus(popupMenu, listMenu[1], listMenu[2], Definition.Type.LIST);
			
			HeaderMenuItem title = new HeaderMenuItem("List");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				submenu.add(listMenu[0]);
				submenu.addSeparator();
				submenu.add(listMenu[1]);
				submenu.add(listMenu[2]);
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				popupMenu.add(listMenu[0]);
				popupMenu.addSeparator();
				popupMenu.add(listMenu[1]);
				popupMenu.add(listMenu[2]);
			}

			return;
		}
		
		rebuildListMenu = false;		
		listMenu = new DelayedMenu[3]; 
		
		DelayedMenu common = new DelayedMenu("Common");
		common.setIcon(Loader.loadIcon("res/designer/create.png"));
		common.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		listMenu[0] = common;
		listMenu[1] = atts;
		listMenu[2] = gatts;
		
		HeaderMenuItem title = new HeaderMenuItem("List");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			submenu.add(common);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			popupMenu.add(common);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
		}
		
		Object [] tags = 
		{
			new GradientPanel("Creating", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"create-list",
				"copy-list",
			
			Box.createGlue(),
					
			new GradientPanel("Splitting Text into a List", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"str-split-space",
				"str-split"
		};
		
		buildMenu(m, common, tags);
		generateAttMenus(m, atts, gatts, Definition.Type.LIST);
	}
	
	/**
	 * Animation family, cached like the list menu; its Common section holds two templates that
	 * share one row.
	 */
	private void buildAnimationMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		if(!rebuildAnimationMenu)
		{
			regenerateAttMenus(popupMenu, animationMenu[1], animationMenu[2], Definition.Type.ANIMATION);
			
			HeaderMenuItem title = new HeaderMenuItem("Animation");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				submenu.add(animationMenu[0]);
				submenu.addSeparator();
				submenu.add(animationMenu[1]);
				submenu.add(animationMenu[2]);
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				popupMenu.add(animationMenu[0]);
				popupMenu.addSeparator();
				popupMenu.add(animationMenu[1]);
				popupMenu.add(animationMenu[2]);
			}

			return;
		}
		
		rebuildAnimationMenu = false;		
		animationMenu = new DelayedMenu[3]; 
		
		DelayedMenu common = new DelayedMenu("Common");
		common.setIcon(Loader.loadIcon("res/designer/create.png"));
		common.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		animationMenu[0] = common;
		animationMenu[1] = atts;
		animationMenu[2] = gatts;
		
		HeaderMenuItem title = new HeaderMenuItem("Animation");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			submenu.add(common);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			popupMenu.add(common);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
		}
		
		Object [] tags = 
		{
			new GradientPanel("Animations", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"getanim",
				"string-to-anim"
		};
		
		buildMenu(m, common, tags);
		generateAttMenus(m, atts, gatts, Definition.Type.ANIMATION);
	}
	
	/**
	 * Effects family, cached like the list menu.
	 */
	private void buildEffectMenu(DelayedPopupMenu popupMenu, DelayedMenu submenu)
	{
		javax.swing.JComponent m = popupMenu;
		
		if(submenu != null)
		{
			m = submenu;
		}
		
		if(!rebuildEffectsMenu)
		{
			regenerateAttMenus(popupMenu, effectsMenu[1], effectsMenu[2], Definition.Type.FILTER);
			
			HeaderMenuItem title = new HeaderMenuItem("Effects");
			
			if(submenu != null)
			{
				submenu.add(title);
				submenu.addSpacing(2);
				submenu.add(effectsMenu[0]);
				submenu.addSeparator();
				submenu.add(effectsMenu[1]);
				submenu.add(effectsMenu[2]);
			}
			
			else
			{
				popupMenu.add(title);
				popupMenu.addSpacing(2);
				popupMenu.add(effectsMenu[0]);
				popupMenu.addSeparator();
				popupMenu.add(effectsMenu[1]);
				popupMenu.add(effectsMenu[2]);
			}

			return;
		}
		
		rebuildEffectsMenu = false;		
		effectsMenu = new DelayedMenu[3]; 
		
		DelayedMenu common = new DelayedMenu("Common");
		common.setIcon(Loader.loadIcon("res/designer/create.png"));
		common.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu atts = new DelayedMenu("Attributes");
		atts.setIcon(Loader.loadIcon("res/designer/vars.png"));
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		DelayedMenu gatts = new DelayedMenu("Game Attributes");
		gatts.setIcon(Loader.loadIcon("res/snippet/events/att-bool.png"));
		gatts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		effectsMenu[0] = common;
		effectsMenu[1] = atts;
		effectsMenu[2] = gatts;
		
		HeaderMenuItem title = new HeaderMenuItem("Effects");
		
		if(submenu != null)
		{
			submenu.add(title);
			submenu.addSpacing(2);
			submenu.add(common);
			submenu.addSeparator();
			submenu.add(atts);
			submenu.add(gatts);
		}
		
		else
		{
			popupMenu.add(title);
			popupMenu.addSpacing(2);
			popupMenu.add(common);
			popupMenu.addSeparator();
			popupMenu.add(atts);
			popupMenu.add(gatts);
		}
		
		// Every tag here is followed by null, so each effect template occupies a whole row on its
		// own.
		Object [] tags = 
		{		
			new GradientPanel("Colors", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"filter-tint",
				null,
				"filter-hsb",
				null,
				"filter-sat",
				null,
				"filter-bright",
				null,
				
			Box.createGlue(),
					
			new GradientPanel("Filters", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"filter-grayscale",
				null,
				"filter-negative",
				null,
				"filter-sepia",
				null
		};
		
		buildMenu(m, common, tags);
		generateAttMenus(m, atts, gatts, Definition.Type.FILTER);
	}
	
	/**
	 * Builds the Attribute Names menu: snippets are grouped into submenus A to Z plus Other by the
	 * first letter of their name, and each snippet lists its variables by display name. Snippets
	 * without variables and letters without snippets are left out; the popupMenu argument is not
	 * read.
	 */
	private void generateAttNameMenus(javax.swing.JComponent popupMenu, DelayedMenu atts)
	{
		int [] counters = new int[27];
		
		for(int i = 0; i < 27; i++)
		{
			counters[i] = 0;
		}
		
		DelayedMenu [] menus = new DelayedMenu[27];
		
		for(int i = 0; i < 26; i++)
		{
			// Character.toChars(65 + i) yields the single letters A through Z for indexes 0 to 25.
			menus[i] = new DelayedMenu(new String(Character.toChars(65 + i)));
		}
		
		menus[26] = new DelayedMenu("Other");		
		
		for(final BaseSnippet s : G.getGame().getSnippets())
		{
			DelayedMenu menu = new DelayedMenu(s.getName());
			// Maps the upper-cased first letter to 0-25, so "jump" gives 'J' - 65 = 9, and any
			// other first character, such as a digit, goes to 26 (Other). The name must be
			// non-empty for charAt(0).
			int index = s.getName().toUpperCase().charAt(0) - 65;
			
			if(index < 0 || index > 25)
			{
				index = 26;
			}
			
			// The snippet icon is scaled to a 16-pixel thumbnail; any failure while converting it
			// falls back to a folder icon.
			try
			{
				ImageIcon icon = new ImageIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(s.getIcon()), 16));	
				menu.setIcon(icon);
			}

			catch(Exception e)
			{
				menu.setIcon(Loader.loadIcon("res/libraries/folder-small.png"));
			}
			
			int counter = 0;
			
			for(final BaseVariable v : s.getVariables().values())
			{
				DelayedMenuItem item = new DelayedMenuItem(v.getDisplayName());
				
				item.addActionListener(new ActionListener()
				{										
					public void actionPerformed(ActionEvent e) 
					{
						// Writes the snippet name and the variable's internal name, not its
						// display name, into fields 1 and 2 for the actor-side get and set blocks,
						// or into fields 0 and 1 for the scene-side ones; other tags change
						// nothing.
						if(parentBlock.getDefinition().tag.equals("get-attribute") || parentBlock.getDefinition().tag.equals("set-attribute"))
						{
							BlockField f = (BlockField) parentBlock.getField(1);							
							f.getField().setText(s.getName());
							
							f = (BlockField) parentBlock.getField(2);							
							f.getField().setText(v.getName());
						}
						
						else if(parentBlock.getDefinition().tag.equals("scene-get-attribute") || parentBlock.getDefinition().tag.equals("scene-set-attribute"))
						{
							BlockField f = (BlockField) parentBlock.getField(0);							
							f.getField().setText(s.getName());
							
							f = (BlockField) parentBlock.getField(1);							
							f.getField().setText(v.getName());
						}
					}
				});
				
				menu.add(item);				
				counter++;
			}
			
			// Snippets that contributed no variable items are dropped, and their letter counts
			// stay unchanged.
			if(counter > 0)
			{
				menus[index].add(menu);
				counters[index]++;
			}
		}
		
		// Letter menus are appended in alphabetical order with Other last, and only letters that
		// received at least one snippet.
		for(int i = 0; i < 27; i++)
		{
			if(counters[i] > 0)
			{
				atts.add(menus[i]);
			}
		}
	}
	
	/**
	 * Same grouping as generateAttNameMenus, after removing the existing items, used when a cached
	 * text menu is reopened.
	 */
	private void regenerateAttNameMenus(javax.swing.JComponent popupMenu, DelayedMenu atts)
	{
		atts.removeAll();
		
		int [] counters = new int[27];
		
		for(int i = 0; i < 27; i++)
		{
			counters[i] = 0;
		}
		
		DelayedMenu [] menus = new DelayedMenu[27];
		
		for(int i = 0; i < 26; i++)
		{
			menus[i] = new DelayedMenu(new String(Character.toChars(65 + i)));
		}
		
		menus[26] = new DelayedMenu("Other");		
		
		for(final BaseSnippet s : G.getGame().getSnippets())
		{
			DelayedMenu menu = new DelayedMenu(s.getName());
			int index = s.getName().toUpperCase().charAt(0) - 65;
			
			if(index < 0 || index > 25)
			{
				index = 26;
			}
			
			try
			{
				ImageIcon icon = new ImageIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(s.getIcon()), 16));	
				menu.setIcon(icon);
			}

			catch(Exception e)
			{
				menu.setIcon(Loader.loadIcon("res/libraries/folder-small.png"));
			}
			
			int counter = 0;
			
			for(final BaseVariable v : s.getVariables().values())
			{
				DelayedMenuItem item = new DelayedMenuItem(v.getDisplayName());
				
				item.addActionListener(new ActionListener()
				{										
					public void actionPerformed(ActionEvent e) 
					{
						if(parentBlock.getDefinition().tag.equals("get-attribute") || parentBlock.getDefinition().tag.equals("set-attribute"))
						{
							BlockField f = (BlockField) parentBlock.getField(1);							
							f.getField().setText(s.getName());
							
							f = (BlockField) parentBlock.getField(2);							
							f.getField().setText(v.getName());
						}
						
						else if(parentBlock.getDefinition().tag.equals("scene-get-attribute") || parentBlock.getDefinition().tag.equals("scene-set-attribute"))
						{
							BlockField f = (BlockField) parentBlock.getField(0);							
							f.getField().setText(s.getName());
							
							f = (BlockField) parentBlock.getField(1);							
							f.getField().setText(v.getName());
						}
					}
				});
				
				menu.add(item);				
				counter++;
			}
			
			if(counter > 0)
			{
				menus[index].add(menu);
				counters[index]++;
			}
		}
		
		for(int i = 0; i < 27; i++)
		{
			if(counters[i] > 0)
			{
				atts.add(menus[i]);
			}
		}
	}
	
	/**
	 * Groups every snippet, with or without variables, by first letter as in the attribute-name
	 * menu, but each snippet is a plain item whose choice sets this field's own text to the
	 * snippet's name.
	 */
	private void generateBehaviorNameMenus(javax.swing.JComponent popupMenu, DelayedMenu atts)
	{
		int [] counters = new int[27];
		
		for(int i = 0; i < 27; i++)
		{
			counters[i] = 0;
		}
		
		DelayedMenu [] menus = new DelayedMenu[27];
		
		for(int i = 0; i < 26; i++)
		{
			menus[i] = new DelayedMenu(new String(Character.toChars(65 + i)));
		}
		
		menus[26] = new DelayedMenu("Other");		
		
		for(final BaseSnippet s : G.getGame().getSnippets())
		{
			DelayedMenuItem menu = new DelayedMenuItem(s.getName());
			
			menu.addActionListener(new ActionListener()
			{										
				public void actionPerformed(ActionEvent e) 
				{
					// The item writes into the field that built it; since these items are rebuilt
					// on each opening, that is the field whose popup is open.
					PlainField.this.setText(s.getName());
				}
			});
			
			int index = s.getName().toUpperCase().charAt(0) - 65;
			
			if(index < 0 || index > 25)
			{
				index = 26;
			}
			
			try
			{
				ImageIcon icon = new ImageIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(s.getIcon()), 16));	
				menu.setIcon(icon);
			}

			catch(Exception e)
			{
				menu.setIcon(Loader.loadIcon("res/libraries/folder-small.png"));
			}
			
			menus[index].add(menu);				
			counters[index]++;
		}
		
		for(int i = 0; i < 27; i++)
		{
			if(counters[i] > 0)
			{
				atts.add(menus[i]);
			}
		}
	}
	
	/**
	 * Same as generateBehaviorNameMenus, after removing the existing items, used when a cached
	 * text menu is reopened.
	 */
	private void regenerateBehaviorNameMenus(javax.swing.JComponent popupMenu, DelayedMenu atts)
	{
		atts.removeAll();
		
		int [] counters = new int[27];
		
		for(int i = 0; i < 27; i++)
		{
			counters[i] = 0;
		}
		
		DelayedMenu [] menus = new DelayedMenu[27];
		
		for(int i = 0; i < 26; i++)
		{
			menus[i] = new DelayedMenu(new String(Character.toChars(65 + i)));
		}
		
		menus[26] = new DelayedMenu("Other");		
		
		for(final BaseSnippet s : G.getGame().getSnippets())
		{
			DelayedMenuItem menu = new DelayedMenuItem(s.getName());
			
			menu.addActionListener(new ActionListener()
			{										
				public void actionPerformed(ActionEvent e) 
				{
					PlainField.this.setText(s.getName());
				}
			});
			
			int index = s.getName().toUpperCase().charAt(0) - 65;
			
			if(index < 0 || index > 25)
			{
				index = 26;
			}
			
			try
			{
				ImageIcon icon = new ImageIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(s.getIcon()), 16));	
				menu.setIcon(icon);
			}

			catch(Exception e)
			{
				menu.setIcon(Loader.loadIcon("res/libraries/folder-small.png"));
			}
			
			menus[index].add(menu);				
			counters[index]++;
		}
		
		for(int i = 0; i < 27; i++)
		{
			if(counters[i] > 0)
			{
				atts.add(menus[i]);
			}
		}
	}
	
	/**
	 * Collects tags of variable-getter definitions, first ordinary attributes and then game
	 * attributes, whose return type equals this slot's type or t, disables a menu that gets none,
	 * and lays each list out with buildMenu. In an OBJECT slot's Number submenu, t is NUMBER and
	 * getters returning OBJECT also qualify.
	 */
	private void generateAttMenus(javax.swing.JComponent popupMenu, DelayedMenu atts, DelayedMenu gatts, Definition.Type t)
	{	
		ArrayList attTags = new ArrayList();
		
		int counter = 0;
		
		for(Definition d : Definitions.get().getVariableGetBlocks().values())
		{
			if(!d.returnType.equals(type) && !d.returnType.equals(t))
			{
				continue;
			}
			
			attTags.add(d.tag);
			counter++;
		}
		
		// An empty menu stays visible but disabled rather than being removed, so the family's
		// layout does not shift.
		atts.setEnabled(counter != 0);
		
		// A plain list of tags with no headers or fillers, so the getters simply pair up two per
		// row.
		buildMenu(popupMenu, atts, attTags.toArray());
		
		counter = 0;
		attTags = new ArrayList();
		
		for(Definition d : Definitions.get().getVariableGetGameBlocks().values())
		{
			if(!d.returnType.equals(type) && !d.returnType.equals(t))
			{
				continue;
			}
			
			attTags.add(d.tag);
			counter++;
		}
		
		gatts.setEnabled(counter != 0);
		
		buildMenu(popupMenu, gatts, attTags.toArray());
	}
	
	/**
	 * Same selection as generateAttMenus, but refills the existing menus through refreshMenu;
	 * generateAttMenus must have run on these menus first so they already carry a GridBagLayout.
	 */
	private void regenerateAttMenus(javax.swing.JComponent popupMenu, DelayedMenu atts, DelayedMenu gatts, Definition.Type t)
	{	
		ArrayList attTags = new ArrayList();
		
		int counter = 0;
		
		for(Definition d : Definitions.get().getVariableGetBlocks().values())
		{
			if(!d.returnType.equals(type) && !d.returnType.equals(t))
			{
				continue;
			}
			
			attTags.add(d.tag);
			counter++;
		}
		
		atts.setEnabled(counter != 0);
		
		refreshMenu(popupMenu, atts, attTags.toArray());
		
		counter = 0;
		attTags = new ArrayList();
		
		for(Definition d : Definitions.get().getVariableGetGameBlocks().values())
		{
			if(!d.returnType.equals(type) && !d.returnType.equals(t))
			{
				continue;
			}
			
			attTags.add(d.tag);
			counter++;
		}
		
		gatts.setEnabled(counter != 0);
		
		refreshMenu(popupMenu, gatts, attTags.toArray());
	}
	
	/**
	 * Installs a fresh GridBagLayout on menu's popup and adds one component per entry of contents.
	 * popupMenu is only handed to each MenuPanel, which hides it after a pick; editArea must be
	 * non-null because templates are looked up through its parent panel.
	 */
	private void buildMenu(javax.swing.JComponent popupMenu, DelayedMenu menu, Object [] contents)
	{		
		GridBagLayout l = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();	
		c.anchor = GridBagConstraints.WEST;
		menu.getPopupMenu().setLayout(l);		
		// Column of the next template in the current row: 0 starts a row, and 1 means the next
		// template ends it.
		int counter = 0;
		
		for(Object o : contents)
		{	
			// Fills the rest of the current row with a white panel, so a lone template keeps its
			// half-width cell and the next entry starts on a new row.
			if(o == null)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 0.5d;
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				// GridBagLayout stores a copy of the constraints, so the single c object can be
				// changed and reused for each component that follows.
				l.setConstraints(comp, c);
				menu.add(comp);
				counter = 0;
			}				
			
			else if(o instanceof String)
			{
				c.gridwidth = 1;
				c.fill = GridBagConstraints.BOTH;
				
				// The second template of a row takes the remaining cells; setting counter to -1
				// lets the increment below bring it back to 0 for a new row. Trace: tags a, b, c
				// give a and b on one row and c starting the next.
				if(counter == 1)
				{
					c.gridwidth = GridBagConstraints.REMAINDER;
					counter = -1;
				}
				
				c.weightx = 0.5d;
				
				Definition d = Definitions.get().get(o);
				// The template block is fetched from the designer panel by tag; if none is found
				// nothing is added and counter is unchanged, so the next tag takes the same cell.
				// The tag must be known to Definitions, since d.tag is read without a check.
				Block b = editArea.getParentPanel().getBlock(d.tag);
					
				if(b != null)
				{
					// A clone is shown, so adding it to the menu does not pull the panel's
					// template block out of its current parent.
					Block cloned = b.clone(false);
					cloned.setAlignmentX(0.0f);
					
					MenuPanel p = new MenuPanel(popupMenu, menu, d);
					// Tooltip text is looked up in the language pack by the definition's help key.
					p.setToolTipText(LanguagePack.get().get(d.guiHelpKey));
					p.add(cloned);
					
					l.setConstraints(p, c);
					menu.add(p);				
					counter++;
				}
			}
			
			else if(o instanceof GradientPanel)
			{
				// Section headers span the whole row at full weight and restart the column count.
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0d;			
				GradientPanel gp = (GradientPanel) o;				
				gp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR));				
				l.setConstraints(gp, c);
				menu.add(gp);
				counter = 0;
			}
			
			else
			{
				// Any other object, such as the Box glue in the tag lists, becomes a full-width
				// white spacer row.
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0d;				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				l.setConstraints(comp, c);
				menu.add(comp);
				
				counter = 0;
			}
		}		
	}
	
	/**
	 * Same layout rules as buildMenu, but reuses the GridBagLayout that buildMenu installed, which
	 * the cast requires, and removes the popup's old children first so a refreshed attribute menu
	 * shows only the current getters.
	 */
	private void refreshMenu(javax.swing.JComponent popupMenu, DelayedMenu menu, Object [] contents)
	{		
		GridBagLayout l = (GridBagLayout) menu.getPopupMenu().getLayout();
		GridBagConstraints c = new GridBagConstraints();	
		c.anchor = GridBagConstraints.WEST;
		menu.getPopupMenu().removeAll();
		
		int counter = 0;
		
		for(Object o : contents)
		{			
			if(o == null)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 0.5d;
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				l.setConstraints(comp, c);
				menu.add(comp);
				
				counter = 0;
			}		
			
			else if(o instanceof String)
			{
				c.gridwidth = 1;
				c.fill = GridBagConstraints.BOTH;
				
				if(counter == 1)
				{
					c.gridwidth = GridBagConstraints.REMAINDER;
					counter = -1;
				}
				
				c.weightx = 0.5d;
				
				Definition d = Definitions.get().get(o);
				Block b = editArea.getParentPanel().getBlock(d.tag);
					
				if(b != null)
				{
					Block cloned = b.clone(false);
					cloned.setAlignmentX(0.0f);
					
					MenuPanel p = new MenuPanel(popupMenu, menu, d);
					p.setToolTipText(LanguagePack.get().get(d.guiHelpKey));
					p.add(cloned);
					
					l.setConstraints(p, c);
					menu.add(p);				
					counter++;
				}
			}
			
			else if(o instanceof GradientPanel)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0d;			
				GradientPanel gp = (GradientPanel) o;				
				gp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR));				
				l.setConstraints(gp, c);
				menu.add(gp);
				
				counter = 0;
			}
			
			else
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0d;				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				l.setConstraints(comp, c);
				menu.add(comp);
				
				counter = 0;
			}
		}		
	}
	
	/**
	 * Menu cell showing one template block. Pressing it creates a new block from the definition,
	 * inserts it into the field held in the shared current references and closes the menus. It
	 * highlights on hover with a dark background and swaps its live block for an image snapshot on
	 * first paint.
	 */
	class MenuPanel extends JPanel
	{
		/**
		 * True while the pointer is over this cell; only one cell per menu holds it at a time.
		 */
		private boolean paintBackground = false;		
		private Block block;
		private Image img;
		private JLabel l;
		
		public MenuPanel(javax.swing.JComponent popupMenu, DelayedMenu parentMenu, Definition d)
		{
			super(new FlowLayout(FlowLayout.LEADING));
			// Dark background that JPanel paints while highlighted; paintComponent fills white
			// otherwise.
			setBackground(new Color(0x464646));
			setOpaque(true);
			setDoubleBuffered(false);
			
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e) 
				{	
					// Uses currArea, currBlock and currField rather than anything captured here,
					// because cached panels outlive the field whose press built them.
					Block cloned = Block.createBlock(d, currArea, e.getX(), e.getY(), false);
					currArea.refreshElement(cloned);
					currArea.markDirty();		
					
					// The new block goes into the recorded block field, and the host block is
					// refreshed so its size follows the inserted block.
					currBlock.addBlock(cloned, currField);
					currArea.refreshElement(currBlock);
					
					// Hides the component given at creation and then dismisses the whole popup
					// chain: through the DelayedPopupMenu itself, through a DelayedMenu's own
					// popup, or by clearing the Swing menu selection path.
					popupMenu.setVisible(false);					
					
					if(popupMenu instanceof DelayedPopupMenu)
					{						
						((DelayedPopupMenu) popupMenu).dismissHierarchy();
					}
					
					else if(popupMenu instanceof DelayedMenu)
					{
						((DelayedMenu) popupMenu).getOwnDelayedPopupMenu().dismissHierarchy();
					}
					
					else
					{
						MenuSelectionManager.defaultManager().clearSelectedPath();
					}
					
					// Cleared so the cell appears unhighlighted the next time a cached menu shows
					// it.
					paintBackground = false;
				}
				
				// Keeps a single highlighted cell per menu: sibling panels in the same parent menu
				// are cleared and repainted first.
				public void mouseEntered(MouseEvent e)
				{
					for(Component c : parentMenu.getMenuComponents())
					{
						if(c instanceof MenuPanel && c != MenuPanel.this)
						{
							((MenuPanel) c).paintBackground = false;
							c.repaint();
						}
					}
					
					paintBackground = true;
					repaint();
				}
				
				// The exit point is converted to parent coordinates and tested against the panel's
				// bounds; the highlight is dropped only when the pointer really lies outside the
				// panel.
				public void mouseExited(MouseEvent e)
				{
					Point pt = new Point(e.getX(), e.getY());
					pt = SwingUtilities.convertPoint(MenuPanel.this, pt, MenuPanel.this.getParent());
					
					if(!MenuPanel.this.getBounds().contains(pt))
					{
						paintBackground = false;
					}
					
					repaint();
				}
			});
		}
		
		/**
		 * Records the block so the first paint can render it into a snapshot image.
		 */
		public void add(Block b)
		{
			super.add(b);
			block = b;
		}
		
		public void paintComponent(Graphics g)
		{
			// When highlighted, JPanel's own painting fills the dark background; otherwise white
			// is filled by hand. The label's background is set to match because the label is
			// opaque and would otherwise show its old color.
			g.clearRect(0, 0, getWidth(), getHeight());
			
			if(paintBackground)
			{
				super.paintComponent(g);
				
				if(l != null)
				{
					l.setBackground(new Color(0x464646));
				}
			}
			
			else
			{
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				if(l != null)
				{
					l.setBackground(new Color(0xffffff));
				}
			}
			
			//Renders the block once into an image and swaps it in as a label
			if(img == null)
			{
				// The block must already have a positive width and height here, since
				// BufferedImage rejects zero sizes. The snapshot replaces the block child with an
				// opaque label, and revalidate and repaint update the panel; later paints only
				// recolor that label.
				img = new BufferedImage(block.getWidth(), block.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = (Graphics2D) img.getGraphics();		
				
				SwingUtilities.paintComponent(g2, block, this, 0, 0, img.getWidth(null), img.getHeight(null));
				g2.dispose();
				removeAll();
				l = new JLabel(new ImageIcon(img));
				l.setOpaque(true);
				l.setAlignmentX(0.0f);
				add(l);				
				revalidate();
				repaint();
			}
		}
	}
	
	public void mouseClicked(MouseEvent e) 
	{
	}

	/**
	 * Mirrors the press forwarding: fields without an edit area pass releases, in block
	 * coordinates, to the block's ghost component adapter, completing drags started on the field.
	 */
	public void mouseReleased(MouseEvent e) 
	{
		if(editArea != null)
		{
			return;
		}
		
		if(parentBlock != null)
    	{
    		if(parentBlock.getGhostComponentAdapter() != null)
			{
		    	parentBlock.getGhostComponentAdapter().mouseReleased(SwingUtilities.convertMouseEvent(this, e, parentBlock));
			}
    	}	
	}
	
	public void mouseEntered(MouseEvent e) 
	{
	}

	/**
	 * Leaving the field always clears rollover so the arrow returns to its idle color.
	 */
	public void mouseExited(MouseEvent e) 
	{
		rollover = false;
		repaint();
	}
	
	/**
	 * Width last applied by the document handlers; -1 until the first insert, which takes WIDTH as
	 * its starting point. The difference from it is what the parent block grows or shrinks by.
	 */
	private int oldWidth = -1;
	/**
	 * Text before the latest change, used as the old side of the next TextChange; seeded on focus,
	 * advanced after each change, and set by undo and redo.
	 */
	private String oldText;		
	
	/**
	 * After text is added: records an undoable edit, resizes the field to fit the new text, and
	 * grows the parent block by the width change.
	 */
	public void insertUpdate(DocumentEvent de) 
	{
		if(editArea != null)
		{
			editArea.markDirty();
			
			// The edit is committed only once a previous text is known, so a change before any
			// focus is not undoable; oldText then advances to the current text either way.
			TextChange edit = new TextChange(oldText, getText(), false);
			SnippetDesigner d = editArea.getParentPanel();
			
			if(d != null && oldText != null)
			{
				d.getUndoManager().commitEdit(edit);
			}
			
			oldText = getText();
		}
		
		if(oldWidth == -1)
		{
			oldWidth = WIDTH;
		}
		
		FontMetrics fm = getFontMetrics(getFont());
		int w = fm.stringWidth(getText());
		// Width is the text width plus RIGHT_PADDING, at least MIN_WIDTH, plus 6. With a dropdown,
		// text 30 pixels wide gives max(44, 17) + 6 = 50, so from the starting 23 the block grows
		// by dx = 27.
		int newWidth = Math.max(w + RIGHT_PADDING, MIN_WIDTH) + 6;
		int dx = newWidth - oldWidth;
		
		Dimension d = new Dimension(newWidth, getPreferredSize().height);				
				
		setPreferredSize(d);		
		setMinimumSize(d);
		setMaximumSize(d);
		
		// The parent, which must be a BlockField for the cast, refreshes its own size around the
		// new field size and is laid out again.
		if(getParent() != null)
		{
			((BlockField) getParent()).refreshFieldSize();
			((BlockField) getParent()).revalidate();
		}
		
		// The parent block is expanded by the width difference and then laid out and repainted.
		parentBlock.expand(null, null, dx);
		parentBlock.revalidate();
		parentBlock.repaint();
		
		oldWidth = newWidth;
		
		if(editArea != null)
		{
			editArea.repaint();
		}
	}

	/**
	 * Counterpart of insertUpdate for removed text; its edits are marked as erases so they merge
	 * only with other erases.
	 */
	public void removeUpdate(DocumentEvent de) 
	{	
		if(editArea != null)
		{
			editArea.markDirty();
			
			TextChange edit = new TextChange(oldText, getText(), true);
			SnippetDesigner d = editArea.getParentPanel();
			
			if(d != null && oldText != null)
			{
				d.getUndoManager().commitEdit(edit);
			}
			
			oldText = getText();
		}
			
		FontMetrics fm = getFontMetrics(getFont());
		int w = fm.stringWidth(getText());
		int newWidth = Math.max(w + RIGHT_PADDING, MIN_WIDTH) + 6;	
		// dx is never positive here: it is the negated size of the width change, so the block
		// shrinks by it, and expand with 0 then lets the block recompute its layout.
		int dx = -Math.abs(newWidth - oldWidth);
		
		Dimension d = new Dimension(newWidth, getPreferredSize().height);

		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		if(getParent() != null)
		{
			((BlockField) getParent()).refreshFieldSize();
			((BlockField) getParent()).revalidate();
		}
		
		parentBlock.shrink(dx);
		
		parentBlock.expand(null, null, 0);
		parentBlock.revalidate();
		parentBlock.repaint();
		
		oldWidth = newWidth;
		
		if(editArea != null)
		{
			editArea.repaint();
		}		
	}

	public void changedUpdate(DocumentEvent arg0)
	{
	}
	
	/**
	 * Undoable text edit for one field, holding the text before and after and whether it came from
	 * removing text. Consecutive edits of the same kind on the same field merge, so a run of
	 * typing undoes in one step.
	 */
	public class TextChange extends AbstractUndoableEdit
	{
		String oldText;
		String newText;
		boolean textErased;
		
		/**
		 * Identifies the owning field, used both to detach its document listener during undo and
		 * redo and to decide which edits may merge.
		 */
		PlainField outer = PlainField.this;
		
		public TextChange(String oldText, String newText, boolean textErased)
		{
			this.oldText = oldText;
			this.newText = newText;
			this.textErased = textErased;
		}
		
		/**
		 * Restores oldText with this field's own document listener detached, so the change is not
		 * recorded as a new edit, while the anonymous verifying listener stays attached. Sizing is
		 * then done here directly, and the field's oldText is reset so the next edit starts from
		 * the restored text.
		 */
		public void undo()
		{
			super.undo();
			
			getDocument().removeDocumentListener(outer);
			
			setText(oldText);		
			
			if(oldWidth == -1)
			{
				oldWidth = WIDTH;
			}
			
			FontMetrics fm = getFontMetrics(getFont());			
			int w = fm.stringWidth(getText());
			// Here the width is the text width plus RIGHT_PADDING, at least MIN_WIDTH, without the
			// 6 added by the document handlers.
			int newWidth = Math.max(w + RIGHT_PADDING, MIN_WIDTH);
			int dx = newWidth - oldWidth;
			
			Dimension d = new Dimension(newWidth, getPreferredSize().height);				
					
			setPreferredSize(d);		
			setMinimumSize(d);
			setMaximumSize(d);
			
			if(getParent() != null)
			{
				((BlockField) getParent()).refreshFieldSize();
				((BlockField) getParent()).revalidate();
			}
			
			parentBlock.expand(null, null, dx);
			parentBlock.revalidate();
			parentBlock.repaint();
			
			oldWidth = newWidth;
			
			if(editArea != null)
			{
				editArea.repaint();
			}

			// Reattached only after the sizing, so the setText above stays out of the undo
			// history.
			getDocument().addDocumentListener(outer);
			
			PlainField.this.oldText = oldText;
		}
		
		/**
		 * Mirror of undo: applies newText with the recording listener detached, resizes the field
		 * and block, and makes newText the baseline for the next edit.
		 */
		public void redo()
		{
			super.redo();
			
			getDocument().removeDocumentListener(outer);
			
			setText(newText);			
			
			if(oldWidth == -1)
			{
				oldWidth = WIDTH;
			}
			
			FontMetrics fm = getFontMetrics(getFont());
			int w = fm.stringWidth(getText());
			int newWidth = Math.max(w + RIGHT_PADDING, MIN_WIDTH);
			int dx = newWidth - oldWidth;
			
			Dimension d = new Dimension(newWidth, getPreferredSize().height);				
					
			setPreferredSize(d);		
			setMinimumSize(d);
			setMaximumSize(d);
			
			if(getParent() != null)
			{
				((BlockField) getParent()).refreshFieldSize();
				((BlockField) getParent()).revalidate();
			}
			
			parentBlock.expand(null, null, dx);
			parentBlock.revalidate();
			parentBlock.repaint();
			
			oldWidth = newWidth;
			
			if(editArea != null)
			{
				editArea.repaint();
			}
			
			getDocument().addDocumentListener(outer);
			
			PlainField.this.oldText = newText;
		}
		
		//Combine characters for undo 
		public boolean addEdit(UndoableEdit anEdit)
		{
			// Merges when the later edit is on the same field and of the same kind: this edit
			// keeps its old text and takes the later new text. Typing a, b, c into an empty field
			// gives ""→"a", "a"→"ab" and "ab"→"abc", merged into one ""→"abc".
			if(anEdit instanceof TextChange)
			{
				TextChange edit = (TextChange) anEdit;
				
				if(outer == edit.outer && textErased == edit.textErased)
				{					
					newText = edit.newText;
					return true;					
				}
			}
			
			// An insert after an erase, or an edit of another field, is not merged and becomes a
			// separate undo step.
			return false;
		}
	}
	
	/**
	 * Non-interactive title row for the menus: the inherited mouse listeners are swapped for no-op
	 * ones so it never arms or fires, and its title is a centered bold label rather than the
	 * item's own text.
	 */
	private static class HeaderMenuItem extends DelayedMenuItem
	{    	
		public HeaderMenuItem(String title)
		{
	        super(title);
	        setUI(new HeaderMenuItemUI());
	        // Removes the listeners the parent class attached and installs the empty ones from the
	        // overrides below, keeping the inherited fields pointing at what is actually attached.
	        removeMouseListener(mouseListener);
	        removeMouseMotionListener(mouseMotionListener);		
    		mouseListener = createMouseListener();
    		mouseMotionListener = createMouseMotionListener();
		    addMouseListener(mouseListener);
		    addMouseMotionListener(mouseMotionListener);
		    // Horizontal glue on both sides of the label in a horizontal BoxLayout centers the
		    // title across the row.
		    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));	   
		    
		    JLabel titleLabel = new JLabel(title);
		    titleLabel.setForeground(Theme.BORDER_COLOR);
		    titleLabel.setFont(Fonts.getSmallBoldFont());
		    
		    add(Box.createHorizontalGlue());
		    add(titleLabel);
		    add(Box.createHorizontalGlue());
		}
		
		/**
		 * Returns a listener that ignores every mouse event, so presses on a header never select
		 * anything.
		 */
		protected MouseListener createMouseListener()
		{
	        return new MouseListener()
	        {
	            @Override
	            public void mouseReleased(MouseEvent event) {}
	            
	            @Override
	            public void mousePressed(MouseEvent event) {}
	            
	            @Override
	            public void mouseExited(MouseEvent event) {}
	            
	            @Override
	            public void mouseEntered(MouseEvent event) {}
	            
	            @Override
	            public void mouseClicked(MouseEvent event) {}
	        };
	    }
		
		/**
		 * Returns a motion listener that ignores moves and drags, so hovering a header never arms
		 * it.
		 */
		protected MouseMotionListener createMouseMotionListener()
		{
	        return new MouseMotionListener()
	        {	            
	            @Override
	            public void mouseMoved(MouseEvent event) {}
	            
	            @Override
	            public void mouseDragged(MouseEvent event) {}
	        };
	    }
	}
	
	/**
	 * Paints only a vertical gradient and a bottom border line; the title comes from the label
	 * child, so the item's own text and icons are never drawn.
	 */
	private static class HeaderMenuItemUI extends DelayedMenuItemUI
	{
	    @Override
	    protected void paintMenuItem(Graphics graphics,
	                                 JComponent component,
	                                 Icon checkIcon,
	                                 Icon arrowIcon,
	                                 Color background,
	                                 Color foreground,
	                                 int defaultTextIconGap)
	    {	    	
	        // Paints on a copy of the Graphics that is disposed afterwards, so the paint set here
	        // does not leak into the caller's drawing.
	        Graphics2D g = (Graphics2D)graphics.create();	        
	        g.setPaint(new Gradient(Theme.BUTTON_BAR_START, Theme.BUTTON_BAR_END).createVerticalGradient(0, getComponent().getHeight()));	
	        g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
	        g.setPaint(Theme.BORDER_COLOR);
	        g.drawLine(0, getComponent().getHeight() - 1, getComponent().getWidth() - 1, getComponent().getHeight() - 1);	    
	        g.dispose();	        
	    }
	    
	    @Override
	    protected int getTextX(Graphics2D graphics)
	    {	        
	        return super.getTextX(graphics);
	    }
	    
	    @Override
	    protected int getTextY(Graphics2D graphics)
	    {
	    	return super.getTextY(graphics);
	    }
	}
}
