/*
 * Quick-open dialog that lists the game's resources, scenes and snippets in a filterable list; it
 * is non-modal and stays on top. Typing in the filter field narrows the list on every keystroke,
 * and each change of the filtered model selects its first row again. Enter in the field or list, a
 * double-click, or the Open button hands a resource to the workspace and then hides the dialog
 * through cancel. `result` records `JOptionPane.OK_OPTION` or `JOptionPane.CANCEL_OPTION`
 * depending on which path ran last.
 */
package callera.sw.app;

import com.jidesoft.list.FilterableListModel;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import callera.core.api.SoundClip;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.background.Background;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.core.lib.tile.Tileset;
import callera.sw.SW;
import callera.sw.data.CustomBlock;
import callera.sw.data.EditableSprite;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

public class OpenResourceDialog extends CalleraDialog
{
    private static LanguagePack lang = LanguagePack.get();
    
    private static final int WIDTH = 320;
    private static final int HEIGHT = 480;
    
    private JButton okButton;
    /**
     * Starts at 0, which is the same value as `JOptionPane.OK_OPTION`, until a button or cancel
     * sets it.
     */
    private int result;
    
    private JPanel wrapper;
    private QuickListFilterField field;
    private ResourceList list;
	
	/**
	 * Creates the Open Resource Dialog.
	 */

    public OpenResourceDialog(JFrame owner)
    {
  		// The base constructor runs first, so `setModal(false)` and `setAlwaysOnTop(true)`
  		// override its defaults before the dialog becomes visible. A non-modal dialog lets the
  		// editor stay usable, and always-on-top keeps the dialog from dropping behind it.
  		super(owner, lang.get("menu.file.open"), WIDTH, HEIGHT, new Color(80, 80, 80));
		setModal(false);
		setAlwaysOnTop(true);
        setVisible(true);
    }
    
	public int getResult()
	{
	    return result;
	}
	
