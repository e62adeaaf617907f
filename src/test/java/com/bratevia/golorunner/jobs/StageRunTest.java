package com.bratevia.golorunner.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.bratevia.game.engine.anim.controller.AnimationController;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig.CollisionType;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.HurtTextManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The rules a stage run rests on: damage and pickups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class StageRunTest {

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private HeroController hero;

	private void startHero() throws Exception {
		Method start = Class.forName("com.bratevia.golorunner.GdxTestSupport").getDeclaredMethod("start", int.class, int.class);
		start.setAccessible(true);
		start.invoke(null, 960, 640);
		GoloRunnerStart.instance = Robolectric.buildActivity(GoloRunnerStart.class).get();
		ScriptsEngine.initialize(GoloRunnerStart.instance, "scripts/configs", "config1");
		ScriptsEngine.getInstance().loadScripts();
		SceneManager.initialize(960, 640, 960, 640);
		AssetManager.initialize(GoloRunnerStart.instance.getApplication(), 1.0f, 1.0f);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
		hero.resolveStageCollisions(hero.getHeroSprite(), new ArrayList<Sprite>(Collections.singletonList(s)), type);
	}

	@Test
	public void damageAndPickups() throws Exception {
		startHero();
		try {
			// Damage: an enemy's hit takes its weight and knocks the hero back; a spike takes 32.
			hero.takeDamage(50f);
			assertEquals(150f, hero.getHealth(), 0f);
			assertEquals(-350f * (41f / 22.5f) * 0.7f, (Float) field(hero, "runSpeed"), 0.01f);
			hero.takeSpikeDamage();
			assertEquals(118f, hero.getHealth(), 0f);

			// Pickups: a coin counts once for the run; a heal drop gives 60, up to full health.
			SaveManager.saveData.put("coin", 0);
			SaveManager.saveData.put("gem", 0);
			Sprite coin = onHero(0);
			touch(coin, CollisionType.Item);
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
			touch(onHero(2), CollisionType.Drop);
			assertEquals(200f, hero.getHealth(), 0f);
			touch(onHero(4), CollisionType.Drop);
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
			hero.takeDamage(500f);
			hero.takeSpikeDamage();
			assertEquals(200f, hero.getHealth(), 0f);
			assertFalse(hero.isDead());
		} finally {
			stopHero();
		}
	}
}
