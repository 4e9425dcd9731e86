/*
 * Swing form for creating a new snippet or editing an existing one. The constructors set the mode
 * flags and then call createContentPanel, which builds the rows and wires the listeners. The
 * design, code and arbitrary radio buttons show, hide or lock the class and package fields. Each
 * AutoVerifyField hands this panel in as its FieldVerifier, so every edit runs verifyText, which
 * updates the error rows and the OK button. create builds an ISnippet from the fields, registers
 * it with the game and writes its icon and its design or source file. commitChanges writes edits
 * back to an existing model, and close releases the fields, so close must come last.
 */
package callera.sw.editors.snippet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.SnippetCategory;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.center.create.CreateNewPage;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedLabel;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public final class SnippetPropertyPanel extends JPanel implements FieldVerifier, CreateNewPage
{
    /**
     * Prefix for design, code, actor and scene class names. create stores "scripts." plus the
     * short name, the edit constructor cuts it off again, and doesSnippetExist compares against
     * names that carry it.
     */
    private static final String PACKAGE_NAME = "scripts.";

    /**
     * Shared language pack that resolves every UI text key in this panel and in its renderer.
     */
    private static LanguagePack lang = LanguagePack.get();

    public static final int WIDTH = 500;
    public static final int HEIGHT = 545;

    /**
     * The snippet being edited, set by the edit constructor. While creating it stays null until
     * create succeeds, and then it holds the new snippet.
     */
    private ISnippet model;

    /**
     * Scene that a reduced-dialog snippet belongs to. create passes it to the ISnippet
     * constructor, and it also forms the first number in generated Scene_ class names.
     */
    private int sceneID = 0;

    /**
     * Number placed in generated class names. The creation constructors take it from the caller,
     * but createContentPanel overwrites it with the game's next snippet ID when fullDialog is
     * true.
     */
    private int nextSnippetInstanceID = 0;

    /**
     * Chooses which validation icon refreshErrorLabel shows beside a message.
     */
    private enum LabelType
    {
        REQUIRED,
        ERROR,
        OK
    }

    /**
     * When false, the panel is a reduced scene variant. The type, class and package rows are not
     * added, the class name is generated as Scene_<scene>_<instance>, and create always makes a
     * scene snippet.
     */
    private boolean fullDialog = true;

    /**
     * True only in the constructor that takes an existing snippet. It skips the mode and type
     * blocks and adds the description row.
     */
    private boolean editDialog = false;
    /**
     * Button whose enabled state follows validation; verify and verifyText set it after every
     * check.
     */
    private AbstractButton okButton;

    /**
     * Display name. Its document listener regenerates the design class name on every change while
     * design mode is selected.
     */
    protected AutoVerifyField nameField;
    private JLabel nameErrorRow;
    /**
     * Short class name without the scripts. prefix. It is hidden and read-only in design mode and
     * disabled when editing.
     */
    private AutoVerifyField classnameField;
    private AutoVerifyField packageNameField;
    private JLabel classErrorRow;
    private JLabel packageErrorRow;
    private JTextArea descriptionField;

    /**
     * Header and radio row for the actor or scene choice. They stay null unless the type block is
     * added, which the mode listeners check before they toggle them.
     */
    private RoundedLabel typeLabel;
    private JPanel typePanel;

    /**
     * Created even when not added to the panel, so create and selectDefaults can always read and
     * set them.
     */
    private JRadioButton actorMode;
    private JRadioButton sceneMode;

    private JRadioButton arbitraryMode;
    private JRadioButton codeMode;
    private JRadioButton designMode;

    /**
     * Update and draw order. They must parse as int, because create and commitChanges call
     * Integer.parseInt on their text.
     */
    private AutoVerifyField updateField;
    private AutoVerifyField drawField;

    /**
     * Icon picker action. It is built only when a model exists, so commitChanges and the icon row
     * depend on the edit constructor.
     */
    private SnippetIconAction iconChooser;

    // Labels
    private JLabel classnameLabel;
    private JLabel packageNameLabel;

    /**
     * Creation constructor with instance number 0. For full dialogs, createContentPanel replaces
     * that number with the game's next snippet ID.
     */
    public SnippetPropertyPanel(AbstractButton okButton, boolean fullDialog)
    {
        this(okButton, fullDialog, 0);
    }

    public SnippetPropertyPanel(AbstractButton okButton, boolean fullDialog, int nextSnippetInstanceID)
    {
        // These fields are assigned before createContentPanel runs. Building the form reads
        // fullDialog and the instance number, and its closing verify call enables okButton.
        this.nextSnippetInstanceID = nextSnippetInstanceID;
        this.okButton = okButton;
        this.fullDialog = fullDialog;

        setLayout(new BorderLayout());
        add(createContentPanel(), BorderLayout.CENTER);

        // On macOS the default background is kept; on other platforms the theme color is applied.
        if (!Util.isMacOSX())
        {
            setBackground(Theme.APP_COLOR);
        }
    }

    /**
     * The scene a scene-specific behavior is made for; its preset class name follows.
     */
    public void setSceneID(int sceneID)
    {
        this.sceneID = sceneID;
        // Must run after construction because classnameField exists only then. Example: scene 3
        // with instance 7 gives Scene_3_7.
        classnameField.setText("Scene_" + sceneID + "_" + nextSnippetInstanceID);
    }
    
    // If the snippet already exists, load it as the model
    public SnippetPropertyPanel(BaseSnippet s, AbstractButton okButton)
    {
        // editDialog and model are set before the form is built. This makes createContentPanel
        // skip the mode and type blocks, preselect the model's mode and type, and add the icon
        // row.
        editDialog = true;
        this.okButton = okButton;
        model = (ISnippet) s;

        setLayout(new BorderLayout());
        add(createContentPanel(), BorderLayout.CENTER);

        nameField.setText(s.getName());

        if (!s.isArbitrary())
        {
            // Non-arbitrary class names are stored with the scripts. prefix, so its length is cut
            // off; for example, scripts.Jump shows as Jump. Arbitrary names are stored as entered.
            classnameField.setText(s.getClassname().substring(PACKAGE_NAME.length()));
        }
        else
        {
            classnameField.setText(s.getClassname());
        }

        // An empty stored package is shown as scripts.
        if (s.getPackageName().length() == 0)
        {
            packageNameField.setText("scripts");
        }
        else
        {
            packageNameField.setText(s.getPackageName());
        }

        descriptionField.setText(s.getDescription());

        updateField.setText("" + s.getUpdateOrder());
        drawField.setText("" + s.getDrawOrder());

        // The class name is locked once the snippet exists; only the package field remains
        // enabled.
        classnameField.getTextField().setEnabled(false);
        packageNameField.getTextField().setEnabled(true);

        if (!Util.isMacOSX())
        {
            setBackground(Theme.APP_COLOR);
        }
    }

    /**
     * Does nothing; focus is left wherever Swing places it.
     */
    public void assignFocus()
    {
    }

    /**
     * Selects scene only when ssnippet is set and asnippet is not, and actor otherwise. For
     * csnippet it simulates a click on the arbitrary button so that button's listener runs and
     * reveals the class and package rows, which setSelected alone would not do.
     */
    public void selectDefaults(boolean asnippet, boolean ssnippet, boolean csnippet)
    {
        if (!asnippet && ssnippet)
        {
            lang.get("sb.new.type.scene");
            sceneMode.setSelected(true);
        }
        else
        {
            lang.get("sb.new.type.actor");
            actorMode.setSelected(true);
        }

        if (csnippet)
        {
            arbitraryMode.doClick();
        }
    }

    public void close()
    {
        // Disposes the verifying fields and the icon action, then drops their references. After
        // this, verify, create and commitChanges would reach null fields, so this must be the last
        // call on the panel.
        removeAll();
        nameField.dispose();
        classnameField.dispose();
        packageNameField.dispose();
        updateField.dispose();
        drawField.dispose();
        if (iconChooser != null)
        {
            iconChooser.dispose();
        }

        nameField = null;
        classnameField = null;
        packageNameField = null;
        updateField = null;
        drawField = null;
        okButton = null;
        iconChooser = null;

        model = null;
    }

    /**
     * Builds the form in blocks. First comes the mode chooser, only for new, non-mobile projects.
     * Next comes the actor or scene choice, only for new, full, non-arbitrary snippets. Then come
     * the properties and, when editing, the icon row. It relies on editDialog, fullDialog, model
     * and okButton being set beforehand, and it ends with verify.
     */
    public JComponent createContentPanel()
    {
        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

        if (!G.getGame().isMobileProject())
        {
            panel.finishBlock();
        }

        // Select Snippet Mode
        if (!editDialog && !G.getGame().isMobileProject())
        {
            panel.startBlock();
            panel.addHeader(lang.get("sb.new.mode"));
        }

        // All three mode buttons always exist, so later code can query them even when they are not
        // shown.
        codeMode = new JRadioButton();
        designMode = new JRadioButton();
        arbitraryMode = new JRadioButton();

        JRadioButton[] buttons;
        String[] labels;

        // Mobile projects only offer design mode
        if (G.getGame().isMobileProject())
        {
            buttons = new JRadioButton[]
            { designMode };
            labels = new String[]
            { HTML.wrap(lang.get("sb.mode.designd")) };
        }
        else
        {
            buttons = new JRadioButton[]
            { designMode, codeMode, arbitraryMode };
            labels = new String[]
            { HTML.wrap(lang.get("sb.mode.designd")), HTML.wrap(lang.get("sb.mode.coded")), HTML.wrap(lang.get("sb.mode.arbitrary")) };
        }

        if (!editDialog && !G.getGame().isMobileProject())
        {
            panel.addVerticalRadioButtonRow(labels, buttons);
        }

        // Design is the default. An existing model then overrides it, checking design first, then
        // arbitrary, and otherwise code.
        designMode.setSelected(true);

        if (model != null)
        {
            if (model.isDesignMode())
            {
                designMode.setSelected(true);
            }
            else if (model.isArbitrary())
            {
                arbitraryMode.setSelected(true);
            }
            else
            {
                codeMode.setSelected(true);
            }
        }

        // The mode is fixed for an existing snippet; the buttons are enabled only while creating.
        codeMode.setEnabled(model == null);
        designMode.setEnabled(model == null);
        arbitraryMode.setEnabled(model == null);

        if (!editDialog)
        {
            panel.finishBlock();
        }
        
        // Should this be an actor type or scene type snippet?
        actorMode = new JRadioButton();
        sceneMode = new JRadioButton();

        String[] tlabels =
        { HTML.wrap(lang.get("sb.new.type.actor")), HTML.wrap(lang.get("sb.new.type.scene")) };
        JRadioButton[] tbuttons =
        { actorMode, sceneMode };

        // The type block is added only for new snippets in full dialogs that are not arbitrary;
        // otherwise typeLabel and typePanel stay null.
        if (!editDialog && fullDialog && (model == null || !model.isArbitrary()))
        {
            panel.startBlock();
            typeLabel = panel.addHeader(lang.get("sb.new.type.help"));
            typePanel = panel.addVerticalRadioButtonRow(tlabels, tbuttons);
        }

        if (model != null)
        {
            if (model.isScene())
            {
                sceneMode.setSelected(true);
            }
            else
            {
                actorMode.setSelected(true);
            }
        }

        // The type, like the mode, can only be chosen while creating.
        actorMode.setEnabled(model == null);
        sceneMode.setEnabled(model == null);

        if (!editDialog && (model == null || !model.isArbitrary()))
        {
            panel.finishBlock();
        }

        panel.startBlock();

        // Creating Properties of the Snippet
        panel.addHeader(lang.get("sb.new.props"));

        // Snippet Name
        nameErrorRow = new JLabel("");
        nameErrorRow.setForeground(Theme.TEXT_COLOR.darker());
        nameErrorRow.setIconTextGap(8);

        // Passing this panel as the verifier routes each field's checks into verifyText.
        nameField = new AutoVerifyField(16, this, "");
        nameField.disableErrorIcon();
        panel.addTextField(lang.get("sb.new.name"), nameField, nameErrorRow, 175);

        // Snippet ClassName
        classErrorRow = new JLabel("");
        classErrorRow.setForeground(Theme.TEXT_COLOR.darker());
        classErrorRow.setIconTextGap(8);

        classnameField = new AutoVerifyField(16, this, "");
        classnameField.disableErrorIcon();
        // A detached placeholder label keeps classnameLabel non-null when the class row is not
        // added, so the mode listeners can toggle it without checks.
        classnameLabel = new JLabel();

        if (fullDialog)
        {
            classnameLabel = panel.addTextField(lang.get("sb.new.class"), classnameField, classErrorRow, 175);
        }

        // Package Name (only shown in arbitrary mode)
        packageErrorRow = new JLabel("");
        packageErrorRow.setForeground(Theme.TEXT_COLOR.darker());
        packageErrorRow.setIconTextGap(8);

        packageNameField = new AutoVerifyField(16, this, "");
        packageNameField.disableErrorIcon();
        // Same placeholder approach for the package label, whose row is added only in full,
        // non-mobile dialogs.
        packageNameLabel = new JLabel();

        if (fullDialog && !G.getGame().isMobileProject())
        {
            packageNameLabel = panel.addTextField("Package", packageNameField, packageErrorRow, 175);
        }

        // Snippet Description
        descriptionField = new JTextArea(3, 3);
        descriptionField.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);

        JScrollPane scroll = UI.createScrollPane(descriptionField);
        scroll.setMinimumSize(new Dimension(100, 60));

        // The description row appears only when editing. For new snippets the area stays empty,
        // and create stores an empty description.
        if (editDialog)
        {
            panel.addGenericRow(lang.get("sb.new.description"), scroll);
        }

        // Update Order
        updateField = new AutoVerifyField(16, this, lang.get("sb.error.integer"));

        // Draw Order
        drawField = new AutoVerifyField(16, this, lang.get("sb.error.integer"));

        // The orders start at 0, so they parse even if the user never edits them.
        updateField.setText("0");
        drawField.setText("0");

        // Reduced dialogs get a Scene_<scene>_<instance> name at once. sceneID is still 0 here, so
        // setSceneID has to follow to name the right scene. Full dialogs take the game's next
        // snippet ID, which getDesignModeText embeds.
        if (!fullDialog)
        {
            classnameField.setText("Scene_" + sceneID + "_" + nextSnippetInstanceID);
        }
        else
        {
            nextSnippetInstanceID = G.getGame().getNextSnippetID();
        }

        // Keeps the design-mode class name in step with the name on every insert, removal or
        // attribute change. For example, typing "My Hero" with instance 5 gives Design_5_5_MyHero.
        nameField.getTextField().getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

            private void update()
            {
                if (designMode.isSelected())
                {
                    Debug.error("Classname to Generate: " + getDesignModeText());
                    classnameField.setText(getDesignModeText());
                }
            }
        });

        // In design mode both the class and package are generated: the class comes from
        // getDesignModeText and the package is fixed to scripts. Their rows are hidden and the
        // fields disabled, and the type chooser is shown again if it exists.
        designMode.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                classnameField.setVisible(false);
                classnameLabel.setVisible(false);
                classErrorRow.setVisible(false);

                packageNameField.setVisible(false);
                packageNameLabel.setVisible(false);
                packageErrorRow.setVisible(false);

                classnameField.setText(getDesignModeText());
                packageNameField.setText("scripts");

                Debug.error(getDesignModeText());

                classnameField.getTextField().setEditable(false);
                classnameField.getTextField().setEnabled(false);

                packageNameField.getTextField().setEditable(false);
                packageNameField.getTextField().setEnabled(false);

                if (typePanel != null)
                {
                    typeLabel.setVisible(true);
                    typePanel.setVisible(true);
                }
            }
        });

        // Code mode lets the user type the class name but keeps the package fixed at scripts and
        // hidden.
        codeMode.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                classnameField.setVisible(true);
                classnameLabel.setVisible(true);
                classErrorRow.setVisible(true);

                classnameField.getTextField().setEnabled(true);
                classnameField.getTextField().setEditable(true);

                packageNameField.setVisible(false);
                packageNameLabel.setVisible(false);
                packageErrorRow.setVisible(false);

                packageNameField.getTextField().setEditable(false);
                packageNameField.getTextField().setEnabled(false);
                packageNameField.setText("scripts");

                if (typePanel != null)
                {
                    typeLabel.setVisible(true);
                    typePanel.setVisible(true);
                }
            }
        });

        // Arbitrary mode shows and enables both class and package, clears the class so the user
        // enters one, and hides the type chooser. create picks the arbitrary template and type
        // string whichever type is selected.
        arbitraryMode.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                classnameField.setVisible(true);
                classnameLabel.setVisible(true);
                classErrorRow.setVisible(true);

                classnameField.getTextField().setEnabled(true);
                classnameField.getTextField().setEditable(true);
                classnameField.setText("");

                packageNameField.setVisible(true);
                packageNameLabel.setVisible(true);
                packageErrorRow.setVisible(true);

                packageNameField.getTextField().setEditable(true);
                packageNameField.getTextField().setEnabled(true);
                packageNameField.setText("scripts");

                if (typePanel != null)
                {
                    typeLabel.setVisible(false);
                    typePanel.setVisible(false);
                }
            }

        });

        // The initial state matches design mode, the default, without firing its listener. The
        // package row follows whether arbitrary is selected, which at this point only an existing
        // arbitrary model can make true.
        classnameField.setVisible(false);
        classnameLabel.setVisible(false);
        classErrorRow.setVisible(false);

        classnameField.setText(getDesignModeText());

        Debug.error(getDesignModeText());

        classnameField.getTextField().setEditable(false);
        classnameField.getTextField().setEnabled(false);

        packageNameField.setVisible(arbitraryMode.isSelected());
        packageNameLabel.setVisible(arbitraryMode.isSelected());
        packageErrorRow.setVisible(arbitraryMode.isSelected());

        packageNameField.getTextField().setEditable(arbitraryMode.isSelected());
        packageNameField.getTextField().setEnabled(arbitraryMode.isSelected());
        packageNameField.setText("scripts");

        // The icon row appears only for an existing snippet.
        if (model != null)
        {
            JPanel logoPanel = new JPanel();
            logoPanel.setOpaque(false);
            logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));

            RoundedPanel imgPanel = new RoundedPanel(0);
            imgPanel.setLayout(new BorderLayout());
            imgPanel.setBackground(Theme.BG_COLOR);

            Dimension d = new Dimension(80, 80);
            imgPanel.setPreferredSize(d);
            imgPanel.setMinimumSize(d);
            imgPanel.setMaximumSize(d);

            JLabel imageLabel = new JLabel();
            imageLabel.setHorizontalAlignment(JLabel.CENTER);
            imageLabel.setVerticalAlignment(JLabel.CENTER);
            imageLabel.setHorizontalTextPosition(JLabel.CENTER);
            imageLabel.setVerticalTextPosition(JLabel.BOTTOM);
            imageLabel.setForeground(Theme.TEXT_COLOR);
            imgPanel.add(imageLabel, BorderLayout.CENTER);

            GroupButton button = new GroupButton(0);
            button.disableEtching();
            iconChooser = new SnippetIconAction(model, imageLabel);
            button.setAction(iconChooser);

            logoPanel.add(imgPanel);
            logoPanel.add(Box.createHorizontalStrut(10));
            logoPanel.add(button);

            panel.addGenericRow(lang.get("snip.icon"), logoPanel);

            // The icon file is snippets/<ID>.png in the game directory. An icon the model already
            // holds takes priority over the file, and a read failure falls back to refresh(null).
            int snippetID = -1;
            File file = new File(Locations.getGameDirectory(G.getGame()) + "/snippets/" + snippetID + ".png");

            if (model != null)
            {
                snippetID = model.getID();
                file = new File(Locations.getGameDirectory(G.getGame()) + "/snippets/" + snippetID + ".png");
            }

            boolean exists = file.exists() || model.getIcon() != null;

            if (exists)
            {
                try
                {
                    if (model.getIcon() == null)
                    {
                        iconChooser.refresh(ImageConverter.read(file));
                    }
                    else
                    {
                        iconChooser.refresh(model.getIcon());
                    }
                }
                catch (Exception e)
                {
                    iconChooser.refresh(null);
                }
            }
            else
            {
                iconChooser.refresh(null);
            }

            // Help text shown under the icon picker, in a dimmer color.
            JLabel l = new JLabel(HTML.wrap(lang.get("snip.icon.info")));
            l.setForeground(Theme.TEXT_COLOR.darker());
            panel.addGenericRow("", l);
        }

        panel.finishBlock();

        // Blank Row
        panel.addFinalRow(new JLabel());

        // Validates every field once, so the OK button starts disabled while, for example, the
        // name is blank.
        verify();

        return panel;
    }

    public boolean verify()
    {
        // Each field's verify call comes before the &&, so every field is checked and its row
        // refreshed even after an earlier one fails. The combined result drives okButton.
        boolean ok = nameField.verify();
        ok = classnameField.verify() && ok;
        ok = packageNameField.verify() && ok;
        ok = updateField.verify() && ok;
        ok = drawField.verify() && ok;

        okButton.setEnabled(ok);
        return ok;
    }

    /**
     * Check for one field. It first computes a base result: the trimmed text must be non-blank and
     * use only letters, digits, underscore and whitespace. It then applies that field's own
     * checks, updates its error row and state, and enables OK only if no field is flagged bad and
     * this field passed.
     */
    public boolean verifyText(JTextField field, String text)
    {
        if (text != null)
        {
            text = text.trim();
        }

        boolean nullText = text == null;
        boolean emptyText = text.length() == 0;
        // Blank text counts as valid here, so a blank field is reported as required rather than
        // invalid. For example, "Hero 2" passes and "Hero-2" fails.
        boolean valid = text == null || text.trim().length() <= 0 || text.matches("[a-zA-Z0-9_\\s]*");

        boolean result = !nullText && !emptyText && valid;

        if (field.equals(nameField.getTextField()))
        {
            // A name clash is checked against snippets other than the one being edited, and
            // against all scenes and resources.
            boolean exists = doesSnippetNameExist(model, text);

            if (!valid)
            {
                refreshErrorLabel(nameErrorRow, lang.get("actor.warning.name.invalid"), LabelType.ERROR);
            }
            else
            {
                if (!result)
                {
                    refreshErrorLabel(nameErrorRow, lang.get("actor.warning.blank"), LabelType.REQUIRED);
                }
                else
                {
                    if (exists)
                    {
                        refreshErrorLabel(nameErrorRow, lang.get("actor.warning.name"), LabelType.ERROR);
                    }
                    else
                    {
                        refreshErrorLabel(nameErrorRow, lang.get("globals.ok"), LabelType.OK);
                    }
                }
            }

            result = result && !exists;


            nameField.setState(result);
        }

        // The verification stage for the Classname, using classnameField
        if (field.equals(classnameField.getTextField()))
        {
            // Remembers whether the base check already failed, so the class-name error below does
            // not replace the required message.
            boolean alreadyBad = !result;

            boolean exists = doesSnippetExist(model, text);

            boolean validClassName = isValidClassName(text);


            if (!result)
            {
                refreshErrorLabel(classErrorRow, lang.get("actor.warning.blank"), LabelType.REQUIRED);
            }
            else
            {
                if (exists)
                {
                    refreshErrorLabel(classErrorRow, lang.get("actor.warning.name"), LabelType.ERROR);
                }
                else
                {
                    refreshErrorLabel(classErrorRow, lang.get("globals.ok"), LabelType.OK);
                }
            }

            // isValidClassName rejects text the base check allows, such as "2Hero" with a leading
            // digit or "My Hero" with a space.
            result = result && validClassName;

            if (!result && !alreadyBad)
            {
                refreshErrorLabel(classErrorRow, lang.get("sb.error.class"), LabelType.ERROR);
            }

            // Only full dialogs reserve the generated patterns, and an existing scene-specific
            // model may keep one. When creating, Scene_3_7 or Design_12 is refused.
            if (fullDialog)
            {
                // Generated scene and design class names are reserved
                boolean goodClassName = (model != null && model.isSceneSpecific()) || (!text.matches("Scene_\\d+_\\d+") && !text.matches("Design_\\d+"));

                result = result && goodClassName;

                if (!goodClassName)
                {
                    refreshErrorLabel(classErrorRow, lang.get("sb.error.class"), LabelType.ERROR);
                }
            }

            // A duplicate class name fails the field; its message was already set above.
            result = result && !exists;

            classnameField.setState(result);
        }

        // The verification stage for the Package Name, using packageNameField
        if (field.equals(packageNameField.getTextField()))
        {
            // The package gets only the base check, which allows no dots, so my.pkg fails while
            // scripts passes.
            if (!result)
            {
                refreshErrorLabel(packageErrorRow, "Enter a package name.", LabelType.REQUIRED);
            }
            else
            {
                refreshErrorLabel(packageErrorRow, lang.get("globals.ok"), LabelType.OK);
            }

            packageNameField.setState(result);
        }

        // Checks if we have correctly written the integer
        if (field.equals(updateField.getTextField()))
        {
            // The order fields must also parse as int: "10" passes, while "1.5" or a value beyond
            // int range fails.
            result = result && checkInteger(text);

            if (result)
            {
                updateField.setState(result);
            }
        }

        // Checks if we have correctly written the integer
        if (field.equals(drawField.getTextField()))
        {
            result = result && checkInteger(text);

            if (result)
            {
                drawField.setState(result);
            }
        }

        // OK needs every field to be free of bad input and the field just checked to pass.
        boolean ok = !nameField.isBadInput() && !classnameField.isBadInput() && !packageNameField.isBadInput() && !updateField.isBadInput() && !drawField.isBadInput();
        okButton.setEnabled(ok && result);

        return result;
    }

    /**
     * Names must be unique across snippets, scenes and resources, using an exact, case-sensitive
     * comparison. The snippet being edited is skipped, so it can keep its own name.
     */
    public boolean doesSnippetNameExist(BaseSnippet model, String name)
    {
        for (BaseSnippet s : G.getGame().getSnippets())
        {
            if (model != null && s.equals(model))
            {
                continue;
            }

            if (s.getName().equals(name))
            {
                return true;
            }
        }

        for (SceneModel s : G.getGame().getScenes())
        {
            if (s.getName().equals(name))
            {
                return true;
            }
        }

        for (Resource r : G.getGame().getResources().getResources())
        {
            if (r.getName().equals(name))
            {
                return true;
            }
        }

        return false;
    }

    public boolean doesSnippetExist(BaseSnippet model, String classname)
    {
        // Compares prefixed names, so the text Jump matches a stored scripts.Jump. An arbitrary
        // snippet's unprefixed stored name can only match text that itself starts with scripts.
        classname = PACKAGE_NAME + classname;

        for (BaseSnippet s : G.getGame().getSnippets())
        {
            if (model != null && s.equals(model))
            {
                continue;
            }

            if (s.getClassname().equals(classname))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the whole text parses as a decimal int.
     */
    private boolean checkInteger(String text)
    {
        try
        {
            Integer.parseInt(text);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Sets the message with an icon from the validation resources; the icon is loaded again on
     * every call.
     */
    public void refreshErrorLabel(JLabel errorRow, String msg, LabelType type)
    {
        if (type == LabelType.ERROR)
        {
            errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
        }
        else if (type == LabelType.REQUIRED)
        {
            errorRow.setIcon(Loader.loadIcon("res/common/validate/required.png"));
        }
        else
        // OK
        {
            errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
        }

        errorRow.setText(msg);
    }

    // This is how to start a new snippet
    public Object create()
    {
        // Builds the snippet from the form, registers it, writes its default icon and its design
        // or source file, and returns it. Any exception is logged, and the earlier model is
        // returned instead, which is null for a new panel.
        try
        {
            Game game = G.getGame();
            // The new ID is the game's next snippet ID at this moment. It keys the snippet list
            // and names the icon file.
            int ID = game.getNextSnippetID();
            String className = PACKAGE_NAME + classnameField.getText().trim();
            String shortClassName = classnameField.getText().trim();
            String packageName = packageNameField.getText().trim();
            String stype = "";
            String language = "";

            boolean isActor = actorMode.isSelected();
            String template = "";
            boolean isDesign = designMode.isSelected();
            boolean isArbitrary = arbitraryMode.isSelected();

            // Reduced dialogs always make scene snippets.
            if (!fullDialog)
            {
                isActor = false;
            }

            // Templates are chosen in layers, each overriding the last: actor or scene, then
            // Objective-C on mobile, then the design base, then arbitrary. For example, a mobile
            // design actor ends with design-base, and any arbitrary snippet ends with its
            // platform's arbitrary template.
            if (isActor && !isArbitrary)
            {
                stype = "actor";
                isActor = true;
                template = "res/snippet/as3-actor";
            }
            else if (!isArbitrary) // Scene mode
            {
                stype = "scene";
                isActor = false;
                template = "res/snippet/as3-scene";
            }

            if (G.getGame().isMobileProject())
            {
                if (isActor)
                {
                    template = "res/snippet/objc-actor.m";
                }
                else
                {
                    template = "res/snippet/objc-scene.m";
                }
            }

            if (isDesign)
            {
                if (isActor)
                {
                    template = "res/snippet/design-base";
                }
                else
                {
                    template = "res/snippet/design-base-scene";
                }
            }

            if (isArbitrary)
            {
                stype = "arbitrary";
                // Arbitrary snippets keep no scripts. prefix, matching how the edit constructor
                // shows them.
                className = shortClassName; // Arbitrary classes keep the name as entered

                if (G.getGame().isMobileProject())
                {
                    language = "ios";
                    template = "res/snippet/objc-arbitrary.m";
                }
                else
                {
                    language = "flash";
                    template = "res/snippet/as3-arbitrary.as";
                }
            }

            // Create the new snippet and add it to the snippet list
            // A category ID of -1 means the snippet is not tied to a category
            int categoryID = -1;

            BaseSnippet s = new ISnippet(ID, nameField.getText().trim(), className, categoryID, 
                    descriptionField.getText().trim(), false, -1, 0, stype, !fullDialog, 
                    sceneID, isDesign, isArbitrary, packageName, language);

            // Both values are normally integers after validation. If parsing fails, it throws
            // before the snippet is put into the list and before any file is written.
            s.setUpdateOrder(Integer.parseInt(updateField.getText()));
            s.setDrawOrder(Integer.parseInt(drawField.getText()));

            // If it's an actor model, add an actor parameter
            if (isActor)
            {
                // The actor parameter uses Integer.MAX_VALUE both as its ID and as its key in the
                // variable map, and its value is thisactor.
                IVariable v = new IVariable(Integer.MAX_VALUE, Integer.MAX_VALUE, "actor",
                        "Actor", "", "actor", true, "");
                v.setValue("thisactor");
                s.getVariables().put(Integer.MAX_VALUE, v);
            }

            // Add to the list of snippets in the Game
            game.getSnippetList().put(ID, s);

            // Write the default icon to the project
            String url = "snippets/" + ID + ".png";
            // The bundled default icon is set on the snippet and written as snippets/<ID>.png, the
            // same path createContentPanel reads when editing.
            ImageIcon icon = Loader.loadIcon("res/snippet/icon.png");
            s.setIcon(icon.getImage());
            byte[] bytes = FileUtil.imageToByte(icon.getImage(), "png");
            FileUtil.writeToGameFile(game, url, bytes);

            // Write the design or source file from the template
            InputStream is = Loader.getResourceAsStream(template);

            // Design templates are copied unchanged to snippets/<class>.design. Source templates
            // get CLASSNAME and PACKAGENAME replaced. Arbitrary sources go into code/, which is
            // created first, and all others into snippets/, with .mm on mobile and .as otherwise.
            if (isDesign)
            {
                String design = new String(FileUtil.readFully(is));
                FileUtil.writeToGameFile(game, "snippets/" + shortClassName + ".design", design.getBytes());
            }
            else
            {
                String sourceCode = new String(FileUtil.readFully(is));
                // For example, class Jump in package scripts turns every CLASSNAME into Jump and
                // every PACKAGENAME into scripts.
                sourceCode = sourceCode.replaceAll("CLASSNAME", shortClassName);
                sourceCode = sourceCode.replaceAll("PACKAGENAME", packageName);

                if (G.getGame().isMobileProject())
                {
                    if (!isArbitrary)
                    {
                        FileUtil.writeToGameFile(game, "snippets/" + shortClassName + ".mm", sourceCode.getBytes());
                    }
                    else
                    {
                        new File(Locations.getGameLocation(game) + "/code/").mkdirs();
                        FileUtil.writeToGameFile(game, "code/" + shortClassName + ".mm", sourceCode.getBytes());
                    }
                }
                else
                {
                    if (!isArbitrary)
                    {
                        FileUtil.writeToGameFile(game, "snippets/" + shortClassName + ".as", sourceCode.getBytes());
                    }
                    else
                    {
                        new File(Locations.getGameLocation(game) + "/code/").mkdirs();
                        FileUtil.writeToGameFile(game, "code/" + shortClassName + ".as", sourceCode.getBytes());
                    }
                }
            }

            // Reached only when every step succeeded; getSnippet then returns the new snippet.
            model = (ISnippet) s;
        }
        catch (Exception ex)
        {
            Debug.error(ex);
        }

        return model;
    }

    public void commitChanges()
    {
        // Copies the editable fields back into the existing model. The class name and mode are
        // left alone because they are locked when editing. Needs the edit constructor, since model
        // and iconChooser exist only there.
        model.setName(nameField.getText().trim());
        model.setDescription(descriptionField.getText().trim());

        model.setPackageName(packageNameField.getText().trim());

        model.setUpdateOrder(Integer.parseInt(updateField.getText()));
        model.setDrawOrder(Integer.parseInt(drawField.getText()));

        model.setIcon(iconChooser.getImage());
    }

    public ISnippet getSnippet()
    {
        return model;
    }

    // Gets the text to put into the classname for designs
    private String getDesignModeText()
    {
        // The name is trimmed and stripped of everything but ASCII letters and digits, and the
        // instance number appears twice. For example, "My Hero!" with instance 5 gives
        // Design_5_5_MyHero.
        String name = nameField.getText().trim();
        name = name.replaceAll("[^a-zA-Z0-9]", "");

        return "Design_" + nextSnippetInstanceID + "_" + nextSnippetInstanceID + "_" + name;    
    }

    /**
     * Copies the collection, sorts it by natural order and reverses it, so the result is
     * descending. The elements must be mutually Comparable, or the sort throws ClassCastException.
     */
    public Collection<SnippetCategory> sortList(Collection l)
    {
        ArrayList toReturn = new ArrayList<>();

        for (Object r : l)
        {
            toReturn.add(r);
        }

        Collections.sort(toReturn);
        Collections.reverse(toReturn);
        return toReturn;
    }

    /**
     * Category list renderer that shows the localized text for the category key and the icon
     * data/snippet-categories/<ID>.png, using the list's selection colors. One label is reused for
     * every cell.
     */
    class MyRenderer extends JLabel implements ListCellRenderer
    {
        public MyRenderer()
        {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            SnippetCategory cat = (SnippetCategory) value;

            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setIconTextGap(5);
            setText(lang.get(cat.getKey()));
            setIcon(Loader.loadLocalIcon("data/snippet-categories/" + cat.getID() + ".png"));

            return this;
        }
    }

    /**
     * Accepts the literal package-info or a non-empty name whose first character is a Java
     * identifier start and whose other characters are identifier parts. For example, _Hero and
     * Hero2 pass, while 2Hero, My-Hero and the empty string fail.
     */
    public static boolean isValidClassName(String s)
    {
        if (s.length() < 1)
        {
            return false;
        }

        if (s.equals("package-info"))
        {
            return true;
        }

        if (!Character.isJavaIdentifierStart(s.charAt(0)))
        {
            return false;
        }

        for (int j = 1; j < s.length(); j++)
        {
            if (!Character.isJavaIdentifierPart(s.charAt(j)))
            {
                return false;
            }
        }

        return true;
    }
}
