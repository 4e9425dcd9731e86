/*
 * Hosts one editor tab per open game resource and keeps the bookkeeping that opening, saving,
 * reverting and deleting those resources needs. openResource either switches to an existing tab or
 * hands off to the App, and finishOpenResource then builds the CalleraDoc and its editor,
 * registers the document and adds a tab keyed by resource name plus ID. Before editing, the
 * workspace snapshots resources into workingCopies, workingSnippets and workingSources, so a
 * "don't save" choice when closing can restore them. onDeleteResource cascades a deletion through
 * folders, packs, scenes, snippets and variables, and queues file removals in toDelete until
 * removeDeletedResources runs them. The forceClose flag lets code close tabs without the save
 * prompt in documentComponentClosing.
 */
package callera.sw.app.doc;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.DocumentComponentListener;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Atlas;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.io.read.SceneReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.app.App;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.Event;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.GroupEvent;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.background.BackgroundEditor;
import callera.sw.editors.background.BackgroundTab;
import callera.sw.editors.font.FontEditor;
import callera.sw.editors.font.FontTab;
import callera.sw.editors.scene.GlobalKeyDispatcher;
import callera.sw.editors.scene.MenuAcceleratorBypass;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.SnippetDesignEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.snippet.code.SnippetCodeTab;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.editors.sound.SoundEditor;
import callera.sw.editors.sound.SoundTab;
import callera.sw.editors.sprite.SpriteEditor;
import callera.sw.editors.sprite.SpriteTab;
import callera.sw.editors.tileset.TilesetEditor;
import callera.sw.editors.tileset.TilesetTab;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Locations;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * Registers itself as the listener on every tab it adds, so the closing, closed, activated and
 * deactivated callbacks below receive events from its own documents.
 */
public final class Workspace extends DocumentPane implements DocumentComponentListener
{
	/*=========================================================================================
										RESOURCES/ETC
	=========================================================================================*/
	
	private LanguagePack lang;
	
	/**
	 * Documents that currently have a live editor. finishOpenResource adds to it and the close
	 * paths remove from it. isResourceOpen, and the loops that notify editors, read from it.
	 */
	private HashSet<CalleraDoc> openedDocuments;
	
	/**
	 * Snapshots of non-scene, non-snippet resources keyed by resource ID, taken when an existing
	 * resource is opened. For an actor type, a copy of its sprite is also stored under the
	 * sprite's own ID. choseNo restores from these with setTo.
	 */
	private HashMap<Integer, AbstractResource> workingCopies;
	/**
	 * Snapshots of snippets keyed by snippet ID, taken in preloadSnippet and restored by
	 * undoSnippetChanges.
	 */
	private HashMap<Integer, AbstractResource> workingSnippets;
	/**
	 * Snippet user data keyed by snippet ID, stored only when it is non-null. For a snippet with
	 * no stored entry, undoSnippetChanges therefore sets the user data to null.
	 */
	private HashMap<Integer, String> workingSources;
	/**
	 * File deletions queued by onDeleteResource. They run only in removeDeletedResources, which
	 * then empties the set.
	 */
	private HashSet<ResourceStub> toDelete;
	
	private App app;
	
	
	/*=========================================================================================
							MISC
	=========================================================================================*/
	
	public static Workspace createWorkspace(App app)
	{
		Workspace w = new Workspace(app);
		// The look is applied after construction, because the constructor only sets up state and
		// the tabbed-pane customizer.
		w.setBorder(BorderFactory.createEmptyBorder());
		w.setOpaque(true);
		w.setBackground(Theme.APP_COLOR);
		
		return w;
	}
	
	private Workspace(App app)
	{
		// The localized strings are fetched once and used for dialog text and for matching the
		// titles of the special tabs.
		lang = LanguagePack.get();
		openedDocuments = new HashSet<CalleraDoc>();
		
		workingCopies = new HashMap<Integer, AbstractResource>();
		workingSnippets = new HashMap<Integer, AbstractResource>();
		workingSources = new HashMap<Integer, String>();

		this.app = app;
		
		// Allows documents to be split into more than one tab group. The customizer below is set
		// on the pane itself, so it is applied to each group's tabbed pane and not to a single
		// one.
		setGroupsAllowed(true);
		setTabbedPaneCustomizer
		(
			new TabbedPaneCustomizer()
			{
				public void customize(final JideTabbedPane tabbedPane)
				{
					tabbedPane.setOpaque(false);
					tabbedPane.setBackground(Theme.EDITOR_BG_COLOR);
					tabbedPane.setBoldActiveTab(true);
					tabbedPane.setShowTabButtons(true);
					tabbedPane.setShowCloseButton(true);
					tabbedPane.setHideOneTab(false);
					tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
					tabbedPane.setShowCloseButtonOnTab(true);
					tabbedPane.setBorder(BorderFactory.createEmptyBorder());
					
					if(Session.instance().fixedWidthTabs())
					{
						tabbedPane.setTabResizeMode(3);
					}
					
					// Middle click closes the tab under the cursor
					tabbedPane.addMouseListener
					(
						new MouseAdapter()
						{
							@Override
							public void mousePressed(MouseEvent e)
							{
								if(e.getButton() == MouseEvent.BUTTON2)
								{
									int tabIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
									
									if(tabIndex != -1)
									{
										// Selects the clicked tab first, because
										// closeCurrentDocument always acts on the active document.
										tabbedPane.setSelectedIndex(tabIndex);
										closeCurrentDocument();
									}
								}
							}
						}
					);
				}
			}
		);
		
		toDelete = new HashSet<ResourceStub>();
	}
	
	/**
	 * Clears only the bookkeeping collections. It closes no tabs and runs no queued deletions, so
	 * stubs still waiting in toDelete are dropped without their files being deleted.
	 */
	public void reset()
	{
		Debug.log("Resetting workspace.");
		openedDocuments.clear();
		workingCopies.clear();
		workingSnippets.clear();
		workingSources.clear();
		toDelete.clear();
	}
	
	/**
	 * While this flag is true, documentComponentClosing returns at once, with no atlas marking,
	 * save prompt or autosave.
	 */
	public void setForceClose(boolean forceClose)
	{
		this.forceClose = forceClose;
	}
	
	public void addNormalTab(JComponent c, String name, int ID)
	{
		// The tab key is name followed by ID, for example "Hero" with ID 12 gives "Hero12", while
		// the title shown stays "Hero".
		addTabImpl(c, name, ID, true, true);
	}
	
	public void addUncloseableTab(JComponent c, String name, int ID)
	{
		// The ID argument is not used. The key is the bare name, the tab cannot be closed, and the
		// workspace still listens to its events.
		addTabImpl(c, name, -1, true, false);
	}
	
