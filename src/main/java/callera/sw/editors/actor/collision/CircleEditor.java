/*
 * Edits one CircleDef held by a ShapeEntry. Typing in the three number fields changes nothing
 * until Enter, and even then only when every field verifies. The density slider, the sensor box
 * and the group list call save() and setDirty() on each change. refreshing keeps the group list
 * from saving while refresh() fills it again. update() copies the model's centre and radius back
 * into the fields.
 */
package callera.sw.editors.actor.collision;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseGroup;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

/**
 * Edits a circle shape: its centre and radius in whole pixels, then density, sensor flag and actor
 * group like the box and polygon editors.
 */
@SuppressWarnings("serial")
public final class CircleEditor
	extends JPanel
	implements FieldVerifier, Updateable
{
	private static LanguagePack lang = LanguagePack.get();
	
	private AutoVerifyField xField;
	private AutoVerifyField yField;
	private AutoVerifyField rField;
	private AutoVerifyField nameField;
	private JSlider dSlider;
	private JCheckBox sensor;
	private JComboBox groupChooser;
	
	/** The slider's 1..precision maps to density value/precision. */
	private int precision = 100;
	
	private ShapeEntry model;
	private ShapePane parentPanel;
	
	/**
	 * True only while refresh() runs. Removing, adding and selecting items fire action events,
	 * which would otherwise save a half-built selection and mark the actor dirty.
	 */
	private boolean refreshing = false;
	private ActionListener groupListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if(!refreshing)
			{
				save();
				parentPanel.setDirty();
			}
		}
	};
	
	public CircleEditor(ShapePane parentPanel, ShapeEntry model)
	{
		// The model must hold a CircleDef, because every method here casts the shape to one.
		this.model = model;
		this.parentPanel = parentPanel;
		setBackground(Theme.APP_COLOR);
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);
	}
	
	public void dispose()
	{
		xField.dispose();
		yField.dispose();
		rField.dispose();
		nameField.dispose();
		
		xField = null;
		yField = null;
		rField = null;
		nameField = null;
		dSlider = null;
		sensor = null;
		model = null;
		parentPanel = null;
		
		// The fields are released above, so the panel must not be used after this.
		removeAll();
		setVisible(false);
	}
	
	private AutoVerifyField createNumberField(DialogPanel panel, String label, int value)
	{
		AutoVerifyField field = new AutoVerifyField(this, "");
		// Leaves the field transparent over the panel's background.
		field.setBackground(null);
		field.setOpaque(false);
		field.getTextField().setText("" + value);
		field.setMaximumSize(new Dimension(40, 20));
		panel.addTextField(label, field);
		
		// Bound on each number field while it has focus, so Enter works in whichever field is
		// being edited.
		field.getTextField().registerKeyboardAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Enter applies all three fields, and only when every one of them passes.
				if(verify())
				{
					CircleDef c = (CircleDef) model.getShape();
					// verify() has passed, so these parses cannot fail; for example, x "12", y "0"
					// and r "5" set the centre to (12, 0) and the radius to 5.
					c.localPosition.x = Integer.parseInt(xField.getText().trim());
					c.localPosition.y = Integer.parseInt(yField.getText().trim());
					c.radius = Integer.parseInt(rField.getText().trim());
					
					// The pane is told after all three values are set.
					parentPanel.refreshShape(model);
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		return field;
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		CircleDef c = (CircleDef) model.getShape();
		
		// The name is read-only, but an empty name still makes verify() fail and so blocks Enter.
		nameField = new AutoVerifyField(this, lang.get("sprite.warning.name"));
		nameField.getTextField().setText("" + model.getName());
		nameField.getTextField().setEditable(false);
		
		// The casts cut off fractions, so a centre x of 12.7 shows as 12.
		xField = createNumberField(panel, lang.get("shape.xc"), (int) c.localPosition.x);
		yField = createNumberField(panel, lang.get("shape.yc"), (int) c.localPosition.y);
		rField = createNumberField(panel, lang.get("shape.r"), (int) c.radius);
		
		panel.finishBlock();
		panel.addHeader(lang.get("shape.editphys.title"));
		
		// JSlider rejects a starting value outside 1..precision, so the density is clamped.
		int start = Math.max(1, Math.min(precision, (int) (c.density * precision)));
		dSlider = new JSlider(1, precision, start);
		dSlider.setPaintLabels(true);
		Hashtable<Integer, JLabel> table = new Hashtable<Integer, JLabel>();
		JLabel l;
		table.put(1, l = new JLabel(lang.get("shape.light")));
		l.setForeground(Theme.TEXT_COLOR);
		table.put(precision, l = new JLabel(lang.get("shape.heavy")));
		l.setForeground(Theme.TEXT_COLOR);
		dSlider.setLabelTable(table);
		panel.addGenericRow(dSlider);
		
		// Fires on every change, including each step while the slider is dragged, and each one
		// marks the actor dirty.
		dSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				save();
				parentPanel.setDirty();
			}
		});
		
		sensor = new JCheckBox();
		sensor.setSelected(c.isSensor);
		panel.addCheckbox(lang.get("shape.sensor"), lang.get("shape.sensor.info"), sensor);
		sensor.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
				parentPanel.setDirty();
			}
		});
		
		panel.finishBlock();
		
		l = new JLabel(HTML.wrap(lang.get("shape.sensor.info")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow(l);
		panel.finishBlock();
		
		groupChooser = new JComboBox();
		// The list is filled before its listener is attached, so the first fill neither saves nor
		// marks anything dirty.
		refresh();
		groupChooser.addActionListener(groupListener);
		
		GroupButton button = new GroupButton(0);
		button.disableEtching();
		button.setAction(new AbstractAction(lang.get("actor.group.edit"))
		{
			public void actionPerformed(ActionEvent e)
			{
				SW.get().getApp().getGameCenter().switchToCGroups();
				SW.get().switchToGameCenter();
			}
		});
		
		panel.addDropdownButtonCombo(lang.get("actor.group"), groupChooser, button);
		panel.finishBlock();
		
		JLabel desc = new JLabel("<html>" + lang.get("shape.group.desc") + "</html>");
		desc.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow(desc);
		
		panel.addVerticalGlue();
		
		// Checks all fields once at the start, so their state is shown before any typing.
		verify();
		
		return panel;
	}
	
	/**
	 * Reloads the fields after the circle was moved in the preview.
	 */
	public void update()
	{
		CircleDef c = (CircleDef) model.getShape();
		
		xField.getTextField().setText("" + (int) c.localPosition.x);
		yField.getTextField().setText("" + (int) c.localPosition.y);
		rField.getTextField().setText("" + (int) c.radius);
	}
	
	/**
	 * The circle editor has no use for the mouse position, so this does nothing.
	 */
	public void update(int x, int y)
	{
	}
	
	private boolean verify()
	{
		// The && stops at the first field that fails, so the fields after it are not checked.
		return nameField.verify() && xField.verify() && yField.verify() && rField.verify();
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = false;
		
		// While the fields are still being built, every check fails, since the fields this method
		// compares against may not exist yet.
		if(xField == null || yField == null || rField == null)
		{
			return result;
		}
		
		if(field.equals(nameField.getTextField()))
		{
			result = text != null && text.trim().length() > 0;
			nameField.setState(result);
		}
		
		else if(field.equals(xField.getTextField()))
		{
			result = verifyNumber(text, false);
			xField.setState(result);
		}
		
		else if(field.equals(yField.getTextField()))
		{
			result = verifyNumber(text, false);
			yField.setState(result);
		}
		
		else if(field.equals(rField.getTextField()))
		{
			// The radius must be above zero; the centre may be at 0.
			result = verifyNumber(text, true);
			rField.setState(result);
		}
		
		return result;
	}
	
	private boolean verifyNumber(String text, boolean strict)
	{
		if(text == null || text.trim().length() == 0)
		{
			return false;
		}
		
		try
		{
			int i = Integer.parseInt(text.trim());
			// Whole numbers only: "0" passes for the centre but not for the radius, while "-3" and
			// "1.5" always fail.
			return strict ? i > 0 : i >= 0;
		}
		
		catch(NumberFormatException e)
		{
			return false;
		}
	}
	
	public void save()
	{
		// Maps the slider back to density: a slider value of 37 gives 0.37.
		model.getShape().density = (float) dSlider.getValue() / precision;
		model.getShape().isSensor = sensor.isSelected();
		// Every item put in the list by refresh() is an IGroup, so the selection is cast to
		// BaseGroup.
		model.getShape().groupID = ((BaseGroup) groupChooser.getSelectedItem()).getID();
	}
	
	/**
	 * Fills the group list: the default entry (-1000) first, then the game's actor groups, keeping
	 * the shape's group selected, or the Actors group (3) when it is gone.
	 */
	public void refresh()
	{
		refreshing = true;
		
		// Read before the items are removed, since no save runs during the refill.
		int groupID = model.getShape().groupID;
		
		groupChooser.removeAllItems();
		
		IGroup defaultGroup = new IGroup(ShapeDef.NO_GROUP, lang.get("shape.defaultgroup"), "");
		groupChooser.addItem(defaultGroup);
		
		Object toSelect = groupID == ShapeDef.NO_GROUP ? defaultGroup : null;
		Object actors = null;
		
		for(IGroup g : G.getGame().getActorGroups().values())
		{
			groupChooser.addItem(g);
			
			if(g.getID() == groupID)
			{
				toSelect = g;
			}
			
			if(g.getID() == Game.ACTOR_GROUP_ID)
			{
				actors = g;
			}
		}
		
		// The order of choice is the shape's own group, then the Actors group, then the default
		// entry.
		groupChooser.setSelectedItem(toSelect != null ? toSelect : (actors != null ? actors : defaultGroup));
		groupChooser.setBackground(Theme.INPUT_COLOR);
		
		refreshing = false;
	}
}
