/*
 * Builds and keeps one shared registry from block tag to Definition; the class is itself that map,
 * created on first use. On first use get() fills the named dropdown tables, parses every row of
 * the BLOCKS table into a Definition that carries AS3, HAXE and Objective-C code, and then hands
 * the registry to Converters. Attribute getter and setter blocks are added later. Each one goes
 * into the main map and also into one of four side maps, so closedGame can drop exactly those
 * tags. Old tags are keyed to converters in two tables that the convert methods look up. Dropdowns
 * must exist before rows are parsed, because dropdown slots are resolved by name.
 */
package callera.sw.editors.snippet.designer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callera.core.engine.input.IControl;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.editors.snippet.designer.Block.BlockType;
import callera.sw.editors.snippet.designer.Definition.Category;
import callera.sw.editors.snippet.designer.Definition.Type;
import callera.sw.editors.snippet.designer.codemap.BasicCodeMap;
import callera.sw.editors.snippet.designer.codemap.CodeMap;
import callera.sw.editors.snippet.designer.dropdown.ActorTypeConverter;
import callera.sw.editors.snippet.designer.dropdown.ActorTypeDropdownConverter;
import callera.sw.editors.snippet.designer.dropdown.BlendConverter;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.editors.snippet.designer.dropdown.JavaConverter;
import callera.sw.editors.snippet.designer.dropdown.TransitionInConverter;
import callera.sw.editors.snippet.designer.dropdown.TransitionOutConverter;
import callera.sw.editors.snippet.designer.dropdown.TransitionThroughConverter;
import callera.sw.editors.snippet.designer.dropdown.TrigConverter;
import callera.sw.editors.snippet.designer.dropdown.TrueFalseConverter;

/**
 * The registry of block definitions, by tag. The built-in blocks come from BLOCKS below; the
 * getters and setters of attributes and game attributes are added and removed as they are made.
 * Their text is "bl.&lt;tag&gt;" in blocks.lang, their help "bl.&lt;tag&gt;.help" in blockhelp.lang.
 *
 * A row of BLOCKS is: tag | category | type (Normal, Action, Wrapper, Event) | return type or - |
 * slot types or - | AS3 code [| HAXE code [| OBJC code]]. In the slots, CODE is the body of a
 * wrapper and D:name a dropdown made in initDropdowns. In the code, "~" takes the slots in order and "\n"
 * breaks the line; a missing HAXE or OBJC column is derived from the AS3 code, "_" is no code.
 */
@SuppressWarnings("serial")
public class Definitions extends HashMap<String, Definition>
{
	/**
	 * Assigned only inside get(); closedGame reads it but never creates it.
	 */
	private static Definitions instance;
	
	/**
	 * Placeholder for slots without a dropdown.
	 */
	public static DropdownData blank = new DropdownData(new Object[0], null);
	
	/**
	 * Getter blocks of attributes by tag. Every entry is also a value in the main map under the
	 * same tag, and closedGame walks these four side maps to learn which tags to remove.
	 */
	private HashMap<String, Definition> getBlocks = new HashMap<String, Definition>();
	/**
	 * Setter counterpart of getBlocks, filled by createSetVariableBlock.
	 */
	private HashMap<String, Definition> setBlocks = new HashMap<String, Definition>();
	/**
	 * Game attribute getters, filled by createGetGameVariableBlock.
	 */
	private HashMap<String, Definition> getGameBlocks = new HashMap<String, Definition>();
	/**
	 * Game attribute setters, filled by createSetGameVariableBlock.
	 */
	private HashMap<String, Definition> setGameBlocks = new HashMap<String, Definition>();
	
	/**
	 * Simple converters keyed by the old tag they handle; registering the same old tag again
	 * replaces the earlier converter.
	 */
	private HashMap<String, BlockConverter> converters = new HashMap<String, BlockConverter>();
	/**
	 * Converters that rework a block already built, keyed by old tag and read only by
	 * complexConvertBlock.
	 */
	private HashMap<String, ComplexBlockConverter> complexConverters = new HashMap<String, ComplexBlockConverter>();
	
	/**
	 * Filled once by initDropdowns and read by parseRow wherever a slot is written "D:name". A
	 * name missing here raises no error; it leaves that slot's dropdown data null.
	 */
	private HashMap<String, DropdownData> dropdowns = new HashMap<String, DropdownData>();
	
	/**
	 * Synchronized on the class, so concurrent first calls build the registry only once, and later
	 * callers wait until init has finished before they receive it.
	 */
	public static synchronized Definitions get()
	{
		if(instance == null)
		{
			// The field is set before init runs, and the lock is reentrant. A call to get() made
			// during init on the same thread therefore returns this half-filled registry instead
			// of starting a second one.
			instance = new Definitions();
			instance.init();
		}
		
		return instance;
	}
	
	/**
	 * Builds the registry on first use; an unknown tag gives null, as HashMap.get does.
	 */
	public static Definition fetch(String tag)
	{
		return get().get(tag);
	}
	
	/**
	 * Forgets the attribute blocks of the closed game.
	 */
	public static void closedGame()
	{
		// Without a registry there are no attribute blocks to forget, and returning here avoids
		// parsing the whole table only to clear it.
		if(instance == null)
		{
			return;
		}
		
		// Each tag is removed from the main map before its side map is emptied. Clearing first
		// would lose the list of tags, and their definitions would stay reachable through fetch.
		for(Map<String, Definition> m : instance.attributeMaps())
		{
			for(String tag : m.keySet())
			{
				instance.remove(tag);
			}
			
			// Emptied only after its tags are gone, so the next game starts with four empty side
			// maps.
			m.clear();
		}
	}
	
	/**
	 * The list holds the live field maps, not copies, so clearing an entry clears the field
	 * itself; each call makes a new list.
	 */
	private ArrayList<Map<String, Definition>> attributeMaps()
	{
		ArrayList<Map<String, Definition>> list = new ArrayList<Map<String, Definition>>();
		list.add(getBlocks);
		list.add(setBlocks);
		list.add(getGameBlocks);
		list.add(setGameBlocks);
		return list;
	}
	
	/**
	 * Private, so get() is the only way to build the registry and the only caller of init.
	 */
	private Definitions()
	{
	}
	
	private void init()
	{
		// Must come first. parseRow resolves every "D:name" slot from the dropdowns map, and with
		// that map still empty every dropdown slot would get null data.
		initDropdowns();
		
		// Splits only on real line breaks. The code column writes its own breaks as a backslash
		// followed by "n", so they survive this split and code() later turns them into line
		// breaks.
		for(String row : BLOCKS.split("\n"))
		{
			// Empty or whitespace-only lines are skipped, so a blank line in the table causes no
			// parse error.
			if(row.trim().length() > 0)
			{
				Definition d = parseRow(row.trim());
				// If a tag appears twice in the table, only its later row is kept, because put
				// replaces.
				put(d.tag, d);
			}
		}
		
		// The Converters object is not kept; only what its constructor does with this registry
		// remains. It runs after every built-in row is in place.
		new Converters(this);
	}
	
	/* ==================================================================
	 * Attribute blocks
	 * ================================================================== */
	
	private Definition attributeBlock(String tag, Category category, Type[] types, DropdownData[] dropdowns, CodeMap codeMap, String langKey, BlockType blockType, Type returnType, String displayName)
	{
		// Unlike parsed rows, which always use "bl." plus the tag, the caller chooses the language
		// key here.
		Definition d = new Definition(category, tag, types, codeMap, langKey, blockType, returnType);
		
		// Getter blocks pass null and skip this step; setter blocks may pass one dropdown entry
		// per slot.
		if(dropdowns != null)
		{
			d.initDropdowns(dropdowns);
		}
		
		// parseRow never sets this flag, so it is what marks a definition as made here rather than
		// from the table.
		d.setAttributeBlock(true);
		// The block's whole text becomes the one given display name.
		d.resetText(new String[] { displayName });
		// put replaces any definition already under this tag, built-in ones included. The matching
		// side map is updated by the create method that called this one.
		put(tag, d);
		
		return d;
	}
	
	public void createGetVariableBlock(String tag, Category category, Type[] types, CodeMap codeMap, String langKey, BlockType blockType, Type returnType, String displayName)
	{
		// Files the block in the main map and in getBlocks in one step, so both closedGame and
		// removeGetBlock can find it. Calling again with the same tag replaces the entry in both
		// maps.
		getBlocks.put(tag, attributeBlock(tag, category, types, null, codeMap, langKey, blockType, returnType, displayName));
	}
	
	public void createSetVariableBlock(String tag, Category category, Type[] types, DropdownData[] dropdowns, CodeMap codeMap, String langKey, BlockType blockType, Type returnType, String displayName)
	{
		// Like the getter, but with per-slot dropdowns, and filed under setBlocks.
		setBlocks.put(tag, attributeBlock(tag, category, types, dropdowns, codeMap, langKey, blockType, returnType, displayName));
	}
	
	public void createGetGameVariableBlock(String tag, Category category, Type[] types, CodeMap codeMap, String langKey, BlockType blockType, Type returnType, String displayName)
	{
		// Game attribute getter, filed under getGameBlocks.
		getGameBlocks.put(tag, attributeBlock(tag, category, types, null, codeMap, langKey, blockType, returnType, displayName));
	}
	
