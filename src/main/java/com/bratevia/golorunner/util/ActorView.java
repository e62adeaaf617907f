/*
 * Holds a layer's sprites in one ArrayList that callers can add to, remove from, replace or read
 * directly; the extra add and remove names forward to addSprite and removeSprite. setSprites and
 * getSprites pass that list itself around, not a copy.
 */
package com.bratevia.golorunner.util;

import java.util.ArrayList;
import java.util.Iterator;

import com.bratevia.game.engine.sprite.Sprite;

/**
 * A layer of sprites. SceneManager draws the layers it holds in the order they were added, and
 * the sprites of a layer in list order, each followed by its children.
 */
public class ActorView {
	protected ArrayList<Sprite> sprites = new ArrayList<Sprite>();

	public final void addSprite(Sprite sprite) {
		// Null sprites are ignored, so this method never puts null into the list.
		if (sprite != null) {
			this.sprites.add(sprite);
		}
	}

	public final void add(Sprite sprite) {
		addSprite(sprite);
	}

	public final void addActor(Sprite sprite) {
		addSprite(sprite);
	}

	public final void remove(Sprite sprite) {
		// Removes the first entry equal to sprite; any further copies of it stay.
		this.sprites.remove(sprite);
	}

	/** Removes every sprite whose id (or name) is id. */
	public final void removeSprite(String id) {
		if (id == null) {
			return;
		}
		// Removing through the iterator allows deletion while walking the list; a sprite is
		// removed when either its id or its name matches.
		Iterator<Sprite> it = this.sprites.iterator();
		while (it.hasNext()) {
			Sprite s = it.next();
			if (id.equals(s.id) || id.equals(s.name)) {
				it.remove();
			}
		}
	}

	public final void remove(String id) {
		removeSprite(id);
	}

	/**
	 * Shows the caller's list itself, so sprites the caller adds or removes later appear or go
	 * without another call.
	 */
	public final void setSprites(ArrayList<Sprite> list) {
		this.sprites = list != null ? list : new ArrayList<Sprite>();
	}

	public final ArrayList<Sprite> getSprites() {
		return this.sprites;
	}

	/** Empties the layer; a list given by setSprites is left to its owner. */
	public final void clear() {
		this.sprites = new ArrayList<Sprite>();
	}

	public void dispose() {
		clear();
	}
}
