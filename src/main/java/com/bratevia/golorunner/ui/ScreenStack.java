/*
 * Keeps a singleton stack of screens, top first, together with a queue of pending input events.
 * Each dispatch call takes at most one event and hands it only to the top screen. A top screen
 * whose getState is nonzero, either before or after input, is popped and the listener for that
 * code is run.
 */
package com.bratevia.golorunner.ui;

import com.bratevia.game.input.InputEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 界面栈单例类
 * <pre>
 * 对{@link BaseScreen}类进行管理，确定
 * 当前输入所在界面。
 * </pre>
 */
public final class ScreenStack {
	/**界面栈，栈顶为第一个元素*/
	private LinkedList<BaseScreen> screenStack = null;
	/**待分发的输入事件*/
	private List<InputEvent> pendingEvents = null;
	/**单例对象*/
	private static ScreenStack instance = null;
	/**
	 * 禁止创建对象实例
	 */
	private ScreenStack(){
		screenStack = new LinkedList<BaseScreen>();
		pendingEvents = Collections.synchronizedList(new LinkedList<InputEvent>());
	}
	/**
	 * 返回当前实例
	 * @return ScreenStack 单例对象，永不为空
	 */
	public static ScreenStack getInstance(){
		if(instance == null)
			instance = new ScreenStack();
		return instance;
	}
	/**
	 * 添加一个输入事件
	 * @param event {@link InputEvent}
	 */
	public final void addEvent(InputEvent event){
		
		//拖动事件仅在队列为空时加入
		if(event.isDrag){
			// A drag is queued only when nothing else is waiting, so drag events cannot pile up
			// behind other events.
			if(pendingEvents.isEmpty()){
				pendingEvents.add(event);
			}
		}else{
			pendingEvents.add(event);
		}
	}
	/**
	 * 添加一个新的界面到当前栈顶
	 * @param screen {@link BaseScreen}对象
	 */
	public final void push(BaseScreen screen){
		screenStack.addFirst(screen);
	}
	/**
	 * 判断当前栈中是否存在界面
	 * @return boolean true-存在界面，false
	 */
	public final boolean hasScreens(){
		return !screenStack.isEmpty();
	}
	
	/**
	 * 刷新所有界面
	 */
	public final void refreshAll(){
		if(screenStack != null){
			Iterator<BaseScreen> iter = screenStack.iterator();
			while(iter.hasNext()){
				iter.next().onEnter();
			}
		}
	}
	
	/**
	 * 分发输入消息，仅由栈顶界面响应
	 */
	public final void dispatch(){
		InputEvent first = null;
		// With an empty queue first stays null, and the active top screen still receives
		// onInput(null).
		if(pendingEvents.size() > 0){
			first = pendingEvents.remove(0);
		}
		
		if(!screenStack.isEmpty()){
			//获取最上方的活动界面
			BaseScreen curr = screenStack.getFirst();
			final int state = curr.getState();
			if(state == 0){
				curr.onInput(first);
				//响应输入后是否需要退出
				final int ret = curr.getState();
				if(ret != 0){
					//移除活动页面
					screenStack.removeFirst();
					//获取回调方法并执行
					final Callback fn = curr.getListener(ret);
					if(fn != null){
						fn.invoke();
					}
				}
			}else{
				//移除活动页面
				screenStack.removeFirst();
				//获取回调方法并执行
				final Callback fn = curr.getListener(state);
				if(fn != null){
					fn.invoke();
				}
			}
		}
	}
}
