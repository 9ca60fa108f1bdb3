/*
 * Checks two keyboard zoom percentages typed into a dialog and, only when both pass, stores them
 * in shared preferences and has the running keyboard apply its settings again. The main value is
 * checked first and the second one only if the first passes, so at most one toast appears. Nothing
 * is written if either value fails.
 */
package com.dalsalix.softkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

final class KeyboardZoomListener implements DialogInterface.OnClickListener {
    private final EditText zoomEdit;
    private final EditText zoomHpEdit;
    final ImePreferences preferences;
    private final Context context;
    private final SharedPreferences.Editor editor;

    KeyboardZoomListener(ImePreferences preferences, EditText zoomEdit, EditText zoomHpEdit, Context context, SharedPreferences.Editor editor) {
        this.preferences = preferences;
        this.zoomEdit = zoomEdit;
        this.zoomHpEdit = zoomHpEdit;
        this.context = context;
        this.editor = editor;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Empty or non-digit text is read as -1: it shows the range toast and nothing is saved.
        int zoomValue = CandidateOffsetSaveListener.parseOrInvalid(this.zoomEdit.getText().toString());
        int zoomHpValue = CandidateOffsetSaveListener.parseOrInvalid(this.zoomHpEdit.getText().toString());
        // Both bounds are inclusive: 60 and 180 pass, while 59 or 181 show the toast.
        if (zoomValue < 60 || zoomValue > 180) {
            Toast.makeText(this.context, "键盘放大比例应设定在60与180之间", Toast.LENGTH_LONG).show();
        } else if (zoomHpValue < 60 || zoomHpValue > 180) {
            Toast.makeText(this.context, "键盘放大比例应设定在60与180之间", Toast.LENGTH_LONG).show();
        } else {
            // The text from the fields is stored as typed, not the parsed int, and both keys go
            // into one commit.
            this.editor.putString("KB_ZOOM", this.zoomEdit.getText().toString());
            this.editor.putString("KB_ZOOM_HP", this.zoomHpEdit.getText().toString());
            // commit() writes synchronously, so both values are stored before applyPreferences()
            // is called.
            this.editor.commit();
            ImePreferences.softKeyboard.applyPreferences();
        }
    }
}
