/*
 * Runs a settings dialog that creates a new game (from a kit, a tutorial or a blank template),
 * creates a new kit, or edits the open game's settings. Each static entry point builds the dialog
 * with a set of mode flags and returns its result field. A new game starts on a kit page (Web or
 * Mobile tab plus a kit list); Next swaps in a main page for name, description, screen size, scale
 * and logo. Create then copies a kit or builds a blank Game, while Save writes the settings into
 * G.getGame(). A single button object acts first as Next and then as Create, Continue or Save, and
 * field verifiers keep its enabled state in step with the input.
 */
package callera.sw.editors.game.settings;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.engine.input.IControl;
import callera.core.engine.shapes.ShapeResource;
import callera.core.engine.snippet.AttributeMap;
import callera.core.lib.FolderMap;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.core.physics.util.CollisionGroup;
import callera.sw.SW;
import callera.sw.app.callbacks.GameCreateCallback;
import callera.sw.app.callbacks.GameCreatedCallback;
import callera.sw.app.callbacks.GameSettingsCallback;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.ListListener;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitItemRenderer;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.io.write.XMLBuilder;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.RoundedPanel;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.dg.CalleraDialog;

/**
 * Acts as its own name-field verifier (FieldVerifier), its own kit-list item listener
 * (ListListener, through pickedItem) and its own selection listener, which enables the Next
 * button.
 */
@SuppressWarnings("serial")
public final class GamePropertiesDialog extends CalleraDialog implements FieldVerifier, ListListener, ListSelectionListener
{	
	/**
	 * These preset labels match the exact sizes tested in the constructor and forced in
	 * createNewGame and finishSaveSettings; 320 x 480 also forces a scale of 1.0.
	 */
	private static final String CLASSIC_RESOLUTION = "640 x 480";
	private static final String IOS_RESOLUTION = "320 x 480";
	private static final String FLASH_RESOLUTION = "640 x 384";
	
	private static LanguagePack lang = LanguagePack.get();
	private static final int WIDTH = 460;
	private static final int HEIGHT = 550;
	
	/**
	 * These four mode flags are set once in the constructor and decide which rows each page builds
	 * and which page is shown first.
	 */
	private boolean creatingNewGame = false;
	private boolean creatingNewKit = false;
	
	private boolean fromWelcomePage = false;
	private boolean fromTutorialPage = false;
	
	/**
	 * Names the tutorial game whose folder is copied; only tutorial mode passes a non-null value.
	 */
	private String gameName;
	
	/**
	 * Holds the same object as nextButton, so setting its action in next() turns the Next button
	 * into the Create, Continue or Save button.
	 */
	private JButton okButton;
	private JButton nextButton;
	/**
	 * Returned by every static entry point: 2 after cancel or a declined save prompt, 0 when a
	 * create or save starts.
	 */
	private int result = 0;
	
	private AutoVerifyField nameField;
	private JLabel errorRow;
	
	/**
	 * Lets the anonymous YesCancelDialog in saveChanges pass this dialog to the settings callback,
	 * since "this" inside it means the YesCancelDialog.
	 */
	private GamePropertiesDialog self;
	/**
	 * Bound to the logo button on the main page; finishSaveSettings reads the chosen logo back
	 * from it.
	 */
	private GameLogoAction act;
	private SizePanel sizePanel;
	
	private ScreenSizeButton flashSizeButton;
	private ScreenSizeButton iosSizeButton;
	private ScreenSizeButton classicSizeButton;
	private ScreenSizeButton customButton;
	
	/**
	 * Index 0 to 3 maps to a scale of 1 to 4, read as index + 1.
	 */
	private JComboBox scaleField;
	private JTextArea descriptionField;
	
	private JPanel viewport;
	/**
	 * Replaced on every switchToMainPage, so nameField, sizePanel, the size buttons and act always
	 * refer to the latest build.
	 */
	private JComponent mainPage;
	private JComponent kitPage;
	private AbstractList kitList;
	private KitListModel kitListModel;
	
	private InstructionPanel instPanel;
	private JLabel iconPlaceholder;
	
	private TabGroupButton web;
	private TabGroupButton mobile;
	
	/**
	 * Set by the Web and Mobile tabs; when false the main page omits the size and scale rows and
	 * the new game gets the mobile project type.
	 */
	private boolean webGame = true;
	
	/**
	 * Tutorial mode: the dialog opens straight on the main page, with the tutorial folder as the
	 * kit to copy.
	 */
	public static int showTutorialGameDialog(JFrame owner, String gameName)
	{
		return new GamePropertiesDialog(owner, true, false, false, true, gameName).getResult();
	}
	
	public static int showNewGameDialog(JFrame owner)
	{
		return new GamePropertiesDialog(owner, true, false, false, false, null).getResult(); //show kit page
	}
	
	public static int showNewKitDialog(JFrame owner)
	{
		return new GamePropertiesDialog(owner, true, true, false, false, null).getResult(); //show main page
	}

	public static int showEditGameDialog(JFrame owner)
	{
		return new GamePropertiesDialog(owner, false, false, false, false, null).getResult(); //show main page
	}