	private void addTabImpl(JComponent c, String name, int ID, boolean listen, boolean closable)
	{
		try
		{
			// A document's key must match what openResource, refreshTab and forceClose later
			// rebuild from the name and ID, or those lookups miss it.
			DocumentComponent doc;
			
			if(ID == -1)
			{
				doc = new DocumentComponent(c, name, name);
			}
			
			else
			{
				doc = new DocumentComponent(c, name + ID, name);
			}
			
			// The workspace registers as listener here, so the closing and closed callbacks reach
			// the tabs it creates through this method.
			doc.setClosable(closable);
			
			if(listen)
			{
				doc.addDocumentComponentListener(this);
			}
			
			if (c instanceof SnippetCodeTab)
			{
				final SnippetCodeTab tab = (SnippetCodeTab) c;
				// For code-mode snippets, keyboard focus goes straight to the text editor when the
				// tab is shown.
				doc.setDefaultFocusComponent(tab.getCodeEditor());
			}
			
			openDocument(doc);
			
			if(ID == -1)
			{
				// Activates the tab by the same key it was created under. ID -1 means the key is
				// the plain name.
				setActiveDocument(name);
			}
			else
			{
				setActiveDocument(name + ID);
			}
		}
		
		catch(Exception e)
		{
			// Any failure is logged and swallowed, so the caller goes on as if the tab had been
			// added.
			Debug.error(e);
		}
	}
	
	public int numberOfOpenedDocs()
	{
		// Counts tracked editor documents, not tabs. Tabs added without an editor document, such
		// as the welcome page, are not in this set.
		return openedDocuments.size();
	}
	
	public Set<CalleraDoc> getAllOpenedDocuments()
	{
		// Returns the backing set itself, so changes a caller makes through it change what the
		// workspace tracks.
		return openedDocuments;
	}
	
	public void removeFromOpenedDocuments(CalleraDoc doc)
	{
		openedDocuments.remove(doc);
	}
	
	/**
	 * Returns null when no tab is active or when the active tab's component is not an editor
	 * component.
	 */
	public AbstractEditorComponent getCurrentComponent()
	{
		DocumentComponent c = getActiveDocument();
		
		if(c != null)
		{
			JComponent comp = c.getComponent();
			
			if(comp != null && comp instanceof AbstractEditorComponent)
			{
				return (AbstractEditorComponent) comp;
			}
		}
		
		return null;	
	}
	
	public CalleraDoc getCurrentDocument()
	{
		AbstractEditorComponent c = getCurrentComponent();
		
		if(c != null)
		{
			return c.getDocument();
		}
		
		return null;
	}
	
	public AbstractEditor getEditorForDocument(DocumentComponent c)
	{
		if(c != null)
		{
			JComponent comp = c.getComponent();
			
			if(comp != null && comp instanceof AbstractEditorComponent)
			{
				return ((AbstractEditorComponent) comp).getEditor();
			}
		}
		
		return null;
	}	
	
	/**
	 * Reopens the active document in a fresh editor while keeping its edits and view state. The
	 * state is exported before the old component is closed, and the resource is saved to memory so
	 * in-progress edits carry into the new editor. The close is forced, so no save prompt appears,
	 * and the resource is reopened as an existing, not new, resource.
	 */
	public void reloadCurrentDocument()
	{		
		CalleraDoc doc = getCurrentDocument();
		
		if(doc != null)
		{
			final String state = getCurrentComponent().exportState();
			
			saveResourceToMemory(doc);
			
			forceClose(doc);
			openResource
			(
				doc.getResource(),
				false,
				new AppCallback(SW.get().getApp())
				{
					@Override
					public void callWhenDone(boolean status)
					{
						// Runs once the reopen finishes and assumes the reopened document has
						// become the active one, then restores the exported state into it.
						getCurrentComponent().importState(state);
					}
				}
			);
		}
	}
	
	public void openResource(AbstractResource resource, boolean isNew)
	{		
		openResource(resource, isNew, null);
	}
	
	/**
	 * If the resource already has a tab, it is activated and the callback gets true at once.
	 * Otherwise loading is delegated to the App, which receives the same callback.
	 */
	public void openResource(AbstractResource resource, boolean isNew, AppCallback callback)
	{		
		// If the resource is already open, just switch to its document
		if(isResourceOpen(resource))
		{
			// Attached event snippets live inside the document of their scene or actor type.
			if(resource instanceof ISnippet && ((ISnippet) resource).isAttachedEvent())
			{
				CalleraDoc containDoc = getDocumentForResource(resource);
				// An attached event snippet has no tab of its own, so the tab of the scene or
				// actor type that contains it is activated instead.
				setActiveDocument(containDoc.getName() + containDoc.getResource().getID());
			}
			
			else
			{
				setActiveDocument(resource.getName() + resource.getID());
			}
			
			if(callback != null)
			{
				callback.callWhenDone(true);
			}
			
			return;
		}
		
		Debug.log("Loading Closed Resource: " + resource);
		// The callback is passed through unchanged, so it is the App's job to report when a closed
		// resource has finished opening.
		SW.get().getApp().tryOpenResource(resource, isNew, callback);
	}
	
