/*
 * A vertical panel with a gradient title bar and a body that can be hidden. The title bar holds a
 * 16-pixel arrow button, an optional check box and a label, and the body stacks panels supplied by
 * callers, each preceded by a vertical strut. Clicking the arrow goes through actionPerformed to
 * setCollapsed, which removes or re-adds the body and swaps the arrow icon. Toggling the check box
 * goes through itemStateChanged to setPanelEnabled. Unticking disables the arrow and collapses the
 * body; ticking re-enables the arrow and expands the body. Other code can watch the check box
 * through addEnableBoxListener.
 */
package callera.sw.editors.scene.inspector;

import com.jidesoft.swing.PaintPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;

public class CollapsiblePane extends JPanel implements  ActionListener, ItemListener
{    
    /**
    * Marks the command for panel collapse.
    */
    private static final String COLLAPSE_ACT = "Collapse";
    
    private PaintPanel titleBar;
    private JButton collapseButton;
	private JCheckBox enableBox;    
    private Icon downIcon;
    private Icon rightIcon;
    
    /**
     * The body container; it is a child of this pane only while the pane is not collapsed.
     */
    private JPanel collapsiblePanel;
    
    // Whether the collapsible panel is currently hidden
    private boolean collapsed = false;
        
    public CollapsiblePane(String titleText, boolean includeEnable)
    {   
		// downIcon marks the expanded state and rightIcon the collapsed one; setCollapsed swaps
		// between them.
		downIcon = Loader.loadIcon("res/common/down_arrow.png");
		rightIcon = Loader.loadIcon("res/common/right_arrow3.png");		
    
        //Setup the title bar for the panel
        titleBar = new PaintPanel();    
        titleBar.setVertical(true);
        titleBar.setStartColor(Theme.BUTTON_BAR_START);
        titleBar.setEndColor(Theme.BUTTON_BAR_END);
        // A maximum width of 1000 with a fixed height of 20 lets the vertical BoxLayout stretch
        // the bar sideways without making it taller.
        titleBar.setMaximumSize(new Dimension(1000, 20));
        // Keeps the existing minimum width and pins only the minimum height, so the bar stays 20
        // pixels tall at every size.
        titleBar.setMinimumSize(new Dimension(titleBar.getMinimumSize().width, 20));
        titleBar.setPreferredSize(new Dimension(1000, 20));
        titleBar.setLayout(new BoxLayout(titleBar, BoxLayout.X_AXIS));
        titleBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
        
        //Setup the collapse/expand button
        collapseButton = new JButton();
        collapseButton.setMargin(new Insets(0, 0, 0, 0));
        
        // Minimum, maximum and preferred sizes are all 16x16, so BoxLayout neither grows nor
        // shrinks the button.
        Dimension d = new Dimension(16, 16);
        collapseButton.setMinimumSize(d);
        collapseButton.setMaximumSize(d);
        collapseButton.setPreferredSize(d);
        collapseButton.setIconTextGap(0);
        collapseButton.setIcon(downIcon);
        collapseButton.setText("");
        collapseButton.setActionCommand(COLLAPSE_ACT);
        
        // Only the icon is drawn: no content fill, border or focus ring.
        collapseButton.setContentAreaFilled(false);
        collapseButton.setBorderPainted(false);
        collapseButton.setFocusPainted(false);
        
        collapseButton.addActionListener(this);
        
        // Setup enable/disable checkbox
        enableBox = new JCheckBox();
        // The box starts ticked, matching the expanded body and enabled arrow. Because this
        // happens before addItemListener, it sends no event to this pane.
        enableBox.setSelected(true);
        enableBox.setOpaque(false);
        enableBox.setFocusPainted(false);
        enableBox.addItemListener(this);
		
		enableBox.setSelectedIcon(Loader.loadIcon("res/common/check_yes.png"));
		enableBox.setIcon(Loader.loadIcon("res/common/check_no.png"));			
        
        //Add the components to the title bar.
        titleBar.add(Box.createHorizontalStrut(1));
		titleBar.add(collapseButton);
		// Without the box, a second one-pixel strut takes its place. The box is still created, so
		// isPanelEnabled reports true unless setPanelEnabled changes it.
		if (includeEnable)
	        titleBar.add(enableBox);
		else
		{
			titleBar.add(Box.createHorizontalStrut(1));
		}
			
		JLabel title = new JLabel(titleText);      
	    titleBar.add(title); 
	    title.setFont(Fonts.getSmallBoldFont());
             
        // Create the collapsible panel
        collapsiblePanel = new JPanel();
        collapsiblePanel.setBackground(Theme.DARK_BG_COLOR);
        
        collapsiblePanel.setLayout(new BoxLayout(collapsiblePanel, BoxLayout.Y_AXIS));
        collapsiblePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
        
        // Add the panes to itself
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBackground(Theme.DARK_BG_COLOR);
        
        this.add(Box.createHorizontalGlue());
        this.add(titleBar);
        this.add(Box.createHorizontalGlue());
        // The body is added last, so when setCollapsed re-adds it with add it returns to the end,
        // below the title bar.
        this.add(collapsiblePanel);        
    }
    
