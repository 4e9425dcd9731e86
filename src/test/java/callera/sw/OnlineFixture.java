/*
 * Starts one local HTTP server per JVM from a copy of stubs/server/data and writes its address
 * into the Session url settings. start is synchronized and returns early once the server exists,
 * so every test class can safely reach it through beforeAll.
 */
package callera.sw;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import com.sun.net.httpserver.HttpServer;

import server.StandInServer;

/**
 * Starts the stand-in web server (stubs/server) once per test run on a free localhost port, with
 * a data folder seeded from stubs/server/data, and points every url.* setting at it, as
 * stubs/server/boot.txt does for the program. Registered for every test class (autodetected
 * extension) so that the url.* settings are in place before any class reads them: no test talks
 * to the hosts written in the code.
 */
public class OnlineFixture implements BeforeAllCallback
{
	private static HttpServer server;
	private static File data;
	
	@Override
	public void beforeAll(ExtensionContext context) throws Exception
	{
		start();
	}
	
	public static synchronized String start() throws IOException
	{
		if(server == null)
		{
			// The server works on a temporary copy, so tests that change its data leave
			// stubs/server/data as it is.
			data = Files.createTempDirectory("standin").toFile();
			copy(new File("stubs/server/data").toPath(), data.toPath());
			// Port 0 lets the system pick a free port; base() reads the one actually bound.
			server = StandInServer.start(0, data);
			
			String base = base();
			Session s = Session.instance();
			s.put(Session.URL_BASE, base);
			s.put(Session.URL_FORGE, base + "forge");
			s.put(Session.URL_FORGE_STATIC, base + "static/forge/");
			s.put(Session.URL_PUBLISH, base);
			s.put(Session.URL_UPDATE, base + "sw/updater/");
			s.put(Session.URL_LANG, base + "language/");
			s.put(Session.URL_API, base + "help/api/");
			s.put(Session.URL_WIKI, base + "help/wiki/");
			s.put(Session.URL_FAQ, base + "help/");
			s.put(Session.URL_ANNOTATION, base + "help/annotation/");
			s.put("url.build.ios", base + "build/ios/");
			s.put("url.build.swf", base + "build/swf/");
			s.put("talk.host", "localhost");
		}
		
		return base();
	}
	
	public static String base()
	{
		// Only valid after start, since server is null until then.
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}
	
	/**
	 * The server's data folder.
	 */
	public static File data()
	{
		return data;
	}
	
	private static void copy(Path from, Path to) throws IOException
	{
		// A source folder that is not there leaves the data folder empty rather than failing.
		if(!Files.isDirectory(from))
		{
			return;
		}
		
		try(Stream<Path> paths = Files.walk(from))
		{
			// Files.walk lists a folder before its contents, so each directory exists before its
			// files are copied; the root relativizes to an empty path and maps onto to itself.
			for(Path p : (Iterable<Path>) paths::iterator)
			{
				Path dest = to.resolve(from.relativize(p).toString());
				
				if(Files.isDirectory(p))
				{
					Files.createDirectories(dest);
				}
				
				else
				{
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
