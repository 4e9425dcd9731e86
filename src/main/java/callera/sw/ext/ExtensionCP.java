/*
 * Builds the list from the jar names in the extensions folder, pairing each with the
 * ExtensionManager's instance for that class name, or null. Each action, toggle or uninstall,
 * works on the selected entry. It then rebuilds the list, keeps the selection by class name, sets
 * the buttons from the new selection and refreshes the Extensions menu. The list model, list and
 * buttons are fields created by createContentPanel and createButtonPanel and read by refresh and
 * refreshButtons.
 */
package callera.sw.ext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.sw.SW;
import callera.sw.app.ExtensionManager;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

/**
 * The extensions dialog: lists the jars in the workspace's extensions/ folder, each with its state
 * (on, off, or not loadable), and turns the chosen one on or off, or uninstalls it (the jar is
 * deleted). The Extensions menu follows at once, the game center when a game is next opened.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class ExtensionCP extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 500;
	public static final int HEIGHT = 360;
	
	/** One jar of the extensions folder. */
	static class Entry
	{
		/**
		 * The jar's file name without ".jar", which is also the class name the extension is looked
		 * up by.
		 */
		final String classname;
		/**
		 * Null when the ExtensionManager had no instance for the class name.
		 */
		final BaseExtension extension;
		
		Entry(String classname, BaseExtension extension)
		{
			this.classname = classname;
			this.extension = extension;
		}
		
		@Override
		public String toString()
		{
			if(extension == null)
			{
				return classname + "  (could not be loaded)";
			}
			
			// The on/off part comes from isActive, which reads the extension's cached preferences
			// map.
			return extension.getName() + "  (" + (extension.isActive() ? "on" : "off") + ")";
		}
	}
	
	private DefaultListModel model;
	private JList list;
	
	private JButton toggleButton;
	private JButton uninstallButton;
	
	public ExtensionCP()
	{
		this(true);
	}
	
	// With show false the dialog is built and filled but not made visible, which is left to the
	// caller.
	ExtensionCP(boolean show)
	{
		super(SW.get(), lang.get("menu.extensions.main"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		add(createContentPanel(), BorderLayout.CENTER);
		// Must follow createContentPanel, because refresh reads the list and model it creates.
		refresh();
		
		if(show)
		{
			setVisible(true);
		}
	}
	
	/**
	 * The jars of the extensions folder, each loaded (or found loaded) by the ExtensionManager.
	 */
	static ArrayList<Entry> listExtensions()
	{
		ArrayList<Entry> entries = new ArrayList<Entry>();
		File[] files = new File(Locations.getExtensionsLocation()).listFiles();
		
		// listFiles gives null when the folder is missing or cannot be read, and that yields an
		// empty list.
		if(files == null)
		{
			return entries;
		}
		
		// Sorted by path, so the list is in alphabetical order by file name and keeps that order
		// between refreshes.
		Arrays.sort(files);
		
		for(File f : files)
		{
			if(f.isFile() && f.getName().endsWith(".jar"))
			{
				// Drops the four characters of ".jar": "com.example.Tool.jar" gives
				// "com.example.Tool".
				String classname = f.getName().substring(0, f.getName().length() - 4);
				entries.add(new Entry(classname, ExtensionManager.get().getExtension(classname)));
			}
		}
		
		return entries;
	}
	
	void refresh()
	{
		// Entries are new objects after each rebuild, so the selection is remembered by class name
		// and found again below.
		Object selected = list.getSelectedValue();
		String selectedName = selected == null ? null : ((Entry) selected).classname;
		
		model.clear();
		
		for(Entry e : listExtensions())
		{
			model.addElement(e);
			
			if(e.classname.equals(selectedName))
			{
				// Also scrolls the restored selection into view.
				list.setSelectedValue(e, true);
			}
		}
		
		refreshButtons();
	}
	
	private void refreshButtons()
	{
		Entry e = (Entry) list.getSelectedValue();
		// Both buttons need a loaded extension; an entry that could not be loaded can be neither
		// toggled nor uninstalled here.
		boolean loaded = e != null && e.extension != null;
		
		toggleButton.setEnabled(loaded);
		uninstallButton.setEnabled(loaded);
		toggleButton.setText(loaded && e.extension.isActive() ? "Turn Off" : "Turn On");
	}
	
	/**
	 * Turns the chosen extension on or off.
	 */
	void toggleSelected()
	{
		Entry e = (Entry) list.getSelectedValue();
		
		if(e == null || e.extension == null)
		{
			return;
		}
		
		// The new state is saved before the hook runs, so onStartup and onDestroy already see
		// isActive changed.
		boolean active = !e.extension.isActive();
		e.extension.setActive(active);
		
		if(active)
		{
			e.extension.onStartup();
		}
		
		else
		{
			e.extension.onDestroy();
		}
		
		changed();
	}
	
	/**
	 * Uninstalls the chosen extension: it is told, and its jar deleted.
	 */
	void uninstallSelected()
	{
		Entry e = (Entry) list.getSelectedValue();
		
		if(e == null || e.extension == null)
		{
			return;
		}
		
		ExtensionManager.get().uninstallExtension(e.classname);
		// Removing the preferences file means a reinstalled jar starts active again, since a
		// missing flag reads as on.
		FileUtil.delete(new File(Locations.getExtensionPrefsLocation(e.classname)));
		
		changed();
	}
	
	private void changed()
	{
		refresh();
		
		// The game center lists the active extensions' pages when a game is next opened.
		SW.get().getMenu().refreshExtensionsMenu();
	}
	
	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JLabel info = new JLabel("Extensions are the jars in " + new File(Locations.getExtensionsLocation()).getAbsolutePath());
		info.setForeground(Theme.TEXT_COLOR);
		info.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		panel.add(info, BorderLayout.NORTH);
		
		model = new DefaultListModel();
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(Theme.EDITOR_BG_COLOR);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
				Entry e = (Entry) value;
				
				// Unloaded entries and extensions without an icon keep the renderer's default look
				// with no icon.
				if(e.extension != null && e.extension.getIcon() != null)
				{
					label.setIcon(e.extension.getIcon());
				}
				
				// Selected cells keep the list's selection colours; only the others take the theme
				// colours.
				if(!isSelected)
				{
					label.setForeground(Theme.TEXT_COLOR);
					label.setBackground(Theme.EDITOR_BG_COLOR);
				}
				
				label.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
				return label;
			}
		});
		
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				refreshButtons();
			}
		});
		
		JScrollPane scroller = new JScrollPane(list);
		scroller.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		panel.add(scroller, BorderLayout.CENTER);
		
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		toggleButton = new GroupButton(0);
		uninstallButton = new GroupButton(0);
		JButton closeButton = new GroupButton(0);
		
		toggleButton.setAction(new AbstractAction("Turn On")
		{
			public void actionPerformed(ActionEvent e)
			{
				toggleSelected();
			}
		});
		
		uninstallButton.setAction(new AbstractAction("Uninstall")
		{
			public void actionPerformed(ActionEvent e)
			{
				uninstallSelected();
			}
		});
		
		closeButton.setAction(new AbstractAction("Close")
		{
			public void actionPerformed(ActionEvent e)
			{
				// Close only hides and disposes the dialog; toggles and uninstalls have already
				// taken effect.
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { toggleButton, uninstallButton, closeButton }, SwingConstants.HORIZONTAL);
	}
	
	@Override
	public void cancel()
	{
		setVisible(false);
		dispose();
	}
	
	JList getList()
	{
		return list;
	}
}
