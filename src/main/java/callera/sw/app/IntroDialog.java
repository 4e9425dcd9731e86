/*
 * Builds the welcome dialog shown over the main window. It holds a column of three clickable cards
 * (crash course, handbook, community) and a bar with a Done button and a do-not-show-again button.
 * Each card is a panel whose mouse listener highlights its label on hover, switches the cursor and
 * opens a page when pressed. The create methods return these panels; the constructor passes only
 * the title, size and a colour to CalleraDialog and then shows the dialog.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.SW;
import callera.sw.Session;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.net.LaunchBrowser;

public final class IntroDialog extends CalleraDialog
{
    /**
     * Static so it can be read in the super(...) argument list, where instance fields are not yet
     * available; it is filled when the class loads, before any constructor runs.
     */
    private static LanguagePack lang = LanguagePack.get();

    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;

    /**
     * Assigned only in createButtonPanel and null until that method runs.
     */
    private JButton okButton;

    public IntroDialog(JFrame owner)
    {
        super(owner, lang.get("welcome.tabtitle"), WIDTH, HEIGHT, new Color(80, 80, 80));
        // The dialog is shown as soon as it is constructed, at 600 by 400.
        setVisible(true);
    }

    // ========================================================
    // Content
    // ========================================================

    public JComponent createContentPanel()
    {
        JPanel p = new JPanel(new BorderLayout());

        p.setBackground(Theme.LIGHT_BG_COLOR);
        p.add(createRightColumn(), BorderLayout.CENTER);

        return p;
    }

    public JPanel createRightColumn()
    {
        JPanel p = new JPanel();
        p.setBackground(Theme.LIGHT_BG_COLOR);
        // Y_AXIS stacks the cards top to bottom in the order they are added below.
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        p.add(createCrashCoursePanel());
        p.add(createMoveOnPanel());
        p.add(createCommunicatePanel());
        p.add(Box.createVerticalBox());

        return p;
    }

    public JPanel createCrashCoursePanel()
    {
        JPanel p = new JPanel(new BorderLayout());

        p.setBackground(Theme.LIGHT_BG_COLOR);

        // The title and description come from the language pack and are wrapped as HTML so the
        // label renders the bold heading and the line breaks.
        JLabel l = new JLabel(HTML.wrap("<font size=4><b>" + lang.get("welcome.cc.title") + "</b></font><br><br>" + lang.get("welcome.cc.desc")));
        l.setForeground(Theme.TEXT_COLOR);
        p.add(l, BorderLayout.CENTER);
        l.setIcon(Loader.loadIcon("res/global/cc.png"));
        l.setIconTextGap(20);
        l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));

        // The label must be opaque for the hover background swap below to be painted; a non-opaque
        // label does not fill its background colour.
        l.setOpaque(true);
        l.setBackground(Theme.LIGHT_BG_COLOR);

        // The listener sits on the panel, not the label; the label registers no mouse listener, so
        // Swing passes mouse events over it on to this panel. The cursor is set on the root pane
        // so the hand shows across the whole dialog until mouseExited resets it.
        p.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                l.setBackground(Theme.BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e)
            {
                l.setBackground(Theme.LIGHT_BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            public void mousePressed(MouseEvent e)
            {
                // Opens the crash course inside the application rather than in an external
                // browser, then hides the dialog.
                SW.get().getApp().showWebpage("http://www.studio.example/help/view/crash-course/");
                setVisible(false);
            }
        });

        return p;
    }

    public JPanel createMoveOnPanel()
    {
        JPanel p = new JPanel(new BorderLayout());

        p.setBackground(Theme.LIGHT_BG_COLOR);

        // Unlike the other two cards, this text is fixed English and is not read from the language
        // pack.
        JLabel l = new JLabel(HTML.wrap("<font size=4><b>Visit the Handbook</b></font><br><br>The Handbook is our official guide. It covers all of the fundamentals."));
        l.setForeground(Theme.TEXT_COLOR);
        p.add(l, BorderLayout.CENTER);
        l.setIcon(Loader.loadIcon("res/global/book.png"));
        l.setIconTextGap(20);
        l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));

        l.setOpaque(true);
        l.setBackground(Theme.LIGHT_BG_COLOR);

        p.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                l.setBackground(Theme.BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e)
            {
                l.setBackground(Theme.LIGHT_BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            public void mousePressed(MouseEvent e)
            {
                // A failure to launch the browser is logged and swallowed, and the dialog is
                // hidden either way.
                try
                {
                    LaunchBrowser.openExternalURL("http://www.studio.example/handbook/");
                }

                catch(Exception ex)
                {
                    Debug.error(ex);
                }

                setVisible(false);
            }
        });

        return p;
    }

    public JPanel createCommunicatePanel()
    {
        JPanel p = new JPanel(new BorderLayout());

        p.setBackground(Theme.LIGHT_BG_COLOR);

        JLabel l = new JLabel(HTML.wrap("<font size=4><b>" + lang.get("welcome.forum.title") + "</b></font><br><br>" + lang.get("welcome.forum.desc")));
        l.setForeground(Theme.TEXT_COLOR);
        p.add(l, BorderLayout.CENTER);
        l.setIcon(Loader.loadIcon("res/global/forums.png"));
        l.setIconTextGap(20);
        l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));

        l.setOpaque(true);
        l.setBackground(Theme.LIGHT_BG_COLOR);

        p.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                l.setBackground(Theme.BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e)
            {
                l.setBackground(Theme.LIGHT_BG_COLOR);
                getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            public void mousePressed(MouseEvent e)
            {
                // Opens the community site in the external browser; this card leaves the dialog
                // visible after the click.
                try
                {
                    LaunchBrowser.openExternalURL("http://community.studio.example/");
                }

                catch(Exception ex)
                {
                    Debug.error(ex);
                }
            }
        });

        return p;
    }

    // ========================================================
    // Button Panel
    // ========================================================

    public JPanel createButtonPanel()
    {
        okButton = new GroupButton(SwingConstants.CENTER);
        JButton cancelButton = new GroupButton(SwingConstants.CENTER);

        String buttonText = lang.get("globals.done");

        okButton.setAction(new AbstractAction(buttonText)
        {
            public void actionPerformed(ActionEvent e)
            {
                // Done hides the dialog and writes nothing to the session.
                setVisible(false);
            }
        });

        cancelButton.setAction(new AbstractAction(lang.get("globals.noshowagain"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Records the choice in the session under once.welcome before hiding through
                // cancel().
                Session.instance().put("once.welcome", true);
                cancel();
            }
        });

        // The do-not-show-again button is passed to the bar factory ahead of Done.
        AbstractButton[] buttons = new AbstractButton[] { cancelButton, okButton };
        return ButtonBarFactory.createCurvedButtonBar(this, buttons, SwingConstants.CENTER);
    }


    // ========================================================
    // Actions
    // ========================================================

    public void cancel()
    {
        // Only hides the dialog; the session flag is written by the button action that calls this,
        // not here.
        setVisible(false);
    }
}
