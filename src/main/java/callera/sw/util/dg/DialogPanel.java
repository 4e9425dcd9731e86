/*
 * Builds form-style Swing panels by stacking blocks vertically in this panel's GridBagLayout. Most
 * add methods only queue a label and a field into two parallel lists; nothing is laid out until
 * finishBlock or startRow hands them to constructRows. constructRows places them as two-column
 * rows inside the current working panel, which then becomes the next full-width row here, and
 * startBlock opens a fresh working panel. Full-width rows such as addGenericRow, createFancyRow,
 * addFinalRow and addVerticalGlue skip the lists and go straight onto this panel at gridY, so
 * queued pairs appear above them only if their block is finished first. One shared
 * GridBagConstraints serves every direct placement, so each method resets the fields it relies on.
 */
package callera.sw.util.dg;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import callera.sw.editors.behavior.ListEditor;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedLabel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.debug.Debug;

/**
 * Helper class for construction dialogs. Essentially, uses GridBagLayout, but,
 * supplies more customization options for your component.
 */
@SuppressWarnings({"all"})
public class DialogPanel extends JPanel
{
    // Background for this panel and for every working panel; null makes both non-opaque instead.
    private Color color;
    // Collects the current block's rows; startBlock replaces it after finishBlock adds it here, so
    // a reference kept across a finish points to a panel that takes no further rows.
    private JPanel workingPanel;
    // Parallel lists: constructRows pairs entry i of labels with entry i of fields, so each
    // queuing method adds exactly one entry to each, using a blank JLabel when there is no
    // caption.
    private ArrayList<JLabel> labels = new ArrayList<JLabel>();
    private ArrayList<Component> fields = new ArrayList<Component>();
    // Layout manager of the current working panel, handed to constructRows together with that
    // panel.
    private GridBagLayout layout;
    // Shared by every direct add to this panel and to the working panel; a field set by one
    // method, such as gridheight or weighty, keeps its value for later calls that do not reset it.
    private GridBagConstraints gbc = new GridBagConstraints();

    // gridX is only read, so direct rows start in column 0; gridY is this panel's next free row
    // and grows by one per direct row or finished block.
    private int gridX = 0;
    private int gridY = 0;

    // Column and row cursor used by addCompactComponent inside the working panel; only wpGridX
    // advances, and finishBlock resets both to 0.
    private int wpGridX = 0;
    private int wpGridY = 0;
    
    // Set by enableCompactMode and read only by createFancyRow when a row is built.
    private boolean compact = false;
    
    public DialogPanel(Color color)
    {
        this.color = color;
        
        // With no color the panel is made non-opaque, so whatever lies behind it shows through.
        if(color == null)
        {
            setOpaque(false);
        }
        
        setLayout(new GridBagLayout());
        setBackground(color);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Opens the first working panel so queuing methods have empty lists and a target panel
        // before any finishBlock.
        startBlock();
    }
    
    // Only fancy rows built after this call use the compact fonts and spacing, because
    // createFancyRow reads the flag as it builds each row.
    public void enableCompactMode()
    {
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        compact = true;
    }
    
    // Places an optional label and then the component right away rather than queuing them, either
    // in the next columns of the working panel or directly on this panel at gridY without
    // advancing gridY. wpGridX moves one column per label and one per component, so two labelled
    // calls fill columns 0 to 3 as label, field, label, field.
    public void addCompactComponent(String labelText, String tipText, Component c, int labelGap, int compGap, boolean fill, boolean useWorking)
    {
        // A verifying field gets a one-pixel theme border and a grey fill on both the wrapper and
        // its inner text field, with two pixels of left padding for the text.
        if(c instanceof AutoVerifyField)
        {
            AutoVerifyField a = (AutoVerifyField) c;
            a.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
            a.setBackground(new Color(0xaaaaaa));
            a.getTextField().setBackground(new Color(0xaaaaaa));
            a.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        }
        
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridx = wpGridX;
        gbc.gridy = wpGridY;
        gbc.gridwidth = 1;
        // compGap leaves space below each cell and labelGap leaves space to its right.
        gbc.insets = new Insets(0, 0, compGap, labelGap);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        // With a null or empty label no label cell is made and the cursor advances only once, for
        // the component.
        if(labelText != null && labelText.length() > 0)
        {
            JLabel textLabel = createPlainLabel(labelText);
            textLabel.setToolTipText(tipText);
    
            if(useWorking)
            {
                workingPanel.add(textLabel, gbc);
            }
    
            else
            {
                // On this panel the label takes 0.2 of the extra width, leaving 0.8 to a filled
                // component.
                gbc.weightx = 0.2;
                gbc.gridy = gridY;
                add(textLabel, gbc);
            }
            
            wpGridX++;
        }
        
        // Sizes are locked before the add, so the layout reads the final minimum and preferred
        // sizes.
        compactComponent(c);
        gbc.gridx = wpGridX;
        // Without fill the weight is 0, so the component stays at its locked preferred width.
        gbc.weightx = fill ? 0.8 : 0;
        gbc.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        
        if(useWorking)
        {
            workingPanel.add(c, gbc);
        }
        
        else
        {
            gbc.gridy = gridY;
            add(c, gbc);
        }

        wpGridX++;
    }
    
