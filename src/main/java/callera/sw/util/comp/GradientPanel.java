package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import com.jidesoft.swing.PaintPanel;

import callera.sw.lnf.Theme;

/**
 * Header strip: a bold title on a vertical gradient. Children are laid out left to right after
 * the title.
 */
@SuppressWarnings("serial")
public class GradientPanel extends PaintPanel
{
	private static final int DEFAULT_HEIGHT = 20;
	
	private final JLabel label;
	
	public GradientPanel(String title)
	{
		this(title, Theme.BUTTON_BAR_START, Theme.BUTTON_BAR_END, Theme.BORDER_COLOR, DEFAULT_HEIGHT);
		label.setForeground(new Color(0x232323));
	}
	
	public GradientPanel(String title, Color start, Color end, Color border, int height)
	{
		super();
		setVertical(true);
		setStartColor(start);
		setEndColor(end);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, border));
		
		label = new JLabel(title);
		label.setForeground(Theme.TEXT_COLOR);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 11f));
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		add(label);
		
		setPreferredSize(new Dimension(100, height));
		setMinimumSize(new Dimension(10, height));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
	}
}
