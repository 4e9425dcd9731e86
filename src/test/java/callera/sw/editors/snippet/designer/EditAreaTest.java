/*
 * Exercises the block canvas of a design-mode behavior with no editor around it. behavior() makes
 * a snippet with one "always" event, and eventArea() builds that event's area with its top block.
 * Blocks are placed in it, written to XML, and turned into AS3 and Haxe through XMLToCode, which
 * reads the design from the snippet's user data. The drag tests drive handlePress, handleDrag and
 * handleRelease with area coordinates and check where each block ends up. A last check walks every
 * block definition's text for its slots.
 */
package callera.sw.editors.snippet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.GameFolders;
import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.loc.LanguagePack;

/**
 * The block canvas of a design-mode actor behavior with one "always" event: code from a saved
 * design, the design read back, and blocks dragged, nested, stacked, deleted and the adding undone.
 */
class EditAreaTest
{
	private static ISnippet behavior()
	{
		// Snippet ID 7, an actor behavior in design mode, with event 0 of type step, the event
		// that eventArea fills.
		ISnippet s = new ISnippet(7, "Mover", "scripts.Mover", -1, "", false, -1, 0, "actor", false, 0, true, false, "scripts", "flash");
		s.getEvents().put(0, new BehaviorEvent(0, "Updated", "step", true, 0, true));
		return s;
	}
	
	/**
	 * The event's area holding its "always" block, as EventsPane makes it.
	 */
	private static EditArea eventArea(ISnippet s, boolean headless)
	{
		// The area is built for event 0 from an empty groups document. The headless flag is passed
		// through, and the drag test builds with false.
		EditArea area = new EditArea(0, null, null, s, "<groups/>", headless);
		Group g = new Group(0, 0, area);
		g.insertBlockAtTop(Block.createBlock(Definitions.fetch("step"), area, 20, 20, true));
		area.addGroup(g);
		area.refreshAllGroups(false);
		return area;
	}
	
	/**
	 * Creates a block of the given tag at x, y. When isNormal() is false the block is put at the
	 * top of its own new group; otherwise it is only refreshed. The drag tests then move blocks
	 * from these spots.
	 */
	private static Block block(EditArea area, String tag, int x, int y)
	{
		Block b = Block.createBlock(Definitions.fetch(tag), area, x, y, true);
		
		if(!b.isNormal())
		{
			area.createGroup(true).insertBlockAtTop(b);
		}
		
		area.refreshElement(b);
		return b;
	}
	
	private static List<String> tags(Group g)
	{
		// Definition tags of the group's blocks, in the group's order.
		return g.getBlocks().stream().map(b -> b.getDefinition().tag).collect(Collectors.toList());
	}
	
	@Test
	void savedDesignGivesCodeAndReadsBack()
	{
		ISnippet s = behavior();
		EditArea area = eventArea(s, true);
		Block step = area.getAllGroups().get(0).getFirst();
		
		Block print = Block.createBlock(Definitions.fetch("print"), area, 0, 0, true);
		((BlockField) print.getField(0)).setFieldValue("hello");
		// print goes in at the top and set-xy at index 1, so the body reads print then set-xy.
		// Dropdown choice 1 with value 5 comes out as actor.setY(5).
		step.getChildGroup().insertBlockAtTop(print);
		
		Block setXY = Block.createBlock(Definitions.fetch("set-xy"), area, 0, 0, true);
		((BlockDropdown) setXY.getField(1)).selectElement(1);
		((BlockField) setXY.getField(2)).setFieldValue("5");
		step.getChildGroup().insertBlock(setXY, 1);
		area.refreshAllGroups(false);
		
		String xml = area.writeXMLToString();
		s.setUserData(xml);
		
		// The design is read from the snippet's user data, not from the area itself, so the XML
		// set just above is what gets turned into code.
		String[] as3 = EditArea.XMLToCode(s, "AS3");
		assertTrue(as3[5].startsWith("addWhenUpdatedListener(null, function(elapsedTime:Number, list:Array):void"), as3[5]);
		assertTrue(as3[5].contains("    trace(\"\" + \"hello\");\n    actor.setY(5);"), as3[5]);
		
		String[] haxe = EditArea.XMLToCode(s, "HAXE");
		assertTrue(haxe[5].contains("function(elapsedTime:Float, list:Array<Dynamic>):Void"), haxe[5]);
		
		// A null design makes the new area read the snippet's user data. Writing it back must give
		// the same XML, the same block order and the same dropdown choice.
		EditArea reloaded = new EditArea(0, null, null, s, null, true);
		assertEquals(xml, reloaded.writeXMLToString());
		assertEquals(List.of("print", "set-xy"), tags(reloaded.getAllGroups().get(0).getFirst().getChildGroup()));
		assertEquals(1, ((BlockDropdown) reloaded.getAllGroups().get(0).getFirst().getChildGroup().getBlocks().get(1).getField(1)).getSelectedElement());
	}
	
