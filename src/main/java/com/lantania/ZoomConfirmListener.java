/*
 * Checks two keyboard zoom percentages from edit fields. Only when both are in 60 to 180 inclusive
 * are they stored as KB_ZOOM and KB_ZOOM_HP and the keyboard told to update. Otherwise a range
 * toast is shown.
 */
package com.lantania;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

final class ZoomConfirmListener implements DialogInterface.OnClickListener
{
	private final Context context;
	private final SharedPreferences.Editor editor;
	private final EditText zoomEdit;
	private final EditText zoomHpEdit;
	final ImePreferences preferences;
	
	ZoomConfirmListener(ImePreferences preferences, EditText zoomEdit, EditText zoomHpEdit, Context context, SharedPreferences.Editor editor)
	{
		this.preferences = preferences;
		this.zoomEdit = zoomEdit;
		this.zoomHpEdit = zoomHpEdit;
		this.context = context;
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        int zoom;
        int zoomHp;
        // If either field fails to parse, both become 0. For example, "abc" and "120" give a toast
        // even though the second value is valid.
        try
        {
            zoom = Integer.parseInt(zoomEdit.getText().toString());
            zoomHp = Integer.parseInt(zoomHpEdit.getText().toString());
        }
        catch (NumberFormatException e)
        {
            // empty or non-numeric input is reported like an out-of-range value
            zoom = 0;
            zoomHp = 0;
        }

        // Bounds are inclusive: 60 and 180 pass, 59 and 181 fail.
        if ((zoom >= 60) && (zoom <= 180))
        {
            if ((zoomHp >= 60) && (zoomHp <= 180))
    		{
            	// The raw field text is stored, not the parsed int. So "+120" passes the check and
            	// is saved as "+120".
            	editor.putString("KB_ZOOM", zoomEdit.getText().toString());
            	editor.putString("KB_ZOOM_HP", zoomHpEdit.getText().toString());
            	editor.commit();
            	// Runs only after commit has written both values.
            	ImePreferences.softKeyboard.updateKeyboardZoom();
    		}
            else
            	Toast.makeText(context, "键盘放大比例应设定在60与180之间", Toast.LENGTH_LONG).show();
		}
        else
        	Toast.makeText(context, "键盘放大比例应设定在60与180之间", Toast.LENGTH_LONG).show();
	}
}
