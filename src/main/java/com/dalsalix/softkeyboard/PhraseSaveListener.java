/*
 * Takes a word and its code, pinyin and assist code from a dialog and adds them to the user
 * dictionary through the running keyboard's input state. Before saving, the input mode decides how
 * code and pinyin are rewritten: mode 3 decodes both through the context state, mode 4 reduces
 * both with getFirstCodes under the current scheme, and other modes keep them. In each case the
 * assist code is added to the end of the code only when pinyin is non-empty. Nothing is saved if
 * the assist code is too long or no keyboard is running.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class PhraseSaveListener implements DialogInterface.OnClickListener {
    private final EditText codeEdit;
    private final EditText pinyinEdit;
    private final EditText assistEdit;
    final ImePreferencesSub subPreferences;
    private final Context context;
    private final EditText wordEdit;

    PhraseSaveListener(ImePreferencesSub subPreferences, EditText codeEdit, EditText pinyinEdit, EditText assistEdit, Context context, EditText wordEdit) {
        this.subPreferences = subPreferences;
        this.codeEdit = codeEdit;
        this.pinyinEdit = pinyinEdit;
        this.assistEdit = assistEdit;
        this.context = context;
        this.wordEdit = wordEdit;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String inputCode = this.codeEdit.getText().toString();
        String inputPinyin = this.pinyinEdit.getText().toString();
        String inputAssist = this.assistEdit.getText().toString();
        // Assist codes of up to two characters pass ("ab"); "abc" stops the save with a toast.
        if (inputAssist.length() > 2) {
            Toast.makeText(this.context, "辅助码不能超过两位", Toast.LENGTH_LONG).show();
        } else if (ImePreferencesSub.softKeyboard != null) {
            if (inputPinyin.length() > 0 && ImePreferencesSub.softKeyboard.inputState2.inputMode() == 3) {
                // Sets keyMask on the keyboard's shared context state to zeroMask before decoding;
                // the change is not undone after the click.
                ImePreferencesSub.softKeyboard.inputState2.contextState.keyMask = ImePreferencesSub.softKeyboard.inputState2.contextState.zeroMask;
                inputPinyin = ImePreferencesSub.softKeyboard.inputState2.contextState.decodeInput(inputPinyin, 0);
                // An empty code is not decoded but still gets the assist code, so code "" with
                // assist "ab" is saved as "ab".
                if (inputCode.length() > 0) {
                    inputCode = ImePreferencesSub.softKeyboard.inputState2.contextState.decodeInput(inputCode, 0);
                }
                inputCode = new StringBuilder(String.valueOf(inputCode)).append(inputAssist).toString();
            } else if (inputPinyin.length() > 0 && ImePreferencesSub.softKeyboard.inputState2.inputMode() == 4) {
                // Unlike mode 3, the code goes through getFirstCodes here even when it is empty.
                inputPinyin = ImePreferencesSub.softKeyboard.inputState2.getFirstCodes(ImePreferencesSub.softKeyboard.inputState2.schemeKey, inputPinyin, 1);
                inputCode = ImePreferencesSub.softKeyboard.inputState2.getFirstCodes(ImePreferencesSub.softKeyboard.inputState2.schemeKey, inputCode, 1);
                inputCode = new StringBuilder(String.valueOf(inputCode)).append(inputAssist).toString();
            } else if (inputPinyin.length() > 0) {
                inputCode = new StringBuilder(String.valueOf(inputCode)).append(inputAssist).toString();
            }
            // When pinyin is empty, no branch above runs: code and pinyin arrive as typed and the
            // assist code is dropped.
            ImePreferencesSub.softKeyboard.inputState2.insertUserWord(this.wordEdit.getText().toString(), inputCode, inputPinyin);
        }
    }
}
