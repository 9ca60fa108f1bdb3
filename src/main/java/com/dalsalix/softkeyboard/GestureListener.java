package com.dalsalix.softkeyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling across the keyboard into the view's swipe calls. A fling counts when it is faster
 * than swipeThreshold, runs mainly along one axis, covers more than half the view that way, and is
 * still at least a quarter as fast at its end; otherwise the touch stays a key press.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final KeyboardView view;

	GestureListener(KeyboardView view) {
		this.view = view;
	}

	@Override
	public final boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);
		float deltaX = me2.getX() - me1.getX();
		float deltaY = me2.getY() - me1.getY();
		int travelX = view.getWidth() / 2;
		int travelY = view.getHeight() / 2;
		view.motionTracker.computeCurrentVelocity(1000);
		float endX = view.motionTracker.xVelocity;
		float endY = view.motionTracker.yVelocity;
		if (velocityX > view.swipeThreshold && absY < absX && deltaX > travelX) {
			if (endX >= velocityX / 4) {
				view.swipeRight();
				return true;
			}
		} else if (velocityX < -view.swipeThreshold && absY < absX && deltaX < -travelX) {
			if (endX <= velocityX / 4) {
				view.swipeLeft();
				return true;
			}
		} else if (velocityY < -view.swipeThreshold && absX < absY && deltaY < -travelY) {
			if (endY <= velocityY / 4) {
				view.swipeUp();
				return true;
			}
		} else if (velocityY > view.swipeThreshold && absX < absY / 2 && deltaY > travelY) {
			if (endY >= velocityY / 4) {
				view.swipeDown();
				return true;
			}
		}
		return false;
	}
}
