/*
 * Provides the shared helper that every script loader uses to open and parse a JSON script, and
 * turns the top-level config script into GameConfig entries keyed by id. Each entry records its
 * id, its source file, the base size and the names of the path, animation, level, menu and
 * resource scripts that the other loaders read.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.GameConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the game config script. Every script is a JSON object in the app's assets whose members
 * are the entries, keyed by id, for example
 * {"config1": {"baseWidth": 960, "baseHeight": 640, "resourceFile": "scripts/resources"}}.
 */
public final class ConfigLoader {
	private GameApplication app = null;

	public ConfigLoader(GameApplication app) {
		this.app = app;
	}

	// Load the GameConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		for (JsonValue entry = readScript(this.app, file).child; entry != null; entry = entry.next) {
			GameConfig config = new GameConfig();
			config.id = entry.name;
			config.path = file;
			// Missing members become 0 or an empty string, never null.
			config.baseWidth = entry.getInt("baseWidth", 0);
			config.baseHeight = entry.getInt("baseHeight", 0);
			config.pathFile = entry.getString("pathFile", "");
			config.animationFile = entry.getString("animationFile", "");
			config.levelFile = entry.getString("levelFile", "");
			config.menuFile = entry.getString("menuFile", "");
			config.resourceFile = entry.getString("resourceFile", "");
			map.put(config.id, config);
		}
		return map;
	}

	/** Parses a script file from the app's assets; a missing file or bad JSON throws. */
	static JsonValue readScript(GameApplication app, String file) throws IOException {
		InputStream in = app.getAssets().open(file);
		try {
			return new JsonReader().parse(in);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
}
