/*
 * Runs HeroController outside any scene. setUp prepares libGDX, the scripts, the scene manager and
 * the assets in that order, then builds a role-0 hero with no weapon, and step() repeats one frame
 * of GameplayScreen. One test keeps the hero on a road, kills it and steps until it has sunk,
 * expecting the level to count as ended. The other gives no road, so the hero falls, dies and
 * sinks without the level ending. tearDown disposes the assets and releases the scripts so each
 * test starts from fresh ones.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.CollisionType;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.HurtTextManager;
import com.esotericsoftware.spine.AnimationState;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The death that ends a run, as GameplayScreen steps the hero: killed on the road, the hero lands,
 * kneels, and when "knees" has played out the run is over (sunk) and revivable (level ended);
 * fallen into a pit it sinks without the level ending. A living hero on the road runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class HeroDeathTest {
	private HeroController hero;

	@Before
	public void setUp() throws Exception {
		GdxTestSupport.start(960, 640);
		// get() without setup, so the activity is neither started nor running a game; it only
		// serves the engines below.
		GoloRunnerStart.instance = Robolectric.buildActivity(GoloRunnerStart.class).get();
		ScriptsEngine.initialize(GoloRunnerStart.instance, "scripts/configs", "config1");
		ScriptsEngine.getInstance().loadScripts();
		SceneManager.initialize(960, 640, 960, 640);
		AssetManager.initialize(GoloRunnerStart.instance.getApplication(), 1.0f, 1.0f);
		HeroController.roleIndex = 0;
		HeroController.equippedWeapon = null;
		HeroController.atlasName = HeroController.getRunAnimName(0); // as StartUi sets it
		// The skeleton assertion catches a setup in which the hero's animation assets did not
		// load.
		hero = new HeroController(new AnimationController(), new HurtTextManager(new ActorView()));
		assertNotNull("hero skeleton loaded", hero.getHeroSprite().skeleton);
	}

	@After
	public void tearDown() throws GameException {
		AssetManager.getInstance().dispose();
		ScriptsEngine.getInstance().release();
	}

	/** A road under the hero's start, its top where the hero's feet are (y 203). */
	private static ArrayList<Sprite> road() {
		Sprite road = new Sprite();
		road.posX = 0;
		// With posY as the box's centre, the top is 94 + 218/2 = 203. The road is 4000 wide so the
		// hero never runs off it during the test.
		road.posY = 203 - 109;
		road.hitWidth = 4000;
		road.hitHeight = 218;
		return new ArrayList<Sprite>(Collections.singletonList(road));
	}

	/** One of GameplayScreen's steps: the hero moves and lands, the renderer advances its skeleton. */
	private void step(ArrayList<Sprite> roads) throws GameException {
		hero.update();
		// Landing is resolved after moving, so a hero that sank into the road is set back on top
		// before the animation step.
		hero.resolveStageCollisions(hero.getHeroSprite(), roads, CollisionType.Road);
		AnimationState state = hero.getHeroSprite().animationState;
		// Advances the skeleton by one 60 fps frame and applies it, so "knees" plays out over
		// successive steps.
		state.update(1 / 60f);
		state.apply(hero.getHeroSprite().skeleton);
	}

	@Test
	public void killedOnTheRoadKneelsThenTheRunEndsRevivable() throws Exception {
		ArrayList<Sprite> roads = road();
		// Two seconds of frames, so the hero has landed and is running before it is hit.
		for (int n = 0; n < 120; n++) {
			step(roads);
		}
		assertFalse("alive on the road", hero.isDead() || hero.isSunk() || hero.isLevelEnded());

		// One large hit, which the test expects to kill at once.
		hero.takeDamage(500f);
		assertTrue(hero.isDead());
		assertFalse("not over before the kneel", hero.isSunk());
		// Up to 20 s of frames, stopping as soon as the hero sinks.
		for (int n = 0; n < 1200 && !hero.isSunk(); n++) {
			step(roads);
		}
		assertTrue("the run ends", hero.isSunk());
		assertTrue("died on the ground: revival offered", hero.isLevelEnded());
	}

	@Test
	public void fallenIntoAPitSinksWithoutLevelEnd() throws Exception {
		ArrayList<Sprite> none = new ArrayList<Sprite>();
		// With no road the hero falls; 400 frames bound the wait.
		for (int n = 0; n < 400 && !hero.isSunk(); n++) {
			step(none);
		}
		assertTrue(hero.isDead());
		assertTrue("the run ends", hero.isSunk());
		assertFalse(hero.isLevelEnded());
	}
}
