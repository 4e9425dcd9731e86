package callera.sw.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.app.AppFixture;
import callera.sw.app.ExtensionManager;
import callera.sw.util.Locations;

/**
 * Extensions > Manage: the dialog lists the jars of the workspace's extensions folder (one whose
 * class cannot be loaded is marked so), and an extension turned off there stays off when it is
 * loaded again.
 */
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
	static Path dir;
	
	@Test
	public void listsTheJarsAndAnExtensionTurnedOffStaysOff() throws Exception
	{
		AppFixture.start(dir);
		String name = Sample.class.getName();
		new File(Locations.getExtensionsLocation()).mkdirs();
		new JarOutputStream(new FileOutputStream(new File(Locations.getExtensionsLocation(), name + ".jar"))).close();
		new JarOutputStream(new FileOutputStream(new File(Locations.getExtensionsLocation(), "no.such.Extension.jar"))).close();
		
		// Built as the menu item builds it, left unshown.
		ExtensionCP cp = AppFixture.onEdt(() -> new ExtensionCP(false));
		assertEquals("Sample  (on)", entry(cp, 0));
		assertEquals("no.such.Extension  (could not be loaded)", entry(cp, 1));
		
		AppFixture.onEdt(() ->
		{
			cp.getList().setSelectedIndex(0);
			button(cp, "Turn Off").doClick();
			return null;
		});
		assertEquals("Sample  (off)", entry(cp, 0));
		
		ExtensionManager.get().getExtensions().remove(name);
		assertEquals("Sample  (off)", entry(AppFixture.onEdt(() -> new ExtensionCP(false)), 0));
	}
	
	/** Read on the event thread, as the list's renderer reads it. */
	private static String entry(ExtensionCP cp, int i) throws Exception
	{
		return AppFixture.onEdt(() -> cp.getList().getModel().getElementAt(i).toString());
	}
	
	private static AbstractButton button(Container c, String text)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
			{
				return (AbstractButton) child;
			}
			
			if(child instanceof Container && button((Container) child, text) != null)
			{
				return button((Container) child, text);
			}
		}
		
		return null;
	}
}
