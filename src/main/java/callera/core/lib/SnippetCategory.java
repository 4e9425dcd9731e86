/*
 * A snippet category with an ID, a key, display text, and whether it applies to actors, scenes or
 * both. The type string must exactly match an enum constant name, or Type.valueOf throws
 * IllegalArgumentException.
 */
package callera.core.lib;

public class SnippetCategory implements Comparable<SnippetCategory>
{
    public enum Type
    {
        actor, scene, both
    };

    private int ID;

    private String key;

    private Type type = Type.both;

    private String text = null;

    public SnippetCategory(int ID, String key, String type)
    {
        this.ID = ID;
        this.key = key;
        this.type = Type.valueOf(type);
    }

    public int getID()
    {
        return ID;
    }

    public String getKey()
    {
        return key;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isActor()
    {
        return type == Type.actor;
    }

    public boolean isScene()
    {
        return type == Type.scene;
    }

    public boolean isBoth()
    {
        return type == Type.both;
    }

    @Override
    public String toString()
    {
        return text;
    }

    public int compareTo(SnippetCategory o)
    {
        if (o == null)
        {
            return -1;
        }

        // Compares display texts in reverse, case-sensitive order. text stays null until setText
        // is called, and a null text makes this throw NullPointerException.
        return o.toString().compareTo(this.toString());
    }
}
