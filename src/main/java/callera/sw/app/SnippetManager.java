/*
 * Keeps a compiled or needs-compiling flag per snippet for three targets: general, iOS and Haxe,
 * each in its own map. It also keeps one flag saying whether imports must be recompiled. A snippet
 * with no entry yet is recorded as needing compilation the first time it is queried. Marking a
 * snippet as needing a general compile also clears its iOS flag. The Haxe flag changes only
 * through its own methods.
 */
package callera.sw.app;

import java.util.HashMap;

import callera.core.engine.base.BaseSnippet;

/**
 * This class tracks which snippets need to be compiled and which ones don't.
 */
public class SnippetManager
{
	private HashMap<BaseSnippet, Boolean> map;
	
	private HashMap<BaseSnippet, Boolean> iosMap;
	private HashMap<BaseSnippet, Boolean> hxMap;
	
	private boolean recompileImports;
	
	public SnippetManager()
	{
		map = new HashMap<BaseSnippet, Boolean>();
		iosMap = new HashMap<BaseSnippet, Boolean>();
		hxMap = new HashMap<BaseSnippet, Boolean>();
		
		recompileImports = false;
	}
	
	/**
	 * An unknown snippet is first stored as false, so the first query for any new snippet returns
	 * false. A null snippet is never stored, so s must be non-null.
	 */
	public boolean isCompiled(BaseSnippet s)
	{
		if(!map.containsKey(s))
		{
			needsToCompile(s);
		}
		
		return map.get(s);
	}
	
	public void markAsCompiled(BaseSnippet s)
	{
		if(s != null)
		{
			map.put(s, true);	
		}
	}
	
	public void needsToCompile(BaseSnippet s)
	{
		if(s != null)
		{
			map.put(s, false);
			needsToCompileForIOS(s);
		}
	}
	
	/**
	 * Only keys already in the map are rewritten, so the puts inside the loop replace values
	 * without changing the key set being iterated. The iOS flags of these snippets are reset as
	 * well.
	 */
	public void allNeedsToCompile()
	{
		for(BaseSnippet s : map.keySet())
		{
			needsToCompile(s);
		}
		
		//If we refreshed, we want imports to be compiled as well
		recompileImports = true;
	}
	
	public boolean needsToCompileImports()
	{
		return recompileImports;
	}
	
	public void markImportsCompiled()
	{
		recompileImports = false;
	}
	
	////////////////////////////////////////////////
	//Compilation for iOS
	////////////////////////////////////////////////
	
	public boolean isCompiledForIOS(BaseSnippet s)
	{
		if(!iosMap.containsKey(s))
		{
			needsToCompileForIOS(s);
		}
		
		return iosMap.get(s);
	}
	
	public void markAsCompiledForIOS(BaseSnippet s)
	{
		if(s != null)
		{
			iosMap.put(s, true);	
		}
	}
	
	public void needsToCompileForIOS(BaseSnippet s)
	{
		if(s != null)
		{
			iosMap.put(s, false);
		}
	}
	
	public void allNeedsToCompileForIOS()
	{
		for(BaseSnippet s : iosMap.keySet())
		{
			needsToCompileForIOS(s);
		}
	}
	
	////////////////////////////////////////////////
	//Compilation for Haxe
	////////////////////////////////////////////////
	
	public boolean isCompiledForHX(BaseSnippet s)
	{
		if(!hxMap.containsKey(s))
		{
			needsToCompileForHX(s);
		}
		
		return hxMap.get(s);
	}
	
	public void markAsCompiledForHX(BaseSnippet s)
	{
		if(s != null)
		{
			hxMap.put(s, true);	
		}
	}
	
	public void needsToCompileForHX(BaseSnippet s)
	{
		if(s != null)
		{
			hxMap.put(s, false);
		}
	}
	
	public void allNeedsToCompileForHX()
	{
		for(BaseSnippet s : hxMap.keySet())
		{
			needsToCompileForHX(s);
		}
	}
}
