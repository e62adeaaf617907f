/*
 * The contract between activity and game for raw touches in screen pixels and key presses, each
 * answering whether it consumed the event.
 */
package com.bratevia.game.engine.input;

import android.view.KeyEvent;

/**
 * Receives the device's touches (screen pixels, y from the top) and keys from the activity.
 * Each method answers whether it handled the event.
 */
public interface Listener {
	boolean touchDown(int x, int y);

	boolean touchUp(int x, int y);

	boolean touchDragged(int x, int y);

	boolean keyDown(int keycode, KeyEvent event);
}
