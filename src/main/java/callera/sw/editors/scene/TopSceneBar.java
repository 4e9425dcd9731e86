/*
 * Builds the toolbar strip shown above the scene designer and turns its clicks into calls on the
 * Designer held in canvas. The constructor makes every button and label, registers the bar itself
 * as each button's ActionListener, joins the mode toggles into exclusive ButtonGroups, lays the
 * widgets out left to right, and builds menu items bound to the buttons that mountMenu and
 * mountViewMenu later place into application menus. actionPerformed sends each click to the
 * matching canvas operation, dialog or tooltip update, so setCanvas must run before any button is
 * clicked or a switchTo method is called. Other code reads view state through the show methods and
 * getters, and dispose removes the components and drops the canvas reference.
 */
package callera.sw.editors.scene;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.Menu;
import callera.sw.editors.scene.dialogs.GridProperties;
import callera.sw.editors.scene.dialogs.SceneProperties;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.PunchIconFactory;

public final class TopSceneBar extends JPanel implements ActionListener
{
    /**
     * Localisation source read once in the constructor and again in actionPerformed to rebuild
     * tooltips with a "show" or "hide" argument.
     */
    private LanguagePack lang;
    
    private JLabel layerLabel;
    private JLabel modeLabel;

    /**
     * Buttons for the scene properties dialog and the snippets page; actionPerformed tests for
     * them first, before any button-type test.
     */
    private AbstractButton props;
    private AbstractButton snippets;
    
    /**
     * Layer-mode pair, kept mutually exclusive by a ButtonGroup built in the constructor.
     */
    private JToggleButton oneLayer;
    private JToggleButton allLayers;

    /**
     * Working-mode toggles, one ButtonGroup for all six, so selecting one clears the rest.
     */
    private JToggleButton allTypes;
    private JToggleButton tiles;
    private JToggleButton actors;
    private JToggleButton joints;
    private JToggleButton regions;
    private JToggleButton terrainRegions;

    private GroupButton capture;

    /**
     * View toggles whose selection state the show methods report directly, with no cached copy.
     */
    private JToggleButton bg;
    private JToggleButton fg;
    private JToggleButton screenBounds;
    private JToggleButton grid;
    private GroupButton gridEdit;

    private JToggleButton autoSnap;

    private JToggleButton anim;
    
    /**
     * Menu counterparts created from the toolbar buttons by MenuHelper; they carry the keyboard
     * accelerators.
     */
    private JRadioButtonMenuItem oneLayerM;
    private JRadioButtonMenuItem allLayersM;

    private JRadioButtonMenuItem allTypesM;
    private JRadioButtonMenuItem tilesM;
    private JRadioButtonMenuItem actorsM;
    private JRadioButtonMenuItem jointsM;
    private JRadioButtonMenuItem regionsM;
    private JRadioButtonMenuItem terrainRegionsM;

    private JMenuItem captureM;

    private JMenuItem bgM;
    private JMenuItem fgM;
    private JMenuItem animM;
    private JMenuItem screenBoundsM;
    private JMenuItem gridM;
    private JMenuItem gridEditM;
    
    /**
     * Null until setCanvas and again after dispose; every click handler and switchTo method
     * dereferences it without a check.
     */
    private Designer canvas;
    
    /**
     * Replaces the button's icon with a punched version of the action's icon; the cast fails with
     * ClassCastException if the action's icon is not an ImageIcon.
     */
    public void createPunchIcon(JToggleButton button, SAction action)
    {
        button.setIcon(PunchIconFactory.createPunchedIcon(((ImageIcon) action.getIcon()).getImage(), 2));
    }
    
    public void createPunchIcon(JToggleButton button, ImageIcon icon)
    {
        button.setIcon(PunchIconFactory.createPunchedIcon(icon.getImage(), 2));
    }
    
