/*
 * Confirm callback for the coin shop opened from the weapon shop's coin label. It copies the saved
 * coin and gem values into the shop's two labels.
 */
package com.bratevia.golorunner.gamelogic.shop;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class RefreshBalanceAction implements Callback {
   final WeaponShop shop;

   RefreshBalanceAction(WeaponShop shop) {
      this.shop = shop;

   }

   @Override
   public final void invoke() {
      this.shop.coinLabel.text = SaveManager.getSaveValue("c") + "";
      this.shop.gemLabel.text = SaveManager.getSaveValue("g") + "";
   }
}
