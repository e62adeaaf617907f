/*
 * Drives the role selection screen: the constructor clears the scene and registers two sprite
 * groups, initScene must then run to lay out the background, top bar, currency labels and one page
 * per role, and onTouch feeds each input event through. Tapping a role's button either selects an
 * owned role or opens a purchase dialog whose RoleBuyAction edits this scene's sprites. The coin
 * and gem labels open shop dialogs whose callbacks rewrite those labels from saved values. Leaving
 * is signalled only by the finished flag, which the caller polls with getFinished.
 */
package com.bratevia.golorunner.gamelogic.startui;

import android.graphics.PointF;

import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.widget.PageController;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.GamingScenes.OverForWhat;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.util.ActorGroup;

import java.util.List;

public final class StartScene {
	/**
	 * staticSprites holds only the background; everything that onTouch hit-tests goes into
	 * uiSprites.
	 */
	private ActorGroup staticSprites = null, uiSprites = null;
	private Sprite bgSprite = null, returnButton = null, topBar = null,
			integralLabel = null;
	/**
	 * Package-visible so the refresh callbacks and RoleBuyAction can rewrite their text.
	 */
	Sprite coinLabel = null, gemLabel = null;
	private Sprite listBg = null;
	/**
	 * Package-visible because RoleBuyAction fetches a role's page from it by role index.
	 */
	PageController roleSelector = null;
	/**
	 * Loop counter reused as the slot's role number; it is 3 once initRoleSlots finishes.
	 */
	private int roleIndex;
	/**
	 * Set by selecting a role or pressing return, and never cleared in this class.
	 */
	private boolean finished;

