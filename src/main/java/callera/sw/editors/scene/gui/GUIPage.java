/*
 * Builds the scene editor's GUI page as a three-column BorderLayout: states and transitions panes
 * in the west column, a scrollable GUIDesigner grid in the centre, and components and properties
 * panes in the east column. The constructor takes copies of three actions and registers this page
 * as their listener. It then builds the whole panel tree once through createContentPanel, whose
 * helpers store each pane in a field as they create it. dispose removes the children, unregisters
 * the page from the three actions and clears the doc and tab references.
 */
package callera.sw.editors.scene.gui;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.scene.SceneModel;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.scene.SceneTab;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.comp.GradientPanel;

public final class GUIPage extends JPanel implements ActionListener, ListSelectionListener
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * The constructor registers this page as listener on each of these; dispose removes it from
	 * the same instances.
	 */
	private SAction addStateAction;
	private SAction deleteStateAction;
	private SAction duplicateStateAction;
	
	/**
	 * The grid canvas, placed inside the scroll pane that fills the centre column.
	 */
	private JPanel preview;
	
	/**
	 * Assigned by the create helpers while the constructor runs, so they are non-null once
	 * construction finishes.
	 */
	private JPanel statesPane;
	private JPanel transitionsPane;
	private JPanel componentsPane;
	private JPanel propertiesPane;
	
	private CalleraDoc doc;
	private SceneTab tab;
	
	/**
	 * Preferred widths in pixels of the west and east columns, which BorderLayout honours for WEST
	 * and EAST; createHeader also uses LEFT_WIDTH to cap every header's maximum width.
	 */
	private final int RIGHT_WIDTH = 200;
	private final int LEFT_WIDTH = 200;

	public GUIPage(SceneTab tab, CalleraDoc doc, SceneModel model)
	{
		this.doc = doc;
		this.tab = tab;
		
		// The listener is set on these copies, so dispose must remove it from these same objects
		// and not from the ones Actions returns.
		addStateAction = Actions.getAction("scene.foreground.new").getCopy();
		deleteStateAction = Actions.getAction("scene.foreground.delete").getCopy();
		duplicateStateAction = Actions.getAction("scene.foreground.up").getCopy();
		
		addStateAction.setListener(this);
		deleteStateAction.setListener(this);
		duplicateStateAction.setListener(this);		
		
		// The layout is set before anything is added, so BorderLayout receives the CENTER
		// constraint of the add below.
		setLayout(new BorderLayout());		

		add(createContentPanel(), BorderLayout.CENTER);				
	}
	
	public void actionPerformed(ActionEvent e)
	{			
	
	}
	
	public void valueChanged(ListSelectionEvent e)
	{			
	
	}

	/**
	 * Each call builds a fresh tree and reassigns all pane fields and preview. A second call would
	 * leave the fields pointing at the new tree while the constructor's tree stays on screen.
	 */
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BorderLayout());
		
		// createLeftPanel and createRightPanel fill statesPane, transitionsPane, componentsPane
		// and propertiesPane as side effects.
		panel.add(createLeftPanel(), BorderLayout.WEST);
		panel.add(createMainPanel(), BorderLayout.CENTER);
		panel.add(createRightPanel(), BorderLayout.EAST);
		
		return panel;
	}
	
	private JPanel createLeftPanel()
	{
		JPanel panel = new JPanel();
		
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BorderLayout());
		
		// States take the CENTER of the west column, so they get whatever height remains after
		// transitions in SOUTH take their preferred 200 pixels.
		statesPane = createStatesPane();
		panel.add(statesPane, BorderLayout.CENTER);		
		
		transitionsPane = createTransitionsPane();
		panel.add(transitionsPane, BorderLayout.SOUTH);
					
		return panel;
	}
	
	private JPanel createRightPanel()
	{
		JPanel panel = new JPanel();
		
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BorderLayout());
		
		componentsPane = createComponentsPane();
		panel.add(componentsPane, BorderLayout.CENTER);		
		
		propertiesPane = createPropertiesPane();
		panel.add(propertiesPane, BorderLayout.SOUTH);

		return panel;
	}
	
	private JPanel createStatesPane()
	{
		JPanel panel = new JPanel();		
		panel.setBackground(Theme.LIGHT_BG_COLOR);		
		panel.setLayout(new BorderLayout());
		
		JPanel header = createHeader("States", true);	
		panel.add(header, BorderLayout.NORTH);
		
		JPanel content = new JPanel();
		// A one-pixel line on the top and right only separates the west column from the canvas;
		// the east-column panes mirror this with top and left.
		content.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Theme.BORDER_COLOR));
		
		panel.add(content, BorderLayout.CENTER);
		
		// The height of 1 has no effect in the CENTER slot, where BorderLayout stretches the pane;
		// only the width of 200 counts.
		panel.setPreferredSize(new Dimension(LEFT_WIDTH, 1));
		
		return panel;	
	}
	
	private JPanel createTransitionsPane()
	{
		JPanel panel = new JPanel();		
		panel.setBackground(Theme.BG_COLOR);		
		panel.setLayout(new BorderLayout());
		
		JPanel header = createHeader("Transitions", true);	
		panel.add(header, BorderLayout.NORTH);
		
		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Theme.BORDER_COLOR));
		
		panel.add(content, BorderLayout.CENTER);
		
		// As a SOUTH child only the height of 200 is used; BorderLayout stretches the width to the
		// column.
		panel.setPreferredSize(new Dimension(LEFT_WIDTH, 200));
		
		return panel;	
	}
	
	private JPanel createComponentsPane()
	{
		JPanel panel = new JPanel();		
		panel.setBackground(Theme.BG_COLOR);		
		panel.setLayout(new BorderLayout());
		
		JPanel header = createHeader("Components", false);	
		panel.add(header, BorderLayout.NORTH);
		
		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Theme.BORDER_COLOR));
		
		panel.add(content, BorderLayout.CENTER);
		
		panel.setPreferredSize(new Dimension(RIGHT_WIDTH, 1));
		
		return panel;	
	}
	
	private JPanel createPropertiesPane()
	{
		JPanel panel = new JPanel();		
		panel.setBackground(Theme.BG_COLOR);		
		panel.setLayout(new BorderLayout());
		
		JPanel header = createHeader("Properties", false);	
		panel.add(header, BorderLayout.NORTH);
		
		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Theme.BORDER_COLOR));
		
		panel.add(content, BorderLayout.CENTER);
		
		panel.setPreferredSize(new Dimension(RIGHT_WIDTH, 200));
		
		return panel;	
	}	
	
	private JPanel createMainPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.setLayout(new BorderLayout());		
		// Leaves a 10-pixel margin on every side between the page background and the scroll pane.
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));		
		
		preview = new GUIDesigner();
		preview.setBackground(Theme.BG_COLOR);		
		
		// Whatever border the UI helper gives the scroll pane is replaced on the next line by a
		// one-pixel line on all four sides.
		JScrollPane scroller = UI.createScrollPaneWithBorder(preview);	
		scroller.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));						
		panel.add(scroller, BorderLayout.CENTER);
		
		return panel;		
	}	
	
	/**
	 * Builds a gradient title bar with text t and a 5-pixel leading strut. left chooses which side
	 * carries the vertical line: the right side for west-column headers and the left side
	 * otherwise, matching the content borders under each header.
	 */
	private JPanel createHeader(String t, boolean left)
	{
		PaintPanel title = new GradientPanel(t);
		title.setMaximumSize(new Dimension(LEFT_WIDTH, 20));		
		title.add(Box.createHorizontalStrut(5));
			
		if(left)
		{
			title.setBorder
			(
				BorderFactory.createCompoundBorder
				(
					UI.createShadowBorder(false, false, false, false),
					BorderFactory.createMatteBorder(1, 0, 0, 1, Theme.BORDER_COLOR) 
				)
			);
		}
		
		else
		{
			title.setBorder
			(
				BorderFactory.createCompoundBorder
				(
					UI.createShadowBorder(false, false, false, false),
					BorderFactory.createMatteBorder(1, 1, 0, 0, Theme.BORDER_COLOR)
				)
			);
		}
		
		return title;
	}			

	public void save(SceneModel model)
	{
	}

	public void dispose()
	{
		// The children are removed first; once the listeners are detached below, the actions no
		// longer reach actionPerformed on this page.
		removeAll();
		
		addStateAction.removeListener(this);
		deleteStateAction.removeListener(this);
		duplicateStateAction.removeListener(this);

		doc = null;
		tab = null;
	}
}
