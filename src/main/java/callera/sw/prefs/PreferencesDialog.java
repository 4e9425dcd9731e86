/*
 * Shows one shared preferences dialog whose top bar of mutually exclusive toggle buttons swaps one
 * settings page at a time into a shared viewport panel. createContentPanel builds all six pages
 * and the viewport before the button bar, because the buttons' listeners and the initial Language
 * view use both. The Save button runs saveSettings, which has each page write into the session,
 * logs and skips any page that throws, and then persists the session. Cancel only clears the
 * pending workspace selection and hides the dialog. The API page has no tab button and is shown
 * only through showAPIPage.
 */
package callera.sw.prefs;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;

public class PreferencesDialog extends CalleraDialog implements ActionListener {
    /**
     * The single shared dialog, created by instance(owner). The owner passed on later calls is
     * ignored.
     */
    private static PreferencesDialog instance;
    private static LanguagePack lang = LanguagePack.get();

    /**
     * Fixed dialog size, handed to the base constructor together with the border color.
     */
    private static int WIDTH = 650;
    private static int HEIGHT = 700;

    /**
     * Holds exactly one page at a time, in its CENTER.
     */
    private JPanel viewport;

    private LanguagePage langPage;
    private GeneralPage generalPage;
    private EditorsPage editorsPage;
    private ProxyPage proxyPage;
    private MobilePage mobilePage;
    private APIPage apiPage;

    /**
     * Kept so that showMobilePage can select the Mobile tab when it is called from outside the
     * bar.
     */
    private JToggleButton mobileButton;

    public PreferencesDialog(JFrame owner, String title) throws HeadlessException {
        super(owner, title, WIDTH, HEIGHT, new Color(80, 80, 80), false);
        if (!Util.isMacOSX()) {
            setBackground(Theme.EDITOR_BG_COLOR);
        }
        // The content is built during construction, so the pages, viewport and mobileButton are
        // all set once the constructor returns.
        add(createContentPanel(), BorderLayout.CENTER);
    }

