/*
 * Runs when a coin purchase of a shop weapon is confirmed. If the coin balance captured when the
 * dialog opened covers the price, it saves the new balance and updates the shop's label. It then
 * marks the selected weapon owned, adds it to the saved weapons and stores them, blanks that
 * slot's buy button and price, logs an analytics event and shows a success message. Otherwise it
 * opens the coin shop, whose confirm reloads the shop's balance labels.
 */
package com.bratevia.golorunner.gamelogic.shop;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.util.GameUtils;

import java.util.HashMap;

final class BuyWeaponWithCoinsAction implements Callback {
   final WeaponShop shop;
   private final int coins;
   private final int price;
   private final int itemIndex;
   
   BuyWeaponWithCoinsAction(WeaponShop shop, int coins, int price, int itemIndex) {
      this.shop = shop;
      this.coins = coins;
      this.price = price;
      this.itemIndex = itemIndex;
   }

   @Override
   public final void invoke() {
      // coins is a snapshot taken when the dialog opened, not a fresh read: with 500 coins and
      // price 320, the save gets "180" and the label shows 180.
      if(coins >= price) {
         SaveManager.putSaveValue("c", coins - price + "");
         shop.coinLabel.text = coins - price + "";
         shop.selectedWeapon.NotOwn = false;
         SaveManager.weapons.add(shop.selectedWeapon);
         if(SaveManager.weapons != null && SaveManager.loaded) {
            SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
         }

         // The page index equals the slot index from buildWeaponSlots. Children 4 and 5 are that
         // slot's buy button and price part, so clearing them and turning touch off stops a second
         // purchase of the slot.
         Sprite sp = (Sprite)shop.weaponList.getPages().get(itemIndex);
         sp.children[4].texture = "";
         sp.children[4].text = "";
         sp.children[4].touchable = false;
         sp.children[5].texture = "";
         sp.children[5].text = "";
         HashMap map = new HashMap();
         map.put("buytype", "coin");
         map.put("price", price + "");
         com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "buy_weapon", map);
         GameUtils.showMessage(AppStrings.purchaseSuccessText, GoloRunnerStart.instance);

      } else {
    	  
    	// 金币不足
          CoinShopScreen shop = new CoinShopScreen();
          // The coin shop's confirm reaches the weapon shop through this action's shop field to
          // refresh both labels.
          shop.setPositiveListener(new RefreshBalanceAfterBuyAction(this));
          shop.show();
          
      }

   }
}
