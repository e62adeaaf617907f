/*
 * Drives the game headless under Robolectric on a 960x640 landscape screen. The first test goes
 * through GameDriver into stage 101, answers each tutorial prompt by touching the left or right
 * half, and polls the hero and the result screen until the stage ends, then checks the save. The
 * second test builds a lone HeroController on engines started in startHero and calls its damage
 * and collision methods directly. stopHero runs in finally, so the engines are released even when
 * an assertion fails.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.hud.ResultScreen;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.CollisionType;
import com.bratevia.golorunner.guide.GuideManager;
import com.bratevia.golorunner.guide.GuideState;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.HurtTextManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Playing a stage as a new user: the first stage (the tutorial) from the menu, touching the half
 * each prompt points at; the hero runs, collects coins and the sword, is hurt by the spike, kills
 * the skeleton and clears the stage, which shows the results and saves coins, points, the weapon,
 * the next stage, the clear time and the record. Then the rules under it: damage and pickups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class StageRunTest {

	@Test
	public void newUserPlaysTheFirstStageToTheResults() throws Exception {
		GameDriver d = GameDriver.start();
		try {
			d.toStageList();
			d.tap(114, 141);
			assertTrue(d.untilScene("GameplayScene", 20000));
			assertEquals(101, GameplayScreen.currentStage);
			Object logic = field(d.scene(), "logic");
			HeroController hero = (HeroController) field(logic, "hero");
			ResultScreen result = (ResultScreen) field(logic, "resultController");
			assertNull("a new user has no weapon", hero.getWeapon());

			// The first prompt stops the world until its half (jump, right) is touched.
			assertTrue(d.until(() -> GuideState.guideEnabled, 10000));
			float stopped = hero.getHeroSprite().x;
			// On the 960-wide screen x 200 is the left half and x 700 the right; this prompt waits
			// for the right half, so this touch must change nothing.
			d.tap(200, 400);
			d.run(500);
			assertTrue("a touch elsewhere does nothing", GuideState.guideEnabled);
			assertEquals(stopped, hero.getHeroSprite().x, 0.01f);
			d.tap(700, 400);
			assertFalse(GuideState.guideEnabled);

			// The first prompt is already answered, so the count starts at 1 and each later prompt
			// adds one; at least 12 are required after the loop.
			int prompts = 1;
			float health = 0;
			Sprite enemyBar = (Sprite) field(field(logic, "enemyHealthBar"), "barBackground");
			boolean enemyBarShown = false;
			// A wall-clock limit of 90 seconds; the asserts after the loop catch a stage that
			// never ends.
			long end = System.currentTimeMillis() + 90000;
			while (!result.isRunning() && System.currentTimeMillis() < end) {
				d.run(100);
				if (GuideState.guideEnabled) {
					int state = GuideManager.tutorialStep;
					prompts++;
					// Prompts 8, 9 and 14 point at the attack half, the others at the jump half.
					d.tap(state == 8 || state == 9 || state == 14 ? 200 : 700, 400);
				}
				// Health is captured only once, the first time the armed hero is below full, so
				// the spike hit after the sword pickup is what gets recorded: 200 - 32 = 168.
				// Later hits never overwrite it because health is then nonzero.
				if (hero.getWeapon() != null && health == 0 && hero.getHealth() < hero.getMaxHealth()) {
					health = hero.getHealth();
				}
				// OR-ed every frame, so a single frame with the bar shown and not transparent is
				// enough.
				enemyBarShown |= enemyBar.isShown() && enemyBar.alpha > 0;
			}
			assertTrue("the stage ends", result.isRunning());
			assertTrue("every prompt seen: " + prompts, prompts >= 12);
			assertNotNull("the sword picked up", hero.getWeapon());
			assertEquals("the spike hurt", 168f, health, 0f);
			assertTrue("the skeleton killed", GameplayScreen.killCount >= 1);
			assertTrue("the hit enemy's bar showed", enemyBarShown);
			int coins = SaveManager.saveData.getInt("coin");
			assertTrue("coins collected", coins > 10);

			// Cleared: the results, and the save.
			assertEquals(0, result.getMode());
			assertTrue(((Sprite) field(result, "timeLabel")).visible);
			assertFalse(((Sprite) field(result, "revivalButton")).visible);
			int integral = SaveManager.saveData.getInt("integral");
			assertTrue(SaveManager.saveData.getInt("distance") > 27000);
			assertEquals(String.valueOf(coins), SaveManager.getSaveValue("c"));
			assertEquals(String.valueOf(integral), SaveManager.getSaveValue("i"));
			// s1 holds one character per stage from 101 on, '0' open and '1' locked: clearing 101
			// makes index 1 (102) '0' while index 2 (103) stays '1'.
			assertTrue("stage 102 opened", SaveManager.getSaveValue("s1").startsWith("00"));
			assertEquals("stage 103 still locked", '1', SaveManager.getSaveValue("s1").charAt(2));
			assertTrue("clear time", Long.parseLong(SaveManager.getSaveValue("st1").split(",")[0]) > 0);
			assertTrue("the sword saved", SaveManager.getSaveValue("wps").contains("\"category\":0"));
			// The record for stage 101 is ten times the saved points: 350 points would store 3500.
			assertEquals(integral * 10, RuntimeEnvironment.getApplication().getSharedPreferences("record", Context.MODE_PRIVATE).getInt("stage101", 0));

			// Return (680, 140) leaves for the sale or the stage list.
			d.run(2500);
			// y counts from the top: 500 from the top of the 640-high screen is 140 from the
			// bottom.
			d.tap(680, 500);
			assertTrue(d.until(() -> !"GameplayScene".equals(d.sceneName()), 20000));
			assertTrue(d.sceneName(), "SellScene".equals(d.sceneName()) || "StageDetailScene".equals(d.sceneName()));
		} finally {
			d.stop();
		}
	}

	private HeroController hero;

	/**
	 * Starts the engines in dependency order: GdxTestSupport.start through reflection at 960x640,
	 * the activity, scripts, scenes, assets, then sound. The media provider is set before
	 * SoundEngine starts, giving each source a 600000 ms duration and no preparation delay. The
	 * static hero fields are set before the constructor, so the hero is built with role 0, no
	 * equipped weapon and that role's run animation.
	 */
	private void startHero() throws Exception {
		Method start = Class.forName("com.bratevia.golorunner.GdxTestSupport").getDeclaredMethod("start", int.class, int.class);
		start.setAccessible(true);
		start.invoke(null, 960, 640);
		GoloRunnerStart.instance = Robolectric.buildActivity(GoloRunnerStart.class).get();
		ScriptsEngine.initialize(GoloRunnerStart.instance, "scripts/configs", "config1");
		ScriptsEngine.getInstance().loadScripts();
		SceneManager.initialize(960, 640, 960, 640);
		AssetManager.initialize(GoloRunnerStart.instance.getApplication(), 1.0f, 1.0f);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		SoundEngine.initialize(GoloRunnerStart.instance.getApplication());
		HeroController.roleIndex = 0;
		HeroController.equippedWeapon = null;
		HeroController.atlasName = HeroController.getRunAnimName(0);
		hero = new HeroController(new AnimationController(), new HurtTextManager(new ActorView()));
	}

	private void stopHero() throws Exception {
		AssetManager.getInstance().dispose();
		ScriptsEngine.getInstance().release();
		SoundEngine.getInstance().release();
	}

	/** A sprite of the stage lying on the hero. */
	private Sprite onHero(int itemType) {
		// Placed at the hero sprite's position plus its offsets with a 40x40 hit box, so it
		// overlaps the hero. The item types used here are 0 coin, 2 heal, 3 coin drop, 4 gem drop
		// and 10 sword.
		Sprite s = new Sprite();
		s.posX = hero.getHeroSprite().x + hero.getHeroSprite().offsetX;
		s.posY = hero.getHeroSprite().y + hero.getHeroSprite().offsetY;
		s.hitWidth = 40;
		s.hitHeight = 40;
		s.itemType = itemType;
		s.collidable = false;
		return s;
	}

	private void touch(Sprite s, CollisionType type) throws Exception {
		// The single sprite goes to the collision pass inside a new modifiable ArrayList.
		hero.resolveStageCollisions(hero.getHeroSprite(), new ArrayList<Sprite>(Collections.singletonList(s)), type);
	}

	@Test
	public void damageAndPickups() throws Exception {
		startHero();
		try {
			// Damage: an enemy's hit takes its weight and knocks the hero back; a spike takes 32.
			hero.takeDamage(50f);
			// Health starts at 200: 200 - 50 = 150.
			assertEquals(150f, hero.getHealth(), 0f);
			// The hit sets runSpeed to -350 × (41 / 22.5) × 0.7, about -446.44.
			assertEquals(-350f * (41f / 22.5f) * 0.7f, (Float) field(hero, "runSpeed"), 0.01f);
			hero.takeSpikeDamage();
			// The spike takes a flat 32: 150 - 32 = 118.
			assertEquals(118f, hero.getHealth(), 0f);

			// Pickups: a coin counts once for the run; a heal drop gives 60, up to full health.
			SaveManager.saveData.put("coin", 0);
			SaveManager.saveData.put("gem", 0);
			Sprite coin = onHero(0);
			touch(coin, CollisionType.Item);
			// The second touch adds nothing, because the first one flags the coin as collected;
			// the total stays 1.
			touch(coin, CollisionType.Item);
			assertTrue(coin.collected);
			assertEquals(1, SaveManager.saveData.getInt("coin"));
			Sprite heal = onHero(2);
			heal.ignoreFromAbove = true;
			touch(heal, CollisionType.Drop);
			assertFalse("a drop still falling is not taken", heal.collected);
			assertEquals(118f, hero.getHealth(), 0f);
			heal.ignoreFromAbove = false;
			touch(heal, CollisionType.Drop);
			assertEquals(178f, hero.getHealth(), 0f);
			// A second heal would give 178 + 60 = 238, so it is capped at 200.
			touch(onHero(2), CollisionType.Drop);
			assertEquals(200f, hero.getHealth(), 0f);
			touch(onHero(4), CollisionType.Drop);
			// The gem drop adds 3 gems; the coin drop below adds 5 coins, from 1 to 6.
			assertEquals(3, SaveManager.saveData.getInt("gem"));
			touch(onHero(3), CollisionType.Drop);
			assertEquals(6, SaveManager.saveData.getInt("coin"));

			// The sword item arms a hero without a weapon, and is kept in the save's list.
			int owned = SaveManager.weapons == null ? 0 : SaveManager.weapons.size();
			touch(onHero(10), CollisionType.Item);
			assertNotNull(hero.getWeapon());
			assertEquals(0, hero.getWeapon().category);
			assertEquals(owned + 1, SaveManager.weapons.size());

			// After a revival the hero is safe for a while: no hit counts.
			hero.takeDamage(500f);
			assertTrue(hero.isDead());
			hero.reset();
			assertEquals(200f, hero.getHealth(), 0f);
			assertTrue(hero.isSpecialActive());
			// While isSpecialActive holds, neither an enemy hit nor a spike changes the 200.
			hero.takeDamage(500f);
			hero.takeSpikeDamage();
			assertEquals(200f, hero.getHealth(), 0f);
			assertFalse(hero.isDead());
		} finally {
			stopHero();
		}
	}
}
