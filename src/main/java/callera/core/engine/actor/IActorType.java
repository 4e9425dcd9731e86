/*
 * Resource holding one actor-type blueprint: a sprite reference with a lazily resolved Sprite,
 * snippet instances keyed by int, a physics BodyDef, group and atlas IDs, and behaviour flags.
 * createNewActorType builds a type with default values, and setTo copies another type into this
 * one, rebuilding snippets and body. copy builds a new instance from this one and then runs setTo
 * on it. load turns the sprite reference into a Sprite through the game's resources, and unload
 * drops it. setTo and copy both replace a group ID missing from the game's actor groups with
 * Game.ACTOR_GROUP_ID.
 */
package callera.core.engine.actor;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import callera.core.api.Reference;
import callera.core.engine.base.BaseActorType;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Sprite;
import callera.core.physics.common.BodyDef;

/**
 * Use to categorize actors into general
 * blueprints that can be applied.
 */

public final class IActorType extends Resource implements BaseActorType {
	// Members

	// Storing data

	private int atlasID;
	/**
	 * Checked against G.getGame().getActorGroups() in setTo and copy; setGroupID stores any value
	 * unchecked.
	 */
	private int groupID;
	/**
	 * Set to -1 by createNewActorType and by copy, and left unchanged by setTo.
	 */
	private int eventSnippetID;

	// Sprites
	private Sprite sprite;
	/**
	 * A null reference (ID -1) makes load set sprite to null instead of looking up a resource.
	 */
	private Reference spriteReference;
	/**
	 * createNewActorType starts with a HashMap, but setTo and copy replace it with a TreeMap from
	 * cloneSnippets, so afterwards iteration runs in ascending key order.
	 */
	private Map<Integer, SnippetInstance> snippets;

	// Body
	private BodyDef body;

	// Property Keys - never not retrievable
	private boolean lightweight;
	private boolean autoScale;
	private boolean continuous;
	private boolean pausable;
	private boolean touchable;

	// Static Fields

	public static IActorType createNewActorType(Game game) {
		// The new type's ID comes from game.getNextResourceID() and is wrapped in a Reference.
		int ID = game.getNextResourceID();
		Reference r = Reference.createReference(ID);
		String name = "";
		BodyDef b = new BodyDef();
		// Default body: mass 1, rotational inertia 1, friction 0.2, sleeping disallowed and not
		// asleep.
		b.massData.mass = 1.f;
		b.massData.I = 1.f;
		b.friction = .2f;
		b.allowSleep = false;
		b.isSleeping = false;

		// Arguments in order: empty name and description, not shared, onlineID -1, groupID 3,
		// atlasID 0, null sprite reference, empty snippet map, default body, lightweight false,
		// autoScale, continuous, pausable and touchable true, eventSnippetID -1.
		return new IActorType(r, name, "", false, -1, 3, 0,
				Reference.getNullReference(), new HashMap<Integer, SnippetInstance>(), b, false, true,
				true, true, true, -1);
	}

	public IActorType(Reference r, String name, String desc, boolean shared,
			int onlineID, int groupID, int atlasID,
			Reference spriteReference, Map<Integer, SnippetInstance> snippets,
			BodyDef body, boolean lightweight, boolean autoScale,
			boolean continuous, boolean pausable, boolean touchable, int eventSnippetID) {
		// The superclass receives name, description and reference.
		super(name, desc, r);

		this.body = body;
		this.groupID = groupID;
		// The sprite reference is copied, so a later setID on the caller's Reference does not
		// reach this type; the snippet map and body are kept as passed.
		this.spriteReference = spriteReference.copy();
		this.snippets = snippets;
		this.shared = shared;
		this.onlineID = onlineID;
		this.atlasID = atlasID;

		this.lightweight = lightweight;
		this.autoScale = autoScale;
		this.continuous = continuous;
		this.pausable = pausable;
		this.touchable = touchable;
		this.eventSnippetID = eventSnippetID;
	}

	/**
	 * Throws ClassCastException if r is not an IActorType.
	 */
	@Override
	public void setTo(AbstractResource r) {
		IActorType a = (IActorType) r;

		// Set data
		if (a.hasLoaded()) {
			setSprite(a.getSprite());
		} else {
			unload();
		}
		// Re-applies a copy of this type's own reference, so the ID is not taken from a.
		setReference(getReferenceCopy());
		setName(a.getName());

		groupID = a.groupID;
		atlasID = a.atlasID;

		// Update properties
		lightweight = a.lightweight;
		autoScale = a.autoScale;
		continuous = a.continuous;
		pausable = a.pausable;
		touchable = a.touchable;

		// A group ID missing from the game's actor groups falls back to ACTOR_GROUP_ID, and the same
		// change is written back into a.
		if (!G.getGame().getActorGroups().containsKey(groupID)) {
			a.groupID = Game.ACTOR_GROUP_ID;
			groupID = Game.ACTOR_GROUP_ID;
		}

		// Assigns a's Reference object itself, so a later setID on either type's sprite reference
		// is seen by both.
		spriteReference = a.spriteReference;

		// Snippet Sets
		snippets = cloneSnippets(a.snippets);

		// Body set
		body = cloneBody(a.body);

		// Finish Setting Up
		shared = a.shared;
		// Only name, sprite state, group, atlas, flags, sprite reference, snippets, body, shared
		// and onlineID are copied; description and eventSnippetID keep this type's values.
		onlineID = a.onlineID;
	}

