/*
 * Shared color constants for the custom look-and-feel classes: grays for backgrounds and borders,
 * plus start and end pairs that the painters feed to vertical gradients.
 */
package callera.sw.lnf;

import java.awt.Color;

public class Theme
{
	public static final Color TEXT_COLOR = Color.WHITE;
	public static final Color APP_COLOR = Color.GRAY;
	public static final Color APP_COLOR2 = new Color(111, 111, 111);
	public static final Color ROUNDED_LABEL_COLOR = Color.GRAY;
	public static final Color BORDER_COLOR = new Color(45, 45, 45);
	public static final Color BG_COLOR = Color.DARK_GRAY;
	public static final Color INPUT_COLOR = Color.LIGHT_GRAY;
	public static final Color NEUTRAL_BG_COLOR = new Color(135, 132, 122);
	public static final Color NEUTRAL_BG_COLOR2 = new Color(119, 119, 110);
	public static final Color LIGHT_BG_COLOR = new Color(92, 92, 92);
	public static final Color LIGHT_BG_COLOR2 = new Color(98, 98, 92);
	public static final Color LIGHT_BG_COLOR3 = new Color(78, 78, 80);
	public static final Color EDITOR_BG_COLOR = new Color(64, 64, 74);

	public static final Color DARK_BG_COLOR = new Color(68, 68, 68);
	
	public static final Color LIGHT_BUTTON_BAR_START = new Color(227, 227, 227);
	public static final Color LIGHT_BUTTON_BAR_END = new Color(171, 171, 171);

	/**
	 * Paired with BUTTON_BAR_END, this runs from light at the top to dark at the bottom for
	 * unselected top tabs and dockable title bars.
	 */
	public static final Color BUTTON_BAR_START = new Color(207, 207, 207);
	
	public static final Color BUTTON_BAR_END = new Color(141, 141, 141);
	
	
	/**
	 * Three stops that darken from start to end.
	 */
	public static final Color COMMAND_BAR_START = new Color(65, 65, 65);
	public static final Color COMMAND_BAR_MID = new Color(50, 50, 50);
	public static final Color COMMAND_BAR_END = new Color(40, 40, 40);
	

	//Tab Border
	public static final Color TAB_START = new Color(187, 197, 217);
	
	/**
	 * Together with TAB_START, this forms the bluish gradient of the selected top tab.
	 */
	public static final Color TAB_END =  new Color(141, 161, 181);
	
	//Dialog
	public static final Color DIALOG_BORDER = new Color(80, 80, 80);
	
	//Welcome
	public static Color WELCOME_BORDER = new Color(120, 120, 120);
	
}
