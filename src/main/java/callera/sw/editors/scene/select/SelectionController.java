/*
 * Turns mouse and key events from the scene designer's select tool into selection changes, moves,
 * rotations, scales, layer reordering and deletions, and records each finished change on the
 * view's undo manager. Mouse motion runs detectRollover, which sets rotateMode, scaleMode and
 * scaleType from the handle under the pointer. A press then either starts a rotate or scale drag
 * or goes through handleMousePress to pick, add, remove or start a rubber band. Drags change actor
 * angles or scales, the rubber band or the move ghost, and the release commits the matching edit
 * or ends the gesture. The shared field currentSelection is the hub: each picking path assigns it
 * and then calls select() to sync menu actions, layer, snap, status bar, inventory and inspector,
 * while clearSelection() undoes that sync.
 */
package callera.sw.editors.scene.select;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JViewport;
import javax.swing.undo.AbstractUndoableEdit;

import callera.core.engine.actor.IActorType;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.undo.DeleteSelection;
import callera.sw.editors.scene.undo.DeleteSelectionC;
import callera.sw.editors.scene.undo.DeselectAction;
import callera.sw.editors.scene.undo.MoveActor;
import callera.sw.editors.scene.undo.MoveSelection;
import callera.sw.editors.scene.undo.OldMoveSelection;
import callera.sw.editors.scene.undo.PlaceTiles;
import callera.sw.editors.scene.undo.RotateActor;
import callera.sw.editors.scene.undo.RotateActors;
import callera.sw.editors.scene.undo.ScaleActor;
import callera.sw.editors.scene.undo.ScaleActors;
import callera.sw.editors.scene.undo.SwitchLayer;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;

