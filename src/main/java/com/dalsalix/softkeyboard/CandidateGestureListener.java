/*
 * Turns horizontal gestures on the owner's candidate strip into scrolling. onScroll amplifies each
 * drag step, clamps the target to the content, scrolls there and adds the distance actually moved
 * to owner.stateFlag. onFling first scrolls back by that accumulated amount, then moves one page
 * in the fling direction and resets stateFlag to 0. Both clear the owner's touch position before
 * moving.
 */
package com.dalsalix.softkeyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateGestureListener extends
		GestureDetector.SimpleOnGestureListener {

	final CandidateView2 owner;
	
	CandidateGestureListener(final CandidateView2 ctx){
		owner = ctx;
	}
	
	@Override
	public final boolean onFling(final MotionEvent paramMotionEvent1,
			final MotionEvent paramMotionEvent2,
			final float velocityX, 
			final float paramFloat2) {
		owner.clearTouchPosition();
		
		if (Math.abs(velocityX) > owner.scrollThreshold) {
			// Undoes the drag offset built up by onScroll, so paging starts from where the drag
			// began.
			owner.scrollTo(owner.getScrollX() - owner.stateFlag,
					owner.getScrollY());
			// A positive velocityX means the finger moved right, which shows the previous page.
			if (velocityX > 0) {
				owner.scrollToPreviousPage();
			}
			else if (velocityX < 0) {
				owner.scrollToNextPage();
			}
		}

		owner.stateFlag = 0;

		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, 
			float paramFloat1, 
			float paramFloat2) {

		// Steps below 2 × (xdpi/120, truncated) × gCanScrollMgd, or steps more vertical than
		// horizontal, are consumed without scrolling. For example, xdpi 240 and gCanScrollMgd 3
		// give a 12 px threshold.
		if( Math.abs(paramFloat1) < 2*((int) owner.getResources().getDisplayMetrics().xdpi / 120)* owner.keyboard.inputState2.gCanScrollMgd
				|| Math.abs(paramFloat1) < Math.abs(paramFloat2)){
			return true;
		}

		owner.clearTouchPosition();
		owner.hasScrolled = false;
		
		int x = owner.getScrollX();
		int scrollX2;

		// Moves shorter than width/30, either way, scroll at 2x; longer ones are amplified more,
		// from 3x up to 8x.
		if( Math.abs(paramFloat1) >= owner.getWidth()/30 ){
			if(  Math.abs(paramFloat1) < owner.getWidth()/20 ){
				scrollX2 = (int)(x + 3 * paramFloat1);
			}
			else if(  Math.abs(paramFloat1) < owner.getWidth()/15 ){
				scrollX2 = (int)(x + 4 * paramFloat1);
			}
			else if(  Math.abs(paramFloat1) < owner.getWidth()/10 ){
				scrollX2 = (int)(x + 5 * paramFloat1);
			}
			else if(  Math.abs(paramFloat1) < owner.getWidth()/5 ){
				scrollX2 = (int)(x + 6 * paramFloat1);
			}
			else{
				scrollX2 = (int)(x + 8 * paramFloat1);
			}
		}
		else{
			scrollX2 = (int)(x + 2 * paramFloat1);
		}

		// Clamped at the left edge. A target past contentWidth is clamped to the right end of
		// the content.
		if (scrollX2 < 0) {
			scrollX2 = 0;
		}
		
		// Example: width 600, contentWidth 1000 and target 500 give 1100 > 1000, so the target
		// becomes 400. Content narrower than the view pins the target at 0.
		scrollX2 = ((scrollX2 + owner.getWidth() > owner.contentWidth) ? Math.max(0, owner.contentWidth - owner.getWidth()) : scrollX2);
		owner.scrollTarget = scrollX2;
		
		// Adds the movement after clamping, so onFling can reverse exactly that much.
		owner.stateFlag = owner.stateFlag + owner.scrollTarget - owner.getScrollX();
			
		owner.scrollTo(owner.scrollTarget, owner.getScrollY());

		owner.invalidate();
	
		owner.hasScrolled = true;

		return true;
	}
}
