/*
 * Declares the three operations every field placed in a block must support.
 */
package callera.sw.editors.snippet.designer;

public interface AbstractField
{
	public void disableField();
	public void setTo(Block parent, AbstractField f);
	public void setEditArea(EditArea area);
}
