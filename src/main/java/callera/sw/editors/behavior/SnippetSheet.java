/*
 * Builds and runs a Swing form for editing the variable values of one snippet instance, in either
 * a full, scrollable layout or a compact inspector layout. The constructor picks the layout, and
 * each layout feeds every variable through createVariableField, which chooses a widget by the
 * variable's type string and seeds it from the default value, then from the template stored under
 * this snippet's ID. Each widget is recorded in toSave under its variable ID. save checks the text
 * fields through verify and then turns each recorded widget back into a value for the instance.
 * Edits mark the document dirty. dispose and onDeleteResource walk the same toSave map to release
 * actions or clear selections that point at a deleted resource.
 */
package callera.sw.editors.behavior;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

import callera.core.api.Reference;
import callera.core.api.SoundClip;
import callera.core.engine.actor.IActorType;
import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.input.IControl;
import callera.core.engine.snippet.GameAttribute;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableFont;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.ScrollbarListener;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.CalleraComboBoxUI;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

/**
 * Each AutoVerifyField built here receives this sheet as its FieldVerifier, and verifyText does
 * the per-field check by looking up the variable bound to the text field.
 */
public class SnippetSheet extends JPanel implements FieldVerifier
{
	protected LanguagePack lang = LanguagePack.get();
	/**
	 * Shared by every sheet. It is drawn over the snippet icon to build the disabled icon.
	 */
	private static ImageIcon slashIcon = Loader.loadIcon("res/common/slash-big.png");	
	/**
	 * Painted at the right edge of every compact variable button.
	 */
	private static ImageIcon downArrowIcon = Loader.loadIcon("res/common/compact-chooser.png");	
	
	/**
	 * Serves as both the width and the height of compact preview images, and as the distance from
	 * the right edge at which the compact button's arrow is drawn.
	 */
	private final static int COMPACT_IMG_SIZE = 10;
	
	private EditorSceneModel sceneModel;
	private IActorType actorInstanceType;
	
	private SnippetList list;
	
	protected JFrame parentFrame;
	
	/**
	 * The instance being edited. The toggle button changes its enabled flag directly, and save
	 * writes every field value into it.
	 */
	private SnippetInstance snippet;
	/**
	 * Keyed by snippet ID. The entry for this snippet's ID holds stored values that override each
	 * variable's default. When that entry is absent, most widgets keep the default and some picker
	 * actions are never refreshed.
	 */
	private Map<Integer,SnippetInstance> snippetTemplates;

	/**
	 * Holds only text fields that are editable and not marked ignore. verify walks this list and
	 * no other.
	 */
	private ArrayList<AutoVerifyField> autofields;
	/**
	 * Maps each text field to its variable so verifyText can pick the rule from the variable's
	 * type.
	 */
	private Map<JTextField, BaseVariable> fields;	
	/**
	 * Maps variable ID to the widget holding its value. If a second widget is registered under the
	 * same ID, it replaces the first, and only the last one is saved.
	 */
	private Map<Integer, JComponent> toSave;
	
	/**
	 * Maps each text field to the label that verifyText updates with an icon and a message.
	 */
	private Map<JTextField, JLabel> errorLabels;
	
	private CalleraDoc doc;
	
	/**
	 * Number of visible fields. createVariableField adds one per variable and takes it back for
	 * skipped ones, and a result of zero makes both layouts show a "no fields" message.
	 */
	private int count = 0;
	
	/**
	 * In the full layout this adds the Open button. It also decides whether actor, joint and
	 * region fields on actor snippets show a picker or an explanatory label.
	 */
	private boolean showButtons;
	
	private boolean compact;
	
	/**
	 * Both are built only by createCenter. The toggle button swaps the header label between them.
	 */
	private ImageIcon normalIcon, disabledIcon;
	
	/**
	 * Created only by createCompactCenter. No listener is attached, and its state is read through
	 * isSnippetEnabled.
	 */
	private JCheckBox snipEnableBox;
	
	@SuppressWarnings("unchecked")
	public SnippetSheet(SnippetList list, JFrame parent, CalleraDoc doc, SnippetInstance snippet, 
		Map<Integer, SnippetInstance> snippetTemplates, EditorSceneModel sceneModel, 
		IActorType actorInstanceType, boolean showButtons, boolean compact)
	{
		this.list = list;
		this.doc = doc;
		this.parentFrame = parent;
		this.snippet = snippet;
		this.snippetTemplates = snippetTemplates;
		this.sceneModel = sceneModel;
		this.actorInstanceType = actorInstanceType;
		this.showButtons = showButtons;
		this.compact = compact;
		
		// The collections must exist before either center is built, because field creation fills
		// all of them.
		autofields = new ArrayList<AutoVerifyField>();
		fields = new HashMap<JTextField, BaseVariable>();
		toSave = new HashMap<Integer, JComponent>();
		
		errorLabels = new HashMap<JTextField, JLabel>();
		
		setLayout(new BorderLayout());
		
		if(compact)
		{
			// The sheet is transparent so the inspector background shows through the compact
			// layout.
			setOpaque(false);
			JPanel center = createCompactCenter();
			add(center, BorderLayout.CENTER);
			center.revalidate();
			center.repaint();
		}
		
		else
		{
			JPanel center = createCenter();
			JScrollPane scroller = UI.createScrollPane(center);
			// A single listener instance is shared by both scroll bars and receives both
			// adjustment and mouse-wheel events.
			ScrollbarListener scrollListener = new ScrollbarListener(center);
		    scroller.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		    scroller.getVerticalScrollBar().addAdjustmentListener(scrollListener);
		    scroller.getHorizontalScrollBar().addMouseWheelListener(scrollListener);
		    scroller.getVerticalScrollBar().addMouseWheelListener(scrollListener);
		    add(scroller, BorderLayout.CENTER);
		    
		    center.revalidate();
			center.repaint();
		}
	}
	
	/**
	 * Releases references, disposes every auto-verified field, and detaches the actor-type and
	 * actor picker actions from their buttons. toSave becomes null afterwards, so save and
	 * onDeleteResource must not be called once this has run.
	 */
	@SuppressWarnings("unchecked")
	public void dispose()
	{
		sceneModel = null;
		actorInstanceType = null;
		parentFrame = null;
		snippet = null;
		snippetTemplates = null;
		sceneModel = null;
		actorInstanceType = null;
		list = null;
				
		for(AutoVerifyField f : autofields)
		{
			f.dispose();
		}
		
		fields.clear();
		
		// Only buttons whose action is an ActorTypeAction or an ActorAction get detached and
		// disposed. Other widgets are just dropped with the map.
		for(Entry<Integer, JComponent> e : toSave.entrySet())
		{			
			JComponent c = e.getValue();
			
			if(c instanceof JButton)
			{
				JButton button = (JButton) c;
				if(button.getAction() instanceof ActorTypeAction)
				{
					ActorTypeAction a = (ActorTypeAction) button.getAction();
					a.dispose();
					button.setAction(null);
				}
				
				else if(button.getAction() instanceof ActorAction)
				{
					ActorAction a = (ActorAction) button.getAction();
					a.dispose();
					button.setAction(null);
				}				
			}
		}
		
		toSave.clear();
		toSave = null;
				
		doc = null;
	}

	/**
	 * Returns the snippet definition behind the instance, not the instance itself.
	 */
	public BaseSnippet getSnippet()
	{
		return snippet.getSnippet();
	}
	
	public SnippetInstance getInstance()
	{
		return snippet;
	}
	
	/**
	 * Reads the compact checkbox, not the instance, so it only has meaning after a compact
	 * construction.
	 */
	public boolean isSnippetEnabled()
	{
		return snipEnableBox.isSelected();
	}
	