    /**
     * The order of the add calls below is the on-screen order, because the BoxLayout runs along
     * the X axis.
     */
    public TopSceneBar()
    {
        super();
        
        lang = LanguagePack.get();
        
        setBorder(BorderFactory.createEmptyBorder());
                
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
                
        layerLabel = new JLabel(lang.get("scene.mode.layer"));
        modeLabel = new JLabel(lang.get("scene.mode.working"));
        
        props = UI.createGroupButton(1, Actions.getAction("tools.sprops"), lang.get("tools.sprops"));
        snippets = UI.createGroupButton(3, Actions.getAction("tools.snippets"), lang.get("tools.snippets"));
        
        props.addActionListener(this);
        snippets.addActionListener(this);
        
        oneLayer = UI.createGroupToggleButton(1, Actions.getAction("tools.onelayer"), lang.get("tools.onelayer"));
        allLayers = UI.createGroupToggleButton(3, Actions.getAction("tools.alllayers"), lang.get("tools.alllayers"));
        
        // Clearing the text leaves these buttons showing only their icons.
        oneLayer.setText("");
        allLayers.setText("");
        
        oneLayer.addActionListener(this);
        allLayers.addActionListener(this);
        
        // setSelected does not fire an ActionEvent, so these initial choices never reach the
        // canvas through actionPerformed.
        oneLayer.setSelected(false);
        allLayers.setSelected(true);
        
        allTypes = UI.createGroupToggleButton(1, Actions.getAction("tools.all"), lang.get("tools.all"));
        tiles = UI.createGroupToggleButton(2, Actions.getAction("tools.tiles"), lang.get("tools.tiles"));
        actors = UI.createGroupToggleButton(2, Actions.getAction("tools.actors"), lang.get("tools.actors"));
        joints = UI.createGroupToggleButton(2, Actions.getAction("tools.joints"), lang.get("tools.joints"));
        regions = UI.createGroupToggleButton(2, Actions.getAction("tools.regions"), lang.get("tools.regions"));
        terrainRegions = UI.createGroupToggleButton(3, Actions.getAction("tools.terrain.regions"), lang.get("tools.terrain.regions"));
        
        allTypes.setText("");
        tiles.setText("");
        actors.setText("");
        joints.setText("");
        regions.setText("");
        terrainRegions.setText("");
        
        allTypes.addActionListener(this);
        tiles.addActionListener(this);
        actors.addActionListener(this);
        joints.addActionListener(this);
        regions.addActionListener(this);
        terrainRegions.addActionListener(this);
        
        allTypes.setSelected(true);
        tiles.setSelected(false);
        actors.setSelected(false);
        joints.setSelected(false);
        regions.setSelected(false);
        terrainRegions.setSelected(false);
        
        // Minimum, preferred and maximum sizes are all the same Dimension, so BoxLayout keeps
        // capture at 30 by 23 and never stretches it.
        Dimension d = new Dimension(30, 23);
        capture = new GroupButton(0);
        capture.setAction(Actions.getAction("tools.capture"));
        capture.setText("");
        capture.addActionListener(this);
        capture.setTargetHeight(23);
        capture.setMargin(new Insets(0,0,0,0));
        capture.setMinimumSize(d);
        capture.setPreferredSize(d);
        capture.setMaximumSize(d);
        
        bg = UI.createGroupToggleButton(1, Actions.getAction("tools.background"), lang.get("tools.background"));
        bg.setText("");
        bg.addActionListener(this);
        bg.setSelected(false);
        // The tooltip starts with "show" because the button starts unselected; actionPerformed
        // switches it between "show" and "hide" on every toggle.
        bg.setToolTipText(lang.get("bar.bg", new String[] { lang.get("show") }));

        fg = UI.createGroupToggleButton(2, Actions.getAction("tools.foreground"), lang.get("tools.foreground"));
        fg.setText("");
        fg.addActionListener(this);
        fg.setSelected(false);
        fg.setToolTipText(lang.get("bar.fg", new String[] { lang.get("show") }));
        
        screenBounds = UI.createGroupToggleButton(2, Actions.getAction("tools.screen"), lang.get("tools.screen"));
        screenBounds.setText("");
        screenBounds.addActionListener(this);
        screenBounds.setSelected(false);
        // Called after the toggle is created, so the punched icon overwrites the icon the factory
        // set from the action.
        createPunchIcon(screenBounds, Actions.getAction("tools.screen"));
        screenBounds.setToolTipText(lang.get("bar.screen", new String[] { lang.get("show") }));
        
        grid = UI.createGroupToggleButton(3, Actions.getAction("tools.grid"), lang.get("tools.grid"));
        grid.setText("");
        grid.addActionListener(this);
        grid.setSelected(false);
        createPunchIcon(grid, Actions.getAction("tools.grid"));
        grid.setToolTipText(lang.get("bar.grid", new String[] { lang.get("show") }));
        
        // d is reused for gridEdit's own fixed 25 by 21 size; the capture button keeps the earlier
        // Dimension object it was given.
        d = new Dimension(25, 21);
        gridEdit = new GroupButton(0);
        gridEdit.setAction(Actions.getAction("tools.grid.edit"));
        gridEdit.setText("");
        gridEdit.addActionListener(this);
        gridEdit.setTargetHeight(21);
        gridEdit.setMargin(new Insets(0,0,0,0));
        gridEdit.setMinimumSize(d);
        gridEdit.setPreferredSize(d);
        gridEdit.setMaximumSize(d);
        
        autoSnap = UI.createGroupToggleButton(0, Actions.getAction("tools.autoSnap"), lang.get("tools.autoSnap"));
        autoSnap.setText("");
        autoSnap.addActionListener(this);
        autoSnap.setSelected(false);
        autoSnap.setToolTipText(lang.get("bar.autoSnap", new String[] { lang.get("show") }));
        
        anim = UI.createGroupToggleButton(0, Actions.getAction("tools.anim"), lang.get("tools.anim"));
        anim.setText("");
        anim.addActionListener(this);
        anim.setSelected(false);
        // anim starts with the play icon; actionPerformed swaps play and pause as the toggle
        // changes.
        createPunchIcon(anim, Loader.loadIcon("res/common/play.png"));
        anim.setToolTipText(lang.get("bar.anim"));
        
        // These two groups hold the toolbar toggles; the menu items get separate groups further
        // down.
        ButtonGroup layerGroup = new ButtonGroup();
        layerGroup.add(oneLayer);
        layerGroup.add(allLayers);
        
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(allTypes);
        typeGroup.add(tiles);
        typeGroup.add(actors);
        typeGroup.add(joints);
        typeGroup.add(regions);
        typeGroup.add(terrainRegions);
        
        // Layout: padding, the layer label and pair, a double gap, the mode label and its six
        // toggles, then glue, which pushes everything after it to the right edge.
        addPadding();
        addSpacing();
        add(layerLabel);
        addSpacing();
        add(oneLayer);
        add(allLayers);
        
        addSpacing();
        addSpacing();
        
        add(modeLabel);
        addSpacing();
        add(allTypes);
        add(tiles);
        add(actors);
        add(joints);
        add(regions);
        add(terrainRegions);
        
        add(Box.createHorizontalGlue());
        add(capture);
        addSpacing();
        add(bg);
        add(fg);
        add(screenBounds);
        add(grid);
        addSpacing();
        add(gridEdit);
        addSpacing();
        add(autoSnap);
        
        addSpacing();
        add(anim);
        addPadding();

        // The local variables are reused for new groups that make the radio menu items exclusive
        // among themselves; the earlier groups remain in force for the toolbar buttons.
        layerGroup = new ButtonGroup();
        layerGroup.add(oneLayerM = MenuHelper.createBoundRadioMenuItem(oneLayer));
        layerGroup.add(allLayersM = MenuHelper.createBoundRadioMenuItem(allLayers));
        
        typeGroup = new ButtonGroup();
        typeGroup.add(allTypesM = MenuHelper.createBoundRadioMenuItem(allTypes));
        typeGroup.add(tilesM = MenuHelper.createBoundRadioMenuItem(tiles));
        typeGroup.add(actorsM = MenuHelper.createBoundRadioMenuItem(actors));
        typeGroup.add(jointsM = MenuHelper.createBoundRadioMenuItem(joints));
        typeGroup.add(regionsM = MenuHelper.createBoundRadioMenuItem(regions));
        typeGroup.add(terrainRegionsM = MenuHelper.createBoundRadioMenuItem(terrainRegions));
        
        captureM = MenuHelper.createBoundMenuItem(capture);
        
        bgM = MenuHelper.createBoundMenuItem(bg);
        fgM = MenuHelper.createBoundMenuItem(fg);
        animM = MenuHelper.createBoundMenuItem(anim);
        screenBoundsM = MenuHelper.createBoundMenuItem(screenBounds);
        gridM = MenuHelper.createBoundMenuItem(grid);
        gridEditM = MenuHelper.createBoundMenuItem(gridEdit);
        
        // capture's accelerator is set only here, so enableAccelerators and disableAccelerators
        // never change it.
        Menu.setAccelerator(captureM, KeyEvent.VK_T, false);

        // This must come after the menu items above exist, because enableAccelerators dereferences
        // every one of them.
        enableAccelerators();
    }
    
