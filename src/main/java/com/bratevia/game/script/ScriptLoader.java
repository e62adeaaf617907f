package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.ItemConfig;
import com.bratevia.game.script.config.data.ActorData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads an item script: entries keyed by id with x, y, text, visible, enabled, image and an
 * optional "actor" object (name, x, y, scale, visible, zOrder, flipX, flipY, loop).
 */
public final class ScriptLoader {
	private GameApplication app = null;

	// a.constructor.
	public ScriptLoader(GameApplication app) {
		this.app = app;
	}

	// a.public method, load the ItemConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			ItemConfig item = new ItemConfig();
			item.id = entry.name;
			item.path = file;
			item.x = entry.getFloat("x", 0);
			item.y = entry.getFloat("y", 0);
			item.text = entry.getString("text", "");
			item.visible = entry.getBoolean("visible", false);
			item.enabled = entry.getBoolean("enabled", false);
			item.image = entry.getString("image", "");
			JsonValue actor = entry.get("actor");
			if (actor != null && actor.isObject()) {
				item.actor = new ActorData();
				item.actor.name = actor.getString("name", "");
				item.actor.x = actor.getFloat("x", 0);
				item.actor.y = actor.getFloat("y", 0);
				item.actor.scale = actor.getFloat("scale", 0);
				item.actor.visible = actor.getBoolean("visible", false);
				item.actor.zOrder = actor.getShort("zOrder", (short)0);
				item.actor.flipX = actor.getBoolean("flipX", false);
				item.actor.flipY = actor.getBoolean("flipY", false);
				item.actor.loop = actor.getBoolean("loop", false);
			}
			map.put(item.id, item);
		}
		return map;
	}
}
