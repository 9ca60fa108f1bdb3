/*
 * Covers two things the candidate bar shows besides candidates: completions offered by an editor,
 * and tips taken from the advertise_value array after each commit. Private fields are reached by
 * reflection, and the keyboard is driven through a harness. Completions are shown only in
 * fullscreen, which here comes from the IS_HP_FULLSCREEN preference plus landscape qualifiers. The
 * tip position is stored as a string under ADVORDERNUM.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The candidate bar's other contents: the editor's own completions, and the rotating tips line. */
@RunWith(RobolectricTestRunner.class)
public class CompletionsTest {
    /** An auto-complete editor that commits the completion the keyboard picks. */
    static EditText autoComplete(ImeHarness device, StringBuilder committed) {
        // The anonymous subclass appends each completion the keyboard commits to the shared
        // builder, which the test compares afterwards.
        EditText editor = new EditText(RuntimeEnvironment.getApplication()) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                committed.append(completion.getText());
            }
        };
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        EditorInfo info = new EditorInfo();
        // Hiding, starting input on the new editor and showing again binds the keyboard to it, and
        // idling lets the view catch up.
        device.method.hideSoftInput(0, null);
        device.method.startInput(editor.onCreateInputConnection(info), info);
        device.method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        ImeHarness.idle();
        return editor;
    }

    static List<?> bar(ImeHarness device) {
        // Reads the candidates list held inside the private candidateView field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(device.ime, "candidateView"), "candidates");
    }

    @Test
    public void completionsAreShownAndPickedInLandscapeFullscreen() {
        ImeHarness device = new ImeHarness();
        PreferenceManager.getDefaultSharedPreferences(device.ime).edit().putBoolean("IS_HP_FULLSCREEN", true).commit();
        RuntimeEnvironment.setQualifiers("land");
        // Hands the landscape configuration to the keyboard after the preference has been written.
        device.ime.onConfigurationChanged(device.ime.getResources().getConfiguration());
        StringBuilder committed = new StringBuilder();
        autoComplete(device, committed);
        CompletionInfo[] completions = {new CompletionInfo(1, 0, "北京"), new CompletionInfo(2, 1, "北海")};
        device.ime.onDisplayCompletions(completions);
        assertEquals(Arrays.asList("北京", "北海"), bar(device));
        device.tapCandidate(0);
        device.ime.onDisplayCompletions(completions);
        device.tapCandidate(1);
        // Tapping row 0 and then row 1 commits 北京 and then 北海, which join into the text checked
        // here.
        assertEquals("北京北海", committed.toString());
    }

    @Test
    public void completionsAreIgnoredWhenNotFullscreen() {
        ImeHarness device = new ImeHarness();
        autoComplete(device, new StringBuilder());
        List<?> before = bar(device);
        device.ime.onDisplayCompletions(new CompletionInfo[] {new CompletionInfo(1, 0, "北京")});
        // When not in fullscreen, the bar keeps what it held before the call.
        assertEquals(before, bar(device));
    }

    static String tipAfterCommit(ImeHarness device, String keys) {
        device.keys(keys);
        // Draws the candidate view onto an off-screen bitmap, then returns the tip line from
        // commitText2.
        ReflectionHelpers.<CandidateView2>getField(device.ime, "candidateView")
                .draw(new Canvas(Bitmap.createBitmap(1080, 240, Bitmap.Config.ARGB_8888)));
        return device.ime.inputState2.commitText2;
    }

    @Test
    public void tipsFollowEachOtherAfterACommit() {
        ImeHarness device = new ImeHarness();
        String[] tips = device.ime.getResources().getStringArray(R.array.advertise_value);
        assertEquals(tips[0], tipAfterCommit(device, "nihao "));
        assertEquals(tips[1], tipAfterCommit(device, "wode "));
        // After two tips shown in order, the stored position is 2.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(device.ime).getString("ADVORDERNUM", ""));
    }

    @Test
    public void tipsStartOverOnABadPositionComeAtRandomOrNotAtAll() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With position 6 the tips start over at the first one.
        prefs.edit().putString("ADVORDERNUM", "6").commit();
        ImeHarness device = new ImeHarness();
        String[] tips = device.ime.getResources().getStringArray(R.array.advertise_value);
        assertEquals(tips[0], tipAfterCommit(device, "nihao "));

        // With ADVSXFLAG off, a tip from the array is chosen at random, yet the stored position
        // still moves on, to 1.
        prefs.edit().putBoolean("ADVSXFLAG", false).commit();
        device.ime.applyPreferences();
        assertTrue(Arrays.asList(tips).contains(tipAfterCommit(device, "wode ")));
        assertEquals("1", prefs.getString("ADVORDERNUM", ""));

        // With COMPVIEW_SHOW_ADVERTISE off, the tip line stays empty.
        prefs.edit().putBoolean("COMPVIEW_SHOW_ADVERTISE", false).commit();
        device.ime.applyPreferences();
        assertEquals("", tipAfterCommit(device, "nihao "));
    }
}
