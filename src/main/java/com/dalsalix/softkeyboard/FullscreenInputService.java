/*
 * Input method service requesting fullscreen only when fullscreenMode is 1; the default 0 or any
 * other value declines.
 */
package com.dalsalix.softkeyboard;

import android.inputmethodservice.InputMethodService;

class FullscreenInputService extends InputMethodService {

  int fullscreenMode = 0;
	
  @Override
  public boolean onEvaluateFullscreenMode() {
    if (fullscreenMode == 1) {
      return true;
    } else {
      return false;
    }
  }
}
