/*
 * Positive listener for the GemShopScreen that EndlessStartListener opens; on invoke it reaches
 * StartUi through owner.owner and reloads coinLabel and gemLabel from the save values "c" and "g".
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class EndlessRechargeRefresher implements Callback {
	
	EndlessRechargeRefresher(final EndlessStartListener owner) {
		this.owner = owner;
	}

	@Override
	public final void invoke() {
		owner.owner.coinLabel.text = SaveManager.getSaveValue("c")+"";
		owner.owner.gemLabel.text = SaveManager.getSaveValue("g")+"";
	}
	
	final EndlessStartListener owner;
}
