package com.bratevia.golorunner.gamelogic.enemy;

import com.esotericsoftware.spine.n;
import com.esotericsoftware.spine.t;

final class SkeletonListener implements n {

	final SkeletonEnemy skeleton;

	SkeletonListener(SkeletonEnemy skeleton) {
		this.skeleton = skeleton;
	}

	/**
	 * Left empty, so unlike the mummy's listener nothing here deactivates the skeleton.
	 */
	@Override
	public final void a() {

	}

	@Override
	public final void a(final t tt) {
		if (tt.b().a().equals("hit")) {
			if (tt.a() == 1) {
				this.skeleton.hitActive = true;
			} else if (tt.a() == 0) {
				this.skeleton.hitActive = false;
			}
		}
	}
}