    // Finishes any pending block, then makes the bold label the only row of a new working panel,
    // with gap above and below, and finishes that panel too, so the header forms its own block.
    // The next queued rows start a further block beneath it.
    public void startGroupRow(String labelText, int gap)
    {
        startRow();
        
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(gap, 0, gap, 0);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        workingPanel.add(createLabel(labelText), gbc);
        startRow();
    }

    /*
        For quickly ending a group and starting the next.
    */
    public void startRow()
    {
        // Zero block gap and zero row padding keep the finished block flush against whatever
        // follows.
        finishBlock(0, 0, true);
    }
    
    // Clears opacity on any JComponent, then locks the height by type; minWidth serves as both
    // minimum and preferred width, while the maximum width stays unbounded except for the colour
    // swatch.
    private void compactComponent(Component c)
    {
        if(c instanceof JComponent)
        {
            ((JComponent) c).setOpaque(false);
        }
        
        if(c instanceof ColorComboBox)
        {
            ((ColorComboBox) c).setColorValueVisible(false);
            ((ColorComboBox) c).setButtonVisible(false);
            // The colour swatch is pinned to exactly 35 by 16 pixels.
            lockComponentSize(c, 35, 16, 35);
        }
        
        else if(c instanceof AutoVerifyField)
        {
            // The wrapper and its inner text field get the same range, 70 pixels preferred,
            // unbounded maximum and 16 high.
            lockComponentSize(c, Integer.MAX_VALUE, 16, 70);
            lockComponentSize(((AutoVerifyField) c).getTextField(), Integer.MAX_VALUE, 16, 70);
        }

        else if(c instanceof GroupButton)
        {
            lockComponentSize(c, Integer.MAX_VALUE, 16, 70);
        }
        
        else if(c instanceof JLabel)
        {
            lockComponentSize(c, Integer.MAX_VALUE, 16, 16);
        }
        
        //Do not adjust sizing
        else if(c instanceof JPanel || c instanceof JCheckBox || c instanceof ListEditor)
        {
        }
        
        else
        {
            // Any other component type is held at 15 pixels high with a 70 pixel preferred width.
            lockComponentSize(c, Integer.MAX_VALUE, 15, 70);
        }
        
    }

    // Minimum and preferred become minWidth by height, and maximum becomes width by height. For
    // example (c, Integer.MAX_VALUE, 16, 70) gives a 70 by 16 preferred size that can stretch
    // sideways under a layout that honours maximum size, but is never more than 16 pixels tall.
    public static void lockComponentSize(Component c, int width, int height, int minWidth)
    {
        c.setMinimumSize(new Dimension(minWidth, height));
        c.setPreferredSize(new Dimension(minWidth, height));
        c.setMaximumSize(new Dimension(width, height));

    }

    // Clearing the lists drops any queued rows not yet passed to constructRows, so calling this
    // directly discards them.
    public void startBlock()
    {
        workingPanel = new JPanel();
        
        if(color == null)
        {
            workingPanel.setOpaque(false);
        }
        
        workingPanel.setBackground(color);
        // Assigning layout inside the call keeps the field pointing at this working panel's
        // manager for the next constructRows.
        workingPanel.setLayout(layout = new GridBagLayout());

        labels.clear();
        fields.clear();
    }
    
    // 15 pixels below the block and 5 pixels above and below each row, filled horizontally.
    public void finishBlock()
    {
        finishBlock(15, 5, true);
    }
    
    // 5 pixels below the block and no padding around rows.
    public void finishBlockShort()
    {
        finishBlock(5, 0, true);
    }
    
