package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;

import java.util.Comparator;

final class WeaponEquipComparator implements Comparator {
	
	WeaponEquipComparator(final WeaponShop owner) {
		this.owner = owner;
	}

	/**
	 * Equipped weapons sort first: returns -1 when the first argument is equipped, otherwise 0.
	 */
	@Override
	public final int compare(final Object obj, final Object other) {
		final Weapondata weapon = (Weapondata)obj;
		return ((weapon.Equiped) ? -1 : 0);
	}
	
	final WeaponShop owner;
}
