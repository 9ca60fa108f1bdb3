/*
 * Runs the engine's license check on its own thread and stores the result in
 * keyboard.networkState; setKeyboard must be called before start.
 */
package com.lantania;

public final class LookupThread extends Thread {
    LicenseChecker2 engine;
    private SoftKeyboard keyboard;

    public LookupThread(LicenseChecker2 engine) {
        this.engine = engine;
    }

    public final void setKeyboard(SoftKeyboard keyboard){
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        keyboard.networkState = engine.checkLicense();
    }
}
