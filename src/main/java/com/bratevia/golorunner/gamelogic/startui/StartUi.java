/*
 * Builds and runs the start menu scene. The constructor loads assets through
 * LogoScene.loadTyAssets, clears and resets the SceneManager and registers two actor groups.
 * initLayout must then be called to configure every sprite, load the selected hero's Spine run
 * animation and start the entrance animation. handleTouch is called for each input; while the
 * entrance animation runs, each call advances it one step and ignores the input, and afterwards
 * presses are dispatched by sprite id to sounds, dialogs, shop screens or a
 * GamingScenes.transitionReason plus finished. The listener classes share the package-private
 * coinLabel, gemLabel, endlessCost and finished fields.
 */
package com.bratevia.golorunner.gamelogic.startui;

import java.util.Iterator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

public final class StartUi {
	/**
	 * backgroundGroup receives only the background sprite; uiGroup holds every other sprite and is
	 * the group searched for touches in handleTouch.
	 */
	private ActorGroup backgroundGroup = null;
	private ActorGroup uiGroup = null;

	// declare 2d sprites
	private Sprite background = null; // 背景
	private Sprite returnButton = null; // 返回
	private Sprite topBar = null; // 顶部条
	private Sprite shopButton = null; // 商店
	private Sprite equipButton = null; // 武器升级
	private Sprite frame = null; // 角色框
	private Sprite chooseButton = null; // 选择角色
	private Sprite endlessButton = null; // 无限模式
	private Sprite stageButton = null; // 关卡模式
	private Sprite integralLabel = null; // 分数
	/**
	 * Package-private so the shop listener callbacks can rewrite their text after a shop screen is
	 * confirmed.
	 */
	Sprite coinLabel = null; // 钱币
	Sprite gemLabel = null; // 钻石
	private Sprite roleActor = null; // 角色
	private Sprite roleNameLabel = null; // 角色名字
	private Sprite weaponActor = null; // 武器

	// declare position values for entrance animation of UIs
	private float frameSlideOffset = 600f;
	/**
	 * Like frameSlideOffset, this is the distance the stage button starts from its targetX, but on
	 * the right; both offsets are applied once in initLayout.
	 */
	private float stageSlideOffset = 600f;
	/**
	 * Set true as the last step of initLayout; while it is true, handleTouch only steps the
	 * animation and drops input.
	 */
	private boolean entranceAnimating = false;

	/**
	 * This class, ShopOpenListener and EndlessStartListener only ever set it to true; callers read
	 * it through getFinished.
	 */
	boolean finished;

	// skin name maintaining the name of latest skin
	private String currentSkinName = null;
	
	/**
	 * Amount taken from the "g" save value to start endless mode; handleTouch compares it to the
	 * stored amount and EndlessStartListener subtracts it.
	 */
	int endlessCost = 150;

