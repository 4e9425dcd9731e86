/*
 * Holds and edits the blocks of one behavior event on a Swing layered pane. load parses the shared
 * design text, keeps only the group elements whose eventID matches this area, and builds Groups
 * from them; writeXMLToString does the reverse, writing non-empty groups in ID order. Mouse press,
 * drag and release move a stack or a single block between stacks, fields and the trash can, with
 * findTarget choosing where a drop lands and paint drawing its hint. Each user change takes a text
 * snapshot before it and commits a before/after pair whose undo and redo reload the whole area
 * through loadSnapshot. The static XMLToCode builds headless areas, one per enabled event, to
 * generate code without a visible designer, and highlightErrors maps compiler lines back to blocks
 * using the offsets kept in startingLine.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.GameAttribute;
import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.byob.BYOBDialog;
import callera.sw.editors.snippet.designer.codemap.BYOBCodeMap;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.EscapeChars;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.PNGUtils;

/**
 * The canvas of one event of a design-mode behavior. Blocks lie on it as components; action and
 * wrapper blocks are stacked in groups, normal blocks are nested into fields. Blocks are dragged
 * with the mouse, dropped under or into other blocks, into fields or onto the trash can.
 *
 * The design is saved as &lt;groups&gt; holding one &lt;group eventID&gt; per stack; every area
 * of a behavior reads the same text and keeps the groups of its own event. Undo works on
 * snapshots of that text.
 */
@SuppressWarnings("serial")
public class EditArea extends JLayeredPane implements MouseListener, MouseMotionListener
{
	/**
	 * Per short class name, the lines of the generated class where the CONTENTS and EVENTS parts
	 * begin. Filled by SnippetsWriter when it fills a template.
	 */
	public static HashMap<String, int[]> startingLine = new HashMap<String, int[]>();
	
	/**
	 * Largest distance in pixels, from the dragged block's top-left corner to a stack slot's hint
	 * point, at which findTarget still snaps a dragged stack into another stack.
	 */
	private static final int SNAP_DISTANCE = 20;
	/**
	 * Spare room in pixels: the area starts at twice this on each side (800 by 800), and grow
	 * keeps at least this much past the right and bottom edges of every placed component.
	 */
	private static final int MARGIN = 400;
	
	/**
	 * Shared language pack for the labels of the popup menus.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * The event whose groups this area loads and writes; showMenu and showBYOBDialog treat -1 as
	 * no event and then leave out the block picker and the event rename.
	 */
	private int eventID;
	private AbstractEditorComponent tab;
	private SnippetDesigner designer;
	private BaseSnippet snippet;
	/**
	 * True when the area is built only for code generation: no mouse listeners are attached, error
	 * marks are never added and markDirty queues no snapshot refresh.
	 */
	private boolean headless;
	private JScrollPane scroller;
	
	/**
	 * Top-level stacks keyed by ID; nextGroupID and addGroup keep every key equal to its group's
	 * getID. Stacks inside wrappers are reached through their wrapper's child group, as
	 * collectSlots does.
	 */
	private HashMap<Integer, Group> groups = new HashMap<Integer, Group>();
	/**
	 * Every block component placed on this area, including blocks inside wrapper stacks; blockAt
	 * and findTarget scan it, and removeComponents keeps it free of removed blocks.
	 */
	private ArrayList<Block> blocks = new ArrayList<Block>();
	/**
	 * At most one red outline per block; removing the block or reloading the area removes its mark
	 * too.
	 */
	private HashMap<Block, ErrorMark> errorMarks = new HashMap<Block, ErrorMark>();
	
	/**
	 * Set only by TrashCan.setEditArea while this area holds the designer's one trash can; while
	 * it is null, no drop goes to the trash.
	 */
	private TrashCan trash;
	
	/**
	 * Collects the edits of one drag, e.g. a block made from the palette and then moved.
	 */
	public DragEdit editInProgress = new DragEdit();
	
	/**
	 * The design text as of the last committed change. handlePress uses it as the before state
	 * when editInProgress already holds an edit, so the drag's SnapshotEdit starts exactly where
	 * that earlier edit ended.
	 */
	private String lastSnapshot = "";
	/**
	 * Keeps markDirty from queuing more than one deferred snapshot refresh at a time.
	 */
	private boolean snapshotPending = false;
	
	/**
	 * The block under the mouse during a drag; null means no drag, which handlePress, handleDrag,
	 * handleRelease and the deferred refresh in markDirty all check.
	 */
	private Block dragBlock;
	/**
	 * The top-level group moved with dragBlock as its first block, or null when dragBlock moves
	 * alone, as a block lifted out of a field or copied out of a header does.
	 */
	private Group dragGroup;
	/**
	 * Offset from the dragged block's top-left corner to the press point, kept so the block does
	 * not jump under the cursor.
	 */
	private int dragDX, dragDY;
	/**
	 * Design text at the moment of the press, committed as the before state on release.
	 */
	private String dragBefore;
	/**
	 * Where the current drop would land; rectangles 2 pixels high are stack slots drawn as a line,
	 * taller ones are field bounds drawn as a rounded box.
	 */
	private Rectangle snapHint;
	
