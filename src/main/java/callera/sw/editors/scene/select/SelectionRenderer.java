/*
 * Draws the select tool's state on each paint of the designer, in a fixed order: a yellow tint
 * over the rolled-over object, then the rubber band, then the current selection's outlines, ghosts
 * and handles. paintSelection asks the controller what to draw and hands the work on. Groups
 * recurse through paintGroup, single objects go through paintSingle and paintGhost, and
 * paintHandles runs last so handles sit on top. Every shape goes through rotated for the
 * selection's angle and toScreen for the zoom, while handles are zoomed in position only. Each
 * step that swaps the composite, stroke or transform puts the previous one back before it returns.
 */
package callera.sw.editors.scene.select;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.swing.JViewport;

import callera.core.lib.actor.ActorInstance;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.SceneRenderer;

/**
 * Paints the select tool's feedback over the scene: the rollover highlight, the rubber band, the
 * outlines and handles of the current selection, and the ghost of a selection being dragged.
 * Shapes are worked out in scene units and drawn through the designer's zoom, while handles keep
 * one on-screen size, matching the handle zones the SelectionController tests.
 */
public final class SelectionRenderer
{
	/**
	 * Fallback colour for outlines and handles when a selection has no layer or its layer sets no
	 * handle colour; the rubber band is drawn in it too.
	 */
	public static Color BLUE_HANDLE = new Color(100, 168, 234);

	public static final int HANDLE_SIZE = 8;
	/**
	 * Half the handle size, 4, taken from a handle's centre to get its top-left corner.
	 */
	public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;

