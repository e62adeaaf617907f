/*
 * Builds a coin shop screen out of sprites. The constructor loads texture regions and fills a
 * background group and a UI group with a top bar, three save-value labels, and a page controller
 * of three pack pages, each with a buy button. show adds both groups to the scene and pushes the
 * screen onto the screen stack, and onEnter refreshes the coin and gem labels. onInput uses press
 * and drag events to tell taps from swipes. On release it either handles the return button or
 * sends a payment message to the activity's handler and logs an analytics event, and it then
 * forwards every event to the UI group and the page controller.
 */
package com.bratevia.golorunner.ui;

import android.graphics.PointF;
import android.os.Message;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.widget.PageController;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;

import java.util.HashMap;
import java.util.Iterator;

public final class CoinShopScreen extends BaseScreen {
    /**
     * Value reported by getState: show sets it to 0 and a tap on the return button sets it to 1,
     * so whatever polls the screen can see that it closed.
     */
    private int result;
    private ActorGroup backgroundGroup;
    private Sprite background;
    /**
     * Page controller that holds the three slot sprites. Its mask rectangle is copied into each
     * slot, and its idle state decides which release branch onInput takes.
     */
    private PageController roleSlots;
    private ActorGroup uiGroup;
    private Sprite topBar;
    private Sprite returnButton;
    private Sprite listBackground;
    private Sprite integralLabel;
    private Sprite coinLabel;
    private Sprite gemLabel;
	/**
	 * Read only when the return button is tapped, to decide whether the three asset groups are
	 * unloaded.
	 */
	private boolean clearOnExit;
    
    /**
     * Both aliases store the listener in the positive slot, so whichever of the two is called last
     * wins.
     */
    public final BaseScreen setCloseListener(Callback listener) { return setPositiveListener(listener); }

    public final BaseScreen setOnClose(Callback listener) { return setPositiveListener(listener); }

    /**
     * The default screen keeps its asset groups loaded when the return button is tapped.
     */
    public CoinShopScreen() {
    	this(false);
    }
    
