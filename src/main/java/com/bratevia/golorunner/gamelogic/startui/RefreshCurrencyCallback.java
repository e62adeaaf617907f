package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

/**
 * Rewrites the owner shop's coin and gem labels from the values saved under "c" and "g", so both
 * labels match what the save holds.
 */
final class RefreshCurrencyCallback
    implements Callback
{
    final WeaponShop2 owner;

    RefreshCurrencyCallback(WeaponShop2 weaponshop)
    {
        owner = weaponshop;
    }

    @Override
    public final void invoke()
    {
        owner.coinCount.valueText = SaveManager.getSaveValue("c") + "";
        owner.gemCount.valueText = SaveManager.getSaveValue("g") + "";
    }
}
