/*
 * Builds the side panel of the snippet designer that lists a snippet's events in a four-column
 * table, with a button bar, an add-event popup and a collapsible legend. Selecting a row tells the
 * parent SnippetDesigner which edit area to show. Adding, pasting, duplicating, deleting and
 * reordering change the behavior's event map and record undo edits. After any such change, refresh
 * rebuilds the layout and the rows from behavior.getSortedEvents. The code indexes rowList with
 * table.getSelectedRow(), so the two must stay aligned. The constructor therefore has to create
 * the button bar, then the legend, then the table, before the first refresh.
 */
package callera.sw.editors.snippet.designer;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AbstractRow;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.DefaultMenuLayout;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.chat.ChatClient;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.CustomBlock;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GradientPanel;
import callera.sw.util.comp.HorizontalStrut;
import callera.sw.util.comp.ITunesTableHeaderRenderer;
import callera.sw.util.comp.menus.DelayedMenu;
import callera.sw.util.comp.menus.DelayedPopupMenu;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.PNGUtils;

/**
 * Acts as its own listener for the copied button-bar actions, for table selection changes and for
 * mouse presses on the table; createButtonBar and initTable register these and close removes them
 * again.
 */
public class EventsPane extends JPanel implements ActionListener, ListSelectionListener, MouseListener
{	
	/**
	 * Model indices of the repeat and enable checkbox columns. EventRow, EventModel and the
	 * renderers all switch on these, and EventModel.getColumnCount returning 4 makes them the last
	 * two columns.
	 */
	private static final int REPEAT_COLUMN = 2;
	private static final int ENABLE_COLUMN = 3;

	/**
	 * Catalog of the events the add menu offers, keyed by block name. Every entry's key equals its
	 * last constructor argument (blockName), so EVENT_LISTING.get(event.getName()) finds the item
	 * an event was created from. It is static, so all panes share one catalog.
	 */
	public static final HashMap<String, EventItem> EVENT_LISTING = new HashMap<String, EventItem>();
	
	/**
	 * Fetched once when the class loads and used only for the labels of the table's context menu.
	 */
	private static LanguagePack lang;
	
	private ISnippet behavior;
	private SnippetDesigner parentEditor;
	
	private SortableTable table;	
	/**
	 * Rows in the order the table shows them. actionPerformed, valueChanged and mousePressed index
	 * it directly with the selected table row, so resetTableModel replaces it together with the
	 * model's rows.
	 */
	private ArrayList<EventRow> rowList;			
	private EventModel eventModel;
	
	//Events shown in red because they contain errors
	private ArrayList<BehaviorEvent> eventsWithErrors;
	
	/**
	 * Copies made in createButtonBar. deleteAction is also bound to the Delete and Backspace keys
	 * in initTable and reused by the context menu.
	 */
	private SAction newAction, deleteAction, upAction, downAction;
	private JComponent buttonBar;
	private JButton addButton;
	
	private JPanel viewport;
	
	private JPanel legendPanel;

	private JideSplitPane splitPane;
	
	/**
	 * Add-event menu, emptied and refilled on every opening by showAddEventPopup.
	 */
	private DelayedPopupMenu popup;
	
	/**
	 * When true, the constructor turns event blocks that no event owns yet into separate events
	 * before the table reads the behavior's events.
	 */
	public static boolean ENABLE_EVENTS = true;
	
	/**
	 * Fills the catalog. The arguments are menu text, description, table icon, menu icon and block
	 * name; the same icon names may serve several entries.
	 */
	static
	{
		EVENT_LISTING.put("init", new EventItem("When Creating", "Created", "create", "when-creating", "init"));
		EVENT_LISTING.put("draw", new EventItem("When Drawing", "Drawing", "draw", "when-drawing", "draw"));
		EVENT_LISTING.put("step", new EventItem("When Updating", "Updated", "step", "when-updating", "step"));
		
		EVENT_LISTING.put("event-key-press-release", new EventItem("Keyboard", "Keyboard", "keyboard", "keyboard", "event-key-press-release"));
		EVENT_LISTING.put("event-mouse-press-release", new EventItem("Click", "Click", "mouse-select", "mouse", "event-mouse-press-release"));
		EVENT_LISTING.put("event-mouse-enter-exit-actor", new EventItem("On Actor", "On Actor", "mouse-wheel", "mouse-actor", "event-mouse-enter-exit-actor"));
		EVENT_LISTING.put("event-mouse-enter-exit-region", new EventItem("On Region", "On Region", "mouse-wheel", "mouse-region", "event-mouse-enter-exit-region"));
		EVENT_LISTING.put("event-device-touch", new EventItem("Touch", "Touch", "touch", "touch", "event-device-touch"));
		EVENT_LISTING.put("event-device-touch-actor", new EventItem("Touch Actor", "Touch Actor", "tilt", "tilt", "event-device-touch-actor"));
		EVENT_LISTING.put("event-device-swipe", new EventItem("Swipe", "Swipe", "swipe", "swipe", "event-device-swipe"));
		EVENT_LISTING.put("event-focus-changed", new EventItem("Focus", "Focus", "target", "target", "event-focus-changed"));
		
		EVENT_LISTING.put("event-delay", new EventItem("After N seconds", "After N secs", "clock-future", "periodic", "event-delay"));
		EVENT_LISTING.put("event-periodic", new EventItem("Every N seconds", "Every N secs", "clock", "do-later", "event-periodic"));
		EVENT_LISTING.put("event-paused", new EventItem("Pause/Unpause", "Paused", "clock", "pause", "event-paused"));
		
		EVENT_LISTING.put("event-actor-create-kill", new EventItem("Specific Actor", "Actor Created", "actor", "actor", "event-actor-create-kill"));
		EVENT_LISTING.put("event-type-create-kill", new EventItem("Actor of Type", "Actor Created", "actor", "type", "event-type-create-kill"));
		EVENT_LISTING.put("event-group-create-kill", new EventItem("Member of Group", "Actor Created", "actor", "group", "event-group-create-kill"));
		EVENT_LISTING.put("event-actor-region", new EventItem("Specific Actor", "Enters Region", "actor", "actor", "event-actor-region"));
		EVENT_LISTING.put("event-type-region", new EventItem("Actor of Type", "Enters Region", "actor", "type", "event-type-region"));
		EVENT_LISTING.put("event-group-region", new EventItem("Member of Group", "Enters Region", "actor", "group", "event-group-region"));
		EVENT_LISTING.put("event-actor-screen", new EventItem("Specific Actor", "Enters Screen", "actor", "actor", "event-actor-screen"));
		EVENT_LISTING.put("event-type-screen", new EventItem("Actor of Type", "Enters Screen", "actor", "type", "event-type-screen"));
		EVENT_LISTING.put("event-group-screen", new EventItem("Member of Group", "Enters Screen", "actor", "group", "event-group-screen"));
		
		EVENT_LISTING.put("event-sound-finished", new EventItem("Sound is done", "Sound Done", "sound", "sound", "event-sound-finished"));
		EVENT_LISTING.put("event-channel-finished", new EventItem("Channel is done", "Channel Done", "sound", "sound-channel", "event-channel-finished"));
	
		EVENT_LISTING.put("event-collide-actor", new EventItem("Specific Actor", "Actor - Actor", "collide", "actor", "event-collide-actor"));
		EVENT_LISTING.put("event-collide-type", new EventItem("Actor of Type", "Actor - Type", "collide", "type", "event-collide-type"));
		EVENT_LISTING.put("event-collide-group", new EventItem("Member of Group", "Actor - Group", "collide", "group", "event-collide-group"));
		EVENT_LISTING.put("collide", new EventItem("Something Else", "Actor - Any", "collide", "collision", "collide"));
		
		EVENT_LISTING.put("event-collide-actortoactor", new EventItem("Specific Actor", "Actor - Actor", "collide", "actor", "event-collide-actortoactor"));
		EVENT_LISTING.put("event-collide-actortotype", new EventItem("Actor of Type", "Actor - Type", "collide", "type", "event-collide-actortotype"));
		EVENT_LISTING.put("event-collide-actortogroup", new EventItem("Member of Group", "Actor - Group", "collide", "group", "event-collide-actortogroup"));
		EVENT_LISTING.put("event-collide-typetotype", new EventItem("Type & Type", "Type - Type", "collide", "type", "event-collide-typetotype"));
		EVENT_LISTING.put("event-collide-grouptogroup", new EventItem("Group & Group", "Group - Group", "collide", "group", "event-collide-grouptogroup"));
		
		EVENT_LISTING.put("event-att-number", new EventItem("Number", "Number", "vars", "att-number", "event-att-number"));
		EVENT_LISTING.put("event-att-equals", new EventItem("Equality", "Equality", "vars", "att-any", "event-att-equals"));
		EVENT_LISTING.put("event-att-bool", new EventItem("Boolean", "Boolean", "vars", "att-bool", "event-att-bool"));
		
		EVENT_LISTING.put("event-custom", new EventItem("Custom Event", "Custom Event", "arrow-0", "do-later", "event-custom"));
		
		EVENT_LISTING.put("event-custom-block", new EventItem("Custom Block", "Custom Block", "console", "basic", "event-custom-block"));
		EVENT_LISTING.put("event-custom-block-global", new EventItem("Global Custom Block", "Global Block", "console", "basic", "event-custom-block-global"));
		EVENT_LISTING.put("event-custom-code", new EventItem("Custom Code", "Code", "console", "advanced", "event-custom-code"));
		EVENT_LISTING.put("event-custom-import", new EventItem("Custom Import", "Import", "console", "advanced", "event-custom-import"));
		
		lang = LanguagePack.get();
	}
	
