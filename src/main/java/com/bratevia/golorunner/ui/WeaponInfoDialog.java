/*
 * Shows an info panel for one weapon over a darkened background, with an ok button. The
 * constructor builds the fixed sprites. showWeapon adds three layers to the SceneManager, removes
 * the previous weapon's sprites, and builds an icon, a name and five description lines whose
 * textures come from GameUtils.wrapText. Each of those texture names is recorded in descLines. An
 * up event on the button layer's first hit sets the result to 1 for ok or 2 for cancel and removes
 * all three layers. getState returns the result and, whenever it is nonzero, unloads every
 * recorded texture through the AssetManager.
 */
package com.bratevia.golorunner.ui;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.layer.overlay.OverlayLayer;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.gamelogic.weapondata.Weapondata;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.ActorView;

import java.util.ArrayList;

public final class WeaponInfoDialog extends BaseScreen
{
    /**
     * 0 while shown, 1 after ok and 2 after cancel. showWeapon puts it back to 0.
     */
    private int result = 0;
    private ActorView dialogLayer = null;
    private ActorGroup buttonLayer = null;
    private OverlayLayer overlay = null;
    private Sprite dimBackground = null;
    private Sprite dialogBackground = null;
    private Sprite okButton = null;
    private Sprite cancelButton = null;
    private Sprite titleLabel = null;
    private Sprite itemSelector = null;
    /**
     * Texture names made by wrapText. Each showWeapon call with a weapon adds six: the name, the
     * first line and four more lines. getState passes them to AssetManager.unload.
     */
    private ArrayList<String> descLines = null;
    private Sprite weaponIcon = null;
    private Sprite nameLabel = null;
    /**
     * These three are kept as fields so the next showWeapon can remove them from the dialog layer.
     */
    private Sprite firstDescLine = null;

    /**
     * Builds the fixed panel sprites. The weapon-specific sprites are created on each call
     * to showWeapon.
     */
    public WeaponInfoDialog()
    {
        this.descLines = new ArrayList<String>();

        this.dialogLayer = new ActorView();
        this.buttonLayer = new ActorGroup();
        this.overlay = new OverlayLayer();
        this.dimBackground = new Sprite();
        this.dialogBackground = new Sprite();
        this.titleLabel = new Sprite();

        this.dimBackground.id = "dialog_black";
        this.dimBackground.textureName = "ty_black";
        this.dimBackground.width = 1140;
        this.dimBackground.height = 640;
        this.dimBackground.x = 480;
        this.dimBackground.y = 320;
        this.dimBackground.alpha = 0.8F;
        this.dimBackground.offsetX = 0;
        this.dimBackground.offsetY = 0;
        this.dimBackground.flipX = false;

        this.dialogBackground.id = "dialog_bg";
        this.dialogBackground.textureName = "itemui_infopanel";
        this.dialogBackground.width = 490;
        this.dialogBackground.height = 272;
        this.dialogBackground.x = 480;
        this.dialogBackground.y = 350;
        this.dialogBackground.offsetX = 0;
        this.dialogBackground.offsetY = 0;
        this.dialogBackground.flipX = false;

        this.titleLabel.id = "dialog_title";
        this.titleLabel.textureName = "ty_title";
        this.titleLabel.width = 396;
        this.titleLabel.height = 101;
        this.titleLabel.x = 480;
        this.titleLabel.y = 495;
        this.titleLabel.offsetX = 0;
        this.titleLabel.offsetY = 0;
        this.titleLabel.flipX = false;

        this.dialogLayer.addSprite(this.dimBackground);
        this.dialogLayer.addSprite(this.dialogBackground);
        this.itemSelector = new Sprite();
        this.itemSelector.id = "mItemSel_id";
        this.itemSelector.textureName = "itemui_itemsel";
        this.itemSelector.width = 88;
        this.itemSelector.height = 84;
        this.itemSelector.sourceWidth = 88;
        this.itemSelector.sourceHeight = 84;
        // The selector frame is placed relative to the panel. With the panel at 480, 350 it sits
        // at 305, 415, and showWeapon puts the icon at 304, 415.
        this.itemSelector.x = (this.dialogBackground.x - 175);
        this.itemSelector.y = (this.dialogBackground.y + 65);
        this.itemSelector.offsetX = 0;
        this.itemSelector.offsetY = 0;
        this.itemSelector.flipX = false;
        this.dialogLayer.addSprite(this.itemSelector);

        this.okButton = new Sprite();
        this.okButton.id = "dialogok";
        this.okButton.textureName = "ty_ok";
        this.okButton.width = 180;
        this.okButton.height = 67;
        this.okButton.x = 480;
        this.okButton.y = 150;
        this.okButton.clickable = true;
        this.okButton.offsetX = 0;
        this.okButton.offsetY = 0;
        this.okButton.flipX = false;

        // The ok button is the only sprite in the button layer, so it is the only sprite that
        // up-event hit tests can return.
        this.buttonLayer.addSprite(this.okButton);
    }

