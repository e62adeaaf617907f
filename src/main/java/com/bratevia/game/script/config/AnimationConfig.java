package com.bratevia.game.script.config;

import com.bratevia.game.script.config.data.FrameData;

import java.util.ArrayList;

/**
 * Animation entry. frameCount is set separately and is not derived from the frames list.
 */
public final class AnimationConfig extends ConfigEntry {
	public int frameCount;
	public ArrayList<FrameData> frames;
	
	public AnimationConfig() {
		this.frameCount = 0;		
        this.frames = new ArrayList<FrameData>();		
	}
}
