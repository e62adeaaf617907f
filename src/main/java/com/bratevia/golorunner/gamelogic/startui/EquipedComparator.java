package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

/**
 * Equipped weapons first: -1 when only the first weapon is equipped, 1 when only the second is,
 * else 0.
 */
final class EquipedComparator implements Comparator
{
    final WeaponShop2 owner;

    EquipedComparator(WeaponShop2 owner)
    {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        boolean equipped = ((Weapondata)obj).Equiped;
        return (equipped == ((Weapondata)obj1).Equiped) ? 0 : (equipped ? -1 : 1);
    }
}
