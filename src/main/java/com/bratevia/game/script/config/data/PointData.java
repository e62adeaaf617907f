/*
 * A three-dimensional point, with all coordinates starting at zero.
 */
package com.bratevia.game.script.config.data;

public final class PointData {
	public float x;
	public float y;
	public float z;
	
	public PointData() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}		
}
