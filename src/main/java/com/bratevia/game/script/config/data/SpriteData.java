/*
 * Sprite description: name, image file, size, scale and tag; numbers start at zero and strings
 * empty.
 */
package com.bratevia.game.script.config.data;

public final class SpriteData {
	public String name;
	public String file;
	public float width;
	public float height;
	public float scale;
	public String tag;
	
	public SpriteData() {
		this.name = "";
		this.file = "";
		this.width = 0;		
		this.height = 0;
		this.scale = 0;		
		this.tag = "";
	}		
}
