package com.dalsalix.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The dictionary tools as the user reaches them: the running keyboard (ImeHarness), its toolbar
 * menu's 词库 tab, the 词库管理 page it opens, the tools' dialogs, and their files in znlxlm/.
 */
final class DictToolsPage {
    final ImeHarness device = new ImeHarness();
    PreferenceActivity screen;

    /** Selects the text in the editor, as the user does before a tool that reads the selection. */
    void select(String text) {
        device.editor.setText(text);
        device.editor.setSelection(0, text.length());
    }

    /** A tap on the toolbar menu's 词库 tab (group 2), then on its item. */
    void menu(int item) {
        menu(2, item);
    }

    /** A tap on the toolbar menu's tab, then on its item. */
    void menu(int group, int item) {
        LinearLayout layout = (LinearLayout) device.ime.candidateHelper.getContentView();
        ((GridView) layout.getChildAt(0)).performItemClick(null, group, 0);
        ((GridView) layout.getChildAt(1)).performItemClick(null, item, 0);
        ImeHarness.idle();
    }

    /** Opens 词库管理 from the menu (item 自定词) with the editor's selection. */
    void openPage() {
        openPage(2, 1);
    }

    /** Opens the settings page that the menu's item opens. */
    void openPage(int group, int item) {
        menu(group, item);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends PreferenceActivity> page = intent.getComponent().getClassName().endsWith("Sub")
                ? ImePreferencesSub.class : ImePreferences.class;
        screen = Robolectric.buildActivity(page, intent).setup().get();
    }

    /** A tap on the page's entry with this key. */
    void click(String key) {
        ShadowAlertDialog.reset();
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, 0);
                ImeHarness.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void field(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static String field(int id) {
        return ((EditText) dialog().findViewById(id)).getText().toString();
    }

    /** The 确定 button of the latest dialog. */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImeHarness.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The file in znlxlm/ on external storage, where the tools read and write. */
    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "znlxlm/" + name);
    }

    static void file(String name, String text) {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first column of the rows the query gives on the main dictionary, joined by spaces. */
    String query(String sql) {
        SqliteDbHelper db = device.ime.inputState2.dbHelper;
        db.open();
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.append(rows.length() > 0 ? " " : "").append(cursor.getString(0));
            }
        }
        return rows.toString();
    }

    /** Types the keys and gives the candidates shown, then commits the first with the space bar. */
    String typed(String keys) {
        device.keys(keys);
        String shown = device.ime.candidates.toString();
        device.keys(" ");
        device.editor.setText("");
        return shown;
    }

    /** The words the running engine finds in the dictionaries for a full code (2 letters a character). */
    String lookup(String code) {
        InputEngine engine = device.ime.inputState2;
        int n = engine.loadCandidates(1, code, code.length(), "", 0, 0);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < n; i++) {
            words.append(i > 0 ? " " : "").append(engine.queryResults[i].word);
        }
        return words.toString();
    }
}
