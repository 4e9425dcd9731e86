/*
 * Holds a behavior snippet's definition: identity, class and package names, a type string,
 * ordering and display flags, sharing data, and four ID-keyed maps for variables, custom blocks,
 * custom receivers and events. The public constructor starts every map empty. copy builds a
 * separate snapshot, while setTo overwrites this instance from another and shares its maps. The
 * next-ID helpers each scan one map and return one past its largest value, and getSortedEvents
 * lists events by order number.
 */
package callera.core.engine.snippet;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;

public class ISnippet implements BaseSnippet, AbstractResource
{
	private int ID;
	private String name;
	private String classname;
	private Image icon;
	private boolean designMode;
	private boolean sceneSpecific;
	private boolean attachedEvent = false;
	private int sceneID;
	private String userData = null;
	private String type;
	private int category;
	private String description;
	private int drawOrder;
	private int updateOrder;
	private Folder folder;
	private HashMap<Integer, Object> customBlocks;
	private HashMap<Integer, Object> receivers;
    private HashMap<Integer, BehaviorEvent> events;

	private boolean shared = false;
	private boolean downloaded = false;
	private int version = 0;
	private int onlineID = -1;
	
	private boolean arbitraryMode;
	
	private String packageName;
	private String language;
	
	private boolean isDrawable = false;
	private boolean handleCollision = false;
	private boolean enabled = true;
	private boolean visible = true;
			
	private HashMap<Integer, callera.core.engine.base.BaseVariable> variables;
	
	public ISnippet(int id, String n, String c, int cat, String d, boolean shared, int onlineID, 
        int dord, String t, boolean specific, int sID, boolean designMode, boolean arbitraryMode,
        String packageName, String language)
	{
		// Delegates with fresh empty maps for variables, custom blocks, receivers and events, and
		// with handleCollision false.
		this
		(
            id,
            cat, 
            d, 
            shared,
            onlineID,
            n, 
            c, 
            new HashMap<Integer, callera.core.engine.base.BaseVariable>(), 
            false, 
            dord, 
            t, 
            specific, 
            sID, 
            designMode,
            arbitraryMode,
            packageName,
            language,
            new HashMap<Integer, Object>(),
            new HashMap<Integer, Object>(),
            new HashMap<Integer, BehaviorEvent>()
		);
	}
	
	private ISnippet(int id, int cat, String d, boolean shared, int onlineID, String n, String c, 
        HashMap<Integer, callera.core.engine.base.BaseVariable> v, boolean handle, int dord, 
        String t, boolean specific, int sID, boolean designMode, boolean arbitraryMode,
        String packageName, String language, HashMap<Integer, Object> customBlocks,
        HashMap<Integer, Object> receivers, HashMap<Integer, BehaviorEvent> events)
	{
		ID = id;
		name = n;
		
		// A class name under code. is moved under scripts., so code.Jumper becomes scripts.Jumper.
		// c must be non-null, since startsWith on null throws NullPointerException.
		if(c.startsWith("code."))
		{
		    c = "scripts." + c.substring("code.".length());
		}
		
		classname = c;
		category = cat;
		description = d;
		variables = v;
		handleCollision = handle;
		drawOrder = dord;
		type = t;
		sceneSpecific = specific;
		sceneID = sID;
		this.designMode = designMode;
		this.arbitraryMode = arbitraryMode;
		this.shared = shared;
		this.onlineID = onlineID;
		this.packageName = packageName;
		this.language = language;		
		this.customBlocks = customBlocks;		
		this.receivers = receivers;
		this.events = events;
	}
	
	/**
	 * The argument must be an ISnippet, or the cast throws ClassCastException. The maps are
	 * assigned by reference, so both objects then share variables, custom blocks, receivers and
	 * events. shared, onlineID, downloaded, version, attachedEvent, enabled, visible, updateOrder
	 * and folder keep this object's values.
	 */
	public void setTo(AbstractResource s)
	{
	    ISnippet i = (ISnippet) s;
	    
	    ID = i.ID;
        name = i.name;
        classname = i.classname;
        category = i.category;
        description = i.description;
        icon = i.icon;
        variables = i.variables;
        handleCollision = i.handleCollision;
        isDrawable = i.isDrawable;
        drawOrder = i.drawOrder;
        type = i.type;
        sceneSpecific = i.sceneSpecific;
        sceneID = i.sceneID;
        designMode = i.designMode;
        arbitraryMode = i.arbitraryMode;
        userData = i.userData;
        packageName = i.packageName;
        language = i.language;
        
        customBlocks = i.customBlocks;
        receivers = i.receivers;
        events = i.events;
	}
	
