/*
 * Editor page for one sound clip. The top row holds a SoundInfoPanel and a MusicPlayerPanel,
 * followed by a scrollable waveform area and a bottom bar whose gear button opens a menu.
 * Importing runs from the choose action through actionPerformed, addAddon and showChooser.
 * showChooser rejects anything but mp3, and refreshSoundData sets the model type and hands the
 * file to the playback panel. callbackRefresh is the step that reads the file's bytes into the
 * model, refreshes the info panel and marks the document dirty.
 */
package callera.sw.editors.sound;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;

import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.GameLocations;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.Menu;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.filechooser.FilterUtils;
import callera.sw.util.listeners.CreateNewListener;

public final class SoundPage extends JPanel implements ActionListener, CreateNewListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private ISoundClip model;
	private SoundTab tab;
	private SoundInfoPanel infoPanel;
	private MusicPlayerPanel playbackPanel;
	
	private SAction rename;
	private SAction choose;
	private SAction mix;
	
	/**
	 * Folder setup runs before the UI is built.
	 */
	public SoundPage(SoundTab tab, ISoundClip sound, boolean isLocal)
	{
		super();

		this.tab = tab;
		model = sound;
		
		GameLocations.setupFolders();
		
		showWindow();	
	}
	
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public ISoundClip getWorkingModel()
	{
		return model;
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
    private void showWindow()
    {
        setLayout(new BorderLayout());
        setBackground(Theme.LIGHT_BG_COLOR);
                
        add(createTopPanel(), BorderLayout.NORTH);
        add(createWaveformPanel(), BorderLayout.CENTER);
        
        // Must run before createBottomBar, whose popup menu is built from the choose action
        // created here.
        initActions();
    	add(createBottomBar(), BorderLayout.SOUTH);
    }
    
    public JComponent createWaveformPanel()
    {
    	JPanel waveform = new JPanel();
    	
    	waveform.setBackground(Theme.EDITOR_BG_COLOR);
    	
        JScrollPane scroller = UI.createScrollPane(waveform);
        // Only horizontal scrolling is allowed, and the bar is always visible.
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroller.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        scroller.setBackground(Theme.LIGHT_BG_COLOR);
        
    	return scroller;
    }
	
	public JPanel createTopPanel()
	{
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setBackground(Theme.LIGHT_BG_COLOR);
		topPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		//Set up info panel
		topPanel.add(infoPanel = new SoundInfoPanel(this, model), BorderLayout.WEST);
		
		JPanel topRightPanel = new JPanel();
		topRightPanel.setLayout(new BorderLayout());
		topRightPanel.setBackground(Theme.LIGHT_BG_COLOR);
		topRightPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		
		topRightPanel.add(playbackPanel = new MusicPlayerPanel(this, model), BorderLayout.CENTER);
		
		topPanel.add(topRightPanel, BorderLayout.CENTER);
				
		// Shows the model's current info once both panels exist.
		infoPanel.refreshInfo(model);
		
		return topPanel;
	}
	
	public SoundInfoPanel getSoundInfoPanel()
	{
		return infoPanel;
	}
	
	public MusicPlayerPanel getPlaybackPanel()
	{
		return playbackPanel;
	}	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched by their localized text, so only the text of "sound.choose" starts
		// an import; other commands do nothing here.
		String msg = e.getActionCommand();
		
		if(msg.equals(lang.get("sound.choose")))
		{
			addAddon();
		}
	}
	
	public void addAddon()
	{			
		// The task manager's pre and post dialog calls bracket the modal chooser, in that order.
		SW.get().getApp().getTaskManager().preShowDialog(false);
		showChooser();
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	public void save()
	{		
		model.setTo(model);
	}
	
	private void showChooser()
	{
		File file = null;
		// macOS and Windows get the native FileDialog; other platforms get a Swing JFileChooser.
		if(Util.isMacOSX() || Util.isWindows())
		{
			final FileDialog fc = new FileDialog(SW.get());
			
			fc.setTitle("Select an MP3");
			fc.setFilenameFilter(new NativeSoundFileFilter());
			fc.setPreferredSize(new Dimension(800,600));
			// FileDialog is modal by default, so this blocks until the user picks a file or
			// cancels; a cancel leaves getFile() null and file stays null.
			fc.show();
			
			if (fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}
		}
		
		else
		{			
			final JFileChooser fc = new JFileChooser();
			
			fc.setFileFilter(new SoundFileFilter());
			
			int returnVal = fc.showDialog(this, "Select this MP3");
	        if (returnVal == JFileChooser.APPROVE_OPTION)
	        {
	            file = fc.getSelectedFile();
	        }
		}
		
		if(file != null)
		{
			// The filters only narrow what is listed, so the extension is checked again here;
			// anything other than "mp3" shows an error and leaves the model unchanged.
			if(!"mp3".equals(FilterUtils.getExtension(file)))
			{
				SW.get().getApp().getTaskManager().preShowDialog(false);
				new MessageDialog("Importing Error", "Incompatible file type", "Only MP3 files are currently supported.");	
				SW.get().getApp().getTaskManager().postShowDialog(false);
			}
			
			else
			{
				refreshSoundData(file);	
			}
		}
	}
	
	public void refreshSoundData(File file)
	{
		try
		{			
			Debug.log("Sound In: " + file);
			
			// When called from showChooser the extension is "mp3", so the player receives "MP3".
			model.setType(FilterUtils.getExtension(file));
			
			playbackPanel.loadNewSoundFromDisk(file, model.getType().toUpperCase());
		}
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	//Loads the file's bytes into the model and refreshes the info panel
	public void callbackRefresh(File realFile)
	{
		try
		{
			// A null file returns without touching the model or dirtying the document.
			if(realFile == null)
			{
				return;
			}
			
			Debug.log("Real Sound In: " + realFile);
			// Bytes are stored before refreshInfo because it parses them from the model; if
			// reading throws IOException, the model and the dirty flag stay unchanged.
			model.setBytes(IO.getBytesFromFile(realFile));
			model.setType(FilterUtils.getExtension(realFile));
			
			infoPanel.refreshInfo(model);
			setDirty();
		}
		catch(IOException e)
		{
			Debug.error(e);
		}
	}
	
	/**
	 * Used by the Swing chooser.
	 */
	private class SoundFileFilter extends FileFilter
	{
		public boolean accept(File f)
	    {	        
	        // A file with an extension passes only if that extension is mp3 in any letter case. A
	        // file with no extension passes only if it is a directory, so folders stay browsable.
	        String extension = FilterUtils.getExtension(f);
	        if (extension != null)
	        {
	        	return extension.equalsIgnoreCase("mp3");
	        }
	        
	        return f.isDirectory();
	    }

		public String getDescription()
		{
			return "MP3 Sounds";
		}
	}
	
	/**
	 * Used by the native dialog, where directories are always rejected.
	 */
	private class NativeSoundFileFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
	    {
			File f = new File(dir, name);
			
			if(f.isDirectory())
			{
				return false;
			}
			
	        // Files with no extension are hidden even in mobile projects.
	        String extension = FilterUtils.getExtension(f);
	        if (extension != null)
	        {
	        	//Mobile projects list files of any type
	        	if(G.getGame().isMobileProject())
	        	{
	        		return true;
	        	}
	        	
	        	else
	        	{
	        		return extension.equalsIgnoreCase("mp3");
	        	}
	        }
	        
	        return false;
	    }
	}
	
	/**
	 * Adds "choose" to the given menu with the A key accelerator.
	 */
	public void mountMenu(JMenu editMenu)
	{
		JMenuItem item;
		editMenu.add(item=MenuHelper.createMenuItem(choose));
		Menu.setAccelerator(item, KeyEvent.VK_A, false);	
	}
    
    /**
     * Same as the JMenu version, but accepts any container, such as the gear popup.
     */
    public void mountMenu(JComponent editMenu)
	{
		JMenuItem item;
		editMenu.add(item=MenuHelper.createMenuItem(choose));
		Menu.setAccelerator(item, KeyEvent.VK_A, false);	
	}
    
    public JPanel initActions()
	{
    	PaintPanel panel = new PaintPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        panel.setVertical(true);
        panel.setStartColor(Theme.BUTTON_BAR_START);
        panel.setEndColor(Theme.BUTTON_BAR_END);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// Each page takes copies of the shared actions and points them at its own actionPerformed.
		rename = Actions.getAction("sound.rename").getCopy();
		choose = Actions.getAction("sound.choose").getCopy();
		mix = Actions.getAction("sound.mix").getCopy();
		
		rename.setListener(this);
		choose.setListener(this);
		mix.setListener(this);		
		
		panel.add(UI.createMacButton(rename));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(UI.createMacButton(choose));
		// The glue pushes the mix button to the far right, with rename and choose on the left,
		// 10px apart.
		panel.add(Box.createHorizontalGlue());
		panel.add(UI.createMacButton(mix));		
        
        return panel;
	}
    
    public JComponent createBottomBar()
    {
        PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);
        bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
        
        bottomBar.setPreferredSize(new Dimension(1, 35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
        new WindowDragger(SW.get(), bottomBar);
        
		// Minimum, preferred and maximum are all 30x23, so BoxLayout never resizes the gear
		// button.
		Dimension d = new Dimension(30, 23);
        
        // The leading glue pushes the gear to the right, and the 20px strut after it keeps it off
        // the edge.
        bottomBar.add(Box.createHorizontalGlue());
        
        final GroupButton act = new GroupButton(0);
        act.setIcon(MacIcons.GEAR);
        act.setTargetHeight(23);
        act.setMargin(new Insets(0, 0, 0, 0));
        act.setMinimumSize(d);
        act.setPreferredSize(d);
        act.setMaximumSize(d);
        
        final JPopupMenu popup = new JPopupMenu();
        mountMenu(popup);
        
        class PopupListener extends MouseAdapter {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }
            
            private void maybeShowPopup(MouseEvent e) {
                // The popup opens on every mouse press, just below the button's bottom edge.
                popup.show(e.getComponent(), 0, act.getSize().height);
            }
        }
        
        act.addMouseListener(new PopupListener());
        bottomBar.add(act);
        bottomBar.add(Box.createHorizontalStrut(20));
        
        return bottomBar;
    }
}
