package com.bratevia.golorunner.ui;

import android.util.SparseArray;

import com.bratevia.game.input.InputEvent;

/**
 * Base for screens kept on the ScreenStack. Each screen reports its state through getState and
 * receives input through onInput.
 */
public abstract class BaseScreen {
	
	private SparseArray<Callback> listeners = null;
	
	public BaseScreen(){
		listeners = new SparseArray<Callback>();
	}
	
	public abstract int getState();
	
	public abstract void onInput(InputEvent event);
	
	/**
	 * Positive and negative callbacks are stored under action keys 1 and 2. Setting one again
	 * replaces the earlier callback.
	 */
	public final BaseScreen setPositiveListener(Callback listener){
		listeners.put(1, listener);
		return this;
	}
	
	public final BaseScreen setNegativeListener(Callback listener){
		listeners.put(2, listener);
		return this;
	}
	
	/**
	 * Returns null for an action with no callback registered.
	 */
	public final Callback getListener(int action){
		return listeners.get(action);
	}
	
	public void onEnter() {}
	
	public void show() {
        ScreenStack.getInstance().push(this);
    }
}
