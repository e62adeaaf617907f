/*
 * Placement settings for one actor: name, position, scale, z-order, flips, visibility and looping,
 * all zero, false or empty by default.
 */
package com.bratevia.game.script.config.data;

public final class ActorData {
	public String name;	
	public float x;
	public float y;
	public float scale;
	public boolean visible;
	public short zOrder;
	public boolean flipX;
	public boolean flipY;	
	public boolean loop;

	public ActorData() {
		this.name = "";
		this.x = 0;
		this.y = 0;		
		this.scale = 0;
		this.visible = false;
		this.zOrder = 0;
		this.flipX =false;
		this.flipY = false;
		this.loop = false;
	}
}
