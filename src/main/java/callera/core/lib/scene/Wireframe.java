/*
 * Pairs a point with a polygon definition; SceneModel keeps a list of these as the scene's
 * polygons.
 */
package callera.core.lib.scene;

import java.awt.geom.Point2D;

import callera.core.physics.util.PolygonDef;

public class Wireframe
{
    public Point2D.Float point;
    public PolygonDef poly;

    public Wireframe(Point2D.Float point, PolygonDef poly)
    {
        this.point = point;
        this.poly = poly;
    }
}
