package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

/**
 * Returns -1 when the first weapon is equipped, else 0. The second is never read.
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
        return ((Weapondata)obj).Equiped ? -1 : 0;
    }
}