	/**
	 * Builds the full layout. The header holds the icon, name and description, the Open and toggle
	 * buttons sit beside it, and a decorated inner panel below holds one row group per visible
	 * variable.
	 */
	private JPanel createCenter()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);	
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		JPanel topRow = new JPanel();
		topRow.setOpaque(false);
		topRow.setLayout(new BorderLayout());
		
		// The header label shows the name in a bigger font, a blank line, and then the
		// description.
		JLabel desc = new JLabel("<html>" + HTML.biggerFont(snippet.getSnippet().getName()) + "<br><br>" + snippet.getSnippet().getDescription() + "</html>");
		desc.setForeground(Theme.TEXT_COLOR);
		
		// If the icon cannot be built, or it reports a non-positive width or height, a default
		// icon is loaded instead.
		try
		{
			normalIcon = new ImageIcon(snippet.getSnippet().getIcon());
		
			if(normalIcon.getIconWidth() <= 0 || normalIcon.getIconHeight() <= 0)
			{
				// Thrown only so that a zero-sized image takes the same fallback path as a load
				// failure.
				throw new Exception();
			}
		}
		
		catch(Exception e)
		{
			Debug.error("Could not load Snippet Icon. Using default.");
			normalIcon = Loader.loadIcon("res/snippet/icon.png");
			// The fallback image is written back to the snippet so that the drawImage call below
			// paints the fallback and not the broken image.
			snippet.getSnippet().setIcon(normalIcon.getImage());
		}
		
		desc.setIcon(normalIcon);
		desc.setIconTextGap(20);
		// The final alias lets the toggle listener swap the icon. It is needed because desc is
		// reassigned to the "fields" heading further down.
		final JLabel iconLabel = desc;
		
		// The disabled icon is a copy of the icon with the slash drawn 24 px up and left of its
		// center. For a 64×64 icon, the slash is drawn at (8, 8).
		BufferedImage bufferedImage = new BufferedImage(normalIcon.getIconWidth(), normalIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufferedImage.createGraphics();
		g.drawImage(snippet.getSnippet().getIcon(), 0, 0, null);
		g.drawImage(slashIcon.getImage(), normalIcon.getIconWidth()/2 - 24, normalIcon.getIconHeight()/2 - 24, null);
		g.dispose();
		
		disabledIcon = new ImageIcon(bufferedImage);
		
		// A snippet that is already disabled starts with the slashed icon.
		if(!snippet.isEnabled())
		{
			desc.setIcon(disabledIcon);
		}
		
		CapsuleButton editButton = new CapsuleButton();
		editButton.setText(lang.get("actor.snippet.instance.open"));
		// Opens the game's registered snippet, found by ID, rather than the definition object held
		// by this instance.
		editButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ISnippet toOpen = (ISnippet) snippet.getSnippet();
				toOpen = (ISnippet) G.getGame().getSnippetList().get(toOpen.getID());
				SW.get().getWorkspace().openResource(toOpen, false);
			}
		});
		
		final CapsuleButton toggleButton = new CapsuleButton();
		
		// The toggle is red with "disable" while the instance is enabled, and green with "enable"
		// while it is disabled. The end color is the start color darkened twice.
		if(snippet.isEnabled())
		{
			toggleButton.setText(lang.get("actor.snippet.instance.disable"));
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			toggleButton.setTheme(RED_START, RED_END);
		}
		
		else
		{
			toggleButton.setText(lang.get("actor.snippet.instance.enable"));
			Color GREEN_START = new Color(70, 120, 70);
			Color GREEN_END = GREEN_START.darker().darker();
			toggleButton.setTheme(GREEN_START, GREEN_END);
		}
		
		// Each click flips the instance's enabled flag, swaps the colors, label and header icon,
		// and marks the document dirty. The list entry is refreshed only when a list was supplied.
		toggleButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(snippet.isEnabled())
				{
					Color GREEN_START = new Color(70, 120, 70);
					Color GREEN_END = GREEN_START.darker().darker();
					toggleButton.setTheme(GREEN_START, GREEN_END);
					toggleButton.setText(lang.get("actor.snippet.instance.enable"));
					snippet.setEnabled(false);
					doc.markAsDirty();
					iconLabel.setIcon(disabledIcon);
					
					if(list != null)
					{
						list.refreshItem(snippet);
					}
				}
				
				else
				{
					Color RED_START = new Color(150, 70, 70);
					Color RED_END = RED_START.darker().darker();
					toggleButton.setTheme(RED_START, RED_END);
					toggleButton.setText(lang.get("actor.snippet.instance.disable"));
					snippet.setEnabled(true);
					doc.markAsDirty();
					iconLabel.setIcon(normalIcon);
					
					if(list != null)
					{
						list.refreshItem(snippet);
					}
				}
			}
		});
		
		JPanel editButtonWrapper = new JPanel();
		editButtonWrapper.setOpaque(false);
		editButtonWrapper.setLayout(new FlowLayout());
		
		// The toggle button is always shown. The Open button and its 5 px spacer appear only when
		// showButtons is set.
		if(showButtons)
		{
			editButtonWrapper.add(editButton);
			editButtonWrapper.add(Box.createHorizontalStrut(5));
		}
		
		editButtonWrapper.add(toggleButton);
		
		topRow.add(desc, BorderLayout.CENTER);
		topRow.add(editButtonWrapper, BorderLayout.EAST);
		
		panel.addGenericRow(topRow);
		
		Color c = Theme.EDITOR_BG_COLOR;
		
		DialogPanel varPanel = new DialogPanel(c);
		varPanel.setBackground(c);
		
		JPanel varwrapper = new DecoratedPanel();
		varwrapper.setBackground(c);

		varwrapper.setLayout(new BorderLayout());
		varwrapper.add(varPanel, BorderLayout.CENTER);
		
		desc = new JLabel("<html>" + HTML.biggerFont(lang.get("actor.snippet.fields")) + "</html>");
		desc.setForeground(Theme.TEXT_COLOR);
		
		varPanel.addGenericRow(desc);
		
		varPanel.finishBlock();
		
		// Variables are visited in the order returned by Util.sortVarList. Each visit may add rows
		// to varPanel and adjust count.
		for(BaseVariable v : Util.sortVarList(snippet.getSnippet().getVariables().values()))
		{
			createVariableField(v, varPanel);
		}
		
		Debug.log("Field Count: " + count);
		
		// The message appears when every variable was hidden or skipped, or when there are none.
		if(count <= 0)
		{
			JPanel noFields = new JPanel();
			noFields.setOpaque(false);
			noFields.setLayout(new BorderLayout());
			JLabel noFieldsLabel = new JLabel(lang.get("actor.snippet.fields.none"));
			noFieldsLabel.setForeground(Theme.TEXT_COLOR);
			noFields.add(noFieldsLabel);
			varPanel.addGenericRow(noFields);
		}
		
		varPanel.finishBlock(0,2,true);
		
		panel.finishBlock();
		panel.addGenericRow(varwrapper);
		
		// Extra bottom space depends on the platform: 50 on Windows, 100 on Linux, and the default
		// block end elsewhere.
		if(Util.isWindows())
		{
			panel.finishBlock(50,0,true);
		}
		
		else if(Util.isLinux())
		{
			panel.finishBlock(100,0,true);
		}
		
		else
		{
			panel.finishBlock();
		}		
		
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		// Runs once after building so the error labels reflect the initial values before any edit.
		verify();
		panel.revalidate();
		// The width is fixed at 500, and the height comes from the layout computed just above.
		panel.setPreferredSize(new Dimension(500, panel.getPreferredSize().height));
		
		return panel;
	}
	
	/**
	 * Builds the compact layout: a header row with the enable checkbox, the name (with the
	 * description as its tooltip) and a remove button, followed by one compact row per visible
	 * variable.
	 */
	private JPanel createCompactCenter()
	{				
		DialogPanel panel = new DialogPanel(Theme.DARK_BG_COLOR);
		panel.setBackground(Theme.DARK_BG_COLOR);
		panel.enableCompactMode();
				
		JPanel topRow = new JPanel();
		topRow.setOpaque(false);
		topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));
		
		JLabel snipName = new JLabel(snippet.getSnippet().getName());
		snipName.setFont(Fonts.getSmallBoldFont());
		snipName.setForeground(Theme.TEXT_COLOR);
		snipName.setToolTipText(snippet.getSnippet().getDescription());
		
		snipEnableBox = new JCheckBox();
		snipEnableBox.setMargin(new Insets(0, 0, 0, 0));
		snipEnableBox.setBorder(BorderFactory.createEmptyBorder());
		snipEnableBox.setBackground(Theme.DARK_BG_COLOR);
		snipEnableBox.setOpaque(false);		
		snipEnableBox.setSelected(snippet.isEnabled());
		snipEnableBox.setSelectedIcon(Loader.loadIcon("res/common/check_yes.png"));
		snipEnableBox.setIcon(Loader.loadIcon("res/common/check_no.png"));
		
		// Locks the checkbox at 16 px so the custom check icons set above keep a fixed size in the
		// row.
		DialogPanel.lockComponentSize(snipEnableBox, 16, 16, 16);
		
		JButton removeButton = new JButton();
		removeButton.setBorder(BorderFactory.createEmptyBorder());
		removeButton.setOpaque(false);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);
		removeButton.setIcon(Loader.loadIcon("res/common/close-overlay-small.png"));
		removeButton.setRolloverIcon(Loader.loadIcon("res/common/close-overlay-small-hover.png"));
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{	
				// Removal is handed to the scene model's inspector for this instance. The sheet
				// does not remove itself.
				sceneModel.getInspector().removeSnippetInstance(snippet);
			}			
		});
				
		topRow.add(snipEnableBox);
		topRow.add(Box.createHorizontalStrut(5));
		topRow.add(snipName);
		topRow.add(Box.createHorizontalGlue());
		topRow.add(removeButton);		
						
		panel.addCompactComponent(null, null, topRow, 0, 8, true, true);
		panel.finishBlock(0,0,true);
		
		for(BaseVariable v : Util.sortVarList(snippet.getSnippet().getVariables().values()))
		{
			createVariableField(v, panel);
		}
		
		Debug.log("Field Count: " + count);
		
		// The compact layout uses the shorter "no fields" text.
		if(count <= 0)
		{
			JLabel noFieldsLabel = new JLabel(lang.get("actor.snippet.fields.none.short"));
			noFieldsLabel.setForeground(Theme.TEXT_COLOR);	
			panel.addCompactComponent(null, null, noFieldsLabel, 0, 5, true, false);
		}
				
		panel.finishBlock();	
				
		verify();
		panel.revalidate();
		
		return panel;
	}
	
	/**
	 * Picks the widget for one variable by its type string, adds it to the panel unless the
	 * variable is hidden, seeds it from the default and then from the template value, and records
	 * it in toSave. Hidden variables still get a disabled widget in toSave, so their values are
	 * saved too. Only NullPointerException is caught: it is logged, and the rest of this variable
	 * is skipped.
	 */
	@SuppressWarnings("unchecked")
	private void createVariableField(BaseVariable v, DialogPanel panel)
	{			
		// The count is raised first and lowered again for excluded cases. The exclusions only
		// affect count and the description rows at the end, and the type branches below still run
		// for them.
		count++;
		boolean hidden = v.isHidden();
		boolean madeDropdown = false;		
		boolean added = true;
		
		String type = v.getType();
		
		if(hidden)
		{
			count--;
			added = false;
		}
		
		else
		{			
			// For example, a "region" variable on an actor snippet in the full layout leaves count
			// where it was and sets added to false.
			if(snippet.getSnippet().isActor() && !compact)
			{			
				if(type.equals("actor"))
				{
					count--;
					added = false;
				}
				
				else if(type.equals("region"))
				{
					count--;
					added = false;
				}
				
				else if(type.equals("joint"))
				{
					count--;
					added = false;
				}
			}
			
			else if(snippet.getSnippet().isScene() && type.equals("animation"))
			{
				count--;
				added = false;
			}
			
			// Filter variables are excluded in every layout and snippet kind.
			if(type.equals("filter"))
			{
				count--;
				added = false;
			}
		}
		
		try
		{
			String dropdownData = v.getDropdownData();
			
			// This width is used by the sound, font, group, attribute and control dropdowns.
			// makeDropdown computes its own width in the same way.
			int dropdownWidth = 200;
			
			if(compact)
			{
				dropdownWidth = 100;
			}
			
			// A number variable with non-blank dropdown data first tries a name=value dropdown. If
			// makeDropdown returns false, it falls back to a text field 125 px wide.
			if(type.equals("float") || type.equals("number"))
			{					
				if(dropdownData != null && dropdownData.trim().length() > 0)
				{
					madeDropdown = makeDropdown(panel, v, hidden, dropdownData);
				}
				
				if(!madeDropdown)
				{
					addField(lang.get("actor.warning.float"), v, panel, hidden, false, 125);
				}
			}
			
			else if(type.equals("int"))
			{
				if(dropdownData != null && dropdownData.trim().length() > 0)
				{
					madeDropdown = makeDropdown(panel, v, hidden, dropdownData);
				}
				
				if(!madeDropdown)
				{
					addField(lang.get("actor.warning.int"), v, panel, hidden, false, 125);			
				}
			}
			
			else if(type.equals("string") || type.equals("text"))
			{			
				if(dropdownData != null && dropdownData.trim().length() > 0)
				{
					madeDropdown = makeDropdown(panel, v, hidden, dropdownData);
				}
				
				if(!madeDropdown)
				{
					// Text variables get a 400 px field. verifyText always accepts string and text
					// types, so the error text passed here is never shown as a failure.
					addField(".", v, panel, hidden, false, 400);
				}
			}
			
			else if(type.equals("boolean"))
			{						
				// The default comes from Boolean.parseBoolean of the variable's value, so only
				// "true", in any letter case, gives a checked box. A template value, read as a
				// String, overrides it.
				JCheckBox check = new JCheckBox();
				
				if(hidden)
				{
					check.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), check, 5, 5, true, false);	
				}
				
				else
				{
					panel.addCheckbox(v.getDisplayName(), check);
				}
				
				boolean selected = Boolean.parseBoolean(v.getValue());
							
				check.setSelected(selected);
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value != null)
        			{
        				check.setSelected(Boolean.parseBoolean((String) value));
        			}
				}
				
				toSave.put(v.getID(), check);
				
				check.addActionListener(markDirtyAction());
			}
			
			else if((type.equals("actor") || type.equals("joint") || type.equals("region")) && v.getName().equals("actor") && snippet.getSnippet().isActor() && snippet.getSnippet().getType().equals("actor"))
			{
				v.setValue("thisactor");
				addField(".", v, panel, true, true, 125);
			}
			
			//Identify ActorActions
			else if(type.equals("actor") || type.equals("joint") || type.equals("region"))
			{				
				//Hidden fields get a text field that doesn't take input
				if(hidden)
				{
					addField(".", v, panel, true, false, 125);
				}
				
				//Let the user know this field can only be set on actors placed inside a scene
				else if(snippet.getSnippet().isActor() && showButtons)
				{
					JLabel l = new JLabel("This field is only available on Actors placed inside a scene. " +
										   "Double-click the actor in the scene and click 'Enable Customization' to configure this field.");
					
					l.setForeground(Theme.TEXT_COLOR);			
					panel.addGenericRow(v.getDisplayName(), l);
				}
				
				//Otherwise let the user pick the actor, joint or region here
				else if((!snippet.getSnippet().isActor() || !showButtons))
				{
					JPanel typePanel = null;
					ActorAction act = null;				
					
					if(type.equals("actor"))
					{
						act = ActorAction.createActorAction(parentFrame, null, 90, 60, 0);					
					}
					
					else if(type.equals("joint"))
					{
						act = ActorAction.createJointAction(parentFrame, null, 90, 60, 0);					
					}
					
					else if(type.equals("region"))
					{
						act = ActorAction.createRegionAction(parentFrame, null, 90, 60, 0);					
					}
					
					// Compact pickers use 10×10 previews and are added to the panel by
					// addCompactVariableButton. The full layout gives actor previews an 80 px
					// height and joint or region previews a 20 px height.
					if(compact)
					{
						act.setCompact(true);
						act.setImageSize(10, 10);
						addCompactVariableButton(v, act, panel);
					}
					
					else if(type.equals("actor"))
					{
						typePanel = createVariablePanel(v, act, 100, 80);						
					}
					
					else
					{
						typePanel = createVariablePanel(v, act, 100, 20);											
					}
					
					if(!hidden && !compact)
					{
						panel.addGenericRow(v.getDisplayName(), typePanel);
					}
					
					// A stored String is parsed as an ID, and an unparsable one becomes 0. The ID
					// is then looked up in the scene model by type. For example, "12" on an actor
					// field refreshes the picker with sceneModel.getActor(12). A null or other
					// stored value refreshes with null.
					SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
								
					if(s != null)
					{
						Object value = s.getValue(v.getID());
											
						if(value instanceof String)
						{
							try
							{
								value = Integer.parseInt((String) value);
							}
							
							catch(Exception e)
							{
								value = 0;									
							}
						}
										
						if(value instanceof Integer)
						{
							int ID = (Integer) value;
										
							if(type.equals("actor"))
							{
								act.refresh(sceneModel.getActor(ID));
							}
											
							else if(type.equals("joint"))
							{										
								act.refresh(sceneModel.getJointSelection(ID));
							}
									
							else if(type.equals("region"))
							{										
								act.refresh(sceneModel.getRegionSelection(ID));
							}
						}

						else
						{
							act.refresh(null);
						}
					}
				}
			}
			
			else if(type.equals("color"))
			{							
				// The default is the variable's real value cast to Color. A stored String is read
				// as "r,g,b,a", so "255,0,0,255" gives opaque red, and any malformed string gives
				// black. Other non-null stored values are cast to Color directly.
				ColorComboBox color = new ColorComboBox();
				
				if(hidden)
				{
					color.setEditable(false);
					color.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), color, 5, 5, false, false);	
				}
				
				else
				{
					panel.addColorPicker(v.getDisplayName(), color);
				}
				
				color.setSelectedColor((Color) v.getRealValue());
				
				color.addActionListener(markDirtyAction());
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value instanceof String)
        			{
        				try
        				{
        					String[] parts = ((String) value).split(",");
        					int r = Integer.parseInt(parts[0]);
        					int g = Integer.parseInt(parts[1]);
        					int b = Integer.parseInt(parts[2]);
        					int a = Integer.parseInt(parts[3]);
        					value = new Color(r, g, b, a);
    					}
        				
        				catch(Exception e)
        				{
        					value = Color.black;
        				}
        			}
        			
        			if(value != null)
        			{
        				color.setSelectedColor((Color) value);
        			}
				}
				
				toSave.put(v.getID(), color);
			}
			
			else if(type.equals("sound"))
			{				
				// The list starts with a "no sound" entry. A stored String is parsed as a
				// Reference and resolved by ID, and any other stored value selects "no sound". A
				// resource that is not in the list leaves the current selection in place, because
				// the combo is not editable.
				JComboBox c = new JComboBox();
				c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
				remakeSoundDropdown(c, v);
				
				if(hidden)
				{
					c.setEditable(false);
					c.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);	
				}				
				
				else
				{
					panel.addDropdown(v.getDisplayName(), c, dropdownWidth);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value instanceof String)
        			{
        				Reference r = Reference.createReference((String) value);                			
        				c.setSelectedItem(G.getGame().getResource(r.getID()));
        			}
        			
        			else
        			{
        				c.setSelectedIndex(0);
        			}
				}
				
				toSave.put(v.getID(), c);
				
				c.addActionListener
				(
					 new ActionListener()
					 {
						public void actionPerformed(ActionEvent e)
						{
							doc.markAsDirty();
						}
					 }
				);
			}
			
			else if(type.equals("font"))
			{				
				// Works like the sound field, but over font resources with a "no font" first
				// entry.
				JComboBox c = new JComboBox();
				c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
				remakeFontDropdown(c, v);
				
				if(hidden)
				{
					c.setEditable(false);
					c.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);	
				}				
				
				else
				{
					panel.addDropdown(v.getDisplayName(), c, dropdownWidth);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value instanceof String)
        			{
        				Reference r = Reference.createReference((String) value);                			
        				c.setSelectedItem(G.getGame().getResource(r.getID()));
        			}
        			
        			else
        			{
        				c.setSelectedIndex(0);
        			}
				}
				
				toSave.put(v.getID(), c);
				
				c.addActionListener
				(
					 new ActionListener()
					 {
						public void actionPerformed(ActionEvent e)
						{
							doc.markAsDirty();
						}
					 }
				);				
			}
	
			else if(type.equals("actorgroup"))
			{			
				// The group list has no placeholder entry. A stored null or the text "null"
				// selects the first group. Otherwise the value is parsed as an ID and looked up.
				// For example, "abc" fails to parse, stays a String, finds no group, and so also
				// selects index 0.
				JComboBox c = new JComboBox();
				c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
				remakeGroupDropdown(c, v);
				
				if(hidden)
				{
					c.setEditable(false);
					c.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);	
				}
				
				else
				{
					panel.addDropdown(v.getDisplayName(), c, dropdownWidth);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value == null || value.equals("null"))
        			{
        				c.setSelectedIndex(0);
        			}
        			
        			else
        			{
        				try
        				{
        					value = Integer.parseInt(value + "");
        				}
        				
        				catch(Exception e)
        				{
        					c.setSelectedIndex(0);
        				}                			
                    	
                    	IGroup group = G.getGame().getActorGroups().get(value);
                    	
                    	if(group != null)
                    	{
                    		c.setSelectedItem(group);
                    	}
                    	
                    	else
                    	{
                    		c.setSelectedIndex(0);
                    	}
        			}
				}
				
				toSave.put(v.getID(), c);
				
				c.addActionListener(markDirtyAction());
			}				
			
			else if(type.equals("game-attribute"))
			{			
				// Attributes are matched by name against the stored String. If several share the
				// name, the last match wins. A non-String stored value selects the first entry
				// when the list is not empty.
				JComboBox c = new JComboBox();
				c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
				remakeGameAttributeDropdown(c, v);
				
				if(hidden)
				{
					c.setEditable(false);
					c.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);	
				}
				
				else
				{
					panel.addDropdown(v.getDisplayName(), c, dropdownWidth);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			Object value = s.getValue(v.getID());
        			
        			if(value instanceof String && value != null)
        			{
        				for(GameAttribute a : G.getGame().getAttributes().getAll())
        				{
        					if(a.getName().equals(value))
        					{
        						c.setSelectedItem(a);
        					}
        				}
        			}
        			
        			else
        			{
        				if(c.getModel().getSize() > 0)
        				{
        					c.setSelectedIndex(0);
        				}
        			}
				}
				
				toSave.put(v.getID(), c);
				
				c.addActionListener(markDirtyAction());
			}
			
			else if(type.equals("control"))
			{			
				// The stored value is converted to text with + "", so a missing value becomes
				// "null". Like any name that is not in the list, this leaves the current selection
				// unchanged.
				JComboBox c = new JComboBox();
				c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
				remakeControlDropdown(c, v);
				
				if(hidden)
				{
					c.setEditable(false);
					c.setEnabled(false);
				}
				
				else if(compact)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);	
				}
				
				else
				{
					panel.addDropdown(v.getDisplayName(), c, dropdownWidth);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
        			String value = s.getValue(v.getID()) + "";
        			
        			if(value != null)
        			{
        				c.setSelectedItem(value);
        			}
        			
        			else
        			{
        				c.setSelectedIndex(0);
        			}
				}
				
				toSave.put(v.getID(), c);
				
				c.addActionListener(markDirtyAction());
			}
			
			else if(type.equals("actortype"))
			{
				JPanel typePanel = null;
				ActorTypeAction act;
				
				if(compact)
				{
					act = new ActorTypeAction(this, null, COMPACT_IMG_SIZE, COMPACT_IMG_SIZE, 0, compact);	
					addCompactVariableButton(v, act, panel);
				}
				
				else
				{
					act = new ActorTypeAction(this, null, 90, 60, 0, compact);
					typePanel = createVariablePanel(v, act, 100, 80);
				}
														
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
					Object value = s.getValue(v.getID());
					
					if(value != null && value instanceof String)
					{						
						Reference r = Reference.createReference((String) value);
    					
						try
						{						
							act.refresh(((IActorType) G.getGame().getResource(r.getID())));							
						}
						
						catch(Exception e)
						{
							Debug.error("SnippetSheet : Actor Type field received a bad reference. Defaulting to empty.");
							act.refresh(null);
						}					
					}
					
					else
					{
						try
						{
							act.refresh(((IActorType) v.getRealValue()));						
						}
						
						catch(Exception e)
						{
							Debug.error("SnippetSheet : Actor Type field received a bad reference. Defaulting to empty.");
							act.refresh(null);
						}							
					}
				}
				
				// In the compact layout the row was already added by addCompactVariableButton, so
				// only the full, visible case adds it here.
				if(!hidden && !compact)
				{
					panel.addGenericRow(v.getDisplayName(), typePanel);
				}
			}
			
			else if(type.equals("scene"))
			{
				JPanel typePanel = null;
				SceneAction act;
				
				if(compact)
				{
					act = new SceneAction(this, null, COMPACT_IMG_SIZE, COMPACT_IMG_SIZE, 0, compact);
					addCompactVariableButton(v, act, panel);
				}
				
				else
				{
					act = new SceneAction(this, null, 88, 66, 0, compact);
					typePanel = createVariablePanel(v, act, 120, 90);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
					Object value = s.getValue(v.getID());
					
					if(value != null && value instanceof String && !value.equals(""))
					{						
        				act.refresh(G.getGame().getScene(Integer.parseInt("" + value)));
					}
					
					else
					{
						try
						{
							if(value instanceof Integer)
							{
								act.refresh(G.getGame().getScene((Integer) value));
							}
							
							else
							{
								act.refresh(((SceneModel) v.getRealValue()));									
							}
						}
						
						catch(Exception e)
						{
							Debug.error("SnippetSheet : Scene field received a bad reference. Defaulting to empty. " + value);
							act.refresh(null);
						}							
					}
				}
				
				if(!hidden && !compact)
				{
					panel.addGenericRow(v.getDisplayName(), typePanel);
				}
			}
			
			else if(type.equals("animation"))
			{				
				JPanel typePanel = null;
				AnimationAction act;
				
				//Use the Actor Type's animations, if possible
				if(doc.getResource() instanceof IActorType)
				{
					act = new AnimationAction(this, null, (IActorType) doc.getResource(), compact);
				}
				
				//Otherwise use the animations of the actor instance's type (or null)
				else
				{
					act = new AnimationAction(this, null, actorInstanceType, compact);
				}
				
				if(compact)
				{
					act.setImageSize(COMPACT_IMG_SIZE, COMPACT_IMG_SIZE);
					addCompactVariableButton(v, act, panel);
				}
				
				else
				{
					typePanel = createVariablePanel(v, act, 100, 80);
				}
				
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				if(s != null)
				{
					// The stored value may be an Animation object, in which case its name is used,
					// or already a String name.
					Object value = s.getValue(v.getID());
					
					if(value != null)
					{
						if(value instanceof callera.core.api.Animation)
						{
							value = ((callera.core.api.Animation) value).name;
						}
						
						String animationName = (String) value;
						act.refresh(animationName);
					}
					
					else if(v.getRealValue() instanceof callera.core.api.Animation)
					{
						act.refresh(((callera.core.api.Animation) v.getRealValue()).name);
					}
					
					//Otherwise the default value is the animation name
					else
					{
						act.refresh((String) v.getRealValue());
					}
				}
				
				// In the full layout, a hidden animation field or one on a non-actor snippet is
				// disabled and kept off the panel. Its button is still in toSave, so its value is
				// saved.
				if(!compact && (hidden || !snippet.getSnippet().isActor()))
				{
					typePanel.setEnabled(false);
				}
				
				else if(!compact)
				{
					panel.addGenericRow(v.getDisplayName(), typePanel);
				}
			}
			
			else if(type.equals("list"))
			{				
				// A stored ArrayList is handed to the editor itself, so edits change that same
				// list. Otherwise the default list is cloned, and ArrayList.clone is shallow, so
				// the elements stay shared. Without a template, the editor starts from an empty
				// list.
				SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
				
				ArrayList<ActorTypeReader.ListElement> value = new ArrayList<ActorTypeReader.ListElement>();
				
				if(s != null)
				{
					Object arr = s.getValue(v.getID());
					
					if(arr != null && arr instanceof ArrayList<?>)
					{
						value = (ArrayList<ActorTypeReader.ListElement>) arr;
					}
					
					else
					{
						value = (ArrayList<ActorTypeReader.ListElement>) ((ArrayList<ActorTypeReader.ListElement>) v.getRealValue()).clone();
					}
				}
				
				ListEditor listEditor = new ListEditor(value, doc);
				
				if(!hidden && !compact)
				{
					panel.addGenericRow(v.getDisplayName(), listEditor);
				}
				
				else if(!hidden)
				{
					panel.startRow();					
					panel.addCompactComponent(v.getDisplayName(), v.getDescription(), listEditor, 5, 5, true, false);	
				}
				
				// Hidden list editors are registered as well, so their values are still written by
				// save.
				toSave.put(v.getID(), listEditor);
			}
			
			// Only counted variables in the full layout get a wrapped description row (when the
			// description is non-blank) followed by a 20 px spacer row.
			if(added && !compact)
			{			
				if(!v.isHidden() && v.getDescription() != null && v.getDescription().trim().length() > 0)
				{
					JLabel l = new JLabel(HTML.wrap(v.getDescription()));
					l.setForeground(Theme.TEXT_COLOR.darker());
					l.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
					
					panel.addGenericRow("", l);
					
					panel.addGenericRow("", new JLabel());
				}
				
				if(!v.isHidden())
				{
					JPanel l = new JPanel();
					l.setOpaque(false);
					l.setPreferredSize(new Dimension(1, 20));
					
					panel.addGenericRow("", l);
				}
			}
		}
		
		catch(NullPointerException e)
		{
			Debug.error(e);
		}
	}
	
	/**
	 * Builds the compact picker: a transparent button that runs the action and has a down arrow
	 * painted at its right edge. For an 80 px wide button, the arrow is drawn at x = 70. A child
	 * label receives the preview image through the action's setImageLabel. The button is recorded
	 * in toSave and marks the document dirty when clicked.
	 */
	private void addCompactVariableButton(BaseVariable v, AbstractAction act, DialogPanel panel) 
	{		
		boolean hidden = v.isHidden();
		
		JLabel imageLabel = new JLabel();
		imageLabel.setOpaque(false);		
		imageLabel.setForeground(Theme.TEXT_COLOR);
		imageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		imageLabel.setVerticalTextPosition(SwingConstants.CENTER);
		
		JButton button = new JButton()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);					
				g.drawImage(downArrowIcon.getImage(), this.getWidth() - COMPACT_IMG_SIZE, 0, null);
			}			
		};
		
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setAction(act);
		// setAction copies the action's name into the button text. Clearing it leaves only the
		// child label visible.
		button.setText("");
		button.addActionListener(markDirtyAction());
		
		// On macOS the button gets a 13 px empty right border. Elsewhere it gets a 3 px left
		// margin.
		if(Util.isMacOSX())
		{
			button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 13));
			button.setMargin(new Insets(0, 0, 0, 0));
		}
		
		else
		{
			button.setMargin(new Insets(0, 3, 0, 0));
		}
		
		button.add(imageLabel);
		
		panel.startRow();
		panel.addCompactComponent(v.getDisplayName(), v.getDescription(), button, 5, 5, true, false);	
		
		toSave.put(v.getID(), button);		
		
		// Each of the three action kinds has its own setImageLabel. Any other action gets no
		// preview label.
		if(act instanceof MyAbstractAction)
		{
			((MyAbstractAction) act).setImageLabel(imageLabel);		
		}
		
		else if(act instanceof AnimationAction)
		{
			((AnimationAction) act).setImageLabel(imageLabel);
		}
		
		else if(act instanceof ActorAction)
		{
			((ActorAction) act).setImageLabel(imageLabel);
		}
	}
	
	/**
	 * Builds the full-layout picker: a rounded preview frame locked at width×height (preferred,
	 * minimum and maximum) holding a centered label with the text below the image, and next to it
	 * a GroupButton that runs the action. The panel is disabled for hidden variables, and the
	 * button is what gets recorded in toSave.
	 */
	private JPanel createVariablePanel(BaseVariable v, AbstractAction act, int width, int height)
	{
		boolean hidden = v.isHidden();
		
		//Load Image UI
		JLabel imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		imageLabel.setForeground(Theme.TEXT_COLOR);
		RoundedPanel spriteImage = new RoundedPanel(0);
		spriteImage.setLayout(new BorderLayout());
		spriteImage.setBackground(Theme.LIGHT_BG_COLOR);	
		spriteImage.setPreferredSize(new Dimension(width, height));
		spriteImage.setMinimumSize(new Dimension(width, height));
		spriteImage.setMaximumSize(new Dimension(width, height));
		spriteImage.add(imageLabel, BorderLayout.CENTER);
		GroupButton button = new GroupButton(4);
		button.disableEtching();
		button.setAction(act);
		button.addActionListener(markDirtyAction());
		
		//Load Image Panel
		JPanel typePanel = new JPanel();
		typePanel.setOpaque(false);
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
		typePanel.add(spriteImage);
		typePanel.add(Box.createHorizontalStrut(10));
		typePanel.add(button);
		typePanel.setEnabled(!hidden);
		
		toSave.put(v.getID(), button);
		
		if(act instanceof MyAbstractAction)
		{
			((MyAbstractAction) act).setImageLabel(imageLabel);		
		}
		
		else if(act instanceof AnimationAction)
		{
			((AnimationAction) act).setImageLabel(imageLabel);
		}
		
		else if(act instanceof ActorAction)
		{
			((ActorAction) act).setImageLabel(imageLabel);
		}
		
		return typePanel;
	}
	
	/**
	 * Returns a new listener on each call. Every action event it receives marks the document
	 * dirty.
	 */
	private ActionListener markDirtyAction()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doc.markAsDirty();
			}
		};
	}
	
	/**
	 * One dropdown choice: toString returns the name, so the combo shows the name, while save
	 * stores getValue.
	 */
	class Duple
	{
		public String name;
		public String value;
		
		public Duple(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String toString()
		{
			return name;
		}
		
		public String getValue()
		{
			return value;
		}
	}
	
	/**
	 * Reads dropdownData as lines of name=value, adds one Duple per line, and selects the line
	 * whose value equals the stored template value. If several match, the last one wins, and with
	 * no template or no match the first line is selected. For "Low=1\nHigh=2" with "2" stored,
	 * toSelect is 1 and "High" is shown. A malformed line such as "Low" or "Low=" fails inside the
	 * loop, before the combo reaches the panel or toSave, and false makes the caller fall back to
	 * a text field.
	 */
	private boolean makeDropdown(DialogPanel panel, BaseVariable v, boolean hidden, String dropdownData)
	{
		try
		{
			JComboBox c = new JComboBox();
			c.setUI((BasicComboBoxUI) CalleraComboBoxUI.createUI(c));
           	
           	SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
           	Object selectedValue = null;
           	
            if(s != null)
            {
    			selectedValue = s.getValue(v.getID());
    			Debug.error(v.getDisplayName());
    			Debug.error("We are looking for " + v.getValue());            			            			
            }
            
    		int toSelect = 0;
    		int counter = 0;
    		
    		int width = 200;
    		
    		if(compact)
    		{
    			width = 100;
    		}
    		
    		String[] lines = dropdownData.split("\n");
    		
        	for(String line : lines)
        	{
        		String[] parts = line.split("=");
        		String name = parts[0];
        		String value = parts[1];
        		
        		Duple d = new Duple(name, value); 				
        		
        		if(selectedValue != null)
        		{
        			if(selectedValue.equals(value))
        			{
        				toSelect = counter;
        			}
        		}
        		
        		c.addItem(d);
        		
        		counter++;
        	}
        	
			if(hidden)
			{
				c.setEditable(false);
				c.setEnabled(false);
			}
			
			else if(compact)
			{
				panel.startRow();					
				panel.addCompactComponent(v.getDisplayName(), v.getDescription(), c, 5, 5, true, false);			
			}
			
			else
			{
				panel.addDropdown(v.getDisplayName(), c, width);			
			}
			
			c.setSelectedIndex(toSelect);
			
			toSave.put(v.getID(), c);
			
			c.addActionListener(markDirtyAction());
			
			return true;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return false;
		}		
	}
	
	/**
	 * Puts a "no sound" entry first, then every SoundClip resource, and selects the one whose ID
	 * matches the variable's real value. If that value is not a clip, or the variable is null (as
	 * onDeleteResource passes), "no sound" stays selected.
	 */
	private void remakeSoundDropdown(JComboBox c, BaseVariable v)
	{
		ArrayList list = G.getGame().getResourcesOfType(SoundClip.class);
		
		c.addItem(lang.get("sb.var.edit.nosound"));
		c.setSelectedIndex(0);
		
    	for(Object o : list)
    	{
    		c.addItem(o);
    		
    		ISoundClip clip = null;
    		
    		if(v != null)
    		{
    			try
    			{
    				clip = (ISoundClip) v.getRealValue();
    			}
    			
    			catch(Exception e){}
    		}
    		
    		if(clip != null && clip.getID() == ((Resource) o).getID())
    		{
    			c.setSelectedItem(o);
    		}
    	}	
	}
	
	/**
	 * Works like remakeSoundDropdown for EditableFont resources. A null variable leaves "no font"
	 * selected.
	 */
	private void remakeFontDropdown(JComboBox c, BaseVariable v)
	{
		ArrayList list = G.getGame().getResourcesOfType(EditableFont.class);
		
		c.addItem(lang.get("sb.var.edit.nofont"));
		c.setSelectedIndex(0);
		
    	for(Object o : list)
    	{
    		c.addItem(o);
    		
    		EditableFont font = null;
    		
    		if(v != null)
    		{
    			font = (EditableFont) v.getRealValue();
    		}
    		
    		if(font != null && font.getID() == ((Resource) o).getID())
    		{
    			c.setSelectedItem(o);
    		}
    	}	
	}
	
	/**
	 * Lists every actor group with no placeholder entry and selects the one whose ID matches the
	 * variable's real value. With no match, the combo keeps the first item, which JComboBox
	 * selects when it is added.
	 */
	private void remakeGroupDropdown(JComboBox c, BaseVariable v)
	{
		HashMap<Integer, IGroup> list = G.getGame().getActorGroups();
		
		IGroup selected = null;
		
		if(v != null)
		{
			selected = (IGroup) v.getRealValue();
		}
		
    	for(Object o : list.values())
    	{
    		c.addItem(o);
    		
    		if(selected != null && selected.getID() == ((IGroup) o).getID())
    		{
    			c.setSelectedItem(o);
    		}
    	}
	}
	
	/**
	 * Lists every game attribute and selects the one whose ID matches the variable's real value.
	 * With no match, the first item stays selected.
	 */
	private void remakeGameAttributeDropdown(JComboBox c, BaseVariable v)
	{
		Collection<GameAttribute> list = G.getGame().getAttributes().getAll();
		
		GameAttribute selected = null;
		
		if(v != null)
		{
			selected = (GameAttribute) v.getRealValue();
		}
		
    	for(Object o : list)
    	{
    		c.addItem(o);
    		
    		if(selected != null && selected.getID() == ((GameAttribute) o).getID())
    		{
    			c.setSelectedItem(o);
    		}
    	}
	}
	
	private void remakeControlDropdown(JComboBox c, BaseVariable v)
	{
		// Control names are collected into a HashSet, so duplicate names appear once and the
		// listing order is not defined.
		Set<String> list = new HashSet<String>();
		
		for(IControl control : G.getGame().getNewController().values())
		{
			list.add(control.getName());
		}
		
		String selected = null;
		
		if(v != null)
		{
			selected = v.getValue();
		}
		
    	// The "no control" entry comes first. The control whose name equals the variable's value
    	// is then selected.
    	c.addItem(lang.get("sb.var.edit.nocontrol"));
    	if(v.getValue() == null || v.getValue().equals(""))
    	{
    		c.setSelectedIndex(0);
    	}
    	
    	for(Object o : list)
    	{
    		c.addItem(o);
    		
    		if(selected != null && selected.equals(o))
    		{
    			c.setSelectedItem(o);
    		}
    	}
	}
	
	/**
	 * Creates an AutoVerifyField and registers its text field in fields, toSave and errorLabels.
	 * It is added to autofields only when it is neither ignored nor hidden. Hidden fields are
	 * disabled and kept off the panel. The initial text is the variable's value, then replaced by
	 * the template value, or by the instance's own value when there is no template.
	 */
	private void addField(String error, BaseVariable v, DialogPanel panel, boolean hidden, boolean ignore, int desiredWidth)
	{

		try
		{
			JLabel errLabel = new JLabel();
			errLabel.setForeground(Color.white.darker());
			AutoVerifyField field;		
			
			if(compact)
			{			
				// In the compact layout the width is always 100 and the field carries its own
				// error text by type. In the full layout the field gets no message, and errLabel
				// beside it carries the feedback instead.
				desiredWidth = 100;
				
				if(v.getType().equals("float") || v.getType().equals("number") || v.getType().equals("number"))
				{
					field = new AutoVerifyField(this, lang.get("sb.error.number"));				
				}
				
				else
				{
					field = new AutoVerifyField(this, lang.get("sb.error.text"));									
				}
			}
			
			else
			{
				field = new AutoVerifyField(this, "");
				field.disableErrorIcon();
			}		
			
			if(hidden)
			{
				field.getTextField().setEditable(false);
				field.getTextField().setEnabled(false);
			}
			
			else if(compact)
			{
				panel.startRow();					
				panel.addCompactComponent(v.getDisplayName(), v.getDescription(), field, 5, 5, true, false);			
			}
			
			else
			{
				panel.addTextFieldRestrictedWidth(v.getDisplayName(), field, errLabel, null, desiredWidth);			
			}
			
			fields.put(field.getTextField(), v);
			
			if(!ignore && !hidden)
			{
				autofields.add(field);
			}
			
			toSave.put(v.getID(), field.getTextField());
	
			errorLabels.put(field.getTextField(), errLabel);
			
			field.setText(v.getValue());
			    
			SnippetInstance s = snippetTemplates.get(snippet.getSnippet().getID());
			
			Debug.error("looking for: " + snippet.getSnippet().getID());
			
			Debug.error(snippetTemplates);
			Debug.error(snippet.getValues());
			
			 if(s != null)
             {    			
 	            Object value = s.getValue(v.getID());
 	            Debug.error("Name: " + v.getName());
 	            Debug.error("Val: " + value);
 	            Debug.error(s.getValues());
 	            
 	            if(value != null)
 	            {
 	            	// A template value for a text field is expected to be a String.
 	            	field.setText((String) value);
 	            }
             }
			
			 //Without a template, use the instance's own value
			 else
			 {
				 Object value = snippet.getValue(v.getID());
				 
				 if(value != null)
				 {
	 	            field.setText((String) value);				 
				 }
			 }
			
			// The listener is attached only after all setText calls, so filling the field does not
			// mark the document dirty. Only insertions and removals count as edits.
			field.getTextField().getDocument().addDocumentListener
			(
				new DocumentListener()
				{
					public void insertUpdate(DocumentEvent e) 
					{
						doc.markAsDirty();
					}

					public void removeUpdate(DocumentEvent e) 
					{	
						doc.markAsDirty();
					}

					public void changedUpdate(DocumentEvent e){}					
				}
			 );
		}
		
		catch(NullPointerException e)
		{
			Debug.error(e);
		}
		
	}
	
	/**
	 * Returns false at the first auto-verified field that fails, and true when all pass or when
	 * there are none. Hidden and ignored fields are never checked.
	 */
	public boolean verify()
	{
		for(AutoVerifyField field : autofields)
		{
			boolean result = field.verify();			
						
			if(!result)
			{
				Debug.error("Bad Field contains: " + field.getText());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Fields with no variable, hidden variables, actor-typed variables and string or text types
	 * always pass. For other types the trimmed text must be non-empty, and int fields must parse
	 * with Integer.parseInt, while float and number fields must parse with Float.parseFloat. For
	 * example, " 42 " on an int field passes with an OK label, "4.5" gets the ERROR label, and ""
	 * gets REQUIRED. Other types pass with any non-empty text and leave the label unchanged.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		BaseVariable v = fields.get(field);
		
		if(v == null || v.isHidden() || v.getType().equals("actor"))
		{
			return true;
		}
		
		else if(v.getType().equals("string") || v.getType().equals("text"))
		{
			return true;
		}
		
		else if(text != null)
		{
			text = text.trim();
		}
		
		boolean nullText = text == null;
		boolean emptyText = text.length() == 0;
		
		boolean result = !nullText && !emptyText;
		
		if(result)
		{
			if(v.getType().equals("int"))
			{
				try
				{
					int value = Integer.parseInt(text);
					refreshErrorLabel("", LabelType.OK, errorLabels.get(field));				
				}
				
				catch(NumberFormatException e)
				{
					refreshErrorLabel(lang.get("sb.error.integer"), LabelType.ERROR, errorLabels.get(field));				
					return false;
				}
			}
			
			else if(v.getType().equals("float") || v.getType().equals("number"))
			{
				try
				{
					float value = Float.parseFloat(text);
					refreshErrorLabel("", LabelType.OK, errorLabels.get(field));
				}
				
				catch(NumberFormatException e)
				{
					refreshErrorLabel(lang.get("sb.error.number"), LabelType.ERROR, errorLabels.get(field));				
					return false;
				}
			}			
			
			return true;
		}
		
		else
		{
			if(v.getType().equals("int"))
			{
				refreshErrorLabel(lang.get("sb.error.integer"), LabelType.REQUIRED, errorLabels.get(field));									
			}	
			else if(v.getType().equals("float") || v.getType().equals("number"))
			{
				refreshErrorLabel(lang.get("sb.error.number"), LabelType.REQUIRED, errorLabels.get(field));									
			}
			else
			{
				refreshErrorLabel(lang.get("sb.error.text"), LabelType.REQUIRED, errorLabels.get(field));				
			}
		
			return false;
		}
	}
	
	/**
	 * Selects the icon that refreshErrorLabel shows: the required, error or ok image.
	 */
	private static enum LabelType
	{
		REQUIRED, ERROR, OK;
	}
	
	/**
	 * Loads the icon for the state on every call and replaces the label's text. An empty message
	 * with OK clears the text and shows the ok icon.
	 */
	public void refreshErrorLabel(String msg, LabelType type, JLabel label)
	{
		if(type == LabelType.ERROR)
		{
			label.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		
		else if(type == LabelType.REQUIRED)
		{
			label.setIcon(Loader.loadIcon("res/common/validate/required.png"));
		}
		
		else
		{
			label.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}
		
		label.setText(msg);
	}
	
	/**
	 * Writes nothing and returns false if verify fails. Otherwise it converts every widget in
	 * toSave into a value and writes it to the instance under the same variable ID. Values come
	 * out as text, booleans as "true" or "false", colors as Color objects, resources as reference
	 * strings, groups as Integer IDs, attributes as names, and pickers as names, IDs or -1.
	 */
	public boolean save()
	{
		Debug.error("Saving Snippet: " + snippet.getSnippet().getName());
		
		if(verify())
		{
			for(Entry<Integer, JComponent> e : toSave.entrySet())
			{				
	            JComponent c = e.getValue();
	            
	            // The widget's own toString is the value kept when none of the branches below
	            // match.
	            Object val = c.toString();
	            
	            if(c instanceof JTextField)
	            {	           	            
	            	val = ((JTextField) c).getText();
	            }
	            
	            else if(c instanceof ListEditor)
	            {
	            	ListEditor editor = (ListEditor) c;
	            	val = editor.getModel();
	            }
	            
	            else if(c instanceof JCheckBox)
	            {	           	            
	            	val = "" + ((JCheckBox) c).isSelected();
	            }
	            
	            else if(c instanceof ColorComboBox)
	            {	           	            
	            	val = ((ColorComboBox) c).getSelectedColor();
	            }
	            
	            else if(c instanceof JComboBox)
	            {
	            	Object value = ((JComboBox) c).getSelectedItem();
	            	
	            	Debug.error("Value: " + value);
	            	
	            	if(value instanceof Duple)
	            	{	 
	            		val = ((Duple) value).getValue();
	            	}
	
	    	       	else if(value instanceof Resource)
	    	       	{
	    	       		try
	    	       		{
	    	       			val = ((Resource) value).getReferenceCopy().toString();
	    	       		}	          
	    	       		
	    	       		catch(Exception ex)
	    	       		{
	    	       			Debug.log("Default value chosen. What now?");
	    	       		}        			
	    	       	}		
	    	       	
	    	       	else if(value instanceof IGroup)
	    	       	{
	    	       		val = ((IGroup) value).getID();
	    	       	}
	    	       	
	    	       	else if(value instanceof GameAttribute)
	    	       	{
	    	       		val = ((GameAttribute) value).getName();
	    	       	}
	    	       	
	    	       	else if(value instanceof String)
	    	       	{
	    	       		val = value;
	    	       	}
	    	       	
	    	       	else
	    	       	{
	    	       		// Any other selection, including none, is stored as the null reference.
	    	       		val = Reference.getNullReference();
	    	       	}
	            }
	            
	            else if(c instanceof JButton)
	            {
	            	JButton button = (JButton) c;
					if(button.getAction() instanceof ActorTypeAction)
					{
						ActorTypeAction a = (ActorTypeAction) button.getAction();
						IActorType value = a.model;
						
	            		if(value != null)
	            		{
	            			val = value.getReferenceCopy().toString();
	            		}
	            		
	            		else
	            		{
	            			val = Reference.getNullReference();
	            		}
					}
					
					else if(button.getAction() instanceof AnimationAction)
					{
						AnimationAction a = (AnimationAction) button.getAction();
						callera.core.lib.sprite.Animation value = a.getChosenAnimation();
						
						if(value != null)
	            		{
							val = value.getName();
	            		}
						
						else
	            		{
	            			val = "";
	            		}						
					}
					
					else if(button.getAction() instanceof SceneAction)
					{
						SceneAction a = (SceneAction) button.getAction();
						SceneModel value = a.getChosenScene();
						
						// A scene picker with no chosen scene stores -1.
						if(value != null)
	            		{
							val = value.getID();
	            		}
						
						else
	            		{
	            			val = -1;
	            		}						
					}
					
					else if(button.getAction() instanceof ActorAction)
					{
						ActorAction a = (ActorAction) button.getAction();
						val = -1;
						
						if(a.model instanceof ActorSelection)
						{
							ActorSelection value = (ActorSelection) a.model;
							
							if(value != null)
		            		{
								val = value.getActor().getID();
		            		}							
						}
						
						else if(a.model instanceof JointSelection)
						{
							JointSelection value = (JointSelection) a.model;
							
							if(value != null)
		            		{
								val = value.getJoint().ID;
		            		}							
						}
						
						else if(a.model instanceof RegionSelection)
						{
							RegionSelection value = (RegionSelection) a.model;
							
							if(value != null)
		            		{
								val = value.getRegion().getID();
		            		}							
						}
						
						else if(a.model instanceof TerrainRegionSelection)
						{
							TerrainRegionSelection value = (TerrainRegionSelection) a.model;
							
							if(value != null)
		            		{
								val = value.getTerrainRegion().getID();
		            		}							
						}
					}
					
					else
					{
						val = -1;
					}
	            }
	       		snippet.setValue(e.getKey(), val);
	       		Debug.error("Instance Value: " + val);
			}
			
			return true;
		}
		
		else
		{
			return false;
		}
	}
	
	/**
	 * Called when a resource is deleted. A combo whose selected item has the deleted resource's ID
	 * is rebuilt with no variable, so its placeholder is selected. An actor-type picker holding
	 * that ID is cleared. An actor picker whose selected actor's type has that ID is cleared. Each
	 * change marks the document dirty.
	 */
	public void onDeleteResource(AbstractResource resource)
	{
		for(Entry<Integer, JComponent> e : toSave.entrySet())
		{
			JComponent c = e.getValue();
			c.toString();
			
	       	if(c instanceof JComboBox)
	       	{
				Object value = ((JComboBox) c).getSelectedItem();
				
	    	   	if(value instanceof Resource)
	    	   	{
	    	   		Resource r = (Resource) value;
	    	   		
	    	   		if(r.getID() == resource.getID())
	    	   		{
	    	   			JComboBox combo = (JComboBox) c;
	    	   			// The rebuild uses the font list when the removed item was a font and the
	    	   			// sound list otherwise. The deleted item is then removed in case the
	    	   			// game's list still returns it.
	    	   			combo.removeAllItems();
	    	   			
	    	   			if(r instanceof EditableFont)
	    	   			{
	    	   				remakeFontDropdown(combo, null);
	    	   			}
	    	   			
	    	   			else
	    	   			{
	    	   				remakeSoundDropdown(combo, null);
	    	   			}
	    	   			
	    	   			combo.removeItem(r);
	    	   			doc.markAsDirty();
	    	   		}
	    	   	}		    	       	
	       	}
	       	
	       	else if(c instanceof JButton)
	       	{
				JButton button = (JButton) c;
				if(button.getAction() instanceof ActorTypeAction)
				{
					ActorTypeAction a = (ActorTypeAction) button.getAction();
					IActorType value = a.model;
					
	        		if(value != null && resource != null)
	        		{
	        			if(value.getID() == resource.getID())
	        			{
	        				// Clearing the model makes save store the null reference for this
	        				// field.
	        				a.model = null;
	        				doc.markAsDirty();
	        			}
	        		}					
				}
				
				else if(button.getAction() instanceof ActorAction)
				{
					ActorAction a = (ActorAction) button.getAction();
					
					if(a.model instanceof ActorSelection)
					{
						ActorSelection value = (ActorSelection) a.model;																				
						// The selected actor is cast to ActorInstance to reach its actor type, and
						// that type's ID is compared with the deleted resource's ID.
						ActorInstance ai = (ActorInstance) value.getActor();
						IActorType type = ai.getActorType();						
						
						if(type.getID() == resource.getID())
						{
							a.model = null;
	        				doc.markAsDirty();
						}
					}					
				}
	       	}
		}
	}
}
