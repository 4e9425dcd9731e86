/*
 * Lays out a horizontal bar: a spacer, the name label, a gap, the description label, glue that
 * pushes the buttons right, then one button for each non-null action, with the page as that
 * action's listener. clear empties both labels, while show fills them from a resource or clears
 * them on null.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.comp.CapsuleButton;

/**
 * The bottom bar of the resource pages, as FontPage's: the selected item's name and description
 * (the child count for a folder), with buttons for the page's actions, the page being their
 * listener.
 */
@SuppressWarnings("serial")
class ResourcePreviewPanel extends PaintPanel
{
	private JLabel desc;
	private JLabel desc2;
	
	ResourcePreviewPanel(AbstractPage page, SAction... actions)
	{
		setVertical(true);
		setStartColor(Theme.COMMAND_BAR_START);
		setEndColor(Theme.COMMAND_BAR_END);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		desc = HudWidgetFactory.createHudLabel("");
		desc.setForeground(Theme.TEXT_COLOR);
		desc.setFont(Fonts.getTitleBoldFont());
		
		// The spacer is 45 pixels tall, which gives the bar its height unless a button is taller.
		add(Box.createRigidArea(new Dimension(10, 45)));
		add(desc);
		
		desc2 = HudWidgetFactory.createHudLabel("");
		desc2.setForeground(Theme.TEXT_COLOR.darker());
		desc2.setFont(Fonts.getBoldFont());
		
		add(Box.createHorizontalStrut(20));
		add(desc2);
		
		add(Box.createHorizontalGlue());
		
		// The delete button gets the red theme FontPage gives it.
		Color RED_START = new Color(150, 70, 70);
		// Two darker steps from the start colour give the end of the gradient.
		Color RED_END = RED_START.darker().darker();
		
		for(SAction a : actions)
		{
			// Null actions get no button.
			if(a == null)
			{
				continue;
			}
			
			CapsuleButton b = new CapsuleButton();
			b.setAction(a);
			
			// Identity comparison, so only the page's own delete action gets the red theme.
			if(a == page.delete)
			{
				b.setTheme(RED_START, RED_END);
			}
			
			a.addListener(page);
			add(b);
			add(Box.createHorizontalStrut(8));
		}
		
		add(Box.createHorizontalStrut(2));
		
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
	}
	
	void clear()
	{
		desc.setText("");
		desc2.setText("");
	}
	
	/**
	 * Shows the item: a folder's child count, or a resource's description.
	 */
	void show(AbstractResource value)
	{
		if(value == null)
		{
			clear();
			return;
		}
		
		desc.setText(value.getName());
		
		if(value instanceof Folder)
		{
			// A folder shows its child count; a folder with 3 children passes "3" into the
			// folder.preview text.
			String s = LanguagePack.get().get("folder.preview", new String[] {"" + ((Folder) value).getChildren().size()});
			desc2.setText(HTML.wrap(s));
		}
		
		else
		{
			// A null description shows as empty text rather than as null.
			desc2.setText(HTML.wrap(value.getDescription() == null ? "" : value.getDescription()));
		}
	}
}
