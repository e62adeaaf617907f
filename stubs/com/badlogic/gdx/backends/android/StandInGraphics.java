/*
 * Stand-in for libGDX's AndroidGraphics (the phone's GL surface): the headless backend's
 * MockGraphics, reporting the activity's display size and handing out the
 * renderer stand-in (StandInGL20) as its GL20.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Sizes stay as constructed, back buffer included, where AndroidGraphics follows surface changes.
 */
public class StandInGraphics extends MockGraphics {
	private final int width;
	private final int height;
	private final GL20 gl20;

	public StandInGraphics(int width, int height, GL20 gl20) {
		this.width = width;
		this.height = height;
		this.gl20 = gl20;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getBackBufferWidth() {
		return width;
	}

	@Override
	public int getBackBufferHeight() {
		return height;
	}

	@Override
	public GL20 getGL20() {
		return gl20;
	}
}
