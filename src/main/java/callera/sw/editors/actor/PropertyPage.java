/*
 * Builds the Properties tab of the actor editor, with rows for renaming the actor type, its
 * description, its group and, in mobile projects, its atlas. The name field calls back into
 * verifyText on this page, which updates the status label and enables the rename button only for a
 * new, unique, well-formed name. Group and description edits only mark the document dirty and
 * reach the model in save(). Atlas choices are written to the model at once. The refreshing flag
 * stops the dirty-marking listeners from reacting while refresh() rebuilds the group list.
 */
package callera.sw.editors.actor;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseGroup;
import callera.core.engine.base.BaseSnippet;
import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableSprite;
import callera.sw.editors.game.atlas.AtlasComboBoxModel;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

/**
 * This is the "Properties" tab when editing an actor. 
 */
@SuppressWarnings("serial")
public final class PropertyPage extends JPanel implements FieldVerifier
{ 
	private static LanguagePack lang = LanguagePack.get();
	
	private IActorType model;
	private ActorTab tab;
	private AutoVerifyField nameField;
	private JLabel errorRow;
	/**
	 * Holds BaseGroup objects, so selection and save work with group IDs directly rather than
	 * names.
	 */
	private JComboBox groupChooser;
	private JComboBox atlasChooser;
	private JTextArea descriptionField;
	
	private GroupButton okButton;
	
	private enum LabelType
	{
		REQUIRED, ERROR, OK
	}
	
	public PropertyPage(ActorTab tab, IActorType model)
	{
		super();
		this.tab = tab;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
	}
	
	public void dispose()
	{
		model = null;
		tab = null;
		
		nameField.dispose();
		nameField = null;
		
		errorRow = null;
		atlasChooser = null;
		
		groupChooser.removeActionListener(groupListener);
		groupChooser = null;
		
		okButton = null;
		groupListener = null;
		
		removeAll();
		setVisible(false);
	}
	
	/**
	 * Set only while refresh() runs, so that the items refresh removes and re-adds do not count as
	 * user edits.
	 */
	private boolean refreshing = false;
	
