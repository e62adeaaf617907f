/*
 * Script entry for a path: an int name and an ordered list of points, initially empty.
 */
package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.PointData;

import java.util.ArrayList;

public final class PathConfig extends ConfigEntry {
	public int name;
	public ArrayList<PointData> points;

	public PathConfig() {
		this.name = 0;
        this.points = new ArrayList<PointData>();		
	}
}
