/*
 * Edits a font's name and description and, in mobile projects, which atlas it uses. The name field
 * checks itself through verifyText. That method checks the allowed characters and clashes with
 * other font, scene and snippet names, updates the status label, and enables the rename button.
 * The button passes the trimmed text to FontTab.rename. Description edits mark the document dirty
 * straight away but reach the model only when save is called. An atlas choice is written to the
 * model at once by atlasListener, which also flags the model for writing. The bottom bar is a
 * decorated strip that drags the application window.
 */
package callera.sw.editors.font;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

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

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableFont;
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

public final class PropertyPage
	extends JPanel
	implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private EditableFont model;
	private FontTab tab;
	
	private AutoVerifyField nameField;
	private JTextArea descriptionField;

	/**
	 * errorRow shows the validation message and its icon; okButton is the rename button, and
	 * verifyText sets whether it is enabled.
	 */
	private JLabel errorRow;
	private GroupButton okButton;
	
	private JComboBox atlasChooser;
	
	/**
	 * Picks which icon refreshErrorLabel shows.
	 */
	private enum LabelType
	{
		REQUIRED,ERROR,OK
	}
	
	public PropertyPage(FontTab tab, EditableFont model)
	{
		this.tab = tab;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
	}
	
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		
		// Draws two stacked 1 px top lines, in the border colour above and the text colour below.
		bottomBar.setBorder(BorderFactory.createCompoundBorder
		(
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)						
		));

		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		// Dragging this bar moves the application window.
		new WindowDragger(SW.get(), bottomBar);
				
		return bottomBar;
	}	
	
	/**
	 * This page adds no edit-menu items, so the parameter is ignored.
	 */
	public void mountMenu(JComponent editMenu)
	{
	}

	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		
		DialogPanel mainPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		panel.add(mainPanel, BorderLayout.WEST);
		// Sets a width of 550 px; the height of 1 is left for BorderLayout's WEST slot to stretch.
		mainPanel.setPreferredSize(new Dimension(550, 1));
		mainPanel.addHeader(lang.get("actor.props"));
				
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText(lang.get("bg.rename"));
		okButton.disableEtching();
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Renames to the trimmed text; verifyText keeps this button enabled only for text
				// it accepted.
				tab.rename(nameField.getText().trim());
			}
		});
		
		// Passing this page as the FieldVerifier makes verifyText the judge of the name.
		nameField = new AutoVerifyField(this, "");
		nameField.disableErrorIcon();
		nameField.setText(model.getName());

		mainPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField, okButton, errorRow);
		
		descriptionField = new JTextArea(10, 5);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));			
		descriptionField.setText(model.getDescription());
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		// Insertions and removals mark the document dirty; attribute-only changes are ignored.
		descriptionField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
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

		// The header and the atlas row below are added only for mobile projects.
		if(G.getGame().isMobileProject())
		{
			mainPanel.addHeader("Mobile-Specific");
		}
		
		GroupButton button = new GroupButton(0);
		button.setText("Preview Atlas");
		button.disableEtching();
		// setAction also takes the button text from the action name, which is the same text set
		// above.
		button.setAction(new AbstractAction("Preview Atlas")
		{
			public void actionPerformed(ActionEvent e)
			{
				// The combo's index is used as the atlas ID, both for the preview call and to look
				// up the atlas in getAtlases().
				int ID = atlasChooser.getSelectedIndex();
				
				XCodeProjectWriter.previewAtlas(
					ID, 
					G.getGame().getAtlases().get(ID).isPVR()
				);
			}
		});
		
		// atlasListener is a field initializer, so it is assigned before the constructor body
		// calls this method and is non-null here. It is added before the initial selection, so
		// selecting the stored ID may already run it and write the same ID back.
		atlasChooser = new JComboBox<Atlas>(new AtlasComboBoxModel());
		atlasChooser.addActionListener(atlasListener);
		atlasChooser.setSelectedIndex(model.getAtlasID());

		if(G.getGame().isMobileProject())
		{
			mainPanel.addDropdownButtonCombo("Atlas", atlasChooser, button);
			mainPanel.finishBlock();
			
			JLabel desc = new JLabel(
					"If your game has many graphics, consider placing related, less common ones in a separate atlas.");
			desc.setForeground(Theme.TEXT_COLOR.darker());
			mainPanel.addGenericRow(desc);
			mainPanel.finishBlock();
		}
		
		// An empty final row closes off the dialog layout.
		mainPanel.addFinalRow(new JLabel());
		
		// Checks the loaded name once so the label and rename button match it. When the model is
		// among the game's fonts, its own name shows OK and rename stays disabled.
		verify();
		
		return panel;
	}
	
	/**
	 * Only the description is copied here; the name changes through rename and the atlas through
	 * atlasListener.
	 */
	public void save()
	{
		model.setDescription(descriptionField.getText());
	}

	private boolean verify()
	{
		if (!nameField.verify())
		{
			return false;
		}
		return true;
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		// result means the text is not blank. valid means the text is blank or holds only letters,
		// digits, underscores and whitespace. For example, "My Font_2" passes both, "   " fails
		// result but stays valid, and "a-b" fails valid.
		boolean result = (text != null) && (text.trim().length() > 0);
		boolean valid = (text == null) || (text.trim().length() <= 0) || text.matches("[a-zA-Z0-9_\\s]*");
		result = result && valid;

		ArrayList<Resource> list;
		list = G.getGame().getResourcesOfType(EditableFont.class);

		if (result)
		{
			// Comparisons use the trimmed text, so " Arial " clashes with a resource named
			// "Arial".
			text = text.trim();

			for (Resource r : list)
			{
				// Text equal to the model's own name is accepted at once with rename disabled,
				// since nothing would change; scenes and snippets are not checked on this path.
				if (r.getName().equals(text) && r.getName().equals(model.getName()))
				{
					okButton.setEnabled(false);
					refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
					return true;
				}

				else if (r.getName().equals(text) && !r.getName().equals(model.getName()))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}

			// Scene and snippet names are checked as well; any exact match rejects the text.
			for (SceneModel m : G.getGame().getScenes())
			{
				if (m.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}

			for (BaseSnippet s : G.getGame().getSnippets())
			{
				if (s.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
					break;
				}
			}

			if (result)
			{
				refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
			}
			okButton.setEnabled(result);

			return result;
		}
		else
		{
			okButton.setEnabled(false);

			// valid is false only for non-blank text with disallowed characters; blank text gets
			// the "required" message instead.
			if (!valid)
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
	 * Loads the icon from its resource path on each call, then sets the message.
	 */
	public void refreshErrorLabel(String msg, LabelType type)
	{
		if (type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		else if (type == LabelType.REQUIRED)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/required.png"));
		}
		else
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}

		errorRow.setText(msg);
	}
	
	/**
	 * Stores the chosen index as the font's atlas ID and flags the model as needing to be written.
	 */
	private ActionListener atlasListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e) 
		{
			model.setAtlasID(atlasChooser.getSelectedIndex());
			model.markAsMustWrite();
		}
	};
}
