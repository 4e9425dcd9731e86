/*
 * The page's class, mapped through typeFor, picks the dialog's title, its height, its input panel
 * and the type it reports. The constructor works out the title and height in static helpers for
 * the super call, then stores the type and builds the content, which depends on it. Create asks
 * the panel to verify, stores what panel.create returns and hides the dialog; Cancel stores null.
 * Both paths dispose the panel and only hide the dialog, so the caller can still read getResult
 * and getResourceType after it closes.
 */
package callera.sw.app.center.create;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.core.lib.scene.SceneModel;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.center.ActorPage;
import callera.sw.app.center.BackgroundPage;
import callera.sw.app.center.FontPage;
import callera.sw.app.center.ScenePage;
import callera.sw.app.center.SoundPage;
import callera.sw.app.center.SpritePage;
import callera.sw.app.center.TilesetPage;
import callera.sw.app.center.snippet.SnippetPage;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.editors.snippet.SnippetPropertyPanel;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

/**
 * Asks for what a new resource of the given page needs: its name for most resources, the scene
 * properties for a scene, the behaviour's properties for a behaviour, a name for a pack (a null
 * page, or a pack page). The panel's verifier keeps Create disabled while the input is not valid
 * (an empty or taken name, for one). Afterwards getResult holds what the panel made, or null if
 * the dialog was cancelled, and getResourceType the class of resource to make.
 */
@SuppressWarnings("serial")
public class CreateNewDialog extends CalleraDialog
{
	/**
	 * Static because titleFor, which needs it, runs inside the super call before any instance
	 * field exists.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 500;
	/**
	 * Default height; heightFor replaces it for scenes, behaviours and packs.
	 */
	public static final int HEIGHT = 200;
	
	private Class<?> type;
	
	private CreateNewPage panel;
	/**
	 * Handed to the input panel, whose verifier enables and disables it.
	 */
	private AbstractButton okButton;
	
	/**
	 * Stays null unless Create passes verify; cancel sets it back to null.
	 */
	private Object result = null;
	
	public CreateNewDialog(JFrame owner, AbstractPage page)
	{
		this(owner, page, true);
	}
	
	/**
	 * With show false the dialog is built but not shown.
	 */
	CreateNewDialog(JFrame owner, AbstractPage page, boolean show)
	{
		// Title and height come from static helpers because they are needed in the super call;
		// typeFor runs once in each helper and a third time for the field.
		super(owner, titleFor(page), WIDTH, heightFor(page), new Color(80, 80, 80), false);
		
		this.type = typeFor(page);
		
		// createContentPanel reads type, so type has to be set before this call.
		add(createContentPanel(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
		
		// Focus goes to the panel that createContentPanel just made, once the dialog is packed and
		// placed.
		panel.assignFocus();
		
		if(show)
		{
			setVisible(true);
		}
	}
	
	private static String titleFor(AbstractPage page)
	{
		Class<?> type = typeFor(page);
		
		// A null page always takes this branch, since typeFor maps it to Pack, so page is only
		// dereferenced when it is not null.
		if(type == Pack.class)
		{
			return lang.get("library.create.pack");
		}
		
		// For an actor page, for example, the page's singular name, its library.actor text, is
		// filled into the generic title.
		return lang.get("library.create.generic", new String[] {page.getPageNameSingular()});
	}
	
	private static int heightFor(AbstractPage page)
	{
		Class<?> type = typeFor(page);
		
		if(type == SceneModel.class)
		{
			return ScenePropertiesPanel.HEIGHT + 80;
		}
		
		if(type == ISnippet.class)
		{
			return 585;
		}
		
		if(type == Pack.class)
		{
			return 385;
		}
		
		// Every other type, apart from the three above, takes the default of 200.
		return HEIGHT;
	}
	
	/**
	 * The class of resource the page lists. A null page, a pack page or any other page makes a
	 * pack.
	 */
	static Class<?> typeFor(AbstractPage page)
	{
		// instanceof is false for null, so a null page falls through every test and gets Pack.
		if(page instanceof ActorPage)
		{
			return IActorType.class;
		}
		
		if(page instanceof BackgroundPage)
		{
			return EditableBackground.class;
		}
		
		if(page instanceof FontPage)
		{
			return EditableFont.class;
		}
		
		if(page instanceof ScenePage)
		{
			return SceneModel.class;
		}
		
		if(page instanceof SnippetPage)
		{
			return ISnippet.class;
		}
		
		if(page instanceof SoundPage)
		{
			return ISoundClip.class;
		}
		
		if(page instanceof SpritePage)
		{
			return EditableSprite.class;
		}
		
		if(page instanceof TilesetPage)
		{
			return EditableTileset.class;
		}
		
		return Pack.class;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		if(type == SceneModel.class)
		{
			// ScenePage.create expects the SceneModel that this panel produces.
			panel = new ScenePropertiesPanel(G.getGame(), this, null, okButton);
		}
		
		else if(type == ISnippet.class)
		{
			panel = new SnippetPropertyPanel(okButton, true);
		}
		
		else if(type == Pack.class)
		{
			// The panel checks the name against the other packs by ID, so it is given a pack with
			// the ID the new one will take.
			panel = new PackPanel(Pack.createNewPack("", "", G.getGame().getNextPackID()), okButton);
		}
		
		else
		{
			// Every name-only type shares GenericNamePage, which is given the class to make.
			panel = new GenericNamePage(type, okButton);
		}
		
		return (JComponent) panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.create"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The panel's verifier also keeps this button disabled while the input is not
				// valid.
				if(panel.verify())
				{
					// create runs only after verify passes; for a GenericNamePage the result is
					// the name, which the pages' create methods cast to String.
					result = panel.create();
					// The panel is disposed and the dialog only hidden, so its result and type can
					// still be read.
					panel.dispose();
					setVisible(false);
				}
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		// Pressing Enter triggers Create, which still checks verify before anything is made.
		getRootPane().setDefaultButton((JButton) okButton);
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, SwingConstants.HORIZONTAL);
	}
	
	@Override
	public void cancel()
	{
		// Cleared so that a cancelled dialog reads as null, which every page's create takes as
		// nothing to make.
		result = null;
		panel.dispose();
		setVisible(false);
	}
	
	/**
	 * What the panel made (a name, or the new scene or behaviour), or null if cancelled.
	 */
	public Object getResult()
	{
		return result;
	}
	
	/**
	 * The class of resource to make, as GameCenter.create takes it.
	 */
	public Class getResourceType()
	{
		return type;
	}
	
	/**
	 * Package-level access to the panel and button, usable when the dialog was built with show
	 * false.
	 */
	CreateNewPage getPanel()
	{
		return panel;
	}
	
	AbstractButton getOkButton()
	{
		return okButton;
	}
}
