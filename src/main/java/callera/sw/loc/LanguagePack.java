/*
 * Keeps one shared phrase table for the language set in the session and resolves phrase keys,
 * including placeholder filling. The first get() reads the locale list and builds the pack. The
 * constructor loads a fixed series of .lang files for the language code into one map, and then
 * get() marks loading as done. Later calls return the same instance.
 */
package callera.sw.loc;

import java.awt.Font;
import java.util.HashMap;

import callera.sw.Session;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.debug.Debug;

public class LanguagePack 
{	//Current LanguagePack
	private static LanguagePack currentLanguagePack;
	
	/**
	 * The method is synchronized, so only one thread at a time can enter. The locked flag makes
	 * the load branch run at most once.
	 */
	public static synchronized LanguagePack get()
	{
		if (currentLanguagePack == null && !locked)
		{	locked = true;	
		
			//Load list of Locales
			Loader.readLocalDictionary("lang/locales.txt", locales, "UTF-8");
	
			String langName = (String) Session.instance().get("global.locale");
			currentLanguagePack = new LanguagePack(langName);
			hasLoaded = true;
		}
		
		long elapsedTime = 0;
		
		long timer = System.currentTimeMillis();		
		// This loop spins only when locked is set but no pack has been built yet, such as a
		// reentrant call from the loading thread. From 500 ms on it logs an error on each pass and
		// keeps waiting for hasLoaded.
		while(!hasLoaded)
		{
			long newTime = System.currentTimeMillis();
			elapsedTime += (newTime - timer);
			timer = System.currentTimeMillis();
	
			if(elapsedTime >= 500)
			{
				Debug.error("Got deadlocked while loading languages.");
			}
		}
		
		return currentLanguagePack;
	}
	
	public static Font getEasternFont()
	{
		return Fonts.easternFont;
	}
	
	public static boolean usingEasternLanguage()
	{
		// Only the code "zh" counts, and the country is not checked. This call also triggers the
		// first load if it has not run yet.
		return get().getLanguageProperties().code.equals("zh");
	}
	
	private static boolean locked = false;
	private static boolean hasLoaded = false;
	
	//Phrases Map
	private HashMap<String, String> phrases = new HashMap<String, String>();
	
	//List of Locales (Language.name)
	private static HashMap<String, Object> locales = new HashMap<String, Object>();
	
	//Language Properties
	private Language language;
		
	private LanguagePack(String languageName)
	{
		if (languageName == null)
		{
			languageName = "en";
			Debug.log("Missing Language Definition:" + languageName + " Defaulting to English.");
		}
		
		// Country is always empty and encoding is always UTF-8. The display name is null when
		// locales has no entry for the code.
		language = new Language(languageName, "", (String) locales.get(languageName), "UTF-8");
								
		//Load all language files
		readLanguageFile("global");
		readLanguageFile("prefs");
		readLanguageFile("gamedg");
		readLanguageFile("spritedg");
		readLanguageFile("tset");
		readLanguageFile("actor");
		readLanguageFile("scene");
		readLanguageFile("snippet");
		readLanguageFile("blocks");
		readLanguageFile("blockhelp");
	}
	
	private void readLanguageFile(String name)
	{
		Debug.log("Reading... " + name);
		Loader.readLanguageFile("lang/" + language.code + "/" + name + ".lang", this, phrases, language.encoding);
	}

	public static String getLocaleName(String twoLetterCode)
	{
		// Returns null for codes that are not listed, and for every code until the first get() has
		// filled locales.
		return (String) locales.get(twoLetterCode);
	}
	
	
	//Add a phrase - no duplicate checking!
	public void addPhrase(String key, String phrase)
	{
		phrases.put(key, phrase);
	}
	
	public String get(String key)
	{
		String phrase = phrases.get(key);
		
		if (phrase == null)
		{
			// A missing key resolves to the phrase stored under globals.missing, or to a fixed
			// marker when that key is missing too.
			String missing = phrases.get("globals.missing");
			Debug.log("Missing: " + key);
			
			if (missing == null)
			{
				missing = "<MISSING STRING>";
			}

			return missing;
		}

		return phrase;
	}


	//<> Escape Method
	public String get(String key, String[] toReplace)
	{
		String phrase = get(key);
		int size = 0;
		
		//Output phrase
		while (true)
		{
			// Example: "Hi <0>, see <b>" with {"Ann"}. Every <0> is replaced by Ann. The <b> pair
			// is parked as ~b~ and counted in size. Once no '<' remains, each counted pair of ~ is
			// turned back, which gives "Hi Ann, see <b>".
			int openIndex = phrase.indexOf('<');
			int closeIndex = phrase.indexOf('>');

			if (openIndex == -1)
			{
				for(int i = 0; i < size; i++)
				{
					phrase = phrase.replaceFirst("~", "<");
					phrase = phrase.replaceFirst("~", ">");
				}
				
				return phrase;
			}
			else if (closeIndex - openIndex == 2 && Character.isDigit(phrase.charAt(openIndex + 1)))
			{
				// Exactly one digit sits between the brackets, and toReplace must hold that index.
				int num = Integer.parseInt("" + phrase.charAt(openIndex + 1));
				phrase = phrase.replace("<" + num + ">",(toReplace[num]));
			}
			else
			{
				size++;
				phrase = phrase.replaceFirst("<", "~");
				phrase = phrase.replaceFirst(">", "~");
			}
		}
	}
	
	public Language getLanguageProperties()
	{
		return language;
	}
}
