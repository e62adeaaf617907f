/*
 * Static fields shared by every caller hold the tutorial prompt; isGuideTouch tests a touch
 * against the band given by touchCenterX and touchWidth.
 */
package com.bratevia.golorunner.guide;

/**
 * The tutorial prompt's state. GuideManager.show sets the touch area (under the name GuideArea)
 * and guideEnabled; hide clears guideEnabled. While it is set the run is frozen and only presses
 * inside the area pass.
 */
public class GuideState {
	/** True while a tutorial prompt is shown. */
	public static boolean guideEnabled = false;
	/** Width of the prompted half of the screen. */
	public static float touchWidth;
	/** Centre x of the prompted half of the screen. */
	public static float touchCenterX;
	public static float viewWidth;
	public static float viewHeight;
	public static String caption = "";

	GuideState() {
	}

	/**
	 * True when (x, y), in screen points, is inside the half of the screen the prompt points at.
	 */
	public static boolean isGuideTouch(int x, int y) {
		// Only x is tested: with touchCenterX 180 and touchWidth 360, any x from 0 to 360 passes,
		// at any y.
		return Math.abs(x - touchCenterX) <= touchWidth / 2.0f;
	}
}
