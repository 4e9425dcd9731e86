/*
 * Builds the properties page of a tileset: a name field with a rename button, a description area
 * and, for mobile projects, an atlas dropdown with a preview button. The page verifies names
 * through verifyText as the FieldVerifier of its name field. verifyText checks the characters and
 * any clash with other tilesets, scenes and snippets, updates the status label and enables
 * renaming only for a valid new name. Description edits and atlas choices mark the tab's document
 * dirty. The atlas index is written to the model at once, while the description reaches the model
 * only when save is called. Renames are handed to the owning tab.
 */
package callera.sw.editors.tileset;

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
import callera.sw.data.EditableTileset;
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

public final class PropertyPage extends JPanel implements FieldVerifier
{
	/**
	 * Status kinds for the label beside the name field; each one selects the icon that
	 * refreshErrorLabel shows.
	 */
	private static enum LabelType
	{
		REQUIRED, ERROR, OK
	}

	private static LanguagePack lang = LanguagePack.get();

	private EditableTileset model;
	private TilesetTab tab;

	private JComboBox atlasChooser;

	private AutoVerifyField nameField;
	private JTextArea descriptionField;

	private JLabel errorRow;
	private GroupButton okButton;

	public PropertyPage(TilesetTab tilesetTab, EditableTileset model)
	{
		tab = tilesetTab;
		this.model = model;

		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);

