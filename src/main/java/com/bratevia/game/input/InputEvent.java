/*
 * Plain mutable holder for one touch: integer coordinates, flags for its kind and a consumed flag,
 * with no behaviour of its own.
 */
package com.bratevia.game.input;

/**
 * One touch in base coordinates (960x640, y up from the bottom), queued by the scenes and handed to
 * the game logic once per frame. Exactly one of isDown, isUp, isDrag is set by the creator.
 */
public class InputEvent {
	public int x;
	public int y;
	public boolean isDown;
	public boolean isUp;
	public boolean isDrag;
	/** Set by a handler that used the event up. */
	public boolean consumed;
}