	/**
	 * Builds the document and editor for a resource that is not yet open. Attached event snippets
	 * are swapped for their owning scene or actor type. A new resource is registered with the game
	 * and marked dirty, while an existing one is snapshotted for a later revert.
	 */
	public void finishOpenResource(AbstractResource resource, boolean isNew)
	{
		// Create a document for this resource
		CalleraDoc doc = null;
		
		if(doc == null)
		{
			// Attached event snippets are opened through the scene or actor type they belong to,
			// which is loaded first.
			if(resource instanceof ISnippet)
			{
				ISnippet snip = (ISnippet) resource;
				
				if(snip.isAttachedEvent())
				{	
					if(snip.isSceneSpecific())
					{
						// For a scene-specific attached event, the first scene whose event snippet
						// ID matches replaces the snippet and is loaded. If no scene matches, the
						// snippet itself is opened.
						Iterator<SceneModel> sceneIterator = G.getGame().getScenes().iterator();
						SceneModel scene;
						
						while(sceneIterator.hasNext())
						{
							scene = sceneIterator.next();
							
							if(scene.getEventSnippetID() == snip.getID())
							{
								resource = scene;
								resource.load();
								break;
							}
						}
					}
					
					else
					{					
						// Otherwise the owning actor type is looked up the same way, by its event
						// snippet ID.
						Iterator<IActorType> typeIterator = G.getGame().getAllActorTypes().iterator();
						IActorType type;
						
						while(typeIterator.hasNext())
						{
							type = typeIterator.next();
							
							if(type.getEventSnippetID() == snip.getID())
							{
								resource = type;
								resource.load();
								break;
							}
						}
					}
				}
			}
			
			doc = CalleraDoc.createNormalDocument(resource);
		}
		
		if(resource instanceof ISnippet)
		{
			// Only reached when the resource is still a snippet after the swap above. The snapshot
			// is taken before the editor can change anything.
			preloadSnippet(doc, (ISnippet) resource);
		}
		
		// Fetch the editor for this particular document
		AbstractEditor abstractEditor = fetchEditorForResource(doc, resource);
		// The editor is attached and the document marked opened before the component's init runs,
		// so init can reach the document's editor.
		doc.setEditor(abstractEditor);
		doc.opened();

		// Initialize the editor
		abstractEditor.component.init(abstractEditor);
		// The document is registered before the tab is added, so isResourceOpen already sees it
		// while the tab is being created.
		openedDocuments.add(doc);
		
		// A new tileset whose tab asks to close right after opening is torn down without a tab.
		// finishClosingDocument removes it from openedDocuments again, and nothing is added to the
		// library.
		if(isNew && resource instanceof EditableTileset && ((TilesetTab) abstractEditor.component).closeAfterOpen())
		{
			finishClosingDocument(abstractEditor);
			return;
		}
		
		// Add a tab for this document
		addNormalTab((JComponent) abstractEditor.component, resource.getName(), resource.getID());
		
		// Scenes and snippets are not added to the game here. saveResource adds them when they are
		// first saved. Other new resources go into the library now, an actor type together with
		// its sprite, and a CreateEvent announces them.
		if(isNew)
		{
			// Add to the library if it's a new resource.
			if(resource instanceof SceneModel || resource instanceof ISnippet)
			{		
			}
			
			else
			{
				G.getGame().addResource((Resource) resource);

				if(resource instanceof IActorType)
				{
					G.getGame().addResource(((IActorType) resource).getSprite());
				}
				
				CreateEvent evt = EventFactory.createCreateEvent(resource);
				EventManager.get().broadcastEvent(evt);
			}
			
			doc.justCreated();
			// A new document starts dirty, so closing it without saving reaches the discard path
			// in choseNo.
			doc.markAsDirty();
			// An editor may have marked it while the tab did not exist yet (a new tileset's import).
			refreshTab(abstractEditor.component);
			
			if(resource instanceof SceneModel)
			{
				((SceneTab) abstractEditor.component).getCanvas().swapTools();
			}
			
			app.getGameCenter().refreshPage(resource);
		}
		
		// Keep a copy of the working resource, in case we [cancel] changes and need
		// to revert to an old state.
		else if(resource instanceof SceneModel || resource instanceof ISnippet)
		{
		}
		
		else
		{
			// No snapshot is taken here for existing scenes or snippets. Scenes are reverted by
			// re-reading them with SceneReader, and snippets through workingSnippets. Other
			// resources keep a copy under their ID, and an actor type's sprite is copied under the
			// sprite's ID so both can be restored.
			AbstractResource copy = resource.copy();
			workingCopies.put(resource.getID(), copy);
			
			if(copy instanceof IActorType)
			{
				IActorType actor = (IActorType) copy;
				EditableSprite sprite = (EditableSprite) actor.getSprite().copy();
				workingCopies.put(sprite.getID(), sprite);
			}
		}
		
		Actions.docOpened();
	}
	
	/**
	 * Replaces the snapshot with the resource's current state, so a later "don't save" reverts to
	 * this point rather than to when the resource was opened.
	 */
	public void resetWorkingCopy(AbstractResource resource)
	{
		AbstractResource copy = resource.copy();
		workingCopies.put(resource.getID(), copy);

		if(copy instanceof IActorType)
		{
			IActorType actor = (IActorType) copy;
			EditableSprite sprite = (EditableSprite) actor.getSprite().copy();
			workingCopies.put(sprite.getID(), sprite);
		}
	}
	
	/**
	 * Stores the snippet's current state and source as the revert point. The document, when one is
	 * given, is then marked clean.
	 */
	public void preloadSnippet(CalleraDoc doc, ISnippet resource)
	{
		if(resource.getUserData() != null)
		{
			workingSources.put(resource.getID(), resource.getUserData());
		}
		
		workingSnippets.put(resource.getID(), resource.copy());

		if(doc != null)
		{
			doc.markAsClean();
		}
	}
	
	// Retrieve the editor corresponding to this resource
	public AbstractEditor fetchEditorForResource(CalleraDoc doc, AbstractResource resource)
	{
		if(resource instanceof ISoundClip)
		{
			SoundTab tab = new SoundTab(doc, (ISoundClip) resource);
			return new SoundEditor((ISoundClip) resource, tab);
		}
		
		if(resource instanceof EditableTileset)
		{		
			TilesetTab tab = new TilesetTab(doc, (EditableTileset) resource);
			return new TilesetEditor((EditableTileset) resource, tab);
		}
		
		if(resource instanceof EditableBackground)
		{
			BackgroundTab tab = new BackgroundTab(doc, (EditableBackground) resource);
			return new BackgroundEditor((EditableBackground) resource, tab);
		}
		
		if(resource instanceof EditableFont)
		{
			FontTab tab = new FontTab(doc, (EditableFont) resource);
			return new FontEditor((EditableFont) resource, tab);		
		}
		
		if(resource instanceof EditableSprite)
		{
			SpriteTab tab = new SpriteTab(doc, (EditableSprite) resource);
			return new SpriteEditor((EditableSprite) resource, tab);		
		}
		
		if(resource instanceof IActorType)
		{
			ActorTab tab = new ActorTab(doc, (IActorType) resource);
			return new ActorEditor((IActorType) resource, tab);		
		}
		
		if(resource instanceof SceneModel)
		{			
			SceneTab tab = new SceneTab(doc, SW.get(), (SceneModel) resource);
			return new SceneEditor((SceneModel) resource, tab);
		}
		
		if(resource instanceof ISnippet)
		{
			ISnippet snippet = (ISnippet) resource;
			
			if(snippet.isDesignMode() && !(snippet.isAttachedEvent()))
			{
				SnippetDesignTab tab = new SnippetDesignTab(doc, (ISnippet) resource);
				return new SnippetDesignEditor((ISnippet) resource, tab);
			}
			
			else
			{
				SnippetCodeTab tab = new SnippetCodeTab(doc, (ISnippet) resource);
				return new SnippetCodeEditor((ISnippet) resource, tab);
			}
		}
		
		else
		{
			Debug.log("Fatal Error: Couldn't init editor.");
			return null;
		}
	}
	
