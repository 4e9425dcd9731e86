/*
 * Paints the hinge tool's feedback from the controller's rollover state, and the marker for hinge
 * joints already in the scene. When actors are hovered, it fills the first one at 20% opacity, in
 * yellow for one actor or magenta for two, tells the designer the hovered count, and centres the
 * bullseye on that actor's bounds. With nothing hovered, the bullseye follows the pointer instead.
 * Each drawing helper scales a copy of the current transform by the designer's zoom and restores
 * the original afterwards, so callers keep their own transform.
 */
package callera.sw.editors.scene.joints;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;

public final class AddHingeJointRenderer
{
    /**
     * SRC_OVER at 0.2 lets rollover fills show at 20% opacity over the scene.
     */
    private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

    /**
     * Every marker position subtracts half of this diameter (10) so the bullseye centres on its
     * target point.
     */
    public static final int BULLSEYE_SIZE = 20;
    /**
     * The controller offsets its repaint boxes by half of this size from the pointer.
     */
    public static final int HANDLE_SIZE = 8;
    public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;

    /**
     * The drawing panel that contains the scene viewer UI.
     */
    private Designer parent;
    /**
     * The model that contains the actual scene logic.
     */
    private EditorSceneModel model;
    /**
     * The controller that manages logic for this UI form.
     */
    private AddHingeJointController controller;

    /**
     * Creates a renderer for the Add Hinge Joint.
     *
     * @param controller The controller for this tool
     * @param parent The displaying UI
     * @param model The scene model
     */
    public AddHingeJointRenderer(AddHingeJointController controller, Designer parent, EditorSceneModel model)
    {
        this.model = model;
        this.parent = parent;
        this.controller = controller;
    }

    /**
     * Draws the hinge cursor and any rollover decorations over the actors
     * under the mouse.
     */
    public void drawCursor(Graphics g)
    {
        // Get graphics context
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Draw mouse over region
        Composite oldComposite = g2.getComposite();

        if(controller.getRolloverSize() > 0)
        {
            g2.setComposite(alpha);

            Selection[] r = controller.getRollover();

            if(controller.getRolloverSize() == 1)
            {
                g2.setColor(Color.YELLOW);
                // The designer is told the hovered count and gets the shared rollover array
                // itself, not a copy.
                parent.hingeJointRollover(1, r);
            }

            else
            {
                g2.setColor(Color.MAGENTA);
                parent.hingeJointRollover(2, r);
            }

            drawRollover(g2, r[0]);
        }

        else if(controller.getRolloverSize() == 0)
        {
            parent.hingeJointRollover(0, null);

            // The top-left corner sits 10 pixels up and left of the pointer, which centres the
            // 20-pixel disc on it.
            int cx = controller.getMouseX() - (BULLSEYE_SIZE / 2);
            int cy = controller.getMouseY() - (BULLSEYE_SIZE / 2);
            drawHinge(g2, cx, cy);

            // This branch never changed the composite, so it can return without restoring it.
            return;
        }

        // The composite is restored before the bullseye is drawn, so the marker is opaque while
        // the fill under it stays translucent.
        g2.setComposite(oldComposite);

        Selection[] r = controller.getRollover(); 
        Rectangle rect = r[0].getBounds();
        // For example, bounds x=40 and width=60 give cx = 40 + 30 - 10 = 60, centring the bullseye
        // at x=70.
        int cx = rect.x + (rect.width / 2) - (BULLSEYE_SIZE / 2);
        int cy = rect.y + (rect.height / 2) - (BULLSEYE_SIZE / 2);
        drawHinge(g2, cx, cy);
    }

    public void drawRollover(Graphics2D g2, Selection s)
    {
        float angle = 0;

        AffineTransform old = g2.getTransform();
        AffineTransform transform;
        transform = (AffineTransform) old.clone();
        // Zoom is applied before any rotation, so the rotation centre below is given in unscaled
        // scene coordinates.
        transform.scale(parent.getZoomScale(), parent.getZoomScale());

        if(s != null)
        {
            if(s.getSingleActor() != null)
            {
                angle = s.getSingleActor().getAngle();
            }
        }

        // The actor angle is in degrees; a nonzero angle rotates the fill by angle - 180 about the
        // selection's centre, so 90 rotates by -90 degrees, and exactly 0 skips rotation.
        if(angle != 0)
        {
            transform.rotate(Math.toRadians(angle - 180), s.getX() + (s.getWidth() / 2), s.getY() + (s.getHeight() / 2));
        }

        g2.setTransform(transform);
        Rectangle r = s.getBounds();
        g2.fillRect(r.x, r.y, r.width, r.height);
        g2.setTransform(old);
    }

    public void drawHinge(Graphics2D g2, int cx, int cy)
    {
        AffineTransform old = g2.getTransform();
        AffineTransform transform;
        transform = (AffineTransform) old.clone();
        transform.scale(parent.getZoomScale(), parent.getZoomScale());
        g2.setTransform(transform);

        g2.setPaint(Color.DARK_GRAY);
        // A 22-pixel dark disc one pixel outside the 20-pixel orange disc forms a one-pixel
        // outline; all four discs share the centre (cx + 10, cy + 10), since 3 + 14/2 and 6 + 8/2
        // both equal 10.
        g2.fillOval(cx - 1, cy - 1, 22, 22);

        //these concentric circles represent the hinge joint
        g2.setPaint(Color.ORANGE);
        g2.fillOval(cx, cy, BULLSEYE_SIZE, BULLSEYE_SIZE);
        g2.setPaint(Color.DARK_GRAY);
        g2.fillOval(cx + 3, cy + 3, 14, 14);
        g2.setPaint(Color.ORANGE);
        g2.fillOval(cx + 6, cy + 6, 8, 8);

        g2.setTransform(old);
    }

    public void paintHingeJoint(RevoluteJointDef j, Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Only actor1 places the marker; the bullseye is centred on that actor's bounds.
        ActorSelection a1 = model.getActor(j.actor1);
        int cx = a1.getX() + (a1.getWidth() / 2) - (BULLSEYE_SIZE / 2);
        int cy = a1.getY() + (a1.getHeight() / 2) - (BULLSEYE_SIZE / 2);
        drawHinge(g2, cx, cy);
    }
}
