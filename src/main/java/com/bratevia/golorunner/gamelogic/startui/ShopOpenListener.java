/*
 * Confirm handler for StartUi's weapon-count prompt: it sets the Shop transition reason and marks
 * the owner finished, so getFinished then returns true.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.ui.Callback;

final class ShopOpenListener implements Callback {
	
	ShopOpenListener(final StartUi owner) {
		this.owner = owner;
	}

	@Override
	public final void invoke() {
		GamingScenes.transitionReason = GamingScenes.OverForWhat.Shop;
		owner.finished = true;
	}
	final StartUi owner;
}
