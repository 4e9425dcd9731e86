/*
 * A colour slot that keeps either a fixed colour or an attribute id, with variableID -1 meaning
 * the fixed colour is used. It paints a swatch in place of text when no attribute is chosen, and
 * toJava turns the choice into code for the target language. Choosing, setting or copying from
 * another chooser always ends with updateDisplay.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JColorChooser;

import callera.core.engine.base.BaseSnippet;
import callera.sw.loc.LanguagePack;

/**
 * A COLOR slot: either a fixed colour (shown as a swatch) or a colour attribute of the behavior.
 * Choice 0 picks a colour, choice 1 an attribute.
 */
@SuppressWarnings("serial")
public class BlockColorChooser extends ChoiceField
{
	private Color color = Color.BLACK;
	
	public BlockColorChooser(Block parentBlock, BaseSnippet snippet, EditArea editArea, String[] choices)
	{
		super(parentBlock, snippet, editArea, choices);
		updateDisplay();
	}
	
	protected void choose(int index)
	{
		if(index == 0)
		{
			Color c = JColorChooser.showDialog(this, LanguagePack.get().get("block.ccolor"), color);
			
			// A cancelled dialog returns null, which leaves the colour and any chosen attribute as
			// they were.
			if(c != null)
			{
				setColor(c);
			}
		}
		
		else
		{
			chooseVariable("color");
		}
	}
	
	protected String getDisplayText()
	{
		// Without an attribute the text is blank spaces, so the field keeps room for the swatch
		// painted over it.
		return choseVariable() && variableCode() != null ? snippet.getVariables().get(variableID).getDisplayName() : "     ";
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public void setColor(Color color)
	{
		this.color = color;
		// Setting a colour drops any attribute, so the swatch and the colour code are used again.
		variableID = -1;
		updateDisplay();
	}
	
	public void setVariable(int vid)
	{
		variableID = vid;
		updateDisplay();
	}
	
	public void setTo(Block parent, AbstractField f)
	{
		if(f instanceof BlockColorChooser)
		{
			BlockColorChooser c = (BlockColorChooser) f;
			color = c.color;
			variableID = c.variableID;
			updateDisplay();
		}
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if(!choseVariable())
		{
			g.setColor(color);
			// The swatch is inset 3 pixels and leaves 14 on the right for the arrow; a 60 by 20
			// field gets a 43 by 14 swatch at (3, 3).
			g.fillRect(3, 3, getWidth() - 17, getHeight() - 6);
		}
	}
	
	/**
	 * A fixed colour becomes a packed RGB number; an attribute is used by name.
	 */
	public String toJava(int fieldID, Block b, String language)
	{
		if(choseVariable())
		{
			String code = variableCode();
			// An attribute that no longer exists yields Definition.ERROR instead of code.
			return code == null ? Definition.ERROR : code;
		}
		
		// Orange (255, 128, 0) gives "Util.RGBToHex(255,128,0)", or "RGBToHex(255,128,0)" for
		// OBJC.
		String args = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
		
		if(language.equals("OBJC"))
		{
			return "RGBToHex(" + args + ")";
		}
		
		return "Util.RGBToHex(" + args + ")";
	}
}
