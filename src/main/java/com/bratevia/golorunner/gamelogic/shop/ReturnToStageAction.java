/*
 * Confirm callback of the weapon shop's leave dialog. A GamingScenes.transitionReason of Back
 * becomes Stage, Main stays Main, and any other value is left as is. It then sets backPressed so
 * that isBackPressed reports true.
 */
package com.bratevia.golorunner.gamelogic.shop;

import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.GamingScenes.OverForWhat;
import com.bratevia.golorunner.ui.Callback;

final class ReturnToStageAction implements Callback {
   final WeaponShop shop;

   ReturnToStageAction(WeaponShop shop) {
      this.shop = shop;

   }

   @Override
   public final void invoke() {
      if(GamingScenes.transitionReason == OverForWhat.Main) {
         GamingScenes.transitionReason = OverForWhat.Main;
      } else if(GamingScenes.transitionReason == OverForWhat.Back) {
         GamingScenes.transitionReason = OverForWhat.Stage;
      }

      this.shop.backPressed = true;
   }

}