	public EditArea(int eventID, AbstractEditorComponent tab, SnippetDesigner designer, BaseSnippet snippet, String xml, boolean headless)
	{
		// xml may be null: the design then comes from the ISnippet's user data, else from the file
		// saved in the game folder, else the area stays empty.
		this.eventID = eventID;
		this.tab = tab;
		this.designer = designer;
		this.snippet = snippet;
		this.headless = headless;
		
		// Null layout: every block, brace, cap, mark and the trash can is placed by explicit
		// setBounds calls in this class.
		setLayout(null);
		setOpaque(true);
		setBackground(Theme.LIGHT_BG_COLOR);
		setPreferredSize(new Dimension(MARGIN * 2, MARGIN * 2));
		
		// The two fallbacks run in this order, so design text held in memory always wins over the
		// saved file.
		if(xml == null && snippet instanceof ISnippet)
		{
			xml = ((ISnippet) snippet).getUserData();
		}
		
		if(xml == null && snippet != null)
		{
			xml = savedDesign(snippet);
		}
		
		// Only the groups of this area's event are kept, even though xml holds every event of the
		// behavior.
		load(xml);
		
		if(!headless)
		{
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		// Baseline for the first drag that starts while an edit is already pending, matching the
		// text writeXMLToString gives for the blocks just loaded.
		lastSnapshot = writeXMLToString();
	}
	
	/* ==================================================================
	 * Reading and writing
	 * ================================================================== */
	
	public static Element readXMLFromString(InputStream in)
	{
		// Parses the whole stream and returns its root element; any failure is logged and gives
		// null, which load and paste treat as nothing to add.
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities, external DTD loading and XInclude are all
			// turned off, so the parser reads only what is in the stream itself.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	/**
	 * The design as last saved in the game folder, for a behavior whose blocks are not in memory
	 * (one not opened since the game was opened). Null when there is none.
	 */
	private static String savedDesign(BaseSnippet s)
	{
		try
		{
			// getSourceAsStream gives null when nothing is saved; otherwise the whole stream is
			// read as UTF-8 text and the finally block closes it even when reading throws.
			InputStream in = SnippetsWriter.getSourceAsStream(s);
			
			if(in == null)
			{
				return null;
			}
			
			try
			{
				return new String(in.readAllBytes(), "UTF-8");
			}
			
			finally
			{
				in.close();
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	/**
	 * Adds the groups of this area's event found in xml.
	 */
	private void load(String xml)
	{
		// Null or blank text loads nothing and returns before refreshAllGroups, so an empty area
		// needs no layout.
		if(xml == null || xml.trim().length() == 0)
		{
			return;
		}
		
		try
		{
			Element root = readXMLFromString(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			
			if(root == null)
			{
				return;
			}
			
			NodeList list = root.getChildNodes();
			
			for(int i = 0; i < list.getLength(); i++)
			{
				// Only direct group children of the root count; text nodes, comments and other
				// tags between them are skipped.
				if(!(list.item(i) instanceof Element) || !((Element) list.item(i)).getTagName().equals("group"))
				{
					continue;
				}
				
				Element e = (Element) list.item(i);
				// A missing or non-numeric eventID leaves -1, so such a group loads only into an
				// area whose eventID is -1; eventID "3" loads only into area 3.
				int groupEvent = -1;
				
				try
				{
					groupEvent = Integer.parseInt(e.getAttribute("eventID"));
				}
				
				catch(Exception ex)
				{
					//designs made before events belong to the main area
				}
				
				if(groupEvent != eventID)
				{
					continue;
				}
				
				// Groups that come out of fromXML with no blocks are not registered.
				Group g = Group.fromXML(this, e, true, null, null, headless, null);
				
				if(g.getNumBlocks() > 0)
				{
					addGroup(g);
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		// Runs even after a parse error, so the groups loaded before the failure still get
		// positions.
		refreshAllGroups(false);
	}
	
	public void writeToXML(Document document, Element parent)
	{
		// Groups are written in ID order, so the text does not depend on map order, which
		// commitSnapshot needs when it compares before and after; empty groups are left out and
		// each written group takes this area's eventID.
		for(Group g : getSortedGroups())
		{
			if(g.getNumBlocks() > 0)
			{
				g.setEventID(eventID);
				parent.appendChild(g.toXML(document));
			}
		}
	}
	
	public String writeXMLToString()
	{
		// Builds a groups root holding this area's groups, indents it and returns UTF-8 text; any
		// failure is logged and gives an empty groups root instead.
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("groups");
			doc.appendChild(root);
			writeToXML(doc, root);
			
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(doc), new StreamResult(out));
			
			return out.toString("UTF-8");
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return "<groups/>";
		}
	}
	
	private ArrayList<Group> getSortedGroups()
	{
		// A copy of the map's values sorted by ascending ID, so callers may change the map while
		// walking the list.
		ArrayList<Group> list = new ArrayList<Group>(groups.values());
		
		Collections.sort(list, new Comparator<Group>()
		{
			public int compare(Group a, Group b)
			{
				return a.getID() - b.getID();
			}
		});
		
		return list;
	}
	
	/**
	 * Replaces every block with the ones saved in xml, as undo and redo do.
	 */
	void loadSnapshot(String xml)
	{
		// A drag in progress and all error marks are dropped first, since the blocks they refer to
		// are about to leave the area.
		clearDrag(null);
		removeAllErrorHighlights();
		
		// Walks a copy because removeComponents takes each block out of the blocks list.
		for(Block b : new ArrayList<Block>(blocks))
		{
			removeComponents(b);
		}
		
		blocks.clear();
		groups.clear();
		
		// load rebuilds blocks and groups from the text; lastSnapshot then equals it, so the next
		// press compares against the restored state.
		load(xml);
		lastSnapshot = xml;
		
		// Headless areas have no designer to mark dirty.
		if(designer != null)
		{
			designer.markDirty();
		}
		
		revalidate();
		repaint();
	}
	
	/* ==================================================================
	 * Code
	 * ================================================================== */
	
	/**
	 * Generates the code of a saved design without opening it, in the layout of
	 * SnippetDesigner.getCode: [0] attributes and custom code, [1] message dispatch, [2] attribute
	 * declarations, [3] name map, [4] imports, [5] init and event code.
	 */
	public static String[] XMLToCode(BaseSnippet s, String language)
	{
		ISnippet model = (ISnippet) s;
		
		try
		{
			// Getter and setter definitions are made for every attribute, except the actor
			// attribute of an actor behavior, and for every game attribute, before any area below
			// is built from the design text.
			for(BaseVariable v : model.getVariables().values())
			{
				if(v.getName().equals("actor") && model.isActor())
				{
					continue;
				}
				
				SnippetDesigner.createVarGetter(model, v);
				SnippetDesigner.createVarSetter(model, v);
			}
			
			if(G.getGame() != null)
			{
				for(GameAttribute a : G.getGame().getAttributes().getAll())
				{
					SnippetDesigner.createGameVarGetter(a);
					SnippetDesigner.createGameVarSetter(a);
				}
			}
			
			// Each string gathers one slot of the result; toWrite also gets attribute code for AS3
			// and HAXE, while other languages see attributes only through justAttributes.
			String toWrite = "";
			String justAttributes = "";
			String nameMap = "";
			String importStatements = "";
			String initEvents = "";
			String fullInit = "";
			StringBuffer messageContents = new StringBuffer();
			
			for(BaseVariable v : model.getVariables().values())
			{
				String code = SnippetDesigner.attributeToCode(model, v, language);
				justAttributes += code;
				
				if(language.equals("AS3"))
				{
					toWrite += code;
					// Maps display name to internal name; display "Speed" with name "_Speed" gives
					// nameMap["Speed"] = "_Speed"; and HAXE writes the same pair with nameMap.set.
					nameMap += "nameMap[\"" + v.getDisplayName() + "\"] = \"" + v.getName() + "\";\n";
				}
				
				else if(language.equals("HAXE"))
				{
					toWrite += code;
					nameMap += "nameMap.set(\"" + v.getDisplayName() + "\", \"" + v.getName() + "\");\n";
				}
			}
			
			// The in-memory design wins; the saved file is read only when the behavior holds none.
			String xml = model.getUserData();
			
			if(xml == null)
			{
				xml = savedDesign(model);
			}
			
			// One headless area per enabled event, each keeping only its own groups from the same
			// text; it is closed right after its code is taken.
			for(BehaviorEvent e : model.getSortedEvents())
			{
				if(!e.isEnabled())
				{
					continue;
				}
				
				EditArea area = new EditArea(e.getID(), null, null, s, xml, true);
				
				for(Group g : area.getSortedGroups())
				{
					Block first = g.getFirst();
					
					if(first == null)
					{
						continue;
					}
					
					// Custom blocks and custom events go to the class body, except the custom
					// import event, whose code joins the imports; init stacks go to initEvents;
					// any other event counts only when its body stack has blocks.
					if(first.isBYOB() || first.isCustomEvent())
					{
						if(first.getDefinition().tag.equals("event-custom-import"))
						{
							// lineOf passes the line within the target string on which this
							// group's code will start.
							importStatements += g.toJava(messageContents, language, lineOf(importStatements));
						}
						
						else
						{
							toWrite += g.toJava(messageContents, language, lineOf(toWrite));
						}
					}
					
					else if(first.getDefinition().tag.equals("init"))
					{
						initEvents += g.toJava(messageContents, language, lineOf(initEvents));
					}
					
					else if(first.getChildGroup() != null && first.getChildGroup().getNumBlocks() > 0)
					{
						fullInit += g.toJava(messageContents, language, lineOf(fullInit));
					}
				}
				
				area.close();
			}
			
			// Init code comes ahead of the other events' code in the last slot.
			fullInit = initEvents + fullInit;
			
			if(G.getGame() != null)
			{
				for(Library lib : G.getGame().getLibraries().values())
				{
					// Only AS3 gets the import lists of Flash libraries; Flash scripts add one
					// wildcard import per package, skipping the scripts package and repeats, while
					// OBJC gets one #import per iOS script.
					if(language.equals("AS3") && lib.getType().equals("Flash"))
					{
						importStatements += lib.getImportList();
					}
				}
				
				ArrayList<String> packs = new ArrayList<String>();
				
				for(BaseSnippet snip : G.getGame().getArbitrarySnippets())
				{
					String pack = snip.getPackageName();
					
					if(language.equals("AS3") && snip.getLanguage().equals("flash") && !pack.equals("scripts") && !packs.contains(pack))
					{
						importStatements += "import " + pack + ".*;\n";
						packs.add(pack);
					}
					
					else if(language.equals("OBJC") && snip.getLanguage().equals("ios"))
					{
						importStatements += "#import \"" + snip.getClassname() + ".mm\"\n";
					}
				}
			}
			
			// Only the class body is turned back from design-mode escapes; slot 1 is the one
			// buffer every group's toJava appended message dispatch to.
			return new String[] { EscapeChars.fromDesignMode(toWrite), messageContents.toString(), justAttributes, nameMap, importStatements, fullInit };
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		// Reached only after an exception: six nulls in the same slots.
		return new String[6];
	}
	
	/**
	 * The line the next piece of code appended to s starts on.
	 */
	private static int lineOf(String s)
	{
		int line = 1;
		int i = -1;
		
		while((i = s.indexOf("\n", i + 1)) != -1)
		{
			line++;
		}
		
		return line;
	}
	
	/* ==================================================================
	 * Errors
	 * ================================================================== */
	
	/**
	 * Marks the blocks whose code the last compile reported errors in. offset.x is the line,
	 * counted from the start of the class's CONTENTS part, where this area's code begins less one;
	 * it is moved past this area's code.
	 */
	public boolean highlightErrors(Point offset)
	{
		// Needs compile results from the last build; without them, or without a snippet, nothing
		// is marked and false is returned.
		BehaviorWriter bw = BehaviorWriter.getSoftly();
		
		if(bw == null || bw.getCompileResults() == null || snippet == null)
		{
			return false;
		}
		
		// Messages are matched by file base name, cut at the first dot, against the short class
		// name: a.b.Foo is compared with Foo from a path ending in Foo.as.
		String name = snippet.getClassname();
		name = name.substring(name.lastIndexOf('.') + 1);
		int[] lines = startingLine.get(name);
		// lines[0] is where CONTENTS begins; with no entry the compiler line is used without that
		// shift.
		int base = lines == null ? 0 : lines[0];
		
		boolean found = false;
		
		for(BehaviorWriter.CompilerResult r : bw.getCompileResults())
		{
			if(r.msg == null || r.msg.getPath() == null)
			{
				continue;
			}
			
			String file = new java.io.File(r.msg.getPath()).getName().split("\\.")[0];
			
			if(!file.equals(name))
			{
				continue;
			}
			
			int line = r.msg.getLine() - base - offset.x;
			// Columns below 1 are raised to 1.
			int col = Math.max(1, r.msg.getColumn());
			
			// Every group is asked, so one message can mark blocks in more than one group.
			for(Group g : groups.values())
			{
				Block b = g.getBlockForErrorLocation(line, col);
				
				if(b != null)
				{
					markError(b);
					found = true;
				}
			}
		}
		
		// Adds the line span of each group's code to offset.x, so the caller can pass the same
		// Point on to the next area, whose code follows this one's.
		for(Group g : groups.values())
		{
			Block first = g.getFirst();
			
			if(first != null && first.getCodeRange() != null)
			{
				offset.x += first.getCodeRange().getEndLine() - first.getCodeRange().getStartLine();
			}
		}
		
		repaint();
		
		return found;
	}
	
	public static void highlightErrorsForTab(CalleraDoc doc)
	{
		// Does nothing unless the document's editor is a design-mode tab; that tab's designer then
		// does the marking.
		if(doc == null || doc.getResourceEditor() == null)
		{
			return;
		}
		
		AbstractEditorComponent c = doc.getResourceEditor().getEditorComponent();
		
		if(c instanceof SnippetDesignTab)
		{
			((SnippetDesignTab) c).getSnippetDesigner().highlightDesignModeErrors();
		}
	}
	
	private void markError(Block b)
	{
		// Headless areas never show marks, and a block already marked keeps its one mark.
		if(headless || errorMarks.containsKey(b))
		{
			return;
		}
		
		ErrorMark m = new ErrorMark();
		errorMarks.put(b, m);
		// PALETTE_LAYER lies above DEFAULT_LAYER, where blocks sit, so the outline draws over the
		// block; blockAt skips marks, so they never catch clicks.
		add(m, JLayeredPane.PALETTE_LAYER);
		refreshErrorPosition(b);
	}
	
	public void refreshErrorPosition(Block b)
	{
		ErrorMark m = errorMarks.get(b);
		
		if(m != null)
		{
			// The mark is the block's global bounds grown by 2 pixels per side: a 100 by 30 block
			// at (40, 60) gets a mark at (38, 58) sized 104 by 34.
			Rectangle r = b.getGlobalBounds();
			m.setBounds(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		}
	}
	
	public void removeAllErrorHighlights()
	{
		for(ErrorMark m : errorMarks.values())
		{
			remove(m);
		}
		
		errorMarks.clear();
		repaint();
	}
	
	/* ==================================================================
	 * Elements
	 * ================================================================== */
	
	public void addElement(Block b, int x, int y)
	{
		// Only a block that is not yet a child is added; every block is then put on the default
		// layer and in front of the others there.
		if(b.getParent() != this)
		{
			add(b, JLayeredPane.DEFAULT_LAYER);
		}
		
		setLayer(b, JLayeredPane.DEFAULT_LAYER);
		moveToFront(b);
		// Negative coordinates are clamped to 0 because the area cannot scroll left or up; the
		// size is always the preferred size.
		b.setBounds(Math.max(0, x), Math.max(0, y), b.getPreferredSize().width, b.getPreferredSize().height);
		
		// The blocks list never holds a block twice.
		if(!blocks.contains(b))
		{
			blocks.add(b);
		}
		
		// Wrappers made away from the area (copies) bring their brace and cap along now.
		if(b.isWrapper() && b.getBrace() != null && b.getBrace().getParent() != this)
		{
			// The brace goes right under the block and the cap right under the brace, both
			// left-aligned: a 24-high block with a 40-high brace puts the cap 64 below the block's
			// top.
			addSubElement(b, b.getBrace(), 0, b.getPreferredSize().height);
			addSubElement(b, b.getBottomCap(), 0, b.getPreferredSize().height + b.getBrace().getPreferredSize().height);
			b.syncChildren();
		}
		
		// Enlarges the area when the block ends near or past its edge.
		grow(b);
	}
	
	/**
	 * Places a part of a block (brace, bottom cap) at an offset from the block.
	 */
	public void addSubElement(Block owner, Component c, int dx, int dy)
	{
		if(c.getParent() != this)
		{
			add(c, JLayeredPane.DEFAULT_LAYER);
		}
		
		// dx and dy are relative to the owner's current place, so the owner must be positioned
		// first.
		c.setBounds(owner.getX() + dx, owner.getY() + dy, c.getPreferredSize().width, c.getPreferredSize().height);
	}
	
	/**
	 * Moves a block or block part. With moveChildren a wrapper's stack follows at once.
	 */
	public void moveElement(Component c, int x, int y, boolean moveChildren)
	{
		// Resets the size to the preferred size on every move.
		c.setBounds(x, y, c.getPreferredSize().width, c.getPreferredSize().height);
		
		if(c instanceof Block)
		{
			Block b = (Block) c;
			
			// Braces not yet on this area are left alone; addElement places them when the wrapper
			// arrives.
			if(b.isWrapper() && b.getBrace() != null && b.getBrace().getParent() == this)
			{
				b.syncChildren();
				
				// Without moveChildren the wrapped stack and brace height are left to the caller's
				// next layout.
				if(moveChildren)
				{
					b.getChildGroup().layout();
					b.resetBraceHeight();
				}
			}
			
			refreshErrorPosition(b);
		}
		
		grow(c);
	}
	
	public void refreshElement(Block b)
	{
		// Resizes to the preferred size and validates, so fields inside the block get laid out
		// after its contents changed.
		b.setSize(b.getPreferredSize());
		b.revalidate();
		b.validate();
		
		// Off screen (a closed designer, code generation) validate lays nothing out.
		if(!b.isDisplayable())
		{
			// Recursive layout stands in for validate until the block is displayable.
			layoutTree(b);
		}
		
		if(b.isWrapper() && b.getBrace() != null && b.getBrace().getParent() == this)
		{
			b.syncChildren();
		}
		
		refreshErrorPosition(b);
		grow(b);
		b.repaint();
	}
	
	private static void layoutTree(java.awt.Container c)
	{
		// Lays out the parent first, then each child container in turn, so nested fields get
		// bounds even without a screen peer.
		c.doLayout();
		
		for(Component k : c.getComponents())
		{
			if(k instanceof java.awt.Container)
			{
				layoutTree((java.awt.Container) k);
			}
		}
	}
	
	/**
	 * Removes a block with everything it wraps. With refresh, its stack closes the gap.
	 */
	public void removeElement(Block b, boolean refresh)
	{
		// Only a block listed in its parent group is taken out of that stack; one sitting in a
		// field just has its components removed.
		Group g = b.getParentGroup();
		
		if(g != null && g.getBlocks().contains(b))
		{
			g.removeBlock(b);
			
			// A top-level group left empty is dropped from the map; a wrapper's child group is
			// kept even when empty, as it belongs to the wrapper.
			if(g.getWrapper() == null && g.getNumBlocks() == 0)
			{
				groups.remove(g.getID());
			}
			
			else if(refresh)
			{
				// With refresh, the blocks left in the stack close the gap; callers removing a
				// whole stack pass false and drop the group themselves.
				g.refreshPositions();
			}
		}
		
		removeComponents(b);
		repaint();
	}
	
	private void removeComponents(Block b)
	{
		// Recurses through wrapped stacks, so nested blocks, braces, caps and error marks all
		// leave the area and the blocks list; it walks a copy of each child list.
		remove(b);
		blocks.remove(b);
		
		ErrorMark m = errorMarks.remove(b);
		
		if(m != null)
		{
			remove(m);
		}
		
		if(b.isWrapper() && b.getChildGroup() != null)
		{
			if(b.getBrace() != null)
			{
				remove(b.getBrace());
				remove(b.getBottomCap());
			}
			
			for(Block c : new ArrayList<Block>(b.getChildGroup().getBlocks()))
			{
				removeComponents(c);
			}
		}
	}
	
	/**
	 * Keeps the area big enough to scroll to every block, with room to spare.
	 */
	private void grow(Component c)
	{
		// Only ever enlarges: with MARGIN 400, a block ending at x 900 in an 800-wide area makes
		// it 1300 wide, while a block at x 100 changes nothing.
		Dimension d = getPreferredSize();
		int w = Math.max(d.width, c.getX() + c.getWidth() + MARGIN);
		int h = Math.max(d.height, c.getY() + c.getHeight() + MARGIN);
		
		if(w != d.width || h != d.height)
		{
			setPreferredSize(new Dimension(w, h));
			// revalidate lets an enclosing scroll pane pick up the new size.
			revalidate();
		}
	}
	
	public ArrayList<Block> getAllBlocks()
	{
		// The live list, not a copy; changing it changes this area.
		return blocks;
	}
	
	public HashMap<Integer, Group> getAllGroups()
	{
		return groups;
	}
	
	int nextGroupID()
	{
		// One past the largest ID in use, or 1 when there is none: IDs 1, 2 and 7 give 8. Gaps are
		// never reused.
		int ID = 0;
		
		for(int i : groups.keySet())
		{
			ID = Math.max(ID, i);
		}
		
		return ID + 1;
	}
	
	public Group createGroup(boolean add)
	{
		// The new group takes this area's event; with add false it stays out of the map, so a
		// later call can hand out the same ID.
		Group g = new Group(nextGroupID(), eventID, this);
		
		if(add)
		{
			groups.put(g.getID(), g);
		}
		
		return g;
	}
	
	/**
	 * A group whose ID is taken (or -1) gets a new one.
	 */
	public void addGroup(Group g)
	{
		// An ID of -1, or one held by a different group, is replaced by a fresh one: pasting group
		// 3 into an area that already has 3 gives it max plus one. Re-adding the same object keeps
		// its ID.
		if(g.getID() < 0 || (groups.containsKey(g.getID()) && groups.get(g.getID()) != g))
		{
			g.setID(nextGroupID());
		}
		
		groups.put(g.getID(), g);
	}
	
	public void clearDrag(Block b)
	{
		// Ends a drag without dropping: the dragged blocks stay where they were last moved, the
		// hint goes and the trash can stops showing hot.
		dragBlock = null;
		dragGroup = null;
		snapHint = null;
		
		if(trash != null)
		{
			trash.setHot(false);
		}
	}
	
	/**
	 * Lays out every group; with arrange, the groups are also lined up top to bottom.
	 */
	public void refreshAllGroups(boolean arrange)
	{
		ArrayList<Group> list = getSortedGroups();
		
		if(arrange)
		{
			// Example: stacks 100 and 50 high land at y 20 and y 150 (20 + 100 + 30), both at x
			// 20.
			int y = 20;
			
			for(Group g : list)
			{
				// Groups with no first block are skipped and take no room.
				Block first = g.getFirst();
				
				if(first == null)
				{
					continue;
				}
				
				moveElement(first, 20, y, false);
				g.layout();
				y += g.getPreferredHeight() + 30;
			}
		}
		
		else
		{
			for(Group g : list)
			{
				// Without arrange, each group is only laid out again where it stands.
				g.layout();
			}
		}
		
		repaint();
	}
	
	public void removeAllBlocksOfType(String tag)
	{
		// Each group removes its own blocks of that tag over a copy of the map's values, and then
		// every group is laid out again.
		for(Group g : new ArrayList<Group>(groups.values()))
		{
			g.removeAllBlocksOfType(tag);
		}
		
		refreshAllGroups(false);
	}
	
	/**
	 * Removes the stacks that hang under no event, as they produce no code.
	 */
	public void removeFreestandingBlocks()
	{
		// The before text makes the whole sweep a single undo step.
		String before = writeXMLToString();
		
		for(Group g : new ArrayList<Group>(groups.values()))
		{
			Block first = g.getFirst();
			
			// Kept are stacks headed by an event, a custom block or a custom event; groups with no
			// first block go as well.
			if(first == null || !(first.isEvent() || first.isBYOB() || first.isCustomEvent()))
			{
				for(Block b : new ArrayList<Block>(g.getBlocks()))
				{
					removeElement(b, false);
				}
				
				groups.remove(g.getID());
			}
		}
		
		commitSnapshot(before);
	}
	
	public boolean verify()
	{
		boolean result = true;
		
		for(Group g : groups.values())
		{
			for(Block b : g.getBlocks())
			{
				// b.verify() comes first, so every block is verified even after an earlier
				// failure; with result first, && would stop calling it.
				result = b.verify() && result;
			}
		}
		
		return result;
	}
	
	/* ==================================================================
	 * Dragging
	 * ================================================================== */
	
	/**
	 * The innermost block under the point, or the wrapper whose brace or cap is there.
	 */
	private Block blockAt(int x, int y)
	{
		Component c = null;
		
		// Components are searched front to back, so the block on top wins.
		for(Component top : getComponents())
		{
			// The trash can and error marks are skipped so they never hide the block beneath; only
			// the front-most top-level component hit is searched.
			if(top.isVisible() && top.getBounds().contains(x, y) && !(top instanceof TrashCan) && !(top instanceof ErrorMark))
			{
				// Coordinates are shifted into the hit component's space before asking for its
				// deepest child at the point.
				c = SwingUtilities.getDeepestComponentAt(top, x - top.getX(), y - top.getY());
				break;
			}
		}
		
		// Walks up the parents to the first Block belonging to this area; a brace or cap maps back
		// to its wrapper at the cost of one scan of blocks per level.
		while(c != null && c != this)
		{
			if(c instanceof Block && ((Block) c).getEditArea() == this)
			{
				return (Block) c;
			}
			
			for(Block b : blocks)
			{
				if(b.isWrapper() && (b.getBrace() == c || b.getBottomCap() == c))
				{
					return b;
				}
			}
			
			c = c.getParent();
		}
		
		return null;
	}
	
	/**
	 * Picks up the block at (x, y) with everything under it in its stack (only it while Alt is
	 * held). Does nothing while a drag is going on.
	 */
	public void handlePress(int x, int y)
	{
		// A press during a drag is ignored; mousePressed clears any drag first, so this only
		// matters for direct callers.
		if(dragBlock != null)
		{
			return;
		}
		
		Block b = blockAt(x, y);
		
		if(b == null)
		{
			return;
		}
		
		// The before text is taken before anything below changes the area.
		dragBefore = editInProgress.hasEdits() ? lastSnapshot : writeXMLToString();
		
		if(b.isAttached())
		{
			// Parameter blocks of a custom block's header are copied out, never moved.
			Rectangle r = b.getGlobalBounds();
			// The copy is a new block at the header block's screen place, and the drag goes on
			// with the copy.
			Block copy = Block.createBlock(b.getDefinition(), this, r.x, r.y, true);
			b = copy;
		}
		
		else if(b.hasParentBlock())
		{
			// A block in a field becomes a free-standing block at the same screen place; its
			// global bounds are read before it is unmounted.
			Rectangle r = b.getGlobalBounds();
			b.unmountFromParent();
			b.setParentGroup(null);
			addElement(b, r.x, r.y);
			refreshElement(b);
			refreshAllGroups(false);
		}
		
		Group g = b.getParentGroup();
		
		// Pressing the first block of a top-level stack drags the whole stack as it is.
		if(g != null && g.getWrapper() == null && g.getFirst() == b)
		{
			dragGroup = g;
		}
		
		else if(g != null)
		{
			// Otherwise the pressed block and all below it, or only it with Alt, move into a new
			// group and the old stack closes up: pressing the third of five blocks makes a new
			// group of blocks 3 to 5, leaving 1 and 2 behind.
			ArrayList<Block> list = g.getBlocks();
			int index = list.indexOf(b);
			ArrayList<Block> moving = new ArrayList<Block>();
			
			if(ModifierTracker.isAltDown())
			{
				moving.add(b);
			}
			
			else
			{
				moving.addAll(list.subList(index, list.size()));
			}
			
			Group ng = createGroup(true);
			
			for(Block m : moving)
			{
				g.removeBlock(m);
				ng.insertBlock(m, ng.getNumBlocks());
			}
			
			g.refreshPositions();
			dragGroup = ng;
		}
		
		else
		{
			// A block with no group is dragged on its own.
			dragGroup = null;
		}
		
		dragBlock = b;
		dragDX = x - b.getX();
		dragDY = y - b.getY();
		
		bringToFront(b);
	}
	
	private void bringToFront(Block b)
	{
		if(dragGroup != null)
		{
			for(Block m : dragGroup.getBlocks())
			{
				bringTreeToFront(m);
			}
		}
		
		else
		{
			bringTreeToFront(b);
		}
	}
	
	private void bringTreeToFront(Block b)
	{
		// Parts placed in another container, such as a block in a field, are left alone; wrapped
		// blocks come forward after their wrapper, so they paint above it.
		if(b.getParent() != this)
		{
			return;
		}
		
		b.moveToFront(this);
		
		if(b.isWrapper())
		{
			for(Block c : b.getChildGroup().getBlocks())
			{
				bringTreeToFront(c);
			}
		}
	}
	
	public void handleDrag(int x, int y)
	{
		if(dragBlock == null)
		{
			return;
		}
		
		// Positions are clamped at 0; only the first block is moved, and the group's layout places
		// the rest under it.
		moveElement(dragBlock, Math.max(0, x - dragDX), Math.max(0, y - dragDY), false);
		
		if(dragGroup != null)
		{
			dragGroup.layout();
		}
		
		Point mouse = new Point(x, y);
		
		if(trash != null)
		{
			// The trash test uses the mouse point, not the block's bounds.
			trash.setHot(trash.getBounds().contains(mouse));
		}
		
		// The snap hint is found again on every move, so it follows the mouse.
		Target t = findTarget(x, y);
		snapHint = t == null ? null : t.hint;
		
		if(!headless)
		{
			// Keeps a 20 by 20 box around the mouse in view, so dragging past the edge scrolls the
			// area.
			scrollRectToVisible(new Rectangle(x - 10, y - 10, 20, 20));
		}
		
		repaint();
	}
	
	/**
	 * Drops the dragged blocks; (x, y) is the mouse point. They go to the trash, into a field, into
	 * a stack, or stay where they are.
	 */
	public void handleRelease(int x, int y)
	{
		if(dragBlock == null)
		{
			return;
		}
		
		Block b = dragBlock;
		Group g = dragGroup;
		// Target and trash test are taken before clearDrag, because findTarget reads dragBlock and
		// dragGroup.
		Target t = findTarget(x, y);
		boolean toTrash = trash != null && trash.getBounds().contains(x, y);
		
		clearDrag(null);
		
		// The trash wins over any target; a dragged stack is removed whole, group included.
		if(toTrash)
		{
			if(g != null)
			{
				for(Block m : new ArrayList<Block>(g.getBlocks()))
				{
					removeElement(m, false);
				}
				
				groups.remove(g.getID());
			}
			
			else
			{
				removeElement(b, true);
			}
		}
		
		else if(t != null && t.field != null)
		{
			// Into a field: the block leaves its temporary group and the area's top level, the
			// field owner takes it, and the outermost block of the nest is refreshed so every
			// enclosing block resizes.
			if(g != null)
			{
				g.removeBlock(b);
				groups.remove(g.getID());
			}
			
			removeComponents(b);
			b.setParentGroup(null);
			t.owner.addBlock(b, t.field);
			refreshElement(t.owner.getParentBlock() == null ? t.owner : outermost(t.owner));
			refreshAllGroups(false);
		}
		
		else if(t != null && t.group != null && g != null)
		{
			// Onto a stack: the dragged group is merged in at the slot's index and its own map
			// entry dropped.
			t.group.combineAt(g, t.index);
			groups.remove(g.getID());
			t.group.refreshPositions();
		}
		
		else if(g == null)
		{
			// A lone block dropped in free space gets a group of its own; a dragged stack simply
			// stays a group where it was dropped.
			Group ng = createGroup(true);
			ng.insertBlockAtTop(b);
		}
		
		refreshAllGroups(false);
		// The whole drag, including any edit already pending in editInProgress, becomes one undo
		// step.
		commitSnapshot(dragBefore);
		markDirty();
	}
	
	private Block outermost(Block b)
	{
		// Follows parent blocks up to the top of a nest of field blocks.
		while(b.getParentBlock() != null)
		{
			b = b.getParentBlock();
		}
		
		return b;
	}
	
	/**
	 * Where a drop at the mouse point would go: a field for a lone value block, a place in a
	 * stack for action blocks.
	 */
	private Target findTarget(int mx, int my)
	{
		if(dragBlock == null)
		{
			return null;
		}
		
		Block b = dragBlock;
		
		// A value block can go only into a field, and only when dragged alone; among all fields
		// that intersect it and accept it, the one whose center lies nearest the mouse wins, with
		// no distance limit.
		if(b.isNormal())
		{
			if(dragGroup != null && dragGroup.getNumBlocks() > 1)
			{
				return null;
			}
			
			Target best = null;
			double bestDist = Double.MAX_VALUE;
			
			for(Block owner : blocks)
			{
				// Blocks being dragged are skipped, so a block cannot be dropped into itself or
				// into its own stack.
				if(owner == b || isInDrag(owner))
				{
					continue;
				}
				
				BlockFieldOverride f = owner.getIntersectingFields(b, mx, my);
				
				if(f == null)
				{
					continue;
				}
				
				Block fieldOwner = f.getBlockField().getParentBlock();
				
				if(fieldOwner == null || !fieldOwner.canAddBlock(b, f))
				{
					continue;
				}
				
				// Field bounds are relative to their owner, so they are shifted by the owner's
				// global place: a field at (30, 4) sized 40 by 20 on an owner at (100, 200) gives
				// (130, 204) with center (150, 214).
				Rectangle r = f.getBFOBounds();
				Rectangle g = fieldOwner.getGlobalBounds();
				r.translate(g.x, g.y);
				double d = Point.distance(mx, my, r.getCenterX(), r.getCenterY());
				
				if(d < bestDist)
				{
					bestDist = d;
					best = new Target();
					best.owner = fieldOwner;
					best.field = f;
					best.hint = r;
				}
			}
			
			return best;
		}
		
		// Events, custom blocks and custom events head stacks and never join another one; other
		// blocks need a dragged group to snap.
		if(dragGroup == null || b.isEvent() || b.isBYOB() || b.isCustomEvent())
		{
			return null;
		}
		
		Target best = null;
		// Starting at SNAP_DISTANCE means only slots closer than 20 pixels can win.
		double bestDist = SNAP_DISTANCE;
		// The dragged stack's last block decides whether it may go on top of another stack.
		Block last = dragGroup.getBlocks().get(dragGroup.getNumBlocks() - 1);
		
		for(Group g : groups.values())
		{
			if(g == dragGroup)
			{
				continue;
			}
			
			ArrayList<Target> slots = new ArrayList<Target>();
			collectSlots(g, slots);
			
			Block first = g.getFirst();
			
			// A slot above a stack is offered only when that stack starts with an action block and
			// the dragged stack does not end with a bottom block; the hint sits one dragged-stack
			// height above the first block, so the dragged top snaps there.
			if(first != null && !first.isEvent() && !first.isBYOB() && !first.isCustomEvent() && !first.isNormal() && !last.isBottom())
			{
				Target t = new Target();
				t.group = g;
				t.index = 0;
				t.hint = new Rectangle(first.getX(), first.getY() - dragGroup.getPreferredHeight(), 30, 2);
				slots.add(t);
			}
			
			for(Target t : slots)
			{
				// Distance runs from the dragged block's top-left corner to the hint's left end: a
				// block at (100, 120) and a slot at (105, 132) are 13 apart, so it snaps.
				double d = Point.distance(b.getX(), b.getY(), t.hint.x, t.hint.y);
				
				if(d < bestDist)
				{
					bestDist = d;
					best = t;
				}
			}
		}
		
		return best;
	}
	
	private void collectSlots(Group g, ArrayList<Target> slots)
	{
		// A wrapper's child group offers a slot at its top, just inside the brace below the
		// wrapper.
		if(g.getWrapper() != null)
		{
			Block w = g.getWrapper();
			Target t = new Target();
			t.group = g;
			t.index = 0;
			t.hint = new Rectangle(w.getX() + Block.Brace.BRACE_WIDTH, w.getY() + w.getPreferredSize().height, 30, 2);
			slots.add(t);
		}
		
		ArrayList<Block> list = g.getBlocks();
		
		for(int i = 0; i < list.size(); i++)
		{
			Block k = list.get(i);
			
			// Value blocks in a stack give no slot, and a bottom block allows nothing after it.
			if(k.isNormal())
			{
				continue;
			}
			
			if(!k.isBottom())
			{
				Target t = new Target();
				t.group = g;
				// Index i + 1 inserts after block i; the hint sits at that block's bottom edge.
				t.index = i + 1;
				t.hint = new Rectangle(k.getX(), k.getY() + k.getPreferredHeight(), 30, 2);
				slots.add(t);
			}
			
			if(k.isWrapper())
			{
				// Wrapped stacks are searched too, so drops can land at any depth.
				collectSlots(k.getChildGroup(), slots);
			}
		}
	}
	
	private boolean isInDrag(Block b)
	{
		// With a stack dragged, a block counts when getAncestralGroup gives that stack; otherwise
		// only dragBlock itself counts.
		if(dragGroup == null)
		{
			return b == dragBlock;
		}
		
		Group g = b.getAncestralGroup();
		return g == dragGroup;
	}
	
	private static class Target
	{
		/**
		 * Either a stack slot (group and index) or a field (owner and field); hint is what paint
		 * draws and what findTarget measures.
		 */
		Group group;
		int index;
		Block owner;
		BlockFieldOverride field;
		Rectangle hint;
	}
	
	/* ==================================================================
	 * Undo
	 * ================================================================== */
	
	/**
	 * Records the change from before to the current state as one undoable step.
	 */
	private void commitSnapshot(String before)
	{
		// With no change no SnapshotEdit is made, but edits already in editInProgress are still
		// committed.
		String after = writeXMLToString();
		
		if(before != null && !before.equals(after))
		{
			editInProgress.addEdit(new SnapshotEdit(before, after));
		}
		
		// end closes the compound edit; a fresh DragEdit then takes later edits and lastSnapshot
		// moves to the new state.
		editInProgress.end();
		
		// Headless areas have no undo manager, so their edits are dropped.
		if(editInProgress.hasEdits() && designer != null)
		{
			designer.getUndoManager().commitEdit(editInProgress);
		}
		
		editInProgress = new DragEdit();
		lastSnapshot = after;
	}
	
	public class DragEdit extends CompoundEdit
	{
		public boolean hasEdits()
		{
			// edits is CompoundEdit's own list of added edits.
			return edits.size() > 0;
		}
	}
	
	public class SnapshotEdit extends AbstractUndoableEdit
	{
		private String before, after;
		
		public SnapshotEdit(String before, String after)
		{
			this.before = before;
			this.after = after;
		}
		
		public String getAfter()
		{
			return after;
		}
		
		public void undo()
		{
			// super.undo checks and flips the edit's state, throwing CannotUndoException when it
			// cannot be undone, before the whole area is reloaded.
			super.undo();
			loadSnapshot(before);
		}
		
		public void redo()
		{
			// super.redo does the same check for redo before the after text is loaded.
			super.redo();
			loadSnapshot(after);
		}
	}
	
	/**
	 * Adding a block: from the area without it to the area now.
	 */
	public class AddBlock extends SnapshotEdit
	{
		public AddBlock(Block b, int x, int y)
		{
			// The text without the block is taken first, then the text with it; lastSnapshot
			// becomes the after text, so a drag that follows starts from it in handlePress.
			super(EditArea.this.writeXMLWithout(b), writeXMLToString());
			lastSnapshot = getAfter();
		}
	}
	
	/**
	 * The design as it would be without the block (and the group it alone makes up).
	 */
	private String writeXMLWithout(Block b)
	{
		Group g = b.getParentGroup();
		
		// A block outside any group list changes nothing, so the current text is returned.
		if(g == null || !g.getBlocks().contains(b))
		{
			return writeXMLToString();
		}
		
		// The block is taken out only for the write and put back at the same index, and an emptied
		// group goes back into the map, so the area ends unchanged.
		int index = g.getBlocks().indexOf(b);
		g.getBlocks().remove(index);
		boolean emptied = g.getNumBlocks() == 0 && groups.get(g.getID()) == g;
		
		if(emptied)
		{
			groups.remove(g.getID());
		}
		
		String xml = writeXMLToString();
		
		g.getBlocks().add(index, b);
		
		if(emptied)
		{
			groups.put(g.getID(), g);
		}
		
		return xml;
	}
	
	/* ==================================================================
	 * Copy and paste
	 * ================================================================== */
	
	/**
	 * The group with the behavior's attributes as Base64 XML, the form paste reads. With
	 * toClipboard it is also put on the clipboard.
	 */
	public String captureBlock(Group g, boolean toClipboard)
	{
		try
		{
			// A blocks root typed "blocks" holds the group and a vars element with the behavior's
			// attributes; PNGUtils turns it into Base64 text, which is returned, or an empty
			// string after a failure.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("blocks");
			root.setAttribute("type", "blocks");
			doc.appendChild(root);
			root.appendChild(g.toXML(doc));
			
			Element vars = doc.createElement("vars");
			SnippetsWriter.writeVariables(snippet, doc, vars);
			root.appendChild(vars);
			
			String data = PNGUtils.writeXMLToBase64String(doc);
			
			if(toClipboard)
			{
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(data), null);
			}
			
			return data;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return "";
		}
	}
	
	public BufferedImage captureGroupImage(Group g)
	{
		ArrayList<Component> parts = new ArrayList<Component>();
		
		for(Block b : g.getBlocks())
		{
			collectParts(b, parts);
		}
		
		// Union of the bounds of all parts; an empty group gives a 1 by 1 transparent image.
		Rectangle bounds = null;
		
		for(Component c : parts)
		{
			bounds = bounds == null ? c.getBounds() : bounds.union(c.getBounds());
		}
		
		if(bounds == null)
		{
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		
		// Width 4 and height 6 larger than the union, and each part's clip 5 taller, leave room
		// for drawing past a part's own bounds.
		BufferedImage img = new BufferedImage(bounds.width + 4, bounds.height + 6, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		
		// Painted last to first, so the first block of the list ends up on top of the rest, and
		// each wrapper over its brace and cap.
		for(int i = parts.size() - 1; i >= 0; i--)
		{
			Component c = parts.get(i);
			Graphics2D gc = (Graphics2D) g2.create(c.getX() - bounds.x, c.getY() - bounds.y, c.getWidth(), c.getHeight() + 5);
			
			if(c instanceof Block)
			{
				((Block) c).setNoClip(true);
			}
			
			c.paint(gc);
			
			if(c instanceof Block)
			{
				((Block) c).setNoClip(false);
			}
			
			gc.dispose();
		}
		
		g2.dispose();
		
		return img;
	}
	
	private void collectParts(Block b, ArrayList<Component> parts)
	{
		// Collects a wrapper, its brace and cap, then its wrapped blocks depth first.
		parts.add(b);
		
		if(b.isWrapper() && b.getBrace() != null)
		{
			parts.add(b.getBrace());
			parts.add(b.getBottomCap());
			
			for(Block c : b.getChildGroup().getBlocks())
			{
				collectParts(c, parts);
			}
		}
	}
	
	/**
	 * Adds the blocks on the clipboard with the first one at (x, y). The clipboard holds what
	 * captureBlock wrote, or the address of a PNG carrying it as metadata.
	 */
	public void paste(int x, int y)
	{
		try
		{
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			
			if(t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				return;
			}
			
			String data = ((String) t.getTransferData(DataFlavor.stringFlavor)).trim();
			
			// Text starting with a web or file address is opened as a URL and replaced by the
			// metadata text of the PNG found there.
			if(data.startsWith("http://") || data.startsWith("https://") || data.startsWith("file:"))
			{
				InputStream in = new URL(data).openStream();
				data = PNGUtils.readMetadataFromPNG(in);
				in.close();
			}
			
			if(data == null || data.length() == 0)
			{
				return;
			}
			
			// The Base64 text is decoded to bytes and parsed; a null root is ignored by the
			// private paste.
			paste(readXMLFromString(new ByteArrayInputStream(PNGUtils.fromBase64(data))), x, y);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	private void paste(Element root, int x, int y)
	{
		if(root == null)
		{
			return;
		}
		
		String before = writeXMLToString();
		
		ArrayList<Element> groupElements = new ArrayList<Element>();
		Element vars = null;
		
		// Accepts a lone group root or a root holding groups directly or inside a groups element;
		// the first vars element found anywhere is handed to every group.
		if(root.getTagName().equals("group"))
		{
			groupElements.add(root);
		}
		
		// All descendants in document order, so groups nested inside other groups show up here and
		// are filtered out below by their parent's tag.
		NodeList list = root.getElementsByTagName("*");
		
		for(int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			
			if(e.getTagName().equals("vars") && vars == null)
			{
				vars = e;
			}
			
			else if(e.getTagName().equals("group") && (e.getParentNode() == root || ((Element) e.getParentNode()).getTagName().equals("groups")))
			{
				groupElements.add(e);
			}
		}
		
		int dx = 0, dy = 0;
		boolean first = true;
		
		for(Element e : groupElements)
		{
			Group g = Group.fromXML(this, e, true, null, null, false, vars);
			
			if(g.getNumBlocks() == 0)
			{
				continue;
			}
			
			// ID -1 makes addGroup hand out a fresh ID, so pasted groups never replace existing
			// ones.
			g.setID(-1);
			addGroup(g);
			g.setEventID(eventID);
			
			Block b = g.getFirst();
			
			// The offset is set from the first pasted group and applied to all, keeping their
			// layout: a first block saved at (50, 80) pasted at (300, 200) gives dx 250 and dy
			// 120.
			if(first)
			{
				dx = x - b.getX();
				dy = y - b.getY();
				first = false;
			}
			
			moveElement(b, b.getX() + dx, b.getY() + dy, false);
			g.layout();
		}
		
		// The whole paste is one undo step.
		commitSnapshot(before);
		markDirty();
		repaint();
	}
	
	/* ==================================================================
	 * Custom blocks
	 * ================================================================== */
	
	/**
	 * Opens the dialog making a custom block; block is the "custom block" event it was asked
	 * from, which becomes the new block's receiver (its definition, ahead of the body).
	 */
	public void showBYOBDialog(String messageName, Block block, boolean global)
	{
		ISnippet snip = (ISnippet) snippet;
		
		SW.get().getApp().getTaskManager().preShowDialog(false);
		BYOBDialog dg = new BYOBDialog(SW.get(), snip, null, messageName, true, global);
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		CustomBlock cb = dg.getBlock();
		int result = dg.getResult();
		dg.dispose();
		
		// Any result other than 0 discards the dialog's block from the game and changes nothing
		// here.
		if(result != 0)
		{
			G.getGame().removeResource(cb);
			return;
		}
		
		String before = writeXMLToString();
		
		// Registers the block, then a receiver definition with a fresh receiver ID tagged
		// receiver-rid-blockID, so receiver 4 for block 12 is receiver-4-12, before loadBYOB fills
		// in its fields.
		snip.addCustomBlock(cb.getID(), cb);
		
		int rid = snip.nextReceiverID();
		Definition def = new Definition(Definition.Category.EVENTS, "receiver-" + rid + "-" + cb.getID(), new Definition.Type[] { Definition.Type.CODE_BLOCK }, null, "event.cmsg", Block.BlockType.EVENT, Definition.Type.VOID);
		def.ID = rid;
		def.customBlockID = cb.getID();
		snip.addCustomReceiver(rid, def);
		def = loadBYOB(this, snip, def, cb);
		
		// The receiver is created at the place of the event block it replaces.
		Block receiver = Block.createBlock(def, this, block.getX(), block.getY(), true);
		Group g = block.getParentGroup();
		
		if(g != null)
		{
			// In a stack the receiver takes the old block's index and its body moves to the top of
			// the receiver's body; removeElement may drop the emptied group from the map, so it is
			// put back first.
			int index = g.getBlocks().indexOf(block);
			receiver.getChildGroup().combineAtTop(block.getChildGroup());
			removeElement(block, false);
			
			if(!groups.containsValue(g))
			{
				addGroup(g);
			}
			
			g.insertBlock(receiver, index);
		}
		
		else
		{
			// A block with no group is replaced by a new group headed by the receiver.
			removeElement(block, false);
			createGroup(true).insertBlockAtTop(receiver);
		}
		
		// The event is renamed after the custom block and the events pane redrawn.
		if(designer != null && eventID != -1)
		{
			BehaviorEvent e = snip.getEvents().get(eventID);
			
			if(e != null)
			{
				e.setDisplayName(cb.getName());
				designer.getEventsPane().refresh();
			}
		}
		
		// Layout, undo step and dirty flag come after every change above.
		refreshAllGroups(false);
		commitSnapshot(before);
		markDirty();
		
		// The new block joins the palette's custom blocks.
		if(designer != null)
		{
			designer.refreshCustomPalette();
		}
	}
	
	/**
	 * Completes a receiver definition from its custom block: one attached parameter getter per
	 * parameter, then the body, with the BYOB code map.
	 */
	public static Definition loadBYOB(EditArea area, ISnippet snippet, Definition def, CustomBlock cb)
	{
		// Null definition or block gives the definition back unchanged.
		if(def == null || cb == null)
		{
			return def;
		}
		
		Definition spec = cb.getSpec();
		int n = spec.fields.length;
		
		// n parameter fields plus the body field last: a block with two parameters gets three
		// fields and a template ending in " %0 %1".
		Definition.Type[] fields = new Definition.Type[n + 1];
		String[] names = new String[n + 1];
		Definition[] attached = new Definition[n + 1];
		String gui = "";
		
		for(int i = 0; i < n; i++)
		{
			fields[i] = spec.fields[i];
			names[i] = spec.fieldNames[i];
			// Each parameter gets an attached getter definition; a null name is passed as an empty
			// string.
			attached[i] = SnippetDesigner.createBYOBGetter(snippet, names[i] == null ? "" : names[i], spec.fields[i].toString(), cb.getID(), i);
			gui += " %" + i;
		}
		
		fields[n] = Definition.Type.CODE_BLOCK;
		
		def.fields = fields;
		def.fieldNames = names;
		// One dropdown slot per field, all left null.
		def.dropdowns = new DropdownData[n + 1];
		def.attachDefinitions(attached);
		def.codeGenerator = new BYOBCodeMap(cb, snippet);
		def.guiTemplate = LanguagePack.get().get("event.cmsg", new String[] { cb.getName() }) + gui;
		
		return def;
	}
	
	/**
	 * Drops a custom block's receiver and the block itself from the behavior and the game.
	 */
	public void removeBYOB(Block b)
	{
		ISnippet snip = (ISnippet) snippet;
		Definition def = b.getDefinition();
		
		// Removes the receiver by def.ID and the block by customBlockID from the behavior; the
		// game resource goes only when it is a CustomBlock.
		snip.getCustomReceivers().remove(def.ID);
		snip.getCustomBlocks().remove(def.customBlockID);
		
		Object r = G.getGame().getResource(def.customBlockID);
		
		if(r instanceof CustomBlock)
		{
			G.getGame().removeResource((CustomBlock) r);
		}
		
		removeElement(b, true);
	}
	
	/* ==================================================================
	 * Mouse
	 * ================================================================== */
	
	public void mousePressed(MouseEvent e)
	{
		// The right button opens the menu on press even where press is not the popup trigger;
		// mouseReleased covers platforms that trigger on release.
		if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
		{
			showMenu(e.getX(), e.getY());
			return;
		}
		
		if(SwingUtilities.isLeftMouseButton(e))
		{
			// Clearing first means a drag left open by a missed release cannot block handlePress.
			clearDrag(null);
			handlePress(e.getX(), e.getY());
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		handleDrag(e.getX(), e.getY());
	}
	
	public void mouseReleased(MouseEvent e)
	{
		// A drag in progress ends before any popup check.
		if(dragBlock != null)
		{
			handleRelease(e.getX(), e.getY());
		}
		
		else if(e.isPopupTrigger())
		{
			showMenu(e.getX(), e.getY());
		}
	}
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	
	/**
	 * The block menu (copy, duplicate, comment, delete, help) or, on empty space, paste and the
	 * block picker.
	 */
	private void showMenu(final int x, final int y)
	{
		final Block b = blockAt(x, y);
		JPopupMenu popup;
		
		if(b == null)
		{
			callera.sw.util.comp.menus.DelayedPopupMenu dp = new callera.sw.util.comp.menus.DelayedPopupMenu(60, 360d, 20d);
			callera.sw.util.comp.menus.DelayedMenu add = BlockPicker.createMenu(lang.get("block.act.addblock"), "res/designer/add.png");
			
			// On empty space the block picker is offered only when the area has an event; paste is
			// always there.
			if(eventID != -1)
			{
				BlockPicker.build(this, dp, add, x, y);
				dp.add(add);
				dp.addSeparator();
			}
			
			popup = dp;
			popup.add(menuItem(lang.get("block.act.paste"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					paste(x, y);
				}
			}));
		}
		
		else
		{
			popup = new JPopupMenu();
			
			popup.add(menuItem(lang.get("block.act.help"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					b.getDefinition().showHelp();
				}
			}));
			
			popup.addSeparator();
			
			popup.add(menuItem(lang.get("block.act.copy"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Copy puts groupFor's group on the clipboard: the whole stack when the block
					// heads a top-level stack, otherwise a group holding only this block.
					captureBlock(groupFor(b), true);
				}
			}));
			
			// Events are never duplicated.
			if(!b.isEvent())
			{
				popup.add(menuItem(lang.get("block.act.duplicate"), new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						duplicate(b);
					}
				}));
			}
			
			popup.add(menuItem(b.isCommented() ? lang.get("block.act.uncomment") : lang.get("block.act.comment"), new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Toggling a comment is its own undo step.
					String before = writeXMLToString();
					b.setCommented(!b.isCommented());
					repaint();
					commitSnapshot(before);
					markDirty();
				}
			}));
			
			// Events and custom blocks get no delete item.
			if(!b.isEvent() && !b.isBYOB())
			{
				popup.add(menuItem(lang.get("block.act.delete"), new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						delete(b);
					}
				}));
			}
			
			JMenu fav = FavoritePalette.getAddMenu(b, false);
			
			// The favorites submenu appears only when FavoritePalette returns one.
			if(fav != null)
			{
				popup.addSeparator();
				popup.add(fav);
			}
		}
		
		popup.show(this, x, y);
	}
	
	private JMenuItem menuItem(String text, ActionListener l)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(l);
		return item;
	}
	
	/**
	 * A copy of the block (with what it wraps) as a group of its own.
	 */
	private Group groupFor(Block b)
	{
		// The block's own top-level stack is used when it heads that stack.
		if(b.getParentGroup() != null && b.getParentGroup().getFirst() == b && b.getParentGroup().getWrapper() == null)
		{
			return b.getParentGroup();
		}
		
		// Otherwise a group with ID -1 lists the block without registering the group in the map.
		Group g = new Group(-1, eventID, this);
		g.getBlocks().add(b);
		return g;
	}
	
	private void duplicate(Block b)
	{
		String before = writeXMLToString();
		
		// The clone is lifted out of any parent, placed 20 pixels right of and below the original,
		// and given its own group.
		Block copy = b.clone(true);
		
		if(copy.hasParentBlock())
		{
			copy.setParentBlock(null, null);
		}
		
		addElement(copy, b.getGlobalBounds().x + 20, b.getGlobalBounds().y + 20);
		createGroup(true).insertBlockAtTop(copy);
		refreshElement(copy);
		refreshAllGroups(false);
		commitSnapshot(before);
		markDirty();
	}
	
	private void delete(Block b)
	{
		String before = writeXMLToString();
		
		// A block in a field is unmounted first so its owner no longer holds it.
		if(b.hasParentBlock())
		{
			b.unmountFromParent();
			b.setParentGroup(null);
		}
		
		removeElement(b, true);
		refreshAllGroups(false);
		commitSnapshot(before);
		markDirty();
	}
	
	/* ==================================================================
	 * Drawing
	 * ================================================================== */
	
	protected void paintComponent(Graphics g)
	{
		// Fills the whole area with the background; children paint over it in super.paint.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		// The hint is drawn after the children, so it lies above the blocks.
		if(snapHint != null)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.WHITE);
			g2.setStroke(new BasicStroke(2));
			
			// Height 2 or less marks a stack slot, drawn as a 60-pixel line; taller hints are
			// fields outlined 1 pixel outside their bounds.
			if(snapHint.height <= 2)
			{
				g2.drawLine(snapHint.x, snapHint.y, snapHint.x + 60, snapHint.y);
			}
			
			else
			{
				g2.drawRoundRect(snapHint.x - 1, snapHint.y - 1, snapHint.width + 2, snapHint.height + 2, 6, 6);
			}
		}
	}
	
	/* ==================================================================
	 * Basics
	 * ================================================================== */
	
	public void markDirty()
	{
		if(designer != null)
		{
			designer.markDirty();
		}
		
		// Queues at most one refresh of lastSnapshot on the event thread; it is skipped while a
		// drag or pending edit exists, since lastSnapshot must then stay the state before them.
		if(!snapshotPending && !headless)
		{
			snapshotPending = true;
			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					snapshotPending = false;
					
					if(dragBlock == null && !editInProgress.hasEdits())
					{
						lastSnapshot = writeXMLToString();
					}
				}
			});
		}
	}
	
	public int getEventID()
	{
		return eventID;
	}
	
	public BaseSnippet getSnippet()
	{
		return snippet;
	}
	
	public SnippetDesigner getParentPanel()
	{
		return designer;
	}
	
	public JFrame getParentFrame()
	{
		// Falls back to the main application window when the area is not inside a JFrame.
		java.awt.Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof JFrame ? (JFrame) w : SW.get();
	}
	
	public void setScrollPane(JScrollPane scroller)
	{
		this.scroller = scroller;
	}
	
	/**
	 * The shown part of the area in c's coordinates; blocks clip their notches to it.
	 */
	public Rectangle getScrollArea(Component c)
	{
		// The viewport's visible rectangle in c's coordinates; with no scroll pane the whole area
		// counts as shown.
		if(scroller != null)
		{
			Component vp = scroller.getViewport();
			return SwingUtilities.convertRectangle(vp, new Rectangle(0, 0, vp.getWidth(), vp.getHeight()), c);
		}
		
		return SwingUtilities.convertRectangle(this, new Rectangle(0, 0, getWidth(), getHeight()), c);
	}
	
	public void close()
	{
		// Drops the listeners, every component and all block state, and lets go of the designer,
		// tab and trash can.
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeAll();
		
		blocks.clear();
		groups.clear();
		errorMarks.clear();
		
		designer = null;
		tab = null;
		trash = null;
	}
	
	/* ==================================================================
	 * Parts
	 * ================================================================== */
	
	private class ErrorMark extends JComponent
	{
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2));
			// Drawn 1 pixel inside a component that is 2 pixels larger than the block on each
			// side.
			g2.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 8, 8);
		}
	}
	
	/**
	 * Sits in the bottom right corner of the shown part of an area; blocks dropped on it are
	 * deleted. One trash can is moved between the areas of a designer.
	 */
	public class TrashCan extends JComponent
	{
		/**
		 * Edge length in pixels of the square can.
		 */
		private static final int SIZE = 48;
		
		private EditArea area;
		private boolean hot = false;
		
		public TrashCan()
		{
			setSize(SIZE, SIZE);
		}
		
		public void setEditArea(EditArea a)
		{
			// Leaving an area clears that area's trash field, so drops there no longer reach the
			// trash.
			if(area != null)
			{
				area.remove(this);
				area.trash = null;
				area.repaint();
			}
			
			area = a;
			
			if(a != null)
			{
				// DRAG_LAYER lies above both blocks and error marks.
				a.add(this, JLayeredPane.DRAG_LAYER);
				a.trash = this;
				refreshBounds();
			}
		}
		
		public void refreshBounds()
		{
			if(area == null)
			{
				return;
			}
			
			// Bottom right of the visible rectangle, 10 pixels in; before the area is shown, a 600
			// by 400 view is assumed, which puts the can at (542, 342).
			Rectangle v = area.getVisibleRect();
			
			if(v.width == 0 || v.height == 0)
			{
				v = new Rectangle(0, 0, 600, 400);
			}
			
			setBounds(v.x + v.width - SIZE - 10, v.y + v.height - SIZE - 10, SIZE, SIZE);
			area.repaint();
		}
		
		void setHot(boolean hot)
		{
			// Repaints only when the state really changes, since handleDrag calls this on every
			// move.
			if(this.hot != hot)
			{
				this.hot = hot;
				repaint();
			}
		}
		
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Body, lid and handle, red while a drop would delete and grey otherwise.
			g2.setColor(hot ? new Color(200, 60, 60) : new Color(120, 120, 120));
			g2.fillRoundRect(12, 14, SIZE - 24, SIZE - 18, 6, 6);
			g2.fillRoundRect(8, 8, SIZE - 16, 5, 3, 3);
			g2.fillRect(SIZE / 2 - 5, 4, 10, 4);
		}
	}
}
