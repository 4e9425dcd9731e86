/*
 * A modal dialog with four spinners for a new box. show() builds it from the size of the
 * animation's current image and blocks until it closes. It then turns the spinner values into a
 * ShapeEntry through createBox, which can also be called without the dialog.
 */
package callera.sw.editors.actor.collision;

import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.OkCancelDialog;

/**
 * Asks for the position and size of a new box shape. It starts as the size of the animation's
 * current frame (16x16 without one).
 */
@SuppressWarnings("serial")
public final class AddBox extends OkCancelDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JSpinner x, y, w, h;
	
	private AddBox(JFrame owner, int width, int height)
	{
		super(owner, lang.get("shape.add.box"), 300, 230);
		
		x = FontPage.createSpinner(9999, 0);
		y = FontPage.createSpinner(9999, 0);
		w = FontPage.createSpinner(9999, 1);
		h = FontPage.createSpinner(9999, 1);
		// The width and height start at the current frame's size; x and y keep their 0.
		w.setValue(width);
		h.setValue(height);
		
		add(createContentPanel());
	}
	
	/**
	 * Shows the modal dialog; null when it is cancelled. The box's vertices go clockwise from its
	 * top left corner, the order the box editor reads.
	 */
	public static ShapeEntry show(JFrame owner, EditableAnimation anim)
	{
		Image img = anim == null ? null : anim.getCurrentImage();
		// The image's reported size is used as it is.
		int width = img == null ? 16 : img.getWidth(null);
		int height = img == null ? 16 : img.getHeight(null);
		
		AddBox dg = new AddBox(owner, width, height);
		// For the modal dialog, setVisible blocks until it closes, so ok and the spinner values
		// below are the user's final choice.
		dg.setVisible(true);
		
		ShapeEntry result = null;
		
		if(dg.ok)
		{
			// The spinners hold Integer values.
			result = createBox((Integer) dg.x.getValue(), (Integer) dg.y.getValue(), (Integer) dg.w.getValue(), (Integer) dg.h.getValue());
		}
		
		dg.dispose();
		return result;
	}
	
	/**
	 * A box shape with the density new shapes get. Its ID is set when it is added to the model.
	 */
	public static ShapeEntry createBox(int x, int y, int w, int h)
	{
		PolygonDef box = ShapeFactory.createBox2(x, y, w, h);
		// Circles get the same 0.1 in AddCircle.createCircle.
		box.density = 0.1f;
		// The -1 is replaced once the shape is added through the shape pane.
		return new ShapeEntry(-1, lang.get("shape.box"), box);
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		panel.addGenericRow(lang.get("shape.x"), FontPage.wrapSpinner(x, "px"));
		panel.addGenericRow(lang.get("shape.y"), FontPage.wrapSpinner(y, "px"));
		panel.addGenericRow(lang.get("shape.w"), FontPage.wrapSpinner(w, "px"));
		panel.addGenericRow(lang.get("shape.h"), FontPage.wrapSpinner(h, "px"));
		panel.finishBlock();
		panel.addVerticalGlue();
		return panel;
	}
}
