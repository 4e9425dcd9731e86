/*
 * Gathers the app's shared Swing helpers: modal prompts and their result tests, labels, scroll
 * panes, toolbar, group and toggle buttons, menu items, dockable frames, form rows and file
 * choosers. Prompts are parented to the main window from SW.get() and read default button text
 * from the language pack. YesNoCancelDialog and YesCancelDialog show a prompt and then route the
 * answer through choseYes, choseNo and choseCancel. Button and menu factories branch on
 * Util.isMacOSX(), and the file choosers also check Util.isWindows(), to pick native widgets or
 * Swing widgets.
 */
package callera.sw.util;

import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;
import com.explodingpixels.painter.ImagePainter;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.loc.LanguagePack;
import callera.sw.loc.Mnemonic;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.GroupToggleButton;
import callera.sw.util.dg.YesNoCancelQuestionDialog;
import callera.sw.util.dg.YesNoQuestionDialog;
import callera.sw.util.dg.YesNoQuestionPanel;
import callera.sw.util.filechooser.GenericFileFilter;

public class UI 
{
	/**
	 * Loaded once, when the class is first used; it supplies the localized default button labels
	 * for the prompt overloads.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	public static void showErrorPrompt(String msg)
	{
		JOptionPane.showMessageDialog(SW.get(), msg, "",  JOptionPane.ERROR_MESSAGE);
	}
	
	public static void showMessagePrompt(String msg)
	{
		JOptionPane.showMessageDialog(SW.get(), msg, "", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Uses the localized "yes" and "no" labels and makes the first button the default.
	 */
	public static int showYesNoPrompt(String title, String msg)
	{	
		return showYesNoPrompt(title, msg, lang.get("globals.yes"), lang.get("globals.no"));
	}
	
	/**
	 * Returns a panel instead of blocking. The yes or no Runnable handles the answer, so there is
	 * no int result to test with choseYes.
	 */
	public static JPanel showYesNoPromptAsPanel(String title, String msg, String yesText, String noText, Runnable yes, Runnable no)
	{	
		return new YesNoQuestionPanel(title, title, msg, new String[]{yesText, noText}, true, yes, no);
	}
	
	//For the case when "Yes" and "No" don't make sense
	public static int showYesNoPrompt(String title, String msg, String yesText, String noText)
	{	
		// The title is passed as both of the dialog's first two arguments. The true argument makes
		// the first button the default.
		return new YesNoQuestionDialog(title, title, msg, new String[]{yesText, noText}, true).getResult();
	}
	
	public static int showYesNoPrompt(String title, String msg, String yesText, String noText, boolean yesDefault)
	{	
		return new YesNoQuestionDialog(title, title, msg, new String[]{yesText, noText}, yesDefault).getResult();
	}
	
	public static int showYesCancelPrompt(String title, String msg)
	{	
		return showYesCancelPrompt(title, msg, lang.get("globals.yes"), lang.get("globals.cancel"));
	}
	
	public static int showYesCancelPrompt(String title, String msg, String yesText, String cancelText)
	{		
		return new YesNoQuestionDialog(title, title, msg, new String[]{yesText, cancelText}, true).getResult();
	}
	
	public static int showYesNoCancelPrompt(String title, String msg)
	{	
		return showYesNoCancelPrompt(title, msg, lang.get("globals.yes"), lang.get("globals.no"), lang.get("globals.cancel"));
	}
	
