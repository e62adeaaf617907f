/*
 * Builds and manages a single loading overlay: a background, a logo, a randomly chosen tip and a
 * loading icon, all held in one ActorGroup. The constructor sets fixed sizes and positions once.
 * load requests the overlay's atlas regions, picks and lays out a tip, adds the group to the scene
 * and marks the screen loaded. dispose removes the group, releases what load recorded and clears
 * the flag, so textureIds and loaded are the state the two calls share.
 */
package com.bratevia.golorunner.audio;

import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.exception.GameException;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;

public final class LoadingScreen {
    private static LoadingScreen instance = null;
    private ActorGroup group = null;
    private Sprite background = null;
    private Sprite tipLabel = null;
    private Sprite loadingIcon = null;
    private Sprite logo = null;
    private boolean loaded;
    /**
     * Asset ids recorded by load, one per call, then unloaded and emptied by dispose; repeated
     * loads without a dispose keep adding to it.
     */
    private ArrayList<String> textureIds = new ArrayList();

    private LoadingScreen() {
        // Any exception is printed and swallowed, so the single instance still exists even if
        // setup stopped partway and some sprites were never added to the group.
        try {
            this.group = new ActorGroup();
            this.background = new Sprite();
            this.tipLabel = new Sprite();
            this.loadingIcon = new Sprite();
            this.logo = new Sprite();
            this.background.name = "loading_black_id";
            this.background.content = "ty_black";
            this.background.width = 1140.0F;
            this.background.height = 640.0F;
            this.background.x = 480.0F;
            this.background.y = 320.0F;
            this.background.shadowX = 0.0F;
            this.background.shadowY = 0.0F;
            this.background.flipX = false;
            this.logo.name = "loading_pic_id";
            this.logo.content = "loading_loadinglogo";
            this.logo.width = 646.0F;
            this.logo.height = 327.0F;
            this.logo.x = 480.0F;
            this.logo.y = 320.0F;
            this.logo.shadowX = 0.0F;
            this.logo.shadowY = 0.0F;
            this.logo.flipX = false;
            this.tipLabel.name = "loading_tips_id";
            // Only y is fixed here; content and x depend on the tip chosen in load.
            this.tipLabel.y = 180.0F;
            this.tipLabel.shadowX = 0.0F;
            this.tipLabel.shadowY = 0.0F;
            this.tipLabel.flipX = false;
            this.loadingIcon.name = "loading_info_id";
            this.loadingIcon.content = "loading_loadingicon";
            this.loadingIcon.width = 53.0F;
            this.loadingIcon.height = 69.0F;
            this.loadingIcon.label = AppStrings.loadingLabel;
            this.loadingIcon.atlas = "ty_all32_cn";
            this.loadingIcon.frameCount = 1;
            this.loadingIcon.frameInterval = 60.0F;
            // Adds the scene's width divided by its height to 720; for a 1280 by 640 scene the
            // quotient is 2, giving x = 722.
            this.loadingIcon.x = 720.0F + SceneManager.getInstance().getWidth() / SceneManager.getInstance().getHeight();
            this.loadingIcon.y = 60.0F;
            this.loadingIcon.shadowX = 0.0F;
            this.loadingIcon.shadowY = 0.0F;
            this.loadingIcon.flipX = false;
            this.group.addSprite(this.background);
            this.group.addSprite(this.logo);
            this.group.addSprite(this.tipLabel);
            this.group.addSprite(this.loadingIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the screen on the first call, which is also when the scene size for the icon is
     * read, and returns the same object after that.
     */
    public static LoadingScreen getInstance() {
        if (instance == null) {
            instance = new LoadingScreen();
        }

        return instance;
    }

    public final void load() {
        try {
            // A failed region load is only printed; the tip layout below still runs.
            AssetManager.getInstance().loadRegion("loading", "loadinglogo");
            AssetManager.getInstance().loadRegion("loading", "loadingicon");
        } catch (GameException e) {
            e.printStackTrace();
        }

        String[] tips = new String[]{AppStrings.loadingTip1, AppStrings.loadingTip2, AppStrings.loadingTip3, AppStrings.loadingTip4, AppStrings.loadingTip5, AppStrings.loadingTip6, AppStrings.loadingTip7, AppStrings.loadingTip8, AppStrings.loadingTip9};

        try {
            // Pick one of the nine tips at random
            this.tipLabel.tipKey = tips[(int)(Math.random() * 9.0D + 1.0D) - 1];
            // The tip wrapped at 30 becomes the label content and is also recorded as an asset id
            // so dispose can unload it.
            this.tipLabel.content = GameUtils.wrapText(this.tipLabel.tipKey, 30);
            this.textureIds.add(this.tipLabel.content);
            this.tipLabel.wrapWidth = 950.0F;
            // Subtracting half the measured width puts the text's midpoint at x = 480, the same x
            // as the logo and background.
            this.tipLabel.x = 480.0F - GameUtils.measureWidth(this.tipLabel.content, this.tipLabel.tipKey, 950) / 2.0F;
            // The check keeps repeated load calls from adding the group to the scene twice.
            if (!SceneManager.getInstance().contains(this.group)) {
                SceneManager.getInstance().addActor(this.group);
            }

            // Reached only if nothing earlier in this block threw, so a failed tip layout leaves
            // isLoaded false.
            this.loaded = true;
        } catch (GameException e) {
            e.printStackTrace();
        }

    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * If removing the group or unloading an id throws, the outer catch skips the rest, leaving the
     * list filled and loaded still true.
     */
    public final void dispose() {
        try {
            SceneManager.getInstance().removeActor(this.group);
            for (String textureId : this.textureIds) {
                AssetManager.getInstance().unloadAsset(textureId);
            }

            this.textureIds.clear();

            // Its own try lets a failed group unload still reach the reset of loaded below.
            try {
                AssetManager.getInstance().unloadGroup("loading");
            } catch (GameException e) {
                e.printStackTrace();
            }

            this.loaded = false;
        } catch (GameException e) {
            e.printStackTrace();
        }

    }
}