    public void addCollapsiblePanel(JPanel panel)
    {       
        addCollapsiblePanel(panel, 8);
    }
    
    /**
     * Each panel is preceded by a strut of spacing pixels; two panels at the default 8 give
     * strut(8), panel, strut(8), panel. The body is revalidated so the layout updates while it is
     * showing.
     */
    public void addCollapsiblePanel(JPanel panel, int spacing)
    {
        collapsiblePanel.add(Box.createVerticalStrut(spacing));
        collapsiblePanel.add(panel);        
        
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
    }
    
    
    public void addToTitleBar(Component c)
    {
    	titleBar.add(c);
    	titleBar.revalidate();
    	titleBar.repaint();
    }
    
    public void addEnableBoxListener(ItemListener listener)
    {
        enableBox.addItemListener(listener);
    }
    
    public void removeEnableBoxListener(ItemListener listener)
    {
        enableBox.removeItemListener(listener);
    }
    
    public JCheckBox getEnableBox()
    {
        return enableBox;
    }
    
    public void addVerticalStrut(int size)
    {
    	collapsiblePanel.add(Box.createVerticalStrut(size));        
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
    }
    
    /**
     * Struts are removed along with panels, so the next addCollapsiblePanel starts again with its
     * own leading strut.
     */
    public void clearCollapsiblePanel()
    {
        collapsiblePanel.removeAll();
    }
    
    public boolean isPanelEnabled()
    {
        return enableBox.isSelected();
    }
    
    /**
     * setSelected fires itemStateChanged only when the state really changes, and that calls back
     * here with the same value. On the nested call nothing changes, so the recursion stops after
     * one level. Enabling always expands the body, even if it was collapsed by hand before.
     */
    public void setPanelEnabled(boolean enabled)
    {
        if(enableBox != null)
        {
            enableBox.setSelected(enabled);
            collapseButton.setEnabled(enabled);
			setCollapsed(!enabled);
        }
    }
    

	/**
	 * Repeated calls are harmless: remove does nothing if the body is absent, and Swing's add
	 * first detaches a component from its current parent, so the body never appears twice.
	 */
	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;

		if (collapsed)
		{
			collapseButton.setIcon(rightIcon);
			remove(collapsiblePanel);
		}
		else
		{
			collapseButton.setIcon(downIcon);
			add(collapsiblePanel);
		}
		
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
		
		// The pane itself is revalidated because one of its children was added or removed;
		// revalidating the body alone would not resize this pane.
		this.revalidate();
		this.repaint();
	}
    
    public void actionPerformed(ActionEvent e)
    {
        // Collapse the panel if the action was from the collapse button
	    if (e.getActionCommand().equals(COLLAPSE_ACT))
	    {
	        setCollapsed(!collapsed);
	    }	    
	}   
	
	public void itemStateChanged(ItemEvent e)
    {
        // Reads the box's current state instead of the event, so SELECTED and DESELECTED events
        // are handled by the same call.
        setPanelEnabled(enableBox.isSelected());
    }
	
	/**
	 * Detaches only this pane's own listeners; listeners added through addEnableBoxListener stay
	 * on the box.
	 */
	public void dispose()
	{
		removeAll();
		
		titleBar.removeAll();
		
		collapsiblePanel.removeAll();
		
		collapseButton.removeActionListener(this);
		enableBox.removeItemListener(this);
				
		downIcon = null;
		rightIcon = null;
	}
	
	public PaintPanel getTitleBar()
	{
		return titleBar;
	}
}
