/*
 * Holds a user-defined block resource: its Definition, its parent snippet, a message name, an icon
 * and a global flag. When a parent snippet is present at construction, the constructor attaches a
 * CustomBlockCodeMap built from this block as the Definition's code generator. copy and setTo take
 * a fresh Definition through copy(false), while the snippet reference itself is shared between the
 * two blocks.
 */
package callera.sw.data;

import java.awt.Image;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Resource;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.codemap.CustomBlockCodeMap;

public final class CustomBlock extends Resource
{
	private ISnippet snippet;
	private String messageName;
	private Definition blockSpec;
	private Image icon;
	
	private boolean isGlobal;
	
	public CustomBlock(Definition blockSpec, String name, String desc, boolean shared, int onlineID, Reference r, ISnippet parentSnippet, String messageName, boolean isGlobal)
	{
		super(name, desc, r);
		snippet = parentSnippet;
		this.messageName = messageName;
		this.blockSpec = blockSpec;
		
		//A code map can only be created when there is a parent snippet.
		if(snippet != null)
		{
			this.blockSpec.codeGenerator = new CustomBlockCodeMap(this);
		}
		
		this.shared = shared;
		this.onlineID = onlineID;
		
		this.isGlobal = isGlobal;
	}
	
	public CustomBlock copy()
	{
		// The new block gets its own Definition copy and a reference copy, but points at the same
		// parent snippet object.
		CustomBlock cb = new CustomBlock(blockSpec.copy(false), getName(), getDescription(), shared, onlineID, getReferenceCopy(), snippet, messageName, isGlobal);
		cb.setReference(getReferenceCopy());
		cb.setName(getName());
		return cb;
	}

	/**
	 * The argument is cast directly, so passing any other resource type throws ClassCastException.
	 * No code map is attached here, unlike in the constructor.
	 */
	public void setTo(AbstractResource r)
	{
		CustomBlock cb = (CustomBlock) r;
		setReference(cb.getReferenceCopy());
		setName(cb.getName());
		setDescription(cb.getDescription());
		messageName = cb.messageName;
		snippet = cb.snippet;
		shared = cb.shared;
		blockSpec = cb.blockSpec.copy(false);
		
		isGlobal = cb.isGlobal;
	}

	public Definition getSpec()
	{
		return blockSpec;
	}
	
	public void setSpec(Definition d)
	{
		this.blockSpec = d;
	}
	
	public Image getIcon()
	{
		return icon;
	}
	
	/**
	 * This needs a parent snippet; when it is null, the call throws NullPointerException, so
	 * callers can check hasParentSnippet first.
	 */
	public String getClassname()
	{
		return snippet.getClassname();
	}
	
	public void setIcon(Image icon)
	{
		this.icon = icon;
	}
	
	public boolean hasParentSnippet()
	{
		return snippet != null;
	}
	
	public ISnippet getParentSnippet()
	{
		return snippet;
	}
	
	public void setParentSnippet(ISnippet snippet)
	{
		this.snippet = snippet;
	}
	
	public void setMessageName(String messageName)
	{
		this.messageName = messageName;
	}
	
	public String getMessageName()
	{
		return messageName;
	}
	
	public boolean isGlobal()
	{
		return isGlobal;
	}
}
