/*
 * Holds the category list for the forge home page plus two static maps, shared across the package,
 * from each Type to its localized plural and singular label. refresh clears and refills both maps
 * and the list together. Other classes read the maps directly, so refresh must run before any
 * label is looked up.
 */
package callera.sw.app.forge;

import java.util.HashMap;

import callera.sw.app.lists.AbstractListModel;
import callera.sw.loc.LanguagePack;

public class HomePageListModel extends AbstractListModel 
{
	/**
	 * Constant names double as icon file names and as the uppercased form of page type strings.
	 */
	public static enum Type
	{
		HOME,
		ACTOR,
		BACKGROUND,
		EFFECT,
		FONT,
		SNIPPET,
		SOUND,
		SPRITE,
		TILESET,
		PACK,
		GAME,
		KIT,
		ADDON
	}
	
	/**
	 * Plural labels, used for list text and page titles; HOME maps to the "all" label.
	 */
	public static HashMap<Type, String> phrases = new HashMap<Type, String>();
	/**
	 * Singular labels for single items; HOME has no entry, so a lookup for it returns null.
	 */
	public static HashMap<Type, String> singPhrases = new HashMap<Type, String>();
	
	@Override
	public void refresh() 
	{
		phrases.clear();
		singPhrases.clear();
		
		removeAllElements();
		
		phrases.put(Type.HOME, 			LanguagePack.get().get("library.all"));
		phrases.put(Type.ACTOR,			LanguagePack.get().get("library.actors"));
		phrases.put(Type.BACKGROUND, 	LanguagePack.get().get("library.bgs"));
		phrases.put(Type.EFFECT, 		LanguagePack.get().get("library.effects"));
		phrases.put(Type.FONT,  		LanguagePack.get().get("library.fonts"));
		phrases.put(Type.SNIPPET, 		LanguagePack.get().get("share.library.snippets"));
		phrases.put(Type.SOUND, 		LanguagePack.get().get("library.sounds"));
		phrases.put(Type.SPRITE, 		LanguagePack.get().get("library.sprites"));
		phrases.put(Type.TILESET,  		LanguagePack.get().get("library.tsets"));
		phrases.put(Type.PACK,  		LanguagePack.get().get("library.packs"));
		phrases.put(Type.GAME,  		LanguagePack.get().get("library.games"));
		phrases.put(Type.KIT,  			LanguagePack.get().get("library.kits"));
		phrases.put(Type.ADDON,  		LanguagePack.get().get("library.addons"));
		
		singPhrases.put(Type.ACTOR, 		LanguagePack.get().get("library.actor"));
		singPhrases.put(Type.BACKGROUND, 	LanguagePack.get().get("library.bg"));
		singPhrases.put(Type.EFFECT, 		LanguagePack.get().get("library.effect"));
		singPhrases.put(Type.FONT,  		LanguagePack.get().get("library.font"));
		singPhrases.put(Type.SNIPPET,  		LanguagePack.get().get("library.snippet"));
		singPhrases.put(Type.SOUND, 		LanguagePack.get().get("library.sound"));
		singPhrases.put(Type.SPRITE, 		LanguagePack.get().get("library.sprite"));
		singPhrases.put(Type.TILESET,  		LanguagePack.get().get("library.tset"));
		singPhrases.put(Type.PACK,  		LanguagePack.get().get("library.pack"));
		singPhrases.put(Type.GAME,  		LanguagePack.get().get("library.game"));
		singPhrases.put(Type.KIT,  			LanguagePack.get().get("library.kit"));
		singPhrases.put(Type.ADDON,  		LanguagePack.get().get("library.addon"));
		
		// Ten of the thirteen types are listed: HOME, EFFECT and SPRITE have labels but get no
		// list entry.
		addElement(Type.ACTOR);
		addElement(Type.BACKGROUND);
		addElement(Type.FONT);
		addElement(Type.SNIPPET);
		addElement(Type.SOUND);
		addElement(Type.TILESET);
		addElement(Type.PACK);
		addElement(Type.GAME);
		addElement(Type.KIT);
		addElement(Type.ADDON);
	}
}
