/*
 * Turns mouse presses, releases and moves on the micro designer view into selection and rollover
 * changes over the scene model, which MicroSelectionRenderer then reads for painting. Each handler
 * first shifts the event position by the model's extX/extY, and what is looked up at that point
 * depends on the view's working mode: joints, regions, terrain regions or actors. The current
 * selection and the rollover are the only state. select() marks the current selection and repaints
 * just its bounds, while deselect() resets its flags, drops both fields and repaints the whole
 * view.
 */
package callera.sw.editors.scene.micro;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.util.debug.Debug;

public final class MicroSelectionController implements MouseListener, MouseMotionListener
{
	private MicroDesigner view;
	
	private EditorSceneModel model;
	
	/**
	 * Null when nothing is selected; select() and deselect() keep the object's selected flag in
	 * step with this field.
	 */
	private Selection currentSelection;
		
	/**
	 * Object under the mouse, replaced on every move and cleared by clearSelection().
	 */
	private Selection rollover;
	
	///////////////////////////////////////////////////////////
	
	public MicroSelectionController(MicroDesigner view, EditorSceneModel model)
	{
		this.view = view;
		this.model = model;
	}
	
	public Selection getCurrentSelection()
	{
		return currentSelection;
	}
	
	///////////////////////////////////////////////////////////
	
	private void select()
	{
		// Nothing is marked or repainted when there is no current selection.
		if(currentSelection != null)
		{
			currentSelection.setSelected(true);
			
			view.repaintBounds(currentSelection.getArea().getBounds());
		}
	}
	
	public void select(Selection s)
	{
		// A null argument is ignored, so after a preceding deselect() a failed model lookup leaves
		// nothing selected.
		if(s != null)
		{
			currentSelection = s;
			select();
		}
	}
	
	public void deselect()
	{
		// Selected, only-one-selected and ghost flags are reset before the reference is dropped,
		// so the object paints as plain afterwards.
		if(currentSelection != null)
		{
			currentSelection.setSelected(false);
			currentSelection.setOnlyOneSelected(false);
			currentSelection.drawingGhost(false);
			
			Debug.log("Deselect");
			clearSelection();
		}
	}
	
	private void clearSelection()
	{
		Debug.log("Clear Selection");
		rollover = null;
		currentSelection.setSelected(false);
		currentSelection = null;
		
		// A full repaint is used because both the old selection and the rollover highlight vanish
		// at once.
		view.repaint();
	}
	
	private boolean checkNoItemsSelected()
	{
		// A selection holding zero objects counts as empty, the same as null.
		return currentSelection == null || currentSelection.getNumObjects() == 0;
	}
	
	///////////////////////////////////////////////////////////
		
	public void selectJoint(int jointID)
	{
		// Deselecting first resets the old object's flags before the new one replaces it.
		deselect();
		select(model.getJointSelection(jointID));
	}
	
	public void selectRegion(int regionID)
	{
		deselect();
		select(model.getRegionSelection(regionID));
	}

	public void selectTerrainRegion(int terrainRegionID)
	{
		deselect();
		select(model.getTerrainRegionSelection(terrainRegionID));
	}
		
	private void selectObjectAtPoint(int x, int y)
	{
		// Modes are tested in order joints, regions, terrain regions, actors, and the first true
		// one decides; with no mode active currentSelection keeps its old value.
		if(view.isWorkingWithJoints())
		{
			Debug.log("Working with Joints");
			currentSelection = model.getJointAtPoint(x, y);
			
			// instanceof is false for null, so a miss skips this full repaint.
			if(currentSelection instanceof JointSelection)
			{
				view.repaint();
			}
		}
		
		else if(view.isWorkingWithRegions())
		{
			Debug.log("Working with Regions");
			currentSelection = model.getRegionAtPoint(x, y);
			
			if(currentSelection instanceof RegionSelection)
			{
				view.repaint();
			}
		}

		else if(view.isWorkingWithTerrainRegions())
		{
			Debug.log("Working with Terrain Regions");
			currentSelection = model.getTerrainRegionAtPoint(x, y);
			
			if(currentSelection instanceof TerrainRegionSelection)
			{
				view.repaint();
			}
		}
		
		else if(view.isWorkingWithActors())
		{
			currentSelection = model.getActorAtPoint(x, y);
		}
		
		select();
	}
	
	public void mouseReleased(MouseEvent e)
	{
		//if nothing is currently selected, there's nothing to deselect on release.
		if(!checkNoItemsSelected())
		{
			// Converts view coordinates to scene coordinates, e.g. a release at (10, 20) with
			// extents (100, 50) is tested at (110, 70).
			deselectIfHitNothing(e.getX() + model.getExtX(), e.getY() + model.getExtY());
		}
	}
	
	protected boolean withinBounds(Rectangle r)
	{
		// True only when r lies wholly inside the scene bounds; the renderer uses this to colour
		// ghosts.
		return model.getSceneBounds().contains(r);
	}
	
