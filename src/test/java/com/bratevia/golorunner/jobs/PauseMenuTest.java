/*
 * Plays one long session through the Back key, the pause menu and its settings toggles. Each step
 * is checked against Android and Robolectric state: the exit AlertDialog through ShadowDialog, the
 * "gamesetting" SharedPreferences, the music player, SoundEngine's flag, GameUtils.vibrateEnabled
 * and toasts through ShadowToast. The steps share one driver and must run in this order, because
 * each starts from the scene the one before left: menu, stage run, restart, stage detail, then an
 * endless run.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.musicPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.scene.GameScene;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.GameplayScene;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.util.GameUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: pausing a run, settings and the Back key, tried through the game: Back outside a run asks
 * to exit; in a stage run the pause button and Back open the pause menu, its toggles switch and
 * keep their settings, pausing the app reopens it, Restart and Return; in an endless run Restart
 * is hidden and Return refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class PauseMenuTest {

	@Test
	public void pauseMenuTogglesAndBackInAndOutOfARun() throws Exception {
		// 3000 gems leave enough for the endless run bought near the end.
		GameDriver.presetSave("g", "3000", "s1", "0001" + "1111111111111111");
		GameDriver.releaseSoundEngine(); // a new process: no engine left from an earlier test
		GameDriver d = GameDriver.start();
		try {
			d.run(1500);
			d.tap(480, 320);
			assertTrue(d.untilScene("RunScene", 20000));

			// Back outside a run: the exit question; cancel stays in the menu.
			d.back();
			// Robolectric keeps the last shown dialog, so this is the exit question raised by
			// Back.
			AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(exit.isShowing());
			assertEquals(AppStrings.exitConfirmText, shadowOf(exit).getMessage().toString());
			exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Idling the main looper lets the dismissal triggered by the click run before
			// isShowing is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(exit.isShowing());
			assertFalse(d.activity.isFinishing());
			d.run(300);
			assertEquals("RunScene", d.sceneName());

			// A stage run: the pause button opens the menu and freezes the run.
			d.tap(767, 578);
			// The tap at (767, 578) on the menu opened the world list; next, (480, 300) opens a
			// world's stage detail and (267, 141) its first stage.
			assertTrue(d.untilScene("StageSelectScene", 20000));
			d.run(1000); // its buttons slide in
			d.tap(480, 300);
			assertTrue(d.untilScene("StageDetailScene", 20000));
			d.tap(267, 141);
			assertTrue(d.untilScene("GameplayScene", 30000));
			assertFalse(StageConfig.endless);
			GameplayScene run = (GameplayScene) d.scene();
			assertFalse(run.isOverlayShown());
			// (920, 102) is the pause button; while the overlay shows, isBackAllowed turns false.
			d.tap(920, 102);
			assertTrue(run.isOverlayShown());
			assertFalse(run.isBackAllowed());

			// The toggles: each switches at once and is kept in "gamesetting".
			SharedPreferences settings = d.activity.getSharedPreferences("gamesetting", Context.MODE_PRIVATE);
			// The toggles sit at y 560: vibrate at x 630, music at 760, sound at 890. Because
			// getBoolean defaults to true here, a false read proves the tap wrote the setting.
			d.tap(760, 560);
			assertFalse(settings.getBoolean("music", true));
			assertFalse(musicPlayer().isPlaying());
			d.tap(890, 560);
			assertFalse(settings.getBoolean("sound", true));
			// Sound is checked through SoundEngine's private soundEnabled field, read by
			// reflection.
			assertFalse((Boolean) field(SoundEngine.getInstance(), "soundEnabled"));
			d.tap(630, 560);
			assertFalse(settings.getBoolean("vibrate", true));
			assertFalse(GameUtils.vibrateEnabled);
			// Each toggle shows its "off" image.
			Object menu = field(field(field(run, "logic"), "menuController"), "pauseMenu");
			// The pause menu is reached through the scene's logic and its menuController; each
			// toggle's texture gains the "off" suffix.
			assertEquals("ui_musicoff", ((Sprite) field(menu, "musicButton")).texture);
			assertEquals("ui_soundoff", ((Sprite) field(menu, "soundButton")).texture);
			assertEquals("ui_vibrateoff", ((Sprite) field(menu, "vibrateButton")).texture);
			// Continue resumes; the music stays off.
			d.tap(480, 220);
			// Continue at (480, 220) hides the overlay and lets Back reach the scene again.
			assertFalse(run.isOverlayShown());
			assertTrue(run.isBackAllowed());
			assertFalse(musicPlayer().isPlaying());

			// The app paused and resumed: the menu shows, the music follows the setting.
			d.controller.pause();
			// After the controller is paused and resumed, the pause menu is up even though the run
			// had been continued, and the music stays off because the setting is off.
			d.controller.resume();
			d.run(300);
			assertTrue(run.isOverlayShown());
			assertFalse(musicPlayer().isPlaying());
			d.tap(760, 560);
			// Here the default is false, so a true read proves the toggle turned music back on;
			// music_bg1 is the run's track.
			assertTrue(settings.getBoolean("music", false));
			assertTrue(musicPlayer().isPlaying());
			assertEquals("music_bg1", SoundEngine.getInstance().getCurrentMusic());
			d.tap(890, 560);
			d.tap(630, 560);
			// Sound and vibration are switched back on too, so the settings end as they began.
			assertTrue(settings.getBoolean("sound", false) && settings.getBoolean("vibrate", false));
			assertTrue(GameUtils.vibrateEnabled);
			assertEquals("ui_music", ((Sprite) field(menu, "musicButton")).texture);
			assertEquals("ui_vibrate", ((Sprite) field(menu, "vibrateButton")).texture);

			// Restart: the same stage again.
			d.tap(480, 340);
			// Restart brings a new GameplayScene, so the wait compares instances and not just the
			// scene name.
			assertTrue(d.until(() -> d.scene() != run && "GameplayScene".equals(d.sceneName()), 30000));
			assertEquals(GamingScenes.OverForWhat.Restart, GamingScenes.transitionReason);
			GameplayScene again = (GameplayScene) d.scene();
			// Back in the run opens the menu; Return leaves for the stage list.
			d.back();
			assertTrue(again.isOverlayShown());
			// Back inside a run opens the pause menu and raises no new dialog: the latest dialog
			// is still the exit question from the start.
			assertSame(exit, ShadowDialog.getLatestDialog()); // no exit question in a run
			// Return at (480, 460) leaves for the stage detail and records PauseBack as the
			// transition reason.
			d.tap(480, 460);
			assertTrue(d.untilScene("StageDetailScene", 20000));
			assertEquals(GamingScenes.OverForWhat.PauseBack, GamingScenes.transitionReason);

			// Endless (bought with gems): Restart hidden, Return refused with a toast.
			d.tap(135, 506);
			// (135, 506) is the back control on both the stage detail and the world list, so two
			// taps lead to the menu.
			assertTrue(d.untilScene("StageSelectScene", 20000));
			d.run(1000); // its buttons slide in
			d.tap(135, 506);
			assertTrue(d.untilScene("RunScene", 20000));
			d.run(1500); // its buttons slide in
			// (457, 578) asks for an endless run; tapDialogOk confirms paying gems for it.
			d.tap(457, 578);
			d.tapDialogOk();
			assertTrue(d.untilScene("GameplayScene", 30000));
			assertTrue(StageConfig.endless);
			GameScene endless = d.scene();
			d.back();
			assertTrue(((GameplayScene) endless).isOverlayShown());
			// Counting toasts before the Return tap proves that this tap shows exactly one.
			int toasts = ShadowToast.shownToastCount();
			d.tap(480, 460);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(AppStrings.returnBlockedText, ShadowToast.getTextOfLatestToast());
			// Restart at (480, 340) is hidden in endless, so 500 ms later the same scene stands
			// with the menu still shown.
			d.tap(480, 340);
			d.run(500);
			assertSame(endless, d.scene());
			assertTrue(((GameplayScene) endless).isOverlayShown());
			d.tap(480, 220);
			assertFalse(((GameplayScene) endless).isOverlayShown());
			// The endless run is a different scene object from the first stage run.
			assertNotSame(run, endless);
		} finally {
			d.stop();
		}
	}
}
