/*
 * Checks LanguagePack.get against the English pack: its language code and locale name, that an
 * unknown key gives the same text as globals.missing, and that <n> tags are filled from the
 * argument array by index while other tags such as <br> and <b> stay as they are.
 */
package callera.sw.loc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * Runs from the repository root, whose lang/ folder holds the English pack.
 */
public class LanguagePackTest
{
	@Test
	public void loadsTheEnglishPackFromTheStartFolder()
	{
		LanguagePack lang = LanguagePack.get();
		
		assertEquals("en", lang.getLanguageProperties().code);
		assertEquals("English", LanguagePack.getLocaleName("en"));
		assertNotEquals(lang.get("globals.missing"), lang.get("menu.top.file"));
	}
	
	@Test
	public void missingKeyGivesTheMissingPhrase()
	{
		LanguagePack lang = LanguagePack.get();
		
		assertEquals(lang.get("globals.missing"), lang.get("no.such.key.anywhere"));
	}
	
	@Test
	public void placeholdersAreFilledAndOtherTagsKept()
	{
		LanguagePack lang = LanguagePack.get();
		lang.addPhrase("test.args", "<1> before <0>, <br> stays");
		
		assertEquals("B before A, <br> stays", lang.get("test.args", new String[] {"A", "B"}));

		lang.addPhrase("test.bold", "<b><0></b>");
		// $ and backslash would be special in a regex replacement, so this shows that arguments go
		// in literally.
		assertEquals("<b>$5 C:\\</b>", lang.get("test.bold", new String[] {"$5 C:\\"}));
	}
}
