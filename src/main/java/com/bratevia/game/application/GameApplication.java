/*
 * Routes the device's touches and keys from the Android activity to the game's input listener when
 * the application listener implements it, and otherwise leaves them to the activity's default
 * handling. Only the first pointer is tracked, and its position is cut down to whole pixels. Back
 * is always consumed, on press and on release, so the system never finishes the activity through
 * it. The press is still offered to the listener first. The public flags are set by the listener
 * for the rest of the game to read.
 */
package com.bratevia.game.application;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.bratevia.game.engine.input.Listener;

/**
 * The engine's activity: a libGDX AndroidApplication whose listener (GamingScenes) also takes the
 * device's input. Touches (screen pixels, y from the top; the listener maps them into the scene)
 * and key presses arrive on the activity's thread and go straight to the listener, which queues
 * them for the render thread.
 */
public class GameApplication extends AndroidApplication {
	/** Set by the listener when a scene has been built and can take input. */
	public boolean sceneReady = false;
	/** Cleared by the listener whenever it starts a scene; nothing sets or reads it otherwise. */
	public boolean sceneBusy = false;
	/** True while the current scene is a run (gameplay). */
	public static boolean inGameScene = false;

	private Listener getInputListener() {
		ApplicationListener listener = getApplicationListener();
		// Null when there is no application listener or it does not take input; the callers below
		// then fall back to Android's own handling.
		return listener instanceof Listener ? (Listener) listener : null;
	}

	/** Every touch on the activity's window goes to the game (the whole window is its surface). */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Listener input = getInputListener();
		if (input == null) {
			return super.dispatchTouchEvent(event);
		}
		// One finger: the first pointer's position.
		int x = (int) event.getX(0);
		int y = (int) event.getY(0);
		// Every branch returns true and super is skipped, so the window's views never see a touch
		// while the game takes input. Extra pointers' down and up actions reach default and are
		// dropped.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			input.touchDown(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			input.touchDragged(x, y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			input.touchUp(x, y);
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Listener input = getInputListener();
		// keyDown is asked first, even for Back, so the game still sees the press before it is
		// swallowed below.
		boolean handled = input != null && input.keyDown(keyCode, event);
		// The game answers Back itself (pause menu in a run, exit question elsewhere), so Back
		// never finishes the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Back release is swallowed too, so neither half of the key reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
