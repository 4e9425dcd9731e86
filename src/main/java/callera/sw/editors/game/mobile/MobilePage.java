/*
 * Builds a Swing editor for mobile build settings: a title bar on top, a left column whose toolbar
 * of toggle buttons swaps one of five form pages into a viewport, and a center pane that draws a
 * phone outline. Each form page is built once in the constructor from values read off the object
 * returned by G.getGame(). Listeners on several widgets and the save method funnel into refresh,
 * which writes every widget value back into that object and repaints the preview. The pages and
 * the preview must therefore exist before refresh first runs, and G.getGame() must return a
 * non-null object while the page is in use.
 */
package callera.sw.editors.game.mobile;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.editors.font.FontPage;
import callera.sw.editors.game.settings.GameLogoAction;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

/**
 * Serves as the ActionListener for the five toolbar tabs and as the FieldVerifier handed to the
 * three text fields. The text fields, autoRotate, multitouch and products get no listener in this
 * class, so their values reach the model only when refresh runs from some other trigger or from
 * save.
 */
public final class MobilePage extends JPanel implements ActionListener, FieldVerifier
{   
	/**
	 * Static and shared by every instance; the toolbar labels and the string comparisons in
	 * actionPerformed both come from this pack, so they stay in step.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	//=========================================================
	// INSTANCE MEMBERS
	//=========================================================
	
	private JPanel viewport;
	
	/**
	 * Created by createPreviewPane while createCenterPanel runs; refresh calls it unconditionally,
	 * so refresh must not run before the center panel is built.
	 */
	private MobilePreviewPane preview;
	
	//Different viewport states
	private DialogPanel mainPage;
	/**
	 * Each page is a complete form built by its own create method; only one page is inside
	 * viewport at a time.
	 */
	private DialogPanel logoPage;
	private DialogPanel touchPage;
	private DialogPanel versionPage;
    private DialogPanel moneyPage;
	
	//App info
	private JComboBox deviceVersion;
	private JComboBox simulatorVersion;
	/**
	 * The selected index is stored on the model as an int, so the order of the strings in each
	 * combo's array defines the stored value; for orientation, index 0 is Portrait, which the
	 * preview tests for.
	 */
	private JComboBox orientation;
	private JComboBox appType;
	private JSpinner framerate;
	private JSpinner accelFramerate;
	
	/**
	 * Each field is built with this page as its verifier and starts from the model's text, or from
	 * a default that createMainPage first writes into the model when the stored text is empty.
	 */
	private AutoVerifyField appName;
	private AutoVerifyField bundleID;	
	private AutoVerifyField bundleVersion;
	
	private JCheckBox glossy;
	
	private JCheckBox autoRotate;
    
    private JCheckBox multitouch;

	/**
	 * One instance is shared by every widget registered in addListeners; any event from them
	 * triggers a full refresh rather than an update of the single changed value.
	 */
	private RefreshListener listener;
	/**
	 * Each action is bound to a picker button and a label; refresh reads getLogo from each and
	 * stores the result on the model, so a newly picked image reaches the model only on the next
	 * refresh.
	 */
	private GameLogoAction icon;
	private GameLogoAction splash;
    private GameLogoAction splashIpad;
	
	/**
	 * Index 0 is "Show where Pressed" and 1 is "Fixed"; the index is stored as thumbstickStyle.
	 */
	private JComboBox joystickStyle;
	private GameLogoAction innerThumbstick;
	private GameLogoAction outerThumbstick;
    
    private JCheckBox ads;
    private JComboBox adsPosition;
    private JTextArea products;

	/**
	 * imageSelectorSize sets the square panel around each image label, while
	 * imageSelectorSizeSmall is passed to each GameLogoAction as both its width and height.
	 */
	private int imageSelectorSize = 80;
	private int imageSelectorSizeSmall = 64;

	//=========================================================
	// INITIALIZATION
	//=========================================================
	
	public MobilePage()
	{
		// Creation order matters: the pages must exist before createEditPanel and
		// createCenterPanel, and switchToMain needs the viewport built by createEditPanel.
		listener = new RefreshListener();

		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		
		add(new TitlePanel(), BorderLayout.NORTH);
		
		// Every create method reads current values from G.getGame(), so that object must be
		// available before the page is constructed.
		createMainPage();
		createLogoPage();
		createTouchPage();
		createVersionPage();
        createMoneyPage();
		
		add(createEditPanel(), BorderLayout.WEST);
		add(createCenterPanel(), BorderLayout.CENTER);
		
		// Shows the Main page first, matching the toolbar button that createToolbar selects
		// initially.
		switchToMain();
		
		// This first refresh copies the widget values, including defaults such as the bundle ID
		// that createMainPage may have filled in, back into the model.
		refresh();
		verify();
		
		// Listeners are attached last, so the setSelectedIndex and setValue calls made while
		// building the pages cannot trigger refresh while other widget fields are still null.
		addListeners();
	}
	
	//=========================================================
	// API
	//=========================================================
	
	class TitlePanel extends PaintPanel
	{
		public JLabel numberLabel;
		
		public TitlePanel()
		{				
			super();
			// Paints a vertical gradient between the command bar start and end colors.
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			// Only the 35 px height counts, because BorderLayout stretches the NORTH component to
			// the full width.
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel(lang.get("library.mobile"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);

			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(CENTER_ALIGNMENT);			
			add(title);
			// Trailing glue takes up the spare width, which keeps the title at the left after the
			// 10 px strut.
			add(Box.createHorizontalGlue());
		}
	}
	