    /**
     * Call only after construction; the submenu titles are literal strings, not lookups through
     * lang.
     */
    public void mountMenu(JMenu menu)
    {
        menu.addSeparator();
        menu.add(captureM);
        menu.addSeparator();
        
        JMenu layerModeMenu = new JMenu("Layer Mode");
        layerModeMenu.add(oneLayerM);
        layerModeMenu.add(allLayersM);
        menu.add(layerModeMenu);

        JMenu workingModeMenu = new JMenu("Working Mode");
        workingModeMenu.add(allTypesM);
        workingModeMenu.add(tilesM);
        workingModeMenu.add(actorsM);
        workingModeMenu.add(jointsM);
        workingModeMenu.add(regionsM);
        workingModeMenu.add(terrainRegionsM);
        menu.add(workingModeMenu);
    }
    
    /**
     * Groups the view-toggle menu items under a Scene submenu and sets the animation item apart
     * with a separator.
     */
    public void mountViewMenu(JMenu menu)
    {
        JMenu sceneMenu = new JMenu("Scene");
        sceneMenu.add(bgM);
        sceneMenu.add(fgM);
        sceneMenu.add(screenBoundsM);
        sceneMenu.add(gridM);
        sceneMenu.add(gridEditM);
        
        sceneMenu.addSeparator();
        sceneMenu.add(animM);
        
        menu.add(sceneMenu);
    }
    
