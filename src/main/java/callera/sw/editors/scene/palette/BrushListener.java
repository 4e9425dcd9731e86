/*
 * Palette.setBrush calls brushChanged on each registered listener in the order they registered.
 */
package callera.sw.editors.scene.palette;

/**
 * Told whenever the palette's brush changes. The brush may be null.
 */
public interface BrushListener
{
	public void brushChanged(Brush b);
}
