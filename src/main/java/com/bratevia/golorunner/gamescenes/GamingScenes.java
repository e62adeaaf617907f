/*
 * Runs the game as both the libGDX ApplicationListener and the engine's input Listener. create
 * starts the script, scene, asset and sound singletons. Each render call then takes one queued
 * event, updates the current GameScene and, once that scene reports it is finished, builds the
 * next scene from the finished scene's type and the static transitionReason. Some transitions
 * first spend a frame loading a loading screen, so they take two frames. Touch input is mapped
 * into the scene's base coordinates, and pause, resume and dispose pass on to the same singletons.
 */
package com.bratevia.golorunner.gamescenes;

import android.graphics.PointF;
import android.util.Log;
import android.view.KeyEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.bratevia.game.application.GameApplication;
import com.bratevia.game.engine.input.Listener;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.script.ScriptsEngine;
import com.bratevia.game.scene.GameScene;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.audio.LoadingScreen;
import com.bratevia.golorunner.gamelogic.progress.GameplayScreen;
import com.bratevia.golorunner.gamelogic.stageconfig.StageConfig;
import com.bratevia.golorunner.gamescenes.scene.EquipScene;
import com.bratevia.golorunner.gamescenes.scene.GameplayScene;
import com.bratevia.golorunner.gamescenes.scene.LogoScene;
import com.bratevia.golorunner.gamescenes.scene.PlayScene;
import com.bratevia.golorunner.gamescenes.scene.RoleSelectScene;
import com.bratevia.golorunner.gamescenes.scene.RunScene;
import com.bratevia.golorunner.gamescenes.scene.SellScene;
import com.bratevia.golorunner.gamescenes.scene.ShopScene;
import com.bratevia.golorunner.gamescenes.scene.StageDetailScene;
import com.bratevia.golorunner.gamescenes.scene.StageSelectScene;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.ui.ScreenStack;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;

