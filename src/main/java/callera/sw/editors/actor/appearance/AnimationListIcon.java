/*
 * Paints one animation card as a 52x52 icon: an orange rounded backdrop when selected, a dark
 * rounded frame, a gray inset panel, the image centred on top, and a star in the bottom-right
 * corner when isDefault is set. The public img, selected and isDefault fields are set by the
 * caller before each paint, so one instance can serve every cell in turn.
 */
package callera.sw.editors.actor.appearance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.Icon;

import callera.sw.util.Loader;

public class AnimationListIcon implements Icon {
    public Image img;
    public boolean isDefault;
    public boolean selected;

    private int width;
    private int height;

    public static final int DEFAULT_WIDTH = 52;
    public static final int DEFAULT_HEIGHT = 52;

    /**
     * Inset of the frames from the icon edge: with 2, the dark frame starts at 3 and spans 46
     * pixels, and the gray panel starts at 4 and spans 44.
     */
    private int BORDER_THICKNESS = 2;

    public AnimationListIcon(boolean selected, boolean isDefault) {
        this.isDefault = isDefault;
        this.selected = selected;
        width = DEFAULT_WIDTH;
        height = DEFAULT_HEIGHT;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g.translate(x, y);

        //selected border
        if (selected) {
            g.setColor(new Color(220, 155, 55));
            g.fillRoundRect(0, 0, width, height, 15, 15);
        }

        //dark border
        g.setColor(new Color(50, 50, 50));
        g.fillRoundRect(BORDER_THICKNESS + 1, BORDER_THICKNESS + 1, width - BORDER_THICKNESS * 2 - 2, height - BORDER_THICKNESS * 2 - 2, 15, 15);

        //gray area
        g.setColor(Color.GRAY);
        g.fillRoundRect(BORDER_THICKNESS + 2, BORDER_THICKNESS + 2, width - BORDER_THICKNESS * 2 - 4, height - BORDER_THICKNESS * 2 - 4, 15, 15);

        if (img != null) {
            // The width is capped at the icon width and the height follows the aspect ratio; a
            // 44x22 image gives ratio 2.0, w 44, h 22, so dx 4 and dy 15.
            int w = Math.min(img.getWidth(null), width);
            double ratio = img.getWidth(null) / (double) img.getHeight(null);
            int h = (int) (w / ratio);
            int dx = (width - w) / 2;
            int dy = (height - h) / 2;

            g.drawImage(img, dx, dy, w, h, null);
        }

        // The translation is undone first, so the star is placed from the absolute x and y, 8
        // pixels in from the bottom-right corner.
        g.translate(-x, -y);

        if (isDefault) {
            Image star = Loader.loadIcon("res/sprite/m_default.png").getImage();
            g.drawImage(star, x + width - 8, y + height - 8, null);
        }
    }
}
