/*
 * Builds and runs the editor screen for one background: a centred preview in a scroll pane, a
 * right-hand column for scroll speed, direction, repeat, parallax and size, a left-hand frame
 * list, and a bottom bar of frame actions. Width and height edits are written to the model as soon
 * as they parse as positive integers, and the preview is resized to match. Speed, direction and
 * parallax reach the model only when save() runs and every field verifies. Every edit marks the
 * owning document dirty. Frame commands arrive as copied actions whose command strings are matched
 * in actionPerformed, and dispose detaches them.
 */
package callera.sw.editors.background;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.Frame;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.editors.animation.FrameEditDialog;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.editors.animation.MultiFrameEditDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarHandler;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;

/**
 * Acts as the listener for its own copied actions and as the FieldVerifier that every
 * AutoVerifyField on the page is built with.
 */
public final class BackgroundPage extends JPanel implements ActionListener, ButtonBarHandler, FieldVerifier
{	
	/**
	 * Preferred width of the west frame column; its height of 1 does not matter because
	 * BorderLayout stretches side components to the full height.
	 */
	private static final int LEFT_WIDTH = 200;
	/**
	 * Preferred width of the east editor column, and the maximum width of its rows.
	 */
	private static final int RIGHT_WIDTH = 240;
		
	/**
	 * Shared by all pages; it supplies labels and also the strings that actionPerformed compares
	 * action commands against.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private JPanel framePanel;
	private JPanel editorPanel;
	private JPanel centerPanel;

	private AnimationEditor animPanel;
	private PreviewPanel previewPanel;
	private JScrollPane scroller;
	
	/**
	 * Edited in place. Width, height and the repeat flag change immediately, while velocities and
	 * parallax factors are set only in save(). It is set to null by dispose.
	 */
	private EditableBackground model;	
	private SAction addFrame;
	private SAction editFrame;
	private SAction removeFrame;
	private SAction addFrameExternal;
	private BackgroundTab tab;
	private SAction rename, resize, scroll, preview;
	private AutoVerifyField xField;
	private AutoVerifyField yField;
	private AutoVerifyField wField;
	private AutoVerifyField hField;
	private AutoVerifyField xParaField;
	private AutoVerifyField yParaField;
	private JPanel xParaRow;
	private JPanel yParaRow;
	private JLabel parallaxTitle;
	private JLabel xParaScrollTitle;
	private JLabel yParaScrollTitle;
	/**
	 * The speed fields hold only the size of each velocity. These four buttons hold its sign: Left
	 * or Up means negative and Right or Down means positive.
	 */
	private TabGroupButton xDirectionLeft;
	private TabGroupButton xDirectionRight;
	private TabGroupButton yDirectionUp;
	private TabGroupButton yDirectionDown;
	private JCheckBox enableSize;
	private JCheckBox enableRepeat;
	
	/**
	 * The tab and model must be stored before showWindow, because every panel builder reads them.
	 */
	public BackgroundPage(BackgroundTab tab, EditableBackground background, boolean isLocal)
	{			
		this.tab = tab;
		this.model = background;
		
		showWindow();
	}
	
	/**
	 * Every edit handler funnels through here, so dirtiness always belongs to the tab's document
	 * and not to the page.
	 */
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public EditableBackground getWorkingModel()
	{
		return model;
	}

	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	/**
	 * The order of these steps matters. initActions must run before createBottomBar binds buttons
	 * to the action fields. createCenterPanel must run before createEditorPanel, whose closing
	 * refreshEnableSize(true) can call refreshPreview and so needs previewPanel. verify() comes
	 * last so that all six fields exist.
	 */
	private void showWindow()
	{	
		setLayout(new BorderLayout());
				
		initActions();
		
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createEditorPanel(), BorderLayout.EAST);
		add(createFramePanel(), BorderLayout.WEST);
		
		add(createBottomBar(), BorderLayout.SOUTH);
		
