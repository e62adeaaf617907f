/*
 * Walks through choosing a stage with GameDriver: the world select with its two pages, then the
 * stage list, tapping fixed screen points and reading state from each scene's logic object by
 * field name. The first test uses a fresh save: only stage 101 is open, and starting it begins the
 * tutorial. The second presets s1, gems and coins and rewrites the st1 clear times before the list
 * opens. It then checks gem unlocks, cooldown skips and the shop each dialog opens when the
 * balance is short.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.topScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.guide.GuideManager;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.ScreenStack;
import com.bratevia.golorunner.util.StagePager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: choosing a stage. Main menu's stage button -> world select (StageSelectScene) -> stage list
 * (StageDetailScene over StageSelectScreen). Stage buttons (screen points, y from the top): first
 * row y 141, second row y 320; columns x 113, 267, 403, 557, 692, 846.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class StageSelectTest {

	@Test
	public void freshSaveOpensOnlyStage101AndStartsTheTutorialRun() throws Exception {
		GameDriver d = GameDriver.start();
		try {
			toWorldSelect(d);
			Object world = field(d.scene(), "logic");
			StagePager worlds = (StagePager) field(world, "stagePager");
			// Page 0 is the open world, so only the right arrow is visible.
			assertEquals(0, worlds.getCurrentIndex());
			assertFalse(((Sprite) field(world, "leftButton")).visible);
			assertTrue(((Sprite) field(world, "rightButton")).visible);

			// Right arrow -> the coming-soon page; a tap on it leads nowhere; left arrow -> back.
			d.tap(815, 148);
			d.run(500);
			assertEquals(1, worlds.getCurrentIndex());
			assertEquals("stageui_title_coming", ((Sprite) field(world, "titleSprite")).textureName);
			d.tap(480, 320);
			assertEquals("StageSelectScene", d.sceneName());
			d.tap(145, 148);
			d.run(500);
			assertEquals(0, worlds.getCurrentIndex());

			// The open world -> the stage list: 101 open with its number, the rest locked.
			d.tap(480, 300);
			assertTrue(d.untilScene("StageDetailScene", 10000));
			d.run(800);
			List<Sprite> stages = stages(d);
			// Sixteen stage sprites cover the list's two pages; only 101 has the open texture and
			// its number, and locked stages carry null text.
			assertEquals(16, stages.size());
			for (Sprite s : stages) {
				boolean first = s.index == 101;
				assertEquals("stage " + s.index, first ? "stageui_open" : "stageui_slock", s.texture);
				assertEquals("stage " + s.index, first ? "1" : null, s.text);
			}

			// A locked stage does nothing; next toggles the pages; return -> world select.
			d.tap(267, 141);
			assertEquals("StageDetailScene", d.sceneName());
			// A locked stage neither changes the scene nor pushes a screen onto the stack.
			assertFalse(ScreenStack.getInstance().hasScreens());
			StagePager pager = (StagePager) field(field(d.scene(), "logic"), "stagePager");
			d.tap(900, 320);
			d.run(300);
			assertEquals(1, pager.getCurrentIndex());
			d.tap(900, 320);
			d.run(300);
			assertEquals(0, pager.getCurrentIndex());
			d.tap(137, 506);
			assertTrue(d.untilScene("StageSelectScene", 10000));
			// Leaving through return records Back as the transition reason.
			assertEquals(GamingScenes.OverForWhat.Back, GamingScenes.transitionReason);

			// Back to the list; stage 101 alone open starts its run with the tutorial.
			d.run(1500);
			d.tap(480, 300);
			assertTrue(d.untilScene("StageDetailScene", 10000));
			d.run(800);
			// Reset first, so the 1 asserted after the run starts can only come from starting
			// stage 101.
			GuideManager.tutorialStep = 0;
			d.tap(113, 141);
			assertTrue(d.untilScene("GameplayScene", 10000));
			assertEquals(101, GameplayScreen.currentStage);
			assertEquals(101, StageConfig.currentStage);
			assertEquals(1, GuideManager.tutorialStep);
		} finally {
			d.stop();
		}
	}

	@Test
	public void gemLockedStagesAndCooldowns() throws Exception {
		// 101 open, 102 and 104 to open with gems, 103 and 106 cooling down, 105 about to open by
		// itself, 111 to open with gems (second page).
		GameDriver.presetSave("s1", "02020011112111111111", "g", "650", "c", "250");
		GameDriver d = GameDriver.start();
		try {
			toWorldSelect(d);
			// The clear times (the list reads them when it opens): 103 10 minutes ago, 105 almost
			// 25 minutes ago, 106 a minute ago.
			long now = System.currentTimeMillis();
			// st1 uses the same indexing: entry 2 is 103, entry 4 is 105 and entry 5 is 106.
			String[] st1 = SaveManager.getSaveValue("st1").split(",");
			st1[2] = String.valueOf(now - 10 * 60 * 1000L);
			st1[4] = String.valueOf(now - 25 * 60 * 1000L + 4000L);
			st1[5] = String.valueOf(now - 60 * 1000L);
			SaveManager.putSaveValue("st1", String.join(",", st1));
			d.tap(480, 300);
			assertTrue(d.untilScene("StageDetailScene", 10000));
			d.run(800);
			Sprite s102 = stage(d, 102), s103 = stage(d, 103), s105 = stage(d, 105);
			// subSprites[1] carries the gem mark and is empty on an open stage; subSprites[0] is
			// the cooldown timer.
			assertEquals("ty_gem", s102.subSprites[1].texture);
			assertEquals("ty_gem", stage(d, 111).subSprites[1].texture);
			assertEquals("", stage(d, 101).subSprites[1].texture);
			// 103: about 15 of its 25 minutes left, shown as mm:ss.
			assertTrue(s103.subSprites[0].remainSeconds > 880 && s103.subSprites[0].remainSeconds <= 900);
			// 900 s shows as 15:00 and a few seconds less as 14:xx, hence the 1[45] pattern.
			assertTrue(s103.subSprites[0].timeText, s103.subSprites[0].timeText.matches("1[45]:\\d\\d"));

			// 105's time runs out while the list shows: its label clears and st1 forgets it.
			assertTrue(s105.subSprites[0].remainSeconds > 0);
			// 105 started with about 4 seconds left (25 minutes less 4000 ms ago), so 8 seconds
			// covers it.
			assertTrue(d.until(() -> s105.subSprites[0].remainSeconds == 0, 8000));
			d.run(100);
			assertEquals("", s105.subSprites[0].timeText);
			assertEquals("0", SaveManager.getSaveValue("st1").split(",")[4]);

			// 111 (second page) costs 400 gems: OK opens it and keeps it.
			d.tap(900, 320);
			d.run(300);
			d.tap(113, 141);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			// 650 - 400 = 250.
			assertEquals("250", SaveManager.getSaveValue("g"));
			assertEquals('0', SaveManager.getSaveValue("s1").charAt(10));
			assertEquals("", stage(d, 111).subSprites[1].texture);
			// Back to the first page, where the remaining stages sit in row one.
			d.tap(900, 320);
			d.run(300);

			// 102 costs 200: 250 -> 50. Cancel first changes nothing.
			d.tap(267, 141);
			d.tapDialogCancel();
			assertNull(topScreen());
			assertEquals("250", SaveManager.getSaveValue("g"));
			d.tap(267, 141);
			d.tapDialogOk();
			assertEquals("50", SaveManager.getSaveValue("g"));
			// Beyond 111's earlier change, only index 1 (102) went from '2' to '0'.
			assertEquals("00020011110111111111", SaveManager.getSaveValue("s1"));
			assertEquals("", s102.subSprites[1].texture);

			// 104 with 50 gems: OK opens the gem shop instead; nothing is spent or opened.
			d.tap(557, 141);
			d.tapDialogOk();
			assertTrue(topScreen() instanceof GemShopScreen);
			assertEquals("50", SaveManager.getSaveValue("g"));
			assertEquals('2', SaveManager.getSaveValue("s1").charAt(3));
			// (120, 50) closes the shop and leaves the screen stack empty.
			d.tap(120, 50);
			assertNull(topScreen());

			// 103 cooling down: the skip costs 200 coins (250 -> 50) and clears the cooldown.
			d.tap(403, 141);
			assertTrue(topScreen() instanceof DialogScreen);
			d.tapDialogOk();
			assertEquals("50", SaveManager.getSaveValue("c"));
			// The skip writes 103's st1 entry as "0", and its timer clears at once.
			assertEquals("0", SaveManager.getSaveValue("st1").split(",")[2]);
			assertEquals(0, s103.subSprites[0].remainSeconds);
			assertEquals("", s103.subSprites[0].timeText);

			// 106 cooling down with 50 coins: OK opens the coin shop, the cooldown stays.
			d.tap(846, 141);
			d.tapDialogOk();
			assertTrue(topScreen() instanceof CoinShopScreen);
			assertEquals("50", SaveManager.getSaveValue("c"));
			// 50 coins is less than the 200 the skip costs, so the cooldown stays.
			assertTrue(stage(d, 106).subSprites[0].remainSeconds > 0);
			d.tap(120, 50);
			assertNull(topScreen());

			// The opened stage 102 starts its run (no tutorial outside 101).
			GuideManager.tutorialStep = 0;
			d.tap(267, 141);
			assertTrue(d.untilScene("GameplayScene", 10000));
			assertEquals(102, GameplayScreen.currentStage);
			assertEquals(102, StageConfig.currentStage);
			assertEquals(0, GuideManager.tutorialStep);
		} finally {
			d.stop();
		}
	}

	/** Title -> main menu -> the stage button -> world select, its intro over. */
	private static void toWorldSelect(GameDriver d) throws Exception {
		// Title to main menu, then the stage button at (767, 578); the extra 1.5 s lets the world
		// select's intro finish before any tap.
		d.toMenu(2500, 10000, 2500);
		d.tap(767, 578);
		assertTrue(d.untilScene("StageSelectScene", 10000));
		d.run(1500);
	}

	@SuppressWarnings("unchecked")
	private static List<Sprite> stages(GameDriver d) throws Exception {
		// Stage sprites of every page, taken from the list scene's pager through its logic field.
		return ((StagePager) field(field(d.scene(), "logic"), "stagePager")).getStages();
	}

	/**
	 * A linear search by stage number; a missing stage fails the test with its id instead of
	 * returning null.
	 */
	private static Sprite stage(GameDriver d, int id) throws Exception {
		for (Sprite s : stages(d)) {
			if (s.index == id) {
				return s;
			}
		}
		throw new AssertionError("no stage " + id);
	}
}
