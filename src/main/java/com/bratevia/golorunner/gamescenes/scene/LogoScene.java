/*
 * Shows a logo sprite, fades it in, loads the game's scripts, assets, sounds and fonts in one
 * frame, then fades the logo out and reports itself finished. The constructor replaces whatever
 * SceneManager held with one ActorView holding the logo sprite at alpha 0. update() then steps
 * through three stages, tracked by the boolean fields: fade-in while `active`, a single loading
 * frame once `active` is false, and fade-out once `resourcesLoaded` is set. The static load and
 * unload helpers group AssetManager calls by group name so other scenes can load or free a group
 * together. The helpers catch and print their own exceptions.
 */
package com.bratevia.golorunner.gamescenes.scene;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.script.config.ResourceConfig;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.scene.GameScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

import java.io.IOException;
import java.util.Iterator;

public final class LogoScene implements GameScene
{
    /**
     * ActorView registered with SceneManager in the constructor; disposed once the fade-out
     * reaches alpha 0.
     */
    private ActorView logo = null;
    /**
     * The sprite whose alpha drives both fades; update() assumes the constructor created it.
     */
    private Sprite logoSprite = null;
    private GameApplication app = null;

    private float width = 0.0F, height = 0.0F;

    /**
     * Stage flags for the fade-in; all transitions after the logo reaches full alpha happen within
     * one update() call.
     */
    private boolean fadeInDone, fadingOut, fadeOutDone, finished;
    /**
     * `active` is true during the fade-in; `resourcesLoaded` switches update() from loading to
     * fading out.
     */
    private boolean active, resourcesLoaded;