	/**
	 * Takes its snippet from the designer's model and keeps a reference to the designer for
	 * switching areas, marking dirty and recording undo edits.
	 */
	public EventsPane(SnippetDesigner parentEditor)
	{
		this.parentEditor = parentEditor;
		
		eventsWithErrors = new ArrayList<BehaviorEvent>();
		
		viewport = new JPanel(new BorderLayout());
		viewport.setBackground(Theme.EDITOR_BG_COLOR);
		viewport.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		viewport.setOpaque(true);
		viewport.setPreferredSize(new Dimension(1, 90));
		
		behavior = (ISnippet) parentEditor.getModel();

		// Runs before initTable so that any events it creates are included in the first set of
		// rows.
		if(ENABLE_EVENTS)
		{
			addEventsToOldBehavior();
		}
		
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(220, 1));
		setBackground(Theme.LIGHT_BG_COLOR);
				
		// The button bar must come before initTable, which binds deleteAction to keys, and before
		// refresh, which places the bar in the layout.
		buttonBar = createButtonBar();
		
		// refresh adds legendPanel to the split pane, so the legend must exist first.
		createLegend();
		
		initTable();
		
		refresh();			
			
		// Selecting row 0 fires valueChanged, which makes the designer show that event's edit area
		// straight away.
		if(rowList.size() > 0)
		{
            table.getSelectionModel().setSelectionInterval(0, 0);
		}
		
