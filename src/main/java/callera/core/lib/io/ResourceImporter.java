/*
 * Turns a resource of the open game into a shareable PNG and back again. exportResource builds an
 * XML document, fills it by resource kind with the written resource and the files it carries, and
 * passes it with a thumbnail to PNGUtils. importResource and importPack take the parsed root and
 * rebuild the resource under fresh IDs. On import every carried file is written to disk, renamed
 * for the new ID, before IO.read builds the resource, so the files are in place before the
 * resource is read and loaded. All members are static and work on the game from G.getGame().
 */
package callera.core.lib.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.SW;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.io.write.GameFileWriter;
import callera.sw.io.write.XMLBuilder;
import callera.sw.io.write.resource.MiniFontHelper;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.io.write.resource.TilesetWriter;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.gfx.PNGUtils;

/**
 * Exports a resource to a PNG that shows it and carries it whole as metadata, and imports such a
 * PNG into the open game. The metadata is base64 XML: &lt;root type="actor|tileset|background|
 * font|music|snippet|pack"&gt; holding the resource's data.xml element (for an actor also its
 * sprite) and one &lt;file owner name data&gt; per file it keeps beside the game: the file is
 * resources/&lt;owner&gt;&lt;name&gt; (snippets/&lt;name&gt; with the type "snippet"), data its
 * base64 bytes.
 */
public final class ResourceImporter
{
	private ResourceImporter()
	{
	}

	/**
	 * Writes r to pngLoc as a PNG whose picture is createThumbnail(r) and whose metadata is the
	 * whole document in base64. A pack carries only its element. A snippet carries its element,
	 * its source and its icon. Any other resource carries its shared element and the files
	 * IO.write left in the share folder. Throws when IO.write returns no element; failures inside
	 * the writers pass through to the caller.
	 */
	public static void exportResource(AbstractResource r, String pngLoc) throws Exception
	{
		Game game = G.getGame();
		Document d = XMLBuilder.createDocument();
		Element root = d.createElement("root");
		d.appendChild(root);

		if(r instanceof Pack)
		{
			root = GameFileWriter.writePack((Pack) r, d);
			// The pack's own element takes the place of the empty root, so a pack's document
			// element is whatever tag writePack uses, marked by its type attribute.
			d.replaceChild(root, d.getDocumentElement());
			root.setAttribute("type", "pack");
		}

		else if(r instanceof ISnippet)
		{
			ISnippet s = (ISnippet) r;
			root.setAttribute("type", "snippet");
			root.appendChild(SnippetsWriter.writeSnippet(s.getID(), game, d, false, null));

			File source = new File(SnippetsWriter.getSourceLocation(game, s));
			// The source and the icon go in with an empty owner. On import both are written to
			// snippets/ under their own names, and only the icon (oldID.png) is renamed to the new
			// ID.
			addFile(root, source, "", source.getName());
			addFile(root, new File(Locations.getGameLocation(game) + "/snippets/" + s.getID() + ".png"), "", s.getID() + ".png");
		}

		else
		{
			// Writing for sharing gathers every file of the resource in the share folder.
			String forge = Locations.getForgeDirectory();
			// The share folder is emptied first so that addFiles, which scans the whole folder by
			// owner ID prefix, finds only files written by this export.
			FileUtil.delete(new File(forge));
			forge = Locations.getForgeDirectory();

			Resource res = (Resource) r;
			Element e = IO.write(d, game, res, res.getReferenceCopy(), IO.WriteType.TO_SHARE, res.getID());

			if(e == null)
			{
				throw new Exception("Cannot export resource: " + r);
			}

			// The root's type is the element's tag, and importResource tells a snippet root from
			// every other root by this attribute alone.
			root.setAttribute("type", e.getTagName());
			root.appendChild(e);
			addFiles(root, forge, res.getID());

			// The sprite's element and files sit beside the actor element; on import
			// importPlainResource finds the sprite by its tag and its files by the sprite's old
			// ID.
			if(r instanceof IActorType && ((IActorType) r).getSprite() != null)
			{
				Sprite sprite = ((IActorType) r).getSprite();
				root.appendChild(IO.write(d, game, sprite, sprite.getReferenceCopy(), IO.WriteType.TO_SHARE, sprite.getID()));
				addFiles(root, forge, sprite.getID());
			}

			if(r instanceof EditableFont && ((EditableFont) r).getFile() != null)
			{
				File ttf = ((EditableFont) r).getFile();
				// With an empty owner, import writes the font file under its own name and keeps
				// any file of that name already in resources/.
				addFile(root, ttf, "", ttf.getName());
			}
		}

		BufferedImage img = ImageUtil.getBufferedImage(createThumbnail(r));
		PNGUtils.writePNGWithMetadata(img, pngLoc, PNGUtils.writeXMLToBase64String(d));
	}