	private static AlphaComposite ghostAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	private static AlphaComposite rolloverAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f);
	private static AlphaComposite bandAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

	/**
	 * One-pixel dashes, 4 on and 4 off, used for the box around a group of several objects.
	 */
	private static Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0);

	private Designer view;
	private EditorSceneModel model;
	private SelectionController controller;
	private JViewport viewport;

	public SelectionRenderer(Designer view, EditorSceneModel model, SelectionController controller)
	{
		this.view = view;
		this.model = model;
		this.controller = controller;
	}

	public void setViewport(JViewport viewport)
	{
		this.viewport = viewport;
	}

	public void paintSelection(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Composite composite = g2.getComposite();
		Selection current = controller.getCurrentSelection();

		//Rollover
		Selection rollover = controller.getRollover();

		// The rollover is skipped when it is the current selection or already selected, so the
		// tint never covers something that gets an outline anyway.
		if(rollover != null && rollover != current && !rollover.isSelected())
		{
			g2.setComposite(rolloverAlpha);
			g2.setColor(Color.YELLOW);
			g2.fill(toScreen(rollover.getArea()));
			g2.setComposite(composite);
		}

		//Rubber band
		if(controller.isRubberbandActive())
		{
			Shape band = toScreen(controller.getRubberBand());

			g2.setComposite(bandAlpha);
			g2.setColor(BLUE_HANDLE);
			g2.fill(band);
			g2.setComposite(composite);
			// The edge is drawn after the original composite is restored, so the band has a faint
			// fill and a full-strength border.
			g2.draw(band);
		}

		if(current == null)
		{
			return;
		}

		//Objects first, then the group's own box and handles on top.
		if(current instanceof GroupSelection)
		{
			paintGroup(g2, (GroupSelection) current);

			if(current.getNumObjects() > 1)
			{
				Stroke stroke = g2.getStroke();
				g2.setStroke(dashed);
				paintOutline(g2, BLUE_HANDLE, current);
				g2.setStroke(stroke);
				paintHandles(g2, BLUE_HANDLE, current);
			}

			else if(current.getNumObjects() == 1)
			{
				// With exactly one object the group draws no dashed box, and its handles take that
				// object's layer colour instead of the fixed blue.
				paintHandles(g2, colorFor(current.getObjects().iterator().next()), current);
			}
		}

		else
		{
			paintSingle(g2, current);
			paintHandles(g2, colorFor(current), current);
		}
	}

	private void paintGroup(Graphics2D g2, GroupSelection group)
	{
		// Children are drawn bottom to top so upper objects paint over lower ones; nested groups
		// recurse and get no box of their own.
		for(Selection s : group.getObjectsInBottomTopOrder())
		{
			if(s instanceof GroupSelection)
			{
				paintGroup(g2, (GroupSelection) s);
			}

			else
			{
				paintSingle(g2, s);
			}
		}
	}

	private void paintSingle(Graphics2D g2, Selection s)
	{
		Color c = colorFor(s);

		// The ghost is drawn before the outline, so the outline at the current place stays on top
		// of the half-transparent image.
		if(s.isDrawingGhost())
		{
			paintGhost(g2, c, s);
		}

		if(s instanceof StickJointSelection)
		{
			StickJointSelection sj = (StickJointSelection) s;
			// A stick joint gets the joint renderer's own drawing plus a box at each end, and no
			// rotated outline.
			view.getStickJointRenderer().paintStickJoint((DistanceJointDef) sj.getJoint(), g2, true);
			paintBox(g2, c, sj.getBounds1());
			paintBox(g2, c, sj.getBounds2());
			return;
		}

		paintOutline(g2, c, s);
	}

	private Color colorFor(Selection s)
	{
		int layerID = s.getLayer();

		// -1 marks a selection with no layer; an unknown layer, or one without a handle colour,
		// also falls back to blue.
		if(layerID != -1)
		{
			Layer l = model.getLayer(layerID);

			if(l != null && l.getHandleColor() != null)
			{
				return l.getHandleColor();
			}
		}

		return BLUE_HANDLE;
	}

	/**
	 * The outline follows the selection's rotation, as its area does.
	 */
	private void paintOutline(Graphics2D g2, Color c, Selection s)
	{
		g2.setColor(c);
		g2.draw(toScreen(rotated(new Rectangle(s.getBounds()), s.getAngle())));
	}

	private void paintBox(Graphics2D g2, Color c, Rectangle r)
	{
		g2.setColor(c);
		g2.draw(toScreen(r));
	}

	/**
	 * Corner and mid-edge handles, white with a coloured border, at the same places the
	 * SelectionController looks for them.
	 */
	private void paintHandles(Graphics2D g2, Color c, Selection s)
	{
		// Tile selections, joints and empty selections show no handles.
		if(s.containsTiles() || s instanceof JointSelection || s.getNumObjects() == 0)
		{
			return;
		}

		Rectangle r = new Rectangle(s.getBounds());
		double[] pts =
		{
			r.x, r.y,   r.x + r.width, r.y,   r.x, r.y + r.height,   r.x + r.width, r.y + r.height,
			r.x + r.width / 2, r.y,   r.x + r.width / 2, r.y + r.height,   r.x, r.y + r.height / 2,   r.x + r.width, r.y + r.height / 2
		};

		// The eight points are rotated in scene units about the box centre, the same pivot rotated
		// uses for the outline, so handles stay on its corners and edge midpoints.
		if(s.getAngle() != 0)
		{
			AffineTransform.getRotateInstance(Math.toRadians(s.getAngle()), r.x + r.width / 2, r.y + r.height / 2).transform(pts, 0, pts, 0, pts.length / 2);
		}

		float zoom = view.getZoomScale();

		for(int i = 0; i < pts.length; i += 2)
		{
			// Only the position is zoomed and the handle stays 8 pixels square. Example: box (10,
			// 20, 40, 30) at zoom 2 puts the top-left handle's centre at (20, 40), so it is drawn
			// from (16, 36).
			int hx = (int) (pts[i] * zoom) - HANDLE_RADIUS;
			int hy = (int) (pts[i + 1] * zoom) - HANDLE_RADIUS;

			g2.setColor(Color.WHITE);
			g2.fillRect(hx, hy, HANDLE_SIZE, HANDLE_SIZE);
			g2.setColor(c);
			g2.drawRect(hx, hy, HANDLE_SIZE, HANDLE_SIZE);
		}
	}

	/**
	 * Tiles may only be dropped inside the scene, so their ghost turns red outside it.
	 */
	private void paintGhost(Graphics2D g2, Color c, Selection s)
	{
		Rectangle ghost = new Rectangle(s.getGhost());

		// Rectangle.contains needs the whole ghost inside, so a ghost that crosses the scene edge
		// already turns red.
		if(s.containsTiles() && !model.getSceneBounds().contains(ghost))
		{
			c = Color.RED;
		}

		Image img = null;

		if(s instanceof ActorSelection && ((ActorSelection) s).getActor() instanceof ActorInstance)
		{
			img = SceneRenderer.getImageForType(view, ((ActorInstance) ((ActorSelection) s).getActor()).getActorType());
		}

		else if(s instanceof TileSelection && ((TileSelection) s).getTile() != null)
		{
			img = ((TileSelection) s).getTile().getAnimation().getCurrentImage();
		}

		if(img != null)
		{
			AffineTransform old = g2.getTransform();
			// Scale and rotation go onto a copy of the current transform so the image is drawn in
			// scene units like the ghost rectangle; the old transform is set back right after
			// drawing.
			AffineTransform transform = (AffineTransform) old.clone();
			float zoom = view.getZoomScale();
			transform.scale(zoom, zoom);

			if(s.getAngle() != 0)
			{
				// Applied after the scale, so the pivot is the ghost's centre in scene units.
				transform.rotate(Math.toRadians(s.getAngle()), ghost.x + ghost.width / 2, ghost.y + ghost.height / 2);
			}

			Composite composite = g2.getComposite();
			g2.setComposite(ghostAlpha);
			g2.setTransform(transform);
			g2.drawImage(img, ghost.x, ghost.y, ghost.width, ghost.height, null);
			g2.setTransform(old);
			g2.setComposite(composite);
		}

		g2.setColor(c);
		g2.draw(toScreen(rotated(ghost, s.getAngle())));
	}

	private Shape rotated(Rectangle r, float angle)
	{
		if(angle == 0)
		{
			// An unrotated rectangle is returned as is, without building a new shape.
			return r;
		}

		return AffineTransform.getRotateInstance(Math.toRadians(angle), r.x + r.width / 2, r.y + r.height / 2).createTransformedShape(r);
	}

	private Shape toScreen(Shape s)
	{
		float zoom = view.getZoomScale();
		// Builds a new pixel-space shape; the scene-unit shape passed in is not changed.
		return AffineTransform.getScaleInstance(zoom, zoom).createTransformedShape(s);
	}
}
