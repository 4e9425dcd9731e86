/*
 * Fills one behavior-sheet attribute with an object picked from the scene open in the current tab.
 * The three factories fix the kind of object. actionPerformed collects the scene's actors, joints
 * or regions and lists them by name in a popup under the pressed button. Picking an entry calls
 * refresh, which stores the object in model and writes its name on the optional label.
 */
package callera.sw.editors.behavior;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.loc.LanguagePack;

/**
 * Lets the user pick an actor, joint or region of the scene being edited for an attribute of a
 * behavior sheet. model holds the chosen ActorSelection, JointSelection or RegionSelection.
 */
@SuppressWarnings("serial")
public class ActorAction extends AbstractAction
{
	/**
	 * Kinds that choose which of the scene's lists actionPerformed shows.
	 */
	private static final int ACTOR = 0, JOINT = 1, REGION = 2;
	
	private int kind;
	private JFrame parentFrame;
	private JLabel imageLabel;
	private boolean compact = false;
	private int imageWidth, imageHeight;
	
	/**
	 * Holds the chosen object, or null; inside this class only refresh and dispose write it.
	 */
	public Object model = null;
	
	private ActorAction(int kind, String title, JFrame parentFrame, JLabel imageLabel, int w, int h)
	{
		super(title);
		this.kind = kind;
		this.parentFrame = parentFrame;
		this.imageLabel = imageLabel;
		this.imageWidth = w;
		this.imageHeight = h;
	}
	
	public static ActorAction createActorAction(JFrame parentFrame, JLabel imageLabel, int w, int h, int p)
	{
		// The kind is fixed here; w and h are only stored as the image size.
		return new ActorAction(ACTOR, LanguagePack.get().get("scene.cactor"), parentFrame, imageLabel, w, h);
	}
	
	public static ActorAction createJointAction(JFrame parentFrame, JLabel imageLabel, int w, int h, int p)
	{
		return new ActorAction(JOINT, LanguagePack.get().get("scene.cjoint"), parentFrame, imageLabel, w, h);
	}
	
	public static ActorAction createRegionAction(JFrame parentFrame, JLabel imageLabel, int w, int h, int p)
	{
		return new ActorAction(REGION, LanguagePack.get().get("scene.cregion"), parentFrame, imageLabel, w, h);
	}
	
	public void setCompact(boolean compact)
	{
		this.compact = compact;
		
		// Compact mode blanks the button text. Turning compact off again does not put the title
		// back.
		if(compact)
		{
			putValue(NAME, "");
		}
	}
	
	public void setImageSize(int w, int h)
	{
		imageWidth = w;
		imageHeight = h;
	}
	
	/**
	 * The scene shown in the current tab, where the objects are picked from.
	 */
	private EditorSceneModel currentScene()
	{
		AbstractEditorComponent c = SW.get().getWorkspace().getCurrentComponent();
		// This is null whenever the current tab is not a scene tab, and then the action does
		// nothing.
		return c instanceof SceneTab ? ((SceneTab) c).getCanvas().getModel() : null;
	}
	
	/**
	 * Lists the scene's actors, joints or regions under the button pressed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		EditorSceneModel scene = currentScene();
		
		if(scene == null)
		{
			return;
		}
		
		ArrayList<Object> items = new ArrayList<Object>();
		
		// Any kind other than ACTOR or JOINT lists regions.
		if(kind == ACTOR)
		{
			items.addAll(scene.getSortedActors());
		}
		
		else if(kind == JOINT)
		{
			items.addAll(scene.getJointSelections());
		}
		
		else
		{
			items.addAll(scene.getRegionSelections());
		}
		
		JPopupMenu menu = new JPopupMenu();
		
		for(final Object o : items)
		{
			// Each entry captures its own object o, so picking it passes that exact object to
			// refresh.
			JMenuItem item = new JMenuItem(nameOf(o));
			
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					refresh(o);
				}
			});
			
			menu.add(item);
		}
		
		// The popup is anchored to the pressed component, falling back to parentFrame. When both
		// are missing, no menu is shown.
		Component source = e.getSource() instanceof Component ? (Component) e.getSource() : parentFrame;
		
		if(source != null)
		{
			// Shown at (0, height), just below the anchor's bottom edge.
			menu.show(source, 0, source.getHeight());
		}
	}
	
	private static String nameOf(Object o)
	{
		if(o instanceof ActorSelection)
		{
			return ((ActorSelection) o).getName();
		}
		
		if(o instanceof JointSelection)
		{
			return ((JointSelection) o).getName();
		}
		
		if(o instanceof RegionSelection)
		{
			return ((RegionSelection) o).getName();
		}
		
		// Other objects use their string form; refresh never passes null here, because it tests
		// for null first.
		return "" + o;
	}
	
	/**
	 * Null clears the choice.
	 */
	public void refresh(Object model)
	{
		this.model = model;
		
		if(imageLabel != null)
		{
			imageLabel.setText(model == null ? "" : nameOf(model));
			// On a null choice the text is emptied and the tooltip removed.
			imageLabel.setToolTipText(model == null ? null : nameOf(model));
		}
	}
	
	public Icon getImageIcon()
	{
		return imageLabel == null ? null : imageLabel.getIcon();
	}
	
	public void setImageLabel(JLabel imageLabel)
	{
		this.imageLabel = imageLabel;
		// Shows the current choice on the new label right away.
		refresh(model);
	}
	
	/**
	 * Drops every reference; the action should not be used after this.
	 */
	public void dispose()
	{
		model = null;
		imageLabel = null;
		parentFrame = null;
	}
}
