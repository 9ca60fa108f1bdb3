/*
 * Gesture handler that scrolls a CandidateView2 sideways. onScroll turns each mostly horizontal
 * drag into an amplified scroll, clamps it at the left edge, and adds the distance actually moved
 * to the view's defaultFlag. onFling faster than maxWidth first subtracts that recorded offset and
 * then pages back or forward. Every fling resets defaultFlag to 0. The two handlers share
 * scrollTarget, defaultFlag and defaultMode on the view.
 */
package com.lantania;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CandidateView2 view;
    CandidateGestureListener(CandidateView2 view) {
        this.view=view;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityx,
                                 final float velocityY) {
        view.reGetText();
        // Slower flings only clear defaultFlag, so the position reached by dragging stays.
        if (Math.abs(velocityx) > view.maxWidth) {
            // Subtracting defaultFlag returns the view to where it stood before the recorded
            // drags, so paging starts from that spot.
            view.scrollTo(view.getScrollX() - view.defaultFlag, view.getScrollY());
            if (velocityx > 0) {//后退
                view.scrollBack();
            }else if(velocityx<0){//前进
                view.scrollForward();
            }
        }
        view.defaultFlag = 0;
        return false;
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                                  final float distanceY) {
        // minPos is xdpi/120 pixels, e.g. 2 at 240 dpi. A move must reach minPos*2*scrollThreshold
        // and be at least as horizontal as vertical before anything scrolls.
        int minPos = (int) view.getResources().getDisplayMetrics().xdpi / 120;
        if(!(Math.abs(distanceX)<minPos*2*view.keyboard.settings.scrollThreshold)&&
                !(Math.abs(distanceX) < Math.abs(distanceY))){
            view.reGetText();
            view.defaultMode=0;//手动滑动后，判断为不是默认滑动条件
            int range = view.getScrollX();
            // The multiplier grows with the step's size relative to view width: 2 below width/30,
            // then 3, 4, 5, 6, and 8 at width/5 or more. With width 600 and distanceX 25, the step
            // falls in [20,30), so the target moves 75 px.
            if(Math.abs(distanceX)>=view.getWidth()/30){
                if(Math.abs(distanceX)<view.getWidth()/20){
                    range = (int) (range+distanceX*3.0f);
                }else if(Math.abs(distanceX)<view.getWidth()/15){
                    range = (int) (range+distanceX*4.0f);
                }else if(Math.abs(distanceX)<view.getWidth()/10){
                    range = (int) (range+distanceX*5.0f);
                }else if(Math.abs(distanceX)<view.getWidth()/5){
                    range = (int) (range+distanceX*6.0f);
                }else{
                    range = (int) (range+distanceX*8.0f);
                }
            }else{
                range = (int) (range+distanceX*2.0f);
            }
            if(range<0){
                range=0;
            }
            // If the target would show past contentWidth, the step is reduced by one unamplified
            // distanceX.
            if(view.getWidth()+range>view.contentWidth){
                range = (int) (range-distanceX);
            }
            view.scrollTarget=range;
            // The gesture's real movement builds up here so that onFling can take it back.
            view.defaultFlag += view.scrollTarget - view.getScrollX();//记录准备移动的偏移
            view.scrollTo(view.scrollTarget, view.getScrollY());
            view.invalidate();
            view.defaultMode=1;
        }
        return true;
    }
}
