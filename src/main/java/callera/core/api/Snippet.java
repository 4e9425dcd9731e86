package callera.core.api;

public interface Snippet {
	// Boolean value methods
	public abstract void setEnabled(boolean b);
	public abstract boolean isEnabled();

	// Order values
	public abstract int getUpdateOrder();
	/**
	 * Update order and draw order are separate values. This interface only reads them.
	 */
	public abstract int getDrawOrder();
}
