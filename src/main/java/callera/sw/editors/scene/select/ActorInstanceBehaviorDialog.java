/*
 * Edits an actor instance's behaviours through a page bound to a clone, and applies the clone to
 * the original only when the page saves successfully. Cancelling or a refused save leaves the
 * original as it was. The constructor shows the dialog at once, and callers read getResult to
 * learn which way it closed. The base class's content panel is an empty placeholder; the page is
 * added to the centre instead.
 */
package callera.sw.editors.scene.select;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.lib.actor.ActorInstance;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.SceneTab;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class ActorInstanceBehaviorDialog extends CalleraDialog
{
    private static LanguagePack lang = LanguagePack.get();

    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;

    //Edits the clone rather than the original instance
    private ActorInstanceBehaviorPage panel;

    private AbstractButton okButton;

    //0 when saved, 2 when cancelled
    private int result = 0;

    private ActorInstance clone;
    private ActorInstance model;

    public ActorInstanceBehaviorDialog(JFrame owner, ActorInstance ai, SceneTab tab, EditorSceneModel esm)
    {
        // The title is localised with the actor type's name substituted in; size and background
        // colour are fixed.
        super(owner, lang.get("scene.actorinstance.title", new String[] {ai.getActorType().getName()}), WIDTH, HEIGHT, new Color(80, 80, 80), false);

        clone = ai.clone();
        model = ai;

        panel = new ActorInstanceBehaviorPage(tab, clone, esm);
        add(panel, BorderLayout.CENTER);

        setVisible(true);
    }

    public int getResult()
    {
        return result;
    }

    @Override
    public JComponent createContentPanel()
    {
        return new JPanel();
    }

    @Override
    public JPanel createButtonPanel()
    {
        okButton = new GroupButton(0);
        JButton cancelButton = new GroupButton(0);

        okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // On a refused save the dialog stays open and the original instance is not
                    // touched.
                    if(panel.save())
                    {
                        // The only point where the caller's instance changes, taking the clone's
                        // edited state.
                        model.setTo(clone);
                        result = 0;
                        setVisible(false);
                    }
                }
            }
        );

        cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
            }
        );

        return ButtonBarFactory.createButtonBar(this, new AbstractButton[]{okButton, cancelButton}, 0);
    }

    @Override
    public void cancel()
    {
        // Set before hiding so the result is final once the dialog is no longer visible; the
        // clone's edits are simply dropped.
        result = 2;
        setVisible(false);
    }

    @Override
    public void dispose()
    {
        // The page is disposed and every reference to it, the clone, the original and the button
        // is dropped before the base class disposes the window.
        removeAll();

        panel.dispose();
        panel = null;
        clone = null;
        model = null;
        okButton = null;

        super.dispose();
    }
}
