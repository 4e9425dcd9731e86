/*
 * Keeps two ordered lists of favorite blocks, one for the current game and one for all projects,
 * each read from and written to its own favorites XML file. Both static instances are created
 * together on first request. Each constructor parses its file's entries into template blocks and
 * sets aside the entries it cannot read. Changes to a list rebuild the active FavoritePalette, and
 * changes to the global list also restart a five second timer whose firing calls save. save writes
 * the blocks, then the unread entries, into one indented UTF-8 document and writes that over the
 * file.
 */
package callera.sw.editors.snippet.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.G;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class FavoriteManager
{		
	/**
	 * Null until loadFavorites runs, and null again after closeFavorites; the getters reload both
	 * whenever the one asked for is null.
	 */
	private static FavoriteManager gameFavs, globalFavs;
	private static LanguagePack lang = LanguagePack.get();	 	
	private static final int saveDelay = 5000;
	
	private boolean isGlobal;
	private ArrayList<Block> blocks;
	// Entries of the file that could not be read as blocks (such as a custom block of another
	// game). They are written back unchanged by save, so saving never drops them.
	private ArrayList<Element> unread = new ArrayList<Element>();
	/**
	 * Works as a debounce: each change stops and restarts it, so save runs once, five seconds
	 * after the last change, and the action stops it so it does not repeat.
	 */
	private Timer t = new Timer(saveDelay, new ActionListener(){			
		
		public void actionPerformed(ActionEvent e) 
		{ 
			FavoriteManager.this.save();
			t.stop();
		}
	});
			
	private FavoriteManager(boolean global)
	{
		blocks = new ArrayList<Block>(); 
		isGlobal = global;
		
		try
		{		
			Element e;
	
			if(isGlobal)
			{				
				e = EditArea.readXMLFromString(new FileInputStream(Locations.getFavsLocation()));
			}
			else
			{
				e = EditArea.readXMLFromString(new FileInputStream(Locations.getGameLocation(G.getGame()) + "/favorites.xml"));
			}
		
			// Any failure opening or parsing the file lands in the outer catch and leaves the list
			// empty.
			if(e != null)
			{
			    NodeList itemList = e.getChildNodes();

			    for(int i = 0; i < itemList.getLength(); i++)
			    {
				    // Skips text and other non-element nodes, such as whitespace between entries.
				    if(!(itemList.item(i) instanceof Element))
				    {		  	
				    	continue;
				    }	
	
					Element g = (Element) itemList.item(i);	
					
					try
					{
						Block b = Block.fromXML(g, null, null, null, true, null);
						// refresh is false, so loading neither touches the palette nor schedules a
						// save, and duplicate tags in the file are dropped by addBlock.
						addBlock(b, false);
					}
					catch(Exception x)
					{
						// An entry that cannot be read, or names a block unknown here (fromXML
						// then gives null and addBlock throws), is kept for save, and the rest of
						// the file is still read.
						Debug.error(x);
						unread.add(g);
					}
				}	
			}
		}
		catch(Exception x)
		{
			//An exception occurs here if there is no favorites file.
		}
	}
	
	public static void loadFavorites()
	{
		gameFavs = new FavoriteManager(false);
		globalFavs = new FavoriteManager(true);	
	}
	
	public static void closeFavorites()
	{
		gameFavs = null;
		globalFavs = null;
	}
	
	// "Global" actually means "applies to all projects for this user, including future projects".
	// "Game" favorites are set for a particular game.
	
	public static FavoriteManager getGameFavorites()
	{
		// Reloads both lists from disk, so the global instance is replaced here as well.
		if(gameFavs == null)
		{
			loadFavorites();
		}
	
		return gameFavs;
	}

	public static FavoriteManager getGlobalFavorites()
	{
		if(globalFavs == null)
		{	
			loadFavorites();	
		}
	
		return globalFavs;	
	}
	
	public Block getBlock(int n)
	{
		// Hands out clone(false) of the stored block instead of the stored block itself.
		return blocks.get(n).clone(false);
	}
	
	public void removeBlock(int n)
	{
		blocks.remove(n);
		FavoritePalette.getActivePalette().recreateFavorites();

		// Only the global list schedules a save; changes to the game list are written only when
		// save is called.
		if(isGlobal)
		{	
			t.stop();
			t.start();
		}
	}
	
	public void moveBlockUp(int n)
	{
		if(n <= 0)
		{
			return;
		}
		
		// Swaps the entry with the one above it: n = 2 in [A, B, C] gives [A, C, B].
		Block temp = blocks.get(n);
		blocks.set(n, blocks.get(n-1));
		blocks.set(n-1, temp);
		if(isGlobal)
		{		
			t.stop();
			t.start();
		}		
		FavoritePalette.getActivePalette().recreateFavorites();		
	}
	
	public void moveBlockDown(int n)
	{
		// Guards the last index: with 3 blocks, n = 2 returns, while n = 1 becomes moveBlockUp(2)
		// and swaps entries 2 and 1.
		if(n > blocks.size()-2)
		{
			return;
		}
	
		moveBlockUp(n + 1);
	}
	
	public void addBlock(Block b, boolean refresh)
	{	
		//If it's already in there, don't add it again.
		boolean toAdd = true;
		// Identity is the definition tag, so two blocks of the same definition with different
		// contents count as duplicates.
		String tag1 = b.getDefinition().tag;
		for(Block b0 : blocks)
		{		
			String tag2 = b0.getDefinition().tag;		
			if(tag2.equals(tag1))
			{
				Debug.log("Duplicate: don't add to favorites.");
				toAdd = false;
				break;
			}		
		}
		
		if(toAdd)
		{	
			// The stored entry is a fresh template of the definition, so settings on the given
			// block are not kept.
			Block temp = stripDown(b, isGlobal);
			blocks.add(temp);
	
			if(isGlobal && refresh)
			{			
				t.stop();	
				t.start();
			}
			
			if(refresh)
			{
				FavoritePalette.getActivePalette().recreateFavorites();
			}
		}
	}
	
	public void addBlock(Block b)
	{
		addBlock(b, true);
	}
	
	public int numberOfBlocks()
	{
		return blocks.size();
	}
	
	public boolean save()
	{
		String toSave;
	
		try 
		{	
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 		   		    
		    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.newDocument();
			Element favorites = document.createElement("favorites");
			document.appendChild(favorites);
		
			for(Block b : blocks)
			{
				favorites.appendChild(b.toXML(document));
			}					
			
			// Unread entries follow the blocks, so they end up at the end of the file after each
			// save. importNode copies each element into the new document, because DOM does not
			// allow appending a node that belongs to another document.
			for(Element u : unread)
			{
				favorites.appendChild(document.importNode(u, true));
			}
		    
		    Result result = new StreamResult(new OutputStreamWriter(out, "utf-8"));	    
		    DOMSource source = new DOMSource(document);	    
	
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer xformer = factory.newTransformer();
			
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");	
		    	    
		    xformer.transform(source, result);
		    out.close();			
		    
			toSave = out.toString("UTF-8");
		} 
		catch (Exception e) 
		{
			Debug.error(e);
			
			return false;
		}					
		
		if(toSave == null)
		{
			return false;
		}
		
		if(isGlobal)
		{
			// Stops any pending delayed save, because this call already writes the current list.
			t.stop();
			FileUtil.writeStringToFile(Locations.getFavsLocation(), toSave);
		}
		else
		{
			FileUtil.writeStringToFile(Locations.getGameLocation(G.getGame()) + "/favorites.xml", toSave);
		}
		
		return true;
	}
	
	//Reduces the block to a fresh template block of its definition.
	private static Block stripDown(Block b, boolean global)
	{
		Definition def = b.getDefinition();
		return Block.createTemplateBlock(def, def.blockType, null);					
	}
}
