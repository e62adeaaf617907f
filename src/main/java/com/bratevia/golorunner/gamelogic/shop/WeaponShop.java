/*
 * Builds and runs a weapon purchase screen. The constructor replaces the scene's layers with a
 * background group and a UI group. show() loads textures, lays out the top bar with integral, coin
 * and gem balances, rolls a discount, picks five weapons by save progress and builds one list page
 * per weapon. onTouch turns releases into dialogs for leaving, topping up coins or gems, weapon
 * info, or a purchase. The purchase and refresh callbacks read coinLabel, gemLabel, selectedWeapon
 * and weaponList back from this object. unloadTextures drops the layers and the generated text
 * textures.
 */
package com.bratevia.golorunner.gamelogic.shop;

import android.graphics.PointF;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.widget.PageController;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.WeaponInfoDialog;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class WeaponShop {
   private ActorGroup backgroundLayer = null; //背景组
   private ActorGroup uiLayer = null;         //ui组
   private Sprite backgroundSprite = null;    //背景
   private Sprite returnButton = null;        //返回按钮
   private Sprite topBar = null;              //顶部积分栏
   /**
    * Package-private so the purchase and refresh callbacks can rewrite its text whenever the saved
    * coin value changes.
    */
   Sprite coinLabel = null;
   /**
    * Package-private for the same callbacks, which reload it from the save key "g".
    */
   Sprite gemLabel = null;   //钻石标签
   private Sprite integralLabel = null;          //积分标签
   
   
   private Sprite listBackground = null;      //选择底板
   /**
    * Holds one page per weapon slot in slot order, so a page index equals the index stored on that
    * slot's buy button.
    */
   PageController weaponList = null;          //武器列表
   /**
    * The same list as weaponList, under the name WeaponPurchase reads.
    */
   PageController weaponPanel = null;
   /**
    * Counts pages while they are built. It stays equal to the loop counter in buildWeaponSlots and
    * suffixes every part id.
    */
   private int slotIndex;                       //槽位index
   /**
    * Set only by ReturnToStageAction and read through isBackPressed; nothing in this class clears
    * it.
    */
   boolean backPressed;
   /**
    * Price multiplier and discount flag. show() sets 0.5 with a 10% chance, otherwise 0.8. The
    * value 0.5 also selects the half-price title and header texts.
    */
   private float resScale = 0.8F;
   /**
    * The five weapons on offer; show() refills it before building the slots.
    */
   private ArrayList<Weapondata> weapons = new ArrayList<Weapondata>();
   /**
    * Ids of text textures generated at runtime (weapon names and the header), each released in
    * unloadTextures.
    */
   private ArrayList<String> spriteIds = new ArrayList<String>();
   /**
    * Touch-down position; only its y is compared later, to tell a vertical drag from a tap.
    */
   private PointF touchStart = new PointF();
   private boolean dragging = false;

   /**
    * Weapon of the last tapped buy button. The purchase callbacks mark it owned and add it to the
    * saved weapon list.
    */
   Weapondata selectedWeapon = null;

   
   public WeaponShop() {
      // Clears existing layers and resets the camera before this screen's layers go in, background
      // group first, then UI. Exceptions are only printed, so a failure part way leaves the
      // remaining fields null.
      try {
         SceneManager.getInstance().clearLayers();
         SceneManager.getInstance().resetCamera();
         this.backgroundLayer = new ActorGroup();
         this.uiLayer = new ActorGroup();
         this.listBackground = new Sprite();
         this.backgroundSprite = new Sprite();
         this.returnButton = new Sprite();
         this.topBar = new Sprite();
         this.integralLabel = new Sprite();
         this.coinLabel = new Sprite();
         this.gemLabel = new Sprite();
         this.weaponList = new PageController();
         this.weaponPanel = this.weaponList;
         SceneManager.getInstance().addLayer(this.backgroundLayer);
         SceneManager.getInstance().addLayer(this.uiLayer);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Turns each entry of weapons into one 271x322 page with six child slots. Each page is added to
    * both the list controller and uiLayer, so uiLayer.findAt can hit its parts. The arrows are
    * textured and added only after all pages exist.
    */
   private void buildWeaponSlots() {
      slotIndex = 0;

      for(int i = 0; i < this.weapons.size(); ++i) {
         Sprite slot = new Sprite();
         slot.id = "roleselslotidMT_" + slotIndex;
         slot.texture = "chooserole_renwubg";
         slot.width = 271.0F;
         slot.height = 322.0F;
         slot.drawWidth = 271.0F;
         slot.drawHeight = 322.0F;
         slot.y = 292.0F;
         slot.maskTexture = "mask_masksq";
         slot.maskX = this.weaponList.getMaskX();
         slot.maskY = this.weaponList.getMaskY();
         slot.maskWidth = this.weaponList.getMaskWidth();
         slot.maskHeight = this.weaponList.getMaskHeight();
         slot.mirrored = false;
         slot.pivotX = 0.0F;
         slot.pivotY = 0.0F;
         slot.tag = slotIndex;
         // Index 4 must stay the buy button and index 5 the price part, because
         // BuyWeaponWithCoinsAction clears children 4 and 5 after a sale. This method never
         // assigns indexes 1 and 2.
         Sprite[] parts = new Sprite[6];
         Sprite part;
         part = new Sprite();
         part.id = "title_sub_id" + slotIndex;
         part.texture = "chooserole_namebg";
         part.drawWidth = 235.0F;
         part.drawHeight = 69.0F;
         part.childOffsetX = 0.0F;
         part.childOffsetY = 160.0F;
         part.pivotX = 0.0F;
         part.pivotY = 0.0F;
         part.mirrored = false;
         // The title reads resScale, so show() must set resScale before calling this method.
         if (resScale == 0.5f)
        	 part.text = AppStrings.halfPriceSlotTitle;
         else
        	 part.text = AppStrings.discountSlotTitle;
         
            
         part.textOffsetY = 6.0F;
         part.font = "ty_all36_cn";
         parts[0] = part;
         // slotIndex equals the loop counter here, so weapon i fills slot i.
         Weapondata weapon = this.weapons.get(slotIndex);
         // Receives the array while only parts[0] has been set.
         GameUtils.fillWeaponIcons(parts, weapon);
         part = new Sprite();
         part.id = "des_sub_id" + slotIndex;
         part.texture = "";
         part.drawWidth = 235.0F;
         part.drawHeight = 69.0F;
         part.childOffsetX = 0.0F;
         part.childOffsetY = -100.0F;
         part.pivotX = 0.0F;
         part.pivotY = 0.0F;
         part.mirrored = false;
         part.text = "" + weapon.Name;
         // A size-30 text texture is generated for the name; its id goes to spriteIds for release
         // on unload.
         part.font = GameUtils.createTextTexture(part.text, 30);
         this.spriteIds.add(part.font);
         // Only the first two returned colors are used: text fill, then outline.
         Color[] colors = GameUtils.getWeaponColors(weapon);
         part.textColor = colors[0];
         part.shadowOffset = 2.0F;
         part.outlineColor = colors[1];
         part.outlineWidth = 3.0F;
         parts[3] = part;
         part = new Sprite();
         part.id = "choosebtn_sub_id" + slotIndex;
         part.texture = "chooserole_choosebtn";
         part.drawWidth = 181.0F;
         part.drawHeight = 70.0F;
         part.childOffsetX = 0.0F;
         part.childOffsetY = -198.0F;
         part.pivotX = 0.0F;
         part.pivotY = 0.0F;
         part.mirrored = false;
         // The buy button carries what onTouch reads back: the weapon as userData, the page index,
         // and below, the currency as tag (0 coin, 1 gem) and the price as value.
         part.touchable = true;
         part.userData = weapon;
         part.index = slotIndex;
         parts[4] = part;
         part = new Sprite();
         part.id = "price_sub_id" + slotIndex;
         part.texture = "";
         part.drawWidth = 46.0F;
         part.drawHeight = 41.0F;
         part.childOffsetX = -40.0F;
         part.childOffsetY = -200.0F;
         part.pivotX = 0.0F;
         part.pivotY = 0.0F;
         part.mirrored = false;
         part.text = "";
         part.font = "ty_all30_cn";
         part.textAlign = 1;
         part.textOffsetX = 53.0F;
         // A RakScore above 30 prices the weapon in gems at RakScore² × resScale, truncated to
         // int; otherwise it costs coins at RakScore² × 4 × resScale. For example, RakScore 10
         // costs 320 coins at 0.8 or 200 at 0.5, and RakScore 40 at 0.8 costs 1280 gems. A
         // RakScore of 0 gives price 0, which onTouch does not offer for sale.
         if(weapon.RakScore > 30) {
             part.texture = "ty_gem";
             parts[4].value =(int) (Math.pow((double)weapon.RakScore, 2.0D) * (double)this.resScale);
             parts[4].tag = 1;
             part.text = parts[4].value + "";
          } else {
             part.texture = "ty_coin";
             parts[4].tag = 0;
             parts[4].value =(int) (Math.pow((double)weapon.RakScore, 2.0D) * 4.0D * (double)this.resScale);
             part.text = parts[4].value + "";
          }

         part.font = "ty_all30_cn";
         parts[5] = part;
         slot.children = parts;
         this.weaponList.addPage(slot);
         this.uiLayer.add(slot);
         ++this.slotIndex;
      }

      // Arrows come from the controller and share one texture; adding them to uiLayer last puts
      // them after every page.
      Sprite prevArrow = this.weaponList.getPrevArrow();
      Sprite nextArrow = this.weaponList.getNextArrow();
      prevArrow.texture = "ty_jt";
      nextArrow.texture = "ty_jt";
      this.uiLayer.add(prevArrow);
      this.uiLayer.add(nextArrow);
   }

   public final void show() throws GameException {
      // Must run before onTouch. Loads textures, lays out the fixed sprites, then rolls the
      // discount, picks weapons and builds slots in that order, since buildWeaponSlots reads both
      // resScale and weapons. Asset failures surface as GameException to the caller.
      AssetManager.getInstance().loadTexture("chooserole", "choosebg");
      AssetManager.getInstance().loadTexture("chooserole", "choosebtn");
      AssetManager.getInstance().loadTexture("chooserole", "namebg");
      AssetManager.getInstance().loadTexture("chooserole", "renwubg");
      AssetManager.getInstance().loadTexture("startui", "bg");
      AssetManager.getInstance().loadTexture("startui", "return");
      AssetManager.getInstance().loadTexture("startui", "top");
      AssetManager.getInstance().loadTexture("itemui", "itemkuang");
      AssetManager.getInstance().loadTexture("itemui", "infopanel");
      AssetManager.getInstance().loadTexture("itemui", "price");
      AssetManager.getInstance().loadTexture("itemui", "buy");
      AssetManager.getInstance().loadTexture("itemui", "itemsel");
      LogoScene.loadItemAssets();
      this.backgroundSprite.id = "bg_id";
      this.backgroundSprite.texture = "startui_bg";
      this.backgroundSprite.width = 1140.0F;
      this.backgroundSprite.height = 640.0F;
      this.backgroundSprite.x = 480.0F;
      this.backgroundSprite.y = 320.0F;
      this.backgroundSprite.pivotX = 0.0F;
      this.backgroundSprite.pivotY = 0.0F;
      this.backgroundSprite.mirrored = false;
      this.returnButton.id = "return_id";
      this.returnButton.texture = "startui_return";
      this.returnButton.width = 183.0F;
      this.returnButton.height = 69.0F;
      // Screen-offset correction converted to scene units: with offset 40 and scale 2, the return
      // button sits at x 100 and the top bar at x 620.
      this.returnButton.x = 120.0F - SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
      this.returnButton.y = 590.0F;
      this.returnButton.pivotX = 0.0F;
      this.returnButton.pivotY = 0.0F;
      this.returnButton.pinned = true;
      this.returnButton.mirrored = false;
      this.topBar.id = "top_id";
      this.topBar.texture = "startui_top";
      this.topBar.width = 710.0F;
      this.topBar.height = 79.0F;
      this.topBar.x = 600.0F + SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
      this.topBar.y = 593.0F;
      this.topBar.pivotX = 0.0F;
      this.topBar.pivotY = 0.0F;
      this.topBar.mirrored = false;
      this.backgroundLayer.add(this.backgroundSprite);
      this.uiLayer.add(this.returnButton);
      this.uiLayer.add(this.topBar);
      this.integralLabel.id = "inegral_id";
      this.integralLabel.texture = "";
      this.integralLabel.width = 205.0F;
      this.integralLabel.height = 65.0F;
      // The three balance labels are placed relative to topBar.x so they follow its shift:
      // integral at -258, coin at -21, gem at +234, all at the bar's y.
      this.integralLabel.x = this.topBar.x - 258.0F;
      this.integralLabel.y = this.topBar.y;
      this.integralLabel.pivotX = 0.0F;
      this.integralLabel.pivotY = 0.0F;
      this.integralLabel.mirrored = false;
      this.integralLabel.text = "" + SaveManager.getSaveValue("i");
      this.integralLabel.font = "ty_all28_cn";
      this.integralLabel.textAlign = 1;
      this.integralLabel.textOffsetX = 90.0F;
      this.integralLabel.textOffsetY = -7.0F;
      this.integralLabel.pinned = true;
      this.integralLabel.textScale = 0.5F;
      this.coinLabel.id = "coin_id";
      this.coinLabel.texture = "";
      this.coinLabel.width = 252.0F;
      this.coinLabel.height = 65.0F;
      this.coinLabel.x = this.topBar.x - 21.0F;
      this.coinLabel.y = this.topBar.y;
      this.coinLabel.pivotX = 0.0F;
      this.coinLabel.pivotY = 0.0F;
      this.coinLabel.mirrored = false;
      this.coinLabel.text = "" + SaveManager.getSaveValue("c");
      this.coinLabel.font = "ty_all28_cn";
      this.coinLabel.textAlign = 1;
      this.coinLabel.textOffsetX = 88.0F;
      this.coinLabel.textOffsetY = -8.0F;
      this.coinLabel.textScale = 0.5F;
      // A button: tapping it opens the coin shop (onTouch).
      this.coinLabel.pinned = true;
      this.gemLabel.id = "gem_id";
      this.gemLabel.texture = "";
      this.gemLabel.width = 250.0F;
      this.gemLabel.height = 65.0F;
      this.gemLabel.x = this.topBar.x + 234.0F;
      this.gemLabel.y = this.topBar.y;
      this.gemLabel.pivotX = 0.0F;
      this.gemLabel.pivotY = 0.0F;
      this.gemLabel.mirrored = false;
      this.gemLabel.text = "" + SaveManager.getSaveValue("g");
      this.gemLabel.font = "ty_all28_cn";
      this.gemLabel.textAlign = 1;
      this.gemLabel.textOffsetX = 81.0F;
      this.gemLabel.textOffsetY = -8.0F;
      this.gemLabel.textScale = 0.5F;
      // A button: tapping it opens the gem shop (onTouch).
      this.gemLabel.pinned = true;
      this.uiLayer.add(this.integralLabel);
      this.uiLayer.add(this.coinLabel);
      this.uiLayer.add(this.gemLabel);
      this.listBackground.id = "listbg_id";
      this.listBackground.texture = "chooserole_choosebg";
      this.listBackground.width = 950.0F;
      this.listBackground.height = 490.0F;
      this.listBackground.x = 480.0F;
      this.listBackground.y = 276.0F;
      this.listBackground.pivotX = 0.0F;
      this.listBackground.pivotY = 0.0F;
      this.listBackground.mirrored = false;
      this.uiLayer.add(this.listBackground);
      // One visit in ten gets the 0.5 multiplier; the rest get 0.8.
      if(GameUtils.chance(0.1F)) {
         this.resScale = 0.5F;
      } else {
         this.resScale = 0.8F;
      }

      // Clearing keeps the offer at exactly five entries for this call.
      this.weapons.clear();
      // The value from SaveManager.countLeadingZerosS1() picks one of three tiers: up to 3, 4 to
      // 6, or above 6. In every tier the first three weapons use the current
      // HeroController.roleIndex and the last two a random role from 0 to 2.
      int progress = SaveManager.countLeadingZerosS1();
      if(progress <= 3) {
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 0));
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 1));
         // Math.random() * 2 + 1 truncates to 1 or 2.
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, (int)(Math.random() * 2.0D + 1.0D)));
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), 1));
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), 2));
      } else if(progress > 3 && progress <= 6) {
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 1));
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 1));
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 2));
         // A random role with second argument 1 or 2; the next line uses 2 or 3. Random picks can
         // repeat an earlier entry.
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), (int)(Math.random() * 2.0D + 1.0D)));
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), (int)(Math.random() * 2.0D + 2.0D)));
      } else {
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 1));
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, (int)(Math.random() * 2.0D + 1.0D)));
         this.weapons.add(GameUtils.getWeapon(HeroController.roleIndex, 2));
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), 2));
         this.weapons.add(GameUtils.getWeapon((int)(Math.random() * 3.0D), 3));
      }

      this.buildWeaponSlots();
      Sprite header = new Sprite();
      // Discount header by default, switched to the half-price header when resScale is 0.5.
      header.caption = AppStrings.discountHeader;
      
      if(resScale == 0.5F)
      {   
    	  header.caption = AppStrings.halfPriceHeader;
      }
      // A size-36 text texture is generated for the caption; its id is kept for release on unload.
      header.texture = GameUtils.createTextTexture(header.caption, 36);
      this.spriteIds.add(header.texture);
      // Centers the caption on x 480: a caption 300 wide starts at x 330.
      header.x = 480.0F - GameUtils.measureTextWidth(header.texture, header.caption) / 2.0F;
      header.y = 530.0F;
      header.captionColor = ColorUtil.toColor(-256L);
      header.outlineWidth = 3.0F;
      header.outlineColor = ColorUtil.toColor(-52429L);
      header.shadowOffset = 2.0F;
      header.captionWidth = 960.0F;
      this.uiLayer.add(header);
   }

   // 触屏处理
   public final void onTouch(InputEvent event) {
      // A touch-down resets the drag state, a vertical move of more than 8 units marks a drag, and
      // a release dispatches to one of two branches. Every event, releases included, is then
      // forwarded to uiLayer and weaponList. Any exception is printed and skips the forwarding for
      // that event.
      try 
      {
          if (event != null && event.isUp) //touch up
          {
              // This branch checks the return button and the two balance labels. The first
              // matching sprite wins, and break stops after one dialog opens.
              if (this.dragging || !weaponList.isIdle())
              {
                  for (Sprite s : uiLayer.findAt(event.x, event.y))
                  {
                      if (s.id.equals(returnButton.id))
                      {
                          //returnButton
                          //返回界面
                          SoundEngine.getInstance().playSound("sound_btn");
               
                          // Leaving happens only through ReturnToStageAction, the dialog's confirm
                          // action, which sets backPressed.
                          DialogScreen dialog = new DialogScreen(2);
                          dialog.addSmallText(AppStrings.leaveConfirmText, 400f);
                          dialog.setPositiveListener(new ReturnToStageAction(this));
                          dialog.show();		
                          
                          break;

                      }
                      else if (coinLabel.id.equals(s.id))
                      {
                          //coinLabel button
                          //金币买点，跳转购金币界面
                          SoundEngine.getInstance().playSound("sound_btn");
                          CoinShopScreen coinScreen = new CoinShopScreen();
                          // After the coin shop confirms, both labels are reloaded from the save.
                          coinScreen.setPositiveListener(new RefreshBalanceAction(this));
                          coinScreen.show();                        
                          break;
                      }
                      else if (gemLabel.id.equals(s.id))
                      {
                          //gemLabel button
                          //钻石买点，跳转购买钻石界面
                          SoundEngine.getInstance().playSound("sound_btn");
                          GemShopScreen gemScreen = new GemShopScreen();
                          gemScreen.setPositiveListener(new RefreshBalanceRetryAction(this));
                          gemScreen.show();                        
                          break;
                      }
                  }
              }
              else //click
              {
                  try 
                  {
                      // Hits are checked in findAt order, and break ends the loop after the first
                      // weapon or buy-button sprite.
                      for (Sprite s : uiLayer.findAt(event.x, event.y))
                      {
                          // A sprite whose id contains this prefix is expected to hold a
                          // Weapondata in userData, which opens the info dialog.
                          if (s.id.contains("weapondi_sub_id"))
                          {
                              //武器
                              //弹出武器信息
                              try {
                                  SoundEngine.getInstance().playSound("sound_btn");
                              } catch (GameException e) {
                                  e.printStackTrace();
                              }

                              WeaponInfoDialog info = new WeaponInfoDialog();
                              info.showWeapon((Weapondata)s.userData);
                          
                              break;
                          }
                          else if (s.id.contains("choosebtn_sub_id"))
                          {
                              //武器购买
                              //跳转
                              try {
                                  SoundEngine.getInstance().playSound("sound_btn");
                              } catch (GameException e) {
                                  e.printStackTrace();
                              } 
                              // Reads back the currency, price and page index that
                              // buildWeaponSlots stored on the buy button.
                              int priceType = s.tag;
                              int weaponPrice = s.value;
                              int weaponIndex = s.index;                              
                              selectedWeapon = (Weapondata)s.userData;
                              // A weapon with category above 0 needs
                              // SaveManager.countLeadingZerosR() to reach category + 1. Category 2
                              // needs at least 3, so a value of 2 shows the level dialog naming
                              // that category's skin.
                              if (selectedWeapon.category > 0 && SaveManager.countLeadingZerosR() < selectedWeapon.category+1)
                              {
                                  //角色等级不够
                                  DialogScreen dialog = new DialogScreen(1);
                                  dialog.addSmallText(AppStrings.roleLevelTooLowText, 400f);
                                  dialog.addText("(" + HeroController.getCharacterSkinName(selectedWeapon.category) + ")", 300f);
                                  
                                  dialog.show();
                              }
                              else if (GameUtils.countRoleWeapons(HeroController.roleIndex) >= 10)
                              {
                                  //搭配武器已满
                                  DialogScreen dialog = new DialogScreen(1);
                                  dialog.addSmallText(AppStrings.weaponSlotsFullText, 400f);                              
                                  dialog.show();
                              }
                              else  if (weaponPrice > 0) //购买武器
                              {
                               // 判断类型，弹框依据
                                  if (priceType == 0) //coin
                                  {
                                      // The balance is read now and handed to the callback, which
                                      // decides using this snapshot. A non-numeric save value
                                      // throws here and is caught below.
                                      int steelCoins = Integer.parseInt(SaveManager.getSaveValue("c"));
                                      DialogScreen dialog = new DialogScreen(2);
                                      dialog.addSmallText(AppStrings.buyConfirmText, 400f);
                                      dialog.addRewardIcon(1, weaponPrice);
                                      
                                      // When short, the OK button shows the recharge texture;
                                      // confirming then opens the coin shop through the same
                                      // callback instead of buying.
                                      if(steelCoins < weaponPrice)
                                      {
                                    	  dialog.setOkTexture("ty_recharge"); 
                                      }
                                      
                                      dialog.setPositiveListener(new BuyWeaponWithCoinsAction(this, steelCoins, weaponPrice, weaponIndex)).show();
                                  }
                                  else // gem
                                  {
                                      // Same flow for gems, with WeaponPurchase as the confirm
                                      // callback.
                                      int gems = Integer.parseInt(SaveManager.getSaveValue("g"));
                                      DialogScreen dialog = new DialogScreen(2);
                                      dialog.addSmallText(AppStrings.buyConfirmText, 400f);
                                      dialog.addRewardIcon(2, weaponPrice);

                                      if(gems < weaponPrice)
                                      {
                                    	  dialog.setOkTexture("ty_recharge"); 
                                      }
                                      
                                      dialog.setPositiveListener(new WeaponPurchase(this, gems, weaponPrice, weaponIndex)).show();                                  }
                              }
                              
                              break;
                              
                          }
                      }                    
                      
                  }
                  catch (Exception ex) {
                      ex.printStackTrace();
                  }
                  
              }
           
          }
          else if (event != null && event.isDown) //touch down
          {
              // Each touch-down starts a new gesture and clears the drag flag left from the
              // previous one.
              touchStart.x = event.x;
              touchStart.y = event.y;
              dragging = false;
          }
          else if (event != null && event.isDrag && Math.abs(touchStart.y - event.y) > 8f) //drag
          {
              // Only vertical travel counts: a start y of 100 and a current y of 109 set this
              // flag, while a purely horizontal move leaves it false.
              dragging = true;
          }   
          
          // Forwarding comes after the release handling, so the list still sees the release that
          // ended a drag.
          uiLayer.onTouch(event);
          weaponList.onTouch(event);
      } 
      catch (Exception e) 
      {
          e.printStackTrace();  
      }
   }
   public final boolean isBackPressed() {
	      // Reports the flag ReturnToStageAction sets once the leave dialog is confirmed.
	      return this.backPressed;
	   }

   // 资源回收
   public final void unloadTextures() {
      // Clears the scene layers, unloads the item assets, then releases each id in spriteIds. The
      // inner loop drains the iterator and break leaves the outer one. A GameException stops the
      // remaining releases and is only printed.
      try {
         SceneManager.getInstance().clearLayers();
         LogoScene.unloadItemAssets();
         Iterator it = this.spriteIds.iterator();
         while(true) {
            while(it.hasNext()) {
               String id = (String)it.next();
               AssetManager.getInstance().release(id);
            }
            break;
         }
      } catch (GameException e) {
         e.printStackTrace();
      }

   }
}