	/**
	 * Builds both pages, picks the first one from the mode flags, fills the fields from the open
	 * game when editing, and then shows the dialog.
	 */
	private GamePropertiesDialog(JFrame owner, boolean creatingNewGame, boolean creatingNewKit, boolean fromWelcomePage, boolean fromTutorialPage, String gameName)
	{
		// The title is the tutorial game name, a new-kit or new-game title, or the properties
		// title. For size, a plain new game gives 740 x 550; editing gives 460 x 570, or 500 x 570
		// on Linux; tutorial mode gives 400 x 300.
		super
		(
			owner,
			fromTutorialPage ? gameName : 
				(creatingNewGame 
					? 
					(creatingNewKit 
						? 
							lang.get("dg.kit.new.title") 
						: 
							lang.get("dg.game.new.title")
					) 
					: 
					lang.get("gamecenter.props")
				),
			fromTutorialPage ? 400 : ((!fromTutorialPage && !fromWelcomePage) ? (creatingNewGame ? 740 : (Util.isLinux() ? 500 : 460)) : 400), 
			fromTutorialPage ? 300 : (fromWelcomePage ? 450 : (creatingNewGame ? 550 : 570)), 
			new Color(80,80,80), 
			false
		);
		
		this.gameName = gameName;
		
		self = this;
		
		this.creatingNewGame = creatingNewGame;
		this.creatingNewKit = creatingNewKit;
		this.fromWelcomePage = fromWelcomePage;
		this.fromTutorialPage = fromTutorialPage;
		
		// The kit page must be built first, because createTabPanel fills kitListModel, which only
		// exists once createKitPage has run.
		instPanel = new InstructionPanel();
		
		kitPage = createKitPage();
		mainPage = createContentPanel();
		
		viewport = new JPanel();
		viewport.setOpaque(false);
		
		viewport.setLayout(new BorderLayout());
		
		// Only a plain new game stays on the kit page; every other branch calls next() to show the
		// main page at once.
		if(fromTutorialPage)
		{
			next();
		}
		
		else if(creatingNewGame && !creatingNewKit && !fromWelcomePage && !fromTutorialPage)
		{
			switchToKitPage();
		}
		
		else if(creatingNewKit)
		{
			// Selecting the blank entry before next() makes the step label and the create branch
			// treat the new kit as blank.
			kitList.setSelectedValue(LanguagePack.get().get("dg.game.kits.blank"), true);
			next();
		}
		
		else if(fromWelcomePage)
		{
			next();
		}
		
		else
		{
			next();
		}
		
		add(viewport, BorderLayout.CENTER);

		//Load current game settings
		
		if (!creatingNewGame)
		{		
			okButton.setText(lang.get("globals.savechanges"));
			nameField.setText(G.getGame().getName());
			descriptionField.setText(G.getGame().getDescription());
			
			int sWidth = G.getGame().getScreenWidth();
			int sHeight = G.getGame().getScreenHeight();
			
			if(sWidth == 640 && sHeight == 384)
			{
				flashSizeButton.setSelected(true);
			}
			
			else if (sWidth == 320 && sHeight == 480 && G.getGame().getScale() == 1.0)
			{
				iosSizeButton.setSelected(true);
			}
			
			else if (sWidth == 640 && sHeight == 480)
			{
				classicSizeButton.setSelected(true);
			}
			
			else
			{
				customButton.setSelected(true);
				sizePanel.wField.setText("" + sWidth);
				sizePanel.hField.setText("" + sHeight);
				
				sizePanel.wField.getTextField().setEnabled(true);
				sizePanel.hField.getTextField().setEnabled(true);
			}
		}
		
		// Selecting the first kit fires the selection listeners, which enable Next and fill the
		// kit detail panel.
		kitList.setSelectedIndex(0);
		
		setVisible(true);
	}
	
	private int getResult()
	{
		return result;
	}
	
	/**
	 * Rebuilds the main page from scratch each time, so values typed earlier are lost and the
	 * widget fields are reassigned.
	 */
	public void switchToMainPage()
	{
		viewport.removeAll();
		
		// The step banner appears only in the plain new-game flow, the same case in which the
		// constructor opens the kit page.
		if(creatingNewGame && !creatingNewKit && !fromWelcomePage && !fromTutorialPage)
		{
			viewport.add(instPanel, BorderLayout.NORTH);
		}
		
		mainPage = createContentPanel();
		viewport.add(mainPage, BorderLayout.CENTER);
		
		viewport.revalidate();
		viewport.repaint();
	}
	
	public void switchToKitPage()
	{
		viewport.removeAll();
		
		if(creatingNewGame && !creatingNewKit && !fromWelcomePage && !fromTutorialPage)
		{
			viewport.add(instPanel, BorderLayout.NORTH);
		}
		
		viewport.add(kitPage, BorderLayout.CENTER);
		
		viewport.revalidate();
		viewport.repaint();
		
		// Re-enabled because the main page's verify() may have disabled the shared button while it
		// served as Create.
		nextButton.setEnabled(true);
	}	
			
	//------------------------------------------------------------------------
	//INSTRUCTIONS
	//------------------------------------------------------------------------
	
	class InstructionPanel extends PaintPanel
	{
		/**
		 * next() replaces the step 1 texts of these labels with the step 2 texts once a kit is
		 * selected.
		 */
		JLabel label;
		JLabel label2;
		
		public InstructionPanel()
		{	
			super();
			setVertical(true);			
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
	
			// Along the X axis the step title sits left and the info text is pushed right by the
			// glue.
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(0,1,1,0,Theme.BORDER_COLOR));

			label = HudWidgetFactory.createHudLabel(lang.get("dg.game.step1"));
			label.setForeground(Theme.TEXT_COLOR);
			label.setFont(Fonts.getTitleBoldFont());
			
			add(Box.createRigidArea(new Dimension(5, 30)));
			add(label);
			add(Box.createHorizontalGlue());
			