	/**
	 * Returns the first open document that holds the resource. A snippet also matches the scene or
	 * actor type document whose event snippet ID equals the snippet's ID. Otherwise the other
	 * document's resource must have r's class or a subclass of it, and the same ID. HashSet order
	 * is unspecified, so with several matches any one may be returned. Returns null when nothing
	 * matches.
	 */
	public CalleraDoc getDocumentForResource(AbstractResource r)
	{
		for(CalleraDoc d : openedDocuments)
		{
			AbstractResource other = d.getResource();
		
			if(r instanceof ISnippet && other instanceof SceneModel
				&& ((SceneModel) other).getEventSnippetID() == r.getID())
			{
				return d;
			}
			
			else if(r instanceof ISnippet && other instanceof IActorType
				&& ((IActorType) other).getEventSnippetID() == r.getID())
			{
				return d;
			}
			
			else if(r.getClass().isAssignableFrom(other.getClass()) && r.getID() == other.getID())
			{
				return d;
			}
		}
		
		return null;
	}
	
	/**
	 * A sprite counts as open when an open actor type uses it. A snippet counts as open when it is
	 * the event snippet of an open scene or actor type. Everything else falls back to
	 * getDocumentForResource.
	 */
	public boolean isResourceOpen(AbstractResource resource)
	{
		// Don't create a new sprite editor, if a sprite of this ID is already in an actor type editor
		if(resource instanceof EditableSprite)
		{
			for(CalleraDoc d : openedDocuments)
			{
				AbstractResource r = d.getResource();
				
				if(r instanceof IActorType)
				{
					IActorType type = (IActorType) r;
					
					if(type.getSprite().getID() == resource.getID())
					{
						return true;
					}
				}
			}
		}
		
		if(resource instanceof ISnippet)
		{
			for(CalleraDoc d : openedDocuments)
			{
				AbstractResource r = d.getResource();
				
				if(r instanceof SceneModel)
				{
					SceneModel scene = (SceneModel) r;
					
					if(scene.getEventSnippetID() == resource.getID())
					{
						return true;
					}
				}
				
				else if(r instanceof IActorType)
				{
					IActorType type = (IActorType) r;
					
					if(type.getEventSnippetID() == resource.getID())
					{
						return true;
					}
				}
			}
		}
		
		CalleraDoc doc = this.getDocumentForResource(resource);
		return (doc != null);
	}
	
	/**
	 * Returns false without doing anything for the game center and welcome tabs. Otherwise it asks
	 * the pane to close the active tab, which the closing handler may still veto.
	 */
	public boolean closeCurrentDocument()
	{	
		if(isNotAllowedToClose() == false)
		{
			closeSingleDocument(getActiveDocumentName());
			return true;
		}
		
		return false;
	}
	
	private boolean isNotAllowedToClose()
	{	
		// Those two tabs are keyed by their bare localized titles, so comparing the active key
		// with the titles identifies them.
		return (getActiveDocumentName().equals(lang.get("gamecenter.title")) ||
				getActiveDocumentName().equals(lang.get("welcome.tabtitle")));
	}
		
	/*=========================================================================================
										EVENTS
	=========================================================================================*/
	
	public void broadcastEvent(Event e)
	{
		if(e instanceof RemoveEvent)
		{
			onDeleteResource(e.getResource());
		}
		
		else if(e instanceof CreateEvent)
		{
			onCreateResource(e.getResource());
		}
		
		else if(e instanceof GroupEvent)
		{
			onModifyGroups();
		}
	}
	
