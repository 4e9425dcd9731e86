/*
 * Builds and runs the appearance tab of the actor editor: a fixed-width list of a sprite's
 * animations on the left, a center area showing the cached AnimationPane of the chosen animation,
 * and a bottom button bar with a gear popup. The constructor builds the panel, creating the list
 * before the per-page action copies and the bar that uses them. Each action copy reports to
 * actionPerformed, which matches the localized command text, edits the selected EditableAnimation
 * and the sprite model, then marks the tab's document dirty. save writes every cached pane and
 * fills in a missing sprite size; dispose clears the fields the other methods rely on.
 */
package callera.sw.editors.actor.appearance;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.lib.G;
import callera.core.lib.sprite.Animation;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.AnimationManager;
import callera.sw.actions.SAction;
import callera.sw.app.Menu;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.editors.actor.ActorTab;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.GradientPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.listeners.CreateNewListener;

/**
 * Acts as the listener for its own copies of the sprite actions, and as the CreateNewListener of
 * the empty-list placeholder, whose create request arrives in addAddon.
 */
@SuppressWarnings("serial")
public final class AppearancePage extends JPanel implements ActionListener, CreateNewListener 
{	 
	//=================================
	// i18n
	//=================================
	
    private static LanguagePack lang = LanguagePack.get();
    
	//=================================
	// Components 
	//=================================
	
	private AnimationList animationList;
	/**
	 * Center region; switchEditor swaps its single child between an animation's pane and the
	 * no-animations placeholder.
	 */
	private JPanel mainPanel;
		
	//=================================
	// Data
	//=================================
	 
	private EditableSprite model;
	/**
	 * Supplied by the caller, yet disposed by this page in dispose.
	 */
	private AnimationListModel listModel;
	
	/**
	 * One AnimationPane per animation, keyed by the animation object; this class reads, disposes
	 * and clears the entries but creates none, handing the map out through getEditors.
	 */
	private HashMap<EditableAnimation, AnimationPane> editors 
		= new HashMap<EditableAnimation, AnimationPane>();
	 
	//=================================
	// Actions
	//=================================
	
	private SAction add;
	/**
	 * Like defaultAnim, enabled only while a row is selected; see resetButtonStates.
	 */
	private SAction remove;
	private SAction defaultAnim;
	private SAction duplicate;
	private SAction flipHoriz;
	private SAction flipVert;
	private SAction rotate90;
	private SAction crotate90;
	
	//=================================
	// etc
	//=================================
		
	private ActorTab tab;
	/**
	 * Preferred width in pixels of the animation list column; at LINE_START BorderLayout uses only
	 * this width and stretches the height.
	 */
	private final int LEFT_WIDTH = 175;
	
	//=================================
	// Constructor
	//=================================
	
	public AppearancePage(ActorTab tab, EditableSprite sprite, AnimationListModel listModel)
	{
		// Registers the opening with the shared AnimationManager before the panel is built.
		AnimationManager.instance().openedAnimatedEditor();
		
		this.tab = tab;
		this.listModel = listModel;
		model = sprite;
		
		// The fields must be set first, because showWindow hands model, this page and listModel to
		// the new AnimationList.
		showWindow();
	}
		
	/**
	 * Disposes the list and its model, then every cached pane, then detaches this page from each
	 * action copy. Afterwards tab, model and animationList are null, so setDirty, getDocument and
	 * the action handlers would throw, while repaintListItem and resetButtonStates see the nulls
	 * and do nothing.
	 */
	public void dispose()
	{		
		animationList.dispose();
		listModel.dispose();
		mainPanel.removeAll();
		mainPanel.setVisible(false);
		
		//Mark everything null for GC
		animationList = null;
		model = null;
		listModel = null;				
		
        for(AnimationPane pane : editors.values())
        {
        	pane.dispose();
        }
		
		editors.clear();
		
		// Unhooks this page from each copy so the copies no longer call back into it.
		add.removeListener(this);
		remove.removeListener(this);
		defaultAnim.removeListener(this);
		duplicate.removeListener(this);
		flipHoriz.removeListener(this);
		flipVert.removeListener(this);
		rotate90.removeListener(this);
		crotate90.removeListener(this);

		add = null;
		remove = null;
		defaultAnim = null;
		duplicate = null;
		flipHoriz = null;
		flipVert = null;
		rotate90 = null;
		crotate90 = null;
		
		tab = null;
		
		removeAll();
		setVisible(false);
	}
	