    public LogoScene(GameApplication application, int w, int h)
    {
        // Fields are reset before the try block so a failure part-way leaves the unset ones at
        // null or 0.
        finished = false;
        active = true;
        width = 0.0F;
        height = 0.0F;
        app = null;
        logo = null;
        logoSprite = null;
        try
        {
			app = application;
			width = w;
			height = h;
			logo = new ActorView();
			// Clearing first makes the logo view the only scene SceneManager updates.
			SceneManager.getInstance().clear();
			SceneManager.getInstance().addScene(logo);

			// The pack must be loaded before the asset from the "logo" group can be looked up by
			// name.
			AssetManager.getInstance().loadPack("logo", "data/game/logo.pack");
			AssetManager.getInstance().loadAsset("logo", "logo");

			logoSprite = new Sprite();
			logoSprite.id = "bratevia_id";
			logoSprite.regionName = "logo_logo";
			logoSprite.x = 255F;
			logoSprite.y = 43F;
			logoSprite.width = 480F;
			logoSprite.height = 320F;
			logoSprite.offsetX = 0.0F;
			logoSprite.offsetY = 0.0F;
			logoSprite.flipX = false;
			// Starts invisible; update() raises alpha by 0.01 per call.
			logoSprite.alpha = 0.0F;
			logo.addSprite(logoSprite);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    }

    /**
     * Loads four assets into the "open" group; a failure prints the trace and skips the rest.
     */
    public static void loadOpenAssets() {
    	try {
    		AssetManager.getInstance().loadAsset("open", "pk");
			AssetManager.getInstance().loadAsset("open", "openbg");
			AssetManager.getInstance().loadAsset("open", "title");
			AssetManager.getInstance().loadAsset("open", "titlelight");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Loads the item assets, then the ty, chooserole, startui, itemui, shopui and mask groups in
     * that order. Any exception stops the remaining loads in this method without propagating.
     */
    public static void loadTyAssets() {
    	try {
			// loadItemAssets catches its own exceptions, so an item failure does not stop the
			// loads below.
			loadItemAssets();

			AssetManager.getInstance().loadAsset("ty", "black");
			AssetManager.getInstance().loadAsset("ty", "ok");
			AssetManager.getInstance().loadAsset("ty", "cancel");
			AssetManager.getInstance().loadAsset("ty", "coin");
			AssetManager.getInstance().loadAsset("ty", "gem");
			AssetManager.getInstance().loadAsset("ty", "title");
			AssetManager.getInstance().loadAsset("ty", "dialogbg");
			AssetManager.getInstance().loadAsset("ty", "recharge");
			AssetManager.getInstance().loadAsset("ty", "coin2");
			AssetManager.getInstance().loadAsset("ty", "gem2");
			AssetManager.getInstance().loadAsset("ty", "jt");
			AssetManager.getInstance().loadAsset("ty", "blue");

			AssetManager.getInstance().loadAsset("chooserole", "choosebg");
			AssetManager.getInstance().loadAsset("chooserole", "choosebtn");
			AssetManager.getInstance().loadAsset("chooserole", "namebg");
			AssetManager.getInstance().loadAsset("chooserole", "renwubg");
			AssetManager.getInstance().loadAsset("chooserole", "role0");
			AssetManager.getInstance().loadAsset("chooserole", "role1");
			AssetManager.getInstance().loadAsset("chooserole", "role2");

			AssetManager.getInstance().loadAsset("startui", "bg");
			AssetManager.getInstance().loadAsset("startui", "chuanguan");
			AssetManager.getInstance().loadAsset("startui", "equip");
			AssetManager.getInstance().loadAsset("startui", "return");
			AssetManager.getInstance().loadAsset("startui", "rwkuang");
			AssetManager.getInstance().loadAsset("startui", "rwxz");
			AssetManager.getInstance().loadAsset("startui", "shop");
			AssetManager.getInstance().loadAsset("startui", "top");
			AssetManager.getInstance().loadAsset("startui", "wuxian");
			AssetManager.getInstance().loadAsset("startui", "black");

			AssetManager.getInstance().loadAsset("itemui", "itemkuang");
			AssetManager.getInstance().loadAsset("itemui", "itemtitle");
			AssetManager.getInstance().loadAsset("itemui", "grid");
			AssetManager.getInstance().loadAsset("itemui", "infopanel");
			AssetManager.getInstance().loadAsset("itemui", "price");
			AssetManager.getInstance().loadAsset("itemui", "buy");
			AssetManager.getInstance().loadAsset("itemui", "choose");
			AssetManager.getInstance().loadAsset("itemui", "itemsel");

			AssetManager.getInstance().loadAsset("shopui", "shopbg");
			AssetManager.getInstance().loadAsset("shopui", "shoptitle");
			AssetManager.getInstance().loadAsset("shopui", "jifenbtn");
			AssetManager.getInstance().loadAsset("shopui", "star");

			AssetManager.getInstance().loadAsset("mask", "masksq");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Frees the chooserole, startui, itemui, shopui and items groups; the ty, open and mask groups
     * loaded alongside them stay loaded.
     */
    public static void unloadUiAssets() {
		try {
			AssetManager.getInstance().unloadGroup("chooserole");
			AssetManager.getInstance().unloadGroup("startui");
			AssetManager.getInstance().unloadGroup("itemui");
			AssetManager.getInstance().unloadGroup("shopui");
			unloadItemAssets();
		} catch (GameException e1) {
			e1.printStackTrace();
		}
	}
    
    /**
     * Loads the fixed item names, then two generated families into the "items" group.
     */
    public static void loadItemAssets() {
		try {
			AssetManager.getInstance().loadAsset("items", "coin1");
			AssetManager.getInstance().loadAsset("items", "coin2");
			AssetManager.getInstance().loadAsset("items", "coin3");
			AssetManager.getInstance().loadAsset("items", "gem1");
			AssetManager.getInstance().loadAsset("items", "gem2");
			AssetManager.getInstance().loadAsset("items", "gem3");
			AssetManager.getInstance().loadAsset("items", "gem4");
			AssetManager.getInstance().loadAsset("items", "gem5");
			AssetManager.getInstance().loadAsset("items", "gem6");
			AssetManager.getInstance().loadAsset("items", "itemk1");
			AssetManager.getInstance().loadAsset("items", "itemk2");
			AssetManager.getInstance().loadAsset("items", "itemk3");
			AssetManager.getInstance().loadAsset("items", "itemk4");
			AssetManager.getInstance().loadAsset("items", "w-unknow");

			// i in 0..2 and j in 1..4 give 12 names, from "w0-1" through "w2-4".
			for (int i = 0; i < 3; i++) {
				for (int j = 1; j <= 4; j++) {
					AssetManager.getInstance().loadAsset("items", "w" + i + "-" + j);
				}
			}
			
			// i in 0..2 and j in 1..3 give 9 names, from "w0-1-1" through "w2-1-3".
			for (int i = 0; i < 3; i++) {
				for (int j = 1; j <= 3; j++) {
					AssetManager.getInstance().loadAsset("items", "w" + i + "-1-" + j);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public static void unloadItemAssets() {
		try {
			AssetManager.getInstance().unloadGroup("items");
		} catch (GameException e1) {
			e1.printStackTrace();
		}
	}
    
    /**
     * Loads the "stageui" group; unloadStageAssets frees it as a whole.
     */
    public static void loadStageAssets() {
    	try {
			AssetManager.getInstance().loadAsset("stageui", "bg");
			AssetManager.getInstance().loadAsset("stageui", "left");
			AssetManager.getInstance().loadAsset("stageui", "right");
			AssetManager.getInstance().loadAsset("stageui", "left_gray");
			AssetManager.getInstance().loadAsset("stageui", "right_gray");
			AssetManager.getInstance().loadAsset("stageui", "lock");
			AssetManager.getInstance().loadAsset("stageui", "unlock");
			AssetManager.getInstance().loadAsset("stageui", "return");
			AssetManager.getInstance().loadAsset("stageui", "scene1");
			AssetManager.getInstance().loadAsset("stageui", "scene_coming");
			AssetManager.getInstance().loadAsset("stageui", "title1");
			AssetManager.getInstance().loadAsset("stageui", "title_coming");
			
			AssetManager.getInstance().loadAsset("stageui", "left2");
			AssetManager.getInstance().loadAsset("stageui", "right2");
			AssetManager.getInstance().loadAsset("stageui", "bg2");
			AssetManager.getInstance().loadAsset("stageui", "start");
			AssetManager.getInstance().loadAsset("stageui", "unlockall");
			AssetManager.getInstance().loadAsset("stageui", "open");
			AssetManager.getInstance().loadAsset("stageui", "slock");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void unloadStageAssets() {
    	try {
			AssetManager.getInstance().unloadGroup("stageui");
		} catch (GameException e) {
			e.printStackTrace();
		}
		
	}
    
    /**
     * Unloads nine named groups; the first GameException skips the groups after it.
     */
    public static void unloadAllGameAssets() {
    	try {
			AssetManager.getInstance().unloadGroup("wd");
			AssetManager.getInstance().unloadGroup("ui");
			AssetManager.getInstance().unloadGroup("gaming");
			AssetManager.getInstance().unloadGroup("jackrun");
			AssetManager.getInstance().unloadGroup("katerun");
			AssetManager.getInstance().unloadGroup("sararun");
			AssetManager.getInstance().unloadGroup("mummy");
			AssetManager.getInstance().unloadGroup("kulou");
			AssetManager.getInstance().unloadGroup("hiteffact");
		} catch (GameException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void update()
    {
		if (active) {
			// After the frame where alpha reaches 1, this block, the fading-out block and the
			// deactivate check below all fire in the same call. For example, with fadeInDone true:
			// fadingOut is set, then fadeOutDone is set, then active becomes false.
			if (fadeInDone && !fadeOutDone && !fadingOut) {
				fadingOut = true;
				fadeInDone = false;
			}
			// Fade-in: alpha climbs by 0.01 per call, about 100 calls from 0. The clamp makes the
			// equality test exact even when float steps overshoot.
			if (!fadeInDone && !fadeOutDone && !fadingOut) {
				if (logoSprite.alpha < 1.0F)
					logoSprite.alpha += 0.01F;
				if (logoSprite.alpha >= 1.0F)
					logoSprite.alpha = 1.0F;
				if (logoSprite.alpha == 1.0F)
					fadeInDone = true;
			}
			if (!fadeInDone && !fadeOutDone && fadingOut) {
				fadeOutDone = true;
				fadingOut = false;
			}
			if (!fadeInDone && fadeOutDone && !fadingOut)
				active = false;
			try {
				SceneManager.getInstance().update();
			} catch (GameException e) {
				e.printStackTrace();
			}
		} else if (!resourcesLoaded) {
			try {
				// Scripts load first because the resource map iterated below comes from them.
				ScriptsEngine.getInstance().loadScripts();
				// Separate passes mean every config's paths are loaded before any config's texts,
				// then sounds, then the last pass.
				for (Iterator<ResourceConfig> iterator = ScriptsEngine.getInstance().getResourceMap().values().iterator(); iterator.hasNext();) {
					ResourceConfig resourceconfig = iterator.next();
					AssetManager.getInstance().loadPaths(resourceconfig.paths);
				}
				for (Iterator<ResourceConfig> iterator1 = ScriptsEngine.getInstance().getResourceMap().values().iterator(); iterator1.hasNext();) {
					ResourceConfig resourceconfig1 = iterator1.next();
					AssetManager.getInstance().loadTexts(resourceconfig1.texts);
				}
				for (Iterator<ResourceConfig> iterator2 = ScriptsEngine.getInstance().getResourceMap().values().iterator(); iterator2.hasNext();) {
					ResourceConfig resourceconfig2 = iterator2.next();
					SoundEngine.getInstance().loadSounds(resourceconfig2.sounds);
				}
				for (Iterator<ResourceConfig> iterator3 = ScriptsEngine.getInstance().getResourceMap().values().iterator(); iterator3.hasNext();) {
					ResourceConfig resourceconfig3 = iterator3.next();
					SoundEngine.getInstance().loadMusic(resourceconfig3.fonts);
				}

				FreeTypeFontGenerator fz = new FreeTypeFontGenerator(Gdx.files.internal("font/fz.ttf"));
				// fzcy is registered with AssetManager and not disposed, while fz is disposed once
				// its font has been generated.
				FreeTypeFontGenerator fzcy = new FreeTypeFontGenerator(Gdx.files.internal("font/fzcy.jpg"));
				AssetManager.getInstance().addFontGenerator("fzcy", fzcy);
				// The font holds only the glyphs in the given character set, so text using other
				// characters will not render with it.
				BitmapFont enByContainerWidth = fz.generateFont(ColorUtil.fontParameters(GameUtils.REGISTERED_FONT_SIZE, ":,%+-()ATK1234567890[]./", false));
				// Linear filtering smooths the glyph texture when the font is scaled.
				enByContainerWidth.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				fz.dispose();
				BitmapFont cnByContainerWidth = fzcy.generateFont(ColorUtil.fontParameters(GameUtils.REGISTERED_FONT_SIZE, ColorUtil.charSet("@#.1234567890！v积分五八折促销装备更连击伤害中断奖励多累计历史新评测版本纪录最高得奴隶宰相法获得老木乃伊点击开始加载中一些元箱堆大包小鉴定钻角色商店出售已购买咕噜结算妹妹侍从选择小时分秒米击杀金币王子宝石积分骷髅卫兵勇士健壮坚韧毁灭疾速骑士将军强壮坚硬防护屹立强力破坏疯狂快速:,%+-()[]/&"), false));
				cnByContainerWidth.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

				//所有字号共用同一个字体
				AssetManager.getInstance().addFont("ty_all50", enByContainerWidth);
				// Every key maps to the same BitmapFont object, so any later change to one key's
				// font shows under all of them.
				AssetManager.getInstance().addFont("ty_all36", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all32", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all30", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all28", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all26", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all24", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all22", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all20", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all18", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all14", enByContainerWidth);
				AssetManager.getInstance().addFont("ty_all12", enByContainerWidth);

				//所有字号共用同一个中文字体
				AssetManager.getInstance().addFont("ty_all50_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all36_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all32_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all30_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all28_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all26_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all24_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all22_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all20_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all18_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all14_cn", cnByContainerWidth);
				AssetManager.getInstance().addFont("ty_all12_cn", cnByContainerWidth);

				// The save is loaded after fonts and scripts, and before the UI assets.
				SaveManager.loadSave();
				loadTyAssets();
				loadOpenAssets();
				System.gc();
				// Set last so the fade-out only starts after every load step above has succeeded.
				resourcesLoaded = true;
			} catch (GameException ae) {
				Log.d(ae.function, ae.message);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (resourcesLoaded)
		{
			try
			{
				// Fade-out: alpha falls by 0.03 per call, so from 1.0 the 34th call drops below 0
				// and clamps, which frees the logo view and its group.
				logoSprite.alpha -= 0.03F;
				if (logoSprite.alpha <= 0.0F)
					logoSprite.alpha = 0.0F;
				if (logoSprite.alpha == 0.0F)
				{
					logo.dispose();
					try {
						AssetManager.getInstance().unloadGroup("logo");
					} catch (GameException e) {
						e.printStackTrace();
					}
					System.gc();
					// Tells the caller through isFinished() that the scene can be replaced.
					finished = true;
				}
				SceneManager.getInstance().update();
			}
			catch(Exception exception) { }
		}
    }

	@Override
	public final boolean touchDown(int x, int y)
	{
		// Touches are consumed and ignored for the whole logo sequence.
		return true;
	}

	@Override
	public final void pause()
	{

	}

	@Override
	public final boolean touchUp(int x, int y)
	{
		return true;
	}

	@Override
	public final void resume()
	{

	}

	@Override
	public final boolean touchDragged(int x, int y)
	{
		return true;
	}

	@Override
	public final boolean isFinished()
	{
		// True only after the fade-out has reached alpha 0.
		return finished;
	}

	@Override
	public final void dispose()
	{

	}

}
