/*
 * Sets up libGDX for engine code run on the test thread. A headless application is created only
 * when Gdx.app or Gdx.files is missing. GL and graphics, from StandInGL20 and StandInGraphics, are
 * replaced on every call so the screen size follows the arguments.
 */
package com.bratevia.golorunner;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.StandInGL20;
import com.badlogic.gdx.backends.android.StandInGraphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

/**
 * libGDX for tests that run engine code on the test thread: the headless backend (files, natives)
 * with the stand-in GL and graphics the activity's stand-in uses. Call under Robolectric only, so
 * the natives load in one class loader.
 */
final class GdxTestSupport {
	private GdxTestSupport() {
	}

	static void start(int width, int height) {
		if (Gdx.app == null || Gdx.files == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// One update a second keeps the headless loop from stepping its empty listener often.
			config.updatesPerSecond = 1;
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
		}
		// Assigned after the headless application exists, so these replace the GL and graphics it
		// installed.
		GL20 gl = StandInGL20.create();
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.graphics = new StandInGraphics(width, height, gl);
	}
}