	//=================================
	// Events
    //=================================
	
	public void mountMenu(JComponent editMenu)
    {
    	// Fills either the gear popup or a JMenu with the same items; editMenu must be one of
    	// those two types, since any other JComponent fails at the first separator cast.
    	// Accelerators go on add (P), remove (the Delete key by name) and duplicate (D).
    	JMenuItem item;
    	
    	editMenu.add(item = MenuHelper.createMenuItem(add));   
    	Menu.setAccelerator(item, KeyEvent.VK_P, false); 	
    	editMenu.add(item = MenuHelper.createMenuItem(remove)); 
    	Menu.setDirectAccelerator(item, "DELETE");
		editMenu.add(item = MenuHelper.createMenuItem(defaultAnim)); 					
		
		// JComponent has no addSeparator, so the call needs a cast to whichever menu type was
		// passed.
		if(editMenu instanceof JPopupMenu)
		{
			((JPopupMenu) editMenu).addSeparator();
		}
		
		else
		{
			((JMenu) editMenu).addSeparator();
		}
		
		editMenu.add(item = MenuHelper.createMenuItem(duplicate));  
		Menu.setAccelerator(item, KeyEvent.VK_D, false);
		
		if(editMenu instanceof JPopupMenu)
		{
			((JPopupMenu) editMenu).addSeparator();
		}
		
		else
		{
			((JMenu) editMenu).addSeparator();
		}
		
		editMenu.add(item = MenuHelper.createMenuItem(flipHoriz));  		         		
		editMenu.add(item = MenuHelper.createMenuItem(flipVert));
		editMenu.add(item = MenuHelper.createMenuItem(rotate90));
		editMenu.add(item = MenuHelper.createMenuItem(crotate90));         		
    }
	
	public void initActions()
	{
		// Takes getCopy of each global action, looked up by key, and makes this page its listener.
		// Must run before createBottomBar and mountMenu, which read these fields.
		add = Actions.getAction("sprite.menu.create").getCopy();
        add.setListener(this);
        
        remove = Actions.getAction("sprite.menu.delete").getCopy();
        remove.setListener(this);	
        
        defaultAnim = Actions.getAction("sprite.menu.default").getCopy();
        defaultAnim.setListener(this);
	
        duplicate = Actions.getAction("sprite.menu.duplicate").getCopy();
        duplicate.setListener(this);
	
        flipHoriz = Actions.getAction("sprite.menu.flip.horiz").getCopy();
        flipHoriz.setListener(this);
        flipVert = Actions.getAction("sprite.menu.flip.vert").getCopy();
        flipVert.setListener(this);
        rotate90 = Actions.getAction("sprite.menu.rotcw").getCopy();
        rotate90.setListener(this);
        crotate90 = Actions.getAction("sprite.menu.rotccw").getCopy();
        crotate90.setListener(this);
	}
		
