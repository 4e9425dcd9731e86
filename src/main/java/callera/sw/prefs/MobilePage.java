/*
 * Builds the Mobile preferences page: path fields for a signing certificate and two provisioning
 * profiles, a certificate password field, and a free-text device MAC address field, each filled
 * from its "ios.*" session key when the page is built. Each "Choose..." button opens a platform
 * file picker and writes the chosen absolute path into its field. Nothing reaches the session
 * until save() copies every field's text back under the same keys, so initComponents must have run
 * before save() is called. Every field uses this page as its verifier, which accepts any text.
 */
package callera.sw.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.net.LaunchBrowser;

/**
 * Serves as its own FieldVerifier, so createPage can pass this to every AutoVerifyField it
 * creates.
 */
public class MobilePage extends BaseOptionPage implements FieldVerifier {
    private static LanguagePack lang = LanguagePack.get();

    /**
     * Assigned only in createPage, so this and the other four fields stay null until
     * initComponents runs. save() reads all five and would throw on a page that was never built.
     */
    private AutoVerifyField certificate;
    private AutoVerifyField password;

    private AutoVerifyField provision;
    private AutoVerifyField provisionAdHoc;
    private AutoVerifyField macAddresses;

    public MobilePage(String name, Icon icon) {
        super(name, icon);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // The fields are created here rather than in the constructor, so a constructed page has no
        // fields until this has run.
        add(createPage(this), BorderLayout.CENTER);
    }

