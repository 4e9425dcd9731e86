/*
 * Describes one kind of block for the visual code designer: its category, tag, parameter types and
 * names, a CodeMap that supplies code templates, a localized GUI template, the block shape and the
 * return type. The GUI template is a space-separated token string. parseForGUIStart and
 * parseForGUIEnd turn it into labels, buttons, icons, fields and nested blocks on a Block, and
 * parseForSearch flattens it into plain text for searching. parseCode picks a generator by
 * language name, and each generator fills the template's "~" placeholders in order from the
 * block's fields. Nested blocks are expanded through toCode and child groups through toNestedJava,
 * while message handlers are appended to a shared messageContents buffer. Parameter position i
 * links fields[i], fieldNames[i], dropdowns[i], the "%i" token in the GUI template and the i-th
 * "~" in the code template.
 */
package callera.sw.editors.snippet.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.byob.AddBlankDialog;
import callera.sw.editors.snippet.designer.Block.BlockType;
import callera.sw.editors.snippet.designer.codemap.CodeMap;
import callera.sw.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.loc.LanguagePack;
import callera.sw.util.AutoCaster;
import callera.sw.util.EscapeChars;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/**
 * Defines a block.
 * This gives enough information to draw a block.
 */
public class Definition
{
    /**
     * Block categories; getColorTheme maps each one to a BlockTheme, and categoryToString maps
     * each one to a language pack label.
     */
    public static enum Category
    {
        ACTORS,
        ATTRIBUTES,
        GATTRIBUTES,
        COLLISION,
        CUSTOM,
        DEBUG,
        DRAWING,
        EVENTS,
        FLOW,
        GAME,
        INPUT,
        NUMBERS,
        SCENE,
        SOUND,
        SNIPPET,
        TEXT,
        MOBILE;
    }
    
    /**
     * Value kinds used both for parameter slots in fields and for returnType; the generators
     * branch on these to decide quoting, casting and wrapping of inserted values.
     */
    public static enum Type
    {
    	VOID,
    	ACTOR,
    	ACTORTYPE,
    	ANIMATION,
    	BOOLEAN,
    	CAMERA,
    	COLOR,
    	CONTROL,
    	FILTER,
    	FONT,
    	GAME_ATTRIBUTE,
    	GROUP,
    	BLEND,
    	NUMBER,
    	LIST,
    	JOINT,
        OBJECT,
        REGION,
    	SCENE,
    	SOUND,
    	TEXT,
    	TRANSITION,
    	
    	//special, doesn't match any in code
        CODE_BLOCK, DROPDOWN, EVERYTHING;
    };
    
    /**
     * Returned by every code generator in place of partial output when a dropdown or object
     * chooser cannot produce code.
     */
    public static final String ERROR = "!ERROR!";
    
    
    public Category category;
    public String tag;
    /**
     * One entry per parameter; index i matches "%i" in guiTemplate and the i-th "~" consumed by
     * the code generators.
     */
    public Type[] fields;
    /**
     * Parallel to fields; the shorter constructors fill it with nulls.
     */
    public String[] fieldNames;
    public CodeMap codeGenerator;
    /**
     * Localized display template; the constructor sets it only for non-literal blocks, so for
     * literal blocks it stays null.
     */
    public String guiTemplate;
    /**
     * Raw language pack key kept so resetText and copy(true) can look the text up again;
     * guiHelpKey is this key plus ".help".
     */
    public String guiKey;
    public String guiHelpKey;
    public String tooltip;
    public BlockType blockType;
    public String helpURL;
    
    /**
     * Never null after construction, because a null argument is replaced with VOID.
     */
    public Type returnType;
    /**
     * When a nested block has this flag, the message and say-this branches of the generators emit
     * a handler name built from that block's code instead of a normal value.
     */
    public boolean isAttributeBlock = false;
    public int ID;
    public int customBlockID;
    /**
     * Sized to fields.length by the constructor; a slot stays null when its parameter has no
     * dropdown.
     */
    public DropdownData[] dropdowns;
    public Definition[] attachedDefs;
    
    /**
     * Builds a new Definition with cloned fields and fieldNames arrays, so element writes on the
     * copy do not reach this one. With useKey the raw guiKey is passed, and the constructor
     * localizes it again. Without it, the already-localized guiTemplate text is passed and then
     * looked up as if it were a key. Dropdowns, attached definitions, isAttributeBlock, ID and
     * customBlockID are not carried over; the copy gets fresh arrays sized to fields.
     */
    public Definition copy(boolean useKey)
    {
    	Definition d = null;
    	
    	if(useKey)
    	{
    		d = new Definition(category, tag, fields.clone(), fieldNames.clone(), codeGenerator, guiKey, blockType, returnType, helpURL);
    	}
    	
    	else
    	{
    		d = new Definition(category, tag, fields.clone(), fieldNames.clone(), codeGenerator, guiTemplate, blockType, returnType, helpURL);
    	}
    	
    	return d;
    }
    
    /**
     * Convenience constructor with no field names and no help URL; fieldNames becomes an array of
     * nulls with the same length as fields.
     */
    public Definition(Category category, String tag, Type[] fields, CodeMap codeGenerator, String guiTemplate, BlockType blockType, Type returnType)
    {
        this(category, tag, fields, new String[fields.length], codeGenerator, guiTemplate, blockType, returnType, null);
    }
    
    /**
     * Same as the shorter constructor but keeps a help URL for showHelp.
     */
    public Definition(Category category, String tag, Type[] fields, CodeMap codeGenerator, String guiTemplate, BlockType blockType, Type returnType, String HelpURL)
    {
        this(category, tag, fields, new String[fields.length], codeGenerator, guiTemplate, blockType, returnType, HelpURL);
    }
    
    /**
     * Main constructor; fields must be non-null because its length sizes fieldNames (in the
     * shorter overloads), dropdowns and attachedDefs.
     */
    public Definition(Category category, String tag, Type[] fields, String[] fieldNames, CodeMap codeGenerator, String guiTemplate, BlockType blockType, Type returnType, String helpURL)
    {
        this.category = category;       
        this.tag = tag;
        this.fields = fields;
        this.fieldNames = fieldNames;
        this.codeGenerator = codeGenerator;
        // blockType must be assigned before the isLiteral() check below, because that check reads
        // it.
        this.blockType = blockType;
        dropdowns = new DropdownData[fields.length];
        
        if(returnType == null)
        {
            returnType = Type.VOID;
        }
        
        this.returnType = returnType;
        
        // Literal blocks skip localization, so guiKey, guiHelpKey and guiTemplate stay null for
        // them.
        if(!isLiteral())
        {
            guiKey = guiTemplate;
            guiHelpKey = guiTemplate + ".help";

            // Replaces the key with its localized text; guiKey keeps the key for later lookups.
            this.guiTemplate = LanguagePack.get().get(guiTemplate);
        }
        
        this.helpURL = helpURL;
        attachedDefs = new Definition[fields.length];
    }
    
    /**
     * Re-reads the localized text for guiKey, passing args to the language pack; any earlier
     * localized text is overwritten.
     */
    public void resetText(String[] args)
    {
        guiTemplate = LanguagePack.get().get(guiKey, args);
    }
    
    /**
     * Replaces the whole dropdown array and initializes the list of each non-null entry; data
     * itself must not be null, since the loop walks it.
     */
    public void initDropdowns(DropdownData[] data)
    {
        dropdowns = data;
        
        for(DropdownData d : data)
        {
            if(d != null)
            {
                d.initList();
            }
        }
    }
    
