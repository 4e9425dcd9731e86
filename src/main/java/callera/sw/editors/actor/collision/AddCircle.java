/*
 * A modal dialog with three spinners for a new circle. show() blocks until it closes and builds
 * the shape through createCircle only when OK was pressed.
 */
package callera.sw.editors.actor.collision;


import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.physics.util.CircleDef;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.OkCancelDialog;

/**
 * Asks for the centre and radius of a new circle shape, starting as a 16 pixel radius circle
 * whose bounds begin at the origin.
 */
@SuppressWarnings("serial")
public final class AddCircle extends OkCancelDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JSpinner x, y, r;
	
	private AddCircle(JFrame owner)
	{
		super(owner, lang.get("shape.add.circle"), 300, 230);
		
		x = FontPage.createSpinner(9999, 0);
		y = FontPage.createSpinner(9999, 0);
		r = FontPage.createSpinner(9999, 1);
		// With the centre at (16, 16) and radius 16, the circle's bounds run from (0, 0) to (32,
		// 32).
		x.setValue(16);
		y.setValue(16);
		r.setValue(16);
		
		add(createContentPanel());
	}
	
	/**
	 * Shows the modal dialog; null when it is cancelled.
	 */
	public static ShapeEntry show(JFrame owner)
	{
		AddCircle dg = new AddCircle(owner);
		// setVisible blocks until the modal dialog closes.
		dg.setVisible(true);
		
		ShapeEntry result = null;
		
		if(dg.ok)
		{
			result = createCircle((Integer) dg.x.getValue(), (Integer) dg.y.getValue(), (Integer) dg.r.getValue());
		}
		
		dg.dispose();
		return result;
	}
	
	/**
	 * A circle shape centred at (x, y) with the density new shapes get. Its ID is set when it is
	 * added to the model.
	 */
	public static ShapeEntry createCircle(int x, int y, int r)
	{
		CircleDef c = ShapeFactory.createCircle(x, y, r);
		// Boxes get the same 0.1 in AddBox.createBox.
		c.density = 0.1f;
		// The -1 is replaced once the shape is added to the model.
		return new ShapeEntry(-1, lang.get("shape.circle"), c);
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		panel.addGenericRow(lang.get("shape.xc"), FontPage.wrapSpinner(x, "px"));
		panel.addGenericRow(lang.get("shape.yc"), FontPage.wrapSpinner(y, "px"));
		panel.addGenericRow(lang.get("shape.r"), FontPage.wrapSpinner(r, "px"));
		panel.finishBlock();
		panel.addVerticalGlue();
		return panel;
	}
}