    /**
     * Assigns bare keys with no modifier: 1 and 2 for layer mode, 3 to 8 for the working modes,
     * and letters for the view toggles; gridEditM gets none.
     */
    public void enableAccelerators()
    {
        oneLayerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0));
        allLayersM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0));
        allTypesM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0));
        tilesM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0));
        actorsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0));
        jointsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, 0));
        regionsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, 0));
        terrainRegionsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, 0));
        
        bgM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
        fgM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0));
        animM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0));
        screenBoundsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0));
        gridM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
    }
    
    /**
     * Clears exactly the keystrokes enableAccelerators sets; captureM keeps its accelerator
     * throughout.
     */
    public void disableAccelerators()
    {
        oneLayerM.setAccelerator(null);
        allLayersM.setAccelerator(null);
        allTypesM.setAccelerator(null);
        tilesM.setAccelerator(null);
        actorsM.setAccelerator(null);
        jointsM.setAccelerator(null);
        regionsM.setAccelerator(null);
        terrainRegionsM.setAccelerator(null);
        
        bgM.setAccelerator(null);
        fgM.setAccelerator(null);
        animM.setAccelerator(null);
        screenBoundsM.setAccelerator(null);
        gridM.setAccelerator(null);
    }
    
    @Override
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);        
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);  

        // Local drawing rectangle that always starts at the panel's own origin, so x and y are 0.
        Rectangle rect = new Rectangle(0, 0, this.getSize().width, this.getSize().height);
        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;
        
        // Outside Area
        graphics.setColor(Theme.LIGHT_BG_COLOR);
        // The light colour fills the whole panel first and stays visible only at the top corners,
        // outside the rounded shape.
        graphics.fillRect(x, y, w, h);

        // Inner/Main Area
        graphics.setColor(Theme.BG_COLOR);
        // The rounded rectangle is twice the panel height, so its lower corners fall outside the
        // panel and only the top corners look rounded; for h = 30 the shape spans y 0 to 60 and
        // the visible part ends at 30.
        graphics.fillRoundRect(x, 0, w, 2 * h, 15, 15);
        
        // Gradient
        GradientPaint grad = new GradientPaint(x, y, Theme.BUTTON_BAR_START, x, h, Theme.BUTTON_BAR_END);
        ((Graphics2D) graphics).setPaint(grad);
        ((Graphics2D) graphics).fill(new RoundRectangle2D.Double(x + 1, 0, w - 2, h * 2 - 2, 15, 15));
        
        // The gradient shape above is inset 1 pixel on left and right and uses the same doubled
        // height, leaving a one-pixel BG_COLOR edge on the sides. The gradient's end point is at y
        // = h, the bottom of the visible bar.
        graphics.setColor(Theme.BG_COLOR);
        graphics.drawLine(0, h, w, h);
        
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); 
    }                        
    
    /**
     * Each rigid area is 30 pixels high, which also gives the bar its height under BoxLayout;
     * padding is 6 pixels wide and spacing is 8.
     */
    private void addPadding()
    {
        add(Box.createRigidArea(new Dimension(6, 30)));
    }
    
    private void addSpacing()
    {
        add(Box.createRigidArea(new Dimension(8, 30)));
    }
    
    /**
     * Only the grid toggle gets the outside listener, in addition to this bar, which already
     * listens to it.
     */
    public void addListener(ActionListener listener)
    {
        grid.addActionListener(listener);
    }
    
    public void removeListener(ActionListener listener)
    {
        grid.removeActionListener(listener);
    }
    
    public JToggleButton getGridButton()
    {
        return grid;
    }
    
    /**
     * setSelected does not fire actionPerformed, so each switchTo method also calls the matching
     * canvas method itself; the ButtonGroup deselects the previously chosen mode.
     */
    public void switchToActorsAndTiles()
    {
        allTypes.setSelected(true);
        canvas.workWithActorsAndTiles();
    }
    
    public void switchToJoints()
    {
        joints.setSelected(true);
        canvas.workWithJoints();
    }
    
    public void switchToRegions()
    {
        regions.setSelected(true);
        canvas.workWithRegions();
    }
    
    public void switchToTerrainRegions()
    {
        terrainRegions.setSelected(true);
        canvas.workWithTerrainRegions();
    }
    
    /**
     * Changes only the enabled state of the toolbar toggles; it leaves their selection as it is.
     */
    public void enableNormal()
    {
        allTypes.setEnabled(true);
        tiles.setEnabled(true);
        actors.setEnabled(true);
    }
    
    public void disableNormal()
    {
        allTypes.setEnabled(false);
        tiles.setEnabled(false);
        actors.setEnabled(false);
    }
    
    public void enableJoints()
    {
        joints.setEnabled(true);
    }
    
    public void disableJoints()
    {
        joints.setEnabled(false);
    }
    
    public void enableRegions()
    {
        regions.setEnabled(true);
    }
    
    public void disableRegions()
    {
        regions.setEnabled(false);
    }
    
    public void enableTerrainRegions()
    {
        terrainRegions.setEnabled(true);
    }
    
    public void disableTerrainRegions()
    {
        terrainRegions.setEnabled(false);
    }
    
    /**
     * Each show query returns the toggle's live selection state, so it also reflects changes made
     * through the bound menu items.
     */
    public boolean showGrid()
    {
        return grid.isSelected();
    }
    
    public boolean showScreenBounds()
    {
        return screenBounds.isSelected();
    }
    
    public boolean showBackground()
    {
        return bg.isSelected();
    }
    
    public boolean showForeground()
    {
        return fg.isSelected();
    }
    
    /**
     * The branches are tried in order, by identity for props and snippets, then by button type, so
     * a source matching an earlier test is never handled by a later one.
     */
    public void actionPerformed(ActionEvent e) 
    {  
        if(e.getSource().equals(props))
        {
            // Each dialog is bracketed by preShowDialog and postShowDialog on the task manager, in
            // that order.
            SW.get().getApp().getTaskManager().preShowDialog(false);
            
            int result = SceneProperties.showEditSceneDialog(G.getGame(), canvas.getModel(), SW.get());
            
            // Only a result of 0 refreshes the current tab and marks the document dirty; any other
            // result leaves the workspace untouched.
            if(result == 0)
            {
                SW.get().getWorkspace().refreshCurrentTab();
                SW.get().getWorkspace().getCurrentDocument().markAsDirty();
            }
            
            SW.get().getApp().getTaskManager().postShowDialog(false);
        }
        
        else if(e.getSource().equals(snippets))
        {
            SW.get().getApp().getTaskManager().preShowDialog(false);
            
            // The page is only constructed here; postShowDialog runs as soon as the constructor
            // returns.
            new SceneBehaviorPage(canvas.getModel(), canvas.getDocument());
            
            SW.get().getApp().getTaskManager().postShowDialog(false);
        }
        
        else if (e.getSource() instanceof GroupButton)
        {       
            JButton button = (JButton) e.getSource();
            
            if(button.equals(capture))
            {
                // The current zoom is saved so that it can be put back after the capture runs at
                // scale 1.0; for example, a scene viewed at 0.5 is captured at 1.0 and then shown
                // at 0.5 again.
                float oldZoomScale = canvas.getZoomScale();
                
                // Capture at full scale, then restore the previous zoom.
                canvas.setZoomScale(1.0f);
                canvas.captureFullScene();
                
                canvas.setZoomScale(oldZoomScale);
            }
            
            else if(button.equals(gridEdit))
            {
                SW.get().getApp().getTaskManager().preShowDialog(false);
                GridProperties.showEditGridDialog(canvas.getModel(), SW.get());
                SW.get().getApp().getTaskManager().postShowDialog(false);
            }
        }
        
        else if (e.getSource() instanceof JToggleButton)
        {
            // The checks below are separate if statements, but a button equals only itself, so at
            // most one of them runs per event.
            JToggleButton button = (JToggleButton) e.getSource();
            
            Debug.log(e.getActionCommand());
            
            // For the grid toggle this bar only swaps the tooltip; any further reaction comes from
            // listeners added through addListener.
            if(button.equals(grid))
            {
                if(button.isSelected())
                {
                    button.setToolTipText(lang.get("bar.grid", new String[] { lang.get("hide") }));
                }
                
                else
                {
                    button.setToolTipText(lang.get("bar.grid", new String[] { lang.get("show") }));
                }
            }
            
            // screenBounds, bg and fg need only a canvas repaint here, because the canvas can read
            // their state through the show methods.
            if(button.equals(screenBounds))
            {
                canvas.repaint();
                
                if(button.isSelected())
                {
                    button.setToolTipText(lang.get("bar.screen", new String[] { lang.get("hide") }));
                }
                
                else
                {
                    button.setToolTipText(lang.get("bar.screen", new String[] { lang.get("show") }));
                }
            }
            
            if(button.equals(bg))
            {
                canvas.repaint();
                
                if(button.isSelected())
                {
                    button.setToolTipText(lang.get("bar.bg", new String[] { lang.get("hide") }));
                }
                
                else
                {
                    button.setToolTipText(lang.get("bar.bg", new String[] { lang.get("show") }));
                }
            }        
            
            if(button.equals(fg))
            {
                canvas.repaint();
                
                if(button.isSelected())
                {
                    button.setToolTipText(lang.get("bar.fg", new String[] { lang.get("hide") }));
                }
                
                else
                {
                    button.setToolTipText(lang.get("bar.fg", new String[] { lang.get("show") }));
                }
            }
            
            // The icon is reloaded and punched again on every toggle, and the canvas animation
            // state follows the selection: pause icon while playing, play icon while stopped.
            if(button.equals(anim))
            {
                canvas.repaint();
                
                if(button.isSelected())
                {
                    button.setToolTipText(lang.get("bar.anim", new String[] { lang.get("hide") }));
                    createPunchIcon(anim, Loader.loadIcon("res/common/pause.png"));
                    canvas.setAnimationState(true);
                }
                
                else
                {
                    button.setToolTipText(lang.get("bar.anim", new String[] { lang.get("show") }));
                    createPunchIcon(anim, Loader.loadIcon("res/common/play.png"));
                    canvas.setAnimationState(false);
                }
            }
            
            // Auto-snap only tells the selection controller to refresh; the new state stays in the
            // toggle itself.
            if(button.equals(autoSnap))
            {
                canvas.getSelectionController().refreshSnapToGrid();
            }
            
            // Layer-mode changes repaint the canvas at once, while working-mode changes below call
            // only the canvas mode method.
            if(button.equals(oneLayer))
            {
                canvas.workOnCurrentLayer();
                canvas.repaint();
            }
            
            if(button.equals(allLayers))
            {
                canvas.workOnAllLayers();
                canvas.repaint();
            }
            
            if(button.equals(allTypes))
            {
                canvas.workWithActorsAndTiles();
            }
            
            if(button.equals(tiles))
            {
                canvas.workWithTiles();
            }
            
            if(button.equals(actors))
            {
                canvas.workWithActors();
            }
            
            if(button.equals(joints))
            {
                canvas.workWithJoints();
            }
            
            if(button.equals(regions))
            {
                canvas.workWithRegions();
            }
            
            if(button.equals(terrainRegions))
            {
                canvas.workWithTerrainRegions();
            }
        }
    }
    
    /**
     * Must be called before the first click or switchTo call; a second call simply replaces the
     * target.
     */
    public void setCanvas(Designer canvas)
    {
        this.canvas = canvas;
    }
    
    /**
     * After this the buttons still list this bar as their listener, but canvas is null, so a later
     * click would throw a NullPointerException.
     */
    public void dispose()
    {
        removeAll();
        canvas = null;
    }
    
    /**
     * The getters return the live buttons; calling setSelected on them changes the display without
     * firing actionPerformed, so the canvas is not informed.
     */
    public JToggleButton getOneLayer()
    {
        return oneLayer;
    }
    
    public JToggleButton getAllLayers()
    {
        return allLayers;
    }
    
    public JToggleButton getAllTypes()
    {
        return allTypes;
    }
    
    public JToggleButton getTiles()
    {
        return tiles;
    }
    
    public JToggleButton getActors()
    {
        return actors;
    }
    
    public JToggleButton getJoints()
    {
        return joints;
    }
    
    public JToggleButton getRegions()
    {
        return regions;
    }
    
    public JToggleButton getTerrainRegions()
    {
        return terrainRegions;
    }
    
    public GroupButton getCapture()
    {
        return capture;
    }
    
    public JToggleButton getBg()
    {
        return bg;
    }
    
    public JToggleButton getFg()
    {
        return fg;
    }
    
    public JToggleButton getAnim()
    {
        return anim;
    }
    
    public JToggleButton getAutoSnap()
    {
        return autoSnap;
    }
    
    public JToggleButton getScreenBounds()
    {
        return screenBounds;
    }
    
    public JToggleButton getGrid()
    {
        return grid;
    } 
}
