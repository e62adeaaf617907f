/*
 * Callback with the same effect as CoinGemLabelUpdater: on invoke it reloads the owning
 * WeaponShop's coinLabel and gemLabel text from the save values "c" and "g".
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class CoinGemLabelUpdaterAlt implements Callback {
	
	CoinGemLabelUpdaterAlt(final WeaponShop owner) {
		this.owner = owner;
	}

	@Override
	public final void invoke() {
		owner.coinLabel.text = "" + SaveManager.getSaveValue("c");
		owner.gemLabel.text = "" + SaveManager.getSaveValue("g");
	}
	
	final WeaponShop owner;
}
