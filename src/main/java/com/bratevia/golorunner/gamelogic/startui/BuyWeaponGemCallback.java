/*
 * Buys the owner's pendingWeapon with gems when confirmed. A gem balance at or above the priceIcon
 * amount is reduced and saved under "g". The weapon is then marked owned and added to the saved
 * list, both grids are rebuilt, and the weapon is described, bound to the buy button and selected,
 * with the highlight moved onto its slot. An analytics event follows. A smaller balance opens the
 * gem shop instead.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;

import java.util.HashMap;

final class BuyWeaponGemCallback
    implements Callback
{
    final WeaponShop2 owner;
    /**
     * Snapshot passed in by the creator; invoke does not reread "g" before comparing.
     */
    private final int gemBalance;

    BuyWeaponGemCallback(WeaponShop2 weaponshop2, int i)
    {
        owner = weaponshop2;
        gemBalance = i;
    }

    @Override
    public final void invoke()
    {
        if(gemBalance >= owner.priceIcon.intValue)
        {
            // Example: 40 gems against a price of 25 leaves "15", saved and shown in the gem
            // label.
            SaveManager.putSaveValue("g", gemBalance - owner.priceIcon.intValue + "");
            owner.gemCount.valueText = gemBalance - owner.priceIcon.intValue + "";
            owner.pendingWeapon.NotOwn = false;
            SaveManager.weapons.add(owner.pendingWeapon);
            owner.refreshItemGrid();
            owner.refreshShopGrid();
            owner.showDescription(owner.pendingWeapon);
            owner.buyButton.boundWeapon = owner.pendingWeapon;
            WeaponShop2.applySelectedWeapon(owner, owner.pendingWeapon);
            owner.chooseHighlight.width = 86F;
            owner.chooseHighlight.height = 86F;
            // The newly owned weapon is taken to occupy the last owned slot, index
            // ownedWeapons.size() - 1.
            owner.chooseHighlight.x = owner.itemSlots[owner.ownedWeapons.size() - 1].x;
            owner.chooseHighlight.y = owner.itemSlots[owner.ownedWeapons.size() - 1].y;
            // The gem balance is saved either way; the weapon list is only serialized under "wps"
            // when it exists and the save reports loaded.
            if(SaveManager.weapons != null && SaveManager.loaded)
            {
                SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
            }
            HashMap hashmap = new HashMap();
            hashmap.put("buytype", "gem");
            hashmap.put("price", owner.priceIcon.intValue + "");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "buy_weapon", hashmap);
        } else
        {
            // Too few gems: the weapon stays unbought and the gem shop's listener just reloads
            // both currency labels.
            GemShopScreen gemshopscreen = new GemShopScreen();
            gemshopscreen.setPositiveListener(new RefreshGemsCallback(this));
            gemshopscreen.show();
        }
    }
}