		// The content panel is built before the bottom bar and calls verify at its end, so the
		// status label and rename button start in step with the model's current name.
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
	}

	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));

		// Lets a drag on the bar move the window returned by SW.get().
		new WindowDragger(SW.get(), bottomBar);

		return bottomBar;
	}

	public void mountMenu(final JComponent editMenu)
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
		mainPanel.setPreferredSize(new Dimension(550, 1));
		mainPanel.addHeader(lang.get("actor.props"));

		//Name

		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);

		okButton = new GroupButton(0);
		okButton.setIcon(null);
		okButton.setText(lang.get("bg.rename"));
		okButton.disableEtching();

		// The rename uses the trimmed field text, the same value that verifyText checks.
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tab.rename(nameField.getText().trim());
			}
		});

		// Created after okButton and errorRow because verifying the field calls verifyText, which
		// updates both.
		nameField = new AutoVerifyField(this, "");
		nameField.disableErrorIcon();

		nameField.setText(model.getName());

		mainPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField,
				okButton, errorRow);

		//Description

		descriptionField = new JTextArea(10, 5);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText(model.getDescription());
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);

		// Only inserts and removals mark the document dirty; changedUpdate is ignored.
		descriptionField.getDocument().addDocumentListener(
				new DocumentListener()
				{

					@Override
					public void insertUpdate(DocumentEvent e)
					{
						tab.getDocument().markAsDirty();
					}

					@Override
					public void removeUpdate(DocumentEvent e)
					{
						tab.getDocument().markAsDirty();
					}

					@Override
					public void changedUpdate(DocumentEvent e)
					{
					}
				});

		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 100));

		mainPanel.addGenericRow(lang.get("actor.description"), scroll);
		mainPanel.finishBlock();

		mainPanel.finishBlock();

		if (G.getGame().isMobileProject())
		{
			mainPanel.addHeader("Mobile-Specific");
		}

		//Preview Button

		GroupButton button = new GroupButton(0);
		button.setText("Preview Atlas");
		button.disableEtching();

		button.setAction(new AbstractAction("Preview Atlas")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Uses the dropdown's index as the atlas ID and reads the same index from the
				// game's atlas list to pass its PVR flag.
				int ID = atlasChooser.getSelectedIndex();
				XCodeProjectWriter.previewAtlas(ID, G.getGame().getAtlases()
						.get(ID).isPVR());
			}
		});

		//Atlas Choice

		atlasChooser = new JComboBox(new AtlasComboBoxModel());
		// atlasListener is a field initializer, so it is already set when the constructor reaches
		// this point. The chooser is built even for non-mobile projects, where it is never added
		// to the page.
		atlasChooser.addActionListener(atlasListener);
		atlasChooser.setSelectedIndex(model.getAtlasID());

		// The atlas row and its hint appear only for mobile projects, under the header added
		// above.
		if (G.getGame().isMobileProject())
		{
			mainPanel.addDropdownButtonCombo("Atlas", atlasChooser, button);
			mainPanel.finishBlock();

			JLabel desc = new JLabel(
					"If your game has many graphics, consider placing related, less common ones in a separate atlas.");
			desc.setForeground(Theme.TEXT_COLOR.darker());
			mainPanel.addGenericRow(desc);
			mainPanel.finishBlock();
		}

		mainPanel.addFinalRow(new JLabel());
		verify();
		return panel;
	}

	/**
	 * Writes the selected index straight into the model as the atlas ID, so a list position and
	 * its atlas ID must match.
	 */
	private ActionListener atlasListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			model.setAtlasID(atlasChooser.getSelectedIndex());
			setDirty();
		}
	};

	/**
	 * Copies the description text into the model. Until this runs, the model keeps the old
	 * description even though the document is already dirty.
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
		// A name must be non-blank and contain only letters, digits, underscores and whitespace.
		// Blank text counts as valid here, so it gets the blank message rather than the invalid
		// one.
		boolean result = text != null && text.trim().length() > 0;

		boolean valid = (text == null || text.trim().length() <= 0 || text
				.matches("[a-zA-Z0-9_\\s]*"));
		result = result && valid;

		ArrayList<Resource> list = G.getGame().getResourcesOfType(
				EditableTileset.class);

		//Do we need to check for duplicates?
		if (result)
		{
			// Leading and trailing spaces are dropped before comparing, so " Grass " clashes with
			// a tileset named Grass.
			text = text.trim();

			//Collisions with other names
			for (Resource r : list)
			{
				// A tileset whose name equals both the text and the model's current name means the
				// name is unchanged: renaming is disabled, the label shows OK, and the scene and
				// snippet checks are skipped. A match with any other tileset marks a clash, though
				// the scans below still run.
				if (r.getName().equals(text)
						&& r.getName().equals(model.getName()))
				{
					okButton.setEnabled(false);
					refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
					return true;
				}

				else if (r.getName().equals(text)
						&& !r.getName().equals(model.getName()))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"),
							LabelType.ERROR);
					break;
				}
			}

			//Collisions with scene names
			for (SceneModel m : G.getGame().getScenes())
			{
				if (m.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"),
							LabelType.ERROR);
					break;
				}
			}

			//Collisions with snippet names
			for (BaseSnippet s : G.getGame().getSnippets())
			{
				if (s.getName().equals(text))
				{
					result = false;
					refreshErrorLabel(lang.get("actor.warning.name"),
							LabelType.ERROR);
					break;
				}
			}

			if (result)
			{
				refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
			}

			// Renaming is enabled only for a non-blank, valid, unused name that differs from the
			// current one.
			okButton.setEnabled(result);
			return result;
		}

		// Reached for blank or invalid text: renaming is disabled and the label says which case
		// applies. For example, "Grass!" fails the character check and gets the invalid-name
		// message.
		okButton.setEnabled(false);

		if (!valid)
		{
			refreshErrorLabel(lang.get("actor.warning.name.invalid"),
					LabelType.ERROR);
		}

		else
		{
			refreshErrorLabel(lang.get("actor.warning.blank"),
					LabelType.REQUIRED);
		}

		return true;
	}

	/**
	 * Any type other than ERROR or REQUIRED gets the OK icon.
	 */
	public void refreshErrorLabel(String msg, LabelType type)
	{
		if (type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}

		else if (type == LabelType.REQUIRED)
		{
			errorRow.setIcon(Loader
					.loadIcon("res/common/validate/required.png"));
		}

		else
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/ok.png"));
		}

		errorRow.setText(msg);
	}
}
