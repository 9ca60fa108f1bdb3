/*
 * Input method service that runs fullscreen only when forceFullscreen equals 1.
 */
package com.lantania;

import android.inputmethodservice.InputMethodService;

class BaseIme extends InputMethodService {
    int forceFullscreen = 0;

    @Override
    public boolean onEvaluateFullscreenMode() {
        return forceFullscreen == 1;
    }
}
