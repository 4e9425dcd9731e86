/*
 * Holds two colours and turns them into a vertical GradientPaint between any two y positions, so
 * one colour pair serves components of every height.
 */
package callera.sw.util.comp.menus;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

/**
 * A pair of colours from which vertical gradients of any height are made.
 */
public class Gradient
{
	private final Color top;
	private final Color bottom;
	
	public Gradient(Color top, Color bottom)
	{
		this.top = top;
		this.bottom = bottom;
	}
	
	/**
	 * The top colour at y1, the bottom colour at y2.
	 */
	public Paint createVerticalGradient(int y1, int y2)
	{
		// x is 0 at both ends, so the colour varies only with y. Above y1 and below y2 the end
		// colours continue.
		return new GradientPaint(0, y1, top, 0, y2, bottom);
	}
}
