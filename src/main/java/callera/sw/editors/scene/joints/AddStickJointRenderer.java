/*
 * Draws the editor overlays for distance joints: a translucent highlight over whatever the
 * controller reports under the cursor, the line being dragged while a joint is placed, and a
 * stored joint between its two actors. Each drawing method copies the current Graphics2D transform
 * and scales it by the designer's zoom, so all coordinates stay in unzoomed scene units. It then
 * draws and puts the saved transform back. The controller owns the interaction state (rollover,
 * drag endpoints, whether the drag may end) and this renderer only reads it, while the scene model
 * supplies actor bounds by id.
 */
package callera.sw.editors.scene.joints;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;

public final class AddStickJointRenderer
{   
    /**
     * One 20%-opaque SRC_OVER composite shared by all instances; it is used only for the rollover
     * fill, so whatever lies beneath stays visible.
     */
    private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
    /**
     * Drag-line colour while the controller says the drag cannot end yet; the next colour is used
     * once it can, and also for unselected stored joints.
     */
    private Color bandColor = new Color(200, 10, 10);
    private Color okBandColor = new Color(10, 200, 10);    
    /**
     * Handle diameter; the radius (8 / 2 = 4) is subtracted from an endpoint so each handle oval
     * is centred on it.
     */
    public static final int HANDLE_SIZE = 8;
    public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;
        
    private Designer parent;    
    private EditorSceneModel model;    
    private AddStickJointController controller;
    
    public AddStickJointRenderer(AddStickJointController controller, Designer parent, EditorSceneModel model)
    {
        this.model = model;
        this.parent = parent;
        this.controller = controller;
    }

    /**
     * Draws the rollover highlight first, then the drag line. The caller's composite is saved and
     * restored before the drag line, so only the highlight is translucent.
     */
    public void drawCursor(Graphics g)
    {        
        Graphics2D g2 = (Graphics2D) g;                
        
        Composite composite = g2.getComposite();                    
        g2.setComposite(alpha);
        g2.setColor(Color.YELLOW);        
                    
        if(controller.getRollover() != null)
        {
            drawRollover(g2, controller.getRollover());            
        }
        
        g2.setComposite(composite);
        
        if(controller.isRubberbandActive())
        {
            paintRubberband(g);
        }
    }    
    
    /**
     * Fills the selection bounds in the current colour and composite after applying zoom. When the
     * selection holds a single actor with a non-zero angle, the fill is rotated by (angle − 180)
     * degrees about the bounds centre: angle 270 turns it 90 degrees, and angle 180 leaves it
     * unturned. The rotation is appended after the scale, so the pivot is in unzoomed scene units.
     */
    public void drawRollover(Graphics2D g2, Selection s)
    {   
        float angle = 0;
        
        AffineTransform old = g2.getTransform();
        AffineTransform transform = (AffineTransform) old.clone();           
                
        transform.scale(parent.getZoomScale(), parent.getZoomScale());

        if(s != null && s.getSingleActor() != null)
        {
            angle = s.getSingleActor().getAngle();
        }
        
        if(angle != 0)
        {
            transform.rotate(Math.toRadians(angle - 180), s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
        }
        
        g2.setTransform(transform);
        
        Rectangle rect = s.getBounds();
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        
        // Restoring the saved transform keeps later painting by the caller free of this zoom and
        // rotation.
        g2.setTransform(old);
    }
    
    private void paintRubberband(Graphics g)
    {  
        Graphics2D g2 = (Graphics2D) g;
        // Antialiasing is switched on for this graphics context before the diagonal line and round
        // handles are drawn.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        AffineTransform old = g2.getTransform();
        AffineTransform transform = (AffineTransform) old.clone();
        
        transform.scale(parent.getZoomScale(), parent.getZoomScale());        
        g2.setTransform(transform);
        
        // Endpoints are read in scene units, and the zoom transform set above maps them to the
        // screen.
        Point start = controller.getRubberBandStart();
        Point end = controller.getRubberBandEnd();

        // The line is green when the controller reports the drag may end here, and red otherwise.
        if(controller.okToStop())
        {
            g2.setPaint(okBandColor);
        }
        
        else
        {
            g2.setPaint(bandColor);
        }
        
        // Three copies shifted right, down and diagonally by one unit, plus the original, give a
        // line about two units thick, which grows with zoom.
        g2.drawLine(start.x + 1, start.y, end.x + 1, end.y);
        g2.drawLine(start.x, start.y + 1, end.x, end.y + 1);
        g2.drawLine(start.x + 1, start.y + 1, end.x + 1, end.y + 1);
        g2.drawLine(start.x, start.y, end.x, end.y);
        
        g2.setPaint(Color.DARK_GRAY);
        
        // Dark ring: a 10-unit disc that is one unit bigger on each side. The 8-unit orange disc
        // drawn over it leaves a one-unit outline. For an endpoint at (100, 50) the ring starts at
        // (95, 45) and the fill at (96, 46).
        g2.fillOval(start.x - HANDLE_RADIUS - 1, start.y - HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
        g2.fillOval(end.x - HANDLE_RADIUS - 1, end.y - HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
        
        g2.setPaint(Color.ORANGE);                
        g2.fillOval(start.x - HANDLE_RADIUS, start.y - HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);
        g2.fillOval(end.x - HANDLE_RADIUS, end.y - HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);
        g2.setTransform(old);
    }
    
    /**
     * Draws a stored distance joint between its two actors, looked up by id in the scene model. It
     * is orange when selected, and otherwise the same green as an accepted drag line.
     */
    public void paintStickJoint(DistanceJointDef j, Graphics g, boolean isSelected)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        AffineTransform old = g2.getTransform();
        AffineTransform transform = (AffineTransform) old.clone();
        
        transform.scale(parent.getZoomScale(), parent.getZoomScale());
        g2.setTransform(transform);

        Point start = new Point(0, 0);
        Point end = new Point(0, 0);
        
        ActorSelection a1 = model.getActor(j.actor1);
        ActorSelection a2 = model.getActor(j.actor2);
        
        // With no local anchor the endpoint is the centre of the actor's bounds, using integer
        // halving: an actor at x 10 with width 25 gives x 22.
        if(j.localAnchor1 == null)
        {
            start.x = a1.getX() + a1.getWidth() / 2;
            start.y = a1.getY() + a1.getHeight() / 2;
        }
       
        if(j.localAnchor2 == null)
        {
            end.x = a2.getX() + a2.getWidth() / 2;
            end.y = a2.getY() + a2.getHeight() / 2;
        }

        if(isSelected)
        {
            g2.setPaint(Color.ORANGE);
        }
        
        else
        {
            g2.setPaint(okBandColor);
        }
        
        g2.drawLine(start.x + 1, start.y, end.x + 1, end.y);
        g2.drawLine(start.x, start.y + 1, end.x, end.y + 1);
        g2.drawLine(start.x + 1, start.y + 1, end.x + 1, end.y + 1);
        g2.drawLine(start.x, start.y, end.x, end.y);
        
        g2.setPaint(Color.DARK_GRAY);
        
        g2.fillOval(start.x - HANDLE_RADIUS - 1, start.y - HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
        g2.fillOval(end.x - HANDLE_RADIUS - 1, end.y - HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
        
        g2.setPaint(Color.ORANGE);                
        g2.fillOval(start.x - HANDLE_RADIUS, start.y - HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);
        g2.fillOval(end.x - HANDLE_RADIUS, end.y - HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);
        g2.setTransform(old);
    }
}
