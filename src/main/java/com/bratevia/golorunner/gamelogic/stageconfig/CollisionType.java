package com.bratevia.golorunner.gamelogic.stageconfig;

/**
 * Categories a collision is tagged with; reordering the constants changes their ordinal values.
 */
public enum CollisionType {
	Road, Coin, Rock, Build, Item, Enemy, Obstacle, Drop
}