		// Reads the flag that hideLegend stores. This has to run after initTable, because
		// hideLegend also resets the table's border.
		if(!Session.instance().fetchBool("once.dm.legend"))
		{
			hideLegend();
		}
	}
	
	/**
	 * Builds the legend: a gradient title bar with a close button above a vertical stack of icon
	 * labels. The labels explain the repeat, no-repeat, locked and enabled images that the table's
	 * checkbox cells draw.
	 */
	private void createLegend()
	{
		legendPanel = new JPanel(new BorderLayout());
		JPanel lp = new JPanel();
		
		PaintPanel title = new GradientPanel("Legend");
		title.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BORDER_COLOR));
		
		legendPanel.add(title, BorderLayout.NORTH);
		legendPanel.add(lp, BorderLayout.CENTER);
		
		lp.setLayout(new BoxLayout(lp, BoxLayout.PAGE_AXIS));
		lp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		lp.setPreferredSize(new Dimension(220, 90));

		lp.setBackground(Theme.DARK_BG_COLOR);
		lp.setAlignmentX(LEFT_ALIGNMENT);

		JLabel repeatOnLabel = new JLabel(Loader.loadIcon("res/snippet/events/arrow-repeat.png"));
		repeatOnLabel.setIconTextGap(10);
		repeatOnLabel.setForeground(Color.WHITE);
		repeatOnLabel.setHorizontalAlignment(SwingConstants.LEFT);
		repeatOnLabel.setText("<html>Repeats</html>");
		repeatOnLabel.setAlignmentX(LEFT_ALIGNMENT);
		repeatOnLabel.setToolTipText("(Default) Lets the Event happen forever, as long as its conditions are met.");

		JLabel repeatOffLabel = new JLabel(Loader.loadIcon("res/snippet/events/arrow-norepeat.png"));
		repeatOffLabel.setIconTextGap(10);
		repeatOffLabel.setForeground(Color.WHITE);
		repeatOffLabel.setHorizontalAlignment(SwingConstants.LEFT);
		repeatOffLabel.setText("<html>Does Not Repeat</html>");
		repeatOffLabel.setToolTipText("Makes the Event happen only once.");
		
		JLabel always = new JLabel(Loader.loadIcon("res/snippet/events/lock.png"));
		always.setIconTextGap(10);
		always.setForeground(Color.WHITE);
		always.setHorizontalAlignment(SwingConstants.LEFT);
		always.setText("<html>Always/Never Repeats</html>");
		always.setToolTipText("You can't change this setting since the event either always repeats or always happens just once.");
		
		JLabel enableOnLabel = new JLabel(Loader.loadIcon("res/snippet/events/ui-check-box.png"));
		enableOnLabel.setIconTextGap(9);
		enableOnLabel.setForeground(Color.WHITE);
		enableOnLabel.setHorizontalAlignment(SwingConstants.LEFT);
		enableOnLabel.setText("<html>Is Enabled</html>");
		enableOnLabel.setToolTipText("Unchecking this prevents the Event from happening at all.");

		lp.add(Box.createRigidArea(new Dimension(0, 5)));
		lp.add(repeatOnLabel);
		lp.add(Box.createRigidArea(new Dimension(0, 3)));
		lp.add(repeatOffLabel);
		lp.add(Box.createRigidArea(new Dimension(0, 3)));
		lp.add(always);
		lp.add(Box.createRigidArea(new Dimension(0, 12)));
		lp.add(enableOnLabel);
		
		JButton closeButton = new JButton();
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setRolloverEnabled(true);
		closeButton.setFocusPainted(false);
		closeButton.setIcon(ChatClient.CLOSE_ICON_MICRO);
		closeButton.setRolloverIcon(ChatClient.CLOSE_HOVER_ICON_MICRO);
		
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		
		Dimension d = new Dimension(16,16);
		closeButton.setMinimumSize(d);
		closeButton.setPreferredSize(d);
		closeButton.setMaximumSize(d);
		
		// Yes hides the legend for this pane only and leaves the session flag unchanged. No goes
		// through hideLegend, which also stores false so the next pane's constructor starts with
		// it hidden. Cancel does nothing.
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int result = UI.showYesNoCancelPrompt("Do you want the Legend to show again next time?", "");

				if(UI.choseNo(result))
				{
					hideLegend();
				}
				else if(UI.choseYes(result))
				{
					legendPanel.setVisible(false);
					table.setBorder(BorderFactory.createEmptyBorder());
				}
			}			
		});		
		
		title.add(closeButton);
		title.add(Box.createHorizontalStrut(1));
	}
	
	/**
	 * Hides the legend now and records the choice in the session under the same key the
	 * constructor reads.
	 */
	private void hideLegend()
	{
		Session.instance().put("once.dm.legend", false);
		legendPanel.setVisible(false);
		table.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Creates the sortable event table, sizes its columns, hides its header and installs the icon,
	 * name and checkbox renderers and editors. It also binds mouse and delete-key handling to the
	 * table.
	 */
	private void initTable()
	{				
		// JIDE grids look up converters, renderers and editors through these managers, which need
		// their default entries registered before a grid is used.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
		
		table = new SortableTable();
		table.getTableHeader().setDefaultRenderer(new ITunesTableHeaderRenderer(table));

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		table.setEditingColumn(1);
		
		table.setEditingColumn(REPEAT_COLUMN);
		table.setEditingColumn(ENABLE_COLUMN);
		
		table.setRowHeight(22);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowGrid(false);
		
		table.setIntercellSpacing(new Dimension(0,0));
		table.getSelectionModel().addListSelectionListener(this);
		
		// Starts with no rows. resetTableModel fills it from the behavior's sorted events.
		eventModel = new EventModel(null);
		table.setModel(eventModel);				
		
		resetTableModel();
		 
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));		
		// Hides the header completely by giving it zero size as well as making it invisible, so no
		// blank strip remains above the rows.
		table.getTableHeader().setPreferredSize(new Dimension(0,0));
		table.getTableHeader().setMinimumSize(new Dimension(0,0));
		table.getTableHeader().setMaximumSize(new Dimension(0,0));
		table.getTableHeader().setVisible(false);
		// The icon column stays between 20 and 24 pixels and both checkbox columns are fixed at 20
		// pixels. The name column takes the remaining width, starting from 100.
		table.getColumnModel().getColumn(0).setMaxWidth(24);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(REPEAT_COLUMN).setMaxWidth(20);
		table.getColumnModel().getColumn(ENABLE_COLUMN).setMaxWidth(20);	
		table.getColumnModel().getColumn(0).setMinWidth(20);
		table.getColumnModel().getColumn(REPEAT_COLUMN).setMinWidth(20);
		table.getColumnModel().getColumn(ENABLE_COLUMN).setMinWidth(20);
		table.getColumnModel().setColumnMargin(0);
		
	    table.getColumnModel().getColumn(0).setResizable(false);
	    table.getColumnModel().getColumn(REPEAT_COLUMN).setResizable(false);
	    table.getColumnModel().getColumn(ENABLE_COLUMN).setResizable(false);
		
		// Renderers and editors get separate boxes. Every renderer call rewrites its box's state
		// for the row being painted, so an editor sharing that box would change while other rows
		// repaint.
		final EventCheckBox repeatBox = new EventCheckBox("res/snippet/events/arrow-repeat.png",
														  "res/snippet/events/arrow-norepeat.png",
														  "res/snippet/events/lock.png",
														  "res/snippet/events/lock.png");
		
		final EventCheckBox repeatBox2 = new EventCheckBox("res/snippet/events/arrow-repeat.png",
				  										   "res/snippet/events/arrow-norepeat.png",
				  										   "res/snippet/events/lock.png",
				  										   "res/snippet/events/lock.png");
		
		final EventCheckBox enabledBox = new EventCheckBox("res/snippet/events/ui-check-box.png",
				  										   "res/snippet/events/ui-check-box-uncheck.png",
				  										   "res/snippet/events/ui-check-box.png",
				  										   "res/snippet/events/ui-check-box-uncheck.png");
		
		final EventCheckBox enabledBox2 = new EventCheckBox("res/snippet/events/ui-check-box.png",
				  										   "res/snippet/events/ui-check-box-uncheck.png",
				  										   "res/snippet/events/ui-check-box.png",
				  										   "res/snippet/events/ui-check-box-uncheck.png");

		// Column 0 holds an icon name from EventRow. The image is loaded from
		// res/designer/<name>.png, and the default renderer's background is copied so the
		// selection highlight still shows.
		table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				String iconName = (String) value;
				
				JLabel iconLabel = new JLabel(Loader.loadIcon("res/designer/" + iconName + ".png"));					
				iconLabel.setOpaque(true);
				iconLabel.setBackground(component.getBackground());
				
				return iconLabel;
			}
		});
		
		// Draws the display name in white. Events listed in eventsWithErrors are drawn in bold red
		// instead.
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
				String eventName = (String) value;
				
				JLabel eventLabel = new JLabel(eventName);
				eventLabel.setFont(Fonts.getPlainFont());
				eventLabel.setOpaque(true);
				eventLabel.setBackground(component.getBackground());
				
				// The label is opaque only for the selected row, so unselected rows show the
				// table's background through it.
				if(!isSelected)
				{
					eventLabel.setOpaque(false);
				}
				eventLabel.setForeground(Color.WHITE);
				
				// The table's model is the sortable wrapper, so the EventModel underneath is
				// unwrapped to reach the event for this row.
				SortableTableModel wrapper = (SortableTableModel) table.getModel();
				BehaviorEvent event = ((EventModel) wrapper.getActualModel()).getEventAt(row);
				
				if(eventsWithErrors.contains(event))
				{
					eventLabel.setFont(Fonts.getBoldFont());
					eventLabel.setForeground(Color.RED);
				}
					
				return eventLabel;
			}
		});

		// On mobile projects the repeat column's boxes are hidden; the repeat renderer also hides
		// its cell for those projects.
		if(G.getGame().isMobileProject())
		{
			repeatBox.setVisible(false);
			repeatBox2.setVisible(false);
		}

		// Each checkbox column gets a rendering box and a separate editing box. DefaultCellEditor
		// turns clicks into Boolean values that EventRow.setValueAt writes to the event.
		table.getColumnModel().getColumn(REPEAT_COLUMN).setCellRenderer(createIconCheckboxCellRenderer(repeatBox));
		table.getColumnModel().getColumn(REPEAT_COLUMN).setCellEditor(new DefaultCellEditor(repeatBox2));
		
		table.getColumnModel().getColumn(ENABLE_COLUMN).setCellRenderer(createIconCheckboxCellRenderer(enabledBox));
		table.getColumnModel().getColumn(ENABLE_COLUMN).setCellEditor(new DefaultCellEditor(enabledBox2));
		
		table.addMouseListener(this);
		// The delete action is bound to both Backspace and Delete, but only while the table has
		// focus.
		table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Repaints the cells without rebuilding the rows, so the renderers pick up the events' current
	 * state, including eventsWithErrors.
	 */
	public void repaintTable()
	{
		table.repaint();
	}
	
	/**
	 * Wraps one checkbox as the renderer for a Boolean column. The same instance is reset and
	 * returned for every cell, so each call must set every state it shows. Normal cells show the
	 * row's value with the live icons, and the names listed below override both the value and the
	 * icon.
	 */
	public DefaultTableCellRenderer createIconCheckboxCellRenderer(final EventCheckBox check)
	{
		return new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				EventCheckBox checkbox = check;
				// A previous cell may have switched the icon off, so the live icon is restored
				// before this row's value is applied.
				checkbox.setIconOn(true);
				checkbox.setSelected((Boolean) value);
				checkbox.setOpaque(true);
				checkbox.setBackground(component.getBackground());
				
				SortableTableModel wrapper = (SortableTableModel) table.getModel();
				BehaviorEvent event = ((EventModel) wrapper.getActualModel()).getEventAt(row);
				
				// The locked names below must stay in step with EventRow.isEditable, or a cell would
				// look locked while still being editable, or the reverse.
				if(column == REPEAT_COLUMN)
				{
					if(event.getName().equals("init")
						|| event.getName().equals("event-delay")
						|| event.getName().equals("event-actor-create-kill")
						|| event.getName().equals("event-custom")
						|| event.getName().equals("event-custom-block")
						|| event.getName().equals("event-custom-block-global")
						|| event.getName().equals("event-custom-code")
						|| event.getName().equals("event-custom-import"))
					{
						// Example: an init event renders unselected with the lock image whatever
						// its stored repeats value, because the repeat box's disabled-unselected
						// image is the lock.
						checkbox.setSelected(false);
						checkbox.setIconOn(false);
					}
					else if(event.getName().equals("draw")
							|| event.getName().equals("event-periodic"))
					{
						// draw and event-periodic always show as repeating, and are drawn with the
						// same lock image.
						checkbox.setSelected(true);
						checkbox.setIconOn(false);
					}
				}
				else if(column == ENABLE_COLUMN)
				{
					if(event.getName().equals("event-custom-block")
						|| event.getName().equals("event-custom-block-global"))
					{
						// Custom-block events always show as enabled. The enable box's disabled
						// images are the ordinary check images, so this cell looks like a normal
						// ticked box even though EventRow refuses edits to it.
						checkbox.setSelected(true);
						checkbox.setIconOn(false);
					}
				}
				
				// On mobile projects the repeat cell draws nothing. hideIcon stays set on this
				// shared box afterwards, and only the repeat renderer's box is affected.
				if(G.getGame().isMobileProject() && column == REPEAT_COLUMN)
				{
					checkbox.setIconOn(false);
					checkbox.hideIcon = true;
					checkbox.setVisible(false);
					component.setVisible(false);
				}
				
				return checkbox;
			}
		};
	}
	
	/**
	 * Adds a new event from an <event> element in the format the Copy menu item writes. Name,
	 * display name, repeats and enabled come from the attributes, but the ID and order are new.
	 * The element's groups are then rebuilt into a fresh edit area for the event.
	 */
	public void paste(Element eventEle)
	{
		int nextID = behavior.nextEventID();
		// Boolean.parseBoolean returns false for anything other than "true" in any letter case. An
		// element without a repeats or enabled attribute therefore yields an event that neither
		// repeats nor is enabled.
		BehaviorEvent copyEvent = new BehaviorEvent(nextID, 

		eventEle.getAttribute("displayName"),
		eventEle.getAttribute("name"),
				
		Boolean.parseBoolean(eventEle.getAttribute("repeats")),
		behavior.nextOrder(),
		Boolean.parseBoolean(eventEle.getAttribute("enabled")));
				
		// The event is registered and its empty edit area created before the element's children
		// are examined.
		behavior.getEvents().put(nextID, copyEvent);
		EditArea nextEventArea = parentEditor.createEditArea(nextID, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><groups/>", behavior);				
		nextEventArea.markDirty();
		
		NodeList list = eventEle.getChildNodes();
		Element groupsEle = null;
		Element varEle = null;
		
		// Picks out the groups and vars child elements. If either appears more than once, the last
		// one wins.
		for(int r = 0; r < list.getLength(); r++)
		{
			if(list.item(r) instanceof Element)
			{
				Element e = (Element) list.item(r);
				
				if(e.getTagName().equals("groups"))
				{
					groupsEle = e;						
				}
				
				if(e.getTagName().equals("vars"))
				{
					varEle = e;
				}
			}		
		}
		
		// Without both children the method ends here. The event and its empty area are already in
		// place, but no undo edit is committed and the table is not refreshed.
		if(groupsEle == null || varEle == null)
		{
			return;
		}
		
		list = groupsEle.getChildNodes();
		
		for(int r = 0; r < list.getLength(); r++)
		{
			if(list.item(r) instanceof Element)
			{
				Element groupTag = (Element) list.item(r);
				Group g = Group.fromXML(nextEventArea, groupTag, true, null, null, false, varEle);
				
				if(g.getNumBlocks() > 0)
				{
					g.refreshPositions();
				}
				
				// Groups that come back with ID -1 are left out of the new area.
				if(g.getID() != -1)
				{
					nextEventArea.addGroup(g);
				}
			}
		}
		
		// Every group in the new area is stamped with the new event's ID so it belongs to that
		// event rather than to the ID recorded in the copied XML.
		for(Group group : nextEventArea.getAllGroups().values())
		{
			group.setEventID(nextID);
		}
		
		// The undo edit is committed only once the area is complete. Undoing it removes the event,
		// and redoing restores the same object.
		AddEvent edit = new AddEvent(copyEvent);
		parentEditor.getUndoManager().commitEdit(edit);
		
		refresh();
		// In SINGLE_SELECTION mode, setSelectionInterval selects only its second index, so this
		// selects the last row. With 4 rows that is row 3, where the newest event appears.
		table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);		
	}
	
	//Creates a separate event for each event block that isn't assigned to an event yet
	private void addEventsToOldBehavior()
	{
		// Scans the main edit area. Only special, BYOB and custom-event blocks whose group has
		// event ID -1 are converted, so groups already owned by an event are left alone and a
		// second pass changes nothing.
		for(Block b : parentEditor.getEditArea().getAllBlocks())
		{		
			if(b.isSpecialEvent() || b.isBYOB() || b.isCustomEvent())
			{
				if(b.getParentGroup().getEventID() == -1)
				{
					// An event block with no child group is skipped.
					if(b.getChildGroup() == null)
					{
						continue;
					}
					
					Definition def = b.getDefinition();
						
					// Empty step, init, draw or collide blocks produce no event; an empty custom
					// event or custom block still does.
					if(b.getChildGroup().getNumBlocks() == 0
							&& (def.tag.equals("step")
										|| def.tag.equals("init")
										|| def.tag.equals("draw")
										|| def.tag.equals("collide")))
					{
						continue;
					}
						
					// Marks the designer and the main area dirty now, and once more a second later
					// through a one-shot Swing timer.
					parentEditor.markDirty();
					parentEditor.getEditArea().markDirty();
					
					Timer t = new Timer(1000, new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							parentEditor.markDirty();
							parentEditor.getEditArea().markDirty();
						}
						
					});
					t.setRepeats(false);
					t.start();
						
					int eventID = behavior.nextEventID();
					
					// Assigning the fresh ID to the block's own group ties that group to the new
					// event and stops later passes from picking it up.
					b.getParentGroup().setEventID(eventID);
					
					// Defaults used when nothing below overrides them.
					String menuText = "Default";
					String eventTag = "";
						
					if(b.isBYOB())
					{							
						eventTag = "event-custom-block";
						CustomBlock cb = null;
						
						// Finds the custom block by a linear search over the behavior's custom
						// blocks. If none matches, the name stays Default and the tag stays
						// event-custom-block.
						int customBlockID = b.getDefinition().customBlockID;
							
						for(Object o : behavior.getCustomBlocks().values())
						{
							CustomBlock block = (CustomBlock) o;
							
							if(block.getID() == customBlockID)
							{
								cb = block;
								break;
							}
						}
						
						if(cb != null)
						{
							menuText = cb.getMessageName();

							if(cb.isGlobal())
							{
								eventTag = "event-custom-block-global";
							}
						}						
					}
					else if(b.isCustomEvent())
					{
						// The custom event's name comes from its first field. If that is empty,
						// the name falls back to the catalog description, "Custom Event".
						menuText = ((BlockField) b.getField(0)).getFieldValue();
						eventTag = "event-custom";
						
						if(menuText.length() == 0)
						{
							menuText = EVENT_LISTING.get(eventTag).description;
						}
					}
					else
					{
						// Any failure keeps what was already set. For example, a tag missing from
						// EVENT_LISTING makes get return null: eventTag keeps the definition's tag
						// while menuText stays Default.
						try
						{
							eventTag = b.getDefinition().tag;
							menuText = EVENT_LISTING.get(eventTag).description;
						}
						catch(Exception e)
						{
						}
					}					
					
					// The ID also serves as the order, and converted events start out repeating
					// and enabled.
					BehaviorEvent event = new BehaviorEvent(eventID, menuText, eventTag, true, eventID, true);
						
					behavior.getEvents().put(eventID, event);
						
					// The new event's area is built from the XML of the whole main area, so it
					// starts with a copy of every group in it.
					EditArea area = parentEditor.createEditArea(eventID, parentEditor.getEditArea().writeXMLToString(), behavior);
					area.refreshAllGroups(true);
				}
			}
		}
	}


	/**
	 * Builds the gradient toolbar with the Add Event, remove, move-up and move-down buttons. Each
	 * button except Add is driven by a copied action whose listener is this pane.
	 */
	@SuppressWarnings("serial")
	public JComponent createButtonBar()
	{
		PaintPanel bottomBar = new PaintPanel();				
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setPreferredSize(new Dimension(1,20));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		// Works on the objects getCopy returns. close later removes this pane's listener from each
		// of them.
		newAction = Actions.getAction("sb.var.add").getCopy();
		deleteAction = Actions.getAction("sb.var.remove").getCopy();
		upAction = Actions.getAction("sb.var.up").getCopy();
		downAction = Actions.getAction("sb.var.down").getCopy();
		
		newAction.setListener(this);
		deleteAction.addListener(this);
		upAction.setListener(this);
		downAction.setListener(this);		
		
		int leftRightMargin = 0;
		int minusMargin = 0;
		
		// On Windows the icon buttons get a few pixels of side margin; elsewhere the margin is
		// zero.
		if(Util.isWindows())
		{
			leftRightMargin = 3;
			minusMargin = 2;
		}
		
		JButton removeButton = new JButton(deleteAction);
		removeButton.setText("");
		removeButton.setToolTipText("Remove Event");
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);	
		removeButton.setMargin(new Insets(0, minusMargin, 0, minusMargin));

		// The add button has no action. It opens the event menu on mouse press through
		// PopupListener instead.
		addButton = new JButton()
		{	
		};
		addButton.setText("Add Event");
		addButton.setToolTipText("Add Event");
		addButton.setIcon(MacIcons.PLUS);
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		
		popup = new DelayedPopupMenu();
		popup.setMinimumWidth(150);
		
		// Any mouse press on the add button, with any button, opens the menu just below the
		// button.
		class PopupListener extends MouseAdapter 
		{
			public void mousePressed(MouseEvent e) 
			{
				maybeShowPopup(e);
			}
		
			private void maybeShowPopup(MouseEvent e) 
			{
				showAddEventPopup();
			}
		}				
		
		addButton.addMouseListener(new PopupListener());
		
		JButton moveUp = new JButton(upAction);
		moveUp.setText("");
		moveUp.setToolTipText("Move Event Up");
		moveUp.setContentAreaFilled(false);
		moveUp.setBorderPainted(false);
		moveUp.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton moveDown = new JButton(downAction);	
		moveDown.setText("");
		moveDown.setToolTipText("Move Event Down");
		moveDown.setContentAreaFilled(false);
		moveDown.setBorderPainted(false);
		moveDown.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		bottomBar.add(addButton);
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(new HorizontalStrut());
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(removeButton);
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(new HorizontalStrut());
		bottomBar.add(moveUp);
		bottomBar.add(new HorizontalStrut());		
		bottomBar.add(moveDown);
		bottomBar.add(new HorizontalStrut());
		
		return bottomBar;
	}
	
	/**
	 * Empties the popup before refilling it, so entries don't accumulate and the mobile and actor
	 * checks in addEventsToMenu are made again on every opening.
	 */
	public void showAddEventPopup()
	{
		popup.removeAll();
		addEventsToMenu(popup);
		popup.show(addButton, 0, addButton.getHeight());
	}
	
	/**
	 * Fills the add menu with one submenu per category. Each submenu holds titled tile sections
	 * (EventItemDisplay), and each tile is an EVENT_LISTING item that creates an event when
	 * pressed.
	 */
	private void addEventsToMenu(DelayedPopupMenu m)
	{
		ArrayList<EventItem> items;
		EventListModel mod;
		// One renderer instance draws the tiles of every section.
		EventItemRenderer r = new EventItemRenderer(35, 35, 30, 30);
		
		DelayedMenu category;

		//Basics
		category = new DelayedMenu("Basics");				
		category.setIcon(Loader.loadIcon("res/snippet/events/basic.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);

		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("init"));
		items.add(EVENT_LISTING.get("draw"));
		items.add(EVENT_LISTING.get("step"));
		
		mod = new EventListModel(items);		
		category.add(new EventItemDisplay("Basics", mod, r));
		
		m.addSeparator();
		
		//Input		
		category = new DelayedMenu("Input");				
		category.setIcon(Loader.loadIcon("res/snippet/events/mouse.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-key-press-release"));
		items.add(EVENT_LISTING.get("event-focus-changed"));
		
		mod = new EventListModel(items);		
		category.add(new EventItemDisplay("Input", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-mouse-press-release"));
		items.add(EVENT_LISTING.get("event-mouse-enter-exit-actor"));
		items.add(EVENT_LISTING.get("event-mouse-enter-exit-region"));
		
		mod = new EventListModel(items);		
		category.add(new EventItemDisplay("Mouse (Web-Only)", mod, r));
		
		// Touch and swipe events are offered only for mobile projects.
		if(G.getGame().isMobileProject())
		{
			items = new ArrayList<EventItem>();
			
			items.add(EVENT_LISTING.get("event-device-touch"));
			items.add(EVENT_LISTING.get("event-device-touch-actor"));
			items.add(EVENT_LISTING.get("event-device-swipe"));
			
			mod = new EventListModel(items);		
			category.add(new EventItemDisplay("Mobile-Only", mod, r));
		}
		
		//Time
		category = new DelayedMenu("Time");				
		category.setIcon(Loader.loadIcon("res/snippet/events/time.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-delay"));
		items.add(EVENT_LISTING.get("event-periodic"));

		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Time", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-paused"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Game", mod, r));
		
		m.addSeparator();
		
		//Actors
		category = new DelayedMenu("Actors");				
		category.setIcon(Loader.loadIcon("res/snippet/events/actor.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-actor-create-kill"));
		items.add(EVENT_LISTING.get("event-type-create-kill"));
		items.add(EVENT_LISTING.get("event-group-create-kill"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Created or Dies", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-actor-screen"));
		items.add(EVENT_LISTING.get("event-type-screen"));
		items.add(EVENT_LISTING.get("event-group-screen"));							

		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Enters or Leaves the Scene or Screen", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-actor-region"));
		items.add(EVENT_LISTING.get("event-type-region"));
		items.add(EVENT_LISTING.get("event-group-region"));							

		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Enters or Leaves a Region", mod, r));
		
		//Collisions
		category = new DelayedMenu("Collisions");				
		category.setIcon(Loader.loadIcon("res/snippet/events/collision.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		// The plain "collide" event, for this actor colliding with something, is offered only when
		// the behavior is an actor's.
		if(behavior.isActor())
		{					
			items = new ArrayList<EventItem>();
			
			items.add(EVENT_LISTING.get("collide"));
			
			mod = new EventListModel(items);
			category.add(new EventItemDisplay("This actor collides with...", mod, r));
		}
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-collide-actortoactor"));
		items.add(EVENT_LISTING.get("event-collide-actortotype"));
		items.add(EVENT_LISTING.get("event-collide-actortogroup"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Any actor collides with...", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-collide-typetotype"));
		items.add(EVENT_LISTING.get("event-collide-grouptogroup"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Collisions Between...", mod, r));
		
		m.addSeparator();
		
		//Sound
		category = new DelayedMenu("Sound");				
		category.setIcon(Loader.loadIcon("res/snippet/events/sound.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-sound-finished"));
		items.add(EVENT_LISTING.get("event-channel-finished"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Sound", mod, r));			
		
		m.addSeparator();
		
		//Attributes
		category = new DelayedMenu("Attributes");				
		category.setIcon(Loader.loadIcon("res/snippet/events/attributes.png"));			
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		
		// The Attributes submenu and its section are still built on mobile, but neither is added
		// to the menu.
		if(!G.getGame().isMobileProject()) m.add(category);
		
		items = new ArrayList<EventItem>();

		items.add(EVENT_LISTING.get("event-att-number"));
		items.add(EVENT_LISTING.get("event-att-equals"));
		items.add(EVENT_LISTING.get("event-att-bool"));
		
		mod = new EventListModel(items);							
		
		if(!G.getGame().isMobileProject()) category.add(new EventItemDisplay("Attributes", mod, r));
		
		category = new DelayedMenu("Advanced");				
		category.setIcon(Loader.loadIcon("res/snippet/events/advanced.png"));
		category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
		category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));
		m.add(category);
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-custom"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Custom Events", mod, r));	
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-custom-block"));
		
		// The global custom block is offered only outside mobile projects.
		if(!G.getGame().isMobileProject())
		{
			items.add(EVENT_LISTING.get("event-custom-block-global"));
		}
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Custom Blocks", mod, r));
		
		items = new ArrayList<EventItem>();
		
		items.add(EVENT_LISTING.get("event-custom-code"));
		items.add(EVENT_LISTING.get("event-custom-import"));
		
		mod = new EventListModel(items);
		category.add(new EventItemDisplay("Code", mod, r));
	}
	
	/**
	 * Seeds an event's area with its trigger block. The block goes at 20,20 as the top of a new
	 * group that is tied to event ID, and the area is then refreshed.
	 */
	public void createEventForArea(EditArea area, String blockName, int ID)
	{
		Group g = new Group(0, ID, area);
		Block b = null;
		
		// Custom-block definitions are copied, so each such event gets its own definition object.
		// Other events use the definition exactly as Definitions.fetch returns it.
		if(blockName.startsWith("event-custom-block"))
		{
			b = Block.createBlock(Definitions.fetch(blockName).copy(true), area, 20, 20, true);
		}
		else
		{
			b = Block.createBlock(Definitions.fetch(blockName), area, 20, 20, true);
		}
		
		g.insertBlockAtTop(b);				
		area.addGroup(g);
			
		area.refreshAllGroups(true);
		area.refreshElement(b);
	}
	
	/**
	 * Rebuilds the rows from the behavior's events in getSortedEvents order and hands the same
	 * list to the model, so rowList and the table rows share one order.
	 */
	private void resetTableModel()
	{
		ArrayList<EventRow> eventList = new ArrayList<EventRow>();
		
		ArrayList<BehaviorEvent> l = behavior.getSortedEvents();
			
		for(int r = 0; r < l.size(); r++)			
		{					
			eventList.add(new EventRow(l.get(r)));
		}
		
		rowList = eventList;
		
		eventModel.setOriginalRows(rowList);
	}

	/**
	 * Rebuilds the whole panel: button bar, a new scroll pane and split pane holding the table and
	 * legend, and fresh rows. It then restores the selection as far as possible and syncs the
	 * designer's event actions and the button states.
	 */
	@SuppressWarnings("serial")
	public void refresh()
	{
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		
		removeAll();		

		add(buttonBar, BorderLayout.NORTH);
						
		JScrollPane scroller = UI.createScrollPane(table);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.getViewport().setOpaque(true);
		scroller.getViewport().setBackground(Theme.BG_COLOR);

		splitPane = new JideSplitPane();		
		splitPane.setOrientation(JideSplitPane.VERTICAL_SPLIT);	
		splitPane.setDividerSize(3);
		splitPane.setBackground(Theme.BORDER_COLOR);

		splitPane.addPane(scroller);
		splitPane.addPane(legendPanel);

		add(splitPane, BorderLayout.CENTER);

		// The selected index is taken before the rows are replaced. Example: with 5 rows and row 4
		// selected, deleting an event leaves 4 rows, so 4 is out of range and row 3, the new last
		// row, is selected instead.
		int selectedRow = table.getSelectedRow();

		resetTableModel();
		
		if(selectedRow != -1)
		{
			if(selectedRow < rowList.size())
			{
				table.getSelectionModel().setSelectionInterval(0, selectedRow);
			}
			else
			{
				table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
			}
		}
		
		// With no events, a hint label takes the center position and the designer is switched to
		// area -1.
		if(behavior.getEvents().size() == 0)
		{
			JLabel l = new JLabel("Add an event to begin.", SwingConstants.CENTER);
			l.setForeground(Theme.TEXT_COLOR);
			l.setOpaque(true);
			l.setBackground(Theme.BG_COLOR);
		
			l.setIcon(Loader.loadIcon("res/designer/arrow-090.png"));
			l.setIconTextGap(8);
			l.setHorizontalTextPosition(SwingConstants.CENTER);
			l.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			remove(scroller);
			add(l, BorderLayout.CENTER);
			
			parentEditor.switchToEditArea(-1);
		}	
		
		// Runs last, so the designer and the buttons see the selection that results from the
		// rebuild.
		parentEditor.refreshEventActions(table.getSelectedRow());
		refreshButtonStates();
		
		revalidate();
		repaint();
	}
	
	/**
	 * Moves the selection down one row and wraps from the last row to the first. With 3 rows, row
	 * 2 goes to row 0. Nothing happens when no row is selected.
	 */
	public void selectNextEvent()
	{
		int selectedRow = table.getSelectedRow();
		
		if(selectedRow != -1)
		{
			if(selectedRow < rowList.size() - 1)
			{
				table.getSelectionModel().setSelectionInterval(0, selectedRow + 1);
			}
			else
			{
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
		
		parentEditor.refreshEventActions(table.getSelectedRow());
	}
	
	/**
	 * Moves the selection up one row and wraps from the first row to the last. Nothing happens
	 * when no row is selected.
	 */
	public void selectPrevEvent()
	{
		int selectedRow = table.getSelectedRow();
		
		if(selectedRow > 0)
		{			
			table.getSelectionModel().setSelectionInterval(0, selectedRow - 1);		
		}
		else if(selectedRow == 0)
		{
			table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
		}
		
		parentEditor.refreshEventActions(table.getSelectedRow());
	}
	
	/**
	 * Returns the live list that the name renderer checks, so callers change which rows are marked
	 * by editing it and then calling repaintTable.
	 */
	public ArrayList<BehaviorEvent> getEventsWithErrors()
	{
		return eventsWithErrors;
	}
	 
	/**
	 * Delete needs a selected row, Up a row below the first, and Down a row above the last.
	 * Example with 3 rows and row 2 selected: Delete and Up are enabled, Down is disabled.
	 */
	public void refreshButtonStates()
	{
		deleteAction.setEnabled(table.getSelectedRow() != -1);		
		upAction.setEnabled(table.getSelectedRow() > 0);		
		downAction.setEnabled(table.getSelectedRow() < rowList.size() - 1);
	}
	
	/**
	 * Swaps the two events' order values, and refresh then shows them in the new sorted order.
	 * Swapping twice restores the original orders, which SwitchEventOrder relies on for both undo
	 * and redo.
	 */
	public void switchOrders(BehaviorEvent event1, BehaviorEvent event2)
	{
		int tempOrder = event1.getOrder();
		event1.setOrder(event2.getOrder());
		event2.setOrder(tempOrder);		
		
		parentEditor.markDirty();
		refresh();
	}
	
	/**
	 * Dispatches on the identity of the action that fired: delete, move up or move down.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if(source.equals(deleteAction))
		{
			BehaviorEvent event = rowList.get(table.getSelectedRow()).getEvent();
			
			int result = UI.showYesNoPrompt("Are you sure you want to remove " + event.getDisplayName() + "?", "");
			
			// A prompt result of 0 goes ahead with the removal. Focus goes back to the table so
			// the delete keys stay live.
			if(result == 0)
			{				
				removeSelectedEvent(event.getID());
				table.requestFocusInWindow();
			}			
		}
		else if(source.equals(upAction))
		{
			int selectedRow = table.getSelectedRow();
			BehaviorEvent event = rowList.get(selectedRow).getEvent();

			// Moving up from the first row does nothing.
			if(selectedRow > 0)
			{
				BehaviorEvent moveEvent = rowList.get(selectedRow - 1).getEvent();
				
				switchOrders(event, moveEvent);
				// Re-selects the moved event at its new index, so repeated presses keep moving the
				// same event.
				table.getSelectionModel().setSelectionInterval(0, selectedRow - 1);
				
				// The undo edit is created after the move has happened. It starts in the done
				// state, so the first call it can take is undo.
				SwitchEventOrder edit = new SwitchEventOrder(event, moveEvent);
				parentEditor.getUndoManager().commitEdit(edit);
			}
		}
		else if(source.equals(downAction))
		{
			int selectedRow = table.getSelectedRow();
			BehaviorEvent event = rowList.get(selectedRow).getEvent();

			if(selectedRow < rowList.size() - 1)
			{
				BehaviorEvent moveEvent = rowList.get(selectedRow + 1).getEvent();
				
				switchOrders(event, moveEvent);
				table.getSelectionModel().setSelectionInterval(0, selectedRow + 1);
				
				SwitchEventOrder edit = new SwitchEventOrder(event, moveEvent);
				parentEditor.getUndoManager().commitEdit(edit);
			}
		}
	}
		
	/**
	 * When a row is selected, updates the buttons and tells the designer what kind of event it is.
	 * It then switches the designer to that event's edit area.
	 */
	public void valueChanged(ListSelectionEvent selectionEvent)
	{	
		if(table.getSelectedRow() == -1)
		{
			return;
		}

		refreshButtonStates();

		BehaviorEvent e = rowList.get(table.getSelectedRow()).getEvent();
		
		// contains matches the plain "collide" event and every "event-collide-..." name.
		if(e.getName().contains("collide"))
		{
			parentEditor.switchedToCollisionEvent();
		}
		else if(e.getName().equals("draw"))
		{
			parentEditor.switchedToDrawingEvent();
		}
		else
		{
			parentEditor.switchedToNormalEvent();
		}
		
		parentEditor.switchToEditArea(e.getID());
		parentEditor.refreshEventActions(table.getSelectedRow());
	}
	
	/**
	 * Detaches this pane's listeners from the actions and the table, then drops its references.
	 * Any method that touches these fields afterwards would hit null, so close has to be the last
	 * call.
	 */
	public void close()
	{
		removeAll();
		
		newAction.removeListener(this);
		deleteAction.removeListener(this);
		upAction.removeListener(this);
		downAction.removeListener(this);
		table.getSelectionModel().removeListSelectionListener(this);
		table.removeMouseListener(this);
		
		rowList.clear();
		
		if(popup != null)
		{
			popup.removeAll();
			popup = null;
		}
		
		behavior = null;
		table = null;
		eventModel = null;
		rowList = null;
		parentEditor = null;
		newAction = deleteAction = upAction = downAction = null;		
	}
	
	/**
	 * Removes the event from the behavior and from the designer. Removing a custom-block event
	 * also deletes every use of that custom block in all of the designer's edit areas.
	 */
	public void removeSelectedEvent(int ID)
	{
		BehaviorEvent event = behavior.getEvents().remove(ID);
		
		if(event.getName().startsWith("event-custom-block"))
		{
			EditArea area = parentEditor.getEditAreas().get(ID);
			
			for(Block b : area.getAllBlocks())
			{
				if(b.isBYOB())
				{
					int cbID = b.getDefinition().customBlockID;
					
					// Looks the custom block up among the game's resources by the ID stored in the
					// block's definition.
					CustomBlock cb = (CustomBlock) G.getGame().getResource(cbID);
					
					area.removeBYOB(b);
					
					for(EditArea a : parentEditor.getEditAreas().values())
					{
						// Every area loses the blocks carrying this custom block's tag, so its
						// uses disappear from all events, not just this one.
						a.removeAllBlocksOfType(cb.getSpec().tag);
					}
				}
			}
		}
		else
		{
			// Only removals outside the custom-block branch are recorded for undo.
			DeleteEvent edit = new DeleteEvent(event);
			parentEditor.getUndoManager().commitEdit(edit);
		}
		
		parentEditor.removeEvent(event);
		parentEditor.markDirty();
		
		refresh();
	}
	
	/**
	 * Opens a context menu on the table. With a row selected, only the right button or a platform
	 * popup trigger opens it, offering remove, duplicate, copy and paste. With no row selected, a
	 * press of any button opens a menu holding only paste.
	 */
	public void mousePressed(final MouseEvent e) 
	{		
		final SnippetDesigner designer = parentEditor;

		int selectedRow = table.getSelectedRow();
		int locationX = e.getX();
		int locationY = e.getY();		

		if(selectedRow != -1)
		{			
			if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
			{
				JPopupMenu popupMenu = new JidePopupMenu();

	            JMenuItem menuItem = null;      
	            
	            final BehaviorEvent b = rowList.get(table.getSelectedRow()).getEvent();
	            	            
	            menuItem = new JMenuItem();
	            menuItem.setAction(deleteAction);
	            // The localized labels take the event's display name as their argument.
	            menuItem.setText(lang.get("globals.remove.item", new String[]{b.getDisplayName()}));
	            popupMenu.add(menuItem); 
	            
	            menuItem = new JMenuItem();
	            menuItem.setText(lang.get("library.menu.duplicate", new String[]{b.getDisplayName()}));
	            
	            // Duplicate and copy are shown only for events whose names start with neither
	            // event-custom-block nor receiver. Their listeners are attached either way.
	            if(!b.getName().startsWith("event-custom-block") && !b.getName().startsWith("receiver"))
	            {
	            	popupMenu.addSeparator();
	            	popupMenu.add(menuItem);
	            }
	            
	            menuItem.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{						
						// Duplicate gives the copy a fresh ID and the next order, then creates an
						// empty area for it before copying the source area's content.
						int nextID = behavior.nextEventID();
						BehaviorEvent copyEvent = b.copy(nextID);
						
						copyEvent.setOrder(behavior.nextOrder());
						behavior.getEvents().put(nextID, copyEvent);
						EditArea nextEventArea = designer.createEditArea(nextID, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><groups/>", behavior);				
						nextEventArea.markDirty();
						
						EditArea area = designer.getEditAreas().get(b.getID());
						
						area.getAllBlocks();
						
						for(Group group : area.getAllGroups().values())
						{
							// Each group is captured as text, put on the system clipboard and
							// pasted at its first block's position. The clipboard therefore ends
							// up holding the last group's capture.
							String copy = area.captureBlock(group, false);
							int locX = 0;
							int locY = 0;
							
							if(group.getFirst() != null)
							{
								locX = group.getFirst().getX();
								locY = group.getFirst().getY();
							}
							
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(copy), null);
							nextEventArea.paste(locX, locY);
						}
						
						// Blocks with no parent group are cloned and placed directly at their
						// original coordinates.
						for(Block b : area.getAllBlocks())
						{
							if(b.getParentGroup() == null)
							{
								Block block = b.clone(false);
								nextEventArea.addElement(block, b.getX(), b.getY());
							}
						}
						
						for(Group group : nextEventArea.getAllGroups().values())
						{
							group.setEventID(nextID);
						}
						
						AddEvent edit = new AddEvent(copyEvent);
						designer.getUndoManager().commitEdit(edit);
						
						refresh();
						table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
					}	            	
	            });

				menuItem = new JMenuItem();
	            menuItem.setText(lang.get("block.act.copy"));
				
				if(!b.getName().startsWith("event-custom-block") && !b.getName().startsWith("receiver"))
	            {
	            	popupMenu.addSeparator();
	            	popupMenu.add(menuItem);
	            }
				
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Copy writes an <event> element with id, order, name, displayName,
						// repeats and enabled attributes. It holds a groups child filled from the
						// area and a vars child filled from the behavior.
						BehaviorEvent event = b;
						
						EditArea area = designer.getEditAreas().get(b.getID());
						
						area.getAllBlocks();
						
						try
						{
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.newDocument();
							 
							String eventCopy = "";
							
							Element eventEle = doc.createElement("event");
							eventEle.setAttribute("id", event.getID() + "");
							eventEle.setAttribute("order", event.getOrder() + "");
							eventEle.setAttribute("name", event.getName() + "");
							eventEle.setAttribute("displayName", event.getDisplayName() + "");
							eventEle.setAttribute("repeats", event.isRepeats() + "");
							eventEle.setAttribute("enabled", event.isEnabled() + "");							
							
							Element groupsEle = doc.createElement("groups");
							
							Element varEle = doc.createElement("vars");
							
							SnippetsWriter.writeVariables(behavior, doc, varEle);
							
							doc.appendChild(eventEle);
							eventEle.appendChild(groupsEle);
							eventEle.appendChild(varEle);
							
							area.writeToXML(doc, groupsEle);
							
							// The document is stored on the clipboard as Base64 text. Paste
							// reverses this with fromBase64 and readXMLFromString before handing
							// the element to paste(Element).
							eventCopy = PNGUtils.writeXMLToBase64String(doc);
							Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(eventCopy), null);
						}
						catch(Exception ex)
						{
							Debug.error(ex);
							new MessageDialog("Error", "Could not copy event", "Attempted to copy event to clipboard, but an error occured");
						}						
					}					
				});

				menuItem = new JMenuItem();
	            menuItem.setText(lang.get("block.act.paste"));
	            
	            // Paste is enabled whenever the clipboard holds any text. Text that is not a
	            // copied event fails while decoding or parsing, and that failure is caught and
	            // reported in a dialog.
	            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	            menuItem.setEnabled(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor));
	            
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
						
						if(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) 
						{							
							try 
							{                   
								String sData = "" + t.getTransferData(DataFlavor.stringFlavor);
	
								paste(EditArea.readXMLFromString(new ByteArrayInputStream(PNGUtils.fromBase64(sData))));
							} 
							catch(Exception ex)
							{
								Debug.error(ex);
								new MessageDialog("Error", "Could not paste event", "Attempted to paste event from clipboard, but the clipboard data wasn't valid.");
							}
							
							return;
		                }
					}
				});
				
				popupMenu.add(menuItem);
				
	            table.add(popupMenu);
	            
	            popupMenu.show(table, locationX, locationY);
			}
		}
		else
		{
			// The paste-only menu uses the same decoding as the other paste item, but prints
			// failures to standard error instead of showing a dialog.
			JPopupMenu popupMenu = new JPopupMenu();

            JMenuItem menuItem = null;

			menuItem = new JMenuItem();
            menuItem.setText(lang.get("block.act.paste"));

            Transferable clip = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            menuItem.setEnabled(clip != null && clip.isDataFlavorSupported(DataFlavor.stringFlavor));

			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
					
					if(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) 
					{							
						try 
						{                   
							String sData = "" + t.getTransferData(DataFlavor.stringFlavor);

							paste(EditArea.readXMLFromString(new ByteArrayInputStream(PNGUtils.fromBase64(sData))));
						} 
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
						return;
	                }
				}
			});
			
			popupMenu.add(menuItem);
			
			table.add(popupMenu);
            popupMenu.show(table, locationX, locationY);
		}
	}

	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	
	/**
	 * Undo and redo both swap the two orders again, since one swap reverses the other. Neither
	 * changes the table selection.
	 */
	public class SwitchEventOrder extends AbstractUndoableEdit 
	{
		private BehaviorEvent event1;
		private BehaviorEvent event2;
		
		public SwitchEventOrder(BehaviorEvent event1, BehaviorEvent event2) 
		{	
			this.event1 = event1;
			this.event2 = event2;		
		}
	
		public void undo()throws CannotUndoException 
		{
			super.undo();
			
			switchOrders(event1, event2);		
		}
		
		public void redo() throws CannotUndoException
		{
			super.redo();
			
			switchOrders(event1, event2);		
		}
	}	
	
	/**
	 * Records an added event. Undo removes it from the behavior's map and from the designer. Redo
	 * puts the same object back under its original ID and asks the designer to restore it.
	 */
	public class AddEvent extends AbstractUndoableEdit 
	{
		private BehaviorEvent event;
		
		public AddEvent(BehaviorEvent event) 
		{	
			this.event = event;
		}
	
		public void undo()throws CannotUndoException 
		{
			super.undo();

			behavior.getEvents().remove(event.getID());
			
			parentEditor.removeEvent(event);
			
			parentEditor.markDirty();
			
			refresh();
		}
		
		public void redo() throws CannotUndoException
		{
			super.redo();
			
			behavior.getEvents().put(event.getID(), event);
			
			parentEditor.restoreEvent(event);
			
			parentEditor.markDirty();
			
			refresh();	
		}
	}
	
	/**
	 * The reverse of AddEvent. Redo removes the event again and undo restores it.
	 * removeSelectedEvent commits this edit right after it has removed the event.
	 */
	public class DeleteEvent extends AbstractUndoableEdit 
	{
		private BehaviorEvent event;
		
		public DeleteEvent(BehaviorEvent event) 
		{	
			this.event = event;
		}
	
		public void redo() throws CannotUndoException
		{
			super.redo();
				
			behavior.getEvents().remove(event.getID());
			
			parentEditor.removeEvent(event);
			
			parentEditor.markDirty();
			
			refresh();
		}
		
		public void undo() throws CannotUndoException
		{
			super.undo();
			
			behavior.getEvents().put(event.getID(), event);
			
			parentEditor.restoreEvent(event);
			
			parentEditor.markDirty();
			
			refresh();	
		}
	}
	
	/**
	 * One catalog entry. menuText is what toString returns. description becomes the display name
	 * of events created from the entry. icon names the table image under res/designer, menuIcon
	 * names the add-menu tile under res/snippet/events, and blockName is the event name and the
	 * definition looked up for its trigger block.
	 */
	static class EventItem
	{
		public String menuText;
		public String description;
		public String icon;
		public String menuIcon;
		public String blockName;
		
		public EventItem(String menuText, String description, String icon, String menuIcon, String blockName)
		{
			this.menuText = menuText;
			this.description = description;
			this.icon = icon;
			this.menuIcon = menuIcon;
			this.blockName = blockName;
		}
		
		public String toString()
		{
			return menuText;
		}
	}
	
	/**
	 * Checkbox that paints one of four images instead of the standard look: a live selected or
	 * unselected image, and a locked selected or unselected image used when iconOn is false.
	 */
	class EventCheckBox extends JCheckBox
	{
		private Image selectedIcon;
		private Image unselectedIcon;
		
		private Image disabledSelIcon;
		private Image disabledUnselIcon;
		
		private boolean iconOn;
		public boolean hideIcon = false;
		
		/**
		 * An empty path leaves that state with an empty image, so nothing is drawn for it.
		 */
		public EventCheckBox(String selUrl, String unselUrl, String disSelUrl, String disUnselUrl)
		{
			iconOn = true;
			selectedIcon = new ImageIcon().getImage();
			unselectedIcon = new ImageIcon().getImage();
			
			disabledSelIcon = new ImageIcon().getImage();
			disabledUnselIcon = new ImageIcon().getImage();
			
			if(selUrl.length() > 0)
			{
				selectedIcon = Loader.loadIcon(selUrl).getImage();
			}
			
			if(unselUrl.length() > 0)
			{
				unselectedIcon = Loader.loadIcon(unselUrl).getImage();
			}
			
			if(disSelUrl.length() > 0)
			{
				disabledSelIcon = Loader.loadIcon(disSelUrl).getImage();
			}
			
			if(disUnselUrl.length() > 0)
			{
				disabledUnselIcon = Loader.loadIcon(disUnselUrl).getImage();
			}
		}
		
		public void setIconOn(boolean iconOn)
		{
			this.iconOn = iconOn;
		}
		
		/**
		 * Fills its own background first, then draws the chosen image 4 pixels down. Example: a
		 * repeat box with iconOn false and selected draws the lock, while an enable box in that
		 * state draws the normal checked image.
		 */
		public void paintComponent(Graphics g)
		{			
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
			
			if(hideIcon)
			{
				return;
			}
			else if(!iconOn && isSelected())
			{
				g.drawImage(disabledSelIcon, 0, 4, null);
			}
			else if(!iconOn && !isSelected())
			{
				g.drawImage(disabledUnselIcon, 0, 4, null);
			}
			else if(isSelected())
			{
				g.drawImage(selectedIcon, 0, 4, null);
			}
			else
			{
				g.drawImage(unselectedIcon, 0, 4, null);
			}
		}
	}
	
	/**
	 * Exposes one event as a table row, reading and writing the event's properties directly rather
	 * than holding copies.
	 */
	class EventRow extends AbstractRow implements Comparable<EventRow>
	{
		private BehaviorEvent event;
		
		public EventRow(BehaviorEvent event)
		{
			this.event = event;
		}
		
		public Object getValueAt(int columnIndex)
		{
			if(columnIndex == 0)
			{
				// Events whose name is not in the catalog show the console icon.
				if(EVENT_LISTING.get(event.getName()) != null)
				{
					return EVENT_LISTING.get(event.getName()).icon;
				}
				else
				{
					return "console";
				}
			}
			
			switch(columnIndex)
			{
				case 1:
					return event.getDisplayName();
				case REPEAT_COLUMN:
					return event.isRepeats();
				case ENABLE_COLUMN:
					return event.isEnabled();
			}
			
			return null;
		}
		
		/**
		 * Column 1 edits rename the event. The checkbox columns write the Boolean from the editor,
		 * and other columns are ignored.
		 */
		public void setValueAt(Object value, int columnIndex)
		{
			if(columnIndex == 1)
			{
				event.setDisplayName((String) value);
			}
			else if(columnIndex == REPEAT_COLUMN)
			{
				event.setRepeats((Boolean) value);
			}
			else if(columnIndex == ENABLE_COLUMN)
			{
				event.setEnabled((Boolean) value);
			}
		}
		
		/**
		 * Locks the repeat setting for the events that always or never repeat, and the enable
		 * setting for custom-block events. Every other column passed in is editable.
		 */
		public boolean isEditable(int column)
		{
			if(column == REPEAT_COLUMN)
			{
				if(event.getName().equals("init")
					|| event.getName().equals("event-delay")
					|| event.getName().equals("event-actor-create-kill")
					|| event.getName().equals("event-custom")
					|| event.getName().equals("event-custom-block")
					|| event.getName().equals("event-custom-block-global")
					|| event.getName().equals("event-custom-code")
					|| event.getName().equals("event-custom-import")
					|| event.getName().equals("draw")
					|| event.getName().equals("event-periodic"))
				{
					return false;
				}
			}
			else if(column == ENABLE_COLUMN)
			{
				if(event.getName().equals("event-custom-block")
					|| event.getName().equals("event-custom-block-global"))
				{
					return false;
				}
			}
			
			return true;
		}
		
		public BehaviorEvent getEvent()
		{
			return event;
		}

		public int compareTo(EventRow row)
		{
			return 0;
		}
	}
	
	/**
	 * Table model holding EventRow rows. Its column types and editability come from the constants
	 * above and from each row.
	 */
	class EventModel extends TreeTableModel
	{
		private ArrayList<EventRow> list;
		
		public EventModel(ArrayList<EventRow> list)
		{
			super(list);
		}	

		/**
		 * Determine the class data type of the given column index.
		 * 
		 * @param columnIndex zero-based column index
		 * @return the column's data type class
		 */
		public Class<?> getColumnClass(int columnIndex) 
		{
			switch (columnIndex) 
			{		            			            	
				case 0:
					return String.class;		            	
				case 1:
					return String.class;
				case REPEAT_COLUMN:
					return Boolean.class;
				case ENABLE_COLUMN:
					return Boolean.class;
				default:
					return super.getColumnClass(columnIndex);
			}
		}

		/**
		 * Determines if a table cell is editable.
		 * 
		 * @param rowIndex zero-based row index
		 * @param columnIndex zero-based column index
		 * @return true if the cell is editable
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			// The icon column is never editable. Every other column defers to the row, so the
			// checkbox locks are decided in one place.
			if(columnIndex == 0)
			{
				return false;
			}
			
			EventRow row = (EventRow) getRowAt(rowIndex);
			
			return row.isEditable(columnIndex);
		}
		
		public int getColumnCount()
		{
			return 4;
		}
		
		/**
		 * Takes a model row index and returns the event behind that row.
		 */
		public BehaviorEvent getEventAt(int row)
		{
			return ((EventRow) getRowAt(row)).getEvent();
		}
	}
	
	/**
	 * One titled section of the add menu. It holds a single row of event tiles followed by a short
	 * filler strip.
	 */
	class EventItemDisplay extends JPanel implements MouseListener
	{
		public AbstractList list;
		
		public EventItemDisplay(String title, EventListModel m, EventItemRenderer r)
		{			
			int iconW = 30;
			int iconH = 30;
			int hPadding = 25;
			int wPadding = 80;
			
			// The width fits one cell per item in a single row, and the height that row and the
			// list's 3-pixel top border. Cells are 110 by 55, so three items give
			// (30 + 80) * 3 + 15 = 345 by 58.
			int w = ((iconW + wPadding) * m.getSize()) + 15;
			
			list = new AbstractList(null, false, r, null, m, iconW, iconH);
			list.disableCreateNew();
			list.setFixedCellHeight(iconH + hPadding);
			list.setFixedCellWidth(iconW + wPadding);
			
			list.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			list.setPreferredSize(new Dimension(w, iconH + hPadding + 3));
			list.setFont(Fonts.getBoldFont());
			list.setOpaque(true);
			// Dark like the program's other item lists, which the renderer's light text needs.
			list.setBackground(Theme.EDITOR_BG_COLOR);
			list.addMouseListener(this);
			
			GradientPanel eventTitle = new GradientPanel(title);
			eventTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
			eventTitle.setPreferredSize(new Dimension(w, 17));
			
			setLayout(new BorderLayout());
			add(eventTitle, BorderLayout.PAGE_START);
			add(list, BorderLayout.CENTER);
			
			JPanel filler = new JPanel();
			filler.setPreferredSize(new Dimension(1, 10));
			filler.setBackground(list.getBackground());
			
			add(filler, BorderLayout.SOUTH);
		}
		
		public void mouseClicked(MouseEvent e) 
		{
		}		

		public void mouseEntered(MouseEvent e) {}

		public void mouseExited(MouseEvent e) {}

		/**
		 * Acts on the tile the list has selected. It clears that selection so the same tile can be
		 * picked again, closes the add menu, and creates the event with an undo record.
		 */
		public void mousePressed(MouseEvent e) 
		{
			int index = list.getSelectedIndex();
			
			if(index != -1)
			{
				EventItem evt = (EventItem) list.getSelectedValue();
				list.clearSelection();
				
				popup.setVisible(false);
				
				//create event
				int ID = behavior.nextEventID();
				int order = behavior.nextOrder();
				
				// The catalog description becomes the display name and the block name becomes the
				// event name. New events start repeating and enabled.
				BehaviorEvent event = new BehaviorEvent(ID, evt.description, evt.blockName, true, order, true);
				
				behavior.getEvents().put(ID, event);
				EditArea nextEventArea = parentEditor.createEditArea(ID, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><groups/>", behavior);				
				nextEventArea.markDirty();
				// Creates the empty area first, then adds the event's trigger block to it through
				// createEventForArea.
				createEventForArea(nextEventArea, evt.blockName, ID);
				
				AddEvent edit = new AddEvent(event);
				parentEditor.getUndoManager().commitEdit(edit);
				
				refresh();
				// Selects the last row, where the new event appears, which also switches the
				// designer to its area.
				table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
			}
		}

		public void mouseReleased(MouseEvent e) {}
	}
	
	/**
	 * Tile renderer for the add menu, drawing each item's menu icon with rounded corners in a
	 * small bold font.
	 */
	class EventItemRenderer extends AbstractItemRenderer
	{	
		public EventItemRenderer(int w, int h, int iconWidth, int iconHeight)
		{
			super(w, h, iconWidth, iconHeight);
			
			setOpaque(false);
			icon.TOP_PADDING = 0;
			icon.setArcSize(12);
			
			setFont(Fonts.getSmallBoldFont());
			
			setIconTextGap(0);
			
			fontSize = 2;
		}
		
		/**
		 * Loads the item's menuIcon from res/snippet/events and prerenders it through the
		 * renderer's icon helper.
		 */
		public Image fetchIcon(Object value)
		{
			return icon.prerenderIcon(Loader.loadIcon("res/snippet/events/" + ((EventItem) value).menuIcon + ".png").getImage(), -1);
		}
	}	
	
	@SuppressWarnings("serial")
	class EventListModel extends AbstractListModel
	{
		public ArrayList<EventItem> itemList;
		
		public EventListModel(ArrayList<EventItem> itemList)
		{
			this.itemList = itemList;
			refresh();
		}
		
		/**
		 * Replaces the list's elements with the current contents of itemList; a null list leaves
		 * the model empty.
		 */
		public void refresh()
		{
			removeAllElements();
			
			if(itemList != null)
			{
				for(EventItem e : itemList)
					addElement(e);
			}				
		}
	}
}
