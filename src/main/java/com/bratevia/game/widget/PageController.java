/*
 * The controller keeps two positions: scroll, where the row is, and target, where it settles. Each
 * handleInput call first updates the press state and target from the event, then eases scroll
 * toward target and rewrites every slot's x. Drags move scroll and target together, so the row
 * tracks the finger. A release or an arrow tap changes only target, so the row glides there over
 * the following frames, which is why the owner must keep calling handleInput with null events.
 */
package com.bratevia.game.widget;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.input.InputEvent;

import java.util.ArrayList;

/**
 * A horizontal list of equal slots ("pages") shown through a window over the list background
 * (950 x 490 centred on 480,276 in every screen that uses it; base units, y up), three slots at
 * a time. The owner
 * builds the slots, hands them to addPage and draws them (and the two arrows) in its own layer;
 * this class only places them: it sets each slot's x, scrolls the row when the player drags it
 * sideways or taps an arrow, and settles it on a slot boundary.
 *
 * The owner feeds every event, null included, to handleInput (also called onInput and onTouch)
 * once per frame, after its own handling. Before that, on a release, it asks isIdle whether the
 * release ends a plain tap on the list: pressed inside the window, not dragged sideways, the row
 * at rest. Only then do the slot buttons react; otherwise the owner looks for its other buttons.
 *
 * The window getters hand out one rectangle (centre x, centre y, width, height in base units,
 * y up: the Sprite mask's terms); each owner copies them into its slots' mask fields.
 */
public class PageController {

	/** The window: the list background's area (centre and size). */
	private static final float WINDOW_X = 480f;
	private static final float WINDOW_Y = 276f;
	private static final float WINDOW_WIDTH = 950f;
	private static final float WINDOW_HEIGHT = 490f;
	/** Slots visible at once, distance between slot centres, centre of the first slot at rest. */
	private static final int VISIBLE = 3;
	private static final float SPACING = 290f;
	/**
	 * 480 - 290 = 190, so at rest slots 0, 1 and 2 sit at 190, 480 and 770, with the middle slot
	 * on the window's centre.
	 */
	private static final float FIRST_X = WINDOW_X - SPACING;
	/** Arrows: at the window's sides, level with the slots. */
	private static final float ARROW_Y = 292f;
	private static final float ARROW_WIDTH = 40f;
	private static final float ARROW_HEIGHT = 72f;
	/**
	 * 480 - 475 + 25 = 30 and 480 + 475 - 25 = 935: each arrow's centre sits 25 units inside the
	 * window's side edge.
	 */
	private static final float PREV_X = WINDOW_X - WINDOW_WIDTH / 2f + 25f;
	private static final float NEXT_X = WINDOW_X + WINDOW_WIDTH / 2f - 25f;
	/** Sideways travel (base units) after which a press counts as a drag. */
	private static final float DRAG_SLOP = 10f;

	/**
	 * Owned here but filled and drawn by the owner; layout rewrites every entry's x.
	 */
	private final ArrayList<Sprite> pages = new ArrayList<Sprite>();
	private final Sprite prevArrow;
	private final Sprite nextArrow;

	/** How far the row is scrolled to the left; 0 shows the first slot at FIRST_X. */
	private float scroll = 0f;
	/** Where the row settles; equal to scroll when at rest. */
	private float target = 0f;

	/**
	 * pressed spans one down to its up; pressedOnList says whether that down fell inside the
	 * window; downX is the press start for the slop test and lastX the last seen x, for per-event
	 * drag deltas.
	 */
	private boolean pressed = false;
	private boolean pressedOnList = false;
	private boolean dragging = false;
	private float downX;
	private float lastX;

	public PageController() {
		prevArrow = new Sprite();
		prevArrow.id = "pager_prev_id";
		prevArrow.x = PREV_X;
		prevArrow.y = ARROW_Y;
		prevArrow.width = ARROW_WIDTH;
		prevArrow.height = ARROW_HEIGHT;
		prevArrow.touchable = true;

		nextArrow = new Sprite();
		nextArrow.id = "pager_next_id";
		nextArrow.x = NEXT_X;
		nextArrow.y = ARROW_Y;
		nextArrow.width = ARROW_WIDTH;
		nextArrow.height = ARROW_HEIGHT;
		nextArrow.touchable = true;
		// One arrow image serves both sides: the next arrow is the previous one mirrored.
		nextArrow.flipX = true;
		// Gives the arrows their first alpha: with no slots, target and maxScroll are both 0, so
		// both arrows start dimmed.
		updateArrows();
	}

	// ---- pages

	/** Appends a slot to the row and places it. */
	public final void addPage(Sprite page) {
		pages.add(page);
		// The new slot is placed using the current scroll; adding a fourth slot raises maxScroll
		// above 0 and so undims the next arrow.
		layout();
	}

	/** The slots in the order they were added (index = the owner's slot number). */
	public final ArrayList<Sprite> getPages() {
		// The live field is returned, so the owner's changes to the list take effect at the next
		// layout.
		return pages;
	}

	public final ArrayList<Sprite> getChildren() { return getPages(); }

	// ---- arrows

	public final Sprite getPrevArrow() {
		return prevArrow;
	}

	public final Sprite getNextArrow() {
		return nextArrow;
	}

