/*
 * Drives the real activity under Robolectric. start() builds GoloRunnerStart, and each action
 * (tap, drag, Back, purchase message) is dispatched to it. After each action, run() advances the
 * main looper in 16 ms steps while real time passes, so frames and posted messages go on. The
 * waiting helpers poll a condition between such runs and return whether it came true instead of
 * failing. Reflection helpers read private state and reset the statics a new process would start
 * with, so tests can fake a restart over the same app data. Coordinates are screen points with y
 * from the top, which equal base units on the test's display.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.BaseScreen;
import com.bratevia.golorunner.ui.ScreenStack;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedList;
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
	/**
	 * Kept so stop() can pause this same activity.
	 */
	public final ActivityController<GoloRunnerStart> controller;
	public final GoloRunnerStart activity;
	/**
	 * The activity's application listener; the waiting helpers read its current scene.
	 */
	public final GamingScenes game;

	private GameDriver(ActivityController<GoloRunnerStart> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.game = (GamingScenes) activity.getApplicationListener();
	}

	/** Writes save values before the game starts (the save helper reads prefs "save"). */
	public static void presetSave(Map<String, String> values) {
		// commit writes at once, so the values are stored before start() builds the activity and
		// the save is read.
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("save", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	/** {@link #presetSave(Map)} with the values given as key, value, key, value, ... */
	public static void presetSave(String... keysAndValues) {
		Map<String, String> values = new HashMap<String, String>();
		// Reads the values in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key. A repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		presetSave(values);
	}

	/** Starts the game and waits until the title scene (after the logo) stands. */
	public static GameDriver start() throws InterruptedException {
		// Tracks ten minutes long, as music is: Robolectric's looping player schedules two events
		// at each loop's end, so short looping tracks flood the main looper.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// setup() takes the activity through create, start and resume, so the game begins running
		// its frames.
		GameDriver driver = new GameDriver(Robolectric.buildActivity(GoloRunnerStart.class).setup());
		// The result is not asserted: after 90 s the driver is returned with whatever scene
		// stands, and the caller checks further. The null test comes first because an empty name
		// never equals LogoScene.
		driver.until(() -> driver.scene() != null && !driver.sceneName().equals("LogoScene"), 90000);
		return driver;
	}

	public GameScene scene() {
		return game.getCurrentScene();
	}

	public String sceneName() {
		GameScene scene = scene();
		// Empty while no scene is current, so name comparisons need no null check.
		return scene == null ? "" : scene.getClass().getSimpleName();
	}

	/** Runs frames until the condition holds or the time is up; answers the condition. */
	public boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Checks the condition before each 20 ms run and once more after the deadline, so a change
		// during the last run still counts. A timeout of 0 gives a single check.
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
		// The do-while makes even ms 0 take one 16 ms step. idleFor moves the main looper's clock
		// and runs what falls due, and the sleep lets wall-clock time pass, which the deadline is
		// measured on.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		} while (System.currentTimeMillis() < end);
	}

	/** A tap at screen point (x, y), y from the top, then a short settle. */
	public void tap(int x, int y) throws InterruptedException {
		// Down and up share the down time, which marks them as one gesture. The 100 ms hold gives
		// the game a few frames to see the press before the release.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(down, MotionEvent.ACTION_UP, x, y);
		run(400);
	}

	public void back() throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Down and up are sent 50 ms apart, like a real press.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		run(400);
	}

	/** A finger moved from (x1, y1) to (x2, y2) in screen points, as the launcher's drag. */
	public void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		run(32);
		for (int i = 1; i <= 12; i++) {
			// Twelve moves, evenly spaced. Multiplying before the integer division makes the last
			// move land exactly on x2. From x 100 to 400, the first move is at 100 + 300*1/12 =
			// 125.
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 12, y1 + (y2 - y1) * i / 12);
			run(32);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		run(400);
	}

	/** One MotionEvent (action) at screen point (x, y) of the gesture begun at downTime. */
	public void touch(long downTime, int action, int x, int y) {
		// metaState is 0. The event time is now, so later moves of a gesture carry later times.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// recycle hands the event back to MotionEvent's pool after dispatch, so it must not be
		// used afterwards.
		event.recycle();
	}

	/** A dialog's OK (right) button. */
	public void tapDialogOk() throws InterruptedException {
		tap(600, 440);
	}

	/** A dialog's cancel (left) button. */
	public void tapDialogCancel() throws InterruptedException {
		tap(360, 440);
	}

	/** A one-button notice's button (centred). */
	public void tapDialogOnlyButton() throws InterruptedException {
		tap(480, 440);
	}

	/**
	 * Title -> main menu: the title settles for titleMs, a tap on it, RunScene within timeoutMs
	 * (asserted), then menuMs for the menu's buttons to slide in.
	 */
	public void toMenu(long titleMs, long timeoutMs, long menuMs) throws InterruptedException {
		run(titleMs);
		// The tap at the screen's centre is what leaves the title; the assertion fails the test if
		// RunScene does not come within timeoutMs.
		tap(480, 320);
		assertTrue(untilScene("RunScene", timeoutMs));
		run(menuMs);
	}

	/** Title -> main menu -> the stage button -> the open world's stage list, settled. */
	public void toStageList() throws InterruptedException {
		toMenu(2500, 60000, 2500);
		// First the stage button on the menu, then, once StageSelectScene stands, the open world's
		// entry at (480, 300).
		tap(767, 578);
		assertTrue(untilScene("StageSelectScene", 60000));
		run(1500);
		tap(480, 300);
		assertTrue(untilScene("StageDetailScene", 60000));
		run(1500);
	}

	/** The current scene's logic (its field "logic"), asserted present. */
	public Object logic() throws Exception {
		// Found anywhere in the scene's class chain; a null value fails the test here.
		Object logic = field(scene(), "logic");
		assertNotNull(logic);
		return logic;
	}

	/** Pauses the game (the render loop stops) without finishing the activity. */
	public void stop() {
		controller.pause();
	}

	/** A field's value by reflection, declared in the object's class or a superclass. */
	public static Object field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	/** A field declared in c or a superclass of it, read from o (null for a static field). */
	public static Object field(Object o, Class<?> c, String name) throws Exception {
		// Walks from c up to Object, and the first class declaring the name wins, so a subclass
		// field hides a same-named one above it. Only NoSuchFieldException moves the walk on;
		// access errors propagate.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may hold it
			}
		}
		// Thrown once no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	/** The text of owner's Sprite field (a label's shown value). */
	public static String spriteText(Object owner, String sprite) throws Exception {
		// Throws ClassCastException if the field holds no Sprite, and NullPointerException if it
		// is null.
		return ((Sprite) field(owner, sprite)).text;
	}

	/** The screen on top of the ScreenStack (a dialog or shop over the scene), or null. */
	public static BaseScreen topScreen() throws Exception {
		// The list's first element is read as the top of the stack.
		LinkedList<?> stack = (LinkedList<?>) field(ScreenStack.getInstance(), "screenStack");
		return stack.isEmpty() ? null : (BaseScreen) stack.getFirst();
	}

	/** The SoundEngine's music player. */
	public static MediaPlayer musicPlayer() throws Exception {
		// musicPlayer is static, so no object is passed.
		return (MediaPlayer) field(null, SoundEngine.class, "musicPlayer");
	}

	/** Releases the SoundEngine, as a new process has none (none there yet: nothing to do). */
	public static void releaseSoundEngine() {
		try {
			// getInstance throws GameException while no engine exists; that case means there is
			// nothing to release.
			SoundEngine.getInstance().release();
		} catch (GameException e) {
			// none yet
		}
	}

	/** The save's statics as a new process starts them (the app data stays). */
	public static void resetSaveStatics() {
		// These statics outlive an activity within one test JVM. Clearing them and setting loaded
		// false makes the next loadSave read the app data again, as a new process would.
		SaveManager.weapons.clear();
		SaveManager.loaded = false;
		HeroController.roleIndex = 0;
		HeroController.equippedWeapon = null;
	}

	/** A weapon of role 0 as the save's "wps" list holds it (JSON), for presetSave. */
	public static String weaponJson(String id, int score, boolean equipped) {
		// equipped is concatenated as true or false, valid JSON literals. Spd is written as a
		// string and the other stats as numbers.
		return "{\"ID\":\"" + id + "\",\"Name\":\"铁剑\",\"SubTyp\":\"\",\"Typ\":1,\"Atk\":20,\"RakScore\":" + score
				+ ",\"Rak\":0,\"Hitback\":8,\"Rag\":30,\"Cri\":5,\"category\":0,\"durability\":100,\"Spd\":\"1.0\",\"Equiped\":"
				+ equipped + ",\"NotOwn\":false}";
	}

	/** Sends the purchase message (259) with the pack's pay code and lets the main looper answer it. */
	public static void purchase(GoloRunnerStart start, String payCode) {
		// Sent through the activity's handler so the purchase runs on the main looper; idle() then
		// processes it and anything it posts before returning.
		Message msg = new Message();
		msg.what = 259;
		msg.obj = payCode;
		start.handler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
