/*
 * Presents one sprite of a document as an editor tab with a border layout. The host editor is
 * attached through init, and save and mountMenu are passed on to the appearancePage field. The
 * View menu hook, close and importState do nothing, and exportState always returns an empty
 * string.
 */
package callera.sw.editors.sprite;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.appearance.AppearancePage;

public class SpriteTab extends JPanel implements AbstractEditorComponent
{
	private AppearancePage appearancePage;		

	private SpriteEditor editor;
	private CalleraDoc doc;

	public SpriteTab(CalleraDoc doc, EditableSprite sprite)
	{
		this.doc = doc;
		setLayout(new BorderLayout());
	}

	public void init(AbstractEditor host)
	{
		this.editor = (SpriteEditor) host;
	}

	public CalleraDoc getDocument()
	{
		return doc;
	}

	public AbstractEditor getEditor()
	{
		return editor;
	}

	public void save(boolean saveToMemory)
	{
		appearancePage.save();
	}

	public void mountMenu(JMenu editMenu)
	{
		appearancePage.mountMenu(editMenu);
	}

	public void mountViewMenu(JMenu editMenu)
	{
	}

	public void close()
	{
	}

	public String exportState()
	{
		return "";
	}

	public void importState(String state)
	{
	}
}
