/*
 * Builds a shop screen that sells six gem packs. The constructor loads the chooserole, startui and
 * items image groups, then creates a background group and a widget group. The widget group holds a
 * return button, a top bar showing integral, coin and gem counts read from SaveManager, and six
 * paged slots driven by a PageController. onInput records the touch-down point and marks the
 * gesture as dragged once vertical movement passes 8. On release it either handles the return
 * button or, for a buy button, sends a payment message to the app handler and logs an analytics
 * event. Returning sets the result code to 1 for ScreenStack and removes both layers.
 */
package com.bratevia.golorunner.ui;

import android.graphics.PointF;
import android.os.Message;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.widget.PageController;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.GoloRunnerStart;
import com.bratevia.golorunner.text.AppStrings;
import com.bratevia.golorunner.session.SaveManager;
import com.bratevia.golorunner.util.ActorGroup;

import java.util.ArrayList;
import java.util.HashMap;

public final class GemShopScreen extends BaseScreen{
	/**状态*/
	private int resultCode = 0;
	/**界面分层*/
	private ActorGroup backgroundGroup = null;
	/**具体控件分层*/
	private ActorGroup widgets = null;
	/**背景*/
	private Sprite background = null;
	/**返回按钮*/
	private Sprite returnButton = null;
	/**顶部图片*/
	private Sprite topBar = null;
	/**积分文字*/
	private Sprite integralLabel = null;
	/**金币文字*/
	private Sprite coinLabel = null;
	/**能量文字*/
	private Sprite gemLabel = null;
	/**选择框背景*/
	private Sprite listBackground = null;
	/**显示角色页*/
	private PageController roleSelector = null;
	/**当前构建的槽位序号*/
	private int slotIndex = 0;
	/**点下坐标*/
    private PointF touchStart = new PointF();
	/**相应是否满足拖动*/
	private boolean dragged = false;
	/**是否退出时清理资源*/
	private boolean clearOnExit = false;
	
	/**
	 * Registers the close listener through setPositiveListener and returns that call's result.
	 */
	public final BaseScreen setOnClose(Callback listener) { return setPositiveListener(listener); }

	public GemShopScreen(){
		// The no-argument form keeps the loaded image groups in memory when the screen closes.
		this(false);
	}
	
