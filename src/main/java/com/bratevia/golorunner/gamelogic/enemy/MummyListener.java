/*
 * Relays the mummy's Spine callbacks: "hit" events with value 1 or 0 switch its hitActive flag,
 * and completion of die sets its active to false.
 */
package com.bratevia.golorunner.gamelogic.enemy;

import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;

final class MummyListener extends AnimationStateAdapter {

	final MummyEnemy mummy;

	MummyListener(MummyEnemy mummy) {
		this.mummy = mummy;
	}

	@Override
	public final void complete(TrackEntry entry) {
		// Checks the animation now current on track 0 rather than the completed entry; die has
		// nothing queued after it, so it is still current here.
		if (this.mummy.animationState.getCurrent(0) != null) {
			if (this.mummy.animationState.getCurrent(0).getAnimation() != null) {
				if (this.mummy.animationState.getCurrent(0).getAnimation().getName().equals("die")) {
					this.mummy.active = false;
				}
			}
		}
	}

	@Override
	public final void event(final TrackEntry entry, final Event event) {
		if (event.getData().getName().equals("hit")) {
			// Other values leave the flag unchanged.
			if (event.getInt() == 1) {
				this.mummy.hitActive = true;
			} else if (event.getInt() == 0) {
				this.mummy.hitActive = false;
			}
		}
	}
}