	public JComponent createBottomBar()
    {
    	// Left to right the bar holds a 10 px gap, add and remove, a 10 px gap, default and
    	// duplicate, a 10 px gap, glue that pushes the gear button to the right edge, then a 20 px
    	// gap.
    	PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);                   
        bottomBar.setBorder(BorderFactory.createCompoundBorder(
    			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), 
    			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
        // Only the 35 px height matters; in BorderLayout.SOUTH the width is stretched to the page.
        bottomBar.setPreferredSize(new Dimension(1, 35)); 
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
        
        // Dragging on the bar moves the application window returned by SW.get().
        new WindowDragger(SW.get(), bottomBar);
        
        // Each bar button is pinned at 30x23 by giving the same minimum, preferred and maximum
        // size, which BoxLayout respects.
        final Dimension d = new Dimension(30, 23);
        
        GroupButton addButton = new GroupButton(1);
        addButton.setAction(add);
        // setAction copies the action's name into the button text; clearing it afterwards leaves
        // an icon-only button.
        addButton.setText("");
        addButton.setIcon(MacIcons.PLUS);        
        addButton.setTargetHeight(23);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setMinimumSize(d);
        addButton.setPreferredSize(d);
        addButton.setMaximumSize(d);
                
        GroupButton removeButton = new GroupButton(3);
        removeButton.setAction(remove);
        removeButton.setText("");
        removeButton.setIcon(MacIcons.MINUS);                              
        removeButton.setTargetHeight(23);
        removeButton.setMargin(new Insets(0, 0, 0, 0));
        removeButton.setMinimumSize(d);
        removeButton.setPreferredSize(d);
        removeButton.setMaximumSize(d);
     
        GroupButton dButton = createBottomButton(defaultAnim, "res/common/star_unfocused_selected.png", 1);
        GroupButton dupeButton = createBottomButton(duplicate, "res/common/copy.png", 3);
        
        createBottomButton(flipHoriz, "res/common/flip-horiz.png", 1);
        createBottomButton(flipVert, "res/common/flip-vert.png", 2);
        createBottomButton(rotate90, "res/common/rotate-cw.png", 2);
        createBottomButton(crotate90, "res/common/rotate-ccw.png", 3);
        
         bottomBar.add(Box.createHorizontalStrut(10));
         bottomBar.add(addButton);                 
         bottomBar.add(removeButton);
         bottomBar.add(Box.createHorizontalStrut(10));
         bottomBar.add(dButton);               
         bottomBar.add(dupeButton);    
         bottomBar.add(Box.createHorizontalStrut(10));
         
         
         // The gear button has no action of its own; it only opens the popup that mountMenu fills
         // from the same action copies.
         final GroupButton act = new GroupButton(0);
         act.setIcon(MacIcons.GEAR);         		             
         act.setTargetHeight(23);
         act.setMargin(new Insets(0, 0, 0, 0));
         act.setMinimumSize(d);
         act.setPreferredSize(d);
         act.setMaximumSize(d);         
         
         final JPopupMenu popup = new JPopupMenu();         
         mountMenu(popup);
         
         class PopupListener extends MouseAdapter 
         {         	      
         	 public void mousePressed(MouseEvent e) {
              maybeShowPopup(e);
             }

             private void maybeShowPopup(MouseEvent e) {             	
                 // Opens on press, at the button's left edge and its full height down, so the
                 // popup drops just below the button.
                 popup.show(e.getComponent(), 0, act.getSize().height);
             }
         }
         
         act.addMouseListener(new PopupListener());
         
         bottomBar.add(Box.createHorizontalGlue());
         bottomBar.add(act);   
         bottomBar.add(Box.createHorizontalStrut(20));
         
         return bottomBar;
    }
	
	/**
	 * Shared builder for the 30x23 icon-only bar buttons; style goes straight to GroupButton and
	 * the icon is loaded from the given resource path.
	 */
	private GroupButton createBottomButton(SAction action, String iconURL, int style)
	{
		final Dimension d = new Dimension(30, 23);
		
		GroupButton dupeButton = new GroupButton(style);
		dupeButton.setAction(action);
        dupeButton.setText("");
        dupeButton.setIcon(Loader.loadPunchIcon(iconURL));         
        dupeButton.setTargetHeight(23);
        dupeButton.setMargin(new Insets(0, 0, 0, 0));
        dupeButton.setMinimumSize(d);
        dupeButton.setPreferredSize(d);
        dupeButton.setMaximumSize(d);
        
        return dupeButton;
	}
	
	//=================================
	// Mutators
    //=================================
	
