/*
 * Callback for one behaviour's blocks: handleBlocks receives the behaviour, its blocks element and
 * the game.
 */
package callera.core.lib.io;

import org.w3c.dom.Element;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;

/**
 * Reads the &lt;blocks&gt; element of a behaviour in snippets/list.xml into the behaviour.
 */
public interface SnippetHandler
{
	public void handleBlocks(ISnippet snippet, Element blocks, Game game);
}
