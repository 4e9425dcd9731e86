/*
 * Editor for an editable tileset, which passes the tileset and its tab unchanged to the shared
 * editor base class.
 */
package callera.sw.editors.tileset;

import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.data.EditableTileset;

public class TilesetEditor extends AbstractEditor
{
    public TilesetEditor(EditableTileset r, TilesetTab component)
    {
        super(r, component);
    }

    @Override
    public void onDeleteResource(AbstractResource resource)
    {

    }
}
