/*
 * Callback that, on invoke, rewrites the owning WeaponShop's coinLabel and gemLabel text with the
 * save values under "c" and "g", turned into strings by concatenation.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class CoinGemLabelUpdater implements Callback {
	
	CoinGemLabelUpdater(final WeaponShop owner) {
		this.owner = owner;
	}

	@Override
	public final void invoke() {
		owner.coinLabel.text = "" + SaveManager.getSaveValue("c");
		owner.gemLabel.text = "" + SaveManager.getSaveValue("g");
	}
	
	final WeaponShop owner;
}
