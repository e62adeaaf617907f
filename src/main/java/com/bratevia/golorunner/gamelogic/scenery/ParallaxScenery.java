/*
 * Holds two sprite lists bound to back and front ActorViews, and an index for the current
 * background group. The owner adds the back layer before the stage and the front layer after the
 * hero. It then calls update each frame so the front sprites follow the shared frontEnabled flag.
 * nextBackground and setBackground change only the index, which callers read through getBgIndex.
 */
package com.bratevia.golorunner.gamelogic.scenery;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.util.GameUtils;
import com.bratevia.golorunner.util.ActorView;

import java.util.ArrayList;

/**
 * The scenery behind and in front of the run, in background groups (GameUtils.getStageGroup gives
 * a stage's group): group 0 is the plain sky, higher groups are the darker ones rain can fall in (GameplayScreen rolls for rain only when
 * getBgIndex() is above 0). The back layer goes under the stage and the front layer over the hero.
 */
public final class ParallaxScenery {
	/** Number of background groups. */
	public static final int GROUP_COUNT = 4;
	/** Whether the front layer is shown; RoadGenerator turns it back on at each stage switch. */
	public static boolean frontEnabled = true;

	private final ArrayList<Sprite> backSprites = new ArrayList<>();
	private final ArrayList<Sprite> frontSprites = new ArrayList<>();
	private final ActorView backLayer = new ActorView();
	private final ActorView frontLayer = new ActorView();
	private int bgIndex = 0;

	public ParallaxScenery() {
		// frontEnabled is static and shared by all instances, so it is reset here; a false left by
		// an earlier run would otherwise hide the new front layer.
		frontEnabled = true;
		// Starts in the current stage's group, which the near-end switch compares against.
		setBackground(GameUtils.getStageGroup(GameplayScreen.currentStage));
		backLayer.setSprites(backSprites);
		frontLayer.setSprites(frontSprites);
	}

	/** Adds the back layer to the scene, under everything added after it. */
	public final void addLayers() {
		try {
			// A failure is only logged, and the back layer is then missing from the scene.
			SceneManager.getInstance().add(backLayer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds the front layer to the scene, over the hero. */
	public final void addFrontLayer() {
		try {
			SceneManager.getInstance().add(frontLayer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows or hides the front layer as frontEnabled says. */
	public final void update() {
		// Only front sprites are touched; back sprites keep whatever visibility they have.
		for (Sprite sprite : frontSprites) {
			sprite.visible = frontEnabled;
		}
	}

	public final int getBgIndex() {
		return bgIndex;
	}

	/** The next background group, after the last one the first again. */
	public final void nextBackground() {
		// With four groups 3 goes to 0, so repeated calls cycle 0, 1, 2, 3, 0.
		bgIndex = (bgIndex + 1) % GROUP_COUNT;
	}

	/** Switches to background group index (a stage's group, GameUtils.getStageGroup). */
	public final void setBackground(int index) {
		// The index is stored as given, with no range check; nextBackground's wrap applies only
		// from its next call.
		bgIndex = index;
	}
}
