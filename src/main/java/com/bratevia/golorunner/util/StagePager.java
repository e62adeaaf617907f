/*
 * Sprites are filled onto pages through addPage or addStage, which keeps four lists in step: each
 * page's sprites, its ActorGroup layer, its current offset, and a flat list of every sprite.
 * arrangePages or scrollTo set the current page, and each page's target offset is its distance
 * from the current page times PAGE_WIDTH. Every handleInput call then steps each offset toward its
 * target through moveTo, which shifts that page's sprites by the change. isSliding compares
 * offsets with targets and blocks hit tests until the pages rest. Pages are placed at once until
 * arrangePages has run, and slide only after that.
 */
package com.bratevia.golorunner.util;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole-screen pages for the stage screens (world select: one world per page; stage list: ten,
 * then six stage buttons per page). Each page is an ActorGroup of its own, registered with the
 * SceneManager when the page is first used, so it is drawn between the layers the owner added
 * before and after filling the pager. Sprites are given at their place on a page shown on the
 * screen; the pager keeps every other page one page width (the 1140 wide background) to the side
 * and slides the pages when the current one changes.
 *
 * The owner passes every event, null included, to handleInput (also releaseInput) once per frame;
 * that call moves the slide on. Taps on the pages are the owner's: it asks getTouchedPages (also
 * hitStages) for the sprites of the current page under the point.
 */
public class StagePager {

	/** Distance between neighbouring pages. */
	private static final float PAGE_WIDTH = 1140f;

	/** Slide speed in base units per frame. */
	private final float speed;

	/**
	 * groups, pages and offsets are parallel lists indexed by page number; ensurePage grows all
	 * three together and dispose clears them together, so one index is always valid in all of
	 * them.
	 */
	private final ArrayList<ActorGroup> groups = new ArrayList<ActorGroup>();
	private final ArrayList<ArrayList<Sprite>> pages = new ArrayList<ArrayList<Sprite>>();
	/** Every sprite added, in order (the stage buttons of all pages). */
	private final ArrayList<Sprite> stages = new ArrayList<Sprite>();
	/** How far each page is moved from the place its sprites were given at. */
	private final ArrayList<Float> offsets = new ArrayList<Float>();

	/**
	 * scrollTo keeps this within 0 and the last page index.
	 */
	private int current = 0;
	/** False until the pages were first placed; until then a page change is not animated. */
	private boolean arranged = false;

	/**
	 * @param speed how many base units the pages slide per frame when the current page changes
	 *        (320 for the world select, 420 for the stage list)
	 */
	public StagePager(int speed) {
		// The int is kept as a float, so the per-frame step is float math like the offsets.
		this.speed = speed;
	}

	// ---- filling

	/** Adds a sprite to page pageIndex; pages are created as needed. */
	public final void addPage(Sprite sprite, int pageIndex) {
		ensurePage(pageIndex);
		pages.get(pageIndex).add(sprite);
		stages.add(sprite);
		groups.get(pageIndex).add(sprite);
		// A page may already have been moved by the time a sprite is added. For example, page 2
		// with current 0 sits at offset 2280, so a sprite given at x 570 lands at 2850, level with
		// the rest of its page.
		sprite.x += offsets.get(pageIndex);
	}

	public final void addStage(Sprite sprite, int pageIndex) { addPage(sprite, pageIndex); }

	private void ensurePage(int pageIndex) {
		// Adding first to page 3 creates pages 0 to 3, each with offset 0. Each group is
		// registered as a layer as soon as it is made, so its draw order is fixed at that moment.
		while (groups.size() <= pageIndex) {
			ActorGroup group = new ActorGroup();
			groups.add(group);
			pages.add(new ArrayList<Sprite>());
			offsets.add(Float.valueOf(0f));
			try {
				SceneManager.getInstance().addLayer(group);
			} catch (GameException e) {
				// The page stays in all the lists even when registering its layer fails.
				e.printStackTrace();
			}
		}
	}

	// ---- paging

	/** Shows the current page at once (no slide); every other page goes to its side. */
	public final void arrangePages() {
		for (int i = 0; i < pages.size(); i++) {
			// With current 1, page 0 goes to -1140, page 1 to 0 and page 2 to 1140.
			moveTo(i, (i - current) * PAGE_WIDTH);
		}
		arranged = true;
	}

