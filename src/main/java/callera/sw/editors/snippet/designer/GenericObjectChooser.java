/*
 * Lets a block slot name one game object of the kind fixed by TYPE, or an attribute instead.
 * choose opens the dialog for that kind, seeded with the current object, and stores the picked ID
 * in elementID while clearing variableID. A completed attribute pick clears elementID instead.
 * setObject and setVariable also clear the other ID, and setTo copies both. getDisplayText and
 * toJava look the object up again by ID through the game each time, so an object deleted after it
 * was chosen shows the first choice label and yields no code.
 */
package callera.sw.editors.snippet.designer;

import callera.core.engine.actor.IGroup;
import callera.core.engine.input.IControl;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.core.engine.base.BaseSnippet;
import callera.sw.editors.snippet.vars.ControlChooser;
import callera.sw.editors.snippet.vars.FontChooser;
import callera.sw.editors.snippet.vars.GroupChooser;
import callera.sw.editors.snippet.vars.SceneChooser;
import callera.sw.editors.snippet.vars.SoundChooser;
import callera.sw.editors.snippet.vars.ActorChooser;

/**
 * A slot naming a game-wide object: an actor type, group, sound, font, control or scene. Choice 0
 * picks the object itself, choice 1 an attribute holding one.
 */
@SuppressWarnings("serial")
public class GenericObjectChooser extends ChoiceField
{
	public static enum TYPE { ACTORTYPE, GROUP, SOUND, FONT, CONTROL, SCENE }
	
	/**
	 * Fixed at construction; it selects the dialog, the attribute type name, the table used for
	 * the name lookup and the form of the generated code.
	 */
	private TYPE type;
	/**
	 * ID in the game's resource, group, control or scene table; -1 means no object is chosen.
	 */
	private int elementID = -1;
	
	public GenericObjectChooser(Block parentBlock, BaseSnippet snippet, EditArea editArea, TYPE type, String[] choices)
	{
		super(parentBlock, snippet, editArea, choices);
		this.type = type;
		// The shown text starts as the first choice label, since no object or attribute is set
		// yet.
		updateDisplay();
	}
	
	protected void choose(int index)
	{
		// Index 0 opens the object dialog and any other index the attribute dialog. A cancelled
		// dialog leaves both IDs as they were.
		if(index != 0)
		{
			// The attributes offered are narrowed by the type name from getVariableType; only a
			// completed pick drops the object.
			if(chooseVariable(getVariableType()))
			{
				elementID = -1;
			}
			
			return;
		}
		
		int chosen = -1;
		
		if(type == TYPE.ACTORTYPE)
		{
			// Actor types, sounds and fonts go through the generic resource table via asResource,
			// while groups, controls and scenes come from their own game tables.
			Resource r = new ActorChooser(asResource()).getChosenActor();
			chosen = r == null ? -1 : r.getID();
		}
		
		else if(type == TYPE.SOUND)
		{
			Object r = new SoundChooser(asResource()).getChosenSound();
			chosen = r == null ? -1 : ((Resource) r).getID();
		}
		
		else if(type == TYPE.FONT)
		{
			Object r = new FontChooser(asResource()).getChosenFont();
			chosen = r == null ? -1 : ((Resource) r).getID();
		}
		
		else if(type == TYPE.GROUP)
		{
			IGroup g = new GroupChooser(G.getGame().getActorGroups().get(elementID)).getChosenGroup();
			chosen = g == null ? -1 : g.getID();
		}
		
		else if(type == TYPE.CONTROL)
		{
			IControl c = new ControlChooser(G.getGame().getNewController().get(elementID)).getChosenControl();
			chosen = c == null ? -1 : c.getID();
		}
		
		else
		{
			SceneModel s = new SceneChooser(G.getGame().getScene(elementID)).getChosenScene();
			chosen = s == null ? -1 : s.getID();
		}
		
		// chosen stays -1 when the dialog returns nothing, so a cancel never erases the current
		// object.
		if(chosen != -1)
		{
			elementID = chosen;
			variableID = -1;
		}
	}
	
