/*
 * Makes the floating window's drag handle follow the finger: each touch event centers the handle
 * on the touch point, places the keyboard view just below it, then moves the keyboard and saves
 * that position through the owner.
 */
package com.lantania;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the drag handle and the keyboard view with the user's finger and saves
 * the new position.
 */
final class DragListener implements View.OnTouchListener {
final FloatingWindow owner; 
    DragListener (FloatingWindow floatingwindow) {
		owner = floatingwindow;
	}
	
	@Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
	    owner.layoutParams.x = (int)motionevent.getRawX() - owner.floatView.getMeasuredWidth() / 2;
        owner.layoutParams.y = (int)motionevent.getRawY() - owner.floatView.getMeasuredHeight() / 2 - 25;
        owner.windowManager.updateViewLayout(owner.floatView, owner.layoutParams);
        // The keyboard is shifted left by half its width, so a handle at x=300 over a 400-pixel
        // keyboard gives posX=100.
        owner.posX = owner.layoutParams.x - owner.keyboard.keyboardView.getMeasuredWidth() / 2;
        owner.posY = owner.layoutParams.y + owner.floatView.getMeasuredHeight();
        owner.updatePosition();
        owner.savePosition();
        return false;
    }
}
