// Stand-in for JIDE's commercial com.jidesoft.document.DocumentPane: a tabbed pane (jide-oss
// JideTabbedPane) of DocumentComponents keyed by name. It opens, activates, renames, updates and
// closes documents and tells each document's listeners: opened, activated/deactivated when the
// selected tab changes, closing (a listener may veto with setAllowClosing(false)) and closed.
// Document groups are not drawn; all documents share one tab strip.
package com.jidesoft.document;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DocumentPane extends JPanel
{
	public interface TabbedPaneCustomizer
	{
		void customize(JideTabbedPane tabbedPane);
	}
	
	private JideTabbedPane tabs;
	private Map<String, DocumentComponent> documents = new LinkedHashMap<String, DocumentComponent>();
	private DocumentComponent active;
	private boolean adjusting;
	private boolean groupsAllowed;
	private TabbedPaneCustomizer customizer;
	
	public DocumentPane()
	{
		setLayout(new BorderLayout());
		
		tabs = new JideTabbedPane();
		tabs.setCloseAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The tab strip sends the component of the tab whose close button was pressed.
				DocumentComponent doc = null;
				
				if(e.getSource() instanceof Component)
				{
					doc = findByComponent((Component) e.getSource());
				}
				
				if(doc == null)
				{
					doc = getActiveDocument();
				}
				
				if(doc != null)
				{
					closeSingleDocument(doc.getName());
				}
			}
		});
		
		tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if(!adjusting)
				{
					selectionChanged();
				}
			}
		});
		
		add(tabs, BorderLayout.CENTER);
	}
	
	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		this.customizer = customizer;
		
		if(customizer != null)
		{
			customizer.customize(tabs);
		}
	}
	
	public void setGroupsAllowed(boolean groupsAllowed)
	{
		this.groupsAllowed = groupsAllowed;
	}
	
	/**
	 * Adds the document as a new tab. A name that is already open is left as it is.
	 */
	public void openDocument(DocumentComponent doc)
	{
		if(doc == null || documents.containsKey(doc.getName()))
		{
			return;
		}
		
		documents.put(doc.getName(), doc);
		
		adjusting = true;
		
		try
		{
			tabs.addTab(doc.getDisplayTitle(), doc.getComponent());
			setClosable(tabs.indexOfComponent(doc.getComponent()), doc.isClosable());
		}
		
		finally
		{
			adjusting = false;
		}
		
		doc.fire(DocumentComponent.OPENED);
		selectionChanged();
	}
	
	public DocumentComponent getDocument(String name)
	{
		return documents.get(name);
	}
	
	public boolean isDocumentOpened(String name)
	{
		return documents.containsKey(name);
	}
	
	public DocumentComponent getActiveDocument()
	{
		Component c = tabs.getSelectedComponent();
		return c == null ? null : findByComponent(c);
	}
	
	public String getActiveDocumentName()
	{
		DocumentComponent doc = getActiveDocument();
		return doc == null ? null : doc.getName();
	}
	
	public void setActiveDocument(String name)
	{
		DocumentComponent doc = documents.get(name);
		
		if(doc != null)
		{
			tabs.setSelectedComponent(doc.getComponent());
			selectionChanged();
		}
	}
	
	public void nextDocument()
	{
		int count = tabs.getTabCount();
		
		if(count > 1)
		{
			tabs.setSelectedIndex((tabs.getSelectedIndex() + 1) % count);
		}
	}
	
	public void prevDocument()
	{
		int count = tabs.getTabCount();
		
		if(count > 1)
		{
			tabs.setSelectedIndex((tabs.getSelectedIndex() - 1 + count) % count);
		}
	}
	
	/**
	 * Changes the key of an open document, keeping its tab and its place.
	 */
	public void renameDocument(String oldName, String newName)
	{
		if(oldName == null || newName == null || oldName.equals(newName) || !documents.containsKey(oldName)
			|| documents.containsKey(newName))
		{
			return;
		}
		
		Map<String, DocumentComponent> renamed = new LinkedHashMap<String, DocumentComponent>();
		
		for(Map.Entry<String, DocumentComponent> entry : documents.entrySet())
		{
			if(entry.getKey().equals(oldName))
			{
				entry.getValue().setName(newName);
				renamed.put(newName, entry.getValue());
			}
			
			else
			{
				renamed.put(entry.getKey(), entry.getValue());
			}
		}
		
		documents = renamed;
	}
	
	/**
	 * Shows the document's current title and closable state on its tab.
	 */
	public void updateDocument(final String name)
	{
		// Saving runs off the event thread; the tab is changed on it.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					updateDocument(name);
				}
			});
			
			return;
		}
		
		DocumentComponent doc = documents.get(name);
		
		if(doc != null)
		{
			int index = tabs.indexOfComponent(doc.getComponent());
			
			if(index != -1)
			{
				tabs.setTitleAt(index, doc.getDisplayTitle());
				setClosable(index, doc.isClosable());
			}
		}
	}
	
	/**
	 * JideTabbedPane rebuilds its UI on every setTabClosableAt, so it is called only on a change:
	 * events already queued for the old UI (its close buttons, scroll buttons) otherwise fail.
	 */
	private void setClosable(int index, boolean closable)
	{
		if(tabs.isTabClosableAt(index) != closable)
		{
			tabs.setTabClosableAt(index, closable);
		}
	}
	
	/**
	 * Closes a closable document unless a closing listener vetoes it.
	 */
	public void closeSingleDocument(String name)
	{
		DocumentComponent doc = documents.get(name);
		
		if(doc == null || !doc.isClosable())
		{
			return;
		}
		
		doc.setAllowClosing(true);
		doc.fire(DocumentComponent.CLOSING);
		
		if(!doc.allowClosing() || documents.get(name) != doc)
		{
			doc.setAllowClosing(true);
			return;
		}
		
		documents.remove(name);
		
		adjusting = true;
		
		try
		{
			tabs.remove(doc.getComponent());
		}
		
		finally
		{
			adjusting = false;
		}
		
		if(active == doc)
		{
			active = null;
			doc.fire(DocumentComponent.DEACTIVATED);
		}
		
		doc.fire(DocumentComponent.CLOSED);
		selectionChanged();
	}
	
	/**
	 * Closes every closable document, each one as closeSingleDocument does.
	 */
	public void closeAll()
	{
		for(String name : new ArrayList<String>(documents.keySet()))
		{
			closeSingleDocument(name);
		}
	}
	
	private DocumentComponent findByComponent(Component c)
	{
		for(DocumentComponent doc : documents.values())
		{
			if(doc.getComponent() == c)
			{
				return doc;
			}
		}
		
		return null;
	}
	
	private void selectionChanged()
	{
		DocumentComponent current = getActiveDocument();
		
		if(current == active)
		{
			return;
		}
		
		DocumentComponent old = active;
		active = current;
		
		if(old != null && documents.containsValue(old))
		{
			old.fire(DocumentComponent.DEACTIVATED);
		}
		
		if(current != null)
		{
			current.fire(DocumentComponent.ACTIVATED);
			
			if(current.getDefaultFocusComponent() != null)
			{
				current.getDefaultFocusComponent().requestFocusInWindow();
			}
		}
	}
}
