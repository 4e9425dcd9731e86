// Stand-in for JIDE's commercial com.jidesoft.docking.DockingManager: lays out the
// DockableFrames of a DockableHolderPanel around its Workspace. Frames of one side (north,
// south, east, west) and one init index share a tabbed pane; several indexes of a side are
// stacked in a split pane. Frames can be shown, hidden and activated by key, and which frames
// are hidden is saved to and loaded from "<layout directory>/<name>.layout". Floating,
// auto-hide and dragging frames to other sides are not done.
package com.jidesoft.docking;

import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;

public class DockingManager
{
	public interface TabbedPaneCustomizer
	{
		void customize(JideTabbedPane tabbedPane);
	}
	
	private static final int[] SIDES = {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST};
	private static final String[] SIDE_PLACES = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
	
	private Container holder;
	private JPanel mainContainer;
	private Workspace workspace;
	private List<DockableFrame> frames = new ArrayList<DockableFrame>();
	private List<JideTabbedPane> tabbedPanes = new ArrayList<JideTabbedPane>();
	private TabbedPaneCustomizer customizer;
	private boolean loading;
	
	private String layoutDirectory;
	private String profileKey = "default";
	private boolean showTitleBar = true;
	private boolean usePref = true;
	private boolean easyTabDock;
	private boolean continuousLayout;
	private boolean showContextMenu = true;
	private boolean autohidable = true;
	/**
	 * These settings, like most setters below, are only stored: frames never float or auto-hide
	 * and are never dragged to another side, unlike in JIDE.
	 */
	private boolean floatable = true;
	private boolean focusDuringLayout = true;
	private boolean autoActivateFocusOwner = true;
	private boolean proportionalSplits;
	private int outlineMode;
	private int initSplitPriority;
	private Rectangle initBounds;
	
	public DockingManager(Container holder)
	{
		this.holder = holder;
		workspace = new Workspace();
		mainContainer = new JPanel(new BorderLayout());
		mainContainer.setOpaque(false);
		mainContainer.add(workspace, BorderLayout.CENTER);
	}
	
	public Container getMainContainer()
	{
		return mainContainer;
	}
	
