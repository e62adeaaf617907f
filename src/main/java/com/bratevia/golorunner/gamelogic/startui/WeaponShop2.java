/*
 * Builds and runs a weapon shop screen with two grids: the player's owned weapons for the current
 * role and a randomly rolled set of shop offers. It also has an info panel, a buy/sell button and
 * coin, gem and points entries. The constructor creates the five layers and the sprites, and
 * buildLayout must then run once to size and place them, fill both grids and roll the offers. A
 * tap on a grid cell passes the chosen Weapondata through showDescription, which sets the button
 * label and price, and through showPreview, and stores it in buyButton.boundWeapon. A tap on the
 * button reads that bound weapon and the price sprite to open a confirm dialog whose callbacks
 * receive this shop. The parent polls isExitRequested and calls dispose, which unloads every text
 * texture recorded while the screen was shown.
 */
package com.bratevia.golorunner.gamelogic.startui;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.gamelogic.animation.HeroController;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.gamescenes.GamingScenes;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.CoinShopScreen;
import com.bratevia.golorunner.ui.DialogScreen;
import com.bratevia.golorunner.ui.GemShopScreen;
import com.bratevia.golorunner.ui.RoleSelectScreen;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 武器商店主界面。
 * 核心功能：生成武器商店库存、玩家仓库展示、武器购买与出售、货币充值入口。
 */
public final class WeaponShop2 {
    /**
     * Player level captured by rollOffers; buildLayout maps it to shopTier only after the offers
     * are rolled, so it is 0 until then.
     */
    private int tier;
    /**
     * Set only when the return button is released; nothing in this class clears it, and the parent
     * reads it through isExitRequested.
     */
    private boolean exitRequested;
    /**
     * Icon shown inside selectFrame for the current selection. It is tracked so the previous one
     * can be removed from uiLayer by id before a new one is added, which keeps a single preview on
     * screen.
     */
    private Sprite previewSprite;

    /**
     * Registered with SceneManager in the constructor in this order. uiLayer is the layer
     * hit-tested for taps. itemLayer and shopLayer hold only weapon icons and are cleared on each
     * grid refresh, and selectLayer holds the selection highlight.
     */
    private ActorGroup backgroundLayer = null;
    private ActorGroup uiLayer = null;
    private ActorGroup itemLayer = null;
    private ActorGroup shopLayer = null;
    private ActorGroup selectLayer = null;

    private Sprite bgSprite = null;
    private Sprite returnButton = null;

    private Sprite topBar = null;
    private Sprite itemFrame = null;
    private Sprite itemTitle = null;
    private Sprite infoPanel = null;

    // 顶部栏上的积分、金币、宝石数值
    Sprite integralCount = null;
    /**
     * Tapping this sprite opens the coin shop; its value text is read from save key c when the
     * layout is built.
     */
    Sprite coinCount = null;
    /**
     * Tapping this sprite opens the gem shop; its value text is read from save key g when the
     * layout is built.
     */
    Sprite gemCount = null;

    // 玩家仓库格子与商店格子
    Sprite[] itemSlots = null;
    /**
     * Twenty shop cells in four rows of five. Each keeps its index in intValue so a tap maps back
     * to shopOffers, and the last cell carries the tier icon for the random weapon box.
     */
    private Sprite[] shopSlots = null;

    /**
     * Anchor for the preview icon, which is placed 1 unit left of it.
     */
    private Sprite selectFrame = null;
    private Sprite pricePanel = null;

    // 价格图标
    Sprite priceIcon = null;
    /**
     * Its boundWeapon holds the weapon the button will buy or sell, and its label, set by the last
     * selection, is inserted into the buy prompt.
     */
    Sprite buyButton = null;

    // 选中高亮框
    Sprite chooseHighlight = null;

    private Sprite shopBackground = null;
    private Sprite shopTitle = null;
    /**
     * Tapping it opens RoleSelectScreen with a callback that refreshes the coin label.
     */
    private Sprite pointsButton = null;

    // === 玩家已拥有的武器列表 ===
    ArrayList<Weapondata> ownedWeapons = new ArrayList<>();

    /**
     * Names of textures produced by GameUtils.wrapText for every text sprite created on this
     * screen; dispose unloads each one. The list only grows, gaining one entry per wrapped text on
     * every selection.
     */
    private ArrayList<String> disposableTexts = new ArrayList<>();
    /**
     * Rebuilt on each selection. Their ids are fixed, so older sprites are removed from uiLayer by
     * id before the new ones are added.
     */
    private Sprite nameDescription = null;
    private Sprite weaponDescription = null;
    private Sprite[] descriptionLines = null;

    // 当前待购买或出售的武器
    Weapondata pendingWeapon = null;

    // === 商店当前库存数据 ===
    private ArrayList<Weapondata> shopOffers = null;
    
    // 当前商店档位(1.2.3.)
    private int shopTier = 0;

