/*
 * Sells the owner's pendingWeapon. It removes the weapon from the saved list, rebuilds the item
 * grid and moves the highlight to the first slot. Then it credits a partial refund in the currency
 * shown by priceIcon and logs it, persists the list, and finally selects the first owned weapon.
 * The refund branch follows the price icon's texture: "ty_coin2" pays coins and any other texture
 * pays gems.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

import java.util.HashMap;

final class SellWeaponCallback
    implements Callback
{
    final WeaponShop2 owner;

    SellWeaponCallback(WeaponShop2 weaponshop)
    {
        owner = weaponshop;
    }

    @Override
    public final void invoke()
    {
        if(SaveManager.weapons != null)
        {
            // With a null list nothing is removed, but the refund below is still paid.
            SaveManager.weapons.remove(owner.pendingWeapon);
        }
        owner.refreshItemGrid();
        owner.chooseHighlight.width = 86F;
        owner.chooseHighlight.height = 86F;
        // The highlight returns to the first slot, matching the ownedWeapons.get(0) selection at
        // the end.
        owner.chooseHighlight.x = owner.itemSlots[0].x;
        owner.chooseHighlight.y = owner.itemSlots[0].y;
        // Selling refunds half of a coin price or a quarter of a gem price
        if(owner.priceIcon.texture.equals("ty_coin2"))
        {
            // The saved value must parse as an int, or parseInt throws NumberFormatException after
            // the weapon was already removed.
            int i = Integer.parseInt(SaveManager.getSaveValue("c"));
            // Example: a coin price of 300 with 1000 saved gives 1000 + 150 = 1150; integer
            // division means a price of 301 also refunds 150.
            SaveManager.putSaveValue("c", i + owner.priceIcon.intValue / 2 + "");
            owner.coinCount.valueText = i + owner.priceIcon.intValue / 2 + "";
            HashMap hashmap = new HashMap();
            hashmap.put("selltype", "coin");
            hashmap.put("price", owner.priceIcon.intValue / 2 + "");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "sell_weapon", hashmap);
        } else
        {
            int j = Integer.parseInt(SaveManager.getSaveValue("g"));
            // Example: a gem price of 10 refunds 10 / 4 = 2 gems; prices below 4 refund nothing.
            SaveManager.putSaveValue("g", j + owner.priceIcon.intValue / 4 + "");
            owner.gemCount.valueText = j + owner.priceIcon.intValue / 4 + "";
            HashMap hashmap1 = new HashMap();
            hashmap1.put("selltype", "gem");
            hashmap1.put("price", owner.priceIcon.intValue / 4 + "");
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.instance, "sell_weapon", hashmap1);
        }
        if(SaveManager.weapons != null && SaveManager.loaded)
        {
            SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
        }
        // ownedWeapons must still hold at least one weapon here, or get(0) throws
        // IndexOutOfBoundsException.
        Weapondata weapondata = (Weapondata)owner.ownedWeapons.get(0);
        owner.showDescription(weapondata);
        owner.buyButton.boundWeapon = weapondata;
        WeaponShop2.applySelectedWeapon(owner, weapondata);
    }
}
