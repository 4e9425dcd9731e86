/*
 * Gives every preferences page the same BorderLayout and light theme background. A subclass
 * override of initComponents gets this setup by calling super first, and lazyInitialize reaches
 * the override through dynamic dispatch.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.Icon;

import callera.sw.lnf.Theme;

/**
 * A page of the preferences dialog. Its components are built the first time it is shown
 * (lazyInitialize, called by the page itself once); subclasses build them in initComponents after
 * calling this class's, which gives the page a BorderLayout.
 */
@SuppressWarnings("serial")
public abstract class BaseOptionPage extends AbstractDialogPage
{
	public BaseOptionPage(String name, Icon icon)
	{
		super(name, icon);
	}
	
	public void lazyInitialize()
	{
		initComponents();
	}
	
	public void initComponents()
	{
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
	}
}
