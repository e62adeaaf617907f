/*
 * Carries out a confirmed pack purchase for RoleSelectScreen. If the integral balance captured at
 * construction covers the cost, it saves the reduced balance under "i", adds the reward to the
 * coin total ("c") or the gem total ("g") chosen by the slot index, and rewrites the matching
 * labels on the owning screen. Otherwise it shows the not-enough message.
 */
package com.bratevia.golorunner.ui;

import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.GameUtils;

final class PurchaseAction
        implements Callback
{

    PurchaseAction(RoleSelectScreen screen, int integralValue, int costValue, int slot, int rewardValue)
    {
        owner = screen;
        integral = integralValue;
        cost = costValue;
        slotIndex = slot;
        reward = rewardValue;
    }

    @Override
    public final void invoke()
    {
        // integral is the balance read when the dialog was opened and is not read again here. With
        // integral 5000 and cost 3000, both the save and the label get 2000.
        if (integral >= cost)
        {
            SaveManager.putSaveValue("i", (new StringBuilder()).append(integral - cost).toString());
            // Slots 0, 2 and 4 grant coins and slots 1, 3 and 5 grant gems, matching the even and
            // odd pack titles on RoleSelectScreen. Any other index only deducts the cost.
            if (slotIndex == 0 || slotIndex == 2 || slotIndex == 4)
            {
                int coins = Integer.parseInt(SaveManager.getSaveValue("c"));
                owner.coinLabel.label = (new StringBuilder()).append(coins + reward).toString();
                SaveManager.putSaveValue("c", (new StringBuilder()).append(coins + reward).toString());
            }
            else if (slotIndex == 1 || slotIndex == 3 || slotIndex == 5)
            {
                int gems = Integer.parseInt(SaveManager.getSaveValue("g"));
                owner.gemLabel.label = (new StringBuilder()).append(gems + reward).toString();
                SaveManager.putSaveValue("g", (new StringBuilder()).append(gems + reward).toString());
            }
            owner.integralLabel.label = (new StringBuilder()).append(integral - cost).toString();
        }
        else
        {
            GameUtils.showMessage(AppStrings.notEnoughIntegralText, GoloRunnerStart.activity);
        }
    }

    final RoleSelectScreen owner;
    private final int integral;
    private final int cost;
    private final int slotIndex;
    private final int reward;
}
