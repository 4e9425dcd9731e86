/*
 * Callback taking one child element at a time.
 */
package callera.core.lib.io;

import org.w3c.dom.Element;

/**
 * An action run on each child element by AbstractReader.applyToChildren.
 */
public interface Apply
{
	public void apply(Element e);
}
