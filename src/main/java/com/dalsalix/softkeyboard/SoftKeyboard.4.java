package com.dalsalix.softkeyboard;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import java.io.IOException;

public class SoftKeyboard extends BaseInputMethod implements GrantResultListener {
    public KeyboardLayout keyboardBase;
    public KeyboardLayout currentKeyboard;
    public KeyboardLayout latinKeyboardD;
    public LatinKeyboardView keyboardView;

    ImePreferences imePreferences;
    CandidatePopup candidateHelper;

    int editorActionId = EditorInfo.IME_NULL;
    int lastCandidateView = 105;
    int handWritingViewPosition = 1;
    KeyboardRow[] menuItems = new KeyboardRow[5];
    int updateAvailable = 0;
    int colonKeyCode = ':';
    private int lastAction = 0;
    InputState inputState2 = new InputState(this);

    /**
     * Runs the popup menu item at position index on menu page group. Branches that end in return
     * leave the popup as it is. Branches that end in break fall through to the final rebind, which
     * redraws any icon they changed. A group outside 0 to 3 matches no branch but still reaches
     * menuItems[group], so it must stay within 0 to 4 or the array access throws.
     */
    final void handleMenuAction(int group, int index) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        // Set before any branch, so every menu pick records it, including the branches that return
        // early.
        lastAction = 2;

        switch (group) {
            case 0:
                switch (index) {
                    case 0:
                        candidateHelper.dismiss();
                        return;

                    case 1:
                        inputState2.reloadSettings();
                        try {
                            // A reload failure is only printed, and the completion toast below is
                            // still shown.
                            inputState2.dictionaryStore.reload();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(this.getApplicationContext(), "刷新完成", Toast.LENGTH_LONG)
                                .show();
                        break;

                    case 2:
                        inputState2.conversionSet = 0;
                        inputState2.isTKeyboard = 1;

                        // Maps layout "b" to "1" and "c" to "5", the two values that cases 6 and 7
                        // store. Any other layout is kept as it is.
                        if (inputState2.spLayout.equals("b")) {
                            inputState2.spLayout = "1";
                        } else if (inputState2.spLayout
                                .equals("c")) {
                            inputState2.spLayout = "5";
                        }

                        // The conversion set is stored as a string, e.g. "0", not as an int, so
                        // readers of this key must parse it.
                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSet).toString());
                        editor.putString("G_SPLX",
                                new StringBuilder().append(inputState2.spLayout)
                                        .toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyboard == 1));
                        // The preferences are committed synchronously, before the input mode is
                        // switched and the candidate view and menu are refreshed.
                        editor.commit();

                        saveSrflxAddress("1");
                        inputState2.clearComposition();
                        refreshCandidateView();
                        updateMenu();
                        keyboardBase.setLabel("简体拼音");
                        candidateHelper.dismiss();
                        return;

                    case 3:
                        // Acts as a toggle. Pinyin type 2 switches back to mode "1"; any other
                        // type switches to mode "2".
                        if (inputState2.pinyinType != 2) {
                            saveSrflxAddress("2");
                            inputState2.clearComposition();
                            keyboardBase.setLabel("繁体拼音");
                        } else {
                            saveSrflxAddress("1");
                            inputState2.clearComposition();
                            updateMenu();
                            keyboardBase.setLabel("简体拼音");
                        }
                        updateMenu();
                        candidateHelper.dismiss();
                        return;

                    case 4:
                        // Replaces any earlier ImePreferences instance held in the field.
                        imePreferences = new ImePreferences(this);
                        startActivity(imePreferences.getIntent());
                        candidateHelper.dismiss();
                        break;

                    case 5:
                        saveSrflxAddress("5");
                        inputState2.clearComposition();
                        updateMenu();
                        keyboardBase.setLabel("五笔");
                        candidateHelper.dismiss();
                        return;

