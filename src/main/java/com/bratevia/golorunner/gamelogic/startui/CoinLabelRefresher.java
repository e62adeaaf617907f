/*
 * Callback that rewrites the three counters held by the given WeaponShop2 from saved "c", "g" and
 * "i" values, setting valueText for two and text for the third.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class CoinLabelRefresher implements Callback {
	final WeaponShop2 weaponShop2;
	
	 CoinLabelRefresher(final WeaponShop2 weaponShop2) {
		 this.weaponShop2 = weaponShop2;
	}
	
	@Override
	public final void invoke() {
		weaponShop2.coinCount.valueText= ""+SaveManager.getSaveValue("c");
		weaponShop2.gemCount.valueText= ""+SaveManager.getSaveValue("g");
		weaponShop2.integralCount.text = ""+SaveManager.getSaveValue("i");
	}
}