		verify();
	}		

	public JPanel createCenterPanel()
	{
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBackground(Theme.LIGHT_BG_COLOR);
				
		centerPanel.setBorder(BorderFactory.createCompoundBorder
		(
			BorderFactory.createEmptyBorder(20, 20, 20, 20),
			BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1)
		));
						
		// This sets both previewPanel and scroller at once, because the editor column and
		// refreshPreview use previewPanel later.
		centerPanel.add(scroller = UI.createScrollPane(previewPanel = new PreviewPanel()));
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);		
		return centerPanel;
	}	
		
	/**
	 * Its preferred size follows the background's width and height, so the enclosing scroll pane
	 * shows scrollbars once the background is larger than the visible area.
	 */
	private class PreviewPanel extends JPanel
	{		
		public PreviewPanel()
		{
			setBackground(Theme.LIGHT_BG_COLOR.brighter());
			resize();	
		}
		

		/**
		 * Both sizes are taken from the model each time this runs. Callers must revalidate
		 * afterwards so the scroll pane picks up the change, which refreshPreview does.
		 */
		public void resize() {
			setPreferredSize(new Dimension(model.getWidth(), model.getHeight()));	
			setMinimumSize(new Dimension(model.getWidth(), model.getHeight()));
		}
		
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			// The current frame is scaled to the model's size and centred by integer halves. For
			// example, a panel 401 wide holding a 301-wide background gives 401/2 - 301/2 = 200 -
			// 150 = 50 as the left edge.
			g.drawImage(
					model.getAnimation().getCurrentImage(),
					getSize().width / 2 - model.getWidth() / 2, //keeps image centered when panel resizes
					getSize().height / 2 - model.getHeight() / 2,
					model.getWidth(), 
					model.getHeight(), 
					null);
		}
	}	
	
	/**
	 * The steps run in order: set the new size from the model, revalidate so the scroll pane lays
	 * out again, then repaint the image.
	 */
	public void refreshPreview()
	{
		previewPanel.resize();
		previewPanel.revalidate();
		previewPanel.repaint();
	}
	
	/**
	 * Builds the column from top to bottom: scroll speeds with direction pairs, the repeat toggle,
	 * parallax factors, and the resize toggle with width and height. Each field is created with
	 * this page as its verifier and is filled from the model before its listener is attached.
	 */
	public JPanel createEditorPanel()
	{
		editorPanel = new JPanel();
		editorPanel.setPreferredSize(new Dimension(RIGHT_WIDTH, 1));
		editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
		editorPanel.setBackground(Theme.EDITOR_BG_COLOR);
				
		editorPanel.setBorder(BorderFactory.createCompoundBorder
		(
			BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(8, 8, 8, 8)
		));
						
		JLabel scrollTitle = new JLabel(lang.get("bg.scroll.title"));
		scrollTitle.setForeground(Theme.TEXT_COLOR);
		scrollTitle.setFont(Fonts.getTitleBoldFont());
		scrollTitle.setAlignmentX(LEFT_ALIGNMENT);
        scrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
		editorPanel.add(scrollTitle);

		editorPanel.add(Box.createVerticalStrut(25));
		
		JLabel xScrollTitle = new JLabel(lang.get("bg.props.xscroll"));
		xScrollTitle.setForeground(Theme.TEXT_COLOR);
		xScrollTitle.setFont(Fonts.getBoldFont());
		xScrollTitle.setAlignmentX(LEFT_ALIGNMENT);
		editorPanel.add(xScrollTitle);
		
		Dimension fieldSize = new Dimension(50, 20);
		Dimension buttonSize = new Dimension(100, 24);
		Dimension sizeFieldSize = new Dimension(80, 20);

		editorPanel.add(Box.createVerticalStrut(15));
		
		xField = new AutoVerifyField(this, "");
		// Only the magnitude is shown. A velocity of -3.5 appears as 3.5, with Left selected by
		// the check below.
		xField.setText("" + Math.abs(model.getXVelocity()));
		xField.setBackground(null);
		xField.setOpaque(false);
		xField.setMinimumSize(fieldSize);
		xField.setPreferredSize(fieldSize);
		xField.setMaximumSize(fieldSize);
		// The listener is attached after setText, so filling in the initial value does not mark
		// the document dirty.
		xField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		// The group keeps Left and Right exclusive, and the check below selects one of them, so
		// exactly one is always on.
		ButtonGroup group = new ButtonGroup();		
		xDirectionLeft = new TabGroupButton(1, lang.get("scene.physics.left"));
		xDirectionRight = new TabGroupButton(3, lang.get("scene.physics.right"));
		xDirectionLeft.switchToBlueTheme();
		xDirectionRight.switchToBlueTheme();
		xDirectionLeft.setMaximumSize(buttonSize);
		xDirectionRight.setMaximumSize(buttonSize);
		
		group.add(xDirectionLeft);
		group.add(xDirectionRight);
		
		// A direction click only marks the document dirty; save() turns the choice into the sign
		// of the velocity.
		xDirectionLeft.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
			}			
		});
		
		xDirectionRight.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
			}			
		});
		
		// A zero velocity counts as Left, so a freshly loaded value of 0 shows "0.0" with Left
		// selected.
		if(model.getXVelocity() <= 0)
		{
			xDirectionLeft.setSelected(true);
		}
		else
		{
			xDirectionRight.setSelected(true);
		}
		
		JPanel buttonRow = new JPanel();
		buttonRow.setOpaque(false);	
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.add(xDirectionLeft);
		buttonRow.add(xDirectionRight);
		
		JPanel xRow = new JPanel();
		xRow.setOpaque(false);	
		xRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
		xRow.setLayout(new BoxLayout(xRow, BoxLayout.X_AXIS));
		xRow.add(xField);
		xRow.add(Box.createHorizontalStrut(15));
		xRow.add(buttonRow);
		xRow.add(Box.createHorizontalGlue());
		xRow.setAlignmentX(LEFT_ALIGNMENT);		
		editorPanel.add(xRow);
		
		editorPanel.add(Box.createVerticalStrut(15));
		JLabel yScrollTitle = new JLabel(lang.get("bg.props.yscroll"));
		yScrollTitle.setForeground(Theme.TEXT_COLOR);
		yScrollTitle.setFont(Fonts.getBoldFont());
		yScrollTitle.setAlignmentX(LEFT_ALIGNMENT);
		editorPanel.add(yScrollTitle);
		editorPanel.add(Box.createVerticalStrut(15));
		
		yField = new AutoVerifyField(this, "");
		yField.setText("" + Math.abs(model.getYVelocity()));
		yField.setBackground(null);
		yField.setOpaque(false);
		yField.setMinimumSize(fieldSize);
		yField.setPreferredSize(fieldSize);
		yField.setMaximumSize(fieldSize);
		yField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		// A new group is created so that Up and Down are exclusive only with each other, not with
		// the horizontal pair.
		group = new ButtonGroup();
		yDirectionUp = new TabGroupButton(1, lang.get("scene.physics.up"));
		yDirectionDown = new TabGroupButton(3, lang.get("scene.physics.down"));	
		yDirectionUp.switchToBlueTheme();
		yDirectionDown.switchToBlueTheme();
		yDirectionUp.setMaximumSize(buttonSize);
		yDirectionDown.setMaximumSize(buttonSize);
		
		group.add(yDirectionUp);
		group.add(yDirectionDown);		
		
		yDirectionUp.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
			}			
		});
		
		yDirectionDown.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
			}			
		});
		
		// As with the horizontal pair, zero or negative selects Up.
		if(model.getYVelocity() <= 0)
		{
			yDirectionUp.setSelected(true);
		}
		else
		{
			yDirectionDown.setSelected(true);
		}
		
		buttonRow = new JPanel();
		buttonRow.setOpaque(false);
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.add(yDirectionUp);
		buttonRow.add(yDirectionDown);
		
		JPanel yRow = new JPanel();
		yRow.setOpaque(false);		
		yRow.setLayout(new BoxLayout(yRow, BoxLayout.X_AXIS));
		yRow.add(yField);
		yRow.add(Box.createHorizontalStrut(15));
		yRow.add(buttonRow);
		yRow.add(Box.createHorizontalGlue());
		yRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
		yRow.setAlignmentX(LEFT_ALIGNMENT);
		editorPanel.add(yRow);
		
		editorPanel.add(Box.createVerticalStrut(25));
		JLabel repeatTitle = new JLabel(lang.get("bg.repeat.title"));		
		repeatTitle.setForeground(Theme.TEXT_COLOR);
		repeatTitle.setFont(Fonts.getTitleBoldFont());
		repeatTitle.setAlignmentX(LEFT_ALIGNMENT);		
		repeatTitle.setToolTipText(lang.get("bg.repeat.inst"));
	
		enableRepeat = new JCheckBox();
		enableRepeat.setOpaque(false);
		enableRepeat.setSelected(model.isRepeats());
		// The handler flips the model's flag instead of reading the box. It stays in step with the
		// checkbox only because both start from model.isRepeats() above. save() later writes the
		// checkbox state as well.
		enableRepeat.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
				model.setRepeats(!model.isRepeats());
				
				//parallax stuff only for repeating bgs
				boolean visibility = model.isRepeats();
				// These five components are created further down in this method. That is not a
				// problem, because this handler only runs on a user click after construction is
				// complete.
				xParaRow.setVisible(visibility);
				yParaRow.setVisible(visibility);
				parallaxTitle.setVisible(visibility);
				xParaScrollTitle.setVisible(visibility);
				yParaScrollTitle.setVisible(visibility);
			}
		});
		JPanel sRow = new JPanel();
		sRow.setOpaque(false);
		sRow.setLayout(new BoxLayout(sRow, BoxLayout.X_AXIS));		
		sRow.add(repeatTitle);
		sRow.add(Box.createHorizontalGlue());
		sRow.add(enableRepeat);
		sRow.setMaximumSize(new Dimension(500, 35));
		sRow.setAlignmentX(LEFT_ALIGNMENT);		
		editorPanel.add(sRow);
		
		editorPanel.add(Box.createVerticalStrut(25));
		parallaxTitle = new JLabel("Parallax Scrolling");
		parallaxTitle.setForeground(Theme.TEXT_COLOR);
		parallaxTitle.setFont(Fonts.getTitleBoldFont());
		parallaxTitle.setAlignmentX(LEFT_ALIGNMENT);
        parallaxTitle.setToolTipText(lang.get("bg.scroll.inst"));
		editorPanel.add(parallaxTitle);

		editorPanel.add(Box.createVerticalStrut(25));
		xParaScrollTitle = new JLabel("Horizontal Parallax Factor");
		xParaScrollTitle.setForeground(Theme.TEXT_COLOR);
		xParaScrollTitle.setFont(Fonts.getBoldFont());
		xParaScrollTitle.setAlignmentX(LEFT_ALIGNMENT);
        xParaScrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
		editorPanel.add(xParaScrollTitle);

		editorPanel.add(Box.createVerticalStrut(15));
		xParaField = new AutoVerifyField(this, "");
		// The horizontal parallax factor is shown as stored, sign included; the verifier rejects
		// negative text.
		xParaField.setText("" + model.getXParallaxFactor());
		xParaField.setBackground(null);
		xParaField.setOpaque(false);
		xParaField.setMinimumSize(fieldSize);
		xParaField.setPreferredSize(fieldSize);
		xParaField.setMaximumSize(fieldSize);
		xParaField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		xParaRow = new JPanel();
		xParaRow.setOpaque(false);	
		xParaRow.setLayout(new BoxLayout(xParaRow, BoxLayout.X_AXIS));
		xParaRow.add(xParaField);
		xParaRow.add(Box.createHorizontalGlue());
		xParaRow.add(Box.createHorizontalStrut(15));
		xParaRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
		xParaRow.setAlignmentX(LEFT_ALIGNMENT);		
		editorPanel.add(xParaRow);
		
		editorPanel.add(Box.createVerticalStrut(25));
		yParaScrollTitle = new JLabel("Vertical Parallax Factor");
		yParaScrollTitle.setForeground(Theme.TEXT_COLOR);
		yParaScrollTitle.setFont(Fonts.getBoldFont());
		yParaScrollTitle.setAlignmentX(LEFT_ALIGNMENT);
		yParaScrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
		editorPanel.add(yParaScrollTitle);

		editorPanel.add(Box.createVerticalStrut(15));
		yParaField = new AutoVerifyField(this, "");
		yParaField.setText("" + Math.abs(model.getYParallaxFactor()));
		yParaField.setBackground(null);
		yParaField.setOpaque(false);
		yParaField.setMinimumSize(fieldSize);
		yParaField.setPreferredSize(fieldSize);
		yParaField.setMaximumSize(fieldSize);
		yParaField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		yParaRow = new JPanel();
		yParaRow.setOpaque(false);	
		yParaRow.setLayout(new BoxLayout(yParaRow, BoxLayout.X_AXIS));
		yParaRow.add(yParaField);
		yParaRow.add(Box.createHorizontalGlue());
		yParaRow.add(Box.createHorizontalStrut(15));
		yParaRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
		yParaRow.setAlignmentX(LEFT_ALIGNMENT);		
		editorPanel.add(yParaRow);
		
		//parallax controls are only shown for repeating backgrounds
		boolean visibility = model.isRepeats();
		xParaRow.setVisible(visibility);
		yParaRow.setVisible(visibility);
		parallaxTitle.setVisible(visibility);
		xParaScrollTitle.setVisible(visibility);
		yParaScrollTitle.setVisible(visibility);
		
		editorPanel.add(Box.createVerticalStrut(35));
		
		JLabel sizeTitle = new JLabel(lang.get("bg.resize.title"));		
		sizeTitle.setForeground(Theme.TEXT_COLOR);
		sizeTitle.setFont(Fonts.getTitleBoldFont());
		sizeTitle.setAlignmentX(LEFT_ALIGNMENT);		
		sizeTitle.setToolTipText(lang.get("bg.resize.inst"));
	
		enableSize = new JCheckBox();
		enableSize.setOpaque(false);
		enableSize.setSelected(model.isResized());
		// Both size fields switch their enabled state by toggling, which works because they start
		// enabled exactly when the box starts checked. refreshEnableSize then either snaps the
		// model to the first frame's size or re-applies the typed size.
		enableSize.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDirty();
				wField.getTextField().setEnabled(!wField.getTextField().isEnabled());
				hField.getTextField().setEnabled(!hField.getTextField().isEnabled());
				refreshEnableSize(false);
			}
		});
		sRow = new JPanel();
		sRow.setOpaque(false);
		sRow.setLayout(new BoxLayout(sRow, BoxLayout.X_AXIS));	
		sRow.add(sizeTitle);
		sRow.add(Box.createHorizontalGlue());
		sRow.add(enableSize);
		sRow.setMaximumSize(new Dimension(500, 35));
		sRow.setAlignmentX(LEFT_ALIGNMENT);		

		editorPanel.add(sRow);

		JLabel xSizeTitle = new JLabel(lang.get("bg.props.width"));
		xSizeTitle.setForeground(Theme.TEXT_COLOR);
		xSizeTitle.setFont(Fonts.getBoldFont());
		xSizeTitle.setAlignmentX(LEFT_ALIGNMENT);
		
		wField = new AutoVerifyField(this, "");
		wField.setText("" + Math.abs(model.getWidth()));
		wField.setBackground(null);
		wField.setOpaque(false);
		wField.setMinimumSize(sizeFieldSize);
		wField.setPreferredSize(sizeFieldSize);
		wField.setMaximumSize(sizeFieldSize);
		wField.setAlignmentX(LEFT_ALIGNMENT);
		// The field is editable only while resizing is on. Otherwise the size follows the first
		// frame.
		wField.getTextField().setEnabled(model.isResized());
		// Every insert or delete calls refreshWidth, so a valid width reaches the model and the
		// preview while the user types, one keystroke at a time.
		wField.getTextField().getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				refreshWidth(false);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				refreshWidth(false);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}			
		});
		
		editorPanel.add(Box.createVerticalStrut(15));
		editorPanel.add(xSizeTitle);
		editorPanel.add(Box.createVerticalStrut(15));
		editorPanel.add(wField);
		
		JLabel ySizeTitle = new JLabel(lang.get("bg.props.height"));
		ySizeTitle.setForeground(Theme.TEXT_COLOR);
		ySizeTitle.setFont(Fonts.getBoldFont());
		ySizeTitle.setAlignmentX(LEFT_ALIGNMENT);
		
		hField = new AutoVerifyField(this, "");
		hField.setText("" + Math.abs(model.getHeight()));
		hField.setBackground(null);
		hField.setOpaque(false);
		hField.setMinimumSize(sizeFieldSize);
		hField.setPreferredSize(sizeFieldSize);
		hField.setMaximumSize(sizeFieldSize);
		hField.setAlignmentX(LEFT_ALIGNMENT);
		hField.getTextField().setEnabled(model.isResized());
		// Mirrors the width listener: each text change goes straight to refreshHeight.
		hField.getTextField().getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				refreshHeight(false);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				refreshHeight(false);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});

		editorPanel.add(Box.createVerticalStrut(15));
		editorPanel.add(ySizeTitle);
		editorPanel.add(Box.createVerticalStrut(15));
		editorPanel.add(hField);

		editorPanel.add(Box.createVerticalGlue());
		
		// The true flag applies the starting size without marking the document dirty.
		refreshEnableSize(true);
		
		return editorPanel;
	}
	
	/**
	 * A new listener is returned on each call, one per field. changedUpdate is left empty because
	 * it reports attribute changes, not text edits.
	 */
	private DocumentListener generalFieldListener()
	{
		return new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				setDirty();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				setDirty();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}		
		};
	}
	
	/**
	 * The document is marked dirty before parsing, so even unparseable text counts as an edit.
	 * Only values from 1 to Integer.MAX_VALUE - 1 reach the model. For example, "320" sets the
	 * width to 320, while "0", "" or "abc" leave the model and the preview as they were.
	 */
	public void refreshWidth(boolean isCreating)
	{
		Debug.log("Refreshing background width.");
		
		if(!isCreating)
		{
			setDirty();
		}
		
		try
		{
			int w = Integer.parseInt(wField.getText());
			
			if(w > 0 && w < Integer.MAX_VALUE)
			{
				model.setWidth(w);
				refreshPreview();
			}
		}
		
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Same rules as refreshWidth, applied to the height field and the model height.
	 */
	public void refreshHeight(boolean isCreating)
	{
		Debug.log("Refreshing background height.");
		
		if(!isCreating)
		{
			setDirty();
		}
		
		try
		{
			int h = Integer.parseInt(hField.getText());
			
			if(h > 0 && h < Integer.MAX_VALUE)
			{
				model.setHeight(h);
				refreshPreview();
			}
		}
		
		catch(Exception e)
		{
		}
	}
	
	/**
	 * With resizing off, the model size is reset to the first frame's image. For example, a
	 * 320x240 first frame gives resetSize(320, 240). An empty animation or a null image leaves the
	 * size alone. With resizing on, the typed width and height are applied again.
	 */
	public void refreshEnableSize(boolean isCreating)
	{
		if(!enableSize.isSelected())
		{
			EditableAnimation anim = model.getAnimation();
						
			if(anim.getNumFrames() > 0)
			{
				Image img = anim.getImage(0);
				
				if(img != null)
				{
					int w = img.getWidth(null);
					int h = img.getHeight(null);
					model.resetSize(w, h);
					refreshPreview();
				}
			}
		}
		
		//if we selected size tickbox
		else
		{
			refreshWidth(isCreating);
			refreshHeight(isCreating);
		}
	}
	
	/**
	 * The frame list edits the model's own animation object, so frame changes show in the preview
	 * without copying anything.
	 */
	public JPanel createFramePanel()
	{
		framePanel = new JPanel();
		framePanel.setPreferredSize(new Dimension(LEFT_WIDTH, 1));
		framePanel.setLayout(new BorderLayout());
		framePanel.setBorder(UI.createShadowBorder(false, false, false, true));
		
		animPanel = new AnimationEditor(getDocument(), this, model.getAnimation(), 164, 142);
		
		framePanel.setBackground(Theme.EDITOR_BG_COLOR);		
		framePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);
		
		return framePanel;
	}
	
	/**
	 * Builds a gradient bar of icon buttons for add, remove, edit and external edit, plus a gear
	 * button that opens a popup. WindowDragger lets the user drag the main window by this bar.
	 */
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		new WindowDragger(SW.get(), bottomBar);
		
		Dimension d = new Dimension(30, 23);
	
		GroupButton addButton = new GroupButton(1);
		// setAction copies the action's name into the button text, so the text is cleared
		// afterwards to leave an icon-only button. Reversing these two calls would bring the label
		// back.
		addButton.setAction(addFrame);
		addButton.setText("");
		addButton.setIcon(MacIcons.PLUS);
		addButton.setTargetHeight(23);
		addButton.setMargin(new Insets(0,0,0,0));
		addButton.setMinimumSize(d);
		addButton.setPreferredSize(d);
		addButton.setMaximumSize(d);
		
		GroupButton removeButton = new GroupButton(3);
		removeButton.setAction(removeFrame);
		removeButton.setText("");
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setTargetHeight(23);
		removeButton.setMargin(new Insets(0,0,0,0));
		removeButton.setMinimumSize(d);
		removeButton.setPreferredSize(d);
		removeButton.setMaximumSize(d);
		
		GroupButton dButton = new GroupButton(0);
		dButton.setAction(editFrame);
		dButton.setText("");		
		dButton.setIcon(Loader.loadPunchIcon("res/common/edit.png"));
		dButton.setTargetHeight(23);
		dButton.setMargin(new Insets(0,0,0,0));
		dButton.setMinimumSize(d);
		dButton.setPreferredSize(d);
		dButton.setMaximumSize(d);
		
		GroupButton eButton = new GroupButton(0);
		eButton.setAction(addFrameExternal);
		eButton.setText("");		
		eButton.setIcon(Loader.loadPunchIcon("res/designer/color.png"));
		eButton.setTargetHeight(23);
		eButton.setMargin(new Insets(0,0,0,0));
		eButton.setMinimumSize(d);
		eButton.setPreferredSize(d);
		eButton.setMaximumSize(d);
		
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(addButton);
		bottomBar.add(removeButton);
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(dButton);
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(eButton);
		bottomBar.add(Box.createHorizontalGlue());
		
		//-----------------------
		
		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0,0,0,0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);	
		
		// The popup is filled once, through the JComponent overload of mountMenu, with the same
		// four frame actions as the buttons.
		final JPopupMenu popup = new JPopupMenu();
		mountMenu(popup);
		
		class PopupListener extends MouseAdapter 
	    {
			@Override
			public void mousePressed(MouseEvent e) 
			{
	            maybeShowPopup(e);
	        }
				
			private void maybeShowPopup(MouseEvent e) 
			{
	            // The menu opens on mouse press, anchored just below the gear button: its y offset
	            // is the button's own height.
	            popup.show(e.getComponent(), 0, act.getSize().height);
	        }
	    }
		
		act.addMouseListener(new PopupListener());
		
		bottomBar.add(act);
		bottomBar.add(Box.createHorizontalStrut(20));
		
		return bottomBar;
	}
	
	/*
	 * Context menu.
	 */
	public void mountMenu(JComponent editMenu)
	{
		JMenuItem item;
		
		editMenu.add(item = MenuHelper.createMenuItem(addFrame));
		editMenu.add(item = MenuHelper.createMenuItem(removeFrame));
		editMenu.add(item = MenuHelper.createMenuItem(editFrame));
		editMenu.add(item = MenuHelper.createMenuItem(addFrameExternal));
	}
	
	/*
	 * Menu Bar menu.
	 */
	public void mountMenu(JMenu editMenu)
	{
		JMenuItem item;
		
		editMenu.add(item = MenuHelper.createMenuItem(addFrame));
		editMenu.add(item = MenuHelper.createMenuItem(editFrame));
		editMenu.add(item = MenuHelper.createMenuItem(removeFrame));
		editMenu.add(item = MenuHelper.createMenuItem(addFrameExternal));
	}
	
	//------------------------------------------------------------------------
	
	public void initActions()
	{
		addFrame = Actions.getAction("sprite.menu.addframe").getCopy();
		editFrame = Actions.getAction("sprite.menu.editframe").getCopy();
		removeFrame = Actions.getAction("sprite.menu.removeframe").getCopy();
		addFrameExternal = Actions.getAction("sprite.menu.addframe.pencyl").getCopy();
		
		addFrame.setListener(this);
		editFrame.setListener(this);
		removeFrame.setListener(this);
		addFrameExternal.setListener(this);
		
		rename = Actions.getAction("bg.rename").getCopy();
		resize = Actions.getAction("bg.resize").getCopy();
		scroll = Actions.getAction("bg.scroll").getCopy();
		preview = Actions.getAction("bg.preview").getCopy();
		
		rename.setListener(this);
		resize.setListener(this);
		scroll.setListener(this);
		preview.setListener(this);
	}

	/**
	 * The page must not be used after this, because model, animPanel and every action field are
	 * null and most methods would throw.
	 */
	public void dispose()
	{	
		removeAll();
		
		animPanel.dispose();
		
		addFrame.removeListener(this);
		editFrame.removeListener(this);
		removeFrame.removeListener(this);
		addFrameExternal.removeListener(this);
		
		rename.removeListener(this);
		resize.removeListener(this);
		scroll.removeListener(this);
		preview.removeListener(this);
		
		animPanel = null;
		previewPanel = null;
		model = null;
		
		addFrame = null;
		editFrame = null;
		removeFrame = null;
		addFrameExternal = null;
		
		rename = null;
		resize = null;
		scroll = null;
		preview = null;
	}
	
	/* Action Listener */
	
	public void actionPerformed(ActionEvent e)
	{	
		String msg = e.getActionCommand();
		int index = animPanel.getSelectedIndex();
		
		if(index != -1)
		{
			if(msg.equals(lang.get("sprite.menu.editframe")))
			{
				SW.get().getApp().getTaskManager().preShowDialog(false);
				
				int indices[] = animPanel.getSelectedIndices();
				
				if(indices.length > 1)
				{
					editFrames(indices);
				}
				
				else
				{
					editFrame(index);
				}
				
				SW.get().getApp().getTaskManager().postShowDialog(false);
			}
			
			else if(msg.equals(lang.get("sprite.menu.removeframe")))
			{
				removeFrames();
			}
		}
		
		if(msg.equals(lang.get("sprite.menu.addframe")))
		{
			SW.get().getApp().getTaskManager().preShowDialog(false);
			
			newFrame();
			
			SW.get().getApp().getTaskManager().postShowDialog(false);
		}
		
		//this is a pencyl image
		if(msg.equals(lang.get("sprite.menu.addframe.pencyl")))
		{
			// The placeholder is transparent and takes the first frame's size, or 64x64 when there
			// are no frames. It is appended as a frame with duration 100 before being handed to
			// the external image editor.
			int width = 64, height = 64;
			
			if(model.getAnimation().getNumFrames() > 0)
			{
				//place holder frame
				width = model.getAnimation().getImage(0).getWidth(null);
				height = model.getAnimation().getImage(0).getHeight(null);
			}
			
			Image img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			
			Frame frame = new Frame(img, 100);
			
			model.getAnimation().addFrame(frame);
			animPanel.refresh();
			setDirty();
			
			ExternalAppLauncher.sendToImageEditor(animPanel, frame, model, this);
		}
	}
	
	/**
	 * The confirmation text depends on the number of selected frames. For a single frame, the
	 * prompt names it by its index. When reached through actionPerformed a frame is always
	 * selected, so indices[0] exists. Frames are removed only if the user answers yes, and the
	 * preview is then repainted because the current image may have changed.
	 */
	public void removeFrames()
	{
		int indices[] = animPanel.getSelectedIndices();
		
		int result;
		
		if(indices.length > 1)
		{
			result = UI.showYesNoPrompt(
					lang.get("globals.confirmdelete2", new String[] {lang.get("sprite.frame.name.multi")}),
					"",
					lang.get("globals.remove"),
					lang.get("globals.noremove"));
		}
		
		else
		{
			result = UI.showYesNoPrompt(
					lang.get("globals.confirmdelete", new String[] {lang.get("sprite.frame.name", new String[] {"" + indices[0]})}),
					"",
					lang.get("globals.remove"),
					lang.get("globals.noremove"));
		}
		
		if(UI.choseYes(result))
		{
			setDirty();
			animPanel.removeSelectedImages();
			refreshPreview();
		}
	}

	/**
	 * Nothing is written unless all six fields verify. The sign comes from the direction buttons:
	 * "2.5" with Left gives -2.5, and with Right gives 2.5. Width and height are written from the
	 * fields, and both flags are taken from the checkboxes.
	 */
	public void save()
	{	
		if (verify())
		{
			double multX = 1;
			double multY = 1;
			
			if(xDirectionLeft.isSelected())
			{
				multX = -1;
			}
			
			if(yDirectionUp.isSelected())
			{
				multY = -1;
			}
			
			double xv = multX * Double.parseDouble(xField.getText().trim());
			double yv = multY * Double.parseDouble(yField.getText().trim());
			
			model.setXVelocity(xv);
			model.setYVelocity(yv);
			
			model.setXParallaxFactor(Double.parseDouble(xParaField.getText().trim()));
			model.setYParallaxFactor(Double.parseDouble(yParaField.getText().trim()));
			
			model.setWidth(Integer.parseInt(wField.getText().trim()));
			model.setHeight(Integer.parseInt(hField.getText().trim()));
			
			model.setResized(enableSize.isSelected());
			model.setRepeats(enableRepeat.isSelected());
		}
	}
	
	/**
	 * A left-button double press opens the single-frame editor for the selected frame; any other
	 * press is ignored.
	 */
	public void mousePressed(MouseEvent e)
	{	
		int clickCount = e.getClickCount();
		int index = animPanel.getSelectedIndex();
		
		if(index != -1)
		{
			if(e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
			{
				editFrame(index);
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
	
	/**
	 * This assumes the frame list's model is a DefaultListModel; any other type makes the cast
	 * throw. Edit and Remove are enabled only while at least one frame exists.
	 */
	public void refreshButtonStates()
	{
		if(((DefaultListModel) animPanel.getModel()).getSize() > 0)
		{
			hasFrames();
		}
		
		else
		{
			noFrames();
		}
	}
	
	public void noFrames()
	{
		editFrame.setEnabled(false);
		removeFrame.setEnabled(false);
	}
	
	public void hasFrames()
	{
		editFrame.setEnabled(true);
		removeFrame.setEnabled(true);
	}
	
	/**
	 * Once the import dialog has been shown and disposed, the frame list and preview are
	 * refreshed, and the model is flagged so it will be written out.
	 */
	public void newFrame()
	{	
		FrameImportDialog editor = new FrameImportDialog(getDocument(), SW.get(), model.getAnimation(), true);
		editor.setVisible(true);
		editor.dispose();
		
		animPanel.refresh();
		refreshPreview();
		
		setDirty();
		model.markAsMustWrite();
	}
	
	/**
	 * The same as newFrame, but wrapped in the task manager's dialog hooks.
	 */
	public void importStrip()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		newFrame();
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		setDirty();
		model.markAsMustWrite();
	}
	
	/**
	 * The frame is fetched with the current game's mobile-project flag, then passed with its index
	 * and animation to the edit dialog.
	 */
	private void editFrame(int index)
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		FrameEditDialog editor = new FrameEditDialog(getDocument(), SW.get());
		editor.reset(index, model.getAnimation().getFrame(index, G.getGame().isMobileProject()), model.getAnimation());
		editor.setVisible(true);
		editor.dispose();
		
		SW.get().getApp().getTaskManager().postShowDialog(false);		

		setDirty();
		model.markAsMustWrite();
	}
	
	/**
	 * The dialog gets the animation and every selected index. The model is marked dirty and
	 * must-write afterwards, whatever the dialog did.
	 */
	private void editFrames(int[] indices)
	{		
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		MultiFrameEditDialog editor = new MultiFrameEditDialog(getDocument(), SW.get(), model.getAnimation(), indices);
		editor.setVisible(true);
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		setDirty();
		model.markAsMustWrite();		
	}
	
	/**
	 * Puts the selected frame's image on the system clipboard. No clipboard owner is given, so no
	 * lost-ownership callback follows.
	 */
	public void copyImage() 
	{
		ImageSelection imgSel = new ImageSelection(model.getAnimation().getImage(animPanel.getSelectedIndex()));       
	    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
	}
	
	/**
	 * A Transferable that offers exactly one flavor, DataFlavor.imageFlavor, and returns the
	 * stored image for it.
	 */
	public static  class ImageSelection implements Transferable 
	{
		  private Image image;
		  public ImageSelection(Image image) 
		  {
		      this.image = image;
		  }
		  // Returns supported flavors
		  
		  public DataFlavor[] getTransferDataFlavors() 
		  {
		    return new DataFlavor[]{DataFlavor.imageFlavor};
		  }
		  
		  // Returns true if flavor is supported
		  public boolean isDataFlavorSupported(DataFlavor flavor) 
		  {
		      return DataFlavor.imageFlavor.equals(flavor);
		  }
		  
		  // Returns image
		  public Object getTransferData(DataFlavor flavor) 
		  	throws UnsupportedFlavorException, IOException 
		  {
		      // Any other flavor is rejected with UnsupportedFlavorException, as the Transferable
		      // contract requires.
		      if (!DataFlavor.imageFlavor.equals(flavor)) 
		      {
		          throw new UnsupportedFlavorException(flavor);
		      }
		      
		      return image;
		  }
	}
		
	/**
	 * A pasted image becomes a new frame with duration 100, appended at the end. The last list
	 * index is then selected so the new frame is highlighted.
	 */
	public void pasteImage() 
	{
		Image img = getImageFromClipboard();
		
		if(img != null)
		{
			Frame newFrame = new Frame(img, 100);
			model.getAnimation().addFrame(newFrame);
			animPanel.refresh();
			setDirty();
			model.markAsMustWrite();
			
			animPanel.setSelectedIndex(animPanel.getModel().getSize()-1);
		}
	}
	
	/**
	 * Returns null, after logging an error, when the clipboard is empty, offers no image flavor,
	 * or fails to deliver the image.
	 */
	public Image getImageFromClipboard() 
	{
		Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		
		if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) 
		{
			try 
			{
				return (Image) transferable.getTransferData(DataFlavor.imageFlavor);
			} 
			
			catch (UnsupportedFlavorException e) 
			{
				Debug.error(e);
				return null;
			} 
			
			catch (IOException e) 
			{
				Debug.error(e);
				return null;
			}
		}
		
		else
		{
			Debug.error("AnimationPane: getImageFromClipboard: That wasn't an image!");
			return null;
		}
	}

	/**
	 * The fields are checked in a fixed order, and the check stops at the first one that fails.
	 */
	private boolean verify()
	{
		if(!xField.verify())
		{
			return false;
		}
		
		if(!yField.verify())
		{
			return false;
		}
		
		if(!wField.verify())
		{
			return false;
		}
		
		if(!hField.verify())
		{
			return false;
		}
		
		if(!xParaField.verify())
		{
			return false;
		}
		
		if(!yParaField.verify())
		{
			return false;
		}
		
		return true;
	}

	//FieldVerifier
	
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		if(xField == null || yField == null || wField == null || hField == null)
		{
			return false;
		}
		
		if (xField.getTextField() == field || yField.getTextField() == field
			|| xParaField.getTextField() == field || yParaField.getTextField() == field)
		{
			
			return checkScrollField(text);
		}
		
		else
		{
			return checkSizeField(text);
		}
	}
	
	/**
	 * Accepts any non-blank text that parses as a double of zero or more. For example, "1.5" and
	 * "1e3" pass, while "-1", "   " and "abc" fail.
	 */
	private boolean checkScrollField(String text)
	{
		boolean result = text != null && text.trim().length() > 0;
		
		if(!result)
		{
			return false;
		}
		
		try
		{
			//The value must not be negative
			double val = Double.parseDouble(text);
			
			if(val < 0)
			{
				return false;
			}
			
			return true;
		}
		
		catch(NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * Accepts any text that Integer.parseInt accepts, such as "320" or "-5". Because parseInt does
	 * not trim, " 5" fails. Non-positive values pass here, but refreshWidth and refreshHeight do
	 * not copy them to the model.
	 */
	private boolean checkSizeField(String text)
	{
		boolean result = text != null && text.trim().length() > 0;
		
		if(!result)
		{
			return false;
		}
		
		try
		{
			//Must be an integer
			Integer.parseInt(text);
			
			return true;
		}
		
		catch(NumberFormatException e)
		{
			return false;
		}
	}
}
