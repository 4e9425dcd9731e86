/*
 * Builds a Swing panel that edits one BaseVariable of a BaseSnippet: its internal name, display
 * name, description, hidden flag, a value editor chosen by the variable's type string and, for
 * number, int, float and text types, a second tab for dropdown data. The constructor builds the
 * tab toolbar, then the general panel, then shows it in the viewport. Most listeners and
 * verifyText write edits into the model at once and report them through markAsDirty, which stays
 * silent until construction ends. commitChanges later copies every field's current value into the
 * model in one pass, using the same type checks that chose the editor.
 */
package callera.sw.editors.snippet.vars;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.api.ActorType;
import callera.core.api.SoundClip;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.SW;
import callera.sw.editors.behavior.ListEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.editors.snippet.designer.SubcategoryButton;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.gfx.GraphicsUtilities;

public final class EditVariablePane extends JPanel implements FieldVerifier, ActionListener
{
    /**
     * Shared localized strings; actionPerformed compares action commands against these same
     * lookups, so tab labels and dispatch depend on the same keys.
     */
    private static LanguagePack lang = LanguagePack.get();

    /**
     * Owning snippet; its design mode decides the border and whether the display name is editable,
     * and it is searched for duplicate names in verifyText.
     */
    private BaseSnippet parent;
    /**
     * The variable being edited; most listeners write into it immediately rather than waiting for
     * commitChanges.
     */
    private BaseVariable model;

    /**
     * Created only for int, float, text and number types and null otherwise, which verify checks
     * before use.
     */
    private AutoVerifyField textfield;
    /**
     * Only the "yes" radio is kept; both radio listeners and commitChanges read this one button,
     * so the value is true exactly when it is selected.
     */
    private JRadioButton trueButton;
    private ColorComboBox color;
    private JComboBox sounds;
    private JLabel imageLabel;
    private ListEditor listEditor;
    private AutoVerifyField internalNameField;
    private AutoVerifyField displayNameField;
    private JTextArea descriptionField;
    private JCheckBox hidden;

    private ButtonGroup group;

    /**
     * Container whose single child is replaced by switchToPanel on each tab change.
     */
    private JPanel viewport;
    private JPanel general;
    /**
     * Built only by initDropdownPage for the number, int, float and text types; null for the other
     * types.
     */
    private JPanel dropdown;
    private JPanel range;

    private JPanel toolbarPanel;
    private VariablePane pane;

    /**
     * Null unless the dropdown page was built, which is why commitChanges checks it before
     * reading.
     */
    private JTextArea dropdownField;
    private JLabel explanation;

    //will prevent from being marked as dirty when initing dialog
    private boolean loaded = false;

