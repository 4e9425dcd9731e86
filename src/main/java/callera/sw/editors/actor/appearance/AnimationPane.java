/*
 * Edits one animation of a sprite. The top is a form for the name, the looping flag, the origin
 * point and the texture atlas; below it is an AnimationEditor frame list with a button bar for
 * importing, editing, removing, reordering, copying and pasting frames. The constructor builds the
 * form, loads model values through reset, then enables bar actions to match the list selection,
 * and valueChanged keeps them in step. Field edits pass through verifyText, which writes accepted
 * values straight into the model. Frame actions are dispatched from actionPerformed, and most end
 * by marking the sprite for writing and recomputing the origin from frame 0.
 */
package callera.sw.editors.actor.appearance;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.core.physics.util.PolygonDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.tasks.CalleraWorker;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.actor.collision.CollisionPage;
import callera.sw.editors.actor.collision.PreviewPanel;
import callera.sw.editors.actor.collision.ShapePane;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.editors.animation.FrameEditDialog;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.editors.animation.MultiFrameEditDialog;
import callera.sw.editors.game.atlas.AtlasComboBoxModel;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarHandler;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * An editor that is displayed whenever an animation is selected within
 * the list at the left. This panel includes fields that display animation
 * information, and it also allows you to manipulate the animation inside
 * of a different pane.
 */
@SuppressWarnings("serial")

//TODO: Rename this. Somehow.
//This manages the animation pane as well as the window that displays the
//animation as a list of frames.
//Note: Actions handled here
public final class AnimationPane extends DialogPanel implements ActionListener, ButtonBarHandler, FieldVerifier, ListSelectionListener
{	
	/**
	 * Localized strings. actionPerformed, resetOrigin and selectOrigin match commands and chooser
	 * items against these strings, so matching depends on the pack's text rather than on fixed
	 * keys.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Owning page. It receives setDirty calls and supplies the document that every frame dialog is
	 * built on.
	 */
	private AppearancePage appearancePage;
	/**
	 * Used by verifyText to push a renamed animation's name into its ShapePane preview, when one
	 * exists.
	 */
	private CollisionPage collisionPage;

	/**
	 * Owner of the animation. markAsMustWrite is called after frame changes, and doesNameExist
	 * checks renames for duplicates.
	 */
	private EditableSprite sprite;
	/**
	 * Animation being edited. The fields, the atlas listener and the frame actions write into it
	 * directly.
	 */
	private EditableAnimation model;

	/**
	 * Copies taken from the shared action registry in createBar. This pane registers itself as
	 * their listener, and hasFrames and noFrames toggle their enabled state.
	 */
	private SAction editFrame;
	private SAction editFrameExternal;
	private SAction removeFrame;
	private SAction importFrames;
	private SAction importFramesExternal; 
	private SAction back;
	private SAction forward;
	private SAction copy;
	private SAction paste;
	
	/**
	 * True only while verifyText runs.
	 */
	private boolean verifying;
	
	/**
	 * The name and origin fields validate through this class's verifyText. The origin fields and
	 * their labels are shown only while the origin chooser is on custom.
	 */
	private AutoVerifyField nameField;
	private AutoVerifyField originXField;
	private AutoVerifyField originYField;
	private JLabel originXLabel;
	private JLabel originYLabel;
	/**
	 * Frame list. Its selection decides which bar actions are enabled and which frames the frame
	 * actions target.
	 */
	private AnimationEditor animPanel;
	private JCheckBox loopingField;
	/**
	 * Preset origin choices. Picking one runs resetOrigin, which recomputes the X and Y fields
	 * from frame 0's size.
	 */
	private JComboBox originChooser;
	/**
	 * Atlas choices, offset by one from atlas IDs: index 0 stands for ID -1, and index 3 stands
	 * for ID 2.
	 */
	private JComboBox atlasChooser;

