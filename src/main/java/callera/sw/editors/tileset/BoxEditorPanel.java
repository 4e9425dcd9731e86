/*
 * Lays out a box-shape editor with a fixed-size preview on the left, centred vertically between
 * glue, and a BoxEditor on the right bound to the same ShapeEntry. The BoxEditor changes the
 * entry's vertices and then calls refreshShape, which only repaints the preview. The OK button
 * passed in is exposed so the BoxEditor's name check can enable or disable it.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.editors.actor.collision.ShapeUtil;
import callera.sw.lnf.Theme;

public class BoxEditorPanel extends JPanel
{
	private ShapeEntry model;	
	private BoxEditor editor;	
	private ShapeEditPane canvas;	
	private JButton okButton;
	
	public BoxEditorPanel(JButton okButton, ShapeEntry model)
	{
		this.model = model;
		this.okButton = okButton;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		canvas = new ShapeEditPane();	
				
		JPanel wrapper = new JPanel();
		wrapper.setOpaque(false);
	    wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
		wrapper.add(Box.createVerticalGlue());
		wrapper.add(canvas);
		wrapper.add(Box.createVerticalGlue());	
		
		add(wrapper, BorderLayout.WEST);	
		add(editor = new BoxEditor(this, model), BorderLayout.CENTER);
	}
	
	protected JButton getButton()
	{
		return okButton;
	}
	
	public void refreshShape(ShapeEntry model)
	{
		canvas.repaint();
	}
	
	public ShapeEntry getResult()
	{
		return model;
	}
	
	public boolean verify()
	{
		return editor.verify();
	}
	
	class ShapeEditPane extends JPanel
    {
    	public ShapeEditPane()
    	{      
    		setLayout(new BorderLayout());
    		setBackground(Theme.LIGHT_BG_COLOR);
    		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));		
    		// Minimum, preferred and maximum sizes are equal, so BoxLayout keeps the preview at
    		// 103 pixels square, which leaves 101 inside the 1-pixel border.
    		setMinimumSize(new Dimension(103, 103));
    		setPreferredSize(new Dimension(103, 103));
    		setMaximumSize(new Dimension(103, 103));
    	}
    	
    	@Override
    	public void paintComponent(Graphics g)
    	{
    		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    		super.paintComponent(g);
    		    		
    		// The shift starts drawing inside the 1-pixel border. It is undone afterwards so later
    		// painting on this Graphics is not offset.
    		g.translate(1, 1);
    		    		
    		ShapeUtil.fill(g, model, false, -1);
    		
    		g.translate(-1, -1);
    	}
    }
}
