/*
 * Swing icon that paints a 40 by 40 white rounded tile for one key. Arrow keys get a matching
 * arrow image. Key names longer than one character get a shared special image, except on macOS.
 * Every other name is drawn as bold black text. Callers set the package-visible fields vk and key
 * before each paint, as the list renderer does.
 */
package callera.sw.editors.game.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Util;

public class InputIcon implements Icon
{
	private static final String RIGHT_LOC = "res/dialogs/game/right.png";
	private static final String LEFT_LOC = "res/dialogs/game/left.png";
	private static final String DOWN_LOC = "res/dialogs/game/down.png";
	private static final String UP_LOC = "res/dialogs/game/up.png";
	private static final String SPECIAL_LOC = "res/dialogs/game/special.png";

	private static final int Y_OFFSET = 12;
	private static final int X_OFFSET = 13;
	private static final int ROUNDEDNESS = 15;

	/**
	 * vk chooses the arrow image, and key is both the text drawn and the name whose length decides
	 * on the special image.
	 */
	protected int vk;
	protected Image img;
	protected boolean selected;
	protected String key;

	private static final int BORDER_THICKNESS = 2;

	public static final int DEFAULT_WIDTH = 40;
	public static final int DEFAULT_HEIGHT = 40;

	public InputIcon(String key)
	{
		super();
		this.key = key;
	}

    @Override
	public int getIconHeight()
	{
		return DEFAULT_HEIGHT;
	}

    @Override
	public int getIconWidth()
	{
		return DEFAULT_WIDTH;
	}

    @Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		int width = DEFAULT_WIDTH;
		int height = DEFAULT_HEIGHT;

		// Translating to (x, y) lets every drawing call below use tile coordinates; the opposite
		// translate at the end restores the caller's origin.
		g.translate(x, y);

		g.setColor(Color.WHITE);
		g.fillRoundRect(0, 0, width, height, ROUNDEDNESS, ROUNDEDNESS);

		if(vk == KeyEvent.VK_UP)
		{
			img = Loader.loadIcon(UP_LOC).getImage();
			g.drawImage(img, X_OFFSET, Y_OFFSET, null);
		}

		else if(vk == KeyEvent.VK_DOWN)
		{
			img = Loader.loadIcon(DOWN_LOC).getImage();
			g.drawImage(img, X_OFFSET, Y_OFFSET, null);
		}

		else if(vk == KeyEvent.VK_LEFT)
		{
			img = Loader.loadIcon(LEFT_LOC).getImage();
			g.drawImage(img, X_OFFSET, Y_OFFSET, null);
		}

		else if(vk == KeyEvent.VK_RIGHT)
		{
			img = Loader.loadIcon(RIGHT_LOC).getImage();
			g.drawImage(img, X_OFFSET, Y_OFFSET, null);
		}

		else
		{
			//Some keys need special icons - special as in one key, but more characters
			if(!Util.isMacOSX() && key.length() > 1)
			{
				img = Loader.loadIcon(SPECIAL_LOC).getImage();
				g.drawImage(img, X_OFFSET, Y_OFFSET, null);
			}

			else
			{
				g.setFont(Fonts.getTitleBoldFont());
				g.setColor(Color.BLACK);
				// Text starts at x = 15 (the ROUNDEDNESS value) with its baseline at y = 26,
				// inside the 40-pixel tile.
				g.drawString(key, ROUNDEDNESS, 26);
			}
		}

		g.translate(-x, -y);
	}
}
