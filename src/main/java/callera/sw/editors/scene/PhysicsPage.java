/*
 * Edits a scene's gravity as two non-negative magnitudes, each paired with a two-button direction
 * choice. The constructor builds the form from the current model values. It splits each gravity
 * into its absolute value for the text field and its sign for the selected button. The page is the
 * FieldVerifier for both fields, and verifyText keeps per-field flags that gate save(). Typing or
 * clicking a direction marks the owning document dirty, and save() recombines magnitude and sign
 * and writes both values back to the model.
 */
package callera.sw.editors.scene;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class PhysicsPage extends JPanel implements FieldVerifier
{
    private static LanguagePack lang = LanguagePack.get();

    /**
     * Selects which status icon refreshErrorLabel puts on a field's label: missing value, rejected
     * value or accepted value.
     */
    private enum LabelType
    {
        REQUIRED,
        ERROR,
        OK
    }

	private EditorSceneModel model;
	private SceneTab tab;

	private AutoVerifyField xField;
    private TabGroupButton xDirectionLeft;
    private TabGroupButton xDirectionRight;
    private JLabel xErrorRow;

	private AutoVerifyField yField;
    private TabGroupButton yDirectionUp;
    private TabGroupButton yDirectionDown;
    private JLabel yErrorRow;

	/**
	 * Written by every verifyText call, so it is true only while both fields last passed their
	 * checks. save() does nothing while it is false.
	 */
	private boolean isValid = false;
	/**
	 * Last verifyText result for each field, kept separately so that isValid can be recomputed as
	 * their conjunction whenever either field is checked again.
	 */
	private boolean xValid = false;
	private boolean yValid = false;

	/**
	 * tab and model must be assigned before createContentPanel runs, because it reads the model
	 * for the initial field values and button selections.
	 */
	public PhysicsPage(SceneTab tab, EditorSceneModel model)
	{
	    this.tab = tab;
		this.model = model;
			
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		add(createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
	}
    
    /**
     * Builds the empty gradient strip under the form. The width of 1 does not matter because
     * BorderLayout.SOUTH stretches the strip across the page, so only the 35 pixel height counts.
     * The strip is also registered with a WindowDragger for SW.get().
     */
    public JComponent createBottomBar()
    {
        PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);

        // Two one-pixel top lines stacked by the compound border: BORDER_COLOR outside and
        // TEXT_COLOR inside.
        bottomBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
            BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR))
        );

        bottomBar.setPreferredSize(new Dimension(1,35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
        
        new WindowDragger(SW.get(), bottomBar);

        return bottomBar;
    }

    /**
     * Every document and button listener in the form routes through here to mark the tab's current
     * document dirty.
     */
    public void setDirty()
    {
        tab.getDocument().markAsDirty();
    }

    public CalleraDoc getDocument()
    {
        return tab.getDocument();
    }
      
	/**
	 * Builds the gravity form inside a decorated wrapper capped at 700 by 350, with vertical glue
	 * below it so BoxLayout keeps the form at the top. It ends by calling verify(), so the status
	 * labels and validity flags reflect the loaded values before any edit.
	 */
	public JComponent createContentPanel()
	{	
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));		
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		//Gravity
		DialogPanel mainPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		JPanel wrapper = new DecoratedPanel();
		wrapper.setBackground(Theme.EDITOR_BG_COLOR);
		wrapper.setLayout(new BorderLayout());
        wrapper.add(mainPanel, BorderLayout.WEST);
        wrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
        wrapper.setMaximumSize(new Dimension(700, 350));
        panel.add(wrapper);
		panel.add(Box.createVerticalGlue());
	        
        JLabel desc = new JLabel("<html>" + HTML.biggerFont(lang.get("scene.top.physics")) + "</html>");
        desc.setForeground(Theme.TEXT_COLOR);
        mainPanel.addGenericRow(desc);
        
        //X-Axis Gravity
		xErrorRow = new JLabel("");
        xErrorRow.setForeground(Theme.TEXT_COLOR.darker());
        xErrorRow.setIconTextGap(8);
        // The page itself is passed as verifier, so checks on this field arrive in verifyText;
        // disableErrorIcon leaves the status display to xErrorRow.
        xField = new AutoVerifyField(this, "");
        xField.disableErrorIcon();
        // Only the magnitude is shown: an X gravity of -9.8 appears as 9.8, and its sign is
        // carried by the direction buttons. The text is set before the document listener is
        // attached, so loading the value does not mark the document dirty.
        xField.setText(""+Math.abs(model.getModel().getXGravity()));
        mainPanel.addTextField(lang.get("scene.physics.gravx"), xField, xErrorRow, 200);
        // Insertions and removals mark dirty; changedUpdate stays empty because it reports
        // attribute changes, not text edits.
        xField.getTextField().getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                setDirty();
            }

            public void removeUpdate(DocumentEvent e)
            {
                setDirty();
            }

            public void changedUpdate(DocumentEvent e)
            { }
        });
		mainPanel.finishBlock();
        
        // The ButtonGroup keeps Left and Right exclusive, so save() only needs to test
        // xDirectionLeft.
        ButtonGroup group = new ButtonGroup();
        xDirectionLeft = new TabGroupButton(1, lang.get("scene.physics.left"));
        xDirectionRight = new TabGroupButton(3, lang.get("scene.physics.right"));
        xDirectionLeft.switchToBlueTheme();
        xDirectionRight.switchToBlueTheme();
        group.add(xDirectionLeft);
        group.add(xDirectionRight);
        
        // setSelected below does not fire action events, so choosing the initial button does not
        // mark the document dirty even though these listeners are already attached.
        xDirectionLeft.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });
        
        xDirectionRight.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });

        // Zero and negative X gravity select Left. save() negates the magnitude when Left is
        // selected, so -9.8 is shown as 9.8 with Left and is written back as -9.8.
        if(model.getModel().getXGravity() <= 0)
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
        mainPanel.addGenericRow(buttonRow);
    
        mainPanel.finishBlock();
        
        mainPanel.finishBlock();
        
        //Y-Axis Gravity
        yErrorRow = new JLabel("");
        yErrorRow.setForeground(Theme.TEXT_COLOR.darker());
        yErrorRow.setIconTextGap(8);
        yField = new AutoVerifyField(this, "");
        yField.disableErrorIcon();
        // Same magnitude-only display as the X field, again set before the listener is attached.
        yField.setText(""+Math.abs(model.getModel().getYGravity()));
        mainPanel.addTextField(lang.get("scene.physics.gravy"), yField, yErrorRow, 200);
        yField.getTextField().getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                setDirty();
            }

            public void removeUpdate(DocumentEvent e)
            {
                setDirty();
            }

            public void changedUpdate(DocumentEvent e)
            { }
        });
        mainPanel.finishBlock();
        
        // A fresh group for the Y buttons, so the vertical choice is independent of the horizontal
        // one.
        group = new ButtonGroup();
        yDirectionUp = new TabGroupButton(1, lang.get("scene.physics.up"));
        yDirectionDown = new TabGroupButton(3, lang.get("scene.physics.down"));
        yDirectionUp.switchToBlueTheme();
        yDirectionDown.switchToBlueTheme();
        group.add(yDirectionUp);
        group.add(yDirectionDown);
        
        // Only strictly negative Y gravity selects Up, so zero starts with Down. save() negates
        // when Up is selected: -5 shows as 5 with Up and is written back as -5.
        if(model.getModel().getYGravity() < 0)
        {
            yDirectionUp.setSelected(true);   
        }
        
        else
        {
            yDirectionDown.setSelected(true);
        }
        
        yDirectionUp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });
        
        yDirectionDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDirty();
            }
        });
        
        buttonRow = new JPanel();
        buttonRow.setOpaque(false);
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        buttonRow.add(yDirectionUp);
        buttonRow.add(yDirectionDown);
        mainPanel.addGenericRow(buttonRow);
        
        desc = new JLabel("<html>" + lang.get("scene.physics.desc") + "</html>");
        desc.setForeground(Theme.TEXT_COLOR.darker());
        mainPanel.addGenericRow(desc);
		mainPanel.finishBlock();

        mainPanel.finishBlock();
		
		mainPanel.addFinalRow(new JLabel());
		
		verify();
		
		return panel;
	}
	
    /**
     * Does nothing unless both fields passed their last check. Otherwise the parsed field text is
     * multiplied by the sign from the direction buttons. For example, X text 3.5 with Left gives
     * -3.5, and Y text 9.8 with Down gives 9.8. The texts are parsed again here rather than reused
     * from verifyText.
     */
    public void save()
    {
        if(isValid == false)
        {
            return;
        }
        
        float multX = 1;
        float multY = 1;
        
        if(xDirectionLeft.isSelected())
        {
            multX = -1;
        }
        
        if(yDirectionUp.isSelected())
        {
            multY = -1;
        }
        
        float gravX = multX*Float.parseFloat(xField.getText());
        float gravY = multY*Float.parseFloat(yField.getText());
		model.getModel().setXGravity(gravX);
		model.getModel().setYGravity(gravY);
	}

    /**
     * Asks the X field and then the Y field to verify, and stops at the first one that reports
     * false, so the Y field is not asked in that case.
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
		
		return true;
	}
    
    /**
     * Picks the status label by identity: the X field's inner text field maps to xErrorRow, and
     * any other field maps to yErrorRow. Trimmed text must parse as a float and be zero or more.
     * The outcome updates that field's flag and the combined isValid, and sets one of the three
     * label states.
     */
    public boolean verifyText(JTextField field, String text)
    {
        JLabel errorRow;
        
        if(xField.getTextField() == field)
        {
            errorRow = xErrorRow;
        }
        
        else
        {
            errorRow = yErrorRow;
        }
        
        boolean result = (text != null && text.trim().length() > 0);
        
        if(result)
        {        
            text = text.trim();
            
            // If parsing throws, i stays 0, so the negative branch is skipped. The OK branch is
            // skipped too because result is already false, which leaves the not-a-number message
            // showing.
            float i = 0;
            
            try
            {
                i = Float.parseFloat(text);
            }
            
            catch(Exception e)
            {
                result = false;
                refreshErrorLabel(errorRow, lang.get("error.nan"), LabelType.ERROR);
            }
                
            // -2 parses but is rejected here with the negative message; 0 passes and gets the OK
            // label.
            if(i < 0)
            {
                result = false;
                refreshErrorLabel(errorRow, lang.get("error.negative"), LabelType.ERROR);
            }
                
            else if(result)
            {
                refreshErrorLabel(errorRow, lang.get("globals.ok"), LabelType.OK);
            }
	    
            if(errorRow == xErrorRow) xValid = result; else yValid = result;
            isValid = xValid && yValid;
            return result;
        }
        
        else
        { 
            // Empty or whitespace-only text clears this field's flag and isValid and shows the
            // required icon, so save() skips until a value is entered.
            if(errorRow == xErrorRow) xValid = false; else yValid = false;
            isValid = false;
            refreshErrorLabel(errorRow, lang.get("error.blank"), LabelType.REQUIRED);  
            return true;      
        }
    }
    
    /**
     * Loads the icon for the given type through Loader on each call, then replaces the label text;
     * each field reuses its one label for every message.
     */
    public void refreshErrorLabel(JLabel errorRow, String msg, LabelType type)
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
     * Removes the child components and disposes both verify fields, then drops the model and tab
     * references.
     */
    public void dispose()
    {
        removeAll();
        xField.dispose();
        yField.dispose();
        
        model = null;
        tab = null;
    }
}
