/*
 * Keeps one frame-animation playback per sprite name, built from the script's animation config on
 * attach and dropped on detach. update advances every playback by the frame's delta once per
 * frame, and find reports the region key of the frame each playback has reached. A stopped
 * playback stays in the map, so find keeps returning its held frame until detach.
 */
package com.bratevia.game.engine.anim.controller;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.script.config.AnimationConfig;

import java.util.HashMap;

/**
 * Frame animations of the script (anim_wd, anim_th, anim_boxbroken) played on sprites by name.
 * Each frame shows a region key for its duration in seconds. After frameCount frames (cycling
 * through the list) an animation stops and holds the frame it reached; frameCount 0 repeats for
 * ever. The renderer draws find(name) in place of the sprite's own region while it is not null.
 */
public final class AnimationController {
	/**
	 * Keyed by sprite name, so attaching to a name that already plays replaces that playback and
	 * restarts it from frame 0.
	 */
	private final HashMap<String, Playback> playing;

	// One animation on one sprite.
	private static final class Playback {
		private final AnimationConfig config;
		private int frame;
		private int shown;
		private float time;
		private boolean stopped;

		private Playback(AnimationConfig config) {
			this.config = config;
			// The first frame counts as shown from the start. Example: frameCount 4 over three
			// frames shows frames 0, 1, 2, 0 and then holds that last 0.
			this.shown = 1;
		}
	}

	public AnimationController() {
		this.playing = new HashMap<String, Playback>();
	}

	// Start animation id on the named sprite from its first frame.
	public final void attach(String spriteName, String animationId) {
		// When the script engine is not ready, the exception is logged and the sprite keeps
		// whatever playback it already had.
		try {
			this.playing.put(spriteName, new Playback(ScriptsEngine.getInstance().getAnimationMap().get(animationId)));
		} catch (GameException e) {
			Log.e(e.function, e.message);
		}
	}

	public final void playAnimation(String spriteName, String animationId) { attach(spriteName, animationId); }

	// Stop the named sprite's animation; the sprite shows its own region again.
	public final void detach(String spriteName) {
		this.playing.remove(spriteName);
	}

	// Region key of the named sprite's current frame, or null when none is attached.
	public final String find(String spriteName) {
		Playback playback = this.playing.get(spriteName);
		if (playback == null) {
			return null;
		}
		return playback.config.frames.get(playback.frame).image;
	}

	// Advance every animation by the frame's delta time.
	public final void update() {
		float delta = Gdx.graphics.getDeltaTime();
		for (Playback playback : this.playing.values()) {
			if (playback.stopped) {
				continue;
			}
			playback.time += delta;
			// A loop rather than an if, so one long frame can step over several animation frames.
			// Subtracting each duration carries the leftover time forward so timing does not
			// drift. Example: durations of 0.1 and a delta of 0.25 move two frames on and keep
			// 0.05.
			while (playback.time >= playback.config.frames.get(playback.frame).duration) {
				// Checked before stepping, so the playback stops on the frame it is showing once
				// shown reaches frameCount; a frameCount of 0 or less never stops.
				if (playback.config.frameCount > 0 && playback.shown >= playback.config.frameCount) {
					playback.stopped = true;
					break;
				}
				playback.time -= playback.config.frames.get(playback.frame).duration;
				playback.frame = (playback.frame + 1) % playback.config.frames.size();
				playback.shown++;
			}
		}
	}
}
