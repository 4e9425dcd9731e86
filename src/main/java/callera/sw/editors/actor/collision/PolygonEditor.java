/*
 * Swing panel that edits a polygon collision shape's density, sensor flag and actor group, and
 * shows a position pair. A button opens a polygon editor dialog on a copy of the shape and copies
 * the result back only when the dialog returns one. The slider, checkbox and group box each call
 * save, which writes all three values into the shape, and then mark the parent pane dirty.
 * createContentPanel must run before save, refresh or verify, as it creates the components they
 * read. refresh rebuilds the group list while a flag keeps the group listener from saving during
 * the rebuild.
 */
package callera.sw.editors.actor.collision;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;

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
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.tileset.PolyEditorDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class PolygonEditor extends JPanel implements FieldVerifier, Updateable
{	
	private static LanguagePack lang = LanguagePack.get();	
	
	public static final int WIDTH = 350;
	public static final int HEIGHT = 250;	
		
	private AutoVerifyField xField;
	private AutoVerifyField yField;

	private AutoVerifyField nameField;
	
	private JSlider dSlider;
	private JCheckBox sensor;
	
	/**
	 * Slider scale: slider value v means density v / precision, so the range 1 to 100 covers
	 * densities 0.01 to 1.0.
	 */
	private int precision = 100;
	
	private ShapeEntry model;

	private EditableAnimation anim;
	
	/**
	 * Position shown in the x and y fields; Enter updates these values only, not the shape.
	 */
	private int x, y;
	
	private ShapePane parentPanel;
	private JComboBox groupChooser;
	
	/**
	 * Set while refresh empties and refills the group box, whose item and selection changes fire
	 * action events.
	 */
	private boolean refreshing = false;
	
	private ActionListener groupListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(!refreshing)
			{
				save();
				parentPanel.setDirty();
			}
		}		
	};
		
	public PolygonEditor(ShapePane parentPanel, ShapeEntry model, EditableAnimation anim, int x, int y)
	{		
		this.x = x;
		this.y = y;
		this.anim = anim;
		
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
		nameField.dispose();
		
		xField = null;
		yField = null;
		nameField = null;
		
		dSlider = null;
		sensor = null;
		
		model = null;
		parentPanel = null;
		
		removeAll();
		setVisible(false);
	}
	
	public JComponent createContentPanel()
	{		
		final DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		final JTextField density;
		JLabel l;
		
		// The shape must be a PolygonDef, or this cast throws ClassCastException.
		final PolygonDef c = (PolygonDef) model.getShape();
		
		nameField = new AutoVerifyField(this, lang.get("sprite.warning.name"));
	
		nameField.getTextField().setText(lang.get("shape.poly"));
		
		// Replaces the text set just above, so the read-only field shows the model's name.
		nameField.getTextField().setText("" + model.getName());
		
		nameField.getTextField().setEditable(false);
				
		nameField.requestFocusInWindow();
		
		GroupButton builder = new GroupButton(4);
		builder.disableEtching();
		builder.setText(lang.get("tset.poly.edit.title"));
		
		builder.addActionListener(new ActionListener()
		{			
			public void actionPerformed(ActionEvent e)
			{				
				// The dialog edits a copy, so the model is changed only when a result is returned,
				// through set on the existing polygon.
				ShapeEntry copied = model.copy();
				
				PolyEditorDialog dg = new PolyEditorDialog(SW.get(), copied, false, false, anim.getCurrentImage(), 
					anim.getCurrentImage().getWidth(null), anim.getCurrentImage().getHeight(null), false);
				
				if(dg.getResult() != null)
				{
					((PolygonDef) model.getShape()).set((PolygonDef) dg.getResult().getShape());
					parentPanel.refreshShape(model);

					revalidate();
					repaint();
				}
				
				dg.dispose();				
			}			
		});
		
		panel.addGenericRow(builder);
		
		l = new JLabel(HTML.wrap("You must edit the polygon to 'move' it."));
		l.setForeground(Theme.TEXT_COLOR.darker());
		
		panel.addGenericRow(l);
		
		xField = new AutoVerifyField(this, "");
		xField.getTextField().setText("" + x);
		
		yField = new AutoVerifyField(this, "");
		yField.getTextField().setText("" + y);

		xField.getTextField().registerKeyboardAction(new AbstractAction() 
		{
			public void actionPerformed(ActionEvent e) 
			{	
				if(!verify())
				{
					return;
				}

				// Adding the difference leaves x equal to the typed value, e.g. x 10 and field
				// "25" give dx 15 and x 25.
				int dx = Integer.parseInt(xField.getText()) - x;
				
				x += dx;

				parentPanel.refreshShape(model);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		yField.getTextField().registerKeyboardAction(new AbstractAction() 
		{
			public void actionPerformed(ActionEvent e) 
			{	
				if(!verify())
				{
					return;
				}

				int dy = Integer.parseInt(yField.getText()) - y;
				
				y += dy;

				parentPanel.refreshShape(model);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		panel.finishBlock();
		
		panel.addHeader(lang.get("shape.editphys.title"));
		
		density = new JTextField();
		density.setEditable(false);
		density.setText("" + model.getShape().density);
		
		// The initial value is density times precision, truncated: density 0.355 gives 35. JSlider
		// throws IllegalArgumentException if this falls outside 1 to precision.
		dSlider = new JSlider(JSlider.HORIZONTAL, 1, precision, (int) (model.getShape().density * precision));
		dSlider.setPaintLabels(true);		
		
		Hashtable table = new Hashtable();
		table.put(1, l = new JLabel(lang.get("shape.light")));
		l.setForeground(Theme.TEXT_COLOR);
		
		table.put(precision, l = new JLabel(lang.get("shape.heavy")));
		l.setForeground(Theme.TEXT_COLOR);
		
		dSlider.setLabelTable(table);
		
		dSlider.addChangeListener(new ChangeListener() 
		{
		    public void stateChanged(ChangeEvent changeEvent) 
		    {
		        JSlider theJSlider = (JSlider) changeEvent.getSource();

		        int value = theJSlider.getValue();
		        // Example: slider value 35 shows density 0.35.
		        float v = ((float) value) / precision;

		        // The text is changed only while the field is briefly editable, so the user cannot
		        // type into it.
		        density.setEditable(true);
		        density.setText("" + v);
		        density.setEditable(false);
		        
		        save();
		        parentPanel.setDirty();
		    }
		});
		
		l = new JLabel(HTML.wrap(lang.get("shape.density.info")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		
		panel.addGenericRow(dSlider);
		panel.addGenericRow(density);
		panel.addGenericRow(l);
		
		sensor = new JCheckBox();
		sensor.setSelected(model.getShape().isSensor);
		
		panel.addCheckbox(
			lang.get("shape.sensor"),
			lang.get("shape.sensor.info"),
			sensor);
		
		sensor.addActionListener(new ActionListener()
		{
			@Override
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
		// refresh fills the box before the listener is attached, so the initial selection below
		// does not trigger a save.
		refresh();	
		
		BaseGroup group = (BaseGroup) G.getGame().getActorGroups().get(c.groupID);
		
		if(group != null)
		{
			groupChooser.setSelectedItem(group);
		}
		
		else
		{
			// A groupID with no matching group falls back to the default entry at index 0.
			groupChooser.setSelectedIndex(0);
		}
		
		groupChooser.addActionListener(groupListener);
		
        GroupButton button = new GroupButton(0);
        
        button.setAction(Actions.getAction("gamecenter.actorgroups"));
        button.setIcon(null);
        
        button.setText(lang.get("actor.group.edit"));
        button.disableEtching();
        
        button.setAction(new AbstractAction(lang.get("actor.group.edit"))
        {
			@Override
            public void actionPerformed(ActionEvent e)
			{
				SW.get().getApp().getGameCenter().switchToCGroups();
				SW.get().switchToGameCenter();
			}
        });
        
		panel.addDropdownButtonCombo(
			lang.get("actor.group"),
			groupChooser,
			button);
		panel.finishBlock();
		
		JLabel desc = new JLabel(

			"<html>" +
				lang.get("shape.group.desc") +
			"</html>"
		);
		
		desc.setForeground(Theme.TEXT_COLOR.darker());

		panel.addGenericRow(desc);
		
		panel.addVerticalGlue();
		
		verify();
		
		return panel;
	}
	
	public void update()
	{
	}

	public void update(int x, int y) 
	{
	}
	
	/**
	 * Short-circuits, so later fields are not checked once one fails.
	 */
	private boolean verify()
	{
		return nameField.verify() && xField.verify() && yField.verify();
	}
	
	/**
	 * Checks only the field passed in, updates that field's state and returns its result; an
	 * unrecognised field gives false.
	 */
	public boolean verifyText(JTextField field, String text) 
	{
		boolean result = false;
		boolean ok = false;
		
		//Fail if this occurs before the other components have initialized
		if(xField == null || yField == null)
		{
			// nameField is created before the position fields, so checks made before both exist
			// return false.
			return result;
		}
		
		if(field.equals(nameField.getTextField()))
		{
			result = verifyName(text);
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
		
		ok = !(nameField.isBadInput() || 
			   xField.isBadInput() ||
			   yField.isBadInput());
		
		return result;
	}

	private boolean verifyName(String text)
	{
		if(isEmpty(text))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Strict mode accepts only values above zero and non-strict mode accepts zero and above: "0"
	 * passes only non-strict, "-3" fails both, " 12 " passes both after trimming.
	 */
	private boolean verifyNumber(String text, boolean strict)
	{
		if(isEmpty(text))
		{
			return false;
		}
		
		text = text.trim();
		
		try
		{
			int i = Integer.parseInt(text);
			
			if(strict)
			{
				if(i <= 0)
				{
					return false;
				}
				
				return true;
			}
					
			else
			{
				if(i >= 0)
				{
					return true;
				}
				
				return false;
			}
		}
		
		//this 'number' is invalid
		catch(NumberFormatException nfe)
		{
			return false;
		}
	}
	
	/**
	 * True for null or for text that is blank after trimming.
	 */
	private boolean isEmpty(String text)
	{	
		if(text == null)
		{
			return true;
		}
		
		text = text.trim();	
		return text.length() <= 0;
	}	
	
	/**
	 * Writes all three editable values at once, whichever control changed: slider value 72 stores
	 * density 0.72, and the default entry stores ShapeDef.NO_GROUP.
	 */
	public void save()
	{			
		int value = dSlider.getValue();		
		float d = ((float) value) / precision;
		
		model.getShape().density = d;
		model.getShape().isSensor = sensor.isSelected();
		
		model.getShape().groupID = ((BaseGroup) groupChooser.getSelectedItem()).getID();
	}
	
	public void refresh()
	{
		refreshing = true;
		
		// Keeps the current choice across the rebuild; on the first call the box is empty, so the
		// shape's stored group is used.
		BaseGroup oldGroup = (BaseGroup) groupChooser.getSelectedItem();
		
		if(oldGroup == null)
		{
			oldGroup = (BaseGroup) G.getGame().getActorGroups().get(model.getShape().groupID);
		}
		
		BaseGroup toSelect = null;
		
		groupChooser.removeAllItems();
		
		int actorGroupIndex = -1;
		int counter = 0;
		IGroup g;
		
		IGroup defaultGroup;
		
		//Placeholder entry for shapes that use the default group (ID -1000)
		defaultGroup = new IGroup(ShapeDef.NO_GROUP, lang.get("shape.defaultgroup"), "");
		
		groupChooser.addItem(defaultGroup);
		
		// A shape marked NO_GROUP always resolves to the default entry, whatever was selected
		// before.
		if(oldGroup == null || model.getShape().groupID == ShapeDef.NO_GROUP)
		{
			oldGroup = defaultGroup;
		}
		
		for(Iterator i = G.getGame().getActorGroups().values().iterator(); i.hasNext();)
		{
			g = (IGroup) i.next();
		    groupChooser.addItem(g);
		    
		    // Matched by ID, since the map's group objects may differ from the previously selected
		    // one.
		    if(oldGroup != null && g.getID() == oldGroup.getID())
		    {
		    	toSelect = g;		    	
		    }
		    
		    // counter counts only map groups, so the box index is counter + 1 because the default
		    // entry sits at index 0.
		    if(g.getID() == Game.ACTOR_GROUP_ID)
		    {
		    	actorGroupIndex = counter;
		    }
		    
		    counter++;
		}
		
		if(toSelect == null)
		{
			// With no ID match, the default entry is chosen if it was the old choice or no group
			// has Game.ACTOR_GROUP_ID; otherwise that group is chosen, e.g. the third map group
			// (counter 2) is box index 3.
			groupChooser.setSelectedIndex(oldGroup == defaultGroup || actorGroupIndex < 0 ? 0 : actorGroupIndex + 1);
		}
		
		else
		{
			groupChooser.setSelectedItem(toSelect);
		}
		
		groupChooser.setBackground(Theme.INPUT_COLOR);		
		refreshing = false;
	}
}
