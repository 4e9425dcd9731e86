/*
 * Holds one current brush, and setBrush is the only path by which it changes: that method
 * remembers the last tile brush and tells every listener. Picks in the actor list become brushes
 * through selection events and also switch the canvas to the pencil. A tab change restores that
 * page's brush. The quiet flag keeps list rebuilds done from code from counting as picks. Reloads
 * may be asked for from any thread but always run on the event thread.
 */
package callera.sw.editors.scene.palette;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.engine.actor.IActorType;
import callera.core.lib.G;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.lists.actor.TinyActorItemRenderer;
import callera.sw.editors.scene.SceneMainPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;

/**
 * The scene editor's palette: one page of tilesets and one of actor types. Whatever is picked
 * becomes the brush, the registered listeners (the designer) hear of it, and the editor switches
 * to the pencil.
 */
@SuppressWarnings("serial")
public final class Palette extends JPanel implements ChangeListener, ListSelectionListener
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * These are tab indexes, and they match the order in which the constructor adds the pages.
	 */
	private static final int TILE_PAGE = 0;
	private static final int ACTOR_PAGE = 1;

	private SceneMainPage parent;
	private SceneModel scene;

	private Brush brush;
	/**
	 * This is kept when the brush becomes an actor or null, so going back to the tile page
	 * restores it.
	 */
	private TileBrush lastTileBrush;
	private ArrayList<BrushListener> listeners = new ArrayList<BrushListener>();

	private JTabbedPane pages;
	private TilesetPalette tilesets;
	private DefaultListModel actorModel = new DefaultListModel();
	private JList actorList;

	/**
	 * Set while the lists are rebuilt or selected from code, so their events change no brush.
	 */
	private boolean quiet = false;

	public Palette(SceneMainPage parent, SceneModel scene)
	{
		this.parent = parent;
		this.scene = scene;

		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);

		tilesets = new TilesetPalette(this, scene);

		actorList = new JList(actorModel);
		actorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actorList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		actorList.setVisibleRowCount(-1);
		actorList.setCellRenderer(new TinyActorItemRenderer(56, 56, 48, 48));
		actorList.setBackground(Theme.EDITOR_BG_COLOR);
		actorList.addListSelectionListener(this);

		pages = new JTabbedPane();
		pages.addTab(lang.get("palette.tiles"), tilesets);
		pages.addTab(lang.get("palette.actors"), new JScrollPane(actorList));
		// The listener is added after both tabs, so the first tab being selected as it is added
		// causes no brush change.
		pages.addChangeListener(this);

		add(pages, BorderLayout.CENTER);

		// The list is filled last, once actorList exists; quiet stops this first fill from setting
		// a brush.
		refreshActors();
	}

	public Brush getBrush()
	{
		return brush;
	}

	public void setBrush(Brush b)
	{
		// A null brush is accepted, and listeners are told even when the brush has not changed.
		brush = b;

		if(b instanceof TileBrush)
		{
			lastTileBrush = (TileBrush) b;
		}

		// This walks a copy, so a listener may register or unregister while it is being told.
		for(BrushListener l : new ArrayList<BrushListener>(listeners))
		{
			l.brushChanged(b);
		}
	}

	public void swapToPencil()
	{
		// Nothing happens before the canvas exists or while no brush is picked.
		if(parent != null && parent.getCanvas() != null && brush != null)
		{
			parent.getCanvas().usePencil();
		}
	}

	public void register(BrushListener l)
	{
		if(!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public void unregister(BrushListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Resource events may come from a saving thread; the lists are rebuilt on the event thread.
	 */
	public void reload()
	{
		// Off the event thread, the call posts itself to run later and returns at once.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					reload();
				}
			});

			return;
		}

		refreshTiles();
		refreshActors();
	}

	public void refreshTiles()
	{
		tilesets.reload();
		revalidate();
		repaint();
	}

	/**
	 * Rebuilds the actor list from the game, sorted by name, keeping the picked type if it is
	 * still there. A picked type that is gone no longer paints.
	 */
	public void refreshActors()
	{
		// The picked value is read before clear, because clear empties the selection.
		Object picked = actorList.getSelectedValue();

		// Both clear and setSelectedValue fire selection events; quiet makes valueChanged ignore
		// them.
		quiet = true;
		actorModel.clear();

		if(G.getGame() != null)
		{
			ArrayList<IActorType> types = new ArrayList<IActorType>(G.getGame().getAllActorTypes());

			Collections.sort(types, new Comparator<IActorType>()
			{
				public int compare(IActorType a, IActorType b)
				{
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});

			for(IActorType t : types)
			{
				actorModel.addElement(t);
			}
		}

		// The check uses equals. A type that is still present is selected again without a new
		// brush being made, so the current brush stays.
		if(picked != null && actorModel.contains(picked))
		{
			actorList.setSelectedValue(picked, true);
		}

		else if(brush instanceof ActorBrush)
		{
			// Only an actor brush is dropped, and a tile brush survives. Listeners are still told,
			// because quiet guards only valueChanged.
			setBrush(null);
		}

		quiet = false;
	}

	public void forwardEvent(AWTEvent e)
	{
		// Events go only to the tile page; while the actor page is showing they are dropped.
		if(pages.getSelectedIndex() == TILE_PAGE)
		{
			tilesets.forwardEvent(e);
		}
	}

	public void switchToActorPalette()
	{
		// JTabbedPane fires a change only when the index really changes, and stateChanged then
		// resets the brush; choosing the page already shown does nothing.
		pages.setSelectedIndex(ACTOR_PAGE);
	}

	public void switchToTilePalette()
	{
		pages.setSelectedIndex(TILE_PAGE);
	}

	/**
	 * Picks the type in the actor list and makes it the brush.
	 */
	public void selectActor(IActorType type)
	{
		if(type == null)
		{
			return;
		}

		// A type added since the last rebuild is not in the list yet.
		if(!actorModel.contains(type))
		{
			refreshActors();
		}

		// Quiet stops the selection event from also setting a brush and switching to the pencil;
		// this method never calls swapToPencil.
		quiet = true;
		actorList.setSelectedValue(type, true);
		quiet = false;

		// The brush is set even if the type is still missing from the list after the refresh.
		setBrush(new ActorBrush(type));
	}

	//Switching pages brings back the brush last picked on that page.
	public void stateChanged(ChangeEvent e)
	{
		if(pages.getSelectedIndex() == ACTOR_PAGE)
		{
			IActorType t = (IActorType) actorList.getSelectedValue();
			setBrush(t == null ? null : new ActorBrush(t));
		}

		else
		{
			// This is null until a tile brush has been set, so the tile page can start with no
			// brush.
			setBrush(lastTileBrush);
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events arrive while the mouse is still moving the selection; only the final
		// one counts.
		if(quiet || e.getValueIsAdjusting())
		{
			return;
		}

		IActorType t = (IActorType) actorList.getSelectedValue();

		// A cleared selection leaves the brush as it was.
		if(t != null)
		{
			setBrush(new ActorBrush(t));
			swapToPencil();
		}
	}
}
