/*
 * Opens a confirmation dialog for bulk-deleting clipboard history; its OK button hands off to
 * ClearClipboardConfirmListener, which reaches the keyboard through this object's keyboard field.
 * An input method has no activity window of its own, so before the dialog is shown its window is
 * given a type and, when one is available, the window token of a keyboard view.
 */
package com.lantania;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

final class ClearClipboardPromptListener implements DialogInterface.OnClickListener {
	final SoftKeyboard keyboard;
	private final Context context;
	ClearClipboardPromptListener(final SoftKeyboard theKeyboard, final Context theContext) {
		keyboard = theKeyboard;
		context = theContext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog confirmDialog = new AlertDialog.Builder(context)
				.setTitle("要批量删除所有非固定剪贴板记录吗？")
				.setPositiveButton("确定", new ClearClipboardConfirmListener(this))
				.setNegativeButton("取消", null)
				.create();
		// On API 28 the dialog uses the system-alert window type instead of a borrowed token.
		if (Build.VERSION.SDK_INT == 28) {
			confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		} else {//必须放在show之前，传递令牌
			IBinder windowToken = null;
			if (keyboard.settings.useKeyboardToken == 1) {
				windowToken = keyboard.keyboardView.getWindowToken();
			} else {
				windowToken = keyboard.candidateView.getWindowToken();
			}
			// Without a token the attributes stay at their defaults and the dialog is shown as
			// created.
			if(windowToken != null) {
				Window window = confirmDialog.getWindow();
				WindowManager.LayoutParams wmlp = window.getAttributes();//设置窗口类型
				wmlp.token = windowToken;
				wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(wmlp);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		}
		confirmDialog.show();
		
	}
}
