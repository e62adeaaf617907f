/*
 * Relays Spine "hit" events from the skeleton enemy's animations into its hitActive flag, which
 * isHitActive reports and clearHitActive resets.
 */
package com.bratevia.golorunner.gamelogic.enemy;

import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;

final class SkeletonListener extends AnimationStateAdapter {

	final SkeletonEnemy skeleton;

	SkeletonListener(SkeletonEnemy skeleton) {
		this.skeleton = skeleton;
	}

	/**
	 * Completion is ignored, so this listener never changes active.
	 */
	@Override
	public final void complete(TrackEntry entry) {

	}

	@Override
	public final void event(final TrackEntry entry, final Event event) {
		if (event.getData().getName().equals("hit")) {
			// Only values 1 and 0 change the flag; any other value leaves it as it was.
			if (event.getInt() == 1) {
				this.skeleton.hitActive = true;
			} else if (event.getInt() == 0) {
				this.skeleton.hitActive = false;
			}
		}
	}
}