    /**
     * createToolbar must run before initToolbar, which adds its tab strip to toolbarPanel, and
     * general must exist before switchToGeneral shows it; verify runs while loaded is still false,
     * so validation writing names into the model does not flag the document.
     */
    public EditVariablePane(VariablePane pane, BaseVariable model, BaseSnippet parent)
    {
        loaded = false;

        this.model = model;
        this.parent = parent;
        this.pane = pane;

        setLayout(new BorderLayout());

        createToolbar();
        add(toolbarPanel, BorderLayout.NORTH);
        initToolbar();

        general = createEditPanel();

        viewport = new JPanel();
        viewport.setLayout(new BorderLayout());

        // In design mode only a top line is drawn; otherwise the left and right edges get a line
        // too.
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
        if(!parent.isDesignMode())
        {
            setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR));
        }

        add(viewport, BorderLayout.CENTER);

        switchToGeneral();
        verify();

        loaded = true;
    }

    /**
     * Forwards to the owning VariablePane only after the constructor has finished, so setting
     * initial text and the first verification are not counted as edits.
     */
    public void markAsDirty()
    {
        if(loaded)
        {
            pane.markAsDirty();
        }
    }

    public void updateTable()
    {
        pane.updateTable();
    }

    /**
     * Re-reads only the hidden flag from the model; all other fields keep whatever they currently
     * show.
     */
    public void refresh()
    {
        hidden.setSelected(model.isHidden());
    }

    //----------------------------------------------------------

    private class HiddenListener implements ActionListener
    {
        /**
         * Writes the checkbox state into the model straight away, then flags the document and
         * refreshes the variable table so the row reflects the new flag.
         */
        public void actionPerformed(ActionEvent e)
        {
            model.setHidden(hidden.isSelected());
            markAsDirty();
            updateTable();
        }
    }

    //----------------------------------------------------------
    //TOOLBAR

    public JPanel createToolbar()
    {
        // BoxLayout along X lays out the tab strip horizontally; initToolbar adds that strip only
        // when there is more than one tab.
        toolbarPanel = new JPanel();
        toolbarPanel.setOpaque(false);

        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
        group = new ButtonGroup();

        return toolbarPanel;
    }

    public void initToolbar()
    {
        // Every type gets the general tab; only number, int, float and text get a dropdown tab,
        // and only for them is the dropdown page built.
        String[] subcategories = new String[]
        {
            lang.get("sb.var.cat.general")
        };

        if(model.getType().equals("number") || model.getType().equals("int") || model.getType().equals("float") || model.getType().equals("text"))
        {
            subcategories = new String[]
            {
                lang.get("sb.var.cat.general"),
                lang.get("sb.var.cat.dropdown")
            };

            initDropdownPage();
        }

        JPanel tabPane = new JPanel();
        tabPane.setBackground(Theme.LIGHT_BG_COLOR);
        tabPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        // With one fixed row, GridLayout derives the column count from the number of buttons, so
        // two tabs each take half the width.
        tabPane.setLayout(new GridLayout(1,3));

        // Local group makes the tab buttons mutually exclusive so only one tab appears selected.
        ButtonGroup group = new ButtonGroup();

        for(int i = 0; i < subcategories.length; ++i)
        {
            //button style by position: 0 single, 1 first, 2 middle, 3 last
            int style = 2;

            // Example: with two tabs, i = 0 gives style 1 (first) and i = 1 gives style 3 (last);
            // with a single tab, i = 0 gives style 0.
            if(i == 0)
            {
                if(subcategories.length == 1)
                {
                    style = 0;
                }
                else
                {
                    style = 1;
                }
            }

            else if(i + 1 == subcategories.length)
            {
                style = 3;
            }

            SubcategoryButton toAdd = new SubcategoryButton(style, null, subcategories[i]);
            toAdd.addActionListener(this);
            toAdd.switchToBigBlueTheme();
            tabPane.add(toAdd);
            group.add(toAdd);
            toAdd.setIconTextGap(8);

            // The first tab starts selected to match the constructor, which shows the general
            // panel.
            if(i == 0)
            {
                toAdd.setSelected(true);
            }
        }

        // A lone general tab is never added, so simple types show no tab strip at all.
        if(subcategories.length > 1)
        {
            toolbarPanel.add(tabPane);
        }
    }

    //----------------------------------------------------------
    //BUTTON ACTIONS

    public void actionPerformed(ActionEvent e)
    {
        //-----------------
        //GENERAL
        if(e.getActionCommand().equals(lang.get("sb.var.cat.general")))
        {
            // Tab buttons report their localized label as the command, and each label routes to
            // the matching panel switch.
            switchToGeneral();
        }

        //-----------------
        //DROPDOWN
        else if(e.getActionCommand().equals(lang.get("sb.var.cat.dropdown")))
        {
            switchToDropdown();
        }

        //-----------------
        //RANGE
        else if(e.getActionCommand().equals(lang.get("sb.var.cat.range")))
        {
            switchToRange();
        }
    }

    //----------------------------------------------------------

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

    private void switchToPanel(JPanel p)
    {
        // Only one child is ever kept: the old scroll pane is removed and the chosen panel is
        // wrapped in a new one.
        viewport.removeAll();

        JScrollPane scroller = UI.createScrollPane(p);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // A width of 1 leaves the width to BorderLayout, which stretches it, while 250 fixes the
        // preferred height.
        scroller.setPreferredSize(new Dimension(1, 250));

        viewport.add(scroller, BorderLayout.CENTER);

        // revalidate and repaint are needed because children were swapped after the panel was
        // already shown.
        viewport.revalidate();
        viewport.repaint();
    }

    //Check Type
    
    private boolean isNormalEditor()
    {
        // Same four types as the check in initToolbar, so textfield and the dropdown page always
        // exist together.
        return model.getType().equals("int") || model.getType().equals("float") || model.getType().equals("text") || model.getType().equals("number");
    }

    private boolean isRadioEditor()
    {
        return model.getType().equals("boolean");
    }

    private boolean isColorEditor()
    {
        return model.getType().equals("color");
    }

    private boolean isListEditor()
    {
        return model.getType().equals("list");
    }

    private boolean isActorTypeEditor()
    {
        return model.getType().equals("actortype");
    }

    private boolean isSoundEditor()
    {
        return model.getType().equals("sound");
    }

    /**
     * Builds the dropdown tab: a text area whose every insert or removal is copied into the
     * model's dropdown data and flags the document.
     */
    public void initDropdownPage()
    {
        DialogPanel p = new DialogPanel(Theme.LIGHT_BG_COLOR);

        dropdownField = new JTextArea(8,3);
        dropdownField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Text is loaded before the listener is attached, so filling the area does not write back
        // into the model.
        dropdownField.setText(model.getDropdownData());
        dropdownField.setLineWrap(true);

        dropdownField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                model.setDropdownData(dropdownField.getText());
                markAsDirty();
            }

            public void removeUpdate(DocumentEvent e)
            {
                model.setDropdownData(dropdownField.getText());
                markAsDirty();
            }

            // Reports attribute changes only; plain text edits arrive through the two methods
            // above.
            public void changedUpdate(DocumentEvent e)
            {
                //ignored
            }
        });

        JScrollPane scroll = UI.createScrollPane(dropdownField);
        scroll.setMinimumSize(new Dimension(100, 80));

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

    //The main panel, used for editing the variable's properties and value
    public JPanel createEditPanel()
    {
        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR2);

        panel.finishBlockNoFill();

        //VAR NAME/REFRESH
        internalNameField = new AutoVerifyField(this, "Must be unique, only alphanumeric chars and _");

        GroupButton renameButton = new GroupButton(4);
        renameButton.disableEtching();
        renameButton.setText(lang.get("sb.var.header.aname"));
        renameButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Renaming needs the document reloaded, so the user confirms first; the name is
                // only set and the reload started when they agree and the field passes
                // verification.
                int result = UI.showYesCancelPrompt
                (
                    "Requires a Refresh",
                    "This document will close and reopen to apply the name change.",
                    "Continue",
                    "Cancel"
                );

                if(UI.choseYes(result) && internalNameField.verify())
                {
                    model.setName(internalNameField.getText().trim());
                    SW.get().getApp().reloadCurrentDocument();
                }
            }
        });

        panel.addTextFieldButtonComboRestricted(lang.get("sb.var.header.name"), internalNameField, renameButton, 80);

        //VAR NAME
        displayNameField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
        panel.addTextFieldRestrictedWidth(lang.get("sb.var.header.lname"), displayNameField, 80);

        // Outside design mode the display name is shown but cannot be edited.
        if(!parent.isDesignMode())
        {
            displayNameField.getTextField().setEnabled(false);
        }

        //DESCRIPTION
        descriptionField = new JTextArea(8,2);
        descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Set before the listener is attached so loading the description does not count as an
        // edit.
        descriptionField.setText(model.getDescription());
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);

        descriptionField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                model.setDescription(descriptionField.getText());
                markAsDirty();
            }

            public void removeUpdate(DocumentEvent e)
            {
                model.setDescription(descriptionField.getText());
                markAsDirty();
            }

            public void changedUpdate(DocumentEvent e)
            {
                //ignored
            }
        });

        JScrollPane scroll = UI.createScrollPane(descriptionField);
        scroll.setMinimumSize(new Dimension(100, 40));
        panel.addGenericRow(lang.get("sb.var.header.desc"), scroll);

        //VAR EDITOR
        if(isNormalEditor())
        {
            // The error text is filled with the variable's type, e.g. int.
            textfield = new AutoVerifyField(this, lang.get("sb.var.error.val", new String[] {model.getType()}));
            panel.addTextFieldRestrictedWidth(lang.get("sb.var.edit.val"), textfield, 80);
            // String concatenation turns the stored value, whatever its class, into text for the
            // field.
            textfield.setText("" + model.getRealValue());
        }

        else if(isRadioEditor())
        {
            JRadioButton t = new JRadioButton();
            JRadioButton f = new JRadioButton();

            trueButton = t;

            String labels[] = { lang.get("globals.yes"), lang.get("globals.no") };
            JRadioButton buttons[] = { t, f };

            panel.addRadioButtonRow(lang.get("sb.var.edit.val"), labels, buttons);

            // Expects the stored value to be a non-null Boolean, since it is cast and unboxed
            // here.
            if(Boolean.valueOf(((Boolean) model.getRealValue())))
            {
                t.setSelected(true);
            }

            else
            {
                f.setSelected(true);
            }

            t.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    model.setRealValue(trueButton.isSelected());
                    markAsDirty();
                }
            });

            f.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    model.setRealValue(trueButton.isSelected());
                    markAsDirty();
                }
            });
        }

        else if(isListEditor())
        {
            // The stored list is handed to ListEditor; the model's value is set from
            // listEditor.getModel() only in commitChanges.
            listEditor = new ListEditor((ArrayList<Object>)model.getRealValue(), null);
            panel.addGenericRow(lang.get("sb.var.edit.val"), listEditor);
        }

        //COLOR EDITOR
        else if(isColorEditor())
        {
            color = new ColorComboBox();
            panel.addColorPicker(lang.get("sb.var.edit.val"), color);
            // The initial colour is set before the listener is attached, so it is not reported as
            // a user change.
            color.setSelectedColor((Color) model.getRealValue());
            color.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    model.setRealValue(color.getSelectedColor());
                    markAsDirty();
                }
            });
        }

        //SOUND EDITOR
        else if(isSoundEditor())
        {
            sounds = new JComboBox<Object>();
            // Lightweight popups are turned off on macOS, so the list there opens in a heavyweight
            // popup.
            sounds.setLightWeightPopupEnabled(!Util.isMacOSX());
            ArrayList list = G.getGame().getResourcesOfType(SoundClip.class);

            // Index 0 is a placeholder meaning no sound; it is selected until a matching resource
            // is found.
            sounds.addItem(lang.get("sb.var.edit.nosound"));
            sounds.setSelectedIndex(0);

            // Each sound resource is appended and selected if its ID equals the stored clip's ID;
            // with IDs 3, 7 and 9 and a stored clip of ID 7, index 2 ends up selected because the
            // placeholder is at 0; a failed cast is logged and the loop moves on.
            for(Object o : list)
            {
                sounds.addItem(o);

                try
                {
                    ISoundClip clip = (ISoundClip) model.getRealValue();

                    if(clip != null)
                    {
                        if(clip.getID() == ((Resource) o).getID())
                        {
                            sounds.setSelectedItem(o);
                        }
                    }
                }
                catch(Exception e)
                {
                    Debug.error(e);
                }
            }

            panel.addDropdown(lang.get("sb.var.edit.val"), sounds);
            sounds.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    Object val = sounds.getSelectedItem();

                    // The placeholder maps to a null value rather than to its label text.
                    if(sounds.getSelectedIndex() == 0)
                    {
                        val = null;
                    }

                    model.setRealValue(val);
                    markAsDirty();
                }
            });
        }

        //ACTOR TYPE EDITOR
        else if(isActorTypeEditor())
        {
            JPanel typePanel = new JPanel();
            typePanel.setOpaque(false);
            typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));

            RoundedPanel spriteImage = new RoundedPanel(0);
            spriteImage.setLayout(new BorderLayout());
            spriteImage.setBackground(Theme.EDITOR_BG_COLOR);

            // The thumbnail box is pinned to 100 by 80 pixels through its preferred, minimum and
            // maximum sizes, so layout never resizes it.
            spriteImage.setPreferredSize(new Dimension(100, 80));
            spriteImage.setMinimumSize(new Dimension(100, 80));
            spriteImage.setMaximumSize(new Dimension(100, 80));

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
                    // A null result leaves the stored type unchanged; the sprite is refreshed
                    // either way.
                    ActorType type = chooseType();

                    if(type != null)
                    {
                        model.setRealValue(type);
                        markAsDirty();
                    }

                    refreshSprite();
                }
            });

            typePanel.add(spriteImage);
            typePanel.add(Box.createHorizontalStrut(10));
            typePanel.add(button);

            panel.addGenericRow(lang.get("sb.var.edit.val"), typePanel);
        }

        //VAR HIDDEN
        hidden = new JCheckBox();
        hidden.setSelected(model.isHidden());
        panel.addCheckbox(lang.get("sb.var.hidden"), hidden);
        hidden.addActionListener(new HiddenListener());

        panel.finishBlockNoFill();

        JLabel l = new JLabel(HTML.wrap(lang.get("sb.var.hidden.info")));
        l.setForeground(Theme.TEXT_COLOR.darker());
        panel.addGenericRow(l);

        panel.finishBlockNoFill();

        // Names are filled in last, after every row exists, while loaded is still false.
        internalNameField.setText(model.getName());
        displayNameField.setText(model.getDisplayName());

        // Shows the current actor type's image as soon as the panel is built.
        if(isActorTypeEditor())
        {
            refreshSprite();
        }

        return panel;
    }

    /**
     * Opens the chooser on the current type, reads its choice and disposes it; null means nothing
     * was chosen, which the caller treats as no change.
     */
    private ActorType chooseType()
    {
        ActorChooser chooser = new ActorChooser((IActorType) model.getRealValue());
        ActorType result = chooser.getChosenActor();
        chooser.dispose();

        return result;
    }

    private void refreshSprite()
    {
        // Any value that is not an ActorType, null included, leaves the label as it is.
        if(!(model.getRealValue() instanceof ActorType))
        {
            return;
        }

        IActorType t = (IActorType) model.getRealValue();

        if(t == null)
        {
            imageLabel.setIcon(Loader.getWarningIcon());
            return;
        }

        Sprite s = t.getSprite();

        if(s == null)
        {
            imageLabel.setIcon(Loader.getWarningIcon());
        }

        else
        {
            // Only the first frame of the sprite's default animation is shown; a missing animation
            // or frame gets the warning icon.
            Animation anim = s.getAnimation(s.getDefaultAnimation());

            if(anim == null || anim.getImage(0) == null)
            {
                imageLabel.setIcon(Loader.getWarningIcon());
            }

            else
            {
                Image img = anim.getImage(0);

                // Frames wider than 90 or taller than 60 pixels are passed through createThumbnail
                // with that limit, width first, so they fit the 100 by 80 box; the frame is cast
                // to BufferedImage for this.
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

            // The type's name is shown below the icon, but only when the type has a sprite.
            imageLabel.setText(t.getName());
        }
    }

    /**
     * Copies every field into the model, trimming names, description and dropdown text; without a
     * dropdown page the dropdown data becomes an empty string, and the text value is stored
     * untrimmed here.
     */
    public void commitChanges()
    {
        //Get the new values
        String variableName = internalNameField.getText().trim();
        String fullName = displayNameField.getText().trim();
        String description = descriptionField.getText().trim();
        String dropdownData = "";

        if(dropdownField != null)
        {
            dropdownData = dropdownField.getText().trim();
        }
        
        boolean isHidden = hidden.isSelected();

        //Update the current model
        model.setName(variableName);
        model.setDisplayName(fullName);
        model.setDescription(description);
        model.setDropdownData(dropdownData);
        model.setHidden(isHidden);

        //VAR EDITOR

        if(isNormalEditor())
        {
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

        else if(isListEditor())
        {
            model.setRealValue(listEditor.getModel());
        }

        else if(isSoundEditor())
        {
            Object val = sounds.getSelectedItem();

            if(sounds.getSelectedIndex() == 0)
            {
                val = null;
            }

            model.setRealValue(val);
        }

        //ACTOR TYPE IS ALREADY DONE
    }

    /**
     * Each verify call comes before && so it always runs: if the internal name fails, the display
     * name and value are still checked and show their own state.
     */
    private boolean verify()
    {
        boolean ok = true;

        ok = internalNameField.verify();
        ok = displayNameField.verify() && ok;

        if(textfield != null)
        {
            ok = textfield.verify() && ok;
        }

        return ok;
    }

    /**
     * Called for each AutoVerifyField and told which one changed; a valid edit is written into the
     * model at once, and the return value reports only the field that was checked.
     */
    public boolean verifyText(JTextField field, String text)
    {
        boolean result = true;

        if(internalNameField.getTextField().equals(field))
        {
            // An internal name must pass Util.isJavaIdentifier, fail Util.isJavaKeyword and be
            // unused in the snippet; keeping its own current name passes even though the snippet
            // already contains it.
            result = Util.isJavaIdentifier(text) &&
                     !Util.isJavaKeyword(text);

            result = result && (!VariablePane.doesSnippetContainVar(parent, text)
                     || text.equals(model.getName()));

            //Edge case - trying to create a var named actor or wrapper
            if(text.equals("actor") || text.equals("wrapper"))
            {
                result = false;
            }

            internalNameField.setState(result);

            if(result)
            {
                model.setName(text.trim());
                markAsDirty();
            }
        }

        else if(displayNameField.getTextField().equals(field))
        {
            // A display name only needs a non-blank trimmed value; after storing it the table is
            // updated and, inside a snippet design tab, the designer's copy of the variable and
            // its palette are refreshed.
            result = !text.trim().equals("");

            displayNameField.setState(result);

            if(result)
            {
                model.setDisplayName(text.trim());
                markAsDirty();
                updateTable();
                
                //Refresh the variable in the snippet designer's palette
                JPanel p = pane.getParentDocumentPanel();

                if(p != null && p instanceof SnippetDesignTab)
                {
                    SnippetDesignTab tab = (SnippetDesignTab) pane.getParentDocumentPanel();
                    SnippetDesigner panel = tab.getSnippetDesigner();
                    SnippetDesigner.refreshVariable((ISnippet) parent, model);
                    tab.getSnippetDesigner().refreshVarsPalette();
                }
            }
        }

        else
        {
            // The value field is parsed for int, float and number; text accepts anything, since
            // result stays true.
            if(model.getType().equals("int"))
            {
                result = verifyInteger(text);
            }

            else if(model.getType().equals("float"))
            {
                result = verifyDouble(text);
            }

            else if(model.getType().equals("number"))
            {
                result = verifyNumber(text);
            }
            
            if(result)
            {
                // Stored trimmed, e.g. " 2.5" for float passes parseDouble and is saved as "2.5".
                model.setRealValue(text.trim());
                markAsDirty();
            }
        }

        boolean ok = !internalNameField.isBadInput() && !displayNameField.isBadInput();

        return result;
    }

    //Handle number editor validation
    private boolean verifyInteger(String text)
    {
        try
        {
            Integer.parseInt(text);
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * parseDouble ignores surrounding whitespace and also accepts forms such as "1e3", "NaN" and
     * "Infinity".
     */
    private boolean verifyDouble(String text)
    {
        try
        {
            Double.parseDouble(text);
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Example: "3.5" fails the integer parse but passes the double parse, so it is accepted.
     */
    private boolean verifyNumber(String text)
    {
        return verifyInteger(text) || verifyDouble(text);
    }
}