	public GemShopScreen(boolean clear){
		clearOnExit = clear;
		try{			
			//加载图片
			AssetManager.getInstance().load("chooserole","choosebg");
			AssetManager.getInstance().load("chooserole","choosebtn");
			AssetManager.getInstance().load("chooserole","namebg");
			AssetManager.getInstance().load("chooserole","renwubg");
			//加载图片
			AssetManager.getInstance().load("startui","bg");
			AssetManager.getInstance().load("startui","return");
			AssetManager.getInstance().load("startui","top");
			//加载图片
			AssetManager.getInstance().load("items","gem1");
			AssetManager.getInstance().load("items","gem2");
			AssetManager.getInstance().load("items","gem3");
			AssetManager.getInstance().load("items","gem4");
			AssetManager.getInstance().load("items","gem5");
			AssetManager.getInstance().load("items","gem6");
			
			backgroundGroup = new ActorGroup();
			widgets = new ActorGroup();
			listBackground = new Sprite();
			background = new Sprite();
			returnButton = new Sprite();
			topBar = new Sprite();
	    	integralLabel = new Sprite();
	    	coinLabel = new Sprite();
	    	gemLabel = new Sprite();
			roleSelector = new PageController();
			//设定背景
			background.id = "bg_id";
			background.texture = "startui_bg";
			background.width = 1140;
			background.height = 640;
			background.x = 480;
			background.y = 320;
			background.originX = 0.0f;
			background.originY = 0.0f;
			background.flipX =false;
			//设定返回按钮
			returnButton.id = "return_id";
			returnButton.texture = "startui_return";
			returnButton.width = 183;
			returnButton.height = 69;
			// Moved left by the horizontal offset divided by the scene scale; the top bar is moved right
			// by the same amount.
			returnButton.x = 120 - SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
			returnButton.y = 590;
			returnButton.originX = 0.0f;
			returnButton.originY = 0.0f;
			returnButton.clickable = true;
			returnButton.flipX =false;
			//设定顶部图片
			topBar.id = "top_id";
			topBar.texture = "startui_top";
			topBar.width = 710;
			topBar.height = 79;
			topBar.x = 600 + SceneManager.getInstance().getOffsetX()/SceneManager.getInstance().getScale();
			topBar.y = 593;
			topBar.originX = 0.0f;
			topBar.originY = 0.0f;
			topBar.flipX =false;
			//添加背景
			backgroundGroup.addSprite(background);
			//添加按钮
			widgets.addSprite(returnButton);
			//添加顶部图片
			widgets.addSprite(topBar);
			//设置积分文字
			integralLabel.id = "inegral_id";
			integralLabel.texture = "";
			integralLabel.width = 205;
			integralLabel.height = 65;
			// The three counters are positioned relative to topBar.x (minus 258, minus 21 and plus
			// 234), so they follow the same offset shift as the top bar.
			integralLabel.x = topBar.x - 258;
			integralLabel.y = topBar.y;
			integralLabel.originX = 0.0f;
			integralLabel.originY = 0.0f;
			integralLabel.flipX =false;
			// Save keys i, c and g supply the integral, coin and gem counts; onEnter later
			// refreshes only c and g.
			integralLabel.text = ""+SaveManager.getSaveValue("i");
			integralLabel.fontName = "ty_all28_cn";
			integralLabel.align = 1;
			integralLabel.fontSize = 90.0f;
			integralLabel.textOffsetY = -7.0f;
			integralLabel.clickable = true;
			integralLabel.alpha = 0.5f;
			//设置金币文字
			coinLabel.id = "coin_id";
			coinLabel.texture = "";
			coinLabel.width = 252;
			coinLabel.height = 65;
			coinLabel.x = topBar.x - 21;
			coinLabel.y = topBar.y;
			coinLabel.originX = 0.0f;
			coinLabel.originY = 0.0f;
			coinLabel.flipX =false;
			coinLabel.text = ""+SaveManager.getSaveValue("c");
			coinLabel.fontName = "ty_all28_cn";
			coinLabel.align = 1;
			coinLabel.fontSize = 88.0f;
			coinLabel.textOffsetY = -8.0f;
			coinLabel.alpha = 0.5f;
			//设置能量文字
			gemLabel.id = "gem_id";
			gemLabel.texture = "";
			gemLabel.width = 250;
			gemLabel.height = 65;
			gemLabel.x = topBar.x + 234;
			gemLabel.y = topBar.y;
			gemLabel.originX = 0.0f;
			gemLabel.originY = 0.0f;
			gemLabel.flipX =false;
			gemLabel.text = ""+SaveManager.getSaveValue("g");
			gemLabel.fontName = "ty_all28_cn";
			gemLabel.align = 1;
			gemLabel.fontSize = 81.0f;
			gemLabel.textOffsetY = -8.0f;
			gemLabel.alpha = 0.5f;
			//添加到控件列表
			widgets.addSprite(integralLabel);
			widgets.addSprite(coinLabel);
			widgets.addSprite(gemLabel);
			//选择框背景
			listBackground.id = "listbg_id";
			listBackground.texture = "chooserole_choosebg";
			listBackground.width = 950;
			listBackground.height = 490;
			listBackground.x = 480;
			listBackground.y = 276;
			listBackground.originX = 0.0f;
			listBackground.originY = 0.0f;
			listBackground.flipX =false;
			widgets.addSprite(listBackground);
			//初始化界面
			buildGemPages();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void buildGemPages(){
		//设置角色展示页
		for(slotIndex = 0;slotIndex < 6;slotIndex++){
			Sprite slot = new Sprite();
			slot.id = "roleselslotidMT_"+ slotIndex;
			slot.texture = "chooserole_renwubg";
			slot.width = 271.0f;
			slot.height = 322.0f;
			slot.hitWidth = 271.0f;
			slot.hitHeight = 322.0f;
			slot.y = 292;
			// Each slot takes its mask rectangle from roleSelector, so all six share the same mask
			// bounds.
			slot.maskTexture = "mask_masksq";
			slot.maskX = this.roleSelector.getMaskX();
			slot.maskY = this.roleSelector.getMaskY();
			slot.maskWidth = this.roleSelector.getMaskWidth();
			slot.maskHeight = this.roleSelector.getMaskHeight();
			slot.flipX = false;
			slot.originX = 0.0f;
			slot.originY = 0.0f;
			// The index ties the slot to its position in the pager and in the lookup arrays.
			slot.index = slotIndex;
			//添加子控件
			final Sprite backTitle = new Sprite();
			backTitle.id = "title_sub_id" + slotIndex;
			backTitle.texture = "chooserole_namebg";
			backTitle.hitWidth = 235;
			backTitle.hitHeight = 69;
			backTitle.labelX = 0;
			backTitle.labelY = 160;
			backTitle.originX = 0.0f;
			backTitle.originY = 0.0f;
			backTitle.flipX =false;
			// Name, picture and amount are all picked by slotIndex; for slot 4 they are
			// gemPackName5, texture items_gem5 and the text 11600.
			backTitle.text = new String[]{AppStrings.gemPackName1,AppStrings.gemPackName2,AppStrings.gemPackName3,AppStrings.gemPackName4,AppStrings.gemPackName5,AppStrings.gemPackName6}[slotIndex];
			backTitle.textOffsetY = 6.0f;
			backTitle.fontName = "ty_all36_cn";
			backTitle.color = ColorUtil.fromArgb(0xFFFFFFFF);
			//能量图片
			final Sprite picItem = new Sprite();
			picItem.id = "renwu_sub_id" + slotIndex;
			picItem.texture = "items_gem" + String.valueOf(slotIndex + 1);
			picItem.hitWidth = 172;
			picItem.hitHeight = 184;
			picItem.labelX = 0;
			picItem.labelY = 23;
			picItem.originX = 0.0f;
			picItem.originY = 0.0f;
			picItem.flipX =false;
			//能量数量
			final Sprite desItem = new Sprite();
			desItem.id = "des_sub_id" + slotIndex;
			desItem.texture = "ty_gem";
			desItem.hitWidth = 55;
			desItem.hitHeight = 50;
			desItem.labelX = -55;
			desItem.labelY = -108;
			desItem.originX = 0.0f;
			desItem.originY = 0.0f;
			desItem.flipX =false;
			desItem.text = new String[]{"600","1500","2500","3500","11600","20000"}[slotIndex];
			desItem.fontName = "ty_all30_cn";
			desItem.align = 1;
			desItem.fontSize = 65.0f;
			desItem.color = ColorUtil.fromArgb(0xFFFFFFBB);
			//购买按钮
			final Sprite selectButton = new Sprite();
			selectButton.id ="choosebtn_sub_id" + slotIndex;
			selectButton.texture = "chooserole_choosebtn";
			selectButton.hitWidth = 181;
			selectButton.hitHeight = 70;
			selectButton.labelX = 0;
			selectButton.labelY = -198;
			selectButton.originX = 0.0f;
			selectButton.originY = 0.0f;
			selectButton.flipX = false;
			selectButton.highlighted = true;
			selectButton.index = slotIndex;
			selectButton.text = new String[]{"2" + AppStrings.priceUnit,"4" + AppStrings.priceUnit,
							"6" + AppStrings.priceUnit,"8" + AppStrings.priceUnit,"20" + AppStrings.priceUnit,"30" + AppStrings.priceUnit}[slotIndex];
			selectButton.color = Color.WHITE;
			selectButton.fontName = "ty_all36_cn";
			selectButton.textOffsetY = 2.0f;
			// gemCount holds the same number shown before priceUnit on the button, and price holds
			// the same number as desItem's text. For slot 4 these are 20 and 11600, with packId
			// gempack_id5, and onInput reads them back on a tap.
			selectButton.gemCount = new Integer[]{2,4,6,8,20,30}[slotIndex];
			selectButton.price = new Integer[]{600,1500,2500,3500,11600,20000}[slotIndex];
			selectButton.packId = "gempack_id" + (slotIndex + 1);
			//价格
			final Sprite money = new Sprite();
			money.id = "price_sub_id" + slotIndex;
			money.texture = "";
			money.hitWidth = 44;
			money.hitHeight = 45;
			money.labelX = -40;
			money.labelY = -200;
			money.originX = 0.0f;
			money.originY = 0.0f;
			money.flipX = false;
			
			// Only the slot itself is added to the pager and the widget group; its five parts
			// travel with it as children.
			final Sprite[] subs = new Sprite[]{backTitle,picItem,desItem,selectButton,money};
			slot.children = subs;
			//添加到页面
			this.roleSelector.addPage(slot);
			//加入到控件列表
			this.widgets.addSprite(slot);
		}
		
		//添加左右箭头
		final Sprite leftArrow = this.roleSelector.getLeftArrow();
		final Sprite rightArrow = this.roleSelector.getRightArrow();
		leftArrow.texture = "ty_jt";
		rightArrow.texture = "ty_jt";
		this.widgets.addSprite(leftArrow);
		this.widgets.addSprite(rightArrow);
	}
	
	
	/**
	 * 返回当前界面状态
	 * <pre>状态码说明:
	 *  	0 处于激活状态
	 * 其他 新集界面状态码
	 * </pre>
	 * @return int 状态码
	 */
	@Override
	public final int getState(){
		// No cleanup happens here; the image groups are unloaded in onInput instead, and only when
		// clearOnExit is set.
		return resultCode;
	}
	
	
	/**
	 * 用户输入回调方法
	 * @param event {@link InputEvent}对象
	 */
	@Override
	public final void onInput(InputEvent event){
		try{
    		// A null event, which ScreenStack passes when its queue is empty, skips every branch
    		// and still goes to dispatchInput and handleInput below.
    		if(event!=null && event.isUp){
    			//如果滑动距离大于8或页面未停稳，仅响应返回按钮
    			if(dragged || !this.roleSelector.isIdle())
    			{
		    		// This branch checks hits only for the return button. Buy buttons are not
		    		// checked here while dragged is true or the pager is not idle.
		    		final ArrayList<Sprite> sprites = widgets.hitTest(event.x,event.y);
		    		for(Sprite sprite:sprites){
		    			if(sprite.id.equals(returnButton.id)){
		    				//按键音
			    			SoundEngine.getInstance().playSound("sound_btn");
		    				// ScreenStack reads code 1 right after onInput returns, then pops this
		    				// screen and runs the listener for code 1.
		    				resultCode = 1;
		    				//移除当前背景界面
		    				SceneManager.getInstance().removeLayer(backgroundGroup);
		    				//移除当前按钮界面背景
		    				SceneManager.getInstance().removeLayer(widgets);
		    				
		    				// A screen opened with the no-argument constructor skips this step and
		    				// leaves all three groups loaded.
		    				if(this.clearOnExit){
		    					AssetManager.getInstance().unloadGroup("chooserole");
		    					AssetManager.getInstance().unloadGroup("startui");
		    					AssetManager.getInstance().unloadGroup("items");
			    			}
		    				
		    				// Stops at the first return-button hit.
		    				break;
		    			} 
		    		}	
    			}else{
	    			//点击选择按钮
	    			final ArrayList<Sprite> pbuts = widgets.hitTest(event.x,event.y);
	    			try{
		    			for(Sprite sprite:pbuts){
			    			// Buy buttons are matched by id prefix, so any of the six
			    			// choosebtn_sub_id ids qualifies.
			    			if(sprite.id.contains("choosebtn_sub_id")){            			
			            		//按键音
			        			try{SoundEngine.getInstance().playSound("sound_btn");}catch(GameException ex){
			        				ex.printStackTrace();
			        			}
			    				int index = sprite.index;
			    				int gcount = sprite.gemCount;
			    				int pcount = sprite.price;
			    				String packId = sprite.packId;
			    				Message msg = new Message();
			    				msg.what = 259;
			    				// Slots 0 to 3 append 1 to 4 to the code prefix, while slots 4 and
			    				// 5 append the index plus 4, giving 8 and 9.
			    				if(index <= 3){
			    					msg.obj = "PAYCODE_PREFIX_PLACEHOLDER" + String.valueOf((index + 1));
			    				}else{
			    					msg.obj = "PAYCODE_PREFIX_PLACEHOLDER" + String.valueOf((index + 4));
			    				}
			    				((GoloRunnerStart)GoloRunnerStart.context).handler.sendMessage(msg);
			    				
								//统计购买事件
								HashMap<String,String> m = new HashMap<String,String>();
								// The pack is recorded as gem plus the index plus 1. For slot 4
								// this gives gem5, with gemCount 20 under price and the sprite's
								// price 11600 under buycount.
								m.put("gemtype","gem" + (index + 1));
								m.put("price",""+gcount);
								m.put("buycount",""+pcount);
								com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.context, "purchase_gem",m);
								
			    				break;
			    			} 
			    		}	
		    			
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
    			}
    		}else if(event!=null && event.isDown){
	            	//记录下当前点的数据
	        	touchStart.x = event.x;
	            touchStart.y = event.y;
	            dragged = false;
            }else if(event!=null && event.isDrag){
	            	// Only vertical movement counts here: moving more than 8 units in y from the
	            	// down point marks a drag, and horizontal movement never sets it.
	            	if(Math.abs(touchStart.y - event.y) > 8.0f){
	            		dragged = true;
	            	}
            }
    		// Every event, including null, goes to the widgets and then to the pager after the
    		// branches above, so paging also sees drags and releases.
    		widgets.dispatchInput(event);
    		this.roleSelector.handleInput(event);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	

	/**
	 * 加入到{@link SceneManager}
	 * 显示该控件
	 */
	@Override
	public final void show(){
		// The reset lets ScreenStack.dispatch treat a reshown screen as active, and the
		// show_gems_shop event is logged on each show.
		resultCode = 0;
		try{
			SceneManager.getInstance().addLayer(backgroundGroup);
			SceneManager.getInstance().addLayer(widgets);
			com.umeng.analytics.MobclickAgent.onEvent(GoloRunnerStart.context, "show_gems_shop");
		}catch(Exception e){
			e.printStackTrace();
		}
		super.show();
	}


	/**
	 * 触发此方法时，
	 * 需要更新界面显示数据
	 */
	@Override
	public final void onEnter() {
		// Reloads the coin and gem counts when ScreenStack.refreshAll calls onEnter; the integral
		// label keeps the value read at construction.
		coinLabel.text = ""+SaveManager.getSaveValue("c");
		gemLabel.text = ""+SaveManager.getSaveValue("g");
	}
}
