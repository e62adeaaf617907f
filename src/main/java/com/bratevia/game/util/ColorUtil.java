/*
 * Stateless static helpers for four jobs. All colour aliases forward to one converter that turns
 * ARGB values into libGDX colours, and the time aliases forward to one mm:ss formatter. Screen
 * points get their y axis flipped. FreeType parameters and a de-duplicated glyph string are built
 * for font generation.
 */
package com.bratevia.game.util;

import android.graphics.PointF;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

/**
 * Colour, time, touch and font helpers. Colours are ARGB8888 values as Android writes them
 * (0xAARRGGBB; only the low 32 bits of a long count, so -1L is opaque white).
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	// ARGB8888 to a libGDX colour.
	public static Color toColor(long argb) {
		// Each channel is shifted down to the low byte, masked and divided by 255 into 0..1; for
		// 0x80FF0000 this gives red 1, green 0, blue 0 and alpha 128/255, about 0.5.
		return new Color(((argb >>> 16) & 0xFF) / 255f, ((argb >>> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f, ((argb >>> 24) & 0xFF) / 255f);
	}

	public static Color fromArgb(int argb) { return toColor(argb & 0xFFFFFFFFL); }
	public static Color fromArgb(long argb) { return toColor(argb); }
	public static Color fromHex(long argb) { return toColor(argb); }
	public static Color fromLong(long argb) { return toColor(argb); }

	// Seconds as "mm:ss" (75 -> "01:15"); negative counts as 0.
	public static String formatTime(int seconds) {
		int s = Math.max(0, seconds);
		// Minutes are neither capped at 59 nor split into hours, so 3661 gives "61:01".
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	public static String formatClock(int seconds) { return formatTime(seconds); }
	public static String formatDuration(int seconds) { return formatTime(seconds); }

	// Screen point (y from the top) to a point with y from the bottom.
	public static PointF convertTouchPoint(int x, int y, int height) {
		// For example, with height 480 a touch at y 30 becomes y 450; x is kept as given.
		return new PointF(x, height - y);
	}

	// FreeType parameters for a smoothed font of the given pixel size, the characters that get glyphs and the flip flag.
	public static FreeTypeFontParameter fontParameters(int size, String characters, boolean flip) {
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = size;
		parameter.minFilter = TextureFilter.Linear;
		parameter.magFilter = TextureFilter.Linear;
		parameter.characters = characters;
		parameter.flip = flip;
		return parameter;
	}

	// Each character of chars once, in first-seen order.
	public static String charSet(String chars) {
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			// A character is kept only when the builder does not already hold it, so "abca" gives
			// "abc".
			if (set.indexOf(String.valueOf(c)) < 0) {
				set.append(c);
			}
		}
		return set.toString();
	}
}
