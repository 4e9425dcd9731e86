/*
 * Abstract base for the program's modal, undecorated dialogs. Every constructor goes through init,
 * which makes the window transparent, binds Escape to cancel and calls initContents to build the
 * title bar, close button and panels, then sizes the dialog and centres it over its owner.
 * Subclasses supply cancel, the button panel, the content panel and an optional toolbar.
 * createButtonPanel, and createContentPanel when enabled, run inside this constructor, before any
 * subclass constructor body has set its fields. On Mac OS X the close button sits on the left,
 * corners may be curved, and the size gets extra margin.
 */
package callera.sw.util.dg;

import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.widgets.WindowDragger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import callera.sw.util.Util;
import callera.sw.util.comp.CurvedTitlePanel;

/*
 * Acts as a generic super class for dialog boxes. It sets up the
 * basic panels and handles cancellation logic.
 */

public abstract class CalleraDialog extends JDialog
{			
	/**
	 * Colour of the 2-pixel matte border drawn on dialogs that are not curved; it is also passed
	 * to the title panel.
	 */
	protected Color borderColor;
	protected CurvedTitlePanel title;
	
	private static final Icon CLOSE_ICON =
	    new ImageIcon(CalleraDialog.class.getResource("/com/explodingpixels/macwidgets/images/close.png"));
	
	private static final Icon CLOSE_HOVER_ICON =
	    new ImageIcon(CalleraDialog.class.getResource("/com/explodingpixels/macwidgets/images/close_hover.png"));
	
	private static final Icon CLOSE_PRESSED_ICON =
	    new ImageIcon(CalleraDialog.class.getResource("/com/explodingpixels/macwidgets/images/close_pressed.png"));
	
	/**
	 * Both this button and the Escape binding route to cancel().
	 */
	private final JButton close = new JButton(CLOSE_ICON);
	/**
	 * Added to every side of the requested size, on Mac OS X only, so width and height each grow
	 * by 16.
	 */
	private static final int SHADOW_SIZE = 8;	
	
	/**
	 * Holds the title panel and any toolbar, and serves as the handle for dragging the window.
	 */
	protected JPanel northPanel;
	protected JPanel buttonPanel;
	
	public CalleraDialog(JFrame owner, String title, int width, int height, Color borderColor)
	{
		// Modal, so a later setVisible(true) blocks the caller until the dialog is hidden.
		super(owner, true);
		init(title, width, height, borderColor, true, true);
	}
	
	public CalleraDialog(JFrame owner, String title, int width, int height, Color borderColor, boolean initContent)
	{
		super(owner, true);
		init(title, width, height, borderColor, initContent, true);
	}
	
	public CalleraDialog(JFrame owner, String title, int width, int height, Color borderColor, boolean initContent, boolean curved)
	{
		super(owner, true);
		init(title, width, height, borderColor, initContent, curved);
	}
	
	public CalleraDialog(JDialog owner, String title, int width, int height, Color borderColor, boolean initContent)
	{
		super(owner, true);
		init(title, width, height, borderColor, initContent, true);
	}
	
	private void init(String title, int width, int height, Color borderColor, boolean initContent, boolean curved)
	{										
		// Curved corners are kept only on Mac OS X; elsewhere curved becomes false whatever the
		// caller passed.
		curved &= Util.isMacOSX();
		
		JRootPane rootPane = getRootPane();
		
		//Register "ESC" to Escape the Dialog
		
		rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
		
		// Bound in the ancestor-of-focused map so that Escape reaches cancel() whichever child
		// holds focus.
		InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "escape");
		
		ActionMap aMap = rootPane.getActionMap();
		aMap.put("escape", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		rootPane.setOpaque(false);
		rootPane.setBackground(new Color(0, 0, 0, 0));
		
		this.borderColor = borderColor;
				
		// Must come before pack(), which makes the window displayable, and before the translucent
		// background below, which decorated windows reject.
		setUndecorated(true);
		setResizable(false);
		setLayout(new BorderLayout());		
		setBackground(new Color(0, 0, 0, 0));
			
		initContents(title, borderColor, initContent, curved);
				
		if(Util.isMacOSX())
		{		
			// Example: a 550 by 170 request becomes 566 by 186 on Mac OS X.
			width += 2 * SHADOW_SIZE;
			height += 2 * SHADOW_SIZE;
		}
		
		setPreferredSize(new Dimension(width, height));		
		
		pack();
		setLocationRelativeTo(getOwner());	
	}
	
	/**
	 * Unlike init, applies the size as given, with no shadow margin, then centres the dialog again
	 * over its owner.
	 */
	public void resizeAfter(int width, int height)
	{			
		setSize(new Dimension(width, height));		
		setPreferredSize(new Dimension(width, height));
		setLocationRelativeTo(getOwner());	
	}

	protected void initContents(String title, Color borderColor, boolean initContent, boolean curved)
	{		
		JPanel wrapper = new JPanel();
		
		wrapper.setLayout(new BorderLayout());
		wrapper.setOpaque(false);
		wrapper.setBackground(new Color(0, 0, 0, 0));
		
		// Off Mac OS X, curved is already false, so this reduces to drawing the border whenever
		// the dialog is not curved.
		if(!Util.isMacOSX() || !curved)
		{
			wrapper.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, borderColor));
		}
		
		setContentPane(wrapper);
		
		this.title = new CurvedTitlePanel(title, borderColor, curved);

		northPanel = new JPanel();
		northPanel.setOpaque(false);
		northPanel.setBackground(new Color(0, 0, 0, 0));
		northPanel.setLayout(new BorderLayout());
		northPanel.add(this.title, BorderLayout.CENTER);
		
		// The close button and a spacer of the same width go on opposite sides, which keeps the
		// title centred.
		if(Util.isMacOSX())
		{	
			this.title.add(close, BorderLayout.WEST);
			this.title.add(MacWidgetFactory.createSpacer(close.getPreferredSize().width, 0), BorderLayout.EAST);
		}
		
		else
		{
			this.title.add(close, BorderLayout.EAST);
			this.title.add(MacWidgetFactory.createSpacer(close.getPreferredSize().width, 0), BorderLayout.WEST);	
		}
		
		close.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		close.setVerticalAlignment(SwingConstants.CENTER);
		
		close.setOpaque(false);
        close.setFocusable(false);	
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.setRolloverIcon(CLOSE_HOVER_ICON);
		close.setPressedIcon(CLOSE_PRESSED_ICON);
        
        close.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		cancel();
        	}
        });

		// The window has no native frame, so this lets the user move it by dragging the title
		// area.
		new WindowDragger(this, northPanel);
		
		// The default createToolbar returns null, so no toolbar row is added unless a subclass
		// overrides it.
		JPanel t = createToolbar();
		
		if(t != null)
		{
			northPanel.add(createToolbar(), BorderLayout.SOUTH);
		}
		
		add(northPanel, BorderLayout.NORTH);
		add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);		
		
		// Subclasses whose content reads their own fields pass false and add the content
		// themselves after super returns.
		if(initContent)
		{
			add(createContentPanel(), BorderLayout.CENTER);
		}
	}
	
	protected void paintComponent(Graphics g)
	{
		
	}
	
	public void setTitle(String title)
	{
		this.title.setTitle(title);
	}
	
	/**
	 * Only the button is hidden; Escape still calls cancel().
	 */
	public void hideCloseButton()
	{
		close.setVisible(false);
		title.reset();
	}
	
	public abstract void cancel();
	
	public abstract JComponent createContentPanel();
		
	public abstract JPanel createButtonPanel();
	
	public JPanel createToolbar()
	{
		return null;
	}		
}