	public void createSetGameVariableBlock(String tag, Category category, Type[] types, DropdownData[] dropdowns, CodeMap codeMap, String langKey, BlockType blockType, Type returnType, String displayName)
	{
		// Game attribute setter with dropdowns, filed under setGameBlocks.
		setGameBlocks.put(tag, attributeBlock(tag, category, types, dropdowns, codeMap, langKey, blockType, returnType, displayName));
	}
	
	public void removeGetBlock(String tag)
	{
		// Removes the tag from the main map whatever it names, even when getBlocks does not hold
		// it. Removing a tag that is absent from either map does nothing.
		remove(tag);
		getBlocks.remove(tag);
	}
	
	public void removeSetBlock(String tag)
	{
		// Same two steps as removeGetBlock, for attribute setters.
		remove(tag);
		setBlocks.remove(tag);
	}
	
	public void removeGetGameBlock(String tag)
	{
		// Same two steps, for game attribute getters.
		remove(tag);
		getGameBlocks.remove(tag);
	}
	
	public void removeSetGameBlock(String tag)
	{
		// Same two steps, for game attribute setters.
		remove(tag);
		setGameBlocks.remove(tag);
	}
	
	public Map<String, Definition> getVariableGetBlocks()
	{
		// Returns the field itself, so a caller's changes alter what closedGame will later remove.
		return getBlocks;
	}
	
	public Map<String, Definition> getVariableSetBlocks()
	{
		return setBlocks;
	}
	
	public Map<String, Definition> getVariableGetGameBlocks()
	{
		return getGameBlocks;
	}
	
	public Map<String, Definition> getVariableSetGameBlocks()
	{
		return setGameBlocks;
	}
	
	/* ==================================================================
	 * Conversion of old blocks
	 * ================================================================== */
	
	public void addBlockConverter(BlockConverter converter, String oldTag, String newTag, Object[] data)
	{
		// The converter learns the old-to-new mapping and its data before it is keyed by the old
		// tag. One converter object may be registered under several old tags, and each call keys
		// it once more.
		converter.mapDefinition(oldTag, newTag, data);
		converters.put(oldTag, converter);
	}
	
	public void addComplexBlockConverter(ComplexBlockConverter converter, String oldTag, String newTag, Object[] data)
	{
		// Same order as addBlockConverter, but into the table that complexConvertBlock reads.
		converter.mapDefinition(oldTag, newTag, data);
		complexConverters.put(oldTag, converter);
	}
	
	/**
	 * The block an old tag turns into, or null when there is no rule for it.
	 */
	public Block convertBlock(String tag, ArrayList<Block> blocks, ArrayList<AbstractField> fields, EditArea area)
	{
		// A tag with no rule gives null, which lets the caller tell an unconverted tag from a
		// converted one.
		BlockConverter c = converters.get(tag);
		return c == null ? null : c.convertBlock(tag, blocks, fields, area);
	}
	
	/**
	 * The block a read block of an old tag turns into; the block itself when there is no rule.
	 */
	public Block complexConvertBlock(String tag, Block block, EditArea area, boolean headless)
	{
		ComplexBlockConverter c = complexConverters.get(tag);
		
		// With no rule, or no block to work on, the block is returned unchanged; a null block
		// gives null even when a rule exists.
		if(c == null || block == null)
		{
			return block;
		}
		
		// The converter may hand back the same block, changed or not, or a new one; the check
		// below tells these apart by identity.
		Block b = c.convertBlock(tag, block, area, headless);
		
		if(area != null && b != block)
		{
			// A replacement block takes the old one's place in the edit area. Headless work passes
			// no area and skips this, and so does a converter that returned the block it was
			// given.
			area.removeElement(block, false);
		}
		
		return b;
	}
	
	/* ==================================================================
	 * Dropdowns
	 * ================================================================== */
	
	public static DropdownData getActorTypeDropdown()
	{
		// Builds a new DropdownData on every call, so each caller gets its own converters.
		return new DropdownData(new ActorTypeDropdownConverter(), new ActorTypeConverter());
	}
	
