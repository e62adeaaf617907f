/*
 * Confirm handler for StartUi's endless dialog, which holds the "g" amount read when the dialog
 * opened. If that amount covers endlessCost, it saves the remainder (200 with cost 150 stores
 * "50"), sets the Endless reason and finishes StartUi; otherwise it opens a GemShopScreen.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;

final class EndlessStartListener implements Callback {
	
	EndlessStartListener(final StartUi owner, final int amount) {
		this.owner = owner;
		this.amount = amount;
	}

	@Override
	public final void invoke() {
		if(amount>=owner.endlessCost) {
			SaveManager.putSaveValue("g", (amount-owner.endlessCost)+"");
			GamingScenes.transitionReason = GamingScenes.OverForWhat.Endless;
			owner.finished = true;
		} else {
			GemShopScreen s = new GemShopScreen();
			s.setPositiveListener(new EndlessRechargeRefresher(this));
			s.show();
		}
	}
	
	private final int amount;
	
	final StartUi owner;
}
