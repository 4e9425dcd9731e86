/*
 * Builds the block palette submenus that open from an edit area's context menu, and turns a press
 * on a listed block into a new block placed in that area. The first call to build creates every
 * category submenu and caches it in a static field. It fills each submenu through buildMenu from a
 * tag array that mixes block tags, headers, row breaks and spacers. Later calls only re-attach the
 * cached submenus to the given menu and rebuild the two attribute submenus through
 * refreshAttributesMenus and refreshMenu. Every call stores the target edit area and drop point in
 * static fields, which the press handler of every MenuPanel reads. Each MenuPanel draws its live
 * block once into an image on first paint and shows only that image afterwards.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GradientPanel;
import callera.sw.util.comp.menus.DelayedMenu;
import callera.sw.util.comp.menus.DelayedPopupMenu;

/**
 * All state and methods are static, so one set of cached submenus is shared by every edit area
 * that opens the picker.
 */
public class BlockPicker
{
	/**
	 * Height given to every group header GradientPanel in the palette grids, including the
	 * attribute group headers.
	 */
	public static final int HEADER_HEIGHT = 19;

	/**
	 * Start and end colours of the header gradients, read once from Theme when the class loads.
	 */
	private static final Color c1 = Theme.BUTTON_BAR_START;	
	private static final Color c2 = Theme.BUTTON_BAR_END;

	/**
	 * True until the first build call; after that, build reuses the cached submenus below instead
	 * of creating new ones.
	 */
	private static boolean buildFromScratch = true;

	/**
	 * Cached category submenus, created on the first build and re-attached to the menu passed to
	 * each later call.
	 */
	private static DelayedMenu flowMenu, actor1Menu, actor2Menu, actor3Menu, actor4Menu;
	private static DelayedMenu sceneMenu, gameMenu, behaviorMenu;	
	private static DelayedMenu draw1Menu, draw2Menu;	
	private static DelayedMenu soundMenu, webMenu, mobileMenu, debugMenu, advancedMenu;
	/**
	 * The two attribute submenus, unlike the others, are emptied and refilled on every later build
	 * through refreshAttributesMenus.
	 */
	private static DelayedMenu attributesMenu, gameAttributesMenu;
	
	/**
	 * Edit area and point from the most recent build call. Both the press handler of every
	 * MenuPanel and refreshMenu read them, including panels built on earlier calls.
	 */
	private static EditArea currArea = null;
	private static int x = 0;
	private static int y = 0;
		
	/**
	 * Makes a category submenu with its icon and a popup border drawn on the left, bottom and
	 * right only; build replaces this border for the attributes submenu.
	 */
	public static DelayedMenu createMenu(String title, String icon)
	{
		DelayedMenu m = new DelayedMenu(title);
		m.setIcon(Loader.loadIcon(icon));
		m.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		return m;
	}
		