	public StartScene() {
		// A throw here is only printed, so the fields after the failing call remain null and
		// initScene would then fail on them.
		try {
			SceneManager.getInstance().clearScene();
			SceneManager.getInstance().resetCamera();
			staticSprites = new ActorGroup();
			uiSprites = new ActorGroup();
			listBg = new Sprite();
			bgSprite = new Sprite();
			returnButton = new Sprite();
			topBar = new Sprite();
			this.integralLabel = new Sprite();
			this.coinLabel = new Sprite();
			this.gemLabel = new Sprite();
			this.roleSelector = new PageController();
			SceneManager.getInstance().addGroup(staticSprites);
			SceneManager.getInstance().addGroup(uiSprites);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one page for each of three roles. Each page has five children in a fixed order: name,
	 * portrait, description, choose button and price. RoleBuyAction reaches the button and the
	 * price by positions 3 and 4, so this order must not change.
	 */
	private void initRoleSlots() {
		roleIndex = 0;
		// 英雄显示
		for (int i = 0; i < 3; i++) {
			Sprite s = new Sprite();
			// Gives ids such as "roleselslotidMT_0", "roleselslotidMT_1", "roleselslotidMT_2".
			s.id = "roleselslotid" + "MT_" + roleIndex;
			s.texture = "chooserole_renwubg";
			s.width = 271;
			s.height = 322;
			s.textureWidth = s.width;
			s.textureHeight = s.height;
			s.centerY = 292;
			s.mask = "mask_masksq";
			// Every slot takes its mask rectangle from the page controller, so all pages share the
			// same one.
			s.maskX = roleSelector.getMaskX();
			s.maskY = roleSelector.getMaskY();
			s.maskWidth = roleSelector.getMaskWidth();
			s.maskHeight = roleSelector.getMaskHeight();
			s.hidden = false;
			s.originX = 0;
			s.originY = 0;
			s.index = roleIndex;
			Sprite[] subS = new Sprite[5];
			Sprite roleName = new Sprite();
			roleName.id = "title_sub_id" + roleIndex;
			roleName.texture = "chooserole_namebg";
			roleName.textureWidth = 235;
			roleName.textureHeight = 69;
			roleName.x = 0;
			roleName.y = 160;
			roleName.originX = 0;
			roleName.originY = 0;
			roleName.hidden = false;
			String roleNames[] = { AppStrings.resText13, AppStrings.resText14,
					AppStrings.resText15, AppStrings.resText16 };
			// The name is chosen by role number from the array above.
			roleName.text = roleNames[roleIndex];
			roleName.textOffsetY = 6;
			roleName.font = "ty_all36_cn";
			subS[0] = roleName;
			Sprite role = new Sprite();
			role.id = "renwu_sub_id" + roleIndex;
			role.texture = "chooserole_role" + roleIndex;
			if (roleIndex == 0) {
				role.textureWidth = 228.384f;
				role.textureHeight = 241.488f;
				role.x = 8;
				// The portrait is placed relative to the 322-high slot; for role 0: 27 + 241.488/2
				// - 322/2 = -13.256.
				role.y = 27 + role.textureHeight / 2 - s.textureHeight / 2;
			} else if (roleIndex == 1) {
				role.textureWidth = 243.36f;
				role.textureHeight = 222.768f;
				role.x = 2;
				role.y = 27 + role.textureHeight / 2 - s.textureHeight / 2;
			} else if (roleIndex == 2) {
				role.textureWidth = 216.216f;
				role.textureHeight = 247.104f;
				role.x = 12;
				role.y = 27 + role.textureHeight / 2 - s.textureHeight / 2;
			}
			role.originX = 0;
			role.originY = 0;
			role.hidden = false;
			subS[1] = role;
			Sprite des = new Sprite();
			des.id = "des_sub_id" + roleIndex;
			des.texture = "";
			des.textureWidth = 235;
			des.textureHeight = 69;
			des.x = 0;
			des.y = -100;
			des.originX = 0;
			des.originY = 0;
			des.hidden = false;
			des.text = "";
			des.font = "ty_all28_cn";
			subS[2] = des;
			Sprite chooseBtn = new Sprite();
			// onTouch finds the button by this id prefix and reads the role back from its index
			// field.
			chooseBtn.id = "choosebtn_sub_id" + roleIndex;
			chooseBtn.texture = "chooserole_choosebtn";
			chooseBtn.textureWidth = 181;
			chooseBtn.textureHeight = 70;
			chooseBtn.x = 0;
			chooseBtn.y = -198;
			chooseBtn.originX = 0;
			chooseBtn.originY = 0;
			chooseBtn.hidden = false;
			chooseBtn.isPrimary = true;
			chooseBtn.index = roleIndex;
			subS[3] = chooseBtn;
			Sprite coin = new Sprite();
			coin.id = "price_sub_id" + roleIndex;
			coin.texture = "";
			coin.textureWidth = 46;
			coin.textureHeight = 41;
			coin.x = -40;
			coin.y = -200;
			coin.originX = 0;
			coin.originY = 0;
			coin.hidden = false;
			coin.text = "";
			coin.font = "ty_all30_cn";
			coin.textAlign = 1;
			coin.textSize = 53;
			subS[4] = coin;
			// Role i counts as owned when at least i+1 leading zeros are reported; with 2, roles 0
			// and 1 get a select button (actionType 1) and role 2 shows its price.
			if (SaveManager.countLeadingZerosR() >= 1 + roleIndex) {
				chooseBtn.text = AppStrings.resText17;
				chooseBtn.font = "ty_all32_cn";
				chooseBtn.actionType = 1;
			} else {
				coin.texture = "ty_gem";
				// Role 1 costs 2200 gems and role 2 costs 2600; role 0's price of 0 means onTouch
				// opens no purchase dialog for it.
				String prices[] = { "0", "2200", "2600", "-1" };
				coin.text = prices[roleIndex];// 价格
				coin.font = "ty_all30_cn";
				// The text is parsed before it can be replaced by "--", so price always holds the
				// number.
				chooseBtn.price = Integer.parseInt(coin.text);
				if (chooseBtn.price == -1) {
					coin.text = "--";
				}
				chooseBtn.actionType = 2;
			}
			s.children = subS;
			// The page goes both to the controller, which keeps pages in role order, and to
			// uiSprites, which onTouch hit-tests.
			roleSelector.addPage(s);
			uiSprites.addSprite(s);
			roleIndex++;
		}
		// The controller's arrows are only given a texture here and added to uiSprites for drawing
		// and input.
		Sprite pre = roleSelector.getPrevArrow();
		Sprite next = roleSelector.getNextArrow();
		pre.texture = "ty_jt";
		next.texture = "ty_jt";
		uiSprites.addSprite(pre);
		uiSprites.addSprite(next);
	}

	// 初始化场景中各种精灵数据
	public final void initScene() throws GameException {
		// The background is 1140x640, centred at (480, 320).
		bgSprite.id = "bg_id";
		bgSprite.texture = "startui_bg";
		bgSprite.width = 228 * 5;
		bgSprite.height = 128 * 5;
		bgSprite.centerX = 480;
		bgSprite.centerY = 320;
		bgSprite.originX = 0;
		bgSprite.originY = 0;
		bgSprite.hidden = false;

		// 返回
		returnButton.id = "return_id";
		returnButton.texture = "startui_return";
		returnButton.width = 183;
		returnButton.height = 69;
		// Shifted left by the horizontal offset in scene units. topBar below moves right by the same
		// amount.
		returnButton.centerX = 120
				- SceneManager.getInstance().getOffsetX()
				/ SceneManager.getInstance().getScale();
		returnButton.centerY = 590;
		returnButton.originX = 0;
		returnButton.originY = 0;
		// keepOnScreen is set only on the return button and the integral label.
		returnButton.keepOnScreen = true;
		returnButton.hidden = false;
		// 上端条
		topBar.id = "top_id";
		topBar.texture = "startui_top";
		topBar.width = 710;
		topBar.height = 79;
		topBar.centerX = 600
				+ SceneManager.getInstance().getOffsetX()
				/ SceneManager.getInstance().getScale();
		topBar.centerY = 593;
		topBar.originX = 0;
		topBar.originY = 0;
		topBar.hidden = false;
		// The background is the only sprite outside uiSprites, so taps never reach it.
		staticSprites.addSprite(bgSprite);
		uiSprites.addSprite(returnButton);
		uiSprites.addSprite(topBar);

		integralLabel.id = "inegral_id";
		integralLabel.texture = "";
		integralLabel.width = 205;
		integralLabel.height = 65;
		// The labels are placed relative to topBar.centerX, so they follow the same horizontal
		// offset: integral -258, coin -21, gem +234.
		integralLabel.centerX = topBar.centerX - 258;
		integralLabel.centerY = topBar.centerY;
		integralLabel.originX = 0;
		integralLabel.originY = 0;
		integralLabel.hidden = false;
		// The labels start from save keys "i", "c" and "g"; only coin and gem are refreshed later
		// by callbacks.
		integralLabel.text = "" + SaveManager.getSaveValue("i");
		integralLabel.font = "ty_all28_cn";
		integralLabel.textAlign = 1;
		integralLabel.textSize = 90;
		integralLabel.textOffsetY = -7;
		integralLabel.keepOnScreen = true;
		// 透明度0.5
		integralLabel.alpha = 0.5f;
		
		// onTouch compares against this id to open the coin shop, and against "gem_id" to open the
		// gem shop.
		coinLabel.id = "coin_id";
		coinLabel.texture = "";
		coinLabel.width = 252;
		coinLabel.height = 65;
		coinLabel.centerX = topBar.centerX - 21;
		coinLabel.centerY = topBar.centerY;
		coinLabel.originX = 0;
		coinLabel.originY = 0;
		coinLabel.hidden = false;
		coinLabel.text = "" + SaveManager.getSaveValue("c");
		coinLabel.font = "ty_all28_cn";
		coinLabel.textAlign = 1;
		coinLabel.textSize = 88;
		coinLabel.textOffsetY = -8;
		coinLabel.alpha = 0.5f;

		gemLabel.id = "gem_id";
		gemLabel.texture = "";
		gemLabel.width = 250;
		gemLabel.height = 65;
		gemLabel.centerX = topBar.centerX + 234;
		gemLabel.centerY = topBar.centerY;
		gemLabel.originX = 0;
		gemLabel.originY = 0;
		gemLabel.hidden = false;
		gemLabel.text = "" + SaveManager.getSaveValue("g");
		gemLabel.font = "ty_all28_cn";
		gemLabel.textAlign = 1;
		gemLabel.textSize = 81;
		gemLabel.textOffsetY = -8;
		gemLabel.alpha = 0.5f;

		uiSprites.addSprite(integralLabel);
		uiSprites.addSprite(coinLabel);
		uiSprites.addSprite(gemLabel);

		listBg.id = "listbg_id";
		listBg.texture = "chooserole_choosebg";
		listBg.width = 950;
		listBg.height = 490;
		listBg.centerX = 480;
		listBg.centerY = 276;
		listBg.originX = 0;
		listBg.originY = 0;
		listBg.hidden = false;
		uiSprites.addSprite(listBg);
		// The role pages are built last, after the list background has been added.
		this.initRoleSlots();
	}

	/**
	 * Position of the last press; only its y is compared against drags.
	 */
	private PointF touchPoint = new PointF();
	/**
	 * Set when a drag strays vertically by more than 8 units since the press.
	 */
	private boolean touchMoved = false;

	// 处理用户在屏幕的操作
	public final void onTouch(InputEvent ev) {
		try {
			if (ev != null && ev.isUp) {
				// Choose buttons react only to a release with no such drag while the page
				// controller is idle.
				if (!touchMoved && roleSelector.isIdle()) {
					try {
						List<Sprite> touchedSprites = uiSprites.findSpritesAt(
								ev.x, ev.y);
						for (Sprite sp : touchedSprites) {
							// Only the first sprite whose id holds the button prefix is handled;
							// the break below stops the loop.
							if (sp.id.contains("choosebtn_sub_id")) {
								try {
									SoundEngine.getInstance().playSound(
											"sound_btn");
								} catch (GameException e) {
									e.printStackTrace();
								}
								// Saves the role under "w", updates HeroController and equips it.
								// Main and Equip are copied from lastSceneType into
								// transitionReason; any other value leaves transitionReason as it
								// was.
								if (sp.actionType == 1) {// 选好英雄并返回
									// 1,记录选择
									SaveManager.putSaveValue("w", ""
											+ sp.index);
									HeroController.roleIndex = sp.index;
									HeroController.equipBestWeapon();
									// 场景切换
									if (GamingScenes.lastSceneType == OverForWhat.Main) {
										GamingScenes.transitionReason = OverForWhat.Main;
									} else if (GamingScenes.lastSceneType == OverForWhat.Equip) {
										GamingScenes.transitionReason = OverForWhat.Equip;
									}
									this.finished = true;
								} else {
									int roseIndex = sp.index;
									final int price = sp.price;
									// A price of 0 (role 0) opens no dialog.
									if (price > 0) {
										// A non-numeric "g" value makes parseInt throw; the inner
										// catch prints it and the tap is dropped.
										final int initialValue = Integer
												.parseInt(SaveManager
														.getSaveValue("g"));
										DialogScreen toBe = new DialogScreen(2);
										toBe.addSmallText(AppStrings.resText18, 400);
										// Only roles 1 and 2 get a description line.
										if (roseIndex == 1) {
											toBe.addText(AppStrings.resText149,
													290);
										} else if (roseIndex == 2) {
											toBe.addText(AppStrings.resText150,
													290);
										}
										toBe.addRewardIcon(2, price);
										// When gems fall short, only the OK texture changes;
										// RoleBuyAction then opens the gem shop instead of buying.
										if (initialValue < price) {
											toBe.setOkTexture("ty_recharge");
										}
										// RoleBuyAction gets the gem count read above, not a fresh
										// read when OK is pressed.
										toBe.setPositiveListener(
												new RoleBuyAction(this,
														initialValue, price,
														roseIndex)).show();
									}
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					List<Sprite> touchedSprites = uiSprites.findSpritesAt(ev.x, ev.y);
					for (Sprite sp : touchedSprites) {
						// Sprites are matched by id rather than by reference.
						if (sp.id.equals(returnButton.id)) {// 返回
							SoundEngine.getInstance().playSound("sound_btn");
							// 返回场景
							if (GamingScenes.lastSceneType == OverForWhat.Main) {
								GamingScenes.transitionReason = OverForWhat.Main;
							} else if (GamingScenes.lastSceneType == OverForWhat.Equip) {
								GamingScenes.transitionReason = OverForWhat.Equip;
							}
							this.finished = true;
							break;
						} else if (coinLabel.id.equals(sp.id)) {
							SoundEngine.getInstance().playSound("sound_btn");
							final CoinShopScreen d = new CoinShopScreen();
							// Both refresh callbacks rewrite the same two labels from saved "c"
							// and "g".
							d.setPositiveListener(new CoinGemRefresher(this));
							d.show();
							break;
						} else if (gemLabel.id.equals(sp.id)) {
							SoundEngine.getInstance().playSound("sound_btn");
							final GemShopScreen d = new GemShopScreen();
							d.setPositiveListener(new CoinGemRefreshHelper(this));
							d.show();
							break;
						}
					}
				}
			} else if (ev != null && ev.isDown) {
				// A new press resets the moved flag, so each gesture is judged on its own.
				touchPoint.x = ev.x;
				touchPoint.y = ev.y;
				touchMoved = false;
			} else if (ev != null && ev.isDrag) {
				// Only vertical distance counts. Example: a press at y=100 and a drag at y=109
				// gives 9 > 8, so the release is treated as moved.
				if (Math.abs(touchPoint.y - ev.y) > 8) {
					touchMoved = true;
				}
			}
			// 根据用户按下的位置,设置相关的游戏动作
			uiSprites.dispatchInput(ev);
			// Every event reaches uiSprites and then the page controller after the branches above,
			// including a release that just set finished.
			roleSelector.handleInput(ev);
		} catch (Exception e) {
			// Any failure, including sound errors in the else branch, is printed and never reaches
			// the caller.
			e.printStackTrace();
		}
	}

	/**
	 * The caller polls this; it stays true once set.
	 */
	public final boolean getFinished() {
		return this.finished;
	}
}