	/**
	 * Imports a resource into the open game under a new ID and returns it. e is the resource's
	 * element inside the exported root (for a snippet, the root itself). The image is only the
	 * preview.
	 */
	public static AbstractResource importResource(BufferedImage img, Element e, boolean openAfterwards)
	{
		try
		{
			Game game = G.getGame();
			// The carried file elements are children of the root, so both import paths need the
			// root, not just the resource element.
			Element root = e.getTagName().equals("root") ? e : (Element) e.getParentNode();
			AbstractResource r;

			if("snippet".equals(root.getAttribute("type")))
			{
				r = importSnippet(game, root);
			}

			else
			{
				r = importPlainResource(game, root, e);
			}

			// r is null when a behaviour with the same class is already in the game; nothing is
			// opened then.
			if(r != null && openAfterwards)
			{
				SW.get().getWorkspace().openResource(r, true);
			}

			return r;
		}

		catch(Exception ex)
		{
			// Any failure, including an id that does not parse or a rejected file name, is logged
			// and gives null; files written before the failure stay on disk.
			Debug.error("Could not import resource.");
			Debug.error(ex);
			return null;
		}
	}

	/**
	 * Adds the pack under a new ID, keeping only the resources and behaviours this game has.
	 */
	public static Pack importPack(BufferedImage img, Element root)
	{
		Game game = G.getGame();
		Pack p = Game.readPack(root);
		// readPack gives the stored pack, but only its name, description and online ID are copied.
		// The new pack gets the next pack ID and starts with empty lists.
		Pack pack = new Pack(p.getName(), p.getDescription(), game.getNextPackID(), new int[0], new int[0], p.getOnlineID());

		// IDs are kept as they are, not remapped. Example: a stored list of 4 and 9 in a game that
		// has only resource 4 gives a pack holding 4 alone.
		for(int ID : p.getResourceList())
		{
			if(game.getResource(ID) != null)
			{
				pack.addResource(ID);
			}
		}

		for(int ID : p.getSnippetList())
		{
			if(game.getSnippetList().containsKey(ID))
			{
				pack.addSnippet(ID);
			}
		}

		game.addResourcePack(pack);

		// The game center is told only when both the app and its game center exist.
		if(SW.get().getApp() != null && SW.get().getApp().getGameCenter() != null)
		{
			SW.get().getApp().getGameCenter().addPack(pack);
		}

		return pack;
	}

	/**
	 * Example: an element with id 12 in a game whose next resource ID is 40 has its file with
	 * owner 12 and name -0.png written as resources/40-0.png. The resource is then read as
	 * resource 40.
	 */
	private static AbstractResource importPlainResource(Game game, Element root, Element e) throws Exception
	{
		int oldID = Integer.parseInt(e.getAttribute("id"));
		int newID = game.getNextResourceID();
		writeFiles(game, root, oldID, newID);

		// An actor type brings its sprite, which gets its own new ID.
		if(e.getTagName().equals("actor"))
		{
			Element s = child(root, "sprite");

			if(s != null)
			{
				int oldSprite = Integer.parseInt(s.getAttribute("id"));
				int newSprite = game.getNextResourceID();
				writeFiles(game, root, oldSprite, newSprite);

				// The sprite is added and loaded before the actor type is read. The actor element
				// is then pointed at the new sprite ID, so the actor type refers to the copy and
				// not to the sprite ID from the other game.
				Resource sprite = IO.read(Reference.createReference(newSprite), "sprite", s.getAttribute("name"), s);
				game.addResource(sprite);
				sprite.load();
				((EditableSprite) sprite).markAsMustWrite();
				e.setAttribute("sprite", "" + newSprite);
			}
		}

		Resource r = IO.read(Reference.createReference(newID), e.getTagName(), e.getAttribute("name"), e);

		// A null from IO.read becomes an exception, so importResource logs it and returns null.
		if(r == null)
		{
			throw new Exception("Unreadable resource: " + e.getTagName());
		}

		// The resource is added to the game before load() runs. After loading, markAsMustWrite
		// flags it for the kinds that have that flag.
		game.addResource(r);
		r.load();
		markAsMustWrite(r);

		return r;
	}

