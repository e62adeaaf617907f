/*
 * Turns one menu script into MenuConfig entries keyed by id, each with its source file, a title
 * and its buttons in script order.
 */
package com.bratevia.game.script;

import com.badlogic.gdx.utils.JsonValue;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.script.config.ConfigEntry;
import com.bratevia.game.script.config.MenuConfig;
import com.bratevia.game.script.config.data.TextData;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a menu script: entries keyed by id with a title and a "buttons" array of {name, text}
 * objects.
 */
public final class MenuLoader {
	private GameApplication app = null;

	public MenuLoader(GameApplication app) {
		this.app = app;
	}

	// Load the MenuConfig entries of a file.
	public HashMap<String, ConfigEntry> load(String file) throws IOException {
		HashMap<String, ConfigEntry> map = new HashMap<String, ConfigEntry>();
		for (JsonValue entry = ConfigLoader.readScript(this.app, file).child; entry != null; entry = entry.next) {
			MenuConfig menu = new MenuConfig();
			menu.id = entry.name;
			menu.path = file;
			// A missing title or button member reads as an empty string; an entry without
			// "buttons" gets no buttons.
			menu.title = entry.getString("title", "");
			JsonValue buttons = entry.get("buttons");
			for (JsonValue b = (buttons != null) ? buttons.child : null; b != null; b = b.next) {
				TextData button = new TextData();
				button.name = b.getString("name", "");
				button.text = b.getString("text", "");
				menu.buttons.add(button);
			}
			// An entry with a repeated id replaces the earlier one.
			map.put(menu.id, menu);
		}
		return map;
	}
}
