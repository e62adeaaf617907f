/*
 * Listener for the coin shop opened by a short coin purchase: through the parent callback it
 * reloads the owner's coin and gem labels from the save, and the pending purchase is not retried.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

final class RefreshCoinsCallback
    implements Callback
{
    final BuyWeaponCoinCallback parent;

    RefreshCoinsCallback(BuyWeaponCoinCallback buyweaponcoincallback)
    {
        parent = buyweaponcoincallback;
    }

    @Override
    public final void invoke()
    {
        parent.owner.coinCount.valueText = SaveManager.getSaveValue("c") + "";
        parent.owner.gemCount.valueText = SaveManager.getSaveValue("g") + "";
    }
}
