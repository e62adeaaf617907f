/*
 * Exposes GuideState's static fields under a second name; the private constructor prevents
 * instances.
 */
package com.bratevia.golorunner.guide;

/**
 * GuideManager's name for GuideState: the same static fields.
 */
final class GuideArea extends GuideState {
	private GuideArea() {
	}
}
