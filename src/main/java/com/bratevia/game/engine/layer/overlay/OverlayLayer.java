/*
 * Builds text-only sprites for dialog messages and adds them to the layer. addLabel leaves earlier
 * labels in place, while addFixedLabel first removes the label with the same id so it can be
 * redrawn there.
 */
package com.bratevia.game.engine.layer.overlay;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.util.ActorView;

/**
 * A layer of text labels fixed to the screen (dialog messages). A label is drawn from its left
 * x, with its first line's top at y, in the font registered under font (a text-image key).
 */
public class OverlayLayer extends ActorView {
	/** Width at which addLabel's messages wrap, the width DialogScreen measures them with. */
	private static final float LABEL_WRAP_WIDTH = 520.0f;

	/** Adds a label; labels with other ids stay. */
	public final void addLabel(String id, String font, String text, Color color, float x, float y) {
		addSprite(label(id, font, text, color, x, y, LABEL_WRAP_WIDTH));
	}

	/** Adds a label in place of the one with the same id. */
	public final void addFixedLabel(String id, String font, String text, Color color, float x, float y) {
		removeSprite(id);
		addSprite(label(id, font, text, color, x, y, 0));
	}

	private static Sprite label(String id, String font, String text, Color color, float x, float y, float wrapWidth) {
		Sprite s = new Sprite();
		s.id = id;
		s.fontName = font;
		s.text = text;
		s.textColor = color;
		s.x = x;
		s.y = y;
		s.wrapWidth = wrapWidth;
		// A follow factor of 0 here makes the sprite's follow product 0, because the other factor
		// pairs default to 1. The label therefore stays still when the run's camera moves.
		s.anchorX = 0.0f;
		s.anchorY = 0.0f;
		return s;
	}
}
