/*
 * Edits one actor group through a name field, a description area and a grid of toggle buttons
 * marking which other groups it collides with. The description is written to the group on each
 * insert or removal, while the name is written only by commitChanges. For an existing group, each
 * toggle updates the parent page's collision set for this group. It notifies the page unless the
 * change came from check or uncheck. Groups with ID 3 or lower are shown read-only.
 */
package callera.sw.editors.game.cgroups;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public class CGroupSheet extends JPanel implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private IGroup model;
	private Color backgroundColor;
	private AutoVerifyField nameField;
	private JTextArea descriptionField;
	private AbstractButton button;
	private JPanel cPanel;
	private CGroupsPage parentPanel;
	private boolean isNew;
	
	private HashMap<IGroup, TabGroupButton> buttons;
	
	//Used to prevent circular event calls
	private boolean manualSet = false;
	/**
	 * Constructs a new panel for editing a collision group
	 * 
	 */
	public CGroupSheet(CGroupsPage parentPanel, boolean isNew, IGroup group, AbstractButton button)
	{
		// Uses the editor's default background colour.
		this(parentPanel, isNew, group, button, Theme.EDITOR_BG_COLOR);
	}
	
	public CGroupSheet(CGroupsPage parentPanel, boolean isNew, IGroup group, AbstractButton button, Color backgroundColor)
	{
		this.parentPanel = parentPanel;
		this.isNew = isNew;
		this.model = group;
		this.backgroundColor = backgroundColor;
		
		// Supplying a private button when none is given means verifyText always has a button to
		// enable or disable.
		if(button == null)
		{
			button = new GroupButton(0);
		}
		
		this.button = button;
				
		setLayout(new FlowLayout(FlowLayout.LEADING));
		setBackground(backgroundColor);
		add(createMain(), BorderLayout.CENTER);
		
		// Running the name check once at construction makes the button's enabled state match the
		// starting name, for example an empty name for a new group.
		verify();
	}
	
	public JPanel createMain()
	{
		DialogPanel panel = new DialogPanel(backgroundColor);
		
		nameField = new AutoVerifyField(this, "");
		nameField.setText(model.getName());
		// IDs 0 to 3 belong to default groups, so ID 3 is locked and ID 4 is editable.
		nameField.getTextField().setEditable(model.getID() > 3);
		nameField.getTextField().setEnabled(model.getID() > 3);
		
		panel.addTextField(lang.get("att.name"), nameField);
		
		descriptionField = new JTextArea(5, 30);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText(model.getDescription());
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		descriptionField.setEditable(model.getID() > 3);
		descriptionField.setEnabled(model.getID() > 3);
		
		if(model.getID() <= 3)
		{			
			// This note is set before the document listener is attached, so setting it does not go
			// through the listener into the group's description.
			descriptionField.setText("Default groups cannot be edited or removed.");
		}
		
		descriptionField.getDocument().addDocumentListener(new DocumentListener()
		{			
			@Override
			public void removeUpdate(DocumentEvent event)
			{
				model.setDescription(descriptionField.getText());
			}			
			@Override
			public void insertUpdate(DocumentEvent event)
			{
				model.setDescription(descriptionField.getText());
			}			
			@Override
			public void changedUpdate(DocumentEvent event) {}
		});
				
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 100));
		panel.addGenericRow(lang.get("actor.description"), scroll);
		
		panel.addGenericRow(" ", Box.createVerticalStrut(25));
				
		cPanel = new JPanel();
		cPanel.setOpaque(false);
					
		int n = G.getGame().getActorGroups().size();
		// Rows are n/2 rounded up: with 5 groups, 5/2 = 2 plus 1 for the odd remainder gives 3
		// rows of 2. The count includes groups that the grid later skips, so some cells may stay
		// empty.
		cPanel.setLayout(new GridLayout((n / 2) + ((n % 2 == 0) ? 0 : 1), 2, 10, 10));
		refreshCollisionPanel();
		
		// Three cases: an existing ordinary group shows the collision grid; the tile and region
		// groups show a no-collision note; a new group shows neither, and its grid is built but
		// never added.
		if(!isNew && model.getID() != Game.TILE_NO_GROUP_ID && model.getID() != Game.REGION_GROUP_ID)
		{
			panel.addGenericRow(lang.get("groups.collideswith"), cPanel);
		}
		else if(model.getID() == Game.TILE_NO_GROUP_ID || model.getID() == Game.REGION_GROUP_ID)
		{
			JLabel l = new JLabel(HTML.wrap(lang.get("groups.nocollide")));
			l.setForeground(Theme.TEXT_COLOR);
			panel.addGenericRow(" ", l);
		}
		
		panel.finishBlock();
		panel.addVerticalGlue();

		return panel;
	}
	
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		text = text.trim();
		boolean result = text != null && text.length() > 0;
		// A non-empty name is still rejected when the game's containsGroup reports it for this
		// group.
		result = result && !G.getGame().containsGroup(model, text);
		button.setEnabled(result);
		return result;
	}
	
	public void commitChanges()
	{
		// The name reaches the group only here; the description was already copied live and is
		// written again.
		model.setName(nameField.getText());
		model.setDescription(descriptionField.getText());
	}
	
	public void refreshCollisionPanel()
	{
		cPanel.removeAll();
		// A fresh map on each refresh drops buttons for groups that are gone.
		buttons = new HashMap<IGroup, TabGroupButton>();
								
		for(final IGroup g : G.getGame().getActorGroups().values())
		{
			//Don't list special groups
			if(model.getID() != Game.TILE_NO_GROUP_ID && model.getID() != Game.REGION_GROUP_ID && g.getID() >= 0 && g.getID() != Game.TILE_NO_GROUP_ID && g.getID() != Game.REGION_GROUP_ID)
			{		
				final TabGroupButton b = new TabGroupButton(0, g.getName());
				b.switchToBlueTheme2();
				b.setMinimumSize(new Dimension(1, 25));
				cPanel.add(b);
				buttons.put(g, b);
				
				if(!isNew)
				{
					// Existing groups start with the targets already stored in the parent page's
					// set for this group checked; sheets with no parent page start with none
					// checked.
					if(parentPanel != null && parentPanel.getModel().get(model) != null && parentPanel.getModel().get(model).contains(g))
					{
						check(g);
					}
				}
				
				b.addActionListener(new ActionListener()
				{						
					@Override
					public void actionPerformed(ActionEvent ae)
					{				
						if(isNew)
						{
							// A new group has no collision set yet, so toggles change nothing in
							// the model.
							return;
						}
												
						if(b.isSelected())
						{	
							// The selection is recorded in the parent page's collision set for
							// this group.
							parentPanel.model.get(model).add(g);
							if(!manualSet)
							{
								// Only user clicks notify the page; changes made through check or
								// uncheck skip this so the page is not called back for its own
								// update.
								parentPanel.addedCollisionGroup(model, g);
							}
						}
						
						else
						{		
							parentPanel.model.get(model).remove(g);
							
							if(!manualSet)
							{
								parentPanel.removedCollisionGroup(model, g);
							}
						}
					}
				});					
			}
		}
				
		revalidate();
		repaint();
	}
	
	public IGroup getGroup()
	{
		return model;
	}
	
	public boolean isGroupSelected(IGroup g)
	{
		// Groups that have no button, such as special groups, report false.
		if(buttons.get(g) != null)
		{
			return buttons.get(g).isSelected();
		}
		
		return false;
	}
	
	public void check(IGroup g)
	{
		// The flag is raised only for the duration of setSelected and lowered again afterwards.
		manualSet = true;
		
		if(buttons.get(g) != null)
		{
			buttons.get(g).setSelected(true);
		}
		
		manualSet = false;
	}
	
	public void uncheck(IGroup g)
	{
		manualSet = true;
		
		if(buttons.get(g) != null)
		{
			buttons.get(g).setSelected(false);
		}
		
		manualSet = false;
	}
}
