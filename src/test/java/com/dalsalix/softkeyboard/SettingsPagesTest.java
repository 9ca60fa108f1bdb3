/*
 * Tests how the settings screens open their pages, the system screens and the info page's links.
 * The helpers here are shared with the other test classes. click performs a preference click the
 * way the list does it, and openStarted checks that the next started intent targets
 * ImePreferencesSub and builds it. exitStatus swaps in a SecurityManager that turns System.exit
 * into an exception, so a button that ends the process can be tested.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main settings screen opens its pages and the system screens; the info page opens its links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    @Before
    @After
    public void noKeyboardHeld() {
        // Cleared before and after each test, so no keyboard from another test is seen by these
        // screens.
        ImePreferences.softKeyboard = null;
        ImePreferencesSub.softKeyboard = null;
    }

    /** A click on a preference as its list makes it: the preference's own click, then the screen's handler. */
    static void click(PreferenceActivity screen, String key) {
        // Passing the screen lets the preference run its own click and then the screen's
        // tree-click handler.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    /** Opens the page a settings screen started, as Android starts it from the intent. */
    static PreferenceActivity openStarted(PreferenceActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the click started any activity other than a sub page.
        assertEquals(ImePreferencesSub.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImePreferencesSub.class, intent).setup().get();
    }

    /** The status System.exit is called with while the action runs, or -1 if it isn't called. */
    static int exitStatus(Runnable action) {
        // Unchecked, so it propagates out of the action through any code that does not catch it,
        // carrying the exit status.
        class Exit extends SecurityException {
            final int status;
            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exits are intercepted while this
            // manager is installed.
            @Override public void checkPermission(Permission perm) {
            }
            @Override public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            // Reached only when the action returns without calling System.exit.
            return -1;
        } catch (Exit exit) {
            return exit.status;
        } finally {
            // The previous manager is restored in every case, including when the action throws
            // something else.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void mainScreenOpensEachPage() {
        PreferenceActivity main = Robolectric.buildActivity(ImePreferences.class).setup().get();
        // Each pair is a key on the main screen and a preference that the page it opens must
        // contain.
        String[][] pages = {{"szgnsm", "szgnsm_learn"}, {"yun", "isCloud"}, {"yuyin", "isVoidInputSh"},
                {"pinyin", "ISMOHU_SX"}, {"wubi", "WB_ISSMSRDZC"}, {"handwriting", "isHW"}, {"skin", "kbzoom"},
                {"clipboard", "CONVERSION_SET_CLIPBOARD_AUTOSAVE"}, {"zncl", "CONVERSION_SET_GBK"},
                {"cipin", "CONVERSION_SET_DZBTP"}, {"cikugl", "zdyc"}, {"hkb", "hardkbsetup"}, {"xtxinxi", "zc"}};
        PreferenceActivity page = null;
        for (String[] entry : pages) {
            click(main, entry[0]);
            page = openStarted(main);
            assertNotNull(entry[0], page.findPreference(entry[1]));
        }
        // The last page opened is the info page, whose "specialthanks" entry opens a further sub
        // page.
        click(page, "specialthanks");
        assertNotNull(openStarted(page).findPreference("specialthanks_users"));
    }

    @Test
    public void aPageRestartedInANewProcessShowsThePageItSaved() {
        // Constructing with a layout id chooses the page the next built ImePreferencesSub shows.
        new ImePreferencesSub(R.xml.ime_preferences_xtxinxi);
        ActivityController<ImePreferencesSub> info = Robolectric.buildActivity(ImePreferencesSub.class).setup();
        new ImePreferencesSub(R.xml.ime_preferences_specialthanks); // a later page is opened above it
        Bundle saved = new Bundle();
        info.saveInstanceState(saved);
        new ImePreferencesSub(0); // the new process has no page yet
        // The saved state brings back the info page (it has "about"), although the chosen page was
        // reset to 0 before the rebuild.
        assertNotNull(Robolectric.buildActivity(ImePreferencesSub.class).setup(saved).get().findPreference("about"));
        new ImePreferencesSub(0); // with no saved page the screen closes
        assertTrue(Robolectric.buildActivity(ImePreferencesSub.class).setup().get().isFinishing());
    }

    @Test
    public void systemEntriesRestartAndClose() {
        PreferenceActivity main = Robolectric.buildActivity(ImePreferences.class).setup().get();
        click(main, "jhsrf");
        assertEquals("com.android.settings.LanguageSettings",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "jhsrf1");
        // No toast means the input-method picker call succeeded.
        assertNull("the picker call went through", ShadowToast.getLatestToast());
        // "restart" ends the process with status 0.
        assertEquals(0, exitStatus(() -> click(main, "restart")));
        click(main, "close");
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoPageOpensItsLinks() {
        new ImePreferencesSub(R.xml.ime_preferences_xtxinxi);
        PreferenceActivity info = Robolectric.buildActivity(ImePreferencesSub.class).setup().get();
        String about = info.getString(R.string.about);
        click(info, "about");
        assertEquals(about, shadowOf(info).getNextStartedActivity().getDataString());
        click(info, "zchelp");
        assertEquals(info.getString(R.string.zchelp), shadowOf(info).getNextStartedActivity().getDataString());
        click(info, "dashang");
        // The reward link is the about address with the mydsang string appended.
        assertEquals(about + info.getString(R.string.mydsang), shadowOf(info).getNextStartedActivity().getDataString());
        click(info, "help");
        Intent guide = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("application/pdf", guide.getType());
        // The guide is opened from znlxlm/userGuide.pdf on external storage, as a PDF view intent.
        assertEquals(Environment.getExternalStorageDirectory() + "/znlxlm/userGuide.pdf", guide.getData().getPath());
        // from Android 7 the guide is opened by hand: a notice instead of a viewer
        click(info, "userGuideView");
        // No activity is started; the toast names the file instead.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("userGuide.pdf"));
    }
}
