/*
 * Runs when the coin shop opened by a short coin purchase is confirmed. It reaches the weapon shop
 * through the parent purchase action and reloads both balance labels from the save.
 */
package com.bratevia.golorunner.gamelogic.shop;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class RefreshBalanceAfterBuyAction implements Callback {
   final BuyWeaponWithCoinsAction parent;

   RefreshBalanceAfterBuyAction(BuyWeaponWithCoinsAction parent) {
      this.parent = parent;

   }

   @Override
   public final void invoke() {
      this.parent.shop.coinLabel.text = SaveManager.getSaveValue("c") + "";
      this.parent.shop.gemLabel.text = SaveManager.getSaveValue("g") + "";
   }
}
