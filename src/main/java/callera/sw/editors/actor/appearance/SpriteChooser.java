/*
 * A dialog for picking one sprite from a sprite page list, with the given resource preselected and
 * shown when the dialog opens. OK, or a left double-click on a selected entry, stores the selected
 * value in chosen and hides the dialog. Cancel clears chosen instead. Callers read the result
 * through getChosenSprite. The OK button is enabled only while the list has a selection.
 */
package callera.sw.editors.actor.appearance;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.app.center.SpritePage;
import callera.sw.data.EditableSprite;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class SpriteChooser extends CalleraDialog implements ListSelectionListener, MouseListener
{
    private static LanguagePack lang = LanguagePack.get();

    public static final int WIDTH = 700;
    public static final int HEIGHT = 500;
    
    private SpritePage page;
    
    private AbstractButton okButton;
    
    /**
     * Stays null until ok() runs, and cancel() sets it back to null.
     */
    private EditableSprite chosen = null;
    
    public SpriteChooser(Resource r)
    {
        super(SW.get(), lang.get("actor.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
        if(!Util.isMacOSX())
        {
        	setBackground(Theme.EDITOR_BG_COLOR);
        }
        // The page is built with true, the same flag BehaviorPage passes to SnippetChooser; its
        // meaning is defined by SpritePage.
        add(page = new SpritePage(true), "Center");
        // The listeners are attached before r is selected, so preselecting r goes through
        // valueChanged like any user selection.
        page.getList().addListSelectionListener(this);
        page.getList().addMouseListener(this);
        page.getList().setSelectedValue(r, true);
        
        setVisible(true);
    }
    
    @Override
    public JPanel createContentPanel()
    {
        return new JPanel();
    }
    
    public EditableSprite getChosenSprite()
    {
    	// Null if the dialog was cancelled or if OK ran with nothing selected.
    	return chosen;
    }
    
    @Override
    public JPanel createButtonPanel()
    {
        okButton = new GroupButton(AbstractButton.CENTER);
        okButton.setAction(new AbstractAction(lang.get("globals.ok"))
        {   
            public void actionPerformed(ActionEvent e) 
            {
                ok();
                setVisible(false);
            }
        });
        
        AbstractButton cancelButton = new GroupButton(AbstractButton.CENTER);
        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
        {   
            public void actionPerformed(ActionEvent e) 
            {
                cancel();
            }
        });
        
        return ButtonBarFactory.createButtonBar(this, new AbstractButton[]{okButton, cancelButton}, AbstractButton.CENTER);
    }
    
    @Override
    public void cancel()
    {
        chosen = null;
        setVisible(false);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Events fired while the selection is still changing, such as during a drag, are skipped,
        // so the button updates once per final selection.
        if(!e.getValueIsAdjusting())
            refreshButtonStates();
    }
    
    private void refreshButtonStates()
    {
        int i = page.getList().getSelectedIndex();
        
        // getSelectedIndex returns -1 when nothing is selected, which disables OK.
        okButton.setEnabled(i != -1);
    }
    
    @Override
    public void mousePressed(MouseEvent e) 
    {
        int clickCount = e.getClickCount();           
        int index = page.getList().getSelectedIndex();
        
        // With no selection, a double-click on empty list space does not close the dialog with a
        // null result.
        if(index == -1)
        {
            return;
        }
        
        // Only a left-button press whose click count is above 1, such as a double-click, confirms
        // the choice.
        if(e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
        {
            ok();
        }
    }
    
    public void ok()
    { 
        // The cast assumes every entry in the page's list is an EditableSprite.
        chosen = (EditableSprite) page.getList().getSelectedValue();
        setVisible(false);
    }
    
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
