package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.VersionServer;

/** The update check at each start asks the version server; a newer number brings the notice. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    @Test
    public void newerVersionIsStoredAndNoticedOnTheNextCheckOnlyWhenNewer() throws Exception {
        String notice = RuntimeEnvironment.getApplication().getString(R.string.verson_upgrade);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the installed version (1) is the latest: stored, no notice
        VersionServer server = new VersionServer(8765, 1);
        try {
            new ImeHarness();
            assertEquals(1, awaitStored(prefs, 1));
        } finally {
            server.stop();
        }
        server = new VersionServer(8765, 2);
        try {
            Robolectric.buildService(SoftKeyboard.class).create();
            assertNotEquals(notice, String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, awaitStored(prefs, 2));
        } finally {
            server.stop();
        }
        // the next start knows of version 2
        Robolectric.buildService(SoftKeyboard.class).create();
        assertEquals(notice, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits (at most 3 s) for the check thread to store the number. */
    private static int awaitStored(SharedPreferences prefs, int expected) throws InterruptedException {
        for (int i = 0; i < 30 && prefs.getInt("newversonNumber", 0) != expected; i++) {
            Thread.sleep(100);
        }
        return prefs.getInt("newversonNumber", 0);
    }
}
