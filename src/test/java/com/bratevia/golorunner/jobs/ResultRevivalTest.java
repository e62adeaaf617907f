/*
 * Drives a stage run to a death on purpose, then walks the result screen: revival offers, payment,
 * cancel, the gem-shop detour, a fall into a pit and Restart, checking the saved coin and gem
 * balances after each step. AutoPlayer keeps the hero alive between deaths: it reads roads, rocks,
 * obstacles and enemies from the running scene and dispatches touches to the activity, the left
 * half to attack and the right half to jump. attach must run whenever a new GameplayScene starts,
 * because hero, result and player hold objects of one run. dieAndWaitForOffer and assertRevived
 * both step the AutoPlayer while they wait, and top reads the screen stack that holds dialogs and
 * shops.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.hud.ResultScreen;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.road.RoadGenerator;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.BaseScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.ScreenStack;
import com.payment.service.PaymentService;

import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The result screen after a death: a revival offer after a short countdown, the first paid in
 * coins (500), later ones in gems (300); OK with enough pays, saves the balance and brings the hero
 * back; cancel gives the buttons back; short of gems the gem shop opens and nothing is charged.
 * Restart runs the stage again; a fall into a pit shows only Restart and Return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class ResultRevivalTest {

	/** The sword the tutorial gives (GameUtils.createDefaultWeapon(0)), equipped. */
	static final String WEAPON = "[{\"ID\":\"w0d_test\",\"Name\":\"sword\",\"SubTyp\":\"\",\"Typ\":1,\"Atk\":20,"
			+ "\"RakScore\":5,\"Rak\":0,\"Hitback\":8,\"Rag\":30,\"Cri\":5,\"ExraMinAtk\":0,\"ExraMaxAtk\":5,"
			+ "\"category\":0,\"durability\":100,\"Spd\":\"1.0\",\"Equiped\":true,\"NotOwn\":false}]";

	/**
	 * The driver and the per-run objects are fields so the helpers can share them; attach replaces
	 * hero, result and player.
	 */
	private GameDriver d;
	private HeroController hero;
	private ResultScreen result;

	private void attach() throws Exception {
		// Reads the hero and the result controller off the current scene's logic by reflection; it
		// is called again after Restart, because the old references belong to the run that ended.
		Object logic = field(d.scene(), "logic");
		hero = (HeroController) field(logic, "hero");
		result = (ResultScreen) field(logic, "resultController");
		player = new AutoPlayer(d);
	}

	/** Kills the hero on the render thread (a hit above its health) and waits for the offer. */
	private DialogScreen dieAndWaitForOffer() throws Exception {
		final HeroController h = hero;
		// Plays until the safety is over and the hero stands on road reaching back a little (the
		// hits knock it back).
		long end = System.currentTimeMillis() + 30000;
		// Loops until the safety time after a revival is over, the hero stands on ground, and
		// solid reports ground from 200 behind (clamped at x 0) to 100 ahead. The knock-back from
		// the hits then lands on road, not in a pit. The AutoPlayer keeps playing meanwhile, 20 ms
		// per step.
		while (h.isSpecialActive() || !h.isOnGround() || !player.solid(Math.max(h.getHeroSprite().x - 200, 0), h.getHeroSprite().x + 100)) {
			// Fails after 30 s and prints the position, the safety state and the AutoPlayer's
			// trail.
			assertTrue("a place to die: sunk " + h.isSunk() + " x " + h.getHeroSprite().x + " y " + h.getHeroSprite().y + " safe " + h.isSpecialActive() + " " + player.trail, System.currentTimeMillis() < end);
			autoJump();
			d.run(20);
		}
		// Hits of 30 (an enemy's weight) until the health is gone: a short knock back.
		Gdx.app.postRunnable(() -> {
			// Runs on the render thread through Gdx.app.postRunnable, so the health changes on the
			// thread that updates the game; hits of 30 repeat until isDead.
			while (!h.isDead()) {
				h.takeDamage(30f);
			}
		});
		// Death first sinks the hero (8 s allowed); then the result screen must run in mode 2, the
		// death mode with a revival offer, whereas a fall gives mode 1.
		assertTrue("sunk", d.until(() -> h.isSunk(), 8000));
		boolean two = d.until(() -> result.isRunning() && result.getMode() == 2, 3000);
		assertTrue("result mode 2: running " + result.isRunning() + " mode " + result.getMode() + " ended " + h.isLevelEnded()
				+ " y " + h.getHeroSprite().y + " x " + h.getHeroSprite().x, two);
		// The offer dialog comes only after the countdown, so up to 4 s are allowed for it to top
		// the screen stack.
		assertTrue("offer after the countdown", d.until(() -> top() instanceof DialogScreen, 4000));
		return (DialogScreen) top();
	}

	/**
	 * Plays as a thumb would: the left half (attack) now and then, the right half (jump) before a
	 * pit and again when falling over one.
	 */
	static final class AutoPlayer {
		private final GameDriver d;
		private final HeroController hero;
		private final RoadGenerator roads;
		private final com.bratevia.golorunner.gamelogic.spawn.StageSpawner rocks;
		/**
		 * All references point into one run's logic and are taken once in the constructor; frames
		 * counts steps, and lastY keeps the previous height to detect a fall.
		 */
		private int frames;
		private float lastY;

		AutoPlayer(GameDriver d) throws Exception {
			this.d = d;
			Object logic = field(d.scene(), "logic");
			hero = (HeroController) field(logic, "hero");
			roads = (RoadGenerator) field(logic, "roadGenerator");
			rocks = (com.bratevia.golorunner.gamelogic.spawn.StageSpawner) field(logic, "stageSpawner");
		}

		private static boolean covers(java.util.List<Sprite> list, float p, float top) {
			for (Sprite r : new java.util.ArrayList<Sprite>(list)) {
				// Half-widths and half-heights turn centre positions into bounds: a sprite covers
				// p when p lies within its horizontal span and its top is at or below top. The
				// loop iterates a copy rather than the game's own list.
				if (r.posX - r.hitWidth / 2 <= p && p <= r.posX + r.hitWidth / 2 && r.posY + r.hitHeight / 2 <= top) {
					return true;
				}
			}
			return false;
		}

		/** Ground (road, or a rock below the hero) at x p. */
		boolean ground(float p) {
			// Rocks count only when their top is at most 5 above the hero's y, so a rock the hero
			// would meet from the side is not ground; roads count at any height.
			float feet = hero.getHeroSprite().y + 5;
			return covers(roads.getRoads(), p, Float.MAX_VALUE) || covers(rocks.getRocks(), p, feet);
		}

		/** True when a stretch without ground, wider than the hero, lies between a and b. */
		boolean pit(float a, float b) {
			int open = 0;
			// Samples every 10 units and counts consecutive misses. Twelve in a row, spanning 110
			// units between the first and last sample, make a pit; any ground resets the count.
			for (float p = a; p <= b; p += 10) {
				open = ground(p) ? 0 : open + 1;
				if (open >= 12) {
					return true;
				}
			}
			return false;
		}

		/** True when ground runs under every point from a to b. */
		boolean solid(float a, float b) {
			for (float p = a; p <= b; p += 10) {
				// A point without ground fails only when a real pit lies within 60 units on either
				// side, so seams narrower than a pit are not holes.
				if (!ground(p) && pit(p - 60, p + 60)) {
					return false;
				}
			}
			return true;
		}

		String around() {
			StringBuilder sb = new StringBuilder();
			// Debug text for trail: each road and rock as left..right@top, obstacles by kind and
			// position, enemies by position.
			for (Sprite r : new java.util.ArrayList<Sprite>(roads.getRoads())) sb.append(" road ").append(r.posX - r.hitWidth / 2).append("..").append(r.posX + r.hitWidth / 2).append("@").append(r.posY + r.hitHeight / 2);
			for (Sprite r : new java.util.ArrayList<Sprite>(rocks.getRocks())) sb.append(" rock ").append(r.posX - r.hitWidth / 2).append("..").append(r.posX + r.hitWidth / 2).append("@").append(r.posY + r.hitHeight / 2);
			for (Sprite r : new java.util.ArrayList<Sprite>(roads.getObstacles())) sb.append(" obst").append(r.kind).append(" ").append(r.posX).append("@").append(r.posY);
			for (Sprite r : new java.util.ArrayList<Sprite>(roads.getEnemies())) sb.append(" enemy ").append(r.posX).append("@").append(r.posY);
			return sb.toString();
		}

		/**
		 * Set once, the first time the hero drops below y 150 while not sunk; it records the
		 * hero's position, health and surroundings for the failure message.
		 */
		String trail = "";

		/** A box, chest or living enemy just ahead. */
		private boolean target(float x) {
			for (Sprite o : new java.util.ArrayList<Sprite>(roads.getObstacles())) {
				// Only obstacles of kind 10 or 11 that are still hittable count; "ahead" means a
				// distance greater than 0 and less than 260.
				if ((o.kind == 10 || o.kind == 11) && o.hittable && o.posX > x && o.posX - x < 260) {
					return true;
				}
			}
			java.util.ArrayList<Sprite> enemies = new java.util.ArrayList<Sprite>(roads.getEnemies());
			// Enemies come from both the road generator and the stage spawner; only live Enemy
			// instances count.
			enemies.addAll(rocks.getEnemies());
			for (Sprite e : enemies) {
				if (e instanceof com.bratevia.golorunner.gamelogic.enemy.Enemy && !((com.bratevia.golorunner.gamelogic.enemy.Enemy) e).isDead()
						&& e.posX > x && e.posX - x < 260) {
					return true;
				}
			}
			return false;
		}

		void step() {
			if (!hero.isSunk() && hero.getHeroSprite().y < 150 && trail.isEmpty()) trail = "falling at " + hero.getHeroSprite().x + " hp " + hero.getHealth() + around();
			float x = hero.getHeroSprite().x;
			float y = hero.getHeroSprite().y;
			// y falls as the hero drops, so falling is true when y went down since the previous
			// step; on the first step lastY is 0.
			boolean falling = y < lastY;
			lastY = y;
			// && binds tighter than ||, so this attacks on every 25th step, and on every 4th step
			// only when a target is ahead: steps 4, 8 and 12 need a target, step 25 always
			// attacks.
			if (++frames % 25 == 0 || frames % 4 == 0 && target(x)) {
				press(200);
			}
			// Jumps when on ground with a pit from 60 to 300 ahead. In the air it presses jump
			// only when falling with nothing underfoot, a pit from 40 behind to 200 ahead, and no
			// ground 120 ahead.
			if (hero.isOnGround() ? pit(x + 60, x + 300) : falling && !ground(x) && pit(x - 40, x + 200) && !ground(x + 120)) {
				press(700);
			}
		}

		private void press(int x) {
			// A press is ACTION_DOWN plus ACTION_UP 30 ms later at height 400; x 200 lies in the
			// left half and x 700 in the right half of the 960-wide screen.
			long t = SystemClock.uptimeMillis();
			d.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
			d.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 400, 0));
		}
	}

	private AutoPlayer player;

	private void autoJump() {
		player.step();
	}

	@SuppressWarnings("unchecked")
	private static BaseScreen top() {
		try {
			// The first element of ScreenStack's private list is the topmost screen, and null
			// means none is open. Reflection errors become an AssertionError, so top can be called
			// inside the until lambdas without a checked exception.
			LinkedList<BaseScreen> stack = (LinkedList<BaseScreen>) field(ScreenStack.getInstance(), "screenStack");
			return stack.isEmpty() ? null : stack.getFirst();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private Sprite button(String name) throws Exception {
		return (Sprite) field(result, name);
	}

	private void assertRevived(float xBefore) throws Exception {
		final HeroController h = hero;
		// Revival must clear both sunk and dead within 3 s; the failure message dumps every state
		// that could hold the hero back.
		boolean back = d.until(() -> !h.isSunk() && !h.isDead(), 3000);
		Object logic = field(d.scene(), "logic");
		assertTrue("hero back: sunk " + h.isSunk() + " dead " + h.isDead() + " running " + result.isRunning() + " pending " + field(result, "revivePending")
				+ " paused " + ((com.bratevia.golorunner.gamelogic.hud.TouchControls) field(logic, "menuController")).isPauseMenuActive()
				+ " guide " + com.bratevia.golorunner.guide.GuideState.guideEnabled + " exit " + field(logic, "exitRequested") + " top " + top() + " x " + h.getHeroSprite().x + " y " + h.getHeroSprite().y + " before " + xBefore + " mode " + result.getMode() + " hp " + h.getHealth(), back);
		assertFalse(result.isRunning());
		// A revived hero has full health, 200, and a short period of safety.
		assertEquals(200f, hero.getHealth(), 0f);
		assertTrue("a few seconds of safety", hero.isSpecialActive());
		// 75 steps of 20 ms, about 1.5 s of play, must carry the hero more than 200 units past
		// where it died.
		for (int i = 0; i < 75; i++) {
			autoJump();
			d.run(20);
		}
		assertTrue("the run goes on", hero.getHeroSprite().x > xBefore + 200);
	}

	@Test
	public void revivalCostsPayingCancellingRestartAndFall() throws Exception {
		// 600 coins and 100 gems are enough for the first revival at 500 coins but short of the
		// 300 gems a later one costs.
		HashMap<String, String> save = new HashMap<>();
		save.put("s1", "00111111111111111111");
		save.put("c", "600");
		save.put("g", "100");
		save.put("wps", WEAPON);
		GameDriver.presetSave(save);
		d = GameDriver.start();
		try {
			// Menu -> stage list -> stage 102.
			d.toStageList();
			// After toStageList, (268, 141) starts stage 102.
			d.tap(268, 141);
			assertTrue(d.untilScene("GameplayScene", 20000));
			assertEquals(102, GameplayScreen.currentStage);
			Object firstRun = d.scene();
			// attach needs the GameplayScene to be standing; the extra second lets the run get
			// going before the hero is killed.
			attach();
			d.run(1000);

			// First death: 500 coins, OK with 600 pays.
			dieAndWaitForOffer();
			// A death shows the revival button but none of the results, such as the time label.
			assertTrue(button("revivalButton").visible);
			assertFalse("no results on a death", button("timeLabel").visible);
			float x = hero.getHeroSprite().x;
			// OK at (600, 440) pays 500 coins: 600 - 500 = 100 saved, gems untouched.
			d.tap(600, 440);
			assertEquals("100", SaveManager.getSaveValue("c"));
			assertEquals("100", SaveManager.getSaveValue("g"));
			assertRevived(x);

			// Second death: priced in gems; cancel charges nothing and gives the buttons back.
			dieAndWaitForOffer();
			// While the offer is up the result buttons are not touchable; cancel at (360, 440)
			// restores them.
			assertFalse(button("restartButton").touchable);
			d.tap(360, 440);
			assertEquals("100", SaveManager.getSaveValue("g"));
			assertTrue(result.isRunning());
			assertTrue(button("restartButton").touchable && button("returnButton").touchable && button("revivalButton").touchable);
			// The revival button (480, 420) offers again; 100 gems are short of 300, so OK opens
			// the gem shop and nothing is charged.
			d.tap(480, 220);
			// The tap at screen y 220 hits the revival button at y 420 on the 640-high screen,
			// since 640 - 420 = 220; Restart at 382 is tapped at 258 the same way.
			assertTrue(d.until(() -> top() instanceof DialogScreen, 2000));
			d.tap(600, 440);
			// 100 gems are short of 300, so OK opens the gem shop and nothing is charged.
			assertTrue("gem shop", d.until(() -> top() instanceof GemShopScreen, 2000));
			assertEquals("100", SaveManager.getSaveValue("g"));
			// A pack bought there, the shop closed, the offer taken again: 300 gems paid.
			PaymentService.answerNextPaid();
			// answerNextPaid makes the next payment succeed; the pack at (190, 546) must raise the
			// balance above 400.
			d.tap(190, 546);
			d.run(500);
			int gems = Integer.parseInt(SaveManager.getSaveValue("g"));
			assertTrue("bought " + gems, gems > 400);
			d.tap(120, 50);
			assertTrue("shop closed", d.until(() -> top() == null, 2000));
			// Closing the shop refreshes the result screen's gem label to the new balance, while
			// the hero stays sunk and the offer remains available.
			assertEquals("the shown balance refreshed", String.valueOf(gems), button("gemLabel").text);
			assertTrue(result.isRunning() && hero.isSunk());
			x = hero.getHeroSprite().x;
			d.tap(480, 220);
			assertTrue(d.until(() -> top() instanceof DialogScreen, 2000));
			d.tap(600, 440);
			// The later revival costs gems: the new balance minus 300, with coins still at 100.
			assertEquals(String.valueOf(gems - 300), SaveManager.getSaveValue("g"));
			assertEquals("100", SaveManager.getSaveValue("c"));
			assertRevived(x);

			// Attacking but never jumping while safe, the hero runs into the next pit: Restart and
			// Return only, no revival, nothing charged.
			final HeroController h = hero;
			// Up to 600 steps of 20 ms, 12 s in all, that attack every 4th step but never jump, so
			// the hero runs into a pit once its safety ends.
			for (int i = 0; i < 600 && !h.isSunk(); i++) {
				if (i % 4 == 0) {
					player.press(200);
				}
				d.run(20);
			}
			assertTrue("fell", h.isSunk());
			assertFalse(h.isLevelEnded());
			assertTrue(d.until(() -> result.isRunning(), 3000));
			// A fall gives mode 1: 2 s later there is still no offer dialog and no revival button,
			// only Restart and Return, and neither balance has changed.
			assertEquals(1, result.getMode());
			d.run(2000);
			assertSame(null, top());
			assertFalse(button("revivalButton").visible);
			assertTrue(button("restartButton").touchable && button("returnButton").touchable);
			assertEquals("100", SaveManager.getSaveValue("c"));
			assertEquals(String.valueOf(gems - 300), SaveManager.getSaveValue("g"));

			// Restart (480, 382) runs the stage again.
			d.tap(480, 258);
			// Restart brings a new scene object on the same stage 102; attach reads the fresh
			// hero, at 200 health again, with the result screen stopped.
			assertTrue("a new run", d.until(() -> d.scene() != firstRun && "GameplayScene".equals(d.sceneName()), 20000));
			assertEquals(102, GameplayScreen.currentStage);
			attach();
			assertEquals(200f, hero.getHealth(), 0f);
			assertFalse(result.isRunning());
			d.run(1000);
			// After 1 s of play the hero's x lies between 0 and 2000, so the run began anew.
			assertTrue(hero.getHeroSprite().x > 0 && hero.getHeroSprite().x < 2000);
		} finally {
			d.stop();
		}
	}
}