    /**
     * Stores the array as given, without copying it, so later changes to the caller's array are
     * visible here.
     */
    public void attachDefinitions(Definition[] attachedDefs)
    {
        this.attachedDefs = attachedDefs;
    }
    
    public Definition[] getAttachedDefinitions()
    {
        return attachedDefs;
    }
    
    public Type getReturnType()
    {
    	return returnType;
    }
    
    /**
     * blockType must be non-null, as in all the shape predicates below.
     */
    public boolean isAction()
    {
        return blockType.equals(BlockType.ACTION);
    }
    
    public boolean isNormal()
    {
        return blockType.equals(BlockType.NORMAL);
    }
    
    public boolean isLiteral()
    {
        return blockType.equals(BlockType.LITERAL);
    }
    
    /**
     * Event blocks count as wrappers too, so code that checks isWrapper also covers EVENT blocks.
     */
    public boolean isWrapper()
    {
        return blockType.equals(BlockType.WRAPPER) || blockType.equals(BlockType.EVENT);
    }
    
    public boolean isEvent()
    {
        return blockType.equals(BlockType.EVENT);
    }
    
    /**
     * True only for the DRAWING category.
     */
    public boolean isDrawing()
    {
        return category.equals(Category.DRAWING);
    }

    /**
     * Checks the categories in turn; EVENTS and FLOW share ORANGE, SCENE, GAME, SOUND and SNIPPET
     * share RED, and every current category has a branch, so the final GRAY only applies to a
     * constant added later. A null category throws at the first equals call.
     */
    public BlockTheme getColorTheme()
    {
        if(category.equals(Category.EVENTS))
            return BlockTheme.ORANGE;
        
        else if(category.equals(Category.ACTORS))
            return BlockTheme.BLUE;
        
        else if(category.equals(Category.INPUT))
            return BlockTheme.GREEN;
        
        else if(category.equals(Category.NUMBERS))
            return BlockTheme.LIME;
        
        else if(category.equals(Category.SCENE))
            return BlockTheme.RED;
        
        else if(category.equals(Category.GAME))
            return BlockTheme.RED;
        
        else if(category.equals(Category.FLOW))
            return BlockTheme.ORANGE;
        
        else if(category.equals(Category.ATTRIBUTES))
            return BlockTheme.BLUE;
        
        else if(category.equals(Category.GATTRIBUTES))
            return BlockTheme.PURPLE;
        
        else if(category.equals(Category.SOUND))
            return BlockTheme.RED;
        
        else if(category.equals(Category.TEXT))
            return BlockTheme.LIME;
        
        else if(category.equals(Category.SNIPPET))
            return BlockTheme.RED;
        
        else if(category.equals(Category.DRAWING))
            return BlockTheme.LBLUE;
        
        else if(category.equals(Category.DEBUG))
            return BlockTheme.GRAY;

        else if(category.equals(Category.MOBILE))
            return BlockTheme.DARK_GRAY;
        
        else if(category.equals(Category.COLLISION))
            return BlockTheme.GREEN;
        
        else if(category.equals(Category.CUSTOM))
            return BlockTheme.GREEN;
        
        else
            return BlockTheme.GRAY;
    }
    
    /**
     * Maps a category to its localized palette label; EVENTS and FLOW both map to "cat.flow".
     * MOBILE has no branch and falls through to the literal "OTHER".
     */
    public static String categoryToString(Category category)
    {
        if(category.equals(Category.EVENTS))
            return LanguagePack.get().get("cat.flow");
        
        else if(category.equals(Category.ACTORS))
            return LanguagePack.get().get("cat.actorget");
        
        else if(category.equals(Category.INPUT))
            return LanguagePack.get().get("cat.controls");
        
        else if(category.equals(Category.NUMBERS))
            return LanguagePack.get().get("cat.numbers.arith");
        
        else if(category.equals(Category.SCENE))
            return LanguagePack.get().get("cat.scene");
        
        else if(category.equals(Category.GAME))
            return LanguagePack.get().get("cat.game");
        
        else if(category.equals(Category.FLOW))
            return LanguagePack.get().get("cat.flow");
        
        else if(category.equals(Category.ATTRIBUTES))
            return LanguagePack.get().get("cat.variables");
        
        else if(category.equals(Category.GATTRIBUTES))
            return LanguagePack.get().get("cat.variables.game");
        
        else if(category.equals(Category.SOUND))
            return LanguagePack.get().get("cat.sound");
        
        else if(category.equals(Category.TEXT))
            return LanguagePack.get().get("cat.text");
        
        else if(category.equals(Category.SNIPPET))
            return LanguagePack.get().get("cat.message");
        
        else if(category.equals(Category.DRAWING))
            return LanguagePack.get().get("cat.graphics");
        
        else if(category.equals(Category.DEBUG))
            return LanguagePack.get().get("cat.flow.debug");
        
        else if(category.equals(Category.COLLISION))
            return LanguagePack.get().get("cat.collision");
        
        else if(category.equals(Category.CUSTOM))
            return LanguagePack.get().get("cat.flow.adv");
        
        else
            return "OTHER";
    }
    
    /**
     * Flattens guiTemplate into search text by walking its space-separated tokens; each token is
     * preceded by one space, so the result always begins with a space. Markup becomes plain
     * characters, icon and custom button tokens vanish, and "%i" becomes the slot's type name or
     * its dropdown items. Tokens it does not recognise, including event icon tokens, are appended
     * as they stand. Example: "add %0 [sp:1] [pct]" with fields[0] NUMBER gives " add NUMBER   %".
     */
    public String parseForSearch()
    {
        String[] tokens = guiTemplate.split(" ");
        
        String text = "";
        
        for(String s : tokens)
        {
            text += " ";
            
            if(s.equals("[sp]"))
            {
                // "[sp]" yields an extra space on top of the separator, so it shows as two spaces.
                text += " ";
            }
            
            else if(s.equals("[pct]"))
            {
                text += "%";
            }
            
            else if(s.equals("[custom-button]") || s.equals("[custom-button2]"))
            {
            	//do nothing
            }
            
            else if(s.startsWith("[sp:"))
            {
                // Strips "[sp:" and the closing bracket to get the width; a non-numeric width
                // throws NumberFormatException, which this method does not catch.
                s = s.substring(4, s.length() - 1);
                int w = Integer.parseInt(s);
                
                s = "";
                
                // Runs from w down to 0, so it adds w+1 spaces: "[sp:2]" gives three.
                for(; w >= 0; w--)
                {
                    s += " ";
                }
                
                text += s;
            }
            
            else if(s.equals("\\leq"))
            {
            	text += "<=";
            }
            
            else if(s.equals("\\geq"))
            {
            	text += ">=";
            }
            
            else if(s.equals("\\neq"))
            {
            	text += "not =";
            }
            
            else if(s.equals("\\eq"))
            {
            	text += "=";
            }
            
            else if(s.startsWith("[i:"))
            {
            
            }
            
            else if (s.startsWith("%"))
            {
				// Only the single digit right after "%" is read, so a token like "%12" is treated
				// as parameter 1.
				if (Character.isDigit(s.charAt(1))) 
				{
					int i = Integer.parseInt("" + s.charAt(1));
					try
					{
						// An index past fields or dropdowns, a null dropdown, or a non-String item
						// all throw inside this try; the error is logged with the tag, and that
						// token is skipped while the rest of the text is still built.
						if(fields[i] == Type.DROPDOWN)
						{
							// Every dropdown item is appended followed by a space, so a search can
							// match any of the choices.
							Object[] items = dropdowns[i].getItems();
							
							for(Object o : items)
							{
								String temp = (String)o;
								temp += " ";
								text += temp;
							}
						}
                        
                        else
						{
							// Appends the enum constant's name, for example NUMBER.
							text += fields[i];
						}
					}
					catch(Exception e)
					{
						Debug.log(tag);
						Debug.log("Language Pack is out of sync with SW. Ignoring parameter index: " + i);
					}
				} 
			} 
            
            else
            {
                text += s;
            }
        }
        
        return text;
    }
    
