/*
 * Runs when a weapon purchase is confirmed. If the gem balance captured at construction covers the
 * price, it deducts the price, updates the shop's gem label, marks the selected weapon as owned,
 * saves the weapon list, clears the slot's price sprites, and logs an analytics event and a
 * notice. Otherwise it opens a gem shop screen whose positive action refreshes the balance.
 */
package com.bratevia.golorunner.gamelogic.shop;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.util.GameUtils;

import java.util.HashMap;

final class WeaponPurchase implements Callback
{
	final WeaponShop screen;
	private final int owned;
	private final int cost;
	private final int slotIndex;

	WeaponPurchase(WeaponShop paramWeaponShop, int own, int price, int index)
	{
		this.screen = paramWeaponShop;
		this.owned = own;
		this.cost = price;
		this.slotIndex = index;
	}

	@Override
	public final void invoke() {
		// An exact balance is enough: with 50 owned and a cost of 50, the new balance is 0.
		if (this.owned >= this.cost) {
			// Deduct the price, mark the weapon as owned and persist the weapon list
			SaveManager.putSaveValue("g", ""
					+ (this.owned - this.cost));
			this.screen.gemLabel.text = ("" + (this.owned - this.cost));
			this.screen.selectedWeapon.NotOwn = false;
			SaveManager.weapons.add(this.screen.selectedWeapon);
			// The weapon list is written only when it exists and the save data has been loaded.
			if ((SaveManager.weapons != null) && (SaveManager.loaded))
				SaveManager.putSaveValue("wps",
						SaveManager.serializeWeapons());
			// Clear the price display of the purchased slot
			Sprite localSprite1 = (Sprite) this.screen.weaponPanel
					.getChildren().get(this.slotIndex);
			// Children 4 and 5 of the slot sprite hold its price display; they are emptied, and
			// child 4 also stops taking touches.
			localSprite1.children[4].texture = "";
			localSprite1.children[4].text = "";
			localSprite1.children[4].touchable = false;
			localSprite1.children[5].texture = "";
			localSprite1.children[5].text = "";
			HashMap localHashMap = new HashMap();
			localHashMap.put("buytype", "gem");
			localHashMap.put("price", "" + this.cost);
			com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.context, "buy_weapon", localHashMap);
			GameUtils.showNotice(
					AppStrings.purchaseNotice, GoloRunnerStart.context);
		} else {
			new GemShopScreen().setPositiveListener(new RefreshBalanceRetryAction(this.screen)).show();
		}
	}
}
