/*
 * Writes the scene index file scenes.xml for a game, saves the documents of any open scene
 * editors, and can rebuild that index from the numbered scene files on disk. write lists every
 * non-null scene model from the game, then hands each scene document to the workspace's in-memory
 * save. rebuildScenes asks the user, calls rebuildSceneXML, and then reads the static
 * rebuildFailed flag to choose between an error dialog and an app restart. The flag is shared
 * state, so it must be read right after rebuildSceneXML returns.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.App;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

@SuppressWarnings("restriction")
public final class ScenesWriter 
{			
	public static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Reset to false at the start of each rebuildSceneXML call and set to true if any step throws;
	 * rebuildSceneXML returns nothing, so this flag is how rebuildScenes learns the outcome.
	 */
	private static boolean rebuildFailed;
	
	public static void write(Set<CalleraDoc> toWrite, Game game)
	{	
		try	
		{
			Document document = XMLBuilder.createDocument();
			Element root = document.createElement("scenes");		
		
			// Only the index entries (id, name, description and format) go into this file; scene
			// contents are saved separately through the workspace below.
			for(SceneModel m : game.getScenes())
			{
				if(m == null)
				{
					Debug.log("Encountered null scene.");
					continue;
				}
				
				Element scene = document.createElement("scene");
				scene.setAttribute("id", "" + m.getID());
				scene.setAttribute("name", m.getName());
				scene.setAttribute("desc", m.getDescription());
				scene.setAttribute("format", "1.0");
				root.appendChild(scene);
			}
			
			document.appendChild(root);
			// The index is written before any open document is saved, so if writing it throws, the
			// save loop is skipped and the generic error dialog is shown.
			String loc = Locations.getGameLocation(game) + "/scenes/scenes.xml";
			XMLBuilder.finishDocument(document, loc);
			
			ArrayList<CalleraDoc> docs = new ArrayList<>();
			
			for(CalleraDoc d : toWrite)
			{
				docs.add(d);
			}
			
			// The set is copied into a list and walked by index; a null entry is logged and
			// skipped.
			for(int i = 0; i < docs.size(); ++i)
			{
				CalleraDoc d = docs.get(i);
				
				if(d == null)
				{
					Debug.log("Could not save out opened scene."); 
					continue;
				}
				
				// Each document has its own try, so one failed save is logged and the rest still
				// run. Documents whose editor is not a SceneEditor are passed over without a log
				// line.
				try
				{					
					if(d.getResourceEditor() instanceof SceneEditor)
					{
						SW.get().getWorkspace().saveResourceToMemory(d);
						Debug.log("Writing out Scene " + d.getName());
					}
				}
				catch(Exception e)
				{
					Debug.error("Could not write out scene: " + d.getName());
					Debug.error(e);
				}
			}
		}
		catch(Exception e)
		{
			new MessageDialog("Error", "Could not save scenes.", "Generate logs and post to the forums.");
			Debug.error(e);
		}
	}	
	
	//Asks the user, rebuilds scenes.xml and restarts the app
	public static void rebuildScenes(String gameName)
	{
		int result = UI.showYesCancelPrompt(lang.get("error.scene.recover"), lang.get("error.scene.recover.restart"), lang.get("globals.yes"), lang.get("globals.cancel"));
		// On cancel nothing is rebuilt and the app keeps running.
		if(UI.choseYes(result))
		{
			rebuildSceneXML(gameName);
			if(rebuildFailed)
			{
				new MessageDialog("Error", "Could not rebuild scenes.", "Generate logs and post to the forums.");
				return;
			}
			new MessageDialog("", "", lang.get("globals.confirmupdate"));
			App.restart();
		}
	}
		
	//Regenerates scenes.xml from the numbered scene files in the scenes folder
	public static void rebuildSceneXML(String gameName)
	{
		rebuildFailed = false;
		try
		{
			// The old index is deleted only once the new one is built. If a step throws, the failure is recorded.
			File sfile = new File(Locations.getGameDirectory(gameName) + "/" + "scenes/", "scenes.xml");
			
			Document document = XMLBuilder.createDocument();
			Element root = document.createElement("scenes");

			File sdir = new File(Locations.getGameDirectory(gameName) + "/" + "scenes/");
			File[] files = sdir.listFiles();
			
			// File.listFiles returns null when the folder is missing; the loop then throws, and
			// the catch marks the rebuild as failed.
			for(File f : files)
			{
				// Only names made of digits followed by .xml count: "12.xml" matches, while
				// "scenes.xml" and "12.xml.bak" do not, so the index never lists itself.
				if(f.getName().matches("^\\d+\\.xml$"))
				{
					Debug.log("Restoring Scene " + f.getName());
					Element scene = document.createElement("scene");
					String url = "scenes/" + f.getName();
					// The path passed to IO.readXML is relative, such as "scenes/12.xml". The id
					// and name come from the scene's root element, and desc is always left empty.
					Element sroot = IO.readXML(url);					
					scene.setAttribute("id", "" + sroot.getAttribute("id"));
					scene.setAttribute("name", sroot.getAttribute("name"));
					scene.setAttribute("desc", "");
					scene.setAttribute("format", "1.0");
					root.appendChild(scene);
				}
			}
			
			document.appendChild(root);
			String loc = Locations.getGameDirectory(gameName) + "/" + "scenes/" + "scenes.xml";
			FileUtil.delete(sfile);
			XMLBuilder.finishDocument(document, loc);
		}

		catch(Exception ex)
		{
			rebuildFailed = true;
			Debug.error(ex);
		}
	}
}