	public final void resetPage() { arrangePages(); }

	/**
	 * Makes page index (kept within the pages there are) the current one. Once the pages have been
	 * placed, the change slides over the next frames; before that they are placed at once.
	 */
	public final void scrollTo(int index) {
		if (pages.isEmpty()) {
			return;
		}
		// With three pages, an index of 5 becomes 2 and -1 becomes 0. Only current changes here,
		// and later handleInput frames move the offsets.
		current = Math.max(0, Math.min(pages.size() - 1, index));
		if (!arranged) {
			arrangePages();
		}
	}

	public final void setPage(int index) { scrollTo(index); }

	public final int getCurrentIndex() {
		return current;
	}

	public final int getPage() { return getCurrentIndex(); }

	/** True while pages are still sliding toward the current one. */
	public final boolean isSliding() {
		for (int i = 0; i < pages.size(); i++) {
			// Exact float equality holds because offsets only ever take whole-number values: the
			// speed is an int and the page width is 1140, so every step and target is exact.
			if (offsets.get(i) != (i - current) * PAGE_WIDTH) {
				return true;
			}
		}
		return false;
	}

	// ---- per frame

	/** Moves the slide on by one frame. The event itself is left to the owner. */
	public final void handleInput(InputEvent event) {
		// Until the pages are arranged, they stay at the places their sprites were given.
		if (!arranged) {
			return;
		}
		for (int i = 0; i < pages.size(); i++) {
			float to = (i - current) * PAGE_WIDTH;
			float at = offsets.get(i);
			if (at != to) {
				// The last step is cut to the distance left. At speed 420, going from page 0 to
				// page 1 moves page 0 from 0 to -420, then -840, then -1140, with a final step of
				// 300.
				float move = Math.min(speed, Math.abs(to - at));
				moveTo(i, at + Math.signum(to - at) * move);
			}
		}
	}

	public final void releaseInput(InputEvent event) { handleInput(event); }

	/**
	 * Sprites of the current page under the event's point, the last added first. Empty while the
	 * pages slide or for a null event.
	 */
	public final List<Sprite> getTouchedPages(InputEvent event) {
		ArrayList<Sprite> hits = new ArrayList<Sprite>();
		// No hits are returned while the pages move, so a button sliding under the point is not
		// tapped.
		if (event == null || pages.isEmpty() || isSliding()) {
			return hits;
		}
		ArrayList<Sprite> page = pages.get(current);
		for (int i = page.size() - 1; i >= 0; i--) {
			Sprite s = page.get(i);
			// A sprite's x and y are treated as its centre, and a point on the box's edge counts
			// as a hit.
			if (Math.abs(event.x - s.x) <= s.width / 2f && Math.abs(event.y - s.y) <= s.height / 2f) {
				hits.add(s);
			}
		}
		return hits;
	}

	public final List<Sprite> hitStages(InputEvent event) { return getTouchedPages(event); }

	// ---- access

	/** Every sprite added, all pages. */
	public final List<Sprite> getStages() {
		// This is the list itself, not a copy.
		return stages;
	}

	/** The page layers, one per page. */
	public final List<ActorGroup> getPageGroups() {
		return groups;
	}

	/** Registers the page layers with the SceneManager again (after it was reset). */
	public final void rebuild() {
		for (ActorGroup group : groups) {
			try {
				SceneManager.getInstance().addLayer(group);
			} catch (GameException e) {
				e.printStackTrace();
			}
		}
	}

	/** Drops the pages. The owner resets the SceneManager itself. */
	public final void dispose() {
		// current and arranged are kept, so once the pager is refilled, page changes slide instead
		// of jumping.
		groups.clear();
		pages.clear();
		stages.clear();
		offsets.clear();
	}

	private void moveTo(int pageIndex, float offset) {
		// Moving by the difference keeps each sprite's place within its page, and the new offset
		// is stored only when something moved.
		float delta = offset - offsets.get(pageIndex);
		if (delta != 0f) {
			for (Sprite s : pages.get(pageIndex)) {
				s.x += delta;
			}
			offsets.set(pageIndex, Float.valueOf(offset));
		}
	}
}
