/*
 * Shows the scene designer's current selection in a docked pane and edits it through undoable
 * commands. setCurrentSelection() picks a show method by the selection's type. Each show method
 * fills content with CollapsiblePanes and button rows, and records value labels in values, panes
 * in panes and behaviour sheets in sheets, so clear() can dispose them and refresh() can update
 * labels in place. Joint and region changes become an UndoableEdit that commit() applies and
 * records on the canvas's undo manager. Actor behaviours are written straight into their snippet
 * instances, so saveInstanceData() must run before anything disposes the sheets, or typed values
 * are lost.
 */
package callera.sw.editors.scene.inspector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.SW;
import callera.sw.editors.behavior.SnippetSheet;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.joints.HingeJointEditor;
import callera.sw.editors.scene.joints.SlidingJointEditor;
import callera.sw.editors.scene.joints.StickJointEditor;
import callera.sw.editors.scene.regions.RegionEditor;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionEditor;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.ActorInstanceBehaviorDialog;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.editors.scene.undo.joint.EditHingeJoint;
import callera.sw.editors.scene.undo.joint.EditSlidingJoint;
import callera.sw.editors.scene.undo.joint.EditStickJoint;
import callera.sw.editors.scene.undo.region.EditRegion;
import callera.sw.editors.scene.undo.region.EditTerrainRegion;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.debug.Debug;

/**
 * Docked pane showing the item selected in the scene designer. An actor shows its values and its
 * own behaviours as compact sheets; a joint shows its editor's panels with an apply button; a
 * region or terrain region shows its values and opens its editor. Every change goes through the
 * matching undoable edit.
 */
