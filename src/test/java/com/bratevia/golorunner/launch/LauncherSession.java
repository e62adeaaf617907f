/*
 * Plays a game session from typed commands. session() optionally presets the save, builds
 * GoloRunnerStart with Robolectric, runs frames until the first scene after LogoScene, and then
 * loops over standard input. tap, drag and back are each followed by settle() and then report();
 * wait only runs time before its report. run() is the one clock: it advances the main looper in
 * FRAME_MS steps of scheduled time while sleeping as long in real time, so both the main-thread
 * work the game posts and the separate render thread move forward. report() keeps cursors in
 * logIndex, toastCount and lastSave, so each report lists only new log lines, toasts and save
 * changes. Android dialogs take taps and back keys directly, while dialogs the game draws itself
 * are only read, from ScreenStack by reflection.
 */
package com.bratevia.golorunner.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.GameDriver;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.hud.ResultScreen;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.GameplayScene;
import com.bratevia.golorunner.guide.GuideState;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.ScreenStack;
import com.bratevia.golorunner.util.ActorView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part of a session, run by {@link Launcher} (not a test): starts GoloRunnerStart on
 * a 960x640 landscape display, lets the game run, and reads lines from standard input:
 * tap X Y | drag X1 Y1 X2 Y2 | back | wait MS (screen points, y from the top). Each line is
 * handed to the activity as MotionEvents or KeyEvents (to the dialog on top, when one shows);
 * then the current scene, dialog, toast, started activity and the app's log are printed.
 * -Dlauncher.save=FILE starts from that save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class LauncherSession {
	/**
	 * One frame step, about 60 per second; used both as the looper step and as the real sleep.
	 */
	private static final long FRAME_MS = 16;
	/** Frames the game runs after each line (and after a scene change) before the report. */
	private static final long SETTLE_FRAMES = 36;
	/** The longest the game runs after a line before the report. */
	private static final long SETTLE_MAX_MS = 10000;
	/** The longest the logo may take to load at the start. */
	private static final long START_MS = 90000;

	private ActivityController<GoloRunnerStart> controller;
	private GoloRunnerStart activity;
	/**
	 * Report cursors. logIndex is the first ShadowLog entry not yet printed, toastCount is the
	 * shown-toast count at the last report, and lastSave is the last printed save summary.
	 */
	private int logIndex = 0;
	private int toastCount = 0;
	private String lastSave = "";
	/** Framework tags left out of the printed log. */
	private static final List<String> QUIET_TAGS = Arrays.asList("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher");

	@Test
	public void session() throws Exception {
		// The phone's decoder: every sound and music file is ten minutes long (Robolectric's looping
		// player schedules two events at each loop's end, so short looping tracks flood the looper).
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// -Dlauncher.save=FILE: the phone's save at the start, as key=value lines (a properties file).
		String saveFile = System.getProperty("launcher.save");
		// The save is preset before the activity is built, so the game starts from it. The
		// properties are copied into a map because presetSave takes Map<String, String>.
		if (saveFile != null) {
			Properties save = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(saveFile), StandardCharsets.UTF_8)) {
				save.load(in);
			}
			Map<String, String> values = new HashMap<String, String>();
			for (String key : save.stringPropertyNames()) {
				values.put(key, save.getProperty(key));
			}
			GameDriver.presetSave(values);
		}
		// setup() runs create, start and resume; the render thread starts only once the main
		// looper runs what the activity posted, which the loop below does through run().
		controller = Robolectric.buildActivity(GoloRunnerStart.class).setup();
		activity = controller.get();
		System.out.println("GoloRunnerStart started, display "
				+ activity.getResources().getDisplayMetrics().widthPixels + "x"
				+ activity.getResources().getDisplayMetrics().heightPixels);
		// Let the logo show and load, until the scene after it (or the render thread stops).
		long end = System.currentTimeMillis() + START_MS;
		String shown = null;
		// Stops at the first scene other than LogoScene, at START_MS or when the render thread
		// fails. The scene is null until the game's listener and scene exist, and each new scene
		// name is reported once.
		while (System.currentTimeMillis() < end && activity.getRenderFailure() == null) {
			String scene = sceneName();
			if (scene != null && !scene.equals(shown)) {
				report("scene " + scene);
				shown = scene;
			}
			if (scene != null && !scene.equals("LogoScene")) {
				break;
			}
			run(FRAME_MS);
		}
		settle();
		report("ready; commands: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped, so a prepared command file can be
			// piped in.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Extra words are ignored. A missing argument ("tap 10") throws
			// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException; both
			// are caught below and print the usage line instead of ending the session.
			String[] w = line.split("\\s+");
			try {
				switch (w[0]) {
				case "tap":
					tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					settle();
					break;
				case "drag":
					drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					settle();
					break;
				case "back":
					back();
					settle();
					break;
				case "wait":
					run(Long.parseLong(w[1]));
					break;
				default:
					System.out.println("? " + line + " (commands: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS)");
					// Skips the report, since nothing ran.
					continue;
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				System.out.println("? " + line + " (commands: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS)");
				continue;
			}
			report(line);
			// Checked after the report, so the report still shows what led to the exit. pause,
			// stop and destroy then let the game dispose, and returning ends the test, after which
			// Launcher exits.
			if (activity.isFinishing()) {
				System.out.println("activity finished: the game exits");
				System.out.flush();
				// As the phone does: the finishing activity pauses, the game disposes and exits.
				controller.pause().stop().destroy();
				return;
			}
		}
		System.out.println("end of input");
	}

	/**
	 * An Android dialog on top takes the tap instead of the game. Otherwise DOWN and UP share one
	 * downTime 100 ms apart, so the game sees a single short press.
	 */
	private void tap(int x, int y) {
		Dialog dialog = topDialog();
		if (dialog != null) {
			tapDialog(dialog, x, y);
			return;
		}
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(down, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Moves in 12 evenly spaced MOVE events with integer division, two frames apart; from (0,0) to
	 * (120,60), for example, the first move lands on (10,5).
	 */
	private void drag(int x1, int y1, int x2, int y2) {
		if (topDialog() != null) {
			System.out.println("(a dialog is showing: drag ignored)");
			return;
		}
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		run(FRAME_MS * 2);
		int steps = 12;
		for (int i = 1; i <= steps; i++) {
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			run(FRAME_MS * 2);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
	}

	private void touch(long downTime, int action, int x, int y) {
		// Points go in as pixels, which the mdpi qualifier makes equal to screen points. The event
		// is recycled after dispatch because obtain takes it from the pool.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void back() {
		long now = SystemClock.uptimeMillis();
		// Both events are built with the same down time; the up's event time is 50 ms later, but
		// both are sent at once.
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		KeyEvent up = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
		Dialog dialog = topDialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(down);
			activity.dispatchKeyEvent(up);
		}
	}

	/** A tap on a dialog lands on the button under it (the dialog is the window on top). */
	private void tapDialog(Dialog dialog, int x, int y) {
		// Only AlertDialog buttons can be hit, tried in the order positive, negative, neutral.
		// After a click the main looper is idled so that work posted by the click handler runs
		// before the report.
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.isShown() && contains(button, x, y)) {
					button.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		System.out.println("(the tap hits no button of the dialog)");
	}

	private static int[] bounds(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new int[] { location[0], location[1], view.getWidth(), view.getHeight() };
	}

	private static boolean contains(View view, int x, int y) {
		int[] b = bounds(view);
		// The bounds are half-open: a button at x 100, 50 wide, takes taps at 100 to 149 only.
		return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
	}

	private static Dialog topDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered; once it is dismissed this gives null, even if an
		// earlier dialog still shows.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Lets the game run SETTLE_FRAMES frames, and as many again after each scene change. */
	private void settle() {
		long end = System.currentTimeMillis() + SETTLE_MAX_MS;
		long first = frameId();
		String scene = sceneName();
		long sceneSince = first;
		while (System.currentTimeMillis() < end && activity.getRenderFailure() == null) {
			run(FRAME_MS);
			String now = sceneName();
			if (!Objects.equals(now, scene)) {
				scene = now;
				sceneSince = frameId();
			}
			if (frameId() - first >= SETTLE_FRAMES && frameId() - sceneSince >= SETTLE_FRAMES) {
				return;
			}
		}
	}

	private static long frameId() {
		// 0 until the render thread has installed Gdx.graphics.
		return Gdx.graphics == null ? 0 : Gdx.graphics.getFrameId();
	}

	/** Lets the game run for ms while the main looper handles what the game posts to it. */
	private void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs at least one step, so "wait 0" still advances one frame. The final
		// idle() runs whatever is due at the new time.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String sceneName() {
		ApplicationListener listener = activity.getApplicationListener();
		if (!(listener instanceof GamingScenes)) {
			return null;
		}
		GameScene scene = ((GamingScenes) listener).getCurrentScene();
		return scene == null ? null : scene.getClass().getSimpleName();
	}

	private boolean pauseMenuShown() {
		ApplicationListener listener = activity.getApplicationListener();
		if (!(listener instanceof GamingScenes)) {
			return false;
		}
		GameScene scene = ((GamingScenes) listener).getCurrentScene();
		try {
			return scene instanceof GameplayScene && ((GameplayScene) scene).isOverlayShown();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** " (results, mode N)" while a run's result screen shows (0 cleared or settled, 1 fell, 2 died), else "". */
	private String resultShown() {
		ApplicationListener listener = activity.getApplicationListener();
		GameScene scene = listener instanceof GamingScenes ? ((GamingScenes) listener).getCurrentScene() : null;
		// Reads private fields by reflection. Any other scene, or a null scene or controller, ends
		// in an exception, which gives "".
		try {
			Field logic = GameplayScene.class.getDeclaredField("logic");
			logic.setAccessible(true);
			Field result = GameplayScreen.class.getDeclaredField("resultController");
			result.setAccessible(true);
			ResultScreen screen = (ResultScreen) result.get(logic.get(scene));
			return screen.isRunning() ? " (results, mode " + screen.getMode() + ")" : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The screen on top of the ScreenStack (a dialog drawn by the game) with a dialog's texts, or null. */
	private static String topScreen() {
		try {
			Field field = ScreenStack.class.getDeclaredField("screenStack");
			field.setAccessible(true);
			List<?> stack = (List<?>) field.get(ScreenStack.getInstance());
			if (stack == null || stack.isEmpty()) {
				return null;
			}
			// Element 0 is taken as the top of the stack.
			Object top = stack.get(0);
			StringBuilder sb = new StringBuilder(top.getClass().getSimpleName());
			if (top instanceof DialogScreen) {
				Field labels = DialogScreen.class.getDeclaredField("textLabels");
				labels.setAccessible(true);
				for (Sprite label : ((ActorView) labels.get(top)).getSprites()) {
					sb.append(" \"").append(label.text).append('"');
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** The save's counters, open stages, weapon count and records, as the phone stores them. */
	private String saveSummary() {
		SharedPreferences save = activity.getSharedPreferences("save", Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "c", "g", "i", "s1" }) {
			sb.append(key).append('=').append(save.getString(key, "")).append(' ');
		}
		// Counts "ID" keys in the wps text. The -1 limit keeps trailing empty pieces, so two
		// weapons give three pieces and a count of 2, and an empty wps gives one piece and a count
		// of 0.
		sb.append("weapons=").append(save.getString("wps", "").split("\"ID\"", -1).length - 1);
		return sb.append(" record=").append(activity.getSharedPreferences("record", Context.MODE_PRIVATE).getAll()).toString();
	}

	private void report(String title) {
		StringBuilder out = new StringBuilder();
		out.append("> ").append(title).append('\n');
		String screen = topScreen();
		// The tutorial's touch range is its centre plus or minus half its width, cut to int;
		// centre 480 and width 100 print 430..530.
		out.append("scene: ").append(sceneName()).append(pauseMenuShown() ? " (pause menu)" : "").append(resultShown())
				.append(GuideState.guideEnabled ? " (tutorial prompt: touch x " + (int) (GuideState.touchCenterX - GuideState.touchWidth / 2)
						+ ".." + (int) (GuideState.touchCenterX + GuideState.touchWidth / 2) + ")" : "")
				.append(screen != null ? " + screen " + screen : "").append('\n');
		Dialog dialog = topDialog();
		if (dialog != null && dialog instanceof AlertDialog) {
			out.append("dialog: \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" \"")
					.append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				android.widget.Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.isShown()) {
					int[] b = bounds(button);
					// Button positions are printed so that a following tap can aim at them.
					out.append(" [").append(button.getText()).append(" at ").append(b[0]).append(',').append(b[1])
							.append(' ').append(b[2]).append('x').append(b[3]).append(']');
				}
			}
			out.append('\n');
		}
		String save = saveSummary();
		if (!save.equals(lastSave)) {
			lastSave = save;
			out.append("save: ").append(save).append('\n');
		}
		// If several toasts showed since the last report, only the latest text is printed.
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Intent started;
		// Drains the started-activity queue, so each start is printed once.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			out.append("started: ").append(started.getAction());
			// A chooser carries its target intent in EXTRA_INTENT, so the target's text is shown
			// when there is one.
			Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
			Intent shown = inner != null ? inner : started;
			if (shown.getStringExtra(Intent.EXTRA_TEXT) != null) {
				out.append(" \"").append(shown.getStringExtra(Intent.EXTRA_TEXT)).append('"');
			}
			out.append('\n');
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logIndex < logs.size(); logIndex++) {
			ShadowLog.LogItem item = logs.get(logIndex);
			if (QUIET_TAGS.contains(item.tag)) {
				continue;
			}
			out.append("log ").append(level(item.type)).append('/').append(item.tag).append(": ").append(item.msg);
			if (item.throwable != null) {
				out.append(" (").append(item.throwable).append(')');
			}
			out.append('\n');
		}
		// Once set, the failure is printed with every later report.
		if (activity.getRenderFailure() != null) {
			out.append("render thread stopped: ").append(activity.getRenderFailure()).append('\n');
		}
		System.out.print(out);
		System.out.flush();
	}

	private static String level(int type) {
		switch (type) {
		case Log.VERBOSE:
			return "V";
		case Log.DEBUG:
			return "D";
		case Log.INFO:
			return "I";
		case Log.WARN:
			return "W";
		case Log.ERROR:
			return "E";
		default:
			// ASSERT and any unknown type print as A.
			return "A";
		}
	}
}
