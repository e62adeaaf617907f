/*
 * Plays an endless run from the main menu and checks its gem cost, its start at the head of
 * stageOrder, the blocked Return in the pause menu and the move into the next stage. It also
 * checks how the run is settled and how the best record is kept in the "record" SharedPreferences.
 * A second test builds the engine directly, without the driver, and calls ResultScreen.setMode(0)
 * for several integrals to check that a record is replaced only by a strictly higher score.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.hud.ResultScreen;
import com.bratevia.golorunner.gamelogic.road.RoadGenerator;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.ScreenStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The endless run from the main menu: it costs 150 gems, loops through the stages, refuses Return
 * from the pause menu, and when the hero falls the run is settled and the score is kept as the best
 * endless record only when it beats the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class EndlessRunTest {

	/**
	 * These are fields so the lambdas passed to until and postRunnable can reach them.
	 */
	private GameDriver d;
	private HeroController hero;

	@SuppressWarnings("unchecked")
	private static boolean dialogShown() throws Exception {
		// The top screen is the head of the stack's LinkedList.
		return ((LinkedList<Object>) field(ScreenStack.getInstance(), "screenStack")).peekFirst() instanceof DialogScreen;
	}

	@Test
	public void endlessPaysRefusesReturnAndSettlesWithRecord() throws Exception {
		HashMap<String, String> save = new HashMap<>();
		save.put("s1", "00011111111111111111");
		save.put("g", "200");
		save.put("c", "0");
		save.put("i", "0");
		save.put("wps", ResultRevivalTest.WEAPON);
		GameDriver.presetSave(save);
		SharedPreferences record = RuntimeEnvironment.getApplication().getSharedPreferences("record", Context.MODE_PRIVATE);
		// A stored best of 1 lets any positive score (ten times the integral) count as a new
		// record.
		record.edit().putInt("endlessstage", 1).commit();
		d = GameDriver.start();
		try {
			d.run(3000);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(2500);
			// The endless button asks for 150 gems; OK pays them and starts the run.
			d.tap(457, 578);
			// The confirmation appears while the 200 gems are still unspent.
			assertTrue(d.until(EndlessRunTest::dialogShownQuietly, 2000));
			assertEquals("200", SaveManager.getSaveValue("g"));
			d.tap(600, 440);
			assertTrue(d.untilScene("GameplayScene", 20000));
			// 200 − 150 = 50 once OK starts the run.
			assertEquals("50", SaveManager.getSaveValue("g"));
			assertTrue(StageConfig.endless);
			assertEquals(0, StageConfig.stageIndex);
			// Stage ids are the order entries offset by 101.
			assertEquals(StageConfig.stageOrder[0] + 101, StageConfig.currentStage);
			Object logic = field(d.scene(), "logic");
			hero = (HeroController) field(logic, "hero");
			ResultRevivalTest.AutoPlayer player = new ResultRevivalTest.AutoPlayer(d);
			ResultScreen result = (ResultScreen) field(logic, "resultController");

			// Back opens the pause menu; its Return is refused with a toast, Continue plays on.
			d.run(500);
			d.back();
			// Back turns off isBackAllowed once the pause menu is open.
			assertTrue(d.until(() -> !((com.bratevia.golorunner.gamescenes.scene.GameplayScene) d.scene()).isBackAllowed(), 2000));
			// (480, 460) is the pause menu's Return and (480, 220) its Continue.
			d.tap(480, 460);
			assertEquals(AppStrings.returnBlockedText, ShadowToast.getTextOfLatestToast());
			assertEquals("GameplayScene", d.sceneName());
			d.tap(480, 220);
			float x = hero.getHeroSprite().x;
			// Skipped to the first stage's last road segments, the run goes on into the next stage.
			Field configIndex = RoadGenerator.class.getDeclaredField("configIndex");
			configIndex.setAccessible(true);
			// Moves the generator's private index to two entries before the end of the first
			// stage's roads, so the next stage follows soon.
			configIndex.setInt(field(logic, "roadGenerator"), StageConfig.roads.size() - 2);
			boolean looped = false;

			// Played into the next stage; then hits above its health end the run (or a fall does).
			long end = System.currentTimeMillis() + 120000;
			while (!looped && !result.isRunning() && System.currentTimeMillis() < end) {
				player.step();
				d.run(20);
				// The loop counts as looped only when the next stage is loaded and the hero is
				// past the first road of that stage.
				looped = StageConfig.stageIndex == 1 && StageConfig.currentStage == StageConfig.stageOrder[1] + 101
						&& RoadGenerator.stageStartRoad != null && hero.getHeroSprite().x > RoadGenerator.stageStartRoad.posX;
			}
			assertTrue("it ran past the first stage's end into the next: " + player.trail, looped);
			while (!result.isRunning() && System.currentTimeMillis() < end) {
				// The damage runs on the game thread, in batches of up to 20 hits of 30, and stops
				// once the hero is dead.
				Gdx.app.postRunnable(() -> {
					for (int i = 0; i < 20 && !hero.isDead(); i++) {
						hero.takeDamage(30f);
					}
				});
				d.run(500);
			}
			assertTrue("the run ended", result.isRunning());
			assertTrue("it ran", hero.getHeroSprite().x > x + 1000);
			System.out.println("endless ended at x " + hero.getHeroSprite().x + " stage index " + StageConfig.stageIndex);
			// isLevelEnded tells a death (revival mode 2) from a fall (results mode 0).
			if (!hero.isLevelEnded()) {
				// A fall settles at once: results with the score against the best record.
				assertEquals(0, result.getMode());
			} else {
				// A death offers revival first; Return settles.
				assertEquals(2, result.getMode());
				d.run(1500);
				if (dialogShown()) {
					d.tap(360, 440);
				}
				d.tap(480, 460);
				// Returning from the revival layout must switch the result screen to mode 0.
				assertTrue(d.until(() -> result.getMode() == 0, 2000));
			}
			int integral = SaveManager.saveData.getInt("integral");
			assertTrue(integral > 0);
			assertEquals(String.valueOf(integral), SaveManager.getSaveValue("i"));
			assertEquals(String.valueOf(SaveManager.saveData.getInt("coin")), SaveManager.getSaveValue("c"));
			// The record stores ten times the integral; for example, integral 37 stores 370.
			assertEquals("a new best is saved", integral * 10, record.getInt("endlessstage", 0));
			assertTrue(((Sprite) field(result, "titleLabel")).text.startsWith(AppStrings.newRecordPrefix));
			// Return goes to the after-run sale.
			d.run(2500);
			d.tap(680, 500);
			assertTrue(d.untilScene("SellScene", 20000));
			assertFalse(result.isRunning());
		} finally {
			d.stop();
		}
	}

	/** The best record is kept per mode ("endlessstage", or "stage" + id) and replaced only by a
	 * strictly higher score (ten times the run's integral). */
	@Test
	public void recordReplacedOnlyByAHigherScore() throws Exception {
		// GdxTestSupport.start is called through reflection because it is not accessible here. The
		// scripts, scene manager and asset manager are then set up in the order the game uses,
		// with no GameDriver.
		java.lang.reflect.Method start = Class.forName("com.bratevia.golorunner.GdxTestSupport").getDeclaredMethod("start", int.class, int.class);
		start.setAccessible(true);
		start.invoke(null, 960, 640);
		com.bratevia.golorunner.GoloRunnerStart.instance = org.robolectric.Robolectric.buildActivity(com.bratevia.golorunner.GoloRunnerStart.class).get();
		com.bratevia.game.script.ScriptsEngine.initialize(com.bratevia.golorunner.GoloRunnerStart.instance, "scripts/configs", "config1");
		com.bratevia.game.script.ScriptsEngine.getInstance().loadScripts();
		com.bratevia.game.engine.system.graphics.scene.SceneManager.initialize(960, 640, 960, 640);
		com.bratevia.game.engine.manager.asset.AssetManager.initialize(com.bratevia.golorunner.GoloRunnerStart.instance.getApplication(), 1.0f, 1.0f);
		try {
			SharedPreferences record = RuntimeEnvironment.getApplication().getSharedPreferences("record", Context.MODE_PRIVATE);
			record.edit().putInt("endlessstage", 500).putInt("stage103", 900).commit();
			StageConfig.endless = true;
			com.bratevia.golorunner.gamelogic.progress.GameplayScreen.currentStage = 103;
			// Integral 40 gives 400, below the stored 500, so the title has no prefix and the
			// record stays.
			assertEquals("lower", "400", settle(40));
			assertEquals(500, record.getInt("endlessstage", 0));
			// A tie (500) does not replace the record.
			assertEquals("tie", "500", settle(50));
			assertEquals(500, record.getInt("endlessstage", 0));
			assertEquals("higher", AppStrings.newRecordPrefix + "510", settle(51));
			assertEquals(510, record.getInt("endlessstage", 0));
			assertEquals(900, record.getInt("stage103", 0));
			// A stage run keeps its own record.
			StageConfig.endless = false;
			// A stage run uses the "stage103" key, and 910 beats its stored 900.
			assertEquals(AppStrings.newRecordPrefix + "910", settle(91));
			assertEquals(910, record.getInt("stage103", 0));
			assertEquals(510, record.getInt("endlessstage", 0));
		} finally {
			// Resets endless mode and releases the engine so that later tests start without this
			// state.
			StageConfig.endless = false;
			com.bratevia.game.engine.manager.asset.AssetManager.getInstance().dispose();
			com.bratevia.game.script.ScriptsEngine.getInstance().release();
		}
	}

	/** A result screen as a run ending with this integral shows it; answers its title's score part. */
	private static String settle(int integral) throws Exception {
		// Each call builds a new ResultScreen, stores the integral in saveData and lets setMode(0)
		// build the title, then removes the points suffix from the title.
		ResultScreen screen = new ResultScreen();
		SaveManager.saveData.put("integral", integral);
		screen.setMode(0);
		String title = ((Sprite) field(screen, "titleLabel")).text;
		assertTrue(title, title.endsWith(AppStrings.pointsSuffix));
		return title.substring(0, title.length() - AppStrings.pointsSuffix.length());
	}

	private static boolean dialogShownQuietly() {
		// Wraps dialogShown so it can be passed to until as a method reference.
		try {
			return dialogShown();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