    /**
     * Texture loading and scene setup sit in separate try blocks. A failed load is printed and
     * skips only the remaining loads, while the layers and sprites are still created.
     */
    public WeaponShop2() {
        try
        {
            AssetManager.getInstance().loadTexture("chooserole", "choosebg");
            AssetManager.getInstance().loadTexture("chooserole", "choosebtn");
            AssetManager.getInstance().loadTexture("chooserole", "namebg");
            AssetManager.getInstance().loadTexture("chooserole", "renwubg");

            AssetManager.getInstance().loadTexture("chooserole", "role0");
            AssetManager.getInstance().loadTexture("chooserole", "role1");
            AssetManager.getInstance().loadTexture("chooserole", "role2");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Clearing first means that after construction only this screen's five layers are
            // registered with the scene.
            SceneManager.getInstance().clearLayers();
            SceneManager.getInstance().initCamera();
            backgroundLayer = new ActorGroup();
            uiLayer = new ActorGroup();
            itemLayer = new ActorGroup();
            shopLayer = new ActorGroup();
            selectLayer = new ActorGroup();
            bgSprite = new Sprite();
            returnButton = new Sprite();
            topBar = new Sprite();
            integralCount = new Sprite();
            coinCount = new Sprite();
            gemCount = new Sprite();
            itemTitle = new Sprite();
            itemFrame = new Sprite();
            infoPanel = new Sprite();
            selectFrame = new Sprite();
            pricePanel = new Sprite();
            buyButton = new Sprite();
            chooseHighlight = new Sprite();
            priceIcon = new Sprite();
            shopBackground = new Sprite();
            shopTitle = new Sprite();
            pointsButton = new Sprite();
            SceneManager.getInstance().addLayer(backgroundLayer);
            SceneManager.getInstance().addLayer(uiLayer);
            SceneManager.getInstance().addLayer(itemLayer);
            SceneManager.getInstance().addLayer(shopLayer);
            SceneManager.getInstance().addLayer(selectLayer);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * 在武器信息面板展示武器图标。
     * 每次切换武器时移除旧图标，创建新图标并添加到 UI 层。
     */
    static void applySelectedWeapon(WeaponShop2 shop, Weapondata weapondata) { shop.showPreview(weapondata); }

    /**
     * Removes the previous preview by id, then builds a 70 by 70 sprite for the weapon and places
     * it at selectFrame's position shifted 1 unit left. selectFrame is positioned by buildLayout,
     * so calls before it place the icon at selectFrame's unset coordinates.
     */
    private void showPreview(Weapondata weapondata) {
        if (previewSprite != null) {
            uiLayer.remove(previewSprite.id);
            previewSprite = null;
        }
        previewSprite = GameUtils.createWeaponSprite(weapondata);
        previewSprite.width = 70.0F;
        previewSprite.height = 70.0F;
        previewSprite.x = selectFrame.x - 1.0F;
        previewSprite.y = selectFrame.y + 0.0F;
        uiLayer.add(previewSprite);
    }

    /**
     * Fills the info panel for one weapon: a name sprite coloured by weaponColors, a first
     * description line, four further rows, then the button state and the price. Passing null does
     * nothing and leaves the panel as it was. Each text sprite is removed by id before it is
     * added, so repeated selections replace the text rather than stacking it.
     */
    final void showDescription(Weapondata weapondata) {

        if (weapondata != null) {
            ArrayList<String> lines = GameUtils.describeWeapon(weapondata);
            nameDescription = new Sprite();
            Sprite validateButton2 = nameDescription;
            validateButton2.id = "wdes_name_id";
            validateButton2.description = weapondata.Name;
            // wrapText yields a texture name, which is recorded here so dispose can unload it.
            validateButton2.texture = GameUtils.wrapText(validateButton2.description, 30);
            disposableTexts.add(validateButton2.texture);
            validateButton2.x = infoPanel.x - 124.0F;
            validateButton2.y = 237.0F;
            // The first colour returned fills the name text and the second colours its outline.
            Color mColor[] = GameUtils.weaponColors(weapondata);
            validateButton2.color = mColor[0];
            validateButton2.outlineWidth = 2.0F;
            validateButton2.outlineColor = mColor[1];
            validateButton2.shadowWidth = 3.0F;
            uiLayer.remove(validateButton2.id);
            uiLayer.add(validateButton2);
            weaponDescription = new Sprite();
            Sprite wDes0_id = weaponDescription;
            wDes0_id.id = "wDes0_id";
            wDes0_id.description = lines.get(0);
            wDes0_id.color = ColorUtil.fromArgb(-1L);
            wDes0_id.texture = GameUtils.wrapText(wDes0_id.description, 28);
            disposableTexts.add(wDes0_id.texture);
            ArrayList<Color> em = new ArrayList<>();
            em.add(ColorUtil.fromArgb(-106L));
            GameUtils.applyColoredText(wDes0_id, wDes0_id.description, em);
            wDes0_id.x = infoPanel.x - 124.0F;
            wDes0_id.y = 196.0F;
            uiLayer.remove(wDes0_id.id);
            uiLayer.add(wDes0_id);
            // wdes_id is the single description row used by the random weapon box at shop cell 19.
            // Removing it here keeps that text from staying under a normal weapon's rows.
            uiLayer.remove("wdes_id");
            descriptionLines = new Sprite[4];
            for (int i = 0; i < descriptionLines.length; i++) {
                descriptionLines[i] = new Sprite();
                descriptionLines[i].id = "wdes_id" + i;
                descriptionLines[i].description = i + 1 < lines.size() ? lines.get(i + 1) : "";
                descriptionLines[i].color = ColorUtil.fromArgb(-1L);
                descriptionLines[i].texture = GameUtils.wrapText(descriptionLines[i].description, 26);
                disposableTexts.add(descriptionLines[i].texture);
                ArrayList<Color> em3 = new ArrayList<>();
                em3.add(ColorUtil.fromArgb(-106L));
                // Rows 2 and 3 pass two emphasis colours to applyColoredText; rows 0 and 1 pass
                // one.
                if (i == 2 || i == 3) {
                    em3.add(ColorUtil.fromArgb(-106L));
                }
                GameUtils.applyColoredText(descriptionLines[i], descriptionLines[i].description, em3);
                descriptionLines[i].x = infoPanel.x - 215.0F;
                // Rows step down 29 units, giving y values of 152, 123, 94 and 65.
                descriptionLines[i].y = 152 - i * 29;
                uiLayer.remove(descriptionLines[i].id);
                uiLayer.add(descriptionLines[i]);
            }

            // An unowned offer can be bought. The equipped weapon disables the button, and any
            // other owned weapon can be sold. NotOwn is checked first, so an offer is buyable
            // whatever Equiped holds.
            if (weapondata.NotOwn) {
                buyButton.label = AppStrings.BUY_LABEL;
                buyButton.enabled = true;
            } else if (weapondata.Equiped) {
                buyButton.label = AppStrings.EQUIPPED_LABEL;
                buyButton.enabled = false;
            } else {
                buyButton.label = AppStrings.SELL_LABEL;
                buyButton.enabled = true;
            }

            // Up to RakScore 30 the price is in coins at 4 times the square; above 30 it is in
            // gems at the square. For example, RakScore 10 gives 4 * 100 = 400 coins and RakScore
            // 31 gives 961 gems. The texture set here is what onTouchEvent tests to choose the
            // currency.
            if (weapondata.RakScore <= 30) {
                priceIcon.texture = "ty_coin2";
                priceIcon.width = 36.0F;
                priceIcon.height = 39.0F;
                priceIcon.intValue = (int) ((double) 4 * Math.pow(weapondata.RakScore, 2.0D));
                priceIcon.label = (new StringBuilder()).append(priceIcon.intValue).toString();
            } else {
                priceIcon.texture = "ty_gem2";
                priceIcon.width = 38.0F;
                priceIcon.height = 34.0F;
                priceIcon.intValue = (int) Math.pow(weapondata.RakScore, 2.0D);
                priceIcon.label = (new StringBuilder()).append(priceIcon.intValue).toString();
            }
        }
    }

    /**
     * Rebuilds ownedWeapons from SaveManager.weapons, keeping only weapons whose category equals
     * the current role index. It sorts them with EquipedComparator and draws one 82 by 82 icon per
     * weapon over the matching item slot. List position i is both the slot drawn and the index a
     * tap on itemgrid_id i reads back, so the sorted order is the order the player sees and
     * selects from.
     */
    final void refreshItemGrid() {
        ownedWeapons.clear();
        // With no saved weapon list, the owned list stays empty and the early return leaves
        // itemLayer and the slot alphas as they were.
        if (SaveManager.weapons == null) {
            return;
        }

        for (int i = 0; i < SaveManager.weapons.size(); i++) {
            Weapondata weapondata = SaveManager.weapons.get(i);
            if (weapondata.category == HeroController.roleIndex) {
                ownedWeapons.add(weapondata);
            }
        }

        Collections.sort(ownedWeapons, new EquipedComparator(this));

        // All slots are shown first, then each slot under an icon is hidden with alpha 0, so a
        // slot emptied by a sale shows its grid sprite again.
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i].alpha = 1.0F;
        }

        // Clearing the layer removes icons of weapons that are no longer in the owned list.
        itemLayer.clear();

        for (int i = 0; i < ownedWeapons.size(); i++) {
            Sprite icon = GameUtils.createWeaponSprite(ownedWeapons.get(i));
            icon.width = 82.0F;
            icon.height = 82.0F;
            icon.x = itemSlots[i].x;
            icon.y = itemSlots[i].y;
            itemLayer.add(icon);
            itemSlots[i].alpha = 0.0F;
        }
    }