	/**
	 * Rebuilds the group list from the game's actor group map and keeps the previous selection by
	 * matching group ID. If the previous group is gone, it falls back to the group whose ID is
	 * Game.ACTOR_GROUP_ID. If that group is missing too, the index stays -1 and the selection is
	 * cleared.
	 */
	public void refresh()
	{
		refreshing = true;
		
		BaseGroup oldGroup = (BaseGroup) groupChooser.getSelectedItem();
		
		// The combo box is empty on the first call from createContentPanel, so the model's stored
		// group serves as the previous selection.
		if(oldGroup == null)
		{
			oldGroup = (BaseGroup) G.getGame().getActorGroups().get(model.getGroupID());
		}		
		
		BaseGroup toSelect = null;
		
		groupChooser.removeAllItems();
		
		int actorGroupIndex = -1;
		int counter = 0;
		
		Iterator i = G.getGame().getActorGroups().values().iterator();
		while(i.hasNext())
		{
			BaseGroup g = (BaseGroup) i.next();
			groupChooser.addItem(g);
			
			if(oldGroup != null && g.getID() == oldGroup.getID())
			{
				toSelect = g;
			}
			
			//As long as we have the for loop, might as well get this ready
			if(g.getID() == Game.ACTOR_GROUP_ID)
			{
				actorGroupIndex = counter;
			}
			
			counter++;
		}
		
		if(toSelect == null)
		{
			groupChooser.setSelectedIndex(actorGroupIndex);
		}
		
		else
		{
			groupChooser.setSelectedItem(toSelect);
		}
		
		// Marks the document dirty when the group that was selected before no longer is. For
		// example, when it was deleted and the actor fell back to the default actor group.
		if(oldGroup != null && !oldGroup.equals((BaseGroup) groupChooser.getSelectedItem()))
		{
			setDirty();
		}
		
		groupChooser.setBackground(Theme.INPUT_COLOR);
		refreshing = false;
	}
	
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));

		// Lets the user drag the application window by this bar.
		new WindowDragger(SW.get(), bottomBar);
		
		return bottomBar;
	}
	
	public void mountMenu(JComponent editMenu)
	{
		//Nothing
	}
	
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	/**
	 * Only marks the document dirty. The chosen group reaches the model in save().
	 */
	private ActionListener groupListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if(!refreshing)
			{
				setDirty();
			}
		}
	};
	
	/**
	 * Writes the atlas at once and flags the sprite to be written, even during refresh. The combo
	 * index is used as the atlas ID, so the combo order must match atlas IDs.
	 */
	private ActionListener atlasListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			model.setAtlasID(atlasChooser.getSelectedIndex());
			((EditableSprite) model.getSprite()).markAsMustWrite();
			
			if(!refreshing)
			{
				setDirty();
			}
		}
	};

	public JComponent createContentPanel()
	{
		//MAIN PANEL
		//THE MENU ITSELF
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		
		DialogPanel mainPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		panel.add(mainPanel, BorderLayout.WEST);
		mainPanel.setPreferredSize(new Dimension(550, 1));
		
		//GENERAL INFORMATION
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		mainPanel.addHeader(lang.get("actor.rename"));
		
		//RENAME ACTOR TYPE
		okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText(lang.get("actor.rename"));
		okButton.disableEtching();
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Renames to the trimmed text. The button is enabled only after verifyText has
				// accepted that name.
				tab.rename(nameField.getText().trim());
			}
		});
		
		nameField = new AutoVerifyField(this, "");
		nameField.disableErrorIcon();
		nameField.setText(model.getName());
		mainPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField, okButton, errorRow);	
		
		mainPanel.finishBlock();
		mainPanel.finishBlock();
		
		//PROPERTIES
		mainPanel.addHeader(lang.get("actor.props"));
		
		descriptionField = new JTextArea(10, 5);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText(model.getDescription());
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		
		descriptionField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				// Insert and remove cover all typing in a plain-text area. changedUpdate only
				// reports attribute changes, so it is left empty. The text itself is copied to the
				// model in save().
				tab.getDocument().markAsDirty();
			}

			public void removeUpdate(DocumentEvent e)
			{
				tab.getDocument().markAsDirty();
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 100));
		mainPanel.addGenericRow(lang.get("actor.description"), scroll);
		
		mainPanel.finishBlock();
		mainPanel.finishBlock();
		
		//Group
		mainPanel.addHeader(lang.get("actor.regroup"));
		groupChooser = new JComboBox();
		// Runs before groupListener is attached, so the initial fill cannot mark the document
		// dirty.
		refresh();
		
		//Default
		BaseGroup group = (BaseGroup) G.getGame().getActorGroups().get(model.getGroupID());
		// Re-applies the model's group. When the ID is unknown, the first entry is chosen, which
		// overrides refresh's actor-group fallback.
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
		
		// Replaces the action set above, so the button switches the game center to its groups view
		// instead.
		button.setAction(new AbstractAction(lang.get("actor.group.edit"))
		{
			public void actionPerformed(ActionEvent e)
			{
				SW.get().getApp().getGameCenter().switchToCGroups();
				SW.get().switchToGameCenter();
			}
		});

		mainPanel.addDropdownButtonCombo(lang.get("actor.group"), groupChooser, button);
		
		mainPanel.finishBlock();
		JLabel desc = new JLabel("<html>" + lang.get("actor.regroup.info") + "</html>");
		desc.setForeground(Theme.TEXT_COLOR.darker());
		mainPanel.addGenericRow(desc);
		mainPanel.finishBlock();
		
		mainPanel.finishBlock();
		
		if(G.getGame().isMobileProject())
		{
			mainPanel.addHeader("Mobile-Specific");
		}
		
		button = new GroupButton(0);
		button.setText("Preview Atlas");
		button.disableEtching();
		button.setAction(new AbstractAction("Preview Atlas")
		{
			public void actionPerformed(ActionEvent e)
			{
				// Uses the combo index as the key into the game's atlases, matching how
				// atlasListener stores it.
				int ID = atlasChooser.getSelectedIndex();
				XCodeProjectWriter.previewAtlas(ID, G.getGame().getAtlases().get(ID).isPVR());
			}	
		});
		
		atlasChooser = new JComboBox(new AtlasComboBoxModel());
		// Attached before the initial selection, so any action event that selection raises goes
		// through atlasListener.
		atlasChooser.addActionListener(atlasListener);
		atlasChooser.setSelectedIndex(model.getAtlasID());
		
		// The atlas row is shown only for mobile projects. The chooser still exists otherwise, so
		// save() always reads its index.
		if(G.getGame().isMobileProject())
		{
			mainPanel.addDropdownButtonCombo("Atlas", atlasChooser, button);
			mainPanel.finishBlock();
			
			desc = new JLabel("If your game has many graphics, consider placing related, less common ones in a separate atlas.");
			desc.setForeground(Theme.TEXT_COLOR.darker());
			mainPanel.addGenericRow(desc);
			mainPanel.finishBlock();
		}
		
		mainPanel.addFinalRow(new JLabel());
		
		// Runs after okButton and errorRow exist, since validation writes to both.
		verify();
		
		return panel;
	}
	
	/**
	 * Requires a selected group; a cleared selection would leave g null.
	 */
	public void save()
	{
		BaseGroup g = (BaseGroup) groupChooser.getSelectedItem();
		model.setGroupID(g.getID());
		model.setAtlasID(atlasChooser.getSelectedIndex());
		model.setDescription(descriptionField.getText());
	}
	
	private boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts a non-blank name made only of letters, digits, underscores and whitespace, e.g.
	 * "Hero 2". The name must not belong to another actor type, a scene or a snippet. Blank or
	 * malformed text disables the rename button but still returns true.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = text != null && text.trim().length() > 0;
		boolean valid = text == null || text.trim().length() <= 0 || text.matches("[a-zA-Z0-9_\\s]*");
		result = result && valid;
		ArrayList<Resource> list = G.getGame().getResourcesOfType(IActorType.class);
				
		if(result)
		{
			text = text.trim();
					
			for(Resource r : list)
			{ 
				//OK
				if(r.getName().equals(text) && r.getName().equals(model.getName()))
				{
					okButton.setEnabled(false);
					refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
					return true;
				}
			
				//ERROR
				else if(r.getName().equals(text) && !r.getName().equals(model.getName()))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}
			
			//Make sure the name does NOT match a scene or snippet
			for(SceneModel m : G.getGame().getScenes())
			{
				if(m.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}					
			}
			
			for(BaseSnippet s : G.getGame().getSnippets())
			{
				if(s.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}					
			}
			
			if(result)
			{
				refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
			}
			
			okButton.setEnabled(result);
			return result;
		}
		
		else
		{
			okButton.setEnabled(false);
			if(!valid)
			{
				refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
			}
			
			else
			{
				refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
			}
			return true;
		}
	}
	
	/**
	 * Picks the icon by type (error, required, otherwise ok) and shows the message beside the name
	 * field.
	 */
	public void refreshErrorLabel(String msg, LabelType type)
	{
		if(type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		
		else if(type == LabelType.REQUIRED)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/required.png"));
		}
		
		else
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}
		
		errorRow.setText(msg);
	}
}