	private boolean hitNothing(int x, int y)
	{
		Selection testSelection = null;
		
		if(view.isWorkingWithJoints())
		{
			testSelection = model.getJointAtPoint(x, y);
		}
		
		else if(view.isWorkingWithRegions())
		{
			testSelection = model.getRegionAtPoint(x, y);
		}
		
		else if(view.isWorkingWithTerrainRegions())
		{
			testSelection = model.getTerrainRegionAtPoint(x, y);
		}
		
		else if(view.isWorkingWithActors())
		{
			testSelection = model.getActorAtPoint(x, y);
		}

		// With no working mode active testSelection stays null, so a release then deselects.
		return testSelection == null;
	}
	
	private void deselectIfHitNothing(int x, int y)
	{
		boolean hitNothing = hitNothing(x, y);
		
		if(hitNothing)
		{
			deselect();
			Debug.log("Deselect (Hit Nothing).");
		}
	}

	public void actionPerformed(ActionEvent e) 
	{

	}
	
	///////////////////////////////////////////////////////////
	
	public void mouseDragged(MouseEvent e)
	{

	}
	
	public void mouseMoved(MouseEvent e)
	{
		detectRollover(e.getX() + model.getExtX(), e.getY() + model.getExtY());
	}

	public void mouseClicked(MouseEvent e)
	{

	}
	
	public void mousePressed(MouseEvent e)
	{
		handleMousePress(e.getX() + model.getExtX(), e.getY() + model.getExtY());
	}
	
	private Selection getSelectionAtPoint(int x, int y)
	{
		if(view.isWorkingWithJoints())
		{
			return model.getJointAtPoint(x, y);
		}
		
		else if(view.isWorkingWithRegions())
		{
			return model.getRegionAtPoint(x, y);
		}
		
		else if(view.isWorkingWithTerrainRegions())
		{
			return model.getTerrainRegionAtPoint(x, y);
		}
		
		else if(view.isWorkingWithActors())
		{
			return model.getActorAtPoint(x, y);
		}
		
		return null;
	}
	
	private void handleMousePress(int x, int y)
	{
		// Looked up before choosing a case so cases 2A to 2C can compare it with the current
		// selection.
		Selection newSelection = getSelectionAtPoint(x, y);
		
		//Select new object. (Previously nothing selected).
		if(checkNoItemsSelected())
		{
			selectObjectAtPoint(x, y);
			Debug.log("Case 1: Select New Object (Nothing Previously Selected).");
			
			// Called only when nothing was selected before this press.
			view.end();
		}
		
		else if(newSelection == null)
		{
			deselect();
			Debug.log("Case 2A: Nothing selected.");
		}
		
		else
		{
			//Check if the object clicked on is the same as the currently selected one...
			if(currentSelection.contains(newSelection))
			{
				// Clicking any object already inside the current selection keeps the whole
				// selection, so a group stays selected and select() below only re-marks and
				// repaints it.
				Debug.log("Case 2B: Select Same Object.");
			}
			
			//Different object. Deselect previously selected, select new object.
			else
			{
				deselect();
				// Assigned after deselect(), because deselect() sets currentSelection to null.
				currentSelection = newSelection;
				Debug.log("Case 2C: Select Different Object (Something Previously Selected).");
			}
			
			select();
		}
	}
	
	///////////////////////////////////////////////////////////
	
	public void mouseEntered(MouseEvent e)
	{

	}
	
	public void mouseExited(MouseEvent e)
	{

	}

	public void detectRollover(int mouseX, int mouseY)
	{
		Selection s = null;
		
		// These are separate ifs rather than else-ifs, so when several modes report true the last
		// match, terrain regions, decides.
		if(view.isWorkingWithActors())
		{
			s = model.getActorAtPoint(mouseX, mouseY);
		}
		
		if(view.isWorkingWithJoints())
		{
			s = model.getJointAtPoint(mouseX, mouseY);
		}
	
		if(view.isWorkingWithRegions())
		{
			s = model.getRegionAtPoint(mouseX, mouseY);
		}
		
		if(view.isWorkingWithTerrainRegions())
		{
			s = model.getTerrainRegionAtPoint(mouseX, mouseY);
		}
		
		// The old bounds are taken before rollover is replaced so the previous highlight gets
		// repainted away.
		Rectangle oldBounds = null;
		
		if(rollover != null)
		{
			oldBounds = rollover.getArea().getBounds();
		}
		
		rollover = s;
		
		if(oldBounds != null)
		{
			view.repaintWithTolerance(oldBounds);
		}
					
		// Only the old and new areas are repainted, not the whole view.
		if(s != null)
		{
			view.repaintWithTolerance(s.getArea().getBounds());
		}
	}

	public Selection getRollover()
	{
		return rollover;
	}

}
