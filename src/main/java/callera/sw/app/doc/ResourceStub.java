/*
 * Holds a resource's ID, its class and a delete action. performDelete runs the action, and does
 * nothing when none was given. The constructor used sets either the frame count or the extension,
 * and the one not set stays at 0 or empty.
 */
package callera.sw.app.doc;

/**
 * A deleted resource whose files are removed only when the game is next saved
 * (Workspace.removeDeletedResources). It keeps what the delete needs once the resource is gone:
 * its ID, class, and the number of images or the file extension.
 */
public class ResourceStub
{
	private final int ID;
	private final Class<?> type;
	private final Runnable deleteAction;
	private int numFrames = 0;
	private String extension = "";
	
	public ResourceStub(int ID, Class<?> type, Runnable deleteAction)
	{
		this.ID = ID;
		this.type = type;
		this.deleteAction = deleteAction;
	}
	
	public ResourceStub(int ID, Class<?> type, Runnable deleteAction, int numFrames)
	{
		this(ID, type, deleteAction);
		this.numFrames = numFrames;
	}
	
	public ResourceStub(int ID, Class<?> type, Runnable deleteAction, String extension)
	{
		this(ID, type, deleteAction);
		this.extension = extension;
	}
	
	public void performDelete()
	{
		if(deleteAction != null)
		{
			deleteAction.run();
		}
	}
}
