package com.bratevia.golorunner.ui;

/**
 * 回调接口
 */
public interface Callback {
	/**
	 * 响应回调方法
	 */
	void invoke();
}
