package callera.sw.editors.snippet.designer.ghost;

/**
 * Interface for items that want to listen to ghost
 * drop events.
 */
public interface GhostDropListener
{
    /**
     * Called when a ghost is dropped.
     * @param e The GhostDropEvent which contains the dropped object and the
     * point it was placed at.
     */
    public void ghostDropped(GhostDropEvent e);
}
