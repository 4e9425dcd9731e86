/*
 * Contract for attaching drag-and-drop handling to a block in an edit area.
 */
package callera.sw.editors.snippet.designer;

public interface DragAndDropAdapter
{
	void attachDnD(EditArea area, Block b, Definition d);
}
