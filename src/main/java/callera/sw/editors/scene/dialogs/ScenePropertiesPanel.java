/*
 * Builds the form used to name a scene, set its size in tiles or pixels and its tile size, and
 * pick a solid, vertical-gradient or no color background. It then either builds a new SceneModel
 * and registers it with the game, or applies the edits to an existing EditorSceneModel, recording
 * any resize as one undoable action. The constructor lays out the widgets first and then calls
 * init, which fills them from the edited scene or from defaults. Each text field uses this panel
 * as its verifier, and the OK button is enabled only while the name and all four size fields are
 * valid. The width and height unit choosers are kept in step, and create and applyChanges switch
 * them to pixels before reading the size fields.
 */
package callera.sw.editors.scene.dialogs;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.core.api.Reference;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.background.GradientBackground;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainRegion;
import callera.sw.app.center.create.CreateNewPage;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.undo.ResizeScene;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

/**
 * Acts as the action listener for the three combo boxes, as the FieldVerifier for every
 * AutoVerifyField it creates, and as a CreateNewPage through create, verify and dispose.
 */
public final class ScenePropertiesPanel extends JPanel implements ActionListener, FieldVerifier, CreateNewPage
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Preferred panel size; on platforms other than Mac OS X the height is reduced by 5 pixels, to
	 * 415.
	 */
	public static final int WIDTH  = 440;
	public static final int HEIGHT = 420;

	private Game game;

	private JDialog parentDialog;
	private AutoVerifyField nameField;
	private JLabel errorRow;

	private AutoVerifyField widthField;
	private AutoVerifyField heightField;

	private AutoVerifyField tileWidth;
	private AutoVerifyField tileHeight;

	private JComboBox widthChooser;
	private JComboBox heightChooser;

	/**
	 * Chooses which validation icon refreshErrorLabel shows next to the name message.
	 */
	private enum LabelType { REQUIRED, ERROR, OK };

	/**
	 * True while both size fields hold tile counts; it starts true to match index 0 (tiles) of
	 * both choosers, and actionPerformed uses it to convert only on a real change of unit.
	 */
	private boolean usingTiles = true;

	private JLabel xLabel;
	private JLabel yLabel;
	private JLabel typeLabel;
	private JLabel nameLabel;

	private ColorComboBox colorPicker1;
	private ColorComboBox colorPicker2;

	private JComboBox gradientChooser;

	private GroupButton bgEdit;

	private AbstractButton okButton;

	/**
	 * Holds the scene produced by the last create or applyChanges call.
	 */
	private SceneModel sceneModel;
	/**
	 * Null when a new scene is being created; otherwise the scene being edited, which init reads
	 * and applyChanges writes.
	 */
	private EditorSceneModel model;

	/**
	 * Reference copies of the edited scene's non-color backgrounds and foregrounds, handed back to
	 * the scene on create or applyChanges; both are empty for a new scene.
	 */
	private Reference[] bgs;
	private Reference[] fgs;

	/**
	 * okButton must not be null, because verify and verifyText enable or disable it on every
	 * check.
	 */
	public ScenePropertiesPanel(Game game, JDialog parent, EditorSceneModel model, AbstractButton okButton)
	{
		this.okButton = okButton;

		parentDialog = parent;

		this.game = game;
		this.model = model;

		setLayout(new BorderLayout());

		JComponent comp = createContentPanel();

		add(comp, BorderLayout.CENTER);

		// init writes into the fields and combo boxes, so it must run after createContentPanel has
		// built them.
		init();

		if(Util.isMacOSX())
		{
			setPreferredSize(new Dimension(WIDTH, HEIGHT));
		}
		else
		{
			setPreferredSize(new Dimension(WIDTH, HEIGHT - 5));
		}

		setVisible(true);
	}

	/**
	 * Loads the form from the edited scene, or with defaults when model is null, and finishes by
	 * running verify so the OK button matches the loaded values.
	 */
	public void init()
	{
		if(model != null)
		{
			// The arrays are sized to the full lists, but null and ColorBackground entries are
			// skipped, so the slots at the end stay null; for example, three backgrounds with one
			// color background leave the last slot empty.
			bgs = new Reference[model.getModel().getBackgrounds().size()];
			fgs = new Reference[model.getModel().getForegrounds().size()];

			int i = 0;
			for(Background b : model.getModel().getBackgrounds())
			{
				if(b == null)
				{
					continue;
				}
				else if(b instanceof ColorBackground)
				{
					continue;
				}
				else
				{
					bgs[i] = b.getReferenceCopy();
					i++;
				}
			}

			i = 0;
			for(Background b : model.getModel().getForegrounds())
			{
				if(b == null)
				{
					continue;
				}
				else if(b instanceof ColorBackground)
				{
					continue;
				}
				else
				{
					fgs[i] = b.getReferenceCopy();
					i++;
				}
			}

			nameField.setText(model.getModel().getName());

			// Setting index 0 (tiles) fires actionPerformed, but since usingTiles is still true no
			// conversion happens.
			widthChooser.setSelectedIndex(0);
			heightChooser.setSelectedIndex(0);

			tileWidth.setText(model.getTileWidth() + "");
			tileHeight.setText(model.getTileHeight() + "");

			// Sizes are shown in tiles, so a 640-pixel-wide scene with 32-pixel tiles shows 20.
			widthField.setText((model.getWidth() / model.getTileWidth()) + "");
			heightField.setText((model.getHeight() / model.getTileHeight()) + "");

			// Tile size cannot be changed for an existing scene; only its width and height in
			// tiles can.
			tileWidth.getTextField().setEnabled(false);
			tileHeight.getTextField().setEnabled(false);

			tileWidth.getTextField().setEditable(false);
			tileHeight.getTextField().setEditable(false);

			// gradientChooser indices are 0 solid, 1 none and 2 vertical gradient; each selection
			// fires actionPerformed, which shows or hides the two color pickers to match.
			Background b = model.getModel().getColorBackground();
			if(b instanceof ColorBackground)
			{
				colorPicker1.setSelectedColor(((ColorBackground) b).toColor());
				gradientChooser.setSelectedIndex(0);
			}
			else if(b instanceof GradientBackground)
			{
				colorPicker1.setSelectedColor(((GradientBackground) b).getColor1());
				colorPicker2.setSelectedColor(((GradientBackground) b).getColor2());
				gradientChooser.setSelectedIndex(2);
			}
			else
			{
				gradientChooser.setSelectedIndex(1);
			}
		}

		else
		{
			bgs = new Reference[0];
			fgs = new Reference[0];

			nameField.setText("");

			widthChooser.setSelectedIndex(0);
			heightChooser.setSelectedIndex(0);
			gradientChooser.setSelectedIndex(0);

			tileWidth.setText("32");
			tileHeight.setText("32");

			// The default size covers the screen in 32-pixel tiles, rounded up: a width of 650
			// gives 20.3, shown as 21.
			widthField.setText((int) Math.ceil(G.getGame().getScreenWidth() / 32.0) + "");
			heightField.setText((int) Math.ceil(G.getGame().getScreenHeight() / 32.0) + "");

			colorPicker1.setSelectedColor(Color.WHITE);
			colorPicker2.setSelectedColor(Color.WHITE);
		}

		verify();
		repaint();
	}

	/**
	 * Measures the label text in its own font and adds 20 percent, so text 50 pixels wide gives
	 * 60.
	 */
	private int getWidth(JLabel l, String s)
	{
		return (int) (1.2 * l.getFontMetrics(l.getFont()).stringWidth(s));
	}

	public void assignFocus()
	{
		nameField.requestFocusInWindow();
	}

	/**
	 * Builds three header blocks (name, terrain size and tiles, background) in a DialogPanel,
	 * creating every field and chooser that init, the verifiers and the listeners later use.
	 */
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		if(Util.isMacOSX())
		{
			panel.finishBlock();
		}

		nameLabel = UI.createBoldLabel(lang.get("scene.new.name"));
		typeLabel = UI.createBoldLabel(lang.get("scene.new.type"));

		int typeWidth = getWidth(typeLabel, lang.get("scene.new.type"));
		int nameWidth = getWidth(nameLabel, lang.get("scene.new.name"));

		xLabel = UI.createBoldLabel(lang.get("scene.new.tilex"));
		yLabel = UI.createBoldLabel(lang.get("scene.new.tiley"));

		int txWidth = getWidth(xLabel, lang.get("scene.new.tilex"));
		int tyWidth = getWidth(yLabel, lang.get("scene.new.tiley"));

		// Each pair is given the width of its wider label so that the fields beside them line up.
		normalizeLabels(nameLabel, typeLabel, nameWidth, typeWidth);
		normalizeLabels(xLabel, yLabel, txWidth, tyWidth);

		panel.addHeader(lang.get("scene.new.info"));

		createNamePanel(panel);

		panel.finishBlock();

		panel.addHeader(lang.get("scene.new.terrain"));

		createWidthPanel(panel);
		createHeightPanel(panel);

		createTileXPanel(panel);
		createTileYPanel(panel);

		panel.finishBlock();
 
		panel.addHeader(lang.get("scene.new.background"));

		createBackgroundPanel(panel);

		panel.finishBlock();
		panel.addFinalRow(new JLabel(""));

		return panel;
	}

	/**
	 * Sets both labels to the larger of the two widths and right-aligns their text, so the two
	 * rows end at the same x position.
	 */
	private void normalizeLabels(JLabel one, JLabel two, int w1, int w2)
	{
		one.setMinimumSize(new Dimension(Math.max(w1, w2), 10));
		one.setPreferredSize(new Dimension(Math.max(w1, w2), 10));
		one.setHorizontalAlignment(SwingConstants.TRAILING);
		one.setHorizontalTextPosition(SwingConstants.TRAILING);

		two.setMinimumSize(new Dimension(Math.max(w1, w2), 10));
		two.setPreferredSize(new Dimension(Math.max(w1, w2), 10));
		two.setHorizontalAlignment(SwingConstants.TRAILING);
		two.setHorizontalTextPosition(SwingConstants.TRAILING);
	}

	/**
	 * errorRow has a fixed 175 by 20 size so that changing the message text or icon never moves
	 * the other widgets in the row.
	 */
	private void createNamePanel(DialogPanel panel)
	{
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);

		Dimension d = new Dimension(175, 20);
		errorRow.setMinimumSize(d);
		errorRow.setPreferredSize(d);
		errorRow.setMaximumSize(d);

		JPanel namePanel = new JPanel();
		namePanel.setBackground(Theme.LIGHT_BG_COLOR);
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(nameLabel);
		namePanel.add(Box.createHorizontalStrut(10));

		// Passing this as the verifier sends the field's checks through verifyText.
		nameField = new AutoVerifyField(16, this, "");
		nameField.requestFocusInWindow();

		nameField.setBackground(null);
		nameField.setOpaque(false);
		nameField.disableErrorIcon();

		namePanel.add(nameField);
		namePanel.add(Box.createHorizontalStrut(20));

		namePanel.add(errorRow);

		namePanel.add(Box.createHorizontalGlue());
		panel.addGenericRow(namePanel);
	}

	/**
	 * The label has a fixed 70-pixel width so this row lines up with the height and color rows.
	 */
	private void createWidthPanel(DialogPanel panel)
	{
		JPanel widthPanel = new JPanel();
		widthPanel.setBackground(Theme.LIGHT_BG_COLOR);
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));

		widthField = new AutoVerifyField(4, this, "");
		widthField.setText("10");
		widthField.setBackground(null);
		widthField.setOpaque(false);

		JLabel widthLabel = UI.createBoldLabel(lang.get("scene.new.width"));
		widthLabel.setPreferredSize(new Dimension(70, 10));
		widthLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		widthPanel.add(widthLabel);
		widthPanel.add(Box.createHorizontalStrut(10));
		widthPanel.add(widthField);

		widthPanel.add(Box.createHorizontalStrut(5));
		// Item order matters: index 0 is tiles and index 1 is pixels, which init and applyChanges
		// rely on.
		widthPanel.add(widthChooser = new JComboBox(new String[] {
			lang.get("scene.new.tiles"),
			lang.get("scene.new.pixels")}));
		widthChooser.setOpaque(false);
		widthChooser.setBackground(Theme.INPUT_COLOR);
		widthChooser.addActionListener(this);
		widthPanel.add(Box.createHorizontalGlue());
		panel.addGenericRow(widthPanel);
	}

	private void createHeightPanel(DialogPanel panel)
	{
		JPanel heightPanel = new JPanel();
		heightPanel.setBackground(Theme.LIGHT_BG_COLOR);
		heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.X_AXIS));

		heightField = new AutoVerifyField(4, this, "");
		heightField.setText("10");
		heightField.setBackground(null);
		heightField.setOpaque(false);

		JLabel heightLabel = UI.createBoldLabel(lang.get("scene.new.height"));
		heightLabel.setPreferredSize(new Dimension(70, 10));
		heightLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		heightPanel.add(heightLabel);
		heightPanel.add(Box.createHorizontalStrut(10));
		heightPanel.add(heightField);

		heightPanel.add(Box.createHorizontalStrut(5));
		heightPanel.add(heightChooser = new JComboBox(new String[] {
			lang.get("scene.new.tiles"),
			lang.get("scene.new.pixels")}));
		heightChooser.setOpaque(false);
		heightChooser.setBackground(Theme.INPUT_COLOR);
		heightChooser.addActionListener(this);
		heightPanel.add(Box.createHorizontalGlue());
		panel.addGenericRow(heightPanel);
	}

	private void createTileXPanel(DialogPanel panel)
	{
		JPanel xPanel = new JPanel();
		xPanel.setBackground(Theme.LIGHT_BG_COLOR);
		xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));

		tileWidth = new AutoVerifyField(4, this, "");
		tileWidth.setMaximumSize(new Dimension(40, 20));
		tileWidth.setText("32");
		tileWidth.setBackground(null);
		tileWidth.setOpaque(false);

		xPanel.add(xLabel);
		xPanel.add(Box.createHorizontalStrut(10));
		xPanel.add(tileWidth);
		xPanel.add(Box.createHorizontalStrut(5));
		xPanel.add(UI.createLabel(lang.get("scene.new.pixels")));
		xPanel.add(Box.createHorizontalGlue());

		panel.addGenericRow(xPanel);
	}

	private void createTileYPanel(DialogPanel panel)
	{
		JPanel yPanel = new JPanel();
		yPanel.setBackground(Theme.LIGHT_BG_COLOR);
		yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.X_AXIS));

		tileHeight = new AutoVerifyField(4, this, "");
		tileHeight.setMaximumSize(new Dimension(40, 20));
		tileHeight.setText("32");
		tileHeight.setBackground(null);
		tileHeight.setOpaque(false);

		yPanel.add(yLabel);
		yPanel.add(Box.createHorizontalStrut(10));
		yPanel.add(tileHeight);
		yPanel.add(Box.createHorizontalStrut(5));
		yPanel.add(UI.createLabel(lang.get("scene.new.pixels")));
		yPanel.add(Box.createHorizontalGlue());

		panel.addGenericRow(yPanel);
	}

	/**
	 * The second color picker starts hidden and is shown only while the vertical gradient style is
	 * selected.
	 */
	private void createBackgroundPanel(DialogPanel panel)
	{
		JPanel bgPanel = new JPanel();
		bgPanel.setBackground(Theme.LIGHT_BG_COLOR);
		bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));

		colorPicker1 = new ColorComboBox();

		colorPicker2 = new ColorComboBox();

		colorPicker1.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
		colorPicker2.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));

		JLabel colorLabel = UI.createBoldLabel(lang.get("scene.new.background.color"));
		colorLabel.setPreferredSize(new Dimension(70, 10));
		colorLabel.setHorizontalAlignment(SwingConstants.TRAILING);

		bgPanel.add(colorLabel);

		bgPanel.add(Box.createHorizontalStrut(10));

		// Item order matches the indices that init selects: 0 solid, 1 none, 2 vertical gradient.
		bgPanel.add(gradientChooser = new JComboBox(new String[] {
			lang.get("scene.new.background.style.solid"),
			lang.get("scene.new.background.style.none"),
			lang.get("scene.new.background.style.vert")}));
		gradientChooser.setOpaque(false);
		gradientChooser.setBackground(Theme.INPUT_COLOR);
		bgPanel.add(Box.createHorizontalStrut(10));

		bgPanel.add(colorPicker1);
		bgPanel.add(Box.createHorizontalStrut(10));
		bgPanel.add(colorPicker2);
		bgPanel.add(Box.createHorizontalStrut(10));

		colorPicker1.setColorValueVisible(false);
		colorPicker2.setColorValueVisible(false);
		colorPicker1.setButtonVisible(false);
		colorPicker2.setButtonVisible(false);

		colorPicker2.setVisible(false);

		gradientChooser.addActionListener(this);

		bgEdit = new GroupButton(0);
		bgEdit.disableEtching();
		bgEdit.setText(lang.get("scene.new.background.edit"));
		bgEdit.addActionListener(this);

		panel.addGenericRow(bgPanel);
	}

	/**
	 * Handles selection changes on the style chooser, which toggles the color pickers, and on
	 * either unit chooser, which converts both size fields.
	 */
	public void actionPerformed(ActionEvent e)
	{
		JComboBox box = (JComboBox) e.getSource();

		if (box.equals(gradientChooser))
		{
			// Items are compared with the localized strings, so the keys used here must match
			// those used to build the combo boxes.
			if(box.getSelectedItem().equals(lang.get("scene.new.background.style.solid")))
			{
				colorPicker1.setVisible(true);
				colorPicker2.setVisible(false);
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.background.style.none")))
			{
				colorPicker1.setVisible(false);
				colorPicker2.setVisible(false);
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.background.style.vert")))
			{
				colorPicker1.setVisible(true);
				colorPicker2.setVisible(true);
			}
		}
		
		else if(box.equals(widthChooser) || box.equals(heightChooser))
		{
			// The usingTiles check makes a repeat selection of the current unit, including the one
			// the synchronizing code makes on the other chooser, do nothing.
			if(box.getSelectedItem().equals(lang.get("scene.new.tiles")) && !usingTiles)
			{
				choseTiles();
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.pixels")) && usingTiles)
			{
				chosePixels();
			}
		}
	}

	/**
	 * Converts pixels to tiles, but only once both choosers show tiles. When the user picks tiles
	 * on one box, the other still shows pixels, so this call just switches that box; its own event
	 * re-enters here with both on tiles and does the division. Integer division drops the
	 * remainder: 330 pixels with 32-pixel tiles becomes 10 tiles.
	 */
	private void choseTiles()
	{
		boolean validWidth  = this.verifyText(widthField.getTextField(), widthField.getText());
		boolean validHeight = this.verifyText(heightField.getTextField(), heightField.getText());

		boolean validTileX  = this.verifyText(tileWidth.getTextField(), tileWidth.getText());
		boolean validTileY  = this.verifyText(tileHeight.getTextField(), tileHeight.getText());

		boolean widthInPixels = widthChooser.getSelectedItem().equals(lang.get("scene.new.pixels"));
		boolean heightInPixels = heightChooser.getSelectedItem().equals(lang.get("scene.new.pixels"));

		if(!widthInPixels && !heightInPixels)
		{
			if(validWidth && validTileX)
			{
				int w = Integer.parseInt(widthField.getText());
				// The tile field has passed verifyNumber here, so the divisor is at least 1.
				w /= Integer.parseInt(tileWidth.getText());

				widthField.setText("" + w);
			}

			if(validHeight && validTileY)
			{
				int h = Integer.parseInt(heightField.getText());
				h /= Integer.parseInt(tileHeight.getText());

				heightField.setText("" + h);
			}
		}

		if(widthInPixels)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.tiles"));
		}

		if(heightInPixels)
		{
			heightChooser.setSelectedItem(lang.get("scene.new.tiles"));
		}

		usingTiles = true;
	}

	/**
	 * Mirror of choseTiles: the first call switches the other chooser to pixels, and the nested
	 * call made by that switch multiplies both fields. For example, 10 tiles of 32 pixels becomes
	 * 320.
	 */
	private void chosePixels()
	{
		boolean validWidth  = this.verifyText(widthField.getTextField(), widthField.getText());
		boolean validHeight = this.verifyText(heightField.getTextField(), heightField.getText());

		boolean validTileX  = this.verifyText(tileWidth.getTextField(), tileWidth.getText());
		boolean validTileY  = this.verifyText(tileHeight.getTextField(), tileHeight.getText());

		boolean widthInTiles = widthChooser.getSelectedItem().equals(lang.get("scene.new.tiles"));
		boolean heightInTiles = heightChooser.getSelectedItem().equals(lang.get("scene.new.tiles"));

		if(!widthInTiles && !heightInTiles)
		{
			if(validWidth && validTileX)
			{
				int w = Integer.parseInt(widthField.getText());
				w *= Integer.parseInt(tileWidth.getText());

				widthField.setText("" + w);
			}

			if(validHeight && validTileY)
			{
				int h = Integer.parseInt(heightField.getText());
				h *= Integer.parseInt(tileHeight.getText());

				heightField.setText("" + h);
			}
		}

		if(widthInTiles)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}

		if(heightInTiles)
		{
			heightChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}

		usingTiles = false;
	}

	/**
	 * Builds a new scene from the form and registers it in the game's scene map under a fresh ID.
	 */
	public Object create()
	{
		// Switching the width chooser to pixels also switches the height chooser through the
		// chosePixels chain, so both fields hold pixels before they are parsed below.
		if(!widthChooser.getSelectedItem().equals(lang.get("scene.new.pixels")))
		{
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}

		// Stays null when the style is none.
		Background colorBackground = null;
		if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.solid")))
		{
			colorBackground = new ColorBackground(colorPicker1.getSelectedColor());
		}
		else if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.vert")))
		{
			colorBackground = new GradientBackground(colorPicker1.getSelectedColor(), colorPicker2.getSelectedColor());
		}

		HashMap<Integer, Layer> layers = new HashMap<Integer, Layer>();

		float gravX = 0f;
		float gravY = 0f;

		// Gravity comes from the kit properties; a missing key leaves 0, and a value that does not
		// parse as a float is logged and also becomes 0.
		if(game.getKitProperties().containsKey("phys.gravx"))
		{
			try
			{
				gravX = Float.parseFloat("" + game.getKitProperties().get("phys.gravx"));
			}
			catch(Exception e)
			{
				gravX = 0f;
				Debug.error("Warning: phys.gravx kit value could not be determined. Defaulting to 0.");
			}
		}
		
		if(game.getKitProperties().containsKey("phys.gravy"))
		{
			try
			{
				gravY = Float.parseFloat("" + game.getKitProperties().get("phys.gravy"));
			}
			catch(Exception e)
			{
				gravY = 0f;
				Debug.error("Warning: phys.gravy kit value could not be determined. Defaulting to 0.");
			}
		}

		// parseInt throws on text that is not a number, so this expects all four fields to have
		// passed verification.
		int width = Integer.parseInt(widthField.getText());
		int height = Integer.parseInt(heightField.getText());

		int tw = Integer.parseInt(tileWidth.getText());
		int th = Integer.parseInt(tileHeight.getText());

		// The bounds extend one tile beyond each edge: width 320 with 32-pixel tiles starts at -32
		// and spans 384.
		SceneModel newScene = new SceneModel(nextSceneID(game), nameField.getText().trim(), "", lang.get("scene.new.type.normal"),
				width, height, 1, 
				-tw, -th, 
				width + tw * 2, height + th * 2,
				tw, th, 1,
				bgs, fgs, 
				colorBackground, 
				"",
				0, 
				new HashMap<Integer, BaseActorInstance>(),
				new HashMap<Integer, CalleraJointDef>(),
				new HashMap<Integer, Region>(),
				new HashMap<Integer, TerrainRegion>(), 
				layers, 
				new HashMap<Integer, SnippetInstance>(),  
				gravX,
				gravY, -1);

		sceneModel = newScene;
		sceneModel.markAsLoaded();

		Debug.error("This game has this num of scenes: " + G.getGame().getScenes().size());
		// The first scene added to a game with no scenes becomes its default scene.
		if(G.getGame().getScenes().size() == 0)
		{
			Debug.error("Marking as default scene: " + newScene.getID());
			G.getGame().setDefaultScene(newScene.getID());
		}

		game.getSceneMap().put(newScene.getID(), newScene);

		return newScene;
	}

	/**
	 * Returns one more than the highest existing scene ID, so IDs 0, 3 and 5 give 6, and a game
	 * with no scenes gives 0.
	 */
	public static int nextSceneID(Game game)
	{
		int max = -1;

		for (SceneModel s : game.getScenes())
		{
			max = Math.max(max, s.getID());
		}

		return max + 1;
	}

	/**
	 * Writes the form back into the edited scene; model must not be null. A size change becomes a
	 * single ResizeScene committed to the canvas's undo manager.
	 */
	public void applyChanges()
	{
		// Index 0 is tiles, so this forces both size fields into pixels, through the same chooser
		// chain create uses, before they are compared with the scene's pixel size.
		if(widthChooser.getSelectedIndex() == 0)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}

		Background colorBackground = null;
		
		// A picker with no selection is set to black so that the background built below never gets
		// a null color.
		if(colorPicker1.getSelectedColor() == null)
		{
			colorPicker1.setSelectedColor(Color.BLACK);
		}
		
		if(colorPicker2.getSelectedColor() == null)
		{
			colorPicker2.setSelectedColor(Color.BLACK);
		}
		
		if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.solid")))
		{
			colorBackground = new ColorBackground(colorPicker1.getSelectedColor());
		}
		else if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.vert")))
		{
			colorBackground = new GradientBackground(colorPicker1.getSelectedColor(), colorPicker2.getSelectedColor());
		}

		model.getModel().setName(nameField.getText().trim());

		int newWidth = Integer.parseInt(widthField.getText());
		int newHeight = Integer.parseInt(heightField.getText());

		int oldWidth = model.getModel().getWidth();
		int oldHeight = model.getModel().getHeight();

		if(newWidth == oldWidth && newHeight == oldHeight)
		{
			Debug.log("No Change in Size");
		}
		else
		{
			// All column and row changes are recorded into this one action, which is ended and
			// then committed, so one undo reverts the whole resize.
			ResizeScene action = new ResizeScene(model.getCanvas(), lang.get("tools.resize"));

			if(newWidth != oldWidth)
			{
				// The pixel difference becomes a column count by integer division: going from 320
				// to 384 with 32-pixel tiles gives 2; a change of 40 pixels gives only 1.
				int delta = newWidth - oldWidth;
				delta /= model.getTileWidth();
				Debug.log("Width Changed by: " + delta);
				// lastCol is read once, before any insertion, so every new column is inserted at
				// the old end.
				int lastCol = model.getWidth() / model.getTileWidth();

				if(delta > 0)
				{
					for(int i = 0; i < delta; i++)
					{
						model.insertColumn(lastCol, 1, action);
					}
				}
				else
				{
					int amount = Math.abs(delta);

					for(int i = 0; i < amount; i++)
					{
						// Every deletion uses the same index: shrinking a 10-column scene by 3
						// deletes at column 7 three times.
						model.deleteColumn(lastCol - amount, 1, action);
					}
				}
			}

			if(newHeight != oldHeight)
			{
				int delta = newHeight - oldHeight;
				delta /= model.getTileHeight();
				Debug.log("Height Changed by:" + delta);
				// Rows follow the same rules as columns: the count comes from integer division by
				// tile height, and lastRow is read once before the loop.
				int lastRow = model.getHeight() / model.getTileHeight();

				if(delta > 0)
				{
					for(int i = 0; i < delta; i++)
					{
						model.insertRow(lastRow, 1, action);
					}
				}
				else
				{
					int amount = Math.abs(delta);

					for(int i = 0; i < amount; i++)
					{
						model.deleteRow(lastRow - amount, 1, action);
					}
				}
			}

			action.end();
			model.getCanvas().getUndoManager().commitEdit(action);
		}

		model.getModel().setColorBackground(colorBackground);
		// The background reference arrays captured in init go back to the scene together with the
		// new color background, which may be null when the style is none.
		model.getModel().resetBackgrounds(bgs, fgs, colorBackground);


		sceneModel = model.getModel();

		setVisible(false);
	}

	/**
	 * Checks the fields in order and stops at the first failure, then sets the OK button to match
	 * the result.
	 */
	@Override
	public boolean verify()
	{
		boolean ok = nameField.verify() && widthField.verify() && heightField.verify() && tileWidth.verify() && tileHeight.verify();

		okButton.setEnabled(ok);

		return ok;
	}

	/**
	 * Checks one field's text, marks that field valid or invalid, and returns the result for that
	 * field alone.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = false;
		boolean ok = false;

		// The name field is checked with verifyName, and every other field must hold a positive
		// integer.
		if(field.equals(nameField.getTextField()))
		{
			result = verifyName(text);
			nameField.setState(result);
		}
		else
		{
			result = verifyNumber(text);
			
			if(field.equals(widthField.getTextField()))
			{
				widthField.setState(result);
			}
			else if(field.equals(heightField.getTextField()))
			{
				heightField.setState(result);
			}
			else if(field.equals(tileWidth.getTextField()))
			{
				tileWidth.setState(result);
			}
			else if(field.equals(tileHeight.getTextField()))
			{
				tileHeight.setState(result);
			}			
		}

		/* Enable OK only once the name and every size field hold valid input */
		
		if(widthField != null && heightField != null && tileWidth != null && tileHeight != null)
		{
			ok = !nameField.isBadInput() && !widthField.isBadInput() && !heightField.isBadInput() && !tileWidth.isBadInput() && !tileHeight.isBadInput();

			okButton.setEnabled(ok);
			return result;
		}

		return result;
	}

	/**
	 * Reports the first problem found, in this order (blank, name already taken, characters not
	 * allowed), in errorRow, and returns true only when none apply.
	 */
	private boolean verifyName(String text)
	{
		SceneModel m = null;
		if(model != null)
		{
			m = model.getModel();
		}

		boolean isEmpty = isEmpty(text);
		// The scene being edited is passed in so that keeping its current name does not count as a
		// clash.
		boolean sceneExists = doesSceneExist(m, text.trim());
		text = text.trim();
		// Only letters, digits, underscores and whitespace are allowed; an empty name passes this
		// test but is already rejected as blank.
		boolean valid = text == null || text.trim().length() <= 0 || text.matches("[a-zA-Z0-9_\\s]*");

		if (isEmpty)
		{
			refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
		}

		else if(sceneExists)
		{
			refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
		}

		else if(!valid)
		{
			refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
		}

		else
		{
			refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
		}

		return !isEmpty && !sceneExists && valid;
	}
	
	/*
	 * Checks the name against other scenes, resources and snippets.
	 */
	
	public boolean doesSceneExist(SceneModel curr, String name)
	{
		// Names are compared with exact, case-sensitive equality; the current scene is skipped
		// only in the scene loop, not among resources or snippets.
		for (SceneModel s : G.getGame().getScenes())
		{
			if (s != curr && s.getName().equals(name))
			{
				return true;
			}
		}

		for (Resource r : G.getGame().getResources().getResources())
		{
			if (r.getName().equals(name))
			{
				return true;
			}
		}
		
		for(BaseSnippet s : G.getGame().getSnippets())
		{
			if(s.getName().equals(name))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Accepts only trimmed text that parses as a positive int: " 12 " passes, while "0", "-3",
	 * "abc" and numbers too large for an int fail.
	 */
	private boolean verifyNumber(String text)
	{
		if(isEmpty(text))
		{
			return false;
		}

		text = text.trim();

		try
		{
			int i = Integer.parseInt(text);

			if(i > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Null, empty and whitespace-only strings all count as empty.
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
	 * The icon is loaded again on every call; any type other than ERROR and REQUIRED shows the OK
	 * icon.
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
	 * Removes the child components, disposes the five fields and clears every reference; after
	 * this, none of the panel's other methods can be called, because they read these fields.
	 */
	@Override
	public void dispose()
	{
		removeAll();

		nameField.dispose();
		widthField.dispose();
		heightField.dispose();
		tileWidth.dispose();
		tileHeight.dispose();

		widthChooser = null;
		heightChooser = null;

		errorRow = null;
		xLabel = null;
		yLabel = null;
		typeLabel = null;
		nameLabel = null;

		colorPicker1 = null;
		colorPicker2 = null;

		gradientChooser = null;
		bgEdit = null;

		bgs = null;
		fgs = null;

		game = null;
		sceneModel = null;
		model = null;

		parentDialog = null;
		okButton = null;
	}
}
