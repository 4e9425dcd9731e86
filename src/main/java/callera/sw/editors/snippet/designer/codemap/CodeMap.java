/*
 * Contract for turning a block into source text for one target language, named by these constants.
 */
package callera.sw.editors.snippet.designer.codemap;

import callera.sw.editors.snippet.designer.Block;

public interface CodeMap 
{	
	public static final String AS3 = "AS3";
	public static final String OBJC = "OBJC";
	public static final String HX = "HAXE";
	
	public String getCode(Block b, String lang);
}