    /**
     * Sorts shopOffers with RakScoreComparator, redraws icons for the offers still marked NotOwn
     * and selects the first such offer in sorted order. A bought offer keeps its list position, so
     * its cell shows the empty grid sprite instead of an icon. The method does nothing before
     * rollOffers has produced the list.
     */
    final void refreshShopGrid() {
        if (shopOffers == null)
            return;
        Collections.sort(shopOffers, new RakScoreComparator(this));
        shopLayer.clear();
        for (int i = 0; i < shopSlots.length; i++) {
            shopSlots[i].alpha = 1.0F;
        }

        Weapondata weapondata = null;
        for (int i = 0; i < shopOffers.size(); i++) {
            Weapondata weapondata2 = shopOffers.get(i);
            if (weapondata2.NotOwn) {
                Sprite icon = GameUtils.createWeaponSprite(weapondata2);
                icon.width = 78.0F;
                icon.height = 78.0F;
                icon.x = shopSlots[i].x;
                icon.y = shopSlots[i].y;
                shopLayer.add(icon);
                shopSlots[i].alpha = 0.0F;
                // Once weapondata is set, each later unowned offer is overwritten with it, so it
                // stays the first unowned offer. For offers A (owned), then B and C (unowned), it
                // ends as B.
                if (weapondata != null) {
                    weapondata2 = weapondata;
                }
                weapondata = weapondata2;
            }
        }

        // If every offer has been bought, the info panel and button keep the previous selection.
        if (weapondata != null) {
            showDescription(weapondata);
            buyButton.boundWeapon = weapondata;
            showPreview(weapondata);
        }
    }

