/*
 * Holds the sprite's animations as list entries in descending order and, for each one, registers
 * it with the AnimationManager and creates its AnimationPane and ShapePane in the two pages'
 * editor maps. init(apage, cpage) must run before init(), added or removed, because those
 * dereference both pages.
 */
package callera.sw.editors.actor.appearance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

import callera.core.lib.sprite.Animation;
import callera.sw.actions.AnimationManager;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.collision.CollisionPage;
import callera.sw.editors.actor.collision.ShapePane;

@SuppressWarnings("unchecked")
public class AnimationListModel extends DefaultListModel
{
	private EditableSprite model;
	private CollisionPage cpage;
	private AppearancePage apage;
	
	public AnimationListModel(EditableSprite model) 
	{
		this.model = model;
	}
	
	public void init(AppearancePage apage, CollisionPage cpage)
	{
		this.apage = apage;
		this.cpage = cpage;
		init();
	}
	
	public void init()
	{
		// Rebuilding starts from empty maps and an empty list, so calling init again leaves no
		// stale editors or duplicate entries.
		apage.getEditors().clear();
		cpage.getEditors().clear();
		
		removeAllElements();
		
		for(Animation a : sortList(model.getAnimations()))
		{
			EditableAnimation anim = (EditableAnimation) a;
			
			AnimationManager.instance().addListener(anim);
			apage.getEditors().put(anim, new AnimationPane(apage, cpage, anim, model));
			cpage.getEditors().put(anim, new ShapePane(cpage, anim));
			addElement(anim);
		}
	}
	
	public void added(EditableAnimation a)
	{
		AnimationManager.instance().addListener(a);
		apage.getEditors().put(a, new AnimationPane(apage, cpage, a, model));
		cpage.getEditors().put(a, new ShapePane(cpage, a));
		addElement(a);
		
		model.markAsMustWrite();
	}
	
	public void removed(EditableAnimation a)
	{
		AnimationManager.instance().removeListener(a);
		// Editors are hidden before their map entries are dropped; an animation with no editor in
		// either map fails here with a NullPointerException.
		apage.getEditors().get(a).setVisible(false);
		cpage.getEditors().get(a).setVisible(false);
		
		apage.getEditors().remove(a);
		cpage.getEditors().remove(a);
		removeElement(a);
		
		model.markAsMustWrite();
	}
	
	public List<Animation> sortList(Collection items)
	{
		ArrayList toReturn = new ArrayList();
		
		for(Object item : items)
		{
			toReturn.add(item);
		}
		
		// Sorting by natural order and then reversing gives descending order; every item must be
		// Comparable or the sort throws ClassCastException.
		Collections.sort(toReturn);
		Collections.reverse(toReturn);
		
		return toReturn;
	}
	
	public void dispose()
	{
		model = null;
		apage = null;
		cpage = null;
	}
}
