/*
 * A slot that picks an actor, joint or region as a Mode: this actor, last created, last collided,
 * a fixed element id or an attribute. The constructor builds the actions list so menu positions
 * map to modes; choose runs the action and finish recomputes toDisplay, which getDisplayText
 * shows. The select and set methods change the mode without refreshing the text, so finish must
 * follow them. toJava writes the lookup for Java-style code or Objective-C.
 */
package callera.sw.editors.snippet.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.G;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.sw.loc.LanguagePack;

/**
 * A slot naming an object in the running scene: an actor, joint or region. It can be the last one
 * created, the actor last collided with, this actor (actor behaviors), an object picked from the
 * behavior's scene (scene-specific behaviors) or an attribute.
 */
@SuppressWarnings("serial")
public class BlockSceneObjectChooser extends ChoiceField
{
	public static enum TYPE { ACTOR, JOINT, REGION }
	
	/**
	 * ELEMENT uses elementID and VARIABLE uses the inherited variableID; the other modes need
	 * neither.
	 */
	private static enum Mode { THIS, LAST_CREATED, LAST_COLLIDED, ELEMENT, VARIABLE }
	
	private TYPE type;
	private Mode mode;
	private int elementID = -1;
	
	/**
	 * What each entry of choices does, in the order Block lists them.
	 */
	private ArrayList<Mode> actions = new ArrayList<Mode>();
	
	/**
	 * The text shown; reset by blocks that rebuild their fields.
	 */
	public String toDisplay = "";
	
	public BlockSceneObjectChooser(Block parentBlock, BaseSnippet snippet, EditArea editArea, TYPE type, String[] choices, boolean hasChooser)
	{
		super(parentBlock, snippet, editArea, choices);
		this.type = type;
		
		// Only an actor behavior's actor slot without a scene chooser offers this actor and last
		// collided.
		boolean actorSnippet = snippet != null && snippet.isActor() && type == TYPE.ACTOR && !hasChooser;
		
		actions.add(Mode.LAST_CREATED);
		
		if(hasChooser)
		{
			actions.add(Mode.ELEMENT);
		}
		
		else if(actorSnippet)
		{
			actions.add(Mode.LAST_COLLIDED);
		}
		
		actions.add(Mode.VARIABLE);
		
		if(actorSnippet)
		{
			actions.add(Mode.THIS);
		}
		
		// Actor slots of actor behaviors start as this actor, and all others as last created.
		mode = actorSnippet ? Mode.THIS : Mode.LAST_CREATED;
		toDisplay = nameOf(mode);
		updateDisplay();
	}
	
	protected void choose(int index)
	{
		// An index past the list falls back to last created.
		Mode m = index < actions.size() ? actions.get(index) : Mode.LAST_CREATED;
		
		if(m == Mode.VARIABLE)
		{
			// The attribute type is the slot type in lower case, such as "joint"; if the dialog is
			// cancelled, the mode stays as it was.
			if(chooseVariable(type.toString().toLowerCase()))
			{
				mode = Mode.VARIABLE;
			}
		}
		
		else if(m == Mode.ELEMENT)
		{
			// The mode changes only later, when an item of this menu is picked and setObject runs.
			showElementMenu();
		}
		
		else
		{
			mode = m;
			variableID = -1;
		}
		
		finish();
	}
	
	/**
	 * Lists the actors, joints or regions of the behavior's scene.
	 */
	private void showElementMenu()
	{
		// No menu is shown without a snippet, a game or a matching scene.
		SceneModel scene = snippet == null || G.getGame() == null ? null : G.getGame().getScene(snippet.getSceneID());
		
		if(scene == null)
		{
			return;
		}
		
		JPopupMenu menu = new JPopupMenu();
		
		if(type == TYPE.ACTOR)
		{
			for(BaseActorInstance a : scene.getActors())
			{
				addElementItem(menu, a.getID(), a.getName());
			}
		}
		
		else if(type == TYPE.JOINT)
		{
			for(CalleraJointDef j : scene.getJoints())
			{
				addElementItem(menu, j.ID, j.name);
			}
		}
		
		else
		{
			for(Region r : scene.getRegions())
			{
				addElementItem(menu, r.getID(), r.getName());
			}
		}
		
		menu.show(this, 0, getHeight());
	}
	
