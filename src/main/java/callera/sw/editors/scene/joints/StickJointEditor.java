/*
 * Builds the two Swing panels of an editor for a distance joint definition and reads the user's
 * edits back from their controls. The constructor only stores the model. createGeneralPanel and
 * createAdvancedPanel seed a name field, a collide checkbox and two sliders from it, and the
 * getters read those controls, so both panels must be built before any getter is called. The
 * editor itself serves as the name field's verifier through verifyText.
 */
package callera.sw.editors.scene.joints;

import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class StickJointEditor implements FieldVerifier
{    
	private static LanguagePack lang = LanguagePack.get();	
	
	public static final int WIDTH = 500; 
	public static final int HEIGHT = 430;
	
	private AutoVerifyField nameField;
	private JRadioButton collide;
	
	/**
	 * Definition whose current values seed the controls; none of the getters write back to it.
	 */
	private DistanceJointDef model;
	private JSlider freqField;
	private JSlider dampField;
	
	private DialogPanel general;
	private DialogPanel advanced;
	
	public StickJointEditor(DistanceJointDef model)
	{
		this.model = model;
	}
	
	public boolean getCollideConnected()
	{
		return !collide.isSelected(); 
	}
	
	public String getJointName() 
	{
		return nameField.getTextField().getText();
	}
				
	/**
	 * The damping slider holds the ratio scaled by 100, as createAdvancedPanel seeds it with
	 * dampingRatio*100, so a slider value of 35 gives 0.35.
	 */
	public float getDampingRatio()
	{
		int value = dampField.getValue();
		return ((float) (value)/100);
	}
	
	/**
	 * The slider moves in whole hertz, so any fraction in the model's frequency is lost once read
	 * back here.
	 */
	public float getFrequencyHz()
	{
		int value = freqField.getValue();
		return (float) value;
	}

	public DialogPanel createGeneralPanel()
	{
		general = new DialogPanel(Theme.DARK_BG_COLOR);			
		general.enableCompactMode();
		
		nameField = general.createTextField
		(
			new AutoVerifyField(this, lang.get("joint.edit.name.err")), 
    			"res/joints/name.png-INVALID", lang.get("joint.edit.name"), lang.get("joint.edit.namei")
		);
		nameField.setText(model.name);
		nameField.requestFocusInWindow();
	    general.finishBlock();
		
		//collideConnected
	    general.startBlock();
	    collide = general.createCheckbox("res/joints/collide.png-INVALID", lang.get("joint.edit.collide"), lang.get("joint.edit.collidei"), model.collideConnected)[0];
		general.finishBlock();
					 	
		general.addVerticalGlue();
		// Runs the name check once so that a model name failing it is flagged as soon as the panel
		// opens.
		verify();
			
		return general;		
	}
	
	public DialogPanel createAdvancedPanel()
	{
		advanced = new DialogPanel(Theme.DARK_BG_COLOR);		
		advanced.enableCompactMode();
	
		dampField = advanced.createSlider("res/joints/damp.png-INVALID", lang.get("joint.edit.damping"), lang.get("joint.edit.dampingi"), lang.get("joint.edit.dampingl"), lang.get("joint.edit.dampingh"), 100, 0, 100, model.dampingRatio*100F);
		advanced.finishBlock();
		
		advanced.startBlock();
		freqField = advanced.createSlider("res/joints/freq.png-INVALID", lang.get("joint.edit.freq"), lang.get("joint.edit.freqi"), lang.get("joint.edit.freql"), lang.get("joint.edit.freqh"), 1, 0, 60, model.frequencyHz);
		advanced.finishBlock();
	
		advanced.addVerticalGlue();
				
		return advanced;
	}	
	
	private boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}	
							
		return true;		
	}
		
	public boolean verifyText(JTextField field, String text)
	{
		text = text.trim();
		return (text != null && text.length() > 0);
	}
}
