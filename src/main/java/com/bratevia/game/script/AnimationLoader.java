/*
 * Turns one animation script into AnimationConfig entries keyed by id, each recording the file it
 * came from and its frames in script order. A missing image reads as an empty string and a missing
 * duration as 0; an entry without "frames" gets an empty list.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.AnimationConfig;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.data.FrameData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a frame-animation script: entries keyed by animation id (e.g. "anim_wd") with a "frames"
 * array of {image, duration} objects; image is a region key, duration is in seconds. frameCount
 * is the number of frames shown before the animation holds the frame it reached (0 = repeats for
 * ever); without a "frameCount" member it is the number of frames read.
 */
public final class AnimationLoader {
	private GameApplication app = null;

	public AnimationLoader(GameApplication app) {
		this.app = app;
	}

	// Load the AnimationConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		// Entries are read in file order; put() lets a later entry with the same id replace an
		// earlier one. Reading or parsing errors reach the caller as exceptions.
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			AnimationConfig animation = new AnimationConfig();
			animation.id = entry.name;
			animation.path = file;
			JsonValue frames = entry.get("frames");
			for (JsonValue f = (frames != null) ? frames.child : null; f != null; f = f.next) {
				FrameData frame = new FrameData();
				frame.image = f.getString("image", "");
				frame.duration = f.getFloat("duration", 0);
				animation.frames.add(frame);
			}
			// Example: an entry with four frames and no "frameCount" gets frameCount 4.
			animation.frameCount = entry.getInt("frameCount", animation.frames.size());
			map.put(animation.id, animation);
		}
		return map;
	}
}