public final class GamingScenes implements ApplicationListener,Listener{
	/**
	 * Reasons a scene can finish with. render reads transitionReason against these to choose the
	 * next scene, and lastSceneType records which kind of scene was just left.
	 */
	public enum OverForWhat {
		Restart, Main, PauseBack, Back, WinBack, Forward, Stage, Endless, ChooseRole, Equip, Shop, Gaming,Sell
	}
	private GameApplication game=null;
	/**
	 * Set once in create and swapped so that width is the larger side; screenHeight is also passed
	 * to every touch conversion.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private boolean disposed=false;
	/**
	 * Static queue that render drains at most one entry per frame, from index 0; only the string
	 * "dialogupdate" has an effect there.
	 */
	public static ArrayList<Object>eventQueue=new ArrayList<Object>();
	/**
	 * Read by render, not assigned in this class, so whatever value the finishing scene's code
	 * left here decides the next scene.
	 */
	public static OverForWhat transitionReason=null;
	public static OverForWhat lastSceneType=null;
	/**
	 * Null until the first render, which creates a LogoScene; every later value comes from the
	 * transition chain in render.
	 */
	private GameScene currentScene=null;
	/**
	 * keyDown casts game to GoloRunnerStart, so any other GameApplication would throw
	 * ClassCastException there.
	 */
	public GamingScenes(GameApplication game) {
		this.game=game;
	}
	public final GameScene getCurrentScene() {
		return currentScene;
	}
	@Override
	public boolean touchDown(int x, int y) {
		if(currentScene!=null){
			// The converted point has the scene offset removed and, when scaleX is not 1.0, is
			// divided by the scale. Example: touchPos.x=200, offsetX=40, scaleX=2 gives
			// (200-40)/2=80. Only scaleX is tested, so when it is 1.0 neither axis is divided.
			PointF touchPos = ColorUtil.convertTouchPoint(x,y,screenHeight);
			try {
				if (SceneManager.getInstance().getScaleX() != 1.0f) {
					currentScene.touchDown((int) ((touchPos.x - SceneManager.getInstance().getOffsetX()) / SceneManager.getInstance().getScaleX()), (int) ((touchPos.y - SceneManager.getInstance().getOffsetY()) / SceneManager.getInstance().getScaleY()));
				} else {
					currentScene.touchDown((int) (touchPos.x - SceneManager.getInstance().getOffsetX()), (int) (touchPos.y - SceneManager.getInstance().getOffsetY()));
				}
				return true;
			} catch (GameException e) {
				// The touch counts as consumed even when the scene throws, so a failing scene
				// never passes the event on.
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	 public boolean keyDown(int keycode, KeyEvent event) {
		  // The repeat count of 0 reacts only to the first event of a held key.
		  if (keycode == KeyEvent.KEYCODE_BACK
		    && event.getRepeatCount() == 0) {
			  // A gameplay scene that allows back defers the press: render opens the pause menu on
			  // a later frame once no overlay is shown.
			  if (currentScene != null && currentScene instanceof GameplayScene
					  && ((GameplayScene) currentScene).isBackAllowed()) {
				  backPending = true;
				  return true;
			  }
			  // In every other scene the press clears any deferred back and asks the activity's
			  // handler for an exit confirmation. false is still returned, so the key is reported
			  // as not handled.
			  backPending = false;
		   System.gc();

		   ((GoloRunnerStart) this.game).handler
		     .sendEmptyMessage(GoloRunnerStart.MSG_EXIT_CONFIRM);

		  }
	  return false;

	 }

	@Override
	public boolean touchUp(int x, int y) {
		if(currentScene!=null){
			// Same mapping and exception rule as touchDown.
			PointF touchPos = ColorUtil.convertTouchPoint(x,y,screenHeight);
			try {
				if (SceneManager.getInstance().getScaleX() != 1.0f) {
					currentScene.touchUp((int) ((touchPos.x - SceneManager.getInstance().getOffsetX()) / SceneManager.getInstance().getScaleX()), (int) ((touchPos.y - SceneManager.getInstance().getOffsetY()) / SceneManager.getInstance().getScaleY()));
				} else {
					currentScene.touchUp((int) (touchPos.x - SceneManager.getInstance().getOffsetX()), (int) (touchPos.y - SceneManager.getInstance().getOffsetY()));
				}
				return true;
			} catch (GameException e) {
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	/**
	 * Set in keyDown() and cleared in render() once the pause menu has been opened.
	 */
	private boolean backPending = false;

	@Override
	public boolean touchDragged(int x, int y) {
		if(currentScene!=null){
			// Same mapping and exception rule as touchDown.
			PointF touchPos = ColorUtil.convertTouchPoint(x,y,screenHeight);
			try {
				if(SceneManager.getInstance().getScaleX()!=1.0f)
				{
					currentScene.touchDragged((int)((touchPos.x-SceneManager.getInstance().getOffsetX())/SceneManager.getInstance().getScaleX()),(int)((touchPos.y-SceneManager.getInstance().getOffsetY())/SceneManager.getInstance().getScaleY()));
				}else
				{
					currentScene.touchDragged((int)(touchPos.x-SceneManager.getInstance().getOffsetX()),(int)(touchPos.y-SceneManager.getInstance().getOffsetY()));
				}
				return true;
			} catch (GameException e) {
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void create() {
		screenWidth=Gdx.graphics.getWidth();//设定游戏宽度       
		screenHeight=Gdx.graphics.getHeight();//设定游戏高度  

		   // Forces landscape numbers whatever the reported orientation: 720x1280 becomes
		   // 1280x720.
		   if(screenWidth<screenHeight){
			   int t=screenWidth;
			   screenWidth=screenHeight;
			   screenHeight=t;
		   }

		   try{
			   // Order matters: SceneManager needs the script config's baseWidth and baseHeight,
			   // and AssetManager needs SceneManager's scale. A GameException is only printed, so
			   // later calls may run against singletons that failed to initialize.
			   ScriptsEngine.initialize(game, "scripts/configs","config1");
			   SceneManager.initialize(
						ScriptsEngine.getInstance().getConfig().baseWidth,
						ScriptsEngine.getInstance().getConfig().baseHeight,
						screenWidth, screenHeight);
			   AssetManager.initialize(game.getApplication(),
					   SceneManager.getInstance().getScaleX(),SceneManager.getInstance().getScaleY());
			   SoundEngine.initialize(game.getApplication());
		   }catch(GameException e){
			   e.printStackTrace();
		   }
	}
	@Override
	public void dispose() {
		Log.d("trace","surfaceDispose");
		try{
			// disposed guards against releasing twice and also stops pause from touching the
			// released singletons.
			if(!disposed){
				disposed=true;
				AssetManager.getInstance().clearCache();
				ScriptsEngine.getInstance().release();
				SceneManager.getInstance().dispose();
				AssetManager.getInstance().dispose();
				SoundEngine.getInstance().release();

				// After the engine exit request the process is ended outright, so nothing after
				// dispose runs.
				Gdx.app.exit();
	    	   System.exit(0);
			}

		}catch(GameException e){
			Log.e(e.function,e.message);
		}
	}
	@Override
	public void pause() {
		try{
			Log.d("trace","surfacePause");
			if(!disposed){
				// Each getInstance call comes before the matching static pause call.
				ScriptsEngine.getInstance();
				SceneManager.getInstance();
				SceneManager.pause();
				AssetManager.getInstance();
				AssetManager.pause();
				SoundEngine.getInstance().pauseAll();
				if(currentScene!=null){
					currentScene.pause();
				}
				System.gc();
			}
			// This runs even after dispose. It writes the serialized weapons under "wps" only when
			// the list exists and the save has been loaded, so an unloaded save is not overwritten
			// with an empty one.
			if(SaveManager.weapons!=null&&SaveManager.loaded) {
				SaveManager.putSaveValue("wps", SaveManager.serializeWeapons());
			}
		}catch(GameException e){
			Log.e(e.function,e.message);
		}
	}
	@Override
	public void render() {

		try {
			// Per frame, in order: music fade, one queued event, the ScreenStack dispatch, the
			// scene update, the deferred back press, any scene transition, and finally the
			// SceneManager update.
			SoundEngine.getInstance().updateMusicFade();
		} catch (GameException e2) {
			e2.printStackTrace();
		}
	    if(eventQueue.size()>0){
	    	Object tmp=eventQueue.remove(0);
	    	if(tmp!=null){
	    		if(tmp.equals("dialogupdate")){
	    			ScreenStack.getInstance().refreshAll();
	    		}
	    	}
	    }

	    ScreenStack.getInstance().dispatch();
	   
	    if(currentScene==null){
			// First frame only: the logo scene marks the game not ready until the logo-to-play
			// transition sets sceneReady.
			currentScene=new LogoScene(game,screenWidth, screenHeight);
			game.sceneReady=false;
			game.sceneBusy=false;
		}
		// Static flag refreshed every frame so other code can tell whether gameplay is active.
		if (currentScene instanceof GameplayScene) {
			GameApplication.inGameScene = true;
		} else {
			GameApplication.inGameScene = false;
		}
		currentScene.update();

		// Complete a pending back press once the overlay is no longer shown.
		if (currentScene instanceof GameplayScene && backPending) {
			GameplayScene gs = (GameplayScene) currentScene;
			if (!gs.isOverlayShown()) {
				// backPending is cleared only here, or by a back press that the gameplay scene
				// does not accept.
				gs.openPauseMenu();
				backPending = false;
			}
		}

		if(currentScene.isFinished()){
			boolean showLoadingScreen=false;
			// Decides whether this transition gets a loading screen. From RunScene, only Endless,
			// ChooseRole, Shop and Equip do. Any non-null reason from EquipScene does, as does
			// every exit from PlayScene and RoleSelectScene. A scene type not listed gets none.
			if(currentScene instanceof RunScene){
				if(transitionReason!=null&&(transitionReason==OverForWhat.Endless
						||transitionReason==OverForWhat.ChooseRole
						||transitionReason==OverForWhat.Shop
						||transitionReason==OverForWhat.Equip
						)){
					showLoadingScreen=true;
				}
			}else if(currentScene instanceof EquipScene){
				if(transitionReason!=null){
					showLoadingScreen=true;

				}else{
					showLoadingScreen=false;
				}
			}else if(currentScene instanceof ShopScene){
				if(transitionReason!=null&&(transitionReason==OverForWhat.Main)){
					showLoadingScreen=true;
				}
			}else if(currentScene instanceof StageSelectScene){
				if(transitionReason!=null&&(transitionReason==OverForWhat.Back)){
					showLoadingScreen=true;
				}
			}else if(currentScene instanceof PlayScene){
				showLoadingScreen=true;
			}else if (currentScene instanceof StageDetailScene) {
				if (transitionReason != null && transitionReason == OverForWhat.Forward) {
					showLoadingScreen = true;
				}
			}else if(currentScene instanceof GameplayScene){
				if(transitionReason!=null&&transitionReason==OverForWhat.Restart){
					showLoadingScreen=true;
				}
			}else if(currentScene instanceof RoleSelectScene){
				showLoadingScreen=true;
			}
			else {
				showLoadingScreen=false;
			}
			
			// The first finished frame only loads the loading screen, draws it and returns,
			// leaving the old scene alive. On the next frame isLoaded is true, so the swap goes
			// ahead. Example: RunScene finishing with Shop loads the screen, then a frame later is
			// disposed and replaced by ShopScene.
			if(showLoadingScreen&&LoadingScreen.getInstance().isLoaded()==false){
				
				LoadingScreen.getInstance().load();
				try {
					SceneManager.getInstance().update();
				} catch (GameException e) {
					e.printStackTrace();
				}
				
				return;
			}
			// The old scene is disposed before the next one is built, so its assets are released
			// before the new scene loads its own.
			currentScene.dispose();
			try{
				
				if(currentScene instanceof LogoScene){
					currentScene=new PlayScene();
					game.sceneReady = true;
					game.sceneBusy=false;
					SoundEngine.getInstance().playMusic("music_mainbg");

				}else if(currentScene instanceof PlayScene){
					SoundEngine.getInstance().fadeOutMusic();
					try {
						// The "open" asset group is unloaded when leaving PlayScene; a failure is
						// printed and the transition carries on.
						AssetManager.getInstance().unloadGroup("open");
					} catch (GameException e) {
						e.printStackTrace();
					}
					currentScene=new RunScene();
					game.sceneReady = true;
					game.sceneBusy=false;
					SoundEngine.getInstance().playMusic("music_mainbg2");
				}else if(currentScene instanceof RunScene){

					// Only the reasons tested below pick a new scene. Any other reason builds no
					// new scene, but sceneReady and sceneBusy are still set.
					lastSceneType=OverForWhat.Main;

					if (transitionReason != null
							&& transitionReason == OverForWhat.Stage) {
						LogoScene.unloadUiAssets();
						StageConfig.endless = false;
						currentScene = new StageSelectScene();
					}
					else if (transitionReason != null
							&& transitionReason == OverForWhat.Endless) {
						SoundEngine.getInstance().fadeOutMusic();
						LogoScene.unloadUiAssets();
						// StageConfig.start runs before the endless flag is set and before
						// GameplayScene is built.
						StageConfig.start();
						// Endless play enters gameplay with endless set to true, while stage
						// select sets it to false.
						StageConfig.endless = true;
						currentScene = new GameplayScene(game);
					}
					else if (transitionReason != null
							&& transitionReason == OverForWhat.ChooseRole) {
						currentScene = new RoleSelectScene();
					}else if (transitionReason != null
							&& transitionReason == OverForWhat.Equip) {
						currentScene = new EquipScene();
					}else if (transitionReason != null
							&& transitionReason == OverForWhat.Shop) {
						currentScene = new ShopScene();
					}
					else if(transitionReason != null
							&& transitionReason == OverForWhat.Back){
						SoundEngine.getInstance().fadeOutMusic();
						currentScene=new PlayScene();
						SoundEngine.getInstance().playMusic("music_mainbg");
					}

					game.sceneReady = true;
					game.sceneBusy=false;

				}else if(currentScene instanceof RoleSelectScene){
					// The two tests are separate ifs, but a single reason can match at most one of
					// them.
					lastSceneType=OverForWhat.ChooseRole;
					if (transitionReason != null && transitionReason == OverForWhat.Main) {
						currentScene = new RunScene();
					}
					if (transitionReason != null && transitionReason == OverForWhat.Equip) {
						currentScene = new EquipScene();
					}
					game.sceneReady = true;
					game.sceneBusy=false;

				}else if(currentScene instanceof EquipScene){
					lastSceneType=OverForWhat.Equip;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Main) {
						currentScene = new RunScene();
					}
					else if (transitionReason != null
							&& transitionReason == OverForWhat.ChooseRole) {
						currentScene = new RoleSelectScene();
					}
					game.sceneReady = true;
					game.sceneBusy = false;

				}
				else if(currentScene instanceof ShopScene){
					lastSceneType=OverForWhat.Shop;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Main) {
						currentScene = new RunScene();
					}
					game.sceneReady = true;
					game.sceneBusy = false;

				}
				else if(currentScene instanceof StageSelectScene){
					lastSceneType=OverForWhat.Stage;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Forward) {
						currentScene = new StageDetailScene();

					}else if (transitionReason != null
							&& transitionReason == OverForWhat.Back) {
						// Stage assets are unloaded only on the way back to RunScene; going
						// forward keeps them for StageDetailScene.
						LogoScene.unloadStageAssets();
						currentScene = new RunScene();
					}

					game.sceneReady = true;
					game.sceneBusy=false;

				}else if (currentScene instanceof StageDetailScene) {
					lastSceneType = OverForWhat.Stage;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Back) {
						currentScene = new StageSelectScene();

					}else if (transitionReason != null
							&& transitionReason == OverForWhat.Forward) {
						SoundEngine.getInstance().fadeOutMusic();
						// Stage assets are dropped before GameplayScene is constructed.
						LogoScene.unloadStageAssets();
						currentScene = new GameplayScene(game);
					}

					game.sceneReady = true;
					game.sceneBusy=false;

				}else if(currentScene instanceof GameplayScene){
					lastSceneType=OverForWhat.Gaming;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Restart) {
						currentScene = new GameplayScene(game);
					}
					else if(transitionReason != null
							&& transitionReason == OverForWhat.Back){
						// A Back from gameplay has three outcomes. When countLeadingZerosS1()
						// returns 3 and the stage is 102, it always goes to SellScene. Otherwise
						// it goes to SellScene when rollChance(0.4f) returns true, and to
						// StageDetailScene when it does not. Each outcome fades the music, unloads
						// all game assets and starts music_mainbg2.
						if(SaveManager.countLeadingZerosS1()==3&& GameplayScreen.currentStage==102)
						{
							SoundEngine.getInstance().fadeOutMusic();
							LogoScene.unloadAllGameAssets();
							currentScene=new SellScene();
							SoundEngine.getInstance().playMusic("music_mainbg2");
						}
						else if(GameUtils.rollChance(0.4f)){
							SoundEngine.getInstance().fadeOutMusic();
							LogoScene.unloadAllGameAssets();
							currentScene=new SellScene();
							SoundEngine.getInstance().playMusic("music_mainbg2");
						}else{
							SoundEngine.getInstance().fadeOutMusic();
							LogoScene.unloadAllGameAssets();
							currentScene=new StageDetailScene();
							SoundEngine.getInstance().playMusic("music_mainbg2");
						}

					}else if(transitionReason != null
							&& transitionReason == OverForWhat.PauseBack){
						SoundEngine.getInstance().fadeOutMusic();
						LogoScene.unloadAllGameAssets();
						currentScene=new StageDetailScene();
						SoundEngine.getInstance().playMusic("music_mainbg2");

					}else if (transitionReason != null
							&& transitionReason==OverForWhat.Main){
						// Main leads to SellScene when rollChance(1.0f) returns true, and to
						// RunScene otherwise.
						if(GameUtils.rollChance(1.0f)){
							SoundEngine.getInstance().fadeOutMusic();
							LogoScene.unloadAllGameAssets();
							currentScene=new SellScene();
							SoundEngine.getInstance().playMusic("music_mainbg2");
						}else{
							SoundEngine.getInstance().fadeOutMusic();
							LogoScene.unloadAllGameAssets();
							currentScene=new RunScene();
							SoundEngine.getInstance().playMusic("music_mainbg2");
						}
					}
					game.sceneReady = true;
					game.sceneBusy=false;

				}else if(currentScene instanceof SellScene){
					// From the sell scene, Main returns to RunScene and Stage returns to
					// StageDetailScene.
					lastSceneType=OverForWhat.Sell;
					if (transitionReason != null
							&& transitionReason == OverForWhat.Main) {
						currentScene=new RunScene();
					}else if(transitionReason != null
							&& transitionReason == OverForWhat.Stage){
						currentScene=new StageDetailScene();
					}
					game.sceneReady = true;
					game.sceneBusy=false;
				}
				// The loading screen lives only across the transition; it is disposed once the new
				// scene exists.
				if(LoadingScreen.getInstance().isLoaded()){
					LoadingScreen.getInstance().dispose();
				}
				System.gc();
			}catch (GameException e) {
				e.printStackTrace();
			}
		}
		try {
			// Runs on every frame, including transition frames, after the scene logic.
			SceneManager.getInstance().update();
		} catch (GameException e) {
			e.printStackTrace();
		}
	    
	    
	}
	@Override
	public void resize(int width, int height) {
		// Only logs; the sizes fixed in create are kept.
		Log.d("GamingScenes","surfaceChanged");
	}
	
	@Override
	public void resume() {
		Log.d("trace","surfaceResume");
		try{
			ScriptsEngine.getInstance();
			SceneManager.getInstance();
			// Subsystems resume before the scene. Sound resumes only once a scene exists.
			SceneManager.resume();
			AssetManager.getInstance();
			AssetManager.resume();
			if(currentScene!=null){
				SoundEngine.getInstance().resumeAll();
			}
		}catch(GameException e){
			Log.e(e.function,e.message);
			// If a subsystem fails, the scene is not resumed.
			return;
		}
		if(currentScene!=null){
			currentScene.resume();
		}
		Log.d("trace","surfaceResume2");
	}

}
