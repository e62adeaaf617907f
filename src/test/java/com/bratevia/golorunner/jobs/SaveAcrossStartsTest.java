/*
 * Runs the game twice in one test on the same app data. It checks that the money, points, stage
 * progress, roles, weapons and settings written by the first start are what the second reads, and
 * that music, sound effects and the loading screen follow the scenes. Between the starts, the
 * static state a new process would lose is cleared by hand, while the stored data stays. A second
 * test drives SoundEngine alone to pin down how pauseAll, resumeAll, the music setting, ambient
 * playback and fades combine.
 */
package com.bratevia.golorunner.jobs;

import static com.bratevia.golorunner.GameDriver.field;
import static com.bratevia.golorunner.GameDriver.musicPlayer;
import static com.bratevia.golorunner.GameDriver.releaseSoundEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bratevia.game.script.config.data.FileRefData;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.audio.LoadingScreen;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.GameplayScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job: the save across starts, sound and music, the loading screen. A first start plays as a user
 * would (menus, a stage run, the pause menu's sound and vibration toggles, an endless run bought
 * with gems, the app paused); a second start on the same app data shows what the first left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class SaveAcrossStartsTest {

	/**
	 * S1 is compared unchanged after the second start, so nothing in the first start may alter it.
	 */
	private static final String S1 = "0002" + "1111111111111111";
	/** A stage cleared a minute ago (its 25-minute cooldown still runs). */
	private static final String ST1 = "0,0,0,0,0," + (System.currentTimeMillis() - 60000) + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0";

	@Test
	public void secondStartShowsWhatTheFirstLeftAndSoundsFollowTheScenes() throws Exception {
		// ST1's clear time is one minute old, built from the clock when the class loads; like
		// every preset value, it must read back unchanged after the second start.
		GameDriver.presetSave("c", "500", "g", "3000", "i", "77", "s1", S1, "st1", ST1, "r", "001", "w", "1");
		releaseSoundEngine(); // a new process: no engine left from an earlier test

		// The weapon IDs and the equipped ID are captured while the app is paused in the first
		// start and compared after the second; equippedId is a one-slot array that may hold null.
		List<String> savedWeaponIds = new ArrayList<String>();
		String[] equippedId = new String[1];
		GameDriver first = GameDriver.start();
		try {
			// Title: its music; the move to the menu shows the loading screen with one of the tips.
			assertEquals("PlayScene", first.sceneName());
			assertMusic(first, "music_mainbg");
			first.run(1500); // the title settles
			// The title first settles for 1.5 s; a tap at the centre then leads to the menu,
			// RunScene, through the loading screen.
			assertTrue("loading screen before the menu", tapWatchingLoading(first, 480, 320, "RunScene"));
			assertMusic(first, "music_mainbg2");
			// Menu -> world list: GamingScenes shows no loading screen there.
			assertFalse(tapWatchingLoading(first, 767, 578, "StageSelectScene"));
			assertFalse(tapWatchingLoading(first, 480, 300, "StageDetailScene"));
			// Clears the effects recorded so far, so the next check sees only the start button's
			// click.
			playedSounds(first); // forget the menus' clicks
			// Stage -> run: loading screen, the run's music, the button's click.
			assertTrue("loading screen before the run", tapWatchingLoading(first, 267, 141, "GameplayScene"));
			// Once the run is standing the loading screen is already gone, as tapWatchingLoading
			// confirmed 400 ms after the scene change.
			assertFalse(LoadingScreen.getInstance().isLoaded());
			assertMusic(first, "music_bg1");
			assertTrue(playedSounds(first).contains("sound_btn"));

			// Pause menu (Back): sound and vibration off; music stays on.
			first.back();
			assertTrue(((GameplayScene) first.scene()).isOverlayShown());
			// Sound off at (890, 560), vibration off at (630, 560), then Continue at (480, 220).
			first.tap(890, 560);
			first.tap(630, 560);
			first.tap(480, 220);
			assertFalse(((GameplayScene) first.scene()).isOverlayShown());
			playedSounds(first);
			// After the record is cleared, a jump tap in the run must play nothing, because sound
			// is off.
			first.tap(860, 550); // jump: silent now
			assertTrue(playedSounds(first).isEmpty());

			// The app paused: music stops, the weapons are saved; resumed: music plays again.
			first.controller.pause();
			// The IDs are taken from SaveManager.weapons while the app is paused; this is the list
			// the second start must load.
			assertFalse(musicPlayer().isPlaying());
			for (Weapondata w : SaveManager.weapons) {
				savedWeaponIds.add(w.ID);
			}
			assertFalse(savedWeaponIds.isEmpty());
			equippedId[0] = HeroController.equippedWeapon == null ? null : HeroController.equippedWeapon.ID;
			first.controller.resume();
			first.run(300);
			assertTrue(musicPlayer().isPlaying());
			// Resuming reopens the pause menu, so the tap that follows hits Return at (480, 460).
			assertTrue(((GameplayScene) first.scene()).isOverlayShown());

			// Return -> stage list -> world list -> menu, then an endless run bought with 150 gems.
			first.tap(480, 460);
			assertTrue(first.untilScene("StageDetailScene", 20000));
			assertMusic(first, "music_mainbg2");
			first.tap(135, 506);
			assertTrue(first.untilScene("StageSelectScene", 20000));
			first.run(1000); // its buttons slide in
			assertTrue("loading screen back to the menu", tapWatchingLoading(first, 135, 506, "RunScene"));
			first.run(1500); // its buttons slide in
			first.tap(457, 578);
			first.tapDialogOk();
			assertTrue(first.untilScene("GameplayScene", 30000));
			// The endless run costs 150 gems: 3000 - 150 = 2850.
			assertEquals("2850", SaveManager.getSaveValue("g"));
		} finally {
			first.stop();
		}

		// A new process: the statics start fresh, the app data stays.
		releaseSoundEngine();
		// Statics survive between the two starts in one JVM, so the sound engine, save statics,
		// vibration flag, transition reason and endless flag are set back to what a new process
		// holds.
		GameDriver.resetSaveStatics();
		GameUtils.vibrateEnabled = true;
		GamingScenes.transitionReason = null;
		StageConfig.endless = false;

		GameDriver second = GameDriver.start();
		try {
			assertEquals("PlayScene", second.sceneName());
			// Settings as the pause menu left them, read by the title.
			assertFalse((Boolean) field(SoundEngine.getInstance(), "soundEnabled"));
			assertTrue((Boolean) field(SoundEngine.getInstance(), "musicEnabled"));
			assertFalse(GameUtils.vibrateEnabled);
			assertMusic(second, "music_mainbg");
			// The save: money, points, stages, clear times, roles, chosen role and weapons.
			assertEquals("500", SaveManager.getSaveValue("c"));
			assertEquals("2850", SaveManager.getSaveValue("g"));
			assertEquals("77", SaveManager.getSaveValue("i"));
			assertEquals(S1, SaveManager.getSaveValue("s1"));
			assertEquals(ST1, SaveManager.getSaveValue("st1"));
			assertEquals("001", SaveManager.getSaveValue("r"));
			// The preset "w" of "1" becomes roleIndex 1 on load.
			assertEquals(1, HeroController.roleIndex);
			List<String> ids = new ArrayList<String>();
			for (Weapondata w : SaveManager.weapons) {
				ids.add(w.ID);
			}
			// The weapon IDs must match in the same order, and the equipped ID must match too, or
			// both must be null.
			assertEquals(savedWeaponIds, ids);
			assertEquals(equippedId[0], HeroController.equippedWeapon == null ? null : HeroController.equippedWeapon.ID);
			// The menu shows them.
			second.run(1500);
			second.tap(480, 320);
			assertTrue(second.untilScene("RunScene", 20000));
			Object ui = field(second.scene(), "logic");
			// The menu's labels show the loaded coin and gem balances.
			assertEquals("500", field(field(ui, "coinLabel"), "text"));
			assertEquals("2850", field(field(ui, "gemLabel"), "text"));
		} finally {
			second.stop();
		}
	}

	/**
	 * The rule behind "paused with the app and resumed after, following the settings": resumeAll
	 * starts again only what pauseAll paused (a never started or stopped ambient player stays
	 * idle), and nothing while music is off, until the music toggle resumes it. A track
	 * queued behind a fade-out plays once, not again after the next fade-out.
	 */
	@Test
	public void appResumeRestartsOnlyWhatThePausePausedFollowingTheMusicSetting() throws Exception {
		// Every data source reports a 600000 ms track with no preparation delay, so the players
		// can prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		releaseSoundEngine();
		// A fresh engine on the application context; loadMusic then registers the two named tracks
		// music_bg1 and music_rain.
		SoundEngine.initialize(RuntimeEnvironment.getApplication());
		SoundEngine engine = SoundEngine.getInstance();
		ArrayList<FileRefData> music = new ArrayList<FileRefData>();
		for (String name : new String[] { "bg1", "rain" }) {
			FileRefData ref = new FileRefData();
			ref.name = "music_" + name;
			ref.file = "music/" + name + ".wav";
			music.add(ref);
		}
		engine.loadMusic(music);
		// The ambient MediaPlayer is private and read by reflection so its playing state can be
		// checked.
		MediaPlayer ambient = (MediaPlayer) field(engine, "ambientPlayer");

		// Nothing played yet: a pause and resume start nothing.
		engine.pauseAll();
		engine.resumeAll();
		// With nothing started, pauseAll then resumeAll leaves both players idle, since resumeAll
		// restarts only what pauseAll paused.
		assertFalse(musicPlayer().isPlaying());
		assertFalse(ambient.isPlaying());

		engine.playMusic("music_bg1");
		engine.playAmbient("music_rain");
		engine.pauseAll();
		assertFalse(musicPlayer().isPlaying() || ambient.isPlaying());
		engine.resumeAll();
		// Both players were playing before the pause, so both play again after the resume.
		assertTrue(musicPlayer().isPlaying() && ambient.isPlaying());

		// Music switched off while paused: both stay paused until the toggle resumes them.
		engine.pauseAll();
		engine.setMusicEnabled(false);
		// With music disabled, resumeAll restarts neither player; the test then enables music and
		// calls resumeMusic, after which both play.
		engine.resumeAll();
		assertFalse(musicPlayer().isPlaying() || ambient.isPlaying());
		engine.setMusicEnabled(true);
		engine.resumeMusic();
		assertTrue(musicPlayer().isPlaying() && ambient.isPlaying());

		// The rain stopped (run over): a pause and resume bring back the music only.
		engine.stopAmbient();
		// After stopAmbient the ambient player was not playing at the pause, so resumeAll brings
		// back only the music.
		engine.pauseAll();
		engine.resumeAll();
		assertTrue(musicPlayer().isPlaying());
		assertFalse(ambient.isPlaying());

		// A track asked for during a fade-out starts when it ends; a later fade-out ends the music.
		engine.fadeOutMusic();
		// playMusic during a fade-out is held back; the test relies on 40 updateMusicFade calls
		// finishing the fade, after which the requested track plays.
		engine.playMusic("music_bg1");
		for (int i = 0; i < 40; i++) {
			engine.updateMusicFade();
		}
		assertEquals("music_bg1", engine.getCurrentMusic());
		assertTrue(musicPlayer().isPlaying());
		// A second fade-out, with nothing requested, ends with the music stopped, so the earlier
		// request is not played again.
		engine.fadeOutMusic();
		for (int i = 0; i < 40; i++) {
			engine.updateMusicFade();
		}
		assertFalse(musicPlayer().isPlaying());
		// Releases the engine so later tests do not find this one.
		releaseSoundEngine();
	}

	/** Taps and watches every millisecond until the scene stands: was the loading screen up? */
	private static boolean tapWatchingLoading(GameDriver d, int x, int y, String scene) throws Exception {
		// Sends ACTION_DOWN now and ACTION_UP 100 ms later from inside the loop, so polling covers
		// the scene change from the first moment.
		long down = SystemClock.uptimeMillis();
		d.touch(down, MotionEvent.ACTION_DOWN, x, y);
		long up = System.currentTimeMillis() + 100;
		boolean seen = false;
		long end = System.currentTimeMillis() + 30000;
		// Polls every millisecond for at most 30 s, until the release has been sent and the named
		// scene stands. Each look that finds the loading screen up records it and checks that its
		// tip is one of the nine loading tips.
		while (System.currentTimeMillis() < end && (up > 0 || !scene.equals(d.sceneName()))) {
			if (up > 0 && System.currentTimeMillis() >= up) {
				d.touch(down, MotionEvent.ACTION_UP, x, y);
				up = 0;
			}
			if (LoadingScreen.getInstance().isLoaded()) {
				seen = true;
				Object tip = field(field(LoadingScreen.getInstance(), "tipLabel"), "tipKey");
				assertTrue("a tip: " + tip, Arrays.asList(AppStrings.loadingTip1, AppStrings.loadingTip2,
						AppStrings.loadingTip3, AppStrings.loadingTip4, AppStrings.loadingTip5, AppStrings.loadingTip6,
						AppStrings.loadingTip7, AppStrings.loadingTip8, AppStrings.loadingTip9).contains(tip));
			}
			Thread.sleep(1);
		}
		// Fails if 30 s passed without the scene; after another 400 ms the loading screen must be
		// gone.
		assertEquals(scene, d.sceneName());
		d.run(400);
		assertFalse("gone once the scene stands", LoadingScreen.getInstance().isLoaded());
		return seen;
	}

	/** Waits for the fades to end: the named track plays. */
	private static void assertMusic(GameDriver d, String name) throws Exception {
		// The result of until is ignored, and the assertions after it report which part failed; a
		// reflection error counts as not yet.
		d.until(() -> {
			try {
				return name.equals(SoundEngine.getInstance().getCurrentMusic()) && musicPlayer().isPlaying()
						&& !(Boolean) field(SoundEngine.getInstance(), "fadingOut");
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		assertEquals(name, SoundEngine.getInstance().getCurrentMusic());
		assertTrue(name + " plays", musicPlayer().isPlaying());
	}

	/** The effects played since the last call (SoundEngine keeps the last stream per name). */
	private static List<String> playedSounds(GameDriver d) throws Exception {
		// playingStreams is keyed by effect name; its keys are copied and the map is cleared while
		// its monitor is held, so each call reports only the effects played since the previous
		// one.
		Map<?, ?> streams = (Map<?, ?>) field(SoundEngine.getInstance(), "playingStreams");
		synchronized (streams) {
			List<String> names = new ArrayList<String>();
			for (Object k : streams.keySet().toArray()) {
				names.add((String) k);
			}
			streams.clear();
			return names;
		}
	}
}