    // Without fill the block keeps its preferred width and sits at the top left of its cell.
    public void finishBlockNoFill()
    {
        finishBlock(15, 5, false);
    }
    
    // Lays out the queued rows in the working panel, adds that panel as full-width row gridY,
    // advances gridY, resets the compact cursor and opens a new block. With no rows queued, an
    // empty working panel still takes up a row.
    public void finishBlock(int gap, int vgap, boolean fillHorizontal)
    {
        // The rows must be laid into the working panel before it is added here.
        constructRows(labels, fields, layout, workingPanel, vgap, fillHorizontal);
        
        if(fillHorizontal)
        {
            gbc.fill = GridBagConstraints.HORIZONTAL;
        }
        
        else
        {
            gbc.fill = GridBagConstraints.NONE;
        }
        
        gbc.weightx = 1;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        // REMAINDER makes the block span every column, so no later cell shares its row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(0, 0, gap, 0);
        add(workingPanel, gbc);

        gridY++;
        // The next block's compact components start again at column 0.
        wpGridY = 0;
        wpGridX = 0;
        
        // Without a fresh block the lists would stay filled, and the next finish would pass the
        // same labels and fields to constructRows again.
        startBlock();
    }

    // Not bold, unlike createLabel, and coloured with the theme text colour.
    public JLabel createPlainLabel(String s)
    {
        JLabel l = new JLabel(s);
        l.setForeground(Theme.TEXT_COLOR);
        return l;
    }
    
    public JLabel createLabel(String s)
    {
        return UI.createBoldLabel(s);
    }
    
    // Placed immediately as a full-width row with 10 pixels below, not queued; name is joined into
    // the HTML string as it is given.
    public RoundedLabel addHeader(String name)
    {
        RoundedLabel label = new RoundedLabel("<html><b>" + name + "</b></html>");
        addGenericRow(label);
        return label;
    }

    // Both columns hold bold labels, giving a caption and a text value.
    public void addLabelRow(String label, String description)
    {
        labels.add(createLabel(label));
        fields.add(createLabel(description));
    }

    public void addPlainRow(String label, JComponent c)
    {
        labels.add(createPlainLabel(label));
        fields.add(c);
    }

    // Returns the caption so the caller can change its text or tooltip later.
    public JLabel addGenericRow(String label, Component c)
    {
        JLabel l;
        labels.add(l = createLabel(label));
        fields.add(c);
        return l;
    }

    /**
     * Adds a full-width component on the next available row.
     */
    public void addGenericRow(JComponent c, int bottomPadding)
    {
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        // bottomPadding is the only spacing, and nothing is added above the row.
        gbc.insets = new Insets(0, 0, bottomPadding, 0);
        add(c, gbc);

        // Advancing gridY makes the next direct row or finished block land below this one.
        gridY++;
    }
    
    public void addGenericRow(JComponent c)
    {
        addGenericRow(c, 10);
    }
    
    // The cell still takes the row's extra width (weightx 1), but the component keeps its
    // preferred width at the top left.
    public void addGenericRowNoFill(JComponent c)
    {
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(c, gbc);

        gridY++;
    }
    
    // Same as addGenericRowNoFill, except the component is centred in its cell.
    public void addGenericRowNoFillCenter(JComponent c)
    {
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(c, gbc);

        gridY++;
    }

    // Fills both directions with weighty 1, so it takes all remaining height. gridheight REMAINDER
    // marks it last in its column; other methods do not reset gridheight, so gbc keeps REMAINDER
    // after this call.
    public void addFinalRow(JComponent c)
    {
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(c, gbc);

        gridY++;
    }//addFinalRow()

    public void addSlider(String label, JSlider field, JTextField textfield)
    {
        // A null tooltip leaves the caption without one.
        addSlider(label, null, field, textfield);
    }

    public void addSlider(String label, String tooltip, JSlider field, JTextField textfield)
    {
        // The slider comes first, then a 20 pixel strut, then the text field fixed at 50 by 20;
        // the row is queued, not placed.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // Clearing background and opacity lets the panel colour show behind the slider.
        field.setBackground(null);
        field.setOpaque(false);
        panel.add(field);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(textfield);
        textfield.setMinimumSize(new Dimension(50, 20));
        textfield.setPreferredSize(new Dimension(50, 20));
        textfield.setMaximumSize(new Dimension(50, 20));

        JLabel l = createLabel(label);
        l.setToolTipText(tooltip);
        
        labels.add(l);
        fields.add(panel);
    }//addSlider()
    
