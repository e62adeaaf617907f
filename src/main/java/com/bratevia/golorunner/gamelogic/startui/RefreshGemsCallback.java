package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;

/**
 * Listener for the gem shop opened when a gem purchase is short; through the parent callback it
 * reloads both currency labels from the save, leaving the pending weapon unbought.
 */
final class RefreshGemsCallback
    implements Callback
{
    final BuyWeaponGemCallback parent;

    RefreshGemsCallback(BuyWeaponGemCallback buyweapongemcallback)
    {
        parent = buyweapongemcallback;
    }

    @Override
    public final void invoke()
    {
        parent.owner.coinCount.valueText = SaveManager.getSaveValue("c") + "";
        parent.owner.gemCount.valueText = SaveManager.getSaveValue("g") + "";
    }
}
