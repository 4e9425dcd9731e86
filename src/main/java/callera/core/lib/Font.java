/*
 * A font resource that adds nothing to Resource; it keeps only the name, description and reference
 * passed to its constructor.
 */
package callera.core.lib;

import callera.core.api.Reference;

public class Font extends Resource
{
    public Font(Reference r, String name, String desc)
    {
        super(name, desc, r);
    }

    @Override
    public AbstractResource copy()
    {
        return null;
    }

    @Override
    public void setTo(AbstractResource r)
    {
    }
}
