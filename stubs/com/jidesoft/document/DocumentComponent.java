// Stand-in for JIDE's commercial com.jidesoft.document.DocumentComponent: a named document (a
// component with a title) shown as one tab of a DocumentPane, with its own listeners.
package com.jidesoft.document;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DocumentComponent
{
	private JComponent component;
	private String name;
	private String title;
	private boolean closable = true;
	private boolean allowClosing = true;
	private Component defaultFocusComponent;
	private List<DocumentComponentListener> listeners = new ArrayList<DocumentComponentListener>();
	
	public DocumentComponent(JComponent component, String name, String title)
	{
		this.component = component;
		this.name = name;
		this.title = title;
	}
	
	public JComponent getComponent()
	{
		return component;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * The title shown on the tab; the title itself, or the name when no title was given.
	 */
	public String getDisplayTitle()
	{
		return title != null ? title : name;
	}
	
	public boolean isClosable()
	{
		return closable;
	}
	
	public void setClosable(boolean closable)
	{
		this.closable = closable;
	}
	
	/**
	 * A closing listener sets this to false to keep the document open.
	 */
	public void setAllowClosing(boolean allowClosing)
	{
		this.allowClosing = allowClosing;
	}
	
	public boolean allowClosing()
	{
		return allowClosing;
	}
	
	public Component getDefaultFocusComponent()
	{
		return defaultFocusComponent;
	}
	
	public void setDefaultFocusComponent(Component c)
	{
		defaultFocusComponent = c;
	}
	
	public void addDocumentComponentListener(DocumentComponentListener l)
	{
		if(!listeners.contains(l))
		{
			listeners.add(l);
		}
	}
	
	static final int OPENED = 0;
	static final int CLOSING = 1;
	static final int CLOSED = 2;
	static final int ACTIVATED = 3;
	static final int DEACTIVATED = 4;
	
	void fire(int type)
	{
		DocumentComponentEvent e = new DocumentComponentEvent(this);
		
		for(DocumentComponentListener l : new ArrayList<DocumentComponentListener>(listeners))
		{
			switch(type)
			{
				case OPENED:
					l.documentComponentOpened(e);
					break;
				case CLOSING:
					l.documentComponentClosing(e);
					break;
				case CLOSED:
					l.documentComponentClosed(e);
					break;
				case ACTIVATED:
					l.documentComponentActivated(e);
					break;
				default:
					l.documentComponentDeactivated(e);
			}
		}
	}
}
