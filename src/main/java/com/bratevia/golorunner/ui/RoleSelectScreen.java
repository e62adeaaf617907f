/*
 * Builds and runs a pack shop screen made of two layers: a background layer, and a button layer
 * holding a return button, a top bar with integral, coin and gem labels read from the save, and
 * six pack slots paged by a PageController. show resets the result and adds both layers to the
 * SceneManager. onInput tracks vertical movement from down and drag events. Depending on whether
 * the touch moved or the pager is idle, an up event then looks either for the return button or for
 * a slot's buy button. The return button sets the result to 1 and removes both layers, and a
 * caller reads that through getState. A buy button opens a DialogScreen whose confirm listener is
 * a PurchaseAction, which updates the save and the label fields this class leaves package-visible.
 */
package com.bratevia.golorunner.ui;

import android.graphics.PointF;

import com.bratevia.game.widget.PageController;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorGroup;

import java.util.ArrayList;

public final class RoleSelectScreen extends BaseScreen
{
    /**
     * 0 while the screen is open and 1 after the return button was handled. show puts it back to
     * 0.
     */
    private int result = 0;
    private ActorGroup backgroundLayer = null;
    private ActorGroup buttonLayer = null;
    private Sprite backgroundSprite = null;
    private Sprite returnButton = null;
    private Sprite topBar = null;

    /**
     * These three labels are package-visible so PurchaseAction can rewrite their text right after
     * a purchase, without reloading the screen.
     */
    Sprite integralLabel = null;
    Sprite coinLabel = null;
    Sprite gemLabel = null;

    private Sprite listBackground = null;
    private PageController pager = null;
    /**
     * touchPoint holds where the last down event landed. touchMoved becomes true once a drag
     * leaves it by more than 8 units vertically, and the next down event clears it.
     */
    private PointF touchPoint = new PointF();
    private boolean touchMoved = false;

