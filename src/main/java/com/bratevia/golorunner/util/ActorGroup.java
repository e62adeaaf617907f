/*
 * Adds touch handling to a sprite layer. hitTest walks the layer's sprites from last to first and
 * each sprite's children before the sprite itself, placing children by their parent's point and
 * the content scale built up so far, and returns every shown button whose box holds the point.
 * handleInput keeps the first hit as the pressed button from a touch down until the touch is
 * lifted. The one-line methods are further names that forward to hitTest or handleInput.
 */
package com.bratevia.golorunner.util;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.bratevia.game.engine.event.Listener;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.input.InputEvent;

/**
 * A layer whose sprites take touches: the hit tests list the buttons under a point, topmost
 * first (children before their parent, later sprites before earlier ones). A button is a shown
 * sprite with its button flag set; while the group is blocked no hit test finds anything.
 */
public class ActorGroup extends ActorView implements Listener {
	/** Set while a dialog above the group takes the input. */
	public boolean blocked = false;
	/** The button held down since the last touch down, drawn pressed by SceneManager. */
	private Sprite pressed = null;

	public final ArrayList<Sprite> hitTest(float x, float y) {
		ArrayList<Sprite> hits = new ArrayList<Sprite>();
		// A blocked group returns an empty list, never null, so callers can test isEmpty.
		if (this.blocked) {
			return hits;
		}
		// Walking from the end of the list puts sprites added later, which are drawn later, first
		// in the result.
		for (int i = this.sprites.size() - 1; i >= 0; i--) {
			collect(this.sprites.get(i), 0, 0, 1.0f, false, x, y, hits);
		}
		return hits;
	}

	public final ArrayList<Sprite> findAt(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> findSprites(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> findSpritesAt(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> getActorsAt(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> getSpritesAt(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> hitActors(float x, float y) { return hitTest(x, y); }
	public final ArrayList<Sprite> hitSprites(float x, float y) { return hitTest(x, y); }

	private static void collect(Sprite s, float parentX, float parentY, float parentScale, boolean child,
			float x, float y, ArrayList<Sprite> hits) {
		if (s == null || !s.isShown()) {
			return;
		}
		// A top-level sprite uses its own x and y; a child sits at its parent's point plus its
		// child offset times the scale built up so far, so a parent at (100, 50) with scale 0.5
		// and a child offset of (40, 20) gives (120, 60).
		float cx = child ? parentX + s.getChildX() * parentScale : s.getX();
		float cy = child ? parentY + s.getChildY() * parentScale : s.getY();
		if (s.hasMask()) {
			float[] m = s.getMask();
			// A mask is a box centred on (m[0], m[1]) and m[2] by m[3] in size; a point outside it
			// skips the sprite and all its children.
			if (Math.abs(x - m[0]) > m[2] / 2 || Math.abs(y - m[1]) > m[3] / 2) {
				return;
			}
		}
		Sprite[] children = s.getChildren();
		if (children != null) {
			// Each level multiplies in its own content scale, so a grandchild under content scales
			// 2 and 0.5 is placed at scale 1.
			float scale = parentScale * s.getContentScale();
			for (int i = children.length - 1; i >= 0; i--) {
				collect(children[i], cx, cy, scale, true, x, y, hits);
			}
		}
		// Children were collected first, so a button comes after any of its hit children; its box
		// is its size times the scale of the level it sits in, centred on (cx, cy), with the edges
		// included.
		if (s.isButton()) {
			float[] size = sizeOf(s);
			if (Math.abs(x - cx) <= size[0] * parentScale / 2 && Math.abs(y - cy) <= size[1] * parentScale / 2) {
				hits.add(s);
			}
		}
	}

	/** Size in base units: the sprite's own, else its region's. */
	public static float[] sizeOf(Sprite s) {
		float w = s.getWidth();
		float h = s.getHeight();
		// A side that is 0 is taken from the texture region named by getImage and the other side
		// is kept; if the lookup fails the zeros remain, and a zero-sized button is hit only
		// exactly at its centre.
		if (w == 0 || h == 0) {
			String key = s.getImage();
			if (key != null) {
				try {
					TextureRegion region = AssetManager.getInstance().getRegion(key);
					if (region != null) {
						if (w == 0) {
							w = region.getRegionWidth();
						}
						if (h == 0) {
							h = region.getRegionHeight();
						}
					}
				} catch (GameException e) {
					// no assets yet: the sprite's own size is all there is
				}
			}
		}
		return new float[] { w, h };
	}

	/**
	 * Press feedback: a touch down holds the topmost button under it until the touch is lifted.
	 * Callers act on their own hit tests; a null event changes nothing.
	 */
	public final void handleInput(InputEvent event) {
		if (event == null) {
			return;
		}
		if (event.isDown) {
			ArrayList<Sprite> hits = hitTest(event.x, event.y);
			// The first hit is the topmost button; a touch down that hits no button clears the
			// pressed one.
			this.pressed = hits.isEmpty() ? null : hits.get(0);
		} else if (event.isUp || this.blocked) {
			// A drag keeps the pressed button unless the group has become blocked since the touch
			// down.
			this.pressed = null;
		}
	}

	public final void dispatch(InputEvent event) { handleInput(event); }
	public final void dispatchInput(InputEvent event) { handleInput(event); }
	public final void onInput(InputEvent event) { handleInput(event); }
	public final void onTouch(InputEvent event) { handleInput(event); }

	public final Sprite getPressed() {
		return this.pressed;
	}

	/** Moves every sprite of the group by (dx, dy). */
	public final void translate(float dx, float dy) {
		for (Sprite s : this.sprites) {
			// Moves only the sprites' own x and y; in hit tests children move with them, since
			// their points are computed from the parent's.
			s.x += dx;
			s.y += dy;
		}
	}

	/** The stage pages are moved as listeners, like translate. */
	@Override
	public final void moveBy(float dx, float dy) {
		translate(dx, dy);
	}

	@Override
	public final void onResize(float width, float height) {
	}
}