    private JPanel createButtonBar() {
        PaintPanel panel = new PaintPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(3, 6, 3, 6)));
        panel.setVertical(true);
        panel.setStartColor(Theme.BUTTON_BAR_START);
        panel.setEndColor(Theme.BUTTON_BAR_END);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // Radio button group
        ButtonGroup buttonGroup = new ButtonGroup();

        // Language tab
        JToggleButton button = new JToggleButton(lang.get("prefs.title.lang"));
        // The group makes the toggles mutually exclusive: selecting one deselects the one selected
        // before.
        buttonGroup.add(button);
        button.setIcon(Loader.loadIcon("res/prefs/emblem.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showLanguagePage();
            }
        });
        // Language is preselected to match the page that createContentPanel shows first.
        button.setSelected(true);
        MacButtonFactory.makePreferencesTabBarButton(button);
        panel.add(button);

        // "Workspace" details tab
        button = new JToggleButton(lang.get("prefs.title.work"));
        buttonGroup.add(button);
        button.setIcon(Loader.loadIcon("res/prefs/workspace.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the old page before adding the new one. revalidate lays the viewport out
                // again, and repaint clears what the removed page left on screen.
                viewport.removeAll();
                viewport.add(generalPage, BorderLayout.CENTER);
                viewport.revalidate();
                viewport.repaint();
            }
        });
        MacButtonFactory.makePreferencesTabBarButton(button);
        panel.add(button);

        // "Editors" tab
        button = new JToggleButton("Editors");
        buttonGroup.add(button);
        button.setIcon(Loader.loadIcon("res/prefs/editor.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewport.removeAll();
                viewport.add(editorsPage, BorderLayout.CENTER);
                viewport.revalidate();
                viewport.repaint();
            }
        });
        MacButtonFactory.makePreferencesTabBarButton(button);
        panel.add(button);

        // "Network" proxy tab
        button = new JToggleButton("Network");
        buttonGroup.add(button);
        button.setIcon(Loader.loadIcon("res/prefs/proxy.png"));
        button.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 viewport.removeAll();
                 viewport.add(proxyPage, BorderLayout.CENTER);
                 viewport.revalidate();
                 viewport.repaint();
             }
        });
        MacButtonFactory.makePreferencesTabBarButton(button);
        panel.add(button);

        // "Mobile" tab
        button = new JToggleButton("Mobile");
        // Only the Mobile button is kept in a field, because showMobilePage must select it.
        mobileButton = button;
        buttonGroup.add(button);
        button.setIcon(Loader.loadIcon("res/prefs/mobile.png"));
        button.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 showMobilePage();
             }
        });
        MacButtonFactory.makePreferencesTabBarButton(button);
        panel.add(button);

        return panel;
    }

    public void showAPIPage()
    {
        // No tab is selected here, so whichever toggle was selected before stays highlighted while
        // the API page is shown.
        viewport.removeAll();
        viewport.add(apiPage, BorderLayout.CENTER);
        viewport.revalidate();
        viewport.repaint();
    }

    public void showMobilePage()
    {
        // setSelected does not fire the button's ActionListeners, so this call updates the bar
        // without calling showMobilePage again.
        mobileButton.setSelected(true);
        viewport.removeAll();
        viewport.add(mobilePage, BorderLayout.CENTER);
        viewport.revalidate();
        viewport.repaint();
    }

    private void showLanguagePage() {
        viewport.removeAll();
        viewport.add(langPage, BorderLayout.CENTER);
        viewport.revalidate();
        viewport.repaint();
    }

    @Override
    public JComponent createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.LIGHT_BG_COLOR);
        panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));

        // Pages are created before the viewport and the bar, so no tab listener and no call to
        // showLanguagePage can meet a null page.
        langPage = new LanguagePage(lang.get("prefs.title.lang"), Loader.loadIcon("res/prefs/emblem.png"));
        generalPage = new GeneralPage(lang.get("prefs.title.work"), Loader.loadIcon("res/prefs/workspace.png"));
        editorsPage = new EditorsPage("Editors", Loader.loadIcon("res/prefs/editor.png"));
        proxyPage = new ProxyPage("Network", Loader.loadIcon("res/prefs/proxy.png"));
        mobilePage = new MobilePage("Mobile", Loader.loadIcon("res/prefs/mobile.png"));
        apiPage = new APIPage("APIs", Loader.loadIcon("res/prefs/api.png"));

        // Not opaque, so the light background of the outer panel shows around each page.
        viewport = new JPanel(new BorderLayout());
        viewport.setOpaque(false);

        panel.add(viewport, BorderLayout.CENTER);
        // The bar is built after the viewport exists; it sits NORTH and the viewport sits CENTER.
        panel.add(createButtonBar(), BorderLayout.NORTH);

        // Set initial page to Language
        showLanguagePage();

        return panel;
    }

    @Override
    public JPanel createButtonPanel() {
        GroupButton okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);

        // Save closes the dialog after saving; cancel discards the changes.
        String buttonText = lang.get("globals.savechanges");
        // After saving, the dialog is only hidden, so the same instance and its pages are reused
        // the next time it is shown.
        okButton.setAction(new AbstractAction(buttonText) {
            public void actionPerformed(ActionEvent e) {
                saveSettings();
                setVisible(false);
            }
        });
        // Runs cancel(), which never calls saveSettings, so nothing from the pages reaches the
        // session.
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{
            okButton, cancelButton}, SwingConstants.CENTER);
    }

    @Override
    public void cancel() {
        // Drops the workspace choice pending in the General page before hiding. saveSettings does
        // the same after it has saved.
        generalPage.clearWorkspaceSelection();
        setVisible(false);
    }

    public void refresh()
    {
        // Called by display() just before the dialog becomes visible.
        generalPage.refreshWorkspaceChooser(generalPage);
    }

    public static PreferencesDialog instance(JFrame owner) {
        if (instance == null) {
            // The title comes from the language pack at first creation only.
            instance = new PreferencesDialog(owner, lang.get("prefs.title"));
        }
        return instance;
    }

    public void display() {
        // Acts on the static instance rather than this. refresh runs before setVisible, so the
        // workspace chooser is updated before the dialog appears.
        instance.refresh();
        instance.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Saves only when the command equals the localized Apply label, and the dialog stays open.
        // Any other command is ignored.
        if (e.getActionCommand().equals(lang.get("globals.apply"))) {
            saveSettings();
        }
    }

    /**
     * Save the current settings of every page to the session.
     * A page that fails to save is logged and skipped.
     */
    private void saveSettings() {
        try {
        	// Each page is saved inside its own try, so one page that throws does not stop the
        	// pages after it.
        	proxyPage.save();
        }
        catch (Exception e) {
            Debug.log("Could not save proxy settings. Skipping.");
        }

    	// The session is persisted right after the proxy settings, before the other pages write,
    	// and again at the end.
    	Session.instance().save();

        try {
            // The locale is stored as the code of the selected language.
            Session.instance().put("global.locale", langPage.getLanguageSelection().code);
        }
        catch (Exception e) {
            Debug.log("Could not save language preference. Skipping.");
        }

        try {
            Session.instance().put("preview.browser", generalPage.getBrowserSelection());
        }
        catch (Exception e) {
            Debug.log("Could not save preview preference. Skipping.");
        }

        try {
            // Stores the negation of the General page's tab-layout selection; for example, a
            // selection of true stores false.
            Session.instance().put("ui.tab.layout", !generalPage.getTabLayoutSelection());
        }
        catch (Exception e) {
            Debug.log("Could not save tab layout preference. Skipping.");
        }

        try {
            Session.instance().setWorkspaceDir(generalPage.getWorkspaceSelection(), true);
        }
        catch (Exception e) {
            Debug.log("Could not save workspace folder location. Skipping.");
        }

        try {
            mobilePage.save();
        }
        catch (Exception e) {
            Debug.log("Could not save mobile settings. Skipping.");
        }

        try {
            apiPage.save();
        }
        catch (Exception e) {
            Debug.log("Could not save API settings. Skipping.");
        }

        // Cleared only after setWorkspaceDir has used the selection above.
        generalPage.clearWorkspaceSelection();
        // This final save persists every put made after the first save.
        Session.instance().save();
    }
}