	public void setDirty()
	{
		// Every edit path in this class calls this after it changes the model.
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	protected void repaintListItem(EditableAnimation a)
	{
		// Ignores a null animation and calls made after dispose has cleared the list.
		if(a != null && animationList != null)
		{
			animationList.repaintAnimation(a);
		}		
	}
	
	//=================================
	// Construction 
	//=================================
	
	private void showWindow()
	{		
		// The list is created before initActions, and resetButtonStates runs last, once both the
		// list and the actions exist; the center panel is left empty here for switchEditor to
		// fill.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		
		mainPanel = new JPanel();
		// 600x450 is only the preferred size of the center area; the surrounding layout may grow
		// or shrink it.
		mainPanel.setPreferredSize(new Dimension(600, 450));
		mainPanel.setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		JPanel animationPanel = new JPanel();
		animationPanel.setBackground(Theme.BG_COLOR);
		animationPanel.setLayout(new BorderLayout());
		// The height of 1 is ignored because LINE_START stretches vertically; only the width is
		// used.
		animationPanel.setPreferredSize(new Dimension(LEFT_WIDTH, 1));

		animationList = new AnimationList(model, this, listModel);

		JScrollPane scroller = UI.createScrollPane(animationList);

		PaintPanel animTitle = new GradientPanel(lang.get("sprite.animations"));			
		animTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));

		animationPanel.setBorder(UI.createShadowBorder(false, false, false, true));

		animationPanel.add(animTitle, BorderLayout.PAGE_START);
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(scroller, BorderLayout.CENTER);
			
		animationPanel.add(wrapper, BorderLayout.CENTER);
		add(animationPanel, BorderLayout.LINE_START);
		
		initActions();
		add(createBottomBar(), BorderLayout.SOUTH);
		