    /**
     * Rolls 6 to 10 offers for the current role; with Math.round the counts 6 and 10 are about
     * half as likely as 7, 8 and 9. Each offer's tier comes from a roll of 1 to 100 and the saved
     * level. Every offer is marked NotOwn, so refreshShopGrid shows it and showDescription offers
     * to buy it.
     */
    private ArrayList<Weapondata> rollOffers() {
        int weaponTier = 0;
        ArrayList<Weapondata> offers = new ArrayList<>();
        int level = SaveManager.getLevel();
        // buildLayout derives shopTier from this stored level, so rollOffers must run before that
        // mapping.
        tier = level;
        int count = (int) Math.round(Math.random() * 4D + 6D);
        for (int i = 0; i < count; i++) {
            int roll = (int) Math.round(Math.random() * 99D + 1.0D);
            // At level 3 or below, rolls 1 to 40 give tier 1 and the rest give tier 0.
            if (level <= 3) {
                if (roll <= 40) {
                    weaponTier = 1;
                } else {
                    weaponTier = 0;
                }
            } else if (level > 3 && level <= 6) {
                if (roll <= 20) {
                    weaponTier = 2;
                } else if (roll <= 20 || roll > 70) {
                    weaponTier = 0;
                } else {
                    weaponTier = 1;
                }
            } else if (roll <= 5) {
                weaponTier = 3;
            } else if (roll > 5 && roll <= level * 2) {
                weaponTier = 2;
            } else {
                weaponTier = 1;
            }

            Weapondata w = GameUtils.randomWeapon(HeroController.roleIndex, weaponTier);
            w.NotOwn = true;
            offers.add(w);
        }

        return offers;
    }

    /**
     * Sizes, textures and positions every sprite and adds it to a layer. It then fills the item
     * grid, places the highlight, rolls and draws the offers, derives shopTier and puts its icon
     * on cell 19. The order matters: refreshItemGrid needs itemSlots, refreshShopGrid needs
     * shopSlots and the info panel sprites, and shopTier needs tier, which rollOffers sets.
     */
    public final void buildLayout() throws GameException {
        Sprite tempSprite;

        this.bgSprite.id = "bg_id";
        this.bgSprite.texture = "startui_bg";
        this.bgSprite.width = 1140.0f;
        this.bgSprite.height = 640.0f;
        this.bgSprite.x = 480.0f;
        this.bgSprite.y = 320.0f;
        this.bgSprite.anchorX = 0.0f;
        this.bgSprite.anchorY = 0.0f;
        this.bgSprite.touchable = false;
        this.returnButton.id = "return_id";
        this.returnButton.texture = "startui_return";
        this.returnButton.width = 183.0f;
        this.returnButton.height = 69.0f;
        // offsetX divided by scaleX converts the scene offset into layout units. The return button
        // moves left and the top bar moves right as that offset grows.
        this.returnButton.x = (120.0f - (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScaleX()));
        this.returnButton.y = 590.0f;
        this.returnButton.anchorX = 0.0f;
        this.returnButton.anchorY = 0.0f;
        this.returnButton.enabled = true;
        this.returnButton.touchable = false;
        this.topBar.id = "top_id";
        this.topBar.texture = "startui_top";
        this.topBar.width = 710.0f;
        this.topBar.height = 79.0f;
        this.topBar.x = (600.0f + (SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScaleX()));
        this.topBar.y = 593.0f;
        this.topBar.anchorX = 0.0f;
        this.topBar.anchorY = 0.0f;
        this.topBar.touchable = false;
        // plusX is that offset in layout units. The two side panels move outward by it and, when
        // it is positive, come 45 units back inward. With plusX 0 the shop panel sits at x 725 and
        // the item frame at 245; with plusX 60 they sit at 740 and 230.
        float plusX = SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScaleX();
        backgroundLayer.add(bgSprite);
        uiLayer.add(returnButton);
        uiLayer.add(topBar);
        this.integralCount.id = "inegral_id";
        this.integralCount.texture = "";
        this.integralCount.width = 205.0f;
        this.integralCount.height = 65.0f;
        this.integralCount.x = (this.topBar.x - 258.0f);
        this.integralCount.y = this.topBar.y;
        this.integralCount.anchorX = 0.0f;
        this.integralCount.anchorY = 0.0f;
        this.integralCount.touchable = false;
        // The points value is shown through label, while coins and gems are shown through
        // valueText.
        this.integralCount.label = "" + SaveManager.getSaveValue("i");
        this.integralCount.labelFont = "ty_all28_cn";
        this.integralCount.textAlign = 1;
        this.integralCount.fontSize = 90.0f;
        this.integralCount.labelOffsetY = -7.0f;
        this.integralCount.enabled = true;
        this.integralCount.alpha = 0.5f;
        this.coinCount.id = "coin_id";
        this.coinCount.texture = "";
        this.coinCount.width = 252.0f;
        this.coinCount.height = 65.0f;
        this.coinCount.x = (this.topBar.x - 21.0f);
        this.coinCount.y = this.topBar.y;
        this.coinCount.anchorX = 0.0f;
        this.coinCount.anchorY = 0.0f;
        this.coinCount.touchable = false;
        this.coinCount.valueText = "" + SaveManager.getSaveValue("c");
        this.coinCount.labelFont = "ty_all28_cn";
        this.coinCount.textAlign = 1;
        this.coinCount.fontSize = 88.0f;
        this.coinCount.labelOffsetY = -8.0f;
        this.coinCount.alpha = 0.5f;
        this.coinCount.enabled = true;
        this.gemCount.id = "gem_id";
        this.gemCount.texture = "";
        this.gemCount.width = 250.0f;
        this.gemCount.height = 65.0f;
        this.gemCount.x = (this.topBar.x + 234.0f);
        this.gemCount.y = this.topBar.y;
        this.gemCount.anchorX = 0.0f;
        this.gemCount.anchorY = 0.0f;
        this.gemCount.touchable = false;
        this.gemCount.valueText = "" + SaveManager.getSaveValue("g");
        this.gemCount.labelFont = "ty_all28_cn";
        this.gemCount.textAlign = 1;
        this.gemCount.fontSize = 81.0f;
        this.gemCount.labelOffsetY = -8.0f;
        this.gemCount.alpha = 0.5f;
        this.gemCount.enabled = true;
        uiLayer.add(this.integralCount);
        uiLayer.add(this.coinCount);
        uiLayer.add(this.gemCount);
        tempSprite = this.shopBackground;
        tempSprite.id = "shopkuang_id";
        tempSprite.texture = "shopui_shopbg";
        tempSprite.width = 470.0f;
        tempSprite.height = 522.0f;
        tempSprite.x = ((725 - (plusX > 0.0f ? 45 : 0)) + plusX);
        tempSprite.y = 282.0f;
        tempSprite.anchorX = 0.0f;
        tempSprite.anchorY = 0.0f;
        tempSprite.touchable = false;
        uiLayer.add(tempSprite);
        tempSprite = this.shopTitle;
        tempSprite.id = "shoptitle_id";
        tempSprite.texture = "shopui_shoptitle";
        tempSprite.width = 396.0f;
        tempSprite.height = 102.0f;
        tempSprite.x = this.shopBackground.x;
        tempSprite.y = 500.0f;
        tempSprite.anchorX = 0.0f;
        tempSprite.anchorY = 0.0f;
        tempSprite.touchable = false;
        uiLayer.add(tempSprite);
        tempSprite = this.pointsButton;
        tempSprite.id = "shopjifenbtn_id";
        tempSprite.texture = "shopui_jifenbtn";
        tempSprite.width = 213.0f;
        tempSprite.height = 71.0f;
        tempSprite.x = this.shopBackground.x;
        tempSprite.y = 35.0f;
        tempSprite.anchorX = 0.0f;
        tempSprite.anchorY = 0.0f;
        tempSprite.touchable = false;
        tempSprite.enabled = true;
        uiLayer.add(tempSprite);
        // Column i % 5 steps 85 units right from the panel's left edge plus 65. Row i / 5 steps 85
        // units down from y 394, so cell 19 is column 4 of the fourth row at y 139.
        shopSlots = new Sprite[20];
        for (int i = 0; i < shopSlots.length; i++) {
            shopSlots[i] = new Sprite();
            shopSlots[i].id = ("shopgrid_id" + i);
            shopSlots[i].texture = "itemui_grid";
            shopSlots[i].width = 78.0f;
            shopSlots[i].height = 78.0f;
            shopSlots[i].x = ((this.shopBackground.x - (this.shopBackground.width / 2.0f))
                    + (shopSlots[i].width / 2.0f) + 26.0f + ((i % 5) * 85));
            shopSlots[i].y = (394 - ((i / 5) * 85));
            shopSlots[i].anchorX = 0.0f;
            shopSlots[i].anchorY = 0.0f;
            shopSlots[i].touchable = false;
            shopSlots[i].enabled = true;
            // The cell index is stored here so onTouchEvent can map a tapped cell back to
            // shopOffers.
            shopSlots[i].intValue = i;
            uiLayer.add(shopSlots[i]);
        }

        this.itemFrame.id = "itemkuang_id";
        this.itemFrame.texture = "itemui_itemkuang";
        this.itemFrame.width = 490.0f;
        this.itemFrame.height = 272.0f;
        this.itemFrame.x = (245 + (plusX > 0.0f ? 45 : 0) - plusX);
        this.itemFrame.y = 412.0f;
        this.itemFrame.anchorX = 0.0f;
        this.itemFrame.anchorY = 0.0f;
        this.itemFrame.touchable = false;
        uiLayer.add(this.itemFrame);
        // Ten owned-weapon cells in two rows of five, 90 units apart horizontally and 94
        // vertically, at y 444 and 350. This matches the limit of 10 that the buy branch checks.
        itemSlots = new Sprite[10];
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = new Sprite();
            itemSlots[i].id = ("itemgrid_id" + i);
            itemSlots[i].texture = "itemui_grid";
            itemSlots[i].width = 82.0f;
            itemSlots[i].height = 82.0f;
            itemSlots[i].x = ((this.itemFrame.x - (this.itemFrame.width / 2.0f))
                    + (itemSlots[i].width / 2.0f) + 26.0f + ((i % 5) * 90));
            itemSlots[i].y = (444 - ((i / 5) * 94));
            itemSlots[i].anchorX = 0.0f;
            itemSlots[i].anchorY = 0.0f;
            itemSlots[i].touchable = false;
            itemSlots[i].enabled = true;
            itemSlots[i].intValue = i;
            uiLayer.add(itemSlots[i]);
        }