	public static int showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText)
	{
		return new YesNoCancelQuestionDialog(title, title, msg, new String[]{yesText, noText, cancelText}).getResult();
	}
	
	/**
	 * Parented to null, so it does not need SW.get(). It returns a standard JOptionPane YES_NO
	 * result, which choseYes can test.
	 */
	public static int showHeadlessYesNoPrompt(String msg)
	{
        return JOptionPane.showConfirmDialog(null, msg, "", JOptionPane.YES_NO_OPTION);
	}
	
	public static boolean choseYes(int result)
	{
		return result == JOptionPane.YES_OPTION;
	}
	
	public static boolean choseNo(int result)
	{
		// Compares against the literal 2, not against a JOptionPane constant.
		return result == 2;
	}
	
	public static boolean choseCancel(int result)
	{
		// Any result that is neither yes nor 2 counts as cancel. That includes results from
		// dialogs closed without a button press.
		return !choseYes(result) && !choseNo(result);
	}
	
	/**
	 * Subclass this to react to a three-way prompt. The prompt and the matching callback all run
	 * inside the constructor, so the callbacks run before the subclass's own field initializers
	 * and constructor body.
	 */
	public static abstract class YesNoCancelDialog
	{		
		/**
		 * Stays true after yes or no and becomes false only on cancel. Callers read it after
		 * construction to decide whether to go on.
		 */
		public boolean toReturn = true;
		
		public YesNoCancelDialog(String question, String msg)
		{
			int result = UI.showYesNoCancelPrompt( 
				question,
				msg);
			
			if(UI.choseYes(result))
			{
				choseYes();
			}
			else if(UI.choseNo(result))
			{
				choseNo();
			}
			else
			{
				choseCancel();
				// This is set after choseCancel returns, so toReturn is still true while
				// choseCancel is running.
				toReturn = false;
			}
		}
		
		public YesNoCancelDialog(String question, String msg, String yesText, String noText, String cancelText)
		{
			int result = UI.showYesNoCancelPrompt( 
				question,
				msg,
				yesText,
				noText,
				cancelText);
			
			if(UI.choseYes(result))
			{
				choseYes();
			}
			else if(UI.choseNo(result))
			{
				choseNo();
			}
			else
			{
				choseCancel();
				toReturn = false;
			}
		}		
		
		public abstract void choseYes();
		public abstract void choseNo();
		public abstract void choseCancel();
	}
	
	/**
	 * Two-way version of YesNoCancelDialog. Any result other than yes, including a closed window,
	 * calls choseCancel.
	 */
	public static abstract class YesCancelDialog
	{
		public YesCancelDialog(String question, String msg)
		{			
			int result = UI.showYesCancelPrompt( 
				question,
				msg);
			
			if(UI.choseYes(result))
			{
				choseYes();
			}
			else
			{
				choseCancel();
			}
		}
		
		public YesCancelDialog(String question, String msg, String yesText, String cancelText)
		{			
			int result = UI.showYesCancelPrompt( 
				question,
				msg,
				yesText,
				cancelText);
			
			if(UI.choseYes(result))
			{
				choseYes();
			}
			else
			{
				choseCancel();
			}
		}
		
		public abstract void choseYes();
		public abstract void choseCancel();
	}
	
	public static JLabel createLabel(String text)
	{
		// Wraps the text in JIDE StyledLabelBuilder markup so it renders in white.
		return StyledLabelBuilder.createStyledLabel("{" + text + ":f:white}");
	}
	
	public static JLabel createBoldLabel(String text)
	{
		// Empty text gives a plain JLabel with default font and colour. Null text throws at
		// length().
		if(text.length() == 0)
		{
			return new JLabel();
		}
		
		else
		{
			JLabel label = new JLabel(text);
			label.setFont(Fonts.getBoldFont());
			label.setForeground(Color.WHITE);
			return label;
		}
	}
	
	public static JScrollPane createScrollPane(Component component)
	{
		// The vertical scrollbar is always shown, so the content width does not jump when
		// scrolling becomes needed.
		JScrollPane pane = new JScrollPane(component);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// makeIAppScrollPane may return a different pane object, which is why pane is reassigned
		// before it is configured further.
		pane = IAppWidgetFactory.makeIAppScrollPane(pane);
		
		// A 24-pixel step per arrow click or wheel notch, on both axes.
		pane.getHorizontalScrollBar().setUnitIncrement(24);
		pane.getVerticalScrollBar().setUnitIncrement(24);
		
		// Fills the lower-right gap where the two scrollbars meet with the library's own corner
		// image, sized to that image.
		pane.setCorner
		(
			"LOWER_RIGHT_CORNER", 
			new ImageComp(new ImageIcon(IAppWidgetFactory.class.getResource("/com/explodingpixels/macwidgets/images/iapp_scrollpane_corner.png")).getImage())
		);
		
		return pane;
	}
	
	public static JScrollPane createScrollPaneWithBorder(Component component)
	{
		// Built with the same steps as createScrollPane: scrollbar policy, iApp styling, 24-pixel
		// increments and corner image.
		JScrollPane pane = new JScrollPane(component);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pane = IAppWidgetFactory.makeIAppScrollPane(pane);
		
		pane.getHorizontalScrollBar().setUnitIncrement(24);
		pane.getVerticalScrollBar().setUnitIncrement(24);
		
		pane.setCorner
		(
			"LOWER_RIGHT_CORNER", 
			new ImageComp(new ImageIcon(IAppWidgetFactory.class.getResource("/com/explodingpixels/macwidgets/images/iapp_scrollpane_corner.png")).getImage())
		);
		
		return pane;
	}
	
	public static JComponent createSmallButton(SAction action, Icon icon, ActionListener listener)
	{
		// The listener handles clicks. The action itself is not attached, and only its
		// ACTION_COMMAND_KEY value is copied so the listener can tell buttons apart.
		JComponent button = MacButtonFactory.createGradientButton(icon, listener);
		button.setBorder(BorderFactory.createEmptyBorder());
		((JButton) button).setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));	
		return button;
	}
	
    public static AbstractButton createMacButton(SAction a)
    {
    	// Uses the action's SHORT_DESCRIPTION as both the label and the tooltip.
    	return createMacButton(a, (String) a.getValue(Action.SHORT_DESCRIPTION));
    }
    
    public static AbstractButton createMacButton(SAction a, String text)
    {
    	AbstractButton b = new JButton();
        b.setAction(a);
        // setText runs after setAction, so it replaces any name the action supplied.
        b.setText(text);
        b.setToolTipText(text);        
        
        b.setOpaque(false);
        
        //Mac?
        if(Util.isMacOSX())
        {
	        // On macOS the button is rebuilt as a unified toolbar button. Elsewhere it keeps its
	        // JButton and gets SmoothButtonUI and the toolbar font.
	        b = MacButtonFactory.makeUnifiedToolBarButton(b);
        }
        
        //Windows or Linux
        else
        {
        	b.setUI(new SmoothButtonUI());
        	b.setFont(Fonts.getToolbarFont());
        }
        
        b.setIconTextGap(4);
        
        return b;
    }
    
    public static JToggleButton createMacToggleButton(SAction a, String text)
    {
    	JToggleButton b = new JToggleButton();
        b.setAction(a);
        b.setText(text);
        b.setToolTipText(text);        
        
        b.setOpaque(false);
        
        //Mac?
        if(Util.isMacOSX())
        {
        	// The cast relies on makeUnifiedToolBarButton returning the same kind of button it was
        	// given.
        	b = (JToggleButton) MacButtonFactory.makeUnifiedToolBarButton(b);
        }
        
        //Windows or Linux
        else
        {
        	b.setUI(new SmoothButtonUI());
        	b.setFont(Fonts.getToolbarFont());
        }
        
        b.setIconTextGap(4);
        
        return b;
    }
    
	/**
	 * A component that paints a single image. Its preferred size is the image's own pixel size,
	 * read after ImageIcon has finished loading it.
	 */
	private static class ImageComp extends JComponent
	{	
		private final ImagePainter p;

		private ImageComp(Image image)
		{
			p = new ImagePainter(image);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// Paints on a copy of the Graphics, which is then disposed, so painter state does not
			// leak to later painting.
			Graphics2D graphics = (Graphics2D) g.create();
			p.paint(graphics, this, getWidth(), getHeight());
			graphics.dispose();
		}

		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension
			(
				p.getImage().getWidth(null),
				p.getImage().getHeight(null)
			);
		}
	}
	
	/**
	 * Used off macOS so toolbar button text matches the unified look: antialiased, and in the
	 * focused or disabled label colour depending on whether the button is enabled.
	 */
	private static class SmoothButtonUI extends UnifiedToolbarButtonUI
    {
		@Override
		protected void paintText(Graphics g, JComponent c, Rectangle r, String text)
		{
	        Graphics2D graphics = (Graphics2D) g.create();
	        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	        AbstractButton b = (AbstractButton) c;
	        ButtonModel model = b.getModel();

	        FontMetrics fm = c.getFontMetrics(c.getFont());

	        graphics.setColor((model.isEnabled()) ? EmphasizedLabelUI.DEFAULT_FOCUSED_FONT_COLOR : EmphasizedLabelUI.DEFAULT_DISABLED_FONT_COLOR);
	        // An underline index of -1 draws no mnemonic underline. Adding the ascent to r.y turns
	        // the top of the text rectangle into the text baseline.
	        BasicGraphicsUtils.drawStringUnderlineCharAt(graphics, text, -1, r.x, r.y + fm.getAscent());
	        	        
	        graphics.dispose();
        }
    }
	
	public static Border createShadowBorder(boolean top, boolean left, boolean bottom, boolean right)
	{
		// Each enabled side gets 1 pixel from each of the three matte layers, so 3 pixels in
		// total. For example, top and bottom only gives insets of 3, 0, 3, 0.
		int t = (top) ? 1 : 0;
		int l = (left) ? 1 : 0;
		int b = (bottom) ? 1 : 0;
		int r = (right) ? 1 : 0;
		
		// From the outside in, the greys are 87, 72 and 57, so the edge darkens toward the
		// content.
		return BorderFactory.createCompoundBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(t,l,b,r, new Color(87, 87, 87)),
				BorderFactory.createMatteBorder(t,l,b,r, new Color(72, 72, 72))
			),
			BorderFactory.createMatteBorder(t,l,b,r, new Color(57, 57, 57))
		);
	}
	
	public static AbstractButton createGroupButton(int style, SAction a, String text)
	{
		GroupButton b = new GroupButton(style);
        b.setAction(a);
        b.setText(text);
        b.setToolTipText(text);
        // The icon-to-text gap is 5 here, while the other toolbar factories use 4.
        b.setIconTextGap(5);
		
		return b;
	}
	
	private static JToggleButton createToggleButton(SAction a, Insets i)
	{
		GroupToggleButton button = new GroupToggleButton(0);
		button.switchToRolloverOnly();
        button.setAction(a);
        // The label is cleared so only the action's icon shows. The tooltip below is the only text
        // shown for the button.
        button.setText("");
        button.setMargin(i);
        button.setIconTextGap(4);
        
        // On macOS with Java 1.6 or newer, an empty border of 3, 5, 3, 5 replaces the default
        // border.
        if(Util.isMacOSX() && Util.isJava16orNewer())
        {
        	button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
        }
		
		// The tooltip is set only when getMnemonic finds something for the action's
		// SHORT_DESCRIPTION. Otherwise the button has no tooltip.
		Mnemonic m = Util.getMnemonic((String) a.getValue(Action.SHORT_DESCRIPTION));
		
		if(m != null)
		{
			button.setToolTipText(m.value);
		}
		
		return button;
	}
	
	public static JToggleButton createToggleButton(SAction a)
	{
		return createToggleButton(a, new Insets(3,5,3,5));
	}
	
	/**
	 * Unlike createToggleButton, this keeps the action's own text and sets no tooltip.
	 */
	public static JToggleButton createToggleButtonNoMnemonic(int style, SAction a)
	{		
		JToggleButton button = new GroupToggleButton(style);
        button.setAction(a);
		
		if(Util.isMacOSX() && Util.isJava16orNewer())
        {
        	button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
        }
		
		return button;
	}
	
	public static JToggleButton createGroupToggleButton(int style, SAction a, String text)
	{
		GroupToggleButton button = new GroupToggleButton(style);
        button.setAction(a);
		
		if(Util.isMacOSX() && Util.isJava16orNewer())
        {
        	button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
        }
		
        button.setText(text);
        button.setToolTipText(text);
		
		return button;
	}
	
	public static JMenuItem createMenuItem(SAction a)
	{
		JMenuItem item = new JMenuItem(a);
		
		// The 175 by 20 minimum size applies only off macOS. On macOS the menu item's icon is
		// removed instead.
		if(!Util.isMacOSX())
		{
			item.setMinimumSize(new Dimension(175, 20));
		}
		
		
		if(Util.isMacOSX())
		{
			item.setIcon(null);
		}
		
		// When getMnemonic returns a result, its value becomes the item's text and tooltip, and
		// its modifier flags choose the accelerator. With no result, the action's own name stays
		// and no accelerator is set.
		Mnemonic m = Util.getMnemonic((String) a.getValue(Action.SHORT_DESCRIPTION));
		
		if(m != null)
		{
			item.setText(m.value);
			item.setToolTipText(m.value);
			
			if(m.isCtrl())
			{
				if(Util.isMacOSX())
				{
					// On macOS a ctrl mnemonic is bound with no modifier, just its key. Elsewhere
					// it gets "control".
					item.setAccelerator(KeyStroke.getKeyStroke("" + m.key));
				}
				
				else
				{
					item.setAccelerator(KeyStroke.getKeyStroke("control " + m.key));
				}
			}
			
			else if(m.isCtrlShift())
			{
				item.setAccelerator(KeyStroke.getKeyStroke("control shift " + m.key));
			}
			
			else if(m.isNone())
			{
				// An isNone mnemonic is bound to its bare key on every platform.
				item.setAccelerator(KeyStroke.getKeyStroke("" + m.key));
			}
		}
		
		return item;
	}
	
	public static DockableFrame createDockableFrame(String key, Icon icon, int width, int height)
	{
		// A null icon uses the constructor without an icon. Both branches set the same preferred
		// size.
		if(icon == null)
		{
			DockableFrame frame = new DockableFrame(key);
			frame.setPreferredSize(new Dimension(width, height));
		
			return frame;
		}
		
		else
		{
			DockableFrame frame = new DockableFrame(key, icon);
			frame.setPreferredSize(new Dimension(width, height));
		
			return frame;
		}
	}
	
	/**
	 * Each label and its field make one grid row. The label is next-to-last and right-aligned, and
	 * the field ends the row and takes all extra width. textFields must have at least as many
	 * entries as labels, or indexing fails. The gridbag argument is not read; container must
	 * already use a GridBagLayout.
	 */
	public static void constructRows(JLabel[] labels, JComponent[] textFields, GridBagLayout gridbag, Container container)
	{
		GridBagConstraints c = new GridBagConstraints(); 
		// The one constraints object is reused for every add, so each field must be reset on every
		// pass. Otherwise the field's HORIZONTAL fill and weight 1.0 would carry over to the next
		// label.
		c.anchor = GridBagConstraints.EAST;
					
		int numLabels = labels.length; 
	        
		for(int i = 0; i < numLabels; i++)
		{ 
			c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
			c.fill = GridBagConstraints.NONE;      //reset to default
			c.weightx = 0.0;                       //reset to default
			// There are 5 pixels above and below each row, and 5 pixels on each inner side, which
			// puts a 10-pixel gap between label and field.
			c.insets = new Insets(5, 0, 5, 5);
			container.add(labels[i], c);
					
			c.gridwidth = GridBagConstraints.REMAINDER; //end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.insets = new Insets(5, 5, 5, 0);
			container.add(textFields[i], c);
		}
	}
	
	/**
	 * List version of the array overload, with the same row layout and length rule.
	 */
	public static void constructRows(ArrayList<JLabel> labels, ArrayList<JComponent> textFields, GridBagLayout gridbag, Container container)
	{
		GridBagConstraints c = new GridBagConstraints(); 
		c.anchor = GridBagConstraints.EAST;
					
		int numLabels = labels.size(); 
	        
		for(int i = 0; i < numLabels; i++)
		{ 
			c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
			c.fill = GridBagConstraints.NONE;      //reset to default
			c.weightx = 0.0;                       //reset to default
			c.insets = new Insets(5, 0, 5, 5);
			container.add(labels.get(i), c);
					
			c.gridwidth = GridBagConstraints.REMAINDER; //end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.insets = new Insets(5, 5, 5, 0);
			container.add(textFields.get(i), c);
		}
	}
	
	public static JFormattedTextField getTextFieldForSpinner(JSpinner spinner)
	{
		JComponent editor = spinner.getEditor();
		
		// Only DefaultEditor subclasses expose a text field. A custom spinner editor makes this
		// return null.
		if(editor instanceof JSpinner.DefaultEditor)
		{
			return ((JSpinner.DefaultEditor) editor).getTextField();
		}
		
		return null;
	}
	
	public static void scrollPaneToBottom(JScrollPane s)
	{
		// The scrollbar model clamps the value to its maximum minus its extent, so
		// Integer.MAX_VALUE lands exactly at the bottom whatever the content height.
		s.getVerticalScrollBar().setValue(Integer.MAX_VALUE);
	}
	
	/**
	 * Returns the chosen save location, or null when the user cancels. macOS and Windows get the
	 * native AWT dialog, and other systems get a Swing JFileChooser.
	 */
	public static File showFileChooser(String defaultFileName)
	{
		File file = null;
				
		if(Util.isMacOSX() || Util.isWindows())
		{
			// The native dialog starts in the user's home folder with defaultFileName filled in.
			FileDialog fc = new FileDialog(SW.get(), "Save", FileDialog.SAVE);
			fc.setPreferredSize(new Dimension(800, 600));
			fc.setDirectory(System.getProperty("user.home"));
			fc.setFile(defaultFileName);
			fc.show();
        
        	if(fc.getFile() != null) 
        	{
				// The native dialog returns the folder and the file name separately. For example,
				// a folder of /home/u plus a name of a.txt becomes /home/u/a.txt.
				file = new File(fc.getDirectory(), fc.getFile());
        	}
		}
        
        else
        {        		
    		JFileChooser fc = new JFileChooser();
    		fc.setAcceptAllFileFilterUsed(false);
    		// Preselecting a file in the home folder sets both the starting folder and the
    		// suggested name.
    		fc.setSelectedFile( new File( System.getProperty("user.home"), defaultFileName ));
    		
        	int returnVal = fc.showDialog(SW.get(), "Choose a Location...");
        
        	if(returnVal == JFileChooser.APPROVE_OPTION) 
        	{
				file = fc.getSelectedFile();
        	}
        }
		
		return file;
	}
	
	public static File showOpenFileChooser(String defaultFileName)
	{
		// No filter is applied, and "Open" is the title.
		return showOpenFileChooser(defaultFileName, "Open", null);
	}
	
	public static File showOpenFileChooser(String defaultFileName, String title, GenericFileFilter filter)
	{
		File file = null;
				
		if(Util.isMacOSX() || Util.isWindows())
		{
			FileDialog fc = new FileDialog(SW.get(), title, FileDialog.LOAD);
			fc.setPreferredSize(new Dimension(800, 600));
			fc.setDirectory(System.getProperty("user.home"));
			// The same filter object serves as an AWT FilenameFilter here and is cast to a Swing
			// FileFilter below, so it must work as both.
			fc.setFilenameFilter(filter);
			fc.setFile(defaultFileName);
			fc.show();
        
        	if(fc.getFile() != null) 
        	{
				file = new File(fc.getDirectory(), fc.getFile());
        	}
		}
        
        else
        {        		
    		JFileChooser fc = new JFileChooser();
    		fc.setAcceptAllFileFilterUsed(false);
    		// setAcceptAllFileFilterUsed(false) removes the "All files" choice, so only this
    		// filter is offered.
    		fc.setFileFilter((javax.swing.filechooser.FileFilter) filter);
    		fc.setSelectedFile(new File(System.getProperty("user.home"), defaultFileName));
    		
        	int returnVal = fc.showDialog(SW.get(), "Choose a Location...");
        
        	if(returnVal == JFileChooser.APPROVE_OPTION) 
        	{
				file = fc.getSelectedFile();
        	}
        }
		
		return file;
	}
}