	/**
	 * The class name is looked up without its scripts. prefix, so scripts.Jump is checked as Jump.
	 * A clash gives null, not an exception.
	 */
	private static AbstractResource importSnippet(Game game, Element root) throws Exception
	{
		Element e = child(root, "snippet");

		if(game.getSnippetByClassname(e.getAttribute("class").replace("scripts.", "")) != null)
		{
			Debug.error("The game already has a behaviour with class " + e.getAttribute("class"));
			return null;
		}

		int oldID = Integer.parseInt(e.getAttribute("id"));
		int newID = game.getNextSnippetID();
		// The element gets the new ID before loadSnippet reads it.
		e.setAttribute("id", "" + newID);

		String loc = Locations.getGameLocation(game) + "/snippets/";
		new File(loc).mkdirs();
		NodeList files = root.getChildNodes();

		for(int i = 0; i < files.getLength(); i++)
		{
			if(files.item(i) instanceof Element && ((Element) files.item(i)).getTagName().equals("file"))
			{
				Element f = (Element) files.item(i);
				// Only the icon oldID.png is renamed to newID.png; every other file, such as the
				// source, keeps its checked name.
				String name = f.getAttribute("name").equals(oldID + ".png") ? newID + ".png" : safeName(f.getAttribute("name"));
				write(loc + name, PNGUtils.fromBase64(f.getAttribute("data")));
			}
		}

		ISnippet s = Game.loadSnippet(Locations.getGameLocation(game), game, e);
		// The loaded behaviour is put into the snippet list under newID here.
		game.getSnippetList().put(newID, s);

		return s;
	}

	/**
	 * Only tilesets, backgrounds, fonts and sound clips are flagged; any other resource passes
	 * through unchanged.
	 */
	private static void markAsMustWrite(Resource r)
	{
		if(r instanceof EditableTileset)
		{
			((EditableTileset) r).markAsMustWrite();
		}

		else if(r instanceof EditableBackground)
		{
			((EditableBackground) r).markAsMustWrite();
		}

		else if(r instanceof EditableFont)
		{
			((EditableFont) r).markAsMustWrite();
		}

		else if(r instanceof ISoundClip)
		{
			((ISoundClip) r).markAsMustWrite();
		}
	}

	/**
	 * Writes the files owned by oldID into the game's resources folder, renamed for newID. Files
	 * without an owner (font files) keep their names.
	 */
	private static void writeFiles(Game game, Element root, int oldID, int newID) throws Exception
	{
		String loc = Locations.getGameLocation(game) + "/resources/";
		new File(loc).mkdirs();
		NodeList files = root.getChildNodes();

		for(int i = 0; i < files.getLength(); i++)
		{
			if(files.item(i) instanceof Element && ((Element) files.item(i)).getTagName().equals("file"))
			{
				Element f = (Element) files.item(i);
				String owner = f.getAttribute("owner");
				String name = safeName(f.getAttribute("name"));

				// Files of other owners are skipped, which lets the actor and its sprite share one
				// root. Example: oldID 12 and newID 40 turn owner 12, name -0.png into
				// resources/40-0.png.
				if(owner.equals("" + oldID))
				{
					write(loc + newID + name, PNGUtils.fromBase64(f.getAttribute("data")));
				}

				else if(owner.length() == 0 && !new File(loc + name).exists())
				{
					// An ownerless file is written only if resources/ has no file of that name
					// yet, so an existing font file is never overwritten.
					write(loc + name, PNGUtils.fromBase64(f.getAttribute("data")));
				}
			}
		}
	}

