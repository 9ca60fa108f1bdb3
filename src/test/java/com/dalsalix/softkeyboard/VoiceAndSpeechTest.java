/*
 * Voice input and reading aloud. Key -101 puts the placeholder 音… in the editor and starts
 * VoiceRecognition, which in turn asks for ACTION_RECOGNIZE_SPEECH. The test hands back a result
 * and checks that the placeholder is replaced by the first result or is removed. Key -103 starts a
 * thread held in the service's predictionState field; once it ends, the text the last TextToSpeech
 * instance spoke is checked.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Voice input through the host's speech recogniser, and reading aloud through its TTS engine. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndSpeechTest {
    @Test
    public void recognisedSpeechIsCommittedAndACancelLeavesNothing() {
        ImeHarness device = new ImeHarness();
        // the host has a recogniser (the phone's voice app)
        ResolveInfo recogniser = new ResolveInfo();
        // Registering this ResolveInfo makes the package manager report a recogniser for the
        // speech intent; its names only have to be present.
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.voice";
        recogniser.activityInfo.name = "Recogniser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);

        // Of the two results, only the first, 你好, is committed.
        assertEquals("你好", speak(device, new ArrayList<>(Arrays.asList("你好", "你号"))));
        // The editor is emptied so that the cancel case starts from nothing.
        device.editor.setText("");
        assertEquals("", speak(device, null)); // cancelled: the placeholder goes, nothing comes
    }

    /** Key -101, then the recogniser's answer (null: cancelled) handed back to VoiceRecognition. */
    private static String speak(ImeHarness device, ArrayList<String> heard) {
        device.key(-101);
        assertEquals("音…", device.text());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent the service started is replayed into a real VoiceRecognition activity, and
        // setup runs it up to resumed.
        ActivityController<VoiceRecognition> voice = Robolectric.buildActivity(VoiceRecognition.class, started).setup();
        Intent asked = shadowOf(voice.get()).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // A null list means cancelled: RESULT_CANCELED is sent with a null results extra.
        shadowOf(voice.get()).receiveResult(asked, heard == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Destroying the activity closes it, so the answer posted after it closes can run on the
        // next idle.
        voice.destroy();
        ImeHarness.idle(); // the answer is posted 100 ms after the recogniser closes
        ImeHarness.idle();
        return device.text();
    }

    @Test
    public void readAloudSpeaksTheSelectionOrSaysThereIsNone() throws Exception {
        ImeHarness device = new ImeHarness();
        // Text is committed with no selection, so there is nothing to read and the spoken text is
        // the notice instead.
        device.ime.getCurrentInputConnection().commitText("天气很好", 1);
        assertEquals("没有朗读的文字", readAloud(device));
        // Selecting 0 to 2 makes the selection 天气, which is what gets read.
        device.ime.getCurrentInputConnection().setSelection(0, 2);
        assertEquals("天气", readAloud(device));
    }

    private static String readAloud(ImeHarness device) throws InterruptedException {
        device.key(-103);
        Thread speaker = ReflectionHelpers.getField(device.ime, "predictionState");
        // join waits at most 2 s for the speaking thread; if it is still running, the spoken text
        // is read anyway.
        speaker.join(2000);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }
}
