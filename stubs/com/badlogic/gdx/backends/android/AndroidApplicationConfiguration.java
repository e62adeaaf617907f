/*
 * Stand-in for libGDX's com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
 * (gdx-backend-android 1.11.0): updatesPerSecond is the render loop's frame rate.
 */
package com.badlogic.gdx.backends.android;

/**
 * Carries one field, unlike libGDX's many-field configuration class.
 */
public class AndroidApplicationConfiguration {
	/** Frames per second of the render loop (a phone's display refresh). */
	public int updatesPerSecond = 60;
}
