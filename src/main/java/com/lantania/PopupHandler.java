/*
 * Sizes, places and shows the candidate popup window for the SoftKeyboard service. startUpdating
 * creates the popup if needed, sets its width and height, then schedules run on this handler's
 * looper 16 ms later. hidePopup dismisses the window and cancels that pending run. run acts only
 * once the chosen anchor view is attached to a window. It then computes horizontal and vertical
 * offsets from the settings, shows the popup on the first pass and updates its position and size
 * on every pass.
 */
package com.lantania;

import android.os.Handler;
import android.view.Gravity;

final class PopupHandler extends Handler implements Runnable
{
	final SoftKeyboard softKeyboard;

	private PopupHandler(SoftKeyboard k)
    {
        super();

        softKeyboard = k;
    }

	/**
	 * The byte argument is ignored; this only forwards to the private constructor.
	 */
	PopupHandler(SoftKeyboard k, byte unused)
	{
		this(k);
	}
    
    final void startUpdating()
    {
		if (softKeyboard.popupWindow == null)
			softKeyboard.createPopup();
		
		// Full-width mode takes the candidate view's content width; otherwise that width is scaled
		// by candidatePopupWidth percent, e.g. 1000 * 80 / 100 = 800.
		if (softKeyboard.settings.fullWidthPopup == 1)
			softKeyboard.popupWindow.setWidth(softKeyboard.candidateView.contentWidth);
		else
			softKeyboard.popupWindow.setWidth((softKeyboard.candidateView.contentWidth * softKeyboard.candidatePopupWidth) / 100);
		
		softKeyboard.popupWindow.setHeight(softKeyboard.candidateView.contentHeight + 2);
		
		// Cancelling first leaves at most one pending run, so rapid calls collapse into the last
		// one.
		this.removeCallbacks(this);
		this.postDelayed(this, 16);
    }
    
    final void hidePopup()
    {
    	if (softKeyboard.popupWindow != null)
    		softKeyboard.popupWindow.dismiss();
    	
    	this.removeCallbacks(this);
    }
    
    @Override
    public final void run()
	{
    	//Make sure the window is visible, otherwise application will crash exeption occurred
		if (softKeyboard.settings.popupAnchor == 0 ? ( (softKeyboard.keyboardView != null && softKeyboard.keyboardView.getWindowToken() != null)) : ((softKeyboard.candidateView != null) && (softKeyboard.candidateView.getWindowToken() != null)))
		{
			// When the anchor picked by popupAnchor (keyboard view for 0, candidate view
			// otherwise) has no window token, run does nothing and is not rescheduled.
			softKeyboard.refreshLayout();
			
			int popupH = 0;
			int popupV = -softKeyboard.popupWindow.getHeight();
			
			if (softKeyboard.settings.fullWidthPopup == 1 && softKeyboard.keyboardView != null)
				popupV += softKeyboard.keyboardView.popupOffsetY();

			if (softKeyboard.settings.popupPlacement == 0 && softKeyboard.settings.fullWidthPopup != 1)
			{
				popupH += softKeyboard.candidateOffsetH;
				popupV -= softKeyboard.candidateOffsetV;														
	        }
			
			// Placement 1 on a numeric keyboard adds the height back, e.g. -120 + 120 = 0, because
			// neither earlier adjustment applies in that case.
			if (softKeyboard.keyboardView != null && softKeyboard.settings.popupPlacement == 1 && softKeyboard.settings.fullWidthPopup != 1 && softKeyboard.isNumericKeyboard())
				popupV += softKeyboard.popupWindow.getHeight();

			if (!softKeyboard.popupWindow.isShowing())//First
			{
				if (softKeyboard.settings.customKeySize == 1)
					softKeyboard.popupWindow.showAtLocation(softKeyboard.keyboardView, Gravity.TOP | Gravity.START, popupH, popupV);
				else
					softKeyboard.popupWindow.showAtLocation(softKeyboard.candidateView, Gravity.TOP | Gravity.START, popupH, popupV);
			}
			
			//Update the layout
			if (softKeyboard.settings.customKeySize == 1)
				softKeyboard.popupWindow.update(softKeyboard.keyboardView, popupH, popupV - softKeyboard.keyboardView.getHeight(), softKeyboard.keyboardView.getWidth(), softKeyboard.popupWindow.getHeight());
			else
			{
				if (softKeyboard.keyboardView != null && softKeyboard.settings.alignPopupToKeyboard == 1)
					softKeyboard.popupWindow.update(softKeyboard.keyboardView.keyboardLeft() + popupH, popupV, softKeyboard.keyboardView.currentKeyboard().getMinWidth(), softKeyboard.popupWindow.getHeight());
				else
					softKeyboard.popupWindow.update(softKeyboard.candidateView, popupH, popupV, softKeyboard.popupWindow.getWidth(), softKeyboard.popupWindow.getHeight());
			}
		}
	}
}
