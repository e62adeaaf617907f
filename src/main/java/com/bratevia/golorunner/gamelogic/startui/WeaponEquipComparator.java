package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

final class WeaponEquipComparator implements Comparator {
	
	WeaponEquipComparator(final WeaponShop owner) {
		this.owner = owner;
	}

	/**
	 * Equipped weapons sort first: -1 when only the first argument is equipped, 1 when only the
	 * second is, otherwise 0.
	 */
	@Override
	public final int compare(final Object obj, final Object other) {
		final Weapondata weapon = (Weapondata)obj;
		final Weapondata otherWeapon = (Weapondata)other;
		return ((weapon.Equiped == otherWeapon.Equiped) ? 0 : ((weapon.Equiped) ? -1 : 1));
	}
	
	final WeaponShop owner;
}
