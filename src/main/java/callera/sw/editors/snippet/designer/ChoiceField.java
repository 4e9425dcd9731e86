/*
 * Base panel for block slots whose value is picked from a popup menu. It keeps the parent block,
 * snippet, edit area and choices, and the attribute id shared by subclasses. Subclasses supply
 * choose and getDisplayText, and updateDisplay turns the display text into the label and passes
 * any width change to the parent block. With no edit area the field is in the palette, so presses
 * and drags go to the parent block's ghost adapters instead of opening the menu.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;

/**
 * Common look and behaviour of the block slots that show a chosen object (scene object, resource,
 * colour). A click in the edit area opens the menu of choices; in the palette, mouse events are
 * handed to the block so the slot drags its block like the rest of it.
 */
@SuppressWarnings("serial")
public abstract class ChoiceField extends JPanel implements AbstractField, MouseListener, MouseMotionListener
{
	protected Block parentBlock;
	protected BaseSnippet snippet;
	protected EditArea editArea;
	protected String[] choices;
	
	protected JLabel label;
	/**
	 * Fill and border of the rounded background, replaced through refreshColor.
	 */
	protected Color bg = Color.LIGHT_GRAY;
	protected Color border = Color.LIGHT_GRAY.brighter();
	
	/**
	 * The attribute chosen in place of a fixed value, -1 when none.
	 */
	protected int variableID = -1;
	
	public ChoiceField(Block parentBlock, BaseSnippet snippet, EditArea editArea, String[] choices)
	{
		this.parentBlock = parentBlock;
		this.snippet = snippet;
		this.editArea = editArea;
		// Null choices become an empty array, so the menu opens with no items.
		this.choices = choices == null ? new String[0] : choices;
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		// Centres the field vertically in the block's row.
		setAlignmentY(0.5f);
		
		label = new JLabel();
		label.setFont(Block.blockFont);
		label.setForeground(Color.BLACK);
		add(label);
		
		addMouseListener(this);
		addMouseMotionListener(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	/**
	 * Runs the action of the choice at index.
	 */
	protected abstract void choose(int index);
	
	/**
	 * The text shown for the current choice.
	 */
	protected abstract String getDisplayText();
	
	public abstract String toJava(int fieldID, Block b, String language);
	
	public boolean choseVariable()
	{
		return variableID != -1;
	}
	
	public int getVariableID()
	{
		return variableID;
	}
	
	public BaseSnippet getSnippet()
	{
		return snippet;
	}
	
	/**
	 * The code of the chosen attribute, or null when it no longer exists.
	 */
	protected String variableCode()
	{
		if(snippet == null)
		{
			return null;
		}
		
		BaseVariable v = snippet.getVariables().get(variableID);
		return v == null ? null : v.getName();
	}
	
	/**
	 * Lets the user pick an attribute of the given type; returns false when none was chosen.
	 */
	protected boolean chooseVariable(String type)
	{
		if(snippet == null)
		{
			return false;
		}
		
		int id = callera.sw.editors.snippet.vars.VariableChooser.showDialog(snippet, type);
		
		// A cancelled dialog, a negative id or an attribute that no longer exists all leave
		// variableID as it was.
		if(id < 0 || snippet.getVariables().get(id) == null)
		{
			return false;
		}
		
		variableID = id;
		return true;
	}
	
	/**
	 * Refreshes the text and lets the enclosing block take up the change in width.
	 */
	public void updateDisplay()
	{
		int oldWidth = getPreferredSize().width;
		
		String text = getDisplayText();
		// The small down-pointing triangle marks the field as a menu; a null text leaves the label
		// empty with no triangle.
		label.setText(text == null ? "" : text + " \u25be");
		// The layout keeps the sizes it measured last until it is invalidated, which the label's
		// change does not do while this field is not yet laid out.
		invalidate();
		// Clearing the fixed size makes getPreferredSize measure the new text instead of returning
		// the size set last time.
		setPreferredSize(null);
		
		Dimension d = getPreferredSize();
		// Keeps the field at least 16 pixels high.
		setPreferredSize(new Dimension(d.width, Math.max(d.height, 16)));
		
		// Growing from 40 to 55 pixels gives 15, passed to shrink only when the field sits
		// directly in its parent block.
		int dw = getPreferredSize().width - oldWidth;
		
		if(dw != 0 && parentBlock != null && getParent() == parentBlock)
		{
			parentBlock.shrink(dw);
			parentBlock.revalidate();
		}
		
		revalidate();
		repaint();
	}
	
	protected void changed()
	{
		updateDisplay();
		
		if(editArea != null)
		{
			// Besides refreshing, flags the edit area so the change counts as unsaved.
			editArea.markDirty();
		}
	}
	
	public void refreshColor(Color bg, Color border)
	{
		this.bg = bg;
		this.border = border;
		repaint();
	}
	
	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void disableField()
	{
	}
	
	public void setEditArea(EditArea area)
	{
		editArea = area;
	}
	
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(bg);
		// Width and height minus one keep the right and bottom border inside the field.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
		g2.setColor(border);
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
	}
	
	protected void showMenu(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		
		for(int i = 0; i < choices.length; i++)
		{
			// A final copy of the index for the listener, so each item runs choose with its own
			// position.
			final int index = i;
			JMenuItem item = new JMenuItem(choices[i]);
			
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					choose(index);
					changed();
				}
			});
			
			menu.add(item);
		}
		
		menu.show(this, 0, getHeight());
	}
	
	public void mousePressed(MouseEvent e)
	{
		if(editArea == null)
		{
			if(parentBlock != null && parentBlock.getGhostComponentAdapter() != null)
			{
				// In the palette, the press is converted to the block's coordinates so the block's
				// drag starts as if it had been pressed itself.
				parentBlock.getGhostComponentAdapter().mousePressed(SwingUtilities.convertMouseEvent(this, e, parentBlock));
			}
			
			return;
		}
		
		// The menu opens on press rather than click.
		showMenu(e);
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if(editArea == null && parentBlock != null && parentBlock.getGhostComponentAdapter() != null)
		{
			parentBlock.getGhostComponentAdapter().mouseReleased(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if(editArea == null && parentBlock != null && parentBlock.getGhostMotionAdapter() != null)
		{
			parentBlock.getGhostMotionAdapter().mouseDragged(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}
	
	public void mouseMoved(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