	/**
	 * Fills menu with the palette for edit area e, with x and y as the drop point for any block
	 * picked from it. popup is handed to each MenuPanel so that a pick can close the whole menu
	 * chain. The drawing submenus are attached only when the edited event is named "draw", and the
	 * mobile submenu only for a mobile project.
	 */
	public static void build(EditArea e, DelayedPopupMenu popup, DelayedMenu menu, int x, int y)
	{			
		Object[] tags;
		// Stored before either branch runs, so cached panels from earlier calls also place their
		// blocks in this area at this point.
		currArea = e;
		BlockPicker.x = x;
		BlockPicker.y = y;
		
		//-----for if-else determination
		ISnippet snip = (ISnippet) e.getSnippet();
		boolean isDrawing = false;
		try
		{
			// Looks up the edited event by its ID; any exception along the chain leaves isDrawing
			// false, so the drawing submenus are simply not attached.
			isDrawing = snip.getEvents().get(e.getEventID()).getName().equals("draw");
		}
		catch(Exception ex){}
		
		//These menus are decoupled from the actual menu to which they are attached
		//which is why we have 2 separate cases. 
		if(!buildFromScratch)
		{
			// Re-adds the cached submenu objects in the same order and under the same conditions
			// as the first-build branch below, so the two branches must be edited together. Adding
			// a Swing component that already has a parent moves it out of the menu it was last
			// attached to.
			menu.add(flowMenu);
			menu.addSeparator();
			menu.add(actor1Menu);
			menu.add(actor2Menu);
			menu.add(actor4Menu);
			menu.addSeparator();
			menu.add(sceneMenu);
			menu.add(actor3Menu);
			menu.addSeparator();
			menu.add(gameMenu);
			menu.add(behaviorMenu);
			menu.addSeparator();
			if(isDrawing)
			{
				menu.add(draw1Menu);
				menu.add(draw2Menu);
				menu.addSeparator();
			}
			menu.add(soundMenu);
			menu.addSeparator();
			menu.add(webMenu);
			
			if(G.getGame().isMobileProject())
			{
				menu.add(mobileMenu);
			}
			
			menu.addSeparator();
			menu.add(debugMenu);
			menu.add(advancedMenu);
			menu.addSeparator();
			menu.add(attributesMenu);
			menu.add(gameAttributesMenu);
			// Only the attribute submenus are rebuilt here, from the current attribute
			// definitions; all other submenus keep the panels made on the first call.
			refreshAttributesMenus(e, popup);
			return;
		}
		
		// Cleared before anything is built, so every later call takes the reuse branch above.
		buildFromScratch = false;

		// The drawing and mobile submenus are always created, filled and cached, even when this
		// first call is for another event or a web project, as later openings may show them.
		DelayedMenu flow = createMenu("Flow", "res/snippet/events/basic.png");
		DelayedMenu actor1 = createMenu("Actor Motion", "res/libraries/collision.png");
		DelayedMenu actor2 = createMenu("Actor Properties", "res/designer/actor.png");
		DelayedMenu actor4 = createMenu("Actor Appearance", "res/designer/actor-drawing.png");
		DelayedMenu actor3 = createMenu("Actors", "res/snippet/events/group.png");
		DelayedMenu scene = createMenu("Scene", "res/snippet/events/screen-scene.png");
		DelayedMenu game = createMenu("Game", "res/libraries/game.png");
		DelayedMenu behavior = createMenu("Behavior", "res/designer/step.png");
		DelayedMenu draw1 = createMenu("Drawing", "res/snippet/events/when-drawing.png");
		DelayedMenu draw2 = createMenu("Draw Properties", "res/designer/color.png");
		DelayedMenu sound = createMenu("Sound", "res/snippet/events/sound.png");
		DelayedMenu web = createMenu("Web", "res/designer/web.png");	
		DelayedMenu mobile = createMenu("Mobile", "res/snippet/events/tilt.png");	
		DelayedMenu debug = createMenu("Debug", "res/designer/console.png");
		DelayedMenu advanced = createMenu("Advanced", "res/snippet/events/advanced.png");
		DelayedMenu atts = createMenu("Attributes", "res/snippet/events/attributes.png");
		DelayedMenu gatts = createMenu("Game Attributes", "res/libraries/attribute.png");
		// The attributes submenu alone gets a border on all four sides.
		atts.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		
		// Stored for the reuse branch. Field names do not follow display order: actor3Menu holds
		// "Actors" and actor4Menu holds "Actor Appearance".
		flowMenu = flow;
		actor1Menu = actor1;
		actor2Menu = actor2;
		actor3Menu = actor3;
		actor4Menu = actor4;
		
		sceneMenu = scene;
		gameMenu = game;
		behaviorMenu = behavior;
		
		draw1Menu = draw1;
		draw2Menu = draw2;
		
		soundMenu = sound;
		webMenu = web;
		mobileMenu = mobile;
		debugMenu = debug;
		advancedMenu = advanced;
		attributesMenu = atts;
		gameAttributesMenu = gatts;
		
		menu.add(flow);
		menu.addSeparator();
		menu.add(actor1);
		menu.add(actor2);
		menu.add(actor4);
		menu.addSeparator();
		menu.add(scene);
		menu.add(actor3);
		menu.addSeparator();
		menu.add(game);
		menu.add(behavior);
		menu.addSeparator();
		if(isDrawing)
		{
			menu.add(draw1);
			menu.add(draw2);
			menu.addSeparator();
		}
		menu.add(sound);
		menu.addSeparator();
		menu.add(web);
		
		if(G.getGame().isMobileProject())
		{
			menu.add(mobile);
		}
		
		menu.addSeparator();
		menu.add(debug);
		menu.add(advanced);
		menu.addSeparator();
		menu.add(atts);
		menu.add(gatts);
		
	
		
		// --------------------------
		// FLOW
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Conditions", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"if", "else", "else-if", Box.createGlue(),
			new GradientPanel("Loops", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"while", "repeatu", "repeat", Box.createGlue(),
							"break", "continue", "stop", Box.createGlue(),
			new GradientPanel("Time", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"dolater", "periodic", null, Box.createGlue(),
							"cancel",  null , null
		};
		// Three columns: buildMenu lets counter run 0 to 2, so "if", "else" and "else-if" share
		// one row. A null ends a row early, so "dolater" and "periodic" form a row of two. After
		// "cancel" the first null closes its row and the second adds an empty filler row.
		buildMenu(e, 3, popup, flow, tags);
		
		
		// --------------------------
		// ACTOR MOTION
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Position / Angle", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"set-xy", "setangle", "rotate", "rotate2", 
							Box.createGlue(),
			new GradientPanel("Motion", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"set-dxy", "setvel", "push-shove", "twist",
							"push-shove2", "setav", 
							Box.createGlue(),
			new GradientPanel("Tweening", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"moveToBy", null, "spinToBy", null
		};
		
		// Two columns: "set-xy" and "setangle" fill one row, and "rotate" and "rotate2" fill the
		// next. A null after a lone tag, as after "moveToBy", leaves that block alone on its row.
		buildMenu(e, 2, popup, actor1, tags);
		
		
		// --------------------------
		// ACTOR PROPERTIES
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Actions", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"die", "recycle", "kill-leave-screen", null, 
							Box.createGlue(),
			new GradientPanel("Layers", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"setlayer", "backforward", 
							Box.createGlue(),
			new GradientPanel("Physics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"bullet-mode", "toggle-grav", "toggle-rot", "set-fric-bounce",
							Box.createGlue(),				
			new GradientPanel("Properties", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"ignore-screen-tolerance", "actor-set-prop"
		};
				
		// "die" and "recycle" share a row, while "kill-leave-screen" sits alone because the null
		// right after it ends the row.
		buildMenu(e, 2, popup, actor2, tags);
		
		
		// --------------------------
		// ACTOR APPEARANCE
		// --------------------------

		tags = new Object[] {
			new GradientPanel("Tweening", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"fadeInOut", null, "fadeTo", null, "scaleTo", null, Box.createGlue(),
			new GradientPanel("Animation", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"setanim", "set-frame", Box.createGlue(),
			new GradientPanel("Appearance", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"anchor-screen", "toggle-image", "unanchor-screen", null, Box.createGlue(),							
			new GradientPanel("Effects", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"apply-filter", "clear-filter" 
		};
				
		buildMenu(e, 2, popup, actor4, tags);
		
		
		// --------------------------
		// ACTORS
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Make Actors", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"create-actor3", null, "create-recycled-actor", null, "create-actor3-next", null, 
							Box.createGlue(),
			new GradientPanel("Get Actors", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
							"actors-on-screen", "actors-in-region", "actors-of-type3", "actors-in-group"
		};
				
		buildMenu(e, 2, popup, actor3, tags);
		
		
		// --------------------------
		// SCENE
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Regions", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"create-region", "delete-region", "move-region", "follow-region", 
				"resize-region1", "resize-region2", "reset-region", Box.createGlue(),
			new GradientPanel("Globals", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"camera-move", "setgrav", "camera-follow", 
				"offscreen", Box.createGlue(),
			new GradientPanel("Effects", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"shake-start", "showhide-layer",
				"shake-stop", "fadeTo-layer"		
		};
		
		buildMenu(e, 2, popup, scene, tags);
	
	
		// --------------------------
		// GAME
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Switch Scene", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"scene-change-new", null, 
			"scene-change-through", null, 
			Box.createGlue(),
			new GradientPanel("Reload Scene", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"scene-reload-new", null, 
			"scene-reload-through", null,
			Box.createGlue(),
			new GradientPanel("Pause", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"pause-unpause", "toggle-flxpause",
			Box.createGlue(),				
			new GradientPanel("Input", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),				
			"mousedisp", "simulate-key",
			Box.createGlue(),				
			new GradientPanel("Other", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"save-game", "toggle-fullscreen",
								"load-game", null		
		};
		
		buildMenu(e, 2, popup, game, tags);
	
	
		// --------------------------
		// BEHAVIOR
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Event Triggers", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"say", "scene-say", "shout", "scene-shout", "say-this", null,
			Box.createGlue(),
			new GradientPanel("Set Attributes", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"set-attribute", "scene-set-attribute",							
			Box.createGlue(),
			new GradientPanel("Toggle Behaviors", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"actor-enabledisable-snippet", "scene-enabledisable-snippet" ,
			"disable-snippet", null
		};
		
		buildMenu(e, 2, popup, behavior, tags);	


		// --------------------------
		// DRAWING
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Basics", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),							
			"draw-text", null, "draw-image-actor", null, 
			Box.createGlue(),
			new GradientPanel("Shapes", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"draw-line", "draw-pixel",
			"drawfill-rect", "drawfill-roundrect", 
			"drawfill-circle", null,
			Box.createGlue(),
			new GradientPanel("Polygons", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"begin-drawfill-poly", null,
			"add-to-poly", null,
			"end-poly", null
		};
		
		// The drawing blocks are split over two submenus, draw1 and draw2, which are always built
		// but attached only for draw events.
		buildMenu(e, 2, popup, draw1, tags);
		
		tags = new Object[] {
			new GradientPanel("Fonts & Color", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"set-color", "set-font-new", "set-font-color", null,
			Box.createGlue(),
			new GradientPanel("Opacity", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"set-alpha", "set-blend",
			Box.createGlue(),
			new GradientPanel("Stroke", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"set-stroke-color", 
			"set-thickness" ,
			Box.createGlue(),				
			new GradientPanel("Transforms", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
			"draw-transtoby", null,				
			"to-screen-space", "to-local-space"
		};
		
		buildMenu(e, 2, popup, draw2, tags);
		

		// --------------------------
		// WEB
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Sites", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"show-browser", null, "visit-site", "visit-site-post", Box.createGlue(),
			new GradientPanel("Kongregate", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"kong-init", "kong-submit", Box.createGlue(),
			new GradientPanel("Mochi", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"mochi-score-submit", "mochi-score-show", "mochi-ad-show", null, Box.createGlue(),
			new GradientPanel("Newgrounds", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"newgrounds-score-submit", "newgrounds-score-show", "newgrounds-medal-achieved", 
				"newgrounds-medal-move", "newgrounds-ad-show", null
		};
				
		buildMenu(e, 2, popup, web, tags);
		
		
		// --------------------------
		// MOBILE
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Input", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"joystick-show-hide", "joystick-set-xy", "vibrate", "swipe-show-hide", "for-each-touch-drag-release", 
				null, Box.createGlue(),
			new GradientPanel("Game Center", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"gamecenter-init", "gamecenter-achievement-reset",
				"gamecenter-board-submit", "gamecenter-board-show",
				"gamecenter-achievement-submit", "gamecenter-achievement-show", Box.createGlue(),
			new GradientPanel("Monetization", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"iap-buy", "iad-show-hide", Box.createGlue(),
			new GradientPanel("Other", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),				
				"ios-badge-number", null
		};

		buildMenu(e, 2, popup, mobile, tags);
		

		// --------------------------
		// SOUND
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Playback", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"play-sound4", "stop-sounds", Box.createGlue(),
			new GradientPanel("Volume", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"set-volume", "fade-sounds", Box.createGlue(),
			new GradientPanel("Channels", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"play-sound-channel", "control-sound-channel", "set-volume-channel", "fade-sound-channel"
		}; 
		
		buildMenu(e, 2, popup, sound, tags);
		
		
		// --------------------------
		// DEBUG
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Debugging", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"print", "enable-tile-wire", "disable-tile-wire", Box.createGlue(),
			new GradientPanel("Comments", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"comment-short", "comment-long"
		};
				
		// One column: inside buildMenu, columns drops to zero, so counter equals columns for every
		// tag and each block takes a whole row.
		buildMenu(e, 1, popup, debug, tags);				
		
		
		// --------------------------
		// ADVANCED
		// --------------------------
		
		tags = new Object[] {
			new GradientPanel("Code", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"custom-code", "code-long", Box.createGlue(),
			new GradientPanel("Platforms", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"do-flash", "do-ios", Box.createGlue(),
			new GradientPanel("Other", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT),
				"load-unload-atlas"
		};
				
		// The attribute submenus are filled last, from the current definitions rather than from a
		// fixed tag list.
		buildMenu(e, 1, popup, advanced, tags);
		
		
		// --------------------------
		// ATTRIBUTES
		// --------------------------

		generateAttMenus(e, popup, atts, gatts, x, y);
	}
	
	/**
	 * Lays out the menu's popup as a GridBagLayout grid built from contents. A String is a block
	 * tag shown as a clickable preview, and a GradientPanel is a full-width group header. A null
	 * ends the current row with a filler, and any other object, such as Box glue, becomes a
	 * full-width white spacer row. A tag whose block the parent panel does not return is skipped
	 * and takes no cell.
	 */
	private static void buildMenu(EditArea editArea, int columns, JComponent popupMenu, DelayedMenu menu, Object[] contents)
	{
		// Turned into the last index of a row: the cell placed when counter equals columns gets
		// REMAINDER and ends the row. For example, with 3 columns, counter values 0 and 1 get
		// width 1 and value 2 ends the row, giving three blocks per row.
		columns--;
		
		GridBagLayout l = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		// Installed on the popup itself; refreshMenu later reads this same layout back and casts
		// it, so it must stay a GridBagLayout.
		menu.getPopupMenu().setLayout(l);
		
		int counter = 0;
		for(Object o : contents)
		{
			//single line break
			if(o == null)
			{	
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0 / columns;
				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				
				l.setConstraints(comp, c);
				menu.add(comp);
				
				// Reset so that the next tag starts a new row at column zero.
				counter = 0;
			}
			
			//basic menu item
			else if(o instanceof String)
			{
				c.gridwidth = 1;
				c.fill = GridBagConstraints.BOTH;
				
				if(counter == columns)
				{
					c.gridwidth = GridBagConstraints.REMAINDER;
					// Set to -1 so that the increment after the block is added brings it back to 0
					// for the next row.
					counter = -1;
				}
				
				c.weightx = 1.0 / columns;

				// The tag is resolved to its Definition, and the preview is a clone of the block
				// the parent panel holds for that tag rather than that block itself.
				Definition d = Definitions.get().get(o);
				Block b = editArea.getParentPanel().getBlock(d.tag);
				
				if(b != null)
				{
					Block cloned = b.clone(false);
					cloned.setAlignmentX(0);
					MenuPanel p = new MenuPanel(popupMenu, menu, d);
					// The tooltip text is looked up in LanguagePack under the definition's help
					// key.
					p.setToolTipText(LanguagePack.get().get(d.guiHelpKey));
					p.add(cloned);
					l.setConstraints(p, c);
					menu.add(p);		
					// Only blocks actually placed are counted, so a skipped tag does not shift the
					// row break.
					counter++;
				}
			}
			
			//group header
			else if(o instanceof GradientPanel)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0;
				
				GradientPanel gp = (GradientPanel) o;
				// Header border: top and bottom lines only, in the background colour.
				gp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR));
				
				l.setConstraints(gp, c);
				menu.add(gp);
				
				counter = 0;
			}
			
			//spacer
			else
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0;
				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				
				l.setConstraints(comp, c);
				menu.add(comp);
				counter = 0;
			}
		}
	}

	/**
	 * One cell of the palette grid. It shows a block preview and highlights while hovered. On
	 * press, it adds a new block built from its Definition to the current edit area and closes the
	 * menus.
	 */
	static class MenuPanel extends JPanel
	{
		/**
		 * True while this panel is the hovered cell. mouseEntered clears it on every sibling
		 * MenuPanel in the same submenu, so at most one cell in it is highlighted.
		 */
		private boolean paintBackground = false;
		/**
		 * Holds the live block until the first paint and is null after that.
		 */
		private BlockWrapper wrapper;

		/**
		 * Snapshot of the block taken on the first paint, and the label that shows it in place of
		 * the live block.
		 */
		private Image img;
		private JLabel l;
		
		public MenuPanel(JComponent popupMenu, DelayedMenu parentMenu, Definition d)
		{
			super(new FlowLayout(FlowLayout.LEADING));
			// This dark colour is the highlight: paintComponent lets super.paintComponent fill
			// with it only while paintBackground is true.
			setBackground(new Color(0x464646));
			setOpaque(true);
			setDoubleBuffered(false);
				
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Reads the static currArea, x and y rather than values captured at
					// construction. A panel cached from an earlier build therefore drops its block
					// where the latest menu was opened.
					Block clone = Block.createBlock(d, currArea, x, y,  true);
					
					currArea.markDirty();
					
					// The new block gets a fresh group of its own, is refreshed, recorded for
					// undo, and then moved to x, y.
					Group newGroup = currArea.createGroup(true);
					newGroup.insertBlockAtTop(clone);
					currArea.refreshElement(clone);
					
					// AddBlock is an inner class of EditArea, so the edit is created bound to
					// currArea. It is committed to the parent panel's undo manager.
					EditArea.AddBlock edit = currArea.new AddBlock(clone, x, y);
					currArea.getParentPanel().getUndoManager().commitEdit(edit);
					currArea.moveElement(clone, x, y, true);
					
					// Hides the popup, then closes the menu chain in the way that fits its type;
					// within this class the popup handed in is always a DelayedPopupMenu.
					popupMenu.setVisible(false);
					
					if(popupMenu instanceof DelayedPopupMenu)
					{
						((DelayedPopupMenu) popupMenu).dismissHierarchy();
					}
					
					else if(popupMenu instanceof DelayedMenu)
					{
						((DelayedMenu) popupMenu).getOwnDelayedPopupMenu().dismissHierarchy();
					}
					
					else
					{
						// Plain Swing menus are closed by clearing the shared selection path.
						MenuSelectionManager.defaultManager().clearSelectedPath();;
					}
				}
				
				public void mouseEntered(MouseEvent e)
				{	
					// Clears the highlight on every other MenuPanel in the parent submenu and
					// repaints it, then highlights this panel.
					for(Component c : parentMenu.getMenuComponents())
					{
						if(c instanceof MenuPanel)
						{
							if(c == MenuPanel.this)
							{
								//do nothing
							}
							
							else
							{
								((MenuPanel) c).paintBackground = false;
								c.repaint();
							}
						}
					}
					
					paintBackground = true;	
					repaint();
				}
				
				public void mouseExited(MouseEvent e)
				{
					// The highlight is cleared only when the event point lies outside this panel's
					// bounds. The point is first converted to the parent's coordinates, which
					// getBounds uses. An exit reported while the pointer is still over the panel
					// keeps it highlighted.
					Point pt = new Point(e.getX(), e.getY());
					pt = SwingUtilities.convertPoint(MenuPanel.this, pt, getParent());					
					
					if(!getBounds().contains(pt))
					{
						paintBackground = false;
					}
					
					repaint();
				}
			});
		}
		
		/**
		 * Accepts exactly one block, wrapped in a BlockWrapper, and a second call throws. It must
		 * be called before the panel is first painted, because paintComponent reads the wrapper to
		 * make its snapshot.
		 */
		public void add(Block block)
		{
			if(wrapper != null) throw new IllegalStateException();
			
			wrapper = new BlockWrapper(block);
			super.add(wrapper);
		}
	
		public void paintComponent(Graphics g)
		{
			// Paints either the dark highlight or plain white, and gives the opaque label the same
			// background so the area around the image matches.
			g.clearRect(0, 0, getWidth(), getHeight());
			
			if(paintBackground)
			{
				super.paintComponent(g);
				if(l != null) l.setBackground(new Color(0x464646));
			}
			
			else
			{
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				
				if(l != null) l.setBackground(new Color(0xFFFFFF));
			}
			
			// First paint only: the block is drawn through its wrapper into an ARGB image. The
			// image is as wide as the block's preferred width and as tall as the wrapper layout's
			// preferred height. The wrapper and block are then removed, and a JLabel showing the
			// image replaces them, so later paints draw only the label.
			if(img == null)
			{
				int width = wrapper.getBlock().getPreferredSize().width;
				int height = wrapper.getLayout().preferredLayoutSize(wrapper).height;
				
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = (Graphics2D) img.getGraphics();
				g2.setClip(null);
				// Paints the wrapper into the image through this panel without the wrapper being
				// shown on screen.
				SwingUtilities.paintComponent(g2, wrapper, this, 0, 0, img.getWidth(null), img.getHeight(null));
				g2.dispose();
				
				wrapper.removeAll();
				removeAll();
				wrapper = null;
			
				l = new JLabel(new ImageIcon(img));
				l.setOpaque(true);
				l.setAlignmentX(0);
				add(l);
				
				// Revalidates so the layout takes up the label in place of the removed wrapper,
				// then repaints with it.
				revalidate();
				repaint();
			}
		}
	}
	
	/**
	 * Fills the two attribute submenus. atts gets every tag from getVariableSetBlocks in three
	 * columns with no headers. gatts gets tags from getVariableSetGameBlocks grouped under the
	 * Numbers, Text, Booleans and List headers, in that order, each group followed by a spacer. An
	 * empty submenu is disabled but still receives the GridBagLayout that refreshMenu later
	 * reuses.
	 */
	private static void generateAttMenus(EditArea editArea, JComponent popupMenu, DelayedMenu atts, DelayedMenu gatts, int x, int y)
	{
		ArrayList attTags = new ArrayList();
		int counter = 0;
		
		for(Definition d : Definitions.get().getVariableSetBlocks().values())
		{
			attTags.add(d.tag);
			counter++;
		}
		
		if(counter == 0)
		{
			atts.setEnabled(false);
		}
		
		// Three columns: counter values 0 and 1 take single cells and value 2 ends the row.
		buildMenu(editArea, 3, popupMenu, atts, attTags.toArray());

		
	//-----Game Attributes
		
		counter = 0;
		attTags = new ArrayList();
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> texts = new ArrayList<String>();
		ArrayList<String> booleans = new ArrayList<String>();
		ArrayList<String> lists = new ArrayList<String>();
		
		for(Definition d : Definitions.get().getVariableSetGameBlocks().values())
		{
			// Sorted by the type of each definition's first field. A definition whose first field
			// is none of these four types is left out of the menu and not counted.
			if(d.fields[0].equals(Definition.Type.NUMBER))
			{
				numbers.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.TEXT))
			{
				texts.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.BOOLEAN))
			{
				booleans.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.LIST))
			{
				lists.add(d.tag);
				counter++;
			}
		}
		
		if(numbers.size() > 0)
		{
			attTags.add(new GradientPanel("Numbers", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : numbers) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(texts.size() > 0)
		{
			attTags.add(new GradientPanel("Text", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : texts) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(booleans.size() > 0)
		{
			attTags.add(new GradientPanel("Booleans", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : booleans) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(lists.size() > 0)
		{
			attTags.add(new GradientPanel("List", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : lists) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		// counter holds the number of tags placed into the four groups; zero means gatts has no
		// blocks.
		if(counter == 0)
		{
			gatts.setEnabled(false);
		}
		
		buildMenu(editArea, 3, popupMenu, gatts, attTags.toArray());
	}
	
	//Rebuilds the contents of the cached attribute submenus.
		
	private static void refreshAttributesMenus(EditArea editArea, JComponent popupMenu)
	{
		// Gathers the same tags as generateAttMenus, with the same grouping, so the two must
		// change together. Unlike generateAttMenus, it re-enables a submenu once definitions exist
		// again and rebuilds it in place through refreshMenu.
		ArrayList attTags = new ArrayList();
		int counter = 0;
		
		//dismiss and clear submenu if empty
		for(Definition d : Definitions.get().getVariableSetBlocks().values())
		{
			attTags.add(d.tag);
			counter++;
		}
		
		if(counter == 0)
		{
			// An empty submenu has its own popup chain closed first, then is cleared and disabled;
			// refreshMenu is still called and just empties it again.
			attributesMenu.getOwnDelayedPopupMenu().dismissHierarchy();
			attributesMenu.removeAll();
			attributesMenu.setEnabled(false);
		}
		
		else
		{
			// Re-enabled here because an earlier call may have disabled it.
			attributesMenu.setEnabled(true);
		}
		
		// refreshMenu builds from currArea, which build set to this same edit area before calling
		// here.
		refreshMenu(3, popupMenu, attributesMenu, attTags.toArray());

		
	//-----Game Attributes

		//dismiss and clear submenu if empty
		counter = 0;
		attTags = new ArrayList();
		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<String> texts = new ArrayList<String>();
		ArrayList<String> booleans = new ArrayList<String>();
		ArrayList<String> lists = new ArrayList<String>();
		
		for(Definition d : Definitions.get().getVariableSetGameBlocks().values())
		{
			if(d.fields[0].equals(Definition.Type.NUMBER))
			{
				numbers.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.TEXT))
			{
				texts.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.BOOLEAN))
			{
				booleans.add(d.tag);
				counter++;
			}
			
			if(d.fields[0].equals(Definition.Type.LIST))
			{
				lists.add(d.tag);
				counter++;
			}
		}
		
		if(numbers.size() > 0)
		{
			attTags.add(new GradientPanel("Numbers", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : numbers) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(texts.size() > 0)
		{
			attTags.add(new GradientPanel("Text", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : texts) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(booleans.size() > 0)
		{
			attTags.add(new GradientPanel("Booleans", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : booleans) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(lists.size() > 0)
		{
			attTags.add(new GradientPanel("List", c1, c2, Theme.BORDER_COLOR, HEADER_HEIGHT));
			for(String d : lists) attTags.add(d);
			attTags.add(Box.createGlue());
		}
		
		if(counter == 0)
		{
			// Same handling as for the attributes submenu: close its popup chain, clear it and
			// disable it.
			gameAttributesMenu.getOwnDelayedPopupMenu().dismissHierarchy();
			gameAttributesMenu.removeAll();
			gameAttributesMenu.setEnabled(false);
		}
		
		else
		{
			gameAttributesMenu.setEnabled(true);
		}
		
		refreshMenu(3, popupMenu, gameAttributesMenu, attTags.toArray());
	}
	
	
	/**
	 * Uses the same grid rules as buildMenu, but first empties the menu and reuses the
	 * GridBagLayout that buildMenu installed on its popup. The cast fails if buildMenu never ran
	 * for this menu. Blocks are taken from the static currArea rather than a parameter.
	 */
	private static void refreshMenu(int columns, JComponent popupMenu, DelayedMenu menu, Object[] contents)
	{
		columns--;
		int counter = 0;
		
		// Every refresh replaces all MenuPanels, so each preview is snapshotted again on its first
		// paint.
		menu.removeAll();
		
		GridBagLayout layout = (GridBagLayout) menu.getPopupMenu().getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		for(Object o : contents)
		{
			if(o == null)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0 / columns;
				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				
				layout.setConstraints(comp, c);
				menu.add(comp);
				
				counter = 0;
			}
			
			else if(o instanceof String)
			{
				c.gridwidth = 1;
				c.fill = GridBagConstraints.BOTH;
				
				if(counter == columns)
				{
					c.gridwidth = GridBagConstraints.REMAINDER;
					counter = -1;
				}
				
				c.weightx = 1.0 / columns;

				Definition d = Definitions.get().get(o);
				// Skips tags whose block the parent panel of currArea does not return, as
				// buildMenu does.
				Block b = currArea.getParentPanel().getBlock(d.tag);
				
				if(b != null)
				{
					Block cloned = b.clone(false);
					cloned.setAlignmentX(0);
					MenuPanel p = new MenuPanel(popupMenu, menu, d);
					p.setToolTipText(LanguagePack.get().get(d.guiHelpKey));
					p.add(cloned);
					layout.setConstraints(p, c);
					menu.add(p);		
					counter++;
				}
			}
			
			else if(o instanceof GradientPanel)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0;
				
				GradientPanel gp = (GradientPanel) o;
				gp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR));
				
				layout.setConstraints(gp, c);
				menu.add(gp);
				
				counter = 0;
			}
			
			else
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;
				c.weightx = 1.0;
				
				Component comp = new JPanel();
				comp.setBackground(Color.white);
				
				layout.setConstraints(comp, c);
				menu.add(comp);
				counter = 0;
			}
		}
	}
}