	public JComponent createContentPanel()
	{
        // Puts the filter field in a rounded white box on a gradient header (NORTH) and the
        // scrolling result list below it (CENTER).
        wrapper = new JPanel(new BorderLayout());
        wrapper.setOpaque(true);
        wrapper.setBackground(Theme.EDITOR_BG_COLOR);
        
        // The actual model is supplied by ResourceList.
        field = new QuickListFilterField(new DefaultListModel());
        // Width 1 is only nominal: BorderLayout CENTER stretches the field across the header, so
        // only the 20-pixel height matters.
        field.setPreferredSize(new Dimension(1, 20));
        field.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 8));
        field.setBackground(Color.WHITE);
        field.setOpaque(false);
        field.getTextField().setBackground(Color.WHITE);
        field.getTextField().setOpaque(false);
        field.getTextField().setForeground(Color.DARK_GRAY);
        field.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        field.setWildcardEnabled(true);
        field.setFromStart(true);
        // With wildcards on, matching from the start of the name, and a 0 delay, the filter is
        // applied on every keystroke with no pause.
        field.setSearchingDelay(0);
		
        // The list shows the field's filtered view; the ResourceList constructor then installs the
        // full data as that view's actual model.
        list = new ResourceList(field.getDisplayListModel());
        
        // This listener sits on the field component itself, separate from the Enter action
        // registered on its inner text field.
        field.addKeyListener(new KeyAdapter()
        {
		    @Override
			public void keyPressed(KeyEvent e)
			{
				int keyCode = e.getKeyCode();
				
				if (keyCode == KeyEvent.VK_ENTER)
                {
					// Takes row 0 of the filtered view no matter what is selected, i.e. the best
					// match for the typed text.
					AbstractResource r = (AbstractResource) list.getModel().getElementAt(0);
					
					if(r != null)
					{
						SW.get().getWorkspace().openResource(r, false);
						cancel();
					}
                }
		    }
        });
		
		// Up and Down move focus from the text field into the list, where the arrow keys then
		// change the selection.
		field.getTextField().registerKeyboardAction(new AbstractAction()
		{
            public void actionPerformed(ActionEvent e)
            {                
                list.requestFocus();
            }
        },
		KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
		JComponent.WHEN_FOCUSED);
		
		field.getTextField().registerKeyboardAction(new AbstractAction()
		{
            public void actionPerformed(ActionEvent e)
            {                
                list.requestFocus();
            }
        },
		KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
		JComponent.WHEN_FOCUSED);
		
		// Unlike the field-level listener above, this path goes through openResource, which
		// prefers the selected row over row 0.
		field.getTextField().registerKeyboardAction(new AbstractAction()
		{
            public void actionPerformed(ActionEvent e)
            {                
                openResource();
            }
        },
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		JComponent.WHEN_FOCUSED);
		
		list.registerKeyboardAction(new AbstractAction()
		{
            public void actionPerformed(ActionEvent e)
            {                
                openResource();
            }
        },
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		JComponent.WHEN_FOCUSED);
		
		// Listens on the filtered view, so every re-filter (rows added, removed or changed) resets
		// the selection.
		field.getDisplayListModel().addListDataListener(new ListDataListener()
		{
		    public void intervalAdded(ListDataEvent e)
		    {
		        updateLabel(e);
		    }
		    
		    public void intervalRemoved(ListDataEvent e)
		    {
		        updateLabel(e);
		    }
		    
		    public void contentsChanged(ListDataEvent e)
		    {
		        updateLabel(e);
		    }
		    
		    protected void updateLabel(ListDataEvent e)
		    {
		        // If filtering leaves, say, 3 rows, i is 0 and the first row is selected; if it
		        // leaves none, -1 is passed and no row index is requested.
		        int i = field.getDisplayListModel().getSize() > 0 ? 0 : -1;
		        list.setSelectionInterval(i, i);
		    }
		});
        
        RoundedPanel roundedPanel = new RoundedPanel(0);
        roundedPanel.arcSize = 20;
        roundedPanel.setBackground(Color.WHITE);
        roundedPanel.setLayout(new BorderLayout());
        roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        roundedPanel.add(field, BorderLayout.CENTER);
        
        // Header panel painted as a vertical gradient between the two button-bar theme colors,
        // with a 1-pixel bottom line against the list.
        PaintPanel panel = new PaintPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.setVertical(true);
        panel.setStartColor(Theme.BUTTON_BAR_START);
        panel.setEndColor(Theme.BUTTON_BAR_END);
        panel.setLayout(new BorderLayout());
        panel.add(roundedPanel, BorderLayout.CENTER);
        
        wrapper.add(panel, BorderLayout.NORTH);
        JScrollPane scroll = UI.createScrollPane(list);
        scroll.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
        scroll.setBackground(Theme.LIGHT_BG_COLOR);
        wrapper.add(scroll, BorderLayout.CENTER);
        
		return wrapper;
	}
	
	/**
	 * Puts keyboard focus in the filter text field, so the user can start typing right away.
	 */
	public void start()
	{
	    field.getTextField().requestFocus();
	}
	
	/**
	 * The Open button opens row 0 of the filtered view, not the selected row. When a row exists,
	 * cancel runs first and sets CANCEL_OPTION; the assignment after it then overwrites that with
	 * OK_OPTION.
	 */
	public JPanel createButtonPanel()
	{
        okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);
        
        okButton.setAction(new AbstractAction(lang.get("globals.open"))
        {
            public void actionPerformed(ActionEvent e)
            {
				AbstractResource r = (AbstractResource) list.getModel().getElementAt(0);
				
				if(r != null)
				{
					SW.get().getWorkspace().openResource(r, false);
					cancel();
				}
				
				result = JOptionPane.OK_OPTION;
				setVisible(false);
            }
        });
        
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
            
        // The buttons are passed in this order, so Cancel comes before Open in the curved bar.
        return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[] { cancelButton, okButton }, 0);
	}
	
	/**
	 * Also called after every successful open from the keyboard or a double-click, so on those
	 * paths `result` ends as CANCEL_OPTION.
	 */
	public void cancel()
	{
	    result = JOptionPane.CANCEL_OPTION;
		
		setVisible(false);
	}
    
    /**
     * A JList bound to the field's filtered view. Its constructor swaps that view's actual model
     * for a CustomModel snapshot of the game's data.
     */
    class ResourceList
        extends JList
    {
        public ResourceList(FilterableListModel model)
        {
            super(model);
            
            model.setActualModel(new CustomModel());

            setCellRenderer(new CustomRenderer());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setBackground(Theme.LIGHT_BG_COLOR);
            setForeground(Color.WHITE);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A fixed row height of 22 spares the list from measuring each rendered cell.
            setFixedCellHeight(22);
            setVisibleRowCount(-1);
            
            addMouseListener(new MouseAdapter()
            {
        	    @Override
        	    public void mouseClicked(MouseEvent e)
        	    {
					// The first click of a double-click has already selected the row, so
					// openResource opens the row under the pointer.
					if(e.getClickCount() == 2)
					{
						openResource();
					}
        	    }   
        	});    
        }
    }
	
	/**
	 * Uses the selected row, or row 0 of the filtered view if nothing is selected. It opens the
	 * resource and hides the dialog only when it finds a non-null entry.
	 */
	public void openResource()
	{
		AbstractResource r = (AbstractResource) list.getSelectedValue();
		
		if(r == null)
		{
			r = (AbstractResource) list.getModel().getElementAt(0);
		}
		
		if(r != null)
		{
			SW.get().getWorkspace().openResource(r, false);
			cancel();
		}
	}
	
	/**
	 * A one-time snapshot taken at construction, so later changes to the game are not reflected.
	 * It merges resources (skipping EditableSprite and CustomBlock), then scenes, then snippets.
	 */
	class CustomModel
		extends DefaultListModel
	{
		public CustomModel()
		{
			ArrayList list = new ArrayList();
			
			for (Resource r : G.getGame().getResources().getResources())
			{
				if(r instanceof EditableSprite || r instanceof CustomBlock)
				{
					continue;
				}
				
				list.add(r);
			}
						
			for (SceneModel r : G.getGame().getScenes())
			{				
				list.add(r);
			}
	
			for (BaseSnippet r : G.getGame().getSnippets())
			{				
				list.add(r);
			}
			
			// The sort uses natural ordering, so every element must be Comparable with every
			// other. The reverse then flips that order: if compareTo gives A, B, C, the list shows
			// C, B, A.
			Collections.sort(list);
			Collections.reverse(list);
			for (Object r : list)
			{
				addElement(r);
			}
		}
	}

    /**
     * One JLabel is reused to paint every cell, so each call must set its colors, icon and text
     * again, or values from the previous row would carry over.
     */
    class CustomRenderer
        extends JLabel
        implements ListCellRenderer
    {
        public CustomRenderer()
        {
            setOpaque(true);
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
			// Every list element must be an AbstractResource; its name supplies both the text and
			// the tooltip.
			AbstractResource r = (AbstractResource) value;

            if(isSelected)
            {
                setForeground(list.getForeground());
                // The selected row gets a fixed blue background, while the text keeps the list's
                // white foreground.
                setBackground(new Color(0x336699));
            }
            
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
			
			// The actor-type check comes before the other checks, so an IActorType always gets a
			// sprite thumbnail rather than a category icon.
			if (value instanceof IActorType)
			{
				IActorType type = (IActorType) value;
				Sprite sprite = type.getSprite();
				Image img = null;
				
				if (sprite != null)
				{
					// Uses frame 0 of the sprite's default animation. The cast two steps later
					// expects that frame to already be a BufferedImage.
					int def = type.getSprite().getDefaultAnimation();
					Animation anim = type.getSprite().getAnimation(def);
					if (anim != null)
					{
						img = anim.getImage(0);
					}
				}
				// actors without an animation frame fall back to the generic actor icon
				if (img == null)
				{
					img = Loader.loadIcon("res/libraries/actor.png").getImage();
					// The stock icon is converted because createThumbnail takes a BufferedImage.
					img = ImageUtil.getBufferedImage(img);
				}
				
				// Each side is capped at 16 pixels on its own, so aspect ratio is not kept: a
				// 48x32 frame becomes 16x16, while a 10x12 frame stays 10x12.
				ImageIcon icon = new ImageIcon(GraphicsUtilities.createThumbnail((BufferedImage) img, Math.min(16, img.getWidth(null)), Math.min(16, img.getHeight(null))));
				setIcon(icon);
			}
			
			else if(r instanceof Tileset)
			{
				setIcon(Loader.loadIcon("res/libraries/tileset.png"));
			}
			
			else if(r instanceof Background)
			{
				setIcon(Loader.loadIcon("res/libraries/background.png"));
			}
			
			else if(r instanceof SoundClip)
			{
				setIcon(Loader.loadIcon("res/libraries/sound.png"));
			}
			
			else if(r instanceof BaseSnippet)
			{
				setIcon(Loader.loadIcon("res/libraries/snippet.png"));
			}
			
			else if(r instanceof SceneModel)
			{
				setIcon(Loader.loadIcon("res/libraries/scene.png"));
			}
			
			else
			{
				// Any other resource type falls back to the generic actor icon.
				setIcon(Loader.loadIcon("res/libraries/actor.png"));
			}

            setText(r.getName());
            setToolTipText(r.getName());
                
            return this;
        }
    }
}