		resetButtonStates();
	}

	//=================================
	// Actions
    //=================================
	
	public void actionPerformed(ActionEvent e) 
	{
		// Routes by comparing the command with the localized label of each action key, so an
		// action's command must equal lang.get of its key. Create runs whether or not a row is
		// selected.
		String msg = e.getActionCommand();
		
		int index = animationList.getSelectedIndex();
		
		// With no selection (index -1) the selection-based handlers are skipped, since each of
		// them casts getSelectedValue and uses it without a null check.
		if(index != -1)
		{			
			if(msg.equals(lang.get("sprite.menu.delete")))
			{
				deleteAnimation();
			}
			
	        if(msg.equals(lang.get("sprite.menu.default")))
	        {
	        	makeDefault();
	        }
			
	        if(msg.equals(lang.get("sprite.menu.duplicate")))
	        {
	        	createDuplicate();
	        }
	        
	        if(msg.equals(lang.get("sprite.menu.flip.horiz")))
	        {
	        	flipHorizontal();
	        }
	        
	        if(msg.equals(lang.get("sprite.menu.flip.vert")))
	        {
	        	flipVertical();
	        }
	        
	        if(msg.equals(lang.get("sprite.menu.rotcw")))
	        {
	        	rotateCW();
	        }
	        
	        if(msg.equals(lang.get("sprite.menu.rotccw")))
	        {
	        	rotateCCW();
	        }
		}
		 
        if(msg.equals(lang.get("sprite.menu.create")))
        {
        	newAnimation();
        }
	}
	
	private void rotateCW()
	{
		// Works on the selected animation, which actionPerformed guarantees is there.
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();
		
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			Image img = a.getFrame(i).getImage();
			BufferedImage image = ImageUtil.getBufferedImage(img);
			image = ImageUtil.rotate90(image);
			a.getFrame(i).setImage(image);
			
			// Mobile projects keep a second image per frame (newAnimation stores the full-size
			// image under the true flag and a half-size one without it), so both get the same
			// turn.
			if(G.getGame().isMobileProject())
			{
				img = a.getFrame(i, true).getImage();
				image = ImageUtil.getBufferedImage(img);
				image = ImageUtil.rotate90(image);
				a.getFrame(i, true).setImage(image);
			}
		}
		
		// The frames are turned already, so the new width is the old height. A point (x, y)
		// goes to (oldHeight - y, x). Moving the last vertex first keeps a box's corners in the
		// order the box editor reads (top left first, clockwise).
		int newWidth = a.getNumFrames() > 0 ? a.getImage(0).getWidth(null) : 0;
		
		// Shapes are changed in place. Example: a 40x20 frame becomes 20 wide, so vertex (5, 3)
		// moves to (20 - 3, 5) = (17, 5). With no frames the width is taken as 0 rather than
		// reading a missing image.
		for(ShapeEntry s : a.getShapes().values())
		{
			ShapeDef def = s.getShape();
			
			if(def instanceof PolygonDef)
			{
				PolygonDef p = (PolygonDef) def;
				
				for(Vec2 v : p.getVertexArray())
				{
					float x = v.x;
					v.x = newWidth - v.y;
					v.y = x;
				}
				
				// Rotating by 1 turns [a, b, c, d] into [d, a, b, c].
				Collections.rotate(p.getVertexList(), 1);
			}
			
			else if(def instanceof CircleDef)
			{
				// For a circle only localPosition is changed here.
				Vec2 v = ((CircleDef) def).localPosition;
				float x = v.x;
				v.x = newWidth - v.y;
				v.y = x;
			}
		}
		
		repaint();
		setDirty();
		
		model.markAsMustWrite();
	}
	
	private void rotateCCW()
	{
		// Counterpart of rotateCW using crotate90, turning the mobile second image too.
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();
		
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			Image img = a.getFrame(i).getImage();
			BufferedImage image = ImageUtil.getBufferedImage(img);
			image = ImageUtil.crotate90(image);
			a.getFrame(i).setImage(image);
			
			if(G.getGame().isMobileProject())
			{
				img = a.getFrame(i, true).getImage();
				image = ImageUtil.getBufferedImage(img);
				image = ImageUtil.crotate90(image);
				a.getFrame(i, true).setImage(image);
			}
		}
		
		// The new height is the old width, and (x, y) goes to (y, oldWidth - x). Moving the first
		// vertex last keeps a box's corners in the box editor's order.
		int newHeight = a.getNumFrames() > 0 ? a.getImage(0).getHeight(null) : 0;
		
		// Example: a 40x20 frame becomes 40 tall, so vertex (5, 3) moves to (3, 40 - 5) = (3, 35).
		for(ShapeEntry s : a.getShapes().values())
		{
			ShapeDef def = s.getShape();
			
			if(def instanceof PolygonDef)
			{
				PolygonDef p = (PolygonDef) def;
				for(Vec2 v : p.getVertexArray())
				{
					float x = v.x;
					v.x = v.y;
					v.y = newHeight - x;
				}
				
				// Rotating by -1 turns [a, b, c, d] into [b, c, d, a], the reverse of the
				// clockwise case.
				Collections.rotate(p.getVertexList(), -1);
			}
			
			else if(def instanceof CircleDef)
			{
				Vec2 v = ((CircleDef) def).localPosition;
				float x = v.x;
				v.x = v.y;
				v.y = newHeight - x;
			}
		}
		
		repaint();
		setDirty();
		
		model.markAsMustWrite();
	}
	
	private void flipHorizontal()
	{
		// Mirrors every frame image left to right, plus the mobile second image, and leaves the
		// collision shapes as they are.
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();
		
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			Image img = a.getFrame(i).getImage();
			BufferedImage image = ImageUtil.getBufferedImage(img);
			image = ImageUtil.horizontalflip(image);
			a.getFrame(i).setImage(image);
			
			if(G.getGame().isMobileProject())
			{
				img = a.getFrame(i, true).getImage();
				image = ImageUtil.getBufferedImage(img);
				image = ImageUtil.horizontalflip(image);
				a.getFrame(i, true).setImage(image);
			}
		}
		
		// All four image transforms end the same way: repaint, mark the document dirty, then call
		// markAsMustWrite on the sprite.
		repaint();
		setDirty();
		
		model.markAsMustWrite();
	}
	
	private void flipVertical()
	{
		// Same as flipHorizontal, but mirrors top to bottom.
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();
		
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			Image img = a.getFrame(i).getImage();
			BufferedImage image = ImageUtil.getBufferedImage(img);
			image = ImageUtil.verticalflip(image);
			a.getFrame(i).setImage(image);
			
			if(G.getGame().isMobileProject())
			{
				img = a.getFrame(i, true).getImage();
				image = ImageUtil.getBufferedImage(img);
				image = ImageUtil.verticalflip(image);
				a.getFrame(i, true).setImage(image);
			}
		}
		
		repaint();
		setDirty();
		
		model.markAsMustWrite();
	}

	private void createDuplicate()
	{
		// The copy takes a new ID from model.getNextID instead of the source's ID, and a localized
		// name built from the source's name.
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();
		EditableAnimation newAnim = a.copy();
		newAnim.setID(model.getNextID());
		newAnim.setName(lang.get("library.menu.duplicate.name", new String[]{a.getName()}));
				
		// Added to the model before the list is told, then selected in the list.
		model.addAnimation(newAnim);
		animationList.added(newAnim);               
		animationList.refresh(false);
	
		animationList.setSelectedValue(newAnim, true);   
		
		repaint();
		setDirty();           
	}
	
    ///Creates an empty animation
	public EditableAnimation newAnimation()
	{
		return newAnimation(null);
	}
	
	public EditableAnimation newAnimation(BufferedImage img)
    {							
		// The ID comes from model.getNextID and also fills in the localized default name; the
		// animation joins the model before any frame is added.
		EditableAnimation newAnim = new EditableAnimation(model, model.getNextID());
		newAnim.setName(lang.get("sprite.anim.created", new String[]{"" + newAnim.getID()}));
		model.addAnimation(newAnim);
		
		if(img != null)
		{
			// A mobile project stores two images per frame: the original under the true flag and a
			// half-size thumbnail as the regular frame. Example: a 64x48 image gives a 32x24
			// thumbnail; integer division rounds odd sizes down, so 33 becomes 16.
			if(G.getGame().isMobileProject())
			{				
				//Copy the full sized image
				newAnim.addFrame(new Frame(img, 100), true);
				
				//Copy the half sized image
				BufferedImage half = ImageUtil.getBufferedImage(img);
				half = GraphicsUtilities.createThumbnail(half, half.getWidth() / 2, half.getHeight() / 2);
				newAnim.addFrame(new Frame(half, 100));							
			}
			
			else
			{			
				newAnim.addFrame(new Frame(img, 100));
			}
			// The animation's own collision box uses the dimensions of the passed image, in a
			// mobile project as well.
			PolygonDef box = ShapeFactory.createBox2(0, 0, img.getWidth(), img.getHeight());
			box.density = 0.1f;
			ShapeEntry shape = new ShapeEntry(-1, "default", box);
			newAnim.setShape(0, shape);
		}
					
		animationList.added(newAnim);               
		animationList.refresh(false);
		
		animationList.setSelectedValue(newAnim, true);  
		
		// When this is the only animation it becomes the sprite's default, and a fixed 16x16 box
		// is added through the collision page instead of one sized from the image.
		if(animationList.getModel().getSize() == 1)
		{
			model.setDefaultAnimation(newAnim.getID());
			
			//Set up default actor type collision shape
			
			//TODO: Use actual image size for sizing?
			PolygonDef box = ShapeFactory.createBox2(0, 0, 16, 16);
			box.density = 0.1f;			
			ShapeEntry shape = new ShapeEntry(-1, "default", box);
			tab.getCollisionPage().addShapeTo(shape, newAnim);
			tab.getCollisionPage().refreshList();
		}
		
		repaint();	
		setDirty();
		
		return newAnim;
    }

	private void deleteAnimation()
	{
		// Ends this animation's AnimationManager registration, removes it from the model and the
		// list, then repairs the default: -1 when none remain, otherwise, if the deleted one was
		// the default, the row the list selects after refresh(true).
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();	
        boolean deletedDefault = a.getID() == model.getDefaultAnimation();
        
        AnimationManager.instance().removeListener(a);
        
        model.removeAnimation(a);
		animationList.removed(a);               
		animationList.refresh(true);
		
		setDirty();
		
        if(animationList.getModel().getSize() == 0)
        {
            model.setDefaultAnimation(-1);
        }
        
        else
        {
            /*
             * If the animation that was deleted was also the default
             * animation, then enter a new default.
             */
            if(deletedDefault)
            {
                // Relies on refresh(true) having left a row selected, since the result is used
                // without a null check.
                a = (EditableAnimation) animationList.getSelectedValue();
                model.setDefaultAnimation(a.getID());
                setDirty();
            }
            
            // The collision page is refreshed only when animations remain.
            tab.getCollisionPage().refreshList();
        }
	}
	
	private void makeDefault()
	{
		EditableAnimation a = (EditableAnimation) animationList.getSelectedValue();		
		// Repaints only the list; the center editor is not touched.
		model.setDefaultAnimation(a.getID());
		setDirty();
		animationList.repaint();
	}
	
	public void refreshList()
	{
		// Passes true, the same flag deleteAnimation uses; the create and duplicate paths pass
		// false.
		animationList.refresh(true);
	}
	
	///Reflect whether buttons should be enabled or disabled
	///By default - we disable buttons that need something
	///to be selected. If it is selected, what they do get
	///enabled.
	protected void resetButtonStates()
	{
		// The null checks let this run before initActions or after dispose. Only remove and
		// default follow the selection; duplicate, flip and rotate stay enabled and depend on the
		// index check in actionPerformed.
		if(!(animationList == null))
		{
			
			if(!(remove == null))
			{
				remove.setEnabled(!(animationList.getSelectedIndex() == -1));
			}
			
			if(!(defaultAnim == null))
			{
				defaultAnim.setEnabled(!(animationList.getSelectedIndex() == -1));
			}
			
		}
	}
	
	//=================================
	// Animation editors (one cached per animation)
	//=================================
	
	protected HashMap<EditableAnimation, AnimationPane> getEditors()
	{
		return editors;
	}
	
	protected boolean switchEditor(EditableAnimation oldAnim, EditableAnimation newAnim)
	{
		// Asks the current pane to verify its content first; on false the shown editor stays and
		// false tells the caller the switch was refused. oldAnim must have a cached pane, since
		// the lookup result is used directly.
		AnimationPane editor = editors.get(oldAnim);
        
        if(editor.verify())
        {
        	switchEditor(newAnim);
        	
        	return true;
        }
        
        return false;
	}
	
	public void switchEditor(EditableAnimation anim)
	{
		// Replaces whatever the center shows. A null animation shows a placeholder whose create
		// request comes back through addAddon.
		mainPanel.removeAll();
		
		if(anim == null)
        {
            CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("sprite.warning.noanims")));
            label.setPreferredSize(new Dimension(550, 150));
            label.setLabelFont(Fonts.getTitleBoldFont());
            
            // The placeholder is laid as an overlay over an empty label on the light theme
            // background.
            DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
            overlay.addOverlayComponent(label);
            overlay.setBackground(Theme.LIGHT_BG_COLOR);
               
            mainPanel.add(overlay, BorderLayout.CENTER);
        }
        
        else
        {
        	// The pane for anim must already be cached in editors.
        	mainPanel.add(editors.get(anim), BorderLayout.CENTER);
        }
		
		// Children changed on a container that may already be showing, so layout and painting are
		// redone.
		mainPanel.revalidate();
		mainPanel.repaint();
	}
	
	public void addAddon()
	{
		newAnimation();
	}
	
	public void save()
	{
		// Writes every cached pane, then gives the sprite a size if either side is 0: the size of
		// the default animation's first image, else 16x16. Example: a default animation whose
		// first frame is 48x32 gives a 48x32 sprite.
		for(AnimationPane e : editors.values())
		{
			e.save();
		}
		
		if(model.getWidth() == 0 || model.getHeight() == 0)
		{
			Animation defAnim = model.getAnimation(model.getDefaultAnimation());
			
			if(defAnim != null && defAnim.getImage(0) != null)
			{
				int w = defAnim.getImage(0).getWidth(null);
				int h = defAnim.getImage(0).getHeight(null);
				
				Debug.log("Using size of default animation: " + w + ", " + h);
				model.setWidth(w);
				model.setHeight(h);
			}
			
			else
			{
				Debug.log("Using default size.");
				model.setWidth(16);
				model.setHeight(16);
			}
		}
		
		// Registers each animation with AnimationManager on every save; deleteAnimation removes
		// the registration of the animation it drops.
		for(Animation animation : model.getAnimations())
		{
			EditableAnimation anim = (EditableAnimation) animation;
			
			AnimationManager.instance().addListener(anim);
		}
	}
}