	public void onModifyGroups()
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onModifyGroup();
		}
	}
	
	/**
	 * Set to true only around closeSingleDocument calls that must skip the save prompt, and reset
	 * right afterwards.
	 */
	private boolean forceClose = false;
	
	public void onCreateResource()
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onCreateResource(null);
		}
	}
	
	/**
	 * Refreshes the behavior list for snippets or the resource list for anything else. It then
	 * lets every open editor react and refreshes the library folders.
	 */
	public void onCreateResource(AbstractResource resource)
	{
		if(resource instanceof ISnippet)
		{
			SW.get().getApp().updatedBehaviors();
		}
		
		else
		{
			SW.get().getApp().updatedResources();
		}
		
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onCreateResource(resource);
		}
		
		SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
	}
	
	public void onDeleteResource()
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onDeleteResource(null);
		}
	}
	
	/**
	 * Removes a resource from every place that refers to it and recurses for the things it owns. A
	 * null resource still marks atlases, refreshes lists and notifies editors, but skips the
	 * folder, pack, tab, file and sprite steps and returns after the game center refresh.
	 */
	public void onDeleteResource(final AbstractResource resource)
	{
		// Atlases that contain the resource are marked dirty, so they get rebuilt without it.
		Set<Integer> atlases = G.getGame().getAtlasesForResource(resource);
		
		for(Integer i : atlases)
		{
			Atlas a = G.getGame().getAtlases().get(i);
		
			if(a != null)
			{
				a.markAsDirty();
			}
		}
		
		if(resource instanceof ISnippet)
		{
			SW.get().getApp().updatedBehaviors();
		}
		
		else
		{
			SW.get().getApp().updatedResources();
		}
		
		Folder f = null;
		
		if(resource != null)
		{
			f = resource.getParentFolder();
			
			if(f != null)
			{
				// Folder children are keyed by resource ID.
				f.getChildren().remove(resource.getID()); 
			}
			
			// Remove the resource from packs as well
			for(Pack p : G.getGame().getResourcePacks())
			{
				// Packs track snippets and other resources separately. Scenes are not removed from
				// packs.
				if(resource instanceof ISnippet)
				{
					p.removeSnippet(resource.getID());
				}
				
				else if(resource instanceof SceneModel)
				{
				}
				
				else
				{
					p.removeResource(resource.getID());
				}
			}
			
			if(isResourceOpen(resource))
			{
				Debug.log("Removing deleted resource from opened documents: " + resource.toString());
				
				// The tab is closed by a key built from the resource's string form and its ID,
				// with forceClose set so no save prompt appears for a resource that is being
				// deleted.
				forceClose = true;
				closeSingleDocument(resource.toString() + resource.getID());
				forceClose = false;
			}
		}
		
		// Remove the resource from the library
		if(resource instanceof Resource)
		{
			G.getGame().removeResource((Resource) resource);
		}
		
		else if(resource instanceof SceneModel)
		{
			SceneModel scene = (SceneModel) resource;
			
			// The scene's image file, named by scene ID under the game's scenes folder, is deleted
			// at once rather than queued.
			new File(Locations.getGameLocation(G.getGame()) + "/scenes/" + scene.getID() + ".png").delete();
			
			// The scene is loaded so that its snippet instances can be scanned.
			scene.load();
			
			ArrayList<SnippetInstance> toRemove = new ArrayList<SnippetInstance>();
			
			if(scene != null && scene.getSnippets() != null)
			{
				// Scene-specific snippet instances are collected first, and each is then deleted
				// through this same method.
				for(SnippetInstance inst : scene.getSnippets().values())
				{
					if(inst != null && inst.getSnippet() != null)
					{	
						if(inst.getSnippet().isSceneSpecific())
						{
							toRemove.add(inst);
						}
					}
				}
			}
			
			Debug.log("Removing scene-specific snippets from " + scene);
			
			for(SnippetInstance inst : toRemove)
			{
				Debug.log("Removing... " + inst.getSnippet().getName());
				onDeleteResource((ISnippet) inst.getSnippet());
			}
			
			// The scene's event snippet is deleted too. If the lookup finds nothing, the null
			// check skips this step.
			ISnippet eventSnippet = (ISnippet) G.getGame().getSnippetList().get(scene.getEventSnippetID());
			
			if(eventSnippet != null)
			{
				Debug.log("Removing... " + eventSnippet);
				onDeleteResource(eventSnippet);
			}
			
			Debug.log("End Removing scene-specific snippets from " + scene);
			
			// The scene leaves the scene map only after its snippets have been deleted.
			removeScene(G.getGame(), scene);
		}
		
		else if(resource instanceof ISnippet)
		{
			// For each of the snippet's variables, the designer's getter and setter blocks for it
			// are removed before the snippet leaves the snippet list.
			for(int ID : ((ISnippet) resource).getVariables().keySet())
			{
				BaseVariable var = ((ISnippet) resource).getVariables().get(ID);
				SnippetDesigner.removeVarGetter((ISnippet) resource, var);
				SnippetDesigner.removeVarSetter((ISnippet) resource, var);
			}
			
			G.getGame().getSnippetList().remove(resource.getID());
		}
		
		// Also remove the sprite and the attached event snippet
		if(resource != null && resource instanceof IActorType)
		{
			IActorType act = (IActorType) resource;
			
			// Deleting an actor type also deletes its sprite and its event snippet. If the event
			// snippet lookup returns null, the recursive call takes the null path described above.
			this.onDeleteResource(act.getSprite());
			
			this.onDeleteResource((ISnippet) G.getGame().getSnippetList().get(act.getEventSnippetID()));
		}
		
		// Set variables with this as type to null
		
		for(BaseSnippet snip : G.getGame().getSnippets())
		{
			for(int ID : snip.getVariables().keySet())
			{
				BaseVariable var = snip.getVariables().get(ID);
				String type = var.getType();
				
				if(type.equals("actor") && resource instanceof IActorType)
				{
					if(var.getRealValue() == resource)
					{
						var.setRealValue(null);
					}
				}
				
				else if(type.equals("actortype") && resource instanceof IActorType)
				{
					if(var.getRealValue() == resource)
					{
						var.setRealValue(null);
					}
				}
				
				else if(type.equals("sound") && resource instanceof ISoundClip)
				{
					if(var.getRealValue() == resource)
					{
						var.setRealValue(null);
					}
				}
			}
		}
		
		for(CalleraDoc doc : openedDocuments)
		{
			// Editors are notified only after the model changes, so they see the resource already
			// gone.
			doc.getResourceEditor().onDeleteResource(resource);
		}
		
		app.getGameCenter().refreshPage(resource);
		app.getGameCenter().refreshPackPages();
		app.getGameCenter().getLibrary().refreshCounts();
		
		if(resource == null)
		{
			return;
		}
		
		// Files are not deleted yet. Each stub captures what is needed to delete them later in
		// removeDeletedResources.
		final int resourceID = resource.getID();
		final AbstractResource res = resource;
		
		// Schedule deletion of the appropriate files
		if(resource instanceof EditableSprite)
		{
			EditableSprite s = (EditableSprite) resource;		
			final int numAnimations = s.getAnimations().size();
			
			toDelete.add
			(
				new ResourceStub
				(
					resource.getID(), resource.getClass(),
					
					new Runnable()
					{
						public void run()
						{
							String loc = Locations.getSavedResourceLocation(G.getGame(), (Resource) res);
							
							for(int i = 0; i < numAnimations; i++)
							{
				    			String picLoc = loc + resourceID + "-";				    			
				    			picLoc += i;
				    			picLoc += ".png";
				    			new File(picLoc).delete();

				    			new File(loc + resourceID + "-" + i + "@2x.png").delete();
							}
						}
					},
					
					numAnimations
				)
			);
			
			for(IActorType type : G.getGame().getAllActorTypes())
			{
				// Actor types that use the deleted sprite, or that already have no sprite, get
				// their sprite set to null.
				if(type.getSprite() == null || type.getSprite().getID() == s.getID())
				{
					type.setSprite(null);
				}
			}
		}
		
		else if(resource instanceof EditableBackground)
		{			
			EditableBackground b = (EditableBackground) resource;		
			// A background's frames are stored with the same ID-index naming, so the count of
			// frames sets how many files are deleted.
			final int numAnimations = b.getAnimation().getNumFrames();
			
			toDelete.add
			(				
				new ResourceStub
				(
					resource.getID(), resource.getClass(),
					
					new Runnable()
					{
						public void run()
						{
							String loc = Locations.getSavedResourceLocation(G.getGame(), (Resource) res);

							for(int i = 0; i < numAnimations; i++)
							{
				    			String picLoc = loc + resourceID + "-";				    			
				    			picLoc += i;
				    			picLoc += ".png";
				    			new File(picLoc).delete();

				    			new File(loc + resourceID + "-" + i + "@2x.png").delete();
							}
						}  	
					},
					
					numAnimations
				)
			);
		}
		
		else if(resource instanceof ISoundClip)
		{			
			ISoundClip s = (ISoundClip) resource;		
			final String ext = s.getType();
				
			toDelete.add
			(				
				new ResourceStub
				(
					resource.getID(), resource.getClass(),
					
					new Runnable()
					{
						public void run()
						{
							String loc = Locations.getSavedResourceLocation(G.getGame(), (Resource) res);
			    			// A sound is one file named by ID with its type as the extension, for
			    			// example 4.ogg when the type is "ogg".
			    			loc += resourceID + "." + ext;
			    			new File(loc).delete();
						}
					},

					ext
				)
			);
		}
		
		else
		{
			// Other types still get a stub, one whose deletion does nothing.
			toDelete.add(new ResourceStub(resource.getID(), resource.getClass(), new Runnable(){public void run(){}}));
		}
	}
	
	/**
	 * Runs every queued deletion in unspecified order, then empties the queue, so each stub runs
	 * only once.
	 */
	public void removeDeletedResources()
	{
		for(ResourceStub r : toDelete)
		{
			r.performDelete();
		}
		
		toDelete.clear();
	}

	/**
	 * Re-keys the active tab to the document's current name plus ID, so a renamed resource stays
	 * reachable. The title gets a "*" while the document is dirty. For example, renaming to
	 * "Villain" with ID 12 gives key "Villain12" and title "Villain*".
	 */
	public void refreshCurrentTab()
	{
		AbstractEditorComponent editor = getCurrentComponent();
		
		if(editor == null)
		{
			return;
		}
		
		CalleraDoc doc = editor.getDocument();
		AbstractResource r = doc.getResource();
		String currName = getCurrentDocument().getName();
		
		renameDocument(getActiveDocument().getName(), currName + r.getID());
		
		if(doc.isDirty())
		{
			getActiveDocument().setTitle(currName + "*");
		}
		
		else
		{
			getActiveDocument().setTitle(currName);
		}

		updateDocument(currName + r.getID());
	}
	
	/**
	 * Same as refreshCurrentTab but for a given editor's tab, found by name plus ID. If no tab has
	 * that key, for example after the document was closed, it logs a warning and does nothing.
	 */
	public void refreshTab(AbstractEditorComponent editor)
	{
		if(editor == null)
		{
			return;
		}
		
		CalleraDoc doc = editor.getDocument();
		AbstractResource r = doc.getResource();
		String currName = doc.getName();
		
		DocumentComponent c = this.getDocument(currName + r.getID());
		
		if(c == null)
		{
			Debug.log("Warning: Unable to refresh document.");
			Debug.log("If you're opening up a code mode snippet, ignore this message unless you think something is wrong."); 
			Debug.log("If you just closed a document, ignore this message.");
			return;
		}
		
		renameDocument(c.getName(), currName + r.getID());
		
		if(doc.isDirty())
		{
			c.setTitle(currName + "*");
		}
		
		else
		{
			c.setTitle(currName);
		}

		updateDocument(currName + r.getID());
	}
	
	@Override
	public void documentComponentClosed(DocumentComponentEvent e)
	{
		// Called after the tab is gone. The editor teardown happens here, not in the closing
		// handler.
		finishClosingDocument(e.getDocumentComponent());
	}
	
	private void finishClosingDocument(DocumentComponent dc)
	{
		AbstractEditor editor = getEditorForDocument(dc);
		
		if(editor != null)
		{
			Debug.log("Closed Document: " + dc.getName());
			finishClosingDocument(editor);
		}
	}
	
	/**
	 * Marks the document clean and stops tracking it, then closes the component and detaches the
	 * editor. The document is read from the editor before clearEditor runs. When the last document
	 * goes, the all-closed action fires.
	 */
	private void finishClosingDocument(AbstractEditor editor)
	{
		if(editor != null)
		{
			editor.getDocument().markAsClean();
		
			openedDocuments.remove(editor.getDocument());
			
			CalleraDoc doc = editor.getDocument();
			
			editor.getEditorComponent().close();
			
			doc.clearEditor();
			doc.closed();
			
			editor = null;
			
			System.gc();
			
			SW.get().repaint();
			
			if(openedDocuments.size() == 0)
			{
				Actions.allDocsClosed();
			}
		}
	}
	
	@Override
	public void documentComponentClosing(DocumentComponentEvent e)
	{
		// Programmatic closes skip every check and prompt below.
		if(forceClose)
		{
			return;
		}
		
		//Tab wanting to be closed
		DocumentComponent toClose = e.getDocumentComponent();
		
		//Find the associated editor.
		AbstractEditor editor = getEditorForDocument(toClose);
		
		// Mark all atlases that depend on the edited resource as dirty whenever an editor is closed.
		if(editor != null)
		{
			// Closing any editor marks dirty the atlases that contain its resource, even when
			// nothing changed.
			Set<Integer> atlases = G.getGame().getAtlasesForResource(editor.model);
			
			for(Integer i : atlases)
			{
				Atlas a = G.getGame().getAtlases().get(i);
			
				if(a != null)
				{
					a.markAsDirty();
				}
			}
		}
		
		//If document is dirty (unsaved), see if we want them to confirm changes or save outright.
		if(editor != null && editor.getDocument().isDirty())
		{
			final Workspace w = this;
			final CalleraDoc doc = editor.getDocument();
			final AbstractResource r = doc.getResource();
				
			String header = lang.get("globals.confirmchanges", new String[] {doc.getName()});
			String smallPrint = lang.get("globals.confirmchanges.lost");
			
			// With autosave on, this close is vetoed, and the resource is saved to disk and then
			// the game. The callback closes the tab again by key. Because saveResource marked the
			// document clean, that second pass reaches the clean branch at the end and only stops
			// tracking the document.
			if(Session.instance().fetchBool("prefs.autosave"))
			{
				toClose.setAllowClosing(false);
				saveResourceToDisk(doc);
				
				SW.get().getApp().saveGame
				(
					new AppCallback(SW.get().getApp())
					{
						@Override
						public void callWhenDone(boolean status)
						{
							doc.writtenToDisk();
							
							w.closeSingleDocument(toClose.getName());
						}
					}
				);
				
				return;
			}
				
			//---
			
			SW.get().getApp().getTaskManager().preShowDialog(false);
			
			// The dialog's three choices below set the outcome. Only Cancel vetoes the close.
			new UI.YesNoCancelDialog
			(
				header,
				smallPrint,
				
				lang.get("globals.save"),
				lang.get("globals.nosave"),
				lang.get("globals.cancel")
			)
			{
				public void choseYes()
				{
					saveResourceToDisk(doc);
					
					removeFromOpenedDocuments(doc);
					// The key keeps a null snapshot, so a later revert of this resource finds
					// nothing to restore.
					workingCopies.put(r.getID(), null);
					
					doc.writtenToDisk(); 
				}
				
				public void choseNo()
				{
					// Discarding a new resource removes it from the game entirely instead of
					// reverting it.
					if(doc.isNew())
					{
						if(r instanceof SceneModel)
						{
							SceneModel scene = (SceneModel) r;
							
							//Remove and hit up scene finder for another default.
							w.removeScene(G.getGame(), scene);
							
							// The scene was already removed from the map above, so if it was the
							// default scene, the first remaining scene in sorted order becomes the
							// default. If no scene is left, the default is unchanged.
							if(G.getGame().getDefaultScene() == scene.getID())
							{
								Iterator<?> sortedIterator = Util.sortList(G.getGame().getScenes()).iterator();
								
								if(sortedIterator.hasNext())
								{
									AbstractResource s = (AbstractResource) sortedIterator.next();
									G.getGame().setDefaultScene(s.getID());
								}
							}
							
							ArrayList<SnippetInstance> toRemove = new ArrayList<SnippetInstance>();
							
							// The scene-specific snippets of a discarded scene and its event
							// snippet are deleted, as in onDeleteResource.
							for(SnippetInstance inst : scene.getSnippets().values())
							{	
								if(inst.getSnippet().isSceneSpecific())
								{
									toRemove.add(inst);
								}
							}
							
							Debug.log("Removing scene-specific snippets from " + scene);
							
							for(SnippetInstance inst : toRemove)
							{
								Debug.log("Removing... " + inst.getSnippet().getName());
								w.onDeleteResource((ISnippet) inst.getSnippet());
							}
							
							ISnippet eventSnippet = (ISnippet) G.getGame().getSnippetList().get(scene.getEventSnippetID());
							
							if(eventSnippet != null)
							{
								Debug.log("Removing... " + eventSnippet);
								w.onDeleteResource(eventSnippet);
							}
							
							Debug.log("End Removing scene-specific snippets from " + scene);
						}
						
						else if(r instanceof ISnippet)
						{
							ISnippet snip = (ISnippet) r;
							
							G.getGame().getSnippetList().remove(snip.getID());
							
							// A new snippet that belongs to a scene, and is not its event, is also
							// dropped from that scene's tab if the scene is open.
							if(snip.isSceneSpecific() && !snip.isAttachedEvent())
							{
								int sceneID = snip.getSceneID();
								Debug.log("Removing newly created scene-specific snippet from scene: " + sceneID);
								
								AbstractResource res = G.getGame().getScene(sceneID);
								
								CalleraDoc doc = w.getDocumentForResource(res);
								
								if(doc != null)
								{
									SceneTab tab = (SceneTab) doc.getResourceEditor().component;
									tab.onCancelNewSceneSpecificSnippet(snip);
								}
							}
						}
						
						else if(r instanceof IActorType)
						{
							IActorType act = (IActorType) r;
							
							ISnippet eventSnippet = (ISnippet) G.getGame().getSnippetList().get(act.getEventSnippetID());
							
							if(eventSnippet != null)
							{
								// A new actor type loses its event snippet first. It is then
								// removed from the library, and the full delete cascade also
								// removes its sprite.
								onDeleteResource(eventSnippet);
							}
							
							//Remove resource from library
							G.getGame().removeResource((Resource) r);
							onDeleteResource((Resource) r);
						}
						
						else
						{
							//Remove resource from library
							G.getGame().removeResource((Resource) r);
							onDeleteResource((Resource) r);
						}
						
						app.getGameCenter().refreshPage(doc.getResource());
					}
					
					//Restore to last saved state.
					else
					{
						// A scene reverts by deleting the scene-specific snippets that are still
						// new, undoing changes to its event snippet, and re-reading the scene from
						// disk.
						if(r instanceof SceneModel)
						{
							SceneModel scene = (SceneModel) r;
							
							//Handle new scene-specific snippets
							ArrayList<Integer> toRemove = new ArrayList<Integer>();
							
							for(int ID : scene.getSnippets().keySet())
							{
								SnippetInstance inst = scene.getSnippets().get(ID);
								
								boolean sceneSpecific = inst.getSnippet().isSceneSpecific();
								boolean attachedEvent = ((ISnippet) inst.getSnippet()).isAttachedEvent();
								
								if(sceneSpecific && !attachedEvent)
								{
									CalleraDoc doc = w.getDocumentForResource((AbstractResource) inst.getSnippet());
									
									// A snippet counts as new only when it has an open document
									// marked new.
									if(doc != null && doc.isNew())
									{
										toRemove.add(ID);
									}
								}
							}
							
							Debug.log("Removing new scene-specific snippets from " + scene);
							
							for(int ID : toRemove)
							{
								SnippetInstance inst = scene.getSnippets().get(ID);
								Debug.log("Removing... " + inst.getSnippet().getName() + " " + ID);
								scene.getSnippets().remove(ID);
								w.onDeleteResource((ISnippet) inst.getSnippet());
							}
							
							Debug.log("End Removing new scene-specific snippets from " + scene);
					
							ISnippet snippet = (ISnippet) G.getGame().getSnippetList().get(scene.getEventSnippetID());
							undoSnippetChanges(snippet);
							
							SceneReader.read(G.getGame(), scene);
						}
						
						else if(r instanceof ISnippet)
						{
							ISnippet snippet = (ISnippet) r;
							
							undoSnippetChanges(snippet);
						}
						
						else
						{
							Debug.log("Reverting to old state.");
							
							// Other resources are restored from their snapshot when one exists. An
							// actor type also restores its sprite snapshot and undoes its event
							// snippet.
							AbstractResource wc = workingCopies.get(r.getID());
							
							if(wc != null)
							{
								r.setTo(wc);
							}
							
							// Do the same for actor types
							if(r instanceof IActorType)
							{
								IActorType act = (IActorType) r;
								
								EditableSprite sprite =(EditableSprite) act.getSprite();
								wc = workingCopies.get(sprite.getID());
								
								if(wc != null)
								{
									sprite.setTo(wc);
								}
								
								ISnippet snippet = (ISnippet) G.getGame().getSnippetList().get(act.getEventSnippetID());
								undoSnippetChanges(snippet);
							}
						}
					}
					
					// Whether the resource was discarded or reverted, the document stops being
					// tracked. The tab then closes.
					removeFromOpenedDocuments(doc);
				}
				
				public void choseCancel()
				{
					// Vetoing the close leaves the tab and the document untouched.
					toClose.setAllowClosing(false);
				}
			};
			
			SW.get().getApp().getTaskManager().postShowDialog(false);
		}
		
		else if(editor != null)
		{
			// A clean document needs no prompt. It only stops being tracked here, and teardown
			// follows in documentComponentClosed.
			removeFromOpenedDocuments(editor.getDocument());
		}
	}
	
	/**
	 * Restores the snippet's snapshot and source, marks it for recompiling, and deletes its
	 * temporary source file. This expects preloadSnippet to have stored a snapshot for this ID.
	 */
	private void undoSnippetChanges(ISnippet snippet)
	{
		snippet.setTo(workingSnippets.get(snippet.getID()));
		snippet.setUserData(workingSources.get(snippet.getID()));
		
		SW.get().getApp().getSnippetManager().needsToCompile(snippet);
		
		new File(SnippetsWriter.getFTempSourceLocation(G.getGame(), snippet, true)).delete();
	}
	
	public void saveResourceToMemory(CalleraDoc doc)
	{
		saveResource(doc, true);
	}
	
	public void saveResourceToDisk(CalleraDoc doc)
	{
		saveResource(doc, false);
	}
	
	/**
	 * A null document is ignored. An open editor writes its changes first. A new resource enters
	 * the game's scene map, snippet list or library only here, an actor type with its sprite, and
	 * a CreateEvent is broadcast. Every save marks the document clean, but only a disk save calls
	 * writtenToDisk.
	 */
	private void saveResource(CalleraDoc doc, boolean saveToMemory)
	{
		if(doc == null)
		{
			return;
		}
		
		AbstractResource resource = doc.getResource();
		
		if(doc.isOpen())
		{
			doc.getResourceEditor().component.save(saveToMemory);
		}
		
		if(doc.isNew())
		{			
			if(resource instanceof SceneModel)
			{
				addScene(G.getGame(), (SceneModel) resource);
			}
			
			else if(resource instanceof ISnippet)
			{
				G.getGame().getSnippetList().put(resource.getID(), (ISnippet) resource);
			}
			
			else 
			{
				// Only add to the library after it has actually been saved
				G.getGame().addResource((Resource) resource);
			
				if(resource instanceof IActorType)
				{
					G.getGame().addResource(((IActorType) resource).getSprite());
				}
			}
			
			if(!saveToMemory)
			{
				doc.writtenToDisk();
			}
			
			CreateEvent evt = EventFactory.createCreateEvent(resource);
			EventManager.get().broadcastEvent(evt);
		}
		
		doc.markAsClean();
		
		app.getGameCenter().refreshPage(resource);
	}
	
	/*=========================================================================================
							SNIPPETS/OTHER HELPERS
	=========================================================================================*/
	
	public void clearSnippetErrors()
	{
		// Clears design-mode errors in open design-mode snippet tabs, scene tabs and actor tabs.
		// Code-mode snippet tabs are skipped.
		for(CalleraDoc doc : openedDocuments)
		{
			if(doc.getResource() instanceof ISnippet)	
			{					
				if(doc.getResourceEditor().getEditorComponent() instanceof SnippetDesignTab)
				{
					((SnippetDesignTab) doc.getResourceEditor().getEditorComponent()).getSnippetDesigner().clearDesignModeErrors();
				}
			}
			
			else if(doc.getResource() instanceof SceneModel)
			{
				((SceneTab) doc.getResourceEditor().getEditorComponent()).getSnippetDesigner().clearDesignModeErrors(); 	
			}
			
			else if(doc.getResource() instanceof IActorType)
			{
				((ActorTab) doc.getResourceEditor().getEditorComponent()).getSnippetDesigner().clearDesignModeErrors();
			}
		}
	}
	
	/*=========================================================================================
											MENU 
	=========================================================================================*/
	
	@Override
	public void documentComponentActivated(DocumentComponentEvent e)
	{
		// Rebuilds the Edit and View menus for the newly active tab. Editor tabs mount their own
		// items. Other tabs get the default menus, and the Edit menu is hidden except on Linux.
		DocumentComponent c = e.getDocumentComponent();
		AbstractEditor editor = getEditorForDocument(c);
		
		if(editor instanceof SnippetDesignEditor)
		{
			SnippetDesignEditor sd = (SnippetDesignEditor) editor;
			sd.updateFavorites();
		}
		
		SW.get().getApp().unmountEditMenu();
		SW.get().getApp().unmountViewMenu();
		
		if(editor != null && editor.getEditorComponent() != null)
		{
			editor.getEditorComponent().mountMenu(SW.get().getApp().getEditMenu());
			SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
			editor.getEditorComponent().mountViewMenu(SW.get().getApp().getViewMenu());
			
			if(!Util.isLinux())
			{
				SW.get().getApp().getEditMenu().setVisible(true);
			}
		}
		
		else
		{
			SW.get().getApp().populateEditMenu(SW.get().getApp().getEditMenu());
			SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
			
			if(!Util.isLinux())
			{
				SW.get().getApp().getEditMenu().setVisible(false);
			}
		}

		// On Linux/BSD, there's a menu item for preferences under the Edit menu
		if(!Util.isWindows() && !Util.isMacOSX())
		{
			JMenu menu = SW.get().getApp().getEditMenu();
			menu.addSeparator();
			
			JMenuItem item;
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.prefs")));
			item.setAccelerator(KeyStroke.getKeyStroke("alt enter"));
		}
		
		Debug.log("Activated: " + c.getDisplayTitle());
		
		if(Util.isLinux())
		{
			JMenu menu = SW.get().getApp().getEditMenu();
			menu.setEnabled(true);
		}
		
		// Reload is disabled for the forge center, game center and welcome tabs and enabled for
		// all others.
		if
		(
			c.getDisplayTitle().equals(lang.get("forgecenter.title")) ||
			c.getDisplayTitle().equals(lang.get("gamecenter.title")) ||
			c.getDisplayTitle().equals(lang.get("welcome.tabtitle"))
		)
		{
			SW.get().getApp().getEditMenu();
			Actions.getAction("menu.file.reload").setEnabled(false);
		}
		
		else
		{
			JMenu menu = SW.get().getApp().getEditMenu();
			menu.setEnabled(true);
			
			Actions.getAction("menu.file.reload").setEnabled(true);
		}
		
		if(c.getDisplayTitle().equals(lang.get("forgecenter.title")))
		{
			if(G.noGameOpened())
			{
				Actions.getAction("menu.file.exportgame").setEnabled(false);
			}
		}
		
		else if(c.getDisplayTitle().equals(lang.get("welcome.tabtitle")))
		{
			SW.get().getApp().getWelcomeCenter().refreshExportButton();
		}
	}
	
	@Override
	public void documentComponentDeactivated(DocumentComponentEvent e)
	{
		DocumentComponent c = e.getDocumentComponent();
		AbstractEditor editor = getEditorForDocument(c);
		
		// Leaving a scene editor turns off its keyboard routing, so its shortcuts do not reach
		// other tabs.
		if(editor instanceof SceneEditor)
		{
			MenuAcceleratorBypass.disable();
			GlobalKeyDispatcher.disable();
		}
	}
	
	@Override
	public void documentComponentOpened(DocumentComponentEvent e)
	{	
	}
	
	@Override
	public void documentComponentMoved(DocumentComponentEvent e)
	{	
	}
	
	@Override
	public void documentComponentMoving(DocumentComponentEvent e)
	{	
	}
	
	/**
	 * Closes a document without any prompt. The key is built from the resource's name plus ID, the
	 * same form addNormalTab uses.
	 */
	public void forceClose(CalleraDoc doc)
	{
		forceClose = true;
		Debug.log(doc.getResource().getName() + doc.getResource().getID());
		closeSingleDocument(doc.getResource().getName() + doc.getResource().getID());
		forceClose = false;
	}
	
	/**
	 * Scenes are keyed by ID in the game's scene map. A null scene is ignored here and in
	 * removeScene.
	 */
	public void addScene(Game game, SceneModel data)
	{
		if(data != null)
		{
			game.getSceneMap().put(data.getID(), data);
		}
	}
	
	public void removeScene(Game game, SceneModel data)
	{
		if(data != null)
		{
			game.getSceneMap().remove(data.getID());
		}
	}
}
