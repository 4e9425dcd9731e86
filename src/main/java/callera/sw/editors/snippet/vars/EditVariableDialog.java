/*
 * Builds a dialog for editing one snippet variable: its name, display name, description, hidden
 * flag and a value editor picked by the variable's type string, plus a second page of dropdown
 * data for number, int, float and text types. showEditDialog constructs the dialog, which shows
 * itself at the end of its constructor, and then reads result. Toolbar toggle buttons route
 * through actionPerformed to switchToPanel, which swaps the general or dropdown page into the
 * viewport. The text fields report to verifyText as their FieldVerifier, which checks each entry
 * and enables or disables the save button. Saving runs verify and then commitChanges, which writes
 * the fields back to the model; an actor type choice is written to the model as soon as it is
 * made.
 */
package callera.sw.editors.snippet.vars;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import callera.core.api.ActorType;
import callera.core.api.SoundClip;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.actions.Actions;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.gfx.GraphicsUtilities;

/**
 * Serves as its own FieldVerifier for the AutoVerifyFields and its own ActionListener for the
 * toolbar actions; widgets for editors the type does not use stay null, so later steps branch on
 * the same type tests or null-check.
 */
public final class EditVariableDialog extends CalleraDialog implements FieldVerifier, ActionListener
{
	/**
	 * Shared by every instance; all labels, and the command strings compared in actionPerformed,
	 * come from it.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
    public static final int WIDTH = 380;
    public static final int HEIGHT = 430;

    private BaseSnippet parent;
    /**
     * The variable being edited; its fields change only in commitChanges, except the actor type,
     * which the choose button writes at once.
     */
    private BaseVariable model;

    /**
     * Value editors: only the one matching the model's type is created, the rest stay null.
     */
    private AutoVerifyField textfield;
    private JRadioButton trueButton;

    private ColorComboBox color;
    private JComboBox sounds;

    private JLabel imageLabel;
    
    private AutoVerifyField nameField;
    private AutoVerifyField displayNameField;
    private JTextArea descriptionField;
    private JCheckBox hidden;

    /**
     * Left at 0 when the user saves; cancel sets it to 2.
     */
    private int result = 0;
    private JButton okButton;

    //------------ Toolbar
    private ButtonGroup group;
    
    //------------ Toolbar Pages
    private JPanel viewport;
    /**
     * Pages shown one at a time in viewport; dropdown is built only for number, int, float and
     * text types.
     */
    private JPanel general;
    private JPanel dropdown;
    private JPanel range;
    
    private PaintPanel toolbarPanel;
    
    //------------ Dropdown Page    
    private JTextArea dropdownField;
    private JLabel explanation;

    //-----------------------------------------------------------------------------
    
    public static int showEditDialog(JFrame owner, BaseVariable model, BaseSnippet parent)
    {
        // The constructor ends with setVisible(true), so the value read here reflects the user's
        // button only if that call waits until the dialog is hidden.
        EditVariableDialog dg = new EditVariableDialog(owner, model, parent);
        return dg.getResult();
    }
    
    private EditVariableDialog(JFrame owner, BaseVariable model, BaseSnippet parent)
    {
        // For an actortype variable this passes 430 as width and 510 as height; every other type
        // gets 380 by 430.
        super(owner, lang.get("sb.var.default"), model.getType().equals("actortype") ? HEIGHT : WIDTH, model.getType().equals("actortype") ? HEIGHT + 80 : HEIGHT, new Color(80, 80, 80), false);
        
        this.model = model;
        this.parent = parent;
        
        // Needs toolbarPanel and group to exist already, as created by createToolbar; otherwise
        // the add calls throw a NullPointerException.
        initToolbar();
        
        // Building the general page also creates nameField, displayNameField and, for normal
        // types, textfield, which verify reads below.
        general = (JPanel) createContentPanel();
        
        viewport = new JPanel();
        viewport.setOpaque(false);
        viewport.setLayout(new BorderLayout());
        add(viewport, BorderLayout.CENTER);
        
        // Starts on the general page, matching the General button, which is the one left selected.
        switchToGeneral();

        // Sets each field's state and the save button before showing; okButton must already exist
        // from createButtonPanel.
        verify();

        if(!Util.isMacOSX())
        {
            setBackground(Theme.APP_COLOR);
        }

        setVisible(true);
    }

