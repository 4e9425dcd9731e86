/*
 * Edits a bitmap font's settings. The constructor builds the controls, fills them from the model
 * with load(), and only then attaches itself as listener, so any later edit calls changed(), which
 * marks the document dirty and repaints the preview. save() copies the controls into the model and
 * regenerates its settings text with buildText. The combo boxes map to the Face, Style, Charset
 * and SpaceType enums purely by index, so their entries must stay in the enums' declared order.
 * The preview reads the controls, not the model, so it shows unsaved edits.
 */
package callera.sw.editors.font;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import callera.sw.data.EditableFont;
import callera.sw.data.EditableFont.Charset;
import callera.sw.data.EditableFont.Face;
import callera.sw.data.EditableFont.SpaceType;
import callera.sw.data.EditableFont.Style;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

/**
 * The font editor's main page: face, size, style, characters, spacing, colors, stroke and shadow,
 * with a preview. save() writes the settings into the font and rebuilds its settings text, the
 * text that is stored as the font's .fnt file and read back when the font is loaded.
 */
@SuppressWarnings("serial")
public class FontPage extends JPanel implements ActionListener, ChangeListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * The sample string the preview draws.
	 */
	public static final String SAMPLE = "AaBbCc 0123";
	
	private FontTab tab;
	private EditableFont model;
	
	/**
	 * Each selected index equals the ordinal of the matching enum; load and save convert in both
	 * directions through it.
	 */
	private JComboBox face, style, charset, spacing;
	private JSpinner size, tracking, gradOffset, strokeSize, shadowX, shadowY, shadowBlur;
	private JCheckBox smoothing, gradient;
	private ColorComboBox color, gradColor, strokeColor, shadowColor;
	/**
	 * Kept apart from the face combo so that switching to another face and back still remembers
	 * the picked .ttf.
	 */
	private File customFile;
	private Preview preview;
	
	/** True while the controls are loaded from the model, so their events mark nothing dirty. */
	private boolean loading = false;
	
	public FontPage(FontTab tab, EditableFont model, boolean isLocal)
	{
		this.tab = tab;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		
		//Style
		panel.addHeader(lang.get("font.cat.style"));
		
		// The order must follow Face, because load, save and the preview turn indices into Face
		// values.
		face = createCombo("font.face.serif", "font.face.sans", "font.face.mono", "font.face.ttf");
		JButton choose = new GroupButton(0);
		choose.setText(lang.get("font.face.choose"));
		choose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseFontFile();
			}
		});
		panel.addDropdownButtonCombo(lang.get("font.face"), face, choose);
		
		// Font size runs from 1 to 500 pt.
		size = createSpinner(500, 1);
		panel.addGenericRow(lang.get("font.size"), wrapSpinner(size, "pt"));
		
		style = createCombo("font.style.normal", "font.style.bold", "font.style.italic", "font.style.both");
		panel.addDropdown(lang.get("font.style"), style);
		
		charset = createCombo("font.set.all", "font.set.letters", "font.set.numbers");
		panel.addDropdown(lang.get("font.set"), charset);
		
		smoothing = new JCheckBox();
		panel.addCheckbox(lang.get("font.smoothing"), smoothing);
		panel.finishBlock();
		
		//Color
		panel.addHeader(lang.get("font.scat.color"));
		color = new ColorComboBox();
		panel.addColorPicker(lang.get("font.color"), color);
		gradient = new JCheckBox();
		panel.addCheckbox(lang.get("font.grad"), gradient);
		gradColor = new ColorComboBox();
		panel.addColorPicker(lang.get("font.grad"), gradColor);
		// The gradient offset may be negative, from -500 to 500.
		gradOffset = createSpinner(500, -500);
		panel.addGenericRow(lang.get("font.grad.offset"), wrapSpinner(gradOffset, "px"));
		panel.finishBlock();
		
		//Spacing
		panel.addHeader(lang.get("font.cat.spacing"));
		// Tracking runs from -100 to 100 px.
		tracking = createSpinner(100, -100);
		panel.addGenericRow(lang.get("font.cat.spacing"), wrapSpinner(tracking, "px"));
		spacing = createCombo("font.space.normal", "font.space.mono", "font.space.numbers");
		panel.addDropdown(lang.get("font.space"), spacing);
		panel.finishBlock();
		
		//Effects
		panel.addHeader(lang.get("font.scat.stroke"));
		strokeColor = new ColorComboBox();
		panel.addColorPicker(lang.get("font.stroke.color"), strokeColor);
		// A stroke size of 0 means no stroke, both in save and in the preview.
		strokeSize = createSpinner(50, 0);
		panel.addGenericRow(lang.get("font.stroke.size"), wrapSpinner(strokeSize, "px"));
		panel.finishBlock();
		
		panel.addHeader(lang.get("font.scat.shadow"));
		shadowColor = new ColorComboBox();
		panel.addColorPicker(lang.get("font.shadow.color"), shadowColor);
		shadowBlur = createSpinner(50, 0);
		panel.addGenericRow(lang.get("font.shadow.blur"), wrapSpinner(shadowBlur, "px"));
		shadowX = createSpinner(100, -100);
		panel.addGenericRow(lang.get("font.shadow.x"), wrapSpinner(shadowX, "px"));
		shadowY = createSpinner(100, -100);
		panel.addGenericRow(lang.get("font.shadow.y"), wrapSpinner(shadowY, "px"));
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		// load runs before any listener is attached, so filling the controls cannot mark the
		// document dirty.
		load();
		
		for(JComboBox c : new JComboBox[]{face, style, charset, spacing})
		{
			c.addActionListener(this);
		}
		
		for(JSpinner s : new JSpinner[]{size, tracking, gradOffset, strokeSize, shadowX, shadowY, shadowBlur})
		{
			s.addChangeListener(this);
		}
		
		for(ColorComboBox c : new ColorComboBox[]{color, gradColor, strokeColor, shadowColor})
		{
			c.addActionListener(this);
		}
		
		smoothing.addActionListener(this);
		gradient.addActionListener(this);
		
		JComponent scroller = UI.createScrollPane(panel);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		// BorderLayout.WEST uses only the preferred width, 420, and stretches the height, so the 1
		// is a placeholder.
		scroller.setPreferredSize(new Dimension(420, 1));
		
		// The preview is created after load, and refresh checks for null in case an event arrives
		// before it exists.
		preview = new Preview();
		
		add(scroller, BorderLayout.WEST);
		add(preview, BorderLayout.CENTER);
	}
	
	/**
	 * A combo box of the given phrases. Each entry is its own object, so entries whose text is the
	 * same still keep their own index.
	 */
	private static JComboBox createCombo(String... keys)
	{
		JComboBox c = new JComboBox();
		
		for(final String key : keys)
		{
			c.addItem(new Object()
			{
				public String toString()
				{
					return lang.get(key);
				}
			});
		}
		
		return c;
	}
	
	//===============================================================
	// Spinners (also used by the game settings pages)
	//===============================================================
	
	/**
	 * An Integer spinner from min to max, starting at min.
	 */
	public static JSpinner createSpinner(int max, int min)
	{
		// The arguments are max then min, and the value starts at min. For example,
		// createSpinner(500, 1) gives 1..500 starting at 1.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(min), Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(1)));
		spinner.setMaximumSize(new Dimension(70, 22));
		spinner.setPreferredSize(new Dimension(70, 22));
		return spinner;
	}
	
	/**
	 * The spinner followed by its unit, on one row.
	 */
	public static JComponent wrapSpinner(JSpinner spinner, String unit)
	{
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(spinner);
		p.add(Box.createHorizontalStrut(5));
		
		JLabel l = new JLabel(unit);
		l.setForeground(Theme.TEXT_COLOR);
		p.add(l);
		// Glue keeps the spinner and its unit packed to the left.
		p.add(Box.createHorizontalGlue());
		
		return p;
	}
	
	//===============================================================
	// Model <-> controls
	//===============================================================
	
	private void load()
	{
		loading = true;
		
		// Null enum fields fall back to SANS, NORMAL, ALL and NORMAL spacing, and null colors to
		// black.
		Face f = model.getFace() == null ? Face.SANS : model.getFace();
		face.setSelectedIndex(f.ordinal());
		customFile = model.getFile();
		// At least 1, the size spinner's minimum.
		size.setValue(Math.max(1, model.getSize()));
		style.setSelectedIndex((model.getStyle() == null ? Style.NORMAL : model.getStyle()).ordinal());
		charset.setSelectedIndex((model.getSet() == null ? Charset.ALL : model.getSet()).ordinal());
		smoothing.setSelected(model.isSmoothing());
		
		color.setSelectedColor(model.getColor() == null ? Color.BLACK : model.getColor());
		// The gradient box is ticked only when the model has a gradient color; otherwise white is
		// offered as the second color.
		gradient.setSelected(model.getGradientColor() != null);
		gradColor.setSelectedColor(model.getGradientColor() == null ? Color.WHITE : model.getGradientColor());
		gradOffset.setValue(model.getGradientOffset());
		
		tracking.setValue(model.getTracking());
		spacing.setSelectedIndex((model.getSpaceType() == null ? SpaceType.NORMAL : model.getSpaceType()).ordinal());
		
		strokeColor.setSelectedColor(model.getStrokeColor() == null ? Color.BLACK : model.getStrokeColor());
		strokeSize.setValue(model.getStrokeSize());
		
		shadowColor.setSelectedColor(model.getShadowColor() == null ? Color.BLACK : model.getShadowColor());
		shadowBlur.setValue(model.getShadowBlur());
		shadowX.setValue(model.getShadowX());
		shadowY.setValue(model.getShadowY());
		
		loading = false;
	}
	
	private void chooseFontFile()
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter("TrueType", "ttf"));
		
		if(fc.showDialog(this, lang.get("font.face.choose")) == JFileChooser.APPROVE_OPTION)
		{
			customFile = fc.getSelectedFile();
			// Switching to the custom face makes save and the preview use the picked file.
			face.setSelectedIndex(Face.CUSTOM.ordinal());
			changed();
		}
	}
	
	/**
	 * Writes the controls into the font, rebuilds its settings text and marks it to be written,
	 * so the bitmap is made again when the game is saved.
	 */
	public void save()
	{
		Face f = Face.values()[face.getSelectedIndex()];
		
		// A custom face needs its .ttf; without one the font stays sans-serif.
		if(f == Face.CUSTOM && customFile == null)
		{
			f = Face.SANS;
		}
		
		model.setFace(f);
		
		if(f == Face.CUSTOM)
		{
			model.setFontFile(customFile);
			
			try
			{
				// The file is read and derived at the spinner's size. If reading fails, the error
				// is logged and setFont is skipped, but the face and file are already set.
				model.setFont(Font.createFont(Font.TRUETYPE_FONT, customFile).deriveFont((float) (Integer) size.getValue()));
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
		
		model.setSize((Integer) size.getValue());
		model.setStyle(Style.values()[style.getSelectedIndex()]);
		model.setSet(Charset.values()[charset.getSelectedIndex()]);
		model.setSmoothing(smoothing.isSelected());
		
		model.setColor(color.getSelectedColor());
		// An unticked gradient stores null, which buildText then leaves out.
		model.setGradientColor(gradient.isSelected() ? gradColor.getSelectedColor() : null);
		model.setGradientOffset((Integer) gradOffset.getValue());
		
		model.setTracking((Integer) tracking.getValue());
		model.setSpaceType(SpaceType.values()[spacing.getSelectedIndex()]);
		
		model.setStrokeSize((Integer) strokeSize.getValue());
		// The stroke color is stored only when the size is above 0, so a zero stroke writes no
		// stroke.color line.
		model.setStrokeColor(model.getStrokeSize() > 0 ? strokeColor.getSelectedColor() : null);
		
		model.setShadowBlur((Integer) shadowBlur.getValue());
		model.setShadowX((Integer) shadowX.getValue());
		model.setShadowY((Integer) shadowY.getValue());
		// The shadow color is stored only when the shadow shows at all: some blur or a non-zero
		// offset. This is the same test the preview uses.
		model.setShadowColor(model.getShadowBlur() > 0 || model.getShadowX() != 0 || model.getShadowY() != 0 ? shadowColor.getSelectedColor() : null);
		
		// The text is built last because buildText reads the values set above.
		model.setText(buildText(model));
		model.markAsMustWrite();
	}
	
	/**
	 * The settings text of a font, in the keys EditableFont reads back.
	 */
	public static String buildText(EditableFont f)
	{
		StringBuilder s = new StringBuilder();
		
		// ALL writes no chars line at all.
		if(f.getSet() == Charset.DIGITS)
		{
			s.append("chars=0-9\n");
		}
		
		else if(f.getSet() == Charset.CHARS)
		{
			s.append("chars=A-z\n");
		}
		
		String family;
		
		switch(f.getFace() == null ? Face.SANS : f.getFace())
		{
			case SERIF: family = "Serif"; break;
			case MONO: family = "Monospaced"; break;
			// A custom face writes the font file's name as the family, for example
			// family=MyFont.ttf, or SansSerif when there is no file.
			case CUSTOM: family = f.getFile() == null ? "SansSerif" : f.getFile().getName(); break;
			default: family = "SansSerif"; break;
		}
		
		s.append("family=").append(family).append("\n");
		s.append("size=").append(f.getSize()).append("\n");
		s.append("tracking=").append(f.getTracking()).append("\n");
		
		// A null style writes style=plain.
		switch(f.getStyle() == null ? Style.NORMAL : f.getStyle())
		{
			case BOLD: s.append("style=bold\n"); break;
			case ITALIC: s.append("style=italic\n"); break;
			case BOTH: s.append("style=bolditalic\n"); break;
			default: s.append("style=plain\n"); break;
		}
		
		// Null colors write no line, so their keys are missing from the text.
		appendColor(s, "color", f.getColor());
		appendColor(s, "stroke.color", f.getStrokeColor());
		s.append("stroke.size=").append(f.getStrokeSize()).append("\n");
		appendColor(s, "gradient.color", f.getGradientColor());
		s.append("gradient.offset=").append(f.getGradientOffset()).append("\n");
		s.append("shadow.x=").append(f.getShadowX()).append("\n");
		s.append("shadow.y=").append(f.getShadowY()).append("\n");
		appendColor(s, "shadow.color", f.getShadowColor());
		s.append("shadow.blur=").append(f.getShadowBlur()).append("\n");
		s.append("antialias=").append(f.isSmoothing()).append("\n");
		// Spacing is written as two flags; NORMAL writes both as false.
		s.append("monospace=").append(f.getSpaceType() == SpaceType.MONO).append("\n");
		s.append("monospace.numerals=").append(f.getSpaceType() == SpaceType.MONODIGITS).append("\n");
		
		return s.toString();
	}
	
	/**
	 * Colors are written as r,g,b,a; a null color writes nothing, so it reads back as unset.
	 */
	private static void appendColor(StringBuilder s, String key, Color c)
	{
		if(c != null)
		{
			// For example, an opaque pure red writes color=255,0,0,255.
			s.append(key).append("=").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(",").append(c.getAlpha()).append("\n");
		}
	}
	
	//===============================================================
	// Events
	//===============================================================
	
	private void changed()
	{
		// Events caused by load are ignored here.
		if(!loading)
		{
			tab.getDocument().markAsDirty();
			refresh();
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The only menu item that reaches this method is the refresh entry from mountMenu; it
		// repaints without marking anything dirty.
		if(e.getSource() instanceof JMenuItem)
		{
			refresh();
			return;
		}
		
		changed();
	}
	
	public void stateChanged(ChangeEvent e)
	{
		changed();
	}
	
	public void refresh()
	{
		if(preview != null)
		{
			preview.repaint();
		}
	}
	
	public void mountMenu(JMenu editMenu)
	{
		JMenuItem item = new JMenuItem(lang.get("font.top.refresh"));
		item.addActionListener(this);
		editMenu.add(item);
	}
	
	//===============================================================
	// Preview
	//===============================================================
	
	/**
	 * Draws the sample text with the current settings, in the way the bitmap is made: shadow,
	 * then stroke, then the fill or gradient.
	 */
	class Preview extends JComponent
	{
		public void paintComponent(Graphics g)
		{
			// A copy of the Graphics is used, so hints, stroke and paint do not leak to the
			// caller; it is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(Theme.APP_COLOR);
			g2.fillRect(0, 0, getWidth(), getHeight());
			
			if(smoothing.isSelected())
			{
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			
			Font font = createPreviewFont();
			FontRenderContext frc = g2.getFontRenderContext();
			TextLayout layout = new TextLayout(SAMPLE, font, frc);
			
			float x = 20;
			// Placing the baseline at 20 plus the ascent puts the top of the text 20 px below the
			// edge.
			float y = 20 + layout.getAscent();
			Shape glyphs = layout.getOutline(AffineTransform.getTranslateInstance(x, y));
			
			int blur = (Integer) shadowBlur.getValue();
			int sx = (Integer) shadowX.getValue();
			int sy = (Integer) shadowY.getValue();
			
			if(blur > 0 || sx != 0 || sy != 0)
			{
				g2.setColor(shadowColor.getSelectedColor());
				// Blur only turns the shadow on here; the outline is filled unblurred at the (sx,
				// sy) offset.
				g2.fill(AffineTransform.getTranslateInstance(sx, sy).createTransformedShape(glyphs));
			}
			
			int stroke = (Integer) strokeSize.getValue();
			
			if(stroke > 0)
			{
				g2.setColor(strokeColor.getSelectedColor());
				// The line is twice the stroke size because it is centred on the outline and the
				// later fill covers its inner half. A size of 3 draws a 6 px line, of which 3 px
				// show outside the glyphs.
				g2.setStroke(new BasicStroke(2 * stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.draw(glyphs);
			}
			
			if(gradient.isSelected())
			{
				// The gradient runs from the top of the text, moved down by the offset, to the
				// bottom of the descent. An offset of 10 starts it 10 px lower.
				float top = y - layout.getAscent() + (Integer) gradOffset.getValue();
				g2.setPaint(new GradientPaint(0, top, color.getSelectedColor(), 0, y + layout.getDescent(), gradColor.getSelectedColor()));
			}
			
			else
			{
				g2.setColor(color.getSelectedColor());
			}
			
			g2.fill(glyphs);
			g2.dispose();
		}
		
		private Font createPreviewFont()
		{
			int s = (Integer) size.getValue();
			int st = style.getSelectedIndex();
			// The index follows the style combo: 0 normal, 1 bold, 2 italic, 3 both.
			int awtStyle = st == 1 ? Font.BOLD : st == 2 ? Font.ITALIC : st == 3 ? Font.BOLD | Font.ITALIC : Font.PLAIN;
			
			switch(Face.values()[face.getSelectedIndex()])
			{
				case SERIF: return new Font("Serif", awtStyle, s);
				case MONO: return new Font("Monospaced", awtStyle, s);
				// With no file, or a file that fails to load, this case falls through to the
				// default SansSerif font.
				case CUSTOM:
					if(customFile != null)
					{
						try
						{
							// The .ttf is read again on every repaint.
							return Font.createFont(Font.TRUETYPE_FONT, customFile).deriveFont(awtStyle, (float) s);
						}
						
						catch(Exception e)
						{
							Debug.error(e);
						}
					}
				default: return new Font("SansSerif", awtStyle, s);
			}
		}
	}
}
