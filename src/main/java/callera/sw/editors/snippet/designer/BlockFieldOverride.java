/*
 * Lets setTo read a field's backing BlockField, override state and size.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Dimension;
import java.awt.Rectangle;

public interface BlockFieldOverride
{
	public BlockField getBlockField();
	public boolean isOverridden();
	public void setOverride(boolean override);
	public Dimension getBFOSize();
	public Rectangle getBFOBounds();
}