	/**
	 * Builds a fresh BodyDef and copies the listed fields one by one; any other BodyDef field
	 * keeps its default from the constructor.
	 */
	private BodyDef cloneBody(BodyDef body) {
		BodyDef b = new BodyDef();

		b.allowSleep = body.allowSleep;
		b.angularDamping = body.angularDamping;
		b.fixedRotation = body.fixedRotation;
		b.isBullet = body.isBullet;
		b.isSleeping = body.isSleeping;
		b.linearDamping = body.linearDamping;

		// The mass centre is cloned rather than assigned, so the copy does not hold the same
		// center object.
		b.massData.center = body.massData.center.clone();
		b.massData.I = body.massData.I;
		b.massData.mass = body.massData.mass;

		b.isStatic = body.isStatic;
		b.bodyType = body.bodyType;
		b.ignoreGravity = body.ignoreGravity;

		b.friction = body.friction;
		b.restitution = body.restitution;

		return b;
	}

	/**
	 * Puts each instance's clone() under the same key in a new TreeMap. An empty map gives an
	 * empty TreeMap, a null map throws at keySet(), and a null value throws at s.clone().
	 */
	private Map<Integer, SnippetInstance> cloneSnippets(
			Map<Integer, SnippetInstance> snippets) {
		Map<Integer, SnippetInstance> clone = new TreeMap<Integer, SnippetInstance>();

		for (Integer i : snippets.keySet()) {
			SnippetInstance s = snippets.get(i);
			clone.put(i, s.clone());
		}

		return clone;
	}

	/**
	 * The group check writes the fallback ID into this type's own groupID before the copy is
	 * built.
	 */
	@Override
	public IActorType copy() {
		Reference newRef = getReferenceCopy();
		Reference newSprite = spriteReference.copy();
		
		//check group id
		if (!G.getGame().getActorGroups().containsKey(groupID)) {
			groupID = Game.ACTOR_GROUP_ID;
		}

		// eventSnippetID is passed as -1, and setTo below does not copy it, so the copy always
		// starts with -1.
		IActorType a = new IActorType(newRef, getName(), getDescription(),
				shared, onlineID, groupID, atlasID, newSprite,
				cloneSnippets(snippets), cloneBody(body), lightweight,
				autoScale, continuous, pausable, touchable, -1);

		// Carries the loaded sprite across, or marks the copy unloaded, before setTo repeats the
		// same step.
		if (this.hasLoaded()) {
			a.setSprite(this.getSprite());
		} else {
			a.unload();
		}

		// setTo passes getSprite() to setSprite when this type is loaded, and otherwise leaves the
		// copy unloaded.
		a.setTo(this);

		return a;
	}

	/**
	 * Runs only while unloaded. A resource that is not a Sprite throws ClassCastException at the
	 * cast, and a missing one gives null and throws at setParent.
	 */
	@Override
	public void load() {
		if (!this.hasLoaded()) {
			// Load data
			if (spriteReference.isNull()) {
				this.sprite = null;
			} else {
				sprite = (Sprite) G.getGame().getResource(
						spriteReference.getID());
				sprite.setParent(getID());
			}

			// Marks the type loaded whether or not a sprite was found.
			super.load();
		}
	}

	/**
	 * Clears the sprite even when the type was not loaded.
	 */
	@Override
	public void unload() {
		sprite = null;
		super.unload();
	}

	// Retrieving data
	public BodyDef getBody() {
		return body;
	}

	@Override
	public Reference getSpriteReference() {
		return spriteReference;
	}

	@Override
	public Sprite getSprite() {
		return sprite;
	}

	@Override
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
		// sprite may be null. Setting a sprite also counts as loading.
		if (sprite != null) {
			sprite.setParent(getID());
		}

		super.load();
	}

	@Override
	public Map<Integer, SnippetInstance> getSnippets() {
		return snippets;
	}

	@Override
	public int getGroupID() {
		return groupID;
	}

	/**
	 * No check against the game's actor groups here.
	 */
	@Override
	public void setGroupID(int gid) {
		groupID = gid;
	}

	public int getAtlasID() {
		return atlasID;
	}

	public void setAtlasID(int ID) {
		this.atlasID = ID;
	}

	public void setEventSnippetID(int eventSnippetID) {
		this.eventSnippetID = eventSnippetID;
	}

	public int getEventSnippetID() {
		return eventSnippetID;
	}

	public boolean isLightweight() {
		return lightweight;
	}

	public void setLightweight(boolean lightweight) {
		this.lightweight = lightweight;
	}

	public boolean getAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public boolean isPausable() {
		return pausable;
	}

	public void setPausable(boolean pausable) {
		this.pausable = pausable;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
}