    /**
     * Builds every sprite, and show() adds the layers. Any exception is only printed, so
     * the sprites after the failing step stay unset.
     */
    public RoleSelectScreen()
    {
        try
        {
            this.backgroundLayer = new ActorGroup();
            this.buttonLayer = new ActorGroup();
            this.listBackground = new Sprite();
            this.backgroundSprite = new Sprite();
            this.returnButton = new Sprite();
            this.topBar = new Sprite();
            this.integralLabel = new Sprite();
            this.coinLabel = new Sprite();
            this.gemLabel = new Sprite();
            this.pager = new PageController();

            this.backgroundSprite.id = "bg_id";
            this.backgroundSprite.textureName = "startui_bg";
            this.backgroundSprite.width = 1140;
            this.backgroundSprite.height = 640;
            this.backgroundSprite.x = 480;
            this.backgroundSprite.y = 320;
            this.backgroundSprite.offsetX = 0;
            this.backgroundSprite.offsetY = 0;
            this.backgroundSprite.flipX = false;

            this.returnButton.id = "return_id";
            this.returnButton.textureName = "startui_return";
            this.returnButton.width = 183;
            this.returnButton.height = 69;
            // The return button moves left and the top bar (below) moves right by the same
            // horizontal offset, converted to scene units by the scale. With offset 40 and
            // scale 2, the return button sits at x 100 and the top bar at x 620.
            this.returnButton.x = 120.0F - SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
            this.returnButton.y = 590;
            this.returnButton.offsetX = 0;
            this.returnButton.offsetY = 0;
            this.returnButton.clickable = true;
            this.returnButton.flipX = false;

            this.topBar.id = "top_id";
            this.topBar.textureName = "startui_top";
            this.topBar.width = 710;
            this.topBar.height = 79;
            this.topBar.x = 600.0F + SceneManager.getInstance().getOffsetX() / SceneManager.getInstance().getScale();
            this.topBar.y = 593;
            this.topBar.offsetX = 0;
            this.topBar.offsetY = 0;
            this.topBar.flipX = false;

            this.backgroundLayer.addSprite(this.backgroundSprite);
            this.buttonLayer.addSprite(this.returnButton);
            this.buttonLayer.addSprite(this.topBar);

            this.integralLabel.id = "inegral_id";
            this.integralLabel.textureName = "";
            this.integralLabel.width = 205;
            this.integralLabel.height = 65;
            // The labels are placed relative to topBar.x, so they follow the same offset. With
            // topBar.x at 620, the integral label sits at 362, the coin label at 599 and the gem
            // label at 854.
            this.integralLabel.x = this.topBar.x - 258;
            this.integralLabel.y = this.topBar.y;
            this.integralLabel.offsetX = 0;
            this.integralLabel.offsetY = 0;
            this.integralLabel.flipX = false;
            this.integralLabel.label = (String.valueOf(SaveManager.getSaveValue("i")));
            this.integralLabel.fontName = "ty_all28_cn";
            this.integralLabel.alignment = 1;
            this.integralLabel.fontSize = 90;
            this.integralLabel.labelOffsetY = -7.0F;
            this.integralLabel.clickable = true;
            this.integralLabel.alpha = 0.5F;

            this.coinLabel.id = "coin_id";
            this.coinLabel.textureName = "";
            this.coinLabel.width = 252;
            this.coinLabel.height = 65;
            this.coinLabel.x = this.topBar.x - 21;
            this.coinLabel.y = this.topBar.y;
            this.coinLabel.offsetX = 0;
            this.coinLabel.offsetY = 0;
            this.coinLabel.flipX = false;
            this.coinLabel.label = (String.valueOf(SaveManager.getSaveValue("c")));
            this.coinLabel.fontName = "ty_all28_cn";
            this.coinLabel.alignment = 1;
            this.coinLabel.fontSize = 88;
            this.coinLabel.labelOffsetY = -8.0F;
            this.coinLabel.alpha = 0.5F;

            this.gemLabel.id = "gem_id";
            this.gemLabel.textureName = "";
            this.gemLabel.width = 250;
            this.gemLabel.height = 65;
            this.gemLabel.x = this.topBar.x + 234;
            this.gemLabel.y = this.topBar.y;
            this.gemLabel.offsetX = 0;
            this.gemLabel.offsetY = 0;
            this.gemLabel.flipX = false;
            this.gemLabel.label = (String.valueOf(SaveManager.getSaveValue("g")));
            this.gemLabel.fontName = "ty_all28_cn";
            this.gemLabel.alignment = 1;
            this.gemLabel.fontSize = 81;
            this.gemLabel.labelOffsetY = -8.0F;
            this.gemLabel.alpha = 0.5F;

            this.buttonLayer.addSprite(this.integralLabel);
            this.buttonLayer.addSprite(this.coinLabel);
            this.buttonLayer.addSprite(this.gemLabel);
            this.listBackground.id = "listbg_id";
            this.listBackground.textureName = "chooserole_choosebg";
            this.listBackground.width = 950;
            this.listBackground.height = 490;
            this.listBackground.x = 480;
            this.listBackground.y = 276;
            this.listBackground.offsetX = 0;
            this.listBackground.offsetY = 0;
            this.listBackground.flipX = false;

            // The list background is added before the slots, so the slots come after it in the
            // button layer.
            this.buttonLayer.addSprite(this.listBackground);
            // Slots are built last because each one reads the pager's mask, and the pager was
            // created at the top of this block.
            this.createRoleSlots();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds six pack slots. Each is a parent sprite with five children: a title, a pack icon, an
     * amount with a currency icon, a buy button, and a price with a star. The slotIndex field
     * serves as the loop counter. It is reset to 0 here and incremented at the end of each pass,
     * so it matches i for ids and table lookups and ends at 6.
     */
    private void createRoleSlots()
    {
        this.slotIndex = 0;

        int p = 0;

        for (int i = 0; i < 6; i++)
        {
            Sprite roleSlot = new Sprite();
            roleSlot.id = "roleselslotidMT_" + this.slotIndex;
            roleSlot.textureName = "chooserole_renwubg";
            roleSlot.width = 271;
            roleSlot.height = 322;
            roleSlot.sourceWidth = 271.0F;
            roleSlot.sourceHeight = 322.0F;
            roleSlot.y = 292;
            roleSlot.maskTexture = "mask_masksq";

            // All six slots copy the same mask rectangle from the pager.
            roleSlot.maskX = this.pager.getMaskX();
            roleSlot.maskY = this.pager.getMaskY();
            roleSlot.maskWidth = this.pager.getMaskWidth();
            roleSlot.maskHeight = this.pager.getMaskHeight();
            roleSlot.flipX = false;
            roleSlot.offsetX = 0;
            roleSlot.offsetY = 0;
            // The parent slot and its buy button (child 3) both carry the index. onInput reads it
            // from the buy button.
            roleSlot.slotIndex = this.slotIndex;

            Sprite[] subSprites = new Sprite[5];
            subSprites[0] = new Sprite();
            subSprites[0].id = ("title_sub_id" + this.slotIndex);
            subSprites[0].textureName = "chooserole_namebg";
            subSprites[0].sourceWidth = 235.0F;
            subSprites[0].sourceHeight = 69.0F;
            subSprites[0].textOffsetX = 0.0F;
            subSprites[0].textOffsetY = 160.0F;
            subSprites[0].offsetX = 0.0F;
            subSprites[0].offsetY = 0.0F;
            subSprites[0].flipX = false;

            // even slots sell coin packs, odd slots sell gem packs
            String[] roleNames = new String[]{AppStrings.coinPackTitle, AppStrings.gemPackTitle, AppStrings.coinPackTitle, AppStrings.gemPackTitle, AppStrings.coinPackTitle, AppStrings.gemPackTitle};
            subSprites[0].label = (roleNames[this.slotIndex]);
            subSprites[0].labelOffsetY = 6.0F;
            subSprites[0].fontName = "ty_all36_cn";

            subSprites[1] = new Sprite();
            subSprites[1].id = "renwu_sub_id" + this.slotIndex;
            subSprites[1].textureName = "";

            // p picks the icon texture number. Even slots 0, 2 and 4 give 1, 2 and 3, and 3 is
            // then lowered to 2, so slots 2 and 4 both use items_coin2. Odd slots 1, 3 and 5 give
            // items_gem1, items_gem2 and items_gem3.
            if (this.slotIndex % 2 == 0)
            {
                p = this.slotIndex / 2 + 1;

                if (p == 3)
                {
                    p = 2;
                }

                subSprites[1].textureName = ("items_coin" + p);
                subSprites[1].sourceWidth = 175.0F;
                subSprites[1].sourceHeight = 170.0F;
                subSprites[1].textOffsetX = 0.0F;
                subSprites[1].textOffsetY = 23.0F;
            }
            else
            {
                p = (this.slotIndex - 1) / 2 + 1;

                subSprites[1].textureName = "items_gem" + p;
                subSprites[1].sourceWidth = 172.0F;
                subSprites[1].sourceHeight = 184.0F;
                subSprites[1].textOffsetX = 0.0F;
                subSprites[1].textOffsetY = 23.0F;
            }

            subSprites[1].offsetX = 0.0F;
            subSprites[1].offsetY = 0.0F;
            subSprites[1].flipX = false;

            subSprites[2] = new Sprite();
            subSprites[2].id = "des_sub_id" + this.slotIndex;
            // Coin slots and gem slots differ only in the currency icon texture and its source
            // size.
            subSprites[2].textureName = this.slotIndex % 2 == 0 ? "ty_coin" : "ty_gem";

            if (this.slotIndex % 2 == 0)
            {
                subSprites[2].sourceWidth = 50.0F;
                subSprites[2].sourceHeight = 54.0F;
            }
            else
            {
                subSprites[2].sourceWidth = 55.0F;
                subSprites[2].sourceHeight = 50.0F;
            }

            subSprites[2].textOffsetX = -55.0F;
            subSprites[2].textOffsetY = -108.0F;
            subSprites[2].offsetX = 0.0F;
            subSprites[2].offsetY = 0.0F;
            subSprites[2].flipX = false;

            // These are the amounts shown. The rewards table below holds the same numbers
            // and is what is actually granted, so change both together.
            Integer[] values = new Integer[]{Integer.valueOf(400), Integer.valueOf(100), Integer.valueOf(900), Integer.valueOf(220), Integer.valueOf(1900), Integer.valueOf(450)};

            // The label comes from the values table, so slot 4 shows 1900 and slot 5 shows 450.
            subSprites[2].label = (values[this.slotIndex]).toString();
            subSprites[2].fontName = "ty_all30_cn";
            subSprites[2].alignment = 1;
            subSprites[2].fontSize = 65.0F;
            subSprites[2].textColor = ColorUtil.fromHex(-69L);

            subSprites[3] = new Sprite();
            subSprites[3].id = "choosebtn_sub_id" + this.slotIndex;
            subSprites[3].textureName = "chooserole_choosebtn";
            subSprites[3].sourceWidth = 181.0F;
            subSprites[3].sourceHeight = 70.0F;
            subSprites[3].textOffsetX = 0.0F;
            subSprites[3].textOffsetY = -198.0F;
            subSprites[3].offsetX = 0.0F;
            subSprites[3].offsetY = 0.0F;
            subSprites[3].flipX = false;
            subSprites[3].pressable = true;
            // The buy button is the only child marked pressable. It carries the slot index, price
            // and reward that onInput hands to PurchaseAction.
            subSprites[3].slotIndex = this.slotIndex;

            subSprites[4] = new Sprite();
            subSprites[4].id = "price_sub_id" + this.slotIndex;
            subSprites[4].textureName = "shopui_star";
            subSprites[4].sourceWidth = 44.0F;
            subSprites[4].sourceHeight = 45.0F;
            subSprites[4].textOffsetX = -40.0F;
            subSprites[4].textOffsetY = -200.0F;
            subSprites[4].offsetX = 0.0F;
            subSprites[4].offsetY = 0.0F;
            subSprites[4].flipX = false;
            subSprites[4].alignment = 1;
            subSprites[4].fontSize = 53.0F;

            // Prices go in pairs: slots 0 and 1 cost 3000, slots 2 and 3 cost 5000, and slots 4
            // and 5 cost 9000.
            String[] prices = new String[]{"3000", "3000", "5000", "5000", "9000", "9000"};

            subSprites[4].label = (prices[this.slotIndex]);
            subSprites[4].fontName = "ty_all30_cn";

            // The charged price is parsed from the price label, so the shown price and the charged
            // price come from the one table. For slot 4, "9000" becomes 9000.
            subSprites[3].price = Integer.parseInt(subSprites[4].label);
            Integer[] rewards = new Integer[]{400, 100, 900, 220, 1900, 450};

            subSprites[3].reward = (rewards[this.slotIndex]);
            roleSlot.children = subSprites;

            // Each slot goes into the pager for paging and into the button layer, where onInput
            // hit-tests it.
            this.pager.addPage(roleSlot);
            this.buttonLayer.addSprite(roleSlot);
            this.slotIndex++;
        }

        // The arrow sprites are owned by the pager. Only their texture is set here before they are
        // added after the slots.
        Sprite prevArrow = this.pager.getPrevArrow();
        Sprite nextArrow = this.pager.getNextArrow();

        prevArrow.textureName = "ty_jt";
        nextArrow.textureName = "ty_jt";
        this.buttonLayer.addSprite(prevArrow);
        this.buttonLayer.addSprite(nextArrow);
    }

    /**
     * Counter for createRoleSlots and not used elsewhere. After construction it stays at 6.
     */
    private int slotIndex;

    /**
     * Polled to learn whether the screen has finished. It returns 1 once the return button has
     * been handled.
     */
    @Override
    public final int getState()
    {
            return this.result;
    }

    /**
     * Up events are checked for buttons, down events record the start point, and drag events can
     * mark the touch as moved. Every event, including one that matched none of these, is then
     * passed to the button layer and the pager.
     */
    @Override
    public final void onInput(InputEvent event)
    {
            try
            {
                if ((event != null) && (event.isUp))
                {
                    // isIdle is checked before this event reaches the pager at the end of onInput.
                    if ((this.touchMoved) || (!this.pager.isIdle()))
                    {
                        ArrayList<Sprite> hitSprites = this.buttonLayer.hitTest(event.x, event.y);
                        for (Sprite hit : hitSprites) {
                            if (hit.id.equals(this.returnButton.id))
                            {
                                SoundEngine.getInstance().playSound("sound_btn");

                                // Result 1 plus removing both layers closes the screen. show must
                                // run again to bring it back.
                                this.result = 1;

                                SceneManager.getInstance().removeLayer(this.backgroundLayer);
                                SceneManager.getInstance().removeLayer(this.buttonLayer);
                                // Only the first matching hit is handled.
                                break;
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            ArrayList<Sprite> hitSprites = this.buttonLayer.hitTest(event.x, event.y);
                            for (Sprite hit : hitSprites) {
                                // contains matches every buy button id, "choosebtn_sub_id0"
                                // through "choosebtn_sub_id5".
                                if (hit.id.contains("choosebtn_sub_id"))
                                {
                                    try
                                    {
                                        // A sound failure is only printed, so the purchase dialog
                                        // still opens.
                                        SoundEngine.getInstance().playSound("sound_btn");
                                    }
                                    catch (GameException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    int idx = hit.slotIndex;
                                    int price = hit.price;
                                    int coinReward = hit.reward;

                                    // Every price in the table is positive, so each buy button
                                    // reaches the dialog. Either way, the scan stops at the first
                                    // buy button hit.
                                    if (price > 0)
                                    {
                                        // The balance is read now and frozen into the
                                        // PurchaseAction. If the saved text is not a number,
                                        // parseInt throws, the catch below prints it, and no
                                        // dialog opens.
                                        int integral = Integer.parseInt(SaveManager.getSaveValue("i"));
                                        DialogScreen dialog = new DialogScreen(2);
                                        dialog.addSmallText(AppStrings.purchaseConfirmText, 400.0F);
                                        dialog.addRewardIcon(3, price);
                                        // The screen itself is passed in so the confirm action can
                                        // rewrite its labels.
                                        dialog.setPositiveListener(new PurchaseAction(this, integral, price, idx, coinReward)).show();
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                }
                else if ((event != null) && (event.isDown))
                {
                    // A new touch starts unmoved at the down position.
                    this.touchPoint.x = event.x;
                    this.touchPoint.y = event.y;
                    this.touchMoved = false;
                }
                else if ((event != null) && (event.isDrag) && 
                        (Math.abs(this.touchPoint.y - event.y) > 8.0F))
                {
                    this.touchMoved = true;
                }

                // Forwarding happens after this screen's own handling, so a pager state change
                // from this event does not affect the idle check above.
                this.buttonLayer.onInput(event);
                this.pager.onInput(event);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

    }

    @Override
    public final void show()
    {
        // Resetting before adding the layers means a reopened screen no longer reports the earlier
        // return.
        this.result = 0;

        try
        {
            // The background layer is added first and the button layer second.
            SceneManager.getInstance().addLayer(this.backgroundLayer);
            SceneManager.getInstance().addLayer(this.buttonLayer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
       

        super.show();
    }
}