	/**
	 * Variables are copied one by one through BaseVariable.copy, and events through directCopy.
	 * Custom blocks and receivers get new maps holding the same value objects. variables must be
	 * non-null; the other three maps become empty when null. isDrawable, updateOrder, enabled,
	 * visible, folder, downloaded and version start at their field defaults.
	 */
	public ISnippet copy()
	{
		HashMap<Integer, BaseVariable> vars = new HashMap<Integer, BaseVariable>();
		
		for(Integer i : variables.keySet())
		{
			vars.put(i, variables.get(i).copy());
		}
		
		HashMap<Integer, Object> cBlocks = new HashMap<Integer, Object>();
		if(customBlocks != null)
		{
			for(Integer i : customBlocks.keySet())
			{
				cBlocks.put(i, customBlocks.get(i));
			}
		}
		
		HashMap<Integer, Object> r = new HashMap<Integer, Object>();
		if(receivers != null)
		{
			for(Integer i : receivers.keySet())
			{
				r.put(i, receivers.get(i));
			}
		}
		
		HashMap<Integer, BehaviorEvent> e = new HashMap<Integer, BehaviorEvent>();
		if(events != null)
		{
			for(Integer i : events.keySet())
			{
				e.put(i, events.get(i).directCopy());
			}
		}
		
		ISnippet s = new ISnippet(ID, category, description, shared, onlineID, name, classname, vars, handleCollision, drawOrder, type, sceneSpecific, sceneID, designMode, arbitraryMode, packageName, language, cBlocks, r, e);
		// icon, attachedEvent and userData are not constructor parameters, so they are set on the
		// new object here.
		s.icon = icon;
		s.attachedEvent = attachedEvent;
		s.userData = userData;

		return s;
	}
	
	public void setUpdateOrder(int order)
	{
		updateOrder = order;
	}
	
