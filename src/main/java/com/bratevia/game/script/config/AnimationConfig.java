package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.FrameData;

import java.util.ArrayList;

/**
 * Animation entry. frameCount: frames shown before the animation holds (0 repeats for ever);
 * AnimationLoader defaults it to the number of frames.
 */
public final class AnimationConfig extends ConfigEntry {
	public int frameCount;
	public ArrayList<FrameData> frames;
	
	public AnimationConfig() {
		this.frameCount = 0;		
        this.frames = new ArrayList<FrameData>();		
	}
}
