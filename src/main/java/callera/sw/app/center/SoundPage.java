/*
 * Supplies ResourcePage's hooks for sounds: create builds a clip from the entered name and hands
 * it to addNew, createList and getModel give the list its renderer and model, and dropImage
 * imports drops typed music whose resource tag is either sound or music. Filing, announcing and
 * opening all happen in addNew.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.sounds.SoundItemRenderer;
import callera.sw.app.lists.sounds.SoundListModel;
import callera.sw.loc.LanguagePack;

/**
 * Library page for sounds and music. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class SoundPage extends ResourcePage
{
	public SoundPage()
	{
		super();
	}
	
	public SoundPage(boolean isChooser)
	{
		super(isChooser);
	}
	
	@Override
	public void create(Object result)
	{
		// The result is the name entered in CreateNewDialog; null means nothing is created.
		String name = (String) result;
		
		if(name != null)
		{
			// As for a dropped sound file: streamed and looping, with no data until the sound editor
			// imports a file.
			ISoundClip model = new ISoundClip(Reference.createReference(fetchNextID()), name, "", false, -1, "", true, true);
			// The name is set again after construction, the same way the other pages set theirs.
			model.setName(name);
			
			addNew(model);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so the field's search narrows what is listed.
		return new AbstractList(this, isChooser, new SoundItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
		SoundListModel model = new SoundListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.sounds");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.sound");
	}
	
	@Override
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		// The root type must be music, but the resource tag may be sound or music, and sound is
		// tried first.
		importDrop(img, root, openAfterwards, "music", "sound", "music");
	}
}
