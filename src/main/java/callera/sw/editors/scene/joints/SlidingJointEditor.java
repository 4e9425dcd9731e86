/*
 * Builds the property pages for a prismatic joint definition (general, translation limits, motor
 * and axis direction) and checks their text as it is typed. Each create...Panel method fills its
 * widgets from the PrismaticJointDef given to the constructor, and the model is only read here.
 * The get... methods parse the edited text back in the same units it was shown in, with no degree
 * conversion. The editor is the FieldVerifier of all seven AutoVerifyFields, so verifyText is
 * their one shared check. Getters and verifyText dereference fields that the panel methods create,
 * so the panels must be built first.
 */
package callera.sw.editors.scene.joints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class SlidingJointEditor implements FieldVerifier
{    
    /**
     * Source of every label and error text, looked up by key.
     */
    private static LanguagePack lang = LanguagePack.get();    
    
    public static final int WIDTH = 500;
    public static final int HEIGHT = 500;
    
    //General
    private AutoVerifyField nameField;
    /**
     * First button of the collide pair. The editor treats the option as on when this button is not
     * selected.
     */
    private JRadioButton collide;
    /**
     * Source of the initial values shown on every page.
     */
    private PrismaticJointDef model;
    
    //Translation Limits    
    private JRadioButton useLimits;
    /**
     * Translation limits are shown and read in the model's own units, with no conversion.
     */
    private AutoVerifyField lowerField;
    private AutoVerifyField upperField;
    
    //Motor
    private JRadioButton useMotor;
    /**
     * Motor force field; verifyText accepts only values above zero here.
     */
    private AutoVerifyField forceField;
    private AutoVerifyField speedField;
    
    //Direction
    private AutoVerifyField xField;
    private AutoVerifyField yField;
    
    private DialogPanel general;
    private DialogPanel limits;
    private DialogPanel motor;
    private DialogPanel direction;    
    
    /**
     * Dialog outcome, which starts as JOptionPane.CANCEL_OPTION.
     */
    private int result;
    
    public SlidingJointEditor(PrismaticJointDef model)
    {
        result = JOptionPane.CANCEL_OPTION;
        this.model = model;
    }
    
    public int getResult()
    {
        return result;
    }
    
    /**
     * Returns true when the first radio button is not selected. getEnableLimit and getEnableMotor
     * use the same inverted reading, which is also the state in which updateLimitPage and
     * updateMotorPage enable their inputs.
     */
    public boolean getCollideConnected()
    {
        return !collide.isSelected();
    }
    
    public String getJointName()
    {
        return nameField.getTextField().getText();
    }
    
    public boolean getEnableLimit()
    {
        return !useLimits.isSelected();
    }
    
    public boolean getEnableMotor()
    {
        return !useMotor.isSelected();
    }
    
    /**
     * Returns the typed value unchanged, so "1.5" gives 1.5. Text that does not parse as a float
     * throws NumberFormatException.
     */
    public float getLower()
    {
        return Float.parseFloat(lowerField.getTextField().getText());
    }

    public float getUpper()
    {
        return Float.parseFloat(upperField.getTextField().getText());
    }
    
    public float getMotorForce()
    {
        return Float.parseFloat(forceField.getTextField().getText());
    }
    
    /**
     * Motor speed comes back exactly as typed, unlike the revolute editor, which converts degrees
     * to radians.
     */
    public float getMotorSpeed()
    {
        return Float.parseFloat(speedField.getTextField().getText());
    }
    
    /**
     * Reads the x component of the axis; the y getter below works the same way.
     */
    public float getXDir()
    {
        return Float.parseFloat(xField.getTextField().getText());
    }
    
    public float getYDir()
    {
        return Float.parseFloat(yField.getTextField().getText());
    }
    
    /**
     * Builds the name and collide page. It must run before any other field is checked, because
     * verifyText calls nameField.getTextField() first.
     */
    public DialogPanel createGeneralPanel()
    {
        general = new DialogPanel(Theme.DARK_BG_COLOR);
        general.enableCompactMode();
        
        nameField = general.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.name.err")), "res/joints/name.png-INVALID", lang.get("joint.edit.name"), lang.get("joint.edit.namei"));
        
        nameField.setText(model.name);        
        nameField.requestFocusInWindow();
        
        general.finishBlock();
        general.startBlock();
        
        // Only the first button of the returned pair is kept; its starting state comes from
        // model.collideConnected.
        collide = general.createCheckbox("res/joints/collide.png-INVALID",
            lang.get("joint.edit.collide"), lang.get("joint.edit.collidei"), model.collideConnected)[0];        

        general.finishBlock();
        general.addVerticalGlue();        
        
        return general;
    }
    
    /**
     * Builds the axis page. Its two fields are last in verifyText's chain, so every other page
     * must be built before x or y text is checked.
     */
    public DialogPanel createDirectionPanel()
    {
        direction = new DialogPanel(Theme.DARK_BG_COLOR);
        direction.enableCompactMode();
        
        xField = direction.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.xe")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.x"), lang.get("joint.edit.xi"));
        
        // Float concatenation prints Java's float form, so 1.0 shows as "1.0" and 0.0001 as
        // "1.0E-4". verifyNumber and the getters parse both forms.
        xField.getTextField().setText("" + model.localAxis1.x);
        
        direction.finishBlock();
        direction.startBlock();
        
        yField = direction.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.ye")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.y"), lang.get("joint.edit.yi"));
        
        yField.getTextField().setText("" + model.localAxis1.y);        
        
        direction.finishBlock();
        direction.addVerticalGlue();
        
        return direction;
    }
    
    /**
     * Builds the translation-limit page. Its fields come right after the name in verifyText's
     * chain, so the general page must already exist.
     */
    public DialogPanel createLimitsPanel()
    {
        limits = new DialogPanel(Theme.DARK_BG_COLOR);
        limits.enableCompactMode();
        
        JRadioButton[] radio = limits.createCheckbox("res/joints/collide.png-INVALID",
            lang.get("joint.edit.slimit"), lang.get("joint.edit.slimiti"), model.enableLimit);
            
        useLimits = radio[0];
        
        limits.finishBlock();
        limits.startBlock();
        
        lowerField = limits.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.slowere")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.slower"), lang.get("joint.edit.sloweri"));

        // The raw float is shown without rounding, so an unchanged field reads back as the same
        // value.
        lowerField.getTextField().setText("" + model.lowerTranslation);
        
        limits.finishBlock();
        limits.startBlock();
        
        upperField = limits.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.suppere")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.supper"), lang.get("joint.edit.supperi"));

        upperField.getTextField().setText("" + model.upperTranslation);
        
        limits.finishBlock();
        limits.addVerticalGlue();
        
        // Both buttons of the pair refresh the page, so clicking either one re-evaluates whether
        // the limit inputs are enabled.
        radio[0].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateLimitPage();
            }
        });
        
        radio[1].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateLimitPage();
            }
        });
        
        // Initial sync, so the inputs' enabled state matches the model's flag before any click.
        updateLimitPage();
        
        return limits;
    }
    
    /**
     * Builds the motor page. Its fields sit after the limits in verifyText's chain, so the general
     * and limits pages must already exist.
     */
    public DialogPanel createMotorPanel()
    {
        motor = new DialogPanel(Theme.DARK_BG_COLOR);
        motor.enableCompactMode();
        
        JRadioButton[] radio = motor.createCheckbox("res/joints/collide.png-INVALID",
            lang.get("joint.edit.smotor"), lang.get("joint.edit.smotori"), model.enableMotor);
        
        useMotor = radio[0];
        
        motor.finishBlock();
        motor.startBlock();
        
        forceField = motor.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.sforcee")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.sforce"), lang.get("joint.edit.sforcei"));
        
        // A zero force is shown as 0.1 because the force field is checked with verifyNumber(text,
        // true), which rejects anything ≤ 0. Showing 0 would open the field already marked
        // invalid.
        float mt = model.maxMotorForce;
        if(mt == 0)
        {
            mt = 0.1f;//Gotta put something other than 0
        }
        
        forceField.getTextField().setText("" + mt);
        
        motor.finishBlock();
        motor.startBlock();
        
        speedField = motor.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.sspeede")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.sspeed"), lang.get("joint.edit.sspeedi"));

        // Speed is shown as the raw float, in the same units that getMotorSpeed returns.
        speedField.getTextField().setText("" + model.motorSpeed);
        
        motor.finishBlock();
        motor.addVerticalGlue();
        
        radio[0].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateMotorPage();
            }
        });
        
        radio[1].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateMotorPage();
            }
        });
        
        updateMotorPage();
        
        return motor;
    }
    
    /**
     * Enables force and speed only while the first motor button is not selected, the same state in
     * which getEnableMotor reports true.
     */
    private void updateMotorPage()
    {
        forceField.getTextField().setEnabled(!useMotor.isSelected());
        speedField.getTextField().setEnabled(!useMotor.isSelected());
    }
    
    /**
     * Enables both limit inputs only while the first limit button is not selected, matching
     * getEnableLimit.
     */
    private void updateLimitPage()
    {
        upperField.getTextField().setEnabled(!useLimits.isSelected());
        lowerField.getTextField().setEnabled(!useLimits.isSelected());        
    }
    
    /**
     * Checks each of the seven fields in turn; && stops at the first failure, so the fields after
     * it are not checked.
     */
    private boolean verify()
    {
        boolean ok =
            nameField.verify() &&
            lowerField.verify() &&
            upperField.verify() &&
            forceField.verify() &&
            speedField.verify() &&
            xField.verify() &&
            yField.verify();
                
        return ok;
    }
    
    /**
     * Callback for all seven fields. It finds the sender by comparing the field with each field's
     * text component, applies the matching rule and stores the outcome with setState. Because the
     * else-if chain calls getTextField on every earlier field, a check of x or y needs the
     * general, limits, motor and direction pages all built.
     */
    public boolean verifyText(JTextField field, String text)
    {             
        boolean result = false;
        boolean ok = false;
                
        if(field.equals(nameField.getTextField()))
        {
            result = verifyName(text);
            nameField.setState(result);
        }
        
        else if(field.equals(lowerField.getTextField()))
        {
            result = verifyNumber(text, false);
            lowerField.setState(result);
        }
        
        else if(field.equals(upperField.getTextField()))
        {
            result = verifyNumber(text, false);
            upperField.setState(result);
        }
        
        else if(field.equals(forceField.getTextField()))
        {
            // Force must be strictly positive; every other numeric field here accepts any number,
            // including negatives.
            result = verifyNumber(text, true);
            forceField.setState(result);
        }
        
        else if(field.equals(speedField.getTextField()))
        {
            result = verifyNumber(text, false);
            speedField.setState(result);
        }
        
        else if(field.equals(xField.getTextField()))
        {
            // Direction components accept any parseable number, so "0" or "-1" both pass.
            result = verifyNumber(text, false);
            xField.setState(result);
        }
        
        else if(field.equals(yField.getTextField()))
        {
            result = verifyNumber(text, false);
            yField.setState(result);
        }
        
        if(
            lowerField != null &&
            upperField != null &&
            forceField != null &&
            speedField != null &&
            xField != null &&
            yField != null
        )
        {
            ok =
                !nameField.isBadInput() &&
                !lowerField.isBadInput() &&
                !upperField.isBadInput() &&
                !forceField.isBadInput() &&
                !speedField.isBadInput() &&
                !xField.isBadInput() &&
                !yField.isBadInput();
        }
        
        // Only the sending field's own result is returned. A component matched by no branch yields
        // false.
        return result;
    }
    
    /**
     * Empty or whitespace-only text fails; otherwise the trimmed text must parse as a float and,
     * when pos is set, be above zero. For example, "0.0" fails with pos, " -3 " passes without it,
     * and "x" fails either way.
     */
    private boolean verifyNumber(String text, boolean pos)
    {
        if(isEmpty(text))
            return false;

        text = text.trim();
        
        try
        {
            float i = Float.parseFloat(text);
            
            if(pos && i <= 0)
            {
                return false;
            }
            
            return true;
        }
        
        catch (NumberFormatException e)
        {
            return false;
        }
    }
    
    /**
     * Null, or text of only whitespace, counts as empty.
     */
    private boolean isEmpty(String text)
    {
        if(text == null)
        {
            return true;
        }
        
        text = text.trim();
        return text.length() <= 0;
    }
    
    /**
     * A name is valid when it has at least one non-space character.
     */
    private boolean verifyName(String text)
    {             
        return !isEmpty(text);    
    }
}