	/**
	 * If any step throws, the exception is printed and swallowed, and the sprites not yet created
	 * stay null, so a later initLayout would fail on them.
	 */
	public StartUi() {
		try {
			LogoScene.loadTyAssets();
			// Runs after the asset load and before addGroup, so the two new groups go into a
			// cleared and reset scene manager.
			SceneManager.getInstance().clear(); 
			SceneManager.getInstance().reset();

			// create sprite object
			backgroundGroup = new ActorGroup();
			uiGroup = new ActorGroup();
			background = new Sprite();

			returnButton = new Sprite();
			topBar = new Sprite();
			shopButton = new Sprite();
			equipButton = new Sprite();
			frame = new Sprite();
			chooseButton = new Sprite();

			endlessButton = new Sprite();
			stageButton = new Sprite();
			integralLabel = new Sprite();
			coinLabel = new Sprite();
			gemLabel = new Sprite();

			SceneManager.getInstance().addGroup(backgroundGroup);
			SceneManager.getInstance().addGroup(uiGroup);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update the layout of startui
	 * 
	 * @throws GameException
	 */
	public void initLayout() throws GameException {
		// create background 2d sprites
		background.id = "bg_id";
		background.textureName = "startui_bg";
		background.width = 1140f;
		background.height = 640f;
		background.x = 480f;
		background.y = 320f;
		background.originX = 0f;
		background.originY = 0f;
		background.flipX = false;

		returnButton.id = "return_id";
		returnButton.textureName = "startui_return";
		returnButton.width = 183f;
		returnButton.height = 69f;
		// Left-edge sprites subtract getOffsetX()/getScale() and right-edge ones add it. With
		// offset 60 at scale 1.5, returnButton moves from 120 to 80 and topBar from 600 to 640.
		returnButton.x = 120f - SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
		returnButton.y = 590f;
		returnButton.originX = 0f;
		returnButton.originY = 0f;
		returnButton.clickable = true;
		returnButton.flipX = false;

		topBar.id = "top_id";
		topBar.textureName = "startui_top";
		topBar.width = 710f;
		topBar.height = 79f;
		topBar.x = 600f + SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
		topBar.y = 593f;
		topBar.originX = 0f;
		topBar.originY = 0f;
		topBar.flipX = false;
		
		
		equipButton.id = "equip_id";
		equipButton.textureName = "startui_equip";
		// Width starts at 0 and grows to targetWidth in updateEntranceAnimation, which recomputes
		// height from width on every step, so this height of 195 is replaced on the first step.
		equipButton.width = 0f;
		equipButton.height = 195f;
		equipButton.targetWidth = 209f;
		equipButton.targetHeight = 195f;
		equipButton.x = 805f + SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
		equipButton.y = 326f;
		equipButton.originX = 0f;
		equipButton.originY = 0f;
		equipButton.clickable = true;
		equipButton.flipX = false;
		equipButton.text = AppStrings.equipButtonText;
		equipButton.fontName = "ty_all36_cn";
		equipButton.textOffsetX = -1;
		equipButton.textOffsetY = -71;
		equipButton.tintColor = ColorUtil.toColor(-1960L);

		
		shopButton.id = "shop_id";
		shopButton.textureName = "startui_shop";
		shopButton.width = 0f;
		shopButton.height = 204f;
		shopButton.targetWidth = 209f;
		shopButton.targetHeight = 204f;
		// Placed relative to equipButton.x, so shopButton picks up the same screen offset 245
		// units further left.
		shopButton.x = equipButton.x-245f;
		shopButton.y = 331f;
		shopButton.originX = 0f;
		shopButton.originY = 0f;
		shopButton.clickable = true;
		shopButton.flipX = false;
		shopButton.text = AppStrings.shopButtonText;
		shopButton.fontName = "ty_all36_cn";
		shopButton.textOffsetX = -2;
		shopButton.textOffsetY = -75;
		shopButton.tintColor = ColorUtil.toColor(-1960L);
		

		frame.id = "kuang_id";
		frame.textureName = "startui_rwkuang";
		frame.width = 462f;
		frame.height = 418f;
		// Starts frameSlideOffset (600) left of targetX and slides right in updateEntranceAnimation.
		frame.x = 280f - SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale() - frameSlideOffset;
		// The frame's slide ends here; the role, weapon, name label and choose button are
		// positioned relative to frame.x, so they follow it.
		frame.targetX = 280f - SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
		frame.y = 329f;
		frame.originX = 0f;
		frame.originY = 0f;
		frame.flipX = false;
		
		
		backgroundGroup.add(background);
		uiGroup.add(returnButton);
		uiGroup.add(shopButton);
		uiGroup.add(equipButton);
		uiGroup.add(frame);
		uiGroup.add(topBar);
		
		chooseButton.id = "choose_id";
		chooseButton.textureName = "startui_rwxz";
		chooseButton.width = 204f;
		chooseButton.height = 88f;
		// At this point frame.x is still the off-screen start position; updateEntranceAnimation
		// resets chooseButton.x to frame.x - 60 on every step, so the button slides in with the
		// frame.
		chooseButton.x = frame.x - 60f;
		chooseButton.y = 57f;
		chooseButton.originX = 0f;
		chooseButton.originY = 0f;
		chooseButton.clickable = true;
		chooseButton.flipX = false;

		
		stageButton.id = "stage_id";
		stageButton.textureName = "startui_chuanguan";
		stageButton.width = 263f;
		stageButton.height = 85f;
		// Starts stageSlideOffset to the right of targetX and slides left until it is clamped at
		// targetX.
		stageButton.x = 767f + SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale() + stageSlideOffset;
		stageButton.targetX = 767f + SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
		stageButton.y = 62f;
		stageButton.originX = 0f;
		stageButton.originY = 0f;
		stageButton.clickable = true;
		stageButton.flipX = false;
		
		endlessButton.id = "endless_id";
		endlessButton.textureName = "startui_wuxian";
		endlessButton.width = 263f;
		endlessButton.height = 85f;
		// The 310 gap is applied again on each animation step, so endlessButton slides in with
		// stageButton.
		endlessButton.x = stageButton.x - 310f;
		endlessButton.y = 62f;
		endlessButton.originX = 0f;
		endlessButton.originY = 0f;
		endlessButton.clickable = true;
		endlessButton.flipX = false;
		
		uiGroup.add(chooseButton);
		uiGroup.add(endlessButton);
		uiGroup.add(stageButton);
		
		// 分数钱币信息
		integralLabel.id = "inegral_id";
		integralLabel.textureName = "";
		integralLabel.width = 205f;
		integralLabel.height = 65f;
		// The three top labels hang off topBar: with no screen offset, topBar.x is 600, giving
		// integralLabel 342, coinLabel 579 and gemLabel 834, all at topBar.y.
		integralLabel.x = topBar.x - 258f;
		integralLabel.y = topBar.y;
		integralLabel.originX = 0f;
		integralLabel.originY = 0f;
		integralLabel.flipX = false;
		// The concatenation with "" turns whatever getSaveValue returns into the displayed string;
		// the coin and gem labels below do the same.
		integralLabel.text = SaveManager.getSaveValue("i") + "";
		integralLabel.fontName = "ty_all28_cn";
		integralLabel.alignment = 1;
		integralLabel.textOffsetX = 90;
		integralLabel.textOffsetY = -7;
		integralLabel.clickable = true;
		integralLabel.fontScale = 0.5f;

		coinLabel.id = "coin_id";
		coinLabel.textureName = "";
		coinLabel.width = 252f;
		coinLabel.height = 65f;
		coinLabel.x = topBar.x - 21f;
		coinLabel.y = topBar.y;
		coinLabel.originX = 0f;
		coinLabel.originY = 0f;
		coinLabel.flipX = false;
		coinLabel.text = SaveManager.getSaveValue("c") + "";
		coinLabel.fontName = "ty_all28_cn";
		coinLabel.alignment = 1;
		coinLabel.textOffsetX = 88;
		coinLabel.textOffsetY = -8;
		coinLabel.fontScale = 0.5f;
		coinLabel.clickable = true;

		gemLabel.id = "gem_id";
		gemLabel.textureName = "";
		gemLabel.width = 250f;
		gemLabel.height = 65f;
		gemLabel.x = topBar.x + 234f;
		gemLabel.y = topBar.y;
		gemLabel.originX = 0f;
		gemLabel.originY = 0f;
		gemLabel.flipX = false;
		gemLabel.text = SaveManager.getSaveValue("g") + "";
		gemLabel.fontName = "ty_all28_cn";
		gemLabel.alignment = 1;
		gemLabel.textOffsetX = 81;
		gemLabel.textOffsetY = -8;
		gemLabel.fontScale = 0.5f;
		gemLabel.clickable = true;
		
		uiGroup.add(integralLabel);
		uiGroup.add(coinLabel);
		uiGroup.add(gemLabel);

		// role ui
		// Spine run spine
		HeroController.atlasName = HeroController.getRunAnimName(HeroController.roleIndex);

		// The three run atlases are unloaded before the selected one is loaded, and finishLoading
		// is called before getAtlas reads it.
		AssetManager.getInstance().unload("jackrun");
		AssetManager.getInstance().unload("katerun");
		AssetManager.getInstance().unload("sararun");

		AssetManager.getInstance().load(HeroController.atlasName);
		AssetManager.getInstance().finishLoading(HeroController.atlasName);

		final TextureAtlas atlas = AssetManager.getInstance().getAtlas(HeroController.atlasName);
		final SkeletonJson json = new SkeletonJson(atlas);
		// Role index 2 gets a smaller skeleton scale (0.78) than the others (1.1). It also gets
		// its own x offset and a lower y of 224 below.
		if(HeroController.roleIndex==2) {
			json.setScale(0.78f);
		}else {
			json.setScale(1.1f);
		}
		final SkeletonData actorSkeletonData = json.readSkeletonData(HeroController.skeletonFile(HeroController.atlasName));

		// create actor skeleton instance
		final Skeleton skeleton = new Skeleton(actorSkeletonData);

		// create actor animation state instance for run animation
		final AnimationStateData aniStateData = new AnimationStateData(actorSkeletonData);
		final AnimationState animationState = new AnimationState(aniStateData);
		animationState.clearTracks();
		// Track 0 loops the "run" animation; clearTracks first ensures nothing else is queued on
		// the new state.
		animationState.setAnimation(0, "run", true);
		animationState.setTimeScale(2.8f); // 动画速度

		// create hero sprite
		roleActor = new Sprite();
		roleActor.id = "role_id";
		roleActor.textureName = "";
		// Only indices 0, 1 and 2 set x here; the same chain is repeated in
		// updateEntranceAnimation, and the two must stay in step.
		if(HeroController.roleIndex==0) {
			roleActor.x = frame.x - 43f;
		}else if(HeroController.roleIndex==1) {
			roleActor.x = frame.x - 48f;
		}else if(HeroController.roleIndex==2) {
			roleActor.x = frame.x - 55f;
		}
		roleActor.y = 232f;
		if(HeroController.roleIndex==2) {
			roleActor.y=224f;
		}
		roleActor.width = 252f;
		roleActor.height = 0;
		roleActor.skeleton = skeleton;
		roleActor.animationState = animationState;

		// judge whether have equipped weapone
		if (HeroController.equippedWeapon != null) {
			// The skin name is built from the weapon's Typ and SubTyp. For example, Typ 3 with
			// SubTyp 1 gives "skin_sword31_atk1".
			String weaponSkinName = "skin_sword" + HeroController.equippedWeapon.Typ
					+ HeroController.equippedWeapon.SubTyp + "_atk1";

			// set skin to hero
			if (roleActor.skeleton.getSkin() == null || !roleActor.skeleton.getSkin().getName().equals(weaponSkinName)) {
				// In Spine, setSlotsToSetupPose after setSkin makes the slots show the new skin's
				// attachments at once. Both calls are skipped when the skin already has this name.
				roleActor.skeleton.setSkin(weaponSkinName);
				roleActor.skeleton.setSlotsToSetupPose();
				currentSkinName = weaponSkinName;
			}
			// create weapon sprite for hero
			if (weaponActor != null) { // have last weapon
				// remove last weapon from ui
				uiGroup.remove(weaponActor.id);
				weaponActor = null;
			}

			// Any weapon sprite from an earlier initLayout call has already been removed from
			// uiGroup by id, so a repeated call does not stack weapon sprites.
			weaponActor = GameUtils.createWeaponSprite(HeroController.equippedWeapon);

			weaponActor.width = 81f;
			weaponActor.height = 81f;
			// Only x is re-synced during the entrance animation, because frame.y never changes.
			weaponActor.x = frame.x + 162f;
			weaponActor.y = frame.y + 135f;
			uiGroup.add(weaponActor);
		}

		uiGroup.add(roleActor);
		
		//角色名字 
		roleNameLabel = new Sprite();
		roleNameLabel.id = "rolename_id";
		// textureName holds a font name here, and the same field is passed to getTextWidth to
		// measure the caption.
		roleNameLabel.caption = HeroController.getCharacterSkinName(HeroController.roleIndex);
		roleNameLabel.textureName = "ty_all36_cn";
		// The caption is centred on frame.x - 47. For a text width of 120 it starts at frame.x -
		// 107, and it is recomputed on each animation step.
		roleNameLabel.x = frame.x - 47f - GameUtils.getTextWidth(roleNameLabel.textureName, roleNameLabel.caption) / 2f;
		roleNameLabel.y = 214f;
		roleNameLabel.fontColor = ColorUtil.toColor(-13159L);
		roleNameLabel.outlineColor = Color.BLACK;
		roleNameLabel.outlineWidth = 2f;
		roleNameLabel.outlineScale = 1.25f;

		uiGroup.add(roleNameLabel);

		// Set last so the animation never steps sprites before all of them, including roleActor
		// and roleNameLabel, are configured.
		entranceAnimating = true;
	}

	/**
	 * Requires initLayout first. During the entrance animation, each call, even with a null event,
	 * advances one step and returns before input handling and uiGroup.handleInput. Any exception
	 * is printed and swallowed.
	 */
	public void handleTouch(InputEvent inputEvent) {
		
		try {
			if (entranceAnimating) {
				if(updateEntranceAnimation()) {
					// Cleared only when updateEntranceAnimation reports that all four animated
					// sprites are done; a step that throws returns false, so the animation is
					// retried on the next call.
					entranceAnimating = false;
				}
				return;
			}
			
			if (inputEvent != null) {
				if (inputEvent.isDown) {
					// Walks the sprites under a press; each branch below handles one id, and every
					// branch except equip ends the walk with break.
					Iterator<Sprite> it = uiGroup.findSpritesAt(inputEvent.x, inputEvent.y).iterator();
					while (it.hasNext()) {
						Sprite currentSprite = it.next();
						if (currentSprite.id.equals("stage_id")) {
							SoundEngine.getInstance().playSound("sound_btn");
							
							// showPromptDialog returns true when it has shown the weapon-count
							// prompt instead, so no transition happens on this press.
							if(!showPromptDialog()){
								GamingScenes.transitionReason = GamingScenes.OverForWhat.Stage;
								finished = true;
							}
							break;
						}else if(currentSprite.id.equals("endless_id")) {
							SoundEngine.getInstance().playSound("sound_btn");
							
							if(!showPromptDialog()) {
								// When countLeadingZerosS1() is not above 1, the resText110 dialog
								// is shown instead; the equip and shop buttons apply the same
								// check.
								if(SaveManager.countLeadingZerosS1()>1) {
									// Integer.parseInt throws NumberFormatException for a
									// non-numeric value; the catch below swallows it, and no
									// dialog opens.
									int amount = Integer.parseInt(SaveManager.getSaveValue("g"));
									DialogScreen d = new DialogScreen(2);
									d.addSmallText(AppStrings.resText108, 420f);
									d.addText(AppStrings.resText109, 290f);
									// The listener keeps this amount as read now. With 200 and
									// cost 150, confirming stores "50"; with 100, the OK texture
									// switches and confirming opens the gem shop.
									d.addLowerRewardIcon(2, endlessCost);
									if(amount<endlessCost) {
										d.setOkTexture("ty_recharge");
									}
									d.setPositiveListener(new EndlessStartListener(this, amount)).show();
								}else {
									DialogScreen d = new DialogScreen(1);
									d.addSmallText(AppStrings.resText110, 400f);
									d.show();
								}
							}
							
							break;
						}else if(currentSprite.id.equals("choose_id")) {
							SoundEngine.getInstance().playSound("sound_btn");
							
							GamingScenes.transitionReason = GamingScenes.OverForWhat.ChooseRole;
							finished = true;
							break;
						}else if(currentSprite.id.equals("equip_id")) {
							SoundEngine.getInstance().playSound("sound_btn");
							if(SaveManager.countLeadingZerosS1()>1) {
								GamingScenes.transitionReason = GamingScenes.OverForWhat.Equip;
								finished = true;
							}else {
								DialogScreen d = new DialogScreen(1);
								d.addSmallText(AppStrings.resText110, 400f);
								d.show();
							}
							// continue instead of break lets the walk go on, so a later sprite
							// under the same point can also act on this press.
							continue;
						}else if(currentSprite.id.equals("shop_id")) {
							SoundEngine.getInstance().playSound("sound_btn");
							if(SaveManager.countLeadingZerosS1()>1) {
								GamingScenes.transitionReason = GamingScenes.OverForWhat.Shop;
								finished = true;
							}else {
								DialogScreen d = new DialogScreen(1);
								d.addSmallText(AppStrings.resText110, 400f);
								d.show();
							}
							
							break;
						}
						else if (coinLabel.id.equals(currentSprite.id)) {
							SoundEngine.getInstance().playSound("sound_btn");
							CoinShopScreen s = new CoinShopScreen();
							// On confirm, the listener reloads both labels from the save, not just
							// the coin label.
							s.setPositiveListener(new CoinLabelListener(this));
							s.show();
							break;
						} else if (gemLabel.id.equals(currentSprite.id)) {
							SoundEngine.getInstance().playSound("sound_btn");
							GemShopScreen s = new GemShopScreen();
							s.setPositiveListener(new GemLabelListener(this));
							s.show();
							break;
						} else if (returnButton.id.equals(currentSprite.id)) {
							SoundEngine.getInstance().playSound("sound_btn");
							GamingScenes.transitionReason = GamingScenes.OverForWhat.Back;
							finished = true;
							break;
						}
					}
				}
			}

			// Reached for every event once the animation is over, including null and non-down
			// events, and after a branch above has set finished.
			uiGroup.handleInput(inputEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public boolean getFinished() {
		return finished;
	}
	
	/**
	 * Runs one step per call. Each moving sprite's velocity grows by 10 per step, so it moves 10,
	 * 20, 30 and so on. The frame and stage button need 11 steps to cover 600 (10+…+110 = 660,
	 * clamped). The buttons need 6 steps to reach a width of 209 or 204 (10+…+60 = 210, clamped).
	 */
	private boolean updateEntranceAnimation() {
		try {
			boolean completed = false;
			
			if(!frame.animDone) {
				frame.animVelocity += 10f;
				frame.x += frame.animVelocity;
				// Clamping to targetX removes the overshoot of the last step, and the velocity is
				// zeroed with it.
				if (frame.x >= frame.targetX) {
					frame.x = frame.targetX;
					frame.animDone = true;
					frame.animVelocity = 0F;
				}
			}
			
			if(!stageButton.animDone) {
				stageButton.animVelocity += 10f;
				stageButton.x -= stageButton.animVelocity;
				if (stageButton.x <= stageButton.targetX) {
					stageButton.x = stageButton.targetX;
					stageButton.animDone = true;
					stageButton.animVelocity = 0F;
				}
			}
			
			// Dependent sprites are re-derived from frame.x and stageButton.x on every step, using
			// the same offsets as initLayout.
			if(HeroController.roleIndex==0) {
				roleActor.x = frame.x - 43f;
			}else if(HeroController.roleIndex==1) {
				roleActor.x = frame.x - 48f;
			}else if(HeroController.roleIndex==2) {
				roleActor.x = frame.x - 55f;
			}
			if(weaponActor!=null) {
				weaponActor.x = frame.x + 162f;
			}
			roleNameLabel.x = frame.x - 47f - GameUtils.getTextWidth(roleNameLabel.textureName, roleNameLabel.caption) / 2f;
			chooseButton.x = frame.x - 60f;
			endlessButton.x = stageButton.x - 310f;
			
			if(!shopButton.animDone) {
				shopButton.animVelocity += 10f;
				shopButton.width += shopButton.animVelocity;
				if (shopButton.width >= shopButton.targetWidth) {
					shopButton.width = shopButton.targetWidth;
					shopButton.animDone = true;
					shopButton.animVelocity = 0F;
				}
			}
			// Height follows width at the target aspect ratio. Width 0 gives height 0, and width
			// 150 gives 150 × 204 / 209 ≈ 146.4.
			shopButton.height = (shopButton.width * shopButton.targetHeight)/shopButton.targetWidth;
			
			if(!equipButton.animDone) {
				equipButton.animVelocity += 10f;
				equipButton.width += equipButton.animVelocity;
				if (equipButton.width >= equipButton.targetWidth) {
					equipButton.width = equipButton.targetWidth;
					equipButton.animDone = true;
					equipButton.animVelocity = 0F;
				}
			}
			
			equipButton.height = (equipButton.width * equipButton.targetHeight)/equipButton.targetWidth;
			
			// The animDone flags are reset together only once all four are set, so they read false
			// again after the animation ends.
			if(frame.animDone&&stageButton.animDone&&shopButton.animDone&&equipButton.animDone) {
				completed =  true;
				frame.animDone = false;
				stageButton.animDone = false;
				shopButton.animDone = false;
				equipButton.animDone = false;
			}
			
			return completed;
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean showPromptDialog() {
		// Returns false and shows nothing when the role has fewer than 8 weapons. The caller then
		// performs its own transition.
		int weaponCount = GameUtils.countRoleWeapons(HeroController.roleIndex);
		// 8 or more weapons of the role prompt the player; confirming goes to the shop via
		// ShopOpenListener.
		if(weaponCount>=8) {
			DialogScreen p = new DialogScreen(2);
			p.addSmallText(AppStrings.resText111, 400f);
			p.addText(AppStrings.resText112, 290f);
			p.setPositiveListener(new ShopOpenListener(this)).show();
			return true;
		}
		
		return false;
	}
}
