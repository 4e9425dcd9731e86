/*
 * Keeps an ordered list of blocks together with the wrapper block that holds them, if any, and the
 * edit area they are drawn on. Top-level groups carry an area-assigned ID. A group mounted in a
 * wrapper has ID -1, and getAncestralGroup climbs through wrappers to the top-level group that
 * layout starts from. The event ID is pushed into the child groups of wrapper blocks whenever it
 * is set or a wrapper is inserted. Code output walks the blocks in order and counts the lines each
 * one produces, so each block is given the line it starts on.
 */
package callera.sw.editors.snippet.designer;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A stack of blocks, top to bottom. Top-level groups lie free on the edit area (group 0 holds an
 * event's block); a wrapper's child group (ID -1) holds the blocks inside its brace.
 *
 * Saved as &lt;group id eventID&gt; with one element per block, in stack order.
 */
public class Group
{
	/**
	 * -1 for a wrapper's child group; otherwise the area-assigned ID that is saved as the id
	 * attribute.
	 */
	private int ID;
	/**
	 * -1 when no event owns the group.
	 */
	private int eventID;
	private EditArea area;
	private Block wrapper;
	
	private ArrayList<Block> blocks = new ArrayList<Block>();
	
	public Group(int ID, int eventID, EditArea area)
	{
		this.ID = ID;
		this.eventID = eventID;
		this.area = area;
	}
	
	/**
	 * Reads a group and its blocks. Each block is read at top level (not nested in a field), so
	 * it is placed on the area at its saved position; root is the outermost block being read, as
	 * parameter getters need their receiver.
	 */
	public static Group fromXML(EditArea area, Element e, boolean topLevel, Block wrapper, Block root, boolean headless, Element vars)
	{
		int ID = -1;
		int eventID = area == null ? -1 : area.getEventID();
		
		try
		{
			// A missing or non-numeric id makes parseInt throw. A top-level group then takes a
			// fresh ID from the area; any other group gets -1.
			ID = Integer.parseInt(e.getAttribute("id"));
		}
		
		catch(Exception ex)
		{
			ID = topLevel && area != null ? area.nextGroupID() : -1;
		}
		
		try
		{
			eventID = Integer.parseInt(e.getAttribute("eventID"));
		}
		
		catch(Exception ex)
		{
			//older designs carry no event
		}
		
		Group g = new Group(wrapper != null ? -1 : ID, eventID, area);
		
		if(wrapper != null)
		{
			g.mountToWrapper(wrapper);
		}
		
		NodeList list = e.getChildNodes();
		
		// Only element children are read, which skips whitespace text nodes. A block that reads as
		// null is dropped, and the rest keep their saved order.
		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i) instanceof Element)
			{
				Block b = Block.fromXML((Element) list.item(i), area, null, root, headless, vars);
				
				if(b != null)
				{
					g.blocks.add(b);
					b.setParentGroup(g);
				}
			}
		}
		
		return g;
	}
	
	public Element toXML(Document document)
	{
		Element e = document.createElement("group");
		e.setAttribute("id", ID + "");
		e.setAttribute("eventID", eventID + "");
		
		for(Block b : blocks)
		{
			e.appendChild(b.toXML(document));
		}
		
		return e;
	}
	
	public int getID()
	{
		return ID;
	}
	
	void setID(int ID)
	{
		this.ID = ID;
	}
	
	public int getEventID()
	{
		return eventID;
	}
	
	public void setEventID(int eventID)
	{
		this.eventID = eventID;
		
		// The recursion reaches every nested brace, so one whole block tree shares the same event.
		for(Block b : blocks)
		{
			if(b.isWrapper())
			{
				b.getChildGroup().setEventID(eventID);
			}
		}
	}
	
	public Block getFirst()
	{
		return blocks.isEmpty() ? null : blocks.get(0);
	}
	
	public ArrayList<Block> getBlocks()
	{
		// Returns the live list; changing it directly skips setParentGroup.
		return blocks;
	}
	
	public int getNumBlocks()
	{
		return blocks.size();
	}
	
	public Block getWrapper()
	{
		return wrapper;
	}
	
	public EditArea getEditArea()
	{
		return area;
	}
	
	/**
	 * The ID is cleared because only top-level groups are numbered.
	 */
	public void mountToWrapper(Block b)
	{
		wrapper = b;
		ID = -1;
	}
	
	/**
	 * The top-level group this one ends up in through its wrappers.
	 */
	public Group getAncestralGroup()
	{
		if(wrapper != null)
		{
			// If the wrapper has no ancestral group, this group counts as the top.
			Group g = wrapper.getAncestralGroup();
			
			if(g != null)
			{
				return g;
			}
		}
		
		return this;
	}
	
	public void refreshAncestralGroup()
	{
		getAncestralGroup().layout();
	}
	
	public int getPreferredHeight()
	{
		int h = 0;
		
		for(Block b : blocks)
		{
			h += b.getPreferredHeight();
		}
		
		return h;
	}
	
	public void insertBlockAtTop(Block b)
	{
		insertBlock(b, 0);
	}
	
	public void insertBlock(Block b, int index)
	{
		// The index is clamped. For example, -3 inserts at 0, and 10 in a group of 4 appends at
		// position 4.
		blocks.add(Math.max(0, Math.min(index, blocks.size())), b);
		b.setParentGroup(this);
		
		// Only a known event is pushed into the wrapper's child group; with -1 the child keeps its
		// own event.
		if(eventID != -1 && b.isWrapper())
		{
			b.getChildGroup().setEventID(eventID);
		}
	}
	
	public void removeBlock(Block b)
	{
		blocks.remove(b);
		
		// The back link is cleared only while it still points here, so a block already moved to
		// another group keeps its new parent.
		if(b.getParentGroup() == this)
		{
			b.setParentGroup(null);
		}
	}
	
	/**
	 * Moves every block of g, in order, above the blocks of this group; g is left empty.
	 */
	public void combineAtTop(Group g)
	{
		combineAt(g, 0);
	}
	
	public void combineAt(Group g, int index)
	{
		// g is emptied before the moves, so it never lists blocks now parented here. For example,
		// index 2 with g holding A and B puts A at 2 and B at 3.
		ArrayList<Block> moved = new ArrayList<Block>(g.blocks);
		g.blocks.clear();
		
		for(int i = 0; i < moved.size(); i++)
		{
			insertBlock(moved.get(i), index + i);
		}
	}
	
	/**
	 * Copies the blocks into a new group: a child group of newWrapper when one is given,
	 * otherwise a top-level group with a fresh ID.
	 */
	public Group duplicate(Block newWrapper, boolean keepEvent, boolean addToArea)
	{
		EditArea target = newWrapper != null ? newWrapper.getEditArea() : area;
		// A copy inside a wrapper gets -1, and a free copy gets the target area's next ID. The
		// event ID is kept only when keepEvent is true; otherwise it is -1.
		Group g = new Group(newWrapper == null && target != null ? target.nextGroupID() : -1, keepEvent ? eventID : -1, target);
		
		if(newWrapper != null)
		{
			g.mountToWrapper(newWrapper);
		}
		
		for(Block b : blocks)
		{
			Block copy = b.clone(addToArea);
			g.blocks.add(copy);
			copy.setParentGroup(g);
		}
		
		return g;
	}
	
	public void changeEditArea(EditArea area)
	{
		this.area = area;
		
		for(Block b : blocks)
		{
			b.setEditArea(area);
		}
	}
	
	/**
	 * Lays out the whole tree this group belongs to.
	 */
	public void refreshPositions()
	{
		getAncestralGroup().layout();
	}
	
	/**
	 * Stacks the blocks under the first one (or inside the wrapper's brace) and sizes braces to
	 * what they hold.
	 */
	void layout()
	{
		// Without an area the blocks are not shown, so nothing is placed.
		if(area == null)
		{
			return;
		}
		
		int x, y;
		
		if(wrapper != null)
		{
			// Inside a brace the stack starts at the wrapper's bottom edge, indented by the brace
			// width.
			x = wrapper.getX() + Block.Brace.BRACE_WIDTH;
			y = wrapper.getY() + wrapper.getPreferredSize().height;
		}
		
		else if(!blocks.isEmpty())
		{
			// A free stack stays wherever its first block already sits.
			x = blocks.get(0).getX();
			y = blocks.get(0).getY();
		}
		
		else
		{
			return;
		}
		
		for(Block b : blocks)
		{
			area.moveElement(b, x, y, false);
			
			if(b.isWrapper())
			{
				// The inner stack is placed before resetBraceHeight, so the brace is sized after
				// its contents and before y moves past this block.
				b.getChildGroup().layout();
				b.resetBraceHeight();
			}
			
			// Each block starts right below the one before. For example, heights 20 and 35 put the
			// third block at y+55.
			y += b.getPreferredHeight();
		}
	}
	
	public void removeAllBlocksOfType(String tag)
	{
		// Walks a copy, since removing blocks may change this list during the loop.
		for(Block b : new ArrayList<Block>(blocks))
		{
			b.removeAllBlocksOfType(tag);
		}
	}
	
	Block getBlockForErrorLocation(int line, int col)
	{
		// The first block in stack order that claims the location wins.
		for(Block b : blocks)
		{
			Block found = b.getBlockForErrorLocation(line, col);
			
			if(found != null)
			{
				return found;
			}
		}
		
		return null;
	}
	
	/**
	 * Code of a top-level group, one block after the other, starting at the given line.
	 */
	public String toJava(StringBuffer messageContents, String language, int line)
	{
		return code(0, messageContents, language, line) + "\n";
	}
	
	/**
	 * Code of a wrapper's body, indented one level deeper than the wrapper.
	 */
	public String toNestedJava(int indentLevel, String language, int line)
	{
		return code(indentLevel, new StringBuffer(), language, line);
	}
	
	private String code(int indentLevel, StringBuffer messageContents, String language, int line)
	{
		StringBuilder sb = new StringBuilder();
		
		for(Block b : blocks)
		{
			// Each block gets the line it starts on. Empty output is skipped, with no separator
			// and no line count.
			String s = b.toCode(indentLevel, messageContents, language, line, 0);
			
			if(s.length() == 0)
			{
				continue;
			}
			
			if(sb.length() > 0)
			{
				sb.append("\n");
			}
			
			sb.append(s);
			
			int i = -1;
			
			// Each newline inside s adds a line, and the separator before the next block adds one
			// more. For example, a block with three lines of output moves line from 10 to 13.
			while((i = s.indexOf("\n", i + 1)) != -1)
			{
				line++;
			}
			
			line++;
		}
		
		return sb.toString();
	}
	
	public void close()
	{
		blocks.clear();
		wrapper = null;
		area = null;
	}
}