    public void addColorPicker(String label, ColorComboBox ccb)
    {
        // The swatch is fixed at 35 by 20, and trailing glue takes the extra width of the
        // stretched field column, so the swatch stays at the left.
        ccb.setColorValueVisible(false);
        ccb.setButtonVisible(false);

        JPanel bgPanel = new JPanel();
        bgPanel.setOpaque(false);
        bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
        ccb.setMinimumSize(new Dimension(35, 20));
        ccb.setPreferredSize(new Dimension(35, 20));
        ccb.setMaximumSize(new Dimension(35, 20));
        bgPanel.add(ccb);
        bgPanel.add(Box.createHorizontalGlue());

        labels.add(createLabel(label));
        fields.add(bgPanel);
    }
    
    public void addColorPickerIconCombo(String label, ColorComboBox ccb, JLabel icon)
    {
        // Like addColorPicker, but the icon follows the swatch after a 5 pixel strut, with no
        // glue.
        ccb.setColorValueVisible(false);
        ccb.setButtonVisible(false);

        JPanel bgPanel = new JPanel();
        bgPanel.setOpaque(false);
        bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
        ccb.setMinimumSize(new Dimension(35, 20));
        ccb.setPreferredSize(new Dimension(35, 20));
        ccb.setMaximumSize(new Dimension(35, 20));
        bgPanel.add(ccb);
        bgPanel.add(Box.createHorizontalStrut(5));
        bgPanel.add(icon);

        labels.add(createLabel(label));
        fields.add(bgPanel);
    }

    // Returns the caption so the caller can keep a handle on it.
    public JLabel addTextField(String label, AutoVerifyField field)
    {
        field.setBackground(null);
        field.setOpaque(false);

        JLabel l = createLabel(label);

        labels.add(l);
        fields.add(field);

        return l;
    }

    // Minimum, preferred and maximum are all set to defaultFieldWidth by 20.
    public void addTextFieldRestrictedWidth(String label, AutoVerifyField field, int defaultFieldWidth)
    {
        field.setBackground(null);
        field.setOpaque(false);
        field.setMinimumSize(new Dimension(defaultFieldWidth, 20));
        field.setPreferredSize(new Dimension(defaultFieldWidth, 20));
        field.setMaximumSize(new Dimension(defaultFieldWidth, 20));

        labels.add(createLabel(label));
        fields.add(field);
    }

    public void addTextField(String label, JTextField field)
    {
        field.setBackground(null);
        // The second call leaves the background at the theme text colour.
        field.setBackground(Theme.TEXT_COLOR);

        labels.add(createLabel(label));
        fields.add(field);
    }

    public void addTextFieldRestrictedWidth(String label, AutoVerifyField field, JLabel error, JLabel desc, int defaultFieldWidth)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        
        // Without a description the error label follows after a 20 pixel strut; with one, only the
        // description follows after a 5 pixel strut and the error label is not added.
        if (desc==null)
        {
        	panel.add(Box.createHorizontalStrut(20));
            panel.add(error);
        }
        else
        {
        	 panel.add(Box.createHorizontalStrut(5));
             panel.add(desc);
        }

        field.setMinimumSize(new Dimension(defaultFieldWidth, 20));
        field.setPreferredSize(new Dimension(defaultFieldWidth, 20));
        field.setMaximumSize(new Dimension(defaultFieldWidth, 20));
        field.setBackground(null);
        field.setOpaque(false);

