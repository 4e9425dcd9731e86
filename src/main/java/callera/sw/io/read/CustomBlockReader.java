/*
 * Reads a custom-block resource. It builds a CUSTOM category Definition holding the block's AS3
 * code and gui template, wraps it in a CustomBlock tied to its snippet, adds one blank per child
 * element through CBApply, and registers the block on the snippet when it qualifies. Unlike most
 * readers here, oid and snippetID are parsed strictly and throw when absent or non-numeric.
 */
package callera.sw.io.read;

import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.Apply;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.byob.AddBlankDialog;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.codemap.BasicCodeMap;

public final class CustomBlockReader extends AbstractReader
{
	@Override
	public boolean accepts(String type) 
	{
		return type.equals("custom-block");
	}
	
	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		String desc = e.getAttribute("desc");
		
		boolean shared  = Boolean.parseBoolean(e.getAttribute("shared"));		
		int onlineID    = Integer.parseInt(e.getAttribute("oid"));
		int snippetID   = Integer.parseInt(e.getAttribute("snippetID"));
		String message  = e.getAttribute("message");
		String blocktag = e.getAttribute("blocktag");
		String code     = e.getAttribute("code");
		String gui      = e.getAttribute("gui");
		
		// blocktype and return must name constants of their enums exactly, or valueOf throws
		// IllegalArgumentException.
		Block.BlockType blockType = Block.BlockType.valueOf(e.getAttribute("blocktype"));
		Definition.Type returnType = Definition.Type.valueOf(e.getAttribute("return"));
		boolean isGlobal    = Boolean.parseBoolean(e.getAttribute("global"));
		
		Definition def = new Definition
		(
			Definition.Category.CUSTOM,
			blocktag,
			new Definition.Type[0],
			new BasicCodeMap().setCode("AS3", code),
			gui,
			blockType,	
			returnType
		);
		def.guiTemplate = gui;
		def.fieldNames = new String[0];
		
		ISnippet snippet = (ISnippet) G.getGame().getSnippetList().get(snippetID);
		CustomBlock cb = new CustomBlock(def, name, desc, shared, onlineID, r, snippet, message, isGlobal);
		applyToChildren(e, new CBApply(cb));
		
		// Registration needs a snippet, non-empty code and a non-empty name; a block that fails
		// this is still returned, just not added to the snippet.
		if(snippet != null && code.length() > 0 && name.length() > 0)
		{
			snippet.addCustomBlock(cb.getID(), cb);
		}
		
		return cb;
	}
	
	/**
	 * Adds one blank per child element to the block's spec, with order as the row number; order is
	 * parsed strictly and throws when absent.
	 */
	private class CBApply implements Apply
	{
		private CustomBlock cb;
		
		public CBApply(CustomBlock cb)
		{
			this.cb = cb;
		}
		
		public void apply(Element e)
		{
			int order       = Integer.parseInt(e.getAttribute("order"));
			String type     = e.getAttribute("type");
			String name     = e.getAttribute("name");
					
			AddBlankDialog.BlockBlank blank = new AddBlankDialog.BlockBlank();
			blank.blockName = name;
			blank.blockType = type;
			blank.rowNum    = order;
					
			cb.getSpec().addBlank(blank);
		}
	}
}
