/*
 * Checks ActorGroup.hitTest on sprites built by hand, where x and y give the centre and width and
 * height the extent. Only sprites that carry a button flag, are visible and sit in an unblocked
 * group are returned. Overlapping hits come back topmost first, a parent's hit children come
 * before the parent, and the parent's mask limits where its children can be hit.
 */
package com.bratevia.golorunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.util.ActorGroup;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Hit tests (base units, y up): only shown sprites with a button flag, inside their size, none
 * while the group is blocked; topmost first, a parent's children before it, nothing outside its mask.
 */
public class HitTestTest {

	/**
	 * x and y are the centre: box(100, 100, 50, 40) covers x 75 to 125 and y 80 to 120.
	 */
	private static Sprite box(float x, float y, float w, float h) {
		Sprite s = new Sprite();
		s.x = x;
		s.y = y;
		s.width = w;
		s.height = h;
		return s;
	}

	@Test
	public void onlyShownButtonsOfAnOpenGroupAreHit() {
		ActorGroup group = new ActorGroup();
		Sprite background = box(100, 100, 50, 40);
		Sprite button = box(100, 100, 50, 40);
		button.touchable = true;
		// The background covers the same box but has no flag, so only the button comes back.
		group.addSprite(background);
		group.addSprite(button);
		assertEquals(Arrays.asList(button), group.hitTest(110, 110));
		assertEquals(Arrays.asList(button), group.hitTest(125, 120)); // on the corner
		// One past the right edge and one past the top both miss; the edges themselves count.
		assertTrue(group.hitTest(126, 100).isEmpty());
		assertTrue(group.hitTest(100, 121).isEmpty());

		// The flag under each name the screens give it.
		button.touchable = false;
		assertTrue(group.hitTest(110, 110).isEmpty());
		String[] flags = { "clickable", "enabled", "pinned", "keepOnScreen", "highlighted", "isPrimary", "pressable" };
		for (String flag : flags) {
			Sprite b = box(100, 100, 50, 40);
			try {
				// Each flag is set alone on a fresh sprite in a fresh group, showing that flag by
				// itself makes a hit.
				Sprite.class.getField(flag).setBoolean(b, true);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(flag, e);
			}
			ActorGroup g = new ActorGroup();
			g.addSprite(b);
			assertEquals(flag, Arrays.asList(b), g.hitTest(110, 110));
		}

		button.touchable = true;
		button.visible = false;
		assertTrue(group.hitTest(110, 110).isEmpty());
		button.visible = true;
		group.blocked = true; // a dialog over the screen
		assertTrue(group.hitTest(110, 110).isEmpty());
		group.blocked = false;
		assertEquals(Arrays.asList(button), group.hitTest(110, 110));
	}

	@Test
	public void topmostFirstChildrenBeforeParentMaskCuts() {
		ActorGroup group = new ActorGroup();
		Sprite lower = box(480, 300, 200, 200);
		lower.touchable = true;
		Sprite upper = box(500, 300, 200, 200);
		upper.touchable = true;
		group.addSprite(lower);
		group.addSprite(upper);
		// Both boxes contain (490, 300); the one added later is listed first.
		assertEquals(Arrays.asList(upper, lower), group.hitTest(490, 300));

		// A scrolling page (StagePager): a stage button below the panel's centre, inside its mask.
		ActorGroup pages = new ActorGroup();
		Sprite panel = box(480, 292, 271, 322);
		panel.touchable = true;
		Sprite stage = new Sprite();
		// Child offsets are measured from the panel's centre, so the stage sits at (480, 192) and
		// spans y 157 to 227.
		stage.labelX = 0;
		stage.labelY = -100;
		stage.hitWidth = 181;
		stage.hitHeight = 70;
		stage.highlighted = true;
		panel.children = new Sprite[] { stage };
		panel.maskTexture = "mask_masksq";
		panel.maskX = 480;
		panel.maskY = 300;
		panel.maskWidth = 300;
		panel.maskHeight = 400;
		pages.addSprite(panel);
		// (480, 192) lies in the stage and in the panel (y 131 to 453), and the child comes first;
		// (480, 300) misses the stage.
		assertEquals(Arrays.asList(stage, panel), pages.hitTest(480, 192));
		assertEquals(Collections.singletonList(panel), pages.hitTest(480, 300));
		// Below the window (y 100..500) the button is cut off, though the point is on it.
		stage.labelY = -198; // centre y 94, from 59 to 129
		// At y 110 the point is inside the mask and the stage but below the panel's 131, so only
		// the stage is hit. At 99 it falls under the mask's bottom edge of 100.
		assertEquals(Collections.singletonList(stage), pages.hitTest(480, 110));
		assertTrue(pages.hitTest(480, 99).isEmpty());
	}
}