    private JPanel createPage(final AbstractDialogPage page) {
        DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

        panel.finishBlock();
        panel.startBlock();

        CapsuleButton help = new CapsuleButton();
        help.setText("Need Help? Read our iOS Publishing guide.");
        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LaunchBrowser.openExternalURL("http://www.help-site.example/help/viewArticle/97");
            }
        });

        panel.addGenericRowNoFillCenter(help);

        panel.finishBlock();
        panel.startBlock();

        GroupButton certificateButton = new GroupButton(0);
        certificateButton.setText("Choose...");
        certificateButton.disableEtching();
        certificateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stays null unless the user confirms a choice, so cancelling either picker leaves
                // the field's current text unchanged.
                File file = null;

                // On macOS the native AWT FileDialog is used. show() blocks until the dialog
                // closes, and getFile() returns null when the user cancels.
                if (Util.isMacOSX()) {
                    FileDialog fc = new FileDialog(SW.get(), "Choose...");
                    fc.setPreferredSize(new Dimension(800, 600));
                    fc.show();

                    if (fc.getFile() != null) {
                        // Joins directory and name. For example, directory "/tmp/certs/" and file
                        // "dist.p12" give "/tmp/certs/dist.p12".
                        file = new File(fc.getDirectory(), fc.getFile());
                    }
                }
                else {
                    JFileChooser fc = new JFileChooser();
                    // The accept-all filter keeps every file type selectable, since no .p12 filter
                    // is added.
                    fc.setAcceptAllFileFilterUsed(true);

                    int returnVal = fc.showDialog(SW.get(), "Choose...");
                    // Only APPROVE_OPTION keeps the selection; CANCEL_OPTION and ERROR_OPTION
                    // leave file null.
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        file = fc.getSelectedFile();
                    }
                }

                if (file != null) {
                    // The absolute path is stored, so the saved value does not depend on the
                    // working directory.
                    certificate.setText(file.getAbsolutePath());
                }
            }
        });

        // The verifier passed here accepts all text, and the error icon is also disabled, so this
        // field never shows an error.
        certificate = new AutoVerifyField(16, this, "");
        certificate.disableErrorIcon();
        // The stored value is shown as text; an absent value shows as an empty field.
        certificate.setText("" + Session.instance().getOrDefault("ios.certificate", ""));

        panel.addExpandableTextFieldButtonCombo("Certificate (p12)", certificate, certificateButton);

        JLabel certificateNote = new JLabel(HTML.wrap("Your iPhone Distribution certificate + key pair (.p12)"));
        certificateNote.setForeground(Theme.TEXT_COLOR.darker());

        panel.addGenericRow("", certificateNote);
        panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));


        // Loaded the same way as the certificate field, so a missing "ios.password" shows as an
        // empty field.
        password = new AutoVerifyField(0, this, "", true);
        password.disableErrorIcon();
        password.setText("" + Session.instance().getOrDefault("ios.password", ""));

        panel.addTextField("Certificate Password", password);

        JLabel passwordNote = new JLabel(HTML.wrap("Your .p12 file's password. Can be left blank."));
        passwordNote.setForeground(Theme.TEXT_COLOR.darker());

        panel.addGenericRow("", passwordNote);
        panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));


        GroupButton provisionButton = new GroupButton(0);
        provisionButton.setText("Choose...");
        provisionButton.disableEtching();
        provisionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = null;

                // Uses the same picker logic as the certificate button, but writes into the App
                // Store provisioning field.
                if (Util.isMacOSX()) {
                    FileDialog fc = new FileDialog(SW.get(), "Choose...");
                    fc.setPreferredSize(new Dimension(800, 600));
                    fc.show();

                    if (fc.getFile() != null) {
                        file = new File(fc.getDirectory(), fc.getFile());
                    }
                }
                else {
                    JFileChooser fc = new JFileChooser();
                    fc.setAcceptAllFileFilterUsed(true);

                    int returnVal = fc.showDialog(SW.get(), "Choose...");
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        file = fc.getSelectedFile();
                    }
                }

                if (file != null) {
                    // The provision field is read when the button is clicked, not when the
                    // listener is created. Assigning it a few lines below is therefore fine.
                    provision.setText(file.getAbsolutePath());
                }
            }
        });

        provision = new AutoVerifyField(16, this, "");
        provision.disableErrorIcon();
        provision.setText("" + Session.instance().getOrDefault("ios.provision", ""));

        panel.addExpandableTextFieldButtonCombo("Provisioning Profile (AppStore)", provision, provisionButton);

        JLabel provisionNote = new JLabel(HTML.wrap("Your App Store .mobileprovision file"));
        provisionNote.setForeground(Theme.TEXT_COLOR.darker());

        panel.addGenericRow("", provisionNote);
        panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));


        GroupButton provisionAdHocButton = new GroupButton(0);
        provisionAdHocButton.setText("Choose...");
        provisionAdHocButton.disableEtching();
        provisionAdHocButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = null;

                if (Util.isMacOSX()) {
                    FileDialog fc = new FileDialog(SW.get(), "Choose...");
                    fc.setPreferredSize(new Dimension(800, 600));
                    fc.show();

                    if (fc.getFile() != null) {
                        file = new File(fc.getDirectory(), fc.getFile());
                    }
                }
                else {
                    JFileChooser fc = new JFileChooser();
                    fc.setAcceptAllFileFilterUsed(true);

                    int returnVal = fc.showDialog(SW.get(), "Choose...");
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        file = fc.getSelectedFile();
                    }
                }

                if (file != null) {
                    provisionAdHoc.setText(file.getAbsolutePath());
                }
            }
        });

        provisionAdHoc = new AutoVerifyField(16, this, "");
        provisionAdHoc.disableErrorIcon();
        provisionAdHoc.setText("" + Session.instance().getOrDefault("ios.provision.adhoc", ""));

        panel.addExpandableTextFieldButtonCombo("Provisioning Profile (Ad Hoc)", provisionAdHoc, provisionAdHocButton);

        JLabel provisionAdHocNote = new JLabel(HTML.wrap("Your Ad Hoc .mobileprovision file"));
        provisionAdHocNote.setForeground(Theme.TEXT_COLOR.darker());

        panel.addGenericRow("", provisionAdHocNote);
        panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));


        // Unlike the file fields, this one keeps its error icon enabled, although the verifier
        // accepts everything.
        macAddresses = new AutoVerifyField(16, this, "");
        macAddresses.setText("" + Session.instance().getOrDefault("ios.macaddresses", ""));

        CapsuleButton macHelp = new CapsuleButton();
        macHelp.setText("How do I get this?");
        macHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LaunchBrowser.openExternalURL("http://www.help-site.example/help/viewArticle/99");
            }
        });

        // The slot beside this field holds a help link instead of a file chooser, because the
        // value is typed by hand.
        panel.addExpandableTextFieldButtonCombo("Device MAC Addresses", macAddresses, macHelp);

        JLabel macAddressNote = new JLabel(HTML.wrap("Enter in the MAC Address for each device you which to test on. Separated by commas for multiple devices."));
        macAddressNote.setForeground(Theme.TEXT_COLOR.darker());

        panel.addGenericRow("", macAddressNote);
        panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));

        panel.finishBlock();
        panel.startBlock();
        panel.finishBlock();

        panel.addFinalRow(new JLabel());

        return panel;
    }

    /**
     * Writes each field's text back under the key it was loaded from. The next build of the page
     * therefore shows what was saved. PreferencesDialog calls this inside its own try, so an
     * exception here is logged there.
     */
    public void save()
    {
        Session.instance().put("ios.certificate", certificate.getText());
        Session.instance().put("ios.password", password.getText());
        Session.instance().put("ios.provision", provision.getText());
        Session.instance().put("ios.provision.adhoc", provisionAdHoc.getText());
        // The MAC list is stored as one string exactly as typed, with no splitting on commas and
        // no format check.
        Session.instance().put("ios.macaddresses", macAddresses.getText());
    }

    /**
     * Returns true for every field and every text, so no entry on this page is ever rejected.
     */
    @Override
    public boolean verifyText(JTextField field, String text) {
        return true;
    }
}