    /**
     * 0 after saving, 2 after cancel.
     */
    public int getResult()
    {
        return result;
    }
    
    //-----------------------------------------------------------------------------
    
    private AbstractButton createToolbarButton(String actionString)
    {
    	AbstractButton button = new JToggleButton(Actions.getAction(actionString));
    	button.setSelected(true);

    	// Routes the shared action's events to this dialog's actionPerformed.
    	Actions.getAction(actionString).setListener(this);

    	MacButtonFactory.makePreferencesTabBarButton(button);
    	button.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
    	button.setIconTextGap(5);
    	button.setFont(Fonts.getToolbarFont());

    	// Every button is selected before joining the group, but ButtonGroup.add deselects a
    	// selected button once the group already has a selection, so only the first one added,
    	// General, stays selected.
    	group.add(button);

    	return button;
    }
    
    public JPanel createToolbar()
    {
    	// Creates the gradient toolbar panel and the ButtonGroup that createToolbarButton adds to;
    	// both must exist before initToolbar runs.
    	toolbarPanel = new PaintPanel();
    	toolbarPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,1,1,1,Theme.BG_COLOR), BorderFactory.createEmptyBorder(0,6,0,6)));
    	toolbarPanel.setVertical(true);
    	toolbarPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
    	toolbarPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
    	toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
    	
    	group = new ButtonGroup();
    	
    	return toolbarPanel;
    }
    
    public void initToolbar()
    {
    	toolbarPanel.add(createToolbarButton("sb.var.cat.general"));
    	
    	// Only these four types get a dropdown page; for the rest, dropdown and dropdownField stay
    	// null.
    	if(model.getType().equals("number") || model.getType().equals("int") || model.getType().equals("float") || model.getType().equals("text"))
    	{
    		toolbarPanel.add(createToolbarButton("sb.var.cat.dropdown"));
        	initDropdownPage();
    	}
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	// Commands are matched against the localized title of each action key, so an event's
    	// action command must equal that text to switch pages.
    	if(e.getActionCommand().equals(lang.get("sb.var.cat.general")))
    	{
    		switchToGeneral();
    	}
    	
    	else if(e.getActionCommand().equals(lang.get("sb.var.cat.dropdown")))
    	{
    		switchToDropdown();
    	}
    	
    	else if(e.getActionCommand().equals(lang.get("sb.var.cat.range")))
    	{
    		switchToRange();
    	}
    }
    
    public void switchToGeneral()
    {
    	switchToPanel(general);
    }
    
    public void switchToDropdown()
    {
    	switchToPanel(dropdown);
    }
    
    public void switchToRange()
    {
    	switchToPanel(range);
    }
    
    private void switchToPanel(JPanel panel)
    {
    	// The viewport holds one page at a time, so the old page is removed first; revalidate and
    	// repaint make the swap show while the dialog is already on screen.
    	viewport.removeAll();
    	viewport.add(panel, BorderLayout.CENTER);
    	viewport.revalidate();
    	viewport.repaint();
    }
    
    //-----------------------------------------------------------------------------
    
    private boolean isNormalEditor()
    {
        // Types edited through a text field; the same four types are given a dropdown page in
        // initToolbar.
        return model.getType().equals("int")    ||
               model.getType().equals("float")  ||
               model.getType().equals("text")   ||
               model.getType().equals("number");
    }

    private boolean isRadioEditor()
    {
        return model.getType().equals("boolean");
    }

    private boolean isColorEditor()
    {
        return model.getType().equals("color");
    }

    private boolean isActorTypeEditor()
    {
        return model.getType().equals("actortype");
    }

    private boolean isSoundEditor()
    {
        return model.getType().equals("sound");
    }

    //-----------------------------------------------------------------------------
    
    public void initDropdownPage()
    {
        DialogPanel p = new DialogPanel(Theme.LIGHT_BG_COLOR);

        p.finishBlock();
        
        dropdownField = new JTextArea(10, 3);
        dropdownField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Prefilled from the model and saved back trimmed in commitChanges.
        dropdownField.setText(model.getDropdownData());
        dropdownField.setLineWrap(true);
        JScrollPane scroll = UI.createScrollPane(dropdownField);
        scroll.setMinimumSize(new Dimension(100, 100));
        
        p.addGenericRow(lang.get("sb.var.drop.title"), scroll);

        p.finishBlock();
        
        JLabel l = new JLabel(HTML.wrap(lang.get("sb.var.drop.desc")));
        l.setForeground(Theme.TEXT_COLOR.darker());
        p.addGenericRow(l);
        
        p.finishBlock();
        dropdown = p;
    }
    
    public void initRangePage()
    {
    	
    }
    
    //-----------------------------------------------------------------------------
    
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.BG_COLOR);
        panel.add(createEditPanel(), BorderLayout.CENTER);
        
        return panel;
    }

    public JPanel createEditPanel()
    {
        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

        panel.finishBlock();
        
        //-------- Variable Names
        
        nameField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
        panel.addTextField(lang.get("sb.var.header.name"), nameField);
        // The variable name field is always disabled, yet verify still checks it and commitChanges
        // still writes it back.
        nameField.getTextField().setEnabled(false);

        displayNameField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
        panel.addTextField(lang.get("sb.var.header.lname"), displayNameField);
        
        //the display name can only be edited in design mode
        if(!parent.isDesignMode())
        {
            displayNameField.getTextField().setEnabled(false);
        }

        //-------- Description
        
        descriptionField = new JTextArea(10, 3);
        descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        descriptionField.setText(model.getDescription());
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);
        JScrollPane scroll = UI.createScrollPane(descriptionField);
        scroll.setMinimumSize(new Dimension(100, 100));
        
        panel.addGenericRow(lang.get("sb.var.header.desc"), scroll);

        //-------- Main value
        
        if(isNormalEditor())
        {
            // The error message is filled with the type string.
            textfield = new AutoVerifyField(this, lang.get("sb.var.error.val", new String[]{model.getType()}));
            panel.addTextField(lang.get("sb.var.edit.val"), textfield);
            // Concatenation turns the value into text; a null value shows as null.
            textfield.setText("" + model.getRealValue());
        }
        else if(isRadioEditor())
        {
            JRadioButton t = new JRadioButton();
            JRadioButton f = new JRadioButton();

            // Only the yes button is kept; commitChanges stores whether it is selected.
            trueButton = t;
            
            String[] labels =
            {
                lang.get("globals.yes"), 
                lang.get("globals.no")
            };

            JRadioButton[] buttons =
            {
                t,
                f
            };

            panel.addRadioButtonRow(lang.get("sb.var.edit.val"), labels, buttons);
            
            // Unboxing requires the value to be a non-null Boolean; otherwise this throws.
            if((Boolean) model.getRealValue())
            {
                t.setSelected(true);
            }
            else
            {
                f.setSelected(true);
            }
        }
        else if(isColorEditor())
        {
            color = new ColorComboBox();
            panel.addColorPicker(lang.get("sb.var.edit.val"), color);
            color.setSelectedColor((Color) model.getRealValue());
        }
        else if(isSoundEditor())
        {
            sounds = new JComboBox<Object>();
            sounds.setLightWeightPopupEnabled(!Util.isMacOSX());
            
            // Raw list of the current game's sound clip resources.
            ArrayList list = G.getGame().getResourcesOfType(SoundClip.class);
            
            // Index 0 is the no-sound entry and stays selected unless a resource matches;
            // commitChanges maps index 0 back to null.
            sounds.addItem(lang.get("sb.var.edit.nosound"));
            sounds.setSelectedIndex(0);
            
            for(Object o : list)
            {
                sounds.addItem(o);

                ISoundClip clip = (ISoundClip) model.getRealValue();
                // Matches by resource ID rather than object identity, so the model's clip selects
                // the list entry with the same ID.
                if(clip != null && clip.getID() == ((Resource)o).getID())
                {
                    sounds.setSelectedItem(o);
                }
            }
            
            panel.addDropdown(lang.get("sb.var.edit.val"), sounds);
        }
        else if(isActorTypeEditor())
        {
            JPanel typePanel = new JPanel();
            typePanel.setOpaque(false);
            typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
            
            RoundedPanel spriteImage = new RoundedPanel(0);
            spriteImage.setLayout(new BorderLayout());
            spriteImage.setBackground(Theme.EDITOR_BG_COLOR);
            spriteImage.setPreferredSize(new Dimension(100,80));
            spriteImage.setMinimumSize(new Dimension(100,80));
            spriteImage.setMaximumSize(new Dimension(100,80));
            imageLabel = new JLabel();
            imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            imageLabel.setVerticalAlignment(SwingConstants.CENTER);
            imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
            imageLabel.setForeground(Theme.TEXT_COLOR);
            spriteImage.add(imageLabel, BorderLayout.CENTER);
            
            JButton button = new JButton();
            button.setAction(new AbstractAction(lang.get("actor.type.choose"))
            {				
                public void actionPerformed(ActionEvent e)
                {
                    // A null return means no choice and keeps the old value; a chosen type goes
                    // straight into the model rather than waiting for commitChanges, so Cancel
                    // does not undo it.
                    ActorType type = chooseType();
                   
                    if(type != null)
                    {
                        model.setRealValue(type);
                    }
                    
                    // Runs even when nothing was chosen.
                    refreshSprite();
                }
            });
            
            typePanel.add(spriteImage);
            typePanel.add(Box.createHorizontalStrut(10));
            typePanel.add(button);
            
            panel.addGenericRow(lang.get("sb.var.edit.val"), typePanel);
        }
        
        //-------- Minor Settings

        hidden = new JCheckBox();
        hidden.setSelected(model.isHidden());
        panel.addCheckbox(lang.get("sb.var.hidden"), hidden);
        
        panel.finishBlock();
        
        JLabel l = new JLabel(HTML.wrap(lang.get("sb.var.hidden.info")));
        l.setForeground(Theme.TEXT_COLOR.darker());
        panel.addGenericRow(l);
        panel.finishBlock();

        //finally, fill values.
        
        nameField.setText(model.getName());
        displayNameField.setText(model.getDisplayName());
        
        if(isActorTypeEditor())
        {
            // Draws the preview for the current value once imageLabel exists.
            refreshSprite();
        }

        return panel;
    }

    private ActorType chooseType()
    {
        // Seeds the chooser with the current type; callers treat a null result as no change.
        ActorChooser chooser = new ActorChooser((IActorType) model.getRealValue());
        ActorType result = chooser.getChosenActor();
        chooser.dispose();
        return result;
    }

    private void refreshSprite()
    {
        // Shows the warning icon when there is no type, no sprite, or no first frame in the
        // default animation.
        IActorType t = (IActorType) model.getRealValue();
        
        if(t == null)
        {
            imageLabel.setIcon(Loader.getWarningIcon());
        }
        else
        {
            Sprite s = t.getSprite();
            
            if(s == null)
            {
                imageLabel.setIcon(Loader.getWarningIcon());
            }
            else
            {
                Animation anim = s.getAnimation(s.getDefaultAnimation());
                
                if(anim == null || anim.getImage(0) == null)
                {
                    imageLabel.setIcon(Loader.getWarningIcon());
                }
                else
                {
                    Image img = anim.getImage(0);
                    
                    // Frames wider than 90 or taller than 60 are shrunk with createThumbnail for
                    // the 100 by 80 preview box; the cast requires the frame to be a
                    // BufferedImage.
                    if(img.getWidth(null) > 90)
                    {
                        img = GraphicsUtilities.createThumbnail((BufferedImage) img, 90);
                    }
                    
                    if(img.getHeight(null) > 60)
                    {
                        img = GraphicsUtilities.createThumbnail((BufferedImage) img, 60);
                    }
                    
                    imageLabel.setIcon(new ImageIcon(img));
                }
                
                // The name shows below the icon, per the label's BOTTOM text position; it is set
                // whenever a sprite exists, even if the warning icon was used.
                imageLabel.setText(t.getName());
            }
        }   
    }

    public JPanel createButtonPanel()
    {
        okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);

        okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Re-verifies every field; on failure the dialog stays open and nothing is
                // written.
                if(verify())
                {
                    commitChanges();
                    // result is left at 0 here, unlike cancel's 2.
                    setVisible(false);
                }
            }
        });

        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });

        return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton, cancelButton}, 0);
    }

    private void commitChanges()
    {
        String variableName = nameField.getText().trim();
        String fullName = displayNameField.getText().trim();
        String description = descriptionField.getText().trim();
        // Types without a dropdown page have no dropdownField, so their dropdown data is set to
        // the empty string.
        String dropdownData = "";
        
        if(dropdownField != null)
        {
            dropdownData = dropdownField.getText().trim();
        }
        
        boolean isHidden = hidden.isSelected();

        model.setName(variableName);
        model.setDisplayName(fullName);
        model.setDescription(description);
        model.setDropdownData(dropdownData);
        model.setHidden(isHidden);
        
        // Actor types have no branch because their value is written when chosen.
        if(isNormalEditor())
        {
        	// Stores the raw text as a String; verifyText has already checked it for int, float
        	// and number.
        	model.setRealValue(textfield.getTextField().getText());
        }
        
        else if(isRadioEditor())
        {
           model.setRealValue(trueButton.isSelected());
        }

        else if(isColorEditor())
        {
           model.setRealValue(color.getSelectedColor());
        }

        else if(isSoundEditor())
        {
            Object val = sounds.getSelectedItem();
            // The no-sound entry at index 0 becomes null.
            if(sounds.getSelectedIndex() == 0)
            {
                val = null;
            }
            model.setRealValue(val);
        }
    }

    public void cancel()
    {
        // 2 marks cancel; only a chosen actor type has reached the model by now.
        result = 2;
        setVisible(false);
    }

    private boolean verify()
    {
        // Each field's verify runs before the && with ok, so every field is checked and shows its
        // state even after an earlier failure.
        boolean ok = nameField.verify();
        ok = displayNameField.verify() && ok;
        
        if(textfield != null)
            ok = textfield.verify() && ok;

        // okButton is created in createButtonPanel and must exist before this runs.
        okButton.setEnabled(ok);

        return ok;
    }

    public boolean verifyText(JTextField field, String text)
    {
        boolean result = true;
        
        if(nameField.getTextField().equals(field))
        {
            // A name passes if it is a Java identifier, is not a keyword, and is not already used
            // in the snippet unless it equals the current name, so an unchanged name still passes.
            result = Util.isJavaIdentifier(text) && !Util.isJavaKeyword(text);
            result = result && (!VariablePane.doesSnippetContainVar(parent, text) || text.equals(model.getName()));
            nameField.setState(result);
        }
        else if(displayNameField.getTextField().equals(field))
        {
            // Blank or whitespace-only display names fail.
            result = !text.trim().equals("");
            displayNameField.setState(result);
        }
        else if(model.getType().equals("int"))
        {
            // Any other field is the value field, checked by the variable's type; for text, result
            // stays true.
            result = verifyInteger(text);
        }
        else if(model.getType().equals("float"))
        {
            result = verifyDouble(text);
        }
        else if(model.getType().equals("number"))
        {
            result = verifyNumber(text);  // Accept int or double
        }
        
        // The save button needs both name fields valid plus this field's result.
        boolean ok = !nameField.isBadInput() && !displayNameField.isBadInput();        
        okButton.setEnabled(ok && result);

        return result;
    }

    //Verify Integer Input
    private boolean verifyInteger(String text)
    {
        try
        {
            // parseInt neither trims nor allows overflow: 42 passes, while 3.5, a space before 42,
            // and 2147483648 all fail.
            Integer.parseInt(text);
        }
        catch(NumberFormatException e)
        {
            return false;
        }
       
        return true;
    }
    
    private boolean verifyDouble(String text)
    {
        try
        {
            // parseDouble trims whitespace and also accepts forms such as 1e3, NaN and Infinity.
            Double.parseDouble(text);
        }
        catch(NumberFormatException e)
        {
            return false;
        }
       
        return true;
    }
    
    private boolean verifyNumber(String text)
    {
        // The integer check runs first; 7 passes there, while 7.5 fails it and passes the double
        // check.
        return verifyInteger(text) || verifyDouble(text);
    }

}
