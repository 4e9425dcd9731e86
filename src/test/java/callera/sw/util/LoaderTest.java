package callera.sw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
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
		Files.write(f, "\uFEFFa=1\n# comment\n\n  b = two=2 \nno separator\n=novalue\n".getBytes(StandardCharsets.UTF_8));
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("kept", true);
		Loader.readLocalDictionary(f.toString(), map);
		
		assertEquals("1", map.get("a"));
		assertEquals("two=2", map.get("b"));
		assertEquals(true, map.get("kept"));
		assertEquals(3, map.size());
	}
	
	@Test
	public void missingFileLeavesMapAlone()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Loader.readLocalDictionary(new File(dir.toFile(), "none.txt").getPath(), map, "UTF-8");
		
		assertEquals(0, map.size());
	}
	
	@Test
	public void writtenDictionaryReadsBackAsStrings()
	{
		String path = dir.resolve("prefs/boot.txt").toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("global.width", 800);
		map.put("global.maximized", false);
		map.put("global.user", null);
		Loader.writeLocalDictionary(path, map);
		
		Map<String, Object> back = new HashMap<String, Object>();
		Loader.readLocalDictionary(path, back);
		
		assertEquals("800", back.get("global.width"));
		assertEquals("false", back.get("global.maximized"));
		assertFalse(back.containsKey("global.user"));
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
