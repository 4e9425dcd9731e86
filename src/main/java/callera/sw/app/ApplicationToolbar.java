/*
 * Top bar whose buttons each wrap a shared action from Actions. Label, enabled state and clicks
 * come from that action, while the bar sets only the icon, layout and looks. The owner calls
 * gainedFocus and lostFocus to swap the gradient, showSignIn and hideSignIn as the sign-in state
 * changes, and the switchTestGame methods to point the test button at a different action.
 */
package callera.sw.app;

import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;

/**
 * The bar across the top of the main window, with buttons for the game-wide actions: save, test
 * (in Flash, or in the iOS simulator for a mobile game), publish, the online store, and on the
 * right help, chat and sign in (shown only when signed out). The buttons run the menu's actions,
 * so they are enabled exactly when those are. Its shade darkens while the window has the focus.
 */
@SuppressWarnings("serial")
public class ApplicationToolbar extends PaintPanel
{
	private static final Color ACTIVE_START = Theme.BUTTON_BAR_START;
	private static final Color ACTIVE_END = Theme.BUTTON_BAR_END;
	private static final Color INACTIVE_START = Theme.LIGHT_BUTTON_BAR_START;
	private static final Color INACTIVE_END = Theme.LIGHT_BUTTON_BAR_END;
	
	private JButton testButton;
	private JButton signInButton;
	
	public ApplicationToolbar()
	{
		setVertical(true);
		setStartColor(ACTIVE_START);
		setEndColor(ACTIVE_END);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		
		// This strut is 54 pixels tall, which keeps the bar at least that high, and its width of 8
		// forms the left margin.
		add(Box.createRigidArea(new Dimension(8, 54)));
		add(createButton("menu.file.savegame", "res/toolbar/save.png"));
		// The test button is kept in a field so its action can be swapped later.
		add(testButton = createButton("menu.file.preview", "res/toolbar/test.png"));
		add(createButton("menu.file.publish", "res/toolbar/publish.png"));
		add(createButton("menu.window.show.forgecenter", "res/toolbar/forge.png"));
		
		// The glue takes all spare width, which pushes help, chat and sign in to the right edge.
		add(Box.createHorizontalGlue());
		
		add(createButton("sb.help.toggle", "res/toolbar/help.png"));
		add(createButton("sb.chat.toggle", "res/toolbar/chat.png"));
		add(signInButton = createButton("menu.file.signin", "res/toolbar/signin.png"));
		add(Box.createHorizontalStrut(8));
		
		// The button stays hidden until showSignIn, and the glue takes up the space it would use.
		signInButton.setVisible(false);
	}
	
	private JButton createButton(String actionKey, String icon)
	{
		JButton b = new JButton();
		bind(b, Actions.getAction(actionKey), icon);
		
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		// The button cannot take focus, so clicking it leaves the keyboard focus where it was.
		b.setFocusable(false);
		// With no fill and no border, only the icon and the text sit on the gradient.
		b.setOpaque(false);
		b.setContentAreaFilled(false);
		b.setBorderPainted(false);
		b.setFont(Fonts.getToolbarFont());
		
		return b;
	}
	
	private void bind(JButton b, SAction action, String icon)
	{
		// setAction takes the text, enabled state and click handling from the action. The icon is
		// set afterwards, so it replaces any icon the action supplies.
		b.setAction(action);
		b.setIcon(Loader.loadIcon(icon));
		// The tooltip repeats the shown text, replacing the raw description with its mnemonic
		// markup, which setAction took from the action.
		b.setToolTipText(b.getText());
	}
	
	/**
	 * The window got the focus.
	 */
	public void gainedFocus()
	{
		setStartColor(ACTIVE_START);
		setEndColor(ACTIVE_END);
		repaint();
	}
	
	public void lostFocus()
	{
		setStartColor(INACTIVE_START);
		setEndColor(INACTIVE_END);
		repaint();
	}
	
	/**
	 * Shows the sign in button, for when nobody is signed in.
	 */
	public void showSignIn()
	{
		signInButton.setVisible(true);
		// revalidate lays the row out again, so the neighbouring buttons move into or out of the
		// space.
		revalidate();
	}
	
	/**
	 * Hides the sign in button again once signed in.
	 */
	public void hideSignIn()
	{
		signInButton.setVisible(false);
		revalidate();
	}
	
	/**
	 * The test button runs the game in Flash.
	 */
	public void switchTestGameToFlash()
	{
		// Rebinding replaces the button's action, so from then on it enables and fires with that
		// action.
		bind(testButton, Actions.getAction("menu.file.preview"), "res/toolbar/test.png");
	}
	
	/**
	 * The test button runs the game in the iOS simulator (mobile games, where the simulator is
	 * installed).
	 */
	public void switchTestGameToIOS()
	{
		bind(testButton, Actions.getAction("menu.file.preview.ios.sim"), "res/toolbar/test.png");
	}
}
