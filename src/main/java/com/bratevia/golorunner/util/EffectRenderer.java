/*
 * Plays one-shot Spine effects on a shared sprite layer, at most one per key. playEffect replaces
 * any earlier effect of the same key and syncEffect moves it; both first sweep out effects whose
 * animation has completed. The skeleton data is read from its atlas and JSON on first use and
 * reused by every later effect.
 */
package com.bratevia.golorunner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The hit effects of the run: one play of an animation of the "hiteffact" Spine skeleton
 * ("effect2".."effect4", by attack variant) where a strong hit lands. GameplayScreen starts one per
 * hit, keyed by the name of the sprite hit, and keeps an enemy's effect on the enemy by calling
 * syncEffect every frame. An effect leaves the layer once its animation has played (on the next
 * call here after that), or when the same sprite is hit again.
 */
public class EffectRenderer {

	private static final String SKELETON = "hiteffact";

	private final ActorView layer;
	private final HashMap<String, Sprite> effects = new HashMap<String, Sprite>();
	private SkeletonData skeletonData = null;

	/**
	 * @param layer the effect layer GameplayScreen adds to the scene (it draws the Spine sprites)
	 */
	public EffectRenderer(ActorView layer) {
		this.layer = layer;
	}

	/**
	 * Plays animation once at x, y (base units, y from the top; the layer follows the camera as the
	 * enemies do), scaled by scale (the enemy's scale; 1 for boxes). A missing skeleton or
	 * animation is printed and nothing plays.
	 */
	public final void playEffect(String key, String animation, float scale, float x, float y) {
		removeFinished();
		// The old effect of key is removed before the new one is built, so if building the new one
		// fails the key is left with no effect.
		Sprite old = effects.remove(key);
		if (old != null) {
			layer.remove(old);
		}
		try {
			SkeletonData data = getSkeletonData();
			final Sprite effect = new Sprite();
			// The id is "effect_" plus the key, so key "enemy3" gives "effect_enemy3"; name is set
			// to the same value so removeSprite matches either.
			effect.id = "effect_" + key;
			effect.name = effect.id;
			effect.x = x;
			effect.y = y;
			effect.skeleton = new Skeleton(data);
			// The renderer sets the skeleton's own scale (camera zoom), so the size goes on the root.
			effect.skeleton.getRootBone().setScale(scale);
			effect.animationState = new AnimationState(new AnimationStateData(data));
			// Track 0, not looping: the animation plays once and then fires complete.
			effect.animationState.setAnimation(0, animation, false);
			effect.animationState.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(AnimationState.TrackEntry entry) {
					// Removed by the next call here: this runs while the layer is being drawn.
					effect.finished = true;
				}
			});
			layer.add(effect);
			effects.put(key, effect);
		} catch (Exception e) {
			// Any failure, such as a missing atlas, JSON file or animation name, is printed and
			// swallowed, and nothing is added to the layer.
			e.printStackTrace();
		}
	}

	/** Keeps the effect of key (if still playing) on the point x, y. */
	public final void syncEffect(String key, float x, float y) {
		removeFinished();
		Sprite effect = effects.get(key);
		if (effect != null) {
			effect.x = x;
			effect.y = y;
		}
	}

	private void removeFinished() {
		// Walks the map's values and removes through the iterator, taking each finished sprite out
		// of both the map and the layer.
		Iterator<Sprite> it = effects.values().iterator();
		while (it.hasNext()) {
			Sprite s = it.next();
			if (s.finished) {
				layer.remove(s);
				it.remove();
			}
		}
	}

	private SkeletonData getSkeletonData() throws Exception {
		// Loaded once and cached; a failed load leaves it null, so the next effect tries to load
		// it again.
		if (skeletonData == null) {
			TextureAtlas atlas = AssetManager.getInstance().getAtlas(SKELETON);
			AssetManager.getInstance().markUsed(SKELETON);
			SkeletonJson json = new SkeletonJson(atlas);
			// The JSON is read from the internal file data/game/hiteffact.json and its regions
			// come from the atlas of the same name.
			skeletonData = json.readSkeletonData(Gdx.files.internal("data/game/" + SKELETON + ".json"));
		}
		return skeletonData;
	}
}
