/*
 * Holds four-colour palettes that painting code reads for a block's fill, edge shading and
 * highlights. Each public static theme is built from four private RGB constants with matching
 * prefixes. Themes have no behaviour; they only group the four colours.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;

public class BlockTheme
{
	/**
	 * Base fill; CategoryButton uses it as the top colour of its gradients.
	 */
	public Color main;
	/**
	 * Darker tone; CategoryButton paints it behind the button outline and as the gradient end.
	 */
	public Color shadow;
	/**
	 * First highlight tone of the palette.
	 */
	public Color light1;
	/**
	 * Second highlight tone of the palette.
	 */
	public Color light2;
	
	/**
	 * Every palette below is a set of four RGB values in the order main, shadow, light1 and
	 * light2.
	 */
	private static Color ORANGE_MAIN 	= new Color(200, 140, 55);
	private static Color ORANGE_SHADOW 	= new Color(150, 100, 60);
	private static Color ORANGE_LIGHT1 	= new Color(210, 150, 65);
	private static Color ORANGE_LIGHT2 	= new Color(220, 160, 75);
	
	private static Color ORANGE2_MAIN 		= new Color(180, 126, 50);
	private static Color ORANGE2_SHADOW 	= new Color(135, 90, 54);
	private static Color ORANGE2_LIGHT1 	= new Color(189, 135, 59);
	private static Color ORANGE2_LIGHT2 	= new Color(198, 144, 68);
	
	private static Color BLUE_MAIN 		= new Color(74, 108, 150);
	private static Color BLUE_SHADOW 	= new Color(52, 76, 148);
	private static Color BLUE_LIGHT1 	= new Color(114, 145, 180);
	private static Color BLUE_LIGHT2 	= new Color(80, 118, 180);	
	
	private static Color LBLUE_MAIN 	= new Color(4, 128, 200);
	private static Color LBLUE_SHADOW 	= new Color(3, 98, 156);
	private static Color LBLUE_LIGHT1 	= new Color(38, 163, 235);
	private static Color LBLUE_LIGHT2 	= new Color(4, 138, 215);
	
	private static Color GREEN_MAIN 	= new Color(50, 131, 90);
	private static Color GREEN_SHADOW 	= new Color(50, 92, 64);
	private static Color GREEN_LIGHT1 	= new Color(54, 156, 116);
	private static Color GREEN_LIGHT2 	= new Color(50, 149, 104);

	private static Color LIME_MAIN 		= new Color(116, 140, 81);
	private static Color LIME_SHADOW 	= new Color(78, 100, 15);
	private static Color LIME_LIGHT1 	= new Color(116, 160, 74);
	private static Color LIME_LIGHT2 	= new Color(116, 160, 51);
	
	private static Color PURPLE_MAIN 	= new Color(137, 74, 137);
	private static Color PURPLE_SHADOW 	= new Color(95, 51, 102);
	private static Color PURPLE_LIGHT1 	= new Color(154, 114, 153);
	private static Color PURPLE_LIGHT2 	= new Color(134, 80, 145);

	private static Color RED_MAIN 		= new Color(187, 74, 97);
	private static Color RED_SHADOW 	= new Color(135, 51, 60);
	private static Color RED_LIGHT1 	= new Color(214, 114, 90);
	private static Color RED_LIGHT2 	= new Color(194, 80, 90);
	
	private static Color GRAY_MAIN 		= new Color(100, 100, 100);
	private static Color GRAY_SHADOW 	= new Color(81, 81, 81);
	private static Color GRAY_LIGHT1 	= new Color(120, 120, 120);
	private static Color GRAY_LIGHT2 	= new Color(130, 130, 130);
	
	/**
	 * Color.darker scales each channel by 0.7, so this main colour becomes roughly (77, 77, 77)
	 * instead of (110, 110, 110).
	 */
	private static Color DGRAY_MAIN 	= new Color(110, 110, 110).darker();
	private static Color DGRAY_SHADOW 	= new Color(89, 89, 89).darker();
	private static Color DGRAY_LIGHT1 	= new Color(132, 132, 132).darker();
	private static Color DGRAY_LIGHT2 	= new Color(143, 143, 143).darker();
	
	/**
	 * The theme fields are public and not final, so any code can replace a shared theme, and any
	 * code holding one can change its colours in place.
	 */
	public static BlockTheme ORANGE 	= new BlockTheme(ORANGE_MAIN, ORANGE_SHADOW, ORANGE_LIGHT1, ORANGE_LIGHT2);
	public static BlockTheme ORANGE2 	= new BlockTheme(ORANGE2_MAIN, ORANGE2_SHADOW, ORANGE2_LIGHT1, ORANGE2_LIGHT2);
	public static BlockTheme BLUE 		= new BlockTheme(BLUE_MAIN, BLUE_SHADOW, BLUE_LIGHT1, BLUE_LIGHT2);
	public static BlockTheme LBLUE 		= new BlockTheme(LBLUE_MAIN, LBLUE_SHADOW, LBLUE_LIGHT1, LBLUE_LIGHT2);
	public static BlockTheme GREEN 		= new BlockTheme(GREEN_MAIN, GREEN_SHADOW, GREEN_LIGHT1, GREEN_LIGHT2);
	public static BlockTheme LIME 		= new BlockTheme(LIME_MAIN, LIME_SHADOW, LIME_LIGHT1, LIME_LIGHT2);
	public static BlockTheme PURPLE 	= new BlockTheme(PURPLE_MAIN, PURPLE_SHADOW, PURPLE_LIGHT1, PURPLE_LIGHT2);
	public static BlockTheme GRAY 		= new BlockTheme(GRAY_MAIN, GRAY_SHADOW, GRAY_LIGHT1, GRAY_LIGHT2);
	public static BlockTheme DARK_GRAY	= new BlockTheme(DGRAY_MAIN, DGRAY_SHADOW, DGRAY_LIGHT1, DGRAY_LIGHT2);
	public static BlockTheme RED 		= new BlockTheme(RED_MAIN, RED_SHADOW, RED_LIGHT1, RED_LIGHT2);
	
	/**
	 * Stores the given Color objects without copying them.
	 */
	public BlockTheme(Color main, Color shadow, Color light1, Color light2)
	{
		this.main = main;
		this.shadow = shadow;
		this.light1 = light1;
		this.light2 = light2;
	}
}
