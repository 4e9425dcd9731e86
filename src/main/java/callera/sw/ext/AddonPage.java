/*
 * Builds an extension's game center page as a BorderLayout panel. A gradient title bar in the
 * north holds the extension's icon and game center name. The centre holds whatever
 * getGameCenterPanel returns, or a label with the description when that is null.
 */
package callera.sw.ext;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;

/**
 * The game center's page of an extension: a title bar with its icon and name, and below it the
 * panel the extension gives (or its description).
 */
@SuppressWarnings("serial")
public class AddonPage extends JPanel
{
	public AddonPage(BaseExtension extension)
	{
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		PaintPanel title = new PaintPanel();
		title.setVertical(true);
		title.setStartColor(Theme.COMMAND_BAR_START);
		title.setEndColor(Theme.COMMAND_BAR_END);
		title.setLayout(new BoxLayout(title, BoxLayout.X_AXIS));
		title.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		
		JLabel name = HudWidgetFactory.createHudLabel(extension.getGameCenterName());
		name.setForeground(Theme.TEXT_COLOR);
		name.setFont(Fonts.getTitleBoldFont());
		name.setIcon(extension.getIcon());
		name.setIconTextGap(8);
		
		// A 10px gap on the left that also holds the bar at 40px high.
		title.add(Box.createRigidArea(new Dimension(10, 40)));
		title.add(name);
		// Glue takes the spare width, so the name stays at the left.
		title.add(Box.createHorizontalGlue());
		
		add(title, BorderLayout.NORTH);
		
		JComponent content = extension.getGameCenterPanel();
		
		// The fallback text goes through HTML.wrap and is aligned to the top, so it starts at the
		// top left of the page instead of the centre.
		if(content == null)
		{
			JLabel desc = new JLabel(HTML.wrap(extension.getDescription()));
			desc.setForeground(Theme.TEXT_COLOR);
			desc.setVerticalAlignment(JLabel.TOP);
			desc.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			content = desc;
		}
		
		add(content, BorderLayout.CENTER);
	}
}
