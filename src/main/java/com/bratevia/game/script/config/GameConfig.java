/*
 * Plain holder for the game config entry's values, with public fields assigned after construction;
 * every field starts at zero or an empty string, so an entry that sets nothing loads no scripts
 * and has a zero base size.
 */
package com.bratevia.game.script.config;

/**
 * Game config entry: the base (design) size the scene manager scales from, and the script files
 * ScriptsEngine.loadScripts reads. An empty file name means that kind of script is not loaded.
 */
public final class GameConfig extends ConfigEntry {
	public int baseWidth;
	public int baseHeight;
	public String pathFile;
	public String animationFile;
	public String levelFile;
	public String menuFile;
	public String resourceFile;

	public GameConfig() {
		this.baseWidth = 0;
		this.baseHeight = 0;
		this.pathFile = "";
		this.animationFile = "";
		this.levelFile = "";
		this.menuFile = "";
		this.resourceFile = "";
	}
}