                    case 6:
                        // Cases 6 and 7 differ only in the layout letter, and case 7 also sets the
                        // keyboard label. Both store conversion set 2.
                        inputState2.spLayout = "b";
                        inputState2.conversionSet = 2;
                        inputState2.isTKeyboard = 1;
                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSet).toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyboard == 1));
                        editor.putString("G_SPLX", inputState2.spLayout);
                        editor.commit();

                        saveSrflxAddress("1");
                        inputState2.clearComposition();
                        updateMenu();
                        candidateHelper.dismiss();
                        return;

                    case 7:
                        inputState2.spLayout = "c";
                        inputState2.conversionSet = 2;
                        inputState2.isTKeyboard = 1;
                        editor.putString("CONVERSION_SET_MUZHIJIANPAN_LX",
                                new StringBuilder().append(
                                        inputState2.conversionSet).toString());
                        editor.putBoolean("IS_T_KEYB",
                                (inputState2.isTKeyboard == 1));
                        editor.putString("G_SPLX", inputState2.spLayout);
                        editor.commit();

                        saveSrflxAddress("1");
                        inputState2.clearComposition();
                        updateMenu();
                        keyboardBase.setLabel("简体拼音");
                        candidateHelper.dismiss();
                        return;

                    case 8:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_zncl, this, "").getIntent());
                        candidateHelper.dismiss();
                        break;

                    case 9:
                        // (x + 1) % 2 flips 0 to 1 and 1 to 0, so the flag stays 0 or 1 after each
                        // pick. The icon and the stored boolean are both derived from that result.
                        inputState2.keyDownSound = (inputState2.keyDownSound + 1) % 2;
                        int keyDownSoundRes = (inputState2.keyDownSound == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownSoundRes);
                        editor.putBoolean("KEYDOWN_SOUND",
                                (inputState2.keyDownSound == 1));
                        editor.commit();
                        break;

                    case 10:
                        inputState2.gbkMode = (inputState2.gbkMode + 1) % 2;
                        int gbkModeRes = (inputState2.gbkMode == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, gbkModeRes);
                        editor.putBoolean("CONVERSION_SET_GBK",
                                (inputState2.gbkMode == 1));
                        editor.commit();
                        break;

                    case 11:
                        inputState2.lxMode = (inputState2.lxMode + 1) % 2;
                        int lxModeRes = (inputState2.lxMode == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, lxModeRes);
                        editor.putBoolean("CONVERSION_SET_LX",
                                (inputState2.lxMode == 1));
                        editor.commit();
                        break;

                    case 12:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_skin_and_zoom, this, "").getIntent());
                        candidateHelper.dismiss();
                        break;
                    case 13:
                        inputState2.keyDownVibrate = (inputState2.keyDownVibrate + 1) % 2;
                        int keyDownVibrateRes = (inputState2.keyDownVibrate == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownVibrateRes);
                        editor.putBoolean("KEYDOWN_VIBRATE",
                                (inputState2.keyDownVibrate == 1));
                        editor.commit();
                        break;

                    case 14:
                        inputState2.keyDownTips = (inputState2.keyDownTips + 1) % 2;
                        // Key tips are also pushed to the keyboard view straight away, so the
                        // change shows without waiting for settings to be re-read.
                        if (inputState2.keyDownTips == 1) {
                            keyboardView.setKeyTipsEnabled(true);
                        } else {
                            keyboardView.setKeyTipsEnabled(false);
                        }
                        int keyDownTipsRes = (inputState2.keyDownTips == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, keyDownTipsRes);
                        editor.putBoolean("KEYDOWN_TIPS",
                                (inputState2.keyDownTips == 1));
                        editor.commit();
                        break;

                    case 15:
                        inputState2.autoSpeechInput = (inputState2.autoSpeechInput + 1) % 2;
                        int autoSpeechInputRes = (inputState2.autoSpeechInput == 1) ? R.drawable.menu_check_on
                                : R.drawable.menu_check_off;
                        menuItems[group].setIconRes(index, autoSpeechInputRes);
                        editor.putBoolean("CONVERSION_SET_AUTOSPEECH_INPUT",
                                (inputState2.autoSpeechInput == 1));
                        editor.commit();
                        break;

                }
                break;

            case 1:
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_skin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;

                    case 1:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_pinyin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;

                    case 2:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_wubi, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 3:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_handwriting, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 4:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_yuyin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 5:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_cloud, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 6:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_hkb, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 7:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_cipin, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 8:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_clipboard, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                }
                break;

            case 2:
                // Falls back to an empty string when nothing is selected, so UserDictManager and
                // the preference screens always receive non-null text. Flag 0 asks for plain text
                // without styles.
                String selectedText = "";
                CharSequence sl = getCurrentInputConnection()
                        .getSelectedText(0);
                if (sl != null) {
                    selectedText = sl.toString();
                }
                if (selectedText == null) {
                    selectedText = "";
                }
                // Built before the inner switch, so every index in this group gets a manager,
                // including the two that only open a preference screen.
                UserDictManager manager = new UserDictManager(this,
                        selectedText, getApplicationContext());
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_ckgl,
                                this,
                                selectedText).getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 1:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_ckgl,
                                this,
                                selectedText).getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 2:
                        manager.showCodeInfo();
                        break;
                    case 3:
                        manager.learnSelectedText();
                        break;
                    case 4:
                        manager.importContacts();
                        break;
                    case 5:
                        manager.showExportDialog();
                        break;
                    case 6:
                        manager.showImportDialog();
                        break;
                    case 7:
                        manager.showMergeDialog();
                        break;
                    case 8:
                        manager.importGddyFile();
                        break;
                    case 9:
                        inputState2.reloadFixedPhrases();
                        Toast.makeText(
                                this.getApplicationContext(),
                                getResources().getString(
                                        R.string.clgddytips),
                                Toast.LENGTH_LONG).show();
                        break;
                    case 10:
                        manager.showOrganizeDialog();
                        break;
                    case 11:
                        manager.clearCache();
                        break;
                }
                break;

            case 3:
                // Reuses the variable declared in group 2, since both groups share the outer
                // switch's scope. Here the manager gets no selected text.
                manager = new UserDictManager(this, "",
                        getApplicationContext());
                switch (index) {
                    case 0:
                        startActivity(new ImePreferencesSub(R.xml.ime_preferences_xtxinxi_sub,
                                this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 1:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_szgnsm, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 2:
                        startActivity(new ImePreferencesSub(
                                R.xml.ime_preferences_specialthanks, this, "").getIntent());
                        candidateHelper.dismiss();
                        return;
                    case 3:
                        Intent i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.about)));
                        // This runs from an input method service, not an Activity, and Android
                        // rejects startActivity from a non-Activity context unless the new-task
                        // flag is set.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        candidateHelper.dismiss();
                        return;
                    case 4:
                        manager.restorePreferences();
                        break;
                    case 5:
                        manager.backupPreferencesAndExit();
                        break;

                    case 6:
                        // updateAvailable is read right after checkUpgrade to pick the menu icon.
                        // The update page opens whether or not an update was found.
                        checkUpgrade();
                        int icon = R.drawable.menu_update;
                        if (updateAvailable == 1) {
                            icon = R.drawable.menu_update_new;
                        }
                        menuItems[group]
                                .setIconRes(index, icon);
                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.update_url)));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        candidateHelper.dismiss();
                        break;
                    case 7:
                        candidateHelper.dismiss();
                        // The popup is dismissed before the demo thread starts.
                        DemoTypingThread demoTypingThread = new DemoTypingThread(
                                this);
                        demoTypingThread.start();
                        break;
                    case 8:
                        candidateHelper.dismiss();
                        // The address is the about string with the mydsang string appended
                        // directly, with no separator added.
                        i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(new StringBuilder()
                                        .append(getResources().getString(R.string.about))
                                        .append(getResources().getString(R.string.mydsang))
                                        .toString()));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                }
                break;
        }
        // Rebinds the page so icons changed through setIconRes show up. Only branches that break
        // out of the switch get here.
        candidateHelper.setSkinAdapter(menuItems[group]);
    }

    /**
     * Passes the permission request code and results on to onKey, with a fixed third argument of
     * 1.
     */
    @Override
    public final void onGrantResult(int requestCode, int[] grantResults) {
        onKey(requestCode, grantResults, 1);
    }
}
