/*
 * Script entry for one item: its position, text, visibility and enabled flags, an image name, and
 * an optional actor that is null by default.
 */
package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.ActorData;

public final class ItemConfig extends ConfigEntry {
	public float x;
	public float y;
	public String text;
	public boolean visible;
	public boolean enabled;
	public String image;
	public ActorData actor;

	public ItemConfig() {
		this.x = 0;
		this.y = 0;
		this.text = "";
		this.visible = false;
		this.enabled = false;
		this.image = "";		
		this.actor = null;
	}
}
