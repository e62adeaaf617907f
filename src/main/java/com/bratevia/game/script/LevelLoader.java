/*
 * Turns one level script into LevelConfig entries keyed by id, each with its source file, its
 * size, background and music, and its sprite descriptions in script order.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.LevelConfig;
import com.bratevia.game.script.config.data.SpriteData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a level script: entries keyed by id with width, height, background, music and a
 * "sprites" array of {name, file, width, height, scale, tag} objects.
 */
public final class LevelLoader {
	private GameApplication app = null;

	public LevelLoader(GameApplication app) {
		this.app = app;
	}

	// Load the LevelConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		// Entries are visited in file order, and an entry with a repeated id replaces the earlier
		// one in the map.
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			LevelConfig level = new LevelConfig();
			level.id = entry.name;
			level.path = file;
			// A missing size reads as 0, and a missing background or music as an empty string.
			level.width = entry.getFloat("width", 0);
			level.height = entry.getFloat("height", 0);
			level.background = entry.getString("background", "");
			level.music = entry.getString("music", "");
			JsonValue sprites = entry.get("sprites");
			// An entry without "sprites" gets an empty sprite list.
			for (JsonValue s = (sprites != null) ? sprites.child : null; s != null; s = s.next) {
				SpriteData sprite = new SpriteData();
				sprite.name = s.getString("name", "");
				sprite.file = s.getString("file", "");
				sprite.width = s.getFloat("width", 0);
				sprite.height = s.getFloat("height", 0);
				// A missing scale reads as 0, not 1.
				sprite.scale = s.getFloat("scale", 0);
				sprite.tag = s.getString("tag", "");
				level.sprites.add(sprite);
			}
			map.put(level.id, level);
		}
		return map;
	}
}
