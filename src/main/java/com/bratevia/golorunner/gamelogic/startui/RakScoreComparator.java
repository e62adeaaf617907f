/*
 * Orders Weapondata by RakScore, highest first: comparing scores 5 and 9 returns 9 - 5 = 4, so 9
 * sorts ahead.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

final class RakScoreComparator implements Comparator
{
    final WeaponShop2 owner;

    RakScoreComparator(WeaponShop2 owner)
    {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        return ((Weapondata)obj1).RakScore - ((Weapondata)obj).RakScore;
    }
}