	/**
	 * Creates or overwrites the file; try-with-resources closes the stream even when the write
	 * fails.
	 */
	private static void write(String path, byte[] bytes) throws Exception
	{
		try(FileOutputStream out = new FileOutputStream(path))
		{
			out.write(bytes);
		}
	}

	/**
	 * Returns the name of a carried file if it names a plain file in its folder.
	 */
	private static String safeName(String name) throws Exception
	{
		// Example: "../a.png" and "a\b.png" are rejected for their separators, and "." and ".." by
		// name, so each carried file lands directly in the target folder.
		if(name.contains("/") || name.contains("\\") || name.equals("..") || name.equals("."))
		{
			throw new Exception("Invalid file name: " + name);
		}

		return name;
	}

	/**
	 * Adds every file of the folder named after the owner ID ("12.png", "12-0.png", "12@2x.png").
	 */
	private static void addFiles(Element root, String folder, int ownerID) throws Exception
	{
		// listFiles gives null when the folder is missing or cannot be read, and nothing is added
		// then.
		File[] files = new File(folder).listFiles();

		if(files == null)
		{
			return;
		}

		for(File f : files)
		{
			String name = f.getName();
			String prefix = "" + ownerID;

			// The character after the prefix must not be a digit. For owner 12, "12.png" and
			// "12-0.png" are stored as ".png" and "-0.png", while "123.png" (owner 123) and a bare
			// "12" are skipped.
			if(f.isFile() && name.startsWith(prefix) && name.length() > prefix.length() && !Character.isDigit(name.charAt(prefix.length())))
			{
				addFile(root, f, prefix, name.substring(prefix.length()));
			}
		}
	}

	/**
	 * Appends a file element holding the bytes as base64. A path that is not an existing plain
	 * file is skipped without notice, so a missing icon or source adds nothing.
	 */
	private static void addFile(Element root, File f, String owner, String name) throws Exception
	{
		if(!f.isFile())
		{
			return;
		}

		Element e = root.getOwnerDocument().createElement("file");
		e.setAttribute("owner", owner);
		e.setAttribute("name", name);
		e.setAttribute("data", PNGUtils.toBase64(FileUtil.readFile(f)));
		root.appendChild(e);
	}

	/**
	 * Returns the first direct child element with the tag, or null; deeper elements are not
	 * searched.
	 */
	private static Element child(Element e, String tag)
	{
		NodeList list = e.getChildNodes();

		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i) instanceof Element && ((Element) list.item(i)).getTagName().equals(tag))
			{
				return (Element) list.item(i);
			}
		}

		return null;
	}

	/**
	 * The picture of the exported PNG: the actor's first frame, the tileset sheet, the background,
	 * a font sample or the behaviour's icon; a blank square for anything else.
	 */
	private static Image createThumbnail(AbstractResource r)
	{
		Image img = null;

		// Any failure while rendering is logged and falls back to the blank image, so a thumbnail
		// cannot stop an export.
		try
		{
			if(r instanceof IActorType && ((IActorType) r).getSprite() != null)
			{
				Sprite s = ((IActorType) r).getSprite();
				Animation a = s.getAnimation(s.getDefaultAnimation());
				// An unknown default animation ID gives no picture rather than an exception.
				img = a == null ? null : a.getImage(0);
			}

			else if(r instanceof EditableTileset)
			{
				img = TilesetWriter.writeTilesetImage((EditableTileset) r, false);
			}

			else if(r instanceof EditableBackground)
			{
				img = ((EditableBackground) r).getAnimation().getImage(0);
			}

			else if(r instanceof EditableFont)
			{
				img = new MiniFontHelper(Locations.getResourceLocation(G.getGame(), r, ".fnt", false, false, false)).execute();
			}

			else if(r instanceof BaseSnippet)
			{
				img = ((BaseSnippet) r).getIcon();
			}
		}

		catch(Exception e)
		{
			Debug.error(e);
		}

		// The fallback is a fully transparent 32x32 ARGB image.
		return img != null ? img : new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
	}
}
