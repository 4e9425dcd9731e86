/*
 * Binds an actor type to its ActorTab and passes resource-deletion, group-change and design-error
 * requests to that tab, keeping its own typed reference to the tab that the superclass constructor
 * also receives.
 */
package callera.sw.editors.actor;

import callera.core.engine.actor.IActorType;
import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;

public class ActorEditor extends AbstractEditor
{
    private ActorTab tab;
    
    public ActorEditor(IActorType actorType, ActorTab actorTab)
    {
        super(actorType, actorTab);
        tab = actorTab;
    }
    
    @Override
    public void onDeleteResource(AbstractResource resource)
    {
        tab.onDeleteResource(resource);
    }

    @Override
    public void onModifyGroup()
    {
        tab.onModifyGroup();
    }
    
    public void highlightDesignModeErrors() 
    {
        tab.highlightDesignModeErrors();
    }
}
