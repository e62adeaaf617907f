/*
 * Builds a modal dialog from a dimmed backdrop, a panel and a title sprite, plus zero, one or two
 * buttons chosen by the constructor argument. Callers can add wrapped text lines and reward icons
 * before show() places the backdrop, text and button layers in the scene. A tap released on OK or
 * Cancel sets the result code to 1 or 2 and removes those layers. ScreenStack then reads that
 * nonzero code through getState(), which also unloads the text strings recorded by addText and
 * addSmallText.
 */
package com.bratevia.golorunner.ui;

import com.badlogic.gdx.graphics.Color;
import com.bratevia.game.engine.layer.overlay.OverlayLayer;
import com.bratevia.game.engine.sprite.Sprite;
import com.bratevia.game.engine.manager.asset.AssetManager;
import com.bratevia.game.engine.system.graphics.scene.SceneManager;
import com.bratevia.game.input.InputEvent;
import com.bratevia.game.util.ColorUtil;
import com.bratevia.game.exception.GameException;
import com.bratevia.game.sound.SoundEngine;
import com.bratevia.golorunner.util.ActorGroup;
import com.bratevia.golorunner.util.ActorView;
import com.bratevia.golorunner.util.GameUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 游戏对话框界面。
 */
public final class DialogScreen extends BaseScreen {
	/**状态码*/
	private int resultCode = 0;
	/**显示界面背景组*/
	private ActorView dialogGroup = null;
	/**按钮组*/
	private ActorGroup buttons = null;
	/**文字标签组*/
	private OverlayLayer textLabels = null;
	/**提示框黑色背景*/
	private Sprite dimBackground = null;
	/**提示框背景*/
	private Sprite panel = null;
	/**右侧按钮*/
	private Sprite okButton = null;
	/**左侧按钮*/
	private Sprite cancelButton = null;
	/**标题文字*/
	private Sprite titleLabel = null;
	/**文字内容*/
	private ArrayList<String> messages = null;
    