        this.itemTitle.id = "itemtitle_id";
        this.itemTitle.texture = "itemui_itemtitle";
        this.itemTitle.width = 211.0f;
        this.itemTitle.height = 63.0F;
        this.itemTitle.x = this.itemFrame.x;
        this.itemTitle.y = ((this.itemFrame.y + (this.itemFrame.height / 2.0f)) - 32.0f);
        this.itemTitle.anchorX = 0.0f;
        this.itemTitle.anchorY = 0.0f;
        this.itemTitle.touchable = false;
        uiLayer.add(this.itemTitle);
        this.infoPanel.id = "InfoKuang_id";
        this.infoPanel.texture = "itemui_infopanel";
        this.infoPanel.width = 490.0f;
        this.infoPanel.height = 270.0f;
        this.infoPanel.x = (245 + (plusX > 0.0f ? 45 : 0) - plusX);
        this.infoPanel.y = 140.0f;
        this.infoPanel.anchorX = 0.0F;
        this.infoPanel.anchorY = 0.0F;
        this.infoPanel.touchable = false;
        uiLayer.add(this.infoPanel);
        selectFrame.id = "mItemSel_id";
        selectFrame.texture = "itemui_itemsel";
        selectFrame.width = 88.0f;
        selectFrame.height = 84.0f;
        selectFrame.x = (infoPanel.x - 175.0f);
        selectFrame.y = 205.0f;
        selectFrame.anchorX = 0.0f;
        selectFrame.anchorY = 0.0f;
        selectFrame.touchable = false;
        uiLayer.add(selectFrame);
        pricePanel.id = "mPriceInfo_id";
        pricePanel.texture = "itemui_price";
        pricePanel.width = 114.0f;
        pricePanel.height = 52.0f;
        pricePanel.x = (infoPanel.x + 162.0f);
        pricePanel.y = 222.0f;
        pricePanel.anchorX = 0.0f;
        pricePanel.anchorY = 0.0f;
        pricePanel.touchable = false;
        uiLayer.add(pricePanel);
        buyButton.id = "mOptBtn_id";
        buyButton.texture = "itemui_buy";
        buyButton.width = 114.0f;
        buyButton.height = 55.0f;
        buyButton.x = (infoPanel.x + 162.0f);
        buyButton.y = 158.0f;
        buyButton.anchorX = 0.0f;
        buyButton.anchorY = 0.0f;
        buyButton.touchable = false;
        buyButton.label = AppStrings.EQUIPPED_LABEL;
        buyButton.labelFont = "ty_all26_cn";
        buyButton.outlineWidth = 2.0F;
        buyButton.shadowWidth = 2.0F;
        buyButton.outlineColor = ColorUtil.fromArgb(-7904761L);
        buyButton.enabled = true;
        uiLayer.add(buyButton);
        // priceIcon is replaced by a fresh sprite here, so the one made in the constructor never
        // reaches a layer.
        priceIcon = new Sprite();
        priceIcon.id = "price_btnid";
        priceIcon.texture = "";
        priceIcon.width = 36.0f;
        priceIcon.height = 39.0f;
        priceIcon.x = this.pricePanel.x - 30.0f;
        priceIcon.y = this.pricePanel.y;
        priceIcon.anchorX = 0.0f;
        priceIcon.anchorY = 0.0f;
        priceIcon.touchable = false;
        priceIcon.label = "";
        priceIcon.labelFont = "ty_all26_cn";
        priceIcon.textAlign = 1;
        priceIcon.fontSize = 40.0f;
        uiLayer.add(priceIcon);

