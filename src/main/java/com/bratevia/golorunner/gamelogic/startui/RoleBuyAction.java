/*
 * Positive-button action for the role purchase dialog built in StartScene.onTouch. It receives the
 * gem count read when the dialog was opened, the price and the role's slot index. If gems suffice,
 * it deducts them, marks the role bought in the "r" save string and turns that slot's button into
 * a select button. Otherwise it opens the gem shop, whose refresh callback reaches the scene
 * through this object's startScene field.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.Callback;
import com.bratevia.golorunner.ui.GemShopScreen;

import java.util.HashMap;
import java.util.Map;

final class RoleBuyAction implements Callback {
	final StartScene startScene;
	private final int balance;
	private final int price;
	private final int roseIndex;

	RoleBuyAction(final StartScene startScene, final int initialValue,
			final int price, final int roseIndex) {
		
		this.startScene = startScene;
		this.balance = initialValue;
		this.price = price;
		this.roseIndex = roseIndex;
	}

	@Override
	public final void invoke() {
		if (balance >= price) {
			String s = SaveManager.getSaveValue("r");
			// A '1' at the role's position means not yet bought, so buying again does nothing;
			// writing '0' there matches StartScene, which treats the leading run of zeros in "r"
			// as owned roles.
			if (s.charAt(roseIndex) == '1') {
				// Example: balance 3000 and price 2200 store "800" as the new gem total, and the
				// same number goes into gemLabel below.
				SaveManager.putSaveValue("g", "" + (balance - price));// 扣除价格
				SaveManager.putSaveValue("r",
						(s.substring(0, roseIndex) + "0" + s
								.substring(roseIndex + 1)));// 修改购买状态
				// Pages were added in role order, so the page index equals roseIndex; children[3]
				// is the choose button and children[4] the price sprite, as built in
				// initRoleSlots, and actionType 1 makes the next tap select the role.
				Sprite s1 = (Sprite) startScene.roleSelector.getPages().get(
						roseIndex);
				s1.children[3].text = AppStrings.resText17;
				s1.children[3].font = "ty_all32_cn";
				s1.children[3].actionType = 1;
				s1.children[4].texture = "";
				s1.children[4].text = "";
				s1.children[4].font = "ty_all30_cn";
				startScene.gemLabel.text =""+( balance - price);//改变钱币值
				 Map<String , String> paramMap = new HashMap<String , String>();
	               paramMap.put("roleid" , "" +( roseIndex +1));
	               com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.context , "buy_role" , paramMap);
			}
		} else {
			//弹出购买钻石
			final GemShopScreen d=new GemShopScreen();
			d.setPositiveListener(new BuyFailRefresher(this));
			d.show();
		}
	}
	
}