	private Resource asResource()
	{
		// Seeds the actor, sound and font dialogs, passing null when no object is chosen.
		return elementID == -1 ? null : G.getGame().getResource(elementID);
	}
	
	private String getVariableType()
	{
		switch(type)
		{
			case GROUP: return "actorgroup";
			case SOUND: return "sound";
			case FONT: return "font";
			case CONTROL: return "control";
			case SCENE: return "scene";
			// ACTORTYPE falls through to this default.
			default: return "actortype";
		}
	}
	
	/**
	 * The name of the chosen object, or null when it is gone or nothing was chosen.
	 */
	private String getElementName()
	{
		// The null check on the game lets the slot draw text even when no game is loaded.
		if(elementID == -1 || G.getGame() == null)
		{
			return null;
		}
		
		if(type == TYPE.GROUP)
		{
			IGroup g = G.getGame().getActorGroups().get(elementID);
			return g == null ? null : g.getName();
		}
		
		if(type == TYPE.CONTROL)
		{
			IControl c = G.getGame().getNewController().get(elementID);
			return c == null ? null : c.getName();
		}
		
		if(type == TYPE.SCENE)
		{
			SceneModel s = G.getGame().getScene(elementID);
			return s == null ? null : s.getName();
		}
		
		// ACTORTYPE, SOUND and FONT all share the generic resource table.
		Resource r = G.getGame().getResource(elementID);
		return r == null ? null : r.getName();
	}
	
	protected String getDisplayText()
	{
		// An attribute is shown only when its code is non-null; otherwise the object name, or the
		// first choice label when there is none, or empty text when choices is empty.
		if(choseVariable() && variableCode() != null)
		{
			return snippet.getVariables().get(variableID).getDisplayName();
		}
		
		String name = getElementName();
		return name == null ? (choices.length > 0 ? choices[0] : "") : name;
	}
	
	public boolean choseElement()
	{
		// An attribute choice makes this false even if elementID were still set.
		return elementID != -1 && !choseVariable();
	}
	
	public int getElementID()
	{
		return elementID;
	}
	
	/**
	 * The element name used when this slot is saved.
	 */
	public String getTagName()
	{
		// For example, ACTORTYPE gives "actortype-ref" and SCENE gives "scene-ref".
		return type.toString().toLowerCase() + "-ref";
	}
	
	public void setObject(String tagName, int ID)
	{
		elementID = ID;
		variableID = -1;
		updateDisplay();
	}
	
	public void setVariable(String tagName, int vid)
	{
		variableID = vid;
		elementID = -1;
		updateDisplay();
	}
	
	public void setTo(Block parent, AbstractField f)
	{
		if(f instanceof GenericObjectChooser)
		{
			elementID = ((GenericObjectChooser) f).elementID;
			variableID = ((GenericObjectChooser) f).variableID;
			updateDisplay();
		}
	}
	
	/**
	 * Null when nothing (or a vanished object) is chosen, which the code generator reports as
	 * an error. A scene becomes its ID, a control its name, the rest a lookup by ID.
	 */
	public String toJava(int fieldID, Block b, String language)
	{
		if(choseVariable())
		{
			return variableCode();
		}
		
		// Confirms the object still exists before its ID is emitted.
		if(getElementName() == null)
		{
			return null;
		}
		
		boolean objc = language.equals("OBJC");
		
		switch(type)
		{
			// For example, GROUP with elementID 4 gives getActorGroup(4), or [self
			// getActorGroup:4] for OBJC. A control named Jump gives "Jump" in quotes, prefixed
			// with @ for OBJC.
			case SCENE: return "" + elementID;
			case CONTROL: return (objc ? "@" : "") + "\"" + getElementName() + "\"";
			case GROUP: return objc ? "[self getActorGroup:" + elementID + "]" : "getActorGroup(" + elementID + ")";
			case SOUND: return objc ? "[self getSound:" + elementID + "]" : "getSound(" + elementID + ")";
			case FONT: return objc ? "[self getFont:" + elementID + "]" : "getFont(" + elementID + ")";
			default: return objc ? "[self getActorType:" + elementID + "]" : "getActorType(" + elementID + ")";
		}
	}
}