	@Test
	void oldBlocksAreReadWithTheirStateAndSlotsGiveCodeInOrder()
	{
		ISnippet s = behavior();
		EditArea area = eventArea(s, true);
		Block step = area.getAllGroups().get(0).getFirst();
		
		// A saved mouse-pressed block of the old kind is read as a mouse-state block set to pressed.
		Block ifBlock = Block.createBlock(Definitions.fetch("if"), area, 0, 0, true);
		// The mousep block sits in the if block's first slot; the generated code is expected to
		// ask isMousePressed().
		ifBlock.addBlock(Block.createBlock(Definitions.fetch("mousep"), area, 0, 0, true), (BlockFieldOverride) ifBlock.getField(0));
		step.getChildGroup().insertBlockAtTop(ifBlock);
		
		// Character 1 of "abc": the position comes first on the block.
		Block print = Block.createBlock(Definitions.fetch("print"), area, 0, 0, true);
		Block charAt = Block.createBlock(Definitions.fetch("str-char-at"), area, 0, 0, true);
		((BlockField) charAt.getField(0)).setFieldValue("1");
		((BlockField) charAt.getField(1)).setFieldValue("abc");
		print.addBlock(charAt, (BlockFieldOverride) print.getField(0));
		step.getChildGroup().insertBlock(print, 1);
		area.refreshAllGroups(false);
		s.setUserData(area.writeXMLToString());
		
		String as3 = EditArea.XMLToCode(s, "AS3")[5];
		assertTrue(as3.contains("if(isMousePressed())"), as3);
		assertTrue(as3.contains("return s.charAt(i); })(1, \"\" + \"abc\")"), as3);
		
		// Literals of a single call are Objective-C's too, and a text default stays one string.
		assertEquals("[self switchScene:~ :nil :~];", Definitions.toObjC("switchScene(~, null, ~);"));
		IVariable text = new IVariable(1, 0, "line", "Line", "", "text", false, "");
		text.setRealValue("say \"hi\"\nbye");
		// The quotes and the newline in the value are escaped, so the default stays one AS3 string
		// literal.
		assertEquals("\npublic var line:String = \"say \\\"hi\\\"\\nbye\";\n", SnippetDesigner.attributeToCode(s, text, "AS3"));
	}
	
	@Test
	void blocksAreDraggedNestedStackedAndDeleted() throws Exception
	{
		GameFolders.edt(() ->
		{
			ISnippet s = behavior();
			EditArea area = eventArea(s, false);
			// A trash can is attached to the area, so a drop over it deletes the block.
			area.new TrashCan().setEditArea(area);
			Block step = area.getAllGroups().get(0).getFirst();
			
			// An action block dropped just under the event's top goes into its body.
			Block print = block(area, "print", 200, 200);
			area.handlePress(202, 202);
			// The same point as in the designer: just under the event's top bar, past the brace.
			int x = step.getX() + Block.Brace.BRACE_WIDTH, y = step.getY() + step.getPreferredSize().height;
			area.handleDrag(x + 5, y + 4);
			area.handleRelease(x + 5, y + 4);
			assertSame(step.getChildGroup(), print.getParentGroup());
			
			// A value block dropped on the text slot is nested there.
			Block plus = block(area, "plus", 300, 300);
			((BlockField) plus.getField(0)).setFieldValue("1");
			((BlockField) plus.getField(1)).setFieldValue("2");
			// The slot's bounds are relative to the print block, so they are shifted by its
			// position before use as area coordinates.
			Rectangle slot = ((BlockFieldOverride) print.getField(0)).getBFOBounds();
			slot.translate(print.getX(), print.getY());
			area.handlePress(302, 302);
			area.handleDrag(slot.x + 2, slot.y + 2);
			area.handleRelease(slot.x + 2, slot.y + 2);
			assertSame(print, plus.getParentBlock());
			// Nested in print, 1 + 2 is wrapped in brackets and added to an empty string.
			assertTrue(area.getAllGroups().get(0).toJava(new StringBuffer(), "AS3", 1).contains("trace(\"\" + \"\" + (1 + 2));"));
			
			// A block let go over the trash can is deleted.
			Block stop = block(area, "stop", 100, 300);
			area.handlePress(102, 302);
			// The release at 560, 360 is expected to be over the trash can, so the stop block
			// leaves the area.
			area.handleDrag(560, 360);
			area.handleRelease(560, 360);
			assertFalse(area.getAllBlocks().contains(stop));
			
			// Adding a block is undone and redone.
			Block more = block(area, "shake-stop", 100, 100);
			// The block is already in the area from block(), so undo first removes it (3 to 2
			// blocks) and redo puts it back. The event body still holds only print, because the
			// new block was never dropped into it.
			EditArea.AddBlock edit = area.new AddBlock(more, 100, 100);
			edit.undo();
			assertEquals(2, area.getAllBlocks().size());
			edit.redo();
			assertEquals(3, area.getAllBlocks().size());
			assertEquals(List.of("print"), tags(area.getAllGroups().get(0).getFirst().getChildGroup()));
			return null;
		});
	}
	
	@Test
	void everyBlockTextShowsEverySlot()
	{
		// The text LanguagePack gives for a key that does not exist. A block whose text equals it
		// has no real text of its own.
		String missing = LanguagePack.get().get("no.such.key.anywhere");
		
		for(Definition d : Definitions.get().values())
		{
			assertFalse(d.guiTemplate.equals(missing), d.tag);
			
			for(int i = 0; i < d.fields.length; i++)
			{
				// Every field index must appear in the text as %i, except code-block fields, which
				// have no place in the line.
				assertTrue(d.fields[i] == Definition.Type.CODE_BLOCK || d.guiTemplate.contains("%" + i), d.tag + " %" + i);
			}
		}
		
		// No definition is registered under the tag int.
		assertNull(Definitions.fetch("int"));
	}
}