	/**
	 * Combos report through ActionListener, while spinners and checkboxes report through
	 * ChangeListener. A checkbox ChangeEvent also fires on rollover and press, so refresh can run
	 * several times for a single click.
	 */
	private void addListeners()
	{
		orientation.addActionListener(listener);
		appType.addActionListener(listener);
		deviceVersion.addActionListener(listener);
		simulatorVersion.addActionListener(listener);
		joystickStyle.addActionListener(listener);
		
		framerate.addChangeListener(listener);
		accelFramerate.addChangeListener(listener);
		ads.addChangeListener(listener);
		adsPosition.addActionListener(listener);
		glossy.addChangeListener(listener);
	}
	
	/**
	 * Both event kinds do the same thing: a full refresh of the model and the preview.
	 */
	class RefreshListener implements ActionListener, ChangeListener
	{
		public void actionPerformed(ActionEvent e)
		{
			refresh();
		}
		
		public void stateChanged(ChangeEvent e)
		{
			refresh();
		}		
	}
	
	// --------------------------------------------------
	// Save
	// --------------------------------------------------
	
	public void save()
	{
		// The page has no persistence step of its own; save only pushes the current widget state
		// into the model through refresh.
		refresh();
	}
	
	// --------------------------------------------------
	// Touch
	// --------------------------------------------------
	
	private void createTouchPage()
	{
		// The outer page has a 10 px margin, and the form rows go into sWrapper, which sits inside
		// a decorated group panel.
		touchPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
		touchPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	
		
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);
			
		JLabel sTitle = new JLabel("<html>" + HTML.biggerFont("User Input") + "</html>");
		sTitle.setForeground(Theme.TEXT_COLOR);
		sWrapper.addGenericRow(sTitle);
		
		sWrapper.finishBlock();
		
		accelFramerate = FontPage.createSpinner(60, 0);
		sWrapper.addGenericRow("Accelerometer", FontPage.wrapSpinner(accelFramerate, "fps"));
		// The spinner starts from the model's accelFramerate; refresh later turns the spinner
		// value back into an int through its string form.
		accelFramerate.setValue(G.getGame().accelFramerate);
		
		JLabel al = new JLabel(HTML.wrap("Set to 0 FPS to increase game performance if the accelerometer is unused."));
		al.setForeground(Theme.TEXT_COLOR.darker());
		sWrapper.addGenericRow("", al);		
		
        // The row is a fixed square preview panel followed by the picker button, laid out left to
        // right.
        JPanel outerIconPanel = new JPanel();
        outerIconPanel.setOpaque(false);
        outerIconPanel.setLayout(new BoxLayout(outerIconPanel, BoxLayout.X_AXIS));
        
        RoundedPanel outerImgPanel = new RoundedPanel(0);
        outerImgPanel.setLayout(new BorderLayout());
        
        if(G.getGame() == null)
            outerImgPanel.setBackground(Theme.BG_COLOR);
        
        else
            outerImgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        
        // Preferred, minimum and maximum sizes are all set because BoxLayout honors the maximum
        // size, so the square panel cannot be stretched.
        Dimension outerSize = new Dimension(imageSelectorSize, imageSelectorSize);
        outerImgPanel.setPreferredSize(outerSize);
        outerImgPanel.setMinimumSize(outerSize);
        outerImgPanel.setMaximumSize(outerSize);
        
        JLabel outerImageLabel = new JLabel();       
        outerImageLabel.setHorizontalAlignment(JLabel.CENTER);
        outerImageLabel.setVerticalAlignment(JLabel.CENTER);
        // Any text the label gets sits centered below its icon.
        outerImageLabel.setHorizontalTextPosition(JLabel.CENTER);
        outerImageLabel.setVerticalTextPosition(JLabel.BOTTOM);
        outerImageLabel.setForeground(Theme.TEXT_COLOR);
        outerImgPanel.add(outerImageLabel, BorderLayout.CENTER);
        
        GroupButton outerButton = new GroupButton(0);    
        outerButton.disableEtching();
        
        //Set to a reasonable size
        outerThumbstick = new GameLogoAction(outerImageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);  
        // The button's action is the picker, which shows the chosen image in outerImageLabel.
        outerButton.setAction(outerThumbstick);  
        
        outerIconPanel.add(outerImgPanel);
        outerIconPanel.add(Box.createHorizontalStrut(10));
        outerIconPanel.add(outerButton);  
        
        sWrapper.finishBlock();
        
        // The stored thumbstickStyle picks the initial entry, so it has to be a valid index, 0 or
        // 1.
        joystickStyle = new JComboBox(new String [] { "Show where Pressed", "Fixed" } );
        sWrapper.addDropdown("Joystick Type", joystickStyle);
        joystickStyle.setSelectedIndex(G.getGame().thumbstickStyle);
        
        sWrapper.addGenericRow("Joystick (Outer)", outerIconPanel);
        
        File outerFile = null;
        
        // The fallback image is read from this PNG in the game's directory.
        outerFile = new File(Locations.getGameDirectory(G.getGame()) + "/outer-joystick@2x.png");
        
        // An image is shown when the model already holds one or the file exists. The model image
        // wins, and the file is read only when the model field is null.
        boolean outerExists = outerFile.exists() || G.getGame().outerThumbstick != null;
        
        if(outerExists)
        {
                try
                {
                    if(G.getGame().outerThumbstick == null)
                    {
                       outerThumbstick.refresh(ImageConverter.read(outerFile));
                    }
                    
                    else
                    {
                       outerThumbstick.refresh(G.getGame().outerThumbstick);
                                            
                    }
                }
                
                catch(Exception e)
                {    
                    // A failed read leaves the picker empty instead of aborting the construction
                    // of the page.
                    outerThumbstick.refresh(null);
                }   
        }
        
        else
        {
            outerThumbstick.refresh(null);         
        }
        