	private void addElementItem(JPopupMenu menu, final int ID, String name)
	{
		JMenuItem item = new JMenuItem(name + " (" + ID + ")");
		
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Records the id and marks the edit area dirty; toDisplay is recomputed only by
				// finish.
				setObject(getTagName(), ID);
				changed();
			}
		});
		
		menu.add(item);
	}
	
	private String nameOf(Mode m)
	{
		LanguagePack lang = LanguagePack.get();
		String t = type.toString().toLowerCase();
		
		switch(m)
		{
			case THIS: return lang.get("block.thisactor");
			case LAST_COLLIDED: return lang.get("block.lastcollideactor");
			case LAST_CREATED: return lang.get("scene.lc" + t);
			// VARIABLE and ELEMENT fall through to the bare type word, such as "region".
			default: return t;
		}
	}
	
	protected String getDisplayText()
	{
		return toDisplay;
	}
	
	/**
	 * Recomputes the shown text from the current choice.
	 */
	public void finish()
	{
		// A vanished attribute matches neither of the first two branches, so the previous text
		// stays. An ELEMENT actor with id 7 shows "actor 7".
		if(mode == Mode.VARIABLE && variableCode() != null)
		{
			toDisplay = snippet.getVariables().get(variableID).getDisplayName();
		}
		
		else if(mode == Mode.ELEMENT)
		{
			toDisplay = type.toString().toLowerCase() + " " + elementID;
		}
		
		else if(mode != Mode.VARIABLE)
		{
			toDisplay = nameOf(mode);
		}
		
		updateDisplay();
	}
	
	public boolean choseElement()
	{
		return mode == Mode.ELEMENT;
	}
	
	public boolean choseVariable()
	{
		// Overrides the base test, so the mode decides and not whether variableID is -1.
		return mode == Mode.VARIABLE;
	}
	
	public boolean choseLastCreated()
	{
		return mode == Mode.LAST_CREATED;
	}
	
	public boolean choseLastCollided()
	{
		return mode == Mode.LAST_COLLIDED;
	}
	
	public void selectThisActor()
	{
		mode = Mode.THIS;
		variableID = -1;
	}
	
	public void selectLastCollided()
	{
		mode = Mode.LAST_COLLIDED;
		variableID = -1;
	}
	
	public void selectLastCreated()
	{
		mode = Mode.LAST_CREATED;
		variableID = -1;
	}
	
	public int getElementID()
	{
		return elementID;
	}
	
	/**
	 * The element name this slot is saved under. It must differ from every block tag, since a
	 * saved element named like a block is read as that block ("actor" and "region" are blocks).
	 */
	public String getTagName()
	{
		// Gives "actor-ref", "joint-ref" or "region-ref".
		return type.toString().toLowerCase() + "-ref";
	}
	
	public void setObject(String tagName, int ID)
	{
		mode = Mode.ELEMENT;
		elementID = ID;
		variableID = -1;
	}
	
	public void setVariable(String tagName, int vid)
	{
		mode = Mode.VARIABLE;
		// Does not refresh the text; call finish afterwards.
		variableID = vid;
	}
	
	public void setTo(Block parent, AbstractField f)
	{
		// Only another scene object chooser is copied; any other field leaves this one unchanged.
		if(f instanceof BlockSceneObjectChooser)
		{
			BlockSceneObjectChooser c = (BlockSceneObjectChooser) f;
			mode = c.mode;
			elementID = c.elementID;
			variableID = c.variableID;
			finish();
		}
	}
	
	/**
	 * "this actor" is the behavior's actor; the others are looked up in the scene at run time.
	 */
	public String toJava(int fieldID, Block b, String language)
	{
		boolean objc = language.equals("OBJC");
		String t = type == TYPE.ACTOR ? "Actor" : type == TYPE.JOINT ? "Joint" : "Region";
		
		switch(mode)
		{
			case THIS: return objc ? "mActor" : "actor";
			case LAST_COLLIDED: return objc ? "[self getLastCollidedActor]" : "getLastCollidedActor()";
			// Element 3 of a joint slot gives "getJoint(3)", or "[self getJoint:3]" for OBJC.
			case ELEMENT: return objc ? "[self get" + t + ":" + elementID + "]" : "get" + t + "(" + elementID + ")";
			case VARIABLE:
				String code = variableCode();
				return code == null ? Definition.ERROR : code;
			// Last created, the remaining mode, gives calls such as "getLastCreatedRegion()".
			default: return objc ? "[self getLastCreated" + t + "]" : "getLastCreated" + t + "()";
		}
	}
}
