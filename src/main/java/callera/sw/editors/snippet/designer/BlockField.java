/*
 * A panel inside a block that shows either an editable text field or a nested block in the same
 * slot. switchToField and switchToNested swap the displayed child and copy its preferred size onto
 * the panel. Verification, type removal and edit-area updates go to the nested block when one is
 * set, and otherwise to the text field. The panel also serves as its own BlockFieldOverride, so
 * setTo can copy text or a cloned nested block from another field.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import callera.sw.util.EscapeChars;
import callera.sw.util.debug.Debug;

public class BlockField extends JPanel implements AbstractField, BlockFieldOverride
{
	/**
	 * Block that owns this field; width changes are reported to it through expand.
	 */
	private Block parent;
	/**
	 * Text field created once in the constructor and kept while a nested block is shown.
	 */
	private PlainField field;
	/**
	 * Block currently plugged into this slot, or null when the text field is in use.
	 */
	private Block nested;
	
	public BlockField(EditArea editArea, Block parent, Definition.Type type, int ID)
	{
		super();
		// Fully transparent and non-opaque so the owning block's painting shows around the child.
		setBackground(new Color(0,0,0,0));
		setOpaque(false);
		setBorder(null);
		setLayout(new BorderLayout());
		
		this.parent = parent;
		field = new PlainField(editArea, parent, type, this, ID);
		field.setAlignmentY(0.5f);
		setAlignmentY(0.5f);
		switchToField();
	}
	
	public void setEditArea(EditArea area)
	{
		if(nested != null)
		{
			nested.setEditArea(area);
		}
	}
	
	/**
	 * Copies content only from sources reporting isOverridden; any other field leaves this one
	 * unchanged.
	 */
	public void setTo(Block parent, AbstractField f)
	{
		if(f instanceof BlockFieldOverride && ((BlockFieldOverride) f).isOverridden())
		{
			BlockFieldOverride bfo = (BlockFieldOverride) f;
			BlockField field = bfo.getBlockField();
			
			if(field.hasNested())
			{
				// Clones the source's nested block rather than sharing it, since one Swing
				// component can sit in only one container.
				Block cloned = field.getNested().clone(false);
				cloned.setParentBlock(parent, this);
				// Width the owner must grow by: the clone's preferred width minus the source's
				// plain text-field width; a 90-pixel clone replacing a 30-pixel field gives 60.
				int dw = cloned.getPreferredSize().width - bfo.getBFOSize().width;
				setNested(cloned);
				parent.expand(parent, this, dw);
				parent.getEditArea().refreshElement(parent);
			}
			
			else
			{
				this.field.setText(field.getFieldValue());
			}
		}
	}
	
	public void removeAllBlocksOfType(String tag)
	{
		if(hasNested())
		{
			nested.removeAllBlocksOfType(tag);
		}
	}
	
	/**
	 * A nested block answers for itself; a plain field that fails takes keyboard focus, so the
	 * user lands on the bad entry.
	 */
	public boolean verify()
	{
		if(!hasNested())
		{
			boolean result = field.verify();
			
			if(result == false)
			{
				field.requestFocusInWindow();
			}
			
			field.repaint();
			repaint();
			
			Debug.error("Result for: " + parent.getDefinition().tag + " - " + result);
			
			return result;
		}
		
		return nested.verify();
	}

	/* - - - - - Plain case - - - - - */

	public PlainField getField() {return field;}

	@Override
	public void disableField() {field.setEnabled(false);}

	public Block getParentBlock() {return parent;}
	
	/* - - - - - Block case - - - - - */
	
	public void setNested(Block b)
	{
		nested = b;
	}
	
	public Block getNested()
	{
		return nested;
	}
	
	public boolean hasNested()
	{
		return nested != null;
	}
	
	/* - - - - - Universal - - - - - */
	
	public String getFieldValue()
	{
		return field.getText();
	}
	
	public void setFieldValue(Object val)
	{
		// Returns before the width measurement when there is no text field.
		if(field == null)
		{
			return;
		}

		int oldWidth = getPreferredSize().width;
		
		// The value is decoded from XML escapes before display, so stored escaped text shows as
		// plain characters.
		field.setText(EscapeChars.fromXML(val.toString()));
		
		int newWidth = getPreferredSize().width;
		int dx = newWidth - oldWidth;

		// A shrink calls expand with 0; a growth passes the negated delta, so going from 40 to 55
		// pixels passes -15.
		if(dx < 0)
		{
			getParentBlock().expand(null, null, 0);
		}
		
		else
		{
			getParentBlock().expand(null, null, -(newWidth - oldWidth));
		}
		
		getParentBlock().revalidate();
		getParentBlock().repaint();
	}

	/**
	 * Drops any nested block and shows the text field again, resizing the panel to match it.
	 */
	public void switchToField()
	{
		nested = null;
		removeAll();
		add(field, BorderLayout.CENTER);
		refreshFieldSize();
		revalidate();
	}
	
	public void refreshFieldSize()
	{
		if(!hasNested())
		{
			setPreferredSize(field.getPreferredSize());
		}
		
		else
		{
			setPreferredSize(nested.getPreferredSize());
		}
	}
	
	public Dimension getPlainPreferredSize()
	{
		return field.getPreferredSize();
	}
	
	/**
	 * Expects nested to be set first, for example by setNested.
	 */
	public void switchToNested()
	{
		removeAll();
		add(nested, BorderLayout.CENTER);
		refreshFieldSize();
		revalidate();
	}

	/**
	 * Always true, so setTo on another BlockField always copies from this one.
	 */
	@Override
	public boolean isOverridden()
	{
		return true;
	}

	@Override
	public BlockField getBlockField()
	{
		return this;
	}

	@Override
	public void setOverride(boolean override)
	{
		//Won't do anything.
	}

	/**
	 * Reports the text-field size even while a nested block is displayed.
	 */
	@Override
	public Dimension getBFOSize()
	{
		return getPlainPreferredSize();
	}

	@Override
	public Rectangle getBFOBounds()
	{
		return getBounds();
	}	
}
