/*
 * Edits the physics settings of one actor: a body definition (body type, rotation, gravity, mass,
 * inertia, friction, bounciness, damping) and the actor's mode flags. The constructor builds a
 * toolbar of five toggle buttons, five DialogPanel pages held in fields and a bottom bar, then
 * fills every control from the model and the actor. A toolbar click routes through actionPerformed
 * to switchToPanel, which swaps the chosen page into the central viewport. Control listeners only
 * mark the owning document dirty, and some also rerun updateAll to enable or disable controls by
 * body type. Values go back into the model and the actor only when save is called.
 */
package callera.sw.editors.actor.phys;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.actor.IActorType;
import callera.core.physics.common.BodyDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorTab;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public final class PhysicsPage extends JPanel implements ActionListener, FieldVerifier 
{
	/**
	 * Shared by all instances; actionPerformed and the material code compare on-screen strings
	 * against lookups from this pack, so labels and action commands must come from the same keys.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 600;
	public static final int HEIGHT = 520;
	
	/**
	 * Scale between damping values and slider positions: sliders run from 0 to precision*10
	 * (1000), so a damping of 0.25 sits at position 250, and save divides by the same factor.
	 */
	private int precision = 100;
	
	/////////////////////////////
	// COMPONENTS
	/////////////////////////////
	
	private JPanel viewport;
	/**
	 * Created in createToolbar before any button is made, because createToolbarButton adds each
	 * button to it; this keeps exactly one page button selected.
	 */
	private ButtonGroup group;
	
	/**
	 * Each page is built once by createContentPanel and reused; switchToPanel only swaps which one
	 * is shown.
	 */
	private DialogPanel general;
	private DialogPanel damping;
	private DialogPanel mass;
	private DialogPanel material;
	private DialogPanel mode;
	
	private JSlider lDampSlider;				//LINEAR DRAG
	private JSlider aDampSlider;				//ANGULAR DRAG
	
	private JSpinner massField;					//MASS
	private JSpinner inertiaField;				//INERTIA
	
	private JComboBox matChooser;				//CHOOSE MATERIAL
	private JSpinner frictionField;				//FRICTION
	private JSpinner bouncyField;				//BOUNCINESS
	
	//Use three components to represent a triple state checkbox
	private JRadioButton isStationary;
	private JRadioButton isDynamic;
	private JRadioButton isKinematic;

	/**
	 * For each yes/no pair, DialogPanel.createCheckbox returns the "no" button at index 0 and the
	 * "yes" button at index 1, as the assignments in createGeneralPanel show.
	 */
	private JRadioButton gravityAffectedYes;
	private JRadioButton gravityAffectedNo;

	private JRadioButton canRotateYes;
	private JRadioButton canRotateNo;

	//Mode Panel
	private JRadioButton lightweightYes;
	/**
	 * Only the "yes" button of each mode pair is kept, since save reads just its selected state.
	 */
	private JRadioButton autoScaleYes;
	private JRadioButton continuousYes;
	private JRadioButton pauseYes;
	private JRadioButton touchableYes;
	
	private JButton okButton;
	
	/////////////////////////////
	// DATA
	/////////////////////////////
	
	private BodyDef model;
	private IActorType actor;
	private ActorTab tab;
	
	/**
	 * Builds the page's components and layout. Calls many
	 * of the component-creation methods in this class.
	 */
	public PhysicsPage(ActorTab tab, BodyDef model, IActorType actor) 
	{
		// The order below matters: createToolbar must run first to create group,
		// createContentPanel fills the page fields, and switchToGeneral and updateAll need those
		// pages and radio buttons to exist.
		this.tab = tab;
		this.model = model;
		this.actor = actor;
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.LIGHT_BG_COLOR);
		}
		
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		add(toolbar = createToolbar(), BorderLayout.NORTH);
		// The returned panel is empty until switchToGeneral puts the general page into it.
		add(viewport = createContentPanel(), BorderLayout.CENTER);
		add(bottomBar = createBottomBar(), BorderLayout.SOUTH);
		
		switchToGeneral();		
		// Sets the initial enabled state from the body type and rotation choices loaded from the
		// model.
		updateAll();
		
		// set up listener for dirty stuff
		UI.getTextFieldForSpinner(massField).getDocument().addDocumentListener(new MadeChangeListener());
		UI.getTextFieldForSpinner(inertiaField).getDocument().addDocumentListener(new MadeChangeListener());
	}
	
	/**
	 * Releases the model and the tab and clears the child components; the page is not meant to be
	 * shown again afterwards.
	 */
	public void dispose()
	{
		model = null;
		tab = null;
		
		removeAll();
		setVisible(false);
	}

	private JPanel toolbar;
	private JComponent bottomBar;
	
	public JComponent createBottomBar()
	{
		// Gradient bar docked at the bottom; a preferred width of 1 has no effect because
		// BorderLayout.SOUTH stretches it to full width, so only the 35-pixel height counts.
		final PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)
			)
		);
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		// Lets the user move the main SW window by dragging this bar.
		new WindowDragger(SW.get(), bottomBar);
				
		Dimension d = new Dimension(30, 23);
		bottomBar.add(Box.createHorizontalGlue());				
		
		final GroupButton act = new GroupButton(SwingConstants.CENTER);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0,0,0,0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);
		
		final JPopupMenu popup = new JPopupMenu();
		mountMenu(popup);
		
		// Opens the popup on every mouse press, placed just below the button by using the button's
		// height as the y offset.
		class PopupListener extends MouseAdapter
		{
	        public void mousePressed(MouseEvent e)
	        {
	            maybeShowPopup(e);
	        }
	
	        private void maybeShowPopup(MouseEvent e)
	        {
	            popup.show(e.getComponent(), 0, (int) act.getSize().height);
	        }
	    }
		
		act.addMouseListener(new PopupListener());
		
		bottomBar.add(Box.createHorizontalStrut(20));
		return bottomBar;
	}
	
	public void mountMenu(JComponent editMenu)
	{	
			
	}
	
	/**
	 * Used by the document listeners; needs tab, so it can only run before dispose.
	 */
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}

	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	private AbstractButton createToolbarButton(String actionString)
	{
		// Clones the shared action so changes to this button's action do not reach other users of
		// the same action. Every button is selected before it joins the group; ButtonGroup keeps
		// the first selected button and clears later ones, so "physics.general" starts selected to
		// match switchToGeneral.
		AbstractButton button = new JToggleButton(Actions.getAction(actionString).clone());
		button.setSelected(true);
		button.addActionListener(this);
		
		// The button gets its look from this helper call first, and the border, icon gap and font
		// set after it then apply on top.
		MacButtonFactory.makePreferencesTabBarButton(button);
		button.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
		button.setIconTextGap(5);
		
		button.setFont(Fonts.getToolbarFont());
		
		group.add(button);
		
		return button;
	}
	
	public JPanel createToolbar()
	{
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR),
				BorderFactory.createEmptyBorder(0, 6, 0, 6)
			)
		);
		buttonPanel.setVertical(true);
		buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));		
		group = new ButtonGroup();
		
		AbstractButton b;
		
		// Each icon set after creation replaces whatever icon the cloned action gave the button.
		buttonPanel.add(b = createToolbarButton("physics.general"));
		b.setIcon(Loader.loadIcon("res/physics/general.png"));
		
		buttonPanel.add(b = createToolbarButton("physics.mass"));
		b.setIcon(Loader.loadIcon("res/physics/mini-mass.png"));
		
		buttonPanel.add(b = createToolbarButton("physics.material"));
		b.setIcon(Loader.loadIcon("res/physics/material.png"));
		
		buttonPanel.add(b = createToolbarButton("physics.damping"));
		b.setIcon(Loader.loadIcon("res/physics/damping.png"));
		
		buttonPanel.add(b = createToolbarButton("physics.mode"));
		b.setIcon(Loader.loadIcon("res/physics/mode.png"));
		
		return buttonPanel;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// Relies on the button's action command matching the localized label for each key; a
		// command that matches none of the five does nothing.
		if (e.getActionCommand().equals(lang.get("physics.general")))
		{
			switchToGeneral();
		} 
		else if (e.getActionCommand().equals(lang.get("physics.mass")))
		{
			switchToMass();
		} 
		else if(e.getActionCommand().equals(lang.get("physics.damping")))
		{
			switchToDamping();
		} 
		else if(e.getActionCommand().equals(lang.get("physics.material")))
		{
			switchToMaterial();
		} 
		else if(e.getActionCommand().equals(lang.get("physics.mode")))
		{
			switchToMode();
		}
	}

	public void switchToGeneral()
	{
		switchToPanel(general);
	}
	
	public void switchToDamping()
	{
		switchToPanel(damping);
	}
	
	public void switchToMass()
	{
		switchToPanel(mass);
	}
	
	public void switchToMaterial()
	{
		switchToPanel(material);
	}
	
	public void switchToMode()
	{
		switchToPanel(mode);
	}
	
	private void switchToPanel(DialogPanel panel)
	{
		// Clears the old page first so only one page is shown. A new scroll pane wraps the page
		// each time, and revalidate and repaint are needed because the swap happens after the
		// component is on screen.
		viewport.removeAll();
		
		viewport.add(UI.createScrollPane(panel), BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}

	/////////////////////////////
	// CREATE TAB PANELS
	/////////////////////////////
	
	public JPanel createContentPanel() 
	{
		// Builds all five pages into their fields but adds none of them; createLightweightPanel is
		// the one that assigns the mode page.
		final JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		
		createGeneralPanel();
		createDampingPanel();
		createMaterialPanel();
		createMassPanel();
		
		createLightweightPanel();
		
		return panel;
	}
	
	public void updateAll()
	{
		// Rules: a static body disables every control here, including rotation. A kinematic body
		// enables only the rotation choice. A dynamic body enables all of them, but angular
		// damping and inertia also need rotation allowed; for example, dynamic with rotation set
		// to no leaves mass editable and inertia disabled.
		boolean normal = isDynamic.isSelected();
		boolean kinematic = isKinematic.isSelected();
		boolean canRotate = canRotateYes.isSelected();
		
		lDampSlider.setEnabled(normal);
		aDampSlider.setEnabled(normal && canRotate);
		
		massField.setEnabled(normal);
		inertiaField.setEnabled(normal && canRotate);
		
		gravityAffectedYes.setEnabled(normal);
		gravityAffectedNo.setEnabled(normal);
		
		canRotateYes.setEnabled(normal || kinematic);
		canRotateNo.setEnabled(normal || kinematic);
	}
	
	/////////////////////////////
	// LISTENERS
	/////////////////////////////
	
	private class MyListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			tab.getDocument().markAsDirty();
			
			updateAll();
		}
	}
	
	/**
	 * Only marks the document dirty and never changes enabled states; one class serves buttons,
	 * spinners, sliders and text documents.
	 */
	private class MadeChangeListener implements ActionListener, ChangeListener, DocumentListener
	{
		public void actionPerformed(ActionEvent e)
		{
			tab.getDocument().markAsDirty();
		}

		@Override
		public void stateChanged(ChangeEvent e) 
		{
			tab.getDocument().markAsDirty();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{	
			// Only an edit with a length above zero counts as a change.
			if(e.getLength() > 0)
			{
				setDirty();
			}
		}
		
		@Override
		public void removeUpdate(DocumentEvent e)
		{
			if(e.getLength() > 0)
			{
				setDirty();
			}
		}
		
		/**
		 * Attribute changes are ignored; only text inserted or removed marks the page dirty.
		 */
		@Override
		public void changedUpdate(DocumentEvent e)
		{
		}
	}
	
	/////////////////////////////
	// GENERAL
	/////////////////////////////
	
	public DialogPanel createGeneralPanel()
	{
		general = new DialogPanel(Theme.EDITOR_BG_COLOR);
		general.finishBlock();

		general.startBlock();

		// Returns the three buttons in the order stationary, kinematic, dynamic; the assignments
		// below rely on that order.
		JRadioButton[] radio = general.createCheckbox3("res/physics/stationary.png",
														lang.get("actor.static"),
														lang.get("actor.static.info"),
														new String[]{lang.get("actor.static.static"), lang.get("actor.static.normal"), lang.get("actor.static.weighted")},
														model.bodyType);
		
		isStationary = radio[0];
		isKinematic = radio[1];
		isDynamic = radio[2];
		
		// body types: 0 = static, 1 = kinematic, 2 = dynamic
		if((model.bodyType == 0 && !model.isStatic) || model.isStatic)
		{
			// Reached whenever isStatic is set or bodyType is 0, so isStatic overrides bodyType:
			// isStatic true with bodyType 2 still shows stationary.
			isStationary.setSelected(true);
		}
		else if(model.bodyType == 1)
		{
			isKinematic.setSelected(true);
		}
		else
		{
			isDynamic.setSelected(true);
		}
				
		radio[0].addActionListener(new MyListener());
		radio[1].addActionListener(new MyListener());
		radio[2].addActionListener(new MyListener());

		general.finishBlock();
		general.startBlock();

		
		// The initial "yes" state is the reverse of fixedRotation, and save stores the reverse
		// back from canRotateNo.
		radio = general.createCheckbox("res/physics/rotate.png",
														lang.get("actor.rot"),
														lang.get("actor.rot.info"),
														!model.fixedRotation);
		
		canRotateNo = radio[0];
		canRotateYes = radio[1];
		
		radio[0].addActionListener(new MyListener());
		radio[1].addActionListener(new MyListener());
		
		general.finishBlock();
		general.startBlock();
	
		// Uses MadeChangeListener rather than MyListener because gravity does not affect which
		// other controls are enabled.
		radio = general.createCheckbox("res/physics/gravity.png",
											lang.get("actor.grav"),
											lang.get("actor.grav.info"),
											!model.ignoreGravity);
		
		gravityAffectedNo = radio[0];
		gravityAffectedYes = radio[1];
		
		radio[0].addActionListener(new MadeChangeListener());
		radio[1].addActionListener(new MadeChangeListener());
		
		general.finishBlock();
		general.addVerticalGlue();
		
		return general;
	}

	/////////////////////////////
	// PHYSICAL
	/////////////////////////////
	
	public DialogPanel createMassPanel()
	{
		mass = new DialogPanel(Theme.EDITOR_BG_COLOR);
		mass.finishBlock();
		
		mass.startBlock();
		
		// Raises mass to the spinner's 0.01 minimum; this writes into the model at construction,
		// so a stored mass of 0 becomes 0.01 even if save is never called.
		if(model.massData.mass <= 0.01)
		{
			model.massData.mass = 0.01f;
		}
		
		massField = mass.createSpinner("res/physics/mass.png",
											lang.get("actor.mass"),
											lang.get("actor.mass.info"),
											0.01f, 1000000f,
											model.massData.mass,
											.01f, lang.get("kg"),
											new MadeChangeListener());
		
		mass.finishBlock();
		
		mass.startBlock();
		
		// Same lower limit for inertia, also written into the model straight away.
		if(model.massData.I <= 0.01)
		{
			model.massData.I = 0.01f;
		}
		
		inertiaField = mass.createSpinner("res/physics/angular_mass.png",
												lang.get("actor.inert"),
												lang.get("actor.inert.info"),
												0.01f, 1000000f,
												model.massData.I,
												.01f, lang.get("kg.m2", new String[]{"²"}),
												new MadeChangeListener());
		
		mass.finishBlock();		
		mass.addVerticalGlue();
		
		return mass;
	}
	
	public DialogPanel createMaterialPanel()
	{
		material = new DialogPanel(Theme.EDITOR_BG_COLOR);
		material.finishBlock();
		
		material.startBlock();
		
		// Index 0 is a prompt and the last entry is the fallback selectMaterial uses for any
		// non-preset pair; neither one changes the spinners.
		String[] arr = 
		{
			lang.get("actor.material.choose"), 
			lang.get("actor.material.ice"), 
			lang.get("actor.material.wood"), 
			lang.get("actor.material.metal"), 
			lang.get("actor.material.stone"), 
			lang.get("actor.material.plastic"), 
			lang.get("actor.material.rubber"),
			lang.get("actor.material.dead"),
			lang.get("actor.material.bouncy"),
			lang.get("actor.material.custom")
		};
		
		@SuppressWarnings("unchecked")
		final JComboBox mat = material.createDropdown(new JComboBox(arr), "res/physics/mat_big.png",
			lang.get("actor.material"), lang.get("actor.material.info"));
		
		matChooser = mat;
		
		material.finishBlock();
		material.startBlock(); //FRICTION
		
		frictionField = material.createSpinner("res/physics/friction.png",
			lang.get("shape.fric"),
			lang.get("shape.fric.info"),
			0, 1,
			model.friction,
			.01f, "",
			new MadeChangeListener());
		
		// Rounds to two decimals and stores a Double, so selectMaterial's exact comparisons can
		// match presets; for example, 0.4999 becomes 0.5, which with a bounciness of 0.17 shows as
		// wood.
		frictionField.setValue(((double)Math.round(model.friction * 100)) / 100.0);
		
		DialogPanel.getTextField(frictionField).getDocument().addDocumentListener(new MadeChangeListener());
		
		material.finishBlock();
		material.startBlock(); //BOUNCINESS
		
		bouncyField = material.createSpinner("res/physics/bounciness.png",
				 lang.get("shape.rest"),
				 lang.get("shape.rest.info"),
				 0, 1,
				 model.restitution,
				 .01f, "",
				 new MadeChangeListener());			
		
		bouncyField.setValue(((double)Math.round(model.restitution * 100)) / 100.0);
		
		DialogPanel.getTextField(bouncyField).getDocument().addDocumentListener(new MadeChangeListener());
		
		material.finishBlock();		
		material.addVerticalGlue();
		
		// Picking a preset sets both spinners. Each setValue fires the change listeners added
		// below, which call selectMaterial, so once both values are set the chooser again shows
		// the preset that matches them.
		mat.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String m = (String) mat.getSelectedItem();
				
				if (!m.equals(lang.get("actor.material.choose")))
				{
					if (m.equals(lang.get("actor.material.ice"))) 
					{
						frictionField.setValue(0.00);
						bouncyField.setValue(0.00);
					} 
					else if (m.equals(lang.get("actor.material.wood"))) 
					{
						frictionField.setValue(0.50);
						bouncyField.setValue(0.17);
					}
					else if (m.equals(lang.get("actor.material.metal"))) 
					{
						frictionField.setValue(0.13);
						bouncyField.setValue(0.17);
					}
					else if (m.equals(lang.get("actor.material.stone"))) 
					{
						frictionField.setValue(0.75);
						bouncyField.setValue(0.05);
					}
					else if(m.equals(lang.get("actor.material.plastic"))) 
					{
						frictionField.setValue(0.38);
						bouncyField.setValue(0.09);
					}
					else if(m.equals(lang.get("actor.material.rubber"))) 
					{
						frictionField.setValue(0.75);
						bouncyField.setValue(0.95);
					}
					else if(m.equals(lang.get("actor.material.dead"))) 
					{
						frictionField.setValue(1.0);
						bouncyField.setValue(0.00);
					}
					else if(m.equals(lang.get("actor.material.bouncy"))) 
					{
						frictionField.setValue(1.0);
						bouncyField.setValue(0.95);
					}
				}
			}
		});
		
		frictionField.addChangeListener(new ChangeListener()
 		{
			public void stateChanged(ChangeEvent evt) 
			{
				JSpinner spinner = (JSpinner) evt.getSource();
				
				// The cast holds because setValue above and the preset handler always store Double
				// values.
				Double value = (Double) spinner.getValue();
				
				selectMaterial(value, (Double)bouncyField.getValue());
			}
		});
 		
 		bouncyField.addChangeListener(new ChangeListener()
 		{
			public void stateChanged(ChangeEvent evt) 
			{
				JSpinner spinner = (JSpinner) evt.getSource();
				
				Double value = (Double) spinner.getValue();
				
				selectMaterial((Double) frictionField.getValue(), value);
			}
		});
 		
 		// Syncs the chooser with the values loaded from the model before any dirty listener is on
 		// the chooser.
 		selectMaterial((Double) frictionField.getValue(), (Double) bouncyField.getValue());
 		
 		// Added last so that the setup selection just above does not mark the document dirty.
 		mat.addActionListener(new MadeChangeListener());
		
		return material;
	}
	
	/**
	 * Compares exact doubles with the same literals the preset handler uses, and any pair that is
	 * not a preset shows as custom. For example, 0.75 with 0.05 selects stone, but 0.75 with 0.06
	 * selects custom.
	 */
	private void selectMaterial(double fric, double bounce)
	{
		if(fric == 0.00 && bounce == 0.00) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.ice"));
		}
		else if(fric == 0.50 && bounce == 0.17) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.wood"));
		}
		else if(fric == 0.13 && bounce == 0.17) 
		{ 
			matChooser.setSelectedItem(lang.get("actor.material.metal")); 
		}
		else if(fric == 0.75 && bounce == 0.05) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.stone"));
		}
		else if(fric == 0.38 && bounce == 0.09) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.plastic"));
		}
		else if(fric == 0.75 && bounce == 0.95) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.rubber"));
		}
		else if(fric == 1 && bounce == 0.00) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.dead"));
		}
		else if(fric == 1 && bounce == 0.95) 
		{
			matChooser.setSelectedItem(lang.get("actor.material.bouncy"));
		}
		else
		{
			matChooser.setSelectedItem(lang.get("actor.material.custom"));
		}
	}
	
	public DialogPanel createDampingPanel()
	{
		damping = new DialogPanel(Theme.EDITOR_BG_COLOR);
		damping.finishBlock();
		
		damping.startBlock();
		
		// Range 0 to 1000 with a start value of damping×1000, so a stored linear damping of 0.3
		// starts the slider at 300.
		lDampSlider = damping.createSlider("res/physics/ldamp.png",
												lang.get("actor.ldamp"),
												lang.get("actor.ldamp.info"),
												lang.get("actor.damp.none"),
												lang.get("actor.damp.full"),
												precision * 10,
												0, 
												precision * 10,
												((model.linearDamping) * (precision*10))
											);
		
		lDampSlider.addChangeListener(new MadeChangeListener());
		
		damping.finishBlock();
		damping.startBlock();
		
		// Uses the same scaling as the linear slider; MadeChangeListener only marks the page
		// dirty, and updateAll decides whether this slider is enabled.
		aDampSlider = damping.createSlider("res/physics/adamp.png",
				lang.get("actor.adamp"),
				lang.get("actor.adamp.info"),
				lang.get("actor.damp.none"),
				lang.get("actor.damp.full"),
				precision * 10,
				0, 
				precision * 10,
				((model.angularDamping) * (precision*10))
			);
		
		aDampSlider.addChangeListener(new MadeChangeListener());
		
		damping.finishBlock();
		damping.addVerticalGlue();
		
		return damping;
	}
	
	public JComponent createLightweightPanel()
	{
		mode = new DialogPanel(Theme.EDITOR_BG_COLOR);
		mode.finishBlock();
		
		mode.startBlock();
		
		// Each of the five mode flags comes from the actor and keeps only its "yes" button (index
		// 1) for save.
		JRadioButton[] radio = mode.createCheckbox("res/physics/lightweight.png",
											lang.get("actor.lightweight"),
											lang.get("actor.lightweight.info"),
											actor.isLightweight());
		
		lightweightYes = radio[1];
		
		// MyListener also reruns updateAll here, although these flags do not change any enabled
		// state.
		radio[0].addActionListener(new MyListener());
		radio[1].addActionListener(new MyListener());
		
		mode.finishBlock();
		mode.startBlock();
		
		JRadioButton[] radioAutoScale = mode.createCheckbox("res/physics/autoscale.png",
				lang.get("actor.autoscale"),
				lang.get("actor.autoscale.info"),
				actor.getAutoScale());

		autoScaleYes = radioAutoScale[1];

		radioAutoScale[0].addActionListener(new MyListener());
		radioAutoScale[1].addActionListener(new MyListener());
		
		mode.finishBlock();
		mode.startBlock();
		
		JRadioButton[] radioContinuous = mode.createCheckbox("res/physics/continuous.png",
				lang.get("actor.continuous"),
				lang.get("actor.continuous.info"),
				actor.isContinuous());
		
		continuousYes = radioContinuous[1];
		
		radioContinuous[0].addActionListener(new MyListener());
		radioContinuous[1].addActionListener(new MyListener());
		
		mode.finishBlock();
		mode.startBlock();
		
		JRadioButton[] radioPause = mode.createCheckbox("res/physics/pausable.png",
				lang.get("actor.pausable"),
				lang.get("actor.pausable.info"),
				actor.isPausable());
		
		pauseYes = radioPause[1];
		
		radioPause[0].addActionListener(new MyListener());
		radioPause[1].addActionListener(new MyListener());
		
		mode.finishBlock();
		mode.startBlock();
		
		JRadioButton[] radioTouchable = mode.createCheckbox("res/physics/touchable.png",
				lang.get("actor.touchable"),
				lang.get("actor.touchable.info"),
				actor.isTouchable());
		
		touchableYes = radioTouchable[1];
		
		radioTouchable[0].addActionListener(new MyListener());
		radioTouchable[1].addActionListener(new MyListener());
		
		mode.finishBlock();
		mode.addVerticalGlue();
		
		return mode;
	}
	
	/////////////////////////
	// SAVE
	/////////////////////////
	
	public void save()
	{			
		int value = lDampSlider.getValue();
		// Reverses the slider scaling: position 250 / 1000 = 0.25 damping.
		float lDamp = ((float) value / (precision*10));
		
		value = aDampSlider.getValue();
		float aDamp = ((float) value / (precision*10));
		
		model.linearDamping = lDamp;
		model.angularDamping = aDamp;
		
		// Stores the committed spinner values first; each try below then prefers the raw text so
		// that a number typed but not yet committed, such as "12.5", is still saved, and it falls
		// back to the committed value if parsing fails.
		model.massData.mass = ((Double)massField.getValue()).floatValue();
		model.massData.I = ((Double)inertiaField.getValue()).floatValue();
		
		try
		{
			model.massData.mass = Float.parseFloat(UI.getTextFieldForSpinner(massField).getText());
		}
		catch(Exception e)
		{
			model.massData.mass = ((Double)massField.getValue()).floatValue();
		}
		
		try
		{
			model.massData.I = Float.parseFloat(UI.getTextFieldForSpinner(inertiaField).getText());
		}
		catch(Exception e)
		{
			model.massData.I = ((Double)inertiaField.getValue()).floatValue();
		}
	
		model.isStatic = isStationary.isSelected();
		// Body type follows the selected button: stationary 0, kinematic 1, otherwise 2; isStatic
		// mirrors stationary.
		model.bodyType = isStationary.isSelected() ? 0 : isKinematic.isSelected() ? 1 : 2;
		model.ignoreGravity = gravityAffectedNo.isSelected();
		model.fixedRotation = canRotateNo.isSelected();
		
		// Every save turns sleeping off and stores the body as awake, whatever the model held
		// before.
		model.allowSleep = false;
		
		model.isSleeping = false;
		
		try
		{
			// Same text-first rule as mass, so typed but uncommitted bounciness and friction are
			// saved.
			model.restitution = Float.parseFloat(UI.getTextFieldForSpinner(bouncyField).getText());
		}
		catch (Exception e)
		{
			model.restitution = ((Double)bouncyField.getValue()).floatValue();
		}
		
		try
		{
			model.friction = Float.parseFloat(UI.getTextFieldForSpinner(frictionField).getText());
		}
		catch (Exception e)
		{
			model.friction = ((Double)frictionField.getValue()).floatValue();
		}
			
		// The mode flags go to the actor, not the body definition.
		actor.setLightweight(lightweightYes.isSelected());
		actor.setAutoScale(autoScaleYes.isSelected());
		actor.setContinuous(continuousYes.isSelected());
		actor.setPausable(pauseYes.isSelected());
		actor.setTouchable(touchableYes.isSelected());
	}
	  
	/////////////////////////
	// TRACK VALIDITY
	/////////////////////////
	
	public boolean verifyText(JTextField field, String text)
	{
		// Accepts any text that is not empty after trimming and enables okButton to match; text
		// made only of spaces disables it and returns false.
		text = text.trim();
		
		boolean result = (text != null && text.length() > 0);
		okButton.setEnabled(result);
		
		return result;
	}
}
