/*
 * Edits a polygon collision shape by dragging its vertices on a zoomable canvas, next to a
 * PolyEditor built on the same ShapeEntry. Both sides work on the PolygonDef held by the model. A
 * drag on the canvas moves a vertex in model coordinates, selects that vertex's row in the editor
 * and asks the editor to refresh it, while refreshShape and markAsSelected only repaint the
 * canvas. Each vertex move rechecks convexity, which drives the editor's concave warning and
 * enables the supplied OK button only for a convex shape. Zoom buttons in the toolbar rescale the
 * canvas between a quarter and eight times.
 */
package callera.sw.editors.tileset;

import com.jidesoft.swing.PaintPanel;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.physics.util.PolygonDef;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.editors.actor.collision.ShapeUtil;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;

public class PolyEditorPanel extends JPanel implements ActionListener
{
	private static LanguagePack lang = LanguagePack.get();

	private ShapeEntry model;
	private PolyEditor editor;
	private ShapeEditPane canvas;
	private JButton okButton;
	/**
	 * Selects the tile branch of ShapeEditPane.paintComponent, which stretches the image to a
	 * 120-unit square before zooming.
	 */
	private boolean isTile;
	
	public PolyEditorPanel(JButton okButton, ShapeEntry model, boolean usePrecision, Image img, int actorWidth, int actorHeight, boolean isTile)
	{
		this.model = model;
		this.okButton = okButton;
		this.isTile = isTile;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);	
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));		
		
		//Create Canvas
		canvas = new ShapeEditPane(img, actorWidth, actorHeight);
	
		//Scroller
		JPanel wrapper = new JPanel(new GridBagLayout());
		wrapper.setBackground(Theme.APP_COLOR);		
		wrapper.add(canvas);
				
		JScrollPane scroller = UI.createScrollPane(wrapper);		
		scroller.setPreferredSize(new Dimension(350,1));
		scroller.setBackground(Theme.BG_COLOR);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		//Right Side
		JPanel rightSide = new JPanel(new BorderLayout());
		rightSide.add(createToolbar(), BorderLayout.NORTH);
		rightSide.add(scroller, BorderLayout.CENTER);
		
		add(rightSide, BorderLayout.EAST);
		// The editor is assigned here, inside the add call, and must exist before
		// adjustUIAccordingToConvexity runs on the next line, because that method calls into it.
		add(editor = new PolyEditor(this, model, usePrecision, actorWidth, actorHeight), BorderLayout.CENTER);
		adjustUIAccordingToConvexity();
	}
	
	public JPanel createToolbar()
	{
		PaintPanel buttonPanel = new PaintPanel();
	
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR), BorderFactory.createEmptyBorder(8, 6, 6, 6)));		
		buttonPanel.setVertical(true);
		buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);	
		buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		  
		// Each zoom action is copied before its listener is set, so this panel's listener goes on
		// the copy and not on the action that Actions returns.
		SAction zoomIn = Actions.getAction("tools.zoom.in").getCopy();
		zoomIn.setListener(this);
        AbstractButton b;
        buttonPanel.add(b = UI.createMacButton(zoomIn, lang.get("tools.zoom.in")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        // The label passed above is cleared once the button exists, so the button carries no
        // visible text.
        b.setText("");
					        
		SAction zoomOut = Actions.getAction("tools.zoom.out").getCopy();
		zoomOut.setListener(this);
        buttonPanel.add(b = UI.createMacButton(zoomOut, lang.get("tools.zoom.out")));
        buttonPanel.add(Box.createHorizontalStrut(8));
        b.setText("");
				      	
		return buttonPanel;
	}

	public void actionPerformed(ActionEvent e) 
	{
		// Commands are matched against the localized labels passed to UI.createMacButton in
		// createToolbar; any other command is ignored.
		if(e.getActionCommand().equals(lang.get("tools.zoom.in")))
		{
			canvas.zoomIn();
			revalidate();
			repaint();
		}
		
		else if(e.getActionCommand().equals(lang.get("tools.zoom.out")))
		{
			canvas.zoomOut();
			revalidate();
			repaint();
		}		
	}
	
	protected JButton getButton()
	{
		return okButton;
	}
	
	/**
	 * The argument is not used; the canvas repaints from the panel's own model.
	 */
	public void refreshShape(ShapeEntry model)
	{
		canvas.repaint();
	}
	
	/**
	 * The index is not used; painting reads the selected row back from the editor.
	 */
	public void markAsSelected(int index)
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
	
	public void adjustUIAccordingToConvexity()
	{
		// Casts the model's shape to PolygonDef, so the model must hold a polygon; a concave shape
		// shows the warning and disables OK, a convex one clears the warning and enables OK.
		boolean convex = ((PolygonDef) model.getShape()).isConvex();
		editor.updateConcaveWarning(!convex);
		okButton.setEnabled(convex);
	}
	
	class ShapeEditPane extends JPanel implements MouseListener, MouseMotionListener 
	{
		private Image img;
		private int w;
		private int h;
		private float scale = 1.0f;
		/**
		 * Index of the vertex being dragged, or -1 when no drag is in progress; mousePressed sets
		 * it and mouseReleased clears it.
		 */
		private int draggedPoint = -1;
		
		public ShapeEditPane(Image img, int actorWidth, int actorHeight)
		{
			this.img = img;
			
			setLayout(new BorderLayout());
			setBackground(Theme.LIGHT_BG_COLOR);
			setBorder(BorderFactory.createMatteBorder(1,1,1,1, Theme.BORDER_COLOR));
			
			// The two extra pixels leave room for the one-pixel matte border on each side.
			Dimension d = new Dimension(actorWidth + 2, actorHeight + 2);
			setMinimumSize(d);
			setPreferredSize(d);
			setMaximumSize(d);
			
			w = actorWidth;
			h = actorHeight;
			
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		public void mousePressed(MouseEvent e)
		{
			PolygonDef p = (PolygonDef) model.getShape();
			
			int counter = 0;
			for(Vec2 v : p.getVertexList())
			{
				// Hit test in screen pixels: each vertex is scaled to the view and gets a square
				// 12 times the scale wide. At scale 2, a vertex at (10, 5) maps to (20, 10) and
				// catches presses from (8, -2) up to just before (32, 22). The first vertex hit
				// wins, and a press that hits none leaves draggedPoint unchanged.
				final int TOLERANCE = (int) (6 * scale);
				
				int x = (int) (scale * v.x);
				int y = (int) (scale * v.y);
				
				if(new Rectangle(x - TOLERANCE, y - TOLERANCE, TOLERANCE * 2, TOLERANCE * 2).contains(e.getPoint()))
				{
					draggedPoint = counter;
					editor.setSelectedRow(draggedPoint);
					return;
				}
					
				counter++;
			}		
		}
		
		public void mouseReleased(MouseEvent e)
		{
			draggedPoint = -1;
		}
		
		public void mouseDragged(MouseEvent e)
		{	
			if(draggedPoint >= 0)
			{
				// Converts screen to model coordinates by dividing by the zoom and truncating: at
				// scale 4, a pointer at x = 37 stores 9. The vertex in the list is changed in
				// place.
				int x = (int) ((1 / scale) * e.getX());
				int y = (int) ((1 / scale) * e.getY());
				
				PolygonDef p = (PolygonDef) model.getShape();
				p.getVertexList().get(draggedPoint).x = x;
				p.getVertexList().get(draggedPoint).y = y;
				adjustUIAccordingToConvexity();
				
				editor.setSelectedRow(draggedPoint);
				editor.refresh(draggedPoint);				
				repaint();
			}
		}
		
		public void mouseClicked(MouseEvent e) {}
		public void mouseMoved(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		
		public void zoomIn()
		{
			// setZoomScale clamps the doubled value, so from 1 the steps go 2, 4, 8 and then stay
			// at 8; zooming out goes 0.5, 0.25 and stays there.
			setZoomScale(scale * 2);			
			resetSize(w, h);
			revalidate();
			repaint();
		}
		
		public void zoomOut()
		{
			setZoomScale(scale / 2);
			resetSize(w, h);
			revalidate();
			repaint();
		}
		
		public void resetSize(int w, int h)
		{
			// Size follows the zoom from the stored actor size: a 100×60 actor at scale 2 becomes
			// 200×120.
			Dimension d = new Dimension((int) (scale * w), (int) (scale * h));
			setMinimumSize(d);
			setPreferredSize(d);
			setMaximumSize(d);
		}
		
		private void setZoomScale(float scale)
		{
			if(scale > 8)
			{
				scale = 8;
			}
			
			else if(scale < .25)
			{
				scale = .25f;
			}
			
			this.scale = scale;
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
				Graphics2D g2 = (Graphics2D) g;
				
				super.paintComponent(g);

				if(isTile && img != null)
				{
					// The image is first stretched to a 120-unit square and then zoomed. The later
					// scale undoes only the stretch, so handles draw under the zoom alone.
					g2.scale(120.0f / (float) img.getWidth(null), 120.0f / (float) img.getHeight(null));
					g2.scale(scale, scale);
				
					drawImage(g2);
					
					g2.scale(img.getWidth(null) / 120.0f, img.getHeight(null) / 120.0f);
					
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					drawHandles(g2);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					
					// Undoes the zoom so the transform ends as it began; the tile branch returns
					// here and skips the plain branch below.
					g2.scale(1/scale, 1/scale);
					return;
				}
				
				g2.scale(scale, scale);
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
								
				// With an image, the outline is drawn as handles over the faded picture. Without
				// one, the shape is filled one pixel inside the border.
				if(img != null)
				{
					drawImage(g2);
					drawHandles(g2);
				}
				
				else
				{
					g.translate(1,1);					
					// The last flag is true from scale 2 upward.
					ShapeUtil.fill(g, model, true, editor.getSelectedRow(), false, (scale >= 2));
					g.translate(-1,-1);
				}
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g2.scale(1/scale, 1/scale);
		}
	
		private void drawImage(Graphics2D g2)
		{
			AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f);
			Composite composite = g2.getComposite();
			// Draws the image at half opacity, then restores the composite that was set before.
			g2.setComposite(alpha);
			g2.setColor(Color.WHITE);
			g2.drawImage(img, 1, 1, null);
			g2.setComposite(composite);
		}
		
		private void drawHandles(Graphics2D g2)
		{
			// 7 / scale is truncated and then capped at 2: scale 1 gives 2, scale 4 gives 1 and
			// scale 8 gives 0.
			int handleSize = (int) (7 / scale);
			
			handleSize = Math.min(handleSize, 2);
			
			// The handle pass is shifted one pixel right, and the shift is undone afterwards,
			// leaving the transform as it was.
			g2.translate(1, 0);
			
			ShapeUtil.fill(g2, handleSize, model, true, editor.getSelectedRow(), true, false);
			
			g2.translate(-1,0);
		}
	}
	
	/**
	 * Releases the editor and drops the model, editor and canvas references. Other methods that
	 * use these fields fail on null afterwards, so this must be the last call.
	 */
	public void dispose()
	{
		removeAll();
		editor.dispose();
		
		model = null;
		editor = null;
		canvas = null;			
	}
}
