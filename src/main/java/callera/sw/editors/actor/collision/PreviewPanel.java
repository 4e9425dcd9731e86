/*
 * Shows frame 0 of an animation, zoomed and surrounded by a margin, with its collision shapes
 * drawn on top, and lets the user select, rubber-band select, drag and arrow-nudge those shapes.
 * Mouse positions are turned into image-local coordinates first. The press, drag and release
 * handlers then update the shared state: currentSelection, usingRubberband, ctrlDown, the grab
 * offset and the selection's ghost rectangle. A release commits a ghost drag as a move. Each
 * selection change is reported to the editor through setSelection. A move is applied only when the
 * translated bounds stay inside the image rectangle and every polygon in the selection passes the
 * box test.
 */
package callera.sw.editors.actor.collision;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;

import callera.core.engine.shapes.ShapeEntry;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.data.EditableAnimation;
import callera.sw.lnf.Theme;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public class PreviewPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener
{
	//--------------------------		
	
	private ShapePane editor;
	
	/**
	 * Frame 0 of this animation sets the drawable area; when it has no image, a 16x16 area is used
	 * instead.
	 */
	private EditableAnimation animModel;
	
	/** Collision model holding the shapes. */
	private CollisionModel shapes;
	
	/** Panel that displays mouse position and zoom at the bottom. */
	private BottomShapeBar bottomBar;
	
	/** Current selection of shapes. */
	private Selection currentSelection;
	
	/**
	 * Margin in unscaled pixels on every side of the image; the image origin sits at (OFFSET,
	 * OFFSET) before scaling, so a screen point equals (local + OFFSET) * scale.
	 */
	private int OFFSET = 60;
	
	/**
	 * Kept between 0.25 and 8 by setZoomScale; zoomIn and zoomOut step it by powers of two
	 * starting from 1.
	 */
	private float scale = 1f;
	
	/**
	 * Size last passed to resetSize, reused so that a zoom change can recompute the preferred
	 * size.
	 */
	private int currWidth;
	private int currHeight;
	
	public void zoomIn()
	{
		// Doubling past the limit is clamped, e.g. 8 * 2 = 16 becomes 8; revalidate lets an
		// enclosing container pick up the new preferred size.
		setZoomScale(scale * 2.0f);
		resetSize(currWidth, currHeight);
		revalidate();
		repaint();
	}
	
	public void zoomOut()
	{
		// Halving below the limit is clamped, e.g. 0.25 / 2 = 0.125 becomes 0.25.
		setZoomScale(scale / 2.0f);
		resetSize(currWidth, currHeight);
		revalidate();
		repaint();
	}
	
	private void setZoomScale(float scale)
	{
		// The upper and lower bounds are checked on the local parameter before it is stored, so
		// the field never holds an out-of-range value.
		if(scale > 8.0f)
		{
			scale = 8.0f;
		}
		
		else if(scale < 0.25)
		{
			scale = 0.25f;
		}
		
		this.scale = scale;
		// The bottom bar shows the clamped value, not the requested one.
		bottomBar.updateZoom(scale);
	}
	
	/**
	 * Disposes the selection before dropping the reference to it, then empties and hides the
	 * panel.
	 */
	public void dispose()
	{
		editor = null;
		animModel = null;
		shapes = null;		
		bottomBar = null;
		
		if(currentSelection != null)
		{
			currentSelection.dispose();
		}
		
		currentSelection = null;
	
		removeAll();
		setVisible(false);
	}
	
	/** Tell the application that we have modified the shape list. */
	public void markDirty()
	{
		// Delegates to the editor, so it needs editor to still be set.
		editor.setDirty();
	}
	
	public PreviewPanel(EditableAnimation model, CollisionModel shapes, BottomShapeBar bottomBar, ShapePane editor) 
	{
		super();		
		setBackground(Theme.LIGHT_BG_COLOR);
		
		this.editor = editor;

		// The preferred size comes from frame 0 only; other frames of the animation are not
		// consulted.
		Image img = model.getImage(0);
		int w = 16;
		int h = 16;
		
		if (img != null)
		{
			w = img.getWidth(null);
			h = img.getHeight(null);
		}
		
		// Called before animModel is assigned, which works because resetSize reads only scale and
		// OFFSET.
		resetSize(w, h);

		this.animModel = model;
		
		this.shapes = shapes;
		this.bottomBar = bottomBar;

		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
				
		// With exactly one shape, a non-strict region query from the image origin, extended by
		// twice the margin, picks it; with more, only the first selection the collection yields is
		// selected, and break stops after that one.
		if(shapes.getShapes().size() == 1)
		{
			selectObjectsInRegion(new Rectangle(0, 0, w + OFFSET * 2, h + OFFSET * 2), false);
		}		
		else if(shapes.getShapes().size() > 1)
		{			
			for(Iterator<Selection> i = shapes.getSelections().iterator(); i.hasNext();)
			{
				Selection e = i.next();
				
				//Select the first shape only.
				select(e);
				break;
			}			
		}	
		
		// Initial zoom display; the constructor does not go through setZoomScale.
		bottomBar.updateZoom(scale);
	}

	public void resetSize(int w, int h) 
	{
		currWidth = w;
		currHeight = h;
		
		// Example: a 32x32 image at scale 2 gives 2 * (120 + 32) = 304 pixels on each side.
		Dimension d = new Dimension
		(
			(int) (scale * (2 * OFFSET + w)), 
			(int) (scale * (2 * OFFSET + h))
		);
		
		setMinimumSize(d);
		setPreferredSize(d);
	}
	
	public void setAnimationName(String name)
	{
		bottomBar.setAnimationName(name);
	}
	
	@Override
	public void paintComponent(Graphics g) 
	{
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Frame 0 is read on every paint, so a changed image shows on the next repaint.
		Image img = animModel.getImage(0);
		int w = 16;
		int h = 16;

		if (img != null)
		{
			w = img.getWidth(null);
			h = img.getHeight(null);
		}

		// The background is filled before any transform is applied, so it covers the whole panel.
		super.paintComponent(g);					
					
		Graphics2D g2 = ((Graphics2D)g);
		// Scaling before translating makes the translation unscaled: local (x, y) lands at ((x +
		// OFFSET) * scale, (y + OFFSET) * scale), the inverse of translateToLocalX and
		// translateToLocalY.
		g2.scale(scale, scale);
		g2.translate(OFFSET, OFFSET);
		
		Composite composite = g2.getComposite();
		// The image is drawn at half opacity so shapes and handles stay visible over it.
		g2.setComposite(alpha);		
		g2.drawImage(img, 0, 0, null);

		// The previous composite is restored so that the outline and the shapes draw opaque.
		g2.setComposite(composite);

		
		g2.setColor(Theme.BG_COLOR);
		// Outlines the image area at the same w and h that withinBounds checks against.
		g2.drawRect(0, 0, w, h);
		
		for(ShapeEntry e : shapes.getShapes())
		{
			ShapeUtil.draw(g2, e);
		}
		
		// The selection is painted after the shapes, so handles, ghost and rubber band appear on
		// top.
		paintSelection(g2);
		// Undoes the transforms in reverse order so the panel border below is drawn in plain
		// screen pixels.
		g2.translate(-OFFSET, -OFFSET);
		g2.scale(1f/scale, 1f/scale);
		
		g2.setColor(Theme.BORDER_COLOR);
		g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
	
	public int translateToLocalX(MouseEvent e)
	{
		// Example: at scale 2 a mouse x of 150 gives 75 - 60 = 15; the int cast truncates toward
		// zero, so a local value of -0.5 becomes 0.
		return (int) (e.getX() / scale - OFFSET);
	}
	
	public int translateToLocalY(MouseEvent e)
	{
		return (int) (e.getY() / scale - OFFSET);
	}
	
	public Selection getCurrentSelection()
	{
		return currentSelection;
	}
	
	@Override
	public void mouseMoved(MouseEvent e) 
	{		
		if(bottomBar != null)
		{
			// The position is offset by the scaled margin but is not divided by scale, so the bar
			// reports zoomed pixels.
			bottomBar.update
			(
				(int)(e.getX() - scale * OFFSET), 
				(int)(e.getY() - scale * OFFSET)
			);
		}
		
		// Focus is requested so that this panel's KeyListener receives the arrow, Delete and
		// Backspace keys.
		requestFocusInWindow();
	}
	
	@Override
	public void mouseEntered(MouseEvent e) 
	{		
		requestFocusInWindow();
	}

	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) 
	{
		// Held state is set for Meta or Control, or when the modifiers equal exactly the platform
		// menu-shortcut mask; keyReleased clears it with the same test.
		if(e.getKeyCode() == KeyEvent.VK_META
		|| e.getKeyCode() == KeyEvent.VK_CONTROL
		|| e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
		{
			ctrlDown = true;
		}
		
		// Delete and Backspace both remove the current selection.
		if(e.getKeyCode() == KeyEvent.VK_DELETE
		|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			deleteSelection();
		}
		
		else if(e.getKeyCode() == KeyEvent.VK_UP
			 || e.getKeyCode() == KeyEvent.VK_DOWN
			 || e.getKeyCode() == KeyEvent.VK_LEFT
			 || e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			// After a nudge the editor is refreshed; a nudge made while the rubber band is active
			// changes nothing.
			nudge(e);
			editor.update();
		}
	}
	
	/**
	 * Read by handleMousePress to toggle a shape in or out of the selection, and by mouseDragged,
	 * where it suppresses ghost dragging.
	 */
	private boolean ctrlDown = false;

	@Override
	public void keyReleased(KeyEvent e) 
	{
		if(e.getKeyCode() == KeyEvent.VK_META
		|| e.getKeyCode() == KeyEvent.VK_CONTROL
		|| e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
		{
			ctrlDown = false;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	//------------------------------------------------
	//SELECTION	
	//------------------------------------------------
	
	private void selectObjectsInRubberband()
	{
		selectObjectsInRegion(rubberBand, false);
	}
	
	public void selectObjectsInRegion(Rectangle r, boolean strict)
	{
		// Replaces the whole selection with the query result; select() only notifies the editor
		// when the result is null.
		currentSelection = shapes.getObjectsInRegion(r, strict);
		select();
	}
	
	private void selectObjectAtPoint(int x, int y)
	{
		// Records the grab offset right away, so a drag that follows keeps the shape under the
		// same point of the cursor.
		currentSelection = shapes.getObjectAtPoint(x, y);
		setSelectionPoint(x, y);
		select();		
	}
	
	//------------------------------------------------
	//INTERACTION
	//------------------------------------------------
	
	public void mouseReleased(MouseEvent e)
	{
		int x = translateToLocalX(e);
		int y = translateToLocalY(e);
		handleMouseRelease(x, y);
		editor.update();
	}

	private void handleMouseRelease(int x, int y)
	{
		// An active rubber band takes precedence; otherwise a pending ghost is committed, and a
		// release over empty space deselects unless it ended a drag.
		if(usingRubberband)
		{
			endRubberBandGesture(x, y);
		}
		
		else if(!checkNoItemsSelected())
		{
			// Captured before endMoveObject clears the ghost flag, because deselectIfHitNothing
			// must know whether this release ended a drag.
			boolean wasDrawingGhost = currentSelection.isDrawingGhost();
			
			if(wasDrawingGhost)
			{
				endMoveObject(x, y);
			}
			
			deselectIfHitNothing(wasDrawingGhost, x, y);
		}
	}

	private void endRubberBandGesture(int x, int y)
	{
		// Selects using the band as it stood after the last drag update; the end point is set
		// afterwards only to refresh the band's rectangle.
		selectObjectsInRubberband();
		
		rubberBandEnd.setLocation(x, y);
		refreshRubberBand();
		
		usingRubberband = false;
		repaintWithTolerance(rubberBand);
		
		Debug.log("End Rubberband Selection.");
	}
	
	private void endMoveObject(int x, int y)
	{
		Rectangle ghost = currentSelection.getGhost();
		// dirtyOld keeps the pre-move bounds, and the move is the ghost origin minus that origin:
		// bounds at (10,10) with the ghost at (14,7) give moveSelection(4,-3); a ghost outside the
		// image just disappears.
		dirtyOld.setBounds(currentSelection.getBounds());
		
		if(withinBounds(ghost))
		{
			moveSelection(ghost.x - dirtyOld.x, ghost.y - dirtyOld.y);
		}
		
		repaintWithTolerance(dirtyOld);
		repaintWithTolerance(ghost);
		
		currentSelection.drawingGhost(false);
		
		Debug.log("End Move Object.");
	}
	
	private boolean withinBounds(Rectangle r)
	{
		// Same frame-0 size rule as the constructor; Rectangle.contains needs r wholly inside, so
		// in a 32-wide image x=30 with width 2 passes and x=31 with width 2 fails.
		Image img = animModel.getImage(0);
		int w = 16;
		int h = 16;

		if (img != null)
		{
			w = img.getWidth(null);
			h = img.getHeight(null);
		}
		
		return new Rectangle(0, 0, w, h).contains(r);
	}	
	
	private boolean hitNothing(int x, int y)
	{
		// Queries the model again rather than reusing any earlier hit.
		return shapes.getObjectAtPoint(x, y) == null;
	}

	private void deselectIfHitNothing(boolean wasDrawingGhost, int x, int y)
	{
		boolean hitNothing = hitNothing(x, y);
				
		if(hitNothing)
		{			
			// A release that finished a drag keeps the selection even when the point lands on
			// empty space.
			if(!wasDrawingGhost)
			{
				deselect();
				Debug.log("Deselect (Hit Nothing).");
			}
		}
	}
	
	private boolean checkNoItemsSelected()
	{
		// Counts a null selection and an empty one alike as nothing selected.
		Debug.log("Checking if no items: " + currentSelection);
		return currentSelection == null || currentSelection.getNumObjects() == 0;
	}

	public void mousePressed(MouseEvent e) 
	{
		int x = translateToLocalX(e);
		int y = translateToLocalY(e);
		handleMousePress(x, y);
		editor.update();
	}	
	
	private Selection getSelectionAtPoint(int x, int y)
	{
		return shapes.getObjectAtPoint(x, y);
	}
	
	/**
	 * The hit under the cursor is looked up before any state changes, so every branch compares
	 * against the shape that was clicked.
	 */
	private void handleMousePress(int x, int y)
	{
		Selection newSelection = getSelectionAtPoint(x, y);
		
		if(!usingRubberband)
		{
			//Case 1: Nothing previously selected.
			if(checkNoItemsSelected())
			{				
				// Queries the point again and sets the grab offset; if nothing is hit the
				// selection stays null.
				selectObjectAtPoint(x, y);
				Debug.log("Case 1: Select New Object (Nothing Previously Selected).");
			}
			
			//Case 2: Something previously selected - you may or may not have selected a new object.
			else
			{				
				//Case 2A: Hit nothing.
				if(newSelection == null)
				{					
					// Clearing the selection here lets startUsingRubberBand below begin a band
					// from this press.
					deselect();
					Debug.log("Case 2A: Nothing selected.");
				}
				
				else
				{
					
					//Case 2B: Selected same object.
					if(currentSelection.contains(newSelection))
					{
						Debug.log("Case 2B: Select Same Object.");
												
						// Ctrl-clicking a shape that is already selected toggles it out.
						if(ctrlDown)
						{
							removeFromSelection(newSelection);
						}
					}
					
					//Case 2C+2D: Selected a different object
					else
					{						
						if(ctrlDown)
						{
							addToSelection(newSelection);
						}
						
						//Ctrl is not down
						else
						{	
							//Deselect old selection
							deselect();
							// Without Ctrl the clicked shape replaces the old selection.
							currentSelection = newSelection;
							Debug.log("Case 2C: Select Different Object (Something Previously Selected).");
						}
					}
					
					// The grab offset is recorded for every hit, so a drag keeps the same point of
					// the selection under the cursor.
					setSelectionPoint(x, y);
					select();
				}
			}

			// Called for each press outside a band gesture; the band starts only when both the hit
			// and the current selection are null.
			startUsingRubberBand(newSelection, x, y);
		}
	}
	
	//------------------------------------------------
	//GROUP SELECTION
	//------------------------------------------------
	
	private void addToSelection(Selection newSelection)
	{			
		Debug.log("Case 2D: Add new object to current selection.");
		
		// A single selection is wrapped in a GroupSelection first; deselect clears it and tells
		// the editor, then select(g) installs the group before the new shape is added.
		newSelection.setSelected(true);
		
		if(!(currentSelection instanceof GroupSelection))
		{
			GroupSelection g = new GroupSelection(currentSelection);
			g.setSelected(true);
			
			deselect();
			select(g);
		}	
		
		((GroupSelection)currentSelection).addObject(newSelection);
		
		editor.setSelection(currentSelection);
	}
	
	private void removeFromSelection(Selection newSelection)
	{
		Debug.log("Case 2E: Remove object from current selection.");
						
		//Remove the object from the selection
		newSelection.setSelected(false);

		//If our selection is a shape...
		if(!(currentSelection instanceof GroupSelection))
		{
			// Removing a shape from a single selection clears the whole selection.
			deselect();
		}
		
		else
		{
			//Grab the bounds, remove the selection, and paint over that old bounds
			Rectangle r = currentSelection.getBounds();
			((GroupSelection)currentSelection).removeObject(newSelection);
			// The bounds were captured before removal so that the area the group used to cover is
			// the one passed for repainting.
			repaintBounds(r);
		}
		
		editor.setSelection(currentSelection);		
	}
	
	//------------------------------------------------
	//DRAG START
	//------------------------------------------------
	
	private void startUsingRubberBand(Selection newSelection, int x, int y)
	{
		// The band starts only on empty space with nothing already selected.
		boolean noShapeSelected = (newSelection == null);
		boolean noCurrentSelection = (currentSelection == null);
		
		if(noShapeSelected && noCurrentSelection)
		{
			usingRubberband = true;
			
			rubberBandStart.setLocation(x, y);
			// The band starts as a zero-size rectangle at the press point.
			rubberBandEnd.setLocation(rubberBandStart);
			rubberBand.setLocation(rubberBandStart);					
			rubberBand.setSize(0, 0);
			
			Debug.log("Start Rubberband.");
		}
	}
	
	/**
	 * Grab offset from the selection origin to the press point, subtracted in setGhostPos: a
	 * selection at (10,10) pressed at (15,12) gives (5,2), so dragging to (30,30) puts the ghost
	 * at (25,28).
	 */
	private int relativeX;
	private int relativeY;
	/**
	 * Normalized band rectangle, rebuilt from start and end by refreshRubberBand.
	 */
	private Rectangle rubberBand = new Rectangle(0, 0, 1, 1);
	private Point rubberBandStart = new Point(0, 0);
	private Point rubberBandEnd = new Point(0, 0);
	private boolean usingRubberband = false;
	
	private void setSelectionPoint(int x, int y)
	{		
		if(currentSelection != null)
		{
			relativeX = x - currentSelection.getX();
			relativeY = y - currentSelection.getY();		
		}
	}
	
	public void deleteSelection()
	{		
		// Deletion is ignored during a band gesture and while a ghost is drawn, so a shape is
		// never removed mid-drag.
		if(usingRubberband)
		{
			return;
		}
		
		if(currentSelection != null)
		{
			
			if(!currentSelection.isDrawingGhost())
			{		
				currentSelection.delete(shapes);
				// Clears and repaints the selection, tells the editor, and then the change is
				// marked dirty.
				clearSelection();
								
				markDirty();
			}	
		}
	}
	
	private void refreshRubberBand()
	{
		// Normalizes any drag direction: start (50,40) and end (20,60) give toLeft only, so the
		// location is (20,40) and the size is 30x20.
		int width = Math.abs(rubberBandStart.x - rubberBandEnd.x);
		int height = Math.abs(rubberBandStart.y - rubberBandEnd.y);
		
		boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
		boolean toTop = rubberBandStart.y > rubberBandEnd.y;		
		
		if (toLeft && toTop)
		{
			rubberBand.setLocation(rubberBandEnd.x, rubberBandEnd.y);
		}
		
		else if (toLeft)
		{
			rubberBand.setLocation(rubberBandEnd.x, rubberBandStart.y);
		}
		
		else if (toTop)
		{
			rubberBand.setLocation(rubberBandStart.x, rubberBandEnd.y);
		}
		
		else
		{
			rubberBand.setLocation(rubberBandStart);
		}
		
		rubberBand.setSize(width, height);		
	}
	
	private void repaintBounds(Rectangle r)
	{
		// The rectangle is ignored and the whole panel repaints; both repaintWithTolerance
		// overloads do the same.
		repaint();		
	}	

	private void repaintWithTolerance(Rectangle r)
	{
		repaint();
	}
	
	private void repaintWithTolerance(int x, int y, int width, int height)
	{
		repaint();	
	}
	
	private void clearSelection()
	{			
		Debug.log("Clear Selection");
		
		// Needs a non-null selection; deleteSelection and deselect both check for that before
		// calling.
		currentSelection.setSelected(false);
		repaintSelection();
		currentSelection = null;
		
		editor.setSelection(null);
	}	
	
	/**
	 * A null argument is ignored, so the current selection stays as it was.
	 */
	public void select(Selection s)
	{
		if(s != null)
		{
			currentSelection = s;
			select();
		}
	}
	
	private void select()
	{
		if(currentSelection != null)
		{
			Debug.log("Selected: " + currentSelection);
			currentSelection.setSelected(true);
			// Marks the selection and repaints it, then reports the selection, or null, to the
			// editor.
			repaintBounds(currentSelection.getBounds());
		}
		
		editor.setSelection(currentSelection);
	}
	
	public void deselect()
	{
		if(currentSelection != null)
		{
			// Resets the selected, only-one and ghost flags before clearing, so no stale flag
			// remains on the dropped selection.
			currentSelection.setSelected(false);
			currentSelection.setOnlyOneSelected(false);
			currentSelection.drawingGhost(false);
			Debug.log("Deselect");
			clearSelection();
		}
	}
	
	private void repaintSelection()
	{
		repaintBounds(currentSelection.getBounds());
	}
	
	//------------------------------------------------
	//DRAGGING
	//------------------------------------------------
		
	public void mouseDragged(MouseEvent e) 
	{
		int x = translateToLocalX(e);
		int y = translateToLocalY(e);
		
		// Holding Ctrl blocks ghost dragging, so a Ctrl-click that toggles a shape does not move
		// it as well.
		if(usingRubberband)
		{
			updateRubberBand(x, y);
		}
		
		else if(!ctrlDown)
		{
			setGhostPos(x, y);
			editor.update();
		}
	}	
	
	private void updateRubberBand(int x, int y)
	{				
		// Copies the old band into dirtyOld before updating the end point, so both the old and the
		// new area are passed for repaint.
		dirtyOld.setBounds(rubberBand);
		rubberBandEnd.setLocation(x, y);
		refreshRubberBand();		
		repaintWithTolerance(dirtyOld);
		repaintWithTolerance(rubberBand);
		
		Debug.log("Rubberband Dragging.");
	}

	private Rectangle dirtyOld = new Rectangle(0, 0, 1, 1);
	
	private void setGhostPos(int x, int y)
	{
		// The ghost is placed at the cursor minus the grab offset, its size is reset, and it is
		// flagged for drawing until release.
		if(currentSelection != null)
		{
			x -= relativeX;
			y -= relativeY;			
			Rectangle ghost = currentSelection.getGhost();
			dirtyOld.setBounds(ghost);
			
			//Set the ghost location/size
			currentSelection.setGhostLocation(x, y);
			currentSelection.resetGhostSize();
			currentSelection.drawingGhost(true);
			
			//Repaint these old & new areas
			
			repaintWithTolerance(dirtyOld);
			repaintWithTolerance(ghost);
			
			Debug.log("Normal Dragging.");
		}
	}
	
	//------------------------------------------------
	//KEYBOARD
	//------------------------------------------------
	
	private void nudge(KeyEvent e)
	{									
		// Marks the event consumed so it does not also go to other handling of the same key.
		e.consume();
		
		int dx = 0;
		int dy = 0;
		
		if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			dy = -1;
		}
		
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{			
			dy = 1;
		}
		
		if (e.getKeyCode() == KeyEvent.VK_LEFT)
		{			
			dx = -1;
		}
		
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
		{			
			dx = 1;
		}
			
		// The deltas are dropped while a band is active, so a nudge cannot move shapes during band
		// selection.
		if(usingRubberband)
		{
			return;
		}
		
		if(currentSelection != null)
		{
			if(dx != 0 || dy != 0)
			{
				moveSelection(dx, dy);
			}
		}
	}

	/** Translate the selection by (dx, dy). Polygons that are not axis-aligned boxes block the move. */
	private void moveSelection(int dx, int dy)
	{
		// An empty selection does nothing and is not marked dirty.
		if(currentSelection.getNumObjects() <= 0)
		{
			return;
		}
			
		Debug.log("Translating selection: " + currentSelection + " by (" + dx + "," + dy + ")");
		
		dirtyOld.setBounds(currentSelection.getBounds());
		Rectangle check = currentSelection.getBounds();
		check.translate(dx, dy);
		// Checked on the translated bounds: in a 32-wide image, bounds at x=30 with width 2 and
		// dx=1 reach 33, so the move is refused.
		boolean inBounds = withinBounds(check);
		
		if(currentSelection instanceof GroupSelection)
		{
			Collection<Selection> shapes = ((GroupSelection)currentSelection).getObjects();
			
			for(Selection s : shapes)
			{
				// Each group member is treated as a single shape selection.
				ShapeSelection shape = (ShapeSelection) s;
				
				ShapeDef shapeDef = shape.getShape().getShape();
				
				if (shapeDef instanceof PolygonDef)
				{
					PolygonDef p = (PolygonDef) shapeDef;
									
									
					PolygonDef c = p;								
					// Box means four vertices in order with v0 to v1 horizontal, v1 to v2
					// vertical, v2 to v3 horizontal and v3 to v0 vertical: (0,0),(4,0),(4,3),(0,3)
					// passes, while a rotated square fails.
					boolean isBox = p.getVertexCount() == 4 &&
									c.getVertexArray()[1].y == c.getVertexArray()[0].y &&
									c.getVertexArray()[3].x == c.getVertexArray()[0].x &&
									c.getVertexArray()[3].y == c.getVertexArray()[2].y &&
									c.getVertexArray()[2].x == c.getVertexArray()[1].x;
					
					if(!isBox)
					{
						inBounds = false;
						// One failing polygon is enough to refuse the whole group move.
						break;
					}
				}
			}
		}
		
		else
		{
			// A selection that is not a group is handled as a single shape selection.
			ShapeSelection shape = (ShapeSelection) currentSelection;
			shape = (ShapeSelection) currentSelection;
			
			ShapeDef shapeDef = shape.getShape().getShape();
			
			if (shapeDef instanceof PolygonDef)
			{
				PolygonDef p = (PolygonDef) shapeDef;
								
				PolygonDef c = p;								
				boolean isBox = p.getVertexCount() == 4 &&
								c.getVertexArray()[1].y == c.getVertexArray()[0].y &&
								c.getVertexArray()[3].x == c.getVertexArray()[0].x &&
								c.getVertexArray()[3].y == c.getVertexArray()[2].y &&
								c.getVertexArray()[2].x == c.getVertexArray()[1].x;
				
				if(!isBox)
				{
					inBounds = false;
				}
			}
		}
				
		// Only an accepted move marks the model dirty; a refused one is only logged.
		if(inBounds)
		{		
			markDirty();
			currentSelection.translate(dx, dy);
			repaintWithTolerance(dirtyOld);
		}
		
		else
		{
			Debug.log("Out of Bounds");
		}	
	}
	
	//------------------------------------------------
	//DRAWING
	//------------------------------------------------
	
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		
	/**
	 * Each handle is a square started HANDLE_RADIUS up and left of a corner; drawRect at this size
	 * covers 6 pixels.
	 */
	public static final int HANDLE_SIZE = 5;
	public static final int HANDLE_RADIUS = 2;
	/**
	 * Scratch corner points reused by paintHandles on each call instead of creating new ones.
	 */
	private Point topLeft = new Point(0, 0);
	private Point topRight = new Point(0, 0);
	private Point botLeft = new Point(0, 0);
	private Point botRight = new Point(0, 0);
	protected static final int CROSS_SIZE = 4;
	protected static final int CROSS_RADIUS = 2;
	
	public static final int REPAINT_TOLERANCE = 10;

	/**
	 * Colour used for handles, outlines and the in-bounds ghost.
	 */
	public static Color BLUE_HANDLE = Color.orange;	
	private Color bandColor = Color.DARK_GRAY;
	
	public void paintSelection(Graphics g)
	{
		//turn antialiasing for all painting on to mitigate jagged edges.
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// For a multi-selection the group outline is drawn first, then the members, then the
		// handle squares again so members cannot cover them.
		Selection group = currentSelection;
		boolean multiSelection = group != null && group.getNumObjects() > 1;
		
		//if more than one object is selected
		if (multiSelection)
		{
			//paint handles and outline around the bounding box
			paintHandles(g, BLUE_HANDLE, group.getBounds(), true, false);
		}
		
		//if there's at least 1 object selected
		if (group != null)
		{
			if(group instanceof GroupSelection)
			{
				// Group members are drawn without handles here; paintEverything adds member
				// handles in its own pass.
				paintEverything(g, (GroupSelection) group);
			}
			
			else
			{
				// A single selection gets handles only while it is flagged as selected.
				paintSingle(g, group, true);
			}
		}
		
		//if more than one object is selected
		if (multiSelection)
		{
			//paint the handle boxes of the bounding box on top
			paintHandles(g, BLUE_HANDLE, group.getBounds(), true, true);
		}
		
		//if we're drawing a rubber band, indicating multiple selection.
		if (usingRubberband)
		{
			//paint in a cool rubber band effect.
			paintRubberband(g);
		}
	}

	private void paintEverything(Graphics g, GroupSelection group)
	{
		// Nested groups are drawn recursively, but the handle pass below looks only at this
		// group's direct non-group members.
		for (Selection s: group.getObjects())
		{
			//recurse into nested groups, paint the rest directly
			if(s instanceof GroupSelection)
			{
				paintEverything(g, (GroupSelection) s);
			}
			
			else
			{
				paintSingle(g, s, false);
			}			
		}

		//then paint handles around the selected non-group selections
		for (Selection s: group.getObjects())
		{
			// The bounds are read for each member, though only selected non-group members get
			// handles.
			Rectangle rect = s.getBounds();
	
			if (!(s instanceof GroupSelection) && s.isSelected())
			{
				paintHandles(g, BLUE_HANDLE, rect, false, false);
			}
		}
	}

	private void paintSingle(Graphics g, Selection s, boolean drawHandles)
	{
		// The ghost is drawn before the handles, so the handles show above it.
		Rectangle rect = s.getBounds();
		
		//if the select object still needs to draw its ghost,
		//render that in orange.
		if (s.isDrawingGhost())
		{
			paintGhost(g, BLUE_HANDLE, s.getGhost(), s);
		}

		//if the select object needs to draw handles around itself
		if (drawHandles && s.isSelected())
		{
			paintHandles(g, BLUE_HANDLE, rect, false, false);
		}
	}

	private void paintHandles(Graphics g, Color handleColor, Rectangle rect, boolean topLevelSelection, boolean justBoxes)
	{			
		g.setColor(handleColor);
		//start with four corners
		
		int x1 = rect.x;
		int y1 = rect.y;
		// Right and bottom edges are x + width and y + height, so the outline encloses the full
		// bounds.
		int x2 = rect.x + rect.width;
		int y2 = rect.y + rect.height;

		topLeft.x = x1 - HANDLE_RADIUS;
		topLeft.y = y1 - HANDLE_RADIUS;

		topRight.x = x2 - HANDLE_RADIUS;
		topRight.y = topLeft.y;

		botRight.x = topRight.x;
		botRight.y = y2 - HANDLE_RADIUS;

		botLeft.x = topLeft.x;
		botLeft.y = botRight.y;

		//do main boundary box unless only the handle boxes are wanted
		if (!justBoxes)
		{
			// Four separate lines draw the outline; justBoxes skips them on the second pass of a
			// multi-selection.
			g.drawLine(x1, y1, x2, y1);
			g.drawLine(x1, y2, x2, y2);
			g.drawLine(x1, y1, x1, y2);
			g.drawLine(x2, y1, x2, y2);
		}
		
		//fill in the four handles
		g.setColor(Color.WHITE);
		// White fill first, then an outline in the handle colour, so handles stand out on any
		// background.
		g.fillRect(topLeft.x, topLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(botLeft.x, botLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(topRight.x, topRight.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(botRight.x, botRight.y, HANDLE_SIZE, HANDLE_SIZE);

		//with a border in the handle color around each
		g.setColor(handleColor);
		g.drawRect(topLeft.x, topLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(botLeft.x, botLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(topRight.x, topRight.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(botRight.x, botRight.y, HANDLE_SIZE, HANDLE_SIZE);
	}

	private void paintGhost(Graphics g, Color handleColor, Rectangle ghost, Selection s)
	{		
		//fill the existing shape with a semi transparent color
		if(withinBounds(ghost))
		{
			// Uses the same withinBounds test as endMoveObject, so a red ghost means releasing
			// there will not move the selection.
			g.setColor(handleColor);
		}
		
		else
		{
			g.setColor(Color.RED);
		}
		
		// Fills the ghost semi-transparently in the colour just chosen; the cross and outline then
		// reuse that colour.
		drawCursor(g, s, ghost);
		
		//draw a small cross at it's center to indicate the ghost.
		drawCross(g, g.getColor(), ghost);
		
		//draw the outline
		g.drawRect(ghost.x, ghost.y, ghost.width, ghost.height);
	}

	/**
	 * Swaps in the half-alpha composite only for the fill and restores the previous one, so later
	 * drawing is opaque.
	 */
	protected void drawCursor(Graphics g, Selection s, Rectangle cursor)
	{
		Graphics2D g2 = (Graphics2D)g;
		Composite composite = g2.getComposite();
		g2.setComposite(alpha);
		g.fillRect(cursor.x, cursor.y, cursor.width, cursor.height);
		g2.setComposite(composite);					
	}
	
	private void paintRubberband(Graphics g)
	{	
		Graphics2D g2 = (Graphics2D)g;
		// The band is filled at half alpha, then outlined opaquely in the same colour.
		g2.setPaint(bandColor);
		
		Composite composite = g2.getComposite();
		g2.setComposite(alpha);		
		g.fillRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
		g2.setComposite(composite);
		
		g.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
	}

	//helper method to draw a cross at the center of a shape.
	private void drawCross(Graphics g, Color crossColor, Rectangle bounds)
	{
		g.setColor(crossColor);

		// Example: bounds (10,10,20,20) give lx1=18, lx2=22, ly1=18 and ly2=22, an X from (18,18)
		// to (22,22) around the centre (20,20).
		int lx1 = bounds.x + bounds.width / 2 - CROSS_RADIUS;
		int lx2 = lx1 + CROSS_SIZE;
		int ly1 = bounds.y + bounds.height / 2 - CROSS_RADIUS;
		int ly2 = ly1 + CROSS_SIZE;

		g.drawLine(lx1, ly1, lx2, ly2);
		g.drawLine(lx2, ly1, lx1, ly2);
	}
}
