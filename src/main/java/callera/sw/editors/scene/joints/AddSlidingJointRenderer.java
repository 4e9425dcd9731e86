/*
 * Renders the sliding tool's cursor feedback and the marker for existing sliding joints. While
 * actors are hovered, it fills the first at 20% opacity, in yellow for one or magenta for two,
 * reports the count to the designer, and centres the marker on that actor. With nothing hovered,
 * the marker follows the pointer. The marker is an orange ring with a white right-pointing arrow
 * inside, and every helper draws on a zoom-scaled copy of the current transform and puts the
 * original back afterwards.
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

import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;

public final class AddSlidingJointRenderer
{
    /**
     * A 0.2 SRC_OVER composite gives the hover fill 20% opacity.
     */
    private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

    /**
     * Half of this diameter, 10, is subtracted from each target point so the 20-pixel ring centres
     * on it.
     */
    public static final int BULLSEYE_SIZE = 20;
    private final int TRI_SIZE = BULLSEYE_SIZE / 4;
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
    private AddSlidingJointController controller;

    /**
     * Creates a renderer for the Add Sliding Joint.
     *
     * @param controller The controller for this tool
     * @param parent The displaying UI
     * @param model The scene model
     */
    public AddSlidingJointRenderer(AddSlidingJointController controller, Designer parent, EditorSceneModel model)
    {
        this.model = model;
        this.parent = parent;
        this.controller = controller;
    }

    /**
     * Draws the joint cursor and any rollover decorations over the actors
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
                // The designer receives the live rollover array along with the count of hovered
                // actors.
                parent.slidingJointRollover(1, r);
            }

            else
            {
                g2.setColor(Color.MAGENTA);
                parent.slidingJointRollover(2, r);
            }

            drawRollover(g2, r[0]);
        }

        else if(controller.getRolloverSize() == 0)
        {
            parent.slidingJointRollover(0, null);

            // With nothing hovered, the marker's top-left corner is 10 pixels up and left of the
            // pointer, so the ring centres on the cursor.
            int cx = controller.getMouseX() - (BULLSEYE_SIZE / 2);
            int cy = controller.getMouseY() - (BULLSEYE_SIZE / 2);
            drawJoint(g2, cx, cy);

            return;
        }

        // Only the translucent fill uses the alpha composite; the marker drawn next is opaque.
        g2.setComposite(oldComposite);

        Selection[] r = controller.getRollover(); 
        Rectangle rect = r[0].getBounds();
        // For example, bounds y=100 and height=40 give cy = 100 + 20 - 10 = 110, so the ring's
        // centre lands at y=120.
        int cx = rect.x + (rect.width / 2) - (BULLSEYE_SIZE / 2);
        int cy = rect.y + (rect.height / 2) - (BULLSEYE_SIZE / 2);
        drawJoint(g2, cx, cy);
    }

    public void drawRollover(Graphics2D g2, Selection s)
    {
        float angle = 0;

        AffineTransform old = g2.getTransform();
        AffineTransform transform;
        transform = (AffineTransform) old.clone();
        // Scaling comes before the rotation, so the rotation pivot is expressed in unscaled scene
        // units.
        transform.scale(parent.getZoomScale(), parent.getZoomScale());

        if(s != null)
        {
            if(s.getSingleActor() != null)
            {
                angle = s.getSingleActor().getAngle();
            }
        }

        // A nonzero angle in degrees rotates the fill by angle - 180 about the selection's centre,
        // so 270 rotates by 90 degrees; an angle of exactly 0 leaves the fill unrotated.
        if(angle != 0)
        {
            transform.rotate(Math.toRadians(angle - 180), s.getX() + (s.getWidth() / 2), s.getY() + (s.getHeight() / 2));
        }

        g2.setTransform(transform);
        Rectangle r = s.getBounds();
        g2.fillRect(r.x, r.y, r.width, r.height);
        g2.setTransform(old);
    }

    public void drawJoint(Graphics2D g2, int cx, int cy)
    {
        AffineTransform old = g2.getTransform();
        AffineTransform transform;
        transform = (AffineTransform) old.clone();
        transform.scale(parent.getZoomScale(), parent.getZoomScale());
        g2.setTransform(transform);

        g2.setPaint(Color.DARK_GRAY);
        // The 22-pixel dark disc one pixel outside the orange 20-pixel ring gives a one-pixel
        // border; the discs and the arrow share the centre (cx + 10, cy + 10).
        g2.fillOval(cx - 1, cy - 1, 22, 22);

        g2.setPaint(Color.ORANGE);
        g2.fillOval(cx, cy, BULLSEYE_SIZE, BULLSEYE_SIZE);

        g2.setPaint(Color.DARK_GRAY);
        g2.fillOval(cx + 3, cy + 3, 14, 14);

        // white arrow pointing right
        g2.setPaint(Color.WHITE);
        // The arrow shaft spans x cx+6 to cx+11 and y cy+8 to cy+12, so it is centred vertically
        // on cy + 10.
        g2.fillRect(cx + 6, cy + 8, 5, 4);
        // cx and cy are local copies, so shifting them to the arrowhead's base does not affect the
        // caller.
        cx += 11;
        cy += 6;
        // The head's vertices are (cx+11, cy+6), (cx+15, cy+10) and (cx+11, cy+14) in the original
        // coordinates, so the tip points right at the ring's centre line.
        g2.fillPolygon(new int[] { cx, cx + 4, cx }, new int[] { cy, cy + 4, cy + 8}, 3);

        g2.setTransform(old);
    }

    public void paintSlidingJoint(PrismaticJointDef j, Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The marker is placed at the centre of actor1 alone.
        ActorSelection a1 = model.getActor(j.actor1);
        int cx = a1.getX() + (a1.getWidth() / 2) - (BULLSEYE_SIZE / 2);
        int cy = a1.getY() + (a1.getHeight() / 2) - (BULLSEYE_SIZE / 2);
        drawJoint(g2, cx, cy);
    }
}
