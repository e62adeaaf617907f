package com.bratevia.golorunner.gamescenes;

/**
 * The reason a scene finished. render() uses it together with the finished scene's type to choose
 * the next scene.
 */
public enum OverForWhat {
	Restart, Main, PauseBack, Back, WinBack, Forward, Stage, Endless, ChooseRole, Equip, Shop, Gaming,Sell
}
