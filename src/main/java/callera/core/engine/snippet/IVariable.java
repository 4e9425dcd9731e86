/*
 * Describes one behaviour variable and maps variable and block types to the type names used in
 * generated AS3, Haxe or Objective-C code. Each variable holds two values. The text value is the
 * default as written. The real value is a typed object: a fresh list for list variables, a Boolean
 * for boolean ones, and otherwise whatever setRealValue was last given. copy builds a new variable
 * with the same fields and its own list, and compareTo sorts variables by order and then by ID.
 */
package callera.core.engine.snippet;

import java.util.ArrayList;

import callera.core.engine.base.BaseVariable;
import callera.core.lib.io.read.ActorTypeReader;

/**
 * A variable (attribute) of a behaviour. The default value is kept as text; list variables also
 * hold their default items as the real value.
 */
public class IVariable implements BaseVariable
{
	private int ID;
	private int order;
	private String name;
	private String displayName;
	private String description;
	private String type;
	/**
	 * Default value as text; the constructor stores it unchanged, whatever the type.
	 */
	private String value;
	/**
	 * Stays null for types other than list and boolean until setRealValue is called.
	 */
	private Object realValue;
	private boolean hidden;
	private String dropdownData;

	public IVariable(int ID, int order, String name, String displayName, String description, String type, String defaultValue, boolean hidden, String dropdownData)
	{
		this.ID = ID;
		this.order = order;
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.type = type;
		this.value = defaultValue;
		this.hidden = hidden;
		this.dropdownData = dropdownData;

		// A list variable always has an item list, so writers can walk it.
		if(LIST.equalsIgnoreCase(type))
		{
			realValue = new ArrayList<ActorTypeReader.ListElement>();
		}

		// A boolean variable starts at its default, false when there is none, so its editor can
		// read it.
		else if(BOOLEAN.equalsIgnoreCase(type))
		{
			// Boolean.valueOf is true only for "true" in any case, so "TRUE" gives true while
			// "yes", "1" or null give false.
			realValue = Boolean.valueOf(defaultValue);
		}
	}

	/**
	 * A new variable with an empty default value.
	 */
	public IVariable(int ID, int order, String name, String displayName, String description, String type, boolean hidden, String dropdownData)
	{
		this(ID, order, name, displayName, description, type, "", hidden, dropdownData);
	}

	/**
	 * The type name used in generated AS3 code for a variable or block type. The type is matched
	 * without regard to case, so both variable types ("number") and block types ("NUMBER") work.
	 */
	public static String getFormalType(String type, boolean withListOption)
	{
		return getFormalType(type, "AS3", withListOption);
	}

	/**
	 * The type name used in generated code of the given language ("AS3", "HAXE" or "OBJC").
	 * Unknown types give the language's untyped object. withListOption does not change the name:
	 * a list is the language's list class either way.
	 */
	public static String getFormalType(String type, String lang, boolean withListOption)
	{
		// Index into the three-name rows below: 0 is AS3, 1 is Haxe, 2 is Objective-C. Any other
		// lang, null included, falls back to AS3.
		int l = "HAXE".equalsIgnoreCase(lang) ? 1 : "OBJC".equalsIgnoreCase(lang) ? 2 : 0;
		// Lower-cases the type and turns underscores into hyphens before matching, so differently
		// written forms of a type meet one row. A null type is matched as empty text.
		String t = type == null ? "" : type.toLowerCase().replace('_', '-');

		String[] names;

		if(t.equals(NUMBER) || t.equals(INTEGER) || t.equals(FLOAT))
		{
			names = new String[] {"Number", "Float", "float"};
		}

		else if(t.equals(BOOLEAN))
		{
			names = new String[] {"Boolean", "Bool", "BOOL"};
		}

		else if(t.equals(TEXT) || t.equals(STRING) || t.equals(ANIMATION) || t.equals(CONTROL) || t.equals(GAME_ATTRIBUTE) || t.equals("blend"))
		{
			names = new String[] {"String", "String", "NSString*"};
		}

		else if(t.equals(ACTOR) || t.equals("camera"))
		{
			names = new String[] {"Actor", "Actor", "Actor*"};
		}

		else if(t.equals(ACTOR_TYPE))
		{
			names = new String[] {"ActorType", "ActorType", "ActorType*"};
		}

		else if(t.equals(ACTOR_GROUP) || t.equals("group"))
		{
			names = new String[] {"FlxGroup", "Group", "Group*"};
		}

		else if(t.equals(COLOR))
		{
			names = new String[] {"Number", "Int", "int"};
		}

		else if(t.equals(FILTER))
		{
			names = new String[] {"BitmapFilter", "BitmapFilter", "id"};
		}

		else if(t.equals(FONT))
		{
			names = new String[] {"Font", "Font", "Font*"};
		}

		else if(t.equals(LIST))
		{
			names = new String[] {"Array", "Array<Dynamic>", "NSMutableArray*"};
		}

		else if(t.equals(REGION))
		{
			names = new String[] {"Region", "Region", "Region*"};
		}

		else if(t.equals(SCENE))
		{
			names = new String[] {"Scene", "Scene", "Scene*"};
		}

		else if(t.equals(SOUND))
		{
			names = new String[] {"SoundClip", "Sound", "Sound*"};
		}

		else if(t.equals(JOINT))
		{
			names = new String[] {"b2Joint", "B2Joint", "b2Joint*"};
		}

		else if(t.equals("void"))
		{
			names = new String[] {"void", "Void", "void"};
		}

		else
		{
			names = new String[] {"Object", "Dynamic", "id"};
		}

		// For example, getFormalType("camera", "HAXE", false) picks the Actor row and returns
		// index 1, "Actor".
		return names[l];
	}

	@Override
	public String getFormalType(boolean withListOption, String lang)
	{
		return getFormalType(type, lang, withListOption);
	}

	@Override
	public IVariable copy()
	{
		// The constructor has already given v a fresh list or Boolean for its type; the lines
		// below replace that with this variable's own real value.
		IVariable v = new IVariable(ID, order, name, displayName, description, type, value, hidden, dropdownData);

		if(realValue instanceof ArrayList)
		{
			// ArrayList.clone copies the list but not its items, so both variables hold the same
			// element objects in separate lists.
			v.realValue = ((ArrayList<?>) realValue).clone();
		}

		else
		{
			// Non-list values are shared, not copied.
			v.realValue = realValue;
		}

		return v;
	}

	/**
	 * Variables sort by order, then by ID.
	 */
	@Override
	public int compareTo(BaseVariable v)
	{
		// Order decides first: order 2 sorts before order 5 whatever the IDs are.
		if(order != v.getOrder())
		{
			return Integer.compare(order, v.getOrder());
		}

		// Only on equal order does the ID break the tie, e.g. (order 3, ID 7) sorts before (order
		// 3, ID 9).
		return Integer.compare(ID, v.getID());
	}

	@Override
	public int getID()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public void setRealValue(Object value)
	{
		realValue = value;
	}

	@Override
	public Object getRealValue()
	{
		return realValue;
	}

	@Override
	public String getValue()
	{
		return value;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	@Override
	public boolean isHidden()
	{
		return hidden;
	}

	@Override
	public int getOrder()
	{
		return order;
	}

	@Override
	public void setOrder(int order)
	{
		this.order = order;
	}

	@Override
	public String getDropdownData()
	{
		return dropdownData;
	}

	@Override
	public void setDropdownData(String dropdownData)
	{
		this.dropdownData = dropdownData;
	}

	public String toString()
	{
		return displayName;
	}
}
