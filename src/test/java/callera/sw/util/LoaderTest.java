/*
 * Checks that Loader.readLocalDictionary adds key=value lines to a map that already has entries,
 * and that readLanguageFile turns a written backslash-n into a line break.
 */
package callera.sw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoaderTest
{
	@TempDir
	Path dir;
	
	@Test
	public void readsKeyValueLinesSkippingCommentsAndBadLines() throws Exception
	{
		Path f = dir.resolve("boot.txt");
		// The BOM is dropped, so the key is a. The # line and the blank line are skipped. '  b =
		// two=2 ' splits at its first = and trims to b and two=2. The line with no = and the line
		// with no key add nothing.
		Files.write(f, "\uFEFFa=1\n# comment\n\n  b = two=2 \nno separator\n=novalue\n".getBytes(StandardCharsets.UTF_8));
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("kept", true);
		Loader.readLocalDictionary(f.toString(), map);
		
		assertEquals("1", map.get("a"));
		assertEquals("two=2", map.get("b"));
		assertEquals(true, map.get("kept"));
		// The three are a, b and the kept entry put in beforehand, since reading adds to the map
		// rather than clearing it.
		assertEquals(3, map.size());
	}
	
	@Test
	public void languageFileTurnsEscapedBreaksIntoNewlines() throws Exception
	{
		Path f = dir.resolve("global.lang");
		Files.write(f, "menu.top.file=File [F]\nmsg=Line one\\nLine two\n".getBytes(StandardCharsets.UTF_8));
		
		HashMap<String, String> phrases = new HashMap<String, String>();
		Loader.readLanguageFile(f.toString(), null, phrases, "UTF-8");
		
		assertEquals("File [F]", phrases.get("menu.top.file"));
		assertEquals("Line one\nLine two", phrases.get("msg"));
	}
}
