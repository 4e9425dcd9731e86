/*
 * Lets the user pick one variable of a requested kind from a snippet and returns its ID. The
 * static showDialog builds the dialog, whose constructor fills the list through CustomModel,
 * chooses between the list and an empty-state message, and then shows itself. OK, a left
 * double-click, or Cancel hides the dialog after storing result: the chosen variable's ID or -1.
 * showDialog then reads that value and disposes the dialog. The list, okButton and result are
 * shared by the constructor, the listeners and the commit and cancel methods.
 */
package callera.sw.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class VariableChooser extends CalleraDialog
{       
    private static LanguagePack lang = LanguagePack.get();
    
    public static final int WIDTH = 360;
    public static final int HEIGHT = 215;

    
    private BaseSnippet model;
    
    private JList list;
    private String type;
    
    /**
     * Starts at 0 and stays 0 unless commitChanges or cancel runs before getResult is read.
     */
    private int result = 0;
    /**
     * Assigned only in createButtonPanel; the constructor and the selection listener enable or
     * disable it.
     */
    private JButton okButton;
    
    /**
     * Returns the chosen variable's ID, -1 after Cancel, or 0 if neither commitChanges nor cancel
     * ran. The dialog is disposed before returning, so each call builds a new instance.
     */
    public static int showDialog(BaseSnippet model, String type)
    {
        VariableChooser dg = new VariableChooser(model, type);
        int result = dg.getResult();
        dg.dispose();
        return result;
    }
    
    private VariableChooser(BaseSnippet model, String type)
    {
        super
        (
            SW.get(),
            lang.get("block.actorvar"),
            WIDTH,
            HEIGHT,
            new Color(80, 80, 80),
            false
        );
        
        this.model = model;
        this.type = type;
        
        // Runs on both paths because it creates the list and its filtered model. The size check
        // below and the later list.getModel() calls depend on that list even when the empty panel
        // is shown.
        JComponent contentPanel = createContentPanel();
        
        if(list.getModel().getSize() > 0)
        {
            add(contentPanel, BorderLayout.CENTER);
            
            list.addMouseListener(new MouseAdapter()
            {					
                // Only a left-button press with a click count above one on a selected row commits.
                // A single click just selects the row.
                public void mousePressed(MouseEvent e)
                {	
                    int clickCount = e.getClickCount();
                    int index = list.getSelectedIndex();
                    
                    if(index != -1 && e.getButton() == MouseEvent.BUTTON1)
                    {								
                        if(clickCount > 1)
                        {
                            commitChanges();
                        }
                    }
                }
            });
            
            list.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Ignores intermediate events while a selection is still changing, so the
                    // button state follows only the settled selection.
                    if(!e.getValueIsAdjusting())
                    {
                        int i = list.getSelectedIndex();
                        
                        okButton.setEnabled(i != -1);
                    }
                }
            });
        }
        
        else
        {
            add(createEmptyPanel(), BorderLayout.CENTER);
        }
        
        // Skipped on macOS, where the default dialog background is kept.
        if(!Util.isMacOSX())
        {
            setBackground(Theme.APP_COLOR);
        }
        
        if(list.getModel().getSize() > 0)
        {
            // Preselecting the first row fires the selection listener, which enables OK. Pressing
            // OK straight away therefore picks the first listed variable.
            list.setSelectedIndex(0);
        }
        
        else
        {
            okButton.setEnabled(false);
        }

        setVisible(true);
    }
    
    public int getResult()
    {
        return result;
    }
    
    /* =======================================================================
     * Panels
     * =======================================================================
     */
    
    public JComponent createEmptyPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.BG_COLOR);
        
        JLabel label = new JLabel("", JLabel.CENTER);
        label.setForeground(Theme.TEXT_COLOR);
        label.setFont(Fonts.getTitleBoldFont());
        
        String typeName;
        
        // A dashed type is split and each part is capitalised. For example, "big-SOUND" becomes
        // "Big Sound". An undashed type such as "actor" becomes "Actor".
        if(type.indexOf("-") != -1)
        {
            String str = "";
            for(String part : type.split("-"))
            {
                str += (part.substring(0,1).toUpperCase() + part.substring(1).toLowerCase());
                // A space follows every part, and trim removes the trailing one.
                str += " ";
            }
            
            typeName = str.trim();
        }
        
        else
        {
            typeName = (type.substring(0,1).toUpperCase() + type.substring(1).toLowerCase());
        }
        
        label.setText(HTML.wrap(HTML.center(lang.get("sb.noattributes", new String[] {typeName}))));
        label.setHorizontalTextPosition(JLabel.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);		
        
        panel.add(label, BorderLayout.CENTER);	
        
        return panel;
    }
    
    /**
     * Creates the list field, its renderer and its filtered model, so it must run before any code
     * reads list. The fixed 35-pixel cell height is the height ItemRenderer paints its rounded
     * boxes into.
     */
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.BG_COLOR);
        
        list = new JList();
        list.setFixedCellHeight(35);
        
        list.setCellRenderer(new ItemRenderer());
        list.setModel(new CustomModel(model));		
        list.setBackground(Theme.EDITOR_BG_COLOR);
        
        list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(UI.createScrollPane(list), BorderLayout.CENTER);
        
        return panel;
    }
    
    /* =======================================================================
     * List Model
     * =======================================================================
     */
    
    class CustomModel extends DefaultListModel
    {
        /**
         * Keeps only the snippet's variables whose type matches the requested type, ignoring case,
         * in the order that getVariables().values() yields them. The only exception is the
         * requested type "group", which matches variables of type "actorgroup". A requested type
         * outside these eleven names produces an empty model and therefore the empty panel.
         */
        public CustomModel(BaseSnippet model)
        {
            for(BaseVariable v : model.getVariables().values())
            {		
                if((type.equalsIgnoreCase("joint") && v.getType().equalsIgnoreCase("joint")) 
                    || (type.equalsIgnoreCase("region") && v.getType().equalsIgnoreCase("region"))
                        || (type.equalsIgnoreCase("terrainRegion") && v.getType().equalsIgnoreCase("terrainRegion"))
                        || (type.equalsIgnoreCase("actor") && v.getType().equalsIgnoreCase("actor")) 
                        || (type.equalsIgnoreCase("actortype") && v.getType().equalsIgnoreCase("actortype")) 
                        || (type.equalsIgnoreCase("group") && v.getType().equalsIgnoreCase("actorgroup"))
                        || (type.equalsIgnoreCase("control") && v.getType().equalsIgnoreCase("control"))
                        || (type.equalsIgnoreCase("sound") && v.getType().equalsIgnoreCase("sound"))
                        || (type.equalsIgnoreCase("font") && v.getType().equalsIgnoreCase("font"))
                        || (type.equalsIgnoreCase("scene") && v.getType().equalsIgnoreCase("scene"))
                        || (type.equalsIgnoreCase("color") && v.getType().equalsIgnoreCase("color")))
                {
                    addElement(v);
                }
            }
        }
    }
    
    /* =======================================================================
     * Item Renderer
     * =======================================================================
     */
    
    class ItemRenderer extends JLabel implements ListCellRenderer
    {
        private Color SELECTED_COLOR = new Color(220, 155, 55);
        
        /**
         * Set on every render call because this one label paints every row. paintComponent reads
         * it to decide whether to draw the rim.
         */
        boolean isSelected;
        
        
        public Component getListCellRendererComponent
        (
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
        )
        {
            this.isSelected = isSelected;
            setForeground(Theme.TEXT_COLOR);
            setBackground(Theme.BG_COLOR);
            setFont(Fonts.getBoldFont());
            // Assumes every list element is a BaseVariable, which holds because CustomModel adds
            // only those.
            setText(((BaseVariable) value).getDisplayName());
            
            return this;
        }
        
        public void paintComponent(Graphics g)
        {		
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
            Rectangle rect = new Rectangle(0, 0, getSize().width, getSize().height);
            
            int x = rect.x;
            int y = rect.y;
            int w = rect.width;
            int h = rect.height;
            
            // The orange box is inset 2 pixels and the light box 5 pixels, which leaves a 3-pixel
            // orange border. For a 340x35 cell, the orange box is 336x31 and the inner box is
            // 330x25.
            if(isSelected)
            {
                g.setColor(SELECTED_COLOR);
                g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 20, 20);
            }
            
            g.setColor(Theme.LIGHT_BG_COLOR);
            g.fillRoundRect(x + 5, y + 5, w - 10, h - 10, 15, 15);
            // Shifts the label text 14 pixels right so it sits inside the inner box. Translating
            // back afterwards restores the graphics origin for later painting.
            g.translate(14, 0);
            super.paintComponent(g);
            g.translate(-14, 0);
        }
    }
    
    /* =======================================================================
     * Buttons
     * =======================================================================
     */
    
    public JPanel createButtonPanel()
    {
        // Both buttons are created here, and this method assigns the okButton field the
        // constructor and listeners use.
        okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);
        
        okButton.setAction(new AbstractAction(lang.get("globals.ok"))
        {
            public void actionPerformed(ActionEvent e)
            {
                commitChanges();
            }
        });
        
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        
        return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 0);
    }
    
    /* =======================================================================
     * Events
     * =======================================================================
     */
    
    private void commitChanges()
    {
        // The selection is non-null on both paths that reach here: OK is enabled only while a row
        // is selected, and a double-click is handled only when the index is not -1.
        result = ((BaseVariable) list.getSelectedValue()).getID();
        setVisible(false);
    }
    
    public void cancel()
    {
        // -1 marks cancellation and distinguishes it from a committed ID.
        result = -1;
        setVisible(false);
    }
}
