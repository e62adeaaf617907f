/*
 * Turns one path script into PathConfig entries keyed by id, each with its source file, an integer
 * name and its points in script order.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.PathConfig;
import com.bratevia.game.script.config.data.PointData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a path script: entries keyed by id with an int "name" and a "points" array of
 * {x, y, z} objects.
 */
public final class PathLoader {
	private GameApplication app = null;

	public PathLoader(GameApplication app) {
		this.app = app;
	}

	// Load the PathConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			PathConfig path = new PathConfig();
			path.id = entry.name;
			path.path = file;
			// A missing name reads as 0, and each missing coordinate also as 0.
			path.name = entry.getInt("name", 0);
			JsonValue points = entry.get("points");
			// An entry without "points" gets an empty point list.
			for (JsonValue p = (points != null) ? points.child : null; p != null; p = p.next) {
				PointData point = new PointData();
				point.x = p.getFloat("x", 0);
				point.y = p.getFloat("y", 0);
				point.z = p.getFloat("z", 0);
				path.points.add(point);
			}
			map.put(path.id, path);
		}
		return map;
	}
}
