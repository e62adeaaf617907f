/*
 * Script entry for a menu: a title and a list of text buttons, both empty by default.
 */
package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.TextData;

import java.util.ArrayList;

public final class MenuConfig extends ConfigEntry {
	public String title;
	public ArrayList<TextData> buttons;
	
	public MenuConfig() {
		this.title = "";
        this.buttons = new ArrayList<TextData>();		
	}
}
