/*
 * Builds a scrolling form of loading-screen settings and keeps it in step with the game returned
 * by G.getGame(). The constructor lays out the controls and registers one shared Listener on every
 * combo box, spinner and text field. It then calls load() to copy the game's fields into the
 * controls. Any later change event runs save(), which copies every control back into the game and
 * tells the app the preloader changed. The loading flag links the two: while load() sets the
 * controls, the events they fire reach save() and are ignored.
 */
package callera.sw.editors.game.preloader;

import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.editors.font.FontPage;
import callera.sw.editors.game.settings.GameLogoAction;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.DialogPanel;

/**
 * Game settings page for the loading screen: background color and image, what the splash does,
 * the progress bar's size, place and colors, and the author and site-lock links. Every change is
 * written to the game at once, and the preloader is rebuilt on the next test or publish.
 */
@SuppressWarnings("serial")
public final class PreloaderPage extends JPanel
{
	/**
	 * Shared by every instance and supplies the localized section headers.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/** barLocation values: 0 centre, 1 top, 2 bottom. */
	private static final String[] LOCATIONS = {"Center", "Top", "Bottom"};
	
	/** splashStyle values: 0 none, 1 progressive, 2 at start, 3 at end. */
	private static final String[] SPLASH = {"None", "Progressive", "At Start", "At End"};
	
	/**
	 * Each control maps one-to-one to a Game field of similar name, and load() and save() must
	 * list the same pairs, or a field is shown but never stored.
	 */
	private ColorComboBox backgroundColor, barColor, barBackgroundColor, borderColor;
	private JSpinner borderThickness, barWidth, barHeight, barOffsetX, barOffsetY;
	/**
	 * The phone and tablet offsets are pixel spinners like the main offsets, while the two scale
	 * spinners hold doubles that save() narrows to float.
	 */
	private JSpinner barOffsetXPhone, barOffsetYPhone, barScalePhone, barOffsetXTablet, barOffsetYTablet, barScaleTablet;
	private JComboBox barLocation, splashStyle;
	private JTextField authorURL, lockURL;
	
	private JLabel imageLabel;
	/**
	 * Holds the chosen image as its model and shows it in imageLabel; save() reads that model, not
	 * the label.
	 */
	private GameLogoAction imageAction;
	
	/** True while the controls are loaded from the game, so no change is written back. */
	private boolean loading = false;
	
