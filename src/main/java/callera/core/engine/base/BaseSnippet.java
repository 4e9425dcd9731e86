/*
 * Engine-side snippet contract. It extends Snippet with settable update and draw order, visibility
 * and drawability flags, naming and category data, and a kind string. It also holds variables
 * keyed by int and maps of custom blocks and receivers typed as plain Objects. copy and setTo
 * follow the same resource lifecycle as BaseActorType.
 */
package callera.core.engine.base;

import java.awt.Image;
import java.util.HashMap;

import callera.core.api.Snippet;
import callera.core.lib.AbstractResource;

public interface BaseSnippet extends Snippet {
   //Public Static Constants
   
   //Snippet Types
   public static final String ACTOR = "actor";
   public static final String SCENE = "scene";
   public static final String ARBITRARY = "arbitrary";
   
   //Supported Targets
   public static final String FLASH = "flash";
   public static final String IOS = "ios";
   
   //Boolean value methods
   public abstract void setUpdateOrder(int order);
   public abstract int getUpdateOrder();
   
   public abstract void setDrawOrder(int order);
   public abstract int getDrawOrder();
   
   public abstract void setEnabled(boolean enabled);
   public abstract boolean isEnabled();
   
   public abstract void setVisible(boolean visible);
   public abstract boolean getVisible();
   
   public abstract void setDrawable(boolean drawable);
   public abstract boolean isDrawable();
   
   /**
    * Read-only here; no setter is declared.
    */
   public abstract boolean handlesCollisions();
   
   //Retrieving data
   public abstract int getID();
   public abstract String getType();
   /**
    * The icon is an AWT Image that callers can replace through setIcon.
    */
   public abstract Image getIcon();
   public abstract void setIcon(Image image);
   
   public abstract boolean isActor();
   public abstract boolean isScene();
   public abstract boolean isArbitrary();
   
   public abstract String getName();
   public abstract String getClassname();
   public abstract String getPackageName();
   public abstract String getLanguage();
   
   public abstract int getCategory();
   public abstract String getDescription();
   
   public abstract void setName(String name);
   public abstract void setCategory(int category);
   public abstract void setDescription(String description);
   
   /**
    * Takes another snippet as the candidate super.
    */
   public abstract boolean  isParent(BaseSnippet possibleSuper);
   
   /**
    * Supplies an int for the next variable; getVariables keys variables by Integer.
    */
   public abstract int nextVarID();
   
   //Functional data
   public abstract BaseSnippet copy();
   /**
    * Takes a general AbstractResource, so implementations must cast it.
    */
   public abstract void setTo(AbstractResource resource);
   
   public abstract String toString();
   
   public abstract HashMap<Integer, BaseVariable> getVariables();
   
   /**
    * getSceneID goes with this flag, naming the scene a scene-specific snippet belongs to.
    */
   public abstract boolean isSceneSpecific();
   public abstract int getSceneID();
   public abstract boolean isDesignMode();
   
   //Custom Blocks
   public abstract void addCustomBlock(int ID, Object customBlock);
   public abstract HashMap<Integer, Object> getCustomBlocks();
   
   //PubSub
   public abstract int nextReceiverID();
   public abstract void addCustomReceiver(int ID, Object customBlock);
   public abstract Object getCustomReceiver(int ID);
   public abstract HashMap<Integer, Object> getCustomReceivers();
}
