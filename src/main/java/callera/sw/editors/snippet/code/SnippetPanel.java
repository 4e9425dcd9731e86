/*
 * Lays out the snippet workspace in a docking manager whose layout profile is stored under the
 * prefs directory. The code editor is the central workspace. Docked frames hold the build output
 * and, for non-arbitrary snippets, the variables table. The code area is filled from the snippet's
 * stored source stream. Build actions clear the output and run a BuildOneTask that reports back
 * through the SnippetOutputPanel methods. Edits mark the document dirty and flag the snippet for
 * recompilation.
 */
package callera.sw.editors.snippet.code;

import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.core.engine.base.BaseSnippet;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.tasks.BuildOneTask;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.editors.snippet.SnippetOutputPanel;
import callera.sw.editors.snippet.vars.VariablePane;
import callera.sw.editors.snippet.vars.VariablesModel;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.LaunchBrowser;

public final class SnippetPanel extends DockableHolderPanel implements ActionListener, UndoableEditListener, SnippetOutputPanel
{
	static private LanguagePack lang = LanguagePack.get();
		
	private DockingManager dm;
	
	private OutputPanel outputPane;
    private VariablePane variablePane;
    private SnippetCoder editor;
	    
    private BaseSnippet model;
    
    private SnippetCodeTab tab;    
	
