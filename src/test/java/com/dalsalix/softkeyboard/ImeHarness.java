package com.dalsalix.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The host's part: a fresh device (the app's data folder under /data/data, storage mounted), the
 * service created as Android creates it, an editor that takes focus and asks for the keyboard.
 */
final class ImeHarness {
    static final File DATA_DIR = new File("/data/data/com.dalterix.lhl.softkeyboard");

    final SoftKeyboard ime;
    final EditText editor;
    final InputMethod method;

    ImeHarness() {
        freshDevice();
        ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        method = (InputMethod) ime.onCreateInputMethodInterface();
        // the window token the system hands to the input method's window
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        method.startInput(editor.onCreateInputConnection(info), info);
        method.showSoftInput(0, null);
        idle();
    }

    static void freshDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(DATA_DIR);
        DATA_DIR.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Lets the main thread run what is due within the next 100 ms (the popup placement waits 16 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A key as a hardware key reaches the service's listener (no nearby key codes). */
    void key(int code) {
        ime.keyboardView.getKeyboardActionListener().onKey(code, null, 1);
        idle();
    }

    /** Each character a key; {N} sends key code N. */
    void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            if (keys.charAt(i) == '{') {
                int end = keys.indexOf('}', i);
                key(Integer.parseInt(keys.substring(i + 1, end)));
                i = end;
            } else {
                key(keys.charAt(i));
            }
        }
    }

    /**
     * Puts the editor in an activity window, and hands the keyboard a connection that delivers its
     * key events to the editor in order with the other calls, as the system's connection does.
     */
    void attach() {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(editor);
        EditorInfo info = ime.getCurrentInputEditorInfo();
        method.restartInput(new InputConnectionWrapper(editor.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return editor.dispatchKeyEvent(event);
            }
        }, info);
        idle();
    }

    String text() {
        return editor.getText().toString();
    }

    /** The candidate bar laid out at the given width and drawn. */
    CandidateView2 candidateBar(int width) {
        CandidateView2 bar = ReflectionHelpers.getField(ime, "candidateView");
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, 240);
        bar.draw(new Canvas(Bitmap.createBitmap(width, 240, Bitmap.Config.ARGB_8888)));
        return bar;
    }

    /** Taps the candidate shown at the given index on the candidate bar. */
    void tapCandidate(int index) {
        touchCandidate(index, 0);
    }

    /** Touches the candidate at the given index, holding the finger down for holdMillis (the bar times it by the wall clock). */
    void touchCandidate(int index, long holdMillis) {
        CandidateView2 bar = candidateBar(1080);
        int[] offsets = ReflectionHelpers.getField(bar, "candidateOffsets");
        int[] widths = ReflectionHelpers.getField(bar, "candidateWidths");
        float x = offsets[index] + widths[index] / 2f - bar.getScrollX();
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        bar.draw(new Canvas(Bitmap.createBitmap(1080, 240, Bitmap.Config.ARGB_8888)));
        try {
            Thread.sleep(holdMillis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        bar.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }
}
