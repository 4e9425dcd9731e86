package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the web services the program calls through its url.* settings (sign-in check,
 * sign up, the resource store and its comments, ratings and screenshots, feedback, bug reports,
 * the arcade, build uploads, usage pings, the updater and the language lists). Written from what
 * the program sends and parses; it keeps everything it is sent in the data folder it is given and
 * serves it back:
 * 
 *   users/NAME.properties            registered users (password kept as SHA-1 hex, group 3)
 *   forge/res/ID.properties          shared resources, their ratings (rating.USER) and counts
 *   forge/comments/ID/N.properties   comments
 *   forge/slides/ID.properties       screenshot captions
 *   static/forge/assets|logos|screenshots/...   uploaded files (thumbnails, zips, swfs, logos)
 *   arcade/ID.properties, static/arcade/ID.swf|png   published games
 *   feedback/, reports/, builds/, usage.log
 *   updater/versions.xml, updater/BUILD/files.xml, updater/BUILD/FILES, updater/BUILD/html/...
 *   language/locales.txt, language/modules.txt, language/lang/CODE/MODULE.lang
 * 
 * The updater and language files are the data folder's own (stubs/server/data holds a sample).
 * Sign-in answers the account's group and "not subscribed" (ios and flash false), and refuses a
 * wrong password. Start: java -cp callera-sw.jar server.StandInServer PORT DATA_FOLDER
 */
public class StandInServer
{
	private final File data;
	private final Object lock = new Object();
	
