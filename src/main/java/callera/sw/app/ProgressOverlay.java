/*
 * A dark panel that shows a spinner GIF centred above a text message, which setMessage replaces.
 * On macOS the panel is 82 pixels tall with no border. On other platforms it is 70 pixels tall
 * with a 1-pixel theme border.
 */
package callera.sw.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Util;

public final class ProgressOverlay
        extends JPanel
{
    private Image img;

    private String message;
    private JLabel label;

    public final int WIDTH = 80;
    public final int HEIGHT = 68;

    public final int ARC_SIZE = 10;
    public final int BORDER_SIZE = 1;

    public ProgressOverlay(Window parentFrame)
    {
        super();

        // Loaded once per overlay and shown through the label's icon.
        img = Loader.loadIcon("res/global/spinner2.gif").getImage();

        message = "";

        setOpaque(true);
        setBackground(Color.DARK_GRAY);

        if (!Util.isMacOSX())
        {
            setBorder(BorderFactory.createLineBorder(
                      Theme.BORDER_COLOR, BORDER_SIZE));
        }

        setLayout(new BorderLayout());

        label = new JLabel();
        label.setIcon(new ImageIcon(img));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        // The text sits centred below the spinner, 6 pixels under it.
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setForeground(Color.WHITE);
        label.setIconTextGap(6);
        label.setFont(Fonts.getNormalFont());

        add(label, BorderLayout.CENTER);

        if (Util.isMacOSX())
        {
            setPreferredSize(new Dimension(162, 82));
        }

        else
        {
            setPreferredSize(new Dimension(162, 70));
        }
    }

    /**
     * Fills the whole panel dark grey without calling super. Child components paint afterwards, so
     * the label still appears over the fill.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void hideAnim()
    {
    }

    public void showAnim()
    {
    }

    /**
     * Keeps the text in `message` and shows it under the spinner; an empty string leaves only the
     * spinner visible.
     */
    public void setMessage(String message)
    {
        this.message = message;
        label.setText(message);
    }
}
