/*
 * Registers converters that replace blocks carrying old tags with newer blocks, mostly where
 * several old blocks were merged into one block whose variant is picked by a dropdown. Each
 * registration hands the parent definitions a converter, the old tag, the new tag and a data
 * array. When a converter later runs, it fetches that array again by the old tag through getData
 * and uses it to set dropdowns, copy fields or wrap the result in logic blocks. Three shared
 * converter objects serve every registration: one for a single dropdown, one for several
 * dropdowns, and one for control states that may also negate the block or add a hover condition.
 */
package callera.sw.editors.snippet.designer;

import java.util.ArrayList;
import java.util.HashMap;

import callera.sw.util.debug.Debug;

public class Converters
{
	/**
	 * The definitions object every converter is registered with; it is set before any init method
	 * runs, since each of them calls it.
	 */
	private Definitions d;
	
	/**
	 * Field initializers run before this body, so the three converter fields below are already
	 * built when the init methods pass them in; turning them into locals created after these calls
	 * would register null converters.
	 */
	public Converters(Definitions parent)
	{
		d = parent;
		
		initActorConverters();
		initAttributeConverters();
		initCollisionConverters();
		initDrawingConverters();
		initMessagingConverters();
		initNumbersTextConverters();
		initControlsConverters();
		initSceneConverters();
		initSoundConverters();
	}
	
	/**
	 * For dropdownConverter the data is {dropdown position, state index}, so "gety" becomes a
	 * get-xy block with dropdown 1 set to state 1.
	 */
	private void initActorConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "getx", "get-xy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "gety", "get-xy", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "getxc", "get-xy", new Object[]{1, 2});
		d.addBlockConverter(dropdownConverter, "getyc", "get-xy", new Object[]{1, 3});
		
		d.addBlockConverter(dropdownConverter, "getsx", "get-xy", new Object[]{1, 4});
		d.addBlockConverter(dropdownConverter, "getsy", "get-xy", new Object[]{1, 5});

		d.addBlockConverter(dropdownConverter, "setx", "set-xy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "sety", "set-xy", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "getdx", "get-dxy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "getdy", "get-dxy", new Object[]{1, 1});