	public SnippetPanel(SnippetCodeTab tab, BaseSnippet model, String cachedData)
	{
		// The docking holder is created against the application's main window, SW.get().
		super(SW.get());	
        
		this.tab = tab;
		this.model = model;	
				
		//Docking stuff	       
		dm = getDockingManager();
		
        // Docking is set up before the frames are added: tab docking, the layout directory and the
        // "snippet" profile key. Frames may not dock into the central workspace.
        dm.setEasyTabDock(true);
        dm.setUsePref(false);
        dm.setLayoutDirectory(Locations.getPrefsDirectory());        
        dm.setProfileKey("snippet");
        dm.setOutlineMode(3);
        dm.beginLoadLayoutData();
        dm.setInitSplitPriority(3);
        dm.setContinuousLayout(true);
        dm.setShowContextMenu(false);
        
        dm.getWorkspace().setLayout(new BorderLayout());
        
        dm.setInitBounds(new Rectangle(getLocation().x, getLocation().y, 1, 2));
        dm.getWorkspace().setAcceptDockableFrame(false);

		dm.loadLayoutData();		
							
		outputPane = new OutputPanel();		
		outputPane.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 5));
		
        JPanel variableWrapper = new JPanel();		
        variableWrapper.setLayout(new BorderLayout());
        variableWrapper.setOpaque(false);
        
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		
		buttonPanel.setVertical(true);
		buttonPanel.setStartColor(Theme.BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.BUTTON_BAR_END);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		// The help button opens the attributes web page inside the application rather than in an
		// external browser.
		GroupButton helpButton = new GroupButton(4);
		helpButton.setText(lang.get("sb.help.attributes"));
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				SW.get().getApp().showWebpage(Addresses.ANNOTATION_URL);
			}			
		});
		
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(helpButton);
		buttonPanel.add(Box.createHorizontalGlue());
        
        variableWrapper.add(buttonPanel, BorderLayout.SOUTH);
		
		//Configure the scrollpane around the output		
		JScrollPane scroll = UI.createScrollPane(outputPane);
		
        variablePane = new VariablePane(tab.getDocument());        
        variableWrapper.add(variablePane, BorderLayout.CENTER);
		
        // Arbitrary snippets get no variables frame, but the variables pane is still built and
        // filled below.
        if(!model.isArbitrary())
        {
        dm.addFrame(createModule("mod.variables", "res/sb/vars.png", 270, 50, 4, 0, true, BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR), variableWrapper));
        }
         
		// Each frame's width and height are used as both its minimum and preferred size in
		// createModule, so the output frame starts 1 wide and 50 high.
		dm.addFrame(createModule("mod.output","res/main/console.png", 1, 50, 2, 0, true, getModuleBorder(), scroll));
		
        editor = new SnippetCoder(this, tab, model, cachedData);
        dm.getWorkspace().setBorder(BorderFactory.createEmptyBorder());
        dm.getWorkspace().add(editor, BorderLayout.CENTER);
		
		setBackground(Theme.APP_COLOR);
        dm.getWorkspace().setBackground(Theme.APP_COLOR);
		
		// Fills the variables table from the snippet as the panel opens; refreshVariablesPane
		// repeats this after each save.
		VariablesModel tableModel = VariablePane.createTableModel(variablePane, model);
        variablePane.switchTo(model, tableModel);
		
		Actions.snippetOpened();		
		
		// This local text area shadows the editor field. The field is the SnippetCoder, which
		// receives this area and its scroller at the end of the constructor.
		RSyntaxTextArea editor;
		
		editor = new RSyntaxTextArea();
    	editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_ACTIONSCRIPT);
    	
    	RTextScrollPane scroller = new RTextScrollPane(editor);
        IAppWidgetFactory.makeIAppScrollPane(scroller);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        editor.setBorder(BorderFactory.createEmptyBorder());
    	
        try 
        {
	        InputStream is = SnippetsWriter.getSourceAsStream(model);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        byte[] buffer = new byte[4096];
	        int count;
	
	        // Every chunk of the stream is gathered into one byte array before any text is set.
	        while ((count = is.read(buffer)) != -1) 
	        {
	            out.write(buffer, 0, count);
	        }    
	
	        //Decode once so multi-byte characters split across reads stay intact
	        editor.setText(new String(out.toByteArray(), "UTF-8"));
	        is.close();
		} 
        
        catch (IOException e) 
        {
			// On a read error the text area is left without loaded text and the error is only
			// logged.
			Debug.error(e);
		} 
                
    	this.editor.setEditor(editor, scroller);
    	
        editor.setBorder(BorderFactory.createEmptyBorder());     
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
	}
	
    /**
     * After normal painting, the whole area is filled with the background color with antialiasing
     * off.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getSize().width, getSize().height);
    }		

    /**
     * The docking frames are removed and the manager disposed before the child panes close. The
     * fields are then cleared, so the panel cannot be used after close.
     */
    public void close()
    {
        removeAll();
        dm.removeAllFrames();
        dm.dispose();
        
        variablePane.close();
        editor.close();        
        
        model = null;
        tab = null;
        editor = null;
        dm = null;
        outputPane = null;
        variablePane = null;
    }
	
	/**
	 * Commands are matched against localized texts, so the sender's action command must equal the
	 * current language pack string. Unmatched commands are ignored.
	 */
	public void actionPerformed(ActionEvent e) 
	{      
        String command = e.getActionCommand();
        
        if(command.equals(lang.get("sb.run.check")))
        {
            checkOne();
        }
        
        else if(command.equals(lang.get("sb.run.refresh")))
        {
            processAnnotations();
        }
        
        else if(command.equals(lang.get("sb.help.javadoc")))
		{
			showAPI();
		}
	}	
	
	private void showAPI()
	{
		try
		{
			// If the browser cannot be opened, a localized error dialog is shown and the exception
			// is logged.
			LaunchBrowser.openExternalURL(Addresses.API_URL);
		}
		
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.nobrowser") + "</html>", lang.get("update.title"), JOptionPane.ERROR_MESSAGE);
			Debug.error(e);
		}
	}	

    @Override
    public void undoableEditHappened(UndoableEditEvent e)
    {
        // Every undoable edit marks the document dirty and tells the snippet manager that this
        // snippet must be compiled again.
        tab.getDocument().markAsDirty();
        SW.get().getApp().getSnippetManager().needsToCompile(model);
    }
    
	//---- Module Stuff -----//
	//TODO: Move to UI?
	
	private DockableFrame createModule(String title, String iconURL, int width, int height, int side, int index, boolean autohide, Border border, JComponent component)
	{
		// Titles are language-pack keys, resolved for the frame, tab and side titles alike. Frames
		// get no title-bar buttons, cannot float and can be hidden but not auto-hidden.
		DockableFrame frame = UI.createDockableFrame(title, Loader.loadIcon(iconURL), width, height);
		frame.setBackground(Theme.APP_COLOR);
		frame.getContentPane().setBackground(Theme.APP_COLOR);
		frame.getContext().setInitSide(side);
		frame.getContext().setInitIndex(index);
		frame.setTitle(lang.get(title));
		frame.setTabTitle(lang.get(title));
		frame.setSideTitle(lang.get(title));
		component.setBorder(border);
		frame.setAvailableButtons(0);		
		frame.getContentPane().add(component);
		frame.setFloatable(false);
		frame.setHidable(true);
		frame.setAutohidable(false);
		frame.setShowContextMenu(false);
		
		frame.setMinimumSize(new Dimension(width, height));
		frame.setPreferredSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
		component.setPreferredSize(new Dimension(width, height));
		
		return frame;	
	}
	
	private Border getModuleBorder()
	{
		return  BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR);
	}
	
	//-------------//
    
    public String getText()
    {
        return editor.getText();
    }
    
    public RSyntaxTextArea getCodeEditor()
    {
        return editor.getEditor();
    }
    
    public CalleraDoc getDocument()
    {
    	return tab.getDocument();
    }
    
    public void mountMenu(JMenu menu)
    {
        editor.mountMenu(menu);
    }
    
    /**
     * Clears old output, then runs a BuildOneTask with false and this panel as its output target.
     * It differs from processAnnotations only in that flag.
     */
    public void checkOne()
    {
        clearText();
		CalleraWorker worker = new BuildOneTask(getDocument(), model, false, this);
		worker.execute();
    }
    
    public void processAnnotations()
    {
        clearText();
        CalleraWorker worker = new BuildOneTask(getDocument(), model, true, this);
        worker.execute();
    }
    
    /**
     * Rebuilds the table model from the current snippet, then revalidates and repaints so the pane
     * shows the new rows.
     */
    public void refreshVariablesPane()
    {
        variablePane.switchTo(model, VariablePane.createTableModel(variablePane, model));
        variablePane.revalidate();
        variablePane.repaint();
    }    
    
    @Override
    public void clearText()
    {
        // Editing is switched on only around the change, leaving the pane read-only for the user
        // afterwards.
        outputPane.setEditable(true);
        outputPane.setText("");
        outputPane.setEditable(false);
    }

    @Override
    public void setOutputText(String s)
    {
        outputPane.setEditable(true);
        outputPane.setText(s);
        outputPane.setEditable(false);
    }
 
    @Override
    public void appendOutputText(String s)
    {
        outputPane.setEditable(true);
        outputPane.append(s);
        // Moving the caret to the end makes the scroll pane follow the newest output.
        outputPane.setCaretPosition(outputPane.getDocument().getLength());
        outputPane.setEditable(false);
    }
}
