/*
 * Cuts a chosen sheet image into a grid of equal cells and appends them to an animation or a
 * tileset. Each spinner change calls refreshPreview, which recomputes the cell size and repaints
 * PreviewLabel. PreviewLabel draws its grid with the same origin formula as cutSheet, so the
 * preview matches the cut. The running flag blocks a second OK and any Cancel while the task
 * works. result records how the dialog ended, for the caller to read once it closes. The static
 * getCellSize, cutSheet, addFrames and addTiles use no dialog state.
 */
package callera.sw.editors.animation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.AnimationManager;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.tasks.FrameImportTask;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.data.Frame;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.dg.DialogPanel;

/**
 * Modal dialog that cuts an image (a strip or sheet) into a grid of cells and adds them as frames
 * of an animation or as tiles of a tileset. The grid is given by rows and columns, the border
 * around the sheet and the spacing between cells. In a mobile project the image is taken as the
 * @2x one and the standard frames get half-size copies.
 * 
 * OK runs a FrameImportTask: runImport cuts the cells off the event thread, and finishImport adds
 * them to the model and closes the dialog.
 */
@SuppressWarnings("serial")
public class FrameImportDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	/** getResult values: the sheet was imported, the new tileset was started blank, cancelled. */
	public static final int IMPORTED = 0;
	public static final int SKIPPED = 1;
	public static final int CANCELLED = 2;
	
	private CalleraDoc doc;
	private EditableAnimation animation;
	private EditableTileset tileset;
	
	/**
	 * Stays CANCELLED unless finishImport or the blank button changes it, so any other way of
	 * closing reads as cancelled.
	 */
	private int result = CANCELLED;
	
	private BufferedImage sheet;
	private JSpinner rows, cols, xs, ys, xb, yb;
	private JCheckBox trans;
	private JLabel sizeLabel;
	private PreviewLabel preview;
	/**
	 * Set by OK before the task starts and cleared by finishImport. While it is set, OK and cancel
	 * do nothing.
	 */
	private boolean running = false;
	
	private ArrayList<BufferedImage> cells;
	private ArrayList<BufferedImage> cells2X;
	
	public FrameImportDialog(CalleraDoc doc, JFrame owner, EditableAnimation animation, boolean isBackground)
	{
		this(doc, owner, animation, null, isBackground);
	}
	
	public FrameImportDialog(CalleraDoc doc, JFrame owner, EditableTileset tileset, boolean isNew)
	{
		this(doc, owner, null, tileset, isNew);
	}
	
	/**
	 * @param flag for a tileset: a new tileset, which may also be started blank (SKIPPED). For an
	 * animation (a background's frames when true) it changes nothing.
	 */
	private FrameImportDialog(CalleraDoc doc, JFrame owner, EditableAnimation animation, EditableTileset tileset, boolean flag)
	{
		super(owner, lang.get("sprite.strip.title"), 640, 480, new Color(80, 80, 80), false);
		
		this.doc = doc;
		this.animation = animation;
		this.tileset = tileset;
		
		add(createContentPanel(), BorderLayout.CENTER);
		
		// Only a new tileset offers to start without a sheet.
		skipButton.setVisible(tileset != null && flag);
	}
	
	public int getResult()
	{
		return result;
	}
	
	//===============================================================
	// UI
	//===============================================================
	
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);
		
		DialogPanel form = new DialogPanel(Theme.BG_COLOR);
		
		// A missing game counts as not mobile, so the form can be built with no game loaded.
		boolean mobile = G.getGame() != null && G.getGame().isMobileProject();
		JLabel inst = new JLabel(HTML.wrap(lang.get(mobile ? "sprite.strip.inst1.double" : "sprite.strip.inst1")));
		inst.setForeground(Theme.TEXT_COLOR);
		form.addGenericRow(inst);
		
		JButton choose = new GroupButton(0);
		choose.setAction(new AbstractAction(lang.get("sprite.strip.choose"))
		{
			public void actionPerformed(ActionEvent e)
			{
				BufferedImage img = FrameEditDialog.chooseImage(FrameImportDialog.this);
				
				if(img != null)
				{
					sheet = img;
					refreshPreview();
				}
			}
		});
		form.addGenericRow(choose);
		form.finishBlock();
		
		ChangeListener refresher = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				refreshPreview();
			}
		};
		
		// Rows and columns are created with minimum and value 1, so getCellSize never divides by
		// zero. Spacing and border start at 0.
		rows = addSpinner(form, "sprite.strip.rows", 1, 1, refresher);
		cols = addSpinner(form, "sprite.strip.cols", 1, 1, refresher);
		form.finishBlock();
		
		JLabel inst2 = new JLabel(HTML.wrap(lang.get("sprite.strip.inst2")));
		inst2.setForeground(Theme.TEXT_COLOR.darker());
		form.addGenericRow(inst2);
		
		xs = addSpinner(form, "sprite.strip.xs", 0, 0, refresher);
		ys = addSpinner(form, "sprite.strip.ys", 0, 0, refresher);
		xb = addSpinner(form, "sprite.strip.xb", 0, 0, refresher);
		yb = addSpinner(form, "sprite.strip.yb", 0, 0, refresher);
		form.finishBlock();
		
		trans = new JCheckBox();
		trans.setOpaque(false);
		form.addCheckbox(lang.get("sprite.strip.trans"), lang.get("sprite.strip.inst3"), trans);
		form.finishBlock();
		
		sizeLabel = new JLabel();
		sizeLabel.setForeground(Theme.TEXT_COLOR);
		form.addGenericRow(lang.get("sprite.strip.size"), sizeLabel);
		
		JLabel inst4 = new JLabel(HTML.wrap(lang.get("sprite.strip.inst4")));
		inst4.setForeground(Theme.TEXT_COLOR.darker());
		form.addGenericRow(inst4);
		form.addVerticalGlue();
		
		preview = new PreviewLabel();
		
		panel.add(form, BorderLayout.WEST);
		panel.add(preview, BorderLayout.CENTER);
		
		refreshPreview();
		
		return panel;
	}
	
	private JSpinner addSpinner(DialogPanel form, String key, int min, int value, ChangeListener l)
	{
		JSpinner s = FontPage.createSpinner(9999, min);
		s.setValue(value);
		s.addChangeListener(l);
		form.addGenericRow(lang.get(key), FontPage.wrapSpinner(s, ""));
		return s;
	}
	
	private void refreshPreview()
	{
		// Returns early until createContentPanel has made sizeLabel.
		if(sizeLabel == null)
		{
			return;
		}
		
		if(sheet == null)
		{
			sizeLabel.setText("-");
		}
		
		else
		{
			// The label can show zero or negative sizes when border and spacing use up the sheet.
			// OK refuses those sizes.
			Dimension d = getCellSize(sheet.getWidth(), sheet.getHeight(), value(rows), value(cols), value(xs), value(ys), value(xb), value(yb));
			sizeLabel.setText(d.width + " x " + d.height);
		}
		
		preview.repaint();
	}
	
	private static int value(JSpinner s)
	{
		return (Integer) s.getValue();
	}
	
	private JButton skipButton;
	
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if(sheet == null || running)
				{
					return;
				}
				
				Dimension d = getCellSize(sheet.getWidth(), sheet.getHeight(), value(rows), value(cols), value(xs), value(ys), value(xb), value(yb));
				
				// A zero or negative cell size would make cutSheet's BufferedImage constructor
				// throw, so OK does nothing in that case.
				if(d.width <= 0 || d.height <= 0)
				{
					return;
				}
				
				// running is set before the task is queued, so a second click or a cancel is
				// ignored from here on.
				running = true;
				SW.get().getApp().getTaskManager().run(new FrameImportTask(FrameImportDialog.this));
			}
		});
		
		skipButton = new GroupButton(0);
		skipButton.setAction(new AbstractAction(lang.get("sprite.strip.blank"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Leaves the model untouched, and the caller reads SKIPPED.
				result = SKIPPED;
				setVisible(false);
			}
		});
		
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{ okButton, skipButton, cancelButton }, 0);
	}
	
	public void cancel()
	{
		if(running)
		{
			return;
		}
		
		result = CANCELLED;
		setVisible(false);
	}
	
	//===============================================================
	// Import
	//===============================================================
	
	/**
	 * Cuts the sheet into cells; runs off the event thread.
	 */
	public void runImport(boolean isMobile)
	{
		cells = cutSheet(sheet, value(rows), value(cols), value(xs), value(ys), value(xb), value(yb), trans.isSelected());
		cells2X = null;
		
		if(isMobile)
		{
			// The sheet is the @2x one; the standard cells are half its size.
			cells2X = cells;
			cells = new ArrayList<BufferedImage>();
			
			for(BufferedImage img : cells2X)
			{
				cells.add(FrameEditDialog.half(img));
			}
		}
	}
	
	/**
	 * Adds the cut cells to the model and closes the dialog; runs on the event thread.
	 */
	public void finishImport()
	{
		running = false;
		
		// cells is null if runImport never set it. Then nothing is added and result stays as it
		// was, but the dialog still closes.
		if(cells != null)
		{
			if(animation != null)
			{
				// Every imported frame gets 100 ms.
				addFrames(animation, cells, cells2X, 100);
			}
			
			else
			{
				// The sheet's column count sets the width of a tileset that is starting over.
				addTiles(tileset, cells, cells2X, value(cols));
			}
			
			result = IMPORTED;
			
			if(doc != null)
			{
				doc.markAsDirty();
			}
		}
		
		setVisible(false);
	}
	
	/**
	 * The size of one cell. The border is taken off each side of the sheet and the spacing sits
	 * between cells: a 100x40 sheet, 2 rows, 3 columns, 2 spacing, 1 border gives 31x18.
	 */
	public static Dimension getCellSize(int width, int height, int rows, int cols, int xSpacing, int ySpacing, int xBorder, int yBorder)
	{
		// Integer division drops the remainder, which stays uncut at the right and bottom. In the
		// example 100 - 2 - 4 = 94, and 94 / 3 = 31 leaves 1 pixel over.
		int w = (width - 2 * xBorder - (cols - 1) * xSpacing) / cols;
		int h = (height - 2 * yBorder - (rows - 1) * ySpacing) / rows;
		
		return new Dimension(w, h);
	}
	
	/**
	 * Cuts the sheet row by row into rows x cols cells. With transparent set, every pixel of the
	 * sheet's top-left color becomes clear.
	 */
	public static ArrayList<BufferedImage> cutSheet(BufferedImage sheet, int rows, int cols, int xSpacing, int ySpacing, int xBorder, int yBorder, boolean transparent)
	{
		Dimension d = getCellSize(sheet.getWidth(), sheet.getHeight(), rows, cols, xSpacing, ySpacing, xBorder, yBorder);
		ArrayList<BufferedImage> list = new ArrayList<BufferedImage>();
		// The key color is the sheet's top-left pixel even when a border moves the first cell away
		// from it. Pixels match only on the full ARGB value.
		int key = sheet.getRGB(0, 0);
		
		for(int r = 0; r < rows; r++)
		{
			for(int c = 0; c < cols; c++)
			{
				// Cell c of row r starts at the border plus c steps of cell size plus spacing.
				// With the example sizes, column 2 starts at x = 1 + 2 * 33 = 67.
				int x = xBorder + c * (d.width + xSpacing);
				int y = yBorder + r * (d.height + ySpacing);
				
				// Each cell is a new ARGB image, so it shares no pixels with the sheet, and
				// writing 0 makes a pixel fully transparent.
				BufferedImage cell = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = cell.createGraphics();
				g.drawImage(sheet, 0, 0, d.width, d.height, x, y, x + d.width, y + d.height, null);
				g.dispose();
				
				if(transparent)
				{
					for(int py = 0; py < d.height; py++)
					{
						for(int px = 0; px < d.width; px++)
						{
							if(cell.getRGB(px, py) == key)
							{
								cell.setRGB(px, py, 0);
							}
						}
					}
				}
				
				list.add(cell);
			}
		}
		
		return list;
	}
	
	/**
	 * Appends the cells as frames; cells2X (may be null) go to the @2x list.
	 */
	public static void addFrames(EditableAnimation anim, ArrayList<BufferedImage> cells, ArrayList<BufferedImage> cells2X, int duration)
	{
		// cells2X, when given, must be at least as long as cells. Each cell's standard and @2x
		// frames are appended together, which keeps the two lists in step.
		for(int i = 0; i < cells.size(); i++)
		{
			anim.addFrame(new Frame(cells.get(i), duration));
			
			if(cells2X != null)
			{
				anim.addFrame(new Frame(cells2X.get(i), duration), true);
			}
		}
	}
	
	/**
	 * Appends the cells to the tileset as new rows. An empty tileset takes the sheet's columns and
	 * cell size; otherwise the rows keep the tileset's width, the last row is filled up with blank
	 * tiles and cells of another size are scaled to the tile size.
	 */
	public static void addTiles(EditableTileset tileset, ArrayList<BufferedImage> cells, ArrayList<BufferedImage> cells2X, int cols)
	{
		// Past this point across is positive: it is either the tileset's own value or cols.
		if(cells.isEmpty())
		{
			return;
		}
		
		if(tileset.getNumTiles() == 0 || tileset.getFramesAcross() <= 0)
		{
			// A tileset with no tiles or no column count starts over. Its tile list is cleared and
			// its tile size is taken from the first cell, so fit scales any later cell of another
			// size.
			tileset.getTiles().clear();
			tileset.setFramesAcross(cols);
			tileset.setFramesDown(0);
			tileset.setTileWidth(cells.get(0).getWidth());
			tileset.setTileHeight(cells.get(0).getHeight());
		}
		
		int across = tileset.getFramesAcross();
		int tw = tileset.getTileWidth();
		int th = tileset.getTileHeight();
		
		for(int i = 0; i < cells.size(); i++)
		{
			// Each cell becomes a one-frame animation of 100 ms. In a mobile project its @2x frame
			// is fitted to twice the tile size.
			EditableAnimation anim = new EditableAnimation(tileset, 0);
			anim.addFrame(new Frame(fit(cells.get(i), tw, th), 100));
			
			if(cells2X != null)
			{
				anim.addFrame(new Frame(fit(cells2X.get(i), 2 * tw, 2 * th), 100), true);
			}
			
			AnimationManager.instance().addListener(anim);
			
			EditableTile tile = new EditableTile(tileset, tileset.getNextID(), anim);
			tile.setCollisionID(0);
			tile.getShape(0);
			tileset.addTile(tile);
		}
		
		// Pads the import to whole rows. 7 cells at 3 across give (3 - 7 % 3) % 3 = 2 blank tiles
		// and 9 / 3 = 3 new rows. The outer % 3 means a full last row needs 0 blanks.
		int extra = (across - cells.size() % across) % across;
		
		for(int i = 0; i < extra; i++)
		{
			tileset.addTile(EditableTile.createBlankTile(tileset));
		}
		
		tileset.setFramesDown(tileset.getFramesDown() + (cells.size() + extra) / across);
	}
	
	private static BufferedImage fit(BufferedImage img, int w, int h)
	{
		// A cell already at the target size is returned as it is, not copied.
		if(img.getWidth() == w && img.getHeight() == h)
		{
			return img;
		}
		
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}
	
	//===============================================================
	// Preview
	//===============================================================
	
	/**
	 * The sheet scaled to fit, with the cut grid drawn over it.
	 */
	class PreviewLabel extends JComponent
	{
		public PreviewLabel()
		{
			setPreferredSize(new Dimension(300, 300));
		}
		
		public void paintComponent(Graphics g)
		{
			g.setColor(Theme.APP_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			if(sheet == null)
			{
				return;
			}
			
			// The scale never exceeds 1, so small sheets are drawn at their own size, with a
			// 10-unit margin on each side. A 580x300 area and a 1120x100 sheet give min(1,
			// 560/1120, 280/100) = 0.5.
			float scale = Math.min(1f, Math.min((float) (getWidth() - 20) / sheet.getWidth(), (float) (getHeight() - 20) / sheet.getHeight()));
			// Drawing goes to a copy of the graphics, so the translate and scale do not reach the
			// caller's g. The copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(10, 10);
			g2.scale(scale, scale);
			g2.drawImage(sheet, 0, 0, null);
			
			Dimension d = getCellSize(sheet.getWidth(), sheet.getHeight(), value(rows), value(cols), value(xs), value(ys), value(xb), value(yb));
			g2.setColor(Color.RED);
			
			for(int r = 0; r < value(rows); r++)
			{
				for(int c = 0; c < value(cols); c++)
				{
					// Rectangles use cutSheet's origin formula in sheet pixels, because the scale
					// is already set on g2.
					g2.drawRect(value(xb) + c * (d.width + value(xs)), value(yb) + r * (d.height + value(ys)), d.width, d.height);
				}
			}
			
			g2.dispose();
		}
	}
}
