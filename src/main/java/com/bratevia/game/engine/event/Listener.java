/*
 * Lets engine parts react to a new drawing-surface size and, if they override moveBy, be shifted
 * by an offset.
 */
package com.bratevia.game.engine.event;

/**
 * An engine part told about changes of the drawing surface. Layers that listen (the stage
 * pages) can also be moved by moveBy, which shifts them by (x, y).
 */
public interface Listener {
	void onResize(float width, float height);

	/** Moves the listener by (x, y); listeners without a position ignore it. */
	default void moveBy(float x, float y) {
	}
}
