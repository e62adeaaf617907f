/*
 * Stand-in for libGDX's com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
 * (gdx-backend-android 1.11.0), holding the settings the activity passes. The headless
 * backend behind the AndroidApplication stand-in has no sensors or wake lock, so the flags
 * are kept but change nothing; updatesPerSecond is the render loop's frame rate.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public boolean useWakelock = false;
	/** Frames per second of the render loop (a phone's display refresh). */
	public int updatesPerSecond = 60;
}
