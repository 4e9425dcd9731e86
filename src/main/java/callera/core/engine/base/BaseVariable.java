/*
 * DataType contract for snippet variables. It pairs a type string from the constants below with a
 * value held both as a real Object and as a string form. It also carries editor data: display
 * name, description, hidden flag, sort order and dropdown data. Variables compare to each other
 * through Comparable and can be copied.
 */
package callera.core.engine.base;

/**
 * DataType for variables.
 */
public interface BaseVariable extends Comparable<BaseVariable> {
   //Static Constants
   //=======================
   public static final String INTEGER = "int";
   public static final String FLOAT = "float";
   public static final String TEXT = "text";
   public static final String STRING = "string";
   public static final String BOOLEAN = "boolean";
   public static final String NUMBER = "number";
   public static final String OBJECT = "object";
   public static final String LIST = "list";
   
   /**
    * Type strings for engine objects.
    */
   public static final String ACTOR = "actor";
   public static final String ACTOR_GROUP = "actorgroup";
   public static final String ACTOR_TYPE = "actortype";
   public static final String ANIMATION = "animation";
   public static final String COLOR = "color";
   public static final String CONTROL = "control";
   public static final String FILTER = "filter";
   public static final String FONT = "font";
   public static final String GAME_ATTRIBUTE = "game-attribute";
   public static final String JOINT = "joint";
   public static final String REGION = "region";
   public static final String SCENE = "scene";
   public static final String SOUND = "sound";
   
   /**
    * Eighteen type names given as literals. It omits "int", "float" and "string", so INTEGER,
    * FLOAT and STRING are not among them.
    */
   public static final String[] types = {
   	"actor",
   	"actorgroup",
   	"actortype",
   	"animation",
   	"boolean",
   	"color",
   	"control",
   	"filter",
   	"font",
   	"game-attribute",
   	"list",
   	"joint",
   	"number",
   	"object",
   	"region",
   	"scene",
   	"sound",
   	"text"
   };

   public abstract BaseVariable copy();

   public abstract int getID();

   public abstract String getName();
   public abstract void setName(String name);
   
   /**
    * The result depends on whether list types are included and on the string passed for a null
    * reference.
    */
   public abstract String getFormalType(boolean withListOption, String nullReference);
   public abstract String getType();
   public abstract void setType(String type);
   
   /**
    * The real value is untyped, and getValue and setValue below carry a String form alongside it.
    */
   public abstract void setRealValue(Object value);
   public abstract Object getRealValue();
   
   public abstract String getValue();
   public abstract void setValue(String value);
   
   public abstract String getDisplayName();
   public abstract void setDisplayName(String displayName);
   
   public abstract String getDescription();
   public abstract void setDescription(String description);
   
   public abstract void setHidden(boolean hidden);
   public abstract boolean isHidden();
   
   /**
    * The order value is an int, alongside the display data.
    */
   public abstract int getOrder();
   public abstract void setOrder(int order);
   
   /**
    * Dropdown data is kept as one String.
    */
   public abstract String getDropdownData();
   public abstract void setDropdownData(String dropdownData);
}