	/**
	 * The game's controls; a control's code is its name.
	 */
	public static DropdownData getControlDropdown()
	{
		// Items are read each time getItems runs, so the list follows whichever game is open at
		// that moment.
		return new DropdownData(new DropdownData.DropdownConverter()
		{
			public int getIDForItem(Object item)
			{
				// Any item that is not a control maps to ID 0.
				return item instanceof IControl ? ((IControl) item).getID() : 0;
			}
			
			public Object[] getItems()
			{
				ArrayList<IControl> list = new ArrayList<IControl>();
				
				// With no game open the list stays empty instead of failing.
				if(G.getGame() != null)
				{
					list.addAll(G.getGame().getNewController().values());
				}
				
				// Sorted by name without regard to case, so "jump" comes before "Shoot".
				Collections.sort(list, new Comparator<IControl>()
				{
					public int compare(IControl a, IControl b)
					{
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
				
				return list.toArray();
			}
		}, new JavaConverter()
		{
			public String toJava(int dropdownID, Block b, int index, Object value, String language)
			{
				String name = "\"" + ((IControl) value).getName() + "\"";
				// The name is quoted as a string literal, and only the language "OBJC" adds the
				// "@" prefix. A control named Jump gives "Jump" in AS3 and HAXE and @"Jump" in
				// Objective-C.
				return language.equals("OBJC") ? "@" + name : name;
			}
		});
	}
	
	/**
	 * The game's scenes; a scene's code is its ID.
	 */
	public static DropdownData getSceneDropdown()
	{
		return new DropdownData(new DropdownData.DropdownConverter()
		{
			public int getIDForItem(Object item)
			{
				// Any item that is not a scene maps to ID 0.
				return item instanceof SceneModel ? ((SceneModel) item).getID() : 0;
			}
			
			public Object[] getItems()
			{
				// With no open game the dropdown offers nothing.
				return G.getGame() == null ? new Object[0] : G.getGame().getScenes().toArray();
			}
		}, new JavaConverter()
		{
			public String toJava(int dropdownID, Block b, int index, Object value, String language)
			{
				// The scene's ID as decimal text, the same in every language, so scene 4 gives
				// "4". The value must be a SceneModel, or the cast throws.
				return "" + ((SceneModel) value).getID();
			}
		});
	}
	
	/**
	 * The game's sounds; a sound's code fetches it by ID.
	 */
	public static DropdownData getSoundDropdown()
	{
		return new DropdownData(new DropdownData.DropdownConverter()
		{
			public int getIDForItem(Object item)
			{
				// Any item that is not a resource maps to ID 0.
				return item instanceof Resource ? ((Resource) item).getID() : 0;
			}
			
			public Object[] getItems()
			{
				// All of the game's sounds, or none when no game is open.
				return G.getGame() == null ? new Object[0] : G.getGame().getAllSounds().toArray();
			}
		}, new JavaConverter()
		{
			public String toJava(int dropdownID, Block b, int index, Object value, String language)
			{
				int ID = ((Resource) value).getID();
				// Sound 12 gives "getSound(12)" in AS3 and HAXE and "[self getSound:12]" in
				// Objective-C.
				return language.equals("OBJC") ? "[self getSound:" + ID + "]" : "getSound(" + ID + ")";
			}
		});
	}
	
	/**
	 * A fixed dropdown from "label=code" items; the code is the same in every language.
	 */
	private void list(String name, String... items)
	{
		// Labels and codes are parallel arrays: the label at a position is shown, and the code at
		// the same position is emitted.
		final String[] labels = new String[items.length];
		final String[] codes = new String[items.length];
		
		for(int i = 0; i < items.length; i++)
		{
			// Only the first '=' splits an item, so a code may itself contain '='. "equal to==="
			// yields label "equal to" and code "==", and "current=" yields an empty code. Every
			// item needs at least one '='; without one, indexOf returns -1 and substring throws.
			int eq = items[i].indexOf('=');
			labels[i] = items[i].substring(0, eq);
			codes[i] = items[i].substring(eq + 1);
		}
		
		// The code is chosen by the selected position, not by the value, and the language argument
		// is ignored. Registering the same name twice keeps only the last list.
		dropdowns.put(name, new DropdownData(labels, new JavaConverter()
		{
			public String toJava(int dropdownID, Block b, int index, Object value, String language)
			{
				return codes[index];
			}
		}));
	}
	
	private void list(String name, JavaConverter converter, String... labels)
	{
		// Only labels are given; the converter alone decides the code for each one.
		dropdowns.put(name, new DropdownData(labels, converter));
	}
	
	/**
	 * Each name here is what a "D:name" slot in BLOCKS refers to, and the selected code replaces
	 * that slot's "~" in the row's code.
	 */
	private void initDropdowns()
	{
		// The codes are the listener's own parameter names, so in event-key-press-release
		// "if(wrapper.enabled && ~)" becomes a test of pressed or of released.
		list("pressrelease", "pressed=pressed", "released=released");
		// Completes "simulateKey~(~)", giving for example "simulateKeyRelease(c)".
		list("pressrelease2", "press=Press", "release=Release");
		// Compared with mouseState in the mouse-over events, so choosing "leaves" yields "-1 ==
		// mouseState".
		list("mouseactor", "enters=1", "leaves=-1", "presses on=2", "releases on=3");
		list("touch", "touched=1", "dragged=2", "released=3");
		list("touch2", "touched=Down", "dragged=Dragged", "released=Released");
		list("touchxy", "x=X", "y=Y");
		// Compared with direction in event-device-swipe and passed to isSwiped in swipe-show-hide.
		list("swipe", "left=0", "right=1", "up=2", "down=3");
		// Compared with the listener's lost flag, so "loses" is true and "gains" is false.
		list("focus", "loses=true", "gains=false");
		// Compared with the paused flag of event-paused.
		list("pausedunpaused", "paused=true", "unpaused=false");
		// Compared with the created flag of the create and kill events, so "dies" tests for false.
		list("createdie", "is created=true", "dies=false");
		// Compared with the entered flag of the region and screen events.
		list("enterexit", "enters=true", "leaves=false");
		// Placed between the two numbers of event-att-number, so "at least" gives "(a >= b)".
		list("numcompare", "less than=<", "equal to===", "more than=>", "at most=<=", "at least=>=");
		// TrueFalseConverter supplies the code for each of the two labels.
		list("truefalse", new TrueFalseConverter(), "true", "false");
		list("onoff", new TrueFalseConverter(), "on", "off");
		list("isisnot", "is=true", "is not=false");
		// Fills "~ ~= Number(~);", so "increment" gives for example "x += Number(1);".
		list("incdec", "increment=+", "decrement=-");
		list("minmax", "min=min", "max=max");
		// The Math method name for roundnew's "Math.~(~)"; "round up" gives "Math.ceil(x)".
		list("round", "round=round", "round up=ceil", "round down=floor");
		// The method name inside to-degreesradians' "Utils.~(~)".
		list("degrad", "to degrees=toDegrees", "to radians=toRadians");
		list("trig", new TrigConverter(), "sin", "cos", "tan", "asin", "acos", "atan");
		// "ln" selects Math.log and "exp" selects Math.exp.
		list("lnexp", "ln=log", "exp=exp");
		// Fills str-beforeafter's "(~.localeCompare(~) ~ 0)", so "before" gives
		// "(a.localeCompare(b) < 0)".
		list("beforeafter", "before=<", "after=>");
		// Method names for str-toupperlower's "~.~()".
		list("case", "uppercase=toUpperCase", "lowercase=toLowerCase");
		// The index passed to isDevice in is-iphone-ipad, whose AS3 and HAXE code is a plain
		// false.
		list("device", "iPhone=0", "iPad=1");
		list("loadunload", "load=load", "unload=unload");
		// In the value row "(~ ~ null)" this gives "(x != null)" or "(x == null)".
		list("hasval", "has a value=!=", "has no value===");
		// Completes "isKey~(~)", giving for example "isKeyPressed(c)".
		list("keystate", "down=Down", "pressed=Pressed", "released=Released");
		list("special", "shift=Shift", "ctrl=Ctrl");
		list("mousestate", "down=Down", "pressed=Pressed", "released=Released");
		// "current" emits nothing, so mousexy's "getMouse~~()" becomes "getMouseX()", while
		// "pressed" gives "getMousePressedX()".
		list("mousewhen", "current=", "pressed=Pressed", "released=Released");
		list("xyupper", "x=X", "y=Y");
		list("amouse", "down on=Down", "pressed on=Pressed", "released on=Released", "over=Over");
		// Forms the verb of "~MouseCursor();", "~Joystick();" and "~Ads();", and the actor method
		// name in toggle-image.
		list("showhide", "show=show", "hide=hide");
		// Same codes as showhide, but listed with "hide" first.
		list("showhide2", "hide=hide", "show=show");
		list("xyz", "x=x", "y=y", "z=z");
		// The codes are whole calls placed after the actor and a dot in get-xy, for example
		// "a.getXCenter()".
		list("xy6", "x=getX()", "y=getY()", "x (center)=getXCenter()", "y (center)=getYCenter()", "x on screen=getScreenX()", "y on screen=getScreenY()");
		// The setter name in set-xy's "~.~(~);", so "x" gives "a.setX(5);".
		list("setxy", "x=setX", "y=setY");
		list("xv", "x-speed=getXVelocity()", "y-speed=getYVelocity()");
		list("setxv", "x-speed=setXVelocity", "y-speed=setYVelocity");
		list("fricbounce", "friction=setFriction", "bounciness=setBounciness");
		// Inserted into get-xy, "half width" yields "a.getWidth() / 2".
		list("wh4", "width=getWidth()", "height=getHeight()", "half width=getWidth() / 2", "half height=getHeight() / 2");
		// Method names for backforward's "~.~();".
		list("layermove", "back one=moveBack", "forward one=moveForward", "to back=moveToBottom", "to front=moveToTop");
		// Completes "move~" and "spin~", giving for example "moveTo" or "spinBy".
		list("toby", "by=By", "to=To");
		list("fade", "in=In", "out=Out");
		// Completes "fade~AllSounds" and "fade~Channel", giving for example "fadeInAllSounds".
		list("fadeinout", "in=In", "out=Out");
		// Each code is a whole easing expression, passed as the last argument of the tween rows.
		list("easing", "linear=Linear.easeNone", "ease in=Quad.easeIn", "ease out=Quad.easeOut", "ease in and out=Quad.easeInOut", "bounce=Bounce.easeOut", "elastic=Elastic.easeOut", "back=Back.easeOut");
		// Passed as the last argument of the create-actor rows.
		list("frontback", "front=Script.FRONT", "middle=Script.MIDDLE", "back=Script.BACK");
		list("xyreg", "x=getX()", "y=getY()");
		list("whreg", "width=getWidth()", "height=getHeight()");
		list("gravxy", "x=x", "y=y");
		list("scenewh", "width=getSceneWidth()", "height=getSceneHeight()", "width in tiles=getSceneWidthInTiles()", "height in tiles=getSceneHeightInTiles()");
		list("tilewh", "width=getTileWidth()", "height=getTileHeight()");
		list("screenxy", "x=getScreenX()", "y=getScreenY()");
		list("screenwh", "width=getScreenWidth()", "height=getScreenHeight()");
		list("pauseunpause", "pause=pause", "unpause=unpause");
		// The transition dropdowns get their code from their converters. In the scene rows each
		// transition's "~" is followed directly by the duration's "~" and then ")".
		list("transout", new TransitionOutConverter(), "fade out", "blinds", "bubbles", "circle", "pixelize", "rectangle");
		list("transin", new TransitionInConverter(), "fade in", "blinds", "bubbles", "circle", "pixelize", "rectangle");
		list("transthrough", new TransitionThroughConverter(), "crossfade", "slide up", "slide down", "slide left", "slide right");
		list("idname", "ID=playerID", "name=playerName");
		list("iapinfo", "title=Title", "description=Description", "price=Price");
		// Completes "~Sound(~)" and "~SoundOnChannel", so "loop" gives "loopSound(s)".
		list("playloop", "play=play", "loop=loop");
		list("chanctl", "stop=stop", "pause=pause", "resume=resume");
		list("enable", "enable=enable", "disable=disable");
		// Completes "g.~Rect" and its siblings, so "fill" gives "g.fillRect(...)".
		list("drawfill", "draw=draw", "fill=fill");
		// Capitalised for "g.begin~Polygon()", so "fill" gives "g.beginFillPolygon()".
		list("drawfill2", "draw=Draw", "fill=Fill");
		list("transtoby", "translate by=translate", "translate to=translateTo");
		list("blend", new BlendConverter(), "add", "alpha", "darken", "difference", "erase", "hard light", "invert", "lighten", "multiply", "normal", "overlay", "screen", "subtract");
		// Placed after "event." in the collision rows, so "other actor" gives "event.otherActor".
		list("ab", "this actor=thisActor", "other actor=otherActor");
		// Combined with ab in "event.~HitA~", for example "event.thisActorHitATile".
		list("coltype", "actor=Actor", "terrain=Terrain", "tile=Tile", "sensor=Sensor");
		// Read from the loop variable point in collision-xynxy, for example "point.normalX".
		list("colpoint", "x=x", "y=y", "x normal=normalX", "y normal=normalY");
	}
	
	/* ==================================================================
	 * Rows
	 * ================================================================== */
	
	private Definition parseRow(String row)
	{
		// The separator needs whitespace on both sides of the pipe, so "(~ || ~)" in the or row
		// stays in one column. A pipe meant as a column break must always have a space on each
		// side.
		String[] p = row.split("\\s\\|\\s");
		
		for(int i = 0; i < p.length; i++)
		{
			// Trimming makes the names below match exactly even if extra spaces surround a column.
			p[i] = p[i].trim();
		}
		
		String tag = p[0];
		// The name must match a Category constant exactly. An unknown name throws
		// IllegalArgumentException, and init stops at that row.
		Category category = Category.valueOf(p[1]);
		// N, A, W and E select the four block types; any other letter gives LITERAL, which no
		// built-in row uses.
		BlockType blockType = p[2].equals("N") ? BlockType.NORMAL : p[2].equals("A") ? BlockType.ACTION : p[2].equals("W") ? BlockType.WRAPPER : p[2].equals("E") ? BlockType.EVENT : BlockType.LITERAL;
		// "-" means no return value; otherwise the column must name a Type constant such as
		// "NUMBER".
		Type returnType = p[3].equals("-") ? Type.VOID : Type.valueOf(p[3]);
		
		// Slots are separated by single spaces, so "ACTOR D:touch CODE" gives three, and "-" gives
		// none. The two arrays below are indexed by slot.
		String[] slots = p[4].equals("-") ? new String[0] : p[4].split(" ");
		Type[] fields = new Type[slots.length];
		// Entries stay null for every slot that is not a dropdown.
		DropdownData[] data = new DropdownData[slots.length];
		
		for(int i = 0; i < slots.length; i++)
		{
			if(slots[i].equals("CODE"))
			{
				// This slot holds the wrapped body; in the event rows it is the last "~".
				fields[i] = Type.CODE_BLOCK;
			}
			
			else if(slots[i].startsWith("D:"))
			{
				fields[i] = Type.DROPDOWN;
				// Drops the "D:" prefix, so "D:touch" looks up "touch".
				data[i] = dropdowns.get(slots[i].substring(2));
			}
			
			else
			{
				// Any other slot must name a Type constant, or valueOf throws.
				fields[i] = Type.valueOf(slots[i]);
			}
		}
		
		// Every row needs at least six columns; a shorter row throws
		// ArrayIndexOutOfBoundsException.
		String as3 = code(p[5]);
		// A written column is used as given; a missing one is derived from the AS3 code after
		// code() has run, so derivation sees real line breaks. is-ios gives "false", "false" and
		// "YES", and do-flash gives "~", "~" and no Objective-C code.
		String haxe = p.length > 6 ? code(p[6]) : toHaxe(as3);
		String objc = p.length > 7 ? code(p[7]) : toObjC(as3);
		
		CodeMap map = new BasicCodeMap().setCode(CodeMap.AS3, as3).setCode(CodeMap.HX, haxe).setCode(CodeMap.OBJC, objc);
		
		// Parsed rows always take "bl." plus the tag as their language key, for example "bl.plus".
		Definition d = new Definition(category, tag, fields, map, "bl." + tag, blockType, returnType);
		// Called for every row, even one without dropdown slots, where the array is empty or holds
		// only nulls.
		d.initDropdowns(data);
		
		return d;
	}
	
	private static String code(String s)
	{
		// "_" means no code. The table's escaped break leaves a backslash and an "n" in the
		// string, and this turns that pair into a real line break.
		return s.equals("_") ? "" : s.replace("\\n", "\n");
	}
	
	/**
	 * The HAXE form of AS3 code: typed loops and type names differ.
	 */
	static String toHaxe(String s)
	{
		// Must run before ":int" becomes ":Int" below, or the exact loop text of the repeat row
		// would no longer match. The count is wrapped in Std.int.
		s = s.replace("for(var index:int = 0; index < ~; index++)", "for(index in 0...Std.int(~))");
		// "for each(var touch:Touch in getTouches~())" becomes "for(touch in getTouches~())"; the
		// class "[\w*]" also accepts the untyped "*" of the for-each row.
		s = s.replaceAll("for each\\(var (\\w+):[\\w*]+ in ", "for($1 in ");
		// "function(elapsedTime:Number, list:Array):void" becomes "function(elapsedTime:Float,
		// list:Array):Void", and the next line turns Array into "Array<Dynamic>".
		s = s.replace(":Number", ":Float").replace(":void", ":Void").replace(":Boolean", ":Bool").replace(":int", ":Int");
		s = s.replace(":Array", ":Array<Dynamic>").replace("new Array()", "new Array<Dynamic>()");
		// Only calls written exactly as "trace(" change, as in the print row.
		s = s.replace("trace(", "haxe.Log.trace(");
		return s;
	}
	
	/**
	 * The greedy receiver runs to the last dot that is followed by a method name and "(", so
	 * "g.font.getTextWidth(~)" splits into receiver "g.font" and method "getTextWidth". "~" is
	 * allowed so that a slot can be the receiver, the argument group runs to the final ")", and a
	 * trailing ";" is kept apart.
	 */
	private static final Pattern CALL = Pattern.compile("^([~\\w.]+)\\.(\\w+)\\((.*)\\)(;?)$");
	/**
	 * A bare call with an optional ";", such as "vibrate(~);".
	 */
	private static final Pattern FUNCTION = Pattern.compile("^(\\w+)\\((.*)\\)(;?)$");
	
	/**
	 * The Objective-C form of AS3 code for a single call: "a.f(x, y)" becomes "[a f:x :y]",
	 * "f(x)" a message to self. Other code keeps its form, with Objective-C's literals.
	 */
	static String toObjC(String s)
	{
		// A plain substring replacement across the whole code, so "Game.get().showTileOutlines =
		// true;" ends in "= YES;".
		s = s.replace("null", "nil").replace("true", "YES").replace("false", "NO");
		
		// Code with line breaks, which covers every event and wrapper row, is never rewritten as a
		// message.
		if(!s.contains("\n"))
		{
			Matcher m = CALL.matcher(s);
			
			// Math calls stay as C calls, so "Math.abs(~)" is left unchanged.
			if(m.matches() && !m.group(1).equals("Math"))
			{
				// "~.setVelocity(~, ~);" becomes "[~ setVelocity:~ :~];".
				return "[" + m.group(1) + " " + m.group(2) + args(m.group(3)) + "]" + m.group(4);
			}
			
			m = FUNCTION.matcher(s);
			
			if(m.matches())
			{
				// "stopAllSounds();" becomes "[self stopAllSounds];" and "isInRegion(~, ~)"
				// becomes "[self isInRegion:~ :~]".
				return "[self " + m.group(1) + args(m.group(2)) + "]" + m.group(3);
			}
		}
		
		// Anything else, such as "(~ + ~)" or "event.thisFromTop", comes back with only its
		// literals replaced.
		return s;
	}
	
	private static String args(String a)
	{
		// Only ", " separates arguments, so a comma without a space after it stays inside one
		// argument; "~, ~" becomes ":~ :~".
		return a.trim().length() == 0 ? "" : ":" + a.replace(", ", " :");
	}
	
	/**
	 * Each row must stay on one source line, with breaks inside the code written as an escaped
	 * backslash-n. The "~" marks are filled in slot order, so where a dropdown comes first, as in
	 * keydown2new, the first "~" takes the dropdown's code. The "_customEvent_" prefix appears in
	 * event-custom, say-this and the shout rows, so the name built by say-this or a shout row
	 * matches the function that event-custom declares.
	 */
	private static final String BLOCKS = """
		init | EVENTS | E | - | CODE | ~
		step | EVENTS | E | - | CODE | addWhenUpdatedListener(null, function(elapsedTime:Number, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		draw | EVENTS | E | - | CODE | addWhenDrawingListener(null, function(g:G, x:Number, y:Number, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		collide | EVENTS | E | - | CODE | addCollisionListener(actor, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-key-press-release | EVENTS | E | - | CONTROL D:pressrelease CODE | addKeyStateListener(~, function(pressed:Boolean, released:Boolean, list:Array):void\\n{\\nif(wrapper.enabled && ~)\\n{\\n~\\n}\\n});
		event-mouse-press-release | EVENTS | E | - | D:pressrelease CODE | addMousePressedListener(function(list:Array):void\\n{\\nif(wrapper.enabled && ~)\\n{\\n~\\n}\\n});
		event-mouse-enter-exit-actor | EVENTS | E | - | ACTOR D:mouseactor CODE | addMouseOverActorListener(~, function(mouseState:int, list:Array):void\\n{\\nif(wrapper.enabled && ~ == mouseState)\\n{\\n~\\n}\\n});
		event-mouse-enter-exit-region | EVENTS | E | - | REGION D:mouseactor CODE | addMouseOverRegionListener(~, function(mouseState:int, list:Array):void\\n{\\nif(wrapper.enabled && ~ == mouseState)\\n{\\n~\\n}\\n});
		event-device-touch | EVENTS | E | - | D:touch CODE | addTouchListener(function(touchState:int, list:Array):void\\n{\\nif(wrapper.enabled && ~ == touchState)\\n{\\n~\\n}\\n});
		event-device-touch-actor | EVENTS | E | - | ACTOR D:touch CODE | addTouchActorListener(~, function(touchState:int, list:Array):void\\n{\\nif(wrapper.enabled && ~ == touchState)\\n{\\n~\\n}\\n});
		event-device-swipe | EVENTS | E | - | D:swipe CODE | addSwipeListener(function(direction:int, list:Array):void\\n{\\nif(wrapper.enabled && ~ == direction)\\n{\\n~\\n}\\n});
		event-focus-changed | EVENTS | E | - | D:focus CODE | addFocusChangeListener(function(lost:Boolean, list:Array):void\\n{\\nif(wrapper.enabled && ~ == lost)\\n{\\n~\\n}\\n});
		event-delay | EVENTS | E | - | NUMBER CODE | runLater(1000 * ~, function(timeTask:TimedTask):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n}, actor);
		event-periodic | EVENTS | E | - | NUMBER CODE | runPeriodically(1000 * ~, function(timeTask:TimedTask):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n}, actor);
		event-paused | EVENTS | E | - | D:pausedunpaused CODE | addGamePausedListener(function(paused:Boolean, list:Array):void\\n{\\nif(wrapper.enabled && ~ == paused)\\n{\\n~\\n}\\n});
		event-actor-create-kill | EVENTS | E | - | ACTOR D:createdie CODE | addActorEventListener(~, function(created:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == created)\\n{\\n~\\n}\\n});
		event-type-create-kill | EVENTS | E | - | ACTORTYPE D:createdie CODE | addActorTypeEventListener(~, function(created:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == created)\\n{\\n~\\n}\\n});
		event-group-create-kill | EVENTS | E | - | GROUP D:createdie CODE | addActorGroupEventListener(~, function(created:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == created)\\n{\\n~\\n}\\n});
		event-actor-region | EVENTS | E | - | ACTOR D:enterexit REGION CODE | addActorRegionListener(~, function(entered:Boolean, a:Actor, r:Region, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered && r == ~)\\n{\\n~\\n}\\n});
		event-type-region | EVENTS | E | - | ACTORTYPE D:enterexit REGION CODE | addActorTypeRegionListener(~, function(entered:Boolean, a:Actor, r:Region, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered && r == ~)\\n{\\n~\\n}\\n});
		event-group-region | EVENTS | E | - | GROUP D:enterexit REGION CODE | addActorGroupRegionListener(~, function(entered:Boolean, a:Actor, r:Region, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered && r == ~)\\n{\\n~\\n}\\n});
		event-actor-screen | EVENTS | E | - | ACTOR D:enterexit CODE | addActorScreenListener(~, function(entered:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered)\\n{\\n~\\n}\\n});
		event-type-screen | EVENTS | E | - | ACTORTYPE D:enterexit CODE | addActorTypeScreenListener(~, function(entered:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered)\\n{\\n~\\n}\\n});
		event-group-screen | EVENTS | E | - | GROUP D:enterexit CODE | addActorGroupScreenListener(~, function(entered:Boolean, a:Actor, list:Array):void\\n{\\nif(wrapper.enabled && ~ == entered)\\n{\\n~\\n}\\n});
		event-sound-finished | EVENTS | E | - | SOUND CODE | addSoundListener(~, function(list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-channel-finished | EVENTS | E | - | NUMBER CODE | addChannelListener(~, function(list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-collide-actor | EVENTS | E | - | ACTOR CODE | addCollisionListener(actor, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled && event.otherActor == ~)\\n{\\n~\\n}\\n});
		event-collide-type | EVENTS | E | - | ACTORTYPE CODE | addCollisionListener(actor, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled && sameAsAny(~, event.otherActor.getType(), event.otherActor.getGroup()))\\n{\\n~\\n}\\n});
		event-collide-group | EVENTS | E | - | GROUP CODE | addCollisionListener(actor, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled && sameAsAny(~, event.otherActor.getType(), event.otherActor.getGroup()))\\n{\\n~\\n}\\n});
		event-collide-actortoactor | EVENTS | E | - | ACTOR ACTOR CODE | addActorCollisionListener(~, ~, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-collide-actortotype | EVENTS | E | - | ACTOR ACTORTYPE CODE | addActorTypeCollisionListener(~, ~, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-collide-actortogroup | EVENTS | E | - | ACTOR GROUP CODE | addActorGroupCollisionListener(~, ~, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-collide-typetotype | EVENTS | E | - | ACTORTYPE ACTORTYPE CODE | addTypeTypeCollisionListener(~, ~, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-collide-grouptogroup | EVENTS | E | - | GROUP GROUP CODE | addGroupGroupCollisionListener(~, ~, function(event:Collision, list:Array):void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n});
		event-att-number | EVENTS | E | - | NUMBER D:numcompare NUMBER CODE | addWhenUpdatedListener(null, function(elapsedTime:Number, list:Array):void\\n{\\nif(wrapper.enabled && (~ ~ ~))\\n{\\n~\\n}\\n});
		event-att-equals | EVENTS | E | - | OBJECT OBJECT CODE | addWhenUpdatedListener(null, function(elapsedTime:Number, list:Array):void\\n{\\nif(wrapper.enabled && (~ == ~))\\n{\\n~\\n}\\n});
		event-att-bool | EVENTS | E | - | BOOLEAN D:truefalse CODE | addWhenUpdatedListener(null, function(elapsedTime:Number, list:Array):void\\n{\\nif(wrapper.enabled && (~ == ~))\\n{\\n~\\n}\\n});
		event-custom | EVENTS | E | - | TEXT CODE | public function _customEvent_~():void\\n{\\nif(wrapper.enabled)\\n{\\n~\\n}\\n}
		event-custom-block | EVENTS | E | - | CODE | ~
		event-custom-block-global | EVENTS | E | - | CODE | ~
		event-custom-code | EVENTS | E | - | CODE | ~
		event-custom-import | EVENTS | E | - | CODE | ~
		if | FLOW | W | - | BOOLEAN CODE | if(~)\\n{\\n~\\n}
		else | FLOW | W | - | CODE | else\\n{\\n~\\n}
		else-if | FLOW | W | - | BOOLEAN CODE | else if(~)\\n{\\n~\\n}
		and | FLOW | N | BOOLEAN | BOOLEAN BOOLEAN | (~ && ~)
		or | FLOW | N | BOOLEAN | BOOLEAN BOOLEAN | (~ || ~)
		not | FLOW | N | BOOLEAN | BOOLEAN | !(~)
		true | FLOW | N | BOOLEAN | - | true
		false | FLOW | N | BOOLEAN | - | false
		as-boolean | FLOW | N | BOOLEAN | OBJECT | asBoolean(~)
		eq | FLOW | N | BOOLEAN | OBJECT OBJECT | sameAs(~, ~)
		noteq | FLOW | N | BOOLEAN | OBJECT OBJECT | !sameAs(~, ~)
		less | FLOW | N | BOOLEAN | NUMBER NUMBER | (~ < ~)
		lesseq | FLOW | N | BOOLEAN | NUMBER NUMBER | (~ <= ~)
		more | FLOW | N | BOOLEAN | NUMBER NUMBER | (~ > ~)
		moreeq | FLOW | N | BOOLEAN | NUMBER NUMBER | (~ >= ~)
		repeat | FLOW | W | - | NUMBER CODE | for(var index:int = 0; index < ~; index++)\\n{\\n~\\n}
		loopindex | FLOW | N | NUMBER | - | index
		while | FLOW | W | - | BOOLEAN CODE | while(~)\\n{\\n~\\n}
		repeatu | FLOW | W | - | BOOLEAN CODE | while(!(~))\\n{\\n~\\n}
		break | FLOW | A | - | - | break;
		continue | FLOW | A | - | - | continue;
		stop | FLOW | A | - | - | return;
		dolater | FLOW | W | - | NUMBER ACTOR CODE | runLater(1000 * ~, function(timeTask:TimedTask):void\\n{\\n~\\n}, ~);
		periodic | FLOW | W | - | NUMBER ACTOR CODE | runPeriodically(1000 * ~, function(timeTask:TimedTask):void\\n{\\n~\\n}, ~);
		cancel | FLOW | A | - | - | timeTask.repeats = false;\\nreturn;
		return | SNIPPET | A | - | OBJECT | return ~;
		plus | NUMBERS | N | NUMBER | NUMBER NUMBER | (~ + ~)
		minus | NUMBERS | N | NUMBER | NUMBER NUMBER | (~ - ~)
		times | NUMBERS | N | NUMBER | NUMBER NUMBER | (~ * ~)
		div | NUMBERS | N | NUMBER | NUMBER NUMBER | (~ / ~)
		neg | NUMBERS | N | NUMBER | NUMBER | -(~)
		mod | NUMBERS | N | NUMBER | NUMBER NUMBER | (~ % ~)
		randint | NUMBERS | N | NUMBER | NUMBER NUMBER | randomInt(Math.floor(~), Math.floor(~))
		random | NUMBERS | N | NUMBER | - | Math.random()
		incdec | NUMBERS | A | - | NUMBER D:incdec NUMBER | ~ ~= Number(~);
		abs | NUMBERS | N | NUMBER | NUMBER | Math.abs(~)
		minmax | NUMBERS | N | NUMBER | D:minmax NUMBER NUMBER | Math.~(~, ~)
		roundnew | NUMBERS | N | NUMBER | D:round NUMBER | Math.~(~)
		as-number | NUMBERS | N | NUMBER | OBJECT | asNumber(~)
		to-degreesradians | NUMBERS | N | NUMBER | D:degrad NUMBER | Utils.~(~)
		pi | NUMBERS | N | NUMBER | - | Math.PI
		e | NUMBERS | N | NUMBER | - | Math.E
		trig-master | NUMBERS | N | NUMBER | D:trig NUMBER | Math.~(~)
		atan2 | NUMBERS | N | NUMBER | NUMBER NUMBER | Math.atan2(~, ~)
		sqrt | NUMBERS | N | NUMBER | NUMBER | Math.sqrt(~)
		pow | NUMBERS | N | NUMBER | NUMBER NUMBER | Math.pow(~, ~)
		lnexp | NUMBERS | N | NUMBER | D:lnexp NUMBER | Math.~(~)
		tostring | TEXT | N | TEXT | OBJECT | ("" + ~)
		str-length | TEXT | N | NUMBER | TEXT | ~.length
		str-combine | TEXT | N | TEXT | TEXT TEXT | ("" + ~ + ~)
		str-trim | TEXT | N | TEXT | TEXT | StringUtil.trim(~)
		str-empty | TEXT | N | BOOLEAN | TEXT | (~ == "")
		str-beforeafter | TEXT | N | BOOLEAN | TEXT TEXT D:beforeafter | (~.localeCompare(~) ~ 0)
		str-char-at | TEXT | N | TEXT | NUMBER TEXT | (function(i:Number, s:String):String { return s.charAt(i); })(~, "" + ~)
		str-indexof | TEXT | N | NUMBER | TEXT TEXT | ~.indexOf(~)
		str-replace | TEXT | N | TEXT | TEXT TEXT TEXT | Utils.replaceAll(~, ~, ~)
		str-substring | TEXT | N | TEXT | TEXT NUMBER NUMBER | ~.substring(~, ~)
		str-toupperlower | TEXT | N | TEXT | TEXT D:case | ~.~()
		str-split-space | TEXT | N | LIST | TEXT | ~.split(" ")
		str-split | TEXT | N | LIST | TEXT TEXT | ~.split(~)
		print | DEBUG | A | - | TEXT | trace("" + ~);
		comment-short | DEBUG | A | - | TEXT | // ~
		comment-long | DEBUG | A | - | TEXT | /* ~ */
		enable-tile-wire | DEBUG | A | - | - | Game.get().showTileOutlines = true;
		disable-tile-wire | DEBUG | A | - | - | Game.get().showTileOutlines = false;
		code-short | CUSTOM | A | - | TEXT | ~
		custom-code | CUSTOM | N | OBJECT | TEXT | ~
		code-long | CUSTOM | A | - | TEXT | ~
		stepsize | CUSTOM | N | NUMBER | - | Game.STEP_SIZE
		toggle-flxcont | CUSTOM | A | - | D:onoff | Game.get().showConsole = ~;
		toggle-flxpause | CUSTOM | A | - | D:onoff | Game.get().usePauseScreen = ~;
		is-ios | CUSTOM | N | BOOLEAN | - | false | false | YES
		is-iphone-ipad | CUSTOM | N | BOOLEAN | D:device | false | false | isDevice(~)
		do-flash | CUSTOM | W | - | CODE | ~ | ~ | _
		do-ios | CUSTOM | W | - | CODE | _ | _ | ~
		load-unload-atlas | CUSTOM | A | - | D:loadunload NUMBER | ~Atlas(~);
		value | ATTRIBUTES | N | BOOLEAN | OBJECT D:hasval | (~ ~ null)
		clear | ATTRIBUTES | A | - | OBJECT | ~ = null;
		get-game-att | GATTRIBUTES | N | OBJECT | TEXT | getGameAttribute(~)
		set-game-att | GATTRIBUTES | A | - | TEXT OBJECT | setGameAttribute(~, ~);
		add-list | ATTRIBUTES | A | - | LIST OBJECT | ~.push(~);
		insert-list | ATTRIBUTES | A | - | LIST NUMBER OBJECT | ~.splice(~, 0, ~);
		remove-item | ATTRIBUTES | A | - | LIST OBJECT | Utils.removeValue(~, ~);
		remove-index | ATTRIBUTES | A | - | LIST NUMBER | ~.splice(~, 1);
		clear-list | ATTRIBUTES | A | - | LIST | Utils.clear(~);
		replace-list | ATTRIBUTES | A | - | LIST NUMBER OBJECT | ~[~] = ~;
		get-item | ATTRIBUTES | N | OBJECT | LIST NUMBER | ~[~]
		get-item-number | ATTRIBUTES | N | NUMBER | LIST NUMBER | Number(~[~])
		get-item-text | ATTRIBUTES | N | TEXT | LIST NUMBER | String(~[~])
		contains-item | ATTRIBUTES | N | BOOLEAN | LIST OBJECT | Utils.contains(~, ~)
		length-list | ATTRIBUTES | N | NUMBER | LIST | ~.length
		is-empty | ATTRIBUTES | N | BOOLEAN | LIST | (~.length == 0)
		create-list | ATTRIBUTES | N | LIST | - | new Array()
		copy-list | ATTRIBUTES | N | LIST | LIST | Utils.copyList(~)
		for-each | ATTRIBUTES | W | - | LIST CODE | for each(var item:* in ~)\\n{\\n~\\n}
		keystate | INPUT | N | BOOLEAN | D:keystate CONTROL | isKey~(~)
		is-special-down | INPUT | N | BOOLEAN | D:special | is~Down()
		mousestate | INPUT | N | BOOLEAN | D:mousestate | isMouse~()
		mousexy | INPUT | N | NUMBER | D:mousewhen D:xyupper | getMouse~~()
		amousestate | INPUT | N | BOOLEAN | ACTOR D:amouse | ~.isMouse~()
		mousedisp | INPUT | A | - | D:showhide | ~MouseCursor();
		simulate-key | INPUT | A | - | D:pressrelease2 CONTROL | simulateKey~(~);
		accelerometer | MOBILE | N | NUMBER | D:xyz | getAccelerometer().~
		began-dragged-released-touch | MOBILE | N | BOOLEAN | D:touch2 | isTouch~()
		touch-drag-release-actor | MOBILE | N | BOOLEAN | ACTOR D:touch2 | ~.isTouch~()
		touch-drag-release | MOBILE | N | NUMBER | D:touchxy | getTouch~()
		drag-actor | MOBILE | A | - | ACTOR | ~.followTouch();
		swipe-show-hide | MOBILE | N | BOOLEAN | D:swipe | isSwiped(~)
		swipe-detect | MOBILE | A | - | D:onoff | setSwipeDetection(~);
		vibrate | MOBILE | A | - | NUMBER | vibrate(~);
		joystick-show-hide | MOBILE | A | - | D:showhide | ~Joystick();
		joystick-set-xy | MOBILE | A | - | NUMBER NUMBER | setJoystickPosition(~, ~);
		joystick-direction | MOBILE | N | NUMBER | - | getJoystickDirection()
		joystick-magnitude | MOBILE | N | NUMBER | - | getJoystickMagnitude()
		num-touches | MOBILE | N | NUMBER | - | getNumTouches()
		for-each-touch-drag-release | MOBILE | W | - | D:touch2 CODE | for each(var touch:Touch in getTouches~())\\n{\\n~\\n}
		get-xy | ACTORS | N | NUMBER | ACTOR D:xy6 | ~.~
		set-xy | ACTORS | A | - | ACTOR D:setxy NUMBER | ~.~(~);
		isonscreen | ACTORS | N | BOOLEAN | ACTOR | ~.isOnScreen()
		getdir | ACTORS | N | NUMBER | ACTOR | ~.getAngleInDegrees()
		setangle | ACTORS | A | - | ACTOR NUMBER | ~.setAngle(Utils.RAD * ~);
		rotate | ACTORS | A | - | ACTOR NUMBER | ~.rotate(Utils.RAD * ~);
		rotate2 | ACTORS | A | - | ACTOR NUMBER NUMBER NUMBER | ~.rotateAround(Utils.RAD * ~, ~, ~);
		get-dxy | ACTORS | N | NUMBER | ACTOR D:xv | ~.~
		set-dxy | ACTORS | A | - | ACTOR D:setxv NUMBER | ~.~(~);
		setvel | ACTORS | A | - | ACTOR NUMBER NUMBER | ~.setVelocity(~, ~);
		push-shove | ACTORS | A | - | ACTOR NUMBER NUMBER NUMBER | ~.push(~, ~, ~);
		push-shove2 | ACTORS | A | - | ACTOR NUMBER NUMBER | ~.pushInDirection(~, ~);
		twist | ACTORS | A | - | ACTOR NUMBER | ~.applyTorque(~);
		getangvel | ACTORS | N | NUMBER | ACTOR | ~.getAngularVelocity()
		setav | ACTORS | A | - | ACTOR NUMBER | ~.setAngularVelocity(Utils.RAD * ~);
		toggle-grav | ACTORS | A | - | ACTOR D:onoff | ~.setIgnoreGravity(!~);
		toggle-rot | ACTORS | A | - | ACTOR D:onoff | ~.setFixedRotation(!~);
		set-fric-bounce | ACTORS | A | - | ACTOR D:fricbounce NUMBER | ~.~(~);
		die | ACTORS | A | - | ACTOR | recycleActor(~);
		isalive | ACTORS | N | BOOLEAN | ACTOR | ~.isAlive()
		kill-leave-screen | ACTORS | A | - | ACTOR D:onoff | ~.killLeaveScreen = ~;
		recycle | ACTORS | A | - | ACTOR | recycleActor(~);
		get-wh | ACTORS | N | NUMBER | ACTOR D:wh4 | ~.~
		getatype | ACTORS | N | ACTORTYPE | ACTOR | ~.getType()
		getgroup | ACTORS | N | GROUP | ACTOR | ~.getGroup()
		pick-type | ACTORS | N | ACTORTYPE | ACTORTYPE | ~
		pick-group | ACTORS | N | GROUP | GROUP | ~
		ignore-screen-tolerance | ACTORS | A | - | ACTOR D:onoff | ~.alwaysSimulate = ~;
		bullet-mode | ACTORS | A | - | ACTOR D:onoff | ~.setBullet(~);
		actor-set-prop | ACTORS | A | - | ACTOR TEXT OBJECT | ~.setActorValue(~, ~);
		actor-get-prop | ACTORS | N | OBJECT | ACTOR TEXT | ~.getActorValue(~)
		getanim | ACTORS | N | ANIMATION | ACTOR | ~.getAnimation()
		setanim | ACTORS | A | - | ACTOR ANIMATION | ~.setAnimation(~);
		string-to-anim | ACTORS | N | ANIMATION | TEXT | ~
		is-anim | ACTORS | N | BOOLEAN | ACTOR ANIMATION | (~.getAnimation() == ~)
		set-frame | ACTORS | A | - | ACTOR NUMBER | ~.setCurrentFrame(~);
		get-frame | ACTORS | N | NUMBER | ACTOR | ~.getCurrentFrame()
		get-num-frames | ACTORS | N | NUMBER | ACTOR | ~.getNumFrames()
		getlayer | ACTORS | N | NUMBER | ACTOR | ~.getLayerID()
		setlayer | ACTORS | A | - | ACTOR NUMBER | ~.moveToLayer(~);
		backforward | ACTORS | A | - | ACTOR D:layermove | ~.~();
		toggle-image | ACTORS | A | - | ACTOR D:showhide | ~.~();
		anchor-screen | ACTORS | A | - | ACTOR | ~.anchorToScreen();
		unanchor-screen | ACTORS | A | - | ACTOR | ~.unanchorFromScreen();
		moveToBy | ACTORS | A | - | ACTOR D:toby NUMBER NUMBER NUMBER D:easing | ~.move~(~, ~, ~, ~);
		spinToBy | ACTORS | A | - | ACTOR D:toby NUMBER NUMBER D:easing | ~.spin~(~, ~, ~);
		fadeInOut | ACTORS | A | - | ACTOR D:fade NUMBER D:easing | ~.fade~(~, ~);
		fadeTo | ACTORS | A | - | ACTOR NUMBER NUMBER D:easing | ~.fadeTo(~ / 100, ~, ~);
		scaleTo | ACTORS | A | - | ACTOR NUMBER NUMBER NUMBER D:easing | ~.growTo(~ / 100, ~ / 100, ~, ~);
		create-actor3 | SCENE | A | - | ACTORTYPE NUMBER NUMBER D:frontback | createActor(~, ~, ~, ~);
		create-recycled-actor | SCENE | A | - | ACTORTYPE NUMBER NUMBER D:frontback | createRecycledActor(~, ~, ~, ~);
		create-actor3-next | SCENE | A | - | ACTORTYPE NUMBER NUMBER D:frontback | createActorInNextScene(~, ~, ~, ~);
		actor | SCENE | N | ACTOR | ACTOR | ~
		actors-on-screen | SCENE | W | - | CODE | for each(var actorOnScreen:Actor in getActorsOnScreen())\\n{\\n~\\n}
		actors-in-region | SCENE | W | - | REGION CODE | for each(var actorInRegion:Actor in getActorsInRegion(~))\\n{\\n~\\n}
		actors-of-type3 | SCENE | W | - | ACTORTYPE CODE | for each(var actorOfType:Actor in getActorsOfType(~))\\n{\\n~\\n}
		actors-in-group | SCENE | W | - | GROUP CODE | for each(var actorInGroup:Actor in getActorsInGroup(~))\\n{\\n~\\n}
		region | SCENE | N | REGION | REGION | ~
		is-in-region | SCENE | N | BOOLEAN | ACTOR REGION | isInRegion(~, ~)
		create-region | SCENE | A | - | NUMBER NUMBER NUMBER NUMBER | createBoxRegion(~, ~, ~, ~);
		delete-region | SCENE | A | - | REGION | removeRegion(~.getID());
		move-region | SCENE | A | - | REGION NUMBER NUMBER | ~.setLocation(~, ~);
		follow-region | SCENE | A | - | REGION ACTOR | ~.followActor(~);
		reset-region | SCENE | A | - | REGION | ~.resetSize();
		resize-region1 | SCENE | A | - | REGION NUMBER NUMBER | ~.setRegionSize(~, ~);
		resize-region2 | SCENE | A | - | REGION NUMBER | ~.setRegionDiameter(2 * ~);
		get-region-pos | SCENE | N | NUMBER | REGION D:xyreg | ~.~
		get-region-size | SCENE | N | NUMBER | REGION D:whreg | ~.~
		grav-xy | SCENE | N | NUMBER | D:gravxy | getGravity().~
		setgrav | SCENE | A | - | NUMBER NUMBER | setGravity(~, ~);
		scene-wh | SCENE | N | NUMBER | D:scenewh | ~
		tile-wh | SCENE | N | NUMBER | D:tilewh | ~
		scenename | SCENE | N | TEXT | - | getCurrentSceneName()
		scenebyname | SCENE | N | SCENE | TEXT | getSceneByName(~)
		scene-change-new | SCENE | A | - | SCENE D:transout NUMBER D:transin NUMBER | switchScene(~, ~~), ~~));
		scene-reload-new | SCENE | A | - | D:transout NUMBER D:transin NUMBER | reloadCurrentScene(~~), ~~));
		scene-change-through | SCENE | A | - | SCENE D:transthrough NUMBER | switchScene(~, null, ~~));
		scene-reload-through | SCENE | A | - | D:transthrough NUMBER | reloadCurrentScene(null, ~~));
		is-transitioning | SCENE | N | BOOLEAN | - | isTransitioning()
		pause-unpause | SCENE | A | - | D:pauseunpause | ~Game();
		is-paused | SCENE | N | BOOLEAN | - | isPaused()
		screen-xy | SCENE | N | NUMBER | D:screenxy | ~
		screen-wh | SCENE | N | NUMBER | D:screenwh | ~
		camera-move | SCENE | A | - | NUMBER NUMBER | moveCamera(~, ~);
		camera-follow | SCENE | A | - | ACTOR | cameraFollow(~);
		shake-start | SCENE | A | - | NUMBER NUMBER | startShakingScreen(~ / 100, ~);
		shake-stop | SCENE | A | - | - | stopShakingScreen();
		toggle-fullscreen | SCENE | A | - | - | Game.get().toggleFullScreen();
		showhide-layer | SCENE | A | - | D:showhide2 NUMBER | ~Layer(~);
		fadeTo-layer | SCENE | A | - | NUMBER NUMBER NUMBER | fadeTileLayerTo(~, ~ / 100, ~);
		offscreen | SCENE | A | - | NUMBER NUMBER NUMBER NUMBER | setOffscreenTolerance(~, ~, ~, ~);
		save-game | GAME | A | - | NUMBER | saveGame("slot" + ~);
		load-game | GAME | A | - | NUMBER | loadGame("slot" + ~);
		kong-init | GAME | A | - | - | Kongregate.init();
		kong-submit | GAME | A | - | TEXT NUMBER | Kongregate.submitStat(~, ~);
		kong-guest | GAME | N | BOOLEAN | - | Kongregate.isGuest()
		kong-name | GAME | N | TEXT | - | Kongregate.getUsername()
		kong-userid | GAME | N | NUMBER | - | Kongregate.getUserID()
		mochi-ad-show | GAME | A | - | TEXT | Mochi.showAd(~);
		mochi-score-submit | GAME | A | - | TEXT NUMBER | Mochi.submitScore(~, ~);
		mochi-score-show | GAME | A | - | TEXT | Mochi.showScores(~);
		newgrounds-ad-show | GAME | A | - | - | Newgrounds.showAd();
		newgrounds-score-submit | GAME | A | - | TEXT NUMBER | Newgrounds.submitScore(~, ~);
		newgrounds-score-show | GAME | A | - | TEXT | Newgrounds.showScores(~);
		newgrounds-medal-achieved | GAME | A | - | TEXT | Newgrounds.unlockMedal(~);
		newgrounds-medal-move | GAME | A | - | NUMBER NUMBER | Newgrounds.setMedalPosition(~, ~);
		gamecenter-init | GAME | A | - | - | GameCenter.init();
		gamecenter-enabled | GAME | N | BOOLEAN | - | GameCenter.isEnabled()
		gamecenter-board-submit | GAME | A | - | TEXT NUMBER | GameCenter.submitScore(~, ~);
		gamecenter-board-show | GAME | A | - | TEXT | GameCenter.showLeaderboard(~);
		gamecenter-achievement-submit | GAME | A | - | TEXT NUMBER | GameCenter.submitAchievement(~, ~);
		gamecenter-achievement-show | GAME | A | - | - | GameCenter.showAchievements();
		gamecenter-achievement-reset | GAME | A | - | - | GameCenter.resetAchievements();
		gamecenter-id-name | GAME | N | TEXT | D:idname | GameCenter.~
		iad-show-hide | GAME | A | - | D:showhide | ~Ads();
		iad-height | GAME | N | NUMBER | - | getAdHeight()
		iap-loaded | GAME | N | BOOLEAN | - | Purchases.isReady()
		iap-buy | GAME | A | - | TEXT | Purchases.buy(~);
		iap-purchased | GAME | N | BOOLEAN | TEXT | Purchases.hasBought(~)
		iap-title-desc-price | GAME | N | TEXT | D:iapinfo TEXT | Purchases.get~(~)
		ios-badge-number | GAME | A | - | NUMBER | setIconBadgeNumber(~);
		show-browser | GAME | A | - | TEXT | openURLInBrowser(~);
		visit-site | GAME | A | - | TEXT | visitURL(~);
		visit-site-post | GAME | A | - | TEXT TEXT | postToURL(~, ~);
		curr-player-name | GAME | N | TEXT | - | getPlayerName()
		play-sound4 | SOUND | A | - | D:playloop SOUND | ~Sound(~);
		stop-sounds | SOUND | A | - | - | stopAllSounds();
		set-volume | SOUND | A | - | NUMBER | setVolumeForAllSounds(~ / 100);
		fade-sounds | SOUND | A | - | D:fadeinout NUMBER | fade~AllSounds(~);
		play-sound-channel | SOUND | A | - | D:playloop SOUND NUMBER | ~SoundOnChannel(~, ~);
		control-sound-channel | SOUND | A | - | D:chanctl NUMBER | ~SoundOnChannel(~);
		set-volume-channel | SOUND | A | - | NUMBER NUMBER | setVolumeForChannel(~ / 100, ~);
		fade-sound-channel | SOUND | A | - | D:fadeinout NUMBER NUMBER | fade~Channel(~, ~);
		say | SNIPPET | N | OBJECT | ACTOR TEXT TEXT LIST | ~.say(~, ~, ~)
		shout | SNIPPET | A | - | ACTOR TEXT LIST | ~.shout("_customEvent_" + ~, ~);
		scene-say | SNIPPET | N | OBJECT | TEXT TEXT LIST | sayToScene(~, ~, ~)
		scene-shout | SNIPPET | A | - | TEXT LIST | shoutToScene("_customEvent_" + ~, ~);
		say-this | SNIPPET | A | - | TEXT | _customEvent_~();
		get-attribute | SNIPPET | N | OBJECT | ACTOR TEXT TEXT | ~.getValue(~, ~)
		set-attribute | SNIPPET | A | - | ACTOR TEXT TEXT OBJECT | ~.setValue(~, ~, ~);
		scene-get-attribute | SNIPPET | N | OBJECT | TEXT TEXT | getValueForScene(~, ~)
		scene-set-attribute | SNIPPET | A | - | TEXT TEXT OBJECT | setValueForScene(~, ~, ~);
		is-snippet-enableda | SNIPPET | N | BOOLEAN | ACTOR TEXT | ~.isBehaviorEnabled(~)
		is-snippet-enabled | SNIPPET | N | BOOLEAN | TEXT | isBehaviorEnabled(~)
		actor-enabledisable-snippet | SNIPPET | A | - | ACTOR D:enable TEXT | ~.~Behavior(~);
		scene-enabledisable-snippet | SNIPPET | A | - | D:enable TEXT | ~Behavior(~);
		disable-snippet | SNIPPET | A | - | - | disableThisBehavior();
		has-snippet | SNIPPET | N | BOOLEAN | ACTOR TEXT | ~.hasBehavior(~)
		scene-has-snippet | SNIPPET | N | BOOLEAN | TEXT | hasBehavior(~)
		draw-text | DRAWING | A | - | TEXT NUMBER NUMBER | g.drawString("" + ~, ~, ~);
		draw-line | DRAWING | A | - | NUMBER NUMBER NUMBER NUMBER | g.drawLine(~, ~, ~, ~);
		draw-pixel | DRAWING | A | - | NUMBER NUMBER | g.fillPixel(~, ~);
		draw-image-actor | DRAWING | A | - | ACTOR NUMBER NUMBER | g.drawImage(~.getCurrentImage(), ~, ~);
		drawfill-rect | DRAWING | A | - | D:drawfill NUMBER NUMBER NUMBER NUMBER | g.~Rect(~, ~, ~, ~);
		drawfill-roundrect | DRAWING | A | - | D:drawfill NUMBER NUMBER NUMBER NUMBER NUMBER | g.~RoundRect(~, ~, ~, ~, ~);
		drawfill-circle | DRAWING | A | - | D:drawfill NUMBER NUMBER NUMBER | g.~Circle(~, ~, ~);
		begin-drawfill-poly | DRAWING | A | - | D:drawfill2 | g.begin~Polygon();
		begin-drawfill-curve | DRAWING | A | - | D:drawfill2 | g.begin~Curve();
		add-to-poly | DRAWING | A | - | NUMBER NUMBER | g.addPointToPolygon(~, ~);
		end-poly | DRAWING | A | - | - | g.endDrawingPolygon();
		draw-transtoby | DRAWING | A | - | D:transtoby NUMBER NUMBER | g.~(~, ~);
		to-screen-space | DRAWING | A | - | - | g.translateToScreen();
		to-local-space | DRAWING | A | - | - | g.translateToActor();
		set-color | DRAWING | A | - | COLOR | g.fillColor = ~;
		set-font-new | DRAWING | A | - | FONT | g.setFont(~);
		set-font-color | DRAWING | A | - | COLOR | g.fontColor = ~;
		set-alpha | DRAWING | A | - | NUMBER | g.alpha = (~ / 100);
		set-blend | DRAWING | A | - | D:blend | g.blendMode = ~;
		set-stroke-color | DRAWING | A | - | COLOR | g.strokeColor = ~;
		set-thickness | DRAWING | A | - | NUMBER | g.strokeSize = Math.floor(~);
		get-font-width | DRAWING | N | NUMBER | TEXT | g.font.getTextWidth("" + ~)
		get-font-width2-new | DRAWING | N | NUMBER | TEXT FONT | ~.getTextWidth("" + ~)
		get-font-height | DRAWING | N | NUMBER | - | g.font.getHeight()
		get-font-height2-new | DRAWING | N | NUMBER | FONT | ~.getHeight()
		apply-filter | DRAWING | A | - | ACTOR FILTER | ~.setFilter([~]);
		clear-filter | DRAWING | A | - | ACTOR | ~.clearFilters();
		filter-tint | DRAWING | N | FILTER | COLOR NUMBER | createTintFilter(~, ~ / 100)
		filter-hsb | DRAWING | N | FILTER | NUMBER NUMBER NUMBER | createHueSatBrightFilter(~, ~, ~)
		filter-sat | DRAWING | N | FILTER | NUMBER | createSaturationFilter(~)
		filter-bright | DRAWING | N | FILTER | NUMBER | createBrightnessFilter(~)
		filter-grayscale | DRAWING | N | FILTER | - | createGrayscaleFilter()
		filter-negative | DRAWING | N | FILTER | - | createNegativeFilter()
		filter-sepia | DRAWING | N | FILTER | - | createSepiaFilter()
		collision-top | COLLISION | N | BOOLEAN | - | event.thisFromTop
		collision-left | COLLISION | N | BOOLEAN | - | event.thisFromLeft
		collision-bottom | COLLISION | N | BOOLEAN | - | event.thisFromBottom
		collision-right | COLLISION | N | BOOLEAN | - | event.thisFromRight
		collision-shape-group2 | COLLISION | N | GROUP | D:ab | event.~.getGroup()
		collision-type2 | COLLISION | N | BOOLEAN | D:ab D:coltype | event.~HitA~
		collision-type | COLLISION | N | BOOLEAN | D:ab D:coltype | event.~HitA~
		collision-actorAB | COLLISION | N | ACTOR | D:ab | event.~
		collision-isthisAB | COLLISION | N | BOOLEAN | D:ab | (event.~ == actor)
		collision-foreach | COLLISION | W | - | CODE | for each(var point:CollisionPoint in event.points)\\n{\\n~\\n}
		collision-xynxy | COLLISION | N | NUMBER | D:colpoint | point.~
		mousednew | INPUT | N | BOOLEAN | D:isisnot | (isMouseDown() == ~)
		mousep | INPUT | N | BOOLEAN | D:isisnot | (isMousePressed() == ~)
		mouser | INPUT | N | BOOLEAN | D:isisnot | (isMouseReleased() == ~)
		keydown2new | INPUT | N | BOOLEAN | D:isisnot CONTROL | (~ == isKeyDown(~))
		keypress2 | INPUT | N | BOOLEAN | D:isisnot CONTROL | (~ == isKeyPressed(~))
		keyrelease2 | INPUT | N | BOOLEAN | D:isisnot CONTROL | (~ == isKeyReleased(~))
		amoused | INPUT | N | BOOLEAN | D:isisnot ACTOR | (~ == ~.isMouseDown())
		amousep | INPUT | N | BOOLEAN | D:isisnot ACTOR | (~ == ~.isMousePressed())
		amouser | INPUT | N | BOOLEAN | D:isisnot ACTOR | (~ == ~.isMouseReleased())
		amouseo | INPUT | N | BOOLEAN | D:isisnot ACTOR | (~ == ~.isMouseOver())
		amouseh | INPUT | N | BOOLEAN | D:isisnot ACTOR | (~ == (~.isMouseOver() && !isMouseDown()))
		""";
}