    @Override
    public final int getState()
    {
        // Unloading happens inside getState, so it runs on every poll made after the dialog has
        // closed.
        if (this.result != 0)
        {
            try {
                for (String desc : this.descLines) {
                    AssetManager.getInstance().unload(desc);
                }
            }
            catch (GameException e)
            {
                e.printStackTrace();
            }
        }

        return this.result;
    }

    @Override
    public final void onInput(InputEvent event)
    {
        // Drags never trigger a button, but every event still reaches the button layer at the end.
        if ((event == null) || (!event.isDrag))
        {
            if ((event != null) && (event.isUp))
            {
                ArrayList<Sprite> hitSprites = this.buttonLayer.hitTest(event.x, event.y);
                // Only the first sprite returned by the hit test is compared.
                if ((hitSprites != null) && (hitSprites.size() > 0))
                {
                    if (hitSprites.get(0).id.equals(this.okButton.id))
                    {
                        try
                        {
                            SoundEngine.getInstance().playSound("sound_btn");
                        }
                        catch (GameException e)
                        {
                            e.printStackTrace();
                        }
                        this.result = 1;

                        try
                        {
                            // The layers are removed in the same order showWeapon added them.
                            SceneManager.getInstance().removeLayer(this.dialogLayer);
                            SceneManager.getInstance().removeLayer(this.overlay);
                            SceneManager.getInstance().removeLayer(this.buttonLayer);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (hitSprites.get(0).id.equals(this.cancelButton.id))
                    {
                        try
                        {
                            SoundEngine.getInstance().playSound("sound_btn");
                        }
                        catch (GameException e)
                        {
                            e.printStackTrace();
                        }
                        // 2 tells the caller the dialog was dismissed without ok. Any failure to
                        // remove the layers on this path is dropped without printing.
                        this.result = 2;

                        try
                        {
                            SceneManager.getInstance().removeLayer(this.dialogLayer);
                            SceneManager.getInstance().removeLayer(this.overlay);
                            SceneManager.getInstance().removeLayer(this.buttonLayer);
                        }
                        catch (Exception e)
                        {
                        }

                    }

                }

            }

        }

        // Forwarded even after the dialog has closed itself in this call.
        this.buttonLayer.onInput(event);
    }

    /**
     * Opens the dialog for wData. With null, only the icon is placed and no text sprites or
     * texture names are added.
     */
    public final void showWeapon(Weapondata wData)
    {
        this.result = 0;
        try
        {
            // The overlay sits between the panel layer and the button layer in the order they are
            // added.
            SceneManager.getInstance().addLayer(this.dialogLayer);
            SceneManager.getInstance().addLayer(this.overlay);
            SceneManager.getInstance().addLayer(this.buttonLayer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The previous weapon's sprites go before this weapon's are added.
        this.dialogLayer.remove(this.weaponIcon);
        this.dialogLayer.remove(this.nameLabel);
        this.dialogLayer.remove(this.firstDescLine);
        // The four extra lines are not kept in fields, so they are found by their ids, wdes_id0 to
        // wdes_id3.
        for (int i = 0; i < 4; i++)
        {
            this.dialogLayer.remove("wdes_id" + i);
        }
        this.weaponIcon = com.bratevia.golorunner.util.GameUtils.createWeaponIcon(wData);
        this.weaponIcon.width = 70.0F;
        this.weaponIcon.height = 70.0F;
        // The icon sits 1 unit left of the selector frame, at the same height.
        this.weaponIcon.x = (this.itemSelector.x - 1.0F);
        this.weaponIcon.y = (this.itemSelector.y + 0.0F);

        this.dialogLayer.addSprite(this.weaponIcon);

        if (wData != null)
        {
            ArrayList<String> strings = com.bratevia.golorunner.util.GameUtils.describeWeapon(wData);
            this.nameLabel = new Sprite();
            this.nameLabel.id = "wdes_name_id";
            this.nameLabel.text = (wData.Name);
            // The wrapped texture name is recorded so getState can unload it later.
            this.nameLabel.textureName = com.bratevia.golorunner.util.GameUtils.wrapText(this.nameLabel.text, 30);
            this.descLines.add(this.nameLabel.textureName);
            this.nameLabel.x = (this.dialogBackground.x - 124.0F);
            // With the panel at y 350, the name sits at 447 and the first line at 406.
            this.nameLabel.y = (this.dialogBackground.y + 237.0F - 140.0F);
            Color[] colors = com.bratevia.golorunner.util.GameUtils.getWeaponColors(wData);
            // colors[0] fills the name and colors[1] is used at the bottom, each with its own
            // stroke width.
            this.nameLabel.fillColor = colors[0];
            this.nameLabel.strokeTop = 2.0F;
            this.nameLabel.colorBottom = colors[1];
            this.nameLabel.strokeBottom = 3.0F;

            this.dialogLayer.addSprite(this.nameLabel);
            this.firstDescLine = new Sprite();
            this.firstDescLine.id = "wDes0_id";
            // describeWeapon must return at least one line here, or get(0) throws.
            this.firstDescLine.text = (strings.get(0));
            this.firstDescLine.fillColor = ColorUtil.fromHex(-1L);
            this.firstDescLine.textureName = com.bratevia.golorunner.util.GameUtils.wrapText(this.firstDescLine.text, 28);
            this.descLines.add(this.firstDescLine.textureName);
            ArrayList<Color> oneColors = new ArrayList<Color>();
            oneColors.add(ColorUtil.fromHex(-106L));
            com.bratevia.golorunner.util.GameUtils.setLineColors(this.firstDescLine, this.firstDescLine.text, oneColors);
            this.firstDescLine.x = (this.dialogBackground.x - 124.0F);
            this.firstDescLine.y = (this.dialogBackground.y + 196.0F - 140.0F);
            this.dialogLayer.addSprite(this.firstDescLine);
            Sprite[] wInfoSprites = new Sprite[4];
            for (int i = 0; i < wInfoSprites.length; i++)
            {
                wInfoSprites[i] = new Sprite();
                wInfoSprites[i].id = ("wdes_id" + i);
                // Entries 1 to 4 of strings feed the four sprites, and missing entries become
                // empty text, so four sprites are always built. With three strings, sprites 0 and
                // 1 get entries 1 and 2, and sprites 2 and 3 are empty.
                wInfoSprites[i].text = ((i + 1 < strings.size()) ? strings.get(i + 1) : "");
                wInfoSprites[i].fillColor = ColorUtil.fromHex(-1L);
                wInfoSprites[i].textureName = com.bratevia.golorunner.util.GameUtils.wrapText(wInfoSprites[i].text, 26);
                this.descLines.add(wInfoSprites[i].textureName);
                ArrayList<Color> lineColors = new ArrayList<Color>();
                lineColors.add(ColorUtil.fromHex(-106L));
                if ((i == 2) || (i == 3))
                {
                    lineColors.add(ColorUtil.fromHex(-106L));
                }
                com.bratevia.golorunner.util.GameUtils.setLineColors(wInfoSprites[i], wInfoSprites[i].text, lineColors);
                wInfoSprites[i].x = (this.dialogBackground.x - 215.0F);
                // The lines start at y 362 and step down 29 each time: 362, 333, 304, 275. They
                // sit further left than the name, at x 265.
                wInfoSprites[i].y = (this.dialogBackground.y + 152.0F - 140.0F - i * 29);
                this.dialogLayer.addSprite(wInfoSprites[i]);
            }
        }
        // super.show runs only after every weapon sprite has been added.
        super.show();
    }
}