	public StandInServer(File data)
	{
		this.data = data;
		data.mkdirs();
	}
	
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "server-data");
		HttpServer s = start(port, dir);
		System.out.println("Stand-in server on http://localhost:" + s.getAddress().getPort() + "/ keeping its data in " + dir.getAbsolutePath());
	}
	
	/**
	 * Starts a server on localhost (port 0 picks a free one).
	 */
	public static HttpServer start(int port, File dir) throws IOException
	{
		final StandInServer handler = new StandInServer(dir);
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.createContext("/", ex -> handler.handle(ex));
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		return s;
	}
	
	//------------------------------------------------------------ requests
	
	static class Request
	{
		String method;
		String path;
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String host;
		
		String get(String name)
		{
			String v = fields.get(name);
			return v == null ? "" : v;
		}
		
		int getInt(String name, int def)
		{
			try
			{
				return Integer.parseInt(get(name).trim());
			}
			
			catch(NumberFormatException e)
			{
				return def;
			}
		}
	}
	
	static class Reply
	{
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body;
		
		Reply(String s)
		{
			body = s.getBytes(StandardCharsets.UTF_8);
		}
		
		Reply(int status, String type, byte[] body)
		{
			this.status = status;
			this.type = type;
			this.body = body;
		}
		
		static Reply xml(String s)
		{
			return new Reply(200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}
	
	private static final Reply NOT_FOUND = new Reply(404, "text/plain", "Not found".getBytes());
	
	void handle(HttpExchange ex) throws IOException
	{
		Reply r;
		
		try
		{
			Request q = read(ex);
			
			synchronized(lock)
			{
				r = route(q);
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		
		if(r == null)
		{
			r = NOT_FOUND;
		}
		
		ex.getResponseHeaders().set("Content-Type", r.type);
		
		if(ex.getRequestMethod().equals("HEAD"))
		{
			ex.sendResponseHeaders(r.status, -1);
		}
		
		else
		{
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(r.body);
		}
		
		ex.close();
	}
	
	private Request read(HttpExchange ex) throws IOException
	{
		Request q = new Request();
		q.method = ex.getRequestMethod();
		// The program joins "http://host/" and "/sw/..." into "//sw/...".
		// A request line "//sw/x/" would read as host "sw", so the raw text is used.
		String raw = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
		q.path = URLDecoder.decode(raw.replaceAll("[?#].*$", ""), "UTF-8").replaceAll("/+", "/");
		q.host = ex.getRequestHeaders().getFirst("Host");
		
		if(ex.getRequestURI().getRawQuery() != null)
		{
			parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), q.fields);
		}
		
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		
		if(type != null && type.toLowerCase().startsWith("multipart/form-data"))
		{
			parseMultipart(body, type, q);
		}
		
		else if(body.length > 0)
		{
			String cs = charset(type, "ISO-8859-1");
			parseForm(new String(body, cs), cs, q.fields);
		}
		
		return q;
	}
	
	private static String charset(String contentType, String def)
	{
		if(contentType != null)
		{
			for(String p : contentType.split(";"))
			{
				p = p.trim();
				
				if(p.toLowerCase().startsWith("charset="))
				{
					return p.substring(8).replace("\"", "");
				}
			}
		}
		
		return def;
	}
	
	private static void parseForm(String s, String cs, Map<String, String> out) throws IOException
	{
		for(String pair : s.split("&"))
		{
			if(pair.length() == 0)
			{
				continue;
			}
			
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}
	
	private static void parseMultipart(byte[] body, String type, Request q)
	{
		String boundary = null;
		
		for(String p : type.split(";"))
		{
			p = p.trim();
			
			if(p.startsWith("boundary="))
			{
				boundary = p.substring(9).replace("\"", "");
			}
		}
		
		if(boundary == null)
		{
			return;
		}
		
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		
		while(pos >= 0)
		{
			int start = pos + delim.length;
			
			// "--" after the boundary ends the body
			if(start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
			{
				break;
			}
			
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			
			if(headerEnd < 0 || next < 0)
			{
				break;
			}
			
			String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = null;
			String fileName = null;
			String partType = null;
			
			for(String h : headers.split("\r\n"))
			{
				String lower = h.toLowerCase();
				
				if(lower.startsWith("content-disposition:"))
				{
					name = param(h, "name");
					fileName = param(h, "filename");
				}
				
				else if(lower.startsWith("content-type:"))
				{
					partType = h.substring(13).trim();
				}
			}
			
			if(name != null)
			{
				if(fileName != null)
				{
					q.files.put(name, content);
					q.fields.put(name + ".filename", fileName);
				}
				
				else
				{
					q.fields.put(name, new String(content, java.nio.charset.Charset.forName(charset(partType, "UTF-8"))));
				}
			}
			
			pos = next;
		}
	}
	
	private static String param(String header, String key)
	{
		for(String p : header.split(";"))
		{
			p = p.trim();
			
			if(p.startsWith(key + "="))
			{
				return p.substring(key.length() + 1).replace("\"", "");
			}
		}
		
		return null;
	}
	
	private static int indexOf(byte[] a, byte[] b, int from)
	{
		outer:
		for(int i = from; i <= a.length - b.length; i++)
		{
			for(int j = 0; j < b.length; j++)
			{
				if(a[i + j] != b[j])
				{
					continue outer;
				}
			}
			
			return i;
		}
		
		return -1;
	}
	
	//------------------------------------------------------------ routing
	
	private Reply route(Request q) throws IOException
	{
		String p = q.path;
		
		if(p.startsWith("/static/"))
		{
			return file(new File(data, p.substring(1)));
		}
		
		if(p.startsWith("/forge/"))
		{
			return forge(q, p.substring("/forge".length()));
		}
		
		if(p.startsWith("/sw/updater/"))
		{
			return updater(q, p.substring("/sw/updater".length()));
		}
		
		if(p.startsWith("/language/"))
		{
			return file(new File(data, p.substring(1)));
		}
		
		if(p.startsWith("/help/") || p.startsWith("/chat/") || p.startsWith("/login/"))
		{
			return page("Stand-in server", "This page of the web site is not kept by the stand-in server.");
		}
		
		if(p.startsWith("/sw/usage/"))
		{
			append("usage.log", now() + " " + p + " " + q.fields.get("key") + "=" + q.fields.get("value"));
			return new Reply("200");
		}
		
		switch(p)
		{
			case "/sw/auth/check/": return signIn(q);
			case "/register/submitFromCalleraWorks/": return register(q);
			case "/sw/feedback/": return keep("feedback", q, user(q) == null ? null : "200");
			case "/game/swCheckOwner/": return arcadeOwner(q);
			case "/game/swPublishGame/": return arcadePublish(q);
			case "/build/ios/": return keep("builds/ios", q, "success");
			case "/build/swf/": return keep("builds/swf", q, "success");
			case "/": return page("Stand-in server", "The program's web services answer here.");
		}
		
		if(p.startsWith("/game/play/"))
		{
			String id = p.substring("/game/play/".length()).replace("/", "");
			Properties g = load(new File(data, "arcade/" + id + ".properties"));
			
			if(g == null)
			{
				return null;
			}
			
			return page(g.getProperty("gameName"), "<embed src=\"/static/arcade/" + id + ".swf\" width=\"" + g.getProperty("width") 
				+ "\" height=\"" + g.getProperty("height") + "\"/><p>" + esc(g.getProperty("description")) + "</p>");
		}
		
		return null;
	}
	
	//------------------------------------------------------------ accounts
	
	private File userFile(String name)
	{
		return new File(data, "users/" + name.trim().toLowerCase().replaceAll("[^a-z0-9_ ]", "_") + ".properties");
	}
	
	/**
	 * The user named by the request's username/password, or null when they don't match.
	 */
	private Properties user(Request q) throws IOException
	{
		String name = q.get("username");
		
		if(name.length() == 0)
		{
			return null;
		}
		
		Properties u = load(userFile(name));
		
		if(u == null || !u.getProperty("password").equalsIgnoreCase(q.get("password")))
		{
			return null;
		}
		
		return u;
	}
	
	private boolean isAdmin(Properties u)
	{
		return u != null && "2".equals(u.getProperty("group"));
	}
	
	private Reply signIn(Request q) throws IOException
	{
		Properties u = user(q);
		
		if(u == null)
		{
			return Reply.xml("<auth status=\"403\"/>");
		}
		
		// No subscriptions are sold here: iOS and Flash stay off.
		return Reply.xml("<auth status=\"200\" name=\"" + esc(u.getProperty("name")) + "\" group=\"" + u.getProperty("group") 
			+ "\" ios=\"false\" flash=\"false\"/>");
	}
	
	private Reply register(Request q) throws IOException
	{
		String name = q.get("username").trim();
		String pass = q.get("password");
		String email = q.get("email").trim();
		
		if(name.length() < 3 || name.length() > 20)
		{
			return new Reply("506");
		}
		
		if(!name.matches("[A-Za-z0-9_ ]+"))
		{
			return new Reply("508");
		}
		
		if(pass.length() < 5 || pass.length() > 20)
		{
			return new Reply("507");
		}
		
		if(!email.matches("[^@\\s+]+@[^@\\s]+\\.[^@\\s]+"))
		{
			return new Reply("505");
		}
		
		if(userFile(name).exists())
		{
			return new Reply("503");
		}
		
		File[] users = new File(data, "users").listFiles();
		
		for(File f : users == null ? new File[0] : users)
		{
			if(email.equalsIgnoreCase(load(f).getProperty("email")))
			{
				return new Reply("504");
			}
		}
		
		Properties u = new Properties();
		u.setProperty("name", name);
		u.setProperty("password", sha1(pass));
		u.setProperty("email", email);
		u.setProperty("group", "3");
		u.setProperty("id", "" + nextID("users"));
		save(u, userFile(name));
		return new Reply("200");
	}
	
	//------------------------------------------------------------ resource store
	
	private File resFile(int id)
	{
		return new File(data, "forge/res/" + id + ".properties");
	}
	
	private Reply forge(Request q, String p) throws IOException
	{
		Properties u = user(q);
		String name = u == null ? "" : u.getProperty("name");
		int rid = q.getInt("resourceID", -1);
		Properties r = rid < 0 ? null : load(resFile(rid));
		boolean owner = r != null && u != null && (name.equalsIgnoreCase(r.getProperty("owner")) || isAdmin(u));
		
		if(p.startsWith("/landingnew/view/"))
		{
			return landing(p.substring("/landingnew/view/".length()).replace("/", ""));
		}
		
		if(p.startsWith("/comment/view/"))
		{
			return comments(Integer.parseInt(p.substring("/comment/view/".length()).replace("/", "")));
		}
		
		switch(p)
		{
			case "/resources/view/":
			case "/resources/search/":
				return Reply.xml(listing(q, u));
				
			case "/resources/viewspecific/":
				if(r == null || (r.getProperty("private").equals("t") && !owner))
				{
					return Reply.xml("<resources/>");
				}
				
				return Reply.xml("<resources>" + resourceXML(r) + "</resources>");
				
			case "/resources/checkownership/":
				return new Reply(owner ? "200" : "403");
				
			case "/publisher/publish/":
				return publish(q, u, r, owner);
				
			case "/publisher/upload/":
				return upload(q, r, owner);
				
			case "/resources/delete/":
				if(!owner)
				{
					return new Reply("403");
				}
				
				deleteAssets(rid);
				
				if(!q.get("partial").equals("true"))
				{
					resFile(rid).delete();
				}
				
				return new Reply("200");
				
			case "/privacy/set/":
				return set(r, rid, owner, "private", q.get("privacy").equals("true") ? "t" : "f");
				
			case "/featured/set/":
				return set(r, rid, owner, "featured", q.get("featured").equals("1") ? "1" : "0");
				
			case "/resources/download/":
				if(r == null)
				{
					return new Reply("404");
				}
				
				r.setProperty("downloads", "" + (Integer.parseInt(r.getProperty("downloads")) + 1));
				save(r, resFile(rid));
				return new Reply("200");
				
			case "/report/add/":
				return keep("reports", q, "200");
				
			case "/rating/vote/":
				int stars = q.getInt("rating", 0);
				
				if(r == null || u == null || stars < 1 || stars > 5)
				{
					return new Reply("403");
				}
				
				r.setProperty("rating." + name.toLowerCase(), "" + stars);
				save(r, resFile(rid));
				return new Reply("200");
				
			case "/rating/own/":
				return new Reply(r == null || u == null ? "0" : r.getProperty("rating." + name.toLowerCase(), "0"));
				
			case "/comment/add/":
				if(r == null || u == null || q.get("text").trim().length() == 0)
				{
					return new Reply("403");
				}
				
				Properties c = new Properties();
				c.setProperty("author", name);
				c.setProperty("date", now());
				c.setProperty("text", q.get("text"));
				// A comment by someone else is unread for the owner until marked.
				c.setProperty("read", "" + name.equalsIgnoreCase(r.getProperty("owner")));
				save(c, new File(data, "forge/comments/" + rid + "/" + nextID("comments") + ".properties"));
				return new Reply("200");
				
			case "/resources/countunread/":
				return new Reply("" + unread(name, false));
				
			case "/resources/markunread/":
				return new Reply("" + unread(name, true));
				
			case "/editresource/getslideshow/":
				return Reply.xml(slides(rid));
		}
		
		if(p.startsWith("/editresource/"))
		{
			return edit(q, p.substring("/editresource/".length()).replace("/", ""), r, rid, owner);
		}
		
		return null;
	}
	
	private Reply set(Properties r, int rid, boolean owner, String key, String value) throws IOException
	{
		if(!owner)
		{
			return new Reply("403");
		}
		
		r.setProperty(key, value);
		save(r, resFile(rid));
		return new Reply("200");
	}
	
	private Reply publish(Request q, Properties u, Properties r, boolean owner) throws IOException
	{
		if(u == null)
		{
			return new Reply("403");
		}
		
		int id;
		
		if(q.get("update").equals("true"))
		{
			if(!owner)
			{
				return new Reply("403");
			}
			
			id = q.getInt("resourceID", -1);
		}
		
		else
		{
			id = nextID("resources");
			r = new Properties();
			r.setProperty("id", "" + id);
			r.setProperty("owner", u.getProperty("name"));
			r.setProperty("ownerID", u.getProperty("id", "0"));
			r.setProperty("date", now());
			r.setProperty("private", "f");
			r.setProperty("featured", "0");
			r.setProperty("preview", "f");
			r.setProperty("url", "");
			r.setProperty("downloads", "0");
		}
		
		for(String k : new String[] {"title", "description", "type", "depends", "hidden", "metadata", "license"})
		{
			r.setProperty(k, q.get(k));
		}
		
		r.setProperty("updated", now());
		save(r, resFile(id));
		return new Reply("" + id);
	}
	
	private Reply upload(Request q, Properties r, boolean owner) throws IOException
	{
		if(!owner)
		{
			return new Reply("403");
		}
		
		int id = Integer.parseInt(r.getProperty("id"));
		File assets = new File(data, "static/forge/assets");
		
		for(Map.Entry<String, byte[]> f : q.files.entrySet())
		{
			String part = f.getKey();
			File dest;
			
			if(part.equals("thumbnail"))
			{
				dest = new File(assets, "t" + id + ".png");
			}
			
			else if(part.equals("zip"))
			{
				dest = new File(assets, id + ".zip");
			}
			
			else if(part.equals("swf"))
			{
				dest = new File(assets, id + ".swf");
				r.setProperty("preview", "t");
			}
			
			else
			{
				dest = new File(assets, id + "-html/" + new File(part).getName());
			}
			
			write(dest, f.getValue());
		}
		
		save(r, resFile(id));
		return new Reply("200");
	}
	
	private void deleteAssets(int id)
	{
		File assets = new File(data, "static/forge/assets");
		new File(assets, "t" + id + ".png").delete();
		new File(assets, id + ".zip").delete();
		new File(assets, id + ".swf").delete();
		File html = new File(assets, id + "-html");
		File[] list = html.listFiles();
		
		for(File f : list == null ? new File[0] : list)
		{
			f.delete();
		}
		
		html.delete();
	}
	
	private Reply edit(Request q, String what, Properties r, int rid, boolean owner) throws IOException
	{
		if(!owner)
		{
			return new Reply("403");
		}
		
		File slideFile = new File(data, "forge/slides/" + rid + ".properties");
		Properties slides = load(slideFile);
		slides = slides == null ? new Properties() : slides;
		
		switch(what)
		{
			case "description":
				r.setProperty("description", q.get("text"));
				break;
				
			case "url":
				r.setProperty("url", q.get("url"));
				break;
				
			case "setlogo":
				if(!q.files.containsKey("logo"))
				{
					return new Reply("400");
				}
				
				write(new File(data, "static/forge/logos/" + rid + ".png"), q.files.get("logo"));
				break;
				
			case "addSlideshow":
			case "editSlideshow":
				if(!q.files.containsKey("slideshow"))
				{
					return new Reply("400");
				}
				
				int img = what.equals("addSlideshow") ? nextID("screenshots") : q.getInt("imageID", -1);
				write(new File(data, "static/forge/screenshots/" + rid + "-" + img + ".png"), q.files.get("slideshow"));
				slides.setProperty("" + img, q.get("caption"));
				save(slides, slideFile);
				break;
				
			case "removeslideshow":
				slides.remove(q.get("imageID"));
				new File(data, "static/forge/screenshots/" + rid + "-" + q.get("imageID") + ".png").delete();
				save(slides, slideFile);
				break;
				
			default:
				return null;
		}
		
		save(r, resFile(rid));
		return new Reply("200");
	}
	
	private String slides(int rid) throws IOException
	{
		Properties slides = load(new File(data, "forge/slides/" + rid + ".properties"));
		StringBuilder sb = new StringBuilder("<slideshow>");
		
		if(slides != null)
		{
			List<String> keys = new ArrayList<String>(slides.stringPropertyNames());
			keys.sort(Comparator.comparingInt(Integer::parseInt));
			
			for(String k : keys)
			{
				sb.append("<item imageID=\"" + k + "\" caption=\"" + esc(slides.getProperty(k)) + "\"/>");
			}
		}
		
		return sb.append("</slideshow>").toString();
	}
	
	private List<Properties> allResources() throws IOException
	{
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(data, "forge/res").listFiles();
		
		for(File f : files == null ? new File[0] : files)
		{
			list.add(load(f));
		}
		
		return list;
	}
	
	private List<Properties> comments(String rid) throws IOException
	{
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(data, "forge/comments/" + rid).listFiles();
		
		if(files != null)
		{
			Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replace(".properties", ""))));
			
			for(File f : files)
			{
				Properties c = load(f);
				c.setProperty("file", f.getPath());
				list.add(c);
			}
		}
		
		return list;
	}
	
	private Reply comments(int rid) throws IOException
	{
		if(!resFile(rid).exists())
		{
			return null;
		}
		
		StringBuilder sb = new StringBuilder("<comments>");
		
		for(Properties c : comments("" + rid))
		{
			sb.append("<comment author=\"" + esc(c.getProperty("author")) + "\" date=\"" + c.getProperty("date") + "\">" 
				+ esc(c.getProperty("text")) + "</comment>");
		}
		
		return Reply.xml(sb.append("</comments>").toString());
	}
	
	/**
	 * Counts (or marks read) the unread comments on the user's resources.
	 */
	private int unread(String name, boolean mark) throws IOException
	{
		int n = 0;
		
		for(Properties r : allResources())
		{
			if(!name.equalsIgnoreCase(r.getProperty("owner")))
			{
				continue;
			}
			
			for(Properties c : comments(r.getProperty("id")))
			{
				if(c.getProperty("read").equals("false"))
				{
					n++;
					
					if(mark)
					{
						File f = new File(c.getProperty("file"));
						c.remove("file");
						c.setProperty("read", "true");
						save(c, f);
					}
				}
			}
		}
		
		return n;
	}
	
	private boolean hasUnread(Properties r) throws IOException
	{
		for(Properties c : comments(r.getProperty("id")))
		{
			if(c.getProperty("read").equals("false"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private static float rating(Properties r)
	{
		int sum = 0;
		int n = 0;
		
		for(String k : r.stringPropertyNames())
		{
			if(k.startsWith("rating."))
			{
				sum += Integer.parseInt(r.getProperty(k));
				n++;
			}
		}
		
		return n == 0 ? 0 : (float) sum / n;
	}
	
	private static int reviews(Properties r)
	{
		int n = 0;
		
		for(String k : r.stringPropertyNames())
		{
			if(k.startsWith("rating."))
			{
				n++;
			}
		}
		
		return n;
	}
	
	private int commentCount(Properties r) throws IOException
	{
		return comments(r.getProperty("id")).size();
	}
	
	private String listing(Request q, Properties u) throws IOException
	{
		String name = u == null ? "" : u.getProperty("name");
		String type = q.get("type");
		String search = q.fields.containsKey("search") ? q.get("search").toLowerCase() : null;
		boolean own = q.get("justown").equals("true");
		List<Properties> list = new ArrayList<Properties>();
		
		for(Properties r : allResources())
		{
			boolean mine = name.equalsIgnoreCase(r.getProperty("owner"));
			
			if(r.getProperty("hidden", "f").equals("t") && !own)
			{
				continue;
			}
			
			if(r.getProperty("private").equals("t") && !mine && !isAdmin(u))
			{
				continue;
			}
			
			if(own && !mine)
			{
				continue;
			}
			
			if(type.length() > 0 && !type.equals("home") && !type.equalsIgnoreCase(r.getProperty("type")))
			{
				continue;
			}
			
			if(q.fields.containsKey("metadata") && !q.get("metadata").equals(r.getProperty("metadata")))
			{
				continue;
			}
			
			if(q.get("unread").equals("true") && !hasUnread(r))
			{
				continue;
			}
			
			if(search != null && !(r.getProperty("title") + " " + r.getProperty("description") + " " + r.getProperty("owner")).toLowerCase().contains(search))
			{
				continue;
			}
			
			list.add(r);
		}
		
		sort(list, q.get("sort"));
		StringBuilder sb = new StringBuilder("<resources>");
		
		for(Properties r : list)
		{
			sb.append(resourceXML(r));
		}
		
		return sb.append("</resources>").toString();
	}
	
	private void sort(List<Properties> list, String sort) throws IOException
	{
		final Map<Properties, Integer> comments = new HashMap<Properties, Integer>();
		
		for(Properties r : list)
		{
			comments.put(r, commentCount(r));
		}
		
		Comparator<Properties> newest = Comparator.comparingInt((Properties r) -> Integer.parseInt(r.getProperty("id"))).reversed();
		Comparator<Properties> c;
		
		switch(sort)
		{
			case "official": c = Comparator.comparing((Properties r) -> r.getProperty("featured")).reversed(); break;
			case "best": c = Comparator.comparingDouble((Properties r) -> rating(r)).reversed(); break;
			case "popular": c = Comparator.comparingInt((Properties r) -> Integer.parseInt(r.getProperty("downloads"))).reversed(); break;
			case "useful": c = Comparator.comparingInt((Properties r) -> comments.get(r) + reviews(r)).reversed(); break;
			default: c = newest;
		}
		
		list.sort(c.thenComparing(newest));
	}
	
	private String resourceXML(Properties r) throws IOException
	{
		return "<resource id=\"" + r.getProperty("id") + "\" title=\"" + esc(r.getProperty("title")) + "\" name=\"" + esc(r.getProperty("owner")) 
			+ "\" description=\"" + esc(r.getProperty("description")) + "\" date=\"" + r.getProperty("date") 
			+ "\" depends=\"" + r.getProperty("depends", "").replace(" ", "") + "\" reviews=\"" + reviews(r) + "\" rating=\"" + rating(r) 
			+ "\" downloads=\"" + r.getProperty("downloads") + "\" comments=\"" + commentCount(r) + "\" type=\"" + esc(r.getProperty("type")) 
			+ "\" private=\"" + r.getProperty("private") + "\" featured=\"" + r.getProperty("featured") + "\" preview=\"" + r.getProperty("preview") 
			+ "\" metadata=\"" + esc(r.getProperty("metadata", "")) + "\" license=\"" + r.getProperty("license", "0") 
			+ "\" url=\"" + esc(r.getProperty("url", "")) + "\"/>";
	}
	
	/**
	 * Landing page: featured resources as the slideshow, the most downloaded as "hot", the best
	 * rated as "picks"; for a type, only that type's.
	 */
	private Reply landing(String type) throws IOException
	{
		List<Properties> list = new ArrayList<Properties>();
		
		for(Properties r : allResources())
		{
			if(r.getProperty("hidden", "f").equals("t") || r.getProperty("private").equals("t"))
			{
				continue;
			}
			
			if(type.length() > 0 && !type.equals("home") && !type.equalsIgnoreCase(r.getProperty("type")))
			{
				continue;
			}
			
			list.add(r);
		}
		
		StringBuilder sb = new StringBuilder("<landing><slideshow>");
		List<Properties> featured = new ArrayList<Properties>();
		
		for(Properties r : list)
		{
			if(r.getProperty("featured").equals("1"))
			{
				featured.add(r);
			}
		}
		
		sort(featured, "new");
		entries(sb, featured, 5);
		sb.append("</slideshow><hot>");
		sort(list, "popular");
		entries(sb, list, 12);
		sb.append("</hot><picks>");
		sort(list, "best");
		entries(sb, list, 6);
		return Reply.xml(sb.append("</picks></landing>").toString());
	}
	
	private void entries(StringBuilder sb, List<Properties> list, int max) throws IOException
	{
		for(int i = 0; i < list.size() && i < max; i++)
		{
			Properties r = list.get(i);
			sb.append("<item itemID=\"" + r.getProperty("id") + "\" authorID=\"" + r.getProperty("ownerID", "0") + "\" author=\"" + esc(r.getProperty("owner")) 
				+ "\" title=\"" + esc(r.getProperty("title")) + "\" desc=\"" + esc(r.getProperty("description")) + "\" type=\"" + esc(r.getProperty("type")) 
				+ "\" comments=\"" + commentCount(r) + "\" reviews=\"" + reviews(r) + "\" rating=\"" + rating(r) 
				+ "\" downloads=\"" + r.getProperty("downloads") + "\"/>");
		}
	}
	
	//------------------------------------------------------------ arcade, feedback, builds
	
	private Reply arcadeOwner(Request q) throws IOException
	{
		Properties g = load(new File(data, "arcade/" + q.getInt("gameID", -1) + ".properties"));
		
		if(g == null)
		{
			return new Reply("");
		}
		
		Properties u = user(q);
		return new Reply(u != null && u.getProperty("name").equalsIgnoreCase(g.getProperty("owner")) ? "200" : "403");
	}
	
	private Reply arcadePublish(Request q) throws IOException
	{
		Properties u = user(q);
		
		if(u == null || !q.files.containsKey("swf"))
		{
			return new Reply("403");
		}
		
		int id = q.getInt("gameID", -1);
		Properties g = id < 0 ? null : load(new File(data, "arcade/" + id + ".properties"));
		
		if(g == null || !u.getProperty("name").equalsIgnoreCase(g.getProperty("owner")))
		{
			id = nextID("games");
			g = new Properties();
			g.setProperty("owner", u.getProperty("name"));
		}
		
		for(String k : new String[] {"gameName", "description", "width", "height", "scale", "wip"})
		{
			g.setProperty(k, q.get(k));
		}
		
		g.setProperty("date", now());
		write(new File(data, "static/arcade/" + id + ".swf"), q.files.get("swf"));
		
		if(q.files.containsKey("logo"))
		{
			write(new File(data, "static/arcade/" + id + ".png"), q.files.get("logo"));
		}
		
		save(g, new File(data, "arcade/" + id + ".properties"));
		return new Reply("" + id);
	}
	
	/**
	 * Keeps a form (and its files) under folder/N/; answers the given reply (403 when null).
	 */
	private Reply keep(String folder, Request q, String reply) throws IOException
	{
		if(reply == null)
		{
			return new Reply("403");
		}
		
		File dir = new File(data, folder + "/" + nextID(folder.replace('/', '-')));
		Properties p = new Properties();
		
		for(Map.Entry<String, String> e : q.fields.entrySet())
		{
			if(!e.getKey().equals("password"))
			{
				p.setProperty(e.getKey(), e.getValue());
			}
		}
		
		p.setProperty("received", now());
		save(p, new File(dir, "form.properties"));
		
		for(Map.Entry<String, byte[]> f : q.files.entrySet())
		{
			write(new File(dir, f.getKey()), f.getValue());
		}
		
		return new Reply(reply);
	}
	
	//------------------------------------------------------------ updater
	
	private Reply updater(Request q, String p) throws IOException
	{
		if(p.startsWith("/files/"))
		{
			return file(new File(data, "updater/" + p.substring("/files/".length())));
		}
		
		// Updates are for signed-in users only (601 tells the program to ask for sign-in).
		if(user(q) == null)
		{
			return Reply.xml("<server status=\"601\"/>");
		}
		
		if(p.startsWith("/getVersions/"))
		{
			return file(new File(data, "updater/versions.xml"));
		}
		
		if(p.startsWith("/getUpdateRoot/"))
		{
			return Reply.xml("<update><updateRootUrl value=\"http://" + q.host + "/sw/updater/files/" + q.getInt("version", 0) + "\"/></update>");
		}
		
		return null;
	}
	
	//------------------------------------------------------------ helpers
	
	private Reply file(File f) throws IOException
	{
		if(!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath()))
		{
			return null;
		}
		
		String n = f.getName().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".xml") ? "text/xml" : n.endsWith(".html") ? "text/html" 
			: n.endsWith(".swf") ? "application/x-shockwave-flash" : n.endsWith(".zip") ? "application/zip" : "text/plain; charset=UTF-8";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}
	
	private static Reply page(String title, String body)
	{
		return new Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) 
			+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
	
	private int nextID(String counter) throws IOException
	{
		File f = new File(data, "counters.properties");
		Properties p = load(f);
		p = p == null ? new Properties() : p;
		int id = Integer.parseInt(p.getProperty(counter, "0")) + 1;
		p.setProperty(counter, "" + id);
		save(p, f);
		return id;
	}
	
	private static Properties load(File f) throws IOException
	{
		if(!f.isFile())
		{
			return null;
		}
		
		Properties p = new Properties();
		
		try(InputStream in = new FileInputStream(f))
		{
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		
		return p;
	}
	
	private static void save(Properties p, File f) throws IOException
	{
		f.getParentFile().mkdirs();
		
		try(OutputStream out = new FileOutputStream(f))
		{
			p.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
		}
	}
	
	private static void write(File f, byte[] b) throws IOException
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}
	
	private void append(String file, String line) throws IOException
	{
		File f = new File(data, file);
		
		try(OutputStream out = new FileOutputStream(f, true))
		{
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}
	
	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	static String sha1(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			
			for(byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			
			return sb.toString();
		}
		
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private static String esc(String s)
	{
		if(s == null)
		{
			return "";
		}
		
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
			.replace("\n", "&#10;").replace("\r", "&#13;");
	}
}
