/*
 * Script entry for a level: its size, background and music names, and a list of sprites; numbers
 * start at zero and strings empty.
 */
package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.SpriteData;

import java.util.ArrayList;

public final class LevelConfig extends ConfigEntry {
	public float width;
	public float height;
	public String background;
	public String music;
	public ArrayList<SpriteData> sprites;
	
	public LevelConfig() {
		this.width = 0;
		this.height = 0;
		this.background = "";
		this.music = "";
        this.sprites = new ArrayList<SpriteData>();		
	}
}