			label2 = HudWidgetFactory.createHudLabel(lang.get("dg.game.step1.info"));
			label2.setForeground(Theme.TEXT_COLOR);
			label2.setFont(Fonts.getNormalFont());
			add(label2);
			add(Box.createHorizontalStrut(5));
		}	
	}
	
	//------------------------------------------------------------------------
	
	/* Create Kit Panel */
	public JComponent createKitPage()
	{
		// Filled by the selection listener below with the kit name and description as HTML.
		final JLabel l = new JLabel();
		l.setForeground(Theme.TEXT_COLOR);
		l.setFont(Fonts.getPlainFont());
		
		// One icon instance is shared with the detail label; the listener swaps its image and
		// calls repaint, so the label does not need to be rebuilt.
		final ImageIcon icon = new ImageIcon();
		
		JPanel wrapper = new JPanel(new BorderLayout());
		
		int ITEM_WIDTH  = 64;
		int ITEM_HEIGHT = 64;
		
		// The list model starts empty; createTabPanel later fills it for the Web tab.
		kitList = new AbstractList
		(
			null, 
			new KitItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), 
			this, 
			kitListModel = new KitListModel(false, false), 
			160, 
			34
		);
		
		kitList.enablePlainMode();
		kitList.setFixedCellWidth(340);
		// Adds the blank entry here; switchToWeb and switchToMobile add it again after each model
		// switch.
		kitListModel.addElement(lang.get("dg.game.kits.blank"));
		kitList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		kitList.setBackground(Theme.EDITOR_BG_COLOR);
		kitList.addListSelectionListener(this);
		// Second listener that shows details for the selected kit; the dialog itself is also
		// registered, to enable Next.
		kitList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips events fired while the selection is still adjusting, and empty selections.
				if(!e.getValueIsAdjusting() && kitList.getSelectedValue() != null)
				{
					String desc = "";
					String gameName = kitList.getSelectedValue().toString();
					
					// The blank entry has no folder, so its description comes from the language
					// pack instead of game.xml.
					if(gameName != null && gameName.equals(LanguagePack.get().get("dg.game.kits.blank")))
					{
						desc = LanguagePack.get().get("dg.game.kits.blank.desc");
					}
					
					else
					{	
						try
						{
							// Reads the desc attribute of the kit's game.xml. On any read or parse
							// error the error is logged and the description stays empty.
							String url = Locations.getGameDirectory(gameName);
							String str = new String(FileUtil.readFile(new File(url + "/game.xml")));
							Element root = IO.readXMLFromString(str);
							
							desc = root.getAttribute("desc");
						}
						
						catch(Exception ex)
						{
							Debug.error(ex);
						}
					}
					
					// Name and description are inserted into HTML without escaping, so markup in
					// either is rendered.
					l.setText("<html><b><font size=5>" + gameName + "</font></b>" + "<br><br>" + "<font size=2>" + desc + "</font>" + "</html>");
	    		
	    			
					String locBig = Locations.getGameDirectory(gameName) + "/logo-big.png";
					String loc = Locations.getGameDirectory(gameName) + "/logo.png";
					File file = new File(loc);
					File fileBig = new File(locBig);
					
					// Logo order: logo-big.png, then logo.png, then the default icon; both
					// remaining branches load that same default icon.
					if (fileBig.exists())
					{
						Image img =  new ImageIcon(locBig).getImage();
						icon.setImage(img);
					}
					
	    			else if (file.exists())
	    			{
						Image img =  new ImageIcon(loc).getImage();
						icon.setImage(img);
					}
					
					else if(gameName != null && gameName.equals(LanguagePack.get().get("dg.game.kits.blank")))
					{
						Image img =  Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
						icon.setImage(img);
					}
					
					else
					{
						Image img =  Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
						icon.setImage(img);
					}
					
					repaint();
				}
			}
		});		
		
		kitList.disableCreateNew();
		
		JScrollPane scroller = UI.createScrollPane(kitList);
		
		scroller.setBorder(BorderFactory.createMatteBorder(0,1,0,0,Theme.BORDER_COLOR));

		JPanel details = new JPanel();
		details.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
		details.setOpaque(true);
		details.setBackground(Theme.BG_COLOR);
		
		details.add(new JLabel(icon));
		details.add(Box.createVerticalStrut(20));
		details.add(l);
		details.add(Box.createVerticalGlue());
		
		JPanel westWrapper = new JPanel(new BorderLayout());
		westWrapper.add(scroller, BorderLayout.CENTER);
		westWrapper.add(createTabPanel(), BorderLayout.NORTH);
		
		wrapper.add(westWrapper, BorderLayout.WEST);
		wrapper.add(details, BorderLayout.CENTER);

		return wrapper;
	}
	
	/**
	 * Builds the Web / Mobile & Web tab bar above the kit list; the two buttons share a
	 * ButtonGroup, so only one stays selected.
	 */
	public JPanel createTabPanel()
	{
		PaintPanel panel = new PaintPanel();
		panel.setVertical(true);			
		panel.setStartColor(Theme.COMMAND_BAR_START);
		panel.setEndColor(Theme.COMMAND_BAR_END);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(1, 35));
		panel.setBorder(BorderFactory.createEmptyBorder(4,0,6,0));
		
		ButtonGroup group = new ButtonGroup();
		
		panel.add(Box.createHorizontalGlue());
		panel.add(web = addButton(1, "Web", panel, group));
		panel.add(mobile = addButton(3, "Mobile & Web", panel, group));
		panel.add(Box.createHorizontalGlue());
		
		web.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				switchToWeb();
			}
		});
		
		mobile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				switchToMobile();
			}
		});
		
		// Starts on Web and fills the list to match, because no action event fires for
		// setSelected.
		web.setSelected(true);
		switchToWeb();
		
		return panel;
	}
	
	/**
	 * Refills the model with web kits, adds the blank entry again and selects the first row, which
	 * refreshes the detail panel.
	 */
	private void switchToWeb()
	{
		kitListModel.switchToWebOnly();
		kitListModel.addElement(lang.get("dg.game.kits.blank"));
		webGame = true;
		kitList.setSelectedIndex(0);
	}
	
	/**
	 * Same as switchToWeb but for mobile kits; webGame becomes false, which hides the size rows on
	 * the main page.
	 */
	private void switchToMobile()
	{
		kitListModel.switchToMobileOnly();
		kitListModel.addElement(lang.get("dg.game.kits.blank"));
		webGame = false;
		kitList.setSelectedIndex(0);
	}
	
	private TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton b = new TabGroupButton(style, s);
		panel.add(b);
		group.add(b);
		b.switchToBlueTheme();
		return b;
	}
	
	/**
	 * Enables Next whenever a kit is selected and disables it when the selection is cleared.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
        if(!e.getValueIsAdjusting()) 
        {
        	refreshButtonStates();
        }
    }
	
	private void refreshButtonStates()
	{
		int i = kitList.getSelectedIndex();
	
		if(i != -1)
		{
			somethingSelected();
		}
		
		else
		{
			nothingSelected();
		}
	}
    
    private void somethingSelected()
    {
    	nextButton.setEnabled(true);
    }
    
    private void nothingSelected()
    {
    	nextButton.setEnabled(false);
    }
	
	/**
	 * Picking an item in the kit list moves on to the main page, the same as pressing Next.
	 */
	public void pickedItem(Object value)
	{
		next();
	}
	
	/* Create Normal Panel */
	@Override
	public JComponent createContentPanel()
	{
		// The welcome-page mode uses a fixed darker background; other modes use the theme's light
		// background.
		DialogPanel panel = new DialogPanel(fromWelcomePage ? new Color(82,80,78) : Theme.LIGHT_BG_COLOR);
		
		//--------------------------------------------------------------------
	
		panel.finishBlock();
	
		iconPlaceholder = new JLabel("", JLabel.CENTER);
		
		// The icon placeholder appears only when creating; next() later fills it with the kit or
		// tutorial logo and, for tutorials, the intro text.
		if(fromTutorialPage)
		{
			panel.addGenericRow(iconPlaceholder);
			panel.finishBlock();
			panel.finishBlock();
		}
		
		else if(creatingNewGame)
		{
			panel.addGenericRow(iconPlaceholder);
			panel.finishBlock();
		}
		
		if(!creatingNewGame)
		{
			panel.finishBlock();
		}
		
		// Tutorial mode hides the header, and the description row is hidden for welcome and
		// tutorial modes, so only the name can be set there.
		if(!fromTutorialPage)
		{
			panel.addHeader(lang.get("dg.game.new.info.basic"));
		}
		
		errorRow = new JLabel("");
		errorRow.setForeground(Theme.TEXT_COLOR.darker());
		errorRow.setIconTextGap(8);
		
		// Verified through verifyText in this class on each edit.
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		
		panel.addTextField(lang.get("dg.game.new.info.name"), nameField, errorRow, 200);
		
		// The scroll pane is fixed at a height of 60; its preferred width is WIDTH - 60 = 400.
		descriptionField = new JTextArea(10, 3);
		descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionField.setText("");
		descriptionField.setLineWrap(true);
		descriptionField.setWrapStyleWord(true);
		
		JScrollPane scroll = UI.createScrollPane(descriptionField);
		scroll.setMinimumSize(new Dimension(100, 60));
		scroll.setPreferredSize(new Dimension(WIDTH - 60, 60));
		scroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, 60));
		
		if(!fromWelcomePage && !fromTutorialPage)
		{
			panel.addGenericRow(lang.get("actor.description"), scroll);
		}
		
		panel.finishBlock();
		panel.finishBlock();
		
		// Size rows exist only for web games outside tutorial mode. Otherwise the hidden buttons
		// keep their defaults: Flash selected, giving 640x384.
		if(!fromTutorialPage && webGame)
		{
			panel.addHeader(lang.get("dg.game.new.info.size"));
		}
		
		JPanel sPanel = new JPanel();
		sPanel.setOpaque(false);
		sPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));	
		
		ScreenSizeButton b;
		ButtonGroup group = new ButtonGroup();
		
		// Custom is created first so the preset listeners below can check it; it is added to the
		// grid last, after the three presets.
		b = new ScreenSizeButton();
		customButton = b;
		b.setText(lang.get("dg.game.new.info.custom"));
		group.add(b);
		sPanel.add(b);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(customButton.isSelected())
				{
					sizePanel.wField.getTextField().setEnabled(true);
					sizePanel.hField.getTextField().setEnabled(true);
				}
			}
		});
		
		JPanel sizeGrid = new JPanel();
		sizeGrid.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		sizeGrid.setOpaque(false);
		
		sizeGrid.setLayout(new GridLayout(2, 2, 8, 8));
		sizeGrid.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// Flash is selected by default. Choosing any preset disables the width and height fields;
		// Custom enables them again.
		b = new ScreenSizeButton();
		flashSizeButton = b;
		b.setSelected(true);
		b.setText(FLASH_RESOLUTION);
		group.add(b);
		sizeGrid.add(b);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(!customButton.isSelected())
				{
					sizePanel.wField.getTextField().setEnabled(false);
					sizePanel.hField.getTextField().setEnabled(false);
				}
			}
		});
		
		b = new ScreenSizeButton();
		iosSizeButton = b;
		b.setText(IOS_RESOLUTION);
		group.add(b);
		sizeGrid.add(b);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				if(!customButton.isSelected())
				{
					sizePanel.wField.getTextField().setEnabled(false);
					sizePanel.hField.getTextField().setEnabled(false);
				}
			}
		});
		
		b = new ScreenSizeButton();
		classicSizeButton = b;
		b.setText(CLASSIC_RESOLUTION);
		group.add(b);
		sizeGrid.add(b);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(!customButton.isSelected())
				{
					sizePanel.wField.getTextField().setEnabled(false);
					sizePanel.hField.getTextField().setEnabled(false);
					sPanel.revalidate();
					repaint();
				}
			}				
		});
		
		// Adds customButton to the same group a second time so that it lands in the grid's last
		// cell.
		group.add(customButton);
		sizeGrid.add(customButton);
		
		sizeGrid.setAlignmentY(Component.TOP_ALIGNMENT);
		
		sPanel.add(sizeGrid);
		
		// The fields start disabled because a preset is selected by default.
		sizePanel = new SizePanel();
		sizePanel.setOpaque(false);
		sPanel.add(sizePanel);
		sizePanel.wField.getTextField().setEnabled(false);
		sizePanel.hField.getTextField().setEnabled(false);
		
		JPanel sizeWrapper = new JPanel();
		sizeWrapper.setLayout(new BorderLayout());
		sizeWrapper.setOpaque(false);
		sizeWrapper.setBackground(Theme.LIGHT_BG_COLOR);
		
		sizeWrapper.add(sPanel, BorderLayout.CENTER);
		
		if(!fromTutorialPage && webGame)
		{
			panel.addGenericRow(sizeWrapper);
		}
		
		// Always built, because createNewGame and finishSaveSettings read it even when the row is
		// hidden; a new game therefore gets scale 1.
		scaleField = new JComboBox(new String[] {"1x", "2x", "3x", "4x"});	
		scaleField.setSelectedIndex(0);
		
		// The scale dropdown is offered only when editing a web game.
		if(!creatingNewGame && !fromTutorialPage && webGame)
		{
			panel.addDropdown("Scale", scaleField, 100);
		}
		
		panel.finishBlock();
		
		//Game logo settings
		
		JPanel logoPanel = new JPanel();
		logoPanel.setOpaque(false);
		logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
	
		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		// With no open game there is no logo section, and act stays null.
		if(G.getGame() == null)
		{
			imgPanel.setBackground(Theme.BG_COLOR);	
		}
		else
		{
			imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
		}
		
		Dimension d = new Dimension(120, 90);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);
		
		final JLabel imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		imageLabel.setForeground(Theme.TEXT_COLOR);
		
		imgPanel.add(imageLabel, BorderLayout.CENTER);
		
		if(G.getGame() == null)
		{
			
		}
		
		if(G.getGame() != null)
		{
			boolean exists;
			
			GroupButton button;
			
			File file;
		
			button = new GroupButton(0);
			
			button.disableEtching();
		
			act = new GameLogoAction(imageLabel);
			
			button.setAction(act);
		
			logoPanel.add(imgPanel);
			logoPanel.add(Box.createHorizontalStrut(10));
			logoPanel.add(button);
			
			panel.finishBlock();
			
			panel.addHeader(lang.get("dg.game.logo"));
			
			panel.addGenericRow(lang.get("dg.game.logo"), logoPanel);
	
			file = null;
			file = new File(Locations.getGameDirectory(G.getGame()) + "/logo.png");
	
			// A logo already held by the game takes priority over logo.png on disk. If reading the
			// file fails, the logo is cleared.
			exists = file.exists() || G.getGame().getLogo() != null;
			
			if(exists)
			{
				try
				{
					if(G.getGame().getLogo() == null)
					{
						act.refresh(ImageConverter.read(file));
					}
					
					else
					{
						act.refresh(G.getGame().getLogo());
					}
				}
				
				catch(Exception e)
				{
					act.refresh(null);
				}
			}
			
			else
			{
				act.refresh(null);
			}
			
			JLabel l;
			
			panel.addGenericRow("", l = new JLabel(HTML.wrap(lang.get("dg.game.logo.info"))));
			l.setForeground(Theme.TEXT_COLOR.darker());		
			panel.addGenericRow("", new JLabel(HTML.wrap("<br>")));
			
			// Maps the scale to a dropdown index: 2.0 gives index 1 ("2x"); any scale below 1
			// selects the last entry, "4x".
			if(G.getGame().getScale() >= 1)
			{
				scaleField.setSelectedIndex((int) G.getGame().getScale() - 1);
			}
			
			else
			{
				scaleField.setSelectedIndex(scaleField.getItemCount() - 1);
			}
		}
		
		panel.finishBlock();		
		panel.addVerticalGlue();
		// Uses okButton, so the button panel must already exist when the page is built.
		verify();
		
		return panel;
	}	
	
	//Next turns to the main page (step/page 2)
	public void next()
	{
		// Shows the main page, fills in the step banner and icon, and then gives the shared button
		// its final create or save action.
		switchToMainPage();
		
		// Uses the selected kit's folder name for the step text and for the logo.png icon.
		if(kitList != null && kitList.getSelectedValue() != null)
		{
			instPanel.label.setText(lang.get("dg.game.step2", new String[]{ "" + kitList.getSelectedValue() }));
			instPanel.label2.setText(lang.get("dg.game.step2.info"));
			
			String img = Locations.getGameDirectory((String) kitList.getSelectedValue()) + "/logo.png";
			iconPlaceholder.setIcon(new ImageIcon(img));
		}
		
		// Tutorial mode shows the tutorial's logo and help/intro.txt; if the text cannot be read,
		// it falls back to a built-in prompt.
		if(fromTutorialPage)
		{
			String img = Locations.getGameDirectory(gameName) + "/logo.png";
			iconPlaceholder.setIcon(new ImageIcon(img));
			
			iconPlaceholder.setForeground(Theme.TEXT_COLOR);
			iconPlaceholder.setIconTextGap(10);
			
			try
			{
				String s = new String(FileUtil.readFile(new File(Locations.getGameDirectory(gameName) + "/help/intro.txt")));
				s = HTML.wrap(s);
				
				iconPlaceholder.setText(s);
			}
			
			catch(Exception e)
			{
				iconPlaceholder.setText(HTML.wrap("Tutorials help you learn your way around Callera.<br><br>To begin, give your game a name."));
			}
		}
		
		String buttonText = lang.get("globals.create");
		
		if(fromTutorialPage)
		{
			buttonText = lang.get("globals.continue");
		}
		
		// Replaces the Next action on the same button. After verification it creates a game when
		// creating, or saves the edited settings otherwise.
		okButton.setAction(new AbstractAction(buttonText)
		{
			public void actionPerformed(ActionEvent e)
			{
				if(verify())
				{
					if(creatingNewGame)
					{
						tryToCreateNewGame();
					}
					
					else
					{
						saveChanges();
					}
					
					if(fromWelcomePage)
					{
						SW.get().getApp().getTaskManager().postShowDialog(false);
					}
				}
			}
		});
		
		verify();
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		// One button is built and referred to by both fields; until next() runs, it only advances
		// to the main page.
		nextButton = new GroupButton(0);
		okButton = nextButton;

		JButton cancelButton = new GroupButton(0);
		
		String buttonText = lang.get("globals.next");

		nextButton.setAction(new AbstractAction(buttonText)
		{
			public void actionPerformed(ActionEvent e)
			{
				next();
			}
		});
		
		// Cancel sets the cancel result and hides the dialog; in welcome mode it also asks the
		// task manager to show the welcome dialog again.
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
				
				if(fromWelcomePage)
				{
					SW.get().getApp().getTaskManager().postShowDialog(false);
				}
			}
		});

		return ButtonBarFactory.createCurvedButtonBar
		(
			this,
			new AbstractButton[] { nextButton, cancelButton },
			0
		);
	}
	
	@Override
	public void cancel()
	{
		// 2 marks a cancelled dialog for the caller of the static entry points.
		result = 2;
		setVisible(false);
	}
	
	private boolean verify()
	{
		// Returns whether the name field passes, and enables or disables the shared button to
		// match.
		boolean ok = nameField.verify();
		okButton.setEnabled(ok);
		return ok;
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		// The name is trimmed before every check, so surrounding spaces do not count.
		if(text != null)
		{
			text = text.trim();
		}
		
		boolean nullText = text == null;
		boolean emptyText = text.length() == 0;
		boolean duplicateName = gameExists(text);
		// Accepts only names of one or more characters, none of which may be \ " / : * ? < > | or
		// a dot; "My.Game" fails because of its dot.
		boolean invalidChars = text != null && !text.matches("^[^\\\\\"/:*?<>|.]+$");
		
		boolean result = true;
		
		if(field.equals(nameField.getTextField()))
		{
			result = (!nullText && !emptyText && !duplicateName && !invalidChars);
			
			// Message priority: a duplicate name first, then invalid characters, then OK; a blank
			// name shows the required message.
			if(duplicateName)
			{
				refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
			}
			
			else if(!nullText && !emptyText)
			{
				if(invalidChars)
				{
					refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
				}
				
				else if(result)
				{
					refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
				}
			}
			
			else
			{
				refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
			}
			
			nameField.setState(result);
		}
		
		// The button state follows the field's bad-input flag. SizePanel's verifier also sets this
		// button, so whichever verifier runs last decides whether it is enabled.
		boolean ok = !nameField.isBadInput();
		okButton.setEnabled(ok);
		
		return result;
	}
	
	private boolean gameExists(String name)
	{
		// When editing, a name equal, ignoring case, to the open game's name never counts as a
		// duplicate. Without this, saving an edited game under its own name would be rejected.
		return new GameListModel(true).contains(name) &&
			(G.getGame() == null || creatingNewGame || !name.equalsIgnoreCase(G.getGame().getName()));
	}

	private void tryToCreateNewGame()
	{
		// Asks the app to save the open game first, passing a GameCreateCallback that holds this
		// dialog. When that is not cancelled, nothing more happens here.
		boolean canceled = !SW.get().getApp().trySaveGame(new GameCreateCallback(SW.get().getApp(), this), lang.get("dg.game.new.save.prompt"));
		
		// A cancelled save prompt ends the flow with result 2.
		if(canceled)
		{
			Debug.log("Canceled creation of New Game.");
			
			result = 2;
			setVisible(false);
		}
	}
	
	public void createNewGame()
	{
		// Any exception below goes to the outer catch, which only logs it and leaves the dialog
		// open.
		result = 0;
		
		try
		{
			// The width and height fields are parsed before the preset checks, so a non-numeric
			// entry throws even when a preset is selected. For example, Custom 800x600 at "2x"
			// gives an actual size of 1600x1200.
			double scale = scaleField.getSelectedIndex() + 1;
			
			int screenWidth  = sizePanel.getScreenWidth();
			int screenHeight = sizePanel.getScreenHeight();
			
			// The iOS preset always forces scale 1.0, whatever the dropdown shows.
			if(flashSizeButton.isSelected())
			{
				screenWidth = 640;
				screenHeight = 384;
			}
			
			else if(iosSizeButton.isSelected())
			{
				screenWidth = 320;
				screenHeight = 480;
				scale = 1.0;
			}
			
			else if(classicSizeButton.isSelected())
			{
				screenWidth = 640;
				screenHeight = 480;
			}
			
			// A new kit, or the blank entry, builds a Game in memory; any other entry copies that
			// kit's folder.
			if(creatingNewKit || kitList.getSelectedValue().equals(LanguagePack.get().get("dg.game.kits.blank")))
			{
				Debug.log("CREATING A BLANK GAME");
				
				// Default input map: seven controls keyed 0 to 6.
				HashMap<Integer, IControl> controls = new HashMap<Integer, IControl>();
				controls.put(0, new IControl("up", 38, 0)); //KeyEvent.VK_UP
				controls.put(1, new IControl("down", 40, 1)); //KeyEvent.VK_DOWN
				controls.put(2, new IControl("left", 37, 2)); //KeyEvent.VK_LEFT
				controls.put(3, new IControl("right", 39, 3)); //KeyEvent.VK_RIGHT
				controls.put(4, new IControl("action1", 90, 4)); //KeyEvent.VK_Z
				controls.put(5, new IControl("action2", 88, 5)); //KeyEvent.VK_X
				controls.put(6, new IControl("enter", 10, 6)); //KeyEvent.VK_ENTER
				
				// Three default collision groups for the blank game.
				ArrayList<CollisionGroup> cgroups = new ArrayList<CollisionGroup>();
				cgroups.add(new CollisionGroup(0, 1, true));
				cgroups.add(new CollisionGroup(3, 1, true));
				cgroups.add(new CollisionGroup(3, 3, true));
				
				// The actual size is the screen size times the scale, truncated to an int.
				new Game
				(
					Locations.getGameDirectory(nameField.getText()),				//url
					-1,																//actual id
					nameField.getText(),											//name
					descriptionField.getText(),										//description
					"2.0",															//swf version
					screenWidth,													//screen width
					screenHeight,													//screen height
					(int) (screenWidth * scale),									//actual width
					(int) (screenHeight * scale),									//actual height
					scale, 															//scale
					"1.0",															//JVM version
					creatingNewKit,													//if it's a kit
					"",																//author name
					0,																//author id
					0,																//kit id
					-1,																//developer id required
					-1,																//group id required
					"none",															//account preference
					false,															//if it's packaged
					new HashMap<>(),												//scenes
					new HashMap<>(),												//profiles
					cgroups, 														//collision groups
					controls,														//controls
					new AttributeMap(),												//attribute map
					new HashMap<>(),												//tilesets
					new ShapeResource(),											//shape resource
					new HashMap<>(),												//sounds
					new HashMap<>(),												//backgrounds
					new FolderMap(),												//folders
					new HashMap<>(),												//fonts
					new Color(0x121212), 											//tracking
					new Color(0x888888), 											//tracking progress color 1
					new Color(0x444444), 											//tracking progress color 2
					new Color(0x444444), 											//tracking text color
					2,																//scaling mode
					120,															//fps
					 8,																//antialias level
					 0,																//file version release num.
					 0,																//file version major num.
					 0,																//file version minor num.
					 0,																//file version stage num.
					 0,																//file version stage supplement num.
					1.0f,															//lineHeightScale
					0,																//rendering mode
					0,																//console visibility
					2.0f,															// native resolution
					"",																//license text
					"",																//library assets
					0,																//combined platforms
					null,															//logo
					"",																//compile password
					"",																//flash publisher
					"",																//loose JVM args
					0,																//render priority
					60,																//render rate
					0,																//transition duration
					0,																//min apk
					"4.3",															//safen up apps
					"4.3",															//min androidversion
					false,															//ads
					0,																//forced orientation
					0,																//logoDuration
					false,															//loopScenes
					null,															//bases
					false,
					true,
					"",
					webGame ? Game.WEB_PROJECT : Game.MOBILE_PROJECT,				//type
					"",																//screenWidthPct
					"",																//screenHeightPct
					"",																//defaultWidth
					"",																//defaultHeight
					0,																//pj version
					"",																//pj key
					0,																//pj developerid
					0,																// company id
					0,																// apply company id
					0,																// max library height
					"Name",															// default raw name
					"Description",													// default raw description
					"1.0",															// default raw version
					"",																// raw render mode
					"",																// raw orientation
					"",																// resolution
					""																// third party software
				);
				
				// The GameCreatedCallback runs after the new game is saved.
				SW.get().getApp().saveGame(new GameCreatedCallback(SW.get().getApp()));
			}
			
			else
			{
				Debug.log("CREATING A GAME FROM A KIT / TUTORIAL");
				// The selected kit name is also its folder name; tutorial mode uses gameName
				// instead.
				String oldName = "" + kitList.getSelectedValue();
				String newName = nameField.getText();
				
				if(fromTutorialPage)
				{
					oldName = gameName;
					Debug.log("CREATING A GAME FROM A TUTORIAL");
				}
				
				// If the source folder is gone, the dialog hides and a message names the missing
				// kit; result stays 0.
				if(!new File(Locations.getGameDirectory(oldName)).exists())
				{
					setVisible(false);
					new MessageDialog("",  lang.get("dg.game.kit.missing", new String[] {oldName}), lang.get("dg.game.kit.missing.i"));
					return;
				}
				
					try
					{
						// A copy failure is only logged; the game.xml step below then fails to
						// read and logs as well.
						FileUtil.copyDirectory(new File(Locations.getGameDirectory(oldName)), new File(Locations.getGameDirectory(newName)));
					}
					
					catch(Exception ex)
					{
						Debug.error(ex);
					}
				
					try
					{
						String url = Locations.getGameDirectory(newName);
						String s = new String(FileUtil.readFile(new File(url + "/game.xml")));
						Element root = IO.readXMLFromString(s);
						
						String s2 = new String(FileUtil.readFile(new File(url + "/kit.xml")));
						Element kitRoot = IO.readXMLFromString(s2);
						
						// The copy becomes a normal game under its new name and takes the typed
						// description.
						root.setAttribute("name", newName);
						root.setAttribute("kit", "false");
						root.setAttribute("desc", descriptionField.getText());
						
						NodeList itemList = root.getChildNodes();
						Element props = null;
						
						// Finds the first props element directly under the root. If there is none,
						// props stays null, the append below throws, and game.xml is not
						// rewritten.
						for(int i = 0; i < itemList.getLength(); i++)
						{
							if (itemList.item(i) instanceof Element)
							{
								Element e = (Element) itemList.item(i);
								
								if(e.getTagName().equals("props"))
								{
									props = e;
									break;
								}
							}
						}
						
						itemList = kitRoot.getChildNodes();
						
						// Each element under kit.xml's root is copied into props as a p element
						// with the same name and value attributes.
						for(int i = 0; i < itemList.getLength(); i++)
						{
							if (itemList.item(i) instanceof Element)
							{
								Element e = (Element) itemList.item(i);
								
								Element newElement = root.getOwnerDocument().createElement("p");
								newElement.setAttribute("name", e.getAttribute("name"));
								newElement.setAttribute("value", e.getAttribute("value"));
								
								props.appendChild(newElement);
							}
						}
		
						//Remove kit.xml; a failure is logged
						boolean success = (new de.schlichtherle.io.File(url + "/kit.xml")).delete();
						
						if(!success)
						{
							Debug.log("Could not remove kit.xml.");
						}
						
						XMLBuilder.finishDocument(root.getOwnerDocument(), url + "/game.xml");
					}
					
					catch(Exception e)
					{
						Debug.error(e);
					}
					
					// Opens the copied game even when the XML patching above has failed.
					SW.get().getApp().tryOpenGame(newName);
			}
			
			setVisible(false);
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
	}
	
	private void saveChanges()
	{
		result = 0;
		
		// The name is trimmed here, while the check at 1319 compares case-sensitively, so a change
		// of case alone still asks about renaming.
		final String newName = nameField.getText().trim();
		
		if(!G.getGame().getName().equals(nameField.getText().trim()))
		{
			new UI.YesCancelDialog(lang.get("dg.game.rename"), lang.get("dg.game.rename2"), lang.get("globals.yes"), lang.get("globals.no"))
			{
				public void choseYes()
				{
					// On Yes, the game is saved through a callback that holds the old and new
					// names and this dialog.
					GameSettingsCallback callback = new GameSettingsCallback(SW.get().getApp(), self, G.getGame().getName(), newName, false);
					SW.get().getApp().saveGame(callback);
				}
				
				// Choosing No leaves the dialog open with its edits.
				public void choseCancel()
				{
					
				}
			};
		}
		
		else
		{
			// Without a rename, the settings are applied at once.
			finishSaveSettings();
		}
	}
	
	public void finishSaveSettings()
	{
		// Applies description, size, scale and logo to the open game; the name is not set here.
		G.getGame().setDescription(descriptionField.getText());
		
		int screenWidth  = sizePanel.getScreenWidth();
		int screenHeight = sizePanel.getScreenHeight();
		// Scale is the dropdown index + 1, unless the iOS preset forces 1.0. Classic at "3x", for
		// example, stores 640x480 with an actual size of 1920x1440.
		double scale = scaleField.getSelectedIndex() + 1;
		
		if(flashSizeButton.isSelected())
		{
			screenWidth = 640;
			screenHeight = 384;
		}
		
		else if(iosSizeButton.isSelected())
		{
			screenWidth = 320;
			screenHeight = 480;
			scale = 1.0;
		}
		
		else if(classicSizeButton.isSelected())
		{
			screenWidth = 640;
			screenHeight = 480;
		}
		
		G.getGame().setScreenWidth(screenWidth);
		G.getGame().setScreenHeight(screenHeight);
		G.getGame().setActualWidth((int) (screenWidth * scale));
		G.getGame().setActualHeight((int) (screenHeight * scale));
		G.getGame().setScale(scale);
		
		// Requires act, which createContentPanel creates only when a game is open.
		G.getGame().setLogo(act.getLogo());
		
		SW.get().getApp().updatedGameSettings();
		
		setVisible(false);
	}
	
	/**
	 * Picks the icon shown beside the name-field message.
	 */
	private enum LabelType
	{
		REQUIRED,
		ERROR,
		OK
	}
	
	/**
	 * Sets the message text and an icon: error, required, or OK for any other type.
	 */
	public void refreshErrorLabel(String msg, LabelType type)
	{
		if(type == LabelType.ERROR)
		{
			errorRow.setIcon(Loader.loadIcon("res/common/validate/error.png"));
		}
		
		else if(type == LabelType.REQUIRED)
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
	 * Width and height fields for the Custom size; they start at 640 and 480 and are enabled only
	 * while Custom is selected.
	 */
	class SizePanel extends JPanel implements FieldVerifier
	{
		private AutoVerifyField wField;
		private AutoVerifyField hField;

		public SizePanel()
		{
			setLayout(new BorderLayout());
			setBackground(Theme.LIGHT_BG_COLOR);
			setOpaque(false);

			// Calls SizePanel's own createContentPanel, not the dialog's.
			add(createContentPanel(), BorderLayout.CENTER);
		}
		
	   public int getScreenWidth()
	   {
		   // Throws NumberFormatException if the text is not a whole number.
		   return Integer.parseInt(wField.getText());
	   }
	   
	   public int getScreenHeight()
	   {
		   return Integer.parseInt(hField.getText());
	   }

		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(fromWelcomePage ? new Color(82,80,78) : Theme.LIGHT_BG_COLOR);
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder());

			Dimension d = new Dimension(40, 22);

			// Each field is checked through this panel's verifyText on each edit.
			wField = new AutoVerifyField(6, this, "");
			wField.setText("640");
			wField.requestFocusInWindow();
			wField.setPreferredSize(d);
			wField.setMinimumSize(d);
			wField.setMaximumSize(d);
			wField.setBackground(null);
			wField.setOpaque(false);
			panel.addTextField(lang.get("dg.game.new.info.width"), wField);

			hField = new AutoVerifyField(6, this, "");
			hField.setText("480");
			hField.setPreferredSize(d);
			hField.setMinimumSize(d);
			hField.setMaximumSize(d);
			hField.setBackground(null);
			hField.setOpaque(false);
			panel.addTextField(lang.get("dg.game.new.info.height"), hField);
			
			if(Util.isMacOSX())
			{
				panel.finishBlock(10, 5, true);
			}
			
			else
			{
				panel.finishBlock(0, 5, true);
			}

			// Checks both fields once the panel is built.
			verify();

			return panel;
		}
		
		private boolean verify()
		{
			// Stops at the first field that fails.
			if(!wField.verify())
			{
				return false;
			}
			
			if(!hField.verify())
			{
				return false;
			}
			
			return true;
		}

		public boolean verifyText(JTextField field, String text)
		{	
			// Returns false while the fields are still being built, since the first field's
			// verifier can run before the second field exists.
			if(wField == null || hField == null)
			{
				return false;
			}
			
			// The shared button is enabled only if both fields hold positive whole numbers,
			// whichever field was edited.
			boolean result = checkField(field, wField.getText()) && checkField(field, hField.getText());
	
			okButton.setEnabled(result);
			// The result covers only the text being verified, so each field can show its own
			// error.
			return checkField(field, text);
		}
		
		private boolean checkField(JTextField field, String text)
		{
			// Blank text fails; otherwise the text must parse as an int above zero, so "0", "-5"
			// and "abc" all fail.
			boolean result = text != null && text.trim().length() > 0;
			
			if(!result)
			{
				return false;
			}
				
			try
			{
				int i = Integer.parseInt(text);
				return i > 0;
			}
		
			catch(NumberFormatException e)
			{
				return false;
			}
		}
	}
}
