/*
 * Schedules and places SoftKeyboard's candidate popup. showPopup makes sure the popup exists,
 * sizes it and posts this Runnable 16 ms later. run then builds the suggestions and shows or moves
 * the popup relative to inputView. hidePopup dismisses the popup and also cancels a run that is
 * still pending, so a hide inside the 16 ms wait wins.
 */
package com.dalsalix.softkeyboard;

import android.os.Handler;

final class PopupPositioner extends Handler implements Runnable {
    final SoftKeyboard keyboard;

    private PopupPositioner(SoftKeyboard paramSoftKeyboard) {
        keyboard = paramSoftKeyboard;
    }

    PopupPositioner(SoftKeyboard paramSoftKeyboard, byte paramByte) {
        this(paramSoftKeyboard);
    }

    final void showPopup() {
        if (keyboard.candidatePopup == null)
            keyboard.createCandidatePopup();
        // Full inputView width when compviewNotclose is 1, otherwise candidateWidth percent of it,
        // e.g. 1080 * 80 / 100 = 864.
        if (keyboard.inputState2.compviewNotclose == 1)
            keyboard.candidatePopup.setWidth(keyboard.inputView.width);
        else
            keyboard.candidatePopup.setWidth(keyboard.inputView.width * keyboard.candidateWidth / 100);
        keyboard.candidatePopup.setHeight(keyboard.inputView.height + 2);
        // Dropping any pending run first means several calls within 16 ms lead to one run.
        removeCallbacks(this);
        postDelayed(this, 16L);
    }

    final void hidePopup() {
        if (keyboard.candidatePopup != null)
            keyboard.candidatePopup.dismiss();
        removeCallbacks(this);
    }

    @Override
    public final void run() {
        // Nothing happens until the view that is needed has a window token: keyboardView when
        // candidateWindowMode is 0, inputView otherwise.
        if (keyboard.inputState2.candidateWindowMode == 0) {
            if (keyboard.keyboardView == null)
                return;
            if (keyboard.keyboardView.getWindowToken() == null)
                return;
        } else if (keyboard.inputView == null || keyboard.inputView.getWindowToken() == null) {
            return;
        }
        keyboard.buildSuggestions();
        int offsetX;
        int offsetY;
        offsetX = 0;
        // The popup starts one popup height above the anchor, e.g. -102 for height 102. With
        // anchor 1 on a QWERTY keyboard that height is added back, giving 0.
        offsetY = -keyboard.candidatePopup.getHeight();
        if (keyboard.inputState2.compviewNotclose == 1 && keyboard.keyboardView != null)
            offsetY = keyboard.keyboardView.getKeyboardMode() + offsetY;
        if (keyboard.inputState2.candidateAnchor == 0 && keyboard.inputState2.compviewNotclose != 1) {
            offsetY -= keyboard.candidateOffsetV;
            offsetX = 0 + keyboard.candidateOffsetH;
        }
        if (keyboard.keyboardView != null && keyboard.inputState2.candidateAnchor == 1 && keyboard.inputState2.compviewNotclose != 1 && keyboard.isQwertyKeyboard())
            offsetY += keyboard.candidatePopup.getHeight();
        // It is shown once; every run then moves and resizes it through update.
        if (!keyboard.candidatePopup.isShowing())
            keyboard.candidatePopup.showAtLocation(keyboard.inputView, 8388659, offsetX, offsetY);
        keyboard.candidatePopup.update(keyboard.inputView, offsetX, offsetY, keyboard.candidatePopup.getWidth(), keyboard.candidatePopup.getHeight());
    }
}
