/*
 * Provides the library page for fonts. It builds a thumbnail list sized for normal or compact
 * (nano) mode, creates a font from a typed name, imports dropped font XML, and keeps a preview bar
 * under the list in step with the selection. A new font gets the next ID and is filed under the
 * open folder. It is then announced through the event manager and opened for editing. The
 * selection callbacks write the chosen item's name and description into the bar's two labels
 * before handing on to the base page.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Folder;
import callera.core.lib.Resource;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.font.FontItemRenderer;
import callera.sw.app.lists.font.FontListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.data.EditableFont;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.debug.Debug;

public class FontPage extends AbstractPage
{
    /**
     * Cell size for the font list; createList overwrites these with the size for the current mode
     * before building the renderer.
     */
    private int ITEM_WIDTH = 120;
    private int ITEM_HEIGHT = 90;
    /**
     * Subtracted from the cell size to give the renderer's inner drawing area; at 0 the drawing
     * area fills the whole cell.
     */
    private int PADDING = 0;
    
    /**
     * Set by createPreviewPanel; the selection callbacks check it for null and only touch the
     * labels once the panel exists.
     */
    private PreviewPanel preview;
    
    public FontPage()
    {
        super();
    }
    
    public FontPage(boolean isChooser)
    {
        super(isChooser, false, false, false, false);
    }
    
    public FontPage(boolean isChooser, boolean isNano)
    {
        super(isChooser, false, false, true, isNano);

        if(isNano)
        {
            list.disableCreateNew();
        }
    }
    
    /**
     * Expects the entered name as a String; a null result creates nothing. The font is marked
     * loaded before the create event is broadcast, so listeners see it already marked loaded, and
     * edit(model, true) then opens it.
     */
    @Override
    public void create(Object result)
    {
        String name = (String) result;

        if (name != null)
        {
            int ID = fetchNextID();
            EditableFont model = new EditableFont("", name, "", false, -1, 0, Reference.createReference(ID));
            model.setName(name);
            
            if (getCurrentFolder() != null)
            {
                moveResource(model, getCurrentFolder());
            }

            model.markAsLoaded();

            CreateEvent evt = EventFactory.createCreateEvent(model);
            EventManager.get().broadcastEvent(evt);

            super.edit(model, true);
        }
    }
    
    @Override
    protected AbstractList createList(QuickListFilterField field)
    {
        // Compact mode uses 64x48 cells instead of 120x90; with PADDING 0 the renderer gets the
        // same size for cell and content.
        if(isNano)
        {
            ITEM_WIDTH = 64;
            ITEM_HEIGHT = 48;
            PADDING = 0;
        }
        
        else
        {
            ITEM_WIDTH = 120;
            ITEM_HEIGHT = 90;
            PADDING = 0;
        }
            
        return new AbstractList(this, isChooser, new FontItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH - PADDING, ITEM_HEIGHT - PADDING), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
    }

    @Override
    protected DefaultListModel getModel()
    {
        FontListModel model = new FontListModel();
        model.setPage(this);

        return model;
    }
    
 	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.fonts");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.font");
	}
    
    @Override
    protected JPanel createPreviewPanel()
    {	    	
        return preview = new PreviewPanel(this);   		
    }
    
    @Override
	public void nothingSelected()
	{
		if(preview != null)
		{
			// Both labels are cleared so the bar doesn't keep showing the previous selection.
			preview.desc.setText("");
			preview.desc2.setText("");
		}
				
    	super.nothingSelected();	
	}
    
    @Override
    public void somethingSelected()
    {
    	if(preview != null)
    	{
			// Folders and fonts are both Resources, so the name line works for either; a selection
			// is assumed to be non-null here.
			preview.desc.setText(((Resource) getSelectedValue()).getName());
			
	        // A folder shows a localized child count instead of a description and disables
	        // sharing; the early return keeps super.somethingSelected from running twice.
	        if(getSelectedValue() instanceof Folder)
	        {
	        	Folder folder = (Folder) getSelectedValue();
	        	String s = LanguagePack.get().get("folder.preview", new String[] {"" + folder.getChildren().size()});
	        	preview.desc2.setText(HTML.wrap(s));
	        	
	        	share.setEnabled(false);
	        	
                super.somethingSelected();
	        	
	        	return;
	        }
	        	 
			// Any non-folder selection is cast to EditableFont, so this page's list must hold only
			// folders and fonts.
			preview.desc2.setText(HTML.wrap(((EditableFont) getSelectedValue()).getDescription()));
    	}
    		
    	super.somethingSelected();
    }
    
    @Override
    public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
    {
        Debug.log("Dropping into Font Page");
        
        // DOM getAttribute gives an empty string for an absent attribute, so a root with no type
        // is rejected here too.
        if(!root.getAttribute("type").equals("font"))
        {
            Debug.log("Dropped resource is not a font");
            
            return;
        }
        
        // Only the first font element under the root is imported.
        Element fontRootTag = (Element) root.getElementsByTagName("font").item(0);
        ResourceImporter.importResource(img, fontRootTag, openAfterwards);
        
        // This resolves to the AbstractPage overload, so only this page's list is reloaded and its
        // selection restored.
        SW.get().getApp().getGameCenter().refreshPage(this);
    }
    
    /**
     * Horizontal bar: a 45-pixel-high spacer, the name label, the description label, then glue
     * pushing the edit, delete and export buttons to the right edge.
     */
    class PreviewPanel extends PaintPanel
    {
		JLabel desc;
		JLabel desc2;
    	
    	@SuppressWarnings("unchecked")
		public PreviewPanel(AbstractPage page)
    	{    		
    		setVertical(true);
    		setStartColor(Theme.COMMAND_BAR_START);
    		setEndColor(Theme.COMMAND_BAR_END);
 
    		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	
    		desc = HudWidgetFactory.createHudLabel("");
    		desc.setForeground(Theme.TEXT_COLOR);
    		desc.setFont(Fonts.getTitleBoldFont());
    		
    		add(Box.createRigidArea(new Dimension(10, 45)));
    		add(desc);
    		
    		desc2 = HudWidgetFactory.createHudLabel("");
    		desc2.setForeground(Theme.TEXT_COLOR.darker());
    		desc2.setFont(Fonts.getBoldFont());
    		
    		add(Box.createHorizontalStrut(20));
    		add(desc2);
    		
    		add(Box.createHorizontalGlue());
            
            CapsuleButton b;
            
            b = new CapsuleButton();
            // edit, delete and export are the enclosing page's actions; each gets the given page
            // as a listener when its button is added.
            b.setAction(edit);
            edit.addListener(page);
            add(b);
            
            add(Box.createHorizontalStrut(8));
    		
    		// The delete button gets a red gradient whose end colour is two darker steps below the
    		// start.
    		Color RED_START = new Color(150, 70, 70);
    		Color RED_END = RED_START.darker().darker();
    		
    		b = new CapsuleButton();
    		b.setAction(delete);
    		b.setTheme(RED_START, RED_END);
    		delete.addListener(page);
    		add(b);
    		
    		add(Box.createHorizontalStrut(8));
    		
    		b = new CapsuleButton();
            b.setAction(export);
            export.addListener(page);
            add(b);
    		
    		add(Box.createHorizontalStrut(10));
    		
    		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
    	}
    }
}