    /**
     * When clearOnExit is true, tapping return also unloads the chooserole, startui and items
     * asset groups.
     */
    public CoinShopScreen(boolean clearOnExit) {
        // touchOrigin and dragging are given values here because their declarations at the end of
        // the class have no initializers, and onInput reads them on the first down or drag event.
        this.result = 0;
        this.backgroundGroup = null;
        this.uiGroup = null;
        this.background = null;
        this.returnButton = null;
        this.topBar = null;
        this.integralLabel = null;
        this.coinLabel = null;
        this.gemLabel = null;
        this.listBackground = null;
        this.roleSlots = null;
        this.touchOrigin = new PointF();
        this.dragging = false;
        this.clearOnExit = clearOnExit;
        // Any exception from loading or layout is printed and not rethrown, so construction always
        // returns.
        try {
            // Regions are loaded by group and name, and the sprites below refer to them as
            // group_name, for example "startui_bg" or "chooserole_choosebg".
            AssetManager.getInstance().loadRegion("chooserole", "choosebg");
            
            AssetManager.getInstance().loadRegion("chooserole", "choosebtn");
            AssetManager.getInstance().loadRegion("chooserole", "namebg");
            AssetManager.getInstance().loadRegion("chooserole", "renwubg");
            AssetManager.getInstance().loadRegion("startui", "bg");
            AssetManager.getInstance().loadRegion("startui", "return");
            AssetManager.getInstance().loadRegion("startui", "top");
            AssetManager.getInstance().loadRegion("items", "coin1");
            AssetManager.getInstance().loadRegion("items", "coin2");
            AssetManager.getInstance().loadRegion("items", "coin3");
    
            backgroundGroup = new ActorGroup();
            uiGroup = new ActorGroup();
            listBackground = new Sprite();
            background = new Sprite();
            returnButton = new Sprite();
            topBar = new Sprite();
            integralLabel = new Sprite();
            coinLabel = new Sprite();
            gemLabel = new Sprite();
            roleSlots = new PageController();
            this.background.id = "bg_id";
            this.background.regionName = "startui_bg";
            this.background.width = 1140.0f;
            this.background.height = 640.0f;
            this.background.x = 480.0f;
            this.background.y = 320.0f;
            this.background.originX = 0.0f;
            this.background.originY = 0.0f;
            this.background.flipX = false;
            this.returnButton.id = "return_id";
            this.returnButton.regionName = "startui_return";
            this.returnButton.width = 183.0f;
            this.returnButton.height = 69.0f;
            // The horizontal offset is divided by scale to turn it into scene units. The return button
            // moves left by that amount and the top bar moves right by the same amount. With an
            // offset of 60 and a scale of 1.5, the shift is 40, so the button sits at x 80 and the
            // top bar at x 640.
            this.returnButton.x = 120.0f - SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
            this.returnButton.y = 590.0f;
            this.returnButton.originX = 0.0f;
            this.returnButton.originY = 0.0f;
            this.returnButton.touchable = true;
            this.returnButton.flipX = false;
            this.topBar.id = "top_id";
            this.topBar.regionName = "startui_top";
            this.topBar.width = 710.0f;
            this.topBar.height = 79.0f;
            this.topBar.x = 600.0f + SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
            this.topBar.y = 593.0f;
            this.topBar.originX = 0.0f;
            this.topBar.originY = 0.0f;
            this.topBar.flipX = false;
            this.backgroundGroup.addSprite(this.background);
            this.uiGroup.addSprite(this.returnButton);
            this.uiGroup.addSprite(this.topBar);
            
            // The three labels take their x from topBar.x, so they move with the bar's offset.
            // With topBar.x at 640, the integral label sits at 382, the coin label at 619 and the
            // gem label at 874, all at the bar's y.
            this.integralLabel.id = "inegral_id";
            this.integralLabel.regionName = "";
            this.integralLabel.width = 205.0f;
            this.integralLabel.height = 65.0f;
            this.integralLabel.x = this.topBar.x - 258.0f;
            this.integralLabel.y = this.topBar.y;
            this.integralLabel.originX = 0.0f;
            this.integralLabel.originY = 0.0f;
            this.integralLabel.flipX = false;
            // The label shows the value stored under save key "i" as it was when the screen was
            // built.
            this.integralLabel.text = "" + SaveManager.getSaveValue("i");
            this.integralLabel.fontName = "ty_all28_cn";
            this.integralLabel.textAlign = 1;
            this.integralLabel.textMaxWidth = 90.0f;
            this.integralLabel.textOffsetY = -7.0f;
            this.integralLabel.touchable = true;
            this.integralLabel.scale = 0.5f;

            this.coinLabel.id = "coin_id";
            this.coinLabel.regionName = "";
            this.coinLabel.width = 252.0f;
            this.coinLabel.height = 65.0f;
            this.coinLabel.x = this.topBar.x - 21.0f;
            this.coinLabel.y = this.topBar.y;
            this.coinLabel.originX = 0.0f;
            this.coinLabel.originY = 0.0f;
            this.coinLabel.flipX = false;
            this.coinLabel.text = "" + SaveManager.getSaveValue("c");
            this.coinLabel.fontName = "ty_all28_cn";
            this.coinLabel.textAlign = 1;
            this.coinLabel.textMaxWidth = 88.0f;
            this.coinLabel.textOffsetY = -8.0f;
            this.coinLabel.scale = 0.5f;
            
            this.gemLabel.id = "gem_id";
            this.gemLabel.regionName = "";
            this.gemLabel.width = 250.0f;
            this.gemLabel.height = 65.0f;
            this.gemLabel.x = this.topBar.x + 234.0f;
            this.gemLabel.y = this.topBar.y;
            this.gemLabel.originX = 0.0f;
            this.gemLabel.originY = 0.0f;
            this.gemLabel.flipX = false;
            this.gemLabel.text = "" + SaveManager.getSaveValue("g");
            this.gemLabel.fontName = "ty_all28_cn";
            this.gemLabel.textAlign = 1;
            this.gemLabel.textMaxWidth = 81.0f;
            this.gemLabel.textOffsetY = -8.0f;
            this.gemLabel.scale = 0.5f;
            
            this.uiGroup.addSprite(this.integralLabel);
            this.uiGroup.addSprite(this.coinLabel);
            this.uiGroup.addSprite(this.gemLabel);
            
            this.listBackground.id = "listbg_id";
            this.listBackground.regionName = "chooserole_choosebg";
            this.listBackground.width = 950.0f;
            this.listBackground.height = 490.0f;
            this.listBackground.x = 480.0f;
            this.listBackground.y = 276.0f;
            this.listBackground.originX = 0.0f;
            this.listBackground.originY = 0.0f;
            this.listBackground.flipX = false;
            this.uiGroup.addSprite(this.listBackground);
            
            // Runs after the list background is in uiGroup, so the slots and arrows are added to
            // the group after it.
            this.buildRoleSlots();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates three pages, using roleIndex 0 to 2 to index the per-pack arrays. Each slot gets
     * five children placed by relX and relY. For index 1 this gives id "roleselslotidMT_1", coin
     * image "items_coin2", price text "3000", button text "4" plus resText1, rewardCount 4,
     * priceCoins 3000 and packId "coinpack_id2".
     */
    private void buildRoleSlots() {
        Sprite slot = null;
        Sprite[] array;
        int i=0;
        // roleIndex is a field that counts up with i, so it ends at 3 after the loop.
        this.roleIndex = 0;
        while (i < 3) {
            slot = new Sprite();
            slot.id = "roleselslotidMT_" + this.roleIndex;
            slot.regionName = "chooserole_renwubg";
            slot.width = 271.0f;
            slot.height = 322.0f;
            slot.hitWidth = 271.0f;
            slot.hitHeight = 322.0f;
            slot.y = 292.0f;
            slot.maskRegion = "mask_masksq";
            // Each slot uses the "mask_masksq" region with the page controller's own mask position
            // and size.
            slot.maskX = this.roleSlots.getMaskX();
            slot.maskY = this.roleSlots.getMaskY();
            slot.maskWidth = this.roleSlots.getMaskWidth();
            slot.maskHeight = this.roleSlots.getMaskHeight();
            slot.flipX = false;
            slot.originX = 0.0f;
            slot.originY = 0.0f;
            slot.index = this.roleIndex;
            (array = new Sprite[5])[0] = new Sprite();
            array[0].id = "title_sub_id" + this.roleIndex;
            array[0].regionName = "chooserole_namebg";
            array[0].hitWidth = 235.0f;
            array[0].hitHeight = 69.0f;
            array[0].relX = 0.0f;
            array[0].relY = 160.0f;
            array[0].originX = 0.0f;
            array[0].originY = 0.0f;
            array[0].flipX = false;
            // Each per-pack array literal has three entries, so roleIndex must stay below 3 or the
            // lookup throws ArrayIndexOutOfBoundsException.
            array[0].text = new String[] { AppStrings.resText50, AppStrings.resText51, AppStrings.resText52 }[this.roleIndex];
            array[0].textOffsetY = 6.0f;
            array[0].fontName = "ty_all36_cn";
            array[0].color = ColorUtil.fromLong(-1L);
            (array[1] = new Sprite()).id = "renwu_sub_id" + this.roleIndex;
            // Adding one to the index picks coin1, coin2 or coin3, the three item regions loaded
            // in the constructor.
            array[1].regionName = "items_coin" + (this.roleIndex + 1);
            array[1].hitWidth = 175.0f;
            array[1].hitHeight = 170.0f;
            array[1].relX = 0.0f;
            array[1].relY = 23.0f;
            array[1].originX = 0.0f;
            array[1].originY = 0.0f;
            array[1].flipX = false;
            (array[2] = new Sprite()).id = "des_sub_id" + this.roleIndex;
            array[2].regionName = "ty_coin";
            array[2].hitWidth = 50.0f;
            array[2].hitHeight = 54.0f;
            array[2].relX = -55.0f;
            array[2].relY = -108.0f;
            array[2].originX = 0.0f;
            array[2].originY = 0.0f;
            array[2].flipX = false;
            array[2].text = new String[] { "1200", "3000", "5000" }[this.roleIndex];
            array[2].fontName = "ty_all30_cn";
            array[2].textAlign = 1;
            array[2].textMaxWidth = 65.0f;
            array[2].color = ColorUtil.fromLong(-69L);
            (array[3] = new Sprite()).id = "choosebtn_sub_id" + this.roleIndex;
            array[3].regionName = "chooserole_choosebtn";
            array[3].hitWidth = 181.0f;
            array[3].hitHeight = 70.0f;
            array[3].relX = 0.0f;
            array[3].relY = -198.0f;
            array[3].originX = 0.0f;
            array[3].originY = 0.0f;
            array[3].flipX = false;
            array[3].highlighted = true;
            array[3].index = this.roleIndex;
            array[3].text = new String[] { "2" + AppStrings.resText1, "4" + AppStrings.resText1, "6" + AppStrings.resText1 }[this.roleIndex];
            array[3].color = Color.WHITE;
            array[3].fontName = "ty_all36_cn";
            array[3].textOffsetY = 2.0f;
            // Each Integer from the literal is unboxed into the sprite's field. For roleIndex 2
            // this gives rewardCount 6 and priceCoins 5000.
            array[3].rewardCount = new Integer[] { 2, 4, 6 }[this.roleIndex];
            array[3].priceCoins = new Integer[] { 1200, 3000, 5000 }[this.roleIndex];
            array[3].packId = "coinpack_id" + (this.roleIndex+1);
            (array[4] = new Sprite()).id = "price_sub_id" + this.roleIndex;
            array[4].regionName = "";
            array[4].hitWidth = 44.0f;
            array[4].hitHeight = 45.0f;
            array[4].relX = -40.0f;
            array[4].relY = -200.0f;
            array[4].originX = 0.0f;
            array[4].originY = 0.0f;
            array[4].flipX = false;
            slot.children = array;
            // The slot goes into both the page controller, which pages through it, and the UI
            // group.
            this.roleSlots.addPage(slot);
            this.uiGroup.addSprite(slot);
            ++i;
            ++this.roleIndex;
        }
        // The controller supplies its arrow sprites. They get the "ty_jt" region and are added to
        // uiGroup after the three slots.
        Sprite leftArrow = this.roleSlots.getLeftArrow();
        Sprite rightArrow = this.roleSlots.getRightArrow();
        leftArrow.regionName = "ty_jt";
        rightArrow.regionName = "ty_jt";
        this.uiGroup.addSprite(leftArrow);
        this.uiGroup.addSprite(rightArrow);
    }
    
    @Override
    public final int getState() {
        // Returns 0 while the screen is open and 1 once the return button has been tapped.
        return this.result;
    }
    
    @Override
    public final void onInput(final InputEvent inputEvent) {
        // The outer catch prints any exception, so one failing event does not stop later ones.
        try {
            if (inputEvent != null && inputEvent.isUp) {
                // only the return button reacts unless the pages are settled and not being dragged
                if (this.dragging || !this.roleSlots.isIdle()) {
                    // findSprites returns the sprites under the release point, and the loop stops
                    // at the first one whose id matches the return button.
                    final Iterator<Sprite> iterator = this.uiGroup.findSprites(inputEvent.x, inputEvent.y).iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().id.equals(this.returnButton.id)) {
                            SoundEngine.getInstance().playSound("sound_btn");
                            this.result = 1;
                            // Removing both groups takes the screen's sprites out of the scene.
                            // result is already 1 at this point, so a poller sees the close.
                            SceneManager.getInstance().removeGroup(this.backgroundGroup);
                            SceneManager.getInstance().removeGroup(this.uiGroup);
                            // Asset groups are released only when the opener asked for it (the
                            // revival dialog).
                            if(clearOnExit) {
                            	AssetManager.getInstance().unloadGroup("chooserole");
                            	AssetManager.getInstance().unloadGroup("startui");
	                            AssetManager.getInstance().unloadGroup("items");
                            }
                            break;
                        }
                    }
                }
                else {
                    try {
                        final Iterator<Sprite> iterator = this.uiGroup.findSprites(inputEvent.x, inputEvent.y).iterator();
                        while (iterator.hasNext()) {
                            final Sprite sprite = iterator.next();
                            // Matching on a substring catches all three buttons,
                            // "choosebtn_sub_id0" to "choosebtn_sub_id2".
                            if (sprite.id.contains("choosebtn_sub_id")) {
                                // Sound errors have their own catch so that the payment message is
                                // still sent.
                                try {
                                    SoundEngine.getInstance().playSound("sound_btn");
                                }
                                catch (GameException e) {
                                    e.printStackTrace();
                                }
                                final int index = sprite.index;
                                final int rewardCount = sprite.rewardCount;
                                final int priceCoins = sprite.priceCoins;
                                final String packId = sprite.packId;
                                // ask the activity to start the payment for this pack
                                Message msg = new Message();
                                msg.what = 259;
                                msg.obj = "YOUR_PAY_CODE_PREFIX" + (index + 5);
                                ((GoloRunnerStart)GoloRunnerStart.activity).handler.sendMessage(msg);
                                // The analytics event records the pack as coin1 to coin3 along
                                // with two values read from the tapped button.
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("cointype", "coin" + (index + 1));
                                hashMap.put("price", rewardCount + "");
                                hashMap.put("buycount", priceCoins + "");
                                com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.activity, "purchase_coin", hashMap);
                                // Stops after the first button found, so one release sends at most
                                // one payment message.
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (inputEvent != null && inputEvent.isDown) {
                // A press records where the touch started and clears dragging, so each gesture
                // starts out as a tap.
                touchOrigin.x = inputEvent.x;
                touchOrigin.y = inputEvent.y;
                dragging = false;
            }
            else if (inputEvent != null && inputEvent.isDrag && Math.abs(touchOrigin.y - inputEvent.y) > 8.0f) {
                dragging = true;
            }
            // Every event reaches the UI group and the page controller after this method's own
            // handling, whichever branch ran, including after the return button removed the
            // groups.
            this.uiGroup.onInput(inputEvent);
            this.roleSlots.onInput(inputEvent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void show() {
        // Resetting result lets the same instance be shown again and report 0 until its next
        // close.
        this.result = 0;
        try {
            SceneManager.getInstance().addGroup(this.backgroundGroup);
            SceneManager.getInstance().addGroup(this.uiGroup);
            // Logs an analytics event each time the shop is shown.
            com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.activity, "show_coins_shop");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The push onto the screen stack sits outside the try, so it happens even if adding the
        // groups or logging failed.
        super.show();
    }
    
    @Override
    public final void onEnter() {
        // Reloads save keys "c" and "g" so coin and gem values changed since construction appear
        // when the screen is entered.
        coinLabel.text = "" + SaveManager.getSaveValue("c");
        gemLabel.text = "" + SaveManager.getSaveValue("g");
    }
    
    /**
     * Where the current touch started, set on each press and compared with drag positions.
     */
    private PointF touchOrigin;
    /**
     * True once a drag has moved more than 8 units vertically since the last press.
     */
    private boolean dragging;
    /**
     * Counter used only while buildRoleSlots runs.
     */
    private int roleIndex;
}