	public PreloaderPage()
	{
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), BorderLayout.NORTH);
		
		JScrollPane scroller = UI.createScrollPane(createPropertyPane());
		scroller.setBackground(Theme.BG_COLOR);
		add(scroller, BorderLayout.CENTER);
		
		// Runs last because it uses every control that createPropertyPane() has just created.
		load();
	}
	
	private JPanel createPropertyPane()
	{
		// One stateless instance serves every control, since each of its events only calls save().
		Listener listener = new Listener();
		DialogPanel panel = new DialogPanel(null);
		
		//Main
		panel.addHeader(lang.get("loader.cat.main"));
		
		// The index in SPLASH is the value stored in the game, so the array order must match the
		// splashStyle meanings.
		splashStyle = new JComboBox(SPLASH);
		splashStyle.addActionListener(listener);
		panel.addDropdown("Splash", splashStyle);
		
		imageLabel = new JLabel();
		// The action is given this page so it can call refresh() after a choice, which saves the
		// new image.
		imageAction = new GameLogoAction(imageLabel, this);
		JButton choose = new GroupButton(0);
		choose.setAction(imageAction);
		
		JButton clear = new GroupButton(0);
		clear.setText("Clear");
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Sets the action's model to null before saving, so the game's background image
				// becomes null.
				imageAction.refresh(null);
				refresh();
			}
		});
		
		JPanel imageRow = new JPanel();
		imageRow.setOpaque(false);
		imageRow.setLayout(new BoxLayout(imageRow, BoxLayout.X_AXIS));
		imageRow.add(imageLabel);
		imageRow.add(Box.createHorizontalStrut(10));
		imageRow.add(choose);
		imageRow.add(Box.createHorizontalStrut(5));
		imageRow.add(clear);
		imageRow.add(Box.createHorizontalGlue());
		panel.addGenericRow("Background Image", imageRow);
		
		// Text fields report through their document, so every keystroke saves; save() trims the
		// stored text but leaves the field as typed.
		authorURL = createTextField(panel, "Author URL", listener);
		lockURL = createTextField(panel, "Site Lock URL", listener);
		panel.finishBlock();
		
		//Bar
		panel.addHeader(lang.get("loader.cat.bar"));
		
		// Width and height range from 0 to 5000 px and the border from 0 to 100. The offsets below
		// allow -5000 to 5000.
		barWidth = createSpinner(panel, "Width", 0, 5000, listener);
		barHeight = createSpinner(panel, "Height", 0, 5000, listener);
		borderThickness = createSpinner(panel, "Border", 0, 100, listener);
		
		barLocation = new JComboBox(LOCATIONS);
		barLocation.addActionListener(listener);
		panel.addDropdown("Location", barLocation);
		
		barOffsetX = createSpinner(panel, "X-Offset", -5000, 5000, listener);
		barOffsetY = createSpinner(panel, "Y-Offset", -5000, 5000, listener);
		barOffsetXPhone = createSpinner(panel, "X-Offset (Phone)", -5000, 5000, listener);
		barOffsetYPhone = createSpinner(panel, "Y-Offset (Phone)", -5000, 5000, listener);
		// Scale spinners step by 0.1 between 0 and 10 and start at 1.0 until load() sets the
		// game's value.
		barScalePhone = createScaleSpinner(panel, "Scale (Phone)", listener);
		barOffsetXTablet = createSpinner(panel, "X-Offset (Tablet)", -5000, 5000, listener);
		barOffsetYTablet = createSpinner(panel, "Y-Offset (Tablet)", -5000, 5000, listener);
		barScaleTablet = createScaleSpinner(panel, "Scale (Tablet)", listener);
		panel.finishBlock();
		
		//Colors
		panel.addHeader(lang.get("loader.cat.color"));
		backgroundColor = createColor(panel, "Background", listener);
		barColor = createColor(panel, "Bar", listener);
		barBackgroundColor = createColor(panel, "Bar Background", listener);
		borderColor = createColor(panel, "Border", listener);
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel());
		
		// The form sits in a decorated box inside a wrapper whose 10 px top border separates it
		// from the title bar.
		JPanel group = new DecoratedPanel();
		group.setLayout(new FlowLayout());
		group.add(panel, BorderLayout.CENTER);
		
		JPanel wrapper = new JPanel();
		wrapper.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		wrapper.add(group);
		wrapper.setBackground(Theme.EDITOR_BG_COLOR);
		wrapper.setOpaque(true);
		return wrapper;
	}
	
	/**
	 * Creates a pixel spinner, registers the shared listener and adds it as a labelled row with a
	 * px suffix; the caller keeps the spinner to read and write later.
	 */
	private JSpinner createSpinner(DialogPanel panel, String label, int min, int max, Listener l)
	{
		JSpinner s = FontPage.createSpinner(max, min);
		s.addChangeListener(l);
		panel.addGenericRow(label, FontPage.wrapSpinner(s, "px"));
		return s;
	}
	
	private JSpinner createScaleSpinner(DialogPanel panel, String label, Listener l)
	{
		JSpinner s = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 10.0, 0.1));
		// Maximum and preferred size are both fixed at 70 by 22, so the row layout cannot stretch
		// the decimal spinner.
		s.setMaximumSize(new Dimension(70, 22));
		s.setPreferredSize(new Dimension(70, 22));
		s.addChangeListener(l);
		panel.addGenericRow(label, FontPage.wrapSpinner(s, "x"));
		return s;
	}
	
	private ColorComboBox createColor(DialogPanel panel, String label, Listener l)
	{
		ColorComboBox c = new ColorComboBox();
		c.addActionListener(l);
		panel.addColorPicker(label, c);
		return c;
	}
	
	private JTextField createTextField(DialogPanel panel, String label, Listener l)
	{
		JTextField f = new JTextField();
		f.getDocument().addDocumentListener(l);
		panel.addTextField(label, f);
		return f;
	}
	
	/**
	 * Shows the game's current settings.
	 */
	private void load()
	{
		Game game = G.getGame();
		
		// With no game open, the controls keep their defaults and nothing is written.
		if(game == null)
		{
			return;
		}
		
		// Must be set before the first control is touched. Each setter fires the listener, and
		// without the flag the first one, splashStyle, would run save() while barWidth still held
		// its initial value, overwriting the game's stored width.
		loading = true;
		
		// Clamps the stored index into range. For example, splashStyle 7 shows as index 3, At End,
		// and -1 shows as None.
		splashStyle.setSelectedIndex(Math.max(0, Math.min(SPLASH.length - 1, game.splashStyle)));
		imageAction.refresh(game.backgroundImage);
		authorURL.setText(game.authorURL);
		lockURL.setText(game.lockURL);
		
		barWidth.setValue(game.barWidth);
		barHeight.setValue(game.barHeight);
		borderThickness.setValue(game.borderThickness);
		// The same clamp as splashStyle: a barLocation of 5 shows as Bottom.
		barLocation.setSelectedIndex(Math.max(0, Math.min(LOCATIONS.length - 1, game.barLocation)));
		barOffsetX.setValue(game.barOffsetX);
		barOffsetY.setValue(game.barOffsetY);
		barOffsetXPhone.setValue(game.barOffsetXPhone);
		barOffsetYPhone.setValue(game.barOffsetYPhone);
		// The game keeps scales as float. Boxing to Double matches the spinner's double model, and
		// save() reads the value back as a Number.
		barScalePhone.setValue((double) game.barScalePhone);
		barOffsetXTablet.setValue(game.barOffsetXTablet);
		barOffsetYTablet.setValue(game.barOffsetYTablet);
		barScaleTablet.setValue((double) game.barScaleTablet);
		
		backgroundColor.setSelectedColor(game.backgroundColor);
		barColor.setSelectedColor(game.barColor);
		barBackgroundColor.setSelectedColor(game.barBackgroundColor);
		borderColor.setSelectedColor(game.borderColor);
		
		// Cleared only after the last setter, so later user edits save again.
		loading = false;
	}
	
	/**
	 * Called after a background image was chosen: the image goes to the game at once.
	 */
	public void refresh()
	{
		save();
	}
	
	/**
	 * Writes every control to the game and flags the preloader to be rebuilt.
	 */
	public void save()
	{
		Game game = G.getGame();
		
		// Returns while load() is filling the controls, or when no game is open.
		if(loading || game == null)
		{
			return;
		}
		
		// The selected index is stored as is, so the stored value follows the order of SPLASH.
		game.splashStyle = splashStyle.getSelectedIndex();
		game.backgroundImage = imageAction.model;
		game.authorURL = authorURL.getText().trim();
		game.lockURL = lockURL.getText().trim();
		
		// The pixel spinners hold Integer values, so these casts match their models. The scale
		// spinners are read as Number because their model holds Double.
		game.barWidth = (Integer) barWidth.getValue();
		game.barHeight = (Integer) barHeight.getValue();
		game.borderThickness = (Integer) borderThickness.getValue();
		game.barLocation = barLocation.getSelectedIndex();
		game.barOffsetX = (Integer) barOffsetX.getValue();
		game.barOffsetY = (Integer) barOffsetY.getValue();
		game.barOffsetXPhone = (Integer) barOffsetXPhone.getValue();
		game.barOffsetYPhone = (Integer) barOffsetYPhone.getValue();
		game.barScalePhone = ((Number) barScalePhone.getValue()).floatValue();
		game.barOffsetXTablet = (Integer) barOffsetXTablet.getValue();
		game.barOffsetYTablet = (Integer) barOffsetYTablet.getValue();
		game.barScaleTablet = ((Number) barScaleTablet.getValue()).floatValue();
		
		game.backgroundColor = color(backgroundColor, game.backgroundColor);
		game.barColor = color(barColor, game.barColor);
		game.barBackgroundColor = color(barBackgroundColor, game.barBackgroundColor);
		game.borderColor = color(borderColor, game.borderColor);
		
		// Flags the preloader for rebuilding after every change, including each keystroke in the
		// URL fields.
		SW.get().getApp().updatedPreloader();
	}
	
	/**
	 * The writers read every color, so an empty picker keeps the old one.
	 */
	private static Color color(ColorComboBox c, Color old)
	{
		return c.getSelectedColor() == null ? old : c.getSelectedColor();
	}
	
	/**
	 * Routes every control's change event to save(); while loading is set, those calls return at
	 * once.
	 */
	class Listener implements ActionListener, ChangeListener, DocumentListener
	{
		public void actionPerformed(ActionEvent e)
		{
			save();
		}
		
		public void stateChanged(ChangeEvent e)
		{
			save();
		}
		
		public void insertUpdate(DocumentEvent e)
		{
			save();
		}
		
		public void removeUpdate(DocumentEvent e)
		{
			save();
		}
		
		/**
		 * Plain text fields fire this only for attribute changes, which leave the text unchanged,
		 * so there is nothing to save.
		 */
		public void changedUpdate(DocumentEvent e)
		{
		}
	}
	
	/**
	 * A header bar with a fixed height of 35 px and a vertical gradient between the theme's
	 * command-bar colors. A preferred width of 1 lets BorderLayout stretch it across the page.
	 */
	class TitlePanel extends PaintPanel
	{
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel("Loading Screen");
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			add(Box.createHorizontalGlue());
		}
	}
}
