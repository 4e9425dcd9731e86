/*
 * Holds fixed code text per language, filled through chained setCode calls, and returns the entry
 * for the requested language. For repeat and loopindex blocks it first renames the loop variable
 * by nesting depth, so nested loops each use their own counter.
 */
package callera.sw.editors.snippet.designer.codemap;

import java.util.HashMap;

import callera.sw.editors.snippet.designer.Block;

public class BasicCodeMap implements CodeMap
{
	/**
	 * Keyed by language constant; calling setCode again with the same key replaces the earlier
	 * text.
	 */
	private HashMap<String, String> map;
	
	public BasicCodeMap()
	{
		map = new HashMap<String, String>();
	}
	
	public String getCode(Block b, String lang)
	{
		String result = "";
		
		try
		{
			result = map.get(lang);
		}
		catch(Exception e)
		{
			result = "!ERROR!";
		}
		
		// With no block the stored text is returned unchanged.
		if(b != null)
		{
			if(lang.equals(CodeMap.AS3))
			{
				if(b.getDefinition().tag.equals("repeat"))
				{
					// replaceAll renames every "index" in the text, even inside longer words; at
					// nest level 2 a repeat emits index2 while a loopindex emits index1.
					result = result.replaceAll("index", "index" + b.getRepeatNestLevel());
				}
				else if(b.getDefinition().tag.equals("loopindex"))
				{
					result = result.replaceAll("index", "index" + ((b.getRepeatNestLevel() - 1)));
				}
			}
			else if(lang.equals(CodeMap.HX))
			{
				if(b.getDefinition().tag.equals("repeat"))
				{
					result = result.replaceAll("index", "index" + b.getRepeatNestLevel());
				}
				else if(b.getDefinition().tag.equals("loopindex"))
				{
					result = result.replaceAll("index", "index" + ((b.getRepeatNestLevel() - 1)));
				}
			}
			
			else
			{
				if(b.getDefinition().tag.equals("repeat"))
				{
					result = result.replaceAll("index", "index" + b.getRepeatNestLevel());
				}
				else if(b.getDefinition().tag.equals("loopindex"))
				{
					result = result.replaceAll("index", "index" + ((b.getRepeatNestLevel() - 1)));
				}
			}
		}
		
		return result;
	}
	
	public BasicCodeMap setCode(String lang, String code)
	{
		map.put(lang, code);
		return this;
	}
}
