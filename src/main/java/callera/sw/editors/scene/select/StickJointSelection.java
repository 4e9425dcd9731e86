/*
 * Selection for a stick joint that works out two handle boxes, one at each actor's centre, and an
 * area that covers both.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.Area;

import callera.core.lib.joints.CalleraJointDef;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.joints.AddStickJointRenderer;

/**
 * A stick (distance) joint. It has a handle at the centre of each actor; getX and getY give the
 * first handle and getX2 and getY2 the second, both HANDLE_SIZE square.
 */
public final class StickJointSelection extends JointSelection
{
	/**
	 * Reused on every getBounds1 and getBounds2 call, so a caller that keeps the returned
	 * rectangle sees it change on the next call.
	 */
	private Rectangle bounds1 = new Rectangle(0, 0, 1, 1);
	private Rectangle bounds2 = new Rectangle(0, 0, 1, 1);

	public StickJointSelection(CalleraJointDef joint, EditorSceneModel model)
	{
		super(joint, model);
	}

	@Override
	protected int markerSize()
	{
		return AddStickJointRenderer.HANDLE_SIZE;
	}

	public int getX2()
	{
		int[] c = centreOf(joint.actor2);
		// Centres the marker on the second actor; a missing centre gives 0. With a marker size of
		// 10, a centre at x 100 gives 95.
		return c == null ? 0 : c[0] - markerSize() / 2;
	}

	public int getY2()
	{
		int[] c = centreOf(joint.actor2);
		return c == null ? 0 : c[1] - markerSize() / 2;
	}

	public Rectangle getBounds1()
	{
		// Both boxes take their size from getWidth and getHeight, the first handle's size.
		bounds1.setBounds(getX(), getY(), getWidth(), getHeight());
		return bounds1;
	}

	public Rectangle getBounds2()
	{
		bounds2.setBounds(getX2(), getY2(), getWidth(), getHeight());
		return bounds2;
	}

	/**
	 * Covers both handles and the line between them.
	 */
	@Override
	public Area getArea()
	{
		return new Area(new Rectangle(getBounds1()).union(getBounds2()));
	}
}
