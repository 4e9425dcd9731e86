package callera.sw.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.Session;
import callera.sw.app.ExtensionManager;
import callera.sw.util.Locations;

public class ExtensionCPTest
{
	/** An extension as a jar of the extensions folder holds it. */
	public static class Sample extends BaseExtension
	{
		@Override
		public String getName()
		{
			return "Sample";
		}
	}
	
	@TempDir
	Path dir;
	
	@Test
	public void listsTheJarsOfTheExtensionsFolderAndKeepsTheirState() throws Exception
	{
		Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, dir.toString());
		Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		
		String name = Sample.class.getName();
		new File(dir.toFile(), Locations.FOLDER_PREFIX + "extensions").mkdirs();
		new JarOutputStream(new FileOutputStream(new File(Locations.getExtensionsLocation(), name + ".jar"))).close();
		new JarOutputStream(new FileOutputStream(new File(Locations.getExtensionsLocation(), "no.such.Extension.jar"))).close();
		
		ArrayList<ExtensionCP.Entry> list = ExtensionCP.listExtensions();
		
		assertEquals(2, list.size());
		assertEquals(name, list.get(0).classname);
		assertNull(list.get(1).extension, "a jar without its class is listed as not loadable");
		
		ExtensionCP.Entry sample = list.get(0);
		assertNotNull(sample.extension);
		assertTrue(sample.extension.isActive());
		
		sample.extension.setActive(false);
		ExtensionManager.get().getExtensions().remove(name);
		
		BaseExtension reloaded = ExtensionCP.listExtensions().get(0).extension;
		assertFalse(reloaded.isActive(), "turning an extension off lasts");
		assertTrue(new File(Locations.getExtensionPrefsLocation(name)).exists());
	}
}
