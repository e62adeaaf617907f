/*
 * Each list is paired with its own ActorView, and bindLayers gives every view its list. The
 * constructor binds once; updateItems and resetItems bind again after changing the lists.
 * registerItems must be called to put the views in the scene. Callers get the live lists and can
 * add to them directly.
 */
package com.bratevia.golorunner.gamelogic.items;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.util.ActorView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stage pieces that do not come from the stage data: pickups, breakables and one-way platforms
 * the hero can only land on from above. GameplayScreen resolves collisions against the three
 * lists each frame; an endless stage loop resets them. No stage adds any yet, so all three start
 * empty.
 */
public final class ItemManager {
	private final ArrayList<Sprite> items = new ArrayList<>();
	private final ArrayList<Sprite> obstacles = new ArrayList<>();
	private final ArrayList<Sprite> hitTargets = new ArrayList<>();
	private final ActorView itemLayer = new ActorView();
	private final ActorView obstacleLayer = new ActorView();
	private final ActorView targetLayer = new ActorView();

	public ItemManager() {
		bindLayers();
	}

	/** Adds the three layers to the scene, each once. */
	public final void registerItems() {
		try {
			// Added targets first and items last. A failure is only logged, and any layer after
			// the failing call is not added.
			SceneManager.getInstance().add(targetLayer);
			SceneManager.getInstance().add(obstacleLayer);
			SceneManager.getInstance().add(itemLayer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Drops collected pickups and broken pieces that have faded out. */
	public final void updateItems() {
		// Both lists are swept even when the first changed, since the compound |= always evaluates
		// its right side; hit targets are never swept.
		boolean changed = removeSpent(items);
		changed |= removeSpent(obstacles);
		if (changed) {
			// Rebinding only on a change leaves the views alone on frames without removals.
			bindLayers();
		}
	}

	/** Empties the lists, for a new loop of the endless stages. */
	public final void resetItems() {
		items.clear();
		obstacles.clear();
		hitTargets.clear();
		// The lists are cleared in place, so references callers already hold stay valid and now
		// see empty lists.
		bindLayers();
	}

	/** Pickups, resolved as CollisionType.Item. */
	public final ArrayList<Sprite> getItems() {
		return items;
	}

	/** Breakables and hazards, resolved as CollisionType.Obstacle; their drops come at 0.6 scale. */
	public final ArrayList<Sprite> getObstacles() {
		return obstacles;
	}

	/** One-way platforms. */
	public final ArrayList<Sprite> getHitTargets() {
		return hitTargets;
	}

	private void bindLayers() {
		itemLayer.setSprites(items);
		obstacleLayer.setSprites(obstacles);
		targetLayer.setSprites(hitTargets);
	}

	private static boolean removeSpent(ArrayList<Sprite> list) {
		boolean removed = false;
		Iterator<Sprite> it = list.iterator();
		while (it.hasNext()) {
			Sprite sprite = it.next();
			// Both conditions are needed: a collected sprite stays in the list while it fades, and
			// one that has not been collected stays even at zero alpha.
			if (sprite.collected && sprite.alpha <= 0.0f) {
				// Removing through the iterator keeps the loop from throwing
				// ConcurrentModificationException.
				it.remove();
				removed = true;
			}
		}
		return removed;
	}
}
