/*
 * Positive listener for the GemShopScreen that StartUi opens from its gem label; on invoke it
 * reloads both coinLabel and gemLabel from the save values "c" and "g".
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class GemLabelListener implements Callback {
	
	GemLabelListener(final StartUi owner) {
		this.owner = owner;
	}

	@Override
	public final void invoke() {
		owner.coinLabel.text = SaveManager.getSaveValue("c")+"";
		owner.gemLabel.text = SaveManager.getSaveValue("g")+"";
	}
	
	final StartUi owner;
}
