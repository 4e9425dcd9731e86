package callera.sw.editors.actor.appearance;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.sprite.Animated;
import callera.sw.SW;
import callera.sw.actions.AnimationManager;
import callera.sw.app.doc.FileDrop;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.collision.CollisionPage;
import callera.sw.lnf.Theme;

/**
 * The list of appearance animations for a Sprite.
 * 
 * Selecting an item in this list pulls up the editor for that animation. The
 * editor changes based on the mode (Appearance or Collision) that the user has
 * selected.
 * 
 * This list is registered with the AnimationManager so that it repaints while
 * its page is visible.
 */

@SuppressWarnings("unchecked")
public final class AnimationList extends JList implements ListSelectionListener, Animated
{
	/** Flag for whether we are in Collision Mode or Appearance Mode */
	private boolean collisionMode = false;
	
	/** The page to which we are attached if we are in Appearance Mode */ 
	private AppearancePage appearance;
	
	/** The page to which we are attached if we are in Collision Mode */
	private CollisionPage collision;
	
	/** Live instance of the model being edited */
	private EditableSprite workingModel;
	
	/** Data for this list */
	private AnimationListModel listModel;
	
	/** Fixed width of each cell */
	private final int WIDTH = 76;
	
	/** Fixed height of each cell */
	private final int HEIGHT = 76;
	
	/** The previously selected index */
	private int oldIndex = -1;
	
	/** Constructor for Appearance Mode*/
	public AnimationList(EditableSprite workingModel, AppearancePage appearance, AnimationListModel listModel)
	{
		this(workingModel, appearance, null, listModel);
	}
	
	/** Constructor for Collision Mode*/
	public AnimationList(EditableSprite workingModel, CollisionPage collision, AnimationListModel listModel)
	{
		this(workingModel, null, collision, listModel);
	}	

	private AnimationList(EditableSprite workingModel, AppearancePage appearance, CollisionPage collision, 
			AnimationListModel listModel) 
	{
		super(listModel);
		
		this.appearance = appearance;
		this.collision = collision;
		// Exactly one of appearance and collision is non-null, and that choice decides which page
		// every later call goes to.
		collisionMode = (collision != null);
		this.workingModel = workingModel;
		
		this.listModel = listModel;

		setCellRenderer(new AnimationListRenderer(this));
		setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));			
		setBackground(Theme.BG_COLOR);		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
		setLayoutOrientation(JList.HORIZONTAL_WRAP);				
		setFixedCellWidth(WIDTH);
		setFixedCellHeight(HEIGHT);
		// With HORIZONTAL_WRAP, a row count of -1 fits as many 76-pixel cells per row as the width
		// allows, then wraps.
		setVisibleRowCount(-1);
		addListSelectionListener(this);
		
		// The list stays registered until dispose() or endAnimation() removes it.
		AnimationManager.instance().addListener(this);
		
		new FileDrop(this, getBorder(), true, new FileDrop.Listener()
		{
			public void filesDropped(File[] files)
			{
				SW.get().handleDrop(AnimationList.this, files);
			}
			
			public void stringDropped(String s, String id)
			{	
			}
		});
	}
	
	public EditableSprite getWorkingModel()
	{
		return workingModel;
	}
	
	/**
	 * Call this last: the pages, the model and listModel are null afterwards.
	 */
	public void dispose()
	{
		appearance = null;
		collision = null;
		workingModel = null;
		
		AnimationManager.instance().removeListener(this);
		removeListSelectionListener(this);
		listModel.clear();
		listModel = null;
	}
	
	public void added(EditableAnimation a)
	{
		listModel.added(a);
	}
	
	public void removed(EditableAnimation a)
	{
		listModel.removed(a);
	}

	public void refresh(boolean selectFirst)
	{
		// An empty list leaves no selection, so the page is switched to null.
		if(listModel.getSize() > 0)
		{
			setSelectedIndex(0);
		}
		
		if(collisionMode)
		{
			collision.switchEditor((EditableAnimation) getSelectedValue());
		}
		
		else
		{
			appearance.switchEditor((EditableAnimation) getSelectedValue());
		}		
	}
	
	protected void repaintAnimation(EditableAnimation ea)
	{
		// The index is -1 once the animation has left the list; only that one cell is repainted.
		int index = listModel.indexOf(ea);
		
		if (index != -1)
		{
			repaint(getCellBounds(index, index));
		}
	}
	
	/**
	 * The AnimationManager calls this on each tick; it repaints only while the owning page is
	 * visible.
	 */
	public void refreshAnimation(int timeElapsed)
	{
		if (collisionMode)
		{
			if (collision.isVisible())
			{
				repaint();
			}
		}
		
		else 
		{
			if (appearance.isVisible())
			{
				repaint();
			}
		}
	}
	
	public void pauseAnimation()
	{
		
	}
	
	public void endAnimation()
	{
		AnimationManager.instance().removeListener(this);
	}
	
	/** When an animation is selected, show its animation pane */	
	public void valueChanged(ListSelectionEvent e) 
	{
		// Intermediate events fired while the selection is still changing are ignored.
		if (!e.getValueIsAdjusting())
		{
			if(!collisionMode)
			{
				appearance.resetButtonStates();
			}

			if(getSelectedIndex() != -1)
			{	
				// This is false on the first selection (oldIndex -1) or when the old index now
				// falls past the end of a shortened list.
				boolean withinBounds = (oldIndex >= 0 && oldIndex < listModel.size());
				EditableAnimation selectedAnim = (EditableAnimation) getSelectedValue();
				boolean switchEditor;

				if(!withinBounds)
				{
					if(collisionMode)
					{
						collision.switchEditor(selectedAnim);
					}
					else
					{
						appearance.switchEditor(selectedAnim);
					}
					
					// There is no previous animation to compare against, so there is nothing to
					// restore.
					switchEditor = false;
				}
				else
				{
					EditableAnimation previousAnim =  (EditableAnimation) listModel.get(oldIndex);
					
					if(collisionMode)
					{
						// A false return from the page means it refused the switch, and the old
						// selection is put back.
						switchEditor = !collision.switchEditor(previousAnim, selectedAnim);
					}
					else
					{
						switchEditor = !appearance.switchEditor(previousAnim, selectedAnim);
					}
				}

				// setSelectedIndex fires valueChanged again before oldIndex is updated.
				if(withinBounds && switchEditor)
				{
					//the switch was refused, so restore the previous selection
					setSelectedIndex(oldIndex);
				}

				// This records whichever index ended up selected, accepted or restored.
				oldIndex = getSelectedIndex();
			}	
		}
	}
}