public final class SelectionController 
	implements 
	MouseListener, 
	MouseMotionListener,
	KeyListener,
	ActionListener
{	
	/**
	 * Supplies the localized name attached to the compound edit committed when a ghost move ends.
	 */
	private LanguagePack lang = LanguagePack.get();
	
	/**
	 * The designer is asked for the current tool and mode flags, the pointer position, grid and
	 * snap settings and the undo manager, and it also repaints regions and shows cursors.
	 */
	private Designer view;
	private JViewport viewport;
	/**
	 * All hit tests, region queries, layer switches and deletions go through the scene model;
	 * undoFactory builds the edits recorded here.
	 */
	private EditorSceneModel model;
	private UndoFactory undoFactory;
	
	/**
	 * Set by keyPressed on Control or Meta, or when the modifiers equal the platform menu shortcut
	 * mask. While it is true, a click on an object already in the selection removes it, a click on
	 * another object adds it, and dragging does nothing.
	 */
	private boolean ctrlDown = false;
	/**
	 * Only read by refreshSnapToGrid, where holding Shift flips the auto-snap setting.
	 */
	private boolean shiftDown = false;
	
	/**
	 * Offset from the top-left of the selection bounds to the pressed point, so the ghost keeps
	 * the grab offset while dragging. Example: bounds at (100,50) and a click at (130,70) give
	 * (30,20); a drag to (200,90) without snap puts the ghost at (170,70).
	 */
	private int relativeX, relativeY;
	
	/* Rubber Band Selection Info */
	private Rectangle rubberBand;
	/**
	 * Press point and latest drag point of the rubber band; refreshRubberBand turns the two into
	 * the normalized rectangle rubberBand.
	 */
	private Point rubberBandStart;
	private Point rubberBandEnd;
	
	/**
	 * True from a press on empty space with nothing selected until the next release, which selects
	 * whatever the band covers.
	 */
	private boolean usingRubberband;

	
	/* Current Selection Info */

	private Selection currentSelection;
	
	/**
	 * Object under the pointer, or the current selection itself while one of its handles is
	 * hovered; detectRollover keeps it up to date and getRollover exposes it.
	 */
	private Selection rollover;
	
	/**
	 * rotateMode means the pointer is over one of the outer corner squares; rotating stays true
	 * from the press to the release of that drag.
	 */
	private boolean rotateMode;
	private boolean rotating;

	/**
	 * scaleMode means the pointer is over a corner or edge-midpoint handle; scaling stays true
	 * from the press to the release of that drag.
	 */
	private boolean scaleMode;
	private boolean scaling;
	
	/**
	 * Pointer angle in degrees around the selection centre at press time, subtracted during the
	 * drag so the rotation is relative to where the user grabbed.
	 */
	private double initialAngle;
	/**
	 * Selection angle at the press and the angle last applied while dragging; for a single actor
	 * they become the before and after values of the RotateActor edit.
	 */
	private double initialActorAngle, newActorAngle;
	
	/**
	 * Handle identifiers written to scaleType by detectRollover; the middle ones restrict scaling
	 * to one axis and the corner ones choose a diagonal cursor.
	 */
	private static final int TOP_LEFT_SCALE = 0;
	private static final int TOP_RIGHT_SCALE = 1;
	private static final int BOTTOM_LEFT_SCALE = 2;
	private static final int BOTTOM_RIGHT_SCALE = 3;
	private static final int MIDDLE_TOP_SCALE = 4;
	private static final int MIDDLE_BOTTOM_SCALE = 5;
	private static final int MIDDLE_LEFT_SCALE = 6;
	private static final int MIDDLE_RIGHT_SCALE = 7;
	
	/**
	 * -1 when no scale handle is under the pointer.
	 */
	private int scaleType;
	
	/**
	 * Half width and height of the selection at press time, used as fixed divisors while a group
	 * is scaled so the factor stays relative to the starting size.
	 */
	private double initialSelectionHW, initialSelectionHH; 
	/**
	 * Before and after scale of a single actor for its ScaleActor edit; in the group branch of
	 * mouseReleased they are overwritten for each member in turn.
	 */
	private double initialActorScaleX, initialActorScaleY, newActorScaleX, newActorScaleY;

	/* Other */
	
	private Rectangle dirtyOld;
	
	/**
	 * Cursor the view had when this controller was built, restored whenever the pointer is not
	 * over something that can be moved, rotated or resized.
	 */
	private Cursor oldCursor;
	/**
	 * Custom cursors built from toolbox icons; the hotspot is (16,16) for each except the edit
	 * cursor, whose hotspot is (8,8).
	 */
	private Cursor moveCursor;
	private Cursor rotateCursor;
	private Cursor editCursor;
	private Cursor resizeHoriCursor;
	private Cursor resizeVertCursor;
	private Cursor resize45Cursor;
	private Cursor resize135Cursor;
	
	/**
	 * Menu actions that selectMenuItems, deselectMenuItems, updateActorAction and
	 * showInfoInStatusBar enable and disable as the selection changes.
	 */
	private SAction moveBackAction;
	private SAction moveToBackAction;
	private SAction moveForwardAction;
	private SAction moveToFrontAction;
	private SAction editActorAction;
	private SAction deleteAction;
		
	/**
	 * Takes the menu actions so their enabled state can follow the selection; the undo factory,
	 * view and model must be the ones the designer draws from.
	 */
	public SelectionController(UndoFactory undoFactory, Designer view, EditorSceneModel model, 
		SAction sendBack, SAction sendToBack, SAction bringForward, SAction bringToFront, SAction editActor, SAction deleteAction)
	{		
		// The same Rectangle instance is reused and mutated for the whole life of the controller,
		// so callers of getRubberBand see each update.
		rubberBand = new Rectangle(0, 0, 1, 1);
		rubberBandStart = new Point(0, 0);
		rubberBandEnd = new Point(0, 0);
		
		usingRubberband = false;
		
		initialAngle = 0;		
		initialActorAngle = newActorAngle = 0;
		
		rotateMode = false;
		rotating = false;
		
		scaleMode = false;
		scaling = false;
		
		// Starts with no handle and neutral scale values until the first press in scale mode fills
		// them in.
		scaleType = -1;
		initialSelectionHW = initialSelectionHH = 0;
		initialActorScaleX = newActorScaleX = 1;
		initialActorScaleY = newActorScaleY = 1;
		
		// Scratch rectangle reused to hold the previous on-screen bounds so both the old and the
		// new position get repainted after a change.
		dirtyOld = new Rectangle(0, 0, 1, 1);

		// Taken before any custom cursor is set, so it is the view's own cursor.
		oldCursor = view.getCursor();
		
		Image moveImage = Loader.loadIcon("res/toolbox/move.png").getImage();
		Image rotateImage = Loader.loadIcon("res/toolbox/rotate.png").getImage();
		Image editImage = Loader.loadIcon("res/toolbox/edit.png").getImage();
		Image resizeHoriImage = Loader.loadIcon("res/toolbox/resize.png").getImage();
		Image resizeVertImage = Loader.loadIcon("res/toolbox/resize-090.png").getImage();
		Image resize45Image = Loader.loadIcon("res/toolbox/resize-045.png").getImage();
		Image resize135Image = Loader.loadIcon("res/toolbox/resize-135.png").getImage();
		
		moveCursor = view.getToolkit().createCustomCursor(moveImage, new Point(16, 16), "move");	
		rotateCursor = view.getToolkit().createCustomCursor(rotateImage, new Point(16, 16), "rotate");
		editCursor = view.getToolkit().createCustomCursor(editImage, new Point(8, 8), "edit");
		resizeHoriCursor = view.getToolkit().createCustomCursor(resizeHoriImage, new Point(16, 16), "resizeHori");
		resizeVertCursor = view.getToolkit().createCustomCursor(resizeVertImage, new Point(16, 16), "resizeVert");
		resize45Cursor = view.getToolkit().createCustomCursor(resize45Image, new Point(16, 16), "resize45");
		resize135Cursor = view.getToolkit().createCustomCursor(resize135Image, new Point(16, 16), "resize135");
		
		this.undoFactory = undoFactory;		
		this.view = view;
		this.model = model;
		
		this.moveBackAction = sendBack;
		this.moveToBackAction = sendToBack;
		this.moveForwardAction = bringForward;
		this.moveToFrontAction = bringToFront;
		this.editActorAction = editActor;
		this.deleteAction = deleteAction;	
		
		// With no selection yet, this disables the edit-actor and delete actions from the start.
		updateActorAction();
	}
	
	public void setViewport(JViewport vp)
	{
		this.viewport = vp;
	}
		
	public Selection getCurrentSelection()
	{
		return currentSelection;
	}
	
	/**
	 * Splits the selection into objects that can move one layer back and those that cannot, builds
	 * a SwitchLayer edit for the movable ones and commits it only when it holds at least one
	 * change. The undo followed by redo leaves the scene in the state redo produces. The objects
	 * that could not move are then added back to the selection, which casts it to GroupSelection,
	 * so this path expects a group whenever any were left out.
	 */
	public void sendBack()
	{
		GroupSelection ineligibleObjects = new GroupSelection();
		GroupSelection eligibleObjects =  currentSelection.canMoveBack(model, ineligibleObjects);
		SwitchLayer action = (SwitchLayer) eligibleObjects.moveBack(undoFactory, model);
		action.end();
		if(action.getSize() > 0)
		{	
			view.getUndoManager().commitEdit(action);
			Debug.log("Send Back.");
			action.undo();
			action.redo();	
			
			for(Selection s : ineligibleObjects.getObjects())
			{
				s.setSelected(true);
				((GroupSelection)currentSelection).addObject(s);
			}
		}	
	}
	
	/**
	 * Same flow as sendBack, asking the selection for objects that can go to the back and building
	 * the edit with moveToBack.
	 */
	public void sendToBack()
	{
		GroupSelection ineligibleObjects = new GroupSelection();
		GroupSelection eligibleObjects =  currentSelection.canMoveToBack(model, ineligibleObjects);
		SwitchLayer action = (SwitchLayer) eligibleObjects.moveToBack(undoFactory, model);
		action.end();
		if(action.getSize() > 0)
		{	
			view.getUndoManager().commitEdit(action);
			Debug.log("Send To Back.");
			action.undo();
			action.redo();	
			
			for(Selection s : ineligibleObjects.getObjects())
			{
				s.setSelected(true);
				((GroupSelection)currentSelection).addObject(s);
			}
		}	
	}
	
	/**
	 * Same flow as sendBack, one layer forward.
	 */
	public void sendForward()
	{
		GroupSelection ineligibleObjects = new GroupSelection();
		GroupSelection eligibleObjects =  currentSelection.canMoveForward(model, ineligibleObjects);
		SwitchLayer action = (SwitchLayer) eligibleObjects.moveForward(undoFactory, model);
		action.end();
		if(action.getSize() > 0)
		{	
			view.getUndoManager().commitEdit(action);
			Debug.log("Send Forward.");
			action.undo();
			action.redo();	
			
			for(Selection s : ineligibleObjects.getObjects())
			{
				s.setSelected(true);
				((GroupSelection)currentSelection).addObject(s);
			}
		}	
	}
	
	/**
	 * Same flow as sendBack, moving the eligible objects to the front.
	 */
	public void sendToFront()
	{
		GroupSelection ineligibleObjects = new GroupSelection();
		GroupSelection eligibleObjects =  currentSelection.canMoveToFront(model, ineligibleObjects);
		SwitchLayer action = (SwitchLayer) eligibleObjects.moveToFront(undoFactory, model);
		action.end();
		if(action.getSize() > 0)
		{	
			view.getUndoManager().commitEdit(action);
			Debug.log("Send To Front.");
			action.undo();
			action.redo();	
			
			for(Selection s : ineligibleObjects.getObjects())
			{
				s.setSelected(true);
				((GroupSelection)currentSelection).addObject(s);
			}
		}	
	}
	
	/**
	 * Enables the four layer-order actions, then lets updateActorAction decide edit-actor and
	 * delete.
	 */
	public void selectMenuItems()
	{
		moveBackAction.setEnabled(true);
		moveToBackAction.setEnabled(true);
		moveForwardAction.setEnabled(true);
		moveToFrontAction.setEnabled(true);
		
		updateActorAction();
	}
	
	/**
	 * Edit-actor is enabled for a single actor, or for a group whose getSingleActor returns an
	 * actor; delete is enabled for any non-null selection.
	 */
	private void updateActorAction()
	{
		if(currentSelection != null && ((currentSelection instanceof ActorSelection) || currentSelection instanceof GroupSelection && ((GroupSelection)currentSelection).getSingleActor() != null))
		{
			editActorAction.setEnabled(true);
		}
		
		else
		{
			editActorAction.setEnabled(false);
		}
		
		deleteAction.setEnabled(currentSelection != null);
	}
	
	
	public void deselectMenuItems()
	{
		moveBackAction.setEnabled(false);
		moveToBackAction.setEnabled(false);
		moveForwardAction.setEnabled(false);
		moveToFrontAction.setEnabled(false);
		editActorAction.setEnabled(false);
		deleteAction.setEnabled(false);
	}
	
	//For repairing group selections after actors are removed, pasted, etc
	public void reselect(boolean removeActors, boolean removeTiles, boolean removeOffLayers)
	{
		// A group is copied before filtering so the copy can be rebuilt without touching the
		// instance being deselected. Other selection types are left as they are and only trigger a
		// repaint.
		Selection s = getCurrentSelection();
		
		if(s != null)
		{
			if(s instanceof GroupSelection)
			{
				s = s.copy();
				
				if(removeOffLayers)
				{
					int id = view.getWorkingLayer();
					((GroupSelection)s).removeOffLayers(id);
				}
			
				if(removeActors)
				{
					((GroupSelection)s).removeAllActors();
				}
				
				if(removeTiles)
				{
					((GroupSelection)s).removeAllTiles();
				}
				
				deselect();
				select(s);
			}
			
			view.repaint();
		}
	}	
	
	/**
	 * Deselects, then selects every object inside a rectangle from the origin to the model's width
	 * and height, with non-strict matching.
	 */
	public void selectAll(int layerID)
	{	
		deselect();
		selectObjectsInRegion(new Rectangle(0, 0, model.getWidth(), model.getHeight()), layerID, false);
	}
		
	/**
	 * Syncs the rest of the editor to currentSelection. The model switches to the selection's
	 * layer before the selection is marked, the area is repainted, and the rollover is recomputed
	 * at the pointer because the handles now sit elsewhere. Inventory and inspector are updated
	 * last.
	 */
	private void select()
	{
		if(currentSelection != null)
		{
			// An empty group leaves the layer-order actions as they were; they are only enabled
			// when there is at least one object.
			if(currentSelection.getNumObjects() > 0)
			{
				selectMenuItems();
			}
			
			view.updateSnap(currentSelection.containsTiles());
			model.switchLayer(currentSelection.getLayer());
	
			currentSelection.setSelected(true);
			
			view.repaintBounds(currentSelection.getArea().getBounds());
			
			refreshRotatedSelection();
						
			showInfoInStatusBar(currentSelection);
			
			if(view.getMousePosition() != null)
			{
				detectRollover(view.getMousePosition().x, view.getMousePosition().y);
			}
			
			model.getInventory().matchSelection(currentSelection);
			model.getInspector().setCurrentSelection(currentSelection);	
		}
	}
	
	/**
	 * The area of a rotated selection can reach past its bounds, so this repaints a square sized
	 * from the larger side times the larger scale. Example: 40 by 20 at scale 1.5 gives radius 60,
	 * and the square starts 30 left and 30 above the selection corner with side 120.
	 */
	private void refreshRotatedSelection()
	{
		if(currentSelection != null && currentSelection.getAngle() != 0)
		{
			int radius = (int) (Math.max(currentSelection.getWidth(), currentSelection.getHeight()) * Math.max(currentSelection.getScaleX(), currentSelection.getScaleY()));
			Rectangle r2 = new Rectangle((int) (currentSelection.getX() - radius / 2), (int) (currentSelection.getY() - radius / 2), radius * 2, radius * 2);
			view.repaintWithTolerance(r2);
		}
	}
	
	/**
	 * A null argument is ignored and the current selection stays.
	 */
	public void select(Selection s)
	{
		if(s != null)
		{
			this.currentSelection = s;
			select();
		}
	}
	
	/**
	 * Resets the selected, single-selected and ghost flags before clearSelection drops the
	 * reference, then sends Integer.MIN_VALUE to the view's angle display.
	 */
	public void deselect()
	{
		if(currentSelection != null)
		{
			currentSelection.setSelected(false);
			currentSelection.setOnlyOneSelected(false);
			
			currentSelection.drawingGhost(false);
			Debug.log("Deselect");
			clearSelection();						
			view.updateAngle(Integer.MIN_VALUE);
		}
	}
	
	/**
	 * A stick joint is drawn between two actors, so both actors' bounds are repainted too; this
	 * branch expects the joint to be a DistanceJointDef.
	 */
	private void repaintSelection()
	{
		view.repaintBounds(currentSelection.getArea().getBounds());
		
		if(currentSelection instanceof StickJointSelection)
		{
			StickJointSelection sj = (StickJointSelection) currentSelection;
			DistanceJointDef j = (DistanceJointDef) sj.getJoint();
			
			ActorSelection a1 = model.getActor(j.actor1);
			ActorSelection a2 = model.getActor(j.actor2);
			
			view.repaintBounds(a1.getArea().getBounds());
			view.repaintBounds(a2.getArea().getBounds());
		}
	}
		
	/**
	 * Shared by deselect, delete and tile moves. It drops rollover and selection and resets the
	 * menus, inventory, inspector and status bar, but leaves the ghost flags alone; deselect
	 * clears those before calling here.
	 */
	private void clearSelection()
	{
		Debug.log("Clear Selection");
		this.rollover = null;
		currentSelection.setSelected(false);
		currentSelection = null;
		deselectMenuItems();
		model.getInventory().matchSelection(null);
		model.getInspector().setCurrentSelection(null);
		view.clearStatus();
		view.repaint();
	}
	
	/**
	 * A null selection and an empty group both count as nothing selected.
	 */
	private boolean checkNoItemsSelected()
	{
		Debug.log("Checking if no items: " + currentSelection);
		return currentSelection == null || currentSelection.getNumObjects() == 0;
	}
	
	/**
	 * The query uses the designer's working layer for the layer.
	 */
	public void selectObjectsInRegion(Rectangle r, int layerID, boolean strict)
	{
		currentSelection = model.getObjectsInRegion(view.getWorkingLayer(), r, strict);
		select();		
	}
		
	/**
	 * Joint, region and terrain-region modes are checked before the actor and tile modes. If none
	 * of the actor or tile modes is on, currentSelection keeps its previous value before select()
	 * runs.
	 */
	public void selectObjectsInRegion(Rectangle r, boolean strict)
	{
		if(view.isWorkingWithJoints())
		{
			currentSelection = model.getJointInRegion(r, strict);
			
			if(currentSelection instanceof JointSelection)
			{
				view.repaint();
			}
		}
		
		else if(view.isWorkingWithRegions())
		{
			currentSelection = model.getRegionInRegion(r, strict);
			
			if(currentSelection instanceof RegionSelection)
			{
				view.repaint();
			}
		}
		
		else if(view.isWorkingWithTerrainRegions())
		{		
			currentSelection = model.getTerrainRegionInRegion(r, strict);
			
			if(currentSelection instanceof TerrainRegionSelection)
			{
				view.repaint();
			}
		}
		
		else if(view.isWorkingOnAllLayers())
		{
			if(view.isWorkingWithActorsAndTiles())
			{
				currentSelection = model.getObjectsInRegion(r, strict);
			}
			
			else if(view.isWorkingWithTiles())
			{
				currentSelection = model.getTilesInRegion(r);
			}
					
			else if(view.isWorkingWithActors())
			{
				currentSelection = model.getActorsInRegion(r, strict);
			}
		}
					
		else 
		{
			if(view.isWorkingWithActorsAndTiles())
			{
				currentSelection = model.getObjectsInRegion(view.getWorkingLayer(), r, strict);
			}
			
			else if(view.isWorkingWithTiles())
			{
				currentSelection = model.getTilesInRegion(view.getWorkingLayer(), r);
			}
					
			else if(view.isWorkingWithActors())
			{
				currentSelection = model.getActorsInRegion(view.getWorkingLayer(), r, strict);
			}		
		}
		
		select();		
		showInfoInStatusBar(currentSelection);
	}
	
	/**
	 * Merges actors and tiles, joints, regions and terrain regions in the rectangle into one group
	 * across all layers; the cast requires getObjectsInRegion to return a GroupSelection.
	 */
	public void selectAllInRegion(Rectangle r, boolean strict)
	{
		GroupSelection s = (GroupSelection) model.getObjectsInRegion(r, strict);
		s.combine(s, model.getJointsInRegion(r, strict));
		s.combine(s, model.getRegionsInRegion(r, strict));
		s.combine(s, model.getTerrainRegionsInRegion(r, strict));
		
		currentSelection = s;
		select();
		showInfoInStatusBar(currentSelection);
	}
	
	/**
	 * Non-strict matching, so the model decides how partial overlap with the band is treated.
	 */
	private void selectObjectsInRubberband()
	{
		selectObjectsInRegion(rubberBand, false);		
	}

	/**
	 * Switches the tool and top bar to joint mode before selecting, so later clicks and drags
	 * hit-test joints; selectRegion and selectTerrainRegion do the same for their modes.
	 */
	public void selectJoint(int jointID)
	{
		deselect();		
		view.useSelect();
		view.getTopBar().switchToJoints();
		select(model.getJointSelection(jointID));
	}
	
	public void selectRegion(int regionID)
	{
		deselect();		
		view.useSelect();
		view.getTopBar().switchToRegions();
		select(model.getRegionSelection(regionID));
	}
	
	public void selectTerrainRegion(int terrainRegionID)
	{
		deselect();		
		view.useSelect();
		view.getTopBar().switchToTerrainRegions();
		select(model.getTerrainRegionSelection(terrainRegionID));
	}
	
	/**
	 * Uses the same mode precedence as selectObjectsInRegion. setSelectionPoint runs before
	 * select() so the grab offset is ready for the drag that may follow.
	 */
	private void selectObjectAtPoint(int x, int y)
	{				
		if(view.isWorkingWithJoints())
		{
			Debug.log("Working with Joints");
			
			currentSelection = model.getJointAtPoint(x, y);
			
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
		
		else if(view.isWorkingOnAllLayers())
		{
			Debug.log("Working with Actors and/or Tiles");
			
			if(view.isWorkingWithActorsAndTiles())
			{
				currentSelection = model.getObjectAtPoint(x, y);
			}
			
			else if(view.isWorkingWithTiles())
			{
				currentSelection = model.getTileAtPoint(x, y);
			}
					
			else if(view.isWorkingWithActors())
			{
				currentSelection = model.getActorAtPoint(x, y);
			}
		}
		
		else
		{
			if(view.isWorkingWithActorsAndTiles())
			{
				currentSelection = model.getObjectAtPoint(view.getWorkingLayer(), x, y);
			}
			
			else if(view.isWorkingWithTiles())
			{
				currentSelection = model.getTileAtPoint(view.getWorkingLayer(), x, y);
			}
					
			else if(view.isWorkingWithActors())
			{
				currentSelection = model.getActorAtPoint(view.getWorkingLayer(), x, y);
			}
		}
		
		setSelectionPoint(x, y);
		select();
		showInfoInStatusBar(currentSelection);
	}
	
	/**
	 * Updates the status bar for the selection's type. Edit-actor and delete are enabled here only
	 * for a lone actor, so a larger group has both turned off. A group with exactly one member
	 * recurses into that member, which turns them back on when it is an actor.
	 */
	private void showInfoInStatusBar(Selection s)
	{		
		//Enables the 'Edit Actor' and delete actions only when an actor is selected.
		
		editActorAction.setEnabled(s instanceof ActorSelection);
		deleteAction.setEnabled(s instanceof ActorSelection);
		
		if(s instanceof ActorSelection)
		{		
			view.actorSelected((ActorSelection) s);
		}
		
		else if(s instanceof JointSelection)
		{
			view.jointSelected((JointSelection) s);
		}
		
		else if(s instanceof RegionSelection)
		{
			view.regionSelected((RegionSelection) s);
		}
		
		else if(s instanceof TerrainRegionSelection)
		{
			view.terrainRegionSelected((TerrainRegionSelection) s);
		}
		
		else if(s instanceof GroupSelection)
		{
			GroupSelection g = (GroupSelection) s;
			
			if(g.getNumObjects() == 1)
			{
				for(Selection sel : g.getObjects())
				{
					showInfoInStatusBar(sel);
				}
			}
		}		
	}

	/**
	 * Records the grab offset from the top-left of the selection bounds for setGhostPos.
	 */
	private void setSelectionPoint(int x, int y)
	{		
		if(currentSelection != null)
		{
			Rectangle r = currentSelection.getBounds();
			relativeX = x - r.x;
			relativeY = y - r.y;
		}
	}
	
	/**
	 * Normalizes start and end into a rectangle with a non-negative size. Example: start (50,80)
	 * and end (20,100) give toLeft only, so the band is placed at (20,80) with size 30 by 20.
	 */
	private void refreshRubberBand()
	{
		int width = Math.abs(rubberBandStart.x - rubberBandEnd.x);
		int height = Math.abs(rubberBandStart.y - rubberBandEnd.y);
			
		boolean toLeft = (rubberBandStart.x > rubberBandEnd.x);
		boolean toTop = (rubberBandStart.y > rubberBandEnd.y);
		
		if(toLeft && toTop)
		{
			rubberBand.setLocation(rubberBandEnd.x, rubberBandEnd.y);
		}
		
		else if(toLeft)
		{
			rubberBand.setLocation(rubberBandEnd.x, rubberBandStart.y);
		}
		
		else if(toTop)
		{
			rubberBand.setLocation(rubberBandStart.x, rubberBandEnd.y);
		}
		
		else
		{
			rubberBand.setLocation(rubberBandStart);
		}
		
		rubberBand.setSize(width, height);
	}

	/**
	 * Lets the view tell whether a band drag is in progress.
	 */
	protected boolean isRubberbandActive()
	{
		return usingRubberband;
	}
	
	/**
	 * Returns the live rectangle, not a copy.
	 */
	protected Rectangle getRubberBand()
	{
		return rubberBand;
	}
	
	/**
	 * Ends a rotate or scale drag by committing one edit for a single actor, or a bundled edit of
	 * per-member edits for a group without tiles. Any other release goes to handleMouseRelease
	 * with the view's pointer position.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if(!view.usingSelect())
		{
			return;
		}
		
		if(rotateMode)
		{
			rotating = false;
			
			// When the selection resolves to a single actor, one RotateActor edit goes from the
			// angle at press to the last applied angle.
			ActorSelection ai = currentSelection.getSingleActor();
			
			if(ai != null)
			{							
				RotateActor act = new RotateActor((float) initialActorAngle, (float) newActorAngle, 
						currentSelection.getLayer(), (ActorInstance) ai.getActor(), model, view);
				
				view.getUndoManager().commitEdit(act);
			}
			
			else if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
			{	
				ArrayList<RotateActor> rot = new ArrayList<RotateActor>();
				RotateActor act;
				
				for(Selection s : currentSelection.getObjects())
				{				
					ActorSelection ag = s.getSingleActor();
					// For a group, each member's old angle and position were stored on press and
					// the current ones were set by the drag, so each edit records both rotation
					// and movement about the group centre. The shared angle fields end up holding
					// the last member's values.
					initialActorAngle = ag.getOldAngle();
					newActorAngle = ag.getAngle();
					BaseActorInstance bai = ag.getActor();
					
					act = new RotateActor((float) initialActorAngle, (float) newActorAngle, 
							bai.getOldX(), bai.getX(), bai.getOldY(), bai.getY(),
							currentSelection.getLayer(), (ActorInstance) ag.getActor(), model, view);
					
					rot.add(act);
				}
				
				RotateActors acts = new RotateActors(rot);
				view.getUndoManager().commitEdit(acts);
			}		
		}
		
		else if(scaleMode)
		{
			// Same shape as the rotate branch, with ScaleActor edits built from the scales at
			// press and the current scales.
			scaling = false;
			
			ActorSelection ai = currentSelection.getSingleActor();
			
			if(ai != null)
			{	
				ScaleActor act = new ScaleActor((float) initialActorScaleX, (float) initialActorScaleY, 
						(float) newActorScaleX, (float) newActorScaleY, 
						currentSelection.getLayer(), (ActorInstance) ai.getActor(), model, view);
				
				view.getUndoManager().commitEdit(act);
			}
			
			else if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
			{	
				ArrayList<ScaleActor> sca = new ArrayList<ScaleActor>();
				ScaleActor act;
				
				for(Selection s : currentSelection.getObjects())
				{	
					ActorSelection ag = s.getSingleActor();
					initialActorScaleX = ag.getOldScaleX();
					initialActorScaleY = ag.getOldScaleY();
					
					newActorScaleX = ag.getScaleX();
					newActorScaleY = ag.getScaleY();
					
					BaseActorInstance bai = ag.getActor();
					
					act = new ScaleActor((float) initialActorScaleX, (float) initialActorScaleY, 
							(float) newActorScaleX, (float) newActorScaleY, 
							currentSelection.getLayer(), (ActorInstance) ag.getActor(), model, view);
					
					sca.add(act);
				}
				
				ScaleActors acts = new ScaleActors(sca);
				view.getUndoManager().commitEdit(acts);
			}		
			
			// Recomputes bounds so the handles match the new size on the next rollover test.
			currentSelection.calculateBounds();
		}
		
		else
		{
			// Coordinates come from view.getMousePosition, in the view's own space, not from the
			// event.
			handleMouseRelease(view.getMousePosition().x, view.getMousePosition().y);
		}
	}
	
	/**
	 * A band release selects what it covers and refreshes the rollover. Otherwise, when something
	 * is selected, a ghost move is ended, and a click on empty space deselects unless the release
	 * finished a move.
	 */
	private void handleMouseRelease(int x, int y)
	{
		if(usingRubberband)
		{
			endRubberBandGesture(x, y);
			
			if(view.getMousePosition() != null)
			{
				detectRollover(view.getMousePosition().x, view.getMousePosition().y);
			}
		}
		
		else if(!checkNoItemsSelected())
		{
			//If we were already using the ghost at this point, don't deselect.

			boolean wasDrawingGhost = currentSelection.isDrawingGhost();
			
			if(wasDrawingGhost)
			{
				endMoveObject(x, y);
			}
			
			//If we didn't hit anything, deselect.
			deselectIfHitNothing(wasDrawingGhost, x, y);
		}
	}
	
	/**
	 * Selects using the band as it was at the last drag, then updates its end and repaints the
	 * final band area so it is erased once usingRubberband is false.
	 */
	private void endRubberBandGesture(int x, int y)
	{
		selectObjectsInRubberband();
		
		rubberBandEnd.setLocation(x, y);
		refreshRubberBand();
		
		usingRubberband = false;
		
		view.repaintWithTolerance(rubberBand);		
		
		refreshRotatedSelection();
		
		Debug.log("End Rubberband Selection.");
	}
	
	/**
	 * Applies a ghost drag as a real move. The delta is the ghost origin minus the old bounds
	 * origin: bounds at (100,50) and ghost at (132,50) call moveSelection(32,0) without the
	 * keyboard grid multiplier. A selection holding tiles moves only if the ghost's rotated
	 * bounding box lies fully inside the scene, and joint mode skips the move.
	 */
	private void endMoveObject(int x, int y)
	{
 		Rectangle ghost = currentSelection.getGhost();
		dirtyOld.setBounds(currentSelection.getBounds());
		
    	//Get the bounds of the transformed (rotated) ghost.
        AffineTransform transform =
            AffineTransform.getRotateInstance(Math.toRadians(currentSelection.getAngle()), ghost.x + ghost.width / 2, ghost.y + ghost.height / 2);
        
        Rectangle transGhost = new Area(ghost).createTransformedArea(transform).getBounds();
        
		boolean canMove = true;
		
		if(currentSelection.containsTiles())
		{
			if(!withinBounds(transGhost))
			{
				canMove = false;
			}		
		}
		
		if(view.isWorkingWithJoints())
		{
			canMove = false;
		}

		if(canMove)
		{
			MoveSelection nudgeAction = moveSelection(ghost.x - dirtyOld.x, ghost.y - dirtyOld.y, false, false, false);
				
			if(nudgeAction != null)
			{
				// Appends an edit that carries only the localized move name to the nudge edit
				// before it is committed.
				nudgeAction.addEdit
				(
					new AbstractUndoableEdit()
					{		
						@Override
						public String getPresentationName()
						{
							return lang.get("scene.action.select.move");
						}
					}
				);
				
				view.getUndoManager().commitEdit(nudgeAction);	
			}
		}
		
		view.repaintWithTolerance(dirtyOld);
		view.repaintWithTolerance(transGhost);
		
		// A rotated ghost can reach past its box, so a larger square is repainted, and dirtyOld
		// keeps that square for the next repaint.
		if(currentSelection.getAngle() != 0)
		{
			int radius = (int) Math.max(ghost.getWidth(), ghost.getHeight());
			Rectangle r2 = new Rectangle((int) (ghost.getX() - radius / 2), (int) (ghost.getY() - radius / 2), radius * 2, radius * 2);
			view.repaintWithTolerance(r2);
			dirtyOld.setBounds(r2);
		}

		// Clearing the ghost flag is what makes isGhostActive false again.
		currentSelection.drawingGhost(false);
		Debug.log("End Move Object.");
		showInfoInStatusBar(currentSelection);
	}
	
	/**
	 * True only when the rectangle lies fully inside the scene bounds; touching past an edge
	 * fails.
	 */
	protected boolean withinBounds(Rectangle r)
	{
		return model.getSceneBounds().contains(r);
	}
	
	/**
	 * Same hit test as getSelectionAtPoint, but a hit joint, region or terrain region is also sent
	 * to the view's info display.
	 */
	private boolean hitNothing(int x, int y)
	{
		Selection testSelection = null;
		
		if(view.isWorkingWithJoints())
		{
			testSelection = model.getJointAtPoint(x, y);
			
			if(testSelection instanceof JointSelection)
			{
				view.jointSelected((JointSelection) testSelection);
			}
		}
		
		else if(view.isWorkingWithRegions())
		{
			testSelection = model.getRegionAtPoint(x, y);
			
			if(testSelection instanceof RegionSelection)
			{
				view.regionSelected((RegionSelection) testSelection);
			}
		}
		
		else if(view.isWorkingWithTerrainRegions())
		{
			testSelection = model.getTerrainRegionAtPoint(x, y);
			
			if(testSelection instanceof TerrainRegionSelection)
			{
				view.terrainRegionSelected((TerrainRegionSelection) testSelection);
			}
		}
		
		//Working with actors and perhaps also tiles.
		else
		{
			if(view.isWorkingOnAllLayers())
			{
				if(view.isWorkingWithActorsAndTiles())
				{
					testSelection = model.getObjectAtPoint(x, y);
				}
				
				else if(view.isWorkingWithTiles())
				{
					testSelection = model.getTileAtPoint(x, y);
				}
						
				else if(view.isWorkingWithActors())
				{
					testSelection = model.getActorAtPoint(x, y);
				}
			}
			
			else
			{
				if(view.isWorkingWithActorsAndTiles())
				{
					testSelection = model.getObjectAtPoint(view.getWorkingLayer(), x, y);
				}
				
				else if(view.isWorkingWithTiles())
				{
					testSelection = model.getTileAtPoint(view.getWorkingLayer(), x, y);
				}
						
				else if(view.isWorkingWithActors())
				{
					testSelection = model.getActorAtPoint(view.getWorkingLayer(), x, y);
				}		
			}
		}

		return (testSelection == null);
	}
	
	/**
	 * A release that finished a ghost move does not deselect, even when nothing is under the
	 * pointer.
	 */
	private void deselectIfHitNothing(boolean wasDrawingGhost, int x, int y)
	{
		boolean hitNothing = hitNothing(x, y);
				
		if(hitNothing && !wasDrawingGhost)
		{
			deselect();
			Debug.log("Deselect (Hit Nothing).");
		}
	}
	
	/**
	 * Handles the active gesture in this order: rotating, scaling, rubber band, Ctrl held (no
	 * action) and otherwise moving the ghost with auto-scroll.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if(!view.usingSelect())
		{
			return;
		}
		
		int x = view.getMousePosition().x;
		int y = view.getMousePosition().y;
		
		if(rotating)
		{
			if(currentSelection != null)
			{		
				int anchorX = currentSelection.getX() + currentSelection.getWidth() / 2;
				int anchorY = currentSelection.getY() + currentSelection.getHeight() / 2;
				int dx = x - anchorX;
				int dy = y - anchorY;
				// atan2 gives degrees in (-180,180]; since screen y grows downward, positive
				// angles turn clockwise on screen.
				double angle = Math.toDegrees(Math.atan2(dy, dx));
				
				// With Shift the pointer angle becomes an absolute multiple of 45 in (0,360].
				// Example: 100 becomes 280, then 6 after integer division, 270, then 0, which is
				// lifted to 360. For -30 the steps are 150, 3, 135, -135, ending at 225.
				if(view.isShiftDown())
				{
					angle += 180;
					angle = ((int) angle) / 45;
					angle *= 45;
					angle -= 270;
					
					if(angle <= 0)
					{
						angle += 360;
					}
				}
				
				else
				{
					// Without Shift the rotation is relative: the selection angle at press plus
					// how far the pointer has turned since. Example: press at 30 degrees on an
					// actor at 10, drag to 75, new angle 55.
					angle -= initialAngle;
					angle = (float) initialActorAngle + (float) angle;
				}
				
				ActorSelection as = currentSelection.getSingleActor();
				
				if(as != null)
				{
					BaseActorInstance bai = as.getActor();
					bai.setAngle((float) angle);
					
					newActorAngle = angle;
					
					refreshRotatedSelection();						
					updateViewAngle();
					model.getInspector().refresh();
				}
				
				else if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
				{
					// For a group, aDiff is the change applied to every member. Each member's
					// centre at press is rotated about the group centre by aDiff and the member is
					// placed there, and its own angle becomes its press angle plus aDiff. With
					// Shift, every member instead takes the snapped absolute angle.
					double aDiff = (angle - initialActorAngle);
					
					((GroupSelection) currentSelection).setAngle((float) angle);
					
					for(Selection s : currentSelection.getObjects())
					{
						ActorSelection ag = s.getSingleActor();
						
						BaseActorInstance bai = ag.getActor();
						double oldAngle = bai.getOldAngle();
						
						if(!view.isShiftDown())
						{
							angle = (oldAngle + aDiff);
						}
						
						double radians = Math.toRadians(aDiff);
						
						// Starting from the old position stored on press means each drag event
						// rotates from the press state, so rotations do not pile up across events.
						Point2D original = new Point2D.Double(bai.getOldX() + bai.getWidth() / 2, bai.getOldY() + bai.getHeight() / 2);
						
						AffineTransform at = AffineTransform.getRotateInstance(radians, anchorX, anchorY);
						Point2D rotated = at.transform(original, null);
						
						bai.setAngle((float) angle);
						s.setLocation(model, (int) rotated.getX() - bai.getWidth() / 2, (int) rotated.getY() - bai.getHeight() / 2);
						
						newActorAngle = angle;						
						refreshRotatedSelection();						
						updateViewAngle();
					}
				}
			}
		}
		
		else if(scaling)
		{
			if(currentSelection != null)
			{		
				ActorSelection as = currentSelection.getSingleActor();
				
				if(as != null)
				{
					// Scale is the pointer's distance from the actor centre divided by half its
					// size, with a floor of 0.2. Example: width 64 gives hw 32, and a pointer 48
					// pixels right of centre gives a horizontal factor of 1.5.
					int hw = as.getWidth() / 2;
					int hh = as.getHeight() / 2;
					int anchorX = as.getX() + hw;
					int anchorY = as.getY() + hh;
					
					BaseActorInstance bai = as.getActor();
					
					float dx = (float) Math.abs(anchorX - x) / hw;
					float dy = (float) Math.abs(anchorY - y) / hh;
					
					// Shift makes scaling uniform, using the larger of the two ratios.
					if(view.isShiftDown())
					{
						float max = Math.max(Math.max(dx, dy), 0.2f);
						bai.setScaleX(max);
						bai.setScaleY(max);
					}
					
					else if(scaleType == MIDDLE_TOP_SCALE || scaleType == MIDDLE_BOTTOM_SCALE)
					{
						bai.setScaleY(Math.max(dy, 0.2f));
					}
					
					else if(scaleType == MIDDLE_LEFT_SCALE || scaleType == MIDDLE_RIGHT_SCALE)
					{
						bai.setScaleX(Math.max(dx, 0.2f));
					}
					
					else
					{
						bai.setScaleX(Math.max(dx, 0.2f));
						bai.setScaleY(Math.max(dy, 0.2f));
					}
					
					newActorScaleX = bai.getScaleX();
					newActorScaleY = bai.getScaleY();
					view.repaintBounds(as.getArea().getBounds());
					model.getInspector().refresh();
				}
				
				else if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
				{
					// For a group the ratios use the half sizes fixed at press and multiply each
					// member's scale at press, so each member scales by the same factor from its
					// own starting scale.
					int hw = currentSelection.getWidth() / 2;
					int hh = currentSelection.getHeight() / 2;
					int anchorX = currentSelection.getX() + hw;
					int anchorY = currentSelection.getY() + hh;
					
					float dx = (float) (Math.abs(anchorX - x) / initialSelectionHW);
					float dy = (float) (Math.abs(anchorY - y) / initialSelectionHH);		
					
					// Edge-midpoint handles lock the other axis to a factor of 1, so that axis
					// keeps its scale at press.
					if(scaleType == MIDDLE_TOP_SCALE || scaleType == MIDDLE_BOTTOM_SCALE)
					{
						dx = 1;
					}
					
					else if(scaleType == MIDDLE_LEFT_SCALE || scaleType == MIDDLE_RIGHT_SCALE)
					{
						dy = 1;
					}
					
					for(Selection s : currentSelection.getObjects())
					{		
						ActorSelection ag = s.getSingleActor();
						BaseActorInstance bai = ag.getActor();
						
						bai.setScaleX(Math.max(bai.getOldScaleX() * dx, 0.2f));
						bai.setScaleY(Math.max(bai.getOldScaleY() * dy, 0.2f));
						view.repaintBounds(ag.getArea().getBounds());				
					}
				}

				// Bounds are recomputed during the drag so the anchor used by the next drag event
				// comes from the updated bounds.
				currentSelection.calculateBounds();
				view.repaint();	
			}
		}
		
		else if(usingRubberband)
		{
			updateRubberBand(x, y);
			// Scrolls the view so the band's moving corner stays visible.
			view.scrollRectToVisible(new Rectangle(new Point(rubberBandEnd.x, rubberBandEnd.y)));	
		}	
		
		else if(ctrlDown)
		{
		}
		
		else
		{
			view.displayGeneralInfo(x, y);
			setGhostPos(x, y);
			
			autoScroll(x, y);
		}	
	}
	
	/**
	 * Sends the current selection angle to the view's angle display; a null selection leaves the
	 * display as it is.
	 */
	private void updateViewAngle()
	{
		if(currentSelection == null)
		{
			return;
		}
		
		if(currentSelection.getAngle() == 0)
		{
			view.updateAngle(0);
		}
		
		else
		{
			view.updateAngle(currentSelection.getAngle());
		}
	}
	
	/**
	 * Asks the view to show a 32 by 32 area at the pointer so dragging near an edge scrolls.
	 */
	private void autoScroll(int x, int y)
	{
		if(currentSelection != null)
		{
			Rectangle r = new Rectangle(x, y, 32, 32);
			view.scrollRectToVisible(r);
		}
	}
	
	/**
	 * The old band is copied into dirtyOld before the update so both old and new areas are
	 * repainted, which erases the previous outline.
	 */
	private void updateRubberBand(int x, int y)
	{
		dirtyOld.setBounds(rubberBand);
		
		rubberBandEnd.setLocation(x, y);
		refreshRubberBand();
		
		view.repaintWithTolerance(dirtyOld);
		view.repaintWithTolerance(rubberBand);
		
		Debug.log("Rubberband Dragging.");
	}
	
	//Set position when selection is being dragged after very recently being clicked on.
	private void setGhostPos(int x, int y)
	{
		// Tiles snap to the model's tile size. Other objects snap to the grid only when snapping
		// is on, and otherwise follow the pointer minus the grab offset. Snapping adds half a cell
		// and truncates. With 32-pixel tiles and offset 0, x=100 gives (100+16)/32=3.6, so 96. A
		// negative x is lowered by one cell first because the cast truncates toward zero: x=-20
		// becomes -52, then -36/32=-1.125, so -32.
		if(currentSelection != null)
		{		
			if(currentSelection.containsTiles())
			{
				int tw = model.getTileWidth();
				int th = model.getTileHeight();
				
				if(x < 0)
				{
					x -= tw;
				}
				
				if(y < 0)
				{
					y -= th;
				}
				
				x -= relativeX;
				y -= relativeY;
				
				x = (int) (((double) (x + 0.5 * tw) / tw)) * tw;
				y = (int) (((double) (y + 0.5 * th) / th)) * th;
			}
			
			else
			{
				if(view.snapToGrid())
				{
					int tw = view.getGridWidth();
					int th = view.getGridHeight();
					
					if(x < 0)
					{
						x -= tw;
					}
					
					if(y < 0)
					{
						y -= th;
					}
					
					x -= relativeX;
					y -= relativeY;
	
					x = (int) (((double) (x + 0.5 * tw) / tw)) * tw;
					y = (int) (((double) (y + 0.5 * th) / th)) * th;
				}
				
				else
				{
					x -= relativeX;
					y -= relativeY;
				}
			}
			
			// dirtyOld copies the ghost before setGhostLocation, so both the old and new ghost
			// areas are repainted.
			Rectangle ghost = currentSelection.getGhost();
			dirtyOld.setBounds(ghost);
			
			currentSelection.setGhostLocation(x, y);
			
			currentSelection.resetGhostSize();
			// From here isGhostActive is true, which makes a later release call endMoveObject and
			// lets snap changes move the ghost again.
			currentSelection.drawingGhost(true);
			
			view.repaintWithTolerance(dirtyOld);
			view.repaintWithTolerance(ghost);

			// As in endMoveObject, a rotated ghost needs a larger square repainted.
			if(currentSelection.getAngle() != 0)
			{
				int radius = (int) Math.max(ghost.getWidth(), ghost.getHeight());
				Rectangle r2 = new Rectangle((int) (ghost.getX() - radius / 2), (int) (ghost.getY() - radius / 2), radius * 2, radius * 2);
				view.repaintWithTolerance(r2);
				dirtyOld.setBounds(r2);
			}
			
			Debug.log("Normal Dragging.");
		}
	}

	
	/**
	 * In tile-only mode no rollover or handles are tracked; in every other mode the pointer goes
	 * to detectRollover.
	 */
	public void mouseMoved(MouseEvent e)
	{
		if(!view.usingSelect() || view.isWorkingWithTiles())
		{
			return;
		}
		
		int x = view.getMousePosition().x;
		int y = view.getMousePosition().y;
		
		if(view.isWorkingWithRegions() || view.isWorkingWithTerrainRegions())
		{
			detectRollover(x, y);
		}
		
		else if(view.isWorkingWithJoints())
		{
			detectRollover(x, y);
		}
		
		else
		{
			detectRollover(x, y);
		}
	}
	
	/**
	 * When detectRollover has flagged a handle, the press starts a rotate or scale drag; otherwise
	 * it goes to handleMousePress with the view's pointer position.
	 */
	public void mousePressed(MouseEvent e) 
	{
		if(!view.usingSelect())
		{
			return;
		}
		
		int x = view.getMousePosition().x;
		int y = view.getMousePosition().y;
		
		// A double click is a second or later click of the left button.
		boolean doubleClick = e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1;
		
		if(rotateMode || scaleMode)
		{
			if(rotateMode)
			{
				rotating = true;
								
				// rotateMode is only set while a selection exists. The pointer's angle about the
				// selection centre and the selection angle are stored as the reference for the
				// drag.
				int anchorX = currentSelection.getX() + currentSelection.getWidth() / 2;
				int anchorY = currentSelection.getY() + currentSelection.getHeight() / 2;
				int dx = x - anchorX;
				int dy = y - anchorY;
				double angle = Math.toDegrees(Math.atan2(dy, dx));
				
				initialAngle = angle;
				initialActorAngle = currentSelection.getAngle();
				
				rollover = null;
				
				// Each group member's position and angle are stored as old values; the drag
				// rotates from them and the release builds the undo edits from them.
				if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
				{						
					for(Selection s : currentSelection.getObjects())
					{		
						ActorSelection ag = s.getSingleActor();
						BaseActorInstance bai = ag.getActor();
						
						bai.setOldX(bai.getX());
						bai.setOldY(bai.getY());
						bai.setOldAngle(bai.getAngle());
					}
				}
			}
			
			else if(scaleMode)
			{
				scaling = true;
				rollover = null;
				
				// Uses the selection's scale, replaced by the actor's scale when the selection
				// resolves to a single actor.
				initialActorScaleX = currentSelection.getScaleX();
				initialActorScaleY = currentSelection.getScaleY();
				
				initialSelectionHW = currentSelection.getWidth() / 2;
				initialSelectionHH = currentSelection.getHeight() / 2;
				
				ActorSelection as = currentSelection.getSingleActor();
				
				if(as != null)
				{					
					initialActorScaleX = as.getScaleX();
					initialActorScaleY = as.getScaleY();
				}
				
				// Each group member's position and scale are stored as old values, the reference
				// the group scaling multiplies.
				if(currentSelection instanceof GroupSelection && !((GroupSelection) currentSelection).containsTiles())
				{						
					for(Selection s : currentSelection.getObjects())
					{		
						ActorSelection ag = s.getSingleActor();
						BaseActorInstance bai = ag.getActor();
						
						bai.setOldX(bai.getX());
						bai.setOldY(bai.getY());
						bai.setOldScaleX(bai.getScaleX());
						bai.setOldScaleY(bai.getScaleY());
					}
				}
			}
		}
		
		else
		{
			handleMousePress(x, y, doubleClick);
		}
	}
		
	/**
	 * Returns null when no mode flag matches.
	 */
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
		
		//Working with actors and perhaps also tiles.
		else
		{
			if(view.isWorkingOnAllLayers())
			{
				if(view.isWorkingWithActorsAndTiles())
				{
					return model.getObjectAtPoint(x, y);
				}
				
				else if(view.isWorkingWithTiles())
				{
					return model.getTileAtPoint(x, y);
				}
						
				else if(view.isWorkingWithActors())
				{
					return model.getActorAtPoint(x, y);
				}
				
				else
				{
					return null;
				}
			}
			
			else
			{
				if(view.isWorkingWithActorsAndTiles())
				{
					return model.getObjectAtPoint(view.getWorkingLayer(), x, y);
				}
				
				else if(view.isWorkingWithTiles())
				{
					return model.getTileAtPoint(view.getWorkingLayer(), x, y);
				}
						
				else if(view.isWorkingWithActors())
				{
					return model.getActorAtPoint(view.getWorkingLayer(), x, y);
				}
				
				else
				{
					return null;
				}
			}			
		}
	}
	
	/**
	 * Opens the actor type's resource in the workspace. A lone actor needs an actor mode to be on,
	 * while a group holding exactly one actor is opened in any mode.
	 */
	public void editType() 
	{
		boolean workingWithActors = view.isWorkingWithActorsAndTiles() || view.isWorkingWithActors();
		
		boolean selectedSingleActor = currentSelection instanceof ActorSelection;
		
		if(selectedSingleActor)
		{
			//Handled below when working with actors.
		}
		
		else if(currentSelection instanceof GroupSelection)
		{
			GroupSelection group = (GroupSelection) currentSelection;
		
			//A group holding a single actor is edited regardless of the current mode.
			if(group.getNumObjects() == 1 && group.getObjects().get(0) instanceof ActorSelection)
			{
				editType((ActorSelection) group.getObjects().get(0));
				return;
			}
		}
		
		if(workingWithActors && selectedSingleActor)
		{
			editType((ActorSelection) currentSelection);
		}
	}
	
	/**
	 * The cast requires the selection's actor to be an ActorInstance.
	 */
	private void editType(ActorSelection a)
	{
		IActorType act = ((ActorInstance) a.getActor()).getActorType();
		SW.get().getWorkspace().openResource(act, false);
	}
	
	/**
	 * Only flips the main page to the inspector; the inspector shows whatever select() last gave
	 * it.
	 */
	public void editBehavior()
	{
		//Make sure user isn't playing around in an empty group.
		if(currentSelection != null && currentSelection.getNumObjects() > 0)
		{		
			view.getMainPage().flipToInspector();
		}
	}
	
	/**
	 * Decides what a click does to the selection. A double click first releases Ctrl and snapping,
	 * opens the inspector for an actor or group, and forces the selection to the clicked object.
	 * Then: nothing selected means select at the point (case 1); a click on empty space deselects
	 * (2A); a click on a selected object keeps it or removes it with Ctrl (2B); any other object
	 * replaces the selection or is added with Ctrl (2C).
	 */
	private void handleMousePress(int x, int y, boolean doubleClick)
	{				
		if(doubleClick)
		{
			ctrlDown = false;
			endSnapToGrid();
			
			if(view.isWorkingWithActors() || view.isWorkingWithActorsAndTiles())
			{
				if(currentSelection instanceof ActorSelection)
				{
					editBehavior();
				}
				
				else if(currentSelection instanceof GroupSelection)
				{
					editBehavior();
				}
			}
		}
		
		// Hit test only; the current selection is not changed by this call.
		Selection newSelection = getSelectionAtPoint(x, y);						//Where we clicked on. May not change current selection.
		
		if(!usingRubberband)
		{
			if(doubleClick && newSelection != null)
			{							
				// Replaces the selection with the object under a double click, so the inspector
				// and the cases below see it.
				selectObjectAtPoint(x, y);				//Forces current selection to where we clicked.						
				
				if(view.isWorkingWithJoints() && currentSelection instanceof JointSelection)
				{
					Debug.log("Joint Properties");
					
					JointSelection j = (JointSelection) currentSelection;
					
					if(j.joint instanceof DistanceJointDef || j.joint instanceof RevoluteJointDef || j.joint instanceof PrismaticJointDef)
					{}
					
					editBehavior();
				}
				
				else if(view.isWorkingWithRegions() && currentSelection instanceof RegionSelection)
				{
					editBehavior();
				}
				
				else if(view.isWorkingWithTerrainRegions() && currentSelection instanceof TerrainRegionSelection)
				{
				
				}
			}
			
			//Case 1: Empty selection. Select where we clicked (if it is a valid site).
			if(checkNoItemsSelected())
			{
				selectObjectAtPoint(x, y);			//Select object at point.
				
				if(currentSelection != null)
				{
					updateViewAngle();
				}
				
				Debug.log("Case 1: Select New Object (Nothing Previously Selected).");
			}
			
			//There is something already selected.
			
			else 
			{
				if(newSelection == null)				//Case 2A: Empty click. Deselect and don't bother checking the other cases.
				{
					deselect();
					Debug.log("Case 2A: Nothing selected.");
				}
				
				else								//Case 2B/C: Selection is not empty. See if we hit same or different object, then select it. 
				{							
					// Any hit on an object is followed by a new grab offset and select(), so a
					// drag that starts here keeps the offset.
					if(currentSelection.contains(newSelection))
					{
						Debug.log("Case 2B: Select Same Object.");
												
						if(ctrlDown)
						{
							removeFromSelection(newSelection);
						}
					}
					
					else
					{
						if(ctrlDown)
						{						
							addToSelection(newSelection);
						}
						
						else
						{
							deselect();							
							this.currentSelection = newSelection;
							Debug.log("Case 2C: Select Different Object (Something Previously Selected).");
						}
					}
					
					setSelectionPoint(x, y);
					select();
					updateViewAngle();
				}
			}
				
			// A band starts only when nothing was hit and nothing is selected after the cases
			// above.
			startUsingRubberBand(newSelection, x, y);	
		}
	}
	
	/**
	 * Ctrl-click adding is refused in joint and region modes. A single selection is first wrapped
	 * in a new group and selected in its place, so the cast below holds.
	 */
	private void addToSelection(Selection newSelection)
	{
		Debug.log("Case 2D: Add new object to current selection.");
		
		if(view.isWorkingWithJoints() || view.isWorkingWithRegions() || view.isWorkingWithTerrainRegions())
		{
			Debug.log("Can't do ctrl+click to add selection in joint/region modes.");
			return;
		}
		
		newSelection.setSelected(true);
		
		if(!(currentSelection instanceof GroupSelection)) //Currently, only one object selected
		{
			GroupSelection g = new GroupSelection(currentSelection);
			g.setSelected(true);
			
			deselect();
			select(g);						
		}
		
		((GroupSelection) currentSelection).addObject(newSelection);				
	}
	
	/**
	 * Removing the only object of a non-group selection deselects everything; from a group only
	 * that member is removed and the area repainted.
	 */
	private void removeFromSelection(Selection newSelection)
	{
		Debug.log("Case 2E: Remove object from current selection.");
								
		newSelection.setSelected(false);			
		
		if(!(currentSelection instanceof GroupSelection))	//Currently, only one object selected
		{
			deselect();
		}	
			
		else
		{
			((GroupSelection) currentSelection).removeObject(newSelection);
			view.repaintBounds(currentSelection.getArea().getBounds());
		}
	}
	
	/**
	 * A band needs both an empty click and an empty selection; otherwise the press keeps the
	 * selection and a drag moves the ghost instead.
	 */
	private void startUsingRubberBand(Selection newSelection, int x, int y)
	{
		boolean noShapeSelected = newSelection == null;	
		boolean noCurrentSelection = currentSelection == null;
		
		if(noShapeSelected && noCurrentSelection)
		{
			usingRubberband = true;
			rubberBandStart.setLocation(x, y);
			rubberBandEnd.setLocation(rubberBandStart);
			rubberBand.setLocation(rubberBandStart);
   			rubberBand.setSize(0, 0);
   			
			Debug.log("Start Rubberband.");
		}
	}
	
	/**
	 * Deletes now and commits a full undo edit, but not while a band or ghost drag is running.
	 */
	public DeleteSelectionC deleteSelection()
	{
		return deleteSelection(true, true, true);
	}
	
	/**
	 * fullAction commits to the undo manager, performDelete removes from the model, and checkGhost
	 * refuses while a ghost is drawn. Edits are added in order: deselect, each attached joint,
	 * then the selection itself. The compound edit is ended in both branches, and null means
	 * nothing was done.
	 */
	public DeleteSelectionC deleteSelection(boolean fullAction, boolean performDelete, boolean checkGhost)
	{
		if(!usingRubberband && currentSelection != null && (!checkGhost || !currentSelection.isDrawingGhost()))
		{
			Debug.log("Delete Selection");
			DeleteSelectionC edit = new DeleteSelectionC();
			
			edit.addEdit(new DeselectAction(view, currentSelection, this));					
			
			DeleteSelection deleteAction = null;
			
			//Remove joints attached to the actors being deleted.
			
			if(performDelete)
			{
				if(currentSelection instanceof GroupSelection)
				{
					Debug.log("Removing Joints from group");
					
					GroupSelection g = (GroupSelection) currentSelection;
					
					for(Selection s : g.getObjects())
					{
						if(s instanceof ActorSelection)
						{
							removeJoints(edit, (ActorSelection) s);
						}					
					}
				}
				
				else if(currentSelection instanceof ActorSelection)
				{
					Debug.log("Removing Joints from single actor");
					removeJoints(edit, (ActorSelection) currentSelection);
				}
			}
			
			deleteAction = undoFactory.createDeleteSelectionAction(currentSelection);
			edit.addEdit(deleteAction);
			
			if(performDelete)
			{
				currentSelection.delete(model);
				clearSelection();
			}
			
			if(fullAction)
			{	
				Debug.log("Commit Delete Selection");
				edit.end();
				view.getUndoManager().commitEdit(edit);
			}
			
			else
			{
				edit.end();
			}		
			
			return edit;
		}
		
		return null;
	}
	
	/**
	 * Adds a delete edit for each joint on the actor. The joints are deleted only after the loop,
	 * so the model is not changed while its collection is being read; a null collection means
	 * there is nothing to remove.
	 */
	private void removeJoints(DeleteSelectionC edit, ActorSelection a)
	{
		Debug.log("Try Remove Joints From Actor" + a.getActor().getID());
		
		Collection<JointSelection> list = model.getJointsForActor(a.getActor().getID());
		
		if(list != null)
		{
			ArrayList<JointSelection> toDelete = new ArrayList<JointSelection>();
			
			for(JointSelection j : list)
			{
				Debug.log("Removing Joints From Actor");				
				DeleteSelection d = undoFactory.createDeleteSelectionAction(j);
				edit.addEdit(d);
				
				toDelete.add(j);				
			}
			
			for(int i = 0; i < toDelete.size(); i++)
			{
				JointSelection j = toDelete.get(i);
				j.delete(model);
			}
		}	
	}
	
	/**
	 * True only while a ghost move is in progress and no band is active.
	 */
	private boolean isGhostActive()
	{
		return !usingRubberband && currentSelection != null && currentSelection.isDrawingGhost();
	}
	
	//Resync ghost position with the grid snap setting when it changes during a drag.
	private void updateGhostPos()
	{
		if(isGhostActive())
	    {
			setGhostPos(view.getMousePosition().x, view.getMousePosition().y);
	    }
	}

	//Enable grid snap and update ghost.
	
	private void startSnapToGrid()
	{
		view.setSnapToGrid(true);
		updateGhostPos();
	}
	
	//Disable grid snap and update ghost.
	
	private void endSnapToGrid()
	{
		view.setSnapToGrid(false);
		updateGhostPos();
	}
	
	//Snap to grid while shift inverts the auto-snap setting.
	
	public void refreshSnapToGrid()
	{
		if(shiftDown == view.getTopBar().getAutoSnap().isSelected())
		{
			if(view.snapToGrid())
			{
				endSnapToGrid();
			}
		}
		
		else
		{
			if(!view.snapToGrid())
			{
				startSnapToGrid();
			}
		}
	}
	
	/**
	 * Consuming the event stops it from being processed further, such as an arrow key scrolling
	 * the view. Each arrow is a one-unit move that moveSelection scales to a tile or grid step.
	 */
	private void nudge(KeyEvent e)
	{
		e.consume();
		
		int dx = 0;
		int dy = 0;
		
		if(e.getKeyCode() == KeyEvent.VK_UP)
		{
			dy = -1;
		}
		
		else if(e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			dy = 1;
		}
			
		if(e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			dx = -1;
		}
		
		else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			dx = 1;
		}
		
		if(!usingRubberband && currentSelection != null && (dx != 0 || dy != 0))
		{	
			MoveSelection nudgeAction = moveSelection(dx, dy, true, true, true);
			
			if(nudgeAction != null)
			{
				view.getUndoManager().commitEdit(nudgeAction);		
			}	
		}
	}
	
	/**
	 * Multiplies the step by the tile size and translates the whole selection.
	 */
	public OldMoveSelection moveSelectionOld(int dx, int dy, boolean scroll, boolean checkBounds)
	{
		if(currentSelection == null)
		{
			return null;
		}
		
		else if(currentSelection.getNumObjects() <= 0)
		{
			return null;
		}
		
		dx *= model.getTileWidth();
		dy *= model.getTileHeight();
		
		OldMoveSelection nudgeAction = undoFactory.createOldNudgeSelectionAction(dx, dy, currentSelection, scroll);
		
		dirtyOld.setBounds(currentSelection.getArea().getBounds());
		
		currentSelection.translate(model, dx, dy);
					
		view.repaintWithTolerance(dirtyOld);
		
		if(scroll)
		{
			view.scrollRectToVisible(currentSelection.getBounds());
		}
		
		repaintSelection();
		return nudgeAction;
	}
	
	/**
	 * Moves the selection and returns the compound edit, or null when nothing is selected. Actors,
	 * regions and terrain regions move in place with one edit each. Tiles are recorded as an
	 * uncommitted delete at the old cells plus PlaceTiles edits at the new ones. Keyboard steps
	 * are multiplied by the tile size for tiles, or by the grid size when snapping is on. Example:
	 * 32 by 16 tiles turn (1,0) into (32,0).
	 */
	public MoveSelection moveSelection(int dx, int dy, boolean scroll, boolean checkBounds, boolean usedKeyboard)
	{
		if(currentSelection == null)
		{
			return null;
		}
		
		else if(currentSelection.getNumObjects() <= 0)
		{
			return null;
		}
				
		if(usedKeyboard)
		{
			if(currentSelection.containsTiles())
			{
				dx *= model.getTileWidth();
				dy *= model.getTileHeight();
			}
			
			else 
			{
				if(view.snapToGrid())
				{
					dx *= view.getGridWidth();
					dy *= view.getGridHeight();
				}
			}
		}
		
		Debug.log("Translating selection: " + currentSelection + " by (" + dx + "," + dy + ")");
				
		dirtyOld.setBounds(currentSelection.getArea().getBounds());
				
		MoveSelection nudgeAction = undoFactory.createNudgeSelectionAction(dx, dy, currentSelection);

		GroupSelection justTiles = new GroupSelection();
		
		Selection toSelectOnRedo = new GroupSelection();
		Selection toSelectOnUndo = new GroupSelection();
		
		for(Selection s : currentSelection.getObjects())
		{
			// A region or terrain region replaces the reselect targets with itself.
			if(s instanceof ActorSelection || s instanceof RegionSelection || s instanceof TerrainRegionSelection)
			{
				if(s instanceof RegionSelection || s instanceof TerrainRegionSelection)
				{
					//A moved region is reselected on its own.
					toSelectOnRedo = s;
					toSelectOnUndo = s;
				}
				
				MoveActor move = undoFactory.createMoveSelectionAction(s.getX() + dx, s.getY() + dy, s);
				
				s.setLocation(model, s.getX() + dx, s.getY() + dy);

				toSelectOnRedo.addObject(s);
				toSelectOnUndo.addObject(s);	

				nudgeAction.addEdit(move);
			}
			
			else if(s instanceof TileSelection)
			{
				justTiles.addObject(s);
			}
		}
		
		ArrayList<PlaceTiles> ta = new ArrayList<PlaceTiles>();
		
		// The tile steps run only in actor or tile modes. select(justTiles) makes the tile group
		// the current selection, so deleteSelection(false,false,false) records its delete without
		// removing anything or committing.
		if(view.isWorkingWithActorsAndTiles() || view.isWorkingWithTiles() || view.isWorkingWithActors())
		{
			deselect();
			select(justTiles);
			
			if(!(currentSelection instanceof ActorSelection) && currentSelection.getNumObjects() > 0) //Could be empty on first check
			{
				DeleteSelectionC d = deleteSelection(false, false, false);	
				nudgeAction.addEdit(d);	
			}
			
			for(Selection s : currentSelection.getObjects())
			{
				if(s instanceof TileSelection)
				{
					TileSelection tile = (TileSelection) s;
					
					ArrayList<EditableTile> l = new ArrayList<EditableTile>(1);
					l.add(tile.getTile());
										
					// Each tile gets its own one-tile brush placed at the shifted cell.
					PlaceTiles edit = undoFactory.createPlaceTilesAction(s.getLayer(), s.getX() + dx, s.getY() + dy, 
							new TileBrush(1, 1, l), true);

					// The undo group points at the tiles' old cells and the redo group at the new
					// ones, so undo and redo each reselect the right place.
					toSelectOnUndo.addObject(new TileSelection(s.getLayer(), s.getX(), s.getY(), 
							model.getTileWidth(), model.getTileHeight(), tile.getTile()));
					
					toSelectOnRedo.addObject(new TileSelection(s.getLayer(), s.getX() + dx, s.getY() + dy, 
							model.getTileWidth(), model.getTileHeight(), tile.getTile()));

					nudgeAction.addEdit(edit);
					ta.add(edit);				
				}
			}			
		}
		
		nudgeAction.setUndoGroup(toSelectOnUndo);
		nudgeAction.setRedoGroup(toSelectOnRedo);
		
		// The compound edit is closed before the tiles actually move.
		nudgeAction.end();
		
		// After the tile branch the current selection is the tile group. Deleting it empties the
		// old cells, and acting each PlaceTiles edit fills the new ones, in that order, so a move
		// that overlaps its old area is not erased.
		if(!(currentSelection instanceof ActorSelection) && !(currentSelection instanceof RegionSelection) && !(currentSelection instanceof TerrainRegionSelection) && currentSelection.getNumObjects() > 0) //Could be empty on first check
		{
			//Remove the tiles from their old spot and place them at the new one.
						
			currentSelection.delete(model);
			clearSelection();
			
			for(PlaceTiles edit : ta)
			{
				edit.act();
			}
		}
	
		// Except when a lone region remains current, the moved objects are selected again through
		// select(); for a region the inspector just refreshes.
		if(!(currentSelection instanceof RegionSelection) && !(currentSelection instanceof TerrainRegionSelection))
		{
			select(toSelectOnRedo);
		}
		
		else
		{
			model.getInspector().refresh();
		}
		
		view.repaintWithTolerance(dirtyOld);

		return nudgeAction;
	}

	/**
	 * Besides Ctrl tracking, Shift toggles snapping, Delete or Backspace deletes and the arrows
	 * nudge.
	 */
	public void keyPressed(KeyEvent e)
	{
		//Only handle keys while the select tool is active.
		
		if(!view.usingSelect())
		{
			return;
		}
		
		// Comparing the modifiers with the menu shortcut mask also catches other keys pressed
		// while Command or Control is held.
		if(e.getKeyCode() == KeyEvent.VK_META || 
				e.getKeyCode() == KeyEvent.VK_CONTROL ||
			e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
		{				
			ctrlDown = true;
		}
		
		if(e.getKeyCode() == KeyEvent.VK_SHIFT)
		{
			shiftDown = true;
			refreshSnapToGrid();
		}
		
		else if(e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			deleteSelection();
		}
			
		else if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || 
				e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)
		{			
			nudge(e);
		}
	}
	
	/**
	 * Releasing Ctrl or Meta ends add and remove clicks; releasing Shift restores the auto-snap
	 * setting.
	 */
	public void keyReleased(KeyEvent e) 
	{	
		if(!view.usingSelect())
		{
			return;
		}
		
		if(e.getKeyCode() == KeyEvent.VK_META || 
				e.getKeyCode() == KeyEvent.VK_CONTROL || 
			e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
		{		
			ctrlDown = false;
		}
		
		if(e.getKeyCode() == KeyEvent.VK_SHIFT)
		{
			shiftDown = false;
			refreshSnapToGrid();
		}
	}
	
	/**
	 * Chooses rotate, scale or move from the pointer and sets the cursor. Handle sizes are fixed
	 * screen pixels divided by zoom: at zoom 2 the corner squares are 8 scene units with a 2-unit
	 * gap, at zoom 0.5 they are 32 with 8. Outer squares past the corners rotate, and squares of
	 * twice the gap on the corners and edge midpoints scale.
	 */
	public void detectRollover(int mouseX, int mouseY)
	{
		// The hit test for the pointer object always asks for actors, limited to the current layer
		// when the view says so.
		Selection s = model.getActorAtPoint(mouseX, mouseY, view.isWorkingOnCurrentLayer());
		
		Rectangle oldBounds = null;
		
		rotateMode = false;
		scaleMode = false;
		scaleType = -1;
		
		int dx = (int) (16.0f / view.getZoomScale());
		int dy = dx;
		
		int offX = (int) Math.ceil(4.0f / view.getZoomScale());
		int offY = offX;
		
		//Store current rollover's bounds.
	
		if(rollover != null)
		{
			oldBounds = rollover.getArea().getBounds();
		}
		
		if(currentSelection != null)
		{	
			//Set rollover to current selection if on the border.
			
			boolean OK = true;
			// Tiles, groups with tiles and empty groups get no rotate or scale handles.
			OK = currentSelection != null && !(currentSelection instanceof TileSelection);
			
			if(currentSelection instanceof GroupSelection)
			{
				GroupSelection group = (GroupSelection) currentSelection;
				
				if(group.containsTiles() || group.getNumObjects() == 0)
				{
					OK = false;
				}
			}
			
			if(OK)
			{
				Selection actorSel = currentSelection;
				Rectangle r = actorSel.getBounds();
				
				Rectangle outTopLeft = new Rectangle(r.x - dx - offX, r.y - dy - offY, dx, dy);
				Rectangle outTopRight = new Rectangle(r.x + r.width + offX, r.y - dy - offY, dx, dy);
				Rectangle outBottomLeft = new Rectangle(r.x - dx - offX, r.y + r.height + offY, dx, dy);
				Rectangle outBottomRight = new Rectangle(r.x + r.width + offX, r.y + r.height + offY, dx, dy);
				
				Rectangle topLeft = new Rectangle(r.x - offX, r.y - offY, offX * 2, offY * 2);
				Rectangle topRight = new Rectangle(r.x + r.width - offX, r.y - offY, offX * 2, offY * 2);
				Rectangle bottomLeft = new Rectangle(r.x - offX, r.y + r.height - offY, offX * 2, offY * 2);
				Rectangle bottomRight = new Rectangle(r.x + r.width - offX, r.y + r.height - offY, offX * 2, offY * 2);
				Rectangle middleTop = new Rectangle(r.x + r.width / 2 - offX, r.y - offY, offX * 2, offY * 2);
				Rectangle middleBottom = new Rectangle(r.x + r.width / 2 - offX, r.y + r.height - offY, offX * 2, offY * 2);
				Rectangle middleLeft = new Rectangle(r.x - offX, r.y + r.height / 2 - offY, offX * 2, offY * 2);
				Rectangle middleRight = new Rectangle(r.x + r.width - offX, r.y + r.height / 2 - offY, offX * 2, offY * 2);
				
				float angle = actorSel.getAngle();
				
				boolean inCorners;
				boolean onHandles;
				
				// For a rotated selection the handle rectangles are turned about the selection
				// centre by its angle before testing the pointer.
				if(angle != 0)
				{
					//Get corners of rotated selection.
					
					AffineTransform transform =
			            AffineTransform.getRotateInstance(Math.toRadians(angle), actorSel.getX() + actorSel.getWidth() / 2, actorSel.getY() + actorSel.getHeight() / 2);
					
					inCorners = new Area(outTopLeft).createTransformedArea(transform).contains(mouseX, mouseY) ||
								new Area(outTopRight).createTransformedArea(transform).contains(mouseX, mouseY) ||
								new Area(outBottomLeft).createTransformedArea(transform).contains(mouseX, mouseY) ||
								new Area(outBottomRight).createTransformedArea(transform).contains(mouseX, mouseY);
					

					// Each test can overwrite the last, so where squares overlap on a small
					// selection the later edge-midpoint handles win over the corners.
					scaleType = new Area(topLeft).createTransformedArea(transform).contains(mouseX, mouseY) ? TOP_LEFT_SCALE : scaleType;
					scaleType = new Area(topRight).createTransformedArea(transform).contains(mouseX, mouseY) ? TOP_RIGHT_SCALE : scaleType;
					scaleType = new Area(bottomLeft).createTransformedArea(transform).contains(mouseX, mouseY) ? BOTTOM_LEFT_SCALE : scaleType;
					scaleType = new Area(bottomRight).createTransformedArea(transform).contains(mouseX, mouseY) ? BOTTOM_RIGHT_SCALE : scaleType;		
					scaleType = new Area(middleTop).createTransformedArea(transform).contains(mouseX, mouseY) ? MIDDLE_TOP_SCALE : scaleType;
					scaleType = new Area(middleBottom).createTransformedArea(transform).contains(mouseX, mouseY) ? MIDDLE_BOTTOM_SCALE : scaleType;
					scaleType = new Area(middleLeft).createTransformedArea(transform).contains(mouseX, mouseY) ? MIDDLE_LEFT_SCALE : scaleType;
					scaleType = new Area(middleRight).createTransformedArea(transform).contains(mouseX, mouseY) ? MIDDLE_RIGHT_SCALE : scaleType;
					
					onHandles = scaleType != -1;
				}
				
				else
				{
					inCorners = outTopLeft.contains(mouseX, mouseY) ||
								outTopRight.contains(mouseX, mouseY) ||
								outBottomLeft.contains(mouseX, mouseY) ||
								outBottomRight.contains(mouseX, mouseY);
					
					scaleType = new Area(topLeft).contains(mouseX, mouseY) ? TOP_LEFT_SCALE : scaleType;
					scaleType = new Area(topRight).contains(mouseX, mouseY) ? TOP_RIGHT_SCALE : scaleType;
					scaleType = new Area(bottomLeft).contains(mouseX, mouseY) ? BOTTOM_LEFT_SCALE : scaleType;
					scaleType = new Area(bottomRight).contains(mouseX, mouseY) ? BOTTOM_RIGHT_SCALE : scaleType;	
					scaleType = new Area(middleTop).contains(mouseX, mouseY) ? MIDDLE_TOP_SCALE : scaleType;
					scaleType = new Area(middleBottom).contains(mouseX, mouseY) ? MIDDLE_BOTTOM_SCALE : scaleType;
					scaleType = new Area(middleLeft).contains(mouseX, mouseY) ? MIDDLE_LEFT_SCALE : scaleType;
					scaleType = new Area(middleRight).contains(mouseX, mouseY) ? MIDDLE_RIGHT_SCALE : scaleType;
					
					onHandles = scaleType != -1;
				}
				
				// Handles do nothing in joint and region modes, though the squares are still
				// computed.
				if(!view.isWorkingWithJoints() && !view.isWorkingWithRegions() && !view.isWorkingWithTerrainRegions())
				{
					if(inCorners)
					{
						rotateMode = true;
						rollover = currentSelection;
					}
					
					else if(onHandles)
					{
						scaleMode = true;
						rollover = currentSelection;
					}
				}
			}
		}
		
		// rollover equals the selection only while a handle is hovered; the cursor then shows the
		// rotate or resize direction of that handle.
		if(rollover != null && rollover == currentSelection)
		{
			if(rotateMode)
			{
				view.setCursor(rotateCursor);
			}
			
			else if(scaleMode)
			{
				if(scaleType == TOP_LEFT_SCALE || scaleType == BOTTOM_RIGHT_SCALE)
				{
					view.setCursor(resize135Cursor);
				}
				
				else if(scaleType == TOP_RIGHT_SCALE || scaleType == BOTTOM_LEFT_SCALE)
				{
					view.setCursor(resize45Cursor);
				}
				
				else if(scaleType == MIDDLE_TOP_SCALE || scaleType == MIDDLE_BOTTOM_SCALE)
				{
					view.setCursor(resizeVertCursor);
				}
				
				else if(scaleType == MIDDLE_LEFT_SCALE || scaleType == MIDDLE_RIGHT_SCALE)
				{
					view.setCursor(resizeHoriCursor);
				}
			}
			
			else if(s != null)
			{
				rollover = s;
				
				view.setCursor(moveCursor);
			}
			
			else
			{
				rollover = s;
				view.setCursor(oldCursor);
			}
		}
		
		else
		{
			// rollover becomes whatever actor is under the pointer. The move cursor appears only
			// when that actor belongs to the selected group; for a region, terrain region or joint
			// selection its own hit test decides the cursor.
			rollover = s;
			
			if(s != null && currentSelection instanceof GroupSelection)
			{
				GroupSelection group = (GroupSelection) currentSelection;
					
				if(group.getSingleActor() != null && group.getSingleActor() == s)
				{
					view.setCursor(moveCursor);
				}
				
				else
				{
					for(Selection sel : group.getObjects())
					{
						if(sel == s)
						{
							view.setCursor(moveCursor);
							break;
						}
					}			
				}
			}
			
			else if(currentSelection instanceof RegionSelection)
			{
				RegionSelection rs = model.getRegionAtPoint(mouseX, mouseY);
				
				if(rs != null && rs == currentSelection)
				{
					view.setCursor(moveCursor);
				}
				
				else
				{
					view.setCursor(oldCursor);
				}
			}
			
			else if(currentSelection instanceof TerrainRegionSelection)
			{
				TerrainRegionSelection rs = model.getTerrainRegionAtPoint(mouseX, mouseY);
				
				if(rs != null && rs == currentSelection)
				{
					view.setCursor(moveCursor);
				}
				
				else
				{
					view.setCursor(oldCursor);
				}
			}
			
			else if(currentSelection instanceof JointSelection)
			{
				JointSelection js = model.getJointAtPoint(mouseX, mouseY);
				
				if(js != null && js == currentSelection)
				{
					view.setCursor(editCursor);
				}
				
				else
				{
					view.setCursor(oldCursor);
				}
			}
			
			else
			{
				view.setCursor(oldCursor);
			}
		}
			
		// Repaints the previous and the new rollover so their highlight is drawn and cleared.
		if(oldBounds != null)
		{			
			view.repaintWithTolerance(oldBounds);
		}
			
		if(s != null)
		{	
			view.repaintWithTolerance(s.getArea().getBounds());
		}
	}
	
	/**
	 * Lets the view draw the hovered object or the handles.
	 */
	public Selection getRollover()
	{
		return this.rollover;
	}
	
	//Unused Listener Methods

	public void keyTyped(KeyEvent e) {}	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}	
	public void actionPerformed(ActionEvent e) {}
}
