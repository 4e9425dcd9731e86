/*
 * Builds Swing menus and menu items from SAction objects. Util.getMnemonic reads each action's
 * short description and supplies the label, tooltip and keyboard accelerator. On macOS, item icons
 * are removed and a plain-Ctrl mnemonic becomes a bare key stroke. The "bound" variants build a
 * menu item that clicks an existing button; the radio variant also copies the button's selection
 * back to the item.
 */
package callera.sw.util;

import com.jidesoft.swing.JideMenu;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import callera.sw.actions.SAction;
import callera.sw.loc.Mnemonic;

public class MenuHelper 
{	
	public static JMenu createTopMenu(String phrase)
	{
		Mnemonic m = Util.getMnemonic(phrase);
		
		// With no mnemonic found, the raw phrase becomes the label and no mnemonic key is set.
		if(m != null)
		{
			JMenu menu = new JideMenu(m.value);
			menu.setMnemonic(m.key);
			return menu;
		}
		
		return new JideMenu(phrase);
	}	
	
	public static JRadioButtonMenuItem createRadioMenuItem(SAction action)
	{
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);

		if(Util.isMacOSX())
			item.setIcon(null);
		
		Mnemonic m = Util.getMnemonic((String) action.getValue(SAction.SHORT_DESCRIPTION));
		
		if(m != null)
		{
			item.setText(m.value);
			item.setToolTipText(m.value);
			
			// The accelerator string is parsed by KeyStroke; key "S" gives "control S", or
			// "control shift S" for the Ctrl+Shift kind. Any other kind gets no accelerator.
			if(m.isCtrl())
			{
				if(Util.isMacOSX())
				{
					item.setAccelerator(KeyStroke.getKeyStroke(m.key + ""));
				}
				
				else
				{
					item.setAccelerator(KeyStroke.getKeyStroke("control " + m.key));
				}
			}
			
			else if(m.isCtrlShift())
			{
				item.setAccelerator(KeyStroke.getKeyStroke("control shift " + m.key));
			}
			
			else if(m.isNone())
			{
				item.setAccelerator(KeyStroke.getKeyStroke(m.key + ""));
			}
		}
		
		return item;
	}
	
	public static JMenuItem createMenuItem(SAction action)
	{
		JMenuItem item = new JMenuItem(action);
		
		// Gives items a 175-pixel minimum width everywhere except macOS.
		if(!Util.isMacOSX())
			item.setMinimumSize(new Dimension(175, 20));
		
		if(Util.isMacOSX())
			item.setIcon(null);
		
		Mnemonic m = Util.getMnemonic((String) action.getValue(SAction.SHORT_DESCRIPTION));
		
		if(m != null)
		{
			item.setText(m.value);
			item.setToolTipText(m.value);
			
			if(m.isCtrl())
			{
				if(Util.isMacOSX())
				{
					item.setAccelerator(KeyStroke.getKeyStroke(m.key + ""));
				}
				
				else
				{
					item.setAccelerator(KeyStroke.getKeyStroke("control " + m.key));
				}
			}
			
			else if(m.isCtrlShift())
			{
				item.setAccelerator(KeyStroke.getKeyStroke("control shift " + m.key));
			}
			
			else if(m.isNone())
			{
				item.setAccelerator(KeyStroke.getKeyStroke(m.key + ""));
			}				
		}		
		
		return item;
	}
	
	public static JCheckBoxMenuItem createCheckboxMenuItem(SAction action, boolean state)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		// The action carries the checked state, and the item, built from the action, takes its
		// selection from SELECTED_KEY.
		action.putValue(Action.SELECTED_KEY, state);
		
		if(Util.isMacOSX())
			item.setIcon(null);
		
		return item;
	}
	
	public static JRadioButtonMenuItem createBoundRadioMenuItem(final AbstractButton button)
	{
		// The initial selection is copied from the button. After that, clicking the item clicks
		// the button, and the button's listener copies its new state back, so the two stay
		// matched.
		final JRadioButtonMenuItem item = createRadioMenuItem((SAction) button.getAction());
		item.setSelected(button.isSelected());
		
		item.addActionListener(new ActionListener()
		{				
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				button.doClick();			
			}	
		});		
		
		button.addActionListener(new ActionListener()
		{				
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				item.setSelected(button.isSelected());
			}	
		});		
		
		return item;
	}
	
	public static JMenuItem createBoundMenuItem(final AbstractButton button)
	{
		// A plain item has no selection to mirror, so it only forwards clicks to the button.
		JMenuItem item = createMenuItem((SAction) button.getAction());
		
		item.addActionListener(new ActionListener()
		{				
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				button.doClick();			
			}	
		});		

		return item;
	}
	
	public static JMenuItem createMenuItem(String title)
	{
		return new JMenuItem(title);
	}	
}
