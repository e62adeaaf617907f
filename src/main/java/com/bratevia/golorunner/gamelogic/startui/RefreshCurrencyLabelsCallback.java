package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

/**
 * Sets the shop's coin and gem label text from the saved "c" and "g" values; appending "" turns
 * whatever getSaveValue returns into a string.
 */
final class RefreshCurrencyLabelsCallback
    implements Callback
{
    final WeaponShop2 owner;

    RefreshCurrencyLabelsCallback(WeaponShop2 weaponshop)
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