	public Workspace getWorkspace()
	{
		return workspace;
	}
	
	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		this.customizer = customizer;
	}
	
	//--- frames
	
	public void addFrame(DockableFrame frame)
	{
		if(frame == null || getFrame(frame.getKey()) != null)
		{
			return;
		}
		
		frames.add(frame);
		frame.setDockingManager(this);
		relayout();
	}
	
	public DockableFrame getFrame(String key)
	{
		for(DockableFrame frame : frames)
		{
			if(frame.getKey().equals(key))
			{
				return frame;
			}
		}
		
		return null;
	}
	
	public void removeAllFrames()
	{
		frames.clear();
		relayout();
	}
	
	public void showFrame(String key)
	{
		showFrame(key, true);
	}
	
	/**
	 * Shows the frame and brings its tab to the front; with active true it also takes the focus.
	 */
	public void showFrame(String key, boolean active)
	{
		DockableFrame frame = getFrame(key);
		
		if(frame == null)
		{
			return;
		}
		
		if(frame.isHidden())
		{
			frame.setHidden(false);
			relayout();
		}
		
		bringToFront(frame, active);
	}
	
	public void activateFrame(String key)
	{
		showFrame(key, true);
	}
	
	/**
	 * Hides a hidable frame.
	 */
	public void hideFrame(String key)
	{
		DockableFrame frame = getFrame(key);
		
		if(frame != null && frame.isHidable() && !frame.isHidden())
		{
			frame.setHidden(true);
			relayout();
		}
	}
	
	private void bringToFront(DockableFrame frame, boolean active)
	{
		for(JideTabbedPane tabs : tabbedPanes)
		{
			int index = tabs.indexOfComponent(frame);
			
			if(index != -1)
			{
				tabs.setSelectedIndex(index);
			}
		}
		
		if(active)
		{
			frame.requestFocusInWindow();
		}
	}
	
	//--- layout
	
	private void relayout()
	{
		if(loading)
		{
			return;
		}
		
		for(JideTabbedPane tabs : tabbedPanes)
		{
			tabs.removeAll();
		}
		
		tabbedPanes.clear();
		mainContainer.removeAll();
		mainContainer.add(workspace, BorderLayout.CENTER);
		
		for(int i = 0; i < SIDES.length; i++)
		{
			Component side = createSide(SIDES[i]);
			
			if(side != null)
			{
				mainContainer.add(side, SIDE_PLACES[i]);
			}
		}
		
		mainContainer.revalidate();
		mainContainer.repaint();
	}
	
	private Component createSide(int side)
	{
		Map<Integer, JideTabbedPane> groups = new TreeMap<Integer, JideTabbedPane>();
		
		for(DockableFrame frame : frames)
		{
			if(frame.isHidden() || frame.getContext().getInitSide() != side)
			{
				continue;
			}
			
			JideTabbedPane tabs = groups.get(frame.getContext().getInitIndex());
			
			if(tabs == null)
			{
				tabs = new JideTabbedPane();
				tabs.setShowCloseButton(false);
				
				if(customizer != null)
				{
					customizer.customize(tabs);
				}
				
				groups.put(frame.getContext().getInitIndex(), tabs);
				tabbedPanes.add(tabs);
			}
			
			tabs.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
		}
		
		if(groups.isEmpty())
		{
			return null;
		}
		
		if(groups.size() == 1)
		{
			return groups.values().iterator().next();
		}
		
		boolean vertical = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
		JideSplitPane split = new JideSplitPane(vertical ? JideSplitPane.VERTICAL_SPLIT : JideSplitPane.HORIZONTAL_SPLIT);
		split.setContinuousLayout(continuousLayout);
		
		for(JideTabbedPane tabs : groups.values())
		{
			split.addPane(tabs);
		}
		
		return split;
	}
	
	//--- layout data
	
	public void beginLoadLayoutData()
	{
		loading = true;
	}
	
	public void loadLayoutData()
	{
		loadLayoutDataFrom(profileKey);
	}
	
	/**
	 * Applies the saved layout of that name (which frames are hidden); with no saved layout every
	 * frame is shown at its initial side.
	 */
	public void loadLayoutDataFrom(String name)
	{
		// Only the set of hidden frame keys is kept in the layout file, while JIDE's layout data
		// also records sides, sizes and floating frames, so here frames always return to their
		// initial sides.
		Set<String> hidden = new HashSet<String>();
		File file = getLayoutFile(name);
		
		if(file != null && file.isFile())
		{
			Properties props = new Properties();
			
			try(InputStream in = new FileInputStream(file))
			{
				props.load(in);
				
				for(String key : props.getProperty("hidden", "").split("\n"))
				{
					if(!key.isEmpty())
					{
						hidden.add(key);
					}
				}
			}
			
			catch(Exception e)
			{
				hidden.clear();
			}
		}
		
		for(DockableFrame frame : frames)
		{
			frame.setHidden(hidden.contains(frame.getKey()));
		}
		
		loading = false;
		relayout();
	}
	
	public void saveLayoutDataAs(String name)
	{
		File file = getLayoutFile(name);
		
		if(file == null)
		{
			return;
		}
		
		StringBuilder hidden = new StringBuilder();
		
		for(DockableFrame frame : frames)
		{
			if(frame.isHidden())
			{
				hidden.append(frame.getKey()).append('\n');
			}
		}
		
		Properties props = new Properties();
		props.setProperty("hidden", hidden.toString());
		file.getParentFile().mkdirs();
		
		try(OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "Docking layout " + name);
		}
		
		catch(Exception e)
		{
			System.err.println("Could not save layout " + file + ": " + e);
		}
	}
	
	private File getLayoutFile(String name)
	{
		if(layoutDirectory == null || name == null)
		{
			return null;
		}
		
		return new File(layoutDirectory, name + ".layout");
	}
	
	public void dispose()
	{
		frames.clear();
		
		for(JideTabbedPane tabs : tabbedPanes)
		{
			tabs.removeAll();
		}
		
		tabbedPanes.clear();
		mainContainer.removeAll();
	}
	
	//--- settings
	
	public boolean isShowTitleBar()
	{
		return showTitleBar;
	}
	
	public void setShowTitleBar(boolean showTitleBar)
	{
		this.showTitleBar = showTitleBar;
		
		for(DockableFrame frame : frames)
		{
			frame.updateTitleBar();
		}
	}
	
	public void setLayoutDirectory(String layoutDirectory)
	{
		this.layoutDirectory = layoutDirectory;
	}
	
	public void setProfileKey(String profileKey)
	{
		this.profileKey = profileKey;
	}
	
	/**
	 * Stored only: layouts are always read from and written to the layout directory, while JIDE
	 * with usePref keeps them in Java preferences.
	 */
	public void setUsePref(boolean usePref)
	{
		this.usePref = usePref;
	}
	
	public void setEasyTabDock(boolean easyTabDock)
	{
		this.easyTabDock = easyTabDock;
	}
	
	public void setContinuousLayout(boolean continuousLayout)
	{
		this.continuousLayout = continuousLayout;
	}
	
	public void setShowContextMenu(boolean showContextMenu)
	{
		this.showContextMenu = showContextMenu;
	}
	
	public void setAutohidable(boolean autohidable)
	{
		this.autohidable = autohidable;
	}
	
	public void setFloatable(boolean floatable)
	{
		this.floatable = floatable;
	}
	
	public void setFocusDuringLayout(boolean focusDuringLayout)
	{
		this.focusDuringLayout = focusDuringLayout;
	}
	
	public void setAutoActivateFocusOwner(boolean autoActivateFocusOwner)
	{
		this.autoActivateFocusOwner = autoActivateFocusOwner;
	}
	
	public void setProportionalSplits(boolean proportionalSplits)
	{
		this.proportionalSplits = proportionalSplits;
	}
	
	public void setOutlineMode(int outlineMode)
	{
		this.outlineMode = outlineMode;
	}
	
	public void setInitSplitPriority(int initSplitPriority)
	{
		this.initSplitPriority = initSplitPriority;
	}
	
	public void setInitBounds(Rectangle initBounds)
	{
		this.initBounds = initBounds;
	}
}
