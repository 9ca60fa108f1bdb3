package com.lantania;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Shows the keyboard view as a floating overlay window, together with a small
 * drag handle that moves it around the screen.
 */
public final class FloatingWindow {
    SoftKeyboard keyboard;
    LinearLayout floatView;
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    int posX = 100;
    int posY = 400;
    /**
     * This is 1 while both views are attached to the window manager and 0 otherwise. hide() checks
     * it before removing them.
     */
    public int shown = 0;
    /**
     * Set up the overlay layout, inflate the drag handle and add the keyboard view
     * and the drag handle to the window manager.
     */
    public final void create() {
        // Needs setKeyboard() first, because the keyboard and its view are read here.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager)keyboard.getApplication().getSystemService(keyboard.WINDOW_SERVICE);

	    if (android.os.Build.VERSION.SDK_INT < 26) {
		    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	    } else {
		    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	    }
        layoutParams.format = 1;
        layoutParams.flags = 8388616;
        layoutParams.gravity = 51;
        layoutParams.x = posX;
        layoutParams.y = posY;
        layoutParams.width = -2;
        layoutParams.height = -2;

        floatView = (LinearLayout)LayoutInflater.from(keyboard.getApplication())
                .inflate(R.layout.floatkeyboardcontrol, null);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        keyboard.keyboardView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        // Both views are added with this same params object, which is changed between the two
        // addView calls.
        windowManager.addView(keyboard.keyboardView, layoutParams);
        // The keyboard is measured before this, so its width is known. The handle sits over the
        // keyboard's horizontal middle, raised by its own height. With posX 100, posY 400,
        // keyboard width 600 and handle height 40, the handle goes to (400, 360).
        layoutParams.x = posX + keyboard.keyboardView.getMeasuredWidth() / 2;
        layoutParams.y -= floatView.getMeasuredHeight();
        windowManager.addView(floatView, layoutParams);
        shown = 1;
        floatView.setOnTouchListener(new DragListener(this));
    }
    /**
     * Set the keyboard that owns this floating window and load its last saved
     * position from the shared preferences.
     *
     * @param sofkeyboard the keyboard that owns this floating window.
     */
    public final void setKeyboard(SoftKeyboard sofkeyboard) {
        keyboard = sofkeyboard;
        // Hard-keyboard mode 1 and the other modes keep separate positions. These keys match the
        // ones savePosition() writes.
        if (keyboard.hardKeyboardMode == 1) {
            // Positions are stored as strings, and a non-numeric stored value makes parseInt
            // throw.
            posX = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(keyboard).getString("Keyboard_hp_x", "100"));
            posY = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(keyboard).getString("Keyboard_hp_y", "400"));
        } else {
            posX = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(keyboard).getString("Keyboard_x", "100"));
            posY = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(keyboard).getString("Keyboard_y", "400"));
        }
    }
    /**
     * Reset the layout and add the keyboard view and the drag handle to the window
     * manager again. Show the floating window.
     */
    public final void show() {
	    if (android.os.Build.VERSION.SDK_INT < 26) {
		    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	    } else {
		    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	    }

        layoutParams.format = 1;
        layoutParams.flags = 8388616;
        layoutParams.gravity = 51;
        layoutParams.x = posX;
        layoutParams.y = posY;
        layoutParams.width = -2;
        layoutParams.height = -2;
        // Needs create() to have run first, because windowManager and the handle's measured size
        // come from there.
        windowManager.addView(keyboard.keyboardView, layoutParams);
        // Unlike create(), the handle here is shifted a further 25 pixels left.
        layoutParams.x = posX + keyboard.keyboardView.getMeasuredWidth() / 2 - 25;
        layoutParams.y -= floatView.getMeasuredHeight();
        windowManager.addView(floatView, layoutParams);
        shown = 1;
    }
    /**
     * Move the keyboard view to the stored position.
     */
    public final void updatePosition() {
        layoutParams.x = posX;
        layoutParams.y = posY;
        layoutParams.width = -2;
        layoutParams.height = -2;
        keyboard.keyboardView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        // Only the keyboard view moves here. The caller positions the handle.
        windowManager.updateViewLayout(keyboard.keyboardView, layoutParams);
    }
    /**
     * Hide the floating window.
     */
    public final void hide() {
        // Without the shown check, a second hide() would try to remove views that are no longer
        // attached.
        if (keyboard.keyboardView != null && shown == 1) {
            windowManager.removeViewImmediate(keyboard.keyboardView);
            windowManager.removeViewImmediate(floatView);
        }
        shown = 0;
    }
    /**
     * Store the last (left, top) position of the keyboard window into the shared
     * preference file.
     */
    public final void savePosition() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(keyboard).edit();
        if (keyboard.hardKeyboardMode == 1) {
            editor.putString("Keyboard_hp_x", new StringBuilder(String.valueOf(posX)).toString());
            editor.putString("Keyboard_hp_y", new StringBuilder(String.valueOf(posY)).toString());
        } else {
            editor.putString("Keyboard_x", new StringBuilder(String.valueOf(posX)).toString());
            editor.putString("Keyboard_y", new StringBuilder(String.valueOf(posY)).toString());
        }
        // commit() writes synchronously, and it runs once for every drag event.
        editor.commit();
    }
    

}