	public final Sprite getLeftArrow() { return getPrevArrow(); }

	public final Sprite getRightArrow() { return getNextArrow(); }

	// ---- the window (mask rectangle): centre x, centre y, width, height

	public final float getMaskX() {
		return WINDOW_X;
	}

	public final float getMaskY() {
		return WINDOW_Y;
	}

	public final float getMaskWidth() {
		return WINDOW_WIDTH;
	}

	public final float getMaskHeight() {
		return WINDOW_HEIGHT;
	}

	// ---- state

	/**
	 * True while the current press is a plain tap on the list: it went down inside the window,
	 * has not been dragged sideways, and the row is at rest. Asked by the owner on a release,
	 * before the release is passed here.
	 */
	public final boolean isIdle() {
		// scroll == target is exact float equality, which holds at rest because step assigns
		// target to scroll on arrival.
		return pressed && pressedOnList && !dragging && scroll == target;
	}

	// ---- input, once per frame

	public final void handleInput(InputEvent event) {
		if (event != null) {
			if (event.isDown) {
				pressed = true;
				dragging = false;
				// Both start from this press, so the slop test and the first drag delta measure
				// from here.
				downX = event.x;
				lastX = event.x;
				// A press outside the window is remembered, so dragging it never scrolls the row.
				pressedOnList = inWindow(event.x, event.y);
			} else if (event.isDrag) {
				if (pressed && pressedOnList) {
					// Once the slop is crossed the press stays a drag until release; the travel
					// under the slop is never applied, because lastX kept following it.
					if (!dragging && Math.abs(event.x - downX) > DRAG_SLOP) {
						dragging = true;
					}
					if (dragging) {
						// The row follows the finger; it cannot be pulled past either end.
						scroll = clamp(scroll - (event.x - lastX));
						// Keeping target equal to scroll stops step from pulling the row back
						// while the finger is down.
						target = scroll;
					}
				}
				// Updated on every drag event, even when the press is off the list or not yet a
				// drag.
				lastX = event.x;
			} else if (event.isUp) {
				if (dragging) {
					// A drag settles on the nearest slot boundary.
					target = clamp(Math.round(scroll / SPACING) * SPACING);
				} else if (hit(prevArrow, event.x, event.y)) {
					// Arrow taps step from the rounded target, not from scroll, so repeated taps
					// during a glide add up; at an end the clamp makes a tap do nothing. Only the
					// release point is tested, so a press that ends on an arrow pages even if it
					// started elsewhere.
					target = clamp(Math.round(target / SPACING) * SPACING - SPACING);
				} else if (hit(nextArrow, event.x, event.y)) {
					target = clamp(Math.round(target / SPACING) * SPACING + SPACING);
				}
				// Every release clears the press state, so isIdle stays false until the next down.
				pressed = false;
				pressedOnList = false;
				dragging = false;
			}
		}
		// Runs for null events as well, which lets the glide continue on frames without input.
		step();
		layout();
	}

	public final void onInput(InputEvent event) { handleInput(event); }

	public final void onTouch(InputEvent event) { handleInput(event); }

	// ---- internals

	/** Moves scroll toward target: a third of the way each frame, at least 6 units. */
	private void step() {
		if (scroll != target) {
			float diff = target - scroll;
			// For example, 290 units away the row moves about 96.7, then 64.4, and so on; once a
			// third of the gap drops under 6 it moves 6 per frame, and the last step lands exactly
			// on target.
			float move = Math.max(Math.abs(diff) / 3f, 6f);
			if (move >= Math.abs(diff)) {
				scroll = target;
			} else {
				scroll += Math.signum(diff) * move;
			}
		}
	}

	private void layout() {
		for (int i = 0; i < pages.size(); i++) {
			// Each slot sits SPACING to the right of the one before, and the whole row is shifted
			// left by scroll; slot 3 at scroll 290 is at 190 + 870 - 290 = 770.
			pages.get(i).x = FIRST_X + i * SPACING - scroll;
		}
		updateArrows();
	}

	/** An arrow that cannot move the row any further is dimmed. */
	private void updateArrows() {
		// Compared with target rather than scroll, so an arrow dims as soon as the row is headed
		// for that end, before the glide finishes.
		prevArrow.alpha = target > 0f ? 1.0f : 0.3f;
		nextArrow.alpha = target < maxScroll() ? 1.0f : 0.3f;
	}

	private float maxScroll() {
		// With three or fewer slots this is 0 and the row cannot move; with five slots it is 2 *
		// 290 = 580.
		return Math.max(0, pages.size() - VISIBLE) * SPACING;
	}

	private float clamp(float value) {
		return Math.max(0f, Math.min(maxScroll(), value));
	}

	private static boolean inWindow(float x, float y) {
		// Both edges are inclusive: the window spans x 5..955 and y 31..521.
		return Math.abs(x - WINDOW_X) <= WINDOW_WIDTH / 2f && Math.abs(y - WINDOW_Y) <= WINDOW_HEIGHT / 2f;
	}

	private static boolean hit(Sprite s, float x, float y) {
		// The sprite's x and y are treated as its centre, the same terms the window uses.
		return Math.abs(x - s.x) <= s.width / 2f && Math.abs(y - s.y) <= s.height / 2f;
	}
}
