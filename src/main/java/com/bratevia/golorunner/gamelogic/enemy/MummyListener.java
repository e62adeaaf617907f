package com.bratevia.golorunner.gamelogic.enemy;

import com.esotericsoftware.spine.n;
import com.esotericsoftware.spine.t;

/**
 * Relays animation callbacks to its mummy; it is the only place active is cleared.
 */
final class MummyListener implements n {

	final MummyEnemy mummy;

	MummyListener(MummyEnemy mummy) {
		this.mummy = mummy;
	}

	@Override
	public final void a() {
		if (this.mummy.animationState.b() != null) {
			if (this.mummy.animationState.b().a() != null) {
				// Each link in the chain is null-checked, so the mummy is deactivated only when
				// die is current.
				if (this.mummy.animationState.b().a().b().equals("die")) {
					this.mummy.active = false;
				}
			}
		}
	}

	@Override
	public final void a(final t tt) {
		// For a hit event, 1 sets hitActive and 0 clears it. Any other value leaves it unchanged.
		if (tt.b().a().equals("hit")) {
			if (tt.a() == 1) {
				this.mummy.hitActive = true;
			} else if (tt.a() == 0) {
				this.mummy.hitActive = false;
			}
		}
	}
}