@SuppressWarnings("serial")
public final class InspectorPane extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Set by the constructor and nulled by dispose().
	 */
	private EditorSceneModel model;

	/**
	 * The selection last shown. setCurrentSelection() compares against it by identity to choose
	 * between refreshing the labels and rebuilding the pane.
	 */
	private Selection current;

	private JLabel title;
	private JPanel content;

	/**
	 * Value labels of the general pane, refreshed in place by refresh().
	 */
	private HashMap<String, JLabel> values = new HashMap<String, JLabel>();

	/**
	 * The shown actor and the compact sheets of its behaviours.
	 */
	private ActorInstance actor;
	/**
	 * Filled only by showActor(). saveInstanceData() walks this list, so it must hold exactly the
	 * sheets of the actor on show.
	 */
	private ArrayList<SnippetSheet> sheets = new ArrayList<SnippetSheet>();

	/**
	 * Every pane added by addPane(), kept so clear() can dispose each one.
	 */
	private ArrayList<CollapsiblePane> panes = new ArrayList<CollapsiblePane>();

	public InspectorPane(EditorSceneModel model)
	{
		this.model = model;
		model.setInspector(this);

		setLayout(new BorderLayout());
		setBackground(Theme.DARK_BG_COLOR);

		title = new JLabel();
		title.setFont(Fonts.getSmallBoldFont());
		title.setForeground(Theme.TEXT_COLOR);
		title.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBackground(Theme.DARK_BG_COLOR);

		// Tracks the viewport's width, so the collapsible panes' wide title bars stretch to the
		// pane instead of pushing the values out of sight.
		JPanel holder = new WidthTrackingPanel();
		holder.setBackground(Theme.DARK_BG_COLOR);
		// At NORTH of a BorderLayout the panes keep their preferred height at the top instead of
		// spreading over the viewport height.
		holder.add(content, BorderLayout.NORTH);

		JScrollPane scroller = new JScrollPane(holder);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.getViewport().setBackground(Theme.DARK_BG_COLOR);

		add(title, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);

		// Starts with the empty view, which shows only the "none" title.
		setCurrentSelection(null);
	}

	public Selection getCurrentSelection()
	{
		return current;
	}

	/**
	 * A group of one object shows that object. Behaviour values typed for the previous actor are
	 * kept before the pane is rebuilt.
	 */
	public void setCurrentSelection(Selection s)
	{
		if(s instanceof GroupSelection && s.getNumObjects() == 1)
		{
			// For example, a group holding one actor is shown as that actor, with its values and
			// behaviours instead of a group count.
			s = s.getObjects().iterator().next();
		}

		// Selecting the same item again only refreshes the labels, which keeps the sheets and
		// anything typed in them. reshow() clears current first to force a full rebuild instead.
		if(s != null && s == current)
		{
			refresh();
			return;
		}

		// Runs before clear() disposes the sheets, so values typed for the previous actor reach
		// its snippet instances.
		saveInstanceData();
		clear();
		current = s;

		if(s == null || s.getNumObjects() == 0)
		{
			showNothing();
		}

		else if(s instanceof ActorSelection)
		{
			showActor((ActorSelection) s);
		}

		else if(s instanceof JointSelection)
		{
			showJoint((JointSelection) s);
		}

		else if(s instanceof RegionSelection)
		{
			showRegion(((RegionSelection) s).getRegion());
		}

		else if(s instanceof TerrainRegionSelection)
		{
			showTerrainRegion(((TerrainRegionSelection) s).getTerrainRegion());
		}

		else if(s instanceof TileSelection)
		{
			showTile((TileSelection) s);
		}

		else
		{
			// Any other selection type, such as a group of several objects, shows only a count in
			// the title, for example 3, and leaves the content empty.
			title.setText(lang.get("inspector.group", new String[] {"" + s.getNumObjects()}));
		}

		// The content was rebuilt, so it needs a new layout pass.
		content.revalidate();
		content.repaint();
	}

	/**
	 * Updates the shown values from the selected item, as after a drag, rotation or scale.
	 */
	public void refresh()
	{
		// setValue ignores keys the current panel never created, so a tile gets no name and a
		// region no angle.
		if(current instanceof ActorSelection)
		{
			ActorSelection a = (ActorSelection) current;
			setValue("inspector.name", a.getActor().getName());
			setValue("inspector.position", a.getX() + ", " + a.getY());
			// The angle is rounded to a whole number, so 44.6 shows as 45.
			setValue("inspector.angle", "" + Math.round(a.getAngle()));
			setValue("inspector.scale", a.getScaleX() + " x " + a.getScaleY());
			setValue("inspector.layer", layerName(a.getLayer()));
		}

		else if(current instanceof RegionSelection || current instanceof TerrainRegionSelection || current instanceof TileSelection)
		{
			setValue("inspector.position", current.getX() + ", " + current.getY());
			setValue("inspector.size", current.getWidth() + " x " + current.getHeight());

			if(current instanceof RegionSelection)
			{
				setValue("inspector.name", ((RegionSelection) current).getRegion().getName());
			}

			else if(current instanceof TerrainRegionSelection)
			{
				setValue("inspector.name", ((TerrainRegionSelection) current).getTerrainRegion().getName());
			}
		}

		repaint();
	}

	/**
	 * Writes what was typed in the behaviour sheets of the shown actor into its snippet
	 * instances. A sheet with bad input keeps its old values.
	 */
	public void saveInstanceData()
	{
		for(SnippetSheet sheet : sheets)
		{
			try
			{
				// The enabled flag is copied only when save() returns true, so a sheet whose
				// values were rejected also keeps its old enabled state.
				if(sheet.save())
				{
					sheet.getInstance().setEnabled(sheet.isSnippetEnabled());
				}
			}

			catch(Exception e)
			{
				// A failure in one sheet is logged and the loop moves on, so the other sheets
				// still save.
				Debug.error(e);
			}
		}
	}

	/**
	 * Takes a behaviour off the shown actor (the remove button of its compact sheet).
	 */
	public void removeSnippetInstance(SnippetInstance si)
	{
		if(actor == null || si == null)
		{
			return;
		}

		// Saved first because reshow() below disposes and rebuilds every sheet.
		saveInstanceData();

		Integer key = null;

		// Finds the map key by identity and does not break, so if the instance appears under
		// several keys, the last match is removed. If it is not found, nothing is removed or
		// marked dirty, but the pane still rebuilds.
		for(Integer k : actor.getSnippets().keySet())
		{
			if(actor.getSnippets().get(k) == si)
			{
				key = k;
			}
		}

		if(key != null)
		{
			actor.getSnippets().remove(key);
			markDirty();
		}

		reshow();
	}

	/**
	 * Disposes the sheets and panes, forgets the selection and model, and removes the title and
	 * scroller from this pane.
	 */
	public void dispose()
	{
		clear();
		current = null;
		model = null;
		removeAll();
	}

	//----------------------------------------------------------

	private void clear()
	{
		// Does not save the sheets, so callers that need typed values kept must call
		// saveInstanceData() first.
		for(SnippetSheet sheet : sheets)
		{
			sheet.dispose();
		}

		for(CollapsiblePane p : panes)
		{
			p.dispose();
		}

		sheets.clear();
		panes.clear();
		values.clear();
		// Reset here, so showActor() must set it again before the behaviour buttons and
		// removeSnippetInstance() can act.
		actor = null;
		content.removeAll();
	}

	private void reshow()
	{
		Selection s = current;
		// Nulling current defeats the identity check in setCurrentSelection(), so the same
		// selection is rebuilt from scratch.
		current = null;
		setCurrentSelection(s);
	}

	private void showNothing()
	{
		title.setText(lang.get("inspector.none"));
	}

	private void showActor(ActorSelection a)
	{
		title.setText(a.getActor().getName());

		JPanel general = createValuePanel(new String[] {"inspector.name", "inspector.type", "inspector.position", "inspector.angle", "inspector.scale", "inspector.layer"});
		addPane(lang.get("inspector.general"), false, general);

		// Actors that are not ActorInstances show only the general values, with the type row left
		// blank.
		if(!(a.getActor() instanceof ActorInstance))
		{
			refresh();
			return;
		}

		actor = (ActorInstance) a.getActor();
		// The type row is blank when the instance has no actor type.
		setValue("inspector.type", actor.getActorType() == null ? "" : actor.getActorType().getName());
		refresh();

		//Behaviours: the enable box says whether this actor has its own, rather than its type's.
		final CollapsiblePane behaviors = addPane(lang.get("actor.snippets"), true, null);
		behaviors.getEnableBox().setSelected(actor.isCustomized());
		// The panel is enabled exactly when the actor is customized, matching the box.
		behaviors.setPanelEnabled(actor.isCustomized());
		behaviors.addEnableBoxListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Acts only when the box and the actor disagree, so repeated events for the same
				// state change nothing. Typed values are saved before the customization flag
				// flips.
				if(actor != null && actor.isCustomized() != behaviors.isPanelEnabled())
				{
					saveInstanceData();
					actor.setCustomized(behaviors.isPanelEnabled());
					markDirty();
				}
			}
		});

		JButton open = new JButton(lang.get("actor.snippet.instance.open"));
		open.setFont(Fonts.getSmallBoldFont());
		open.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openBehaviorDialog();
			}
		});

		behaviors.addToTitleBar(Box.createHorizontalGlue());
		behaviors.addToTitleBar(open);

		for(SnippetInstance si : actor.getSnippets().values())
		{
			// Instances with no snippet are skipped, and a sheet that fails to build is logged and
			// left out, so the others still show.
			if(si == null || si.getSnippet() == null)
			{
				continue;
			}

			try
			{
				SnippetSheet sheet = new SnippetSheet(null, SW.get(), model.getCanvas().getDocument(), si, actor.getSnippets(), model, actor.getActorType(), false, true);
				sheets.add(sheet);
				behaviors.addCollapsiblePanel(sheet, 2);
			}

			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
	}

	/**
	 * Edits a copy of the actor's behaviours in the full page; saving there copies them back.
	 */
	private void openBehaviorDialog()
	{
		if(actor == null)
		{
			return;
		}

		// Typed values are saved first, so the dialog starts from them.
		saveInstanceData();

		Designer canvas = model.getCanvas();
		ActorInstanceBehaviorDialog d = new ActorInstanceBehaviorDialog(SW.get(), actor, canvas.getTab(), model);

		// Only result 0 marks the scene dirty. The pane is rebuilt either way, so the sheets show
		// the actor's current snippets.
		if(d.getResult() == 0)
		{
			markDirty();
		}

		d.dispose();
		reshow();
	}

	private void showJoint(JointSelection js)
	{
		title.setText(js.getJoint().name);

		final Designer canvas = model.getCanvas();

		// Each joint kind gets its editor's panels plus an apply button. The apply passes each
		// current joint value beside the editor's value, pairing before and after for the edit.
		// Any other joint type shows only its name.
		if(js.getJoint() instanceof DistanceJointDef)
		{
			final DistanceJointDef j = (DistanceJointDef) js.getJoint();
			final StickJointEditor editor = new StickJointEditor(j);

			addPane(lang.get("inspector.general"), false, editor.createGeneralPanel());
			addPane(lang.get("joint.edit.advanced"), false, editor.createAdvancedPanel());
			addApplyButton(new Runnable()
			{
				public void run()
				{
					commit(new EditStickJoint(j, canvas.getSelectionController(), model, canvas,
						j.name, editor.getJointName(),
						j.collideConnected, editor.getCollideConnected(),
						j.dampingRatio, editor.getDampingRatio(),
						j.frequencyHz, editor.getFrequencyHz()));
				}
			});
		}

		else if(js.getJoint() instanceof RevoluteJointDef)
		{
			final RevoluteJointDef j = (RevoluteJointDef) js.getJoint();
			final HingeJointEditor editor = new HingeJointEditor(j);

			addPane(lang.get("inspector.general"), false, editor.createGeneralPanel());
			addPane(lang.get("joint.edit.hlimit"), false, editor.createLimitsPanel());
			addPane(lang.get("joint.edit.hmotor"), false, editor.createMotorPanel());
			addApplyButton(new Runnable()
			{
				public void run()
				{
					commit(new EditHingeJoint(j, canvas.getSelectionController(), model, canvas,
						j.name, editor.getJointName(),
						j.collideConnected, editor.getCollideConnected(),
						j.enableLimit, editor.getEnableLimit(),
						j.lowerAngle, editor.getLowerAngle(),
						j.upperAngle, editor.getUpperAngle(),
						j.enableMotor, editor.getEnableMotor(),
						j.maxMotorTorque, editor.getMotorTorque(),
						j.motorSpeed, editor.getMotorSpeed()));
				}
			});
		}

		else if(js.getJoint() instanceof PrismaticJointDef)
		{
			final PrismaticJointDef j = (PrismaticJointDef) js.getJoint();
			final SlidingJointEditor editor = new SlidingJointEditor(j);

			addPane(lang.get("inspector.general"), false, editor.createGeneralPanel());
			addPane(lang.get("joint.edit.direction"), false, editor.createDirectionPanel());
			addPane(lang.get("joint.edit.slimit"), false, editor.createLimitsPanel());
			addPane(lang.get("joint.edit.smotor"), false, editor.createMotorPanel());
			addApplyButton(new Runnable()
			{
				public void run()
				{
					// The slide direction comes from localAxis1's x and y, paired with the
					// editor's direction fields.
					commit(new EditSlidingJoint(j, canvas.getSelectionController(), model, canvas,
						j.name, editor.getJointName(),
						j.collideConnected, editor.getCollideConnected(),
						j.enableLimit, editor.getEnableLimit(),
						j.lowerTranslation, editor.getLower(),
						j.upperTranslation, editor.getUpper(),
						j.enableMotor, editor.getEnableMotor(),
						j.maxMotorForce, editor.getMotorForce(),
						j.motorSpeed, editor.getMotorSpeed(),
						j.localAxis1.x, editor.getXDir(),
						j.localAxis1.y, editor.getYDir()));
				}
			});
		}
	}

	private void showRegion(final Region r)
	{
		title.setText(r.getName());

		addPane(lang.get("inspector.general"), false, createValuePanel(new String[] {"inspector.name", "inspector.position", "inspector.size"}));
		refresh();

		addEditButton(new Runnable()
		{
			public void run()
			{
				RegionEditor editor = new RegionEditor(SW.get(), r);

				// Result 0 commits the name and color change as one EditRegion; any other result
				// changes nothing, and the editor is disposed in both cases.
				if(editor.getResult() == 0)
				{
					Designer canvas = model.getCanvas();
					commit(new EditRegion(r, canvas.getSelectionController(), model, canvas,
						r.getName(), editor.getRegionName(), r.getColor(), editor.getColor()));
				}

				editor.dispose();
			}
		});
	}

	private void showTerrainRegion(final TerrainRegion r)
	{
		title.setText(r.getName());

		addPane(lang.get("inspector.general"), false, createValuePanel(new String[] {"inspector.name", "inspector.position", "inspector.size"}));
		refresh();

		addEditButton(new Runnable()
		{
			public void run()
			{
				// Read before the editor opens, so the edit records the group the region had
				// before the dialog.
				int oldGroup = r.getGroupID();
				TerrainRegionEditor editor = new TerrainRegionEditor(SW.get(), r);

				if(editor.getResult() == 0)
				{
					int newGroup = editor.getGroup();
					Designer canvas = model.getCanvas();
					commit(new EditTerrainRegion(r, canvas.getSelectionController(), model, canvas,
						r.getName(), editor.getTerrainRegionName(), r.getColor(), editor.getColor(), oldGroup, newGroup));
				}

				editor.dispose();
			}
		});
	}

	private void showTile(TileSelection t)
	{
		title.setText(lang.get("inspector.tile"));

		addPane(lang.get("inspector.general"), false, createValuePanel(new String[] {"inspector.position", "inspector.size", "inspector.layer"}));
		// Set once here because refresh() does not update the layer for tiles.
		setValue("inspector.layer", layerName(t.getLayer()));
		refresh();
	}

	//----------------------------------------------------------

	/**
	 * The edit is applied once and then recorded, the same way layer renames are.
	 */
	private void commit(javax.swing.undo.UndoableEdit edit)
	{
		edit.redo();
		model.getCanvas().getUndoManager().commitEdit(edit);
		// The canvas is repainted so the applied change shows at once; the inspector's own labels
		// are not rebuilt here.
		model.getCanvas().repaint();
	}

	private void markDirty()
	{
		// Skips the call after dispose() has nulled the model, or when there is no canvas.
		if(model != null && model.getCanvas() != null)
		{
			model.getCanvas().markAsDirty();
		}
	}

	private String layerName(int layerID)
	{
		Layer l = model.getLayer(layerID);
		// An unknown layer ID shows as an empty string.
		return l == null ? "" : l.getName();
	}

	/**
	 * includeEnable adds the title-bar box used for behaviours. panel may be null when content is
	 * added later, as the behaviour sheets are.
	 */
	private CollapsiblePane addPane(String name, boolean includeEnable, JPanel panel)
	{
		CollapsiblePane pane = new CollapsiblePane(name, includeEnable);

		if(panel != null)
		{
			pane.addCollapsiblePanel(panel, 2);
		}

		// Left alignment stops BoxLayout from offsetting panes of different widths against each
		// other.
		pane.setAlignmentX(Component.LEFT_ALIGNMENT);
		panes.add(pane);
		content.add(pane);
		return pane;
	}

	private JPanel createValuePanel(String[] keys)
	{
		// Two columns, name then value, with as many rows as there are keys; for example, three
		// keys give a 3 by 2 grid.
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 2));
		panel.setBackground(Theme.DARK_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(2, 6, 4, 6));

		for(String key : keys)
		{
			JLabel name = new JLabel(lang.get(key));
			name.setForeground(Theme.TEXT_COLOR);
			name.setFont(Fonts.getSmallBoldFont());

			JLabel value = new JLabel();
			value.setForeground(Theme.TEXT_COLOR);
			value.setHorizontalAlignment(SwingConstants.LEFT);

			// Keyed by the localization key. clear() empties the map between selections, so
			// refresh() only reaches the labels of the panel on show.
			values.put(key, value);
			panel.add(name);
			panel.add(value);
		}

		return panel;
	}

	private void setValue(String key, String value)
	{
		// Missing keys are ignored, which lets refresh() set labels the current panel may not
		// have.
		JLabel l = values.get(key);

		if(l != null)
		{
			l.setText(value);
		}
	}

	/**
	 * Bad input in a joint panel (a number that does not parse) leaves the joint as it was.
	 */
	private void addApplyButton(final Runnable apply)
	{
		addButton(lang.get("globals.apply"), new Runnable()
		{
			public void run()
			{
				try
				{
					apply.run();
				}

				catch(NumberFormatException e)
				{
					// The apply stops before commit(), so no edit is recorded. Only
					// NumberFormatException is caught here, and other exceptions leave the
					// button's listener.
					Debug.log("Bad joint input: " + e.getMessage());
				}
			}
		});
	}

	private void addEditButton(Runnable edit)
	{
		addButton(lang.get("globals.edit"), edit);
	}

	private void addButton(String text, final Runnable r)
	{
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				r.run();
			}
		});

		JPanel row = new JPanel(new BorderLayout());
		row.setBackground(Theme.DARK_BG_COLOR);
		row.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// At EAST the button keeps its preferred size at the right edge of the full-width row.
		row.add(button, BorderLayout.EAST);
		row.setAlignmentX(Component.LEFT_ALIGNMENT);

		content.add(row);
	}

	/**
	 * Tracking the viewport width rules out horizontal scrolling. The height is not tracked, so a
	 * long list of panes scrolls vertically.
	 */
	private static class WidthTrackingPanel extends JPanel implements Scrollable
	{
		WidthTrackingPanel()
		{
			super(new BorderLayout());
		}

		public Dimension getPreferredScrollableViewportSize()
		{
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
		{
			// Scrolls 16 px per unit step and one full visible height per block step.
			return 16;
		}

		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
		{
			return visible.height;
		}

		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}

		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}
	}
}
