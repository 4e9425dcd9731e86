/*
 * Builds the properties page for a background: a name field with a rename button, a description
 * area, and an atlas chooser placed in the form only for mobile projects, above a gradient bottom
 * bar. The page serves as its name field's verifier. verifyText checks for blank input, allowed
 * characters and clashes with other backgrounds, scenes and snippets, and updates a status label
 * and the rename button as it goes. Renaming goes through the owning BackgroundTab and atlas
 * choices reach the model at once, but the description is copied into the model only when save is
 * called.
 */
package callera.sw.editors.background;

import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.Atlas;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableBackground;
import callera.sw.editors.game.atlas.AtlasComboBoxModel;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public final class PropertyPage extends JPanel implements FieldVerifier
{
	//////////////////////////////////////
    // Static
    /////////////////////////////////////

    private static enum LabelType {REQUIRED, ERROR, OK}

    private static LanguagePack lang = LanguagePack.get();

    //////////////////////////////////////
    // Fields
    /////////////////////////////////////

    private EditableBackground model;
    /**
     * Owning tab, used for the document, dirty marking and renames.
     */
    private BackgroundTab tab;
    private AutoVerifyField nameField;
    private JTextArea descriptionField;
    /**
     * Status row beside the name field; refreshErrorLabel sets its icon and text.
     */
    private JLabel errorRow;
    /**
     * Enabled only when the typed name is valid, unused elsewhere and different from the current
     * name.
     */
    private GroupButton okButton;
    /**
     * Its selected index is stored in the model as the atlas ID.
     */
    private JComboBox atlasChooser;

    //////////////////////////////////////
    // Constructor
    /////////////////////////////////////

    public PropertyPage(BackgroundTab tab, EditableBackground model)
    {
        this.tab = tab;
    	this.model = model;
    	setLayout(new BorderLayout());
        setBackground(Theme.LIGHT_BG_COLOR);
    	add(createContentPanel(), BorderLayout.CENTER);
        add(createBottomBar(), BorderLayout.SOUTH);
    }

    public JComponent createBottomBar()
    {
        PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);

        // The compound border stacks two one-pixel lines along the top edge, one in the border
        // color over one in the text color.
        bottomBar.setBorder(BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder(1,0,0,0,Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));

        bottomBar.setPreferredSize(new Dimension(1, 35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));

        // Registers the bar with WindowDragger for SW.get(), making the bar a drag handle.
        new WindowDragger(SW.get(), bottomBar);

        return bottomBar;
    }

    /**
     * This page adds nothing to the Edit menu.
     */
    public void mountMenu(JComponent editMenu)
    {
    }

    public void setDirty()
    {
    	tab.getDocument().markAsDirty();
    }

    public CalleraDoc getDocument()
    {
    	return tab.getDocument();
    }

    public JComponent createContentPanel()
    {
    	final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setBackground(Theme.EDITOR_BG_COLOR);
        DialogPanel mainPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
        // Placed WEST with a 550-pixel preferred width, so the form keeps that width instead of
        // stretching across the page; the layout decides the height.
        panel.add(mainPanel, BorderLayout.WEST);
        mainPanel.setPreferredSize(new Dimension(550, 1));
        
        errorRow = new JLabel("");
        errorRow.setForeground(Theme.TEXT_COLOR.darker());
        errorRow.setIconTextGap(8);

        //Name
        
        okButton = new GroupButton(0);
        okButton.setIcon(null);
        okButton.setText(lang.get("bg.rename"));
        okButton.disableEtching();
    	okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The text is trimmed before renaming, matching the trimmed name that verifyText
				// checked.
				tab.rename(nameField.getText().trim());			
			}	
		});

    	// This page is passed as the field's verifier, so verifyText decides the field's state;
    	// the model's name is filled in just below.
    	nameField = new AutoVerifyField(this, "");
    	nameField.disableErrorIcon();
    	nameField.setText(model.getName());    	    	

    	mainPanel.addTextFieldButtonCombo(lang.get("actor.name"), nameField, okButton, errorRow);
    	
    	//Description
    	
    	descriptionField = new JTextArea(10, 5);
        descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        descriptionField.setText(model.getDescription());
        descriptionField.setLineWrap(true);
        descriptionField.setWrapStyleWord(true);
        // Any insert or removal marks the document dirty, while attribute-only changes are
        // ignored; the text reaches the model only in save.
        descriptionField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
            	tab.getDocument().markAsDirty();
            }
            public void removeUpdate(DocumentEvent e)
            {
            	tab.getDocument().markAsDirty();
            }
            public void changedUpdate(DocumentEvent e) {}
        });

        JScrollPane scroll = UI.createScrollPane(descriptionField);
        scroll.setMinimumSize(new Dimension(100, 100));

  		mainPanel.addGenericRow(lang.get("actor.description"), scroll);
       
        mainPanel.finishBlock();
        mainPanel.finishBlock();
        
        if(G.getGame().isMobileProject())
        {
        	mainPanel.addHeader("Mobile-Specific");
        }      

        GroupButton button = new GroupButton(0);
        button.setText("Preview Atlas");
        button.disableEtching();
        button.setAction(new AbstractAction("Preview Atlas")
        {
			public void actionPerformed(ActionEvent e)
			{
				// The selected index serves both as the atlas ID and as the position in the game's
				// atlas list, so the two orders must agree.
				int ID = atlasChooser.getSelectedIndex();
				XCodeProjectWriter.previewAtlas(ID, G.getGame().getAtlases().get(ID).isPVR());
			}
        });

        // Built and preselected even when the project is not mobile, though it is placed in the
        // form only for mobile projects. setSelectedIndex throws IllegalArgumentException for a
        // stored ID below -1 or past the last atlas.
        atlasChooser = new JComboBox(new AtlasComboBoxModel());
        atlasChooser.setSelectedIndex(model.getAtlasID());
        // atlasListener is already set here, because field initializers run before the constructor
        // body. It is attached after the stored ID is selected, so only the user's choices reach it.
        atlasChooser.addActionListener(atlasListener);
        
        if(G.getGame().isMobileProject())
		{
        	mainPanel.addDropdownButtonCombo("Atlas", atlasChooser, button);
        	mainPanel.finishBlock();

        	JLabel desc = new JLabel("If your game has many graphics, consider placing related, less common ones in a separate atlas.");
        	desc.setForeground(Theme.TEXT_COLOR.darker());
        	mainPanel.addGenericRow(desc);
        	mainPanel.finishBlock();
        }
		
		mainPanel.addFinalRow(new JLabel());
		
		// Run once so the status row and rename button start out matching the model's current
		// name.
		verify();

        return panel;
    }
    
    /**
     * Writes only the description; the name is written by rename and the atlas by atlasListener as
     * soon as they change.
     */
    public void save()
    {
    	model.setDescription(descriptionField.getText());    	
    }

    private boolean verify()
    {
    	// Delegates to the field, which was built with this page as its verifier.
    	if(nameField.verify() == false)
    	{
    		return false;
    	}
    	
    	return true;
    }

    @Override
    public boolean verifyText(JTextField field, String userInput)
    {
    	// result means non-blank; valid means blank or made only of letters, digits, underscores
    	// and whitespace. For example, "Sky 2" makes both true, "Sky-2" gives result true and
    	// valid false, and "   " gives result false and valid true.
    	boolean result = userInput != null && userInput.trim().length() > 0;
    	boolean valid = userInput == null || userInput.trim().length() <= 0 || userInput.matches("[a-zA-Z0-9_\\s]*");
    	result = result && valid;

    	ArrayList<Resource> list = G.getGame().getResourcesOfType(EditableBackground.class);

    	if(result) 
    	{
    		// Trimmed so that padded input compares equal to stored names.
    		userInput = userInput.trim();
    		
	    	for(Resource r : list)
	    	{
	    		//allow name to stay same
	    		if(r.getName().equals(userInput) && r.getName().equals(model.getName()))
	    		{
	    			// If the input equals the model's own name, the check returns at once with OK
	    			// shown and the button disabled, since there is nothing to rename; scene and
	    			// snippet names are not checked in that case.
	    			okButton.setEnabled(false);
	    			refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
	    			return true;
	    		}
	    		 
	    		else if(r.getName().equals(userInput) && !r.getName().equals(model.getName()))
	    		{
	    			// Another background already uses this name.
	    			result = false;
	    			refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
	    			break;
	    		}
	    	}
	    	
	    	// Scene and snippet names count as clashes too; these loops still run after a
	    	// background clash but only set the same error again.
	    	for(SceneModel m : G.getGame().getScenes())
	    	{
	    		if(m.getName().equals(userInput))
	    		{
	    			result = false;
	    			refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
	    			break;
	    		}
	    	}
    	
	    	for(BaseSnippet s : G.getGame().getSnippets())
	    	{
	    		if(s.getName().equals(userInput))
	    		{
	    			result = false;
	    			refreshErrorLabel(lang.get("actor.warning.name"), LabelType.ERROR);
	    			break;
	    		}
	    	}
	
	    	//All ok
	    	if(result)
	    	{
	    		// Reached only when none of the three loops found a clash.
	    		refreshErrorLabel(lang.get("globals.ok"), LabelType.OK);
	    	}
	
	    	okButton.setEnabled(result);
	    	return result;    		
    	} 
    	
    	else
    	{
    		// Blank or badly formed input disables the button, and the label reports invalid
    		// characters first and a blank name otherwise.
    		okButton.setEnabled(false);
    		
    		if(!valid)
    		{
    			refreshErrorLabel(lang.get("actor.warning.name.invalid"), LabelType.ERROR);
    		}
    		
    		else
    		{
    			refreshErrorLabel(lang.get("actor.warning.blank"), LabelType.REQUIRED);
    		}
    		
    		// This branch reports only through the label and the button, and returns true.
    		return true;
    	}
    }    
    
    public void refreshErrorLabel(String msg, LabelType type)
    {
    	// ERROR and REQUIRED each get their own icon; OK and any other value get the ok icon,
    	// which is loaded again on every call.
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
    
    private ActionListener atlasListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent event) 
        {
        	// Fires only for user selections, because it is attached after the initial selection;
        	// markAsMustWrite flags the model and setDirty flags the document.
        	model.setAtlasID(atlasChooser.getSelectedIndex());
        	model.markAsMustWrite();
        	setDirty();
        }
    };
    
    public void dispose()
    {
    	// Removes the children, disposes the name field and drops the listener, model, tab and
    	// button references.
    	removeAll();    	
    	nameField.dispose();
    	atlasListener = null;
    	model = null;
    	tab = null;
    	okButton = null;
    }
}