        // 刷新装备背包
        refreshItemGrid();

        this.chooseHighlight.id = "mshopchoosek_id";
        this.chooseHighlight.texture = "itemui_choose";
        this.chooseHighlight.width = 82.0f;
        this.chooseHighlight.height = 82.0f;
        // All freshly rolled offers are unowned, so refreshShopGrid selects the offer at index 0,
        // which is where the highlight starts.
        this.chooseHighlight.x = this.shopSlots[0].x;
        this.chooseHighlight.y = this.shopSlots[0].y;
        this.chooseHighlight.anchorX = 0.0f;
        this.chooseHighlight.anchorY = 0.0f;
        this.chooseHighlight.touchable = false;
        this.selectLayer.add(this.chooseHighlight);

        // 刷新商店
        shopOffers = rollOffers();
        refreshShopGrid();

        // Levels up to 3 map to 1, 4 to 9 map to 2, and 10 and above map to 3. These bands differ
        // from those in rollOffers: at levels 7 to 9 the offers use the highest roll band while
        // the random box stays at tier 2.
        if (tier <= 3) {
            shopTier = 1;
        } else if (tier > 3 && tier <= 9) {
            shopTier = 2;
        } else {
            shopTier = 3;
        }

        Sprite mNowShop = GameUtils.createTierIcon(shopTier);
        mNowShop.width = 78.0F;
        mNowShop.height = 78.0F;
        // At most 10 offers are rolled, so no offer icon reaches cell 19 and it always holds the
        // tier icon. Hiding the cell sprite leaves only the icon visible.
        mNowShop.x = shopSlots[19].x;
        mNowShop.y = shopSlots[19].y;
        uiLayer.add(mNowShop);
        shopSlots[19].alpha = 0.0F;
    }

    /**
     * Acts only on release events. It hit-tests uiLayer at the event point, handles the first
     * sprite whose id matches a known control, then breaks, so overlapping hits are not handled
     * twice. Afterwards the event goes to uiLayer.handleInput, and any exception is printed rather
     * than propagated.
     */
    public final void onTouchEvent(InputEvent event) {
        int i=0;
        try {
            if (event != null && event.isUp) {
                Iterator<Sprite> iterator = uiLayer.hitTest(event.x, event.y).iterator();
                while (iterator.hasNext()) {
                    Sprite sprite = iterator.next();
                    // Return only sets the scene's transition reason and raises the exit flag;
                    // leaving the screen is up to the parent polling isExitRequested.
                    if (sprite.id.equals(returnButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        GamingScenes.transitionReason = GamingScenes.OverForWhat.Main;
                        exitRequested = true;
                        break;
                    } else if (sprite.id.contains("itemgrid_id")) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        int newID = sprite.intValue;
                        if (newID < ownedWeapons.size()) {
                            // Owned cells are 82 units wide, so the highlight grows to 86 here;
                            // shop cells set it back to 82.
                            chooseHighlight.width = 86.0F;
                            chooseHighlight.height = 86.0F;
                            chooseHighlight.x = itemSlots[newID].x;
                            chooseHighlight.y = itemSlots[newID].y;
                            Weapondata pWeapon = ownedWeapons.get(newID);
                            showDescription(pWeapon);
                            buyButton.boundWeapon = pWeapon;
                            showPreview(pWeapon);
                        }
                        break;
                    } else if (sprite.id.contains("shopgrid_id")) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        int eIt = sprite.intValue;
                        // Cells past the last offer are ignored except cell 19. Because at most 10
                        // offers exist, cell 19 always takes the random box branch and cells 10 to
                        // 18 do nothing. Bought offers fail the NotOwn check and are ignored too.
                        if (eIt < shopOffers.size()) {
                            Weapondata eWeapon = shopOffers.get(eIt);
                            if (eWeapon.NotOwn) {
                                chooseHighlight.width = 82.0F;
                                chooseHighlight.height = 82.0F;
                                chooseHighlight.x = shopSlots[eIt].x;
                                chooseHighlight.y = shopSlots[eIt].y;
                                showDescription(eWeapon);
                                buyButton.boundWeapon = eWeapon;
                                showPreview(eWeapon);
                            }
                        } else if (eIt == 19) {
                            chooseHighlight.width = 82.0F;
                            chooseHighlight.height = 82.0F;
                            chooseHighlight.x = shopSlots[19].x;
                            chooseHighlight.y = shopSlots[19].y;
                            Sprite validateButton2 = null;
                            int shopin = (shopTier);
                            nameDescription = new Sprite();
                            validateButton2 = nameDescription;
                            validateButton2.id = "wdes_name_id";
                            validateButton2.description = AppStrings.RANDOM_WEAPON_NAME;
                            validateButton2.texture = GameUtils.wrapText(validateButton2.description, 30);
                            disposableTexts.add(validateButton2.texture);
                            validateButton2.x = infoPanel.x - 124.0F;
                            validateButton2.y = 237.0F;
                            validateButton2.outlineWidth = 2.0F;
                            validateButton2.shadowWidth = 3.0F;
                            uiLayer.remove(validateButton2.id);
                            uiLayer.add(validateButton2);
                            weaponDescription = new Sprite();
                            Sprite wDes0_id = weaponDescription;
                            wDes0_id.id = "wDes0_id";
                            wDes0_id.description = "$?$-$?$" + AppStrings.RANDOM_WEAPON_DESC;
                            wDes0_id.color = ColorUtil.fromArgb(-1L);
                            wDes0_id.texture = GameUtils.wrapText(wDes0_id.description, 28);
                            disposableTexts.add(wDes0_id.texture);
                            ArrayList<Color> em = new ArrayList<>();
                            em.add(ColorUtil.fromArgb(-106L));
                            GameUtils.applyColoredText(wDes0_id, wDes0_id.description, em);
                            wDes0_id.x = infoPanel.x - 124.0F;
                            wDes0_id.y = 196.0F;
                            uiLayer.remove(wDes0_id.id);
                            uiLayer.add(wDes0_id);
                            validateButton2 = new Sprite();
                            validateButton2.id = "wdes_id";
                            if (shopin == 1) {
                                validateButton2.description = AppStrings.RANDOM_WEAPON_TIER1_DESC;
                            } else if (shopin == 2) {
                                validateButton2.description = AppStrings.RANDOM_WEAPON_TIER2_DESC;
                            } else if (shopin == 3) {
                                validateButton2.description = AppStrings.RANDOM_WEAPON_TIER3_DESC;
                            }

                            validateButton2.color = ColorUtil.fromArgb(-1L);
                            validateButton2.texture = GameUtils.wrapText(validateButton2.description, 26);
                            disposableTexts.add(validateButton2.texture);
                            validateButton2.x = infoPanel.x - 215.0F;
                            validateButton2.y = 65.0F;

                            // Removes the four rows left by showDescription, so only the single
                            // tier text row remains below the first line.
                            for (i = 0; i < 4; i++) {
                                uiLayer.remove((new StringBuilder("wdes_id")).append(i).toString());
                            }

                            uiLayer.remove(validateButton2.id);
                            uiLayer.add(validateButton2);
                            buyButton.label = AppStrings.RANDOM_WEAPON_BUTTON_LABEL;
                            buyButton.enabled = true;
                            // Box prices are 398 coins at tier 1, 99 gems at tier 2 and 398 gems
                            // at tier 3. The texture set here decides which currency the buy
                            // branch charges.
                            if (shopin == 1) {
                                priceIcon.texture = "ty_coin2";
                                priceIcon.width = 36.0F;
                                priceIcon.height = 39.0F;
                                priceIcon.intValue = 398;
                                priceIcon.label = (new StringBuilder()).append(priceIcon.intValue).toString();
                            } else if (shopin == 2) {
                                priceIcon.texture = "ty_gem2";
                                priceIcon.width = 38.0F;
                                priceIcon.height = 34.0F;
                                priceIcon.intValue = 99;
                                priceIcon.label = (new StringBuilder()).append(priceIcon.intValue).toString();
                            } else if (shopin == 3) {
                                priceIcon.texture = "ty_gem2";
                                priceIcon.width = 38.0F;
                                priceIcon.height = 34.0F;
                                priceIcon.intValue = 398;
                                priceIcon.label = (new StringBuilder()).append(priceIcon.intValue).toString();
                            }

                            // At shopTier 1, a successful rollChance(0.1) gives tier 1 and
                            // otherwise tier 0. At shopTier 2, a 0.055 success gives tier 2;
                            // failing that, tier 0 unless a 0.25 roll succeeds, which gives tier
                            // 1. Otherwise a 0.045 success gives tier 3, a 0.15 success tier 2,
                            // and the rest tier 1. A new weapon is rolled on every tap of cell 19.
                            Weapondata ss = null;
                            if (shopTier == 1) {
                                if (!GameUtils.rollChance(0.1F)) {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 0);
                                } else {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 1);
                                }
                            } else if (shopTier == 2) {
                                if (GameUtils.rollChance(0.055F)) {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 2);
                                } else if (!GameUtils.rollChance(0.25F)) {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 0);
                                } else {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 1);
                                }
                            } else {
                                if (GameUtils.rollChance(0.045F)) {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 3);
                                } else if (GameUtils.rollChance(0.15F)) {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 2);
                                } else {
                                    ss = GameUtils.randomWeapon(HeroController.roleIndex, 1);
                                }
                            }

                            // Marking it NotOwn makes the buy branch treat it as a purchase rather
                            // than a sale.
                            if (ss != null) {
                                ss.NotOwn = true;
                            }

                            buyButton.boundWeapon = ss;
                            if (previewSprite != null) {
                                uiLayer.remove(previewSprite.id);
                                previewSprite = null;
                            }

                            // The preview shows the tier icon, not the rolled weapon, so the
                            // rolled weapon is not shown here.
                            previewSprite = GameUtils.createTierIcon(shopTier);
                            previewSprite.width = 70.0F;
                            previewSprite.height = 70.0F;
                            previewSprite.x = selectFrame.x - 1.0F;
                            previewSprite.y = selectFrame.y + 0.0F;
                            uiLayer.add(previewSprite);
                        }
                        break;
                    } else if (sprite.id.equals(buyButton.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        DialogScreen s1 = null;
                        // The bound weapon and the priceIcon state both come from the last
                        // selection, and a tap with nothing bound does nothing.
                        if (buyButton.boundWeapon != null) {
                            pendingWeapon = (Weapondata) buyButton.boundWeapon;
                            // A sale refunds half the coin price or a quarter of the gem price,
                            // using integer division. A 400 coin weapon sells for 200 coins and a
                            // 961 gem weapon for 240 gems.
                            if (!pendingWeapon.NotOwn) {
                                s1 = new DialogScreen(2);
                                if (priceIcon.texture.equals("ty_coin2")) {
                                    s1.addSmallText(AppStrings.SELL_FOR_COIN_PROMPT, 400.0F);
                                    s1.addRewardIcon(1, priceIcon.intValue / 2);
                                } else {
                                    s1.addSmallText(AppStrings.SELL_FOR_GEM_PROMPT, 400.0F);
                                    s1.addRewardIcon(2, priceIcon.intValue / 4);
                                }

                                s1.setPositiveListener(new SellWeaponCallback(this)).show();
                            } else {
                                // Ten owned weapons for this role fill the item grid, so the
                                // purchase is refused with a message dialog instead of a confirm
                                // dialog.
                                if (ownedWeapons.size() >= 10) {
                                    s1 = new DialogScreen(1);
                                    s1.addSmallText(AppStrings.INVENTORY_FULL_MESSAGE, 400.0F);
                                    s1.show();
                                } else if (priceIcon.texture.equals("ty_coin2")) {
                                    // cost holds the player's current coin balance from save key
                                    // c. When it is below the price the confirm button shows the
                                    // recharge texture, and the balance is passed to the callback.
                                    int cost = Integer.parseInt(SaveManager.getSaveValue("c"));
                                    s1 = new DialogScreen(2);
                                    s1.addSmallText(String.valueOf(AppStrings.BUY_PROMPT_PREFIX) + buyButton.label + "?",
                                            400.0F);
                                    s1.addRewardIcon(1, priceIcon.intValue);
                                    if (cost < priceIcon.intValue) {
                                        s1.setOkTexture("ty_recharge");
                                    }

                                    s1.setPositiveListener(new BuyWeaponCoinCallback(this, cost)).show();
                                } else {
                                    // Same flow as the coin branch, using the gem balance from
                                    // save key g.
                                    int cost = Integer.parseInt(SaveManager.getSaveValue("g"));
                                    s1 = new DialogScreen(2);
                                    s1.addSmallText(String.valueOf(AppStrings.BUY_PROMPT_PREFIX) + buyButton.label + "?",
                                            400.0F);
                                    s1.addRewardIcon(2, priceIcon.intValue);
                                    if (cost < priceIcon.intValue) {
                                        s1.setOkTexture("ty_recharge");
                                    }

                                    s1.setPositiveListener(new BuyWeaponGemCallback(this, cost)).show();
                                }
                            }
                        }

                        break;
                    } else if (coinCount.id.equals(sprite.id)) {
                        // The coin shop's positive listener gets this shop so the currency labels
                        // can be refreshed afterwards.
                        SoundEngine.getInstance().playSound("sound_btn");
                        CoinShopScreen screen = new CoinShopScreen();
                        screen.setPositiveListener(new RefreshCurrencyCallback(this));
                        screen.show();
                        break;
                    } else if (gemCount.id.equals(sprite.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        GemShopScreen screen = new GemShopScreen();
                        screen.setPositiveListener(new RefreshCurrencyLabelsCallback(this));
                        screen.show();
                        break;
                    } else if (pointsButton.id.equals(sprite.id)) {
                        SoundEngine.getInstance().playSound("sound_btn");
                        // The points button opens RoleSelectScreen, whose positive listener
                        // refreshes the coin label on this shop.
                        new RoleSelectScreen().setPositiveListener(new CoinLabelRefresher(this)).show();
                        break;
                    }
                }
            }

            uiLayer.handleInput(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 供父场景轮询是否应离开商店界面。
     */
    public final boolean isExitRequested() {
        // Stays true once set, because nothing in this class resets it.
        return exitRequested;
    }

    /**
     * 释放商店界面持有的资源。
     * 清理图层，并卸载为文字生成的纹理。
     */
    public final void dispose() {
        // Clears the layers before unloading. A GameException from any unload is printed and skips
        // the rest of the list.
        try {
            SceneManager.getInstance().clearLayers();

            for (String text : disposableTexts) {
                AssetManager.getInstance().unloadTexture(text);
            }

        } catch (GameException e) {
            e.printStackTrace();
        }

    }
}
