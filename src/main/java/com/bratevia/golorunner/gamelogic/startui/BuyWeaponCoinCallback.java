/*
 * Buys the owner's pendingWeapon with coins once the player confirms. If the coin balance given at
 * construction covers the amount on priceIcon, it saves the reduced balance, marks the weapon
 * owned and appends it to SaveManager.weapons, then rebuilds both grids and selects and highlights
 * the new weapon before logging an analytics event. Otherwise it opens the coin shop.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.Callback;

import java.util.HashMap;

final class BuyWeaponCoinCallback
    implements Callback
{
    final WeaponShop2 owner;
    /**
     * Compared against the price at invoke time without rereading the save, so the check uses the
     * value passed in.
     */
    private final int coinBalance;

    BuyWeaponCoinCallback(WeaponShop2 weaponshop2, int i)
    {
        owner = weaponshop2;
        coinBalance = i;
    }

    @Override
    public final void invoke()
    {
        if(coinBalance >= owner.priceIcon.intValue)
        {
            // Example: a balance of 500 and a price of 300 store "200" under "c" and show the same
            // text in the coin label.
            SaveManager.putSaveValue("c", coinBalance - owner.priceIcon.intValue + "");
            owner.coinCount.valueText = coinBalance - owner.priceIcon.intValue + "";
            owner.pendingWeapon.NotOwn = false;
            SaveManager.weapons.add(owner.pendingWeapon);
            owner.refreshItemGrid();
            owner.refreshShopGrid();
            owner.showDescription(owner.pendingWeapon);
            owner.buyButton.boundWeapon = owner.pendingWeapon;
            WeaponShop2.applySelectedWeapon(owner, owner.pendingWeapon);
            owner.chooseHighlight.width = 86F;
            owner.chooseHighlight.height = 86F;
            // The highlight lands on the last owned slot, index ownedWeapons.size() - 1; with a
            // single owned weapon that is slot 0.
            owner.chooseHighlight.x = owner.itemSlots[owner.ownedWeapons.size() - 1].x;
            owner.chooseHighlight.y = owner.itemSlots[owner.ownedWeapons.size() - 1].y;
            // The coin balance above is written in any case; only the weapon list write depends on
            // the loaded flag.
            if(SaveManager.weapons != null && SaveManager.loaded)
            {
                SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
            }
            HashMap hashmap = new HashMap();
            hashmap.put("buytype", "coin");
            hashmap.put("price", owner.priceIcon.intValue + "");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "buy_weapon", hashmap);
        } else
        {
            // Short of coins, nothing is bought; the shop's listener only refreshes the labels, so
            // the purchase is not retried afterwards.
            CoinShopScreen coinshopscreen = new CoinShopScreen();
            coinshopscreen.setPositiveListener(new RefreshCoinsCallback(this));
            coinshopscreen.show();
        }
    }
}
