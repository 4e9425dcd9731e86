/*
 * Swing action that carries a type string and its own listener list. A disabled action drops
 * events, and getCopy makes duplicates that have no listeners.
 */
package callera.sw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import callera.sw.loc.Mnemonic;
import callera.sw.util.Loader;
import callera.sw.util.Util;

/**
 * An action of the menus, toolbars and editors. Its type groups actions for the SListeners
 * (App takes the menu.* types, a scene's Designer takes menu.edit). When performed, it fires an
 * ActionEvent whose source is this action to its own listeners, then to the ActionManager.
 */
@SuppressWarnings("serial")
public class SAction extends AbstractAction
{
	private final String type;
	
	private final ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();
	
	public SAction(String type, String label)
	{
		this(type, label, null);
	}
	
	public SAction(String type, String label, String icon)
	{
		super(displayText(label));
		
		this.type = type;
		
		// The raw phrase (with its mnemonic markup) is kept as the description, which MenuHelper
		// and UI decode, and as the action command, which listeners compare with lang.get(key).
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.ACTION_COMMAND_KEY, label);
		
		if(icon != null)
		{
			putValue(Action.SMALL_ICON, Loader.loadIcon(icon));
		}
	}
	
	private static String displayText(String label)
	{
		Mnemonic m = Util.getMnemonic(label);
		
		// A label without mnemonic markup is shown unchanged.
		return m != null ? m.value : label;
	}
	
	public String getType()
	{
		return type;
	}
	
	/**
	 * The phrase this action was made with, as the language pack gives it.
	 */
	public String getLabel()
	{
		return (String) getValue(Action.SHORT_DESCRIPTION);
	}
	
	public Icon getIcon()
	{
		return (Icon) getValue(Action.SMALL_ICON);
	}
	
	/**
	 * Makes this listener the only one of this action.
	 */
	public void setListener(ActionListener listener)
	{
		// The list is cleared first, so passing null leaves the action with no listener at all.
		listeners.clear();
		addListener(listener);
	}
	
	public void addListener(ActionListener listener)
	{
		if(listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public void removeListener(ActionListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * A new action with the same type, label, icon and enabled state, and none of this one's
	 * listeners. Editors use copies so that their buttons reach only them.
	 */
	public SAction getCopy()
	{
		// The label goes in through the constructor, then every stored key is copied over, which
		// brings across the name, the icon and the raw description. Only the listener list starts
		// empty.
		SAction copy = new SAction(type, getLabel());
		
		for(Object key : getKeys())
		{
			copy.putValue((String) key, getValue((String) key));
		}
		
		copy.setEnabled(isEnabled());
		
		return copy;
	}
	
	@Override
	public SAction clone()
	{
		return getCopy();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// A disabled action swallows the event, so neither its own listeners nor the ActionManager
		// hear it.
		if(!isEnabled())
		{
			return;
		}
		
		String command = (String) getValue(Action.ACTION_COMMAND_KEY);
		ActionEvent event;
		
		// When there is no incoming event, e.g. a call made from code, the command falls back to
		// the raw label.
		if(e == null)
		{
			event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		}
		
		else
		{
			// The incoming id, time and modifiers are kept, and its command when it has one. The
			// source becomes this action, so listeners can read getType from it.
			event = new ActionEvent(this, e.getID(), e.getActionCommand() != null ? e.getActionCommand() : command, e.getWhen(), e.getModifiers());
		}
		
		// Looping over a copy lets a listener remove itself while it is being notified.
		for(ActionListener l : new ArrayList<ActionListener>(listeners))
		{
			l.actionPerformed(event);
		}
		
		// The action's own listeners hear the event before the global SListeners.
		ActionManager.instance().fire(event);
	}
}
