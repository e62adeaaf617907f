/*
 * Turns one resource script into ResourceConfig entries keyed by id, each with its source file,
 * the pack files named in "paths", and name/file pairs for images, sounds, fonts and texts, all in
 * script order. A list that is missing stays empty, and a missing name or file reads as an empty
 * string.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.ResourceConfig;
import com.bratevia.game.script.config.data.FileRefData;
import com.bratevia.game.script.config.data.ImageData;
import com.bratevia.game.script.config.data.SoundData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a resource script: entries keyed by id with "paths" (an array of pack files) and "images",
 * "sounds", "fonts" and "texts" (arrays of {name, file} objects). SoundEngine takes the music
 * list from "fonts".
 */
public final class ResourceLoader {
	private GameApplication app = null;

	public ResourceLoader(GameApplication app) {
		this.app = app;
	}

	// Load the ResourceConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			ResourceConfig resource = new ResourceConfig();
			resource.id = entry.name;
			resource.path = file;
			JsonValue list = entry.get("paths");
			for (JsonValue v = (list != null) ? list.child : null; v != null; v = v.next) {
				// Each element of "paths" is taken as a plain string value.
				resource.paths.add(v.asString());
			}
			list = entry.get("images");
			for (JsonValue v = (list != null) ? list.child : null; v != null; v = v.next) {
				ImageData image = new ImageData();
				image.name = v.getString("name", "");
				image.file = v.getString("file", "");
				resource.images.add(image);
			}
			list = entry.get("sounds");
			for (JsonValue v = (list != null) ? list.child : null; v != null; v = v.next) {
				// Sounds and fonts both go through fileRef(), so they are read the same way.
				resource.sounds.add(fileRef(v));
			}
			list = entry.get("fonts");
			for (JsonValue v = (list != null) ? list.child : null; v != null; v = v.next) {
				resource.fonts.add(fileRef(v));
			}
			list = entry.get("texts");
			for (JsonValue v = (list != null) ? list.child : null; v != null; v = v.next) {
				SoundData text = new SoundData();
				text.name = v.getString("name", "");
				text.file = v.getString("file", "");
				resource.texts.add(text);
			}
			// An entry with a repeated id replaces the earlier one in the map.
			map.put(resource.id, resource);
		}
		return map;
	}

	/**
	 * Reads one {name, file} object; a missing member becomes an empty string.
	 */
	private static FileRefData fileRef(JsonValue v) {
		FileRefData ref = new FileRefData();
		ref.name = v.getString("name", "");
		ref.file = v.getString("file", "");
		return ref;
	}
}