	/**
	 * 创建对话框
	 * @param buttonCount int 按钮个数|0|1|2|
	 */
	public DialogScreen(int buttonCount){
		messages = new ArrayList<String>();
		dialogGroup = new ActorView();
		buttons = new ActorGroup();
		textLabels = new OverlayLayer();
		dimBackground = new Sprite();
		panel = new Sprite();
		titleLabel = new Sprite();
		//添加黑色背景
		dimBackground.id = "dialog_black";
		dimBackground.texture = "ty_black";
		// The backdrop is 1140 wide, wider than the 656-wide panel, and both sit at the same
		// position (480, 320).
		dimBackground.width = 1140;
		dimBackground.height = 640;
		dimBackground.x = 480;
		dimBackground.y = 320;
		// Alpha 0.8 lets 20 percent of whatever lies beneath the dialog show through the black
		// backdrop.
		dimBackground.alpha = 0.8f;
		dimBackground.originX = 0.0f;
		dimBackground.originY = 0.0f;
		dimBackground.flipX =false;
		//添加框背景
		panel.id = "dialog_bg";
		panel.texture = "ty_dialogbg";
		panel.width = 656;
		panel.height = 390;
		panel.x = 480;
		panel.y = 320;
		panel.originX = 0.0f;
		panel.originY = 0.0f;
		panel.flipX =false;
		//添加标题
		titleLabel.id = "dialog_title";
		titleLabel.texture = "ty_title";
		titleLabel.width = 396;
		titleLabel.height = 101;
		titleLabel.x = 480;
		titleLabel.y = 495;
		titleLabel.originX = 0.0f;
		titleLabel.originY = 0.0f;
		titleLabel.flipX =false;
		dialogGroup.addSprite(dimBackground);
		dialogGroup.addSprite(panel);
		dialogGroup.addSprite(titleLabel);
		// A count of 1 gives a single OK button at x 480. A count of 2 gives OK at x 600 and
		// Cancel at x 360, 120 either side of 480. Any other count adds no button and leaves
		// okButton and cancelButton null.
		if(buttonCount == 1){
			okButton = new Sprite();
			okButton.id = "dialogok";
			okButton.texture = "ty_ok";
			okButton.width = 180;
			okButton.height = 67;
			okButton.x = 480;
			okButton.y = 200;
			okButton.clickable = true;
			okButton.originX = 0.0f;
			okButton.originY = 0.0f;
			okButton.flipX =false;
			buttons.addSprite(okButton);
		}else if(buttonCount == 2){
			okButton = new Sprite();
			okButton.id = "dialogok";
			okButton.texture = "ty_ok";
			okButton.width = 180;
			okButton.height = 67;
			okButton.x = 600;
			okButton.y = 200;
			okButton.clickable = true;
			okButton.originX = 0.0f;
			okButton.originY = 0.0f;
			okButton.flipX =false;
			
			cancelButton = new Sprite();
			cancelButton.id = "dialogcancel";
			cancelButton.texture = "ty_cancel";
			cancelButton.width = 180;
			cancelButton.height = 67;
			cancelButton.x = 360;
			cancelButton.y = 200;
			cancelButton.clickable = true;
			cancelButton.originX = 0.0f;
			cancelButton.originY = 0.0f;
			cancelButton.flipX =false;
			
			buttons.addSprite(okButton);
			buttons.addSprite(cancelButton);
		}
	}
	/**
	 * 返回当前界面状态
	 * <pre>状态码说明:
	 *  	0 处于激活状态
	 * 	 其他 新集界面状态码
	 * </pre>
	 * @return int 状态码
	 */
	@Override
	public final int getState(){
		//退出时释放文字资源
		if(resultCode != 0){
			// A GameException thrown while unloading one text skips the remaining texts in the
			// list, and the code is returned anyway.
			try {
				for(String msg : messages){
					AssetManager.getInstance().unloadText(msg);
				}
			} catch (GameException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}
	/**
	 * 添加一项奖励图标
	 * @param type int 类型:1-金币,2-能量,3-积分
	 * @param count int 数量
	 */
	public final void addRewardIcon(int type,int count){
		// Types 1 and 2 pick the coin and gem textures and sizes; any other value falls through to
		// the star texture at 59 by 60. The count is drawn as the sprite's text, in font size 66
		// for coins and 72 otherwise.
		Sprite iicon = new Sprite();
		iicon.id = "right_id";
		iicon.texture = (type == 1)? "ty_coin": ((type == 2) ? "ty_gem" : "shopui_star");
		if(type == 1){
			iicon.width = 56;
			iicon.height = 60;
		}else if(type == 2){
			iicon.width = 62;
			iicon.height = 56;
		}else{
			iicon.width = 59;
			iicon.height = 60;
		}
		// Placed at (595, 336), which is 20 less in y than the icon from addLowerRewardIcon at y
		// 356.
		iicon.x = 595;
		iicon.y = 336;
		iicon.originX = 0.0f;
		iicon.originY = 0.0f;
		iicon.flipX =false;
		iicon.text = ""+count;
		iicon.fontName = "ty_all32_cn";
		iicon.align = 1;
		iicon.fontSize = (type == 1 ? 66 : 72);
		iicon.textOffsetY = 0.0f;
		iicon.color = ColorUtil.fromArgb(0xFFFFF858);
		
		// Added to the button group, so it is hit-tested along with the buttons; onInput compares
		// only the first hit sprite's id with the OK and Cancel ids.
		buttons.addSprite(iicon);
	}
	/**
	 * 用户输入回调方法
	 * @param event {@link InputEvent}对象
	 */
	@Override
	public final void onInput(InputEvent event){
		// Drag events are not hit-tested here but still reach dispatchInput below. The event is
		// null whenever ScreenStack has no queued event, which is why each branch checks for null.
		if(event!=null && event.isDrag){

		}else if(event!=null && event.isUp){
    		final ArrayList<Sprite> sprites = buttons.hitTest(event.x, event.y);
			if(sprites!=null && sprites.size() > 0) {
				// Only the first sprite returned by hitTest decides which button was pressed.
				if(sprites.get(0).id.equals(okButton.id)){
					//按键音
		    		try{SoundEngine.getInstance().playSound("sound_btn");}catch(GameException e){e.printStackTrace();}

		    		// A nonzero code makes ScreenStack.dispatch pop this screen and run the
		    		// listener registered for code 1, right after onInput returns.
		    		resultCode = 1;
					//移除当前背景界面
		    		try{
						SceneManager.getInstance().removeLayer(dialogGroup);
						SceneManager.getInstance().removeLayer(textLabels);
						SceneManager.getInstance().removeLayer(buttons);
		    		}catch(Exception e){e.printStackTrace();}
				}else if(sprites.get(0).id.equals(cancelButton.id)){
					//按键音
		    		try{SoundEngine.getInstance().playSound("sound_btn");}catch(GameException e){e.printStackTrace();}

		    		// Cancel reports code 2, handled by ScreenStack in the same way as OK's code
		    		// 1.
		    		resultCode = 2;
					//移除当前背景界面
		    		try{
						SceneManager.getInstance().removeLayer(dialogGroup);
						SceneManager.getInstance().removeLayer(textLabels);
						SceneManager.getInstance().removeLayer(buttons);
		    		}catch(Exception e){
		    		}
				}
			}
    	}
		buttons.dispatchInput(event);
	}
	/**
	 * 更新“OK”按钮的显示
	 * @param texture String 纹理
	 */
	public final void setOkTexture(String texture){
		// Requires a dialog built with one or two buttons; with any other count okButton is null.
		okButton.texture = texture;
	}
	/**
	 * 添加指定的文本到对话框上
	 * @param msg String 要显示的文本
	 * @param py float y坐标
	 */
	public final void addText(String msg,float py){
		// The wrapped text is kept in messages so that getState can unload it once the dialog
		// closes.
		String text = GameUtils.wrapText(msg,26);
		messages.add(text);
		try {
			// A random UUID keeps each label id distinct across calls. The x position is 480 minus
			// half the measured width, so a 400-wide line starts at 280 and ends at 680.
			textLabels.addLabel("text_id" + UUID.randomUUID(), text, 
					msg,Color.WHITE,480 - GameUtils.textWidth(text,msg,520)/2.0f,py);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示该界面
	 */
	@Override
	public final void show(){
		// Resetting the code lets a closed dialog be shown again and still count as active in
		// ScreenStack.dispatch.
		resultCode = 0;
		try{
			SceneManager.getInstance().addLayer(dialogGroup);
			SceneManager.getInstance().addLayer(textLabels);
			SceneManager.getInstance().addLayer(buttons);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.show();
	}
	/**
	 * 添加指定的文本到对话框上
	 * @param msg String 要显示的文本
	 * @param py float y坐标
	 */
	public final void addSmallText(String msg,float py){
		// Works like addText but wraps at 32 instead of 26, always uses the id text_id, and
		// measures the width without the 520 argument.
		String text = GameUtils.wrapText(msg,32);
		messages.add(text);
		try {
			textLabels.addFixedLabel("text_id", text, 
				msg, Color.WHITE,480 - GameUtils.textWidth(text,msg)/2.0f,py);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加一项奖励图标
	 * @param type int 类型:1-金币,2-能量,3-积分
	 * @param count int 数量
	 */
	public final void addLowerRewardIcon(int type,int count){
		Sprite iicon = new Sprite();
		iicon.id = "right_id";
		iicon.texture = (type == 1)? "ty_coin": ((type == 2) ? "ty_gem" : "shopui_star");
		if(type == 1){
			iicon.width = 56;
			iicon.height = 60;
		}else if(type == 2){
			iicon.width = 62;
			iicon.height = 56;
		}else{
			iicon.width = 59;
			iicon.height = 60;
		}
		// Identical to addRewardIcon except that the icon sits at y 356 instead of 336.
		iicon.x = 595;
		iicon.y = 356;
		iicon.originX = 0.0f;
		iicon.originY = 0.0f;
		iicon.flipX =false;
		iicon.text = ""+count;
		iicon.fontName = "ty_all32_cn";
		iicon.align = 1;
		iicon.fontSize = (type == 1 ? 66 : 72);
		iicon.textOffsetY = 0.0f;
		iicon.color = ColorUtil.fromArgb(0xFFFFF858);
		
		buttons.addSprite(iicon);
	}
}