	public int getUpdateOrder()
	{
		return updateOrder;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public int getID()
	{
		return ID;
	}
	
	public void setID(int ID)
	{
		this.ID = ID;
	}
	
	public String getType()
	{
		return type;
	}
	
	/**
	 * type must be non-null here and in isScene and isArbitrary, and the match is exact and
	 * case-sensitive.
	 */
	public boolean isActor()
	{
		return type.equals("actor");
	}
	
	public boolean isScene()
	{
		return type.equals("scene");
	}
	
	public boolean isArbitrary()
	{
		return type.equals("arbitrary");
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getClassname()
	{
		return classname;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public String getLanguage()
	{
		return language;
	}
	
	public int getCategory()
	{
		return category;
	}
	
	public Image getIcon()
	{
		return icon;
	}
	
	public void setIcon(Image img)
	{
		this.icon = img;
	}
	
	public void setName(String n)
	{
		name = n;
	}
	
	public void setClassname(String n)
	{
		classname = n;
	}
	
	public void setPackageName(String n)
	{
		packageName = n;
	}
	
	public void setLanguage(String n)
	{
		language = n;
	}
	
	public void setCategory(int n)
	{
		category = n;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String d)
	{
	    description = d;
	}
	
	public void setDrawable(boolean state)
	{
		isDrawable = state;
	}
	
	public boolean isDrawable()
	{
		return isDrawable;
	}
	
	public void setDrawOrder(int order)
	{
		drawOrder = order;
	}
	
	public int getDrawOrder()
	{
		return drawOrder;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean getVisible()
	{
		return visible;
	}
	
	/**
	 * IDs equal to Integer.MAX_VALUE are skipped, because counting one would make ID + 1 wrap to
	 * Integer.MIN_VALUE. An empty map gives 1; with IDs 3 and Integer.MAX_VALUE the result is 4.
	 */
	public int nextVarID()
	{
		int ID = 0;
		
		for(BaseVariable v : variables.values())
		{
			if(v.getID() != Integer.MAX_VALUE)
			{
				ID = Math.max(v.getID(), ID);
			}
		}
		
		return ID + 1;
	}
	
	public String toString()
	{
		return getName();
	}
	
	public boolean handlesCollisions()
	{
		return handleCollision;
	}

	/**
	 * Returns the live map, so changes made by callers alter this snippet.
	 */
	public HashMap<Integer, BaseVariable> getVariables()
	{
		return variables;
	}

	public boolean isSceneSpecific()
	{
		return sceneSpecific;
	}

	public boolean isDesignMode()
	{
		return designMode;
	}
	
	public String getUserData()
	{
		return userData;
	}

	public void setUserData(String userData)
	{
		this.userData = userData;
	}
	
	public int getSceneID()
	{
		return sceneID;
	}

	public void setSceneID(int sceneID)
	{
		this.sceneID = sceneID;
	}

	public void setAttachedEvent(boolean attachedEvent)
	{
		this.attachedEvent = attachedEvent;
	}

	public boolean isAttachedEvent()
	{
		return attachedEvent;
	}

	public boolean isParent(BaseSnippet s)
	{
		return false;
	}

	/**
	 * The other resource's string is compared with this name, ignoring case. For this "Move" and o
	 * "Bounce" the result is negative, and null gives -1.
	 */
	public int compareTo(AbstractResource o)
	{
        if(o == null) return -1;
        return o.toString().compareToIgnoreCase(this.toString());
	}

	/**
	 * These answers are fixed: the snippet always reports itself local, unlinked and loaded, and
	 * load and unload do nothing.
	 */
	public boolean isLocal() 
	{
		return true;
	}

	public boolean isLinked() 
	{
		return false;
	}

	public void load() 
	{
	}

	public void unload()
	{
	}

	public boolean hasLoaded() 
	{
		return true;
	}

	public boolean isShared()
	{
		return shared;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void markAsShared(boolean b)
	{
		this.shared = b;
	}

	public void markAsDownloaded(boolean b)
	{
		this.downloaded = b;
	}

	public int getOnlineID()
	{
		return onlineID;
	}

	public void setOnlineID(int onlineID)
	{
		this.onlineID = onlineID;
	}

	public void setParentFolder(Folder f)
	{
		this.folder = f;
	}

	public Folder getParentFolder()
	{
		return folder;
	}
	
	/**
	 * A block stored under the same ID is replaced.
	 */
	public void addCustomBlock(int ID, Object block)
	{
		customBlocks.put(ID, block);
	}
	
	public HashMap<Integer, Object> getCustomBlocks()
	{
		return customBlocks;
	}
	
	/**
	 * Scans keys, starting at 0, so an empty map gives 1 and negative keys never lower the result.
	 * With keys 1 and 4 the result is 5.
	 */
	public int nextReceiverID()
	{
		int ID = 0;
		
		for(int i : receivers.keySet())
		{
			ID = Math.max(ID, i);
		}
		
		return ID + 1;
	}
	
	public void addCustomReceiver(int ID, Object receiver)
	{
		receivers.put(ID, receiver);
	}
	
	public Object getCustomReceiver(int ID)
	{
		return receivers.get(ID);
	}
	
	public HashMap<Integer, Object> getCustomReceivers()
	{
		return receivers;
	}

    /**
     * Works like nextReceiverID over event keys. This gives the event ID, which is separate from
     * the order that nextOrder returns.
     */
    public int nextEventID()
    {
        int ID = 0;
        
        for(int i : events.keySet())
        {
            ID = Math.max(ID, i);
        }
        
        return ID + 1;
    }

    /*
     * Returns the next available order number for an event.
     */
    public int nextOrder()
    {
        // Uses the events' order values rather than their keys, so it can differ from nextEventID.
        // Orders 2 and 9 give 10, and no events give 1.
        int orderNum = 0;

        for(BehaviorEvent e : events.values())
            orderNum = Math.max(orderNum, e.getOrder());
        
        return orderNum + 1;
    }

    public HashMap<Integer, BehaviorEvent> getEvents()
    {
        return events;
    }

    public ArrayList<BehaviorEvent> getSortedEvents()
    {
        // A new list is built on each call, but it holds the stored event objects. Because
        // Collections.sort is stable, events sharing an order stay in HashMap iteration order.
        ArrayList<BehaviorEvent> sorted = new ArrayList<BehaviorEvent>(events.size());
        
        for(BehaviorEvent e : events.values())
            sorted.add(e);

        Collections.sort(sorted, new BehaviorEvent.OrderComparator());
        return sorted;
    }
}