        labels.add(createLabel(label));
        fields.add(panel);
    }

    public JLabel addTextField(String label, AutoVerifyField field, JLabel error, int defaultWidth)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(error);

        // The error label is fixed at defaultWidth by 20, which reserves its space even while it
        // is empty; the field itself gets no size limits.
        error.setMinimumSize(new Dimension(defaultWidth, 20));
        error.setPreferredSize(new Dimension(defaultWidth, 20));
        error.setMaximumSize(new Dimension(defaultWidth, 20));
        field.setBackground(null);
        field.setOpaque(false);

        JLabel l;

        labels.add(l = createLabel(label));
        fields.add(panel);

        return l;
    }//addTextField()
    
    public void addCheckbox(String label, JCheckBox field)
    {
        addCheckbox(label, null, field);
    }

    // Trailing glue keeps the checkbox at its natural size at the left of the stretched field
    // column.
    public void addCheckbox(String label, String tooltip, JCheckBox field)
    {    
        field.setBackground(null);
        field.setOpaque(false);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalGlue());

        JLabel l = createLabel(label);
        l.setToolTipText(tooltip);

        labels.add(l);
        fields.add(panel);  
    }
    
    // The icon sits 10 pixels to the right of the checkbox, with no trailing glue.
    public void addCheckboxIconCombo(String label, String tooltip, JCheckBox field, JLabel icon)
    {    
        field.setBackground(null);
        field.setOpaque(false);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(icon);

        JLabel l = createLabel(label);
        l.setToolTipText(tooltip);

        labels.add(l);
        fields.add(panel);  
    }
    
    // Trailing glue keeps the button at its natural width at the left of the field column.
    public void addButton(String label, JButton field)
    {
        field.setBackground(null);
        field.setOpaque(false);
        
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalGlue());

        labels.add(createLabel(label));
        fields.add(panel);      
    }

    public void addDropdown(String label, JComboBox dropdown)
    {
        // The dropdown is wrapped in a horizontal box panel and given the theme input colour as
        // its background.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        dropdown.setOpaque(false);
        dropdown.setBackground(Theme.INPUT_COLOR);
        
        panel.add(dropdown);

        labels.add(createLabel(label));
        fields.add(panel);
    }
    
    public void addDropdown(String label, JComboBox dropdown, int defaultWidth)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        dropdown.setOpaque(false);
        dropdown.setBackground(Theme.INPUT_COLOR);
        // Fixed at defaultWidth by 20 through matching minimum, preferred and maximum sizes.
        dropdown.setMinimumSize(new Dimension(defaultWidth, 20));
        dropdown.setPreferredSize(new Dimension(defaultWidth, 20));
        dropdown.setMaximumSize(new Dimension(defaultWidth, 20));
        
        panel.add(dropdown);

        labels.add(createLabel(label));
        fields.add(panel);
    }
    
    // Same as the fixed-width dropdown, plus an icon 5 pixels to its right.
    public void addDropdownIconCombo(String label, JComboBox dropdown, JLabel icon, int defaultWidth)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        dropdown.setOpaque(false);
        dropdown.setBackground(Theme.INPUT_COLOR);
        dropdown.setMinimumSize(new Dimension(defaultWidth, 20));
        dropdown.setPreferredSize(new Dimension(defaultWidth, 20));
        dropdown.setMaximumSize(new Dimension(defaultWidth, 20));
        
        panel.add(dropdown);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(icon);

        labels.add(createLabel(label));
        fields.add(panel);
    }
    
    // The button follows the dropdown after a 10 pixel strut; neither gets size limits.
    public void addDropdownButtonCombo(String label, JComboBox dropdown, JButton button)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        dropdown.setOpaque(false);
        dropdown.setBackground(Theme.INPUT_COLOR);

        panel.add(dropdown);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(button);

        labels.add(createLabel(label));
        fields.add(panel);
    }

    // The layout is field, 10 pixel strut, button, 20 pixel strut, then the error label fixed at
    // 220 by 20.
    public void addTextFieldButtonCombo(String label, AutoVerifyField field, AbstractButton button, JLabel error)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(button);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(error);

        error.setMinimumSize(new Dimension(220, 20));
        error.setPreferredSize(new Dimension(220, 20));
        error.setMaximumSize(new Dimension(220, 20));
        field.setBackground(null);
        field.setOpaque(false);

        labels.add(createLabel(label));
        fields.add(panel);
    }

    // The field is fixed at defaultFieldWidth by 20, the button follows after 10 pixels, and glue
    // takes the remaining width.
    public void addTextFieldButtonComboRestricted(String label, AutoVerifyField field, JButton button, int defaultFieldWidth)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(button);
        panel.add(Box.createHorizontalGlue());

        field.setMinimumSize(new Dimension(defaultFieldWidth, 20));
        field.setPreferredSize(new Dimension(defaultFieldWidth, 20));
        field.setMaximumSize(new Dimension(defaultFieldWidth, 20));
        field.setBackground(null);
        field.setOpaque(false);

        labels.add(createLabel(label));
        fields.add(panel);
    }
    
    public void addExpandableTextFieldButtonCombo(String label, AutoVerifyField field, JButton button)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(button);
        panel.add(Box.createHorizontalStrut(0));
        
        // Preferred and maximum widths of Integer.MAX_VALUE make the field ask for as much width
        // as the row gives; the height stays 20.
        field.setPreferredSize(new Dimension(Integer.MAX_VALUE, 20));
        field.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        field.setBackground(null);
        field.setOpaque(false);

        labels.add(createLabel(label));
        fields.add(panel);
    }
    
    // Each caption comes before its button, with 10 pixel struts after both. Every entry of
    // buttons joins one ButtonGroup, but only the first buttonLabels.length buttons are shown, so
    // buttons must be at least that long. A null label queues a blank caption to keep the lists
    // parallel and adds no glue.
    public void addRadioButtonRow(String label, String[] buttonLabels, JRadioButton[] buttons)
    {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        for (int i = 0; i < buttonLabels.length; i++)
        {
            JLabel l = new JLabel(buttonLabels[i]);
            l.setForeground(Theme.TEXT_COLOR);
            panel.add(l);
            panel.add(Box.createHorizontalStrut(10));
            panel.add(buttons[i]);
            panel.add(Box.createHorizontalStrut(10));
        }

        // Grouping allows at most one button to be selected at a time.
        ButtonGroup group = new ButtonGroup();

        for (JRadioButton b : buttons)
        {
            b.setOpaque(false);
            group.add(b);
        }
        
        if (label != null)
        {
            labels.add(createLabel(label));
            panel.add(Box.createHorizontalGlue());
        }
        else
        {
            labels.add(new JLabel(""));
        }

        fields.add(panel);
    }//addRadioButtonRow()
    
    
    /**
	 * 
	 * returns the panel that was added
	 */
    public JPanel addVerticalRadioButtonRow(String[] buttonLabels, JRadioButton[] buttons)
    {
        // Each row is the button, a 10 pixel strut, then its caption; a 10 pixel vertical strut
        // follows every row, including the last. The blank caption keeps the lists parallel, so
        // the stack sits in the field column.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        for (int i = 0; i < buttonLabels.length; i++)
        {
        	JPanel row = new JPanel();
            row.setOpaque(false);
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            
        	JLabel l = new JLabel(buttonLabels[i]);
            l.setForeground(Theme.TEXT_COLOR);
            
            
            row.add(buttons[i]);
            row.add(Box.createHorizontalStrut(10));
            row.add(l);
              
            panel.add(row);
            panel.add(Box.createVerticalStrut(10));
        }

        ButtonGroup group = new ButtonGroup();

        for (JRadioButton b : buttons)
        {
            b.setOpaque(false);
            group.add(b);
        }
              	        
        labels.add(new JLabel(""));
        fields.add(panel);
        
        return panel;
    }//addVerticalRadioButtonRow()

    // An empty label with weighty 1 takes the leftover height, which pushes earlier rows to the
    // top; like addFinalRow, it leaves gridheight at REMAINDER.
    public void addVerticalGlue()
    {
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = gridX;
        gbc.gridy = gridY;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(new JLabel(), gbc);
        gridY++;
    }    
    
    public JSpinner createSpinner
        (String url, 
            String label, 
            String desc, 
            float low, 
            float high, 
            float initVal, 
            float precision, 
            String units,
            DocumentListener listener)
    {
        // The float arguments widen to double, so this model holds Double values. initVal must lie
        // between low and high, or the model throws IllegalArgumentException.
        SpinnerNumberModel model = new SpinnerNumberModel(initVal, low, high, precision);
        JSpinner spinner = new JSpinner(model);
        // The spinner is fixed at 75 by 25, with the units label 8 pixels to its right; both go to
        // createFancyRow as one component, and the spinner is returned.
        spinner.setMinimumSize(new Dimension(75, 25));
        spinner.setPreferredSize(new Dimension(75, 25));
        spinner.setMaximumSize(new Dimension(75, 25));
        
        JLabel l = new JLabel(units);
        l.setForeground(Theme.TEXT_COLOR);
        
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(spinner);
        p.add(Box.createHorizontalStrut(8));
        p.add(l);
        
        createFancyRow(new JComponent[] { p }, url, label, desc);
        
        return spinner;
    }

    //create a JSpinner from parameters
    public static JSpinner createSpinner(int min, int max, int initValue, int step, DocumentListener listener)
    {
        // An int model; a new JSpinner with a number model gets a NumberEditor, which is a
        // DefaultEditor, so getTextField finds its text field.
        SpinnerNumberModel model = new SpinnerNumberModel(initValue, min, max, step);  
        
        JSpinner s = new JSpinner(model);
        
        if(listener != null)
        {
            // A listener on the editor's document fires on each text edit, not only when the value
            // is committed.
            getTextField(s).getDocument().addDocumentListener(listener);
        }
        
        // The size is fixed at 80 by 20.
        Dimension d = new Dimension(80, 20);
        s.setMinimumSize(d);
        s.setPreferredSize(d);
        s.setMaximumSize(d);
        
        return s;
    }
    
    //wrap a spinner to add some unit text
    public static JPanel wrapSpinner(JSpinner spinner, String suffix)
    {
        // The suffix sits 4 pixels after the spinner, and trailing glue keeps both at the left
        // when the panel is wider.
        JPanel w = new JPanel();
        w.setLayout(new BoxLayout(w, BoxLayout.X_AXIS));
        w.setOpaque(false);
        w.add(spinner);
        w.add(Box.createHorizontalStrut(4));
        
        JLabel l = new JLabel(suffix);
        l.setForeground(Theme.TEXT_COLOR);
        w.add(l);
        
        w.add(Box.createHorizontalGlue());
        
        return w;
    }

    // access the text field inside of the spinner.
    public static JFormattedTextField getTextField( JSpinner spinner )
    {
        JComponent editor = spinner.getEditor();

        // A custom editor set through setEditor that is not a DefaultEditor yields null.
        if( editor instanceof JSpinner.DefaultEditor )
        {
            return ( (JSpinner.DefaultEditor) editor ).getTextField();
        }
        else
        {
            return null;
        }
    }

    public JSlider createSlider(String url, String label, String desc, String lowLabel, String highLabel, int precision, int low, int high, float initVal)
    {
        JTextField textField = new JTextField();
        textField.setEditable(false);
        // The display value is the slider value divided by precision: with precision 10 and
        // initVal 25, the slider sits at 25 and the text reads 2.5. A precision of 0 gives
        // Infinity, since the division is in floating point.
        textField.setText("" + (initVal/precision));

        // initVal is truncated, so 2.7 becomes 2; a value outside low to high makes the slider
        // throw IllegalArgumentException.
        JSlider slider = new JSlider(low, high, (int) initVal);
        slider.setPaintLabels(true);
        slider.setOpaque(false);

        Hashtable<Integer, JComponent> table = new Hashtable<Integer, JComponent>();

        JLabel l;

        // Only the two ends carry labels, the low caption at low and the high caption at high.
        table.put(low, l = new JLabel(lowLabel));
        l.setForeground(Theme.TEXT_COLOR);
        table.put(high, l = new JLabel(highLabel));
        l.setForeground(Theme.TEXT_COLOR);

        slider.setLabelTable(table);

        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(slider);
        p.add(Box.createHorizontalStrut(20));
        p.add(textField);
        textField.setMinimumSize(new Dimension(50, 20));
        textField.setPreferredSize(new Dimension(50, 20));
        textField.setMaximumSize(new Dimension(50, 20));
        
        final int prec = precision;

        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent changeEvent)
            {
                Object source = changeEvent.getSource();

                JSlider theJSlider = (JSlider) source;
                int value = theJSlider.getValue();

                // The cast applies to value before the division, so the result keeps its fraction;
                // 37 with precision 10 shows 3.7.
                float v = (float) value/ prec;

                textField.setEditable(true);
                textField.setText("" + v);
                textField.setEditable(false);
            }
        });

        // The slider and its read-out go into one fancy row as a single component, and the slider
        // is returned.
        createFancyRow(new JComponent[] { p }, url, label, desc);

        return slider;
    }
    
    public AutoVerifyField createTextField(AutoVerifyField field, String url, String label, String desc)
    {
        // The field is made transparent, placed in a fancy row, and returned unchanged.
        field.setBackground(null);
        field.setOpaque(false);

        createFancyRow(new JComponent[] { field }, url, label, desc);

        return field;
    }
    
    public JComboBox createDropdown(JComboBox field, String url, String label, String desc)
    {
        field.setBackground(null);
        field.setOpaque(false);

        createFancyRow(new JComponent[] { field }, url, label, desc);

        return field;
    }

    // Builds a localised no and yes pair in one group; the array is {no, yes}, so index 1 is yes,
    // and state true selects yes.
    public JRadioButton[] createCheckbox(String url, String label, String desc, boolean state)
    {
        JRadioButton no = new JRadioButton(LanguagePack.get().get("globals.no"));
        no.setSelected(!state);
        no.setForeground(Theme.TEXT_COLOR);
        no.setBackground(null);
        no.setOpaque(false);

        JRadioButton yes = new JRadioButton(LanguagePack.get().get("globals.yes"));
        yes.setSelected(state);
        yes.setForeground(Theme.TEXT_COLOR);
        yes.setBackground(null);
        yes.setOpaque(false);

        ButtonGroup group = new ButtonGroup();
        group.add(no);
        group.add(yes);

        createFancyRow(new JComponent[] { no, yes }, url, label, desc);

        return new JRadioButton[] { no, yes };
    }

    // The labels parameter hides the field of the same name, so these captions never enter the
    // queued lists. Exactly three radios are made from labels[0] to labels[2]; a state from 0 to 2
    // selects that radio, and any other state selects none.
    public JRadioButton[] createCheckbox3(String url, String label, String desc, String[] labels, int state)
    {
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] radios = new JRadioButton[3];

        for(int i = 0; i < 3; i++)
        {
            JRadioButton r = new JRadioButton(labels[i]);
            r.setSelected(state == i);
            r.setForeground(Theme.TEXT_COLOR);
            r.setBackground(null);
            r.setOpaque(false);
            group.add(r);

            radios[i] = r;
        }

        createFancyRow(radios, url, label, desc);

        return radios;
    }

    public void createFancyRow(JComponent[] c, String url, String label, String desc)
    {
        // The icon goes on the west side, and the east side stacks the title, the description and
        // then the given components; the result is placed as a direct full-width row, not queued.
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BorderLayout());

        JPanel left = new JPanel();
        left.setLayout(new BorderLayout());
        left.setOpaque(false);

        // If Loader.loadIcon throws, the exception is logged and the left panel stays empty with
        // no border, so the text starts at the left edge.
        try
        {
            JLabel ico = new JLabel(Loader.loadIcon(url));

            left.add(ico, BorderLayout.CENTER);
            ico.setVerticalAlignment(JLabel.TOP);
            
            if(compact)
            {
                left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            }
            
            else
            {
                left.setBorder(BorderFactory.createEmptyBorder(0, 8, 16, 16));
            }
        }

        catch(Exception e)
        {
            Debug.log(e);
        }

        p.add(left, BorderLayout.WEST);

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        right.setOpaque(false);

        JLabel title = new JLabel(label);
        // Compact mode overrides this with the smaller bold font right after.
        title.setFont(Fonts.getTitleBoldFont());
        
        if(compact)
        {
            title.setFont(Fonts.getBoldFont());
        }
        
        title.setForeground(Theme.TEXT_COLOR);
        title.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        JLabel description = new JLabel(HTML.wrap(desc));
        description.setForeground(Theme.TEXT_COLOR);
        description.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        right.add(title);
        right.add(Box.createVerticalStrut(10));
        
        // In compact mode the description appears only as the title's tooltip, saving its vertical
        // space.
        if(compact)
        {
            title.setToolTipText(desc);
        }        
        else
        {            
            right.add(description);
            right.add(Box.createVerticalStrut(10));
        }

        for (JComponent comp : c)
        {
            // A vertical BoxLayout offsets children whose X alignments differ, so every child is
            // set to left alignment to line them up.
            comp.setAlignmentX(JLabel.LEFT_ALIGNMENT);
            right.add(comp);
        }

        p.add(right, BorderLayout.CENTER);        
        
        // Compact rows leave 4 pixels below instead of the default 10.
        if(compact)
        {
            addGenericRow(p, 4);
        }
        
        else
        {
            addGenericRow(p);
        }
    }//createFancyRow()

    // For each index, the label takes a RELATIVE width and is anchored east with a 10 pixel right
    // gap, while the field ends the row with REMAINDER, filled horizontally with weight 1 and a 5
    // pixel left gap. Labels have weight 0, so their column is as wide as the widest label and the
    // fields get all extra width. vgap pads above and below both cells, so a vgap of 5 puts 10
    // pixels between rows. fields must hold at least as many entries as labels.
    public static void constructRows
        (ArrayList<JLabel> labels, 
            ArrayList<Component> fields,
            GridBagLayout gridbag,
            Container container, 
            int vgap, 
            boolean fillHorizontal)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;

        int numLabels = labels.size();
        
        for (int i = 0; i < numLabels; i++)
        {
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.weightx = 0;
            c.insets = new Insets(vgap, 0, vgap, 10);

            container.add(labels.get(i), c);

            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.weightx = 1;
            c.insets = new Insets(vgap, 5, vgap, 0);

            container.add(fields.get(i), c);
        }
    }
}
