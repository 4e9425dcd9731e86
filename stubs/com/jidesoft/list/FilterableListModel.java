// Stand-in for JIDE's commercial com.jidesoft.list.FilterableListModel: shows the elements of an
// actual ListModel that pass the current filter, and maps shown indexes back to actual ones.
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FilterableListModel<E> extends AbstractListModel<E> implements ListDataListener
{
	private ListModel<E> actualModel;
	private Predicate<Object> filter;
	private List<Integer> shown = new ArrayList<Integer>();
	
	public FilterableListModel(ListModel<E> actualModel)
	{
		setActualModel(actualModel);
	}
	
	public void setActualModel(ListModel<E> model)
	{
		if(actualModel != null)
		{
			actualModel.removeListDataListener(this);
		}
		
		actualModel = model != null ? model : new DefaultListModel<E>();
		actualModel.addListDataListener(this);
		refilter();
	}
	
	/**
	 * The index in the actual model of the element shown at index, or -1.
	 */
	public int getActualIndexAt(int index)
	{
		return index >= 0 && index < shown.size() ? shown.get(index) : -1;
	}
	
	public int getSize()
	{
		return shown.size();
	}
	
	public E getElementAt(int index)
	{
		int actual = getActualIndexAt(index);
		return actual == -1 ? null : actualModel.getElementAt(actual);
	}
	
	void setFilter(Predicate<Object> filter)
	{
		this.filter = filter;
		refilter();
	}
	
	/**
	 * Recomputes the shown elements; listeners hear of a change only when the shown list changes.
	 */
	private void refilter()
	{
		List<Integer> old = shown;
		List<Integer> now = new ArrayList<Integer>();
		
		for(int i = 0; i < actualModel.getSize(); i++)
		{
			if(filter == null || filter.test(actualModel.getElementAt(i)))
			{
				now.add(i);
			}
		}
		
		if(now.equals(old))
		{
			return;
		}
		
		shown = new ArrayList<Integer>();
		
		if(!old.isEmpty())
		{
			fireIntervalRemoved(this, 0, old.size() - 1);
		}
		
		shown = now;
		
		if(!now.isEmpty())
		{
			fireIntervalAdded(this, 0, now.size() - 1);
		}
	}
	
	public void intervalAdded(ListDataEvent e)
	{
		if(filter == null)
		{
			// Unfiltered, shown indexes equal actual ones, so the event passes through.
			rebuildUnfiltered();
			fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
		}
		
		else
		{
			refilter();
		}
	}
	
	public void intervalRemoved(ListDataEvent e)
	{
		if(filter == null)
		{
			rebuildUnfiltered();
			fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
		}
		
		else
		{
			refilter();
		}
	}
	
	public void contentsChanged(ListDataEvent e)
	{
		if(filter == null)
		{
			rebuildUnfiltered();
			fireContentsChanged(this, e.getIndex0(), e.getIndex1());
		}
		
		else
		{
			refilter();
		}
	}
	
	private void rebuildUnfiltered()
	{
		shown = new ArrayList<Integer>();
		
		for(int i = 0; i < actualModel.getSize(); i++)
		{
			shown.add(i);
		}
	}
}
