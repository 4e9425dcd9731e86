/*
 * Shows a dialog holding a SnippetPage of actor or scene snippets, lets the user pick one, and
 * keeps that pick for getResult. The constructor builds the page, passes itself to the page
 * through mountSnippetChooser, and only then makes the dialog visible. The choose button runs
 * ok(): if the page's list holds a File, that file is first dropped into the app as a resource,
 * and then the page's selected snippet is stored in chosen. cancel clears chosen. dispose releases
 * the page and nulls every reference, so getResult returns null after dispose.
 */
package callera.sw.editors.behavior;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import callera.core.engine.base.BaseSnippet;
import callera.sw.SW;
import callera.sw.app.center.snippet.SnippetPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class SnippetChooser extends CalleraDialog implements ActionListener
{	
	/**
	 * Static, so it is fetched once when the class loads and shared by every chooser; it supplies
	 * the title and all button labels.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Passed with HEIGHT to the superclass constructor as the dialog's size.
	 */
	public static final int WIDTH = 970;
	public static final int HEIGHT = 590;

	private SnippetPage normalPage;
	private ButtonGroup group;
	private JButton okButton;
	/**
	 * Assigned only by ok(), and cleared by cancel() and dispose(); null means the user made no
	 * choice.
	 */
	private BaseSnippet chosen;

	public SnippetChooser(boolean showBehaviors)	
	{
		super(SW.get(), lang.get("actor.snippets"), WIDTH, HEIGHT, new Color(80,80,80), false);

		// The editor background colour is applied only when not running on Mac OS X.
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}

		// true lists ACTOR snippets and false lists SCENE snippets; both pages are built with the
		// same second argument.
		if(showBehaviors)
		{
			normalPage = new SnippetPage(SnippetPage.Type.ACTOR, true);
		}
		else
		{
			normalPage = new SnippetPage(SnippetPage.Type.SCENE, true);
		}

		//
		// Main Content
		//
		
		JPanel wrapper = new JPanel();
		wrapper.setOpaque(false);
		wrapper.setLayout(new BorderLayout());
		add(wrapper, BorderLayout.CENTER);
		
		wrapper.add(normalPage, BorderLayout.CENTER);
		// Hands this dialog to the page after the page is in the layout; the dialog offers
		// enableButton and disableButton for switching the choose button on and off.
		normalPage.mountSnippetChooser(this);
		
		//
		// Setup
		//
		
		setVisible(true);
	}
	
	@Override
	public JPanel createContentPanel()
	{
		// An empty panel is enough because the real content is added directly by the constructor
		// through add(wrapper, CENTER).
		return new JPanel();
	}
	
	public JPanel createTopBar()
	{	
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR), BorderFactory.createEmptyBorder(0, 6, 0, 6)));
		
		buttonPanel.setVertical(true);
		buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		// The group is created here rather than in the constructor, so createTopBar must run
		// before createToolbarButton, which adds each button to it.
		group = new ButtonGroup();
		AbstractButton b;
		
		
		buttonPanel.add(b = createToolbarButton(lang.get("behavior.choose.normal")));
		b.setIcon(Loader.loadIcon("res/dialogs/behavior/choose-normal.png"));
		// createToolbarButton marks both buttons selected, but ButtonGroup deselects a selected
		// button added after it already has a selection. The normal button therefore stays
		// selected and the online button does not.
		b.setSelected(true);
		
		buttonPanel.add(b = createToolbarButton(lang.get("behavior.choose.online")));
		b.setIcon(Loader.loadIcon("res/dialogs/behavior/choose-online.png"));
				
		return buttonPanel;
	}
	
	private AbstractButton createToolbarButton(String actionString)
	{
		AbstractButton button = new JToggleButton(actionString);
		button.setSelected(true);
        button.addActionListener(this);
        MacButtonFactory.makePreferencesTabBarButton(button);
        button.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 7));
        button.setIconTextGap(5);
        button.setFont(Fonts.getToolbarFont());
        group.add(button);
		return button;
	}
		
	/**
	 * Both toolbar toggles report here, and the body is empty, so switching between them changes
	 * only which button looks selected.
	 */
	public void actionPerformed(ActionEvent e)
	{
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		// Kept in a field because enableButton and disableButton reach it, which means they can
		// run only after this method has assigned it.
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.choose"))
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				ok();
				setVisible(false);
			}
		});

		AbstractButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel")) 
		{
			@Override
			public void actionPerformed(ActionEvent ae) 
			{
				cancel();
			}
		});

		// The order in the array sets the order of the buttons: choose comes first and cancel
		// second.
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] {okButton, cancelButton}, 0);
	}

	@Override
	public void cancel()
	{
		// Clearing chosen here ensures that getResult after a cancel returns null, even if an
		// earlier ok() had stored a snippet.
		chosen = null;
		
		setVisible(false);
	}

	public BaseSnippet getResult()
	{
		return chosen;
	}
	
	public void enableButton()
	{
		okButton.setEnabled(true);
	}
	
	public void disableButton()
	{
		okButton.setEnabled(false);
	}
	
	public void ok()
	{
			// A File selection is installed through dropInResource, and behaviors are refreshed,
			// before the selection is read as a snippet below.
			if(normalPage.getList().getSelectedValue() instanceof File)
			{
				SW.get().getApp().dropInResource((File)normalPage.getList().getSelectedValue(), false);
				SW.get().getApp().updatedBehaviors();
			}
		
			// getSelectedValue is read from the page, not from the list checked above, and is cast
			// to BaseSnippet; a null selection leaves chosen null.
			chosen = (BaseSnippet) normalPage.getSelectedValue();
			setVisible(false);
	}
	
	@Override
	public void dispose()
	{
		// The page is disposed while the reference still exists, before the fields are nulled, and
		// super.dispose runs last.
		normalPage.dispose();
		okButton = null;
		group = null;
		normalPage = null;
		chosen = null;
		
		super.dispose();
	}
}