	/**
	 * Builds the block's visible row by turning each template token into a label, button, icon or
	 * field on b, with spacing between tokens. In headless mode only "%i" field tokens are acted
	 * on, but the spacing is still added between every pair of tokens. The blocks list is not read
	 * here; parseForGUIEnd uses it.
	 */
	public void parseForGUIStart(Block b, ArrayList<Block> blocks, ArrayList<AbstractField> fields, boolean headless)
	{
		String[] tokens = guiTemplate.split(" ");
		
		int counter = 0;
		
		for(String s : tokens)
		{
		    if(headless)
		    {
		        // Headless mode adds the fields so their values exist, without any label or icon
		        // loading.
		        if(s.startsWith("%") && Character.isDigit(s.charAt(1)))
		        {
		            int i = Integer.parseInt("" + s.charAt(1));
		            
		            try
		            {
		            	// Field i comes from the caller's list by position; an index past the
		            	// list's size throws, and the catch below logs it and skips the token.
		            	b.addField(i, fields.get(i));
		            }
		            catch(Exception e)
		            {
		            	Debug.log(tag);
		            	Debug.log("Language Pack is out of sync with SW. Ignoring parameter index: " + i);
		            }
		        }
		    }
		    
		    else if(s.equals("[sp]"))
		    {
		        b.addLabel(" ");
		    }
		    
		    else if(s.equals("[pct]"))
		    {
		        b.addLabel("%");
		    }
		    
		    else if(s.equals("[custom-button]"))
		    {
               // A final local so the anonymous listener can capture the block.
               final Block block = b;

               // The button is added even when there is no edit area; in that case it just has no
               // listener.
               JButton button = b.addButton(LanguagePack.get().get("event.cmsg.text"));
            	
            	// The listener needs the edit area to open the dialog, so it is attached only when
            	// one exists.
            	if (b.getEditArea() != null)
	            {
					button.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// Both custom buttons open the same dialog with an empty first
							// argument; they differ only in the last flag, false here and true for
							// the second button.
							block.getEditArea().showBYOBDialog("", block, false);
						}
					});
	            }
		    }
		    
		    else if(s.equals("[custom-button2]"))
		    {
               final Block block = b;
               
		       JButton button = b.addButton(LanguagePack.get().get("event.cmsg.text2"));
	            
	            if (b.getEditArea() != null)
	            {
					button.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							block.getEditArea().showBYOBDialog("", block, true);
						}
					});
	            }
		    }
		    
		    else if(s.startsWith("[sp:"))
		    {
		        // Same width rule as in parseForSearch: "[sp:N]" becomes a label of N+1 spaces.
		        s = s.substring(4, s.length() - 1);
		        
		        int w = Integer.parseInt(s);
		        
		        s = "";
		        
		        for(; w >= 0; w--)
		        {
		            s += " ";
		        }
		        
		        b.addLabel(s);
		    }
		    
		    else if(s.equals("\\leq"))
            {
                b.addLabel("<=");
            }
            
            else if(s.equals("\\geq"))
            {
                b.addLabel(">=");
            }
            
            else if(s.equals("\\neq"))
            {
                b.addLabel("not =");
            }
            
            else if(s.equals("\\eq"))
            {
                b.addLabel("=");
            }
		    
		    else if(s.startsWith("[i:"))
		    {
		        // "[i:name]" loads res/designer/name.png as an icon label.
		        s = s.substring(3, s.length() - 1);
		        
		        ImageIcon icon = Loader.loadIcon("res/designer/" + s + ".png");
		        b.addLabel(icon);
		    }
		    
		    else if(s.startsWith("[e:"))
		    {
		        // "[e:name]" does the same from res/snippet/events/.
		        s = s.substring(3, s.length() - 1);
		        
		        ImageIcon icon = Loader.loadIcon("res/snippet/events/" + s + ".png");
		        b.addLabel(icon);
		    }
		    
		    else if (s.startsWith("%"))
			{
				// Same single-digit parameter rule as parseForSearch; a lone "%" with no following
				// character would make charAt(1) throw outside this try.
				if (Character.isDigit(s.charAt(1))) 
				{
					int i = Integer.parseInt("" + s.charAt(1));
					try
					{
						b.addField(i, fields.get(i));
					}
					catch(Exception e)
					{
						Debug.log(tag);
						Debug.log("Language Pack is out of sync with SW. Ignoring parameter index: " + i);
					}
				} 
			} 
		    
		    else
		    {
		        // Any other token is shown as plain label text.
		        b.addLabel(s);
		    }
		    
		    // Adds spacing after every token except the last, so a three-token template gets two
		    // spacings; counter is the index of the current token.
		    if(counter + 1 < tokens.length)
			{
				b.addBigCenterSpacing();
			}
		    
		    counter++;
		}
	}

	/**
	 * Second pass over the same template that places nested blocks. For each "%i" it takes
	 * blocks.get(i) and, when that slot's field is a BlockFieldOverride, attaches the block to b
	 * through that override. Null blocks and other field kinds are skipped, and bad indices are
	 * logged and ignored.
	 */
	public void parseForGUIEnd(Block b, ArrayList<Block> blocks, ArrayList<AbstractField> fields, boolean headless)
	{
	    String[] tokens = guiTemplate.split(" ");
		for(String s : tokens)
		{	    
		    if(s.startsWith("%") && Character.isDigit(s.charAt(1)))
		    {
                int i = Integer.parseInt("" + s.charAt(1));
                
                try
                {
                	Block block = blocks.get(i);
                    if(block == null)
                    {
                    	// Inside the try, continue moves straight to the next template token.
                    	continue;
                    }
                    
                    if(fields.get(i) instanceof BlockFieldOverride)
                    {
                        BlockFieldOverride override = (BlockFieldOverride) fields.get(i);
                        b.addBlock(block, override);
                    }
                }
                
                catch(Exception e)
                {
                	Debug.log(tag);
                	Debug.log("Language Pack is out of sync with SW. Ignoring parameter index: " + i);
                }
            }
		}
	}
	
	//Calls the real code parser functions.
	public String parseCode(int indentLevel, Block block, StringBuffer messageContents, String language, int startingLine, int startingCol)
	{
		 // Exact, case-sensitive match on the language name.
		 if(language.equals("AS3"))
		 {
			 return parseForAS3(indentLevel, block, messageContents, language, startingLine, startingCol);
		 }
		 else if(language.equals("HAXE"))
		 {
			 return parseForHaxe(indentLevel, block, messageContents, language, startingLine, startingCol);
		 }
		 //Otherwise
		 return parseForObjectiveC(indentLevel, block, messageContents, language, startingLine, startingCol);
	}
	
	/**
	 * Fills the Haxe template from codeGenerator by replacing one "~" per loop pass. The counter i
	 * selects field i for the current pass, so the first "~" takes field 0, the next field 1, and
	 * so on. Values may also replace every "`" and every "#i". Returns ERROR as soon as a dropdown
	 * or object chooser yields null. Nested blocks write their own message handlers into the same
	 * messageContents buffer.
	 */
	public String parseForHaxe(int indentLevel, Block block, StringBuffer messageContents, String language, int startingLine, int startingCol)
	{
	    String s = new String(codeGenerator.getCode(block, language));
		
	    int i = 0;
	    
	    s = s.replaceAll("\\{", "{");
	    s = s.replaceAll("\\}", "}");
	    
	    int index = -1;
	    
	    // The loop runs until no "~" is left, and each branch below consumes the first one, so
	    // placeholder order in the template decides which field fills which spot.
	    while((index = s.indexOf("~")) != -1)
	    {
	        //Find the line and column numbers by adding up occurrences of \n in the substring.
	        
	        String sub = s.substring(0, index);
	        
	        // Works out the source position of the current "~" so nested code can report correct
	        // line and column numbers. Example: sub = "a\nbc" gives line = startingLine + 1 and
	        // lastNewline = 1, so col = startingCol + 4 - 1 - 1 = startingCol + 2.
	        int line = startingLine;
	        int lastNewline = -1;
	        
	        int j = -1;
	        while((j = sub.indexOf("\n", j + 1)) != -1)
	        {
	        	if(j != -1)
	        	{
	        		lastNewline = j;
	        	}
	        	line++;
	        }
	        
	        // Without a newline, lastNewline stays -1 and col is startingCol plus the whole prefix
	        // length.
	        int col = startingCol + sub.length() - lastNewline - 1;
	        
	    	// For say-this blocks, a nested attribute block in field i turns the placeholder into
	    	// "whenThisHears" plus that block's code. The nested code is generated at indent 0
	    	// with a throwaway buffer, so it adds nothing to messageContents.
	    	if(tag.startsWith("say-this"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);
	    	            	
	    	            	s = s.replaceFirst("~", "whenThisHears" + name);
	    	            	// Advances to the next field before skipping the general handling
	    	            	// below, keeping the field index in step with the placeholders.
	    	            	i++;
	    	            	continue;
	    	            }		            
	    	        }
	    	    }
	    	}
	    	
	    	// Message-receiving and custom event blocks do the same renaming. They also append to
	    	// messageContents a dispatch clause that calls the renamed handler when msg equals
	    	// that name and then returns.
	    	if(tag.startsWith("receive-message") || tag.startsWith("event-custom"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);

		            		s = s.replaceFirst("~", "whenThisHears" + name);
		            		messageContents.append
	    	            		(
		                			"if(msg == (" + name + "))" +
		                			"\n{\n" +
		                			"whenThisHears" + name + "();\n" +
		                			"return;" +
		                			"\n}\n"
	    	            		);
	    	            	i++;
	    	            	continue;
	    	            }
	    	        }
	    	    }
	    	}
	    	
	    	// The i < fields.length guard sends any placeholder beyond the declared fields to the
	    	// general field handling instead.
	    	if(i < fields.length && fields[i].equals(Type.CODE_BLOCK))
	    	{
	    	    String custom = "";
	    	    
	    	    // For event blocks other than the listed timer, init and custom-event tags, the
	    	    // body is prefixed with a statement that removes the current function from list.
	    	    // The prefix is added only when the block's group has a real event ID and that
	    	    // event does not repeat, so a one-shot handler runs once.
	    	    if(isEvent() && !tag.startsWith("event-custom") && !tag.equals("init") && !tag.equals("event-periodic") && !tag.equals("event-delay") && !tag.equals("dolater") && !tag.equals("periodic"))
	    	    {
		    	    EditArea area = block.getEditArea();
		    	    	
		    	    ISnippet snip = (ISnippet) area.getSnippet();
		    	    		    	    
		    	    int evtID = block.getParentGroup().getEventID();
	    		    
	    		    // An ID of -1 means no event, and the check short-circuits before the events
	    		    // list is indexed.
	    		    if(evtID == -1 || snip.getEvents().get(evtID).isRepeats())
	    		    {
	    		        //nothing
	    		    }
	    		    
	    		    else
	    		    {
	    		        custom = custom + "list.splice(list.indexOf(arguments.callee), 1);\n";
	    		    }
	    	    }
	    	    
	    	    // dolater and periodic bodies go two levels deeper. Because indentLevel is a
	    	    // parameter, the raised value also applies to any later placeholders in this call.
	    	    if(tag.equals("dolater") || tag.equals("periodic"))
	    	    {
	    	        indentLevel+=2;
	    	    }

	    	    // Each newline in the prefix pushes the child code down one line: a single-line
	    	    // prefix adds 1 to line.
	    	    int k = -1;
	        	while((k = custom.indexOf("\n", k + 1)) != -1)
	        	{
	        		line++;
	        	}
	    	    
	    	    // quoteReplacement is needed because replaceFirst would otherwise treat "$" and
	    	    // "\" in generated code as regex group references.
	    	    s = s.replaceFirst("~", Matcher.quoteReplacement(custom + block.getChildGroup().toNestedJava(indentLevel + 1, language, line)));
	    	}
	    	
	    	else
	    	{
		    	AbstractField child = block.getField(i);

		        if(child != null)
		        {
		            if(child instanceof CodeAreaField)
		            {
		                CodeAreaField c = (CodeAreaField) child;
		                
		                // Code and text area values are escaped for design mode and inserted as
		                // they stand, with no quotes.
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof TextAreaField)
		            {
		                TextAreaField c = (TextAreaField) child;
		                
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof BlockFieldOverride && ((BlockFieldOverride) child).isOverridden())
		            {
		            	BlockField c = ((BlockFieldOverride) child).getBlockField();
		                
	                    // A nested block is generated at the same indent and with the shared
	                    // messageContents. Its output is then cast by AutoCaster from the nested
	                    // block's return type to this slot's declared type. The result also
	                    // replaces every "`" and every "#i", so a template can repeat one
	                    // argument.
	                    if (c.hasNested()) 
	                    {
	                    	String code = Matcher.quoteReplacement(c.getNested().toCode(indentLevel, messageContents, language, line, col));
                            code = AutoCaster.cast(fields[i], c.getNested().getDefinition().returnType, language, code);
                            
                            s = s.replaceFirst("~", code);
                            s = s.replaceAll("`", code);
                            s = s.replaceAll("#" + i, code);
                        }
	                    else if(!tag.startsWith("receive-message") && !tag.startsWith("event-custom") &&
	                    		!tag.startsWith("event-custom-block") && !tag.equals("say-this") && 
	                    		!tag.equals("custom-code") && !tag.equals("code-long") && 
	                    		!tag.equals("code-short") && (fields[i].equals(Type.TEXT) || (isSpecialTextBlock(tag) && i == 0))) 
                        {
                        	String result = EscapeChars.forDesignMode(EscapeChars.forString(c.getFieldValue()));
                            s = s.replaceFirst("~", "\"" + Matcher.quoteReplacement(result) + "\"");
                        }
                        else if ((tag.equals("add-list") && i == 1) || (tag.equals("insert-list") && i == 2) || tag.equals("eq") || fields[i].equals(Type.OBJECT)) 
                        {
                            String result = EscapeChars.forDesignMode(Matcher.quoteReplacement(EscapeChars.forString(c.getFieldValue())));
                            
                            try 
                            {
                                Float.parseFloat(result);
                                // Float.parseFloat tolerates surrounding whitespace, so " 2 " is
                                // accepted and inserted unchanged, spaces included.
                                s = s.replaceFirst("~", c.getFieldValue()); //get the unparsed string
                            }
                            catch (Exception one) 
                            {
                            	String result2 = result.trim().toLowerCase();
                            	
                            	if(!result.equals("true") && !result.equals("false"))
                            	{
	                            	s = s.replaceFirst("~", "\"" + result + "\"");
                            	}
                            	
                            	else
                            	{
                            		s = s.replaceFirst("~", result2);
                            	}
                            }
                        } 
                        else if (fields[i].equals(Type.ANIMATION)) {
                            String result = c.getFieldValue();
                        	s = s.replaceFirst("~", "\"" + Matcher.quoteReplacement(result) + "\"");
                        } else if (fields[i].equals(Type.NUMBER)) {
                        	String num = c.getFieldValue().trim();
                            s = s.replaceFirst("~", num);
                        } else {
                            s = s.replaceFirst("~", EscapeChars.forDesignMode(Matcher.quoteReplacement(c.getFieldValue())));
                        }
		            }
		            else if(child instanceof BlockDropdown)
		            {
		                BlockDropdown d = (BlockDropdown) child;
		                
		                String java = d.toJava(i, block, language);
		                
		                if(java == null)
		                {
		                	d.refresh();
		                	return ERROR;
		                }
		                    
		                s = s.replaceFirst("~", java);
		                s = s.replaceAll("`", java);
		                s = s.replaceAll("#" + i, java);
		            }
		            
		            else if(child instanceof BlockSceneObjectChooser)
		            {
		                BlockSceneObjectChooser d = (BlockSceneObjectChooser) child;
		                
		                // In a scene or scene-specific snippet, an ACTOR slot of dolater or
		                // periodic becomes null instead of the chooser's code.
		                if(fields[i].equals(Type.ACTOR) && (tag.equals("dolater") || tag.equals("periodic")) && (d.getSnippet().isScene() || d.getSnippet().isSceneSpecific()))
		                {
		                    s = s.replaceFirst("~", "null");
		                }
		                
		                else
		                {
		                    s = s.replaceFirst("~", d.toJava(i, block, language));
		                }
		            }
		                
		            else if (child instanceof GenericObjectChooser) 
		            {
                        GenericObjectChooser d = (GenericObjectChooser) child;
                        
                        String java = d.toJava(i, block, language);
                        
                        if (java == null)
                            return ERROR;
                        
                        java = EscapeChars.forDesignMode(Matcher.quoteReplacement(java));
                        
                        // When a scene slot is filled from a variable, the scene's ID is read
                        // through getID(). Only the first "~" is replaced in this case, not "`" or
                        // "#i".
                        if (fields[i].equals(Type.SCENE) && d.choseVariable()) 
                        {
                            Debug.log("Scene Switch + Scene Attribute -> getID()");
                            s = s.replaceFirst("~", java + ".getID()");
                        } else {
                            s = s.replaceFirst("~", java);
                            s = s.replaceAll("`", java);
                            s = s.replaceAll("#" + i, java);
                        }
                    }
		                
		            else if(child instanceof BlockColorChooser)
		            {
		                BlockColorChooser d = (BlockColorChooser) child;
		                
		                s = s.replaceFirst("~", d.toJava(i, block, language));
		            }
		        }
	    	}
	        // Advances to the next field for the next placeholder.
	        i++;
	    }

	    // Custom block tags carry a resource ID as their second dash-separated part, so
	    // "custom-42" looks up resource 42; that part must be numeric or parseInt throws. The
	    // custom-code and custom-receive tags are excluded from this lookup.
	    if(tag.startsWith("custom") && !tag.equals("custom-code") && !tag.startsWith("custom-receive"))
	    {
            int ID = Integer.parseInt(tag.split("-")[1]);

            Resource r = G.getGame().getResource(ID);
            
            if(r instanceof CustomBlock)
            {
                boolean isAction = ((CustomBlock) r).getSpec().returnType.equals(Type.VOID);
                
                // A custom block that returns a value and has no parent snippet has its last
                // output character dropped; on empty output substring would throw.
                if(!isAction && !((CustomBlock) r).hasParentSnippet())
                {
                    s = s.substring(0, s.length() - 1);
                }
            }
        }
	    
	    return s;
	}
	
	/**
	 * Runs the same steps as parseForHaxe for AS3, so a change to the substitution rules has to be
	 * made in both methods to keep their outputs the same.
	 */
	public String parseForAS3(int indentLevel, Block block, StringBuffer messageContents, String language, int startingLine, int startingCol)
	{
	    String s = new String(codeGenerator.getCode(block, language));
		
	    int i = 0;
	    
	    s = s.replaceAll("\\{", "{");
	    s = s.replaceAll("\\}", "}");
	    
	    int index = -1;
	    
	    // Each pass consumes the first "~" and pairs it with field i, exactly as in the Haxe
	    // generator.
	    while((index = s.indexOf("~")) != -1)
	    {
	        //Find the line and column numbers by adding up occurrences of \n in the substring.
	        
	        String sub = s.substring(0, index);
	        
	        int line = startingLine;
	        int lastNewline = -1;
	        
	        int j = -1;
	        while((j = sub.indexOf("\n", j + 1)) != -1)
	        {
	        	if(j != -1)
	        	{
	        		lastNewline = j;
	        	}
	        	line++;
	        }
	        
	        // Column is startingCol plus the characters after the last newline before the
	        // placeholder.
	        int col = startingCol + sub.length() - lastNewline - 1;
	        
	    	if(tag.startsWith("say-this"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);
	    	            	
	    	            	s = s.replaceFirst("~", "whenThisHears" + name);
	    	            	i++;
	    	            	continue;
	    	            }		            
	    	        }
	    	    }
	    	}
	    	
	    	// The appended dispatch clause uses the same comparison-and-return shape as the Haxe
	    	// version.
	    	if(tag.startsWith("receive-message") || tag.startsWith("event-custom"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);

		            		s = s.replaceFirst("~", "whenThisHears" + name);
		            		messageContents.append
	    	            		(
		                			"if(msg == (" + name + "))" +
		                			"\n{\n" +
		                			"whenThisHears" + name + "();\n" +
		                			"return;" +
		                			"\n}\n"
	    	            		);
	    	            	i++;
	    	            	continue;
	    	            }
	    	        }
	    	    }
	    	}
	    	
	    	// Child group code fills CODE_BLOCK slots, with the same one-shot removal prefix and
	    	// the same indent bump for dolater and periodic.
	    	if(i < fields.length && fields[i].equals(Type.CODE_BLOCK))
	    	{
	    	    String custom = "";
	    	    
	    	    if(isEvent() && !tag.startsWith("event-custom") && !tag.equals("init") && !tag.equals("event-periodic") && !tag.equals("event-delay") && !tag.equals("dolater") && !tag.equals("periodic"))
	    	    {
		    	    EditArea area = block.getEditArea();
		    	    	
		    	    ISnippet snip = (ISnippet) area.getSnippet();
		    	    		    	    
		    	    int evtID = block.getParentGroup().getEventID();
	    		    
	    		    if(evtID == -1 || snip.getEvents().get(evtID).isRepeats())
	    		    {
	    		        //nothing
	    		    }
	    		    
	    		    else
	    		    {
	    		        custom = custom + "list.splice(list.indexOf(arguments.callee), 1);\n";
	    		    }
	    	    }
	    	    
	    	    if(tag.equals("dolater") || tag.equals("periodic"))
	    	    {
	    	        indentLevel+=2;
	    	    }

	    	    int k = -1;
	        	while((k = custom.indexOf("\n", k + 1)) != -1)
	        	{
	        		line++;
	        	}
	    	    
	    	    // quoteReplacement keeps "$" and "\" in the nested code from being read as regex
	    	    // references.
	    	    s = s.replaceFirst("~", Matcher.quoteReplacement(custom + block.getChildGroup().toNestedJava(indentLevel + 1, language, line)));
	    	}
	    	
	    	else
	    	{
		    	AbstractField child = block.getField(i);

		        if(child != null)
		        {
		            if(child instanceof CodeAreaField)
		            {
		                CodeAreaField c = (CodeAreaField) child;
		                
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof TextAreaField)
		            {
		                TextAreaField c = (TextAreaField) child;
		                
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof BlockFieldOverride && ((BlockFieldOverride) child).isOverridden())
		            {
		                BlockField c = ((BlockFieldOverride) child).getBlockField();
		                
	                    if (c.hasNested()) 
	                    {
	                    	String code = Matcher.quoteReplacement(c.getNested().toCode(indentLevel, messageContents, language, line, col));
                            code = AutoCaster.cast(fields[i], c.getNested().getDefinition().returnType, language, code);
                            
                            s = s.replaceFirst("~", code);
                            s = s.replaceAll("`", code);
                            s = s.replaceAll("#" + i, code);
                        }
	                    else if(!tag.startsWith("receive-message") && !tag.startsWith("event-custom") &&
	                    		!tag.startsWith("event-custom-block") && !tag.equals("say-this") && 
	                    		!tag.equals("custom-code") && !tag.equals("code-long") && 
	                    		!tag.equals("code-short") && (fields[i].equals(Type.TEXT) || (isSpecialTextBlock(tag) && i == 0))) 
                        {
                        	String result = EscapeChars.forDesignMode(EscapeChars.forString(c.getFieldValue()));
                            s = s.replaceFirst("~", "\"" + Matcher.quoteReplacement(result) + "\"");
                        }
                        else if ((tag.equals("add-list") && i == 1) || (tag.equals("insert-list") && i == 2) || tag.equals("eq") || fields[i].equals(Type.OBJECT)) 
                        {
                            String result = EscapeChars.forDesignMode(Matcher.quoteReplacement(EscapeChars.forString(c.getFieldValue())));
                            
                            try 
                            {
                                Float.parseFloat(result);
                                s = s.replaceFirst("~", c.getFieldValue()); //get the unparsed string
                            }
                            catch (Exception one) 
                            {
                            	String result2 = result.trim().toLowerCase();
                            	
                            	if(!result.equals("true") && !result.equals("false"))
                            	{
	                            	s = s.replaceFirst("~", "\"" + result + "\"");
                            	}
                            	
                            	else
                            	{
                            		s = s.replaceFirst("~", result2);
                            	}
                            }
                        } 
                        else if (fields[i].equals(Type.ANIMATION)) {
                            String result = c.getFieldValue();
                        	s = s.replaceFirst("~", "\"" + Matcher.quoteReplacement(result) + "\"");
                        } else if (fields[i].equals(Type.NUMBER)) {
                        	String num = c.getFieldValue().trim();
                            s = s.replaceFirst("~", num);
                        } else {
                            s = s.replaceFirst("~", EscapeChars.forDesignMode(Matcher.quoteReplacement(c.getFieldValue())));
                        }
		            }
		            else if(child instanceof BlockDropdown)
		            {
		                BlockDropdown d = (BlockDropdown) child;
		                
		                String java = d.toJava(i, block, language);
		                
		                // Aborts the block with ERROR after refreshing the dropdown, as in the
		                // Haxe generator.
		                if(java == null)
		                {
		                	d.refresh();
		                	return ERROR;
		                }
		                    
		                s = s.replaceFirst("~", java);
		                s = s.replaceAll("`", java);
		                s = s.replaceAll("#" + i, java);
		            }
		            
		            else if(child instanceof BlockSceneObjectChooser)
		            {
		                BlockSceneObjectChooser d = (BlockSceneObjectChooser) child;
		                
		                if(fields[i].equals(Type.ACTOR) && (tag.equals("dolater") || tag.equals("periodic")) && (d.getSnippet().isScene() || d.getSnippet().isSceneSpecific()))
		                {
		                    s = s.replaceFirst("~", "null");
		                }
		                
		                else
		                {
		                    s = s.replaceFirst("~", d.toJava(i, block, language));
		                }
		            }
		                
		            else if (child instanceof GenericObjectChooser) 
		            {
                        GenericObjectChooser d = (GenericObjectChooser) child;
                        
                        String java = d.toJava(i, block, language);
                        
                        if (java == null)
                            return ERROR;
                        
                        java = EscapeChars.forDesignMode(Matcher.quoteReplacement(java));
                        
                        // Scene variables are read through getID(), and only the first placeholder
                        // is replaced.
                        if (fields[i].equals(Type.SCENE) && d.choseVariable()) {
                            Debug.log("Scene Switch + Scene Attribute -> getID()");
                            s = s.replaceFirst("~", java + ".getID()");
                        } else {
                            s = s.replaceFirst("~", java);
                            s = s.replaceAll("`", java);
                            s = s.replaceAll("#" + i, java);
                        }
                    }
		                
		            else if(child instanceof BlockColorChooser)
		            {
		                BlockColorChooser d = (BlockColorChooser) child;
		                
		                s = s.replaceFirst("~", d.toJava(i, block, language));
		            }
		        }
	    	}
	        i++;
	    }

	    // Same trailing-character trim for value-returning custom blocks without a parent snippet.
	    if(tag.startsWith("custom") && !tag.equals("custom-code") && !tag.startsWith("custom-receive"))
	    {
            int ID = Integer.parseInt(tag.split("-")[1]);

            Resource r = G.getGame().getResource(ID);
            
            if(r instanceof CustomBlock)
            {
                boolean isAction = ((CustomBlock) r).getSpec().returnType.equals(Type.VOID);
                
                if(!isAction && !((CustomBlock) r).hasParentSnippet())
                {
                    s = s.substring(0, s.length() - 1);
                }
            }
        }
	    
	    return s;
	}

	/**
	 * Objective-C generator; it follows the Haxe and AS3 placeholder walk but with Objective-C
	 * literals and calls. NSNumber wrapping is done by hand here for object slots instead of using
	 * AutoCaster, and the init block's body is prefixed with drawing and collision setup calls. It
	 * also has no list-removal prefix and no null-actor case for timers.
	 */
	public String parseForObjectiveC(int indentLevel, Block block, StringBuffer messageContents, String language, int startingLine, int startingCol)
	{
	    	String output = codeGenerator.getCode(block, language);
	    	
	    	// Empty or null template output becomes a single space, so the later steps always work
	    	// on a non-null string.
	    	if(output == null || output.equals(""))
	    	{
	    		output = " ";
	    	}
	    	
		String s = new String(output);
		
	    int i = 0;
	    
	    s = s.replaceAll("\\{", "{");
	    s = s.replaceAll("\\}", "}");
	    
	    // Every "$" in the template becomes the snippet's class name. The first eight characters
	    // ("scripts.") are removed without any check, so scripts.Player becomes Player, and a name
	    // shorter than that throws.
	    String cname = block.getEditArea().getSnippet().getClassname();
        cname = cname.substring("scripts.".length());
        
	    s = s.replaceAll("\\$", cname);
	    
	    int index = -1;
	    
	    while((index = s.indexOf("~")) != -1)
	    {
	        //Find the line and column numbers by adding up occurrences of \n in the substring.
	        
	        String sub = s.substring(0, index);
	        
	        int line = startingLine;
	        int lastNewline = -1;
	        
	        int j = -1;
	        while((j = sub.indexOf("\n", j + 1)) != -1)
	        {
	        	if(j != -1)
	        	{
	        		lastNewline = j;
	        	}
	        	line++;
	        }
	        
	        int col = startingCol + sub.length() - lastNewline - 1;
	        
	    	if(tag.startsWith("say-this"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);
	    	            	
	    	            	s = s.replaceFirst("~", "whenThisHears" + name);
	    	            	i++;
	    	            	continue;
	    	            }		            
	    	        }
	    	    }
	    	}
	    	
	    	if(tag.startsWith("receive-message") || tag.startsWith("event-custom"))
	    	{
	    	    AbstractField child = block.getField(i);
	    	        
	    	    if(child != null)
	    	    {
	    	        if(child instanceof BlockField)
	    	        {
	    	            BlockField c = (BlockField) child;
	    	            Block nblock = c.getNested();
	    	            
	    	            if(nblock != null && nblock.getDefinition().isAttributeBlock)
	    	            {
	    	            	String name = nblock.toCode(0, new StringBuffer(), language, line, col);

		            		s = s.replaceFirst("~", "whenThisHears" + name);
		            		// The dispatch clause compares strings with isEqualToString and calls
		            		// the handler as a message to self.
		            		messageContents.append
	    	            		(
		                			"if([msg isEqualToString:(" + name + ")])" +
		                			"\n{\n" +
		                			"[self whenThisHears" + name + "];\n" +
		                			"return;" +
		                			"\n}\n"
	    	            		);
	    	            	i++;
	    	            	continue;
	    	            }
	    	        }
	    	    }
	    	}
	    	
	    	if(i < fields.length && fields[i].equals(Type.CODE_BLOCK))
	    	{
	    	    String custom = "";
	    	    
	    	    // For the init block, the body is prefixed with a setup call when the matching
	    	    // draw block, and separately the collide block, has at least one child. Each scan
	    	    // stops at the first matching block, whether or not it has children.
	    	    if (tag.equals("init")) 
	    	    {
	    	    	for (Block b : block.getEditArea().getAllBlocks()) 
	    	    	{
	    	    		if (b.getDefinition().tag == "draw") 
	    	    		{
	    	    			if (b.getChildGroup().getNumBlocks() > 0) 
	    	    			{
	    	    				Debug.log("Does custom drawing.");
                                custom = custom + "[self doesCustomDrawing];\n";
                            }
	    	    			break;
	    	    		}
	    	    	}
	    	    	
	    	    	for (Block b : block.getEditArea().getAllBlocks()) 
	    	    	{
	    	    		if (b.getDefinition().tag == "collide") 
	    	    		{
	    	    			if (b.getChildGroup().getNumBlocks() > 0) 
	    	    			{
	    	    				Debug.log("Does collision handling.");
    		            		custom = custom + "[self handlesCollisions];\n";
    		            	}
	    	    			break;
	    	    		}
	    	    	}
	    	    }
	    	    
	    	    if(tag.equals("dolater") || tag.equals("periodic"))
	    	    {
	    	        indentLevel+=2;
	    	    }
	    	    
	    	    int k = -1;
	        	while((k = sub.indexOf("\n", k + 1)) != -1)
	        	{
	        		line++;
	        	}
	    	    
	    	    s = s.replaceFirst("~", Matcher.quoteReplacement(custom + block.getChildGroup().toNestedJava(indentLevel + 1, language, line)));
	    	}
	    	
	    	else
	    	{
		    	AbstractField child = block.getField(i);

		        if(child != null)
		        {
		            if(child instanceof CodeAreaField)
		            {
		                CodeAreaField c = (CodeAreaField) child;
		                
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof TextAreaField)
		            {
		                TextAreaField c = (TextAreaField) child;
		                
		                String temp = EscapeChars.forDesignMode(c.getFieldValue());
		                s = s.replaceFirst("~", Matcher.quoteReplacement(temp));
		            }
		            
		            else if(child instanceof BlockFieldOverride && ((BlockFieldOverride) child).isOverridden())
		            {
		            	BlockField c = ((BlockFieldOverride) child).getBlockField();
		                
	                    if(c.hasNested())
	                    {
	                    	// A nested NUMBER or BOOLEAN block in an OBJECT slot is boxed in an
	                    	// NSNumber so it can be used as an object. The boxed code also
	                    	// replaces every "`" and "#i", and continue skips the general path
	                    	// below.
	                    	if(fields[i].equals(Type.OBJECT))
	                    	{
	                    		Block nestedBlock = c.getNested();
	                    		
	                    		if(nestedBlock.getDefinition().returnType.equals(Type.NUMBER))
	                    		{
	                    			String code = Matcher.quoteReplacement("[NSNumber numberWithFloat:" + c.getNested().toCode(indentLevel, messageContents, language, line, col) + "]");
		                            
		                            s = s.replaceFirst("~", code);
		                            s = s.replaceAll("`", code);
		                            s = s.replaceAll("#" + i, code);
		                            
		                            i++;
		    	                    continue;
	                    		}
	                    		
	                    		else if(nestedBlock.getDefinition().returnType.equals(Type.BOOLEAN))
	                    		{
	                    			String code = Matcher.quoteReplacement("[NSNumber numberWithBool:" + c.getNested().toCode(indentLevel, messageContents, language, line, col) + "]");
		                            
		                            s = s.replaceFirst("~", code);
		                            s = s.replaceAll("`", code);
		                            s = s.replaceAll("#" + i, code);
		                            
		                            i++;
		    	                    continue;
	                    		}
	                    	}
	                    	
	                    	// Any other nested block is inserted as generated, with no casting.
	                    	String code = Matcher.quoteReplacement
		                    (
		                    	c.getNested().toCode(indentLevel, messageContents, language, line, col)
		                    );
		                    
		                    s = s.replaceFirst("~", code);
		                    s = s.replaceAll("`", code);
		                    s = s.replaceAll("#" + i, code);
	                    } else {
                        	
                        	// A literal in an OBJECT slot is boxed when it parses as a float or is
                        	// exactly true or false. Anything else falls through to the string
                        	// rules below, where the OBJECT branch makes it an @"..." literal:
                        	// "hello" gives @"hello".
                        	if(fields[i].equals(Type.OBJECT))
                        	{
	                        	String theValue = c.getFieldValue();
	                    		
	                    		try 
	                    		{
	                    			Float.parseFloat(theValue);
	                    			s = s.replaceFirst("~", "[NSNumber numberWithFloat:" + theValue + "]");
			                    	
			                    	i++;
			                    	continue;
			        	        }
			                    catch(Exception e)
			                    {
			                    	//continue execution
			                    	
			                    	try
			                    	{
			                    		if(theValue.equals("true") || theValue.equals("false"))
			                    		{
			                    			s = s.replaceFirst("~", "[NSNumber numberWithBool:" + theValue + "]");
					                    	
					                    	i++;
					                    	continue;
			                    		}
			                    	}
			                    	catch(Exception e2)
			                    	{
			                    		//continue execution
			                    	}
			                    }
                        	}
                        	
                        	if(!tag.startsWith("event-custom") && !tag.startsWith("receive-message") && 
                                    !tag.equals("say-this") && !tag.equals("custom-code") && !tag.equals("code-long") && 
                                    !tag.equals("code-short") && (fields[i].equals(Type.TEXT) || (isSpecialTextBlock(tag) && i == 0))) 
                            {
                                String result = EscapeChars.forDesignMode(EscapeChars.forString(c.getFieldValue()));
                                // Text becomes an Objective-C string literal, prefixed with "@".
                                s = s.replaceFirst("~", "@\"" + Matcher.quoteReplacement(result) + "\"");
                            }
                            else if (tag.equals("add-list") && i == 1 || tag.equals("insert-list") && i == 2 || tag.equals("eq") || fields[i].equals(Type.OBJECT)) 
                            {	
                            	String result = EscapeChars.forDesignMode(Matcher.quoteReplacement(EscapeChars.forString(c.getFieldValue())));
                                
                                try 
                                {
                                    Float.parseFloat(result);
                                    s = s.replaceFirst("~", c.getFieldValue()); //get the unparsed string
                                }
                                catch (Exception one) 
                                {
                                	String result2 = result.trim().toLowerCase();
                                	
                                	if(!result.equals("true") && !result.equals("false"))
                                	{
                                		s = s.replaceFirst("~", "@\"" + result + "\"");
                                	}
                                	
                                	else
                                	{
                                		s = s.replaceFirst("~", result2);
                                	}
                                }
                            } 
                            else if (fields[i].equals(Type.ANIMATION)) {
                                String result = c.getFieldValue();
                                s = s.replaceFirst("~", "@\"" + Matcher.quoteReplacement(result) + "\"");
                            } else if (fields[i].equals(Type.NUMBER)) {
                            	String num = c.getFieldValue().trim();
                                s = s.replaceFirst("~", num);
                            } 
                            else 
                            {
                                s = s.replaceFirst("~", EscapeChars.forDesignMode(Matcher.quoteReplacement(c.getFieldValue())));    
                            }
                        }
		            }
		            else if(child instanceof BlockDropdown)
		            {
		                BlockDropdown d = (BlockDropdown) child;
		                
		                String java = d.toJava(i, block, language);
		                // A null dropdown result refreshes the dropdown and aborts with ERROR, as
		                // in the other generators.
		                if(java == null)
		                {
		                	d.refresh();
		                	return ERROR;
		                }
		                    
		                s = s.replaceFirst("~", java);
		                s = s.replaceAll("`", java);
		                s = s.replaceAll("#" + i, java);
		            }
		            
		            else if(child instanceof BlockSceneObjectChooser)
		            {
		                BlockSceneObjectChooser d = (BlockSceneObjectChooser) child;
		                
		                // The chooser's code is inserted directly.
		                s = s.replaceFirst("~", d.toJava(i, block, language));
		            }
		                
		            else if (child instanceof GenericObjectChooser) 
		            {
                        GenericObjectChooser d = (GenericObjectChooser) child;
                        
                        String java = d.toJava(i, block, language);
                        
                        if (java == null)
                        {
                            return ERROR;
                        }
                        
                        java = EscapeChars.forDesignMode(Matcher.quoteReplacement(java));
                        
                        // Scene variables are read through the ID property here, and only the
                        // first placeholder is replaced.
                        if (fields[i].equals(Type.SCENE) && d.choseVariable()) 
                        {
                            s = s.replaceFirst("~", java + ".ID");
                        } 
                        
                        else 
                        {
                            // Logs the partial output before the substitution.
                            Debug.log(s);
                            
                            s = s.replaceFirst("~", java);
                            s = s.replaceAll("`", java);
                            s = s.replaceAll("#" + i, java);
                        }
                    }
		            
		            else if(child instanceof BlockColorChooser)
		            {
		                BlockColorChooser d = (BlockColorChooser) child;
		                
		                s = s.replaceFirst("~", d.toJava(i, block, language));
		            }
		        }
	    	}
	        i++;
	    }

	    // Same trailing-character trim for custom blocks as in the other generators.
	    if(tag.startsWith("custom") && !tag.equals("custom-code") && !tag.startsWith("custom-receive"))
	    {
            int ID = Integer.parseInt(tag.split("-")[1]);
            
            Resource r = G.getGame().getResource(ID);
            
            if(r instanceof CustomBlock)
            {
                boolean isAction = ((CustomBlock) r).getSpec().returnType.equals(Type.VOID);
                
                if(!isAction && !((CustomBlock) r).hasParentSnippet())
                {
                    s = s.substring(0, s.length() - 1);
                }
            }
        }
	    
	    return s;
	}
	
    public void setAttributeBlock(boolean flag)
    {
        isAttributeBlock = flag;
    }
    
    public boolean isAttributeBlock()
    {
        return isAttributeBlock;
    }
	
	/**
	 * Appends one parameter at the end of fields and fieldNames. The type name from the blank is
	 * upper-cased and must match a Type constant exactly, for example "number" becomes NUMBER; an
	 * unknown name makes valueOf throw IllegalArgumentException.
	 */
	public void addBlank(AddBlankDialog.BlockBlank blank)
	{	    
	    Type[] newFields = new Type[fields.length + 1];
	    String[] newFieldNames = new String[fields.length + 1];
	    
	    System.arraycopy(fields, 0, newFields, 0, fields.length);
	    System.arraycopy(fieldNames, 0, newFieldNames, 0, fields.length);
	    
	    newFields[newFields.length - 1] = Type.valueOf(blank.blockType.toUpperCase());
	    newFieldNames[newFields.length - 1] = blank.blockName;
	    
	    fields = newFields;
	    fieldNames = newFieldNames;
	}
	
	/**
	 * Rebuilds fields and fieldNames without the entry at index, keeping the order of the rest:
	 * removing 1 from [A, B, C] gives [A, C]. index must lie between 0 and fields.length - 1, and
	 * fields must not be empty.
	 */
	public void removeBlank(int index)
	{
	    Type[] newFields = new Type[fields.length - 1];
	    String[] newFieldNames = new String[fields.length - 1];
	    
	    int counter = 0;
	    
	    for(int i = 0; i < fields.length; ++i)
	    {
	        if(i != index)
	        {
	            newFields[counter] = fields[i];
	            newFieldNames[counter] = fieldNames[i];
	            
	            counter++;
	        }
	        
	        else
	        {
	            Debug.log("Leaving out row #" + index);
	        }
	    }
	    
	    fields = newFields;
	    fieldNames = newFieldNames;
	}
	
	/**
	 * Appends helpURL to a fixed documentation base address and opens it as a help page; without a
	 * help URL, a dialog shows the localized help error message.
	 */
	public void showHelp()
	{
		if (helpURL != null)
		{
			SW.get().loadHelpPage("http://docs.example/pedia2/" + helpURL);
		}
		else
		{
			new MessageDialog("", LanguagePack.get().get("block.act.help.error"), "");
		}
	}
	
	/**
	 * Tags whose first parameter is always emitted as a quoted string literal, even when that
	 * parameter is not typed TEXT.
	 */
	private boolean isSpecialTextBlock(String tag)
	{
		return (tag.equals("print")||tag.equals("draw-text") ||
				tag.equals("get-font-width")||tag.equals("get-font-width2-new"));
	}
}