        // Besides running the picker action, a click marks the first atlas from getAtlases()
        // dirty.
        outerButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
           {   
               G.getGame().getAtlases().get(0).markAsDirty();    
           }
        });
         
        JLabel outerHint = new JLabel(HTML.wrap("Image for virtual joystick. Import at 2x resolution. 200 x 200 px is a good size."));
        outerHint.setForeground(Theme.TEXT_COLOR.darker());
        sWrapper.addGenericRow("", outerHint);
        
        sWrapper.finishBlock();
        
        JPanel innerIconPanel = new JPanel();
        innerIconPanel.setOpaque(false);
        innerIconPanel.setLayout(new BoxLayout(innerIconPanel, BoxLayout.X_AXIS));
        
        RoundedPanel innerImgPanel = new RoundedPanel(0);
        innerImgPanel.setLayout(new BorderLayout());
        
        if(G.getGame() == null)
            innerImgPanel.setBackground(Theme.BG_COLOR);
        
        else
            innerImgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        
        Dimension innerSize = new Dimension(imageSelectorSize, imageSelectorSize);
        innerImgPanel.setPreferredSize(innerSize);
        innerImgPanel.setMinimumSize(innerSize);
        innerImgPanel.setMaximumSize(innerSize);
        
        JLabel innerImageLabel = new JLabel();       
        innerImageLabel.setHorizontalAlignment(JLabel.CENTER);
        innerImageLabel.setVerticalAlignment(JLabel.CENTER);
        innerImageLabel.setHorizontalTextPosition(JLabel.CENTER);
        innerImageLabel.setVerticalTextPosition(JLabel.BOTTOM);
        innerImageLabel.setForeground(Theme.TEXT_COLOR);
        innerImgPanel.add(innerImageLabel, BorderLayout.CENTER);

        GroupButton innerButton = new GroupButton(0);      
        innerButton.disableEtching();
        
        //Set to a reasonable size
        innerThumbstick = new GameLogoAction(innerImageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);  
        innerButton.setAction(innerThumbstick);  
        
        innerIconPanel.add(innerImgPanel);
        innerIconPanel.add(Box.createHorizontalStrut(10));
        innerIconPanel.add(innerButton);
        
        sWrapper.addGenericRow("Joystick (Inner)", innerIconPanel);
        
        File innerFile = null;
        
        innerFile = new File(Locations.getGameDirectory(G.getGame()) + "/inner-joystick@2x.png");
        
        // The same rule applies as for the outer image: the model's value comes first and the file
        // is only a fallback.
        boolean innerExists = innerFile.exists() || G.getGame().innerThumbstick != null;
        
        if(innerExists)
        {
                try
                {
                    if(G.getGame().innerThumbstick == null)
                    {
                       innerThumbstick.refresh(ImageConverter.read(innerFile));
                    }
                    
                    else
                    {
                       innerThumbstick.refresh(G.getGame().innerThumbstick);
                                            
                    }
                }
                
                catch(Exception e)
                {    
                    innerThumbstick.refresh(null);
                }   
        }
        
        else
        {
            innerThumbstick.refresh(null);         
        }
        
        // As with the outer button, a click also marks the first atlas dirty.
        innerButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
           {   
               G.getGame().getAtlases().get(0).markAsDirty();    
           }
        });
         
        JLabel innerHint = new JLabel(HTML.wrap("Image for virtual joystick. Import at 2x resolution. 100 x 100 px is a good size."));
        innerHint.setForeground(Theme.TEXT_COLOR.darker());
        sWrapper.addGenericRow("", innerHint);
        
        sWrapper.finishBlock();
        
        
        // The finished group becomes the single content row of the page.
        touchPage.addGenericRow(sGroup);
        touchPage.finishBlock();
        
        touchPage.addFinalRow(new JLabel());
	}
	
	// --------------------------------------------------
	// Splash
	// --------------------------------------------------
	
	private void createLogoPage()
	{
		logoPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
		logoPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	
				
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		JLabel sTitle = new JLabel("<html>" + HTML.biggerFont("Splash & Icon") + "</html>");
		sTitle.setForeground(Theme.TEXT_COLOR);
		sWrapper.addGenericRow(sTitle);
		
		sWrapper.finishBlock();
				
		glossy = new JCheckBox();
		// glossy is one of the two checkboxes registered in addListeners, so toggling it refreshes
		// at once.
		glossy.setSelected(G.getGame().useGlossyIcon);
		sWrapper.addCheckbox("Glossy Icon?", glossy);

		
		JPanel iconPanel = new JPanel();
        iconPanel.setOpaque(false);
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
        
        RoundedPanel imgPanel = new RoundedPanel(0);
        imgPanel.setLayout(new BorderLayout());
        
        if(G.getGame() == null)
            imgPanel.setBackground(Theme.BG_COLOR);
        
        else
            imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        
        Dimension iconSize = new Dimension(imageSelectorSize, imageSelectorSize);
        imgPanel.setPreferredSize(iconSize);
        imgPanel.setMinimumSize(iconSize);
        imgPanel.setMaximumSize(iconSize);
        
        JLabel imageLabel = new JLabel();       
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        imageLabel.setVerticalAlignment(JLabel.CENTER);
        imageLabel.setHorizontalTextPosition(JLabel.CENTER);
        imageLabel.setVerticalTextPosition(JLabel.BOTTOM);
        imageLabel.setForeground(Theme.TEXT_COLOR);
        imgPanel.add(imageLabel, BorderLayout.CENTER);
        
        
        GroupButton button = new GroupButton(0);    
        button.disableEtching();
        
        //Set to a reasonable size
        icon = new GameLogoAction(imageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);  
        button.setAction(icon);  
        
        iconPanel.add(imgPanel);
        iconPanel.add(Box.createHorizontalStrut(10));
        iconPanel.add(button);
        
        sWrapper.addGenericRow("Icon", iconPanel);
          
		File file = null;
		
        file = new File(Locations.getGameDirectory(G.getGame()) + "/ios-icon.png");
        
        // The model's icon wins, and ios-icon.png in the game directory is read only when the
        // model has none.
        boolean exists = file.exists() || G.getGame().getIcon() != null;
        
        if(exists)
        {
                try
                {
                    if(G.getGame().getIcon() == null)
                    {
                       icon.refresh(ImageConverter.read(file));
                    }
                    
                    else
                    {
                       icon.refresh(G.getGame().getIcon());   
                                            
                    }
                }
                
                catch(Exception e)
                {    
                    icon.refresh(null);
                }   
        }
        
        else
        {
            icon.refresh(null);         
        }
         
        JLabel iconHint = new JLabel(HTML.wrap("The icon's size must be 144 x 144 pixels."));
        iconHint.setForeground(Theme.TEXT_COLOR.darker());
        sWrapper.addGenericRow("", iconHint);  
        
        //Splash Screen
        
        JPanel splashPanel = new JPanel();
        splashPanel.setOpaque(false);
        splashPanel.setLayout(new BoxLayout(splashPanel, BoxLayout.X_AXIS));
        
        RoundedPanel splashImgPanel = new RoundedPanel(0);
        splashImgPanel.setLayout(new BorderLayout());
        
        if(G.getGame() == null)
        	splashImgPanel.setBackground(Theme.BG_COLOR);
        
        else
        	splashImgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        
        Dimension splashSize = new Dimension(imageSelectorSize, imageSelectorSize);
        splashImgPanel.setPreferredSize(splashSize);
        splashImgPanel.setMinimumSize(splashSize);
        splashImgPanel.setMaximumSize(splashSize);
        
        JLabel splashImageLabel = new JLabel();       
        splashImageLabel.setHorizontalAlignment(JLabel.CENTER);
        splashImageLabel.setVerticalAlignment(JLabel.CENTER);
        splashImageLabel.setHorizontalTextPosition(JLabel.CENTER);
        splashImageLabel.setVerticalTextPosition(JLabel.BOTTOM);
        splashImageLabel.setForeground(Theme.TEXT_COLOR);
        splashImgPanel.add(splashImageLabel, BorderLayout.CENTER);
        
        GroupButton splashButton = new GroupButton(0);    
        splashButton.disableEtching();
        
        //Set to a reasonable size
        splash = new GameLogoAction(splashImageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);  
        splashButton.setAction(splash);  
        
        splashPanel.add(splashImgPanel);
        splashPanel.add(Box.createHorizontalStrut(10));
        splashPanel.add(splashButton);
        
        sWrapper.addGenericRow("Splash", splashPanel);
        
        File splashFile = null;
		
		splashFile = new File(Locations.getGameDirectory(G.getGame()) + "/ios-splash.png");
		
		boolean splashExists = splashFile.exists() || G.getGame().getSplash() != null;
		
		if(splashExists)
		{
		        try
		        {
				    if(G.getGame().getSplash() == null)
		        	{
		               splash.refresh(ImageConverter.read(splashFile));
		        	}
		        	
		        	else
		        	{
					   splash.refresh(G.getGame().getSplash());
		        		
					                	
		        	}
		        }
		        
		        catch(Exception e)
		        {	
		            splash.refresh(null);
		        }	
		}
		
		else
		{
		    splash.refresh(null);         
		}
		
		JLabel splashHint = new JLabel(HTML.wrap("The splash screen's size must be 640 x 960 pixels."));
		splashHint.setForeground(Theme.TEXT_COLOR.darker());
		sWrapper.addGenericRow("", splashHint);
        
		
        //Splash Screen (iPad)
        
        JPanel splashIpadPanel = new JPanel();
        splashIpadPanel.setOpaque(false);
        splashIpadPanel.setLayout(new BoxLayout(splashIpadPanel, BoxLayout.X_AXIS));
        
        
        RoundedPanel splashIpadImgPanel = new RoundedPanel(0);
        splashIpadImgPanel.setLayout(new BorderLayout());
        
        if(G.getGame() == null)
        	splashIpadImgPanel.setBackground(Theme.BG_COLOR);
        
        else
        	splashIpadImgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        
        Dimension splashIpadSize = new Dimension(imageSelectorSize, imageSelectorSize);
        splashIpadImgPanel.setPreferredSize(splashIpadSize);
        splashIpadImgPanel.setMinimumSize(splashIpadSize);
        splashIpadImgPanel.setMaximumSize(splashIpadSize);
        
        JLabel splashIpadImageLabel = new JLabel();       
        splashIpadImageLabel.setHorizontalAlignment(JLabel.CENTER);
        splashIpadImageLabel.setVerticalAlignment(JLabel.CENTER);
        splashIpadImageLabel.setHorizontalTextPosition(JLabel.CENTER);
        splashIpadImageLabel.setVerticalTextPosition(JLabel.BOTTOM);
        splashIpadImageLabel.setForeground(Theme.TEXT_COLOR);
        splashIpadImgPanel.add(splashIpadImageLabel, BorderLayout.CENTER);

        GroupButton splashIpadButton = new GroupButton(0);    
        splashIpadButton.disableEtching();

        //Set to a reasonable size
        splashIpad = new GameLogoAction(splashIpadImageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);  
        splashIpadButton.setAction(splashIpad);  
        
        splashIpadPanel.add(splashIpadImgPanel);
        splashIpadPanel.add(Box.createHorizontalStrut(10));
        splashIpadPanel.add(splashIpadButton);
        
        sWrapper.addGenericRow("Splash (iPad)", splashIpadPanel);
        
        File splashIpadFile = null;
		
		splashIpadFile = new File(Locations.getGameDirectory(G.getGame()) + "/ipad-splash.png");
		
		boolean splashIpadExists = splashIpadFile.exists() || G.getGame().getSplashIpad() != null;
		
		if(splashIpadExists)
		{
		        try
		        {
				    if(G.getGame().getSplashIpad() == null)
		        	{
		        		splashIpad.refresh(ImageConverter.read(splashIpadFile));
		        	}
		        	
		        	else
		        	{
					   splashIpad.refresh(G.getGame().getSplashIpad());
		        		
					                	
		        	}
		        }
		        
		        catch(Exception e)
		        {	
		            splashIpad.refresh(null);
		        }	
		}
		
		else
		{
		    splashIpad.refresh(null);         
		}
		
		
		JLabel splashIpadHint = new JLabel(HTML.wrap("The splash screen's size must be 1536 x 2048 pixels. If not building for iPad, can be left blank."));
		splashIpadHint.setForeground(Theme.TEXT_COLOR.darker());
		sWrapper.addGenericRow("", splashIpadHint);
		
		sWrapper.finishBlock();
		
		logoPage.addGenericRow(sGroup);
        logoPage.finishBlock();
        
        logoPage.addFinalRow(new JLabel());
	}
	
	// --------------------------------------------------
	// Main
	// --------------------------------------------------
	
	private void createMainPage()
	{
		mainPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
		mainPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	
		
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		JLabel sTitle = new JLabel("<html>" + HTML.biggerFont("Main") + "</html>");
		sTitle.setForeground(Theme.TEXT_COLOR);
		sWrapper.addGenericRow(sTitle);
		
		sWrapper.finishBlock();
		
		// Index 0 is Portrait and 1 is Landscape; MobilePreviewPane draws the vertical image only
		// for 0.
		orientation = new JComboBox(new String [] { "Portrait", "Landscape"} );
		sWrapper.addDropdown("Orientation", orientation);
		orientation.setSelectedIndex(G.getGame().orientation);	
		
		// Four entries map to the stored appType indexes 0 through 3 in this order.
		appType = new JComboBox(new String [] { "iPhone", "iPad", "Universal", "Universal (2X)"} );
		sWrapper.addDropdown("App Type", appType);
		appType.setSelectedIndex(G.getGame().appType);
		
		framerate = FontPage.createSpinner(60, 0);
		sWrapper.addGenericRow("Framerate", FontPage.wrapSpinner(framerate, "fps"));
		// The spinner is seeded from defaultFramerate, and refresh writes it back.
		framerate.setValue(G.getGame().defaultFramerate);
        
        // autoRotate and multitouch are not registered in addListeners, so their states reach the
        // model only on the next refresh.
        autoRotate = new JCheckBox();
        autoRotate.setSelected(G.getGame().autoRotate);
        sWrapper.addCheckbox("Auto-Rotate", autoRotate);
        
        multitouch = new JCheckBox();
        multitouch.setSelected(G.getGame().multitouch);
        sWrapper.addCheckbox("Enable Multi-Touch", multitouch);
		           
		//App Store identifier, e.g. com.yourname.gamename
		bundleID = new AutoVerifyField(16, this, "");
		bundleID.disableErrorIcon();
		
		// An empty stored bundle ID is replaced in the model with a placeholder before it is
		// shown, so the field never starts blank; a null bundleID would throw here.
		if(G.getGame().bundleID.equals(""))
		{
			G.getGame().bundleID = "com.yourname.gamename";
		}
		
		bundleID.setText(G.getGame().bundleID);
		sWrapper.addTextField("Identifier", bundleID);
		
		JLabel l = new JLabel(HTML.wrap("A unique internal name for the App Store. (e.g. com.example.balloons)"));
		l.setForeground(Theme.TEXT_COLOR.darker());
		sWrapper.addGenericRow("", l);
		sWrapper.addGenericRow("", new JLabel(HTML.wrap("<br>")));

		bundleVersion = new AutoVerifyField(16, this, "");
		bundleVersion.disableErrorIcon();
		
		// An empty stored version becomes "1.0" in the model before the field shows it.
		if(G.getGame().bundleVersion.equals(""))
		{
			G.getGame().bundleVersion = "1.0";
		}
		
		bundleVersion.setText(G.getGame().bundleVersion);
		sWrapper.addTextField("Version", bundleVersion);
									
		appName = new AutoVerifyField(16, this, "");
		appName.disableErrorIcon();
		
		// An empty stored app name becomes "My Game" in the model before the field shows it.
		if(G.getGame().appName.equals(""))
		{
			G.getGame().appName = "My Game";
		}
		
		appName.setText(G.getGame().appName);
		sWrapper.addTextField("App Name", appName);
		
		l = new JLabel(HTML.wrap("The name that will appear under the game's icon."));
		l.setForeground(Theme.TEXT_COLOR.darker());
		sWrapper.addGenericRow("", l);
		sWrapper.addGenericRow("", new JLabel(HTML.wrap("<br>")));
		
		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
		
		Dimension d = new Dimension(120, 90);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);	
				
		JLabel imageLabel = new JLabel();		
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		imageLabel.setVerticalAlignment(JLabel.CENTER);
		imageLabel.setHorizontalTextPosition(JLabel.CENTER);
		imageLabel.setVerticalTextPosition(JLabel.BOTTOM);
		imageLabel.setForeground(Theme.TEXT_COLOR);
		imgPanel.add(imageLabel, BorderLayout.CENTER);
		        
		        
		sWrapper.finishBlock();
		
		// As on the other pages, the group panel is the single content row.
		mainPage.addGenericRow(sGroup);
        mainPage.finishBlock();
        
        mainPage.addFinalRow(new JLabel());
	}
	
    // --------------------------------------------------
    // Money
    // --------------------------------------------------
    
    private void createMoneyPage()
    {
        moneyPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
        moneyPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));    
        
        DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
        
        JPanel sGroup = new DecoratedPanel();
        sGroup.setLayout(new BorderLayout());
        sGroup.add(sWrapper, BorderLayout.CENTER);
            
        JLabel sTitle = new JLabel("<html>" + HTML.biggerFont("Monetization") + "</html>");
        
        // Placing the text left of the icon puts the badge image after the title, 6 px away.
        sTitle.setHorizontalTextPosition(SwingConstants.LEFT);
        sTitle.setIconTextGap(6);
        sTitle.setIcon(Loader.loadIcon("res/global/pro-orange.png"));
        sTitle.setForeground(Theme.TEXT_COLOR);
        sWrapper.addGenericRow(sTitle);
        
        sWrapper.finishBlock();

		ads = new JCheckBox();
		// ads is registered in addListeners, so toggling it refreshes the model right away.
		ads.setSelected(G.getGame().showAds);
	    sWrapper.addCheckbox("Enable iAds", ads);
			    
	    // Index 0 is Bottom and 1 is Top, stored as adsPosition.
	    adsPosition = new JComboBox(new String [] { "Bottom", "Top" } );
	    sWrapper.addDropdown("Ad Position", adsPosition);
	    adsPosition.setSelectedIndex(G.getGame().adsPosition); 
	    
	    products = new JTextArea(10, 5);
	    products.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	    // The product list is stored as raw text; nothing here splits it into the one-ID-per-line
	    // entries that the hint asks for.
	    products.setText(G.getGame().products);
	    products.setLineWrap(true);
	    products.setWrapStyleWord(true);
	    JScrollPane scroll = UI.createScrollPane(products);
	    // The minimum size keeps the text area's scroll pane at least 100 x 100 px when the form
	    // shrinks.
	    scroll.setMinimumSize(new Dimension(100, 100));	    
	    
	    sWrapper.addGenericRow("In-App Purchases", scroll);
	    
	    JLabel l = new JLabel(HTML.wrap("Enter in the product IDs. One line per product."));
	    l.setForeground(Theme.TEXT_COLOR.darker());
	    sWrapper.addGenericRow("", l);
	    
	    GroupButton docButton = new GroupButton(0);    
	    docButton.disableEtching();
	    docButton.setText("View our In-App Purchases Guide");	
		docButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			    SW.get().getApp().showWebpage("http://docs.example/help/view/in-app-purchases/");	
			}
		});
	    sWrapper.addGenericRow("", docButton);
	    
	    sWrapper.addGenericRow("", new JLabel(HTML.wrap("<br>")));
        
        sWrapper.finishBlock();
        
        moneyPage.addGenericRow(sGroup);
        moneyPage.finishBlock();
        
        moneyPage.addFinalRow(new JLabel());
    }
    
    // --------------------------------------------------
    // Version
    // --------------------------------------------------
	
	private void createVersionPage()
	{
		versionPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
		versionPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	
		
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);
	    
		JLabel sTitle = new JLabel("<html>" + HTML.biggerFont("iOS & Simulator Version") + "</html>");
		sTitle.setForeground(Theme.TEXT_COLOR);
		sWrapper.addGenericRow(sTitle);
		
		sWrapper.finishBlock();
		
		ArrayList<String> deviceVersions = new ArrayList<String>();
		ArrayList<String> simulatorVersions = new ArrayList<String>();
		
		// The SDK folders are scanned only when Util reports Snow Leopard or newer; otherwise both
		// dropdowns get a single "4.3" entry.
		if(Util.isMacOSXSnowLeopardOrNewer())
		{		
			try
			{
				//Collect the installed device SDK versions
				File SDKsFile = new File(Locations.APPLE_DEV_FOLDER + "iPhoneOS.platform/Developer/SDKs/");
				// File.list returns null when the folder is missing, and the NullPointerException
				// that follows is caught and logged below; in that case both lists keep only what
				// was gathered before the failure.
				for(String s : SDKsFile.list())
				{
					if(s.contains("sdk"))
					{
						// A name such as "iPhoneOS4.3.sdk" loses the "iPhoneOS" prefix and is cut
						// one character after the first dot, giving "4.3"; only names containing
						// "sdk" and a version are used.
						String temp = s.substring("iPhoneOS".length());
						int dot = temp.indexOf('.');
						if(dot <= 0) continue;
						temp = temp.substring(0, Math.min(dot + 2, temp.length()));
						deviceVersions.add(temp);
					}
				}
							
				// The list is reversed so that the entry listed last comes first and becomes the
				// dropdown's default selection.
				Collections.reverse(deviceVersions);
			
				File SDKsFile2 = new File(Locations.APPLE_DEV_FOLDER + "iPhoneSimulator.platform/Developer/SDKs/");
				// Because the threshold starts at 3, a major series below 3 can never become the
				// filter value. For example, simulator SDKs 4.3, 5.0 and 5.1 give maxSeries 5, and
				// only 5.0 and 5.1 are kept.
				int maxSeries = 3;
							
				for(String s : SDKsFile2.list())
				{
					if(s.contains("sdk"))
					{
						String temp = s.substring("iPhoneSimulator".length());
						int dot = temp.indexOf('.');
						// An entry without a version number has no major series and is skipped.
						if(dot <= 0) continue;
						// For example, "iPhoneSimulator5.1.sdk" becomes "5.1.sdk", where dot is 1,
						// so it is cut to "5.1" and parsed as series 5.
						temp = temp.substring(0, Math.min(dot + 2, temp.length()));
						// The major version is read up to the first dot.
						int series = Integer.parseInt(temp.substring(0, dot));
					
						maxSeries = Math.max(maxSeries, series);
					}
				}
			
				//Only keep simulator versions of the newest major series
				File SDKsFile2b = new File(Locations.APPLE_DEV_FOLDER + "iPhoneSimulator.platform/Developer/SDKs/");
				// A second pass over the same folder is needed because the maxSeries threshold is
				// known only after the first pass has seen every entry.
				for(String s : SDKsFile2b.list())
				{
					if(s.contains("sdk"))
					{
						String temp = s.substring("iPhoneSimulator".length());
						int dot = temp.indexOf('.');
						if(dot <= 0) continue;
						temp = temp.substring(0, Math.min(dot + 2, temp.length()));
						int series = Integer.parseInt(temp.substring(0, dot));
										
						if(series >= maxSeries)
						{
							simulatorVersions.add(temp);
						}
					}
				}
			
				Collections.reverse(simulatorVersions);
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
		}
		
		//Otherwise, no support. Just add in something that's feasible
		else
		{
			deviceVersions.add("4.3");
			simulatorVersions.add("4.3");
		}
		
		// The dropdown is built from whatever the scan collected, so it may be empty.
		deviceVersion = new JComboBox(deviceVersions.toArray());
		sWrapper.addDropdown("iOS Version", deviceVersion);
		// If the stored version is not among the entries, the selection does not change, and the
		// first entry stays selected.
		deviceVersion.setSelectedItem(G.getGame().deviceOS);
										
		simulatorVersion = new JComboBox(simulatorVersions.toArray());					
		sWrapper.addDropdown("Simulator Version", simulatorVersion);
		simulatorVersion.setSelectedItem(G.getGame().simulatorOS);
		
		sWrapper.finishBlock();
		
		versionPage.addGenericRow(sGroup);
        versionPage.finishBlock();
        
        versionPage.addFinalRow(new JLabel());
	}
	
	// --------------------------------------------------
	// Edit Panel
	// --------------------------------------------------
	
	public JPanel createEditPanel()
	{
		JPanel panel = new JPanel();		
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);		
		// The matte border draws a 1 px line on the right edge that separates the form column from
		// the preview.
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR)));
		// Only the width of 450 px counts, since BorderLayout gives the WEST component the full
		// height.
		panel.setPreferredSize(new Dimension(450, 1));		
				
		panel.add(createToolbar(), BorderLayout.NORTH);
		
		// viewport is assigned here, and switchTo depends on it, so createEditPanel must run
		// before any page switch.
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		panel.add(viewport, BorderLayout.CENTER);
		
		return panel;
	}
	
	// --------------------------------------------------
	// Center Panel
	// --------------------------------------------------
	
	public JPanel createCenterPanel()
	{
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());		
		centerPanel.setBackground(Theme.LIGHT_BG_COLOR);
		centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20), BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1)));

		
		// The preview pane is created and stored in the preview field through createPreviewPane
		// before it is wrapped in a scroll pane.
		JScrollPane scroller = UI.createScrollPane(createPreviewPane());
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);	
					
		centerPanel.add(scroller, BorderLayout.CENTER);
		
		scroller.revalidate();
		
		return centerPanel;
	}	
	
	// --------------------------------------------------
	// Toolbar
	// --------------------------------------------------
	
	public JPanel createToolbar()
	{
        PaintPanel buttonPanel = new PaintPanel();
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR), 
																 BorderFactory.createEmptyBorder(0, 6, 0, 6)));
        buttonPanel.setVertical(true);
        buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
        buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(Box.createHorizontalGlue());

		// The group makes the five toggle buttons mutually exclusive, so exactly one tab appears
		// selected at a time.
		ButtonGroup group = new ButtonGroup();

        // This page becomes the listener of each button's action. actionPerformed matches
        // e.getActionCommand() against the same localized strings used as labels here, so a key
        // changed here must also be changed there.
        SAction bAction = Actions.getAction("loader.cat.main").getCopy();
        bAction.setListener(this);
        JToggleButton b;
        buttonPanel.add(b = UI.createMacToggleButton(bAction, lang.get("loader.cat.main")));
        MacButtonFactory.makePreferencesTabBarButton(b);
        b.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
        b.setIconTextGap(5);
        buttonPanel.add(Box.createHorizontalStrut(8));
		
		group.add(b);
		
		// Main starts selected to match the switchToMain call in the constructor.
		b.setSelected(true);
		
        bAction = Actions.getAction("mobile.pages.logo").getCopy();
        bAction.setListener(this);
        buttonPanel.add(b = UI.createMacToggleButton(bAction, lang.get("mobile.pages.logo")));
        MacButtonFactory.makePreferencesTabBarButton(b);
        b.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
        b.setIconTextGap(5);
        buttonPanel.add(Box.createHorizontalStrut(8));
		
		group.add(b);
		
        bAction = Actions.getAction("mobile.pages.touch").getCopy();
        bAction.setListener(this);
        buttonPanel.add(b = UI.createMacToggleButton(bAction, lang.get("mobile.pages.touch")));
        MacButtonFactory.makePreferencesTabBarButton(b);
        b.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
        b.setIconTextGap(5);
        buttonPanel.add(Box.createHorizontalStrut(8));
		
		group.add(b);
	
        bAction = Actions.getAction("mobile.pages.version").getCopy();
        bAction.setListener(this);
        buttonPanel.add(b = UI.createMacToggleButton(bAction, lang.get("mobile.pages.version")));
        MacButtonFactory.makePreferencesTabBarButton(b);
        b.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
        b.setIconTextGap(5);
        buttonPanel.add(Box.createHorizontalStrut(8));
		
		group.add(b);
        
        bAction = Actions.getAction("mobile.pages.money").getCopy();
        bAction.setListener(this);
        buttonPanel.add(b = UI.createMacToggleButton(bAction, lang.get("mobile.pages.money")));
        MacButtonFactory.makePreferencesTabBarButton(b);
        b.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 7));
        b.setIconTextGap(5);
        buttonPanel.add(Box.createHorizontalStrut(8));
		
		group.add(b);

        buttonPanel.add(Box.createHorizontalGlue());
		
		return buttonPanel;
	}
	
	/**
	 * This method also stores the pane in the preview field, which refresh repaints.
	 */
	private JPanel createPreviewPane()
	{
		preview = new MobilePreviewPane();
		return preview;
	}

	/**
	 * A tab is chosen by comparing the command text with the localized labels; a command that
	 * matches none of them does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();
			
		if(msg.equals(lang.get("loader.cat.main")))
		{
			switchToMain();
		}	

		else if(msg.equals(lang.get("mobile.pages.version")))
		{
			switchToVersion();
		}	
		
		else if(msg.equals(lang.get("mobile.pages.logo")))
		{
			switchToSplash();
		}	
		
		else if(msg.equals(lang.get("mobile.pages.touch")))
		{
			switchToTouch();
		}	
        
        else if(msg.equals(lang.get("mobile.pages.money")))
        {
            switchToMoney();
        }   
	}

	/**
	 * removeAll and add alone do not lay out a panel that is already showing; revalidate sizes the
	 * new page, and repaint clears the pixels of the old page.
	 */
	private void switchTo(JPanel p)
	{
		viewport.removeAll();
		viewport.add(p, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}
	
	public void switchToMain()
	{
		switchTo(mainPage);
	}
	
	public void switchToVersion()
	{
		switchTo(versionPage);
	}
	
	public void switchToSplash()
	{
		switchTo(logoPage);
	}
	
	public void switchToTouch()
	{
		switchTo(touchPage);
	}
    
    public void switchToMoney()
    {
        switchTo(moneyPage);
    }

	private boolean verify()
	{	
		return true;
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		return true;
	}
	
	// --------------------------------------------------
	// Refresh
	// --------------------------------------------------
	
	public void refresh()
	{
		G.getGame().orientation = orientation.getSelectedIndex();		
		G.getGame().appName = appName.getText();	
		G.getGame().bundleID = bundleID.getText();
		G.getGame().bundleVersion = bundleVersion.getText();
		G.getGame().appType = appType.getSelectedIndex();		
		// The spinner value goes through its string form; for example, an Integer 30 becomes "30"
		// and is parsed back to 30.
		G.getGame().defaultFramerate = Integer.parseInt("" + framerate.getValue());
		G.getGame().accelFramerate = Integer.parseInt("" + accelFramerate.getValue());
        G.getGame().showAds = ads.isSelected();
        G.getGame().adsPosition = adsPosition.getSelectedIndex();
		G.getGame().useGlossyIcon = glossy.isSelected();
		G.getGame().autoRotate = autoRotate.isSelected();
        G.getGame().multitouch = multitouch.isSelected();
		// Images chosen in the pickers reach the model here rather than at the moment they are
		// picked.
		G.getGame().setIcon(icon.getLogo());
		G.getGame().setSplash(splash.getLogo());
        G.getGame().setSplashIpad(splashIpad.getLogo());
		
		G.getGame().thumbstickStyle = joystickStyle.getSelectedIndex();
		G.getGame().innerThumbstick = innerThumbstick.getLogo();
		G.getGame().outerThumbstick = outerThumbstick.getLogo();
		
		// String concatenation turns an empty dropdown's null selection into the text "null".
		G.getGame().deviceOS = "" + deviceVersion.getSelectedItem();
		G.getGame().simulatorOS = "" + simulatorVersion.getSelectedItem();
        G.getGame().products = products.getText();
		
		Debug.log("Device OS: " + deviceVersion.getSelectedItem());
		Debug.log("Simulator OS: " + simulatorVersion.getSelectedItem());
		
		// The repaint comes last, so the preview reads the orientation that was just stored.
		preview.refresh();
	}
	
	// --------------------------------------------------
	// Preview Pane
	// --------------------------------------------------
	
	class MobilePreviewPane extends JPanel
	{		
		/**
		 * Both phone images are loaded once per preview pane and reused on every paint.
		 */
		private ImageIcon iPhoneVert = Loader.loadIcon("res/mobile/iphone-vert.png");
		private ImageIcon iPhoneHoriz = Loader.loadIcon("res/mobile/iphone-horiz.png");

		public MobilePreviewPane()
		{			
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);			
			
			Graphics2D g2 = (Graphics2D) g;
			
			// The factor depends only on the portrait image height and is capped at 1, so the
			// drawing shrinks to fit the pane height but never grows; for example, a 480 px pane
			// and a 960 px image give 0.5.
			float yScale = Math.min((float) this.getHeight() / iPhoneVert.getImage().getHeight(null), 1.0f);
			// Using the same factor on both axes keeps the image's aspect ratio.
			float xScale = yScale;
			
			// The Graphics transform is scaled, so the coordinates passed to drawImage below are
			// themselves multiplied by this factor.
			g2.scale(xScale, yScale);
			
			//0 is portrait
			if(G.getGame().orientation == 0)
			{
				g2.drawImage(iPhoneVert.getImage(), (this.getWidth()/2 - (int) (xScale * iPhoneVert.getImage().getWidth(null)/2f)), this.getHeight()/2 - (int) (yScale * iPhoneVert.getImage().getHeight(null)/2f), null);
			}
			
			else
			{
				// Any orientation index other than 0 draws the horizontal image.
				g2.drawImage(iPhoneHoriz.getImage(), (this.getWidth()/2 - (int) (xScale * iPhoneHoriz.getImage().getWidth(null)/2f)), this.getHeight()/2 - (int) (yScale * iPhoneHoriz.getImage().getHeight(null)/2f), null);
			}
			
			g2.scale(1, 1);
		}
		
		/**
		 * The pane keeps no state of its own; paintComponent reads the orientation from the model,
		 * so refreshing only needs a repaint.
		 */
		public void refresh()
		{
			repaint();
		}
	}
	
}