		d.addBlockConverter(dropdownConverter, "setdx", "set-dxy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "setdy", "set-dxy", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "getwidth", "get-wh", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "getheight", "get-wh", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "gethwidth", "get-wh", new Object[]{1, 2});
		d.addBlockConverter(dropdownConverter, "gethheight", "get-wh", new Object[]{1, 3});
		
		d.addBlockConverter(dropdownConverter, "backone", "backforward", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "forwardone", "backforward", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "toback", "backforward", new Object[]{1, 2});
		d.addBlockConverter(dropdownConverter, "tofront", "backforward", new Object[]{1, 3});
		
		d.addBlockConverter(dropdownConverter, "set-friction", "set-fric-bounce", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "set-bounciness", "set-fric-bounce", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "moveBy", "moveToBy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "moveTo", "moveToBy", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "spinBy", "spinToBy", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "spinTo", "spinToBy", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "fadeIn", "fadeInOut", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "fadeOut", "fadeInOut", new Object[]{1, 1});
	}
	
	private void initAttributeConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "hasvalue", "value", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "hasnovalue", "value", new Object[]{1, 1});
	}
	
	private void initCollisionConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "collision-actor", "collision-type", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "collision-terrain", "collision-type", new Object[]{1, 1});
		d.addBlockConverter(dropdownConverter, "collision-tile", "collision-type", new Object[]{1, 2});
		d.addBlockConverter(dropdownConverter, "collision-sensor", "collision-type", new Object[]{1, 3});
		
		// The dropdown sits at position 0 here rather than 1, because the position is that of the
		// dropdown within the new block and differs from block to block.
		d.addBlockConverter(dropdownConverter, "collision-x", "collision-xynxy", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "collision-y", "collision-xynxy", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "collision-nx", "collision-xynxy", new Object[]{0, 2});
		d.addBlockConverter(dropdownConverter, "collision-ny", "collision-xynxy", new Object[]{0, 3});
		
		d.addBlockConverter(dropdownConverter, "collision-actor1", "collision-actorAB", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "collision-actor2", "collision-actorAB", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "collision-isthis1", "collision-isthisAB", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "collision-isthis2", "collision-isthisAB", new Object[]{0, 1});
	}
	
	private void initDrawingConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "draw-rect", "drawfill-rect", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "fill-rect", "drawfill-rect", new Object[]{0, 1});
		d.addBlockConverter(dropdownConverter, "draw-roundrect", "drawfill-roundrect", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "fill-roundrect", "drawfill-roundrect", new Object[]{0, 1});
		d.addBlockConverter(dropdownConverter, "draw-circle", "drawfill-circle", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "fill-circle", "drawfill-circle", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "begin-draw-poly", "begin-drawfill-poly", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "begin-fill-poly", "begin-drawfill-poly", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "begin-draw-curve", "begin-drawfill-curve", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "begin-fill-curve", "begin-drawfill-curve", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "translate", "draw-transtoby", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "translate-to", "draw-transtoby", new Object[]{0, 1});
	}
	
	private void initMessagingConverters()
	{
		// The actor variants put their dropdown at position 1, while the scene variants below use
		// position 0.
		d.addBlockConverter(dropdownConverter, "enable-snippet", "actor-enabledisable-snippet", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "disable-snippet2", "actor-enabledisable-snippet", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "scene-enable-snippet", "scene-enabledisable-snippet", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "scene-disable-snippet", "scene-enabledisable-snippet", new Object[]{0, 1});
	}
	
	private void initNumbersTextConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "increment", "incdec", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "decrement", "incdec", new Object[]{1, 1});
		
		d.addBlockConverter(dropdownConverter, "min", "minmax", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "max", "minmax", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "to-degrees", "to-degreesradians", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "to-radians", "to-degreesradians", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "ln", "lnexp", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "exp", "lnexp", new Object[]{0, 1});
		
		// Position 2 means the third dropdown of str-beforeafter is set, so "str-after" becomes
		// that block with state 1.
		d.addBlockConverter(dropdownConverter, "str-before", "str-beforeafter", new Object[]{2, 0});
		d.addBlockConverter(dropdownConverter, "str-after", "str-beforeafter", new Object[]{2, 1});
		
		d.addBlockConverter(dropdownConverter, "str-toupper", "str-toupperlower", new Object[]{1, 0});
		d.addBlockConverter(dropdownConverter, "str-tolower", "str-toupperlower", new Object[]{1, 1});
	}
	
	private void initControlsConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(multiDropdownConverter, "mousex", "mousexy", new Object[]{new Object[]{1, 0}, new Object[]{0, 0}});
		d.addBlockConverter(multiDropdownConverter, "mousey", "mousexy", new Object[]{new Object[]{1, 1}, new Object[]{0, 0}});
		
		d.addBlockConverter(multiDropdownConverter, "mousepx", "mousexy", new Object[]{new Object[]{1, 0}, new Object[]{0, 1}});
		d.addBlockConverter(multiDropdownConverter, "mousepy", "mousexy", new Object[]{new Object[]{1, 1}, new Object[]{0, 1}});
		
		d.addBlockConverter(multiDropdownConverter, "mouserx", "mousexy", new Object[]{new Object[]{1, 0}, new Object[]{0, 2}});
		d.addBlockConverter(multiDropdownConverter, "mousery", "mousexy", new Object[]{new Object[]{1, 1}, new Object[]{0, 2}});
		
		//Converting block types
		d.addComplexBlockConverter(controlStateConverter, "mousednew", "mousestate", new Object[]{new Object[]{0, 0}, new Object[]{0, 1}});
		d.addComplexBlockConverter(controlStateConverter, "mousep", "mousestate", new Object[]{new Object[]{0, 1}, new Object[]{0, 1}});
		d.addComplexBlockConverter(controlStateConverter, "mouser", "mousestate", new Object[]{new Object[]{0, 2}, new Object[]{0, 1}});
		
		// The map copies old field 1 into new field 1, which keeps the key the old block was set
		// to.
		d.addComplexBlockConverter(controlStateConverter, "keydown2new", "keystate", new Object[]{new Object[]{0, 0}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 1);}}});
		d.addComplexBlockConverter(controlStateConverter, "keypress2", "keystate", new Object[]{new Object[]{0, 1}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 1);}}});
		d.addComplexBlockConverter(controlStateConverter, "keyrelease2", "keystate", new Object[]{new Object[]{0, 2}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 1);}}});
		
		// Here old field 1 goes into new field 0, because the field order differs between the old
		// blocks and amousestate.
		d.addComplexBlockConverter(controlStateConverter, "amoused", "amousestate", new Object[]{new Object[]{1, 0}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 0);}}});
		d.addComplexBlockConverter(controlStateConverter, "amousep", "amousestate", new Object[]{new Object[]{1, 1}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 0);}}});
		d.addComplexBlockConverter(controlStateConverter, "amouser", "amousestate", new Object[]{new Object[]{1, 2}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 0);}}});
		d.addComplexBlockConverter(controlStateConverter, "amouseo", "amousestate", new Object[]{new Object[]{1, 3}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 0);}}});
		
		// Same dropdown state as "amouseo", but the extra "hover" element makes the converter AND
		// the result with a negated mouse-down check.
		d.addComplexBlockConverter(controlStateConverter, "amouseh", "amousestate", new Object[]{new Object[]{1, 3, "hover"}, new Object[]{0, 1}, new HashMap<Integer, Integer>(){{put(1, 0);}}});
		
		d.addBlockConverter(dropdownConverter, "is-shift-down", "is-special-down", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "is-ctrl-down", "is-special-down", new Object[]{0, 1});
	}
	
	private void initSceneConverters()
	{
		//Changing Dropdowns
		d.addBlockConverter(dropdownConverter, "gravx", "grav-xy", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "gravy", "grav-xy", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "scenew", "scene-wh", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "sceneh", "scene-wh", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "scenewt", "scene-wh", new Object[]{0, 2});
		d.addBlockConverter(dropdownConverter, "sceneht", "scene-wh", new Object[]{0, 3});
		
		d.addBlockConverter(dropdownConverter, "tilew", "tile-wh", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "tileh", "tile-wh", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "screenx", "screen-xy", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "screeny", "screen-xy", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "screenw", "screen-wh", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "screenh", "screen-wh", new Object[]{0, 1});
		
		d.addBlockConverter(dropdownConverter, "hide-layer", "showhide-layer", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "show-layer", "showhide-layer", new Object[]{0, 1});

		// Only one dropdown entry is set, so all other parts of the new block come from
		// prepareNewBlock alone.
		d.addBlockConverter(dropdownConverter, "scene-reload", "scene-reload-new", new Object[]{2, 0});
		d.addBlockConverter(dropdownConverter, "scene-change3", "scene-change-new", new Object[]{3, 0});
	}
	
	private void initSoundConverters()
	{
		d.addBlockConverter(dropdownConverter, "play-sound3", "play-sound4", new Object[]{0, 0});
		d.addBlockConverter(dropdownConverter, "loop-sound3", "play-sound4", new Object[]{0, 1});
	}
	
	/**
	 * Builds the new block, reads the two Integers registered for the old tag and sets that one
	 * dropdown. Data that is not two Integers fails with a ClassCastException or
	 * ArrayIndexOutOfBoundsException.
	 */
	private BlockConverter dropdownConverter = new BlockConverter()
	{
		public Block convertBlock(String oldTag, ArrayList<Block> blocks, ArrayList<AbstractField> fields, EditArea area)
		{
			Block b = prepareNewBlock(oldTag, blocks, fields, area);
			
			Object[] data = getData(oldTag);
			
			int position = ((Integer) data[0]).intValue();
			int state = ((Integer) data[1]).intValue();
			
			setDropdown(b, position, state, fields);
			
			return b;
		}
	};
	
	/**
	 * Applies every inner {position, state} pair in order; each element of the data must itself be
	 * an Object array of two Integers.
	 */
	private BlockConverter multiDropdownConverter = new BlockConverter()
	{
		public Block convertBlock(String oldTag, ArrayList<Block> blocks, ArrayList<AbstractField> fields, EditArea area)
		{
			Block b = prepareNewBlock(oldTag, blocks, fields, area);
			
			Object[] data = getData(oldTag);
			
			for(Object o : data)
			{
				Object[] subdata = (Object[]) o;
				
				int position = ((Integer) subdata[0]).intValue();
				int state = ((Integer) subdata[1]).intValue();
				
				setDropdown(b, position, state, fields);
			}
			
			return b;
		}
	};
	
	/**
	 * Builds the new block from the old block itself and may return a wrapper block instead of the
	 * block it built, so callers must use the returned block.
	 */
	private ComplexBlockConverter controlStateConverter = new ComplexBlockConverter()
	{
		public Block convertBlock(String oldTag, Block old, EditArea area, boolean headless)
		{
			Block b = prepareNewBlock(oldTag, area);	
			
			Object[] data = getData(oldTag);
			
			//<< Get old state >>
			
			//dropdown position, dropdown value
				Object[] subdata = (Object[]) data[0];
			
			int position = ((Integer) subdata[0]).intValue();
			int state = ((Integer) subdata[1]).intValue();
			
			//Hover?
			//dropdown position, dropdown value, check for hover?
				boolean isHover = false;
			
			try
			{
				// Entries with only two elements throw ArrayIndexOutOfBoundsException here, which
				// the empty catch absorbs, leaving isHover false.
				if(subdata[2].equals("hover"))
				{
					isHover = true;
				}
			}
			catch(Exception e) {}
			
			//dropdown position, dropdown value
				subdata = (Object[]) data[1];

			int position2 = ((Integer) subdata[0]).intValue();
			int state2 = ((Integer) subdata[1]).intValue();
			
			// Reads the old block before anything else changes, so the negation depends only on
			// the old dropdown value at position2.
			boolean addNot = state2 == getDropdown(old, position2);
			
			//Fields
				
			try
			{
				// Data without a third element throws ArrayIndexOutOfBoundsException, which is
				// ignored, so no fields are copied. Any other failure is logged through Debug and
				// conversion goes on with the fields copied so far.
				HashMap<Integer, Integer> fieldMap = (HashMap<Integer, Integer>) data[2];
				
				for(int i : fieldMap.keySet())
				{
					int j = fieldMap.get(i);
					
					// Key i is the old field index and value j is the new one.
					b.getField(j).setTo(b, old.getField(i));
				}
			}
			catch(ArrayIndexOutOfBoundsException ex) {}
			catch(Exception e)
			{
				Debug.error(e);
			}
			
			//Add state
			setDropdown(b, position, state);
			// The dropdown must be set before finishBlock, since the finished block may be a
			// different object that gets reassigned to b.
			b = finishBlock(b, headless);

			if(isHover)
			{
				// Builds and(b, not(mousestate with dropdown 0 at 0)). Each inner block is
				// finished before it is attached to its parent: b goes into field 0 of the and
				// block, and the negated check into field 1.
				Block and = prepareBlock("and", area);
				Block not = prepareBlock("not", area);
				Block isDown = prepareBlock("mousestate", area);
				setDropdown(isDown, 0, 0);
				isDown = finishBlock(isDown, headless);
				not.addBlock(isDown, (BlockFieldOverride) not.getField(0));
				not = finishBlock(not, headless);
				and.addBlock(not, (BlockFieldOverride) and.getField(1));
				and.addBlock(b, (BlockFieldOverride) and.getField(0));
				and = finishBlock(and, headless);
				
				b = and;
			}
			
			// Runs after the hover wrap, so a hover entry that also needs negation yields
			// not(and(...)), negating the whole combination and not only the state block.
			if(addNot)
			{
				Block not = prepareBlock("not", area);
				not.addBlock(b, (BlockFieldOverride) not.getField(0));
				not = finishBlock(not, headless);
				
				b = not;
			}
			
			return b;
		}
	};
}
