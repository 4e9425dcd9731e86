/*
 * Edits a four-vertex polygon collision shape as an axis-aligned box, along with its density,
 * sensor flag and actor group. The x and y fields show vertex 0, the width field shows vertex 1
 * minus vertex 0 in x, and the height field shows vertex 3 minus vertex 0 in y. Pressing Enter in
 * a valid field shifts the matching vertex coordinates and calls refreshShape on the parent pane.
 * The slider, checkbox and group combo all write through save() and then mark the parent dirty.
 * refresh() repopulates the group combo, and the refreshing flag stops groupListener from saving
 * the temporary selections that repopulating causes.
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

import callera.core.api.Vec2;
import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseGroup;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public final class BoxEditor
	extends JPanel
	implements FieldVerifier, Updateable
{	
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 350;
	public static final int HEIGHT = 250;
	
	private AutoVerifyField xField;
	private AutoVerifyField yField;
	private AutoVerifyField wField;
	private AutoVerifyField hField;	
	private AutoVerifyField nameField;
	private JSlider dSlider;
	private JCheckBox sensor;
	
	/**
	 * Slider maximum and divisor for density, so a slider value of 25 stores a density of 25 / 100
	 * = 0.25.
	 */
	private int precision = 100;
	
	private ShapeEntry model; 
	private ShapePane parentPanel;

	private JComboBox groupChooser;
	/**
	 * Set only inside refresh(), which clears and refills the combo and so fires action events
	 * that groupListener must ignore.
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
	
	//===============================================================
	
	public BoxEditor(ShapePane parentPanel, ShapeEntry model)
	{
		this.model = model;
		this.parentPanel = parentPanel;
		setBackground(Theme.APP_COLOR);
		setLayout(new BorderLayout());
		// model must be assigned before this call, because createContentPanel reads the shape from
		// it.
		add(createContentPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * After this runs, the coordinate fields are null, and verifyText returns false for any of
	 * them instead of dereferencing them.
	 */
	public void dispose()
	{
		xField.dispose();
		yField.dispose();
		wField.dispose();
		hField.dispose();
		nameField.dispose();
		
		xField = null;
		yField = null;
		wField = null;
		hField = null;
		nameField = null;		
		dSlider = null;
		sensor = null;
		model = null;
		parentPanel = null;
		
		removeAll();
		setVisible(false);
	}
	
	//===============================================================	
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		// The shape must be a PolygonDef with at least four vertices, or the cast or the indexing
		// of pts fails.
		final PolygonDef c = (PolygonDef) model.getShape();
		
		nameField = new AutoVerifyField(this, lang.get("sprite.warning.name"));
		nameField.getTextField().setText(lang.get("shape.circle"));
		
		// The name is shown read-only, but verify() still requires it to be non-blank before any
		// Enter handler applies its edit.
		nameField.getTextField().setText("" + model.getName());
		nameField.getTextField().setEditable(false);
		
		nameField.requestFocusInWindow();
		
		// Every Enter handler below changes elements of this array and then asks the parent pane
		// to refresh the model.
		Vec2[] pts = c.getVertexArray();
				
		Dimension d = new Dimension(40, 20);
		
		xField = new AutoVerifyField(this, "");
		xField.setBackground(null);
		xField.setOpaque(false);
		// The cast truncates toward zero, so a vertex at 12.7 shows as 12.
		xField.getTextField().setText("" + (int) pts[0].x);
		xField.setMaximumSize(d);
		panel.addTextField(lang.get("shape.xc"), xField);
		
		yField = new AutoVerifyField(this, "");
		yField.setBackground(null);
		yField.setOpaque(false);
		yField.getTextField().setText("" + (int) pts[0].y);
		yField.setMaximumSize(d);		
		panel.addTextField(lang.get("shape.yc"), yField);
		
		wField = new AutoVerifyField(this, "");		
		wField.setBackground(null);
		wField.setOpaque(false);
		// For example, pts[0].x = 10 and pts[1].x = 60 give a width of 50.
		wField.getTextField().setText("" + (int) (pts[1].x - pts[0].x));
		wField.setMaximumSize(d);
		panel.addTextField(lang.get("shape.w"), wField);
		
		hField = new AutoVerifyField(this, "");
		hField.setBackground(null);
		hField.setOpaque(false);
		hField.getTextField().setText("" + (int) (pts[3].y - pts[0].y));
		hField.setMaximumSize(d);
		panel.addTextField(lang.get("shape.h"), hField);
		
		// Moves the whole box horizontally while keeping its size. With the field at 30 and
		// pts[0].x at 10, dx is 20 and all four x values grow by 20. Because dx is taken from the
		// truncated coordinate, a vertex at 10.5 ends up at 30.5.
		xField.getTextField().registerKeyboardAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) 
			{
            	// verify() checks all five fields, so a bad value in any of them blocks this edit.
            	if(verify())
            	{
            		int dx = Integer.parseInt(xField.getText()) - (int) pts[0].x;
            		
            		for(int i = 0; i < 4; ++i)
            		{
            			pts[i].x += dx;
            		}
            		
            		parentPanel.refreshShape(model); 
            	}
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		yField.getTextField().registerKeyboardAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) 
			{
            	if(verify())
            	{
            		int dy = Integer.parseInt(yField.getText()) - (int) pts[0].y;

            		for(int i = 0; i < 4; ++i)
            		{
            			pts[i].y += dy;
            		}
            		
            		parentPanel.refreshShape(model); 
            	}
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		// Only vertices 1 and 2 move, so vertex 0 stays anchored. Changing a width of 50 to 80
		// gives dw = 30, which is added to both x values.
		wField.getTextField().registerKeyboardAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) 
			{
            	if(verify())
            	{
            		int dw = Integer.parseInt(wField.getText()) - (int)(pts[1].x - pts[0].x);
            		pts[1].x += dw;
            		pts[2].x += dw;
            		
            		parentPanel.refreshShape(model); 
            	}
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		// Only vertices 2 and 3 move in y, so the edge through vertices 0 and 1 stays fixed.
		hField.getTextField().registerKeyboardAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) 
			{
            	if(verify())
            	{
            		int dh = Integer.parseInt(hField.getText()) - (int)(pts[3].y - pts[0].y);
            		pts[2].y += dh;
            		pts[3].y += dh;
            		
            		parentPanel.refreshShape(model); 
            	}
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		panel.finishBlock();
		
		panel.addHeader(lang.get("shape.editphys.title"));
		
		final JTextField density = new JTextField();
		density.setEditable(false);
		density.setText("" + model.getShape().density);
	
		// Density maps to the slider as value / precision, giving 0.01 to 1.0. JSlider rejects an
		// initial value outside 1..precision, so the initial value is clamped into that range.
		dSlider = new JSlider(1, precision, Math.max(1, Math.min(precision, (int)(model.getShape().density * precision))));
		dSlider.setPaintLabels(true);
		// The two labels sit at the ends of the slider range, keys 1 and precision.
		Hashtable table = new Hashtable();
		
		JLabel l;
		
		table.put(1, l = new JLabel(lang.get("shape.light")));
		l.setForeground(Theme.TEXT_COLOR);
		table.put(precision, l = new JLabel(lang.get("shape.heavy")));
		l.setForeground(Theme.TEXT_COLOR);
		
		
		dSlider.setLabelTable(table);
		
		// Fires on every value change, including during a drag, and each call saves the model and
		// marks the parent dirty.
		dSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent changeEvent)
			{
				JSlider theJSlider = (JSlider) changeEvent.getSource();
				int value = theJSlider.getValue();
				float v = (float) value / precision;
				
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
		
		panel.addCheckbox(lang.get("shape.sensor"), lang.get("shape.sensor.info"), sensor);
		// Toggling the checkbox writes all three physics settings through save(), not only the
		// sensor flag.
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
		// refresh() needs groupChooser to exist already. groupListener is attached only later, so
		// the initial fill and selection do not save.
		refresh();
		
		// Overrides refresh()'s choice using the shape's groupID. An unknown ID falls back to
		// index 0, the default entry that refresh() always adds first.
		BaseGroup group = G.getGame().getActorGroups().get(c.groupID);
		
		if(group != null)
		{
			groupChooser.setSelectedItem(group);
		}
		
		else
		{
			groupChooser.setSelectedIndex(0);	
		}
		
		groupChooser.addActionListener(groupListener);
		
		GroupButton button = new GroupButton(0);
		button.setAction(Actions.getAction("gamecenter.actorgroups"));
		button.setIcon(null);
		button.setText(lang.get("actor.group.edit"));
		button.disableEtching();
		// Clicking opens the actor-group page of the game center.
		button.setAction(new AbstractAction(lang.get("actor.group.edit")) {
		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				SW.get().getApp().getGameCenter().switchToCGroups();
				SW.get().switchToGameCenter();
				
			}});
		
		panel.addDropdownButtonCombo(lang.get("actor.group"), groupChooser, button);
		panel.finishBlock();
		
		JLabel desc = new JLabel("<html>" + lang.get("shape.group.desc") + "</html>");
		desc.setForeground(Theme.TEXT_COLOR.darker());
		panel.addGenericRow(desc);
		
		panel.addVerticalGlue();

		// Runs every field's check once so the fields show their state before the user types.
		verify();
		
		return panel;
	}
	
	//===============================================================
	
	public void update()
	{
		PolygonDef c = (PolygonDef) model.getShape();
		Vec2[] pts = c.getVertexArray();
		
		xField.getTextField().setText("" + (int) pts[0].x);
		yField.getTextField().setText("" + (int) pts[0].y);	
		wField.getTextField().setText("" + (int) (pts[1].x - pts[0].x));
		hField.getTextField().setText("" + (int) (pts[3].y - pts[0].y));
	}
	
	public void update(int x, int y)
	{
		

	}
	
	//===============================================================
		
	private boolean verify()
	{

		boolean ok = nameField.verify() && wField.verify() && hField.verify() && 
			xField.verify() && yField.verify();	
		
		return ok; 
	}
	
	/**
	 * Callback from each AutoVerifyField. It finds the edited field by comparing text fields,
	 * checks the text, and stores the result as that field's state. During construction it returns
	 * false until all four coordinate fields exist, and it returns false for an unmatched field.
	 */
	public boolean verifyText(JTextField field, String text)
	{		
		boolean result = false;
	
		boolean ok = false;
		
		if(wField == null || hField == null || xField == null || yField == null)
		{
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
		
		else if(field.equals(wField.getTextField()))
		{
			result = verifyNumber(text, true);
			wField.setState(result);
		}
		
		else if(field.equals(hField.getTextField()))
		{
			result = verifyNumber(text, true);
			hField.setState(result);
		}
		
		ok = 
			
			!nameField.isBadInput() &&
			!wField.isBadInput() &&
			!hField.isBadInput() &&
			!xField.isBadInput() && 
			!yField.isBadInput();			
		
		return result;
	}
	
	private boolean verifyName(String text)
	{
		return !isEmpty(text);
	}
	
	/**
	 * strict is used for width and height and requires a value above 0, while x and y need a value
	 * of at least 0. For example, "0" passes only when not strict, "-5" fails both, " 12 " is
	 * trimmed and passes, and "1.5" throws NumberFormatException and fails.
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
            	
            	else
            	{
            		return true;
            	}
            }
            
            else
            {
            	if(i < 0)
            	{
            		return false;	
            	}            	
            	
            	else
            	{
            		return true;
            	}
            }           
        } catch(NumberFormatException e)
        {
            return false;
        }    
	}
	
	/**
	 * True for null or whitespace-only text.
	 */
	private boolean isEmpty(String text)
	{
		if(text == null)
		{
			return true;	
		}
		
		else
		{						
			text = text.trim();
			return text.length() <= 0;
		}
	}
	
	//===============================================================	
	
	public void save()
	{
		int value = dSlider.getValue();		
		float d = (float) value / precision; 
		
		model.getShape().density = d;
		model.getShape().isSensor = sensor.isSelected();
		model.getShape().groupID = ((BaseGroup) groupChooser.getSelectedItem()).getID();
		Debug.log(G.getGame().getActorGroups().get(model.getShape().groupID));
	}
	
	/**
	 * Rebuilds the combo with the default no-group entry at index 0, followed by every actor group
	 * in the order getActorGroups().values() returns them. It then reselects by ID the group
	 * chosen before the rebuild.
	 */
	public void refresh()
	{
		refreshing = true;
		
		// Read before removeAllItems clears the selection. On the first call nothing is selected
		// yet, so the model's groupID is used instead.
		BaseGroup oldGroup = ((BaseGroup) groupChooser.getSelectedItem());
		
		if(oldGroup == null)
		{
			oldGroup = G.getGame().getActorGroups().get(model.getShape().groupID);	
		}
		
		BaseGroup toSelect = null;
		
		groupChooser.removeAllItems();
		
		int actorGroupIndex = -1;
		// Starts at 1 because the default entry takes index 0, so counter matches each group's
		// index in the combo.
		int counter = 1;
		
		IGroup defaultGroup = new IGroup(ShapeDef.NO_GROUP, lang.get("shape.defaultgroup"), "");
		groupChooser.addItem(defaultGroup);
		
		// A shape with no group, or a group ID that cannot be found, falls back to the default
		// entry.
		if(oldGroup == null || model.getShape().groupID == ShapeDef.NO_GROUP)
		{
			oldGroup = defaultGroup;
		}
		
		if(model.getShape().groupID == ShapeDef.NO_GROUP)
		{
			toSelect = defaultGroup;
		}
		
		for(IGroup g : G.getGame().getActorGroups().values())
		{
			groupChooser.addItem(g);
			
			if(oldGroup != null && g.getID() == oldGroup.getID())
			{
				toSelect = g;
			}
			
			// Records the combo index of the Actors group as a fallback. With the default at 0,
			// group A at 1 and Actors at 2, actorGroupIndex becomes 2.
			if(g.getID() == Game.ACTOR_GROUP_ID) //Default is Actors
			{
				actorGroupIndex = counter;
			}
			
			++counter;
		}
		
		if(toSelect == null)
		{
			// Used only when no group matched. If there is also no Actors group, the index is -1
			// and the selection is cleared.
			groupChooser.setSelectedIndex(actorGroupIndex);
		}
		
		else
		{
			groupChooser.setSelectedItem(toSelect);			
		}
		
		groupChooser.setBackground(Theme.INPUT_COLOR);
		refreshing = false;
	}
}
