/*
 * Plain data holder for one animation frame; a new frame has an empty region key and a zero
 * duration.
 */
package com.bratevia.game.script.config.data;

/**
 * One frame of a frame animation: the region key ("group_region") shown and how long it stays,
 * in seconds.
 */
public final class FrameData {
	public String image;
	public float duration;

	public FrameData() {
		this.image = "";
		this.duration = 0;
	}
}