	/**
	 * Writes the chosen atlas into the model as index minus one (index 3 gives atlas ID 2), then
	 * flags both the sprite and the page as changed.
	 */
	private ActionListener atlasListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			model.setAtlasID(atlasChooser.getSelectedIndex() - 1);
			sprite.markAsMustWrite();
			appearancePage.setDirty();
		}
	};
	
	/**
	 * appearancePage must be assigned before createContentPanel runs, because building the frame
	 * editor calls appearancePage.getDocument().
	 */
	public AnimationPane(AppearancePage parent, CollisionPage cp, EditableAnimation model, EditableSprite sprite)
	{
		// Field assignment must come before createContentPanel, because the initial atlas
		// selection there can run atlasListener, which dereferences model, sprite and
		// appearancePage.
		super(Theme.LIGHT_BG_COLOR);

		appearancePage = parent;
		collisionPage = cp;

		this.model = model;
		this.sprite = sprite;

		createContentPanel();
		
		// Loads the model's values into the widgets just built.
		reset();
		
		// Toggling only marks the page dirty. The looping value reaches the model only through
		// save.
		loopingField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appearancePage.setDirty();
			}
		});
		
		// Actions start enabled or disabled to match the list's initial selection.
		refreshButtonStates();
	}
	
	/**
	 * Detaches this pane from the frame list and from its bar actions, clears references and
	 * empties the panel. Later calls into this pane would dereference the fields nulled here.
	 */
	public void dispose()
	{
		animPanel.removeListSelectionListener(this);
		
		appearancePage = null;
		sprite = null;
		model = null;
		
		editFrame.removeListener(this);
		removeFrame.removeListener(this);
		importFrames.removeListener(this);
		importFramesExternal.removeListener(this);
		back.removeListener(this);
		forward.removeListener(this);
		copy.removeListener(this);
		paste.removeListener(this);
		
		editFrame = null;
		removeFrame = null;
		importFrames = null;
		importFramesExternal = null;
		back = null;
		forward = null;
		
		nameField = null;
		originXField = null;
		originYField = null;
		
		animPanel.dispose();
		
		loopingField = null;
		originChooser = null;
		atlasChooser = null;
		
		removeAll();
		setVisible(false);
	}
	
	//Reset all components to the values in the model
	private void reset()
	{
		// Does nothing when there is no model. An origin of (-1, -1) means none is stored, so one
		// is derived from the chooser's current choice. Any other origin fills the fields and
		// selects the matching preset.
		if(model != null)
		{
			nameField.setText(model.getName());
			loopingField.setSelected(model.isLooping());
		
			int originX = (int) model.getOriginPoint().x;
			int originY = (int) model.getOriginPoint().y;
			
			if(originX == -1 && originY == -1)
			{
				resetOrigin();
			}
			
			else
			{
				originXField.setText("" + originX);
				originYField.setText("" + originY);		
				
				selectOrigin(originX, originY);
			}
			
			
			// Atlas ID maps to chooser index by adding one: ID -1 gives index 0, and ID 2 gives
			// index 3.
			int atlasID = model.getAtlasID() + 1;
			
			//Fall back to the first entry for an invalid atlas ID.
			if(atlasID <= -1)
			{
				// IDs below -1 (for example -5, which gives index -4) are rewritten to -1 in the
				// model, so index 0 is selected.
				model.setAtlasID(-1);
				atlasID = 0;
			}
			
			atlasChooser.setSelectedIndex(atlasID);
			
			verify();
			repaint();
		}
	}
	
	/**
	 * Fills the origin fields from frame 0's size for the chosen preset, then hides the inputs.
	 * Choosing custom shows the inputs instead and keeps their text. Returns early, changing
	 * nothing, when frame 0 has no image. Halves use integer division, so a 33x21 frame gives a
	 * center of 16,10.
	 */
	private void resetOrigin()
	{
		String originType = (String) originChooser.getSelectedItem();
		
		if(model.getImage(0) == null)
		{
			return;
		}

		// Custom leaves the current numbers in place for the user to edit.
		if(originType.equals(lang.get("sprite.origin.custom")))
		{
			originXField.setVisible(true);
			originYField.setVisible(true);
			originXLabel.setVisible(true);
			originYLabel.setVisible(true);
			
			return;
		}
		
		// Right and bottom presets use the full width or height, so for a 64-pixel-wide frame
		// topright is x 64, not 63.
		int width = model.getImage(0).getWidth(null);
		int height = model.getImage(0).getHeight(null);
		
		if(originType.equals(lang.get("sprite.origin.topleft")))
		{
			originXField.setText("0");
			originYField.setText("0");
		}
		
		else if(originType.equals(lang.get("sprite.origin.topright")))
		{
			originXField.setText("" + width);
			originYField.setText("0");
		}
		
		else if(originType.equals(lang.get("sprite.origin.bottomleft")))
		{
			originXField.setText("0");
			originYField.setText("" + height);
		}
		
		else if(originType.equals(lang.get("sprite.origin.bottomright")))
		{
			originXField.setText("" + width);
			originYField.setText("" + height);
		}
		
		else if(originType.equals(lang.get("sprite.origin.leftcenter")))
		{
			originXField.setText("0");
			originYField.setText("" + height / 2);
		}
		
		else if(originType.equals(lang.get("sprite.origin.rightcenter")))
		{
			originXField.setText("" + width);
			originYField.setText("" + height / 2);
		}
		
		else if(originType.equals(lang.get("sprite.origin.topcenter")))
		{
			originXField.setText("" + width / 2);
			originYField.setText("0");
		}
		
		else if(originType.equals(lang.get("sprite.origin.bottomcenter")))
		{
			originXField.setText("" + width / 2);
			originYField.setText("" + height);
		}
		
		else if(originType.equals(lang.get("sprite.origin.center")))
		{
			originXField.setText("" + width / 2);
			originYField.setText("" + height / 2);
		}
						
		// Any preset hides the numeric inputs again. A choice that matches none of the presets
		// also hides them, with their text unchanged.
		originXField.setVisible(false);
		originYField.setVisible(false);
		originXLabel.setVisible(false);
		originYLabel.setVisible(false);	
	}

	protected boolean verify()
	{
		// Short-circuits: if the name fails, the origin fields are not checked, and if X fails, Y
		// is not checked.
		return nameField.verify() && originXField.verify() && originYField.verify();
	}
	
	/**
	 * Callback from the AutoVerifyField instances. It identifies the field by its inner text field
	 * and returns whether the text is acceptable. Accepted values go into the model at once, and
	 * the page is marked dirty only when a value actually differs from the stored one. A field
	 * that matches none of the three returns false.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = false;
		
		verifying = true;
	
		if(text != null)
		{
			text = text.trim();
		}
	
		if(field.equals(nameField.getTextField()))
		{
			String newName = nameField.getText().trim();
			String oldName = model.getName().trim();
			// A name is rejected when it is blank or already used by another animation of the
			// sprite. Keeping the current name counts as valid.
			boolean emptyText = isEmpty(text);
			boolean duplicateName = sprite.doesNameExist(text) && !text.equals(oldName);
		
			result = !emptyText && !duplicateName;
		
			if(result)
			{
				if(!newName.equals(oldName))
				{
					appearancePage.setDirty();
				}
			
				model.setName(newName);
				// Refreshes this animation's row in the list so the new name shows at once.
				appearancePage.repaintListItem(model);
				
				// The collision page keeps one ShapePane per animation, and only an existing one
				// gets the new name for its preview.
				if(collisionPage.getEditors().containsKey(model))
				{
					ShapePane cp = collisionPage.getEditors().get(model);
									
					cp.getPreviewPanel().setAnimationName(newName);
				}
			}
		}
	
		else if(field.equals(originXField.getTextField()))
		{
			// Origins accept zero and positive integers only: "-3" and "1.5" fail, while "0" and
			// "12" pass.
			result = verifyNumber(text, false);
			originXField.setState(result);

			if(result)
			{
				int oldX = (int) model.getOriginPoint().x;
				int newX = Integer.parseInt(text);
			
				if(newX != oldX)
				{
					appearancePage.setDirty();
				}
			
				model.setOriginX(newX);	
			}
		}
	
		else if(field.equals(originYField.getTextField()))
		{
			result = verifyNumber(text, false);
			originYField.setState(result);

			if(result)
			{
				int oldY = (int) model.getOriginPoint().y;
				int newY = Integer.parseInt(text);
				
				if(newY != oldY)
				{
					appearancePage.setDirty();
				}
			
				model.setOriginY(newY);
			}
		}
		
		verifying = false;
		
		return result;
	}
	
	/**
	 * With strict set, only values above zero pass; otherwise zero passes too. Text that is blank
	 * or not a plain int returns false through the caught NumberFormatException. This includes
	 * values beyond int range, such as "3000000000".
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
				if(i > 0)
				{
					return true;
				}
				
				return false;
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
		
		catch(NumberFormatException e)
		{
			return false;
		}	
	}
	
	/**
	 * Null and whitespace-only text both count as empty.
	 */
	private boolean isEmpty(String text)
	{
	    if(text == null)
	    {
	        return true;
	    }

	    text = text.trim();
	    return (text.length() <= 0);
	}
	
	/**
	 * Inverse of resetOrigin: matches the point against each preset for frame 0's size and falls
	 * back to custom. Tests run in the listed order, so for a frame 1 pixel wide, where width / 2
	 * is 0, the point (0,0) selects topleft rather than topcenter. With no image in frame 0, the
	 * chooser is left unchanged.
	 */
	private void selectOrigin(int x, int y)
	{
		if(model.getImage(0) == null)
		{
			return;
		}
		
		int width = model.getImage(0).getWidth(null);
		int height = model.getImage(0).getHeight(null);
		
		if(x == 0 && y == 0)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.topleft"));
		}
		
		else if(x == width && y == 0)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.topright"));
		}
		
		else if(x == 0 && y == height)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.bottomleft"));
		}
		
		else if(x == width && y == height)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.bottomright"));
		}
		
		else if(x == 0 && y == height / 2)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.leftcenter"));			
		}
		
		else if(x == width && y == height / 2)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.rightcenter"));			
		}
		
		else if(x == width / 2 && y == 0)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.topcenter"));			
		}
		
		else if(x == width / 2 && y == height)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.bottomcenter"));			
		}
		
		else if(x == width / 2 && y == height / 2)
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.center"));			
		}
		
		else
		{
			originChooser.setSelectedItem(lang.get("sprite.origin.custom"));						
		}	
	}
	
	/**
	 * Copies every widget value into the model, but only when all three fields verify. The atlas
	 * uses the same index-minus-one mapping as atlasListener.
	 */
	protected void save()
	{
		if(verify())
		{
			model.setName(nameField.getText());
			
			model.setOriginX(Integer.parseInt(originXField.getText().trim()));
			model.setOriginY(Integer.parseInt(originYField.getText().trim()));
			model.setLooping(loopingField.isSelected());
			model.setAtlasID(atlasChooser.getSelectedIndex() - 1);
		}
	}

	//Initializes the button bar
	private JPanel createBar()
	{
		// Builds the gradient bar under the frame list and creates the action copies held in the
		// fields. It must run before refreshButtonStates or dispose touches them.
		PaintPanel panel = new PaintPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(6, 6, 6, 6)));

		panel.setVertical(true);
		panel.setStartColor(Theme.BUTTON_BAR_START);
		panel.setEndColor(Theme.BUTTON_BAR_END);		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			
		editFrame = Actions.getAction("sprite.menu.editframe").getCopy();
		editFrameExternal = Actions.getAction("sprite.menu.editframe.pencyl").getCopy();
		removeFrame = Actions.getAction("sprite.menu.removeframe").getCopy();
		importFrames = Actions.getAction("sprite.anim.add.import").getCopy();
		importFramesExternal = Actions.getAction("sprite.menu.addframe.pencyl").getCopy();
		
		back = Actions.getAction("sprite.menu.back").getCopy();
		forward = Actions.getAction("sprite.menu.forward").getCopy();
		copy = Actions.getAction("sprite.menu.copy").getCopy();
		paste = Actions.getAction("sprite.menu.paste").getCopy();
		
		editFrame.setListener(this);
		editFrameExternal.setListener(this);
		removeFrame.setListener(this);
		importFrames.setListener(this);
		importFramesExternal.setListener(this);
		back.setListener(this);
		forward.setListener(this);
		copy.setListener(this);
		paste.setListener(this);
		
		// 50-pixel gaps separate button groups, 10-pixel gaps join paired buttons, and the glue
		// pushes back and forward to the right end.
		panel.add(UI.createMacButton(importFrames));
		panel.add(Box.createRigidArea(new Dimension(50, 10)));
		panel.add(UI.createMacButton(editFrameExternal));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(importFramesExternal));
		panel.add(Box.createRigidArea(new Dimension(50, 10)));
		panel.add(UI.createMacButton(editFrame));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(removeFrame));
		panel.add(Box.createRigidArea(new Dimension(50, 10)));
		panel.add(UI.createMacButton(copy));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(paste));

		panel.add(Box.createHorizontalGlue());

		panel.add(UI.createMacButton(back));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(forward));
			
		return panel;
	}
	
	//Creates the list of fields
	public void createContentPanel()
	{
		// Builds the form in block order: a header, the fields, finishBlock, then the frame
		// section as the final row.
		addHeader(lang.get("sprite.anim.title1"));
		
		nameField = new AutoVerifyField(this, lang.get("sprite.warning.name"));
		addTextField(lang.get("sprite.anim.name"), nameField);
	
		GroupButton chooseButton = new GroupButton(0);
		chooseButton.disableEtching();
		chooseButton.setText(lang.get("sprite.anim.collision.edit"));
		chooseButton.setActionCommand("sprite.anim.collision.edit");
		chooseButton.addActionListener(this);
		
		loopingField = new JCheckBox();
		addCheckbox(lang.get("sprite.anim.looping"), loopingField);

		// These are the same strings that resetOrigin and selectOrigin compare, so a new preset
		// needs matching entries in all three places.
		String[] pointChoices = {lang.get("sprite.origin.center"), lang.get("sprite.origin.topleft"),
							 lang.get("sprite.origin.topright"), lang.get("sprite.origin.bottomleft"),
							 lang.get("sprite.origin.bottomright"), lang.get("sprite.origin.topcenter"),
							 lang.get("sprite.origin.bottomcenter"), lang.get("sprite.origin.leftcenter"),
							 lang.get("sprite.origin.rightcenter"), lang.get("sprite.origin.custom")};
							
		originChooser = new JComboBox(pointChoices);
		addDropdown(lang.get("sprite.origin"), originChooser);
		
		originXField = new AutoVerifyField(this, "");
		originXLabel = addTextField(lang.get("sprite.origin.x"), originXField);
		
		originYField = new AutoVerifyField(this, "");
		originYLabel = addTextField(lang.get("sprite.origin.y"), originYField);
		
		// Origin inputs start hidden. resetOrigin shows them only for custom.
		originXField.setVisible(false);
		originYField.setVisible(false);
		originXLabel.setVisible(false);
		originYLabel.setVisible(false);
		
		originChooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				resetOrigin();
			}
		});
		
		GroupButton button = new GroupButton(0);
		button.setText("Preview Atlas");
		button.disableEtching();

		button.setAction(new AbstractAction("Preview Atlas")
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Index 0 maps to -1. In that case the atlas ID comes from the actor type found
            	// through the sprite's parent.
            	int ID = atlasChooser.getSelectedIndex() - 1;
        		if(ID == -1)
        		{
        			ID = ((IActorType) G.getGame().getResource(sprite.getParent())).getAtlasID();
        		}
        		
            	XCodeProjectWriter.previewAtlas(ID, G.getGame().getAtlases().get(ID).isPVR());
            }
        });
		
		
		atlasChooser = new JComboBox(new AtlasComboBoxModel(true));
		// The listener is attached before the initial selection, so this selection can already run
		// atlasListener. That needs model, sprite and appearancePage to be set.
		atlasChooser.addActionListener(atlasListener);
		atlasChooser.setSelectedIndex(model.getAtlasID() + 1);
		
		// The atlas row and its preview button are added only in mobile projects, but the chooser
		// is built and its selection set either way.
		if(G.getGame().isMobileProject())
		{
			addDropdownButtonCombo("Atlas", atlasChooser, button);
		}

		finishBlock();
		
		addHeader(lang.get("sprite.anim.title2"));

		JPanel imagePanel = new JPanel();
		imagePanel.setLayout(new BorderLayout());
		
		animPanel = new AnimationEditor(appearancePage.getDocument(), this, model);
		
		imagePanel.setBackground(Theme.EDITOR_BG_COLOR);
		imagePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		imagePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);

		// createBar fills the action fields, which the constructor's refreshButtonStates then
		// needs.
		imagePanel.add(createBar(), BorderLayout.SOUTH);
		
		animPanel.addListSelectionListener(this);		
		
		addFinalRow(imagePanel);
		// Runs the field checks once all three fields exist.
		verify();
	}	

	//Handles the button bar actions
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches by comparing the command string with localized action names. Edit and remove
		// act only when a frame is selected. Editing opens the multi-frame dialog for several
		// indices and the single-frame dialog otherwise, bracketed by the task manager's pre- and
		// post-dialog calls.
		String msg = e.getActionCommand();
		int index = animPanel.getSelectedIndex();

		// If an index is selected, we have to do various frame related events
		if(index != -1)
		{
			if(msg.equals(lang.get("sprite.menu.editframe")))
			{
				SW.get().getApp().getTaskManager().preShowDialog(false);
				
				int[] indices = animPanel.getSelectedIndices();
				
				if(indices.length > 1)
				{
					editFrames(indices);
				}
				
				else
				{
					editFrame(index);
				}

				SW.get().getApp().getTaskManager().postShowDialog(false);	
			}

			else if(msg.equals(lang.get("sprite.menu.removeframe")))
			{
				removeFrames();
			}
		}
		
		if(msg.equals(lang.get("sprite.menu.addframe")))
		{
			newFrame();
		}
		
		if(msg.equals(lang.get("sprite.menu.editframe.pencyl")))
		{
			editFrameFromExternal();
		}
		
		if(msg.equals(lang.get("sprite.menu.addframe.pencyl")))
		{
			newFrameFromExternal();
		}
		
		if(msg.equals(lang.get("sprite.anim.add.import")))
		{
			importStrip();
		}
		
		if(msg.equals(lang.get("sprite.menu.back")))
		{
			// Reordering can change frame 0, so the origin is recomputed from the new first frame.
			animPanel.moveBack();
			sprite.markAsMustWrite();
			resetOrigin();
		}
		
		if(msg.equals(lang.get("sprite.menu.forward")))
		{
			animPanel.moveForward();
			sprite.markAsMustWrite();
			resetOrigin();
		}
		
		if(msg.equals(lang.get("sprite.menu.copy")))
		{
			copyImage();
		}
		
		if(msg.equals(lang.get("sprite.menu.paste")))
		{
			pasteImage();
		}
	}
	
	//Listener for pressing in this pane
	public void mousePressed(MouseEvent e)
	{
		// A left double-click on a selected frame edits it: with Shift held the frame goes to the
		// external image editor, otherwise to the frame dialog.
		int clickCount = e.getClickCount();
		int index = animPanel.getSelectedIndex();
		
		if(index != -1)
		{
			if(e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
			{
				if(SW.get().isShiftDown())
				{
					editFrameFromExternal();
				}
				
				else
				{
					SW.get().getApp().getTaskManager().preShowDialog(false);
					
					editFrame(index);
					
					SW.get().getApp().getTaskManager().postShowDialog(false);
				}
			}
		}
	}
	
	//Opens a dialog asking if you are sure you want to delete a frame
	//If yes, the frame gets deleted
	public void removeFrames()
	{		
		// Asks once for all selected frames, using a plural message for several and the frame's
		// index for one. Only a Yes removes them and marks the sprite for writing. actionPerformed
		// calls this only with a selection, which the single-frame message needs for indices[0].
		int[] indices = animPanel.getSelectedIndices();
		
		int result;
		
		if(indices.length > 1)
		{
			result = UI.showYesNoPrompt(lang.get("globals.confirmdelete2", new String[]{lang.get("sprite.frame.name.multi")}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		}
		
		else
		{						
			result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[]{lang.get("sprite.frame.name", new String[]{"" + indices[0]})}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		}
		
		if(UI.choseYes(result))
		{					
			animPanel.removeSelectedImages();
			sprite.markAsMustWrite();
		}	
	}
	
	public void mouseClicked(MouseEvent e)
	{
		//Do Nothing
	}
	
	public void mouseEntered(MouseEvent e)
	{
		//Do Nothing
	}
	
	public void mouseExited(MouseEvent e)
	{
		//Do Nothing
	}
	
	public void mouseReleased(MouseEvent e)
	{
		//Do Nothing
	}

	/* 
	 * Disable the buttons if no frames are selected.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while the selection is still changing, so the buttons update
		// once per final selection.
		if(!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	/*
	 * Explained in function above.
	 */
	public void refreshButtonStates()
	{
		int i = animPanel.getSelectedIndex();

		//If we have frames, enable the buttons for frame-related things
		if(i != -1)
		{
			// This depends on the selection, not the frame count: a non-empty animation with
			// nothing selected also gets the disabled set.
			hasFrames();
		}

		//If we don't, disable them
		else
		{
			noFrames();
		}
	}

	public void noFrames()
	{
		editFrame.setEnabled(false);
		editFrameExternal.setEnabled(false);
		removeFrame.setEnabled(false);

		back.setEnabled(false);
		forward.setEnabled(false);
		copy.setEnabled(false);
		
		// Paste stays enabled because it appends a frame and needs no selection.
		paste.setEnabled(true);
	}
	
	public void hasFrames()
	{
		// Back is off on the first frame and forward on the last: in a 5-frame list with index 4
		// selected, forward is disabled. With several frames selected, both follow only the index
		// getSelectedIndex returns.
		editFrame.setEnabled(true);
		editFrameExternal.setEnabled(true);
		removeFrame.setEnabled(true);
		
		copy.setEnabled(animPanel.getSelectedIndex() != -1);
		paste.setEnabled(true);
		
		back.setEnabled(animPanel.getSelectedIndex() != 0);
		forward.setEnabled(animPanel.getSelectedIndex() != animPanel.getModel().getSize() - 1);
	}
	
	//Opens a dialog for creating a new frame
	public void newFrame()
	{
		// Opens the frame dialog in create mode (index -1, no frame). After it closes, the list is
		// refreshed and the origin recomputed, in case a new frame 0 was added.
		FrameEditDialog editor = new FrameEditDialog(appearancePage.getDocument(), SW.get());
		editor.reset(-1, null, model);
		editor.setVisible(true);
		editor.dispose();
		
		animPanel.refresh();		
		sprite.markAsMustWrite();
		resetOrigin();
	}
	
	public void editFrameFromExternal()
	{
		// Hands the selected frame, fetched with the project's mobile flag, to the external editor
		// launcher along with the sprite and page.
		ExternalAppLauncher.sendToImageEditor(animPanel, model.getFrame(animPanel.getSelectedIndex(), G.getGame().isMobileProject()), sprite, appearancePage);
	}
	
	public void newFrameFromExternal()
	{		
		// Launching the editor runs on a worker thread, while the blank frame is created on the
		// event thread. The progress display is started on the event thread, and done() hides it.
		SW.get().getApp().getTaskManager().run(new CalleraWorker()
		{
			@Override
			public Integer doInBackground()
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						SW.get().getApp().getTaskManager().showProgress();
						setMessage("Sending to Image Editor...");
					}
				});
				
				try
				{
					// The one-element array lets the event-thread block hand the new frame back to
					// this worker. invokeAndWait returns only after the block has run, so the
					// value is set before it is read.
					final Frame[] sent = new Frame[1];
					
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							// A new frame is 64x64 unless the animation already has frames, in
							// which case it copies frame 0's size.
							int width = 64;
							int height = 64;
							
							if(model.getNumFrames() > 0)
							{
								width = model.getImage(0).getWidth(null);
								height = model.getImage(0).getHeight(null);
							}
							
							Image img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
							Frame frame = new Frame(img, 100);
							model.addFrame(frame, false);

							if(G.getGame().isMobileProject())
							{
								// Mobile projects also get a double-size frame, added with the
								// true flag (32x32 becomes 64x64). That larger frame is the one
								// sent to the editor.
								width *= 2;
								height *= 2;
								
								img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
								frame = new Frame(img, 100);
								model.addFrame(frame, true);
							}

							animPanel.refresh();
							sprite.markAsMustWrite();
							resetOrigin();
							
							sent[0] = frame;
						}
					});

					ExternalAppLauncher.sendToImageEditor(animPanel, sent[0], sprite, AnimationPane.this.appearancePage);
				}
				
				catch(Exception e)
				{
					// Any failure, including one from invokeAndWait, shows a message dialog and
					// logs the exception; the worker still returns 1.
					displayError();
					Debug.error(e);
				}
				
				return 1;
			}
			
			private void displayError()
			{
				new MessageDialog("Error", "Error in loading image editor.", "Try again and verify that your internet connection is active.");			
			}
			
			@Override
			public void done()
			{
				SW.get().getApp().getTaskManager().hideProgress();
			}
		});
	}
	
	//Opens a dialog that lets you edit a frame
	private void editFrame(int index)
	{	
		// Opens the dialog on an existing frame. The sprite is marked for writing whether or not
		// anything changed.
		Debug.log("Editing Frame Index: " + index);
		
		FrameEditDialog editor = new FrameEditDialog(appearancePage.getDocument(), SW.get());
		editor.reset(index, model.getFrame(index, G.getGame().isMobileProject()), model);
		editor.setVisible(true);
		editor.dispose();
		
		sprite.markAsMustWrite();
	}
	
	//Opens a dialog that lets you edit multiple frames
	private void editFrames(int[] indices)
	{	
		// One dialog covers all the chosen indices. The sprite is marked for writing afterwards,
		// regardless of edits.
		MultiFrameEditDialog editor = new MultiFrameEditDialog(appearancePage.getDocument(), SW.get(), model, indices);
		editor.setVisible(true);
		
		sprite.markAsMustWrite();
	}
	
	//Opens a dialog for importing a strip of frames
	public void importStrip()
	{
		// Records the count first, so finishImportStrip can tell whether the animation was empty.
		// The preShowDialog here pairs with the postShowDialog at the end of finishImportStrip.
		int oldCount = model.getNumFrames();

		SW.get().getApp().getTaskManager().preShowDialog(false);
		FrameImportDialog editor = new FrameImportDialog(appearancePage.getDocument(), SW.get(), model, false);
		editor.setVisible(true);
		editor.dispose();
		
		finishImportStrip(oldCount);
	}
	
	public void finishImportStrip(int oldCount)
	{
		// Shared by importStrip and pasteImage. Callers call preShowDialog(false) first, because
		// this method ends with the matching postShowDialog. It always refreshes the list, marks
		// the sprite and recomputes the origin.
		int newCount = model.getNumFrames();
		
		// When an empty animation gets its first frames, its collision shapes are replaced with
		// one box the size of frame 0. A 32x48 frame gives a box from 0,0 to 32,48. This is only
		// done when a ShapePane for this animation already exists on the collision page.
		if(oldCount == 0 && newCount > 0)
		{
			Debug.log("Resetting to default bounding box.");
			
			int w = model.getFrame(0).getWidth();
			int h = model.getFrame(0).getHeight();

            // The collision page is reached through the document's actor tab, not through the
            // collisionPage field.
            ActorTab tab = (ActorTab) appearancePage.getDocument().getResourceEditor().getEditorComponent();
            ShapePane pane = tab.getCollisionPage().getEditors().get(model);
            if(pane != null)
            {
                PreviewPanel preview = pane.getPreviewPanel();
                model.getShapes().clear();
                PolygonDef box = ShapeFactory.createBox2(0, 0, w, h);
                box.density = .1f;
                // The box gets density .1 and is named after the name field's current text.
                pane.addShape(new ShapeEntry(-1, nameField.getTextField().getText(), box));
                preview.resetSize(w, h);
                pane.update();
            }
		}
		
		animPanel.refresh();
		SW.get().getApp().getTaskManager().postShowDialog(false);
		sprite.markAsMustWrite();
		resetOrigin();
	}
	
	public void copyImage()
	{
		// Puts the selected frame's image, fetched with the project's mobile flag, on the system
		// clipboard with no owner callback.
		ImageSelection imgSel = new ImageSelection(model.getImage(animPanel.getSelectedIndex(), G.getGame().isMobileProject()));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
	}
	
	/**
	 * Minimal Transferable that offers one image under the image flavor only. Asking for any other
	 * flavor throws UnsupportedFlavorException.
	 */
	public static class ImageSelection implements Transferable
	{
		private Image image;
	
		public ImageSelection(Image image)
		{
			this.image = image;
		}
	
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}
	
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return DataFlavor.imageFlavor.equals(flavor);
		}
	
		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			if (!DataFlavor.imageFlavor.equals(flavor))
			{
				throw new UnsupportedFlavorException(flavor);
			}
				
			return image;
		}
	}
	
	public void pasteImage()
	{
		// Appends the clipboard image as a new Frame and does nothing if there is none. In mobile
		// projects the full image is added with the true flag, and a half-size copy (128x96
		// becomes 64x48) is added as the regular frame. It then reuses finishImportStrip for the
		// first-frame box and refresh, and selects the last list entry.
		int oldCount = model.getNumFrames();
		Image img = getImageFromClipboard();
		
		if(img != null)
		{			
			Frame newFrame = new Frame(img, 100);
			
			if(G.getGame().isMobileProject())
			{
				model.addFrame(newFrame, true);
				
				BufferedImage half = ImageUtil.getBufferedImage(img);
				half = GraphicsUtilities.createThumbnail(half, half.getWidth() / 2, half.getHeight() / 2);
				newFrame = new Frame(half, 100);
			}
			
			model.addFrame(newFrame);
			appearancePage.setDirty();
			SW.get().getApp().getTaskManager().preShowDialog(false);
			finishImportStrip(oldCount);
			
			animPanel.setSelectedIndex(animPanel.getModel().getSize() - 1);
		}
	}
	
	public Image getImageFromClipboard()
	{ 
	    // Returns null, logging the reason, when the clipboard is empty, has no image flavor or
	    // the read fails.
	    Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	    
	    if(transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
	    {
	        try
	        {
	            return (Image) transferable.getTransferData(DataFlavor.imageFlavor);
	        }
	        
	        catch(UnsupportedFlavorException e)
	        {
	        	Debug.error(e);
	            return null;
	        }
	        
	        catch(IOException e)
	        {
	        	Debug.error(e);
	            return null;
	        }
	    }
	    
	    Debug.error("AnimationPane: getImageFromClipboard: That wasn't an image!");
	    return null;
	}
}
