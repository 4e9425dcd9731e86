/*
 * Builds the property pages for a revolute joint definition and checks their text as it is typed.
 * Each create...Panel method fills its widgets from the RevoluteJointDef passed to the
 * constructor, and the model is only read here. The get... methods parse the edited text back,
 * converting the angle and speed fields from degrees to radians. The editor is the FieldVerifier
 * of all five AutoVerifyFields, so verifyText is their one shared check. Getters and verifyText
 * dereference fields created by the panel methods, so the panels must be built first.
 */
package callera.sw.editors.scene.joints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class HingeJointEditor implements FieldVerifier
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
    private RevoluteJointDef model;
    
    //Angle Limits    
    private JRadioButton useLimits;
    /**
     * Limit angles are shown as whole degrees and converted to radians when read.
     */
    private AutoVerifyField lowerField;
    private AutoVerifyField upperField;
    
    //Motor
    private JRadioButton useMotor;
    private AutoVerifyField torqueField;
    private AutoVerifyField speedField;
    
    private DialogPanel general;
    private DialogPanel limits;
    private DialogPanel motor;    
    
    /**
     * Dialog outcome, which starts as JOptionPane.CANCEL_OPTION.
     */
    private int result;
    
    public HingeJointEditor(RevoluteJointDef model)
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
     * Parses the degree text and returns radians, so "45" gives about 0.7854. Text that does not
     * parse as a float throws NumberFormatException.
     */
    public float getLowerAngle()
    {
        return (float) Math.toRadians(Float.parseFloat(lowerField.getTextField().getText()));
    }

    public float getUpperAngle()
    {
        return (float) Math.toRadians(Float.parseFloat(upperField.getTextField().getText()));
    }
    
    /**
     * Torque is returned in the units it was typed in, with no conversion.
     */
    public float getMotorTorque()
    {
        return Float.parseFloat(torqueField.getTextField().getText());
    }
    
    /**
     * The speed field holds degrees, so "90" comes back as about 1.5708 radians.
     */
    public float getMotorSpeed()
    {
        return (float) Math.toRadians(Float.parseFloat(speedField.getTextField().getText()));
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
     * Builds the angle-limit page. Its two fields come right after the name in verifyText's chain,
     * so the general page must already exist.
     */
    public DialogPanel createLimitsPanel()
    {
        limits = new DialogPanel(Theme.DARK_BG_COLOR);
        limits.enableCompactMode();
        
        JRadioButton[] radio = limits.createCheckbox("res/joints/collide.png-INVALID",
            lang.get("joint.edit.hlimit"), lang.get("joint.edit.hlimiti"), model.enableLimit);
            
        useLimits = radio[0];
        
        limits.finishBlock();
        limits.startBlock();
        
        lowerField = limits.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.hlowere")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.hlower"), lang.get("joint.edit.hloweri"));

        // Shows radians as rounded whole degrees: 0.5236 rad shows "30", and 0.53 rad (about
        // 30.37°) also shows "30", so reading the field back loses the fraction.
        lowerField.getTextField().setText("" + (int) Math.round(Math.toDegrees(model.lowerAngle)));
        
        limits.finishBlock();
        limits.startBlock();
        
        upperField = limits.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.huppere")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.hupper"), lang.get("joint.edit.hupperi"));

        upperField.getTextField().setText("" + (int) Math.round(Math.toDegrees(model.upperAngle)));
        
        limits.finishBlock();
        limits.addVerticalGlue();
        
        // Both buttons of the pair refresh the page, so clicking either one re-evaluates whether
        // the angle inputs are enabled.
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
    
    public DialogPanel createMotorPanel()
    {
        motor = new DialogPanel(Theme.DARK_BG_COLOR);
        motor.enableCompactMode();
        
        JRadioButton[] radio = motor.createCheckbox("res/joints/collide.png-INVALID",
            lang.get("joint.edit.hmotor"), lang.get("joint.edit.hmotori"), model.enableMotor);
        
        useMotor = radio[0];
        
        motor.finishBlock();
        motor.startBlock();
        
        torqueField = motor.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.htorquee")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.htorque"), lang.get("joint.edit.htorquei"));
        
        // A zero torque is shown as 0.1 because the torque field is checked with
        // verifyNumber(text, true), which rejects anything ≤ 0. Showing 0 would open the field
        // already marked invalid.
        float mt = model.maxMotorTorque;
        if(mt == 0)
        {
            mt = 0.1f;//Gotta put something other than 0
        }
        
        torqueField.getTextField().setText("" + mt);
        
        motor.finishBlock();
        motor.startBlock();
        
        speedField = motor.createTextField(
            new AutoVerifyField(this, lang.get("joint.edit.hspeede")), "res/joints/collide.png-INVALID",
            lang.get("joint.edit.hspeed"), lang.get("joint.edit.hspeedi"));

        // Speed is shown in rounded whole degrees, the same way as the limit angles.
        speedField.getTextField().setText("" + (int) Math.round(Math.toDegrees(model.motorSpeed)));
        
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
     * Enables torque and speed only while the first motor button is not selected, the same state
     * in which getEnableMotor reports true.
     */
    private void updateMotorPage()
    {
        torqueField.getTextField().setEnabled(!useMotor.isSelected());
        speedField.getTextField().setEnabled(!useMotor.isSelected());
    }
    
    private void updateLimitPage()
    {
        upperField.getTextField().setEnabled(!useLimits.isSelected());
        lowerField.getTextField().setEnabled(!useLimits.isSelected());        
    }
    
    /**
     * Checks each field in turn; && stops at the first failure, so the fields after it are not
     * checked.
     */
    private boolean verify()
    {
        boolean ok =
            nameField.verify() &&
            lowerField.verify() &&
            upperField.verify() &&
            torqueField.verify() &&
            speedField.verify();
                
        return ok;
    }
    
    /**
     * Callback for all five fields. It finds the sender by comparing the field with each field's
     * text component, applies the matching rule and stores the outcome with setState. The else-if
     * chain calls getTextField on every earlier field, so the general, limits and motor pages must
     * exist before a later field is checked.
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
        
        else if(field.equals(torqueField.getTextField()))
        {
            // Torque must be strictly positive, while the angle and speed fields accept any
            // number, including negatives.
            result = verifyNumber(text, true);
            torqueField.setState(result);
        }
        
        else if(field.equals(speedField.getTextField()))
        {
            result = verifyNumber(text, false);
            speedField.setState(result);
        }
        
        if(
            lowerField != null &&
            upperField != null &&
            torqueField != null &&
            speedField != null
        )
        {
            ok =
                !nameField.isBadInput() &&
                !lowerField.isBadInput() &&
                !upperField.isBadInput() &&
                !torqueField.isBadInput() &&
                !speedField.isBadInput();
        }
        
        // Only the sending field's own result is returned. A component matched by no branch yields
        // false.
        return result;
    }
    
    /**
     * Empty or whitespace-only text fails; otherwise the trimmed text must parse as a float and,
     * when pos is set, be above zero. For example, "0" fails with pos, " -2 " passes without it,
     * and "abc" fails either way.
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
