package com.bratevia.golorunner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.gamescenes.GamingScenes;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the phone's part in tests: starts GoloRunnerStart (on the test's display, 960x640 points =
 * base coordinates, y from the top), hands it taps and Back presses, and runs the game's frames.
 * End every test with {@link #stop()}: it pauses the game without finishing it (finishing would
 * dispose GamingScenes, which exits the process).
 */
public final class GameDriver {
	public final ActivityController<GoloRunnerStart> controller;
	public final GoloRunnerStart activity;
	public final GamingScenes game;

	private GameDriver(ActivityController<GoloRunnerStart> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.game = (GamingScenes) activity.getApplicationListener();
	}

	/** Writes save values before the game starts (the save helper reads prefs "save"). */
	public static void presetSave(Map<String, String> values) {
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	/** Starts the game and waits until the title scene (after the logo) stands. */
	public static GameDriver start() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameDriver driver = new GameDriver(Robolectric.buildActivity(GoloRunnerStart.class).setup());
		driver.until(() -> driver.scene() != null && !driver.sceneName().equals("LogoScene"), 90000);
		return driver;
	}

	public GameScene scene() {
		return game.getCurrentScene();
	}

	public String sceneName() {
		GameScene scene = scene();
		return scene == null ? "" : scene.getClass().getSimpleName();
	}

	/** Runs frames until the condition holds or the time is up; answers the condition. */
	public boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(20);
		}
		return condition.getAsBoolean();
	}

	/** Waits until the named scene stands (true) or the time is up (false). */
	public boolean untilScene(String name, long timeoutMs) throws InterruptedException {
		return until(() -> name.equals(sceneName()), timeoutMs);
	}

	/** Lets the game run for ms, the main looper answering messages meanwhile. */
	public void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		} while (System.currentTimeMillis() < end);
	}

	/** A tap at screen point (x, y), y from the top, then a short settle. */
	public void tap(int x, int y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(down, MotionEvent.ACTION_UP, x, y);
		run(400);
	}

	public void back() throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		run(400);
	}

	private void touch(long downTime, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Pauses the game (the render loop stops) without finishing the activity. */
	public void stop() {
		controller.pause();
	}
}
